/*
 * Draws a row of 36 vertical bars, each with a fainter, shorter reflection below the centre line,
 * in a colour that shifts on every frame. updateVisualizer turns FFT byte pairs into bar heights.
 * onSizeChanged fixes the row's centre and span from the smaller view dimension and splits the
 * span into bar widths. onDraw repeats the last heights until new data arrives.
 */
package cn.zendenia.light.view.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.zendenia.light.view.FuckView;
import cn.zendenia.light.view.music.SpectrumDrawer;

import java.util.Arrays;

public class Line1 extends SpectrumDrawer
{

    private static final int DEFAULT_CAKE_DEGREE = 10;
    private static final int DEFAULT_CAKE_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_PADDING_OFFSET = 60;
    private int mCakeDegree;
    private int mCakeColor;
    private int mPaddingOffset;
    private int mCenterX;
    private int mCenterY;
    private int mCakeCount;
    private int mCircleRadius;
    private Paint mPaint;
    private int[] mHeights;
    private float padding;
    private float colorCounter = 0;
    private float strokeWidth;

    public Line1(Context context)
    {
        super(context);
        initOther();
    }

    @Override
    public void onSizeChanged(View spectrumView, int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(spectrumView, w, h, oldW, oldH);

        if (w < h)
        {
            // The radius is half the smaller side after the view padding and 60 px on each edge;
            // e.g. a 1080x1920 view with no padding gives (1080 - 120) / 2 = 480, so the row spans
            // 960 px.
            mCircleRadius = (w - spectrumView.getPaddingLeft() - spectrumView.getPaddingRight() - mPaddingOffset * 2) / 2;
        } else
        {
            mCircleRadius = (h - spectrumView.getPaddingBottom() - spectrumView.getPaddingTop() - mPaddingOffset * 2) / 2;
        }

        mCenterX = w / 2;
        mCenterY = h / 2;


        calculateStroke();

    }

    @Override
    public void updateVisualizer(byte[] fft)
    {
        int dbValue;
        int samplingRate = fft.length;
        int[] magnitudes = new int[(samplingRate / 2) + 1];
        // Index 0 takes fft[0] alone; from k = 1 each magnitude is the length of the pair fft[2k],
        // fft[2k+1], so bar 35 reads fft[70] and fft[71]. Exceptions in the loop are logged, and
        // the magnitudes already filled stay in use.
        magnitudes[0] = Math.abs(fft[0]);

        // Calculate the spectrum magnitudes
        try
        {
            for (int k = 1, j = 2; k < mCakeCount; k++, j += 2)
            {
                dbValue = (int) Math.hypot(fft[j], fft[j + 1]);
                magnitudes[k] = dbValue;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Resetting to 1 stops bars beyond the data from keeping stale heights; since each height
        // is magnitude + 1, silence still draws a 1 px bar.
        Arrays.fill(mHeights, 1);

        for (int i = 0; i < samplingRate / 2 + 1; i++)
        {
            // Only as many bars as there are heights
            if (i >= mHeights.length) break;
            mHeights[i] = magnitudes[i] + 1;
        }

    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Drawing waits for a size, because the centre, span and stroke all come from
        // onSizeChanged.
        if (width > 0 && height > 0 && mHeights != null) {
            onDrawWithLine(canvas);
        }
    }



    private void onDrawWithLine(Canvas canvas)
    {
        cycleColor();
        // Each bar advances by one stroke plus padding before it is drawn, so the first bar sits
        // one step to the right of the row's left edge.
        float startX = mCenterX -mCircleRadius ;
        for (int i = 0; i < mCakeCount; i++)
        {

            mPaint.setAlpha(255);
            startX = startX + strokeWidth + padding;
            int barHeight = mHeights[i];
            canvas.drawLine(startX, mCenterY, startX, mCenterY - barHeight, mPaint);

            mPaint.setAlpha(128);
            // The reflection starts 10 px below the centre at half alpha and is 40% of the bar's
            // height; e.g. a 100 px bar gets a 40 px reflection.
            canvas.drawLine(startX, mCenterY + 10, startX, mCenterY + 10 + (barHeight * 0.4f), mPaint);
        }
    }

    private void cycleColor()
    {
        // Three sines offset by 2 radians shift the channels against each other, so the hue
        // rotates; at counter 0 red is floor((0 + 1) * 128) = 128. Steps of 0.03 give one full
        // cycle in about 209 frames (2π / 0.03).
        int r = (int) Math.floor((Math.sin(colorCounter) + 1) * 128);
        int g = (int) Math.floor((Math.sin(colorCounter + 2) + 1) * 128);
        int b = (int) Math.floor((Math.sin(colorCounter + 4) + 1) * 128);
        mPaint.setColor(Color.argb(255, r, g, b));

        colorCounter += 0.03;
    }

    private void initOther()
    {
        mCakeDegree = DEFAULT_CAKE_DEGREE;
        mCakeColor = DEFAULT_CAKE_COLOR;
        mPaddingOffset = DEFAULT_PADDING_OFFSET;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCakeColor);
        mPaint.setStrokeWidth(10);
        mCakeCount = 360 / mCakeDegree;
        mHeights = new int[mCakeCount];

        padding = FuckView.dp2px(5, context);

    }

    private void calculateStroke() {
        int paddingDP = 5;
        FuckView.dp2px(paddingDP, context);
        // Each of the 36 bars gets an equal share of the span, replacing the padding set in
        // initOther; e.g. radius 480 gives 960 / 36 ≈ 26.7 px, drawn as a 25.7 px stroke with a 1
        // px gap. Below 1 px per bar there is no gap.
        double fftSpaceWidth = ( ( mCircleRadius*2 * 1.0 ) / mCakeCount );
        if (fftSpaceWidth < 1) {
            strokeWidth = (float) fftSpaceWidth;
            padding = 0;
        } else {
            strokeWidth = (float) fftSpaceWidth - 1;
            padding = 1;
        }
        mPaint.setStrokeWidth(strokeWidth);
    }
}
