/*
 * Drives the app through Robolectric as a user would: a home-tab switch turns each screen on, the
 * settings page behind it is checked, and system broadcasts sent to the application then open and
 * close the screen. Each test first stores the feature as off in EdgeConfig and grants access, so
 * the home-tab tap is what turns it on. AppDriver.idle after each broadcast lets the receivers run
 * on the main looper before the started activity is taken with openNext.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.activity.AODClockActivity;
import cn.zendenia.light.activity.ChargingActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light3.R;

/**
 * The charging page and the screen-off clock: switched on from the home tab and their settings
 * pages, opened by the broadcasts Android sends, and closed again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensChargingAodTest {

    @Test
    public void chargingPageOpensOnPlugInAndClosesOnUnplug() {
        EdgeConfig config = EdgeConfig.getInstance();
        // Off and windowed before the run, so the home switch and the fullscreen box each change a
        // stored value that is asserted later.
        config.setEnableChargingLight(false);
        config.setChargingFullScreen(false);
        config.save();
        ScreensSupport.grantAccess();
        BatteryManager battery = (BatteryManager) AppDriver.app().getSystemService(Context.BATTERY_SERVICE);
        // The page reads the level from BatteryManager when it opens, so 57 here must show as
        // "57%".
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);

        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        driver.click(main, R.id.main_flash_charging);
        // The settings button only shows once the switch is on.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_setting_charging).getVisibility());
        driver.click(main, R.id.btn_setting_charging);

        Activity settings = driver.openNext(CommonActivity.class);
        assertEquals("充电闪光", ScreensSupport.title(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.right_btn).getVisibility());
        driver.click(settings, R.id.check_charging_fullscreen);
        driver.click(settings, R.id.btn_charging_style);
        // Picks the fourth effect (index 3) in the editor and returns its name; that name must
        // reach both the button label and the stored draw info.
        String effect = ScreensSupport.chooseEffect(driver, settings, 3);
        assertEquals("the editor's result reaches the page", effect,
                ((TextView) settings.findViewById(R.id.btn_charging_style)).getText().toString());
        assertEquals(effect, config.getChargingDrawInfo().getName());
        assertTrue(config.isChargingFullScreen());
        driver.click(settings, R.id.back_btn);
        assertTrue(settings.isFinishing());

        // Sent to the application as the system does on plug-in; with the charging light switched
        // on above, the receiver starts ChargingActivity.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppDriver.idle();
        ChargingActivity charging = driver.openNext(ChargingActivity.class);
        assertEquals("57%", ((TextView) charging.findViewById(R.id.charging_level)).getText().toString());
        // Level 58 on a scale of 100 must update the page already open to "58%" without reopening
        // it.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 58).putExtra(BatteryManager.EXTRA_SCALE, 100));
        AppDriver.idle();
        assertEquals("58%", ((TextView) charging.findViewById(R.id.charging_level)).getText().toString());

        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        AppDriver.idle();
        assertTrue("unplugging closes the page", charging.isFinishing());
    }

    @Test
    public void clockOpensWhenTheScreenGoesOffAndClosesOnUnlock() {
        EdgeConfig config = EdgeConfig.getInstance();
        config.setEnableAODClock(false);
        config.setMusicBlack(false);
        config.save();
        ScreensSupport.grantAccess();

        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.idle();
        // With the clock still off, screen-off must start nothing; hasStarted drains the started
        // queue, so this also empties it before the switch is tapped.
        assertFalse("off by default", hasStarted(driver, AODClockActivity.class));

        driver.click(main, R.id.main_flash_aod);
        driver.click(main, R.id.btn_setting_aod);
        Activity settings = driver.openNext(CommonActivity.class);
        assertEquals("息屏时钟", ScreensSupport.title(settings));
        // The home switch has already turned the clock on, as the ticked box shows.
        assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.check_aod_enable)).isChecked());

        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.idle();
        AODClockActivity clock = driver.openNext(AODClockActivity.class);
        String time = ((TextView) clock.findViewById(R.id.aod_clock_text)).getText().toString();
        // Two digits on each side of the colon, for example "09:05".
        assertTrue("hours and minutes: " + time, time.matches("\\d{2}:\\d{2}"));

        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppDriver.idle();
        assertTrue("unlocking closes the clock", clock.isFinishing());
    }

    /**
     * Takes started intents one at a time until one names the given class or none are left, so it
     * consumes every intent it passes, including those for other classes; an intent with no
     * component is passed over.
     */
    private static boolean hasStarted(AppDriver driver, Class<?> type) {
        Intent intent;
        while ((intent = driver.nextStarted()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
