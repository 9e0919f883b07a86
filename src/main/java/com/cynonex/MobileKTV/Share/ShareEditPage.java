/*
 * Runs a share-editing page that loads share content from the server, lets the user edit the text,
 * and posts a record, company info, member dynamic or text with picture to the chosen target
 * through EvShare. onCreate copies the ShareEditPageParam and builds the views. After a 500 ms
 * delay, onResume sends a content request chosen by the source type, and m_dataListener matches
 * each response by its message ID to fill the edit box, the title and the URLs. The share button
 * runs the stages in order: a local record is uploaded first, then the score picture info is
 * requested, then a picture may be downloaded in the background. Finally shareToSNS runs through
 * m_handler. The load callbacks, the cancel button and the result handler all coordinate through
 * m_loadType, m_failType and m_percent, and every outcome ends in doFinish.
 */
package com.cynonex.MobileKTV.Share;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Share.ShareEditUtil.ShareCompanyParam;
import com.cynonex.MobileKTV.Share.ShareEditUtil.ShareRecordParam;
import com.cynonex.MobileKTV.Share.ShareEditUtil.UploadingHintView;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShare.IOnShareListener;
import com.cynonex.common.EvShare.EvShare.ShareContentParam;
import com.cynonex.common.EvShare.EvShare.ShareDataType;
import com.cynonex.common.EvShare.EvShare.ShareResult;
import com.cynonex.common.EvShare.EvShare.ShareResultErrorType;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadEventHandler.UpdateType;
import com.cynonex.common.Load.LoadUnit.KeyData;
import com.cynonex.common.Load.RecordUpload.RecordUploadManager;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

public class ShareEditPage extends AppPage {

    private static String TAG = ShareEditPage.class.getSimpleName();
    /**
     * Set only when onCreate gets a valid ShareEditPageParam. A null value means the page is
     * closing because of a bad parameter, and onResume, onPause and onDestroy check it to skip
     * their view and keyboard work.
     */
    private Context m_context = null;

    /**
     * 获取基本标签文字.
     */
    @Override
    protected String getTitleText() {
        // Reads m_weiboType as copied from the parameter in onCreate, so the title names the
        // target platform only when a type other than WEIBO_TYPE_NONE was passed in.
        String title = "";
        if (m_weiboType != EvWeiboType.WEIBO_TYPE_NONE) {
            title = "分享到" + EvShare.getWeiboNameCN(m_weiboType);
        } else {
            title = "分享";
        }
        return title;
    }

    /**
     * 获取统计页面名称.
     * 
     * @return 统计页面名称
     */
    @Override
    protected String getPageName() {
        return "分享编辑页面";
    }

    // 页面参数
    public static class ShareEditPageParam extends AppPage.AppPageParam {
        public ShareEditPageParam(int tabIndex) {
            super(tabIndex);
        }

        public String appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
        public EvWeiboType weiboType = EvWeiboType.WEIBO_TYPE_NONE; // 微博类型
        public ShareDataType shareSrcType = ShareDataType.SRC_TYPE_RECORD;
        public ShareRecordParam shareRecordParam = null;
        public ShareCompanyParam shareCompanyParam = null;
        public String memberDynamicId = null;
        public String shareText = null;
        public String picUrl = null;
        public String linkUrl = null;
        public String shareTitle = null;
        public IOnEventListener finishListener = null; // 结束操作
    }

    // /////////////////////// 常量
    private static final int EVENT_FINISH = 60;
    /**
     * These codes are the what values of messages handled by mCallback. FINISH, FAIL and CANCEL
     * are posted by the share result listener, and SHARE_TO_WEIBO is posted by shareToWeibo.
     */
    private static final int EVENT_FAIL = 61;
    private static final int EVENT_CANCEL = 62;
    private static final int EVENT_SHARE_TO_WEIBO = 63;

    // ///////////////////////成员变量
    private boolean m_isLive;

    /**
     * Holds the text that getShareText reads when sharing. initPageView limits its length with a
     * LengthFilter.
     */
    private EditText m_editText = null;
    private TextView m_countView = null;
    /**
     * Progress dialog for the upload, download and share stages. Its progress is m_percent / 100
     * as a float, so 37 is drawn as 0.37.
     */
    private UploadingHintView m_uploadAndShareView = null;

    // data from outside
    private EvWeiboType m_weiboType = EvWeiboType.WEIBO_TYPE_NONE;
    /**
     * Copied from the parameter in onCreate. Nearly every branch in this page (requests, limits,
     * file names, links, text) is chosen by this value.
     */
    private ShareDataType m_shareSrcType = ShareDataType.SRC_TYPE_NONE;

    // data to inside to outside
    private String m_shareText = ""; // 要分享的文字
    private String m_title = ""; // 要分享的标题
    /**
     * Filled from the kmreplayurl attribute of the D532 response. It becomes the link for record
     * shares and is appended to the title for SMS, SINA and TENCENT targets.
     */
    private String m_recordRepalyUrl = ""; // 录音链接
    /**
     * Local path of the downloaded picture. It is written on the download task's background thread
     * and read in onPostExecute, and it stays null when no download happens or the download fails.
     */
    private String m_picPath = null;
    private String m_picUrl = "";
    private String m_linkUrl = "";

    /**
     * Current stage: LOAD_TYPE_UPLOAD_RECORD or LOAD_TYPE_DOWNLOAD_PIC, or 0 after cancelShare.
     * The load callbacks use it to choose the progress formula and the next step, and the cancel
     * button uses it to choose what to stop.
     */
    private int m_loadType = 0; // 1:上传 2：下载
    /**
     * Overall progress from 0 to 100, added up across stages. The upload fills 0 to 50, and the
     * download starts from that base.
     */
    private int m_percent = 0; // 上传进度
    /**
     * True when the record has no recordId but has a positive resId, so it must be uploaded first.
     * It makes the download progress start at 50 instead of 0.
     */
    private boolean m_bNeedToUploadRecord = false; // 需要上传录音
    /**
     * Is 0 while a share is running. FAIL_SHARE_CANCEL and FAIL_UPLOAD_ERROR make later load
     * callbacks only log instead of advancing the flow. The other values only select the reason
     * text in getFailReason.
     */
    private int m_failType = 0; // 失败原因
    /**
     * Set by requestRecordShareContent. The D532 handler uses it to choose between filling the
     * title (content fetched on resume for an already uploaded record) and moving on to
     * downloadPic (score info fetched right after a fresh upload).
     */
    private boolean m_recordUploaded = false;
    /**
     * Lets onDestroy remove m_dataListener only if onResume registered it.
     */
    private boolean m_dataListenerEnable = false;

