/*
 * Lets the user turn the charging light on or off, choose whether it runs full screen, and pick
 * its light style, all stored in the shared EdgeConfig instance. onCreateView binds the two
 * checkboxes and the style button through initViews, and onActivityCreated loads the saved flags
 * and style name into them. The style button opens LightConfigActivity with the current or default
 * draw info. onActivityResult then stores the returned named, enabled ConfigDrawInfo as the
 * charging style and saves the config.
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

public class ChargingConfigFragment extends BaseFragment {

    /**
     * Request code for the style editor; it differs from the 9882 to 9884 used by the sibling
     * config fragments.
     */
    private static final int REQUEST_SELECT_LIGHT_CONFIG = 9881;
    private CheckBox enableCharging;
    private CheckBox fullScreen;
    private Button style;
    /**
     * Shared config; each widget change is persisted through save() right away.
     */
    private EdgeConfig config = EdgeConfig.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_charging_config, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableCharging.setChecked(config.isEnableChargingLight());
        // The full-screen flag is restored separately from the enable flag, so the two can differ.
        fullScreen.setChecked(config.isChargingFullScreen());
        EdgeConfig.ConfigDrawInfo chargingDrawInfo = config.getChargingDrawInfo();
        // A null entry means no charging style has been chosen, so the button shows the
        // select-style prompt.
        if (chargingDrawInfo != null) {
            style.setText(chargingDrawInfo.getName());
        } else {
            style.setText(R.string.select_flash_style);
        }
    }

    private void initViews(View view) {
        enableCharging = view.findViewById(R.id.check_charging_enable);
        fullScreen = view.findViewById(R.id.check_charging_fullscreen);
        style = view.findViewById(R.id.btn_charging_style);

        enableCharging.setOnClickListener(v -> {
            config.setEnableChargingLight(((CheckBox) v).isChecked());
            config.save();
        });
        // The full-screen flag is saved on its own click, independent of whether the charging
        // light is enabled.
        fullScreen.setOnClickListener(v -> {
            config.setChargingFullScreen(((CheckBox) v).isChecked());
            config.save();
        });
        style.setOnClickListener(v -> doSelectStyle());
    }

    private void doSelectStyle() {
        DrawInfo defaultDraw = DrawerManager.getDefaultDrawInfo();
        EdgeConfig.ConfigDrawInfo chargingDrawInfo = config.getChargingDrawInfo();
        // The editor starts from the saved charging style, or from DrawerManager's default when
        // none is saved.
        DrawInfo old = chargingDrawInfo == null ? defaultDraw : chargingDrawInfo.getDrawInfo();
        LightConfigActivity.edit(this, old, REQUEST_SELECT_LIGHT_CONFIG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_LIGHT_CONFIG) {
            DrawInfo info = LightConfigActivity.getResult(data);
            String name = data.getStringExtra("__name");
            // The result is kept only when a draw info and a non-blank name both came back; the
            // name becomes the button label and is stored with the style.
            if (info != null && !StringUtils.isBlank(name)) {
                saveChargingDrawInfo(name, info);
            }
        }
    }

    private void saveChargingDrawInfo(String name, DrawInfo info) {
        style.setText(name);
        EdgeConfig.ConfigDrawInfo cfgDrawInfo = new EdgeConfig.ConfigDrawInfo(info, name);
        // The new entry is marked enabled before it replaces any earlier charging style.
        cfgDrawInfo.setEnabled(true);
        config.setChargingDrawInfo(cfgDrawInfo);
        config.save();
    }

    //=================implements methods of BaseFragment=================

    @NonNull
    @Override
    protected String getName() {
        return "充电灯光";
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.charging_light);
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }

}
