package com.elsario.rollsroyce.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/** The content pager: scrolling can be switched off, and an upward drag on the last page overscrolls. */
public class SmoothVerticalViewPager extends VerticalViewPager {

    public interface OverscrollListener {
        void overscrolled();
    }

    private OverscrollListener mOverscrollListener;
    private boolean mScrollEnabled = true;
    private final float mOverscrollThreshold;
    private float mDownY;
    private boolean mOverscrollReported;

    public SmoothVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Past the pager's own drag slop, so its drag has started when the listener is told.
        mOverscrollThreshold = Math.max(32 * getResources().getDisplayMetrics().density,
                2 * ViewConfiguration.get(context).getScaledPagingTouchSlop());
    }

    public void setOverscrollListener(OverscrollListener listener) {
        mOverscrollListener = listener;
    }

    public void enableScroll(boolean enable) {
        mScrollEnabled = enable;
    }

    public void scrollToTop() {
        setCurrentItem(0, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watched here so drags from clickable pages count, after the pager has seen the event.
        boolean handled = super.dispatchTouchEvent(ev);
        if (!mScrollEnabled) {
            return handled;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mOverscrollReported = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mOverscrollReported
                && getCurrentItem() == getAdapter().getCount() - 1 && mDownY - ev.getY() > mOverscrollThreshold) {
            mOverscrollReported = true;
            mOverscrollListener.overscrolled();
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
}
