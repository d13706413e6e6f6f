package cn.zendenia.light.utils;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Forwards only real selections: -1 (the group was cleared) and callbacks for a RadioButton that
 * is no longer checked are dropped.
 */
public abstract class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (-1 == i) {
            return;
        }
        View view = radioGroup.findViewById(i);

        if (view instanceof RadioButton) {
            if (!((RadioButton) view).isChecked()) {
                return;
            }
        }

        handleRadioId(i);
    }

    /**
     * Receives the id of the checked button.
     */
    protected abstract void handleRadioId(int i);
}
