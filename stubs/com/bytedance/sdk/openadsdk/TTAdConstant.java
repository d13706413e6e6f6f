/*
 * Stand-in for the Pangle (CSJ) ad SDK constants, which no registry here serves.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    int VERTICAL = 1;

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
