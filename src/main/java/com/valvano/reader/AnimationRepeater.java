/*
 * Restarts the animation each time it ends, so any animation given this listener loops without
 * end. Start and repeat events are ignored.
 */
package com.valvano.reader;

import android.view.animation.Animation;

/**
 * Animation Listener for Loading Dialog Animation Set
 */

final class AnimationRepeater implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reset rewinds the animation to its initial state, so the start call runs it again from
        // the beginning.
        animation.reset();
        animation.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
