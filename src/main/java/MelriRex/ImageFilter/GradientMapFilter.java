package MelriRex.ImageFilter;

/**
 * 渐变映射: 按亮度把像素映射到从深紫到浅黄的渐变色上
 */
public class GradientMapFilter implements IImageFilter {
	private static final int[] DARK = {64, 0, 128};
	private static final int[] LIGHT = {255, 230, 100};

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++) {
			for (int y = 0; y < imageIn.getHeight(); y++) {
				double t = (0.299 * imageIn.getRComponent(x, y) + 0.587 * imageIn.getGComponent(x, y)
						+ 0.114 * imageIn.getBComponent(x, y)) / 255;
				imageIn.setPixelColor(x, y, (int) (DARK[0] + (LIGHT[0] - DARK[0]) * t),
						(int) (DARK[1] + (LIGHT[1] - DARK[1]) * t), (int) (DARK[2] + (LIGHT[2] - DARK[2]) * t));
			}
		}
		return imageIn;
	}
}
