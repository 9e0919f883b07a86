/*
 * Uploads the local files of a recorded resource to a FastDFS storage server through native client
 * calls, then registers the stored paths with a data service. Units wait in mUploadRecordUnitList,
 * and one worker thread started by startUploadThread takes the first unit with status 4 and
 * uploads its items in order. For each item it creates an appender file from the first buffer and
 * appends the rest, or resumes from the size the server reports when the item already has an
 * extend id. When every item is done, getExtendIdFromDC sends a D506 request, and the worker
 * blocks on mSemaphore until releaseSemaphore signals the outcome. Progress, pause, error and
 * completion events go to a static LoadEventHandler, and uploadMemberHeadPortrait is a separate
 * HTTP path for a single image.
 */
package com.cynonex.common.Load;

import android.os.AsyncTask;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

//uploads local files to a fastdfs storage server
public class FastDFSUploadManager extends UploadManager {

    static {
    	// Runs once when the class loads: the native client library has to be loaded before
    	// native_init or any other native method can be called.
    	System.loadLibrary("jni_fastdfs_client");
    	native_init();
    	mHandler = null;
    }
	
    private static final boolean DEBUG = false;
	/**
	 * The tag comes from UploadManager, so log entries appear under the base class's name.
	 */
	private static final String  TAG = UploadManager.class.getSimpleName();
    /**
     * Shared by all instances. The first constructor creates it and finiManger clears it, and
     * every send method checks it for null, so events are dropped once it is cleared.
     */
    private static LoadEventHandler mHandler = null;
    
    /**
     * Queue of units; index 0 is the head. A unit is removed while the worker uploads it and is
     * added back on pause or error. addUnit and the worker's dequeue lock on this manager.
     */
    private List<LoadUnit> mUploadRecordUnitList = new ArrayList<LoadUnit>();
    /**
     * Non-null while a worker thread runs. The worker sets it back to null on exit, and callers
     * test it to decide whether to start a new thread.
     */
    private Thread mRecordThreadId = null;
    /**
     * Set by pauseAll and cancelAll. The worker reads it after finishing each unit and exits when
     * it is true.
     */
    private boolean mBPaused = false;
    
    /**
     * The unit the worker is uploading right now. It is null between units, so pause and cancel
     * calls made then only affect queued units.
     */
    private LoadUnit mLoadingUnit = null;
    private LoadEventHandler.IOnLoadListener mCommonListener = null;
    
    /**
     * Starts with zero permits, so the worker's acquire blocks until releaseSemaphore adds one.
     */
    private Semaphore mSemaphore = null;
	/**
	 * Set by getExtendIdFromDC to the unit whose D506 request is in flight. releaseSemaphore uses
	 * it to resend the request.
	 */
	private LoadUnit mRequestingUnit = null;
	/**
	 * Counts D506 attempts for the current unit. The worker sets it to 1 before waiting.
	 */
	private int mRequestTimes = 0;
	/**
	 * Outcome passed from releaseSemaphore to the worker, read after acquire returns.
	 */
	private boolean mSuccess = false;
	/**
	 * Return codes of startUpload: 0 means the item completed, 1 means it paused, and any negative
	 * value is a failure that startUploadThreadUnit retries once.
	 */
	private static final int RET_UPLOAD_COMPLETE = 0;
	private static final int RET_UPLOAD_PAUSE = 1;
	private static final int RET_ERROR_SC1_FAIL = -1;
	private static final int RET_UPLOAD_FAIL = -2;
	private static final int RET_APPEND_FAIL = -3;
	private static final int RET_EXCEPTION = -4;

    /**
     * Group name passed to initStorageServer for every storage session.
     */
    private String group_name = "group1";
	//64*64 bytes for small upload file
    private static final int UPLOAD_CONTEXT_SIZE = 4096;
    /**
     * ip, port and store_path are refreshed by getServerIpAndPort before each storage session.
     * store_path is passed as the index for appender uploads.
     */
    private String ip = null;
    private int port = 0;
    private int store_path = 0;
 
    /**
     * Creates the shared handler only if none exists. The semaphore is per instance.
     */
    public FastDFSUploadManager(){
        if(mHandler == null){
            mHandler = new LoadEventHandler(this);
        }
        mSemaphore = new Semaphore(0);
    }
    
    public void initManager(){
    	super.initManager();
    }

    /**
     * pauseAll comes first so the loading unit gets its cancel flag and the worker exits after it.
     * Clearing the static handler then silences events for every instance.
     */
    public void finiManger(){
        pauseAll(0);
        if(mHandler != null){
            mHandler = null;
        }
        super.finiManger();
    }
    
    /**
     * Returns null when param is null, or when addToUploadList cannot build the unit from the
     * database.
     */
    public LoadUnit upload(LoadParam.UploadParam param){
        LoadUnit loadUnit = null;

        if(param == null)
        {
        	EvLog.w(TAG, "param null !!!");
        }
        else
        {
        	loadUnit = addToUploadList(param); //begin upload
        }
        return loadUnit;
    }
    
