/*
 * Bean that DefaultEntityHandler stores in table t_real_light. Each field becomes a snake-case
 * column, e.g. bgImageUrl → bg_image_url and colorBorder → color_border.
 */
package cn.zendenia.light.db.entity2;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity.IdEntity;

public class RealLightEntity extends IdEntity {

    private int bgType;
    private String bgImageUrl;
    private String bgVideoUrl;
    /**
     * Written as 1 or 0 and read back as true only when the stored value is 1.
     */
    private boolean blink;
    private int bgColor;

    private int speed;
    private int direction;

    /**
     * A NULL text_content column leaves this null, because mapper skips null values.
     */
    private String textContent;
    private int textSize;
    private int colorText;
    private int colorBorder;

    /**
     * Persisted only through a registered DrawInfo ColumnHandler; without one, saving this bean
     * throws.
     */
    private DrawInfo drawInfo;

    /**
     * Stored in column config_id; a primitive long, so it reads 0 when never set.
     */
    private long configId;

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getBgVideoUrl() {
        return bgVideoUrl;
    }

    public void setBgVideoUrl(String bgVideoUrl) {
        this.bgVideoUrl = bgVideoUrl;
    }

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean blink) {
        this.blink = blink;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getColorText() {
        return colorText;
    }

    public void setColorText(int colorText) {
        this.colorText = colorText;
    }

    public int getColorBorder() {
        return colorBorder;
    }

    public void setColorBorder(int colorBorder) {
        this.colorBorder = colorBorder;
    }

    public DrawInfo getDrawInfo() {
        return drawInfo;
    }

    public void setDrawInfo(DrawInfo drawInfo) {
        this.drawInfo = drawInfo;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }
}
