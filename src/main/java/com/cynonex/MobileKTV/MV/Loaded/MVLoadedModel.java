/*
 * Loads the stored MV list off the UI thread into a shared MVPageData, then tells a listener when
 * done. update starts a fresh load after cancelling any earlier one. Finished entries go into the
 * list and the rest are only counted. The same MVPageData is also held by the page and its view,
 * so its contents change in place on the UI thread.
 */
package com.cynonex.MobileKTV.MV.Loaded;

import com.cynonex.MobileKTV.MV.MVPageData;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.common.data.MV.MVStatus;
import com.cynonex.common.os.AsyncTaskCompat;

import java.util.List;

/** 已下载的MV 页model
* 负责MV列表的数据的加载和保存 
*/
public class MVLoadedModel {
    private static final String TAG = "MVLoadedModel";
    private MVPageData mData = null;
    /** 更新完成监听 */
    private CustomListeners.IUpdateFinishListener mFinishListener = null;

    private boolean mLoading = false;

    private AsyncTaskCompat<Object, Object, Object> mGetDataAsyncTask = null;

    public MVLoadedModel(MVPageData data) {
        mData = data;
    }

    /**
	 * 设置更新完成监听
	 * 
	 * @Param listener 监听器
	 */
    public void setFinishListener(CustomListeners.IUpdateFinishListener listener) {
        mFinishListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
	 * 初始化加载MV列表信息
	 */
    private void getMVList() {
        stopOperation();

        mGetDataAsyncTask = new AsyncTaskCompat<Object, Object, Object>() {

            // Set false on cancel, so a cancelled task's results never touch the shared data.
            boolean isActived = true;

            List<MVData> datas = null;

            @Override
			protected Object doInBackground(Object... params) {
				// Runs on a background thread, and the result is kept in a field until
				// onPostExecute applies it.
				datas = ResManager.getInstance().getAllMVList();
				return null;
			}

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                if (isActived) {
                    mLoading = false;
                    // The list and counter are reset before refilling, so each load replaces the
                    // old contents instead of appending to them.
                    mData.datas.clear();
                    mData.numOfLoadingMV = 0;

                    if (datas == null || datas.size() == 0) {
                        if (mFinishListener != null)
                            mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
                    } else {
                        // copy data，状态为1的是已下载完成的MV
                        for (MVData data : datas) {
                            // For three records where only one has MV_STATUS_LOADED, the list gets
                            // one entry and numOfLoadingMV ends at 2.
                            if (data.status == MVStatus.MV_STATUS_LOADED) {
                                mData.datas.add(data);
                            } else {
                                mData.numOfLoadingMV++;
                            }
                        }

                        if (mFinishListener != null)
                            mFinishListener.onFinish(CustomListeners.ModelResultType.Result_Success, null);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                isActived = false;
                super.onCancelled();
            }
        };

        // Marked as loading before execution; both onPostExecute and stopOperation clear the flag.
        mLoading = true;
        mGetDataAsyncTask.executeParallely();
    }

    public void stopOperation() {
    	mLoading = false;
        if (mGetDataAsyncTask != null) {
            mGetDataAsyncTask.cancel(true);
        }
    }

    public boolean update() {
        getMVList();
        return true;
    }

}
