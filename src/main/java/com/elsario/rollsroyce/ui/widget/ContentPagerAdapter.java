/*
 * Feeds the vertical content pager one ContentFragment per page of the current sub section, and
 * keeps one BehaviorSubject of parallax offsets per page, which updateScrollPosition writes and
 * each fragment reads. replaceWith swaps the data, rebuilds every page and asks for page 0's
 * post-in animation. instantiateItem registers fragments as they are created, so an animation
 * asked for before its fragment exists waits in mPendingPostIn and runs once a fragment is
 * instantiated.
 */
package com.elsario.rollsroyce.ui.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;
import com.elsario.rollsroyce.ui.ContentFragment;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRAnimationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.BehaviorSubject;

/** A sub section's pages, each with a parallax subject: 0 shown, 1 above, -1 below. */
public class ContentPagerAdapter extends FragmentStatePagerAdapter {

    private final ContentFragment.StaticLayoutListener mListener;
    private final RRAnimationCallback mPostInCallback;
    private final List<BehaviorSubject<Float>> mParallax = new ArrayList<>();
    private final Map<Integer, ContentFragment> mFragments = new HashMap<>();
    private Section mSection;
    private SubSection mSubSection;
    /** -1 when no post-in waits for its fragment. */
    private int mPendingPostIn = -1;

    public ContentPagerAdapter(FragmentManager fm, SmoothVerticalViewPager pager,
            ContentFragment.StaticLayoutListener listener) {
        super(fm);
        mListener = listener;
        // Turns pager scrolling back on when a post-in animation runs to its end.
        mPostInCallback = () -> pager.enableScroll(true);
    }

    public void replaceWith(Section section, SubSection subSection) {
        mSection = section;
        mSubSection = subSection;
        mParallax.clear();
        for (int i = 0; i < subSection.getPages().size(); i++) {
            // Seeded with -i, so page 0 starts at 0 and page 2 at -2; a BehaviorSubject replays
            // its latest value to a fragment that subscribes later.
            mParallax.add(BehaviorSubject.create((float) -i));
        }
        notifyDataSetChanged();
        // If page 0 has no registered fragment yet, this only records 0 as pending for
        // instantiateItem to run.
        triggerPostInAnimation(0);
    }

    @Override
    public Fragment getItem(int position) {
        return ContentFragment.newInstance(mSection.getTitle(), mSubSection.getTitle(), position);
    }

    @Override
    public int getCount() {
        return mParallax.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so fragments of
        // the previous sub section are not reused.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ContentFragment fragment = (ContentFragment) super.instantiateItem(container, position);
        fragment.setParallaxObservable(mParallax.get(position).asObservable());
        fragment.setStaticLayoutListener(mListener);
        mFragments.put(position, fragment);
        // Retries the pending post-in on every instantiation; with -1 pending, the lookup misses
        // and nothing runs.
        triggerPostInAnimation(mPendingPostIn);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public void updateScrollPosition(int position, float offset) {
        // Positions at or past getCount are ignored, since get would throw for them.
        if (position < getCount()) {
            mParallax.get(position).onNext(offset);
        }
    }

    public void triggerPostInAnimation(int position) {
        ContentFragment fragment = mFragments.get(position);
        // The position is kept only when its fragment is missing; finding the fragment clears any
        // earlier pending request.
        mPendingPostIn = fragment == null ? position : -1;
        if (fragment != null) {
            fragment.startPostInAnimation(mPostInCallback);
        }
    }

    public void triggerPreOutAnimation(int position) {
        if (mFragments.get(position) != null) {
            mFragments.get(position).startPreOutAnimation(null);
        }
    }

    public void cancelAnimations(int position) {
        // Drops a pending post-in for this page, so it does not start later when the fragment
        // appears.
        if (mPendingPostIn == position) {
            mPendingPostIn = -1;
        }
        if (mFragments.get(position) != null) {
            mFragments.get(position).cancelAnimations();
        }
    }
}
