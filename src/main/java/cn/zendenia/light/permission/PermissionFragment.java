/*
 * Requests runtime permissions through a headless fragment that from finds by tag or adds to the
 * activity. The fragment keeps one optional action to run when the whole request is granted. When
 * a permission is denied and the system asks for no rationale, it shows a dialog that can open
 * this app's settings page.
 */
package cn.zendenia.light.permission;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.zendenia.light.R;

public class PermissionFragment extends Fragment {
    private static final String FRAGMENT_TAG = "_permission_";
    private static final int REQUEST_CODE = 8674;
    private transient Runnable grantedAction;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty results mean the request was interrupted, which grants nothing.
        boolean allGranted = grantResults.length > 0;
        // Stops at the first denied entry, so at most one dialog appears; for results [granted,
        // denied, denied] the loop ends at index 1.
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                // When the system asks for no rationale after a denial, the dialog offers the app
                // details settings screen, where the user can grant the permission by hand.
                if (! ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog)
                            .setTitle(R.string.grant_error)
                            .setMessage(R.string.grant_error_detail)
                            .setPositiveButton(R.string.to_app_info, (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package",
                                        getActivity().getApplicationContext().getPackageName(), null));
                                startActivity(intent);
                                dialog.dismiss();
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                            .show();
                }
                break;
            }
        }

        Runnable grantedAction = null;
        // The action is taken and cleared only on a full grant, so it runs at most once; after a
        // denial it stays stored until the next requestPermission replaces it.
        if (allGranted) {
            grantedAction = this.grantedAction;
            this.grantedAction = null;
        }

        if (grantedAction != null) {
            try {
                // Exceptions from the action are printed, so the result callback itself never
                // throws.
                grantedAction.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void requestPermission(FragmentActivity activity, String[] permissions) {
        requestPermission(activity, permissions, null);
    }

    public static void requestPermission(FragmentActivity activity, String[] permissions, Runnable grantedAction) {
        PermissionFragment permissionFragment = from(activity);
        // Each request overwrites any pending action, since one fragment is shared per activity.
        permissionFragment.grantedAction = grantedAction;
        permissionFragment.requestPermissions(permissions, REQUEST_CODE);
    }

    private static synchronized PermissionFragment from(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            // executePendingTransactions attaches the new fragment right away, because
            // requestPermissions on an unattached fragment throws.
            fragmentManager.executePendingTransactions();
        }
        return (PermissionFragment) fragment;
    }
}
