package cn.zendenia.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.zendenia.light.adapter2.AppListAdapter;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.TorchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the SystemLight tests: a phone where the user accepted the privacy dialog and
 * granted the overlay, with every light feature off. EdgeConfig and CallConfig are singletons that
 * outlive one test, so each feature is set back through their own setters.
 */
public abstract class SystemLightRig {
    protected static final String LAUNCHER = "com.example.launcher";
    protected Application app;
    protected EdgeConfig config;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        if (PrivacyUtils.isShouldShowPrivacy()) {
            PrivacyUtils.onPrivacyAccepted();
        }
        LightUtils.hideView();
        config = EdgeConfig.getInstance();
        config.setDisabled(false);
        config.setDisableTimeFlash(null);
        config.setDisableBatteryFlash(null);
        config.setFlashState(EdgeConfig.STATE_ALL);
        config.setEnableFlashNotify(false);
        config.setEnableFlashUi(false);
        config.setLauncherDrawInfo(null);
        config.setEnableGameMode(false);
        config.setTorchMessage(false);
        config.setEnableFingerprint(false);
        config.setAdaptiveColorNotify(false);
        config.setAdaptiveColorUi(false);
        config.setEnableChargingLight(false);
        config.setChargingFullScreen(false);
        config.setEnableAlarmLight(false);
        config.setMusicBlack(false);
        config.setEnableAODClock(false);
        config.setLightDurationMsg(5);
        config.setLightDurationUi(5);
        config.setAfterLight(EdgeConfig.AFTER_LIGHT_TURN_ON);
        config.setUnlockType(EdgeConfig.UNLOCK_DOUBLE_CLICK);
        config.setShowIcon(true);
        CallConfig.getInstance().setCallEnabled(false);
        CallConfig.getInstance().setTorchEnabled(false);
        setLocked(false);
        // The phone's home app. AppLightUtils reads the launchers once per process, so every test
        // of this set installs the same one before any window event.
        ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** A light setting switched on with the default effect, as the main tab stores it. */
    protected static EdgeConfig.ConfigDrawInfo enabledLight() {
        EdgeConfig.ConfigDrawInfo info = new EdgeConfig.ConfigDrawInfo(DrawerManager.getDefaultDrawInfo(), "默认");
        info.setEnabled(true);
        return info;
    }

    @After
    public void tearDownLights() {
        LightUtils.hideView();
        TorchUtils.stopFlash();
        AppDriver.idle();
    }

    protected void setLocked(boolean locked) {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
    }

    /** Ticks an app on the notification list (type 0) or the window list (type 1), choosing no style. */
    protected void addToList(String pkg, int lightType) {
        DbManager.getInstance().save(new AppListAdapter.AppLightData(lightType, pkg, pkg).getEntity());
    }

    /** The system posts a notification of the app to the app's listener. */
    protected void post(String pkg) {
        Notification notification = new Notification.Builder(app, "msg")
                .setSmallIcon(cn.zendenia.light3.R.drawable.ic_launcher).setContentTitle("新消息").build();
        Robolectric.buildService(NotificationListener.class).create().get().onNotificationPosted(new StatusBarNotification(
                pkg, pkg, 1, null, Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis()));
        AppDriver.idle();
    }

    /** A phone with one back camera that has a flash, id "0". */
    protected CameraManager backCamera() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        return cameras;
    }

    /** Whether the torch, blinked by its own thread, goes on, off and on again within a few seconds. */
    protected static boolean torchBlinks(CameraManager cameras) throws InterruptedException {
        int changes = 0;
        boolean on = false;
        long until = System.nanoTime() + 4_000_000_000L;
        while (changes < 3 && System.nanoTime() < until) {
            if (shadowOf(cameras).getTorchMode("0") != on) {
                on = !on;
                changes++;
            }
            Thread.sleep(10);
        }
        return changes >= 3;
    }

    protected void send(String action) {
        app.sendBroadcast(new Intent(action));
        AppDriver.idle();
    }

    /** The overlay windows of the given type now on screen (app overlay and accessibility overlay). */
    protected List<View> windows(Class<?> type) {
        List<View> out = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                out.add(view);
            }
        }
        return out;
    }
}
