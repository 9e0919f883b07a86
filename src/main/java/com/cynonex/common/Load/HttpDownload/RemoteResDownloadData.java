/*
 * Tracks progress of one remote resource made of several files, keyed by file URL, and writes its
 * state to the database through ResManager under localDBResId.
 */
package com.cynonex.common.Load.HttpDownload;

import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.IOnLoadListener;

import java.util.HashMap;
import java.util.Map;

public class RemoteResDownloadData 
{
	public String remoteResId = null;
	public int localDBResId = -1;
	public Map<String,FileDownloadData> files = new HashMap<String,FileDownloadData>();
	public long curSize = 0;
	public long totalSize = 0;
	public String type = null;
	
	public boolean isNeedToGetFiles = false;
	public boolean isDownloadSuccess = false;
	
	public IOnLoadListener listener = null;
	
	/**
	 * Sums every file's sizes; files at 30/100 and 50/200 give curSize 80 and totalSize 300.
	 */
	private void calcCurSize()
	{
		int curNum = 0;
		int totalNum = 0;
		for (FileDownloadData fileData : files.values())
		{
			curNum += fileData.curSize;
			totalNum += fileData.totalSize;
		}
		
		curSize = curNum;
		totalSize = totalNum;
	}
	
	/**
	 * Unknown URLs are ignored; only the file's current size is passed on, then the totals are
	 * recomputed.
	 */
	public void updateFileLoadedSize(String fileUrl,long curSize,long totalSize)
	{
		FileDownloadData fileData = files.get(fileUrl);
		if (fileData != null)
		{
			fileData.updateCurSize(curSize);
			calcCurSize();
		}
	}
	
	public void saveFileSizeToDB()
	{
		for (FileDownloadData fileData : files.values())
		{
			fileData.saveSize();
		}
	}
	
	public void setDownloadSuccess(boolean isSuccess)
	{
		setDownloadSuccess(isSuccess,true);
	}
	
	/**
	 * Only a success with updateDBEnable writes to the database; a failure changes the flag alone.
	 */
	public void setDownloadSuccess(boolean isSuccess,boolean updateDBEnable)
	{
		isDownloadSuccess = isSuccess;
		if (isDownloadSuccess && updateDBEnable)
		{
			// 3: load complete status
			updateLoadStatus(3);
		}
	}
	
	private void updateLoadStatus(int status)
	{
		ResManager.getInstance().UpdateResInfoStatus(localDBResId, status);
	}
	
	public void updateStatus(String fileUrl,int status)
	{
		FileDownloadData fileData = files.get(fileUrl);
		if (fileData != null)
		{
			fileData.updateStatus(status);
		}
	}
}
