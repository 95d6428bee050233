/*
 * Shows a progress drawable that spins one full turn per second, at constant speed and without
 * end. The animator starts when the view is built. It is cancelled when the view leaves the window
 * and started again on attach if it is not running.
 */
package com.belderix.bta.page.scene.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.belderix.bta.scene.R;

public class LoadingImageView extends AppCompatImageView{

    private int rotation = 0;
    private ObjectAnimator rotateAnimator;
    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
         setImageResource(R.drawable.progress);
        // Animates the View rotation property by name, from 0 to 360 degrees.
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    public void setTemp(int temp) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted keeps the animator started in init from being started a second time on first
        // attach.
        if (rotateAnimator != null && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this cancel, the infinite animator would keep running after the view leaves the
        // window.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

}
