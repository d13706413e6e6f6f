/*
 * Binds the shared speed and stroke-width seek bars to the current DrawInfo. refreshStatus loads
 * both bars from drawInfo through the speed and stroke converters, and onProgressChanged writes
 * user moves back through the same converters and tells the listener. Subclasses reuse this class
 * as the listener for their own seek bars, handle those first in their override and pass the rest
 * here.
 */
package cn.zendenia.light.frag2.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.zendenia.light.R;

/**
 * 配置界面基类
 *      界面一般是速度和光线宽度
 */
public class BaseConfigFragment extends DrawerConfigFragment implements SeekBar.OnSeekBarChangeListener {
    // 控件
    private SeekBar seekSpeed, seekStroke;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 控件
        seekSpeed = view.findViewById(R.id.seek_speed);
        seekStroke = view.findViewById(R.id.seek_stroke);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_light_config_base;
    }

    /**
     * Listeners are detached while progress is set in code and reattached after, so loading values
     * fires no change callbacks; drawInfo and both converters must already be set by
     * updateDrawInfo.
     */
    @Override
    protected void refreshStatus() {
        // 取消监听
        seekSpeed.setOnSeekBarChangeListener(null);
        seekStroke.setOnSeekBarChangeListener(null);

        // 状态
        seekSpeed.setProgress(speedConverter.toProgress(drawInfo.getSpeed()));
        seekStroke.setProgress(strokeConverter.toProgress(drawInfo.getStrokeWidth()));

        // 监听
        seekSpeed.setOnSeekBarChangeListener(this);
        seekStroke.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == seekSpeed) {
                // 速度值
                drawInfo.setSpeed(speedConverter.toValue(progress));
            } else if (seekBar == seekStroke) {
                // 宽度
                drawInfo.setStrokeWidth(strokeConverter.toValue(progress));
            }

            notifyListener();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
