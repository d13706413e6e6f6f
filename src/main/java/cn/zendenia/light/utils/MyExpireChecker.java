/*
 * Gates the free trial for non-VIP users and prompts them to buy once it runs out. checkExpired
 * calls isExpired, which counts every non-VIP check and records the time of the first one. The
 * trial ends when the count passes the configured free count or the configured free minutes
 * elapse. An expired check shows the prompt at most once per configured pop interval: as a
 * full-screen overlay window when overlay drawing is allowed, otherwise through
 * UpdateInfoActivity. The overlay is tracked in previousView and removed by its own buttons or by
 * a local pay-success broadcast.
 */
package cn.zendenia.light.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.OtherEdgeApplication;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.UpdateInfoActivity;
import cn.zendenia.light.frag.OrderFragment;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light3.R;

import java.util.concurrent.atomic.AtomicInteger;

public class MyExpireChecker implements ExpireChecker {

    /**
     * Counts non-VIP checks; it keeps rising on every check, expired or not.
     */
    private AtomicInteger expiredCount = new AtomicInteger();
    /**
     * Zero means unset; the first non-VIP check stores the wall-clock time in ms.
     */
    private long firstFlashTime;

    /**
     * Time in ms of the last prompt, 0 until the first one; volatile so that a write is seen by
     * other threads calling checkExpired.
     */
    private volatile long lastShowDialogTime;

    private View previousView;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.zendenia.light.ACTION_PAY_SUCCESS".equals(intent.getAction())) {
                hideExpired(context);
            }
        }
    };

    public MyExpireChecker() {
        OtherEdgeApplication.getInstance()
                .getLocalBroadcastManager()
                .registerReceiver(receiver, new IntentFilter("cn.zendenia.light.ACTION_PAY_SUCCESS"));
    }

    @Override
    public void checkExpired() {
        if (isExpired()) {
            logEvent("体验过期");
            long now = System.currentTimeMillis();
            BuyConfig config = BuyConfig.getConfig();
            // Example: popSeconds 60 gives 60000 ms, so a second expired check 30 s after a prompt
            // shows nothing, and one 61 s after shows it again.
            if (now - this.lastShowDialogTime > config.getPopSeconds() * 1000L) {
                this.lastShowDialogTime = now;
                showExpiredInfo(EdgeApplication.getInstance());
            }
        }
    }

    private boolean isExpired() {
        AccountUtils.getCurrentUser();

        // VIP users return before the counter or the start time is touched.
        if (VipUtils.isVip()) {
            return false;
        }

        if (firstFlashTime == 0) {
            firstFlashTime = System.currentTimeMillis();
        }

        BuyConfig config = BuyConfig.getConfig();
        // The count is the left operand, so it is incremented on every call. Example: freeCount 10
        // expires on the 11th check, and freeMinutes 5 expires 300000 ms after the first check,
        // whichever comes first.
        return expiredCount.incrementAndGet() > config.getFreeCount() ||
                System.currentTimeMillis() - firstFlashTime > config.getFreeMinutes() * 60000L;
    }

    private void showExpiredInfo(final Context context) {
        try {
            BuyConfig config = BuyConfig.getConfig();
            String tipTitle = config.getTipTitle();
            String tipText = config.getTipText();
            // Uses an overlay when the app may draw over other apps, otherwise an activity.
            if (EdgeUtils.canDrawOverlays(context)) {
                logEvent("弹出购买界面-顶部窗口");
                showExpiredView(context, tipTitle, tipText);
            } else {
                logEvent("弹出购买界面-Activity");
                showUpdateInfo(tipTitle, tipText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUpdateInfo(final String title, final String newFeature) {
        // Posted to WindowUtils.handler so the activity starts on that handler's thread rather
        // than the caller's.
        WindowUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                UpdateInfoActivity.start(title, newFeature);
            }
        });
    }

    private void hideExpired(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }

        // previousView is cleared only after a successful removal; if removal throws, it stays
        // set.
        if (previousView != null) {
            try {
                windowManager.removeViewImmediate(previousView);
                previousView = null;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void logEvent(String message) {
       StatUtils.onBuy(message);
    }

    private void showExpiredView(final Context context, String title, String text) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }

        // Removing the old overlay first keeps at most one attached.
        hideExpired(context);

        View view = View.inflate(context, R.layout.update_info_view, null);
        TextView titleView = view.findViewById(R.id.title);
        TextView newFeatureView = view.findViewById(R.id.new_feature);

        titleView.setText(title);
        newFeatureView.setText(text);

        Button cancelButton = view.findViewById(R.id.btn_cancel);
        Button okButton = view.findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("购买取消-顶部窗口");
                hideExpired(context);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("购买确认-顶部窗口");
                // The context comes from EdgeApplication.getInstance in checkExpired, not from an
                // activity, and starting an activity from it needs a new task.
                CommonActivity.startNewTask(context, OrderFragment.class);
                hideExpired(context);
            }
        });

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

        // Apps must use TYPE_APPLICATION_OVERLAY from Android 8 on; TYPE_PHONE is the older
        // overlay type.
        if (EdgeUtils.isOreo()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not focusable keeps key input with the app beneath; show-when-locked and turn-screen-on
        // put the prompt above the lock screen.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // NOT_TOUCH_MODAL lets touches outside the window's bounds reach the windows behind it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        final Point size = new Point();
        // Real size includes the system bars, so a 1080x2400 display gives a 1080x2400 window over
        // the whole screen.
        windowManager.getDefaultDisplay().getRealSize(size);
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        windowManager.addView(view, layoutParams);
        // Set only after addView returns; if addView throws, no view is tracked.
        previousView = view;
    }
}
