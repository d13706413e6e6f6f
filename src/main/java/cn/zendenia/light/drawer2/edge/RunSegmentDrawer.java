/*
 * Runs two colored segments of equal length around the border in opposite directions.
 * onConfigUpdated measures the outline from PathGenerator and sizes each segment as a ratio of
 * that length. Each doDraw advances a shared position; drawPath then strokes the second color
 * moving backward from the path's end and the first color moving forward from its start, with the
 * first painted on top.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import cn.zendenia.light.data.draw.DrawConfig;

/**
 * 跑马灯：线段跑动
 */
public class RunSegmentDrawer extends EdgeDrawer {
    // 人为配置
    public static final String EXTRA_INFO_RATIO = "ratio";

    private int color1; // 第1个线段
    private int color2; // 第二个线段

    private Paint borderPaint;

    private Path path;
    private Path drawPath;
    private PathMeasure pathMeasure;

    private float delta; // 线移动速度
    private float baseDelta; // 基础移动速度
    private float length; // 总长度
    /**
     * Segment length, e.g. ratio 0.1 of a 1000 px outline gives 100 px.
     */
    private float cutLength; // 每条线段的长度
    /**
     * Distance along the outline in [0, length); both segments are placed from it.
     */
    private float position; // 线段当前位置

    private float musicEnergy = 0;

    public RunSegmentDrawer(DrawConfig config) {
        super(config);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        int[] colors = config.getColors();
        color1 = colors[0];
        if (colors.length > 1){
            color2 = colors[1];
        } else {
            // With one configured color both segments share it.
            color2 = color1;
        }

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(config.getStrokeWidth());

        path = PathGenerator.generate(config.getWidth(), config.getHeight(), config.getStrokeWidth(), screenInfo);
        pathMeasure = new PathMeasure(path, false);
        length = pathMeasure.getLength();
        cutLength = length * parseCutLengthRatio();
        position = 0;
        delta = config.getSpeed();
        baseDelta = delta;

        drawPath = new Path();
    }

    /**
     * Falls back to 0.1 when reading the extra throws.
     */
    private float parseCutLengthRatio() {
        float ratio = 0.1f;
        try {
            ratio = config.getExtraInfo(EXTRA_INFO_RATIO, 0.1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratio;
    }

    @Override
    public void setMusicEnergy(float energy) {
        this.musicEnergy = energy;
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // 音乐能量加速
        float delta = baseDelta + baseDelta * musicEnergy * 3;

        // 更新位置
        position += delta;
        // Position restarts at 0 rather than carrying the overshoot past the end.
        if (position >= length) {
            position = 0;
        }

        float end = position + cutLength;
        pathMeasure.getSegment(position, end, drawPath, true);

        if (end > length) {
            float endPos = end - length;
            pathMeasure.getSegment(0, endPos, drawPath, false);
        }

        // The backward segment is drawn first so the forward one covers it where they cross.
        drawPath(canvas, true);
        drawPath(canvas, false);
    }

    private void drawPath(Canvas canvas, boolean baseColor) {
        drawPath.reset();
        if (baseColor) {
            borderPaint.setColor(color2);
            // The backward segment ends at length - position: e.g. length 1000, cutLength 100 and
            // position 30 give 870..970, while the forward one is 30..130.
            float end = length - position;
            float start = end - cutLength;
            // 是否剪切了线段
            if (start < 0) {
                float wrappedStart = length + start;
                pathMeasure.getSegment(wrappedStart, length, drawPath, true);
                pathMeasure.getSegment(0, end, drawPath, false);
            } else {
                pathMeasure.getSegment(start, end, drawPath, true);
            }
        } else {
            borderPaint.setColor(color1);
            float end = position + cutLength;
            pathMeasure.getSegment(position, end, drawPath, true);

            // Past the end, the overflow is drawn again from the outline's start, e.g. 950 + 100
            // becomes 950..1000 plus 0..50.
            if (end > length) {
                float endPos = end - length;
                pathMeasure.getSegment(0, endPos, drawPath, false);
            }
        }
        canvas.drawPath(drawPath, borderPaint);
    }
}
