/*
 * Tracks one resource being loaded: its identifying key, total and current byte counts, status,
 * type, listeners and the list of files that make it up. Status and type changes made through the
 * update methods are written to the resource table through ResManager, while each LoadItem writes
 * its URL, status and current size to the file table through DBManager. The set methods change
 * only memory, so callers choose between set and update depending on whether the change must be
 * persisted.
 */
package com.cynonex.common.Load;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * keyType  资源唯一标志 resId,recordId,songId等
 * keyData 对应的键值
 * recordType 录音/歌谱等类型
 */
public class LoadUnit {
    /**
     * Snapshot of one item's key, percent and status, where status takes one of the ITEM_STATUS
     * codes from -1 (error) to 4 (waiting).
     */
    public static class ItemStatus {
        public String key = null;
        public int percent = 0;
        public int status = 0;

        public static final int ITEM_STATUS_ERROR = -1;
        public static final int ITEM_STATUS_IDLE = 0;
        public static final int ITEM_STATUS_LOADING = 1;
        public static final int ITEM_STATUS_PAUSE = 2;
        public static final int ITEM_STATUS_COMPLETE = 3;
        public static final int ITEM_STATUS_WAITING = 4;
    }

    public enum KeyType {
        KEYTYPE_SONGID,
        KEYTYPE_RECORDID,
        KEYTYPE_SHARECODEID,
        KEYTYPE_RESID,
        KEYTYPE_NONE
    }

    public static class KeyData {
        public String mRecordType = "8";
        public KeyType mType = KeyType.KEYTYPE_NONE;
        public String mKey = null;
        public String mExKey = null;

        public KeyData() {}
    }

    /**
     * One file inside a unit, tied to its database row by mDBFileId; that id must be set before
     * setUrl, updateStatus or saveSize, since each writes to the row with that id.
     */
    public static class LoadItem {
        public int mDBFileId = 0;
        public String mExtendId = null;

        public String mUrl = null;
        public String mPath = null;
        public boolean mReloadEnable = false;
        public int mFileStatus = 0;//文件状态，0 空闲
        public long mFileCurSize = 0;
        public long mFileTotalSize = 0;
        public int mFiletype = 0;
        public LoadItem() {
        }

        public void setExtendId(String id) {
            mExtendId = id;
        }

        public void setUrl(String url) {
            mUrl = url;
            saveFileInfoUrl(mDBFileId, url);
        }

        public String getExtendId() {
            return mExtendId;
        }

        /**
         * Writes only when the status actually changes, and then also persists the current size
         * held in memory.
         */
        public void updateStatus(int status) {
            if (mFileStatus != status) {
                mFileStatus = status;
                setFileInfoStatus(mDBFileId, status);
                saveSize();
            }
        }

        /**
         * Changes memory only; the value reaches the database on the next saveSize or status
         * change.
         */
        public void updateSize(long size) {
            mFileCurSize = size;
        }

        public void saveSize() {
            // The long size is narrowed to int before it is stored.
            saveFileInfoCurSize(mDBFileId, (int)mFileCurSize);
        }
    }
    private boolean canceled = false;

    public int mResId = -1;
    public KeyData mKeyData = null;

    public long mTotalSize = 0;
    public long mCurSize = 0;
    public int mLoadStatus = 0;
    public int mLoadType = 0;
    public List<LoadEventHandler.IOnLoadListener> onLoadListeners = new ArrayList<LoadEventHandler.IOnLoadListener>();
    public List<LoadItem> items = new ArrayList<LoadItem>();
    public boolean needToGetItem = false;
    public Object extObj = null;

    public String mUserAgent = null;

    public LoadUnit() {
    }

    public LoadUnit(int resid) {
        mResId = resid;
    }

    public LoadUnit(KeyData keyData) {
        setKey(keyData);
    }

