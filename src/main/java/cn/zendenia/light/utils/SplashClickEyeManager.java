/*
 * Keeps, in one lazily created shared instance, what is needed to shrink a splash ad view into a
 * small floating window in a corner of the screen. setCSJSplashInfo stores the ad, its view and
 * the root size, and derives the window size from the screen. startSplashClickEyeAnimation, called
 * directly or through the second-activity variant that uses the stored view, moves the view into a
 * container and animates it to a bottom corner. When the animation ends it rehosts the view in a
 * new FrameLayout placed at that corner. clearCSJSplashStaticData drops the stored view and ad.
 */
package cn.zendenia.light.utils;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import cn.zendenia.light.OtherEdgeApplication;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import java.lang.ref.SoftReference;

public class SplashClickEyeManager {
    private static final String TAG = "SplashClickEyeManager";

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance from any
     * thread.
     */
    private static volatile SplashClickEyeManager mInstance;

    /**
     * Defaults are a 16dp side margin, a 100dp bottom margin, the right edge and a 300 ms
     * animation.
     */
    private SplashClickEyeManager() {
        OtherEdgeApplication app = OtherEdgeApplication.getInstance();
        this.mClickEyeViewMargin = UIUtils.dp2px(app, 16.0f);
        this.mClickEyeViewMarginBottom = UIUtils.dp2px(app, 100.0f);
        this.mClickEyeViewPos = RIGHT;
        this.mClickEyeViewAnimationTime = 300;
    }

