/*
 * Shows the songs previously ordered for one company, read from the local database through
 * ResManager on a background task each time the page resumes. Tapping a row records it as the
 * selection and expands a bottom menu whose two buttons act on that selection: one collects the
 * song, opening the login page first when needed, and the other asks the bound set-top box to add
 * it. Requests sent straight from a click show a hint, set m_loading and disable the table until
 * their finish listener runs. For STB adds in offline or single-STB mode, a 5-second timeout can
 * also restore the page. A successful add stores a timestamped copy of the row back into history
 * and reloads the list.
 */
package com.cynonex.MobileKTV.page.SelectedPage;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.StbSongOpt.StbSongOptOperation;

import java.util.ArrayList;
import java.util.List;

public class OrderedHistoryPage extends AppPage {

	private static final String TAG = OrderedHistoryPage.class.getSimpleName();
	/**
	 * Milliseconds the timeout detector sleeps before reporting an unanswered STB add request.
	 */
	private static final long REQUEST_TIME_OUT = 5000;
	
	private DragUpdateTableView m_tableView = null;
	private Context m_context = null;
	
	/**
	 * Rows of the single table section, indexed by row number; getDataFromDB replaces this
	 * reference with the list ResManager returns instead of filling it in place.
	 */
	private List<DataItem.OrderedSongData> m_Datas = new ArrayList<DataItem.OrderedSongData>();;
	/**
	 * True while a processing hint is up or a request is pending; both menu buttons ignore clicks
	 * while it is set.
	 */
	private boolean 		m_loading 		= false;
	private String 	    	m_selectedKey 	= null;
	/**
	 * Selection key and row index; null and -1 mean no row is selected, and both are only written
	 * through setSelectedKey.
	 */
	private int 			m_selectedIndex = -1;
	private AsyncTask<Object, Object, Object> m_AsyncTask = null;
	/**
	 * Whether m_AsyncTask was started by startUDPTimeOutDetector and not yet stopped, so
	 * stopUDPTimeOutDetector cancels it at most once.
	 */
	private boolean 		m_TaskRunning	= false;
	/**
	 * Row captured at selection time for saveOrderedHistory; setSelectedKey(null,-1) does not
	 * clear it, so listeners reset it to null themselves.
	 */
	private DataItem.OrderedSongData m_selectedSongData = null;
	/**
	 * Sentinel defaults; onCreate overwrites the id only with a non-null value and the type only
	 * with a value of zero or more.
	 */
	private String      	m_companyId     = DataItem.STRING_NOT_INIT;
	private int				m_companyType   = -5;
	private OrderedHistoryPageParam m_param = null;
	
