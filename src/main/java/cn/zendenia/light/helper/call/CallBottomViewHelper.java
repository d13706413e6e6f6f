/*
 * Runs the bottom panel of the call preview screen: it slides a main button bar and a
 * background-settings panel in and out, and sends their buttons to the activity. Both slides share
 * one slide-in and one slide-out animation, and their end listeners set the shared state and
 * animating fields. Opening the settings is a two-step chain: the bar slides out, and the hide-end
 * listener then runs the stored nextAction, which slides the settings panel in. The flash-style
 * and text buttons pass their activity call through VipUtils.doVipAction instead of calling it
 * directly.
 */
package cn.zendenia.light.helper.call;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.helper.VipUtils;

public class CallBottomViewHelper {
    /**
     * These are the values of state, and toggleView chooses between showing and hiding from them.
     */
    private static final int STATE_NOTHING = 0;
    private static final int STATE_MAIN_VIEW_SHOWING = 1;
    private static final int STATE_SETTINGS_SHOWING = 2;   //当前悬浮窗口的状态，对应上面的窗口

    private FrameLayout viewRoot;
    private CallBgSettingsView settingsView;
    private View bottomView;
    /**
     * There is only one instance of each animation, and every showView or hideView call sets a new
     * listener on it. If a second slide starts before the first one ends, the first slide's end
     * handling is replaced.
     */
    private Animation slideIn;
    private Animation slideOut;
    /**
     * The main bar starts out as showing, so the first toggleView call hides it.
     */
    private volatile int state = STATE_MAIN_VIEW_SHOWING;
    /**
     * While this is true, toggleView returns at once. It is cleared only inside the animation end
     * listeners.
     */
    private volatile boolean animating;
    private CallPreviewActivity activity;
    /**
     * showSettings sets this, and the end of the next hide runs it once and then clears it.
     */
    private Runnable nextAction;
    private TextView configTextView;

    public CallBottomViewHelper(CallPreviewActivity activity, FrameLayout viewRoot) {
        this.activity = activity;
        this.viewRoot = viewRoot;

        slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom);

        slideIn.setInterpolator(new LinearInterpolator());
        slideOut.setInterpolator(new LinearInterpolator());

        initBottomView();
    }

    private void initBottomView() {
        bottomView = viewRoot.findViewById(R.id.settings_bottom);
        //更换背景
        bottomView.findViewById(R.id.btn_change_bg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSettings();
                    }
                }
        );
        //闪动方式改变
        bottomView.findViewById(R.id.btn_change_flash_style).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doChangeFlashStyle();
                    }
                }
        );
        //文字配置
        configTextView = bottomView.findViewById(R.id.btn_config_text);
        configTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doConfigText();
                    }
                }
        );
    }

    /**
     * This takes a View visibility constant such as View.GONE, and it changes only the text-config
     * button.
     */
    public void setConfigTextViewVisibility(int visibility) {
        configTextView.setVisibility(visibility);
    }

    private void doConfigText() {
        //配置闪烁文字
        Runnable action = new Runnable() {
            @Override
            public void run() {
                activity.doConfigText();//闪烁文字配置弹窗弹出
            }
        };
        VipUtils.doVipAction(activity, action);//闪烁文字先判会员
    }

    private void doChangeFlashStyle() {
        //配置闪烁样式
        Runnable action = new Runnable() {
            @Override
            public void run() {
                activity.doChangeFlashStyle();//配置闪烁弹窗弹出
            }
        };
        VipUtils.doVipAction(activity, action);//配置闪烁会员判定

    }

    private void showSettings() {
        nextAction = new Runnable() {
            @Override
            public void run() {
                doShowSettings();
            }
        };
        // 隐藏当前界面，隐藏结束后显示设置视图
        hideView(bottomView, STATE_NOTHING);
    }

    // 显示设置视图
    private void doShowSettings() {
        // The flag stays set until showView's end listener clears it and records
        // STATE_SETTINGS_SHOWING.
        animating = true;
        if (settingsView == null) {
            // The panel is built on first use and reused after that, because settingsView keeps it
            // once it is set.
            initSettingsView(); // 如果设置视图未初始化，那么初始化
        }
        showView(settingsView, STATE_SETTINGS_SHOWING);
    }

    // 初始化设置视图
    private void initSettingsView() {
        // The layout's root view must be a CallBgSettingsView, or this cast fails.
        settingsView = (CallBgSettingsView) View.inflate(activity, R.layout.call_bottom_settings1, null);
        settingsView.setActivity(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The panel spans the full width and sits at the bottom of viewRoot. It starts INVISIBLE
        // until showView makes it visible.
        params.gravity = Gravity.BOTTOM;
        viewRoot.addView(settingsView, params);
        settingsView.setVisibility(View.INVISIBLE);
    }

    private void showView(View view, final int newState) {
        // The view is made visible before the slide starts, so the animation is drawn. A view left
        // GONE after an earlier hide would otherwise stay hidden.
        view.setVisibility(View.VISIBLE);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new state takes effect only when the slide ends. Until then, toggleView is
                // blocked by animating, not by state.
                state = newState;
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideIn);
    }

    private void hideView(final View view, final int newState) {
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = newState;
                animating = false;
                // Setting the view to GONE after the slide means the hidden panel stops taking up
                // layout space.
                view.setVisibility(View.GONE);
                if (nextAction != null) {
                    nextAction.run();
                    // nextAction is cleared after it runs, so a later plain hide from toggleView
                    // does not open the settings again.
                    nextAction = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideOut);
    }

    /**
     * Hiding the settings panel goes to STATE_NOTHING, not back to the main bar. The toggle after
     * that slides the main bar in.
     */
    public void toggleView() {
        if (animating) {
            return;
        }
        animating = true;

        // If Something Showing, Hide it!
        switch (state) {
            case STATE_NOTHING:
                showView(bottomView, STATE_MAIN_VIEW_SHOWING); // 没有视图显示时，显示主视图
                break;
            case STATE_MAIN_VIEW_SHOWING: // 主视图正在显示
                hideView(bottomView, STATE_NOTHING); // 隐藏当前视图
                break;
            case STATE_SETTINGS_SHOWING: // 设置视图正在显示
                hideView(settingsView, STATE_NOTHING); // 隐藏设置视图
                break;
        }
    }

}
