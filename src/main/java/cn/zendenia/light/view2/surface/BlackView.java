/*
 * Surface view that fills its whole surface with one colour, black until updateColor changes it.
 * Its own RenderLoop redraws it every frame for as long as the surface exists.
 */
package cn.zendenia.light.view2.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.view2.renderer.RenderLoop;

public class BlackView extends EdgeView {

    private int color;
    private RenderLoop renderLoop;

    public BlackView(Context context) {
        super(context);
        color = Color.BLACK;
    }

    public void updateColor(int color) {
        this.color = color;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (null != renderLoop) {
            renderLoop.stop();
        }
        renderLoop = new RenderLoop(this);
        renderLoop.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e("BlackView", "surfaceDestroyed");
        stop();
    }

    private void stop() {
        if (renderLoop != null) {
            renderLoop.waitStop();
            renderLoop = null;
        }
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        // The colour is reread each frame, so updateColor takes effect on the next frame without a
        // restart.
        canvas.drawColor(color);
    }
}
