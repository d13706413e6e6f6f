/*
 * Edge strips that first rise from the bottom in the ColorChanger's starting colour, then breathe
 * through its colours. While rising, each frame draws only the band from currentY down and moves
 * currentY up by deltaY; reaching the top switches to breathing. The ColorChanger calls
 * onFinished, and on every third count the drawer resets the changer and rises again.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.ColorChangeListener;
import cn.zendenia.light.utils.ColorChanger;

public class BreathMotionDrawer extends EdgeDrawer implements ColorChangeListener {
    private static final int STATE_RAISING = 0;
    private static final int STATE_BREATH = 1;
    private int width;
    private int height;

    private Paint paint;
    private ColorChanger colorChanger;
    private int currentY;
    private int deltaY;

    private int currentColor;

    private Rect left;
    private Rect right;
    private Rect top;
    private Rect bottom;

    /**
     * Written by onFinished as well as by doDraw.
     */
    private volatile int state = STATE_RAISING;

    public BreathMotionDrawer(DrawConfig drawConfig) {
        super(drawConfig);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        width = config.getWidth();
        height = config.getHeight();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        float speed = config.getSpeed();
        int strokeWidth = (int) config.getStrokeWidth();
        colorChanger = new ColorChanger(config.getColors(), speed);
        colorChanger.setColorChangeListener(this);
        currentColor = colorChanger.getCurrentFromColor();

        left = new Rect(0, 0, strokeWidth, height);
        right = new Rect(width - strokeWidth, 0, width, height);
        top = new Rect(0, 0, width, strokeWidth);
        bottom = new Rect(0, height - strokeWidth, width, height);

        currentY = height;
        // Step per frame in pixels, at least 1 dp; e.g. speed 0.01 gives 3 dp, while speed 0.001
        // gives 0.3 dp and is raised to 1 dp.
        deltaY = (int) Math.max(AODUtils.dp2px(1), AODUtils.dp2px(speed * 300));
    }

    @Override
    protected void doDraw(Canvas canvas) {
        if (state == STATE_BREATH) {
            drawBar(canvas, colorChanger.getColor());
            return;
        }
        // A preview stays at half height, so it shows the lower half and never leaves the rising
        // state.
        if (config.isPreview()) {
            currentY = height / 2;
        } else {
            currentY = Math.max(0, currentY - deltaY);
        }
        // Only the band from currentY down to the bottom is drawn, so the top strip shows only
        // once the rise is complete.
        canvas.clipRect(new Rect(0, currentY, width, height));
        drawBar(canvas, currentColor);
        // The frame at 0 has already been drawn in full; currentY is reset for the next rise.
        if (currentY <= 0) {
            currentY = height;
            state = STATE_BREATH;
        }
    }

    /**
     * The parameter shadows the field, so breathing frames pass the changer's colour and rising
     * frames the fixed start colour.
     */
    private void drawBar(Canvas canvas, int currentColor) {
        paint.setShader(new LinearGradient(0, top.top, 0, top.bottom, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(top, paint);
        paint.setShader(new LinearGradient(0, bottom.bottom, 0, bottom.top, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(bottom, paint);
        paint.setShader(new LinearGradient(left.left, 0, left.right, 0, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(left, paint);
        paint.setShader(new LinearGradient(right.right, 0, right.left, 0, currentColor, 0, Shader.TileMode.MIRROR));
        canvas.drawRect(right, paint);
    }

    @Override
    public void onFinished(int count) {
        // Restarts the rise when count is a multiple of three, e.g. on 3, 6 and 9.
        if (count % 3 == 0) {
            state = STATE_RAISING;
            colorChanger.reset();
            // Read again after reset, so the next rise uses the changer's starting colour.
            currentColor = colorChanger.getCurrentFromColor();
        }
    }
}
