/*
 * Builds the bottom settings panel of the call preview, where the user picks a call background: a
 * preset video, a preset image, a preset or picked color, or the system default. Each choice
 * writes the CallConfig singleton, saves it and asks the owning CallPreviewActivity to refresh its
 * preview. Paid items go through VipUtils.doVipAction. Views are wired in onFinishInflate, where
 * restoreViewsFromConfig marks the saved choice before the radio listener is attached. setActivity
 * must be called before any tap, because every handler calls the activity; it also registers this
 * view to be told about media the activity delivers.
 */
package cn.zendenia.light.helper.call;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.media.MediaSelectedListener;
import cn.zendenia.light.utils.IOUtils;
import cn.zendenia.light.utils.MyOnCheckedChangeListener;
import cn.zendenia.light.view2.EdgeColorPicker;
import cn.zendenia.light.view2.RoundView;

/**
 * 来电界面底部的设置界面
 */
public class CallBgSettingsView extends LinearLayout implements MediaSelectedListener {

    /**
     * 来电信息的配置
     */
    private CallConfig config;

    /**
     * 视频的控件
     */
    private ImageView[] videoImages;

    /**
     * 图片的控件
     */
    private ImageView[] photoImages;

    /**
     * 圆形的操作控件
     */
    private RoundView[] roundViews;

    /**
     * 选中当前的控件
     */
    private RadioGroup radioGroup;
    /**
     * Full-screen toggle, shown for video and image backgrounds; its state is written to config
     * when clicked.
     */
    private CheckBox checkFullScreen;
    /**
     * Audio toggle, shown only for video backgrounds.
     */
    private CheckBox checkPlayAudio;

    /**
     * These rows are shown or hidden together by showHideFromConfig according to the background
     * type.
     */
    private View lineVideo;
    private View lineImage;
    private View lineCheckFullScreen;
    private View lineCheckPlayAudio;
    private View lineColor;

    /**
     * Null until setActivity runs; every click handler and doVipAction call depends on it being
     * set.
     */
    private CallPreviewActivity activity;

    /**
     * Chains to the two-argument constructor with no attributes.
     */
    public CallBgSettingsView(Context context) {
        this(context, null);
    }

