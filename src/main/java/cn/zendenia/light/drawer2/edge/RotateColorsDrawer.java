/*
 * Strokes the border outline with a sweep gradient centred on the view and rotates that gradient a
 * little each frame, so the colors appear to run around the edge. onConfigUpdated chooses the
 * color array from the extra type: repeated colors, a generated colorful set, two separated
 * copies, or a single short run padded with empty slots. doDraw then rotates the gradient's local
 * matrix and, for the normal and colorful types, applies a per-frame dash, dot or heart path
 * effect.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.SweepGradient;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.AODUtils;

/**
 * 边框绘制器：旋转颜色线
 * 直线
 * 圆点
 */
public class RotateColorsDrawer extends EdgeDrawer {
    /**
     * Values of the EXTRA_INFO_TYPE extra that select how onConfigUpdated builds the gradient
     * colors.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_COLORFUL = 1;
    public static final int TYPE_COUPLE = 2;
    public static final int TYPE_SNAKE = 3;

    // 人为配置
    public static final String EXTRA_INFO_TYPE = "extraType";

    public static final String EXTRA_INFO_COUPLE_RATIO = "extraCoupleRatio";
    public static final String EXTRA_INFO_SNAKE_RATIO = "extraSnakeRatio";
    public static final String EXTRA_INFO_REPEAT_COUNT = "extraRepeat";
    public static final String EXTRA_INFO_SHAPE = "extraShape";

    /**
     * Values of EXTRA_INFO_SHAPE read by getPathEffectProvider; unknown values behave as
     * SHAPE_LINE.
     */
    public static final int SHAPE_LINE = 0;
    public static final int SHAPE_BALL = 1;
    public static final int SHAPE_DASH = 2;
    public static final int SHAPE_HEART = 3;

    private float centerX;
    private float centerY;
    private int type;
    private boolean snake;
    /**
     * Accumulated rotation in degrees, added to or subtracted from on each frame and never
     * wrapped.
     */
    private float degree;
    private float speed;
    private float baseSpeed;

    private Paint borderPaint;
    private Path path;

    private SweepGradient sweepGradient;
    private Matrix matrix;
    private float musicEnergy = 0;
    private PathEffectProvider pathEffectProvider;

    public RotateColorsDrawer(DrawConfig config) {
        super(config);
        // The matrix is created once here and reused by every doDraw.
        this.matrix = new Matrix();
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        degree = 0;
        snake = false;
        // Only the normal and colorful types draw a dot, dash or heart shape.
        pathEffectProvider = null;
        speed = config.getSpeed();
        baseSpeed = speed; // 基础速度
        centerX = config.getWidth() / 2f;
        centerY = config.getHeight() / 2f;

        final float strokeWidth = config.getStrokeWidth();
        int[] colors = config.getColors();
        type = config.getExtraInfo(EXTRA_INFO_TYPE, TYPE_NORMAL);
        switch (type) {
            case TYPE_COLORFUL:
                colors = DrawerManager.getColorful(config.getExtraInfo(EXTRA_INFO_REPEAT_COUNT, 10));
                pathEffectProvider = getPathEffectProvider(strokeWidth);
                break;
            case TYPE_COUPLE:
                float coupleRatio = config.getExtraInfo(EXTRA_INFO_COUPLE_RATIO, 0.5f);
                // Couple: each copy gets colors.length / ratio slots with the colors centred in
                // it, and the rest stay 0 (transparent). E.g. 3 colors with ratio 0.5 give 6 slots
                // per copy and 12 in all, with offset 1, colors at 1..3 and 7..9, so two identical
                // bands sit half a turn apart.
                float slotsPerCopy = (int) (colors.length / coupleRatio);
                int[] coupleColors = new int[(int) (slotsPerCopy * 2)];
                int offset = (int) ((slotsPerCopy - colors.length) / 2);
                for (int i = 0; i < colors.length; i++) {
                    coupleColors[i + offset] = colors[i];
                    coupleColors[i + (int) slotsPerCopy + offset] = colors[i];
                }
                colors = coupleColors;
                break;
            case TYPE_SNAKE:
                snake = true;
                float snakeRatio = config.getExtraInfo(EXTRA_INFO_SNAKE_RATIO, 0.3f);
                // Snake: one run of the colors followed by transparent slots, e.g. 3 colors with
                // ratio 0.3 fill 3 of 10 slots, giving a band about 30% of the circle long.
                int[] snakeColors = new int[(int) (colors.length / snakeRatio)];
                System.arraycopy(colors, 0, snakeColors, 0, colors.length);
                colors = snakeColors;
                break;
            case TYPE_NORMAL:
                colors = AODUtils.getRepeatTimes(config.getExtraInfo(EXTRA_INFO_REPEAT_COUNT, 10), colors);
                pathEffectProvider = getPathEffectProvider(strokeWidth);
                break;
        }

        // SweepGradient needs at least two colors, so a single color is doubled into a solid ring;
        // an empty array is passed on unchanged.
        if (colors.length < 2 && colors.length != 0) {
            colors = new int[]{colors[0], colors[0]};
        }
        sweepGradient = new SweepGradient(centerX, centerY, colors, null);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        borderPaint.setShader(sweepGradient);

        path = PathGenerator.generate(config.getWidth(), config.getHeight(), strokeWidth, screenInfo);
    }

