package com.elsario.rollsroyce.ui.widget.rollsroyce;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.elements.RRImageElement;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;

/**
 * A content image, fitted inside the view, that follows the page's parallax value while attached.
 */
public class RRImageView extends ImageView {

    @Inject RRAssetManager assetManager;

    private final Observable<Float> mParallaxObservable;
    private final float mParallaxDistance;
    private Subscription mParallaxSubscription;

    public RRImageView(Context context, RRImageElement element, Observable<Float> parallaxObservable) {
        super(context);
        mParallaxObservable = parallaxObservable;
        mParallaxDistance = getResources().getDimension(R.dimen.parallax_distance);
        RRApp.get(context).inject(this);
        setupView(element);
    }

    private void setupView(RRImageElement element) {
        int padding = getResources().getDimensionPixelSize(R.dimen.content_padding);
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);
        Uri imageUri = assetManager.getFileUri(assetManager.getIconName(RRAssetManager.CONTENT_DIR +
                element.getImageName()));
        // fit() waits for the layout, so the bitmap is decoded at the view's size.
        Picasso.with(getContext()).load(imageUri).fit().centerInside().into(this);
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
