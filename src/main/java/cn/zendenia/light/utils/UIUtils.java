/*
 * Converts between dp and px using the display density from the context's resources, and reads
 * screen sizes in pixels.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 开屏广告用到的尺寸换算和视图工具。
 */
public class UIUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value for positive input; 10 dp at
        // density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // No rounding happens here, so the result may be fractional.
        return px / density;
    }

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    /**
     * 应用可用区域的宽度（px）。
     */
    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 应用可用区域的高度（px）。
     */
    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 整个屏幕的高度（px），包括状态栏和导航栏。
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getSystemService may return null for some contexts; the fallback then gives the height
        // of the app area instead of the full screen.
        if (windowManager == null) {
            return getScreenHeightInPx(context);
        }
        Point size = new Point();
        // getRealSize reports the whole display in its current orientation, without subtracting
        // the system bars.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static void removeFromParent(View view) {
        // Only a ViewGroup parent can remove the view; a null view or a detached view is left
        // alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
