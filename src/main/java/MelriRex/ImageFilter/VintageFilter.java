package MelriRex.ImageFilter;

/**
 * 复古: 褪色偏暖, 蓝色减弱
 */
public class VintageFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++) {
			for (int y = 0; y < imageIn.getHeight(); y++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				imageIn.setPixelColor(x, y, (int) (0.6 * r + 0.3 * g + 0.1 * b + 20),
						(int) (0.2 * r + 0.7 * g + 0.1 * b + 10), (int) (0.2 * r + 0.2 * g + 0.5 * b));
			}
		}
		return imageIn;
	}
}
