package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Click event listener for back button.
 */
final class ImageShowPortraitBackClickListener implements View.OnClickListener {
  /**
   * Host activity.
   */
  final ImageShowPortraitActivity activity;

  /**
   * Create a exit listener.
   * @param activity holder activity
   */
  ImageShowPortraitBackClickListener(final ImageShowPortraitActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    MainService.recordEvent(activity,
          //保存所有事件：查看大图时点击返回按钮
          TrackEvent.VIEW_IMAGE_CLICK_BACK);
    // Same tracking event as the landscape viewer's back button.
    activity.finish();
  }
}
