/*
 * Reads from a snapshot of the buffer, so pixels already written do not feed their neighbours.
 * Each pixel in the 5x5 window is sorted into one of 20 brightness levels, and the mean color of
 * the fullest level is written back.
 */
package MelriRex.ImageFilter;

import java.util.Arrays;

/**
 * 油画: 每个像素取 5x5 邻域里最多的亮度级 (共 20 级) 的平均色
 */
public class OilPaintFilter implements IImageFilter {
	private static final int RADIUS = 2;
	private static final int LEVELS = 20;

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		// These arrays are reused for every pixel and zeroed before each window.
		int[] count = new int[LEVELS], r = new int[LEVELS], g = new int[LEVELS], b = new int[LEVELS];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Arrays.fill(count, 0);
				Arrays.fill(r, 0);
				Arrays.fill(g, 0);
				Arrays.fill(b, 0);
				int best = 0;
				for (int i = Math.max(0, x - RADIUS); i <= Math.min(width - 1, x + RADIUS); i++) {
					for (int j = Math.max(0, y - RADIUS); j <= Math.min(height - 1, y + RADIUS); j++) {
						int c = src[j * width + i];
						int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
						// The sum 0..765 times 20, divided by 768, stays in 0..19. For example, a
						// sum of 600 gives 12000/768 = 15.
						int level = (cr + cg + cb) * LEVELS / (3 * 256);
						count[level]++;
						r[level] += cr;
						g[level] += cg;
						b[level] += cb;
						// On a tie, the level that led first keeps the lead. best ends with a
						// count of at least one, so the division below never divides by zero.
						if (count[level] > count[best]) best = level;
					}
				}
				imageIn.setPixelColor(x, y, r[best] / count[best], g[best] / count[best], b[best] / count[best]);
			}
		}
		return imageIn;
	}
}
