/*
 * Defers startup work until the privacy choice is known. init stores the caller's accepted and
 * rejected actions and registers for the two privacy actions on the application's local broadcast
 * manager. When PrivacyUtils says no prompt is needed, init runs the accepted actions at once
 * instead. A received action runs the matching list through runForEach, which runs it directly on
 * the main thread or posts it to the handler created in init, so init must come first.
 */
package cn.zendenia.light.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.data.PrivacyUtils;

import java.util.ArrayList;
import java.util.List;

public class InitManager {

    public static final String ACTION_PRIVACY_ACCEPTED = "com.zhihuiqh.light.base.manager.ACTION_PRIVACY_ACCEPTED";
    public static final String ACTION_PRIVACY_REJECTED = "com.zhihuiqh.light.base.manager.ACTION_PRIVACY_REJECTED";


    /**
     * Only init fills these lists and nothing clears them, so repeated init calls append the
     * actions again and every later matching broadcast reruns the whole list.
     */
    private static final List<Runnable> acceptedActionList;
    private static final List<Runnable> rejectedActionList;

    static {
        acceptedActionList = new ArrayList<>();
        rejectedActionList = new ArrayList<>();
    }


    private static Handler handler;
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doAction(intent.getAction());
        }
    };

    private InitManager() {}

    /**
     * Any other action, including null, runs nothing.
     */
    private static void doAction(String action) {
        if (ACTION_PRIVACY_ACCEPTED.equals(action)) {
            runForEach(acceptedActionList);
        } else if (ACTION_PRIVACY_REJECTED.equals(action)) {
            runForEach(rejectedActionList);
        }
    }

    private static void runForEach(List<Runnable> list) {
        // Off the main thread each action is posted to handler, which runs it on the looper of the
        // thread that called init.
        if (Looper.getMainLooper().isCurrentThread()) {
            for (Runnable runnable : list) {
                runnable.run();
            }
        } else {
            for (Runnable runnable : list) {
                handler.post(runnable);
            }
        }
    }

    public static void init(
            EdgeApplication edgeApplication,
            List<Runnable> acceptedActionList,
            List<Runnable> rejectedActionList) {
        handler = new Handler();
        if (PrivacyUtils.isShouldShowPrivacy()) {
            InitManager.acceptedActionList.addAll(acceptedActionList);
            InitManager.rejectedActionList.addAll(rejectedActionList);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PRIVACY_ACCEPTED);
            intentFilter.addAction(ACTION_PRIVACY_REJECTED);

            edgeApplication.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
        } else {
            runForEach(acceptedActionList);
        }
    }
}
