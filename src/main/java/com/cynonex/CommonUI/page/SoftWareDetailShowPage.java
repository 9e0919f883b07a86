package com.cynonex.CommonUI.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.Map;

public class SoftWareDetailShowPage extends AppPage {
	/**
	 * On the self page these four texts are the headers of table sections 0 to 3, and tapping the
	 * fourth opens KME_DESC4_URL in a browser.
	 */
	private static final String KME_DESC1 = "示例网 版权所有";
	private static final String KME_DESC2 = "Copyright© 2012 sample-site.example. All Rights Reserved.";
	private static final String KME_DESC3 = "http://www.sample-site.example";
	private static final String KME_DESC4 = "免责声明";
	private static final String KME_DESC4_URL = "http://www.sample-site.example/agreement.html";
	/**
	 * Goes after the package version name in the version label; for version name 1.2 the label
	 * reads "(Ver:1.2,Build:" followed by this value and ")".
	 */
	private static final String KME_BUILD_DATE = "20130606";

	/**
	 * Left padding in pixels given to every section header view.
	 */
	private static final int GAP_TITLE_TO_LEFT = 20;
	/**
	 * FONT_SIZE_BIG is used unscaled for section headers but multiplied by the EvUIKit screen
	 * density for the app title; FONT_SIZE_SMALL is scaled for the second self header.
	 */
	private static final float FONT_SIZE_BIG = 20.0f;
	private static final float FONT_SIZE_SMALL = 12.0f;


	/**
	 * Decides which variant onCreate builds and how the table callbacks fill headers and cells.
	 */
	private enum AppTypeToShow {
		TYPE_KTVME, // 本软件
		TYPE_RECOMMEND, // for recommend app
	}

	private EvPageBase.EvPageParamBase m_param = null;
	private Context m_context = null;

	private ImageView m_imageView = null;
	private EvTableView m_tableView = null;

	/**
	 * Record list from the D526 reply: each map becomes one section, with its "title" key as the
	 * header and its "content" key as the text of the single row. It stays null on the self page
	 * and until a reply arrives.
	 */
	private ArrayList<Map<String, String>> m_dataArr = null;

	/**
	 * Becomes true only when a D526 reply carries at least one record; while it is false, the
	 * recommended page shows no headers and no cell text.
	 */
	private boolean m_existData = false; // 是否有有效内容显示

	/**
	 * Page parameter; build it with requestSelf or requestDetailWithAppId so that type, title and
	 * AppId stay consistent with each other.
	 */
	public static class EvDetailPageParam extends AppPage.AppPageParam {
		/**
		 * 页面标题
		 */
		public String title = "";
		public String AppId = "";
		/**
		 * Defaults to the self page when the constructor is used directly.
		 */
		public AppTypeToShow type = AppTypeToShow.TYPE_KTVME;
		public Object ExParam = null;

		/**
		 * 方法名：requestSelf
		 * 功能：查询自身软件信息页面
		 * @param index
		 * @param title
		 */
		public static EvDetailPageParam requestSelf(int index, String title) {
			EvDetailPageParam param = new EvDetailPageParam(index);
			param.tabIndex = index;
			param.title = title;
			param.type = AppTypeToShow.TYPE_KTVME;
			return param;
		}

		/**
		 * 方法名：requestDetailWithAppId
		 * 功能：查询推荐软件信息页面
		 * @param index
		 * @param appid
		 * @param title
		 */
		public static EvDetailPageParam requestDetailWithAppId(int index, String appid, String title) {
			EvDetailPageParam param = new EvDetailPageParam(index);
			param.tabIndex = index;
			// Sent as the appid field of the D526 request in requestResult.
			param.AppId = appid;
			param.title = title;
			param.type = AppTypeToShow.TYPE_RECOMMEND;
			return param;
		}

		public EvDetailPageParam(int index) {
			super(index);
		}
	}

	/*
	 * @see com.cynonex.CommonUI.view.AppPage#getTitleText()
	 */
	@Override
	protected String getTitleText() {
		// Assumes the page was created with an EvDetailPageParam; any other param type makes this
		// cast throw.
		return ((EvDetailPageParam) m_param).title;
	}

	/*
	 * @see
	 * com.cynonex.CommonUI.view.AppPage#onCreate(com.cynonex.EvFramework.util
	 * .EvPageBase.EvPageParamBase)
	 */
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		m_param = param;
		// The owner controller serves as the Context for the views, the package manager and the
		// browser intent.
		m_context = getOwnerController();
		LinearLayout EvUIView = (LinearLayout) EvResourceManager
				.inflate(R.layout.appdetailview_main); // 程序的内容部分
		EvUIView.setBackgroundColor(Color.WHITE);
		m_imageView = (ImageView) EvUIView.findViewById(R.id.appImage);
		m_imageView.setImageResource(R.drawable.app_icon);

