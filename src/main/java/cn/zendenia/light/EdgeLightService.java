/*
 * Accessibility service that gives LightUtils a WindowManager when the service connects, and
 * forwards the package name of each window-state change to it; every other event type is dropped.
 */
package cn.zendenia.light;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.LogUtils;

/**
 * 无障碍服务：提供无障碍悬浮窗，并把界面切换事件交给 LightUtils 处理。
 */
public class EdgeLightService extends AccessibilityService {
    private static final String TAG = "EdgeLightService";

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LogUtils.i(TAG, "onServiceConnected");
        // This service's WindowManager is the one LightUtils gets for its accessibility overlay
        // window.
        LightUtils.initWindow((WindowManager) getSystemService(Context.WINDOW_SERVICE));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // A null event or any type other than a window-state change returns early, so LightUtils
        // sees only screen switches.
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        LightUtils.onWindowStateChanged(this, event.getPackageName());
    }

    @Override
    public void onInterrupt() {
    }
}
