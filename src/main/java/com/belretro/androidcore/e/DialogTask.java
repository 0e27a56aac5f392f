/*
 * Base AsyncTask that shows a non-cancelable loading dialog while the task runs and dismisses it
 * when the result is delivered. withDialog must be called before execute, because onPreExecute
 * calls show on the dialog with no null check. The message, errorCode and response fields are
 * declared for subclasses; nothing here sets them.
 */
package com.belretro.androidcore.e;

import android.content.Context;
import android.os.AsyncTask;

import com.belretro.androidcore.view.LoadingDialog;

import org.json.JSONObject;

public abstract class DialogTask extends AsyncTask<Object, Object, Object> {
	protected LoadingDialog dialog = null;

	protected Context context = null;

	protected String message = null;

	protected int errorCode = 0;

	protected String responseText = null;

	protected JSONObject response = null;

	public final DialogTask withDialog(Context context, String msg) {
		this.context = context;
		this.dialog = new LoadingDialog(context, msg);
		// Back presses cannot close the dialog, so it stays until onPostExecute dismisses it.
		this.dialog.setCancelable(false);
		return this;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		// If the task is cancelled, AsyncTask calls onCancelled instead, and this dismissal does
		// not run.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
}
