/*
 * Receiver that passes phone-state-changed broadcasts to CallViewManager; it ignores a null intent
 * and any other action.
 */
package cn.zendenia.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.zendenia.light.view.call.CallViewManager;

/**
 * 接收来电状态广播，交给 CallViewManager 显示或移除来电界面。
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver stops here, before CallViewManager is
        // called.
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        CallViewManager.doPhoneStateChanged(context, intent);
    }
}
