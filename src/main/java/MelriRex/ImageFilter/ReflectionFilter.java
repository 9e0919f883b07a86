/*
 * Overwrites the second half of the image with a mirror of the first half, reading from a copy of
 * the buffer.
 */
package MelriRex.ImageFilter;

/**
 * 镜像: 一半照到另一半上. isHorizontal 时左半照到右半, 否则上半照到下半
 */
public class ReflectionFilter implements IImageFilter {
	private final boolean mIsHorizontal;

	public ReflectionFilter(boolean isHorizontal) {
		mIsHorizontal = isHorizontal;
	}

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// For width 10, x = 5..9 take columns 4..0. With an odd width, the middle column
				// mirrors onto itself.
				if (mIsHorizontal && x >= width / 2) {
					imageIn.copyPixel(src, x, y, width - 1 - x, y);
				} else if (!mIsHorizontal && y >= height / 2) {
					imageIn.copyPixel(src, x, y, x, height - 1 - y);
				}
			}
		}
		return imageIn;
	}
}
