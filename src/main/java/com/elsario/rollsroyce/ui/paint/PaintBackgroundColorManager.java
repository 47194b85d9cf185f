package com.elsario.rollsroyce.ui.paint;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

/** Cycles a view's background through R.array.paint_colours, blending back to the first. */
public class PaintBackgroundColorManager {

    private final ValueAnimator mAnimator;

    public PaintBackgroundColorManager(View view) {
        TypedArray array = view.getResources().obtainTypedArray(R.array.paint_colours);
        // The first colour again at the end, so each cycle ends where the next starts.
        Object[] colours = new Object[array.length() + 1];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = array.getColor(i % array.length(), 0);
        }
        array.recycle();
        mAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colours);
        mAnimator.setDuration(4000L * (colours.length - 1));
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animator -> view.setBackgroundColor((Integer) animator.getAnimatedValue()));
    }

    /** Starts the cycle from the first colour, restarting a running one. */
    public void start() {
        mAnimator.cancel();
        mAnimator.start();
    }

    public void stop() {
        mAnimator.cancel();
    }
}
