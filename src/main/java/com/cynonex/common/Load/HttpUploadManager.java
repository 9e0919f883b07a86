/*
 * Queues upload units built from database file records and sends each file to a server address
 * fetched by a D012 request, in 204800-byte chunks posted as multipart HTTP requests. A single
 * worker thread takes ready units from mUploadRecordUnitList, uploads their items through
 * startUpload, then sends a D506 request for the finished unit and blocks on mSemaphore until
 * releaseSemaphore reports the outcome. Callers and the worker share the queue, mLoadingUnit and
 * each unit's cancel flag; pause and cancel work by setting that flag, which the worker polls
 * between chunks. Progress, pause, completion and errors are posted through the static
 * LoadEventHandler. uploadMemberHeadPortrait and the static uploadFile bypass the queue, run on an
 * AsyncTask and report straight to their listener.
 */
package com.cynonex.common.Load;

import android.os.AsyncTask;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.LoadEventHandler.IOnLoadListener;
import com.cynonex.common.Load.LoadEventHandler.LoadEventData;
import com.cynonex.common.Load.LoadParam.UploadParam;
import com.cynonex.common.Load.LoadUnit.KeyData;
import com.cynonex.common.Load.LoadUnit.KeyType;
import com.cynonex.common.Load.LoadUnit.LoadItem;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constants used here but not declared here, such as MAX_REQUEST_TIMES, CONNECT_TIMEOUT,
 * RECV_TIMEOUT and UPLOAD_CONTEXT_SIZE, come from its supertypes.
 */
public class HttpUploadManager extends UploadManager {
	// [common]===========================================
	private static final String TAG = HttpUploadManager.class.getSimpleName();
	/**
	 * Static, so every instance shares one handler; the send helpers skip posting while it is
	 * null, which is the case after finiManger.
	 */
	private static LoadEventHandler mHandler = null;
	
	/**
	 * Units waiting to be uploaded or parked after a pause or error; the worker takes the first
	 * unit with status 4, and addUnit changes the list under the instance lock.
	 */
	private List<LoadUnit> mUploadRecordUnitList = new ArrayList<LoadUnit>(); // for load res(file)
	/**
	 * Non-null while a worker runs; the worker resets it to null as it exits, and startAll and
	 * addToUploadList start a new worker only when it is null.
	 */
	private Thread mRecordThreadId = null;
	
	/**
	 * Read by the worker after each unit, which exits instead of taking the next one when it is
	 * true; startUploadThread and startAll clear it.
	 */
	private boolean mBPaused = false; // paused by user operation
	/**
	 * Unit the worker is uploading, or null between units; pause, cancel and grabTask set its
	 * cancel flag.
	 */
	private LoadUnit mLoadingUnit = null;
	
	// for request server =================================
	// [D012]
	private static String mServerAddr = null;
	
	// [D506]
	private Semaphore mSemaphore = null;
	/**
	 * D506 attempts made for the current unit: set to 1 before the wait, raised by each retry in
	 * releaseSemaphore, with no retry once it reaches MAX_REQUEST_TIMES.
	 */
	private int mRequestTimes = 0;
	/**
	 * Unit whose D506 request is outstanding; getExtendIdFromDC sets it, and releaseSemaphore
	 * clears it before releasing the worker.
	 */
	private LoadUnit mRequestingUnit = null;
	/**
	 * Written by releaseSemaphore before the release, so the worker reads the outcome after
	 * acquire returns.
	 */
	private boolean mSuccess = false;
	
	/**
	 * Added to every unit that addToUploadList creates or queues again, alongside the listener
	 * passed with each call.
	 */
	private IOnLoadListener mCommonListener = null;
	
	/**
	 * Fallback errorcode when the field is neither a String nor an Integer; parseHttpResponse
	 * treats it as failure, because only 0, 10 and -1 succeed.
	 */
	private static final int ERRORCODE_DEFAULT = 1001;
	
	// ====================================================
	public HttpUploadManager() {
		// The handler is built around the first instance that finds it null; later instances reuse
		// it.
		if(mHandler == null) {
			mHandler = new LoadEventHandler(this);
		}
		// Zero permits, so the first acquire waits for a release.
		mSemaphore = new Semaphore(0);
	}
	
	// to init the object ================================
	@Override
	public void initManager() {
		super.initManager();
	}

	@Override
	public void finiManger() {
		// Stops the worker at its next chunk boundary before the handler is cleared; events after
		// that are dropped.
		pauseAll(0);
		if(mHandler != null) {
			mHandler = null;
		}
		super.finiManger();
	}

	// for upload record ================================
	@Override
	public LoadUnit upload(LoadParam.UploadParam param) {
		// Null for a null param; addToUploadList can also return null when the resource has no
		// files or no resource row.
		LoadUnit unit = null;
		if(param == null) {
			EvLog.w(TAG, "param null !!!");
		} else {
			unit = addToUploadList(param);
		}
		
		return unit;
	}

	@Override
	public void uploadMemberHeadPortrait(final byte[] pic, final String extension, final String userAgent, final IOnLoadListener listener) {
		EvLog.v(TAG, "pic length = " + pic.length);
		
		// Sends the picture as one chunk, chunk 0 of 1, then asks for the resulting photo URL; the
		// network work runs off the calling thread.
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				Boolean bRet = null;
				// Without a picture or a customer id the task ends with false and an error update.
				String customid = EvAppState.getInstance().getCustomID();
				String serverAddress = null;
				if(pic == null || customid == null) {
					return false;
				}
				
				RequestParam requestParam = new RequestParam();
				requestParam.mMsgID = "D012";
				// Fetches the upload address synchronously on every call instead of using
				// mServerAddr.
				ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(requestParam);
				if(resultPacket != null && resultPacket.mErrorCode == 0 && resultPacket.mXmlInfo != null) {
					serverAddress = resultPacket.mXmlInfo.getBodyAttribute("serveraddress");
					if(serverAddress == null) {
						EvLog.w(TAG, "serverAddress is null !!!");
						bRet = false;
					} else {
						// The MD5 of the whole picture goes in the md5value field.
						String md5String = MD5Util.getMD5String(pic);
						if(md5String == null || md5String.length() == 0) {
							EvLog.w(TAG, "md5 error!");
							bRet = false;
						} else {
							HttpPost httpRequest = new HttpPost(serverAddress);
							
							// A blank user agent falls back to LoadParam.USER_AGENT_KMDG.
							if(userAgent == null || userAgent.length() == 0) {
								httpRequest.addHeader("User-Agent", LoadParam.USER_AGENT_KMDG);
							} else {
								httpRequest.addHeader("User-Agent", userAgent);
							}
							
							try {
								// Same fields as the first chunk in HttpPostRequest: extension,
								// chunk index, chunk count, MD5 and the data as a part named file
								// with filename "1".
								MultipartEntity multipartEntity = new MultipartEntity();
								multipartEntity.addPart("fileext", new StringBody(extension));
								multipartEntity.addPart("chunk", new StringBody("0"));
								multipartEntity.addPart("chunks", new StringBody("1"));
								multipartEntity.addPart("md5value", new StringBody(md5String));
								multipartEntity.addPart("file", new ByteArrayBody(pic, "1"));
								
								httpRequest.setEntity(multipartEntity);
							
								// A new client per call, with none of the timeouts that
								// HttpPostRequest sets.
								DefaultHttpClient mHttpClient = new DefaultHttpClient();
								HttpResponse httpResponse = mHttpClient.execute(httpRequest);
								if(httpResponse == null) {
									EvLog.w(TAG, "httpResponse == null");
									bRet = false;
								} else {
									if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
										EvLog.w(TAG, "httpResponse status code = " + httpResponse.getStatusLine().getStatusCode());
										bRet = false;
									} else {
										HttpEntity httpEntity = httpResponse.getEntity();	
										if(httpEntity == null) {
											EvLog.w(TAG, "httpEntity == null");
											bRet = false;
										} else {
											String retString = null;
									        InputStream inputStream = httpEntity.getContent();
									        
									        //支持gzip
									        if(true) {
									        	// The body is unzipped when Content-Encoding
									        	// contains "gzip" in any letter case.
									        	Header ceheader = httpResponse.getFirstHeader("Content-Encoding");
									            if (ceheader != null)
									            {
									                String ceStr = ceheader.getValue();
									                if(ceStr.toLowerCase().indexOf("gzip") > -1)
									                {
									                    inputStream = new GZIPInputStream(inputStream);
									                }
									            }
									        }
								            
								            ByteArrayOutputStream content  = new ByteArrayOutputStream();
								             
								            byte[] sBuffer = new byte[512];
								            int readBytes = 0;  
								            while ((readBytes = inputStream.read(sBuffer)) != -1) {  
								               content.write(sBuffer, 0, readBytes);  
								            } 
								            
								            // Bytes are decoded with the platform default charset.
								            retString = new String(content.toByteArray());
								            
								            EvLog.d(TAG, "jsonStr = " + retString);
								            
								            boolean success = false;
								            
								            //分析json串--返回状态、文件ID、chunk信息等
								            
								            JSONObject obj = new JSONObject(retString);
								            // getString throws JSONException when errorcode or
								            // message is missing, and Integer.valueOf below throws
								            // NumberFormatException for a non-numeric code; the
								            // catches below turn both into false.
								            String errorcode = obj.getString("errorcode");
								            String message = obj.getString("message");

								            // Only -1 counts as success here, while the chunked
								            // paths also accept 0 and 10.
								            if(Integer.valueOf(errorcode) == -1) { //上传成功
								            	String fileid = obj.getString("fileid");
								            	
								            	// D556 links the uploaded fileid to the customer;
								            	// success needs a photo attribute in the answer,
								            	// which is stored through setIconUrl.
								            	RequestParam param = new RequestParam();
								            	param.mMsgID = "D556";
								    	    	param.mRequestMap.put("customerid", customid);
								    	    	param.mRequestMap.put("fileid", fileid);
								    	    	
								    	    	ResultPacket packet = DataProxy.getInstance().requestDataSync(param);
								    	    	if(packet != null && packet.mErrorCode == 0 && packet.mXmlInfo != null) {
								    	    		String photoUrl = packet.mXmlInfo.getBodyAttribute("photo");
								    	    		if(photoUrl == null) {
								    	    			EvLog.w(TAG, "photoUrl == null");
								    	    		} else {
								    	    			success = true;
								    	    			
								    	    			// save to mem
								    	    			EvAppState.getInstance().setIconUrl(photoUrl);						    	    			
								    	    		}
								    	    	}
									            
								            } else {
								            	EvLog.w(TAG, "errorcode = " + errorcode + ", message = " + message);
								            }
								            
								            // True only when a photo URL came back.
								            if(success) {
								            	bRet = true;
								            } else {
								            	bRet = false;
								            }
								            
										}
									}
								}					
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								EvLog.w(TAG, e.toString());
								bRet = false;
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								EvLog.w(TAG, e.toString());
								bRet = false;
							} catch (IOException e) {
								e.printStackTrace();
								EvLog.w(TAG, e.toString());
								bRet = false;
							} catch (JSONException e) {
								e.printStackTrace();
								EvLog.w(TAG, e.toString());
								bRet = false;
							} catch (NumberFormatException e) {
								e.printStackTrace();
								EvLog.w(TAG, e.toString());
								bRet = false;
							} catch (NullPointerException e) {
								e.printStackTrace();
								EvLog.w(TAG, e.toString());
								bRet = false;
							} catch (IllegalStateException e) {
								e.printStackTrace();
								EvLog.w(TAG, e.toString());
								bRet = false;
							}
						}
					}
				} else {
					// The D012 request failed or returned no body.
					bRet = false;
				}				
				
