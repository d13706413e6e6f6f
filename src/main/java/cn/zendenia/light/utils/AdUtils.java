/*
 * Starts the Pangle ad SDK and decides when to launch the splash ad activity. showSplashIfNeed
 * allows one attempt per five minutes using an in-memory timestamp that resets when the process
 * restarts. showSplash adds a per-day limit for VIP users, recorded as a yyyyMMdd string under
 * "cd" in the "_priV" preferences.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.activity.UnionSplashADActivity;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.tt.TTMyCustomController;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AdUtils {

    /**
     * Opened in the static initializer, so EdgeApplication must already exist when AdUtils is
     * first touched.
     */
    private static SharedPreferences prefs = EdgeApplication.getInstance().getSharedPreferences("_priV", Context.MODE_PRIVATE);
    private static long lastShowTime;
    private static final long MIN_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    private AdUtils(){}

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Any exception from init or start is only logged, and the start callback only logs success or
     * the failure code.
     */
    public static void initTT(Context context){
        try {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .customController(TTMyCustomController.getInstance())//设置定制信息
                    .appId("YOUR_PANGLE_APP_ID")
                    .appName("曲面闪光")
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(false)
                    .directDownloadNetworkType()
                    .supportMultiProcess(false)//是否支持多进程，true支持
                    .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    LogUtils.e("pangle", "初始化好了");
                }

                @Override
                public void fail(int code, String msg) {
                    LogUtils.e("pangle", "初始化失败:i"+code+",s="+ msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * E.g. last show at 10:00 and a call at 10:04 gives 240000 ms, which is not above 300000, so
     * it returns false; at 10:06 it proceeds. The timestamp is set even when canShow then refuses,
     * which restarts the five-minute wait.
     */
    public static boolean showSplashIfNeed(Activity activity){
        LogUtils.e("pangle", "showSplashIfNeed...");
        long current = System.currentTimeMillis();
        if (current - lastShowTime > MIN_INTERVAL){
            lastShowTime = current;
            return showSplash(activity);
        }
        return false;
    }

    /**
     * Returns whether the splash was started; a member sees it at most once a day.
     */
    public static boolean showSplash(Activity activity){
        if (!canShow(activity)){
            return false;
        }
        LogUtils.e("pangle", "准备开显");

        // Also set here so a direct showSplash call restarts the interval used by
        // showSplashIfNeed.
        lastShowTime = System.currentTimeMillis();
        Intent intent = new Intent(activity, UnionSplashADActivity.class);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Non-VIP users always pass. For a VIP user, today's date is recorded as soon as the check
     * passes, before the activity starts, so a second call on the same day returns false.
     */
    private static boolean canShow(Activity activity){
        if (VipUtils.isVip()){
            String date = prefs.getString("cd", "");
            String today = getCurrentDate();

            if (Objects.equals(date, today)){
                return false;
            }

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("cd", today);
            edit.apply();
        }
        return true;
    }

    /**
     * Uses the default time zone, so the day boundary follows the device's local midnight.
     */
    private static String getCurrentDate(){
        SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date();
        return fm.format(d);
    }
}
