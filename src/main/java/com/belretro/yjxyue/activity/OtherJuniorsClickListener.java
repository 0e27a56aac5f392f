/*
 * Handles clicks on the other-juniors control in ChatPageActivity. It records a tracking event,
 * then opens a selection dialog when the app holds more than one child, or shows a short toast
 * otherwise.
 */
package com.belretro.yjxyue.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.belretro.androidcore.f.ToastUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.view.OtherJuniorsDialog;

import java.util.ArrayList;

/**
 * 其他晚辈(other juniors)控件点击事件<br/>
 * 弹出对话框
 */
final class OtherJuniorsClickListener implements View.OnClickListener {

    final ChatPageActivity activity;

    OtherJuniorsClickListener(ChatPageActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    public final void onClick(View view) {

        MainService.recordEvent(activity, TrackEvent.CLICK_CHAT_PAGE_OTHER_JUNIORS);

        ArrayList children = AppContext.getChildren();
        // A null list, an empty list or one with a single child all count as having no other
        // juniors to choose from.
        if (null != children && children.size() > 1) {

            Dialog dialog = new OtherJuniorsDialog(activity, new OtherJuniorsSelectListener(this));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } else {

            ToastUtil.showToast(activity, R.string.toast_no_other_juniors, Toast.LENGTH_SHORT);

        }

    }
}