    /**
     * Each provider keeps its own phase and adds the configured speed to it on every getPathEffect
     * call, so each frame builds a new effect whose pattern is shifted along the path.
     */
    private PathEffectProvider getPathEffectProvider(float strokeWidth) {
        int shape = config.getExtraInfo(EXTRA_INFO_SHAPE, SHAPE_LINE);
        switch (shape) {
            case SHAPE_LINE:
            default:
                return null;
            case SHAPE_BALL:
                return new PathEffectProvider() {
                    float phase;
                    float speed = config.getSpeed();
                    Path shapePath;

                    {
                        shapePath = new Path();
                        // A dot as wide as the stroke, stamped every three stroke widths.
                        shapePath.addCircle(strokeWidth / 2, strokeWidth / 2, strokeWidth / 2, Path.Direction.CCW);
                    }

                    @Override
                    public PathEffect getPathEffect() {
                        // ROTATE turns each stamped dot to follow the path's direction.
                        return new PathDashPathEffect(shapePath, strokeWidth * 3, (phase += speed), PathDashPathEffect.Style.ROTATE);
                    }
                };
            case SHAPE_DASH:
                return new PathEffectProvider() {
                    float phase;
                    float speed = config.getSpeed();

                    @Override
                    public PathEffect getPathEffect() {
                        // Dashes and gaps are a fixed 50 px, independent of the stroke width.
                        return new DashPathEffect(new float[]{50, 50}, (phase += speed));
                    }
                };
            case SHAPE_HEART:
                return new PathEffectProvider() {
                    float phase;
                    float speed = config.getSpeed();
                    Path shapePath;

                    {
                        shapePath = new Path();
                        // 心形，按线宽缩放
                        final float unit = strokeWidth / 15.66f;
                        shapePath.moveTo(unit * 34.6f, unit * 31.3f);

                        shapePath.cubicTo(unit * 15.700001f, unit * 11.4f, unit * 28.900002f, unit * 4.6f, unit * 34.6f, unit * 11.1f);

                        shapePath.cubicTo(unit * 40.3f, unit * 4.6f, unit * 53.5f, unit * 11.4f, unit * 34.6f, unit * 31.3f);
                    }

                    @Override
                    public PathEffect getPathEffect() {
                        // MORPH bends each heart along the curve of the path instead of only
                        // rotating it.
                        return new PathDashPathEffect(shapePath, strokeWidth * 3, (phase += speed), PathDashPathEffect.Style.MORPH);
                    }
                };
        }
    }

    @Override
    public void setMusicEnergy(float energy) {
        this.musicEnergy = energy;
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // 真实计算速度（受正常速度、音乐能量强度影响）
        float currentSpeed = baseSpeed + baseSpeed * musicEnergy * 3;
        if (snake) {
            // Snake rotates the opposite way from the other types; with energy 1 the turn per
            // frame is four times the configured speed.
            degree -= currentSpeed;
        } else {
            degree += currentSpeed;
        }
        matrix.reset();
        matrix.setRotate(degree, centerX, centerY);
        // Rotating the gradient's local matrix about the centre moves the colors without
        // rebuilding the shader.
        sweepGradient.setLocalMatrix(matrix);

        if (pathEffectProvider == null) {
            borderPaint.setPathEffect(null);
        } else {
            borderPaint.setPathEffect(pathEffectProvider.getPathEffect());
        }

        canvas.drawPath(path, borderPaint);
    }

    private interface PathEffectProvider {
        PathEffect getPathEffect();
    }

}