    /**
     * Stays true until a content response arrives or the text-with-picture text is filled, so that
     * later resumes do not overwrite what the user has typed.
     */
    private boolean m_bNeedToGetShareText = true;
    /**
     * Resource id of the upload in progress, so the cancel button can stop it; -1 means no upload
     * is tracked.
     */
    private int m_uploadResId = -1;

    // data
    private Handler m_handler = null;
    /**
     * Holds only the picture download task, so that the cancel button and onDestroy can cancel it.
     */
    private AsyncTaskCompat<Object, Object, Object> m_asyncTask = null;

    private ShareEditPageParam m_param = null;
    private ShareRecordParam m_shareRecordParam = null;
    private ShareCompanyParam m_shareCompanyParam = null;
    /**
     * Set when the share client reports success or cancel. The next showInputMethod call clears it
     * and skips the keyboard once, when the page resumes after the share client returns.
     */
    private boolean m_isNeedToIgnoreShowInputMethod = false;

    /**
     * Set after EvShare.share for targets other than SINA, TENCENT and QZONE. It makes onPause
     * hide the progress view, and hideUploadAndShareView clears it.
     */
    private boolean mIsStepShareToSNS = false; // if previous step(upload or download) is successful, and
                                               // going to step share...

    private OnClickListener m_onClickShareListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // While the content-loading hint is shown the text is not ready yet, so clicks are
            // ignored instead of starting a share with missing data.
            if (isProcessingHintViewShowing()) { // 正在运行时
                return;
            }

            if (m_weiboType == EvWeiboType.WEIBO_TYPE_NONE) {
                EvToast.show(m_context, "请先选择微博类型!");
                return;
            }

            // For record shares a missing ShareRecordParam ends the page with a parameter error.
            // Otherwise the statistic event is logged before the upload or download starts.
            if (m_param.shareSrcType == ShareDataType.SRC_TYPE_RECORD) {
                if (m_shareRecordParam == null) {
                    m_failType = ShareEditUtil.FAIL_SHARE_PARAM_ERROR;
                    doOnFail();
                } else {
                    onShareEvent();

                    shareRecord();
                }

            } else if (m_shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC) {
                // For text with picture the picture URL always comes from the page parameter. For
                // member dynamics, m_picUrl was filled by the D826 response.
                m_picUrl = m_param.picUrl;
                sharePicAndText();
            } else if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
                onShareEvent();

