package com.belretro.androidcore.view;

import android.os.AsyncTask;

/**
 * The async task that moves the image frame step by step back to the owner's initial bounds
 */
final class ImageRestoreTask extends AsyncTask {
    final FlexibleImageView owner;
    private int curLeft;
    private int curTop;
    private int curRight;
    private int curBottom;

    private float dampingFactor = 8.0f;
    private int currentWidth;
    private float aspectRatio;
    private float stepSizeX;
    private float stepSizeY;


    /**
     * Constructor for the ImageRestoreTask:<br/>
     * Init the step sizes from the owner's current size
     *
     * @param view the owner view
     * @param width  the owner's current width, where the animation starts
     * @param height the owner's current height
     */
    public ImageRestoreTask(FlexibleImageView view, int width, int height) {
        super();
        this.owner = view;
        this.currentWidth = width;
        // width must be non-zero. For example, 10 and 30 give a ratio of 3, so stepSizeX
        // is 8 and stepSizeY is 24.
        this.aspectRatio = (float) height / width;
        this.stepSizeX = dampingFactor;
        this.stepSizeY = this.aspectRatio * dampingFactor;
    }

    private Void animateInBackground() {
        int i = this.currentWidth;
        // The width grows by 16 per pass. Starting at 10 with viewWidth 330, this gives 21
        // passes.
        while (i <= this.owner.viewWidth) {
            this.curLeft = (int) (this.curLeft - this.stepSizeX);
            this.curTop = (int) (this.curTop - this.stepSizeY);
            this.curRight = (int) (this.curRight + this.stepSizeX);
            this.curBottom = (int) (this.curBottom + this.stepSizeY);

            i = (int) (this.currentWidth + 2.0f * this.stepSizeX);
            this.currentWidth = i;

            // The frame grows outward but never past the owner's initial bounds.
            this.curLeft = Math.max(this.curLeft, this.owner.initialLeft);
            this.curTop = Math.max(this.curTop, this.owner.initialTop);
            this.curRight = Math.min(this.curRight, this.owner.initialRight);
            this.curBottom = Math.min(this.curBottom, this.owner.initialBottom);
            publishFrame(new Integer[]{Integer.valueOf(this.curLeft),
                    Integer.valueOf(this.curTop), Integer.valueOf(this.curRight),
                    Integer.valueOf(this.curBottom)});
            // An interrupt is only printed, and the loop keeps running.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The last frame is exactly the initial bounds, so rounding cannot leave the image short.
        publishFrame(new Integer[]{Integer.valueOf(this.owner.initialLeft),
                Integer.valueOf(this.owner.initialTop), Integer.valueOf(this.owner.initialRight),
                Integer.valueOf(this.owner.initialBottom)});
        return null;
    }

    private void publishFrame(Integer... frames) {
        super.onProgressUpdate(frames);
        // setFrame has to run on the UI thread, not this background thread.
        this.owner.activity.runOnUiThread(new FrameUpdater(this, frames));
    }

    /**
     * Call before execute. Otherwise the frame grows from 0, 0, 0, 0.
     */
    public final void setBounds(int left, int top, int right, int bottom) {
        this.curLeft = left;
        this.curTop = top;
        this.curRight = right;
        this.curBottom = bottom;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return animateInBackground();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        publishFrame((Integer[]) values);
    }
}
