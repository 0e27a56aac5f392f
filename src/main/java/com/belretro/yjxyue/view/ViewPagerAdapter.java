/*
 * PagerAdapter over a fixed list of page views: instantiateItem attaches the view at a position to
 * the pager's container and returns that view as the page key, and destroyItem detaches it again.
 * getCount is the list size, so views must be non-null before the pager asks for pages.
 */
package com.belretro.yjxyue.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class ViewPagerAdapter extends PagerAdapter {
	final CustomViewPager pager ;
	public List views = null;

	public ViewPagerAdapter( CustomViewPager pager , List views ) {
		this.pager = pager ;
		this.views = views;
	}

	@Override
	public final void destroyItem( ViewGroup container, int position, Object object) {
		// Removes the list's view at position; it is the same object the pager passes, since
		// instantiateItem returned it.
		container.removeView( ( View ) views.get( position ) );
	}

	@Override
	public final int getCount() {
		return views.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		try {
			// A View can have only one parent and addView throws IllegalStateException on a child
			// that already has one, so a view still attached elsewhere is detached first.
			if ( (( View ) views.get( position )).getParent() == null ) {
				container.addView( ( View ) views.get( position ) , new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT ,
						ViewGroup.LayoutParams.MATCH_PARENT) );
			} else {
				(( ViewGroup ) (( View ) views.get( position )).getParent()).removeView((View)views.get(position));
				container.addView( ( View ) views.get( position ) , new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT ,
						ViewGroup.LayoutParams.MATCH_PARENT) );
			}

		} catch (Exception e) {
			// Any failure while attaching is printed and the view is still returned, so the pager
			// keeps a key for that position.
			e.printStackTrace() ;
		}
		return views.get(position);
	}

	@Override
	public final boolean isViewFromObject( View view, Object object ) {
		// Identity comparison suffices because each page key is the page view itself.
		return view == object ;
	}
}
