/*
 * Queues upload jobs built from database file records and sends their files to an HTTP server in
 * fixed-size chunks, one job at a time on a single worker thread, and also offers two standalone
 * background uploads that skip the queue. upload feeds addToUploadList, which builds a LoadUnit,
 * places it in mUploadRecordUnitList and starts the worker; the worker takes ready units,
 * startUploadThreadUnit passes each item to startUpload, and startUpload posts chunks through
 * HttpPostRequest and checks each reply with parseHttpResponse. Once every item is sent,
 * getExtendIdFromDC issues an asynchronous D506 request and the worker blocks on mSemaphore until
 * releaseSemaphore hands back the outcome. Pause, cancel and priority requests act through the
 * list, which is changed mostly under the manager's monitor, through mBPaused and through each
 * unit's cancel flag. Progress and errors travel as messages on the static LoadEventHandler.
 */
package com.cynonex.common.Load;

import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.LoadEventHandler.IOnLoadListener;
import com.cynonex.common.Load.LoadParam.UploadParam;
import com.cynonex.common.Load.LoadUnit.KeyData;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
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
 * UPLOAD_CONTEXT_SIZE, MAX_REQUEST_TIMES, CONNECT_TIMEOUT and RECV_TIMEOUT are used below without
 * being declared or statically imported here, so they come from the inherited type; the chunk size
 * in every calculation below is UPLOAD_CONTEXT_SIZE.
 */
public class EvHttpUploadManager extends EvUploadManager {

    /**
     * Starting value of a reply's error code, kept when the reply has no errorcode key or when
     * getIntValue cannot read it as a String or Integer.
     */
    private static final int ERRORCODE_DEFAULT = 1001;

    /**
     * Holds the fields parsed from one chunk reply; callers read mErrorCode and mChunk even when
     * parseHttpResponse returned false, because that is how a chunk-mismatch reply tells them
     * where to resume.
     */
    private static class HttpUploadResult {// 请求服务器返回的结果
        public int mErrorCode = ERRORCODE_DEFAULT;
        public String mMessage = null;
        /**
         * -1 means the reply did not report a chunk; the resume logic in both uploaders only acts
         * on values of 0 or more.
         */
        public int mChunk = -1;
        public int mChunks = -1;
        public String mFileId = null;
        public String mMD5 = null;
    }

    private static final String TAG = EvHttpUploadManager.class.getSimpleName();
    /**
     * Queue of units that are waiting, paused or failed; the worker removes a unit while uploading
     * it and may append it again afterwards, and getNextLoadUnit only takes entries whose status
     * is 4.
     */
    private List<LoadUnit> mUploadRecordUnitList = new ArrayList<LoadUnit>();
    /**
     * Worker thread, or null when none is running; callers start a new worker only when this is
     * null, and the worker clears it just before it ends.
     */
    private Thread mRecordThreadId = null;
    /**
     * Set by pauseAll and cancelAll and cleared when a worker is started; the worker checks it
     * only after finishing a unit, so the unit in progress is stopped through its cancel flag
     * instead.
     */
    private boolean mBPaused = false;
    /**
     * Unit the worker is uploading right now, which is no longer in the list; pause, cancel and
     * preemption reach it by setting its cancel flag.
     */
    private LoadUnit mLoadingUnit = null;
    /**
     * Static, so every manager instance shares one handler; finishAll sets it to null, after which
     * the send*Msg methods drop their events until a new manager is constructed.
     */
    private static LoadEventHandler mHandler = null;
    /**
     * Created with zero permits, so the worker's acquire after a D506 request blocks until
     * releaseSemaphore gives one permit.
     */
    private Semaphore mSemaphore = null;
    /**
     * Number of D506 sends for the current unit; the worker sets it to 1 for the first send, and
     * releaseSemaphore resends while it stays below MAX_REQUEST_TIMES.
     */
    private int mRequestTimes = 0;
    /**
     * Unit whose D506 request is outstanding, set by getExtendIdFromDC and cleared by
     * releaseSemaphore just before it wakes the worker.
     */
    private LoadUnit mRequestingUnit = null;
    /**
     * Outcome of the D506 request, written by releaseSemaphore before its release so the worker
     * reads it after acquire returns.
     */
    private boolean mSuccess = false;
    /**
     * Static upload address, refreshed by getServerAddr before each item upload and by uploadFile
     * when it uses the default address; it becomes null when the D012 lookup fails.
     */
    private static String mServerAddr = null;

    /**
     * Listener that addToUploadList attaches to every unit it creates or re-queues; units queued
     * before it was set do not get it.
     */
    private IOnLoadListener mCommonListener = null;

    // 错误码
    private static final int RET_UPLOAD_COMPLETE = 0;
    /**
     * Results of startUpload: startUploadThreadUnit retries any negative value once and then
     * reports an error, while RET_UPLOAD_PAUSE stops the unit without an error.
     */
    private static final int RET_UPLOAD_PAUSE = 1;
    private static final int RET_UPLOAD_FAIL = -2;
    private static final int RET_GET_MD5_FAIL = -3;
    private static final int RET_EXCEPTION = -4;

    /**
     * 上传管理器初始化
     */
    public EvHttpUploadManager() {
        // The handler is created only by the first manager; later constructions reuse it.
        if (mHandler == null) {
            mHandler = new LoadEventHandler(this);
        } else {
            // Pending messages with these what codes are removed, so events queued before this
            // instance was built are not delivered after it.
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            mHandler.removeMessages(-1);
            mHandler.removeMessages(3);
            mHandler.removeMessages(2);
        }
        // Each manager gets its own semaphore with zero permits, because the worker must wait for
        // a release that follows its own D506 request.
        mSemaphore = new Semaphore(0);
    }

    @Override
    public void initManager() {
        super.initManager();
    }

    @Override
    public void finiManger() {
        // Pausing first stops the worker after its current unit and sets the cancel flag on the
        // unit in progress before the base class shuts down.
        pauseAll(0);
        super.finiManger();
    }

    @Override
    public void finishAll() {
        // Shuts down as finiManger does, then drops the shared handler, so any later send*Msg call
        // is skipped; the next constructor creates a fresh handler.
        finiManger();
        if (null != mHandler) {
            mHandler = null;
        }
        super.finishAll();
    }

    /**
     * 上传信息
     */
    @Override
    public LoadUnit upload(UploadParam param) {
        // A null parameter is logged and nothing is queued; callers get null just as they do for a
        // resource with no file records.
        if (param == null) {
            EvLog.w(TAG, "param null !!!");
            return null;
        }
        // Returns the queued or existing unit, or null when the database has no files or no
        // resource record for param.resId.
        return addToUploadList(param);
    }

    @Override
    public void uploadMemberHeadPortrait(final byte[] pic, final String extension,
            final String useragent, final IOnLoadListener listener) {
        uploadMemberHeadPortrait(pic, extension, useragent, false, listener);
    }

