/*
 * Full-screen clock shown after the screen turns off, drawn over an opaque AppEdgeView that uses
 * the configured always-on-display effect or the default effect. A main-thread handler re-posts a
 * one-second tick between onResume and onPause, and each tick formats the time in the chosen clock
 * style. A USER_PRESENT receiver and a double tap both finish the page. The receiver is registered
 * in onCreate and unregistered in onDestroy, so the two always pair.
 */
package cn.zendenia.light.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.view2.surface.AppEdgeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 息屏时钟：灭屏时由 MusicUtils 打开，黑底上用 EdgeConfig 的息屏光效围着一个时钟；
 * 解锁或双击时关闭。
 */
public class AODClockActivity extends FullScreenActivity {

    /**
     * getAodClockStyle(): 0 shows hours and minutes, 1 adds the seconds.
     */
    private static final int CLOCK_STYLE_SECONDS = 1;

    private TextView clockText;
    private TextView dateText;
    /**
     * Read once in onCreate, so a style change made while the page is open shows only the next
     * time.
     */
    private int clockStyle;

    /**
     * Gives month, day and weekday in Chinese, for example 3月5日 followed by the weekday name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 EEEE", Locale.CHINESE);

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run refreshes the text and then schedules itself 1000 ms later. The posts are not
     * aligned to second boundaries, so the seconds display can lag the real time by up to one
     * second.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTime();
            handler.postDelayed(this, 1000);
        }
    };

    // 解锁后关闭
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlocking the device closes the clock.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                finish();
            }
        }
    };

    public static void show(Context context) {
        Intent intent = new Intent(context, AODClockActivity.class);
        // Started from the screen-off receiver, which has no activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 34 the overload with flags is used to mark the receiver not exported; system
        // broadcasts such as USER_PRESENT still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }

        setContentView(R.layout.activity_aod_clock);
        FrameLayout container = findViewById(R.id.aod_container);
        clockText = findViewById(R.id.aod_clock_text);
        dateText = findViewById(R.id.aod_date_text);

        EdgeConfig config = EdgeConfig.getInstance();
        clockStyle = config.getAodClockStyle();
        EdgeConfig.ConfigDrawInfo aodDrawInfo = config.getAodDrawInfo();
        // Without a chosen style the clock is lit with the default effect.
        DrawInfo drawInfo = aodDrawInfo == null ? null : aodDrawInfo.getDrawInfo();
        if (drawInfo == null) {
            drawInfo = DrawerManager.getDefaultDrawInfo();
        }
        // Opaque surface: it is the black background, and the clock in the window lies above it.
        AppEdgeView edgeView = new AppEdgeView(this, DrawerManager.createDrawer(drawInfo, true), true);
        // Index 0 places the edge view beneath the clock and date texts that the layout already
        // holds.
        container.addView(edgeView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 双击关闭
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed: otherwise the touch listener returns false
                // for ACTION_DOWN, the rest of the gesture never arrives, and onDoubleTap cannot
                // fire.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                finish();
                return true;
            }
        });
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Example: at 9:05:07, style 1 shows "09:05:07" and any other style shows "09:05".
        if (clockStyle == CLOCK_STYLE_SECONDS) {
            int second = calendar.get(Calendar.SECOND);
            clockText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second));
        } else {
            clockText.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
        }
        dateText.setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending tick first keeps repeated resumes from starting a second chain that
        // would post twice a second.
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticking while the page is hidden; onResume restarts it at once.
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        unregisterReceiver(receiver);
    }
}
