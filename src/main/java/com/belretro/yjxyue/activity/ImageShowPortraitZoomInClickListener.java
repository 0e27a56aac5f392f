package com.belretro.yjxyue.activity;

import android.view.View;

import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

/**
 * Listen on zoom in to zoom in image.
 */
final class ImageShowPortraitZoomInClickListener implements View.OnClickListener {
  /**
   * Hold activity.
   */
  final ImageShowPortraitActivity activity;

  /**
   * Create a zoom in listener.
   * @param activity hold activity
   */
  ImageShowPortraitZoomInClickListener(final ImageShowPortraitActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    MainService.recordEvent(activity,
          //保存所有事件：查看大图时点击放大按钮
          TrackEvent.VIEW_IMAGE_CLICK_ZOOMIN);
    // Zoom needs a loaded bitmap; otherwise the zoom layout is disabled.
    if (activity.bitmap != null) {
      // zoom in
      ImageShowPortraitActivity.zoomIn(activity);
    } else {
      // Stays disabled here; it is not re-enabled in this listener.
      activity.zoomInLayout.setEnabled(false);
    }
  }
}
