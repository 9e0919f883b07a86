/*
 * Keeps an in-memory list of resource records loaded through DBManager, answers lookups and list
 * queries from it, and writes updates to the database before patching the cached copy. The list is
 * filled lazily: most readers reload it whenever it is empty, and update paths patch the matching
 * cached item or reload when the list is empty. Several lookups check that every file linked to a
 * resource still exists on disk. When a file is missing or none are linked, they call deleteFile,
 * which removes the files, the database rows and the cached item. Ordered-song history and MV
 * records go straight to DBManager without caching, and the MV lookups add a file-existence check.
 */
package com.cynonex.common.DB;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.MobileKTV.intonation.data.EurFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief资源列表管理类
 */
public class ResManager {
	
	private final static String TAG = ResManager.class.getSimpleName();
	//仅从列表中删除资源
	public final static int SYNC_OPT_DELETE_IN_LIST = 0;
	//从数据库和列表中同时删除资源
	public final static int SYNC_OPT_DELETE_WITH_DB = 1;
	/**
	 * Sentinel status passed by the two-argument matchType so the record-download status rule is
	 * skipped; an item whose real status equals this value would also pass.
	 */
	private static final int DEFAULT_STATUS = -100;
	/**
	 * Created by initResManager or the first getInstance, and dropped by finiResManager.
	 */
	private static ResManager m_Instance = null;

	public static void initResManager() {
		if (null == m_Instance) {
			m_Instance = new ResManager();
		}
	}

	/**
	 * The first call builds the instance, which runs the constructor's full database load on the
	 * caller's thread.
	 */
	public static ResManager getInstance() {
		if (null == m_Instance) {
			initResManager();
		}

		return m_Instance;
	}

	/**
	 * Empties the cached list before dropping the reference, so the next getInstance builds a new
	 * manager and reloads from the database.
	 */
	public static void finiResManager() {
		if (null != m_Instance) {
			m_Instance.clear();
		}
		m_Instance = null;
	}

	/**
	 * Loads the whole resource list at construction, so the first getInstance call pays for a full
	 * query.
	 */
	public ResManager() {
		getResDataFromDB();
	}

	/**
	 * Cache of resource rows. Its order is the database query order, plus items appended by the
	 * addResData methods. An empty list is treated as not loaded, so most readers query again
	 * while it is empty, including when the database has no rows.
	 */
	private List<DataItem> m_ResVector = new ArrayList<DataItem>();

	private void getResDataFromDB() {
		// The query below writes into this same list object, so it is cleared first to avoid
		// duplicate rows on reload.
		m_ResVector.clear();

		DataItem requestparam = new DataItem();
		List<DataItem> playlist = m_ResVector;
		// The result rows land directly in m_ResVector because playlist is the same list object.
		boolean nRet = DBManager.getInstance().QueryResInfoAndDetail(requestparam, playlist, null, 0, -1);

		if (nRet == true) {
			showList();
		} else {
			EvLog.w("ResManager", "get res list fail");
		}
	}

	protected void clear() {
		m_ResVector.clear();
	}

	/**
	 * @brief 匹配类型
	 * @param type 原始类型
	 * @param arrType 期望类型数组
	 * @param status 原始状态
	 * @return
	 */
	private boolean matchType(int type, int[] arrType, int status) {
		// Returns on the first entry of arrType equal to type. A record-download match is then
		// rejected unless status is complete or the sentinel. Example: RESTYPE_RECORD_DOWN with a
		// status that is not complete returns false even though the type is listed.
		int length = arrType.length;

		for (int i = 0; i < length; i++) {
			if (type == arrType[i]) {
				//类型1只有状态为3或未指定状态时才算匹配
				if (type == DataItem.RESTYPE_RECORD_DOWN
						&& status != DataItem.RESSTATUS_COMPLETE
						&& status != DEFAULT_STATUS) {
					return false;
				}


				return true;
			}
		}

		return false;
	}

	/**
	 * @brief 匹配类型
	 * @param key
	 * @param type
	 * @return
	 */
	private boolean matchType(int key, int[] type) {
		// Passing DEFAULT_STATUS makes a record-download item match by type alone, whatever its
		// stored status.
		return matchType(key, type, DEFAULT_STATUS);
	}

	/**
	 * @brief 获取资源信息列表
	 * @param list 资源信息列表
	 * @param type 资源类型数组
	 * @param reverse true表示逆序
	 */
	private void getListCommon(List<DataItem> list, int[] type, boolean reverse) {
		// Reloads when the cache is empty so a call before any load still sees database rows.
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		for (int i = 0; i < m_ResVector.size(); i++) {
			DataItem item = m_ResVector.get(i);
			// An item is added only if its type matches and all its linked files exist. Items that
			// fail the file check are deleted from disk, database and cache as a side effect of
			// the check.
			if (matchType(item.getResType(), type, item.getResStatus())) {
				if (checkFilesExist(item.getResID()) == true) {
					// With reverse, each match is inserted at the front, so the output runs
					// opposite to cache order. Example: cached A, B, C all matching give C, B, A,
					// ahead of any entries already in the caller's list.
					if (reverse == true) {
						list.add(0, item);
					} else {
						list.add(item);
					}
				}
			}
		}
	}

