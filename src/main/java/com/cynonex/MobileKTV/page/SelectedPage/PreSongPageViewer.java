/*
 * Shows the current user's pre-ordered songs one page at a time in a drag-to-update table, and
 * lets the user top, delete or collect the song whose row is selected. A load sets
 * m_preRequestStartPos and m_preRequestNum, then calls getResultList. That calls getPreList, which
 * checks the custom id and starts the list operation, and m_onGetPreSongListener then replaces the
 * rows, sets both drag states and scrolls. Selecting a row opens a menu from getMenuView, and its
 * buttons start operations on the song at m_selectedIndex; their finish listeners hide the hint
 * and may reload from position 1. m_preList and m_preKeyList are kept index-aligned, while
 * m_pullType and the scroll flags carry intent from a request to its result.
 */
package com.cynonex.MobileKTV.page.SelectedPage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewType;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnScrollStateChangedListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView.DragStatus;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvDragUpdateTableView.OnDragViewActionListener;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver.OnFinishListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationParam;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.SongOperation.PreSong.PreSongOperation;
import com.cynonex.common.utils.Operation.SongOperation.PreSong.PreSongOperation.PreSongOperationObserver;
import com.cynonex.common.utils.Operation.SongOperation.PreSong.PreSongOperation.PreSongOperationParam;
import com.cynonex.common.utils.Operation.SongOperation.PreSong.PreSongOperation.PreSongOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectOptType;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationObserver;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationParam;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.CollectSongOptOperation.CollectSongOptOperationResult;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptCtrlType;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptOperationObserver;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptOperationParam;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.PreSongOptOperation.PreSongOptOperationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreSongPageViewer extends SelectedPageViewer {

	private static String LOG_TAG = PreSongPageViewer.class.getSimpleName();
    private Context m_context = null;
    private AppPage m_ownerPage = null;
    private LinearLayout m_layout = null;
    private DragUpdateTableView m_preTableView = null;
    /**
     * Song ids of the rows in m_preList at the same indexes; both lists are filled and cleared
     * together, so one row index selects both.
     */
    private List<String> m_preKeyList = null;
    private ArrayList<Map<String, String>> m_preList = null;
    private int m_preCurNumInPage = 0;// 本次请求到个数
    /**
     * Also numbers the rows: row r is labelled m_preStartIdxInList + r, so a start of 21 gives
     * 21., 22. and so on.
     */
    private int m_preStartIdxInList = 0;// 结果起始位置
    private int m_preTotalInList = 0;// 服务器端结果总个数
    private int m_preRequestStartPos = 0;// 本次请求起始位置
    private int m_preRequestNum = 0;// 请求结果条数

    private boolean m_ShowWaitDialogEnable = true;// 控制数据传输遮罩的显示与否 true=显示
    /**
     * True from getResultList until the list result arrives; while set, row taps are ignored and
     * doOnClickRefresh does nothing.
     */
    private boolean m_loadingState = false;

    private String m_customId = null;
    private int m_pullType = SelectedUtil.PULL_TYPE_NONE;// 0=加载首页,1=向上拖拽,2=向下拖拽
    // 为true时，操作成功后重新加载列表
    private boolean m_isNeedToRefresh = false;
    /**
     * Row whose menu is open, or -1 for none; the menu buttons read it to find the song id.
     */
    private int m_selectedIndex = -1;
    /**
     * Set by doOnResume after it has already emptied the table, so the result handler reloads the
     * empty table before filling it.
     */
    private boolean m_preNeedToClearListFlag = false;

    /**
     * Makes the next list result clear the current rows first; set by doOnResume and reloadView.
     */
    private boolean m_preRefreshListFlag = false;

    /**
     * One-shot requests read by scrollToPosition() after a result and then reset.
     */
    private boolean m_bNeedToScrollToTop = false;
    private boolean m_bNeedToScrollToBottom = false;

    /**
     * One section, with one row for each entry of m_preList.
     */
    private EvTableViewDataSource m_preTableViewDataSource = new EvTableViewDataSource() {

		@Override
		public int numberOfSection(EvTableView tableView) {
			return 1;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return m_preList.size();
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section,
				int row) {
			// Cells are reused under this viewer's hash code, so the fixed styling below runs only
			// when a cell is created, while the text and the bottom menu are set on every call.
			EvTableViewCell cell = (EvTableViewCell) tableView
					.dequeueReusableCellWithIdentifier(PreSongPageViewer.this
							.hashCode());
			if (cell == null) {
				cell = new EvTableViewCell(m_context,
						PreSongPageViewer.this.hashCode());
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);

				cell.setExpandViewMargin(EvMargin.Zero);

				cell.getCenterSubLabel().setSingleLine(true);
				cell.getCenterMainLabel().setSingleLine(true);
				cell.getAccessoryView().setGravity(Gravity.RIGHT);
				cell.getAccessoryView().setText("预点");
				cell.getAccessoryView().setTextColor(0xFFFF8000);
				cell.getAccessoryView().setVisibility(View.VISIBLE);
				cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);

				cell.setHighlightable(false);
			}

			// A new menu is built on each bind because it depends on the row: row 0 has no top
			// button.
			cell.setExpandViewBottom(getMenuView(row));
			int LeftIndex = m_preStartIdxInList + row;
			cell.getCenterMainLabel().setText(
					LeftIndex + "." + m_preList.get(row).get("songname"));
			cell.getCenterSubLabel().setText(
					m_preList.get(row).get("songstername"));

			return cell;
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}
	};
	private OnSelectCellListener m_preTableViewSelectCellListener = new OnSelectCellListener(){

		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus) {
			boolean bTmp = true ;
			
			// Taps during a request leave the cell status untouched.
			if (!m_loadingState) {
	            if (m_selectedIndex >= 0) {
	                if (m_selectedIndex == row) {// 如果再次点击选中的行
	                    m_selectedIndex = -1;
	                    bTmp = false;
	                }
	            }
	            else {
	                m_selectedIndex = row;
	            }
	            
	    		// One flag drives selection and all four expand views, so a selected row shows its
	    		// bottom menu.
	    		cellStatus.bSelected = bTmp;
				cellStatus.bShowExpandViewLeft = bTmp;
				cellStatus.bShowExpandViewTop = bTmp;
				cellStatus.bShowExpandViewRight = bTmp;
				cellStatus.bShowExpandViewBottom = bTmp;
	        }
		}
		
	};
	
	private OnDeselectCellListener m_preTableViewDeSelectCellListener = new OnDeselectCellListener(){
		@Override
		public void onDeselectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus) {
			boolean bTmp = false ;
			
			// Any deselect clears the stored selection and collapses every expand view of the
			// cell.
			m_selectedIndex = -1;
			
    		cellStatus.bSelected = bTmp;
			cellStatus.bShowExpandViewLeft = bTmp;
			cellStatus.bShowExpandViewTop = bTmp;
			cellStatus.bShowExpandViewRight = bTmp;
			cellStatus.bShowExpandViewBottom = bTmp;
		}
		
	};

	private OnDragViewActionListener m_preTableViewBottomUpdateActionListener = new OnDragViewActionListener(){

		@Override
		public void onDragViewDragMove(EvDragUpdateTableView tableView,
				float movePercent) {
			
		}

		@Override
		public void onDragViewDragEnd(EvDragUpdateTableView tableView,
				float movePercent) {
			
		}

		@Override
		public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
			// As in the success handler, the start index plus the row count of the current page is
			// compared with the server total; past the total the bottom drag is marked finished
			// without a request.
			if (m_preStartIdxInList + m_preCurNumInPage > m_preTotalInList) {
                tableView.setDragViewBottomStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
            }
            else {
                // The next page starts right after the current one: a start of 1 with 20 rows
                // requests from 21.
                m_preRequestNum = 20;
                m_preRequestStartPos = m_preStartIdxInList + m_preCurNumInPage;
                getResultList();
                // Tells the result handler that this load came from the bottom drag, so the new
                // page is shown from its first row.
                m_pullType = SelectedUtil.PULL_TYPE_BOTTOM;// 向下拖拽
            }
		}

		@Override
		public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
			
		}
		
	};
	
