/*
 * Same all-must-be-granted check and joint request as DefaultPermissionChecker, but built from an
 * array; an empty array counts as granted, and requests carry no follow-up action.
 */
package cn.zendenia.light.permission;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class PermissionListChecker implements PermissionChecker {

    private String[] permissions;

    public PermissionListChecker(String[] permissions) {
        this.permissions = permissions;
    }

    @Override
    public boolean hasPermission(Context context) {
        for (String p : permissions) {
            if (! PermissionUtils.hasPermission(context, p)) return false;
        }
        return true;
    }

    @Override
    public void requestPermission(FragmentActivity fragmentActivity) {
        PermissionFragment.requestPermission(fragmentActivity, permissions);
    }
}
