/*
 * Draws a running light on the camera outline with a mirrored linear gradient between one colour
 * and dark grey, rebuilt on each frame at a start x moved on by the speed.
 */
package cn.zendenia.light.drawer2.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import cn.zendenia.light.data.draw.DrawConfig;

/**
 * 单色跑马灯
 */
public class SingleColorRotateDrawer extends CameraDrawer {

    private float currentX;

    private int color;

    public SingleColorRotateDrawer(DrawConfig config) {
        super(config);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        int[] colors = config.getColors();
        // A null or empty colour list falls back to white.
        if (colors != null && colors.length > 0) {
            color = colors[0];
        } else {
            color = Color.WHITE;
        }
    }

    private LinearGradient createCurrentGradient() {
        // currentX grows on every draw and is never reset; the MIRROR tile mode keeps the band
        // repeating wherever it sits.
        currentX += config.getSpeed();
        // The gradient is cameraWidth/divider wide; e.g. width 40 with divider 4 gives a 10 px
        // span that holds the colour up to 18% of it and reaches dark grey by 24%. It runs to y1,
        // not straight across.
        float endX = currentX + cameraInfo.getCameraWidth() / cameraInfo.getDivider();
        return new LinearGradient(
                currentX,
                0,
                endX,
                cameraInfo.getY1(),
                new int[]{color, Color.DKGRAY},
                new float[]{0.18f, 0.24f},
                Shader.TileMode.MIRROR
        );
    }

    @Override
    protected void draw(Canvas canvas) {
        borderPaint.setShader(createCurrentGradient());
        canvas.drawRoundRect(selfRect, cameraInfo.getCameraRadius(), cameraInfo.getCameraRadius(),
                borderPaint);
    }
}
