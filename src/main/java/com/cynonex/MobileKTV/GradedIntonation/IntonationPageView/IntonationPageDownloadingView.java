/*
 * Wraps an inflated layout that shows the download of a scoring resource, with pause and resume
 * buttons, a progress bar with percent text and three hint views. setDownloadId names the resource
 * and its kind and must come before downloadStart, which registers _downloadListener with the
 * IntonationResManager singleton and asks it to start; downloadStop unregisters the listener and
 * stops. _downloadStartFlag guards both, so a repeated call does nothing, and the pause and resume
 * buttons call these two methods. Progress flows back through _downloadListener into the text and
 * bar, and the finish result goes on to the outer listener. changeOrientation re-inflates the
 * layout and copies the visible state over, so view() must be fetched again afterwards.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageView;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.intonation.data.IntonationResManager;
import com.cynonex.common.Load.LoadUnit;

/**
 * 升级评分资源下载视图.
 */
public class IntonationPageDownloadingView {
    /* 共有部分 */

    /**
     * 资源下载完成回调接口
     */
    public static interface OnDownloadFinishListener {
        /**
         * bSuccess is passed on unchanged from the resource manager's finish callback.
         */
        public abstract void onDownloadFinish(boolean bSuccess);
    }

    private View _view = null;
    private OnDownloadFinishListener _listenerOnDownloadFinish = null;

    /**
     * 设置资源下载完成回调函数
     * @param listener 回调函数
     */
    public void setOnDownloadFinishListener(OnDownloadFinishListener listener) {
        _listenerOnDownloadFinish = listener;
    }

    /**
     * 返回视图.
     * @return 视图
     */
    public View view() {
        // Returns the current inflated root, which changeOrientation replaces with a new one.
        return _view;
    }

    /**
     * 设置返回按钮点击监听函数.
     * @param listener 监听函数
     */
    public void setOnBackButtonClickListener(View.OnClickListener listener) {
        // Kept so changeOrientation can attach it to the re-inflated back button.
        _backButtonOnClickListener = listener;
        _backButton.setOnClickListener(listener);
    }

    /**
     * 设置下载ID.
     * @param id 下载ID
     */
    public void setDownloadId(String id, IntonationResManager.DownloadIdType type) {
        _downloadId = id;
        _downloadIdType = type;

        // 下载提示
        if (_downloadIdType == IntonationResManager.DownloadIdType.RECORD ||
                _downloadIdType == IntonationResManager.DownloadIdType.RECORD_NORMAL) {
            _downloadHintText.setText(R.string.downloading_hint_record);
        } else {
            _downloadHintText.setText(R.string.downloading_hint_song);
        }
    }

