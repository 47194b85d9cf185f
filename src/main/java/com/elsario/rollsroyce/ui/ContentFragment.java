/*
 * Builds one content page from the section, sub section and page index in its arguments. Each
 * element becomes a view through ElementHelper. Static views go to the host's listener, solid
 * backgrounds go behind the column, and everything else goes into the column. Element animations
 * are only recorded while building; startPostInAnimation runs them, deferring when called before
 * the view exists. onDestroyView cancels animations and detaches static views from wherever the
 * listener put them.
 */
package com.elsario.rollsroyce.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.model.elements.Element;
import com.elsario.rollsroyce.data.model.elements.RRImageElement;
import com.elsario.rollsroyce.data.model.elements.RRLinkedTextElement;
import com.elsario.rollsroyce.data.model.elements.RRSolidBackgroundElement;
import com.elsario.rollsroyce.data.model.elements.RRWelcomeIconsElement;
import com.elsario.rollsroyce.ui.helper.ElementHelper;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRAnimatedView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRAnimationCallback;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRWelcomeIconsView;
import com.elsario.rollsroyce.util.exceptions.SectionNotFoundException;
import com.elsario.rollsroyce.util.exceptions.ViewTypeNotImplementedException;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import timber.log.Timber;

/** A page: a centred column of element views over its backgrounds. */
public class ContentFragment extends Fragment {

    public interface StaticLayoutListener {
        void addStaticView(View elementView);
    }

    /**
     * Page is a zero-based index into the sub section's pages. The arguments survive recreation,
     * so a restored fragment rebuilds the same page.
     */
    public static ContentFragment newInstance(String section, String subSection, int page) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString("section", section);
        args.putString("sub_section", subSection);
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject ContentController contentController;

    // Unset in restored fragments.
    private Observable<Float> mParallaxObservable = Observable.just(0f);
    private StaticLayoutListener mStaticLayoutListener;

    /**
     * Holds one runnable per element animation, built in onCreateView and run again on each
     * startPostInAnimation.
     */
    private final List<Runnable> mAnimations = new ArrayList<>();
    private final List<View> mStaticViews = new ArrayList<>();
    private final List<RRAnimatedView> mAnimatedViews = new ArrayList<>();
    private final List<ValueAnimator> mAnimators = new ArrayList<>();
    /**
     * Set when startPostInAnimation came before the view existed. onViewCreated replays it and
     * cancelAnimations drops it.
     */
    private RRAnimationCallback mPendingCallback;

    public void setParallaxObservable(Observable<Float> parallaxObservable) {
        mParallaxObservable = parallaxObservable;
    }

    public void setStaticLayoutListener(StaticLayoutListener listener) {
        mStaticLayoutListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RRApp.get(getActivity()).inject(this);
        FrameLayout page = new FrameLayout(getActivity());
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_VERTICAL);
        float dp = getResources().getDisplayMetrics().density;
        // The padding is 72dp on top and 64dp at the bottom; at density 2 that is 144 and 128 px.
        column.setPadding(0, Math.round(72 * dp), 0, Math.round(64 * dp));
        page.addView(column);

        Bundle args = getArguments();
        try {
            // An unknown section or sub section, or a page index out of range, is logged below and
            // leaves the column empty.
            for (Element element : contentController.getSection(args.getString("section"))
                    .getSubSection(args.getString("sub_section")).getPages().get(args.getInt("page"))) {
                View view;
                try {
                    view = ElementHelper.getView(getActivity(), element, mParallaxObservable);
                } catch (ViewTypeNotImplementedException e) {
                    Timber.e(e, "Skipped an element");
                    continue;
                }
                if (element instanceof RRLinkedTextElement) {
                    String url = ((RRLinkedTextElement) element).getLinkUrl();
                    view.setOnClickListener(v -> openLink(url));
                }
                if (element.isStatic() && mStaticLayoutListener != null) {
                    mStaticViews.add(view);
                } else if (element instanceof RRSolidBackgroundElement) {
                    // Inserting at the column's index keeps every background under the column and
                    // in content order: [column] becomes [bg1, column], then [bg1, bg2, column].
                    page.addView(view, page.indexOfChild(column));
                } else {
                    // Images and icon grids get height 0 and weight 1, so they share the height
                    // left after the wrapped views; two such views get half each.
                    boolean fill = element instanceof RRImageElement || element instanceof RRWelcomeIconsElement;
                    column.addView(view, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, fill ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT, fill ? 1 : 0));
                }
                for (var animation : element.getAnimations()) {
                    mAnimations.add(() -> {
                        ValueAnimator animator = ElementHelper.handleAnimationOnView(animation, view);
                        if (animator != null) {
                            mAnimators.add(animator);
                        }
                    });
                }
                if (view instanceof RRAnimatedView) {
                    mAnimatedViews.add((RRAnimatedView) view);
                }
            }
        } catch (SectionNotFoundException | IndexOutOfBoundsException e) {
            Timber.e(e, "No page for %s", args);
        }
        // After the layout pass, so they get laid out.
        container.post(() -> {
            // The list is only filled while a listener is set, so the listener is non-null here.
            for (View view : mStaticViews) {
                mStaticLayoutListener.addStaticView(view);
            }
        });
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPendingCallback != null) {
            startPostInAnimation(mPendingCallback);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the static views keeps them from staying on the host's layout after this
        // page's view is gone.
        cancelAnimations();
        for (View view : mStaticViews) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        mStaticViews.clear();
        super.onDestroyView();
    }

    private void openLink(String url) {
        BaseSectionActivity activity = (BaseSectionActivity) getActivity();
        if (url == null) {
            Timber.e("Link without url");
        } else if (url.startsWith("mailto:")) {
            // The seven characters of "mailto:" are stripped, and the rest is passed on.
            activity.handleEmailLink(url.substring(7));
        } else if (url.matches("(?s)https?://.*")) {
            activity.handleExternalLink(url);
        } else {
            activity.handleInternalLink(url);
        }
    }

    /** With no RRAnimatedView that tells it, the callback is told at once. */
    public void startPostInAnimation(RRAnimationCallback callback) {
        if (getView() == null) {
            mPendingCallback = callback;
            return;
        }
        // Cancelling first means a repeated call restarts the animations instead of stacking a
        // second set of animators.
        cancelAnimations();
        for (Runnable animation : mAnimations) {
            animation.run();
        }
        // The welcome icons' hooks are empty: their fade follows the scroll.
        if (mAnimatedViews.stream().allMatch(view -> view instanceof RRWelcomeIconsView)) {
            callback.onAnimationEnd();
        }
        for (RRAnimatedView view : mAnimatedViews) {
            view.startPostInAnimation(callback);
        }
    }

    /**
     * Only the animated views run an exit; the element animations are not reversed.
     */
    public void startPreOutAnimation(RRAnimationCallback callback) {
        for (RRAnimatedView view : mAnimatedViews) {
            view.startPreOutAnimation(callback);
        }
    }

    public void cancelAnimations() {
        mPendingCallback = null;
        for (ValueAnimator animator : mAnimators) {
            animator.cancel();
        }
        mAnimators.clear();
        for (RRAnimatedView view : mAnimatedViews) {
            view.cancelAnimations();
        }
    }
}
