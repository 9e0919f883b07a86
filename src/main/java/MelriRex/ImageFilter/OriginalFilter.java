/*
 * Image filter that returns its input image unchanged, doing no processing.
 */
package MelriRex.ImageFilter;

/**
 * 原始图片 过滤器， 不对图片进行任何处理
 * 
 * 
 */
public class OriginalFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {

		return imageIn;
	}
}
