/*
 * Replaces each pixel with a blend from DARK to LIGHT, weighted by the pixel's luma scaled to
 * 0..1.
 */
package MelriRex.ImageFilter;

/**
 * 渐变映射: 按亮度把像素映射到从深紫到浅黄的渐变色上
 */
public class GradientMapFilter implements IImageFilter {
	private static final int[] DARK = {64, 0, 128};
	private static final int[] LIGHT = {255, 230, 100};

	@Override
	public Image process(Image imageIn) {
		// Luma 0 yields DARK and luma 255 yields LIGHT.
		return imageIn.map((i, r, g, b) -> DARK[i] + (LIGHT[i] - DARK[i]) * ((0.299 * r + 0.587 * g + 0.114 * b) / 255));
	}
}
