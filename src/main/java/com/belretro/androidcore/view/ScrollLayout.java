/*
 * A horizontally paged ViewGroup: children sit side by side, and page i is shown when scrollX
 * equals i times the layout width. onInterceptTouchEvent claims horizontal drags once they pass
 * the touch slop, and onTouchEvent moves the content with scrollBy. On release it picks a page
 * from fling velocity or from the nearest page, then scrollToPage starts a Scroller animation that
 * computeScroll plays frame by frame. A child can be reached by drag or fling only if its tag is
 * non-null. When looping is on, the first and last pages wrap: the wrapping flag carries that
 * choice from the touch handling into scrollToPage, and dispatchDraw paints the wrapped neighbour
 * or scales neighbouring pages.
 */
package com.belretro.androidcore.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import com.belretro.androidcore.f.Logger;

/**
 * Page arithmetic assumes page i starts at i * getWidth(); this matches onLayout only when every
 * visible child is measured to the layout's width.
 */
public class ScrollLayout extends ViewGroup {

    private static final String TAG = "ScrollLayout";

    private Scroller scroller;

    /**
     * Index of the settled page. scrollToPage sets it, dispatchDraw uses it to find neighbours,
     * and onMeasure uses it to restore the scroll offset.
     */
    private int currentPage;

    /**
     * Read only by the constructor to seed currentPage.
     */
    private int defaultPage = 0;

    /**
     * REST means no horizontal drag is in progress; SCROLLING makes onInterceptTouchEvent take the
     * gesture from the children.
     */
    public static final int TOUCH_STATE_REST = 0;
    public static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * When true, flings and snaps can pass from the last page to the first and back, and both draw
     * modes paint the wrapped neighbour.
     */
    private boolean looping = true;

    /**
     * Velocity threshold in pixels per second, because ACTION_UP computes velocity over 1000 ms.
     */
    public static final int FLING_VELOCITY = 600;

    private int snapVelocity = FLING_VELOCITY;

    private int touchState = TOUCH_STATE_REST;

    // 是否正在首尾之间循环滑动
    private boolean wrapping = false;

    // 上次触摸的X坐标
    private float touchX;

    // 系统认为的被认定为拖动的最小距离
    private int touchSlop;

    // 上次滑动的方向
    public static final int FLING_LEFT = 1;
    public static final int FLING_RIGHT = 2;
    public static final int FLING_NONE = 0;
    /**
     * Set on each ACTION_UP before the page is chosen and passed to the listener; it is reset to
     * FLING_NONE at the start of every release.
     */
    private int flingDirection = FLING_NONE;

    // 监听器
    private OnPageChangeListener pageChangeListener;

    /**
     * The camera and matrix are allocated once and reused for every child drawn in scaling mode.
     */
    private Matrix transformMatrix;

    private Camera camera;

    // 绘制模式
    private int drawMode = DRAW_MODE_ROTATE;
    public static final int DRAW_MODE_NORMAL = 1;
    public static final int DRAW_MODE_ROTATE = 2;

    private VelocityTracker velocityTracker;

    /**
     * 页面宽度
     */
    private int pageWidth;

    /**
     * 当前页面的起始滑动坐标
     */
    private int pageScrollX;

    /**
     * 当前的滑动偏移量
     */
    private int scrollStart;

    /**
     * 本次移动的距离
     */
    private int deltaX;
    /**
     * Scratch values written during ACTION_MOVE: the neighbour page the drag heads toward and that
     * child's tag.
     */
    private int targetPage;
    private View target;


