/*
 * Notification listener service that keeps its connection state in a static flag and passes each
 * posted notification, with its package name, to LightUtils. It also offers a helper that disables
 * and then re-enables the component so the system binds it again.
 */
package cn.zendenia.light;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.LogUtils;

/**
 * 通知监听服务：把收到的每条通知交给 LightUtils 处理。
 * MusicActivity 和 CallSchemeAcceptAPI26 也用它作为读取媒体会话的组件。
 */
public class NotificationListener extends NotificationListenerService {
    private static final String TAG = "NotificationListener";

    /**
     * 当前是否已与系统连接
     */
    public static boolean connected;

    /**
     * 先禁用再启用本组件，促使系统重新绑定服务
     */
    public static void toggleNotificationListenerService(Context context) {
        // Both calls pass DONT_KILL_APP so the running process survives the toggle. The disable
        // has to come first, because enabling a component that is already enabled changes nothing.
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, NotificationListener.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        LogUtils.i(TAG, "onListenerConnected");
        // Starts false; in this class only the connect and disconnect callbacks change it.
        connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        LogUtils.i(TAG, "onListenerDisconnected");
        connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A null notification record is ignored rather than passed on.
        if (sbn == null) {
            return;
        }
        LightUtils.onNotificationStateChanged(this, sbn.getNotification(), sbn.getPackageName());
    }
}
