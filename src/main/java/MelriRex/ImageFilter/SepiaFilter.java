/*
 * Mixes each output channel from the input channels using the rows of M, through Image.map.
 */
package MelriRex.ImageFilter;

/**
 * 褐色(怀旧棕)效果
 */
public class SepiaFilter implements IImageFilter {

	/**
	 * The rows give red, green and blue. White maps to 255, 255, 238 after clamping and
	 * truncation.
	 */
	private static final double[][] M = {{0.393, 0.769, 0.189}, {0.349, 0.686, 0.168}, {0.272, 0.534, 0.131}};

	@Override
	public Image process(Image imageIn) {
		return imageIn.map((i, r, g, b) -> M[i][0] * r + M[i][1] * g + M[i][2] * b);
	}
}
