/*
 * Surface view that draws a RealLightEntity: the entity's light effect each frame and, when the
 * entity has text, that text turned a quarter turn about the screen centre beneath it. drawPreview
 * gives the same composition once, on any canvas and size. The surface's RenderLoop starts with
 * the surface and is waited on when the surface is destroyed.
 */
package cn.zendenia.light.view2.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.Drawer;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.TextDrawer;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light.view2.renderer.RenderLoop;

public class RealLightEdgeView extends EdgeView {

    private TextDrawer textDrawer;
    private Drawer lightDrawer;
    private RenderLoop renderLoop;
    private float centerX;
    private float centerY;

    public RealLightEdgeView(Context context, RealLightEntity realLightEntity) {
        super(context);
        this.lightDrawer = DrawerManager.createDrawer(realLightEntity.getDrawInfo(), true);
        Point screenSize = WindowUtils.getScreenSize();
        // Text needs a transparent surface. Without text the view is opaque, and centerX and
        // centerY stay 0 and go unused.
        if (StringUtils.isNotBlank(realLightEntity.getTextContent())) {
            this.textDrawer = new TextDrawer(screenSize.x, screenSize.y, realLightEntity, false);
            centerX = screenSize.x / 2f;
            centerY = screenSize.y / 2f;
            holder.setFormat(PixelFormat.TRANSPARENT);
        } else {
            holder.setFormat(PixelFormat.OPAQUE);
        }
    }

    public static void drawPreview(Canvas canvas,int width,int height, RealLightEntity realLightEntity) {
        // A new drawer and config are built on every call. The config takes the preview size and
        // rotation 0 rather than the screen's.
        Drawer lightDrawer = DrawerManager.createDrawer(realLightEntity.getDrawInfo(), true);
        DrawConfig drawConfig = DrawConfig.create(realLightEntity.getDrawInfo());
        drawConfig.setHeight(height);
        drawConfig.setWidth(width);
        drawConfig.setPreview(true);
        drawConfig.setRotation(0);
        float centerX = drawConfig.getWidth() / 2f;
        float centerY = drawConfig.getHeight() / 2f;
        if (StringUtils.isNotBlank(realLightEntity.getTextContent())) {
            TextDrawer textDrawer = new TextDrawer(width, height, realLightEntity, true);
            // Rotating back after the text leaves the light drawer with an unrotated canvas.
            canvas.rotate(90, centerX, centerY);
            textDrawer.draw(canvas);
            canvas.rotate(-90, centerX, centerY);
        }
        lightDrawer.updateConfig(drawConfig);
        lightDrawer.drawCanvas(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A previous loop is only flagged to stop before its replacement starts.
        if (null != renderLoop) {
            renderLoop.stop();
        }
        renderLoop = new RenderLoop(this);
        renderLoop.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e("RealLightEdgeView", "surfaceDestroyed");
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
        if (lightDrawer == null) return;
        // CLEAR erases the surface whatever the colour argument says.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        if (textDrawer != null) {
            // Text is drawn first, so the light effect lands on top of it.
            canvas.rotate(90, centerX, centerY);
            textDrawer.draw(canvas);
            canvas.rotate(-90, centerX, centerY);
        }
        lightDrawer.drawCanvas(canvas);
    }
}
