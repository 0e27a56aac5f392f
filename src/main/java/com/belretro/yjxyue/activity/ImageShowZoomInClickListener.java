package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Listen on zoom in to zoom in image.
 */
final class ImageShowZoomInClickListener implements View.OnClickListener {
  /**
   * Hold activity.
   */
  final ImageShowActivity activity;

  /**
   * Create a zoom in listener.
   * @param activity hold activity
   */
  ImageShowZoomInClickListener(final ImageShowActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    MainService.recordEvent(activity,
          //保存所有事件：查看大图时点击放大按钮
          TrackEvent.VIEW_IMAGE_CLICK_ZOOMIN);
    // With no bitmap loaded the zoom control is disabled, so later taps do nothing.
    if (activity.bitmap != null) {
      // zoom in
      ImageShowActivity.zoomIn(activity);
    } else {
      // Stays disabled here; it is not re-enabled in this listener.
      activity.zoomInLayout.setEnabled(false);
    }
  }
}
