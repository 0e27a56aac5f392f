/*
 * Two-page options dialog: a ScrollLayout holds a filter page tagged "filter" and a settings page
 * tagged "setting", added in that order, above which sit filter and setting tabs with their point
 * buttons. Tab clicks and page swipes keep tabs and page in step through listeners in this package
 * that read these package-private fields directly. Choosing a filter item dismisses the dialog and
 * reports its view id to listener, and the logout item opens LogoutDialog. onCreate must have run
 * before updateTabs or any listener touches the buttons or scrollLayout, or they are still null.
 */
package com.belretro.yjxyue.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belretro.androidcore.view.ScrollLayout;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.activity.FilterSelectCallback;

/** --------------------------------------------------------------
 * 更多选项的对话框
 */
public final class MoreDialog extends Dialog {
	ScrollLayout scrollLayout ;
	FilterSelectCallback listener = null ;
	/**
	 * Static, so lock() sets it for every MoreDialog at once; this class never clears it.
	 */
	static boolean locked = false ;
	Button filterButton ;
	Button pointFilterButton ;
	Button settingButton ;
	Button pointSettingButton ;
	private Button closeButton ;
	/**
	 * Written by LogoutConfirmListener: false while a logout is running, true once every logout
	 * step has finished.
	 */
	boolean loggedOut = false ;
	Activity activity ;
	public MoreDialog( Context context, FilterSelectCallback listener ) {
		super( context,R.style.chatPageDialog ) ;
		// The context must be an Activity or this cast throws ClassCastException; activity
		// supplies colours and hosts the pages and LogoutDialog.
		this.activity = ( Activity )context ;
		this.listener = listener ;
	}
	public static void lock() {
		locked = true ;
	}
	/**
	 * Selects the filter tab and its point with the highlight text colour and deselects the
	 * setting tab and point with dark text; the setting handlers apply the reverse.
	 */
	final void updateTabs() {
		this.filterButton.setSelected( true );
		this.filterButton.setTextColor( activity.getResources().getColor(R.color.warn_white_color));
		this.pointFilterButton.setSelected( true );
		this.settingButton.setSelected( false );
		this.settingButton.setTextColor( activity.getResources().getColor(R.color.dialog_title_text_color_dark));
		this.pointSettingButton.setSelected( false );
	}
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState ) ;
		setContentView( R.layout.more_dialog ) ;
		this.filterButton = ( Button )findViewById( R.id.more_dialog_filter );
		this.filterButton.setOnClickListener( new FilterButtonListener( this ) ) ;
		this.pointFilterButton = ( Button )findViewById( R.id.more_dialog_point_filter ) ;
		this.pointFilterButton.setOnClickListener( new PointFilterButtonListener( this ) ) ;
		this.settingButton = ( Button )findViewById( R.id.more_dialog_setting );
		this.settingButton.setOnClickListener( new SettingButtonListener( this ) ) ;
		this.pointSettingButton = ( Button )findViewById( R.id.more_dialog_point_setting ) ;
		this.pointSettingButton.setOnClickListener( new PointSettingButtonListener( this ) ) ;
		this.closeButton = ( Button )findViewById( R.id.more_dialog_close ) ;
		this.closeButton.setOnClickListener( new CloseButtonListener( this ) ) ;
		scrollLayout = ( ScrollLayout )findViewById( R.id.more_dialog_scroll ) ;
		this.scrollLayout.disableTransformEffect() ;

		// Pages are added filter first, then setting, so index 0 is the filter page and 1 the
		// settings page, the numbers the tab listeners scroll to.
		RelativeLayout filter = ( RelativeLayout )View.inflate( activity , R.layout.filter_layout , null ) ;

		if( filter != null ) {
			filter.setTag( "filter" ) ;
			this.scrollLayout.addView( filter ) ;
			// All six filter items dismiss the dialog and pass the clicked view id, so the
			// callback tells the filters apart by id alone.
			filter.findViewById( R.id.filter_layout_all ).setOnClickListener( new FilterAllListener( this ) ) ;
			filter.findViewById( R.id.filter_layout_pic ).setOnClickListener( new FilterPicListener( this ) ) ;
			filter.findViewById( R.id.filter_layout_video ).setOnClickListener( new FilterVideoListener( this ) ) ;
			filter.findViewById( R.id.filter_layout_collect ).setOnClickListener( new FilterCollectListener( this ) ) ;
			filter.findViewById( R.id.filter_layout_audio ).setOnClickListener( new FilterAudioListener( this ) ) ;
			filter.findViewById( R.id.filter_layout_text ).setOnClickListener(new FilterTextListener(this));
		}

		RelativeLayout setting = ( RelativeLayout )View.inflate( activity , R.layout.setting_layout , null ) ;

		if( setting != null ) {
			setting.setTag( "setting" );
			this.scrollLayout.addView( setting ) ;
			setting.findViewById( R.id.setting_layout_logout ).setOnClickListener( new LogoutItemListener( this )) ;
		}

		// Starts with the filter tab highlighted, matching page 0.
		this.updateTabs() ;

		// Swipes then update the tabs through this listener, mirroring what the tab buttons do on
		// click.
		this.scrollLayout.setPageChangeListener( new ScrollPageListener( this ) ) ;
	}
}
