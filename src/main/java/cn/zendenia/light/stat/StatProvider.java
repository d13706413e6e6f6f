/*
 * Analytics hooks for activity resume and pause, named page start and end, labelled events, and
 * events carrying a raw Map of extras.
 */
package cn.zendenia.light.stat;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface StatProvider {

    void onResume(Activity context);

    void onPause(Activity context);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onEvent(Context context, String eventName, String label);
    void onExtra(Context context,String event, Map extra);
}
