/*
 * Builds a horizontal menu with one prebuilt page per section, skipping the first section, each
 * page holding a title and a tappable Row per sub section. Each Row registers itself in mRows,
 * which setSection, pulse and the lock refresh walk to find rows by section and sub section
 * titles. The adapter only attaches and detaches these fixed pages. Taps on unlocked rows go to
 * the listener set through setListener, which must be set before a row is tapped.
 */
package com.elsario.rollsroyce.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;
import com.elsario.rollsroyce.data.prefs.GateKeeper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/** Section menu: a page per section after the first. */
public class MenuPager extends ViewPager {

    public interface MenuActionListener {
        void openSection(String section, String subSection, boolean fromBeacon);
    }

    @Inject ContentController contentController;
    @Inject GateKeeper gateKeeper;
    @Inject RRAssetManager assetManager;

    private MenuActionListener mListener;
    /**
     * Field initializers run after the super constructor, so resources are available here;
     * mPadding and every Row rely on this value.
     */
    private final float mDp = getResources().getDisplayMetrics().density;
    private final int mPadding = Math.round(12 * mDp);
    private final List<LinearLayout> mPages = new ArrayList<>();
    private final List<Row> mRows = new ArrayList<>();

    public MenuPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before getSections and before any Row is built, since both use the injected
        // fields.
        RRApp.get(context).inject(this);
        List<Section> sections = contentController.getSections();
        // Starts at index 1, so the first section gets no page; with an empty section list,
        // subList(1, 0) throws.
        for (Section section : sections.subList(1, sections.size())) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setPadding(mPadding, mPadding, mPadding, mPadding);
            TextView title = createTextView(28);
            title.setText(section.getTitle());
            // Double padding under the title separates it from the rows.
            title.setPadding(0, 0, 0, mPadding * 2);
            page.addView(title);
            for (SubSection subSection : section.getSubSections()) {
                // Each Row adds itself to mRows in its own constructor.
                page.addView(new Row(section.getTitle(), subSection));
            }
            mPages.add(page);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built once and re-added on demand; destroyItem removes them so a page
                // never has two parents.
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is also its own key object.
                return view == object;
            }
        });
    }

    private TextView createTextView(float sp) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        return view;
    }

    public void setListener(MenuActionListener listener) {
        mListener = listener;
    }

    /** Faded out counts as hidden. */
    public boolean isVisible() {
        return getVisibility() == VISIBLE && getAlpha() > 0;
    }

    /** Bolds the shown row; refreshes the locks. */
    public void setSection(Section section, SubSection subSection) {
        for (Row row : mRows) {
            // Rows are matched by titles only, so every row whose section and sub section titles
            // match is bolded and all others are set back to normal.
            row.title.setTypeface(null, row.section.equals(section.getTitle())
                    && row.subSection.equals(subSection.getTitle()) ? Typeface.BOLD : Typeface.NORMAL);
            // Re-reads the gate keeper, so a sub section unlocked since the last call loses its
            // locked label.
            row.updateLock();
        }
    }

    public void animateIn() {
        animateRows(true);
    }

    public void animateOut() {
        animateRows(false);
    }

    private void animateRows(boolean in) {
        for (LinearLayout page : mPages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                // Cancelling first stops a quick in-then-out from leaving two animations fighting
                // over the same child.
                child.animate().cancel();
                if (in) {
                    // Only the in direction resets the start state; out animates from wherever the
                    // child currently is.
                    child.setAlpha(0f);
                    child.setTranslationX(40 * mDp);
                }
                // Child i waits i × 80ms: on a page with a title and three rows the last row
                // starts at 240ms and settles at 540ms. Out fades while sliding 40dp left.
                child.animate().alpha(in ? 1 : 0).translationX(in ? 0 : -40 * mDp).setStartDelay(i * 80L).setDuration(300L);
            }
        }
    }

    public void pulse(String section, String subSection, boolean on) {
        for (Row row : mRows) {
            if (row.section.equals(section) && row.subSection.equals(subSection)) {
                // Cancel first so a repeated on restarts the pulse; updateLock then restores the
                // icon alpha, which cancel leaves mid-fade.
                row.pulse.cancel();
                row.updateLock();
                if (on) {
                    row.pulse.start();
                }
            }
        }
    }

    private class Row extends LinearLayout {
        final String section, subSection;
        final ImageView icon = new ImageView(getContext());
        final TextView title = createTextView(20);
        /**
         * Alpha goes from 1 to 0.3 over one second; the constructor makes it repeat forever in
         * reverse, so it breathes until cancelled.
         */
        final ObjectAnimator pulse = ObjectAnimator.ofFloat(icon, ALPHA, 1f, 0.3f).setDuration(1000L);

        Row(String section, SubSection sub) {
            super(MenuPager.this.getContext());
            this.section = section;
            this.subSection = sub.getTitle();
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(mPadding, mPadding, mPadding, mPadding);
            addView(icon, Math.round(48 * mDp), Math.round(48 * mDp));
            // The icon path is built from the sub section's icon name under the content directory
            // and loaded asynchronously by Picasso.
            Picasso.with(getContext()).load(assetManager.getFileUri(assetManager.getIconName(
                    RRAssetManager.CONTENT_DIR + sub.getIconImageName()))).into(icon);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setPadding(mPadding, 0, 0, 0);
            addView(title);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            setOnClickListener(v -> {
                // The lock is checked again at tap time, so a locked row only refreshes its label
                // and opens nothing.
                if (updateLock()) {
                    mListener.openSection(section, subSection, false);
                }
            });
            // Sets the initial label and alpha before the row is first shown.
            updateLock();
            mRows.add(this);
        }

        /** True when unlocked. */
        boolean updateLock() {
            boolean unlocked = gateKeeper.hasUnlockedSubSection(section, subSection);
            title.setText((unlocked ? "" : "Locked · ") + subSection);
            title.setAlpha(unlocked ? 1f : 0.4f);
            // While the pulse runs it owns the icon alpha, so only the title is dimmed.
            if (!pulse.isStarted()) {
                icon.setAlpha(unlocked ? 1f : 0.4f);
            }
            return unlocked;
        }
    }
}
