/*
 * Read-only set of lighting settings identified by a Long id; Lighting wraps one and copies or
 * forwards these values.
 */
package cn.zendenia.light.data;

public interface Light {
    Long getId();

    int getColorType();

    int getColorFrom();

    int getColorTo();

    boolean isCutDown();

    int getStrokeWidth();

    int getFlashSpeed();

    int getRepeatTimes();

    int getMsgFlashDuration();

    int getKeepBlackStyle();

    int getFlashStyle();

    boolean isKeepBlack();

    boolean isUiAlwaysFlash();

    boolean isAutoRotation();

    boolean isOnlyFlashWhenLocked();

    int getUiFLashDuration();
}
