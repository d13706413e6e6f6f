/*
 * Surface view that redraws a Drawer's output, optionally over a background bitmap, on its own
 * RenderLoop. The loop starts when the surface is created and is stopped when it is destroyed,
 * waiting up to one second. The drawer can be swapped or reconfigured from other threads while the
 * loop draws.
 */
package cn.zendenia.light.view2.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.Drawer;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light.view2.renderer.RenderLoop;

public class AppEdgeView extends EdgeView {

    /**
     * Volatile because updateDrawer and updateDrawInfo may replace it while the render thread
     * reads it each frame.
     */
    private volatile Drawer drawer;

    private Bitmap bitmap;

    private RenderLoop renderLoop;

    private RectF bounds;

    public AppEdgeView(Context context, Drawer drawer, Bitmap bitmap) {
        // A background bitmap makes the surface opaque. Its screen rectangle is computed once here
        // from the current screen size.
        this(context, drawer, true);
        this.bitmap = bitmap;
        if (bitmap != null) {
            bounds = screenBounds(bitmap);
        }
    }

    /**
     * Where the bitmap is drawn on the screen: filled or fitted as CallConfig.isVideoFullScreen says,
     * centred. Also used by view2.texture.AppEdgeView.
     */
    public static RectF screenBounds(Bitmap bitmap) {
        Point screenSize = WindowUtils.getScreenSize();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int width, height;
        // Example with a 1080x2340 screen and a 1080x1920 bitmap: fill mode first gives 1080x1920,
        // which is too short, so it scales by height to 1316x2340 with left -118. Fit mode keeps
        // 1080x1920 with top 210.
        if (CallConfig.getInstance().isVideoFullScreen()) {
            width = screenSize.x;
            height = (int) (1.0 * bitmapHeight * screenSize.x / bitmapWidth);
            if (height < screenSize.y) {
                width = (int) (1.0 * bitmapWidth * screenSize.y / bitmapHeight);
                height = screenSize.y;
            }
        } else {
            width = screenSize.x;
            height = (int) (1.0 * bitmapHeight * screenSize.x / bitmapWidth);
            if (height > screenSize.y) {
                height = screenSize.y;
                width = (int) (1.0 * bitmapWidth * screenSize.y / bitmapHeight);
            }
        }
        float left = (screenSize.x - width) / 2f;
        float top = (screenSize.y - height) / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    public AppEdgeView(Context context, Drawer drawer) {
        this(context, drawer, false);
    }

    public AppEdgeView(Context context, Drawer drawer, boolean opaque) {
        super(context);
        this.drawer = drawer;
        if (opaque) {
            holder.setFormat(PixelFormat.OPAQUE);
        } else {
            holder.setFormat(PixelFormat.TRANSPARENT);
        }
    }

    public void updateDrawInfo(DrawInfo drawInfo) {
        if (drawer != null) {
            drawer.updateConfig(DrawConfig.create(drawInfo));
        } else {
            drawer = DrawerManager.createDrawer(drawInfo, false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any earlier loop is only flagged to stop, not waited for, before a new one is bound to
        // this view.
        if (null != renderLoop) {
            renderLoop.stop();
        }
        renderLoop = new RenderLoop(this);
        renderLoop.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e("AppEdgeView", "surfaceDestroyed");
        stop();
    }

    private void stop() {
        if (renderLoop != null) {
            // Blocks the surface callback until the draw thread exits or one second passes.
            renderLoop.waitStop();
            renderLoop = null;
        }
    }

    public void updateDrawer(Drawer drawer) {
        this.drawer = drawer;
    }

    public void setMusicEnergy(float energy) {
        if (drawer != null) {
            drawer.setMusicEnergy(energy);
        }
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        // With no drawer, the locked canvas is posted untouched: nothing is cleared and the bitmap
        // is not drawn.
        if (drawer == null) {
            return;
        }
        // CLEAR erases every pixel regardless of the colour, so nothing from the previous frame
        // shows through the bitmap or effect.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (bitmap != null && bounds != null) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
        drawer.drawCanvas(canvas);
    }
}
