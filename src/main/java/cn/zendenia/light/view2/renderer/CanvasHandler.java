/*
 * Per-frame contract for a draw loop: lock a canvas, draw on it, then post it.
 */
package cn.zendenia.light.view2.renderer;

import android.graphics.Canvas;

public interface CanvasHandler {
    Canvas lockCanvas();

    void drawCanvas(Canvas canvas);

    void unlockCanvasAndPost(Canvas canvas);
}
