/*
 * Runs the share screen, where the user edits share text, picks one target platform and shares a
 * recording, a sung result, a picture, plain text, text with a picture or company information
 * through EvShare. onCreate reads a ShareEditPageParam and builds the view. Each onResume
 * registers m_dataListener with DataProxy and, for recording, sung and company sources, asks the
 * server for share content after a short delay; the replies fill the editor and the replay and
 * picture URLs. The share button dispatches by source type: sung results go out as one server
 * request carrying the platform token, while the other paths may upload the recording, request a
 * score picture and download the picture on a background task before calling shareToWeibo. Share
 * and login callbacks are posted as Messages to mHandler, whose callback either switches the
 * selected platform or ends the page through doFinish, which does its work once.
 */
package com.cynonex.CommonUI.page.Share;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;

import com.cynonex.CommonUI.page.Share.ShareEditUtil.ShareCompanyParam;
import com.cynonex.CommonUI.page.Share.ShareEditUtil.ShareRecordParam;
import com.cynonex.CommonUI.page.Share.ShareEditUtil.ShareResult;
import com.cynonex.CommonUI.page.Share.ShareEditUtil.ShareSrcSubType;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.IOnShareListener;
import com.cynonex.common.EvShare.EvShare.ShareContentParam;
import com.cynonex.common.EvShare.EvShare.ShareErrorType;
import com.cynonex.common.EvShare.EvShare.ShareSrcType;
import com.cynonex.common.EvShare.EvShare.ShareWeiboType;
import com.cynonex.common.EvShare.LoginListener;
import com.cynonex.common.EvShare.ShareSDK.ShareSDKUtil;
import com.cynonex.common.EvShare.ShareSDK.ShareSDkShare;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.DownloadManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadParam.DownloadSingleFileParam;
import com.cynonex.common.Load.LoadParam.UploadParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Load.LoadUnit.KeyData;
import com.cynonex.common.Load.UploadManager;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvTimeStamp;

import java.util.ArrayList;
import java.util.List;

/**
 * A page holds the state of one share attempt in its fields, from onCreate until doFinish finishes
 * it; a share is not retried after the page finishes.
 */
public class ShareEditPage extends AppPage
{
    private static String TAG = ShareEditPage.class.getSimpleName();
    
    /**
     * Codes carried in Message.arg1 rather than Message.what; the share listener in shareToWeibo
     * posts EVENT_FINISH when the result reports success and EVENT_FAIL otherwise, and mCallback
     * branches on them.
     */
    private final static int EVENT_FINISH = 1105;
    private final static int EVENT_FAIL = 1106;
    
    /**
     * arg1 code posted by mLoginListener after a successful login; arg2 is set to VALUE_SUCCESS
     * and obj holds the ShareWeiboType that logged in.
     */
    private final static int EVENT_WEIBO_LOGIN_SUCCESS = 1107;
    private final static int VALUE_SUCCESS = 1;
    private final static int VALUE_FAIL = 0;
    
    /**
     * True from onCreate until the first of doFinish or onDestroy clears it. When doFinish ended
     * the page, a later onDestroy sees false and only logs, so its keyboard, overlay, listener
     * cleanup and super.onDestroy() are skipped.
     */
    private boolean isLive;
    private Context m_context = null;
    private LinearLayout m_layout = null;
    private EditText m_editText = null;
    private TextView m_countView = null;
    private ImageView m_sinaIconView = null;
    private ImageView m_qzoneIconView = null;
    private ImageView m_tencentIconView = null;
    private ImageView m_rrIconView = null;
    private ImageView m_dbIconView = null;
    private ImageView m_wxFriendIconView = null;
    private ImageView m_wxMomentIconView = null;
    private ImageView m_SMSIconView = null;
    
    private ShareEditUtil.UploadingHintView m_uploadAndShareView = null;
    
    /**
     * The single selected target platform; WEIBO_TYPE_NONE means nothing is selected, and the
     * share button then only shows a toast.
     */
    private ShareWeiboType m_weiboType = ShareWeiboType.WEIBO_TYPE_NONE;
    /**
     * The platform for which share content was last requested; onResume compares it with
     * m_weiboType and fetches again when they differ, because the score picture request sends a
     * grant type that depends on the platform.
     */
    private ShareWeiboType m_oldWeiboType = ShareWeiboType.WEIBO_TYPE_NONE;
    private ShareSrcType m_shareSrcType = ShareSrcType.SRC_TYPE_NONE;
    
    /**
     * Final text handed to EvShare, rebuilt by getShareText on every share.
     */
    private String m_shareText = "";
    /**
     * Last "desc" attribute received from a D532, D538 or D614 reply.
     */
    private String m_TextRequested = "";
    /**
     * Replay link from the D532 reply attribute "kmreplayurl"; for recording and sung sources it
     * is appended to the share text and used as the link URL.
     */
    private String m_RecordRepalyUrl = "";
    /**
     * Local image file passed to EvShare; taken from the param for picture sources, or set by the
     * background download in downloadPic, where null means no usable image.
     */
    private String m_picPath = null;
    /**
     * Remote image address, set from the param on the share click or from the D532 "scorepicurl"
     * attribute; downloadPic fetches it when isNeedToDownloadPic says so.
     */
    private String m_picUrl = "";
    
    /**
     * Phase shown in the progress overlay: ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD or
     * LOAD_TYPE_DOWNLOAD_PIC, reset to 0 by cancelShare. The cancel button and m_onLoadListener
     * branch on it.
     */
    private int m_loadType = 0;
    /**
     * Overlay progress as a whole percentage from 0 to 100; it is divided by 100.0f before it is
     * passed to setProgress.
     */
    private int m_percent = 0;
    
    /**
     * Filled by initWeiboIcon with at most one entry, the platform preselected in the param.
     */
    private List<ShareWeiboType> m_weiboTypeList = null;
    
    /**
     * True when the current recording share began with an upload, so download progress is drawn
     * from 50 upward instead of from 0.
     */
    private boolean m_bNeedToUploadRecord = false;
    /**
     * One-shot flag for doFinish: the first call sets it, whether the share succeeded or failed,
     * and every later call only logs.
     */
    private boolean m_bFailed = false;
    /**
     * 0 or one of the ShareEditUtil FAIL_* codes. It picks the suffix of the failure toast, and
     * once it is FAIL_SHARE_CANCEL or FAIL_UPLOAD_ERROR, m_onLoadListener ignores all further
     * progress, completion and error events.
     */
    private int m_failType = 0;
    /**
     * Set by requestRecordShareContent: true when the recording already had a recordId. A D532
     * reply then only fills the editor; otherwise the reply is treated as the second step of the
     * upload flow and starts the picture download.
     */
    private boolean m_recordUploaded = false;
    /**
     * Tracks whether m_dataListener is registered, so onPause and onDestroy remove it only once.
     */
    private boolean m_DataListenerEnable = false;
    /**
     * True until share content has been received, or until the first resume for picture and text
     * sources; it stops onResume from requesting again while the platform stays the same.
     */
    private boolean m_bNeedToGetShareText = true;
    
    /**
     * Resource id returned by UploadManager for the running upload, -1 when none; the cancel
     * button uses it to stop the upload.
     */
    private int m_uploadResId = -1;
    
    private Handler mHandler = null;
    
    /**
     * The running picture download, kept so the overlay's cancel button can cancel it.
     */
    private AsyncTask<Object, Object, Object> mAsyncTask = null;
    
    /**
     * m_ShareRecordParam and m_ShareCompanyParam are copies of the sub-params of m_param; all
     * three stay null when onCreate gets another param type.
     */
    private ShareEditPageParam m_param = null;
    private ShareRecordParam m_ShareRecordParam = null;
    private ShareCompanyParam m_ShareCompanyParam = null;
    private ScrollView m_WeiboTypesLayout = null;
    
