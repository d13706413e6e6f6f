/*
 * A bottom settings panel that edits the RealLightEntity handed out by RealTimeLightActivity and
 * shows its current values. Child views are wired in onFinishInflate, and setActivity must be
 * called before show() or any click. show() fetches the entity and registers the panel for picked
 * media, then updateFromEntity copies the entity into the widgets and installs the change
 * listeners. Each user edit changes the entity, calls activity.refresh with a number for that
 * setting (1 blink, 2 direction, 3 text size, 4 speed, 5 text color, 6 background, 7 style) and
 * then saveCurrentEntity. Background thumbnails keep their type, media URL and VIP flag in a
 * TagObject view tag.
 */
package cn.zendenia.light.helper.realtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.media.MediaSelectedListener;
import cn.zendenia.light.utils.FragmentListener;
import cn.zendenia.light.utils.MyOnCheckedChangeListener;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.view2.EdgeColorPicker;
import cn.zendenia.light.view2.RoundView;

/**
 * 底部配置页
 */
public class BottomSettingsView extends LinearLayout implements FragmentListener.OnActivityResultListener, MediaSelectedListener {

    private RadioGroup groupDirection, groupBgType;
    private SeekBar seekTextSize, seekTextSpeed;
    /**
     * Four swatches each. Their colors are fixed in initViews and read back with getColor() when a
     * swatch is clicked.
     */
    private RoundView[] textColors, bgColors;
    private CheckBox checkTextBlink;
    /**
     * Indexes matter: updateFromEntity highlights videoImages[0..3] and photoImages[0..6] by
     * position, in the same order the thumbnails are built in initViews.
     */
    private ImageView[] videoImages, photoImages;

    /**
     * Stays null until show() runs. The click and seek handlers installed in initViews all
     * dereference it, so they rely on show() having been called first.
     */
    private RealLightEntity entity;
    private RealTimeLightActivity activity;

    // 样式。
    private ImageView styleView;

    /**
     * Delegates with null attributes, so no XML attributes reach LinearLayout.
     */
    public BottomSettingsView(Context context) {
        this(context, null);
    }

    public BottomSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only after inflation finishes, so the findViewById lookups in initViews must
     * run here and not in a constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Must run after setActivity. Registering this panel as the media listener sends picked media
     * to onMediaSelected.
     */
    public void show() {

        // 获取配置。
        entity = activity.getCurrentEntity();
        activity.setMediaSelectedListener(this);

        // 回显。
        updateFromEntity();
    }

