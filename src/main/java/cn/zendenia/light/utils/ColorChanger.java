/*
 * Produces a color for each animation frame so that the output fades through a list of colors.
 * Each source color is paired with a target of the same RGB at a fixed alpha, and the per-frame
 * steps come from delta. getColor walks from the source toward the target. It then loads the next
 * color and walks from that color's target back up, so each color fades out and the next fades in.
 * An optional listener is told at each turn how many legs have completed.
 */
package cn.zendenia.light.utils;

import android.graphics.Color;

/**
 * 颜色渐变
 */
public class ColorChanger {
    private int currentIndex = 0;
    private int currentTimes;
    private int maxTimes;
    private int times;
    private boolean reverse;
    private float delta;
    private float alpha;
    private int[] fromColor;
    private int currentFromColor;
    private float alphaStep;
    private float redStep;
    private float greenStep;
    private float blueStep;
    private int toColor;
    private int lastColor; //最后一次计算出的颜色
    private ColorChangeListener colorChangeListener;

    public ColorChanger(int[] fromColorArr, float delta) {
        this(fromColorArr, delta, 0.1f);
    }

    public ColorChanger(int[] fromColorArr, float delta, float alpha) {
        // A delta outside the open range 0 to 1 becomes 0.1. maxTimes is the number of frames per
        // leg; for example, delta 0.25 gives 4.
        if (delta <= 0 || delta >= 1) delta = 0.1f;
        this.delta = delta;
        this.alpha = alpha;
        this.fromColor = fromColorArr;
        this.maxTimes = (int) (1.0f / delta);
        changeArgb();
    }

    /**
     * 初始化
     */
    public void reset() {
        this.times = 0;
        this.reverse = false;
        currentTimes = 0;
        // currentIndex is not cleared, so reset carries on with the next color in the list.
        changeArgb(); //重新准备数据
    }

    public ColorChangeListener getColorChangeListener() {
        return colorChangeListener;
    }

    public void setColorChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    private void changeArgb() {
        this.currentFromColor = fromColor();
        // to颜色为背景色的alpha透明颜色
        int alpha = (int) (this.alpha * 255f);
        if (alpha > 255 || alpha < 0) {
            alpha = 0;
        }
        this.toColor = Color.argb(alpha
                , Color.red(currentFromColor), Color.green(currentFromColor), Color.blue(currentFromColor));
        // 计算每步应该增加或者减少的颜色步伐
        this.alphaStep = getIncrement(Color.alpha(currentFromColor), Color.alpha(toColor));
        this.redStep = getIncrement(Color.red(currentFromColor), Color.red(toColor));
        this.greenStep = getIncrement(Color.green(currentFromColor), Color.green(toColor));
        this.blueStep = getIncrement(Color.blue(currentFromColor), Color.blue(toColor));
        currentIndex++;
    }

    private int fromColor() {
        // The index wraps, so the list cycles without end; an empty array makes the modulo throw
        // ArithmeticException.
        return fromColor[currentIndex % (fromColor.length)];
    }

    /**
     * 采用 浮点值 线性增加颜色分量
     */
    private float getIncrement(int from, int to) {
        return (to - from) * delta;
    }

    public int getCurrentFromColor() {
        return currentFromColor;
    }

    public int getColor() {
        currentTimes++;
        // On the maxTimes-th call the direction flips. A new source color is loaded only when
        // turning from fade-out to fade-in.
        if (currentTimes >= maxTimes) {
            if (!reverse) changeArgb();
            reverse = !reverse;
            currentTimes = 0;
            times++;
            // When a listener is set, the turning call repeats the previous color instead of
            // computing a new one.
            if (colorChangeListener != null) {
                colorChangeListener.onFinished(times);
                return lastColor;
            }
        }
        //如果是翻转过来的
        if (reverse) {
            this.lastColor = Color.argb(
                    (int) (Color.alpha(toColor) - currentTimes * this.alphaStep),
                    (int) (Color.red(toColor) - currentTimes * this.redStep),
                    (int) (Color.green(toColor) - currentTimes * this.greenStep),
                    (int) (Color.blue(toColor) - currentTimes * this.blueStep)
            );
        } else {
            this.lastColor = Color.argb(
                    (int) (Color.alpha(currentFromColor) + currentTimes * this.alphaStep),
                    (int) (Color.red(currentFromColor) + currentTimes * this.redStep),
                    (int) (Color.green(currentFromColor) + currentTimes * this.greenStep),
                    (int) (Color.blue(currentFromColor) + currentTimes * this.blueStep)
            );
        }
        return lastColor;
    }
}
