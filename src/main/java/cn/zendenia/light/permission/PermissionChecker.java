/*
 * Contract for testing whether a permission set is granted and for requesting it.
 */
package cn.zendenia.light.permission;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public interface PermissionChecker {
    boolean hasPermission(Context context);
    void requestPermission(FragmentActivity fragmentActivity);
}
