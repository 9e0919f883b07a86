/*
 * Shows a recording's web page in a WebView and, when enabled, offers a download button that saves
 * the recording locally through RecordLoadProgressBarManager. onCreate keeps the page parameters
 * and builds the view. Each onResume loads the URL the first time and then shows or hides the
 * button based on whether a local resource row exists for the record id. Confirming in a message
 * box starts the load, and the result callback hides the button on success and offers to run the
 * caller's finish listener.
 */
package com.cynonex.CommonUI.page.Record;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Interfaces.IOnEventListener;

public class RecordReplayPage extends AppPage {
    private static final String TAG = RecordReplayPage.class.getSimpleName();

    private RecordReplayPageParam m_param = null;

    private Context m_context = null;

    private EvWebViewWithCtrl m_webView = null; // 网页显示控件

    private boolean m_needToReload = true; // 防止多次重复加载页面

    /**
     * Set by the caller before the page opens; recordData must be non-null for a download, because
     * startDownloadRecord reads its resName and the load manager saves its fields to the database.
     */
    public static class RecordReplayPageParam extends AppPage.AppPageParam {
        public RecordUtil.MixData recordData = null;

        public String url = null; // 网页地址

        public String recordId = null;// 录音id

        public String title = null;
        public String recordType = null;// 录音种类

        /**
         * When false, or when recordId is null, onResume leaves the download button hidden.
         */
        public boolean downloadEnable = true;
        public IOnEventListener onFinishLoadRecordListener=null;// 成功下载后执行

        public RecordReplayPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        m_context = getContext();
        // A parameter of another type leaves m_param null, so the page loads no URL and never
        // shows the download button.
        if (param != null && param instanceof RecordReplayPageParam) {
            m_param = (RecordReplayPageParam) param;
            EvLog.i(TAG, "url=" + m_param.url);
        }
        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // The flag is cleared before loading, so later resumes keep the current page even when the
        // URL is empty.
        if (m_param != null && m_needToReload) {
            m_needToReload = false;
            if (m_param.url != null && m_param.url.length() > 0) {
                m_webView.loadUrl(m_param.url);
            }
        }
        // 下载
        if (m_param != null && m_param.downloadEnable && m_param.recordId != null) {
            // Checked on every resume, so returning to the page after a download elsewhere hides
            // the button.
            if (isDownloaded()) {
                m_topView.getRightButton().setVisibility(View.GONE);
            } else {
                m_topView.getRightButton().setVisibility(View.VISIBLE);
                m_topView.getRightButton().setText("下载");
            }
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected String getTitleText() {
        if (m_param != null && m_param.title != null && m_param.title.length() > 0) {
            return m_param.title;
        } else {
            return "录音回放";
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base page tears down.
        if (m_webView != null) {
            m_webView.destroy();
        }
        super.onDestroy();
    }

    private void initPageView() {

        // 创建webview
        m_webView = new EvWebViewWithCtrl(m_context);
        setContentView(m_webView);

        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        m_webView.requestFocus();
        m_webView.setCtrlViewEnabled(true);

        // 监听页面加载
        m_webView.setOnLoadStartListener(new EvWebView.OnLoadStartListener() {

            @Override
            public void onLoadStart(EvWebView webview, String url, Bitmap bitmap) {
                EvLog.i(TAG, "WebView onPageStarted...");
                EvLog.i(TAG, "URL = " + url);
                showHintView("加载中...");
            }
        });

        m_webView.setOnLoadStopListener(new EvWebView.OnLoadStopListener() {
            @Override
            public void onLoadStop(EvWebView webview, String url) {
                EvLog.w(TAG, "onPageFinished URL: " + url);
                hideHintView();
            }
        });

        // Hidden until onResume decides whether the record is already downloaded.
        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.getRightButton().setText("下载");
        m_topView.getRightButton().setOnClickListener(mOnClickDownloadListener);

        setBottomViewVisible(false);
    }

    private void showHintView(String text) {
        if (!isResume()) {
            return;
        }

    }

    private void hideHintView() {
    }

    private final View.OnClickListener mOnClickDownloadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel closes the box and does nothing else; confirming starts the download.
            EvMessageBox mb = new EvMessageBox(getOwnerController());
            mb.setTitleText("即将开始下载" + '"' + m_param.title + '"');
            mb.setContentText(null);
            mb.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
            mb.addButton("好", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownloadRecord();
                }
            });
            mb.show();
        }
    };

    private void startDownloadRecord() {
        RecordUtil.RecordLoadParam param = new RecordUtil.RecordLoadParam();
        // Download by record id, so the load manager writes the database rows from
        // recordDetailData before it starts downloading.
        param.type = RecordUtil.RECORD_DOWNLOAD_WITH_RECORDID;// 录音id
        param.key = m_param.recordId;
        param.recordType = m_param.recordType;
        param.recordDetailData = m_param.recordData;
        param.title = "正在下载" + '"' + m_param.recordData.resName + '"';
        param.listener = new IOnEventListener() {
            @Override
            public void onEvent(Object... arg) {
                // The load manager passes true on completion and false on error or a user pause,
                // so a pause also shows the error toast.
                Boolean isSuccess = (Boolean) arg[0];
                if (isSuccess) {
                    m_topView.getRightButton().setVisibility(View.GONE);
                    EvMessageBox mb = new EvMessageBox(getOwnerController());
                    mb.setTitleText('"' + m_param.title + '"' + "下载成功");
                    mb.setContentText(null);
                    mb.addButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Viewing runs the caller's finish listener, if any, with no arguments.
                    mb.addButton("查看", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (m_param.onFinishLoadRecordListener != null) {
                                m_param.onFinishLoadRecordListener.onEvent();
                            }
                        }
                    });
                    mb.show();
                } else {
                    EvToast.show(m_context, "下载出错！");
                }
            }
        };
        // The owner controller is passed as the context on which the progress dialog is built.
        RecordLoadProgressBarManager.getInstance().LoadRecord(getOwnerController(), param);
    }

    // 是否已经下载
    private boolean isDownloaded() {
        // Ids of 0 or below, including the -1 the load manager treats as absent, count as not
        // downloaded.
        int resId = ResManager.getInstance().getResIdWithRecordExtendId(m_param.recordId);
        if (resId > 0) {
            return true;
        }
        return false;
    }
}
