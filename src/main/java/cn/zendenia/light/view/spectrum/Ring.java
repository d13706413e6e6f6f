/*
 * Draws four concentric rings whose radius, stroke width and opacity grow with the energy of four
 * frequency bands. updateVisualizer averages byte-pair magnitudes into one band per ring and eases
 * smoothEnergy toward it. onDraw reads smoothEnergy, adds a small sinusoidal breathing offset, and
 * draws a blurred glow stroke under each ring. onSizeChanged sets the centre and the shorter side,
 * which scales every radius.
 */
package cn.zendenia.light.view.spectrum;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.zendenia.light.view.FuckView;
import cn.zendenia.light.view.music.SpectrumDrawer;

public class Ring extends SpectrumDrawer {
    private static final int RING_COUNT = 4;
    /**
     * Base diameter of each ring as a fraction of the shorter side; onDraw halves it to get the
     * radius.
     */
    private static final float[] BASE_RATIOS = {0.20f, 0.35f, 0.50f, 0.65f};
    /**
     * Ring colours, innermost first; onDraw replaces their alpha every frame.
     */
    private static final int[] RING_COLORS = {
            0xFF00E5FF,
            0xFFFF00FF,
            0xFFFFFF00,
            0xCCFFFFFF
    };

    private float[] bandEnergy = new float[RING_COUNT];
    /**
     * bandEnergy is the raw average for the last buffer; smoothEnergy is eased toward it on each
     * update rather than each frame.
     */
    private float[] smoothEnergy = new float[RING_COUNT];

    private Paint[] ringPaints;
    private Paint[] glowPaints;
    private float baseStrokeWidth;
    private float minSide;
    private float centerX, centerY;
    private float breathCounter = 0f;

    public Ring(Context context) {
        super(context);

        baseStrokeWidth = FuckView.dp2px(4, context);
        ringPaints = new Paint[RING_COUNT];
        glowPaints = new Paint[RING_COUNT];

        for (int i = 0; i < RING_COUNT; i++) {
            ringPaints[i] = new Paint();
            ringPaints[i].setAntiAlias(true);
            ringPaints[i].setStyle(Paint.Style.STROKE);
            ringPaints[i].setColor(RING_COLORS[i]);
            ringPaints[i].setStrokeWidth(baseStrokeWidth);

            glowPaints[i] = new Paint();
            glowPaints[i].setAntiAlias(true);
            glowPaints[i].setStyle(Paint.Style.STROKE);
            // The glow keeps the ring's RGB at a fixed alpha of 60.
            glowPaints[i].setColor(Color.argb(60,
                    Color.red(RING_COLORS[i]),
                    Color.green(RING_COLORS[i]),
                    Color.blue(RING_COLORS[i])));
            glowPaints[i].setStrokeWidth(baseStrokeWidth + FuckView.dp2px(6, context));
            glowPaints[i].setMaskFilter(new BlurMaskFilter(
                    FuckView.dp2px(8, context), BlurMaskFilter.Blur.NORMAL));
        }
    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
        super.onSizeChanged(view, w, h, oldw, oldh);
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        minSide = Math.min(w, h);
    }

    @Override
    public void updateVisualizer(byte[] data) {
        // Buffers shorter than 10 bytes are ignored, so the rings keep their previous energies.
        if (data.length < 10) return;

        // At most 64 pairs are used; e.g. 1024 bytes gives 64 bins, 16 per ring.
        int bins = Math.min(data.length / 2, 64);
        int binsPerRing = Math.max(bins / RING_COUNT, 1);

        for (int r = 0; r < RING_COUNT; r++) {
            double sum = 0;
            int count = 0;
            // Bin 0 is skipped, so with 16 per ring the rings take bins 1–16, 17–32, 33–48 and
            // 49–63, the last capped by bins; each bin i is bytes 2i and 2i+1.
            int start = 1 + r * binsPerRing;
            int end = Math.min(start + binsPerRing, bins);
            for (int i = start; i < end; i++) {
                int idx = i * 2;
                if (idx + 1 < data.length) {
                    sum += Math.hypot(data[idx], data[idx + 1]);
                    count++;
                }
            }
            // The mean length is divided by 128; an empty range gives 0.
            bandEnergy[r] = count > 0 ? (float) (sum / count / 128.0) : 0f;
        }

        for (int r = 0; r < RING_COUNT; r++) {
            // Each update closes a quarter of the gap between the smoothed and the new energy.
            smoothEnergy[r] += (bandEnergy[r] - smoothEnergy[r]) * 0.25f;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // minSide stays 0 until onSizeChanged has run, so drawing waits for it.
        if (width <= 0 || height <= 0 || minSide <= 0) return;

        breathCounter += 0.03f;

        for (int i = 0; i < RING_COUNT; i++) {
            // The breathing offset is ±0.02, with phases 1.5 rad apart per ring, so the rings
            // pulse slightly even in silence; negative sums are clamped to 0.
            float breathOffset = (float) (Math.sin(breathCounter + i * 1.5f) * 0.02f);
            float energy = smoothEnergy[i] + breathOffset;
            if (energy < 0) energy = 0;

            // With minSide 1000, ring 0 rests at radius 100 and ring 3 at 325; an energy of 1 adds
            // 80 px.
            float baseRadius = minSide * BASE_RATIOS[i] / 2f;
            float radius = baseRadius + energy * minSide * 0.08f;

            // Stroke width and alpha follow the smoothed energy without the breathing offset
            float dynamicWidth = baseStrokeWidth + smoothEnergy[i] * FuckView.dp2px(4, context);
            ringPaints[i].setStrokeWidth(dynamicWidth);

            // Opacity runs from 150 at silence to 255 at energy 1 or more, where it is clamped.
            int alpha = (int) (150 + smoothEnergy[i] * 105);
            if (alpha > 255) alpha = 255;
            int baseColor = RING_COLORS[i];
            ringPaints[i].setColor(Color.argb(alpha,
                    Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)));

            // Rotation grows 0.9° per frame plus 90° per ring; save and restore keep each ring's
            // rotation from adding to the next.
            float rotationAngle = breathCounter * 30f + i * 90f;
            canvas.save();
            canvas.rotate(rotationAngle, centerX, centerY);

            // The glow stroke stays dp2px(6) wider than the current ring stroke, overriding the
            // constructor's width, and is drawn first so the ring lies on top.
            float glowWidth = dynamicWidth + FuckView.dp2px(6, context);
            glowPaints[i].setStrokeWidth(glowWidth);
            canvas.drawCircle(centerX, centerY, radius, glowPaints[i]);
            canvas.drawCircle(centerX, centerY, radius, ringPaints[i]);

            canvas.restore();
        }
    }
}
