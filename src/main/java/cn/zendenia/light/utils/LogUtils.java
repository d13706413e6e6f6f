/*
 * Thin wrappers over android.util.Log that accept a null message and print it as "null" through
 * String.valueOf.
 */
package cn.zendenia.light.utils;

import android.util.Log;

/**
 * 日志输出，封装 android.util.Log。
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "edgelog";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Unlike the other methods it takes no tag: it logs at debug level under the fixed default
     * tag, together with the throwable's stack trace.
     */
    public static void d(String msg, Throwable t) {
        Log.d(DEFAULT_TAG, String.valueOf(msg), t);
    }
}
