package cn.zendenia.light.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.ChargingUtils;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.view2.surface.AppEdgeView;

/**
 * 全屏充电页：插电时由 ChargingUtils 打开，黑底上显示充电光和电量，拔电时由 exit() 关闭。
 */
public class ChargingActivity extends FullScreenActivity {

    private static final String TAG = "ChargingActivity";

    /**
     * The page now on screen, so exit() can close it from the power receiver.
     */
    private static ChargingActivity current;

    private TextView levelText;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                showLevel(level * 100 / scale);
            }
        }
    };

    public static void show(Context context) {
        Intent intent = new Intent(context, ChargingActivity.class);
        // Started from the power receiver, which has no activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void exit() {
        LogUtils.i(TAG, "exit...");
        if (current != null) {
            current.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_charging);

        FrameLayout container = findViewById(R.id.charging_container);
        levelText = findViewById(R.id.charging_level);

        DrawInfo drawInfo = ChargingUtils.getChargingDrawInfo();
        // Opaque surface: it is the black background, and the texts in the window lie above it.
        AppEdgeView edgeView = new AppEdgeView(this, DrawerManager.createDrawer(drawInfo, true), true);
        container.addView(edgeView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        showLevel(ChargingUtils.getBatteryLevel(this));
        // The sticky battery broadcast keeps the level current while the page is open.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, filter);
        }
    }

    private void showLevel(int level) {
        // An unknown level (no battery service) leaves the text empty.
        levelText.setText(level >= 0 && level <= 100 ? level + "%" : "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        // A newer page may already have replaced this one.
        if (current == this) {
            current = null;
        }
    }
}
