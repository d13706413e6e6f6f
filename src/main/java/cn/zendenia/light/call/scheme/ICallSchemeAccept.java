/*
 * Common contract for answering a ringing call; failures surface as exceptions.
 */
package cn.zendenia.light.call.scheme;

import android.content.Context;

public interface ICallSchemeAccept {

    void acceptCall(Context ctx) throws Exception;
}
