/*
 * Scales each pixel by 1 minus 0.8 times its squared distance from the center, taken relative to
 * the corner's squared distance.
 */
package MelriRex.ImageFilter;

/**
 * 光晕(暗角): 越靠近四角越暗, 中心不变
 */
public class VignetteFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		double cx = width / 2.0, cy = height / 2.0, max = cx * cx + cy * cy;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// f is 1 at the center and 0.2 at the corners. Halfway out along a diagonal it is
				// 0.8.
				double f = 1 - 0.8 * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				imageIn.setPixelColor(x, y, (int) (imageIn.getRComponent(x, y) * f),
						(int) (imageIn.getGComponent(x, y) * f), (int) (imageIn.getBComponent(x, y) * f));
			}
		}
		return imageIn;
	}
}
