/*
 * Reacts to screen and unlock broadcasts, and sends media key presses. init registers one static
 * receiver on the application context for screen off, screen on and user present. On screen off,
 * if LightUtils.isCanFlash allows it, the receiver opens MusicActivity when the music-black
 * setting is on and music is playing; otherwise it opens AODClockActivity when the AOD clock is
 * enabled. On unlock it hides the LightUtils view. playNext, playPrevious and playOrPause each
 * dispatch a down-up media key pair through AudioManager.
 */
package cn.zendenia.light.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import cn.zendenia.light.activity.AODClockActivity;
import cn.zendenia.light.activity.MusicActivity;
import cn.zendenia.light.data.EdgeConfig;

public class MusicUtils {
    /**
     * Static, so one receiver serves the whole process; it is only active after init registers it.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen on is in the filter, but this branch takes no action.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!LightUtils.isCanFlash()) {
                    return;
                }
                EdgeConfig config = EdgeConfig.getInstance();
                // The music screen wins over the AOD clock; if neither setting applies, nothing is
                // shown.
                if (config.isMusicBlack() && isMusicPlaying(context)) {
                    MusicActivity.show(context);
                } else if (config.isEnableAODClock()) {
                    AODClockActivity.show(context);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // Hiding is wrapped so that an exception cannot escape onReceive.
                try {
                    LightUtils.hideView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private MusicUtils() {
    }

    public static boolean isMusicPlaying(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.isMusicActive();
    }

    public static void init(Application context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // On API 34 and later the receiver is registered as not exported, so only system
        // broadcasts and this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void playNext(Context context) {
        sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public static void playPrevious(Context context) {
        sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public static void playOrPause(Context context) {
        sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * A down event followed by an up event forms one complete key press for the current media
     * session.
     */
    private static void sendMediaButton(Context context, int keyCode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

}
