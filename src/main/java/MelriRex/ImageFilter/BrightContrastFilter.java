package MelriRex.ImageFilter;

/**
 * 加亮: 提高亮度, 略增对比度
 */
public class BrightContrastFilter implements IImageFilter {
	private static final int BRIGHTNESS = 30;
	private static final double CONTRAST = 1.1;

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++) {
			for (int y = 0; y < imageIn.getHeight(); y++) {
				imageIn.setPixelColor(x, y, adjust(imageIn.getRComponent(x, y)),
						adjust(imageIn.getGComponent(x, y)), adjust(imageIn.getBComponent(x, y)));
			}
		}
		return imageIn;
	}

	private static int adjust(int c) {
		return (int) ((c - 128) * CONTRAST + 128 + BRIGHTNESS);
	}
}