    /**
     * Builds the top-bar title: the "share" label alone while no platform is selected, otherwise
     * the label followed by "to" and the platform's Chinese name from EvShare.getWeiboNameCN.
     */
    @Override
    protected String getTitleText()
    {
        String title = "分享";
        if (m_weiboType != ShareWeiboType.WEIBO_TYPE_NONE)
        {
            title += "到" + EvShare.getWeiboNameCN(m_weiboType);
        }
        return title;
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        isLive = true;
        
        // The handler is created before any share or login callback can post to it, and it runs
        // mCallback on the thread that executes onCreate.
        mHandler = new Handler(mCallback);
        
        // Created before initPageView because initWeiboIcon clears and fills it.
        m_weiboTypeList = new ArrayList<ShareWeiboType>();
        
        m_context = getContext();
        // For any other param type m_param stays null and m_shareSrcType stays SRC_TYPE_NONE, so
        // onResume takes no branch and the share button only shows a param error toast.
        if (param instanceof ShareEditPageParam)
        {
            m_weiboType = ((ShareEditPageParam)param).weiboType;
            m_param = (ShareEditPageParam)param;
            m_ShareRecordParam = m_param.shareRecordParam;
            m_ShareCompanyParam = m_param.shareCompanyParam;
            m_shareSrcType = ((ShareEditPageParam)param).shareSrcType;
            EvLog.i(TAG, m_param.picUrl + "");
        }
        // Must follow the param copy: initPageView picks the visible icons and the text length
        // limit from m_shareSrcType and m_weiboType.
        initPageView();
        // Syncs the old type so the first resume is not counted as a platform change; the first
        // fetch is still triggered because m_bNeedToGetShareText starts true.
        m_oldWeiboType = m_weiboType;
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        EvLog.i(TAG, "share edit page resume");
        
        // The bottom bar is hidden on every resume as well as at init.
        setBottomViewVisible(false);
        m_editText.clearFocus();
        // Registered on every resume and removed in onPause, so server replies that arrive while
        // the page is paused are not handled here.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        m_DataListenerEnable = true;
        
        EvLog.i(TAG, m_oldWeiboType.name() + "==>" + m_weiboType.name());
        // m_param is non-null in every branch below, because m_shareSrcType leaves SRC_TYPE_NONE
        // only when onCreate received a ShareEditPageParam.
        if ((m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD)
                || (m_shareSrcType == ShareSrcType.SRC_TYPE_SUNG))
        {
            // Fetches on the first resume, or when the platform changed since the last fetch, for
            // example after a login started from an icon switched the selection while the page was
            // paused.
            if (this.m_bNeedToGetShareText || m_oldWeiboType != m_weiboType)
            {
                m_oldWeiboType = m_weiboType;
                delayAndRequestShareContent();
            }
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_PIC && m_bNeedToGetShareText)
        {
            m_bNeedToGetShareText = false;
            m_editText.setText("");
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT && m_bNeedToGetShareText)
        {
            m_bNeedToGetShareText = false;
            m_editText.setText(m_param.shareText);
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT_PIC && m_bNeedToGetShareText)
        {
            m_bNeedToGetShareText = false;
            m_editText.setText(m_param.shareText);
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO)
        {
            if (this.m_bNeedToGetShareText || m_oldWeiboType != m_weiboType)
            {
                m_oldWeiboType = m_weiboType;
                delayAndRequestShareContent();
            }
        }
    }
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        EvLog.i(TAG, "share edit page  pause");
        
