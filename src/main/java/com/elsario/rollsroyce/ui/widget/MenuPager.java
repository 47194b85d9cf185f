package com.elsario.rollsroyce.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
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

import timber.log.Timber;

/**
 * The section menu: one page per section after the first (menu page = section index - 1), each
 * listing its sub sections by icon and title. A tap opens an unlocked sub section; locked ones
 * are dimmed and marked.
 */
public class MenuPager extends ViewPager {

    public interface MenuActionListener {
        void openSection(String section, String subSection, boolean fromBeacon);
    }

    private static final long ROW_DURATION = 300L;
    private static final long ROW_STAGGER = 80L;
    private static final long PULSE_DURATION = 1000L;
    private static final float LOCKED_ALPHA = 0.4f;

    @Inject ContentController contentController;
    @Inject GateKeeper gateKeeper;
    @Inject RRAssetManager assetManager;

    private MenuActionListener mListener;
    /** Each menu page's column: the section title, then its rows. */
    private final List<LinearLayout> mPages = new ArrayList<>();
    private final List<Row> mRows = new ArrayList<>();

    /** One sub section's line in the menu. */
    private static class Row {
        String section;
        String subSection;
        View view;
        ImageView icon;
        TextView title;
        ValueAnimator pulse;
    }

    public MenuPager(Context context) {
        super(context);
        setupView();
    }

    public MenuPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        if (isInEditMode()) {
            return;
        }
        RRApp.get(getContext()).inject(this);
        List<Section> sections = contentController.getSections();
        for (int i = 1; i < sections.size(); i++) {
            mPages.add(createPage(sections.get(i)));
        }
        setAdapter(new MenuAdapter());
    }

    private LinearLayout createPage(Section section) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.menu_row_padding);
        page.setPadding(padding, padding, padding, padding);

        TextView sectionTitle = createTextView(R.dimen.menu_title_text_size);
        sectionTitle.setText(section.getTitle());
        sectionTitle.setPadding(0, 0, 0, padding * 2);
        page.addView(sectionTitle);

        for (SubSection subSection : section.getSubSections()) {
            page.addView(createRow(section.getTitle(), subSection).view);
        }
        return page;
    }

    private Row createRow(String section, SubSection subSection) {
        final Row row = new Row();
        row.section = section;
        row.subSection = subSection.getTitle();
        int padding = getResources().getDimensionPixelSize(R.dimen.menu_row_padding);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.menu_icon_size);

        LinearLayout rowView = new LinearLayout(getContext());
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
        rowView.setPadding(padding, padding, padding, padding);

        row.icon = new ImageView(getContext());
        row.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rowView.addView(row.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        Picasso.with(getContext())
                .load(assetManager.getFileUri(assetManager.getIconName(RRAssetManager.CONTENT_DIR +
                        subSection.getIconImageName())))
                .into(row.icon);

        row.title = createTextView(R.dimen.menu_row_text_size);
        row.title.setGravity(Gravity.CENTER_VERTICAL);
        row.title.setPadding(padding, 0, 0, 0);
        rowView.addView(row.title);

        rowView.setOnClickListener(v -> onRowClicked(row));
        row.view = rowView;
        mRows.add(row);
        updateLockState(row);
        return row;
    }

    private TextView createTextView(int sizeRes) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.content_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeRes));
        return textView;
    }

    private void onRowClicked(Row row) {
        if (!updateLockState(row)) {
            return;
        }
        if (mListener == null) {
            Timber.e("Listener must not be null");
        } else {
            mListener.openSection(row.section, row.subSection, false);
        }
    }

    /**
     * Shows the row locked or not, as the GateKeeper says now.
     *
     * @return True when the sub section is unlocked.
     */
    private boolean updateLockState(Row row) {
        boolean unlocked = gateKeeper.hasUnlockedSubSection(row.section, row.subSection);
        row.title.setText(unlocked ? row.subSection
                : getContext().getString(R.string.menu_locked_prefix) + row.subSection);
        row.title.setAlpha(unlocked ? 1f : LOCKED_ALPHA);
        if (row.pulse == null) {
            row.icon.setAlpha(unlocked ? 1f : LOCKED_ALPHA);
        }
        return unlocked;
    }

    public void setListener(MenuActionListener listener) {
        mListener = listener;
    }

    /**
     * A view faded to alpha 0 but still VISIBLE counts as hidden.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE && getAlpha() > 0;
    }

    /**
     * Marks the shown sub section's row in bold and refreshes every row's locked state.
     */
    public void setSection(Section section, SubSection subSection) {
        for (Row row : mRows) {
            boolean current = row.section.equals(section.getTitle()) && row.subSection.equals(subSection.getTitle());
            row.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            updateLockState(row);
        }
    }

    /**
     * Slides each page's title and rows in from the right, one after another.
     */
    public void animateIn() {
        float offset = getResources().getDimension(R.dimen.menu_row_offset);
        for (LinearLayout page : mPages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                child.animate().cancel();
                child.setAlpha(0f);
                child.setTranslationX(offset);
                child.animate().alpha(1f).translationX(0f).setStartDelay(i * ROW_STAGGER).setDuration(ROW_DURATION);
            }
        }
    }

    /**
     * Slides each page's title and rows out to the left, one after another.
     */
    public void animateOut() {
        float offset = getResources().getDimension(R.dimen.menu_row_offset);
        for (LinearLayout page : mPages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                child.animate().cancel();
                child.animate().alpha(0f).translationX(-offset).setStartDelay(i * ROW_STAGGER).setDuration(ROW_DURATION);
            }
        }
    }

    /**
     * Starts or stops a repeating fade of the sub section's icon.
     */
    public void pulse(String section, String subSection, boolean on) {
        for (Row row : mRows) {
            if (!row.section.equals(section) || !row.subSection.equals(subSection)) {
                continue;
            }
            if (row.pulse != null) {
                row.pulse.cancel();
                row.pulse = null;
            }
            if (on) {
                final ImageView icon = row.icon;
                row.pulse = ValueAnimator.ofFloat(1f, 0.3f);
                row.pulse.setDuration(PULSE_DURATION);
                row.pulse.setRepeatCount(ValueAnimator.INFINITE);
                row.pulse.setRepeatMode(ValueAnimator.REVERSE);
                row.pulse.addUpdateListener(valueAnimator -> icon.setAlpha((float) valueAnimator.getAnimatedValue()));
                row.pulse.start();
            } else {
                updateLockState(row);
            }
        }
    }

    /** Hands out the pages built up front; the rows stay reachable while a page is off screen. */
    private class MenuAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
