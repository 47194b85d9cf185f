/*
 * Builds a centred vertical stack of a title TextView and, only when the element's quote is
 * non-empty, an italic quote below it, both starting fully transparent. The page's animation
 * driver calls startPostInAnimation to fade them to opaque over 800 ms, or startPreOutAnimation to
 * fade them out over 300 ms. Each fade first cancels any running one, so alpha moves on from its
 * current value. Separately, every value from the parallax observable shifts the whole view
 * vertically.
 */
package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.model.elements.RRTitleElement;
import com.elsario.rollsroyce.util.TypefaceManager;

import javax.inject.Inject;

import rx.Observable;

/** A page title over its optional quote; the texts fade in on post-in, the view follows the parallax. */
public class RRTitleQuoteView extends LinearLayout implements RRAnimatedView {

    @Inject TypefaceManager typefaceManager;

    public RRTitleQuoteView(Context context, RRTitleElement element, Observable<Float> parallaxObservable) {
        super(context);
        // Injection has to happen before addText runs, because addText reads typefaceManager.
        RRApp.get(context).inject(this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels: at xhdpi (density 2) this is 32 px. The same value pads all
        // four sides and sets the gap above the quote.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        addText(element.getTitle(), 36, Color.WHITE, Typeface.NORMAL, 0);
        String quote = element.getQuote();
        if (quote != null && !quote.isEmpty()) {
            addText(quote, 20, 0xE6FFFFFF, Typeface.ITALIC, padding);
        }
        // Follows the page's parallax offset (0 shown, 1 above, -1 below).
        float distance = 120 * getResources().getDisplayMetrics().density;
        // At density 2 the distance is 240 px, so a parallax value of 0.5 gives a translation of
        // 120 px.
        parallaxObservable.subscribe(value -> setTranslationY(value * distance));
    }

    private void addText(String text, float sp, int color, int style, int paddingTop) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setShadowLayer(4f, 0f, 2f, 0xB3000000);
        // Both texts load the same cached font file; only the style argument differs, NORMAL for
        // the title and ITALIC for the quote.
        view.setTypeface(typefaceManager.getTypeface("GillAltOneLight"), style);
        view.setText(text);
        view.setPadding(0, paddingTop, 0, 0);
        // Each text starts invisible, so nothing shows until startPostInAnimation fades it in.
        view.setAlpha(0f);
        addView(view);
    }

    @Override
    public void startPostInAnimation(RRAnimationCallback callback) {
        fade(1f, 800L, callback);
    }

    @Override
    public void startPreOutAnimation(RRAnimationCallback callback) {
        fade(0f, 300L, callback);
    }

    @Override
    public void cancelAnimations() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
    }

    /** Fades the texts from where they are; the callback only hears of a fade that ends. */
    private void fade(float alpha, long duration, RRAnimationCallback callback) {
        cancelAnimations();
        for (int i = 0; i < getChildCount(); i++) {
            ViewPropertyAnimator animator = getChildAt(i).animate().alpha(alpha).setDuration(duration);
            // Only the first child, the title, gets the end action, so the callback fires at most
            // once per fade even when a quote is present. Both children share one duration, so
            // they finish together.
            if (i == 0 && callback != null) {
                animator.withEndAction(callback::onAnimationEnd);
            }
            animator.start();
        }
    }
}
