/*
 * Manages the bottom panels of the real-time screen: a text entry bar with send, membership,
 * history, settings and save buttons, plus settings, save, history and list-option panels that are
 * built on first use and stacked at the bottom of a shared FrameLayout. Panels slide in or out
 * with one of two shared animations, and the end-of-animation callbacks update the current state
 * and clear the animating flag. toggleView dispatches on that state, showing the entry bar from
 * the empty state and otherwise hiding whichever panel is up. The history, settings and save
 * buttons park a follow-up in nextAction and hide the entry bar, and the hide callback then slides
 * the chosen panel in.
 */
package cn.zendenia.light.helper.realtime;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.utils.AODUtils;

/**
 * 真屏幕实时文件主界面底部帮助类
 */

public class RealTimeBottomViewHelper {
    private RealTimeLightActivity activity;
    private LinearLayout mainView;
    private FrameLayout viewRoot;
    private BottomSettingsView settingsView;
    private BottomSaveView saveView;
    private BottomListView historyView;
    private Animation slideIn;
    private Animation slideOut;
    private LinearLayout listOptions;
    /**
     * Set when a toggle or a panel opening starts and cleared in the animation end callbacks;
     * toggleView ignores taps while it is true, so a second toggle cannot start mid-slide.
     */
    private volatile boolean animating;

    /**
     * Which panel is on screen, read by toggleView to choose what to do next.
     */
    private static final int STATE_NOTHING = 0;
    private static final int STATE_MAIN_VIEW_SHOWING = 1;
    private static final int STATE_SETTINGS_SHOWING = 2;
    private static final int STATE_HISTORY_SHOWING = 3;
    private static final int STATE_LIST_OPTIONS_SHOWING = 4;
    private static final int STATE_SAVE_VIEW_SHOWING = 5;

    /**
     * Starts as the entry-bar state because the constructor adds the entry bar visible; it changes
     * in the animation end callbacks and in hideSaveViewImmediately.
     */
    private volatile int state = STATE_MAIN_VIEW_SHOWING;

    /**
     * One-shot follow-up run by the next hide animation's end callback, then cleared.
     */
    private Runnable nextAction;
    private EditText editText;

    public RealTimeBottomViewHelper(final RealTimeLightActivity activity, FrameLayout viewRoot) {
        this.activity = activity;
        this.viewRoot = viewRoot;

        // Both animations are loaded once and shared by every panel; showView and hideView replace
        // their listener on each use, so the callback that fires is the one set by the latest
        // call.
        slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom);
        slideIn.setInterpolator(new LinearInterpolator());
        slideOut.setInterpolator(new LinearInterpolator());

