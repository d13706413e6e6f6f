/*
 * Gathers static helpers the app calls for device and vendor detection, screen geometry, contact
 * lookup, permission checks and opening system settings. getCutoutSize and detectCornerRadius feed
 * getDefaultScreenConfig, which builds a ScreenInfo from the cutout size, a screen style and a
 * corner radius, and also pushes a detected radius into EdgeConfig. Most settings and launch
 * helpers catch failures and only log them, so callers get no exception and usually no result.
 * Shared static state is a per-package input-method cache, a stored config URL, an expiry checker
 * that callers register before showExpiredInfoIfNeed can do anything, and a debug flag fixed when
 * the class loads.
 */
package cn.zendenia.light.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.Swatch;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.EdgeLightService;
import cn.zendenia.light.NotificationListener;
import cn.zendenia.light.R;
import cn.zendenia.light.data.CallUser;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.data.draw.ScreenInfo;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Only a private constructor and static members, so the class is used purely through its static
 * methods and is never instantiated.
 */
public class EdgeUtils {

    /**
     * Filled only by isInputMethodApp, which stores false results as well as true ones; nothing in
     * this class removes entries, so a package's answer is fixed after its first lookup.
     */
    private static Map<String, Boolean> inputAppCache = new HashMap<>();
    /**
     * Only stored and returned here; callers decide when it is set and how it is used.
     */
    private static String configUrl;
    /**
     * Stays null until setExpireChecker is called, and showExpiredInfoIfNeed does nothing while it
     * is null.
     */
    private static ExpireChecker expireChecker;

    /**
     * These model flags are computed once when the class loads, by substring match on the
     * upper-cased Build.MODEL; isGalaxyS and isNote read them.
     */
    private static boolean galaxyS8 = Build.MODEL.toUpperCase().contains("SM-G95");
    private static boolean galaxyS9 = Build.MODEL.toUpperCase().contains("SM-G96");
    private static boolean note8 = Build.MODEL.toUpperCase().contains("SM-N95");
    private static boolean note9 = Build.MODEL.toUpperCase().contains("SM-N96");

    private static boolean debug;

    static {
        // Runs during class initialisation and reads a resource through
        // EdgeApplication.getInstance(), so that instance must exist before any member of this
        // class is first used.
        debug = initDebug();
    }

    private EdgeUtils() {
    }

    /**
     * Builds a shortcut with the fixed id "main" that starts clazz with ACTION_MAIN. It passes no
     * callback and ignores the boolean result, so the caller cannot tell whether the launcher
     * accepted the pin request.
     */
    public static void addShortCut(Context context, Class<? extends Activity> clazz) {
        ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat
                .Builder(context, "main")
                .setShortLabel(context.getString(R.string.app_name))
                .setIntent(new Intent(Intent.ACTION_MAIN).setClass(context, clazz))
                .setActivity(new ComponentName(context, clazz)).build();

        ShortcutManagerCompat.requestPinShortcut(context, shortcutInfoCompat, null);
    }

