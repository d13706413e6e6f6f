/*
 * Shows a title and new-feature text passed as intent extras, with cancel and confirm buttons.
 * Confirm opens OrderFragment inside CommonActivity. Each action is reported through
 * StatUtils.onBuy. start launches the screen from the application context. onNewIntent feeds a
 * later launch through the same onIntent path, so a running instance refreshes its text instead of
 * opening a second copy.
 */
package cn.zendenia.light.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.frag.OrderFragment;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light3.R;

/**
 * 更新信息界面
 */
public class UpdateInfoActivity extends Activity {

    private String title, newFeature;

    /**
     * True from onCreate until onDestroy. volatile makes a write visible to any thread that reads
     * it.
     */
    public static volatile boolean showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;

        setContentView(R.layout.update_info);
        onIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onIntent(intent);
    }

    private void onIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        title = intent.getStringExtra("title");
        newFeature = intent.getStringExtra("newFeature");

        // A launch missing either extra closes the screen. Through onNewIntent, this also closes
        // an instance that is already showing.
        if (title == null || newFeature == null) {
            finish();
        } else {
            // The listeners are set again on each valid intent. Each new listener replaces the
            // previous one.
            initOther();
            onEvent("打开购买界面-Activity");
        }
    }

    private void initOther() {
        TextView tvTitle = findViewById(R.id.title);
        TextView tvContent = findViewById(R.id.new_feature);
        tvTitle.setText(title);
        tvContent.setText(newFeature);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent("购买取消-Activity");
                finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent("购买确认-Activity");
                doOk();
            }
        });
    }

    private void onEvent(String name) {
        StatUtils.onBuy(name);
    }

    private void doOk() {
        // Finishing right after the start removes this screen from the back stack, so it does not
        // reappear on return.
        CommonActivity.start(this, OrderFragment.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key presses are not passed to super.onKeyDown, so Activity's default back
            // handling that begins there does not run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动这个界面
     */
    public static void start(String title, String newFeature) {
        Context app = EdgeApplication.getInstance();
        Intent intent = new Intent(app, UpdateInfoActivity.class);
        // The intent is started from the application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("newFeature", newFeature);
        app.startActivity(intent);
    }
}
