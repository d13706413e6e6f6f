/*
 * Shows the logged-out personal page, whose login button opens the account login popup after
 * logging, a toast and a stat event. The shared MyFragmentHelper setup runs after the button is
 * wired. The debug logs trace inflation, lookup and click handling.
 */
package cn.zendenia.light.frag;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.MyFragmentHelper;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light3.R;

public class MyFragmentUnLogin extends TabFragment {

    @Override
    protected View doCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d("MyFragmentUnLogin", "doCreateView 被调用");

        View view = inflater.inflate(R.layout.my_unlogin, null);

        Log.d("MyFragmentUnLogin", "视图已加载");

        initViews(view);

        Log.d("MyFragmentUnLogin", "视图初始化完成");
        return view;
    }

    private void initViews(View view) {
        View loginButton = view.findViewById(R.id.btn_login);

        Log.d("MyFragmentUnLogin", "查找按钮结果: " + (loginButton != null ? "找到" : "未找到"));

        // When the layout has no login button, a toast is shown and setup stops here, so
        // MyFragmentHelper.initViews is also skipped.
        if (loginButton == null) {
            EdgeUtils.showToast(getActivity(), "错误：找不到登录按钮");
            return;
        }

        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("MyFragmentUnLogin", "按钮被点击了!");

                        EdgeUtils.showToast(getActivity(), "正在打开登录...");

                        StatUtils.onLogin("从个人中心登录");

                        // Recording the login source before the popup ties each login attempt to
                        // this page.
                        AccountUtils.showLoginPopup(getActivity());
                    }
                });

        Log.d("MyFragmentUnLogin", "点击监听器已设置");

        MyFragmentHelper.initViews(this, view);
    }

    @Override
    protected String getName() {
        return "tab-我的-未登录";
    }
}
