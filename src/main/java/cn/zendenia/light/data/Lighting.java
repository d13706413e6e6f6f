/*
 * Wraps a Light for one lighting event and adds event data: the source package name, the
 * Notification, the colours, the orientation and the preview and window flags. colorType,
 * keepBlack and keepBlackStyle are copied from the Light when the object is built and can then be
 * overridden on this object alone. All other settings are read from the wrapped Light on each
 * call, so changes to that Light show through.
 */
package cn.zendenia.light.data;

import android.app.Notification;

public class Lighting {

    private Light light;

    private CharSequence packageName;
    private Notification notification;

    /**
     * Colour array held as given and not copied; it is null until setColors is called.
     */
    private int[] colors;
    private int orientation;
    private int colorType;
    private int keepBlackStyle;

    private boolean keepBlack;
    private boolean windowChanged;
    private boolean preview;

    /**
     * light must be non-null, because the constructor reads from it right away.
     */
    public Lighting(Light light) {
        super();
        this.light = light;
        keepBlack = light.isKeepBlack();
        colorType = light.getColorType();
        keepBlackStyle = light.getKeepBlackStyle();
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Unboxes the Long id, so a Light whose getId() returns null makes this throw a
     * NullPointerException.
     */
    public long getId() {
        return light.getId();
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setKeepBlack(boolean keepBlack) {
        this.keepBlack = keepBlack;
    }

    public CharSequence getPackageName() {
        return this.packageName;
    }

    public void setPackageName(CharSequence packageName) {
        this.packageName = packageName;
    }

    public boolean isWindowChanged() {
        return windowChanged;
    }

    public void setWindowChanged(boolean windowChanged) {
        this.windowChanged = windowChanged;
    }

    /**
     * Returns the held array itself, so changing its elements changes this object's colours.
     */
    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * May differ from the wrapped Light's value after setColorType.
     */
    public int getColorType() {
        return this.colorType;
    }

    public int getColorFrom() {
        return light.getColorFrom();
    }

    public int getColorTo() {
        return light.getColorTo();
    }

    public boolean isCutDown() {
        return light.isCutDown();
    }

    public int getStrokeWidth() {
        return light.getStrokeWidth();
    }

    public int getFlashSpeed() {
        return light.getFlashSpeed();
    }

    public int getFlashStyle() {
        return light.getFlashStyle();
    }

    public int getMsgFlashDuration() {
        return light.getMsgFlashDuration();
    }

    public boolean isKeepBlack() {
        return this.keepBlack;
    }

    public int getKeepBlackStyle() {
        return this.keepBlackStyle;
    }

    public void setKeepBlackStyle(int keepBlackStyle) {
        this.keepBlackStyle = keepBlackStyle;
    }

    public boolean isOnlyFlashWhenLocked() {
        return light.isOnlyFlashWhenLocked();
    }

    public boolean isUiAlwaysFlash() {
        return light.isUiAlwaysFlash();
    }

    public boolean isAutoRotation() {
        return light.isAutoRotation();
    }

    public int getUiFLashDuration() {
        return light.getUiFLashDuration();
    }

    public int getRepeatTimes() {
        return light.getRepeatTimes();
    }
}
