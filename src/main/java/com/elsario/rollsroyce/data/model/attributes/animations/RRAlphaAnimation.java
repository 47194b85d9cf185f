package com.elsario.rollsroyce.data.model.attributes.animations;

/**
 * Fades a view to the given alpha; delay and duration are in seconds.
 */
public class RRAlphaAnimation extends AnimationAttribute {

    private float alpha;
    private float delay;
    private float duration;

    public float getAlpha() {
        return alpha;
    }

    public float getDelay() {
        return delay;
    }

    public float getDuration() {
        return duration;
    }

}
