/*
 * Builds the closed outline that the border drawers stroke: a rectangle inset by half the stroke
 * width with rounded corners, traced from the top-left corner rightwards along the top, down the
 * right side, along the bottom and up the left side. When screen info reports a cutout deeper than
 * 1 px, the top edge is first bent around a notch, either four arcs forming a trapezoid or a
 * single water-drop curve, before the line continues to the top-right corner.
 */
package cn.zendenia.light.drawer2.edge;

import android.graphics.Path;
import android.graphics.RectF;

import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.utils.AODUtils;

public class PathGenerator {
    /**
     * Scales the screen's corner-radius setting, divided by 100, against the shorter side: w 1080
     * with setting 50 gives 1080 / 12.85 * 0.5 ≈ 42 px; without screen info the corners are
     * square.
     */
    public static float getCornerRadius(int w, int h, ScreenInfo info) {
        float cornerRadius;
        if (info != null) {
            cornerRadius = Math.min(w, h) / 12.85f * info.getCornerRadius() / 100f;
        } else {
            cornerRadius = 0;
        }
        return cornerRadius;
    }

    public static Path generate(int w, int h, float strokeWidth, ScreenInfo info) {
        float cut;
        Path path = new Path();
        float offset = 0;
        // Insetting every coordinate by half the stroke keeps the stroke, which is centred on the
        // path, inside the w by h area.
        cut = strokeWidth / 2;
        float cornerRadius = getCornerRadius(w, h, info);
        path.moveTo(offset + cornerRadius + cut, offset + cut);
        // Each notch routine draws from the current point on the top edge, so it must run after
        // moveTo and before the line to the top-right corner; any other screen style leaves the
        // top edge straight.
        if (info != null && info.getCutHeight() > 1) {
            final int screenStyle = info.getScreenStyle();
            switch (screenStyle) {
                // 刘海屏
                case ScreenInfo.SCREEN_STYLE_CUT_OUT: {
                    // 绘制符合梯形的路径
                    // 间距
                    float signalLineDistance = AODUtils.dp2px(3);
                    fillCutoutPath(w, path, info.getCutWidth(), info.getCutHeight(), signalLineDistance, cut);
                    break;
                }
                case ScreenInfo.SCREEN_STYLE_WATER_DROP: {
                    // 绘制水滴形状的路径
                    fillWaterDropPath(w, path, info.getCutWidth(), info.getCutHeight(), cut);
                    break;
                }
            }
        }
        path.lineTo(w - cornerRadius - cut, offset + cut);
        // Each arcTo adds a straight line from the current point to the arc's start, then sweeps
        // 90 degrees inside a 2*cornerRadius square in that corner.
        path.arcTo(new RectF(w - cornerRadius * 2 - cut, offset + cut, w - cut, cornerRadius * 2 + cut), -90, 90);

        path.lineTo(w - cut, h - cornerRadius - cut);
        path.arcTo(new RectF(w - cornerRadius * 2 - cut, h - cornerRadius * 2 - cut, w - cut, h - cut), 0, 90);

        path.lineTo(offset + cornerRadius + cut, h - cut);
        path.arcTo(new RectF(offset + cut, h - cornerRadius * 2 - cut, cornerRadius * 2 + cut, h - cut), 90, 90);

        path.lineTo(offset + cut, offset + cornerRadius + cut);
        path.arcTo(new RectF(offset + cut, offset + cut, cornerRadius * 2 + cut, cornerRadius * 2 + cut), 180, 90);
        path.close();
        return path;
    }

    /**
     * 为全面屏填充梯形的路径
     *
     * @param path               填充的源路径
     * @param cutWidth           挖孔宽度
     * @param cutHeight          挖孔高度
     * @param signalLineDistance 信号线距离
     */
    private static void fillCutoutPath(int w, Path path, int cutWidth, int cutHeight, float signalLineDistance, float cut) {
        final float rr = AODUtils.dp2px(8f);

        final float ratio = 3;
        // The fillet radius is 8 dp but never more than a third of the cutout height.
        final float r = rr > cutHeight / ratio ? cutHeight / ratio : rr;
        // 上圆弧切线斜率
        final float k1 = signalLineDistance / cutHeight;
        final float slopeAngle = (float) Math.toDegrees(Math.atan(k1));
        // 圆弧所在直线的底部分支的倾斜角
        final float theta1 = 90 - (90 + slopeAngle) / 2;
        // 上圆弧切线与x轴交点(弧前线)
        final float pointX1 = (float) (r / Math.tan(Math.toRadians(theta1)));
        // 挖孔左右边缘
        final float leftEdgeX = (w - cutWidth) / 2f;
        final float rightEdgeX = w / 2f + cutWidth / 2f;
        // 四段圆弧的圆心
        final float leftRCenterX = leftEdgeX - cut * 2 - r;
        final float leftRBodyCenterX = leftEdgeX + signalLineDistance - cut + r;
        final float leftRBodyCenterY = cutHeight + cut;
        final float rightRBodyCenterX = rightEdgeX - signalLineDistance + cut - r;
        final float rightRCenterX = rightEdgeX + cut * 2 + r;
        // 左上圆弧
        path.arcTo(new RectF(leftRCenterX - pointX1, cut, leftRCenterX + pointX1, pointX1 * 2 + cut), 270, theta1 * 2);
        // 左下圆弧
        path.arcTo(new RectF(leftRBodyCenterX - pointX1, leftRBodyCenterY - pointX1 * 2, leftRBodyCenterX + pointX1, leftRBodyCenterY), theta1 * 2 + 90, -theta1 * 2);
        // 右下圆弧
        path.arcTo(new RectF(rightRBodyCenterX - pointX1, leftRBodyCenterY - pointX1 * 2, rightRBodyCenterX + pointX1, leftRBodyCenterY), 90, -theta1 * 2);
        // 右上圆弧
        path.arcTo(new RectF(rightRCenterX - pointX1, cut, rightRCenterX + pointX1, pointX1 * 2 + cut), 270 - theta1 * 2, theta1 * 2);
    }

    /**
     * 为水滴屏填充底部的路径
     *
     * @param path      填充的源路径
     * @param cutWidth  挖孔宽度
     * @param cutHeight 挖孔高度
     */
    private static void fillWaterDropPath(int w, Path path, int cutWidth, int cutHeight, float cut) {
        final float leftLineEnd = (w - cutWidth) / 2f;
        // The curve bows downward toward a control point below the gap's midpoint and ends
        // cutWidth further right.
        path.lineTo(leftLineEnd, cut);
        // 相对终点(cutWidth,cut)，相对控制点(cutWidth / 2,cutHeight + cut)
        path.rQuadTo(cutWidth / 2f, cut + cutHeight, cutWidth, cut);
    }
}
