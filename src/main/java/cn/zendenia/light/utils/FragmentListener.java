/*
 * Lets a non-fragment object receive activity results by attaching a headless ListenerFragment to
 * the activity under a fixed tag and forwarding its onActivityResult. getFragment reuses the
 * fragment already attached, so there is at most one per activity and the latest listener replaces
 * any earlier one. The caller must launch its request through the returned fragment so that the
 * result comes back to it.
 */
package cn.zendenia.light.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 给不是 Fragment 的对象（比如自定义 View）接收 startActivityForResult 的结果：在 activity 上挂一个
 * 不可见的 Fragment，用它发起请求，结果转交给监听者。
 */
public class FragmentListener {

    private static final String FRAGMENT_TAG = "_fragment_listener_";

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final FragmentActivity activity;

    public FragmentListener(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 返回已经挂到 activity 上的 Fragment，之后的结果都交给 listener。
     */
    public Fragment getFragment(OnActivityResultListener listener) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // instanceof also rejects null, and a fragment of another type under the same tag is not
        // reused.
        if (!(fragment instanceof ListenerFragment)) {
            fragment = new ListenerFragment();
            // commitNow attaches the fragment synchronously, so the caller can start an activity
            // from it at once; it must run on the main thread and throws if the activity's state
            // has already been saved.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        ((ListenerFragment) fragment).listener = listener;
        return fragment;
    }

    /**
     * Must stay public and static with a no-argument constructor so that the system can recreate
     * it.
     */
    public static class ListenerFragment extends Fragment {

        /**
         * Held only in memory. If the fragment is recreated, the result is dropped.
         */
        private OnActivityResultListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