	/**
	 * @brief 文件是否存在
	 * @param resID 资源id
	 * @return
	 */
	private boolean checkFilesExist(int resID) {
		// Starts true and turns false at the first linked file that is missing on disk.
		boolean result = true;

		// Ids of 0 or below return false without querying or deleting anything.
		if (resID <= 0) return false;

		java.util.List<DataItem> fileList = new ArrayList<DataItem>();

		// The query's boolean result is not checked; only the list contents decide the outcome.
		getFileInfoWithResId(resID, fileList);

		for (int i = 0; i < fileList.size(); i++) {
			String path = fileList.get(i).getFileLocalPath();
			File file = new File(path);

			if (file.exists() == false) {
				result = false;
				break;
			}
		}

		// An empty file list counts as missing here too, so the method returns false and
		// deleteFile runs.
		if (result == false || fileList.size() == 0) {
			result = false;
			// deleteFile removes the files, the database rows and the cache entry, so later
			// lookups no longer see this resource.
			deleteFile(resID);
		}

		return result;
	}

	/**
	 * @brief 匹配值
	 * @param key
	 * @param type
	 * @return
	 */
	private boolean matchResType(int key, int[] type) {
		// Plain membership test; unlike matchType, it applies no status rule to record-download
		// items.
		int length = type.length;

		for (int i = 0; i < length; i++) {
			if (key == type[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @brief 资源是否存在
	 * @param resName 资源名称
	 * @param songId 歌曲id
	 * @param type 资源类型
	 * @return resId: -1 表示不存在
	 */
	public int isResExist(String resName, String songId, int[] type) {
		// getResName is called without a null check, so every cached item needs a non-null name
		// here. No file check is done, so the returned id can name a resource whose files are
		// gone.
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		int nSize = m_ResVector.size();
		for (int i = 0; i < nSize; i++) {
			DataItem item = m_ResVector.get(i);
			if (item.getResName().equals(resName) && item.getSongID() != null && item.getSongID().equals(songId)) {
				// The two-argument matchType ignores status, so a record-download item in any
				// state counts.
				if (matchType(item.getResType(), type) == true) {
					return item.getResID();
				}
			}
		}

		return -1;
	}

	public boolean QueryResInfo(DataItem requestParam, List<DataItem> resultList, DBManager.IQueryCallback callback, int start, int size) {
		// Pass-through to the database; the cache is neither read nor changed.
		return DBManager.getInstance().QueryResInfo(requestParam, resultList, callback, start, size);
	}

	public void UpdateResInfoType(int resId, int type) {
		// UpdateResList copies only fields that differ from the not-initialised markers, so
		// setting just the type on a new DataItem limits the cache change to the type.
		// UpdateResInfoStatus works the same way for status.
		DataItem pRequest = new DataItem();
		DataItem pNew = new DataItem();
		pRequest.setResID(resId);
		pNew.setResType( type);
		UpdateResInfo(pRequest, pNew);
	}

	public void UpdateResInfoStatus(int resId, int status) {
		DataItem pRequest = new DataItem();
		DataItem pNew = new DataItem();
		pRequest.setResID( resId);
		pNew.setResStatus(status);
		UpdateResInfo(pRequest, pNew);
	}

	public void UpdateResInfo(DataItem requestParam, DataItem newValue) {
		DBManager.getInstance().UpdateResInfo( requestParam, newValue);
		// Database first, then the cached item; if the cache is empty that step reloads everything
		// instead.
		UpdateResList( requestParam.getResID(), newValue);
	}

	/**
	 * @brief 通过歌曲id获取资源id
	 * @param songId 歌曲id
	 * @param type 资源类型
	 * @return
	 */
	public long QueryResIdWithSongId(String songId, int type) {
		// Reads the id from the database, not the cache, and then applies the same all-files-exist
		// check as checkFilesExist.
		long resId = DBManager.getInstance().QueryResIdWithSongId(  songId, type);

		// Ids of 0 or below skip the file check and are returned unchanged.
		if (resId > 0 ) {
			java.util.List<DataItem> fileList = new ArrayList<DataItem>();

			getFileInfoWithResId((int)resId, fileList);
			boolean result = true;

			for (int i = 0; i < fileList.size(); i++) {
				String path = fileList.get(i).getFileLocalPath();
				File file = new File(path);

				if (file.exists() == false) {
					result = false;
					break;
				}
			}

			if (result == false || fileList.size() == 0) {
				deleteFile((int)resId);
				resId = -1;
			}
		}

		return resId;
	}

	/**
	 * @brief 通过歌曲id获取资源id
	 * @param songId 歌曲id
	 * @param type 资源类型
	 * @return
	 */
	public int getResIdWithSongId( String songId, int type) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		int resId = -1;
		int i = 0;

		for (i = 0; i < m_ResVector.size(); i++) {
			// Takes the first cached item whose song id and type both match exactly.
			if (m_ResVector.get(i).getSongID() != null && m_ResVector.get(i).getSongID().equals(songId) 
					&& m_ResVector.get(i).getResType() == type) {
				resId = m_ResVector.get(i).getResID();
				break;
			}
		}

		// i still points at the matched item because the loop broke there. Only completed
		// resources get the file check, so an incomplete one is returned even with no files on
		// disk.
		if (resId > 0 && m_ResVector.get(i).getResStatus() == DataItem.RESSTATUS_COMPLETE) {
			java.util.List<DataItem> fileList = new ArrayList<DataItem>();

			getFileInfoWithResId(resId, fileList);
			boolean result = true;

			for (i = 0; i < fileList.size(); i++) {
				String path = fileList.get(i).getFileLocalPath();
				File file = new File(path);

				if (file.exists() == false) {
					result = false;
					break;
				}
			}

			if (result == false || fileList.size() == 0) {
				deleteFile(resId);
				resId = -1;
			}
		}

		return resId;
	}

	public long addResData( DataItem resData) {
		// Only a positive insert id updates the item and the cache. Otherwise the value is
		// returned as is and nothing is cached.
		long nRet = DBManager.getInstance().InsertResInfo( resData);

		if (nRet > 0) {
			resData.setResID((int)nRet);
			if (resData.getSongID() != EvDataConstants.STRING_NOT_INIT) {
				// Copies song and singer names from the song table so lookups on the cached item
				// can return them without another query.
				DataItem songData = getSongInfoWithSongIdFromDB(resData.getSongID());
				if (songData != null) {
					resData.setSongName(songData.getSongName());
					resData.setSingerID(songData.getSingerID());
					resData.setSingerName(songData.getSingerName());
				}
			}
			// The caller's own object goes into the cache, so later changes to it through either
			// reference are shared.
			m_ResVector.add(resData);
            showList();
		}

		return nRet;
	}
	
	// 同步资源信息到列表或者数据库
	public void SyncResInfo(int resId, int opt) {
		// Any other opt value does nothing.
		if (opt == SYNC_OPT_DELETE_IN_LIST) {
			deleteResInfoInList(resId);
		} else if (opt == SYNC_OPT_DELETE_WITH_DB) {
			deleteResInfo(resId);
		}
	}

	private void deleteResInfoInList(int resId) {
		int i = 0;
		// Removes only the first item with this id and stops there.
		for (i = 0; i < m_ResVector.size(); i++) {
			if (m_ResVector.get(i).getResID() == resId) {
				m_ResVector.remove(i);
				break;
			}
		}
	}
	
	private void deleteResInfo(int resId) {
		DataItem requestParam = new DataItem();
		requestParam.setResID(resId);
		// Database row first, then the cached item.
		DBManager.getInstance().DeleteResInfo(requestParam);
		deleteResInfoInList(resId);
	}

	public void UpdateResDetail(int resId, DataItem detailData) {
		UpdateResDetail(resId, detailData, true);
	}

	/**
	 * 更新录音信息,设置成仅在本地保存，不同步到服务器
	 * @param recordId
	 */
	public void UpdateResDetailSetToLocallOnly(String recordId) {
		DBManager.getInstance().UpdateResDetailSetToLocallOnly(recordId);

		// Clears the extend id and user id on the first cached item whose extend id matches. With
		// an empty cache it reloads instead, which picks up the database change just made.
		if (m_ResVector.size() > 0) {
			for (int i = 0; i < m_ResVector.size(); i++) {
				DataItem data = m_ResVector.get(i);
				if (data.getExtendID() != null && data.getExtendID().equals(recordId)) {
					data.setExtendID(null);
					data.setUserID(null);
					break;
				}
			}
		} else {
			getResDataFromDB();
		}
	}

	// 更新资源详细信息到列表和数据库，-5 表示该字段未设置
	public void UpdateResDetail(int resId, DataItem detailData, boolean updateDB) {
		// InsertResDetail passes false because it has already written the detail row.
		if (updateDB == true) {
			DataItem requestParam = new DataItem();
			requestParam.setResID(resId);
			DBManager.getInstance().UpdateResDetail( requestParam, detailData);
		}

		if (m_ResVector.size() > 0) {
			for (int i = 0; i < m_ResVector.size(); i++) {
				DataItem data = m_ResVector.get(i);
				if (data.getResID() == resId) {
					// Each field is copied only when it differs from its not-initialised marker.
					// Score has no named marker and is compared with -5.0F directly.
					if (detailData.getExtendID() != EvDataConstants.STRING_NOT_INIT) {
						data.setExtendID(detailData.getExtendID());
					}

					if (detailData.getTimeLength() != EvDataConstants.INT_NOT_INIT) {
						data.setTimeLength( detailData.getTimeLength());
					}

					if (detailData.getResTime() != EvDataConstants.STRING_NOT_INIT) {
						data.setResTime( detailData.getResTime());
					}

					if (detailData.getScore() != -5.0F) {
						data.setScore( detailData.getScore());
					}

					if (detailData.getUserID() != EvDataConstants.STRING_NOT_INIT) {
						data.setUserID( detailData.getUserID());
					}

					if (detailData.getRemark() != EvDataConstants.STRING_NOT_INIT) {
						data.setRemark( detailData.getRemark());
					}
					
					if (detailData.getShareCode() != EvDataConstants.STRING_NOT_INIT) {
						data.setShareCode( detailData.getShareCode());
					}
					if (detailData.getShareCodeID() != EvDataConstants.STRING_NOT_INIT) {
						data.setShareCodeID( detailData.getShareCodeID());
					}
					
					if (detailData.getCompanyCode() != EvDataConstants.STRING_NOT_INIT) {
						data.setCompanyCode(detailData.getCompanyCode());
					}
					if (detailData.getRecordType() != EvDataConstants.STRING_NOT_INIT) {//设置录音来源
						data.setRecordType( detailData.getRecordType());
					}
					if (detailData.getRecordSourceName() != EvDataConstants.STRING_NOT_INIT) {
						data.setRecordSourceName( detailData.getRecordSourceName());
					}
					
					break;
				}
			}
		} else {
			// With an empty cache the reload is the only way the change reaches the list. That
			// works only when updateDB was true or the row was written elsewhere.
			getResDataFromDB();
		}
	}

	private void UpdateResDetailWithSongInfo(DataItem songData) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		} else {

			int nSize = m_ResVector.size();
			// The loop does not stop at the first match, so every cached resource with this song
			// id gets the new names.
			for (int i = 0; i < nSize; i++) {
				DataItem data = m_ResVector.get(i);
				if (data.getSongID() != null && data.getSongID().equals(songData.getSongID())) {
					data.setSongName(songData.getSongName());
					data.setSingerID(songData.getSingerID());
					data.setSingerName(songData.getSingerName());
				}
			}
		}
	}

	/**
	 * @brief 更新资源列表
	 * @param resId 数据库标识
	 * @param data 新值，-5 表示该字段未设置
	 */
	private void UpdateResList(int resId, DataItem data) {
		// Patches the first cached item with this id, skipping fields left at their markers. An
		// empty cache reloads instead.
		if (m_ResVector.size() > 0) {
			for (int i = 0; i < m_ResVector.size(); i++) {
				DataItem item = m_ResVector.get(i);
				if (item.getResID() == resId) {
					if (data.getResName() != EvDataConstants.STRING_NOT_INIT) {
						item.setResName( data.getResName());
					}

					if (data.getSongID() != EvDataConstants.STRING_NOT_INIT) {
						item.setSongID( data.getSongID());
					}

					if (data.getResType() != EvDataConstants.INT_NOT_INIT) {
						item.setResType( data.getResType());
					}

					if (data.getResStatus() != EvDataConstants.INT_NOT_INIT) {
						item.setResStatus( data.getResStatus());
					}

					break;
				}
			}
		} else {
			getResDataFromDB();
		}
	}


	public DataItem getResDetailWithResId(int resId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		// Returns the cached object itself, so a caller that modifies it changes the cache.
		showList();
         for(int i = 0; i < m_ResVector.size(); i++) {
        	if (m_ResVector.get(i).getResID() == resId) {
        		return m_ResVector.get(i);
        	}
        }

		return null;
	}

	// 通过录音id获取该资源id
	public int getResIdWithRecordExtendId(String recordId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		int resId = -1;
		int i = 0;
		
        for(i = 0; i < m_ResVector.size(); i++) {
           // Only record-download items qualify. As in getResIdWithSongId, the file check below
           // applies only when the match is complete.
           if (m_ResVector.get(i).getExtendID() != null && m_ResVector.get(i).getExtendID().equals(recordId) 
        		   && m_ResVector.get(i).getResType() == DataItem.RESTYPE_RECORD_DOWN) {
        	   resId = m_ResVector.get(i).getResID();
        	   break;
           }
        }
        
        if (resId > 0 && m_ResVector.get(i).getResStatus() == DataItem.RESSTATUS_COMPLETE) {
        	java.util.List<DataItem> fileList = new ArrayList<DataItem>();
    		getFileInfoWithResId(resId, fileList);
    		boolean result = true;
    		
    		for (i = 0; i < fileList.size(); i++) {
    			String path = fileList.get(i).getFileLocalPath();
    			File file = new File(path);
    			
    			if (file.exists() == false) {
    				result = false;
    				break;
    			}
    		}
    		
    		if (result == false || fileList.size() == 0) {
    			deleteFile(resId);
    			resId = -1;
    		}
        }
		
		return resId;
	}

	
	/**
	 * @brief 通过分享码id获取该资源id
	 * @param sharecodeid 分享码id
	 */
	public int getResIdWithShareCodeId( String sharecodeid) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		int resId = -1;

		for (int i = 0; i < m_ResVector.size(); i++) {
			// Accepts any of the three record types regardless of status, so an unfinished
			// download still returns its id.
			if (m_ResVector.get(i).getShareCodeID() != null && m_ResVector.get(i).getShareCodeID().equals(sharecodeid)
					 && matchResType(m_ResVector.get(i).getResType(),  new int[]{DataItem.RESTYPE_RECORD_DOWN, DataItem.RESTYPE_RECORD_LOCAL, DataItem.RESTYPE_RECORD_UP})) {
				resId = m_ResVector.get(i).getResID();
				break;
			}
		}

		return resId;
	}
	
