/*
 * Forwards page selections from a CustomViewPager to its OnIndexChangeListener; it ignores scroll
 * progress and scroll-state changes.
 */
package com.belretro.yjxyue.view;

import android.support.v4.view.ViewPager.OnPageChangeListener;

public class ItemOnPageChangeListener implements OnPageChangeListener{
    final CustomViewPager pager;

    public ItemOnPageChangeListener(CustomViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // pageListener comes from setup; if setup was given a null listener, this call throws on
        // the first selection.
        pager.pageListener.onIndexChanged(position);
    }
}
