/*
 * Shows or hides a charging light in response to power plug and unplug broadcasts. init registers
 * the receiver on the application context. On connect, the light appears only if the config
 * enables it and LightUtils allows flashing. It is shown either as a full-screen ChargingActivity
 * or as an overlay view drawn from the configured or default DrawInfo. On disconnect, both forms
 * are dismissed.
 */
package cn.zendenia.light.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import cn.zendenia.light.activity.ChargingActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;

/**
 * 充电工具类
 */
public class ChargingUtils {
    /**
     * Static, so the registered receiver lives as long as the process does.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                onPowerConnected(context);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                onPowerDisconnected();
            }
        }
    };

    private ChargingUtils() {
    }

    public static void init(Application application) {
        // 开启接收充电广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // On API 34 and above the RECEIVER_NOT_EXPORTED flag is passed explicitly; older versions
        // use the plain overload.
        if (Build.VERSION.SDK_INT >= 34) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }

    /**
     * 插上电源
     */
    private static void onPowerConnected(Context context) {
        EdgeConfig config = EdgeConfig.getInstance();
        //如果没有启用则不展示
        if (!config.isEnableChargingLight()) return;
        //检测是否可以使用修饰窗
        if (!LightUtils.isCanFlash()) return;
        //充电光采用全屏还是充电光模式
        if (config.isChargingFullScreen()) {
            ChargingActivity.show(context);
        } else {
            DrawInfo drawInfo = getChargingDrawInfo();
            // A null DrawInfo means nothing is shown.
            if (drawInfo != null) {
                LightUtils.showChargingView(context, drawInfo);
            }
        }
    }

    /**
     * 拔掉电源
     */
    private static void onPowerDisconnected() {
        // Both forms are dismissed without checking which mode was in use.
        ChargingActivity.exit();
        LightUtils.hideChargingView();
    }

    /**
     * 获取充电光的绘制信息
     */
    public static DrawInfo getChargingDrawInfo() {
        EdgeConfig.ConfigDrawInfo configDrawInfo = EdgeConfig.getInstance().getChargingDrawInfo();
        // A configured entry wins; otherwise the drawer's default is used.
        if (configDrawInfo != null) return configDrawInfo.getDrawInfo();
        return DrawerManager.getDefaultDrawInfo();
    }

    /**
     * 返回电池百分比
     *
     * @param context context
     * @return 电量百分比
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity property is the remaining charge as a percentage.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * 是否正在充电
     *
     * @param context context
     * @return true正在充电
     */
    public static boolean isCharging(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.isCharging();
    }
}
