/*
 * Settings panel for recording the real-time light to video. The user picks a length in seconds or
 * in animation runs, and whether to record audio. The start button goes through
 * VipUtils.doVipAction, or, once the video callback has set watchedVideo, it records directly a
 * single time. doStartRecord destroys any earlier CaptureHelper, hides the panel, computes the
 * length in milliseconds and requests the capture with this view as listener. onStart and onStop
 * are then called back to start the roll and to report the end.
 */
package cn.zendenia.light.helper.realtime;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.capture.CaptureHelper;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.utils.MyOnCheckedChangeListener;

public class BottomSaveView extends LinearLayout implements CaptureHelper.CaptureListener {

    private RealTimeLightActivity activity;
    private RealTimeBottomViewHelper helper;
    private CheckBox checkBox;
    /**
     * This starts as true, so the duration row is shown until radio2 is chosen.
     */
    private boolean byDuration = true;
    /**
     * This is a one-shot pass: the second doVipAction callback sets it, and the next start click
     * uses it up.
     */
    private boolean watchedVideo;
    private View lineDuration, lineTimes;
    private SeekBar seekDuration, seekTimes;
    private TextView txtDuration, txtTimes;
    private CaptureHelper capture;

    public BottomSaveView(Context context) {
        this(context, null);
    }

    public BottomSaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(RealTimeLightActivity activity, RealTimeBottomViewHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        checkBox = findViewById(R.id.check_record_audio);
        RadioGroup group = findViewById(R.id.group_type);
        lineDuration = findViewById(R.id.type_duration);
        lineTimes = findViewById(R.id.type_times);
        seekDuration = findViewById(R.id.duration);
        seekTimes = findViewById(R.id.times);
        txtDuration = findViewById(R.id.txt_duration);
        txtTimes = findViewById(R.id.txt_times);
        //选择时长或者选择次数
        group.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {
            @Override
            protected void handleRadioId(int radioId) {
                if (radioId == R.id.radio1) {
                    byDuration = true;
                } else if (radioId == R.id.radio2) {
                    byDuration = false;
                }
                updateLineVisible();
            }
        });
        seekTimes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user update the labels.
                if (fromUser) {
                    updateText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.btn_start_record).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchedVideo) {//已看完视频，直接录制
                    // The pass is cleared before recording, so the next recording needs the VIP
                    // check again.
                    watchedVideo = false;
                    doStartRecord();
                } else {
                    //先做会员判定
                    VipUtils.doVipAction(activity, new Runnable() {
                        @Override
                        public void run() {
                            doStartRecord();
                        }
                    }, new Runnable() {//看完视频后的回调
                        @Override
                        public void run() {
                            watchedVideo = true;
                            Toast.makeText(activity, "观看视频结束，现在可以点击\"开始录制\"了", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // The rows and labels are synced once with the starting byDuration value and seek
        // positions.
        updateLineVisible();
        updateText();
    }

    //开始录制
    private void doStartRecord() {
        // Any earlier capture is destroyed before a new one replaces it.
        if (capture != null) {
            capture.destroy();
        }
        capture = CaptureHelper.createCurrent(activity);
        helper.hideSaveViewImmediately();// 隐藏当前视图
        activity.refresh(0);
        capture.setRecordAudio(checkBox.isChecked());
        capture.setCaptureListener(this);
        long timeToRecord;
        if (byDuration) { //此处按照时间周期录制
            // The progress is 0-based: 0 gives 1000 ms and 9 gives 10000 ms.
            timeToRecord = (seekDuration.getProgress() + 1) * 1000L;
        } else {
            // For example, progress 2 with a 1500 ms animation gives 4500 ms.
            timeToRecord = (seekTimes.getProgress() + 1) * activity.getAnimationDuration();
        }
        // Both modes get 100 ms extra, so a 5-second choice requests 5100 ms.
        timeToRecord += 100;
        // 请求录制指定时长（毫秒）
        capture.requestCapture(timeToRecord);
    }

    private void updateText() {
        // The labels add 1 to the progress just as doStartRecord does, so the number shown matches
        // what is recorded.
        txtDuration.setText(getResources().getString(R.string.video_duration,
                seekDuration.getProgress() + 1));
        txtTimes.setText(getResources().getString(R.string.video_times,
                seekTimes.getProgress() + 1));
    }

    private void updateLineVisible() {
        if (byDuration) {
            lineDuration.setVisibility(View.VISIBLE);
            lineTimes.setVisibility(View.GONE);
        } else {
            lineDuration.setVisibility(View.GONE);
            lineTimes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // The capture calls this when recording begins, and the activity's roll starts at that
        // point.
        activity.startRoll();//开始滚动
    }

    @Override
    public void onStop() {
        // 录制结束，提示用户
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog)
                .setMessage(R.string.record_finished)
                .setPositiveButton(R.string.ok, null).show();
    }
}
