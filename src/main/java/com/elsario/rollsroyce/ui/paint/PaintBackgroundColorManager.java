package com.elsario.rollsroyce.ui.paint;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

/**
 * Slowly cycles a view's background colour through the paint colours (R.array.paint_colours),
 * blending from one into the next and back to the first.
 */
public class PaintBackgroundColorManager {

    private static final long DURATION_PER_COLOUR = 4000L;

    private final View mView;
    private final Object[] mColours;
    private ValueAnimator mAnimator;

    public PaintBackgroundColorManager(View view) {
        mView = view;
        TypedArray array = view.getResources().obtainTypedArray(R.array.paint_colours);
        // The first colour is repeated at the end so each cycle ends where the next one starts.
        mColours = new Object[array.length() + 1];
        for (int i = 0; i < array.length(); i++) {
            mColours[i] = array.getColor(i, 0);
        }
        mColours[array.length()] = mColours[0];
        array.recycle();
    }

    /**
     * Starts the cycle from the first colour; a running cycle is restarted.
     */
    public void start() {
        stop();
        mAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mColours);
        mAnimator.setDuration(DURATION_PER_COLOUR * (mColours.length - 1));
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(valueAnimator -> mView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue()));
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
