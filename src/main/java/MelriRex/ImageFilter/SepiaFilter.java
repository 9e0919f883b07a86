package MelriRex.ImageFilter;

/**
 * 褐色(怀旧棕)效果
 */
public class SepiaFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++) {
			for (int y = 0; y < imageIn.getHeight(); y++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				imageIn.setPixelColor(x, y,
						(int) (0.393 * r + 0.769 * g + 0.189 * b),
						(int) (0.349 * r + 0.686 * g + 0.168 * b),
						(int) (0.272 * r + 0.534 * g + 0.131 * b));
			}
		}
		return imageIn;
	}
}
