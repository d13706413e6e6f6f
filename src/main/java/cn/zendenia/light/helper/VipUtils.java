/*
 * Gates features behind membership through one static, replaceable VipChecker. doVipAction runs
 * the action at once for members. For everyone else it shows a dialog offering an ad, a purchase
 * or cancel, and the ad path runs a separate completion action when the checker reports
 * watchFinished. Until setChecker installs another checker, the default reports every user as a
 * member and its other methods do nothing, so actions run directly. The remaining static methods
 * forward straight to the current checker.
 */
package cn.zendenia.light.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 会员是否开通以及相关操作
 */
public class VipUtils {

    /**
     * Ad choices for doVipAction; any value other than TYPE_FULLSCREEN_VIDEO falls through to the
     * reward video.
     */
    public static final int TYPE_REWARD_VIDEO = 0;
    public static final int TYPE_FULLSCREEN_VIDEO = 1;
    /**
     * Shared by every caller, so replacing it through setChecker changes the result of all later
     * calls across the app.
     */
    private static VipChecker checker = new VipChecker() {

        @Override
        public boolean isVip() {
            return true;
        }

        @Override
        public void toOrder(Activity activity) {

        }

        @Override
        public void toWatchRewardVideo(Activity activity, VideoWatchListener watchListener) {

        }

        @Override
        public void toWatchFullScreenVideo(Activity activity, VideoWatchListener watchListener) {

        }
    };

    /**
     * Uses the same runnable for both paths with a reward video: doVipAction(a, r) behaves as
     * doVipAction(a, r, r, TYPE_REWARD_VIDEO).
     */
    public static void doVipAction(Activity activity, Runnable action) {
        doVipAction(activity, action, action);
    }

    /**
     * Lets the ad path run something different from the member path, still with a reward video.
     */
    public static void doVipAction(Activity activity, Runnable action, Runnable watchFinishedAction) {
        doVipAction(activity, action, watchFinishedAction, TYPE_REWARD_VIDEO);
    }

    public static void doVipAction(Activity activity, Runnable action, int adType) {
        doVipAction(activity, action, action, adType);
    }

    /**
     * Membership is checked once, when this is called. The dialog never runs action itself:
     * watching runs watchFinishedAction only if the checker calls watchFinished, buying calls
     * toOrder, and cancel just closes.
     */
    public static void doVipAction(Activity activity, Runnable action, Runnable watchFinishedAction, int adType) {
        if (isVip()) {
            // 开通会员直接执行逻辑
            action.run();
        } else {
            new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog)
                    .setMessage("当前操作需要开通会员或者观看视频方可使用，请选择：")
                    .setPositiveButton("观看视频", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adType == TYPE_FULLSCREEN_VIDEO) {
                                toWatchFullScreenVideo(activity, new VideoWatchListener() {

                                    @Override
                                    public void watchFinished() {
                                        // 观看完毕，执行对应的操作
                                        watchFinishedAction.run();
                                    }

                                    @Override
                                    public void watchException(String msg) {

                                    }

                                });
                            } else {
                                toWatchRewardVideo(activity, new VideoWatchListener() {

                                    @Override
                                    public void watchFinished() {
                                        // 观看完毕，执行对应的操作
                                        watchFinishedAction.run();
                                    }

                                    @Override
                                    public void watchException(String msg) {

                                    }

                                });
                            }
                        }
                    })
                    .setNegativeButton("购买会员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toOrder(activity);
                        }
                    })
                    .setNeutralButton("取消", null)
                    .show();
        }
    }

    /**
     * 配置一个 checker 对象
     */
    public static void setChecker(VipChecker checker) {
        // Callers must pass a non-null checker, since every static method here calls through it.
        VipUtils.checker = checker;
    }

    /**
     * 当前用户是否是会员
     */
    public static boolean isVip() {
        return checker.isVip();
    }

    /**
     * 跳转到购买会员页面
     */
    public static void toOrder(Activity activity) {
        checker.toOrder(activity);
    }

    /**
     * 观看激励广告
     */
    public static void toWatchRewardVideo(Activity activity, VideoWatchListener watchListener) {
        checker.toWatchRewardVideo(activity, watchListener);
    }

    /**
     * 观看全屏广告
     */
    public static void toWatchFullScreenVideo(Activity activity, VideoWatchListener watchListener) {
        checker.toWatchFullScreenVideo(activity, watchListener);
    }

}
