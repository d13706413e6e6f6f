/*
 * Adds up to five color swatches to the speed and stroke page. refreshStatus shows one swatch per
 * color in drawInfo, hides the unused ones and gives each shown swatch a click listener. A click
 * opens a color picker whose choice is written back into the colors array and reported to the
 * listener.
 */
package cn.zendenia.light.frag2.config;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendenia.light.R;
import cn.zendenia.light.view2.EdgeColorPicker;
import cn.zendenia.light.view2.RoundView;

/**
 * 颜色配置界面
 *      5自定义颜色选择
 */
public class ColorsConfigFragment extends BaseConfigFragment {
    // 控件
    private RoundView[] roundViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 控件
        roundViews = new RoundView[5];
        roundViews[0] = view.findViewById(R.id.round_view1);
        roundViews[1] = view.findViewById(R.id.round_view2);
        roundViews[2] = view.findViewById(R.id.round_view3);
        roundViews[3] = view.findViewById(R.id.round_view4);
        roundViews[4] = view.findViewById(R.id.round_view5);

        return view;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.frag_light_config_colors;
    }

    @Override
    protected void refreshStatus() {
        super.refreshStatus();

        // 颜色
        int[] colors = drawInfo.getColors();

        // Caps the swatches at five and at the number of colors: 3 colors show swatches 0 to 2 and
        // hide 3 and 4, while 7 colors show only the first 5.
        int min = Math.min(colors.length, roundViews.length);

        // 控件显示
        for (int i = 0; i < min; i++) {
            RoundView roundView = roundViews[i];
            roundView.setVisibility(View.VISIBLE);
            roundView.updateColor(colors[i]);
            // Copied to a final local so the click listener keeps this swatch's index.
            final int index = i;

            // 点击事件
            roundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doChangeColor(index);
                }
            });
        }

        // 隐藏多余的View
        for (int i = min; i < roundViews.length; i++) {
            roundViews[i].setVisibility(View.GONE);
        }
    }


    /**
     * 改变某一个颜色
     */
    private void doChangeColor(final int index) {
        Context context = getContext();

        new EdgeColorPicker(roundViews[index].getColor(), new EdgeColorPicker.ColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                roundViews[index].updateColor(color);
                // The swatch and the array slot at the same index are updated together so the
                // display matches what is sent on to the listener.
                drawInfo.getColors()[index] = color;

                notifyListener();
            }
        }).show(context);
    }
}
