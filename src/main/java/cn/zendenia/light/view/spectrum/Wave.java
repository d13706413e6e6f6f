/*
 * Draws two layered, scrolling wave lines with translucent fills, whose height along the width
 * follows 32 frequency bands. updateVisualizer turns byte pairs into band values and eases
 * smoothBands toward them. onDraw advances the phase and calls drawWave for a back wave and a
 * front wave, both reading smoothBands. onSizeChanged sets the baseline and rebuilds the
 * gradients, which depend on width, height and baseline.
 */
package cn.zendenia.light.view.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import cn.zendenia.light.view.music.SpectrumDrawer;

public class Wave extends SpectrumDrawer {
    private static final int BAND_COUNT = 32;

    private float[] bands = new float[BAND_COUNT];
    /**
     * bands hold the latest values, up to about 1.41 (181/128); smoothBands are eased toward them
     * on each update.
     */
    private float[] smoothBands = new float[BAND_COUNT];

    private Path frontPath;
    private Path backPath;

    private Paint frontPaint;
    private Paint backPaint;
    private Paint frontFillPaint;
    private Paint backFillPaint;

    private float baseLine;
    /**
     * Advances 0.06 each frame, scrolling both waves sideways.
     */
    private float phaseOffset = 0f;

    public Wave(Context context) {
        super(context);

        frontPaint = new Paint();
        frontPaint.setAntiAlias(true);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(3f);

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(2f);
        // The back wave uses a fixed faint white; the front colours come from shaders set in
        // updateGradients.
        backPaint.setColor(0x55FFFFFF);

        frontFillPaint = new Paint();
        frontFillPaint.setAntiAlias(true);
        frontFillPaint.setStyle(Paint.Style.FILL);

        backFillPaint = new Paint();
        backFillPaint.setAntiAlias(true);
        backFillPaint.setStyle(Paint.Style.FILL);
        backFillPaint.setColor(0x18FFFFFF);

        frontPath = new Path();
        backPath = new Path();
    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
        super.onSizeChanged(view, w, h, oldw, oldh);
        baseLine = h * 0.6f;
        // Called after baseLine is set, because the fill gradient is placed around it.
        updateGradients();
    }

    private void updateGradients() {
        if (width <= 0 || height <= 0) return;

        // The front stroke colour changes across the full width, from cyan through violet to
        // magenta.
        LinearGradient lineShader = new LinearGradient(0, 0, width, 0,
                new int[]{0xFF00E5FF, 0xFF7C4DFF, 0xFFE040FB},
                null, Shader.TileMode.CLAMP);
        frontPaint.setShader(lineShader);

        // The fill fades vertically from baseLine − 0.3h to transparent at baseLine + 0.15h; with
        // h 1000 that is y 300 to 750, clamped beyond.
        LinearGradient fillShader = new LinearGradient(0, baseLine - height * 0.3f,
                0, baseLine + height * 0.15f,
                0x4000E5FF, 0x00000000,
                Shader.TileMode.CLAMP);
        frontFillPaint.setShader(fillShader);
    }

    @Override
    public void updateVisualizer(byte[] data) {
        // Uses the same pair layout as the other drawers, starting at byte 2; bands the buffer
        // cannot fill keep their last value.
        int n = Math.min(BAND_COUNT, data.length / 2 - 1);
        for (int i = 0; i < n; i++) {
            int idx = 2 + i * 2;
            if (idx + 1 < data.length) {
                float magnitude = (float) Math.hypot(data[idx], data[idx + 1]);
                bands[i] = magnitude / 128f;
            }
        }
        for (int i = 0; i < BAND_COUNT; i++) {
            // Each update moves 30% of the way toward the new value.
            smoothBands[i] += (bands[i] - smoothBands[i]) * 0.3f;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (width <= 0 || height <= 0) return;

        phaseOffset += 0.06f;

        // A band value of 1 swings the front wave by 20% of the height.
        float amplitude = height * 0.2f;

        // The back wave is drawn first so the front one covers it. bandScale multiplies band
        // values, so its swing is 0.5 × 0.7 = 0.35 of the front's.
        drawWave(canvas, backPath, backPaint, backFillPaint,
                amplitude * 0.5f, phaseOffset + 2f, 0.7f);

        drawWave(canvas, frontPath, frontPaint, frontFillPaint,
                amplitude, phaseOffset, 1.0f);
    }

    private void drawWave(Canvas canvas, Path path, Paint stroke, Paint fill,
                          float amplitude, float phase, float bandScale) {
        path.reset();

        // 32 points need 31 steps, so the last point lands exactly at width.
        float step = width / (float) (BAND_COUNT - 1);

        // Uses the same formula as the loop with i = 0, so the path starts where the first segment
        // begins.
        path.moveTo(0, baseLine - smoothBands[0] * amplitude * bandScale
                * (float) Math.sin(phase));

        for (int i = 1; i < BAND_COUNT; i++) {
            float prevX = (i - 1) * step;
            float currX = i * step;
            float prevVal = smoothBands[i - 1] * bandScale;
            float currVal = smoothBands[i] * bandScale;

            // Each point's offset is its band value times a sine that advances 0.3 rad per point,
            // so the line ripples along x and scrolls as phase grows.
            float prevY = baseLine - prevVal * amplitude
                    * (float) Math.sin((i - 1) * 0.3f + phase);
            float currY = baseLine - currVal * amplitude
                    * (float) Math.sin(i * 0.3f + phase);

            // The control point sits at the horizontal midpoint and the average height of the two
            // ends.
            float cpY = (prevY + currY) / 2f;

            path.quadTo(prevX + step * 0.5f, cpY, currX, currY);
        }

        canvas.drawPath(path, stroke);

        // Copying keeps the stroke path open; the copy is closed along the bottom edge to shade
        // the area below the wave.
        Path fillPath = new Path(path);
        fillPath.lineTo(width, height);
        fillPath.lineTo(0, height);
        fillPath.close();
        canvas.drawPath(fillPath, fill);
    }
}
