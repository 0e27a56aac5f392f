/*
 * Shows the first-run guide by handing the three page layouts in PAGES and a GuideSelectListener
 * to the custom pager, and adds a PageIndicator built for the same page count to the indicator
 * container. The start button, wired through the layout's onClick, opens the login screen and
 * finishes this activity, so back does not return to the guide.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.view.CustomViewPager;
import com.belretro.yjxyue.view.PageIndicator;

/**
 * 首次运行的引导页，最后一页进入登录页
 */
public class GuideActivity extends BaseActivity {

	private static final int[] PAGES = { R.layout.guide_page_1, R.layout.guide_page_2, R.layout.guide_page_3 };

	int selectedIndex = 0;

	PageIndicator indicator;

	CustomViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// The indicator count comes from PAGES.length, so adding a page layout keeps the pager and
		// the indicator in step.
		indicator = new PageIndicator(this, PAGES.length);
		((LinearLayout) findViewById(R.id.activity_guide_indicator)).addView(indicator);

		pager = (CustomViewPager) findViewById(R.id.activity_guide_pager);
		pager.setup(PAGES, new GuideSelectListener(this));
	}

	/**
	 * 最后一页的“开始使用”（布局中的onClick）
	 */
	public void onStartClick(View view) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
