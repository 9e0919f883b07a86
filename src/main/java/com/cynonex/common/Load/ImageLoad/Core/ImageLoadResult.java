/*
 * Carries one callback's outcome: the url, the fallback resource id, the status, the bitmap on
 * success and the caller's extra object.
 */
package com.cynonex.common.Load.ImageLoad.Core;

import android.graphics.Bitmap;

public class ImageLoadResult {
	// 请求的url
	public String url = null;
	// 默认的显示資源ID
	public int defaultResId = 0;
	// 加载后的结果
	public ImageLoadStatus status = ImageLoadStatus.ImageLoadStatus_Idle;
	// 结果
	public Bitmap bitmap = null;
	// 其他对象
	public Object exObject = null;
}
