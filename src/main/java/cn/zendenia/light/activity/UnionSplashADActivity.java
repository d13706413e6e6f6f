/*
 * Shows a full-screen splash ad. The activity lays out activity_splash, hides the system bars,
 * then passes splash_container to TTSplashHelper, which loads the ad into it. A stat event and a
 * log entry are recorded before each request.
 */
package cn.zendenia.light.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.TTSplashHelper;
import cn.zendenia.light3.R;

public class UnionSplashADActivity extends Activity {
    private static final String TAG = "pangle";

    private TTSplashHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // 隐藏导航栏
        hideSystemNavigationBar();

        FrameLayout splashContainer = findViewById(R.id.splash_container);

        // An exception from creating the helper or starting the load is only printed, and the
        // activity is not finished here.
        try {
            StatUtils.onAd("tt-发起请求");
            LogUtils.e(TAG, "tt-发起请求");
            helper = new TTSplashHelper(this, splashContainer);
            helper.loadSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏系统底部导航栏的一段代码
     */
    private void hideSystemNavigationBar() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
