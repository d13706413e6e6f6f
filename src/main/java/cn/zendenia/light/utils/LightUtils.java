/*
 * Decides when an edge light should appear, picks its look, places it on screen as overlay windows
 * and removes it again. A light can be triggered by a window change, a notification or a fixed
 * trigger such as a call, alarm, charging or a preview. init must run before almost everything
 * else, and initWindow adds an accessibility-overlay path that addViewToWindow prefers when the
 * accessibility service is on. Only one light is tracked at a time, in currentView, keyed by a
 * package string and a window-change flag, and a timed light is removed through a shared expiry
 * timestamp checked by a handler callback. Each light is a LightView whose ViewMaster either adds
 * one AppEdgeView to the accessibility window manager or splits the frame into several
 * WindowEdgeView windows that share one RenderLoopManager.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.R;
import cn.zendenia.light.activity.BlackActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.drawer2.Drawer;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.camera.CameraDrawer;
import cn.zendenia.light.drawer2.edge.BreathSidesDrawer;
import cn.zendenia.light.drawer2.edge.LineSidesDrawer;
import cn.zendenia.light.drawer2.edge.PathGenerator;
import cn.zendenia.light.view2.renderer.RenderLoopManager;
import cn.zendenia.light.view2.renderer.WindowCleaner;
import cn.zendenia.light.view2.surface.WindowEdgeView;
import cn.zendenia.light.view2.texture.AppEdgeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LightUtils {

    /**
     * Created in init with the no-argument constructor, so it runs on the looper of the thread
     * that called init. It carries the auto-hide timers and the delayed releaseLock posts.
     */
    public static Handler handler;
    /**
     * Package names that shouldGoOn and shouldExclude reject outright. Only the static block adds
     * to the list, so it is fixed after class load. contains relies on equals, so a match needs
     * the caller's value to be a String with the same text.
     */
    private static List<CharSequence> excludePackageList = new ArrayList<>();
    /**
     * Four dp converted to pixels by init, for example 12 px at density 3.0. Corner patches are
     * only added when the corner radius exceeds it.
     */
    private static float minSquare;
    /**
     * Overlay params for the app's own window manager, built once by init and shared by every
     * light shown through that path.
     */
    private static WindowManager.LayoutParams normalParams;
    /**
     * Stays null until initWindow runs, and while it is null addViewToWindow never takes the
     * accessibility path.
     */
    private static WindowManager.LayoutParams accessParams;
    /**
     * The one light on screen, with the key it was shown for. It is null when nothing is shown or
     * after hideView succeeds.
     */
    private static ViewData currentView;
    private static Display display;
    private static PowerManager.WakeLock cpuWakeLock;
    private static PowerManager.WakeLock drawWakeLock;
    /**
     * Wall-clock time when the current timed light should end, or 0 when no timer is pending. A
     * timer callback only acts while this still equals the value it captured, so a newer timed
     * light makes every older callback a no-op.
     */
    private static volatile long lightExpiredTime;
    /**
     * elapsedRealtime of the last window-triggered light, read by the 1000 ms launcher guard in
     * shouldGoOn.
     */
    private static volatile long windowStateChangedTime;
    /**
     * True while the last window-change decision showed a light. It is cleared when a later window
     * change finds nothing to show, so hideView on window changes leaves notification lights
     * alone.
     */
    private static volatile boolean currentWindowStateChanged;
    /**
     * Supplied by initWindow. LightView.add compares against it by identity to choose the
     * ViewMaster kind.
     */
    private static WindowManager accessWindowManager;

    public static PowerManager powerManager;

    static
    {
        // Entries are exact package names. There is no prefix or wildcard matching.
        excludePackageList.add("com.hades.edge.light2");
        excludePackageList.add("cn.zendenia.light");
        excludePackageList.add("cn.zendenia.light.aod");
        excludePackageList.add("cn.zendenia.app.camera");
        excludePackageList.add("com.samsung.android.app.cocktailbarservice");
        excludePackageList.add("com.samsung.android.spay");
        excludePackageList.add("com.android.systemui.navigationbar");
        excludePackageList.add("com.android.systemui");
        excludePackageList.add("com.vivo.upslide");
        excludePackageList.add("android");
    }

    /**
     * Static-only holder, so it is never instantiated.
     */
    private LightUtils()
    {
    }

    /**
     * Builds a Dialog with the my_dialog style from popup_view and fills its title and content
     * views before showing it. The layout must contain TextViews with ids title and content, or
     * findViewById returns null.
     */
    public static void showPopup(Activity context, String title, String content)
    {
        Dialog dialog = new Dialog(context, R.style.my_dialog);
        dialog.setContentView(R.layout.popup_view);

        TextView textTitle = dialog.findViewById(R.id.title);
        TextView textContent = dialog.findViewById(R.id.content);

        textTitle.setText(title);
        textContent.setText(content);
        dialog.show();
    }

    /**
     * Returns true only when the launcher accepts pin requests and no pinned shortcut with id
     * "main" exists yet. That id is the same one createShortCut uses.
     */
    public static boolean isCreateShortCutSupported(Context context)
    {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context))
            return false;
        // An existing pinned "main" shortcut means there is nothing left to create.
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED);
        for (ShortcutInfoCompat info : shortcuts)
        {
            if ("main".equals(info.getId()))
                return false;
        }
        return true;
    }

    /**
     * Pins a launcher shortcut with id "main" that opens clazz with ACTION_MAIN. The broadcast
     * PendingIntent wraps the shortcut result intent and is handed to requestPinShortcut as the
     * callback sender.
     */
    public static void createShortCut(Context context, Class<? extends Activity> clazz)
    {

        Intent intent = new Intent(context, clazz);
        intent.setAction(Intent.ACTION_MAIN);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "main")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(intent)
                .setAlwaysBadged()
                .build();

        // The fixed request code with FLAG_UPDATE_CURRENT means repeated calls reuse one
        // PendingIntent and only refresh its extras.
        PendingIntent pinnedShortcutCallbackIntent =
                PendingIntent.getBroadcast(context, 1234, ShortcutManagerCompat.createShortcutResultIntent(context, shortcut), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        ShortcutManagerCompat.requestPinShortcut(context, shortcut, pinnedShortcutCallbackIntent.getIntentSender());

    }

    /**
     * Exact-match test against the fixed exclusion list. It does not apply the launcher timing
     * rule that shouldGoOn adds.
     */
    public static boolean shouldExclude(String pkg)
    {
        return excludePackageList.contains(pkg);
    }

    /**
     * Must run before getRotation, wakeLock, releaseLock, getDisplayState, initWindow or any show
     * call, since those read the fields set here without null checks. getScreenSize is the only
     * method that falls back when the window manager is missing.
     */
    public static void init()
    {
        Context context = EdgeApplication.getInstance();
        minSquare = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        handler = new Handler();
        normalWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older systems get the legacy system
        // window type instead.
        if (EdgeUtils.isOreo())
        {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // The window neither takes focus nor touches, so input reaches the apps below.
        // LAYOUT_NO_LIMITS lets it extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        Point size = new Point();
        normalWindowManager.getDefaultDisplay().getRealSize(size);
        // Both sides use the longer real side, so one square fits either orientation. For example,
        // a 1080x2400 display gives a 2400x2400 window.
        params.width = Math.max(size.x, size.y);
        params.height = Math.max(size.x, size.y);
        normalParams = params;

        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off or dozing.
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":cpu");
        // 隐藏标志：DRAW_WAKE_LOCK | UNIMPORTANT_FOR_LOGGING
        drawWakeLock = powerManager.newWakeLock(1073741952, context.getPackageName() + ":draw");
    }

    /**
     * Reads the rotation of the default display through the window manager set by init.
     */
    public static int getRotation()
    {
        return normalWindowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Unlike the other helpers, this can run before init because it fetches the window manager
     * itself when needed. On API 30 and later it uses the bounds of the current window metrics,
     * which follow the current orientation. Earlier versions use the real display size.
     */
    public static Point getScreenSize()
    {
        Point size = new Point();
        if (normalWindowManager == null)
        {
            Context appContext = EdgeApplication.getInstance();
            if (appContext != null)
            {
                normalWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            }
        }
        if (normalWindowManager == null)
        {
            // 实在取不到就随便写一个
            size.set(1080, 2340);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {

                Rect r = normalWindowManager.getCurrentWindowMetrics().getBounds();
                size = new Point(r.width(), r.height());
            }
            else
            {
                normalWindowManager.getDefaultDisplay().getRealSize(size);
            }
        }
        return size;
    }

    /**
     * Takes the accessibility service's window manager and builds matching
     * TYPE_ACCESSIBILITY_OVERLAY params. It reads normalWindowManager, so init must have run
     * first.
     */
    public static void initWindow(WindowManager accessWindowManager)
    {
        LightUtils.accessWindowManager = accessWindowManager;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                PixelFormat.TRANSLUCENT);
        // The field points to the same object configured below, so the gravity, title and size set
        // afterwards still apply to it.
        accessParams = params;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.setTitle("Bits-Light");

        Point size = new Point();
        normalWindowManager.getDefaultDisplay().getRealSize(size);
        // The same square sizing as normalParams, using the longer real side for both width and
        // height.
        params.width = Math.max(size.x, size.y);
        params.height = Math.max(size.x, size.y);

        // Sets a bit in the hidden privateFlags field by reflection. Any failure is swallowed, so
        // the params stay usable without that bit.
        try
        {
            int privateFlags = (int) params.getClass().getField("privateFlags").get(params);
            params.getClass().getField("privateFlags").set(params, privateFlags | 64);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Releases each lock only when it is held, because releasing an unheld reference-counted
     * WakeLock throws.
     */
    public static void releaseLock()
    {
        if (cpuWakeLock.isHeld())
        {
            cpuWakeLock.release();
        }
        if (drawWakeLock.isHeld())
        {
            drawWakeLock.release();
        }
    }

    /**
     * Takes both locks with a timeout of time ms, but only when the display is in a doze-like
     * state. It returns true in that state even if the locks were already held, and a lock that is
     * already held keeps its earlier timeout instead of being extended.
     */
    public static boolean wakeLock(long time)
    {
        if (getDisplayState() == DisplayState.DOZE)
        {
            if (!cpuWakeLock.isHeld())
            {
                cpuWakeLock.acquire(time);
            }
            if (!drawWakeLock.isHeld())
            {
                drawWakeLock.acquire(time);
            }
            return true;
        }
        return false;
    }

    /**
     * Groups STATE_ON_SUSPEND with the doze states. Any state without a case, such as unknown or
     * VR, becomes OTHER.
     */
    public static DisplayState getDisplayState()
    {
        switch (display.getState())
        {
            case Display.STATE_DOZE:
            case Display.STATE_DOZE_SUSPEND:
            case Display.STATE_ON_SUSPEND:
                return DisplayState.DOZE;
            case Display.STATE_ON:
                return DisplayState.ON;
            case Display.STATE_OFF:
                return DisplayState.OFF;
        }
        return DisplayState.OTHER;
    }

    public enum DisplayState
    {
        ON, OFF, DOZE, OTHER
    }

    /**
     * Package-private and filled by init, or lazily by getScreenSize.
     */
    static WindowManager normalWindowManager;

    /**
     * Checks run in order: a null package, then the exclusion list, then a launcher guard that
     * applies right after a window-triggered light. For example, a light shown at 10000 ms
     * followed by a launcher event at 10600 ms gives 600 < 1000, so the event is ignored. The same
     * event at 11200 ms passes.
     */
    public static boolean shouldGoOn(CharSequence pkg, Context context)
    {
        if (pkg == null)
        {
            return false;
        }
        if (excludePackageList.contains(pkg))
        {
            return false;
        }

        // 刚发生界面切换且1000ms内切到桌面
        if (currentWindowStateChanged && AppLightUtils.isLauncher(String.valueOf(pkg)) && SystemClock.elapsedRealtime() - windowStateChangedTime < 1000)
        {
            return false;
        }

        return true;
    }

    /**
     * Checks the global switch first, then the disabled time window, then the battery rule. A null
     * time or battery config means that rule does not restrict anything.
     */
    public static boolean isCanFlash()
    {
        EdgeConfig config = EdgeConfig.getInstance();
        if (config.isDisabled())
        {
            return false;
        }
        EdgeConfig.DisableTime disableTime = config.getDisableTimeFlash();
        if (disableTime != null)
        {
            if (disableTime.isDisabled(new Date()))
            {
                LogUtils.i("edgelog", "当前时间被禁用");
                return false;
            }
        }

        EdgeConfig.DisableBattery disableBattery = config.getDisableBatteryFlash();
        if (disableBattery != null)
        {
            // 电量不符合要求
            if (disableBattery.isDisabled())
            {
                LogUtils.i("edgelog", "当前电量不符合要求");
                return false;
            }
        }
        return true;
    }

    /**
     * pkg is non-null once shouldGoOn passes, which the toString calls further down depend on.
     */
    public static void onWindowStateChanged(Context context, CharSequence pkg)
    {
        LogUtils.i("edgelog", "onWindowStateChanged:" + pkg);
        if (!shouldGoOn(pkg, context))
        {
            return;
        }
        if (!isCanFlash())
        {
            return;
        }

        EdgeConfig config = EdgeConfig.getInstance();
        if (!config.isEnableFlashUi() && !config.isLauncherLightEnabled() && !config.isEnableGameMode())
        {
            // With both window lights and game mode off, only a light started by a window change is cleared.
            // Notification and timed lights stay up.
            if (currentWindowStateChanged && currentView != null)
            {
                hideView();
            }
            return;
        }
        // Input-method windows are skipped so the light chosen for the app underneath stays in
        // place.
        if (EdgeUtils.isInputMethodApp(context, pkg.toString()))
        {
            return;
        }
        doWindowStateChanged(context, pkg);
    }

    /**
     * Picks at most one light, in priority order: a game light, then a launcher light, then a UI
     * light configured for the package. Adaptive colours may replace the palette, and then the
     * light is shown, or an earlier window light is hidden.
     */
    private static void doWindowStateChanged(Context context, CharSequence pkg)
    {
        // 第一步:如果打开的应用时游戏应用且开启了游戏模式
        EdgeConfig edgeConfig = EdgeConfig.getInstance();

        if (edgeConfig.isEnableGameMode() && GameModeUtils.isGameApp(context, String.valueOf(pkg)))
        {
            // 是游戏应用情况下
            EdgeConfig.ConfigDrawInfo gameDrawInfo = edgeConfig.getGameDrawInfo();
            // If the game config or its DrawInfo is null, the game check falls through to the
            // launcher and UI checks.
            if (gameDrawInfo != null)
            {
                DrawInfo info = gameDrawInfo.getDrawInfo();
                if (info != null)
                {
                    StatUtils.onCommon("游戏模式灯光");
                    currentWindowStateChanged = true;
                    windowStateChangedTime = SystemClock.elapsedRealtime();
                    showGameView(context, info);
                    return;
                }
            }
        }
        // 第二步:如果打开的应用是桌面
        AppLightEntity launcherLight = null;
        if (AppLightUtils.isLauncher(String.valueOf(pkg)) && edgeConfig.isLauncherLightEnabled())
        {
            // 是桌面应用情况下
            EdgeConfig.ConfigDrawInfo launcherDrawInfo = edgeConfig.getLauncherDrawInfo();
            // The launcher light is built fresh from the config on every call rather than read
            // from the database table.
            launcherLight = new AppLightEntity();
            launcherLight.setDrawInfo(launcherDrawInfo.getDrawInfo());
            launcherLight.setPackageName(pkg.toString());
            launcherLight.setLightType(AppLightEntity.LIGHT_TYPE_UI);
        }
        AppLightEntity flashLight = null;
        // 第三步:不是桌面但符合条件界面
        if (launcherLight == null)
        {
            if (edgeConfig.isEnableFlashUi())
            {
                // Searched only when no launcher light was chosen. The first entry whose package
                // matches wins, and contentEquals compares characters, so any CharSequence type
                // for pkg works.
                List<AppLightEntity> list = checkAppLightList(AppLightEntity.LIGHT_TYPE_UI);
                if (list != null)
                {
                    for (AppLightEntity entity : list)
                    {
                        // 找到了
                        if (entity.getPackageName().contentEquals(pkg))
                        {
                            flashLight = entity;
                            break;
                        }
                    }
                }
            }
        }
        AppLightEntity finalFlash = launcherLight;
        if (finalFlash == null)
        {
            finalFlash = flashLight;
        }

        // Package colours replace the configured palette only when at least one colour comes back.
        // A null or empty result keeps the configured colours.
        if (finalFlash != null && edgeConfig.isAdaptiveColorUi())
        {
            DrawInfo drawInfo = finalFlash.getDrawInfo();
            if (drawInfo != null)
            {
                int[] colors = EdgeUtils.getColorOfPackage(context, pkg);
                if (colors != null && colors.length > 0)
                {
                    DrawInfo copyInfo = drawInfo.copy();
                    copyInfo.setColors(colors);
                    finalFlash.setDrawInfo(copyInfo);
                }
            }
        }

        if (finalFlash != null)
        {
            // 第四步骤：如果被开启了视窗闪光，获取对应数据并使用
            StatUtils.onCommon("打开界面闪光");
            FlashStatManager.record(finalFlash.getDrawInfo() != null ? finalFlash.getDrawInfo().getDrawerClass() : "");

            // Marks this as a window light and starts the 1000 ms launcher guard checked by
            // shouldGoOn.
            currentWindowStateChanged = true;
            windowStateChangedTime = SystemClock.elapsedRealtime();
            long duration = EdgeConfig.getDurationUi(edgeConfig.getLightDurationUi());
            // If the same package already has a window light, showView keeps the existing view,
            // but the auto-hide timer is still restarted from now.
            showViewWithDuration(true, createTopView(context, finalFlash), String.valueOf(pkg), duration, false);
        }
        else
        {
            // 第四步骤：如果从有界面的应用切回了桌面或界面变为未配置的情况下，将界面闪光灭掉
            // 之前是界面闪光或当前没有定时灯光时，将闪光灭掉
            if (currentWindowStateChanged || lightExpiredTime == 0)
            {
                hideView();
            }
            // Cleared so later window changes don't hide a notification light shown after this
            // point.
            currentWindowStateChanged = false;
        }
    }

    /**
     * After the shared gates, only notifications that match the configured lock state go on. For
     * example, under STATE_LOCK_SCREEN a notification arriving while unlocked is dropped.
     */
    public static void onNotificationStateChanged(Context context, Notification notification, CharSequence pkg)
    {
        LogUtils.i("edgelog", "onNotificationStateChanged:" + pkg);
        if (!shouldGoOn(pkg, context))
        {
            return;
        }

        if (!isCanFlash())
        {
            return;
        }
        // 第一步:判断是否是符合条件的时候:解锁屏，锁屏或全部情况
        EdgeConfig config = EdgeConfig.getInstance();
        if (!config.isEnableFlashNotify())
        {
            return;
        }
        boolean finalWake = true;
        switch (config.getFlashState())
        {
            // 仅锁屏情况
            case EdgeConfig.STATE_LOCK_SCREEN:
                finalWake = isLocked(context);
                break;
            // 仅解锁情况
            case EdgeConfig.STATE_UNLOCK_SCREEN:
                finalWake = !isLocked(context);
                break;
            // 全部情况
            case EdgeConfig.STATE_ALL:
                break;
            default:
                // Any flash state value without a case blocks the light.
                finalWake = false;
                break;
        }
        if (!finalWake)
        {
            return;
        }
        // 第二步：通知栏

        doNotificationStateChanged(context, notification, pkg);
    }

    /**
     * Returns null rather than an empty list, so callers test for null.
     */
    private static List<AppLightEntity> checkAppLightList(int type)
    {
        DbManager dbManager = DbManager.getInstance();
        List<AppLightEntity> list = dbManager.listAppLight(type);
        if (CollectionUtils.isEmpty(list))
        {
            return null;
        }
        return list;
    }

    /**
     * Uses the first table entry whose package matches, optionally recolours it from the package,
     * and then chooses how to show it. A notification from a package with no entry shows nothing.
     */
    private static void doNotificationStateChanged(Context context, Notification notification, CharSequence pkg)
    {
        AppLightEntity offLightEntity = null;

        // 此处开始查表
        List<AppLightEntity> list = checkAppLightList(AppLightEntity.LIGHT_TYPE_NOTIFY);
        if (CollectionUtils.isNotEmpty(list))
        {
            // 查找每一条，如果包名相等，使用之
            for (AppLightEntity entity : list)
            {
                if (entity.getPackageName().contentEquals(pkg))
                {
                    offLightEntity = entity;
                    break;
                }
            }
            if (offLightEntity != null && EdgeConfig.getInstance().isAdaptiveColorNotify())
            {
                DrawInfo drawInfo = offLightEntity.getDrawInfo();
                if (drawInfo != null)
                {
                    int[] colors = EdgeUtils.getColorOfPackage(context, pkg);
                    if (colors != null && colors.length > 0)
                    {
                        DrawInfo copyInfo = drawInfo.copy();
                        copyInfo.setColors(colors);
                        offLightEntity.setDrawInfo(copyInfo);
                    }
                }
            }
        }
        // 表中找到了
        if (offLightEntity != null)
        {
            long duration = EdgeConfig.getDurationMsg(EdgeConfig.getInstance().getLightDurationMsg());
            if (EdgeConfig.getInstance().isTorchMessage())
            {
                // 等本条光圈替换掉上一个光圈之后再闪烁，替换时 hideView 会关掉闪光灯
                WindowUtils.post(TorchUtils::startFlash);
            }
            StatUtils.onFlash("通知闪光-总");
            FlashStatManager.record(offLightEntity.getDrawInfo() != null ? offLightEntity.getDrawInfo().getDrawerClass() : "");

            // While locked, a possible call package always gets the overlay. With fingerprint off
            // the light goes to BlackActivity. With fingerprint on, an interactive screen plus
            // accessibility gets the overlay, accessibility plus a showing AOD gets the overlay
            // with wake locks, and every other case falls back to BlackActivity.
            if (isLocked(context))
            {
                StatUtils.onFlash("通知闪光-锁屏");
                boolean accessOn = EdgeUtils.isAccessibilitySettingsOn(context);
                boolean fingerprintOn = EdgeConfig.getInstance().isEnableFingerprint();
                // 如果是通话信息
                if (AODUtils.maybeCalling(pkg))
                {
                    showViewWithDuration(false, createTopView(context, offLightEntity), String.valueOf(pkg), duration, false);
                    return;
                }
                if (!fingerprintOn)
                {
                    BlackActivity.onNotification(notification, offLightEntity);
                    return;
                }
                else
                {
                    if (powerManager.isInteractive() && accessOn)
                    {
                        showViewWithDuration(false, createTopView(context, offLightEntity), String.valueOf(pkg), duration, false);
                        return;
                    }
                    // go AOD
                    if (accessOn && AODUtils.isAODShowing(context))
                    {
                        // The lockForce flag makes showViewWithDuration hold wake locks for the
                        // light's lifetime while the display dozes.
                        showViewWithDuration(false, createTopView(context, offLightEntity), String.valueOf(pkg), duration, true);
                        return;
                    }
                    BlackActivity.onNotification(notification, offLightEntity);
                }
            }
            else
            {
                StatUtils.onFlash("通知闪光-正常");
                showViewWithDuration(false, createTopView(context, offLightEntity), String.valueOf(pkg), duration, false);
            }
        }
    }

    /**
     * Creating a LightView only stores the context and DrawInfo. No window or drawer exists until
     * add is called.
     */
    private static LightView createTopView(Context context, DrawInfo info)
    {
        return LightView.create(context, info);
    }

    private static LightView createTopView(Context context, AppLightEntity entity)
    {
        return LightView.create(context, entity.getDrawInfo());
    }

    /**
     * A non-interactive screen counts as locked even when no keyguard is set.
     */
    public static boolean isLocked(Context context)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!pm.isInteractive())
        {
            return true;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    /**
     * Each window gets its own drawer instance, with rotation disabled and top-view mode set
     * before init. Callers that split a light into strips call this once per strip.
     */
    private static Drawer createDrawer(DrawInfo drawInfo, int width, int height)
    {
        Drawer drawer = DrawerManager.createDrawer(drawInfo, width, height);
        drawer.setDisableRotate(true);
        drawer.setTopView(true);
        drawer.init();
        return drawer;
    }

    /**
     * Returns false and keeps the current view only when both the key and the window-change flag
     * match. A notification light and a window light for the same package therefore replace each
     * other.
     */
    private static boolean showView(LightView topView, String pkg, boolean changeWindow)
    {
        if (currentView != null && currentView.windowChanged == changeWindow && pkg.equals(currentView.packageName))
        {
            // 如果相同，不动它
            LogUtils.i("showView", "同样，不移除");
            return false;
        }
        else
        {
            LogUtils.i("showView", "不同：：：，currentView=" + currentView);
            // 如果不相同，将它移除，并且重新绘制
            hideView();
            addViewToWindow(topView, pkg, changeWindow);
            EdgeUtils.showExpiredInfoIfNeed();
            return true;
        }
    }

    /**
     * The return value of showView is ignored, so the timer logic below runs whether the view was
     * replaced or kept.
     */
    private static void showViewWithDuration(boolean changeWindow, LightView flashView, String pkg, long showTime, boolean lockForce)
    {
        showView(flashView, pkg, changeWindow);
        // 不需要自动隐藏
        if (showTime <= 0 || showTime == EdgeConfig.DURATION_FOREVER)
        {
            return;
        }
        //出现一个倒计时
        final long expiredTime = System.currentTimeMillis() + showTime;
        lightExpiredTime = expiredTime;

        if (lockForce)
        {
            // The locks outlast the light by 250 ms.
            wakeLock(showTime + 250);
        }
        // Drops every pending callback on the shared handler, including earlier auto-hide timers
        // and releaseLock posts queued by hideView.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (expiredTime == lightExpiredTime)
                {
                    if (lockForce)
                    {
                        // Takes a brief 500 ms lock while dozing before the view is removed.
                        wakeLock(500L);
                    }
                    lightExpiredTime = 0;
                    hideViewIfNeed(pkg);
                }
            }
        }, showTime);
    }

    /**
     * Each fixed trigger uses its own "fun." key as the package, so its hide method removes only
     * that light. Durations are 3 s for preview, 30 s for a call, 60 s for an alarm and unlimited
     * for charging and game.
     */
    public static void preview(Context context, DrawInfo info)
    {
        showViewWithDuration(false, createTopView(context, info), "fun.preview", 3000L, false);
    }

    public static void showCallView(Context context, DrawInfo info)
    {
        showViewWithDuration(false, createTopView(context, info), "fun.call", 30000L, true);
    }

    public static void showChargingView(Context context, DrawInfo info)
    {
        showViewWithDuration(false, createTopView(context, info), "fun.charging", EdgeConfig.DURATION_FOREVER, false);
    }

    public static void hideChargingView()
    {
        hideViewIfNeed("fun.charging");
    }

    public static void showAlarmView(Context context, DrawInfo info)
    {
        showViewWithDuration(false, createTopView(context, info), "fun.alarm", 60000L, true);
    }

    public static void hideAlarmView()
    {
        hideViewIfNeed("fun.alarm");
    }

    /**
     * The game light is the only fixed trigger shown as a window light, so a later window change
     * with no match hides it.
     */
    public static void showGameView(Context context, DrawInfo info)
    {
        showViewWithDuration(true, createTopView(context, info), "fun.game", EdgeConfig.DURATION_FOREVER, false);
    }

    public static void hideGameView()
    {
        hideViewIfNeed("fun.game");
    }

    /**
     * Does nothing when no default DrawInfo is available.
     */
    public static void showLoginSuccessLight(Context context)
    {
        DrawInfo defaultDrawInfo = DrawerManager.getDefaultDrawInfo();
        if (defaultDrawInfo != null)
        {
            showViewWithDuration(false, createTopView(context, defaultDrawInfo), "fun.login", 3000L, true);
        }
    }

    /**
     * Immutable record of what is on screen, compared field by field in showView.
     */
    private static class ViewData
    {
        final LightView view;
        final String packageName;
        final boolean windowChanged;

        public ViewData(LightView view, String packageName, boolean windowChanged)
        {
            this.view = view;
            this.packageName = packageName;
            this.windowChanged = windowChanged;
        }

        @Override
        public String toString()
        {
            return "pkg:" + packageName + ",winC:" + windowChanged + ",v=" + view;
        }
    }

    /**
     * Prefers the accessibility window manager when initWindow has run and the service is on, and
     * otherwise uses the app overlay if it has permission. With neither, it shows a toast and
     * leaves currentView null.
     */
    private static void addViewToWindow(LightView topView, String pkg, boolean changeWindow)
    {
        Context context = EdgeApplication.getInstance();
        WindowManager.LayoutParams lightParams = null;
        WindowManager showWindowManager = null;
        if (accessParams != null && EdgeUtils.isAccessibilitySettingsOn(context))
        {
            LogUtils.i("edgelog", "当前使用accessParams");
            lightParams = accessParams;
            showWindowManager = accessWindowManager;
        }
        else if (EdgeUtils.canDrawOverlays(context))
        {
            lightParams = normalParams;
            showWindowManager = normalWindowManager;
            LogUtils.i("edgelog", "当前使用normalParams");
        }

        if (lightParams == null)
        {
            // 没有顶部窗口权限
            Toast.makeText(context, R.string.not_show_top_window, Toast.LENGTH_LONG).show();
            StatUtils.onCommon("顶部窗口无权限");
            return;
        }

        // An Expired view gets a centred window 94% of the real width wide and full height, with
        // focus and touch turned back on. A 1080 px wide display gives 1015 px.
        if (topView instanceof Expired)
        {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(lightParams);
            Point size = new Point();
            normalWindowManager.getDefaultDisplay().getRealSize(size);
            params.width = (int) (size.x * 0.94);
            params.height = size.y;
            params.gravity = Gravity.CENTER;
            params.flags = params.flags & ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            lightParams = params;
        }
        StatUtils.onCommon("顶部窗口有权限");
        // If adding through the accessibility path fails, any partial windows are removed and one
        // retry goes through the app overlay on a fresh copy. A failure on the overlay path itself
        // returns at once and leaves currentView unset.
        try
        {
            topView.add(showWindowManager, lightParams);
        }
        catch (Exception e)
        {
            topView.remove();
            topView = topView.copy();
            StatUtils.onCommon("碰到了鬼");
            e.printStackTrace();
            try
            {
                if (lightParams == normalParams)
                {
                    StatUtils.onCommon("碰到了一鬼");
                    return;
                }
                if (EdgeUtils.canDrawOverlays(context))
                {
                    topView = topView.copy();
                    topView.add(normalWindowManager, normalParams);
                }
                else
                {
                    topView = null;
                }
            }
            catch (Exception e1)
            {
                StatUtils.onCommon("碰到了二鬼");
            }
        }

        if (topView != null)
        {
            // 如果显示出来了
            currentView = new ViewData(topView, pkg, changeWindow);
        }
    }

    /**
     * Hides only when the current light was shown under this exact key. pkg must be non-null.
     */
    public static void hideViewIfNeed(String pkg)
    {
        if (currentView != null && pkg.equals(currentView.packageName))
        {
            hideView();
        }
    }

    /**
     * Removes the windows, clears currentView and stops the torch. If removal throws, currentView
     * stays set. releaseLock is posted 250 ms later in both cases.
     */
    public static void hideView()
    {
        if (currentView == null)
        {
            return;
        }
        try
        {
            currentView.view.remove();
            currentView = null;
            if (EdgeConfig.getInstance().isTorchMessage())
            {
                TorchUtils.stopFlash();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                releaseLock();
            }
        }, 250);
    }

    /**
     * Defers window creation until add, so copy can produce a fresh, unattached instance with the
     * same DrawInfo for a retry.
     */
    private static class LightView
    {
        private final Context context;
        private final DrawInfo drawInfo;

        private ViewMaster viewMaster;

        private LightView(Context context, DrawInfo drawInfo)
        {
            this.context = context;
            this.drawInfo = drawInfo;
        }

        public LightView copy()
        {
            return new LightView(context, drawInfo);
        }

        public static LightView create(Context context, DrawInfo drawInfo)
        {
            return new LightView(context, drawInfo);
        }

        public void add(WindowManager windowManager, WindowManager.LayoutParams params)
        {
            // Identity against the stored accessibility window manager decides which layout
            // strategy is used.
            if (windowManager == accessWindowManager)
            {
                viewMaster = new ViewMasterByAccess(windowManager, context, drawInfo);
            }
            else
            {
                viewMaster = new ViewMasterByNormal(windowManager, context, drawInfo);
            }
            viewMaster.add(params);
        }

        public void remove()
        {
            if (viewMaster != null)
            {
                viewMaster.remove();
            }
        }
    }

    /**
     * Through WindowCleaner, each implementation gives its render code a way to hide the whole
     * light.
     */
    private interface ViewMaster extends WindowCleaner
    {
        void add(WindowManager.LayoutParams params);

        void remove();
    }


    /**
     * Shows the light as one AppEdgeView sized from the screen. For a camera drawer, the window
     * shrinks to the camera bounds and is placed at them.
     */
    private static class ViewMasterByAccess implements ViewMaster
    {
        private AppEdgeView edgeView;
        private WindowManager windowManager;
        private Rect boundsInScreen;

        public ViewMasterByAccess(WindowManager windowManager, Context context, DrawInfo drawInfo)
        {
            this.windowManager = windowManager;
            Point size = getScreenSize();
            Drawer drawer = createDrawer(drawInfo, size.x, size.y);
            if (drawer instanceof CameraDrawer)
            {
                boundsInScreen = ((CameraDrawer) drawer).getCameraBoundsInScreen();
            }
            edgeView = new AppEdgeView(context, drawer);
        }

        public void add(WindowManager.LayoutParams baseParams)
        {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(baseParams);

            if (boundsInScreen != null)
            {
                params.width = boundsInScreen.width();
                params.height = boundsInScreen.height();
                params.x = boundsInScreen.left;
                params.y = boundsInScreen.top;
            }
            windowManager.addView(edgeView, params);
        }

        public void remove()
        {
            try
            {
                // Removal errors are swallowed, so hideView still clears currentView afterwards.
                windowManager.removeViewImmediate(edgeView);
            }
            catch (Throwable ignored)
            {

            }
        }

        @Override
        public void cleanWindows()
        {
            LightUtils.hideView();
        }
    }

    /**
     * Splits the edge light into separate strip windows around a margin inset, all driven by one
     * RenderLoopManager. Each strip gets its own drawer plus an offset that shifts the full-size
     * drawing so the strip shows only its own part.
     */
    private static class ViewMasterByNormal implements ViewMaster
    {
        private RenderLoopManager loopManager;
        private List<WindowEdgeView> viewList = new ArrayList<>();
        private WindowManager windowManager;

        public ViewMasterByNormal(WindowManager windowManager, Context context, DrawInfo drawInfo)
        {
            this.windowManager = windowManager;
            ScreenInfo screenInfo = ScreenInfo.createScreenInfo();
            // From API 31, the margin is at least 1 dp even when the configured margin is smaller.
            int margin = AODUtils.dp2px(screenInfo.getLightMargin());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                // 至少留1dp的缝
                margin = Math.max(AODUtils.dp2px(1), margin);
            }
            loopManager = new RenderLoopManager(this);
            Point screenSize = getScreenSize();
            // The drawing area is the screen minus the margin on each side. For example, 1080 wide
            // with a 3 px margin gives 1074.
            int realWidth = screenSize.x - 2 * margin;
            int realHeight = screenSize.y - 2 * margin;

            Drawer drawer = createDrawer(drawInfo, realWidth, realHeight);
            // The band thickness reported by the drawer sets the width of every strip.
            final int innerWidth = drawer.getMaxWidth();
            if (drawer instanceof CameraDrawer)
            {
                // A camera drawer gets a single window at its camera bounds, using a drawer sized
                // to the full screen.
                Drawer cameraDrawer = createDrawer(drawInfo, screenSize.x, screenSize.y);
                Rect cameraRect = ((CameraDrawer) cameraDrawer).getCameraBoundsInScreen();
                viewList.add(new WindowEdgeView(context, cameraDrawer, loopManager, new Rect(cameraRect), null));
            }
            else if (drawer instanceof BreathSidesDrawer || drawer instanceof LineSidesDrawer)
            {
                // Side-only styles get a left strip and a right strip. With realWidth 1074 and
                // innerWidth 30, the right strip is offset by -1044 px so it draws the right edge
                // of the image.
                viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager, new Rect(margin, margin, margin + innerWidth, screenSize.y - margin), null));
                viewList.add(
                        new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager, new Rect(screenSize.x - innerWidth - margin, margin, screenSize.x - margin, screenSize.y - margin),
                                new PointF(-(realWidth - innerWidth), 0)));
            }
            else
            {
                // The corner radius is reduced by half the stroke width so the corner patches meet
                // the middle of the line.
                int radius = (int) (PathGenerator.getCornerRadius(realWidth, realHeight, screenInfo) - drawInfo.getStrokeWidth() / 2f);
                WindowEdgeView windowEdgeView = new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                        new Rect(margin, margin, margin + innerWidth, screenSize.y - margin), null);
                viewList.add(windowEdgeView);
                // The top strip spans between the two side strips. For a non-normal screen style
                // it is taller by the cut height so it covers the cutout area.
                if (screenInfo.getScreenStyle() == ScreenInfo.SCREEN_STYLE_NORMAL)
                {
                    viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                            new Rect(margin + innerWidth, margin, screenSize.x - innerWidth - margin, margin + innerWidth), new PointF(-innerWidth, 0)));
                }
                else
                {
                    viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                            new Rect(margin + innerWidth, margin, screenSize.x - innerWidth - margin, margin + innerWidth + screenInfo.getCutHeight()), new PointF(-innerWidth, 0)));
                }
                viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                        new Rect(screenSize.x - innerWidth - margin, margin, screenSize.x - margin, screenSize.y - margin), new PointF(-(realWidth - innerWidth), 0)));
                viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                        new Rect(margin + innerWidth, screenSize.y - innerWidth - margin, screenSize.x - innerWidth - margin, screenSize.y - margin),
                        new PointF(-innerWidth, -(realHeight - innerWidth))));
                // The four corner squares sit just inside the band corners, but only when the
                // radius exceeds minSquare. For example, with margin 3, innerWidth 30 and radius
                // 60, the top-left square is (33,33)-(93,93) with offset (-30,-30).
                if (radius > minSquare)
                {
                    viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                            new Rect(margin + innerWidth, margin + innerWidth, margin + innerWidth + radius, margin + innerWidth + radius), new PointF(-innerWidth, -innerWidth)));
                    viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                            new Rect(screenSize.x - margin - innerWidth - radius, margin + innerWidth, screenSize.x - margin - innerWidth, margin + innerWidth + radius),
                            new PointF(-(realWidth - innerWidth - radius), -innerWidth)));
                    viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                            new Rect(margin + innerWidth, screenSize.y - margin - innerWidth - radius, margin + innerWidth + radius, screenSize.y - margin - innerWidth),
                            new PointF(-innerWidth, -(realHeight - radius - innerWidth))));
                    viewList.add(new WindowEdgeView(context, createDrawer(drawInfo, realWidth, realHeight), loopManager,
                            new Rect(screenSize.x - margin - innerWidth - radius, screenSize.y - margin - innerWidth - radius, screenSize.x - margin - innerWidth,
                                    screenSize.y - margin - innerWidth), new PointF(-(realWidth - innerWidth - radius), -(realHeight - radius - innerWidth))));
                }
            }
        }

        /**
         * Every strip is added before the render loop starts, and the loop is given the number of
         * windows.
         */
        public void add(WindowManager.LayoutParams params)
        {
            for (WindowEdgeView edgeView : viewList)
            {
                addView(params, edgeView);
            }
            loopManager.start(viewList.size());
        }

        /**
         * Each window's position and size come from the strip's screen bounds, on top of a copy of
         * the shared base params.
         */
        private void addView(WindowManager.LayoutParams baseParams, WindowEdgeView edgeView)
        {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(baseParams);
            Rect boundsInScreen = edgeView.getBoundsInScreen();

            params.width = boundsInScreen.width();
            params.height = boundsInScreen.height();
            params.x = boundsInScreen.left;
            params.y = boundsInScreen.top;
            windowManager.addView(edgeView, params);
        }

        /**
         * The render loop is stopped in finally even when a window removal throws.
         */
        public void remove()
        {
            try
            {
                for (WindowEdgeView view : viewList)
                {
                    windowManager.removeViewImmediate(view);
                }
            }
            catch (Throwable ignored)
            {

            }
            finally
            {
                if (loopManager != null)
                {
                    loopManager.stop();
                }
            }
        }

        @Override
        public void cleanWindows()
        {
            LightUtils.hideView();
        }
    }
}