    @Override
    public void uploadMemberHeadPortrait(final byte[] pic, final String extension,
            final String userAgent, final boolean isRegisting, final IOnLoadListener listener) {

        // Uploads the picture as a single chunk (chunk 0 of 1) in a background task and reports
        // the result through the listener in onPostExecute; it never touches the upload queue or
        // worker.
        new AsyncTaskCompat<Void, Void, Boolean>() {
            private String mFileId;

            @Override
            protected Boolean doInBackground(Void... params) {
                // A null picture fails at once, so the listener gets an error with a null file id.
                if (null == pic) {
                    return false;
                } else {
                    EvLog.v(TAG, "pic length = " + pic.length);
                }

                String customId = EvAppState.getInstance().getCustomerState().getCustomID();
                // The customer ID is needed later for the D556 call; while registering no D556
                // call is made, so a missing ID is allowed.
                if (!isRegisting && null == customId) {
                    return false;
                }

                // 获取上传路径
                RequestParam pD012_Param = new RequestParam();
                pD012_Param.mMsgID = "D012";
                // The synchronous D012 reply carries the upload URL in its "serveraddress" body
                // attribute; a failed request, a nonzero error code or a missing body ends the
                // upload as a failure.
                ResultPacket pD012_Packet = DataProxy.getInstance().requestDataSync(pD012_Param);

                String serverAddress = null;
                if (pD012_Packet != null && pD012_Packet.mErrorCode == 0 && pD012_Packet.mXmlInfo != null) {
                    serverAddress = pD012_Packet.mXmlInfo.getBodyAttribute("serveraddress");
                } else {
                    return false;
                }

                if (null == serverAddress) {
                    EvLog.w(TAG, "serverAddress is null !!!");
                    return false;
                }

                // The MD5 of the whole picture is sent as md5value; an empty or null digest aborts
                // before any network call.
                String md5 = MD5Util.getMD5String(pic);
                if (md5 == null || md5.length() == 0) {
                    EvLog.w(TAG, "md5 error!");
                    return false;
                }

                HttpPost httpPost = new HttpPost(serverAddress);
                // Without a caller-supplied agent the fixed LoadParam.USER_AGENT_KMDG value is
                // sent; HttpPostRequest makes the same choice for chunked uploads.
                if (userAgent == null || userAgent.length() == 0) {
                    httpPost.addHeader("User-Agent", LoadParam.USER_AGENT_KMDG);
                } else {
                    httpPost.addHeader("User-Agent", userAgent);
                }

                try {
                    // Same multipart layout as HttpPostRequest for a first chunk: extension, chunk
                    // "0", chunks "1", MD5, and the bytes as a part named "file" with file name
                    // "1".
                    MultipartEntity multipartEntity = new MultipartEntity();
                    multipartEntity.addPart("fileext", new StringBody(extension));
                    multipartEntity.addPart("chunk", new StringBody("0"));
                    multipartEntity.addPart("chunks", new StringBody("1"));
                    multipartEntity.addPart("md5value", new StringBody(md5));
                    multipartEntity.addPart("file", new ByteArrayBody(pic, "1"));
                    httpPost.setEntity(multipartEntity);

                    // 发出请求
                    HttpClient client = new DefaultHttpClient();
                    // A new DefaultHttpClient is used with no timeout parameters, unlike
                    // HttpPostRequest, which sets connect and socket timeouts.
                    HttpResponse httpResponse = client.execute(httpPost);

                    if (httpResponse == null) {
                        EvLog.w(TAG, "httpResponse == null");
                        return false;
                    }

                    if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                        EvLog.w(TAG, "httpResponse status code = "
                                + httpResponse.getStatusLine().getStatusCode());
                        return false;
                    }

                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity == null) {
                        EvLog.w(TAG, "httpEntity == null");
                        return false;
                    }

                    InputStream stream = httpEntity.getContent();

                    // The body is gunzipped only when the Content-Encoding header contains "gzip"
                    // in any letter case.
                    Header header = httpResponse.getFirstHeader("Content-Encoding");
                    if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                        stream = new GZIPInputStream(stream);
                    }

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    byte[] sBuffer = new byte[512];
                    int readBytes = 0;
                    while ((readBytes = stream.read(sBuffer)) != -1) {
                        bos.write(sBuffer, 0, readBytes);
                    }

                    // The reply bytes are decoded with the platform default charset before JSON
                    // parsing.
                    String jsonStr = new String(bos.toByteArray());

                    EvLog.d(TAG, "jsonStr = " + jsonStr);

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String errorcode = jsonObject.getString("errorcode");
                    String message = jsonObject.getString("message");
                    // The errorcode string must parse as an integer, and only -1 and 10 count as
                    // success here; a non-numeric code raises NumberFormatException, which the
                    // catch below turns into a failure.
                    int ret = Integer.valueOf(errorcode);
                    if (ret != -1 && ret != 10) {
                        EvLog.w(TAG, "errorcode = " + ret + ", message = " + message);
                        return false;
                    }

                    // getString throws JSONException when fileid is missing, so a success reply
                    // without an id still ends as a failure.
                    String fileid = jsonObject.getString("fileid");
                    mFileId = fileid;
                    // During registration the task ends right after the upload; the caller gets
                    // the id through mFileId in the completion callback and no icon URL is stored.
                    if (isRegisting) {
                        return true;
                    }

                    // 将云端用户头像路径保存到终端
                    RequestParam pD556_Param = new RequestParam();
                    // D556 links the uploaded file id to the customer; its reply's "photo"
                    // attribute becomes the stored icon URL.
                    pD556_Param.mMsgID = "D556";
                    pD556_Param.mRequestMap.put("customerid", customId);
                    pD556_Param.mRequestMap.put("fileid", fileid);
                    ResultPacket pD556_Packet = DataProxy.getInstance().requestDataSync(
                            pD556_Param);

                    // A failed D556 still leaves mFileId set, so the error callback can carry a
                    // file id even though the picture was uploaded.
                    if (pD556_Packet != null && pD556_Packet.mErrorCode == 0
                            && pD556_Packet.mXmlInfo != null) {
                        String photoUrl = pD556_Packet.mXmlInfo.getBodyAttribute("photo");
                        if (photoUrl == null) {
                            EvLog.w(TAG, "photoUrl == null");
                            return false;
                        }

                        // The icon URL is written to the shared customer state from the background
                        // thread.
                        EvAppState.getInstance().getCustomerState().setIconUrl(photoUrl);
                    } else {
                        return false;
                    }

                    return true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    EvLog.w(TAG, e.toString());
                    return false;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    EvLog.w(TAG, e.toString());
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    EvLog.w(TAG, e.toString());
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    EvLog.w(TAG, e.toString());
                    return false;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    EvLog.w(TAG, e.toString());
                    return false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    EvLog.w(TAG, e.toString());
                    return false;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    EvLog.w(TAG, e.toString());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Failure is reported as progress 0 of 1 and success as 1 of 1; both pass mFileId,
                // which is null if the upload itself never succeeded.
                if (result == false) {
                    if (listener != null) {
                        listener.onLoadUpdate(
                                com.cynonex.common.Load.LoadEventHandler.UpdateType.TYPE_ERROR,
                                null, 0, 1, mFileId);
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadUpdate(
                                com.cynonex.common.Load.LoadEventHandler.UpdateType.TYPE_COMPLETE,
                                null, 1, 1, mFileId);
                    }
                }
            }
        }.executeParallely();
    }

    @Override
    public void startAll(int type) {
        // Clears the pause flag, marks every queued unit with updateLoadStatus(4) and clears its
        // cancel flag, and starts a worker only if none is running and the queue is not empty.
        mBPaused = false;
        int count = 0;

        for (count = 0; count < mUploadRecordUnitList.size(); count++) {
            mUploadRecordUnitList.get(count).setLoadStatus(0);
            mUploadRecordUnitList.get(count).updateLoadStatus(4);
            resetLoadCancel(mUploadRecordUnitList.get(count));
        }

        // While a worker is running it will pick up the re-marked units itself, so no second
        // thread is started.
        if (mRecordThreadId == null && mUploadRecordUnitList.size() > 0) {
            startUploadThread();
        }
    }

    @Override
    public boolean pauseUploadRecord(int resID) {
        // For the unit being uploaded only its cancel flag is set; startUpload checks it after its
        // next successful non-final chunk and returns RET_UPLOAD_PAUSE, and startUploadThreadUnit
        // then re-queues it with status 2.
        if (mLoadingUnit != null && resID == mLoadingUnit.getResID()) {
            setLoadCancel(mLoadingUnit);
        } else {
            LoadUnit unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, resID, -1);
            if (unit == null) {
                return false;
            }

            // A queued unit is moved to the end with status 2, which getNextLoadUnit skips; it
            // returns to the queue only after a later upload or startAll marks it ready again.
            synchronized (EvHttpUploadManager.this) {
                mUploadRecordUnitList.remove(unit);
                unit.setLoadStatus(2);
                mUploadRecordUnitList.add(unit);
            }
        }

        return true;
    }

    @Override
    public void pauseAll(int type) {
        int count = 0;

        // The flag makes the worker exit after its current unit, and the cancel flag stops that
        // unit after its next chunk.
        mBPaused = true;
        if (mLoadingUnit != null) {
            setLoadCancel(mLoadingUnit);
        }

        // Only units whose status is 0 or 1 become 2; units with other statuses, including ready
        // ones, keep them, but the worker still stops because of mBPaused.
        for (count = 0; count < mUploadRecordUnitList.size(); count++) {
            if (mUploadRecordUnitList.get(count).getLoadStatus() == 0
                    || mUploadRecordUnitList.get(count).getLoadStatus() == 1) {
                mUploadRecordUnitList.get(count).setLoadStatus(2);
            }
        }
    }

    @Override
    public boolean cancelUploadRecord(int resID) {
        // A unit found in the queue is removed; a unit not in the queue but currently uploading
        // only gets its cancel flag, because the worker holds it and startUpload will stop it
        // after its next chunk.
        boolean runing = false;
        LoadUnit unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, resID, -1);
        if (unit == null) {
            if (mLoadingUnit != null) {
                if (resID == mLoadingUnit.getResID()) {
                    runing = true;
                    setLoadCancel(mLoadingUnit);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // Reached for a queued unit and also for the uploading unit, in which case unit is still
        // null here.
        cancelUploadRecordUnit(unit);
        if (!runing) {
            mUploadRecordUnitList.remove(unit);
        }

        return true;
    }

    @Override
    public void cancelAll(int type) {
        int count = 0;

        // Stops the worker after the current unit and cancels the unit in progress, then passes
        // each queued unit to cancelUploadRecordUnit.
        mBPaused = true;
        if (mLoadingUnit != null) {
            setLoadCancel(mLoadingUnit);
        }
        // The queue's contents and the statuses of its units are left as they are here.
        for (count = 0; count < mUploadRecordUnitList.size(); count++) {
            cancelUploadRecordUnit(mUploadRecordUnitList.get(count));
        }
    }

    @Override
    public int getLoadingResId() {
        // Returns -1 when no unit is being uploaded.
        int resId = -1;

        if (mLoadingUnit != null) {
            EvLog.v(TAG, "resid=" + mLoadingUnit.getResID());
            resId = mLoadingUnit.getResID();
        } else {
            EvLog.v(TAG, "resid -1");
        }

        return resId;
    }

    @Override
    public String getUploadedExtendPath(LoadUnit unit, int filetype) {
        if (unit != null) {
            // Returns the mExtendId of the first item whose file type matches, which
            // addToUploadList derived from the item's stored URL; returns null for a null unit or
            // when no item matches.
            for (int i = 0; i < unit.getFileCount(); i++) {
                LoadUnit.LoadItem item = unit.getItem(i);
                if (item.mFiletype == filetype) {
                    return item.mExtendId;
                }
            }
        }

        return null;
    }

    @Override
    public void releaseSemaphore(boolean isSuccess) {
        EvLog.v(TAG, "here releaseSemaphore + " + isSuccess);

        // On failure, while fewer than MAX_REQUEST_TIMES sends have been made, the D506 request is
        // sent again and the method returns without releasing, so the worker keeps waiting. If
        // MAX_REQUEST_TIMES were 3, the worker's first send sets the count to 1, two failures
        // resend as attempts 2 and 3, and the third failure releases with false.
        if (!isSuccess && mRequestTimes < MAX_REQUEST_TIMES && mRequestingUnit != null) {
            mRequestTimes++;
            if (getExtendIdFromDC(mRequestingUnit)) {
                return;
            }
        }

        // The pending unit and the outcome are set before release; by the Semaphore contract,
        // actions before release() are visible to the thread whose acquire() then succeeds, so the
        // worker reads the current mSuccess.
        mRequestingUnit = null;
        mSuccess = isSuccess;
        mSemaphore.release();
    }

    @Override
    public void setOnLoadListener(IOnLoadListener listener) {
        // The listener is stored only while the shared handler exists; after finishAll this call
        // is ignored.
        if (null != mHandler) {
            mCommonListener = listener;
        } else {
            EvLog.v(TAG, "handle null");
        }
    }

    /**
     * Linear search by resource id under the manager's monitor; returns null when absent. With
     * prio 0 and more than one entry the match is moved to the front so getNextLoadUnit finds it
     * before the others; pause and cancel pass -1 and never reorder.
     */
    private LoadUnit CheckExistResInfoInUnitList(List<LoadUnit> list, int resid, int prio) {
        LoadUnit unit = null;

        synchronized (EvHttpUploadManager.this) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getResID() == resid) {
                    unit = list.get(i);
                    // A single-entry list is already in order, so it is left untouched.
                    if (list.size() > 1 && prio == 0) {
                        list.remove(i);
                        list.add(0, unit);
                    }
                    return unit;
                }
            }
        }

        return unit;
    }

    /**
     * Either refreshes a unit already in the queue, returns the unit currently uploading, or
     * builds a new unit from the database and queues it; in each of the first and last cases the
     * worker is started or, for priority 0, the running unit is preempted.
     */
    private LoadUnit addToUploadList(UploadParam param) {
        long total = 0;
        long cur = 0;
        boolean bStart = true;

        LoadUnit unit = CheckExistResInfoInUnitList(mUploadRecordUnitList, param.resId,
                param.prioLevel);
        // Existing unit: its remark is replaced, the common and per-call listeners are added, and
        // it is marked ready with its cancel flag cleared.
        if (unit != null) {
            EvLog.v(TAG, "unit exists in list");
            unit.extObj = param.remark;
            unit.setLoadStatus(0);
            if (mCommonListener != null) {
                unit.addOnLoadListener(mCommonListener);
            }
            if (param.listener != null) {
                unit.addOnLoadListener(param.listener);
            }
            // bStart is set to true above and never changed in this method.
            if (bStart) {
                unit.updateLoadStatus(4);
                resetLoadCancel(unit);
            } else {
                unit.updateLoadStatus(2);
            }
            // With no worker running, one is started, and it will pick this unit.
            if (mRecordThreadId == null && bStart) {
                startUploadThread();
            } else if (mRecordThreadId != null) {
                // Preemption only happens when another unit is uploading; if this unit is the one
                // uploading nothing more is done.
                if (mLoadingUnit != null && mLoadingUnit.getResID() != unit.getResID()) {
                    if (param.prioLevel == 0) {
                        grabTask(0);
                        resetLoadCancel(unit);
                    }
                }
            }
        } else {
            // The unit is already uploading with status 1, so it is returned as it is, with no new
            // listeners and no change to the queue.
            if (mLoadingUnit != null && mLoadingUnit.mLoadStatus == 1
                    && param.resId == mLoadingUnit.mResId) {
                unit = mLoadingUnit;
            } else {
                EvLog.v(TAG, "add unit to list");
                boolean bResExtendIdExist = true;
                List<DataItem> list = new ArrayList<DataItem>();
                // Every file record of the resource becomes one LoadItem; with no records the
                // resource is reported as missing and no unit is queued.
                DBManager.getInstance().QueryFileInfoWithResId(param.resId, list, null, 0, -1);
                unit = new LoadUnit(param.resId);

                unit.extObj = param.remark;
                unit.mUserAgent = param.userAgent;
                unit.setKey(LoadUnit.KeyType.KEYTYPE_RESID, String.valueOf(param.resId));

                if (mCommonListener != null) {
                    unit.addOnLoadListener(mCommonListener);
                }
                if (param.listener != null) {
                    unit.addOnLoadListener(param.listener);
                }
                if (list.size() > 0) {
                    EvLog.v(TAG, "================size=" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        DataItem item = list.get(i);

                        String extendid = null;
                        if (bResExtendIdExist) {
                            extendid = getExtendIdFromUrl(item.getFileUrl());
                        }
                        File f = new File(item.getFileLocalPath());

                        LoadUnit.LoadItem loadItem = new LoadUnit.LoadItem();
                        loadItem.mDBFileId = item.getFileID();
                        loadItem.mUrl = item.getFileUrl();
                        loadItem.mPath = item.getFileLocalPath();
                        loadItem.mReloadEnable = false;
                        loadItem.mFileStatus = item.getFileStatus();
                        loadItem.mFileCurSize = item.getFileCurSize();
                        // The total comes from the local file's current length, while the current
                        // size comes from the database, so a file that changed on disk keeps its
                        // old saved progress.
                        loadItem.mFileTotalSize = f.length();
                        loadItem.mExtendId = extendid;

                        loadItem.mFiletype = item.getFileType();
                        unit.addItem(loadItem);

                        EvLog.v(TAG, "fid=" + item.getFileID() + ",cur=" + item.getFileCurSize()
                                + ",total=" + f.length());
                        // Sums over all items: files of 1000 and 500 bytes with 200 bytes saved
                        // give a total of 1500 and a current size of 200.
                        cur += item.getFileCurSize();
                        total += f.length();
                    }

                    // updateType(2) is applied here, and again when a unit completes.
                    unit.updateType(2);
                    unit.setTotalSize(total);
                    unit.setCurSize(cur);
                    EvLog.i(TAG, "unit cur=" + cur + ",getcursize=" + unit.getCurSize());

                    // 补充扩展信息
                    DataItem item = ResManager.getInstance().getSongInfoWithResId(param.resId);
                    if (item != null) {
                        unit.setExKey(item.getSongID());
                    }

                    DataItem compResItem = new DataItem();
                    compResItem.setResID(param.resId);
                    list.clear();
                    // A resource record must also exist; without one an error is sent and null is
                    // returned, so the built unit is dropped.
                    DBManager.getInstance().QueryResInfo(compResItem, list, null, 0, -1);
                    if (list.size() <= 0) {
                        EvLog.v(TAG, "error when get resinfo from db!!!");
                        sendErrorMsg(unit, "数据库出错", null, null);
                        return null;
                    }
                    unit.setLoadStatus(list.get(0).getResStatus());

                    EvLog.v(TAG, "unit:CurSize=" + unit.getCurSize());
                    EvLog.v(TAG, "unit:TotalSize=" + unit.getTotalSize());
                    EvLog.v(TAG, "unit:FileCount=" + unit.getFileCount());
                    EvLog.v(TAG, "unit:Percent=" + unit.getPercent());

                    // Whatever status the database stored, the new unit starts from 0 and is then
                    // marked ready with its cancel flag cleared.
                    unit.setLoadStatus(0);
                    if (bStart) {
                        unit.updateLoadStatus(4);
                        resetLoadCancel(unit);
                    }

                    // Priority 0 puts the unit at the head so it is uploaded next; any other
                    // priority appends it.
                    if (param.prioLevel == 0) {
                        addUnit(mUploadRecordUnitList, unit, 0);
                    } else {
                        addUnit(mUploadRecordUnitList, unit, -1);
                    }

                    // Same start-or-preempt rule as for an existing unit, except that here
                    // preemption happens whenever some unit is uploading.
                    if (mRecordThreadId == null && bStart) {
                        startUploadThread();
                    } else if (mRecordThreadId != null) {
                        if (mLoadingUnit != null) {
                            if (param.prioLevel == 0) {
                                grabTask(0);
                                resetLoadCancel(unit);
                            }
                        }
                    }
                } else {
                    // No file records: an error event is sent for the unbuilt unit and null is
                    // returned without queueing.
                    EvLog.v(TAG, "error, no file!");
                    sendErrorMsg(unit, "资源不存在", null, null);
                    return null;
                }
            }
        }

        return unit;
    }

    private void grabTask(int type) {
        // The unit being uploaded is put back at index 1, behind the priority unit at index 0, and
        // its cancel flag stops it after its current chunk. startUploadThreadUnit then sees it in
        // the list and marks it ready, so it resumes right after the priority unit from its saved
        // size.
        addUnit(mUploadRecordUnitList, mLoadingUnit, 1);
        setLoadCancel(mLoadingUnit);
    }

    private void addUnit(List<LoadUnit> list, LoadUnit unit, int pos) {
        synchronized (EvHttpUploadManager.this) {
            // A non-negative pos inserts at that index, and a negative one appends; pos must not
            // exceed the list size, or List.add throws IndexOutOfBoundsException.
            if (pos >= 0) {
                list.add(pos, unit);
            } else {
                list.add(unit);
            }
        }
    }

    /**
     * Starts a worker that repeatedly takes the next ready unit and uploads it until none is ready
     * or a pause was requested, then clears mRecordThreadId so a later call can start a new
     * worker.
     */
    private void startUploadThread() {
        mBPaused = false;
        mRecordThreadId = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    LoadUnit unit = null;

                    // Taking a unit and publishing it as mLoadingUnit happen under one lock, so
                    // pause and cancel calls that lock the manager see either the unit in the list
                    // or as mLoadingUnit.
                    synchronized (EvHttpUploadManager.this) {
                        unit = getNextLoadUnit(mUploadRecordUnitList);
                        mLoadingUnit = unit;
                        if (unit == null) {
                            EvLog.v(TAG, "break");
                            break;
                        }
                    }

                    // The upload runs outside the lock, so add, pause and cancel calls can change
                    // the queue while chunks are being sent.
                    if (unit != null) {
                        EvLog.v(TAG, "startUploadThreadUnit");
                        startUploadThreadUnit(unit, mUploadRecordUnitList);
                    }

                    // The unit was removed by getNextLoadUnit; whether it is back in the queue
                    // depends on startUploadThreadUnit's outcome.
                    mLoadingUnit = null;
                    // mBPaused is checked only between units, so pauseAll relies on the cancel
                    // flag to stop the unit that was in progress.
                    if (mBPaused) {
                        break;
                    }
                }

                // Cleared on every exit path, whether the queue held no ready unit or a pause was
                // requested.
                mRecordThreadId = null;
            }
        });

        mRecordThreadId.start();
        EvLog.i(TAG, "mRecordThread start...");
    }

    private void startUploadThreadUnit(LoadUnit unit, List<LoadUnit> list) {
        int i = 0;
        int ret = 0;
        boolean bSucess = true;

        // Status 3 skips all uploading: the unit is only retyped and reported complete.
        if (unit.getLoadStatus() != 3) {
            EvLog.v(TAG, "begin,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
            for (i = 0; i < unit.getFileCount(); i++) {
                LoadUnit.LoadItem item = null;
                item = unit.getItem(i);
                if (item == null) {
                    EvLog.v(TAG, i + "item null or complete");
                    continue;
                } else {
                    EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + ","
                            + item.mFileStatus);
                    // The first attempt passes bLoadMore true, which keeps startUpload from
                    // reporting chunk failures; a negative result is retried once with false, and
                    // that attempt reports its own errors and resumes from any progress saved by
                    // the first.
                    ret = startUpload(unit, item, true);
                    if (ret < 0) {
                        EvLog.v(TAG, "again ret = " + ret);
                        ret = startUpload(unit, item, false);
                    }
                    EvLog.v(TAG, i + "," + item.mFileCurSize + "," + item.mFileTotalSize + ","
                            + item.mFileStatus);
                    EvLog.v(TAG, "ing,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());
                    // RET_UPLOAD_PAUSE comes from a cancel flag seen after a chunk, set either by
                    // a pause or cancel call or by grabTask.
                    if (ret == RET_UPLOAD_PAUSE) {
                        EvLog.v(TAG, "paused!!!!!!!!");
                        // A paused or failed unit is appended back to the list. It stays there
                        // with a non-4 status until it is restarted. A preempted unit is already
                        // queued by grabTask, so it is made ready again instead.
                        synchronized (EvHttpUploadManager.this) {
                            // list.contains is how preemption is told apart from a plain pause,
                            // because only grabTask puts the uploading unit back in the list.
                            if (list.contains(unit)) {
                                unit.setLoadStatus(4);
                                resetLoadCancel(unit);
                            } else {
                                unit.setLoadStatus(2);
                                addUnit(list, unit, -1);
                            }
                        }
                        bSucess = false;
                        break;
                    } else if (ret < RET_UPLOAD_COMPLETE) {
                        unit.updateLoadStatus(-1);
                        EvLog.v(TAG, "error!!!!!!");
                        addUnit(list, unit, -1);
                        sendErrorMsg(unit, "加载出错", null, null);
                        bSucess = false;
                        break;
                    }
                }
            }

            EvLog.v(TAG, "end,cur=" + unit.getCurSize() + ",total=" + unit.getTotalSize());

            // All items returned complete; isCompleted on the unit decides whether the finishing
            // D506 step runs.
            if (bSucess) {
                if (unit.isCompleted()) {
                    if (getExtendIdFromDC(unit)) {
                        try {
                            mSuccess = false;

                            EvLog.w(TAG, "msemaphore acquire........");
                            // Counts the send made just above, so releaseSemaphore allows
                            // MAX_REQUEST_TIMES minus 1 resends.
                            mRequestTimes = 1;
                            // Blocks the worker until releaseSemaphore gives the permit, so no
                            // other unit is uploaded while the D506 result is pending; an
                            // interrupt ends the wait with an error.
                            mSemaphore.acquire();
                            EvLog.w(TAG, "msemaphore release........");
                            if (mSuccess) {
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
                        // getExtendIdFromDC returned false, which happens only when the record
                        // path has no '/'; no request was sent, so the worker does not wait.
                        sendErrorMsg(unit, "网络出错", null, null);
                    }
                } else {
                    // No item failed but the unit is not complete, so it is marked -1 and
                    // reported, without being re-queued.
                    unit.updateLoadStatus(-1);
                    EvLog.v(TAG, "error!!!!!!");
                    sendErrorMsg(unit, "加载出错", null, null);
                }
            }
        } else {
            EvLog.v(TAG, "complete .......");
            // An already-finished unit is reported complete straight away, without the D506 step.
            unit.updateType(2);
            sendCompleteMsg(unit, null);
        }
    }

    private LoadUnit getNextLoadUnit(List<LoadUnit> list) {
        int i = 0;

        // Called only under the manager's monitor; takes and removes the first unit whose status
        // is 4, and returns null when there is none, which ends the worker.
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).getLoadStatus() == 4) {
                LoadUnit unit = list.get(i);
                list.remove(i);
                return unit;
            }
        }

        return null;
    }

    /**
     * Uploads one item's file chunk by chunk from its saved position, returning
     * RET_UPLOAD_COMPLETE, RET_UPLOAD_PAUSE or a negative code. It updates the item's and unit's
     * sizes as chunks succeed and saves the item's size whenever it stops early, so a later call
     * resumes at the next unsent chunk.
     */
    private int startUpload(LoadUnit unit, LoadUnit.LoadItem item, boolean bLoadMore) {
        String localFile = item.mPath;
        int ret = -2;

        // A missing path or a missing login is always reported, whatever bLoadMore is, and returns
        // RET_EXCEPTION; the caller then retries once and reports again.
        if (localFile == null || localFile.length() == 0) {
            EvLog.w(TAG, "filename error!");
            sendErrorMsg(unit, "资源不存在", null, null);
            return RET_EXCEPTION;
        }

        final String customId = EvAppState.getInstance().getCustomerState().getCustomID();
        if (customId == null) {
            EvLog.w(TAG, "no login!");
            sendErrorMsg(unit, "未登录!", null, null);
            return RET_EXCEPTION;
        }

        int chunk = 0;
        int chunks = 0;
        int part_byte_len = -1;
        byte[] buffer = new byte[UPLOAD_CONTEXT_SIZE];
        String tmpFileName = item.mUrl;

        // Refreshes mServerAddr synchronously for each item; on failure it becomes null,
        // HttpPostRequest returns null, and the first chunk fails.
        getServerAddr();

        part_byte_len = UPLOAD_CONTEXT_SIZE;
        // Both counts round up. With a chunk size of N, a 2.5N-byte file gives chunks = 3, and a
        // saved size of 2N gives chunk = 2, so only the final half block is sent. A saved size of
        // 0 gives -1 from getChunks.
        chunks = (int) getChunks(item.mFileTotalSize, part_byte_len);
        chunk = (int) getChunks(item.mFileCurSize, part_byte_len);

        chunk = checkFileValidate(tmpFileName, chunk);
        // No saved progress: the total is re-read from disk, chunks is recomputed and the item's
        // progress is zeroed before sending from the start.
        if (chunk <= 0) {
            chunk = 0;
            item.mFileTotalSize = new File(localFile).length();
            chunks = (int) getChunks(item.mFileTotalSize, part_byte_len);

            item.updateSize(0);
        }

        // An empty or missing file gives 0 bytes and so -1 chunks, which is reported as a file
        // error.
        if (chunks <= 0) {
            String Msg = "get chunks error!";
            EvLog.w(TAG, Msg);
            sendErrorMsg(unit, "资源文件出错", null, null);
            return RET_EXCEPTION;
        }

        // Saved progress already covers every chunk, so nothing is sent and the item counts as
        // complete.
        if (chunk == chunks) {
            EvLog.i(TAG, "COMPLETE!");
            return RET_UPLOAD_COMPLETE;
        }

        EvLog.i(TAG, "unit cursize=" + unit.getCurSize());

        String fileMD5 = null;
        try {
            // The MD5 covers the whole file and is sent with every chunk; an IOException leaves it
            // null, which gives RET_GET_MD5_FAIL and so one retry.
            fileMD5 = MD5Util.getFileMD5String(new File(localFile));
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        if (fileMD5 == null || fileMD5.length() == 0) {
            EvLog.w(TAG, "get md5 fail!");
            return RET_GET_MD5_FAIL;
        }

        FileInputStream fis = null;
        int percent = 0;
        int prepercent = 0;
        boolean isLastBlock = false;
        String strUrlId = null;
        String extName = getFileExtName(item.mPath);

        try {
            fis = new FileInputStream(localFile);
            if (chunk > 0) {
                // Moves the stream to the resume offset chunk × N so the next read returns the
                // first unsent block.
                fis.skip(part_byte_len * chunk);
            }

            while (chunk < chunks) {
                // A connect event is sent before every chunk, not only the first.
                sendConnectMsg(unit, null);

                // Only the last block is trimmed to the bytes actually read; every other block is
                // posted as the full buffer.
                if (chunk == chunks - 1) {
                    isLastBlock = true;
                } else {
                    isLastBlock = false;
                }

                long readNum = fis.read(buffer);

                if (readNum >= 0) {
                    HttpResponse response = null;
                    if (isLastBlock) {
                        // The copy holds exactly readNum bytes, so the last part carries no
                        // leftover bytes from the previous block.
                        byte[] tmpBuffer = new byte[(int) readNum];
                        for (int i = 0; i < readNum; i++) {
                            tmpBuffer[i] = buffer[i];
                        }
                        // The first chunk carries the file extension as "fileext"; later chunks
                        // pass strUrlId as the id, which HttpPostRequest sends as "fileid".
                        if (chunk == 0) {
                            response = HttpPostRequest(mServerAddr, tmpBuffer, extName, chunk,
                                    chunks, unit.mUserAgent, fileMD5, true);
                        } else {
                            response = HttpPostRequest(mServerAddr, tmpBuffer, String.valueOf(strUrlId), chunk,
                                    chunks, unit.mUserAgent, fileMD5, false);
                        }
                    } else {
                        if (chunk == 0) {
                            response = HttpPostRequest(mServerAddr, buffer, extName, chunk, chunks,
                                    unit.mUserAgent, fileMD5, true);
                        } else {
                            response = HttpPostRequest(mServerAddr, buffer, String.valueOf(strUrlId), chunk,
                                    chunks, unit.mUserAgent, fileMD5, false);
                        }
                    }
                    HttpUploadResult result = new HttpUploadResult();
                    // A chunk counts as accepted only when parseHttpResponse returns true and the
                    // code is one of the four listed; otherwise the failure branch below runs.
                    if (parseHttpResponse(response, isLastBlock, unit.mResId, result)
                            && (result.mErrorCode == LoadParam.ERROR_CODE_BLOCK_OK || result.mErrorCode == LoadParam.ERROR_CODE_FILE_OK
                                    || result.mErrorCode == ERRORCODE_DEFAULT || result.mErrorCode == LoadParam.ERROR_CODE_BEEN_UPLOADED)) {
                        // These two codes carry the server's file id, which becomes the item's URL
                        // and the id for later chunks.
                        if ((result.mErrorCode == LoadParam.ERROR_CODE_BEEN_UPLOADED || result.mErrorCode == LoadParam.ERROR_CODE_FILE_OK)) {
                            strUrlId = result.mFileId;
                            item.setUrl(strUrlId);
                            if (result.mErrorCode == LoadParam.ERROR_CODE_BEEN_UPLOADED) {
                                EvLog.i(TAG, "uploaded, COMPLETE");
                                // The server already has the whole file: the unit grows by the
                                // bytes not yet counted. With a total of 2.5N at chunk 1 the unit
                                // grows by 1.5N, and the item is set to its full size.
                                unit.updateSize(item.mFileTotalSize - part_byte_len * chunk);
                                item.updateSize(item.mFileTotalSize);
                                item.updateStatus(3);
                                ret = RET_UPLOAD_COMPLETE;
                                break;
                            }
                        }

                        // Final block accepted: the unit grows by the bytes just read and the item
                        // is set to full size and status 3.
                        if (isLastBlock) {
                            EvLog.i(TAG, "last block, COMPLETE");
                            unit.updateSize(readNum);
                            item.updateSize(item.mFileTotalSize);
                            item.updateStatus(3);
                            ret = RET_UPLOAD_COMPLETE;
                            break;
                        }

                        // The counter advances only after the server accepts the chunk, so a
                        // failure leaves it at the chunk to resend.
                        chunk += 1;

                        unit.updateSize(readNum);
                        // Item progress is stored as a whole number of chunks, which keeps the
                        // rounded-up resume calculation above exact.
                        item.updateSize(chunk * part_byte_len);

                        // Integer percent; with chunks = 3 it goes 33 and then 66, and an update
                        // event is sent only when the value rises.
                        percent = (chunk * 100) / chunks;
                        if (percent > prepercent) {
                            prepercent = percent;
                            unit.updateLoadStatus(1);
                            item.updateStatus(1);

                            sendUpdateMsg(unit, null);
                        }
                        // The cancel flag is checked only here, after a successful non-final
                        // chunk, so a pause, cancel or preemption takes effect at most one chunk
                        // later.
                        if (CheckInterrupted(unit)) {
                            EvLog.w(TAG, "error:interrupted......unit.cursize=" + unit.getCurSize());

                            unit.updateLoadStatus(2);
                            item.updateStatus(2);
                            // Saving the size lets a later attempt resume at this chunk instead of
                            // starting over.
                            item.saveSize();
                            sendPauseMsg(unit, null);

                            fis.close();
                            return RET_UPLOAD_PAUSE;
                        }
                    } else {
                        EvLog.w(TAG, "request error!");
                        // The server names the chunk it expects: item progress is moved to that
                        // chunk and the unit total is adjusted by the difference. With item
                        // progress 3N and a reported chunk 1, the item becomes N and the unit
                        // drops by 2N, so the retry resumes at chunk 1.
                        if (result.mErrorCode == LoadParam.ERROR_CODE_CUR_CHUNK_ERROR && result.mChunk >= 0) {
                            long itemCurSize = item.mFileCurSize;
                            long chunkCurSize = part_byte_len * result.mChunk;
                            EvLog.w(TAG, "chunk:" + result.mChunk);
                            item.updateSize(chunkCurSize);
                            unit.updateSize(chunkCurSize - itemCurSize);
                        } else if (result.mErrorCode == LoadParam.ERROR_CODE_MD5_ERROR) {

                        }

                        // Progress is saved before returning so the caller's retry resumes from
                        // it; the error event is sent only on the retry attempt.
                        item.saveSize();
                        // With bLoadMore true the first attempt fails silently and the caller
                        // retries at once.
                        if (!bLoadMore) {
                            unit.updateLoadStatus(-1);
                            sendErrorMsg(unit, "加载出错", null, null);
                        }

                        if (fis != null) {
                            fis.close();
                            fis = null;
                        }
                        return RET_UPLOAD_FAIL;

                    }
                } else {
                    // A read of -1 before all chunks are sent leaves ret at -2, which falls to the
                    // failure handling below.
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            // File and I/O exceptions are only printed; ret is still -2 unless a completion was
            // reached, so the code below reports a failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any non-zero ret here is -2; progress is saved and, on the retry attempt, an error event
        // is sent.
        if (ret != 0) {
            item.saveSize();

            if (!bLoadMore) {
                sendErrorMsg(unit, "加载出错", null, null);
            }

            return ret;
        }

        return 0;
    }

    /**
     * Builds and sends one multipart POST for one chunk with connect and socket timeouts,
     * returning null for a null server address or when sending throws, which parseHttpResponse
     * then treats as a failed chunk.
     */
    private static HttpResponse HttpPostRequest(String server, byte[] bytes, String id, int chunk,
            int chunks, String userAgent, String fileMD5, boolean isFirst) {
        HttpResponse response = null;
        if (server == null) {
            EvLog.w(TAG, "server is invalid!");
            return response;
        }

        EvLog.w(TAG, "chunk(s):" + chunk + "/" + chunks);

        HttpPost httpPost = new HttpPost(server);
        // With no agent given, the fixed LoadParam.USER_AGENT_KMDG value is sent.
        if (userAgent == null || userAgent.length() == 0) {
            httpPost.addHeader("User-Agent", LoadParam.USER_AGENT_KMDG);
        } else {
            httpPost.addHeader("User-Agent", userAgent);
        }

        // CONNECT_TIMEOUT limits connection setup and RECV_TIMEOUT limits each socket read.
        HttpParams mParams = new BasicHttpParams();
        int mConnectTimeOut = CONNECT_TIMEOUT;
        int mSoTimeOut = RECV_TIMEOUT;
        if (mParams != null) {
            HttpConnectionParams.setConnectionTimeout(mParams, mConnectTimeOut);
            HttpConnectionParams.setSoTimeout(mParams, mSoTimeOut);

            httpPost.setParams(mParams);
        }

        MultipartEntity multipartEntity = new MultipartEntity();

        try {
            // For a first chunk, id holds the file extension and goes in "fileext"; for later
            // chunks a non-null id goes in "fileid", and a null id sends neither field.
            if (isFirst) {
                multipartEntity.addPart("fileext", new StringBody(id));
            } else if (id != null) {
                multipartEntity.addPart("fileid", new StringBody(id));
            }

            multipartEntity.addPart("chunk", new StringBody(String.valueOf(chunk)));
            multipartEntity.addPart("chunks", new StringBody(String.valueOf(chunks)));
            multipartEntity.addPart("md5value", new StringBody(fileMD5));
            // The chunk bytes go in a part named "file" with file name "1"; the whole array is
            // sent, so callers pass a trimmed copy for a short last block.
            multipartEntity.addPart("file", new ByteArrayBody(bytes, "1"));
            httpPost.setEntity(multipartEntity);
            HttpClient client = new DefaultHttpClient();

            // A new DefaultHttpClient is created for every chunk.
            response = client.execute(httpPost);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Turns a chunk reply into result and returns true only for an HTTP 200 JSON reply whose
     * errorcode is BLOCK_OK, BEEN_UPLOADED or FILE_OK. On the last block of a queued resource it
     * also stamps the resource with the current customer ID.
     */
    private static boolean parseHttpResponse(HttpResponse response, boolean isLastBlock, int resId,
            HttpUploadResult result) {

        // A null response means HttpPostRequest failed or had no server address; result keeps its
        // defaults.
        if (response == null) {
            EvLog.w(TAG, "request error!");
            return false;
        }

        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
            EvLog.w(TAG, "httpResponse status code = "
                    + response.getStatusLine().getStatusCode());
            return false;
        }

        HttpEntity httpEntity = response.getEntity();
        if (httpEntity == null) {
            EvLog.w(TAG, "httpEntity == null");
            return false;
        }

        InputStream inputStream = null;
        try {
            // Reading the entity consumes it, so the body can be parsed only once.
            inputStream = httpEntity.getContent();

            Header header = response.getFirstHeader("Content-Encoding");
            // The body is gunzipped only when the Content-Encoding header contains "gzip" in any
            // letter case.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] sBuffer = new byte[512];
            int readBytes = 0;
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                bos.write(sBuffer, 0, readBytes);
            }

            // The body is decoded with the platform default charset; a body that is not a JSON
            // object throws JSONException and returns false.
            JSONObject jsonObject = new JSONObject(new String(bos.toByteArray()));
            Iterator<?> iter = jsonObject.keys();

            String key;
            Object val;

            // Both callers pass a new result, so the fields filled below are the ones they read.
            if (result == null) {
                result = new HttpUploadResult();
            }

            while (iter.hasNext()) {
                key = (String) iter.next();
                if (key == null || key.length() <= 0) {
                    continue;
                }

                if (key.equals("errorcode")) {
                    // errorcode may be a JSON string or an integer; any other type keeps
                    // ERRORCODE_DEFAULT.
                    result.mErrorCode = getIntValue(jsonObject.get("errorcode"),
                            ERRORCODE_DEFAULT);
                } else if (key.equals("message")) {
                    val = jsonObject.get("message");
                    if (val instanceof String) {
                        result.mMessage = (String) val;
                    }
                } else if (key.equals("fileid")) {
                    val = jsonObject.get("fileid");
                    if (null != val) {
                        // fileid is accepted as either a number or a string and always stored as a
                        // string.
                        if (val instanceof Integer) {
                            result.mFileId = String.valueOf((Integer) jsonObject.get("fileid"));
                        } else if (val instanceof String) {
                            result.mFileId = (String) jsonObject.get("fileid");
                        }
                    }
                } else if (key.equals("chunk")) {
                    result.mChunk = getIntValue(jsonObject.get("chunk"), -1);
                } else if (key.equals("chunks")) {
                    result.mChunks = getIntValue(jsonObject.get("chunks"), -1);
                } else if (key.equals("md5value")) {
                    val = jsonObject.get("md5value");
                    if (val instanceof String) {
                        result.mMD5 = (String) val;
                    }
                }
            }

            // Fields are already copied into result, so a rejected reply still gives its code and
            // chunk to the caller.
            if (result.mErrorCode != LoadParam.ERROR_CODE_BLOCK_OK && result.mErrorCode != LoadParam.ERROR_CODE_BEEN_UPLOADED && result.mErrorCode != LoadParam.ERROR_CODE_FILE_OK) {
                EvLog.w(TAG, "errorcode = " + result.mErrorCode + ", message = "
                        + result.mMessage);
                EvLog.w(TAG, "jsonstr = " + new String(bos.toByteArray()));
                return false;
            }
            // uploadFile passes -1, so only queued uploads with a positive resource ID update the
            // resource record.
            if (isLastBlock && resId > 0) {
                DataItem item = new DataItem();
                item.setUserID(EvAppState.getInstance().getCustomerState().getCustomID());
                ResManager.getInstance().UpdateResDetail(resId, item, true);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // I/O and JSON errors return false with result only partly filled.
        return false;
    }

    /**
     * Reads a JSON value as an int: strings are parsed with Integer.valueOf, Integer values are
     * taken as they are, and null or any other type gives defaultvalue.
     */
    private static int getIntValue(Object obj, int defaultvalue) {
        int result = defaultvalue;
        if (obj != null) {
            if (obj instanceof String) {
                // A string that is not a number throws NumberFormatException, which neither caller
                // in this class catches.
                result = Integer.valueOf((String) obj);
            } else if (obj instanceof Integer) {
                result = (Integer) obj;
            }
        }
        return result;
    }

    /**
     * Assembles the D506 record request from the unit's uploaded paths and the resource's stored
     * details, sends it asynchronously, and records the unit in mRequestingUnit. It returns false
     * only when a record path exists without a '/'; in every other case it returns true after
     * sending.
     */
    private boolean getExtendIdFromDC(LoadUnit unit) {
        int i;
        List<DataItem> list = null;
        String record_group_name;
        String feature_group_name;
        String record_group = null;
        String record_file = null;
        String feature_group = null;
        String feature_file = null;
        String recordFileId = null;
        String recordFeatureFileId = null;
        String record_name = null;
        String record_time = null;
        String record_score = null;
        String recordType = null;
        String song_code = null;

        // A type 6 item's path is preferred and a type 3 item is the fallback for the record; the
        // feature path comes from a type 4 item.
        record_group_name = getUploadedExtendPath(unit, 6);
        if (record_group_name == null) {
            record_group_name = getUploadedExtendPath(unit, 3);
        }
        feature_group_name = getUploadedExtendPath(unit, 4);

        // 解析全路径
        int idx;
        if (record_group_name != null && record_group_name.length() > 0) {
            // Splits at the first '/': "grp/dir/x" gives group "grp" and file "dir/x". A record
            // path with no slash fails the whole call, while a feature path with no slash, or one
            // starting with '/', just leaves both feature fields null.
            idx = record_group_name.indexOf('/');
            if (idx < 0) {
                EvLog.v(TAG, "idx=" + idx);
                return false;
            }
            record_group = record_group_name.substring(0, idx);
            record_file = record_group_name.substring(idx + 1);
        }
        if (feature_group_name != null && feature_group_name.length() > 0) {
            idx = feature_group_name.indexOf('/');
            if (idx > 0) {
                feature_group = feature_group_name.substring(0, idx);
                feature_file = feature_group_name.substring(idx + 1);
            }
        }

        EvLog.v(TAG, "1.record_group_name =" + record_group_name);
        EvLog.v(TAG, "2.record_group      =" + record_group);
        EvLog.v(TAG, "3.record_file       =" + record_file);
        EvLog.v(TAG, "4.feature_group_name=" + feature_group_name);
        EvLog.v(TAG, "5.feature_group     =" + feature_group);
        EvLog.v(TAG, "6.feature_file      =" + feature_file);

        DataItem res_item;
        DataItem item = new DataItem();

        // Name, score, length and type are filled only for a positive resource ID with a stored
        // detail record; otherwise they stay null.
        if (unit.getResID() > 0) {

            res_item = ResManager.getInstance().getResDetailWithResId(unit.getResID());
            if (res_item != null) {
                record_name = res_item.getResName();
                // A negative score is sent as the string "-1".
                if (res_item.getScore() >= 0) {
                    record_score = String.valueOf(res_item.getScore());
                } else {
                    record_score = "-1";
                }
                record_time = String.valueOf(res_item.getTimeLength());

                recordType = res_item.getRecordType();
                EvLog.v(TAG, res_item.getResName() + "," + res_item.getScore() + ","
                        + res_item.getTimeLength() + "," + res_item.getSongID());
            }

            list = new ArrayList<DataItem>();
            // Type 3 and type 6 files both fill recordFileId, so when both exist the later one in
            // the list wins; type 4 fills the feature id.
            if (ResManager.getInstance().getFileInfoWithResId(unit.getResID(), list)) {
                EvLog.i(TAG, "here " + list.size());

                for (i = 0; i < list.size(); i++) {
                    item = list.get(i);
                    EvLog.i(TAG,
                            new StringBuilder("").append(i).append(",").append(item.getFileType())
                                    .toString());
                    if (item.getFileType() == 3) {
                        recordFileId = item.getFileUrl();
                    } else if (item.getFileType() == 6) {
                        recordFileId = item.getFileUrl();
                    } else if (item.getFileType() == 4) {
                        recordFeatureFileId = item.getFileUrl();
                    }
                }
            } else {
                EvLog.i(TAG, "here");
            }

        }

        EvLog.i(TAG,
                new StringBuilder("").append(recordFileId).append(",").append(recordFeatureFileId)
                        .toString());

        // The song code is the extended key that addToUploadList set from the song info.
        if (unit.mKeyData != null) {
            song_code = unit.mKeyData.mExKey;
        }
        RequestParam pD506_Param = new RequestParam();
        pD506_Param.mMsgID = "D506";
        pD506_Param.mRequestMap.put("songid", song_code);
        pD506_Param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState()
                .getCustomID());

        // Without a resource detail, the song's name is used as the record name.
        if (null == record_name) {
            item = ResManager.getInstance().getSongInfoWithResId(unit.getResID());
            if (item != null) {
                record_name = item.getSongName();
            }
        }

        // Share codes and the company code are looked up by resource ID and sent as they are, null
        // included.
        String sharecode = ResManager.getInstance().getRecordShareCodeWithResId(unit.getResID());
        String sharecodeid = ResManager.getInstance().getRecordShareCodeIdWithResId(unit.getResID());
        String comp_code = ResManager.getInstance().getRecordCompanyCodeWithResId(unit.getResID());

        pD506_Param.mRequestMap.put("sharecode", sharecode);
        pD506_Param.mRequestMap.put("sharecodeid", sharecodeid);
        pD506_Param.mRequestMap.put("companycode", comp_code);
        pD506_Param.mRequestMap.put("recordname", record_name);
        pD506_Param.mRequestMap.put("recordgroup", record_group);
        pD506_Param.mRequestMap.put("recordfile", record_file);
        pD506_Param.mRequestMap.put("recordfeaturesgroup", feature_group);
        pD506_Param.mRequestMap.put("recordfeaturesfile", feature_file);
        pD506_Param.mRequestMap.put("recordscore", record_score);
        pD506_Param.mRequestMap.put("recordtime", record_time);
        // "isoverrite" is always sent as "1".
        pD506_Param.mRequestMap.put("isoverrite", "1");
        pD506_Param.mRequestMap.put("remark", (String) unit.extObj);
        pD506_Param.mRequestMap.put("type", recordType);

        pD506_Param.mRequestMap.put("recordfileid", recordFileId);
        pD506_Param.mRequestMap.put("recordftrfileid", recordFeatureFileId);

        // requestData does not block; the worker waits on mSemaphore, and the outcome arrives
        // through releaseSemaphore.
        DataProxy.getInstance().requestData(pD506_Param);

        // Set after the send, so releaseSemaphore can resend for this same unit on failure.
        mRequestingUnit = unit;
        return true;
    }

    private String getExtendIdFromUrl(String urlPath) {
        String extendid = null;

        if (urlPath != null && urlPath.startsWith("http")) {
            String header = urlPath.substring(0, 7);
            int nSplitIndex = -1;
            if (header.equals("http://")) {
                nSplitIndex = urlPath.indexOf('/', 8);
                extendid = urlPath.substring(nSplitIndex + 1);
                return extendid;
            } else {
                header = urlPath.substring(0, 8);
                if (header.equals("https://")) {
                    nSplitIndex = urlPath.indexOf('/', 9);
                    extendid = urlPath.substring(nSplitIndex + 1);
                    return extendid;
                }

                return extendid;
            }
        } else {
            return extendid;
        }
    }

    /**
     * Ceiling division that returns -1 when either argument is not positive: 1000 bytes in
     * 300-byte blocks gives 3 with remainder 100, so 4 blocks; 0 bytes gives -1.
     */
    private static long getChunks(long total, long unit) {
        long blocks = -1;

        if (unit <= 0 || total <= 0) {
            return blocks;
        }

        // Integer division gives the full blocks, and a remainder adds one more partial block.
        blocks = total / unit;
        if (total % unit != 0) {
            blocks += 1;
        }
        return blocks;
    }

    /**
     * True once setLoadCancel was called for the unit and not yet undone by resetLoadCancel.
     */
    private boolean CheckInterrupted(LoadUnit unit) {
        return unit.isCanceled();
    }

    /**
     * Synchronous D012 lookup that writes the static mServerAddr, so the worker and uploadFile
     * tasks share one value.
     */
    private static void getServerAddr() {
        RequestParam pD012_Param = new RequestParam();
        pD012_Param.mMsgID = "D012";
        ResultPacket pD012_Packet = DataProxy.getInstance().requestDataSync(pD012_Param);

        // A failed request, a nonzero error code or a missing body sets the address to null, and
        // chunk posts then return null.
        if (pD012_Packet != null && pD012_Packet.mErrorCode == 0 && pD012_Packet.mXmlInfo != null) {
            mServerAddr = pD012_Packet.mXmlInfo.getBodyAttribute("serveraddress");
        } else {
            mServerAddr = null;
        }
    }

    /**
     * Returns the chunk as given, so the resume point comes only from the item's saved size.
     */
    private int checkFileValidate(String strFileId, int chunk) {
        return chunk;
    }

    /**
     * Returns the text after the last '.', so "song.part.mp3" gives "mp3"; null or a name without
     * a dot gives null.
     */
    private static String getFileExtName(String strFileFullName) {
        String strFileExtName = null;

        if (strFileFullName != null) {
            int index = strFileFullName.lastIndexOf('.');
            if (index >= 0) {
                strFileExtName = strFileFullName.substring(index + 1);
            }
        }

        return strFileExtName;
    }

    /**
     * Sets the flag that CheckInterrupted reads after each chunk.
     */
    private void setLoadCancel(LoadUnit unit) {
        unit.setCancel();
    }

    /**
     * Must run before a unit is uploaded again, or startUpload would stop it after its first
     * non-final chunk.
     */
    private void resetLoadCancel(LoadUnit unit) {
        unit.resetCancel();
    }

    private void cancelUploadRecordUnit(LoadUnit unit) {

    }

    /**
     * The send*Msg methods wrap the unit and text in a LoadEventData and post it to the shared
     * handler under a fixed what code; with no handler the event is dropped.
     */
    private void sendConnectMsg(LoadUnit unit, String data) {
        if (mHandler != null) {
            LoadEventHandler.LoadEventData eventData = new LoadEventHandler.LoadEventData();

            eventData.mUnit = unit;
            eventData.mMsg = data;
            Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_CONNECT);
            msg.obj = eventData;
            mHandler.sendMessage(msg);
        }
    }

    private void sendUpdateMsg(LoadUnit unit, String data) {
        if (mHandler != null) {
            LoadEventHandler.LoadEventData eventData = new LoadEventHandler.LoadEventData();

            eventData.mUnit = unit;
            eventData.mMsg = data;
            Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_UPDATE);
            msg.obj = eventData;
            mHandler.sendMessage(msg);
        }
    }

    private void sendPauseMsg(LoadUnit unit, String data) {
        if (mHandler != null) {
            LoadEventHandler.LoadEventData eventData = new LoadEventHandler.LoadEventData();

            eventData.mUnit = unit;
            eventData.mMsg = data;
            Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_PAUSE);
            msg.obj = eventData;
            mHandler.sendMessage(msg);
        }
    }

    private void sendCompleteMsg(LoadUnit unit, String data) {
        if (mHandler != null) {
            LoadEventHandler.LoadEventData eventData = new LoadEventHandler.LoadEventData();

            eventData.mUnit = unit;
            eventData.mMsg = data;
            Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_COMPLETE);
            msg.obj = eventData;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Unlike the others, an error event can carry one listener and key data; every call in this
     * class passes null for both.
     */
    private void sendErrorMsg(LoadUnit unit, String data, IOnLoadListener listener, KeyData keyData) {
        if (mHandler != null) {
            LoadEventHandler.LoadEventData eventData = new LoadEventHandler.LoadEventData();

            eventData.mUnit = unit;
            eventData.mMsg = data;
            eventData.mKeyData = keyData;

            // The listener list is created only when a listener is given, so it stays null
            // otherwise.
            if (listener != null) {
                eventData.mOnLoadListeners = new ArrayList<IOnLoadListener>();
                eventData.mOnLoadListeners.add(listener);
            }

            Message msg = mHandler.obtainMessage(LoadEventHandler.MSG_LOAD_ERROR);
            msg.obj = eventData;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Uploads a file path or a byte array in chunks on a background task, outside the queue and
     * without database access, retrying the chunk sequence up to max_retry_times passes (default
     * 2) from the chunk reached so far. The listener gets progress during the upload and the
     * outcome in onPostExecute.
     */
    public static void uploadFile(final UploadParam param) {
        if (param == null) {
            EvLog.w(TAG, "param error!!!");
            return;
        }

        new AsyncTaskCompat<Void, Void, Boolean>() {
            boolean isSuccess = false;
            String errorMsg = null;
            String fileId = null;

            @Override
            protected Boolean doInBackground(Void... params) {
                byte[] buffer = new byte[UPLOAD_CONTEXT_SIZE];
                String localFile = null;
                long fileSize = -1;

                // With usingDefaultServerAddr set, the D012 address replaces param.serverAddr, and
                // a failed lookup makes the upload fail.
                String serverAddress = param.serverAddr;
                if (param.usingDefaultServerAddr) {
                    getServerAddr();
                    serverAddress = mServerAddr;
                }

                if (null == serverAddress) {
                    EvLog.w(TAG, "serverAddress is null !!!");
                    errorMsg = "serverAddr Error!!!";
                    isSuccess = false;
                    return false;
                }

                boolean isUsingFilePath = false;
                // A non-empty filePath wins over srcBytes; if neither is given the upload fails
                // before any request is sent.
                if (param.filePath != null && param.filePath.length() > 0) {
                    isUsingFilePath = true;
                } else {
                    if (param.srcBytes == null) {
                        EvLog.w(TAG, "data src is null !!!");
                        errorMsg = "data src Error!!!";
                        isSuccess = false;
                        return false;
                    }
                }

                String fileMD5 = null;
                if (isUsingFilePath) {
                    // The MD5 is taken from the file or from the byte array, matching whichever
                    // source will be sent.
                    fileMD5 = MD5Util.getMD5WithFilePath(param.filePath);
                } else {
                    fileMD5 = MD5Util.getMD5String(param.srcBytes);
                }

                if (fileMD5 == null || fileMD5.length() == 0) {
                    EvLog.w(TAG, "md5 error!");
                    errorMsg = "file MD5 Error!!!";
                    isSuccess = false;
                    return false;
                }

                int chunk = 0;
                int chunks = 0;
                int part_byte_len = -1;
                localFile = param.filePath;
                part_byte_len = UPLOAD_CONTEXT_SIZE;
                if (isUsingFilePath) {
                    // The file length is read once, so the chunk count stays fixed across retries.
                    fileSize = new File(localFile).length();
                } else {
                    fileSize = param.srcBytes.length;
                }

                // With chunk size N, a 2.5N-byte source gives 3 chunks; an empty source gives -1
                // and fails.
                chunks = (int) getChunks(fileSize, part_byte_len);
                if (chunks <= 0) {
                    String Msg = "fileSize error!!!";
                    EvLog.w(TAG, Msg);
                    isSuccess = false;
                    errorMsg = Msg;
                    return false;
                }

                FileInputStream fis = null;
                int percent = 0;
                int prepercent = 0;
                boolean isLastBlock = false;
                String strUrlId = null;
                String extName = getFileExtName(param.filePath);
                // For a byte source the extension comes from param.suffixName.
                if (!isUsingFilePath) {
                    extName = param.suffixName;
                }

                int tmpTryTimes = 0;
                // Each pass reopens the file and skips to the current chunk, so a retry resumes
                // where the last pass stopped instead of resending from zero.
                int tryTimes = 2;
                if (param.max_retry_times > 0) {
                    tryTimes = param.max_retry_times;
                }
                while (tmpTryTimes < tryTimes) {
                    tmpTryTimes++;
                    try {
                        // For a byte source no stream is opened; blocks are copied out of the
                        // array below.
                        if (isUsingFilePath) {
                            fis = new FileInputStream(param.filePath);
                            if (chunk > 0) {
                                fis.skip(part_byte_len * chunk);
                            }
                        }

                        while (chunk < chunks) {
                            if (chunk == chunks - 1) {
                                isLastBlock = true;
                            } else {
                                isLastBlock = false;
                            }

                            long readNum = -1;
                            if (isUsingFilePath) {
                                readNum = fis.read(buffer);
                            } else {
                                // Full chunks copy N bytes starting at chunk × N.
                                readNum = part_byte_len;
                                if (isLastBlock) {
                                    // The last block takes what remains: a 2.5N array at chunk 2
                                    // gives 0.5N bytes.
                                    readNum = param.srcBytes.length - part_byte_len * chunk;
                                }
                                System.arraycopy(param.srcBytes, part_byte_len * chunk, buffer, 0,
                                        (int) readNum);
                            }

                            if (readNum >= 0) {
                                HttpResponse response = null;
                                if (isLastBlock) {
                                    byte[] tmpBuffer = new byte[(int) readNum];
                                    for (int i = 0; i < readNum; i++) {
                                        tmpBuffer[i] = buffer[i];
                                    }
                                    if (chunk == 0) {
                                        response = HttpPostRequest(serverAddress, tmpBuffer,
                                                extName, chunk, chunks, param.userAgent, fileMD5,
                                                true);
                                    } else {
                                        // Later chunks pass a null id, so no "fileid" field is
                                        // sent on this path.
                                        response = HttpPostRequest(serverAddress, tmpBuffer, null,
                                                chunk, chunks, param.userAgent, fileMD5, false);
                                    }
                                } else {
                                    if (chunk == 0) {
                                        response = HttpPostRequest(serverAddress, buffer, extName,
                                                chunk, chunks, param.userAgent, fileMD5, true);
                                    } else {
                                        response = HttpPostRequest(serverAddress, buffer, null,
                                                chunk, chunks, param.userAgent, fileMD5, false);
                                    }
                                }
                                HttpUploadResult result = new HttpUploadResult();
                                // On a rejected chunk the stream is closed, the server message is
                                // kept for the error callback, and the inner loop ends; the outer
                                // loop then starts another pass if any remain.
                                if (!parseHttpResponse(response, isLastBlock, -1, result)
                                        || !(result.mErrorCode == LoadParam.ERROR_CODE_BLOCK_OK || result.mErrorCode == LoadParam.ERROR_CODE_FILE_OK
                                                || result.mErrorCode == ERRORCODE_DEFAULT || result.mErrorCode == LoadParam.ERROR_CODE_BEEN_UPLOADED)) {
                                    EvLog.w(TAG, "request error!");
                                    if (fis != null) {
                                        fis.close();
                                        fis = null;
                                    }
                                    isSuccess = false;
                                    errorMsg = result.mMessage;
                                    // The server's expected chunk becomes the resume point for the
                                    // next pass; for other errors the next pass resends the same
                                    // chunk.
                                    if (result.mErrorCode == LoadParam.ERROR_CODE_CUR_CHUNK_ERROR && result.mChunk >= 0) {
                                        EvLog.w(TAG, "chunk:" + result.mChunk);
                                        chunk = result.mChunk;
                                        break;
                                    } else if (result.mErrorCode == LoadParam.ERROR_CODE_MD5_ERROR) {

                                    }
                                    break;
                                }
                                // The file id from either code is kept for the completion
                                // callback.
                                if ((result.mErrorCode == LoadParam.ERROR_CODE_BEEN_UPLOADED || result.mErrorCode == LoadParam.ERROR_CODE_FILE_OK)) {
                                    strUrlId = result.mFileId;
                                    fileId = strUrlId;
                                    if (result.mErrorCode == LoadParam.ERROR_CODE_BEEN_UPLOADED) {
                                        EvLog.i(TAG, "uploaded, COMPLETE");
                                        if (fis != null) {
                                            fis.close();
                                            fis = null;
                                        }
                                        isSuccess = true;
                                        // The return value is not used to report the result;
                                        // onPostExecute reads isSuccess, so true here means
                                        // success.
                                        return false;
                                    }
                                }

                                if (isLastBlock) {
                                    if (fis != null) {
                                        fis.close();
                                        fis = null;
                                    }
                                    isSuccess = true;
                                    return false;
                                }

                                chunk += 1;
                                // Progress is reported in bytes as chunk × N of fileSize, only for
                                // non-final chunks and only when the whole-number percent rises.
                                percent = (chunk * 100) / chunks;
                                if (percent > prepercent) {
                                    prepercent = percent;
                                    if (param.listener != null) {
                                        param.listener.onLoadUpdate(
                                                com.cynonex.common.Load.LoadEventHandler.UpdateType.TYPE_UPDATE,
                                                null, part_byte_len * chunk, fileSize, null);
                                    }
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // File and I/O errors end the current pass; the next pass, if any, resumes
                        // from the current chunk.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (fis != null) {
                        try {
                            fis.close();
                            fis = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached only after every pass failed; errorMsg holds the last server message, or
                // null if the last failure was an exception.
                isSuccess = false;
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A known file id is wrapped in KeyData and passed with the completion callback.
                KeyData keyData = null;
                if (fileId != null) {
                    keyData = new KeyData();
                    keyData.mKey = fileId;
                }

                // Failure is reported as progress 0 of 1 and success as 1 of 1; both carry
                // errorMsg, which can still hold a message from an earlier failed pass even when
                // the upload succeeded.
                if (isSuccess == false) {
                    if (param.listener != null) {
                        param.listener.onLoadUpdate(
                                com.cynonex.common.Load.LoadEventHandler.UpdateType.TYPE_ERROR, null,
                                0, 1, errorMsg);
                    }
                } else {
                    if (param.listener != null) {
                        param.listener.onLoadUpdate(
                                com.cynonex.common.Load.LoadEventHandler.UpdateType.TYPE_COMPLETE,
                                keyData, 1, 1, errorMsg);
                    }
                }

            }
        }.executeParallely();

    }
}
