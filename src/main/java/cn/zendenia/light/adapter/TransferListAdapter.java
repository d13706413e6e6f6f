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
 * 提现列表：每行显示金额、申请时间和处理状态。
 */
public class TransferListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ListApi.Transfer> dataList;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);

    public TransferListAdapter(Activity activity, List<ListApi.Transfer> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ListApi.Transfer getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_transfer, null);
        }
        ListApi.Transfer transfer = getItem(position);
        TextView amount = convertView.findViewById(R.id.transfer_amount);
        TextView time = convertView.findViewById(R.id.transfer_time);
        TextView status = convertView.findViewById(R.id.transfer_status);
        amount.setText("提现 " + transfer.getAmount() + " 元");
        time.setText(dateFormat.format(new Date(transfer.getCreateTime())));
        status.setText(transfer.getStatus());
        return convertView;
    }
}
