/*
 * Gives subclasses a shared screen shell: a header with back button, title and right-side slot,
 * and a content area filled by the fragment that createFragment returns. onCreate inflates the
 * shell, places that fragment into R.id.content with a replace transaction, and makes the back
 * button finish the activity.
 */
package cn.zendenia.light.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.zendenia.light.R;

public abstract class BaseActivity extends FragmentActivity {

    protected ImageView backBtn;
    protected View titleBar;
    protected TextView titleView;
    protected FrameLayout rightViewContainer;
    protected Button rightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_view);
        Fragment fragment = createFragment();
        titleBar = findViewById(R.id.header);
        backBtn = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.title);
        rightViewContainer = findViewById(R.id.right_view_container);
        rightBtn = findViewById(R.id.right_btn);
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, fragment).commit();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called from onCreate right after the layout is set but before titleBar, backBtn, titleView,
     * rightViewContainer and rightBtn are looked up, so those fields are still null during this
     * call.
     */
    protected abstract Fragment createFragment();
}
