/*
 * Receives an ad viewing's outcome; VipUtils runs its completion action on watchFinished.
 */
package cn.zendenia.light.helper;

public interface VideoWatchListener {
    void watchFinished();
    void watchException(String msg);
}
