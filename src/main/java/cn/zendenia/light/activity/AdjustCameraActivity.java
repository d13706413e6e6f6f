/*
 * Lets the user tune the camera light settings with six seek bars and an alignment radio group,
 * previewing each change live on a DrawView. Edits go into a working copy built from EdgeConfig,
 * and they are written back and saved only when the save button is pressed. onCreate must look up
 * every view before onResume calls refreshViews, which loads the copy into the controls. User
 * moves then flow through onProgressChanged or onCheckedChanged into the copy and on to the
 * preview.
 */
package cn.zendenia.light.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import cn.zendenia.light.R;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.view2.DrawView;

public class AdjustCameraActivity extends FullScreenActivity implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Preview surface: each change to adjust is pushed here through updateCameraLightConfig, so it
     * always shows the unsaved values.
     */
    private DrawView drawView;
    /**
     * 预览
     */
    private EdgeConfig.CameraAdjust adjust;
    private RadioGroup radioGroup;
    private SeekBar seekX, seekX2, seekY, seekY2, seekHeight, seekWidth;

    /**
     * 最大偏移数值
     */
    private static final int MIN_VALUE = -50;
    /**
     * Bounds for seekX2 and seekY2 only, counted in tenths: progress -50..50 is divided by 10, so
     * these bars cover offsets from -5.0 to 5.0.
     */
    private static final int MAX_VALUE = 50;


    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_camera);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A separate copy, not the stored object, so moving sliders does not touch EdgeConfig
        // until save.
        adjust = createDefault();
        findViewById(R.id.btn_reset).setOnClickListener(v -> {
            // Copies the stored values (or zeros) into the same object instead of replacing it,
            // then redraws both the controls and the preview.
            adjust.copyFrom(createDefault());
            refreshViews();
            drawView.updateCameraLightConfig(adjust);
        });
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Only this path hands the edited copy to EdgeConfig and persists it; the back button
            // finishes without saving.
            EdgeConfig.getInstance().setCameraAdjust(adjust);
            EdgeConfig.getInstance().save();
            finish();
        });

        drawView = findViewById(R.id.draw_view);
        radioGroup = findViewById(R.id.group_align);

        seekX = findViewById(R.id.seek_x);
        seekX2 = findViewById(R.id.seek_x2);
        seekX2.setMin(MIN_VALUE);
        seekX2.setMax(MAX_VALUE);
        seekY = findViewById(R.id.seek_y);
        seekY2 = findViewById(R.id.seek_y2);
        seekY2.setMin(MIN_VALUE);
        seekY2.setMax(MAX_VALUE);
        seekWidth = findViewById(R.id.seek_width);
        seekHeight = findViewById(R.id.seek_height);

    }

    /**
     * Builds a new CameraAdjust from the stored one when it exists; otherwise it sets align,
     * width, height, x and y to 0 and leaves the other fields as the new object starts them.
     */
    private EdgeConfig.CameraAdjust createDefault() {
        EdgeConfig.CameraAdjust cameraAdjust = EdgeConfig.getInstance().getCameraAdjust();
        EdgeConfig.CameraAdjust adjust = new EdgeConfig.CameraAdjust();
        if (cameraAdjust != null) {
            adjust.copyFrom(cameraAdjust);
        } else {
            adjust.setAlign(0);
            adjust.setWidth(0);
            adjust.setHeight(0);
            adjust.setX(0);
            adjust.setY(0);
        }
        return adjust;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has found the views, and again on every return to the screen,
        // reloading adjust into the controls.
        refreshViews();

    }

    private void refreshViews() {
        // Listeners are detached first so that radioGroup.check below does not fire
        // onCheckedChanged and redraw the preview mid-load; they are attached again once all the
        // values are set.
        radioGroup.setOnCheckedChangeListener(null);
        seekX.setOnSeekBarChangeListener(null);
        seekX2.setOnSeekBarChangeListener(null);
        seekY.setOnSeekBarChangeListener(null);
        seekY2.setOnSeekBarChangeListener(null);
        seekWidth.setOnSeekBarChangeListener(null);
        seekHeight.setOnSeekBarChangeListener(null);

        // Align 1 selects radio1, 2 selects radio3, and 0 or any other value selects radio2, the
        // reverse of the mapping in onCheckedChanged.
        switch (adjust.getAlign()) {
            case 1:
                radioGroup.check(R.id.radio1);
                break;
            case 2:
                radioGroup.check(R.id.radio3);
                break;
            case 0:
            default:
                radioGroup.check(R.id.radio2);
                break;
        }
        radioGroup.setOnCheckedChangeListener(this);
        seekX.setProgress(adjust.getX());
        // An offset beyond ±5 puts the bar at 0, through getProgress.
        seekX2.setProgress(getProgress(adjust.getX2()));
        seekY.setProgress(adjust.getY());
        seekY2.setProgress(getProgress(adjust.getY2()));
        seekWidth.setProgress(adjust.getWidth());
        seekHeight.setProgress(adjust.getHeight());

        seekX.setOnSeekBarChangeListener(this);
        seekX2.setOnSeekBarChangeListener(this);
        seekY.setOnSeekBarChangeListener(this);
        seekY2.setOnSeekBarChangeListener(this);
        seekWidth.setOnSeekBarChangeListener(this);
        seekHeight.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls made by setProgress in code, such as the seekHeight update below, arrive with
        // fromUser false and change nothing.
        if (fromUser) {
            if (seekBar == seekX) {
                adjust.setX(progress);
            } else if (seekBar == seekX2) {
                adjust.setX2(getValue(progress));
            } else if (seekBar == seekY) {
                adjust.setY(progress);
            } else if (seekBar == seekY2) {
                adjust.setY2(getValue(progress));
            } else if (seekBar == seekWidth) {
                // Dragging width also sets height to the same value and moves seekHeight; dragging
                // seekHeight alone changes only height.
                adjust.setWidth(progress);
                adjust.setHeight(progress);
                seekHeight.setProgress(progress);
            } else if (seekBar == seekHeight) {
                adjust.setHeight(progress);
            }
            LogUtils.i("adjust-camera", "adjust=" + adjust);
            drawView.updateCameraLightConfig(adjust);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 means the selection was cleared, so there is nothing to store.
        if (-1 == checkedId) {
            return;
        }
        View view = group.findViewById(checkedId);
        // Ignores calls for a button that is not checked, so only the newly selected button sets
        // align.
        if (view instanceof RadioButton && !((RadioButton) view).isChecked()) {
            return;
        }
        if (checkedId == R.id.radio1) {
            adjust.setAlign(1);
        } else if (checkedId == R.id.radio3) {
            adjust.setAlign(2);
        } else {
            adjust.setAlign(0);
        }
        drawView.updateCameraLightConfig(adjust);
    }


    /**
     * Turns an offset into tenths for seekX2/seekY2, truncating toward zero: 2.37 gives 23 and
     * -1.5 gives -15, while 6.0 lies outside ±5 and gives 0.
     */
    private int getProgress(float offset) {
        if (offset > 5 || offset < -5) {
            return 0;
        }
        return (int) (offset * 10);
    }

    /**
     * The inverse of getProgress: progress 23 becomes 2.3 and -50 becomes -5.0.
     */
    private float getValue(int progress) {
        return progress / 10.0f;
    }
}
