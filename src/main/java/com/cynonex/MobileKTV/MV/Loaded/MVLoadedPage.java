/*
 * Page controller for the downloaded-MV screen. It builds one MVPageData, plus an MVLoadedModel
 * and an MVLoadedView that share it, and wires row and header events to playback and the
 * downloading page. While resumed it listens for MV count changes and refreshes the view; on pause
 * it stops listening and cancels loading. The global MV count monitor is stopped on create and
 * restarted on destroy if downloads are still pending. The top-right button toggles the view's
 * edit mode.
 */
package com.cynonex.MobileKTV.MV.Loaded;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cynonex.CommonUI.view.AppBasePage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.MV.Loading.MVLoadingPage;
import com.cynonex.MobileKTV.MV.MVPageData;
import com.cynonex.MobileKTV.MV.MVUtil;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.MVDownload.IOnMVLoadedNumChangedListener;
import com.cynonex.common.Load.MVDownload.MVDownloadManager;
import com.cynonex.common.Load.MVDownload.MVDownloadUtil;
import com.cynonex.common.data.MV.MVData;

/** 已下载的MV 页
* MV浏览界面的控制器page
*/
public class MVLoadedPage extends AppPage {
    private static final String TAG = MVLoadedPage.class.getSimpleName();

    private MVLoadedView mView = null;

    private MVLoadedModel mModel = null;

    private MVPageData mData = null;

    /** 正常列表点击事件 : 跳到播放页*/
    private IOnEventListener mJumpToPlayPageListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            // Rows arrive as Integer positions into mData.datas, and anything else is logged and
            // ignored.
            if (arg == null || !(arg instanceof Integer)) {
                EvLog.w(TAG, "param error");
            } else {
                int row = (Integer) arg;
                MVData data = mData.datas.get(row);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The stored local path is handed, as a file URI, to whichever activity handles
                // video.
                intent.setDataAndType(Uri.parse("file://" + data.localPath), "video/*");
                getOwnerController().startActivity(intent);
            }
        }
    };

    /** 跳到下载中页面 */
    private IOnEventListener mJumpToLoadingPageListener = new IOnEventListener() {

        @Override
        public void onEvent(Object arg) {
            getOwnerController().requestCreate(MVLoadingPage.class, new AppBasePage.AppBasePageParam(getTabIndex()));
        }
    };
    private IOnMVLoadedNumChangedListener mOnMVNumChangedListener = new IOnMVLoadedNumChangedListener() {

        @Override
        public void onChanged(int mvDbResId) {
            // Any count change refreshes the whole view, and the changed database id is ignored.
            mView.update();
        }
    };

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        initTestData();
        initPageViews();

        // stop global mv num monitor
    	MVUtil.stopMvNumMonitor();

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        //监听MV新增及下载数量
        MVDownloadManager.getInstance().addMvNumChangedListener(mOnMVNumChangedListener);

        // 清空圆点提示
        AppSyncUtil.setNewMVNum(getContext(), null);

        // Refreshing on every resume picks up downloads that finished while the page was away.
        mView.update();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
    	//停止监听MV新增及下载数量
        MVDownloadManager.getInstance().removeMvNumChangedListener(mOnMVNumChangedListener);

        // Loading is cancelled on pause, so no pending load writes to the shared data while the
        // page is hidden.
        cancelAllOperation();
        mView.pause();
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // The global monitor was stopped in onCreate. It is restarted only while some MVs are
        // still downloading, so new arrivals keep being counted after the page closes.
        if (mData.numOfLoadingMV > 0) {
        	MVUtil.startMvNumMonitor();
        }
        cancelAllOperation();
        mView.finish();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "我的MV";
    }

    private void initPageViews() {
        // data
        mData = new MVPageData();

        // model
        mModel = new MVLoadedModel(mData);

        // view
        mView = new MVLoadedView(getContext(), mModel, mData);
        mView.setJumpToPlayPageListener(mJumpToPlayPageListener);
        mView.setJumpToLoadingPageListener(mJumpToLoadingPageListener);

        setContentView(mView.getContentView());

        setBottomViewVisible(false);

        // top Edit button
        m_topView.getRightButton().setVisibility(View.VISIBLE);
        m_topView.getRightButton().setIcon(null);
        m_topView.getRightButton().setText("编辑");
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps are ignored while a processing hint is showing, which keeps the mode and
                // the label in step.
                if (!isProcessingHintViewShowing()) {
                    // The label names the action of the next tap: 编辑 enters edit mode and 完成
                    // leaves it.
                    if (mView.isEditMode()) {
                        mView.setEditMode(false);
                        m_topView.getRightButton().setText("编辑");
                    } else {
                        mView.setEditMode(true);
                        m_topView.getRightButton().setText("完成");
                    }
                }
            }
        });
    }

    private void cancelAllOperation() {
        mModel.stopOperation();
    }

    private void initTestData() {
    }

    /**
     * Builds a sample MV record, stores it and starts its download, which begins only when the
     * insert returns a non-negative id.
     */
    private void testDownloadMV() {
        MVData data = new MVData();
        data.remoteId = "12345123";
        data.name = "MV_12345123";
        data.duration = 65;
        data.remotePath = "http://test-server.example:5404/testfile001.rar";
        data.fileSize = 35609447;

        data.companyCode = "00230";
        data.companyName = "companyname";

        // A null local path ends the method before anything is stored.
        data.localPath = MVDownloadUtil.getMVLocalPath(data.remotePath, data.companyCode, data.remoteId);
        if (data.localPath == null) {
            return;
        }

        data.time = System.currentTimeMillis();

        // insert to DB
        long mvDbResId = ResManager.getInstance().insertMVInfo(data);
        if (mvDbResId >= 0) {
            EvLog.i(TAG, "start mv load");

            // The database id is narrowed to int for the download manager.
            MVDownloadManager.getInstance().download((int) mvDbResId, null);
        }
    }
}