	// Switch for extra warning logs; currently always off
	private boolean checkLogOut()
	{
		return false;
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{		
		super.onCreate(param);
		
		m_context = this.getOwnerController();
		
		// Only this param type supplies a company; with any other param m_companyId keeps its
		// sentinel and getDataFromDB loads nothing, leaving the table on its empty notice.
		if (param instanceof OrderedHistoryPageParam) {
			m_param = (OrderedHistoryPageParam) param;
			if (m_param.companyUUId != null) {
				m_companyId = m_param.companyUUId;
			}
			if (m_param.companyType >= 0) {
				m_companyType = m_param.companyType;
			}
		}
		
		LinearLayout m_rootLayout = new LinearLayout(m_context);
		m_rootLayout.setOrientation(LinearLayout.VERTICAL);
		m_rootLayout.setBackgroundColor(0xffffffff);
		setContentView(m_rootLayout);

		// A page that already has a custom left item keeps it; otherwise the left button becomes a
		// text-less close icon that finishes the page.
		if (m_topView.getCustomLeftItem() == null) {
			m_topView.setLeftButtonAutoUpdate(false);
			m_topView.getLeftButton().setSingleLine(false);
			m_topView.getLeftButton().setText("");
			
			// 设置关闭按钮
			m_topView.getLeftButton().setCompoundDrawables(EvResourceManager.getDrawable(R.drawable.title_close), null, null, null);
			m_topView.getLeftButton().setBackgroundResource(R.drawable.topview_right_btn);
			m_topView.getLeftButton().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// The weight of 1 lets the table fill the vertical space; pull-to-refresh is disabled at
		// both ends, so reloads come only from onResume and a successful add.
		m_tableView = new DragUpdateTableView(m_context, EvTableView.EvTableViewType.Plain);
		m_rootLayout.addView(m_tableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		m_tableView.setDataSource(m_TableViewDataSource);
		m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
		m_tableView.setDragViewBottomEnable(false);
		m_tableView.setDragViewTopEnable(false);

	}
	
	@Override
	protected String getTitleText() {
		return "点播记录";
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		// The list is reloaded on every resume, so a page returning from the login page shows
		// fresh history.
		m_topView.getRightButton().setVisibility(View.GONE);
		setBottomViewVisible(false);
		getOrderedHistoryDatas();
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does nothing while the page is not resumed, leaving m_loading unchanged. Otherwise it
	 * removes the empty view so the no-records notice is not shown under the spinner.
	 */
	private void showHintView(String text)
	{
	    if (isResume())
	    {
			m_tableView.setEmptyView(null);
		    showProcessingHintView(text);
		    m_loading = true;	    	
	    }
	}
	
	/**
	 * Puts the empty view back, so an empty m_Datas displays the no-records text after a load or
	 * operation ends.
	 */
	private void hideHintView()
	{
		m_loading = false;
		hideProcessingHintView();
		m_tableView.setEmptyView(getNoticeView("暂无最近点歌记录."));
	}
	
	/**
	 * Inflates a new notice layout on each call, with the image hidden and the label centred in
	 * black 16-size text.
	 */
	private View getNoticeView(String text) {
		RelativeLayout m_NoticeLayout = (RelativeLayout)EvResourceManager.inflate(R.layout.page_notice_layout);
		TextView m_Label = (TextView)m_NoticeLayout.findViewById(R.id.notice_label);
		m_Label.setGravity(Gravity.CENTER_HORIZONTAL);
		m_Label.setText(text);
		m_Label.setTextSize(16);
		m_Label.setTextColor(Color.BLACK);
		ImageView m_Image = (ImageView)m_NoticeLayout.findViewById(R.id.notice_image);
		m_Image.setVisibility(View.GONE);
		return m_NoticeLayout;
	}
	
	private void setPageEnable(boolean value)
	{
		m_tableView.setAllowUserInteraction(value);
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around the database read in
	 * doInBackground. The table therefore refuses interaction until reloadData has the new rows.
	 * Each call starts an independent task.
	 */
	private void getOrderedHistoryDatas(){
		//异步加载数据
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showHintView("加载中...");
				m_tableView.setAllowUserInteraction(false);
			}
			
			@Override
			protected Object doInBackground(Object... params)
			{
                getDataFromDB();
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
				hideHintView();
				m_tableView.setAllowUserInteraction(true);
				m_tableView.reloadData();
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
	 * The query is skipped while m_companyId is still the sentinel object itself, since !=
	 * compares references; in that case the list is left cleared.
	 */
	private void getDataFromDB()
	{
		m_Datas.clear();
		
		if (m_companyId != DataItem.STRING_NOT_INIT) {
			m_Datas = ResManager.getInstance().getOrderedSongDatasWithCompany(m_companyId, m_companyType);
		}
	}

	
	/**
	 * Returns null and logs a warning for an index at or past the end of m_Datas.
	 */
	private String getSongID(int index)
	{
		String songid = null;
		if (index >= m_Datas.size())
		{
			EvLog.w(TAG, "index invalid !!!");
		}
		else
		{
		   DataItem.OrderedSongData songData = m_Datas.get(index);

		   songid = songData.m_songId;

		}
		return songid;
	}
	
	/**
	 * Returns false for an index at or past the end of m_Datas, as well as for any song type other
	 * than 1.
	 */
	private boolean isPFEnable(int index) 
	{
		boolean ret = false;
		
		if (index >= m_Datas.size())
		{
			EvLog.w(TAG, "index invalid !!!");
		}
		else
		{
		   DataItem.OrderedSongData songData = m_Datas.get(index);
		   
		   int stype =  songData.m_songType;
		   // scoring is only available for song type 1
		   ret   = (stype == 1);
		} 
		
		
		return ret;
	}
	
	/**
	 * Flag string sent with the STB add: a row of song type 1 gives "8"; another type, or an index
	 * past the end, gives "0".
	 */
	private String getPingfenFlagOnSTB(int index) 
	{
		return  isPFEnable(index) ? "8" : "0";
	}
	
	private int getSelectedIndex()
	{
		return m_selectedIndex;
	}
	
	private String getSelectedkey()
	{
		return m_selectedKey;
	}
	/**
	 * The song data is refreshed only for an index inside m_Datas. Clearing with (null, -1) keeps
	 * the previous m_selectedSongData, which saveOrderedHistory relies on after the selection is
	 * reset.
	 */
	private void setSelectedKey(String key,int index)
	{
		EvLog.v(TAG, "set select :"+key);
		m_selectedKey = key;
		m_selectedIndex = index;
		
		if (index >= 0 && index < m_Datas.size())
		{
			m_selectedSongData = m_Datas.get(index);
		}
		
	}
	
	/**
	 * Weight-1 spacers of height 1 surround the button. For the two menu buttons (left add, then
	 * not), the row becomes spacer, collect, spacer, order, spacer, so the three gaps share the
	 * free width equally. addView assigns LinearLayout params to the button, which makes the cast
	 * below valid.
	 */
	private void _addButton(LinearLayout layout, View button, boolean leftAdd) {
		if (leftAdd) {
			layout.addView(
					new FrameLayout(this.getContext()),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 1)
			);
		}
		
		layout.addView(button);
		
		LinearLayout.LayoutParams buttonLayout = (LinearLayout.LayoutParams)button.getLayoutParams();
		buttonLayout.gravity = Gravity.CENTER;
		
		// add right space
		{
			layout.addView(
					new FrameLayout(this.getContext()),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 1)
			);
		}
	}
	
	/**
	 * Built anew for each bound cell. Both buttons act on the page's current selection rather than
	 * on the cell that owns the menu, then collapse the selected row through deselectCell.
	 */
	private View getMenuView()
	{
		LinearLayout layout = new LinearLayout(m_context);
		layout.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
		layout.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);
		
		ImageButton btn = new ImageButton(m_context);
        btn.setBackgroundDrawable(EvResourceManager.getDrawable(R.drawable.cell_hidden_menu_bg));
        btn.setImageResource(R.drawable.cell_hidden_menu_collect);
		btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_loading == true)
						return;				
					collectSong();
					m_tableView.deselectCell(0, getSelectedIndex());
				}
			}
		);

