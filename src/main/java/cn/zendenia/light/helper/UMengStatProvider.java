/*
 * Adapts the app's StatProvider interface to the Umeng MobclickAgent SDK. Each page, lifecycle and
 * event callback is forwarded one-to-one, and the class keeps no state of its own.
 */
package cn.zendenia.light.helper;

import android.app.Activity;
import android.content.Context;

import cn.zendenia.light.stat.StatProvider;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 友盟统计具体是在第三方 SDK 实现上
 */
public class UMengStatProvider implements StatProvider {

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    @Override
    public void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    /**
     * The map variant is sent through MobclickAgent.onEvent's map overload, with the raw-typed map
     * passed unchanged.
     */
    @Override
    public void onExtra(Context context, String eventId, Map extraMap) {
        MobclickAgent.onEvent(context, eventId, extraMap);
    }
}
