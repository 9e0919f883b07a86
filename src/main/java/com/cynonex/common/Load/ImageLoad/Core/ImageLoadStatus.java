/*
 * States reported for a load; a result starts as Idle until the loader sets its status.
 */
package com.cynonex.common.Load.ImageLoad.Core;

public enum ImageLoadStatus {
	/** 处于等等状态 **/
	ImageLoadStatus_Idle,
	/** 处于加载中 **/
	ImageLoadStatus_Loading,
	/** 加载成功 **/
	ImageLoadStatus_Success,
	/** 加载失败 **/
	ImageLoadStatus_Fail
}
