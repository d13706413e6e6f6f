/*
 * One of several surface windows that share a RenderLoopManager. It registers with the manager
 * when its surface is created and leaves when the surface is destroyed, so the manager draws it
 * only while all expected windows are live. Each frame it clears, shifts the canvas by its
 * translate offset and lets its drawer draw.
 */
package cn.zendenia.light.view2.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import cn.zendenia.light.drawer2.Drawer;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.view2.renderer.RenderLoopManager;

public class WindowEdgeView extends EdgeView {

    private static final String NEW_OVERLAY = "new-overlay";

    private final PointF translate;
    private Drawer drawer;

    private RenderLoopManager loopManager;

    /**
     * Local rectangle from (0,0) to the width and height of boundsInScreen. For example, a 200x100
     * bounds gives 0,0,200,100.
     */
    protected RectF selfRect;

    protected Rect boundsInScreen;


    private final Paint debugPaint;

    public WindowEdgeView(Context context, Drawer drawer, RenderLoopManager manager, Rect boundsInScreen, PointF translate) {
        super(context);
        this.drawer = drawer;
        this.loopManager = manager;
        this.boundsInScreen = boundsInScreen;
        this.translate = translate;
        selfRect = new RectF();
        selfRect.left = 0;
        selfRect.top = 0;
        selfRect.right = boundsInScreen.width();
        selfRect.bottom = boundsInScreen.height();
        holder.setFormat(PixelFormat.TRANSPARENT);
        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setStrokeWidth(AODUtils.dp2px(1));
        debugPaint.setColor(Color.WHITE);
        debugPaint.setStyle(Paint.Style.STROKE);
    }

    public Rect getBoundsInScreen() {
        return boundsInScreen;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.i(NEW_OVERLAY, "surfaceCreated");
        loopManager.addCanvasHandler(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.i(NEW_OVERLAY, "surfaceChanged:width=" + width + ",height=" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.i(NEW_OVERLAY, "surfaceDestroyed");
        // Leaving drops the manager below its expected count, and the last window to leave stops
        // the manager's thread.
        loopManager.removeCanvasHandler(this);
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        if (drawer == null) return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // A null translate draws in the canvas's own coordinates.
        if (translate != null) {
            canvas.translate(translate.x, translate.y);
        }
        drawer.drawCanvas(canvas);
    }

}
