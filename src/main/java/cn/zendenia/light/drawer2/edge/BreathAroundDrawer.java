/*
 * Fills four strips along the screen edges, each a linear gradient from the ColorChanger's current
 * colour at the outer edge to transparent toward the inside, so all four show the same colour on a
 * frame.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.utils.ColorChanger;

public class BreathAroundDrawer extends EdgeDrawer {
    private Paint paint;
    private ColorChanger colorChanger;

    private Rect left;
    private Rect right;
    private Rect top;
    private Rect bottom;

    public BreathAroundDrawer(DrawConfig drawConfig) {
        super(drawConfig);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        int width = config.getWidth();
        int height = config.getHeight();
        // Truncated to whole pixels; e.g. a stroke of 6.8 gives 6 px strips.
        int strokeWidth = (int) config.getStrokeWidth();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        float speed = config.getSpeed();
        colorChanger = new ColorChanger(config.getColors(), speed);

        // The strips overlap in the corners, where two gradients are painted over each other.
        left = new Rect(0, 0, strokeWidth, height);
        right = new Rect(width - strokeWidth, 0, width, height);
        top = new Rect(0, 0, width, strokeWidth);
        bottom = new Rect(0, height - strokeWidth, width, height);
    }

    @Override
    protected void doDraw(Canvas canvas) {
        int currentColor = colorChanger.getColor();
        // Colour 0 is fully transparent; a new gradient is built for each strip on every frame
        // because the colour changes.
        paint.setShader(new LinearGradient(0, top.top, 0, top.bottom, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(top, paint);
        paint.setShader(new LinearGradient(0, bottom.bottom, 0, bottom.top, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(bottom, paint);
        paint.setShader(new LinearGradient(left.left, 0, left.right, 0, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(left, paint);
        paint.setShader(new LinearGradient(right.right, 0, right.left, 0, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(right, paint);
    }
}
