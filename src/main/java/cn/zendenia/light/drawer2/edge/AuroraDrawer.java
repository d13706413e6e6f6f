/*
 * Draws an aurora glow along the edge path built from the screen size, stroke width and
 * screenInfo. Two sweep gradients around the screen centre stroke the same path: an outer one at
 * the stroke width, then an inner one 1.6 times wider at alpha 100, drawn on top of it.
 * onConfigUpdated resets hue and rotation and copies the base colours; each doDraw advances both
 * and rebuilds the two gradients from those colours.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;

import cn.zendenia.light.data.draw.DrawConfig;

public class AuroraDrawer extends EdgeDrawer {
    private static final int COLOR_COUNT = 7;
    /**
     * Scales the config speed into degrees of hue per frame; e.g. speed 5 gives baseSpeed 0.5.
     */
    private static final float HUE_SPEED = 0.1f;

    private Paint outerPaint, innerPaint;
    private Path path;

    private int[] baseColors;
    private float baseSpeed;
    private float hueOffset;
    private float rotateAngle;
    private float centerX, centerY;

    /**
     * Scratch array shared by every generateAuroraColors call.
     */
    private float[] hsv = new float[3];
    private Matrix matrix = new Matrix();

    public AuroraDrawer(DrawConfig drawConfig) {
        super(drawConfig);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        centerX = config.getWidth() / 2f;
        centerY = config.getHeight() / 2f;
        baseSpeed = config.getSpeed() * HUE_SPEED;
        hueOffset = 0;
        rotateAngle = 0;

        int[] originalColors = config.getColors();
        baseColors = new int[originalColors.length];
        // Copied, so later changes to the config's array don't change the colours drawn.
        System.arraycopy(originalColors, 0, baseColors, 0, originalColors.length);

        float strokeWidth = config.getStrokeWidth();

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(strokeWidth);

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(strokeWidth * 1.6f);
        innerPaint.setAlpha(100);

        path = PathGenerator.generate(config.getWidth(), config.getHeight(), strokeWidth, screenInfo);
    }

    @Override
    protected void doDraw(Canvas canvas) {
        hueOffset += baseSpeed;
        // Keeps the hue in [0, 360) with one subtraction, which suffices while baseSpeed stays
        // below 360.
        if (hueOffset >= 360f) {
            hueOffset -= 360f;
        }

        // Rotation turns at 0.3 of the hue speed and is never wrapped; e.g. speed 5 gives 0.5° of
        // hue and 0.15° of turn per frame.
        rotateAngle += baseSpeed * 0.3f;

        int[] outerColors = generateAuroraColors(hueOffset);
        SweepGradient outerGradient = new SweepGradient(centerX, centerY, outerColors, null);
        matrix.reset();
        matrix.setRotate(rotateAngle, centerX, centerY);
        outerGradient.setLocalMatrix(matrix);
        outerPaint.setShader(outerGradient);

        canvas.drawPath(path, outerPaint);

        // The inner layer is 60° further round the hue circle and turns at 0.7 of the outer angle,
        // so the two layers drift apart.
        int[] innerColors = generateAuroraColors(hueOffset + 60f);
        SweepGradient innerGradient = new SweepGradient(centerX, centerY, innerColors, null);
        Matrix innerMatrix = new Matrix();
        innerMatrix.setRotate(rotateAngle * 0.7f, centerX, centerY);
        innerGradient.setLocalMatrix(innerMatrix);
        innerPaint.setShader(innerGradient);
        innerPaint.setAlpha(100);

        canvas.drawPath(path, innerPaint);
    }

    private int[] generateAuroraColors(float hueShift) {
        // At least seven stops; fewer base colours repeat in turn, e.g. two base colours give
        // seven stops that alternate between them.
        int count = Math.max(baseColors.length, COLOR_COUNT);
        int[] colors = new int[count];

        for (int i = 0; i < count; i++) {
            Color.colorToHSV(baseColors[i % baseColors.length], hsv);
            // Each stop adds 15° per index on top of the shift; e.g. base hue 350, shift 20, index
            // 2 gives (350 + 20 + 30) % 360 = 40.
            hsv[0] = (hsv[0] + hueShift + i * 15f) % 360f;
            // Saturation and value are floored at 0.6 and 0.8, so dull or dark base colours still
            // glow.
            hsv[1] = Math.max(hsv[1], 0.6f);
            hsv[2] = Math.max(hsv[2], 0.8f);
            colors[i] = Color.HSVToColor(hsv);
        }

        return colors;
    }
}