    /**
     * 显示/隐藏“建议使用WIFI”提示视图.
     * @param bShow 是否显示
     */
    public void showUseWifiHint(boolean bShow) {
        _useWifiHintView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示/隐藏“下载失败”提示视图.
     * @param bShow 是否显示
     */
    public void showDownloadFailedHintView(boolean bShow) {
        _downloadFailedHintView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示/隐藏“下载中”提示视图.
     * @param bShow 是否显示
     */
    public void showDownloadingHintView(boolean bShow) {
        _downloadingHintView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 开始资源下载.
     * @return 返回下载中的LoadUnit对象，如果已经开始下载，则返回null
     */
    public LoadUnit downloadStart() {
        // A second start while one is running returns null instead of a LoadUnit, so callers must
        // handle null.
        if (_downloadStartFlag) {
            return null;
        }

        // 开始下载
        _downloadStartFlag = true;

        // 开始下载，切换为“暂停”可用
        setDownloadPause(false);

        // 显示下载中提示
        showDownloadingHintView(true);
        // 隐藏下载失败提示
        showDownloadFailedHintView(false);

        // 设置下载监听函数
        IntonationResManager.instance().setOnDownloadListener(_downloadId, _downloadListener);

        // 开始/继续下载
        return IntonationResManager.instance().downloadStart(_downloadId, _downloadIdType);
    }

    /**
     * 停止资源下载.
     */
    public void downloadStop() {
        // With no download running, this returns without calling the manager.
        if (!_downloadStartFlag) {
            return;
        }

        _downloadStartFlag = false;

        // 暂停下载，切换为“继续”可用
        setDownloadPause(true);

        IntonationResManager.instance().setOnDownloadListener(_downloadId, null);
        IntonationResManager.instance().downloadStop(_downloadId, _downloadIdType);
    }

    /**
     * 横屏竖屏切换时调用，重新调整子视图.
     */
    public void changeOrientation() {

        // 获取当前状态
        boolean bPaused = (_downloadResumeBtn.getVisibility() == View.VISIBLE);
        // The paused state is read from whether the resume button is visible, as setDownloadPause
        // sets it; all state is read from the old views before prepareSubview replaces them.
        float progress = _downloadProgressView.getProgress();
        boolean bShowUseWifiHintView = (_useWifiHintView.getVisibility() == View.VISIBLE);
        boolean bShowDownloadFailedHintView = (_downloadFailedHintView.getVisibility() == View.VISIBLE);
        boolean bShowDownloadingHintView = (_downloadingHintView.getVisibility() == View.VISIBLE);
        // The hint text is copied as it is shown, so the text chosen by setDownloadId carries over
        // without calling it again.
        String downloadHintText = _downloadHintText.getText().toString();

        // 重新调整子视图
        prepareSubview(m_context);
        // prepareResource sets the back button background again on the new button.
        prepareResource(m_context);

        // 恢复状态
        setOnBackButtonClickListener(_backButtonOnClickListener);

        // _downloadStartFlag and the registered listener are left alone, so a running download
        // keeps reporting through _downloadListener, whose setDownloadProgress now writes to the
        // new views.
        setDownloadPause(bPaused);
        setDownloadProgress(progress);
        showUseWifiHint(bShowUseWifiHintView);
        showDownloadingHintView(bShowDownloadingHintView);
        showDownloadFailedHintView(bShowDownloadFailedHintView);

        _downloadHintText.setText(downloadHintText);
    }

    /* 私有部分 */
    /**
     * 构造函数
     */
    public IntonationPageDownloadingView(Context context) {
        // The layout is inflated in the constructor, so every setter can be called right after
        // construction.
        init(context);
    }

    // 返回按钮点击监听函数
    private Button _backButton = null;
    private View.OnClickListener _backButtonOnClickListener = null;

    // 下载ID
    private String _downloadId = null;
    private IntonationResManager.DownloadIdType _downloadIdType;

    // “使用WIFI”提示视图
    private View _useWifiHintView = null;
    // “下载失败”提示视图
    private View _downloadFailedHintView = null;
    // 下载中提示视图
    private View _downloadingHintView = null;
    private TextView _downloadHintText;

    // 是否开始下载标记
    private boolean _downloadStartFlag = false;

    /**
     * Kept so changeOrientation can inflate the layout again.
     */
    private Context m_context = null;

    // 初始化
    private void init(Context context) {
        m_context = context;

        // 创建子视图
        prepareSubview(context);
        prepareResource(context);
    }

    // 暂停点击回调
    private View.OnClickListener _listenerOnDownloadPauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pause click goes through downloadStop, so its started-flag guard applies.
            downloadStop();
        }
    };

    // 继续（开始）点击回调
    private View.OnClickListener _listenerOnDownloadResumeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downloadStart();
        }
    };

    // 下载监听回调
    private IntonationResManager.OnDownloadListener _downloadListener = new IntonationResManager.OnDownloadListener() {
        @Override
        public void onDownloadProgress(String resCode, float progress) {
            // 更新进度
            setDownloadProgress(progress);
        }

        @Override
        public void onDownloadFinish(String resCode, boolean bSuccess) {
            // With no outer listener set, the finish result is dropped.
            if (_listenerOnDownloadFinish != null) {
                _listenerOnDownloadFinish.onDownloadFinish(bSuccess);
            }
        }
    };

    /* 下载进度百分比文本 */
    private TextView _downloadProgressText = null;
    /* 下载进度条视图 */
    private EvProgressView _downloadProgressView = null;
    /* 下载暂停按钮 */
    private Button _downloadPauseBtn = null;
    /* 下载继续按钮 */
    private Button _downloadResumeBtn = null;

    // 准备子视图
    private void prepareSubview(Context context) {
        // Each call inflates a fresh tree and rebinds every widget field and the pause and resume
        // click handlers; the back button listener is not set here.
        _view = View.inflate(context, R.layout.intonation_page_downloading_view, null);
        _backButton = (Button) _view.findViewById(R.id.IntonationPageDownloadingView_backButton);

        /* 下载进度百分比文本 */
        _downloadProgressText = (TextView) _view
                .findViewById(R.id.IntonationPageDownloadingView_downloadProgressText);

        /* 下载进度条视图 */
        _downloadProgressView = (EvProgressView) _view
                .findViewById(R.id.IntonationPageDownloadingView_downloadProgressView);
        _downloadProgressView.setProgressBg(context.getResources().getDrawable(R.drawable.intonation_volumectrl_bg));
        _downloadProgressView.setProgressFg(context.getResources().getDrawable(R.drawable.intonation_volumectrl_fg));

        /* 下载暂停&继续按钮 */
        _downloadPauseBtn = (Button) _view
                .findViewById(R.id.IntonationPageDownloadingView_downloadPauseBtn);
        _downloadResumeBtn = (Button) _view
                .findViewById(R.id.IntonationPageDownloadingView_downloadResumeBtn);
        _downloadPauseBtn.setOnClickListener(_listenerOnDownloadPauseClick);
        _downloadResumeBtn.setOnClickListener(_listenerOnDownloadResumeClick);

        // “使用WIFI”提示视图
        _useWifiHintView = _view.findViewById(
                R.id.IntonationPageDownloadingView_useWifiHintView);
        // “下载失败”提示视图
        _downloadFailedHintView = _view.findViewById(
                R.id.IntonationPageDownloadingView_downloadFailedHintView);
        // 下载中提示视图
        _downloadingHintView = _view.findViewById(
                R.id.IntonationPageDownloadingView_downloadingHintView);
        _downloadHintText = (TextView) _view.findViewById(R.id.IntonationPageDownloadingView_downloadingHintText);
    }

    // 准备/加载子视图资源
    private void prepareResource(Context context) {
        _backButton.setBackgroundResource(R.drawable.topview_btn_back);
    }

    // 设置下载进度(0-1)
    private void setDownloadProgress(float progress) {
        // 更新文本
        _downloadProgressText.setText(String.format("%3d%%", (int) (progress * 100f)));
        // 更新进度条
        _downloadProgressView.setProgress(progress);
    }

    // 设置下载暂停状态：true暂停/false继续
    private void setDownloadPause(boolean bPause) {
        // After this call exactly one of the two buttons is visible.
        if (bPause) {
            _downloadPauseBtn.setVisibility(View.GONE);
            _downloadResumeBtn.setVisibility(View.VISIBLE);
        } else {
            _downloadPauseBtn.setVisibility(View.VISIBLE);
            _downloadResumeBtn.setVisibility(View.GONE);
        }
    }
}
