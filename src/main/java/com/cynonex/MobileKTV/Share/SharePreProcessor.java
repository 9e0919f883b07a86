/*
 * Prepares the content for a social share, then hands it to EvShare. For text-and-picture shares,
 * the caller's fields are used directly and shared at once. For recordings, company info and
 * member dynamics, a background task fetches the text, picture and link from the server. Back on
 * the UI thread, it then either shares or shows a failure toast. A full-screen busy overlay
 * appears only if fetching takes longer than DELAY_TIME_MS, and it is driven entirely through
 * mHandler messages plus a second handler that posts delayed runnables. init must supply the
 * Context before any share, because views, toasts and statistics all read the static mContext.
 */
package com.cynonex.MobileKTV.Share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView.OnKeyEventListener;
import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Share.ShareEditPage.ShareEditPageParam;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShare.IOnShareListener;
import com.cynonex.common.EvShare.EvShare.ShareContentParam;
import com.cynonex.common.EvShare.EvShare.ShareDataType;
import com.cynonex.common.EvShare.EvShare.ShareResult;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

@SuppressLint("HandlerLeak")
public class SharePreProcessor {
	private static final String TAG = "SharePreProcessor";
	/**
	 * Lazily created by getInstance and reused for every later call, so all share state below is
	 * shared across callers.
	 */
	private static SharePreProcessor mInstance = null;
	/**
	 * Stays null until init is called. Views built from it, and toasts, depend on it being set.
	 */
	private static Context mContext = null;
	/**
	 * Kept so that a second share request can be refused while this task's status is RUNNING.
	 */
	private AsyncTaskCompat<Object, Object, Object> mShareTask = null;
	private EvFloatingView mProcessingView = null;
	private TextView mProcessTextView = null;
	private boolean mGetShareContentSuccess = false; // 获取分享内容是否成功
	private String mFailReasonString = null; // 获取分享内容失败原因
	/**
	 * Rebuilt for every share. The background fetchers fill it in, and shareToSNS then adjusts its
	 * text and titleUrl per platform.
	 */
	private ShareContentParam mShareParam = null;
	/**
	 * A value of -1 means no show time is recorded. showProcessingView sets it, and
	 * delayAndHideProcessingView reads it and then resets it.
	 */
	private long mProcessingViewShowStartTime = -1;
	/**
	 * Only ever posts the two runnables below, so that hideProcessingView can remove a pending
	 * delayed show before it fires.
	 */
	private Handler mShowProcessingViewHandler = new Handler();
	// 用 handler 来完成所有涉及 UI 需要在主线程做的事情
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case MSG_SHOW_PROCESSINGVIEW:
				showProcessingView();
				break;
				
			case MSG_SHOW_PROCESSINGVIEW_DELAY:
				delayAndShowProcessingView();
				break;
				
			case MSG_HIDE_PROCESSINGVIEW:
				hideProcessingView();
				break;
				
			case MSG_HIDE_PROCESSINGVIEW_DELAY:
				delayAndHideProcessingView();
				break;

			// Sent when BACK is released on the overlay. Cancelling the task makes onCancelled
			// clear isActive, so a late onPostExecute neither shares nor toasts.
			case MSG_CANCLE_SHARE:
				if (mShareTask != null){
					mShareTask.cancel(true);
				}
				hideProcessingView();
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	private static final int MSG_SHOW_PROCESSINGVIEW = 300;
	private static final int MSG_SHOW_PROCESSINGVIEW_DELAY = 301;
	private static final int MSG_HIDE_PROCESSINGVIEW = 302;
	private static final int MSG_HIDE_PROCESSINGVIEW_DELAY = 303;
	private static final int MSG_CANCLE_SHARE = 304;
	
