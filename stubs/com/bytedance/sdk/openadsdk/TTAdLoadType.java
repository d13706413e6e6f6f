/*
 * Stand-in for the Pangle (CSJ) ad SDK load type, which no registry here serves.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN, PRELOAD, LOAD
}
