/*
 * Records the screen for five seconds, then offers the newest recording through the system share
 * sheet. share starts a CaptureHelper with a listener. Its onStart schedules stopCapture after
 * RECORD_DURATION on the decor view, and its onStop moves to the UI thread to call shareVideoFile.
 * shareVideoFile searches the cache directory for capture-*.mp4 files.
 */
package cn.zendenia.light.helper;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.R;
import cn.zendenia.light.capture.CaptureHelper;

import java.io.File;

/**
 * 提供分享功能
 */
public class ShareHelper {

    /**
     * 定义视频时长
     */
    private static final long RECORD_DURATION = 5 * 1000L;

    /**
     * Only static methods are used, so instances are never created.
     */
    private ShareHelper() {

    }

    /**
     * 分享录制的屏幕效果，录制 5s
     */
    public static void share(FragmentActivity activity) {
        // 提醒用户正在后台开始录制手机屏幕
        Toast.makeText(activity, R.string.recording_light, Toast.LENGTH_SHORT).show();

        CaptureHelper helper = CaptureHelper.createCurrent(activity);
        helper.setCaptureListener(new CaptureHelper.CaptureListener() {
            @Override
            public void onStart() {
                // 延迟指定时长后停止录制
                activity.getWindow().getDecorView().postDelayed(() -> {
                    // The current helper is looked up again when the delay ends; if none remains,
                    // nothing is stopped.
                    CaptureHelper current = CaptureHelper.getCurrent();
                    if (current != null) {
                        current.stopCapture();
                    }
                }, RECORD_DURATION);

            }
            @Override
            public void onStop() {
                // runOnUiThread puts the chooser and toasts on the main thread, whichever thread
                // reports the stop.
                activity.runOnUiThread(() -> shareVideoFile(activity));
            }
        });

        helper.requestCapture(RECORD_DURATION);
    }

    /**
     * 分享录制的屏幕效果
     */
    private static void shareVideoFile(FragmentActivity activity) {
        // listFiles returns null when the cache directory cannot be read, which is handled the
        // same as finding no recordings.
        File[] files = activity.getCacheDir().listFiles((file, s) -> s.startsWith("capture-") && s.endsWith(".mp4"));
        if (files != null && files.length > 0) {
            File targetFile = files[0];
            // Keeps the file with the largest lastModified; e.g. times 100, 300, 200 select the
            // 300 file, and a tie keeps the earlier array entry.
            for (File f : files) {
                // 选出最新的文件
                if (f.lastModified() > targetFile.lastModified()) {
                    targetFile = f;
                }
            }
            // 分享文件
            try {
                // The authority must match a FileProvider declared for this package and the file
                // must lie in its configured paths, otherwise getUriForFile throws and the catch
                // shows a toast.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", targetFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // 设置分享格式为 mp4 视频
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 分享界面
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_light_effect)));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.share_light_effect, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.share_light_effect, Toast.LENGTH_SHORT).show();
        }
    }

}
