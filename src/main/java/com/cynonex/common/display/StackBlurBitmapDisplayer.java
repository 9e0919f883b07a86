/*
 * Image-loader displayer that blurs a loaded bitmap with StackBlurManager before showing it. When
 * memory runs out, it shows the unblurred bitmap instead.
 */
package com.cynonex.common.display;

import android.graphics.Bitmap;

import com.cynonex.common.utils.StackBlurManager;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

public class StackBlurBitmapDisplayer implements BitmapDisplayer
{
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
	{
		// Preset to the input so the catch path can still display something.
		Bitmap blurImage = bitmap;
		try
		{
			StackBlurManager blurMng = new StackBlurManager(bitmap);
			// The argument 8 is fixed here. The result replaces the input only if processing
			// completes without an out-of-memory error.
			blurImage = blurMng.process(8);
		}
		catch (OutOfMemoryError e)
		{
			L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
		}

		// Reached after success or an out-of-memory error, so the view gets either the blurred or
		// the original bitmap.
		imageAware.setImageBitmap(blurImage);
	}
}