    /**
     * Compares the build_type string resource with "debug"; any other value, including a different
     * letter case, counts as non-debug.
     */
    private static boolean initDebug() {
        String type = EdgeApplication.getInstance().getResources().getString(R.string.build_type);
        return "debug".equals(type);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getConfigUrl() {
        return configUrl;
    }

    public static void setConfigUrl(String configUrl) {
        EdgeUtils.configUrl = configUrl;
    }

    /**
     * Uses the application context rather than an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
     * for startActivity to be allowed; any failure is only printed.
     */
    public static void openCurrentAppSettings() {
        try {
            Context context = EdgeApplication.getInstance();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + EdgeApplication.getInstance().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestIgnoreBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            try {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                context.startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    context.startActivity(intent);
                } catch (Throwable t1) {
                    t1.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * Draws the input through a SRC_IN colour filter into a new bitmap of the same size and
     * config. Each pixel takes tintColor while keeping its own alpha, so the shape is kept and
     * only the colour changes. A null input returns null.
     */
    public static Bitmap tintBitmap(Bitmap inputBitmap, int tintColor) {
        if (inputBitmap == null) {
            return null;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(),
                inputBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return outputBitmap;
    }

    /**
     * Detects the screen corner radius using Android APIs and system resources,
     * normalized against the shortest screen side.
     * Returns the normalized radius, or -1 if detection fails.
     */
    public static int detectCornerRadius(Context context) {
        int radiusPx = -1;
        int apiSdkInt = Build.VERSION.SDK_INT;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Only the top-left corner is queried, and its radius stands for all four corners.
        if (apiSdkInt >= Build.VERSION_CODES.S && null != wm) {
            try {
                WindowMetrics metrics = wm.getCurrentWindowMetrics();
                WindowInsets insets = metrics.getWindowInsets();
                RoundedCorner corner = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
                if (corner != null) {
                    radiusPx = corner.getRadius();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // getIdentifier returns 0 when the framework has no resource with that name, so the resId
        // > 0 check is what skips a missing dimen.
        if (radiusPx <= 0) {
            try {
                int resId = context.getResources().getIdentifier(
                        "rounded_corner_radius", "dimen", "android");
                if (resId > 0) {
                    radiusPx = context.getResources().getDimensionPixelSize(resId);
                }
            } catch (Exception ignored) {}
        }

        if (radiusPx <= 0) {
            try {
                int resId = context.getResources().getIdentifier(
                        "rounded_corner_radius_top", "dimen", "android");
                if (resId > 0) {
                    radiusPx = context.getResources().getDimensionPixelSize(resId);
                }
            } catch (Exception ignored) {}
        }

        // The pixel radius is scaled against shortestSide / 12.85, so the result is independent of
        // screen resolution. Example: on a 1080 x 2400 screen the reference is 1080 / 12.85 ≈
        // 84.05, and a 100 px radius gives round(100 * 100 / 84.05) = round(118.98) = 119.
        if (radiusPx > 0) {
            Point screenSize = LightUtils.getScreenSize();
            int shortestSide = Math.min(screenSize.x, screenSize.y);
            float reference = shortestSide / 12.85f;
            int normalized = Math.round(radiusPx * 100f / reference);
            LogUtils.i("hadeslee", "Detected screen radius: " + radiusPx + "px, normalized: " + normalized);
            return normalized;
        }

        return -1;
    }

    /**
     * Each vendor check is a lower-cased substring match on Build.MANUFACTURER, so any
     * manufacturer string containing the word matches.
     */
    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    /**
     * Only the isOppo and isVivo branches can return true; the Oppo branch checks a
     * package-manager system feature and the Vivo branch checks a feature flag. Every other
     * manufacturer gets false.
     */
    public static boolean hasOppoVivoLiuHai() {

        if (isOppo()) {
            PackageManager pm = EdgeApplication.getInstance().getPackageManager();

            return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } else if (isVivo()) {

            // vivo notch feature flag
            return isVivoFeatureSupport(32);
        }

        return false;
    }

    /**
     * Calls the vendor's static getNotchSize through reflection. Any failure is logged and {0, 0}
     * is returned, and the return in finally means no exception leaves this method. When the call
     * succeeds, the array it returns is passed back as is.
     */
    public static int[] getHuaWeiNotchSize(Context context) {
        int ret[] = {0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Style 1 means a cutout was found and style 0 means none. A few exact model strings then
     * replace the vendor-reported size, and two of them also switch to style 2. The corner radius
     * comes from detection when it is positive and from ConfigUtils otherwise. From API 31 the
     * light margin is set to 1.
     */
    public static ScreenInfo getDefaultScreenConfig() {

        ScreenInfo screenInfo = new ScreenInfo();
        int[] cutoutSize = getCutoutSize(EdgeApplication.getInstance());

        // getCutoutSize can return {0, 0} on the Huawei path when reflection fails, and that
        // result still takes this branch, so the style becomes 1 with a zero cutout size.
        if (null != cutoutSize) {

            screenInfo.setScreenStyle(1);
            screenInfo.setCutWidth(cutoutSize[0]);
            screenInfo.setCutHeight(cutoutSize[1]);

            String upperModel = Build.MODEL.toUpperCase();
            // Exact model matches are tested before the looser contains("X21") check, so a listed
            // exact model never falls through to the X21 size.
            if ("V1816A".equals(upperModel)) {
                screenInfo.setScreenStyle(2);
                screenInfo.setCutWidth(143);
                screenInfo.setCutHeight(150);
            } else if ("PBEM00".equals(upperModel)) {
                screenInfo.setScreenStyle(2);
                screenInfo.setCutWidth(229);
                screenInfo.setCutHeight(150);
            } else if ("PBAM00".equals(upperModel)) {
                screenInfo.setCutWidth(266);
                screenInfo.setCutHeight(52);
            } else if (upperModel.contains("X21")) {
                screenInfo.setCutWidth(328);
                screenInfo.setCutHeight(78);
            }
        } else {
            screenInfo.setScreenStyle(0);
        }

        int detectedRadius = detectCornerRadius(EdgeApplication.getInstance());
        if (detectedRadius > 0) {
            screenInfo.setCornerRadius(detectedRadius);
            // A detected radius is also recorded in EdgeConfig, while the configured fallback is
            // not, so EdgeConfig only ever receives real readings from this method.
            EdgeConfig.getInstance().setReadRadius(detectedRadius);
        } else {
            screenInfo.setCornerRadius(ConfigUtils.getCornerRadius());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            screenInfo.setLightMargin(1);
        }

        return screenInfo;
    }

    /**
     * Returns {width, height} in pixels, or null when no cutout is known. Only the first
     * manufacturer branch that matches is tried. Two of the vendor branches return fixed dp sizes
     * converted with AODUtils.dp2px, one delegates to getHuaWeiNotchSize, and the Xiaomi branch
     * reads framework dimens.
     */
    public static int[] getCutoutSize(Context context) {

        if (isOppo()) {
            boolean hasFeature = context.getPackageManager().hasSystemFeature(
                    "com.oppo.feature.screen.heteromorphism");
            if (hasFeature) {
                return new int[] {AODUtils.dp2px(143), AODUtils.dp2px(35)};
            }
        } else if (isVivo()) {

            // vivo notch feature flag
            if (isVivoFeatureSupport(32)) {
                return new int[] {AODUtils.dp2px(102), AODUtils.dp2px(30)};
            }
        } else if (isHuawei()) {

            if (isHuaWeihasNotchInScreen(context)) {
                return getHuaWeiNotchSize(context);
            }
        } else if (isXiaomi()) {

            // A failed property read yields an empty string, which does not equal "1", so this
            // branch then returns null.
            String miuiNotch = SystemProperties.get("ro.miui.notch");
            if ("1".equals(miuiNotch)) {

                try {
                    int notchHeight = -1;
                    int resId = context.getResources().getIdentifier(
                            "notch_height",
                            "dimen",
                            "android");

                    if (resId > 0) {
                        notchHeight = context.getResources().getDimensionPixelSize(resId);
                    }

                    int notchWidth = -1;
                    resId = context.getResources().getIdentifier(
                            "notch_width",
                            "dimen",
                            "android");

                    if (resId > 0) {
                        notchWidth = context.getResources().getDimensionPixelSize(resId);
                    }

                    // Both dimens must resolve to positive values; if either is missing, its -1
                    // fails this check and the method falls through to null.
                    if (notchWidth > 0 && notchHeight > 0) {
                        return new int[] {notchWidth, notchHeight};
                    }
                } catch (Throwable ignore) {}
            }
        }

        return null;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(String). Any
     * failure is swallowed and the initial empty string is returned, so callers must treat an
     * unexpected value as "not set".
     */
    public static class SystemProperties {

        public static String get(final String key) {
            String ret = "";
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", new Class<?>[] {String.class});
                ret = (String) getMethod.invoke(null, key);
            } catch (Throwable ignored) {
            }
            return ret;
        }
    }

    /**
     * Any failure in loading the class or invoking the method is swallowed and reported as no
     * notch.
     */
    public static boolean isHuaWeihasNotchInScreen(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * True only when the manufacturer check passes and feature flag 8 is reported as supported.
     */
    public static boolean hasVIVORoundCorner() {
        // vivo rounded corner feature flag
        return isVivo() && isVivoFeatureSupport(8);
    }

    /**
     * Invokes the static FtFeature.isFeatureSupport(int) by reflection. A missing class, missing
     * method, thrown exception or non-Boolean result all yield false.
     */
    private static boolean isVivoFeatureSupport(int feature) {
        boolean supported = false;

        try {
            Class<?> ftFeatureClass = Class.forName("android.util.FtFeature");
            Method featureMethod = ftFeatureClass.getMethod("isFeatureSupport", int.class);
            Object result = featureMethod.invoke(null, feature);

            if (result instanceof Boolean) {
                supported = (boolean) result;
            }
        } catch (Throwable ignored) {}

        return supported;
    }

    public static void setExpireChecker(ExpireChecker expireChecker) {
        EdgeUtils.expireChecker = expireChecker;
    }

    /**
     * try-with-resources closes the photo stream after decoding. Any exception is printed and
     * turned into a null bitmap, so callers must accept a contact with no avatar.
     */
    private static Bitmap getContactPhoto(Context context, long contactId) {

        try {
            Uri u = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), u)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts from a user with the given number and the localized "unknown" name, and adds area
     * info only when isChina is true. It then queries PhoneLookup for the number. The first row
     * whose number matches, either exactly or by isTheSamePhone, supplies the name and avatar.
     * With no match, or if the query fails, the defaults are returned.
     */
    public static CallUser getCallUser(Context context, String phone) {

        CallUser user = new CallUser();
        user.setPhoneNumber(phone);
        if (isChina()) {
            user.setLocateInfo(PhoneNumberLocator.getInstance().getAreaInfo(phone));
        }
        user.setName(context.getResources().getString(R.string.unknown));

        try {

            // The column order in this projection fixes the indexes that the loop reads: 0 is the
            // number, 1 the contact id and 2 the display name.
            Cursor cursor = context.getContentResolver().query(
                    PhoneLookup.CONTENT_FILTER_URI.buildUpon().appendPath(phone).build(),
                    new String[] {
                            "number",
                            "contact_id",
                            "display_name"},
                    null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String numBefore = cursor.getString(0);
                    // Whitespace and hyphens are stripped before comparing, so a stored "123-456
                    // 7890" matches an incoming "1234567890".
                    String num = numBefore.replaceAll("\\s|-", "");
                    if (Objects.equals(phone, num) || isTheSamePhone(phone, num)) {

                        long contactId = cursor.getLong(1);
                        String name = cursor.getString(2);
                        user.setName(name);
                        Bitmap bitmap = getContactPhoto(context, contactId);
                        user.setAvatar(bitmap);
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Compares only the last 11 characters of each number, so a country-code prefix is ignored.
     * Example: "+001" followed by eleven digits is trimmed to those eleven digits and equals the
     * bare 11-digit number. Numbers of 11 characters or fewer are compared whole, and a blank on
     * either side gives false.
     */
    private static boolean isTheSamePhone(String phone1, String phone2) {

        if (StringUtils.isBlank(phone1) || StringUtils.isBlank(phone2)) {
            return false;
        }

        String ph1 = phone1;
        if (phone1.length() > 11) {
            ph1 = phone1.substring(phone1.length() - 11);
        }

        String ph2 = phone2;
        if (phone2.length() > 11) {
            ph2 = phone2.substring(phone2.length() - 11);
        }

        return ph1.equals(ph2);
    }

    private static String getPackageName() {
        return EdgeApplication.getInstance().getPackageName();
    }

    /**
     * Uses a LinkedHashMap, so iterating the result yields the keys in the order they are put
     * here. Values from InfoUtils and SystemUtils go in even when null, but _androidId is added
     * only when it is non-null.
     */
    public static HashMap<String, String> createUrlParams() {

        HashMap<String, String> params = new LinkedHashMap<>();
        String qudao = InfoUtils.getQudao();
        String renyuan = InfoUtils.getRenyuan();
        String version = InfoUtils.getVersionName();
        String imei = SystemUtils.getIMEI();
        String system = InfoUtils.getSystem();
        String device = InfoUtils.getDeviceName();

        params.put("_vendor", qudao);
        params.put("_appName", "bitsLight");
        params.put("_renyuan", renyuan);
        params.put("_version", version);

        params.put("_system", system);
        params.put("_manufacturer", Build.MANUFACTURER);
        params.put("_systemVersion", Build.VERSION.RELEASE);
        params.put("_device", device);

        params.put("_imei", imei);
        params.put("_pkgName", getPackageName());

        String androidId = PrivacyUtils.getAndroidId();
        if (androidId != null) {
            params.put("_androidId", androidId);
        }

        return params;
    }

    /**
     * The toast is posted to WindowUtils.handler instead of being shown directly, so it is created
     * on that handler's thread whatever thread the caller is on.
     */
    public static void showToast(final Context context, final String toast) {

        WindowUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showExpiredInfoIfNeed() {

        if (null != expireChecker) {
            expireChecker.checkExpired();
        }
    }

    /**
     * Draws the app icon at its intrinsic size, using ARGB_8888 when the icon is not opaque, and
     * runs Palette with at most 6 colours. The result holds the swatch colours in Palette's order
     * plus the first swatch colour repeated at the end, for example [a, b, c] becomes [a, b, c,
     * a]. With no swatches, an unknown package or an icon without an intrinsic size, the call
     * throws and the catch returns null.
     */
    public static int[] getColorOfPackage(Context context, CharSequence packageName) {

        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(packageName.toString());
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

            Palette palette = Palette.from(bitmap).maximumColorCount(6).generate();

            List<Swatch> swatches = palette.getSwatches();
            int tmp[];
            int out[];
            int size = swatches.size();

            tmp = new int[size];
            for (int i = 0; i < size; i++) {

                Swatch swatch = swatches.get(i);
                tmp[i] = swatch.getRgb();
            }

            out = new int[size + 1];
            out[size] = swatches.get(0).getRgb();
            System.arraycopy(tmp, 0, out, 0, size);
            return out;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * The returned value reflects only whether the package is in the enabled-listener set; the
     * toggle is a side effect and does not change it.
     */
    public static boolean isNotificationListenerServiceEnabled(Context context) {

        String pkgName = context.getPackageName();
        final Set<String> sets = NotificationManagerCompat.getEnabledListenerPackages(context);
        boolean enabled = sets.contains(pkgName);

        if (enabled && !NotificationListener.connected) {
            // 有时 service 不会被系统回调，手动触发下
            try {
                NotificationListener.toggleNotificationListenerService(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return enabled;
    }

    /**
     * Uses the literal action string rather than a Settings constant, and a failed launch is only
     * printed.
     */
    public static void startNotificationListener(Context context) {

        try {
            context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * title and description are string resource ids. The popup_view layout must contain TextViews
     * with ids title and content, otherwise findViewById returns null and setText fails.
     */
    public static void showPopup(Activity activity, int title, int description) {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Dialog_Alert);
        dialog.setContentView(R.layout.popup_view);
        TextView titleView = dialog.findViewById(R.id.title);
        TextView contentView = dialog.findViewById(R.id.content);
        titleView.setText(title);
        contentView.setText(description);
        dialog.show();
    }

    public static boolean isNote() {
        return note8 || note9;
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isGalaxyS() {
        return galaxyS8 || galaxyS9;
    }

    public static boolean isS10Plus() {
        return Build.MODEL.toUpperCase().contains("SM-G975");
    }

    public static boolean isNote10() {
        return Build.MODEL.toUpperCase().contains("SM-N97");
    }

    public static boolean isS10E() {
        return Build.MODEL.toUpperCase().contains("SM-G970");
    }

    /**
     * Always true, so callers never take a non-Oreo path.
     */
    public static boolean isOreo() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        // Reflects only the overlay permission state at the moment of the call.
        boolean canDraw = Settings.canDrawOverlays(context);

        Log.i("canDrawFuck", "canDrawOverlays=" + canDraw);
        return canDraw;
    }

    /**
     * Only builds the intent; the caller must start it and then recheck with canDrawOverlays.
     */
    public static Intent createRequestForDrawOverlaysIntent(Context context) {

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    /**
     * key is appended unencoded after an already percent-encoded "k=" parameter, so it must not
     * contain characters that would break the nested URL. A false result means no installed
     * activity accepted the URI.
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public static boolean hasLightConfig(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("_light_config", Context.MODE_PRIVATE);
        // A missing preference reads as -1, so only a stored "progress" of exactly 1 counts as
        // configured.
        return prefs.getInt("progress", -1) == 1;
    }

    public static boolean isChina() {
        String language = Locale.getDefault().getLanguage();
        // Only the language code is compared with Locale.CHINA's "zh", so any Chinese-language
        // locale counts, whatever its region.
        return language.equals(Locale.CHINA.getLanguage());
    }

    public static void openAccessibility(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the package declares a service protected by BIND_INPUT_METHOD, which input
     * methods are required to declare. Every answer is cached, including false for packages that
     * are not installed, so a package installed later still reads false in this process.
     */
    public static boolean isInputMethodApp(Context context, String pkgName) {

        Boolean ret = inputAppCache.get(pkgName);
        if (null != ret) {
            return ret;
        }

        ret = false;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo packageInfo = manager.getPackageInfo(pkgName, PackageManager.GET_SERVICES);
            ServiceInfo[] serviceInfo = packageInfo.services;
            if (null != serviceInfo) {
                for (int i = 0; i < serviceInfo.length; i++) {
                    ServiceInfo info = serviceInfo[i];
                    if (null != info.permission && info.permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputAppCache.put(pkgName, ret);
        return ret;
    }

    /**
     * Returns false when no activity can handle the market URI, which lets toSamsungMarket try its
     * fallback.
     */
    private static boolean openMarketDetails(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.setData(uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Targets an explicit component, so this launch works only when that store package is
     * installed; otherwise it returns false.
     */
    private static boolean openSamsungApps(Context context) {
        try {
            final String appPackageName = context.getPackageName();
            final Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPackageName);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The store-specific page is tried only when the generic market link could not be opened.
     */
    public static void toSamsungMarket(Context context) {
        try {
            if (!openMarketDetails(context)) {
                openSamsungApps(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toMarket(Context context) {
        try {
            // The boolean result is ignored, so a failed launch is silent.
            openMarketDetails(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context is unused; only eventId is forwarded to StatUtils.onCommon.
     */
    public static void onEvent(Context context, String eventId) {

        StatUtils.onCommon(eventId);
    }

    /**
     * Requires the global ACCESSIBILITY_ENABLED flag to be 1, then looks for
     * "package/fully.qualified.EdgeLightService" in the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list, ignoring case. A missing setting leaves the flag at 0,
     * and a null list gives false.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int accessibilityEnabled = 0;
        String service = context.getPackageName() + "/" + EdgeLightService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always true, so the camera light settings are never hidden by this check.
     */
    public static boolean isShowCameraLightSettings() {
        return true;
    }
}
