/*
 * Builds the general-settings tab: it binds the layout's widgets, fills each one from the shared
 * EdgeConfig instance, then attaches listeners that write every change back and call save().
 * Initial values are applied before listeners are attached, so loading does not trigger writes.
 * The fingerprint checkbox is the exception: its listener is attached first, so the startup
 * setChecked re-runs the permission logic. The off state of the time-window and battery-cutoff
 * options is stored as null, and switching one on stores the defaults 23:00–07:00 or 30%. onResume
 * re-derives the fingerprint option whenever the tab comes back.
 */
package cn.zendenia.light.frag2;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.R;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.frag.TabFragment;
import cn.zendenia.light.permission.EdgePermission;
import cn.zendenia.light.permission.PermissionDialog;
import cn.zendenia.light.permission.PermissionUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.MyOnCheckedChangeListener;

import java.text.DecimalFormat;
import java.util.List;

public class SettingsFragment extends TabFragment {

    private View view;
    private TextView txtDurationUi;
    private SeekBar seekDurationUi;
    private TextView txtDurationMsg;
    private SeekBar seekDurationMsg;
    private RadioGroup groupUnlock;
    private RadioGroup groupShowIcon;
    private RadioGroup groupFlashState;
    private RadioGroup groupAfterLight;
    private View samsungView;
    private CheckBox enableFingerprint;
    private CheckBox adaptiveColorNotify;
    private CheckBox adaptiveColorUi;
    private CheckBox disableBattery;
    private CheckBox disableTime;
    private TextView timeFrom;
    private TextView timeTo;
    private SeekBar batterySeek;
    /**
     * Assigned in onActivityCreated and used by every listener; each interaction mutates it and
     * then calls save(), so changes are persisted one at a time.
     */
    private EdgeConfig config;
    private CheckBox checkPowerSave;
    private TextView btnKeepAliveGuide;
    /**
     * Pads to two digits, so hour 7 and minute 5 give "07" and "05", which join as "07:05".
     * Static, so every instance shares it.
     */
    private static DecimalFormat df = new DecimalFormat("00");

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_settings, null);

        // These cached references are what onActivityCreated and onResume read, so those methods
        // rely on this method having run first.
        txtDurationUi = view.findViewById(R.id.txt_duration_ui);
        seekDurationUi = view.findViewById(R.id.seek_duration_ui);
        txtDurationMsg = view.findViewById(R.id.txt_duration_msg);
        seekDurationMsg = view.findViewById(R.id.seek_duration_msg);
        groupUnlock = view.findViewById(R.id.group_unlock);
        groupShowIcon = view.findViewById(R.id.group_show_icon);
        groupFlashState = view.findViewById(R.id.group_flash_state);
        samsungView = view.findViewById(R.id.for_samsung);
        groupAfterLight = view.findViewById(R.id.group_after_light);
        enableFingerprint = view.findViewById(R.id.check_fingerprint_unlock);
        adaptiveColorNotify = view.findViewById(R.id.check_adaptive_color_notify);
        adaptiveColorUi = view.findViewById(R.id.check_adaptive_color_ui);
        disableTime = view.findViewById(R.id.time_disabled);
        timeFrom = view.findViewById(R.id.time_from);
        timeTo = view.findViewById(R.id.time_to);
        disableBattery = view.findViewById(R.id.battery_disabled);
        batterySeek = view.findViewById(R.id.seek_battery);
        checkPowerSave = view.findViewById(R.id.check_power_save);
        btnKeepAliveGuide = view.findViewById(R.id.btn_keep_alive_guide);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup from here to the end of the method depends on config being set first. onResume
        // also reads this field later.
        config = EdgeConfig.getInstance();

        // 解锁方式
        if (config.getUnlockType() == 0) {
            // Any unlock type other than 0 selects the second option, matching the listener, which
            // writes only 0 or 1.
            groupUnlock.check(R.id.radio_unlock1);
        } else {
            groupUnlock.check(R.id.radio_unlock2);
        }
        // 显示图标
        if (config.isShowIcon()) {
            groupShowIcon.check(R.id.radio1);
        } else {
            groupShowIcon.check(R.id.radio2);
        }
        // 亮光后处理
        if (config.getAfterLight() == 1) {
            // Only a stored 1 selects the first option. Any other value shows the second.
            groupAfterLight.check(R.id.radio_after_light1);
        } else {
            groupAfterLight.check(R.id.radio_after_light2);
        }
        // 闪光状态
        int flashState = config.getFlashState();
        // A value outside 1..3 leaves the group with nothing checked, because there is no default
        // branch.
        switch (flashState) {
            case 1:
                groupFlashState.check(R.id.radio_flash_state1);
                break;
            case 2:
                groupFlashState.check(R.id.radio_flash_state2);
                break;
            case 3:
                groupFlashState.check(R.id.radio_flash_state3);
                break;
        }

        // Attached only after the check() calls above, so filling in the groups does not write
        // back to config.
        groupUnlock.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {
            @Override
            protected void handleRadioId(int checkedId) {
                if (checkedId == R.id.radio_unlock1) {
                    config.setUnlockType(0);
                } else if (checkedId == R.id.radio_unlock2) {
                    config.setUnlockType(1);
                }
                config.save();
            }
        });

        groupShowIcon.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {
            @Override
            protected void handleRadioId(int checkedId) {
                if (checkedId == R.id.radio1) {
                    config.setShowIcon(true);
                } else if (checkedId == R.id.radio2) {
                    config.setShowIcon(false);
                }
                config.save();
            }
        });

        groupAfterLight.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {
            @Override
            protected void handleRadioId(int checkedId) {
                if (checkedId == R.id.radio_after_light1) {
                    config.setAfterLight(1);
                } else {
                    // Any id other than the first option stores 0.
                    config.setAfterLight(0);
                }
                config.save();
            }
        });

        groupFlashState.setOnCheckedChangeListener(new MyOnCheckedChangeListener() {
            @Override
            protected void handleRadioId(int checkedId) {
                if (checkedId == R.id.radio_flash_state1) {
                    config.setFlashState(1);
                } else if (checkedId == R.id.radio_flash_state2) {
                    config.setFlashState(2);
                } else if (checkedId == R.id.radio_flash_state3) {
                    config.setFlashState(3);
                }
                config.save();

                // The choice is saved before the permission check, so states 2 and 3 stay stored
                // whatever happens in the dialog. State 1 skips the check.
                if (checkedId == R.id.radio_flash_state2 || checkedId == R.id.radio_flash_state3) {
                    FragmentActivity activity = getActivity();
                    // Either an enabled accessibility service or the overlay permission passes.
                    // Otherwise the dialog lists the permissions from
                    // PermissionUtils.getTopViewPermissions.
                    if (!hasTopViewPermission(activity)) {
                        PermissionDialog.show(activity, PermissionUtils.getTopViewPermissions(activity), null, null);
                    }
                }
            }
        });

        // The label and position are set before the listener exists, so this setProgress fires no
        // callback and causes no save.
        updateTxtDurationMsg(config.getLightDurationMsg());
        seekDurationMsg.setProgress(config.getLightDurationMsg());
        seekDurationMsg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags refresh the label here. Programmatic setProgress calls update
                // the label themselves.
                if (fromUser) {
                    updateTxtDurationMsg(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Persisting only when the drag ends gives one save per gesture rather than one
                // per progress step.
                int current = seekBar.getProgress();
                updateTxtDurationMsg(current);
                config.setLightDurationMsg(current);
                config.save();
            }
        });

        updateTxtDurationUi(config.getLightDurationUi());
        seekDurationUi.setProgress(config.getLightDurationUi());
        seekDurationUi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateTxtDurationUi(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same drag-end persistence as the message seek bar.
                int current = seekBar.getProgress();
                updateTxtDurationUi(current);
                config.setLightDurationUi(current);
                config.save();
            }
        });

        // The fingerprint option is wired only when EdgeUtils.isSamsung() is true. onResume hides
        // its container otherwise.
        if (EdgeUtils.isSamsung()) {
            enableFingerprint.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    FragmentActivity activity = getActivity();
                    List<EdgePermission> edgePermissions = PermissionUtils.getFingerprintPermissions(activity);
                    // isChecked is overwritten with the permission result. It stays true when
                    // every permission is granted; otherwise it becomes false and the dialog is
                    // shown.
                    isChecked = hasAllPermissions(edgePermissions);
                    if (!isChecked) {
                        // The callback passed to the dialog writes true later. Until then, the
                        // write below stores false.
                        PermissionDialog.show(activity, edgePermissions, v -> {
                            config.setEnableFingerprint(true);
                            config.save();
                        }, null);
                    }
                }
                config.setEnableFingerprint(isChecked);
                config.save();
            });
            // Runs after the listener is attached, so a state change here sends the value through
            // the permission logic again. The box is checked only when the stored flag,
            // accessibility and battery-optimization exemption all hold.
            enableFingerprint.setChecked(isFingerprintShouldEnabled(config, getActivity()));
        }

        View disabledTimeLayout = view.findViewById(R.id.time_disabled_layout);
        // A null DisableTime means the time window is off.
        if (config.getDisableTimeFlash() == null) {
            disableTime.setChecked(false);
            disabledTimeLayout.setVisibility(View.GONE);
        } else {
            disableTime.setChecked(true);
            disabledTimeLayout.setVisibility(View.VISIBLE);
            timeFrom.setText(formatDisableTimeFrom());
            timeTo.setText(formatDisableTimeTo());
        }
        disableTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disabledTimeLayout.setVisibility(View.VISIBLE);
                    // Switching on writes the default window 23:00 to 07:00 without rewriting the
                    // labels. Switching off resets the labels to this same text for the next time
                    // it is switched on.
                    config.setDisableFlashFromTime(23, 0);
                    config.setDisableFlashToTime(7, 0);
                } else {
                    disabledTimeLayout.setVisibility(View.GONE);
                    timeFrom.setText("23:00");
                    timeTo.setText("07:00");
                    // Setting null, rather than only hiding the layout, is what turns the feature
                    // off in config.
                    config.setDisableTimeFlash(null);
                }
                config.save();
            }
        });

        timeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                // The fragment may be detached when the click arrives, and the dialog needs a live
                // activity context.
                if (activity == null) {
                    return;
                }

                EdgeConfig.DisableTime disableTimeFlash = config.getDisableTimeFlash();
                // With no window stored, the picker opens at the default 23:00.
                int h = disableTimeFlash == null ? 23 : disableTimeFlash.getFromHour();
                int m = disableTimeFlash == null ? 0 : disableTimeFlash.getFromMinute();

                // The trailing true selects 24-hour mode, matching the HH:mm labels.
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only the start is changed here; the timeTo picker edits the end.
                        config.setDisableFlashFromTime(hourOfDay, minute);
                        config.save();
                        timeFrom.setText(df.format(hourOfDay) + ":" + df.format(minute));
                    }
                }, h, m, true).show();
            }
        });

        timeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                EdgeConfig.DisableTime disableTimeFlash = config.getDisableTimeFlash();
                // Falls back to 07:00, the same end that is written when the option is switched
                // on.
                int h = disableTimeFlash == null ? 7 : disableTimeFlash.getToHour();
                int m = disableTimeFlash == null ? 0 : disableTimeFlash.getToMinute();
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        config.setDisableFlashToTime(hourOfDay, minute);
                        config.save();
                        timeTo.setText(df.format(hourOfDay) + ":" + df.format(minute));
                    }
                }, h, m, true).show();
            }
        });

        View disableBatteryLayout = view.findViewById(R.id.battery_disabled_layout);
        // A null DisableBattery means the battery cutoff is off. Otherwise getLevel() is the
        // percentage threshold.
        EdgeConfig.DisableBattery disableBat = config.getDisableBatteryFlash();
        if (disableBat == null) {
            disableBattery.setChecked(false);
            // INVISIBLE, unlike the GONE used for the time layout, keeps the row's space reserved.
            disableBatteryLayout.setVisibility(View.INVISIBLE);
        } else {
            disableBattery.setChecked(true);
            disableBatteryLayout.setVisibility(View.VISIBLE);
            updateBatteryThreshold(disableBat.getLevel());
            batterySeek.setProgress(disableBat.getLevel());
        }
        disableBattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disableBatteryLayout.setVisibility(View.VISIBLE);
                    // Switching on stores the default 30% without moving the seek bar. Switching
                    // off resets the bar to 30, so bar and label agree when it is turned on again.
                    config.setDisableBatteryFlash(30);
                    updateBatteryThreshold(30);
                } else {
                    disableBatteryLayout.setVisibility(View.INVISIBLE);
                    updateBatteryThreshold(30);
                    batterySeek.setProgress(30);
                    config.setDisableBatteryFlash(null);
                }
                config.save();
            }
        });

        batterySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateBatteryThreshold(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each drag end stores the new level. Releasing at 15 saves 15, and the label
                // shows the stop_when_battery text followed by " 15%".
                int p = seekBar.getProgress();
                updateBatteryThreshold(p);
                config.setDisableBatteryFlash(p);
                config.save();
            }
        });

        // Each of these three plain toggles is set before its listener is attached, then writes
        // its boolean straight to config.
        adaptiveColorNotify.setChecked(config.isAdaptiveColorNotify());
        adaptiveColorNotify.setOnCheckedChangeListener((buttonView, isChecked) -> {
            config.setAdaptiveColorNotify(isChecked);
            config.save();
        });

        adaptiveColorUi.setChecked(config.isAdaptiveColorUi());
        adaptiveColorUi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            config.setAdaptiveColorUi(isChecked);
            config.save();
        });

        checkPowerSave.setChecked(config.isPowerSaveMode());
        checkPowerSave.setOnCheckedChangeListener((buttonView, isChecked) -> {
            config.setPowerSaveMode(isChecked);
            config.save();
        });

        // Opens the keep-alive guide through the parent fragment manager, since this fragment is
        // itself hosted as a tab.
        btnKeepAliveGuide.setOnClickListener(v ->
                KeepAliveGuideFragment.show(getParentFragmentManager()));
    }

    private void updateBatteryThreshold(int p) {
        // Rebuilds the checkbox text from the localized prefix plus the level. For example, 30
        // gives the prefix, a space, then "30%".
        disableBattery.setText(getResources().getString(R.string.stop_when_battery) + " " + p + "%");
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the fingerprint checkbox is re-derived when the user returns to
        // this screen. If its state differs, setChecked runs the listener, which updates config.
        super.onResume();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (EdgeUtils.isSamsung()) {
            samsungView.setVisibility(View.VISIBLE);
            enableFingerprint.setChecked(isFingerprintShouldEnabled(config, activity));
        } else {
            samsungView.setVisibility(View.GONE);
        }
    }

    private boolean hasAllPermissions(List<EdgePermission> edgePermissions) {
        // True only when PermissionUtils reports that every listed permission is granted for the
        // host activity.
        return PermissionUtils.hasAllPermission(getActivity(), edgePermissions, true);
    }

    private boolean isFingerprintShouldEnabled(EdgeConfig config, Activity activity) {
        // All three must hold. If either system condition is lost, this returns false, and
        // unchecking a checked box makes the listener store false.
        return config.isEnableFingerprint()
                && EdgeUtils.isAccessibilitySettingsOn(activity)
                && EdgeUtils.isIgnoringBatteryOptimizations(activity);
    }

    private boolean isFuckViewShouldShow(Activity activity) {
        // True when EdgeUtils.isChina() holds; otherwise it falls through to the top-view
        // permission check.
        if (EdgeUtils.isChina()) {
            return true;
        }

        if (hasTopViewPermission(activity)) {
            return true;
        }

        return false;
    }

    private boolean hasTopViewPermission(Activity activity) {
        // Either an enabled accessibility service or permission to draw overlays is enough.
        return EdgeUtils.isAccessibilitySettingsOn(activity) || EdgeUtils.canDrawOverlays(activity);
    }

    private String formatDisableTimeFrom() {
        EdgeConfig.DisableTime disableTimeFlash = config.getDisableTimeFlash();
        // Falls back to 23:00 when no window is stored, then pads both parts. For example, 9:30
        // becomes "09:30".
        int h = disableTimeFlash == null ? 23 : disableTimeFlash.getFromHour();
        int m = disableTimeFlash == null ? 0 : disableTimeFlash.getFromMinute();
        return df.format(h) + ":" + df.format(m);
    }

    private String formatDisableTimeTo() {
        EdgeConfig.DisableTime disableTimeFlash = config.getDisableTimeFlash();
        // Same as the start formatter, but reads the end fields and falls back to 07:00.
        int h = disableTimeFlash == null ? 7 : disableTimeFlash.getToHour();
        int m = disableTimeFlash == null ? 0 : disableTimeFlash.getToMinute();
        return df.format(h) + ":" + df.format(m);
    }

    private void updateTxtDurationMsg(int progress) {
        // The raw seek position is handed to EdgeConfig for conversion to display text. It is the
        // same value that gets stored.
        String text = EdgeConfig.getDurationTextMsg(getActivity(), progress);
        txtDurationMsg.setText(text);
    }

    private void updateTxtDurationUi(int progress) {
        // Same conversion as for the message duration, using the UI variant of the text mapping.
        String text = EdgeConfig.getDurationTextUi(getActivity(), progress);
        txtDurationUi.setText(text);
    }

    @Override
    protected String getName() {
        // Supplies the fixed name string that the TabFragment override requires.
        return "tab-通用设置";
    }
}
