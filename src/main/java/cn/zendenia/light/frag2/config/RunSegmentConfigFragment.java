/*
 * Color swatch page with a seek bar for the color block ratio, a float kept in the extra info
 * under ratio with a default of 0.1. The converter is built once per instance in the constructor,
 * and the ratio bar is routed through the shared seek bar listener.
 */
package cn.zendenia.light.frag2.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.zendenia.light.R;
import cn.zendenia.light.drawer2.DefaultProgressConverter;
import cn.zendenia.light.drawer2.ProgressConverter;

/**
 * 行进色块
 */
public class RunSegmentConfigFragment extends ColorsConfigFragment implements
            SeekBar.OnSeekBarChangeListener {
    // 控件
    private SeekBar seekRatio;
    private ProgressConverter converter;

    public RunSegmentConfigFragment() {
        super();
        converter = new DefaultProgressConverter(0.006f, 0.3f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        seekRatio = view.findViewById(R.id.seek_ratio);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_light_config_run_segment;
    }

    @Override
    protected void refreshStatus() {
        super.refreshStatus();

        // 色块比例
        seekRatio.setOnSeekBarChangeListener(null);
        // Read and write use the same key and converter, so progress and stored value map back and
        // forth through one conversion.
        float ratio = getExtraInfo("ratio", 0.1f);
        seekRatio.setProgress(converter.toProgress(ratio));
        seekRatio.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves on this bar are saved here; other bars go on to the color page and base
        // handlers.
        if (fromUser && seekBar == seekRatio) {
            float value = converter.toValue(progress);
            // 色块比例
            updateExtraInfo("ratio", value);
            notifyListener();
            return;
        }

        super.onProgressChanged(seekBar, progress, fromUser);
    }
}
