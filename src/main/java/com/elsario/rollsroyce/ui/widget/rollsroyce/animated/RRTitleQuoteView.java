package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.model.elements.RRTitleElement;
import com.elsario.rollsroyce.util.TypefaceManager;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;

/**
 * A page title with its optional quote underneath. The texts start hidden and fade in with the
 * post-in animation; the view follows the page's parallax value while attached.
 */
public class RRTitleQuoteView extends LinearLayout implements RRAnimatedView {

    private static final long POST_IN_DURATION = 800L;
    private static final long PRE_OUT_DURATION = 300L;

    @Inject TypefaceManager typefaceManager;

    private final Observable<Float> mParallaxObservable;
    private final float mParallaxDistance;
    private TextView mTitleView;
    private TextView mQuoteView;
    private Subscription mParallaxSubscription;
    private ValueAnimator mAnimator;

    public RRTitleQuoteView(Context context, RRTitleElement element, Observable<Float> parallaxObservable) {
        super(context);
        mParallaxObservable = parallaxObservable;
        mParallaxDistance = getResources().getDimension(R.dimen.parallax_distance);
        RRApp.get(context).inject(this);
        setupView(element);
    }

    private void setupView(RRTitleElement element) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.content_padding);
        setPadding(padding, padding, padding, padding);
        Typeface typeface = typefaceManager.getTypeface("GillAltOneLight");

        mTitleView = createTextView(R.dimen.title_text_size, R.color.content_text);
        mTitleView.setTypeface(typeface);
        mTitleView.setText(element.getTitle());
        addView(mTitleView);

        if (element.getQuote() != null && !element.getQuote().isEmpty()) {
            mQuoteView = createTextView(R.dimen.quote_text_size, R.color.quote_text);
            mQuoteView.setTypeface(typeface, Typeface.ITALIC);
            mQuoteView.setText(element.getQuote());
            mQuoteView.setPadding(0, padding, 0, 0);
            addView(mQuoteView);
        }
        setTextAlpha(0f);
    }

    private TextView createTextView(int sizeRes, int colorRes) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeRes));
        textView.setTextColor(getResources().getColor(colorRes));
        textView.setShadowLayer(4f, 0f, 2f, getResources().getColor(R.color.text_shadow));
        return textView;
    }

    private void setTextAlpha(float alpha) {
        mTitleView.setAlpha(alpha);
        if (mQuoteView != null) {
            mQuoteView.setAlpha(alpha);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mParallaxSubscription = mParallaxObservable.subscribe(value -> setTranslationY(value * mParallaxDistance));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mParallaxSubscription != null) {
            mParallaxSubscription.unsubscribe();
            mParallaxSubscription = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void startPostInAnimation(RRAnimationCallback callback) {
        fadeTexts(1f, POST_IN_DURATION, callback);
    }

    @Override
    public void startPreOutAnimation(RRAnimationCallback callback) {
        fadeTexts(0f, PRE_OUT_DURATION, callback);
    }

    @Override
    public void cancelAnimations() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Fades from the current alpha, so a post-in after an interrupted pre-out continues smoothly.
     * The callback is told only when the fade runs to its end.
     */
    private void fadeTexts(float to, long duration, final RRAnimationCallback callback) {
        cancelAnimations();
        mAnimator = ValueAnimator.ofFloat(mTitleView.getAlpha(), to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(valueAnimator -> setTextAlpha((float) valueAnimator.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        mAnimator.start();
    }
}
