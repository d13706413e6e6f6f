/*
 * Lists the saved real-time light entries from the database and lets the user open, edit or delete
 * each one. On every onResume the list is reloaded and a new adapter attached, so changes made in
 * screens launched from here show when the user returns; an empty result swaps the list for the
 * empty view. A tap opens the entry in the real-time editor. A long press offers a three-item menu
 * to open the light by id, edit it, or delete it and reload in place. The title-bar button opens
 * the editor without an entry.
 */
package cn.zendenia.light.frag2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.frag.BaseFragment;
import cn.zendenia.light.frag.RealTimeFragment;
import cn.zendenia.light.frag.RightBtnListener;
import cn.zendenia.light.utils.CollectionUtils;

import java.util.List;

/**
 * 实时闪光列表
 */
public class RealLightListFragment extends BaseFragment {

    private ListView listView;
    private View emptyView;

    /**
     * Cached in each row view's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView image;
        TextView text;
        View container;
    }

    public static void launch(Activity activity) {
        CommonActivity.start(activity, RealLightListFragment.class);
    }

    @Override
    protected String getName() {
        return "实时闪光列表";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_real_light_list, null);
        listView = view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        List<RealLightEntity> dataList = DbManager.getInstance().listRealLight();
        // Both views are toggled with INVISIBLE rather than GONE, so each keeps its layout space
        // while hidden.
        if (CollectionUtils.isEmpty(dataList)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            // A fresh adapter wraps each query result instead of the old one being updated.
            MyAdapter adapter = new MyAdapter(getActivity(), dataList);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.real_time_list);
    }

    @Override
    public String getRightBtnText(Context context) {
        return context.getResources().getString(R.string.add);
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return new RightBtnListener() {
            @Override
            public boolean onClicked(View view) {
                RealTimeFragment.launch(getActivity());
                return false;
            }
        };
    }

    /**
     * Inner, non-static class, so the delete option can call the fragment's refreshList.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;
        private List<RealLightEntity> dataList;

        public MyAdapter(Context context, List<RealLightEntity> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not follow an entry across refreshes that
            // remove rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated and given a ViewHolder; a recycled convertView already
            // carries one in its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.real_light_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.container);
                holder.image = convertView.findViewById(R.id.icon);
                holder.text = convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            }

            final RealLightEntity entity = dataList.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The text, its colour and the preview image all come from the entity; getPreviewResId
            // picks the drawable from its draw info.
            holder.text.setText(entity.getTextContent());
            holder.text.setTextColor(entity.getColorText());
            holder.image.setImageResource(DrawerManager.getPreviewResId(entity.getDrawInfo()));

            // Listeners are set again on each bind, so a recycled row acts on the entity now at
            // this position, which is captured as final.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(entity);
                }
            });

            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(context)
                            .setItems(R.array.real_time_options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index of the chosen entry in
                                    // R.array.real_time_options, so this switch depends on that
                                    // array's order; indexes past 2 do nothing.
                                    switch (which) {
                                        case 0:
                                            RealTimeLightActivity.launchById(context, entity.getId());
                                            break;

                                        case 1: // 编辑
                                            RealTimeFragment.launch(context, entity);
                                            break;

                                        case 2: // 删除
                                            // Deleting and then calling refreshList rebuilds the
                                            // adapter, and an emptied table shows the empty view.
                                            DbManager.getInstance().delete(entity);
                                            refreshList();
                                            break;
                                    }
                                }
                            })
                            .setCancelable(true)
                            .show();
                    // Returning true consumes the long press, so the tap handler does not also
                    // run.
                    return true;
                }
            });

            return convertView;
        }

        /**
         * A tap and the edit option both open RealTimeFragment with the entity.
         */
        private void doSelect(RealLightEntity entity) {
            RealTimeFragment.launch(context, entity);
        }
    }
}
