package cn.zendenia.light.helper;

import android.app.Activity;

/**
 * 会员检查接口
 */
public interface VipChecker {

    /**
     * 当前用户是否是会员
     */
    boolean isVip();

    /**
     * 跳转到购买会员页面
     */
    void toOrder(Activity activity);

    /**
     * 观看激励广告
     */
    void toWatchRewardVideo(Activity activity, VideoWatchListener watchListener);

    /**
     * 观看全屏广告
     */
    void toWatchFullScreenVideo(Activity activity, VideoWatchListener watchListener);

}
