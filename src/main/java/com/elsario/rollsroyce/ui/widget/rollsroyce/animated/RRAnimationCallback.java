package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

/**
 * Told when an RRAnimatedView's animation has run to its end (not when it is cancelled).
 */
public interface RRAnimationCallback {
    void onAnimationEnd();
}
