package MelriRex.ImageFilter;

import android.graphics.Bitmap;

/**
 * Pixels of a bitmap for the filters: they read and write the ARGB buffer, copyPixelsFromBuffer
 * then writes the buffer into the output bitmap that getImage returns. The source bitmap is
 * only read.
 */
public class Image {
	/** 原图 */
	public Bitmap image;
	/**
	 * Separate from the source bitmap. Filters change only colorArray until copyPixelsFromBuffer.
	 */
	private Bitmap destImage;
	private int width;
	private int height;
	/** ARGB, 按行 */
	int[] colorArray;

	public Image(Bitmap img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
		// Holds width*height ints, row-major, indexed y*width+x.
		colorArray = new int[width * height];
		img.getPixels(colorArray, 0, width, 0, 0, width, height);
		destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return (colorArray[y * width + x] >> 16) & 0xff;
	}

	public int getGComponent(int x, int y) {
		return (colorArray[y * width + x] >> 8) & 0xff;
	}

	public int getBComponent(int x, int y) {
		return colorArray[y * width + x] & 0xff;
	}

	/** 分量超出 0..255 时截断 */
	public void setPixelColor(int x, int y, int r, int g, int b) {
		// Alpha is forced to 0xff, so any written pixel loses the source transparency.
		colorArray[y * width + x] = 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	/** 逐像素的颜色变换: 新分量 i (0 红, 1 绿, 2 蓝) 由原分量 r, g, b 算出 */
	interface ColorMap {
		double component(int i, int r, int g, int b);
	}

	/** 对每个像素套用 map (结果截断取整, 超出 0..255 截断), 返回本图 */
	Image map(ColorMap map) {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int r = getRComponent(x, y), g = getGComponent(x, y), b = getBComponent(x, y);
				// All three components come from r, g, b read before the write, so a map can mix
				// channels.
				setPixelColor(x, y, (int) map.component(0, r, g, b), (int) map.component(1, r, g, b), (int) map.component(2, r, g, b));
			}
		}
		return this;
	}

	/** 把缓冲区写入输出图 */
	public void copyPixelsFromBuffer() {
		destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
	}

	/** 输出图 */
	public Bitmap getImage() {
		return destImage;
	}

	static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	/** 把源像素 src[sy*width+sx] 写到 (x, y), 源坐标截在图内 (给变形类过滤器用) */
	void copyPixel(int[] src, int x, int y, int sx, int sy) {
		// Out-of-range source coordinates repeat the nearest edge pixel.
		sx = Math.max(0, Math.min(width - 1, sx));
		sy = Math.max(0, Math.min(height - 1, sy));
		colorArray[y * width + x] = src[sy * width + sx];
	}
}
