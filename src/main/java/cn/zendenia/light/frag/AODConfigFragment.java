/*
 * Lets the user turn the always-on-display clock on or off and choose the light style it uses; all
 * state lives in the shared EdgeConfig instance. onCreateView binds the widgets and listeners
 * through initViews, and onActivityCreated then copies the saved flag and style name into them.
 * The style button opens LightConfigActivity seeded with the current or default draw info, and
 * onActivityResult stores the returned named style and saves the config.
 */
package cn.zendenia.light.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.StringUtils;

public class AODConfigFragment extends BaseFragment {

    /**
     * Request code matching the editor's result to this screen; it differs from the 9881 to 9883
     * codes used by the sibling config fragments.
     */
    private static final int REQUEST_SELECT_LIGHT_CONFIG = 9884;
    private CheckBox enableAod;
    private Button style;
    /**
     * Shared config; each change on this screen is written through save() immediately.
     */
    private EdgeConfig config = EdgeConfig.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_aod_config, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableAod.setChecked(config.isEnableAODClock());
        // A null entry means no style has been chosen yet, so the button shows the select-style
        // prompt instead of a name.
        EdgeConfig.ConfigDrawInfo aodDrawInfo = config.getAodDrawInfo();
        if (aodDrawInfo != null) {
            style.setText(aodDrawInfo.getName());
        } else {
            style.setText(R.string.select_flash_style);
        }
    }

    private void initViews(View view) {
        enableAod = view.findViewById(R.id.check_aod_enable);
        style = view.findViewById(R.id.btn_aod_style);

        enableAod.setOnClickListener(v -> {
            // The checkbox already holds its new state when the click arrives, so that state is
            // stored as is.
            config.setEnableAODClock(((CheckBox) v).isChecked());
            config.save();
        });
        style.setOnClickListener(v -> doSelectStyle());
    }

    private void doSelectStyle() {
        DrawInfo defaultDraw = DrawerManager.getDefaultDrawInfo();
        EdgeConfig.ConfigDrawInfo aodDrawInfo = config.getAodDrawInfo();
        // With no stored style, the editor starts from DrawerManager's default draw info.
        DrawInfo old = aodDrawInfo == null ? defaultDraw : aodDrawInfo.getDrawInfo();
        LightConfigActivity.edit(this, old, REQUEST_SELECT_LIGHT_CONFIG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_LIGHT_CONFIG) {
            DrawInfo info = LightConfigActivity.getResult(data);
            String name = data.getStringExtra("__name");
            // The result is kept only when both a draw info and a non-blank name came back,
            // because the name becomes the button label and is stored with the style.
            if (info != null && !StringUtils.isBlank(name)) {
                saveAodDrawInfo(name, info);
            }
        }
    }

    private void saveAodDrawInfo(String name, DrawInfo info) {
        style.setText(name);
        EdgeConfig.ConfigDrawInfo cfgDrawInfo = new EdgeConfig.ConfigDrawInfo(info, name);
        cfgDrawInfo.setEnabled(true);
        config.setAodDrawInfo(cfgDrawInfo);
        config.save();
    }

    //=================implements methods of BaseFragment=================

    @NonNull
    @Override
    protected String getName() {
        return "息屏时钟";
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.aod_clock);
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }

}
