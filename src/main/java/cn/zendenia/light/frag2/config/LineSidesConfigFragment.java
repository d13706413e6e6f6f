/*
 * Speed and stroke page with a direction radio group and a color-repeat seek bar, stored in the
 * extra info as extraDirection and extraRepeat. refreshStatus loads both with listeners detached,
 * then attaches a new radio listener each time; user changes are written back and reported.
 */
package cn.zendenia.light.frag2.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import cn.zendenia.light.R;
import cn.zendenia.light.utils.MyOnCheckedChangeListener;

public class LineSidesConfigFragment extends BaseConfigFragment {
    // 控件
    private RadioGroup directionGroup;
    private SeekBar seekColorRepeat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 控件
        seekColorRepeat = view.findViewById(R.id.seek_color_repeat);
        directionGroup = view.findViewById(R.id.group_direction);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_light_config_line_sides;
    }

    @Override
    protected void refreshStatus() {
        super.refreshStatus();

        // 重复颜色
        seekColorRepeat.setOnSeekBarChangeListener(null);
        // Both listeners are removed so that check() and setProgress below do not write the loaded
        // values back.
        directionGroup.setOnCheckedChangeListener(null);

        int direction = getExtraInfo("extraDirection", 1);

        // Only a stored 1 selects the first radio; -1, 0 or any other value selects the second.
        if (direction == 1) {
            directionGroup.check(R.id.radio_direction1);
        } else {
            directionGroup.check(R.id.radio_direction2);
        }

        // Default repeat 4 shows progress 3; stored values below 1 clamp to progress 0.
        int repeat = getExtraInfo("extraRepeat", 4) -1;
        seekColorRepeat.setProgress(Math.max(0, repeat));

        seekColorRepeat.setOnSeekBarChangeListener(this);
        directionGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {
            @Override
            protected void handleRadioId(int radioId) {
                // The first radio saves 1 and the second saves -1; the listener is notified
                // whichever id arrives.
                if (radioId == R.id.radio_direction1) {
                    updateExtraInfo("extraDirection", 1);
                } else if (radioId == R.id.radio_direction2) {
                    updateExtraInfo("extraDirection", -1);
                }
                notifyListener();
            }
        });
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