        initMainView();
    }

    private void initMainView() {
        // Inflated with no parent, then attached to viewRoot at the end with bottom gravity and
        // full width.
        mainView = (LinearLayout) View.inflate(activity, R.layout.settings_real_time_main, null);
        TextView btnVip = mainView.findViewById(R.id.btn_vip);
        TextView btnHistory = mainView.findViewById(R.id.btn_history);
        TextView btnSettings = mainView.findViewById(R.id.btn_settings);
        TextView btnSave = mainView.findViewById(R.id.btn_save);
        editText = mainView.findViewById(R.id.edit_text);

        // Prefills the entry box with the current entity's text, so the bar opens showing what is
        // displayed.
        String content = activity.getCurrentEntity().getTextContent();
        editText.setText(content);

        mainView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSend();
            }
        });
        btnVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCheckVip();
            }
        });
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHistory();
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSettings();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSave();
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        viewRoot.addView(mainView, lp);
    }

    public FrameLayout getViewRoot() {
        return viewRoot;
    }

    /**
     * Builds the options panel on first use and reuses it afterward; the view is returned so the
     * caller can wire up its own controls.
     */
    public View showListOptions() {
        if (listOptions == null) {
            listOptions = (LinearLayout) View.inflate(activity, R.layout.real_time_bottom_list_options, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            viewRoot.addView(listOptions, params);
        }
        showView(listOptions, STATE_LIST_OPTIONS_SHOWING);
        return listOptions;
    }

    /**
     * Slides the options away and sets the state back to the history state, since the history
     * panel they sit above stays visible.
     */
    public void hideListOptions() {
        hideView(listOptions, STATE_HISTORY_SHOWING);
    }

    /**
     * Example: from the empty state a toggle slides the entry bar in; from the options state it
     * returns to the history state, and a second toggle then hides the history panel to reach the
     * empty state.
     */
    public void toggleView() {
        if (animating) {
            return;
        }
        animating = true;
        switch (state) {
            case STATE_NOTHING:
                showMainView();
                break;
            case STATE_MAIN_VIEW_SHOWING:
                hideMainView();
                break;
            case STATE_SETTINGS_SHOWING:
                hideSettings();
                break;
            case STATE_HISTORY_SHOWING:
                hideHistory();
                break;
            case STATE_LIST_OPTIONS_SHOWING:
                hideListOptions();
                break;
            case STATE_SAVE_VIEW_SHOWING:
                hideSaveView();
                break;
        }
    }

    /**
     * Only fills the entry box with the entity's text; nothing is stored until the user taps send.
     */
    public void handleSend(RealLightEntity entity) {
        editText.setText(entity.getTextContent());
    }

    /**
     * Writes the text into the activity's current entity, persists it, then asks the activity to
     * redraw.
     */
    private void updateText(String text) {
        activity.getCurrentEntity().setTextContent(text);
        activity.saveCurrentEntity();
        activity.refresh(0);
    }

    private void doSend() {
        // The text is read at tap time, so edits made after the tap do not change what the
        // deferred runnable stores through updateText.
        final String text = editText.getText().toString();
        VipUtils.doVipAction(activity, new Runnable() {
            @Override
            public void run() {
                updateText(text);
            }
        });
    }

    private void doCheckVip() {
        if (VipUtils.isVip()) {
            new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog)
                    .setMessage("您当前已经是会员，谢谢您的支持")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            VipUtils.toOrder(activity);
        }
    }

    /**
     * Hides the entry bar first; its hide callback runs the parked runnable, which opens the
     * history panel. doSave and doSettings follow the same two-step order.
     */
    private void doHistory() {
        nextAction = new Runnable() {
            @Override
            public void run() {
                doShowHistoryView();
            }
        };
        hideMainView();
    }

    private void doSave() {
        nextAction = new Runnable() {
            @Override
            public void run() {
                doShowSaveView();
            }
        };
        hideMainView();
    }

    private void doSettings() {
        nextAction = new Runnable() {
            @Override
            public void run() {
                doShowSettings();
            }
        };
        hideMainView();
    }

    private void showView(final View view, final int newState) {
        // Made visible before the slide starts so the animation is drawn; the new state is
        // recorded only when the slide ends.
        view.setVisibility(View.VISIBLE);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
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
                // State and the flag are updated before nextAction runs, so a panel opened by
                // nextAction starts from a cleared flag and then sets it again itself.
                state = newState;
                animating = false;
                // GONE removes the hidden panel from layout as well as from view.
                view.setVisibility(View.GONE);
                if (nextAction != null) {
                    nextAction.run();
                    // Cleared after running so a later hide, such as a toggle, does not reopen the
                    // same panel.
                    nextAction = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideOut);
    }

    private void doShowSettings() {
        // Marks a slide in progress so toggleView waits until this panel has finished sliding in.
        animating = true;
        if (settingsView == null) {
            settingsView = (BottomSettingsView) View.inflate(activity, R.layout.settings_real_time1, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            viewRoot.addView(settingsView, params);
            // Added invisible so it is attached and laid out but not drawn until showView makes it
            // visible.
            settingsView.setVisibility(View.INVISIBLE);
            settingsView.setActivity(activity);
        }
        showView(settingsView, STATE_SETTINGS_SHOWING);
        // Called after the slide-in has been started.
        settingsView.show();
    }

    private void doShowSaveView() {
        animating = true;
        if (saveView == null) {
            saveView = (BottomSaveView) View.inflate(activity, R.layout.settings_real_time_save, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            viewRoot.addView(saveView, params);
            saveView.setVisibility(View.INVISIBLE);
            saveView.setActivity(activity, this);
            // An empty click listener makes the panel clickable, so taps on it are consumed rather
            // than passing through to views beneath it in the FrameLayout.
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });

        }
        showView(saveView, STATE_SAVE_VIEW_SHOWING);
    }

    private void doShowHistoryView() {
        animating = true;
        if (historyView == null) {
            historyView = (BottomListView) View.inflate(activity, R.layout.real_light_list_bottom, null);
            // Unlike the other panels, the history list gets a fixed height of 320 dp converted to
            // pixels instead of wrapping its content.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AODUtils.dp2px(320));
            params.gravity = Gravity.BOTTOM;
            viewRoot.addView(historyView, params);
            historyView.setVisibility(View.INVISIBLE);
            historyView.setActivity(activity, this);
            historyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });

        }
        showView(historyView, STATE_HISTORY_SHOWING);
    }
    private void showMainView() {
        showView(mainView, STATE_MAIN_VIEW_SHOWING);
    }
    private void hideMainView() {
        // Closes the soft keyboard only when the entry box holds focus, before the bar slides
        // away.
        if (editText.isFocused()) {
            AODUtils.hideInputMethod(activity, editText);
        }
        hideView(mainView, STATE_NOTHING);
    }
    private void hideSettings() {
        hideView(settingsView, STATE_NOTHING);
    }

    private void hideHistory() {
        hideView(historyView, STATE_NOTHING);
    }

    private void hideSaveView() {
        hideView(saveView, STATE_NOTHING);
    }

    /**
     * Hides the save panel without animation and sets the empty state directly; the animating flag
     * is left untouched. saveView is dereferenced without a null check, so this must only be
     * called after the save panel has been built.
     */
    public void hideSaveViewImmediately() {
        saveView.setVisibility(View.INVISIBLE);
        state = STATE_NOTHING;
    }

    /**
     * Forwards activity results to the settings panel once it exists; before the first settings
     * opening the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (settingsView != null) {
            settingsView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
