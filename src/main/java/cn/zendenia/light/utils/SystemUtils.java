/*
 * Static helpers that read device facts from Build, system files, resources, the package manager
 * and network interfaces, and switch status-bar icon darkness either through vendor window flags
 * found by reflection or through the platform light-status-bar flag. The private constructor means
 * every member is used statically. Two static fields, packageVersionName and versionCode, cache
 * package lookups across calls, with null and 0 meaning not yet loaded. Several methods go through
 * EdgeApplication.getInstance(), so the application instance must exist before they are called.
 * Many methods catch exceptions and return a default such as false, null, 0 or an empty string
 * instead of throwing.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import cn.zendenia.light.EdgeApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("ALL")
public class SystemUtils {

    private static final String TAG = "cn.zendenia.light.utils.SystemUtils";
    private static final String BUILD_PROP_FILE = "/system/build.prop";
    private static final String PROP_NAME_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String MIUI_V6 = "V6";
    private static final String MIUI_V7 = "V7";
    private static final String MIUI_V8 = "V8";
    private static final String MIUI_V9 = "V9";

    private static String packageVersionName = null;
    private static String MIUIVersion = null;
    private static int versionCode = 0;


    private SystemUtils() {

    }

    /**
     * True when the running API level is equal to or above level; for example SDK_INT 23 with
     * level 23 gives true and with level 24 gives false.
     */
    public static boolean aboveApiLevel(int level) {
        return getApiLevel() >= level;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断当前手机是否为中兴系统
     *
     * @return 是否为中兴系统
     */
    public static boolean isZTE() {
        try {
            // The brand is lowercased before the substring check so any capitalisation matches;
            // the catch turns a failure such as a null brand into false.
            String brand = Build.BRAND.toLowerCase();
            return brand.contains("zte");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是否为GalaxyS II手机
     *
     * @return 判断手机机型是否为"GT-I9100", "GT-I9108", "GT-I9103"
     */
    public static boolean isGalaxyS2() {
        try {
            String model = Build.MODEL.toLowerCase();
            // Substring matching also accepts longer model names that contain one of the three
            // codes, for example a code followed by a suffix.
            return (model.contains("gt-i9100")
                    || model.contains("gt-i9108")
                    || model.contains("gt-i9103"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是否为Nexus S手机
     *
     * @return 判断手机机型是否为"Nexus S"
     */
    public static boolean isNexusS() {
        try {
            String model = Build.MODEL.toLowerCase();
            return model.contains("nexus s");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是否为KindleFire
     *
     * @return 判断手机机型是否为"Kindle Fire"
     */
    public static boolean isKindleFire() {
        try {
            String model = Build.MODEL.toLowerCase();
            return model.contains("kindle fire");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads /system/build.prop line by line and returns true at the first line starting with
     * PROP_NAME_MIUI_VERSION_CODE; reaching end of file gives false, and any IOException, such as
     * an unreadable file, also ends in false. The try-with-resources closes the reader on every
     * path, including the early returns inside the loop.
     */
    public static boolean isMIUI() {
        File file = new File(BUILD_PROP_FILE);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            do {
                line = br.readLine();
                if (line == null) {
                    return false;
                }
            } while (!line.startsWith(PROP_NAME_MIUI_VERSION_CODE));
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    public static boolean isFlyme() {
        try {
            // Checks the build fingerprint, not the brand, for the lowercase substring flyme.
            return Build.FINGERPRINT.toLowerCase().contains("flyme");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a static bit constant and an instance flags field from WindowManager.LayoutParams by
     * reflection, sets or clears that bit in the window's current attributes, and writes them
     * back. If either field does not exist the reflection throws and the call changes nothing; a
     * null window is skipped.
     */
    public static void setFlymeStatusBarLightMode(boolean dark, Activity act) {
        Window window = act.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // getInt(null) reads the static constant, while getInt(lp) reads the flags stored
                // in this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only the one bit changes: with bit 0x200 and value 0x001, dark gives 0x201 and
                // not dark leaves 0x001.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changing lp alone is not enough; passing it back through setAttributes makes the
                // window apply the new flags.
                window.setAttributes(lp);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * V6, V7 and V8 use the reflective extra-flag call, V9 uses the platform light-status-bar
     * flag, and any other value, including null, does nothing. equals is called on the constants,
     * so a null version cannot throw.
     */
    public static void setAllMIUIStatusBarDarkMode(boolean darkmode, String version, Activity activity) {
        if (MIUI_V8.equals(version) || MIUI_V6.equals(version) || MIUI_V7.equals(version)) {
            setMIUIStatusBarDarkMode(darkmode, activity);
        } else if (MIUI_V9.equals(version)) {
            setMIUI9StatusBarDarkMode(darkmode, activity);
        }
    }

    /**
     * Reads EXTRA_FLAG_STATUS_BAR_DARK_MODE from a LayoutParams class found by name and calls
     * setExtraFlags(value, mask) on the window's class. The mask is always the dark-mode flag, so
     * passing the flag sets that bit and passing 0 clears only that bit. A missing class, field or
     * method leaves the window unchanged.
     */
    public static void setMIUIStatusBarDarkMode(boolean darkmode, Activity activity) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object given to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception ignore) {

        }
    }

    public static void setMIUI9StatusBarDarkMode(boolean darkMode, Activity activity) {
        googleSdk23StatusBarDarkMode(darkMode, activity);
    }

    private static void googleStatusBarDarkMode(boolean darkMode, Activity activity) {
        googleSdk23StatusBarDarkMode(darkMode, activity);
    }

    /**
     * Reads the decor view's current system-UI visibility first so that only
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set or cleared and the other flags are kept; with the
     * flag set the status bar draws dark icons.
     */
    private static void googleSdk23StatusBarDarkMode(boolean darkMode, Activity activity) {
        Window mWindow = activity.getWindow();
        View decor = mWindow.getDecorView();
        if (darkMode) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    public static String getUUID() {
        // Gives 32 hex characters by removing the four hyphens from the 36-character UUID string.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Formats the hardware address of the first interface named wlan0, compared without case, as
     * colon-separated two-digit lowercase hex. The initial macSerial value is returned when the
     * interface list is empty per CollectionUtils.isEmpty, when no wlan0 exists or when any
     * exception occurs; an empty string is returned when wlan0 reports no hardware address.
     */
    public static String getMacAddress(Context context) {
        String macSerial = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (CollectionUtils.isEmpty(interfaces)) {
                return macSerial;
            }
            for (NetworkInterface nif : interfaces) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macAddress = nif.getHardwareAddress();
                if (macAddress == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte mac : macAddress) {
                    // mac & 0xFF turns the signed byte into 0 to 255, and values below 0x10 get a
                    // leading zero so each byte prints as two digits: byte 0x0A becomes 0a and
                    // byte -1 becomes ff.
                    if ((mac & 0xFF) < 0x10) {
                        buf.append("0");
                    }
                    buf.append(Integer.toHexString(mac & 0xFF) + ":");
                }
                // Drops the colon left after the last byte, so 02:1a: becomes 02:1a; the length
                // check keeps an empty address from calling deleteCharAt(-1).
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
        }
        return macSerial;
    }


    /**
     * 获取Wifi SSID
     *
     * @return ssid
     */
    public static String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) EdgeApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Either a missing WifiManager or missing connection info yields null rather than an empty
        // string.
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        // A quoted SSID has its surrounding double quotes stripped, so the quoted form of home
        // becomes home; an unquoted value is returned unchanged.
        if (null != ssid && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 获取Wifi ip address
     *
     * @return ip address
     */
    public static String getWifiIPAddress() {
        try {
            WifiManager wifiManager = (WifiManager) EdgeApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return null;
            }
            // The code treats the lowest byte of the int as the first octet, so each shift by 8
            // extracts the next one: 0x0101A8C0 formats as 192.168.1.1. An address of 0 gives
            // null, and Locale.ENGLISH keeps the digits ASCII whatever the default locale.
            int address = wifiInfo.getIpAddress();
            if (address == 0) {
                return null;
            }
            return String.format(Locale.ENGLISH, "%d.%d.%d.%d", (address & 0xff), (address >> 8 & 0xff), (address >> 16 & 0xff), (address >> 24 & 0xff));
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * 获取Android ID
     *
     * @return ANDROID ID
     */
    public static String getSecureAndroidID() {
        return Settings.Secure.getString(EdgeApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本
     */
    public static String getSdkVersion() {
        try {
            return String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // getSdkVersionInt returns 0 if it also fails, so this fallback yields the string 0.
            return String.valueOf(getSdkVersionInt());
        }
    }

    /**
     * 获取SDK发布版本
     *
     * @return SDK发布版本
     */
    public static String getSdkReleaseVersion() {
        try {
            // Returns the release string, for example 8.1.0; if reading it throws, the numeric API
            // level string from getSdkVersion is used instead.
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            return getSdkVersion();
        }
    }

    public static int getSdkVersionInt() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取应用启动版本号
     *
     * @return 版本号
     */
    public static int getVersionCode() {
        // 0 marks the cache as empty, so a real versionCode of 0 is looked up again on every call.
        // A failed lookup returns 0 without caching anything, and the next call retries.
        if (versionCode != 0) {
            return versionCode;
        }
        try {
            PackageInfo pk = EdgeApplication.getInstance().getPackageManager().getPackageInfo(
                    EdgeApplication.getInstance().getPackageName(), 0);
            versionCode = pk.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String getNonNullModel() {
        return TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL;
    }


    /**
     * 获取应用启动版本名称
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        // A missing package caches the empty string, so later calls do not retry; a package whose
        // versionName is null leaves the cache null and is looked up again next time.
        if (packageVersionName == null) {
            PackageInfo pi = getPackageInfo(EdgeApplication.getInstance().getPackageName(), 0);
            if (pi != null)
                packageVersionName = pi.versionName;
            else
                packageVersionName = "";
        }
        return packageVersionName;
    }

    /**
     * Gets the information of the package with the given name.
     *
     * @param aPackageName the name of the package of interest
     * @param somePackageQueryFlags additional query options
     * @return {@link PackageInfo} for the package with the name
     *         <code>aPackageName</code>, or <code>null</code> if there is no
     *         such package
     */
    public static PackageInfo getPackageInfo(final String aPackageName, final int somePackageQueryFlags) {
        final PackageManager pm = EdgeApplication.getInstance().getPackageManager();
        PackageInfo result = null;
        // Any RuntimeException from the package manager also leaves result null, like a missing
        // package.
        try {
            result = pm.getPackageInfo(aPackageName, somePackageQueryFlags);
        } catch (final PackageManager.NameNotFoundException e) {
        } catch (final RuntimeException e) {
        }
        return result;
    }

    /**
     * Checks whether the primary external storage is removable.
     *
     * @return whether the primary external storage is removable
     */
    public static boolean isPrimaryExternalStorageRemoveable() {
        // The || short-circuits: below GINGERBREAD (API 9) the storage counts as removable without
        // calling Environment, and from API 9 on the platform answer is used.
        return getApiLevel() < Build.VERSION_CODES.GINGERBREAD || Environment.isExternalStorageRemovable();
    }



    /**
     * Tries to return the full display height including system bars. API 14 to 16 calls
     * getRawHeight by reflection and returns 0 if that fails, API 17 and up uses getRealSize, and
     * anything older falls back to DisplayMetrics.heightPixels.
     */
    public static int getScreenHeight(WindowManager wm) {
        final Display display = wm.getDefaultDisplay();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            int height = 0;
            try {
                java.lang.reflect.Method getRawHeight = Display.class.getMethod("getRawHeight");
                height = (Integer) getRawHeight.invoke(display);
            } catch (Exception e) {

            }
            return height;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Point p = new Point();
            display.getRealSize(p);
            return p.y;
        }


        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);


        return dm.heightPixels;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStateBarHeight()
    {
        // Looks up the framework dimen status_bar_height by name in system resources and converts
        // it to pixels for this device. If the name is not found, getIdentifier returns 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        Resources res = Resources.getSystem();
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
    }


    public  static boolean hasSoftKeys(Context context)
    {
        // Treats the absence of a permanent hardware menu key as meaning the device shows
        // on-screen keys.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static boolean isRooted() {
        // check if su exists in one of the common binary directories
        boolean ret = false;
        // Each entry is prefixed with a slash when checked, so system/bin becomes /system/bin/su;
        // the loop stops at the first su file found.
        List<String> paths = Arrays.asList("system/bin", "system/xbin", "data/bin");
        for (String path : paths) {
            if (new File("/" + path + "/su").exists()) {
                String.format("ls -l /%s/su", path);
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static String getIMEI() {
        return "123";
    }

    public static String getSystemDisplayId() {
        if (TextUtils.isEmpty(Build.DISPLAY)) {
            return "";
        }
        return Build.DISPLAY;
    }

    public static String getSystemId() {
        return Build.ID;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getBrand() {
        if (TextUtils.isEmpty(Build.BRAND)) {
            return "";
        }
        return Build.BRAND;
    }

    /**
     * Returns the default display's densityDpi, for example 320 for DENSITY_XHIGH, or 0 for a null
     * WindowManager.
     */
    public static int getMetricsSize(WindowManager wm) {
        if (wm == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    public static String getDpi(WindowManager wm) {
        if (wm == null) {
            return "";
        }
        String dpiStr = "";
        // Only the exact densities 120, 160, 240 and 320 map to ldpi through xhdpi; every other
        // value, such as 213 or 480, takes the default xxhdpi.
        switch (getMetricsSize(wm)) {
            case DisplayMetrics.DENSITY_LOW:
                dpiStr = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dpiStr = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpiStr = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpiStr = "xhdpi";
                break;
            default:
                dpiStr = "xxhdpi";
                break;
        }
        return dpiStr;
    }

    /**
     * Returns the application's manifest meta-data bundle, or null when the package lookup fails
     * or the manifest declares no meta-data.
     */
    public static Bundle getMetaBundle() {
        PackageManager pm = null;
        Bundle metaData = null;
        try {
            pm = EdgeApplication.getInstance().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(EdgeApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return metaData;
    }

    public static String getMetaData(String key) {
        // Starting from the empty string means a failed lookup or an absent bundle returns empty,
        // while a bundle that lacks the key or holds a non-String value under it returns null from
        // Bundle.getString.
        String result = "";
        try {
            PackageManager packageManager = EdgeApplication.getInstance().getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(EdgeApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                result = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }
}
