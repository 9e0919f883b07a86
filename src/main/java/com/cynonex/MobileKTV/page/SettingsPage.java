/*
 * Builds and drives a grouped settings table with a push-notification toggle, a list of
 * recommended apps fetched from the server, app maintenance actions and account login or logout.
 * prepareData wires the table's data source and tap listener, so getItemInSection and initCell
 * draw each row and onClick handles each tap. Server replies reach m_dataListener, which is
 * registered in onResume and removed in onPause: D524 fills the recommendation section and D008
 * answers the version check. Long actions show a processing hint that sets m_loading and blocks
 * table input until it is hidden. A background task measures the image cache for the clear-cache
 * row.
 */
package com.cynonex.MobileKTV.page;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.page.SoftWareDetailShowPage;
import com.cynonex.CommonUI.page.SoftWareDetailShowPage.EvDetailPageParam;
import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewCellStatus;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.EvTableViewDataSource;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnDeselectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView.OnSelectCellListener;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProcessingHintView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.net.download.EvImageLoader.IImageLoaderEvent;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.PushServiceManager;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;
import java.util.Map;

/*
 * 文 件 名:  SettingsPage.java
 * 功能说明:  设置页面
 */

public class SettingsPage extends AppPage {
	
	private static String LOG_TAG =  SettingsPage.class.getSimpleName();
	/**
	 * Sent as exMsg with the D008 request; the listener ignores D008 replies carrying a different
	 * non-empty tag, so another page's version check does not drive this page.
	 */
	private static final String VERSION_REQUEST_FLAG = LOG_TAG; // 是否最新版本标识

	/*****************************************************************************************************************************
	 * 信息表项枚举
	 *****************************************************************************************************************************/
	private static final int CASE_PUSH = 0;			// 推送
	/**
	 * Section indexes, used both in the data source callbacks and in the switch statements of
	 * getItemInSection and onClick.
	 */
	private static final int CASE_RECO = 1;			// 软件推荐
	private static final int CASE_OTHER = 2;		// 其他
	private static final int CASE_LOGIN = 3;		// 账号登录
	private static final int CASE_TEST = 4;			// 测试页面

	/*****************************************************************************************************************************
	 * Cell id
	 *****************************************************************************************************************************/
	private static final int SECTION_REUSE_ID = 10;

	/*****************************************************************************************************************************
	 * 排版信息
	 *****************************************************************************************************************************/
	private static final int GAP_TITLE_TO_LEFT = 20; 			// title 和左边的距离
	private static final float FONT_SIZE_TITLE = 20;			// 标题的字体大小
	private static final float FONT_SIZE_MAIN = 20; 			// 主要内容字体大小
	/**
	 * Row height in dp; onCreate multiplies it by screen density, e.g. 50 at density 2.0 gives 100
	 * px.
	 */
	private static final int CELL_MIN_HEIGHT = 50; 				// 表项最小高度

	/*****************************************************************************************************************************
	 * 资源信息
	 *****************************************************************************************************************************/
	private Context m_context = null;

	/*****************************************************************************************************************************
	 * 内容信息
	 *****************************************************************************************************************************/
	private static EvTableView m_tableView = null; // TableView 指针
	/**
	 * Static, so it is shared by all instances; onCreate sets it true and only a successful D524
	 * reply clears it, which makes onResume fetch the app list until one fetch succeeds.
	 */
	private static boolean m_requestFlag = true; // 数据请求标尺
	private ArrayList<Map<String, String>> m_dataArr = null; // 数据网络请求得到的内容信息
	
	/**
	 * Static like m_tableView, so hideProHintView can reach them without an instance; each
	 * onCreate replaces both with new views.
	 */
	private static EvProcessingHintView m_ProcessingHintView = null;
	/**
	 * While true, taps on cells are ignored by the select listener.
	 */
	private static boolean m_loading = false;

	private final String[] m_SectionTitle = { "消息推送", "软件推荐", "软件信息", "帐号管理" };
	/**
	 * Row counts per section. The CASE_RECO entry starts at 1 for the "no recommendation" row and
	 * is overwritten with the record count on a successful D524 reply; CASE_OTHER loses its last
	 * row at runtime when no room is bound.
	 */
	private final int[] m_NumberOfSection = { 1, 1, 5, 1, 1 }; 		// 每个节的表项数
	/**
	 * Decides whether the recommendation rows read from m_dataArr or show the placeholder row.
	 */
	private boolean m_existApps = false; // 判断是否存在推荐的应用,当前判断请求到数据的条数
	/**
	 * Cleared in onPause so showHintView does nothing while the page is not active.
	 */
	private boolean m_isPageEnable = true;

