/*
 * Tests lights started by system broadcasts to the app's receivers, using the rig's send and
 * counting WindowEdgeView windows. Each test turns a config flag on between two sends, so the
 * first send shows the off case and the next the on case. started() reports the class of the next
 * activity launched, or null. The last test sends alarms until the free trial is used up and
 * counts prompt windows.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.activity.AODClockActivity;
import cn.zendenia.light.activity.ChargingActivity;
import cn.zendenia.light.activity.MusicActivity;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.utils.BuyConfig;
import cn.zendenia.light.view2.surface.WindowEdgeView;

/**
 * Lights started by the system's broadcasts to the receivers the app registers at start:
 * charger, alarm clock, screen off and unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemLightBroadcastTest extends SystemLightRig {

    private int lights() {
        return windows(WindowEdgeView.class).size();
    }

    private String started() {
        // Returns null when no activity was started since the last check, else the started class
        // name.
        Intent intent = new AppDriver().nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void plugShowsChargingLightOrPageAndUnplugRemovesIt() {
        send(Intent.ACTION_POWER_CONNECTED);
        // The charging light is off by default, so plugging in adds no window.
        assertEquals("charging light off", 0, lights());

        config.setEnableChargingLight(true);
        send(Intent.ACTION_POWER_CONNECTED);
        // Two minutes pass and the light must still be there while the charger stays in.
        AppDriver.passTime(120000);
        assertTrue("light stays while charging", lights() > 0);
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(0, lights());

        config.setChargingFullScreen(true);
        // Sets the battery level to 80 so the charging page should show "80%".
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        send(Intent.ACTION_POWER_CONNECTED);
        ChargingActivity page = new AppDriver().openNext(ChargingActivity.class);
        assertTrue(AppDriver.texts(page.getWindow().getDecorView()).contains("80%"));
        assertEquals("the page instead of the overlay", 0, lights());
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue("unplug closes the page", page.isFinishing());
    }

    @Test
    public void alarmAlertShowsAndDismissHidesAlarmLight() {
        config.setEnableAlarmLight(true);
        send("com.android.deskclock.ALARM_ALERT");
        assertTrue(lights() > 0);
        send("com.android.deskclock.ALARM_DISMISS");
        assertEquals(0, lights());
    }

    @Test
    public void screenOffOpensMusicPageOrAodClockAndUnlockClearsLight() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        send(Intent.ACTION_SCREEN_OFF);
        // Music is playing but the music page and the clock are both off, so nothing is started.
        assertNull("both off", started());

        config.setMusicBlack(true);
        config.setEnableAODClock(true);
        send(Intent.ACTION_SCREEN_OFF);
        // With both on and music playing, the music page is started rather than the clock.
        assertEquals(MusicActivity.class.getName(), started());
        shadowOf(audio).setIsMusicActive(false);
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals("no music: the clock", AODClockActivity.class.getName(), started());

        config.setEnableChargingLight(true);
        send(Intent.ACTION_POWER_CONNECTED);
        assertTrue(lights() > 0);
        // The unlock broadcast is expected to remove the charging light shown just before.
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("unlock clears the light", 0, lights());
    }

    @Test
    public void eachLightCountsTowardTheTrialThenPromptsToBuy() {
        // The trial applies only when the user is not VIP.
        assertEquals(false, VipUtils.isVip());
        // The free count comes from the server's config, kept for the process, or the default 8.
        int free = BuyConfig.getConfig().getFreeCount();
        config.setEnableAlarmLight(true);
        // Shows free + 1 lights, checking before each that no prompt is up; with the default 8
        // that is 9 alarms, and the prompt appears only after the last.
        for (int i = 1; i <= free + 1; i++) {
            assertEquals("no prompt before light " + i, 0, prompts());
            send("com.android.deskclock.ALARM_ALERT");
            send("com.android.deskclock.ALARM_DISMISS");
        }
        assertEquals("prompt once the free lights are used", 1, prompts());
    }

    /**
     * Counts overlay windows holding an OK button, the sign of a buy prompt.
     */
    private int prompts() {
        int count = 0;
        for (View view : windows(View.class)) {
            if (view.findViewById(cn.zendenia.light3.R.id.btn_ok) != null) {
                count++;
            }
        }
        return count;
    }
}