    public static SplashClickEyeManager getInstance() {
        if (null == mInstance) {
            synchronized (SplashClickEyeManager.class) {
                if (null == mInstance) {
                    mInstance = new SplashClickEyeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Values compared against mClickEyeViewPos to choose which side edge the window uses.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    //穿山甲广告
    private SoftReference<CSJSplashAd> mCSJSplashAdRef;

    /**
     * splash图片在手机屏幕中的位置，在第一个界面获取
     */
    private int[] mOriginSplashPos = new int[2];

    //splash图片的视图
    private View mSplashShowView;
    /**
     * 顶层DecorView的宽度
     */
    private int mDecorViewWidth;

    /**
     * 顶层DecorView的高度
     */
    private int mDecorViewHeight;

    //悬浮视图的宽度和高度
    private int mClickEyeViewHeight;
    private int mClickEyeViewWidth;

    //悬浮窗和屏幕的边距
    private int mClickEyeViewMargin;
    //悬浮窗和最底部的边距
    private int mClickEyeViewMarginBottom;
    //悬浮窗位于左侧还是右侧，默认为RIGHT
    private int mClickEyeViewPos;

    //动画时长
    private int mClickEyeViewAnimationTime;

    // 是否开启功能
    private boolean mIsSupportSplashClickEye = false;

    /**
     * The window width is 30% of the shorter screen side, and the height keeps a 9:16 portrait
     * ratio. For example, a 1080x2340 screen gives a width of 324 and a height of round(16*324/9f)
     * = 576.
     */
    private void initCSJSplashClickEyeViewData(Context context) {
        int minSize = Math.min(UIUtils.getScreenHeightInPx(context), UIUtils.getScreenWidthInPx(context));
        //将窗口的宽度定义为短边的30%
        mClickEyeViewWidth = Math.round(minSize * 0.30f);
        mClickEyeViewHeight = Math.round(16 * mClickEyeViewWidth / 9.f);
    }

    /**
     * Must run before startSplashClickEyeAnimationInTwoActivity, which returns null while no view
     * is stored. The ad is held through a SoftReference, so getCSJSplashAd may later return null.
     * The root size becomes the fallback when the target container is not yet measured.
     */
    public void setCSJSplashInfo(CSJSplashAd splashAd, View splashShowView, View rootView) {
        mCSJSplashAdRef = new SoftReference<>(splashAd);
        mSplashShowView = splashShowView;
        splashShowView.getLocationOnScreen(mOriginSplashPos);
        //计算获取缓动时使用的值
        mDecorViewWidth = rootView.getWidth();
        mDecorViewHeight = rootView.getHeight();
        initCSJSplashClickEyeViewData(OtherEdgeApplication.getInstance());
    }

    /**
     * Only the view and ad references are cleared; sizes, margins and the support flag keep their
     * values.
     */
    public void clearCSJSplashStaticData() {
        mCSJSplashAdRef = null;
        mSplashShowView = null;
    }

    public CSJSplashAd getCSJSplashAd() {
        // Null if info was never set, was cleared, or the soft reference was released.
        return mCSJSplashAdRef != null ? mCSJSplashAdRef.get() : null;
    }

    /**
     * animationStart receives the duration in milliseconds; animationEnd fires after the view has
     * been rehosted in the floating layout.
     */
    public interface AnimationCallBack {
        void animationStart(int animationTime);
        void animationEnd();
    }

    /**
     * second activity
     */
    public ViewGroup startSplashClickEyeAnimationInTwoActivity(ViewGroup splashViewContainer,
                                                               AnimationCallBack callBack) {
        if (null == splashViewContainer) {
            return null;
        }
        if (null == mSplashShowView) {
            return null;
        }
        return startSplashClickEyeAnimation(mSplashShowView, splashViewContainer, callBack);
    }


    /**
     * Returns the floating FrameLayout at once, but it stays empty and detached until the
     * animation ends. Returns null if either argument is null.
     */
    public ViewGroup startSplashClickEyeAnimation(View splashShowView, ViewGroup splashViewContainer,
                                                   AnimationCallBack callBack) {
        if (splashShowView == null || splashViewContainer == null) {
            return null;
        }

        // 获取当前Splash控件在屏幕中的位置，在后面的缓动动画需要用的上
        int[] splashScreenPos = new int[2];
        splashShowView.getLocationOnScreen(splashScreenPos);

        Context rootContext = splashViewContainer.getContext();

        //splash图片的尺寸
        int splashShowWidth = splashShowView.getWidth();
        int splashShowHeight = splashShowView.getHeight();

        //容器的尺寸
        int showDecorWidth = splashViewContainer.getWidth();
        int showDecorHeight = splashViewContainer.getHeight();
        // A container that has not been laid out reports zero, so the root size from
        // setCSJSplashInfo is used instead.
        if (showDecorWidth == 0) {
            //容器尚无尺寸时使用DecorView的尺寸
            showDecorWidth = mDecorViewWidth;
        }

        if (showDecorHeight == 0) {
            showDecorHeight = mDecorViewHeight;
        }


        //计算缩放比例
        float scaleX = (float) mClickEyeViewWidth / splashShowWidth;
        // The factors map the view's current size onto the window size; a 1080x1920 view shrinking
        // to 324x576 gives 0.3 on both axes.
        float scaleY = (float) mClickEyeViewHeight / splashShowHeight;

        //确定X动画移动的位置的基准数值
        float animateToX = LEFT == mClickEyeViewPos ?
                mClickEyeViewMargin : (showDecorWidth - mClickEyeViewMargin - mClickEyeViewWidth);

        // With a 2340px-high container, a 300px bottom margin and a 576px window, the target y is
        // 1464. On the right side with a 1080px width, a 48px margin and a 324px window, the
        // target x is 708.
        float animateToY = showDecorHeight - mClickEyeViewMarginBottom - mClickEyeViewHeight;

        //从父容器中移除，再以原尺寸添加到splashViewContainer中
        UIUtils.removeFromParent(splashShowView);
        // Re-adding at the original pixel size keeps the scale factors computed above valid.
        splashViewContainer.addView(splashShowView, new FrameLayout.LayoutParams(splashShowWidth,
                splashShowHeight));

        //新建一个帧布局，动画结束后用来承载悬浮视图
        FrameLayout splashViewLayout = new FrameLayout(rootContext);

        //以左上角为缩放中心，便于设置最终的X,Y位置
        splashShowView.setPivotX(0);
        // With a top-left pivot, the animated x and y end at the top-left corner of the scaled
        // view.
        splashShowView.setPivotY(0);

        ViewPropertyAnimator viewPropertyAnimator = splashShowView.animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .x(animateToX)
                .y(animateToY);

        // With zero tension the curve is (t-1)^3+1, which decelerates without going past the
        // target.
        viewPropertyAnimator.setInterpolator(new OvershootInterpolator(0));

        //设置动画时长
        viewPropertyAnimator.setDuration(mClickEyeViewAnimationTime);

        //进行缓动操作
        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (null != callBack) {
                    // The duration is passed on so the caller can time its own transition.
                    callBack.animationStart(mClickEyeViewAnimationTime);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                /**
                 * 从动画容器中移除，并恢复之前改变的值，因为remove方法不会清除属性的值
                 */

                UIUtils.removeFromParent(splashShowView);
                // The view is reused at full size inside the window layout, so the scale and
                // position left by the animation must be undone.
                splashShowView.setScaleX(1.f);
                splashShowView.setScaleY(1.f);
                splashShowView.setX(0);
                splashShowView.setY(0);

                /**
                 * 将动画终点换算为相对于splashViewContainer的位置：
                 * 减去容器在屏幕中的位置，再加上splash动画开始时在屏幕中的位置
                 */
                int[] splashContainerLocationInScreen = new int[2];
                splashViewContainer.getLocationOnScreen(splashContainerLocationInScreen);
                // The corner target becomes an offset inside the container. For example, with the
                // container and the starting view both at screen origin, x stays 708.
                float x = animateToX - splashContainerLocationInScreen[0] + splashScreenPos[0];
                float y = animateToY - splashContainerLocationInScreen[1] + splashScreenPos[1];

                // The view fills the layout, and the layout itself is sized to the window.
                splashViewLayout.addView(splashShowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mClickEyeViewWidth,
                        mClickEyeViewHeight);

                //添加到容器中
                splashViewContainer.addView(splashViewLayout, layoutParams);

                // Translation rather than margins moves the layout to the computed corner.
                splashViewLayout.setTranslationX(x);
                splashViewLayout.setTranslationY(y);

                if (null != callBack) {
                    callBack.animationEnd();
                }
            }

            // On cancel nothing is rehosted, so the returned layout stays empty and detached.
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        return splashViewLayout;
    }

    /**
     * Defaults to false and changes only through setSupportSplashClickEye; nothing in this class
     * reads it.
     */
    public boolean isSupportSplashClickEye() {
        return mIsSupportSplashClickEye;
    }

    public void setSupportSplashClickEye(boolean supportSplashClickEye) {
        mIsSupportSplashClickEye = supportSplashClickEye;
    }
}
