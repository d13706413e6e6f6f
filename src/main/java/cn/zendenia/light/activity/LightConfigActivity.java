/*
 * Lets the user pick a light effect from a horizontal list of drawer providers, tune it, preview
 * it, and return the result to the caller. Callers start it through either edit overload and read
 * the returned effect with getResult. Each list entry holds its own DrawInfo and its own config
 * fragment. Choosing an entry swaps both the config fragment and the edge preview. Edits from the
 * config fragment come back through onConfigChanged and are stored on the chosen entry, so doSave
 * returns them. A user without VIP who picks a VIP effect gets a trial dialog after a delay, and
 * declining it goes back to the last free effect.
 */
package cn.zendenia.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zendenia.light.R;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.DrawerProvider;
import cn.zendenia.light.drawer2.ProgressConverter;
import cn.zendenia.light.frag2.EdgeFragment;
import cn.zendenia.light.frag2.config.DrawerConfigFragment;
import cn.zendenia.light.helper.ShareHelper;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.OnConfigChangedListener;

import java.util.ArrayList;
import java.util.List;

public class LightConfigActivity extends FullScreenActivity implements OnConfigChangedListener {
    /**
     * The input key differs from RESULT_DRAW_INFO, so the caller's original and the edited result
     * are stored under separate keys.
     */
    private static final String EXTRA_DRAW_INFO = "__drawInfo";
    public static final String EXTRA_DRAW_NAME = "__name";
    private static final String RESULT_DRAW_INFO = "__result_drawInfo";

