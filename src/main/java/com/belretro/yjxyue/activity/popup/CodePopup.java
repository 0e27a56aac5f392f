/*
 * Builds and shows the QR code popup at once in the constructor: the child's id is encoded into a
 * bitmap, placed in an ImageView, and shown in a square window sized from a dimension resource. A
 * null child or a WriterException leaves popup null, and dismissAll then does nothing.
 */
package com.belretro.yjxyue.activity.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belretro.yjxyue.R;
import com.belretro.yjxyue.model.Child;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.TwoDCodeUtils;

/**
 * 聊天页的二维码弹出框：页面显示后在右下角显示当前晚辈的二维码（内容为晚辈的ID），
 * 点页面别处时关闭；换晚辈或打开留言时由dismissAll关闭。
 */
public final class CodePopup {
	private PopupWindow popup = null;

	public CodePopup(Activity activity, Child child) {
		if (child == null) {
			return;
		}
		Bitmap bitmap;
		try {
			bitmap = TwoDCodeUtils.CreateTwoDCode(child.getId());
		} catch (WriterException e) {
			e.printStackTrace();
			return;
		}
		int size = activity.getResources().getDimensionPixelSize(R.dimen.chat_code_popup_size);
		ImageView codeView = new ImageView(activity);
		codeView.setImageBitmap(bitmap);
		popup = new PopupWindow(codeView, size, size);
		// Older PopupWindow versions only dismiss on an outside touch when a background is set, so
		// the white drawable goes with setOutsideTouchable.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		// showAtLocation needs the decor view's window token; zero offsets pin the popup to the
		// corner.
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 关闭显示着的弹出框
	 */
	public final void dismissAll() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
