/*
 * Plays a two-step press effect on a view: it shrinks the view to 95% around its centre over 150
 * ms and holds that size, then grows it back to full size over another 150 ms. The scale and
 * duration values sit in static fields that every call shares. Only the second, restoring step
 * reports to the caller's listener, so animationStart arrives about 150 ms after the call and
 * animationEnd about 300 ms after it.
 */
package com.belderix.bta.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ClickAnimation {
    public interface OnClickAnimation {
        void animationEnd(Animation animation);
        void animationStart(Animation animation);
        void animationRepeat(Animation animation);
    }

    private static float mStartXScale = 1f;
    private static float mStartYScale = 1f;
    private static float mEndXScale = 0.95f;
    private static float mEndYScale = 0.95f;
    private static long mDownDuration = 150L;
    private static long mUpDuration = 150L;

    /**
     * The view and listener are final because the anonymous listeners capture them, to start the
     * second step and to report on it.
     */
    public static void setAnimation(final View view, final OnClickAnimation onClickAnimation) {
        ScaleAnimation downAnimation = new ScaleAnimation(mStartXScale, mEndXScale, mStartYScale, mEndYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        downAnimation.setDuration(mDownDuration);
        // Fill-after keeps the view at 95% between the two steps, instead of letting it snap back
        // before the restore starts.
        downAnimation.setFillAfter(true);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Started from the end of the first step rather than alongside it, because calling
                // startAnimation on the same view replaces whatever animation is running.
                ScaleAnimation upAnimation = new ScaleAnimation(mEndXScale, mStartXScale, mEndYScale, mStartYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                upAnimation.setDuration(mUpDuration);
                upAnimation.setFillAfter(true);
                upAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (onClickAnimation != null) {
                            onClickAnimation.animationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (onClickAnimation != null) {
                            onClickAnimation.animationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (onClickAnimation != null) {
                            onClickAnimation.animationRepeat(animation);
                        }
                    }
                });
                view.startAnimation(upAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(downAnimation);
    }
}
