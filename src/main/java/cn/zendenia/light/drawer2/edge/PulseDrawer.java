/*
 * Flashes the whole border in one color at a time. Each doDraw advances a phase through a cycle
 * and maps it to an opacity that eases up over the first third and down over the rest. It then
 * strokes the outline from PathGenerator with that alpha. Whenever a new cycle starts rising, the
 * next configured color is taken, wrapping around the list.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import cn.zendenia.light.data.draw.DrawConfig;

/**
 * 边框绘制器：脉冲（颜色不渐变，透明度渐变：透明 -> 不透明 -> 透明）
 */
public class PulseDrawer extends EdgeDrawer {

    private int[] colors; // 颜色数组

    private Paint paint;

    private Path path;

    /**
     * Fraction of the current cycle, so the speed is measured in cycles per frame.
     */
    private float phase; // 0~1 周期内的相位
    private float baseSpeed;
    private float musicEnergy = 0;

    private int currentColor; // 当前展示颜色
    private int currentColorIndex; // 当前颜色索引
    /**
     * Starts true so the first cycle keeps colors[0] instead of switching at once.
     */
    private boolean lastWasRising; // 上一帧是否在上升

    // 周期分配：上升1/3（0→1），下降2/3（1→0）
    private static final float RISE_RATIO = 1f / 3f;
    private static final float FALL_RATIO = 0.6666666f;

    public PulseDrawer(DrawConfig config) {
        super(config);
    }

    @Override
    protected void onConfigUpdated() {
        super.onConfigUpdated();
        colors = config.getColors();
        currentColorIndex = 0;
        currentColor = colors[0];
        lastWasRising = true; // 初始假设上升

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(config.getStrokeWidth());

        path = PathGenerator.generate(config.getWidth(), config.getHeight(), config.getStrokeWidth(), screenInfo);

        phase = 0;
        baseSpeed = config.getSpeed();
    }

    @Override
    public void setMusicEnergy(float energy) {
        this.musicEnergy = energy;
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // 音乐能量加速
        float delta = baseSpeed + baseSpeed * musicEnergy * 2;
        phase += delta;
        // Whole cycles are dropped, so phase stays in [0, 1) whatever the step.
        if (phase >= 1f) {
            phase %= 1f;
        }

        // 透明度计算（0→1→0，对应透明→不透明→透明）
        float alphaRatio;
        boolean isRising;
        if (phase < RISE_RATIO) {
            // 上升阶段：0→1（透明→不透明）
            alphaRatio = (float) Math.sin(phase / RISE_RATIO * Math.PI / 2);
            isRising = true;
        } else {
            // 下降阶段：1→0（不透明→透明）
            alphaRatio = (float) Math.cos((phase - RISE_RATIO) / FALL_RATIO * Math.PI / 2);
            isRising = false;
        }

        // A rising frame after a falling one means the phase wrapped, so the color advances once
        // per cycle.
        if (isRising && !lastWasRising) {
            // 上升开始时更换颜色
            currentColorIndex = (currentColorIndex + 1) % colors.length;
            currentColor = colors[currentColorIndex];
        }
        lastWasRising = isRising;

        // 计算最终颜色
        int alpha = (int) (alphaRatio * 255);
        alpha = Math.max(0, Math.min(255, alpha));
        int finalColor = Color.argb(alpha, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor));

        // 绘制
        paint.setColor(finalColor);
        paint.setShader(null);

        canvas.drawPath(path, paint);
    }
}
