/*
 * Base for drawers along the screen edge that hold a ScreenInfo. updateScreenInfo replaces it and
 * reruns onConfigUpdated, so subclasses rebuild their shapes from the new value.
 */
package cn.zendenia.light.drawer2.edge;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.drawer2.Drawer;

public abstract class EdgeDrawer extends Drawer {
    protected ScreenInfo screenInfo = ScreenInfo.createScreenInfo();

    public EdgeDrawer(DrawConfig config) {
        super(config);
    }

    public void updateScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
        onConfigUpdated();
    }
}
