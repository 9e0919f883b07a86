/*
 * Entry point for HTTP uploads that hands every request to the one HttpUploadThread built in its
 * constructor. Synchronous calls block the caller while an upload core runs. The listener-based
 * byte upload runs inside an async task, and param-based uploads are queued on the thread's worker
 * pool. The member portrait upload chains a byte upload with a D556 data request that links the
 * new file id to the logged-in customer, then stores the returned photo URL in the customer state.
 * finish stops the thread and clears the shared instance.
 */
package com.cynonex.common.Load.HttpUpload;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.Upload.BaseUploadParam;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;

import java.util.Map;

/**
 * http上传管理类。
 * 
 * 
 */
public class HttpUploadManager {
    private static final String TAG = HttpUploadManager.class.getSimpleName();

    /**
     * Shared instance used by getInstance and init, and cleared by finish.
     */
    private static HttpUploadManager mInstance = null;

    private HttpUploadThread mLoadThread = null;

    /**
     * Creates the instance lazily on first use, so a call after finish builds a fresh manager with
     * a new HttpUploadThread and thread pool.
     */
    public static HttpUploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUploadManager();
        }

        return mInstance;
    }

    public static void init() {
        if (mInstance == null) {
            mInstance = new HttpUploadManager();
        }
    }

    /**
     * Stops the upload thread first, so its queues are emptied and its cores cancelled, then drops
     * the instance so later calls start over.
     */
    public static void finish() {
        if (mInstance != null) {
            mInstance.doFinish();
            mInstance = null;
        }
    }

    /**
     * The constructor is public, so any extra instance built here owns its own HttpUploadThread,
     * separate from the singleton's.
     */
    public HttpUploadManager() {

        mLoadThread = new HttpUploadThread();
    }

    /**
     * 同步http上传文件。 但请注意不能在主线程调用，否则有网络异常风险 如果不需要更改data数据，建议使用这个方法，效率高一些，且不占用内存！
     * , 并等待该操作的结果。调用者不可以在主线程里面调用该函数
     * 
     * @return 返回上传之后的urlID
     */
    public String upload(String localPath) {
        // Blocks until the core returns the file id. A null or empty result is treated as failure
        // by the portrait upload below.
        return mLoadThread.uploadSync(localPath);
    }

    /**
     * 同步http上传内存数据。
     * 
     * @param srcBytes 待上传的数据
     * @param suffixName 上传文件的后缀名
     * @return 返回上传之后的urlID
     */
    public String upload(byte[] srcBytes, String suffixName) {

        return mLoadThread.uploadSync(srcBytes, suffixName);
    }

    /**
     * 异步http上传内存数据，上传结果通过listener返回
     * 
     * @param srcBytes 待上传的数据
     * @param suffixName 上传文件的后缀名
     * @param listener 异步监听
     */
    public void upload(byte[] srcBytes, String suffixName, IOnLoadListener listener) {
        mLoadThread.upload(srcBytes, suffixName, listener);
    }

    /**
     * 异步http上传内存数据。将按照一定的策略抛出上传结果或者事件
     * 
     * @param param HTTP上传参数
     */
    public void upload(BaseUploadParam param) {
        // Duplicate params with the same file path, or the same byte content, only add their
        // listener to the task already queued or running.
        mLoadThread.addTask(param);
    }

    /**
     * 上传会员头像
     * 
     * @param srcBytes 原始图片数据
     * @param suffixName 文件后缀名
     * @param isRegistering 是否注册阶段
     * @param listener 异步监听
     */
    public void uploadMemberHeaderPortrait(final byte[] srcBytes, final String suffixName,
            final boolean isRegistering,
            final IOnLoadListener listener) {
        // doInBackground performs both blocking network steps off the caller's thread. Its result
        // flag, together with the captured value, decides which event the listener receives in
        // onPostExecute.
        new AsyncTaskCompat<Object, Object, Boolean>() {

            String value = null;

            @Override
            protected Boolean doInBackground(Object... params) {
                boolean result = true;
                String customerid = EvAppState.getInstance().getCustomerState().getCustomID();
                // Outside registration a customer id is required, because the D556 request must
                // name the customer. While registering, no id is needed.
                if (!isRegistering && customerid == null) {
                    EvLog.w(TAG, "not login");
                    return false;
                } else {
                    value = upload(srcBytes, suffixName);
                    if (value == null || value.length() == 0) {
                        EvLog.w(TAG, "upload failed");
                        return false;
                    }
                    // During registration the raw file id from the upload is the final value, and
                    // no binding request is sent.
                    if (!isRegistering) {
                        RequestParam param = new RequestParam();
                        param.mMsgID = "D556";
                        param.mRequestMap.put("customerid", customerid);
                        param.mRequestMap.put("fileid", value);
                        ResultPacket packet = DataProxy.getInstance().requestDataSync(param);
                        // Success needs a packet with error code 0 and XML content. Any other
                        // reply leaves result false, even though the file itself was uploaded.
                        if (packet != null && packet.mErrorCode == 0
                                && packet.mXmlInfo != null) {
                            String photoUrl = packet.mXmlInfo.getBodyAttribute("photo");
                            if (photoUrl == null) {
                                result = false;
                                EvLog.w(TAG, "photoUrl == null");
                            } else {
                                // The stored icon URL and the value passed to the listener both
                                // become the photo URL, replacing the file id.
                                EvAppState.getInstance().getCustomerState().setIconUrl(photoUrl);
                                value = photoUrl;
                            }
                        } else {
                            result = false;
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On success the listener gets a finish result of 1 of 1, carrying the photo URL
                // when logged in or the file id when registering.
                if (result) {
                    if (listener != null) {
                        listener.onLoad(BaseLoadResult.CreateFinishResult(null, null, 1, 1, value,
                                null));
                    }
                } else {
                    if (listener != null) {
                        listener.onLoad(BaseLoadResult.CreateErrorResult(null, null, null, null));
                    }
                }
                super.onPostExecute(result);
            }

        }.executeParallely();
    }

    /**
     * 获取当前上传列表
     * 
     * @return 上传列表
     */
    public Map<String, Boolean> getUploadList() {
        return mLoadThread.getTaskList();
    }

    /**
     * 取消异步文件上传。该方法只对异步文件上传起作用，会取消上传任务
     * 
     * @param localPath 本地文件的路径
     */
    public void cancelUpload(String localPath) {
        // Only tasks added through addTask can be cancelled. Synchronous uploads and the
        // listener-based byte upload are not tracked by path.
        mLoadThread.cancelTask(localPath);
    }

    /**
     * 销毁上传
     */
    private void doFinish() {
        if (mLoadThread != null) {
            mLoadThread.stopThread();
        }
    }
}
