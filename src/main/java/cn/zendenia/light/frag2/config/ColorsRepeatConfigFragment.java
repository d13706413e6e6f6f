/*
 * Color swatch page plus a color-repeat seek bar and a line-shape picker, with the repeat count
 * and shape kept in the DrawInfo extra info under extraRepeat and extraShape.
 */
package cn.zendenia.light.frag2.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.zendenia.light.R;

public class ColorsRepeatConfigFragment extends ColorsConfigFragment {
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
        return R.layout.frag_light_config_colors_repeat;
    }

    @Override
    protected void refreshStatus() {
        super.refreshStatus();

        // 重复颜色
        seekColorRepeat.setOnSeekBarChangeListener(null);
        // Repeat is stored one above progress, so the default 20 maps to progress 19 and stored
        // values below 1 clamp to progress 0.
        int repeat = getExtraInfo("extraRepeat", 20) -1;
        seekColorRepeat.setProgress(Math.max(0, repeat));
        seekColorRepeat.setOnSeekBarChangeListener(this);

        helper.refreshStatus();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This bar is handled here and returns early; the speed and stroke bars fall through to
        // the base handler.
        if (fromUser && seekBar == seekColorRepeat) {
            // 重复颜色
            updateExtraInfo("extraRepeat", progress+1);
            notifyListener();
            return;
        }

        super.onProgressChanged(seekBar, progress, fromUser);
    }
}
