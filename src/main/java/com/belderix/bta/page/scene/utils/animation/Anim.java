/*
 * Builds a list of steps, each a closure that sets one property of one view from a fraction, and
 * runs them all from a single ValueAnimator going from 0 to 1 over 300 ms. Each builder call
 * captures the view that is current at that moment, so withAnim changes only the steps added after
 * it. On every frame all steps run in the order they were added. When the animator ends, the stop
 * listener is called if one was set.
 */
package com.belderix.bta.page.scene.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates several properties of one or more views together:
 * Anim.animate(v).height(a, b).alpha(x, y).withAnim(w).rotation(r, s).onStop(l).start().
 * Each property goes from its first to its second value; withAnim switches the view the
 * following properties apply to.
 */
public class Anim {
    private static final long DURATION = 300;

    private interface Step {
        void apply(float fraction);
    }

    /**
     * Filled by the builder methods and read only in start. Steps are kept after start, so a
     * second start replays all of them.
     */
    private final List<Step> mSteps = new ArrayList<>();
    /**
     * The view the next builder call will animate. Each step copies it into a final local instead
     * of reading this field later.
     */
    private View mView;
    private AnimationListener.OnStopListener mOnStopListener;

    private Anim(View view) {
        mView = view;
    }

    public static Anim animate(View view) {
        return new Anim(view);
    }

    public Anim withAnim(View view) {
        mView = view;
        return this;
    }

    public Anim height(final int from, final int to) {
        final View view = mView;
        mSteps.add(new Step() {
            @Override
            public void apply(float fraction) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    // Linear between from and to, truncated to int: height(0, 200) at fraction 0.5
                    // gives 100, and (0, 5) at 0.999 gives 4. A view with no layout params is
                    // skipped.
                    params.height = (int) (from + (to - from) * fraction);
                    view.setLayoutParams(params);
                }
            }
        });
        return this;
    }

    public Anim leftMargin(final int from, final int to) {
        final View view = mView;
        mSteps.add(new Step() {
            @Override
            public void apply(float fraction) {
                // Views whose layout params carry no margins are left unchanged.
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.leftMargin = (int) (from + (to - from) * fraction);
                    view.setLayoutParams(params);
                }
            }
        });
        return this;
    }

    public Anim alpha(final float from, final float to) {
        final View view = mView;
        mSteps.add(new Step() {
            @Override
            public void apply(float fraction) {
                view.setAlpha(from + (to - from) * fraction);
            }
        });
        return this;
    }

    public Anim rotation(final float from, final float to) {
        final View view = mView;
        mSteps.add(new Step() {
            @Override
            public void apply(float fraction) {
                view.setRotation(from + (to - from) * fraction);
            }
        });
        return this;
    }

    public Anim onStop(AnimationListener.OnStopListener listener) {
        mOnStopListener = listener;
        return this;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (Step step : mSteps) {
                    step.apply(fraction);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is read only when the animation ends, so onStop may be set after start
                // as long as that happens before the end.
                if (mOnStopListener != null) {
                    mOnStopListener.onStop();
                }
            }
        });
        animator.start();
    }
}
