/*
 * Draws a row of 24 rounded, rainbow-coloured bars with falling peak caps from byte pairs passed
 * to updateVisualizer. updateVisualizer only stores a target per column. onDraw eases each
 * column's height toward its target, updates the peak, and paints the glow, the bar and the cap in
 * that order. onSizeChanged supplies the gap, column width, baseline and corner radius that onDraw
 * relies on.
 */
package cn.zendenia.light.view.spectrum;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.zendenia.light.view.FuckView;
import cn.zendenia.light.view.music.SpectrumDrawer;

public class Particle extends SpectrumDrawer {
    private static final int COLUMN_COUNT = 24;

    /**
     * targetHeights hold the latest values from updateVisualizer and currentHeights the eased
     * values actually drawn, both as fractions of the maximum bar height; peakHeights are in
     * pixels.
     */
    private float[] targetHeights = new float[COLUMN_COUNT];
    private float[] currentHeights = new float[COLUMN_COUNT];
    private float[] peakHeights = new float[COLUMN_COUNT];
    /**
     * Per-column speed at which a cap drops; it grows each frame the cap keeps falling.
     */
    private float[] peakFallSpeed = new float[COLUMN_COUNT];

    private float columnWidth;
    private float gap;
    private float bottomY;
    private Paint barPaint;
    private Paint peakPaint;
    private Paint glowPaint;
    private RectF barRect;

    /**
     * Advances 0.04 each frame, shifting the colour cycle along the row.
     */
    private float colorCounter = 0f;
    private float cornerRadius;


    public Particle(Context context) {
        super(context);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);

        peakPaint = new Paint();
        peakPaint.setAntiAlias(true);
        peakPaint.setStyle(Paint.Style.FILL);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);
        // An outer blur paints only outside the shape, giving a halo around each bar.
        glowPaint.setMaskFilter(new BlurMaskFilter(
                FuckView.dp2px(4, context), BlurMaskFilter.Blur.OUTER));

        barRect = new RectF();
    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
        super.onSizeChanged(view, w, h, oldw, oldh);

        gap = FuckView.dp2px(3, context);
        // 24 columns need 25 gaps, one at each edge and one between each pair; e.g. width 1080
        // with a 9 px gap gives (1080 − 225) / 24 = 35.625 px per column.
        float totalGap = gap * (COLUMN_COUNT + 1);
        columnWidth = (w - totalGap) / COLUMN_COUNT;
        // The floor keeps bars drawable when the gaps alone use up the width.
        if (columnWidth < 2) columnWidth = 2;

        // Bars stand on a line at 85% of the height.
        bottomY = h * 0.85f;
        cornerRadius = columnWidth / 3f;
    }

    @Override
    public void updateVisualizer(byte[] data) {
        // Bytes are read as pairs starting at index 2, so a buffer of length L yields L/2 − 1
        // pairs and the first two bytes are skipped.
        int n = Math.min(COLUMN_COUNT, data.length / 2 - 1);
        for (int i = 0; i < n; i++) {
            int idx = 2 + i * 2;
            if (idx + 1 < data.length) {
                float magnitude = (float) Math.hypot(data[idx], data[idx + 1]);
                // Dividing by 180 maps the largest possible length, hypot(−128, −128) ≈ 181, to
                // about 1.
                targetHeights[i] = magnitude / 180f;
            }
        }
        // Columns the buffer could not fill take the current value of column 23 − i, so the last
        // column copies column 0.
        for (int i = n; i < COLUMN_COUNT; i++) {
            targetHeights[i] = targetHeights[Math.max(0, COLUMN_COUNT - 1 - i)];
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (width <= 0 || height <= 0) return;

        colorCounter += 0.04f;

        // Bars may reach from bottomY up to 10% of the height, i.e. at most 0.75 × height tall.
        float maxBarHeight = (bottomY - height * 0.1f);
        float peakSize = FuckView.dp2px(3, context);

        for (int i = 0; i < COLUMN_COUNT; i++) {
            // Each frame closes a quarter of the remaining distance; from 0 toward 1 the height
            // goes 0.25, 0.4375, 0.578.
            float smoothed = currentHeights[i] + (targetHeights[i] - currentHeights[i]) * 0.25f;
            currentHeights[i] = smoothed;

            float barHeight = smoothed * maxBarHeight;
            // The 2 px minimum keeps silent columns visible as a thin line.
            if (barHeight < 2) barHeight = 2;

            // A rising bar pushes its cap up and resets the fall speed; otherwise the cap falls
            // ever faster (0.65, 0.8, 0.95 px per frame) and stops at the bar top.
            if (barHeight > peakHeights[i]) {
                peakHeights[i] = barHeight;
                peakFallSpeed[i] = 0.5f;
            } else {
                peakFallSpeed[i] += 0.15f;
                peakHeights[i] -= peakFallSpeed[i];
                if (peakHeights[i] < barHeight) {
                    peakHeights[i] = barHeight;
                }
            }

            // fraction × 6.28 spans one sine cycle across the row; green and blue are shifted 2
            // and 4 radians from red, so the colours cycle along the row and over time.
            float fraction = (float) i / COLUMN_COUNT;
            int r = (int) ((Math.sin(colorCounter + fraction * 6.28f) + 1) * 128);
            int g = (int) ((Math.sin(colorCounter + fraction * 6.28f + 2) + 1) * 128);
            int b = (int) ((Math.sin(colorCounter + fraction * 6.28f + 4) + 1) * 128);
            int color = Color.argb(255, r, g, b);
            // The same colour at alpha 80 is used for the halo.
            int glowColor = Color.argb(80, r, g, b);

            float left = gap + i * (columnWidth + gap);
            float right = left + columnWidth;
            float top = bottomY - barHeight;

            glowPaint.setColor(glowColor);
            // The glow rectangle extends 2 px past each side and is drawn first, so the opaque bar
            // covers its middle.
            barRect.set(left - 2, top, right + 2, bottomY);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, glowPaint);

            barPaint.setColor(color);
            barRect.set(left, top, right, bottomY);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);

            // The cap sits above the peak by its own size plus a further dp2px(2) gap, and is
            // clamped so it never rises above 5% of the height.
            float peakY = bottomY - peakHeights[i] - peakSize - FuckView.dp2px(2, context);
            if (peakY < height * 0.05f) peakY = height * 0.05f;
            peakPaint.setColor(Color.argb(200, r, g, b));
            canvas.drawRect(left, peakY, right, peakY + peakSize, peakPaint);
        }
    }
}
