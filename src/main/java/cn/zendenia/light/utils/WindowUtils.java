/*
 * Static helpers for the lighting window: a fixed list of package names to exclude, the screen
 * size, the flash duration in milliseconds, and a shared Handler for posting work.
 */
package cn.zendenia.light.utils;

import android.graphics.Point;
import android.os.Handler;

import cn.zendenia.light.data.Lighting;

import java.util.ArrayList;
import java.util.List;

public class WindowUtils {

    public static volatile long configId;

    /**
     * Null until initHandler runs, so post needs initHandler to have run first; new Handler()
     * binds to the looper of the thread that calls initHandler.
     */
    public static Handler handler;

    private static List<CharSequence> excludePackageList = new ArrayList<>();

    static {
        excludePackageList.add("com.hades.edge.light2");
        excludePackageList.add("cn.zendenia.light");
        excludePackageList.add("com.samsung.android.app.cocktailbarservice");
        excludePackageList.add("com.samsung.android.spay");
        excludePackageList.add("com.android.systemui.navigationbar");
        excludePackageList.add("com.android.systemui");
        excludePackageList.add("com.vivo.upslide");
        excludePackageList.add("android");
    }

    /**
     * Returns the list itself, not a copy, so a change made by one caller is seen by every later
     * caller.
     */
    public static List<CharSequence> getExcludePackageList() {
        return excludePackageList;
    }

    public static Point getScreenSize() {
        return LightUtils.getScreenSize();
    }

    public static long getLightDuration(Lighting lighting) {
        double duration = lighting.isWindowChanged() ? lighting.getUiFLashDuration() : lighting.getMsgFlashDuration();
        // Picks the window-change duration or the message duration and turns it into (d / 20 + 1)
        // seconds: 40 gives 3000 ms, 30 gives 2500 ms and 0 gives 1000 ms.
        duration = (duration / 20 + 1) * 1000;
        return (long) duration;
    }

    public static void initHandler() {
        handler = new Handler();
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