	/**
	 * @brief 获取下载完成的分享码resid
	 * @param sharecodeid 分享码id
	 * @return
	 */
	public int getResIdOfCompletedItemWithShareCodeId( String sharecodeid) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		int resId = -1;

		for (int i = 0; i < m_ResVector.size(); i++) {
			// The loop stops at the first item with this share code id even when its type or
			// status fails. Example: if that item is an incomplete record download, -1 is returned
			// and later items are not examined.
			if (m_ResVector.get(i).getShareCodeID() != null && m_ResVector.get(i).getShareCodeID().equals(sharecodeid)) {
				int type = m_ResVector.get(i).getResType();

				if ( (type == DataItem.RESTYPE_RECORD_DOWN && m_ResVector.get(i).getResStatus() == DataItem.RESSTATUS_COMPLETE)
				     || type == DataItem.RESTYPE_RECORD_LOCAL || type == DataItem.RESTYPE_RECORD_UP) {
					resId = m_ResVector.get(i).getResID();
				}

				break;
			}
		}

		return resId;
	}
	
	public String getRecordShareCodeWithResId(int resId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		// This getter and the three like it return null both for an unknown id and for a field
		// that is null in the cache.
		for (int i = 0; i < m_ResVector.size(); i++) {
			if (m_ResVector.get(i).getResID() == resId) {
				return m_ResVector.get(i).getShareCode();
			}
		}

		return null;
	}
	
	public String getRecordShareCodeIdWithResId(int resId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		for (int i = 0; i < m_ResVector.size(); i++) {
			if (m_ResVector.get(i).getResID() == resId) {
				return m_ResVector.get(i).getShareCodeID();
			}
		}

		return null;
	}
	
	public String getRecordCompanyCodeWithResId(int resId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		for (int i = 0; i < m_ResVector.size(); i++) {
			if (m_ResVector.get(i).getResID() == resId) {
				return m_ResVector.get(i).getCompanyCode();
			}
		}

		return null;
	}
	
	/**
	 * @brief 获取录音id
	 * @param resId 资源id
	 * @return 录音id
	 */
	public String getRecordExtendIdWithResId(int resId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		for (int i = 0; i < m_ResVector.size(); i++) {
			if (m_ResVector.get(i).getResID() == resId) {
				return m_ResVector.get(i).getExtendID();
			}
		}

		return null;
	}

	public void InsertResDetail(DataItem dataItem) {
		DBManager.getInstance().InsertResDetail( dataItem);
		// Database first, then the cache patch with updateDB false so the detail is not written a
		// second time.
		ResManager.getInstance().UpdateResDetail(dataItem.getResID(), dataItem, false);
	}

	// 通过资源id获取录音备注信息，列表中没有时从文件中读取
	public String getRecordRemark(int resId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		int i = 0;
		String remark = null;

		for (i = 0; i < m_ResVector.size(); i++) {
			if (m_ResVector.get(i).getResID() == resId) {
				remark = m_ResVector.get(i).getRemark();
				break;
			}
		}

		// The file fallback runs only when the id was found (i stopped before the end) and the
		// cached remark is null. An unknown id returns null without reading any file.
		if (remark == null && i < m_ResVector.size()) {
			String filePath = getFilePath(resId, EvDataConstants.LOCALFILETYPE_RECORD_FEATURE);
			if (filePath != null) {
				remark = EurFileUtils.getTotalComment(filePath);
			}
		}

		return remark;
	}

	public void UpdateFileInfoToLocal(int resId) {
		DBManager.getInstance().UpdateFileInfoToLocal(resId);
	}

	private String getFilePath(int resId, int type) {
		return DBManager.getInstance().QueryFileInfo(resId, type);
	}


	public boolean getFileInfoWithResId(int resId, java.util.List<DataItem> fileList) {
		// Fills fileList with the file rows linked to resId; the callers here read only the list
		// contents.
		return DBManager.getInstance().QueryFileInfoWithResId(resId, fileList, null, 0, -1);
	}


	public boolean getFileInfoWithSongId(String songid, java.util.List<DataItem> fileList) {
		// Resolved from the database, not the cache, and only for song-type resources; the id is
		// passed on without a validity check.
		int resId = DBManager.getInstance().QueryResIdWithSongId(songid, DataItem.RESTYPE_SONG);
		return getFileInfoWithResId( resId, fileList);
	}


	public boolean getFileInfoWithRecordId(String extendid, java.util.List<DataItem> fileList) {
		// Same pattern as getFileInfoWithSongId, keyed by record extend id instead.
		int resId = DBManager.getInstance().QueryResIdWithRecordExtendId(extendid);
		return getFileInfoWithResId( resId, fileList);
	}

	// 删除资源对应的本地文件及数据库记录
	public boolean deleteFile(int resId) {
		boolean nRet = false;
		List<DataItem> fileList = new ArrayList<DataItem>();
		DBManager.getInstance().QueryFileInfoWithResId(resId, fileList, null, 0, -1);

		// Files are removed before the rows so their paths can still be read from the database.
		// The result of File.delete is not checked.
		for (int i = 0; i < fileList.size(); i++) {
			String path = fileList.get(i).getFileLocalPath();
			File file = new File(path);
			if (file.exists() == true) {
				file.delete();
			}
		}

		// The cache changes only when the database delete reports success. The return value
		// reflects that step alone, not the file deletions.
		if (DBManager.getInstance().DeleteResourceAndRelatived(resId)) {
			if (m_ResVector.size() > 0) {
				for (int i = 0; i < m_ResVector.size(); i++) {
					if (m_ResVector.get(i).getResID() == resId) {
						m_ResVector.remove(i);
						break;
					}
				}
			} else {
				getResDataFromDB();
			}
			nRet = true;
		}

		return nRet;
	}

	// 删除指定文件在数据库中的记录
	public boolean deleteFile(String filePath) {
		boolean nRet = false;
		List<DataItem> fileList = new ArrayList<DataItem>();
		DataItem requestParam = new DataItem();
		requestParam.setFileLocalPath(filePath);
		// Looks up file rows by local path; nothing on disk is touched.
		DBManager.getInstance().QueryFileInfo(requestParam, fileList, null, 0, -1);

		if (fileList.size() > 0) {
			// Removes the file row by path. Then the first match's file id is used to remove its
			// resource links; the cache is not changed.
			DBManager.getInstance().DeleteFileInfo(requestParam);

			requestParam  = new DataItem();
			requestParam.setFileID(fileList.get(0).getFileID());
			DBManager.getInstance().DeleteResRefFile(requestParam);

			nRet = true;
		}

		return nRet;
	}

	public DataItem getSongInfoWithResId(int resId) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

				// Returns the same cached object that getResDetailWithResId returns.
				for (int i = 0; i < m_ResVector.size(); i++) {
					if (m_ResVector.get(i).getResID() == resId) {
						return m_ResVector.get(i);
					}
				}

		return null;
	}
	
	/**
	 * @brief 根据歌曲id获取歌曲信息，直接从数据库获取
	 * @param songId 歌曲id
	 * @return
	 */
	private DataItem getSongInfoWithSongIdFromDB( String songId) {
		DataItem ret = null;
		
		DataItem requestParam = new DataItem();
		requestParam.setSongID( songId);
		
		java.util.List<DataItem> songList = new ArrayList<DataItem>();
		
		// A failed query logs and returns null, a query with no rows also returns null, and
		// otherwise the first row is returned.
		boolean result = DBManager.getInstance().QuerySongInfo( requestParam, songList, null, 0, -1);
		if (result == false) {
			EvLog.w(TAG, "get song info from db fail!!!");
		} else {
			if (songList.size() > 0) {
				ret = songList.get(0);
			}
		}
		
		return ret;
	}

	public void InsertSongInfo(DataItem songData) {
		DBManager.getInstance().InsertSongInfo(songData);
		// Writes the song row, then copies its names into every cached resource with this song id.
		ResManager.getInstance().UpdateResDetailWithSongInfo( songData);
	}


	public void getDownloadedSongList(List<DataItem> list) {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		// Works like getListCommon with only the song type and reverse true. The status rule never
		// applies to song items, so the output is the same.
		for (int i = 0; i < m_ResVector.size(); i++) {
			DataItem item = m_ResVector.get(i);
			if (item.getResType() == DataItem.RESTYPE_SONG) {
				if (checkFilesExist(item.getResID()) == true) {
					list.add(0, item);
				}
			}
		}

	}

	public void getLoadSongList(List<DataItem> list) {
		getListCommon( list,  new int[]{DataItem.RESTYPE_SONG}, false);

	}

	public void getDownloadRecordList(List<DataItem> list) {
		getListCommon( list, new int[]{DataItem.RESTYPE_RECORD_DOWN}, false);
	}

	public void getUploadRecordList(List<DataItem> list) {
		getListCommon( list, new int[]{DataItem.RESTYPE_RECORD_UP}, false);
	}
	
	public void getLocalRecordList(List<DataItem> list) {
		// Newest-first by cache order. Record-download items appear only when complete; upload and
		// local records appear in any status.
		getListCommon( list, new int[]{DataItem.RESTYPE_RECORD_UP, DataItem.RESTYPE_RECORD_LOCAL, DataItem.RESTYPE_RECORD_DOWN}, true);
	}
	
	public void getLiangefangRecordList(List<DataItem> list) {
		// Like getLocalRecordList but without downloaded records.
		getListCommon( list,  new int[]{DataItem.RESTYPE_RECORD_UP, DataItem.RESTYPE_RECORD_LOCAL}, true);
	}
	
	/**
	 * Counts what getLocalRecordList would return. Like that method, it deletes resources whose
	 * files are missing while counting.
	 */
	public int getLocalRecordListCount() {
		if (m_ResVector.size() <= 0) {
			getResDataFromDB();
		}

		int count = 0;
		int[] type = new int[]{DataItem.RESTYPE_RECORD_UP, DataItem.RESTYPE_RECORD_LOCAL, DataItem.RESTYPE_RECORD_DOWN};

		for (int i = 0; i < m_ResVector.size(); i++) {
			DataItem item = m_ResVector.get(i);
			if (matchType(item.getResType(), type, item.getResStatus()) == true) {
				if (checkFilesExist(item.getResID()) == true) {
					count++;

				}
			}
		}

		return count;
	}

	// 添加一组或者单个资源
	public long addResData(String []path, int[] type, String songId ,String resName) {
		// The row is inserted as a local record in idle status. The path and type arrays are read
		// in step, so type must be at least as long as path.
		DataItem resData = new DataItem(resName, songId, DataItem.RESTYPE_RECORD_LOCAL, DataItem.RESSTATUS_IDLE);
		long nRet = DBManager.getInstance().InsertResInfo( resData);
		showList();

		// An id of 0 passes here and gets files linked, but only a positive id is cached below.
		if (nRet >= 0) {
			for (int i = 0; i < path.length; i++) {
				File file = new File(path[i]);
				// The file size is stored as an int cast from File.length, which gives 0 for a
				// file that does not exist.
				DataItem data = new DataItem(path[i], null, 0, (int)file.length(), 0, type[i]);
				long fileId =DBManager.getInstance().InsertFileInfo(data);
				if (fileId >= 0) {
					data = new DataItem((int)nRet, (int)fileId);
					DBManager.getInstance().InsertResRefFile( data);
				} else {
					// If any file row fails to insert, the resource and its related rows are
					// deleted and -1 is returned, so a partial file set is not kept.
					DBManager.getInstance().DeleteResourceAndRelatived( (int)nRet);
					return -1;
				}
			}

			if (nRet > 0) {
				// The cached item is built fresh rather than reusing resData. Its type and status
				// come from these literal constructor arguments, not from the values inserted
				// above.
				resData = new DataItem(resName, songId, 3, 0);

				resData.setResID((int)nRet);

				List<DataItem> list = new ArrayList<DataItem>();
				DBManager.getInstance().QuerySongInfoWithResId((int)nRet, list, null, 0, -1);
				if (list.size() > 0) {
					resData.setSongName(list.get(0).getSongName());
					resData.setSingerID(list.get(0).getSingerID());
					resData.setSingerName(list.get(0).getSingerName());
				}

				list.clear();

				DataItem requestParam = new DataItem();
				requestParam.setResID((int)nRet);
				// Detail fields are copied from the detail query when a row exists.
				DBManager.getInstance().QueryResDetail(requestParam, list, null, 0, -1);

				if (list.size() > 0) {
					resData.setExtendID(list.get(0).getExtendID());
					resData.setTimeLength(list.get(0).getTimeLength());
					resData.setResTime(list.get(0).getResTime());
					resData.setScore(list.get(0).getScore());
					resData.setUserID(list.get(0).getUserID());
				}

				m_ResVector.add(resData);
			}

			return nRet;
		}

		return -1;
	}

	private void showList() {
	}
	
	/** 最大历史记录项目数 */
	private final static int MAX_ORDERED_HISTORY_NUM = 50;
	/** 是否删除过期记录 */
	private final static boolean DELETE_EARLIER_DATA_ENABLE = true;
	
	/**
	 * @brief 增加历史记录
	 * @param data
	 */
	public void addOrderedSongData(AppData.OrderedSongData data) {
		// A null entry is logged and ignored.
		if (data == null) {
			EvLog.w(TAG, "data is null!!!");
		} else {
			DBManager.getInstance().InsertOrderedSong(data);
		}
	}

	public void deleteOrderedSongData(String companyId, int companyType, long modifyTime) {
		DBManager.getInstance().DeleteOrderedHistoryWithEarlistTime(companyId, companyType, modifyTime);
	}

	/**
	 * @brief 获取历史记录
	 * @return
	 */
	public java.util.List<AppData.OrderedSongData> getOrderedHistoryDatas() {
		AppData.OrderedSongData requestParam = new AppData.OrderedSongData();
		// Uses a default request item and is capped at MAX_ORDERED_HISTORY_NUM rows, like every
		// history query here.
		java.util.List<AppData.OrderedSongData> list = getOrderedSongDatas(requestParam);

		return list;
	}

	public java.util.List<AppData.OrderedSongData> getOrderedSongDatasWithCompany(String companyId, int companyType) {
		AppData.OrderedSongData requestParam = new AppData.OrderedSongData();
		requestParam.m_companyId = companyId;
		requestParam.m_companyType = companyType;
		List<AppData.OrderedSongData> list = getOrderedSongDatas(requestParam);

		if (DELETE_EARLIER_DATA_ENABLE) {
			//超过50条记录的，最早的删除
			if (list != null && list.size() >= MAX_ORDERED_HISTORY_NUM) {
				AppData.OrderedSongData tmpData = list.get(MAX_ORDERED_HISTORY_NUM - 1);
				long modifyTime = tmpData.m_modifyTime;
				deleteOrderedSongData(companyId, companyType, modifyTime);
			}
		}

		return list;
	}

	public void UpdateOrderedHistoryModifyTime(AppData.OrderedSongData data, long newModifyTime) {
		if (data == null) {
			EvLog.w(TAG, "requestParam is null!!!");
		} else {
			DBManager.getInstance().UpdateOrderHistoryModifyTime( data, newModifyTime);
		}
	}

	private java.util.List<AppData.OrderedSongData> getOrderedSongDatas(AppData.OrderedSongData requestParam) {
		if (requestParam == null) {
			EvLog.w(TAG, "requestParam is null!!!");
			return null;
		}

		java.util.List<AppData.OrderedSongData> list = new ArrayList<AppData.OrderedSongData>();
		// Start 0 and limit MAX_ORDERED_HISTORY_NUM. A failed query returns null rather than an
		// empty list, so callers must check for null.
		boolean result = DBManager.getInstance().QueryOrderedHistory(requestParam, list, 0, MAX_ORDERED_HISTORY_NUM, false);
		if (result == false) {
           list = null;
		}

		return list;
	}

	/**
	 * @brief 获取无公司点播信息
	 */
	public java.util.List<AppData.OrderedSongData> getOrderedSongWithoutCompany() {
		java.util.List<AppData.OrderedSongData> list = new ArrayList<AppData.OrderedSongData>();
		// Returns null on failure, like getOrderedSongDatas.
		boolean result = DBManager.getInstance().QueryOrderedHistoryWithoutCompany( list);
		if (result == false) {
           list = null;
		}

		return list;
	}

	/**
	 * @brief 获取历史数据数目
	 * @return
	 */
	public long getOrderedDataCount() {
		return DBManager.getInstance().QueryOrderedHistoryCount();
	}

	public boolean deleteSong(String songId) {
		return DBManager.getInstance().DeleteOrderedHistoryWithSongId( songId);
	}
	
	
	//======mv相关方法======
	
	public List<MVData> getAllMVList() {
		List<MVData> list = new ArrayList<MVData>();
		// Passes no status filter; the next two methods pass explicit status arrays to the same
		// query.
		DBManager.getInstance().QueryMV(list, null);
		return list;
	}
	
	public List<MVData> getLoadedMVList() {
		List<MVData> list = new ArrayList<MVData>();
		DBManager.getInstance().QueryMV(list, new int[]{1});
		return list;
	}
	
	public List<MVData> getLoadingMVList() {
		List<MVData> list = new ArrayList<MVData>();
		DBManager.getInstance().QueryMV(list, new int[]{4, 2, 3});
		return list;
	}
	
	/**
	 * @brief 根据数据库主键获取mv信息
	 * @param dbResId
	 * @return
	 */
	public MVData getMVData(int dbResId) {
		// Only records with status 1 have their local file checked. When that file is gone, the
		// row is deleted and null returned, so callers see it as not found.
		MVData mvData = DBManager.getInstance().QueryMV(dbResId);
		//防止mv文件被外部删除，数据库无数据的情况
		if (mvData != null && mvData.status == 1) {
			if (!new File(mvData.localPath).exists()) {
				//本地mv文件已经删除，需要删除数据库中对应的记录
				DBManager.getInstance().DeleteMV(dbResId);
				mvData =null; 
			}
		}

		return mvData;
	}
	
	/**
	 * @brief 查询mv信息
	 * @param remoteId
	 * @param companyCode
	 * @return
	 */
	public MVData getMVData(String remoteId, String companyCode) {
		MVData data = DBManager.getInstance().QueryMV(remoteId, companyCode);
		//防止mv文件被外部删除，数据库无数据的情况
		if (data != null && data.status == 1) {
			if (!new File(data.localPath).exists()) {
				//本地mv文件已经删除，需要删除数据库中对应的记录
				DBManager.getInstance().DeleteMV(data.dbResId);
				data = null;
			}
		}

		return data;
	}
	
	/**
	 * @brief 插入mv数据
	 * @param mvData
	 * @return
	 */
	public long insertMVInfo(MVData mvData) {
		return DBManager.getInstance().InsertMVInfo(mvData);
	}
	
	public void updateMVData(int resId, int status) {
		DBManager.getInstance().UpdateMVStatus(resId, status);
	}
	
	public boolean deleteMVData(int resId) {
		return DBManager.getInstance().DeleteMV(resId);
	}
	
	public int getLoadedMVCount() {
		// Same filter as getLoadedMVList but with a null list; the query's int return is used as
		// the count.
		return DBManager.getInstance().QueryMV(null, new int[]{1});
	}
}
