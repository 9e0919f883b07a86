/*
 * Averages 16 samples, taken from a copy of the buffer, along the line from each pixel toward the
 * center.
 */
package MelriRex.ImageFilter;

/**
 * 变焦模糊: 每个像素取它到中心连线上的平均色, 线长为它到中心距离的 length%
 */
public class ZoomBlurFilter implements IImageFilter {
	private static final int SAMPLES = 16;
	private final int mLength;

	public ZoomBlurFilter(int length) {
		mLength = length;
	}

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		double cx = width / 2.0, cy = height / 2.0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int r = 0, g = 0, b = 0;
				for (int i = 0; i < SAMPLES; i++) {
					// s steps down from 1 toward 1 - length/100. For length 50, sample 8 sits at s
					// = 0.75, a quarter of the way in.
					double s = 1 - mLength / 100.0 * i / SAMPLES;
					// While length is 0..100, every sample lies between the pixel and the center,
					// so it stays inside the buffer.
					int c = src[(int) (cy + (y - cy) * s) * width + (int) (cx + (x - cx) * s)];
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				imageIn.setPixelColor(x, y, r / SAMPLES, g / SAMPLES, b / SAMPLES);
			}
		}
		return imageIn;
	}
}
