package com.elsario.rollsroyce.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.model.attributes.animations.AnimationAttribute;
import com.elsario.rollsroyce.data.model.elements.Element;
import com.elsario.rollsroyce.data.model.elements.RRImageElement;
import com.elsario.rollsroyce.data.model.elements.RRLinkedTextElement;
import com.elsario.rollsroyce.data.model.elements.RRSolidBackgroundElement;
import com.elsario.rollsroyce.data.model.elements.RRWelcomeIconsElement;
import com.elsario.rollsroyce.ui.helper.ElementHelper;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRAnimatedView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRAnimationCallback;
import com.elsario.rollsroyce.util.exceptions.SectionNotFoundException;
import com.elsario.rollsroyce.util.exceptions.ViewTypeNotImplementedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import timber.log.Timber;

/**
 * One page of a sub section. Its elements' views are stacked in a centred column, solid
 * backgrounds fill the page behind it, and static elements go to the StaticLayoutListener instead.
 * The pager adapter hands over the page's parallax observable and the listener before the
 * fragment is added, and drives the page's animations.
 */
public class ContentFragment extends Fragment {

    public interface StaticLayoutListener {
        void addStaticView(View elementView);
    }

    private static final String ARG_SECTION = "section";
    private static final String ARG_SUB_SECTION = "sub_section";
    private static final String ARG_PAGE = "page";

