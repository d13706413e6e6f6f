/*
 * Answers a ringing call on Android 8 and later by finding the telecom service's media session
 * among the active sessions and sending it a headset-hook down and up event. Listing sessions
 * needs the app's NotificationListener to be an enabled notification listener. Only the first
 * telecom session in the list gets the press, and if none is active nothing happens.
 */
package cn.zendenia.light.call.scheme;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.view.KeyEvent;

import cn.zendenia.light.NotificationListener;

import java.util.List;

@TargetApi(26)
public class CallSchemeAcceptAPI26 implements ICallSchemeAccept {

    @Override
    public void acceptCall(Context ctx) {
        MediaSessionManager sessionManager = (MediaSessionManager) ctx.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        List<MediaController> controllers = sessionManager.getActiveSessions(new ComponentName(ctx.getApplicationContext(), NotificationListener.class));
        for (MediaController mediaController : controllers) {
            if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                break;
            }
        }
    }
}
