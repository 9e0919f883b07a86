/*
 * Halves every channel on pixels whose column or row is among the first two of each 12, which
 * draws a grid.
 */
package MelriRex.ImageFilter;

/**
 * 矩阵: 把图分成 12x12 的方格, 格子边上 2 像素压暗一半
 */
public class RectMatrixFilter implements IImageFilter {
	private static final int SIZE = 12;
	private static final int BORDER = 2;

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++) {
			for (int y = 0; y < imageIn.getHeight(); y++) {
				// For example, x = 24 and x = 25 are on a grid line, but x = 26 is not.
				if (x % SIZE < BORDER || y % SIZE < BORDER) {
					imageIn.setPixelColor(x, y, imageIn.getRComponent(x, y) / 2,
							imageIn.getGComponent(x, y) / 2, imageIn.getBComponent(x, y) / 2);
				}
			}
		}
		return imageIn;
	}
}
