/*
 * Implements VipChecker using the current account and the ad helpers. VIP status comes from the
 * account's purchase flag, with a free period until GOD_TIME as the fallback. Ordering opens the
 * order screen in a new task, and each video request builds a fresh reward or full-screen helper
 * and starts its load.
 */
package cn.zendenia.light.utils;

import android.app.Activity;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.frag.OrderFragment;
import cn.zendenia.light.helper.VideoWatchListener;
import cn.zendenia.light.helper.VipChecker;

public class TTVipChecker implements VipChecker {
    /**
     * Epoch milliseconds before which every user counts as VIP.
     */
    public static final long GOD_TIME = 0;

    @Override
    public boolean isVip() {
        AccountUtils.AccountInfo info = AccountUtils.getCurrentUser();
        // When there is no current user, the user counts as not bought.
        boolean isBought = info != null && info.isBought();
        if (!isBought) {
            // 在限免时，都是VIP
            isBought = (System.currentTimeMillis() < GOD_TIME);
        }
        return isBought;
    }

    @Override
    public void toOrder(Activity context) {
        CommonActivity.startNewTask(context, OrderFragment.class);
    }

    @Override
    public void toWatchRewardVideo(Activity context, VideoWatchListener listener) {
        new TTRewardVideoHelper(context).loadAd(listener);
    }

    @Override
    public void toWatchFullScreenVideo(Activity context, VideoWatchListener listener) {
        new TTFullScreenVideoHelper(context).loadAd(listener);
    }
}
