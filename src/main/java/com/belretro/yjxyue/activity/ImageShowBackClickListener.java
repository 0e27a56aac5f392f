package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Click event listener for back button.
 */
final class ImageShowBackClickListener implements View.OnClickListener {
  /**
   * Host activity.
   */
  final ImageShowActivity activity;

  /**
   * Create a exit listener.
   * @param activity holder activity
   */
  ImageShowBackClickListener(final ImageShowActivity activity) {
    // The click is tracked before the activity finishes.
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    MainService.recordEvent(activity,
          //保存所有事件：查看大图时点击返回按钮
          TrackEvent.VIEW_IMAGE_CLICK_BACK);
    // Leaving the viewer only finishes this activity.
    activity.finish();
  }
}
