/*
 * Shows the comment list for one recording, pages it in from the shared DataProxy, and lets the
 * user post a comment, reply to someone else's comment, or delete their own. Each network action
 * sets a busy flag, shows a progress hint and sends a RequestParam tagged through exMsg. The data
 * listener, registered only between onResume and onPause, routes each reply by message ID to the
 * list, commit or delete handler. Those handlers clear their flag and, once isLoading() is false,
 * call hideHintView, which recomputes the page state. The list feeds the table data source, and a
 * resize listener infers whether the soft keyboard is open from changes in layout height.
 */
package com.cynonex.MobileKTV.Record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Dynamic.ResizeLayout;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.LinkTextView;
import com.cynonex.MobileKTV.view.CustomMenuView;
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
import java.util.List;
import java.util.Map;

/**
 * onCreate must receive RecordCommentPageParams, because initView, through createInputLayout,
 * reads mPageParams.showInputMethodEnable without a null check.
 */
public class RecordCommentPage extends AppPage {

    private static final String     TAG             = RecordCommentPage.class.getSimpleName();

    /**
     * Screen density truncated to an int and used as a pixel multiplier: density 2.0 gives 2,
     * density 1.5 gives 1, so COMMONMARGIN * 12 is 24 or 12 pixels.
     */
    private static final int		COMMONMARGIN	= (int)(EvUIKit.getScreenDensity());
    
	private Context mContext = null;
	
	private ResizeLayout mMainLayout = null;
	/**
	 * Holds density-independent units until onCreate multiplies it by COMMONMARGIN, so at density
	 * 3 it becomes 540 pixels, the minimum height drop that counts as the keyboard opening.
	 */
	private int mSoftKeyboardHeight = 180;
	private DragUpdateTableView mTableView = null;
	/**
	 * Set only when onCreate receives RecordCommentPageParams and left null otherwise;
	 * requestComment and sendDeleteCommentCmd check it, but other methods dereference it directly.
	 */
	private RecordCommentPageParams mPageParams = null;
	// 评论命令类型
	private static final String		TYPE_PRAISE 			= "0";	// 赞
	private static final String		TYPE_COMMENT 			= "1";	// 评论
	
	/**
	 * Page size for list requests; startpos is 1-based, so the first page asks from 1 and, after
	 * 20 comments are held, the footer asks from 21.
	 */
	private static final int		REQUEST_NUM				= 20;
	
	// 输入框
	private LinearLayout mInputLayout = null;
	private EditText mInputBox = null;
	
	// 提示元素
	private LinearLayout mNoticeLayout = null;
	private TextView mNoticeTxtView = null;
	
	// 数据
	private List<CommentData> mCommentDatas = null;
	/**
	 * Filled in step with mCommentDatas by parseCommentListData and cleared together with it in
	 * fixData.
	 */
	private List<String> mIdList = null;
	/**
	 * Cached by checkLoginState and sent as "customerid" when a comment is posted.
	 */
	private String mCurrentCustomerId = null;
	
	/**
	 * Starts true, so until a list reply succeeds setPageState treats the page as failed.
	 */
	private boolean mIsLoadError = true;
	/**
	 * Stays true until the first successful list reply passes through setPageState; while true, an
	 * error hides the input bar and shows the network notice.
	 */
	private boolean mIsFirstLoad = true;
	/**
	 * Cleared by the first hideHintView, so onResume fetches automatically only until some reply
	 * has arrived; returning from the login page afterwards does not reload.
	 */
	private boolean mRequestEnable = true;
	/**
	 * Busy flags, one per request kind; isLoading ORs them so the hint is hidden only when no
	 * request is outstanding.
	 */
	private boolean mPariseLoading = false;
	private boolean mCommentLoading = false;
	private boolean mSendingComment = false;
    /**
     * Set by the pull listeners; fixData uses mIsDragBottom to decide whether to append to the
     * list or replace it.
     */
    private boolean mIsDragTop = false;     // 是否是顶部刷新
    private boolean mIsDragBottom = false;  // 是否是底部刷新
    /**
     * Set after a successful post so the next list reply scrolls to the top and arms
     * mNeedCallBackListener.
     */
    private boolean mHasNewComment = false;
    /**
     * When true, onDestroy reports mCommentNum to the caller's callback.
     */
    private boolean mNeedCallBackListener = false;
    
    /**
     * Server total as a string, handed to the callback on destroy.
     */
    private String mCommentNum = "0";
    /**
     * Number of comments held after the last list reply; the next page is requested from this
     * value + 1.
     */
    private int mCurNumOfData = 0;
    
    /**
     * Caches portrait bitmaps for this page; onDestroy recycles them.
     */
    private ImageCacheManager mImageCacheManager = null;
    
    /**
     * Created lazily on the first tap on one of the user's own comments; mDeleteCommentId names
     * the comment the menu acts on, and cancel or a delete reply clears it.
     */
    private CustomMenuView mCommentOptMenuView = null;
    private String mDeleteCommentId = null;
    private boolean mCommitingDeleteComment = false;
    
    /**
     * Set when a reply-name link is tapped, so the content view's click handler for that same tap
     * skips forwarding it to the cell.
     */
    private boolean mIsSpanText = false;
    
