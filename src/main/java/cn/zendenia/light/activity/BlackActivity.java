/*
 * Shows a full-screen black page with an edge light animation and an optional app icon for an
 * incoming notification. onNotification stores the notification data in a static field and starts
 * this activity. onCreate and onNewIntent both call doIntent, which reads that static field, not
 * the intent extras, rebuilds the container and schedules the light to be hidden. The static
 * current field lets exit and exitFlash reach the live instance. The page closes on unlock, on a
 * fast fling or a click gesture depending on unlock type, on the hide timer, on an icon tap, or on
 * its second onStop.
 */
package cn.zendenia.light.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.R;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.utils.MultiClickHelper;
import cn.zendenia.light.view2.surface.AppEdgeView;

public class BlackActivity extends FullScreenActivity {


    /**
     * Carries the delayed hide task; doIntent and onDestroy clear it so an old timer cannot hide a
     * newer light or fire after destroy.
     */
    private final Handler handler = new Handler();
    private static final String TAG = "black-activity";
    /**
     * Shared by every instance and overwritten by each new notification, so whichever of onCreate
     * or onNewIntent runs next sees only the latest one.
     */
    private static Params params;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so an
     * older page being destroyed cannot clear a newer one.
     */
    private static BlackActivity current;

    private EdgeConfig config = EdgeConfig.getInstance();
    private FrameLayout blackContainer;

    /**
     * 退出光圈
     */
    public static void exit() {
        LogUtils.i(TAG, "exit...");
        // Does nothing when no instance is alive.
        if (current != null) {
            current.finish();
        }
    }

    /**
     * 仅移除光圈，不关闭页面
     */
    public static void exitFlash() {
        if (current != null) {
            current.hideLightOnly();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "BlackActivity.onCreate...");
        super.onCreate(savedInstanceState);
        current = this;

        setContentView(R.layout.main_black);
        blackContainer = findViewById(R.id.black_container);

        // 关锁屏后结束当前Activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On Android 14 and later the receiver is registered with RECEIVER_NOT_EXPORTED; older
            // versions use the overload without flags.
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }

        EdgeConfig instance = EdgeConfig.getInstance();
        final float density = getResources().getDisplayMetrics().density;

