/*
 * Builds an upload task for a resource from its file rows in the database, then either answers the
 * listener at once or hands the task to a RecordUploadThread. upload calls getRecordUploadData,
 * and the sign of its result picks the path. A negative result reports an error, a positive one
 * reports the resource as already finished, and zero queues the task with the listener attached.
 * One shared instance is created lazily by getInstance or init and dropped by finish; a later
 * getInstance then builds a new instance with a new thread.
 */
package com.cynonex.common.Load.RecordUpload;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.LoadMsgConstant;
import com.cynonex.common.utils.CommonLogUtil;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传管理
 * 
 */
public class RecordUploadManager
{
	private final static String TAG = RecordUploadManager.class.getSimpleName();
	private static RecordUploadManager mInstance = null;

	// 上传线程
	private RecordUploadThread mLoadThread = null;

	/**
	 * 构造方法
	 */
	public RecordUploadManager()
	{
		// Each instance creates its own RecordUploadThread, and both addTask and cancelTask go to
		// it.
		this.mLoadThread = new RecordUploadThread();
	}

	/**
	 * 获取实例
	 * 
	 * @return ：实例
	 */
	public static RecordUploadManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new RecordUploadManager();
		}
		return mInstance;
	}

	/**
	 * 初始化
	 */
	public static void init()
	{
		if (mInstance == null)
		{
			mInstance = new RecordUploadManager();
		}
	}

	public static void finish()
	{
		if (mInstance != null)
		{
			mInstance.doFinish();
			mInstance = null;
		}
	}

	/**
	 * 上传
	 */
	public void upload(int dbResId, IOnLoadListener listener)
	{
		RecordUploadData data = new RecordUploadData();
		data.dbResId = dbResId;
		int ret = this.getRecordUploadData(data);
		if (ret < 0)
		{
			// The negative code is mapped to a message and reported to the listener immediately,
			// and nothing is queued.
			BaseLoadResult result = BaseLoadResult.CreateErrorResult(null, null,
					LoadMsgConstant.getErrorMsg(ret), dbResId);
			listener.onLoad(result);
		}
		else if(ret>0)
		{
			// Every file is already stored as uploaded and a record id exists, so completion is
			// reported as 1 of 1 without any upload.
			BaseLoadResult result = BaseLoadResult.CreateFinishResult(null, null, 1, 1, null, dbResId);
			listener.onLoad(result);
		}
		else
		{
			// 加入上传队列
			data.listener = listener;
			this.mLoadThread.addTask(data);
		}
	}

	/**
	 * 取消上传
	 */
	public void cancelUpload(int evDBResId)
	{
		// Tasks are cancelled by resource id, the same dbResId that was passed to upload.
		this.mLoadThread.cancelTask(evDBResId);
	}

	/**
	 * 反初始化方法
	 */
	private void doFinish()
	{

	}

	/**
	 * 获取上传信息
	 * 
	 * @return 小于0为错误码, 0为需要上传, 大于0为已全部上传完成
	 */
	private int getRecordUploadData(RecordUploadData loadData)
	{
		int ret = 0;

		List<DataItem> list = new ArrayList<DataItem>();
		// Loads every file row linked to the resource. An empty result is treated as a missing
		// resource.
		DBManager.getInstance().QueryFileInfoWithResId(loadData.dbResId, list, null, 0, -1);

		if (list.size() > 0)
		{
			long curSize = 0;
			long totalSize = 0;
			
			boolean isFileLoadSuccess = true;
			
			if(CommonLogUtil.UPLOAD_LOG_ENABLE)
			{
				EvLog.v(TAG, "================size="+list.size());		
			}
			
			DataItem data = null;
			for (int i = 0; i < list.size(); i++)
			{
				data = list.get(i);
				File file = new File(data.getFileLocalPath());
				
				RecordFileUploadData fileUploadData = new RecordFileUploadData();
				fileUploadData.curSize = data.getFileCurSize();
				// The total comes from the file on disk, not from the database, and a missing file
				// gives length 0.
				fileUploadData.totalSize = file.length();
				fileUploadData.fileType = data.getFileType();
				
				fileUploadData.loadParam.filePath = data.getFileLocalPath();
				fileUploadData.loadParam.dbResId = loadData.dbResId;
				fileUploadData.loadParam.curSize = fileUploadData.curSize;
				fileUploadData.loadParam.totalSize = fileUploadData.totalSize;
				fileUploadData.loadParam.owner = loadData.dbResId;
				
				fileUploadData.dbFileId = data.getFileID();
				fileUploadData.filePath = data.getFileLocalPath();
				fileUploadData.remoteId = data.getFileUrl();
				
				// 记录是否有未上传完成的文件
				if (fileUploadData.remoteId != null && data.getFileStatus() == 3)
				{
					fileUploadData.isUploadSuccess = true;
				}
				else
				{
					isFileLoadSuccess = false;
				}
				
				loadData.files.put(fileUploadData.filePath, fileUploadData);
				

				if (CommonLogUtil.UPLOAD_LOG_ENABLE)
				{
					EvLog.v(TAG, "fid=" + data.getFileID() + ",remoteId=" + data.getFileUrl()
							+ ",status=" + data.getFileStatus() 
							+ ",cur=" + data.getFileCurSize()
							+ ",total=" + file.length());
				}
				

				curSize += data.getFileCurSize();
				totalSize += file.length();
			}
			loadData.curSize = curSize;
			loadData.totalSize = totalSize;
			// Example: files of 100 and 50 bytes with stored progress of 100 and 20 give curSize
			// 120 and totalSize 150. If every file is missing or empty, the total is 0 and the
			// resource is reported as not existing.
			if (loadData.totalSize <= 0)
			{
				return LoadMsgConstant.ERROR_CODE_RESOURCE_NOT_EXIST;
			}

			// 获取歌曲id
			DataItem resData = ResManager.getInstance().getSongInfoWithResId(loadData.dbResId);
			if (resData != null)
			{
				loadData.songId = resData.getSongID();
			}
			
			// 获取资源属性
			DataItem resItem = new DataItem();
			resItem.setResID(loadData.dbResId);
			list.clear();
			DBManager.getInstance().QueryResInfo(resItem, list, null, 0, -1);
			if (list.size() <= 0)
			{
				EvLog.v(TAG,"error when get resinfo from db!!!");
				return LoadMsgConstant.ERROR_CODE_DB_OPT_FAIL;
			}

			// Skipping the upload also needs a non-empty record extend id; the positive total
			// returned then tells upload to report completion.
			if(isFileLoadSuccess)
			{
				String recordId = ResManager.getInstance().getRecordExtendIdWithResId(loadData.dbResId);
				if(!EvStringUtil.isEmpty(recordId))
				{
					// 文件都已经上传完成， 点播请求也正确
					return (int)loadData.totalSize;
				}
			}
		}
		else
		{
			EvLog.v(TAG,"error, no file!");
			return LoadMsgConstant.ERROR_CODE_RESOURCE_NOT_EXIST;
		}
		return ret;
	}
}
