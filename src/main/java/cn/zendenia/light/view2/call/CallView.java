/*
 * Builds the full-screen incoming call view as a FrameLayout whose children depend on the
 * background type stored in CallConfig. Types 1 and 4 play a video, type 2 shows a solid color,
 * type 3 shows only the edge effect, and type 5 hands an image to the edge view. Any other value
 * leaves the layout empty. For types 1, 2, 4 and 5 a CallViewHelper creates the caller view with
 * the answer buttons, then adds the edge view and that caller view over whatever was added first.
 * getCallTextView returns null for type 3 and unknown types.
 */
package cn.zendenia.light.view2.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.zendenia.light.R;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.CallUser;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.view2.surface.AppEdgeView;
import cn.zendenia.light.view2.surface.BlackView;

public class CallView extends FrameLayout {

    private CallUser callUser;

    private boolean preview;

    private View callTextView;

    public CallView(Context context, CallUser callUser) {
        this(context, callUser, false);
    }

    public CallView(Context context, CallUser callUser, boolean preview) {
        super(context);
        this.callUser = callUser;
        this.preview = preview;
        initViews(context);
    }

    public View getCallTextView() {
        return callTextView;
    }

    private void initViews(Context context) {
        CallConfig config = CallConfig.getInstance();
        int bgType = config.getBgType();
        switch (bgType) {
            case 1:
            case 4: {
                CallViewHelper helper = new CallViewHelper(context, config.getDrawInfo(), this, false);
                final View textView = this.callTextView = helper.createView();
                VideoView videoView = new VideoView(context);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The player is muted unless the config asks for audio.
                        if (!config.isPlayAudio()) {
                            mp.setVolume(0, 0);
                        } else {
                            mp.setVolume(1, 1);
                        }
                        mp.start();
                    }
                });

                // Errors are only counted through StatUtils; returning true marks them as handled
                // by this listener.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        StatUtils.onCommon("VideoView.onError:" + what);
                        return true;
                    }
                });
                // Restarting on completion makes the background video loop.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.start();
                    }
                });
                int w = LayoutParams.WRAP_CONTENT, h = LayoutParams.WRAP_CONTENT;
                if (StringUtils.isNotBlank(config.getMediaUrl())) {
                    videoView.setVideoURI(Uri.parse(config.getMediaUrl()));

                    // A known video size is scaled by getRealSize with the full screen setting; if
                    // the size can't be read, the video spans the full height and wraps its width.
                    Point point = AODUtils.getVideoSize(config.getMediaUrl());
                    if (point != null) {
                        point = AODUtils.getRealSize(point, config.isVideoFullScreen());
                        w = point.x;
                        h = point.y;
                    } else {
                        h = LayoutParams.MATCH_PARENT;
                    }
                } else {
                    // Without a media URL the bundled demo clip plays at full height.
                    videoView.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.demo));
                    h = LayoutParams.MATCH_PARENT;
                }
                // On Android 9 and later, a video that isn't full screen gets a BlackView layer
                // behind it covering the whole view.
                if (!config.isVideoFullScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    BlackView blackView = new BlackView(context);
                    addView(blackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                addView(videoView, new LayoutParams(w, h, Gravity.CENTER));
                // Called after the video is added, so the edge and caller views stack above it.
                helper.fillCallUser(textView, callUser);
            }
            break;
            case 2: {
                CallViewHelper helper = new CallViewHelper(context, config.getDrawInfo(), this, false);
                final View textView = this.callTextView = helper.createView();
                BlackView blackView = new BlackView(context);
                blackView.updateColor(config.getBgColor());
                addView(blackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                helper.fillCallUser(textView, callUser);
            }
            break;
            case 3: {
                if (preview) {
                    // Only the last constructor argument differs between preview and live use.
                    AppEdgeView appEdgeView = new AppEdgeView(context, DrawerManager.createDrawer(config.getDrawInfo(), true), true);
                    addView(appEdgeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } else {
                    AppEdgeView appEdgeView = new AppEdgeView(context, DrawerManager.createDrawer(config.getDrawInfo(), true), false);
                    addView(appEdgeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
            break;
            case 5: {
                // true makes the helper create the surface-based AppEdgeView, which receives the
                // bitmap loaded from the media URL.
                CallViewHelper helper = new CallViewHelper(context, config.getDrawInfo(), this, true);
                final View textView = this.callTextView = helper.createView();
                Bitmap bitmap = AODUtils.loadBitmap(config.getMediaUrl());
                helper.fillCallUser(textView, callUser, bitmap);
            }
            break;
        }
    }
}