	/*****************************************************************************************************************************
	 * 网络请求信息
	 *****************************************************************************************************************************/
	private String m_appType = null;
	
	/**
	 * Text for the clear-cache row, filled by calcBufferSize and set to "0 B" after clearing.
	 */
	private String m_bufferSizeText = "";
	/**
	 * Holds the running cache-size task so calcBufferSize starts at most one and onPause can
	 * cancel it.
	 */
	private AsyncTask<Object, Object, Object> m_CalcBufferSizeTask = null;

	
	/**
	 * 页面的标题
	 * @return 标题
	 */
	@Override
	protected String getTitleText() {
		return "设置";
	};

	/**
	 * 重写父类创建界面的方法 onCreate
	 * @param param 参数信息
	 */
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		m_appType = String.valueOf(DCMsgConst.APP_TYPE_KTV); //应用类型

		m_context = getOwnerController();
		LinearLayout layout = new LinearLayout(m_context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffededed);

		// -- 表格项创建 --
		m_tableView = new EvTableView(m_context);
		m_tableView.setRowHeight((int) (CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));
		// The weight of 1 lets the table fill all remaining height of the vertical layout.
		layout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		// Must run after m_tableView is created, since it installs the data source and listeners
		// on it.
		prepareData(); // 准备数据

		// Forces a fresh app-list request on the first onResume after each creation, even if
		// another instance already cleared the shared flag.
		m_requestFlag = true; // 每一次重新进入该页面是会进行数据请求

		setContentView(layout);
		
		m_ProcessingHintView = new EvProcessingHintView(m_context);
		
		setBottomViewVisible(false);
		
		m_topView.getRightButton().setVisibility(View.GONE);
		// The back button is shown only when no custom left item has replaced it.
		if(m_topView.getCustomLeftItem() == null)
		{
			m_topView.getLeftButton().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重写父类跳到当前页面的方法 onResume
	 * @param reason 改变原因
	 */
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) { 
		// Set before super.onResume so any hint shown during resume is allowed.
		m_isPageEnable = true;
		super.onResume(reason);
		StatisticLog.onPageOnResume(m_context, "more", "2");
		// -- 注册数据监听方法 --
		DataProxy.getInstance().addDataEventListener(m_dataListener);
		// -- 初始化数据 --
		if (m_requestFlag) {
			getResult();
			if(checkLogOut())
			{
				EvLog.v(LOG_TAG, "get result");
			}
		} else {
			if(checkLogOut())
			{
				EvLog.v(LOG_TAG, "do not get result");
			}
		}
		
		// Recomputed on every resume so the clear-cache row reflects cache growth since the last
		// visit.
		calcBufferSize();
	}

