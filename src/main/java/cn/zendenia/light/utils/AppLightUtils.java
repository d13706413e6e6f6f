/*
 * Caches a PowerManager handed over by init and answers whether a package is a home-screen app.
 * The list of home packages is built lazily on the first isLauncher call made after privacy
 * consent is no longer pending. getColorfulColors supplies a fixed rainbow palette.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.PowerManager;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.data.PrivacyUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLightUtils {

    private static final List<String> LAUNCHER = new ArrayList<>();
    public static PowerManager powerManager;

    /**
     * Set before the query runs, so a failed query leaves the list empty and is never retried.
     */
    private static volatile boolean initialized;

    public static void init(Context context){
        AppLightUtils.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Returns false while privacy consent is pending, because the list is not built until then.
     */
    public static boolean isLauncher(String pkg){
        initIfNeed();
        return LAUNCHER.contains(pkg);
    }

    private static void initIfNeed() {
        // Returning early without setting the flag lets a later call retry once privacy consent is
        // no longer pending.
        if (initialized || PrivacyUtils.isShouldShowPrivacy()){
            return;
        }
        initialized = true;
        try {
            LAUNCHER.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            PackageManager pm = EdgeApplication.getInstance().getPackageManager();
            List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo app : appList) {
                LAUNCHER.add(app.activityInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects this app's own package and packages on the exclude list, then accepts only packages
     * with a launch intent, with one exception for packages whose name contains "incall".
     */
    private static boolean shouldShow(Context context, String pkg, PackageManager pm, ApplicationInfo applicationInfo) {
        if (pkg.equals(context.getPackageName())){
            return false;
        }
        List<CharSequence> excludePackageList = WindowUtils.getExcludePackageList();
        if (excludePackageList.contains(pkg)){
            return false;
        }
        Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
        if (launchIntent == null && applicationInfo.packageName.contains("incall")){
            //来电界面没有启动入口，特殊处理
            return true;
        }
        return launchIntent != null;
    }

    /**
     * Seven colors from red to violet in hue order; a new array is returned on each call, so
     * callers may change it.
     */
    public static int [] getColorfulColors(){
        return new int[] {
                Color.RED,
                Color.rgb(255, 180, 0),
                Color.YELLOW,
                Color.GREEN,
                Color.rgb(0, 255, 255),
                Color.BLUE,
                Color.rgb(128, 0, 255)
        };
    }
}
