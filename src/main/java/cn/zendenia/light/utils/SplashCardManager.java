/*
 * A process-wide singleton created eagerly; canShowInnerActivityCard always returns false and init
 * has an empty body, so it never calls onStart or onClose.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

/**
 * 开屏广告关闭后留在页面内的卡片。广告 SDK 这里不提供卡片，所以卡片不会显示，开屏关闭后页面直接结束。
 */
public class SplashCardManager {

    private static final SplashCardManager instance = new SplashCardManager();

    public static SplashCardManager getInstance() {
        return instance;
    }

    public boolean canShowInnerActivityCard() {
        return false;
    }

    /**
     * The arguments are accepted but not stored or used.
     */
    public void init(Activity activity, CSJSplashAd splashAd, View splashView, Callback callback) {
    }

    public interface Callback {
        void onStart();

        void onClose();
    }
}
