package com.elsario.rollsroyce.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * The vertical content pager. Scrolling can be switched off while a page animates in, and a drag
 * upwards on the last page tells the OverscrollListener, once per drag.
 */
public class SmoothVerticalViewPager extends VerticalViewPager {

    public interface OverscrollListener {
        void overscrolled();
    }

    private OverscrollListener mOverscrollListener;
    private boolean mScrollEnabled = true;
    private float mOverscrollThreshold;
    private float mDownY;
    private boolean mOverscrollReported;

    public SmoothVerticalViewPager(Context context) {
        super(context);
        setupView();
    }

    public SmoothVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        // Beyond the pager's own drag slop, so the drag has started when the overscroll is told.
        mOverscrollThreshold = Math.max(getResources().getDimension(R.dimen.overscroll_threshold),
                2 * ViewConfiguration.get(getContext()).getScaledPagingTouchSlop());
    }

    public void setOverscrollListener(OverscrollListener listener) {
        mOverscrollListener = listener;
    }

    /**
     * When disabled the pager ignores touches; its pages still get them.
     */
    public void enableScroll(boolean enable) {
        mScrollEnabled = enable;
    }

    public void scrollToTop() {
        setCurrentItem(0, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watched here, so drags that start on a clickable page view count too; after the pager
        // has seen the event, so its drag has begun before the listener hears of the overscroll.
        boolean handled = super.dispatchTouchEvent(ev);
        if (mScrollEnabled) {
            checkOverscroll(ev);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onTouchEvent(ev);
    }

    private void checkOverscroll(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mOverscrollReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mOverscrollReported && mOverscrollListener != null && isOnLastPage()
                        && mDownY - ev.getY() > mOverscrollThreshold) {
                    mOverscrollReported = true;
                    mOverscrollListener.overscrolled();
                }
                break;
            default:
                break;
        }
    }

    private boolean isOnLastPage() {
        return getAdapter() != null && getAdapter().getCount() > 0
                && getCurrentItem() == getAdapter().getCount() - 1;
    }
}