        // Unlock type 1 closes the page on a fast fling; any other value attaches a
        // MultiClickHelper to the container instead.
        if (instance.getUnlockType() == 1) {
            GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Taking the down event is what brings the rest of the gesture here.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Fling velocity arrives in pixels per second; dividing by density gives dp
                    // per second, so on a density-3 screen a 5000 px/s fling is about 1667 dp/s,
                    // which is above 1500 and closes the page. Either axis alone is enough.
                    float speedY = Math.abs(velocityY) / density;
                    float speedX = Math.abs(velocityX) / density;
                    if (speedY > 1500 || speedX > 1500) {
                        finish();
                    }
                    return false;
                }
            };
            final GestureDetector gestureDetector = new GestureDetector(this, listener);
            blackContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        } else {
            // The helper gets LightUtils.handler, the count 2 and a runnable that finishes the
            // page, and serves as the container's click listener.
            MultiClickHelper multiClickHelper = new MultiClickHelper(LightUtils.handler, 2, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            blackContainer.setOnClickListener(multiClickHelper);
        }

        // The first notification is drawn here; later ones that reach an existing instance come
        // through onNewIntent.
        doIntent(getIntent());
    }

    /**
     * @param notification 当前的通知对象
     */
    public static void onNotification(Notification notification, AppLightEntity appLightEntity) {
        // When flashing is not allowed, neither params nor the activity is touched.
        if (!LightUtils.isCanFlash()) {
            return;
        }
        params = new Params(notification, appLightEntity.getPackageName(), appLightEntity.getDrawInfo());
        Context application = EdgeApplication.getInstance();
        Intent intent = new Intent(application, BlackActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
        LogUtils.i(TAG, "收到了新的通知，开始新的征程");
    }

    /**
     * 仅清除光圈
     */
    private void hideLightOnly() {
        // Guarded so a late timer or an exitFlash call after finish() does nothing.
        if (isFinishing()) {
            return;
        }
        blackContainer.removeAllViews();
    }

    private void hideLight() {
        LogUtils.i(TAG, "hideLight....");
        if (isFinishing()) {
            return;
        }
        blackContainer.removeAllViews();
        finish();
    }

    private void doIntent(Intent intent) {
        LogUtils.i(TAG, "doIntent....");
        if (this.isFinishing()) {
            return;
        }
        // Returns early when there is no stored notification.
        if (intent == null || params == null) {
            return;
        }
        DrawInfo drawInfo = params.drawInfo;
        if (drawInfo == null) {
            return;
        }
        // Clears the previous light and cancels its pending hide, so a new notification restarts
        // the display and its full duration.
        blackContainer.removeAllViews();
        handler.removeCallbacksAndMessages(null);
        String packageName = params.packageName;
        Notification notification = params.notification;
        PendingIntent pendingIntent = notification.contentIntent;
        Bitmap iconBitmap = createFromIcon(notification, packageName);
        AppEdgeView drawView = new AppEdgeView(BlackActivity.this, DrawerManager.createDrawer(drawInfo, true), true);
        blackContainer.addView(drawView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //显示app的图标
        if (config.isShowIcon()) {
            View iconView = initIconView(pendingIntent, iconBitmap);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Added after the edge view, so in the FrameLayout the icon layer is drawn on top of
            // the light and receives touches first.
            blackContainer.addView(iconView, layoutParams);
        }
        long durationMsg = EdgeConfig.getDurationMsg(config.getLightDurationMsg());

        // 时长为 61 时不自动隐藏光圈
        if (durationMsg != 61L) {
            // Logs the delay in whole seconds; the timer itself uses milliseconds.
            LogUtils.i(TAG, "准备" + (durationMsg / 1000) + "后hideLight");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With AFTER_LIGHT_KEEP_BLACK the light is removed but the black page stays
                    // open; otherwise hideLight also finishes it.
                    if (config.getAfterLight() == EdgeConfig.AFTER_LIGHT_KEEP_BLACK) {
                        hideLightOnly();
                        return;
                    }
                    hideLight();
                }
            }, durationMsg);
        }
        // Runs for each notification that reaches this point, after the views and the timer are
        // set up.
        EdgeUtils.showExpiredInfoIfNeed();
    }

    @NonNull
    private View initIconView(final PendingIntent pendingIntent, Bitmap iconBitmap) {
        View view = View.inflate(BlackActivity.this, R.layout.black, null);
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageBitmap(iconBitmap);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon opens whatever the notification's content intent points to.
                performPendingIntent(pendingIntent);
            }
        });
        return view;
    }

    private void performPendingIntent(PendingIntent pendingIntent) {
        // The page finishes before the intent is sent, and any exception from send is printed and
        // swallowed, so a failed send still leaves the page closed.
        finish();
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_USER_PRESENT arrives when the user unlocks the device, which closes the page.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * 根据通知创建带圆框的图标
     */
    private Bitmap createFromIcon(Notification notification, CharSequence packageName) {
        // The lookup order is the small icon, then the large icon, then the app's own icon by
        // package name; if all of them fail, the method returns null.
        Drawable drawable = null;
        Icon icon = notification.getSmallIcon();
        if (icon == null) {
            //小图标为空时改用大图标
            icon = notification.getLargeIcon();
        }
        if (icon != null) {
            drawable = icon.loadDrawable(BlackActivity.this);
        }
        if (drawable == null && packageName != null) {
            try {
                //取应用本身的图标
                drawable = this.getPackageManager().getApplicationIcon(packageName.toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (drawable == null) {
            return null;
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xffababab);
            int strokeWidth = getResources().getDimensionPixelSize(R.dimen.circle_stroke_width);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.keep_black_icon_width);
            int padding = getResources().getDimensionPixelSize(R.dimen.keep_black_icon_padding);
            // For example, an icon size of 40 px, padding of 8 and stroke of 2 give a 56 px
            // square, centre 28, and a ring of radius 24 drawn over the inset icon.
            int totalSize = iconSize + padding * 2;
            float center = totalSize / 2f;
            drawable.setBounds(padding, padding, iconSize + padding, iconSize + padding);


            // RGB_565 has no alpha channel, so transparent parts of the icon come out black in the
            // result.
            Bitmap mutableBitmap = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mutableBitmap);
            drawable.draw(canvas);
            canvas.drawCircle(center, center, center - strokeWidth * 2, paint);
            return mutableBitmap;
        }
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.i(TAG, "BlackActivity.onNewIntent...");
        super.onNewIntent(intent);
        doIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "BlackActivity.onResume...");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i(TAG, "BlackActivity.onStart...");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.i(TAG, "BlackActivity.onRestart...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i(TAG, "BlackActivity.onPause...");
    }

    private boolean stopped;

    @Override
    protected void onStop() {
        super.onStop();
        // The first stop only sets the flag; the second one, and every stop after it since the
        // flag is never reset, finishes the page.
        if (stopped) {
            //第二次移除
            LogUtils.i(TAG, "fuck.onStop第二次了");
            this.finish();
        } else {
            LogUtils.i(TAG, "fuck.onStop第一次了");
            stopped = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending hide, unregisters the receiver that onCreate registers every time,
        // and releases the static reference.
        handler.removeCallbacksAndMessages(null);
        LogUtils.i(TAG, "BlackActivity.onDestroy...");
        unregisterReceiver(receiver);
        if (current == this) {
            current = null;
        }
    }


    /**
     * An immutable snapshot of one notification: the notification itself, its package name and the
     * draw info used to build the edge light.
     */
    private static class Params {
        /**
         * 通知对象
         */
        final Notification notification;
        /**
         * 应用包名
         */
        final String packageName;
        /**
         * 绘制信息
         */
        final DrawInfo drawInfo;

        public Params(Notification notification, String packageName, DrawInfo drawInfo) {
            this.notification = notification;
            this.packageName = packageName;
            this.drawInfo = drawInfo;
        }
    }
}
