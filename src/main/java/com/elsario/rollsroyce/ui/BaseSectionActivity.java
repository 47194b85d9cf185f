/*
 * A full-screen activity that shows one subsection of content in a vertical pager, with a menu
 * pager overlay, a camera and gallery overlay, a sliding back-to-top bar, a scroll bar, and a
 * background chosen per subsection (looping video, animated paint colour or bitmap). onCreate
 * reads the section and subsection indices from the intent and calls loadSection, which fills the
 * adapter and sets the background. Opening a different section starts a new activity through
 * newInstance after a delay, then finishes this one. Pager callbacks drive per-page animations in
 * ContentPagerAdapter and move the scroll bar. BeaconService is bound from onStart to onStop, and
 * a beacon request that arrives while the menu is open is held until the menu button is pressed.
 */
package com.elsario.rollsroyce.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.analytics.RRAnalytics;
import com.elsario.rollsroyce.data.ContentController;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.beacons.BeaconService;
import com.elsario.rollsroyce.data.model.Section;
import com.elsario.rollsroyce.data.model.SubSection;
import com.elsario.rollsroyce.data.model.beacons.BeaconZone;
import com.elsario.rollsroyce.ui.cameracapture.CameraSelectView;
import com.elsario.rollsroyce.ui.paint.PaintBackgroundColorManager;
import com.elsario.rollsroyce.ui.widget.ContentPagerAdapter;
import com.elsario.rollsroyce.ui.widget.MenuPager;
import com.elsario.rollsroyce.ui.widget.SmoothVerticalViewPager;
import com.elsario.rollsroyce.ui.widget.TextureVideoView;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRBouncyChevronView;
import com.elsario.rollsroyce.util.BeaconUtils;
import com.elsario.rollsroyce.util.TypefaceManager;
import com.elsario.rollsroyce.util.exceptions.SectionNotFoundException;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import timber.log.Timber;