	/**
	 * Cancels the size task, detaches the data listener and hides the hint; after m_isPageEnable
	 * is false, no new hint can appear until the next resume.
	 */
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		super.onPause(reason);
		if(m_CalcBufferSizeTask != null)
		{
			m_CalcBufferSizeTask.cancel(true);
		}
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		StatisticLog.onPageOnPause(m_context);
		hideHintView();
		m_isPageEnable = false;
		m_CalcBufferSizeTask = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideHintView();
	}
	
	/**
	 * Shows the hint only once and only on an active page, then sets m_loading and blocks table
	 * input until hideHintView runs.
	 */
	private void showHintView() {
		if (m_isPageEnable && m_ProcessingHintView != null && !m_ProcessingHintView.isShow()) {
			m_ProcessingHintView.show();
			m_loading = true;
			m_tableView.setAllowUserInteraction(false);
		}
	}

	/**
	 * Reverses showHintView and reloads the table so rows reflect any state changed during the
	 * action; it does nothing if the hint is not showing.
	 */
	private void hideHintView() {
		if (m_ProcessingHintView != null && m_ProcessingHintView.isShow()) {
			m_ProcessingHintView.hide();
			m_loading = false;
			m_tableView.setAllowUserInteraction(true);
			m_tableView.reloadData();
		}
	}
	
	/**
	 * 准备数据
	 */
	private void prepareData() {
		// -- 数据源 --
		m_tableView.setDataSource(new EvTableViewDataSource() {
			@Override
			public int numberOfSection(EvTableView tableView) {
				return m_SectionTitle.length;
			}

			@Override
			public int numberOfRow(EvTableView tableView, int section) {
				if(section < 0 || section >= m_SectionTitle.length)
					return 0;
				// When no room is bound or the demo is showing, the last row (unbind) is dropped,
				// e.g. 5 rows become 4; unbind relies on this to hide its own row after reload.
				if(section == CASE_OTHER && (!EvAppState.getInstance().getStbState().isBindRoom() || EvAppState.getInstance().getStbState().isDemoShowing()))
				{
					return m_NumberOfSection[section]-1;
				}
				else
					return m_NumberOfSection[section];
			}

			@Override
			public View headerViewForSection(EvTableView tableView, int section) {
				TextView header = null;
				// Sections outside the title range get no header view.
				if (section >= 0 && section < m_SectionTitle.length) {
					header = new TextView(m_context);
					header.setTextColor(Color.BLACK);
					header.setTextSize(FONT_SIZE_TITLE);
					header.setText(m_SectionTitle[section]);
					header.setPadding(GAP_TITLE_TO_LEFT, 0, 0, 0);
				}
				return header;
			}

			@Override
			public View footerViewForSection(EvTableView tableView, int section) {
				return null;
			}

			@Override
			public EvTableViewCell cellForRow(final EvTableView tableView, final int section, final int row) {
				// - Cell
				EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(SECTION_REUSE_ID);
				// A reused cell keeps its previous content, so getItemInSection and initCell reset
				// every part they might have changed.
				if (cell == null) {
					cell = new EvTableViewCell(m_context);
					cell.reuseId = SECTION_REUSE_ID;
					cell.setExpandViewLeft(null);
					cell.setExpandViewTop(null);
					cell.setExpandViewRight(null);
					cell.setExpandViewBottom(null);
				}
				// - 表项内的信息
				getItemInSection(cell, section, row);
				return cell;
			}
		});

		m_tableView.setOnSelectCellListener(new OnSelectCellListener() {

			@Override
			public void onSelectCell(EvTableView tableView, int section, int row, EvTableViewCellStatus cellStatus) {
				// Taps are dropped while a hint-backed action such as a version check or cache
				// clear is running.
				if(m_loading) return;
				onClick(tableView.getCell(section, row), section, row);
			}
		});

		m_tableView.setOnDeselectCellListener(new OnDeselectCellListener() {

			@Override
			public void onDeselectCell(EvTableView tableView, int section, final int row, EvTableViewCellStatus cellStatus) {
				
			}
		});
	}

	/**
	 * 表项内容信息设定
	 * @param cell 应该是接下来要显示的下一个cell
	 * @param section 节下标
	 * @param row 行下标
	 */
	private void getItemInSection(final EvTableViewCell cell, final int section, final int row) {
		// Clears the icon first because a reused cell may still show a recommendation icon.
		cell.setIconViewReserveSpace(false);
		cell.getIconView().setVisibility(View.GONE);

		switch (section) {
		case CASE_PUSH: // -- 消息推送 --
			if (PushServiceManager.isServiceEnabled(getContext())) {
				initCell(cell, -1, null, "开启消息推送功能", null, R.drawable.checkbox_checked, null);
			} else {
				initCell(cell, -1, null, "开启消息推送功能", null, R.drawable.checkbox_unchecked, null);
			}
			// Tapping the checkbox itself selects the row, so it goes through the same onClick
			// toggle as tapping the row.
			cell.getAccessoryView().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_tableView.selectCell(section, row);
				}
			});
			break;
		case CASE_RECO: // -- 软件推荐 --
			if (!m_existApps) {
				initCell(cell, -1, null, "没有推荐", null, -1, null);
			} else {
				// Each row reads the D524 record at the same index for its snapshot URL and name;
				// R.drawable.app_icon is the placeholder and sets the icon size.
				initCell(cell, R.drawable.app_icon, m_dataArr.get(row).get("appsnapshoturl"), m_dataArr.get(row).get("appname"), null, R.drawable.arrow_right_darkgray, null);
			}
			break;
		case CASE_OTHER: // -- 其他 --
			if (row == 0) { // - 帮助和关于 -
				initCell(cell, -1, null, "帮助和关于", null, R.drawable.arrow_right_darkgray, null);
			} else if (row == 1) { // - 软件升级 -
				initCell(cell, -1, null, "软件升级", null, R.drawable.arrow_right_darkgray, null);
			} else if (row == 2) { // - 反馈建议 -
				initCell(cell, -1, null, "反馈建议", null, R.drawable.arrow_right_darkgray, null);
			}
			else if (row == 3) { // - 清除数据缓存 -
				// The accessory shows the formatted cache size instead of an arrow.
				initCell(cell, -1, null, "清除数据缓存", null, -1, m_bufferSizeText);
			}
			else if (row == 4) { // - 取消包厢绑定 -
				initCell(cell, -1, null, "取消包厢绑定", null, -1, null);
			}
			break;
		case CASE_LOGIN: // -- 帐号管理 --
			// The label and arrow depend on login state, so refreshPage reloads the table after
			// login or logout.
			if (EvAppState.getInstance().isLogin()) {
				initCell(cell, -1, null, "退出K米帐号", null, -1, null);
			} else {
				initCell(cell, -1, null, "登录K米帐号", null, R.drawable.arrow_right_darkgray, null);
			}
			break;
		case CASE_TEST: // -- 测试页面 --
			initCell(cell, -1, null, "测试页面", null, R.drawable.arrow_right_darkgray, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills one cell. An iconDefResId of -1 means no icon, an accessoryResId of -1 means no
	 * drawable, and null or empty texts leave the labels as they are.
	 */
	private void initCell(EvTableViewCell cell, int iconDefResId, final String iconUrl, final String mainLabelText, final String subLabelText, int accessoryResId, String accessoryText) {

		// - 图标 -
		if (iconDefResId != -1) {
			cell.getIconView().setVisibility(View.VISIBLE);
			cell.setIconViewReserveSpace(true);
			// The rounded-rect mask is used only for local icons; a downloaded snapshot is drawn
			// unmasked.
			if(iconUrl == null)
			{
				cell.setIconMaskWithRoundedRect(true);
			}
			else
			{
				cell.setIconMaskWithRoundedRect(false);
			}
			// The default bitmap is decoded only to read its width, which becomes the icon size.
			Bitmap bmp = BitmapFactory.decodeResource(m_context.getResources(), iconDefResId);
			cell.setIconSize(bmp.getWidth());
			if (iconUrl != null && iconUrl.length() > 0) {
				// The loader calls back with either a downloaded bitmap or the default resource
				// id; exparam is the cell's icon view, passed back so the matching cell is
				// updated.
				EvImageLoader.getInstance().DisplayImage(iconUrl, new IImageLoaderEvent() {
					
					@Override
					public void onData(Bitmap bmp, Object exparam) {
						Button icon = (Button)exparam;
						icon.setBackgroundDrawable(new BitmapDrawable(bmp));
					}
					
					@Override
					public void onData(int drawableResID, Object exparam) {
						Button icon = (Button)exparam;
						icon.setBackgroundResource(drawableResID);
					}
				}, iconDefResId, cell.getIconView());
			}
		} else {
			cell.setIconViewReserveSpace(false);
			cell.getIconView().setBackgroundDrawable(null);
			cell.getIconView().setVisibility(View.GONE);
		}

		// - 主要标签 -
		if (mainLabelText != null && mainLabelText.length() > 0) {
			cell.getCenterMainLabel().setTextSize(FONT_SIZE_MAIN);
			cell.getCenterMainLabel().setText(mainLabelText);
		}

		// - 次要标签 主要是详情信息 -
		if (subLabelText != null && subLabelText.length() > 0) {
			cell.getCenterSubLabel().setText(subLabelText);
		}

		// - 配件 -
		if (accessoryResId >= 0 || accessoryText != null) {
			// The drawable is cleared before it is set, and the accessory's visibility is set on
			// each path, because a reused cell may carry a checkbox, an arrow or cache text from a
			// different row.
			if (accessoryResId >= 0) {
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, EvResourceManager.getDrawable(accessoryResId), null);
				cell.getAccessoryView().setVisibility(View.VISIBLE);
				cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
			} else {
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				cell.getAccessoryView().setVisibility(View.GONE);
			}
			// Text can be shown with or without a drawable; without text, any old text is cleared.
			if (accessoryText != null) {
				cell.getAccessoryView().setVisibility(View.VISIBLE);
				cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
				cell.getAccessoryView().setText(accessoryText);
			} else {
				cell.getAccessoryView().setText(null);
			}
		} else {
			// With neither a drawable nor text the accessory is hidden entirely.
			cell.getAccessoryView().setVisibility(View.GONE);
		}
	}

	/**
	 * 数据监听器
	 */
	private final IDataListener m_dataListener = new IDataListener() {
		@Override
		public void onDataEvent(int nEvent, final ResultPacket recvInfo) {
			// App list reply: on failure only a toast is shown and m_requestFlag stays true, so
			// the next resume retries.
			if (recvInfo.mMsgID.equals("D524")) { // 请求应用列表
				if (nEvent != 0) {
					EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
				} else {
					// Any success clears the flag, even with zero records; in that case the
					// section keeps its single placeholder row.
					m_requestFlag = false;
					m_dataArr = recvInfo.mXmlInfo.getRecordList();
					if(checkLogOut())
					{
						EvLog.v(LOG_TAG, "get app count = " + m_dataArr.size());
					}
					if (m_dataArr.size() > 0) {
						// The recommendation section grows to one row per record, e.g. 3 records
						// give 3 rows, each read by index in getItemInSection and onClick.
						m_NumberOfSection[CASE_RECO] = m_dataArr.size();
						m_existApps = true;
						m_tableView.reloadData();
					}
				}
			}
			else if(recvInfo.mMsgID.equals("D008")) //当前请求最新软件版本信息
			{
				String str = (String)recvInfo.mExObject;
				// An empty or missing tag is accepted; only a non-empty tag that differs from this
				// page's flag is ignored.
				if(str != null && str.length() > 0 && !str.equals(VERSION_REQUEST_FLAG))
				{
					return;
				}
				// Input is re-enabled before branching, so both the error and the success path
				// leave the table usable.
				m_loading = false;
				m_tableView.setAllowUserInteraction(true);
				if(nEvent != 0)
				{
					EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
					hideHintView();
					return;
				}
				else
				{
					String newVersion = recvInfo.mXmlInfo.getBodyAttribute("newversion");
					String introduce = recvInfo.mXmlInfo.getBodyAttribute("versiondesc");
					String url = recvInfo.mXmlInfo.getBodyAttribute("url");
					// A non-empty newversion means an update exists and the update dialog is
					// shown; otherwise the stored new-version flag is cleared and the user is told
					// they are current.
					if(newVersion != null && newVersion.length() > 0)
					{
						KTVTool.showUpdateDialog(m_context, "软件更新", introduce, url, newVersion, -10);
						hideHintView();
					}
					else
					{
						KTVTool.setNewVersionFlag(m_context, false);
						EvToast.show(m_context, "当前是最新版本！", Toast.LENGTH_SHORT);
						hideHintView();
					}
				}
			}
		}
	};

	/**
	 * 请求数据信息
	 */
	private void getResult() {
		// Asks for up to five recommended apps for this app type, starting at position 1.
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D524";
		requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID)); // Android's os type
		requestParam.mRequestMap.put("apptype", m_appType);
		requestParam.mRequestMap.put("startpos", "1");
		requestParam.mRequestMap.put("requestnum", "5");

		DataProxy.getInstance().requestData(requestParam);
	}
	
	/**
	 * Asks for confirmation first; only the confirm button calls clearCache, and cancel does
	 * nothing.
	 */
	private void checkClearCache()
	{
		EvMessageBox mb = new EvMessageBox(getContext());
		mb.setTitleText("确认清除数据缓存？");
		mb.setContentText(null);
		mb.addButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		mb.addButton("确认", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
		mb.show();
	}
	
	/**
	 * Deletes the buffer directory asynchronously; the listener then clears the image loader's
	 * cache, re-initialises file paths, hides the hint and resets the size text to "0 B".
	 */
	private void clearCache()
	{
		EvFile.IOnDeleteListener onDeleteListener = new EvFile.IOnDeleteListener() {
			
			@Override
			public void onDelete() {
				EvImageLoader.getInstance().clearCache();
				EvFilePath.initEvFilePath(0);
				hideHintView();
				m_bufferSizeText = "0 B";
				m_tableView.reloadData();
				EvToast.show(m_context, "已清除数据缓存", Toast.LENGTH_SHORT);
			}
		};
		// Text is set before showing so the hint never displays a previous action's message.
		m_ProcessingHintView.setText("清除缓存...");
		showHintView();
		EvFile.delete(EvFilePath.getBufferFileDir(), onDeleteListener);
	}
	
	private void showUserFeedback() {
		UMFeedbackService.openUmengFeedbackSDK(getOwnerController());
	}

	/**
	 * 每一个条目的点击方法
	 * @param cell 子条目
	 * @param section 下标条
	 * @param row 下标行
	 */
	private void onClick(EvTableViewCell cell, final int section, final int row) {
		// onSelectCell passes tableView.getCell, which may give null; such taps are ignored.
		if (cell == null) {
			return;
		}
		switch (section) {
		case CASE_PUSH:
			// Flips the stored push setting and swaps the checkbox drawable in place, so no table
			// reload is needed.
			if (PushServiceManager.isServiceEnabled(getContext())) {
				PushServiceManager.setServiceEnabled(getContext(), false);
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, EvResourceManager.getDrawable(R.drawable.checkbox_unchecked), null);
			} else {
				PushServiceManager.setServiceEnabled(getContext(), true);
				cell.getAccessoryView().setCompoundDrawablesWithIntrinsicBounds(null, null, EvResourceManager.getDrawable(R.drawable.checkbox_checked), null);
			}
			break;
		case CASE_RECO: 
			// Guards against tapping the placeholder row before any apps have loaded.
			if (m_dataArr != null && m_dataArr.size() > 0) { //到当前页面的人都有机会直接来到这里
				String appId = m_dataArr.get(row).get("appid");
				EvDetailPageParam requestParam = EvDetailPageParam.requestDetailWithAppId(getTabIndex(), appId, cell.getCenterMainLabel().getText().toString());
				getOwnerController().requestCreate(SoftWareDetailShowPage.class, requestParam);
			}
			break;
		case CASE_OTHER:
			if (row == 0) {
				getOwnerController().requestCreate(SoftWareDetailShowPage.class, EvDetailPageParam.requestSelf(getTabIndex(), "帮助"));
			} else if (row == 1) {
				// Only starts the request and shows the hint; the result is handled by the D008
				// branch of m_dataListener.
				requestNewestVersion();
			} else if (row == 2) {
				showUserFeedback();
			} else if(row == 3)
			{
				checkClearCache();
			}
			else if(row == 4)
			{
				// Row 4 exists only while a room is bound, per numberOfRow; confirming calls
				// unbind.
				EvMessageBox mb = new EvMessageBox(getContext());
				mb.setTitleText("是否与包厢断开连接？（断开连接将不能体验点歌互动）");
				mb.setContentText(null);
				mb.addButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				mb.addButton("断开", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						unbind();
					}
				});
				mb.show();
			}
			break;
		case CASE_LOGIN:
			// When logged in, a confirm dialog leads to logOut; otherwise the login page opens and
			// a successful login refreshes this page.
			if (EvAppState.getInstance().isLogin()) {
				EvMessageBox mb = new EvMessageBox(getContext());
				mb.setTitleText("确定退出？");
				mb.setContentText(null);
				mb.addButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				mb.addButton("确认", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						logOut();
					}
				});
				mb.show();
			} else {
				EvPageBase.EvPageParamBase param = new UserLoginPage.UserLoginPageParam(getTabIndex());
				((UserLoginPage.UserLoginPageParam) param).onLoginResultListener = new UserLoginPage.OnLoginResultListener() {

					@Override
					public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
						if (bSuccess) {
							refreshPage();
						}
					}
				};
				getOwnerController().requestCreate(UserLoginPage.class, param);
			}
			break;
		default:
			break;
		}
	}
	
	private void requestNewestVersion()
	{
		// -- 请求最新版本的数据 D008 --
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D008";
		requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID)); //Android's os type		
		requestParam.mRequestMap.put("apptype", m_appType);	// main APP
		requestParam.mRequestMap.put("version", getVersionInfo());
		// Tags the request so the D008 handler can tell this page's replies from others.
		requestParam.exMsg = VERSION_REQUEST_FLAG;
		DataProxy.getInstance().requestData(requestParam);
		m_ProcessingHintView.setText("检查新版本...");
		showHintView();
	}
	
	 /**
	  * Reads this package's versionName to send as the current version; returns null if the
	  * package lookup fails.
	  */
	 private String getVersionInfo() {
	        // 获取packagemanager的实例
	        String ret = null;
	        PackageManager packageManager = getContext().getPackageManager();
	        // getPackageName()是当前应用的包名，0表示不带额外标志
	        PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
				ret = packInfo.versionName;  //版本名字
			} catch (NameNotFoundException e) {
			  e.printStackTrace();
			}
			return ret;
	    }
	
	/**
	 * Static counterpart of hideHintView that works on the shared static views; unlike
	 * hideHintView it does not reload the table.
	 */
	public static void hideProHintView()
	{
		if (m_ProcessingHintView != null && m_ProcessingHintView.isShow()) {
			m_ProcessingHintView.hide();
			m_loading = false;
			m_tableView.setAllowUserInteraction(true);
		}
	}
	
	private void logOut()
	{
		if(checkLogOut())
		{
			EvLog.v(LOG_TAG, "log out");
		}
		// Clears the in-memory login state and the persisted password digest, nickname and grant
		// types before logging out of sharing and redrawing the account row.
		EvAppState.getInstance().setLogin(false);
		EvAppState.getInstance().setCustomID(null);
		EvAppState.getInstance().setIconUrl(null);
		EvAppState.getInstance().setLoginTime(-1);
		EvAppState.setPasswdDigest(getContext(), null);
		EvAppState.setNickName(getContext(), null);
		EvAppState.setGrantTypeList(getContext(), null);
		EvShare.Logout(null);
		refreshPage();
	}
	
	/**
	 * Clears the room binding, so after reload numberOfRow drops the unbind row.
	 */
	private void unbind()
	{
		EvAppState.getInstance().getStbState().setBindRoom(false);
		EvAppState.getInstance().getStbState().clearRoomBindCode();
		EvToast.show(m_context, "已断开连接");
		m_tableView.reloadData();
	}
	
	private void refreshPage()
	{
		// Calls only the parent's resume, not this class's onResume, so the data listener is not
		// added again and no fetch or cache measurement starts.
		super.onResume(EvPageBase.ResumeReason.ByActivityResume);
		m_tableView.reloadData();
		if(checkLogOut())
		{
			EvLog.v(LOG_TAG, "refresh page");
		}
	}
	
	/**
	 * Returns false, so every EvLog.v call guarded by it is skipped.
	 */
	private boolean checkLogOut()
	{
		return false;
	}
	
	private void calcBufferSize()
	{
		// A task already in progress is reused rather than started a second time.
		if(m_CalcBufferSizeTask == null)
		{
			m_CalcBufferSizeTask = new AsyncTask<Object, Object, Object>(){
				long cacheSize = 0;
				boolean isLive = true;
				@Override
				protected Object doInBackground(Object... params) {
					cacheSize = EvImageLoader.getInstance().getCacheSize();	
					return null;
				}
				@Override
				protected void onCancelled() {
					// Marks the task dead so a late onPostExecute does not reload the table.
					isLive = false;
					m_CalcBufferSizeTask = null;
					super.onCancelled();
				}
				@Override
				protected void onPostExecute(Object result) {
					if(cacheSize <= 0)
					{
						m_bufferSizeText = "0 B";
					}
					else
					{
						double tmp = cacheSize;
						// Up to 512 bytes is shown as whole bytes, e.g. 300 gives "300 B"; above
						// that the value is divided by 1024.
						if(tmp <= 512)
						{
							m_bufferSizeText = String.format("%d B", cacheSize);
						}
						else
						{
							tmp /= 1024;
							// Below 512 KB the value is shown in KB, e.g. 2048 bytes gives "2.00
							// KB"; otherwise in MB, e.g. 1,048,576 bytes gives 1024 KB and so
							// "1.00 MB".
							if(tmp < 512)
							{
								m_bufferSizeText = String.format("%.2f KB", tmp);
								
							}
							else
							{
								m_bufferSizeText = String.format("%.2f MB", tmp/1024);
							}
						}
					}
					// The row is redrawn only if the task was not cancelled and the page is still
					// resumed; otherwise the text is kept for the next reload.
					if(isLive && isResume())
					{
						m_tableView.reloadData();
						m_CalcBufferSizeTask = null;
					}
					super.onPostExecute(result);
				}
				
			};
			m_CalcBufferSizeTask.execute();
		}
	}
}
