/*
 * Moves each pixel along its radius by a sine of its distance from the center, sampling from a
 * copy of the buffer.
 */
package MelriRex.ImageFilter;

/**
 * 水波: 以中心为圆心的波纹, 像素沿半径方向按正弦前后错开
 */
public class WaterWaveFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		double cx = width / 2.0, cy = height / 2.0;
		// The wavelength is a tenth of the shorter side, at least 4 px, and the amplitude is a
		// fifth of that. For example, 400x300 gives 30 and 6.
		double wave = Math.max(4, Math.min(width, height) / 10.0), amplitude = wave / 5;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				double dx = x - cx, dy = y - cy, d = Math.sqrt(dx * dx + dy * dy);
				// The center pixel keeps its own color, which avoids dividing by zero.
				double s = d == 0 ? 1 : (d + amplitude * Math.sin(2 * Math.PI * d / wave)) / d;
				imageIn.copyPixel(src, x, y, (int) (cx + dx * s), (int) (cy + dy * s));
			}
		}
		return imageIn;
	}
}
