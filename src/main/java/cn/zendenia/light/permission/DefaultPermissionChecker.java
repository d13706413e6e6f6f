/*
 * Treats a varargs list of permissions as one unit: granted only when each one is granted, and
 * requested together through PermissionFragment with no follow-up action.
 */
package cn.zendenia.light.permission;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class DefaultPermissionChecker implements PermissionChecker{
    private String[] permissions;

    public DefaultPermissionChecker(String ...permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public boolean hasPermission(Context context) {
        // Stops at the first missing permission; an empty list counts as granted.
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
