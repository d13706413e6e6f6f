/*
 * Linear map between progress 0–100 and [minValue, maxValue]. For example, min 2 and max 12 give
 * 0.1 per step, so progress 50 → 7.
 */
package cn.zendenia.light.drawer2;

public class DefaultProgressConverter implements ProgressConverter {

    private float minValue;
    private final float ONE_PERCENT;

    public DefaultProgressConverter(float minValue, float maxValue) {
        this.minValue = minValue;
        ONE_PERCENT = (maxValue - minValue) / 100f;
    }

    @Override
    public float toValue(int progress) {
        return minValue + ONE_PERCENT * progress;
    }

    @Override
    public int toProgress(float value) {
        // The cast truncates toward zero.
        return (int) ((value - minValue) / ONE_PERCENT);
    }
}
