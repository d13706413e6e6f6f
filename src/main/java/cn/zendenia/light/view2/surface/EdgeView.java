/*
 * Base for the surface views. It registers itself for its own surface callbacks and serves as the
 * CanvasHandler that render loops draw through, leaving subclasses to supply drawCanvas and the
 * lifecycle work.
 */
package cn.zendenia.light.view2.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zendenia.light.view2.renderer.CanvasHandler;

public abstract class EdgeView extends SurfaceView implements SurfaceHolder.Callback, CanvasHandler {

    protected SurfaceHolder holder;

    public EdgeView(Context context) {
        this(context, null);
    }

    public EdgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // With no parent, super.onAttachedToWindow is skipped entirely. Exceptions it throws are
        // printed and ignored.
        if (getParent() == null) {
            return;
        }
        try {
            super.onAttachedToWindow();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Canvas lockCanvas() {
        // May return null while the surface isn't ready, in which case the render loops skip the
        // frame.
        return holder.lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
