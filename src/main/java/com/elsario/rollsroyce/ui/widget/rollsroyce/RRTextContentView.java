package com.elsario.rollsroyce.ui.widget.rollsroyce;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.elsario.rollsroyce.data.model.elements.RRTextElement;

import rx.Observable;
import rx.Subscription;

/** A paragraph of white body text, following the page's parallax while attached. */
public class RRTextContentView extends TextView {

    private final Observable<Float> mParallaxObservable;
    private Subscription mParallaxSubscription;

    public RRTextContentView(Context context, RRTextElement element, Observable<Float> parallaxObservable) {
        super(context);
        mParallaxObservable = parallaxObservable;
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(18);
        setTextColor(Color.WHITE);
        setShadowLayer(4f, 0f, 2f, 0xB3000000);
        setLineSpacing(0f, 1.2f);
        setText(element.getText());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        float distance = 120 * getResources().getDisplayMetrics().density;
        mParallaxSubscription = mParallaxObservable.subscribe(value -> setTranslationY(value * distance));
    }

    @Override
    protected void onDetachedFromWindow() {
        mParallaxSubscription.unsubscribe();
        super.onDetachedFromWindow();
    }
}
