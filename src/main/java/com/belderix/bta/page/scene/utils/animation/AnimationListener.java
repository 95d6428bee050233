package com.belderix.bta.page.scene.utils.animation;

/**
 * Callbacks of an Anim.
 */
public class AnimationListener {

    public interface OnStopListener {
        /**
         * Called once the animation has ended.
         */
        void onStop();
    }
}
