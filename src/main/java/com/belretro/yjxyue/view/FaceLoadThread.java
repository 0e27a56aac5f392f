/*
 * A background thread, started at the end of OtherJuniorsDialog.onCreate, that swaps each face's
 * placeholder for the child's own rounded picture. After a half-second pause it walks the dialog's
 * faceViews and reads the Child tag from each. It builds a rounded bitmap from that child's
 * picture path and posts a FaceImageUpdater to the activity's handler, which sets the picture on
 * the view.
 */
package com.belretro.yjxyue.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.e.StoppableThread;
import com.belretro.androidcore.util.BitmapUtil;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.model.Child;

import java.util.Iterator;

final class FaceLoadThread extends StoppableThread {

    final OtherJuniorsDialog dialog;

    FaceLoadThread(OtherJuniorsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // An interrupt only ends this pause early; the loading still goes ahead.
            sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Iterator iterator = dialog.faceViews.iterator();
        while (iterator.hasNext()) {
            ImageView faceView = (ImageView)iterator.next();
            Child child = (Child) faceView.getTag();
            // The size is faceWidth minus 10, the same as the placeholder in createFaceRow; the
            // corner dimen is turned from px to dp, so 12 px at density 1.5 gives 8.
            Bitmap bitmap = BitmapUtil.getRoundedBitmap(child.getFacePicturePath(), dialog.faceWidth - 10,
                    dialog.activity.getResources().getDimensionPixelSize(R.dimen.chat_page_face_corner) / dialog.activity.getResources().getDisplayMetrics().density);
            // A null bitmap leaves that face showing the shared placeholder.
            if(bitmap != null) {
                ((BaseActivity)dialog.activity).getHandler().post(new FaceImageUpdater(this, faceView, bitmap));
            }
        }
        super.run();
    }
}
