package com.belretro.yjxyue.activity;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.belretro.androidcore.f.Logger;

/**
 * Measures the visible window once layout is done and sizes the image view to the screen minus the
 * status bar.
 */
final class ImageShowLayoutListener implements
      ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Outer activity.
   */
  final ImageShowActivity activity;

  /**
   * Create the listener.
   * @param activity activity object
   */
  ImageShowLayoutListener(final ImageShowActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback method to be invoked when the global layout state or the
   * visibility of views within the view tree changes.
   */
  @Override
  public void onGlobalLayout() {
    // unregister listener to avoid duplicate performing.
    activity.imageView
          .getViewTreeObserver().removeGlobalOnLayoutListener(this);

    // The visible frame's top is taken as the status bar height, e.g. screen 1280 and top 50 gives
    // a view 1230 high.
    Rect frame = new Rect();
    activity.getWindow().getDecorView()
          .getWindowVisibleDisplayFrame(frame);
    activity.statusBarHeight = frame.top;
    // The frame bottom is only logged.
    int frameBottom = frame.bottom;
    activity.imageView.setViewSize(activity.screenWidth,
              activity.screenHeight - activity.statusBarHeight);
    Logger.log(
          "ImageShow", "initView", "获得状态栏高度：state"
          + "Height = " + activity.statusBarHeight
          + ", 宽度：Width = " + activity.screenWidth
          + ", 高度：Height = "
          + (activity.screenHeight - activity.statusBarHeight)
          + ", stateHeightB = " + frameBottom);
    }
}
