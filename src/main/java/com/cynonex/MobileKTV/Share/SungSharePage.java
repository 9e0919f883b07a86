/*
 * A share-editing page for a recorded song. Each resume until the first reply posts a D538 request
 * for default share text, and the user can add up to MAX_TEXT_LEN characters of their own. On
 * publish, the cloud type sends D518 with no marker and closes the page at once. Every other type
 * sends D518 tagged with TAG, gets back a replay link and picture URL, may download the picture on
 * a background task, and then hands everything to EvShare. Server replies come in through
 * m_dataListener, while share steps and platform results are queued as messages on m_handler and
 * run by mCallback. isLive makes onDestroy clean up only once and lets doFinish call finish only
 * while the page is still live.
 */
package com.cynonex.MobileKTV.Share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvInputMethodManager;
import com.cynonex.common.utils.EvStringUtil;

public class SungSharePage extends AppPage
{	
	/**
	 * Used both as the log tag and as the exMsg marker that m_dataListener requires on a D518
	 * reply before acting on it.
	 */
	private static final String TAG = SungSharePage.class.getSimpleName();
	/**
	 * The counter shows this minus the current length, so typing 15 characters shows "45字".
	 */
	private static final int MAX_TEXT_LEN = 60;

	private Context m_context = null;
	
	private EditText m_editText = null;
	private ImageView m_srcImageView = null;
	private TextView m_srcTextView=null;
	
	private TextView m_countView=null;
	
	/**
	 * With WEIBO_TYPE_NONE the publish button only shows a toast, and getGrantType returns null.
	 */
	private EvShare.EvWeiboType m_weiboType = EvShare.EvWeiboType.WEIBO_TYPE_NONE;
	
	//服务器请求返回来的默认分享文本
	private String m_TextRequested="";
	
	private String m_title="";
	/**
	 * Stays null until the background download sets it; it is passed to EvShare as the local
	 * picture.
	 */
	private String m_picPath=null;
	/**
	 * Filled from the D518 reply; when it is empty, downloadPic skips the download and shares
	 * directly.
	 */
	private String m_picUrl="";	
	private String m_linkUrl="";
	
	/**
	 * Holds one of ShareEditUtil's FAIL_* codes, set just before doOnFail so getFailReason can add
	 * the matching reason to the toast.
	 */
	private int m_failType=0;
	
	/**
	 * Records whether m_dataListener is registered with DataProxy, so onDestroy removes it only
	 * once.
	 */
	private boolean m_DataListenerEnable=false;
	/**
	 * While true, each resume posts EVENT_REQUEST_SHARE_CONTENT; after the first D538 reply a
	 * resume focuses the editor and shows the keyboard instead.
	 */
	private boolean m_bNeedToGetShareText=true;
	/**
	 * Set true in onCreate and false by the first onDestroy; doFinish calls finish only while it
	 * is true.
	 */
	private boolean isLive;
	
	private Handler m_handler=null;
	
	private SungShareParam m_param=null;
	private ShareEditUtil.ShareRecordParam m_ShareRecordParam = null;

	private ShareEditUtil.UploadingHintView m_uploadAndShareView = null;
	/**
	 * Either 0 or ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC. Publishing sets it to the latter and
	 * cancelShare resets it to 0, so any D518 reply or cancel click that comes while it is 0 is
	 * ignored.
	 */
	private int m_loadType = 0;
	/**
	 * Percent shown on the uploading view: reset to 0 on publish, then moved halfway to 100 after
	 * a picture download.
	 */
	private int m_percent=0;
	/**
	 * Kept so that cancelShare and onDestroy can cancel a picture download that is still running.
	 */
	private AsyncTaskCompat<Object, Object, Object> m_asyncTask=null;
	/**
	 * True only after shareToSNS hands off to a platform other than Sina, Tencent or QZone;
	 * onPause hides the uploading view only in that state.
	 */
	private boolean mIsStepShareToSNS = false;
	
