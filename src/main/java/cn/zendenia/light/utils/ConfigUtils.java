/*
 * Picks the screen corner radius. A positive value from EdgeConfig wins. Otherwise the radius is
 * chosen by matching substrings of the uppercased device model, with EdgeUtils and a fixed default
 * as the last fallbacks.
 */
package cn.zendenia.light.utils;

import android.os.Build;

import cn.zendenia.light.data.EdgeConfig;

public class ConfigUtils {
    public static boolean disableFlashCall;

    private ConfigUtils() {
    }

    /**
     * 计算当前手机圆角
     */
    public static int getCornerRadius() {
        // 先从配置中读取
        int configuredRadius = EdgeConfig.getInstance().getReadRadius();
        // Zero or a negative value means no radius is configured.
        if (configuredRadius > 0) return configuredRadius;
        String model = Build.MODEL.toUpperCase();
        // 通过机型判断
        if (model.contains("SM-G95") || model.contains("SM-G96") || model.contains("SM-G97")) {
            return 100;
        } else if (model.contains("SM-N95") || model.contains("SM-N96") || model.contains("SM-N97")) {
            return 60;
        } else if (model.contains("NEX") || model.contains("GM1910") || model.contains("ANE-AL00") || model.contains("LYA-AL00")) {
            return 125;
        } else if (model.contains("LLD-AL30")) {
            return 110;
        } else if (model.contains("PACM00") || model.contains("PBAM00")) {
            return 110;
        } else if (model.contains("PCKM00")) {
            return 125;
        } else {
            if (EdgeUtils.hasVIVORoundCorner()) return 110;
            return 80; // 默认圆角
        }
    }
}
