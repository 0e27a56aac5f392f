/*
 * Callback for a confirmed logout, given the dialog that was confirmed.
 */
package com.belretro.yjxyue.view;

import android.app.Dialog;

public interface OnLogoutListener {
	public void onConfirm( Dialog dialog ) ;
}
