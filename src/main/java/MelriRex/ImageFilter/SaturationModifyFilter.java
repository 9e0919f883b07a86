package MelriRex.ImageFilter;

/**
 * 饱和度增强: 每个分量离开灰度值 1.5 倍
 */
public class SaturationModifyFilter implements IImageFilter {
	private static final double FACTOR = 1.5;

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++) {
			for (int y = 0; y < imageIn.getHeight(); y++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				double gray = 0.299 * r + 0.587 * g + 0.114 * b;
				imageIn.setPixelColor(x, y, (int) (gray + (r - gray) * FACTOR),
						(int) (gray + (g - gray) * FACTOR), (int) (gray + (b - gray) * FACTOR));
			}
		}
		return imageIn;
	}
}
