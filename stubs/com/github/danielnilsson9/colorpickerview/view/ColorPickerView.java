/*
 * Stand-in for the colour picker view of the "colorpickerview" library, which no registry here
 * serves. Only what EdgeColorPicker calls: ColorPickerView(Context), setColor(int), getColor().
 * A saturation/value square and a hue bar, both drawn with gradients; touching either picks.
 */
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private static final int TRACK_NONE = 0;
    private static final int TRACK_SAT_VAL = 1;
    private static final int TRACK_HUE = 2;

    private final float density;
    private final float[] hsv = {0f, 0f, 0f};
    private int alpha = 0xFF;

    private final Paint satValPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();

    private final RectF satValRect = new RectF();
    private final RectF hueRect = new RectF();
    private float shaderHue = -1;
    private int tracking = TRACK_NONE;

    public ColorPickerView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        int padding = (int) (16 * density);
        setPadding(padding, padding, padding, padding);
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * density), widthMeasureSpec);
        int height = resolveSize((int) (240 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float gap = 16 * density;
        float hueWidth = 30 * density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        hueRect.set(right - hueWidth, top, right, bottom);
        satValRect.set(left, top, Math.max(left, hueRect.left - gap), bottom);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f * i / (hues.length - 1), 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null,
                Shader.TileMode.CLAMP));
        shaderHue = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (satValRect.width() <= 0 || satValRect.height() <= 0) {
            return;
        }
        if (shaderHue != hsv[0]) {
            shaderHue = hsv[0];
            Shader value = new LinearGradient(0, satValRect.top, 0, satValRect.bottom,
                    Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            Shader saturation = new LinearGradient(satValRect.left, 0, satValRect.right, 0,
                    Color.WHITE, Color.HSVToColor(new float[]{hsv[0], 1f, 1f}), Shader.TileMode.CLAMP);
            satValPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        }
        canvas.drawRect(satValRect, satValPaint);
        canvas.drawRect(satValRect, borderPaint);
        canvas.drawRect(hueRect, huePaint);
        canvas.drawRect(hueRect, borderPaint);

        float x = satValRect.left + hsv[1] * satValRect.width();
        float y = satValRect.top + (1f - hsv[2]) * satValRect.height();
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 6 * density, markerPaint);

        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        markerPaint.setColor(Color.BLACK);
        canvas.drawRect(hueRect.left - 2 * density, hueY - 3 * density,
                hueRect.right + 2 * density, hueY + 3 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (hueRect.contains(x, y)) {
                    tracking = TRACK_HUE;
                } else if (satValRect.contains(x, y)) {
                    tracking = TRACK_SAT_VAL;
                } else {
                    tracking = TRACK_NONE;
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                return tracking != TRACK_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pick(x, y);
                tracking = TRACK_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A pick only updates the stored HSV values and redraws; no listener is told, unlike the
     * library's view, which reports each colour change to its OnColorChangedListener.
     */
    private void pick(float x, float y) {
        if (tracking == TRACK_HUE) {
            float hue = clamp((y - hueRect.top) / hueRect.height()) * 360f;
            hsv[0] = Math.min(hue, 359.9f);
        } else if (tracking == TRACK_SAT_VAL) {
            hsv[1] = clamp((x - satValRect.left) / satValRect.width());
            hsv[2] = 1f - clamp((y - satValRect.top) / satValRect.height());
        } else {
            return;
        }
        invalidate();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
