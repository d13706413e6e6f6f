/*
 * Runs the line-shape picker shared by several config pages: four buttons, each with a mask view
 * that marks the chosen shape. A button click shows its mask, hides the others, stores a shape
 * code as extraShape in the owning fragment's extra info and notifies the listener. refreshStatus
 * reads that code back and shows the matching mask without storing or notifying. It relies on
 * package access to the fragment's extra info and notify methods.
 */
package cn.zendenia.light.frag2.config;

import android.view.View;

import cn.zendenia.light.R;

/**
 * 形状配置帮助类
 */
public class ShapeConfigHelper {
    // 控件
    private View[] maskViews;
    private DrawerConfigFragment fragment;

    public ShapeConfigHelper(DrawerConfigFragment fragment, View parent) {
        // 控件
        this.fragment = fragment;

        // Each of these ids and the four button ids below must exist in parent, because the
        // lookups are used without checks.
        maskViews = new View[4];
        maskViews[0] = parent.findViewById(R.id.mask_line_solid);
        maskViews[1] = parent.findViewById(R.id.mask_line_dash);
        maskViews[2] = parent.findViewById(R.id.mask_line_ball);
        maskViews[3] = parent.findViewById(R.id.mask_line_heart);

        // 按钮点击事件
        parent.findViewById(R.id.line_solid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(R.id.mask_line_solid, true);
            }
        });

        parent.findViewById(R.id.line_ball).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(R.id.mask_line_ball, true);
            }
        });

        parent.findViewById(R.id.line_dash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(R.id.mask_line_dash, true);
            }
        });

        parent.findViewById(R.id.line_heart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(R.id.mask_line_heart, true);
            }
        });
    }

    /**
     * 选择View
     * @param id 要选择的
     * @param notify 是否通知扩展也改变
     */
    private void selectView(int id, boolean notify) {
        // mask显示状态
        for (View v : maskViews) {
            if (v.getId() == id) {
                v.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps every mask's space in the layout.
                v.setVisibility(View.INVISIBLE);
            }
        }

        if (notify) {
            // 扩展修改
            if (id == R.id.mask_line_solid) {
                fragment.updateExtraInfo("extraShape", 0);
            } else if (id == R.id.mask_line_dash) {
                fragment.updateExtraInfo("extraShape", 2);
            } else if (id == R.id.mask_line_ball) {
                fragment.updateExtraInfo("extraShape", 1);
            } else if (id == R.id.mask_line_heart) {
                fragment.updateExtraInfo("extraShape", 3);
            }
            // 通知监听者
            fragment.notifyListener();
        }
    }

    public void refreshStatus() {
        // 形状
        int shape = fragment.getExtraInfo("extraShape", 0);
        // A code outside 0 to 3 matches no case and leaves the masks as they were.
        switch (shape) {
            case 0:
                selectView(R.id.mask_line_solid, false);
                break;

            case 1:
                selectView(R.id.mask_line_ball, false);
                break;

            case 2:
                selectView(R.id.mask_line_dash, false);
                break;

            case 3:
                selectView(R.id.mask_line_heart, false);
                break;
        }
    }
}
