/*
 * Averages each 10x10 block in two passes, first summing and then writing. The whole block is
 * therefore read before any of its pixels change.
 */
package MelriRex.ImageFilter;

/**
 * 马赛克: 每个 10x10 的块取块内平均色
 */
public class PixelateFilter implements IImageFilter {
	private static final int SIZE = 10;

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		for (int bx = 0; bx < width; bx += SIZE) {
			for (int by = 0; by < height; by += SIZE) {
				// Blocks at the right and bottom edges are cut to fit the image. For example,
				// width 25 gives a last block 5 pixels wide.
				int xe = Math.min(width, bx + SIZE), ye = Math.min(height, by + SIZE);
				// n counts only the pixels inside the block, so clipped blocks average correctly.
				int r = 0, g = 0, b = 0, n = (xe - bx) * (ye - by);
				for (int x = bx; x < xe; x++) {
					for (int y = by; y < ye; y++) {
						r += imageIn.getRComponent(x, y);
						g += imageIn.getGComponent(x, y);
						b += imageIn.getBComponent(x, y);
					}
				}
				for (int x = bx; x < xe; x++) {
					for (int y = by; y < ye; y++) {
						imageIn.setPixelColor(x, y, r / n, g / n, b / n);
					}
				}
			}
		}
		return imageIn;
	}
}
