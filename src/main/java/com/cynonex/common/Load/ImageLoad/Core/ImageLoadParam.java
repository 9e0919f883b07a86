/*
 * A mutable request shared between caller and loader: the caller fills it in, the worker reads it,
 * and CancelImageLoad sets mCanceled on it.
 */
package com.cynonex.common.Load.ImageLoad.Core;

public class ImageLoadParam {
	/**
	 * -100 means unset: the loader then uses radius 5, and a non-positive mRequireSize becomes
	 * 500.
	 */
	private static final int DEFAULT_INT_SIZE = -100; // 默认的尺寸刷新开关
	/**
	 * Radius value that makes the loader crop the image to a circle.
	 */
	public static final int ROUND_RADIUS_CIRCLE = -1;
	// 请求的url
	public String url = null;
	// 请求的回调接口
	public IOnImageLoadListener listener = null;
	// 默认的显示資源ID
	public int resId = 0;
	// 有的时候ImageLoader需要回传一些额外的数据
	// 所以我们直接利用request对象把数据传回来
	public Object exObject = null;
	// 圆角开关
	public boolean mRoundEnable = true;
	// 圆角设置
	public int mRoundRadius = DEFAULT_INT_SIZE;
	// 用于设置decode时是否需要重新调整图片大小,
	// 如果该属性开启，详细行为见ImageLoad对象的decodeFile接口说明
	public boolean mResizeEnable = true;
	// 用于设置decode时重新设定的大小，
	// 如果该属性开启，详细行为见ImageLoad对象的decodeFile接口说明
	public int mRequireSize = DEFAULT_INT_SIZE;
	// 是否使用图片缓存,默认使用
	public boolean mUsingCacheEnable = true;
	// 是否取消请求，默认不取消 ，为ture表示取消
	public boolean mCanceled = false;
	// 是否使用软应用，默认不使用
	public boolean mUsingSoftRef = false;
	// 是否解码成bitmap，默认是
	public boolean mDecodeToBitmapEnable = true;
}