private OnDragViewActionListener m_preTableViewTopUpdateActionListener = new OnDragViewActionListener(){

		@Override
		public void onDragViewDragMove(EvDragUpdateTableView tableView,
				float movePercent) {
			
		}

		@Override
		public void onDragViewDragEnd(EvDragUpdateTableView tableView,
				float movePercent) {
			
		}

		@Override
		public void onDragViewConfirmUpdate(EvDragUpdateTableView tableView) {
			// A start of 0, as left by clearList, ends the top drag without a request.
			if (m_preStartIdxInList == 0) {
                tableView.setDragViewTopStatus(EvDragUpdateTableView.DragStatus.LoadFinish);
            }
            else {
                m_preRequestNum = 20;
                // Steps back one page of 20, clamped to 1: a start of 41 requests from 21, and a
                // start of 15 gives -5, which becomes 1.
                m_preRequestStartPos = m_preStartIdxInList - m_preRequestNum;
                if (m_preRequestStartPos < 1) {
                    m_preRequestStartPos = 1;
                }
                getResultList();
                m_pullType = SelectedUtil.PULL_TYPE_TOP;//向上拖动
            }
		}

		@Override
		public void onDragViewDragCancel(EvDragUpdateTableView tableView) {
			
		}
		 
	};
	
	 private OnScrollStateChangedListener m_onScrollStateChangedListener = new OnScrollStateChangedListener() {

			@Override
			public void onScrollStateChanged(EvTableView listview, int scrollState) {
				// When scrolling stops the float button reappears only if there are rows; a fling
				// or a touch scroll hides it first.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					// 停止滑动后检查浮动按钮状态
					checkFloatViewState();
				}
				else if (scrollState == OnScrollListener.SCROLL_STATE_FLING 
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					// 滑动前先隐藏浮动按钮
					if(m_onSetFloatViewStateListener != null) {
						m_onSetFloatViewStateListener.onSetState(false);
					}
					
				}
				
			}
		    	 
		     };
	
	 private OnFinishListener m_onPreSongOptFinishListener = new OnFinishListener() {
	   		@Override
	   		public void onFinish(EvOperationParam param, EvOperationResult result, Object userData) {
	   			// The two command ids are handled the same way. On failure the error is toasted
	   			// and the hint hidden. On success reloadView refetches from position 1 if a button
	   			// asked for it, and otherwise the hint is hidden.
	   			PreSongOptOperationResult appResult = (PreSongOptOperationResult) result;
	        	
	        	if (appResult.mCmdId.equals("D318"))
	        	{
	        		if (appResult.resultType != EvOperationResultType.Success)// 出错了
	        		{
	        			showToast(appResult.mErrorMsg);
	        			hideHintView();
	        		}
	        		else
	        		{
	        			if (m_isNeedToRefresh)
	                    {
	        				// Cleared before reloading so later results do not trigger another
	        				// reload; the hint stays up until m_onGetPreSongListener hides it.
	        				m_isNeedToRefresh = false;
	        				reloadView();
	                    }
	        			else
	                    {
	        				hideHintView();
	                    }
	        		}
	        	}
	        	else if (appResult.mCmdId.equals("D306"))
	        	{
	        		if (appResult.resultType != EvOperationResultType.Success)// 出错了
	        		{
	        			showToast(appResult.mErrorMsg);
	        			hideHintView();
	        		}
	        		else
	        		{
	        			if (m_isNeedToRefresh)
	                    {
	        				m_isNeedToRefresh = false;
	        				reloadView();
	                    }
	        			else 
	                    {
	        				hideHintView();
	                    }
	        			// Only the second command toasts its message after success as well.
	        			showToast(appResult.mErrorMsg);
	        		}
	        	}
	   		};
    };
    
    private OnFinishListener m_onCollectSongOptFinishListener = new OnFinishListener() {
   		@Override
   		public void onFinish(EvOperationParam param, EvOperationResult result, Object userData) {
   			CollectSongOptOperationResult appResult = (CollectSongOptOperationResult) result;
        	
   			// Hides the hint and toasts the message whatever the result type; showToast skips a
   			// null message.
   			hideHintView();
   			showToast(appResult.mErrorMsg);
   			
   		};
    };
    
    private OnFinishListener m_onGetPreSongListener = new OnFinishListener() {
		@Override
		public void onFinish(EvOperationParam param, EvOperationResult result, Object userData) {
			// The hint is hidden first in every outcome.
			hideHintView();
			
			// When a refresh is pending, the old rows are cleared only once the result is back.
			// The table is redrawn right away only if doOnResume had already emptied it.
			if (m_preRefreshListFlag)
            {
                m_preRefreshListFlag = false;
                clearList();
                if (m_preNeedToClearListFlag)
                {
                    m_preNeedToClearListFlag = false;
                    m_preTableView.reloadData();
                }
            }
			
			PreSongOperationResult appResult = (PreSongOperationResult) result;
			if (appResult.resultType == EvOperationResultType.Success) {
				// 上拉或下拉加载时，需要滚动到适当位置
				List<Map<String, String>> tmpList = appResult.mResultList;

				int size = tmpList.size();

				int count = 0;

				// 先清空原有数据
				m_preList.clear();
				m_preKeyList.clear();

				// Rows with no songid are dropped, so m_preCurNumInPage can be smaller than the
				// returned list while the two lists stay aligned.
				for (int i = 0; i < size; ++i) {
					// 如果歌曲id为null，则过滤
					String key = tmpList.get(i).get("songid");
					if (key != null) {
						m_preList.add(tmpList.get(i));
						m_preKeyList.add(key);
						++count;
					}
				}

				m_preCurNumInPage = count;// 本次请求到的歌曲个数
				m_preStartIdxInList = appResult.mStartPos;// 本次请求到歌曲的起始位置
				m_preTotalInList = appResult.mTotalNum;// 服务端总个数
				if (checkLogOut()) {
					EvLog.w(LOG_TAG, "start=" + m_preStartIdxInList + ",cur="
							+ m_preCurNumInPage + ",to=" + m_preTotalInList);
				}

				// The bottom drag stays active only while rows remain after this page: start 1
				// with 20 rows and a total of 50 gives 21 <= 50, so more can load. A total of 0
				// always ends loading.
				if ((m_preTotalInList != 0)
						&& (m_preStartIdxInList + m_preCurNumInPage <= m_preTotalInList)) {
					m_preTableView
							.setDragViewBottomStatus(DragStatus.Idle);
				} else {
					m_preTableView
							.setDragViewBottomStatus(DragStatus.LoadFinish);
				}

				// A start of 1 or less is the first page, so the top drag ends; a start of 21
				// leaves it idle.
				if (m_preStartIdxInList <= 1) {
					m_preTableView
							.setDragViewTopStatus(DragStatus.LoadFinish);
				} 
				else {
					m_preTableView
							.setDragViewTopStatus(DragStatus.Idle);
				}

				m_preTableView.reloadData();
				m_selectedIndex = -1;
				
				// After a bottom drag the new page is shown from its first row, and after a top
				// drag from its last row.
				if (m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
					m_bNeedToScrollToTop = true;
				} 
				else if (m_pullType == SelectedUtil.PULL_TYPE_TOP) {
					m_bNeedToScrollToBottom = true;
				}
				// This also uses flags set before the request, such as m_bNeedToScrollToTop from
				// doOnClickToTop, and clears them.
				scrollToPosition();
				m_loadingState = false;
				m_pullType= SelectedUtil.PULL_TYPE_NONE;
				
				checkFloatViewState();
                
			}
			else {
				// On failure the current rows, possibly cleared above, are redrawn, and only the
				// drag that started the request is marked failed.
				m_preTableView.reloadData();

				if (m_pullType == SelectedUtil.PULL_TYPE_BOTTOM) {
					m_preTableView
							.setDragViewBottomStatus(DragStatus.LoadFailed);
				} else if (m_pullType == SelectedUtil.PULL_TYPE_TOP) {
					m_preTableView
							.setDragViewTopStatus(DragStatus.LoadFailed);
				}

				m_loadingState = false;
				m_selectedIndex = -1;
				m_pullType = SelectedUtil.PULL_TYPE_NONE;
				
				checkFloatViewState();
				
				// Dropping the scroll flags keeps a later successful load from scrolling because
				// of this failed request.
				resetScrollFlag();
                
				showToast(appResult.mErrorMsg);
                
				setNoticeLabelText("加载时出错");
			}
		};

	};

	private View.OnClickListener m_onAddSongListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String songId = getKeyString(m_selectedIndex);

			m_isNeedToRefresh = true;
			if (songId != null) {
				// Topping sends rank "1" together with the song id; on success the finish listener
				// reloads from position 1.
				startPreSongOptOperation(songId, "1",
						PreSongOptCtrlType.PreSongOptType_Top,
						m_onPreSongOptFinishListener);
				showHintView("顶歌...");
				StatisticLog.onEvent(m_context, songId,
						StatisticLog.OPTTYPE_TOP, EvAppState.getInstance()
								.getCustomID());

				// Collapses the row's menu once the request is sent.
				m_preTableView.deselectCell(0, m_selectedIndex);
			}
		}
	};

	private View.OnClickListener m_onDeleteSongListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String songId = getKeyString(m_selectedIndex);

			m_isNeedToRefresh = true;
			if (songId != null) {
				// Deleting sends the song id with a null rank.
				startPreSongOptOperation(songId, null,
						PreSongOptCtrlType.PreSongOptType_Del,
						m_onPreSongOptFinishListener);
				showHintView("删歌...");
				StatisticLog.onEvent(m_context, songId,
						StatisticLog.OPTTYPE_DELETE, EvAppState.getInstance()
								.getCustomID());

				m_preTableView.deselectCell(0, m_selectedIndex);
			}
		}
	};

	private View.OnClickListener m_onCollectSongListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String songId = getKeyString(m_selectedIndex);

			if (songId != null) {
				// Without a login the login page opens, and the song is collected from its
				// callback only when login succeeds; songId is final so that callback can capture
				// it.
				if (!EvAppState.getInstance().isLogin()) {
					// 未登录时先跳转登录页，登录成功后再收藏
					showToast(m_context.getResources().getString(
							R.string.hint_login_first));
					UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(
							m_ownerPage.getTabIndex());
					param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
						@Override
						public void onLoginResult(boolean bSuccess,
								Object onLoginResultParam) {
							if (bSuccess) {
								collectSong(songId);
							}
						}
					};
					m_ownerPage.getOwnerController().requestCreate(
							UserLoginPage.class, param);
				}
				else {
					collectSong(songId);
					showHintView("收藏...");
					m_preTableView.deselectCell(0, m_selectedIndex);
				}
			}
		}
	};
    
	 public PreSongPageViewer(AppPage page,LinearLayout layout)
	 {
		 // Both arguments are required: with either null the constructor returns before creating
		 // the lists and the table.
		 if (page == null || layout == null) {
				EvLog.w(LOG_TAG, "param error!!!");
				return;
			}
		 	m_ownerPage = page;
	        m_context = page.getContext();
	        m_layout = layout;
	        m_preList = new ArrayList<Map<String, String>>();
	        m_preKeyList = new ArrayList<String>();
	        // initPageViews must run first, because setViewListeners attaches everything to the
	        // table it creates.
	        initPageViews();
	        setViewListeners();
	 }
	 
	 private void initPageViews() {
			m_preTableView = new DragUpdateTableView(m_context,
					EvTableViewType.Plain);
			
			m_layout.addView(m_preTableView);
	}

	private void setViewListeners() {
		m_preTableView.setDataSource(m_preTableViewDataSource);
		m_preTableView.setOnSelectCellListener(m_preTableViewSelectCellListener);
		m_preTableView.setOnDeselectCellListener(m_preTableViewDeSelectCellListener);
		
		m_preTableView.setOnDragViewBottomActionListener(m_preTableViewBottomUpdateActionListener);
		m_preTableView.setOnDragViewTopActionListener(m_preTableViewTopUpdateActionListener);
		m_preTableView.setEmptyView(getNoticeView("暂无歌曲"));
		m_preTableView.setDragViewBottomReserveSpaceWhenLoadFinish(false);
		m_preTableView.setDragViewTopReserveSpaceWhenLoadFinish(false);
		
	    m_preTableView.setOnScrollStateChangedListener(m_onScrollStateChangedListener);
	}

	 /**
     * 显示界面内容
     * @param [in] resetEnable 是否需要重置列表
     *
     */
    @Override
    public void doOnResume(boolean resetEnable) {
         // Sends no request. It arms the refresh, reopens the bottom drag and resets the request
         // window, so the next getResultList loads 20 songs from position 1.
         m_preRefreshListFlag = true;
         m_preTableView.setDragViewBottomStatus(DragStatus.Idle);

      //重置歌曲列表
        if(resetEnable){
   		 clearList();
           m_preTableView.reloadData();
           m_preNeedToClearListFlag = true;// 通知界面需要在数据请求回来后清除数据,以免更耗时
   	 }
   	 else{
   		 
   		m_preTableView.reloadData();
   	 } 
        
        
        //初始化
        m_preRequestStartPos = 1;// 数据请求位置
        m_preRequestNum = 20;// 请求个数
        m_ShowWaitDialogEnable = true;// 显示数据传输遮罩
    }
    
    /**
     * 在界面离开之前，完成处理
     */
    @Override
    public void doOnPause() {
    	hideHintView();
    	// 浮动按钮设为不显示
        if(m_onSetFloatViewStateListener != null) {
        	m_onSetFloatViewStateListener.onSetState(false);
        }
        
        // Stops the list, pre-song and collect operations started with this viewer as owner.
        cancelAllOperation();
        
    }
    
    @Override
    public void doOnDestroy() {
    	// Detaches the data source from the table before stopping the operations.
    	m_preTableView.setDataSource(null);
        cancelAllOperation();
    }
    
    @Override
    public void reloadView() {
        // 重头开始，重新加载数据
    	m_selectedIndex = -1;

        m_ShowWaitDialogEnable = true;// 显示数据传输遮罩

        m_preRefreshListFlag = true;// 用于更新列表的时候先清除列表，一次过更新完成

        // The request count is left as it was, which is 20 after any load in this class.
        m_preRequestStartPos = 1;// 数据请求位置
        getResultList();

    }

    
    @Override
    protected void scrollToPosition(int index) 
    {
    	if (checkLogOut()) {
			EvLog.w(LOG_TAG, "index =" + index +",total=" +m_preList.size());
		}
    	
    	// Indexes outside the list are ignored, including -1 when the list is empty.
    	if((0 <= index) && (index < m_preList.size()))
    	{
    		m_preTableView.scrollItemToPosition(0, index, m_preTableView.getTop());
    	}
    	
    	return;
    }
    
    
    /**
     * 定位到某位置
     * 
     */
    @Override
    protected void scrollToPosition() 
    {
    	// If both flags are set, bottom wins; both are cleared afterwards.
    	if(m_bNeedToScrollToBottom)
    	{
    		scrollToPosition(m_preList.size() - 1);
    	}
    	else if(m_bNeedToScrollToTop)
    	{
    		scrollToPosition(0);
    	}
    	
    	resetScrollFlag();
    	
    	return;
    }
    
    /**
     * 重置定位标志
     * 
     */
    @Override
    protected void resetScrollFlag() 
    {
    	m_bNeedToScrollToTop = false;
    	m_bNeedToScrollToBottom = false;
    	
    	return;
    }

    
    @Override
    public void getResultList() {
        // The hint shows only when m_ShowWaitDialogEnable is armed, and clearing the flag lets
        // drag loads run without it.
        getPreList();

        //显示遮罩
        if (m_ShowWaitDialogEnable) 
        {
            m_ShowWaitDialogEnable = false;
            showHintView("加载中...");
        }
        
        m_loadingState = true;
    }

	@Override
	public void clearList() {
        // m_preTotalInList is kept; a zero start index makes the top drag end without a request.
        m_preCurNumInPage = 0;
        m_preStartIdxInList = 0;
        m_preKeyList.clear();
        m_preList.clear();
    }
	
	@Override
	protected void checkFloatViewState()
    {
		if(m_onSetFloatViewStateListener == null)
		{
			EvLog.w(LOG_TAG, "listener null!!!");
			return;
		}
		  
		// The float button is visible only while at least one row is listed.
		if (m_preList.size() > 0)
    	{
			m_onSetFloatViewStateListener.onSetState(true);
		} 
		else 
    	{
			m_onSetFloatViewStateListener.onSetState(false);
		}
    	
    }
	
	@Override
	public void doOnClickToTop() {
		// A start of 1 is the first page already; otherwise position 1 is requested, and the new
		// page is shown from its first row.
		if (m_preStartIdxInList != 1)
        {
            m_preRequestNum = 20;
            m_preRequestStartPos = 1;
            
            m_bNeedToScrollToTop = true;
            getResultList();
        }
        else
        {
            showToast("已到达首页");
        }
	}
	
	@Override
	public void doOnClickRefresh() {
		// Only one refresh can run at a time, and this path always shows the hint.
		if (!m_loadingState)
        {// 没有请求时才接收刷新，防止用户乱按
            m_ShowWaitDialogEnable = true;
            getResultList();	
        }
	}
	
	@Override
	public void doOnClickToBottom() {
		// Uses the same end test as the bottom drag; otherwise it requests 20 rows from the fixed
		// position 151 and shows the result from its last row.
		if (m_preStartIdxInList + m_preCurNumInPage > m_preTotalInList)
        {
            showToast("已到达末页");
        }
        else
        {
            m_preRequestNum = 20;
            m_preRequestStartPos = 151;
            
            m_bNeedToScrollToBottom = true;

            getResultList();
        }
	}
	
	private void showHintView(String s) {
		// Removes the empty notice and blocks touches while the hint is up; hideHintView restores
		// both.
		m_preTableView.setEmptyView(null);
		
		m_preTableView.setAllowUserInteraction(false);
		
		if(m_onShowHintViewListener != null) {
    		m_onShowHintViewListener.onShow(true, s);
    	} 
		
    }

    private void hideHintView() {

    	if(m_onShowHintViewListener != null) {
    		m_onShowHintViewListener.onShow(false, null);
    	} 
    	
    	m_preTableView.setAllowUserInteraction(true);
    	
    	m_preTableView.setEmptyView(getNoticeView("暂无歌曲"));
    	
    }
    
    private void showToast(String message) {
        // A null message shows nothing, so a failure with no message gives no toast.
        if (message != null) {
            EvToast.show(m_context, message, EvToast.LENGTH_SHORT);
        }
    }


    private View getMenuView(int row) {
        LinearLayout layoutView = new LinearLayout(m_context);
        layoutView.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
        layoutView.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);

        // Collect always comes first, top only for rows other than 0, and delete last; only the
        // first button gets true for _addButton.
        ImageButton button = SelectedUtil.getImageButton(m_context, R.drawable.cell_hidden_menu_collect,
        		m_onCollectSongListener);
        SelectedUtil._addButton(m_context, layoutView, button, true);
        // 第一首不显示置顶按钮
        if (row != 0) {
            button = SelectedUtil.getImageButton(m_context, R.drawable.menu_top_n,
            		m_onAddSongListener);
            SelectedUtil._addButton(m_context, layoutView, button, false);
        }
        button = SelectedUtil.getImageButton(m_context, R.drawable.menu_delete,
        		m_onDeleteSongListener);
        SelectedUtil._addButton(m_context, layoutView, button, false);

        return layoutView;
    }

    private void startPreSongOperation(int startIndex, int requestNum,
    		OnFinishListener listener) {
		// The position used in this viewer is sent one lower: a first page requested at 1 goes out
		// as startPos 0.
		PreSongOperationParam param = new PreSongOperationParam();
		param.customId = EvAppState.getInstance().getCustomID();
		// NOTE old logic I don't know why
		param.startPos = startIndex - 1;
		param.requestNum = requestNum;
		// Start operation
		PreSongOperationObserver observer = new PreSongOperationObserver();
		observer.owner = this;
		observer.onFinishListener = listener;
		PreSongOperation.getInstance().start(param, observer);
	}

    private void collectSong(final String songId) {
        // 进行操作
        CollectSongOptOperationParam param = new CollectSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomID();
        param.songId = songId;
        param.type = CollectOptType.CollectOptType_Add;
        CollectSongOptOperationObserver observer = new CollectSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = m_onCollectSongOptFinishListener;
        CollectSongOptOperation.getInstance().start(param, observer);
        // The collect event is logged when the request starts, not when it succeeds.
        StatisticLog.onEvent(m_context, songId,
                StatisticLog.OPTTYPE_COLLECT, EvAppState.getInstance()
                        .getCustomID());
    }

    private void startPreSongOptOperation(String songId, String rank,
            PreSongOptCtrlType ctrlType, OnFinishListener listener) {
        PreSongOptOperationParam param = new PreSongOptOperationParam();
        param.customId = EvAppState.getInstance().getCustomID();
        param.type = ctrlType;
        // The song id is sent as operValue; rank is "1" for topping and null for delete.
        param.operValue = songId;
        param.rank = rank;

        PreSongOptOperationObserver observer = new PreSongOptOperationObserver();
        observer.owner = this;
        observer.onFinishListener = listener;
        PreSongOptOperation.getInstance().start(param, observer);
    }

    private String getKeyString(int index) {
        // Returns null when the index is at or past the end of the list.
        return (index < m_preList.size() ? m_preKeyList.get(index) : null);
    }

    private void getPreList() {

        String newId = EvAppState.getInstance().getCustomID();

        // The first call records the custom id. Later, a null id opens the login page and sends no
        // request, with the hint re-armed for the next load. A changed id empties the list and
        // restarts at position 1.
        if (m_customId == null) {
            m_customId = newId;
        } else {
            if (newId == null) {
                m_ShowWaitDialogEnable = true;
                m_customId = null;
                m_ownerPage.getOwnerController().requestCreate(
                		UserLoginPage.class,
                        new UserLoginPage.UserLoginPageParam(m_ownerPage.getTabIndex()));
                return;
            }

            if (!m_customId.equals(newId)) {// 说明是重新登录
                m_customId = newId;

                clearList();
                m_preTableView.reloadData();
                m_ShowWaitDialogEnable = true;

                m_preRequestStartPos = 1;
            }
        }


        startPreSongOperation(m_preRequestStartPos, m_preRequestNum, m_onGetPreSongListener);
    }

    /**
     * 取消本页面所有Operation的执行
     */
    private void cancelAllOperation() {
        PreSongOperation.getInstance().stop(this);
        PreSongOptOperation.getInstance().stop(this);
        CollectSongOptOperation.getInstance().stop(this);

    }
}
