/*
 * Applies SepiaFilter in place, then scales each pixel by a random grain factor of 0.85..1. That
 * factor is multiplied by a vignette that falls from 1 at the center to 0.5 at the corners.
 */
package MelriRex.ImageFilter;

import java.util.Random;

/**
 * 老照片: 褐色, 带颗粒, 四周发暗
 */
public class OldPhotoFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		new SepiaFilter().process(imageIn);
		// The seed is fixed, so images of the same size get the same grain pattern.
		Random random = new Random(0);
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		double cx = width / 2.0, cy = height / 2.0, max = cx * cx + cy * cy;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				double f = (0.85 + 0.15 * random.nextDouble()) * (1 - 0.5 * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max);
				imageIn.setPixelColor(x, y, (int) (imageIn.getRComponent(x, y) * f),
						(int) (imageIn.getGComponent(x, y) * f), (int) (imageIn.getBComponent(x, y) * f));
			}
		}
		return imageIn;
	}
}
