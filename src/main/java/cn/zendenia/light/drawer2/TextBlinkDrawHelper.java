/*
 * Slides a LinearGradient sideways across the text of the given TextViews. start() launches a
 * background thread that posts a step to the main thread about every 80 ms. Each step moves the
 * horizontal offset delta, sets it as the gradient's local matrix, re-applies the shader and
 * invalidates the view. pause() makes the thread block on lock before its next step until resume()
 * calls notifyAll. stop() clears go and interrupts the thread, which then leaves its loop.
 */
package cn.zendenia.light.drawer2;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import cn.zendenia.light.utils.AODUtils;

//文字渐变平移效果
public class TextBlinkDrawHelper {
    /**
     * Read by the worker thread and written from callers, hence volatile.
     */
    private volatile boolean waiting;
    private volatile boolean go;
    private float speed;
    private Thread thread;
    private final Object lock = new Object();
    private Handler handler;
    private float delta;
    private TextView[] textViews;
    private Matrix matrix = new Matrix();
    private LinearGradient linearGradient;


    /**
     *  初始化
     */
    public TextBlinkDrawHelper(LinearGradient linearGradient ,TextView...textViews){
        this.linearGradient = linearGradient;
        this.textViews = textViews;
        handler = new Handler(Looper.getMainLooper());
        // Pixels added to delta for each view on every posted step.
        speed = AODUtils.dp2px(2);
    }
    public void pause(){
        synchronized (lock){
            waiting = true;
        }
    }
    public void resume(){
        waiting = false;
        synchronized (lock){
            lock.notifyAll();
        }
    }


    /**
     * Synchronized, so two calls can't both start a thread; a call returns early once a thread
     * exists.
     */
    public synchronized void start(){
        if (thread != null){
            return;
        }
        go = true;
        thread = new Thread() {
            @Override
            public void run() {
                while (go){
                    try {
                        // Checked under the lock, so a resume cannot slip in before the wait.
                        synchronized (lock){
                            if (waiting){
                                lock.wait();
                            }
                        }
                        doLoop();
                        sleepQuietly(80);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // After an exception, including an interrupted wait, waits 100 ms before
                        // checking go again.
                        sleepQuietly(100);
                    }
                }
            }
        };
        thread.start();
    }
    /**
     * Swallows the interrupt, so an interrupted sleep just ends early and the loop rechecks go.
     */
    private static void sleepQuietly(long ms){
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    private void doLoop(){
        handler.post(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < textViews.length; i++) {
                    TextView view = textViews[i];

                    Paint paint = view.getPaint();
                    // A null paint ends the whole posted step, so views later in the array are not
                    // updated that time.
                    if (paint ==null){
                        return;
                    }
                    // delta grows once per view, so with two views it moves by twice speed per
                    // step.
                    delta += speed;
                    float maxX = AODUtils.dp2px(40) * 100;
                    // Wraps delta by modulo only when maxX is positive, so a zero maxX never makes
                    // delta NaN; e.g. with maxX 4000, a delta of 4004 becomes 4.
                    if (TextBlinkDrawHelper.this.delta>maxX && maxX>0){
                        TextBlinkDrawHelper.this.delta = TextBlinkDrawHelper.this.delta%maxX;
                    }
                    matrix.setTranslate(delta,0);
                    linearGradient.setLocalMatrix(matrix);
                    paint.setShader(linearGradient);
                    view.invalidate();
                }
            }
        });
    }

    /**
     * Does nothing unless start() has run.
     */
    public synchronized void stop(){
        if (!go){
            return;
        }
        go = false;
        thread.interrupt();
    }
}
