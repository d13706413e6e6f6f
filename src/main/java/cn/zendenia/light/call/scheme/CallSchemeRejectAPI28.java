/*
 * Ends the ringing call through TelecomManager, turning a missing permission or a call that could
 * not be ended into exceptions the caller sees.
 */
package cn.zendenia.light.call.scheme;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;

/**
 * 通过 TelecomManager.endCall 挂断正在响铃的来电，需要 ANSWER_PHONE_CALLS 权限。
 */
@TargetApi(28)
public class CallSchemeRejectAPI28 implements ICallSchemeReject {

    @Override
    public void rejectCall(Context ctx) throws Exception {
        if (ctx.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("没有 ANSWER_PHONE_CALLS 权限");
        }
        TelecomManager telecomManager = (TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE);
        // endCall returns false when there was no call to end.
        if (!telecomManager.endCall()) {
            throw new IllegalStateException("没有可挂断的来电");
        }
    }
}
