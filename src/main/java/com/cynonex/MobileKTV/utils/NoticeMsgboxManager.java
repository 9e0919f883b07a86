/*
 * Queues pop-up notices, most of them built from push messages, and shows them one at a time as
 * Android alert dialogs from a single shared manager instance. showPushMsg parses the push extras
 * through ParseMessageManager into an AlertDialogData and maps its type string to a title and an
 * ALERT_DATA_TYPE code. It then either shows the item at once or queues it; show and add put items
 * into mAlertDialogDatas, and checkAlertDataToShow takes the head and dispatches it by type to a
 * per-type dialog builder. Each dialog's close-style button calls the item's hide listener, which
 * pulls the next item, so the queue drains one dialog per tap. Buttons that lead elsewhere pass a
 * page class and its parameters to the registered IOnJumpToNewPageListener and report the message
 * as read, while static members separately tell a registered listener when notices may show again
 * after an app ad stops showing.
 */
package com.cynonex.MobileKTV.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.AppAd.AppAdUtil;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage;
import com.cynonex.MobileKTV.Match.MatchOnline.MatchDetailPage.MatchDetailPageParam;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage.TalentWebviewPageParam;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.NewFriendListPage;
import com.cynonex.MobileKTV.MyKme.MyFriend.NewFriendListPage.NewFriendListPageParam;
import com.cynonex.MobileKTV.Push.ParseMessageManager;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.Record.RecordPlayPage.RecordPlayPageParam;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.WebPage.CommonWebPage.CommonWebPageParam;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil.AppNewVersionInfo;
import com.cynonex.MobileKTV.utils.Upgrade.AppUpgradeManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeMsgboxManager {
	private static final String TAG = "NoticeMsgboxManager";

	/**
	 * Fixed to true, so isShowNoticeEnable and checkShowNoticeEnable treat a showing app ad as a
	 * reason to hold notices back.
	 */
	private static final boolean NOT_SHOW_WHEN_APPAD_SHOWING = true;

	/**
	 * Codes run consecutively from 1 (DEFAULT) to 13 (COMMENT_TO_RECORD), each being the previous
	 * one plus one; for example HTML is 1+1+1 = 3 and NEW_FAN is 9. checkAlertDataToShow switches
	 * on these values, and an item left at its initial -1 falls to the default case. Inserting a
	 * constant partway down the chain renumbers every later one.
	 */
	public static final int ALERT_DATA_TYPE_DEFAULT = 1; // 公告
	public static final int ALERT_DATA_TYPE_UPDATE = ALERT_DATA_TYPE_DEFAULT + 1; // 更新
	public static final int ALERT_DATA_TYPE_HTML = ALERT_DATA_TYPE_UPDATE + 1; // html
	public static final int ALERT_DATA_TYPE_AD = ALERT_DATA_TYPE_HTML + 1; // 广告
	public static final int ALERT_DATA_TYPE_COUPON = ALERT_DATA_TYPE_AD + 1; // 优惠券
	public static final int ALERT_DATA_TYPE_TALENT_RANK_CHANGED = ALERT_DATA_TYPE_COUPON + 1; // 达人榜消息
	public static final int ALERT_DATA_TYPE_TALENT_RANK_MISSING_OUT = ALERT_DATA_TYPE_TALENT_RANK_CHANGED + 1; // 达人榜消息
	public static final int ALERT_DATA_TYPE_KGE_ONLINE = ALERT_DATA_TYPE_TALENT_RANK_MISSING_OUT + 1;
	public static final int ALERT_DATA_TYPE_NEW_FAN = ALERT_DATA_TYPE_KGE_ONLINE + 1;
	public static final int ALERT_DATA_TYPE_FOLLOW_EACHOTHER_IN_KTV = ALERT_DATA_TYPE_NEW_FAN + 1;
	public static final int ALERT_DATA_TYPE_LOCATE_IN_KTV = ALERT_DATA_TYPE_FOLLOW_EACHOTHER_IN_KTV + 1;
	public static final int ALERT_DATA_TYPE_COMMENT_TO_DYNAMIC = ALERT_DATA_TYPE_LOCATE_IN_KTV + 1;
	public static final int ALERT_DATA_TYPE_COMMENT_TO_RECORD = ALERT_DATA_TYPE_COMMENT_TO_DYNAMIC + 1;

	public static final int UPDATE_RESID_FOR_MANUAL = -10;

	public static final String PUSHMSGINFO_SENDER = "PUSHMSGINFO_SENDER";
	public static final String PUSHMSGINFO_MSG = "PUSHMSGINFO_MSG";
	public static final String PUSHMSGINFO_TYPE = "PUSHMSGINFO_TYPE";
	public static final String PUSHMSGINFO_URL = "PUSHMSGINFO_URL";
	public static final String PUSHMSGINFO_INSTALLURL = "PUSHMSGINFO_INURL";
	public static final String PUSHMSGINFO_ID = "PUSHMSGINFO_ID";
	public static final String PUSHMSGINFO_VER = "PUSHMSGINFO_VER";
	public static final String PUSHMSGINFO_RESID = "PUSHMSGINFO_RESID";
	public static final String PUSHMSGINFO_DATA = "PUSHMSGINFO_DATA";
	public static final String PUSHMSGINFO_EXIST = "PUSHMSGINFO_EXIST";
	public static final String PUSHMSGINFO_MATCHID = "PUSHMSGINFO_MATCHID";
	public static final String PUSHMSGINFO_MATCHURL = "PUSHMSGINFO_MATCHURL";
	public static final String PUSHMSGINFO_PATH = "PUSHMSGINFO_PATH";
	public static final String PUSHMSGINFO_ICON_URL = "PUSHMSGINFO_ICON_URL";

	/**
	 * Created lazily by getInstance and dropped by finish; the queue, the current dialog and the
	 * jump listener all live on this one object.
	 */
	private static NoticeMsgboxManager mInstance = null;
	/**
	 * Icon set on every dialog this class builds.
	 */
	private static int NOTICE_ICON_ID = R.drawable.notice_icon;
	/**
	 * Called with a null argument when notices may be shown again; see checkShowNoticeEnable.
	 */
	private static IOnEventListener mOnShowNoticeFlagChangedListener = null;
	/**
	 * Acts only once: when an app ad stops showing, it re-checks whether notices may show and then
	 * unregisters itself. Another notification therefore needs setOnShowNoticeFlagChangedListener
	 * to register it again.
	 */
	private static AppAdUtil.IOnAppAdShowStateChangedListener onAppAdShowStateChangedListener = new AppAdUtil.IOnAppAdShowStateChangedListener() {
		@Override
		public void onChanged(boolean isShowing) {
			if (!isShowing) {
				checkShowNoticeEnable();
				AppAdUtil.removeOnAppAdShowStateChangedListener(onAppAdShowStateChangedListener);
			}
		}
	};

	/**
	 * Creates the instance on first use; after finish() the next call builds a fresh one with an
	 * empty queue and no activity, jump listener or dialog.
	 */
	public static NoticeMsgboxManager getInstance() {
		if (mInstance == null) {
			mInstance = new NoticeMsgboxManager();
		}
		return mInstance;
	}

	/**
	 * Only clears the static reference; queued items and any dialog on screen stay with the old
	 * object.
	 */
	public static void finish() {
		mInstance = null;
	}

	/**
	 * Field initializers, including the mAlertDialogDatas = null declared further down, run before
	 * this body, so the list assigned here is the one that is kept.
	 */
	public NoticeMsgboxManager() {
		mAlertDialogDatas = new ArrayList<NoticeMsgboxManager.AlertDialogData>();
	}

	/**
	 * Stored as the fallback context for dialogs. Items queued before any activity was known
	 * receive it now, while items that already carry a context keep theirs.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		if (mAlertDialogDatas != null) {
			for (AlertDialogData dialogData : mAlertDialogDatas) {
				if (dialogData.context == null) {
					dialogData.context = activity;
				}
			}
		}
	}

	/**
	 * One pending notice. context must be set before its dialog is built, and only
	 * showUpdateMsgDialog falls back to the manager's activity. Each show method reads just the
	 * fields its type uses; for example, the talent dialog reads id and data, and the comment
	 * dialogs read mData_dId or mData_sId.
	 */
	public static class AlertDialogData {
		public boolean isPushMsg = false;
		public Context context = null;
		public String sender = null;
		public String title = null;
		public String content = null;
		public String id = null;
		public String url = null;
		public String installUrl = null;
		public String version = null;
		public String data = null;
		public int resId = -1;
		/**
		 * -1 matches no ALERT_DATA_TYPE constant, so an item whose type is never set is shown by
		 * showDefaultDialog.
		 */
		public int type = -1;
		public String matchId = null;
		public String matchUrl = null;
		public String mData_Id = null;
		public String mData_myId = null;
		public String mData_dId = null;
		public String mData_sId = null;
		public String msgId = null;
		/**
		 * checkAlertDataToShow replaces this before it dispatches. An item that goes through the
		 * queue therefore chains to the next item rather than to a listener the caller supplied.
		 */
		public IOnMsgDialogHideListener hideListener = null;
		/**
		 * Called with null by the OK button of the located-in-KTV dialog; no other dialog reads
		 * it.
		 */
		public IOnEventListener confirmListener = null;
	};

	public interface IOnMsgDialogHideListener {
		public void onHide();
	}

	/**
	 * Page navigation is handed to this listener. While it is unset, each button that would open a
	 * page only logs a warning: it neither navigates nor reports the message as read.
	 */
	public interface IOnJumpToNewPageListener {
		public abstract void onJump(Class<? extends AppPage> pageClass, EvPageBase.EvPageParamBase params);
	}

	/**
	 * Set only through setActivity; it is the default context for push items and the one
	 * bringOwnerActivityToFront starts from.
	 */
	private Context mActivity = null;
	/**
	 * The most recently built dialog; show and isMsgDialogShow check it to decide whether another
	 * notice is already on screen.
	 */
	private AlertDialog mMessageDialog = null;
	private IOnJumpToNewPageListener mJumpToNewPageListener = null;
	/**
	 * Pending notices, with index 0 shown next. show appends at the end, add inserts at the front,
	 * and checkAlertDataToShow removes from the front.
	 */
	private List<AlertDialogData> mAlertDialogDatas = null;

	public void setJumpToNewPageListener(IOnJumpToNewPageListener listener) {
		mJumpToNewPageListener = listener;
	}

	/**
	 * Drops every queued notice and hides the current dialog; the manager instance and its
	 * listeners stay as they are.
	 */
	public void onAppClosed() {
		if (mAlertDialogDatas != null) {
			mAlertDialogDatas.clear();
		}
		if (mMessageDialog != null) {
			mMessageDialog.hide();
		}
	}

	/**
	 * Cancels any share processing held by SharePreProcessor. It is called by the buttons that
	 * open a page or URL, and by the located dialog's OK button, before they act.
	 */
	private void ProcessForeViewBeforeJumpToNewPage() {
		SharePreProcessor.getInstance().cancelProcess();
	}

	/**
	 * Reports a message as read with a request whose ID is P200 and whose msgid field carries the
	 * id. An empty or null id sends nothing.
	 */
	private void sendMsgReadedFlagPacket(String msgId) {
		if (!EvStringUtil.isEmpty(msgId)) {
			RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "P200";
			requestParam.mRequestMap.put("msgid", msgId);

			DataProxy.getInstance().requestData(requestParam);
		}
	}

	/**
	 * The cast requires context to be an Activity. A null or empty url shows an error toast
	 * instead of launching ACTION_VIEW.
	 */
	private void jumpToUrl(Context context, String url) {
		if (url == null || url.length() == 0) {
			EvToast.show(context, R.string.em_url_error, Toast.LENGTH_SHORT);
		} else {
			Intent aIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			((Activity) context).startActivity(aIntent);
		}
	}
	
	/**
	 * Comment-on-dynamic notice: Details opens DynamicDetailPage at mData_dId with entranceType
	 * PushMsg, and Close only advances the queue. Fields are copied into final locals, so the
	 * click handlers see the values as they were when the dialog was built.
	 */
	private void showCommentOfDynamicMsgDialog(final AlertDialogData alertDialogData) {
		final String dynamicId = alertDialogData.mData_dId;
		final String msgId = alertDialogData.msgId;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("关闭", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		// This button does not call the hide listener, so after navigating, the queue moves on
		// only when a later show call or another hide listener runs checkAlertDataToShow.
		builder.setPositiveButton("详细信息", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mJumpToNewPageListener == null) {
					EvLog.w(TAG, "error!!!");
					return;
				}
				// Share work is cancelled before the page switch, and the read flag is sent only
				// after the jump has been requested.
				ProcessForeViewBeforeJumpToNewPage();
				
				DynamicDetailPage.DynamicDetailPageParams params = 
					new DynamicDetailPage.DynamicDetailPageParams(0);
				params.entranceType = DynamicDetailPage.EDEntranceType.PushMsg;
				params.dynamicID = dynamicId;
				
				mJumpToNewPageListener.onJump(DynamicDetailPage.class, params);
				sendMsgReadedFlagPacket(msgId);
			}
		});
		// Tapping outside does not dismiss the dialog, so the notice is closed through its
		// buttons.
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}
	
	/**
	 * Same flow as the dynamic-comment dialog, but Details opens RecordPlayPage with mData_sId as
	 * recordId.
	 */
	private void showCommentOfRecordMsgDialog(final AlertDialogData alertDialogData) {
		final String recordId = alertDialogData.mData_sId;
		final String msgId = alertDialogData.msgId;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("关闭", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		builder.setPositiveButton("详细信息", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mJumpToNewPageListener == null) {
					EvLog.w(TAG, "error!!!");
					return;
				}
				ProcessForeViewBeforeJumpToNewPage();

				RecordPlayPageParam params = new RecordPlayPageParam(0);
				params.recordId = recordId;
				
				mJumpToNewPageListener.onJump(RecordPlayPage.class, params);
				sendMsgReadedFlagPacket(msgId);
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}
	
	/**
	 * Used for both talent-rank types: id is passed as companyCode and data as customId to
	 * TalentWebviewPage.
	 */
	private void showTalentMsgDialog(final AlertDialogData alertDialogData) {
		final String companyCode = alertDialogData.id;
		final String customerId = alertDialogData.data;
		final String msgId = alertDialogData.msgId;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("关闭", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		builder.setPositiveButton("详细信息", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mJumpToNewPageListener == null) {
					EvLog.w(TAG, "error!!!");
					return;
				}
				ProcessForeViewBeforeJumpToNewPage();
				
				TalentWebviewPageParam params = new TalentWebviewPageParam(0);
				params.companyCode = companyCode;
				params.customId =  customerId;
				
				mJumpToNewPageListener.onJump(TalentWebviewPage.class, params);
				sendMsgReadedFlagPacket(msgId);
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}

	/**
	 * Details opens MatchDetailPage with the matchId and matchUrl taken from the push extras.
	 */
	private void showKgeOnlineMsgDialog(final AlertDialogData alertDialogData) {
		final String matchId = alertDialogData.matchId;
		final String matchUrl = alertDialogData.matchUrl;
		final String msgId = alertDialogData.msgId;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("关闭", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		builder.setPositiveButton("详细信息", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mJumpToNewPageListener == null) {
					EvLog.w(TAG, "error!!!");
					return;
				}
				ProcessForeViewBeforeJumpToNewPage();

				MatchDetailPageParam params = new MatchDetailPageParam(0);
				params.matchId = matchId;
				params.url = matchUrl;
				
				mJumpToNewPageListener.onJump(MatchDetailPage.class, params);
				sendMsgReadedFlagPacket(msgId);
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}
	/**
	 * New-fan notice: the detail button first requires a logged-in customer, then opens
	 * NewFriendListPage for mData_myId. A logged-out user gets a toast, and the dialog closes
	 * without the queue advancing.
	 */
	private void showNewFanMsgDialog(final AlertDialogData alertDialogData) {
		final Context context = alertDialogData.context;
		final String customerId = alertDialogData.mData_myId;
		final String msgId = alertDialogData.msgId;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("关闭", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		builder.setPositiveButton("查看详情", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Login is checked before the jump listener, so a logged-out user sees the toast
				// even when no listener is set.
				if (!EvAppState.getInstance().getCustomerState().isLogin()) {
					EvToast.show(context, "未登录");
					return;
				}
				if (mJumpToNewPageListener == null) {
					EvLog.w(TAG, "error!!!");
					return;
				}

				ProcessForeViewBeforeJumpToNewPage();
				NewFriendListPageParam params = new NewFriendListPageParam(0);
				params.memberId = customerId;
				mJumpToNewPageListener.onJump(NewFriendListPage.class, params);
				
				sendMsgReadedFlagPacket(msgId);
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}
	
	/**
	 * Same flow and target page as showNewFanMsgDialog; only the title set in showPushMsg differs.
	 */
	private void showFollowEachOtherInKTVMsgDialog(final AlertDialogData alertDialogData) {
		final String customerId = alertDialogData.mData_myId;
		final Context context = alertDialogData.context;
		final String msgId = alertDialogData.msgId;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("关闭", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		builder.setPositiveButton("查看详情", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!EvAppState.getInstance().getCustomerState().isLogin()) {
					EvToast.show(context, "未登录");
					return;
				}
				if (mJumpToNewPageListener == null) {
					EvLog.w(TAG, "error!!!");
					return;
				}

				ProcessForeViewBeforeJumpToNewPage();
				NewFriendListPageParam params = new NewFriendListPageParam(0);
				params.memberId = customerId;
				mJumpToNewPageListener.onJump(NewFriendListPage.class, params);
				
				sendMsgReadedFlagPacket(msgId);
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}

	/**
	 * Public, so an update prompt can also be shown outside the queue, in which case the caller's
	 * hideListener is used. The read flag is sent as soon as the method is called, even if no
	 * context is found and no dialog appears.
	 */
	public void showUpdateMsgDialog(final AlertDialogData alertDialogData) {
		sendMsgReadedFlagPacket(alertDialogData.msgId);

		// Falls back to the manager's activity and shows nothing if neither is set. In that case
		// checkAlertDataToShow still reports true, and the queue does not advance.
		if (alertDialogData.context == null && mActivity != null) {
			alertDialogData.context = mActivity;
		}

		final String urlString = alertDialogData.url;
		final String version = alertDialogData.version;
		final Context context = alertDialogData.context;
		if (context == null) {
			return;
		}
		final String content = alertDialogData.content;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		final String installUrl = alertDialogData.installUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		// Later: if the offered version is newer than the installed one, it is stored through
		// AppSyncUtil with its text and both URLs; then the queue advances.
		builder.setNegativeButton("下次再说", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean needUpdate = KTVTool.isNeedToUpdate(KTVTool.getAPPVersionInfo(context), version);
				if (needUpdate) {
					AppNewVersionInfo info = new AppSyncUtil.AppNewVersionInfo();
					info.version = version;
					info.introduce = content;
					info.webUrl = urlString;
					info.installUrl = installUrl;
					AppSyncUtil.setAppNewVersionInfo(context, info);
				}
				
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		builder.setPositiveButton("马上更新", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The version is checked again at tap time. If no update is needed, the stored
				// offer is cleared and the queue advances. Otherwise a non-empty install URL is
				// downloaded directly, or else the web URL is opened with ACTION_VIEW; neither of
				// those two paths calls the hide listener.
				boolean needUpdate = KTVTool.isNeedToUpdate(KTVTool.getAPPVersionInfo(context), version);
				if (!needUpdate) {
					EvToast.show(context, R.string.em_newest_version_already, Toast.LENGTH_SHORT);
					AppSyncUtil.setAppNewVersionInfo(context, null);
					if (listener != null) {
						listener.onHide();
					}
					return;
				}

				EvLog.i(TAG, "url=" + urlString + ",inurl=" + installUrl);
				if (installUrl != null && installUrl.length() > 0) {
					AppUpgradeManager.downloadApkFile(context, installUrl, version);
				} else {
					ProcessForeViewBeforeJumpToNewPage();
					jumpToUrl(context, urlString);
				}
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}
	
	/**
	 * Fallback for unknown or unset types: a single OK button that only advances the queue. The
	 * read flag is sent when the dialog is built.
	 */
	private void showDefaultDialog(AlertDialogData alertDialogData) {
		sendMsgReadedFlagPacket(alertDialogData.msgId);
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}
	
	/**
	 * Used for the notice, ad and coupon types. The detail button appears only when url is
	 * non-empty and opens CommonWebPage titled with the sender; without a url, only Close is
	 * offered.
	 */
	private void showDefaultMsgDialog(final AlertDialogData alertDialogData) {
		final String sender = alertDialogData.sender;
		final String url = alertDialogData.url;
		final String msgId = alertDialogData.msgId;
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("关闭", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		if (!EvStringUtil.isEmpty(url)) {
			builder.setPositiveButton("查看详情", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mJumpToNewPageListener == null) {
						EvLog.w(TAG, "error!!!");
						return;
					}
					ProcessForeViewBeforeJumpToNewPage();

					CommonWebPageParam params = new CommonWebPageParam(0);
					params.title = sender;
					params.url = url;
					mJumpToNewPageListener.onJump(CommonWebPage.class, params);
					sendMsgReadedFlagPacket(msgId);
				}
			});
		}
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}

	/**
	 * Shows the content as plain dialog text with one OK button; the read flag is sent at display
	 * time.
	 */
	private void showHtmlMsgDialog(final AlertDialogData alertDialogData) {
		sendMsgReadedFlagPacket(alertDialogData.msgId);

		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("确定", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}
	
	/**
	 * Buttons are swapped compared with the other dialogs: the negative slot holds OK, which
	 * cancels share work and fires confirmListener, and the positive slot holds Cancel. Only
	 * Cancel calls the hide listener, and no read flag is sent.
	 */
	private void showLocatedMsgDialog(AlertDialogData alertDialogData) {
		final IOnMsgDialogHideListener listener = alertDialogData.hideListener;
		final IOnEventListener confirmListener = alertDialogData.confirmListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(alertDialogData.context);
		builder.setIcon(NOTICE_ICON_ID);
		builder.setTitle(alertDialogData.title);
		builder.setMessage(alertDialogData.content);
		builder.setNegativeButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ProcessForeViewBeforeJumpToNewPage();
				if (confirmListener != null) {
					confirmListener.onEvent(null);
				}
			}
		});
		builder.setPositiveButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onHide();
				}
			}
		});
		mMessageDialog = builder.create();
		mMessageDialog.setCanceledOnTouchOutside(false);
		mMessageDialog.show();
	}

	/**
	 * Shows the message at once without bringing the home activity forward.
	 */
	public boolean showPushMsg(String aMsg, String aExt) {
		return showPushMsg(aMsg, aExt, true, false);
	}

	/**
	 * When the extras parse as valid and carry a type, the type string picks a title and code; for
	 * example "20" gives NEW_FAN (9). A type that matches no branch, or invalid extras, leaves
	 * type at -1 and the title null, which checkAlertDataToShow sends to showDefaultDialog.
	 * isShowNow chooses between show and add, and the method returns true in every case.
	 */
	public boolean showPushMsg(String msg, String extString, boolean isShowNow, boolean isBringOwnerActivityToFront) {
		ParseMessageManager parManager = new ParseMessageManager(extString);

		AlertDialogData alertDialogData = new AlertDialogData();
		alertDialogData.isPushMsg = true;
		// mActivity may still be null here; setActivity fills it in later for items that are still
		// queued.
		alertDialogData.context = mActivity;
		alertDialogData.content = msg;
		alertDialogData.sender = parManager.sender;
		alertDialogData.id = parManager.id;
		alertDialogData.mData_Id = parManager.mdata_id;
		alertDialogData.mData_dId = parManager.mdata_did;
		alertDialogData.mData_sId = parManager.mdata_sid;
		alertDialogData.mData_myId = parManager.mdata_myid;
		alertDialogData.url = parManager.url;
		alertDialogData.installUrl = parManager.inUrl;
		alertDialogData.version = parManager.ver;
		alertDialogData.data = parManager.exData;
		alertDialogData.matchId = parManager.matchid;
		alertDialogData.matchUrl = parManager.matchurl;
		alertDialogData.msgId = parManager.msgId;

		// checkAlertDataToShow replaces this again before display; both versions advance the
		// queue.
		alertDialogData.hideListener = new IOnMsgDialogHideListener() {
			@Override
			public void onHide() {
				checkAlertDataToShow();
			}
		};

		EvLog.i(TAG, "type=" + parManager.type);

		// Both branches end in the same show-or-queue step; only the title and type differ.
		if (parManager.isValid() && !EvStringUtil.isEmpty(parManager.type)) {
			if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_DEFAULT)) {
				EvLog.w(TAG, "PUSH_MSG_TYPE_DEFAULT");
				alertDialogData.title = "公告";
				alertDialogData.type = ALERT_DATA_TYPE_DEFAULT;
			} else if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_UPDATE)) {
				EvLog.w(TAG, "PUSH_MSG_TYPE_UPDATE");
				alertDialogData.title = "系统升级";
				alertDialogData.type = ALERT_DATA_TYPE_UPDATE;
			} else if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_HTML)) {
				EvLog.w(TAG, "PUSH_MSG_TYPE_HTML");
				alertDialogData.title = "HTML提示消息";
				alertDialogData.type = ALERT_DATA_TYPE_HTML;
			} else if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_AD)) {
				EvLog.w(TAG, "PUSH_MSG_TYPE_AD");
				alertDialogData.title = "商家特惠";
				alertDialogData.type = ALERT_DATA_TYPE_AD;
			} else if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_COUPON)) {
				alertDialogData.title = "优惠券";
				alertDialogData.type = ALERT_DATA_TYPE_COUPON;
			} else if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_CHANGED)) {
				alertDialogData.title = "达人榜";
				alertDialogData.type = ALERT_DATA_TYPE_TALENT_RANK_CHANGED;
			} else if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_MISSING_OUT)) {
				alertDialogData.title = "达人榜";
				alertDialogData.type = ALERT_DATA_TYPE_TALENT_RANK_MISSING_OUT;
			} else if (parManager.type.equals(ParseMessageManager.PUSH_MSG_TYPE_KGE_ONLINE)) {
				alertDialogData.title = "联网K歌赛";
				alertDialogData.type = ALERT_DATA_TYPE_KGE_ONLINE;
			} else if (parManager.type.equals("20")) {
				alertDialogData.title = "新粉丝";
				alertDialogData.type = ALERT_DATA_TYPE_NEW_FAN;
			} else if (parManager.type.equals("21")) {
				alertDialogData.title = "包厢互粉";
				alertDialogData.type = ALERT_DATA_TYPE_FOLLOW_EACHOTHER_IN_KTV;
			} else if (parManager.type.equals("30")) {
				alertDialogData.title = "评论";
				alertDialogData.type = ALERT_DATA_TYPE_COMMENT_TO_DYNAMIC;
			} else if (parManager.type.equals("31")) {
				alertDialogData.title = "评论";
				alertDialogData.type = ALERT_DATA_TYPE_COMMENT_TO_RECORD;
			}
			 
			 // The home activity is brought forward only when a dialog was actually dispatched,
			 // since show returns false while another dialog is on screen.
			 if (isShowNow) {
				if (show(alertDialogData) && isBringOwnerActivityToFront) {
					bringOwnerActivityToFront();
				}
			} else {
				add(alertDialogData);
			}
		} else {
			if (isShowNow) {
				if (show(alertDialogData) && isBringOwnerActivityToFront) {
					bringOwnerActivityToFront();
				}
			} else {
				add(alertDialogData);
			}
		}
		return true;
	}

	/**
	 * Starts HomeActivity with CLEAR_TOP and SINGLE_TOP, which clears the activities above an
	 * existing HomeActivity in the task instead of stacking a new one. Any exception is printed
	 * and ignored.
	 */
	private void bringOwnerActivityToFront() {
		try {
			Intent testIntent = new Intent();
			testIntent.setClass(mActivity, HomeActivity.class);
			testIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mActivity.startActivity(testIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the item (null is skipped) and, if no dialog is showing, displays the queue head,
	 * which may be an older item. Example: with the queue at [A], show(B) leaves [B] after A is
	 * shown, and B appears when A's button advances the queue. Returns true only when something
	 * was dispatched.
	 */
	public boolean show(AlertDialogData alertDialogData) {
		if (alertDialogData != null) {
			mAlertDialogDatas.add(alertDialogData);
		}
		
		boolean isShown = false;
		if (mMessageDialog != null && mMessageDialog.isShowing()) {
			EvLog.i(TAG, "dialog is showing");
		} else {
			EvLog.i(TAG, "checkAlertDataToShow");
			isShown = checkAlertDataToShow();
		}
		
		return isShown;
	}

	/**
	 * Queues the item without showing it. Inserting at index 0 puts it ahead of everything, so
	 * after several add calls the last one added is shown first.
	 */
	public void add(AlertDialogData alertDialogData) {
		if (alertDialogData != null) {
			mAlertDialogDatas.add(0, alertDialogData);
		}
	}

	/**
	 * Removes items from the front, skipping null entries, and dispatches the first non-null one
	 * by type. Returns false for an empty queue, and true once an item is handed to a show method,
	 * even if that method draws nothing. It does not check whether a dialog is already on screen;
	 * show does that, while hide listeners call it directly from a button tap.
	 */
	private boolean checkAlertDataToShow() {
		if (mAlertDialogDatas != null) {
			AlertDialogData alertDialogData = null;
			// take the first non-null entry off the queue
			while (mAlertDialogDatas.size() > 0) {
				alertDialogData = mAlertDialogDatas.get(0);
				mAlertDialogDatas.remove(0);
				if (alertDialogData != null) {
					break;
				}
				alertDialogData = null;
			}

			if (alertDialogData == null) {
				EvLog.w(TAG, "data null");
				return false;
			}

			// Every dispatched item gets a listener that calls back into this method, which is
			// what chains one dialog to the next.
			alertDialogData.hideListener = new IOnMsgDialogHideListener() {
				@Override
				public void onHide() {
					checkAlertDataToShow();
				}
			};

			int type = alertDialogData.type;
			EvLog.i(TAG, "type=" + type);

			// Notice, ad and coupon share one dialog builder, and the two talent-rank codes share
			// another.
			switch (type) {
			case ALERT_DATA_TYPE_DEFAULT:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_DEFAULT");
				showDefaultMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_UPDATE:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_UPDATE");
				showUpdateMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_HTML:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_HTML");
				showHtmlMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_AD:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_AD");
				showDefaultMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_COUPON:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_COUPON");
				showDefaultMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_TALENT_RANK_CHANGED:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_TALENT_RANK_CHANGED");
				showTalentMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_TALENT_RANK_MISSING_OUT:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_TALENT_RANK_MISSING_OUT");
				showTalentMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_KGE_ONLINE:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_KGE_ONLINE");
				showKgeOnlineMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_NEW_FAN:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_NEW_FAN");
				showNewFanMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_FOLLOW_EACHOTHER_IN_KTV:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_FOLLOW_EACHOTHER_IN_KTV");
				showFollowEachOtherInKTVMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_LOCATE_IN_KTV:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_LOCATE_IN_KTV");
				showLocatedMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_COMMENT_TO_DYNAMIC:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_COMMENT_TO_DYNAMIC");
				showCommentOfDynamicMsgDialog(alertDialogData);
				break;
			case ALERT_DATA_TYPE_COMMENT_TO_RECORD:
				EvLog.i(TAG, "type=ALERT_DATA_TYPE_COMMENT_TO_RECORD");
				showCommentOfRecordMsgDialog(alertDialogData);
				break;
				
			// Covers -1 and any code that has no case of its own.
			default:
				EvLog.i(TAG, "type=default");
				showDefaultDialog(alertDialogData);
				break;
			}

			return true;
		}

		EvLog.w(TAG, "no data");

		return false;
	}

	/**
	 * True while the most recently built dialog is on screen.
	 */
	public boolean isMsgDialogShow() {
		if (mMessageDialog != null && mMessageDialog.isShowing()) {
			return true;
		}

		return false;
	}

	/**
	 * False only while an app ad is showing, since the flag above is fixed to true.
	 */
	public static boolean isShowNoticeEnable() {
		boolean result = true;
		if (NOT_SHOW_WHEN_APPAD_SHOWING) {
			if (AppAdUtil.isAppAdShowing()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Fires the registered listener with null when notices are allowed. While an ad is still
	 * showing, or when no listener is set, nothing happens.
	 */
	public static void checkShowNoticeEnable() {
		if (mOnShowNoticeFlagChangedListener != null) {
			boolean result = true;
			if (NOT_SHOW_WHEN_APPAD_SHOWING) {
				if (AppAdUtil.isAppAdShowing()) {
					result = false;
				}
			}
			if (result) {
				mOnShowNoticeFlagChangedListener.onEvent(null);
			}
		}
	}

	/**
	 * Registering a non-null listener also registers the ad watcher, which calls
	 * checkShowNoticeEnable once the ad closes; passing null unregisters both.
	 */
	public static void setOnShowNoticeFlagChangedListener(IOnEventListener listener) {
		mOnShowNoticeFlagChangedListener = listener;
		if (listener != null) {
			AppAdUtil.addOnAppAdShowStateChangedListener(onAppAdShowStateChangedListener);
		} else {
			AppAdUtil.removeOnAppAdShowStateChangedListener(onAppAdShowStateChangedListener);
		}
	}
}
