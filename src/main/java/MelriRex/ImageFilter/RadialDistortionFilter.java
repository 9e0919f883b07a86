/*
 * Rebuilds each pixel from a copy of the original buffer, sampling a point pulled toward the
 * center by the factor s.
 */
package MelriRex.ImageFilter;

/**
 * 扭曲: 桶形畸变, 中间鼓出, 越往外压得越紧
 */
public class RadialDistortionFilter implements IImageFilter {
	private static final double K = 0.5;

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		// rmax2 is the squared distance from the center to a corner.
		double cx = width / 2.0, cy = height / 2.0, rmax2 = cx * cx + cy * cy;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				double dx = x - cx, dy = y - cy;
				// 源点离中心比目标点近, 越往外越近得少
				double s = 1 / (1 + K) * (1 + K * (dx * dx + dy * dy) / rmax2);
				// s is 1/1.5 ≈ 0.67 at the center and 1 at the corners. copyPixel clamps the
				// source point to the image.
				imageIn.copyPixel(src, x, y, (int) (cx + dx * s), (int) (cy + dy * s));
			}
		}
		return imageIn;
	}
}
