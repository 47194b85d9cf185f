package com.elsario.rollsroyce.ui.widget.rollsroyce;

import android.content.Context;
import android.widget.ImageView;

import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.elements.RRImageElement;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import rx.Observable;

/** A content image fitted inside the view, following the page's parallax. */
public class RRImageView extends ImageView {

    @Inject RRAssetManager assetManager;

    public RRImageView(Context context, RRImageElement element, Observable<Float> parallaxObservable) {
        super(context);
        RRApp.get(context).inject(this);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // fit() waits for the layout, so the bitmap is decoded at the view's size.
        Picasso.with(context).load(assetManager.getFileUri(assetManager.getIconName(
                RRAssetManager.CONTENT_DIR + element.getImageName()))).fit().centerInside().into(this);
        // Follows the page's parallax offset (0 shown, 1 above, -1 below).
        float distance = 120 * getResources().getDisplayMetrics().density;
        parallaxObservable.subscribe(value -> setTranslationY(value * distance));
    }
}
