/*
 * Binds the rows of a page inside a fragment's view. initViews fills the group label with the code
 * from BuyConfig. It attaches one click listener per row, opening screen settings, camera
 * adjustment, group joining, the system settings for this app, the about page or the app market
 * through the fragment's activity. It holds no state and must run after the view is inflated.
 */
package cn.zendenia.light.utils;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.zendenia.light.activity.AdjustCameraActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.ScreenSettingsActivity;
import cn.zendenia.light.frag.AboutFragment;
import cn.zendenia.light3.R;

public class MyFragmentHelper {
    private MyFragmentHelper() {

    }

    /**
     * Every id used below must exist in view, since findViewById returns null for a missing one
     * and the next call then throws.
     */
    public static void initViews(Fragment fragment, View view) {
        ((TextView) view.findViewById(R.id.join_group_text))
                .setText("加入QQ群反馈问题（" + BuyConfig.getConfig().getQqGroupCode() + "）");

        // getActivity is read at click time; it returns null once the fragment is detached.
        view.findViewById(R.id.line_screen_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), ScreenSettingsActivity.class);
                fragment.startActivity(intent);
            }
        });

        // The camera row is made visible here, whatever the layout's own visibility.
        view.findViewById(R.id.camera_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.line_camera_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), AdjustCameraActivity.class);
                fragment.startActivity(intent);
            }
        });

        view.findViewById(R.id.line_my_join_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group key is read from BuyConfig at click time, while the label text above
                // was read once.
                EdgeUtils.joinQQGroup(fragment.getActivity(), BuyConfig.getConfig().getQqGroupKey());
            }
        });

        view.findViewById(R.id.line_app_info).setOnClickListener(v -> {
            EdgeUtils.openCurrentAppSettings();
        });

        view.findViewById(R.id.line_my_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.start(fragment.getActivity(), AboutFragment.class);
            }
        });

        view.findViewById(R.id.line_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        view.findViewById(R.id.line_app_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdgeUtils.toMarket(fragment.getActivity());
            }
        });
    }
}
