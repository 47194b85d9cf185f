package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

/**
 * A white "V" hinting that there is a page below; it fades in and out and bounces on request.
 */
public class RRBouncyChevronView extends View {

    private static final long FADE_DURATION = 300L;
    private static final long BOUNCE_DURATION = 900L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ObjectAnimator mBounceAnimator;

    public RRBouncyChevronView(Context context) {
        super(context);
        setupView();
    }

    public RRBouncyChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public RRBouncyChevronView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView() {
        mPaint.setColor(getResources().getColor(R.color.content_text));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(getResources().getDimension(R.dimen.chevron_stroke_width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke so the round caps stay inside the view; the bounce moves the whole
        // view, not the drawing.
        float inset = mPaint.getStrokeWidth();
        float left = getPaddingLeft() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float top = getPaddingTop() + inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        mPath.reset();
        mPath.moveTo(left, top);
        mPath.lineTo((left + right) / 2f, bottom);
        mPath.lineTo(right, top);
        canvas.drawPath(mPath, mPaint);
    }

    public void fadeIn() {
        animate().cancel();
        animate().alpha(1f).setDuration(FADE_DURATION);
    }

    public void fadeOut() {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_DURATION);
    }

    /**
     * Drops down and back twice, the second time half as far.
     */
    public void bounce() {
        if (mBounceAnimator != null) {
            mBounceAnimator.cancel();
        }
        float height = getResources().getDimension(R.dimen.chevron_bounce_height);
        mBounceAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, height, 0f, height / 2f, 0f);
        mBounceAnimator.setDuration(BOUNCE_DURATION);
        mBounceAnimator.start();
    }
}