public class BaseSectionActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, ContentFragment.StaticLayoutListener,
        CameraSelectView.CameraSelectListener, MenuPager.MenuActionListener, SmoothVerticalViewPager.OverscrollListener {
    /**
     * Packs the section and subsection indices under the same keys that onCreate reads. The intent
     * always targets SectionActivity, whichever class calls this.
     */
    public static Intent newInstance(Context context, int section, int subsection) {
        Intent i = new Intent(context, SectionActivity.class);
        i.putExtra("bundle_section", section);
        i.putExtra("bundle_subsection", subsection);
        return i;
    }

    // Injected dependencies
    @Inject ContentController contentController;
    /**
     * These fields are filled by RRApp.get(this).inject(this) in onCreate, so code earlier in
     * onCreate must not read them.
     */
    @Inject Bus bus;
    @Inject RRAssetManager assetManager;
    @Inject TypefaceManager typefaceManager;

    // Views bound by BaseSectionActivity$$ViewInjector
    FrameLayout mRootLayout;
    DrawerLayout mDrawerLayout;
    SmoothVerticalViewPager mVerticalPager;
    MenuPager mMenuPager;
    ImageView mMenuImage;
    CameraSelectView mCameraSelectView;
    /**
     * After setBackground inflates this stub and injection runs again, the stub is no longer in
     * the view tree and this field becomes null. That null is what keeps the stub from being
     * inflated a second time.
     */
    ViewStub mVideoStub;
    RelativeLayout mVideoContainer;
    TextureVideoView mTextureVideoView;
    View mPaintView;
    RRBouncyChevronView mChevron;
    View mScrollBar;
    View mBackToTop;
    FrameLayout mStaticContainer;

    /**
     * Created in onCreate. onPause and all the pager callbacks dereference it.
     */
    private ContentPagerAdapter mContentPagerAdapter;
    /**
     * True from a successful bindService until unbinding, so onStop unbinds once per bind.
     */
    boolean mBound = false;
    private BeaconService mBeaconService;

    private PaintBackgroundColorManager mPaintBackgroundColorManager;
    /**
     * Set in onPause when video was playing. onResume then rebuilds the background through
     * setBackground, which restarts playback, and clears the flag.
     */
    private boolean mResumeVideo;
    String mCurrentPhotoPath;
    private ValueAnimator mMenuImageAnimator;
    /**
     * The section and subsection on screen. They stay null until loadSection succeeds, and
     * onSaveInstanceState, onBackPressed, toggleMenuPressed and openSection all dereference them.
     */
    private Section mSection;
    private SubSection mSubSection;
    /**
     * The titles of a beacon request deferred while the menu was open. toggleMenuPressed opens
     * this section and then clears both fields.
     */
    private String mPreparedSection;
    private String mPreparedSubSection;
    List<TextView> textViewsForFont;
    /**
     * Static, so every instance of this class shares it, including the one started to replace this
     * activity on a section change.
     */
    protected static BeaconZone sPreviousBeaconZone;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to BeaconService, cast the IBinder and get the BeaconService instance
            BeaconService.BeaconBinder binder = (BeaconService.BeaconBinder) service;
            // This callback runs asynchronously after bindService, so mBeaconService is null until
            // it arrives.
            mBeaconService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The binding stays until onStop unbinds it; the service connects again if restarted.
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later, sticky immersive mode hides both the navigation bar and the status
        // bar, and a swipe shows them only briefly. Older versions hide just the status bar.
        // onResume applies the same flags again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the injector finds its views in the content view
        // that call sets.
        ButterKnife.inject(this);
        RRApp.get(this).inject(this);

        BeaconUtils.enableBluetooth(this);

        // Locking the drawer closed stops it from being opened by a swipe from the edge.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mMenuPager.setListener(this);
        mCameraSelectView.setListener(this);
        mContentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), mVerticalPager, this);
        mVerticalPager.setAdapter(mContentPagerAdapter);
        mVerticalPager.setOnPageChangeListener(this);
        mVerticalPager.setOverscrollListener(this);

        // Starts the back-to-top bar hidden below the bottom edge, using a negative bottom margin
        // equal to its height. toggleBackToTop later animates that margin between this value and
        // 0.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mBackToTop.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, -getResources().getDimensionPixelSize(R.dimen.back_to_top_height));
        mBackToTop.setLayoutParams(lp);

        // Sets the GillAltOneLight typeface on each injected text view; here that is only the
        // back-to-top label.
        ButterKnife.apply(textViewsForFont, new ButterKnife.Action<TextView>() {
            @Override
            public void apply(TextView textView, int index) {
                textView.setTypeface(typefaceManager.getTypeface("GillAltOneLight"));
            }
        });

        List<Section> sections = contentController.getSections();

        int section = 0;
        int subsection = 0;

        // With no extras, both indices stay 0 and the first subsection of the first section is
        // shown.
        if (getIntent().getExtras() != null) {
            section = getIntent().getExtras().getInt("bundle_section", 0);
            subsection = getIntent().getExtras().getInt("bundle_subsection", 0);
        }

        // The menu pager is offset by one from the section list: section 2 selects menu page 1,
        // and section 0 passes -1. prepareForSectionLoad uses the same offset.
        mMenuPager.setCurrentItem(section-1);
        // Turns the indices into titles with List.get, so an index past either list throws
        // IndexOutOfBoundsException. loadSection then resolves the titles back into model objects.
        loadSection(sections.get(section).getTitle(), sections.get(section).getSubSections().get(subsection).getTitle());
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, BeaconService.class);
        // mBound takes the return value of bindService, so a bind that fails leaves it false and
        // onStop skips unbinding.
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Restarts the colour animation that onPause stopped. The manager exists only once the
        // Paint Introduction background has been shown.
        if (mPaintBackgroundColorManager != null) {
            mPaintBackgroundColorManager.start();
        }

        // mTextureVideoView is non-null only after the video stub has been inflated, so this check
        // also covers subsections that have never shown video.
        if (mResumeVideo && mTextureVideoView != null) {
            setBackground();
            mResumeVideo = false;
        }
    }

    @Override
    protected void onPause() {
        if (mTextureVideoView != null && mTextureVideoView.isPlaying()) {
            mResumeVideo = true;
            mTextureVideoView.stop();
        }

        if (mPaintBackgroundColorManager != null) {
            mPaintBackgroundColorManager.stop();
        }
        // loadSection turns pager scrolling off, and pausing turns it back on.
        mContentPagerAdapter.cancelAnimations(0);
        mVerticalPager.enableScroll(true);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores indices, not titles, under the newInstance keys. This needs mSection and
        // mSubSection to be set, which happens only after a successful loadSection.
        outState.putInt("bundle_section", contentController.getSectionIndex(mSection.getTitle()));
        outState.putInt("bundle_subsection", contentController.getSubSectionIndex(mSection.getTitle(), mSubSection.getTitle()));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbind from the service
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu first, then the camera overlay, and only when neither is visible
        // does it leave the activity.
        if (mMenuPager.isVisible()) {
            toggleMenu(false, true, mSection.getTitle(), mSubSection.getTitle());
        } else if (mCameraSelectView.isVisible()) {
            toggleCamera();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When a beacon has prepared a section, this opens it as a non-beacon request so it is not
     * deferred again. It then toggles the menu without the fade and pulses the prepared titles
     * rather than the current ones. Both prepared fields are cleared afterwards, so the next press
     * acts normally.
     */
    public void toggleMenuPressed() {
        if (mPreparedSection != null) {
            openSection(mPreparedSection, mPreparedSubSection, false);
        }
        toggleMenu(!mMenuPager.isVisible(), mPreparedSection == null,
                mPreparedSection == null ? mSection.getTitle() : mPreparedSection,
                mPreparedSubSection == null ? mSubSection.getTitle() : mPreparedSubSection);
        mPreparedSection = null;
        mPreparedSubSection = null;
    }

    public void toggleMenu(boolean show, boolean fade, String section, String subsection) {
        // The menu button stays disabled until the alpha animator ends or is cancelled, so toggles
        // cannot overlap while one is running.
        mMenuImage.setEnabled(false);
        ValueAnimator vpa = null;
        if (show) {
            mMenuPager.setSection(mSection, mSubSection);
            mMenuPager.setVisibility(View.VISIBLE);
            vpa = ValueAnimator.ofFloat(0f, 1f);
            mMenuPager.animateIn();
            mMenuPager.pulse(section, subsection, true);
        } else {
            mMenuPager.animateOut();
            mMenuPager.pulse(section, subsection, false);
            // Without fade no alpha animator is built, and only animateOut and pulse act on the
            // menu pager.
            if (fade) {
                vpa = ValueAnimator.ofFloat(mMenuPager.getAlpha(), 0f);
                vpa.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) {}
                    @Override public void onAnimationCancel(Animator animator) {}
                    @Override public void onAnimationRepeat(Animator animator) {}
                    @Override public void onAnimationEnd(Animator animator) {
                        mMenuPager.setVisibility(View.GONE);
                    }
                });
                // The fade starts 1400 ms after the call and runs for 700 ms, so the pager goes
                // GONE about 2100 ms after the call.
                vpa.setStartDelay(1400L);
            }
        }

        if (null != vpa) {
            vpa.setDuration(700L);
            vpa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mMenuPager.setAlpha((Float) valueAnimator.getAnimatedValue());
                }
            });
            vpa.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {}
                @Override public void onAnimationCancel(Animator animator) {
                    mMenuImage.setEnabled(true);
                }
                @Override public void onAnimationRepeat(Animator animator) {}
                @Override public void onAnimationEnd(Animator animator) {
                    mMenuImage.setEnabled(true);
                }
            });
            vpa.start();
        }
    }

    /**
     * Showing resets the overlay, makes it visible and fades its alpha from 0 to 1 over
     * ValueAnimator's default 300 ms. Hiding waits 500 ms, fades from 1 to 0 and then sets the
     * overlay GONE.
     */
    public void toggleCamera() {
        ValueAnimator vpa;

        if (!mCameraSelectView.isVisible()) {
            mCameraSelectView.reset();
            mCameraSelectView.setVisibility(View.VISIBLE);
            vpa = ValueAnimator.ofFloat(0f, 1f);
        } else {
            vpa = ValueAnimator.ofFloat(1f, 0f);
            vpa.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {}
                @Override public void onAnimationCancel(Animator animator) {}
                @Override public void onAnimationRepeat(Animator animator) {}
                @Override public void onAnimationEnd(Animator animator) {
                    mCameraSelectView.setVisibility(View.GONE);
                }
            });
            vpa.setStartDelay(500L);
        }
        vpa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCameraSelectView.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });
        vpa.start();
    }

    public void backToTop() {
        // The bar appears only after overscrolling past the last page, so the pre-out animation is
        // run on the last page (count minus 1) before the pager jumps to the top.
        mContentPagerAdapter.triggerPreOutAnimation(mContentPagerAdapter.getCount() - 1);
        toggleBackToTop(false);
        mVerticalPager.scrollToTop();
        RRAnalytics.trackButtonPress("back to top");
    }

    /**
     * Only one margin animation runs at a time. A new toggle cancels the running one and starts
     * from the current margin. With a 120 px bar, showing animates -120 to 0, and hiding from -40
     * animates -40 to -120, each over 500 ms.
     */
    private ValueAnimator backToTopAnimator;

    private void toggleBackToTop(boolean show) {
        if (backToTopAnimator != null) {
            backToTopAnimator.cancel();
        }
        // lp is the view's own LayoutParams object. It is changed on every frame and set back on
        // the view so that layout runs again.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBackToTop.getLayoutParams();
        backToTopAnimator = ValueAnimator.ofInt(lp.bottomMargin,
                (show ? 0 : -getResources().getDimensionPixelSize(R.dimen.back_to_top_height)));
        backToTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, (Integer)valueAnimator.getAnimatedValue());
                mBackToTop.setLayoutParams(lp);
            }
        });
        backToTopAnimator.setDuration(500);
        backToTopAnimator.start();
    }

    /**
     * Computed in onPageScrolled and reapplied in onPageScrollStateChanged, because positions set
     * with setTop and setBottom are replaced on the view's next layout pass.
     */
    int scrollBarPosition = 0;
    int scrollBarHeight;

    private ValueAnimator scrollbarAnimator;
    /**
     * Clears scrollbarAnimator when its animation finishes or is cancelled. cancel() delivers
     * these callbacks before the caller assigns the replacement animator, so the new reference is
     * not wiped.
     */
    private Animator.AnimatorListener scrollAnimatorListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animator) {}
        @Override public void onAnimationEnd(Animator animator) {
            scrollbarAnimator = null;
        }
        @Override public void onAnimationCancel(Animator animator) {
            scrollbarAnimator = null;
        }
        @Override public void onAnimationRepeat(Animator animator) {}
    };

    @Override
    public void openSection(final String section, final String subsection, boolean fromBeacon) {
        Timber.d("Opening section: " + section +", subsection: " + subsection);
        // A beacon request is deferred only while the menu is open. Otherwise the menu is hidden,
        // with the fade applied only when the target is the section already shown.
        if (fromBeacon && mMenuPager.isVisible()) {
            prepareForSectionLoad(section, subsection);
        } else {
            toggleMenu(false, section.equals(mSection.getTitle()) && subsection.equals(mSubSection.getTitle()), section, subsection);
            // The delay grows with the target's subsection count. One subsection gives 700 ms, and
            // three give 700 + 4 × 200 = 1500 ms. If the section lookup fails, the delay stays at
            // 1600 ms.
            if (!section.equals(mSection.getTitle()) || !subsection.equals(mSubSection.getTitle())) {
                int duration = 1600;
                try {
                    Section s = contentController.getSection(section);
                    int subsections = s.getSubSections().size();
                    duration = 700 + ((subsections == 1 ? 0 : subsections + 1) * 200);
                } catch (SectionNotFoundException e) {
                    // ignore
                }
                // The Handler is tied to the looper of the calling thread. Its runnable starts the
                // replacement activity with a fade transition and then finishes this one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = newInstance(BaseSectionActivity.this, contentController.getSectionIndex(section),
                                contentController.getSubSectionIndex(section, subsection));
                        startActivity(i);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        BaseSectionActivity.this.finish();
                    }
                }, duration);
            }
        }
    }

    private void prepareForSectionLoad(String section, String subsection) {
        // The titles are stored before the try block, so a failed lookup still leaves them ready
        // for toggleMenuPressed; only the icon and the pulses are skipped.
        int i = contentController.getSectionIndex(section);
        mMenuPager.setCurrentItem(i-1, true);
        mPreparedSection = section;
        mPreparedSubSection = subsection;
        try {
            SubSection s = contentController.getSection(section).getSubSection(subsection);
            Uri iconUri = assetManager.getFileUri(assetManager.getIconName(RRAssetManager.CONTENT_DIR +
                    s.getIconImageName()));
            Picasso.with(this).load(iconUri).into(mMenuImage);
            pulseMenu();
            mMenuPager.pulse(section, subsection, true);
        } catch (SectionNotFoundException e) {
            Timber.e(e, "Section: " + section + ", subsection: " + subsection);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes an offset to the previous, current and next pages. For position 2 at offset 0.25,
        // page 1 gets 1.25, page 2 gets 0.25 and page 3 gets -0.75.
        if (position > 0) {
            mContentPagerAdapter.updateScrollPosition(position - 1, 1f + positionOffset);
        }
        mContentPagerAdapter.updateScrollPosition(position, positionOffset);
        if (position < mContentPagerAdapter.getCount()) {
            mContentPagerAdapter.updateScrollPosition(position + 1, positionOffset - 1f);
        }
        // The bar is one page's share of the root height, and its top follows the pager's scroll.
        // With a 1200 px root and 4 pages it is 300 px tall (integer division), and at scrollY
        // 1800 its top is 1800 / 1200 × 300 = 450.
        scrollBarHeight = mRootLayout.getHeight() / mContentPagerAdapter.getCount();
        scrollBarPosition = (int) (((float) mVerticalPager.getScrollY() / mRootLayout.getHeight()) * scrollBarHeight);
        mScrollBar.setTop(scrollBarPosition);
        mScrollBar.setBottom(scrollBarPosition + scrollBarHeight);
    }

    @Override
    public void onPageSelected(int position) {
        Timber.v("Selected page %d", position);
        // Reports the same section and subsection with the new page index. loadSection reports
        // index 0 when content is replaced.
        RRAnalytics.trackScreen(mSection, mSubSection, position, null);
    }

    /**
     * Makes the pre-out animation, chevron fade-out and back-to-top hide run once per drag. It is
     * reset when the pager comes to rest.
     */
    private boolean playingOut;

    @Override
    public void onPageScrollStateChanged(int state) {
        // At rest, the current page runs its post-in animation and the scroll bar fades to 0 over
        // 300 ms. While settling, the bar fades to 0.5. The first drag event starts the page's out
        // animation.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mContentPagerAdapter.triggerPostInAnimation(mVerticalPager.getCurrentItem());
            // The chevron shows only when a next page exists and the menu is hidden. With 4 pages,
            // current page 2 shows it and page 3 does not.
            if (((mVerticalPager.getCurrentItem() + 1) < mContentPagerAdapter.getCount()) &&
                    !mMenuPager.isVisible()) {
                mChevron.fadeIn();
                mChevron.bounce();
            }
            playingOut = false;

            if (scrollbarAnimator != null) {
                scrollbarAnimator.cancel();
            }
            scrollbarAnimator = ValueAnimator.ofFloat(mScrollBar.getAlpha(), 0f);
            scrollbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mScrollBar.setAlpha((Float) valueAnimator.getAnimatedValue());
                }
            });
            scrollbarAnimator.setDuration(300);
            scrollbarAnimator.addListener(scrollAnimatorListener);
            scrollbarAnimator.start();
        } else {
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                if (scrollbarAnimator != null) {
                    scrollbarAnimator.cancel();
                }
                scrollbarAnimator = ValueAnimator.ofFloat(mScrollBar.getAlpha(), 0.5f);
                scrollbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        mScrollBar.setAlpha((Float) valueAnimator.getAnimatedValue());
                    }
                });
                scrollbarAnimator.setDuration(300);
                scrollbarAnimator.addListener(scrollAnimatorListener);
                scrollbarAnimator.start();
            }
            if (state == ViewPager.SCROLL_STATE_DRAGGING && !playingOut) {
                playingOut = true;
                mContentPagerAdapter.triggerPreOutAnimation(mVerticalPager.getCurrentItem());
                mChevron.fadeOut();
                toggleBackToTop(false);
            }
            // Put back the last computed bounds after the state change.
            mScrollBar.setTop(scrollBarPosition);
            mScrollBar.setBottom(scrollBarPosition + scrollBarHeight);
        }
    }

    /**
     * Hides the back-to-top bar in every case. When the requested titles are already shown,
     * nothing else happens. Otherwise it clears the static overlay views, returns the pager to
     * page 0, swaps the adapter content and sets up the menu icon, background and chevron for the
     * new subsection.
     */
    protected void loadSection(String section,  String subsection) {
        toggleBackToTop(false);
        if (mSection != null && mSubSection != null && section.equals(mSection.getTitle())
                && subsection.equals(mSubSection.getTitle())) {
            // Already showing this section, nothing to reload
        } else {
            try {
                mStaticContainer.removeAllViews();
                mVerticalPager.setCurrentItem(0);
                mSection = contentController.getSection(section);
                mSubSection = mSection.getSubSection(subsection);
                mContentPagerAdapter.cancelAnimations(mVerticalPager.getCurrentItem());
                mContentPagerAdapter.replaceWith(mSection, mSubSection);
                // Keeps up to three pages on each side of the current one alive, so their
                // fragments and animations stay in memory.
                mVerticalPager.setOffscreenPageLimit(3);

                mVerticalPager.enableScroll(false);

                RRAnalytics.trackScreen(mSection, mSubSection, 0, null);
                setMenuImage();
                setBackground();
                mChevron.fadeOut();
            } catch (SectionNotFoundException e) {
                Timber.e(e, "" + e.getMessage());
            }
        }
    }

    private void setMenuImage() {
        // The icon path is CONTENT_DIR plus the subsection's icon name, which the asset manager
        // turns into a file URI. Picasso loads it into the menu button asynchronously, and the
        // pulse starts at once.
        Uri iconUri = assetManager.getFileUri(assetManager.getIconName(RRAssetManager.CONTENT_DIR +
                mSubSection.getIconImageName()));
        Picasso.with(this).load(iconUri).into(mMenuImage);
        pulseMenu();
    }

    /**
     * Cancels any running pulse, then runs alpha 1, 0.5, 1, 0.5, 1 linearly over 2000 ms. That
     * gives four 500 ms segments, or two dips.
     */
    public void pulseMenu() {
        if (mMenuImageAnimator != null) {
            mMenuImageAnimator.cancel();
        }
        mMenuImageAnimator = ValueAnimator.ofFloat(1f, 0.5f, 1f, 0.5f, 1f);
        mMenuImageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mMenuImage.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });
        mMenuImageAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationRepeat(Animator animator) {}
            @Override public void onAnimationStart(Animator animator) {}
            @Override public void onAnimationEnd(Animator animator) {
                mMenuImageAnimator = null;
            }
            @Override public void onAnimationCancel(Animator animator) {
                mMenuImageAnimator = null;
            }
        });
        mMenuImageAnimator.setDuration(2000);
        mMenuImageAnimator.setInterpolator(new LinearInterpolator());
        mMenuImageAnimator.start();
    }

    private void setBackground() {
        // If getExtension throws IndexOutOfBoundsException, the extension stays empty and the code
        // falls through to the paint or bitmap branch.
        String backgroundContent = mSubSection.getBackgroundContentName();
        String extension = "";
        try {
            extension = assetManager.getExtension(backgroundContent);
        } catch (IndexOutOfBoundsException e) {
            Timber.d("No extension found for background");
        }

        // reset all custom backgrounds etc...
        mPaintView.setVisibility(View.GONE);
        if (mVideoContainer != null) {
            mVideoContainer.setVisibility(View.GONE);
        }

        if (mPaintBackgroundColorManager != null) {
            mPaintBackgroundColorManager.stop();
        }

        // Each call picks exactly one background: a looping .mp4, the animated colour for Paint
        // Introduction only, or otherwise a bitmap on the root layout.
        if (extension.equals(".mp4")) {
            if (mVideoStub != null) {
                // Runs only the first time. Injecting again fills mVideoContainer and
                // mTextureVideoView and nulls mVideoStub, because the stub has removed itself from
                // the view tree.
                mVideoStub.inflate();
                ButterKnife.inject(this);
            }
            mVideoContainer.setVisibility(View.VISIBLE);
            // The video is looked up as a raw resource by name at runtime. An unknown name gives
            // id 0, and openRawResourceFd then throws Resources.NotFoundException.
            int resId = getResources().getIdentifier(assetManager.getVideoName(backgroundContent), "raw", getPackageName());
            AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
            mTextureVideoView.setDataSource(afd);
            mTextureVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
            mTextureVideoView.setLooping(true);
            mTextureVideoView.play();
        } else if (mSection.getTitle().equals("Paint") && mSubSection.getTitle().equals("Introduction")) {
            mPaintView.setVisibility(View.VISIBLE);
            if (mPaintBackgroundColorManager == null) {
                mPaintBackgroundColorManager = new PaintBackgroundColorManager(mPaintView);
            }
            mPaintBackgroundColorManager.start();
        } else {
            try {
                String imageName = assetManager.getIconName(backgroundContent);
                mRootLayout.setBackground(new BitmapDrawable(getResources(),
                        assetManager.getBitmap(RRAssetManager.CONTENT_DIR + imageName)));
            } catch (IOException e) {
                Timber.e(e, "" + e.getMessage());
            }
        }
    }

    @Override
    public void dispatchTakePictureIntent() {
        // Does nothing when no app can handle ACTION_IMAGE_CAPTURE, or when the target file cannot
        // be prepared. Request code 1 is matched in onActivityResult, which hands
        // mCurrentPhotoPath to the camera overlay.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Timber.e(ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    @Override
    public void savePictureToGallery(String path) {
        MediaScannerConnection.scanFile(this,
                new String[]{path.replace("file://","")},
                new String[]{"image/jpeg"},
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                        // Do nothing
                    }

                    // The scan callback can arrive off the UI thread, so the toast is posted to
                    // it. A failed scan gives a null uri and shows no toast.
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri == null) {
                            Timber.e("Scan failed: " + path);
                            return;
                        }
                        Timber.d("Scanned file: " + uri.toString());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(BaseSectionActivity.this, "Your image was successfully saved", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void dispatchGallerySelectIntent() {
        // Request code 2 is matched in onActivityResult, which passes the picked image's data
        // string to the overlay.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 2);
    }

    @Override
    public void shareImage(String path) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_pre_filled));
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_using)));
        RRAnalytics.trackSocialShare("android");
    }

    @Override
    public void cameraSelectCancelled() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for codes 1 and 2 are handled. Cancelled or unknown results are dropped.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            mCameraSelectView.onCameraImageCaptured(mCurrentPhotoPath);
        }
        if ((requestCode == 2) && (resultCode == RESULT_OK)) {
            mCameraSelectView.onGalleryImageSelected(data.getDataString());
        }
    }

    private File createImageFile() throws IOException {
        // Cleared first so a failure partway leaves no stale path. Only a path is built here; the
        // camera app writes the file. The name uses yyyyMMdd_HHmmss formatted with Locale.US, so
        // the digits are ASCII, and it ends with an underscore before .jpg.
        mCurrentPhotoPath = null;
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "Rolls-Royce_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Inside Rolls-Royce");
        // The result of mkdirs is not checked, so a folder that cannot be created goes unnoticed
        // here.
        storageDir.mkdirs();
        File image = new File(storageDir.getPath()+File.separator+imageFileName+".jpg");
        mCurrentPhotoPath = "file://" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void overscrolled() {
        // Called by the pager when the user scrolls past the last page. It slides the back-to-top
        // bar up to a bottom margin of 0.
        toggleBackToTop(true);
    }

    @Override
    public void addStaticView(View elementView) {
        // Views added here sit in the static container over the pager, and loadSection removes
        // them all when content changes.
        mStaticContainer.addView(elementView);
    }

    protected void handleInternalLink(String internalLink) {
        // Only "data-privacy" is handled; any other value does nothing. A switch on a null String
        // throws NullPointerException.
        switch (internalLink) {
        case "data-privacy":
            Intent i = new Intent(this,DataPrivacyActivity.class);
            startActivity(i);
            break;
        default: break;
        }
    }

    protected void handleEmailLink(String address) {
        // Builds a mailto: URI from the address and does nothing when no app can handle it.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    protected void handleExternalLink(String externalLink) {
        // Does nothing when no app can view the link.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }
}
