/*
 * Counts flashes per drawer class name in a private preferences file and derives the most used
 * effect's display name from those counts. Both public methods are synchronized on the class, so
 * one read-increment-write never interleaves with another.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.drawer2.DrawerManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * 按闪光效果（drawer 类名）统计闪光次数，保存在 flashStat.prefs 中。
 */
public class FlashStatManager {

    private static final String PREFS_NAME = "flashStat.prefs";

    /**
     * 记录一次闪光，类名为空时不记录。
     */
    public static synchronized void record(String drawerClass) {
        if (StringUtils.isBlank(drawerClass)) {
            return;
        }
        SharedPreferences prefs = getPrefs();
        // apply updates the in-memory value at once and writes to disk later, so the next getInt
        // already sees the new count.
        prefs.edit().putInt(drawerClass, prefs.getInt(drawerClass, 0) + 1).apply();
    }

    /**
     * 次数最多的效果名称；没有记录或都没有名称时返回空串。次数相同时取类名靠前的。
     */
    public static synchronized String getMostUsedEffectName() {
        String mostUsedName = "";
        int maxCount = 0;
        // The TreeMap sorts keys, so when counts are equal the alphabetically first class wins,
        // because later ones fail the strict greater-than test below.
        for (Map.Entry<String, ?> entry : new TreeMap<>(getPrefs().getAll()).entrySet()) {
            if (!(entry.getValue() instanceof Integer)) {
                continue;
            }
            int count = (Integer) entry.getValue();
            if (count <= maxCount) {
                continue;
            }
            // A class with no effect name is skipped without raising maxCount; with A at 5 and
            // unnamed, and B at 3 and named, the result is B's name.
            String name = DrawerManager.getEffectNameByClass(entry.getKey());
            if (StringUtils.isNotBlank(name)) {
                maxCount = count;
                mostUsedName = name;
            }
        }
        return mostUsedName;
    }

    private static SharedPreferences getPrefs() {
        return EdgeApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
