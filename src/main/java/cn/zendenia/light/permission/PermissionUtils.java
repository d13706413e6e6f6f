/*
 * Builds per-feature lists of EdgePermission entries, each pairing a title, an explanatory
 * message, a PermissionChecker that both tests and requests access, and an optional flag. Callers
 * pass such a list to hasAllPermission, which queries every checker and can ignore the optional
 * ones. checkPermission handles plain runtime permissions on its own: it runs the callback at once
 * when all are granted, and otherwise hands the missing ones and the callback to
 * PermissionFragment. The battery-optimization entry is added only once the privacy prompt is no
 * longer pending and the system can resolve the request screen, a result cached in a static field.
 */
package cn.zendenia.light.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.R;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.CollectionUtils;
import cn.zendenia.light.utils.EdgeUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Three states: null until addIgnoringBatteryOptimized first resolves it, then true when the
     * battery-optimization request screen cannot be resolved or the lookup threw. It is shared by
     * all callers and never reset for the life of the process.
     */
    private static Boolean hideIgnoreBattery;

    private PermissionUtils() {
    }

    /**
     * When onlyImportant is set, optional permissions are not required.
     */
    public static boolean hasAllPermission(Context context, List<EdgePermission> edgePermissions, boolean onlyImportant) {
        // A null or empty list counts as fully granted.
        if (CollectionUtils.isEmpty(edgePermissions)) {
            return true;
        }
        // Required and optional results are kept apart. Every checker is queried, even
        // after one has already failed.
        boolean requiredGranted = true;
        boolean optionalGranted = true;
        for (EdgePermission permission : edgePermissions) {
            if (permission.isOptional()) {
                if (!permission.getChecker().hasPermission(context)) {
                    optionalGranted = false;
                }
            } else if (!permission.getChecker().hasPermission(context)) {
                requiredGranted = false;
            }
        }
        // Example: one required entry granted and one optional entry denied gives requiredGranted
        // true and optionalGranted false, so this returns true with onlyImportant and false
        // without it.
        if (onlyImportant) {
            return requiredGranted;
        }
        return requiredGranted && optionalGranted;
    }


    /**
     * The order is accessibility, then the battery entry when present, then AOD. All three are
     * added as required, so onlyImportant does not skip any of them.
     */
    public static List<EdgePermission> getFingerprintPermissions(Activity context) {
        List<EdgePermission> list = new ArrayList<>();

        addAccessibilityPermissionIfNeed(list, context, false);
        addIgnoringBatteryOptimized(list, context, false);
        addEnableAodIfNeed(list, context);
        return list;
    }

    /**
     * Despite the name, this always adds the entry. The check reads AOD state through the captured
     * activity, not the context passed to hasPermission.
     */
    private static void addEnableAodIfNeed(List<EdgePermission> list, Activity activity) {
        list.add(new EdgePermission(
                activity.getResources().getString(R.string.enable_aod),
                "为了启用在闪光的时候可以直接指纹解锁,息屏提醒的显示模式不能设置为\"点击来显示\"。",
                new PermissionChecker() {
                    @Override
                    public boolean hasPermission(Context context) {
                        return AODUtils.isAODEnabled(activity);
                    }

                    @Override
                    public void requestPermission(FragmentActivity context) {
                        // The request first shows a confirmation dialog. AODUtils.requestAOD runs
                        // only from the positive button, and cancelling or dismissing the dialog
                        // does nothing.
                        new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
                                .setTitle(R.string.aod_caution)
                                .setMessage(R.string.aod_settings_info)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AODUtils.requestAOD(context);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .setCancelable(true)
                                .show();
                    }
                }, false));
    }

    public static List<EdgePermission> getTopViewPermissions(Activity context) {
        List<EdgePermission> list = new ArrayList<>();

        // The overlay entry is added only when EdgeUtils.isChina() is true. The required
        // accessibility entry is always added.
        if (EdgeUtils.isChina())
            addTopWindowPermissionIfNeed(list, context);
        addAccessibilityPermissionIfNeed(list, context, false);
        return list;
    }

    /**
     * Only permissions not yet granted are kept. If none remain, the Runnable runs synchronously
     * on the calling thread; otherwise only the missing ones go to PermissionFragment together
     * with r. Example: for {RECORD_AUDIO, READ_CONTACTS} with audio already granted, only
     * READ_CONTACTS is requested.
     */
    public static void checkPermission(FragmentActivity activity, String[] permissions, Runnable r) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                list.add(permission);
            }
        }
        if (list.isEmpty()) {
            r.run();
        } else {
            PermissionFragment.requestPermission(activity, list.toArray(new String[0]), r);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts; any other result is treated as not held.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<EdgePermission> getFlashNotifyPermissions(Context context) {
        List<EdgePermission> list = new ArrayList<>();

        addNotifyPermissionIfNeed(list, context);
        addTopWindowPermissionIfNeed(list, context);
        // The battery entry is optional here, so hasAllPermission with onlyImportant ignores it
        // while the notification and overlay entries stay required.
        addIgnoringBatteryOptimized(list, context, true);
        return list;
    }

    public static List<EdgePermission> getFlashUiPermissions(Context context) {
        List<EdgePermission> list = new ArrayList<>();
        // Both entries are required.
        addAccessibilityPermissionIfNeed(list, context, false);
        addTopWindowPermissionIfNeed(list, context);
        return list;
    }

    public static List<EdgePermission> getMusicSpectrumPermissions(Context context) {
        List<EdgePermission> list = new ArrayList<>();

        // This is a single required runtime permission, checked and requested through
        // DefaultPermissionChecker.
        list.add(new EdgePermission(
                context.getResources().getString(R.string.allowed_record_audio),
                "开启此权限用于根据音乐内容进行频谱的绘制",
                new DefaultPermissionChecker(Manifest.permission.RECORD_AUDIO),
                false));
        return list;
    }

    public static List<EdgePermission> getCallPermissions(Context context) {
        List<EdgePermission> list = new ArrayList<>();

        list.add(new EdgePermission(
                context.getResources().getString(R.string.read_phone_state),
                "通过此权限用于读取来电状态的改变，以实现来电时可以即时显示自定义的来电界面",
                new DefaultPermissionChecker(Manifest.permission.READ_PHONE_STATE),
                false));

        list.add(new EdgePermission(
                context.getResources().getString(R.string.read_call_logs),
                "通过此权限获取来电信息的详细内容",
                new DefaultPermissionChecker(Manifest.permission.READ_CALL_LOG),
                false));

        list.add(new EdgePermission(
                context.getResources().getString(R.string.allowed_accept_phone),
                "通过此权限用于在来电酷炫界面上，点击相关按钮实现接听和拒接电话的功能",
                new DefaultPermissionChecker(Manifest.permission.ANSWER_PHONE_CALLS),
                false));

        list.add(new EdgePermission(
                context.getResources().getString(R.string.allowed_read_contacts),
                "通过此权限用于在来电酷炫界面上，读取通讯录中的信息以实现来电显示对方的信息",
                new DefaultPermissionChecker(Manifest.permission.READ_CONTACTS),
                false));

        // Four required runtime permissions come first, followed by the required overlay entry and
        // the optional battery entry.
        addTopWindowPermissionIfNeed(list, context);
        addIgnoringBatteryOptimized(list, context, true);
        return list;
    }

    /**
     * The check and the request both go through the captured context; the overlay settings Intent
     * is built and started from it.
     */
    private static void addTopWindowPermissionIfNeed(List<EdgePermission> list, Context activity) {
        list.add(new EdgePermission(
                activity.getResources().getString(R.string.allowed_top_window),
                "此权限用于绘制顶部显示的闪光样式",
                new PermissionChecker() {
                    @Override
                    public boolean hasPermission(Context context) {
                        return EdgeUtils.canDrawOverlays(activity);
                    }

                    @Override
                    public void requestPermission(FragmentActivity context) {
                        Intent intent = EdgeUtils.createRequestForDrawOverlaysIntent(activity);
                        activity.startActivity(intent);
                    }
                },
                false));
    }

    /**
     * The optional flag is passed straight through, and every caller in this file passes false.
     */
    private static void addAccessibilityPermissionIfNeed(List<EdgePermission> list, Context activity, boolean optional) {
        list.add(new EdgePermission(
                activity.getResources().getString(R.string.open_accessibility),
                "开启此权限用于检测界面变化以实现界面闪光功能",
                new PermissionChecker() {
                    @Override
                    public boolean hasPermission(Context context) {
                        return EdgeUtils.isAccessibilitySettingsOn(activity);
                    }

                    @Override
                    public void requestPermission(FragmentActivity context) {
                        EdgeUtils.openAccessibility(activity);
                    }
                },
                optional));
    }

    /**
     * synchronized serializes the lazy setup of hideIgnoreBattery across threads.
     */
    private synchronized static void addIgnoringBatteryOptimized(List<EdgePermission> list, Context context, boolean optional) {
        // While the privacy prompt still needs showing, this returns without adding an entry or
        // touching the cache. Lists built at that point therefore lack the battery entry.
        if (PrivacyUtils.isShouldShowPrivacy()) {
            return;
        }
        if (hideIgnoreBattery == null) {
            try {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // This resolution test looks for activities that can handle the
                // ignore-optimizations request for this package with MATCH_ALL. An empty or null
                // result hides the entry.
                List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                hideIgnoreBattery = CollectionUtils.isEmpty(infoList);
            } catch (Throwable e) {
                e.printStackTrace();
                hideIgnoreBattery = true;
            }
        }
        // Unboxing is safe here because the block above always assigns a value once this point is
        // reached.
        if (!hideIgnoreBattery)
            list.add(new EdgePermission(
                    context.getResources().getString(R.string.ignore_battery),
                    "开启此功能用于尽可能保证本app的正常运行",
                    new PermissionChecker() {
                        @Override
                        public boolean hasPermission(Context context) {
                            // Unlike the other checkers in this file, this one uses the context
                            // handed to hasPermission rather than a captured one.
                            return EdgeUtils.isIgnoringBatteryOptimizations(context);
                        }

                        @Override
                        public void requestPermission(FragmentActivity context) {
                            EdgeUtils.requestIgnoreBatteryOptimizations(context);
                        }
                    },
                    optional));
    }

    /**
     * The check uses the captured context, while the request opens the listener settings with the
     * FragmentActivity passed to requestPermission.
     */
    private static void addNotifyPermissionIfNeed(List<EdgePermission> list, Context activity) {
        list.add(new EdgePermission(
                activity.getResources().getString(R.string.allowed_read_notifications),
                "通过读取通知栏实现通知闪光功能",
                new PermissionChecker() {
                    @Override
                    public boolean hasPermission(Context context) {
                        return EdgeUtils.isNotificationListenerServiceEnabled(activity);
                    }

                    @Override
                    public void requestPermission(FragmentActivity context) {
                        EdgeUtils.startNotificationListener(context);
                    }
                },
                false));
    }
}
