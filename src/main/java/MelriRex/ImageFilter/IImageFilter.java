package MelriRex.ImageFilter;

/**
 * 图片过滤器
 */
public interface IImageFilter {
	/** 处理图片的像素, 返回结果 (可以是同一个 Image) */
	Image process(Image imageIn);
}
