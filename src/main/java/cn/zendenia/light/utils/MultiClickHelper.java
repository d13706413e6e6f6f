/*
 * Counts clicks on the given handler's thread and drops the count when the next click does not
 * come within INTERVAL milliseconds.
 */
package cn.zendenia.light.utils;

import android.os.Handler;
import android.view.View;

/**
 * 连续点击 count 次（每两次间隔不超过 INTERVAL）后执行 action，用作 View 的点击监听。
 */
public class MultiClickHelper implements View.OnClickListener {

    private static final long INTERVAL = 400;

    private final Handler handler;
    private final int count;
    private final Runnable action;
    private int clickCount;

    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    public MultiClickHelper(Handler handler, int count, Runnable action) {
        this.handler = handler;
        this.count = count;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Cancelling the pending reset on every click restarts the window; with count 3, clicks at
        // 0, 300 and 650 ms fire the action, while a pause of 500 ms resets the count to zero.
        handler.removeCallbacks(resetRunnable);
        clickCount++;
        // Reaching count runs the action and starts over without posting a reset; a count of 1 or
        // less fires on every click.
        if (clickCount >= count) {
            clickCount = 0;
            action.run();
        } else {
            handler.postDelayed(resetRunnable, INTERVAL);
        }
    }
}