    /**
     * Kept by the resize listener so a cell tap does not ask for the keyboard again while it is
     * already open.
     */
    private boolean mIsKeyboardShow = false;
    
    /**
     * Comment being replied to; its id goes out as "totextid". It is cleared when the keyboard
     * closes, which drops back to a plain comment.
     */
    private CommentData mDataForReply = null;
    
    protected void onCreate(EvPageBase.EvPageParamBase paramBase)
    {
        super.onCreate(paramBase);
        mImageCacheManager = new ImageCacheManager();
        // Any other parameter type leaves mPageParams null.
        if (paramBase instanceof RecordCommentPageParams)
        {
            mPageParams = (RecordCommentPageParams) paramBase;
        }
        
        // The owning controller serves as the Context for every view and toast on this page.
        mContext = getOwnerController();
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        
        mCommentDatas = new ArrayList<CommentData>();
        mIdList = new ArrayList<String>();
        
        // Converts the threshold to pixels once; at density 2 it becomes 360.
        mSoftKeyboardHeight *= COMMONMARGIN;
        // Must follow the list allocations and the threshold scaling, because the table data
        // source and the resize listener read them.
        initView(mContext);
    }
    
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what the
        // ResizeLayout height check relies on; onPause restores ADJUST_PAN.
        super.getOwnerController().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mMainLayout.setOnResizeListener(mOnResizeListener);
        // The listener is registered only while the page is resumed, so replies that arrive while
        // it is paused are not handled here.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        if (mRequestEnable)
        {
        	// On the first resume mCurNumOfData is 0, so the request starts at position 1.
        	requestComment(mCurNumOfData + 1);
        }
    }
    
    protected void onPause(EvPageBase.PauseReason reason)
    {
        super.getOwnerController().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mMainLayout.setOnResizeListener(null);
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        // The listener was removed above, so no reply could clear these flags any more; without
        // this reset isLoading would stay true and the hint would never be hidden.
        stopLoadStatus();
        EvInputMethodManager.hideInputMethod(getOwnerController());
        super.onPause(reason);
    }
	
    private void stopLoadStatus()
    {
    	mPariseLoading = false;
        mCommentLoading = false;
        mSendingComment = false;
        mCommitingDeleteComment = false;
    }

    protected void onDestroy()
    {
        // Fires only if a comment was posted and a later list reply came back; the caller receives
        // the updated total.
        if (mNeedCallBackListener)
        {
            if (mPageParams.callback != null)
            {
                mPageParams.callback.onEvent(mCommentNum);
            }
        }
        
        if (mImageCacheManager != null)
        {
            mImageCacheManager.recycledBitmaps();
        }
        
        super.onDestroy();
    }
    
    protected String getTitleText()
    {
        return "评论";
    }
    
    protected String getPageName()
    {
        return "录音评论";
    }
    
    
    /**
     * Shows the hint only when the page is in the foreground.
     */
    protected void showHintView(String hintText)
    {
        if (isResume())
        {
            showProcessingHintView(hintText);
        }
    }
    
    protected void hideHintView()
    {
    	// Every reply path that hides the hint passes through here, so setPageState runs after
    	// each reply once nothing is busy.
    	mRequestEnable = false;
        if (!isDestoryed())
        {
            hideProcessingHintView();
        }
        setPageState();
    }
    
    private boolean isLoading()
    {
    	return (mPariseLoading || mCommentLoading || mSendingComment || mCommitingDeleteComment);
    }
    
    /**
     * Inflates the notice view on first use and reuses the same view afterwards, changing only its
     * text.
     */
    private View getNoticeView(String text)
    {
        if (mNoticeLayout == null)
        {
            initNoticeView();
        }
        
        mNoticeTxtView.setText(text);
        return mNoticeLayout;
    }
    
    private void initNoticeView()
    {
        mNoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
        mNoticeTxtView = (TextView)mNoticeLayout.findViewById(R.id.notice_label);
        ImageView noticeImg = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        noticeImg.setVisibility(View.GONE);
    }
    
    /**
     * On error, only the first load changes the UI: the input bar is hidden and the network notice
     * becomes the empty view. An error after a successful load keeps the old list on screen.
     */
    private void setPageState()
    {
        if (mIsLoadError)
        {
        	if (mIsFirstLoad)
        	{
        		if (mInputLayout != null)
        		{
        			mInputLayout.setVisibility(View.GONE);
        		}
        		
        		mTableView.setEmptyView(getNoticeView("网络不给力哦,请下拉刷新一下吧~"));
        	}        	
        } 
        else
        {
        	if (mIsFirstLoad)
        	{
        		// The first success clears the empty view and, if the caller asked for it, opens
        		// the keyboard on the input box.
        		mIsFirstLoad = false;
        		mTableView.setEmptyView(null);
        		if (mPageParams.showInputMethodEnable && !mIsLoadError)
        		{
        			// Focus is cleared and taken again so the input box holds focus before the
        			// soft keyboard is requested.
        			mInputBox.clearFocus();
        			mInputBox.requestFocus();
        			EvInputMethodManager.showInputMethod(mContext);
        		}
        	}
        	
        	if (mInputLayout != null)
        	{
        		mInputLayout.setVisibility(View.VISIBLE);
        	}
        	
        	// With no comments, the empty view switches to the "no comments yet" notice.
        	if (mCommentDatas.size() == 0 )
        	{
        		mTableView.setEmptyView(getNoticeView("暂无评论，快来抢沙发吧！"));
        	}
        }
    }
    
	private void initView(Context context)
	{
		mMainLayout = new ResizeLayout(context);
		setContentView(mMainLayout);
		mMainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		
	    // The header pull-to-refresh is enabled here; footer loading is switched on or off later
	    // by setTableViewStatus according to the server total.
	    mTableView = new DragUpdateTableView(getContext(), EvTableView.EvTableViewType.Grouped);
	    mTableView.setHeaderLoadEnabled(true);
	    mTableView.setHeaderOnLoadListener(mTableViewHeaderOnLoadListener);
	    mTableView.setFooterOnLoadListener(mTableViewFooterOnLoadListener);
		
	    // Weight 1 lets the table take all the height left above the input bar.
	    LinearLayout.LayoutParams TableViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
	    mMainLayout.addView(mTableView, TableViewParams);
	    mTableView.setDataSource(mTableViewDataSource);
	    
	    // 底部的输入框
	    LinearLayout.LayoutParams InputBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    mMainLayout.addView(createInputLayout(), InputBoxParams);
	    // Shown at once even though createInputLayout starts it GONE; setPageState can hide it
	    // again if the first load fails.
	    mInputLayout.setVisibility(View.VISIBLE);
	}
	
    // 创建输入框
	private View createInputLayout()
	{
		mInputLayout = new LinearLayout(mContext);
		// Built hidden; initView makes it visible after it is added.
		mInputLayout.setVisibility(View.GONE);
		mInputLayout.setBackgroundResource(R.drawable.comment_layout_bg);
		mInputLayout.setGravity(Gravity.CENTER);
		
		LinearLayout inputBoxAndSendLayout = new LinearLayout(mContext);
		inputBoxAndSendLayout.setGravity(Gravity.CENTER_VERTICAL);
		inputBoxAndSendLayout.setBackgroundResource(R.drawable.comment_inputbox_bg_n);
		
		mInputBox = new EditText(mContext);
		mInputBox.setGravity(Gravity.CENTER_VERTICAL);
		mInputBox.setHint("写回复");
		mInputBox.setTextSize(16);
		mInputBox.setPadding(COMMONMARGIN * 3 , 0, 0, 0);
		mInputBox.setBackgroundResource(0);
		// Takes focus at creation when the caller wants the keyboard; setPageState opens the
		// keyboard after the first successful load.
		if (mPageParams.showInputMethodEnable)
		{
			mInputBox.requestFocus();
		}
		LinearLayout.LayoutParams InputBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		inputBoxAndSendLayout.addView(mInputBox, InputBoxParams);
		
		LinearLayout.LayoutParams inputBoxAndSendLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		inputBoxAndSendLayoutParams.setMargins(COMMONMARGIN * 12, 0, COMMONMARGIN * 12, 0);
		mInputLayout.addView(inputBoxAndSendLayout, inputBoxAndSendLayoutParams);
		
		TextView sendButton = new TextView(mContext);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setText("发送");
		sendButton.setTextSize(18);
		sendButton.setClickable(true);
		sendButton.setTextColor(KTVTool.createColorStateList(Color.rgb(68, 68, 68), Color.rgb(255, 85, 0), Color.rgb(255, 85, 0), Color.rgb(255, 85, 0)));
		sendButton.setPadding(0, 0, COMMONMARGIN * 12, 0);
		// Hides the keyboard, then posts the comment directly if the user is logged in. Otherwise
		// it opens the login page and posts only if the login result reports success.
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EvInputMethodManager.hideInputMethod(getOwnerController());
				if (EvAppState.getInstance().getCustomerState().isLogin())
				{
					commitComment();
				} 
				else
				{
					toLogin(new UserLoginPage.OnLoginResultListener() {
						
						@Override
						public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
							if (result != null)
							{
								if (result.isLoginSuccess)
								{
									commitComment();
								}
							}
						}
					});
				}
			}
		});
		
		mInputLayout.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		return mInputLayout;
	}
	
	// 创建评论操作菜单
    private void initCommentOptMenuView(Context context)
    {
        CustomMenuView.CustomMenuViewParam param = new CustomMenuView.CustomMenuViewParam();
        param.shareEnable = false;
        param.titleEnable = false;
        param.marginToTop = (int)(8 * EvUIKit.getScreenDensity());
        
        param.cellInfos = new ArrayList<CustomMenuView.CustomMenuViewCellInfo>();
        
        CustomMenuView.CustomMenuViewCellInfo info = new CustomMenuView.CustomMenuViewCellInfo();
        info.text = "删除评论";
        info.textColor = Color.RED;
        info.resId = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        info.listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCommentOptMenuView.hide();
                sendDeleteCommentCmd(mDeleteCommentId);
            }
        };
        param.cellInfos.add(info);
        
        // Cancelling forgets the pending comment id so a later delete cannot act on it.
        param.cancelClickListener = new IOnEventListener() {
            
            @Override
            public void onEvent(Object arg) {
                mDeleteCommentId = null;
            }
        };
        
        mCommentOptMenuView = new CustomMenuView(context, param);
    }
    
    /**
     * The keyboard is hidden first so the menu is not drawn beneath it; the menu is built once and
     * reused.
     */
    private void showCommentOptMenuView()
    {
        EvInputMethodManager.hideInputMethod(getOwnerController());
        if (mCommentOptMenuView == null)
        {
            initCommentOptMenuView(mContext);
        }
        
        mCommentOptMenuView.show();
    }
	
    /**
     * Pushes the login page on the owning controller; the listener receives the result later.
     */
    private void toLogin(UserLoginPage.OnLoginResultListener listener)
    {
        UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
        param.onLoginResultListener = listener;
        getOwnerController().requestCreate(UserLoginPage.class, param);
    }
    
    /**
     * Trimming is used only for the emptiness check; the text is sent untrimmed, so "  hi " goes
     * out with its spaces and "   " is rejected with a toast.
     */
    private void commitComment()
    {
    	String commentContent = mInputBox.getText().toString();
    	if (EvStringUtil.isEmpty(commentContent.trim()))
    	{
    		EvToast.show(mContext, "评论内容不能为空~");
    	} 
    	else
    	{
    		sendComment(mInputBox.getText().toString());
    	}
    }
	
	/**
	 * When logged in, caches the customer id and returns true. Otherwise it opens the login page
	 * and returns the login state read again; the listener only records the id and does not resend
	 * anything.
	 */
	private boolean checkLoginState()
	{
		if (EvAppState.getInstance().getCustomerState().isLogin())
		{
			mCurrentCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();
		} 
		else
		{
			toLogin(new UserLoginPage.OnLoginResultListener() {
				
				@Override
				public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult result) {
					if (result != null)
					{
						if (result.isLoginSuccess)
						{
							mCurrentCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();
						}
					}
				}
			});
		}
		return EvAppState.getInstance().getCustomerState().isLogin();
	}
	
	/**
	 * Does nothing without page params. It marks the comment load busy and tags the request with
	 * the comment type, so handleCommentListFB clears mCommentLoading. Example: with 20 held, the
	 * footer asks for startpos 21 and requestnum 20.
	 */
	private void requestComment(int startpos)
	{
	    if (mPageParams != null)
	    {
	        mCommentLoading = true;
	        showHintView("加载中...");
	        RequestParam requestParam = new RequestParam();
	        requestParam.mMsgID = "D340";
	        
	        requestParam.mRequestMap.put("id", mPageParams.recodeId);
	        requestParam.mRequestMap.put("startpos", String.valueOf(startpos));
	        requestParam.mRequestMap.put("requestnum", String.valueOf(REQUEST_NUM));
	        requestParam.mRequestMap.put("type", TYPE_COMMENT);
	        requestParam.exMsg = TYPE_COMMENT;
	        DataProxy.getInstance().requestData(requestParam);
	    }
	}

	private void sendComment(String commentText)
	{
		// checkLoginState may open the login page instead; in that case nothing is sent and the
		// busy flag stays clear.
		if (checkLoginState())
		{
			mSendingComment = true;
			showHintView("提交中...");
			RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "D342";
			
			requestParam.mRequestMap.put("customerid", mCurrentCustomerId);
			requestParam.mRequestMap.put("id", mPageParams.recodeId);
			requestParam.mRequestMap.put("type", "1");
			requestParam.mRequestMap.put("p", commentText);
			
			// A reply also carries the target comment's id; a plain comment omits "totextid".
			if (mDataForReply != null)
			{
			    requestParam.mRequestMap.put("totextid", mDataForReply.id);
			}
			
			// The comment tag lets handleCommentCommitFB clear mSendingComment and trigger the
			// list reload.
			requestParam.exMsg = TYPE_COMMENT;
			DataProxy.getInstance().requestData(requestParam);
		}
	}
    
	/**
	 * Handles list replies. On error, the exMsg tag picks the flag to clear; once nothing is busy,
	 * any pull animation is ended and footer loading is re-enabled so the user can retry.
	 */
	private void handleCommentListFB(int nErrorCode, ResultPacket recvInfo)
	{
		if (nErrorCode != 0)
		{
			mIsLoadError = true;
	        Object exMsgObject = recvInfo.mExObject;
            if (exMsgObject != null && exMsgObject instanceof String)
            {
                String exMsg = (String)exMsgObject;
                
                if (exMsg.equals(TYPE_PRAISE))
                {
                    mPariseLoading = false;
                } 
                else if (exMsg.equals(TYPE_COMMENT) )
                {
                	mCommentLoading = false;
                }
                
                if (!isLoading())
                {
                    if (mIsDragTop)
                    {
                        mIsDragTop = false;
                        mTableView.headerNotifyLoadFinish();
                    }
                    
                    if (mIsDragBottom)
                    {
                        mIsDragBottom = false;
                        mTableView.footerNotifyLoadFinish();
                        mTableView.setFooterLoadEnabled(true);
                    } 
                    hideHintView();
                }
                EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                return;
            }
		}
		
		// Captured before hideHintView, because setPageState clears mIsFirstLoad during that call.
		boolean firstLoad = mIsFirstLoad;
		mIsLoadError = false;
		
        // fixData runs before hideHintView so that isLoading sees mCommentLoading cleared and
        // setPageState sees the new list size.
        fixData(recvInfo);
        
        if (!isLoading())
        {
            hideHintView();
        }
        
        if (mIsDragTop)
        {
            mIsDragTop = false;
            mTableView.headerNotifyLoadFinish();
        }
        
        mTableView.reloadData();

        // When the page opened with the keyboard requested, only the first successful load
        // scrolls back to the top.
        if (mHasNewComment || (firstLoad && mPageParams.showInputMethodEnable))
        {
            mHasNewComment = false;
            scollToTop();
        }
	}

    /**
     * Measures the first cell against the table. If the cell's top is at or above the table's top,
     * it is scrolled to the table's top offset. If its bottom falls below the table, it is aligned
     * to the bottom: a table 800 high and a cell 120 high give offset 680. A fully visible cell is
     * left alone, and without a cell the table scrolls to the top.
     */
    private void scollToTop()
    {
        EvTableViewCell cell = mTableView.getCell(0, 0);
        
        if (cell != null)
        {
            Rect rectCell = EvUIKit.getViewPos(cell);
            Rect rectTableView = EvUIKit.getViewPos(mTableView);
            cell.measure(View.MeasureSpec.makeMeasureSpec(mTableView.getWidth(), View.MeasureSpec.AT_MOST), 
                    View.MeasureSpec.makeMeasureSpec(mTableView.getHeight(), View.MeasureSpec.AT_MOST));
            
            if (rectCell.top <= rectTableView.top)
            {
                mTableView.scrollItemToPosition(0, 0, mTableView.getTop());
            } 
            else if (rectCell.top + cell.getMeasuredHeight() > rectTableView.bottom)
            {
                mTableView.scrollItemToPosition(0, 0, mTableView.getHeight() - cell.getMeasuredHeight());
            }
        }
        else
        {
            mTableView.scrollItemToPosition(0, 0, mTableView.getTop());
        }
    }
	
	/**
	 * Parses a list reply. If the packet has no record list, nothing here runs. A header refresh
	 * or first load replaces the held comments, while a footer load appends to them.
	 */
	private void fixData(ResultPacket recvInfo)
	{
		ArrayList<Map<String, String>>tmpList = recvInfo.mXmlInfo.getRecordList();
        if (tmpList != null)
        {
            String mavatarurlhead = recvInfo.mXmlInfo.getBodyAttribute("mavatarurlhead");
            String type = recvInfo.mXmlInfo.getRecordsAttribute("type");
            String total = recvInfo.mXmlInfo.getRecordsAttribute("total");
            String returns = recvInfo.mXmlInfo.getRecordsAttribute("return");
            String num = recvInfo.mXmlInfo.getBodyAttribute("num");
            
            if (type.equals(TYPE_PRAISE))
            {
                mPariseLoading = false;
            } 
            else if (type.equals(TYPE_COMMENT) )
            {
                mCommentLoading = false;
                
                if (!mIsDragBottom)
                {
                    mCommentDatas.clear();
                    mIdList.clear();
                }
                
                parseCommentListData(tmpList, type, mavatarurlhead);
                
                mCommentNum = num;
                
                if (mHasNewComment)
                {
                	// Arms the destroy callback only for a reload that follows a successful post.
                	mNeedCallBackListener = true;
                }
                
		        // mCurNumOfData counts every comment now held, so the next footer request starts
		        // just after it.
		        mCurNumOfData = mCommentDatas.size();
		        mCommentNum = total;
		        mIsDragBottom = false;
                
                // "total" and "return" are parsed as ints to decide whether further pages can be
                // loaded.
                setTableViewStatus(Integer.parseInt(total), Integer.parseInt(returns));
            }
        }
	}
	
	/**
	 * Handles delete replies. The id and busy flag are reset first on every path, so a failed
	 * delete can be retried from the menu.
	 */
	private void handleCommentDeteleFB(int nErrorCode, ResultPacket recvInfo)
	{
		mDeleteCommentId = null;
		mCommitingDeleteComment = false;
		
		if ((nErrorCode != 0)
		        || (recvInfo.mExObject == null)
		        || !(recvInfo.mExObject instanceof String))
		{
			mIsLoadError = true;
			if (!isLoading())
			{
				hideHintView();
			} 
			EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
			return;
		} 
		else
		{
			if (!isLoading())
			{
				hideHintView();
			}
		}
		
		mIsLoadError = false;
        
        int size = mCommentDatas.size();
        // exMsg carries the deleted comment's id, as set by sendDeleteCommentCmd.
        String id = (String)recvInfo.mExObject;
        
        int deteleIndex = -1;
        
        // Removes only the first comment whose id matches; if none matches, the list is unchanged
        // but is still redrawn.
        for (int i = 0; i < size; i++)
        {
            CommentData data = mCommentDatas.get(i);
            if (EvStringUtil.isEqual(data.id, id, false))
            {
                deteleIndex = i;
                break;
            }
        }
        
        if (deteleIndex > -1)
        {
            mCommentDatas.remove(deteleIndex);
        }
        
        mTableView.reloadData();
	}

	/**
	 * The comment id is also sent as exMsg so the reply identifies which row to remove; "recordid"
	 * is added only when page params exist.
	 */
	private void sendDeleteCommentCmd(String CommentId)
	{
		mCommitingDeleteComment = true;
		showHintView("提交中...");
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D350";
        
        requestParam.mRequestMap.put("id", CommentId);
        if (mPageParams != null)
        {
            requestParam.mRequestMap.put("recordid", mPageParams.recodeId);
        }
        
        requestParam.exMsg = CommentId;
        
        DataProxy.getInstance().requestData(requestParam);
	}
	
	/**
	 * Handles post replies; a reply without a String tag is ignored entirely.
	 */
	private void handleCommentCommitFB(int nErrorCode, ResultPacket recvInfo)
	{
        Object exMsgObject = recvInfo.mExObject;
        if (exMsgObject != null && exMsgObject instanceof String)
        {
            String exMsg = (String)exMsgObject;
            if (exMsg.equals(TYPE_PRAISE))
            {
            } 
            else if (exMsg.equals(TYPE_COMMENT) )
            {
            	mSendingComment = false;
            }
            
            if (nErrorCode != 0)
            {
            	mIsLoadError = true;
                if (!isLoading())
                {
                    hideHintView();
                }
                EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
            } 
            else
            {
                mIsLoadError = false;
                if (!isLoading())
                {
                    hideHintView();
                }
                
                // After a successful comment, the input is emptied and the list reloaded from
                // position 1; mHasNewComment makes that reload scroll to the top and arm the
                // destroy callback.
                if (exMsg.equals(TYPE_COMMENT)) 
                {
                	mInputBox.setText("");
                	requestComment(1);
                	mHasNewComment = true;
                }
            }
        }
	}
	
	/**
	 * Every branch ends both pull animations; footer loading is disabled only when the held count
	 * equals the total. Total 45 with 40 held keeps it enabled, and 45 held disables it.
	 */
	private void setTableViewStatus(int total,int returns)
	{
	    if (mCurNumOfData < total && returns <= 0)
	    {
	        mTableView.headerNotifyLoadFinish();
	        mTableView.footerNotifyLoadFinish();
	        mTableView.setFooterLoadEnabled(true);
	    }
	    else if (mCurNumOfData < total)
	    {
	        mTableView.headerNotifyLoadFinish();
	        mTableView.footerNotifyLoadFinish();
	        mTableView.setFooterLoadEnabled(true);
	    }
	    else if (mCurNumOfData == total)
	    {
	        mTableView.headerNotifyLoadFinish();
	        mTableView.footerNotifyLoadFinish();
	        mTableView.setFooterLoadEnabled(false);
	    }
	    else
	    {
	        mTableView.headerNotifyLoadFinish();
	        mTableView.footerNotifyLoadFinish();
	        mTableView.setFooterLoadEnabled(true);
	    }
	}
	
	/**
	 * Turns raw records into CommentData. Records of the praise type are parsed but never added;
	 * only comment records reach mCommentDatas and mIdList.
	 */
	private void parseCommentListData(ArrayList<Map<String, String>> srcList, String type, String mavatarurlhead)
	{
		int size = srcList.size();
		for (int i = 0; i < size; i++)
		{
			Map<String, String> map = srcList.get(i);
			
			CommentData data = new CommentData();
			data.mavatarurlhead = mavatarurlhead;
			data.type = type;
			data.customerid = map.get("customerid");
			data.mavatarid = map.get("mavatarid");
			
			if (type.equals(TYPE_PRAISE))
			{
			} 
			else if (type.equals(TYPE_COMMENT) )
			{
				data.id = map.get("id");
				data.name = map.get("name");
				data.t = map.get("t");
				
				data.tocustomerid = map.get("tocustomerid");
				data.tocustomer = map.get("tocustomer");
				
				String commentStr = map.get("p");
				
                int startPos = 0;
                String toCustomerId = null;
                // A reply needs a target id other than "-1" or "0" and a target name; only then is
                // the reply prefix added.
                if (!EvStringUtil.isEmpty(data.tocustomerid)
                        && !EvStringUtil.isEmpty(data.tocustomerid)
                        && !EvStringUtil.isEqual(data.tocustomerid, "-1", false)
                        && !EvStringUtil.isEqual(data.tocustomerid, "0", false)
                        && !EvStringUtil.isEmpty(data.tocustomer) )
                {
                    commentStr = "回复" + data.tocustomer + ":" + commentStr;
                    // Index 2 skips the two-character "回复" prefix, so for a target named "abc" the
                    // link covers characters 2 to 5.
                    startPos = 2;
                    toCustomerId = data.tocustomerid;
                }
                
                data.p.append(commentStr);
                // 仅在带有"回复"前缀时，链接才覆盖被回复者的名字
                int length = toCustomerId == null ? 0 : data.tocustomer.length();
                // Without a reply target this is a zero-length span with a null id, and tapping it
                // does nothing.
                data.p.setSpan(new MyURLSpan(toCustomerId), startPos, startPos+length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
				mCommentDatas.add(data);
				mIdList.add(data.id);
			}
		}
	}

	// ===========================================================
	// 加载头像
	// ===========================================================
    private void LoadImage(ImageView imgView, String imgUrl, boolean RoundEnable)
    {
        LoadImage(imgView, imgUrl, RoundEnable, false);
    }
    
    /**
     * Tags the view with the URL so a cell reused for another row ignores stale results. A cached
     * bitmap that is still valid is set at once; a recycled one is evicted and loaded again.
     */
    private void LoadImage(final ImageView imgView, String imgUrl, boolean RoundEnable, final boolean resizeViewEnable)
    {
        imgView.setTag(imgUrl);
        if (mImageCacheManager.isExistInCache(imgUrl))
        {
            Bitmap bitmap = mImageCacheManager.getBitmapFromCache(imgUrl);
            if (bitmap != null && !bitmap.isRecycled())
            {
                mImageCacheManager.addPicUrl(imgUrl, false);
                imgView.setImageBitmap(bitmap);
                return;
            }
            else
            {
                mImageCacheManager.removeBitmap(imgUrl);
            }
        }
        ImageLoadParam data = new ImageLoadParam();
        data.url = imgUrl;
        data.mRoundEnable = RoundEnable;
        data.mRoundRadius = -1;
        data.exObject = imgUrl;
        data.mUsingSoftRef = true;
        
        data.listener = new IOnImageLoadListener()
        {
            @Override
            public void onLoad(ImageLoadResult result)
            {
                if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success)
                {
                	// Accepted only when the tag is still the very string object passed as
                	// exObject for this request.
                	if (result.exObject == imgView.getTag())
		            {
            			
                        if (resizeViewEnable && imgView.getWidth() > 0 && result.bitmap.getWidth() > 0)
                        {
                            // Keeps the bitmap's aspect ratio: a view 300 wide showing a 600x400
                            // bitmap gets height 300 * 400 / 600 = 200.
                            int realHeight = imgView.getWidth() * result.bitmap.getHeight() / result.bitmap.getWidth();
                            ((LinearLayout.LayoutParams)imgView.getLayoutParams()).height = realHeight;
                        }
                        
                        imgView.setImageBitmap(result.bitmap);
		            }
                }
            }
        };

        // Registers the URL with this page's cache manager before the loader starts.
        mImageCacheManager.addPagePicUrl(imgUrl);
        EvImageLoader.getInstance().DisplayImage(data);
    }
	
	private static class CommentData
	{
	    //是否是点赞还是评论的用户数据 0 - 赞； 1 - 评论
	    public String mavatarurlhead = null;	// 头像图片
	    public String type = null;
	    
	    public String id = null;
	    public String customerid = null;
	    public String mavatarid = null;
	    public String name = null;
	    /**
	     * Display text built by parseCommentListData, including any reply prefix and its clickable
	     * span.
	     */
	    public SpannableStringBuilder p = new SpannableStringBuilder();
	    public String t = null;
	    
	    //评论：类型 1 - 包含了下列
	    public String tocustomerid = null;
	    public String tocustomer = null;
	}
	
	/**
	 * Parameters a caller passes to open this page; callback receives mCommentNum, the server
	 * total as a string, when the page is destroyed after a new post.
	 */
	public static class RecordCommentPageParams extends EvPage.EvPageParam
	{
		public String recodeId = null;
		public boolean showInputMethodEnable = false;
		public IOnEventListener callback = null;
		public RecordCommentPageParams(int tabIndex)
		{
			super(tabIndex);
		}
	}
	// ===========================================================
	// OnResizeListener
	// ===========================================================
	private ResizeLayout.OnResizeListener mOnResizeListener = new ResizeLayout.OnResizeListener() {
		
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
		    EvLog.i(TAG, "h=" + h + ",oldh=" + oldh + "," + mSoftKeyboardHeight);
			// A drop larger than the threshold means the keyboard opened: with oldh 1800, h 1100
			// and a threshold of 540, the drop of 700 counts. Any other resize, including growth,
			// is treated as the keyboard closing.
			if (h < (oldh -  mSoftKeyboardHeight)) // 键盘已弹出
			{
			    mIsKeyboardShow = true;
			    
			    if (mDataForReply == null)
			    {
			        mInputBox.setHint("写回复");
			    }
			}
			else
			{
			    mIsKeyboardShow = false;
			    
			    if (mDataForReply != null)
			    {
			        // Closing the keyboard drops reply mode, so the next send is a plain comment.
			        mDataForReply = null;
			    }
			    mInputBox.setHint("写回复");
			}
		}
	};
	
	// ===========================================================
	// Data
	// ===========================================================
	private IDataListener mDataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
		    
			if (recvInfo.mMsgID.equals("D340"))
			{
			    // 数据列表
			    handleCommentListFB(nErrorCode, recvInfo);
			} 
			else if (recvInfo.mMsgID.equals("D342"))
			{
			    // 点赞/评论提交
			    handleCommentCommitFB(nErrorCode, recvInfo);
			}
			else if (recvInfo.mMsgID.equals("D350"))
			{
			    // 删除评论
			    handleCommentDeteleFB(nErrorCode, recvInfo);
			}
		}
	};
	
	/**
	 * Pull-down reloads from position 1; mIsDragBottom is false, so fixData replaces the list.
	 */
	private EvAutoUpdateTableViewBase.OnLoadListener mTableViewHeaderOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            mIsDragTop = true;
            requestComment(1);
        }
	};
	
	/**
	 * Pull-up requests the next page after the comments held; fixData appends because
	 * mIsDragBottom is set.
	 */
	private EvAutoUpdateTableViewBase.OnLoadListener mTableViewFooterOnLoadListener = new EvAutoUpdateTableViewBase.OnLoadListener() {

        @Override
        public void onLoad(EvAutoUpdateTableViewBase tableView) {
            mIsDragBottom = true;
            requestComment(mCurNumOfData + 1);
        }
    };
	
    // ===========================================================
    // EvTableViewDataSource
    // ===========================================================
    private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource()
	{
        public int numberOfSection(EvTableView tableView)
        {
            // One section when there are comments and none otherwise.
            return (mCommentDatas.size() > 0) ? 1 : 0;
        }
        
		public int numberOfRow(EvTableView tableView, int section)
		{
			return mCommentDatas.size();
		}
		
		public EvTableViewCell cellForRow(EvTableView tableView, int section, int row)
		{
			// Every cell shares the data source's hash code as its reuse identity, so any recycled
			// cell can serve any row.
			int identity = this.hashCode();
        	EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(identity);
        
        	if (cell == null)
        	{
        		cell = new EvTableViewCell(mContext, identity);
        		// The cell layout is inflated only for a new cell; a reused cell is refilled in
        		// place.
        		View RecordContent = LayoutInflater.from(mContext).inflate(R.layout.record_comment_cell, null, false);
        		cell.setCustomContentView(RecordContent);
        	}
        	
        	View RecordContent = cell.getCustomContentView();
        
        	fillCommentCell(RecordContent, row);
        	cell.setHighlightable(false);
        	return cell;
		}
        
        // Cell or section header view
        public View headerViewForSection(EvTableView tableView, int section)
        {
        	return null;
        }
        
        public View footerViewForSection(EvTableView tableView, int section)
        {
        	return null;
        }
	};
	
	/**
	 * Fills one row. The row view is tagged with its CommentData so mClickCommentCellListener can
	 * find the comment that was tapped.
	 */
	private void fillCommentCell(final View view, int pos)
    {
        if (view == null)
        {
            return;
        }
        
        if (pos < mCommentDatas.size())
        {
            CommentData data = mCommentDatas.get(pos);
            view.setTag(data);
            final String customerid = data.customerid;
            
            ImageView portrait = (ImageView)view.findViewById(R.id.record_comment_cell_portrait);
            // Tapping the portrait opens the commenter's home page.
            portrait.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	KmeHomePage.KmeHomePageParams param = new KmeHomePage.KmeHomePageParams(getTabIndex());
                	param.customerid = customerid;
                	getOwnerController().requestCreate(KmeHomePage.class, param);
                }
            });
            
            TextView nickname  = (TextView)view.findViewById(R.id.record_comment_cell_nickname);
            TextView time = (TextView)view.findViewById(R.id.record_comment_cell_time);
            LinkTextView content = (LinkTextView)view.findViewById(R.id.record_comment_cell_content);
            
            // Built as the server's avatar URL head plus "?fileid=" and the avatar id; the same
            // string is also the cache key.
            String portraitUrl = data.mavatarurlhead + "?fileid=" + data.mavatarid;
            
            LoadImage(portrait, portraitUrl, true);
            nickname.setText(data.name);
            time.setText(EvTimeUtil.formatToGapTimeWithHour(data.t, true));
            content.setText(data.p);
            // LinkMovementMethod lets the reply-name span receive taps. A tap elsewhere in the
            // text is forwarded to the row, unless mIsSpanText shows that a link just handled it.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mIsSpanText)
                    {
                        mIsSpanText = false;
                    }
                    else
                    {
                        view.performClick();
                    }    
                }
            });
            view.setOnClickListener(mClickCommentCellListener);
        }
    }
	
    /**
     * On the user's own comment, the delete menu opens and the comment's id is remembered for it.
     * On anyone else's comment, the page enters reply mode with a hint naming the author and opens
     * the keyboard if it is closed.
     */
    private View.OnClickListener mClickCommentCellListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof CommentData)
            {
                CommentData data = (CommentData)obj;
                if (EvStringUtil.isEqual(data.customerid, EvAppState.getInstance().getCustomerState().getCustomID(), false))
                {
                    showCommentOptMenuView();
                    mDeleteCommentId = data.id;
                }
                else
                {
                    mDataForReply = data;
                    
                    mInputBox.setHint("回复" + data.name);
                    mInputBox.requestFocus();
                    if (!mIsKeyboardShow)
                    {
                        EvInputMethodManager.showInputMethod(mContext);
                    }
                }
            }
        }
    };
    
    /**
     * Link on the replied-to user's name; a tap opens that user's home page and sets mIsSpanText
     * so the row does not also react.
     */
    private class MyURLSpan extends ClickableSpan
    {
        private String id = null;
        
        public MyURLSpan(String id)
        {
            this.id = id;
        }
        
        @Override
        public void onClick(View v) 
        {
            if (id != null && !id.isEmpty())
            {
                KmeHomePage.KmeHomePageParams param = new KmeHomePage.KmeHomePageParams(getTabIndex());
                param.customerid = id;
                getOwnerController().requestCreate(KmeHomePage.class, param);
                mIsSpanText = true;
            }
        }
        
        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(Color.rgb(32, 138, 183));
            ds.setUnderlineText(false);
        }
    }
}
