/*
 * Darkens every odd-numbered band to 3/5 of its value, in place on the Image buffer. Each pixel's
 * band comes from its row or its column.
 */
package MelriRex.ImageFilter;

/**
 * 条纹: 把图分成 bannerNum 条, 隔一条压暗. isHorizontal 为横条, 否则竖条
 */
public class BannerFilter implements IImageFilter {
	private final int mBannerNum;
	private final boolean mIsHorizontal;

	public BannerFilter(int bannerNum, boolean isHorizontal) {
		mBannerNum = bannerNum;
		mIsHorizontal = isHorizontal;
	}

	@Override
	public Image process(Image imageIn) {
		int width = imageIn.getWidth(), height = imageIn.getHeight();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Band index runs from 0 to bannerNum-1. With height 100 and 4 bands, y=30 gives
				// 30*4/100 = 1, which is a darkened band.
				int band = mIsHorizontal ? y * mBannerNum / height : x * mBannerNum / width;
				if (band % 2 == 1) {
					imageIn.setPixelColor(x, y, imageIn.getRComponent(x, y) * 3 / 5,
							imageIn.getGComponent(x, y) * 3 / 5, imageIn.getBComponent(x, y) * 3 / 5);
				}
			}
		}
		return imageIn;
	}
}
