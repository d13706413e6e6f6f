/*
 * Shows every preset in a two-column grid grouped by category and writes a chosen one into the
 * edge-light configuration for the scene passed in the arguments. A tap stores the preset
 * unchanged for the launcher, music or charging scene, saves, previews it and shows a toast. A
 * long press opens the light editor, and the edited result comes back through onActivityResult to
 * be stored for the same scene. The scene is read in onActivityCreated before the grid is built,
 * so both paths use the value from the arguments.
 */
package cn.zendenia.light.frag2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.PresetManager;
import cn.zendenia.light.frag.BaseFragment;
import cn.zendenia.light.frag.RightBtnListener;
import cn.zendenia.light.utils.LightUtils;

import java.util.List;

/**
 * 效果预设画廊 Fragment
 * 用于展示和管理预设效果
 */
public class PresetGalleryFragment extends BaseFragment {

    /**
     * Argument key read as an int scene code; the SCENE_ constants below are its values.
     */
    public static final String EXTRA_SCENE = "scene";
    public static final int SCENE_NOTIFY = 0;
    public static final int SCENE_UI = 1;
    public static final int SCENE_LAUNCHER = 2;
    public static final int SCENE_MUSIC = 3;
    public static final int SCENE_CHARGING = 4;

    /**
     * Request code that ties the editor launched by a long press to its result in
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_PRESET = 9900;

    /**
     * Defaults to the launcher scene when there are no arguments or the key is missing.
     */
    private int scene = SCENE_LAUNCHER;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_preset_gallery, null);
        recyclerView = view.findViewById(R.id.preset_recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 获取场景参数
        Bundle arguments = getArguments();
        if (arguments != null) {
            scene = arguments.getInt(EXTRA_SCENE, SCENE_LAUNCHER);
        }

        setupRecyclerView();
    }

    /**
     * 设置 RecyclerView
     */
    private void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        // Without an attached activity there is no context for the adapter or the layout manager,
        // so the grid stays empty.
        if (activity == null) return;

        List<PresetManager.Preset> presets = PresetManager.getPresets();
        PresetAdapter adapter = new PresetAdapter(activity, presets);

        adapter.setOnPresetClickListener(new PresetAdapter.OnPresetClickListener() {
            @Override
            public void onPresetClick(PresetManager.Preset preset, int position) {
                applyPreset(preset);
            }

            @Override
            public void onPresetLongClick(PresetManager.Preset preset, int position) {
                // 长按编辑预设
                LightConfigActivity.edit(PresetGalleryFragment.this,
                        preset.getDrawInfo(), REQUEST_EDIT_PRESET);
            }
        });

        recyclerView.setAdapter(adapter);

        // Span count 2 pairs with PresetAdapter's span lookup, which gives headers 2 spans and
        // presets 1.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 应用预设到对应场景
     */
    private void applyPreset(PresetManager.Preset preset) {
        EdgeConfig config = EdgeConfig.getInstance();
        DrawInfo info = preset.getDrawInfo();
        String name = preset.getName();

        String sceneName = "";
        // Only the launcher, music and charging cases write to the config. Each wraps the preset's
        // draw info and name in a new enabled ConfigDrawInfo and saves at once. For any other
        // scene value the switch does nothing and sceneName stays empty.
        switch (scene) {
            case SCENE_LAUNCHER:
                EdgeConfig.ConfigDrawInfo launcherInfo = new EdgeConfig.ConfigDrawInfo(info, name);
                launcherInfo.setEnabled(true);
                config.setLauncherDrawInfo(launcherInfo);
                config.save();
                sceneName = "桌面闪光";
                break;
            case SCENE_MUSIC:
                EdgeConfig.ConfigDrawInfo musicInfo = new EdgeConfig.ConfigDrawInfo(info, name);
                musicInfo.setEnabled(true);
                config.setMusicDrawInfo(musicInfo);
                config.save();
                sceneName = "音乐派对";
                break;
            case SCENE_CHARGING:
                EdgeConfig.ConfigDrawInfo chargeInfo = new EdgeConfig.ConfigDrawInfo(info, name);
                chargeInfo.setEnabled(true);
                config.setChargingDrawInfo(chargeInfo);
                config.save();
                sceneName = "充电灯光";
                break;
        }

        // Preview and toast follow the switch whatever the scene. The message is the scene name
        // followed by a fixed suffix; for the launcher it reads 桌面闪光效果已应用.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LightUtils.preview(activity, info);
            Toast.makeText(activity, sceneName + "效果已应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled edits, or results for other request codes, leave the configuration untouched.
        if (requestCode == REQUEST_EDIT_PRESET && resultCode == Activity.RESULT_OK) {
            DrawInfo info = LightConfigActivity.getResult(data);
            String name = data.getStringExtra(LightConfigActivity.EXTRA_DRAW_NAME);

            if (info != null) {
                // 保存到当前场景
                EdgeConfig config = EdgeConfig.getInstance();
                // A missing name extra is stored as an empty string rather than null.
                EdgeConfig.ConfigDrawInfo configInfo = new EdgeConfig.ConfigDrawInfo(info, name != null ? name : "");
                configInfo.setEnabled(true);

                switch (scene) {
                    case SCENE_LAUNCHER:
                        config.setLauncherDrawInfo(configInfo);
                        break;
                    case SCENE_MUSIC:
                        config.setMusicDrawInfo(configInfo);
                        break;
                    case SCENE_CHARGING:
                        config.setChargingDrawInfo(configInfo);
                        break;
                }

                // Save runs once after the switch and covers whichever setter was called.
                config.save();

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.preset_applied, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.preset_gallery);
    }

    @Override
    protected String getName() {
        return "效果预设";
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }
}
