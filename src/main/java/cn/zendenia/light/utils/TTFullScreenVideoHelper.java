/*
 * Loads a full-screen video ad for the given activity and shows it as soon as it loads, counting
 * each stage with StatUtils and telling a VideoWatchListener how it ended. The TTAdNative instance
 * is created through AdUtils on the first loadAd and reused by later calls. A load error calls
 * watchException with the SDK message, and closing the shown ad calls watchFinished; completion
 * and skipping are only logged and counted.
 */
package cn.zendenia.light.utils;

import android.app.Activity;

import cn.zendenia.light.helper.VideoWatchListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class TTFullScreenVideoHelper {

    private TTAdNative adNative;

    private Activity activity;

    private final static String TAG = "full-video";

    public TTFullScreenVideoHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * listener must not be null, since both the error callback and the close callback call it
     * without a check.
     */
    public void loadAd(final VideoWatchListener listener) {
        StatUtils.onAd("tt-视频广告-加载");
        if (adNative == null) {
            adNative = AdUtils.get().createAdNative(activity);
        }

        // The slot requests a vertical ad with deep-link support and an accepted image size of
        // 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_FULL_SCREEN_VIDEO_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // A load error records a stat and reports the failed watch to the listener.
                StatUtils.onAd("tt-视频广告-出错");
                listener.watchException(message);
            }

            // Both cached callbacks are empty because showing is started from
            // onFullScreenVideoAdLoad instead.
            @Override
            public void onFullScreenVideoCached() {


            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                StatUtils.onAd("tt-视频广告-加载完成");
                // The interaction listener is attached before showFullScreenVideoAd so the show
                // and close events of this display reach it.
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.i(TAG, "onAdShow");
                        StatUtils.onAd("tt-视频广告-显示");

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.i(TAG, "onAdVideoBarClick");
                        StatUtils.onAd("tt-视频广告-onAdVideoBarClick");

                    }

                    @Override
                    public void onAdClose() {
                        // This is the only place the listener hears of a shown ad; onVideoComplete
                        // and onSkippedVideo do not notify it.
                        listener.watchFinished();
                        LogUtils.i(TAG, "onAdClose");
                        StatUtils.onAd("tt-视频广告-close");

                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.i(TAG, "onVideoComplete");
                        StatUtils.onAd("tt-视频广告-complete");

                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.i(TAG, "onSkippedVideo");
                        StatUtils.onAd("tt-视频广告-skipped");

                    }
                });
                ttFullScreenVideoAd.showFullScreenVideoAd(activity);
            }
        });
    }
}
