/*
 * Keeps one process-wide helper that owns the accept schemes in a fixed order and a single reject
 * scheme. acceptCall walks the schemes until one returns normally, logging each outcome.
 * rejectCall refuses below Android 9 and otherwise delegates to the API 28 scheme.
 */
package cn.zendenia.light.call;

import android.content.Context;
import android.os.Build;

import cn.zendenia.light.call.scheme.CallSchemeAcceptADB;
import cn.zendenia.light.call.scheme.CallSchemeAcceptAPI19;
import cn.zendenia.light.call.scheme.CallSchemeAcceptAPI26;
import cn.zendenia.light.call.scheme.CallSchemeAcceptAPI26_23;
import cn.zendenia.light.call.scheme.CallSchemeRejectAPI28;
import cn.zendenia.light.call.scheme.ICallSchemeAccept;
import cn.zendenia.light.call.scheme.ICallSchemeReject;
import cn.zendenia.light.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接听和挂断来电。接听时依次尝试各个方案，直到有一个成功（不抛异常）。
 */
public class CallHelper {
    private static final String TAG = "CallHelper";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile CallHelper instance;

    private final List<ICallSchemeAccept> acceptSchemes = new ArrayList<>();
    private final ICallSchemeReject rejectScheme;

    /**
     * The order of adds is the order of attempts: the two API 26 schemes first, then API 19, and
     * the ADB scheme last.
     */
    private CallHelper() {
        acceptSchemes.add(new CallSchemeAcceptAPI26_23());
        acceptSchemes.add(new CallSchemeAcceptAPI26());
        acceptSchemes.add(new CallSchemeAcceptAPI19());
        acceptSchemes.add(new CallSchemeAcceptADB());
        rejectScheme = new CallSchemeRejectAPI28();
    }

    public static CallHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CallHelper.class) {
                if (instance == null) {
                    instance = new CallHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 所有方案都失败时抛出最后一个异常
     */
    public void acceptCall(Context context) throws Exception {
        Exception last = null;
        for (ICallSchemeAccept scheme : acceptSchemes) {
            try {
                scheme.acceptCall(context);
                LogUtils.i(TAG, "接听成功:" + scheme.getClass().getSimpleName());
                return;
            } catch (Exception e) {
                LogUtils.w(TAG, "接听失败:" + scheme.getClass().getSimpleName() + "," + e);
                last = e;
            }
        }
        // Reached only when every scheme threw; with four schemes, last is then the ADB scheme's
        // exception.
        throw last;
    }

    public void rejectCall(Context context) throws Exception {
        // VERSION_CODES.P is API 28, the level the reject scheme is built for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            throw new UnsupportedOperationException("当前系统不支持挂断来电");
        }
        rejectScheme.rejectCall(context);
    }
}
