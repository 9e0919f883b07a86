/*
 * Image-loader displayer that shows a loaded bitmap cropped round. If the round copy cannot be
 * allocated, it shows the original bitmap instead.
 */
package com.cynonex.common.display;

import android.graphics.Bitmap;

import com.cynonex.common.Load.ImageLoad.EvImageBitmapConverter;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

public class CircleBitmapDisplayer implements BitmapDisplayer
{
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
	{
		// Preset to the input so the out-of-memory path still has a bitmap to show.
		Bitmap circleBitmap = bitmap;
		try
		{
			circleBitmap = EvImageBitmapConverter.toRoundBitmap(bitmap);
		}
		catch (OutOfMemoryError e)
		{
			L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
		}

		// Runs after success and after an out-of-memory error alike, so the view receives either
		// the round or the original bitmap.
		imageAware.setImageBitmap(circleBitmap);
	}

}
