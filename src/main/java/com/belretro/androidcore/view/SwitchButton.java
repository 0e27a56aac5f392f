/*
 * Draws a switch from five bitmaps and keeps its own checked state, separate from the CheckBox
 * state. The thumb centre thumbX moves between checkedPositionX at the left end and
 * uncheckedPositionX at the right; a drag moves it directly, while a tap, or a release after a
 * drag, starts an animation that SwitchAnimator steps through advanceAnimation. When the animation
 * reaches an end, it posts a CheckedUpdater, so the checked state and the listeners change only
 * after the thumb arrives. setChecked moves the thumb straight to the end for its state.
 */
package com.belretro.androidcore.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.belretro.androidcore.SwitchResources;

/**
 * A switch button view drawn from bitmaps, toggled by a tap or a drag
 */
public class SwitchButton extends CheckBox {

    /**
     * The thumb speed, 350 dp per second, converted to px in the constructor.
     */
    private final float thumbSpeedDp = 350;
    /**
     * Full layer opacity; a disabled button draws at half of this, 127.
     */
    private final int maxAlpha = 255;
    private Paint paint;
    private float viewWidth;
    private float viewHeight;
    private Bitmap maskBitmap;
    private Bitmap thumbBitmap;
    private Bitmap thumbPressedBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap trackBitmap;
    /**
     * SRC_IN mode, used to draw the mask over the track inside the thumb's rectangle.
     */
    private PorterDuffXfermode xferMode;
    private final float topMarginDp = 15;
    /**
     * Layer area for onDraw: the track's size, shifted down by topOffset.
     */
    private RectF bounds;
    private ViewParent parentView;
    private ClickRunnable clickRunnable;
    private Bitmap currentBitmap;
    private float thumbWidth;
    /**
     * Right end, where the thumb centre rests when unchecked; checkedPositionX is the left end.
     */
    float uncheckedPositionX;
    float checkedPositionX;
    /**
     * Thumb centre at the start of a drag, taken from the checked state on each down event.
     */
    private float startPosition;
    private float thumbSpeedPx;
    /**
     * A release sooner than this many milliseconds, with little movement, counts as a tap.
     */
    private int clickTimeout;
    private int alpha = maxAlpha;
    private int touchSlop;
    private boolean checked = false;
    /**
     * True while listeners are being called, so a setChecked made from inside a listener changes
     * the state without notifying again.
     */
    private boolean notifying;
    /**
     * Whether the last drag left the thumb on the unchecked half; this decides which end the
     * release animates to.
     */
    private boolean movedPastHalf;

    /**
     * Read by SwitchAnimator to keep rescheduling; advanceAnimation clears it at either end.
     */
    boolean animating;
    float animPosition;
    /**
     * Pixels per second, negative toward the checked, left, end.
     */
    float animVelocity;
    private float topOffset;
    /**
     * thumbX is the thumb centre; thumbDrawX is its left edge, used for drawing.
     */
    float thumbX;
    float thumbDrawX;

