/*
 * Callback that ColorChanger calls at each fade turn with the count of completed legs.
 */
package cn.zendenia.light.utils;

public interface ColorChangeListener {
    void onFinished(int times);
}
