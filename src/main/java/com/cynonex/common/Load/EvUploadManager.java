/*
 * Static front for one lazily created upload manager. getInstance and initUploadManager create the
 * instance on first use and call initManager on every call. createInstance builds an
 * EvHttpUploadManager for every LOAD_TYPE. finiManger clears the static reference, so the next
 * getInstance builds a fresh instance. Most methods in this class do nothing or return fixed
 * values: false, -1 or null.
 */
package com.cynonex.common.Load;

public class EvUploadManager {
	
	public static final String UPLOAD_FILE_TYPE_RECORD_FEATURE_FILE = "1";
	public static final String UPLOAD_FILE_TYPE_RECORD_FILE = "0";
	
	public static final String UPLOAD_FILE_TYPE_ICON_FILE = "2";

	protected static final int CONNECT_TIMEOUT = 8000;
	protected static final int RECV_TIMEOUT = 12000;
	/**
	 * 200 * 1024 = 204,800 bytes.
	 */
	protected static final int UPLOAD_CONTEXT_SIZE = 200*1024;
	protected static final int MAX_REQUEST_TIMES = 2;

	public static enum LOAD_TYPE {
		TYPE_FASTDFS,
		TYPE_HTTP,
		TYPE_NONE;
	}
	/**
	 * Starts as TYPE_HTTP. createInstance is called with this field, so its null and TYPE_NONE
	 * branch reuses the remembered type.
	 */
	private static LOAD_TYPE mLoadType = LOAD_TYPE.TYPE_HTTP;
	private static EvUploadManager mInstance = null;

	/**
	 * initManager runs on every call, not only when the instance is first created.
	 */
	public static EvUploadManager getInstance() {
		initUploadManager();
		return mInstance;
	}

	public static void initUploadManager() {
		if (mInstance == null) {
			createInstance(mLoadType);
		}
		if (mInstance != null) {
			mInstance.initManager();
		}
	}
	
	/**
	 * Only clears the static reference through finiManger; finish() is the call that reaches
	 * finishAll.
	 */
	public static void finiUploadManager() {
		if (mInstance != null) {
			mInstance.finiManger();
		}
	}

	public static void finish() {
		if (mInstance != null) {
			mInstance.finishAll();
		}
	}
	

	private static void createInstance(LOAD_TYPE type) {

		// Null or TYPE_NONE keeps the remembered type; any other value replaces it for later
		// creations.
		if (type == null || type == LOAD_TYPE.TYPE_NONE) {
			type = mLoadType;
		} else {
			mLoadType = type;
		}

		// Both branches build EvHttpUploadManager, so TYPE_FASTDFS also produces the HTTP manager.
		if (type == LOAD_TYPE.TYPE_HTTP) {
			mInstance = new EvHttpUploadManager();
		} else {
			mInstance = new EvHttpUploadManager();
		}
	}

	public static void initUserAgent(final String version) {
		LoadParam.initUserAgent(version);
	}
	
	public void initManager() {
	}
	
	public void finiManger() {
		mInstance = null;
	}

	/**
	 * 结束所有任务
	 */
	public void finishAll() {
	}

	/***
	 * add an upload<br>
	 * <br>
	 * 
	 * @param param
	 */
	@Deprecated
	public LoadUnit upload(final LoadParam.UploadParam param) {
		return null;
	}


	/***
	 * add the uploadIcon<br>
	 * <br>
	 * 
	 * @param uploadIcon
	 * @param extension
	 *            "jpg" or "png"
	 * @param userAgent
	 */
	@Deprecated
	public void uploadMemberHeadPortrait(final byte[] uploadIcon,
			final String extension, final String userAgent,
			final LoadEventHandler.IOnLoadListener listener) {
	}
	
	/***
	 * add the uploadIcon<br>
	 * <br>
	 * 
	 * @param uploadIcon
	 * @param extension
	 *            "jpg" or "png"
	 * @param userAgent
	 */
	@Deprecated
	public void uploadMemberHeadPortrait(final byte[] uploadIcon,
			final String extension, final String userAgent, boolean isRegisting,
			final LoadEventHandler.IOnLoadListener listener) {
		// This overload throws RuntimeException, while the overload without isRegisting returns
		// without doing anything.
		throw new RuntimeException("uploadMemberHeadPortrait 未实现");
	}
	
	/**
	 * 通过http上传单个文件
	 * @param uploadParam
	 */
	@Deprecated
	public void uploadSingleFile(final LoadParam.UploadParam uploadParam) {
		// Calls the static EvHttpUploadManager.uploadFile directly and does not go through the
		// singleton instance.
		EvHttpUploadManager.uploadFile(uploadParam);
	}

	public void startAll(int ResType) {
	}

	public boolean pauseUploadRecord(int resId) {
		return false;
	}

	public void pauseAll(int ResType) {
	}

	public boolean cancelUploadRecord(int ResId) {
		return false;
	}

	public void cancelAll(int resType) {
	}

	public int getLoadingResId() {
		return -1;
	}
	
	public String getUploadedExtendPath(LoadUnit loadUnit, int fileType) {
		return null;
	}

	public void releaseSemaphore(boolean success) {
		// Forwards to whatever the static field holds, which can be a different object from this
		// one after finiUploadManager and a new getInstance.
		mInstance.releaseSemaphore(success);
	}
	
	public void setOnLoadListener(LoadEventHandler.IOnLoadListener listener) {
        
    }
}
