/*
 * Extends the speed and stroke page with a color-repeat seek bar and a line-shape picker run by
 * ShapeConfigHelper, both stored in the DrawInfo extra info. The repeat bar shares the base
 * listener and is intercepted in onProgressChanged before the base handling.
 */
package cn.zendenia.light.frag2.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.zendenia.light.R;

/**
 * 彩虹边框配置界面
 *      有一个颜色重复选择条
 */
public class ColorfulEdgeConfigFragment extends BaseConfigFragment {
    // 控件
    private SeekBar seekColorRepeat;
    private ShapeConfigHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 控件
        seekColorRepeat = view.findViewById(R.id.seek_color_repeat);

        helper = new ShapeConfigHelper(this, view);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_light_config_colorful_edge;
    }

    @Override
    protected void refreshStatus() {
        super.refreshStatus();

        // 重复颜色
        seekColorRepeat.setOnSeekBarChangeListener(null);
        // Stored repeat counts start at 1 while progress starts at 0, so a stored 20 shows
        // progress 19, and a stored 0 or less is clamped to progress 0.
        int repeat = getExtraInfo("extraRepeat", 20) -1;
        seekColorRepeat.setProgress(Math.max(0, repeat));
        seekColorRepeat.setOnSeekBarChangeListener(this);

        helper.refreshStatus();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar == seekColorRepeat) {
            // 重复颜色
            updateExtraInfo("extraRepeat", progress+1);
            notifyListener();
            return;
        }

        super.onProgressChanged(seekBar, progress, fromUser);
    }
}