    private float downX;
    private float downY;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);

        Resources resources = context.getResources();

        // The tap limit is the pressed-state duration plus the tap timeout.
        clickTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        maskBitmap = BitmapFactory.decodeResource(resources, SwitchResources.mask);
        thumbBitmap = BitmapFactory.decodeResource(resources, SwitchResources.thumb);
        thumbPressedBitmap = BitmapFactory.decodeResource(resources, SwitchResources.thumbPressed);
        backgroundBitmap = BitmapFactory.decodeResource(resources, SwitchResources.background);
        trackBitmap = BitmapFactory.decodeResource(resources, SwitchResources.track);

        currentBitmap = thumbPressedBitmap;

        // The view takes its size from the track bitmap.
        thumbWidth = thumbBitmap.getWidth();
        viewWidth = trackBitmap.getWidth();
        viewHeight = trackBitmap.getHeight();
        // Thumb centre at each end. A 100 px track with a 40 px thumb gives 80 and 20.
        uncheckedPositionX = viewWidth - (thumbWidth / 2);
        checkedPositionX = thumbWidth / 2;
        // checked is false here, so the thumb starts at uncheckedPositionX.
        thumbX = checked ? checkedPositionX : uncheckedPositionX;
        thumbDrawX = toDrawPosition(thumbX);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // dp to px, rounded to the nearest pixel: at density 2, 350 dp gives 700 px/s and the 15
        // dp margin gives 30 px.
        thumbSpeedPx = (int) (thumbSpeedDp * metrics.density + 0.5f);
        topOffset = (int) (topMarginDp * metrics.density + 0.5f);

        bounds = new RectF(0, topOffset, trackBitmap.getWidth(), trackBitmap.getHeight() + topOffset);
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private float toDrawPosition(float x) {
        return x - (thumbWidth / 2);
    }

    private void postStateChange(boolean checked) {
        // The state change is applied 10 ms later through the view's message queue.
        postDelayed(new CheckedUpdater(this, checked), 10);
    }

    /**
     * Moves the animated thumb one frame and stops at either end.
     */
    static void advanceAnimation(SwitchButton button) {
        // Update position.
        button.animPosition += button.animVelocity * 16.0F / 1000.0F;
        // Each call moves one 16 ms frame, so at 700 px/s the thumb moves 11.2 px. Reaching either
        // end clamps the position, stops the animation and posts the matching checked state.
        if (button.animPosition <= button.checkedPositionX) {
            button.animating = false;
            button.animPosition = button.checkedPositionX;
            button.postStateChange(true);
        } else if (button.animPosition >= button.uncheckedPositionX) {
            button.animating = false;
            button.animPosition = button.uncheckedPositionX;
            button.postStateChange(false);
        }

        // The thumb follows the animation on every frame, including the final clamped one.
        button.thumbX = button.animPosition;
        button.thumbDrawX = button.toDrawPosition(button.thumbX);
        button.invalidate();
    }

    private void animateTo(boolean isOn) {
        animating = true;
        // Turning on moves left toward checkedPositionX, so the velocity is negative.
        animVelocity = isOn ? -thumbSpeedPx : thumbSpeedPx;
        animPosition = thumbX;
        // The first frame runs at once; SwitchAnimator schedules the rest.
        new SwitchAnimator(this).run();
    }

    @Override
    public boolean isChecked() {
        // Returns this class's own field, not the CheckBox state.
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole switch is drawn into a layer at the current alpha, so a disabled button fades
        // as one.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawBitmap(trackBitmap, 0, topOffset, paint);

        // SRC_IN keeps the mask only where the track already has pixels, replacing the track
        // inside the thumb's rectangle.
        paint.setXfermode(xferMode);

        Rect r = new Rect((int) thumbDrawX, (int) topOffset,
                (int) (thumbDrawX + thumbWidth), (int) (topOffset + viewHeight));

        canvas.drawBitmap(maskBitmap, null, r, paint);
        // Reset so that the background and thumb draw normally.
        paint.setXfermode(null);

        canvas.drawBitmap(backgroundBitmap, 0, topOffset, paint);
        canvas.drawBitmap(currentBitmap, thumbDrawX, topOffset, paint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Track size plus topOffset above and below: a 40 px track with a 30 px offset measures
        // 100 px tall.
        setMeasuredDimension((int) viewWidth, (int) (viewHeight + 2.0f * topOffset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Distances from the last down point; only the up branch uses them.
        float xDiff = Math.abs(x - downX);
        float yDiff = Math.abs(y - downY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                parentView = this.getParent();

                if (parentView != null) {
                    // Stops a scrolling parent from taking over the drag.
                    parentView.requestDisallowInterceptTouchEvent(true);
                }

                this.downX = x;
                this.downY = y;

                // thumbBitmap shows while the finger is down, and thumbPressedBitmap otherwise.
                currentBitmap = thumbBitmap;
                startPosition = checked ? checkedPositionX : uncheckedPositionX;
                break;

            case MotionEvent.ACTION_MOVE:
                // The thumb follows the finger from its start position, clamped to the two ends.
                // With ends at 20 and 80 the midpoint is 50, so a thumb at 60 sets movedPastHalf.
                thumbX = startPosition + event.getX() - downX;
                if (thumbX >= uncheckedPositionX) thumbX = uncheckedPositionX;
                if (thumbX <= checkedPositionX) thumbX = checkedPositionX;
                movedPastHalf = thumbX > (uncheckedPositionX - checkedPositionX) / 2 + checkedPositionX;
                thumbDrawX = toDrawPosition(thumbX);

                break;

            case MotionEvent.ACTION_UP:
                currentBitmap = thumbPressedBitmap;
                long eventTime = event.getEventTime() - event.getDownTime();

                // Must not have moved much, and must have been quicker than
                // a click timeout.
                if ((yDiff < touchSlop) && (xDiff < touchSlop)
                        && (eventTime < clickTimeout)) {

                    // The click runnable is made once and reused.
                    if (clickRunnable == null) {
                        clickRunnable = new ClickRunnable(this);
                    }

                    // post returns false when the view cannot queue the runnable, so the click
                    // then runs directly.
                    if (!post(clickRunnable)) {
                        performClick();
                    }
                } else {
                    // A drag settles at the nearer end: past the midpoint means unchecked.
                    animateTo(!movedPastHalf);
                }
                break;
        }

        invalidate();
        // Returning false when disabled tells the framework the event was not handled.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // Only starts the animation; the checked state changes when the thumb reaches the end.
        animateTo(!checked);
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged, so listeners are not called again for the same
        // state.
        if (this.checked != checked) {
            this.checked = checked;
            thumbX = checked ? checkedPositionX : uncheckedPositionX;
            thumbDrawX = toDrawPosition(thumbX);
            invalidate();

            if (!notifying) {
                notifying = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, this.checked);
                }
                if (extraCheckedListener != null) {
                    extraCheckedListener.onCheckedChanged(this, this.checked);
                }
                notifying = false;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled button draws at 127, half of 255.
        alpha = enabled ? maxAlpha : (maxAlpha / 2);
        super.setEnabled(enabled);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here for setChecked to call, and not passed to the CheckBox.
        checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        // Moves straight to the other state without animating.
        setChecked(!checked);
    }


    private OnCheckedChangeListener checkedChangeListener;
    private OnCheckedChangeListener extraCheckedListener;
}
