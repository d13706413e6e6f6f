package cn.zendenia.light.view.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.zendenia.light.view.FuckView;
import cn.zendenia.light.view.music.SpectrumDrawer;

/**
 * A radial spectrum: mCakeCount bars, one every mCakeDegree degrees, pointing outwards from a
 * circle around the centre, with a colour that cycles each frame like Line1.
 */
public class Circle extends SpectrumDrawer
{

    private static final int DEFAULT_CAKE_DEGREE = 10;
    private static final int DEFAULT_PADDING_OFFSET = 60;
    private int mCakeDegree;
    private int mPaddingOffset;
    private int mCenterX;
    private int mCenterY;
    private int mCakeCount;
    private int mCircleRadius;
    private int mInnerRadius;
    private Paint mPaint;
    private Paint mCirclePaint;
    private int[] mHeights;
    private float colorCounter = 0;

    public Circle(Context context)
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
            mCircleRadius = (w - spectrumView.getPaddingLeft() - spectrumView.getPaddingRight() - mPaddingOffset * 2) / 2;
        } else
        {
            mCircleRadius = (h - spectrumView.getPaddingBottom() - spectrumView.getPaddingTop() - mPaddingOffset * 2) / 2;
        }
        // A view shorter than the two offsets (92 px high on a small screen) would leave no
        // circle at all: the circle then fills the shorter side, as Line1 still draws there.
        if (mCircleRadius < 2)
        {
            mCircleRadius = Math.min(w, h) / 2;
        }
        // Bars start at half the radius, leaving the other half for them to grow into.
        mInnerRadius = mCircleRadius / 2;

        mCenterX = w / 2;
        mCenterY = h / 2;

        // Each bar takes about two thirds of its arc on the inner circle.
        float arc = (float) (2 * Math.PI * mInnerRadius / mCakeCount);
        mPaint.setStrokeWidth(Math.max(1f, arc * 2 / 3));
    }

    @Override
    public void updateVisualizer(byte[] fft)
    {
        int[] magnitudes = new int[mCakeCount];
        magnitudes[0] = Math.abs(fft[0]);
        // Bin k is read from fft[2k] and fft[2k+1] as real and imaginary parts, as in Line1.
        for (int k = 1, j = 2; k < mCakeCount && j + 1 < fft.length; k++, j += 2)
        {
            magnitudes[k] = (int) Math.hypot(fft[j], fft[j + 1]);
        }
        for (int i = 0; i < mCakeCount; i++)
        {
            // The +1 keeps a silent bar at least one pixel long.
            mHeights[i] = magnitudes[i] + 1;
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (width > 0 && height > 0 && mInnerRadius > 0)
        {
            cycleColor();
            canvas.drawCircle(mCenterX, mCenterY, mInnerRadius, mCirclePaint);
            int maxLength = mCircleRadius - mInnerRadius;
            for (int i = 0; i < mCakeCount; i++)
            {
                // Bar 0 points straight up, the rest follow clockwise.
                double angle = Math.toRadians(i * mCakeDegree - 90);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                int length = Math.min(mHeights[i], maxLength);
                float startX = mCenterX + mInnerRadius * cos;
                float startY = mCenterY + mInnerRadius * sin;
                float endX = mCenterX + (mInnerRadius + length) * cos;
                float endY = mCenterY + (mInnerRadius + length) * sin;
                canvas.drawLine(startX, startY, endX, endY, mPaint);
            }
        }
    }

    private void cycleColor()
    {
        int r = (int) Math.floor((Math.sin(colorCounter) + 1) * 127);
        int g = (int) Math.floor((Math.sin(colorCounter + 2) + 1) * 127);
        int b = (int) Math.floor((Math.sin(colorCounter + 4) + 1) * 127);
        mPaint.setColor(Color.argb(255, r, g, b));
        mCirclePaint.setColor(Color.argb(128, r, g, b));

        colorCounter += 0.03;
    }

    private void initOther()
    {
        mCakeDegree = DEFAULT_CAKE_DEGREE;
        mPaddingOffset = DEFAULT_PADDING_OFFSET;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(10);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(FuckView.dp2px(2, context));

        // 360 / 10 gives 36 bars.
        mCakeCount = 360 / mCakeDegree;
        mHeights = new int[mCakeCount];
    }
}
