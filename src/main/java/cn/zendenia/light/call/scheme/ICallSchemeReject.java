/*
 * Common contract for rejecting a call; failures surface as exceptions.
 */
package cn.zendenia.light.call.scheme;

import android.content.Context;

public interface ICallSchemeReject {

    void rejectCall(Context ctx) throws Exception;
}