				return bRet;
			}
			
			protected void onPostExecute(Boolean result) {
    			// Runs on the main thread; an error reports progress 0 of 1 and a completion
    			// reports 1 of 1.
    			if(!result) {
    				if(listener != null) {
    					listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR,
    							null, 0, 1, null);
        			}
    			} else {
    				if(listener != null) {
    					listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_COMPLETE,
    							null, 1, 1, null);
        			}
    			}
    		}
		}.execute();	
	}
		
	@Override
	public void startAll(int loadType) {
		// Clears the pause flag so a running worker keeps taking units.
		mBPaused = false;
		// Every queued unit is set to 4, the status the thread picks, and its cancel flag cleared.
		for(int i = 0; i < mUploadRecordUnitList.size(); i++) {
			mUploadRecordUnitList.get(i).setLoadStatus(0);
			mUploadRecordUnitList.get(i).updateLoadStatus(4);
			resetLoadCancel(mUploadRecordUnitList.get(i));
		}
				
		// A worker that is already running picks up the units just marked ready, so a new thread
		// starts only when none runs.
		if (mRecordThreadId == null && mUploadRecordUnitList.size() > 0) {
			startUploadThread();
		}
	}

	@Override
	public boolean pauseUploadRecord(int resid) {
		// For the running unit only the cancel flag is set, and it stops after the chunk in
		// flight; a queued unit moves to the tail with status 2, which getNextLoadUnit skips.
		// Returns false when the resid is in neither place.
		boolean bFind = true;
		if(mLoadingUnit != null && resid == mLoadingUnit.getResID()) {
			setLoadCancel(mLoadingUnit);
		} else {
			// nPrio -1 keeps the lookup from reordering the queue.
			LoadUnit unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, resid, -1);
			if(unit != null) {
				synchronized(this) {
					mUploadRecordUnitList.remove(unit);
					unit.setLoadStatus(2);
					mUploadRecordUnitList.add(unit);
				}
			} else {
				bFind = false;
			}
		}
		return bFind;
	}
	
	@Override
	public void pauseAll(int loadType) {
		// The worker exits after its current unit; queued units with status 0 or 1 become 2, while
		// units already at 4 stay ready for the next start.
		mBPaused = true;
		
		if(mLoadingUnit != null) {
			setLoadCancel(mLoadingUnit);
		}
		
		for(int i = 0; i < mUploadRecordUnitList.size(); i++) {
			if(mUploadRecordUnitList.get(i).getLoadStatus() == 0
					|| mUploadRecordUnitList.get(i).getLoadStatus() == 1) {
				mUploadRecordUnitList.get(i).setLoadStatus(2);
			}
		}
	}

	@Override
	public boolean cancelUploadRecord(int resid) {
		// A queued resid is removed from the list; when only the running unit matches, its cancel
		// flag is set and the worker keeps it; otherwise the result is false.
		boolean bFind = true;
		boolean bLoadingUnit = false;
		LoadUnit unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, resid, -1);
		if(unit == null) {
			if(mLoadingUnit != null && resid == mLoadingUnit.getResID()) {
				bLoadingUnit = true;
				setLoadCancel(mLoadingUnit);
			} else {
				bFind = false;
			}
		}
		
		if(bFind) {
			cancelUploadRecordUnit(unit);
			if(!bLoadingUnit) { // not loading
				mUploadRecordUnitList.remove(unit);
			}
		}
		
		return bFind;
	}
	
	@Override
	public void cancelAll(int loadType) {
		// Sets the pause flag and cancels the running unit; queued units stay in the list.
		mBPaused = true;
		
		// mLoadingUnit set cancel
		if(mLoadingUnit != null) {
			setLoadCancel(mLoadingUnit);
		}
		
		// mUploadRecordUnitList
		for(int i = 0; i < mUploadRecordUnitList.size(); i++) {
			cancelUploadRecordUnit(mUploadRecordUnitList.get(i));
		}
	}

	@Override
	public int getLoadingResId() {
		// -1 when no unit is uploading.
		int resId = -1;
		
		if(mLoadingUnit != null) {
			EvLog.v(TAG, "resid=" + mLoadingUnit.getResID());
			resId = mLoadingUnit.getResID();
		} else {
			EvLog.v(TAG, "resid -1");
		}
		
		return resId;
	}
	
	@Override
	public String getUploadedExtendPath(LoadUnit unit, int type) {
		// Extend id of the first item whose file type matches, or null when the unit is null or no
		// item matches.
		String path = null;
		if(unit != null) {
			for(int i = 0; i < unit.getFileCount(); i++) {
				LoadItem loadItem = unit.getItem(i);
				if(loadItem.mFiletype == type) {
					path = loadItem.mExtendId;
					break;
				}
			}
		}
		
		return path;
	}
	
	@Override
	public void releaseSemaphore(boolean bSuccess) {
		EvLog.v(TAG,"here releaseSemaphore + " + bSuccess);
		
		// On failure, while mRequestTimes is under MAX_REQUEST_TIMES, D506 is sent again and the
		// worker keeps waiting. With a limit of 3: the first failure makes it 2 and resends, the
		// second makes it 3 and resends, and the third releases with false.
		if(bSuccess == false) {
			if(mRequestTimes < MAX_REQUEST_TIMES) {
				if(mRequestingUnit != null) {
					mRequestTimes++;
					boolean ret = getExtendIdFromDC(mRequestingUnit);
					if(ret == true) {
						return;
					}
				}
			}
		}
		// Reached on success, once retries run out, or when the resend could not be built; the
		// worker is released exactly here.
		mRequestingUnit = null;

		mSuccess = bSuccess;
		mSemaphore.release();
	}
	
	@Override
	public void setOnLoadListener(LoadEventHandler.IOnLoadListener listener) {
		// The listener is stored only while the handler exists, so after finiManger it is ignored.
		if(mHandler != null) {
			mCommonListener = listener;
		} else {
			EvLog.v(TAG, "handle null");
		}
	}
	
	//===========================================
	/*
	 * @return : Null if not find
	 */
	private synchronized LoadUnit CheckExistResInfoInUnitList(List<LoadUnit> list, int resid, int nPrio) {
		// Linear search by resid; when nPrio is 0 and the list holds more than one unit, the match
		// moves to the head so the worker reaches it first.
		LoadUnit unit = null;
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).getResID() == resid) {
				unit = list.get(i);
				if(list.size() > 1 && nPrio == 0) {
					list.remove(i);
					list.add(0, unit);
				}				
				break;
			}
		}
		return unit;
	}
	
	private LoadUnit addToUploadList(UploadParam param) {
		// Stays true throughout this method, so every test of it below takes the ready branch.
		boolean bResInDB = true;
		LoadUnit unit = null;
		
		unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, param.resId, param.prioLevel); // need check status?
		// Resid already queued: the unit gets the new remark and listeners and becomes ready (4)
		// again with its cancel flag cleared.
		if(unit != null) {
			EvLog.v(TAG, "unit exists in list");
			unit.extObj = param.remark;
			unit.setLoadStatus(0);	// need check
			
			if(mCommonListener != null) {
				unit.addOnLoadListener(mCommonListener); 
			}

			if(param.listener != null) {
				unit.addOnLoadListener(param.listener); 
			}
			
			if(bResInDB == true) {
				unit.updateLoadStatus(4);
				resetLoadCancel(unit);
			} else {
				unit.updateLoadStatus(2);
			}
			
			// With no worker one is started; if another unit is running and this call has priority
			// 0, grabTask pauses that unit so this one, now at the head, runs next.
			if(mRecordThreadId == null && bResInDB) {
				startUploadThread();
			} else if(mRecordThreadId != null && mLoadingUnit != null 
					&& mLoadingUnit.getResID() != unit.getResID()
					&& param.prioLevel == 0) {
				grabTask(0);
				resetLoadCancel(unit);
			}
		} else { // not in list	
			
			// The running unit with status 1 and the same resid is returned as is, with no second
			// unit queued.
			if(mLoadingUnit != null && mLoadingUnit.mLoadStatus == 1
					&& param.resId == mLoadingUnit.mResId) {
				unit = mLoadingUnit;
				// reuse it...
			} else {
				EvLog.v(TAG, "add unit to list");
				
				// File rows for the resource are read from the database; an empty result ends the
				// method with an error and null.
				List<DataItem> listFileInfo = new ArrayList<DataItem>();
				// get file info
				DBManager.getInstance().QueryFileInfoWithResId(
						param.resId, listFileInfo, null, 0, -1);
				
				// new unit
				unit = new LoadUnit(param.resId);
				unit.extObj = param.remark;
				unit.mUserAgent = param.userAgent;
				unit.setKey(KeyType.KEYTYPE_RESID, String.valueOf(param.resId));
				
				if(mCommonListener != null) {
					unit.addOnLoadListener(mCommonListener); 
				}
				
				if(param.listener != null) {
					unit.addOnLoadListener(param.listener); 
				}
				
				long totalSize = 0;
				long curSize = 0;
				
				boolean bResExtendIdExist = true;
				
				if(listFileInfo.size() > 0) {
					EvLog.v(TAG, "================size=" + listFileInfo.size());
					for(int i = 0; i < listFileInfo.size(); i++) {
						DataItem fInfo = listFileInfo.get(i);

						String extendId = null;
						// Always true here, so every item gets the path that getExtendIdFromUrl
						// takes from its URL.
						if(bResExtendIdExist) {
							extendId = getExtendIdFromUrl(fInfo.getFileUrl());
						}
						
						// The item's total size is the local file's current length, which is 0 for
						// a missing file, while its current size comes from the database row.
						File f = new File(fInfo.getFileLocalPath());
						
						LoadItem loadItem = new LoadItem();
						loadItem.mDBFileId = fInfo.getFileID();
						loadItem.mUrl = fInfo.getFileUrl();
						loadItem.mPath = fInfo.getFileLocalPath();
						loadItem.mReloadEnable = false;
						loadItem.mFileStatus = fInfo.getFileStatus();
						loadItem.mFileCurSize = fInfo.getFileCurSize();

						loadItem.mFileTotalSize = f.length();
						loadItem.mExtendId = extendId;
						loadItem.mFiletype = fInfo.getFileType();
						
						unit.addItem(loadItem);
						
						EvLog.v(TAG, "fid=" + fInfo.getFileID() + ",cur=" + fInfo.getFileCurSize() + ",total=" + f.length());
		
						// Sums over all files; for example files of 300000 and 100000 bytes with
						// 204800 bytes sent give total 400000 and current 204800.
						curSize += fInfo.getFileCurSize();
						totalSize += f.length();
					}
					
					unit.updateType(2);
					unit.setTotalSize(totalSize);
					unit.setCurSize(curSize);
					
					EvLog.i(TAG, "unit cur=" + curSize + ",getcursize=" + unit.getCurSize());
					
					// other info
					DataItem song = ResManager.getInstance().getSongInfoWithResId(param.resId);
					if(song != null) {
						unit.setExKey(song.getSongID());
					}
					
					DataItem resInfo = new DataItem();
					resInfo.setResID(param.resId);
					listFileInfo.clear();
					// The resource row must exist; without it an error is sent and null returned
					// before the unit is queued.
					DBManager.getInstance().QueryResInfo(
							resInfo, listFileInfo, null, 0, -1);
					if(listFileInfo.size() > 0) {
						unit.setLoadStatus(listFileInfo.get(0).getResStatus());
					} else {
						EvLog.v(TAG, "error when get resinfo from db!!!");
						sendErrorMsg(unit, "数据库出错", null, null);
						return null;
					}
					
					EvLog.v(TAG, "unit:CurSize=" + unit.getCurSize());
					EvLog.v(TAG, "unit:TotalSize=" + unit.getTotalSize());
					EvLog.v(TAG, "unit:FileCount=" + unit.getFileCount());
					EvLog.v(TAG, "unit:Percent=" + unit.getPercent());
				
					unit.setLoadStatus(0);
					if(bResInDB == true) {
						unit.updateLoadStatus(4);
						resetLoadCancel(unit);
					}
					
					// Priority 0 puts the unit at the head of the queue; any other priority
					// appends it.
					if(param.prioLevel == 0) {
						addUnit(mUploadRecordUnitList, unit, 0);
					} else {
						addUnit(mUploadRecordUnitList, unit, -1);
					}
					
					if(mRecordThreadId == null && bResInDB) {
						startUploadThread();
					} else if(mRecordThreadId != null && mLoadingUnit != null && param.prioLevel == 0) { //parallel
						grabTask(0);
						resetLoadCancel(unit);
					}
					
				} else {
					// No file rows: an error event is sent and the caller gets null.
					EvLog.v(TAG, "error, no file!");
					sendErrorMsg(unit, "资源不存在", null, null);
					unit = null;
				}
			}
		}
		
		return unit;
	}
	
	/**
	 * The running unit is requeued at index 1 before it is cancelled. Once it pauses,
	 * startUploadThreadUnit leaves it there ready (4), so it runs right after the new head.
	 */
	private void grabTask(int nPrio) {
		// Index 1 needs at least one unit in the list; both callers queue the new unit at the head
		// before calling.
		addUnit(mUploadRecordUnitList, mLoadingUnit, 1);
		setLoadCancel(mLoadingUnit);
	}
	
	/**
	 * A non-negative index inserts at that position and a negative one appends; the instance lock
	 * guards the change.
	 */
	private void addUnit(List<LoadUnit> list, LoadUnit unit, int nInsertIdx) {
		synchronized(this) {
			if(nInsertIdx >= 0) {
				list.add(nInsertIdx, unit);
			} else {
				list.add(unit);
			}
		}
	}

	private void cancelUploadRecordUnit(LoadUnit unit) {
	}
	
	private void setLoadCancel(LoadUnit unit) {
		unit.setCancel();
	}
	
	private void resetLoadCancel(LoadUnit unit) {
		unit.resetCancel();
	}
	
	private boolean CheckInterrupted(LoadUnit unit) {
		// The cancel flag is polled only after each accepted chunk that is not the last one, so a
		// pause takes effect one chunk late and a final chunk always finishes.
		return unit.isCanceled();
	}
	
	private void startUploadThread() {
		mBPaused = false;
		
		mRecordThreadId = new Thread(new Runnable() {
			public void run() {
				LoadUnit unit = null;
				
				while(true) {
					// Taking the next unit and publishing it as mLoadingUnit happen under the
					// instance lock, the same lock that guards queue changes in addUnit.
					synchronized(HttpUploadManager.this) { // mLoadingUnit
						unit = getNextLoadUnit(mUploadRecordUnitList);
						mLoadingUnit = unit;
						
						if(unit == null) {
							EvLog.v(TAG, "break");
							break;
						}
					}
	
					if(unit != null) {
						EvLog.v(TAG, "startUploadThreadUnit");
						startUploadThreadUnit(unit, mUploadRecordUnitList);
					}
					
					// Cleared after each unit so pause and cancel do not target a finished unit.
					mLoadingUnit = null;
					
					// After a pause the remaining ready units stay queued until startAll or
					// another upload starts a worker.
					if(mBPaused) {
						break;
					}
				}
				
				// Lets the next startAll or upload create a new worker.
				mRecordThreadId = null;
			}
		});
		
		mRecordThreadId.start();
		EvLog.i(TAG, "mRecordThread start...");
	}    
	
	private void startUploadThreadUnit(LoadUnit unit, List<LoadUnit> unitListPaused) {
		int ret = 0;
		// A unit already at status 3 is reported complete without any network work.
		if(unit.getLoadStatus() == 3) {
			EvLog.v(TAG, "complete .......");
			unit.updateType(2);
			sendCompleteMsg(unit, null);
		} else {
			EvLog.v(TAG, "begin,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
			boolean bError = true;
			for(int i = 0; i < unit.getFileCount(); i++) {
				LoadItem item = unit.getItem(i);
				if(item == null) {
					EvLog.v(TAG, i + "item null or complete");
					continue;
				}
				EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + "," + item.mFileStatus);
				
					ret = startUpload(unit, item, true); // Need check status
				
				// A negative result is retried once with bLoadMore false, so the first failure
				// stays silent and only the second sends error events from inside startUpload.
				if(ret < 0) {
					EvLog.v(TAG, "again ret = " + ret);
					ret = startUpload(unit, item, false);
				}
				EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + "," + item.mFileStatus);
				EvLog.v(TAG, "ing,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
				if(ret == 1) {
					EvLog.v(TAG, "paused!!!!!!!!");
					// If grabTask already queued the unit again, it is made ready with its cancel
					// flag cleared so it resumes right after the new head; otherwise it is parked
					// at the tail with status 2.
					synchronized(this) {
						if(unitListPaused.contains(unit)) {
							unit.setLoadStatus(4);
							resetLoadCancel(unit);
						} else {
							unit.setLoadStatus(2);
							addUnit(unitListPaused, unit, -1);
						}
					}
					bError = false;
					break;
				} else if(ret < 0) {
					unit.updateLoadStatus(-1);
					EvLog.v(TAG, "error!!!!!!");
					// A failed unit goes back to the tail with status -1, which getNextLoadUnit
					// skips.
					addUnit(unitListPaused, unit, -1);
					
					sendErrorMsg(unit, "加载出错", null, null);
					
					bError = false;
					break;
				}
			}
			
			EvLog.v(TAG, "end,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
			
			// set complete
			if(bError) {
				if(unit.isCompleted()) {
					// Sends D506 for the finished unit; the worker then blocks until
					// releaseSemaphore delivers the outcome, which decides between completion and
					// error.
					boolean ret2 = getExtendIdFromDC(unit);
					if(ret2 == true) {
						try {
							mSuccess = false;
							EvLog.w(TAG, "msemaphore acquire........");
							// Counts the request just sent as the first attempt for the retry
							// limit in releaseSemaphore.
							mRequestTimes = 1;
							mSemaphore.acquire();
							EvLog.w(TAG, "msemaphore release........");
							if(mSuccess == true) {
								EvLog.v(TAG, "unit complete...........");
								unit.updateLoadStatus(3);
								unit.updateType(2);
								sendCompleteMsg(unit, null);
							} else {
								sendErrorMsg(unit, "加载出错", null, null);
							}
						} catch (InterruptedException e) {
							sendErrorMsg(unit, "加载出错", null, null);
						}
					} else {
						// getExtendIdFromDC returns false only when the record path has no '/'.
						sendErrorMsg(unit, "网络出错", null, null);
					}
				} else {
					unit.updateLoadStatus(-1);
					EvLog.v(TAG, "error!!!!!!");
					sendErrorMsg(unit, "加载出错", null, null);
				}
			}
		}
	}
	
	/**
	 * Returns and removes the first unit with status 4 in list order, or null, which ends the
	 * worker; the caller holds the instance lock.
	 */
	private LoadUnit getNextLoadUnit(List<LoadUnit> list) {
		LoadUnit unit = null;
		
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).getLoadStatus() == 4) {
				unit = list.get(i);
				list.remove(i);
				break;
			}
		}
		
		return unit;
	}

	/**
	 * Filled by parseHttpResponse. The errorcode starts at 1001, so a reply without one counts as
	 * failure, and chunk -1 means the server reported no chunk.
	 */
	private static class HttpUploadResult {
		public int mErrorCode = 1001;
		public String mMessage = null;
		public int mChunk = -1;
		public int mChunks = -1;
		public String mFileId = null;
		public String mMD5 = null;
	}
	
	/**
	 * startUpload results: 1 paused, 0 done, negative values failed; startUploadThreadUnit retries
	 * any negative result once.
	 */
	private static final int RET_UPLOAD_PAUSE = 1;
	private static final int RET_UPLOAD_COMPLETE = 0;
	private static final int RET_EXCEPTION = -4;
	private static final int RET_GET_MD5_FAIL = -3;
	private static final int RET_UPLOAD_FAIL = -2;
	
	private int startUpload(LoadUnit unit, LoadItem item, boolean bLoadMore) {
		int ret = RET_EXCEPTION;
		
		String tmpFileName = item.mPath;
		if(tmpFileName == null || tmpFileName.length() == 0) {
			EvLog.w(TAG, "filename error!");
			sendErrorMsg(unit, "资源不存在", null, null);
			
			return ret;
		}
		
		// Without a customer id the upload ends with RET_EXCEPTION and an error event.
		String customid = EvAppState.getInstance().getCustomID();
		if(customid == null) {
			EvLog.w(TAG, "no login!");
			sendErrorMsg(unit, "未登录!", null, null);
			return ret;
		}		

		// Refreshes mServerAddr; when it is null, HttpPostRequest returns null and the first chunk
		// fails.
		getServerAddr();
		
		// Ceiling of size over 204800; for example a 500000-byte file gives 3 chunks, two full
		// ones and 90400 bytes.
		int nChunks = (int)getChunks(item.mFileTotalSize, 204800L);
		// checkFileValidate passes the index through unchanged, so the resume chunk comes from the
		// saved size; 409600 bytes sent resumes at chunk 2.
		int nCurrentChunk = checkFileValidate(item.mUrl, (int)getChunks(item.mFileCurSize, 204800L));
				
		// A saved size of 0 makes getChunks return -1, so the upload restarts at chunk 0 with the
		// total size read again from the file and the item size reset.
		if(nCurrentChunk <= 0) {
			nCurrentChunk = 0;
			
			File file = new File(tmpFileName);
			item.mFileTotalSize = file.length();
			nChunks = (int)getChunks(item.mFileTotalSize, 204800L);
			
			item.updateSize(0L);
		}
		
		// Zero chunks means an empty or missing file: an error event is sent and RET_EXCEPTION
		// returned.
		if(nChunks <= 0) {
			EvLog.w(TAG, "get chunks error!");
			sendErrorMsg(unit, "资源文件出错", null, null);
		} else if(nCurrentChunk == nChunks) {
			ret = RET_UPLOAD_COMPLETE;
			EvLog.i(TAG, "COMPLETE!");
		} else {
			EvLog.i(TAG, "unit cursize=" + unit.getCurSize());
			
			String md5String = null;
		    try {
		    	// The MD5 of the whole file is sent with every chunk.
		    	md5String = MD5Util.getFileMD5String(new File(tmpFileName));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (md5String == null || md5String.length() == 0) {
				ret = RET_GET_MD5_FAIL;
				EvLog.w(TAG, "get md5 fail!");
			} else {
				FileInputStream fis = null;
				byte[] srcData = new byte[UPLOAD_CONTEXT_SIZE];
				
				boolean bLastBlock = false;
				long readNum = 0;
				int pretenth = 0;
				
				String arg = null;
				String fileid = null;
				int percent = 0;
				
				// Extension after the last '.', sent only with chunk 0; later chunks send the file
				// id instead.
				arg = getFileExtName(item.mPath);
				
				try {
					fis = new FileInputStream(tmpFileName);
					
					if(nCurrentChunk > 0) {
						// Skips to the start of the resume chunk, for example 409600 bytes for
						// chunk 2.
						fis.skip(204800 * nCurrentChunk);
					}
					
					// j only advances after a chunk was accepted by the server
					for(int j = nCurrentChunk; j < nChunks;) {
						sendConnectMsg(unit, null);
						
						if(j == (nChunks - 1)) {
							bLastBlock = true;
						} else {
							bLastBlock = false;
						}
						
						// Reads up to the buffer size; -1 at end of file leaves the loop and ends
						// in the failure path below.
						readNum = fis.read(srcData);
						if(readNum >= 0) {
							HttpResponse httpResponse = null;
							
							if(bLastBlock) {
								// The last chunk is copied into an array of exactly readNum bytes
								// so no leftover buffer bytes are sent; earlier chunks send the
								// whole buffer.
								byte[] lastSrcData = new byte[(int)readNum];
								for(int i = 0; i < readNum; i++) {
									lastSrcData[i] = srcData[i];
								}
								
								// Chunk 0 sends the extension; later chunks send the file id from
								// an earlier response.
								if(j == 0) {
									httpResponse = HttpPostRequest(mServerAddr, lastSrcData, arg, j, nChunks, unit.mUserAgent, md5String, true);
								} else {
									httpResponse = HttpPostRequest(mServerAddr, lastSrcData, String.valueOf(fileid), j, nChunks, unit.mUserAgent, md5String, false);
								}
							} else {
								if(j == 0) {
									httpResponse = HttpPostRequest(mServerAddr, srcData, arg, j, nChunks, unit.mUserAgent, md5String, true);
								} else {
									httpResponse = HttpPostRequest(mServerAddr, srcData, String.valueOf(fileid), j, nChunks, unit.mUserAgent, md5String, false);
								}
							}
							
							HttpUploadResult uploadResult = new HttpUploadResult();
							// Errorcodes 0, 10 and -1 are accepted; anything else, or a missing or
							// unparsable response, is a failure.
							boolean bSuccess = parseHttpResponse(httpResponse, bLastBlock, unit.mResId, uploadResult);
							if(!bSuccess || (uploadResult.mErrorCode != 0 
									&& uploadResult.mErrorCode != -1 
									&& uploadResult.mErrorCode != 1001
									&& uploadResult.mErrorCode != 10)) {
								EvLog.w(TAG, "request error!");
								
								// Errorcode 4 with a chunk sets the item to the server's count,
								// and the unit changes by the difference; chunk 3 against a shown
								// 204800 gives 614400, adding 409600, so the retry resumes at
								// chunk 3.
								if(uploadResult.mErrorCode == 4 && uploadResult.mChunk >= 0) {
									long displaySize = item.mFileCurSize;
									long truesize = uploadResult.mChunk * 204800;
									
									EvLog.w(TAG, "chunk:" + uploadResult.mChunk);
									
									item.updateSize(truesize);
									unit.updateSize(truesize - displaySize);
								}

								item.saveSize();
								
								// The error event is sent only on the second attempt.
								if(!bLoadMore) {
									unit.updateLoadStatus(-1);
									sendErrorMsg(unit, "加载出错", null, null);
								}
								
								ret = RET_UPLOAD_FAIL;
								if (fis != null) {
									fis.close();
								}
								return ret;
							} else {
								// Codes 10 and -1 carry the file id, kept for the following chunks
								// and stored on the item.
								if(uploadResult.mErrorCode == 10 || uploadResult.mErrorCode == -1) {
									fileid = uploadResult.mFileId;
									item.setUrl(fileid);
								}
							}
							
							if(bLastBlock) {
								EvLog.i(TAG, "last block, COMPLETE");
								// The unit grows by the bytes of the last read, and the item jumps
								// to its full size with status 3.
								unit.updateSize(readNum);
								item.updateSize((int)item.mFileTotalSize);
								item.updateStatus(3);
								
								ret = RET_UPLOAD_COMPLETE;
								if (fis != null) {
									fis.close();
								}
								return ret;
							} else {
								// Advances only after the server accepted the chunk; the item size
								// becomes a whole number of chunks.
								j++;
								unit.updateSize(readNum);
								item.updateSize(j * 204800);
								
								// Updates are sent only when the whole-number percentage rises;
								// with 3 chunks that is 33 and then 66.
								percent = j * 100 / nChunks;
								if(percent > pretenth) {
									pretenth = percent;

									unit.updateLoadStatus(1);
									item.updateStatus(1);
									sendUpdateMsg(unit, null);
								}
								
								if(CheckInterrupted(unit)) {
									EvLog.w(TAG, "error:interrupted......unit.cursize=" + unit.getCurSize());
									unit.updateLoadStatus(2);
									item.updateStatus(2);
									item.saveSize();
									sendPauseMsg(unit, null);
									
									ret = RET_UPLOAD_PAUSE;
									if (fis != null) {
										fis.close();
									}
									return ret;
								}
							}
						} else {
							break;
						}
					}
				} catch(FileNotFoundException e) {
					e.printStackTrace();
				} catch(IOException e) {
					e.printStackTrace();
				}

				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				item.saveSize();
				
				if(!bLoadMore) {
					sendErrorMsg(unit, "加载出错", null, null);
				}
				
				ret = RET_UPLOAD_FAIL;
			}
		}
		return ret;
	}
	
    private static HttpResponse HttpPostRequest(String serverAddr, byte[] data,
    					String arg, int offset, int len, String userAgent, String md5String,
    					boolean bFirst) {
    	// Returns null for a missing address or a failed request, which parseHttpResponse treats
    	// as failure.
    	HttpResponse httpResponse = null;
    	HttpPost httpRequest = null;
    	
    	if(serverAddr == null) {
			EvLog.w(TAG, "server is invalid!");
			return httpResponse;
		}
    	
    	// offset carries the chunk index and len the chunk count.
    	EvLog.w(TAG, "chunk(s):" + (offset) + "/" + len);
    	httpRequest = new HttpPost(serverAddr);

		if(userAgent == null || userAgent.length() == 0) {
			httpRequest.addHeader("User-Agent", LoadParam.USER_AGENT_KMDG);
		} else {
			httpRequest.addHeader("User-Agent", userAgent);
		}
    	
		// Timeouts come from CONNECT_TIMEOUT and RECV_TIMEOUT and apply to this request only.
		HttpParams mParams = new BasicHttpParams();
		int nConnectTimeOut = CONNECT_TIMEOUT;
		int nSoTimeOut = RECV_TIMEOUT;
		if (mParams != null)
        {
            HttpConnectionParams.setConnectionTimeout(mParams, nConnectTimeOut);
            HttpConnectionParams.setSoTimeout(mParams, nSoTimeOut);
            httpRequest.setParams(mParams);
        }
    	
    	try {
			MultipartEntity multipartEntity = new MultipartEntity();
			
			// The first chunk carries fileext; later chunks carry fileid only when arg is
			// non-null, and uploadFile passes null there.
			if(bFirst) {
				multipartEntity.addPart("fileext", new StringBody(arg));
			} else if(arg != null) {
				multipartEntity.addPart("fileid", new StringBody(arg));
			}

			multipartEntity.addPart("chunk", new StringBody(String.valueOf(offset)));
			multipartEntity.addPart("chunks", new StringBody(String.valueOf(len)));
			multipartEntity.addPart("md5value", new StringBody(md5String));
			multipartEntity.addPart("file", new ByteArrayBody(data, "1"));
			
			httpRequest.setEntity(multipartEntity);
		
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			httpResponse = mHttpClient.execute(httpRequest);
					
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return httpResponse;
	}
	
    @SuppressWarnings("unused")
	private static boolean parseHttpResponse(HttpResponse httpResponse, boolean bLastBlock, int nResid, HttpUploadResult uploadResult) {
    	// Returns true only for errorcodes 0, 10 and -1; a null response, a status other than 200
    	// or a missing entity returns false at once.
    	boolean bSuccess = false;
    	
    	if(httpResponse == null) {
			EvLog.w(TAG, "request error!");
			return bSuccess;
		}
    	
		if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EvLog.w(TAG, "httpResponse status code = " + httpResponse.getStatusLine().getStatusCode());
			return bSuccess;
		}

		HttpEntity httpEntity = httpResponse.getEntity();
		if(httpEntity == null) {
			EvLog.w(TAG, "httpEntity == null");
			return bSuccess;
		}
		
        InputStream inputStream = null;
        try {
        	inputStream = httpEntity.getContent();
	        
	        //支持gzip
	        if(true) {
	        	Header ceheader = httpResponse.getFirstHeader("Content-Encoding");
	            if (ceheader != null)
	            {
	                String ceStr = ceheader.getValue();
	                if(ceStr.toLowerCase().indexOf("gzip") > -1)
	                {
	                    // Unzips when Content-Encoding contains "gzip" in any letter case.
	                    inputStream = new GZIPInputStream(inputStream);
	                }
	            }
	        }
	        
            ByteArrayOutputStream content  = new ByteArrayOutputStream();
             
            byte[] sBuffer = new byte[512];
            int readBytes = 0;  
            while ((readBytes = inputStream.read(sBuffer)) != -1) {  
               content.write(sBuffer, 0, readBytes);  
            } 
            
            //分析json串--返回状态、文件ID、chunk信息等
            JSONObject jo = new JSONObject(new String(content.toByteArray()));
            
            Iterator<?> it = jo.keys();
            
            // Both callers pass a non-null result; a local one would keep the parsed values from
            // reaching the caller.
            if(uploadResult == null) {
            	uploadResult = new HttpUploadResult();
            }
            while(it.hasNext())
            {
                String key = (String) it.next();
                if(key != null && key.length() > 0) {
                	if(key.equals("errorcode")) {
                		// The errorcode may arrive as a String or an Integer; see getIntValue.
                		uploadResult.mErrorCode = getIntValue(jo.get("errorcode"), ERRORCODE_DEFAULT);
                	} else if(key.equals("message")) {
                		Object msgObj = jo.get("message");
                		if(msgObj instanceof String) {
                			uploadResult.mMessage = (String)msgObj;
                		}
                	} else if(key.equals("fileid")) {
                		Object obj = jo.get("fileid");
                		if(obj != null) {
                    		// File ids are kept as text whether the server sends a number or a
                    		// string.
                    		if(obj instanceof Integer) {
                    			uploadResult.mFileId = String.valueOf((Integer)jo.get("fileid")); 
                    		} else if(obj instanceof String) {
                    			uploadResult.mFileId = (String)jo.get("fileid");
                    		}
                		}
                	} else if(key.equals("chunk")) {
                		uploadResult.mChunk = getIntValue(jo.get("chunk"), -1);
                	} else if(key.equals("chunks")) {
                		uploadResult.mChunks = getIntValue(jo.get("chunks"), -1);
                	} else if(key.equals("md5value")) {
                		Object md5Obj = jo.get("md5value");
                		if(md5Obj instanceof String) {
                			uploadResult.mMD5 = (String)md5Obj;
                		}
                	} 
                }
              }
            
            if(uploadResult.mErrorCode == 0
            		|| uploadResult.mErrorCode == 10
            		|| uploadResult.mErrorCode == -1) { //上传成功

            	// On a successful last chunk the resource detail gets the customer id; uploadFile
            	// passes -1 and skips this.
            	if(bLastBlock && nResid > 0) {
            		DataItem resInfoTmp = new DataItem();
    				resInfoTmp.setUserID(EvAppState.getInstance().getCustomID());
    	    		ResManager.getInstance().UpdateResDetail(nResid, resInfoTmp, true);
            	}
            	bSuccess = true;
			} else {
				EvLog.w(TAG, "errorcode = " + uploadResult.mErrorCode + ", message = " + uploadResult.mMessage);
				EvLog.w(TAG, "jsonstr = " + new String(content.toByteArray()));
			}
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return bSuccess;
    }
    
    private static int getIntValue(Object obj, int defaultValue) {
    	// A String is parsed and an Integer unboxed; null or any other type, such as a Double,
    	// gives the default, so "4" and 4 both give 4.
    	int result = defaultValue;
    	
    	if(obj != null) {
    		if(obj instanceof String) {
    			result = Integer.valueOf((String)obj);
    		} else if(obj instanceof Integer) {
        		result = ((Integer) obj).intValue(); 
        	}
    	}
    	
    	return result;
    }
    
    private boolean getExtendIdFromDC(LoadUnit unit) {
    	// Builds and sends D506 from the record and feature extend paths, resource details and
    	// share codes, and records the unit as requesting; true unless the record path lacks '/'.
    	String[] arrayFilePath = new String[2];
    	
    	// File type 6 is used first and type 3 when no item has type 6; the feature path uses type
    	// 4.
    	String trans_record_group_name = getUploadedExtendPath(unit, 6);
    	if(trans_record_group_name == null) {
    		// fall back to file type 3
    		trans_record_group_name = getUploadedExtendPath(unit, 3);
    	}
    	
    	String trans_feature_group_name = getUploadedExtendPath(unit, 4);
    	
    	arrayFilePath[0] = trans_record_group_name;
    	arrayFilePath[1] = trans_feature_group_name;
    	
    	String trans_record_group = null;
        String trans_record_file = null;
        String trans_feature_group = null;
        String trans_feature_file = null;
        
        int j = -1;
        String trans_record_name = null;
        String trans_record_score = null;
        String trans_record_time = null;
        String trans_record_type = null;
        String trans_record_id = null;
        String trans_feature_id = null;
        
	    // extend path is split into "<group>/<file>" at the first '/'
	    if(arrayFilePath[0] != null && arrayFilePath[0].length() > 0) {
	    	// Split at the first '/': "g/a/b" gives group "g" and file "a/b"; a record path
	    	// without '/' ends with false before any request.
	    	j = trans_record_group_name.indexOf('/');
	       	if(j < 0) {
	       		EvLog.v(TAG, "idx=" + j);
	        	return false;
	        } else {
	        	trans_record_group = trans_record_group_name.substring(0, j);
	        	trans_record_file = trans_record_group_name.substring(j + 1);
	        }
	    }

	    if(arrayFilePath[1] != null && arrayFilePath[1].length() > 0) {
		    j = trans_feature_group_name.indexOf('/');
		    
		    // The feature path is split only when '/' is past the first character; otherwise both
		    // feature values stay null and the request goes on.
		    if(j > 0) {
		    	trans_feature_group = trans_feature_group_name.substring(0, j);
		    	trans_feature_file = trans_feature_group_name.substring(j + 1);
		    }
	    }
	    
	    EvLog.v(TAG, "1.record_group_name =" + trans_record_group_name);
	    EvLog.v(TAG, "2.record_group      =" + trans_record_group);
	    EvLog.v(TAG, "3.record_file       =" + trans_record_file);

	    EvLog.v(TAG, "4.feature_group_name=" + trans_feature_group_name);
	    EvLog.v(TAG, "5.feature_group     =" + trans_feature_group);
	    EvLog.v(TAG, "6.feature_file      =" + trans_feature_file);
	    
	    String recordFileId = null;
		String recordFeatureFileId = null;
		
        DataItem file = new DataItem();
        if (unit.getResID() > 0)
        {
            file = ResManager.getInstance().getResDetailWithResId(unit.getResID());
            if (file != null)
            {
                trans_record_name = file.getResName();
                // A negative score is sent as "-1".
                if (file.getScore() >= 0)
                {
                	trans_record_score = String.valueOf(file.getScore());
                }else{
                	trans_record_score = "-1";
                }
                trans_record_time = String.valueOf(file.getTimeLength());
                trans_record_type = file.getRecordType();
                
                EvLog.v(TAG, file.getResName() + "," + file.getScore() + "," + file.getTimeLength() + "," + file.getSongID());
            }
            
            List<DataItem> fileList = new ArrayList<DataItem>();
            if(ResManager.getInstance().getFileInfoWithResId(unit.getResID(), fileList)) {
				EvLog.i(TAG, "here " + fileList.size());
				for(int fi = 0; fi < fileList.size(); fi++) {
					DataItem tmpFile = fileList.get(fi);
					EvLog.i(TAG, fi + "," + tmpFile.getFileType());
					// Types 3 and 6 both set the record file id, so when both exist the later row
					// in the list wins.
					if(tmpFile.getFileType() == 3) {
						recordFileId = tmpFile.getFileUrl();
					} else if(tmpFile.getFileType() == 6) {
						recordFileId = tmpFile.getFileUrl();
					} else if(tmpFile.getFileType() == 4) {
						recordFeatureFileId = tmpFile.getFileUrl();
					}
				}
			} else {
				EvLog.i(TAG, "here");
			}
        }

		EvLog.i(TAG, recordFileId + "," + recordFeatureFileId);
		
	    String tmpSongid = null;
        // The ex key holds the song id set by addToUploadList.
        if (unit.mKeyData != null)
        {
            tmpSongid = unit.mKeyData.mExKey;
        }

        // @DC configure
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D506";
		requestParam.mRequestMap.put("songid", tmpSongid);
		requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
		
		// Without a resource name, the song name is used.
		if(trans_record_name == null) {
			file = ResManager.getInstance().getSongInfoWithResId(unit.getResID());
			if(file != null) {
				trans_record_name = file.getSongName();
			}
		}
		
		String trans_record_sharecode = ResManager.getInstance().getRecordShareCodeWithResId(unit.getResID());
		String trans_record_sharecodeid = ResManager.getInstance().getRecordShareCodeIdWithResId(unit.getResID());
		String trans_record_companycode = ResManager.getInstance().getRecordCompanyCodeWithResId(unit.getResID());
		
		// Need check here
		requestParam.mRequestMap.put("sharecode", trans_record_sharecode);
		requestParam.mRequestMap.put("sharecodeid", trans_record_sharecodeid);
		requestParam.mRequestMap.put("companycode", trans_record_companycode);
		
		requestParam.mRequestMap.put("recordname", trans_record_name);
		requestParam.mRequestMap.put("recordgroup", trans_record_group);
		requestParam.mRequestMap.put("recordfile", trans_record_file);
		requestParam.mRequestMap.put("recordfeaturesgroup", trans_feature_group);
		requestParam.mRequestMap.put("recordfeaturesfile", trans_feature_file);
		requestParam.mRequestMap.put("recordscore", trans_record_score);
		requestParam.mRequestMap.put("recordtime", trans_record_time);
		requestParam.mRequestMap.put("isoverrite", "1");
		requestParam.mRequestMap.put("remark", (String)unit.extObj);
		
		trans_record_id = recordFileId;
		trans_feature_id = recordFeatureFileId;
	
		requestParam.mRequestMap.put("type", trans_record_type); 
		requestParam.mRequestMap.put("recordfileid", trans_record_id);
		requestParam.mRequestMap.put("recordftrfileid", trans_feature_id);			

		// requestData returns without a result; the outcome reaches the waiting worker through
		// releaseSemaphore.
		DataProxy.getInstance().requestData(requestParam);
		mRequestingUnit = unit;
		
		return true;
    }
    
    private String getExtendIdFromUrl(String url) {
    	String extendId = null;
    	if(url != null && url.startsWith("http")) {
    		if(url.substring(0, 7).equals("http://")) {
    			extendId = url.substring(url.indexOf('/', 8) + 1);
    		} else if(url.substring(0, 8).equals("https://")) {
    			extendId = url.substring(url.indexOf('/', 9) + 1);
    		}
    	}
    	
    	return extendId;
    }
	
    private int checkFileValidate(String tmpFileName, int nCurrentChunk) {
    	// Returns the chunk index unchanged.
    	int resultChunk = nCurrentChunk;
    	
    	return resultChunk;
    }
    
    private static long getChunks(long totalSize, long chunkSize) {
    	// Ceiling division: 409600 gives 2 and 409601 gives 3; a size or chunk size of 0 or less
    	// gives -1.
    	if(chunkSize <= 0 || totalSize <= 0) {
    		return -1;
    	}
    		
    	long ret = totalSize/chunkSize;
    	if (totalSize%chunkSize != 0) {
    		ret++;
    	}
    	
    	return ret;
    }
    
    private static String getFileExtName(String fileName) {
    	String ret = null;
    	
    	if(fileName != null) {
    		// Text after the last '.', "a.b.wav" giving "wav"; null when there is no dot.
    		int idx = fileName.lastIndexOf('.');
    		if(idx >= 0){
    			ret = fileName.substring(idx + 1);
    		}
    	}
    	
    	return ret;
    }
    
	private static void getServerAddr() {
		// Synchronous, so it must run off the main thread, as both of its callers do.
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D012";
		ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(requestParam);
		if(resultPacket != null && resultPacket.mErrorCode == 0 && resultPacket.mXmlInfo != null) {
			mServerAddr = resultPacket.mXmlInfo.getBodyAttribute("serveraddress");
		} else {
			mServerAddr = null;
		}
	}
		
	// send msg ===============================================
	private void sendConnectMsg(LoadUnit unit, String msg) {
		// The event is handed to the handler's thread; without a handler nothing is sent.
		if(mHandler != null) {
			LoadEventData data = new LoadEventData();
			data.mUnit = unit;
			data.mMsg = msg;
			
			Message handlerMsg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_CONNECT);
			handlerMsg.obj = data;
			mHandler.sendMessage(handlerMsg);
		}
	}
	
	private void sendUpdateMsg(LoadUnit unit, String msg) {
		if(mHandler != null) {
			LoadEventData data = new LoadEventData();
			data.mUnit = unit;
			data.mMsg = msg;
			
			Message handlerMsg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_UPDATE);
			handlerMsg.obj = data;
			mHandler.sendMessage(handlerMsg);
		}
	}
	
	private void sendPauseMsg(LoadUnit unit, String msg) {
		if(mHandler != null) {
			LoadEventData data = new LoadEventData();
			data.mUnit = unit;
			data.mMsg = msg;
			
			Message handlerMsg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_PAUSE);
			handlerMsg.obj = data;
			mHandler.sendMessage(handlerMsg);
		}
	}

	private void sendCompleteMsg(LoadUnit unit, String msg) {
		if(mHandler != null) {
			LoadEventData data = new LoadEventData();
			data.mUnit = unit;
			data.mMsg = msg;
			
			Message handlerMsg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_COMPLETE);
			handlerMsg.obj = data;
			mHandler.sendMessage(handlerMsg);
		}
	}
	
	/**
	 * Can also carry one listener and key data, though every call here passes null for both.
	 */
	private void sendErrorMsg(LoadUnit unit, String msg, IOnLoadListener listener, KeyData keyData) {
		if(mHandler != null) {
			LoadEventData data = new LoadEventData();
			data.mUnit = unit;
			data.mMsg = msg;
			data.mKeyData = keyData;
			if(listener != null) {
				data.mOnLoadListeners = new ArrayList<IOnLoadListener>();
				data.mOnLoadListeners.add(listener);
			}
			
			Message handlerMsg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_ERROR);
			handlerMsg.obj = data;
			mHandler.sendMessage(handlerMsg);
		}
	}

	// static functions ===================================================
	/*
	 * static function
	 */
    public static void uploadFile(final UploadParam param) {
    	// Uploads one file or byte array with the same chunk protocol but outside the queue; the
    	// listener gets progress, then completion with the file id, or an error with the last
    	// server message.
    	if(param == null) {
    		EvLog.w(TAG, "param error!!!");
    	} else {
    		new AsyncTask<Void, Void, Boolean>() {
    			// Set on the background thread and read in onPostExecute; AsyncTask runs
    			// onPostExecute after doInBackground, and onPostExecute decides by bSuccess, not
    			// by the returned Boolean.
    			boolean bSuccess = false;
    			String errorMsg = null;
    			String fileId = null;
    			
    			protected Boolean doInBackground(Void... params) {
    				Boolean bRet = false;
    				byte[] buffer = new byte[UPLOAD_CONTEXT_SIZE];
    				
    				String serverAddress = param.serverAddr;
    				// The D012 address replaces param.serverAddr when usingDefaultServerAddr is
    				// set.
    				if(param.usingDefaultServerAddr) {
    					getServerAddr();
    					serverAddress = mServerAddr;
    				}
    				if(serverAddress == null) {
    					EvLog.w(TAG, "serverAddress is null !!!");
    					errorMsg = "serverAddr Error!!!";
    					bSuccess = false;
    				} else {
    					boolean bUseFilePath = false;
    					// A non-empty file path wins over srcBytes; with neither, the task fails
    					// without a request.
    					if(param.filePath == null || param.filePath.length() <= 0) {
    						if(param.srcBytes == null) {
    							EvLog.w(TAG, "data src is null !!!");
    							errorMsg = "data src Error!!!";
    							bSuccess = false;
    							return false;
    						}
    					} else {
    						bUseFilePath = true;
    					}
    					
    					String md5String = null;
    					if(bUseFilePath) {    						
    						md5String = MD5Util.getMD5WithFilePath(param.filePath);
    					} else {
    						md5String = MD5Util.getMD5String(param.srcBytes);
    					}
    					
    					if(md5String == null || md5String.length() == 0) {
    						EvLog.w(TAG, "md5 error!");
    						errorMsg = "file MD5 Error!!!";
    						bSuccess = false;
    					} else {
    						HttpPost httpRequest = new HttpPost(serverAddress);
    						
    						String userAgent = param.userAgent;
    						if(userAgent == null || userAgent.length() == 0) {
    							httpRequest.addHeader("User-Agent", LoadParam.USER_AGENT_KMDG);
    						} else {
    							httpRequest.addHeader("User-Agent", userAgent);
    						}
    						
    						long fileSize = 0;
    						if(bUseFilePath) {
    							File file = new File(param.filePath);
    							fileSize = file.length();
    						} else {
    							fileSize = param.srcBytes.length;
    						}
    						
    						int currentChunk = 0;
    						int chunks = (int)getChunks(fileSize, 204800L);
    						if(chunks <= 0) {
    							EvLog.w(TAG, "fileSize error!!!");
    							bSuccess = false;
    							errorMsg = "fileSize error!!!";
    						} else {
    							FileInputStream fis = null;
    							int pretenth = 0;
    							
    							String arg = getFileExtName(param.filePath);
    							
    							int tryTimes = 0;
    							// Two tries unless the parameter asks for more.
    							int max_retry_times = 2;
    							if(param.max_retry_times > 0) {
    								max_retry_times = param.max_retry_times;
    							}
    							while(tryTimes < max_retry_times) {
        							try {
        								tryTimes++;
        								// Each try reopens the file and skips to currentChunk, so
        								// a retry resumes after the last accepted chunk instead of
        								// starting over.
        								if(bUseFilePath) {
            								fis = new FileInputStream(param.filePath);
            			    				
    	            						if(currentChunk > 0) {
    	            							fis.skip(204800 * currentChunk);
    	            						}
    	    					    	}
        								
        								byte[] lastSrcData = null;
            			    			
            			    			// currentChunk keeps its progress across retries
            			    			while(currentChunk < chunks) {
            			    				boolean bLastBlock = (currentChunk == (chunks - 1));
            			    				
            	    						long readNum;
            			    				if(bUseFilePath) {
            			    					readNum = fis.read(buffer);
            			    				} else {
            			    					// Byte sources send full chunks except the last,
            			    					// which is the remainder: 500000 bytes at chunk 2
            			    					// gives 500000 - 409600 = 90400.
            			    					readNum = 204800;
            			    					if(bLastBlock) {
            			    						readNum = (long)param.srcBytes.length - (long)204800 * currentChunk;
            			    					}
            			    					
            			    					System.arraycopy(param.srcBytes, 204800 * currentChunk, buffer, 0, (int)readNum);
            			    				}
            			    				
            			    				if(readNum >= 0) {
            			    					HttpResponse httpResponse = null;
            			    					
	            	    			    		if(bLastBlock) {
	            	    			    			lastSrcData = new byte[(int)readNum];
	            	    			    			for(int i = 0; i < readNum; i++) {
	            	    			    				lastSrcData[i] = buffer[i];
	            	    			    			}
	            	    			    			
	            	    			    			if(currentChunk == 0) {
	            	    			    				httpResponse = HttpPostRequest(serverAddress, lastSrcData, arg, currentChunk, chunks, userAgent, md5String, true);
	            	    			    			} else {
	            	    			    				// Later chunks here carry no fileid field.
	            	    			    				httpResponse = HttpPostRequest(serverAddress, lastSrcData, null, currentChunk, chunks, userAgent, md5String, false);
	            	    			    			}
	            	    			    		} else {
	            	    			    			if(currentChunk == 0) {
	            	    			    				httpResponse = HttpPostRequest(serverAddress, buffer, arg, currentChunk, chunks, userAgent, md5String, true);
	            	    			    			} else {
	            	    			    				httpResponse = HttpPostRequest(serverAddress, buffer, null, currentChunk, chunks, userAgent, md5String, false);
	            	    			    			}
	            	    			    		}
	            	    			    		
	            	    			    		
	            	    			    		HttpUploadResult uploadResult = new HttpUploadResult();
	            	    						boolean bRequestSuccess = parseHttpResponse(httpResponse, bLastBlock, -1, uploadResult);
	            	    						// A rejected chunk ends this try; errorcode 4 with a
	            	    						// chunk moves currentChunk to the server's value for
	            	    						// the next try.
	            	    						if(!bRequestSuccess || (uploadResult.mErrorCode != 0 
	            	    								&& uploadResult.mErrorCode != -1 
	            	    								&& uploadResult.mErrorCode != 1001
	            	    								&& uploadResult.mErrorCode != 10)) {
	            	    							EvLog.w(TAG, "request error!");
	            	    							
	            	    							if (fis != null) {
	            	    								fis.close();
	            	    							}
	            	    							bSuccess = false;
	            	    							errorMsg = uploadResult.mMessage;
	            	    							
	            	    							if(uploadResult.mErrorCode == 4 && uploadResult.mChunk >= 0) {
														EvLog.w(TAG, "chunk:" + uploadResult.mChunk);
														currentChunk = uploadResult.mChunk;
	            	    							}
	            	    							break;
	            	    						} else {
	            	    							// Each accepted response replaces fileId, so
	            	    							// completion reports the id from the last chunk.
	            	    							fileId = uploadResult.mFileId;
	            	    							
	            	    							if(bLastBlock) {
	            	    		    					if (fis != null) {
	            	    		    						fis.close();
	            	    		    					}
	            	    								bSuccess = true;
	            	    								// Success is carried by bSuccess; the false returned
	            	    								// here is not what onPostExecute reads.
	            	    								return false;
	            	    							} else {
	            	    								currentChunk++;
	            	    								
	            	    								int percent = currentChunk * 100 / chunks;
	            	    								if(percent > pretenth) {
	            	    									pretenth = percent;
	            	    									
	            	    									if(param.listener != null) {
	            	    										// Progress is given in bytes as 204800 times the
	            	    										// chunks sent, against the full size.
	            	    										param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_UPDATE, 
	            	    											null, 204800 * currentChunk, fileSize, null);
	            	    									}
	            	    								}
	            	    							}
	            	    						}
            			    				}
            			    			}
        							} catch(FileNotFoundException e) {
        								e.printStackTrace();
        							} catch(IOException e) {
        								e.printStackTrace();
        							}
        							
    								if (fis != null) {
        		    					try {
        		    						fis.close();
        		    					}
        		    					catch(IOException e)
        		    					{
        		    						e.printStackTrace();
        		    					}
        		    				}
    							}
    							
    							// Reached only after every try failed.
    							bSuccess = false;
    							return true;
    						}
    					}						
    				}
    				
    				return bRet;
    			}
    			
    			protected void onPostExecute(Boolean result) {
    				KeyData keyData = null;
    				// Completion passes the file id as the key of a KeyData; errors pass the last
    				// server message.
    				if(fileId != null) {
    					keyData = new KeyData();
    					keyData.mKey = fileId;
    				}
    				
    				if(!bSuccess) {
    					if(param.listener != null) {
    						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR,
    								null, 0, 1, errorMsg);
    	    			}
    				} else {
    					if(param.listener != null) {
    						param.listener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_COMPLETE,
    								keyData, 1, 1, errorMsg);
    	        			}
    				}
    			}
    		}.execute();
    	}
	}
}
