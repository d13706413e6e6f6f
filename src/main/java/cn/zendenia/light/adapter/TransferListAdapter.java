/*
 * Fills the item_transfer row for one withdrawal record: the amount, the request time formatted by
 * the base class, and the status text exactly as stored in the record.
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
 * 提现列表：每行显示金额、申请时间和处理状态。
 */
public class TransferListAdapter extends RecordListAdapter<ListApi.Transfer> {

    public TransferListAdapter(Activity activity, List<ListApi.Transfer> dataList) {
        super(activity, dataList, R.layout.item_transfer);
    }

    @Override
    protected void bind(View view, ListApi.Transfer transfer) {
        TextView amount = view.findViewById(R.id.transfer_amount);
        TextView time = view.findViewById(R.id.transfer_time);
        TextView status = view.findViewById(R.id.transfer_status);
        // Example: an amount of 50 shows as "提现 50 元".
        amount.setText("提现 " + transfer.getAmount() + " 元");
        time.setText(dateFormat.format(new Date(transfer.getCreateTime())));
        // The status is shown as received, without any mapping.
        status.setText(transfer.getStatus());
    }
}
