/*
 * Drives the notification light end to end through the rig. Each test ticks the chat package on
 * the notification list and sets the features it needs on the shared EdgeConfig. It then calls
 * post, which hands one notification to a freshly built NotificationListener and idles the main
 * looper. Results are read from the overlay windows the window manager holds, from the torch state
 * of the fake back camera "0", or from the activity the app starts next. AppDriver.passTime moves
 * time past the 5-second message duration the rig sets, and one test swaps in a camera shadow that
 * blocks inside the first torch switch.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.zendenia.light.activity.BlackActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.view2.surface.AppEdgeView;
import cn.zendenia.light.view2.surface.WindowEdgeView;

/**
 * Notification light: the system hands each posted notification to NotificationListener.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemLightNotificationTest extends SystemLightRig {
    /**
     * The package most tests post for; listApp puts it on the notification list.
     */
    private static final String CHAT = "com.example.chat";

    /**
     * Both the master notification switch and a type-0 list entry are needed, since
     * eachSettingStopsIt shows that an unlisted package stays dark even with the switch on.
     */
    private void listApp() {
        config.setEnableFlashNotify(true);
        addToList(CHAT, 0);
    }

    @Test
    public void unlockedShowsOverlayForTheSetDurationAndBlinksTorch() throws Exception {
        listApp();
        config.setTorchMessage(true);
        // Registers camera "0" with a flash, the id every torch assertion reads.
        CameraManager cameras = backCamera();
        // On the charger: the message light replaces the charging light.
        config.setEnableChargingLight(true);
        // send idles after the broadcast, so the phone counts as charging before the notification
        // arrives.
        send(Intent.ACTION_POWER_CONNECTED);

        post(CHAT);
        assertTrue("edge light on screen", windows(WindowEdgeView.class).size() > 0);
        // torchBlinks polls from the test thread for up to 4 s and needs three state changes (on,
        // off, on), so a torch left steadily on fails it.
        assertTrue("torch blinks", torchBlinks(cameras));

        // The rig sets the message duration to 5 s, so 4000 ms is still inside it and the further
        // 1500 ms (5500 in total) is past it.
        AppDriver.passTime(4000);
        assertTrue("still on before 5 s", windows(WindowEdgeView.class).size() > 0);
        AppDriver.passTime(1500);
        assertEquals("gone after the set 5 s", 0, windows(WindowEdgeView.class).size());
        // The torch must end off when the overlay goes, not be left in whatever state its last
        // blink had.
        assertEquals("torch off with the light", false, shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void lockedOpensBlackPageWithLightAndAppIcon() {
        listApp();
        // With the keyguard shadow reporting locked, the post takes the lock-screen page path
        // instead of adding an overlay window.
        setLocked(true);
        post(CHAT);
        assertEquals("no overlay on the lock screen", 0, windows(WindowEdgeView.class).size());

        AppDriver driver = new AppDriver();
        // openNext takes the next started intent and builds that activity, so the page is only
        // created here, after the post.
        BlackActivity black = driver.openNext(BlackActivity.class);
        ViewGroup container = black.findViewById(cn.zendenia.light.R.id.black_container);
        // The light is drawn inside the page itself, as the first child of its black container.
        assertTrue(container.getChildAt(0) instanceof AppEdgeView);
        ImageView icon = black.findViewById(cn.zendenia.light.R.id.icon);
        assertNotNull("app icon shown", icon.getDrawable());
        // 5500 ms passes the 5 s duration; with the rig's AFTER_LIGHT_TURN_ON the page finishes,
        // unlike the keep-black case in the rules test.
        AppDriver.passTime(5500);
        assertTrue("closes after the set duration", black.isFinishing());
    }

    @Test
    public void lockedPageSetToSwipeClosesOnAFling() {
        listApp();
        // Replaces the rig's double-click default, so only the swipe below should dismiss the
        // page.
        config.setUnlockType(EdgeConfig.UNLOCK_SWIPE);
        setLocked(true);
        post(CHAT);
        BlackActivity black = new AppDriver().openNext(BlackActivity.class);
        View page = black.getWindow().getDecorView();
        // The gesture runs up the middle of the page: down at 80% of the height, five moves 10 ms
        // apart each 12% higher (68, 56, 44, 32, 20%), then up at 20% at 60 ms, a 60%-of-height
        // drag in 60 ms.
        float x = page.getWidth() / 2f;
        float h = page.getHeight();
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        for (int step = 1; step <= 5; step++) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, h * (0.8f - step * 0.12f), 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
        assertTrue("a fling up dismisses it", black.isFinishing());
    }

    /** A camera service that is slow to switch the torch on the first time. */
    @Implements(CameraManager.class)
    public static class BusyTorch extends ShadowCameraManager {
        /**
         * Counted down by the first switch-on so the test knows the torch thread is inside it;
         * once at zero it stays there, so later switch-on calls pass straight through.
         */
        static final CountDownLatch switching = new CountDownLatch(1);
        /**
         * Held by the test until the light has been hidden; releasing it lets the blocked
         * switch-on finish.
         */
        static final CountDownLatch done = new CountDownLatch(1);

        @Implementation
        @Override
        protected void setTorchMode(String cameraId, boolean enabled) {
            // The loop waits again after an interrupt, so the call returns only once done is
            // released; the interrupt flag is set again after the real switch.
            boolean interrupted = false;
            if (enabled && switching.getCount() > 0) {
                switching.countDown();
                while (done.getCount() > 0) {
                    try {
                        done.await();
                    } catch (InterruptedException e) {
                        interrupted = true; // a call into the camera service runs to its end
                    }
                }
            }
            // The parent shadow stores the mode, which getTorchMode later reads.
            super.setTorchMode(cameraId, enabled);
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    @Config(shadows = BusyTorch.class)
    public void torchStaysOffWhenTheLightEndsDuringASwitch() throws Exception {
        listApp();
        config.setTorchMessage(true);
        CameraManager cameras = backCamera();
        post(CHAT);
        // Waits up to 2 s for the torch thread to reach the blocked switch; a timeout returns
        // false and fails the test.
        assertTrue(BusyTorch.switching.await(2, TimeUnit.SECONDS));
        // The light is hidden while the switch-on is still pending, then the switch is let
        // through; the torch must neither blink afterwards nor be left on.
        LightUtils.hideView();
        BusyTorch.done.countDown();
        assertFalse("no blinking once the light is gone", torchBlinks(cameras));
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void eachSettingStopsIt() {
        listApp();
        // Package that was never added to the list.
        post("com.example.unlisted");
        assertEquals("app not on the list", 0, windows(WindowEdgeView.class).size());

        // 0:00 to 23:59 with both ends inclusive covers every minute of the day, so this post is
        // blocked whatever the clock says.
        config.setDisableFlashFromTime(0, 0);
        config.setDisableFlashToTime(23, 59);
        post(CHAT);
        assertEquals("quiet hours", 0, windows(WindowEdgeView.class).size());
        // Null clears quiet hours so the next check is not masked by them.
        config.setDisableTimeFlash(null);

        // Capacity 20 is below the cut-off of 30; the rules test shows that 30 itself is still
        // allowed.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 20);
        config.setDisableBatteryFlash(30);
        post(CHAT);
        assertEquals("battery below the cut-off", 0, windows(WindowEdgeView.class).size());
        config.setDisableBatteryFlash(null);

        // Lock-screen-only state while the rig leaves the phone unlocked.
        config.setFlashState(EdgeConfig.STATE_LOCK_SCREEN);
        post(CHAT);
        assertEquals("lock-screen only while unlocked", 0, windows(WindowEdgeView.class).size());

        config.setFlashState(EdgeConfig.STATE_UNLOCK_SCREEN);
        setLocked(true);
        post(CHAT);
        // Null means the locked post started no activity at all, not even the black page.
        assertNull("unlocked only while locked", new AppDriver().nextStarted());

        setLocked(false);
        post(CHAT);
        // Unlocked-only state on an unlocked phone, with every earlier blocker cleared, so this
        // post must light.
        assertTrue("lights once nothing stops it", windows(WindowEdgeView.class).size() > 0);
    }
}
