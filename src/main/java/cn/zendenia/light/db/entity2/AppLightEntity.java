/*
 * Bean that DefaultEntityHandler stores in table t_app_light, with columns config_id,
 * package_name, draw_info and light_type.
 */
package cn.zendenia.light.db.entity2;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity.IdEntity;

public class AppLightEntity extends IdEntity {

    public static final int LIGHT_TYPE_NOTIFY = 0;
    public static final int LIGHT_TYPE_UI = 1;

    private long configId;
    private String packageName;

    /**
     * DrawInfo is not a built-in column type, so a ColumnHandler for it must be registered first,
     * or toContentValues throws IllegalArgumentException.
     */
    private DrawInfo drawInfo;
    /**
     * Stays LIGHT_TYPE_NOTIFY until a stored light_type value overwrites it.
     */
    private int lightType = LIGHT_TYPE_NOTIFY;

    public int getLightType() {
        return lightType;
    }

    public void setLightType(int lightType) {
        this.lightType = lightType;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public DrawInfo getDrawInfo() {
        return drawInfo;
    }

    public void setDrawInfo(DrawInfo drawInfo) {
        this.drawInfo = drawInfo;
    }
}
