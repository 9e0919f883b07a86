/*
 * Wraps a LocalSongData reference and a single flag that starts true at construction; callers read
 * it through isFirstLoad and reset it through setFirstLoad.
 */
package com.cynonex.MobileKTV.PickSong.LocalSong;

public class LocalSongModel {
	private static final String TAG = LocalSongModel.class.getSimpleName();
	private LocalSongData mData = null;
	
	// 获取数据使能
	private boolean mGetDataEnable = true;

	/**
	 * 构造函数
	 * 
	 * @param data
	 *            LocalSongData对象
	 */
	public LocalSongModel(LocalSongData data) {
		mData = data;
	}

	public boolean isFirstLoad()
	{
	    return mGetDataEnable;
	}
	
	public void setFirstLoad(boolean bool)
	{
	    mGetDataEnable = bool;
	}
}