		// Added below the inflated content with weight 1, so it fills the remaining height.
		m_tableView = new EvTableView(m_context);
		EvUIView.addView(m_tableView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		LinearLayout selfinfo = (LinearLayout) EvUIView
				.findViewById(R.id.selfinfo_layout);
		setContentView(EvUIView);

		// The data source is installed before the type branch, so when a D526 reply reloads the
		// table its callbacks are already in place.
		prepareData();

		if (((EvDetailPageParam) m_param).type == AppTypeToShow.TYPE_RECOMMEND) { // 推荐软件，请求软件详情
			requestResult();
		} else {
			// Self page: shows the version block and hides the app picture; the recommended page
			// keeps the picture until the reply replaces it.
			selfinfo.setVisibility(View.VISIBLE);
			m_imageView.setVisibility(View.GONE);

			String str = "(Ver:";
			PackageManager mmpm = m_context.getPackageManager();
			// Looks up the program's own package. If NameNotFoundException is thrown, the version
			// text and title styling are skipped and only the stack trace is printed.
			try {
				PackageInfo packageinfo = mmpm.getPackageInfo(
						m_context.getPackageName(), 0);
				str += packageinfo.versionName;
				str += ",Build:" + KME_BUILD_DATE + ")";
				TextView textView = (TextView) EvUIView
						.findViewById(R.id.appversion);
				textView.setText(str);
				textView.setTextColor(Color.BLACK);

				textView = (TextView) EvUIView
						.findViewById(R.id.apptitle);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(FONT_SIZE_BIG * EvUIKit.getScreenDensity());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Hidden here; onResume later changes only its text, not its visibility.
		m_topView.getRightButton().setVisibility(View.GONE);
		setBottomViewVisible(false);
	}

	/*
	 * @see
	 * com.cynonex.CommonUI.view.AppPage#onResume(com.cynonex.EvFramework.util
	 * .EvPageBase.ResumeReason)
	 */
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		setBottomViewVisible(false);
		// Added on every resume and removed in onPause, so D526 replies are handled only while the
		// page is in front.
		DataProxy.getInstance().addDataEventListener(m_dataListener);

		// change room state
		if (EvAppState.getInstance().getStbState().isBindRoom()) {
			m_topView.getRightButton().setText(R.string.room_binded);
		} else {
			m_topView.getRightButton().setText(R.string.room_unbinded);
		}
	}

	/*
	 * @see
	 * com.cynonex.CommonUI.view.AppPage#onPause(com.cynonex.EvFramework.util
	 * .EvPageBase.PauseReason)
	 */
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		super.onPause(reason);
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
	}

	private void prepareData() { // 准备数据
		m_tableView.setDataSource(new EvTableView.EvTableViewDataSource() {

			@Override
			public int numberOfSection(EvTableView tableView) {
				// With no record list the table reports 5 sections with 0 rows each. On the self
				// page, sections 0 to 3 get the fixed texts and section 4 an empty padded header.
				// Once a reply sets the list, there is one section per record.
				if (m_dataArr == null)
					return 5;
				else
					return m_dataArr.size();

			}

			@Override
			public int numberOfRow(EvTableView tableView, int section) {
				if (m_dataArr == null)
					return 0;
				else
					return 1;

			}

			@Override
			public View headerViewForSection(EvTableView tableView, int section) {
				// Recommended page before a non-empty reply: null header, so nothing is shown.
				if (!m_existData
						&& ((EvDetailPageParam) m_param).type == AppTypeToShow.TYPE_RECOMMEND)
					return null;
				TextView titleHeader = new TextView(m_context);
				titleHeader.setTextColor(Color.BLACK);
				titleHeader.setTextSize(FONT_SIZE_BIG);
				if (((EvDetailPageParam) m_param).type == AppTypeToShow.TYPE_RECOMMEND) {
					// Reached only after m_existData became true, so m_dataArr is set and section
					// is within its size.
					titleHeader.setText(m_dataArr.get(section).get("title"));
				} else {
					// Self page: the text is chosen by section index, and section 4 falls through
					// with no text set.
					if (section == 0)
						titleHeader.setText(KME_DESC1);
					else if (section == 1) {
						titleHeader.setTextSize(FONT_SIZE_SMALL
								* EvUIKit.getScreenDensity());
						titleHeader.setText(KME_DESC2);
					} else if (section == 2)
						titleHeader.setText(KME_DESC3);
					else if (section == 3) {
						titleHeader.setTextColor(Color.BLUE);
						titleHeader.setText(KME_DESC4);
						// setFlags replaces every paint flag with the underline flag alone, so
						// anti-aliasing must be switched back on afterwards.
						titleHeader.getPaint().setFlags(
								Paint.UNDERLINE_TEXT_FLAG);
						titleHeader.getPaint().setAntiAlias(true);
						titleHeader
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										jumpToUrl(KME_DESC4_URL);
									}
								});
					}
				}
				titleHeader.setPadding(GAP_TITLE_TO_LEFT, 0, 0, 0);

				return titleHeader;
			}

