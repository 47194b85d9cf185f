/*
 * A FrameLayout panel that shows a taken or picked image in a fading overlay and forwards button
 * presses to a CameraSelectListener. The camera and gallery buttons ask the listener to start an
 * intent. The host then calls onCameraImageCaptured or onGalleryImageSelected with the resulting
 * path, and showImage loads it and fades the overlay in. currentImagePath and the saved flag are
 * shared across handlers: a camera image starts unsaved, and cancel deletes it unless save was
 * pressed first. postEvent decides whether cancel fades the overlay out or hands off to the
 * listener, which must be set for that case.
 */
package com.elsario.rollsroyce.ui.cameracapture;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.util.TypefaceManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class CameraSelectView  extends FrameLayout {

    @Inject
    TypefaceManager typefaceManager;

    ImageView imageView;

    View capturedContainer;

    View saveButton;

    /** Built once and shared, so each shown image reuses its threads and memory cache. */
    private static Picasso picasso;
    /**
     * Path or URI of the image on display. It stays null until showImage runs, and while it is
     * null, save and share do nothing.
     */
    private String currentImagePath = null;
    /**
     * When this is true, cancel reports to the listener instead of fading the overlay out.
     */
    private boolean postEvent;

    public interface CameraSelectListener {
        void dispatchTakePictureIntent();
        void savePictureToGallery(String path);
        void shareImage(String path);
        void cameraSelectCancelled();
        void dispatchGallerySelectIntent();
    }

    CameraSelectListener listener;

    public CameraSelectView(Context context) {
        super(context);
        setupView();
    }

    public CameraSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with attachToRoot false and then added, so its root becomes a
        // child of this FrameLayout. ButterKnife.inject must come after this, because it searches
        // these children.
        View v = inflater.inflate(R.layout.view_camera_select, this, false);
        addView(v);
        ButterKnife.inject(this);

        // Consume touches so they don't reach views underneath the captured image
        capturedContainer.setOnTouchListener(new OnTouchListener() {
            // Returning true marks every touch as handled, even for touches that land on no
            // button.
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Layout-editor previews skip dependency injection and typeface loading, so there the
        // buttons keep their default font.
        if (!this.isInEditMode()) {
            RRApp.get(getContext()).inject(this);

            ButterKnife.apply(buttonsForStyling, new ButterKnife.Action<Button>() {
                @Override
                public void apply(Button view, int index) {
                    view.setTypeface(typefaceManager.getTypeface("GillAltOneLight"));
                }
            });
        }
    }

    /**
     * This is false only between a camera capture and the next save, cancel, capture or gallery
     * action. Cancel reads it to decide whether the file on disk should be deleted.
     */
    private boolean saved = true;

    public void setListener(CameraSelectListener listener) {
        this.listener = listener;
    }

    public boolean isVisible() {
        // A view faded to alpha 0 still reports VISIBLE, so the alpha is checked too.
        return getVisibility() == VISIBLE && getAlpha() > 0;
    }

    public void cameraCapture() {
        if (null == listener) Timber.e("Listener must not be null");
        else {
            saved = true;
            listener.dispatchTakePictureIntent();
        }
    }

    public void gallerySelect() {
        saved = true;
        if (null == listener) Timber.e("Listener must not be null");
        else listener.dispatchGallerySelectIntent();
    }

    public void savePressed() {
        saved = true;
        if (null == listener) Timber.e("Listener must not be null");
        else {
            if (null != currentImagePath) listener.savePictureToGallery(currentImagePath);
        }
    }

    public void cancelButton() {
        // Example: after onCameraImageCaptured, saved is false, so pressing cancel deletes that
        // file. After savePressed, or for a gallery image, saved is true and the file is kept.
        if (saved == false && null != currentImagePath) deletePicture(currentImagePath);
        saved = true;
        if (postEvent == false) showCapturedView(false);
        else listener.cameraSelectCancelled();
    }

    public void sharePressed() {
        if (null == listener) Timber.e("Listener must not be null");
        else {
            if (null != currentImagePath) listener.shareImage(currentImagePath);
        }
    }

    public void onCameraImageCaptured(String imagePath) {
        saved = false;
        // Only camera captures get a save button. Gallery images already exist in the gallery, so
        // onGalleryImageSelected hides it.
        saveButton.setVisibility(View.VISIBLE);
        showImage(imagePath);
    }

    public void onGalleryImageSelected(String imagePath) {
        saved = true;
        saveButton.setVisibility(View.GONE);
        showImage(imagePath);
    }

    public void showImage(String imagePath) {
        currentImagePath = imagePath;
        // The first view to show an image creates the shared instance with its own context, and
        // later views reuse it. Load failures are only logged.
        if (picasso == null) {
            picasso = new Picasso.Builder(getContext())
                    .listener((loader, uri, e) -> Timber.e(e, "Image failed: %s", uri.toString()))
                    .build();
        }
        // fit() waits until imageView has been measured and scales the image to its bounds.
        // centerCrop then fills those bounds and crops whatever overflows.
        picasso.load(imagePath).fit().centerCrop().into(imageView);
        showCapturedView(true);
    }

    public void reset() {
        // This hides the overlay at once, without animating, and leaves currentImagePath and saved
        // unchanged.
        capturedContainer.setVisibility(View.GONE);
    }

    private void showCapturedView(boolean show) {
        // The overlay fades from 0 to 1 when shown and from 1 to 0 when hidden, over 300 ms. It is
        // made visible at the start so a fade-out can be seen, and it is set GONE only at the end
        // of a hide.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
        alphaAnim.addUpdateListener(valueAnimator ->
                capturedContainer.setAlpha((float) valueAnimator.getAnimatedValue()));
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                capturedContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                capturedContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alphaAnim.setDuration(300);
        alphaAnim.start();
    }

    /* PICTURE HANDLING */
    public void deletePicture(String path) {
        File file = new File(path.replace("file://", ""));
        file.delete();
    }

    public void setPostEvent(boolean postEvent) {
        this.postEvent = postEvent;
    }

    /**
     * The injector fills this with the five action buttons, and setupView then gives each one the
     * same typeface.
     */
    List<Button> buttonsForStyling;

}
