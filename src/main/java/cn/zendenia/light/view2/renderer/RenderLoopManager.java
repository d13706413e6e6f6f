/*
 * Draws a fixed number of CanvasHandlers in turn on one shared background thread, paced like a
 * single loop to one pass per 20 ms. Handlers join and leave as their surfaces come and go, and a
 * pass draws nothing unless exactly the count given to start() is registered. Removing the last
 * handler stops the thread. A pass that throws ends the loop and posts WindowCleaner.cleanWindows
 * to WindowUtils.handler.
 */
package cn.zendenia.light.view2.renderer;

import android.graphics.Canvas;
import android.os.SystemClock;

import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.utils.WindowUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RenderLoopManager {

    private DrawThread thread;

    private long frameTime = 20;
    private long lastPostTime;
    private volatile boolean exit;

    private WindowCleaner windowCleaner;

    /**
     * Copy-on-write, so surface callbacks can add or remove handlers while the draw thread
     * iterates over a snapshot.
     */
    private List<CanvasHandler> handlerList;

    private boolean disableRotate;

    private int size;

    public RenderLoopManager(WindowCleaner cleaner) {
        this.windowCleaner = cleaner;
        this.thread = new DrawThread(this);
        handlerList = new CopyOnWriteArrayList<>();
    }

    /**
     * Duplicates are ignored, so a repeated surfaceCreated for one view leaves the count
     * unchanged.
     */
    public void addCanvasHandler(CanvasHandler handler) {
        if (!handlerList.contains(handler)) {
            handlerList.add(handler);
        }
    }

    public void removeCanvasHandler(CanvasHandler handler) {
        handlerList.remove(handler);
        if (handlerList.isEmpty()) {
            stop();
        }
    }

    private void exitByThread() {
        WindowUtils.handler.post(windowCleaner::cleanWindows);
    }

    public void start(int size) {
        this.size = size;
        exit = false;
        thread.start();
    }

    public void stop() {
        exit = true;
        thread.stop();
    }

    private void lockAndPost() {
        if (!exit) {
            // Example: after start(3) with only two surfaces created, every pass skips drawing
            // until the third registers. A fourth handler would stop drawing as well.
            if (handlerList.size() == this.size) {
                for (CanvasHandler handler : handlerList) {
                    doByCanvasHandler(handler);
                }
            }
        }
    }

    private void doByCanvasHandler(CanvasHandler handler) {
        Canvas canvas = handler.lockCanvas();
        // lockCanvas returns null when that surface isn't ready, and the handler is then skipped
        // this pass. A throw from drawCanvas still unlocks the canvas, then propagates, which
        // skips the remaining handlers and fails the pass.
        if (canvas != null) {
            try {
                handler.drawCanvas(canvas);
            } finally {
                handler.unlockCanvasAndPost(canvas);
            }
        }
    }

    private boolean doRenderLoop() {
        try {
            long frameStart = SystemClock.elapsedRealtime();
            // 比较和上次绘图的时间差
            if (lastPostTime > 0) {
                if ((frameStart - lastPostTime) < frameTime) {
                    // 太快就休息一下
                    long sleepDelta = frameTime - (frameStart - lastPostTime);
                    sleep(sleepDelta);
                }
            }
            lastPostTime = frameStart;
            // 绘制
            lockAndPost();
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            sleep(100);
            return false;
        }
    }


    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class DrawThread {
        private RenderLoopManager loop;
        private volatile boolean go;
        private Thread thread;

        public DrawThread(RenderLoopManager loop) {
            this.loop = loop;
        }

        public void start() {
            go = true;
            thread = new Thread() {
                @Override
                public void run() {
                    LogUtils.i("new-overlay", "线程开始");
                    while (go) {
                        boolean success = loop.doRenderLoop();
                        if (go) {
                            go = success;
                        }
                        // This runs even when stop() has already cleared go, so any failed pass
                        // leads to cleanWindows.
                        if (!success) {
                            loop.exitByThread();
                        }
                    }
                    LogUtils.e("new-overlay", "线程退出");
                }
            };
            thread.start();
        }

        public void stop() {
            go = false;
            // The null check lets stop() run before any start() without error.
            if (thread != null) {
                thread.interrupt();
            }
        }
    }
}
