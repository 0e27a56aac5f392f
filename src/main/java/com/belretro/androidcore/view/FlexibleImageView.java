/*
 * Image view the user moves with one finger and resizes with two by calling setFrame directly,
 * bypassing the parent's layout. The bounds from the first layout are kept as the reference that
 * zoomTo centres on, that restore animates back to, and that ACTION_UP compares against. Touches
 * still pass to ImageView, so the click listener fires.
 */
package com.belretro.androidcore.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、可两指缩放的图片：首次布局的位置为初始位置，restore()动画回到初始位置，
 * zoomTo()以初始位置的中心放大到给定大小；点击关闭所在的Activity，拖动过则不关闭。
 */
public class FlexibleImageView extends ImageView
{
	Activity activity;

	/**
	 * 本次触摸中移动事件的次数，超过3次算拖动
	 */
	int moveCount;

	/**
	 * 显示区域的宽高（setViewSize），恢复动画在宽度到达viewWidth时结束
	 */
	int viewWidth;
	int viewHeight;

	int initialLeft = -1;
	int initialTop = -1;
	int initialRight = -1;
	int initialBottom = -1;

	private TouchMode mode = TouchMode.NONE;
	private float lastX;
	private float lastY;
	private float lastSpacing;

	public FlexibleImageView(Context context)
	{
		this(context, null);
	}

	public FlexibleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(new FlexibleImageClickListener(this));
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 显示区域的大小：最佳尺寸按它计算
	 */
	public void setViewSize(int width, int height)
	{
		this.viewWidth = width;
		this.viewHeight = height;
	}

	/**
	 * 最佳宽度：图片按原比例放进显示区域时的宽度；没有图片时为显示区域的宽度
	 */
	public int getFitWidth()
	{
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
		{
			return viewWidth;
		}
		return Math.round(d.getIntrinsicWidth() * fitScale(d));
	}

	/**
	 * 最佳高度：图片按原比例放进显示区域时的高度；没有图片时为显示区域的高度
	 */
	public int getFitHeight()
	{
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
		{
			return viewHeight;
		}
		return Math.round(d.getIntrinsicHeight() * fitScale(d));
	}

	private float fitScale(Drawable d)
	{
		// The smaller ratio makes the whole image fit. For an area of 1080x1920 and an image of
		// 2000x1000, min(0.54, 1.92) = 0.54, giving 1080x540.
		return Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
	}

	/**
	 * 以初始位置的中心，把图片放大（或缩小）到width×height
	 */
	public void zoomTo(int width, int height)
	{
		int centerX = (initialLeft + initialRight) / 2;
		int centerY = (initialTop + initialBottom) / 2;
		// Initial bounds from 100 to 300 give centre 200, so a width of 400 spans 0 to 400.
		setFrame(centerX - width / 2, centerY - height / 2, centerX - width / 2 + width, centerY - height / 2 + height);
	}

	/**
	 * 从当前位置动画回到初始位置
	 */
	public void restore()
	{
		ImageRestoreTask task = new ImageRestoreTask(this, getWidth(), getHeight());
		task.setBounds(getLeft(), getTop(), getRight(), getBottom());
		task.execute();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		// Overridden to keep setFrame reachable from other classes in this package, which Java
		// grants to protected members declared here.
		return super.setFrame(l, t, r, b);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Only the first layout is recorded; later passes keep the reference bounds.
		if (initialTop == -1)
		{
			initialLeft = left;
			initialTop = top;
			initialRight = right;
			initialBottom = bottom;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			moveCount = 0;
			mode = TouchMode.DRAG;
			// Raw screen coordinates are used because the view itself moves, which would shift
			// view-relative coordinates.
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom starts only when the second finger lands; a third finger does not reset it.
			if (event.getPointerCount() == 2)
			{
				mode = TouchMode.ZOOM;
				lastSpacing = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveCount++;
			if (mode == TouchMode.DRAG)
			{
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				setFrame(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
			}
			else if (mode == TouchMode.ZOOM && event.getPointerCount() >= 2)
			{
				float spacing = spacing(event);
				if (lastSpacing > 0)
				{
					// The scale is the spacing ratio since the last move, so spacing 200 then 220
					// grows a 300-pixel-wide view to 330.
					zoomBy(spacing / lastSpacing);
				}
				lastSpacing = spacing;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = TouchMode.NONE;
			break;
		// Mode is NONE here only after a pinch ended with ACTION_POINTER_UP, so a plain drag never
		// triggers the restore.
		case MotionEvent.ACTION_UP:
			// 缩小到比初始小时弹回初始位置
			if (mode == TouchMode.NONE && getWidth() < initialRight - initialLeft)
			{
				restore();
			}
			mode = TouchMode.NONE;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 以当前中心缩放
	 */
	private void zoomBy(float scale)
	{
		int w = (int) (getWidth() * scale);
		int h = (int) (getHeight() * scale);
		// Guards against collapsing to zero size, from which multiplying could never grow the view
		// back.
		if (w < 1 || h < 1)
		{
			return;
		}
		int centerX = (getLeft() + getRight()) / 2;
		int centerY = (getTop() + getBottom()) / 2;
		setFrame(centerX - w / 2, centerY - h / 2, centerX - w / 2 + w, centerY - h / 2 + h);
	}

	private static float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
