/*
 * Previews the edge light effect on a surface, inset from the screen edges by a margin taken from
 * ScreenInfo. Construction and every surfaceChanged run the same init step. That step creates a
 * new EdgeDrawer from the screen config draw info, sizes it to the screen minus the margin on both
 * sides, and hands it the current ScreenInfo. updatePreview swaps in new ScreenInfo and resizes
 * the existing drawer in place. A RenderLoop is started when the surface is created and stopped
 * when it is destroyed.
 */
package cn.zendenia.light.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.edge.EdgeDrawer;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.view2.renderer.RenderLoop;
import cn.zendenia.light.view2.surface.EdgeView;

public class PreviewEdgeView extends EdgeView {

    private ScreenInfo screenInfo;

    private int lightMargin;
    private RenderLoop renderLoop;
    /**
     * volatile, so a drawer replaced on surfaceChanged is seen by any other thread that reads it
     * for drawing.
     */
    private volatile EdgeDrawer edgeDrawer;
    private Runnable initAction;

    public PreviewEdgeView(Context context) {
        this(context, null);
    }

    public PreviewEdgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewEdgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAction = new Runnable() {
            @Override
            public void run() {
                initView(context);
            }
        };
        initAction.run();
    }

    public void updatePreview(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
        configDrawer(screenInfo);
        if (edgeDrawer != null) {
            edgeDrawer.updateScreenInfo(screenInfo);
        }
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        canvas.drawColor(0xFF666666);
        // Shifts the origin by the margin so the drawer, sized without the margins, lands centered
        // inside the gray fill.
        canvas.translate(lightMargin, lightMargin);
        edgeDrawer.drawCanvas(canvas);
    }

    private void configDrawer(ScreenInfo screenInfo) {
        if (screenInfo == null) {
            return;
        }
        DrawConfig config = edgeDrawer.getConfig();

        Point point = LightUtils.getScreenSize();

        lightMargin = AODUtils.dp2px(screenInfo.getLightMargin());
        // On Android 12 and later the margin is at least 1 dp, even when ScreenInfo asks for 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            lightMargin = Math.max(AODUtils.dp2px(1), lightMargin);
        }
        // Example: a 1080x2400 screen with a 3 px margin gives a 1074x2394 drawing area.
        int width = point.x - 2 * lightMargin;
        int height = point.y - 2 * lightMargin;
        config.setWidth(width);
        config.setHeight(height);
    }

    private void initView(Context context) {
        edgeDrawer = (EdgeDrawer) DrawerManager.createDrawer(DrawerManager.getScreenConfigDrawInfo(), true);
        // Keeps a ScreenInfo already set by updatePreview when the init step reruns, and creates
        // one only when none is set.
        if (screenInfo == null) {
            screenInfo = ScreenInfo.createScreenInfo();
        }
        configDrawer(screenInfo);
        if (screenInfo != null) {
            edgeDrawer.updateScreenInfo(screenInfo);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stops a loop left over from an earlier surface so that two never run at once.
        if (renderLoop != null) {
            renderLoop.stop();
        }
        renderLoop = new RenderLoop(this);
        renderLoop.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e("PreviewEdgeView", "surfaceDestroyed");
        stop();
    }

    private void stop() {
        if (renderLoop != null) {
            // Waits for the loop to finish before dropping it, so no frame is drawn after the
            // surface is gone.
            renderLoop.waitStop();
            renderLoop = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        initAction.run();
    }
}
