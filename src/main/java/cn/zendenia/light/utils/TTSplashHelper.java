/*
 * Shows a full-screen splash ad from the ad SDK inside a given container and finishes the host
 * activity once the ad ends or fails. The constructor starts a main-thread timer that finishes the
 * activity 100 ms after the load timeout, so the user is not left waiting when the SDK never
 * answers. loadSplashAd must then be called to request the ad. A successful render cancels that
 * timer, shows the ad view and registers it with SplashCardManager. Load or render failure, the ad
 * closing and the card closing all lead to goToMainActivity, which finishes only when no
 * in-activity card can be shown.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import java.lang.ref.WeakReference;

public class TTSplashHelper {

    private static final String TAG = "pangle";
    /**
     * Milliseconds the SDK is given to load the ad; the constructor's fallback fires at this plus
     * 100, that is at 5100 ms.
     */
    private static final int AD_TIME_OUT = 5000;

    private Activity context;
    private final FrameLayout mSplashContainer;
    /**
     * Bound to the main looper, so the fallback finish runs on the UI thread whichever thread
     * builds the helper; a successful render and goToMainActivity clear every pending callback on
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first loadSplashAd and reused by later calls.
     */
    private TTAdNative mTTAdNative;

    public TTSplashHelper(Activity context, FrameLayout mSplashContainer) {
        this.context = context;
        this.mSplashContainer = mSplashContainer;
        // Fallback: if nothing has cleared this handler within 5100 ms, the activity is finished
        // anyway.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.finish();
            }
        }, AD_TIME_OUT + 100);
    }


    private static void log(String msg) {
        LogUtils.i(TAG, msg);
    }

    private void goToMainActivity() {
        // Returning here leaves the container's views and the fallback timer in place.
        if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
            // 如果弹出了卡片，不要移除，不能finish
            return;
        }
        mSplashContainer.removeAllViews();
        // Clears the fallback finish so it cannot run again after this finish.
        handler.removeCallbacksAndMessages(null);
        context.finish();
    }

    public void loadSplashAd() {
        if (mTTAdNative == null) {
            mTTAdNative = AdUtils.get().createAdNative(context);
        }

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        //因为下面的代码获取到的单位是px 所以需要转化为dp之后再做加减 然后转化为px 最后再 放给高宽相关的api
        float expressWidth = UIUtils.getScreenWidthDp(context);
        int imageWidth = UIUtils.getScreenWidthInPx(context);
        int screenHeight = UIUtils.getScreenHeight(context);
        // Both heights leave 100 dp below the ad; at a density of 3, for example, a 2400 px screen
        // gives about 700 dp for the express size and 2400 - 300 = 2100 px for the image size.
        float expressHeight = UIUtils.px2dip(context, screenHeight) - 100;
        int imageHeight = screenHeight - UIUtils.dp2px(context, 100);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        LogUtils.e(TAG, "现在请求广告");
        // The listener holds this helper only weakly, so the SDK keeping the listener does not
        // keep the helper and its activity reachable.
        final CSJSplashAd.SplashAdListener listener = new SplashAdListener(this);
        //加载开屏广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            //请求广告失败
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                log(csjAdError.getMsg());
                goToMainActivity();
            }

            //请求广告渲染成功
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                StatUtils.onAd("tt-广告请求成功");
                // A null ad is handled like a failure and ends the splash.
                if (csjSplashAd == null) {
                    goToMainActivity();
                    return;
                }
                // Cancels the fallback so the activity stays up while the ad shows; from here on
                // only a close callback finishes it.
                handler.removeCallbacksAndMessages(null);
                mSplashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                csjSplashAd.showSplashView(mSplashContainer);
                //设置开屏广告交互监听
                csjSplashAd.setSplashAdListener(listener);
                //如果是下载类型的广告，可以设置下载回调。
                if (csjSplashAd.getInteractionType() == 4) {
                    csjSplashAd.setDownloadListener(new SplashDownloadListener()); // 注册下载监听器
                }
                // Closing the card sends control to the same exit, so the activity finishes once
                // the card is gone.
                SplashCardManager.getInstance().init(context, csjSplashAd, csjSplashAd.getSplashView(), new SplashCardManager.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onClose() {
                        goToMainActivity();
                    }
                });
            }

            //请求广告渲染失败
            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                log(csjAdError.getMsg());
                goToMainActivity();
            }

            // Loading alone shows nothing; the ad is shown only after its render succeeds.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }
        }, AD_TIME_OUT);
    }

    /**
     * Forwards ad interaction events to the helper; every close type, including ones that are not
     * logged, ends in goToMainActivity.
     */
    private static class SplashAdListener implements CSJSplashAd.SplashAdListener {
        public WeakReference<TTSplashHelper> mHelperRef;

        public SplashAdListener(TTSplashHelper splashHelper) {
            mHelperRef = new WeakReference<>(splashHelper);
        }

        @Override
        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
            Log.d(TAG, "onAdShow");
            log("开屏广告展示");
        }

        @Override
        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            Log.d(TAG, "onAdClicked");
            log("开屏广告点击");
        }

        @Override
        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
            if (closeType == 1) {
                log("开屏广告点击跳过 ");
            } else if (closeType == 2) {
                log("开屏广告点击倒计时结束");
            } else if (closeType == 3) {
                log("点击跳转");
            }
            goToMainActivity();
        }

        private void goToMainActivity() {
            // Does nothing once the helper has been garbage collected.
            if (mHelperRef.get() == null) {
                return;
            }
            if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
                // 如果弹出了卡片，不要移除，不能finish
                return;
            }
            mHelperRef.get().goToMainActivity();
        }

    }

    /**
     * 下载监听器
     */
    private static class SplashDownloadListener implements TTAppDownloadListener {
        /**
         * Makes the downloading message appear only for the first progress callback rather than
         * for every one.
         */
        private boolean hasShow = false;

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!hasShow) {
                Log.d(TAG, "下载中...");
                hasShow = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "下载暂停...");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "下载失败...");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d(TAG, "下载完成...");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d(TAG, "安装完成...");
        }

    }
}
