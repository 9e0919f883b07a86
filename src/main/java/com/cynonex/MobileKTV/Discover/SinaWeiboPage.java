/*
 * Shows the user's Sina Weibo friends as a list and lets the user invite each one or add them as a
 * friend. On a resume that still needs data, the page asks EvShare for the Weibo friend list.
 * WeiboFinishListener copies the ids and names into mWeiboInfoList and posts UPDATE_TYPE, whose
 * handler sends one D856 request carrying every id and nickname. The D856 reply, received by
 * m_DataListener while the page sits between onResume and onPause, fills kId, kName and status
 * into the same list by position, reorders it and reloads the table. Tapping a row or its button
 * calls requestControll; a D824 success marks the last tapped row as added.
 */
package com.cynonex.MobileKTV.Discover;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.MyFriend.FriendValidPage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.ShareSDK.ShareSDkShare;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SinaWeiboPage 
 * @Description: 新浪微博的展示界面
 */
public class SinaWeiboPage extends AppPage {
	private static final String tag = "SinaWeiboPage";
	
	/**
	 * Message codes posted to mHandler and dispatched by PageInnerCallback: UPDATE_TYPE and
	 * GET_FRIEND_ERROR come from the friend fetch, SEND_ERROR and SEND_SUCC from the invitation
	 * result.
	 */
	private static final int UPDATE_TYPE = 0;
	private static final int SEND_ERROR = 1;
	private static final int SEND_SUCC = 2;
	private static final int GET_FRIEND_ERROR = 3;
	
	private Context mContext = null;
	
	private int mIconSize = -1;
	/**
	 * Given in dp and converted to pixels once in onCreate; all later reads see pixel values.
	 */
	private int mAccessoryViewMinWidth = 66;
	private int mAccessoryViewHeight = 34;
	
	/**
	 * True from the end of onCreate until onDestroy; WeiboFinishListener checks it because a fetch
	 * result can still arrive after the page is gone.
	 */
	private boolean mIsPageActived = false;
	private DragUpdateTableView mWeiboTableView = null;
	/**
	 * Row order matters: the D856 reply updates element i from record i, so the list must keep the
	 * order it was sent in until that reply is handled.
	 */
	private List<WeiboInfo> mWeiboInfoList = null;
	/**
	 * Stays true until a D856 reply succeeds; after that, onResume only redraws the table instead
	 * of fetching the friends again.
	 */
	private boolean mNeedRequestData = true;
	private WeiboFinishListener mGetWeiboFriendsFinishListener = null;
	private Handler mHandler = null;
	
	/**
	 * Position of the last tapped row, or -1 if none; a D824 success uses it to set that row's
	 * status to 2.
	 */
	private int mSelectIndex = -1;
	
