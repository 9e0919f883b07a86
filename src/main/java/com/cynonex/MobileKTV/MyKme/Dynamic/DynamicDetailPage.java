/*
 * Shows one member post, the avatars of those who praised it and its paged comment list in a
 * three-section table, and lets the user praise, comment or reply, delete their own post or
 * comments, report other posts and share. Every request goes through the shared DataProxy tagged
 * with mRequestTag, and mDataListener routes each reply by message ID to a handle*FB method, which
 * updates the lists and flags that the table's data source reads and then reloads mTableView. A
 * set of in-flight booleans tracks pending requests, and the processing hint is hidden once
 * isLoading reports none left. onResume starts loading: for the PushMsg entrance the post details
 * are fetched first and the praise and comment requests follow from handleDynamicDetailFB;
 * otherwise the post comes from the page params. Counts changed here reach the caller through the
 * params callback in onDestroy, and a successful delete reports the deleted id and closes the
 * page.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypePlain;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.MyKme.DynamicPariseCommentListPage;
import com.cynonex.MobileKTV.MyKme.ImageShow.LargeImageDialog;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.LinkTextView;
import com.cynonex.MobileKTV.view.CustomMenuView;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvInputMethodManager;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicDetailPage extends AppPage {

	private static final String TAG = DynamicDetailPage.class.getSimpleName();

	/**
	 * Reuse ids, one per cell layout, so dequeueReusableCellWithIdentifier hands back a cell of
	 * the same kind: post header, praise row, comment and empty-comment placeholder.
	 */
	private static final int EVENT_CONTENT_CELL_REUSEID = 1001;
	private static final int EVENT_PRAISE_CELL_REUSEID = 1002;
	private static final int EVENT_COMMENT_CELL_REUSEID = 1003;
	private static final int EVENT_EMPTY_COMMENT_CELL_REUSEID = 1004;

	/**
	 * Ids set on the views that createCustomCommentCellView builds in code, so fillCommentCell can
	 * find them again with findViewById on a reused cell.
	 */
	private static final int COMMENT_ICON_ID = 10009;
	private static final int PORTRAIT_ID = 10010;
	private static final int NICKNAME_ID = 10011;
	private static final int COMMENT_TIME_ID = 10012;
	private static final int COMMENT_CONTENT_ID = 10013;

	/**
	 * Side of a praise avatar in density-independent units; multiplied by the screen density, so a
	 * density of 2 gives 52 px squares.
	 */
	private static final int PRAISE_ICON_SIZE = 26;


	/**
	 * Number of avatar slots in the praise row. When there are more praises, one slot gives way to
	 * the "more" marker.
	 */
	private static final int SHOW_PORTRAIT_COUNT = 7;
	/**
	 * Sent as the "type" request field and echoed as exMsg; the handlers compare against these two
	 * values to tell praise replies from comment replies that share a message ID.
	 */
	private static final String TYPE_PRAISE = "0";
	private static final String TYPE_COMMENT = "1";
	/**
	 * Page size for the praise and comment list requests.
	 */
	private static final int REQUEST_NUM = 20;
	/**
	 * Replaced in onCreate by TAG plus the current time, so replies meant for another open
	 * instance of this page are ignored by mDataListener.
	 */
	private String mRequestTag = TAG;
	/**
	 * Screen density truncated to an int and used as the base unit for margins; a density of 2.75
	 * gives 2, so CommonMargin * 12 is 24 px.
	 */
	private final int CommonMargin = (int) EvUIKit.getScreenDensity();
	private Context mContext = null;

	private DynamicDetailPageParams mPageParams = null;

	private ResizeLayout mMainLayout = null;
	private EvButton mTitleMoreBtn = null;
	private DragUpdateTableView mTableView = null;
	private LinearLayout mPraiseCellLayout = null;
	private LinearLayout mCommentInputBoxLayout = null;

	private ImageView mPraiseImageView = null;
	private LinearLayout mPortraitsLayout = null;
	private LinearLayout mNoticeLayout = null;
	private TextView mNoticeTxtView = null;
	private TextView mMorePraise = null;
	private EditText mInputBox = null;

	/**
	 * Set when a praise is accepted; the next bind of the praise cell plays the icon animation
	 * once and clears it.
	 */
	private boolean mShowPraiseViewWithAniEnable = false;
	/**
	 * True until the first hideHintView call. While true, onResume starts the full load;
	 * afterwards a resume only reloads the table.
	 */
	private boolean mRequestEnable = true;
	/**
	 * In-flight flags, one per request kind. isLoading ORs them and stopLoadStatus clears them
	 * all.
	 */
	private boolean mIsPariseLoading = false;
	private boolean mIsCommentLoading = false;
	private boolean mIsCommentSending = false;
	private boolean mIsPariseSending = false;
	private boolean mIsDeleteDynamicCommitting = false;
	private boolean mIsDeleteCommentCommitting = false;
	private boolean mIsReportCommitting = false;
	private boolean mIsDynamicRequesting = false;

	/**
	 * Number of comments currently held; the next page is requested from mCurNumOfData + 1 because
	 * start positions count from 1.
	 */
	private int mCurNumOfData = 0;
	private List<CommentAndPraiseData> mPraiseDatas = null;
	private List<CommentAndPraiseData> mCommentDatas = null;
	/**
	 * Each parsed comment id is appended here, and it is cleared whenever mCommentDatas is cleared
	 * for a full reload.
	 */
	private List<String> mIdList = null;
	/**
	 * Comment being replied to. sendComment adds its id as totextid, and the resize listener drops
	 * it when the keyboard closes.
	 */
	private CommentAndPraiseData mReplyData = null;
	/**
	 * Maps a portrait view's hashCode to the customer id of its owner; mOnClickIconListener looks
	 * the tapped view up here. Rebinding a reused cell overwrites the entry for the same view.
	 */
	private Map<Integer, Object> mHashCodeToTagMap = null;
	private DynamicDetailData mDynamicDetailData = null;

	private ImageView[] mPortraitViews = null;
	private TextView mPraiseCountView = null;
	/**
	 * Set when a praise or a new comment changes the counts, so onDestroy tells the caller to
	 * refresh its cell.
	 */
	private boolean needCallBackListener = false;
	/**
	 * True until the first successful list load; while set, a load error shows the network notice
	 * and zero sections.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Mark a pending pull-down refresh and a pending footer load, so the handlers can end the
	 * matching table animation. isDragBottom also makes fixData append instead of replace.
	 */
	private boolean isDragTop = false;
	private boolean isDragBottom = false;
	/**
	 * Starts as true, so the table shows no sections until a load succeeds.
	 */
	private boolean loadError = true;
	/**
	 * Set after a comment is accepted; the next comment list reply then updates the caller's
	 * review count and scrolls to the comments.
	 */
	private boolean hasNewComment = false;

	/**
	 * Tracked by the resize listener and used to avoid asking for the keyboard again when starting
	 * a reply.
	 */
	private boolean keyboardIsShow = false;
	/**
	 * Counts as the server returns them; mPariseNum is shown in the praise row.
	 */
	private String mPariseNum = "0";
	private String mCommentNum = "0";

	private CustomMenuView mMenuView = null;
	private CustomMenuView mCommentOptMenuView= null;
	private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;
	private ImageCacheManager mImageCacheManager = null;

	/**
	 * Id of the user's own comment chosen for deletion, stored before the option menu opens;
	 * cleared on cancel and when the delete reply arrives.
	 */
	private String deleteCommentId = null;
    private LargeImageDialog dialog = null;
    /**
     * Set by MyURLSpan when a name link is tapped, so the comment text's click listener skips
     * forwarding that tap to the cell once.
     */
    private boolean isSpanText = false;
	/**
	 * Detects the soft keyboard from layout height changes, which the page receives because
	 * onResume switches the window to adjust-resize.
	 */
	private ResizeLayout.OnResizeListener m_OnResizeListener = new ResizeLayout.OnResizeListener() {
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			float density = EvUIKit.getScreenDensity();
			// A shrink larger than 180 dp counts as the keyboard opening. At density 2 the
			// threshold is 360 px: an old height of 1280 and a new one of 880 is below 920, so the
			// keyboard counts as shown.
			if (h < (oldh - 180 * density)) {
				keyboardIsShow = true;

				// Keeps a "reply to <name>" hint set by the comment click while a reply target
				// exists.
				if (mReplyData == null) {
					mInputBox.setHint("写回复");
				}

			} else {
				// Any other change, including the layout growing back, counts as the keyboard
				// closing, which ends reply mode and restores the default hint.
				keyboardIsShow = false;

				if (mReplyData != null) {
					mReplyData = null;
				}

				mInputBox.setHint("写回复");
			}
		}
	};

	/**
	 * Handles the send button: hides the keyboard, rejects text that is blank after trimming, and
	 * sends right away when logged in, else after a successful login.
	 */
	private View.OnClickListener mSendCommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EvInputMethodManager.hideInputMethod(getOwnerController());

			String commentContent = mInputBox.getText().toString();
			if (EvStringUtil.isEmpty(commentContent.trim())) {
				EvToast.show(mContext, "评论内容不能为空~");
				return;
			}

			if (EvAppState.getInstance().getCustomerState().isLogin()) {
				sendComment(mInputBox.getText().toString());
				return;
			}

			// The callback reads the input box again after login, so text typed before the login
			// page opened is what gets sent.
			toLogin(new UserLoginPage.OnLoginResultListener() {
				@Override
				public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
					if (loginResult != null && loginResult.isLoginSuccess) {
						sendComment(mInputBox.getText().toString());
					}
				}
			});
		}
	};

	/**
	 * Sets up state and views, but no request is sent here; loading starts in onResume.
	 */
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		setBottomViewVisible(false);
		mImageCacheManager = new ImageCacheManager();

		mHashCodeToTagMap = new HashMap<Integer, Object>();

		// Only a DynamicDetailPageParams instance is accepted; any other parameter leaves
		// mPageParams null.
		if (param instanceof DynamicDetailPageParams) {
			mPageParams = (DynamicDetailPageParams) param;
		}

		// For entrances other than PushMsg the post is filled from the caller's data here; PushMsg
		// later fills it from handleDynamicDetailFB.
		mDynamicDetailData = new DynamicDetailData();
		if(mPageParams != null){
			initDynamicDataFromParam(mPageParams.dynamicData);
		}

		mContext = getOwnerController();
		mPraiseDatas = new ArrayList<CommentAndPraiseData>();
		mCommentDatas = new ArrayList<CommentAndPraiseData>();
		mIdList = new ArrayList<String>();

		// The title bar's right button opens the post menu. It stays hidden until a praise or
		// comment list reply succeeds, because mMenuView is built in onResume or after the detail
		// reply.
		mTitleMoreBtn = m_topView.getRightButton();
		mTitleMoreBtn.setIcon(getContext().getResources().getDrawable(R.drawable.title_more_black));
		mTitleMoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuView.show();
			}
		});

		mTitleMoreBtn.setVisibility(View.GONE);
		initView(mContext);

		// The tag is set before any request goes out, since the first requests are sent from
		// onResume.
		mRequestTag = TAG + System.currentTimeMillis();
		// Registered here and removed in onDestroy, so replies that arrive while the page is
		// paused are still handled.
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	/**
	 * Copies the list item's fields into mDataDetailData-style fields; URLs are built by appending
	 * a query, so a head of "h" and icon id "5" give "h?fileid=5".
	 */
	private void initDynamicDataFromParam(MemberDynamicUtil.MemberDynamicData data){
		if(data != null){
			mDynamicDetailData.id = data.dynamicId;
			mDynamicDetailData.customerid = data.customerId;
			mDynamicDetailData.name = data.name;
			mDynamicDetailData.headimgurl = data.customerIconPicUrlHead + "?fileid=" + data.customerIconPicId;
			mDynamicDetailData.p = data.dynamicDesc;
			// s holds the type number as a string, which getDynamicType parses back for
			// fillCellByDynamicType.
			mDynamicDetailData.s = "" + data.dynamicType;
			mDynamicDetailData.t = data.dynamicTime;
			mDynamicDetailData.recordurl = data.recordUrlHead + "?id=" + data.recordId;
			mDynamicDetailData.picurlsmall = data.picUrl;
            mDynamicDetailData.picurlbig = data.picBigUrl;
			mDynamicDetailData.say = data.say;
			mDynamicDetailData.recordId = data.recordId;
            mDynamicDetailData.medalname = data.medalname;
            mDynamicDetailData.medaldesc = data.medaldesc;

		}
	}

	@Override
	protected String getTitleText() {
		return "动态详情";
	}

	/**
	 * Each resume sets the window to resize for the keyboard and reattaches the resize listener;
	 * onPause undoes both.
	 */
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);

		super.getOwnerController().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mMainLayout.setOnResizeListener(m_OnResizeListener);
		// After any request round finishes, hideHintView clears mRequestEnable, so later resumes
		// (for example, back from the login page) only redraw, and a fresh fetch needs a
		// pull-down.
		if (mRequestEnable) {

			// A push message carries only the post id, so details are fetched first and
			// handleDynamicDetailFB then builds the menu and requests the lists.
			if(mPageParams.entranceType.equals(EDEntranceType.PushMsg)){
				mDynamicDetailData.id = mPageParams.dynamicID;
				requestDynamicData();
			}else{
				// mCurNumOfData is 0 on the first resume, so comments are requested from position
				// 1.
				initMenuView(mContext);
				requestParise(1);
				requestComment(mCurNumOfData + 1);
			}
		} else {
			mTableView.reloadData();
		}
	}

	/**
	 * Restores pan mode, detaches the resize listener, clears every in-flight flag and hides the
	 * keyboard before the base class pauses.
	 */
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {

		super.getOwnerController().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mMainLayout.setOnResizeListener(null);
		this.stopLoadStatus();
		EvInputMethodManager.hideInputMethod(this.getOwnerController());

		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		DataProxy.getInstance().removeDataEventListener(mDataListener);

		// The callback receives the same dynamicData object whose praisenum or reviewnum was
		// updated in this page.
		if(needCallBackListener && mPageParams.callback != null){
			MyKmeUtil.DynamicCellCallbackData data = new MyKmeUtil.DynamicCellCallbackData();
			data.type = MyKmeUtil.CallBackType.UpdateTableViewCell;
			data.data = mPageParams.dynamicData;
			mPageParams.callback.onEvent(data);
		}

        if(mImageCacheManager != null){
            mImageCacheManager.recycledBitmaps();
        }

		super.onDestroy();

	}

	/**
	 * The hint is shown only while the page is resumed; requests started at other times run
	 * without it.
	 */
	protected void showHintView(String text) {
		if (isResume()) {
			this.showProcessingHintView(text);
		}
	}

	/**
	 * Called once no request is pending. Besides hiding the hint, it stops onResume from reloading
	 * and applies the load result through setPageState.
	 */
	protected void hideHintView() {
		mRequestEnable = false;
		if (this.isDestoryed() == false) {
			this.hideProcessingHintView();
		}
		setPageState();
	}

	/**
	 * The notice layout is inflated on first use and then reused with new text; its icon is
	 * hidden.
	 */
	private View getNoticeView(String text) {
		if (mNoticeLayout == null) {
			initNoticeView();
		}
		mNoticeTxtView.setText(text);
		return mNoticeLayout;
	}

	private void initNoticeView() {
		mNoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
		mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
		ImageView noticeIcon = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
		noticeIcon.setVisibility(View.GONE);
	}

	/**
	 * On an error before any successful load, hides the input bar and shows the notice as the
	 * empty view. After the first success it removes the empty view, optionally focuses the input
	 * and shows the keyboard, and from then on keeps the input bar visible.
	 */
	private void setPageState() {
		if (loadError) {
			if (isFirstLoad) {
				if (mCommentInputBoxLayout != null) {
					mCommentInputBoxLayout.setVisibility(View.GONE);
				}
				mTableView.setEmptyView(getNoticeView("网络不给力哦,请下拉刷新一下吧~"));
			}
		} else {
			if (isFirstLoad) {
				isFirstLoad = false;
				mTableView.setEmptyView(null);
				// Clearing focus before requesting it again makes the focus request take effect
				// even if the box already held focus from CreateCommentInputBoxLayout.
				if (mPageParams.showInputMethodEnable && !loadError) {
					mInputBox.clearFocus();
					mInputBox.requestFocus();
					EvInputMethodManager.showInputMethod(mContext);
				}
			}
			if (mCommentInputBoxLayout != null) {
				mCommentInputBoxLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * True while any of the eight request kinds is pending; handlers hide the hint only when this
	 * is false.
	 */
	private boolean isLoading(){
			return mIsPariseLoading || mIsCommentLoading || mIsCommentSending || mIsPariseSending || mIsDeleteDynamicCommitting
					|| mIsDynamicRequesting || mIsDeleteCommentCommitting || mIsReportCommitting;
	}

	private void stopLoadStatus() {
		mIsPariseLoading = false;
		mIsCommentLoading = false;
		mIsCommentSending = false;
		mIsPariseSending = false;
		mIsDeleteDynamicCommitting = false;
		this.mIsDynamicRequesting = false;
		this.mIsDeleteCommentCommitting = false;
		this.mIsReportCommitting = false;
	}

	/**
	 * Builds a vertical ResizeLayout holding the table, which takes all spare height through
	 * weight 1, above the input bar. The layout's size reports drive keyboard detection.
	 */
	private void initView(Context context) {
		mMainLayout = new ResizeLayout(context);
		super.setContentView(mMainLayout);
		mMainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);

		EvStyleTableViewTypePlain style = new EvStyleTableViewTypePlain(context);
		style.setSectionGap(0);

		style.setCellBgTop(R.drawable.ev_style_tableview_plain_cell_bg_top_normal);
		style.setCellBgCenter(R.drawable.ev_style_tableview_plain_cell_bg_center_normal);
		style.setCellBgBottom(R.drawable.ev_style_tableview_plain_cell_bg_bottom_normal);
		style.setCellBgOne(R.drawable.ev_style_tableview_plain_cell_bg_one_normal);

		mTableView = new DragUpdateTableView(getContext(), style);
		mTableView.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		mTableView.setDataSource(m_TableViewDataSource);

		// Pull-down refresh is always enabled; footer loading is switched on and off by
		// setTableViewStatus as pages arrive.
		mTableView.setHeaderLoadEnabled(true);
		mTableView.setHeaderOnLoadListener(m_TableViewHeaderConfirmUpdateListener);
		mTableView.setFooterOnLoadListener(m_TableViewFooterConfirmUpdateListener);

		LinearLayout.LayoutParams tableViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mMainLayout.addView(mTableView, tableViewParams);

		LinearLayout.LayoutParams inputBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mMainLayout.addView(CreateCommentInputBoxLayout(), inputBoxParams);
		// The bar is created GONE and shown here; setPageState hides it again if the first load
		// fails.
		mCommentInputBoxLayout.setVisibility(View.VISIBLE);

		InitPraiseLayout();
	}

	/**
	 * Builds the praise row once. One layout object is shared by every praise cell and holds the
	 * praise icon with its count, SHOW_PORTRAIT_COUNT avatar slots hidden until filled, and the
	 * "more" marker.
	 */
	private void InitPraiseLayout() {
		mPraiseCellLayout = new LinearLayout(mContext);
		mPraiseCellLayout.setGravity(Gravity.CENTER_VERTICAL);
		mPraiseCellLayout.setBackgroundColor(0xFFF2F2F2);

		LinearLayout PraiseBtnLayout = new LinearLayout(mContext);
		PraiseBtnLayout.setGravity(Gravity.CENTER);
		mPraiseImageView = new EvImageView(mContext);
		mPraiseImageView.setImageResource(R.drawable.praise_icon_gray);
		PraiseBtnLayout.addView(mPraiseImageView);

		mPraiseCountView = new TextView(mContext);
		mPraiseCountView.setTextSize(16);
		mPraiseCountView.setTextColor(Color.rgb(190, 190, 190));
		PraiseBtnLayout.addView(mPraiseCountView);

		mPraiseCellLayout.addView(PraiseBtnLayout);

		mPortraitsLayout = new LinearLayout(mContext);
		mPortraitsLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams PortraitsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		PortraitsLayoutParams.setMargins(CommonMargin * 7, 0, 0, 0);
		mPraiseCellLayout.addView(mPortraitsLayout, PortraitsLayoutParams);

		// Slots are laid out with CommonMargin * 5 on each side, so at density 2 each takes 52 px
		// plus 10 px either side.
		mPortraitViews = new ImageView[SHOW_PORTRAIT_COUNT];

		for (int i = 0; i < SHOW_PORTRAIT_COUNT; i++) {
			mPortraitViews[i] = new EvImageView(mContext);
			mPortraitViews[i].setImageResource(R.drawable.portrait_default);
			LinearLayout.LayoutParams portraitViewParams = new LinearLayout.LayoutParams((int) (PRAISE_ICON_SIZE * EvUIKit.getScreenDensity()),
					(int) (PRAISE_ICON_SIZE * EvUIKit.getScreenDensity()));
			portraitViewParams.setMargins(CommonMargin * 5, 0, CommonMargin * 5, 0);
			mPortraitsLayout.addView(mPortraitViews[i], portraitViewParams);
			mPortraitViews[i].setVisibility(View.GONE);
		}

		// Tapping the row opens the full praise list only when praises are loaded. The post id
		// comes from dynamicID when it is non-empty, else from dynamicData; with neither, nothing
		// opens.
		mPraiseCellLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPraiseDatas == null || mPraiseDatas.size() == 0){
					return;
				}

				DynamicPariseCommentListPage.PariseCommentListPageParam pcl_params = new DynamicPariseCommentListPage.PariseCommentListPageParam(getTabIndex());
				pcl_params.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
				if (!EvStringUtil.isEmpty(mPageParams.dynamicID)) {
					pcl_params.dynamicId = mPageParams.dynamicID;
				} else if ( mPageParams != null && mPageParams.dynamicData != null) {
					pcl_params.dynamicId = mPageParams.dynamicData.dynamicId;
				} else {
					return;
				}
				getOwnerController().requestCreate(DynamicPariseCommentListPage.class, pcl_params);
			}
		});
		mMorePraise = new TextView(mContext);
		mMorePraise.setVisibility(View.GONE);
		mMorePraise.setText("• • •");
		mMorePraise.setTextColor(Color.BLACK);
		mPraiseCellLayout.addView(mMorePraise);
	}

	/**
	 * Builds the title-bar menu. It needs mDynamicDetailData.customerid, so it runs after the post
	 * data is known: in onResume for normal entrances, or after the detail reply for PushMsg.
	 */
	private void initMenuView(Context context) {
		CustomMenuView.CustomMenuViewParam param = new CustomMenuView.CustomMenuViewParam();

		// The owner of the post, outside the Company entrance, gets the share header and a delete
		// item; everyone else gets a report item only.
		if (EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), mDynamicDetailData.customerid, false) && !mPageParams.entranceType.equals(EDEntranceType.Company)) {

			param.shareEnable = true;
			param.titleEnable = true;

			param.cellInfos = new ArrayList<CustomMenuView.CustomMenuViewCellInfo>();

			CustomMenuView.CustomMenuViewCellInfo info = new CustomMenuView.CustomMenuViewCellInfo();
			info.text = "删除动态";
			info.textColor = 0xFFFF0000;
			info.resId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
			info.listener = new View.OnClickListener() {
				public void onClick(View v) {
					mMenuView.hide();
					sendDeleteDynamicCmd(mDynamicDetailData.id);
				}
			};

			if (EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), mDynamicDetailData.customerid, false)) {
				param.cellInfos.add(info);
			}

		} else {
			// Without a title row, the menu gets an 8 dp top margin.
			param.shareEnable = false;

			param.titleEnable = false;
			param.marginToTop = (int) (8 * EvUIKit.getScreenDensity());
			param.cellInfos = new ArrayList<CustomMenuView.CustomMenuViewCellInfo>();

			CustomMenuView.CustomMenuViewCellInfo info = new CustomMenuView.CustomMenuViewCellInfo();
			info.text = "举报";
			info.textColor = 0xFFFF0000;
			info.resId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
			info.listener = new View.OnClickListener() {
				public void onClick(View v) {
					mMenuView.hide();
					sendReportParam(mDynamicDetailData.id);

				}
			};
			param.cellInfos.add(info);

		}
		param.shareTypeSelectedListener = mShareListener;
		mMenuView = new CustomMenuView(context, param);

	}

	/**
	 * Built once on first use. The delete item reads deleteCommentId when tapped, so the id must
	 * be stored before the menu is shown; cancelling clears it.
	 */
	private void initCommentOptMenuView(Context context){
		CustomMenuView.CustomMenuViewParam param = new CustomMenuView.CustomMenuViewParam();
		param.shareEnable = false;
		param.titleEnable = false;
		param.marginToTop = (int) (8 * EvUIKit.getScreenDensity());
		param.cellInfos = new ArrayList<CustomMenuView.CustomMenuViewCellInfo>();

		CustomMenuView.CustomMenuViewCellInfo info = new CustomMenuView.CustomMenuViewCellInfo();
		info.text = "删除评论";
		info.textColor = 0xFFFF0000;
		info.resId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
		info.listener = new View.OnClickListener() {
			public void onClick(View v) {
				mCommentOptMenuView.hide();
				sendDeleteCommentCmd(deleteCommentId);

			}
		};
		param.cellInfos.add(info);


		param.cancelClickListener = new IOnEventListener() {
			@Override
			public void onEvent(Object arg) {
				deleteCommentId = null;
			}
		};
		mCommentOptMenuView = new CustomMenuView(context, param);
	}

	/**
	 * Shares the post to the chosen service. When not yet logged into that service, it logs in
	 * first and continues only on success; either way the shared parameter object is refreshed
	 * before preprocessing.
	 */
	private ShareTypeSelectView.IOnSelectShareTypeListener mShareListener = new ShareTypeSelectView.IOnSelectShareTypeListener() {

		@Override
		public void onSelected(EvShare.EvWeiboType type) {

			EvLog.i(TAG, "type=" + type.name());

			if (EvShare.isLogin(type) == false) {
				EvShare.Login(type, new WeiboLoginListener() {

					@Override
					public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType type, boolean isSuccess) {
						if (isSuccess == true) {
							getShareEditPageParam();
							mShareEditPageParam.weiboType = type;

							preProcessShare(mShareEditPageParam);
						} else {
							EvToast.show(mContext, "微博未登录！");
							EvLog.w(TAG, "weibo login fail!");
						}
					}
				});
			} else {
				getShareEditPageParam();
				mShareEditPageParam.weiboType = type;

				preProcessShare(mShareEditPageParam);
			}
		}
	};

	/**
	 * Hides the soft keyboard, creates the comment option menu on first use, then shows it.
	 */
	private void showCommentOptMenuView(){
		EvInputMethodManager.hideInputMethod(getOwnerController());
		if (mCommentOptMenuView == null) {
			initCommentOptMenuView(mContext);
		}
		mCommentOptMenuView.show();
	}

	/**
	 * Also stores the post id as exMsg, which handleDeleteDynamicFB reads back from mExObject to
	 * tell the caller which post was removed.
	 */
	private void sendDeleteDynamicCmd(String EventID) {
		mIsDeleteDynamicCommitting = true;
		this.showHintView("提交中...");
		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = mRequestTag;
		requestParam.mMsgID = "D828";
		requestParam.mRequestMap.put("id", EventID);

		requestParam.exMsg = EventID;
		DataProxy.getInstance().requestData(requestParam);

	}

	/**
	 * Sends no exMsg; handleReportFB looks only at the error code.
	 */
	private void sendReportParam(String EventID) {
		mIsReportCommitting = true;
		this.showHintView("提交中...");
		EvLog.i(TAG, "举报动态：" + "1");
		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = mRequestTag;
		requestParam.mMsgID = "D020";
		requestParam.mRequestMap.put("msgtype", DCMsgConst.REPORT_DYNAMIC);
		requestParam.mRequestMap.put("msgid", EventID);

		DataProxy.getInstance().requestData(requestParam);
	}

	/**
	 * The comment id travels as exMsg so handleDeteleCommentFB can remove that row locally instead
	 * of reloading the list.
	 */
	private void sendDeleteCommentCmd(String CommentId) {
		mIsDeleteCommentCommitting = true;
		this.showHintView("提交中...");
		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = mRequestTag;
		requestParam.mMsgID = "D848";
		requestParam.mRequestMap.put("id", CommentId);

		requestParam.exMsg = CommentId;
		DataProxy.getInstance().requestData(requestParam);

	}

	/**
	 * Builds the bottom bar: a praise button, a weighted input box and a send label. Praising,
	 * like sending, needs a login and continues after a successful login.
	 */
	private View CreateCommentInputBoxLayout() {
		mCommentInputBoxLayout = new LinearLayout(mContext);
		mCommentInputBoxLayout.setVisibility(View.GONE);
		mCommentInputBoxLayout.setBackgroundResource(R.drawable.comment_layout_bg);
		mCommentInputBoxLayout.setGravity(Gravity.CENTER);

		ImageView praiseButton = new EvImageView(mContext);
		praiseButton.setImageResource(R.drawable.praise_icon);
		LinearLayout praiseButtonLayout = new LinearLayout(mContext);
		praiseButtonLayout.addView(praiseButton);
		praiseButtonLayout.setGravity(Gravity.CENTER);

		praiseButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (EvAppState.getInstance().getCustomerState().isLogin()) {
					sendParise();
				}else{
					toLogin(new UserLoginPage.OnLoginResultListener() {

						@Override
						public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
							if (loginResult != null && loginResult.isLoginSuccess) {
								sendParise();
							}
						}
					});
				}
			}
		});
		LinearLayout.LayoutParams praiseButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		praiseButtonParams.setMargins(CommonMargin * 12, 0, 0, 0);
		mCommentInputBoxLayout.addView(praiseButtonLayout, praiseButtonParams);

		LinearLayout inputBoxAndSendLayout = new LinearLayout(mContext);
		inputBoxAndSendLayout.setGravity(Gravity.CENTER_VERTICAL);
		inputBoxAndSendLayout.setBackgroundResource(R.drawable.comment_inputbox_bg_n);
		mInputBox = new EditText(mContext);
		mInputBox.setGravity(Gravity.CENTER_VERTICAL);
		mInputBox.setHint("写回复");
		mInputBox.setTextSize(16);
		mInputBox.setPadding(CommonMargin * 3, 0, 0, 0);
		mInputBox.setBackgroundResource(0);
		mInputBox.setHintTextColor(Color.rgb(190, 190, 190));

		// Reads mPageParams, which onCreate assigns before calling initView.
		if(this.mPageParams.showInputMethodEnable){
			mInputBox.requestFocus();
		}
		LinearLayout.LayoutParams InputBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		inputBoxAndSendLayout.addView(mInputBox, InputBoxParams);

		LinearLayout.LayoutParams inputBoxAndSendLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		inputBoxAndSendLayoutParams.setMargins(CommonMargin * 12, 0, CommonMargin * 12, 0);
		mCommentInputBoxLayout.addView(inputBoxAndSendLayout, inputBoxAndSendLayoutParams);

		TextView sendButton = new TextView(mContext);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setText("发送");
		sendButton.setTextSize(18);
		sendButton.setClickable(true);
		sendButton.setTextColor(KTVTool.createColorStateList(Color.rgb(68, 68, 68), Color.rgb(255, 85, 0), Color.rgb(255, 85, 0), Color.rgb(255, 85, 0)));
		sendButton.setPadding(0, 0, CommonMargin * 12, 0);

		sendButton.setOnClickListener(mSendCommentListener);

		LinearLayout.LayoutParams sendButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mCommentInputBoxLayout.addView(sendButton, sendButtonParams);

		return mCommentInputBoxLayout;
	}

	/**
	 * Opens the login page on the same tab; the listener runs when that page reports its result.
	 */
	private void toLogin(UserLoginPage.OnLoginResultListener listener) {
		UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
		param.onLoginResultListener = listener;
		getOwnerController().requestCreate(UserLoginPage.class, param);
	}


	/**
	 * Fetches the post by dynamicID. This is the PushMsg path, where the page starts with only the
	 * id.
	 */
	private void requestDynamicData(){
		mIsDynamicRequesting = true;
		this.showHintView("加载中...");
		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = mRequestTag;
		requestParam.mMsgID = "D844";
		requestParam.mRequestMap.put("id", mPageParams.dynamicID);

		DataProxy.getInstance().requestData(requestParam);
	}

	/**
	 * Requests a praise page. It shares message ID D840 with requestComment; the type field and
	 * exMsg tell the replies apart in fixData and the error handler.
	 */
	private void requestParise(int startPos) {
		if (null != mPageParams) {
			mIsPariseLoading = true;
			this.showHintView("加载中...");
			RequestParam requestParam = new RequestParam();
			requestParam.mUserInfo = mRequestTag;
			requestParam.mMsgID = "D840";
			requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
			requestParam.mRequestMap.put("id", mDynamicDetailData.id);
			requestParam.mRequestMap.put("startpos", String.valueOf(startPos));
			requestParam.mRequestMap.put("requestnum", String.valueOf(REQUEST_NUM));
			requestParam.mRequestMap.put("type", TYPE_PRAISE);

			requestParam.exMsg = TYPE_PRAISE;
			EvLog.v("requestParise");
			DataProxy.getInstance().requestData(requestParam);
		}
	}

	/**
	 * Start position 1 means a full reload. mCurNumOfData + 1 is used for the next page, and
	 * fixData decides between replace and append from isDragBottom; with 20 comments held the next
	 * request starts at 21.
	 */
	private void requestComment(int startPos) {

		if (null != mPageParams) {
			mIsCommentLoading = true;
			this.showHintView("加载中...");
			RequestParam requestParam = new RequestParam();
			requestParam.mUserInfo = mRequestTag;
			requestParam.mMsgID = "D840";
			requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
			requestParam.mRequestMap.put("id", mDynamicDetailData.id);
			requestParam.mRequestMap.put("startpos", String.valueOf(startPos));
			requestParam.mRequestMap.put("requestnum", String.valueOf(REQUEST_NUM));
			requestParam.mRequestMap.put("type", TYPE_COMMENT);

			requestParam.exMsg = TYPE_COMMENT;
			EvLog.v("requestComment");
			DataProxy.getInstance().requestData(requestParam);
		}

	}

	/**
	 * Shares message ID D842 with sendParise; exMsg TYPE_COMMENT routes the reply to the comment
	 * branch of handleComCommentAndPraiseFB.
	 */
	private void sendComment(String commentText) {
		mIsCommentSending = true;
		this.showHintView("提交中...");
		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = mRequestTag;
		requestParam.mMsgID = "D842";
		requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
		requestParam.mRequestMap.put("id", mDynamicDetailData.id);
		requestParam.mRequestMap.put("type", TYPE_COMMENT);
		requestParam.mRequestMap.put("p", commentText);
		// When a comment was tapped for reply, its id is sent along.
		if (mReplyData != null) {
			requestParam.mRequestMap.put("totextid", mReplyData.id);
		}
		requestParam.exMsg = TYPE_COMMENT;
		EvLog.v("requestComment");
		DataProxy.getInstance().requestData(requestParam);

	}
	private void sendParise() {
		mIsPariseSending = true;
		this.showHintView("提交中...");
		RequestParam requestParam = new RequestParam();
		requestParam.mUserInfo = mRequestTag;
		requestParam.mMsgID = "D842";
		requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
		requestParam.mRequestMap.put("id", mDynamicDetailData.id);
		requestParam.mRequestMap.put("type", TYPE_PRAISE);
		requestParam.exMsg = TYPE_PRAISE;
		EvLog.v("requestComment");
		DataProxy.getInstance().requestData(requestParam);

	}

	/**
	 * Receives every DataProxy reply, keeps only those tagged with this page's mRequestTag, and
	 * dispatches them by message ID to the matching handler.
	 */
	private IDataListener mDataListener = new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if (recvInfo != null && recvInfo.mUserInfo != null && recvInfo.mUserInfo instanceof String
					&& EvStringUtil.isEqual((String) recvInfo.mUserInfo, mRequestTag, false)) {
				if (recvInfo.mMsgID.equals("D840")) {
					handleReqCommentAndPraiseFB(nErrorCode, recvInfo);
				} else if(recvInfo.mMsgID.equals("D842")){
					handleComCommentAndPraiseFB(nErrorCode, recvInfo);
				}else if(recvInfo.mMsgID.equals("D828")){
					handleDeleteDynamicFB(nErrorCode, recvInfo);
				}else if(recvInfo.mMsgID.equals("D844")){
					handleDynamicDetailFB(nErrorCode, recvInfo);
				} else if(recvInfo.mMsgID.equals("D848")){
					handleDeteleCommentFB(nErrorCode, recvInfo);
				}else if(recvInfo.mMsgID.equals("D020")) {
					handleReportFB(nErrorCode, recvInfo);
				}
			}
		}
	};

	/**
	 * Pull-down refresh reloads praises and comments from position 1. For PushMsg it also
	 * refetches the post, whose reply starts another praise and comment request.
	 */
	private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewHeaderConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
		@Override
		public void onLoad(final EvAutoUpdateTableViewBase tableView) {
			isDragTop = true;

			if(mPageParams.entranceType.equals(EDEntranceType.PushMsg)){
				 requestDynamicData();
			}

			requestParise(1);
			requestComment(1);
		}
	};

	/**
	 * Footer load asks for the next comment page; isDragBottom makes fixData append the results.
	 */
	private final EvAutoUpdateTableViewBase.OnLoadListener m_TableViewFooterConfirmUpdateListener = new EvAutoUpdateTableViewBase.OnLoadListener() {
		@Override
		public void onLoad(final EvAutoUpdateTableViewBase tableView) {
			isDragBottom = true;
			requestComment(mCurNumOfData + 1);
		}
	};

	/**
	 * Section 0 is the post, section 1 the praise row, section 2 the comments or a single
	 * placeholder.
	 */
	private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

		@Override
		public int numberOfSection(EvTableView tableView) {
			EvLog.i(TAG, "numOfSection=" + (loadError ? "0(loaderror)" : "3"));
			// A load error before the first successful load shows no sections, which lets the
			// table's empty view, the network notice, appear instead.
			return (loadError && isFirstLoad) ? 0 : 3;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			int numberOfRows = 1;
			if (section == 0) {
				numberOfRows = 1;
			} else if (section == 1) {
				numberOfRows = 1;
			} else if (section == 2) {
				// an empty comment list still shows one placeholder row
				if (mCommentDatas.size() > 0) {
					numberOfRows = mCommentDatas.size();
				}
			} else {
				numberOfRows = 0;
			}
			return numberOfRows;
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {

			return null;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}

		// Builds or reuses the cell for each section, then binds the current data, so a reloadData
		// call reflects the latest lists.
		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
			EvTableViewCell cell = null;
			if (section == 0)
			{
				cell = tableView.dequeueReusableCellWithIdentifier(EVENT_CONTENT_CELL_REUSEID);
				if (cell == null) {
					cell = createDynamicDetailCell();
				}
				initDynamicDetailCellData(cell);

			} else if (section == 1)

			{
				// Plays the praise icon animation once after a successful praise;
				// showPraiseBtnWithAnimation clears the flag.
				if (mShowPraiseViewWithAniEnable) {
					showPraiseBtnWithAnimation();
				}

				cell = tableView.dequeueReusableCellWithIdentifier(EVENT_PRAISE_CELL_REUSEID);
				if (cell == null) {
					cell = new EvTableViewCell(mContext, EVENT_PRAISE_CELL_REUSEID);
					cell.setCustomContentView(mPraiseCellLayout);
					cell.setContentMargin(new EvMargin(0));
					cell.setPadding(0, 0, 0, 0);
					cell.setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));
				} else {
					// The same mPraiseCellLayout object is used for every praise cell, so a reused
					// cell gets it attached only when it has no content view.
					View CustomContentView = cell.getCustomContentView();
					if (CustomContentView == null) {
						cell.setCustomContentView(mPraiseCellLayout);
					}
				}
				// Refreshes the count and avatars on every bind of the praise row.
				updatePortraitsLayout();
			} else if (section == 2) {
				// The placeholder uses its own reuse id, so a placeholder cell is never handed
				// back for a real comment row, or the other way round.
				int reuseId = EVENT_COMMENT_CELL_REUSEID;
				if (mCommentDatas == null || mCommentDatas.size() == 0) {
					reuseId = EVENT_EMPTY_COMMENT_CELL_REUSEID;
				}
				cell = tableView.dequeueReusableCellWithIdentifier(reuseId);
				if (null == cell) {
					if (reuseId == EVENT_EMPTY_COMMENT_CELL_REUSEID){
						cell = createCommentCell(reuseId, true);
					}
					else{
						cell = createCommentCell(reuseId, false);
					}
				}

				EvMargin margin = new EvMargin();
				margin.left = 0;
				margin.right = 0;
				margin.top = 1;
				margin.bottom = 0;

				// The last comment row gets a 1 px bottom margin; with 3 comments that is row 2.
				// With no comments size - 1 is -1, so the placeholder gets none.
				if (row == mCommentDatas.size() - 1) {
					margin.bottom = 1;
				}

				cell.setContentMargin(margin);

				// Only real comment rows are filled; the placeholder has no data.
				if (reuseId == EVENT_COMMENT_CELL_REUSEID)
					fillCommentCell(cell.getCustomContentView(), row);
			}

			return cell;
		}

	};



	private EvTableViewCell createDynamicDetailCell() {
		EvTableViewCell cell = new EvTableViewCell(mContext, EVENT_CONTENT_CELL_REUSEID);
		View EventContent = LayoutInflater.from(mContext).inflate(R.layout.event_detail_content_section, null, false);
		cell.setCustomContentView(EventContent);
		return cell;
	}

	/**
	 * Binds the post header. The portrait is registered in mHashCodeToTagMap, so tapping it opens
	 * the author's home page.
	 */
	private void initDynamicDetailCellData(final EvTableViewCell cell) {

		View customContentView = cell.getCustomContentView();
		if (customContentView != null && mDynamicDetailData != null) {

			EvImageView portraitImg = (EvImageView) customContentView.findViewById(R.id.event_detail_portrait);
			mHashCodeToTagMap.put(portraitImg.hashCode(), mDynamicDetailData.customerid);
			portraitImg.setOnClickListener(mOnClickIconListener);
			portraitImg.setImageResource(R.drawable.portrait_default);

			String portraitUrl = mDynamicDetailData.headimgurl;
			LoadImage(portraitImg, portraitUrl, true);

			// The Personal entrance shows the location logo and puts a prefix before the author
			// name; other entrances show the name alone.
			if (mPageParams.entranceType.equals(EDEntranceType.Personal)) {
				( (ImageView) customContentView.findViewById(R.id.event_location_logo)).setVisibility(View.VISIBLE);
				( (TextView) customContentView.findViewById(R.id.event_detail_nickname)).setText("来自" + mDynamicDetailData.name);
			} else {
				((ImageView) customContentView.findViewById(R.id.event_location_logo)).setVisibility(View.GONE);
				( (TextView) customContentView.findViewById(R.id.event_detail_nickname)).setText(mDynamicDetailData.name);
			}

			( (TextView) customContentView.findViewById(R.id.event_detail_time)).setText(EvTimeUtil.formatToGapTimeWithHour(mDynamicDetailData.t, true));
			( (LinkTextView) customContentView.findViewById(R.id.event_detail_quoteContent)).setText(mDynamicDetailData.p);

			LinkTextView Say = (LinkTextView) customContentView.findViewById(R.id.event_detail_content);
			if (EvStringUtil.isEmpty(mDynamicDetailData.say)) {
				Say.setVisibility(View.GONE);
			}
			else{
				Say.setVisibility(View.VISIBLE);

				Say.setText(mDynamicDetailData.say);

			}
			fillCellByDynamicType(customContentView);
		}

	}

	/**
	 * Picks which media controls the post shows from its type number. 0, 2 and 6 show text only.
	 * 1, 3, 5 and 7 show the play button and the small picture. 4 shows the picture only. 8 and 9
	 * show the picture when a URL exists. Any other value, including -1 for an empty type, hides
	 * both.
	 */
	private void fillCellByDynamicType(View view) {
		ImageView playMusicBtn = (ImageView) view.findViewById(R.id.event_detail_playMusic);
		EvImageView eventImage = (EvImageView) view.findViewById(R.id.event_detail_contextImage);
		// The image opens the large-picture dialog through mOnClickEventImageViewListener,
		// whatever the type.
		eventImage.setOnClickListener(mOnClickEventImageViewListener);

		eventImage.setImageResource(R.drawable.event_image_default);
		switch(getDynamicType(this.mDynamicDetailData.s)){
		case 0:
		case 2:
		case 6:{
			playMusicBtn.setVisibility(View.GONE);
			eventImage.setVisibility(View.GONE);
			break;
		}
		case 1:
		case 3:
		case 5:
		case 7: {
			playMusicBtn.setVisibility(View.VISIBLE);
			playMusicBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RecordPlayPage.RecordPlayPageParam param = new RecordPlayPage.RecordPlayPageParam(getTabIndex());

					param.recordId = mDynamicDetailData.recordId;
					getOwnerController().requestCreate(RecordPlayPage.class, param);
				}
			});

			eventImage.setVisibility(View.VISIBLE);
			// The last argument lets the loader widen the view to match the picture's aspect ratio
			// once it arrives.
			this.LoadImage(eventImage, this.mDynamicDetailData.picurlsmall, false,true);
			break;
		}
		case 4:{
			playMusicBtn.setVisibility(View.GONE);
			eventImage.setVisibility(View.VISIBLE);
			this.LoadImage(eventImage, this.mDynamicDetailData.picurlsmall, false,true);
			break;
		}
        case 8:
        case 9:{
            if(EvStringUtil.isEmpty(this.mDynamicDetailData.picurlsmall)){
                eventImage.setVisibility(View.GONE);
            }else{
                eventImage.setVisibility(View.VISIBLE);
                this.LoadImage(eventImage, this.mDynamicDetailData.picurlsmall, false,true);
            }

            // The play button keeps its current visibility when recordId is non-empty and either
            // non-numeric or above zero; an empty id or a numeric id of zero or less hides it. For
            // example, "0" hides it and "12" keeps it.
            if(!EvStringUtil.isEmpty(mDynamicDetailData.recordId)
                    && (!EvStringUtil.isNumeric(mDynamicDetailData.recordId) || Integer.parseInt(mDynamicDetailData.recordId) > 0)){
            }else{
                playMusicBtn.setVisibility(View.GONE);
            }
            break;
        }
		default:{
			playMusicBtn.setVisibility(View.GONE);
			eventImage.setVisibility(View.GONE);
			break;
		}
		}
	}

	/**
	 * An empty type gives -1, which falls to the default branch of fillCellByDynamicType.
	 */
	private int getDynamicType(String dynamicType){
		if(EvStringUtil.isEmpty(dynamicType)){
			return -1;
		}
		return Integer.valueOf(dynamicType);
	}

	/**
	 * Shows up to seven avatars. With 10 praises showCount starts at 7, drops to 6 and the "more"
	 * marker appears. With exactly 7, all seven slots are used and no marker is shown.
	 */
	private void updatePortraitsLayout() {
		mPraiseCountView.setText(mPariseNum);
		int dataSize = mPraiseDatas.size();
		int showCount;
		if (dataSize > SHOW_PORTRAIT_COUNT) {
			showCount = SHOW_PORTRAIT_COUNT;
		} else {
			showCount = dataSize;
		}

		if (dataSize > SHOW_PORTRAIT_COUNT) {
			showCount -= 1;
			mMorePraise.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < showCount; i++) {
			CommentAndPraiseData data = mPraiseDatas.get(i);
			// Avatar URLs join the shared head from the reply body with each entry's id, e.g. head
			// "h" and id "9" give "h?fileid=9".
			String picUrl = data.mavatarurlhead + "?fileid=" + data.mavatarid;
			mPortraitViews[i].setImageResource(R.drawable.portrait_default);
			mPortraitViews[i].setVisibility(View.VISIBLE);
			mPortraitViews[i].setTag(picUrl);
			LoadImage(mPortraitViews[i], picUrl, true);

		}
		// Slots past showCount are hidden and their tags cleared, so avatars from a longer earlier
		// list don't linger.
		if (showCount < SHOW_PORTRAIT_COUNT) {
			for (int i = showCount; i < SHOW_PORTRAIT_COUNT; i++) {
				mPortraitViews[i].setTag(null);
				mPortraitViews[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a comment row in code. The child views get fixed ids so fillCommentCell can find
	 * them, and the comment icon starts INVISIBLE, not GONE, so every row keeps the same indent.
	 */
	private View createCustomCommentCellView() {
		LinearLayout commentCellLayout = new LinearLayout(mContext);
		commentCellLayout.setBackgroundColor(0xFFF2F2F2);
		commentCellLayout.setPadding(0, CommonMargin * 5, 0, CommonMargin * 5);
		commentCellLayout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView comment_icon = new ImageView(mContext);
		comment_icon.setId(COMMENT_ICON_ID);
		comment_icon.setImageResource(R.drawable.comment_icon_gray);
		comment_icon.setVisibility(View.INVISIBLE);
		commentCellLayout.addView(comment_icon);

		EvImageView portrait = new EvImageView(mContext);
		portrait.setId(PORTRAIT_ID);
		portrait.setImageResource(R.drawable.portrait_default);
		LinearLayout.LayoutParams portraitViewParams = new LinearLayout.LayoutParams((int) (40 * EvUIKit.getScreenDensity()), (int) (40 * EvUIKit.getScreenDensity()));
		portraitViewParams.setMargins(CommonMargin * 5, 0, CommonMargin * 5, 0);
		commentCellLayout.addView(portrait, portraitViewParams);

		LinearLayout rightLayout = new LinearLayout(mContext);
		rightLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout subRightLayout =new LinearLayout(mContext);
		TextView nickName = new TextView(mContext);
		nickName.setId(NICKNAME_ID);
		nickName.setTextSize(14);
		nickName.setTextColor(0xFF969696);

		TextView time = new TextView(mContext);
		time.setId(COMMENT_TIME_ID);
		time.setTextSize(10);
		time.setTextColor(0xFF969696);
		LinearLayout.LayoutParams nickNameParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		nickNameParams.weight=1;
		subRightLayout.addView(nickName,nickNameParams);
		subRightLayout.addView(time);
		LinearLayout.LayoutParams subRightLayoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		rightLayout.addView(subRightLayout, subRightLayoutParams);

		LinkTextView commentContent = new LinkTextView(mContext, R.drawable.btn_link_textview);
		commentContent.setId(COMMENT_CONTENT_ID);
		commentContent.setTextSize(16);
		commentContent.setTextColor(Color.BLACK);

		rightLayout.addView(commentContent);

		LinearLayout.LayoutParams RightLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RightLayoutParams.setMargins(CommonMargin * 5, 0, CommonMargin * 5, 0);
		commentCellLayout.addView(rightLayout, RightLayoutParams);

		return commentCellLayout;
	}

	/**
	 * Placeholder shown when there are no comments, padded by CommonMargin * 40 above and below
	 * the text.
	 */
	private View createCommentBlankCell(String strAlert) {
		LinearLayout commentCellLayout = new LinearLayout(mContext);
		commentCellLayout.setOrientation(LinearLayout.VERTICAL);
		commentCellLayout.setGravity(Gravity.CENTER);
		commentCellLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		TextView alert = new TextView(mContext);
		alert.setText(strAlert);
		alert.setTextColor(mContext.getResources().getColor(R.color.emptyview_textcolor));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, CommonMargin * 40, 0, CommonMargin * 40);
		commentCellLayout.addView(alert, layoutParams);
		return commentCellLayout;
	}

	/**
	 * Binds one comment to a row view and stores the data as the view's tag, which
	 * mOnClickCommentCellListener reads back on a tap.
	 */
	private void fillCommentCell(final View view, int row) {
		CommentAndPraiseData data = mCommentDatas.get(row);

		view.setTag(data);

		ImageView comment_icon = (ImageView) view.findViewById(COMMENT_ICON_ID);
		// Only the first comment shows the comment icon; the others keep the space empty.
		if (row == 0) {
			comment_icon.setVisibility(View.VISIBLE);
		} else {
			comment_icon.setVisibility(View.INVISIBLE);
		}

		String PicUrl = data.mavatarurlhead + "?fileid=" + data.mavatarid;
		ImageView portrait = (ImageView) view.findViewById(PORTRAIT_ID);
		portrait.setImageResource(R.drawable.portrait_default);
		// Registers this portrait so a tap opens the commenter's home page.
		mHashCodeToTagMap.put(portrait.hashCode(), data.customerid);
		portrait.setOnClickListener(mOnClickIconListener);
		LoadImage(portrait, PicUrl, true);

		TextView nickname = (TextView) view.findViewById(NICKNAME_ID);
		nickname.setText(data.name);

		TextView time = (TextView) view.findViewById(COMMENT_TIME_ID);
		time.setText(EvTimeUtil.formatToGapTimeWithHour(data.t, true));

		LinkTextView commentContent = (LinkTextView) view.findViewById(COMMENT_CONTENT_ID);
		commentContent.setText(data.p);
		
		// LinkMovementMethod makes the MyURLSpan on a reply name clickable.
		commentContent.setMovementMethod(LinkMovementMethod.getInstance());
		// A tap on the text is passed on to the row, so text and row react alike, except when a
		// name link handled the tap and set isSpanText.
		commentContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSpanText) {
					isSpanText = false;
					return;
				}
				view.performClick();
			}
		});
		view.setOnClickListener(mOnClickCommentCellListener);
	}

	private EvTableViewCell createCommentCell(int reuseId, boolean isBlankCell) {
		EvTableViewCell cell = null;

		if (isBlankCell) {
			cell = new EvTableViewCell(mContext, reuseId);
			EvMargin margin = cell.getContentMargin();
			margin.left = 0;
			margin.right = 0;
			margin.top = 1;
			margin.bottom = 0;
			cell.setContentMargin(margin);
			cell.setPadding(0, 0, 0, 0);
			View view = createCommentBlankCell("暂无评论，快来抢沙发吧！");
			cell.setCustomContentView(view);
		} else {
			cell = new EvTableViewCell(mContext, reuseId);
			View view = createCustomCommentCellView();
			cell.setCustomContentView(view);
			EvMargin margin = cell.getContentMargin();
			margin.left = 0;
			margin.right = 0;
			margin.top = 1;
			margin.bottom = 1;
			cell.setContentMargin(margin);
			cell.setPadding(0, 0, 0, 0);
		}

		return cell;
	}

	/**
	 * Loads without resizing the view to the picture.
	 */
	private void LoadImage(ImageView imgView, String imgUrl, boolean RoundEnable) {
		this.LoadImage(imgView, imgUrl, RoundEnable, false);
	}
	
	/**
	 * Shows a cached bitmap right away when one is usable; otherwise tags the view with the URL
	 * and starts an async load.
	 */
	private void LoadImage(final ImageView imgView, String imgUrl, boolean RoundEnable, final boolean resizeViewEnable) {
		if (mImageCacheManager.isExistInCache(imgUrl)) {
			Bitmap bitmap = mImageCacheManager.getBitmapFromCache(imgUrl);
			if (null != bitmap && !bitmap.isRecycled()) {
				mImageCacheManager.addPicUrl(imgUrl, false);
				imgView.setImageBitmap(bitmap);
				return;
			}
			// A cached entry whose bitmap is null or already recycled is dropped and loaded again.
			mImageCacheManager.removeBitmap(imgUrl);
		}
		// The tag records the latest URL asked for this view, so a reused view ignores results of
		// earlier loads.
		imgView.setTag(imgUrl);
		ImageLoadParam imageLoadParam = new ImageLoadParam();
		imageLoadParam.url = imgUrl;
		imageLoadParam.resId = 0;
		imageLoadParam.mRoundEnable = RoundEnable;
		imageLoadParam.mRoundRadius = -1;
		imageLoadParam.exObject = imgUrl;
		imageLoadParam.mUsingSoftRef = true;
		imageLoadParam.listener = new IOnImageLoadListener() {
			@Override
			public void onLoad(ImageLoadResult result) {
				// The reference check works because the same imgUrl object is both the tag and
				// exObject; a later LoadImage on this view replaces the tag and the older result
				// is skipped.
				if (null != result && result.status == ImageLoadStatus.ImageLoadStatus_Success
						&& result.exObject == imgView.getTag()) {
					// Keeps the view's height and sets the width from the picture's ratio: a 100
					// px high view with a 400x200 bitmap becomes 200 px wide.
					if (resizeViewEnable && imgView.getHeight() > 0 && result.bitmap.getHeight() > 0) {
						int realWidth = imgView.getHeight() * result.bitmap.getWidth() / result.bitmap.getHeight();
						((LinearLayout.LayoutParams)imgView.getLayoutParams()).width = realWidth;
					}
					imgView.setImageBitmap(result.bitmap);
				}
			}
		};
		// Registers the URL with this page's cache manager, whose bitmaps onDestroy hands to
		// recycledBitmaps.
		mImageCacheManager.addPagePicUrl(imgUrl);
		EvImageLoader.getInstance().DisplayImage(imageLoadParam);
	}

	/**
	 * Handles praise and comment list replies. On success, fixData stores the page, the table
	 * reloads, the menu button appears, and the view scrolls to the comments after a new comment
	 * or when the page was opened to write one.
	 */
	private void handleReqCommentAndPraiseFB(int nErrorCode, ResultPacket recvInfo) {
		if (nErrorCode != 0) {
			this.loadError = true;
			// On error the matching loading flag is cleared from exMsg, the pull animations are
			// ended and the footer stays enabled so the user can retry.
			Object exMsg = recvInfo.mExObject;
			if (exMsg != null && exMsg instanceof String) {
				if (((String) exMsg).equals(TYPE_PRAISE)) {
					mIsPariseLoading = false;
				} else if (((String) exMsg).equals(TYPE_COMMENT)) {
					mIsCommentLoading = false;
				}
				if(!isLoading()){
					this.hideHintView();
				}
				if (isDragTop) {
					isDragTop = false;
					mTableView.headerNotifyLoadFinish();
				}
				if (isDragBottom) {
					isDragBottom = false;
					mTableView.footerNotifyLoadFinish();
					mTableView.setFooterLoadEnabled(true);
				}

				EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
				return;
			}
		}

		// Success path, also used for the first successful load, which setPageState then turns
		// into the normal page.
		loadError = false;
		fixData(recvInfo);

		if(!isLoading()){
			hideHintView();
		}

		if (isDragTop) {
			isDragTop = false;
			mTableView.headerNotifyLoadFinish();
	
		}
		mTableView.reloadData();
		mTitleMoreBtn.setVisibility(View.VISIBLE);
		
		
		// Brings the comment section into view after sending a comment, or on open when the caller
		// asked for the input to be focused.
		if(hasNewComment || this.mPageParams.showInputMethodEnable){
			hasNewComment = false;
			
			EvTableViewCell cell = mTableView.getCell(2, 0);
			if(cell != null){
				Rect rectCell = EvUIKit.getViewPos(cell);
				Rect rectTableView = EvUIKit.getViewPos(mTableView);
				
				cell.measure(View.MeasureSpec.makeMeasureSpec(mTableView.getWidth(), View.MeasureSpec.AT_MOST), 
						View.MeasureSpec.makeMeasureSpec(mTableView.getHeight(), View.MeasureSpec.AT_MOST));
				// If the first comment cell starts above the table's top it is scrolled to the
				// top; if its measured bottom runs past the table's bottom it is aligned to the
				// bottom edge.
				if(rectCell.top <= rectTableView.top ){
					mTableView.scrollItemToPosition(2, 0, mTableView.getTop());
				}else if((rectCell.top+ cell.getMeasuredHeight()) > rectTableView.bottom){
					mTableView.scrollItemToPosition(2, 0, mTableView.getHeight()-cell.getMeasuredHeight());
				}
			}else{
				mTableView.scrollItemToPosition(2, 0, mTableView.getTop());
			}
		}
	}

	/**
	 * Handles replies to praise and comment sends, told apart by exMsg. On success a praise
	 * reloads the praise list, records the new count and scrolls the praise row into view, while a
	 * comment clears the input and reloads comments from the start.
	 */
	private void handleComCommentAndPraiseFB(int nErrorCode, ResultPacket recvInfo) {
		Object exMsg = recvInfo.mExObject;
		if (exMsg != null && exMsg instanceof String) {
			if (((String) exMsg).equals(TYPE_PRAISE)) {
				mIsPariseSending = false;
			} else if (((String) exMsg).equals(TYPE_COMMENT)) {
				mIsCommentSending = false;
			}
			// Failure shows the server message; the send flag was already cleared above.
			if (nErrorCode != 0) {
				this.loadError = true;
				if(!isLoading()){
					this.hideHintView();
				}
				EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
				return;
			}else{
				loadError = false;
				if(!isLoading()){
					this.hideHintView();
				}

				if (((String) exMsg).equals(TYPE_PRAISE)) {
					mShowPraiseViewWithAniEnable = true;

					requestParise(1);
					// The count from the reply is also written into the caller's dynamicData,
					// which onDestroy passes back.
					this.mPariseNum = recvInfo.mXmlInfo.getBodyAttribute("praisenum");
					if(mPageParams.dynamicData != null){
						mPageParams.dynamicData.praisenum = this.mPariseNum;
					}
					needCallBackListener = true;
					
					// Same visibility check as for comments, applied to the praise row in section
					// 1.
					EvTableViewCell cell = mTableView.getCell(1, 0);
					if (cell != null) {
						Rect rectCell = EvUIKit.getViewPos(cell);
						Rect rectTableView = EvUIKit.getViewPos(mTableView);

						cell.measure(View.MeasureSpec.makeMeasureSpec(mTableView.getWidth(), View.MeasureSpec.AT_MOST),
								View.MeasureSpec.makeMeasureSpec(mTableView.getHeight(), View.MeasureSpec.AT_MOST));
						if (rectCell.top <= rectTableView.top) {
							mTableView.scrollItemToPosition(1, 0, mTableView.getTop());
						} else if ((rectCell.top + cell.getMeasuredHeight()) > rectTableView.bottom) {
							mTableView.scrollItemToPosition(1, 0, mTableView.getHeight() - cell.getMeasuredHeight());
						}
					} else {
						mTableView.scrollItemToPosition(1, 0, mTableView.getTop());
					}

				} else if (((String) exMsg).equals(TYPE_COMMENT)) {
					// After the input is cleared the comment list reloads from position 1, and
					// hasNewComment makes the next list reply update the review count and scroll
					// to the comments.
					mInputBox.setText("");
					
					requestComment(1);
					hasNewComment = true;
				}
			}
		}

	}

	/**
	 * On success tells the caller, through the params callback, to remove the cell with the
	 * deleted id, then closes the page.
	 */
	private void handleDeleteDynamicFB(int nErrorCode, ResultPacket recvInfo) {
		mIsDeleteDynamicCommitting = false;
		// The reply must carry back the post id set as exMsg; without it the delete counts as
		// failed.
		if (nErrorCode != 0 || recvInfo.mExObject == null || !(recvInfo.mExObject instanceof String)) {
			this.loadError = true;
			if(!isLoading()){
				this.hideHintView();
			}
			EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
			return;
		}

		if(!isLoading()){
			this.hideHintView();
		}
		loadError = false;

		if(mPageParams.callback != null){
			MyKmeUtil.DynamicCellCallbackData data = new MyKmeUtil.DynamicCellCallbackData();
			data.type = MyKmeUtil.CallBackType.DeleteTableViewCell;
			if(recvInfo.mExObject != null && recvInfo.mExObject instanceof String){
				data.data = new MemberDynamicUtil.MemberDynamicData();
				data.data.dynamicId = (String) recvInfo.mExObject;
			}

			mPageParams.callback.onEvent(data);
		}
		finish();
	}

	/**
	 * On success removes the matching comment locally and redraws, without asking the server for
	 * the list again.
	 */
	private void handleDeteleCommentFB(int nErrorCode, ResultPacket recvInfo) {
		deleteCommentId = null;
		mIsDeleteCommentCommitting = false;
		if (nErrorCode != 0 || recvInfo.mExObject == null || !(recvInfo.mExObject instanceof String)) {
			this.loadError = true;
			if(!isLoading()){
				this.hideHintView();
			}
			EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
			return;
		}

		if(!isLoading()){
			this.hideHintView();
		}
		loadError = false;
		// Finds the first comment whose id matches the returned id; if none matches, nothing is
		// removed and the table just reloads.
		int size = mCommentDatas.size();
		int deteleIndex = -1;
		String id = (String) recvInfo.mExObject;
		for(int i=0;i<size;i++){
			CommentAndPraiseData data = mCommentDatas.get(i);
			if (EvStringUtil.isEqual(data.id, id, false)) {
				deteleIndex = i;
				break;
			}
		}
		if(deteleIndex >-1){
			mCommentDatas.remove(deteleIndex);
			// Keeps the paging position in step with the list, so after removing one of 20
			// comments the next page starts at 20.
			mCurNumOfData = mCommentDatas.size();
		}

		mTableView.reloadData();
    }

	/**
	 * A report only shows a toast; no page data changes.
	 */
	private void handleReportFB(int nErrorCode, ResultPacket recvInfo) {
		mIsReportCommitting = false;

		if (nErrorCode != 0) {
			this.loadError = true;
			if (!isLoading()) {
				this.hideHintView();
			}
			EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
			return;
		}
		if (!isLoading()) {
			this.hideHintView();
		}
		EvToast.show(mContext, "举报成功!");
	}

    /**
     * Stores a praise or comment page from a list reply, choosing the list by the records' type
     * attribute.
     */
    private void fixData(ResultPacket recvInfo){
        ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
        if (tmpList != null) {
            String mavatarurlhead = recvInfo.mXmlInfo.getBodyAttribute("mavatarurlhead");
            String type = recvInfo.mXmlInfo.getRecordsAttribute("type");
            String total = recvInfo.mXmlInfo.getRecordsAttribute("total");
            String returns = recvInfo.mXmlInfo.getRecordsAttribute("return");
            String num = recvInfo.mXmlInfo.getBodyAttribute("num");

            // The praise list is always replaced, since it is only requested from position 1, and
            // the avatar row is refreshed at once.
            if (type.equals(TYPE_PRAISE)) {
                mIsPariseLoading = false;
                mPariseNum = num;
                mPraiseDatas.clear();
                parseCommentPraiseListData(tmpList, type, mavatarurlhead);
                updatePortraitsLayout();

            } else if (type.equals(TYPE_COMMENT)) {
                mIsCommentLoading = false;
                // A footer load appends; any other comment reply replaces the list.
                if (!isDragBottom) {
                    mCommentDatas.clear();
                    mIdList.clear();
                }

                parseCommentPraiseListData(tmpList, type, mavatarurlhead);
                mCommentNum = num;
                // Only after a newly sent comment is the caller's review count updated and the
                // callback flagged.
                if (hasNewComment) {
                    if (mPageParams.dynamicData != null) {
                        mPageParams.dynamicData.reviewnum = mCommentNum;
                    }
                    needCallBackListener = true;
                }
                mCurNumOfData = mCommentDatas.size();
                isDragBottom = false;
                // total is the server's comment count and return its count for this page; both are
                // parsed as ints.
                setTableViewStatus(Integer.parseInt(total), Integer.parseInt(returns));
            }
        }
    }

    /**
     * Opens the home page of the customer registered for the tapped portrait in mHashCodeToTagMap;
     * unregistered views do nothing.
     */
    private View.OnClickListener mOnClickIconListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mHashCodeToTagMap.containsKey(v.hashCode())) {
                String customerid = (String) mHashCodeToTagMap.get(v.hashCode());

                KmeHomePage.KmeHomePageParams params = new KmeHomePage.KmeHomePageParams(getTabIndex());
                params.customerid = customerid;

                getOwnerController().requestCreate(KmeHomePage.class, params);
            }
        }
    };

    /**
     * Shows the post picture in the large-image dialog, created on first tap and reused after.
     */
    private View.OnClickListener mOnClickEventImageViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog == null) {
                dialog = new LargeImageDialog(mContext);
            }

            // Medal posts also get the medal name and description in the dialog.
            if (getDynamicType(mDynamicDetailData.s) == MemberDynamicUtil.DYNAMIC_TYPE_MEDAL) {
                dialog.setTitle(mDynamicDetailData.medalname);
                dialog.setDescribe(mDynamicDetailData.medaldesc);
            }

            // The small picture already on screen is passed as the first drawable, along with the
            // large picture URL.
            dialog.showDialog(new Drawable[] { ((ImageView) v).getDrawable() }, new String[]{mDynamicDetailData.picurlbig});
        }
    };

    /**
     * Fills the post from the detail reply, then does what onResume does for normal entrances:
     * builds the menu and requests praises and comments.
     */
    private void handleDynamicDetailFB(int nErrorCode, ResultPacket recvInfo) {
        mIsDynamicRequesting = false;

        if (nErrorCode != 0) {
            if(!isLoading()){
                this.hideHintView();
            }
            this.loadError = true;
            EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
        } else {
            loadError = false;
            if(this.mDynamicDetailData == null){
                this.mDynamicDetailData = new DynamicDetailData();
            }

            mDynamicDetailData.id =  recvInfo.mXmlInfo.getBodyAttribute("id");
            mDynamicDetailData.companycode = recvInfo.mXmlInfo.getBodyAttribute("companycode");
            mDynamicDetailData.customerid = recvInfo.mXmlInfo.getBodyAttribute("customerid");
            mDynamicDetailData.name = recvInfo.mXmlInfo.getBodyAttribute("name");
            mDynamicDetailData.headimgurl = recvInfo.mXmlInfo.getBodyAttribute("headimgurl");
            mDynamicDetailData.s = recvInfo.mXmlInfo.getBodyAttribute("s");
            mDynamicDetailData.t = recvInfo.mXmlInfo.getBodyAttribute("t");
            mDynamicDetailData.recordurl = recvInfo.mXmlInfo.getBodyAttribute("recordurl");
            mDynamicDetailData.picurlsmall = recvInfo.mXmlInfo.getBodyAttribute("picurl");
            mDynamicDetailData.picurlbig = recvInfo.mXmlInfo.getBodyAttribute("picurlbig");
            mDynamicDetailData.recordId = recvInfo.mXmlInfo.getBodyAttribute("recordid");
            mDynamicDetailData.p = recvInfo.mXmlInfo.getBodyAttribute("p");
            mDynamicDetailData.say = recvInfo.mXmlInfo.getBodyAttribute("say");
            // Medal posts carry their name and description inside the medal attribute, which
            // MemberDynamicUtil.ParseMedalFromJson reads by key.
            if (getDynamicType(recvInfo.mXmlInfo.getBodyAttribute("s")) == MemberDynamicUtil.DYNAMIC_TYPE_MEDAL) {
                String temStr = recvInfo.mXmlInfo.getBodyAttribute("medal");

                mDynamicDetailData.medalname = MemberDynamicUtil.ParseMedalFromJson("medalname", temStr);
                mDynamicDetailData.medaldesc = MemberDynamicUtil.ParseMedalFromJson("desc", temStr);
            }

            initMenuView(mContext);
            requestParise(1);
            requestComment(mCurNumOfData + 1);
        }
    }

    /**
     * Turns raw records into CommentAndPraiseData and appends them to the praise or comment list
     * given by type; praise entries keep only the avatar fields and customer id.
     */
    private void parseCommentPraiseListData(ArrayList<Map<String, String>> srcList, String type, String mavatarurlhead) {
        int size = srcList.size();
        Map<String, String> map = null;
        CommentAndPraiseData data = null;
        for (int i = 0; i < size; ++i) {
            map = srcList.get(i);
            data = new CommentAndPraiseData();
            data.mavatarurlhead = mavatarurlhead;
            data.type = type;
            data.customerid = map.get("customerid");
            data.mavatarid = map.get("mavatarid");

            if (type.equals(TYPE_PRAISE)) {
                mPraiseDatas.add(data);
            } else if (type.equals(TYPE_COMMENT)) {
                data.id = map.get("id");
                data.name = map.get("name");
                data.t = map.get("t");

                data.tocustomerid = map.get("tocustomerid");
                data.tocustomer = map.get("tocustomer");

                String commentStr = map.get("p");
                int startPos = 0;
                String toCustomerId = null;
                // A reply prefix is added only when the target customer id is set and is neither
                // "-1" nor "0" and the target name is non-empty.
                if (!EvStringUtil.isEmpty(data.tocustomerid) && !EvStringUtil.isEqual(data.tocustomerid,"-1",false) && !EvStringUtil.isEqual(data.tocustomerid,"0",false) && !EvStringUtil.isEmpty(data.tocustomer)) {
                    commentStr = "回复" + data.tocustomer + ":" + commentStr;
                    startPos = 2;

                    toCustomerId = data.tocustomerid;
                }

                // The prefix has two characters, so with target name "abc" the text reads prefix,
                // "abc:", then the comment, and the name spans positions 2 to 5.
                data.p.append(commentStr);
                int toCustomerLength = (toCustomerId == null || data.tocustomer == null) ? 0 : data.tocustomer.length();
                // Every comment gets a span; without a reply target it is zero-length at 0 with a
                // null id, so taps on it do nothing.
                data.p.setSpan(new MyURLSpan(toCustomerId), startPos, startPos + toCustomerLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mCommentDatas.add(data);

                mIdList.add(data.id);
            }
        }

    }

    /**
     * Ends both pull animations and leaves footer loading enabled unless the held count equals
     * total. With a total of 45, after pages of 20, 20 and 5 the count reaches 45 and the footer
     * turns off.
     */
    private void setTableViewStatus(int total, int returns) {
        if (mCurNumOfData < total && returns <= 0) {
            mTableView.headerNotifyLoadFinish();
            mTableView.footerNotifyLoadFinish();
            mTableView.setFooterLoadEnabled(true);
        } else if (mCurNumOfData < total) {
            mTableView.headerNotifyLoadFinish();
            mTableView.footerNotifyLoadFinish();
            mTableView.setFooterLoadEnabled(true);
        } else if (mCurNumOfData == total) {
            mTableView.headerNotifyLoadFinish();
            mTableView.footerNotifyLoadFinish();
            mTableView.setFooterLoadEnabled(false);
        } else {
            mTableView.headerNotifyLoadFinish();
            mTableView.footerNotifyLoadFinish();
            mTableView.setFooterLoadEnabled(true);
        }
    }

	/**
	 * A tap on one of the user's own comments offers deletion; a tap on anyone else's starts a
	 * reply to it.
	 */
	private View.OnClickListener mOnClickCommentCellListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if(obj == null || !(obj instanceof CommentAndPraiseData)){
				return;
			}

			CommentAndPraiseData data = (CommentAndPraiseData)obj;


			// Compares the comment's author with the logged-in customer id.
			if (EvStringUtil.isEqual(data.customerid, EvAppState.getInstance().getCustomerState().getCustomID(), false)) {

				deleteCommentId = data.id;
				showCommentOptMenuView();
			}else{
				// Reply mode lasts while the keyboard is open; the resize listener clears
				// mReplyData when it closes.
				mReplyData = data;

				mInputBox.setHint("回复" + data.name);
				mInputBox.requestFocus();
				if (!keyboardIsShow) {
					EvInputMethodManager.showInputMethod(mContext);
				}
			}

		}
	};

	/**
	 * Scales the praise icon to 1.5 times and back once, then leaves it at its normal size.
	 */
	private void showPraiseBtnWithAnimation() {
		mShowPraiseViewWithAniEnable = false;

		EvBasicAnimation ani = new EvBasicAnimation();
		ani.setViewToAnimate(mPraiseImageView);
		ani.scaleXTo = 1.5f;
		ani.scaleYTo = 1.5f;
		ani.setRepeatMode(EvAnimation.RepeatMode.Reverse);
		ani.setRepeatCount(1);
		ani.startAnimation();
	}

	/**
	 * Sina shares go to the preprocessor when that app is installed, else to the edit page;
	 * Tencent shares always open the edit page; every other type goes to the preprocessor.
	 */
	private void preProcessShare(ShareEditPage.ShareEditPageParam pageParam) {
		if (pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
			if (EvShareUtil.isWeiboInstalled(mContext, EvShare.EvWeiboType.WEIBO_TYPE_SINA)) {
				SharePreProcessor.getInstance().preProcessShare(pageParam);
			}
			else {
				getOwnerController().requestCreate(ShareEditPage.class, pageParam);
			}
		} else if (pageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT) {

			getOwnerController().requestCreate(ShareEditPage.class, pageParam);
		} else {
			SharePreProcessor.getInstance().preProcessShare(pageParam);
		}
	}

	/**
	 * Creates the share parameter once and refreshes its post id and source type on every call, so
	 * it follows the latest post data.
	 */
	private void getShareEditPageParam() {
		if(mShareEditPageParam == null){
			mShareEditPageParam = new ShareEditPage.ShareEditPageParam(getTabIndex());
		}

		mShareEditPageParam.memberDynamicId = this.mDynamicDetailData.id;

		mShareEditPageParam.shareSrcType = EvShare.ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO;
	}

	/**
	 * Click target for the name in a reply prefix; opens that customer's home page and draws the
	 * name in blue without underline.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String id = null;

		public MyURLSpan(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View arg0) {
			// Comments without a reply target carry a null id, so their span ignores taps.
			if (id == null || id.isEmpty()) {
				return;
			}

			KmeHomePage.KmeHomePageParams params = new KmeHomePage.KmeHomePageParams(getTabIndex());
			params.customerid = id;

			getOwnerController().requestCreate(KmeHomePage.class, params);
			// Marks the tap as handled, so the comment text's click listener doesn't also open the
			// row's reply or delete action.
			isSpanText = true;
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			ds.setColor(Color.rgb(32, 138, 183));
			ds.setUnderlineText(false);

		}

	}

	/**
	 * Parameters for opening this page: dynamicID is used for the PushMsg entrance, dynamicData
	 * otherwise; callback receives update and delete events; showInputMethodEnable focuses the
	 * input and scrolls to the comments once loaded.
	 */
	public static class DynamicDetailPageParams extends AppPage.AppPageParam {
		public String dynamicID = null;
		public MemberDynamicUtil.MemberDynamicData dynamicData = null;
		public IOnEventListener callback = null;
		public EDEntranceType entranceType = EDEntranceType.None;
		public boolean showInputMethodEnable = false;
		public DynamicDetailPageParams(int tabIndex) {
			super(tabIndex);
		}
	}

	/**
	 * The post as shown in the header cell, filled from the caller's data or from the detail
	 * reply.
	 */
	private static class DynamicDetailData {
		public String id = null;
		public String companycode = null;
		public String customerid = null;
		public String name = null;
		public String headimgurl = null;
		public String p = null;
		public String s = null;
		public String t = null;
		public String recordurl = null;
		public String picurlsmall = null;
		public String picurlbig = null;
		public String say = null;
		public String recordId = null;
        public String medalname = null;
        public String medaldesc = null;
	}

	/**
	 * One praise or comment entry; for comments p holds the display text with any reply prefix and
	 * its clickable name span.
	 */
	private static class CommentAndPraiseData {
		public String type = null;
		public String mavatarurlhead = null;
		public String id = null;
		public String customerid = null;
		public String mavatarid = null;
		public String name = null;
		public String t = null;
		public SpannableStringBuilder p = new SpannableStringBuilder();

		public String tocustomer = null;
		public String tocustomerid = null;
	}

	/**
	 * Where the page was opened from: Personal changes the name line, Company removes the delete
	 * and share menu for the owner, and PushMsg fetches the post by id first.
	 */
	public enum EDEntranceType{
		None,
		Personal,
		Company,
		PushMsg,
		Discover
	}
}