			// No section has a footer.
			public View footerViewForSection(EvTableView tableView, int section) { // section
																					// footer
																					// view
																					// for
																					// display
				return null;
			}

			public EvTableViewCell cellForRow(EvTableView tableView, int section,
					int row) { // 表格内容状态变化回调
				EvTableViewCell cell = null;
				// Every cell shares reuse id 10, so a dequeued cell may come from any section;
				// that is why the settings after this block are applied again on each call.
				int cellId = 10;
				cell = tableView.dequeueReusableCellWithIdentifier(cellId);
				if (cell == null) { // 新建
					cell = new EvTableViewCell(m_context);
					cell.reuseId = cellId;
					// 由前四个参数去掉默认Cell的做空白区域的4个边的功能
					cell.setExpandViewLeft(null);
					cell.setExpandViewTop(null);
					cell.setExpandViewRight(null);
					cell.setExpandViewBottom(null);
					cell.setHighlightable(false);
					cell.getCenterMainLabel().setSingleLine(false); // 换行
					cell.getCenterMainLabel().setEllipsize(null); // 不使用省略号
				}
				// Applied on every call, not only when a cell is new, so reused cells look the
				// same.
				cell.setIconViewReserveSpace(false);
				cell.getAccessoryView().setVisibility(View.GONE);
				cell.setClickable(false);

				// numberOfRow returns 0 while m_dataArr is null, so in practice this runs only
				// after a reply has set the list.
				if (m_existData)
					cell.getCenterMainLabel().setText(
							m_dataArr.get(section).get("content"));
				return cell;
			}

		});

		// Selection callbacks are empty, and the cells themselves are also made non-clickable and
		// non-highlightable.
		m_tableView.setOnSelectCellListener(new EvTableView.OnSelectCellListener() {

			@Override
			public void onSelectCell(EvTableView tableView, int section,
					int row, EvTableView.EvTableViewCellStatus cellStatus) {

			}
		});
		m_tableView.setOnDeselectCellListener(new EvTableView.OnDeselectCellListener() {

			@Override
			public void onDeselectCell(EvTableView tableView, int section,
					int row, EvTableView.EvTableViewCellStatus cellStatus) {

			}
		});
	}

	private IDataListener m_dataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			// Replies with other message ids on the shared DataProxy are ignored. nEvent 0 means
			// success; any other value shows the server's error message as a short toast.
			if (recvInfo.mMsgID.equals("D526")) {
				if (nEvent != 0) {
					EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
				} else {
					// The picture URL comes from the apppicurl body attribute. m_imageView is
					// passed as the extra parameter, which both callbacks cast back to set either
					// a bitmap or a resource id.
					EvImageLoader.getInstance().DisplayImage(recvInfo.mXmlInfo
									.getBodyAttribute("apppicurl"),
							new EvImageLoader.IImageLoaderEvent() {
								@Override
								public void onData(Bitmap drawable,
										Object exParam) {
									// 这个回调比较特殊，可能是本地的也可能是web的。所以需要分开处理下视图的显示
									((ImageView) exParam)
											.setImageBitmap(drawable);
								}

								@Override
								public void onData(int resId, Object exParam) {
									// 这个回调比较特殊，可能是本地的也可能是web的。所以需要分开处理下视图的显示
									((ImageView) exParam)
											.setImageResource(resId);
								}
							}, R.drawable.app_icon, m_imageView);
					// An empty list leaves m_existData false and the table is not reloaded, so the
					// recommended page keeps showing nothing.
					m_dataArr = recvInfo.mXmlInfo.getRecordList();
					if (m_dataArr.size() > 0) {
						m_existData = true;
						m_tableView.reloadData();
					}
				}
			}

		}
	};

	private void requestResult() {
		// 请求推荐软件数据
		RequestParam requestParam = new RequestParam();
		// The reply comes back to m_dataListener under this same D526 id.
		requestParam.mMsgID = "D526";
		requestParam.mRequestMap.put("appid",
				((EvDetailPageParam) m_param).AppId);

		DataProxy.getInstance().requestData(requestParam);
	}

	private void jumpToUrl(String url) {
		// Starts whatever activity handles ACTION_VIEW for this URL, launched from the owner
		// controller.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getOwnerController().startActivity(it);
	}
}
