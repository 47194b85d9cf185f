package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

/**
 * A content view with its own animations for a page coming in and a page going out.
 */
public interface RRAnimatedView {

    /**
     * Plays once the page has settled; callback (may be null) is told when it is done.
     */
    void startPostInAnimation(RRAnimationCallback callback);

    /**
     * Plays when the page starts to leave; callback (may be null) is told when it is done.
     */
    void startPreOutAnimation(RRAnimationCallback callback);

    void cancelAnimations();
}
