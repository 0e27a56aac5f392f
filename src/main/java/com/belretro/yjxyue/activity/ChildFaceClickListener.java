/*
 * Opens the chat page for the child stored as the clicked view's tag, after recording the click.
 * One listener can serve every child face because the child comes from the view, not from the
 * listener.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.view.View;

import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

final class ChildFaceClickListener implements View.OnClickListener {
    /**
     * Holder activity.
     */
    final ChildrenListActivity activity;

    /**
     * Create a chat page listener.
     * @param activity holder activity
     */
    ChildFaceClickListener(final ChildrenListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MainService.recordEvent(activity,
                //保存所有事件：点击孩子头像以进入聊天页面
                TrackEvent.CLICK_CHILD_FACE_TO_CHAT);
        // The tag must be a Child or null; any other object makes this cast throw
        // ClassCastException.
        Child child = (Child) v.getTag();
        // A view without a child tag only logs.
        if (child != null) {
            Intent intent = new Intent(activity, ChatPageActivity.class);
            // Child must be Parcelable or Serializable for this putExtra overload to compile.
            intent.putExtra("child", child);
            activity.startActivity(intent);
        } else {
            Logger.log("ChildrenListActivity", "getImageView", "出错: childTmp == null");
        }
    }
}