        // The keyboard is hidden and the processing overlay dismissed before the page goes to the
        // background.
        InputMethodManager imm = (InputMethodManager)m_context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m_editText != null)
        {
            imm.hideSoftInputFromWindow(m_editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            m_editText.clearFocus();
        }
        hideHintView();
        
        // 移除页面网络监听
        if (m_DataListenerEnable)
        {
            DataProxy.getInstance().removeDataEventListener(m_dataListener);
            m_DataListenerEnable = false;
        }
        
        super.onPause(reason);
    }
    
    @Override
    protected void onDestroy()
    {
        // False here means doFinish already called finish(), so only a log line is written.
        if (!isLive)
        {
            EvLog.v(TAG, "onDestroy, isLive = " + isLive);
        }
        else
        {
            EvLog.v(TAG, "onDestroy, isLive = " + isLive);
            isLive = false;
            InputMethodManager imm = (InputMethodManager)m_context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m_editText != null)
            {
                imm.hideSoftInputFromWindow(m_editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                m_editText.clearFocus();
            }
            
            if (m_uploadAndShareView != null)
            {
                // Hides the upload overlay before the page's own teardown.
                hideUploadAndShareView();
            }
            
            // super.onDestroy() runs before the hint is hidden and the data listener removed.
            super.onDestroy();
            hideHintView();
            
            // 移除页面网络监听
            if (m_DataListenerEnable)
            {
                DataProxy.getInstance().removeDataEventListener(m_dataListener);
                m_DataListenerEnable = false;
            }
        }
    }
    
    /**
     * Returns the maximum number of characters the editor accepts. Recording and sung sources
     * allow 100, or 90 when WEIBO_TYPE_DOUBAN is selected; text and text-with-picture sources
     * allow 100; every other source, including picture and company, allows 140.
     */
    private int getFilterNumWithoutUrl()
    {
        int num = 100;
        if (m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD
                || m_shareSrcType == ShareSrcType.SRC_TYPE_SUNG)
        {
            if (m_weiboType == ShareWeiboType.WEIBO_TYPE_DOUBAN)
            {
                num = 90;
            }
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT
                || m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT_PIC)
        {
            num = 100;
        }
        else
        {
            num = 140;
        }
        return num;
    }
    
    /**
     * Maps the tapped icon to a platform, ignores unknown views and re-taps of the current
     * platform, and selects the platform at once when EvShare reports a login. Otherwise it starts
     * a login, and the selection changes only later, when mLoginListener posts
     * EVENT_WEIBO_LOGIN_SUCCESS to mHandler.
     */
    private OnClickListener m_onClickIconListener = new OnClickListener()
    {
        
        @Override
        public void onClick(View view)
        {
            ShareWeiboType newType = ShareWeiboType.WEIBO_TYPE_NONE;
            if (view.getId() == R.id.sina)
            {
                newType = ShareWeiboType.WEIBO_TYPE_SINA;
            }
            else if (view.getId() == R.id.qzone)
            {
                newType = ShareWeiboType.WEIBO_TYPE_QZONE;
            }
            else if (view.getId() == R.id.tencent)
            {
                newType = ShareWeiboType.WEIBO_TYPE_TENCENT;
            }
            else if (view.getId() == R.id.renren)
            {
                newType = ShareWeiboType.WEIBO_TYPE_RENREN;
            }
            else if (view.getId() == R.id.douban)
            {
                newType = ShareWeiboType.WEIBO_TYPE_DOUBAN;
            }
            else if (view.getId() == R.id.wechat_friend)
            {
                newType = ShareWeiboType.WEIBO_TYPE_WX_FRIEND;
            }
            else if (view.getId() == R.id.wechat_moment)
            {
                newType = ShareWeiboType.WEIBO_TYPE_WX_MOMENT;
            }
            else if (view.getId() == R.id.sms)
            {
                newType = ShareWeiboType.WEIBO_TYPE_SMS;
            }
            else
            {
                return;
            }
            
            if (newType == ShareWeiboType.WEIBO_TYPE_NONE)
            {
                return;
            }
            
            if (m_weiboType == newType)
            {
                return;
            }
            
            if (EvShare.isLogin(newType) == false)
            {
                EvShare.Login(newType, mLoginListener);
            }
            else
            {
                switchWeiboShareType(newType);
            }
        }
    };
    
    /**
     * The processing overlay is shown only while the page is resumed, so a delayed request that
     * fires after a pause does not show it. The share button checks this overlay to refuse taps
     * while content is loading.
     */
    private void showHintView(String text)
    {
        if (this.isResume())
        {
            showProcessingHintView(text);
        }
    }
    
    private void hideHintView()
    {
        hideProcessingHintView();
    }
    
    /**
     * Stores the selection and persists the enum ordinal as a string through
     * EvAppState.setGrantTypeList, so reordering the ShareWeiboType constants changes the stored
     * value.
     */
    private void setWeiboType(ShareWeiboType type)
    {
        m_weiboType = type;
        EvAppState.setGrantTypeList(m_context, String.valueOf(m_weiboType.ordinal()));
    }
    
    private void initPageView()
    {
        // The page content is inflated from R.layout.share_page and every view below is looked up
        // in it, so all these ids must exist in that layout.
        m_layout = (LinearLayout)EvResourceManager.inflate(R.layout.share_page);
        m_layout.setBackgroundColor(Color.WHITE);
        
        setContentView(m_layout);
        
        m_WeiboTypesLayout = (ScrollView)m_layout.findViewById(R.id.weiboTypes_Layout);
        m_editText = (EditText)m_layout.findViewById(R.id.content);
        m_countView = (TextView)m_layout.findViewById(R.id.count);
        m_sinaIconView = (ImageView)m_layout.findViewById(R.id.sina);
        m_qzoneIconView = (ImageView)m_layout.findViewById(R.id.qzone);
        m_tencentIconView = (ImageView)m_layout.findViewById(R.id.tencent);
        m_rrIconView = (ImageView)m_layout.findViewById(R.id.renren);
        m_dbIconView = (ImageView)m_layout.findViewById(R.id.douban);
        m_wxFriendIconView = (ImageView)m_layout.findViewById(R.id.wechat_friend);
        m_wxMomentIconView = (ImageView)m_layout.findViewById(R.id.wechat_moment);
        m_SMSIconView = (ImageView)m_layout.findViewById(R.id.sms);
        
        m_sinaIconView.setOnClickListener(m_onClickIconListener);
        m_qzoneIconView.setOnClickListener(m_onClickIconListener);
        m_tencentIconView.setOnClickListener(m_onClickIconListener);
        m_rrIconView.setOnClickListener(m_onClickIconListener);
        m_dbIconView.setOnClickListener(m_onClickIconListener);
        m_wxFriendIconView.setOnClickListener(m_onClickIconListener);
        m_wxMomentIconView.setOnClickListener(m_onClickIconListener);
        m_SMSIconView.setOnClickListener(m_onClickIconListener);
        
        m_WeiboTypesLayout.setVisibility(View.GONE);
        
        // The counter shows 140 until the first text change, when the watcher replaces it with the
        // remaining count for the actual limit.
        m_countView.setText("140");
        m_countView.setTextColor(Color.BLACK);
        // The length filter is computed once with the platform known at creation; the watcher
        // below reads the limit again on every change.
        m_editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                getFilterNumWithoutUrl()) });
        m_editText.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() > 0)
                {
                    m_topView.getRightButton().setEnabled(true);
                }
                else
                {
                    m_topView.getRightButton().setEnabled(false);
                }
                m_countView.setText("还可输入" + (getFilterNumWithoutUrl() - s.length()));
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        
        // The upload overlay exists for the whole page life but stays hidden until a share starts.
        m_uploadAndShareView = new ShareEditUtil.UploadingHintView(m_context);
        hideUploadAndShareView();
        m_uploadAndShareView.setOnCancelClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // During an upload the upload is stopped and the overlay hidden; the page stays
                // open so the user can try again. cancelShare sets FAIL_SHARE_CANCEL, so upload
                // events that arrive later are ignored.
                if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD)
                {
                    UploadManager.getInstance().cancelUploadRecord(m_uploadResId);
                    m_uploadResId = -1;
                    
                    cancelShare();
                }
                else if (m_loadType == ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC)
                {
                    EvLog.w(TAG, "cancel down load");
                    cancelShare();
                    
                    if (mAsyncTask != null)
                    {
                        mAsyncTask.cancel(true);
                    }
                }
            }
        });
        
        m_uploadAndShareView.setProgress(0);
        // The top bar's right button is the share trigger; it starts disabled by the watcher logic
        // only after the first text change.
        m_topView.getRightButton().setText("分享");
        m_topView.getRightButton().setOnClickListener(m_onClickShareListener);
        
        initWeiboIcon();
        
        setBottomViewVisible(false);
    }
    
    /**
     * Only recording and sung sources change icon visibility; for the other sources every icon
     * keeps the visibility from the layout. The preselected platform, if any, is then highlighted.
     */
    private void initWeiboIcon()
    {
        // 初始化图标
        if (m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD)
        {
            m_sinaIconView.setVisibility(View.VISIBLE);
            m_qzoneIconView.setVisibility(View.VISIBLE);
            m_tencentIconView.setVisibility(View.VISIBLE);
            m_rrIconView.setVisibility(View.GONE);
            m_dbIconView.setVisibility(View.GONE);
            m_wxFriendIconView.setVisibility(View.VISIBLE);
            m_wxMomentIconView.setVisibility(View.VISIBLE);
            m_SMSIconView.setVisibility(View.VISIBLE);
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_SUNG)
        {
            m_sinaIconView.setVisibility(View.VISIBLE);
            m_qzoneIconView.setVisibility(View.GONE);
            m_tencentIconView.setVisibility(View.VISIBLE);
            m_rrIconView.setVisibility(View.GONE);
            m_dbIconView.setVisibility(View.GONE);
            m_wxFriendIconView.setVisibility(View.GONE);
            m_wxMomentIconView.setVisibility(View.GONE);
            m_SMSIconView.setVisibility(View.GONE);
        }
        
        // The list is rebuilt from m_weiboType, so it has one entry when the param preselected a
        // platform and none otherwise, in which case no icon is highlighted.
        m_weiboTypeList.clear();
        if (m_weiboType != ShareWeiboType.WEIBO_TYPE_NONE)
        {
            m_weiboTypeList.add(m_weiboType);
        }
        EvLog.i(TAG, "type=" + m_weiboType.name() + ",size=" + m_weiboTypeList.size());
        if (m_weiboTypeList.size() > 0)
        {
            checkWeiboIcon();
        }
    }
    
    /**
     * Makes the first list entry the current platform, which also persists it through
     * setWeiboType, and shows the normal drawable for every listed platform. Icons of platforms
     * not in the list keep the drawable set by the layout.
     */
    private void checkWeiboIcon()
    {
        int size = m_weiboTypeList.size();
        setWeiboType(m_weiboTypeList.get(0));
        m_oldWeiboType = m_weiboType;
        for (int i = 0; i < size; i++)
        {
            ShareWeiboType type = m_weiboTypeList.get(i);
            if (type == ShareWeiboType.WEIBO_TYPE_SINA)
            {
                m_sinaIconView.setImageResource(R.drawable.sina_circle_icon);
            }
            else if (type == ShareWeiboType.WEIBO_TYPE_QZONE)
            {
                m_qzoneIconView.setImageResource(R.drawable.qzone_circle_icon);
            }
            else if (type == ShareWeiboType.WEIBO_TYPE_TENCENT)
            {
                m_tencentIconView.setImageResource(R.drawable.tencent_circle_icon);
            }
            else if (type == ShareWeiboType.WEIBO_TYPE_RENREN)
            {
                m_rrIconView.setImageResource(R.drawable.renren_circle_icon);
            }
            else if (type == ShareWeiboType.WEIBO_TYPE_DOUBAN)
            {
                m_dbIconView.setImageResource(R.drawable.douban_circle_icon);
            }
            else if (type == ShareWeiboType.WEIBO_TYPE_WX_FRIEND)
            {
                m_wxFriendIconView.setImageResource(R.drawable.wechat_circle_icon);
            }
            else if (type == ShareWeiboType.WEIBO_TYPE_WX_MOMENT)
            {
                m_wxMomentIconView.setImageResource(R.drawable.wechat_moment_circle_icon);
            }
            else if (type == ShareWeiboType.WEIBO_TYPE_SMS)
            {
                m_SMSIconView.setImageResource(R.drawable.sms_circle_icon);
            }
        }
    }
    
    /**
     * Puts every icon on its _hui drawable, so after switchWeiboShareType sets one icon back, only
     * the selected platform uses its normal drawable.
     */
    private void resetWeiboIcon()
    {
        m_sinaIconView.setImageResource(R.drawable.sina_circle_icon_hui);
        m_qzoneIconView.setImageResource(R.drawable.qzone_circle_icon_hui);
        m_tencentIconView.setImageResource(R.drawable.tencent_circle_icon_hui);
        m_rrIconView.setImageResource(R.drawable.renren_circle_icon_hui);
        m_dbIconView.setImageResource(R.drawable.douban_circle_icon_hui);
        m_wxFriendIconView.setImageResource(R.drawable.wechat_circle_icon_hui);
        m_wxMomentIconView.setImageResource(R.drawable.wechat_moment_circle_icon_hui);
        m_SMSIconView.setImageResource(R.drawable.sms_circle_icon_hui);
    }
    
    /**
     * Does nothing when the platform is unchanged. It does not fetch new share content; that
     * happens on the next resume, when m_weiboType differs from m_oldWeiboType.
     */
    private void switchWeiboShareType(ShareWeiboType newType)
    {
        EvLog.w(TAG, m_weiboType.name() + "==>" + newType.name());
        if (m_weiboType != newType)
        {
            resetWeiboIcon();
            
            if (newType == ShareWeiboType.WEIBO_TYPE_SINA)
            {
                m_sinaIconView.setImageResource(R.drawable.sina_circle_icon);
            }
            else if (newType == ShareWeiboType.WEIBO_TYPE_QZONE)
            {
                m_qzoneIconView.setImageResource(R.drawable.qzone_circle_icon);
            }
            else if (newType == ShareWeiboType.WEIBO_TYPE_TENCENT)
            {
                m_tencentIconView.setImageResource(R.drawable.tencent_circle_icon);
            }
            else if (newType == ShareWeiboType.WEIBO_TYPE_RENREN)
            {
                m_rrIconView.setImageResource(R.drawable.renren_circle_icon);
            }
            else if (newType == ShareWeiboType.WEIBO_TYPE_DOUBAN)
            {
                m_dbIconView.setImageResource(R.drawable.douban_circle_icon);
            }
            else if (newType == ShareWeiboType.WEIBO_TYPE_WX_FRIEND)
            {
                m_wxFriendIconView.setImageResource(R.drawable.wechat_circle_icon);
            }
            else if (newType == ShareWeiboType.WEIBO_TYPE_WX_MOMENT)
            {
                m_wxMomentIconView.setImageResource(R.drawable.wechat_moment_circle_icon);
            }
            else if (newType == ShareWeiboType.WEIBO_TYPE_SMS)
            {
                m_SMSIconView.setImageResource(R.drawable.sms_circle_icon);
            }
            
            setWeiboType(newType);
        }
    }
    
    private void shareToWeibo()
    {
        String content = this.getShareText();
        // For WEIBO_TYPE_TENCENT one @-mention in the text is replaced by another account handle
        // before sharing.
        if (m_weiboType == ShareWeiboType.WEIBO_TYPE_TENCENT)
        {
            content = content.replaceAll("@欢唱网", "@singnet001");
        }
        
        ShareContentParam param = new ShareContentParam();
        param.weiboType = this.m_weiboType;
        param.srcType = this.m_shareSrcType;
        param.text = content;
        param.url = getWeiboLinkUrl();
        param.title = getShareTitle();
        // Title link and link URL are the same address, taken from getWeiboLinkUrl by source type.
        param.titleUrl = param.url;
        // Both may be empty or null, for example for plain text shares; EvShare receives them as
        // they are.
        param.picPath = this.m_picPath;
        param.picUrl = this.m_picUrl;
        // The result callback only posts a Message, so the finish or failure handling runs in
        // mCallback on mHandler's thread rather than on the thread that delivers the result.
        param.listener = new IOnShareListener()
        {
            @Override
            public void onShare(ShareResult result)
            {
                EvLog.i(TAG, "type=" + result.weiboType.name() + "," + result.isSuccess);
                Message msgObj = new Message();
                msgObj.arg1 = result.isSuccess ? EVENT_FINISH : EVENT_FAIL;
                msgObj.obj = result;
                mHandler.sendMessage(msgObj);
            }
        };
        
        EvLog.i(TAG, "weiboType=" + param.weiboType.toString());
        EvLog.i(TAG, "srcType=" + param.srcType.toString());
        EvLog.i(TAG, "text=" + param.text);
        EvLog.i(TAG, "url=" + param.url);
        EvLog.i(TAG, "title=" + param.title);
        EvLog.i(TAG, "titleUrl=" + param.titleUrl);
        EvLog.i(TAG, "picPath=" + param.picPath);
        EvLog.i(TAG, "picUrl=" + param.picUrl);
        
        // The page stays open with the overlay shown until the posted result reaches mCallback,
        // which finishes it.
        EvShare.share(param);
    }
    
    /**
     * Shares a sung result by sending request D540 with the platform's grant type, access token
     * and open id. getGrantType maps only SINA, TENCENT, RENREN and DOUBAN, so any other platform,
     * or a missing token, ends the page with a parameter error. The page finishes right after
     * queuing the request; m_dataListener handles no reply for D540.
     */
    private void shareByDC()
    {
        RequestParam requestParam = new RequestParam();
        String grantType = getGrantType();
        String grantToken = getGrantToken();
        String grantOpenid = getGrantOpenId();
        if (grantType == null || grantToken == null)
        {
            this.m_failType = ShareEditUtil.FAIL_SHARE_PARAM_ERROR;
            doOnFail();
            // The token value itself is never logged, only whether it is null.
            EvLog.w(TAG, "grantType=" + grantType + ",grantToken=" + (grantToken == null ? null : "***"));
            return;
        }
        // The share code id joins a timestamp with the recording's share code, see getShareCodeId.
        String sharecodeid = getShareCodeId();
        requestParam.mMsgID = "D540";
        requestParam.mRequestMap.put("sharecodeid", sharecodeid);
        requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
        requestParam.mRequestMap.put("apptype", this.m_param.appType);
        requestParam.mRequestMap.put("granttype", grantType);
        requestParam.mRequestMap.put("grantoken", grantToken);
        requestParam.mRequestMap.put("openid", grantOpenid);
        // m_ShareRecordParam is non-null here because the share button calls this method only
        // after checking it.
        requestParam.mRequestMap.put("recordsharecode", this.m_ShareRecordParam.shareCode);
        requestParam.mRequestMap.put("weibodesc", m_editText.getText().toString());
        requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
        DataProxy.getInstance().requestData(requestParam);
        doFinish();
    }
    
    /**
     * Chooses between uploading a local recording and sharing one that already has a server id. It
     * fails with a parameter error when recordId fails ShareEditUtil.isStringNotNull and resId is
     * not positive. Progress and failure state are reset first, so an earlier cancel does not
     * block the new attempt.
     */
    private void shareRecord()
    {
        int resId = this.m_ShareRecordParam.resId;
        String recordId = this.m_ShareRecordParam.recordId;
        if (ShareEditUtil.isStringNotNull(recordId) == false && resId <= 0)
        {
            this.m_failType = ShareEditUtil.FAIL_SHARE_PARAM_ERROR;
            doOnFail();
            EvLog.w(TAG, "m_recordId=" + recordId + ",m_resId=" + resId);
            return;
        }
        
        m_uploadAndShareView.show();
        m_uploadAndShareView.setProgress(0);
        m_percent = 0;
        m_failType = 0;
        m_bNeedToUploadRecord = false;
        // A recording with no recordId but a local resId is uploaded first. Completion is reported
        // to m_onLoadListener, which fetches the recordId from ResManager and requests the score
        // picture; the D532 reply then downloads the picture and shares.
        if (recordId == null && resId > 0)
        {
            m_bNeedToUploadRecord = true;
            m_loadType = ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD;
            m_uploadAndShareView.setHintText("正在上传...");
            UploadParam param = new UploadParam();
            param.resId = resId;
            param.remark = getRemarkOfLocalRecord(resId);
            param.prioLevel = 0;
            param.listener = m_onLoadListener;
            LoadUnit unit = UploadManager.getInstance().upload(param);
            // When UploadManager returns null, m_uploadResId keeps its previous value and the
            // overlay waits for listener events.
            if (unit != null)
            {
                m_uploadResId = unit.getResID();
            }
        }
        else if (recordId != null)
        {
            m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
            m_uploadAndShareView.setHintText("正在分享...");
            downloadPic(m_picUrl);
        }
    }
    
    /**
     * Handles picture, text and text-with-picture sources. For SRC_TYPE_TEXT, isNeedToDownloadPic
     * returns false, so downloadPic calls shareToWeibo at once without starting a task.
     */
    private void sharePicAndText()
    {
        m_uploadAndShareView.show();
        m_uploadAndShareView.setProgress(0);
        m_percent = 0;
        
        m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
        m_uploadAndShareView.setHintText("正在分享...");
        downloadPic(m_picUrl);
    }
    
    /**
     * Unlike the picture paths, m_picPath is not taken from the param here, but
     * isNeedToDownloadPic still skips the download when m_param.picPath is set.
     */
    private void shareCompany()
    {
        m_uploadAndShareView.show();
        m_uploadAndShareView.setProgress(0);
        m_percent = 0;
        
        m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
        m_uploadAndShareView.setHintText("正在分享...");
        EvLog.i(TAG, "url=" + m_picUrl);
        downloadPic(m_picUrl);
    }
    
    /**
     * Maps m_failType to the suffix of the failure toast: communication, upload, picture or
     * parameter error. 0 and FAIL_SHARE_CANCEL give an empty suffix.
     */
    private String getFailReason()
    {
        return m_failType == ShareEditUtil.FAIL_GET_SHARETEXT_ERROR ? ":通信失败" : (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR ? ":上传失败"
                : (m_failType == ShareEditUtil.FAIL_SHARE_PIC_ERROR ? ":图片出错" : (m_failType == ShareEditUtil.FAIL_SHARE_PARAM_ERROR ? ":参数错误" : "")));
    }
    
    /**
     * Every failure path shows the toast and then ends the page through doFinish.
     */
    private void doOnFail()
    {
        EvToast.show(m_context, "分享失败" + getFailReason(), EvToast.LENGTH_SHORT);
        doFinish();
    }
    
    /**
     * Synchronized on the page and guarded by m_bFailed, so when success, failure and destroy
     * paths all call it only the first call hides the keyboard and overlay and finishes the page.
     * finish() is called only while isLive is still true.
     */
    private synchronized void doFinish()
    {
        EvLog.i(TAG, "doFinish() m_bFailed = " + m_bFailed);
        if (!m_bFailed)
        {
            m_bFailed = true;
            InputMethodManager imm = (InputMethodManager)m_context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m_editText != null)
            {
                imm.hideSoftInputFromWindow(m_editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                m_editText.clearFocus();
            }
            
            hideUploadAndShareView();
            
            if (isLive)
            {
                EvLog.v(TAG, "finish, isLive = " + isLive);
                this.finish();
                isLive = false;
            }
            else
            {
                EvLog.v(TAG, "finish, isLive = " + isLive);
            }
        }
    }
    
    private void hideUploadAndShareView()
    {
        m_uploadAndShareView.hide();
    }
    
    /**
     * Leaves the page open and marks the flow cancelled. Only shareRecord resets m_failType to 0;
     * the picture paths start with whatever value is left.
     */
    private void cancelShare()
    {
        EvLog.w(TAG, "cancel share");
        m_loadType = 0;
        hideUploadAndShareView();
        m_failType = ShareEditUtil.FAIL_SHARE_CANCEL;
    }
    
    /**
     * Grant type codes as strings: SINA "0", TENCENT "1", RENREN "2", DOUBAN "3", and null for
     * every other platform, including the WeChat types and SMS.
     */
    private String getGrantType()
    {
        return m_weiboType == ShareWeiboType.WEIBO_TYPE_SINA ? String.valueOf(0)
                : (m_weiboType == ShareWeiboType.WEIBO_TYPE_TENCENT ? String.valueOf(1)
                        : (m_weiboType == ShareWeiboType.WEIBO_TYPE_RENREN ? String.valueOf(2)
                                : (m_weiboType == ShareWeiboType.WEIBO_TYPE_DOUBAN ? String
                                        .valueOf(3) : null)));
    }
    
    /**
     * Returns EvShare.getShareAccessToken for the current platform, but only when ShareSDKUtil
     * knows a ShareSDK name for it; otherwise, and for WEIBO_TYPE_NONE, it returns null. The token
     * read through AbstractWeibo is only logged in masked form.
     */
    private String getGrantToken()
    {
        String grantToken = null;
        if (m_weiboType != ShareWeiboType.WEIBO_TYPE_NONE)
        {
            String weiboName = ShareSDKUtil.getWeiboNameWithShareType(m_weiboType);
            if (weiboName != null)
            {
                String token = AbstractWeibo.getWeibo(m_context, weiboName).getDb().getToken();
                EvLog.i(TAG, "token=" + (token == null ? null : "***"));
                grantToken = EvShare.getShareAccessToken(m_weiboType);
            }
        }
        return grantToken;
    }
    
    /**
     * An open id is sent only for WEIBO_TYPE_TENCENT, read from the ShareSDkShare instance; every
     * other platform gets null.
     */
    private String getGrantOpenId()
    {
        return m_weiboType != ShareWeiboType.WEIBO_TYPE_TENCENT ? null : ShareSDkShare.getInstance()
                .getID(ShareWeiboType.WEIBO_TYPE_TENCENT);
    }
    
    /**
     * String concatenation of the timestamp from EvTimeStamp.getRoomTimeStamp and the share code;
     * for example timestamp 12345 and code "ab" give "12345ab".
     */
    private String getShareCodeId()
    {
        return String.valueOf(EvTimeStamp.getRoomTimeStamp(m_context))
                + this.m_ShareRecordParam.shareCode;
    }
    
    private String getRemarkOfLocalRecord(int resid)
    {
        return ResManager.getInstance().getRecordRemark(resid);
    }
    
    /**
     * Only company sources have a default text, built from the company name; for every other
     * source this returns null. It is used when the D614 reply carries an empty "desc".
     */
    private String getDefaultShareText()
    {
        String text = null;
        if (this.m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO)
        {
            text = String
                    .format("手机安装【K米】就可以在 %s "
                            + "里用手机点歌、包厢互动、下载录音、分享歌曲等，玩法多多！http://m.karaoke.example/p",
                            this.m_param.shareCompanyParam.companyName);
        }
        return text;
    }
    
    /**
     * Reads the editor and stores the result in m_shareText. Empty text is replaced by the company
     * default or a fixed promotional sentence. Non-empty text from recording or sung sources gets
     * a space and the replay URL appended, so "great song" becomes "great song " followed by
     * m_RecordRepalyUrl.
     */
    private String getShareText()
    {
        this.m_shareText = m_editText.getText().toString();
        if ((this.m_shareText == null) || (this.m_shareText.length() <= 0))
        {
            if (this.m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO)
            {
                this.m_shareText = String
                        .format("手机安装【K米】就可以在 %s "
                                + "里用手机点歌、包厢互动、下载录音、分享歌曲等，玩法多多！http://m.karaoke.example/p",
                                this.m_param.shareCompanyParam.companyName);
            }
            else
            {
                this.m_shareText = ("欢迎使用K米软件，@欢唱网，http://www.karaoke.example");
            }
        }
        else
        {
            if ((this.m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD)
                    || (m_shareSrcType == ShareSrcType.SRC_TYPE_SUNG))
            {
                this.m_shareText = (this.m_shareText + " " + m_RecordRepalyUrl);
            }
        }
        return this.m_shareText;
    }
    
    /**
     * The title is the company label for company info, the score label for recording and sung
     * sources, and null for picture and text sources.
     */
    private String getShareTitle()
    {
        return this.m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO ? "K米商家"
                : (m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD || m_shareSrcType == ShareSrcType.SRC_TYPE_SUNG) ? "K米评分"
                        : null;
    }
    
    /**
     * The link is the replay URL for recordings and sung results, the picture URL for company,
     * picture and text-with-picture sources, and null for plain text.
     */
    private String getWeiboLinkUrl()
    {
        String url = null;
        if (m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD
                || m_shareSrcType == ShareSrcType.SRC_TYPE_SUNG)
        {
            url = m_RecordRepalyUrl;
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO
                || m_shareSrcType == ShareSrcType.SRC_TYPE_PIC
                || m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT_PIC)
        {
            url = m_picUrl;
        }
        return url;
    }
    
    /**
     * Sends request D532 for the current recordId and platform grant type; the grant type is null
     * for platforms outside the four mapped ones. Only m_param is checked, so callers must make
     * sure m_ShareRecordParam is non-null.
     */
    private void requestScorePic()
    {
        if (m_param == null)
        {
            EvLog.w(TAG, "param error!!!");
        }
        else
        {
            EvLog.v(TAG, "to requestScorePic");
            RequestParam param = new RequestParam();
            param.mMsgID = "D532";
            param.mRequestMap.put("soundrecordid", this.m_ShareRecordParam.recordId);
            param.mRequestMap.put("granttype", getGrantType());
            DataProxy.getInstance().requestData(param);
        }
    }
    
    /**
     * Postpones requestShareContent by about 500 ms without blocking the UI thread: the background
     * step only sleeps, and onPostExecute runs the request on the UI thread. An interrupted sleep
     * is logged and the request still runs.
     */
    private void delayAndRequestShareContent()
    {
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            
            @Override
            protected Object doInBackground(Object... params)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                
                requestShareContent();
            }
            
            @Override
            protected void onCancelled()
            {
                super.onCancelled();
            }
        };
        task.execute();
    }
    
    /**
     * Only recording, sung and company sources have server-side share content; every other source
     * requests nothing.
     */
    private void requestShareContent()
    {
        if ((m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD)
                || (m_shareSrcType == ShareSrcType.SRC_TYPE_SUNG))
        {
            requestRecordShareContent();
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO)
        {
            requestCompanyShareContent();
        }
    }
    
    /**
     * Decides from the param which request to send. A recordId means the recording is on the
     * server, so D532 is sent for the score picture and text. Otherwise D538 is sent with the song
     * data and share code, and its reply fills only the text. When neither recordId nor a positive
     * resId exists, m_recordUploaded keeps its previous value.
     */
    private void requestRecordShareContent()
    {
        if ((m_param == null) || (m_ShareRecordParam == null))
        {
            // 传递参数有问题
            return;
        }
        int resId = m_ShareRecordParam.resId;
        String recordId = m_ShareRecordParam.recordId;
        if (recordId != null)
        {
            m_recordUploaded = true;
        }
        else if (resId > 0)
        {
            m_recordUploaded = false;
        }
        if (m_recordUploaded)
        {
            requestScorePic();
        }
        else
        {
            // 请求这个录音的图片和文字信息
            RequestParam param = new RequestParam();
            param.mMsgID = "D538";
            
            if (recordId == null)
            {
                param.mRequestMap.put("recordsharecode", this.m_ShareRecordParam.shareCode);
            }
            param.mRequestMap.put("songid", this.m_ShareRecordParam.songId);
            param.mRequestMap.put("songname", this.m_ShareRecordParam.songName);
            param.mRequestMap.put("scores", this.m_ShareRecordParam.score);
            param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
            
            DataProxy.getInstance().requestData(param);
        }
        // The overlay is shown after the request is queued and hidden by the matching reply
        // handler; while it shows, the share button ignores taps.
        showHintView("正在加载分享内容...");
    }
    
    private void requestCompanyShareContent()
    {
        if ((m_param == null) || (m_ShareCompanyParam == null))
        {
            // 传递参数有问题
            return;
        }
        // 请求这个商家的图片和文字信息
        RequestParam param = new RequestParam();
        // The reply to D614 carries the "desc" text that fills the editor.
        param.mMsgID = "D614";
        
        param.mRequestMap.put("companyid", this.m_ShareCompanyParam.companyId);
        
        DataProxy.getInstance().requestData(param);
        showHintView("正在加载分享内容...");
    }
    
    /**
     * Shares directly when no picture is needed. Otherwise it downloads the picture on an
     * AsyncTask: the background step builds a local file name and fetches the file into m_picPath,
     * and onPostExecute on the UI thread either fails with a picture error or advances progress
     * and shares. AsyncTask makes the field writes in doInBackground visible to onPostExecute.
     */
    private void downloadPic(final String url)
    {
        if (!isNeedToDownloadPic())
        {
            shareToWeibo();
            return;
        }
        mAsyncTask = new AsyncTask<Object, Object, Object>()
        {
            // Cleared by onCancelled; onPostExecute treats false as a cancelled share.
            boolean isActive = true;
            
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            
            @Override
            protected Object doInBackground(Object... params)
            {
                // An empty or null URL leaves m_picPath null, which onPostExecute reports as
                // FAIL_SHARE_PIC_ERROR.
                if (url == null || url.length() == 0)
                {
                    EvLog.w(TAG, "url is null");
                    m_picPath = null;
                    return null;
                }
                String tmpPathString = EvFilePath.getLocalFileDir();
                String fileName = getLocalFileNameForDownload(url);
                EvLog.i(TAG, "filename=" + fileName);
                // A URL without a usable '=' gives no file name, and the share fails the same way.
                if (fileName == null)
                {
                    m_picPath = null;
                    return null;
                }
                String localPath = tmpPathString + fileName;
                DownloadSingleFileParam param = new LoadParam.DownloadSingleFileParam();
                param.url = url;
                param.localPath = localPath;
                param.encodeUrlEnable = false;
                // The download runs synchronously on the background thread, and its result then
                // goes through ShareEditUtil.checkPicType; a null from this pair fails the share
                // in onPostExecute.
                m_picPath = DownloadManager.getInstance().downloadSingleFile(param);
                m_picPath = ShareEditUtil.checkPicType(m_picPath);
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                if (isActive == false)
                {
                    cancelShare();
                }
                else
                {
                    if (m_picPath == null)
                    {
                        m_failType = ShareEditUtil.FAIL_SHARE_PIC_ERROR;
                        doOnFail();
                    }
                    else
                    {
                        // Moves the bar halfway to 100 before sharing: from 0 it goes to 50, and
                        // after an upload that left it at 70 it goes to 70 + 15 = 85.
                        int remain = 100 - m_percent;
                        m_percent += remain / 2;
                        m_uploadAndShareView.setProgress(m_percent / 100.0f);
                        
                        shareToWeibo();
                    }
                }
            }
            
            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                isActive = false;
            }
        };
        mAsyncTask.execute();
    }
    
    /**
     * The file name is the text after the last '=' in the URL, with the prefix for the source
     * sub-type in front and ".jpg" added unless already present. For example "...?file=abc" gives
     * prefix + "abc.jpg" and "...?file=x.jpg" gives prefix + "x.jpg". With no '=' or '=' at index
     * 0 the result is null; SUNG, TEXT and NONE sources also give null.
     */
    private String getLocalFileNameForDownload(String url)
    {
        String fileName = null;
        int index = 0;
        String prefix = ShareEditUtil.getPicPrefixWithSrcSubType(m_param.shareSrcSubType);
        if (m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD)
        {
            index = url.lastIndexOf('=');
            if (index > 0)
            {
                String tmpName = url.substring(index + 1);
                if (tmpName != null && tmpName.length() > 0 && tmpName.endsWith(".jpg"))
                {
                    fileName = prefix + tmpName;
                }
                else
                {
                    fileName = prefix + tmpName + ".jpg";
                }
            }
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_PIC
                || m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT_PIC
                || m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO)
        {
            index = url.lastIndexOf('=');
            if (index > 0)
            {
                String tmpName = url.substring(index + 1);
                if (tmpName != null && tmpName.length() > 0 && tmpName.endsWith(".jpg"))
                {
                    fileName = prefix + tmpName;
                }
                else
                {
                    fileName = prefix + tmpName + ".jpg";
                }
            }
        }
        
        return fileName;
    }
    
    /**
     * Recordings need a download unless recordType equals "0". Picture, text-with-picture and
     * company sources need one only when the param has no local picPath and a picture URL is set.
     * Plain text and all other sources never download.
     */
    private boolean isNeedToDownloadPic()
    {
        boolean rlt = false;
        
        if (m_shareSrcType == ShareSrcType.SRC_TYPE_RECORD)
        {
            if (m_param != null && m_ShareRecordParam != null)
            {
                String recordType = this.m_ShareRecordParam.recordType;
                if (recordType == null || !recordType.equals(String.valueOf(0)))
                {
                    rlt = true;
                }
            }
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_PIC)
        {
            if ((m_param == null || m_param.picPath == null) && m_picUrl != null)
            {
                rlt = true;
            }
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT)
        {
            rlt = false;
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT_PIC)
        {
            if ((m_param == null || m_param.picPath == null) && m_picUrl != null)
            {
                rlt = true;
            }
        }
        else if (m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO)
        {
            if ((m_param == null || m_param.picPath == null) && m_picUrl != null)
            {
                rlt = true;
            }
        }
        
        return rlt;
    }
    
    /**
     * Ignores taps while content is still loading. It checks the param and the selection, then
     * dispatches by source type: sung results to shareByDC, recordings to shareRecord, picture and
     * text sources to sharePicAndText, and company info to shareCompany. Sung and recording
     * sources are read from m_param, the rest from m_shareSrcType; both come from the same param.
     */
    private OnClickListener m_onClickShareListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (isProcessingHintViewShowing())
            {
                // 已经在分享流程中
                return;
            }
            if (m_param == null)
            {
                EvToast.show(m_context, "param error!");
            }
            else if (m_weiboType == ShareWeiboType.WEIBO_TYPE_NONE)
            {
                EvToast.show(m_context, "请先选择微博类型!");
            }
            else if (m_param.shareSrcType == ShareSrcType.SRC_TYPE_SUNG)
            {
                if (m_ShareRecordParam != null)
                {
                    shareByDC();
                }
                else
                {
                    m_failType = ShareEditUtil.FAIL_SHARE_PARAM_ERROR;
                    doOnFail();
                }
            }
            else if (m_param.shareSrcType == ShareSrcType.SRC_TYPE_RECORD)
            {
                if (m_ShareRecordParam != null)
                {
                    shareRecord();
                }
                else
                {
                    m_failType = ShareEditUtil.FAIL_SHARE_PARAM_ERROR;
                    doOnFail();
                }
            }
            else if (m_shareSrcType == ShareSrcType.SRC_TYPE_PIC)
            {
                // Picture sources take both the remote URL and any local path from the param at
                // tap time, so isNeedToDownloadPic can skip the download when a local file was
                // given.
                m_picUrl = m_param.picUrl;
                m_picPath = m_param.picPath;
                sharePicAndText();
            }
            else if (m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT)
            {
                sharePicAndText();
            }
            else if (m_shareSrcType == ShareSrcType.SRC_TYPE_TEXT_PIC)
            {
                m_picUrl = m_param.picUrl;
                m_picPath = m_param.picPath;
                sharePicAndText();
            }
            else if (m_shareSrcType == ShareSrcType.SRC_TYPE_COMPANYI_INFO)
            {
                m_picUrl = m_param.picUrl;
                shareCompany();
            }
        }
    };
    
    /**
     * Receives every DataProxy reply while registered and acts only on D532, D538 and D614. Each
     * of these hides the overlay and marks the content as fetched; an error code shows the server
     * message and then ends the page with a communication error.
     */
    private IDataListener m_dataListener = new IDataListener()
    {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
        {
            if (recvInfo.mMsgID.equals("D532"))
            {
                // 请求分享信息完成
                hideHintView();
                
                m_bNeedToGetShareText = false;
                if (nErrorCode != 0)
                {
                    EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                    m_failType = ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
                    doOnFail();
                }
                else
                {
                    // Both URLs are stored before the branch; shareToWeibo uses the replay URL as
                    // the link and downloadPic uses the picture URL.
                    m_RecordRepalyUrl = recvInfo.mXmlInfo.getBodyAttribute("kmreplayurl");
                    EvLog.i(TAG, "repalyurl=" + m_RecordRepalyUrl);
                    m_picUrl = recvInfo.mXmlInfo.getBodyAttribute("scorepicurl");
                    // With m_recordUploaded true this is the reply to the fetch on resume, and
                    // only the editor is filled. Otherwise it is the second step of the upload
                    // flow, started from m_onLoadListener, and the picture download begins and
                    // then shares.
                    if (m_recordUploaded)
                    {
                        m_TextRequested = recvInfo.mXmlInfo.getBodyAttribute("desc");
                        m_editText.setText(m_TextRequested);
                        // The cursor is put at the start of the filled text.
                        m_editText.setSelection(0);
                    }
                    else
                    {
                        downloadPic(m_picUrl);
                    }
                }
            }
            else if (recvInfo.mMsgID.equals("D538"))
            {
                // 请求分享信息完成
                hideHintView();
                m_bNeedToGetShareText = false;
                
                if (nErrorCode != 0)
                {
                    EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                    m_failType = ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
                    doOnFail();
                }
                else
                {
                    // The D538 reply only supplies text; no picture URL is taken from it.
                    m_TextRequested = recvInfo.mXmlInfo.getBodyAttribute("desc");
                    m_editText.setText(m_TextRequested);
                    m_editText.setSelection(0);
                }
            }
            else if (recvInfo.mMsgID.equals("D614"))
            {
                hideHintView();
                m_bNeedToGetShareText = false;
                if (nErrorCode != 0)
                {
                    EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                    m_failType = ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
                    doOnFail();
                }
                else
                {
                    m_TextRequested = recvInfo.mXmlInfo.getBodyAttribute("desc");
                    // An empty or missing "desc" falls back to the company default text from
                    // getDefaultShareText.
                    if (m_TextRequested == null || m_TextRequested.length() == 0)
                    {
                        m_editText.setText(getDefaultShareText());
                    }
                    else
                    {
                        m_editText.setText(m_TextRequested);
                    }
                    m_editText.setSelection(0);
                }
            }
        }
        
    };
    
    /**
     * Handles upload events. TYPE_CONNECT and TYPE_PAUSE only return early when an upload error
     * was recorded, and otherwise do nothing. After a cancel or an upload error, update,
     * completion and error events are ignored.
     */
    private LoadEventHandler.IOnLoadListener m_onLoadListener = new LoadEventHandler.IOnLoadListener()
    {
        @Override
        public void onLoadUpdate(LoadEventHandler.UpdateType eventType, KeyData keyData,
                long curSize, long totalSize, String errorMsg)
        {
            if (eventType == LoadEventHandler.UpdateType.TYPE_CONNECT)
            {
                // 已经连接
                if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR)
                {
                    EvLog.v(TAG, "已经上传失败");
                    return;
                }
            }
            else if (eventType == LoadEventHandler.UpdateType.TYPE_UPDATE)
            {
                // 更新进度
                if (totalSize != 0)
                {
                    // Percent is computed in long arithmetic before the int cast; for example 300
                    // of 400 bytes gives 75. An upload shows half of it (75 / 2 = 37 after integer
                    // division), and a download shows a third on top of 50 when an upload came
                    // first (50 + 25 = 75).
                    int percent = (int)(100 * curSize / totalSize);
                    if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL)
                    {
                        EvLog.v(TAG, "canceled......");
                        return;
                    }
                    else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR)
                    {
                        EvLog.v(TAG, "已经上传失败");
                        return;
                    }
                    else
                    {
                        if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD)
                        {
                            m_percent = percent / 2;
                            m_uploadAndShareView.setProgress(m_percent / 100.0f);
                        }
                        else if (m_loadType == ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC)
                        {
                            m_percent = (m_bNeedToUploadRecord ? 50 : 0) + percent / 3;
                            m_uploadAndShareView.setProgress(m_percent / 100.0f);
                        }
                    }
                }
            }
            else if (eventType == LoadEventHandler.UpdateType.TYPE_PAUSE)
            {
                // 已经暂停，失败
                if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR)
                {
                    EvLog.v(TAG, "已经上传失败");
                    return;
                }
            }
            else if (eventType == LoadEventHandler.UpdateType.TYPE_COMPLETE)
            {
                // 加载完成
                if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL)
                {
                    EvLog.v(TAG, "canceled......");
                    return;
                }
                else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR)
                {
                    EvLog.v(TAG, "已经上传失败");
                    return;
                }
                else
                {
                    // A finished upload switches the overlay to the share phase, reads the
                    // recordId that ResManager assigned to the resId and requests the score
                    // picture; the D532 reply continues the flow. Any other completion shares
                    // directly.
                    if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD)
                    {
                        m_loadType = ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
                        m_uploadAndShareView.setHintText("正在分享...");
                        m_ShareRecordParam.recordId = ResManager.getInstance()
                                .getRecordExtendIdWithResId(m_ShareRecordParam.resId);
                        requestScorePic();
                    }
                    else
                    {
                        shareToWeibo();
                    }
                }
            }
            else if (eventType == LoadEventHandler.UpdateType.TYPE_ERROR)
            {
                // 加载出错，失败
                if (m_failType == ShareEditUtil.FAIL_SHARE_CANCEL)
                {
                    EvLog.v(TAG, "canceled......");
                    return;
                }
                else if (m_failType == ShareEditUtil.FAIL_UPLOAD_ERROR)
                {
                    EvLog.v(TAG, "已经上传失败");
                    return;
                }
                else
                {
                    // An upload error ends the page with the upload failure toast; an error in the
                    // other phase still shares, with whatever m_picPath holds.
                    if (m_loadType == ShareEditUtil.LOAD_TYPE_UPLOAD_RECORD)
                    {
                        m_failType = ShareEditUtil.FAIL_UPLOAD_ERROR;
                        doOnFail();
                    }
                    else
                    {
                        shareToWeibo();
                    }
                }
            }
        }
    };
    
    /**
     * Only successful logins are posted; a failed login leaves the current selection unchanged and
     * shows nothing.
     */
    private LoginListener mLoginListener = new LoginListener()
    {
        @Override
        public void onLogin(String UserId, ShareWeiboType weiboType, boolean isSuccess)
        {
            if (isSuccess == true)
            {
                Message msgObj = new Message();
                msgObj.arg1 = EVENT_WEIBO_LOGIN_SUCCESS;
                msgObj.arg2 = VALUE_SUCCESS;
                msgObj.obj = weiboType;
                mHandler.sendMessage(msgObj);
            }
        }
    };
    
    /**
     * Runs on mHandler's thread. Share results always end the page, whether they succeeded or
     * failed; login messages switch the selected platform. Returning false lets the Handler
     * continue with its own handleMessage, which Handler leaves empty by default.
     */
    private Callback mCallback = new Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.arg1 == EVENT_FINISH)
            {
                ShareResult result = (ShareResult)msg.obj;
                String weiboNameCN = EvShare.getWeiboNameCN(result.weiboType);
                if (weiboNameCN != null)
                {
                    EvLog.i(TAG, "share ok!");
                    // The success toast and the full progress bar are shown only when EvShare has
                    // a display name for the platform; the page finishes either way.
                    m_uploadAndShareView.setProgress(1.0f);
                    EvToast.show(m_context, "分享到" + weiboNameCN + "成功！");
                }
                doFinish();
            }
            else if (msg.arg1 == EVENT_FAIL)
            {
                ShareResult result = (ShareResult)msg.obj;
                String weiboNameCN = EvShare.getWeiboNameCN(result.weiboType);
                // A missing client gets a toast only for the two WeChat types; for other platforms
                // this failure is silent.
                if (result.errorType == ShareErrorType.ERROR_CLIENT_NOT_FOUND)
                {
                    if (result.weiboType == ShareWeiboType.WEIBO_TYPE_WX_FRIEND
                            || result.weiboType == ShareWeiboType.WEIBO_TYPE_WX_MOMENT)
                    {
                        EvToast.show(m_context, "分享失败: 请先安装微信客户端!");
                    }
                }
                else if (result.errorType == ShareErrorType.ERROR_REPEAT_CONTENT)
                {
                    EvToast.show(m_context, "分享失败: 提交的信息相同!");
                }
                else if (weiboNameCN != null)
                {
                    EvToast.show(m_context, "分享到" + weiboNameCN + "失败！");
                    EvLog.w(TAG, "share fail!");
                }
                doFinish();
            }
            else if (msg.arg1 == EVENT_WEIBO_LOGIN_SUCCESS)
            {
                if (msg.arg2 == VALUE_SUCCESS)
                {
                    ShareWeiboType weiboType = (ShareWeiboType)msg.obj;
                    switchWeiboShareType(weiboType);
                }
            }
            return false;
        }
    };
    
    /**
     * Input for this page. shareSrcType defaults to SRC_TYPE_RECORD and weiboType to
     * WEIBO_TYPE_NONE, which means no preselected platform. shareRecordParam is required for
     * recording and sung sources and shareCompanyParam for company sources; appType is sent with
     * D540.
     */
    public static class ShareEditPageParam extends AppPageParam
    {
        public String shareText = null;
        public String picPath = null;
        public String picUrl = null;
        public String appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
        public ShareWeiboType weiboType = ShareWeiboType.WEIBO_TYPE_NONE;
        public ShareSrcType shareSrcType = ShareSrcType.SRC_TYPE_RECORD;
        public ShareSrcSubType shareSrcSubType = ShareSrcSubType.SRC_SUB_TYPE_NONE;
        public ShareRecordParam shareRecordParam = null;
        public ShareCompanyParam shareCompanyParam = null;
        
        public ShareEditPageParam(int pageIndex)
        {
            super(pageIndex);
        }
    }
    
}
