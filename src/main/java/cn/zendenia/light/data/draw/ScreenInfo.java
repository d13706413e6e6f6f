/*
 * Describes the screen outline used for drawing: a style (normal, cut out or water drop), the cut
 * size, the corner radius and a light margin. createScreenInfo copies these values field by field
 * from the stored EdgeConfig screen info, or from EdgeUtils defaults when none is stored. Callers
 * can therefore change the result without touching the stored object.
 */
package cn.zendenia.light.data.draw;

import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.utils.EdgeUtils;

public class ScreenInfo implements Cloneable {
    public static final int SCREEN_STYLE_NORMAL = 0;
    public static final int SCREEN_STYLE_CUT_OUT = 1;
    public static final int SCREEN_STYLE_WATER_DROP = 2;

    private int lightMargin;
    /**
     * Holds one of the SCREEN_STYLE constants; a new instance starts at 0, which is
     * SCREEN_STYLE_NORMAL.
     */
    private int screenStyle;
    private int cutWidth;
    private int cutHeight;
    private int cornerRadius;

    public static ScreenInfo createScreenInfo() {
        ScreenInfo rawScreenConfig = EdgeConfig.getInstance().getScreenInfo();
        if (rawScreenConfig == null) {
            rawScreenConfig = EdgeUtils.getDefaultScreenConfig();
        }
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setScreenStyle(rawScreenConfig.getScreenStyle());
        screenInfo.setCutWidth(rawScreenConfig.getCutWidth());
        screenInfo.setCutHeight(rawScreenConfig.getCutHeight());
        screenInfo.setCornerRadius(rawScreenConfig.getCornerRadius());
        screenInfo.setLightMargin(rawScreenConfig.getLightMargin());
        return screenInfo;
    }

    /**
     * A shallow copy from Object.clone; since every field is an int, the copy shares nothing with
     * the original.
     */
    @Override
    public ScreenInfo clone() throws CloneNotSupportedException {
        return (ScreenInfo) super.clone();
    }

    public int getLightMargin() {
        return lightMargin;
    }

    public void setLightMargin(int lightMargin) {
        this.lightMargin = lightMargin;
    }

    public int getScreenStyle() {
        return screenStyle;
    }

    public void setScreenStyle(int screenStyle) {
        this.screenStyle = screenStyle;
    }

    public int getCutWidth() {
        return cutWidth;
    }

    public void setCutWidth(int cutWidth) {
        this.cutWidth = cutWidth;
    }

    public int getCutHeight() {
        return cutHeight;
    }

    public void setCutHeight(int cutHeight) {
        this.cutHeight = cutHeight;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
