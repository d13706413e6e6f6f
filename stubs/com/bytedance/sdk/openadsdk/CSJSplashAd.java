/*
 * Stand-in for the Pangle (CSJ) ad SDK splash ad, which no registry here serves.
 * Implemented by StandInAds.SplashAd.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

public interface CSJSplashAd {

    void showSplashView(ViewGroup container);

    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    int getInteractionType();

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        /**
         * closeType: 1 skipped, 2 countdown over, 3 clicked through.
         */
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
