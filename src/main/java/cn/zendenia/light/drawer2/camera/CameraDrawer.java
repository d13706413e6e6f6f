/*
 * Base for drawers that outline the camera cutout. On each config update it rebuilds a CameraInfo
 * from the configured size and the global camera adjustment, a stroke-only anti-aliased paint, the
 * cutout's bounds on screen and the rect to draw in. Subclasses implement draw, which the final
 * doDraw forwards to, and read borderPaint, selfRect and cameraInfo, which stay null until
 * onConfigUpdated has run.
 */
package cn.zendenia.light.drawer2.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.CameraInfo;
import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.drawer2.Drawer;

public abstract class CameraDrawer extends Drawer {
    private Rect boundsInScreen;
    protected Paint borderPaint;
    protected RectF selfRect;
    protected CameraInfo cameraInfo;
    public CameraDrawer(DrawConfig config) {
        super(config);
    }

    public Rect getCameraBoundsInScreen() {
        return boundsInScreen;
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        cameraInfo = CameraInfo.createCameraInfo(config.getWidth(), config.getHeight(),
                EdgeConfig.getInstance().getCameraAdjust());
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(config.getStrokeWidth());
        borderPaint.setStyle(Paint.Style.STROKE);
        RectF rectF = cameraInfo.getCameraRect();
        // A stroke is centred on its path, so half of it lies outside the camera rect; e.g. stroke
        // 4 gives offset 2, and the screen bounds grow by 2 px on every side to take in the whole
        // stroke.
        float offset = config.getStrokeWidth() / 2;
        boundsInScreen = new Rect((int) (rectF.left - offset), (int) (rectF.top - offset),
                (int) (rectF.right + offset), (int) (rectF.bottom + offset));
        // With topView set, the rect is moved so the stroke's outer edge sits at 0,0; e.g. a 30x30
        // camera rect with offset 2 becomes (2, 2, 32, 32). Otherwise the camera rect's screen
        // coordinates are kept.
        if (topView) {
            selfRect = new RectF(offset, offset, offset + rectF.width(), offset + rectF.height());
        } else {
            selfRect = rectF;
        }
    }

    @Override
    protected final void doDraw(Canvas canvas) {
        draw(canvas);
    }

    protected abstract void draw(Canvas canvas);
}
