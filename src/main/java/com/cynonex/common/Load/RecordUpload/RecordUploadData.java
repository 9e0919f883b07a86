/*
 * Groups the files of one resource row, keyed by local path, and keeps their combined progress.
 * Callbacks are routed by path to the matching RecordFileUploadData, and the combined curSize is
 * then recomputed. Success marks the resource row with status 3 through ResManager.
 */
package com.cynonex.common.Load.RecordUpload;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.utils.CommonLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 具体项目信息
 * 
 */
public class RecordUploadData
{
	// 项目信息
	public String recordId = null; // 点播返回id
	public String songId = null; // 点播歌曲id
	public int dbResId = -1; // 数据库中id
	public String remark = null;
	
	// 文件信息 <文件路径， 数据>
	public Map<String, RecordFileUploadData> files = new HashMap<String, RecordFileUploadData>();

	// 上传结果数据
	public long curSize = 0;// 当前总上传大小
	public long totalSize = 0;// 总大小
	public boolean isUploadSuccess = false; // 是否上传成功
	public boolean isGetRecordIdSuccess = false; // 获取点播id是否成功
	
	public IOnLoadListener listener = null;	// 事件处理

	// 更新以加载大小
	public void updateFileLoadedSize(String filename, long curSize, long totalSize)
	{
		// Unknown paths are ignored. The totalSize argument is not used, because each file's total
		// was set when the task was built.
		RecordFileUploadData data = files.get(filename);
		if (data != null)
		{
			data.updateCurSize(curSize);
			this.calcCurSize();
		}
	}
	
	public void saveFileSize()
	{
		// Writes every file's current size, which keeps partial progress that updateCurSize alone
		// would store only on completion.
		Iterator<RecordFileUploadData> iterator = files.values().iterator();
		while (iterator.hasNext())
		{
			RecordFileUploadData data = iterator.next();
			data.saveSize();
		}
	}

	// 更新文件结果
	public void updateFileRemoteId(String filename, String remoteid)
	{
		RecordFileUploadData data = files.get(filename);
		if (data == null)
		{
			EvLog.w("RecordUploadData", "file data null");
		}
		else
		{
			if(CommonLogUtil.UPLOAD_LOG_ENABLE)
			{
				EvLog.i("RecordUploadData", "filepath="+filename+",type="+data.fileType+",remoteid="+remoteid);	
			}
			data.updateRemoteId(remoteid);		
		}
	}

	/**
	 * 设置结果状态
	 */
	public void setUploadSuccess(boolean isSuccess)
	{
		this.isUploadSuccess = isSuccess;
		// Only success is written to the database; a failure leaves the stored resource status
		// unchanged.
		if (isUploadSuccess)
		{
			updateLoadStatus(3);
		}
	}

	/**
	 * 计算当前上传字节总数
	 */
	private void calcCurSize()
	{
		
		// Sums every file's curSize from scratch, so files at 100 and 20 bytes give 120.
		int size = 0;
		Iterator<RecordFileUploadData> iterator = this.files.values().iterator();
		while (iterator.hasNext())
		{
			RecordFileUploadData data = iterator.next();
			size += data.curSize;
		}
		this.curSize = size;
	}

	private void updateLoadStatus(int status)
	{
		ResManager.getInstance().UpdateResInfoStatus(dbResId, status);
	}
}
