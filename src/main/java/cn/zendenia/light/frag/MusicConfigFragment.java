/*
 * Builds the settings page for the music flash: checkboxes, a style button, a background button
 * and a preview button, all bound to the shared EdgeConfig. onActivityCreated copies the stored
 * values into the widgets, and each click listener writes the new value back and calls save() at
 * once. Choosing a style goes through LightConfigActivity and returns in onActivityResult. A
 * background image goes through MediaSelector and is copied into app storage. The spectrum option
 * is the only one gated on runtime permissions.
 */
package cn.zendenia.light.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.activity.MusicActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.EdgeConfig.ConfigDrawInfo;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.media.MediaSelector;
import cn.zendenia.light.permission.EdgePermission;
import cn.zendenia.light.permission.PermissionDialog;
import cn.zendenia.light.permission.PermissionUtils;
import cn.zendenia.light.utils.CollectionUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.IOUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.StringUtils;

import java.io.File;
import java.util.List;

public class MusicConfigFragment extends BaseFragment {

    private final static int REQUEST_PHOTO = 12233;
    /**
     * Request code passed to LightConfigActivity.edit; onActivityResult acts only on results that
     * carry this code.
     */
    private final static int REQUEST_SELECT_LIGHT_CONFIG = 9875;

    private Button style;
    private CheckBox music;
    private CheckBox showControl;
    private CheckBox showClock;
    private CheckBox showSpectrum;
    private CheckBox showClose;
    private Button musicImage;
    /**
     * Shared settings object. The widgets are filled from it on start, and every listener writes
     * to it and then calls save(), so the stored values follow the checkboxes.
     */
    private EdgeConfig config = EdgeConfig.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_music_config, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, because initViews in onCreateView has already assigned every
        // widget field used here.
        music.setChecked(config.isMusicBlack());
        showControl.setChecked(config.isShowMusicControls());
        showClose.setChecked(config.isShowClose());
        showClock.setChecked(config.isShowClock());

        ConfigDrawInfo info = config.getMusicDrawInfo();
        if (info != null) {
            // The style button shows the stored style's display name, or a prompt string when no
            // music draw info has been chosen yet.
            style.setText(info.getName());
        } else {
            style.setText(R.string.select_flash_style);
        }