    public LoadUnit(KeyType type, String key) {
        setKey(type, key);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCancel() {
        canceled = true;
    }

    public void resetCancel() {
        canceled = false;
    }

    public int getResID() {
        return mResId;
    }

    /**
     * Creates the KeyData on first use, keeping any record type or extra key already set on an
     * existing one.
     */
    public void setKey(KeyType type, String key) {
        if (mKeyData == null)
            mKeyData = new KeyData();
        mKeyData.mType = type;
        mKeyData.mKey = key;
    }

    /**
     * Replaces the whole KeyData reference, so values set earlier through setExKey are dropped
     * unless the new object holds them.
     */
    public void setKey(KeyData keyData) {
        mKeyData = keyData;
    }

    public void setExKey(String exKey) {
        if (mKeyData == null)
            mKeyData = new KeyData();
        mKeyData.mExKey = exKey;
    }

    public void setNeedToGetItem() {
        needToGetItem = true;
    }

    public void setGetItemFinish() {
        needToGetItem = false;
    }

    public boolean isNeedToGetItem() {
        return needToGetItem;
    }

    public void setLoadStatus(int status) {
        mLoadStatus = status;
    }

    public int getLoadStatus() {
        return mLoadStatus;
    }

    public void updateLoadStatus(int status) {
        if (mLoadStatus != status) {
        	mLoadStatus = status;
            setResUnitStatus(mResId, mLoadStatus);
        }
    }

    public void addItem(LoadItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Returns null only for an empty list; any other out-of-range index throws from ArrayList.get.
     */
    public LoadItem getItem(int i) {
        return items.size() > 0 ? items.get(i) : null;
    }

    public int getFileCount() {
        return items.size();
    }

    /**
     * Adds a delta and clamps at the total, e.g. total 1000, current 900, delta 300 gives 1000
     * rather than 1200.
     */
    public void updateSize(long size) {
    	mCurSize += size;
        if (mCurSize > mTotalSize)
        	mCurSize = mTotalSize;
    }

    /**
     * Sets an absolute value with the same clamp at the total.
     */
    public void setCurSize(long size) {
        mCurSize = size;
        if (mCurSize > mTotalSize)
            mCurSize = mTotalSize;
    }

    public long getCurSize() {
        return mCurSize;
    }

    public void setTotalSize(long size) {
        mTotalSize = size;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    /**
     * Uses integer division: 512 of 2048 bytes gives 25; an unset or zero total gives 0.
     */
    public int getPercent() {
        if (mTotalSize <= 0)
            return 0;
        if (mTotalSize < mCurSize)
            return 100;
        return (int) (mCurSize * 100 / mTotalSize);
    }

    /**
     * Reports true before any total is set, since 0 >= 0.
     */
    public boolean isCompleted() {
        return mCurSize >= mTotalSize;
    }

    /**
     * Persists the type to the resource row every time, even when unchanged; setType below changes
     * memory only.
     */
    public void updateType(int type) {
    	mLoadType = type;
        setResUnitType(mResId, mLoadType);
    }

    public void setType(int type) {
    	mLoadType = type;
    }

    public int getType() {
        return mLoadType;
    }

    /**
     * Matches by equals rather than identity, which is what keeps addOnLoadListener free of
     * duplicates.
     */
    private boolean checkExist(LoadEventHandler.IOnLoadListener listener) {
        for (int i = 0; i < onLoadListeners.size(); i++) {
            LoadEventHandler.IOnLoadListener cur = onLoadListeners.get(i);
            if (cur.equals(listener)) {
                return true;
            }
        }
        return false;
    }

    public void addOnLoadListener(LoadEventHandler.IOnLoadListener listener) {
        if (!checkExist(listener)) {
            onLoadListeners.add(listener);
        }
    }

    public void removeOnLoadListener(LoadEventHandler.IOnLoadListener listener) {
        if (checkExist(listener)) {
            onLoadListeners.remove(listener);
        }
    }

    public void removeAllListener() {
        onLoadListeners.clear();
    }

    /**
     * Returns the live list, so changes made by the caller alter the unit's own listener set.
     */
    public List<LoadEventHandler.IOnLoadListener> getOnLoadListeners() {
        return onLoadListeners;
    }

    private static void setResUnitType(int resId, int type) {
        ResManager.getInstance().UpdateResInfoType(resId, type);
    }

    private static void setResUnitStatus(int resId, int status) {
        ResManager.getInstance().UpdateResInfoStatus(resId, status);
    }

    /**
     * Builds a condition holding the file id and an attributes object holding only the new status,
     * and passes both to UpdateFileInfo; the two helpers below follow the same pattern for size
     * and URL.
     */
    private static void setFileInfoStatus(int fileid, int status) {
        DataItem condition = new DataItem();
        DataItem attributes = new DataItem();
        condition.setFileID(fileid);
        attributes.setFileStatus(status);
        DBManager.getInstance().UpdateFileInfo(condition, attributes);
    }
    private static void saveFileInfoCurSize(int fileid, int cursize) {
        DataItem condition = new DataItem();
        DataItem attributes = new DataItem();

        condition.setFileID(fileid);
        attributes.setFileCurSize(cursize);
        DBManager.getInstance().UpdateFileInfo(condition, attributes);
        EvLog.v("fileid:" + fileid + ",save size:" + cursize);
    }
    private static void saveFileInfoUrl(int fileid, String url) {
        DataItem condition = new DataItem();
        DataItem attributes = new DataItem();

        condition.setFileID(fileid);
        attributes.setFileUrl(url);
        DBManager.getInstance().UpdateFileInfo(condition, attributes);
    }
}
