/*
 * Binds the fields of a CameraSelectView to views found by id in its layout, and routes clicks on
 * the five action buttons to the view's handler methods. inject looks up each view, stores it on
 * the target, installs a listener, and finally collects the buttons into one list. reset clears
 * the field references so the views can be released.
 */
package com.elsario.rollsroyce.ui.cameracapture;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

public class CameraSelectView$$ViewInjector {
    /**
     * Each lookup passes a description of the field or method that needs the view, so a missing id
     * is reported against that member. This must run after the layout holding these ids has been
     * added to source.
     */
    public static void inject(ButterKnife.Finder finder, final com.elsario.rollsroyce.ui.cameracapture.CameraSelectView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
        target.imageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.captured_container, "field 'capturedContainer'");
        target.capturedContainer = view;
        // One lookup serves two purposes here: save_button is kept in saveButton so its visibility
        // can change, and it is also given a click listener.
        view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'savePressed'");
        target.saveButton = view;
        // Every anonymous listener captures target, which is why target is declared final, and
        // each one only forwards the click to a no-argument method.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.savePressed();
                    }
                }
        );
        // The camera, gallery, cancel and share buttons are not stored in fields, so target
        // reaches them only through these listeners.
        view = finder.findRequiredView(source, R.id.camera_button, "method 'cameraCapture'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.cameraCapture();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.gallery_button, "method 'gallerySelect'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.gallerySelect();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.cancel_button, "method 'cancelButton'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.cancelButton();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.share_button, "method 'sharePressed'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.sharePressed();
                    }
                }
        );
        // The five buttons are looked up again and cast to Button so they can be styled as a
        // group. The list order is share, cancel, save, gallery, camera.
        target.buttonsForStyling = ButterKnife.Finder.listOf(new Button[]{
                (android.widget.Button) finder.findRequiredView(source, R.id.share_button, "buttonsForStyling"),
                (android.widget.Button) finder.findRequiredView(source, R.id.cancel_button, "buttonsForStyling"),
                (android.widget.Button) finder.findRequiredView(source, R.id.save_button, "buttonsForStyling"),
                (android.widget.Button) finder.findRequiredView(source, R.id.gallery_button, "buttonsForStyling"),
                (android.widget.Button) finder.findRequiredView(source, R.id.camera_button, "buttonsForStyling")
        });
    }

    /**
     * Nulls the view fields on target. The click listeners that inject set on the views are not
     * removed here.
     */
    public static void reset(com.elsario.rollsroyce.ui.cameracapture.CameraSelectView target) {
        target.imageView = null;
        target.capturedContainer = null;
        target.saveButton = null;
        target.buttonsForStyling = null;
    }
}
