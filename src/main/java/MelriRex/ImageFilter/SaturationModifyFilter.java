/*
 * Pushes each channel 1.5 times farther from the pixel's luma, so grays stay the same.
 */
package MelriRex.ImageFilter;

/**
 * 饱和度增强: 每个分量离开灰度值 1.5 倍
 */
public class SaturationModifyFilter implements IImageFilter {
	private static final double FACTOR = 1.5;

	@Override
	public Image process(Image imageIn) {
		return imageIn.map((i, r, g, b) -> {
			double gray = 0.299 * r + 0.587 * g + 0.114 * b;
			// For example, r=200 with gray 150 becomes 225. Overflow is clamped by map.
			return gray + ((i == 0 ? r : i == 1 ? g : b) - gray) * FACTOR;
		});
	}
}
