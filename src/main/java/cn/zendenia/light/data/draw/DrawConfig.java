/*
 * Turns a stored DrawInfo into a per-draw snapshot. Colors, stroke width and speed are taken as
 * read, the extraInfo string is parsed once into a map, and screen size and rotation are captured
 * when the config is created. Width, height and rotation do not follow later screen changes, so a
 * new config has to be built after a rotation.
 */
package cn.zendenia.light.data.draw;

import android.graphics.Point;

import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.LightUtils;

import java.util.Map;

/**
 * 绘制数据
 */
public class DrawConfig {

    private int width;
    private int height;
    private final int[] colors;
    private final float strokeWidth;
    private final float speed;//全局速度
    private final Map<String, Object> extraInfo;
    private int rotation;
    private boolean preview;

    private DrawConfig(DrawInfo drawInfo) {
        // This is the same array object that the DrawInfo holds, so a change made through either
        // one is seen by both.
        this.colors = drawInfo.getColors();
        this.strokeWidth = drawInfo.getStrokeWidth();
        this.speed = drawInfo.getSpeed();
        // Parsed here once, so each getExtraInfo call is only a map lookup.
        this.extraInfo = AODUtils.parseMap(drawInfo.getExtraInfo());
    }

    public static DrawConfig create(DrawInfo drawInfo){
        // Uses the size LightUtils reports at this moment; the three-argument overload takes any
        // other size.
        Point point = LightUtils.getScreenSize();
        return create(drawInfo, point.x, point.y);
    }

    public static DrawConfig create(DrawInfo drawInfo, int screenWidth, int screenHeight) {
        DrawConfig drawConfig = new DrawConfig(drawInfo);
        drawConfig.setHeight(screenHeight);
        drawConfig.setWidth(screenWidth);
        drawConfig.setRotation(LightUtils.getRotation());
        return drawConfig;
    }

    /**
     * The overload is chosen by the static type of defaultV; AODUtils does the lookup and the
     * conversion.
     */
    public float getExtraInfo(String key, float defaultV) {
        return AODUtils.getExtraInfo(extraInfo, key, defaultV);
    }

    public int getExtraInfo(String key, int defaultV) {
        return AODUtils.getExtraInfo(extraInfo, key, defaultV);
    }

    public Object getExtraInfo(String key, Object defaultV) {
        return AODUtils.getExtraInfo(extraInfo, key, defaultV);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int[] getColors() {
        return colors;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getSpeed() {
        return speed;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isPreview() {
        return preview;
    }

    /**
     * Defaults to false and create never sets it, so callers must set it after creating the
     * config.
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
