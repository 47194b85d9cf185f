/*
 * Builds views for content-model Elements and runs their animations. getView picks a factory from
 * the element's runtime class and passes the parallax observable on to the custom views.
 * addNewView does the same and also attaches the result to a parent. handleAnimationOnView starts
 * an alpha tween and returns its animator, or returns null for any other animation kind.
 */
package com.elsario.rollsroyce.ui.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elsario.rollsroyce.data.model.attributes.animations.AnimationAttribute;
import com.elsario.rollsroyce.data.model.attributes.animations.RRAlphaAnimation;
import com.elsario.rollsroyce.data.model.elements.Element;
import com.elsario.rollsroyce.data.model.elements.RRImageElement;
import com.elsario.rollsroyce.data.model.elements.RRLinkedTextElement;
import com.elsario.rollsroyce.data.model.elements.RRSolidBackgroundElement;
import com.elsario.rollsroyce.data.model.elements.RRTextElement;
import com.elsario.rollsroyce.data.model.elements.RRTitleElement;
import com.elsario.rollsroyce.data.model.elements.RRWelcomeIconsElement;
import com.elsario.rollsroyce.ui.widget.rollsroyce.RRImageView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.RRLinkedTextContentView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.RRTextContentView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRTitleQuoteView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRWelcomeIconsView;
import com.elsario.rollsroyce.util.exceptions.ViewTypeNotImplementedException;

import rx.Observable;

public class ElementHelper {

    /**
     * If no factory matches, the exception is thrown before anything is added. Otherwise the view
     * is appended after the parent's existing children.
     */
    public static View addNewView(Context context, ViewGroup parent, Element element, Observable<Float> parallaxObs) throws ViewTypeNotImplementedException {
        View v = getView(context, element, parallaxObs);
        parent.addView(v);
        return v;
    }

    public static View getView(Context context, Element element, Observable<Float> parallaxObs) throws ViewTypeNotImplementedException {
        // Matching uses the exact simple class name, not instanceof. So a subclass of a listed
        // type falls to the default case; for example, a class Foo extending RRTextElement throws
        // with the message "Foo".
        switch (element.getClass().getSimpleName()) {
            case "RRTitleElement":
                return getTitleView(context, (RRTitleElement) element, parallaxObs);
            case "RRLinkedTextElement":
                return getLinkedTextView(context, (RRLinkedTextElement) element, parallaxObs);
            case "RRTextElement":
                return getTextView(context, (RRTextElement) element, parallaxObs);
            case "RRImageElement":
                return getImageView(context, (RRImageElement) element, parallaxObs);
            case "RRWelcomeIconsElement":
                return getWelcomeIconView(context, (RRWelcomeIconsElement) element, parallaxObs);
            case "RRSolidBackgroundElement":
                return getSolidBackgroundView(context, (RRSolidBackgroundElement) element, parallaxObs);
            default:
                // The exception carries the simple name of the unsupported class, so a log shows
                // which element type needs a factory.
                throw new ViewTypeNotImplementedException(element.getClass().getSimpleName());
        }
    }

    /* OBJECT FACTORIES */

    private static View getSolidBackgroundView(Context context, RRSolidBackgroundElement element, Observable<Float> parallaxObs) {
        View v = new View(context);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot parse. The element's alpha is applied to
        // the whole view on top of any alpha already in the color.
        v.setBackgroundColor(Color.parseColor(element.getColor()));
        v.setAlpha(element.getAlpha());
        return v;
    }

    private static View getTitleView(Context context, RRTitleElement element, Observable<Float> parallaxObs) {
        // The view classes built by these factories take the element and the parallax stream
        // directly, so any scroll-driven behaviour lives in those classes.
        return new RRTitleQuoteView(context, element, parallaxObs);
    }

    private static View getLinkedTextView(Context context, RRLinkedTextElement element, Observable<Float> parallaxObs) {
        return new RRLinkedTextContentView(context, element, parallaxObs);
    }

    private static View getTextView(Context context, RRTextElement element, Observable<Float> parallaxObs) {
        return new RRTextContentView(context, element, parallaxObs);
    }

    private static View getImageView(Context context, RRImageElement element, Observable<Float> parallaxObs) {
        return new RRImageView(context, element, parallaxObs);
    }

    private static View getWelcomeIconView(Context context, RRWelcomeIconsElement element, Observable<Float> parallaxObs) {
        return new RRWelcomeIconsView(context, element, parallaxObs);
    }

    /* ANIMATION HANDLING */

    // Returns null for animation types that are not supported
    public static ValueAnimator handleAnimationOnView(AnimationAttribute animation, View v) {
        // RRAlphaAnimation is the only kind handled; every other AnimationAttribute subtype falls
        // through to null.
        if (animation instanceof RRAlphaAnimation) return doAlphaAnimation((RRAlphaAnimation) animation, v);
        return null;
    }

    private static ValueAnimator doAlphaAnimation(RRAlphaAnimation animation, View v) {
        // The tween starts from the view's current alpha rather than a fixed value. So if a view
        // sits at 0.2 and the target is 1, it animates from 0.2 to 1, picking up from wherever an
        // earlier tween left it.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(v.getAlpha(),animation.getAlpha());
        alphaAnim.addUpdateListener(valueAnimator -> v.setAlpha((float) valueAnimator.getAnimatedValue()));
        // Delay and duration are in seconds and are converted to milliseconds by truncation. For
        // example, 0.5 becomes 500 ms, and 0.0019 becomes 1 ms.
        alphaAnim.setStartDelay((long)(animation.getDelay()*1000));
        alphaAnim.setDuration((long)(animation.getDuration()*1000));
        // The animator is already running when it is returned, so callers can only cancel it or
        // add listeners, not configure it before it starts.
        alphaAnim.start();
        return alphaAnim;
    }

}
