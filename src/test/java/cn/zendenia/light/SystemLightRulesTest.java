/*
 * Checks the rules lighting depends on, mostly without showing a light. DisableTime.isDisabled is
 * called directly with fixed clock times, and LightUtils.isCanFlash is read against a shadowed
 * battery level and the master switch. List separation is checked by posting a notification and by
 * feeding a window-state accessibility event to a freshly built EdgeLightService. The last two
 * tests go through post and read the overlay windows, the next started activity, or the black
 * page's container.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import cn.zendenia.light.activity.BlackActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.view2.surface.WindowEdgeView;

/**
 * The rules the system lights rest on: quiet hours, battery cut-off, list type, flash state and
 * what the lock-screen page does when its light ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemLightRulesTest extends SystemLightRig {

    /**
     * Fixes the same calendar day with seconds zeroed, so only the hour and minute differ between
     * checks, in the default time zone.
     */
    private static Date at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 1, hour, minute, 0);
        return calendar.getTime();
    }

    /**
     * From 23 to 7 is a range whose start is after its end, so it must wrap past midnight; both
     * ends count at minute precision, so 7:00 is quiet and 7:01 is not.
     */
    @Test
    public void quietHoursIncludeBothEndsAndWrapPastMidnight() {
        EdgeConfig.DisableTime night = new EdgeConfig.DisableTime();
        night.setFromHour(23);
        night.setToHour(7);
        assertTrue(night.isDisabled(at(23, 0)));
        assertTrue(night.isDisabled(at(23, 30)));
        assertTrue(night.isDisabled(at(0, 0)));
        assertTrue(night.isDisabled(at(7, 0)));
        assertFalse(night.isDisabled(at(7, 1)));
        assertFalse(night.isDisabled(at(12, 0)));
        assertFalse(night.isDisabled(at(22, 59)));

        // A same-day range ending at 13:30: 13:30 is inside, while 13:31, 11:59 and midnight are
        // outside, so the wrap rule does not apply here.
        EdgeConfig.DisableTime lunch = new EdgeConfig.DisableTime();
        lunch.setFromHour(12);
        lunch.setToHour(13);
        lunch.setToMinute(30);
        assertTrue(lunch.isDisabled(at(13, 30)));
        assertFalse(lunch.isDisabled(at(13, 31)));
        assertFalse(lunch.isDisabled(at(0, 0)));
        assertFalse(lunch.isDisabled(at(11, 59)));
    }

    @Test
    public void batteryCutOffStopsLightsOnlyBelowTheLevel() {
        // With a cut-off of 30, a level of 29 blocks and 30 allows, so only a level strictly below
        // the cut-off stops lights.
        config.setDisableBatteryFlash(30);
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 29);
        assertFalse(LightUtils.isCanFlash());
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 30);
        assertTrue(LightUtils.isCanFlash());
        // The master switch blocks even at a level the cut-off allows.
        config.setDisabled(true);
        assertFalse("the master switch", LightUtils.isCanFlash());
    }

    @Test
    public void notifyListAndWindowListAreKeptApart() {
        config.setEnableFlashNotify(true);
        config.setEnableFlashUi(true);
        // Type 1 is the window list and type 0 the notification list; each package is on only one
        // of them.
        addToList("com.example.windowonly", 1);
        addToList("com.example.notifyonly", 0);
        post("com.example.windowonly");
        assertEquals("window list entry on a notification", 0, windows(WindowEdgeView.class).size());

        // A window-state change naming a package is what counts as switching to that app; each
        // call builds a fresh service.
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.notifyonly");
        Robolectric.buildService(EdgeLightService.class).create().get().onAccessibilityEvent(event);
        AppDriver.idle();
        assertEquals("notification list entry on an app switch", 0, windows(WindowEdgeView.class).size());

        event.setPackageName("com.example.windowonly");
        Robolectric.buildService(EdgeLightService.class).create().get().onAccessibilityEvent(event);
        AppDriver.idle();
        // Only the window-list entry lights on an app switch.
        assertTrue(windows(WindowEdgeView.class).size() > 0);
    }

    @Test
    public void unknownFlashStateTurnsNotificationLightsOff() {
        config.setEnableFlashNotify(true);
        addToList("com.example.chat2", 0);
        // A state value of 0, which none of the named states used here is, leaves the notification
        // light off even on an unlocked phone.
        config.setFlashState(0);
        post("com.example.chat2");
        assertEquals(0, windows(WindowEdgeView.class).size());
        // The named lock-screen state on a locked phone does start the black page, so the list
        // entry and switch alone were not what kept the light off.
        config.setFlashState(EdgeConfig.STATE_LOCK_SCREEN);
        setLocked(true);
        post("com.example.chat2");
        assertEquals(BlackActivity.class.getName(), new AppDriver().nextStarted().getComponent().getClassName());
    }

    @Test
    public void keepBlackAfterLightLeavesTheBlackPageOpen() {
        config.setEnableFlashNotify(true);
        // Replaces the rig's AFTER_LIGHT_TURN_ON, so the page should outlast its light.
        config.setAfterLight(EdgeConfig.AFTER_LIGHT_KEEP_BLACK);
        addToList("com.example.chat3", 0);
        setLocked(true);
        post("com.example.chat3");
        AppDriver driver = new AppDriver();
        BlackActivity black = driver.openNext(BlackActivity.class);
        // Past the 5 s duration the light view is removed from the container but the page itself
        // does not finish.
        AppDriver.passTime(5500);
        assertFalse("page stays black", black.isFinishing());
        ViewGroup container = black.findViewById(cn.zendenia.light.R.id.black_container);
        assertEquals("light gone", 0, container.getChildCount());
    }
}
