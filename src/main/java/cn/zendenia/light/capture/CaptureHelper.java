/*
 * Records the screen to an MP4 file in the app's cache directory for a set time, optionally with
 * microphone audio. A caller gets the live instance from createCurrent, sets audio and a listener,
 * then calls requestCapture; that asks the user for screen-capture permission through a headless
 * fragment, and on approval EdgeCaptureService is started with the grant and calls back into
 * doCaptureFromService, which feeds a virtual display mirroring the screen into a MediaRecorder
 * surface. stopCapture tears these down, has the file indexed by the media scanner, tells the
 * listener and clears the static instance. Each instance records at most once.
 */
package cn.zendenia.light.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.WindowUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 录制视屏
 */
public class CaptureHelper {

    /**
     * Tagged on the permission request; the fragment ignores results carrying any other code.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 2871;
    private static final String FRAGMENT_TAG = "_capture_callback";

    /**
     * The live helper shared with EdgeCaptureService, which reaches it through getCurrent; set by
     * createCurrent and cleared when a capture stops.
     */
    private static CaptureHelper current;

    public static CaptureHelper getCurrent() {
        return current;
    }

    /**
     * Stops the previous helper before replacing it, so its recording ends before the new helper
     * takes its place.
     */
    public static CaptureHelper createCurrent(FragmentActivity act) {
        if (current != null) {
            current.destroy();
        }
        current = new CaptureHelper(act);
        return current;
    }

    private FragmentActivity activity;
    private MediaProjectionManager projectionManager;
    private CallbackFragment callbackFragment;
    private CaptureListener captureListener;
    /**
     * started and stopped only go from false to true, so requestCapture works once per instance
     * and stopCapture tears down once; capturing is true from the end of recorder setup until
     * stopCapture.
     */
    private boolean started;
    private boolean stopped;
    private boolean capturing;

    private long recordDuration;
    private boolean recordAudio;

    private MediaProjection projection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    private int screenDpi;
    private int recordWidth;
    private int recordHeight;

    private File currentFile;

    private CaptureHelper(FragmentActivity act) {
        this.activity = act;
        projectionManager = (MediaProjectionManager) act.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        initOthers();
    }

    private void initOthers() {
        // Uses the real display size, which includes the system bars, so the recording covers the
        // whole screen.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(dm);
        screenDpi = dm.densityDpi;
        // round down to even sizes for the encoder
        recordWidth = (dm.widthPixels / 2) * 2;
        recordHeight = (dm.heightPixels / 2) * 2;
        // Reuses a callback fragment already attached under the tag, so helpers created in turn
        // for one activity share it instead of stacking copies; commitAllowingStateLoss lets the
        // add go through even after the activity saved its state.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new CallbackFragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        callbackFragment = (CallbackFragment) fragment;
    }

    public void setRecordAudio(boolean value) {
        this.recordAudio = value;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    private void requestProjection() {
        callbackFragment.setRequestCode(REQUEST_MEDIA_PROJECTION);
        // On approval the grant goes to the service rather than being recorded here; the service
        // then calls doCaptureFromService on the current helper.
        callbackFragment.setCallbackListener(data -> {
            EdgeCaptureService.startCapture(activity, recordAudio, recordDuration, Activity.RESULT_OK, data);
        });
        // The result arrives in the fragment's onActivityResult, which checks it against the
        // request code set above.
        callbackFragment.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    public synchronized void requestCapture(long duration) {
        // A second call, or a call after a stop, does nothing.
        if (started || stopped) {
            return;
        }
        started = true;
        recordDuration = duration;
        // Posted rather than run inline, so a stopCapture that comes first removes it from the
        // handler.
        WindowUtils.handler.post(this::requestProjection);
    }

    public synchronized void stopCapture() {
        if (started && !stopped) {
            // Removes everything queued on WindowUtils.handler, not only this helper's posts.
            WindowUtils.handler.removeCallbacksAndMessages(null);
            try {
                // Releases the virtual display before stopping the recorder, so frames stop
                // reaching its surface, and stops the projection last.
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                if (mediaRecorder != null) {
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        // Thrown when the recording got no frame yet; the recorder is still released.
                        e.printStackTrace();
                    }
                    mediaRecorder.release();
                }
                if (projection != null) {
                    projection.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Marked stopped even when teardown threw, so later calls from the timer or the
                // projection callback return at once.
                stopped = true;
                try {
                    // Connects, scans once connected, then disconnects.
                    MediaScannerConnection.scanFile(activity, new String[]{currentFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Pairs with onStart: a capture that never got past recorder setup reports no stop.
            if (capturing && captureListener != null) {
                captureListener.onStop();
            }
            capturing = false;
            // Clears the shared instance; another recording needs a new helper from createCurrent.
            current = null;
        }
    }

    /**
     * Called by EdgeCaptureService after it has gone foreground, with the permission result
     * intent.
     */
    public void doCaptureFromService(Intent data) {
        boolean recordAudio = this.recordAudio;
        File target = getRecordFilePath();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, encoders after it, and
        // prepare before getSurface; audio source and audio encoder are both skipped when audio is
        // off.
        if (recordAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(target.getAbsolutePath());
        mediaRecorder.setVideoSize(recordWidth, recordHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (recordAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // About 3.6 bits per pixel each second: a 1080 by 2400 screen gives 1080 × 2400 × 3.6 =
        // 9,331,200 bits per second.
        mediaRecorder.setVideoEncodingBitRate((int) (recordWidth * recordHeight * 3.6D));
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // An unprepared recorder has no surface to record into, so this capture ends here.
            stopCapture();
            return;
        }
        projection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
        // Android 14 refuses createVirtualDisplay until a callback is registered; the system
        // ending the projection ends the recording.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopCapture();
            }
        }, WindowUtils.handler);
        // Mirrors the screen at the recorded size and real density into the recorder's surface, so
        // whatever is shown gets encoded.
        virtualDisplay = projection.createVirtualDisplay("bitsLight", recordWidth, recordHeight,
                screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
        // onStart is sent before the recorder starts; capturing is set so stopCapture knows to
        // send onStop.
        if (captureListener != null) {
            captureListener.onStart();
        }
        capturing = true;
        mediaRecorder.start();
        // Set only once start has returned; stopCapture hands this path to the media scanner.
        currentFile = target;
    }

    private File getRecordFilePath() {
        // Also logs a stat event; the name carries a timestamp down to milliseconds, so captures
        // started within the same second still get distinct files.
        StatUtils.onCommon("录制视频结束");
        File cacheDir = activity.getCacheDir();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = dateFormat.format(new Date());
        return new File(cacheDir, "capture-" + date + ".mp4");
    }

    public void destroy() {
        stopCapture();
    }

    interface CallbackListener {

        void onCallback(Intent data);

    }

    /**
     * Headless fragment that only receives the screen-capture permission result and forwards it to
     * the listener.
     */
    public static class CallbackFragment extends Fragment {

        private CallbackListener callbackListener;
        private int requestCode;

        public void setCallbackListener(CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            // A refusal, another request code or a missing intent calls nothing.
            if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
                if (callbackListener != null) {
                    callbackListener.onCallback(data);
                }
            }
        }
    }

    public interface CaptureListener {

        void onStart();
        void onStop();

    }
}
