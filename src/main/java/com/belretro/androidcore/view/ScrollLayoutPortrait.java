/*
 * Pages its children vertically: each child is measured to the container's size and stacked top to
 * bottom, and the view scrolls so that one child fills it at a time. Touch moves drag the content
 * through scrollBy, and on release the fling velocity or the nearest page picks a target that
 * scrollToPage animates with a Scroller, which computeScroll steps each frame. With bounce on,
 * dragging past either end shows the opposite end page drawn beside it in dispatchDraw, and a
 * fling there wraps round to it. Only children with a non-null tag can be scrolled to; otherwise
 * the view returns to the current page.
 */
package com.belretro.androidcore.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A page view host container, user can scroll to up/bottom for the screen in ScrollLayout
 */
public class ScrollLayoutPortrait extends ViewGroup {
    private PageListener pageListener;
    /**
     * Holds the running page animation; computeScroll reads it each frame, and a new touch aborts
     * it.
     */
    private Scroller scroller;
    //当前的屏幕序号，初始值为0
    private int currentPage;
    private Camera camera;
    private Matrix matrix;


    /**
     * Scratch values for the drag limit used when bounce is off; they are refreshed on every move
     * event.
     */
    private int viewHeight;
    private float downY;
    private int initialPage = 0;

    private VelocityTracker velocityTracker;
    /**
     * 1 while a vertical drag is in progress, else 0; once set, onInterceptTouchEvent takes every
     * move event from the children.
     */
    private int isDragging = 0;
    /**
     * When true, dragging past the first or last page shows the opposite end page and flings there
     * wrap round; nothing in this class changes it.
     */
    private boolean bounceEnabled = true;
    private int deltaY;
    private int targetScrollY;
    private int currentScrollY;

    /**
     * Minimum vertical finger travel, in pixels, before a move counts as a drag.
     */
    private int touchSlop;

