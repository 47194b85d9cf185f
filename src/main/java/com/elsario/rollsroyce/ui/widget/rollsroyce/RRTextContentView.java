package com.elsario.rollsroyce.ui.widget.rollsroyce;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.data.model.elements.RRTextElement;

import rx.Observable;
import rx.Subscription;

/**
 * A paragraph of white body text that follows the page's parallax value while attached.
 */
public class RRTextContentView extends TextView {

    private final Observable<Float> mParallaxObservable;
    private final float mParallaxDistance;
    private Subscription mParallaxSubscription;

    public RRTextContentView(Context context, RRTextElement element, Observable<Float> parallaxObservable) {
        super(context);
        mParallaxObservable = parallaxObservable;
        mParallaxDistance = getResources().getDimension(R.dimen.parallax_distance);
        setupView(element);
    }

    private void setupView(RRTextElement element) {
        int padding = getResources().getDimensionPixelSize(R.dimen.content_padding);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_text_size));
        setTextColor(getResources().getColor(R.color.content_text));
        setShadowLayer(4f, 0f, 2f, getResources().getColor(R.color.text_shadow));
        setLineSpacing(0f, 1.2f);
        setText(element.getText());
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
}