    /**
     * Only config is read here, because child views can be looked up only once inflation finishes.
     */
    public CallBgSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        config = CallConfig.getInstance();
    }

    /**
     * 根据来电配置信息恢复界面呈现
     */
    private void restoreViewsFromConfig() {
        // 判断背景类型
        switch (config.getBgType()) {
            case 1:
                // 视频
                radioGroup.check(R.id.radio1);

                // 根据当前 uri 选中设置按钮
                String mediaUrl = config.getMediaUrl();

                // Clearing first keeps at most one thumbnail marked.
                for (ImageView iv : videoImages) {
                    iv.setBackground(null);
                }

                if (mediaUrl.endsWith("" + R.raw.demo)) {
                    videoImages[0].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("" + R.raw.v1)) {
                    videoImages[1].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("" + R.raw.v2)) {
                    videoImages[2].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("" + R.raw.v3)) {
                    videoImages[3].setBackgroundResource(R.drawable.bg_mask_rect);
                }
                break;
            case 2:
                // 颜色
                radioGroup.check(R.id.radio3);
                break;
            case 3:
                // 系统
                radioGroup.check(R.id.radio4);
                break;

            // Type 4 is a video from outside the presets, so the video tab is shown with nothing
            // marked.
            case 4:
                // 视频，不选中任何预设视频
                radioGroup.check(R.id.radio1);

                for (ImageView iv : videoImages) {
                    iv.setBackground(null);
                }
                break;

            // Image presets are matched by file name suffix; e.g. a URL ending in raw_image3.jpg
            // marks photoImages[2].
            case 5:
                // 图片
                radioGroup.check(R.id.radio2);

                mediaUrl = config.getMediaUrl();

                for (ImageView iv : photoImages) {
                    iv.setBackground(null);
                }

                if (mediaUrl.endsWith("raw_image1.jpg")) {
                    photoImages[0].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("raw_image2.jpg")) {
                    photoImages[1].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("raw_image3.jpg")) {
                    photoImages[2].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("raw_image4.jpg")) {
                    photoImages[3].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("raw_image5.jpg")) {
                    photoImages[4].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("raw_image6.jpg")) {
                    photoImages[5].setBackgroundResource(R.drawable.bg_mask_rect);
                } else if (mediaUrl.endsWith("raw_image7.jpg")) {
                    photoImages[6].setBackgroundResource(R.drawable.bg_mask_rect);
                }
                break;
        }

        // 控制显示与隐藏
        showHideFromConfig();

        // checkbox
        checkFullScreen.setChecked(config.isVideoFullScreen());
        // setChecked does not fire the click listeners these boxes get, so restoring them writes
        // nothing back to config.
        checkPlayAudio.setChecked(config.isPlayAudio());
    }

    /**
     * Runs once from onFinishInflate. The arrays and tags must be filled before
     * restoreViewsFromConfig, which indexes videoImages and photoImages.
     */
    private void initViews() {
        // 先获得页面中的视图
        radioGroup = findViewById(R.id.group_bg_type);
        checkFullScreen = findViewById(R.id.check_full_screen);
        checkPlayAudio = findViewById(R.id.check_play_audio);

        lineVideo = findViewById(R.id.line_video);
        lineImage = findViewById(R.id.line_image);
        lineCheckFullScreen = findViewById(R.id.line_full_screen);
        lineCheckPlayAudio = findViewById(R.id.line_play_audio);
        lineColor = findViewById(R.id.line_select_color);

        // 视频
        ImageView[] imageViews = new ImageView[4];
        // Each thumbnail carries a TagObject holding bgType 1, its resource URL and a membership
        // flag; only the first video is free.
        imageViews[0] = initImageView(R.id.video0, 1, "android.resource://" + getContext().getPackageName() + "/" + R.raw.demo, false);
        imageViews[1] = initImageView(R.id.video1, 1, "android.resource://" + getContext().getPackageName() + "/" + R.raw.v1, true);
        imageViews[2] = initImageView(R.id.video2, 1, "android.resource://" + getContext().getPackageName() + "/" + R.raw.v2, true);
        imageViews[3] = initImageView(R.id.video3, 1, "android.resource://" + getContext().getPackageName() + "/" + R.raw.v3, true);
        // Wires clicks for this group only, so clearing highlights never touches the image group.
        registerListener(imageViews);
        videoImages = imageViews;

        // Choosing an outside video is left to the activity.
        findViewById(R.id.btn_add_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.doSelectVideo();
            }
        });

        // 图片
        imageViews = new ImageView[7];
        // Image presets store only a file name, with bgType 5; again only the first is free.
        imageViews[0] = initImageView(R.id.image1, 5, "raw_image1.jpg", false);
        imageViews[1] = initImageView(R.id.image2, 5, "raw_image2.jpg", true);
        imageViews[2] = initImageView(R.id.image3, 5, "raw_image3.jpg", true);
        imageViews[3] = initImageView(R.id.image4, 5, "raw_image4.jpg", true);
        imageViews[4] = initImageView(R.id.image5, 5, "raw_image5.jpg", true);
        imageViews[5] = initImageView(R.id.image6, 5, "raw_image6.jpg", true);
        imageViews[6] = initImageView(R.id.image7, 5, "raw_image7.jpg", true);
        registerListener(imageViews);
        photoImages = imageViews;

        findViewById(R.id.btn_add_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.doSelectPhoto();
            }
        });

        // 颜色控件处理
        roundViews = new RoundView[4];
        roundViews[0] = findViewById(R.id.round_view1);
        roundViews[1] = findViewById(R.id.round_view2);
        roundViews[2] = findViewById(R.id.round_view3);
        roundViews[3] = findViewById(R.id.round_view4);

        // Fixed ARGB presets; index 0 is opaque black, the one color usable without membership.
        roundViews[0].updateColor(0xFF000000);
        roundViews[1].updateColor(0xFF64CCFA);
        roundViews[2].updateColor(0xFF85B0FC);
        roundViews[3].updateColor(0xFFFF8381);

        for (final RoundView view : roundViews) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read now only to decide between the free and member paths; the action reads
                    // the color again when it actually runs.
                    int color = view.getColor();

                    Runnable action = new Runnable() {

                        @Override
                        public void run() {
                            // Type 2 means a solid color; config is saved before the preview
                            // refresh is requested.
                            config.setBgType(2);
                            config.setBgColor(view.getColor());
                            config.save();

                            activity.refreshCallViews();
                        }

                    };

                    // 黑色可直接使用，其他颜色需要会员
                    if (color == 0xFF000000) {
                        action.run();
                    } else {
                        VipUtils.doVipAction(activity, action);
                    }
                }
            });
        }

        // 添加颜色
        findViewById(R.id.btn_add_color).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every custom color needs membership. The picker opens only once doVipAction runs
                // the action, starting from the current background color.
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        new EdgeColorPicker(config.getBgColor(), new EdgeColorPicker.ColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                config.setBgType(2);
                                config.setBgColor(color);
                                config.save();
                                activity.refreshCallViews();
                            }
                        }).show(activity);
                    }
                };
                VipUtils.doVipAction(activity, action);
            }
        });

        // 根据当前配置恢复控件显示样式
        restoreViewsFromConfig();

        // 视频铺满屏幕
        checkFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state inside the click listener, so it is stored
                // as is and the preview refreshed.
                config.setVideoFullScreen(checkFullScreen.isChecked());
                config.save();

                activity.refreshCallViews();
            }
        });

        // 视频播放声音
        checkPlayAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                config.setPlayAudio(checkPlayAudio.isChecked());
                config.save();

                activity.refreshCallViews();
            }
        });

        // Attached after restoreViewsFromConfig, so checking the saved radio during restore does
        // not replay the clicks below and overwrite the stored choice.
        radioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {

            @Override
            protected void handleRadioId(int radioId) {
                // Switching tab applies that tab's first preset by simulating a click. Those first
                // items (the first video, the first image, black) are all free, so no membership
                // dialog appears.
                if (radioId == R.id.radio1) {
                    videoImages[0].performClick();
                } else if (radioId == R.id.radio2) {
                    photoImages[0].performClick();
                } else if (radioId == R.id.radio3) {
                    roundViews[0].performClick();
                } else if (radioId == R.id.radio4) {
                    // The system background has no items to pick, so type 3 is stored directly.
                    config.setBgType(3);
                    config.save();

                    activity.refreshCallViews();
                }

                // Runs after the simulated click, so visibility follows the type that click just
                // stored.
                showHideFromConfig();
            }
        });

        // 避免穿透
        setOnClickListener(new OnClickListener() {
            // An empty handler keeps taps on blank parts of the panel from reaching the views
            // behind it.
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 根据配置文件决定显示控制哪些内容
     */
    private void showHideFromConfig() {
        // 视频和图片显示与隐藏
        switch (config.getBgType()) {
            // Types 1 and 4 share the video layout with both video toggles. A type not listed in
            // this switch leaves every row as it was.
            case 1:
            case 4:
                // 视频可设置：铺满、播放声音
                lineVideo.setVisibility(View.VISIBLE);
                lineCheckFullScreen.setVisibility(View.VISIBLE);
                lineCheckPlayAudio.setVisibility(View.VISIBLE);

                lineImage.setVisibility(View.GONE);
                lineColor.setVisibility(View.GONE);
                break;
            case 2:
                // 颜色
                lineVideo.setVisibility(View.GONE);
                lineCheckFullScreen.setVisibility(View.GONE);
                lineCheckPlayAudio.setVisibility(View.GONE);
                lineImage.setVisibility(View.GONE);
                lineColor.setVisibility(View.VISIBLE);
                break;
            case 3:
                // 系统
                lineVideo.setVisibility(View.GONE);
                lineCheckFullScreen.setVisibility(View.GONE);
                lineCheckPlayAudio.setVisibility(View.GONE);
                lineImage.setVisibility(View.GONE);
                lineColor.setVisibility(View.GONE);
                break;
            // Images keep the full-screen toggle but hide the audio toggle and the video row.
            case 5:
                // 图片
                lineVideo.setVisibility(View.GONE);
                lineCheckFullScreen.setVisibility(View.VISIBLE);
                lineCheckPlayAudio.setVisibility(View.GONE);
                lineImage.setVisibility(View.VISIBLE);
                lineColor.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Gives every view in one group the same click behavior, and the closure clears highlights
     * only within that group.
     */
    private void registerListener(ImageView[] imageViews) {
        for (final ImageView imageView : imageViews) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            for (ImageView iv : imageViews) {
                                iv.setBackground(null);
                            }

                            // 选中当前
                            v.setBackgroundResource(R.drawable.bg_mask_rect);

                            // 更新当前背景配置
                            doSelectImage(imageView);
                        }
                    };

                    // Views without a TagObject ignore the click. Paid ones run the action only if
                    // doVipAction lets it through; free ones run it at once.
                    TagObject object = (TagObject) v.getTag();
                    if (object != null) {
                        if (object.vip) { // 付费的
                            VipUtils.doVipAction(activity, action);
                        } else { // 不需要付费的
                            action.run();
                        }
                    }

                }
            });
        }
    }

    /**
     * 在点击的时候更新相关控件显示内容
     */
    private void doSelectImage(ImageView imageView) {
        TagObject object = (TagObject) imageView.getTag();

        if (object == null) {
            return;
        }

        // 记录之前的背景
        String mediaUrl = config.getMediaUrl();

        // 改变当前配置
        config.setBgType(object.bgType);
        // The previous URL was read before this overwrite, so the old background is what reaches
        // IOUtils.deleteFile after the new choice is saved and shown.
        config.setMediaUrl(object.url);
        config.save();

        // 更新对应的预览界面
        activity.refreshCallViews();

        // 删除之前背景
        IOUtils.deleteFile(mediaUrl);
    }

    /**
     * Binds a layout child and tags it. An id missing from the layout makes findViewById return
     * null, and setTag then throws.
     */
    private ImageView initImageView(int id, int bgType, String url, boolean vip) {
        ImageView imageView = findViewById(id);
        imageView.setTag(new TagObject(bgType, url, vip));
        return imageView;
    }

    /**
     * Children exist only once inflation finishes, so all wiring starts here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * Besides storing the activity, registers this view as the activity's media-selected listener.
     */
    public void setActivity(CallPreviewActivity activity) {
        this.activity = activity;
        this.activity.setMediaSelectedListener(this);
    }

    /**
     * 背景选择事件回调
     */
    @Override
    public void onMediaSelected(Uri uri) {
        // The group is chosen by the type in config when the callback arrives. Type 5 clears the
        // image highlights and any other value clears the video highlights, so no preset stays
        // marked once outside media arrives.
        ImageView[] imageViews = config.getBgType() == 5 ? photoImages : videoImages;

        for (ImageView iv : imageViews) {
            iv.setBackground(null);
        }
    }

    /**
     * Per-thumbnail data read on click: the bgType and url copied into config on selection, and
     * whether VipUtils must gate the choice.
     */
    private static class TagObject {

        /**
         * 背景类型
         */
        int bgType;

        /**
         * 路径
         */
        String url;

        /**
         * 是否需要 vip 才能使用
         */
        boolean vip;

        public TagObject(int bgType, String url, boolean vip) {
            this.bgType = bgType;
            this.url = url;
            this.vip = vip;
        }

    }

}
