/*
 * Loads a rewarded video ad for the activity and shows it right after loading, tracking download
 * state and signalling the caller through an optional VideoWatchListener. mTTAdNative is created
 * through AdUtils on the first loadAd and reused; mttRewardVideoAd holds the most recently loaded
 * ad. A load error and the reward-arrived callback both call watchFinished, a playback error calls
 * watchException, and each of these listener calls checks for a null listener first. The remaining
 * interaction and download callbacks only log, apart from the download-active flag they toggle.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.os.Bundle;

import cn.zendenia.light.helper.VideoWatchListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class TTRewardVideoHelper {


    private TTAdNative mTTAdNative;

    private Activity context;

    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Limits the download-active log to once per download: onDownloadActive sets it on the first
     * progress callback and onIdle clears it again.
     */
    private boolean mHasShowDownloadActive = false;

    private final static String TAG = "ad-video";

    public TTRewardVideoHelper(Activity context) {
        this.context = context;
    }



    public void loadAd(final VideoWatchListener listener) {
        if (mTTAdNative == null) {
            mTTAdNative = AdUtils.get().createAdNative(context);
        }

        // The slot asks for a vertical ad loaded with TTAdLoadType.LOAD and sends a user id and a
        // media extra string with the request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_VIDEO_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure reaches the listener through watchFinished, the same call used
                // when a reward arrives; only a playback error uses watchException.
                LogUtils.i(TAG, message);
                if (listener != null) {
                    listener.watchFinished();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                StatUtils.onAd("tt-激励视频Load");
                LogUtils.i(TAG, "rewardVideoAd loaded");
                // Each successful load replaces the stored ad, and the listeners below are
                // attached to that newest one.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.i(TAG, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.i(TAG, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.i(TAG, "rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.i(TAG, "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        LogUtils.i(TAG, "rewardVideoAd error");
                        if (listener != null) {
                            listener.watchException("onVideoError");
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String errors) {
                        LogUtils.i(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                        // onRewardArrived follows for the same reward and reports the finish once.
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        // Counts the completed reward and notifies the listener; the reward flag,
                        // amount and bundle passed in are not inspected.
                        StatUtils.onAd("tt-激励视频完成");
                        if (listener != null) {
                            listener.watchFinished();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.i(TAG, "rewardVideoAd has onSkippedVideo");
                    }
                });
                // These callbacks fire for ad content that downloads an app; apart from the onIdle
                // and onDownloadActive pair, which toggles mHasShowDownloadActive, they only write
                // a log line.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Progress can be reported many times for one download, so the flag lets
                        // only the first report log.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            LogUtils.i(TAG, "下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.i(TAG, "下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.i(TAG, "下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtils.i(TAG, "下载完成，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtils.i(TAG,  "安装完成，点击下载区域打开");
                    }
                });
                // Shows the ad at once with the CUSTOMIZE_SCENES scene and the scene label home,
                // after both listeners are attached.
                mttRewardVideoAd.showRewardVideoAd(context, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "home");
            }

            @Override
            public void onRewardVideoCached() {
                LogUtils.i(TAG, "rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
        });
    }
}
