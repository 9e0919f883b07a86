/*
 * Tracks one file's upload progress and remote id, and writes each change to the file table
 * through DBManager, keyed by dbFileId. Progress is written here only when the upload completes,
 * when the row is also given status 3; storing partial progress needs an explicit saveSize call.
 */
package com.cynonex.common.Load.RecordUpload;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.Load.Core.Upload.BaseUploadParam;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.utils.CommonLogUtil;

public class RecordFileUploadData
{
	/**
	 * Path, size and owner values that RecordUploadManager fills in when it builds the task.
	 */
	BaseUploadParam loadParam = new BaseUploadParam();
	
	// 文件属性
	public long curSize = 0;// 当前上传大小
	public long totalSize = 0;// 总大小
	public int fileType = 0; // 文件类型
	public int dbFileId = -1; // 文件表中的id
	public String filePath = null; // 文件路径
	public String remoteId = null; // 远端返回的id
	public boolean isUploadSuccess = false; // 当前文件是否上传成功
	
	// 更新进度
	public void updateCurSize(long curSize)
	{
		// A repeated value is ignored, so duplicate callbacks cause no database writes. Reaching
		// totalSize saves the size and sets status 3, which the manager later reads as finished.
		if (this.curSize != curSize)
		{
			this.curSize = curSize;// 更新当前大小
			if(this.curSize>=this.totalSize)
			{
				this.saveSize();
				this.setFileInfoStatus(3);
			}
		}
	}
	
	// 更新文件url
	public void updateRemoteId(String url)
	{
		remoteId = url;
		this.saveFileInfoUrl(dbFileId, url);
	}
	
	// 保存文件url到数据库
	private void saveFileInfoUrl(int fileid, String url)
	{
		DataItem condition = new DataItem();
		DataItem attributes = new DataItem();
		condition.setFileID(fileid);
		attributes.setFileUrl(url);
		
		if (CommonLogUtil.UPLOAD_LOG_ENABLE)
		{
			EvLog.i("RecordFileUploadData", "fileid=" + fileid + ",remoteId=" + url);
		}
		
		DBManager.getInstance().UpdateFileInfo(condition, attributes);
	}
	
	// 保存进度到数据库
	public void saveSize()
	{
		DataItem condition = new DataItem();
		DataItem attributes = new DataItem();
		condition.setFileID(this.dbFileId);
		attributes.setFileCurSize((int) this.curSize);
		DBManager.getInstance().UpdateFileInfo(condition, attributes);
	}
	
	private void setFileInfoStatus(int status)
	{
		DataItem condition = new DataItem();
		DataItem attributes = new DataItem();
		condition.setFileID(this.dbFileId);
		attributes.setFileStatus(status);

		DBManager.getInstance().UpdateFileInfo(condition, attributes);
	}
}