	/**
	 * Message codes handled by mCallback; onDestroy removes every one of them that is still
	 * queued.
	 */
	private static final int EVENT_REQUEST_SHARE_CONTENT=60;
	private static final int EVENT_FAIL=61;
	private static final int EVENT_CANCEL=62;
	private static final int EVENT_SHARE_TO_WEIBO=63;
	private static final int EVENT_FINISH=64;
	
	@Override
	protected String getTitleText()
	{
		return "分享录音";
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) 
    {
    	super.onCreate(param);
    	
    	// Only a SungShareParam builds the page. The handler is created before initPageView and
    	// the listener is registered last, so onResume can post to the handler. Any other param,
    	// including null, logs, shows a toast and finishes.
    	if (param instanceof SungShareParam) 
    	{
    		this.m_weiboType = ((SungShareParam) param).weiboType;
    		this.m_param = (SungShareParam)param;
    		this.m_ShareRecordParam = m_param.shareRecordParam;
    		isLive=true;
    		m_handler=new Handler(mCallback);     		
    		this.m_context = getContext();
			initPageView();
			
    	    DataProxy.getInstance().addDataEventListener(m_dataListener);
    	    m_DataListenerEnable=true;
		}
    	else
    	{
    		// With this set, the onDestroy that follows finish runs its cleanup; every step there
    		// checks for null or for the listener flag.
    		isLive=true;
    		EvLog.w(TAG, "SharePage param error!!! must be SungShareParam, but "
    				+ (param!=null?param.getClass().getSimpleName():"null"));
    		EvToast.show(getContext(), "页面参数错误");	
    		finish();
		}    	
    }

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) 
	{
		super.onResume(reason);
		
		EvLog.i(TAG, "share edit page resume");
		
		setBottomViewVisible(false);
		m_editText.clearFocus();
		
		// The request is posted rather than called, so requestSungShareContent runs on a later
		// turn of the handler's looper.
		if(m_bNeedToGetShareText)
		{
			Message msg=m_handler.obtainMessage(EVENT_REQUEST_SHARE_CONTENT);
			m_handler.sendMessage(msg);
	        
		}else
		{
			m_editText.requestFocus();
			EvInputMethodManager.showInputMethod(m_context);
		}
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) 
	{
		EvLog.i(TAG, "share edit page  pause");
		
		if(m_context!=null)
		{
			InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
						
			if(m_editText!=null)
			{
				imm.hideSoftInputFromWindow(m_editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				m_editText.clearFocus();
			}
			
			hideHintView();
		}
		
		// During the picture download the flag is false, so pausing then leaves the progress view
		// showing.
		if (mIsStepShareToSNS) {
			hideUploadAndShareView();
		}
		
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() 
	{
		// Returning early on a second call keeps the cleanup below, including removing the
		// listener, from running twice.
		if(!isLive)
		{
			EvLog.v(TAG, "onDestroy, isLive = " + isLive);
			return;
		}
		else
		{
			EvLog.v(TAG, "onDestroy, isLive = " + isLive);
			isLive=false;
		}
			
		if(m_context!=null)
		{
			InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
						
			if(m_editText!=null)
			{
				imm.hideSoftInputFromWindow(m_editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				m_editText.clearFocus();
			}			
		}
		
		// 取消剩余的异步任务
		if (m_asyncTask != null) {
			m_asyncTask.cancel(true);
		}
		
		// 取消消息事件
		if (m_handler != null) {
			m_handler.removeMessages(EVENT_FINISH);
			m_handler.removeMessages(EVENT_FAIL);
			m_handler.removeMessages(EVENT_REQUEST_SHARE_CONTENT);
			m_handler.removeMessages(EVENT_SHARE_TO_WEIBO);
			m_handler.removeMessages(EVENT_CANCEL);
		}
		
		hideUploadAndShareView();
		
		if(m_DataListenerEnable)
		{
			DataProxy.getInstance().removeDataEventListener(m_dataListener);
			m_DataListenerEnable=false;
		}
		
		super.onDestroy();
	}
	
	// 开启提示
	private void showHintView(String text)
	{
		// The hint appears only while the page is resumed, but hideHintView only checks that the
		// page is not destroyed, so a hint shown earlier can still be hidden later.
		if(isResume())
		{
			showProcessingHintView(text);			
		}
	}
	
	// 关闭提示
	private void hideHintView()
	{
		if(!isDestoryed())
		{
			hideProcessingHintView();			
		}
	}

	private void initPageView()
	{
		setContentView(R.layout.sung_share_page);

		m_editText = (EditText)findViewById(R.id.content);
		m_srcImageView=(ImageView)findViewById(R.id.src_image_view);
		m_srcTextView=(TextView)findViewById(R.id.src_text_view);
		m_countView=(TextView)findViewById(R.id.count_view);
		
		// 限制输入框中的最多字符数
		m_editText.setFilters(new InputFilter[]
		{
			new InputFilter.LengthFilter(MAX_TEXT_LEN)
		});
		
		//对编辑进行监听,同步剩余字数
		m_editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				m_countView.setText((MAX_TEXT_LEN-s.length())+"字");
			}
			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Sets the counter before any typing, because the watcher updates it only when the text
		// changes.
		m_countView.setText(MAX_TEXT_LEN+"字");
		m_topView.getLeftButton().setText("  取消  ");
		m_topView.getLeftButton().setIcon(null);
		
		m_topView.getRightButton().setText("  发布  ");
		m_topView.getRightButton().setOnClickListener(m_onClickShareListener);
		
		setBottomViewVisible(false);
		
		String recordType=m_ShareRecordParam.recordType;
		if(recordType!=null && recordType.equals("0"))
		{
			//录音类型为"0"时隐藏图片
			m_srcImageView.setVisibility(View.GONE);
		}
		
		// Created hidden. Its cancel button acts only while m_loadType is LOAD_TYPE_DOWNLOAD_PIC,
		// and cancelShare hides the view without closing the page.
		m_uploadAndShareView = new ShareEditUtil.UploadingHintView(m_context);
		hideUploadAndShareView();
		m_uploadAndShareView.setOnCancelClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(m_loadType==ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC)
				{
					EvLog.w(TAG, "cancel down load");
					cancelShare();
				}
			}
		});
		
		m_uploadAndShareView.setProgress(0);
	}
	
	/**
	 * Maps the chosen platform to the granttype string sent with D538 and D518. Any type not
	 * listed, including NONE and KME_CLOUD, gives null.
	 */
	private String getGrantType()
	{
		if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_SINA)
		{
			return "0";
		}
		else if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_TENCENT)
		{
			return "1";
		}
		else if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_QZONE)
		{
			return "4";
		}
		else if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND)
		{
			return "5";
		}
		else if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT)
		{
			return "9";
		}
		else if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_SMS)
		{
			return "6";
		}
		else if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND)
		{
			return "10";
		}
		else if(m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT)
		{
			return "11";
		}
		else
		{
			return null;
		}
	}
	
	/*
	 * 通知服务器获取分享内容
	 */
	private void requestSungShareContent()
	{
		// Without both params it only logs, so no hint is shown and no share text arrives.
		if(m_param!=null && m_ShareRecordParam!=null)
		{
			//请求分享文本
			RequestParam param = new RequestParam();
			param.mMsgID = "D538";
			
			param.mRequestMap.put("recordsharecode",m_ShareRecordParam.shareCode);
			param.mRequestMap.put("songid",m_ShareRecordParam.songId);
			param.mRequestMap.put("songname",m_ShareRecordParam.songName);
			param.mRequestMap.put("scores",m_ShareRecordParam.score);
			param.mRequestMap.put("granttype",getGrantType());
			param.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
	
			showHintView("正在加载分享内容...");
			DataProxy.getInstance().requestData(param);
		}
		else
		{
			EvLog.w(TAG, "here error");
		}
	}
	
	/*
	 * 分享录音到K米云，不等待服务器返回
	 */
	private void shareSungRecordToKmeCloud()
	{
		// Unlike requestPicAndLinkUrl, this request has exMsg null and the page closes at once
		// without waiting for a reply.
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D518";
		requestParam.exMsg = null;
		
		requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
		requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
		requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
		requestParam.mRequestMap.put("sharecode", m_ShareRecordParam.shareCode);						
		requestParam.mRequestMap.put("songid", this.m_ShareRecordParam.songId);
		requestParam.mRequestMap.put("weibodesc", getShareContent(false));
		requestParam.mRequestMap.put("say", getSayContent());		

		DataProxy.getInstance().requestData(requestParam);

		doFinish();
	}
	/*
	 * 向服务器发送信息
	 * 通知服务器上传录音
	 * 请求录音的回放地址、图片地址
	 */
	private void requestPicAndLinkUrl()
	{
		// Sends E428 first, only in the standalone state, and then the D518 request that carries
		// the grant type and score.
		notifyStbToUploadRecord();
		
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D518";
		// m_dataListener acts on a D518 reply only if its exObject is a string equal to TAG.
		requestParam.exMsg = TAG;
		
		requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
		requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
		requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
		requestParam.mRequestMap.put("sharecode", m_ShareRecordParam.shareCode);
		requestParam.mRequestMap.put("weibodesc", getShareContent(false));
		requestParam.mRequestMap.put("say", getSayContent());
		requestParam.mRequestMap.put("granttype", getGrantType());
		requestParam.mRequestMap.put("uploadsongtype", this.m_ShareRecordParam.recordType);
		requestParam.mRequestMap.put("songid", this.m_ShareRecordParam.songId);
		requestParam.mRequestMap.put("songname", m_ShareRecordParam.songName);
		requestParam.mRequestMap.put("scores", m_ShareRecordParam.score);
		
		DataProxy.getInstance().requestData(requestParam);
	}
	
	private void notifyStbToUploadRecord()
	{
		if(EvAppState.getInstance().getStbState().isStandalone())
		{
			RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "E428";
			requestParam.exMsg = TAG;
			
			requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
			requestParam.mRequestMap.put("sharecode", m_ShareRecordParam.shareCode);						
			requestParam.mRequestMap.put("roombindingcode", EvAppState.getInstance().getStbState().getRoomBindCode());
			
			DataProxy.getInstance().requestData(requestParam);
		}
	}

	private String getSayContent()
	{
		return m_editText.getText().toString().trim();
	}
	
	/**
	 * With say "hi", source text "T" and link "L", true gives "hi//T L" and false gives "T L". An
	 * empty say or link drops its part, along with its separator.
	 */
	private String getShareContent(boolean withSayEnable)
	{
		String say = getSayContent();
		String text = m_srcTextView.getText().toString();
		if(withSayEnable && !EvStringUtil.isEmpty(say))
		{
			text = say + "//" + text;
		}
		
		if(!EvStringUtil.isEmpty(m_linkUrl))
		{
			text += " " + m_linkUrl;
		}
		
		return text;
	}
    
    private String getShareTitle()
    {
		// Falls back to "K米" when no D538 reply has built a title.
		if(!EvStringUtil.isEmpty(m_title))
		{
			return m_title;
		}
		return "K米";
    }
    
    private String getWeiboLinkUrl()
    {
    	return m_linkUrl;
    }

    /**
     * 开始分享到第三方平台
     */
	private void shareToSNS() {
		// The text carries the user's words before the server text, unlike the D518 weibodesc
		// field, which leaves them out.
		final String content = getShareContent(true);
		
		EvShare.ShareContentParam param = new EvShare.ShareContentParam();
		param.weiboType = m_weiboType;
		param.srcType = EvShare.ShareDataType.SRC_TYPE_SUNG;
		param.text = content;
		param.url = getWeiboLinkUrl();
		param.title = getShareTitle();
		param.titleUrl = param.url;
		param.picPath = m_picPath;
		param.picUrl = m_picUrl;
		param.listener = new EvShare.IOnShareListener() {
			
			@Override
			public void onShare(EvShare.ShareResult result) {
				// This callback may run off the page's thread, so the result is handed on by
				// message and handled in mCallback.
				EvLog.i(TAG, "type=" + result.weiboType.name() + "," + result.isSuccess);
				Message msg = new Message();
				msg.what = result.isCanceled ? EVENT_CANCEL : (result.isSuccess ? EVENT_FINISH : EVENT_FAIL);
				msg.obj = result;
				m_handler.sendMessage(msg);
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
		
		EvShare.share(param);
		
		// 新浪、腾讯、QQ空间以外的分享需要等待分享关闭事件
		if (m_weiboType != EvShare.EvWeiboType.WEIBO_TYPE_SINA
			&& m_weiboType != EvShare.EvWeiboType.WEIBO_TYPE_TENCENT
			&& m_weiboType != EvShare.EvWeiboType.WEIBO_TYPE_QZONE) {
			mIsStepShareToSNS = true;
		}
	}
	
	/**
	 * 发送事件去分享
	 */
	private void shareToWeibo()
	{
		// Goes through the handler so cancelShare can remove the message before shareToSNS runs.
		m_handler.sendEmptyMessage(EVENT_SHARE_TO_WEIBO);		
	}
	
	private String getFailReason()
	{
		// Any code not listed, including FAIL_SHARE_CANCEL and 0, gives "", so the toast reads
		// just "分享失败".
		String failReason=(m_failType==ShareEditUtil.FAIL_GET_SHARETEXT_ERROR?":获取分享内容失败":
			(m_failType==ShareEditUtil.FAIL_UPLOAD_ERROR?":上传失败":
				(m_failType==ShareEditUtil.FAIL_SHARE_PIC_ERROR?":图片出错":
					(m_failType==ShareEditUtil.FAIL_SHARE_PARAM_ERROR?":参数错误":
						(m_failType==ShareEditUtil.FAIL_SHARE_EXPIREIN_ERROR?":请重新登录微博":
							(m_failType==ShareEditUtil.FAIL_SHARE_PIC_REPLAYURL_ERR0R?":获取图片和回放地址失败":""))))));
		
		return failReason;
	}
	
	private void doOnFail()
	{	
		EvToast.show(m_context,"分享失败"+getFailReason(),EvToast.LENGTH_SHORT);
		EvLog.i(TAG, "分享失败"+getFailReason());
		
		doFinish();
	}
	
	private void doOnSuccess()
	{
		doFinish();	
	}
	
	/**
	 * Hides the uploading view every time, but calls finish only while isLive is true; after
	 * onDestroy it just logs.
	 */
	private synchronized void doFinish()
	{
		hideUploadAndShareView();
		
		if(!isLive)
		{
			EvLog.v(TAG, "doFinish, isLive = " + isLive);
		}
		else
		{
			finish();
		}
	}
		
	// 隐藏上传分享框
	private void hideUploadAndShareView() {
		if(m_uploadAndShareView!=null)
		{
			m_uploadAndShareView.hide();
		}
		
		mIsStepShareToSNS = false;
		
	}
	private void cancelShare()
	{
		EvLog.w(TAG, "cancel share");
		// Resetting to 0 makes m_dataListener drop a later D518 reply, so a cancelled share does
		// not restart the download.
		m_loadType=0;
		
		if (m_asyncTask != null) {
			m_asyncTask.cancel(true);
		}
		if (m_handler != null) {
			m_handler.removeMessages(EVENT_SHARE_TO_WEIBO);
		}
		
		hideUploadAndShareView();
		
		// Only records the reason; the page stays open so the user can publish again.
		m_failType=ShareEditUtil.FAIL_SHARE_CANCEL;
	}
	
	private String getLocalFileNameForDownload(String url)
	{
		String filename = "";
		// The same URL always gives the same file name, for example "SUNG_PIC_" plus the URL's
		// hashCode plus ".jpg".
		filename = "SUNG_PIC_" + String.valueOf(url.hashCode()) + ".jpg";
		
		return filename;
	}
	
	private void downloadPic()
	{		
		EvLog.i(TAG, "downloadPic");
		
		// 以下类型或无图片地址时直接分享，否则先下载图片再分享
		if(m_weiboType==EvShare.EvWeiboType.WEIBO_TYPE_QZONE
			|| m_weiboType==EvShare.EvWeiboType.WEIBO_TYPE_SMS
			|| m_weiboType==EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND
			|| m_weiboType==EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT
			|| m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND
			|| m_weiboType ==EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT
			|| EvStringUtil.isEmpty(m_picUrl))
		 {
			shareToWeibo();
		 }
		 else
		 {
			// Captured before the task starts, so this download keeps the URL from the reply that
			// triggered it.
			final String url=m_picUrl;
			
		    m_asyncTask = new AsyncTaskCompat<Object, Object, Object>()
			{
		    	// Cleared by onCancelled, so onPostExecute routes to cancelShare instead of
		    	// sharing.
		    	boolean isActive = true;
		    	
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Object... params)
				{
					if(url == null || url.length()==0)
					{
						EvLog.w(TAG, "url is null");
						m_picPath=null;
					}
					else
					{
						String tmpPathString = EvFilePath.getLocalFileDir();
						
						String fileName = getLocalFileNameForDownload(url);
						EvLog.i(TAG, "filename="+fileName);
						if(fileName == null)
						{
							m_picPath=null;
						}
						else
						{
							String localPath = tmpPathString + fileName;
							BaseDownloadParam param = new BaseDownloadParam();
							param.url = url;
							param.localPath = localPath;
							param.encodeUrlEnable = false;
							param.deleteIfFailEnable = true;
							
							// If either call returns null, onPostExecute fails the share with
							// FAIL_SHARE_PIC_ERROR.
							m_picPath = HttpDownloadManager.getInstance().downloadSync(param);
							m_picPath=ShareEditUtil.checkPicType(m_picPath);
						}
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Object result)
				{
					super.onPostExecute(result);
					if(!isActive)
					{
						cancelShare();
					}
					else if(m_picPath==null)
					{
						m_failType=ShareEditUtil.FAIL_SHARE_PIC_ERROR;//下载图片出错
						doOnFail();
					}
					else
					{
						// Moves halfway to 100: starting from 0, need is 100, m_percent becomes 50
						// and the bar shows 0.5.
						int need=100-m_percent;
						m_percent=(m_percent+=need/2);
						m_uploadAndShareView.setProgress(((float)m_percent)/100);
						shareToWeibo();
					}
				}
				
				@Override
				protected void onCancelled()
				{
					super.onCancelled();
					isActive = false;
				}
		    };
		    
		    m_asyncTask.executeParallely();
		}
	}
	
	// 单击分享事件
	private View.OnClickListener m_onClickShareListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// The processing hint shows only while D538 is loading, so taps during that load are
			// ignored.
			if(isProcessingHintViewShowing())
			{
				//分享中,点击分享不处理
				return;
			}
			
			if (m_weiboType==EvShare.EvWeiboType.WEIBO_TYPE_NONE) 
			{
				//无分享类型,事件不处理
				String message = "请先选择微博类型!";
				EvToast.show(m_context, message);
				return;
			}
			
			if(m_ShareRecordParam==null)
			{	 
				m_failType=ShareEditUtil.FAIL_SHARE_PARAM_ERROR;
				EvLog.i(TAG, "m_ShareRecordParam == null");
				doOnFail();
			    return;
			}
			
			// The cloud path shows no uploading view and closes the page right after sending.
			if(m_weiboType==EvShare.EvWeiboType.WEIBO_TYPE_KME_CLOUD)
			{ 
				shareSungRecordToKmeCloud();
				return;
			}			
			else
			{
				//正在上传
				m_uploadAndShareView.show();
		        m_uploadAndShareView.setProgress(((float)0));
		        m_percent=0;
		        
				// The download step starts when this request's D518 reply arrives in
				// m_dataListener.
				requestPicAndLinkUrl();
				m_loadType=ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC;
				m_uploadAndShareView.setHintText("正在分享...");
			}
		}
	};
	
	// 分享请求事件
	private IDataListener m_dataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
            /* 请求歌唱录音分享信息返回 D538 */
            if (recvInfo.mMsgID.equals("D538")) 
			{				
				// A D538 reply, whether it fails or succeeds, ends the loading hint and stops
				// later resumes from asking again.
				hideHintView();
				
				// 如果取得了分享文本，就不再取了，避免输入文本被覆盖，防止编辑页面被恢复时，
				// 更改了分享文本内容
				m_bNeedToGetShareText=false;
				
				// A failed text request closes the page through doOnFail, with the server's
				// message shown first.
				if (nErrorCode != 0) 
				{
					EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
					m_failType=ShareEditUtil.FAIL_GET_SHARETEXT_ERROR;
					doOnFail();
				}
				else
				{
					//在此取服务器返回的分享文本
					m_TextRequested=recvInfo.mXmlInfo.getBodyAttribute("desc");
					m_srcTextView.setText(m_TextRequested);
				
					m_editText.requestFocus();
					
					// The record's own song name is used first, and the reply's only when it is
					// empty. With score "95", the title becomes name + "演唱《" + song + "》得了95分".
					String songname = m_ShareRecordParam.songName;
					if (EvStringUtil.isEmpty(songname))
					{
						songname = recvInfo.mXmlInfo.getBodyAttribute("songname");
					}
					m_title = EvAppState.getInstance().getCustomerState().getCustomName()+ "演唱《" + songname + "》";
					if (!EvStringUtil.isEmpty(m_ShareRecordParam.score)) {
						m_title += "得了";
						m_title += m_ShareRecordParam.score;
						m_title += "分";
					}
					
					EvInputMethodManager.showInputMethod(m_context);
				}
            }
            else if (recvInfo.mMsgID.equals("D518")) 
			{
            	// A D518 reply with a missing or non-string exObject is only logged.
            	if(recvInfo.mExObject!=null && recvInfo.mExObject instanceof String)
            	{
            		String exMsg=(String)recvInfo.mExObject;
	            	if (!EvStringUtil.isEqual(exMsg, TAG,false)) 
	            	{
	            		EvLog.w(TAG, "exobject value error");
	            		return;
	            	}
	            	
	            	if (m_loadType != ShareEditUtil.LOAD_TYPE_DOWNLOAD_PIC)
	            	{
	            		EvLog.w(TAG, "share canceled, reply ignored");
	            		return;
	            	}
            		
            		if (nErrorCode != 0) 
	    			{
	    				EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
	    				m_failType=ShareEditUtil.FAIL_SHARE_PIC_REPLAYURL_ERR0R;
						doOnFail();
	    			}
	    			else
	    			{
	    				// Stores the replay link and picture URL, then downloadPic either
	    				// downloads the picture or posts the share step directly.
	    				m_linkUrl=recvInfo.mXmlInfo.getBodyAttribute("kmreplayurl");
	    				m_picUrl=recvInfo.mXmlInfo.getBodyAttribute("scorepicurl");
	    				downloadPic();
	    			}
            	}
            	else
            	{
            		EvLog.w(TAG, "exobject type error");
            	}
            }
        }
	};
	
	
    private Handler.Callback mCallback = new Handler.Callback() 
    { 
        @Override 
        public boolean handleMessage(Message msg) 
        { 
        	// Runs on the handler's looper. It handles D538 requests, the delayed share step and
        	// the platform results that shareToSNS posts.
        	if(msg.what==EVENT_REQUEST_SHARE_CONTENT)
        	{
        		 requestSungShareContent();
        	}else if(msg.what==EVENT_FINISH)
        	{
        		
        		EvShare.ShareResult result = (EvShare.ShareResult) msg.obj;
        		String weiboName = EvShare.getWeiboNameCN(result.weiboType);
        		// The success toast is skipped for QQ, SMS and unnamed platforms, but doOnSuccess
        		// closes the page in every case.
        		if(weiboName != null 
        				&& !(result.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_QQ)
        				&& !(result.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_SMS)) {        			
	        		EvLog.i(TAG, "share ok!");
	        		
	        		m_uploadAndShareView.setProgress(((float)1));
	        		EvToast.show(m_context,"分享到"+weiboName+"成功！");
        		}
        		doOnSuccess();
        	} else if (msg.what == EVENT_FAIL) {
        		EvShare.ShareResult result = (EvShare.ShareResult) msg.obj;
        		String weiboName = EvShare.getWeiboNameCN(result.weiboType);
        		// A missing client gets a specific toast only for the two app pairs checked here;
        		// repeated content gets its own toast, and otherwise a named platform gets a
        		// general failure toast.
        		if (result.errorType == EvShare.ShareResultErrorType.ERROR_CLIENT_NOT_FOUND) {
        			if (result.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND
        				|| result.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
        				EvToast.show(m_context,"分享失败: 请先安装微信客户端!");
        				EvLog.w(TAG, "分享失败: 请先安装微信客户端!");
        			} else if (result.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND
        				|| result.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
        				EvToast.show(m_context,"分享失败: 请先安装易信客户端!");
        				EvLog.w(TAG, "分享失败: 请先安装易信客户端!");
        			}
				} else if (result.errorType == EvShare.ShareResultErrorType.ERROR_REPEAT_CONTENT) {
					EvToast.show(m_context,"分享失败: 提交的信息相同!");
					EvLog.w(TAG, "分享失败: 提交的信息相同!");
				} else if (weiboName != null) {
					EvToast.show(m_context,"分享到"+weiboName+"失败！");
					EvLog.w(TAG, "share fail!");
				}
        		// Every failure result closes the page, whether or not a toast was shown.
        		doFinish();
        	} else if (msg.what == EVENT_CANCEL) {
        		EvLog.w(TAG, "share cancel!");
        		doFinish();
        	} else if (msg.what == EVENT_SHARE_TO_WEIBO) {
        		EvLog.w(TAG, "EVENT_SHARE_TO_WEIBO");
        		shareToSNS();
        	}
			
			// Returning false lets the Handler also call its own handleMessage, which for a plain
			// Handler does nothing.
			return false; 
        } 
    }; 
    
    /**
     * 分享页参数
     */
    public static class SungShareParam extends AppPage.AppPageParam 
    {    	
    	//分享文本
        public String shareText = null;
        //客户端应用类型
        public String appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
        //分享类型
        public EvShare.EvWeiboType weiboType = EvShare.EvWeiboType.WEIBO_TYPE_NONE;
		// 录音分享数据
        public ShareEditUtil.ShareRecordParam shareRecordParam = null;

        /**
         * This page reads only weiboType and shareRecordParam from the param; tabIndex goes to
         * AppPageParam.
         */
        public SungShareParam(int tabIndex)
        {
            super(tabIndex);
        }
    }
}
