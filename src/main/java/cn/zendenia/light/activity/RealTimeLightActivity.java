/*
 * Shows a full-screen scrolling text banner over a video, image or colour background with an
 * edge-drawing view, all driven by one RealLightEntity that is loaded from the database or created
 * with defaults. onCreate picks the entity first, inflates the layout, then initTextView runs
 * refresh with actions 5, 7 and 0 to apply colours and blink, build the background, and set the
 * text. A text change schedules handleRotate, which sizes and rotates the scroll view to the
 * entity's direction, and then startRoll, which slides the text across and restarts itself on each
 * pass. Blinking is a self-rescheduling handler; pause, resume and destroy control the animator
 * and the handler.
 */
package cn.zendenia.light.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.zendenia.light.R;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.helper.realtime.RealTimeBottomViewHelper;
import cn.zendenia.light.media.MediaSelectedListener;
import cn.zendenia.light.media.MediaSelector;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.CollectionUtils;
import cn.zendenia.light.utils.IOUtils;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light.view2.texture.AppEdgeView;

import java.util.List;
import java.util.Objects;

public class RealTimeLightActivity extends FullScreenActivity {

    /**
     * Set by other code through setMediaSelectedListener; when it is null, a picked image or video
     * URI is only logged and then dropped.
     */
    private MediaSelectedListener mediaSelectedListener;
    private FrameLayout edgeViewLayout;
    private TextView textView;

    private RealTimeBottomViewHelper viewHelper;

    private AppEdgeView edgeView;

    private RealLightEntity currentEntity;

    /**
     * The bounds for the entity's text size, which is on a 0–100 scale: max is 80% of the screen
     * width in px and min is 10dp in px, and refresh maps the scale linearly between them.
     */
    private int maxTextSize;
    private int minTextSize;

    /**
     * Flipped on every blink tick; it decides which of the two colours the next tick applies.
     */
    private boolean blinkState;
    private HorizontalScrollView horizontalScrollView;

