/*
 * Decides whether an installed package is a game from the category it declares.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 按系统的应用分类判断是否为游戏。
 */
public class GameModeUtils {

    /**
     * 应用声明的分类为游戏（ApplicationInfo.CATEGORY_GAME）时返回 true；找不到应用时返回 false。
     */
    public static boolean isGameApp(Context context, String pkg) {
        if (StringUtils.isBlank(pkg)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            // Apps that declare no category report CATEGORY_UNDEFINED and so count as non-games.
            return info.category == ApplicationInfo.CATEGORY_GAME;
        } catch (PackageManager.NameNotFoundException e) {
            // This is also what happens for packages that are installed but hidden from this app
            // by package visibility.
            return false;
        }
    }
}
