/*
 * Computes the rectangle of the front camera hole for the current screen, along with a divider and
 * a vertical offset that callers read back through the getters. createCameraInfo starts from a
 * centered square whose size and top scale with the long side L. A per-model branch then replaces
 * or nudges that square, the user's CameraAdjust is applied in dp, and the rectangle is finally
 * remapped for the current display rotation. The model and adjust steps work in portrait
 * coordinates, so the rotation step must stay last.
 */
package cn.zendenia.light.data.draw;

import android.graphics.RectF;
import android.os.Build;
import android.view.Surface;

import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.LogUtils;

public class CameraInfo {
    private RectF cameraRect;
    /**
     * Set to 1.5 unless one of two model branches sets 1.08 or 1.18; this class only stores it and
     * never uses it in its own math.
     */
    private float divider;
    /**
     * This is not the hole's top edge: createCameraInfo stores cameraWidth / 3 here.
     */
    private float y1;

    /**
     * The two screen dimensions may be passed in either order, because min and max pick the short
     * side S and the long side L. Example with 1440 x 3040: y1 = 28, cameraWidth = 110, x1 = (1440
     * - 110) / 2 = 665, so the default rect is 665, 28, 775, 138.
     */
    public static CameraInfo createCameraInfo(int screenWidth, int screenHeight, EdgeConfig.CameraAdjust adjust) {
        final int S = Math.min(screenWidth, screenHeight);
        final float L = Math.max(screenWidth, screenHeight);
        final float y1 = 28.f * L / 3040;
        float cameraWidth = 110.f * L / 3040;
        float x1 = (S - cameraWidth) / 2;
        RectF cameraSize = new RectF(x1, y1, x1 + cameraWidth, y1 + cameraWidth);
        CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.setDivider(1.5f);
        // Per-model camera hole position tweaks
        if (EdgeUtils.isSamsung()) {
            // Branches are tested in order and the first contained model prefix wins; a model that
            // matches none keeps the default square.
            String model = Build.MODEL.toUpperCase();
            if (model.contains("SM-G986")) {
                cameraInfo.setDivider(1.5f);
                // The offset branches shift the default square, then shrink only right and bottom,
                // so the top-left corner set by offset stays where it is.
                cameraSize.offset((float) AODUtils.dp2px(3), (float) AODUtils.dp2px(-4));
                cameraSize.right += AODUtils.dp2px(-9);
                cameraSize.bottom += AODUtils.dp2px(-9);
            } else if (model.contains("SM-G981")) {
                cameraInfo.setDivider(1.5f);
                cameraSize.offset((float) AODUtils.dp2px(2), (float) AODUtils.dp2px(-4));
                cameraSize.right += AODUtils.dp2px(-8);
                cameraSize.bottom += AODUtils.dp2px(-8);
            } else if (model.contains("SM-G887")) {
                cameraInfo.setDivider(1.5f);
                cameraSize.offset((float) AODUtils.dp2px(-175), (float) AODUtils.dp2px(0));
                cameraSize.right += AODUtils.dp2px(8);
                cameraSize.bottom += AODUtils.dp2px(8);
            } else if (model.contains("SM-F700")) {
                cameraInfo.setDivider(1.5f);
                cameraSize.offset((float) AODUtils.dp2px(3), (float) AODUtils.dp2px(-2));
                cameraSize.right += AODUtils.dp2px(-12);
                cameraSize.bottom += AODUtils.dp2px(-12);
            } else if (model.contains("SM-G988")) {
                cameraInfo.setDivider(1.5f);
                cameraSize.offset((float) AODUtils.dp2px(4), (float) AODUtils.dp2px(-6));
                cameraSize.right += AODUtils.dp2px(-11);
                cameraSize.bottom += AODUtils.dp2px(-11);
            } else if (model.contains("SM-N97")) {
                cameraInfo.setDivider(1.5f);
                cameraSize = new RectF(x1, y1, x1 + cameraWidth, y1 + cameraWidth);
            } else if (model.contains("SM-N98")) {
                cameraInfo.setDivider(1.5f);
                final float y1_new = 17.f * L / 3040;
                cameraWidth = 80.f * L / 3040;
                float x1_new = (S - cameraWidth) / 2;
                cameraSize = new RectF(x1_new, y1_new, x1_new + cameraWidth, y1_new + cameraWidth);
            } else if (model.contains("SM-G975")) {
                cameraInfo.setDivider(1.5f);
                final float y1_new = 30.f * L / 3040;
                // The branches from here on recompute cameraWidth, which also changes y1Offset
                // below; this rect is not square, because its width scales with S while its height
                // scales with L.
                cameraWidth = 257.f * S / 1440;
                float x1_new = (S - 330.f * S / 1440);
                cameraSize = new RectF(x1_new, y1_new, x1_new + cameraWidth,
                        y1_new + 114.f * L / 3040);
            } else if (model.contains("SM-G970")) {
                cameraInfo.setDivider(1.08f);
                final float y1_new = 28.4f * L / 3040;
                cameraWidth = 125.f * L / 3040;
                float x1_new = (S - 199.5f * S / 1440);
                cameraSize = new RectF(x1_new, y1_new, x1_new + cameraWidth, y1_new + cameraWidth);
            } else if (model.contains("SM-G973")) {
                cameraInfo.setDivider(1.18f);
                final float y1_new = 30.f * L / 3040;
                cameraWidth = 120.f * L / 3040;
                float x1_new = (S - 208.f * S / 1440);
                cameraSize = new RectF(x1_new, y1_new, x1_new + cameraWidth, y1_new + cameraWidth);
            }
        }
        // Computed after the model branches but before the user adjust, so it follows a
        // model-specific cameraWidth but ignores any adjust width; with the default 110 it is
        // about 36.7. The 1.5 here is fixed and is not the divider.
        float y1Offset = cameraWidth * 0.5f / 1.5f;
        if (adjust != null) {
            // Align 1 and 2 move the left edge (not the center) to a quarter or three quarters of
            // the short side S, the portrait width, whichever way the screen is turned. Any other
            // value keeps the position.
            switch (adjust.getAlign()) {
                case 1:
                    cameraSize.offsetTo(S / 4.0f, cameraSize.top);
                    break;
                case 2:
                    cameraSize.offsetTo(S / 4.0f * 3.0f, cameraSize.top);
                    break;
            }
            // X is summed with X2 and Y with Y2 before the dp conversion; width and height then
            // move only right and bottom, so any growth extends right and down from the shifted
            // corner.
            cameraSize.offset(AODUtils.dp2px(adjust.getX() + adjust.getX2()), AODUtils.dp2px(adjust.getY() + adjust.getY2()));
            cameraSize.right += AODUtils.dp2px(adjust.getWidth());
            cameraSize.bottom += AODUtils.dp2px(adjust.getHeight());
        }
        int rotation = LightUtils.getRotation();
        if (rotation != Surface.ROTATION_0) {
            // A copy of the portrait rect is kept because the cases below overwrite fields that
            // later assignments still read.
            RectF tempCameraSize = new RectF(cameraSize);
            switch (rotation) {
                case Surface.ROTATION_90:
                    LogUtils.i("tempp", "当前是90度");
                    // Swaps the left and top coordinates; width and height are kept as they are,
                    // not swapped.
                    cameraSize.left = tempCameraSize.top;
                    cameraSize.top = tempCameraSize.left;
                    cameraSize.right = cameraSize.left + tempCameraSize.width();
                    cameraSize.bottom = cameraSize.top + tempCameraSize.height();
                    break;
                case Surface.ROTATION_180:
                    LogUtils.i("tempp", "当前是180度");
                    // Mirrors vertically, so the gap above the hole becomes the gap below it. With
                    // L = 3040, top 28 and height 110, bottom becomes 3012 and top 2902, and left
                    // is kept.
                    cameraSize.bottom = L - tempCameraSize.top;
                    cameraSize.left = tempCameraSize.left;
                    cameraSize.right = cameraSize.left + tempCameraSize.width();
                    cameraSize.top = cameraSize.bottom - tempCameraSize.height();
                    break;
                case Surface.ROTATION_270:
                    LogUtils.i("tempp", "当前是270度");
                    // The portrait top becomes the gap from the right edge of the landscape width
                    // L, and the portrait left becomes the new top.
                    cameraSize.right = L - tempCameraSize.top;
                    cameraSize.top = tempCameraSize.left;
                    cameraSize.left = cameraSize.right - tempCameraSize.width();
                    cameraSize.bottom = cameraSize.top + tempCameraSize.height();
                    break;
            }
        } else {
            LogUtils.i("tempp", "当前是0度");
        }
        cameraInfo.setCameraRect(cameraSize);
        cameraInfo.setY1(y1Offset);
        return cameraInfo;
    }

    public RectF getCameraRect() {
        return cameraRect;
    }

    public void setCameraRect(RectF cameraRect) {
        this.cameraRect = cameraRect;
    }

    /**
     * Requires setCameraRect to have been called first. The radius is half the height, so a
     * non-square rect from an adjust or a wide model branch gives a radius that differs from half
     * the width.
     */
    public float getCameraRadius() {
        return cameraRect.height() / 2;
    }

    public float getCameraWidth() {
        return cameraRect.width();
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getDivider() {
        return divider;
    }

    public void setDivider(float divider) {
        this.divider = divider;
    }
}
