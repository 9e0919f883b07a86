/*
 * Blends each pixel 70/30 with a fully saturated hue. The hue goes once around the color wheel
 * across the width.
 */
package MelriRex.ImageFilter;

import android.graphics.Color;

/**
 * 彩虹: 从左到右叠一层色相渐变 (30%)
 */
public class RainBowFilter implements IImageFilter {
	private static final double ALPHA = 0.3;

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth();
		for (int x = 0; x < width; x++) {
			// The hue 360*x/width stays below 360. At x = width/2 it is 180, which is cyan.
			int c = Color.HSVToColor(new float[] {360f * x / width, 1f, 1f});
			for (int y = 0; y < imageIn.getHeight(); y++) {
				imageIn.setPixelColor(x, y,
						(int) (imageIn.getRComponent(x, y) * (1 - ALPHA) + Color.red(c) * ALPHA),
						(int) (imageIn.getGComponent(x, y) * (1 - ALPHA) + Color.green(c) * ALPHA),
						(int) (imageIn.getBComponent(x, y) * (1 - ALPHA) + Color.blue(c) * ALPHA));
			}
		}
		return imageIn;
	}
}
