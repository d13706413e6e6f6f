package cn.zendenia.light.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import cn.zendenia.light.frag.BaseFragment;
import cn.zendenia.light.frag.RightBtnListener;

/**
 * 通用的单页面容器：按 Intent 里的类名创建一个 BaseFragment（Bundle 作为它的参数），
 * 并按它的约定填好标题栏：标题、是否显示标题栏、右侧视图、右侧按钮。
 * onActivityResult 不被覆盖，所以 fragment 发起的 startActivityForResult 结果会交回 fragment。
 */
public class CommonActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT_CLASS = "_fragmentClass";
    private static final String EXTRA_FRAGMENT_ARGS = "_fragmentArgs";

    private BaseFragment fragment;

    public static void start(Context context, Class<? extends BaseFragment> clazz) {
        start(context, clazz, null);
    }

    public static void start(Context context, Class<? extends BaseFragment> clazz, Bundle bundle) {
        Intent intent = createIntent(context, clazz, bundle);
        // 非 Activity 的 Context 只能在新任务里启动页面
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startNewTask(Context context, Class<? extends BaseFragment> clazz) {
        startNewTask(context, clazz, null);
    }

    public static void startNewTask(Context context, Class<? extends BaseFragment> clazz, Bundle bundle) {
        Intent intent = createIntent(context, clazz, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, Class<? extends BaseFragment> clazz, Bundle bundle) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, clazz.getName());
        if (bundle != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar comes from navigation_view, so the window's own title is turned off.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs the fragment's onCreate now (arguments read), because some titles depend on them;
        // the fragment resumes only later, after getRightView below has been called.
        getSupportFragmentManager().executePendingTransactions();
        initTitleBar();
    }

    @Override
    protected Fragment createFragment() {
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        fragment = (BaseFragment) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
        return fragment;
    }

    private void initTitleBar() {
        titleView.setText(fragment.getTitle(this));
        if (!fragment.isShowTitleBar()) {
            titleBar.setVisibility(View.GONE);
        }

        View rightView = fragment.getRightView(this);
        if (rightView != null) {
            rightViewContainer.addView(rightView);
        }

        final RightBtnListener listener = fragment.getRightBtnOnClickListener();
        if (listener != null) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(fragment.getRightBtnText(this));
            // The page stays open whatever onClicked returns: some fragments wait for a result,
            // others refresh in onResume.
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClicked(v);
                }
            });
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }
}
