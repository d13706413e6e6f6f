/*
 * Hosts six spectrum drawers in one view and shows one at a time; each tap moves to the next style
 * and wraps after the last. Size changes go to every drawer, while FFT data and drawing go only to
 * the selected one. updateVisualizer hands the bytes to that drawer and invalidates, so the next
 * onDraw paints the new heights.
 */
package cn.zendenia.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.zendenia.light.view.music.SpectrumDrawer;
import cn.zendenia.light.view.spectrum.Circle;
import cn.zendenia.light.view.spectrum.Line1;
import cn.zendenia.light.view.spectrum.Line2;
import cn.zendenia.light.view.spectrum.Particle;
import cn.zendenia.light.view.spectrum.Ring;
import cn.zendenia.light.view.spectrum.Wave;

public class FuckView extends View {

    private  SpectrumDrawer[] drawers;

    private  int currentIndex;

    public FuckView(Context context) {
        this(context, null);
    }

    public FuckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FuckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {


        currentIndex = 0;
        // Array order sets the tap cycle, starting at index 0, and the array length bounds
        // currentIndex.
        drawers = new SpectrumDrawer[6];

        drawers[0] = new Line2(context);
        drawers[1] = new Line1(context);
        drawers[2] = new Circle(context);
        drawers[3] = new Wave(context);
        drawers[4] = new Particle(context);
        drawers[5] = new Ring(context);

        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                changeStyle();
            }
        });
    }

    public void changeStyle() {
        // With six drawers the index runs 0 to 5 and then returns to 0, so every tap lands on a
        // valid slot.
        currentIndex ++;
        if(currentIndex > (drawers.length-1)){
            currentIndex = 0;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Every drawer is resized, not only the current one, so a drawer chosen later already has
        // its width, height and bar geometry before its first draw.
        for(SpectrumDrawer sp: drawers){
            sp.onSizeChanged(this, w, h, oldW, oldH);
        }
        super.onSizeChanged(w, h, oldW, oldH);
    }

    /**
     * Only the selected drawer receives the data; the other drawers are not updated while hidden.
     */
    public void updateVisualizer(byte[] fft) {
        drawers[currentIndex].updateVisualizer(fft);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawers[currentIndex].onDraw(canvas);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; e.g. 5 dp at density 2.75 is 13.75
     * px, and 14.25 truncates to 14.
     */
    public static int dp2px(int dp, Context context) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
    /**
     * Float variant returns the unrounded pixel value.
     */
    public static float dp2px(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