    /**
     * The listeners are removed first so that the check/setChecked/setProgress calls below do not
     * count as user edits and trigger refresh and save. They are installed again at the end.
     */
    private void updateFromEntity() {

        // 回显。
        checkTextBlink.setOnCheckedChangeListener(null);
        groupDirection.setOnCheckedChangeListener(null);

        checkTextBlink.setChecked(entity.isBlink());
        groupBgType.setOnCheckedChangeListener(null);
        // Only 0, 90, 180 and 270 map to a button. Any other value leaves the group's previous
        // selection in place.
        switch (entity.getDirection()) {
            case 90:
                groupDirection.check(R.id.radio_90);
                break;
            case 180:
                groupDirection.check(R.id.radio_180);
                break;
            case 270:
                groupDirection.check(R.id.radio_270);
                break;
            case 0:
                groupDirection.check(R.id.radio_0);
                break;
            default:
        }

        // The radio ids run in reverse of the type numbers: 0 (color) is radio3, 1 (image) is
        // radio2 and 2 (video) is radio1. handleRadioId below must keep the same mapping.
        switch (entity.getBgType()) {
            case 0:
                groupBgType.check(R.id.radio3);
                break;
            case 1:
                groupBgType.check(R.id.radio2);
                // The stored URL is matched by suffix against the names passed to initImageView. A
                // URI chosen through btn_add_image matches none, so no thumbnail is highlighted.
                String imageUrl = entity.getBgImageUrl();
                if (StringUtils.isNotBlank(imageUrl)) {
                    if (imageUrl.endsWith("raw_image1.jpg")) {
                        photoImages[0].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (imageUrl.endsWith("raw_image2.jpg")) {
                        photoImages[1].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (imageUrl.endsWith("raw_image3.jpg")) {
                        photoImages[2].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (imageUrl.endsWith("raw_image4.jpg")) {
                        photoImages[3].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (imageUrl.endsWith("raw_image5.jpg")) {
                        photoImages[4].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (imageUrl.endsWith("raw_image6.jpg")) {
                        photoImages[5].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (imageUrl.endsWith("raw_image7.jpg")) {
                        photoImages[6].setBackgroundResource(R.drawable.bg_mask_rect);
                    }
                }
                break;
            case 2:
                groupBgType.check(R.id.radio1);
                String videoUrl = entity.getBgVideoUrl();
                if (StringUtils.isNotBlank(videoUrl)) {
                    if (videoUrl.endsWith("" + R.raw.demo)) {
                        videoImages[0].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (videoUrl.endsWith("" + R.raw.v1)) {
                        videoImages[1].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (videoUrl.endsWith("" + R.raw.v2)) {
                        videoImages[2].setBackgroundResource(R.drawable.bg_mask_rect);
                    } else if (videoUrl.endsWith("" + R.raw.v3)) {
                        videoImages[3].setBackgroundResource(R.drawable.bg_mask_rect);
                    }
                }
                break;
            default:
                break;
        }

        // Besides choosing the visible line, this stores currentBgType, which onMediaSelected uses
        // later.
        updateBgTypeLines(entity.getBgType());
        styleView.setImageResource(DrawerManager.getPreviewResId(entity.getDrawInfo()));
        seekTextSize.setProgress(entity.getTextSize());
        seekTextSpeed.setProgress(entity.getSpeed());

        // Each show() replaces the previous listener instances, so only one set is active at a
        // time.
        checkTextBlink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                entity.setBlink(checked);
                activity.refresh(1);
                activity.saveCurrentEntity();
            }
        });

        // An id outside the four buttons leaves the direction unchanged but still refreshes and
        // saves.
        groupDirection.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {

            @Override
            protected void handleRadioId(int radioId) {
                if (radioId == R.id.radio_0) {
                    entity.setDirection(0);
                } else if (radioId == R.id.radio_90) {
                    entity.setDirection(90);
                } else if (radioId == R.id.radio_180) {
                    entity.setDirection(180);
                } else if (radioId == R.id.radio_270) {
                    entity.setDirection(270);
                }
                activity.refresh(2);
                activity.saveCurrentEntity();
            }
        });

        // Changing the type only switches the visible line. The stored color, image URL and video
        // URL stay as they were, and the renderer picks among them by type.
        groupBgType.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {

            @Override
            protected void handleRadioId(int radioId) {
                // 设置背景类型。
                if (radioId == R.id.radio3) {
                    entity.setBgType(0);
                } else if (radioId == R.id.radio2) {
                    entity.setBgType(1);
                } else if (radioId == R.id.radio1) {
                    entity.setBgType(2);
                }
                updateBgTypeLines(entity.getBgType());
                activity.refresh(6);
                activity.saveCurrentEntity();
            }
        });
    }

    private View lineColor, lineImage, lineVideo;
    /**
     * Copies the last value passed to updateBgTypeLines. It is 0 until show() runs.
     */
    private int currentBgType;

    /**
     * Shows the row for bgType 0 (color), 1 (image) or 2 (video). Any other value keeps the
     * current visibility but is still recorded in currentBgType.
     */
    private void updateBgTypeLines(int bgType) {
        switch (bgType) {
            case 0:
                lineColor.setVisibility(VISIBLE);
                lineImage.setVisibility(GONE);
                lineVideo.setVisibility(GONE);
                break;
            case 1:
                lineColor.setVisibility(GONE);
                lineImage.setVisibility(VISIBLE);
                lineVideo.setVisibility(GONE);
                break;
            case 2:
                lineColor.setVisibility(GONE);
                lineImage.setVisibility(GONE);
                lineVideo.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        currentBgType = bgType;
    }

    /**
     * 初始化视图。
     */
    private void initViews() {

        // 要求消费点击事件。
        setClickable(true);

        styleView = findViewById(R.id.style_view);
        checkTextBlink = findViewById(R.id.check_text_blink);
        groupDirection = findViewById(R.id.group_direction);
        seekTextSize = findViewById(R.id.text_size);
        seekTextSpeed = findViewById(R.id.move_speed);

        // 文字颜色。
        textColors = new RoundView[4];
        textColors[0] = findViewById(R.id.round_view1);
        textColors[1] = findViewById(R.id.round_view2);
        textColors[2] = findViewById(R.id.round_view3);
        textColors[3] = findViewById(R.id.round_view4);
        textColors[0].updateColor(0xFFFFFFFF);
        textColors[1].updateColor(0xFF98FF01);
        textColors[2].updateColor(0xFF00FFFF);
        textColors[3].updateColor(0xFFFE0101);

        // 背景颜色。
        bgColors = new RoundView[4];
        bgColors[0] = findViewById(R.id.round_view11);
        bgColors[1] = findViewById(R.id.round_view12);
        bgColors[2] = findViewById(R.id.round_view13);
        bgColors[3] = findViewById(R.id.round_view14);

        // 背景类型。
        groupBgType = findViewById(R.id.group_bg_type);
        lineColor = findViewById(R.id.line_color);
        lineVideo = findViewById(R.id.line_video);
        lineImage = findViewById(R.id.line_image);

        // 图片视图。
        ImageView image1 = initImageView(R.id.video0, 2, "android.resource://" + getContext().getPackageName() + "/" + R.raw.demo, false),
                image2 = initImageView(R.id.video1, 2, "android.resource://" + getContext().getPackageName() + "/" + R.raw.v1, false),
                image3 = initImageView(R.id.video2, 2, "android.resource://" + getContext().getPackageName() + "/" + R.raw.v2, true),
                image4 = initImageView(R.id.video3, 2, "android.resource://" + getContext().getPackageName() + "/" + R.raw.v3, true);
        // Each group gets its own listener set, so clicking a video clears highlights only among
        // the video thumbnails.
        registerListener(new ImageView[]{image1, image2, image3, image4});
        videoImages = new ImageView[]{image1, image2, image3, image4};
        findViewById(R.id.btn_add_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picked file comes back through onMediaSelected, which applies it according to
                // currentBgType rather than according to this button.
                activity.doSelectVideo();
            }
        });

        // 封面。
        ImageView imageView1 = initImageView(R.id.image1, 1, "raw_image1.jpg", false),
                imageView2 = initImageView(R.id.image2, 1, "raw_image2.jpg", false),
                imageView3 = initImageView(R.id.image3, 1, "raw_image3.jpg", true),
                imageView4 = initImageView(R.id.image4, 1, "raw_image4.jpg", true),
                imageView5 = initImageView(R.id.image5, 1, "raw_image5.jpg", true),
                imageView6 = initImageView(R.id.image6, 1, "raw_image6.jpg", true),
                imageView7 = initImageView(R.id.image7, 1, "raw_image7.jpg", true);
        registerListener(new ImageView[]{imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7});
        photoImages = new ImageView[]{imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7};
        findViewById(R.id.btn_add_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.doSelectPhoto();
            }
        });

        bgColors[0].updateColor(0xFF000000);
        bgColors[1].updateColor(0xFFFF0000);
        bgColors[2].updateColor(0xFFFE34FF);
        bgColors[3].updateColor(0xFF32FF65);
        // Swatch clicks go through updateTextColor, so clicking the color already in use does
        // nothing.
        for (final RoundView roundView : textColors) {
            // 添加监听器。
            roundView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    updateTextColor(roundView.getColor());
                }
            });
        }
        // 监听器。
        for (final RoundView view : bgColors) {
            // Stores the color without changing bgType, so while an image or video type is active
            // the new color is only saved.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    entity.setBgColor(view.getColor());
                    activity.refresh(6);
                    activity.saveCurrentEntity();
                }
            });
        }

        // 选择文字颜色。
        findViewById(R.id.color_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectTextColor();
            }
        });

        // 选择背景颜色。
        findViewById(R.id.bg_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectBgColor();
            }
        });

        // 选择模式。
        styleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectFlashStyle();
            }
        });

        // 创建文字大小进步条目监听。
        seekTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress calls in updateFromEntity arrive with fromUser false and are
                // ignored. While dragging, only the entity changes; refresh and save wait for
                // onStopTrackingTouch, so they run once per drag.
                if (fromUser) {
                    entity.setTextSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Refresh and save run once when the drag ends, using whatever value
                // onProgressChanged last wrote.
                activity.refresh(3);
                activity.saveCurrentEntity();
            }
        });


        // 创建文字移动速度进步条目监听。
        seekTextSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    entity.setSpeed(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                activity.refresh(4);
                activity.saveCurrentEntity();
            }
        });
    }

    /**
     * The picker opens with the current background color and writes the choice back the same way a
     * swatch click does.
     */
    private void doSelectBgColor() {
        new EdgeColorPicker(entity.getBgColor(), new EdgeColorPicker.ColorSelectedListener() {
            @Override
            public void onColorSelected(int newColor) {
                entity.setBgColor(newColor);
                activity.refresh(6);
                activity.saveCurrentEntity();
            }
        }).show(activity);
    }

    /**
     * 选择文字颜色。
     */
    private void doSelectTextColor() {
        new EdgeColorPicker(entity.getColorText(), new EdgeColorPicker.ColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                updateTextColor(color);
            }
        }).show(activity);
    }

    /**
     * The previous text color moves into the border color. For example, with white text, picking
     * red stores border white and text red. Picking the current color changes nothing and skips
     * refresh and save.
     */
    private void updateTextColor(int color) {
        if (color != entity.getColorText()) {
            entity.setColorBorder(entity.getColorText());
            entity.setColorText(color);
            activity.refresh(5);
            activity.saveCurrentEntity();
        }
    }

    /**
     * 选择闪烁样式。
     */
    private void doSelectFlashStyle() {
        // The result comes back through onActivityResult, which accepts it only when the request
        // code equals REQUEST_CODE.
        LightConfigActivity.edit(new FragmentListener(activity).getFragment(this), entity.getDrawInfo(), REQUEST_CODE);
    }

    /**
     * 初始化
     *
     * @param id       图片视图id
     * @param bgType   背景类型
     * @param url      媒体uri
     * @param vip      是否vip
     */
    private ImageView initImageView(int id, int bgType, String url, boolean vip) {
        // The view must exist in the inflated layout; otherwise setTag fails on null.
        ImageView img = findViewById(id);
        // bgType is stored as the tag's type: 1 for photo thumbnails and 2 for video thumbnails.
        // doSelectImage reads it back.
        img.setTag(new TagObject(bgType, url, vip));
        return img;
    }

    public void setActivity(RealTimeLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and a null DrawInfo are ignored, and the entity
        // is left as it was.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            DrawInfo info = LightConfigActivity.getResult(data);
            if (info != null) {
                entity.setDrawInfo(info);
                styleView.setImageResource(DrawerManager.getPreviewResId(info));
                // 通知刷新。
                activity.refresh(7);
                activity.saveCurrentEntity();
            }
        }
    }

    /**
     * 注册每个视图
     */
    private void registerListener(final ImageView[] images) {
        // The images array is captured by each handler, so clearing highlights stays within the
        // group passed in.
        for (final ImageView imageView : images) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // 选择封面
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // 清除所有的背景效果。
                            for (ImageView iv : images) {
                                iv.setBackground(null);
                            }
                            // v is the clicked view, the same view as imageView, so the highlight
                            // moves to it before the entity is updated.
                            v.setBackgroundResource(R.drawable.bg_mask_rect);
                            doSelectImage(imageView);
                        }
                    };
                    TagObject obj = (TagObject) v.getTag();
                    if (obj != null) {
                        if (obj.vip) {
                            VipUtils.doVipAction(activity, runnable);
                        } else {
                            runnable.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * 执行选择图片事件。
     */
    private void doSelectImage(ImageView v) {
        // Sets the type from the tag and does not re-check groupBgType. The radio selection is
        // brought in line on the next updateFromEntity.
        TagObject object = (TagObject) v.getTag();
        if (object == null) {
            return;
        }
        // The tag's bgType decides which URL field is written: 2 writes the video URL and 1 writes
        // the image URL. Other values set only the type.
        entity.setBgType(object.bgType);
        if (object.bgType == 2) {
            entity.setBgVideoUrl(object.url);
        } else if (object.bgType == 1) {
            entity.setBgImageUrl(object.url);
        }
        activity.refresh(6);
        activity.saveCurrentEntity();
    }

    /**
     * The URI must not be null because toString() is called on it. For example, with currentBgType
     * 1 the photo highlights are cleared and bgImageUrl becomes the URI. For any value other than
     * 1, the video highlights are cleared, and type 0 stores only the type. The newly picked media
     * is not highlighted.
     */
    @Override
    public void onMediaSelected(Uri uri) {

        // 清除所有的选中效果。
        ImageView[] images = (currentBgType == 1) ? photoImages : videoImages;
        for (ImageView view : images) {
            view.setBackground(null);
        }

        entity.setBgType(currentBgType);
        if (currentBgType == 2) {
            entity.setBgVideoUrl(uri.toString());
        } else if (currentBgType == 1) {
            entity.setBgImageUrl(uri.toString());
        }
        activity.refresh(6);
        activity.saveCurrentEntity();
    }

    /**
     * Marks the style-editor request so that onActivityResult can tell its result apart from
     * others.
     */
    private static final int REQUEST_CODE = 2013;

    /**
     * The per-thumbnail data read by registerListener (vip) and doSelectImage (bgType, url).
     */
    private static class TagObject {
        public TagObject(int bgType, String url, boolean vip) {
            this.bgType = bgType;
            this.url = url;
            this.vip = vip;
        }

        int bgType;
        String url;
        boolean vip;
    }
}
