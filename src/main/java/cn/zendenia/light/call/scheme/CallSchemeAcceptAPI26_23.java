/*
 * Answers a ringing call by calling TelecomManager's acceptRingingCall through reflection, looked
 * up by name at run time; lookup failures and any exception the call throws, wrapped in
 * InvocationTargetException, reach the caller.
 */
package cn.zendenia.light.call.scheme;

import android.annotation.TargetApi;
import android.content.Context;
import android.telecom.TelecomManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(26)
public class CallSchemeAcceptAPI26_23 implements ICallSchemeAccept {

    @Override
    public void acceptCall(Context ctx) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        TelecomManager telecomManager = (TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE);
        Class<?> clazz = Class.forName("android.telecom.TelecomManager");
        Method method = clazz.getMethod("acceptRingingCall");
        method.invoke(telecomManager);
    }
}
