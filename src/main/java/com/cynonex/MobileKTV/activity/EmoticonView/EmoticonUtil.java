/*
 * Holds one constant boolean flag, set to true, for asynchronous decoding of image files.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

public class EmoticonUtil {
	public static final boolean USING_ASYNC_4_DECODE_FILE = true;//是否使用异步加载图片
}