	/**
	 * Both runnables only post a message, so the view work itself always runs inside mHandler's
	 * handleMessage.
	 */
	private final Runnable mShowProcessingViewRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_SHOW_PROCESSINGVIEW);
		}
	};
	
	private final Runnable mHideProcessingViewRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_HIDE_PROCESSINGVIEW);
		}
	};
	
	// 当点击分享但是后台还未获取到分享内容时则显示该菊花，最短显示的时间为 MIN_SHOW_TIME_MS
	private static final long DELAY_TIME_MS = 200L;
	private static final long MIN_SHOW_TIME_MS = 1000L;
	
	/**
	 * Must run before the overlay is built or any toast is shown, since both use this static
	 * Context.
	 */
	public static void init( Context context )
	{		
		mContext = context;
	}

	public static SharePreProcessor getInstance() {
		if( mInstance == null ) { 
			mInstance = new SharePreProcessor(); 
		}
		return mInstance;
	}

	/**
	 * Builds the overlay once and reuses it afterwards. It is a half-transparent black full-screen
	 * layer with a spinner and a label centred in it.
	 */
	private void initProcessingView() {
		if( mProcessingView != null ) return ;
		
		RelativeLayout rl = new RelativeLayout( mContext );
		rl.setBackgroundColor(Color.argb(128, 0, 0, 0));
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation( LinearLayout.HORIZONTAL );
		ll.setGravity( Gravity.CENTER_VERTICAL );

		ProgressBar pb = new ProgressBar( mContext );
		mProcessTextView = new TextView(mContext);
		mProcessTextView.setTextColor( Color.WHITE );
		mProcessTextView.setText( "加载分享数据..." );
		
		// The spinner's LinearLayout.LayoutParams exist only after addView, so the margin and size
		// are set after it. At density 2.0, the 40 becomes 80 px and the 8 becomes 16 px.
		ll.addView( pb );
		((LinearLayout.LayoutParams)pb.getLayoutParams()).rightMargin = (int)(8 * EvUIKit.getScreenDensity());
		((LinearLayout.LayoutParams)pb.getLayoutParams()).width = (int)(40 * EvUIKit.getScreenDensity());
		((LinearLayout.LayoutParams)pb.getLayoutParams()).height = (int)(40 * EvUIKit.getScreenDensity());
		ll.addView( mProcessTextView );
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule( RelativeLayout.CENTER_IN_PARENT );
		rl.addView(ll, lp);
		
        // Fills the screen, has no show or hide animation, ignores touches outside it, and sits
        // above the input method.
        mProcessingView = new EvFloatingView(mContext);
        mProcessingView.setWidth(LayoutParams.MATCH_PARENT);
        mProcessingView.setHeight(LayoutParams.MATCH_PARENT);
        mProcessingView.setDimBackground(true);
        mProcessingView.setHideWhenTouchOutside(false);
        mProcessingView.setAniShow( null );
        mProcessingView.setAniHide( null );
        mProcessingView.setShowOverInputMethod( true );
        mProcessingView.addOnKeyEventListener(new OnKeyEventListener() {
			@Override
			public boolean onKeyEvent( KeyEvent event ) {
				// Only the BACK key's ACTION_UP is consumed, and it triggers cancellation.
				// ACTION_DOWN is logged and returns false.
				if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
					if( event.getAction() == KeyEvent.ACTION_DOWN ) {
						EvLog.i(TAG, "KEYCODE_BACK  -->  KEYCODE_BACK") ;
					}else if( event.getAction() == KeyEvent.ACTION_UP ) {
						EvLog.i(TAG, "KEYCODE_BACK  -->  ACTION_UP") ;
						mHandler.sendEmptyMessage( MSG_CANCLE_SHARE );
						return true;
					}
				}
				return false;
			}
		});
        mProcessingView.setContentView(rl);
	}
	
	/**
	 * Showing twice does nothing. The start time is recorded for the minimum-display calculation.
	 */
	private void showProcessingView() {
		if( mProcessingView != null && mProcessingView.isShow() ) return ;
		if( mProcessingView == null ) {
			initProcessingView();
		}

		mProcessingView.show();
		mProcessingViewShowStartTime = System.currentTimeMillis();
	}
	
	/**
	 * The overlay appears 200 ms later, unless hideProcessingView removes this runnable first, so
	 * fast fetches never flash it.
	 */
	private void delayAndShowProcessingView() {
		mShowProcessingViewHandler.postDelayed( mShowProcessingViewRunnable, DELAY_TIME_MS );
	}
	
	/**
	 * Drops any pending delayed show before hiding. A hide runnable that is already posted is left
	 * in place.
	 */
	private void hideProcessingView() {
		mShowProcessingViewHandler.removeCallbacks( mShowProcessingViewRunnable );
		if( mProcessingView != null && mProcessingView.isShow() ) {
			mProcessingView.hide();
		}
	}
	
	/**
	 * If the overlay was never shown, diffTime stays 1000 and it hides at once. If it was shown
	 * 300 ms ago, 300 falls in [200, 1000), so the hide is posted 700 ms later. Under 200 ms or at
	 * 1000 ms and above, it hides immediately.
	 */
	private void delayAndHideProcessingView() {
		long diffTime = MIN_SHOW_TIME_MS;
		if( mProcessingViewShowStartTime > 0 ) {
			diffTime = System.currentTimeMillis() - mProcessingViewShowStartTime;
		}
		mProcessingViewShowStartTime = -1;
		if( diffTime < MIN_SHOW_TIME_MS && diffTime >= DELAY_TIME_MS ) {
			diffTime = MIN_SHOW_TIME_MS - diffTime;
			
			mShowProcessingViewHandler.postDelayed( mHideProcessingViewRunnable, diffTime );
		} else {
			hideProcessingView();
		}
	}

	public void preProcessShare( final ShareEditPageParam param )
	{
		// While a fetch is running, the new request is refused with a toast instead of being
		// queued.
		if( mShareTask != null && mShareTask.getStatus() == AsyncTaskCompat.Status.RUNNING ) {
			EvToast.show( mContext, "正在分享..." );
			return;
		}
		
		// Any previous task that is not running is cancelled before the field is replaced.
		if( mShareTask != null ) {
			mShareTask.cancel( true );
		}

		// Text-and-picture content comes entirely from the caller. No request or overlay is used,
		// and the share starts at once with isFromWeb set to true.
		if( param.shareSrcType == ShareDataType.SRC_TYPE_TEXT_PIC ) {
			mShareParam = new ShareContentParam();
			mShareParam.weiboType = param.weiboType;
			mShareParam.srcType = param.shareSrcType;

			mShareParam.title = param.shareTitle;
			if (EvStringUtil.isEmpty(mShareParam.title)) {
				mShareParam.title = "K米";
			}
			mShareParam.text = param.shareText;
			mShareParam.picUrl = param.picUrl;
			mShareParam.url = param.linkUrl;
			shareToSNS(true);
		} else {
			mShareTask = new AsyncTaskCompat<Object, Object, Object>(){
				private boolean isActive = true;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Schedules the delayed show first, so the overlay appears only if the fetch
					// is slow.
					mHandler.sendEmptyMessage(MSG_SHOW_PROCESSINGVIEW_DELAY);
					
					mGetShareContentSuccess = false;
					mShareParam = new ShareContentParam();
					mShareParam.weiboType = param.weiboType;
					mShareParam.srcType = param.shareSrcType;
					// getShareTitle always returns the same title. The record fetch may replace it
					// with the server's title or a built one.
					mShareParam.title = getShareTitle( param.shareSrcType );
				}

				@Override
				protected Object doInBackground( Object... params ) {
					// Any source type not matched here fetches nothing, so mGetShareContentSuccess
					// stays false and the failure toast is shown.
					if( param.shareSrcType == ShareDataType.SRC_TYPE_RECORD  ) {
						getShareRecordContent( param );
					} else if( param.shareSrcType == ShareDataType.SRC_TYPE_COMPANY_INFO  ) {
						getShareCompanyContent( param );
					} else if( param.shareSrcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO  ) {
						getShareDynamicContent( param );
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute( result );
					if( !isActive ) return ;
					
					// The overlay is asked to hide before sharing starts or the failure toast is
					// shown.
					mHandler.sendEmptyMessage(MSG_HIDE_PROCESSINGVIEW_DELAY);

					if( mGetShareContentSuccess ) {
						shareToSNS(false);
					} else {
						// Uses the reason set by the fetcher when one exists, and the generic text
						// otherwise.
						EvToast.show( mContext, !EvStringUtil.isEmpty(mFailReasonString) ? mFailReasonString : "分享失败!");
					}
				}

				@Override
				protected void onCancelled() {
					// Cleared before super runs, so the isActive check in onPostExecute sees the
					// cancellation.
					isActive = false;
					super.onCancelled();
				}
				
			};
			// Runs in parallel with other tasks rather than on a shared serial queue, if
			// AsyncTaskCompat follows AsyncTask's naming.
			mShareTask.executeParallely();
		}
	}
	
	/**
	 * 取消分享，隐藏菊花等。
	 */
	public void cancelProcess()
	{
		// Unlike the back key, this does an immediate hide, which also cancels a pending delayed
		// show.
		if( mShareTask != null ) {
			mShareTask.cancel( true );
		}
		
		if( mHandler != null ) {
			mHandler.sendEmptyMessage( MSG_HIDE_PROCESSINGVIEW );
		}
		
	}
	
	/**
	 * Runs on the background thread and blocks on a synchronous request carrying the record id and
	 * grant type.
	 */
	private void getShareRecordContent( ShareEditPageParam shareSrcParam ){
		RequestParam reqParam = new RequestParam();

		reqParam.mMsgID = "D532";
		reqParam.mRequestMap.put( "soundrecordid", shareSrcParam.shareRecordParam.recordId );
		reqParam.mRequestMap.put( "granttype", getGrantType(shareSrcParam.weiboType) );
		ResultPacket result = DataProxy.getInstance().requestDataSync( reqParam );
		if ( result != null && result.mErrorCode == 0 ) { // 成功
			mGetShareContentSuccess = true;
			// On success, the url, picture and text come straight from attributes of the response
			// body.
			mShareParam.url = result.mXmlInfo.getBodyAttribute( "kmreplayurl" );
			EvLog.i(TAG, "repalyurl=" + mShareParam.url );
			mShareParam.picUrl = result.mXmlInfo.getBodyAttribute( "scorepicurl" );
			mShareParam.text = result.mXmlInfo.getBodyAttribute( "desc" );
			
			String songname = shareSrcParam.shareRecordParam.songName;
			if( EvStringUtil.isEmpty(songname) ) {
				songname = result.mXmlInfo.getBodyAttribute( "songname" );
			}
			// The server title wins. Otherwise one is built, for example customer name A, song S
			// and score 90 give A演唱《S》得了90分, and without a score it ends after 《S》.
			mShareParam.title = result.mXmlInfo.getBodyAttribute( "title" );
			if( EvStringUtil.isEmpty(mShareParam.title) ) {
				mShareParam.title = EvAppState.getInstance().getCustomerState().getCustomName() + "演唱《" +songname + "》";
				
				if( !EvStringUtil.isEmpty(shareSrcParam.shareRecordParam.score) ) {
					mShareParam.title += "得了";
					mShareParam.title += shareSrcParam.shareRecordParam.score;
					mShareParam.title += "分";
				}
			}
			
			EvLog.i(TAG, "m_TextRequested=" + mShareParam.text + ",title=" + mShareParam.title);
		} else {
			// Flag and reason are written here on the background thread and read in onPostExecute.
			mGetShareContentSuccess = false;
			mFailReasonString = "获取分享内容失败";
			if ( result != null ) {
				EvLog.w( TAG, result.mErrorMsg );
			}
		}
	}
	
	/**
	 * Only the text is set for company shares, and url and picUrl are left unset. An empty server
	 * desc falls back to a fixed promotional sentence that includes the company name.
	 */
	private void getShareCompanyContent( ShareEditPageParam shareSrcParam ){
		RequestParam reqParam = new RequestParam();

		reqParam.mMsgID = "D614";
		reqParam.mRequestMap.put( "companyid", shareSrcParam.shareCompanyParam.companyId );
		ResultPacket result = DataProxy.getInstance().requestDataSync( reqParam );
		if ( result != null && result.mErrorCode == 0 ) { // 成功
			mGetShareContentSuccess = true;
			mShareParam.text = result.mXmlInfo.getBodyAttribute( "desc" );
			if( EvStringUtil.isEmpty(mShareParam.text) ) {
				mShareParam.text = String.format( "手机安装【K米】就可以在 %s 里用手机点歌、包厢互动、下载录音、分享歌曲等，玩法多多！http://m.share.example/a", shareSrcParam.shareCompanyParam.companyName);
			}
		} else {
			mGetShareContentSuccess = false;
			mFailReasonString = "获取分享内容失败";
			if ( result != null ) {
				EvLog.w( TAG, result.mErrorMsg );
			}
		}
	}
	
	/**
	 * The member dynamic's text, picture and link all come from the response. Empty values are
	 * passed through unchanged.
	 */
	private void getShareDynamicContent( ShareEditPageParam shareSrcParam ){
		RequestParam reqParam = new RequestParam();

		reqParam.mMsgID = "D826";
		reqParam.mRequestMap.put( "id", shareSrcParam.memberDynamicId );
		reqParam.mRequestMap.put( "granttype", getGrantType(shareSrcParam.weiboType) );
		ResultPacket result = DataProxy.getInstance().requestDataSync( reqParam );
		if ( result != null && result.mErrorCode == 0 ) { // 成功
			mGetShareContentSuccess = true;
			mShareParam.text = result.mXmlInfo.getBodyAttribute( "desc" );
			mShareParam.picUrl = result.mXmlInfo.getBodyAttribute( "picurl" );
			mShareParam.url = result.mXmlInfo.getBodyAttribute( "jumpurl" );
		} else {
			mGetShareContentSuccess = false;
			mFailReasonString = "获取分享内容失败";
			if ( result != null ) {
				EvLog.w( TAG, result.mErrorMsg );
			}
		}
	}
	
	/**
	 * Translates the target platform into the grant code the server expects. Types not listed,
	 * such as QQ, give null.
	 */
	private String getGrantType( EvWeiboType wbType ) {
		String type = null;
		if ( wbType == EvWeiboType.WEIBO_TYPE_SINA ) {
			type = "0";
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_TENCENT ) {
			type = "1";
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_QZONE ) {
			type = "4";
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_WX_FRIEND ) {
			type = "5";
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_WX_MOMENT ) {
			type = "9";
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_SMS ) {
			type = "6";
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_YX_FRIEND ) {
			type = "10";
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_YX_MOMENT ) {
			type = "11";
		}
		return type;
	}
	
	/**
	 * The data type is ignored, and every caller gets the same constant.
	 */
	private String getShareTitle( ShareDataType dataType ) {
		return "K米";
	}
	
	private void shareToSNS( boolean isFromWeb ) {
		// Records a statistics event first, then reuses the link as the title link for platforms
		// that show one.
		onShareEvent( mContext, mShareParam.srcType, mShareParam.weiboType );
		mShareParam.titleUrl = mShareParam.url;
		// For a recording, SMS text becomes just the title, while Sina or Tencent gets title plus
		// space plus url. For fetched non-record content, those three platforms get the url
		// appended to the text. Caller-supplied text-and-picture text is left as it is.
		if ( mShareParam.srcType == ShareDataType.SRC_TYPE_RECORD ){
			if( mShareParam.weiboType == EvWeiboType.WEIBO_TYPE_SMS ) {
				mShareParam.text = mShareParam.title;
			} else if ( mShareParam.weiboType == EvWeiboType.WEIBO_TYPE_SINA
					|| mShareParam.weiboType == EvWeiboType.WEIBO_TYPE_TENCENT ) {
				mShareParam.text = mShareParam.title + " " + mShareParam.url;
			}
		} else {
			if( !isFromWeb ) {
				if( mShareParam.weiboType == EvWeiboType.WEIBO_TYPE_SMS
						|| mShareParam.weiboType == EvWeiboType.WEIBO_TYPE_SINA
						|| mShareParam.weiboType == EvWeiboType.WEIBO_TYPE_TENCENT ) {
					mShareParam.text = mShareParam.text + " " + mShareParam.url;
				}
			}
		}
		
		// A cancelled share and SMS show nothing, and a Sina success is silent. Every other result
		// toasts 分享到 plus the platform name plus 成功 or 失败.
		mShareParam.listener = new IOnShareListener() {
			
			@Override
			public void onShare(ShareResult shareResult) {
				EvLog.i(TAG, "type=" + shareResult.weiboType.name() + "," + shareResult.isSuccess);
				
				if( shareResult.isCanceled ) {
					return ;
				}

				String text = "";
				if ( shareResult.weiboType == EvWeiboType.WEIBO_TYPE_SMS ) {
					EvLog.i(TAG, "share by sms, do not show toast");
					return ;
				} else {
					text = "分享到" + EvShare.getWeiboNameCN(shareResult.weiboType);
				}
				
				if( shareResult.isSuccess ) {
					if ( shareResult.weiboType == EvWeiboType.WEIBO_TYPE_SINA) {
						return;
					} else {
						text += "成功";
					}
				} else {
					text += "失败";
				}
				
				EvToast.show( mContext, text );
			}
		};

		EvLog.i( TAG, "weiboType=" + mShareParam.weiboType.toString() );
		EvLog.i( TAG, "srcType=" + mShareParam.srcType.toString() );
		EvLog.i( TAG, "text=" + mShareParam.text );
		EvLog.i( TAG, "url=" + mShareParam.url );
		EvLog.i( TAG, "title=" + mShareParam.title );
		EvLog.i( TAG, "titleUrl=" + mShareParam.titleUrl );
		EvLog.i( TAG, "picPath=" + mShareParam.picPath );
		EvLog.i( TAG, "picUrl=" + mShareParam.picUrl );
		// Hands the prepared parameters to EvShare, and results come back through the listener
		// above.
		EvShare.share( mShareParam );
		
		// 隐藏菊花，保证最短显示时间
		mHandler.sendEmptyMessage(MSG_HIDE_PROCESSINGVIEW_DELAY);
	}
	
	/**
	 * Only recording and company-info shares are counted, and other source types return before
	 * logging. A null context falls back to the application context.
	 */
	private void onShareEvent( Context context, ShareDataType shareType, EvWeiboType wbType ) {
		if ( context == null ) {
			context = EvAppContext.getAppContext();
		}
		if ( context == null )	{
			return;
		}
		
		String eventId = StatisticLog.LOCAL_RECORD_SHARE_EVENT;;
		// Types not matched below keep this default Sina label.
		String wbTypeLabel = StatisticLog.WEIBO_TYPE_SINA;
		if ( shareType == ShareDataType.SRC_TYPE_RECORD ) {
			eventId = StatisticLog.CLOUD_RECORD_SHARE_EVENT;
		} else if ( shareType == ShareDataType.SRC_TYPE_COMPANY_INFO ) {
			eventId = StatisticLog.COMPANY_INFO_SHARE_EVENT;
		} else {
			return;
		}
		
		if ( wbType == EvWeiboType.WEIBO_TYPE_SINA ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_SINA;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_QZONE ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_QZONE;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_QQ ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_QQ;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_TENCENT ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_TENCENT_WEIBO;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_WX_FRIEND ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_WX_FRIEND;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_WX_MOMENT ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_WX_MOMENT;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_SMS ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_SMS;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_KME_CLOUD ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_KME_CLOUD;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_YX_FRIEND ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_YX_FRIEND;
		} else if ( wbType == EvWeiboType.WEIBO_TYPE_YX_MOMENT ) {
			wbTypeLabel = StatisticLog.WEIBO_TYPE_YX_MOMENT;
		}
		
		StatisticLog.onWeiboShareEvent( context, eventId, wbTypeLabel );
	}
}