        // Spectrum shows as checked only when all its permissions are granted and the stored
        // flag is on. A stored true otherwise shows unchecked, and the saved value stays
        // unchanged.
        List<EdgePermission> permissions = PermissionUtils.getMusicSpectrumPermissions(getActivity());
        if (PermissionUtils.hasAllPermission(getActivity(), permissions, false) && config.isShowSpectrum()) {
            showSpectrum.setChecked(true);
        } else {
            showSpectrum.setChecked(false);
        }
        // Only whether a background path is set is shown, not the path. A blank path, left by
        // clearing or by a copy that returned no file, reads as unset.
        if (StringUtils.isNotBlank(config.getMusicImage())) {
            musicImage.setText(R.string.has_set);
        } else {
            musicImage.setText(R.string.un_set);
        }
    }

    private void initViews(View view) {
        music = view.findViewById(R.id.check_music);
        showControl = view.findViewById(R.id.check_show_control);
        showClock = view.findViewById(R.id.check_show_clock);
        showSpectrum = view.findViewById(R.id.check_show_spectrum);
        // Spectrum goes through doShowSpectrum rather than saving directly, because turning it on
        // depends on permissions.
        showSpectrum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShowSpectrum();
            }
        });
        showClose = view.findViewById(R.id.check_show_close);
        style = view.findViewById(R.id.btn_style);
        musicImage = view.findViewById(R.id.btn_edit_background);

        // Each plain checkbox writes its new checked state straight into config and saves at once;
        // there is no separate apply step.
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setMusicBlack(((CheckBox) view).isChecked());
                config.save();
            }
        });

        showControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setShowMusicControls(((CheckBox) view).isChecked());
                config.save();
            }
        });

        showClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setShowClock(((CheckBox) view).isChecked());
                config.save();
            }
        });

        showClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setShowClose(((CheckBox) view).isChecked());
                config.save();
            }
        });

        style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectStyle();
            }
        });

        view.findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPreview();
            }
        });

        // The whole background panel and the background button open the same chooser.
        view.findViewById(R.id.panel_music_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectBg();
            }
        });

        musicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSelectBg();
            }
        });
    }

    void doSelectPhoto() {

        // The picked uri is handed to copyToFolder, which copies the file and updates both the
        // config path and the button label.
        MediaSelector.selectImage(getActivity(), uri -> {
            Log.i("MusicConfig", "uri=" + uri);
            copyToFolder(getActivity(), uri);
        });
    }

    private void doSelectBg() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setItems(R.array.select_music_bg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Item 0 clears the background path and shows it as unset; item 1 starts
                        // the photo picker. Dismissing the dialog, or any other index, changes
                        // nothing.
                        switch (i) {
                            case 0:
                                config.setMusicImage("");
                                config.save();
                                musicImage.setText(R.string.un_set);
                                StatUtils.onFlash("音乐闪光-黑背景");
                                break;

                            case 1:
                                doSelectPhoto();
                                break;
                        }
                    }
                })
                .setTitle(R.string.pls_select_call_bg)
                .setCancelable(true)
                .show();
    }

    private void doSelectStyle() {
        // The editor is seeded with the stored music style, or with DrawerManager's default when
        // none is stored. The edited style comes back through onActivityResult under
        // REQUEST_SELECT_LIGHT_CONFIG.
        DrawInfo selectedDrawInfo = DrawerManager.getDefaultDrawInfo();
        ConfigDrawInfo info = config.getMusicDrawInfo();
        if (info != null) {
            selectedDrawInfo = info.getDrawInfo();
        }
        LightConfigActivity.edit(this, selectedDrawInfo, REQUEST_SELECT_LIGHT_CONFIG);
    }

    private void doPreview() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Preview needs a stored style. Without one an error popup is shown and MusicActivity is
        // not started.
        if (config.getMusicDrawInfo() == null) {
            EdgeUtils.showPopup(activity, R.string.error, R.string.please_select_config);
            return;
        }
        MusicActivity.show(activity);
    }

    private void doShowSpectrum() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Checking with permissions missing flips the box back off and opens PermissionDialog. For
        // example, if one permission is missing, hasPermission is false, the box shows unchecked,
        // and false is saved below.
        if (showSpectrum.isChecked()) {
            List<EdgePermission> permissions = PermissionUtils.getMusicSpectrumPermissions(activity);
            boolean hasPermission = hasAllPermissions(permissions);
            showSpectrum.setChecked(hasPermission);
            if (!hasPermission) {

                // Runs once the dialog reports success: it re-checks the box and saves true,
                // overwriting the false saved below.
                PermissionDialog.show(activity, permissions, null, () -> {
                    showSpectrum.setChecked(true);
                    config.setShowSpectrum(true);
                    config.save();
                });
            }
        }
        // Reached in both directions: unchecking saves false, and a granted check saves true.
        config.setShowSpectrum(showSpectrum.isChecked());
        config.save();
    }

    private boolean hasAllPermissions(List<EdgePermission> permissions) {
        return PermissionUtils.hasAllPermission(getActivity(), permissions, true);
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.flash_music);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK and the style request code. A null draw info or a blank name leaves the
        // current selection unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_LIGHT_CONFIG) {
            DrawInfo info = LightConfigActivity.getResult(data);
            String name = data.getStringExtra("__name");
            if (info != null && !StringUtils.isBlank(name)) {
                saveMusicDrawInfo(name, info);
            }
        }
    }

    private void saveMusicDrawInfo(String name, DrawInfo info) {
        style.setText(name);
        // The draw info is wrapped with its display name and marked enabled before it becomes the
        // music style. The button text is updated to the same name.
        ConfigDrawInfo cfgDrawInfo = new ConfigDrawInfo(info, name);
        cfgDrawInfo.setEnabled(true);
        config.setMusicDrawInfo(cfgDrawInfo);
        config.save();
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        // This page has no right-hand toolbar button.
        return null;
    }

    private void copyToFolder(Activity activity, Uri uri) {
        try {
            // Copies into the app's external files directory. A null file clears the stored path
            // so the label reads unset. If the copy throws, the exception is printed, and the
            // stored path and label stay as they were.
            File file = IOUtils.copyUriToFile(activity, uri, activity.getExternalFilesDir(null));
            if (file == null) {
                config.setMusicImage("");
            } else {
                config.setMusicImage(file.getAbsolutePath());
            }
            config.save();
            musicImage.setText(file == null ? R.string.un_set : R.string.has_set);
            StatUtils.onFlash("音乐闪光-照片背景");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getName() {
        return "音乐闪光";
    }
}