    public static ContentFragment newInstance(String section, String subSection, int page) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION, section);
        args.putString(ARG_SUB_SECTION, subSection);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject ContentController contentController;

    private Observable<Float> mParallaxObservable;
    private StaticLayoutListener mStaticLayoutListener;

    /** Each element's view with its element, static ones included. */
    private final List<View> mElementViews = new ArrayList<>();
    private final List<Element> mElements = new ArrayList<>();
    private final List<View> mStaticViews = new ArrayList<>();
    private final List<RRAnimatedView> mAnimatedViews = new ArrayList<>();
    private final List<ValueAnimator> mAnimators = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mViewCreated;
    /** A post-in asked for before the view existed; run in onViewCreated. */
    private boolean mPostInPending;
    private RRAnimationCallback mPendingCallback;

    public void setParallaxObservable(Observable<Float> parallaxObservable) {
        mParallaxObservable = parallaxObservable;
    }

    public void setStaticLayoutListener(StaticLayoutListener listener) {
        mStaticLayoutListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RRApp.get(getActivity()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(getActivity());
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_VERTICAL);
        column.setPadding(0, getResources().getDimensionPixelSize(R.dimen.page_padding_top), 0,
                getResources().getDimensionPixelSize(R.dimen.page_padding_bottom));
        page.addView(column);

        // A fragment the FragmentManager restored on its own has not been handed these yet.
        Observable<Float> parallax = mParallaxObservable != null ? mParallaxObservable : Observable.just(0f);

        for (Element element : loadElements()) {
            View view;
            try {
                view = ElementHelper.getView(getActivity(), element, parallax);
            } catch (ViewTypeNotImplementedException e) {
                Timber.e(e, "No view for element %s", e.getMessage());
                continue;
            }
            if (element instanceof RRLinkedTextElement) {
                final String linkUrl = ((RRLinkedTextElement) element).getLinkUrl();
                view.setOnClickListener(v -> openLink(linkUrl));
            }
            if (element.isStatic() && mStaticLayoutListener != null) {
                // Handed over after the current layout pass: pages are made while the pager
                // measures, and a view added elsewhere then would not be laid out.
                final View staticView = view;
                final StaticLayoutListener listener = mStaticLayoutListener;
                mHandler.post(() -> {
                    if (mStaticViews.contains(staticView)) {
                        listener.addStaticView(staticView);
                    }
                });
                mStaticViews.add(view);
            } else if (element instanceof RRSolidBackgroundElement) {
                // Behind the column, filling the page.
                page.addView(view, page.indexOfChild(column));
            } else if (element instanceof RRImageElement || element instanceof RRWelcomeIconsElement) {
                // These size themselves from the room they get, so they share what is left.
                column.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            } else {
                column.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mElementViews.add(view);
            mElements.add(element);
            if (view instanceof RRAnimatedView) {
                mAnimatedViews.add((RRAnimatedView) view);
            }
        }
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        if (mPostInPending) {
            mPostInPending = false;
            RRAnimationCallback callback = mPendingCallback;
            mPendingCallback = null;
            startPostInAnimation(callback);
        }
    }

    @Override
    public void onDestroyView() {
        cancelAnimations();
        // Static views live outside the page, so they are taken away with it (one not handed over
        // yet never will be); a page made again adds its own anew.
        for (View staticView : mStaticViews) {
            if (staticView.getParent() instanceof ViewGroup) {
                ((ViewGroup) staticView.getParent()).removeView(staticView);
            }
        }
        mStaticViews.clear();
        mElementViews.clear();
        mElements.clear();
        mAnimatedViews.clear();
        mViewCreated = false;
        super.onDestroyView();
    }

    private List<Element> loadElements() {
        Bundle args = getArguments();
        try {
            List<List<Element>> pages = contentController.getSection(args.getString(ARG_SECTION))
                    .getSubSection(args.getString(ARG_SUB_SECTION)).getPages();
            int page = args.getInt(ARG_PAGE);
            if (pages != null && page < pages.size() && pages.get(page) != null) {
                return pages.get(page);
            }
            Timber.e("No page %d in %s / %s", page, args.getString(ARG_SECTION), args.getString(ARG_SUB_SECTION));
        } catch (SectionNotFoundException e) {
            Timber.e(e, "" + e.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * "mailto:" links and web links go to the activity's email and external handlers, anything
     * else is an internal link.
     */
    private void openLink(String linkUrl) {
        if (!(getActivity() instanceof BaseSectionActivity) || linkUrl == null) {
            Timber.e("Can't open link %s", linkUrl);
            return;
        }
        BaseSectionActivity activity = (BaseSectionActivity) getActivity();
        if (linkUrl.startsWith("mailto:")) {
            activity.handleEmailLink(linkUrl.substring("mailto:".length()));
        } else if (linkUrl.startsWith("http://") || linkUrl.startsWith("https://")) {
            activity.handleExternalLink(linkUrl);
        } else {
            activity.handleInternalLink(linkUrl);
        }
    }

    /**
     * Runs the elements' own animations and the post-in of every RRAnimatedView, each told the
     * callback; with no RRAnimatedView on the page the callback is told at once. Asked before the
     * view exists, it runs once the view is created.
     */
    public void startPostInAnimation(RRAnimationCallback callback) {
        if (!mViewCreated) {
            mPostInPending = true;
            mPendingCallback = callback;
            return;
        }
        // A new post-in replaces the element animations of the last one.
        cancelElementAnimators();
        for (int i = 0; i < mElementViews.size(); i++) {
            for (AnimationAttribute animation : mElements.get(i).getAnimations()) {
                ValueAnimator animator = ElementHelper.handleAnimationOnView(animation, mElementViews.get(i));
                if (animator != null) {
                    mAnimators.add(animator);
                }
            }
        }
        if (mAnimatedViews.isEmpty()) {
            if (callback != null) {
                callback.onAnimationEnd();
            }
        } else {
            for (RRAnimatedView animatedView : mAnimatedViews) {
                animatedView.startPostInAnimation(callback);
            }
        }
    }

    public void startPreOutAnimation(RRAnimationCallback callback) {
        for (RRAnimatedView animatedView : mAnimatedViews) {
            animatedView.startPreOutAnimation(callback);
        }
    }

    /**
     * Cancels what is running and a post-in still waiting for the view.
     */
    public void cancelAnimations() {
        mPostInPending = false;
        mPendingCallback = null;
        cancelElementAnimators();
        for (RRAnimatedView animatedView : mAnimatedViews) {
            animatedView.cancelAnimations();
        }
    }

    private void cancelElementAnimators() {
        for (ValueAnimator animator : mAnimators) {
            animator.cancel();
        }
        mAnimators.clear();
    }
}
