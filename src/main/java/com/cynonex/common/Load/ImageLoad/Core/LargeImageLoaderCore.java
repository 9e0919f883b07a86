/*
 * An image loader that uses its own sampling rule. It downsamples only when the request enables
 * resizing and the image exceeds the target, and it keeps halving until both sides fit. It always
 * uses the default memory-cache percentage.
 */
package com.cynonex.common.Load.ImageLoad.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/** 大图加载器 **/
public class LargeImageLoaderCore extends ImageLoadCore {

	public LargeImageLoaderCore(Context context) {
		super(context);
	}

	@Override
	protected Bitmap decodeFile(File f, boolean resizeEnable, int requiredSize) {
		Bitmap b = null;
		try {
			final int REQUIRED_SIZE = requiredSize > 0 ? requiredSize
					: MAX_PIC_SIZE;
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(boundsStream, null, o);
			} finally {
				boundsStream.close();
			}
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// With resizeEnable false, an image of any size decodes at full resolution.
			if (resizeEnable) {
				if (width_tmp > REQUIRED_SIZE || height_tmp > REQUIRED_SIZE) {
					resizeEnable = true;
					requiredSize = REQUIRED_SIZE;
				} else {
					resizeEnable = false;
				}
				// Example: 1200x800 with target 500 becomes 600x400 at scale 2, which is still too
				// wide, then 300x200 at scale 4, where both sides are below 500.
				while (resizeEnable) {
					if (width_tmp < requiredSize
							&& height_tmp < requiredSize)
						break;
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
			}
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			FileInputStream decodeStream = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(decodeStream, null, o2);
			} finally {
				decodeStream.close();
			}
			return b;
		} catch (FileNotFoundException e) {
		} catch (OutOfMemoryError e) {
			// Out-of-memory is logged and null is returned without requesting a GC.
			Log.w("LargeImageLoaderCore", e.toString());
		} catch (Exception e) {
			Log.w("LargeImageLoaderCore", e.toString());
		}
		return null;
	}
}
