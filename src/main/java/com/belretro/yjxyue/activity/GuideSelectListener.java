package com.belretro.yjxyue.activity;

import com.belretro.yjxyue.view.OnIndexChangeListener;

/**
 * Keeps the guide's selected index and indicator in step with the page shown.
 */
final class GuideSelectListener implements OnIndexChangeListener {
  /**
   * Hold activity object.
   */
  final GuideActivity activity;

  /**
   * Create a listener on view select.
   * @param activity hold activity
   */
  GuideSelectListener(final GuideActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onIndexChanged(final int newIndex) {
    activity.selectedIndex = newIndex;
    activity.indicator.selectIndex(activity.selectedIndex);
  }
}
