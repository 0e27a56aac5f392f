package com.belretro.yjxyue.activity;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.belretro.androidcore.f.Logger;

/**
 * Portrait variant: measures the visible window after layout and sizes the portrait image view to
 * the screen minus the top offset.
 */
final class ImageShowPortraitLayoutListener implements
      ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Outer activity.
   */
  final ImageShowPortraitActivity activity;

  /**
   * Create the listener.
   * @param activity activity object
   */
  ImageShowPortraitLayoutListener(final ImageShowPortraitActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback method to be invoked when the global layout state or the
   * visibility of views within the view tree changes.
   */
  @Override
  public void onGlobalLayout() {
    // unregister listener to avoid duplicate performing.
    activity.portraitImageView
          .getViewTreeObserver().removeGlobalOnLayoutListener(this);

    // The frame top is taken as the status bar height, e.g. 1920 minus 72 leaves 1848.
    Rect frame = new Rect();
    activity.getWindow().getDecorView()
          .getWindowVisibleDisplayFrame(frame);
    activity.statusBarHeight = frame.top;
    // The frame bottom is only logged.
    int frameBottom = frame.bottom;
    activity.portraitImageView.setViewSize(activity.screenWidth,
              activity.screenHeight - activity.statusBarHeight);
    Logger.log(
          "ImageShowPortraitActivity", "initView", "获得状态栏高度：state"
          + "Height = " + activity.statusBarHeight
          + ", 宽度：Width = " + activity.screenWidth
          + ", 高度：Height = "
          + (activity.screenHeight - activity.statusBarHeight)
          + ", stateHeightB = " + frameBottom);
    }
}
