package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Listen on restore layout to restore image.
 */
final class ImageShowPortraitRestoreClickListener implements View.OnClickListener {
  /**
   * Hold activity.
   */
  final ImageShowPortraitActivity activity;

  /**
   * Create a restore listener.
   * @param activity hold activity
   */
  ImageShowPortraitRestoreClickListener(final ImageShowPortraitActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    MainService.recordEvent(activity,
          //保存所有事件：查看大图时点击还原按钮
          TrackEvent.VIEW_IMAGE_CLICK_RESTORE);
    // Shares its tracking event with the landscape restore button.
    ImageShowPortraitActivity.restore(activity);
  }
}