    public ScrollLayoutPortrait(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayoutPortrait(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = new Scroller(context);
        camera = new Camera();
        matrix = new Matrix();

        currentPage = initialPage;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Picks the page whose slot is nearest the current scroll: adding half a height before
     * dividing rounds to the nearest page, so with 800 px pages a scrollY of 1300 gives (1300 +
     * 400) / 800 = 2.
     */
    private void snapToNearestPage() {
        int destPage, height = getHeight();
        int halfHeight = height / 2;
        int maxScroll = (getChildCount() - 1) * height;
        destPage = (getScrollY() + halfHeight) / height;

        Log.i("ScrollLayoutPortrait", "destScreen = " + destPage + ", ScrollY = " + getScrollY());
        // Past the top by more than half a page wraps to the last page, and past the bottom by
        // more than half wraps to the first; bouncing tells scrollToPage to animate the wrap. With
        // 800 px pages, scrollY -500 chooses the last page.
        if (bounceEnabled) {
            if ((getScrollY() < 0) && (Math.abs(getScrollY()) > halfHeight)) {

                bouncing = true;
                destPage = getChildCount() - 1;
            } else if ((getScrollY() > maxScroll) && (getScrollY() - maxScroll > halfHeight)) {

                bouncing = true;
                destPage = 0;
            }
        }

        // Only a child with a non-null tag is a reachable page. Otherwise the view springs back to
        // the current page without wrapping.
        View view = getChildAt(destPage);
        if ((view != null) && (view.getTag() != null)) {
            scrollToPage(destPage);
        } else {
            bouncing = false;
            scrollToPage(currentPage);
        }
    }

    /**
     * Clamps the target to a valid index, starts a Scroller animation from the current scroll to
     * that page and records it as currentPage; if the view is already there, nothing changes, not
     * even currentPage.
     */
    private void scrollToPage(int whichPage) {
        int destPage, destScrollY, distance;
        destPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        destScrollY = destPage * getHeight();

        if (getScrollY() != destScrollY) {
            // Wrapping from the first page to the last: the animation starts at the offset past
            // the last page that shows the same pixels as the current offset above the first, then
            // finishes the move. With three 800 px pages and scrollY -500, bounceDistance is -300,
            // so the scroll jumps to 1900 and runs 300 px back to 1600 in 600 ms.
            if (bouncing && (getScrollY() < 0) && (currentPage == 0)) {
                int bounceDistance = -getHeight() - getScrollY();
                scroller.startScroll(0, destScrollY - bounceDistance, 0,
                        bounceDistance, Math.abs(bounceDistance) * 2);
                // Cleared once used, so later page changes do not take the wrap path.
                bouncing = false;
            } else if (bouncing && (getScrollY() > 0) &&
                    (currentPage == (getChildCount() - 1))) {
                // Wrapping from the last page to the first: with three 800 px pages and scrollY
                // 2100, the overshoot is 500 and bounceDistance is 300, so the scroll jumps to
                // -300, which shows the same pixels, and runs to 0.
                int bounceDistance = getHeight() -
                        (getScrollY() - ((getChildCount() - 1) * getHeight()));
                scroller.startScroll(0, -bounceDistance, 0, bounceDistance,
                        Math.abs(bounceDistance) * 2);
                bouncing = false;
            } else {
                // The animation takes 2 ms per pixel, so 800 px takes 1600 ms.
                distance = destScrollY - getScrollY();
                scroller.startScroll(0, getScrollY(), 0, distance, Math.abs(distance) * 2);
            }

            if (this.pageListener != null && destPage != currentPage) {
                // PageListener declares no callback to notify
            }
            currentPage = destPage;

            // Invalidating causes a draw, which calls computeScroll to start stepping the
            // animation.
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs; posting another invalidate
        // keeps frames coming until it ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawFlag == 1) {
            super.dispatchDraw(canvas);

            //current scroll Y
            int scrollY = getScrollY();
            int childCount = getChildCount();
            int childViewHeight = getHeight();

            if (bounceEnabled) {
                // Scrolled above the top: the last child is drawn one page height above the first,
                // clipped to one page, so it appears to sit before the first page.
                if (scrollY < 0) {
                    View child = getChildAt(childCount - 1);
                    if (child != null) {
                        canvas.save();
                        canvas.translate(0, (-1) * childViewHeight);
                        canvas.clipRect(0, 0, getRight(), childViewHeight);


                        child.draw(canvas);

                        canvas.restore();
                    }
                } else if (scrollY > (childCount - 1) * childViewHeight) {
                    // Scrolled past the last page: the first child is drawn just below the last
                    // one, at childCount times the height.
                    View child = getChildAt(0);
                    if (child != null) {
                        canvas.save();
                        canvas.translate(0, (childCount) * childViewHeight);
                        canvas.clipRect(0, 0, getRight(), childViewHeight);

                        child.draw(canvas);

                        canvas.restore();
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isIntercepted = false;
        int action = event.getAction();

        // Once a drag has started, every move is intercepted, so children no longer see it.
        if (action == MotionEvent.ACTION_MOVE && isDragging != 0) {
            isIntercepted = true;
        } else {
            final float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = y;
                    // A touch while the page animation still runs is taken at once, so the finger
                    // can catch the moving page.
                    isDragging = scroller.isFinished() ? 0 : 1;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final int yDiff = (int)Math.abs(downY - y);

                    // Only vertical travel from the down point counts; horizontal movement never
                    // starts a drag here.
                    if (yDiff > touchSlop) {
                        isDragging = 1;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDragging = 0;
                    break;
            }

            isIntercepted = isDragging != 0;
        }
        return isIntercepted;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are stacked top to bottom at their measured heights; GONE children take no
        // space. Since onMeasure gives each child the container's size, child i usually starts at
        // i times the height, which the scroll math relies on.
        int childBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int height = child.getMeasuredHeight();
                child.layout(0, childBottom, child.getMeasuredWidth(), childBottom + height);
                childBottom += height;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Using the spec height keeps the current page in view after a measure; page 2 with an 800
        // px height scrolls to 1600.
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            // Each child gets the container's own measure specs, so each page is as large as the
            // container.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // scrolls to correct position for current page
        scrollTo(0, currentPage * height);

    }

    /**
     * Set on release: 1 for a fling faster than 600 with the finger moving down, toward the
     * previous page; 2 for one below -600, toward the next page; otherwise 0.
     */
    int flingDirection = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily on the first event of a gesture and recycled on release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        int action = event.getAction();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running animation lets the finger grab the page where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which scrolls toward later pages; downY is
                // moved each time, so each delta covers only the last step.
                deltaY = (int) (downY - y);
                downY = y;

                if (!bounceEnabled) {
                    // make sure that we only allow scrolling within certain bounds
                    // around the current page
                    viewHeight = getHeight();
                    targetScrollY = currentPage * viewHeight;
                    currentScrollY = getScrollY();

                    // With bounce off, each step is allowed only while the scroll is within 30% of
                    // a page of the current page's slot: with 800 px pages on page 1, forward
                    // moves stop at 1040 and backward moves at 560. The check comes before the
                    // step, so one step can go a little past.
                    if (deltaY > 0) {
                        if (currentScrollY < (targetScrollY + (viewHeight * 0.30))) {
                            scrollBy(0, deltaY);
                        }
                    } else if (deltaY < 0) {
                        if (currentScrollY > (targetScrollY - (viewHeight * 0.30))) {
                            scrollBy(0, deltaY);
                        }
                    }
                } else {
                    // With bounce on, scrolling is unlimited, and dispatchDraw fills any
                    // overscroll with the wrapped page.
                    scrollBy(0, deltaY);
                }
                break;

            case MotionEvent.ACTION_UP:
                flingDirection = 0;
                final VelocityTracker tracker = velocityTracker;
                // Velocity in pixels per second; positive means the finger moved down.
                tracker.computeCurrentVelocity(1000);
                int yVelocity = (int) tracker.getYVelocity();


                // setY puts the end children back at their layout slots, assuming each is one view
                // height tall, which clears any vertical translation on them.
                View firstView = getChildAt(0);
                if (firstView != null) {
                    firstView.setY(0);
                }

                View lastView = getChildAt(getChildCount() - 1);
                if (lastView != null) {
                    lastView.setY(getHeight() * (getChildCount() - 1));
                }

                // Fling thresholds are 600 px/s; a neighbouring page without a tag is refused, and
                // the view returns to the current page.
                if ((yVelocity > 600) && (currentPage > 0)) {
                    Log.d("ScrollLayoutPortrait", "Fling enough to move top");
                    flingDirection = 1;
                    View prevView = getChildAt(currentPage - 1);

                    if (prevView.getTag() != null) {
                        scrollToPage(currentPage - 1);
                    } else {
                        scrollToPage(currentPage);
                    }
                } else if ((yVelocity < -600) && (currentPage < (getChildCount() - 1))) {
                    Log.d("ScrollLayoutPortrait", "Fling enough to move bottom");
                    flingDirection = 2;
                    View nextView = getChildAt(currentPage + 1);

                    if (nextView.getTag() != null) {
                        scrollToPage(currentPage + 1);
                    } else {
                        scrollToPage(currentPage);
                    }
                } else if ((yVelocity < -600) && (currentPage == (getChildCount() - 1))) {
                    // An upward fling on the last page wraps to the first page when bounce is on
                    // and that page has a tag, with bouncing set so scrollToPage uses the wrap
                    // animation.
                    Log.d("ScrollLayoutPortrait", "当前页为最后一页时，滑动到第一页");
                    flingDirection = 2;
                    if (bounceEnabled) {
                        View nextView = getChildAt(0);

                        if (nextView.getTag() != null) {
                            bouncing = true;
                            Log.i("ScrollLayoutPortrait", "getChildAt(0).getTag() != null");
                            scrollToPage(0);
                        } else {
                            bouncing = false;
                            Log.i("ScrollLayoutPortrait", "getChildAt(0).getTag() == null");
                            scrollToPage(getChildCount() - 1);
                        }
                    } else {
                        snapToNearestPage();
                    }
                } else if ((yVelocity > 600) && (currentPage == 0)) {
                    // A downward fling on the first page wraps the same way to the last page.
                    Log.d("ScrollLayoutPortrait", "当前页为第一页，滑动到最后一页");
                    flingDirection = 1;
                    if (bounceEnabled) {
                        View prevView = getChildAt(getChildCount() - 1);

                        if (prevView.getTag() != null) {
                            bouncing = true;
                            Log.i("ScrollLayoutPortrait", "getChildAt(getChildCount() - 1).getTag() != null");
                            scrollToPage(getChildCount() - 1);
                        } else {
                            bouncing = false;
                            Log.i("ScrollLayoutPortrait", "getChildAt(getChildCount() - 1).getTag() == null");
                            scrollToPage(0);
                        }
                    } else {
                        Log.d("ScrollLayoutPortrait", "other");
                        snapToNearestPage();
                    }
                }
                else {
                        // Too slow for a fling, so the view settles on the nearest page.
                        snapToNearestPage();
                }

                Log.d("ScrollLayoutPortrait", "velocityY = " + yVelocity + " mCurScreen = " + currentPage);

                // Recycled so that the next gesture obtains a fresh tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                // Cleared so that the next down event starts interception afresh.
                isDragging = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                isDragging = 0;
                // A cancelled gesture still settles on a whole page instead of stopping midway.
                snapToNearestPage();
                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }


    /**
     * Set just before scrollToPage to request the wrap animation; scrollToPage and
     * snapToNearestPage clear it.
     */
    private boolean bouncing = false;

    private static int drawFlag = 1;
}
