/*
 * Application base class that stores itself in a static field during onCreate and hands out the
 * app's LocalBroadcastManager.
 */
package cn.zendenia.light;

import android.app.Application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 应用基类：保存唯一的 Application 实例，并提供应用内的本地广播。
 * EdgeApplication 和 OtherEdgeApplication 继承自它，三个名字指向同一个运行中的对象。
 */
public class LibApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static LibApplication instance;

    public static LibApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // 最先设置实例，后面的初始化（例如 EdgeUtils 的静态块）都会用到它
        instance = this;
        super.onCreate();
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        // Each call fetches the library's process-wide manager for this context.
        return LocalBroadcastManager.getInstance(this);
    }
}
