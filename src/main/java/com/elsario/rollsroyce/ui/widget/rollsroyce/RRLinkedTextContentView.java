package com.elsario.rollsroyce.ui.widget.rollsroyce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.elsario.rollsroyce.data.model.elements.RRLinkedTextElement;

import rx.Observable;
import timber.log.Timber;

/** Body text shown as an underlined link in the element's colour; its page handles the tap. */
public class RRLinkedTextContentView extends RRTextContentView {

    public RRLinkedTextContentView(Context context, RRLinkedTextElement element, Observable<Float> parallaxObservable) {
        super(context, element, parallaxObservable);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A missing or bad colour keeps the white of plain text.
        if (element.getLinkColor() != null) {
            try {
                setTextColor(Color.parseColor(element.getLinkColor()));
            } catch (IllegalArgumentException e) {
                Timber.w("Bad link colour %s", element.getLinkColor());
            }
        }
    }
}
