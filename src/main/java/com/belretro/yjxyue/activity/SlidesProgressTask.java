/*
 * Drives slide preloading as a self-rescheduling AsyncTask. Each run sleeps one second in the
 * background, then checks the flipper on the main thread and starts the next run. The cycle lasts
 * as long as the flipper keeps flipping.
 */
package com.belretro.yjxyue.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

/**
 * 幻灯片放映期间，所显示的页面一到预载的那一页，就把下一张图片加载到它后面的页面，
 * 并释放已经翻过的页面的图片。每秒检查一次；每次只等一秒，不长期占用AsyncTask的串行线程。
 */
final class SlidesProgressTask extends AsyncTask {
    /**
     * Outer activity.
     */
    final SlidesActivity activity;

    SlidesProgressTask(final SlidesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 放映结束（onDestroy 停止翻页）后不再继续
        if (!activity.flipper.isFlipping()) {
            return;
        }
        int shown = activity.flipper.getDisplayedChild();
        // Work is done only once the flipper has reached the page recorded as currentIndex; until
        // then the task just reschedules itself.
        if (shown == activity.currentIndex) {
            int count = activity.flipper.getChildCount();
            // Both indices wrap around; e.g. with 3 pages and 5 images, page 2 and image 4 move on
            // to page 0 and image 0.
            int nextPage = (shown + 1) % count;
            int nextPath = (activity.lastIndex + 1) % activity.imagePaths.size();
            for (int i = 0; i < count; i++) {
                RelativeLayout rl = (RelativeLayout) activity.flipper.getChildAt(i);
                // The shown page is never touched, and the next page is kept as it is if its tag
                // already holds the wanted image path.
                if (i == shown || (i == nextPage && activity.imagePaths.get(nextPath).equals(rl.getTag()))) {
                    continue;
                }
                // 释放翻过的页面（及要换图片的页面）的图片
                if (rl.getChildCount() > 0) {
                    // The bitmap is read from the image view's tag before the views are removed,
                    // then recycled.
                    Bitmap bitmap = (Bitmap) rl.getChildAt(0).getTag();
                    rl.removeAllViews();
                    rl.setTag(null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // Only the next page is refilled; the other released pages stay empty until their
                // turn.
                if (i == nextPage) {
                    rl.addView(activity.createImageView((String) activity.imagePaths.get(nextPath)));
                    rl.setTag(activity.imagePaths.get(nextPath));
                }
            }
            activity.lastIndex = nextPath;
            activity.currentIndex = nextPage;
        }
        // A new task is created each time because an AsyncTask instance can be executed only once.
        new SlidesProgressTask(activity).execute();
    }
}
