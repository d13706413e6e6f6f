/*
 * Stand-in for the ads the Pangle (CSJ) ad SDK delivers; no registry here serves the SDK.
 * Each ad shows a plain placeholder view (splash: in the given container, videos: over the
 * activity), reports itself shown, and ends when tapped or after a few seconds.
 * A video ad never reports that it was watched to the end, so no reward is ever verified and no
 * VIP gate opens.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandInAds {

    private static final String TAG = "pangle-stand-in";

    /**
     * False here: no video is watched to the end. Only test code in this package sets it.
     */
    static volatile boolean watchedToEnd = false;

    static final long SPLASH_SHOW_MILLIS = 3000;
    static final long VIDEO_SHOW_MILLIS = 5000;

    private StandInAds() {
    }

    static View createPlaceholder(Context context, int background, String text) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(background);
        layout.setClickable(true);

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        label.setGravity(Gravity.CENTER);
        layout.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    static class SplashAd implements CSJSplashAd {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private View splashView;
        private SplashAdListener listener;
        private boolean shown;
        private boolean closed;

        SplashAd(Context context) {
            this.context = context;
        }

        @Override
        public void showSplashView(ViewGroup container) {
            View view = getSplashView(container.getContext());
            removeFromParent(view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (shown) {
                return;
            }
            shown = true;
            // Posted, so the listener the app sets right after this call hears the show.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "splash shown");
                    if (listener != null) {
                        listener.onSplashAdShow(SplashAd.this);
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(2);
                }
            }, SPLASH_SHOW_MILLIS);
        }

        @Override
        public View getSplashView() {
            return getSplashView(context);
        }

        private View getSplashView(Context ctx) {
            if (splashView == null) {
                splashView = createPlaceholder(ctx, Color.rgb(0x26, 0x32, 0x38), "开屏广告（占位）\n点击跳过");
                splashView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close(1);
                    }
                });
            }
            return splashView;
        }

        private void close(int closeType) {
            if (closed) {
                return;
            }
            closed = true;
            handler.removeCallbacksAndMessages(null);
            Log.i(TAG, "splash closed, type " + closeType);
            if (listener != null) {
                listener.onSplashAdClose(this, closeType);
            }
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // not a download ad
        }

        @Override
        public int getInteractionType() {
            // 2 = opens a page in the browser, never 4 (download)
            return 2;
        }
    }

    /**
     * Shared part of the two video ads: a placeholder over the activity that ends on a tap or
     * after VIDEO_SHOW_MILLIS.
     */
    abstract static class VideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private View view;
        private boolean finished;

        void show(Activity activity, String text) {
            if (view != null) {
                return;
            }
            view = createPlaceholder(activity, Color.rgb(0x4E, 0x34, 0x2E), text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The SDK plays its videos in an activity of its own. Here the placeholder is added
            // over the caller's activity instead and removed again in finish().
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "video shown");
                    onShown();
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, VIDEO_SHOW_MILLIS);
        }

        private void finish() {
            if (finished) {
                return;
            }
            finished = true;
            handler.removeCallbacksAndMessages(null);
            removeFromParent(view);
            boolean watched = watchedToEnd;
            Log.i(TAG, "video ended, watched to end: " + watched);
            onEnded(watched);
        }

        abstract void onShown();

        abstract void onEnded(boolean watchedToEnd);
    }

    static class RewardVideoAd extends VideoAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // not a download ad
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
            show(activity, "激励视频广告（占位）\n点击关闭");
        }

        @Override
        void onShown() {
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        void onEnded(boolean watchedToEnd) {
            if (listener == null) {
                return;
            }
            if (watchedToEnd) {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "stand-in", 0, "");
                listener.onRewardArrived(true, 0, new Bundle());
            } else {
                listener.onSkippedVideo();
            }
            listener.onAdClose();
        }
    }

    static class FullScreenVideoAd extends VideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            show(activity, "全屏视频广告（占位）\n点击关闭");
        }

        @Override
        void onShown() {
            if (listener != null) {
                listener.onAdShow();
            }
        }

        /**
         * The app counts a full-screen close as a finished video, so a skipped stand-in video
         * reports only the skip: its placeholder is gone and nothing is granted.
         */
        @Override
        void onEnded(boolean watchedToEnd) {
            if (listener == null) {
                return;
            }
            if (watchedToEnd) {
                listener.onVideoComplete();
                listener.onAdClose();
            } else {
                // A skipped full-screen video ends here without onAdClose. The SDK also reports
                // onAdClose when the user closes a skipped video.
                listener.onSkippedVideo();
            }
        }
    }
}
