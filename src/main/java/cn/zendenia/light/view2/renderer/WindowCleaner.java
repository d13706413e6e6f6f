/*
 * Callback the render manager posts when its draw loop fails.
 */
package cn.zendenia.light.view2.renderer;

public interface WindowCleaner {
    void cleanWindows();
}
