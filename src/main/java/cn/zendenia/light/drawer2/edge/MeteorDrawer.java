/*
 * Draws a comet that runs around the screen border. onConfigUpdated builds the paints, the outline
 * from PathGenerator and a PathMeasure over it, so it must run before the first frame. Each doDraw
 * advances the head along that outline, strokes a 16-piece tail whose opacity rises toward the
 * head, then paints a blurred dot at the head. setMusicEnergy only stores a value that doDraw
 * reads to lengthen the next steps.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import cn.zendenia.light.data.draw.DrawConfig;

/**
 * 边框绘制器：流星（有拖尾效果）
 */
public class MeteorDrawer extends EdgeDrawer {

    private int headColor; // 头部颜色

    private Paint borderPaint;
    private Paint glowPaint;

    private Path path;
    private Path segmentPath;
    private PathMeasure pathMeasure;

    /**
     * Distance of the head from the start of the outline; doDraw wraps it back by one length after
     * it passes pathLength.
     */
    private float position;
    private float pathLength;
    private float tailLength;
    private float baseDelta;
    private float musicEnergy = 0;

    /**
     * Reused buffers that getPosTan fills with the head's x,y and tangent, so no arrays are
     * allocated per frame.
     */
    private float[] headPos = new float[2];
    private float[] headTan = new float[2];

    // 拖尾分段数（更多段 = 更平滑）
    private static final int TAIL_SEGMENTS = 16;
    // 拖尾占路径的比例
    private static final float TAIL_RATIO = 0.2f;
    private static final float GLOW_RADIUS = 12f;

    public MeteorDrawer(DrawConfig config) {
        super(config);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        headColor = config.getColors()[0];

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(config.getStrokeWidth());
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        // 初始化流星发光画笔
        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setMaskFilter(new android.graphics.BlurMaskFilter(GLOW_RADIUS, android.graphics.BlurMaskFilter.Blur.NORMAL));

        path = PathGenerator.generate(config.getWidth(), config.getHeight(), config.getStrokeWidth(), screenInfo);
        pathMeasure = new PathMeasure(path, false);
        pathLength = pathMeasure.getLength();
        // The tail covers a fifth of the outline, e.g. 200 px of a 1000 px border.
        tailLength = pathLength * TAIL_RATIO;
        position = 0;
        baseDelta = config.getSpeed();

        segmentPath = new Path();
    }

    @Override
    public void setMusicEnergy(float energy) {
        this.musicEnergy = energy;
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // 音乐能量加速
        float delta = baseDelta + baseDelta * musicEnergy * 3;

        // 更新主导光点（头部）位置
        position += delta;
        if (position >= pathLength) {
            position -= pathLength;
        }

        // 绘制拖尾分段（尾部/中部/头部）
        for (int i = 0; i < TAIL_SEGMENTS; i++) {
            // Piece i covers the i-th sixteenth of the window [position - tailLength, position]; a
            // negative bound means the piece lies before the outline's start and is wrapped below.
            float segmentStart = position - tailLength + tailLength * i / TAIL_SEGMENTS;
            float segmentEnd = position - tailLength + tailLength * (i + 1) / TAIL_SEGMENTS;

            // 透明度：尾部淡，头部浓（头部完全不透明）
            int alpha = (int) (255f * (i + 1) / TAIL_SEGMENTS);

            segmentPath.reset();
            // 处理环绕情况
            float start = segmentStart;
            float end = segmentEnd;
            if (start < 0) start += pathLength;
            if (end < 0) end += pathLength;
            // E.g. pathLength 1000, tail 200, position 55: piece 11 spans -7.5..5, so start
            // becomes 992.5, which is greater than end 5, and the piece is drawn as 992.5..1000
            // plus 0..5; passing false on the second call joins it to the first part.
            if (start > end) {
                // 跨越起点，分两段
                pathMeasure.getSegment(start, pathLength, segmentPath, true);
                pathMeasure.getSegment(0, end, segmentPath, false);
            } else {
                pathMeasure.getSegment(start, end, segmentPath, true);
            }

            // 应用透明度
            borderPaint.setColor(Color.argb(alpha, Color.red(headColor), Color.green(headColor), Color.blue(headColor)));
            canvas.drawPath(segmentPath, borderPaint);
        }

        // 绘制头部发光（更大的圆增强流星感）
        pathMeasure.getPosTan(position, headPos, headTan);
        glowPaint.setColor(Color.argb(200, Color.red(headColor), Color.green(headColor), Color.blue(headColor)));
        // The glow is drawn after the tail so it sits on top, with a radius of 1.5 times the
        // stroke width and a fixed alpha of 200.
        canvas.drawCircle(headPos[0], headPos[1], config.getStrokeWidth() * 1.5f, glowPaint);
    }
}
