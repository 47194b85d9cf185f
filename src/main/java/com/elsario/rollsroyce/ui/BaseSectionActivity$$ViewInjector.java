/*
 * Binds the views of the BaseSectionActivity layout to the activity's fields and attaches three
 * click handlers, looking each view up by resource id through a ButterKnife Finder on the given
 * source. inject fills the fields and reset sets them back to null. Required lookups go through
 * findRequiredView, which in ButterKnife fails with an exception when the id is absent, while the
 * three video views use findOptionalView and may stay null. Each view is cast straight to the
 * field's declared type, so a layout element of another class fails at inject time with a
 * ClassCastException.
 */
package com.elsario.rollsroyce.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

public class BaseSectionActivity$$ViewInjector {
  /**
   * The text passed with each required lookup is what ButterKnife puts in its error message when
   * that view is missing. It names the field and the method being bound.
   */
  public static void inject(ButterKnife.Finder finder, final BaseSectionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_layout, "field 'mRootLayout'");
    target.mRootLayout = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (android.support.v4.widget.DrawerLayout) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mVerticalPager'");
    target.mVerticalPager = (com.elsario.rollsroyce.ui.widget.SmoothVerticalViewPager) view;
    view = finder.findRequiredView(source, R.id.menu_pager, "field 'mMenuPager'");
    target.mMenuPager = (com.elsario.rollsroyce.ui.widget.MenuPager) view;
    // The menu image is both stored in a field and given a listener, so its clicks always reach
    // toggleMenuPressed on the target.
    view = finder.findRequiredView(source, R.id.menu_image, "field 'mMenuImage' and method 'toggleMenuPressed'");
    target.mMenuImage = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.toggleMenuPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.camera_select, "field 'mCameraSelectView'");
    target.mCameraSelectView = (com.elsario.rollsroyce.ui.cameracapture.CameraSelectView) view;
    // These three ids may be missing from the layout. The activity calls ButterKnife.inject again
    // after it inflates the video stub, and that second pass fills the container and texture view.
    view = finder.findOptionalView(source, R.id.video_stub);
    target.mVideoStub = (android.view.ViewStub) view;
    view = finder.findOptionalView(source, R.id.video_view_container);
    target.mVideoContainer = (android.widget.RelativeLayout) view;
    view = finder.findOptionalView(source, R.id.texture_video_view);
    target.mTextureVideoView = (com.elsario.rollsroyce.ui.widget.TextureVideoView) view;
    view = finder.findRequiredView(source, R.id.paint_background, "field 'mPaintView'");
    target.mPaintView = view;
    view = finder.findRequiredView(source, R.id.chevron_view, "field 'mChevron'");
    target.mChevron = (com.elsario.rollsroyce.ui.widget.rollsroyce.animated.RRBouncyChevronView) view;
    view = finder.findRequiredView(source, R.id.scroll_bar, "field 'mScrollBar'");
    target.mScrollBar = view;
    view = finder.findRequiredView(source, R.id.back_to_top, "field 'mBackToTop' and method 'backToTop'");
    target.mBackToTop = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.backToTop();
        }
      });
    view = finder.findRequiredView(source, R.id.static_container, "field 'mStaticContainer'");
    target.mStaticContainer = (android.widget.FrameLayout) view;
    // camera_image gets only a click listener; no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.camera_image, "method 'toggleCamera'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.toggleCamera();
        }
      });
    // A one-element list, so the activity can set the font on every view in it with a single
    // ButterKnife.apply call.
    target.textViewsForFont = ButterKnife.Finder.listOf(
        (android.widget.TextView) finder.findRequiredView(source, R.id.back_to_top_text, "textViewsForFont"));
  }

  /**
   * Nulls each of the fields that inject set. Listeners already attached to the views are left in
   * place.
   */
  public static void reset(BaseSectionActivity target) {
    target.mRootLayout = null;
    target.mDrawerLayout = null;
    target.mVerticalPager = null;
    target.mMenuPager = null;
    target.mMenuImage = null;
    target.mCameraSelectView = null;
    target.mVideoStub = null;
    target.mVideoContainer = null;
    target.mTextureVideoView = null;
    target.mPaintView = null;
    target.mChevron = null;
    target.mScrollBar = null;
    target.mBackToTop = null;
    target.mStaticContainer = null;
    target.textViewsForFont = null;
  }
}
