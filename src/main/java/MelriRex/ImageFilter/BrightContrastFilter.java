/*
 * Stretches each channel about mid-gray 128 by 1.1 and adds 30, passing every pixel through
 * Image.map.
 */
package MelriRex.ImageFilter;

/**
 * 加亮: 提高亮度, 略增对比度
 */
public class BrightContrastFilter implements IImageFilter {
	private static final int BRIGHTNESS = 30;
	private static final double CONTRAST = 1.1;

	@Override
	public Image process(Image imageIn) {
		return imageIn.map((i, r, g, b) -> adjust(i == 0 ? r : i == 1 ? g : b));
	}

	private static int adjust(int c) {
		// For example, 200 gives 72*1.1+158 = 237. Results above 255 are clamped by map.
		return (int) ((c - 128) * CONTRAST + 128 + BRIGHTNESS);
	}
}
