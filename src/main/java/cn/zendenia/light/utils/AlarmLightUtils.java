/*
 * Turns alarm-clock broadcasts from the stock deskclock and Samsung clock apps into an edge light.
 * An alert shows the alarm view if the alarm-light setting is enabled and flashing is currently
 * allowed; dismiss, done and snooze hide it. The alarmLighting flag pairs each hide with a show
 * made by this class. init must be called once to register the receiver on the application
 * context.
 */
package cn.zendenia.light.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;

public class AlarmLightUtils {

    private static final String ALARM_ALERT = "com.android.deskclock.ALARM_ALERT";
    private static final String ALARM_DISMISS = "com.android.deskclock.ALARM_DISMISS";
    private static final String ALARM_DONE = "com.android.deskclock.ALARM_DONE";
    private static final String ALARM_SNOOZE = "com.android.deskclock.ALARM_SNOOZE_ACTION";

    private static final String SAMSUNG_ALARM_ALERT = "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT";
    private static final String SAMSUNG_ALARM_DISMISS = "com.samsung.sec.android.clockpackage.alarm.ALARM_DISMISS";

    private static boolean alarmLighting;

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored; unknown actions fall through the switch
            // without effect.
            if (action == null) {
                return;
            }
            switch (action) {
                case ALARM_ALERT:
                case SAMSUNG_ALARM_ALERT:
                    onAlarmAlert(context);
                    break;

                case ALARM_DISMISS:
                case ALARM_DONE:
                case ALARM_SNOOZE:
                case SAMSUNG_ALARM_DISMISS:
                    onAlarmDismiss();
                    break;
            }
        }
    };

    private AlarmLightUtils(){}

    public static void init(Application application){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ALARM_ALERT);
        filter.addAction(ALARM_DISMISS);
        filter.addAction(ALARM_DONE);
        filter.addAction(ALARM_SNOOZE);

        filter.addAction(SAMSUNG_ALARM_ALERT);
        filter.addAction(SAMSUNG_ALARM_DISMISS);
        // From API 34, receivers registered at runtime must declare an export flag; it is exported
        // because these broadcasts come from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }else {
            application.registerReceiver(receiver, filter);
        }
    }

    /**
     * Both gates must pass, and the flag is set only when a DrawInfo was found, so onAlarmDismiss
     * hides only a view that this class showed.
     */
    private static void onAlarmAlert(Context context) {
        if (!EdgeConfig.getInstance().isEnableAlarmLight()){
            return;
        }

        if (!LightUtils.isCanFlash()){
            return;
        }

        DrawInfo info = getAlarmDrawInfo();
        if (info != null) {
            alarmLighting = true;
            LightUtils.showAlarmView(context, info);
        }
    }

    /**
     * Repeated dismiss-type broadcasts call hideAlarmView at most once per alert.
     */
    private static void onAlarmDismiss() {
        if (alarmLighting) {
            alarmLighting = false;
            LightUtils.hideAlarmView();
        }
    }

    /**
     * Uses the alarm style from EdgeConfig when one is configured, otherwise the drawer's default
     * style.
     */
    public static DrawInfo getAlarmDrawInfo() {
        EdgeConfig.ConfigDrawInfo alarmDrawInfo = EdgeConfig.getInstance().getAlarmDrawInfo();
        if (alarmDrawInfo != null) {
            return alarmDrawInfo.getDrawInfo();
        }

        return DrawerManager.getDefaultDrawInfo();
    }
}
