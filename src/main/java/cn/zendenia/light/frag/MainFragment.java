/*
 * Runs the main tab screen. Each feature switch (notification, UI, launcher, call, charging,
 * alarm, game mode, AOD, torch) reads its state from the EdgeConfig or CallConfig singleton.
 * Clicking a switch checks the needed permissions, writes and saves the new value, and shows or
 * hides the matching settings button. onResume calls refreshStates, which copies both configs back
 * into every checkbox and button and rebuilds the active-effects card, so changes made on the
 * settings screens this class opens appear on return. initView must run first, from doCreateView,
 * because every handler and refresh step uses the views it looks up.
 */
package cn.zendenia.light.frag;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.TextBlinkDrawHelper;
import cn.zendenia.light.frag2.PresetGalleryFragment;
import cn.zendenia.light.frag2.RealLightListFragment;
import cn.zendenia.light.frag2.SelectAppFragment;
import cn.zendenia.light.permission.EdgePermission;
import cn.zendenia.light.permission.PermissionChecker;
import cn.zendenia.light.permission.PermissionDialog;
import cn.zendenia.light.permission.PermissionUtils;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.AppLightUtils;
import cn.zendenia.light.utils.ConfigUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.FlashStatManager;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.utils.TorchUtils;

import java.util.Calendar;
import java.util.List;

public class MainFragment extends TabFragment {
    private View view;
    private CheckBox flashNotify, flashUi, flashLauncher, flashCall;
    private CheckBox flashCharging, flashAlarm, flashGame, flashAod;
    private TextBlinkDrawHelper textBlinkDrawHelper;
    /**
     * Singleton read by refreshStates and written by the switch handlers; each handler follows its
     * setter with save(), so the change is persisted and not only held in memory.
     */
    private EdgeConfig config = EdgeConfig.getInstance();
    /**
     * Settings buttons are shown only while their feature is enabled, and each opens that
     * feature's configuration screen.
     */
    private Button btnSettingMusic, btnSettingUi, btnSettingNotify, btnSettingLauncher, btnSettingCall;
    private Button btnSettingCharging, btnSettingAlarm, btnSettingGame,btnSettingAod;
    private TextView txtStatInfo;
    /**
     * Headings painted with gradient shaders, both here in refreshStates and by
     * textBlinkDrawHelper.
     */
    private TextView realText, callText;
    private View statCard;

    // torch
    private View torchMessageView, torchCallView;
    /**
     * Torch toggles live in their own panels, torchMessageView and torchCallView, which are
     * collapsed while the parent feature is off.
     */
    private CheckBox torchMessage, torchCall;

    // call panel
    private View callPanel;

