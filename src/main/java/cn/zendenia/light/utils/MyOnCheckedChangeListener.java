/*
 * Filters RadioGroup check events so subclasses receive handleRadioId only for a real selection,
 * skipping a cleared group (-1) and RadioButtons that are not checked.
 */
package cn.zendenia.light.utils;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public abstract class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (-1 == checkedId) {
            return;
        }
        View view = radioGroup.findViewById(checkedId);

        // A missing id or a view that is not a RadioButton fails this test and still reaches
        // handleRadioId.
        if (view instanceof RadioButton) {
            if (!((RadioButton) view).isChecked()) {
                return;
            }
        }

        handleRadioId(checkedId);
    }

    protected abstract void handleRadioId(int checkedId);
}
