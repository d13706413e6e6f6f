/*
 * Shows a transfer list fetched for the current account, with a refresh icon in the title bar that
 * reloads it. A load can start in onResume or from a tap on the icon. Each load starts the icon's
 * spin animation on the main thread, fetches the list on a new background thread, and posts both
 * the adapter update and the animation stop back through WindowUtils.handler. The imageView field
 * is shared by getRightView and loadTransferList, so the right view must be created before the
 * first onResume load.
 */
package cn.zendenia.light.frag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zendenia.light.adapter.TransferListAdapter;
import cn.zendenia.light.api.ListApi;
import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light3.R;

import java.util.List;

public class TransferListFragment extends BaseFragment {

    private ListView listView;

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against a container; the host attaches the returned view.
        View view = inflater.inflate(R.layout.transfer_list, null);

        listView = view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is fetched again on every resume, not only the first.
        loadTransferList();
    }

    @Override
    protected String getName() {
        return "提现列表";
    }

    @Override
    public String getTitle(Context context) {
        return "提现列表";
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }

    @Override
    public View getRightView(Context context) {
        // Each call builds a new ImageView and replaces the field, so loadTransferList animates
        // whichever icon was built last.
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.icon_refresh);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        imageView.setLayoutParams(params);
        // A manual refresh runs the same load as onResume; a tap during a load starts another
        // thread and restarts the animation.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTransferList();
            }
        });

        return imageView;
    }

    /**
     * Assumes getRightView has already set imageView, since the animation is started on it right
     * away.
     */
    private void loadTransferList() {
        // The activity is captured on the main thread, so the posted adapter creation uses the
        // activity held when the load began.
        final Activity activity = getActivity();

        final Animation currentAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading);
        currentAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(currentAnimation);

        // The network call runs off the main thread; every view change inside it is posted to
        // WindowUtils.handler instead.
        new Thread() {
            @Override
            public void run() {
                try {
                    ListApi listApi = new ListApi();
                    final List transferList = listApi.listTransfer(AccountUtils.getCurrentUser());

                    // A null result leaves the current adapter and rows in place rather than
                    // clearing the list.
                    if (transferList != null) {
                        WindowUtils.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(new TransferListAdapter(activity, transferList));
                            }
                        });
                    }
                } catch (ApiException e) {
                    // ApiException messages are shown as they are; any other exception gets a
                    // fixed generic message and a logged stack trace.
                    EdgeUtils.showToast(getActivity(), e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    EdgeUtils.showToast(getActivity(), "获取列表出错，请稍后再试");
                } finally {
                    // Posting from finally stops the spinner in every case: on success, on a null
                    // list and on either caught exception.
                    WindowUtils.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.clearAnimation();
                            currentAnimation.cancel();
                        }
                    });
                }
            }
        }.start();
    }
}
