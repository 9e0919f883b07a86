/*
 * Shows a list of boxes found on the local network and binds the app to the one the user taps. The
 * page either gets a ready list through SelectKmBoxPageParam or, when that list is null, starts
 * discovery through MDNSService on resume and fills mDatas from the result. Each row is a string
 * map whose isSelect entry drives both the check mark and whether a tap starts a bind. A tap goes
 * through bindKmBox to the room-bind manager, whose finish callback either loads an offline
 * database first or runs the success handling directly, then saves the chosen box and redraws the
 * table. mSelectIndex records the chosen row and decides whether leaving the page shows a hint
 * dialog.
 */
package com.cynonex.MobileKTV.jmdns;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.binding.LoadStbDBProcessor;
import com.cynonex.MobileKTV.binding.RoomBindUtil;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectKmBoxPage extends AppPage {

	private static final String TAG = "addlin";
	
	/**
	 * Minimum row height in dp; cellForRow multiplies it by the screen density, so at density 2.0
	 * rows are at least 96 pixels tall.
	 */
	private static final int CELL_MIN_HEIGHT = 48; // dp
	
	private Context mContext;
	private DragUpdateTableView mTableView = null;
	private View view;
	/**
	 * Rows shown by the table, one string map per box, read through the keys name, ip, deviceId,
	 * roombindingcode and isSelect; null counts as zero rows.
	 */
	private List<Map<String, String>> mDatas = null;
	/**
	 * Row passed to the last bindKmBox call, or -1 when none; the back key and the done button
	 * show the hint dialog only while it is -1 and mIsHomeRequest is true.
	 */
	private int mSelectIndex = -1;
	/**
	 * When true, onResume shows the waiting view and starts discovery; the discovery result sets
	 * it false so later resumes do not start it again.
	 */
	private boolean mIsRequest = true;
	/**
	 * True when the page was opened with a ready list, or with a param of another type; leaving
	 * without a selection then goes through a dialog first.
	 */
	private boolean mIsHomeRequest = true;
	private SelectKmBoxPageParam mPageParam;
	/**
	 * Dialog shown on leaving without a selection, kept in a field so onDestroy can hide it.
	 */
	private AppMessageBox mb = null;
	
	@Override
	protected String getTitleText() {
		return "K米盒子";
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) 
	{
		super.onCreate(param);
		
		// A null list means discovery runs here and leaving needs no dialog; a supplied list is
		// shown as it is, with no discovery. A param of any other type leaves both flags at their
		// default of true.
		if (param instanceof SelectKmBoxPageParam) 
		{
			mPageParam = (SelectKmBoxPageParam) param;
			mDatas = mPageParam.datas;
			if (mDatas == null) {
				mIsRequest = true;
				mIsHomeRequest = false;
			} else {
				mIsRequest = false;
				mIsHomeRequest = true;
			}
		} 
		else 
		{
			EvLog.w(TAG, "param error");
		}
			
		// The context is fetched before the views are built, since initPageViews and the table
		// callbacks use it.
		mContext = getContext();
		initPageViews();
		setViewListeners();
		setupAnimationForMovingUp();
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		if (mIsRequest) {
			view.setVisibility(View.VISIBLE);
			requestKmBoxList();
		} else {
			// With a ready list the waiting view stays hidden and a toast prompts the user to
			// connect a box instead.
			view.setVisibility(View.GONE);
			EvToast.show(mContext, "连接K米盒子即可点歌");
		}
	}
	
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy() {
		if (mb != null) {
			mb.hide();
			mb = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean onBackKeyClick() {
		boolean ret = false;
		// Returning true consumes the key while the dialog is open; the page then finishes only
		// from the dialog button, which also saves a false list-page state with MDNSService.
		if (mIsHomeRequest && mSelectIndex == -1) {
			mb = new AppMessageBox(mContext);
			mb.setTitleText("提示");
			mb.setContentText("可前往\"我->设置\"手动连接K米盒子");
			mb.addButton("我知道了", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MDNSService.getInstance(mContext).saveListPageState(false);
					finish();
				}
			});
			mb.show();
			ret = true;
		} else {
			finish();
			ret = super.onBackKeyClick();
		}
		return ret;
	}
	
	private void initPageViews() 
	{
		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		contentView.setOrientation(LinearLayout.VERTICAL);
		setContentView(contentView);
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Waiting view shown above the table while discovery runs; onResume and the discovery
		// callback toggle its visibility.
		view = inflater.inflate(R.layout.km_box_request_layout, null);
		contentView.addView(view);
		
		mTableView = new DragUpdateTableView(mContext, EvTableView.EvTableViewType.Plain);
		
		contentView.addView(mTableView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		
		// The left button is hidden and the right one acts as done, with the same dialog-or-finish
		// rule as the back key.
		m_topView.getLeftButton().setVisibility(View.GONE);
		m_topView.getRightButton().setText("完成");
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mIsHomeRequest && mSelectIndex == -1) {
					mb = new AppMessageBox(mContext);
					mb.setTitleText("提示");
					mb.setContentText("可前往\"我->设置\"手动连接K米盒子");
					mb.addButton("我知道了", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MDNSService.getInstance(mContext).saveListPageState(false);
							finish();
						}
					});
					mb.show();
				} else {
					finish();
				}
			}
		});
		
		setBottomViewVisible(false);
	}

	private void setViewListeners() {
		mTableView.setDataSource(mTableViewDataSource);
		mTableView.setOnSelectCellListener(mTableViewSelectCellListener);
		// Footer and header loading are both switched off, so the drag-to-update table behaves as
		// a plain list.
		mTableView.setFooterLoadEnabled(false);
		mTableView.setHeaderLoadEnabled(false);
	}

	private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {
		@Override
		public int numberOfSection(EvTableView tableView) {
			return 1;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return getDataCount();
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
			// All cells share the page's hash code as reuse identifier, so the one-time setup
			// below runs only for new cells, while the label and accessory are set again on every
			// call.
			EvTableViewCell cell = (EvTableViewCell)tableView
					.dequeueReusableCellWithIdentifier(SelectKmBoxPage.this.hashCode());
			if (cell == null) {
				cell = new EvTableViewCell(mContext, SelectKmBoxPage.this.hashCode());
				cell.setExpandViewLeft(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setHighlightable(false);
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getCenterMainLabel().setPadding((int)(20*EvUIKit.getScreenDensity()), 0, 0, 0);
				cell.getAccessoryView().setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				pa.rightMargin = (int)(10*EvUIKit.getScreenDensity());
				cell.getAccessoryView().setLayoutParams(pa);
				cell.setMinimumHeight((int)(CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));
			}
			
			Map<String , String> map = mDatas.get(row);
			cell.getIconView().setVisibility(View.GONE);
			cell.getCenterMainLabel().setText(map.get("name"));
			
			// Only the exact value 0 hides the check mark; 1, any other value or a missing key
			// shows it.
			if ("0".equals(map.get("isSelect"))) {
				cell.getAccessoryView().setVisibility(View.GONE);
			} else {
				cell.getAccessoryView().setVisibility(View.VISIBLE);
				cell.getAccessoryView().setIcon(mContext.getResources().getDrawable(R.drawable.qrcode_check_icon));
				cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
			}
			return cell;
		}
	};
	
	private EvTableView.OnSelectCellListener mTableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableView.EvTableViewCellStatus cellStatus) {
			// The bounds check guards against taps after mDatas was replaced by a shorter list.
			// Only rows whose isSelect is exactly 0 start a bind, so the checked row and rows
			// without the key do nothing.
			if (row >= 0 && row < getDataCount()) {
				String temp = mDatas.get(row).get("isSelect");
				if ("0".equals(temp)) {
					bindKmBox(row);
				}
			}
		}
	};
	
	private int getDataCount() {
		return mDatas == null ? 0 : mDatas.size();
	}
	
	private void requestKmBoxList() {
		// The callback replaces the whole list with the discovered one before marking the saved
		// box.
		MDNSService.getInstance(mContext).startMDNSService(1, new MDNSListener() {
			
			@Override
			public void onResult(List<Map<String, String>> mDatas1) {
				mDatas = mDatas1;
				Map<String , String> map = MDNSService.getInstance(mContext).getKmBoxInfo();
				int sz = getDataCount();
				// Marks the first row whose deviceId matches the saved box, and only when the
				// saved bind code is not empty; other rows keep the isSelect value the service
				// returned.
				for (int i = 0; i < sz; ++i) {
					if (map.get("deviceId").equals(mDatas.get(i).get("deviceId"))) {
						if (!(map.get("bindCode").isEmpty())) 
						{
							mDatas.get(i).put("isSelect", "1");
							break;
						}
					}
				}
				
				EvLog.w(TAG, "这里:" + mDatas.size());
				view.setVisibility(View.GONE);
				// Clearing the flag stops the next resume from restarting discovery.
				mIsRequest = false;
				mTableView.reloadData();
			}
		});
	}
	
	/**
	 * Public callback for later list updates; unlike the first result it only swaps the list and
	 * redraws, without marking the saved box.
	 */
	public MDNSListener listener = new MDNSListener() {
		
		@Override
		public void onResult(List<Map<String, String>> mDatas1) {
			mDatas = mDatas1;
			EvLog.w(TAG, "这里刷新:");
			mTableView.reloadData();
		}
	};
	
	private void bindKmBox(int row) {
		// Stored before binding starts, since both finish callbacks read the row back through
		// mSelectIndex.
		mSelectIndex = row;
		Map<String , String> map = mDatas.get(row);
		String bindCode = null;
		// A missing or empty roombindingcode is replaced by a code built from the row's ip.
		if (map.get("roombindingcode") == null || map.get("roombindingcode").isEmpty()) {
			bindCode = createBindCode(map.get("ip"));
			EvLog.w(TAG, "bindCode:" + bindCode);
		} else {
			bindCode = map.get("roombindingcode");
			EvLog.w(TAG, "bindingCode:" + bindCode);
		}
		// The listener is added for each bind and removes itself in onBindFinish, so each
		// startBind gets one callback here.
		EvRoomBindManager.getInstance().addOnBindFinishListener(mBindFinishListener);
		EvRoomBindManager.getInstance().startBind(bindCode);
	}
	
	private EvRoomBindUtil.EvRoomBindFinishListener mBindFinishListener = new EvRoomBindUtil.EvRoomBindFinishListener() {
		
		@Override
		public void onBindFinish(EvRoomBindUtil.BindResultType result, Object reserve) {
			
			EvRoomBindManager.getInstance().removeOnBindFinishListener(mBindFinishListener);

			// On success with an offline box the database is loaded first, and the success
			// handling then runs in mOnFinishLoadDBListener instead of here.
			if (result == EvRoomBindUtil.BindResultType.RESULT_SUCCESS && EvAppState.getInstance().getStbState().isOfflineStb()) 
			{
				EvLog.w(TAG, "SelectKmBoxPage>load updateOfflineDB");
				LoadStbDBProcessor.getInstance().updateOfflineDB(mContext, mOnFinishLoadDBListener, true);
			} 
			else if (result == EvRoomBindUtil.BindResultType.RESULT_SUCCESS)
			{
				EvToast.show(mContext, "绑定成功");
				// 获取表情列表
				EmoticonManager.getInstance().getAvailableEmoticonList();
				// 绑定成功处理
				RoomBindUtil.processBindSuccess(mContext);
				
				OfflineDBManager.initOfflineDBManager(mContext.getApplicationContext());

				// 通知更新主页UI
				Message pageMsg = new Message();
				// Asks the page message handler to refresh the home page, naming it by its simple
				// class name.
				pageMsg.what = EvPageMsgHandler.MSG_REFRESH_PAGE;
				pageMsg.obj = AppHomePage.class.getSimpleName();
				EvPageMsgHandler.getInstance().sendMessage(pageMsg);

				// Clears every row's mark and then marks the bound row, so exactly one row shows
				// the check mark after the redraw.
				int sz = mDatas.size();
				for (int i = 0; i < sz; ++i) {
					mDatas.get(i).put("isSelect", "0");
				}
				mDatas.get(mSelectIndex).put("isSelect", "1");
				// Saved info holds name, ip, deviceId and a bind code chosen by the same rule as
				// bindKmBox, so requestKmBoxList can match this box by deviceId later.
				Map<String , String> map = new HashMap<String , String>();
				Map<String , String> temp = mDatas.get(mSelectIndex);
				map.put("name", temp.get("name"));
				map.put("ip", temp.get("ip"));
				if (temp.get("roombindingcode") == null || temp.get("roombindingcode").isEmpty()) {
					map.put("bindCode", createBindCode(mDatas.get(mSelectIndex).get("ip")));
				} else {
					map.put("bindCode", temp.get("roombindingcode"));
				}
				map.put("deviceId", temp.get("deviceId"));
				MDNSService.getInstance(mContext).saveKmBoxInfo(map);

				mTableView.reloadData();
			} 
			else 
			{
				EvToast.show(mContext, "连接失败\n请检查网络");
			}
		}
	};
	
	private void requestBindedCompanyInfo() {
		String companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
		EvLog.i(TAG, "request company info , companyCode -- " + companyCode);

		// 组装包
		RequestParam param = new RequestParam();
		// Builds a D016 request that carries the company code of the bound box and hands it to
		// DataProxy.
		param.mMsgID = "D016";
		param.exMsg = "HomeActivity";
		param.mRequestMap.put("companycode", companyCode);

		DataProxy.getInstance().requestData(param);
	}
	
	private LoadStbDBProcessor.IOnFinishLoadDBListener mOnFinishLoadDBListener = new LoadStbDBProcessor.IOnFinishLoadDBListener() {
		@Override
		public void onFinish(boolean isSuccess, boolean reBind) {
			// Same success handling as the online path, without the offline manager init and the
			// home refresh message.
			if (isSuccess) {
				EvToast.show(mContext, "绑定成功");
				// 获取表情列表
				EmoticonManager.getInstance().getAvailableEmoticonList();
				// 绑定成功处理
				RoomBindUtil.processBindSuccess(mContext);

				int sz = mDatas.size();
				for (int i = 0; i < sz; ++i) {
					mDatas.get(i).put("isSelect", "0");
				}
				mDatas.get(mSelectIndex).put("isSelect", "1");
				Map<String , String> map = new HashMap<String , String>();
				Map<String , String> temp = mDatas.get(mSelectIndex);
				map.put("name", temp.get("name"));
				map.put("ip", temp.get("ip"));
				if (temp.get("roombindingcode") == null || temp.get("roombindingcode").isEmpty()) {
					map.put("bindCode", createBindCode(mDatas.get(mSelectIndex).get("ip")));
				} else {
					map.put("bindCode", temp.get("roombindingcode"));
				}
				map.put("deviceId", temp.get("deviceId"));
				MDNSService.getInstance(mContext).saveKmBoxInfo(map);

				mTableView.reloadData();
			} else {
				// Failure resets the selection, so back and done treat the page as having no bound
				// row.
				mSelectIndex = -1;
				EvToast.show(mContext, "连接失败\n请检查网络");
			}
		}
	};
	
	private String createBindCode(String ip) {
		EvLog.w(TAG, "create:" + ip);
		String str[] = ip.trim().split("\\.");
		String retCode = "32000002";
		
		int ll = str.length;
		EvLog.w(TAG, "len:" + ll);
		for (int i = 0; i < ll; ++i) {
			int num = 0;
			try {
				// A part that is not a number, such as abc, is logged and counted as 0, giving
				// 000; a part above 999 keeps all its digits, so the code grows longer.
				num = Integer.valueOf(str[i]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			str[i] = String.format("%03d", num);
			retCode += str[i];
		}
		retCode += "88";
		
		return retCode;
	}

	/**
	 * Opening parameter; a non-null datas is shown as the list and turns off discovery.
	 */
	public static class SelectKmBoxPageParam extends AppPage.AppPageParam {

		public interface OnResultListener {
			public void onResult(String loginType);
		}

		public OnResultListener onResultListener = null;
		public List<Map<String, String>> datas = null;
		public SelectKmBoxPageParam(int index) {
			super(index);
		}
	}
	
	/** getting, showing or hiding hint view **/
	private void showHintView(String text) {
		// Acts only while resumed: it clears the empty view, blocks table input and shows the
		// processing hint.
		if (isResume()) {
			mTableView.setEmptyView(null);
			mTableView.setAllowUserInteraction(false);
			showProcessingHintView(text);
		}
	}

	private void hideHintView() {
		// Input is enabled again even after destruction; only removing the hint is skipped then.
		mTableView.setAllowUserInteraction(true);
		if (!isDestoryed()) 
		{
			hideProcessingHintView();
		}
	}
}
