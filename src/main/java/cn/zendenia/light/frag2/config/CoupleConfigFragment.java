/*
 * Color swatch page with one extra ratio seek bar whose value is kept as a float in the extra
 * info. The converter, key and default come from the overridable createConverter, getExtraKey and
 * getDefaultValue, so a subclass can reuse the page for another ratio stored under its own key.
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

public class CoupleConfigFragment extends ColorsConfigFragment {
    // 控件
    private SeekBar seekRatio;
    private ProgressConverter converter;

    public CoupleConfigFragment() {
        super();
        // createConverter is called from the constructor, so an override runs before the
        // subclass's own fields are set and must not depend on them.
        converter = createConverter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        seekRatio = view.findViewById(R.id.seek_ratio);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_light_config_couple;
    }

    @Override
    protected void refreshStatus() {
        super.refreshStatus();

        // 比例
        seekRatio.setOnSeekBarChangeListener(null);
        // Read and write both use getExtraKey, so the key must stay the same for one page; the
        // float default selects the float lookup.
        float ratio = getExtraInfo(getExtraKey(), getDefaultValue());
        seekRatio.setProgress(converter.toProgress(ratio));
        seekRatio.setOnSeekBarChangeListener(this);
    }

    protected ProgressConverter createConverter() {
        return new DefaultProgressConverter(0.02f, 0.4f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar == seekRatio) {
            // 比例
            float value = converter.toValue(progress);
            updateExtraInfo(getExtraKey(), value);
            notifyListener();
            return;
        }

        super.onProgressChanged(seekBar, progress, fromUser);
    }

    protected float getDefaultValue() {
        return 0.2f;
    }

    protected String getExtraKey() {
        return "extraCoupleRatio";
    }
}
