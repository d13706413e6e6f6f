/*
 * Draws two vertical lines on the left and right screen edges, stroked with one multicolour linear
 * gradient that scrolls by the speed on every frame. Its colour repeat count and scroll direction
 * come from the config's extra info, defaulting to 4 and DIRECTION_UP_DOWN, which moves the
 * gradient down.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.drawer2.DrawerManager;

public class LineSidesDrawer extends EdgeDrawer {

    public static final int DIRECTION_UP_DOWN = 1;
    public static final int DIRECTION_DOWN_UP = -1;
    public static final String EXTRA_INFO_REPEAT_COUNT = "extraRepeat";
    public static final String EXTRA_INFO_DIRECTION = "extraDirection";

    private int width, height;
    private Paint borderPaint;
    private LinearGradient linearGradient;
    private float offset;
    private float translation;
    private float delta;
    private int max;
    private int direction;

    public LineSidesDrawer(DrawConfig config) {
        super(config);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        width = config.getWidth();
        height = config.getHeight();
        delta = config.getSpeed();
        max = Math.max(width, height);
        // Spans the longer screen side along y, even in landscape; e.g. 1080x2340 gives 2340 px,
        // mirrored beyond that.
        linearGradient = new LinearGradient(0, 0, 0, max, DrawerManager.getColorful(getRepeatCount()),
                null, Shader.TileMode.MIRROR);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(config.getStrokeWidth());
        borderPaint.setStyle(Paint.Style.STROKE);
        direction = getDirection();
        translation = 0;
        // Half the stroke, so each line lies fully on screen; e.g. stroke 8 puts them at x = 4 and
        // width − 4.
        offset = config.getStrokeWidth() / 2;
    }

    private int getRepeatCount() {
        return config.getExtraInfo(EXTRA_INFO_REPEAT_COUNT, 4);
    }

    private int getDirection() {
        return config.getExtraInfo(EXTRA_INFO_DIRECTION, DIRECTION_UP_DOWN);
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // The translation is in pixels. It is never wrapped.
        // DIRECTION_DOWN_UP reverses it, so speed 2 gives −2 px per frame.
        translation += delta * direction;
        Matrix matrix = new Matrix();
        matrix.setTranslate(0, translation);
        linearGradient.setLocalMatrix(matrix);
        borderPaint.setShader(linearGradient);
        canvas.drawLine(offset, 0, offset, height, borderPaint);
        canvas.drawLine(width - offset, 0, width - offset, height, borderPaint);
    }
}
