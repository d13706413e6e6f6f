/*
 * Records the screen to an MP4 file through MediaProjection and MediaRecorder, one recording per
 * instance. startCapture asks for capture permission on the main thread, through a headless
 * fragment. When the fragment receives an accepted result, doCallBack prepares the recorder,
 * mirrors the display into the recorder's surface, starts recording and may schedule an automatic
 * stop. stopCapture releases the display, recorder and projection, then asks the media scanner to
 * index the file. The started and stopped flags make the sequence one-way: start, then stop, with
 * no restart.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Android 录屏
 */
public class CaptureScreenHelper {
    /**
     * Fixed tag, so a fragment already attached to the activity is found and reused instead of
     * adding a second one.
     */
    private static final String FRAGMENT_TAG = "_capture_callback";
    /**
     * Request code for the capture permission intent; the fragment ignores results that carry any
     * other code.
     */
    private final static int REQUEST_MEDIA_PROJECTION = 2871;
    private FragmentActivity activity;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private int recordHeight;
    private int recordWidth;
    private int screenDpi;
    private boolean recordAudio;
    /**
     * started and stopped gate startCapture and stopCapture. capturing is true only between
     * recorder start and stop, so onStop is not reported for a capture that never began.
     */
    private boolean started;
    private boolean stopped;
    private boolean capturing;
    private long recordDuration;
    private CaptureListener captureListener;
    private File currentFile;
    private CallbackFragment callbackFragment;
    /**
     * Main-looper handler that runs the permission request and the timed auto-stop; stopCapture
     * clears everything still pending on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CaptureScreenHelper(FragmentActivity activity) {
        this.activity = activity;
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        initOthers();
    }

    private void initOthers() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the recording matches the full physical screen
        // size and density.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenDpi = metrics.densityDpi;
        recordWidth = metrics.widthPixels;
        recordHeight = metrics.heightPixels;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag(FRAGMENT_TAG);
        if (frag == null) {
            frag = new CallbackFragment();
            // commitAllowingStateLoss lets the fragment be attached even after the activity has
            // saved its state.
            fm.beginTransaction().add(frag, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        this.callbackFragment = (CallbackFragment) frag;
    }

    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * 开始录制屏幕
     */
    public synchronized void startCapture(final long recordDuration) {
        // Each helper records only once: a second start, or a start after stop, is ignored.
        if (started || stopped) return;
        started = true;
        this.recordDuration = recordDuration;
        // The fragment is not reached directly here but through a post to the main looper. If the
        // user declines, the fragment forwards nothing, and the helper stays started but never
        // capturing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbackFragment.setRequestCode(REQUEST_MEDIA_PROJECTION);
                callbackFragment.setCallbackListener(new CallbackListener() {
                    @Override
                    public void onCallback(Intent data) {
                        doCallBack(data);
                    }
                });
                callbackFragment.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
            }
        });
    }

    /**
     * 停止录制屏幕
     */
    public synchronized void stopCapture() {
        // Does nothing before a start or after the first stop, so repeated calls and the timed
        // stop can both occur without harm.
        if (!started || stopped) return;
        // Drops the pending auto-stop and any permission request that has not run yet.
        handler.removeCallbacksAndMessages(null);
        try {
            // The virtual display is released first, so it stops feeding the recorder's surface
            // before the recorder is stopped.
            if (virtualDisplay != null) virtualDisplay.release();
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
            // Set in finally, so a failure while releasing still marks the helper stopped and the
            // scan is still attempted.
            stopped = true;
            try {
                // Asks the media scanner to index the new file so that it shows up in media
                // listings.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(currentFile));
                activity.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (capturing && captureListener != null) {
            captureListener.onStop();
        }
        capturing = false;
    }

    private void doCallBack(Intent data) {
        boolean audioNeedRecord = recordAudio;
        File currentFile = getRecordFilePath();
        // MediaRecorder needs this order: sources first, then output format, then file, size and
        // encoders, then prepare.
        mediaRecorder = new MediaRecorder();
        if (audioNeedRecord) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(currentFile.getAbsolutePath());
        mediaRecorder.setVideoSize(recordWidth, recordHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audioNeedRecord) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Bitrate scales with pixel count. A 1080 by 2340 screen has 2,527,200 pixels; times 3.6
        // that is about 9.1 million bits per second.
        mediaRecorder.setVideoEncodingBitRate((int) (recordWidth * recordHeight * 3.6));
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // An unprepared recorder has no surface to record into, so this capture ends here.
            stopCapture();
            return;
        }
        // The fragment forwards only RESULT_OK, so that code is passed along with the granted
        // data.
        projection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
        virtualDisplay = projection.createVirtualDisplay("bitsLight", recordWidth, recordHeight, screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        if (captureListener != null) captureListener.onStart();
        // capturing is set before start so that a later stopCapture reports onStop.
        capturing = true;
        mediaRecorder.start();
        this.currentFile = currentFile;
        // A duration of 1000 ms or less sets no timer; the recording then runs until stopCapture
        // is called.
        if (recordDuration > 1000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopCapture();
                }
            }, recordDuration);
        }
    }

    private File getRecordFilePath() {
        // Also reports a stats event each time a file path is built.
        StatUtils.onCommon("录制视频结束");
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Files go under DCIM/Camera, named light- followed by a millisecond timestamp and .mp4.
        return new File(dcimDir, "Camera/light-" + sdf.format(new Date()) + ".mp4");
    }

    private static class CallbackFragment extends Fragment {
        private CallbackListener callbackListener;
        private int requestCode;

        public void setCallbackListener(CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled or mismatched results are dropped silently, so no callback and no
            // recording follow.
            if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
                if (callbackListener != null) {
                    callbackListener.onCallback(data);
                }
            }
        }
    }

    /**
     * 录制监听
     */
    public interface CaptureListener {
        /**
         * 开始录制
         */
        void onStart();

        /**
         * 停止录制
         */
        void onStop();
    }
}
