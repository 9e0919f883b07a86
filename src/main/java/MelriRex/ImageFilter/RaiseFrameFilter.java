/*
 * Gives an image a raised-frame look by blending a border of the chosen pixel width toward light
 * yellow tints on the left and top edges and toward dark blue tints on the right and bottom edges.
 * The pixels are changed in place, and the same image object is returned.
 */
package MelriRex.ImageFilter;

import android.graphics.Color;

/**
 * 突出边缘效果的 过滤器
 * 
 * 
 */
public class RaiseFrameFilter implements IImageFilter {
	int _size;

	/**
	 * 过滤器构造函数
	 * 
	 * @param size
	 *            被凸起边框的像素宽度
	 */
	public RaiseFrameFilter(int size) {
		// Zero or negative widths are raised to one, so the frame is at least one pixel wide.
		if (size < 1) {
			size = 1;
		}
		_size = size;
	}

	@Override
	public Image process(Image imageIn) {
		// Out of 255, so each frame color contributes about 8 percent to the pixel.
		int opacity = 20;

		int width = imageIn.getWidth();
		int height = imageIn.getHeight();

		int currentRed, currentGreen, currentBlue;
		int changeRed, changeGreen, changeBlue;
		int changeColor;
		for (int c = 0; c < width; c++) {
			for (int d = 0; d < height; d++) {
				currentRed = imageIn.getRComponent(c, d);
				currentGreen = imageIn.getGComponent(c, d);
				currentBlue = imageIn.getBComponent(c, d);

				// Branches are tested in order, so at a corner the first matching edge wins: with
				// size 3 on a 10x10 image, pixel (0,0) passes the left test and is never checked
				// as upper.
				if (c < this._size && d < height - c && d >= c) { // left
					changeColor = Color.rgb(255, 255, 65);
				} else if (d < this._size && c < width - d && c >= d) { // upper
					changeColor = Color.rgb(255, 255, 120);
				} else if (c > width - this._size && d >= width - c
						&& d < height + c - width) { // right
					changeColor = Color.rgb(0, 0, 65);
				} else if (d > height - this._size) { // down
					changeColor = Color.rgb(0, 0, 120);
				} else {
					// Pixels outside the frame are left untouched.
					continue;
				}

				// each channel takes its own component of the frame color
				changeRed = Color.red(changeColor);
				changeGreen = Color.green(changeColor);
				changeBlue = Color.blue(changeColor);

				// Blends 20/255 of the frame value into the pixel; e.g. frame 65 over blue 200
				// gives (65*20 + 235*200)/255 = 189.
				int r = (changeRed * opacity + (255 - opacity) * currentRed) / 255;
				int g = (changeGreen * opacity + (255 - opacity)
						* currentGreen) / 255;
				int b = (changeBlue * opacity + (255 - opacity)
						* currentBlue) / 255;

				// Writes into the input image itself, so the caller's image is modified as well as
				// returned.
				imageIn.setPixelColor(c, d, r, g, b);

			}
		}
		return imageIn;
	}

}