    private EdgeFragment edgeFragment;
    private RecyclerView recyclerView;
    private AdapterData currentData;//正在配置的,非运行的
    private List<AdapterData> dataList;
    private MyAdapter adapter;
    /**
     * A no-argument Handler posts to the looper of the thread that builds the activity; every post
     * and removal of trialRunnable goes through this handler.
     */
    private Handler trialHandler = new Handler();
    /**
     * Holds the pending trial-dialog task so selectData and onDestroy can cancel it; it is null
     * when nothing is scheduled.
     */
    private Runnable trialRunnable;
    private AdapterData lastFreeData;//上次选择的免费效果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_light);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.app_light_config);
        findViewById(R.id.btn_share).setOnClickListener(v -> ShareHelper.share(LightConfigActivity.this));
        // When no effect was passed in, the default DrawInfo is used, so the list still has an
        // effect to match against.
        DrawInfo drawInfo = AODUtils.getDrawInfo(getIntent(), EXTRA_DRAW_INFO);
        if (drawInfo == null) {
            drawInfo = DrawerManager.getDefaultDrawInfo();
        }
        initViews(drawInfo);
        if (currentData == null) {
            selectData(dataList.get(0));
        }
    }

    public static DrawInfo getResult(Intent intent) {
        return AODUtils.getDrawInfo(intent, RESULT_DRAW_INFO);
    }

    /**
     * Puts the selected entry's DrawInfo and label into the result and always reports RESULT_OK;
     * if nothing is selected, the caller gets an empty intent, and getResult gets whatever
     * AODUtils returns for a missing key.
     */
    private void doSave() {
        Intent intent = new Intent();
        if (currentData != null) {
            AODUtils.putDrawInfo(intent, RESULT_DRAW_INFO, currentData.drawInfo);
            intent.putExtra(EXTRA_DRAW_NAME, currentData.label);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews(DrawInfo drawInfo) {
        // The edge fragment and the adapter must exist before selectData runs below, because
        // selectData updates the preview and notifies the adapter.
        edgeFragment = new EdgeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.edge_container, edgeFragment).commit();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        dataList = createDataList(drawInfo);
        adapter = new MyAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        //选择一个
        int position = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).checked) {
                position = i;
                break;
            }
        }
        selectData(dataList.get(position));
        recyclerView.scrollToPosition(position);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    /**
     * Leaving the extra out when drawInfo is null makes onCreate fall back to DrawerManager's
     * default effect.
     */
    public static void edit(final Activity activity, DrawInfo drawInfo, int requestCode) {
        Intent intent = new Intent(activity, LightConfigActivity.class);
        if (drawInfo != null) {
            AODUtils.putDrawInfo(intent, EXTRA_DRAW_INFO, drawInfo);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void edit(Fragment fragment, DrawInfo drawInfo, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), LightConfigActivity.class);
        if (drawInfo != null) {
            AODUtils.putDrawInfo(intent, EXTRA_DRAW_INFO, drawInfo);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds one entry per provider, in provider order. Only the first entry whose defaults equal
     * the incoming effect is marked checked, and that entry takes the caller's DrawInfo instance
     * in place of its own defaults. Setting currentData stops any later equal entry from matching
     * as well.
     */
    private List<AdapterData> createDataList(DrawInfo drawInfo) {
        List<AdapterData> list = new ArrayList<>();
        for (DrawerProvider drawerProvider : DrawerManager.getDrawerProviderList()) {
            AdapterData data = new AdapterData(drawerProvider);
            if (currentData == null) {
                if (DrawerManager.isEquals(data.drawInfo, drawInfo)) {
                    //数据相同,使用drawInfo
                    data.drawInfo = drawInfo;
                    data.checked = true;
                    currentData = data;
                }
            }
            list.add(data);
        }
        return list;
    }

    /**
     * Order matters here. The pending trial is cancelled first, so an old VIP entry cannot open a
     * dialog after the user switches. Then the check marks are reset, the chosen entry's DrawInfo
     * goes to the preview and to its own reused config fragment (with this activity passed in),
     * and the list is redrawn so only this entry shows its mask.
     */
    private void selectData(AdapterData data) {
        if (trialRunnable != null) {
            trialHandler.removeCallbacks(trialRunnable);
            trialRunnable = null;
        }
        for (AdapterData datum : dataList) {
            datum.checked = false;
        }
        data.checked = true;
        this.currentData = data;
        edgeFragment.updateDrawInfo(data.drawInfo);
        DrawerConfigFragment fragment = data.fragment;
        fragment.updateDrawInfo(this, data.drawInfo, data.speedConverter, data.strokeConverter);
        getSupportFragmentManager().beginTransaction().replace(R.id.config_container, fragment).commit();
        adapter.notifyDataSetChanged();
        // The VIP test uses the entry's list position, so dataList must keep the provider order
        // from DrawerManager.
        int index = this.dataList.indexOf(data);
        //vip体验
        DrawerManager.VipChecker vipChecker = DrawerManager.getVipChecker();
        if (vipChecker != null && DrawerManager.isVipEffect(index) && !vipChecker.isVip()) {
            //是vip效果
            if (lastFreeData == null) {
                for (AdapterData adapterData : dataList) {
                    if (!DrawerManager.isVipEffect(dataList.indexOf(adapterData))) {
                        lastFreeData = adapterData;
                        break;
                    }
                }
            }
            trialRunnable = () -> showVipTrialDialog(vipChecker);
            //延时操作
            trialHandler.postDelayed(trialRunnable, 5000);
        } else {
            // Only free effects, or any effect when no VIP checker exists, become the fallback. A
            // VIP user picking a VIP effect leaves lastFreeData unchanged.
            if (vipChecker == null || !DrawerManager.isVipEffect(index)) {
                //免费效果
                lastFreeData = data;
            }
        }
    }

    private void showVipTrialDialog(DrawerManager.VipChecker vipChecker) {
        // The posted task can run while the activity is finishing, and the dialog is skipped in
        // that case.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.vip_trial_title)
                .setMessage(R.string.vip_trial_desc)
                .setPositiveButton(R.string.vip_trial_btn, (dialog, which) -> vipChecker.showBuyDialog(this))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (lastFreeData != null) {
                        selectData(lastFreeData);
                    }
                })
                .setCancelable(false)
                .show();
    }


    @Override
    public void onConfigChanged(DrawInfo drawInfo) {
        currentData.drawInfo = drawInfo;
        edgeFragment.updateDrawInfo(drawInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed trial task so it cannot run after the activity is gone.
        if (trialRunnable != null) {
            trialHandler.removeCallbacks(trialRunnable);
        }
    }


    private static class AdapterData {
        private int imageRes;
        private String label;
        private DrawerConfigFragment fragment;
        private DrawInfo drawInfo;
        private ProgressConverter speedConverter;
        private ProgressConverter strokeConverter;
        private boolean checked;

        public AdapterData(DrawerProvider provider) {
            imageRes = provider.getPreviewResId();
            fragment = provider.createConfigFragment();
            // Takes copy() of the provider's default rather than the default itself, so edits to
            // this entry go to its own DrawInfo.
            drawInfo = provider.getDefaultDrawInfo().copy();
            speedConverter = provider.getSpeedConverter();
            strokeConverter = provider.getStrokeConverter();
            label = provider.getName();
        }

    }

    private class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private List<AdapterData> dataList;
        private Context context;

        public MyAdapter(Context context, List<AdapterData> list) {
            this.context = context;
            this.dataList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with no parent, so the item root's layout params from the XML are not
            // applied.
            return new MyViewHolder(View.inflate(context, R.layout.layout_light_preview, null));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final AdapterData data = dataList.get(position);
            holder.textView.setText(data.label);
            holder.imageView.setImageResource(data.imageRes);
            // The mask marks the checked entry; selectData clears every other entry and redraws
            // the whole list.
            if (data.checked) {
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.GONE);
            }
            // The listener is rebound on each bind, so a recycled holder always selects the entry
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectData(data);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View maskView;
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            maskView = itemView.findViewById(R.id.mask);
            textView = itemView.findViewById(R.id.text);
        }
    }

}
