/*
 * Base for canvas drawers. Subclasses paint in doDraw and recompute derived state in
 * onConfigUpdated. That hook runs from init, from updateConfig, and from drawCanvas whenever the
 * display rotation differs from lastRotation.
 */
package cn.zendenia.light.drawer2;

import android.graphics.Canvas;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.utils.AODUtils;

import java.io.Serializable;

public abstract class Drawer implements Serializable {

    protected boolean topView;
    protected DrawConfig config;
    /**
     * Captured at construction, so the first draw reacts only if the rotation changed since then.
     */
    protected int lastRotation;
    protected boolean disableRotate;

    protected Drawer(DrawConfig config) {
        this.config = config;
        lastRotation = AODUtils.getCurrentDisplayRotation();
    }

    /**
     * Stroke width plus one, truncated: 4.5 gives 5.
     */
    public int getMaxWidth() {
        return (int) (config.getStrokeWidth() + 1);
    }

    public Drawer init() {
        onConfigUpdated();
        return this;
    }

    public final void updateConfig(DrawConfig config) {
        this.config = config;
        onConfigUpdated();
    }

    public DrawConfig getConfig() {
        return config;
    }

    public boolean isDisableRotate() {
        return disableRotate;
    }

    public void setDisableRotate(boolean disableRotate) {
        this.disableRotate = disableRotate;
    }

    public boolean isTopView() {
        return topView;
    }

    public void setTopView(boolean topView) {
        this.topView = topView;
    }

    public final void drawCanvas(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Runs before doDraw so the frame is painted with the current rotation applied.
        checkRotate();
        doDraw(canvas);
    }

    /**
     * Does nothing here; subclasses that react to music energy override it.
     */
    public void setMusicEnergy(float energy) {

    }

    private void checkRotate() {
        if (disableRotate) {
            return;
        }
        int currentDisplayRotation = AODUtils.getCurrentDisplayRotation();
        if (currentDisplayRotation != lastRotation) {
            lastRotation = currentDisplayRotation;
            // Writes the rotation into the shared DrawConfig object itself, so other holders of
            // that config see it too.
            config.setRotation(currentDisplayRotation);
            onConfigUpdated();
        }
    }

    protected abstract void doDraw(Canvas canvas);

    protected void onConfigUpdated() {

    }
}
