/*
 * Remixes the channels with M and adds the per-channel offset ADD, through Image.map.
 */
package MelriRex.ImageFilter;

/**
 * 复古: 褪色偏暖, 蓝色减弱
 */
public class VintageFilter implements IImageFilter {

	private static final double[][] M = {{0.6, 0.3, 0.1}, {0.2, 0.7, 0.1}, {0.2, 0.2, 0.5}};
	private static final int[] ADD = {20, 10, 0};

	@Override
	public Image process(Image imageIn) {
		// White becomes 275, 265, 229, which clamps to 255, 255, 229.
		return imageIn.map((i, r, g, b) -> M[i][0] * r + M[i][1] * g + M[i][2] * b + ADD[i]);
	}
}
