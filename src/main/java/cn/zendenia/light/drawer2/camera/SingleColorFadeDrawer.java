/*
 * Strokes the camera outline in one solid colour per frame, read from a ColorChanger built from
 * the configured colours and speed.
 */
package cn.zendenia.light.drawer2.camera;

import android.graphics.Canvas;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.utils.ColorChanger;

/**
 * 单色渐变
 */
public class SingleColorFadeDrawer extends CameraDrawer {
    private ColorChanger colorChanger;

    public SingleColorFadeDrawer(DrawConfig config) {
        super(config);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        // A new ColorChanger replaces the old one on every config update.
        colorChanger = new ColorChanger(config.getColors(), config.getSpeed(), 0);
    }

    @Override
    protected void draw(Canvas canvas) {
        borderPaint.setColor(colorChanger.getColor());
        canvas.drawRoundRect(selfRect, cameraInfo.getCameraRadius(), cameraInfo.getCameraRadius(), borderPaint);
    }
}
