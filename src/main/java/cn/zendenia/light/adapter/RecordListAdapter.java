/*
 * Base list adapter for records returned by the backend. It holds the given list, inflates the row
 * layout only when no recycled row is offered, and delegates filling each row to the subclass's
 * bind.
 */
package cn.zendenia.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 后台返回的记录列表：每条记录一行，行布局由子类填写。
 */
abstract class RecordListAdapter<T> extends BaseAdapter {

    /**
     * One formatter per adapter, used only from getView on the UI thread; SimpleDateFormat is not
     * thread-safe.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
    private final Activity activity;
    private final List<T> dataList;
    private final int layoutId;

    RecordListAdapter(Activity activity, List<T> dataList, int layoutId) {
        this.activity = activity;
        this.dataList = dataList;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never called on it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous record, so bind must set every field it uses.
        if (convertView == null) {
            convertView = View.inflate(activity, layoutId, null);
        }
        bind(convertView, getItem(position));
        return convertView;
    }

    protected abstract void bind(View view, T item);
}
