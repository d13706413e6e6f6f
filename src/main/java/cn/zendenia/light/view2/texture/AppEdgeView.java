package cn.zendenia.light.view2.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import cn.zendenia.light.drawer2.Drawer;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.view2.renderer.CanvasHandler;
import cn.zendenia.light.view2.renderer.RenderLoop;

/**
 * TextureView version of view2.surface.AppEdgeView. Unlike a SurfaceView it is composed with the
 * views around it, so it can sit over a video or another view. Each frame draws the background
 * colour (if set), the bitmap and then the drawer. lockCanvas and unlockCanvasAndPost come from
 * TextureView.
 */
public class AppEdgeView extends TextureView implements TextureView.SurfaceTextureListener, CanvasHandler {

    private volatile Drawer drawer;

    private Bitmap bitmap;

    private RectF bounds;

    private volatile boolean hasBgColor;
    private volatile int bgColor;

    private RenderLoop renderLoop;

    public AppEdgeView(Context context, Drawer drawer) {
        this(context, drawer, null);
    }

    /**
     * The bitmap is fitted or filled to the screen as in the surface version.
     */
    public AppEdgeView(Context context, Drawer drawer, Bitmap bitmap) {
        super(context);
        this.drawer = drawer;
        this.bitmap = bitmap;
        setOpaque(false);
        setSurfaceTextureListener(this);
        if (bitmap != null) {
            bounds = cn.zendenia.light.view2.surface.AppEdgeView.screenBounds(bitmap);
        }
    }

    /**
     * 纯色背景，画在图片和闪光的下面。
     */
    public void setBgColor(int color) {
        bgColor = color;
        hasBgColor = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (null != renderLoop) {
            renderLoop.stop();
        }
        renderLoop = new RenderLoop(this);
        renderLoop.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.e("AppEdgeView", "onSurfaceTextureDestroyed");
        if (renderLoop != null) {
            // Drawing ends before the texture is released.
            renderLoop.waitStop();
            renderLoop = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void drawCanvas(Canvas canvas) {
        if (hasBgColor) {
            canvas.drawColor(bgColor, PorterDuff.Mode.SRC);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        if (bitmap != null && bounds != null) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
        Drawer drawer = this.drawer;
        if (drawer != null) {
            drawer.drawCanvas(canvas);
        }
    }
}
