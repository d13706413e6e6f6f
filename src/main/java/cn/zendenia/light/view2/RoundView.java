/*
 * Draws an oval filled with a chosen color and edged with a thin white outline, sized to the whole
 * view.
 */
package cn.zendenia.light.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zendenia.light.utils.AODUtils;

public class RoundView extends View {

    private Paint paint;
    private Path path;

    private int color = Color.RED;

    public RoundView(Context context) {
        super(context);
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Path and paint are built here, once the size is known; until then path is null and
        // onDraw draws nothing.
        path = new Path();
        path.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
        path.close();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AODUtils.dp2px(2));
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path == null) {
            return;
        }
        // Clipping to the oval first confines the color fill to it, and only the inner half of the
        // 2 dp white stroke centered on the edge shows.
        canvas.clipPath(path);
        canvas.drawColor(color);
        canvas.drawPath(path, paint);
    }
}
