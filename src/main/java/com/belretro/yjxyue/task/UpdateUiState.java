/*
 * Static UI state shared within the task package; FaceDownloadTask reads activity from it.
 */
package com.belretro.yjxyue.task;

import android.app.Activity;

import com.belretro.androidcore.view.LoadingDialog;

public final class UpdateUiState
{
    static Activity activity;
	
	static LoadingDialog dialog = null;
}
