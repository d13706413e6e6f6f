package cn.zendenia.light.drawer2;

/**
 * 进度值与实际值转换接口
 */
public interface ProgressConverter {

    /**
     * 实际值 -> 进度值
     */
    int toProgress(float value);

    /**
     * 进度值 -> 实际值
     */
    float toValue(int progress);
}