		_addButton(layout, btn, true);
        
        ImageButton btn1 = new ImageButton(m_context);
        btn1.setBackgroundDrawable(EvResourceManager.getDrawable(R.drawable.cell_hidden_menu_bg));
        btn1.setImageResource(R.drawable.menu_dianbo);
		btn1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (m_loading == true)
						return;					
					int index = getSelectedIndex();
					// The index is read before addSong, and the same row is collapsed after the
					// request is sent.
					addSong();
					m_tableView.deselectCell(0, index);
				}
			}
		);
		_addButton(layout, btn1, false);
		
		return layout;
	}

	private void reloadView()
	{
		getOrderedHistoryDatas();
	}
	
	/**
	 * Sends the selected key as the control value of an STB add, with the scoring flag of the
	 * selected row.
	 */
	private void addSong()
	{
		String key = getSelectedkey();
				
		// The STB add request, and with it the hint and the disabled page, happen only when a room
		// is bound and no demo is showing.
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
			startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType.StbSongOptType_Add,
					key, getPingfenFlagOnSTB(getSelectedIndex()),
					m_onStbSongOptFinishListener);

			showHintView("点歌...");
			m_loading = true;
			setPageEnable(false);
		}
    	
		// The order statistic is logged even when no room is bound and no request was sent.
		StatisticLog.onEvent(m_context, key,
				StatisticLog.OPTTYPE_DIANGE,
				EvAppState.getInstance().getCustomID());
	}
	
	/**
	 * Offline STBs get a toast and nothing else. When logged out, the login page opens and the
	 * collect starts from its success callback without a hint or disabled page. When logged in,
	 * the collect starts at once behind the hint.
	 */
	private void collectSong()
	{
		// 如果为离线模式则不能演示功能提示用户
		if (	 EvAppState.getInstance().getStbState().isOfflineStb()) {
		   
			EvToast.show(m_context, "当前场所不支持此功能");
			
			return;
		}
		
		// Captured before login so the callback collects the song selected at click time, even if
		// the selection changes meanwhile.
		final String songId = getSelectedkey();
		if (EvAppState.getInstance().isLogin() == false) {
			if(checkLogOut())
			{
				EvLog.w(TAG, "没有登录");
			}
			
			UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
			param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

				@Override
				public void onLoginResult(boolean bSuccess, Object param) {
					if (bSuccess) {
						
						startCollectSongOptOperation(
								CollectSongOptOperation.CollectOptType.CollectOptType_Add, songId,
								m_onCollectSongOptFinishListener);
						
						StatisticLog.onEvent(m_context,
								songId, StatisticLog.OPTTYPE_COLLECT,
								EvAppState.getInstance().getCustomID()
								);

					}
				}

			};

			getOwnerController().requestCreate(UserLoginPage.class, param);
		} else {
			showHintView("收藏...");
			m_loading = true;	
			setPageEnable(false);
			startCollectSongOptOperation(
					CollectSongOptOperation.CollectOptType.CollectOptType_Add, songId,
					m_onCollectSongOptFinishListener);
			StatisticLog.onEvent(m_context,
					songId, StatisticLog.OPTTYPE_COLLECT,
					EvAppState.getInstance().getCustomID());
		}
	}
	
	/**
	 * Collect request keyed by the current custom id; the result arrives in the given listener
	 * through an observer owned by this page.
	 */
	private void startCollectSongOptOperation(CollectSongOptOperation.CollectOptType type,
			String songId, EvOperation.EvOperationObserver.OnFinishListener listener) {
		CollectSongOptOperation.CollectSongOptOperationParam param = new CollectSongOptOperation.CollectSongOptOperationParam();
		param.customId = EvAppState.getInstance().getCustomID();
		param.type = type;
		param.songId = songId;

		CollectSongOptOperation.CollectSongOptOperationObserver observer = new CollectSongOptOperation.CollectSongOptOperationObserver();
		observer.owner = this;
		observer.onFinishListener = listener;
		CollectSongOptOperation.getInstance().start(param, observer);
	}
	
	/**
	 * The request uses the bound room code. Only offline or single-STB system types arm the
	 * 5-second timeout, which is started after the operation begins.
	 */
	private void startStbSongOptOperation(StbSongOptOperation.StbSongOptCtrlType type, String ctrlValue, String pingfenFlag,EvOperation.EvOperationObserver.OnFinishListener listener) {
		StbSongOptOperation.StbSongOptOperationParam param = new StbSongOptOperation.StbSongOptOperationParam();
		param.roomBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
		param.type = type;
		param.ctrlValue = ctrlValue;
		param.pingfenFlag = pingfenFlag;

		StbSongOptOperation.StbSongOptOperationObserver observer = new StbSongOptOperation.StbSongOptOperationObserver();
		observer.owner = this;
		observer.onFinishListener = listener;
		StbSongOptOperation.getInstance().start(param, observer);

		if (EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) {
			startUDPTimeOutDetector(m_onAddSongTimeOutListener);
		}
	}
	
	/**
	 * The result is cast to the collect result type to read its message. A null result counts as
	 * failure and shows "操作失败！". On success a toast appears only if the server sent a message.
	 * Either way the selection is cleared and the page re-enabled.
	 */
	private final EvOperation.EvOperationObserver.OnFinishListener m_onCollectSongOptFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {

		@Override
		public void onFinish(EvOperation.EvOperationParam param, EvOperation.EvOperationResult result,
				Object extraData) {
			String msg = null;
			
			if (result != null) {
				CollectSongOptOperation.CollectSongOptOperationResult r1 = (CollectSongOptOperation.CollectSongOptOperationResult) result;
				msg = r1.mErrorMsg;
			}

			hideHintView();

			m_loading = false;
			setPageEnable(true);
			
            if(result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
            	
            	setSelectedKey(null,-1);
            		
	            if (msg != null) {
					EvToast.show(m_context, msg, EvToast.LENGTH_SHORT);
				}

            		
            } else {
            	setSelectedKey(null,-1);
           
				EvToast.show(m_context, msg != null ? msg : "操作失败！",
						0);
            }
		}

	};
	
	
	/**
	 * Stores a copy of the selected row with the current time as its modify time, so the entry in
	 * m_Datas is untouched until reloadView reads the database again.
	 */
	private void saveOrderedHistory()
	{
		if(m_selectedSongData != null)
		{
			DataItem.OrderedSongData orderedSongData = new DataItem.OrderedSongData(m_selectedSongData);
			orderedSongData.m_modifyTime = System.currentTimeMillis();  // 当前的时间
			
			ResManager.getInstance().addOrderedSongData(orderedSongData);
		}
	}
	
	/**
	 * Runs on the UI thread when the detector's sleep ends uncancelled. It restores the page,
	 * drops the selection and its song data, and shows a timeout toast.
	 */
	private final IOnUdpTimeOutListener m_onAddSongTimeOutListener = new IOnUdpTimeOutListener() {

		@Override
		public void onTimeOut() {

			hideHintView();

			m_loading = false;
			setPageEnable(true);

			setSelectedKey(null,-1);
		    m_selectedSongData = null;

			EvToast.show(m_context, "通信超时！", EvToast.LENGTH_SHORT);
		}

	};
	
	/**
	 * Stops the detector first so a late timeout cannot undo this result. An empty error message
	 * is turned into null so the default text is shown; for example, a Success with "" toasts
	 * "点歌成功！". Success saves the row to history and reloads. A failure whose error code is
	 * SelectedUtil.ERR_ID_ERROR_BIND_CODE also clears the binding and jumps home.
	 */
	private final EvOperation.EvOperationObserver.OnFinishListener m_onStbSongOptFinishListener = new EvOperation.EvOperationObserver.OnFinishListener() {

		@Override
		public void onFinish(EvOperation.EvOperationParam param, EvOperation.EvOperationResult result,
				Object extraData) {

			stopUDPTimeOutDetector();

			StbSongOptOperation.StbSongOptOperationResult oR = null;

			String msg = null;

			if (result != null) {
				StbSongOptOperation.StbSongOptOperationResult r2 = (StbSongOptOperation.StbSongOptOperationResult) result;

				oR = r2;

				msg = r2.mErrorMsg;
				if (msg != null && msg.length() == 0) {
					msg = null;
				}
			}
			
			EvLog.v(TAG, "stb song opt result...msg="+msg);

			hideHintView();
			m_loading = false;
			setPageEnable(true);

			if (result != null
					&& result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
				saveOrderedHistory();   // 保存到最近点歌记录
			    m_selectedSongData = null;
				setSelectedKey(null,-1);
				reloadView();
				EvToast.show(m_context, msg != null ? msg : "点歌成功！",
						0);

			} else {
				setSelectedKey(null,-1);
				EvToast.show(m_context, msg != null ? msg : "点歌失败！",
						0);

				if (oR != null && oR.mErrorCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {

					KTVTool.clearBindStatusAndJumpToHomePage(OrderedHistoryPage.this);
				}
				m_selectedSongData = null;
			}
		}

	};
	
	/**
	 * Sleeps REQUEST_TIME_OUT on a worker thread; cancel(true) interrupts the sleep, and isActived
	 * keeps the listener from firing once onCancelled has run. The new task replaces m_AsyncTask.
	 */
	private void startUDPTimeOutDetector(final IOnUdpTimeOutListener listener) {

		m_AsyncTask = new AsyncTask<Object, Object, Object>() {
			boolean isActived = true;

			@Override
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(REQUEST_TIME_OUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				isActived = false;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				if (isActived && listener != null) {
					listener.onTimeOut();
				}
				super.onPostExecute(result);
			}

		}.execute();
		m_TaskRunning	= true;

	}
		
	/**
	 * When no detector was armed, for example on an online STB, this only resets the flag.
	 */
	private void stopUDPTimeOutDetector() {

		if (m_AsyncTask != null && m_TaskRunning == true) {
			EvLog.i(TAG, "cancel udp timeout detector.");
			m_AsyncTask.cancel(true);
		}
		m_TaskRunning	= false;
	}
	
	/**
	 * Cells are reused under the page's hash code as identifier, so the one-time setup runs only
	 * for new cells. Rows past the end get a blank cell, and each bound row gets a fresh menu
	 * view.
	 */
	private final EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {
		
		@Override
		public EvTableViewCell cellForRow(EvTableView table, int section, int row) {
			
			EvTableViewCell cell = table.dequeueReusableCellWithIdentifier(OrderedHistoryPage.this.hashCode());
			if (cell == null) {
				cell = new EvTableViewCell(getContext(), OrderedHistoryPage.this.hashCode());
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewBottom(null);
				cell.setExpandViewMargin(EvMargin.Zero);
				cell.setHighlightable(false);
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getCenterSubLabel().setSingleLine(true);
				cell.getIconView().setVisibility(View.GONE);
				cell.setIconViewReserveSpace(true); 
				cell.getAccessoryView().setVisibility(View.GONE); //hide accessoryview
			}
			
			// Icon size in pixels is the small cell icon size times the screen density, truncated
			// to int.
			cell.setIconSize((int)(SelectedUtil.CELL_ICON_SIZE_SMALL * EvUIKit.getScreenDensity()));
			
			if (m_Datas == null || row >= m_Datas.size()) {
				if (checkLogOut() == true)
				{
					EvLog.w(TAG, "out of range");
				}
				return cell;
			}
			
			DataItem.OrderedSongData d = (DataItem.OrderedSongData)m_Datas.get(row);
			cell.getCenterMainLabel().setText(d.m_songName);
			cell.getCenterSubLabel().setText(d.m_singerName);
			
			//初始不展示菜单项
			cell.setExpandViewBottom(getMenuView());
			return cell;
		}

		@Override
		public int numberOfRow(EvTableView table, int section) {
			return (m_Datas != null) ? m_Datas.size() : 0;
		}

		@Override
		public int numberOfSection(EvTableView table) {
			return 1;
		}

		@Override
		public View headerViewForSection(EvTableView table, int section) {
			return null;
		}

		@Override
		public View footerViewForSection(EvTableView table, int section) {
			return null;
		}

	};
	
	
	/**
	 * Toggles the expanded menu. With nothing selected, the tapped row becomes the selection and
	 * its menu opens. Tapping the selected key again clears the selection and collapses it.
	 * Tapping a different row while one is selected leaves the earlier key stored and marks the
	 * tapped cell selected.
	 */
	private final EvTableView.OnSelectCellListener m_TableViewSelectCellListener =  new EvTableView.OnSelectCellListener() {

		@Override
		public void onSelectCell(EvTableView table, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			
			String nkey = getSongID(row);
			String okey = getSelectedkey();		

			boolean bTmp		= true;
			
			if (okey != null)
			{
				if (okey.equals(nkey)) {
					bTmp = false;
					setSelectedKey(null,-1);
				}
			}
			else
			{
				setSelectedKey(nkey,row);
			}


			
			cellStatus.bSelected			= bTmp;
			cellStatus.bShowExpandViewLeft	= bTmp;
			cellStatus.bShowExpandViewTop	= bTmp;
			cellStatus.bShowExpandViewRight	= bTmp;
			cellStatus.bShowExpandViewBottom= bTmp;
		}
	};
	
	/**
	 * Clears the selection key and index and collapses every expand view; m_selectedSongData is
	 * kept for a pending add.
	 */
	private final EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener =  new EvTableView.OnDeselectCellListener() {

		@Override
		public void onDeselectCell(EvTableView table, int section, int row, EvTableView.EvTableViewCellStatus cellStatus) {
			boolean bTmp = false;
			setSelectedKey(null,-1);
			
			cellStatus.bSelected			= bTmp;
			cellStatus.bShowExpandViewLeft	= bTmp;
			cellStatus.bShowExpandViewTop	= bTmp;
			cellStatus.bShowExpandViewRight	= bTmp;
			cellStatus.bShowExpandViewBottom= bTmp;
		}
	};
	
	/**
	 * Defaults match the page's own sentinels, so fields left unset keep the page from loading any
	 * company history.
	 */
	public static class OrderedHistoryPageParam extends AppPage.AppPageParam{
        public String companyUUId = DataItem.STRING_NOT_INIT;
        public int companyType = -5;

		public OrderedHistoryPageParam(int parentTabIndex) {
			super(parentTabIndex);
		}
	}
	
	/**
	 * Called from the detector's onPostExecute, which runs on the UI thread.
	 */
	private interface IOnUdpTimeOutListener {
		public void onTimeOut();
	}
}
