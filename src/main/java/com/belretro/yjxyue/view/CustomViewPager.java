/*
 * Hosts a pager whose pages are inflated from the layout resource ids passed to setup. setup
 * stretches the pager to fill its parent, then builds the pages, the adapter and the page-change
 * listener. Page selections go through ItemOnPageChangeListener to the OnIndexChangeListener given
 * to setup. sendPreviousPage posts the decremented index to a PagerHandler as the arg1 of an
 * Android Message.
 */
package com.belretro.yjxyue.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomViewPager extends ViewPager{
    /**
     * Inflated page roots in the order of pageLayoutIds; initPages fills it and hands it to the
     * adapter.
     */
    private List pageViews;
    private Activity activity;
    private Handler handler;
    private Message pageMessage;
    /**
     * Index sent by sendPreviousPage; initPages resets it to 0, and page swipes do not change it
     * in this class.
     */
    private int pageIndex;
    private int[] pageLayoutIds;

    /**
     * Receives every selected position through ItemOnPageChangeListener, so setup must store it
     * before pages are built.
     */
    OnIndexChangeListener pageListener;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new PagerHandler(this);
        // The context must be an Activity or this cast throws; setup inflates the pages with it.
        this.activity = (Activity) context;
        pageViews = new ArrayList();
    }

    private void initPages(Context context){

        if (pageLayoutIds != null) {
            for (int layoutId : pageLayoutIds) {
                // Each layout's root must be a LinearLayout for this cast; a null pageLayoutIds
                // leaves the pager with no pages.
                LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, layoutId, null);
                pageViews.add(layout);
            }
        }

        pageIndex = 0;
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, pageViews);
        this.setAdapter(adapter);
        // The current item is set before the change listener is attached, so this first selection
        // of page 0 is not reported to pageListener.
        this.setCurrentItem(pageIndex);
        this.setOnPageChangeListener(new ItemOnPageChangeListener(this));
    }

    public final void sendPreviousPage() {
        // Example: with pageIndex 2 the message carries arg1 = 1.
        --pageIndex;
        pageMessage = handler.obtainMessage();
        pageMessage.arg1 = pageIndex;
        handler.sendMessage(pageMessage);
    }

    public final void setup(int[] pageLayoutIds, OnIndexChangeListener onIndexChangeListener) {
        this.pageLayoutIds = pageLayoutIds;
        pageListener = onIndexChangeListener;
        ViewGroup.LayoutParams fillParent = getLayoutParams();
        ViewParent parent = getParent();
        // The params must match the parent's class, so a fill-parent set of that class is built;
        // any other parent keeps the current params.
        if (parent instanceof LinearLayout) {
            fillParent = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        } else if (parent instanceof RelativeLayout) {
            fillParent = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        } else if (parent instanceof FrameLayout) {
            fillParent = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
        setLayoutParams(fillParent);
        initPages(this.activity);
    }
}
