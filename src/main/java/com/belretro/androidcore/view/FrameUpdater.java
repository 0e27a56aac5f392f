package com.belretro.androidcore.view;

/**
 * The ImageRestoreTask runnable class for set image frame when restore
 */
final class FrameUpdater implements Runnable {
    final ImageRestoreTask task;

    private final Integer[] bounds;

    FrameUpdater(ImageRestoreTask task, Integer[] bounds) {
        this.task = task;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        // Values are in the order left, top, right, bottom, and this runs on the UI thread.
        this.task.owner.setFrame(bounds[0], bounds[1], bounds[2], bounds[3]);
    }
}
