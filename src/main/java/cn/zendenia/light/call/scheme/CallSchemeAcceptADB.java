package cn.zendenia.light.call.scheme;

import android.content.Context;

public class CallSchemeAcceptADB implements ICallSchemeAccept {

    @Override
    public void acceptCall(Context ctx) throws Exception {
        String command;
        // Key code 79 is KEYCODE_HEADSETHOOK, the same key the other schemes send.
        command = "input keyevent " + Integer.toString(79);
        Runtime.getRuntime().exec(command);
    }
}
