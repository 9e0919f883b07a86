/*
 * Makes rounded copies of a bitmap. Both public paths end in round, which paints the source
 * through a clamped BitmapShader into a new ARGB_8888 bitmap as a rounded rectangle. When the
 * radius is half the side of a square output, the result is a circle. The source is kept unless
 * recycleSrc is true.
 */
package com.cynonex.common.Load.ImageLoad;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片转换: 圆形/圆角
 */
public class EvImageBitmapConverter {

	/** 取中间的正方形转成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return toRoundBitmap(bitmap, false);
	}

	/** recycleSrc: 转换后回收原图 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, boolean recycleSrc) {
		if (bitmap == null) return null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The side is the shorter edge, e.g. a 300x200 source gives a 200x200 output with radius
		// 100.
		return round(bitmap, size, size, size / 2f, recycleSrc);
	}

	public static Bitmap ConvertToRoundCorner(Bitmap bitmap, int radius) {
		return ConvertToRoundCorner(bitmap, radius, false);
	}

	public static Bitmap ConvertToRoundCorner(Bitmap bitmap, int radius, boolean recycleSrc) {
		if (bitmap == null) return null;
		return round(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius, recycleSrc);
	}

	private static Bitmap round(Bitmap src, int w, int h, float radius, boolean recycleSrc) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Centers the source in the output, e.g. 300x200 into 200x200 shifts by (-50, 0) and cuts
		// 50 px from each side. For rounded corners the sizes match, so the shift is zero.
		matrix.setTranslate((w - src.getWidth()) / 2f, (h - src.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		// Recycling waits until after drawing, since the shader reads src during drawRoundRect.
		if (recycleSrc && !src.isRecycled()) {
			src.recycle();
		}
		return out;
	}
}
