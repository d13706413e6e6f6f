/*
 * Fills the item_income row for one income record: the remark with a fallback label, the creation
 * time formatted by the base class, and the amount with a plus sign.
 */
package cn.zendenia.light.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.zendenia.light.api.ListApi;
import cn.zendenia.light3.R;

import java.util.Date;
import java.util.List;

/**
 * 收入列表：每行显示来源、时间和金额。
 */
public class IncomeListAdapter extends RecordListAdapter<ListApi.Income> {

    public IncomeListAdapter(Activity activity, List<ListApi.Income> dataList) {
        super(activity, dataList, R.layout.item_income);
    }

    @Override
    protected void bind(View view, ListApi.Income income) {
        TextView remark = view.findViewById(R.id.income_remark);
        TextView time = view.findViewById(R.id.income_time);
        TextView amount = view.findViewById(R.id.income_amount);
        // A null remark shows the generic income label instead.
        remark.setText(income.getRemark() == null ? "收入" : income.getRemark());
        time.setText(dateFormat.format(new Date(income.getCreateTime())));
        // Example: an amount of 12.5 shows as "+12.5 元".
        amount.setText("+" + income.getAmount() + " 元");
    }
}
