/*
 * Decodes images in two passes: the first reads only the bounds to pick a power-of-two sample
 * size, and the second decodes at that reduced size. The rounded variants then draw the result
 * into a square ARGB_8888 bitmap clipped to a rounded rectangle.
 */
package com.belretro.androidcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belretro.androidcore.R;

/**
 * 按显示大小采样解码图片，以及圆角图片
 */
public final class BitmapUtil
{
	/**
	 * 采样率：2的幂，取使解码后的宽和高仍不小于所需宽高的最大值
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		// A non-positive requested size disables sampling.
		if (reqWidth <= 0 || reqHeight <= 0)
		{
			return inSampleSize;
		}
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		// Testing half the size keeps both decoded sides at or above the request. For example,
		// 4000x3000 asked for 1000x750 has halves 2000x1500; samples 1 and 2 pass, at 4 the half
		// width is 500, so 4 is returned and the image decodes at 1000x750.
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight)
		{
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 按宽高采样解码图片文件，无法解码时为null
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeImageFile(String path, int reqWidth, int reqHeight)
	{
		return decodeBitmap(path, reqWidth, reqHeight);
	}

	/**
	 * 按宽高采样解码默认图片default_image
	 */
	public static Bitmap decodeDefaultBitmap(Context context, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image, options);
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image, options);
	}

	/**
	 * 图片文件缩放为size×size的圆角图，cornerDp为圆角半径（dp）；无法解码时为null
	 */
	public static Bitmap getRoundedBitmap(String path, int size, float cornerDp)
	{
		Bitmap bitmap = decodeBitmap(path, size, size);
		if (bitmap == null)
		{
			return null;
		}
		// Converts the radius from dp with the system display density.
		return toRoundCorner(bitmap, size, cornerDp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * 默认图片的圆角图
	 */
	public static Bitmap getRoundedDefaultBitmap(Context context, int size, float cornerDp)
	{
		Bitmap bitmap = decodeDefaultBitmap(context, size, size);
		return toRoundCorner(bitmap, size, cornerDp * context.getResources().getDisplayMetrics().density);
	}

	private static Bitmap toRoundCorner(Bitmap bitmap, int size, float radius)
	{
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0, 0, size, size);
		// The rounded rectangle is drawn first; SRC_IN then keeps the bitmap only where that shape
		// was painted. The source is stretched to size x size regardless of its aspect ratio.
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, size, size), paint);
		// The input bitmap is recycled here, so callers must not use it afterwards.
		bitmap.recycle();
		return output;
	}
}