    /**
     * Runs off the main thread in three synchronous steps: a D012 request for the upload address,
     * a multipart POST of the image, and a D556 request binding the returned fileid to the
     * customer. The listener gets TYPE_ERROR with 0 of 1, or TYPE_COMPLETE with 1 of 1.
     */
    public void uploadMemberHeadPortrait(final byte[] pic, final String extension, final String userAgent, final LoadEventHandler.IOnLoadListener listener) {
    	
    	new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean ret = true;
				
				String customerId = EvAppState.getInstance().getCustomID();//get current login customerid
				// With no image or no logged-in customer id, the task fails without touching the
				// network.
				if(pic == null || customerId == null){
					ret = false;
				} else {
					//get target url from d012
					RequestParam request = new RequestParam();
					request.mMsgID = "D012";
					ResultPacket result = DataProxy.getInstance().requestDataSync(request);
					if(result == null || result.mErrorCode != 0 || result.mXmlInfo == null){
						ret = false;
					} else {
						String serverAddress = result.mXmlInfo.getBodyAttribute("serveraddress");
						if(serverAddress == null){
							ret = false;
							EvLog.w(TAG, "serverAddress is null !!!");
						} else {
							//*****************************upload pic start************************************
							HttpPost httppost = new HttpPost(serverAddress); //assign the url to httppost
							try {
								//set paramlist
								MultipartEntity p = new MultipartEntity();  
								// The file name joins the customer id, the current time in
								// milliseconds and the extension. For example, customer c1 at time
								// t with extension jpg gives c1_t.jpg.
								String name = customerId + "_" + System.currentTimeMillis() + "." + extension;
								p.addPart("name", new StringBody(name));
								p.addPart("filetype", new StringBody("2")); //photo's filetype is 2
								p.addPart("chunk", new StringBody("0")); //only one chunk
								p.addPart("chunks", new StringBody("1")); //total 1 chunk
								ByteArrayBody body = new ByteArrayBody(pic, name);
								p.addPart("file", body);  
								
								httppost.setEntity(p);   
								
								// A new DefaultHttpClient is created for each call, and the
								// request blocks this background thread.
								HttpResponse response = new DefaultHttpClient().execute(httppost);
								if(response == null){
									EvLog.w(TAG, "httpResponse == null");
									ret = false;
								} else {
									if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										HttpEntity entity = response.getEntity();
										if(entity == null){
											ret = false;
											EvLog.w(TAG, "httpEntity == null");
										} else {
											InputStream is  = entity.getContent();  
											Header contentEncoding = response.getFirstHeader("Content-Encoding");  
											// Wraps the stream in gzip only when Content-Encoding
											// contains gzip in any letter case.
											if(contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1){  
												is = new GZIPInputStream(is);  
											}
											ByteArrayOutputStream output = new ByteArrayOutputStream();
											byte[] sBuffer = new byte[512];
									    	// Reads the whole body into memory in 512-byte chunks
									    	// until read returns -1.
									    	while(true){
									    		int readddata = is.read(sBuffer);
									    		if(readddata == -1){
									    			break;
									    		}	    			 
									    		output.write(sBuffer, 0, readddata);
									    	} 
									    	
									    	// The body is decoded with the default charset. A
									    	// missing key throws JSONException, and an errorcode
									    	// that is not an integer throws NumberFormatException;
									    	// both are caught below.
									    	JSONObject jo = new JSONObject(new String(output.toByteArray()));
									    	String errorcodeStr = jo.getString("errorcode");
									    	String message = jo.getString("message");
									    	int errorcode = Integer.valueOf(errorcodeStr);
									    	
									    	if(errorcode != 0){
									    		ret = false;
									    		EvLog.w(TAG, "errorcode = " + errorcode + ", message = " + message);
									    	} else {
									    		// fileid is read only when errorcode is 0.
									    		String fileid = jo.getString("fileid");
									    		
									    		//****************************update avatar start***********************************
									    		RequestParam updateAvatarReq = new RequestParam();
									    		updateAvatarReq.mMsgID = "D556";
									    		updateAvatarReq.mRequestMap.put("customerid", customerId);
									    		updateAvatarReq.mRequestMap.put("fileid", fileid);
									    		ResultPacket updateAvatarRsp = DataProxy.getInstance().requestDataSync(updateAvatarReq);
									    		if(updateAvatarRsp == null || updateAvatarRsp.mErrorCode != 0 || updateAvatarRsp.mXmlInfo == null){
									    			ret = false;
									    		} else {
									    			String photoUrl = updateAvatarRsp.mXmlInfo.getBodyAttribute("photo");
									    			if(photoUrl == null){
									    				ret = false;
									    				EvLog.w(TAG, "photoUrl == null");
									    			} else {
									    				// On success the new photo URL is stored in the app
									    				// state before the listener is told.
									    				EvAppState.getInstance().setIconUrl(photoUrl);
									    			}
									    		}
									    		//****************************update avatar end****************************************
									    	}
										}
									} else {
										EvLog.w(TAG, "httpResponse status code = " + response.getStatusLine().getStatusCode());
									    ret = false;
									}
								}
							} catch (UnsupportedEncodingException e) {  
								e.printStackTrace();
								ret = false;
								EvLog.w(TAG, e.toString());
							} catch (ClientProtocolException e) {  
								e.printStackTrace();
								ret = false;
								EvLog.w(TAG, e.toString());
							} catch (IOException e) {  
								e.printStackTrace();
								ret = false;
								EvLog.w(TAG, e.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								ret = false;
								EvLog.w(TAG, e.toString());
							} catch (NumberFormatException e) {
								e.printStackTrace();
								ret = false;
								EvLog.w(TAG, e.toString());
							} catch (NullPointerException e) {
								e.printStackTrace();
								ret = false;
								EvLog.w(TAG, e.toString());
							} catch (IllegalStateException e) {
								e.printStackTrace();
								ret = false;
								EvLog.w(TAG, e.toString());
							}
							//*****************************upload pic end*************************************
						}
					}
				}
				return ret;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the main thread with the background result.
				if(!result){
					if(listener != null){
						listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 1, null);
					}
				} else {
					if(listener != null){
		                listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_COMPLETE, null, 1, 1, null);
					}
				}
			}
		}.execute();
    }
    
    public void uploadSingleFile(LoadParam.UploadParam param) {
    	super.uploadSingleFile(param);
    }
    
    /**
     * Sets every queued unit to status 4, the status the worker picks, and clears its cancel flag;
     * it only starts the thread when none is running.
     */
    public void startAll(int type){
        mBPaused = false;
        for(int i = 0; i < mUploadRecordUnitList.size(); i++)
        {
            resetLoadCancel(mUploadRecordUnitList.get(i));
            mUploadRecordUnitList.get(i).setLoadStatus(4);
        }
        if(mRecordThreadId == null && mUploadRecordUnitList.size()>0){
            startUploadThread();
        }
    }

    /**
     * If resid is the unit being uploaded, only its cancel flag is set, and startUpload returns
     * RET_UPLOAD_PAUSE at its next check. Otherwise the queued unit moves to the tail with status
     * 2, which getNextLoadUnit skips. Lookup uses prio -1, so nothing else is reordered. Returns
     * false when the id is found in neither place.
     */
    public boolean pauseUploadRecord(int resid){
        boolean bRet = false;
        if(mLoadingUnit != null && resid == mLoadingUnit.getResID()){
            setLoadCancel(mLoadingUnit);
            bRet = true;
        } else {
        	LoadUnit unit = null;
        	unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, resid, -1);
        	if(unit != null){
        		bRet = true;
        		mUploadRecordUnitList.remove(unit);
        		unit.setLoadStatus(2);
        		mUploadRecordUnitList.add(unit);
        	}
        }
        return bRet;
    }
    
    /**
     * Only queued units with status 0 or 1 become 2. Units at status 4 keep it, but the worker
     * stops after the current unit because mBPaused is set.
     */
    public void pauseAll(int type){
        mBPaused = true;
        if(mLoadingUnit != null){
            setLoadCancel(mLoadingUnit);
        }
        for(int i = 0; i < mUploadRecordUnitList.size(); i++)
        {
            if(mUploadRecordUnitList.get(i).getLoadStatus() == 0 || mUploadRecordUnitList.get(i).getLoadStatus() == 1)
            {
            	mUploadRecordUnitList.get(i).setLoadStatus(2);
            }
        }
    }
    
    /**
     * A queued unit has its files deleted from the storage server and is removed from the list.
     * When the id matches the loading unit instead, its cancel flag is set so the worker stops its
     * upload. Returns false only when the id is found nowhere.
     */
    public boolean cancelUploadRecord(int resid){
    	boolean bRet = false;
    	LoadUnit unit = null;
    	boolean bIncurLoadUnitlist = false;
    	unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, resid, -1);
    	if(unit == null){
    		if(mLoadingUnit != null && resid == mLoadingUnit.getResID()){
                bIncurLoadUnitlist = true;
                setLoadCancel(mLoadingUnit);
    		} else {
    			return bRet;
    		}
    	}
    	cancelUploadRecordUnit(unit);	//delete up file on fastdfs storage server
    	if(!bIncurLoadUnitlist)
    	{
    		mUploadRecordUnitList.remove(unit);
    	}
    	
    	bRet = true;
    	return bRet;
    }
    
    /**
     * Stops the worker like pauseAll, then deletes each queued unit's stored files. The units
     * themselves stay in the list.
     */
    public void cancelAll(int type){
    	mBPaused = true;
        if(mLoadingUnit != null){
            setLoadCancel(mLoadingUnit);
        }
        for(int i = 0; i < mUploadRecordUnitList.size(); i++)
        {
            cancelUploadRecordUnit(mUploadRecordUnitList.get(i));
        }
    }

    /**
     * Returns -1 while no unit is being uploaded.
     */
    public int getLoadingResId(){
    	int resid = -1;
    	if(mLoadingUnit != null){
    		EvLog.v(TAG, "resid="+mLoadingUnit.getResID());
    		resid = mLoadingUnit.getResID();
    	} else {
    		EvLog.v(TAG, "resid -1");
    	}
    	return resid;
    }
    
    /**
     * Returns the extend id of the first item whose file type matches, or null when the unit is
     * null or no item matches.
     */
    public String getUploadedExtendPath(LoadUnit unit, int filetype){
    	String extendid = null;
    	if(unit != null){
    		for(int i = 0; i < unit.getFileCount(); i++){
        		LoadUnit.LoadItem item = unit.getItem(i);
        		if(item.mFiletype == filetype){
        			extendid = item.mExtendId;
        			break;
        		}
        	}
    	}
    	return extendid;
    }
    
    /**
     * Either wakes the worker or resends D506 once. The worker sets mRequestTimes to 1, so the
     * first failure raises it to 2 and calls getExtendIdFromDC again, and a second failure finds 2
     * and releases with false. A success, a missing requesting unit, or a resend that returns
     * false releases at once.
     */
    public void releaseSemaphore(boolean isSuccess){
    	EvLog.v(TAG, "here releaseSemaphore + " + isSuccess);
    	if(isSuccess || (mRequestTimes >= 2) || mRequestingUnit == null){
			mRequestingUnit = null;
			mSuccess = isSuccess;
			mSemaphore.release();
		} else {
			mRequestTimes++;
			if(!getExtendIdFromDC(mRequestingUnit)){
				mRequestingUnit = null;
				mSuccess = isSuccess;
				mSemaphore.release();
			}
		}

    }
    
    /**
     * The listener is stored only while the handler exists. It is added to units created or
     * re-armed by later addToUploadList calls.
     */
    public void setOnLoadListener(LoadEventHandler.IOnLoadListener listener){
        if(mHandler != null){
            mCommonListener = listener;
        } else {
        	EvLog.v(TAG, "handle null");
        }
    }
    
    /**
     * Sends a synchronous D512 request with servertype 1. An empty or missing port or pathindex
     * becomes 0, and a null response or body keeps the previous values.
     */
    private void getServerIpAndPort(){
    	//****************************get file server addr start********************************
		RequestParam request = new RequestParam();
		request.mMsgID = "D512";
		request.mRequestMap.put("servertype", "1");
		ResultPacket recvinfo = DataProxy.getInstance().requestDataSync(request);
		if(recvinfo != null && recvinfo.mXmlInfo != null)
		{
			ip=recvinfo.mXmlInfo.getBodyAttribute("serverip");
			String tmpString=recvinfo.mXmlInfo.getBodyAttribute("serverport");
			if(tmpString != null && tmpString.length() > 0){
				port = Integer.valueOf(tmpString);
			} else {
				port = 0;
			}
			tmpString=recvinfo.mXmlInfo.getBodyAttribute("pathindex");
			if(tmpString != null && tmpString.length() > 0){
				store_path = Integer.valueOf(tmpString);
			} else {
				store_path = 0;
			}
		}
		//********************************get file server addr end********************************
    }
    
    /**
     * Returns the first unit with this res id, or null. With prio 0 and more than one unit in the
     * list, the match is moved to index 0; any other prio leaves the order alone.
     */
    private LoadUnit CheckExistResInfoInUnitList(List<LoadUnit> loadingUnitList, int resid, int prio) {
		LoadUnit unit = null;
		for(int i = 0; i < loadingUnitList.size(); i++)
		{
		    if(loadingUnitList.get(i).getResID() == resid)
		    {
				unit = loadingUnitList.get(i);
				if(loadingUnitList.size() > 1 && prio == 0){
					loadingUnitList.remove(i);
					loadingUnitList.add(0, unit);
				}
				return unit;
		    }
		}
		return unit;
    }
    
    /**
     * A prio of 0 or more inserts at that index, and a negative prio appends. The lock is the same
     * monitor the worker holds while dequeuing.
     */
    private void addUnit(List<LoadUnit> listunit, LoadUnit targetUnit, int prio){
    	synchronized(this){
			if(prio >= 0){
			    listunit.add(prio, targetUnit);
			} else {
			    listunit.add(targetUnit);
			}
    	}
    }
    
    /**
     * Puts the loading unit back at index 1, behind the priority unit at index 0, and sets its
     * cancel flag so its upload pauses. startUploadThreadUnit then finds it already in the list
     * and marks it ready in place. Index 1 is valid because both callers have at least one unit in
     * the list.
     */
    private void grabTask(int status){
		addUnit(mUploadRecordUnitList, mLoadingUnit, 1);
		setLoadCancel(mLoadingUnit);
    }
    
    /**
     * Adds or re-arms a unit for this res id and returns it, or returns null when the database has
     * no files or no resource info. Status 4 marks a unit as ready for the worker thread. bStart
     * is always true here, so new and existing units are always armed.
     */
    private LoadUnit addToUploadList(LoadParam.UploadParam param){
    	long totalsize = 0;
    	long cursize = 0;
        LoadUnit unit = null;
		boolean bResExtendIdExist = true;
		boolean bStart = true;
		addUnit:{
			// With prio 0 this lookup also moves an existing unit to the head.
			unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, param.resId, param.prioLevel);
			if(unit != null)
			{
				EvLog.v(TAG, "unit exists in list");
				unit.extObj = param.remark;
				unit.setLoadStatus(0);
				if(mCommonListener != null)
				{
					unit.addOnLoadListener(mCommonListener);
				}
				if(param.listener != null)
				{
					unit.addOnLoadListener(param.listener);
				}
				if(bStart)
				{
					unit.updateLoadStatus(4);
					resetLoadCancel(unit);
				} else {
					unit.updateLoadStatus(2);
				}
				if(mRecordThreadId == null && bStart){
				    startUploadThread();
				} else if(mRecordThreadId != null && mLoadingUnit != null && mLoadingUnit.getResID() != unit.getResID() 
						&& param.prioLevel == 0){
					//grab task
					grabTask(0);
					resetLoadCancel(unit);
				}
				// Leaves the labelled block early and returns the existing unit.
				break addUnit;
			} 
			List<DataItem> listFiles = new ArrayList<DataItem>();	
			// Fills listFiles with the file rows stored for this res id. No rows means the unit
			// cannot be built.
			DBManager.getInstance().QueryFileInfoWithResId(param.resId, listFiles, null, 0, -1);
			unit = (LoadUnit)new LoadUnit(param.resId);
			unit.extObj = param.remark;
			unit.setKey(LoadUnit.KeyType.KEYTYPE_RESID, String.valueOf(param.resId));

			if(mCommonListener != null)
			{
			    unit.addOnLoadListener(mCommonListener);
			}
			if(param.listener != null)
			{
			    unit.addOnLoadListener(param.listener);
			}
			if(listFiles.size() > 0)
			{
				EvLog.v(TAG, "================size="+listFiles.size());
		    	for(int i = 0; i < listFiles.size(); i++)
		    	{
					DataItem item = listFiles.get(i);
					String extendid = null;
					if(bResExtendIdExist)
					{
						// Turns a stored URL into the server-side file id. Items whose URL has no
						// http or https scheme get a null id and are uploaded as new appender
						// files.
						extendid = getExtendIdFromUrl(item.getFileUrl());
					}
					File f = new File(item.getFileLocalPath());
					LoadUnit.LoadItem Item = new LoadUnit.LoadItem();
					Item.mDBFileId = item.getFileID();
					Item.mUrl = item.getFileUrl();
					Item.mPath = item.getFileLocalPath();
					Item.mReloadEnable  = false;
					Item.mFileStatus = item.getFileStatus();
					Item.mFileCurSize = item.getFileCurSize();
					// The total comes from the local file length, not from the database row.
					Item.mFileTotalSize = f.length();
					Item.mExtendId = extendid;
					Item.mFiletype = item.getFileType();
					unit.addItem(Item);
					EvLog.v(TAG, "fid="+item.getFileID() + "cur="+item.getFileCurSize()+",total="+ f.length());
					cursize += item.getFileCurSize();
					totalsize += f.length();
		    	}
		    	// Unit totals are the sums over all items. For example, files of 3000 and 5000
		    	// bytes with 1000 already sent give a total of 8000 and a current size of 1000.
		    	unit.updateType(2);
		    	unit.setTotalSize(totalsize);
		    	unit.setCurSize(cursize);
		    	DataItem songinfo = ResManager.getInstance().getSongInfoWithResId(param.resId);
		    	if(songinfo != null)
		    	{
		    		unit.setExKey(songinfo.getSongID());
		    	}
				DataItem resinfo = new DataItem();
				resinfo.setResID(param.resId);
				listFiles.clear();
				// listFiles is reused for the resource row. Without that row, an error is reported
				// and null is returned, and the unit is never queued.
				DBManager.getInstance().QueryResInfo(resinfo, listFiles, null, 0, -1);
				if(listFiles.size() <= 0)
				{
					EvLog.v(TAG, "error when get resinfo from db!!!");
					sendErrorMsg(unit, "\u6570\u636e\u5e93\u51fa\u9519", null, null);
                    unit = null;
					break addUnit;
				}
				// The stored resource status is set only for the log lines below; it is reset to 0
				// before the unit is armed.
				unit.setLoadStatus(listFiles.get(0).getResStatus());
				EvLog.v(TAG, "unit:"+unit.getCurSize());
				EvLog.v(TAG, "unit:"+unit.getFileCount());
				EvLog.v(TAG, "unit:"+unit.getPercent());
				EvLog.v(TAG, "unit:"+unit.getLoadStatus() + "," + listFiles.get(0).getResStatus());
				EvLog.v(TAG, "unit:"+unit.getTotalSize());
				unit.setLoadStatus(0);
				if(bStart)
				{
					unit.updateLoadStatus(4);
					resetLoadCancel(unit);
				}
				//add to upload list
				if(param.prioLevel == 0){
					addUnit(mUploadRecordUnitList, unit, 0);
				} else {
					addUnit(mUploadRecordUnitList, unit, -1);
				}
				// Starts a worker when none runs. Otherwise, with priority 0 and a unit loading,
				// that unit is paused so the new head is taken next.
				if(mRecordThreadId == null && bStart){
					startUploadThread();
				} else if(mRecordThreadId != null && mLoadingUnit != null 
						&& param.prioLevel == 0){
					//grab task
					grabTask(0);
					resetLoadCancel(unit);
				}
			}
			else
			{
				EvLog.v(TAG, "error, no file!");
				sendErrorMsg(unit, "\u8d44\u6e90\u4e0d\u5b58\u5728", null, null);
				unit = null;
			}
		}
		return unit;
    }
    
    //not really delete the whole record but fid
    private void cancelUploadRecordUnit(LoadUnit unit){
    	if(unit != null)
    	{
        	// Each call refreshes the server address and opens its own storage session for the
        	// deletions.
        	getServerIpAndPort();
        	int storageServerId = initStorageServer(ip, port, group_name);
        	for(int i = 0; i < unit.getFileCount(); i++)
        	{
        		storageDeleteFile(storageServerId, unit.getItem(i).mExtendId);
        	}
        	releaseStorageServer(storageServerId);
    	}
    }
    
    private void setLoadCancel(LoadUnit unit){
    	unit.setCancel();
    }
    
    private void resetLoadCancel(LoadUnit unit){
    	unit.resetCancel();
    }	

    private void prepareUnitListener(LoadUnit unit, boolean bfeatures){
    }
    
    /**
     * A unit already at status 3 only gets a completion event. Otherwise each item is uploaded in
     * order, and a pause or error stops the unit and requeues it. When every item ran through, a
     * completed unit is registered through D506 and the worker waits for the result; an incomplete
     * one is marked -1 and reported.
     */
    private void startUploadThreadUnit(LoadUnit unit, List<LoadUnit> listunit) {
        int ret = 0;
		prepareUnitListener(unit, false);
		if(unit.getLoadStatus() != 3)
		{
		    //processing
		    EvLog.v(TAG, "begin,cur="+unit.getCurSize() + ",total=" + unit.getTotalSize());
		    boolean bresume = true;
		    for(int i = 0; i < unit.getFileCount(); i++)
		    {
		    	LoadUnit.LoadItem item = unit.getItem(i);
		    	if(item == null){
		    		EvLog.v(TAG, i + "item null or complete");
		    	} else {
			    	EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + "," + item.mFileStatus);
                    // The first attempt passes true, which keeps startUpload from sending error
                    // events. The retry passes false, so only a second failure reports. After a
                    // failed append the item already has its extend id, so the retry resumes from
                    // the size the server reports.
                    ret = startUpload(unit, item, true);
                    if(ret < 0){
                    	EvLog.v(TAG, "again ret = " + ret);
                    	ret = startUpload(unit, item, false);
                    }
                    EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + "," + item.mFileStatus);
                    EvLog.v(TAG, "ing,cur="+unit.getCurSize() + ",total=" + unit.getTotalSize());
                    // A paused unit goes back to the tail of the list with status 2.
                    // getNextLoadUnit only picks status 4, so the unit stays there until a start
                    // call sets it again. A unit already re-queued by grabTask is made ready
                    // where it is instead.
                    if(ret == RET_UPLOAD_PAUSE){
    						//paused, keep, add tail
    		    		EvLog.v(TAG, "paused!!!!!!!!");
    					if(listunit.contains(unit)){
    						resetLoadCancel(unit);
    						unit.setLoadStatus(4);
    					} else {
    						unit.setLoadStatus(2);
    						addUnit(listunit, unit, -1);
    					}
    					bresume = false;
    					break;
                    } else if(ret < 0){
                    	unit.updateLoadStatus(-1);
                    	EvLog.v(TAG, "error!!!!!!");
                        addUnit(listunit, unit, -1);
                        sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
                        bresume = false;
                        break;
                    }
		    	}
		    }
			EvLog.v(TAG, "end,cur="+unit.getCurSize() + ",total=" + unit.getTotalSize());
		    // bresume is still true only if the item loop ended without a pause or a failure.
		    if(bresume) {
	    		if(unit.isCompleted())
	    		{
	    			// getExtendIdFromDC returns false only when the record path has no '/'. In
	    			// that case no request is sent and the worker does not wait.
	    			if(!getExtendIdFromDC(unit))
	    			{
	    				sendErrorMsg(unit, "\u7f51\u7edc\u51fa\u9519", null, null);
	    				return;
	    			}
	    			try
	    			{
	    				mSuccess = false;
	    				EvLog.w(TAG, "msemaphore acquire........");
	    				// Counts the request just sent as the first one, so releaseSemaphore
	    				// allows exactly one resend.
	    				mRequestTimes = 1; //first request when here
	    				// Blocks the worker, and so every queued unit, until releaseSemaphore is
	    				// called from elsewhere.
	    				mSemaphore.acquire();
	    				EvLog.w(TAG, "msemaphore release........");
	    				if(mSuccess){
	    					EvLog.v(TAG, "unit complete...........");
	    					unit.updateLoadStatus(3);
	    					unit.updateType(2);
		    				sendCompleteMsg(unit, null);
	    				} else {
		    				sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
	    				}
	    			}
	    			catch(InterruptedException e)
	    			{
	    				sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
	    			}
	    			
	    		}
	    		else
	    		{
	    			//failed
	    			unit.updateLoadStatus(-1);
	    			EvLog.v(TAG, "error!!!!!!");
	    			sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
	    		}
		    }
		}
		else
		{
	    	EvLog.v(TAG, "complete .......");
	    	unit.updateType(2);
	    	sendCompleteMsg(unit, null);
		}
    }

    /**
     * Removes and returns the first unit with status 4. Units at any other status stay where they
     * are, and null means none is ready.
     */
    private LoadUnit getNextLoadUnit(List<LoadUnit> listunit) {
    	LoadUnit unit = null;
		for(int i = 0; i < listunit.size(); i++)
		{
		    if(listunit.get(i).getLoadStatus() == 4)
		    {
				unit = listunit.get(i);
				listunit.remove(i);
				break;
		    }
		}
		return unit;
    }

    /**
     * The worker loop dequeues under the manager's lock and uploads outside it. It exits when no
     * unit has status 4 or when mBPaused is set after a unit.
     */
    private void startUploadThread(){
        mBPaused = false;
		mRecordThreadId = new Thread(new Runnable() {
		    
		    public void run() {
				while(true){
				    synchronized(FastDFSUploadManager.this){
						mLoadingUnit = getNextLoadUnit(mUploadRecordUnitList);
						if(mLoadingUnit == null){
							EvLog.v(TAG, "break");
						    break;
						}
				    }
				    EvLog.v(TAG, "startUploadThreadUnit");
					if(mLoadingUnit != null){
					    startUploadThreadUnit(mLoadingUnit, mUploadRecordUnitList);
					}
					// Cleared after each unit, so pause and cancel calls made between units only
					// see the queue.
					mLoadingUnit = null;
					if(mBPaused)
					    break;	
				}
				// Cleared on exit so the next upload or startAll starts a fresh thread.
				mRecordThreadId = null;
		    }
		});
		//thread start
		mRecordThreadId.start();
    }
    
    /**
     * Uploads one item in its own storage session. With no extend id, it creates an appender file
     * from the first buffer and records the new id and URL on the item; with one, it seeks past
     * what the server already holds. It then appends buffer by buffer until end of file or a
     * cancel, releasing the session on every exit path.
     */
    private int startUpload(LoadUnit unit, LoadUnit.LoadItem loadItem, boolean bCreateAppender) {
		FileInputStream is = null;
		int ret = RET_UPLOAD_COMPLETE;		//1 interrupted 0 normal <0 error 
		int readlength = 0;  
		int readddata = 0;
		byte[] sBuffer = new byte[UPLOAD_CONTEXT_SIZE];
		int prepercent = 0;
		int startpos=0;
		String file_id = loadItem.getExtendId();
		int storageServerId = -1;
		try{
			File f1 = new File(loadItem.mPath);
			// leftsize is the number of bytes still to send. It starts as the whole file and
			// shrinks by the server's size when resuming.
			int leftsize = (int)f1.length();
			is = new FileInputStream(f1);
			getServerIpAndPort();
			storageServerId = initStorageServer(ip, port, group_name);
			if(storageServerId >= 0)
			{
				String ext_file = "";
				sendConnectMsg(unit, null);

			    if(file_id != null)
			    {
			    		EvLog.v(TAG, "file_id = " + file_id);
			    		//check file size first to seek local file
			    		startpos = (int) storageQueryFileSize(storageServerId, file_id);
			    		// Resume example: a 10000-byte local file with 8192 bytes on the server
			    		// gives leftsize 1808, and 8192 bytes are skipped locally. When the sizes
			    		// are equal, the item is marked 3 and nothing is sent.
			    		if(startpos >= 0)
			    		{
			    			leftsize = leftsize - startpos;
				    		if(leftsize == 0)
				    		{
				    			EvLog.w(TAG, "complete:sc1 == null");
				    			loadItem.updateStatus(3);
								is.close();
								releaseStorageServer(storageServerId);
				    			return RET_UPLOAD_COMPLETE;
				    		}
				    		is.skip(startpos);
				    		EvLog.v(TAG, "startpos = " + startpos);
			    		}
			    		else
			    		{
			    			EvLog.w(TAG, "error:query size fail!!!");
			    			if(!bCreateAppender) {
			    				unit.updateLoadStatus(-1);
			    				sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
			    			}
			    			is.close();
			    			releaseStorageServer(storageServerId);
			    			return RET_UPLOAD_FAIL;
			    		}
			    } else {
			    	//get ext file name
			        int pos = loadItem.mPath.lastIndexOf('.');
			        if (pos != -1){
			        	ext_file = (loadItem.mPath.substring(pos + 1));
			        }
			        
				    //upload first
				    readddata = is.read(sBuffer);
				    // A zero-length file reads -1 here and fails, because the appender file needs
				    // a first buffer.
				    if(readddata < 0)
				    {
				    	EvLog.w(TAG, "error:read fail!!!");
				    	if(!bCreateAppender) {
				    		unit.updateLoadStatus(-1);
				    		sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
				    	}
				    	is.close();
				    	releaseStorageServer(storageServerId);
				    	return RET_UPLOAD_FAIL;
				    }
				    file_id = storageUploadAppenderByFilebuff(storageServerId, store_path, sBuffer, readddata, ext_file);
				    if(file_id == null)
				    {
				    	EvLog.w(TAG, "error:upload appender fail!!!");
				    	if(!bCreateAppender) {
				    		unit.updateLoadStatus(-1);
				    		sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
				    	}
				    	is.close();
				    	releaseStorageServer(storageServerId);
				    	return RET_UPLOAD_FAIL;
				    }
				    loadItem.setExtendId(file_id);
				    loadItem.setUrl("http://" + ip + ":" + port + "/" + file_id);
				    readlength += readddata;
					unit.updateSize(readddata);
					// Item size counts the bytes sent in this call plus the bytes already on the
					// server.
					loadItem.updateSize(readlength+startpos);
				} 

	            EvLog.v(TAG, "totalsize = " + leftsize);
	            EvLog.v(TAG, "file id = " + file_id);
			    // Cancellation is checked after each buffer. End of file returns complete before
			    // the check, so a cancel set during the last read has no effect.
			    do {
					readddata = is.read(sBuffer);
					
					if(readddata < 0){
						is.close();
						releaseStorageServer(storageServerId);
						storageServerId = -1;
						loadItem.updateStatus(3);
						EvLog.v(TAG, "end : " + readlength);
			    		EvLog.w(TAG, "complete: " + readlength);
						return RET_UPLOAD_COMPLETE;
					}    			 
					if(readddata > 0){
					    readlength += readddata;
					    if(!storageAppendByFileBuff(storageServerId, sBuffer, readddata, file_id)) {
					    	EvLog.w(TAG, "error:appendfile error! + " + ret);
							// saveSize keeps the progress reached so far. The retry then resumes
							// from the server's own size.
							loadItem.saveSize();
							if(!bCreateAppender) {
								unit.updateLoadStatus(-1);
								sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
							}
							is.close();
							releaseStorageServer(storageServerId);
							return RET_APPEND_FAIL;
					    }
						unit.updateSize(readddata);
						loadItem.updateSize(readlength+startpos);

						// Percent is measured against leftsize, not the whole file. The long cast
						// keeps readlength*100 from overflowing int for large files. Example:
						// leftsize 10000 and readlength 8192 give 81, and an update is sent only
						// when that number rises.
						int percent = (int) ((long) readlength * 100 / leftsize);
						if(percent > prepercent){
							prepercent = percent;
							unit.updateLoadStatus(1);
							loadItem.updateStatus(1);
							sendUpdateMsg(unit, null);
						}
					}
		    	} while(!CheckInterrupted(unit));
				// Reached only when the cancel flag is set. The unit and item get status 2,
				// progress is saved and a pause event is sent.
				EvLog.w(TAG, "error:interrupted......");
				unit.updateLoadStatus(2);
				loadItem.updateStatus(2);
				loadItem.saveSize();
				sendPauseMsg(unit, null);
				is.close();
				releaseStorageServer(storageServerId);
				return RET_UPLOAD_PAUSE;
			} 
			else 
			{
		    	// Reached when initStorageServer returns a negative id.
		    	EvLog.w(TAG, "error:sc1 == null");
		    	if(!bCreateAppender) {
				    unit.updateLoadStatus(-1);
				    sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
		    	}
				if(is != null){
				    is.close();
				}
				releaseStorageServer(storageServerId);
				ret = RET_ERROR_SC1_FAIL;
	    	}
		} catch(Exception ex){
			if(is != null){
			    try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
			}
			releaseStorageServer(storageServerId);
			EvLog.w(TAG, "error:exception: " + ex.toString());
			ex.printStackTrace();
			loadItem.saveSize();
			if(!bCreateAppender) {
				sendErrorMsg(unit, "\u52a0\u8f7d\u51fa\u9519", null, null);
			}
			ret = RET_EXCEPTION;
		}
		return ret;
    }

    private boolean CheckInterrupted(LoadUnit unit){
		return unit.isCanceled();
    }
    
    /**
     * Builds and sends the D506 request that registers a finished unit. The record path is taken
     * from the item with file type 6, or else 3, and the feature path from type 4. Each path is
     * split at its first '/'; for example grp/M00/f.dat gives group grp and file M00/f.dat.
     */
    private boolean getExtendIdFromDC(LoadUnit unit){
    	String record_group_name = getUploadedExtendPath(unit, 6);
    	if(record_group_name == null){
    		record_group_name = getUploadedExtendPath(unit, 3);
    	}
    	String feature_group_name = getUploadedExtendPath(unit, 4);
    	String record_group = null;
    	String record_file = null;
    	String feature_group = null;
    	String feature_file = null;
    	String record_time = null;
    	String record_score = null;
    	String record_name = null;
    	String recordType = null;
    	String shareCodeId = null;
    	String shareCode = null;
    	String companyCode = null;
    	if(record_group_name != null && record_group_name.length() > 0){
	    	int idx = record_group_name.indexOf('/');
	    	// A record path without '/' fails here, before any request is sent.
	    	if (idx < 0) {
	    		EvLog.v(TAG, "idx=" + idx);
	    		return false;
	    	}
	    	record_group = record_group_name.substring(0, idx);
	    	record_file = record_group_name.substring(idx + 1);
    	}
    	
    	if(feature_group_name != null && feature_group_name.length() > 0){
			int idx = feature_group_name.indexOf('/');
	    	// A feature path with no '/' or a leading '/' leaves both feature fields null, and the
	    	// request is still sent.
	    	if (idx > 0) {
		    	feature_group = feature_group_name.substring(0, idx);
		    	feature_file = feature_group_name.substring(idx + 1);
	    	}
    	}

    	EvLog.v(TAG, "1.record_group_name ="+record_group_name);
    	EvLog.v(TAG, "2.record_group      ="+record_group);
    	EvLog.v(TAG, "3.record_file       ="+record_file);
    	EvLog.v(TAG, "4.feature_group_name="+feature_group_name);
    	EvLog.v(TAG, "5.feature_group     ="+feature_group);
    	EvLog.v(TAG, "6.feature_file      ="+feature_file);
    	
    	DataItem resdetail = new DataItem();
		// Res ids of 0 or less skip the detail lookup, so name, score, time and type start out
		// null.
		if(unit.getResID() > 0) {
			// get record info from res detail
			resdetail = ResManager.getInstance().getResDetailWithResId(unit.getResID());
			if(resdetail != null) {
				record_name = resdetail.getResName();
				// A negative score is sent as -1.
				if(resdetail.getScore() >= 0){
					record_score = String.valueOf(resdetail.getScore());
				} else {
					record_score = "-1";
				}
				record_time = String.valueOf(resdetail.getTimeLength());
				recordType = resdetail.getRecordType();
				EvLog.v(TAG, "" + resdetail.getResName() + "," + resdetail.getScore()+"," + resdetail.getTimeLength() + ","+resdetail.getSongID() + "," + recordType);
			}
		}
		
		String songid = null;
		if(unit.mKeyData != null){
        	songid = unit.mKeyData.mExKey;
    	}
    	RequestParam request = new RequestParam();
    	request.mMsgID = "D506";
    	request.mRequestMap.put("songid", songid);
    	request.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
		// With no name from the detail, the song name for this res id is used instead.
		if(record_name == null){
	    	DataItem songdetail = ResManager.getInstance().getSongInfoWithResId(unit.getResID());
	    	if(songdetail != null) {
	    		record_name = songdetail.getSongName();
	    	}
		}
		shareCode = ResManager.getInstance().getRecordShareCodeWithResId(unit.getResID());
		shareCodeId = ResManager.getInstance().getRecordShareCodeIdWithResId(unit.getResID());
		companyCode = ResManager.getInstance().getRecordCompanyCodeWithResId(unit.getResID());
        request.mRequestMap.put("sharecode", shareCode);
        request.mRequestMap.put("sharecodeid", shareCodeId);
        request.mRequestMap.put("companycode", companyCode);
    	request.mRequestMap.put("recordname", record_name);
    	request.mRequestMap.put("recordgroup", record_group);
    	request.mRequestMap.put("recordfile", record_file);
    	request.mRequestMap.put("recordfeaturesgroup", feature_group);
    	request.mRequestMap.put("recordfeaturesfile", feature_file);
    	request.mRequestMap.put("recordscore", record_score);
    	request.mRequestMap.put("recordtime", record_time);
    	request.mRequestMap.put("isoverrite", "1");
    	request.mRequestMap.put("remark", (String)unit.extObj);
    	request.mRequestMap.put("type", recordType);
		// Does not wait for the response. Storing mRequestingUnit afterwards lets releaseSemaphore
		// resend for this unit.
		DataProxy.getInstance().requestData(request);
		mRequestingUnit = unit;
    	return true;			
    }
    
	/*http://127.0.0.1:80/group1/M00/00/18/CgplZkxrpgaAab_0AAAwJA41JdI013.jpg*/
    private String getExtendIdFromUrl(String url){
    	String extendid = null;
    	if(url != null){
    		if(url.startsWith("http://")){
    			extendid = url.substring(url.indexOf('/', 8)+1);
    		} else if(url.startsWith("https://")){
    			extendid = url.substring(url.indexOf('/', 9)+1);
    		}
    	}
    	return extendid;
    }
    
    /**
     * Each send method wraps the unit and description in LoadEventData and queues it on the
     * handler under its own message code. That keeps the worker from calling listeners directly.
     */
    private void sendConnectMsg(LoadUnit unit, String description){
		if(mHandler != null)
		{
		    LoadEventHandler.LoadEventData d = new LoadEventHandler.LoadEventData();
		    d.mUnit = unit;
		    d.mMsg  = description;
		    Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_CONNECT);
		    msg.obj = d;
		    mHandler.sendMessage(msg);
		}
    }
    
    private void sendUpdateMsg(LoadUnit unit, String description){
		if(mHandler != null)
		{
		    LoadEventHandler.LoadEventData d = new LoadEventHandler.LoadEventData();
		    d.mUnit = unit;
		    d.mMsg  = description;
		    Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_UPDATE);
		    msg.obj = d;
		    mHandler.sendMessage(msg);
		}
    }

    private void sendPauseMsg(LoadUnit unit, String description){
		if(mHandler != null)
		{
		    LoadEventHandler.LoadEventData d = new LoadEventHandler.LoadEventData();
		    d.mUnit = unit;
		    d.mMsg  = description;
		    Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_PAUSE);
		    msg.obj = d;
		    mHandler.sendMessage(msg);
		}
    }
    
    private void sendCompleteMsg(LoadUnit unit, String description){
		if(mHandler != null)
		{
		    LoadEventHandler.LoadEventData d = new LoadEventHandler.LoadEventData();
		    d.mUnit = unit;
		    d.mMsg  = description;
		    Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_COMPLETE);
		    msg.obj = d;
		    mHandler.sendMessage(msg);
		}
    }
    
	/**
	 * Can aim the error at one listener and attach key data. Every call in this class passes null
	 * for both.
	 */
	private void sendErrorMsg(LoadUnit unit, String description, LoadEventHandler.IOnLoadListener listener,
	    	LoadUnit.KeyData keydata)
	{
		if(mHandler != null)
		{
		    LoadEventHandler.LoadEventData d = new LoadEventHandler.LoadEventData();
		    d.mUnit = unit;
		    d.mMsg  = description;
		    d.mKeyData = keydata;
		    if(listener != null)
		    {
		    	d.mOnLoadListeners = new ArrayList<LoadEventHandler.IOnLoadListener>();
			d.mOnLoadListeners.add(listener);
		    }
		    Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_ERROR);
		    msg.obj = d;
		    mHandler.sendMessage(msg);
		}
		
	}   
    
    /**
     * Returns a session id for the given server; startUpload treats a negative id as failure. Each
     * session opened here is closed with releaseStorageServer.
     */
    private native int initStorageServer(String serverip, int port, String group_name);
    
    private native void releaseStorageServer(int serverId);
    
    private native boolean storageAppendByFileBuff(int serverId, byte[] fileBuff, long length, String fileId);
    
    private native String storageUploadAppenderByFilebuff(int serverId, int index, byte[] fileBuff, long fileSize, String fileExtName);

    private native long storageQueryFileSize(int serverId, String fileId);
    
    private native boolean storageDeleteFile(int serverId, String fileId);

	/**
	 * Called once from the static initializer, right after the library is loaded.
	 */
	private static final native void native_init();

}
