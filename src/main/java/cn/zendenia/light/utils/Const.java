/*
 * Integer codes grouped by meaning. One group names the kind of real-time change being made, the
 * other names the background type.
 */
package cn.zendenia.light.utils;

/**
 * 常量
 */
public class Const {
    // 实时变化类型
    public static class RealTimeChangeType {
        /**
         * Codes run from 0 to 7 without gaps. The groups are independent, so the same number means
         * different things in each.
         */
        public final static int TEXT = 0;
        public final static int BLINK = 1;
        public final static int DIRECTION = 2;
        public final static int SIZE = 3;
        public final static int SPEED = 4;
        public static final int TEXT_COLOR = 5;
        public static final int BACKGROUND = 6;
        public static final int FLASH_STYLE = 7;
    }

    // 背景类型
    public static class RealTimeBgType {
        public static final int BG_COLOR = 0; // 颜色
        public static final int BG_IMAGE = 1; // 图片
        public static final int BG_VIDEO = 2; // 视频
    }
}
