package cn.zendenia.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zendenia.light.api.ListApi;
import cn.zendenia.light3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 收入列表：每行显示来源、时间和金额。
 */
public class IncomeListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ListApi.Income> dataList;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);

    public IncomeListAdapter(Activity activity, List<ListApi.Income> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ListApi.Income getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_income, null);
        }
        ListApi.Income income = getItem(position);
        TextView remark = convertView.findViewById(R.id.income_remark);
        TextView time = convertView.findViewById(R.id.income_time);
        TextView amount = convertView.findViewById(R.id.income_amount);
        remark.setText(income.getRemark() == null ? "收入" : income.getRemark());
        time.setText(dateFormat.format(new Date(income.getCreateTime())));
        amount.setText("+" + income.getAmount() + " 元");
        return convertView;
    }
}
