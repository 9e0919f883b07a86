/*
 * Loads the MVs recorded as downloading and makes each stored status match the download manager
 * before the page shows them. update() starts a background task and cancels any earlier one. The
 * task reads the records from ResManager and rewrites each record's status from
 * MVDownloadManager's current download map. Then, on the main thread, it replaces the contents of
 * the shared MVPageData and reports success through the finish listener. mLoading stays true until
 * the result is delivered or stopOperation() runs, and the view reads it to ignore download
 * callbacks during a reload.
 */
package com.cynonex.MobileKTV.MV.Loading;

import com.cynonex.MobileKTV.MV.MVPageData;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.MVDownload.MVDownloadManager;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.common.data.MV.MVStatus;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.List;
import java.util.Map;

public class MVLoadingModel {
    private static final String TAG = "MVLoadedModel";
    private MVPageData mData = null;
    private CustomListeners.IUpdateFinishListener mFinishListener = null;

    /** 是否正在加载 */
    private boolean mLoading = false;

    private AsyncTaskCompat<Object, Object, Object> mGetDataAsyncTask = null;

    /**
     *
     * MVLoadingModel 构造方法
     *
     * @param data
     */
    public MVLoadingModel(MVPageData data) {
        this.mData = data;
    }

    /**
     * 设置数据加载完成监听
     *
     * @param listener
     */
    public void setFinishListener(CustomListeners.IUpdateFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     *
     * 判断是否正在请求数据
     *
     * @return true: 正在请求数据; false: 请求未开始或者结束
     *
     */
    public boolean isLoading() {
        return mLoading;
    }

    /**
     *
     * 异步请求下载中MV
     */
    private void getMVList() {
        // Cancels any earlier fetch first; that task's onCancelled clears its isActived flag so it
        // no longer publishes.
        stopOperation();
        mGetDataAsyncTask = new AsyncTaskCompat<Object, Object, Object>() {

            // Per-task flag that onCancelled sets to false; onPostExecute publishes only while it
            // is true.
            boolean isActived = true;
            List<MVData> datas = null;

            @Override
            protected Object doInBackground(Object... params) {
                datas = ResManager.getInstance().getLoadingMVList();
                //执行修复任务
                if(datas != null && datas.size() != 0){
                    // Keyed by dbResId; a false value is treated as queued (WAIT_LOADING) and true
                    // as active (LOADING).
                    Map<Integer, Boolean> loadingList = MVDownloadManager.getInstance()
                            .getDownloadList();
                    // Example: map {5:true, 7:false} with records 5 WAIT_LOADING, 7 LOADING, 9
                    // LOADING writes 5 as LOADING, 7 as WAIT_LOADING and 9 as ERROR.
                    for (MVData data:datas){
                        boolean isloading = loadingList.containsKey(data.dbResId) ;
                        // A record missing from the map is marked ERROR unless it already is, and
                        // the loop moves to the next record.
                        if(!isloading &&
                                data.status != MVStatus.MV_STATUS_ERROR){
                            ResManager.getInstance().updateMVData(data.dbResId,
                                    MVStatus.MV_STATUS_ERROR);
                            continue;
                        }
                        if(isloading){
                            // Unboxes the map value, which is present because containsKey was
                            // true.
                            boolean iswaiting = !loadingList.get(data.dbResId);
                            if(iswaiting && data.status != MVStatus.MV_STATUS_WAIT_LOADING){
                                ResManager.getInstance().updateMVData(data.dbResId,
                                        MVStatus.MV_STATUS_WAIT_LOADING);
                                continue;
                            }
                            if(!iswaiting && data.status != MVStatus.MV_STATUS_LOADING){
                                ResManager.getInstance().updateMVData(data.dbResId,
                                        MVStatus.MV_STATUS_LOADING);
                            }
                        }
                    }
                }
                // The result travels in the datas field, not in the return value.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Cleared before the isActived check, so a cancelled task still leaves mLoading
                // false.
                mLoading = false;
                if (isActived) {
                    // Clears and refills the list shared with the view in place, so the view's
                    // MVPageData stays the same object. An empty or null result leaves it empty
                    // but still reports Result_Success, which the view turns into the empty-list
                    // notice.
                    mData.datas.clear();
                    if (datas != null && datas.size() != 0) {
                        mData.datas.addAll(datas);
                        if (mFinishListener != null) {
                            mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
                        }
                    }
                    else {
                        if (mFinishListener != null) {
                            mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                isActived = false;
                super.onCancelled();
            }

        };

        // Set after stopOperation cleared it and before execution, so isLoading() is true for the
        // whole fetch.
        mLoading = true;
        mGetDataAsyncTask.executeParallely();
    }

    /**
     * 停止操作
     */
    public void stopOperation() {
        // With no task created yet, only the flag is cleared.
        mLoading = false;
        if (mGetDataAsyncTask != null) {
            mGetDataAsyncTask.cancel(true);
        }
    }

    public boolean update() {
        // Always returns true; completion is reported later through the finish listener.
        getMVList();
        return true;
    }

}
