/*
 * Halves two of the three channels in every column, cycling through red, green and blue by column
 * index.
 */
package MelriRex.ImageFilter;

/**
 * 视频: 像电视屏幕. VIDEO_TRIPED 为红绿蓝竖条, 每列留一个分量, 另两个减半
 */
public class VideoFilter implements IImageFilter {
	public enum VIDEO_TYPE {
		VIDEO_TRIPED
	}

	private final VIDEO_TYPE mType;

	public VideoFilter(VIDEO_TYPE type) {
		mType = type;
	}

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++) {
			// Column 0 keeps red, 1 keeps green, 2 keeps blue, and 3 keeps red again.
			int keep = x % 3;
			for (int y = 0; y < imageIn.getHeight(); y++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				imageIn.setPixelColor(x, y, keep == 0 ? r : r / 2, keep == 1 ? g : g / 2, keep == 2 ? b : b / 2);
			}
		}
		return imageIn;
	}
}
