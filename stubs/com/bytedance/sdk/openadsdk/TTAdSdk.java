/*
 * Stand-in for the Pangle (CSJ) ad SDK entry point, which no registry here serves.
 * Only the members the app calls; init and start always succeed, no network is used.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();
    private static volatile boolean initialized;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        initialized = true;
    }

    /**
     * Reports success once init has run, as the real SDK does after a good init.
     */
    public static void start(Callback callback) {
        if (callback == null) {
            return;
        }
        if (initialized) {
            callback.success();
        } else {
            callback.fail(4000, "TTAdSdk.init 尚未调用");
        }
    }

    /**
     * Never null. Loads work even before init, since a failed load would count as a watched
     * reward video in the app (TTRewardVideoHelper.onError).
     */
    public static TTAdManager getAdManager() {
        return manager;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
