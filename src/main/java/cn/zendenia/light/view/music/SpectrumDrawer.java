/*
 * Base for the spectrum styles: subclasses turn FFT bytes into their own heights in
 * updateVisualizer and paint them in onDraw, using the width and height that onSizeChanged stores.
 */
package cn.zendenia.light.view.music;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public abstract class SpectrumDrawer {

    protected Context context;

    protected int width, height;

    public SpectrumDrawer(Context context) {
        this.context = context;
    }

    public abstract void onDraw(Canvas canvas);

    public abstract void updateVisualizer(byte[] fft);

    public void onSizeChanged(View spectrumView, int w, int h, int oldW, int oldH) {
        width = w;
        height = h;
    }
}
