/*
 * Shows the current user's income list, fetched over the network, with a refresh icon in the title
 * bar that spins while a load runs. Each onResume and each tap on the icon calls loadIncomeList.
 * That method starts the animation, calls ListApi.listIncome on a new thread, and posts the
 * adapter update and the animation stop through WindowUtils.handler. The list view comes from
 * onCreateView and the icon from getRightView, and loadIncomeList uses both.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zendenia.light.adapter.IncomeListAdapter;
import cn.zendenia.light.api.ListApi;
import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light3.R;

import java.util.List;

public class IncomeFragment extends BaseFragment {

    private ListView listView;
    private ImageView imageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.income_list, null);
        this.listView = view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    public View getRightView(Context context) {
        // A new icon is built on every call, and the field keeps the most recent one, which is the
        // one loadIncomeList animates.
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.icon_refresh);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadIncomeList();
            }
        });
        return imageView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        loadIncomeList();
    }

    private void loadIncomeList() {
        final Activity activity = getActivity();
        // The loading animation gets a linear interpolator so the spin keeps a constant speed.
        final Animation currentAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading);
        currentAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(currentAnimation);
        // The network call runs on this new thread; changes to the list and icon are posted
        // through WindowUtils.handler rather than made here.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    List dataList = new ListApi().listIncome(AccountUtils.getCurrentUser());
                    // A null result leaves the existing adapter in place; only a non-null list
                    // replaces it.
                    if (dataList != null) {
                        WindowUtils.handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setAdapter(new IncomeListAdapter(activity, dataList));
                                    }
                                }
                        );
                    }
                } catch (ApiException e) {
                    // An ApiException's own message is shown as the toast; any other exception is
                    // logged and produces a generic message instead.
                    EdgeUtils.showToast(getActivity(), e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    EdgeUtils.showToast(getActivity(), "获取列表出错，请稍后再试");
                } finally {
                    // Runs after success, null result and failure alike, so the spinner stops once
                    // every request ends.
                    WindowUtils.handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    imageView.clearAnimation();
                                    currentAnimation.cancel();
                                }
                            }
                    );
                }
            }
        };
        // Each call starts its own thread, so two quick refreshes run two requests, and whichever
        // finishes last sets the adapter.
        thread.start();
    }

    //=================implements methods of BaseFragment=================

    @NonNull
    @Override
    protected String getName() {
        return "收入列表";
    }

    @Override
    public String getTitle(Context ctx) {
        return "收入列表";
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }

}
