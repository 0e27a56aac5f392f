/*
 * Confirmation dialog for logging out: cancel simply dismisses it, while confirm calls
 * listener.onConfirm with this dialog and leaves dismissing and the logout work to the listener.
 * With a null listener, confirm does nothing.
 */
package com.belretro.yjxyue.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.belretro.yjxyue.R;

/** --------------------------------------------------------------
 * 退出登录的对话框
 */
public final class LogoutDialog extends Dialog {
	private Button cancelButton ;
	private Button ensureButton ;
	/**
	 * Package-private so LogoutEnsureListener can read it; may be null.
	 */
	OnLogoutListener listener ;
	public LogoutDialog( Context context , OnLogoutListener listener) {
		super( context , R.style.chatPageDialog ) ;
		this.listener = listener ;
	}
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState) ;
		setContentView( R.layout.logout_dialog ) ;
		this.cancelButton = ( Button )findViewById( R.id.logout_cancel ) ;
		this.cancelButton.setOnClickListener( new LogoutCancelListener( this ) ) ;
		this.ensureButton = ( Button )findViewById( R.id.logout_ensure ) ;
		this.ensureButton.setOnClickListener( new LogoutEnsureListener( this )) ;
	}

}
