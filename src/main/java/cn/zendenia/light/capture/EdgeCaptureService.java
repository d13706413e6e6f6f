/*
 * Foreground service that carries a screen recording for CaptureHelper. startCapture packs the
 * permission result, duration and audio flag into an intent; onStartCommand puts the service in
 * the foreground and hands the result to the current CaptureHelper; a main-thread timer then stops
 * the recording and the service after the duration. Tapping its notification opens
 * RealTimeLightActivity.
 */
package cn.zendenia.light.capture;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.utils.LogUtils;

public class EdgeCaptureService extends Service {

    /**
     * Extra keys written by the public startCapture and read back by the private one.
     */
    private static final String EXTRA_RESULT_CODE = "_resultCode";
    private static final String EXTRA_RESULT_DATA = "_resultData";
    private static final String EXTRA_DURATION = "_duration";
    private static final String EXTRA_RECORD_AUDIO = "_recordAudio";

    public static void startCapture(Context ctx, boolean recordAudio, long duration, int resultCode, Intent data) {
        Intent intent = new Intent(ctx, EdgeCaptureService.class);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_RESULT_DATA, data);
        intent.putExtra(EXTRA_DURATION, duration);
        intent.putExtra(EXTRA_RECORD_AUDIO, recordAudio);
        ctx.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("fuck-fuck", String.format("onStartCommand:%s,flags=%s,startId=%s", this, flags, startId));
        // Goes foreground on every start, before the recording is set up, as a media projection
        // needs a foreground service on newer Android versions.
        createNotification();
        // A sticky restart after the process died brings no intent, so no projection grant to
        // record with.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        startCapture(intent, startId);
        // Sticky, so the system recreates the service if its process is killed; that restart lands
        // in the null branch above.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startCapture(Intent intent, int startId) {
        int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, -1);
        Intent data = intent.getParcelableExtra(EXTRA_RESULT_DATA);
        // Falls back to 3000 ms when the extra is missing.
        long duration = intent.getLongExtra(EXTRA_DURATION, 3000);
        boolean recordAudio = intent.getBooleanExtra(EXTRA_RECORD_AUDIO, false);
        CaptureHelper helper = CaptureHelper.getCurrent();
        // The recorder, display and projection live in the helper, so its stopCapture, not this
        // service, ends the file.
        helper.doCaptureFromService(data);
        // After duration milliseconds, stops this recording (if it has not ended already) and then
        // this service. Its own handler, because stopCapture clears WindowUtils.handler.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                helper.stopCapture();
                stopSelf(startId);
            }
        }, duration);
    }

    private void createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "capture");
        Intent intent = new Intent(this, RealTimeLightActivity.class);
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later; FLAG_ONE_SHOT
        // lets the intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(getResources().getString(R.string.capture_ing))
                .setContentText(getResources().getString(R.string.capture_text))
                .setSmallIcon(R.drawable.icon)
                .setWhen(System.currentTimeMillis());
        // Creating the channel on every start is harmless, since creating an existing channel
        // again does not change its importance.
        NotificationChannelCompat notificationChannelCompat = new NotificationChannelCompat.Builder("capture", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("captureName")
                .build();
        NotificationManagerCompat.from(this).createNotificationChannel(notificationChannelCompat);
        // Fixed id, so each start replaces the same notification rather than adding another.
        startForeground(123, builder.build());
    }

}
