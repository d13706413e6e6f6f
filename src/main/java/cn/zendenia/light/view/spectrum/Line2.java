/*
 * Draws 16 vertical bars rising from a baseline at 80% of the view height, each shaded by a
 * gradient that spans its own length. updateVisualizer turns the first 16 FFT magnitudes into
 * heights, scaled by 5.28 on top of a 50 dp floor. onSizeChanged divides the width evenly among
 * the bars, and onDraw repeats the last heights until new data arrives.
 */
package cn.zendenia.light.view.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import cn.zendenia.light.view.FuckView;
import cn.zendenia.light.view.music.SpectrumDrawer;

import java.util.Arrays;

public class Line2 extends SpectrumDrawer {

    private int[] heightLine;

    private Paint paint;

    private float lineToY;

    private float strokeWidth;

    private float padding;

    private int baseLineHeight;

    public Line2(Context context) {
        super(context);
        initOther();
    }

    @Override
    public void onSizeChanged(View spectrumView, int w, int h, int oldW, int oldH) {
        super.onSizeChanged(spectrumView, w, h, oldW, oldH);
        calculateStroke();
    }

    @Override
    public void updateVisualizer(byte[] fft) {
        double dbValue;
        int samplingRate = fft.length;
        double[] pointMagnitude = new double[samplingRate / 2 + 1];
        // Index 0 takes fft[0] alone; every other magnitude is the length of the byte pair
        // fft[2k], fft[2k+1]. Exceptions are logged, and the values already computed stay in use.
        pointMagnitude[0] = Math.abs(fft[0]);

        // Calculate the spectrum magnitudes
        try {
            for (int k = 1, j = 2; k < samplingRate / 2 + 1; k++, j += 2) {
                dbValue = Math.hypot(fft[j], fft[j + 1]);
                pointMagnitude[k] = dbValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bars with no data fall back to 1 px, not to the 50 dp floor.
        Arrays.fill(heightLine, 1);

        for (int i = 0; i < samplingRate / 2 + 1; i++) {
            // Only as many bars as there are heights
            if (i >= heightLine.length) break;
            // E.g. magnitude 20 with a 138 px floor (50 dp at density 2.75, rounded) gives 20 *
            // 5.28 = 105.6, truncated to 105, for a 243 px bar.
            heightLine[i] = (int) (pointMagnitude[i] * 5.28) + baseLineHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (width > 0 && height > 0
                && heightLine != null
                ) {
            onDrawWithLine(canvas);
        }
    }

    private void onDrawWithLine(Canvas canvas) {
        // Starting at half a step centres each stroke within its 1/16 slot, because a line's
        // stroke is centred on its x coordinate.
        float startX = (strokeWidth + padding) / 2;
        for (int i = 0; i < heightLine.length; i++) {
            int height = heightLine[i];

            // A new gradient is built for each bar, running from that bar's top to the baseline,
            // so every bar shows the full colour range whatever its height.
            LinearGradient gradient = new LinearGradient(
                    0, lineToY - height, // Start point
                    0, lineToY, // End point
                    new int[]{
                            0xFF600C07,
                            0xFFFF1C00,
                            0xFFF6FE03,
                            0xFF3BFD0B
                    },
                    new float[]{
                            0f,
                            0.08f,
                            0.5f,
                            1f
                    },
                    Shader.TileMode.MIRROR // Behavior when exceeding the boundary
            );
            paint.setShader(gradient);

            canvas.drawLine(startX, lineToY, startX, lineToY - height, paint);
            startX = startX + strokeWidth + padding;
        }
    }

    private void initOther() {
        baseLineHeight = FuckView.dp2px(50, context);
        heightLine = new int[16];
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
    }

    private void calculateStroke() {
        int paddingDP = 8;
        float paddingPx = FuckView.dp2px(paddingDP, context);
        double fftSpaceWidth = (width * 1.0) / heightLine.length;
        // The gap is 8 dp, and if a slot is narrower than that the bar fills the whole slot. E.g.
        // a 1080 px width gives 67.5 px slots; at density 2.75 the gap is 22 px, leaving a 45.5 px
        // stroke.
        if (fftSpaceWidth < paddingPx) {
            strokeWidth = (float) fftSpaceWidth;
            padding = 0;
        } else {
            strokeWidth = (float) fftSpaceWidth - paddingPx;
            padding = paddingPx;
        }
        paint.setStrokeWidth(strokeWidth);
        lineToY = height * 0.8f; // baseline of the bars
    }
}
