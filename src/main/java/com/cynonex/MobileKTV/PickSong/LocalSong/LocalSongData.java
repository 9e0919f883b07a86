/*
 * Holds the in-memory list of media entries for the local song screen. Separately, it keeps one
 * boolean in private shared preferences that records whether the local-permission prompt should
 * still be shown.
 */
package com.cynonex.MobileKTV.PickSong.LocalSong;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynonex.MobileKTV.fullsong.MediaData;

import java.util.ArrayList;
import java.util.List;

public class  LocalSongData {

	public List<MediaData> mDatas = null;
	
	private static String fileName = "localsong_dialog";

	private static final String 		KEY = "isShowDialog";

	public LocalSongData()
	{
		mDatas = new ArrayList<MediaData>();
	}

	/**
	 * 获取数据长度
	 * 
	 * @return 数据长度
	 */
	public int size() {
		return this.mDatas.size();
	}
	/**
	 * 数据清空
	 */
	public void clear() {
		this.mDatas.clear();
	}
	
	/**
     * 保存获取本地权限提示状态
     */
    public static void saveIsShowDialog(Context context, boolean show) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY, show);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * 获取本地权限提示状态
     */
    public static boolean getIsShowDialog(Context context) {
        SharedPreferences info = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Defaults to true, so the prompt counts as shown until saveIsShowDialog stores false.
        return info.getBoolean(KEY, true);
    }
    
}
