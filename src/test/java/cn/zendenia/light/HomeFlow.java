package cn.zendenia.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdTestHooks;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.function.Predicate;

import cn.zendenia.light.activity.GuideActivity;
import cn.zendenia.light.activity.MainActivity;
import cn.zendenia.light.activity.PrivacyActivity;
import cn.zendenia.light.activity.ScreenSettingsActivity;
import cn.zendenia.light.activity.UnionSplashADActivity;
import cn.zendenia.light.capture.CaptureHelper;
import cn.zendenia.light.capture.EdgeCaptureService;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.utils.TTVipChecker;
import cn.zendenia.light3.R;

/**
 * Starts the app from the launcher through whichever first-run screens it opens (their state
 * outlives a test in Robolectric's statics), and plays the finger and the system for the tests.
 */
public class HomeFlow {
    public final AppDriver driver = new AppDriver();
    public MainActivity main;
    private ActivityController<MainActivity> home;
    private boolean homeShown;

    // What the tests change in the settings, which outlive a test: restore() puts it back.
    private final EdgeConfig config = EdgeConfig.getInstance();
    private final CallConfig call = CallConfig.getInstance();
    private final int[] numbers = {config.getFlashState(), config.getLightDurationMsg(), config.getLightDurationUi(),
            config.getUnlockType(), config.getAfterLight(), call.getBgType(), call.getBgColor()};
    private final boolean[] flags = {config.isShowIcon(), config.isEnableFlashNotify(), config.isEnableFlashUi(),
            config.isEnableChargingLight(), config.isEnableGameMode(), config.isEnableAlarmLight(), config.isEnableAODClock(),
            config.isMusicBlack(), config.isAdaptiveColorNotify(), config.isAdaptiveColorUi(), config.isPowerSaveMode(),
            call.isCallEnabled(), config.isLauncherLightEnabled()};
    private final EdgeConfig.ConfigDrawInfo launcher = config.getLauncherDrawInfo();
    private final EdgeConfig.DisableTime quiet = config.getDisableTimeFlash();
    private final EdgeConfig.DisableBattery cutOff = config.getDisableBatteryFlash();
    private final ScreenInfo screen = config.getScreenInfo();
    private final EdgeConfig.CameraAdjust camera = config.getCameraAdjust();

    /** For @After: the settings as before the test, so lights in later tests behave the same; no VIP. */
    public void restore() {
        config.setFlashState(numbers[0]);
        config.setLightDurationMsg(numbers[1]);
        config.setLightDurationUi(numbers[2]);
        config.setUnlockType(numbers[3]);
        config.setAfterLight(numbers[4]);
        call.setBgType(numbers[5]);
        call.setBgColor(numbers[6]);
        config.setShowIcon(flags[0]);
        config.setEnableFlashNotify(flags[1]);
        config.setEnableFlashUi(flags[2]);
        config.setEnableChargingLight(flags[3]);
        config.setEnableGameMode(flags[4]);
        config.setEnableAlarmLight(flags[5]);
        config.setEnableAODClock(flags[6]);
        config.setMusicBlack(flags[7]);
        config.setAdaptiveColorNotify(flags[8]);
        config.setAdaptiveColorUi(flags[9]);
        config.setPowerSaveMode(flags[10]);
        call.setCallEnabled(flags[11]);
        config.setLauncherDrawInfo(launcher);
        if (launcher != null) {
            launcher.setEnabled(flags[12]);
        }
        config.setDisableTimeFlash(quiet);
        config.setDisableBatteryFlash(cutOff);
        config.setScreenInfo(screen);
        config.setCameraAdjust(camera);
        VipUtils.setChecker(new TTVipChecker());
        AdTestHooks.setWatchedToEnd(false);
    }

