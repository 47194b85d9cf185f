package com.elsario.rollsroyce.ui.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;
import com.elsario.rollsroyce.ui.ContentFragment;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRAnimationCallback;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;

/**
 * Pages a sub section's pages as ContentFragments. Each page has a parallax subject fed with its
 * offset from the pager's position: 0 when shown, 1 once scrolled up out of view, -1 when waiting
 * below. A finished post-in animation lets the pager scroll again.
 */
public class ContentPagerAdapter extends FragmentStatePagerAdapter {

    private final SmoothVerticalViewPager mPager;
    private final ContentFragment.StaticLayoutListener mStaticLayoutListener;
    private final RRAnimationCallback mPostInCallback;

    private Section mSection;
    private SubSection mSubSection;
    private final List<BehaviorSubject<Float>> mParallaxSubjects = new ArrayList<>();
    private final SparseArray<ContentFragment> mFragments = new SparseArray<>();
    /** Position whose post-in was asked for before its fragment was made, -1 for none. */
    private int mPendingPostIn = -1;

    public ContentPagerAdapter(FragmentManager fm, SmoothVerticalViewPager pager,
            ContentFragment.StaticLayoutListener staticLayoutListener) {
        super(fm);
        mPager = pager;
        mStaticLayoutListener = staticLayoutListener;
        mPostInCallback = () -> mPager.enableScroll(true);
    }

    /**
     * Shows the sub section's pages instead of the current ones, and plays the first page's
     * post-in as soon as it can.
     */
    public void replaceWith(Section section, SubSection subSection) {
        mSection = section;
        mSubSection = subSection;
        mParallaxSubjects.clear();
        for (int i = 0; i < getCount(); i++) {
            // Page i starts i pages below the first.
            mParallaxSubjects.add(BehaviorSubject.create((float) -i));
        }
        notifyDataSetChanged();
        triggerPostInAnimation(0);
    }

    @Override
    public Fragment getItem(int position) {
        return ContentFragment.newInstance(mSection.getTitle(), mSubSection.getTitle(), position);
    }

    @Override
    public int getCount() {
        if (mSubSection == null || mSubSection.getPages() == null) {
            return 0;
        }
        return mSubSection.getPages().size();
    }

    /**
     * Every page is new after replaceWith, so old fragments are always dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ContentFragment fragment = (ContentFragment) super.instantiateItem(container, position);
        fragment.setParallaxObservable(mParallaxSubjects.get(position).asObservable());
        fragment.setStaticLayoutListener(mStaticLayoutListener);
        mFragments.put(position, fragment);
        if (position == mPendingPostIn) {
            mPendingPostIn = -1;
            fragment.startPostInAnimation(mPostInCallback);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mFragments.get(position) == object) {
            mFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Feeds the page's parallax subject; positions without a page are ignored.
     */
    public void updateScrollPosition(int position, float offset) {
        if (position >= 0 && position < mParallaxSubjects.size()) {
            mParallaxSubjects.get(position).onNext(offset);
        }
    }

    public void triggerPostInAnimation(int position) {
        ContentFragment fragment = mFragments.get(position);
        if (fragment != null) {
            fragment.startPostInAnimation(mPostInCallback);
        } else {
            mPendingPostIn = position;
        }
    }

    public void triggerPreOutAnimation(int position) {
        ContentFragment fragment = mFragments.get(position);
        if (fragment != null) {
            fragment.startPreOutAnimation(null);
        }
    }

    public void cancelAnimations(int position) {
        if (mPendingPostIn == position) {
            mPendingPostIn = -1;
        }
        ContentFragment fragment = mFragments.get(position);
        if (fragment != null) {
            fragment.cancelAnimations();
        }
    }
}
