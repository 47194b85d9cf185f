/*
 * Draws a stroked "V" between its padding edges. fadeIn and fadeOut animate alpha through the
 * view's property animator, and bounce replays a fixed keyframe drop on translationY.
 */
package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A white "V" hinting at a page below; fades and bounces on request. */
public class RRBouncyChevronView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDp = getResources().getDisplayMetrics().density;
    /**
     * Keyframes 0, 10dp, 0, 5dp, 0 give four legs over the 900ms set in the constructor.
     */
    private final ObjectAnimator mBounce = ObjectAnimator.ofFloat(this, TRANSLATION_Y, 0, 10 * mDp, 0, 5 * mDp, 0);

    public RRBouncyChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(3 * mDp);
        mBounce.setDuration(900L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke, so the round caps stay inside.
        float inset = 3 * mDp;
        float left = getPaddingLeft() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        mPath.reset();
        mPath.moveTo(left, getPaddingTop() + inset);
        // The point of the V sits at the bottom center, the arms at the top corners.
        mPath.lineTo((left + right) / 2, getHeight() - getPaddingBottom() - inset);
        mPath.lineTo(right, getPaddingTop() + inset);
        canvas.drawPath(mPath, mPaint);
    }

    public void fadeIn() {
        animate().cancel();
        // Cancelling first makes the fade start from the current alpha, not finish an older fade.
        animate().alpha(1f).setDuration(300L);
    }

    public void fadeOut() {
        animate().cancel();
        animate().alpha(0f).setDuration(300L);
    }

    /** Drops down and back twice, the second time half as far. */
    public void bounce() {
        // Cancelling first makes a repeated call restart from the top instead of being ignored
        // mid-bounce.
        mBounce.cancel();
        mBounce.start();
    }
}