    private Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Switches between text and border colour every 200 ms; the chain ends when refresh
            // or onDestroy removes the pending messages.
            if (blinkState) {
                textView.setTextColor(currentEntity.getColorText());
            } else {
                textView.setTextColor(currentEntity.getColorBorder());
            }
            blinkHandler.sendEmptyMessageDelayed(1, 200);
            blinkState = !blinkState;
        }
    };

    /**
     * The scroll animation that is running, or null when none is; lifecycle callbacks pause and
     * resume it.
     */
    private Animator currentAnimator;

    /**
     * The duration in ms of the most recently started roll pass, exposed through
     * getAnimationDuration.
     */
    private long animationDuration;

    /**
     * The banner's length along the scroll direction; it is swapped with the screen height when
     * the direction is 90 or 270.
     */
    private int widthU;

    /**
     * The banner's extent across the scroll direction, the counterpart of widthU.
     */
    private int heightV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews and initTextView, because refresh reads currentEntity.
        initDefaultEntity();
        setContentView(R.layout.activity_real_time_light);
        initViews();
        initTextView();
    }

    private void initViews() {
        edgeViewLayout = findViewById(R.id.edge_view_root);
        textView = findViewById(R.id.text_view);
        FrameLayout bottomView = findViewById(R.id.bottom_view);
        viewHelper = new RealTimeBottomViewHelper(this, bottomView);
        maxTextSize = (int) (WindowUtils.getScreenSize().x * 0.8);
        minTextSize = AODUtils.dp2px(10);
        textView.getPaint().setFakeBoldText(true);
        horizontalScrollView = findViewById(R.id.text_scroll_view);
        // The listener returns true for every event, so the scroll view cannot be dragged by hand;
        // a finger lift only toggles the bottom panel.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    viewHelper.toggleView();
                }
                return true;
            }
        });
    }

    public void setMediaSelectedListener(MediaSelectedListener mediaSelectedListener) {
        this.mediaSelectedListener = mediaSelectedListener;
    }

    public void doSelectPhoto() {
        MediaSelector.selectImage(this, this::doMediaSelected);
    }

    private void doMediaSelected(Uri uri) {
        Log.i("devuser", "uri=" + uri);
        if (mediaSelectedListener != null) {
            mediaSelectedListener.onMediaSelected(uri);
        }
    }

    public void doSelectVideo() {
        MediaSelector.selectVideo(this, this::doMediaSelected);
    }

    public static void launchById(Context context, long entityId) {
        Intent intent = new Intent(context, RealTimeLightActivity.class);
        // NEW_TASK lets callers start this from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("lightId", entityId);
        context.startActivity(intent);
    }

    private void initDefaultEntity() {
        long id = getIntent().getLongExtra("lightId", -1);
        // The default of -1, and any id of 0 or less, means no specific entity was requested.
        if (id > 0) {
            currentEntity = DbManager.getInstance().findRealLightById(id);
        }
        if (currentEntity != null) {
            return;
        }
        // The fallback order is: a VIP user with saved entries gets the first one; otherwise the
        // entry whose text equals the app name, where the last match wins because the loop does
        // not break; otherwise a new default entity is built and saved.
        List<RealLightEntity> list = DbManager.getInstance().listRealLight();
        if (VipUtils.isVip() && CollectionUtils.isNotEmpty(list)){
            currentEntity = list.get(0);
        }
        String defaultText = getResources().getString(R.string.app_name);
        if (currentEntity == null){
            for (RealLightEntity realLightEntity : list) {
                if (Objects.equals(defaultText, realLightEntity.getTextContent())){
                    currentEntity = realLightEntity;
                }
            }
        }
        if (currentEntity == null){
            currentEntity = new RealLightEntity();
            // The defaults are size 80 of 100, a rotated direction of 90, speed 70, and background
            // type 2, which plays the bundled raw video through an android.resource URI.
            currentEntity.setTextSize(80);
            currentEntity.setTextContent(defaultText);
            currentEntity.setDirection(90);
            currentEntity.setBlink(false);
            currentEntity.setSpeed(70);
            currentEntity.setBgType(2);
            currentEntity.setBgVideoUrl("android.resource://" + this.getPackageName() + "/" + R.raw.v1);
            currentEntity.setBgColor(Color.BLACK);
            currentEntity.setColorText(Color.WHITE);
            currentEntity.setColorBorder(Color.RED);
            currentEntity.setDrawInfo(DrawerManager.getDefaultDrawInfo());
            DbManager.getInstance().save(currentEntity);
        }
    }

    private void initTextView() {
        // Action 5 applies colours and blink, 7 rebuilds the background, and 0 sets the text and
        // size and then schedules rotation and rolling.
        refresh(5);
        refresh(7);
        refresh(0);
    }

    public void saveCurrentEntity() {
        DbManager.getInstance().save(currentEntity);
    }

    /**
     * Action codes: 0, 2, 3 and 4 apply text content and size and restart the roll; 1 and 5 apply
     * colours and blink; 6 and 7 rebuild the background; any other value does nothing.
     */
    public void refresh(int action) {
        boolean needReset = false;
        switch (action) {
            case 0: case 2: case 3: case 4: {
                textView.setText(currentEntity.getTextContent());
                // Example: size 80 on a 1080 px wide screen at density 3 gives max 864 and min 30,
                // so 80 × 834 / 100 + 30 = 697 px.
                int newTextSize = (int) (currentEntity.getTextSize() * (maxTextSize - minTextSize) / 100f + minTextSize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                needReset = true;
                break;
            }
            case 1: case 5: {
                // Clears pending ticks first, so that repeated refreshes never leave two blink
                // chains running.
                blinkHandler.removeCallbacksAndMessages(null);
                if (currentEntity.isBlink()) {
                    blinkHandler.sendEmptyMessageDelayed(1, 200);
                }
                textView.setTextColor(currentEntity.getColorText());
                // Type 0 is a plain colour background, so only then is the colour pushed to the
                // edge view.
                if (currentEntity.getBgType() == 0) {
                    if (edgeView != null) {
                        edgeView.setBgColor(currentEntity.getBgColor());
                    }
                }
                break;
            }
            case 6: case 7: {
                edgeViewLayout.removeAllViews();
                // buildBgView fails only for a blank or missing video. The fallback switches to
                // the colour type, persists it and rebuilds; type 0 always builds, so the
                // recursion stops after one level.
                if (!buildBgView(edgeViewLayout)) {
                    currentEntity.setBgType(0);
                    saveCurrentEntity();
                    refresh(6);
                }
                break;
            }
            default: {
                break;
            }
        }
        if (needReset) {
            // The 180 ms delay lets the new text be measured, so that startRoll reads the updated
            // width.
            textView.requestLayout();
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleRotate();
                    startRoll();
                }
            }, 180L);
        }
    }

    public RealLightEntity getCurrentEntity() {
        return currentEntity;
    }

    public void updateCurrentEntity(RealLightEntity realLightEntity) {
        this.currentEntity = realLightEntity;
        // Re-applies colours, the background and the text for the replaced entity.
        initTextView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentAnimator != null) {
            // Pausing keeps the current translation, so onResume continues from the same spot.
            currentAnimator.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentAnimator != null) {
            currentAnimator.resume();
        }
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * 开始滚动
     */
    public void startRoll() {
        int textWidth = textView.getWidth();
        // The text starts just past the far edge (widthU) and ends at -textWidth, fully off
        // screen. For example, widthU 2340 and textWidth 1000 give a 3340 px travel.
        int scrollWidth = widthU + textWidth;
        Log.i("real-time-light", "textWidth=" + textWidth + ",widthU=" + widthU + ",dp=" + AODUtils.px2dp(scrollWidth));
        int speed = currentEntity.getSpeed();
        stopAnimator();
        // A speed of 1 or less shows the text statically, shifted by half the banner length.
        if (speed > 1) {
            Animator animator = ObjectAnimator.ofFloat(textView, "translationX", widthU, widthU - scrollWidth);
            // Speed × 1.2 / 100 is the rate in dp per ms. At speed 70 that is 0.84, so about 1113
            // dp of travel takes roughly 1325 ms.
            long duration = (long) (AODUtils.px2dp(scrollWidth) / ((speed * 1.2f) / 100));
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animationDuration = duration;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each pass ends by calling startRoll again, which re-measures and builds a
                    // fresh animator, so the loop continues until stopAnimator runs.
                    animator.removeAllListeners();
                    startRoll();
                }
            });
            animator.start();
            currentAnimator = animator;
        } else {
            textView.setTranslationX(widthU / 2);
        }
    }

    /**
     * 停止当前的动画
     */
    private void stopAnimator() {
        if (currentAnimator != null) {
            // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
            // otherwise restart the roll.
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * 处理旋转
     */
    private void handleRotate() {
        stopAnimator();
        int dir = currentEntity.getDirection();
        Point screen = WindowUtils.getScreenSize();
        // For 90 and 270, the scroll view is laid out as a strip of screen-height × screen-width
        // and then rotated about its centre.
        if (dir == 90 || dir == 270) {
            widthU = screen.y;
            heightV = screen.x;
        } else {
            widthU = screen.x;
            heightV = screen.y;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widthU, heightV);
        switch (dir) {
            case 0: {
                horizontalScrollView.setX(0);
                horizontalScrollView.setY(0);
                horizontalScrollView.setRotation(0);
                break;
            }
            case 90: {
                // These offsets move the rotated box's centre to the screen centre. On a 1080×2340
                // screen, widthU is 2340 and heightV is 1080, so X is -630 and Y is 630.
                horizontalScrollView.setY((widthU - heightV) / 2);
                horizontalScrollView.setX((heightV - widthU) / 2);
                horizontalScrollView.setRotation(90);
                break;
            }
            case 180: {
                horizontalScrollView.setX(0);
                horizontalScrollView.setY(0);
                horizontalScrollView.setRotation(180);
                break;
            }
            case 270: {
                horizontalScrollView.setY((widthU - heightV) / 2);
                horizontalScrollView.setX((heightV - widthU) / 2);
                horizontalScrollView.setRotation(270);
                break;
            }
            // Other direction values keep the previous position and rotation; only the new size is
            // applied.
            default: {
                break;
            }
        }
        horizontalScrollView.setLayoutParams(lp);
    }


    /**
     * Returns false only for a blank or missing video. The VideoView is added before the edge
     * view, so the edge view is layered on top of it.
     */
    private boolean buildBgView(FrameLayout parent) {
        Bitmap backgroundBitmap = null;
        boolean useColor = false;
        int bgType = currentEntity.getBgType();
        if (bgType == 2) {
            String bgVideoUrl = currentEntity.getBgVideoUrl();
            if (StringUtils.isBlank(bgVideoUrl) || !IOUtils.isMediaExists(bgVideoUrl)) {
                return false;
            }
            final VideoView videoView = new VideoView(this);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(1, 1);
                    mp.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion makes the background video loop.
                    videoView.start();
                }
            });
            videoView.setVideoURI(Uri.parse(bgVideoUrl));
            int width, height;
            Point videoSize = AODUtils.getVideoSize(bgVideoUrl);
            if (videoSize != null) {
                Point realSize = AODUtils.getRealSize(videoSize, true);
                width = realSize.x;
                height = realSize.y;
            } else {
                width = FrameLayout.LayoutParams.WRAP_CONTENT;
                height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            parent.addView(videoView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        } else if (bgType == 1) {
            // Type 1 passes the image bitmap into the edge view; any other type falls through to
            // the colour background.
            backgroundBitmap = AODUtils.loadBitmap(currentEntity.getBgImageUrl());
        } else {
            useColor = true;
        }
        edgeView = new AppEdgeView(this, DrawerManager.createDrawer(currentEntity.getDrawInfo(), true), backgroundBitmap);
        if (useColor) {
            edgeView.setBgColor(currentEntity.getBgColor());
        }
        parent.addView(edgeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the blink chain and the roll loop, so that neither keeps posting work to the
        // destroyed views.
        blinkHandler.removeCallbacksAndMessages(null);
        stopAnimator();
    }
}