    private Object tag;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The scroller only computes positions; computeScroll applies them on each frame.
        scroller = new Scroller(context);
        camera = new Camera();
        transformMatrix = new Matrix();
        currentPage = defaultPage;

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Drags shorter than this slop are left to the children.
        touchSlop = configuration.getScaledTouchSlop();

    }

    /**
     * 根据当前偏移量滑动到合适的位置
     */
    private void snapToDestination() {
        Logger.debug(TAG, "snapToDestination");
        final int screenWidth = getWidth();
        // Rounds to the nearest page. With width 1000, scrollX 1600 gives (1600+500)/1000 = 2 and
        // scrollX 1400 gives 1; scrollX -300 gives 200/1000 = 0.
        int destinationPage = (getScrollX() + (screenWidth / 2)) / screenWidth;
        if (looping) {
            // Past the first page by more than half a width selects the last page. With width
            // 1000, scrollX -600 gives the last page with wrapping set.
            if (getScrollX() < 0 && Math.abs(getScrollX()) > (screenWidth / 2)) {
                destinationPage = getChildCount() - 1;
                wrapping = true;
            } else if (getScrollX() > (getChildCount() - 1) * screenWidth && (getScrollX() - (getChildCount() -
                1) * screenWidth) > (screenWidth / 2)) {
                destinationPage = 0;
                wrapping = true;
            }
        }

        // A page can only be snapped to when its child exists and has a non-null tag; otherwise
        // the layout returns to the current page without wrapping.
        final View target = getChildAt(destinationPage);
        if (target != null && target.getTag() != null) {
            scrollToPage(destinationPage);
        } else {
            wrapping = false;
            scrollToPage(currentPage);
        }
    }

    public final void scrollToInitialPage() {
        // Jumps without animation or listener call to page 2, or to the last page if there are
        // fewer. Five children give page 2, two give page 1, and none give 0.
        currentPage = Math.max(0, Math.min(2, getChildCount() - 1));
        scrollTo(currentPage * getWidth(), 0);
    }

    /**
     * 平滑滑动到指定的page
     */
    public final void scrollToPage(int whichPage) {
        // Clamps into range. With no children, min(whichPage, -1) is -1, which max turns into 0.
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));

        // Already at the target, so the listener is not called and wrapping is left as it was.
        if (getScrollX() == (getWidth() * whichPage)) {
            return;
        }

        int delta = 0;

        // Wraps from the left edge of page 0 to the last page. The animation starts from the
        // equivalent spot beside the real last page. Width 1000, 3 pages, scrollX -600: delta =
        // -400, start 2400, end 2000, matching the wrapped copy drawn at -1000.
        if (wrapping && getScrollX() < 0 && currentPage == 0 && getScrollX() != getWidth() * whichPage) {
            delta = (-getWidth() - getScrollX());
            scroller.startScroll(getWidth() * whichPage - delta, 0, delta, 0, Math.abs(delta));
            wrapping = false;
        } else if (wrapping && getScrollX() > 0 && currentPage == getChildCount() - 1 && getScrollX
            () != getWidth() * whichPage) {
            // The mirror case from the last page to page 0. Width 1000, 3 pages, scrollX 2600:
            // delta = 1000 - 600 = 400, so the animation runs from -400 to 0, matching the copy of
            // page 0 drawn at 3000.
            delta = getWidth() - (getScrollX() - ((getChildCount() - 1) * getWidth()));
            scroller.startScroll(-delta, 0, delta, 0, Math.abs(delta));
            wrapping = false;
        } else {
            // Plain scroll whose duration in ms equals the distance in pixels, so 700 px takes 700
            // ms.
            delta = getWidth() * whichPage - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        }


        if (pageChangeListener != null) {
            // Called before currentPage changes, so getCurrentPage inside the callback still
            // returns the old page; the last argument is whether the page actually changes.
            pageChangeListener.onPageChanged(whichPage, flingDirection, currentPage != whichPage);
        }
        currentPage = whichPage;


        // The redraw runs computeScroll, which begins moving the animation.
        invalidate();
    }

    /**
     * 设置监听器
     */
    public final void setPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final void disableTransformEffect() {
        // Nothing in this class switches back to the scaling mode.
        drawMode = DRAW_MODE_NORMAL;
    }

    @Override
    public void computeScroll() {
        // Applies the scroller's next position and requests another frame until the animation
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate(); // 进行view的刷新和重绘
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawMode == DRAW_MODE_NORMAL) {
            super.dispatchDraw(canvas);
            // 能够支持循环滑动
            if (looping) {
                final int scrollX = this.getScrollX();
                final int childCount = getChildCount();
                final int screenWidth = this.getWidth();

                // 当scrollX小于0，表示已越过第一页。这时候在左侧绘制
                // 最后一个View
                if (scrollX < 0) {
                    final View child = getChildAt(childCount - 1);
                    if (child != null) {
                        canvas.save();
                        canvas.translate(-screenWidth, 0);
                        canvas.clipRect(0, 0, screenWidth, this.getBottom());
                        child.draw(canvas);
                        canvas.restore();
                    }
                } else if (scrollX > (childCount - 1) * screenWidth) {
                    // 这里表示已越过最后一页，在右侧绘制第一个View
                    final View child = getChildAt(0);
                    if (child != null) {
                        Logger.info(TAG, "dispatchDraw", "x = " + child.getX() + ", y = " + child.getY());
                        canvas.save();
                        // Places the first page directly right of the last page, at childCount *
                        // width.
                        canvas.translate(childCount * screenWidth, 0);
                        canvas.clipRect(0, 0, screenWidth, this.getBottom());
                        child.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        } else {
            final long drawingTime = getDrawingTime();
            final int childCount = getChildCount();
            // Each pass draws at most one view, chosen by its role: next, previous or current
            // page. That view is not necessarily child i.
            for (int i = 0; i < childCount; i++) {
                // Only DRAW_MODE_ROTATE takes the scaling path, and any other mode runs
                // super.dispatchDraw once per child.
                canvas.setDrawFilter(new PaintFlagsDrawFilter
                    (0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                switch (drawMode) {
                    case DRAW_MODE_ROTATE: { // 缩放动画效果
                        final int screenWidth = this.getWidth();
                        final int offset = screenWidth * i;
                        final int scrollX = getScrollX();
                        // i位置偏移量在getScrollX()左右加上宽度范围内，
                        // 或者正在首尾页之间循环滑动，
                        // 这时候进行动画效果处理
                        if ((offset <= scrollX + screenWidth && offset + screenWidth >= scrollX)
                            || ((scrollX < 0 && currentPage == 0 && i == getChildCount() - 1) ||
                            (scrollX > (getChildCount() - 1) * screenWidth && currentPage == getChildCount() - 1 && i == 0))) {
                            float centerX;
                            float centerY;
                            float scaleX = 1F; // 页面缩放率
                            float scaleY = 1F;
                            // 如果初始中心X小于总共的偏移量，那么中心为偏移量加上宽度
                            if (offset < scrollX) {
                                centerX = offset + screenWidth;
                            } else {
                                centerX = offset;
                            }
                            // 中心Y则为整个layout界面的一半
                            centerY = this.getHeight() / 2;
                            View v = null;
                            if (looping) {
                                boolean isFirst = false;
                                boolean isLast = false;
                                int prevPage = currentPage - 1, nextPage = currentPage + 1;

                                // Neighbour indices wrap. With 4 pages, current 0 has previous 3,
                                // and current 3 has next 0. isFirst and isLast mark scrolls that
                                // are actually past an end.
                                if (prevPage < 0) {
                                    prevPage += getChildCount();
                                    isFirst = scrollX < 0;
                                }

                                if (nextPage > getChildCount() - 1) {
                                    nextPage = nextPage % getChildCount();
                                    isLast = scrollX > (getChildCount() - 1) * screenWidth;
                                }

                                if (i == nextPage) {
                                    v = this.getChildAt((currentPage + 1) % getChildCount());
                                    // Scale is 0.5 plus half the progress past the current page
                                    // start. Width 1000, current 1, scrollX 1400: 0.5 + 0.2 = 0.7,
                                    // reaching 1.0 at scrollX 2000.
                                    scaleY = (float) (0.5 + ((getScrollX() - currentPage * getMeasuredWidth()) * (1.0 / getMeasuredWidth())) / 2);
                                    scaleX = scaleY;
                                    centerX = (currentPage + 1) * screenWidth +
                                        screenWidth / 2;
                                    centerY = this.getHeight() / 2;
                                    if (isLast) {
                                        // Moves the first child just past the last page so
                                        // drawChild places it in the wrapped slot; ACTION_UP moves
                                        // it back to 0.
                                        v.setX(getChildCount() * screenWidth);
                                    }
                                } else if (i == prevPage) {
                                    v = this.getChildAt(prevPage);
                                    if (isFirst) {
                                        // Moves the last child to the slot left of page 0, with
                                        // the pivot at its right edge; ACTION_UP restores its X.
                                        v.setX(-screenWidth);
                                        centerX = 0;
                                    }
                                } else {
                                    v = this.getChildAt(currentPage);
                                    // The current page shrinks only while scrolled left of its
                                    // start. Width 1000, current 1, scrollX 700: 1 - 300/1000/2 =
                                    // 0.85. Scrolling right keeps it at 1.
                                    if (scrollX < currentPage * getMeasuredWidth()) {
                                        scaleY = (float) (1.0 - Math.abs(getScrollX() - currentPage * getMeasuredWidth()) * (1.0 / getMeasuredWidth()) / 2);
                                        scaleX = scaleY;
                                        centerX = screenWidth / 2 + offset;
                                        centerY = this.getHeight() / 2;
                                    }
                                }


                            } else {
                                // The non-looping branch uses the same formulas but only for
                                // neighbours that exist, without wrapped positions.
                                if (i == currentPage + 1 && this.getChildAt(currentPage + 1) != null) {
                                    v = this.getChildAt(currentPage + 1);
                                    scaleY = (float) ((getScrollX() - currentPage * getMeasuredWidth()) * (1.0 / getMeasuredWidth()) / 2 + 0.5);
                                    scaleX = scaleY;
                                    centerX = screenWidth / 2 + offset;
                                    centerY = this.getHeight() / 2;
                                } else if (i == currentPage - 1 && this
                                    .getChildAt(currentPage - 1) != null) {
                                    // The previous page is drawn unscaled at the default pivot.
                                    v = this.getChildAt(currentPage - 1);
                                } else {
                                    v = this.getChildAt(currentPage);
                                    // 如果x的偏移量小于当前页的起始位置
                                    if (scrollX < currentPage * getMeasuredWidth()) {
                                        scaleY = (float) (1.0 - Math.abs(getScrollX() - currentPage
                                            * getMeasuredWidth()) * (1.0 / getMeasuredWidth()) / 2);
                                        scaleX = scaleY;

                                        centerX = screenWidth / 2 + offset;
                                        centerY = this.getHeight() / 2;
                                    }
                                }
                            }

                            final Camera camera = this.camera;
                            final Matrix matrix = transformMatrix;

                            canvas.save();
                            // The save and restore keep the shared camera's state unchanged
                            // between children.
                            camera.save();

                            camera.rotateY(0);

                            camera.getMatrix(matrix);
                            camera.restore();

                            // The pre and post translations make the scale pivot at (centerX,
                            // centerY). Math.abs turns any negative scale from negative progress
                            // into a positive one.
                            matrix.preScale(Math.abs(scaleX), Math.abs(scaleY));
                            matrix.preTranslate(-centerX, -centerY);
                            matrix.postTranslate(centerX, centerY);

                            canvas.concat(matrix);

                            // drawChild applies the child's position, including any setX above,
                            // before drawing into the scaled canvas.
                            drawChild(canvas, v, drawingTime);
                            canvas.restore();
                        }
                        break;
                    }
                    default:
                        super.dispatchDraw(canvas);
                }
            }
        }
    }

    /**
     * 拦截横向滑动的触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();

        // Once a drag is recognised, every later move is sent straight to onTouchEvent.
        if (action == MotionEvent.ACTION_MOVE
            && touchState != TOUCH_STATE_REST) {
            // 在这里对左右进行滑动拦截
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                // A touch that lands while an animation runs is claimed at once, so onTouchEvent
                // can stop it.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST
                    : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // 如果移动的时候，在X轴上的移动坐标大于规定的最小值
                final int xDiff = (int) Math.abs(touchX - x);
                // With a slop of 16, a horizontal move of 17 px starts the drag; vertical movement
                // is ignored.
                if (xDiff > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }

        return touchState == TOUCH_STATE_SCROLLING;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        int childLeft = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // GONE children get no slot, so later pages shift left by one width.
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth,
                    child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Each child is measured with the layout's own specs, which makes children as wide as
            // the layout under an exact width spec.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Re-aligns the scroll to the current page after a size change. Width 1080 and page 2 give
        // 2160.
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created on first use and released at the end of ACTION_UP handling.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 如果scroller还没有停止滚动，就终止
                if (!scroller.isFinished()) {
                    // Stops the animation where it is, so the new drag continues from the
                    // on-screen position.
                    scroller.abortAnimation();
                }

                touchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Incremental step: positive when the finger moves left, which scrolls toward the
                // next page. touchX is updated on every move.
                deltaX = (int) (touchX - x);
                touchX = x;

                pageWidth = getWidth();
                pageScrollX = currentPage * pageWidth;
                scrollStart = getScrollX();

                if (getChildCount() > 0) {
                    if (deltaX > 0) {
                        targetPage = currentPage + 1;
                        if (targetPage >= getChildCount()) {
                            // Indices wrap here whether or not looping is on.
                            targetPage = targetPage % getChildCount();
                        }
                        target = getChildAt(targetPage);
                        tag = target.getTag();
                        if (tag != null) { // 可以滑动过去
                            scrollBy(deltaX, 0);
                        } else {
                            // An untagged neighbour allows only 30% of a width of drag. Width
                            // 1000, page 1: steps are allowed while the offset is below 1300. The
                            // check uses the offset before the step, so the final step can pass
                            // 1300.
                            if (scrollStart < pageScrollX + pageWidth * 0.3) {
                                scrollBy(deltaX, 0);
                            }
                        }
                    } else if (deltaX < 0) { // 向左侧滑动
                        targetPage = currentPage - 1;
                        if (targetPage < 0) {
                            targetPage += getChildCount();
                        }
                        target = getChildAt(targetPage);
                        tag = target.getTag();

                        if (tag != null) {
                            scrollBy(deltaX, 0);
                        } else {
                            // Mirror limit for leftward drags: with the same numbers, movement
                            // stops once the offset is 700 or less.
                            if (scrollStart > pageScrollX - pageWidth * 0.3) {
                                scrollBy(deltaX, 0);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                flingDirection = FLING_NONE;
                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                // Positive velocity means the finger moved right, which selects the previous page.
                int velocityX = (int) velocityTracker.getXVelocity();

                View share = getChildAt(0);
                // Resets the first and last children to their laid-out X, undoing any setX from
                // the scaling draw. With 4 pages and width 1000, the last child returns to 3000.
                if (share != null) {
                    Object tag = share.getTag();
                    if (tag != null) {
                        Logger.debug(TAG, "onTouchEvent", "x = " + share.getX());
                        share.setX(0);
                    } else {
                        Logger.debug(TAG, "onTouchEvent", "share == null");
                    }

                    share = getChildAt(getChildCount() - 1);
                    tag = share.getTag();
                    if (tag != null) {
                        Logger.debug(TAG, "onTouchEvent", "x = " + share.getX());
                        share.setX(getWidth() * (getChildCount() - 1));
                    } else {
                        Logger.debug(TAG, "onTouchEvent", "share == null");
                    }

                    // For example, 800 px/s from page 2 goes to page 1 if that child is tagged;
                    // otherwise it animates back to page 2.
                    if (velocityX > FLING_VELOCITY && currentPage > 0) {
                        Logger.info(TAG, "onTouchEvent", "Fling enough to move left");
                        flingDirection = FLING_LEFT;
                        Object t = this.getChildAt(currentPage - 1).getTag();
                        if (t != null) {
                            scrollToPage(currentPage - 1);
                        } else {
                            scrollToPage(currentPage);
                        }
                    } else if (velocityX < -FLING_VELOCITY
                        && currentPage < (getChildCount() - 1)) {
                        Logger.info(TAG, "onTouchEvent", "Fling enough to move right");
                        flingDirection = FLING_RIGHT;
                        Object t = getChildAt(currentPage + 1).getTag();
                        if (t != null) {
                            scrollToPage(currentPage + 1);
                        } else {
                            scrollToPage(currentPage);
                        }
                    } else if (velocityX < -FLING_VELOCITY
                        && currentPage == (getChildCount() - 1)) {
                        Logger.info(TAG, "onTouchEvent", "当前页为最后一页时，滑动到第一页");
                        flingDirection = FLING_RIGHT;
                        if (looping) {
                            if (getChildAt(0).getTag() != null) {
                                wrapping = true;
                                Logger.debug(TAG, "onTouchEvent", "getChildAt(0).getTag() != null");
                                scrollToPage(0);
                            } else {
                                wrapping = false;
                                Logger.debug(TAG, "onTouchEvent", "getChildAt(0).getTag() == null");
                                scrollToPage(getChildCount() - 1);
                            }
                        } else {
                            snapToDestination();
                        }

                    } else if (velocityX > FLING_VELOCITY
                        && currentPage == 0) {
                        Logger.info(TAG, "onTouchEvent", "当前页为第一页，滑动到最后一页");
                        flingDirection = FLING_LEFT;

                        if (looping) {
                            if (getChildAt(getChildCount() - 1).getTag() != null) {
                                wrapping = true;
                                Logger.debug(TAG, "onTouchEvent", "getChildAt(getChildCount() - 1).getTag() != null");
                                scrollToPage(getChildCount() - 1);
                            } else {
                                wrapping = false;
                                Logger.debug(TAG, "onTouchEvent", "getChildAt(getChildCount() - 1).getTag() == null");
                                scrollToPage(0);
                            }
                        } else {
                            Logger.info(TAG, "onTouchEvent", "other");
                            snapToDestination();
                        }
                    } else {
                        // Slow releases settle on the nearest page.
                        snapToDestination();
                    }


                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }

                    touchState = TOUCH_STATE_REST;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                // A cancelled gesture settles on the nearest page, as a slow release does.
                snapToDestination();
                break;
        }

        // Every event is consumed so the layout keeps receiving the rest of the gesture.
        return true;
    }

}
