/*
 * Sends a headset-hook key press by running the input shell command in a new process, without
 * waiting for it to finish.
 */
package cn.zendenia.light.call.scheme;

import android.content.Context;
import android.view.KeyEvent;

public class CallSchemeAcceptADB implements ICallSchemeAccept {

    @Override
    public void acceptCall(Context ctx) throws Exception {
        String command;
        // The same key the other schemes send.
        command = "input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK;
        Runtime.getRuntime().exec(command);
    }
}
