/*
 * MV helpers: status text colors and labels, file size and time formatting, and a static listener
 * that raises the new-MV count in AppSyncUtil while the monitor is started.
 */
package com.cynonex.MobileKTV.MV;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.common.Load.MVDownload.IOnMVLoadedNumChangedListener;
import com.cynonex.common.Load.MVDownload.MVDownloadManager;
import com.cynonex.common.utils.EvTimeUtil;

/** MV 模块相关工具类
* 包含常用的MV模块工具函数和一些固定静态变量
*/
public class MVUtil {
	/** MV文件的状态文字颜色：加载错误 */
	public static final int COLOR_ERROR_TEXT = 0xffdf4c4c;

	/** MV文件的状态文字颜色：正在加载 */
	public static final int COLOR_LOADING_TEXT = 0xff6388b1;

	/** MV文件的状态文字颜色：已经加载完成 */
	public static final int COLOR_NORMAL_TEXT = 0xff969696;

	/** MV文件下载失败时显示的文字 */
	public static final String STRING_ERROR = "下载失败";

	/** MV文件正在下载时显示的文字 */
	public static final String STRING_LOADING = "正在下载";

	/** 当有多个任务同时下载时显示的文字（仅显示一个） */
	public static final String STRING_WAITING = "等待中";

	/**
	 * 两个head和tail部分之间的空隙高度
	 */
	public static final int TABLEVIEW_HEAD_TAIL_GAP_HEIGHT = 6;

	public static final boolean ENABLE_MV = false;

	public static IOnMVLoadedNumChangedListener onMVNumChangedListener = new IOnMVLoadedNumChangedListener() {

		@Override
		public void onChanged(int mvDbResId) {
			AppSyncUtil.addNewMVNum(EvAppContext.getAppContext());

		}
	};

	/**
	 * Divides by 1024 at most twice, so gigabyte sizes still show in MB; for example, 35609447
	 * bytes becomes 33.96MB.
	 */
	public static String getFileSize(long l) {
		float fl = l;
		String unit = "B";
		if (fl >= 1024.0f) {
			fl = fl / 1024.0f;
			unit = "KB";
		}
		if (fl >= 1024) {
			fl = fl / 1024.0f;
			unit = "MB";
		}

		return String.format("%.02f", fl) + unit;
	}

	public static String formatMVLoadTime(long t) {
		return EvTimeUtil.formatToGapTime(EvTimeUtil.formatTime(t));	    
	}

	public static String formatMVDuration(long duration){
		// Splits seconds into minutes and seconds, so 65 gives 01:05; minutes are not capped, so
		// 3725 gives 62:05.
		long min = duration / 60;
		long sec = duration % 60;		
		return String.format("%02d:%02d", min, sec);
	}

	/**
	 * Adding and removing the same static listener lets callers switch the global monitor on and
	 * off.
	 */
	public static void startMvNumMonitor(){
		//监听MV新增及下载数量
		MVDownloadManager.getInstance().addMvNumChangedListener(onMVNumChangedListener);
	}

	public static void stopMvNumMonitor(){
		//停止监听MV新增及下载数量
		MVDownloadManager.getInstance().removeMvNumChangedListener(onMVNumChangedListener);
	}

}
