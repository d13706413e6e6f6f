/*
 * Lets the user adjust the screen outline used for edge lighting (style, corner radius, notch
 * width and height, and an Android 12 light margin) and shows each change at once in a full-screen
 * PreviewEdgeView. The editable values live in the int fields. They start from the saved
 * ScreenInfo in EdgeConfig, or from defaults when none is saved. Every radio or seek bar callback
 * writes its field and calls updatePreview, which packs the fields into a fresh ScreenInfo through
 * buildScreenInfo. Save stores that same ScreenInfo in EdgeConfig; cancel and back close the
 * screen without saving.
 */
package cn.zendenia.light.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light.view2.PreviewEdgeView;

public class ScreenSettingsActivity extends FullScreenActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Style codes 0, 1 and 2 pair with radio_normal, radio_cutout and radio_water_drop; any other
     * value leaves no radio button checked.
     */
    private int screenStyle;
    private int cornerRadius;
    private int lightMargin;
    private int cutWidth;
    private int cutHeight;
    private PreviewEdgeView edgeView;
    private RadioGroup styleGroup;
    private View theWidthContainer;
    private View theHeightContainer;
    private TextView theWidth;
    private TextView theHeight;
    private SeekBar lightMarginSB;
    private SeekBar cutWidthSB;
    private SeekBar cutHeightSB;

    /**
     * Each flag lets updateUi apply its preset notch size at most once per activity instance, and
     * only while cutWidth is 0.
     */
    private boolean cutSet;
    private boolean dropWaterSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_settings_container);

        // initViews creates edgeView, so it has to run before updatePreview draws the first
        // preview.
        initViews();
        updatePreview();
    }

    private void initViews() {
        FrameLayout container = findViewById(R.id.screen_container);
        edgeView = new PreviewEdgeView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(edgeView, lp);

        // The control panel is added after the preview, so it sits on top of it, centred with side
        // margins.
        View controlView = initControlView();
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        int margin = getResources().getDimensionPixelSize(R.dimen.music_margin);
        flp.leftMargin = flp.rightMargin = margin;
        container.addView(controlView, flp);
    }

    private View initControlView() {
        View view = View.inflate(this, R.layout.screen_settings, null);
        theWidth = view.findViewById(R.id.the_width);
        theHeight = view.findViewById(R.id.the_height);
        theWidthContainer = view.findViewById(R.id.the_width_container);
        theHeightContainer = view.findViewById(R.id.the_height_container);

        ScreenInfo screenInfo = EdgeConfig.getInstance().getScreenInfo();
        // With no saved info, the defaults are used. The corner radius is replaced by
        // getReadRadius unless that returns -1.
        if (screenInfo == null) {
            screenInfo = EdgeUtils.getDefaultScreenConfig();
            int radius = EdgeConfig.getInstance().getReadRadius();
            if (radius != -1) screenInfo.setCornerRadius(radius);
        }

        screenStyle = screenInfo.getScreenStyle();
        cornerRadius = screenInfo.getCornerRadius();
        lightMargin = screenInfo.getLightMargin();
        cutWidth = screenInfo.getCutWidth();
        cutHeight = screenInfo.getCutHeight();

        // 屏幕样式
        styleGroup = view.findViewById(R.id.style_group);
        // The radio is checked before the listener is attached, so this first check does not call
        // updateUi or updatePreview.
        switch (screenStyle) {
            case 0:
                styleGroup.check(R.id.radio_normal);
                break;
            case 1:
                styleGroup.check(R.id.radio_cutout);
                break;
            case 2:
                styleGroup.check(R.id.radio_water_drop);
                break;
        }
        styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_normal) {
                    screenStyle = 0;
                } else if (checkedId == R.id.radio_cutout) {
                    screenStyle = 1;
                } else if (checkedId == R.id.radio_water_drop) {
                    screenStyle = 2;
                }
                // updateUi may move the seek bars to a preset, which re-enters onProgressChanged.
                // updatePreview then redraws with the final values.
                updateUi();
                updatePreview();
            }
        });

        // 圆角
        SeekBar radiusSeekBar = view.findViewById(R.id.corner_radius);
        // 留海宽、高
        cutWidthSB = view.findViewById(R.id.cut_width);
        cutHeightSB = view.findViewById(R.id.cut_height);

        // The maximums are set before setProgress so saved sizes are not clamped to the default
        // maximum. Example: a 1080x2400 screen gives a width maximum of 972 and a height maximum
        // of 720.
        Point point = WindowUtils.getScreenSize();
        cutWidthSB.setMax((int) (point.x * 0.9));
        cutHeightSB.setMax((int) (point.y * 0.3));

        // These progress values are set before the listeners are registered, so they do not
        // trigger onProgressChanged.
        radiusSeekBar.setProgress(cornerRadius);
        cutWidthSB.setProgress(cutWidth);
        cutHeightSB.setProgress(cutHeight);

        radiusSeekBar.setOnSeekBarChangeListener(this);
        cutWidthSB.setOnSeekBarChangeListener(this);
        cutHeightSB.setOnSeekBarChangeListener(this);

        lightMarginSB = view.findViewById(R.id.seek_light_margin);
        lightMarginSB.setProgress(lightMargin);
        // The margin control is shown and wired only on Android 12 and later. On older versions
        // the loaded lightMargin is kept unchanged and saved as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 安卓12留边
            view.findViewById(R.id.light_margin_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txt_android12)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String title = getResources().getString(R.string.about_light_margin_title);
                            String content = getResources().getString(R.string.about_light_margin_content);
                            LightUtils.showPopup(ScreenSettingsActivity.this, title, content);
                        }
                    });
            lightMarginSB.setOnSeekBarChangeListener(this);
            // Only the field is raised to at least 1. A saved 0 gives lightMargin 1 while the seek
            // bar still shows 0.
            lightMargin = Math.max(1, lightMargin);
        } else {
            view.findViewById(R.id.light_margin_container).setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset uses the plain defaults without the getReadRadius override. The fields are
                // assigned before styleGroup.check, because that check now fires the listener,
                // whose updateUi reads cutWidth.
                ScreenInfo info = EdgeUtils.getDefaultScreenConfig();
                screenStyle = info.getScreenStyle();
                cornerRadius = info.getCornerRadius();
                lightMargin = info.getLightMargin();
                cutWidth = info.getCutWidth();
                cutHeight = info.getCutHeight();

                switch (screenStyle) {
                    case 0:
                        styleGroup.check(R.id.radio_normal);
                        break;
                    case 1:
                        styleGroup.check(R.id.radio_cutout);
                        break;
                    case 2:
                        styleGroup.check(R.id.radio_water_drop);
                        break;
                }

                // view is the inflated panel captured from initControlView, not the clicked button
                // v.
                SeekBar seekBar = view.findViewById(R.id.corner_radius);
                seekBar.setProgress(cornerRadius);
                cutWidthSB.setProgress(cutWidth);
                cutHeightSB.setProgress(cutHeight);
                // This triggers onProgressChanged only on Android 12 and later, where the listener
                // is registered.
                lightMarginSB.setProgress(lightMargin);

                updateUi();
                updatePreview();
            }
        });
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Makes the width and height rows match the initially checked style, since the listener
        // did not fire for it.
        updateUi();

        return view;
    }

    /**
     * Builds the ScreenInfo from the current fields, marks it to be shown, persists the config and
     * records the chosen style before closing.
     */
    private void doSave() {
        ScreenInfo screenInfo = buildScreenInfo();
        EdgeConfig config = EdgeConfig.getInstance();
        config.setScreenInfo(screenInfo);
        config.setShowScreenInfo(true);
        config.save();
        StatUtils.onCommon("屏幕类型：" + screenInfo.getScreenStyle());
        Log.i("screenSettings", "width=" + screenInfo.getCutWidth()
                + ",height=" + screenInfo.getCutHeight());
        finish();
    }

    /**
     * 更新ui等
     */
    private void updateUi() {
        // Works from the checked radio button rather than screenStyle. With none checked, the rows
        // keep their layout visibility.
        int checkedId = styleGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_normal) {
            theWidthContainer.setVisibility(View.INVISIBLE);
            theHeightContainer.setVisibility(View.INVISIBLE);
        } else if (checkedId == R.id.radio_cutout) {
            theWidthContainer.setVisibility(View.VISIBLE);
            theHeightContainer.setVisibility(View.VISIBLE);
            theWidth.setText(getResources().getString(R.string.cutout_width));
            theHeight.setText(getResources().getString(R.string.cutout_height));

            // The preset goes through setProgress, so onProgressChanged writes cutWidth and
            // cutHeight and redraws the preview. Example: maximums 972 and 720 give 369 (972 ×
            // 0.38) and 86 (720 × 0.12).
            if (!cutSet && cutWidth == 0) {
                cutSet = true;
                cutWidthSB.setProgress((int) (cutWidthSB.getMax() * 0.38));
                cutHeightSB.setProgress((int) (cutHeightSB.getMax() * 0.12));
            }
        } else if (checkedId == R.id.radio_water_drop) {
            theWidthContainer.setVisibility(View.VISIBLE);
            theHeightContainer.setVisibility(View.VISIBLE);
            theWidth.setText(getResources().getString(R.string.waterdrop_width));
            theHeight.setText(getResources().getString(R.string.waterdrop_height));

            // cutWidth is shared by both styles, so after the cutout preset sets it above 0, this
            // water drop preset is skipped. With maximums 972 and 720 it gives 174 and 151.
            if (!dropWaterSet && cutWidth == 0) {
                dropWaterSet = true;
                cutWidthSB.setProgress((int) (cutWidthSB.getMax() * 0.18));
                cutHeightSB.setProgress((int) (cutHeightSB.getMax() * 0.21));
            }
        }
    }

    private void updatePreview() {
        edgeView.updatePreview(buildScreenInfo());
    }

    /**
     * Every call builds a new object from the current fields, so later edits do not change a
     * ScreenInfo already handed to the preview.
     */
    private ScreenInfo buildScreenInfo() {
        ScreenInfo info = new ScreenInfo();
        info.setCutHeight(cutHeight);
        info.setCutWidth(cutWidth);
        info.setScreenStyle(screenStyle);
        info.setCornerRadius(cornerRadius);
        info.setLightMargin(lightMargin);
        return info;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.corner_radius) {
            cornerRadius = progress;
        } else if (id == R.id.cut_width) {
            cutWidth = progress;
        } else if (id == R.id.cut_height) {
            cutHeight = progress;
        } else if (id == R.id.seek_light_margin) {
            lightMargin = progress;
        }
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
