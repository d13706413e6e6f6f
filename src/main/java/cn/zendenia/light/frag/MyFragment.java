/*
 * Holds the personal-center tab. It shows one of two child pages, logged in or logged out, in a
 * container and swaps them whenever the account state may have changed. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, triggers the swap on either of two
 * actions. onResume also refreshes the account.
 */
package cn.zendenia.light.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.zendenia.light.OtherEdgeApplication;
import cn.zendenia.light.R;
import cn.zendenia.light.utils.AccountUtils;

public class MyFragment extends TabFragment {
    private MyFragmentLogin fragmentLogin;
    private MyFragmentUnLogin fragmentUnLogin;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both actions lead to the same refreshUI, so either event re-picks the child page from
        // the current user.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.zendenia.light.ACTION_LOGIN");
        filter.addAction("cn.bitsun.light.ACTION_LOGOUT");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUI();
            }
        };
        OtherEdgeApplication.getInstance().getLocalBroadcastManager().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        OtherEdgeApplication.getInstance().getLocalBroadcastManager().unregisterReceiver(receiver);
    }

    @Override
    protected View doCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container, null);
        // Both child pages are created once per view and reused; refreshUI only chooses which one
        // sits in frag_container.
        fragmentLogin = new MyFragmentLogin();
        fragmentUnLogin = new MyFragmentUnLogin();
        return view;
    }

    private void refreshUI() {
        try {
            FragmentManager manager = getChildFragmentManager();
            TabFragment fragment = fragmentUnLogin;
            if (AccountUtils.getCurrentUser() == null) {
                fragment = fragmentUnLogin;
            } else {
                fragment = fragmentLogin;
                // Refreshed before being shown. MyFragmentLogin.refreshUI returns early while its
                // views are not inflated, and its own onResume fills them later.
                fragmentLogin.refreshUI();
            }
            // Any exception from building or committing the transaction is caught and printed, so
            // a failed swap leaves the current child in place.
            manager.beginTransaction().replace(R.id.frag_container, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is refreshed right away from the cached user, then again when
        // refreshAccountInfo calls back with fresh account data.
        AccountUtils.refreshAccountInfo(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });

        refreshUI();
    }

    @Override
    protected String getName() {
        return "tab-个人中心";
    }
}
