/*
 * Shows one text element as a centered, white, shadowed 18sp paragraph, and moves it vertically
 * with every value from the page's parallax stream.
 */
package com.elsario.rollsroyce.ui.widget.rollsroyce;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.elsario.rollsroyce.data.model.elements.RRTextElement;

import rx.Observable;

/** A paragraph of white body text, following the page's parallax. */
public class RRTextContentView extends TextView {

    public RRTextContentView(Context context, RRTextElement element, Observable<Float> parallaxObservable) {
        super(context);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(18);
        setTextColor(Color.WHITE);
        // Shadow with 4px blur, offset 2px down, in partly transparent black.
        setShadowLayer(4f, 0f, 2f, 0xB3000000);
        setLineSpacing(0f, 1.2f);
        setText(element.getText());
        // Follows the page's parallax offset (0 shown, 1 above, -1 below).
        float distance = 120 * getResources().getDisplayMetrics().density;
        // At density 2.0, a value of -1 gives -240px, shifting the text up; the subscription stays
        // for the life of the view.
        parallaxObservable.subscribe(value -> setTranslationY(value * distance));
    }
}
