package com.cynonex.common.Load.ImageLoad.Core;

/**
 * Called once with Loading when a download is queued, then again with the final result on the UI
 * thread.
 */
public interface IOnImageLoadListener {
	/**
	 * 下载加载结果回调函数
	 * @param loadResult - 加载的结果数据
	 */
	public void onLoad(ImageLoadResult loadResult);
}
