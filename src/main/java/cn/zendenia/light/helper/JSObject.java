/*
 * Exposes two methods to JavaScript in a WebView. open launches another app's activity by package
 * and class name, returning "1" on launch and "0" otherwise. currentAppSettings passes the call
 * straight to EdgeUtils.
 */
package cn.zendenia.light.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.utils.EdgeUtils;

public class JSObject {

    @JavascriptInterface
    public String open(String packageName, String clsName) {
        try {
            // 获取 EdgeApplication 对象
            Context application = EdgeApplication.getInstance();
            // 跳转 App 的 Activity 页面
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(packageName, clsName);
            intent.setComponent(cn);
            // Resolving first turns a missing or unexported component into "0" rather than a
            // failed startActivity.
            ActivityInfo info = intent.resolveActivityInfo(application.getPackageManager(), 0);
            if (info == null || !info.exported) {
                return "0";
            }
            // Required because the start comes from the application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
            return "1";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "0";
    }

    @JavascriptInterface
    public void currentAppSettings() {
        EdgeUtils.openCurrentAppSettings();
    }
}
