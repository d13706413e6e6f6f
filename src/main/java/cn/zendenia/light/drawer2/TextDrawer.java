/*
 * Draws one line of a RealLightEntity's text onto a canvas of the given width and height.
 * initOther sizes the font and adds a glow in the border color. It centers the text, or sets up
 * scrolling when the text is wider than the height outside preview mode. In that case each draw()
 * clears the canvas, moves currentX left by stepX until it reaches minX, and jumps back to startX.
 * The text pauses for at least one second, measured with reachRightTime, at each end.
 */
package cn.zendenia.light.drawer2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;

import cn.zendenia.light.db.entity2.RealLightEntity;

/**
 * 用于绘制文字的类
 */
//文字效果绘制
public class TextDrawer {
    private int width;
    private int height;

    private Paint paint;
    private RealLightEntity entity;
    private float currentX;
    private float currentY;

    /**
     * Pixels moved left per draw() call while scrolling.
     */
    private  int stepX = 20;
    private boolean preview;
    private boolean textNeedMove;
    private float startX;
    private float minX;
    /**
     * Elapsed-realtime mark set when an end pause begins; zero or less means no pause is running.
     */
    private long reachRightTime;


    /**
     * 初始化
     */
    public TextDrawer(int width, int height, RealLightEntity entity,boolean preview) {
        this.width = width;
        this.height = height;
        this.entity = entity;
        this.preview = preview;
        initOther();
    }

    private void initOther() {

        paint = new Paint();
        paint.setAntiAlias(true);
        float textSize;
        if (isContainsEmoji(entity.getTextContent())){
            float scale = 4.0f;
            //包含表情
            textSize = entity.getTextSize()*1 * scale/600+ width/5f ;
            textSize = Math.min(256, textSize);
        }else{
            float scale = 4.0f;
            //不包含表情
            textSize = entity.getTextSize()*width * scale/600+ width/5f;
        }

        paint.setTextSize(textSize);
        // Shadow blur radius: 6% of the text size in preview and 3% otherwise, e.g. 17.28 for size
        // 576. Six times this is added to the measured width to fit the glow.
        float overSize = textSize * (preview?0.06f:0.03f);
        paint.setShadowLayer(overSize,0,0,entity.getColorBorder());
        paint.setColor(entity.getColorText());
        paint.setFakeBoldText(true);

        Rect bounds = new Rect();
        paint.getTextBounds(entity.getTextContent(),0,entity.getTextContent().length(),bounds);
        int maxTextWidth = (int) (bounds.width()+overSize*6);

        if (maxTextWidth>height && !preview){
            textNeedMove =true;
            // e.g. width 1080, height 2340 and text width 3000 give minX = 2340 − 3000 − 630 =
            // −1290 and startX = −630, using integer halves.
            minX = height-maxTextWidth-(height-width)/2;
            startX = (width-height)/2;
            currentX=startX;
        } else {
            currentX = width/2-maxTextWidth/2;
        }
        // ascent is negative, so leading − ascent moves the baseline down from the top of a
        // vertically centered text box.
        currentY = (height-getFontHeight(paint))/2 + getFontLeading(paint);
    }

    public void draw(Canvas canvas){
        if ( !preview && textNeedMove){
            if (currentX<=minX){
                if (reachRightTime <=0){
                    reachRightTime = SystemClock.elapsedRealtime();
                }else {
                    long cTime = SystemClock.elapsedRealtime();
                    if (cTime-reachRightTime>=1000){
                        reachRightTime = 0;
                        currentX = startX;
                    }
                }
            }else{
                // Exact float equality works because currentX is only ever set to startX directly,
                // so this catches the first frame after a reset and holds there one second.
                if (currentX==startX){
                    if (reachRightTime <=0){
                        reachRightTime = SystemClock.elapsedRealtime();
                    }else {
                        long cTime = SystemClock.elapsedRealtime();
                        if (cTime-reachRightTime>=1000){
                            reachRightTime = 0;
                            currentX = currentX - stepX;
                        }
                    }
                }else {
                    currentX = currentX - stepX;
                }
            }
            // CLEAR wipes the whole canvas before the moved text is drawn; SRC is then set for the
            // text itself.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        canvas.drawText(entity.getTextContent(),currentX,currentY,paint);
    }


    /**
     * 获取text的长度
     */
    private static float getFontLength(Paint paint, String str){
        return paint.measureText(str);
    }

    /**
     * 获取字体的高度
     */
    private static float getFontHeight(Paint paint){
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * 获取字体的基线偏移
     */
    private static float getFontLeading(Paint paint){
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.leading-fm.ascent;
    }

    /**
     * 判断字符串中是否含有emoji字符
     */
    private static boolean isContainsEmoji(String source){
        // codePointAt on a low surrogate returns that surrogate alone, so any character outside
        // the basic plane is reported. For "a" followed by U+1F600, index 2 yields 0xDE00, which
        // isEmojiCharacter accepts.
        int len = source.length();

        for (int i = 0; i < len; i++) {
            int codePoint = source.codePointAt(i);
            if (isEmojiCharacter(codePoint)){
                return true;
            }

        }
        return false;
    }

    /***
     * 判断是否是emoji字符
     */
    private static  boolean isEmojiCharacter(int codePoint){
        // True only for code points outside the listed ranges: control characters other than tab,
        // LF and CR, the surrogate range D800–DFFF, and FFFE–FFFF.
        return !(codePoint == 0 || codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD || codePoint >= 0x20 && codePoint <= 0xD7FF
                || codePoint >= 0xE000 && codePoint <= 0xFFFD
                || codePoint >= 0x10000 && codePoint <= 0x10FFFF);
    }



}
