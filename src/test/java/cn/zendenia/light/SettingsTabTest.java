/*
 * Checks the Settings tab through a HomeFlow: controls are tapped or dragged, raw keys in the
 * edgeConfig preferences are read, and the tab is opened again to see each control show the stored
 * value. Other tests check the rules EdgeConfig derives from those values, namely the battery and
 * quiet-hours cut-offs and the duration labels, plus the brand guide text and the fingerprint
 * option's permission dialog. tearDown restores what the flow changed after each test.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Calendar;

import cn.zendenia.light.R;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.permission.PermissionDialog;

/**
 * The Settings tab: each control stored and shown again when the app is opened anew, the brand's
 * keep-alive guide, and the rules behind its values.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * Holds the launched app for one test; restore in tearDown puts back what the flow changed.
     */
    private final HomeFlow flow = new HomeFlow();

    @After
    public void tearDown() {
        flow.restore();
    }

    /**
     * Starts the app anew on each call and returns the Settings tab (radio2), so a second call
     * shows only what was stored.
     */
    private View settingsTab() {
        flow.start();
        return flow.tab(cn.zendenia.light3.R.id.radio2);
    }

    /**
     * The file EdgeConfig writes to; tests read its keys directly to see what was stored.
     */
    private static SharedPreferences prefs() {
        return AppDriver.app().getSharedPreferences("edgeConfig.prefs", 0);
    }

    private static boolean on(View tab, int id) {
        return ((CompoundButton) tab.findViewById(id)).isChecked();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Taps the box or radio (whichever of the ids is not on), returns what was tapped. */
    private static int tap(View tab, int... ids) {
        // With a pair, taps the one that is off: for (radio1, radio2) with radio1 on it taps
        // radio2. With a single id it always taps it, toggling a box. The idle lets the click
        // listener store before the caller reads preferences.
        int target = ids.length > 1 && on(tab, ids[0]) ? ids[1] : ids[0];
        tab.findViewById(target).performClick();
        AppDriver.idle();
        return target;
    }

    private static void setTime(View tab, int id, int hour, int minute) {
        tap(tab, id);
        // Tapping the time label opens a TimePickerDialog, and its OK button stores the time.
        TimePickerDialog picker = (TimePickerDialog) HomeFlow.dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void eachControlIsStoredAndShownAgainOnReopening() {
        HomeFlow.grantFlashUiAccess();
        View tab = settingsTab();
        // Tapping the unchecked radio of each pair changes every value whatever was stored before;
        // the tapped ids are kept to check after reopening.
        int[] radios = {tap(tab, R.id.radio_unlock1, R.id.radio_unlock2), tap(tab, R.id.radio1, R.id.radio2),
                tap(tab, R.id.radio_after_light1, R.id.radio_after_light2), tap(tab, R.id.radio_flash_state1, R.id.radio_flash_state2)};
        // Progress 63 reads "3分钟" and progress 8 reads "20秒".
        HomeFlow.drag(tab.findViewById(R.id.seek_duration_msg), 63);
        HomeFlow.drag(tab.findViewById(R.id.seek_duration_ui), 8);
        assertEquals("3分钟", text(tab, R.id.txt_duration_msg));
        assertEquals("20秒", text(tab, R.id.txt_duration_ui));
        int[] boxes = {R.id.check_adaptive_color_notify, R.id.check_adaptive_color_ui, R.id.check_power_save};
        boolean[] states = new boolean[3];
        for (int i = 0; i < 3; i++) {
            tap(tab, boxes[i]);
            states[i] = on(tab, boxes[i]);
        }
        // The battery cut-off has to be on for its seek bar value to count.
        if (!on(tab, R.id.battery_disabled)) {
            tap(tab, R.id.battery_disabled);
        }
        HomeFlow.drag(tab.findViewById(R.id.seek_battery), 45);
        assertTrue(text(tab, R.id.battery_disabled).endsWith(" 45%"));

        SharedPreferences stored = prefs();
        // Each expected value follows the tapped radio or box, and each default is one the check
        // cannot pass with, so a key that was never written fails.
        assertEquals(radios[0] == R.id.radio_unlock2 ? 1 : 0, stored.getInt("unlockType", -1));
        assertEquals(radios[1] == R.id.radio1, stored.getBoolean("showIcon", radios[1] != R.id.radio1));
        assertEquals(radios[2] == R.id.radio_after_light1 ? 1 : 0, stored.getInt("afterLight", -1));
        assertEquals(radios[3] == R.id.radio_flash_state1 ? 1 : 2, stored.getInt("flashState", -1));
        assertEquals(63, stored.getInt("lightDurationMsg", -1));
        assertEquals(8, stored.getInt("lightDurationUi", -1));
        assertEquals(states[0], stored.getBoolean("adaptiveColorNotify", !states[0]));
        assertEquals(states[1], stored.getBoolean("adaptiveColorUi", !states[1]));
        assertEquals(states[2], stored.getBoolean("powerSaveMode", !states[2]));
        assertEquals(45, stored.getInt("dbFlash.level", -1));
        // The battery cut-off: no light below 45%.
        BatteryManager battery = AppDriver.app().getSystemService(BatteryManager.class);
        // The cut-off applies strictly below the level: at 44% the light is off, at 45% it still
        // lights.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 44);
        assertTrue(EdgeConfig.getInstance().getDisableBatteryFlash().isDisabled());
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        assertFalse(EdgeConfig.getInstance().getDisableBatteryFlash().isDisabled());

        // Reopening reads every control back from storage.
        View again = settingsTab();
        for (int id : radios) {
            assertTrue(on(again, id));
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], on(again, boxes[i]));
        }
        assertEquals("3分钟", text(again, R.id.txt_duration_msg));
        assertEquals(8, ((SeekBar) again.findViewById(R.id.seek_duration_ui)).getProgress());
        assertEquals(45, ((SeekBar) again.findViewById(R.id.seek_battery)).getProgress());
        assertTrue(text(again, R.id.battery_disabled).endsWith(" 45%"));
    }

    @Test
    public void quietHoursAreSetWithTimePickersAndSpanMidnight() {
        View tab = settingsTab();
        // Turned off first if it is on, so the tap below turns it on and stores it in this run.
        if (on(tab, R.id.time_disabled)) {
            tap(tab, R.id.time_disabled);
        }
        tap(tab, R.id.time_disabled);
        setTime(tab, R.id.time_from, 22, 30);
        setTime(tab, R.id.time_to, 6, 15);
        assertEquals("22:30", text(tab, R.id.time_from));
        assertEquals("06:15", text(tab, R.id.time_to));
        assertTrue(prefs().getBoolean("hasDisableTimeFlash", false));
        assertEquals(22, prefs().getInt("dtFlash.fromHour", -1));
        assertEquals(15, prefs().getInt("dtFlash.toMinute", -1));
        EdgeConfig.DisableTime window = EdgeConfig.getInstance().getDisableTimeFlash();
        // The window crosses midnight and includes both ends: 22:30 to 23:59 and 0:00 to 6:15 are
        // quiet, while one minute outside either end, 22:29 and 6:16, lights.
        int[][] quiet = {{22, 30}, {23, 59}, {0, 0}, {6, 15}};
        int[][] lit = {{6, 16}, {12, 0}, {22, 29}};
        for (int[] time : quiet) {
            assertTrue(time[0] + ":" + time[1], window.isDisabled(at(time)));
        }
        for (int[] time : lit) {
            assertFalse(time[0] + ":" + time[1], window.isDisabled(at(time)));
        }

        View again = settingsTab();
        assertEquals("22:30", text(again, R.id.time_from));
        // Tapping the box on the reopened tab turns quiet hours off; the default true makes a
        // missing key fail.
        tap(again, R.id.time_disabled);
        assertFalse(prefs().getBoolean("hasDisableTimeFlash", true));
    }

    private static java.util.Date at(int[] time) {
        // Today's date with only hour and minute set; the seconds keep the current clock value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, time[0]);
        calendar.set(Calendar.MINUTE, time[1]);
        return calendar.getTime();
    }

    @Test
    public void keepAliveGuideShowsTheTextForThePhonesBrand() {
        String other = AppDriver.app().getString(R.string.keep_alive_other);
        ShadowBuild.setManufacturer("Xiaomi");
        // A listed brand gets its own text, a blank line, then the common text; an unlisted brand
        // gets the common text alone.
        assertEquals(AppDriver.app().getString(R.string.keep_alive_xiaomi) + "\n\n" + other, guideText());
        ShadowBuild.setManufacturer("Nokia");
        assertEquals(other, guideText());
    }

    private String guideText() {
        // Each call reopens the tab, so the text is built with the manufacturer set just before
        // it.
        tap(settingsTab(), R.id.btn_keep_alive_guide);
        return ((TextView) HomeFlow.dialog().findViewById(R.id.txt_brand_guide)).getText().toString();
    }

    @Test
    public void samsungFingerprintUnlockAsksForWhatItNeedsThenIsStored() {
        ShadowBuild.setManufacturer("samsung");
        View tab = settingsTab();
        // The fingerprint option is shown for this manufacturer.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.for_samsung).getVisibility());
        if (on(tab, R.id.check_fingerprint_unlock)) {
            tap(tab, R.id.check_fingerprint_unlock);
        }
        tap(tab, R.id.check_fingerprint_unlock);
        // With its requirements unmet, the box stores nothing and a PermissionDialog lists what is
        // needed, including the condition on the screen-off display mode.
        assertFalse("nothing granted yet", prefs().getBoolean("enableFingerprint", true));
        PermissionDialog dialog = flow.next(PermissionDialog.class);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView())
                .contains("为了启用在闪光的时候可以直接指纹解锁,息屏提醒的显示模式不能设置为\"点击来显示\"。"));

        // Meets each requirement: overlay and UI access, battery optimizations ignored, and 1 put
        // into the system setting aod_mode.
        HomeFlow.grantFlashUiAccess();
        shadowOf(AppDriver.app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(AppDriver.app().getPackageName(), true);
        Settings.System.putInt(AppDriver.app().getContentResolver(), "aod_mode", 1);
        // Resuming the dialog lets it check the requirements again before next is pressed.
        flow.driver.resume(dialog);
        flow.driver.click(dialog, R.id.btn_next);
        assertTrue(prefs().getBoolean("enableFingerprint", false));
    }

    @Test
    public void durationLabelsSayTheTimeTheLightStays() {
        // Every progress step of both bars, 0 to 70 and 0 to 22, must have a label that means the
        // same time as the duration the code uses.
        for (int i = 0; i <= 70; i++) {
            assertEquals("message " + i, EdgeConfig.getDurationMsg(i), millis(EdgeConfig.getDurationTextMsg(AppDriver.app(), i)));
        }
        for (int i = 0; i <= 22; i++) {
            assertEquals("ui " + i, EdgeConfig.getDurationUi(i), millis(EdgeConfig.getDurationTextUi(AppDriver.app(), i)));
        }
    }

    /** What a label such as "20秒", "3分钟" or "一直" tells the user. */
    private static long millis(String label) {
        // "3分钟" drops its two-character unit to give 3 × 60000 = 180000; "20秒" drops one character
        // to give 20 × 1000 = 20000; the forever label maps to DURATION_FOREVER.
        if (label.equals(AppDriver.app().getString(R.string.forever))) {
            return EdgeConfig.DURATION_FOREVER;
        }
        boolean minutes = label.endsWith("分钟");
        return Long.parseLong(label.substring(0, label.length() - (minutes ? 2 : 1))) * (minutes ? 60000 : 1000);
    }
}
