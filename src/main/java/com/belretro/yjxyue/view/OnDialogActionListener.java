/*
 * Callback for an action on a dialog, given the dialog that raised it.
 */
package com.belretro.yjxyue.view;

import android.app.Dialog;

public interface OnDialogActionListener {
	public void onAction( Dialog dialog ) ;
}