    /**
     * Request code passed by doConfigLauncherLight and matched in onActivityResult, so only the
     * launcher style editor's result is saved as the launcher config.
     */
    private static final int REQUEST_LAUNCHER_LIGHT_CONFIG = 1235;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated with a null parent, so the root comes back unattached and the fragment base
        // class decides where it goes; the root's XML layout params are not resolved against
        // container.
        view = inflater.inflate(R.layout.frag_main, null);
        // Every field used by refreshStates and the handlers is assigned here, so this must finish
        // before the first onResume.
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the configs on each resume picks up edits made in the activities and
        // fragments this screen launched.
        refreshStates();
        if (textBlinkDrawHelper != null) {
            textBlinkDrawHelper.resume();
        }
    }

    @Override
    public void onPause() {
        // Pairs with resume() in onResume, so the helper only runs between those two callbacks;
        // doDestroy stops it for good.
        super.onPause();
        if (textBlinkDrawHelper != null) {
            textBlinkDrawHelper.pause();
        }
    }

    /**
     * Every switch handler uses this check to decide whether its box may stay checked right away
     * or must wait for the permission dialog.
     */
    private boolean hasAllPermissions(List<EdgePermission> perms) {
        return PermissionUtils.hasAllPermission(getActivity(), perms, true);
    }

    private void refreshStates() {
        final FragmentActivity activity = getActivity();
        // Returns early while detached, since AODUtils.refreshEnableStatus and the resource
        // lookups below need a live activity.
        if (activity == null) {
            return;
        }
        // getWidth() is 0 until the view has been laid out, so the shader is built 180 ms later to
        // make the gradient span the measured text width; CLAMP keeps the end colours past that
        // width.
        realText.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearGradient linearGradient = new LinearGradient(0, 0, realText.getWidth(), 0, AppLightUtils.getColorfulColors(), null,
                        Shader.TileMode.CLAMP);
                realText.getPaint().setShader(linearGradient);
                realText.invalidate();
            }
        }, 180);
        callText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The call heading uses a fixed yellow, green, blue, magenta ramp instead of the
                // colourful palette used for the real-time heading.
                LinearGradient linearGradient = new LinearGradient(0, 0, callText.getWidth(), 0, new int[]{Color.YELLOW, Color.GREEN, Color.BLUE,
                        Color.MAGENTA}, null, Shader.TileMode.CLAMP);
                callText.getPaint().setShader(linearGradient);
                callText.invalidate();
            }
        }, 180);

        AODUtils.refreshEnableStatus(activity);

        // update call panel visibility
        if (ConfigUtils.disableFlashCall) {
            callPanel.setVisibility(View.GONE);
        } else {
            callPanel.setVisibility(View.VISIBLE);
            CallConfig callConfig = CallConfig.getInstance();
            flashCall.setChecked(callConfig.isCallEnabled());
            btnSettingCall.setVisibility(View.VISIBLE);
        }

        // setting buttons
        btnSettingNotify.setVisibility(config.isEnableFlashNotify() ? View.VISIBLE : View.INVISIBLE);
        torchMessageView.setVisibility(config.isEnableFlashNotify() ? View.VISIBLE : View.GONE);
        torchCallView.setVisibility(CallConfig.getInstance().isCallEnabled() ? View.VISIBLE : View.GONE);
        btnSettingUi.setVisibility(config.isEnableFlashUi() ? View.VISIBLE : View.INVISIBLE);

        // With no launcher style saved yet, the button shows a prompt string in place of a style
        // name.
        EdgeConfig.ConfigDrawInfo launcherInfo = config.getLauncherDrawInfo();
        if (launcherInfo == null) {
            btnSettingLauncher.setText(this.getResources().getString(R.string.select_flash_style));
        } else {
            btnSettingLauncher.setText(launcherInfo.getName());
        }
        btnSettingLauncher.setVisibility(config.isLauncherLightEnabled() ? View.VISIBLE : View.INVISIBLE);

        // checkbox states
        flashUi.setChecked(config.isEnableFlashUi());
        flashNotify.setChecked(config.isEnableFlashNotify());
        flashLauncher.setChecked(config.isLauncherLightEnabled());

        flashCharging.setChecked(config.isEnableChargingLight());
        btnSettingCharging.setVisibility(config.isEnableChargingLight() ? View.VISIBLE : View.INVISIBLE);

        flashAlarm.setChecked(config.isEnableAlarmLight());
        btnSettingAlarm.setVisibility(config.isEnableAlarmLight() ? View.VISIBLE : View.INVISIBLE);

        flashGame.setChecked(config.isEnableGameMode());
        btnSettingGame.setVisibility(config.isEnableGameMode() ? View.VISIBLE : View.INVISIBLE);

        flashAod.setChecked(config.isEnableAODClock());
        btnSettingAod.setVisibility(config.isEnableAODClock() ? View.VISIBLE : View.INVISIBLE);

        // torch
        torchMessage.setChecked(config.isTorchMessage());
        torchCall.setChecked(CallConfig.getInstance().isTorchEnabled());

        // refresh status card
        updateActiveEffectCard();
    }

    /**
     * 刷新活跃效果卡片
     */
    private void updateActiveEffectCard() {
        // Lets the card be optional in the layout; it is skipped when either view is absent.
        if (statCard == null || txtStatInfo == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Builds a joined list of running effects from six switches: call, notify, UI, launcher,
        // charging and game mode; alarm and AOD are not listed. Example: with only call and UI on,
        // count ends at 2 and sb holds the call name, then "、", then the UI name.
        int count = 0;

        if (CallConfig.getInstance().isCallEnabled()) {
            sb.append(getString(R.string.cool_call_switch));
            count++;
        }
        if (config.isEnableFlashNotify()) {
            // The separator is added only before the second and later names, so the list never
            // starts with one.
            if (count > 0) sb.append("、");
            sb.append(getString(R.string.flash_notify));
            count++;
        }
        if (config.isEnableFlashUi()) {
            if (count > 0) sb.append("、");
            sb.append(getString(R.string.flash_ui));
            count++;
        }
        if (config.isLauncherLightEnabled()) {
            if (count > 0) sb.append("、");
            sb.append(getString(R.string.flash_launcher));
            count++;
        }
        if (config.isEnableChargingLight()) {
            if (count > 0) sb.append("、");
            sb.append(getString(R.string.charging_light));
            count++;
        }
        if (config.isEnableGameMode()) {
            if (count > 0) sb.append("、");
            sb.append(getString(R.string.game_mode));
            count++;
        }

        // With any effect running, the card lists them; otherwise it falls back to the most used
        // effect from FlashStatManager, and is hidden when that name is empty.
        if (count > 0) {
            statCard.setVisibility(View.VISIBLE);
            txtStatInfo.setText(getString(R.string.active_effects_running, sb.toString()));
        } else {
            String mostUsed = FlashStatManager.getMostUsedEffectName();
            if (!mostUsed.isEmpty()) {
                statCard.setVisibility(View.VISIBLE);
                txtStatInfo.setText(getString(R.string.stat_most_used, mostUsed));
            } else {
                statCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up all views, wires one click handler per switch and button, then starts the heading
     * blink helper and the rotation animations.
     */
    private void initView(View root) {
        flashUi = root.findViewById(R.id.main_flash_ui);
        flashNotify = root.findViewById(R.id.main_flash_notify);
        flashLauncher = root.findViewById(R.id.main_flash_launcher);
        flashCall = root.findViewById(R.id.main_check_call);

        torchMessageView = root.findViewById(R.id.torch_panel);
        torchCallView = root.findViewById(R.id.call_torch_panel);
        torchMessage = root.findViewById(R.id.torch_message);
        torchCall = root.findViewById(R.id.torch_call);

        btnSettingMusic = root.findViewById(R.id.btn_setting_music);
        btnSettingUi = root.findViewById(R.id.btn_setting_ui);
        btnSettingNotify = root.findViewById(R.id.btn_setting_notify);
        btnSettingLauncher = root.findViewById(R.id.btn_setting_launcher);
        btnSettingCall = root.findViewById(R.id.btn_setting_call);
        callPanel = root.findViewById(R.id.call_panel);

        flashCharging = root.findViewById(R.id.main_flash_charging);
        btnSettingCharging = root.findViewById(R.id.btn_setting_charging);
        flashAlarm = root.findViewById(R.id.main_flash_alarm);
        btnSettingAlarm = root.findViewById(R.id.btn_setting_alarm);
        flashGame = root.findViewById(R.id.main_flash_game);
        btnSettingGame = root.findViewById(R.id.btn_setting_game);
        flashAod = root.findViewById(R.id.main_flash_aod);
        btnSettingAod = root.findViewById(R.id.btn_setting_aod);

        realText = root.findViewById(R.id.txt_real_time);
        callText = root.findViewById(R.id.txt_call_text);

        // 活跃效果卡片
        statCard = root.findViewById(R.id.stat_card);
        txtStatInfo = root.findViewById(R.id.txt_stat_info);

        // 智能快速方案入口
        setupQuickSchemes(root);

        // banner trick for enabling notification listener
        root.findViewById(R.id.banner2).setOnLongClickListener(v -> {
            EdgeUtils.startNotificationListener(getActivity());
            return true;
        });
        root.findViewById(R.id.banner3).setOnLongClickListener(v -> {
            EdgeUtils.openAccessibility(getActivity());
            return true;
        });

        View.OnLongClickListener deviceInfoListener = v -> {
            // Long-press on the test image shows the device's Build.MODEL as a toast.
            EdgeUtils.showToast(getActivity(), Build.MODEL);
            return true;
        };
        root.findViewById(R.id.image_view_test).setOnLongClickListener(deviceInfoListener);

        flashNotify.setOnClickListener(v -> {
            // By the time the click listener runs, the CheckBox has already toggled itself, so
            // isChecked() is the state the user just asked for.
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                List<EdgePermission> edgePermissions = PermissionUtils.getFlashNotifyPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                // The box keeps its check only if every permission is already granted; otherwise
                // it is unchecked until the dialog's last callback checks it again.
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    String configUrl = EdgeUtils.getConfigUrl();
                    // An extra guide entry is added only when a config URL exists and
                    // EdgeUtils.isChina() is true.
                    if (StringUtils.isNotBlank(configUrl) && EdgeUtils.isChina()) {
                        // The anonymous checker reports missing until requestPermission has opened
                        // the guide page once, then reports granted from then on, for that
                        // instance only.
                        EdgePermission configGuide = new EdgePermission("手机相关设置", "查看配置说明以更了解如何用好此app", new PermissionChecker() {
                            boolean hasPermission = false;

                            @Override
                            public boolean hasPermission(Context context) {
                                return hasPermission;
                            }

                            @Override
                            public void requestPermission(FragmentActivity context) {
                                WebViewFragment.openUrl(MainFragment.this.getContext(), configUrl, "");
                                hasPermission = true;
                            }
                        }, true);
                        edgePermissions.add(configGuide);
                    }
                    // The dialog gets two callbacks: one taking a position, which opens the notify
                    // app selector, and a last one, which re-checks the box and enables the
                    // feature.
                    PermissionDialog.show(getActivity(), edgePermissions, position -> {
                        SelectAppFragment.launch(getActivity(), AppLightEntity.LIGHT_TYPE_NOTIFY);
                    }, () -> {
                        checkBox.setChecked(true);
                        setFlashNotifyEnabled(true);
                    });
                }
            }
            // Runs on every click, so when permissions are missing the feature is saved as
            // disabled right away and turned on only through the dialog's last callback.
            setFlashNotifyEnabled(checkBox.isChecked());
        });

        torchMessage.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                // Checking either torch box calls TorchUtils.startFlash(5), and unchecking calls
                // stopFlash; the state is then saved immediately, with no permission check.
                TorchUtils.startFlash(5);
            } else {
                TorchUtils.stopFlash();
            }
            config.setTorchMessage(isChecked);
            config.save();
        });

        torchCall.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                TorchUtils.startFlash(5);
            } else {
                TorchUtils.stopFlash();
            }
            CallConfig callConfig = CallConfig.getInstance();
            callConfig.setTorchEnabled(isChecked);
            callConfig.save();
        });

        // Same flow as the notify switch, with the UI permission list and the UI app selector, and
        // no guide entry.
        flashUi.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                List<EdgePermission> edgePermissions = PermissionUtils.getFlashUiPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    PermissionDialog.show(getActivity(), edgePermissions, position -> {
                        SelectAppFragment.launch(getActivity(), AppLightEntity.LIGHT_TYPE_UI);
                    }, () -> {
                        checkBox.setChecked(true);
                        setFlashUiEnabled(true);
                    });
                }
            }
            setFlashUiEnabled(checkBox.isChecked());
        });

        flashLauncher.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                // The launcher switch reuses the UI permission list; its dialog's last callback
                // creates a random default style first, so setFlashLauncherEnabled always finds
                // one.
                List<EdgePermission> edgePermissions = PermissionUtils.getFlashUiPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    PermissionDialog.show(getActivity(), edgePermissions, position -> {
                        doConfigLauncherLight();
                    }, () -> {
                        checkBox.setChecked(true);
                        generateDefaultLauncherDrawInfoIfNeed();
                        setFlashLauncherEnabled(true);
                    });
                }
            }
            setFlashLauncherEnabled(checkBox.isChecked());
        });

        flashCall.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                List<EdgePermission> edgePermissions = PermissionUtils.getCallPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    PermissionDialog.show(getActivity(), edgePermissions, position -> {
                        doSettingCall();
                    }, () -> {
                        checkBox.setChecked(true);
                        setFlashCallEnabled(true);
                    });
                }
            }
            setFlashCallEnabled(checkBox.isChecked());
        });

        // 充电灯
        flashCharging.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                List<EdgePermission> edgePermissions = PermissionUtils.getFlashUiPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    PermissionDialog.show(getActivity(), edgePermissions, null, () -> {
                        checkBox.setChecked(true);
                        setFlashChargingEnabled(true);
                    });
                }
            }
            setFlashChargingEnabled(checkBox.isChecked());
        });
        // Each of these settings buttons opens its config fragment hosted in CommonActivity.
        btnSettingCharging.setOnClickListener(v ->
                CommonActivity.start(getActivity(), ChargingConfigFragment.class));

        // 闹钟灯
        flashAlarm.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                List<EdgePermission> edgePermissions = PermissionUtils.getFlashUiPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    PermissionDialog.show(getActivity(), edgePermissions, null, () -> {
                        checkBox.setChecked(true);
                        setFlashAlarmEnabled(true);
                    });
                }
            }
            setFlashAlarmEnabled(checkBox.isChecked());
        });
        btnSettingAlarm.setOnClickListener(v ->
                CommonActivity.start(getActivity(), AlarmConfigFragment.class));

        // 游戏模式
        flashGame.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                List<EdgePermission> edgePermissions = PermissionUtils.getFlashUiPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    PermissionDialog.show(getActivity(), edgePermissions, null, () -> {
                        checkBox.setChecked(true);
                        setFlashGameEnabled(true);
                    });
                }
            }
            setFlashGameEnabled(checkBox.isChecked());
        });
        btnSettingGame.setOnClickListener(v ->
                CommonActivity.start(getActivity(), GameConfigFragment.class));

        // 息屏时钟
        flashAod.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                List<EdgePermission> edgePermissions = PermissionUtils.getFlashUiPermissions(getActivity());
                boolean hasPermission = hasAllPermissions(edgePermissions);
                checkBox.setChecked(hasPermission);
                if (!hasPermission) {
                    PermissionDialog.show(getActivity(), edgePermissions, null, () -> {
                        checkBox.setChecked(true);
                        setFlashAodEnabled(true);
                    });
                }
            }
            setFlashAodEnabled(checkBox.isChecked());
        });
        btnSettingAod.setOnClickListener(v ->
                CommonActivity.start(getActivity(), AODConfigFragment.class));

        // 预设画廊入口
        root.findViewById(R.id.btn_preset_gallery).setOnClickListener(v ->
                CommonActivity.start(getActivity(), PresetGalleryFragment.class));

        // btnSettingUi and btnSettingNotify open the same app selector with different light types,
        // so one screen serves both lists.
        btnSettingUi.setOnClickListener(v -> SelectAppFragment.launch(getActivity(), AppLightEntity.LIGHT_TYPE_UI));
        btnSettingNotify.setOnClickListener(v -> SelectAppFragment.launch(getActivity(), AppLightEntity.LIGHT_TYPE_NOTIFY));
        btnSettingMusic.setOnClickListener(v -> doMusic());
        btnSettingLauncher.setOnClickListener(v -> doConfigLauncherLight());
        root.findViewById(R.id.btn_setting_real_time).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RealTimeLightActivity.class)));
        root.findViewById(R.id.btn_real_light_list).setOnClickListener(v -> RealLightListFragment.launch(getActivity()));
        btnSettingCall.setOnClickListener(v -> doSettingCall());

        // One shared gradient, 40 dp by 10 dp and tiled with REPEAT, is handed to the helper for
        // both headings; start() here pairs with pause, resume and stop in the lifecycle methods.
        LinearGradient linearGradient = new LinearGradient(0, 0, AODUtils.dp2px(40), AODUtils.dp2px(10),
                AppLightUtils.getColorfulColors(), null, Shader.TileMode.REPEAT);
        textBlinkDrawHelper = new TextBlinkDrawHelper(linearGradient, realText, callText);
        textBlinkDrawHelper.start();

        // Hero 多层光环动画
        View heroSweep = root.findViewById(R.id.hero_glow_sweep);
        View heroBg = root.findViewById(R.id.hero_glow_bg);
        View heroCore = root.findViewById(R.id.hero_glow_core);
        // A linear interpolator with infinite repeats gives a constant speed and no easing at the
        // wrap point: the sweep turns once every 4 s.
        if (heroSweep != null) {
            ObjectAnimator sweepAnim = ObjectAnimator.ofFloat(heroSweep, "rotation", 0f, 360f);
            sweepAnim.setDuration(4000);
            sweepAnim.setRepeatCount(ObjectAnimator.INFINITE);
            sweepAnim.setInterpolator(new LinearInterpolator());
            sweepAnim.start();
        }
        // The background turns clockwise once per 15 s and the core counter-clockwise (360 to 0)
        // once per 8 s; neither runs unless both views exist.
        if (heroBg != null && heroCore != null) {
            ObjectAnimator bgAnim = ObjectAnimator.ofFloat(heroBg, "rotation", 0f, 360f);
            bgAnim.setDuration(15000);
            bgAnim.setRepeatCount(ObjectAnimator.INFINITE);
            bgAnim.setInterpolator(new LinearInterpolator());
            bgAnim.start();
            ObjectAnimator coreAnim = ObjectAnimator.ofFloat(heroCore, "rotation", 360f, 0f);
            coreAnim.setDuration(8000);
            coreAnim.setRepeatCount(ObjectAnimator.INFINITE);
            coreAnim.setInterpolator(new LinearInterpolator());
            coreAnim.start();
        }
    }

    /**
     * 根据时间智能排序推荐方案
     */
    private void setupQuickSchemes(View root) {
        // Adds three scheme cards ordered by the current hour; an absent container means no
        // schemes are shown.
        LinearLayout container = root.findViewById(R.id.scheme_container);
        if (container == null) {
            return;
        }

        // 0:通知 1:音乐 2:来电
        int[][] priority;
        // Hours 8 to 17 put notify first, 18 to 23 put music first, and 0 to 7 put call first.
        // Example: at hour 20 the order is music, notify, call.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 8 && hour < 18) {
            priority = new int[][]{{0}, {1}, {2}};
        } else if (hour >= 18) {
            priority = new int[][]{{1}, {0}, {2}};
        } else {
            priority = new int[][]{{2}, {0}, {1}};
        }

        // These three arrays are indexed by the scheme type taken from p[0], so their order must
        // stay notify, music, call.
        int[] titles = new int[]{R.string.scheme_notify_master, R.string.scheme_music_party, R.string.scheme_call_flash};
        int[] descs = new int[]{R.string.scheme_notify_master_desc, R.string.scheme_music_party_desc, R.string.scheme_call_flash_desc};
        int[] icons = new int[]{R.drawable.ic_notify_master, R.drawable.ic_music_party, R.drawable.ic_call_flash};

        for (int[] p : priority) {
            int type = p[0];
            // Inflated with the container as parent but not attached, so the card's layout params
            // resolve against it before addView.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_quick_scheme, container, false);
            ((ImageView) item.findViewById(R.id.scheme_icon)).setImageResource(icons[type]);
            ((TextView) item.findViewById(R.id.scheme_title)).setText(titles[type]);
            ((TextView) item.findViewById(R.id.scheme_desc)).setText(descs[type]);
            // type is a fresh local on each pass, so every card's lambda keeps its own scheme.
            item.setOnClickListener(v -> applyQuickScheme(type));
            container.addView(item);
        }
    }

    /**
     * Turns a scheme's feature on directly in the config, saves it, then opens that feature's
     * setup screen; an unknown type only refreshes and toasts.
     */
    private void applyQuickScheme(int type) {
        switch (type) {
            case 0:
                config.setEnableFlashNotify(true);
                config.setAdaptiveColorNotify(true);
                config.save();
                SelectAppFragment.launch(getActivity(), AppLightEntity.LIGHT_TYPE_NOTIFY);
                break;
            case 1:
                config.setShowSpectrum(true);
                config.save();
                doMusic();
                break;
            case 2:
                CallConfig callConfig = CallConfig.getInstance();
                callConfig.setCallEnabled(true);
                callConfig.save();
                doSettingCall();
                break;
        }
        // Refreshes after the switch so the checkboxes and card reflect the config just written.
        refreshStates();
        Toast.makeText(getActivity(), "方案已开启并跳转配置", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the blink helper; the helper is never null after initView, so the check only matters
     * if this is called before the view is created.
     */
    public void doDestroy() {
        if (textBlinkDrawHelper != null) {
            textBlinkDrawHelper.stop();
        }
    }

    private void doSettingCall() {
        startActivity(new Intent(getActivity(), CallPreviewActivity.class));
    }

    /**
     * Opens the style editor with the saved launcher style, or with the default DrawInfo when none
     * is saved; the edited result returns through onActivityResult.
     */
    private void doConfigLauncherLight() {
        DrawInfo selectedDrawInfo = DrawerManager.getDefaultDrawInfo();
        EdgeConfig.ConfigDrawInfo launcherDrawInfo = config.getLauncherDrawInfo();
        if (launcherDrawInfo != null) {
            selectedDrawInfo = launcherDrawInfo.getDrawInfo();
        }
        LightConfigActivity.edit(this, selectedDrawInfo, REQUEST_LAUNCHER_LIGHT_CONFIG);
    }

    private void doMusic() {
        CommonActivity.start(getActivity(), MusicConfigFragment.class);
    }

    /**
     * Creates and stores a random named style only when no launcher style exists, then re-reads it
     * from the config so the caller gets the stored object; an existing style is returned as is.
     */
    private EdgeConfig.ConfigDrawInfo generateDefaultLauncherDrawInfoIfNeed() {
        EdgeConfig.ConfigDrawInfo launcherDrawInfo = EdgeConfig.getInstance().getLauncherDrawInfo();
        if (launcherDrawInfo == null) {
            final Pair<String, DrawInfo> pair = DrawerManager.createRandomDrawInfo();
            final String name = pair.first;
            final DrawInfo drawInfo = pair.second;
            saveLauncherConfig(name, drawInfo);
            launcherDrawInfo = EdgeConfig.getInstance().getLauncherDrawInfo();
        }
        return launcherDrawInfo;
    }

    /**
     * Updates the button label and replaces the saved launcher style with an enabled
     * ConfigDrawInfo, then persists it.
     */
    private void saveLauncherConfig(String name, DrawInfo drawInfo) {
        btnSettingLauncher.setText(name);
        EdgeConfig.ConfigDrawInfo configDrawInfo = new EdgeConfig.ConfigDrawInfo(drawInfo, name);
        configDrawInfo.setEnabled(true);
        config.setLauncherDrawInfo(configDrawInfo);
        config.save();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is saved only for this request code with RESULT_OK, a non-null DrawInfo and a
        // non-blank "__name" extra; anything else leaves the current style unchanged.
        if (requestCode == REQUEST_LAUNCHER_LIGHT_CONFIG && resultCode == Activity.RESULT_OK) {
            DrawInfo drawInfo = LightConfigActivity.getResult(data);
            String name = data.getStringExtra("__name");
            if (drawInfo != null && !StringUtils.isBlank(name)) {
                saveLauncherConfig(name, drawInfo);
            }
        }
    }

    /**
     * Besides the notify flag, this toggles the message torch panel, since that option depends on
     * notifications being on.
     */
    private void setFlashNotifyEnabled(boolean enabled) {
        config.setEnableFlashNotify(enabled);
        if (enabled) {
            torchMessageView.setVisibility(View.VISIBLE);
        } else {
            torchMessageView.setVisibility(View.GONE);
        }
        config.save();
        btnSettingNotify.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void setFlashUiEnabled(boolean enabled) {
        config.setEnableFlashUi(enabled);
        config.save();
        btnSettingUi.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Saves to CallConfig instead of EdgeConfig, and toggles the call torch panel; btnSettingCall
     * visibility is handled only in refreshStates.
     */
    private void setFlashCallEnabled(boolean enabled) {
        CallConfig callConfig = CallConfig.getInstance();
        callConfig.setCallEnabled(enabled);
        callConfig.save();
        if (enabled) {
            torchCallView.setVisibility(View.VISIBLE);
        } else {
            torchCallView.setVisibility(View.GONE);
        }
    }

    private void setFlashChargingEnabled(boolean enabled) {
        config.setEnableChargingLight(enabled);
        config.save();
        btnSettingCharging.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void setFlashAlarmEnabled(boolean enabled) {
        config.setEnableAlarmLight(enabled);
        config.save();
        btnSettingAlarm.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void setFlashGameEnabled(boolean enabled) {
        config.setEnableGameMode(enabled);
        config.save();
        btnSettingGame.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void setFlashAodEnabled(boolean enabled) {
        config.setEnableAODClock(enabled);
        config.save();
        btnSettingAod.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Enabling makes sure a style exists, marks it enabled, saves, and shows its name; disabling
     * goes through config.disableLauncherLight and leaves the stored style in place for later.
     */
    private void setFlashLauncherEnabled(boolean enabled) {
        btnSettingLauncher.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            EdgeConfig.ConfigDrawInfo launcherDrawInfo = generateDefaultLauncherDrawInfoIfNeed();
            launcherDrawInfo.setEnabled(true);
            config.save();
            btnSettingLauncher.setText(launcherDrawInfo.getName());
        } else {
            config.disableLauncherLight();
        }
    }

    @Override
    protected String getName() {
        return "tab-主界面";
    }
}
