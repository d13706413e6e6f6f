/*
 * Shows the saved real-time light entries from DbManager as a list, and lets the user add, edit,
 * send or delete them. onFinishInflate loads the list using only the view's own context, but the
 * add popup and the item options need the activity and helper from setActivity. The add button and
 * the edit option share one text popup, and the current field tells it whether to edit an entry or
 * create one. A new entry copies its display settings from the activity's current entity. After
 * each save or delete, the rows are read again from the database and a new adapter is set.
 */
package cn.zendenia.light.helper.realtime;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.utils.AODUtils;

import java.util.List;
import java.util.Objects;

public class BottomListView extends FrameLayout {
    private ListView listView;
    private Button button;
    private FrameLayout popup;
    private EditText editText;
    /**
     * This is null when the popup adds a new entry; otherwise it holds the list entity being
     * edited. The add button and the edit option set it, and doAdd and doAddText read it.
     */
    private RealLightEntity current;
    private RealTimeBottomViewHelper helper;
    private RealTimeLightActivity activity;

    public BottomListView(Context context) {
        this(context, null);
    }

    public BottomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This must be called before the add button or a list row is used, because both of them use
     * activity and helper.
     */
    public void setActivity(RealTimeLightActivity activity, RealTimeBottomViewHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    // 刷新控件
    private void refreshList() {
        //在数据库中装载所有的数据实体---装载到dataList中
        List<RealLightEntity> dataList = DbManager.getInstance().listRealLight();
        // Every refresh builds a new adapter over a fresh database read, so edits and deletions
        // show up without notifying the old adapter.
        MyAdapter adapter = new MyAdapter(getContext(), dataList);//重新创建了一个适配器
        listView.setAdapter(adapter);//setAdapter方法重新赋值,让ListView刷新一下

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        refreshList();
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        button = findViewById(R.id.btn_add);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // current is cleared so the popup opens empty and doAddText creates a new entity.
                current = null;
                doAdd();//点击添加按钮的时候弹出文字编辑界面
            }
        });
    }

    private void doAdd() {
        // The popup is built only once, added over the whole of the helper's root view, and then
        // shown and hidden by visibility.
        if (popup == null) {
            popup = (FrameLayout) View.inflate(activity, R.layout.real_time_add, null);
            // The click listener makes the popup's backdrop clickable, so taps on it are taken and
            // only logged.
            popup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("list-view", "clicked");
                }
            });
            helper.getViewRoot().addView(popup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));//文字编辑框
            editText = popup.findViewById(R.id.edit_text);
            //取消按钮
            popup.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AODUtils.hideInputMethod(activity, editText);
                    popup.setVisibility(View.GONE);
                }
            });
            //确定按钮
            popup.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is passed on exactly as typed, so an empty field is saved as empty
                    // content.
                    String content = editText.getText().toString();
                    doAddText(content);
                }
            });
        }
        //编辑时填入原文字，添加时清空
        if (current != null) {
            editText.setText(current.getTextContent());
        } else {
            editText.setText("");
        }
        popup.setVisibility(View.VISIBLE);
    }

    private void doAddText(String content) {
        AODUtils.hideInputMethod(activity, editText);
        popup.setVisibility(View.GONE);
        RealLightEntity entity;
        //编辑已有条目
        if (current != null) {
            //此时这个current等于数据库中的一条实体
            current.setTextContent(content);
            entity = current;
        } else {
            //此时为主页面的实体
            RealLightEntity currentLight = activity.getCurrentEntity();
            // Only display fields are copied from the activity's current entity. The id and the
            // rest keep the new entity's defaults.
            entity = new RealLightEntity();//默认初始化字段
            entity.setColorBorder(currentLight.getColorBorder());
            entity.setDrawInfo(currentLight.getDrawInfo());
            entity.setColorText(currentLight.getColorText());
            entity.setBgColor(currentLight.getBgColor());
            entity.setSpeed(currentLight.getSpeed());
            entity.setBlink(currentLight.isBlink());
            entity.setDirection(currentLight.getDirection());
            entity.setTextContent(content);
            entity.setTextSize(currentLight.getTextSize());
            entity.setConfigId(currentLight.getConfigId());
        }
        // One save call handles both the edited entity and the new one, and refreshList then
        // rebuilds the rows.
        DbManager.getInstance().save(entity);
        refreshList();
    }


    // 发送
    private void doSend(final RealLightEntity entity) {
        // A null entity is ignored before any VIP check is made.
        if (entity == null) {
            return;
        }
        VipUtils.doVipAction(activity, new Runnable() {
            @Override
            public void run() {
                // This runs only if doVipAction runs the action. The activity is updated first,
                // then the helper sends the entity, and then the options are closed.
                activity.updateCurrentEntity(entity);
                helper.handleSend(entity);
                helper.hideListOptions();
            }
        });// 会员验证后，renew实体，实现发送
    }

    /**
     * The listeners are set again on the view returned by each showListOptions call, so every
     * button acts on the entity that was last tapped.
     */
    private void showPopWithEntity(final RealLightEntity entity) {
        //为弹出选项的按钮设置监听
        View view = helper.showListOptions();
        //发送
        view.findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSend(entity);
            }
        });
        //编辑
        view.findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // current is set before doAdd so the popup is filled with this entity's text and
                // the save edits it, not a new entry.
                current = entity;
                doAdd();
                helper.hideListOptions();
            }
        });
        //删除
        view.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RealLightEntity currentEntity = activity.getCurrentEntity();
                // Objects.equals also treats two null ids as equal. Compared before the delete,
                // because the entity sent last is the current one itself, whose id is cleared.
                boolean isCurrent = Objects.equals(currentEntity.getId(), entity.getId());
                DbManager.getInstance().delete(entity);
                if (isCurrent) {//如果此entity为正在使用的entity，那么清除其id
                    currentEntity.setId(null);
                }
                refreshList();
                helper.hideListOptions();
            }
        });
        //取消
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.hideListOptions();
            }
        });
    }

    /**
     * Caches a row's child views on the row via setTag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        View container;
        ImageView image;
        TextView text;
    }

    /**
     * 自定义适配器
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
            // The item id is the list position, not the entity's database id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A row is inflated only when there is no recycled view. In both cases the holder is
            // read back from the tag below.
            if (view == null) {
                view = View.inflate(context, R.layout.real_light_list_item, null);
                holder = new ViewHolder();
                //这里的holder保存的是每一项的view
                holder.container = view.findViewById(R.id.container);
                holder.image = view.findViewById(R.id.icon);
                holder.text = view.findViewById(R.id.label);
                view.setTag(holder);
            }

            final RealLightEntity entity = dataList.get(position);
            holder = (ViewHolder) view.getTag();
            //设置文字和背景
            holder.text.setText(entity.getTextContent());
            holder.text.setTextColor(entity.getColorText());
            holder.text.setBackgroundColor(entity.getBgColor());
            //预览图标
            holder.image.setImageResource(DrawerManager.getPreviewResId(entity.getDrawInfo()));
            // The listener is set again on every bind, so a recycled row opens the options for the
            // entity it now shows.
            holder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopWithEntity(entity);
                }
            });
            return view;//返回子布局item
        }
    }
}
