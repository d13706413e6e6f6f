package com.bytedance.sdk.openadsdk;

/**
 * Tests only: makes the ad stand-in's video ads count as watched to the end, which grants their
 * reward. The stand-in itself never does.
 */
public final class AdTestHooks {

    private AdTestHooks() {
    }

    public static void setWatchedToEnd(boolean watched) {
        StandInAds.watchedToEnd = watched;
    }
}
