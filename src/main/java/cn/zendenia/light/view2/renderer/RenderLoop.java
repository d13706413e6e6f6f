/*
 * Drives one CanvasHandler from a background thread. Each pass waits out the rest of the frame
 * interval, then locks, draws and posts one frame. start() launches the thread, and stop() flags
 * exit and interrupts it. waitStop() also blocks for up to one second while the thread counts down
 * a latch on its way out. A throwable in any pass ends the loop after a 100 ms pause.
 */
package cn.zendenia.light.view2.renderer;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;

import cn.zendenia.light.data.EdgeConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RenderLoop {

    private DrawThread thread;

    /**
     * Minimum milliseconds between frame starts: 33 in power save mode (about 30 fps), otherwise
     * 20 (about 50 fps). It is read once, when the instance is created.
     */
    private long frameTime = EdgeConfig.getInstance().isPowerSaveMode() ? 33 : 20;
    private long lastPostTime;
    /**
     * Checked before each lock, so a stop that lands during the pacing sleep skips the draw.
     */
    private volatile boolean exit;

    private CanvasHandler handler;
    private volatile CountDownLatch latch;

    public RenderLoop(CanvasHandler handler) {
        this.handler = handler;
        this.thread = new DrawThread(this);
    }

    public void start() {
        exit = false;
        thread.start();
    }

    public void stop() {
        exit = true;
        thread.stop();
    }

    public void waitStop() {
        // The latch is set before stop(), so the draw thread finds it when it reads it after
        // leaving its loop. await returns after one second even if the thread has not finished.
        latch = new CountDownLatch(1);
        stop();
        try {
            latch.await(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void lockAndPost() {
        if (!exit) {
            Canvas canvas = handler.lockCanvas();
            if (canvas != null) {
                // A locked canvas is always handed back, even when stop came mid-frame or the
                // drawing threw, or the surface stays locked.
                try {
                    handler.drawCanvas(canvas);
                } finally {
                    handler.unlockCanvasAndPost(canvas);
                }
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
            sleep( 100);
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
        private RenderLoop loop;
        private volatile boolean go;
        private Thread thread;

        public DrawThread(RenderLoop loop) {
            this.loop = loop;
        }

        public void start() {
            go = true;
            thread = new Thread() {
                @Override
                public void run() {
                    Log.e("RenderLoop", "线程开始");
                    while (go) {
                        boolean success = loop.doRenderLoop();
                        // A successful pass never sets go back to true, so a stop() made during
                        // the pass still ends the loop.
                        if (go) {
                            go = success;
                        }
                    }
                    if (loop.latch != null) {
                        loop.latch.countDown();
                    }
                    Log.e("RenderLoop", "线程退出");
                }
            };
            thread.start();
        }

        public void stop() {
            go = false;
            thread.interrupt();
        }
    }
}
