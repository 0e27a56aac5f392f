/*
 * Runs the logout after the user confirms in LogoutDialog. When a push channel id is stored, it
 * queues a storage message carrying that id and the user id through MainService, then starts
 * RestartLoginTask with a progress message, resets AppContext, clears the "elderInfo" preferences
 * and finishes seven activity classes through AppManager. owner leads back to the MoreDialog that
 * opened the confirmation, whose activity and loggedOut flag are used throughout.
 */
package com.belretro.yjxyue.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.belretro.androidcore.AppManager;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.activity.ImageShowActivity;
import com.belretro.yjxyue.activity.ImageShowPortraitActivity;
import com.belretro.yjxyue.activity.LoginActivity;
import com.belretro.yjxyue.activity.SlidesActivity;
import com.belretro.yjxyue.activity.StartActivity;
import com.belretro.yjxyue.activity.VideoShowActivity;
import com.belretro.yjxyue.activity.VideoShowPortraitActivity;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.push.PushPrefs;
import com.belretro.yjxyue.service.MainService;

final class LogoutConfirmListener implements OnLogoutListener {
	final LogoutItemListener owner ;
	LogoutConfirmListener( LogoutItemListener owner ) {
		this.owner = owner ;
	}
	@Override
	public final void onConfirm( Dialog dialog ) {
		
		// loggedOut stays false until every step below has run; if any step throws, the flag is
		// left false and the confirm dialog stays open.
		owner.dialog.loggedOut = false ;
		
		String channelId = PushPrefs.getChannelId( owner.dialog.activity ) ;
		String userId = PushPrefs.getUserId( owner.dialog.activity ) ;
		
		// The message is sent only when a channel id exists; userId goes into the bundle even when
		// it is empty or null.
		if( ! CommonUtil.isEmpty( channelId ) ) {
			Bundle bundle = new Bundle() ;
			bundle.putString( "deviceToken" , channelId ) ;
			bundle.putString( "userId" , userId ) ;
			MainService.handleStorageMessage( 1 ,  MessagePool.obtain( 10 , bundle , 5 ) ) ;
		}
		
		new RestartLoginTask( owner.dialog ).withDialog( owner.dialog.activity, "正在退出登录..." ).execute( new Void[0] ) ;
		AppContext.resetState() ;
		// commit() writes synchronously, so the preferences are empty before the activities are
		// finished.
		owner.dialog.activity.getSharedPreferences( "elderInfo" , Context.MODE_PRIVATE).edit().clear().commit() ;
		AppManager.getInstance().finishActivity( StartActivity.class ) ;
		AppManager.getInstance().finishActivity( LoginActivity.class ) ;
		AppManager.getInstance().finishActivity( ImageShowActivity.class ) ;
		AppManager.getInstance().finishActivity( ImageShowPortraitActivity.class ) ;
		AppManager.getInstance().finishActivity( VideoShowActivity.class ) ;
		AppManager.getInstance().finishActivity( VideoShowPortraitActivity.class ) ;
		AppManager.getInstance().finishActivity( SlidesActivity.class ) ;
		owner.dialog.loggedOut = true ;
		// This is the LogoutDialog passed in by LogoutEnsureListener; owner.dialog was already
		// dismissed when the confirmation opened.
		dialog.dismiss() ;
	}
}
