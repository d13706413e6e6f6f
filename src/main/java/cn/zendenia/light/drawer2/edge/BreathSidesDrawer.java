/*
 * Glows on two opposite sides: arcs on the left and right edges when height exceeds width,
 * otherwise on the bottom and top edges, are filled with radial gradients from the ColorChanger's
 * colour to transparent. initArcData computes the circles once per config update, and doDraw only
 * rebuilds the gradients for the new colour.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.utils.ColorChanger;

public class BreathSidesDrawer extends EdgeDrawer {
    private int strokeWidth;

    private Paint paint;
    private ColorChanger colorChanger;

    private ArcData data1;
    private ArcData data2;

    public BreathSidesDrawer(DrawConfig drawConfig) {
        super(drawConfig);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        strokeWidth = (int) config.getStrokeWidth();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        float speed = config.getSpeed();
        colorChanger = new ColorChanger(config.getColors(), speed);
        initArcData();
    }

    @Override
    protected void doDraw(Canvas canvas) {
        int currentColor = colorChanger.getColor();
        paint.setShader(createGradient(data1.rect, currentColor));
        canvas.drawArc(data1.drawRect, data1.startAngle, data1.sweepAngle, false, paint);
        paint.setShader(createGradient(data2.rect, currentColor));
        canvas.drawArc(data2.drawRect, data2.startAngle, data2.sweepAngle, false, paint);
    }

    /**
     * The gradient repeats every strokeWidth from the circle's centre; actualRadius is a whole
     * multiple of strokeWidth, so within strokeWidth of the arc it runs from full colour at the
     * screen edge to transparent at the arc.
     */
    private RadialGradient createGradient(RectF rect, int currentColor) {
        return new RadialGradient(rect.centerX(), rect.centerY(), strokeWidth, new int[]{currentColor, 0}, new float[]{0, 1},
                Shader.TileMode.REPEAT);
    }

    private void initArcData() {
        int width = config.getWidth();
        int height = config.getHeight();
        // Half of the longer side, in integer pixels: the half-chord the arc must span.
        int radius = Math.max(width, height) / 2;
        double edge = Math.sqrt(strokeWidth * strokeWidth + radius * radius);
        double hAngle = Math.acos(strokeWidth * 1.0 / edge);
        // edge/2/cos(hAngle) reduces to (strokeWidth² + radius²) / (2·strokeWidth), the radius of
        // a circle through both chord ends that bulges strokeWidth past it; e.g. 20 and 1170 give
        // 34232.5.
        double originCenterDistance = Math.abs(edge / 2 / Math.cos(hAngle));
        // Rounded down to a multiple of strokeWidth to line up with the repeating gradient; e.g.
        // 34232.5 becomes 34220.
        float actualRadius = (int) (originCenterDistance / strokeWidth) * strokeWidth;
        // Twice the chord-to-apex angle, which is half the arc's central angle; e.g. 20 and 1170
        // give about 1.96°, a sweep of about 3.92°.
        float halfSweep = (float) ((90.0 - hAngle * 180 / Math.PI) * 2);

        // Portrait: the circles sit off-screen left and right, centred at half the height, each
        // reaching strokeWidth into the screen.
        if (height > width) {
            RectF dataLeft = new RectF(strokeWidth - actualRadius * 2, radius - actualRadius,
                    strokeWidth, radius + actualRadius);
            RectF dataRight = new RectF(width - strokeWidth, radius - actualRadius, width + actualRadius * 2 - strokeWidth,
                    radius + actualRadius);
            data1 = new ArcData();
            data1.rect = dataLeft;
            data1.drawRect = new RectF(dataLeft);
            // The inner side is pulled in by one pixel, so the arc stops just short of where the
            // repeating gradient wraps back to full colour.
            data1.drawRect.right = dataLeft.right - 1;
            // 0° is the rightmost point of the left circle, so the arc is centred on it.
            data1.startAngle = 0 - halfSweep;
            data1.sweepAngle = halfSweep * 2;
            data2 = new ArcData();
            data2.rect = dataRight;
            data2.drawRect = new RectF(dataRight);
            data2.drawRect.left = dataRight.left + 1;
            // 180° is the leftmost point of the right circle.
            data2.startAngle = 180 - halfSweep;
            data2.sweepAngle = halfSweep * 2;
        } else {
            // Otherwise the circles sit off-screen below and above, centred at half the width;
            // 270° points up and 90° down in Canvas angles.
            RectF dataTop = new RectF(width / 2.0f - actualRadius, height - strokeWidth, width / 2.0f + actualRadius,
                    height + actualRadius * 2 - strokeWidth);
            RectF dataBottom = new RectF(width / 2.0f - actualRadius, strokeWidth - actualRadius * 2, width / 2.0f + actualRadius,
                    strokeWidth);
            data1 = new ArcData();
            data1.rect = dataTop;
            data1.drawRect = new RectF(dataTop);
            data1.drawRect.top = dataTop.top + 1;
            data1.startAngle = 270 - halfSweep;
            data1.sweepAngle = halfSweep * 2;
            data2 = new ArcData();
            data2.rect = dataBottom;
            data2.drawRect = new RectF(dataBottom);
            data2.drawRect.bottom = dataBottom.bottom - 1;
            data2.startAngle = 90 - halfSweep;
            data2.sweepAngle = halfSweep * 2;
        }
    }

    private static class ArcData {
        RectF rect;
        RectF drawRect;
        float startAngle;
        float sweepAngle;
    }
}