                m_picUrl = m_param.picUrl;
                shareCompany();
            } else if (m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {
                onShareEvent();

                shareMemberDynamic();
            }
        }

    };

    // 录音上传监听
    private IOnLoadListener mOnRecordUploadListener = new IOnLoadListener() {

        @Override
        public void onLoad(BaseLoadResult result) {

            // Progress formulas: during upload, curPercent is halved, so 3 MB of 4 MB gives 75 and
            // then 37. During download, curPercent / 3 is added to a base of 50 after an upload or
            // 0 otherwise, so 60 gives 70 or 20. A totalSize of 0 is skipped to avoid dividing by
            // zero. Ready and Cancel events only log.
            if (result != null) {
                if (result.status == LoadStatus.LoadStatus_Ready) {
                    if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                        EvLog.v(TAG, "已经上传失败");
                    }
                } else if (result.status == LoadStatus.LoadStatus_Loading) {
                    if (0 != result.totalSize) {
                        int curPercent = (int) (100 * result.curSize / result.totalSize);
                        if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL) {
                            EvLog.v(TAG, "canceled......");
                        } else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                            EvLog.v(TAG, "已经上传失败");
                        } else {
                            if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD) { // 上传进度为0-50
                                m_percent = curPercent / 2;
                                m_uploadAndShareView.setProgress(m_percent / 100.0f);
                            } else if (m_loadType == ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC) { // 下载分享进度
                                m_percent = (m_bNeedToUploadRecord ? 50 : 0) + curPercent / 3;
                                m_uploadAndShareView.setProgress(m_percent / 100.0f);
                            }
                        }
                    }
                } else if (result.status == LoadStatus.LoadStatus_Cancel) {
                    if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                        EvLog.v(TAG, "已经上传失败");
                    }
                } else if (result.status == LoadStatus.LoadStatus_Error) {

                    if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL) {
                        EvLog.v(TAG, "canceled......");
                    } else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                        EvLog.v(TAG, "已经上传失败");
                    } else if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD) { // 上传时出错
                        m_failType = ShareEditUtil.FAIL_UPLOAD_ERROR;
                        doOnFail();
                    } else { // 下载分享出错，直接分享
                        // A failure in the download stage does not end the page; the share goes
                        // ahead with whatever m_picPath holds.
                        shareToWeibo();
                    }
                } else if (result.status == LoadStatus.LoadStatus_Complete) {
                    if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL) {
                        EvLog.v(TAG, "canceled......");
                    } else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                        EvLog.v(TAG, "已经上传失败");
                    } else if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD) { // 上传成功，开始分享
                        // After the upload, the stage switches to download and the new recordId is
                        // looked up from the uploaded resId, because the D532 request sends that
                        // id. The D532 handler then sees m_recordUploaded as false and continues
                        // with downloadPic.
                        m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
                        m_uploadAndShareView.setHintText("正在分享...");
                        m_shareRecordParam.recordId = ResManager.getInstance()
                                .getRecordExtendIdWithResId(m_shareRecordParam.resId);

                        requestRecordShareScorePic();
                    } else { // 下载分享结束，开始分享
                        shareToWeibo();
                    }

                }
            }
        }
    };

    /**
     * Follows the same rules as mOnRecordUploadListener for LoadEventHandler updates. CONNECT and
     * PAUSE only log, UPDATE uses the same two progress formulas, and COMPLETE and ERROR advance
     * or fail the flow in the same way.
     */
    private LoadEventHandler.IOnLoadListener m_onLoadListener = new LoadEventHandler.IOnLoadListener() {

        @Override
        public void onLoadUpdate(UpdateType updateType, KeyData data, long iProgress,
                long iProgressMax, String szError) {
            if (updateType == UpdateType.TYPE_CONNECT) {
                if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                    EvLog.v(TAG, "已经上传失败");
                }
            } else if (updateType == UpdateType.TYPE_UPDATE) {

                if (0 != iProgressMax) {
                    int curPercent = (int) (100 * iProgress / iProgressMax);
                    if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL) {
                        EvLog.v(TAG, "canceled......");
                    } else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                        EvLog.v(TAG, "已经上传失败");
                    } else {
                        if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD) { // 上传进度为0-50
                            m_percent = curPercent / 2;
                            m_uploadAndShareView.setProgress(m_percent / 100.0f);
                        } else if (m_loadType == ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC) { // 下载分享进度
                            m_percent = (m_bNeedToUploadRecord ? 50 : 0) + curPercent / 3;
                            m_uploadAndShareView.setProgress(m_percent / 100.0f);
                        }
                    }
                }
            } else if (updateType == UpdateType.TYPE_PAUSE) {
                if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                    EvLog.v(TAG, "已经上传失败");
                }
            } else if (updateType == UpdateType.TYPE_COMPLETE) {
                if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL) {
                    EvLog.v(TAG, "canceled......");
                } else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                    EvLog.v(TAG, "已经上传失败");
                } else if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD) { // 上传成功，开始分享
                    m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
                    m_uploadAndShareView.setHintText("正在分享...");
                    m_shareRecordParam.recordId = ResManager.getInstance()
                            .getRecordExtendIdWithResId(m_shareRecordParam.resId);

                    requestRecordShareScorePic();
                } else { // 下载分享结束，开始分享
                    shareToWeibo();
                }
            } else if (updateType == UpdateType.TYPE_ERROR) {

                if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL) {
                    EvLog.v(TAG, "canceled......");
                } else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR) {
                    EvLog.v(TAG, "已经上传失败");
                } else if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD) { // 上传时出错
                    m_failType = ShareEditUtil.FAIL_UPLOAD_ERROR;
                    doOnFail();
                } else { // 下载分享出错，直接分享
                    shareToWeibo();
                }

            }
        }

    };

    // 取分享文案和下载图片地址
    private IDataListener m_dataListener = new IDataListener() {
        // DataProxy delivers responses here and each one is matched by mMsgID. Every matched
        // branch hides the loading hint and clears m_bNeedToGetShareText. A non-zero error code
        // shows the server's message and ends the page with the share-text failure reason.
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

            if (recvInfo.mMsgID.equals("D532")) {
                hideHintView();

                // Clearing the flag here means later resumes do not request the record content
                // again.
                m_bNeedToGetShareText = false;
                if (nErrorCode != 0) {

                    EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);

                    m_failType = ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
                    doOnFail();
                } else {

                    // The replay URL and score picture URL are stored in both branches below:
                    // getWeiboLinkUrl and getShareText use the first, and downloadPic and
                    // shareToSNS use the second.
                    m_recordRepalyUrl = recvInfo.mXmlInfo.getBodyAttribute("kmreplayurl");
                    EvLog.i(TAG, "repalyurl=" + m_recordRepalyUrl);
                    m_picUrl = recvInfo.mXmlInfo.getBodyAttribute("scorepicurl");

                    // If the server gives no title, one is built from the customer name and the
                    // song name, which falls back to the server's songname. For a name A, song S
                    // and score 95 it becomes A演唱《S》得了95分; with an empty score the part from 得了 on
                    // is left out.
                    if (m_recordUploaded) {
                        String m_TextRequested = recvInfo.mXmlInfo.getBodyAttribute("desc");
                        String songName = m_shareRecordParam.songName;
                        if (EvStringUtil.isEmpty(songName)) {
                            songName = recvInfo.mXmlInfo.getBodyAttribute("songname");
                        }
                        m_title = recvInfo.mXmlInfo.getBodyAttribute("title");
                        if (EvStringUtil.isEmpty(m_title)) {
                            m_title = EvAppState.getInstance().getCustomerState().getCustomName()
                                    + "演唱《" + songName + "》"; // 标题
                            if (!EvStringUtil.isEmpty(m_shareRecordParam.score)) {
                                m_title = m_title + "得了";
                                m_title = m_title + m_shareRecordParam.score;
                                m_title = m_title + "分";
                            }
                        }

                        m_editText.setText(m_title);
                        m_editText.setSelection(0);

                        EvLog.i(TAG, "m_TextRequested=" + m_TextRequested + ",title=" + m_title);
                    } else if (m_failType != ShareEditUtil.FAIL_SHARE_CANCEL) {
                        downloadPic(m_picUrl);
                    }

                }
            } else if (recvInfo.mMsgID.equals("D538")) {
                hideHintView();
                m_bNeedToGetShareText = false;
                if (nErrorCode != 0) {

                    EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);

                    m_failType = ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
                    doOnFail();
                } else {
                    String m_TextRequested = recvInfo.mXmlInfo.getBodyAttribute("desc");
                    String songName = m_shareRecordParam.songName;
                    if (EvStringUtil.isEmpty(songName)) {
                        songName = recvInfo.mXmlInfo.getBodyAttribute("songname");
                    }
                    m_title = EvAppState.getInstance().getCustomerState().getCustomName() + "演唱《"
                            + songName + "》"; // 标题
                    if (!EvStringUtil.isEmpty(m_shareRecordParam.score)) {
                        m_title = m_title + "得了";
                        m_title = m_title + m_shareRecordParam.score;
                        m_title = m_title + "分";
                    }

                    m_editText.setText(m_title);
                    m_editText.setSelection(0);

                    EvLog.i(TAG, "m_TextRequested=" + m_TextRequested + ",title=" + m_title);
                }
            } else if (recvInfo.mMsgID.equals("D614")) {
                hideHintView();
                m_bNeedToGetShareText = false;
                if (nErrorCode != 0) {

                    EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);

                    m_failType = ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
                    doOnFail();
                } else {
                    String m_TextRequested = recvInfo.mXmlInfo.getBodyAttribute("desc");

                    if (EvStringUtil.isEmpty(m_TextRequested)) {
                        EvLog.i(TAG, "" + m_shareSrcType.ordinal());
                        m_TextRequested = getDefaultShareText();
                    }

                    m_editText.setText(m_TextRequested);
                    m_editText.setSelection(0);
                }
            } else if (recvInfo.mMsgID.equals("D826")) {
                hideHintView();
                m_bNeedToGetShareText = false;
                if (nErrorCode != 0) {

                    EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);

                    m_failType = ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
                    doOnFail();
                } else {
                    String m_TextRequested = recvInfo.mXmlInfo.getBodyAttribute("desc");

                    if (EvStringUtil.isEmpty(m_TextRequested)) {
                        EvLog.i(TAG, "" + m_shareSrcType.ordinal());
                        m_TextRequested = getDefaultShareText();
                    }

                    m_editText.setText(m_TextRequested);
                    m_editText.setSelection(0);

                    // 分享用到参数
                    m_picUrl = recvInfo.mXmlInfo.getBodyAttribute("picurl");
                    m_linkUrl = recvInfo.mXmlInfo.getBodyAttribute("jumpurl");
                }
            }
        }
    };

    /**
     * Runs on the thread that created m_handler in onCreate. Returning false lets the Handler's
     * own handleMessage run as well, as Android's Handler.Callback defines.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // The toast and full progress bar appear only when the platform name is known and the
            // target is neither QQ nor SMS. finishListener still receives 0 for every successful
            // result.
            if (message.what == EVENT_FINISH) { // 分享成功回调
                ShareResult tmpRet = (ShareResult) message.obj;

                String weiboName = EvShare.getWeiboNameCN(tmpRet.weiboType);
                if (weiboName == null) {
                } else if (tmpRet.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_QQ || tmpRet.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_SMS) {

                } else {
                    EvLog.i(TAG, "share ok!");
                    m_uploadAndShareView.setProgress(1.0f);
                    EvToast.show(m_context, "分享到" + weiboName + "成功！");
                }
                doOnSuccess();
            } else if (message.what == EVENT_FAIL) {
                ShareResult tmpRet = (ShareResult) message.obj;

                String weiboName = EvShare.getWeiboNameCN(tmpRet.weiboType);

                // A missing client gets an install hint only for the WX and YX friend and moment
                // types. This path calls doFinish directly, so finishListener is not told about
                // the failure here.
                if (tmpRet.errorType == ShareResultErrorType.ERROR_CLIENT_NOT_FOUND) {
                    if (tmpRet.weiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND || tmpRet.weiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
                        EvToast.show(m_context, "分享失败: 请先安装微信客户端!");
                        EvLog.w(TAG, "分享失败: 请先安装微信客户端!");
                    } else if (tmpRet.weiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND || tmpRet.weiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
                        EvToast.show(m_context, "分享失败: 请先安装易信客户端!");
                        EvLog.w(TAG, "分享失败: 请先安装易信客户端!");
                    }
                } else if (tmpRet.errorType == ShareResultErrorType.ERROR_REPEAT_CONTENT) {
                    EvToast.show(m_context, "分享失败: 提交的信息相同!");
                    EvLog.w(TAG, "分享失败: 提交的信息相同!");
                } else {
                    if (weiboName != null) {
                        EvToast.show(m_context, "分享到" + weiboName + "失败！");
                        EvLog.w(TAG, "share fail!");
                    }
                }
                doFinish();
            } else if (message.what == EVENT_CANCEL) { // 分享取消
                EvLog.w(TAG, "share cancel!");
                doFinish();

            } else if (message.what == EVENT_SHARE_TO_WEIBO) {
                EvLog.w(TAG, "EVENT_SHARE_TO_WEIBO");

                shareToSNS();
            }
            return false;
        }
    };

    /**
     * 创建页面
     * 
     * @param param 参数
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        // On a valid parameter the soft input mode is set to ADJUST_RESIZE so the keyboard shrinks
        // the layout. m_context is set before initPageView because the progress view is built with
        // it.
        super.onCreate(param);
        if (param != null && param instanceof ShareEditPageParam) {

            m_weiboType = ((ShareEditPageParam) param).weiboType;

            m_param = (ShareEditPageParam) param;

            m_shareRecordParam = m_param.shareRecordParam;
            m_shareCompanyParam = m_param.shareCompanyParam;
            m_shareSrcType = ((ShareEditPageParam) param).shareSrcType;
            EvLog.i(TAG, "" + m_param.picUrl);

            super.getOwnerController().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            m_isLive = true;
            m_handler = new Handler(mCallback);
            m_context = this.getContext();
            // 初始化页面视图
            initPageView();

            // 隐藏底部tab
            this.setBottomViewVisible(false);
        } else {
            // m_isLive is set here too, so that onDestroy gets past its first check. m_context
            // stays null, so the keyboard and window steps are skipped during teardown.
            m_isLive = true;
            String typeinfo = "null";
            if (param != null) {
                typeinfo = param.getClass().getSimpleName();
            }
            EvLog.w(TAG, "SharePage param error!!! must be SharePageParam, but " + typeinfo);
            EvToast.show(this.getContext(), "页面参数错误");
            this.finish();
        }
    }

    /**
     * 页面渲染到前台恢复执行
     * 
     * @param reason 恢复原因
     */
    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        EvLog.i(TAG, "share edit page resume");

        // The listener is added on every resume that has a context. Content is requested only
        // while m_bNeedToGetShareText is true. Text with picture is filled straight from the
        // parameter with no request, and onResume finishes by asking for the keyboard.
        if (m_context != null) {

            DataProxy.getInstance().addDataEventListener(m_dataListener);
            m_dataListenerEnable = true;

            if (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD
                    || m_shareSrcType == ShareDataType.SRC_TYPE_SUNG) {

                if (m_bNeedToGetShareText) {
                    delayAndRequestShareContent();
                }
            } else if (m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {

                if (m_bNeedToGetShareText) {
                    delayAndRequestShareContent();
                }
            } else if (m_shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC && m_bNeedToGetShareText) {
                m_bNeedToGetShareText = false;
                m_editText.setText(m_param.shareText);
                m_editText.setSelection(0);

                m_linkUrl = m_param.linkUrl;
            } else if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
                if (m_bNeedToGetShareText) {
                    delayAndRequestShareContent();
                }
            }

            showInputMethod();
        }
    }

    private void delayAndRequestShareContent() {

        // Sleeps 500 ms on a background thread and then calls requestShareContent from
        // onPostExecute, so the request is sent after the page has come to the front. This task is
        // not stored in m_asyncTask.
        new AsyncTaskCompat<Object, Object, Object>() {// 延时500毫秒后请求分享内容
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Object... args) {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                requestShareContent();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }.executeParallely();
    }

    /**
     * 页面渲染的事件响应，默认隐藏键盘
     */
    @Override
    protected void onPause(EvPageBase.PauseReason reason) {

        // Hides the keyboard and the loading hint. The progress view is hidden only once the share
        // step has started, so an upload or download still in progress keeps its dialog while the
        // page is paused.
        EvLog.i(TAG, "share edit page  pause");
        if (m_context != null) {
            InputMethodManager inputManager = (InputMethodManager) m_context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m_editText != null) {
                inputManager.hideSoftInputFromWindow(m_editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                m_editText.clearFocus();
            }

            hideHintView();
        }

        if (mIsStepShareToSNS) {
            hideUploadAndShareView();
        }

        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        // m_isLive is cleared below, so a second onDestroy call returns here without doing the
        // teardown again.
        if (!m_isLive) {
            EvLog.v(TAG, "onDestroy, isLive = " + m_isLive);
            return;
        }

        // 隐藏键盘并恢复输入法模式
        if (m_context != null) {
            InputMethodManager inputManager = (InputMethodManager) m_context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m_editText != null) {
                inputManager.hideSoftInputFromWindow(m_editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                m_editText.clearFocus();
            }

            // Switches the window back to ADJUST_PAN, undoing the ADJUST_RESIZE set in onCreate.
            super.getOwnerController().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        EvLog.v(TAG, "onDestroy, isLive = " + m_isLive);
        m_isLive = false;

        //先停止异步操作
        if (m_asyncTask != null) {
            // Cancelling the download task makes its onCancelled clear isActive, which stops
            // onPostExecute from going on to share.
            m_asyncTask.cancel(true);
        }

        if (m_handler != null) {
            // Drops pending result messages so that mCallback does not call doFinish or show
            // toasts after the page is torn down.
            m_handler.removeMessages(EVENT_FINISH);
            m_handler.removeMessages(EVENT_FAIL);
        }

        // 关闭分享和上传图片弹出框
        hideUploadAndShareView();

        if (m_dataListenerEnable) {
            DataProxy.getInstance().removeDataEventListener(m_dataListener);
            m_dataListenerEnable = false;
        }

        super.onDestroy();
    }

    /**
     * 获取最大字数，需附带链接的分享类型限制为100字，其余为140字。
     * 
     * @return 最大字数
     */
    private int getFilterNumWithoutUrl() {
        // Record, sung, member dynamic and text-with-picture shares allow 100 characters. Company
        // info and any other type allow 140.
        return (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD
                || m_shareSrcType == ShareDataType.SRC_TYPE_SUNG
                || m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO
                || m_shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC ? 100 : 140);
    }

    /**
     * 返回键更改为“返回”.
     */
    @Override
    protected boolean onBackKeyClick() {

        // Notifies the caller with 1 and closes the page. Returning true consumes the key.
        if (m_param != null && m_param.finishListener != null) {
            m_param.finishListener.onEvent(1);
        }

        doFinish();
        return true;
    }

    private void showHintView(String text) {
        // The loading hint is shown only while the page is resumed, and hidden only while it is
        // live, so callbacks that arrive late do not touch a page that is gone.
        if (isResume()) {
            showProcessingHintView(text);
        }
    }

    private void hideHintView() {
        if (m_isLive) {
            hideProcessingHintView();
        }
    }

    private void showInputMethod() {
        EvLog.i(TAG, "..." + m_isNeedToIgnoreShowInputMethod);
        // Skips the keyboard once after a share client returns, then clears the flag so the next
        // resume shows the keyboard again.
        if (m_isNeedToIgnoreShowInputMethod) {// fix problem: 点击取消，输入法弹出
            m_isNeedToIgnoreShowInputMethod = false;
        } else {
            InputMethodManager inputManager = (InputMethodManager) m_context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(m_editText, 0);
        }
    }

    @SuppressWarnings("unused")
    private void hideInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) m_context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
    }

    /**
     * 初始化页面.
     */
    private void initPageView() {

        setContentView(R.layout.share_edit_page);

        m_editText = (EditText) findViewById(R.id.content);
        m_countView = (TextView) findViewById(R.id.count);
        // Starts at 140 whatever the limit is; the first text change replaces it with the
        // remaining count. With a limit of 100 and 30 characters typed, it reads 还可输入70.
        m_countView.setText("140");
        // 黑字
        m_countView.setTextColor(Color.BLACK);
        m_editText.setTextColor(Color.BLACK);

        // edit 监听输入事件
        m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getFilterNumWithoutUrl()) });
        m_editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The share button is enabled only while the edit box has text.
                if (s.length() > 0) {

                    m_topView.getRightButton().setEnabled(true);
                } else {
                    m_topView.getRightButton().setEnabled(false);
                }

                String textContent = "还可输入" + (getFilterNumWithoutUrl() - s.length());
                m_countView.setText(textContent);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        m_uploadAndShareView = new UploadingHintView(m_context);
        hideUploadAndShareView();
        m_uploadAndShareView.setOnCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // During upload the tracked upload is cancelled. During download the task is
                // cancelled after cancelShare. Both paths set FAIL_SHARE_CANCEL, so late callbacks
                // only log. When m_loadType is 0, the click does nothing.
                if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD) {
                    RecordUploadManager.getInstance().cancelUpload(m_uploadResId);
                    m_uploadResId = -1;
                    cancelShare();
                } else if (m_loadType == ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC) {
                    EvLog.w(TAG, "cancel down load");
                    cancelShare();
                    if (m_asyncTask != null) {
                        m_asyncTask.cancel(true);
                    }
                }

            }
        });
        m_uploadAndShareView.setProgress(0);

        m_topView.getRightButton().setText("分享");
        m_topView.getRightButton().setOnClickListener(m_onClickShareListener);

        this.setBottomViewVisible(false);

        // The left button behaves like the back key: the listener gets 1 and the page closes.
        m_topView.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_param.finishListener != null) {
                    m_param.finishListener.onEvent(1);
                }
                doFinish();
            }
        });
    }

    /**
     * Text with picture is not listed because onResume fills it directly from the parameter.
     */
    private void requestShareContent() {
        if (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD
                || m_shareSrcType == ShareDataType.SRC_TYPE_SUNG) {
            requestRecordShareContent();
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
            requestCompanyShareContent();
        }
        else if (m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {
            requestMemberDynamicShareContent();
        }

    }

    private void requestRecordShareContent() {
        // A non-null recordId means the record is already on the server, so D532 is requested at
        // once. Otherwise a positive resId sends D538 with the share code and song details. The
        // hint is shown in both cases.
        if (m_shareRecordParam != null) {
            int resId = m_shareRecordParam.resId;
            String recordId = m_shareRecordParam.recordId;
            if (recordId != null) {
                m_recordUploaded = true;
            } else {
                if (resId > 0) {
                    m_recordUploaded = false;
                }
            }

            if (m_recordUploaded) {

                requestRecordShareScorePic();
            } else {
                RequestParam reqParam = new RequestParam();
                reqParam.mMsgID = "D538";

                if (recordId == null) {

                    reqParam.mRequestMap.put("recordsharecode", m_shareRecordParam.shareCode);
                }

                reqParam.mRequestMap.put("songid", m_shareRecordParam.songId);
                reqParam.mRequestMap.put("songname", m_shareRecordParam.songName);
                reqParam.mRequestMap.put("scores", m_shareRecordParam.score);
                reqParam.mRequestMap.put("granttype", getGrantType());
                reqParam.mRequestMap.put("customerid", EvAppState.getInstance()
                        .getCustomerState().getCustomID());

                DataProxy.getInstance().requestData(reqParam);
            }

            showHintView("正在加载分享内容...");
        }
    }

    /**
     * Sends D532 for m_shareRecordParam.recordId. It is called from requestRecordShareContent on
     * resume and again after an upload completes.
     */
    private void requestRecordShareScorePic() {
        EvLog.v(TAG, "to requestScorePic");
        RequestParam reqParam = new RequestParam();

        reqParam.mMsgID = "D532";

        reqParam.mRequestMap.put("soundrecordid", m_shareRecordParam.recordId);
        reqParam.mRequestMap.put("granttype", getGrantType());
        DataProxy.getInstance().requestData(reqParam);
    }

    private void requestCompanyShareContent() {

        if (m_shareCompanyParam != null) {
            RequestParam reqParam = new RequestParam();
            reqParam.mMsgID = "D614";
            reqParam.mRequestMap.put("companyid", m_shareCompanyParam.companyId);
            DataProxy.getInstance().requestData(reqParam);

            showHintView("正在加载分享内容...");
        }
    }

    private void requestMemberDynamicShareContent() {

        if (m_param.memberDynamicId != null) {
            RequestParam reqParam = new RequestParam();
            reqParam.mMsgID = "D826";
            reqParam.mRequestMap.put("id", m_param.memberDynamicId);
            reqParam.mRequestMap.put("granttype", getGrantType());
            DataProxy.getInstance().requestData(reqParam);

            showHintView("正在加载分享内容...");
        }
    }

    /**
     * Maps the target type to the grant type string sent with requests. Types not listed, such as
     * NONE, QQ and KME_CLOUD, give null.
     */
    private String getGrantType() {
        String ret = null;
        if (m_weiboType == EvWeiboType.WEIBO_TYPE_SINA) {
            ret = "0";
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_TENCENT) {
            ret = "1";
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_QZONE) {
            ret = "4";
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND) {
            ret = "5";
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
            ret = "9";
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_SMS) {
            ret = "6";
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND) {
            ret = "10";
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
            ret = "11";
        }
        return ret;
    }

    /**
     * The name is the source-type prefix, the URL's hashCode and .jpg. The hash can be negative,
     * giving something like prefix-12345.jpg, and the same URL always maps to the same file. Sung
     * and other unlisted types return null, which makes the download fail.
     */
    private String getLocalFileNameForDownload(String url) {

        String fileName = null;

        String fileNamePrefix = ShareEditUtil.getPicPrefixWithSrcSubType(m_param.shareSrcType);
        if (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD) {
            fileName = fileNamePrefix + String.valueOf(url.hashCode()) + ".jpg";
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC) {
            fileName = fileNamePrefix + String.valueOf(url.hashCode()) + ".jpg";
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
            fileName = fileNamePrefix + String.valueOf(url.hashCode()) + ".jpg";
        }

        else if (m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {
            fileName = fileNamePrefix + String.valueOf(url.hashCode()) + ".jpg";
        }

        return fileName;
    }

    /**
     * Record shares need only a record parameter. The other listed types need a non-empty
     * m_picUrl.
     */
    private boolean isNeedToDownloadPic() {

        boolean ret = false;
        if (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD) {
            if (m_shareRecordParam != null) {
                ret = true;
            }
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC) {
            if (!EvStringUtil.isEmpty(m_picUrl)) {
                ret = true;
            }
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
            if (!EvStringUtil.isEmpty(m_picUrl)) {
                ret = true;
            }
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {
            if (!EvStringUtil.isEmpty(m_picUrl)) {
                ret = true;
            }
        }
        return ret;
    }

    private void downloadPic(final String url) {

        // These targets are shared with m_picUrl only. For other targets such as SINA, TENCENT or
        // QQ, the picture is downloaded when needed and a URL is present.
        if (m_weiboType == EvWeiboType.WEIBO_TYPE_QZONE || m_weiboType == EvWeiboType.WEIBO_TYPE_SMS
                || m_weiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND
                || m_weiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT
                || m_weiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND
                || m_weiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {// 这些类型不用下载图片
            shareToWeibo();
        } else {
            if (isNeedToDownloadPic() && !EvStringUtil.isEmpty(url)) {
                m_asyncTask = new AsyncTaskCompat<Object, Object, Object>() {

                    boolean isActive = true;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Object doInBackground(Object... args) {
                        if (url == null || url.length() == 0) {
                            EvLog.w(TAG, "url is null");
                            m_picPath = null;
                        } else {
                            String tmpPathString = EvFilePath.getLocalFileDir();

                            // A null file name leaves m_picPath null, and onPostExecute then fails
                            // the share with the picture reason.
                            String fileName = getLocalFileNameForDownload(url);
                            EvLog.i(TAG, "filename=" + fileName);
                            if (fileName == null) {
                                m_picPath = null;
                            } else {
                                String fileAbsUrl = tmpPathString + fileName;

                                BaseDownloadParam param = new BaseDownloadParam();
                                param.url = url;
                                param.localPath = fileAbsUrl;
                                param.encodeUrlEnable = false;
                                // A failed download deletes its partial file. checkPicType then
                                // checks the downloaded path before it is used for sharing.
                                param.deleteIfFailEnable = true;

                                m_picPath = HttpDownloadManager.getInstance().downloadSync(param);
                                m_picPath = ShareEditUtil.checkPicType(m_picPath);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // The task was cancelled: cancelShare marks the share as cancelled and
                        // nothing is posted.
                        if (!isActive) {
                            cancelShare();
                            return;
                        }

                        if (m_picPath == null) {
                            m_failType = ShareEditUtil.FAIL_SHARE_PIC_ERROR;
                            doOnFail();
                        } else {

                            // Moves progress halfway to 100. From 70 it gives 70 + 15 = 85, and
                            // from 0 it gives 50.
                            m_percent = m_percent + (100 - m_percent) / 2;
                            m_uploadAndShareView.setProgress(m_percent / 100.0f);
                            shareToWeibo();
                        }

                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        isActive = false;
                    }
                };
                m_asyncTask.executeParallely();
            } else {
                if (m_weiboType == EvWeiboType.WEIBO_TYPE_SMS) {

                }
                // No picture is needed or no URL is known, so the share goes ahead with m_picPath
                // unchanged.
                shareToWeibo();
            }
        }
    }

    private String getShareText() {
        // Empty text gets a default: a company sentence with the company name, or a fixed greeting
        // for other types. A non-empty record share to SMS, SINA or TENCENT is replaced by the
        // title, a space and the replay URL. Member dynamic text gets a space and m_linkUrl added,
        // so hi becomes hi followed by the link.
        m_shareText = m_editText.getText().toString();

        if (EvStringUtil.isEmpty(m_shareText)) {
            if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
                m_shareText = String
                        .format("手机安装【K米】就可以在 %s 里用手机点歌、包厢互动、下载录音、分享歌曲等，玩法多多！http://m.share-host.example/a",
                                m_param.shareCompanyParam.companyName);
            } else {
                m_shareText = "欢迎使用K米软件，@K米网，http://www.share-host.example";
            }

        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD) {
            if (m_weiboType == EvWeiboType.WEIBO_TYPE_SMS || m_weiboType == EvWeiboType.WEIBO_TYPE_SINA
                    || m_weiboType == EvWeiboType.WEIBO_TYPE_TENCENT) {
                m_shareText = m_title + " " + m_recordRepalyUrl;
            }
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {
            m_shareText = m_shareText + " " + m_linkUrl;
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC) {
        }
        return m_shareText;
    }

    private String getDefaultShareText() {
        // Only company info has a default text; the other types return null.
        String defaultShareText = null;
        if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
            defaultShareText = String
                    .format("手机安装【K米】就可以在 %s 里用手机点歌、包厢互动、下载录音、分享歌曲等，玩法多多！http://m.share-host.example/a",
                            m_param.shareCompanyParam.companyName);
        }

        EvLog.i(TAG, "text=" + defaultShareText);

        return defaultShareText;
    }

    private String getShareTitle() {
        String title = null;

        // Priority: the parameter's shareTitle, then the built m_title for record and sung shares,
        // then a fixed name. An empty result also falls back to the fixed name.
        if (!EvStringUtil.isEmpty(m_param.shareTitle)) {
            title = m_param.shareTitle;
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD
                || m_shareSrcType == ShareDataType.SRC_TYPE_SUNG) {
            title = m_title;
        } else {
            title = "K米";
        }

        if (EvStringUtil.isEmpty(title)) {
            title = "K米";
        }

        return title;
    }

    private String getWeiboLinkUrl() {
        String url = null;
        // Record shares link to the replay URL, except SMS, which gets null. Text-with-picture and
        // member dynamic shares use m_linkUrl, company info uses a fixed link, and the other types
        // get null.
        if (m_shareSrcType == ShareDataType.SRC_TYPE_RECORD) {
            if (m_weiboType == EvWeiboType.WEIBO_TYPE_SMS) {
                url = null;
            } else {
                url = m_recordRepalyUrl;
            }
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC) {
            url = m_linkUrl;
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) {
            url = m_linkUrl;
        } else if (m_shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
            url = "http://m.share-host.example/a";
        }

        return url;
    }

    private void shareToWeibo() {

        // Goes through the handler so that shareToSNS runs on m_handler's thread, whichever
        // callback thread calls this.
        m_handler.sendEmptyMessage(EVENT_SHARE_TO_WEIBO);
    }

    private void shareToSNS() {
        String text = getShareText();

        ShareContentParam tmpShareParam = new ShareContentParam();
        tmpShareParam.weiboType = m_weiboType;
        tmpShareParam.srcType = m_shareSrcType;
        tmpShareParam.text = text;
        tmpShareParam.url = getWeiboLinkUrl();

        tmpShareParam.title = getShareTitle();
        // titleUrl always repeats the link URL chosen above.
        tmpShareParam.titleUrl = tmpShareParam.url;
        tmpShareParam.picPath = m_picPath;
        tmpShareParam.picUrl = m_picUrl;
        tmpShareParam.listener = new IOnShareListener() {
            @Override
            public void onShare(ShareResult shareResult) {// 分享回调

                EvLog.i(TAG, "type=" + shareResult.weiboType.name() + "," + shareResult.isSuccess);
                if (shareResult.isSuccess || shareResult.isCanceled) {
                    m_isNeedToIgnoreShowInputMethod = true;
                }

                Message msg = new Message();
                // A cancel wins over success, so a result flagged as both is handled as
                // EVENT_CANCEL. A result that is neither becomes EVENT_FAIL.
                msg.what = (shareResult.isCanceled ? EVENT_CANCEL
                        : shareResult.isSuccess ? EVENT_FINISH : EVENT_FAIL);
                msg.obj = shareResult;
                m_handler.sendMessage(msg);
            }
        };
        EvLog.i(TAG, "weiboType=" + tmpShareParam.weiboType.toString());
        EvLog.i(TAG, "srcType=" + tmpShareParam.srcType.toString());
        EvLog.i(TAG, "text=" + tmpShareParam.text);
        EvLog.i(TAG, "url=" + tmpShareParam.url);
        EvLog.i(TAG, "title=" + tmpShareParam.title);
        EvLog.i(TAG, "titleUrl=" + tmpShareParam.titleUrl);
        EvLog.i(TAG, "picPath=" + tmpShareParam.picPath);
        EvLog.i(TAG, "picUrl=" + tmpShareParam.picUrl);
        EvShare.share(tmpShareParam);

        // For targets other than these three, the flag is set so that the next onPause hides the
        // progress dialog while the share client is in front.
        if (m_weiboType == EvWeiboType.WEIBO_TYPE_SINA || m_weiboType == EvWeiboType.WEIBO_TYPE_TENCENT || m_weiboType == EvWeiboType.WEIBO_TYPE_QZONE) {

        } else {
            mIsStepShareToSNS = true;
        }
    }

    private void shareRecord() {

        int resId = m_shareRecordParam.resId; // 本地录音
        String recordId = m_shareRecordParam.recordId;// 已上传录音

        // Neither a recordId nor a positive resId means there is nothing to share, so the page
        // ends with a parameter error.
        if (!ShareEditUtil.isStringNotNull(recordId) && resId <= 0) {
            m_failType = ShareEditUtil.FAIL_SHARE_PARAM_ERROR;
            doOnFail();
            EvLog.w(TAG, "m_recordId=" + recordId + ",m_resId=" + resId);
            return;
        }

        m_uploadAndShareView.show();
        m_uploadAndShareView.setProgress(0);
        m_percent = 0;
        // Clearing m_failType removes any earlier cancel or error mark, so the load callbacks
        // advance the flow again.
        m_failType = 0;
        m_bNeedToUploadRecord = (recordId == null && resId > 0);

        if (recordId == null && resId > 0) { // 没有录音编号，先上传本地录音
            m_loadType = ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD;
            m_uploadAndShareView.setHintText("正在上传...");
            m_uploadResId = resId;
            RecordUploadManager.getInstance().upload(resId, mOnRecordUploadListener);
        } else if (recordId != null) { // 已有录音编号，直接分享
            m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
            m_uploadAndShareView.setHintText("正在分享...");
            // Already uploaded: m_picUrl holds the score picture URL from the D532 response
            // received on resume.
            downloadPic(m_picUrl);
        }
    }

    private void sharePicAndText() {
        // Same setup as shareCompany and shareMemberDynamic: the dialog is reset to 0 and the flow
        // goes straight to the download stage.
        m_uploadAndShareView.show();
        m_uploadAndShareView.setProgress(0);
        m_percent = 0;

        m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
        m_uploadAndShareView.setHintText("正在分享...");
        downloadPic(m_picUrl);
    }

    private void shareCompany() {
        m_uploadAndShareView.show();
        m_uploadAndShareView.setProgress(0);
        m_percent = 0;

        m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
        m_uploadAndShareView.setHintText("正在分享...");

        EvLog.i(TAG, "url=" + m_picUrl);
        downloadPic(m_picUrl);
    }

    private void shareMemberDynamic() {
        m_uploadAndShareView.show();
        m_uploadAndShareView.setProgress(0);
        m_percent = 0;

        m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
        m_uploadAndShareView.setHintText("正在分享...");

        EvLog.i(TAG, "m_picUrl=" + m_picUrl);
        downloadPic(m_picUrl);
    }

    @SuppressWarnings("unused")
    private String getRemarkOfLocalRecord(int resId) {// 录音备注
        return ResManager.getInstance().getRecordRemark(resId);
    }

    private String getFailReason() {
        // Maps m_failType to a reason suffix. 0, a cancel or any other value gives an empty
        // suffix, so FAIL_UPLOAD_ERROR produces 分享失败:上传失败 while 0 produces just 分享失败.
        return m_failType == ShareEditUtil.FAIL_GET_SHARETEXT_ERROR ? ":获取分享内容失败" : m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR ? ":上传失败"
                : m_failType == ShareEditUtil.FAIL_SHARE_PIC_ERROR ? ":图片出错" : m_failType == ShareEditUtil.FAIL_SHARE_PARAM_ERROR ? ":参数错误" : m_failType == ShareEditUtil.FAIL_SHARE_EXPIREIN_ERROR ? ":请重新登录微博" : "";
    }

    private void doOnFail() {
        // Tells the user, passes -1 to finishListener, then closes the page.
        EvToast.show(this.m_context, "分享失败" + getFailReason(), Toast.LENGTH_SHORT);
        EvLog.i(TAG, "分享失败" + getFailReason());

        if (m_param.finishListener != null) {
            m_param.finishListener.onEvent(-1);
        }

        doFinish();
    }

    private void doOnSuccess() {
        // Passes 0 to finishListener before closing.
        if (m_param.finishListener != null) {
            m_param.finishListener.onEvent(0);
        }

        doFinish();
    }

    private synchronized void doFinish() {
        // The dialog is hidden even if the page is no longer live. finish is called only while
        // m_isLive is true, which keeps a torn-down page from being finished again.
        hideUploadAndShareView();

        if (!m_isLive) {
            EvLog.v(TAG, "doFinish, m_isLive = " + m_isLive);
            return;
        }

        finish();
    }

    private void hideUploadAndShareView() {
        if (m_uploadAndShareView != null) {
            m_uploadAndShareView.hide();
        }

        mIsStepShareToSNS = false;
    }

    private void cancelShare() {
        EvLog.w(TAG, "cancel share");
        // Resetting m_loadType makes later cancel clicks do nothing, and FAIL_SHARE_CANCEL makes
        // load and data callbacks stop the flow.
        m_loadType = 0;
        hideUploadAndShareView();
        m_failType = ShareEditUtil.FAIL_SHARE_CANCEL;
    }

    private void onShareEvent() {
        // Logs a statistic only for record and company shares. A record with resId 0 or less
        // counts as a cloud share, and a positive resId counts as a local one. Targets not mapped
        // below keep the SINA app type.
        String eventId = StatisticLog.LOCAL_RECORD_SHARE_EVENT;
        String apptype = StatisticLog.WEIBO_TYPE_SINA;
        if (m_param.shareSrcType == ShareDataType.SRC_TYPE_RECORD) {
            if (m_param.shareRecordParam == null) {
                return;
            }

            if (m_param.shareRecordParam.resId <= 0) {
                eventId = StatisticLog.CLOUD_RECORD_SHARE_EVENT;
            } else {
                eventId = StatisticLog.LOCAL_RECORD_SHARE_EVENT;
            }
        } else if (m_param.shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
            eventId = StatisticLog.COMPANY_INFO_SHARE_EVENT;
        } else {
            return;
        }

        if (m_weiboType == EvWeiboType.WEIBO_TYPE_SINA) {
            apptype = StatisticLog.WEIBO_TYPE_SINA;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_QZONE) {
            apptype = StatisticLog.WEIBO_TYPE_QZONE;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_QQ) {
            apptype = StatisticLog.WEIBO_TYPE_QQ;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_TENCENT) {
            apptype = StatisticLog.WEIBO_TYPE_TENCENT_WEIBO;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND) {
            apptype = StatisticLog.WEIBO_TYPE_WX_FRIEND;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
            apptype = StatisticLog.WEIBO_TYPE_WX_MOMENT;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_SMS) {
            apptype = StatisticLog.WEIBO_TYPE_SMS;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_KME_CLOUD) {
            apptype = StatisticLog.WEIBO_TYPE_KME_CLOUD;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND) {
            apptype = StatisticLog.WEIBO_TYPE_YX_FRIEND;
        } else if (m_weiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
            apptype = StatisticLog.WEIBO_TYPE_YX_MOMENT;
        }
        StatisticLog.onWeiboShareEvent(m_context, eventId, apptype);
    }
}