    public MainActivity start() {
        // The gallery's double-tap guard keeps the tap time of an earlier test, whose clock ran on.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -10000L);
        home = Robolectric.buildActivity(MainActivity.class,
                AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName())).setup();
        main = home.get();
        homeShown = true;
        AppDriver.idle();
        Intent intent;
        while ((intent = driver.nextStarted()) != null) {
            String name = intent.getComponent().getClassName();
            cover();
            Activity next = driver.open(intent);
            if (name.equals(PrivacyActivity.class.getName())) {
                driver.click(next, R.id.btn_ok);
                driver.returnResult(main, next, intent);
            } else if (name.equals(UnionSplashADActivity.class.getName())) {
                AppDriver.passTime(6000);
            } else if (name.equals(GuideActivity.class.getName())) {
                driver.click(next, R.id.btn_skip);
            } else if (name.equals(ScreenSettingsActivity.class.getName())) {
                driver.click(next, R.id.btn_save);
            }
            backToMain();
        }
        return main;
    }

    /** Another screen opens over the home screen, which Android pauses and stops. */
    private void cover() {
        if (homeShown) {
            home.pause().stop();
            homeShown = false;
        }
    }

    public void backToMain() {
        if (!homeShown) {
            home.restart().start().resume();
            homeShown = true;
        }
        AppDriver.idle();
    }

    /** Opens a bottom tab (R.id.radio1..4) and returns its page. */
    public View tab(int radioId) {
        driver.click(main, radioId);
        return main.findViewById(R.id.container);
    }

    public <T extends Activity> T next(Class<T> type) {
        cover();
        return driver.openNext(type);
    }

    /** The list's item at position, bound as the list binds it. */
    public static View item(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A drag on a seek bar ending at progress, as the framework reports it. */
    public static void drag(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
        AppDriver.idle();
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static List<String> dialogTexts() {
        return AppDriver.texts(dialog().getWindow().getDecorView());
    }

    public static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** Accessibility service and overlay access, as granted in the system settings. */
    public static void grantFlashUiAccess() {
        Settings.Secure.putInt(AppDriver.app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(AppDriver.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                AppDriver.app().getPackageName() + "/cn.zendenia.light.EdgeLightService");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** A private field, for what only the screen or the system would show. */
    public static Object field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** Tests only: a member, as if the purchase had gone through; restore() ends it. */
    public static void asVip() {
        VipUtils.setChecker(new TTVipChecker() {
            @Override
            public boolean isVip() {
                return true;
            }
        });
    }


    /** What Android returns for the capture consent: a MediaProjection (Robolectric has none). */
    @Implements(MediaProjectionManager.class)
    public static class GrantedProjection {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) throws Exception {
            Class<?> type = Class.forName("android.media.projection.IMediaProjection");
            Object impl = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                Class<?> r = method.getReturnType();
                return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : r == IBinder.class ? new Binder() : null;
            });
            return ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, AppDriver.app()), ClassParameter.from(type, impl));
        }
    }

    /** The capture consent answered OK, the capture service Android then starts, and the recorder's file. */
    public EdgeCaptureService grantCapture(Activity activity) throws IOException {
        shadowOf(activity).receiveResult(driver.nextStarted(), Activity.RESULT_OK, new Intent("granted"));
        AppDriver.idle();
        EdgeCaptureService service = Robolectric.buildService(EdgeCaptureService.class,
                shadowOf(AppDriver.app()).getNextStartedService()).create().startCommand(0, 1).get();
        MediaRecorder recorder = (MediaRecorder) field(CaptureHelper.getCurrent(), "mediaRecorder");
        new FileOutputStream(shadowOf(recorder).getOutputPath()).close();
        return service;
    }

    /** Time passing frame by frame, as on the phone. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 16) {
            AppDriver.passTime(16);
        }
    }

    /** A second of frames, and what drawing them does to the slide animations (Robolectric draws none). */
    public static void slide(Activity activity) {
        for (int i = 0; i < 10; i++) {
            run(100);
            find(activity.getWindow().getDecorView(), v -> {
                Animation animation = v.getAnimation();
                if (animation != null && !animation.hasEnded()) {
                    animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
                }
                return false;
            });
        }
    }

    /** The gallery picker hands back what the user chose. */
    public static void pick(String uri) {
        LocalMedia media = LocalMedia.create();
        media.setPath(uri);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(media)));
        AppDriver.idle();
    }

    /** A photo in the phone's gallery, here one of the app's pictures. */
    public static Supplier<InputStream> asset(String name) {
        return () -> {
            try {
                return AppDriver.app().getAssets().open(name);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
    }
}