	/**
	 * Notice views are built lazily by initNoticeView, and one shared instance serves as the
	 * table's empty view.
	 */
	private LinearLayout mNoticeLayout = null;
	private TextView mNoticeTextView = null;
	private ImageView mNoticeBtnView = null;
	@Override
	protected String getTitleText() {
		return "新浪微博";
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		mContext = getContext();
		
		// The compound assignment truncates the float product back to int, e.g. density 1.5 gives
		// 66*1.5 = 99 and 34*1.5 = 51.
		mAccessoryViewMinWidth *= EvUIKit.getScreenDensity();
		mAccessoryViewHeight *= EvUIKit.getScreenDensity();

		mWeiboInfoList = new ArrayList<WeiboInfo>();
		
		// Handler(Callback) binds to the looper of the thread running onCreate, so messages posted
		// from the listeners are handled on that thread.
		mHandler = new Handler(new PageInnerCallback());

		// initPageView must run first because it creates mWeiboTableView, which setViewListeners
		// configures.
		initPageView();
		setViewListeners();
		
		mGetWeiboFriendsFinishListener = new WeiboFinishListener();
		
		mIsPageActived = true;
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		// Registered here and removed in onPause, so D856 and D824 replies that arrive while the
		// page is paused never reach this page.
		DataProxy.getInstance().addDataEventListener(m_DataListener);

		if(mNeedRequestData){
			showHintView("正在加载...");
			EvShare.getFriends(EvShare.EvWeiboType.WEIBO_TYPE_SINA, -1, mGetWeiboFriendsFinishListener);
		}else {
			mWeiboTableView.reloadData();
		}
	}
	
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		DataProxy.getInstance().removeDataEventListener(m_DataListener);
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the field does not detach the instance already handed to EvShare; that instance
		// sees mIsPageActived false instead, and the pending fetch is also cancelled.
		mGetWeiboFriendsFinishListener = null;
		mIsPageActived = false;
		EvShare.cancelGetFriendOpt(EvShare.EvWeiboType.WEIBO_TYPE_SINA);
		super.onDestroy();
	}
	
	private void initPageView() {
		RelativeLayout contentView = (RelativeLayout) inflate(R.layout.discover_weibo_page);
		setContentView(contentView);
		
		setBottomViewVisible(false);
		
		mWeiboTableView = new DragUpdateTableView(mContext, EvTableView.EvTableViewType.Plain);
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentView.addView(mWeiboTableView, tParams);
		
		// The right-hand button of the top bar has no use on this page and is hidden.
		m_topView.getRightButton().setVisibility(View.GONE);
	}
	
	private void setViewListeners() {
		mWeiboTableView.setDataSource(mTableViewDataSource);
		mWeiboTableView.setOnSelectCellListener(mTableViewSelectCellListener);
		
		// Pull-to-load is off at both ends; the only way to refetch is the retry image on the
		// notice view.
		mWeiboTableView.setFooterLoadEnabled(false);
		mWeiboTableView.setHeaderLoadEnabled(false);
	}
	
	/**
	 * 显示操作中提示，锁定界面
	 * 
	 * @param hint
	 *            提示文字
	 */
	private void showHintView(final String hint) {
		// Does nothing unless the page is resumed. Removing the empty view keeps the "no data"
		// notice from showing under the loading hint while input is locked.
		if (this.isResume()) {
			mWeiboTableView.setEmptyView(null);
			mWeiboTableView.setAllowUserInteraction(false);
			showProcessingHintView(hint);
		}
	}

	/**
	 * 隐藏提示
	 */
	private void hideHintView() {
		// Always unlocks the table and reinstalls the notice as empty view; passing null tips
		// keeps the previous text and hides the retry image.
		mWeiboTableView.setAllowUserInteraction(true);
		mWeiboTableView.setEmptyView(getNoticeView(null, false));
		// The processing hint is only removed while the page still exists.
		if(!isDestoryed()) {
			hideProcessingHintView();
		}
	}
	
	/**
	 * 得到通用的提示
	 * @param tips 提示通知内容，显示在主文字中
	 * @param isSubMain 是否显示按钮
	 * @return
	 */
	private View getNoticeView(String tips, boolean isSubMain) {
		// Builds the notice once. Null or empty tips leave the current text unchanged, and
		// isSubMain controls whether the retry image is shown.
		if(mNoticeLayout == null) {
			initNoticeView();
		}
		if(tips !=null && tips.length() > 0) {
			mNoticeTextView.setText(tips);
		}
		
		if(isSubMain) {
			mNoticeBtnView.setVisibility(View.VISIBLE);
		} else {
			mNoticeBtnView.setVisibility(View.GONE);
		}
		
		return mNoticeLayout;
	}
	/**
	 * 初始化EmptyView
	 */
	private void initNoticeView() {
		mNoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
		mNoticeTextView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
		mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
		
		// Retry repeats the fetch path of onResume and ignores mNeedRequestData.
		mNoticeBtnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHintView("正在加载...");
				EvShare.getFriends(EvShare.EvWeiboType.WEIBO_TYPE_SINA, -1, mGetWeiboFriendsFinishListener);
			}
		});
		
		mNoticeBtnView.setVisibility(View.GONE);
	}
	
	/**
	 * @Title: requestWeiboList 
	 * @Description: 请求微博好友列表
	 * @param tokens
	 * @param nickNames
	 */
	private void requestWeiboList(String tokens, String nickNames) {
		RequestParam requestParam = new RequestParam();
		// D856 request: type 1, tokens is the bracketed id list and nickname is the bracketed name
		// list built by requestDatas.
		requestParam.mMsgID = "D856";
		requestParam.mRequestMap.put("type", 1);
		requestParam.mRequestMap.put("tokens", tokens);
		requestParam.mRequestMap.put("nickname", nickNames);
		
		DataProxy.getInstance().requestData(requestParam);
	}
	
	/**
	 * @Title: requestDatas 
	 * @Description: 请求列表数据
	 * @return void
	 */
	private void requestDatas() {
		String id = "";
		String name = "";
		int len = mWeiboInfoList.size();
		// Builds "[a],[b]," for ids a and b; the trailing comma is cut below, giving "[a],[b]".
		for(int i = 0; i < len; i++) {
			id += "[" + mWeiboInfoList.get(i).id + "],";
			name += "[" + mWeiboInfoList.get(i).name + "],";
		}
		
		// An empty friend list sends no request, so the loading hint is hidden here.
		if(!TextUtils.isEmpty(id)) {
			// The name string is trimmed the same way; it gets one entry per friend, just like the
			// id string, so it is never empty when the id string is not.
			id = id.substring(0, id.length()-1);
			name = name.substring(0, name.length()-1);
			requestWeiboList(id, name);
		} else {
			hideHintView();
		}
	}
	
	/**
	 * @Title: reloadPageData 
	 * @Description: 重排当前微博列表
	 * @return void
	 */
	private void reloadPageData() {
		// Stable three-way partition: status 1 first, then 0, then any other value, keeping the
		// order within each group; statuses [0,2,1,0] become [1,0,0,2].
		List<WeiboInfo> sTemp = new ArrayList<WeiboInfo>();
		List<WeiboInfo> oTemp = new ArrayList<WeiboInfo>();
		List<WeiboInfo> eTemp = new ArrayList<WeiboInfo>();
		
		int length = mWeiboInfoList.size();
		for(int i = 0; i < length; i++) {
			WeiboInfo info = mWeiboInfoList.get(i);
			if(info.status == 0) {
				oTemp.add(info);
			} else if(info.status == 1) {
				sTemp.add(info);
			} else {
				eTemp.add(info);
			}
		}
		
		mWeiboInfoList.clear();
		mWeiboInfoList.addAll(sTemp);
		mWeiboInfoList.addAll(oTemp);
		mWeiboInfoList.addAll(eTemp);
	}
	
	/**
	 * @Title: requestControll 
	 * @Description: 微博好友管理
	 * @param weiboInfo
	 * @return void
	 */
	private void requestControll(WeiboInfo weiboInfo) {
		// Status 0 sends an invitation under the user's custom name, and the result comes back to
		// EventListener. Status 1 opens FriendValidPage with the K id. Any other status does
		// nothing.
		switch (weiboInfo.status) {
			case 0://未开通K米
				EvLog.e(tag, "发送邀请");
				EvShare.sendShareMsgAsInvitation(EvShare.EvWeiboType.WEIBO_TYPE_SINA, weiboInfo.id, weiboInfo.name, EvAppState.getInstance().getCustomerState().getCustomName(), new EventListener());
				break;
			case 1://已开通K米，未添加
				EvLog.e(tag, "发送关注");
	    		FriendValidPage.FriendValidPageParam params = new FriendValidPage.FriendValidPageParam(getTabIndex());
	    		params.friendId = weiboInfo.kId;
	    		getOwnerController().requestCreate(FriendValidPage.class, params);
				break;

			default:
				break;
		}
	}
	
	/**
	 * @ClassName: WeiboInfo 
	 * @Description: 微博数据
	 */
	public class WeiboInfo {
		//KId
		public String kId;
		/**
		 * id and name come from the Weibo fetch; kId, kName and status are filled later from the
		 * D856 reply, so until then status keeps its int default 0.
		 */
		public String kName;
		//WeiboId
		public String id;
		public String name;
		//0,不管；1，关注；2，已关注
		public int status;
	}
	
	/**
	 * @ClassName: WeiboFinishListener 
	 * @Description: 获取微博数据监听
	 */
	private class WeiboFinishListener implements IOnEventListener {

		@Override
		public void onEvent(Object obj) {
			// When the page is no longer active, the list is cleared and the error notice is set
			// right away; the result below is still processed after that.
			EvLog.i(tag, "here,mIsPageActived=" + mIsPageActived);
			if(!mIsPageActived) {
				EvLog.w(tag, "get friend error");
				mWeiboInfoList.clear();
				
				hideHintView();
				getNoticeView("获取微博好友错误!", true);
			}
			
			// A null result is a failed fetch: the handler hides the loading hint and shows the
			// error notice with its retry button.
			if(obj == null) {
				EvLog.i(tag, "isSuccess:>>:false");
				mHandler.sendEmptyMessage(GET_FRIEND_ERROR);
			} else if(obj instanceof List<?>) {
				EvLog.i(tag, "isSuccess:>>:true");
				mWeiboInfoList.clear();
				
				WeiboInfo info = null;
				@SuppressWarnings("unchecked")
				List<ShareSDkShare.WeiboFriendInfo> list = (List<ShareSDkShare.WeiboFriendInfo>)obj;
				int len = list.size();
				for(int i = 0; i < len; i++) {
					info = new WeiboInfo();
					info.id = list.get(i).id;
					info.name = list.get(i).name;
					mWeiboInfoList.add(info);
				}
				
				mHandler.sendEmptyMessage(UPDATE_TYPE);
			}
		}
	}
	
	/**
	 * @ClassName: PageInnerCallback 
	 * @Description: 本界面控制
	 */
	private class PageInnerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Returns true for every message, including unknown codes, so none is passed on.
			switch (msg.what) {
			case UPDATE_TYPE:
				EvLog.e(tag, "update tableview");
				
				requestDatas();
				break;
			case SEND_ERROR:
				EvLog.w(tag, "微博发送失败");
				EvToast.show(mContext, "邀请失败");
				// Only redraws the table; the invited row keeps status 0.
				mWeiboTableView.reloadData();
				break;
			case SEND_SUCC:
				EvToast.show(mContext, "邀请成功");
				mWeiboTableView.reloadData();
				break;
			case GET_FRIEND_ERROR:
				hideHintView();
				getNoticeView("获取微博好友错误!", true);
				break;
			default:
				break;
			}
			
			return true;
		}
	}
	
	private com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {
		
		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}
		
		@Override
		public int numberOfSection(EvTableView tableView) {
			// One section, whose row count is the list size, with no section headers or footers.
			return 1;
		}
		
		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return mWeiboInfoList.size();
		}
		
		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, final int index) {
			// Cells are reused under a key taken from this page's hashCode. The setup block runs
			// only for a newly built cell, and the per-row content below runs on every bind.
			EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(SinaWeiboPage.this.hashCode());
			if(cell == null) {
				cell = new EvTableViewCell(getContext(), SinaWeiboPage.this.hashCode());
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setIconViewReserveSpace(true);
				cell.setIconMaskWithRoundedRect(false);
				cell.setHighlightable(false);
				
				// Computed once on first cell creation as 54 dp in pixels, e.g. 108 at density
				// 2.0.
				if(mIconSize <= 0) {
					mIconSize = (int) (54 * EvUIKit.getScreenDensity());
				}
				
				if(mIconSize >= 0) {
					cell.setIconSize(mIconSize);
				}
				
				cell.getIconView().setClickable(false);
				
				cell.getAccessoryView().setClickable(false);
				cell.getAccessoryView().setTextSize(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_SIZE);
				cell.getAccessoryView().setGravity(Gravity.CENTER);
				
				// The earlier setIconViewReserveSpace(true) is overridden here. With the icon
				// hidden, the labels get 20 px left padding instead.
				cell.setIconViewReserveSpace(false);
				// CELL_MIN_HEIGHT is in dp, e.g. 66*1.5 = 99 px at density 1.5.
				cell.setMinimumHeight((int)(CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));
				cell.getIconView().setVisibility(View.GONE);
				cell.getCenterMainLabel().setPadding(20, 0, 0, 0);
				cell.getCenterSubLabel().setPadding(20, 0, 0, 0);
			}
			
			final WeiboInfo weiboInfo = mWeiboInfoList.get(index);
			cell.getCenterMainLabel().setText(weiboInfo.name);
			cell.getCenterSubLabel().setText(weiboInfo.kName);
			
			cell.getAccessoryView().setMinWidth(mAccessoryViewMinWidth);
			
			//0,不管；1，关注；2，已关注
			final int sindex = weiboInfo.status;
			if(sindex == 0) {
				cell.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
				cell.getAccessoryView().setClickable(true);
				cell.getAccessoryView().setText(" 邀    请");
				cell.getAccessoryView().setTextColor(Color.BLACK);
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else if(sindex == 1) {
				cell.getAccessoryView().setBackgroundResource(R.drawable.follow_btn_bg);
				cell.getAccessoryView().setClickable(true);
				cell.getAccessoryView().setText("加为好友");
				cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_FOLLOW_TEXT_COLOR);
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				cell.getAccessoryView().setClickable(false);
				cell.getAccessoryView().setText(" 已添加");
				cell.getAccessoryView().setTextColor(MyKmeUtil.PAGE_LIST_HAS_FOLLOWED_TEXT_COLOR);
				cell.getAccessoryView().setBackgroundResource(R.color.transparent);
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// The listener is replaced on every bind, so a reused cell acts on its current row;
			// index and sindex are captured at bind time.
			cell.getAccessoryView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectIndex = index;
					
					// Status 2 rows do nothing here; their button is also made unclickable above.
					if(sindex != 2) {
						requestControll(weiboInfo);
					}
				}
			});
			
			return cell;
		}
		
		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}
	};
	
	/**
	 * @ClassName: EventListener 
	 * @Description: 邀请
	 */
	private class EventListener implements IOnEventListener {

		@Override
		public void onEvent(Object obj) {

			// The result is unboxed as an Integer: -1 or 1 means failure and 0 means success; any
			// other value posts nothing.
			int status = (Integer)obj;
			if(status == -1 || status == 1) {
				mHandler.sendEmptyMessage(SEND_ERROR);
			} else if(status == 0) {
				mHandler.sendEmptyMessage(SEND_SUCC);
			}
		}
	}
	
	private final IDataListener m_DataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {			
			// The listener receives every DataProxy reply, so it filters by message id.
			if(recvInfo.mMsgID.equals("D856")){

				// On failure, mNeedRequestData stays true, so the next resume fetches again.
				if(nErrorCode != 0){
					EvLog.i(tag, "error");
					
					hideHintView();
					return;
				}
				
				ArrayList<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
				EvLog.e(tag, "xmlInfo:" + recvInfo.mXmlInfo.toString());
			
				// Record i updates list element i, so a reply with more records than the list
				// would throw IndexOutOfBoundsException at get(i).
				if(list != null && list.size() != 0){
					int len = list.size();
					for(int i = 0; i < len; i++) {
						Map<String, String> map = list.get(i);
						WeiboInfo info = mWeiboInfoList.get(i);
						info.kId = map.get("id");
						info.kName = map.get("n");
						int status = 0;
						try {
							// A missing or non-numeric isadd throws and is caught, leaving status
							// 0 (invite).
							status = Integer.valueOf(map.get("isadd"));
						} catch (Exception e) {}
						info.status = status;
					}
				}

				//重排列表使未关注在未注册前，其两者在已关注之前
				reloadPageData();
				
				// From now on onResume only redraws the table.
				mNeedRequestData = false;
				
				mWeiboTableView.reloadData();
				hideHintView();
			} else if(recvInfo.mMsgID.equals("D824")) {
				{
			     	// D824 failure shows the server's error text. Success marks the last tapped
			     	// row as 2 ("已添加"); its index is still valid because the list is reordered
			     	// only on D856.
			     	if(nErrorCode != 0)
					{							
						EvLog.e(tag, "关注失败");	
						hideHintView();
						EvToast.show(mContext, recvInfo.mErrorMsg);
					}
					else {
						EvLog.e(tag, "关注成功");
						
						if(mSelectIndex != -1) {
							mWeiboInfoList.get(mSelectIndex).status = 2;
						}
						
						mWeiboTableView.reloadData();
						hideHintView();
					}
				}
			}
		}
	};
	
	private EvTableView.OnSelectCellListener mTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
		
		@Override
		public void onSelectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			int index = row;
			// Rows outside the list are logged and ignored, and mSelectIndex keeps its old value.
			if(index >= 0 && index < mWeiboInfoList.size()) {
				mSelectIndex = index;
				WeiboInfo weiboInfo = mWeiboInfoList.get(mSelectIndex);
				requestControll(weiboInfo);
			} else {
				EvLog.w(tag, "invalida index!!!");
			}
		}
	};
	
	/**
	 * Minimum cell height in dp, scaled by screen density in cellForRow.
	 */
	private static final int CELL_MIN_HEIGHT = 66;
}
