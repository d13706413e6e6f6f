/*
 * Binds a list of AppLightData rows to an AdapterView. Each bind inflates or recycles
 * item_app_light, fills in the icon, label and check state, and wires three click handlers that
 * pass changes to SelectAppFragment and then rebind the list. setDataList swaps in either the
 * whole list or a name-filtered one and refreshes. Icons are looked up once per package through
 * iconCache. Each AppLightData owns one AppLightEntity, so the fragment saves and deletes through
 * the same object the row shows.
 */
package cn.zendenia.light.adapter2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.frag2.SelectAppFragment;
import cn.zendenia.light.utils.AODUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用列表（通知闪光 / 界面闪光）：每行显示图标、名称、勾选框和样式按钮。
 * 勾选和换样式都交给 SelectAppFragment 处理（保存、删除、会员判断）。
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Context used to inflate each new row view.
     */
    private final Activity activity;
    private final SelectAppFragment fragment;
    /**
     * Either the caller's own list or a filtered copy built in setDataList; it may be null, which
     * getCount reports as zero rows.
     */
    private List<AppLightData> dataList;

    /**
     * Icons are read from PackageManager once per package and reused by recycled rows.
     */
    private final Map<String, Drawable> iconCache = new HashMap<>();

    public AppListAdapter(Activity activity, List<AppLightData> dataList, SelectAppFragment fragment) {
        this.activity = activity;
        this.dataList = dataList;
        this.fragment = fragment;
    }

    /**
     * 按名称过滤后显示；过滤词为空时显示整个列表。
     */
    public void setDataList(List<AppLightData> dataList, String filter) {
        if (AODUtils.isBlank(filter)) {
            // With no filter the caller's list object itself is kept, not a copy.
            this.dataList = dataList;
        } else {
            // Matching is a case-insensitive substring search: filter "clo" is lower-cased and
            // found in "alarm clock", so that row stays. Rows with a null label are dropped only
            // on this path.
            String key = filter.toLowerCase();
            List<AppLightData> list = new ArrayList<>();
            for (AppLightData data : dataList) {
                if (data.getLabel() != null && data.getLabel().toLowerCase().contains(key)) {
                    list.add(data);
                }
            }
            this.dataList = list;
        }
        // Rebinds every visible row so the new list shows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public AppLightData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the filter changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
        // inflated view.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_app_light, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.label = convertView.findViewById(R.id.app_label);
            holder.check = convertView.findViewById(R.id.app_check);
            holder.style = convertView.findViewById(R.id.app_style);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppLightData data = getItem(position);
        holder.icon.setImageDrawable(getIcon(data.getPackageName()));
        holder.label.setText(data.getLabel());
        // The checked state is read on every bind, since update() may revert it for non-VIP users.
        holder.check.setChecked(data.isChecked());
        // Only a checked app has a stored row whose style can be changed.
        holder.style.setVisibility(data.isChecked() ? View.VISIBLE : View.INVISIBLE);

        // Listeners are set anew on each bind, so a recycled row's handlers close over the data
        // now shown in it, not the data it showed before.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the CheckBox has already toggled itself, so its state
                // is the user's new choice; the data is updated before the fragment sees it.
                data.setChecked(holder.check.isChecked());
                fragment.update(data);
                // Rebinding afterwards shows or hides the style button to match the new checked
                // state.
                notifyDataSetChanged();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row goes through the CheckBox: performClick toggles it and
                // runs the listener above, so both paths share one code path.
                holder.check.performClick();
            }
        });
        holder.style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.doChangeStyle(data);
            }
        });
        return convertView;
    }

    private Drawable getIcon(String packageName) {
        // A package whose lookup returned null is cached as null too, since containsKey is then
        // true, so the lookup is not repeated for it.
        if (!iconCache.containsKey(packageName)) {
            iconCache.put(packageName, AODUtils.getDrawableOfPackage(packageName));
        }
        return iconCache.get(packageName);
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox check;
        TextView style;
    }

    /**
     * 列表中的一个应用。它包着一个固定的 AppLightEntity，保存时写回的 id 和删除时清零的 id
     * 都留在这个对象上，所以之后的保存和删除总是落在同一行。
     */
    public static class AppLightData {

        private final String label;
        private boolean checked;
        /**
         * Holds the package, light type and draw info; the label and checked state live only on
         * the wrapper.
         */
        private final AppLightEntity entity = new AppLightEntity();

        /**
         * type is stored as the entity's light type; every new item starts with DrawerManager's
         * default draw info until setDrawInfo replaces it.
         */
        public AppLightData(int type, String label, String packageName) {
            this.label = label;
            entity.setLightType(type);
            entity.setPackageName(packageName);
            entity.setDrawInfo(DrawerManager.getDefaultDrawInfo());
        }

        public String getPackageName() {
            return entity.getPackageName();
        }

        public String getLabel() {
            return label;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public DrawInfo getDrawInfo() {
            return entity.getDrawInfo();
        }

        public void setDrawInfo(DrawInfo drawInfo) {
            entity.setDrawInfo(drawInfo);
        }

        public void setId(Long id) {
            entity.setId(id);
        }

        public AppLightEntity getEntity() {
            return entity;
        }
    }
}
