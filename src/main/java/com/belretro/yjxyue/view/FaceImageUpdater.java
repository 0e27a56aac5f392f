/*
 * A Runnable that FaceLoadThread posts to the activity's handler, so that a bitmap built on the
 * loader thread is set on its ImageView on the handler's thread.
 */
package com.belretro.yjxyue.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class FaceImageUpdater implements Runnable {

    final FaceLoadThread owner;

    private final ImageView imageView;

    private final Bitmap bitmap;

    FaceImageUpdater(FaceLoadThread faceLoadThread, ImageView faceView, Bitmap bitmap) {
        this.owner = faceLoadThread;
        this.imageView = faceView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.imageView.setImageBitmap(this.bitmap);
    }
}
