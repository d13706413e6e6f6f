package cn.zendenia.light.utils;

/**
 * 试用期检查，每次显示闪光后由 EdgeUtils.showExpiredInfoIfNeed 调用。
 */
public interface ExpireChecker {
    void checkExpired();
}
