/*
 * Supplies the app and device values sent as common request parameters; the getters that read
 * manifest or package data turn missing values into an empty string, while getDeviceName passes
 * Build.MODEL through as it is.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.os.Build;

import cn.zendenia.light.EdgeApplication;

/**
 * 请求公共参数中的应用和设备信息。
 */
public class InfoUtils {

    /**
     * 渠道，取 manifest 中的 meta-data UMENG_CHANNEL，没有时为空串。
     */
    public static String getQudao() {
        return nullToEmpty(SystemUtils.getMetaData("UMENG_CHANNEL"));
    }

    /**
     * 推广人员，取 manifest 中的 meta-data RENYUAN，没有时为空串。
     */
    public static String getRenyuan() {
        return nullToEmpty(SystemUtils.getMetaData("RENYUAN"));
    }

    public static String getVersionName() {
        try {
            Context context = EdgeApplication.getInstance();
            // versionName is null when the manifest sets none, and any failure of the package
            // lookup is caught, so a missing version never breaks building a request.
            return nullToEmpty(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystem() {
        return "android";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
