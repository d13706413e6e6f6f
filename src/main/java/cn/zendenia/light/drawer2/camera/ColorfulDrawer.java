/*
 * Strokes the camera outline with a rainbow sweep gradient whose rotation grows by the configured
 * speed on every frame.
 */
package cn.zendenia.light.drawer2.camera;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SweepGradient;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.utils.AppLightUtils;

public class ColorfulDrawer extends CameraDrawer {

    private SweepGradient sweepGradient;
    private float degree;
    private float delta;
    private float centerX;
    private float centerY;

    public ColorfulDrawer(DrawConfig config) {
        super(config);
    }

    @Override
    protected void draw(Canvas canvas) {
        // The angle is never wrapped; Matrix.setRotate takes any degree value, so it keeps
        // turning.
        degree += delta;
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, centerX, centerY);
        sweepGradient.setLocalMatrix(matrix);
        borderPaint.setShader(sweepGradient);
        canvas.drawRoundRect(selfRect, cameraInfo.getCameraRadius(), cameraInfo.getCameraRadius(),
                borderPaint);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        // Gradient and rotation both pivot on selfRect's centre, so this must come after
        // super.onConfigUpdated, which sets selfRect.
        centerX = selfRect.centerX();
        centerY = selfRect.centerY();
        sweepGradient = new SweepGradient(centerX, centerY, AppLightUtils.getColorfulColors(), null);
        delta = config.getSpeed();
    }
}
