/*
 * Draws a rounded-rectangle outline around the camera area and animates it by redrawing without
 * pause. The geometry comes from a CameraInfo built from the screen size and a camera adjustment:
 * first from EdgeConfig at construction, and later from updateCameraLightConfig. Each onDraw
 * builds a fresh gradient whose start point has moved, so a band in the chosen color slides along
 * the border against dark gray.
 */
package cn.zendenia.light.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.CameraInfo;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.WindowUtils;

public class DrawView extends View {

    private CameraInfo config;

    private Paint borderPaint;

    private float currentX;
    private int color = Color.WHITE;

    public DrawView(Context context) {
        super(context);
        initCamera();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCamera();
    }

    public void setColor(int color) {
        this.color = color;
    }

    private void initCamera() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        Point point = WindowUtils.getScreenSize();
        config = CameraInfo.createCameraInfo(point.x, point.y, EdgeConfig.getInstance().getCameraAdjust());
        borderPaint.setStrokeWidth(AODUtils.dp2px(2.0F));
    }

    public void updateCameraLightConfig(EdgeConfig.CameraAdjust cameraAdjust) {
        Point point = WindowUtils.getScreenSize();
        this.config = CameraInfo.createCameraInfo(point.x, point.y, cameraAdjust);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reads the field once so that a config swapped in by updateCameraLightConfig mid-frame
        // can't mix one config's rectangle with another's radius.
        CameraInfo config = this.config;
        borderPaint.setShader(createCurrentGradient(config));
        canvas.drawRoundRect(config.getCameraRect(), config.getCameraRadius(), config.getCameraRadius(), borderPaint);
        // Requests the next frame at once, which keeps the gradient moving and lets a color from
        // setColor appear without its own invalidate.
        postInvalidate();
    }

    // Shifts the gradient a little on every frame so the border appears to move
    private LinearGradient createCurrentGradient(CameraInfo config) {
        // For a camera 360 px wide the start moves 10 px per frame; MIRROR tiling repeats the
        // pattern, so the growing offset never runs past its end.
        float d = config.getCameraWidth() / 36f;
        currentX += d;

        int[] colors = new int[]{color, Color.DKGRAY};
        float[] floats = new float[]{0.18f, 0.24f};
        return new LinearGradient(currentX, 0,
                currentX + config.getCameraWidth() / config.getDivider(), config.getY1(),
                colors, floats, Shader.TileMode.MIRROR);
    }
}
