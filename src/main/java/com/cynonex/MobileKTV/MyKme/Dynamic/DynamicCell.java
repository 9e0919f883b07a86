/*
 * Builds, in code, the views for one entry of a member activity feed: a left column with a
 * portrait and a right column with name or location, time, optional text, a bordered content box
 * with a reserved slot, and a bottom bar of comment, praise and share buttons. The cell's tag is
 * handed to every click handler. When no listener is set, built-in defaults act only on a
 * MemberDynamicData tag: they open detail, home, login or record-play pages through the owner
 * page's controller, or send a D842 praise request through DataProxy and show the returned count.
 * ShowImgCell puts an image into the reserved slot and sizes it from the loaded bitmap.
 * ShareMusicCell also shows a play button.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.CommonUI.view.ShareTypeSelectView.IOnSelectShareTypeListener;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.util.EvAnimation.RepeatMode;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage.DynamicDetailPageParams;
import com.cynonex.MobileKTV.MyKme.Dynamic.DynamicDetailPage.EDEntranceType;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicUtil.MemberDynamicData;
import com.cynonex.MobileKTV.MyKme.ImageShow.LargeImageDialog;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage.KmeHomePageParams;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.OnLoginResultListener.LoginResult;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage.UserLoginPageParam;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil.CallBackType;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil.DynamicCellCallbackData;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordPlayPage;
import com.cynonex.MobileKTV.Record.RecordPlayPage.RecordPlayPageParam;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.ShareEditPage.ShareEditPageParam;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.utils.LinkTextView;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShare.ShareDataType;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.EvShareUtil.WeiboInfo;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.lang.ref.WeakReference;

/**
 * Has no state of its own. It groups the shared sizes, the listener interfaces and three cell
 * classes, each extending the one before it.
 */
public class DynamicCell {
	
	private static final String TAG = DynamicCell.class.getSimpleName();
	
	/**
	 * Portrait side length in dp for the constructor layout. setCellMargin uses 46 dp instead.
	 */
	private static final int PORTRAIT_SIZE_IN_DP = 40;
	private static final int DYNAMIC_IMAGE_WIDTH_IN_DP = 250;
	private static final int DYNAMIC_IMAGE_HEIGHT_IN_DP = 157;
	/**
	 * checkImageViewSetting uses this as the minimum displayed width in dp. At density 2 it is 120
	 * px.
	 */
	public static final int DYNAMIC_IMAGE_HEIGHT_MIN_DP = 60;
	/**
	 * The scale type the event image starts with and that resetEventImageScaleType restores.
	 * checkImageViewSetting may switch it to CENTER_CROP.
	 */
	private static final ScaleType DYNAMIC_IMAGE_SCALETYPE = ScaleType.FIT_START;
	
	/**
	 * Every method receives the clicked view and the cell's tag. A cell with no listener set falls
	 * back to mDefaultOnClickCellListener on the first click.
	 */
	public interface OnClickCellListener {
		 void OnClickPortrait(View v, Object tag);
		 void OnClickEventImage(View v, Object tag);
		 void OnClickPlayMusicBtn(View v,Object tag);
		 void OnClickCell(View v, Object tag);
	}
	
	/**
	 * Callbacks for the three bottom-bar buttons. When none is set,
	 * mDefaultOnClickCellButtonListener is installed on the first button click.
	 */
	public interface OnClickCellButtonListener {
		void OnClickCellCommentMenu(View v, Object tag);
		void OnClickCellPraiseMenu(View v, Object tag);
		void OnClickCellShareMenu(View v, Object tag);
	}
	
	/**
	 * The constructor dereferences this object at once, so it must not be null. entrance is
	 * compared with MyKmeUtil.EntranceType ordinals to choose statistics events, portrait
	 * behaviour and the detail page's entrance type.
	 */
	public static class PersonalEventCellParams {
		public AppPage appPage = null;
		public int entrance = 0;
	}
	
	public static class SignInCell extends EvTableViewCell {

		 /**
		  * Equals the screen density, so every "n * CommonMargin" below converts n dp to pixels;
		  * for example, 8 * CommonMargin at density 3 is 24 px.
		  */
		 protected final float CommonMargin = EvUIKit.getScreenDensity();
		 /**
		  * These ids are only unique inside one button layout; all three icons share
		  * SHOW_COUNT_IMAGE_VIEW_ID. Lookups must therefore go through a single button layout, as
		  * setPariseCount, setCommentCount and playAnimation do.
		  */
		 public static int SHOW_PRAISE_COUNT_VIEW_ID = 10010;
		 public static final int SHOW_COMMENT_COUNT_VIEW_ID = 10011;
		 private final int SHOW_COUNT_IMAGE_VIEW_ID = 10012;
		 private final int COMMENT_LAYOUT_ID = 1001013;
		 private final int PRAISE_LAYOUT_ID = 1001014;
		 
		/**
		 * True means init installs the main layout as the table cell's content and getCellView
		 * returns null. False leaves the layout for the caller to fetch through getCellView.
		 */
		private boolean mIsTableViewCell = true;
		/**
		 * sendPraise sets this to false and the D842 reply handler sets it back to true, so
		 * repeated taps while a praise is pending send no extra requests.
		 */
		private boolean mPraiseBtnClickable = true;
		private final int TopAndBottomMargin = (int) (8 * CommonMargin);	
		/**
		 * Not final because the constructor doubles it for table cells; at density 2 it goes from
		 * 10 px to 20 px.
		 */
		private int LeftAndRightMargin = (int) (5 * CommonMargin);           
		private final int PortraitTopMargin = (int) (5 * CommonMargin);
		private final int MarginBetweenLR = (int) (6 * CommonMargin);
		enum ButtonType{Comment, Praise, Share,}
		 
		protected Context mContext = null;
		/**
		 * Held weakly so the cell does not keep its page alive. Every navigation reads it again
		 * through get().
		 */
		protected WeakReference<AppPage> mOwnerPage = null;
		/**
		 * Holds the value given to the overridden setTag, usually a MemberDynamicData. Every click
		 * handler and statistics method reads it from here.
		 */
		protected  Object tag = null;
		protected OnClickCellListener mOnClickElementListener = null;
		protected OnClickCellButtonListener mOnClickCellButtonListener = null;
		/**
		 * Receives an UpdateOtherCell callback after a successful praise, and is passed on to the
		 * detail page.
		 */
		protected IOnEventListener mOnCallBackListener = null;
		
		protected LinearLayout mMainLayout = null;
		protected FrameLayout mLeftLayout = null;
		protected LinearLayout mSubLeftView = null;
		private LinearLayout mGapViewAbovePortrait = null;
		protected ImageView mHorizontalLineAbovePortrait = null;
		private EvImageView mPortrait_iv = null;
		protected LinearLayout mRightLayout = null;
		protected ImageView mRightHorizontalLink = null;
		protected LinearLayout mRightMainView = null;    
		private ImageView mLocationLogo_iv = null;
		private TextView mLocationOrName_tv = null;
		private TextView mTime_tv = null;
		private LinkTextView mSayView = null;
		protected LinearLayout mSubRightView = null;
		private LinkTextView mContent_tv = null;
		protected LinearLayout mReservedLayout = null;  //default : will be added ShowImgCell Image
		protected LinearLayout mBottomLayout = null;
		protected LinearLayout mCommentButtonLayout = null;
		protected LinearLayout mPraiseButtonLayout = null;
		protected LinearLayout mShareButtonLayout = null;
		
		/**
		 * Created on the first image click and reused for later clicks on the same cell.
		 */
		protected LargeImageDialog mLargeImageDialog = null;
		
		protected PersonalEventCellParams params = null;
		/**
		 * Created on first use by getShareEditPageParam and refilled for each share.
		 */
		private ShareEditPageParam mShareEditPageParam = null;
		/**
		 * Set by the share button handler before login or the share window, and read later by
		 * showShareWindow and getShareEditPageParam.
		 */
		private String mMemberDynamicId = null;
		
		/**
		 * The margin must be doubled before init runs, because init reads LeftAndRightMargin for
		 * the portrait and right-column margins.
		 */
		public SignInCell(Context context, int reuseIdentifier, boolean isTableViewCell, PersonalEventCellParams params){
			super(context, reuseIdentifier);
			mContext = context;
			this.params = params; 
			mOwnerPage = new WeakReference<AppPage>(params.appPage);
			mIsTableViewCell = isTableViewCell;
			if (mIsTableViewCell) {
				LeftAndRightMargin = 2*LeftAndRightMargin;
			}
			init(context);
		}
		
		/**
		 * Builds the tree: main horizontal layout → left FrameLayout (gap line + portrait) and
		 * right vertical layout (top line + main view with info row, say text, bordered box and
		 * bottom bar). Clicks are wired here, so subclasses only add to mReservedLayout and the
		 * play button.
		 */
		private void init(Context context) {
			
			mMainLayout = new LinearLayout(context);
			
			mLeftLayout = new FrameLayout(context);
			mSubLeftView = new LinearLayout(context);
			mRightLayout = new LinearLayout(context);
			mRightMainView = new LinearLayout(context);
			mSubRightView = new LinearLayout(context);
			mReservedLayout = new LinearLayout(context);
			mRightLayout.setOrientation(LinearLayout.VERTICAL);
			mRightMainView.setOrientation(LinearLayout.VERTICAL);
			mSubRightView.setBackgroundResource(R.drawable.dynamic_cell_right_sub_bg);
			mSubRightView.setOrientation(LinearLayout.VERTICAL);
			mSubLeftView.setOrientation(LinearLayout.VERTICAL);
			
			mGapViewAbovePortrait	= new LinearLayout(context);
			mGapViewAbovePortrait.setGravity(Gravity.RIGHT);
			mHorizontalLineAbovePortrait = new EvImageView(context);
			mHorizontalLineAbovePortrait.setBackgroundResource(R.drawable.horizontal_link);
			FrameLayout.LayoutParams horizontalLinkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
			mGapViewAbovePortrait.addView(mHorizontalLineAbovePortrait, horizontalLinkParams);
			// The gap above the portrait is PortraitTopMargin + TopAndBottomMargin high, 13 dp,
			// with a 1-px line at its top. At density 2 that is 10 + 16 = 26 px.
			LinearLayout.LayoutParams gapViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (PortraitTopMargin+TopAndBottomMargin));
			mSubLeftView.addView(mGapViewAbovePortrait, gapViewParams);
			
			mPortrait_iv = new EvImageView(context);
			// The fallback is installed the first time the portrait is clicked, so a listener set
			// later replaces it.
			mPortrait_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnClickElementListener == null) {
						mOnClickElementListener = mDefaultOnClickCellListener;
					}
					mOnClickElementListener.OnClickPortrait(v,tag);
				}
			});
			mPortrait_iv.setImageResource(R.drawable.portrait_default);
			LinearLayout.LayoutParams portraitViewParams = new LinearLayout.LayoutParams((int)(PORTRAIT_SIZE_IN_DP*EvUIKit.getScreenDensity()), (int)(PORTRAIT_SIZE_IN_DP*EvUIKit.getScreenDensity()));
			// A table cell gets LeftAndRightMargin / 1.5, truncated: at density 2, 20 / 1.5 gives
			// 13 px. Otherwise it gets half the undoubled margin, integer-divided: 10 / 2 = 5 px.
			portraitViewParams.setMargins((mIsTableViewCell ? (int)(LeftAndRightMargin/1.5f) : (LeftAndRightMargin/2)), 0, 0, 0);
			mSubLeftView.addView(mPortrait_iv, portraitViewParams);
			mLeftLayout.addView(mSubLeftView);
			LinearLayout.LayoutParams LeftViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mMainLayout.addView(mLeftLayout, LeftViewParams);
			
			LinearLayout eventInfoView = new LinearLayout(context);
			eventInfoView.setOrientation(LinearLayout.HORIZONTAL);
			mLocationLogo_iv = new ImageView(context);
			mLocationLogo_iv.setBackgroundResource(R.drawable.event_location_logo);
			LinearLayout.LayoutParams locationLogoViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			locationLogoViewParams.setMargins(0, 0, ConvertToDIP(4), 0);
			eventInfoView.addView(mLocationLogo_iv, locationLogoViewParams);
			
			LinearLayout subEventInfoView = new LinearLayout(context);
			subEventInfoView.setOrientation(LinearLayout.VERTICAL);
			subEventInfoView.setGravity(Gravity.CENTER_VERTICAL);
			mLocationOrName_tv = new TextView(context);
			mLocationOrName_tv.setSingleLine();
			mLocationOrName_tv.setEllipsize(TextUtils.TruncateAt.END);
			mLocationOrName_tv.setTextSize(14);
			mLocationOrName_tv.setTextColor(0xff171717);
			LinearLayout.LayoutParams locationViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subEventInfoView.addView(mLocationOrName_tv, locationViewParams);
			
			mTime_tv = new TextView(context);
			mTime_tv.setSingleLine();
			mTime_tv.setTextSize(10);
			mTime_tv.setTextColor(0xff848484);
			LinearLayout.LayoutParams timeViewParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subEventInfoView.addView(mTime_tv, timeViewParams);
			
			eventInfoView.addView(subEventInfoView);
			
			LinearLayout.LayoutParams eventInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			eventInfoParams.setMargins(ConvertToDIP(5), ConvertToDIP(10), 0, ConvertToDIP(2));
			mRightMainView.addView(eventInfoView, eventInfoParams);
			
			mSayView = new LinkTextView(context, R.drawable.btn_link_textview);
			mSayView.setTextColor(0xFF000000);
			// The say view stays hidden until getSayView is called. Calling that getter is what
			// shows it.
			mSayView.setVisibility(View.GONE);
			mSayView.setTextSize(16);
			LinearLayout.LayoutParams sayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sayParams.setMargins(ConvertToDIP(5), ConvertToDIP(2),0,0 );
			mRightMainView.addView(mSayView, sayParams);
			
			mContent_tv = new LinkTextView(context, R.drawable.btn_link_textview);
			mContent_tv.setTextSize(16);
			mContent_tv.setTextColor(0xff171717);
			// Hidden like mSayView until getContentView makes it visible.
			mContent_tv.setVisibility(View.GONE);
			LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentViewParams.setMargins(ConvertToDIP(10),ConvertToDIP(5),ConvertToDIP(10),ConvertToDIP(5));
			mSubRightView.addView(mContent_tv, contentViewParams);
			
			// The reserved slot sits under the content text inside the bordered box. ShowImgCell
			// fills it with the play button and the event image.
			mSubRightView.addView(mReservedLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// Height 0 with weight 1 makes the bordered box take whatever vertical space
			// mRightMainView has left after the other rows.
			LinearLayout.LayoutParams subRightViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0,1);
			mSubRightView.setGravity(Gravity.CENTER_VERTICAL);
			subRightViewParams.setMargins(0, ConvertToDIP(5), 0, ConvertToDIP(5));
			mRightMainView.addView(mSubRightView, subRightViewParams);
			
			
			// The bar is at least 40 dp tall. Its children are, in order: comment, praise, a
			// weighted blank spacer, then share, so share is pushed to the right edge.
			mBottomLayout = new LinearLayout(context);
			mBottomLayout.setMinimumHeight(ConvertToDIP(40));
			mBottomLayout.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bottomLayoutParams.setMargins(ConvertToDIP(5), 0, 0, 0);
			mRightMainView.addView(mBottomLayout, bottomLayoutParams);
			
			mCommentButtonLayout = fillBottomLayout(context,ButtonType.Comment);
			mBottomLayout.addView(mCommentButtonLayout);
			LinearLayout.LayoutParams praiseLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			praiseLayoutParams.setMargins(ConvertToDIP(20), 0, 0, 0);
			mPraiseButtonLayout = fillBottomLayout(context,ButtonType.Praise);
			mBottomLayout.addView(mPraiseButtonLayout, praiseLayoutParams);
			LinearLayout.LayoutParams blankViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			blankViewParams.weight = 1;
			LinearLayout blankLayout = new LinearLayout(context);
			mBottomLayout.addView(blankLayout,blankViewParams);
			
			mShareButtonLayout = fillBottomLayout(context,ButtonType.Share);
			mBottomLayout.addView(mShareButtonLayout);

			
			// A 1-px line at the top of the right column that lines up with the line above the
			// portrait. removeHorizontalLine removes both.
			mRightHorizontalLink = new ImageView(context);
			mRightHorizontalLink.setBackgroundResource(R.drawable.horizontal_link);
			 FrameLayout.LayoutParams rightHorizontalLinkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
			 rightHorizontalLinkParams.gravity = Gravity.RIGHT;
			 mRightLayout.addView(mRightHorizontalLink, rightHorizontalLinkParams);
			 LinearLayout.LayoutParams rightMainViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			 rightMainViewParams.setMargins(MarginBetweenLR, TopAndBottomMargin, LeftAndRightMargin, TopAndBottomMargin);
			 mRightLayout.addView(mRightMainView, rightMainViewParams);
			 LinearLayout.LayoutParams rightViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			 rightViewParams.setMargins(0, 0, 0, 0);
			 mMainLayout.addView(mRightLayout, rightViewParams);
			 
			 // A click anywhere on the cell that no child handles first records a statistics
			 // event, then goes to OnClickCell. The default for OnClickCell opens the detail page
			 // without the keyboard.
			 mMainLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickCellLog(params.entrance);
					if (mOnClickElementListener == null) {
						mOnClickElementListener = mDefaultOnClickCellListener;
					}
					mOnClickElementListener.OnClickCell(v, tag);
					
				}
			});
			
			// Only table cells attach the main layout as their content. Otherwise mMainLayout has
			// no parent until a caller adds the view from getCellView.
			if (mIsTableViewCell) {
				setCustomContentView(mMainLayout);
				setContentMargin(new EvMargin(0, 0, 0, 0));
			}
		 
		}
			
		/**
		 * Builds one bottom button: an icon, then a label that starts as the button's name.
		 * Comment and praise layouts get their own ids and a minimum width of 70 dp. Share gets no
		 * layout id and no label id, so the count setters never touch it.
		 */
		private LinearLayout fillBottomLayout(Context context,ButtonType type) {
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			ImageView layoutIcon = new EvImageView(context);
			layoutIcon.setId(SHOW_COUNT_IMAGE_VIEW_ID);
			if (type == ButtonType.Comment) {
				layout.setId(COMMENT_LAYOUT_ID);	
				layout.setMinimumWidth((int) (70*CommonMargin));
				layoutIcon.setImageResource(R.drawable.comment_icon);
			}else if (type == ButtonType.Praise) {
				layout.setId(PRAISE_LAYOUT_ID);
				layout.setMinimumWidth((int) (70*CommonMargin));
				layoutIcon.setImageResource(R.drawable.praise_icon);
			}else if (type == ButtonType.Share) {
				layoutIcon.setImageResource(R.drawable.share_cell_icon);
			}
			
			LinearLayout.LayoutParams layoutIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutIconParams.setMargins(ConvertToDIP(6), 0, ConvertToDIP(3), 0);
			// The share icon is added without the 6 dp / 3 dp side margins the other two icons
			// get.
			if (type != ButtonType.Share) {
				layout.addView(layoutIcon,layoutIconParams);
			}else {
				layout.addView(layoutIcon);
			}
			TextView showCount = new TextView(context);
			showCount.setMinimumWidth(ConvertToDIP(16));
			showCount.setGravity(Gravity.CENTER);
			
			if (type == ButtonType.Praise) {
				showCount.setId(SHOW_PRAISE_COUNT_VIEW_ID);
			}else if (type == ButtonType.Comment) {
				showCount.setId(SHOW_COMMENT_COUNT_VIEW_ID);
			}
			
			showCount.setTextSize(14);
			showCount.setTextColor(0xff3ba8c7);
			
			LinearLayout.LayoutParams showCountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			showCountParams.setMargins(ConvertToDIP(2), 0, ConvertToDIP(4), 0);
			layout.addView(showCount, showCountParams);
			
			// Initial labels. setPariseCount and setCommentCount replace them with a count and
			// bring them back when the count is empty or "0".
			if (type == ButtonType.Praise) {
				showCount.setText("赞");
			}else if (type == ButtonType.Comment) {
				showCount.setText("评论");
			}else if (type == ButtonType.Share) {
				showCount.setText("分享");
			}
			
			// The handler records the statistics event for the entrance first, then calls the menu
			// method that matches the captured button type.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnClickCellButtonListener == null) {
						mOnClickCellButtonListener = mDefaultOnClickCellButtonListener;
					}
					if (type == ButtonType.Comment) {
						clickCommentLog(params.entrance);
						mOnClickCellButtonListener.OnClickCellCommentMenu(v,tag);
					}else if (type == ButtonType.Praise) {
						clickPraiseLog(params.entrance);
						mOnClickCellButtonListener.OnClickCellPraiseMenu(v,tag);
					}else if (type == ButtonType.Share) {
						clickShareLog(params.entrance);
						mOnClickCellButtonListener.OnClickCellShareMenu(v, tag);
					}
					
				}
			});
			
			return layout;
		}
		
		/**
		 * Converts dp to px and truncates; for example, 5 dp at density 1.5 becomes 7 px.
		 */
		protected int ConvertToDIP(int p) {
			return (int) (p * EvUIKit.getScreenDensity());
		}

		protected OnClickCellListener mDefaultOnClickCellListener = new OnClickCellListener() {
			
			@Override
			public void OnClickPortrait(View v, Object tag) {
				// Only the company and discover entrances open the author's home page from the
				// portrait. Any other entrance ignores the tap.
				if (params.entrance == MyKmeUtil.EntranceType.company.ordinal()
						|| params.entrance == MyKmeUtil.EntranceType.discover.ordinal()
						) {
					if (tag != null && tag instanceof MemberDynamicData) {
						String memberId = ((MemberDynamicData) tag).customerId;
						// This local params hides the cell's params field for the rest of the
						// block.
						KmeHomePageParams params = new KmeHomePageParams(mOwnerPage.get().getTabIndex());
						params.customerid = memberId;
						mOwnerPage.get().getOwnerController().requestCreate(KmeHomePage.class,params);
						StatisticLog.onDiscoverPageFriendTabOptEvent(mContext, StatisticLog.DISCOVERPAGE_OPT_TYPE_OTHER_PAGE);
					}
				}
				
			}
			
			@Override
			public void OnClickEventImage(View v, Object tag) {
				if (tag != null && tag instanceof MemberDynamicData) {
					MemberDynamicData data = (MemberDynamicData) tag;
					if (mLargeImageDialog == null) {
						mLargeImageDialog = new LargeImageDialog(mContext);
					}
					
					// Medal entries also show their name and description in the dialog. Other
					// types keep whatever the reused dialog had before.
					if (data.dynamicType == MemberDynamicUtil.DYNAMIC_TYPE_MEDAL) {
						mLargeImageDialog.setTitle(data.medalname);
						mLargeImageDialog.setDescribe(data.medaldesc);
					}
					
					// Opens the dialog with the bitmap the view already shows, plus the
					// large-image URL. v is cast to ImageView, which holds for the event image
					// that calls this.
					mLargeImageDialog.showDialog(new Drawable[]{((ImageView)v).getDrawable()}, new  String[]{data.picBigUrl});
				}else {
					EvLog.w(TAG, "动态ID出错");
					EvToast.show(mContext, "动态ID出错");
				}

			}

			@Override
			public void OnClickPlayMusicBtn(View v, Object tag) {
				if (tag != null && tag instanceof MemberDynamicData) {
					MemberDynamicData data = (MemberDynamicData) tag;
					RecordPlayPageParam param = new RecordPlayPageParam(mOwnerPage.get().getTabIndex());
					param.recordId = data.recordId;
					mOwnerPage.get().getOwnerController().requestCreate(RecordPlayPage.class, param);

				}else {
					EvLog.w(TAG, "动态ID出错");
					EvToast.show(mContext, "动态ID出错");
					
				}
				
			}
			
			@Override
			public void OnClickCell(View v, Object tag) {
				// Opens the detail page without the keyboard. The comment button opens the same
				// page with the keyboard shown.
				if (tag != null && tag instanceof MemberDynamicData) {
					jumpToDetailPage(tag, false);
				}else {
					EvLog.w(TAG, "动态ID出错");
					EvToast.show(mContext, "动态ID出错");
				}				
			}
		};
		
		protected OnClickCellButtonListener mDefaultOnClickCellButtonListener = new OnClickCellButtonListener() {
			
			@Override
			public void OnClickCellShareMenu(View v, Object tag) {
				if (tag != null && tag instanceof MemberDynamicData) {
					MemberDynamicData data = (MemberDynamicData)tag;
					mMemberDynamicId = data.dynamicId;
					// Sharing needs a logged-in user. Otherwise the login page opens, and a
					// successful login continues straight to the share window.
					if (EvAppState.getInstance().getCustomerState().isLogin()) {
						showShareWindow();
					}else {
						toLogin(new OnLoginResultListener() {
							
							@Override
							public void onLoginResult(LoginResult loginResult) {
								if (loginResult != null && loginResult.isLoginSuccess) {
									showShareWindow();
								}							
							}
						});
					}			
				}else {
					EvLog.w(TAG, "动态ID出错");
					EvToast.show(mContext, "动态ID出错");
				}
				
			}
			
			@Override
			public void OnClickCellPraiseMenu(View v, Object tag) {
				if (tag != null && tag instanceof MemberDynamicData) {
					if (EvAppState.getInstance().getCustomerState().isLogin()) {
						// The pending-request guard is checked again after login, so a praise
						// already in flight is not sent twice.
						if (mPraiseBtnClickable) {
							sendPraise((MemberDynamicData) tag);
						}
					}else {
						toLogin(new OnLoginResultListener() {
							
							@Override
							public void onLoginResult(LoginResult loginResult) {
								if (loginResult != null && loginResult.isLoginSuccess) {
									if (mPraiseBtnClickable) {
										sendPraise((MemberDynamicData) tag);
									}
								}							
							}
						});
					}
					
				}else {
					EvLog.w(TAG, "动态ID出错");
					EvToast.show(mContext, "动态ID出错");
				}
			}
			
			@Override
			public void OnClickCellCommentMenu(View v, Object tag) {
				if (tag != null && tag instanceof MemberDynamicData) {
					jumpToDetailPage(tag, true);
				}else {
					EvLog.w(TAG, "动态ID出错");
					EvToast.show(mContext, "动态ID出错");
				}	
			}
		};
		
		/**
		 * Each sendPraise call registers this listener once, and every path through onDataEvent
		 * unregisters it, so each registration handles a single reply. On a valid reply with a
		 * praise count it updates the data object, notifies mOnCallBackListener, updates the label
		 * and plays the icon animation.
		 */
		public IDataListener mPariseDataListener = new IDataListener() {
			
			@Override
			public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
				// One shared DataProxy carries replies for every message; the listener is registered
				// for D842 only, so no other reply removes it before the praise reply arrives.
				if (recvInfo.mMsgID.equals("D842")) {
					// The button is re-enabled before the reply is checked, so a failed praise can
					// be retried at once.
					mPraiseBtnClickable = true;
					// A valid reply carries the MemberDynamicData sent as exMsg and the "0" string
					// sent as mUserInfo. Any other reply shows the server's error message and
					// stops.
					if (nErrorCode != 0 || recvInfo.mExObject == null || !(recvInfo.mExObject instanceof MemberDynamicData)
							|| recvInfo.mUserInfo == null || !(recvInfo.mUserInfo instanceof String)) {
						EvToast.show(mContext, recvInfo.mErrorMsg,EvToast.LENGTH_SHORT);
						DataProxy.getInstance().removeDataEventListener(mPariseDataListener);
						return;
					}
					
					MemberDynamicData data = (MemberDynamicData)recvInfo.mExObject;
					String type = (String)recvInfo.mUserInfo;
					if (data != null || type.equals("0")) {
						// When the reply has no praisenum, nothing is updated; the button is still
						// re-enabled and the listener removed.
						String praisenum = recvInfo.mXmlInfo.getBodyAttribute("praisenum"); 
						if (!EvStringUtil.isEmpty(praisenum)) {
							// The count is written into the shared data object, and the callback
							// receives it as UpdateOtherCell.
							data.praisenum = praisenum;
							if (mOnCallBackListener != null) {
								DynamicCellCallbackData callbackData = new DynamicCellCallbackData();
								callbackData.type = CallBackType.UpdateOtherCell;
								callbackData.data = data;
								mOnCallBackListener.onEvent(callbackData);
							}
							setPariseCount(praisenum);
							playAnimation();
						}
					}
				}
				
				DataProxy.getInstance().removeDataEventListener(mPariseDataListener);
				
			}
		};
		
		/**
		 * Depends on mMemberDynamicId, which the share button handler sets before calling this.
		 * When the id is empty it only logs and shows a toast.
		 */
		private void showShareWindow() {
			
			if (EvStringUtil.isEmpty(mMemberDynamicId)) {
				EvLog.w(TAG, "动态ID出错");
				EvToast.show(mContext, "动态ID出错");
			}else {
				ShareTypeSelectView.getInstance().show(ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO, false,mOnSelectShareTypeListener);
			}
			
		}
		
	/**
	 * After a share target is picked, it logs in to that service if needed, then fills the shared
	 * page parameter with the chosen type and sends it to preProcessShare. A failed login shows a
	 * toast and stops there.
	 */
	private final IOnSelectShareTypeListener mOnSelectShareTypeListener = new IOnSelectShareTypeListener() {
		
		@Override
		public void onSelected(EvWeiboType type) {
			EvLog.i(TAG, "type=" + type.name());
			if (!EvShare.isLogin(type)) {
				EvShare.Login(type, new WeiboLoginListener() {
					@Override
					public void onLogin(WeiboInfo weiboInfo, EvWeiboType weiboType, boolean success) {
						if (success) {
							getShareEditPageParam();
							mShareEditPageParam.weiboType = weiboType;
							preProcessShare(mShareEditPageParam);
						}else {
							EvToast.show(mContext, "微博未登录！");
							EvLog.w(TAG, "weibo login fail!");
						}												
					
					}
				});
			}else
			{
				
				getShareEditPageParam();
				mShareEditPageParam.weiboType = type;
				preProcessShare(mShareEditPageParam); 
			}						
		}
	};
	
		/**
		 * Sends the tag on as the detail page's data, so the tag must be a MemberDynamicData.
		 * Personal and discover entrances map to their own entrance types; any other value,
		 * including an unknown one, maps to Company.
		 */
		private void jumpToDetailPage(Object tag,boolean showInputMethod) {
				
						DynamicDetailPageParams detailPageParams = new DynamicDetailPageParams(mOwnerPage.get().getTabIndex());
						if (params.entrance == MyKmeUtil.EntranceType.personal.ordinal()) {
							detailPageParams.entranceType = EDEntranceType.Personal;
						}else if (params.entrance == MyKmeUtil.EntranceType.discover.ordinal()) {
							detailPageParams.entranceType = EDEntranceType.Discover;
						}else {
							detailPageParams.entranceType = EDEntranceType.Company;
						}
						detailPageParams.showInputMethodEnable = showInputMethod;
						detailPageParams.dynamicData = (MemberDynamicData) tag;
						detailPageParams.callback = mOnCallBackListener;
						mOwnerPage.get().getOwnerController().requestCreate(DynamicDetailPage.class, detailPageParams);
					
			}
		
	/**
	 * Opens the login page inside the owner page's tab. The given listener receives the login
	 * result, and callers act only when isLoginSuccess is true.
	 */
	private void toLogin(OnLoginResultListener listener) {
		UserLoginPageParam param = new UserLoginPageParam(mOwnerPage.get().getTabIndex());
		param.onLoginResultListener = listener;
		mOwnerPage.get().getOwnerController().requestCreate(UserLoginPage.class,param);
	}
		
		/**
		 * The listener is registered before the request goes out, so the reply cannot arrive while
		 * nothing is listening. The button is blocked only after the request is queued. "0" is
		 * sent as the type field and again as mUserInfo, which the reply handler checks.
		 */
		private void sendPraise(MemberDynamicData data) {
			DataProxy.getInstance().addDataEventListener(mPariseDataListener, "D842");
			
			RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "D842";
			requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
			requestParam.mRequestMap.put("id", data.dynamicId);
			requestParam.mRequestMap.put("type", "0");
			requestParam.exMsg = data;
			requestParam.mUserInfo = "0";
			DataProxy.getInstance().requestData(requestParam);
			
			mPraiseBtnClickable = false;
		}
		
		/**
		 * Three routes: Sina without its app installed goes to the share edit page; Tencent always
		 * goes to the edit page; Sina with its app installed and every other type goes to
		 * SharePreProcessor.
		 */
		private void preProcessShare(ShareEditPageParam pageParam) {
			if (pageParam.weiboType == EvWeiboType.WEIBO_TYPE_SINA) {
				if (!EvShareUtil.isWeiboInstalled(mContext, EvWeiboType.WEIBO_TYPE_SINA)) {
					mOwnerPage.get().getOwnerController().requestCreate(ShareEditPage.class, pageParam);
					return;
				}			
			}else if (pageParam.weiboType == EvWeiboType.WEIBO_TYPE_TENCENT) {
					mOwnerPage.get().getOwnerController().requestCreate(ShareEditPage.class, pageParam);
					return;
			}
			SharePreProcessor.getInstance().preProcessShare(pageParam);
		}
		
		/**
		 * Creates the parameter object once per cell, then refreshes the dynamic id and source
		 * type on each call. Callers must set weiboType afterwards.
		 */
		private void getShareEditPageParam() {
			if (mShareEditPageParam == null) {
				mShareEditPageParam = new ShareEditPageParam(mOwnerPage.get().getTabIndex());
			}
			mShareEditPageParam.memberDynamicId = mMemberDynamicId;
			mShareEditPageParam.shareSrcType = ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO;
		}
		
		/**
		 * The URL becomes the view's tag before loading starts. When the load finishes, the
		 * callback looks the view up again by that tag inside this cell, so a view that has
		 * meanwhile been given another URL is not overwritten.
		 */
		protected void LoadImg(final ImageView imgView, final String Url, boolean RoundEnable, boolean resizeViewEnable) {
			
			imgView.setTag(Url);
			final ImageLoadParam data = new ImageLoadParam();
			data.exObject = Url;
			data.url = Url;
			data.mRoundEnable = RoundEnable;
			data.mRoundRadius = -1;//默认为 imageview大小的一半
			data.mUsingSoftRef = true;
			data.mResizeEnable = false;
			data.listener = new IOnImageLoadListener(){
				@Override
				public void onLoad(ImageLoadResult result) {	
					if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
						// findViewWithTag compares tags with equals, so it finds the view whose
						// tag is still this URL. The following check also makes sure the captured
						// URL matches.
						ImageView image_view = (ImageView)mMainLayout.findViewWithTag(result.exObject);
						if (image_view != null && image_view.getTag().equals(Url)) {	
							// Resizing needs a view that has already been laid out with a height
							// and a bitmap with height above zero. This also keeps
							// checkImageViewSetting from dividing by zero.
							if (resizeViewEnable && image_view.getHeight() > 0 && result.bitmap.getHeight() > 0) {
								checkImageViewSetting(image_view, result.bitmap);
							}
							image_view.setImageBitmap(result.bitmap);
						}		
					}
				}
			};
			EvImageLoader.getInstance().DisplayImage(data);
			
		}
		

       /**
        * Keeps the view's height and sets its width to match the bitmap's aspect ratio. At density
        * 2 with a 314-px-high view and a 400×200 bitmap: 314*400/200 = 628 px. With a 50×400
        * bitmap the result is 39 px, below the 120-px minimum, so the view becomes a 314-px square
        * with CENTER_CROP.
        */
       private void checkImageViewSetting(ImageView view,Bitmap bitmap){
    	
    	   final int minWidth =(int)(DYNAMIC_IMAGE_HEIGHT_MIN_DP * EvUIKit.getScreenDensity());
    	   
    	   int realWidth = view.getHeight()*bitmap.getWidth()/bitmap.getHeight();
    	   if (realWidth < minWidth) {
    		   realWidth = view.getHeight();
    		   view.setScaleType(ScaleType.CENTER_CROP);
    	   }
    	  
    	   ((LinearLayout.LayoutParams)view.getLayoutParams()).width = realWidth;
    	   
       }
		
		/**
		 * For the personal entrance, compares the logged-in user's id with the entry's author to
		 * log either "own page" or "other's page". In that case the tag must be a
		 * MemberDynamicData, because it is cast without a check.
		 */
		private void clickCellLog(int Entrance) {
			
			if (Entrance == MyKmeUtil.EntranceType.personal.ordinal()) {
				String dynamicCustomerId = ((MemberDynamicData)tag).customerId;
				if (!EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), dynamicCustomerId, false)) {
					StatisticLog.onOtherPeoplePageOptEvent(mContext, StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_DYNAMIC_DETAIL);
				}else {
					StatisticLog.onMyKmePageOptEvent(mContext, StatisticLog.MYKMEPAGE_OPT_TYPE_DYNAMIC_DETAIL);
				}
			}else if (Entrance == MyKmeUtil.EntranceType.company.ordinal()){
				StatisticLog.onKTVHomePageOptEvent(mContext, StatisticLog.KTVHOMEPAGE_OPT_TYPE_DYNAMIC_DETAIL);
			}else if (Entrance == MyKmeUtil.EntranceType.discover.ordinal()) {
				StatisticLog.onDiscoverPageFriendTabOptEvent(mContext, StatisticLog.DISCOVERPAGE_OPT_TYPE_DYNAMIC_DETAIL);
			}
		}
		
		/**
		 * Same entrance and author split as clickCellLog, recording the praise event instead.
		 */
		private void clickPraiseLog(int Entrance) {
			
			if (Entrance == MyKmeUtil.EntranceType.personal.ordinal()) {
				String dynamicCustomerId = ((MemberDynamicData)tag).customerId;
				if (!EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), dynamicCustomerId, false)) {
					StatisticLog.onOtherPeoplePageOptEvent(mContext, StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_PRAISE);
				}else {
					StatisticLog.onMyKmePageOptEvent(mContext, StatisticLog.MYKMEPAGE_OPT_TYPE_PRAISE);
				}
			}else if (Entrance == MyKmeUtil.EntranceType.company.ordinal()){
				StatisticLog.onKTVHomePageOptEvent(mContext, StatisticLog.KTVHOMEPAGE_OPT_TYPE_PRAISE);
			}else if (Entrance == MyKmeUtil.EntranceType.discover.ordinal()) {
				StatisticLog.onDiscoverPageFriendTabOptEvent(mContext, StatisticLog.DISCOVERPAGE_OPT_TYPE_PRAISE);
			}
		}
		
		/**
		 * Same entrance and author split as clickCellLog, recording the comment event instead.
		 */
		private void clickCommentLog(int Entrance) {
			if (Entrance == MyKmeUtil.EntranceType.personal.ordinal()) {
				String dynamicCustomerId = ((MemberDynamicData)tag).customerId;
				if (!EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), dynamicCustomerId, false)) {
					StatisticLog.onOtherPeoplePageOptEvent(mContext, StatisticLog.OTHERPEOPLEPAGE_OPT_TYPE_COMMENT);
				}else {
					StatisticLog.onMyKmePageOptEvent(mContext, StatisticLog.MYKMEPAGE_OPT_TYPE_COMMENT);
				}
			}else if (Entrance == MyKmeUtil.EntranceType.company.ordinal()){
				StatisticLog.onKTVHomePageOptEvent(mContext, StatisticLog.KTVHOMEPAGE_OPT_TYPE_COMMENT);
			}else if (Entrance == MyKmeUtil.EntranceType.discover.ordinal()) {
				StatisticLog.onDiscoverPageFriendTabOptEvent(mContext, StatisticLog.DISCOVERPAGE_OPT_TYPE_COMMENT);
			}
		}
		
		/**
		 * Only the discover entrance records a share event here.
		 */
		private void clickShareLog(int Entrance) {
			if (Entrance == MyKmeUtil.EntranceType.personal.ordinal()) {
				String dynamicCustomerId = ((MemberDynamicData)tag).customerId;
				if (!EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(), dynamicCustomerId, false)) {
				}
			}else if (Entrance == MyKmeUtil.EntranceType.company.ordinal()){
			}else if (Entrance == MyKmeUtil.EntranceType.discover.ordinal()) {
				StatisticLog.onDiscoverPageFriendTabOptEvent(mContext, StatisticLog.DISCOVERPAGE_OPT_TYPE_SHARE);
			}
		}

		public boolean isTableViewCell(){
			return mIsTableViewCell;
		}
		
		/**
		 * Returns null for table cells because their main layout is already installed as the
		 * cell's content.
		 */
		public ViewGroup getCellView(){
			return mIsTableViewCell ? null : mMainLayout;
		}

		/**
		 * Rebuilds both columns with extra spacing in pixels. The portrait loses its own left
		 * margin, which moves to the left column plus left, and it becomes 46 dp. top is added
		 * both to the gap above the portrait and to the right column's top margin, so the two stay
		 * aligned. For example, top = 10 adds 10 px to each.
		 */
		public void setCellMargin(int left,int top,int right ,int bottom){
			
			mMainLayout.removeAllViews();
			mSubLeftView.removeAllViews();
			
			LinearLayout.LayoutParams MarginViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (PortraitTopMargin+TopAndBottomMargin+top));
			mSubLeftView.addView(mGapViewAbovePortrait, MarginViewParams);
			FrameLayout.LayoutParams portraitViewParams = new FrameLayout.LayoutParams((int)(46*EvUIKit.getScreenDensity()), (int)(46*EvUIKit.getScreenDensity()));
			mSubLeftView.addView(mPortrait_iv, portraitViewParams);
			
			LinearLayout.LayoutParams LeftViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			LeftViewParams.setMargins((mIsTableViewCell ? (int)(LeftAndRightMargin/1.5f) : (LeftAndRightMargin/2)) +left,0,0,0);
			mMainLayout.addView(mLeftLayout, LeftViewParams);
			
			// Only mRightMainView is re-added, so the right column keeps its top line unless
			// removeHorizontalLine has already taken it out.
			mRightLayout.removeView(mRightMainView);
			LinearLayout.LayoutParams RightMainViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			RightMainViewParams.setMargins(MarginBetweenLR, TopAndBottomMargin+top, LeftAndRightMargin+right, TopAndBottomMargin);
			mRightLayout.addView(mRightMainView, RightMainViewParams);
			
			LinearLayout.LayoutParams RightViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mMainLayout.addView(mRightLayout, RightViewParams);
		}
		
		/**
		 * Removes the lines above the portrait and above the right column. Called after
		 * setCellMargin, the line is gone from the rebuilt gap view as well, because the same view
		 * object is re-added.
		 */
		public void removeHorizontalLine(){
			mGapViewAbovePortrait.removeView(mHorizontalLineAbovePortrait);
			mRightLayout.removeView(mRightHorizontalLink);
		}

		public int getTopAndBottomDefaultMargin() {
			return TopAndBottomMargin;
		}
		
		/**
		 * Keeps the tag in a field instead of the view system's tag. Every click handler and
		 * statistics method reads this field.
		 */
		@Override
		public void setTag(Object obj) {
			tag = obj;
		}
		
		@Override
		public Object getTag() {
			return tag;
		}
		

        /**
         * An empty or "0" count shows the praise label again; any other string is shown as it is.
         */
        public void setPariseCount(String count){
    		
    		TextView pariseCount = (TextView)mPraiseButtonLayout.findViewById(SHOW_PRAISE_COUNT_VIEW_ID);
    		
    		if (pariseCount != null) {
    			if (EvStringUtil.isEmpty(count) || EvStringUtil.isEqual("0", count, false)) {
                    pariseCount.setText("赞");
    			}else {
    				pariseCount.setText(count);
				}		
    		}
    	}
        
        /**
         * Grows the praise icon to 1.3 times its size and, with one reverse repeat, shrinks it
         * back, so the icon ends at its original size.
         */
        private void playAnimation() {
            ImageView pariseIcon = (ImageView)mPraiseButtonLayout.findViewById(SHOW_COUNT_IMAGE_VIEW_ID);
			
		   if (pariseIcon != null) {
			   EvBasicAnimation ani = new EvBasicAnimation();
				ani.setViewToAnimate(pariseIcon);
				ani.scaleXTo = 1.3f;
				ani.scaleYTo = 1.3f;
				ani.setRepeatMode(RepeatMode.Reverse);
				ani.setRepeatCount(1);
				ani.startAnimation();
		   }
		
		}
        
        /**
         * Same rule as setPariseCount for the comment label: an empty or "0" count shows the
         * comment label again.
         */
        public void setCommentCount(String count) {
            TextView commentCount = (TextView)mCommentButtonLayout.findViewById(SHOW_COMMENT_COUNT_VIEW_ID);
			
			if (commentCount != null) {
    			if (EvStringUtil.isEmpty(count) || EvStringUtil.isEqual("0", count, false)) {
                    commentCount.setText("评论");
    			}else {
    				commentCount.setText(count);
				}		
    		}
			
		}
		
		/**
		 * Setting null does not disable clicks; the next click installs the default listener
		 * again.
		 */
		public void setOnClickContentListener(OnClickCellListener listener) {
			mOnClickElementListener = listener;
		}
		
		public void setCallBackListener(IOnEventListener listener) {
			mOnCallBackListener = listener;
		}
		
		public void setOnClickCellButtonListener(OnClickCellButtonListener listener) {
			mOnClickCellButtonListener = listener;
		}
		
		public EvImageView getPortraitView() {
			return mPortrait_iv;
		}
		
		public void LoadPortraitFromUrl(final String Url) {
			LoadImg(mPortrait_iv, Url, true, false);
		}
		
		public ImageView getLocationLogo() {
			return mLocationLogo_iv;
		}
		
		public TextView getNameOrLocationView() {
			return mLocationOrName_tv;
		}
		
		public TextView getEventTimeView() {
			return mTime_tv;
		}
		
		/**
		 * Makes the view visible as a side effect. Call it only for entries that show this text.
		 */
		public LinkTextView getSayView() {
			mSayView.setVisibility(View.VISIBLE);
			return mSayView;
		}
		
		public LinkTextView getContentView() {
			mContent_tv.setVisibility(View.VISIBLE);
			return mContent_tv;
		}
		
		public View getCommentButtonLayout() {
			return mCommentButtonLayout;
		}
		
		public View getPraiseButtonLayout() {
			return mPraiseButtonLayout;
		}
		
		public View getShareButtonLayout() {
			return mShareButtonLayout;
		}
		
		/**
		 * Hiding uses GONE, so the bar's 40-dp minimum height is given back to the layout.
		 */
		public void hideMenuBtn(boolean HideState) {
			if (HideState == true) {
				mBottomLayout.setVisibility(View.GONE);
			}else {
				mBottomLayout.setVisibility(View.VISIBLE);
			}
		}
				
	}
	
	/**
	 * The super constructor runs SignInCell's private init first, and only then does this class's
	 * private init fill mReservedLayout. The two private init methods do not override each other.
	 */
	public static class ShowImgCell extends SignInCell {
		
		protected EvImageView  mEventImage = null;
		protected ImageView mPlayMusicButton = null;
		
		public ShowImgCell(Context context, int reuseIdentifier,
				boolean isTableViewCell, PersonalEventCellParams params) {
			super(context, reuseIdentifier, isTableViewCell, params);			
			init(context);
		}
		
		private void init(Context context) {

			// The play button starts hidden above the image. ShareMusicCell makes it visible and
			// gives it a click handler.
			mPlayMusicButton = new EvImageView(context);
			mPlayMusicButton.setVisibility(View.GONE);
			mReservedLayout.setOrientation(LinearLayout.VERTICAL);
			mReservedLayout.setPadding(ConvertToDIP(10), ConvertToDIP(5), ConvertToDIP(10), ConvertToDIP(10));
			
			LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			mReservedLayout.addView(mPlayMusicButton, playParams);
			
			mEventImage = new EvImageView(context);
			// The default box is 250×157 dp. checkImageViewSetting later changes only its width.
			LinearLayout.LayoutParams eventImageParams = new LinearLayout.LayoutParams((int)(DYNAMIC_IMAGE_WIDTH_IN_DP * EvUIKit.getScreenDensity()),
					                                                        (int)(DYNAMIC_IMAGE_HEIGHT_IN_DP * EvUIKit.getScreenDensity()));
			eventImageParams.setMargins(0, ConvertToDIP(5), 0, 0);
			mEventImage.setScaleType(DYNAMIC_IMAGE_SCALETYPE);
			mEventImage.setImageResource(R.drawable.event_image_default);
			
			mReservedLayout.addView(mEventImage,eventImageParams);
			
			// Uses the same lazy fallback to mDefaultOnClickCellListener as the portrait and the
			// whole cell.
			mEventImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnClickElementListener == null) {
						mOnClickElementListener = mDefaultOnClickCellListener;
					}
					mOnClickElementListener.OnClickEventImage(v, tag);
				}
			});
		}
		
		/**
		 * Resets the size and scale type first, so a reused cell does not keep the width or crop
		 * mode from its previous image before the new bitmap arrives.
		 */
		public void LoadEventImageFromUrl(final String Url) {	
			resetEventImageSetting();
			LoadImg(mEventImage, Url, false, true);		
		}
		
		public ImageView getEventImageView() {
			return mEventImage;
		}
		
		/**
		 * Restores the default 250×157 dp size. It does nothing before layout parameters exist.
		 */
		public void resetEventImageSize(){
			if (mEventImage != null && mEventImage.getLayoutParams() != null) {
				((LinearLayout.LayoutParams)mEventImage.getLayoutParams()).width = (int)(DYNAMIC_IMAGE_WIDTH_IN_DP * EvUIKit.getScreenDensity());
				((LinearLayout.LayoutParams)mEventImage.getLayoutParams()).height = (int)(DYNAMIC_IMAGE_HEIGHT_IN_DP * EvUIKit.getScreenDensity());
			}
		
		}
		
		public void resetEventImageScaleType() {
			if (mEventImage != null) {
				mEventImage.setScaleType(DYNAMIC_IMAGE_SCALETYPE);
			}
		}
		
		public void resetEventImageSetting() {
		    resetEventImageSize();
		    resetEventImageScaleType();
		}
		
	}
	
/**
 * Adds only behaviour to the play button created by ShowImgCell: it makes the button clickable and
 * visible, sets its image, and routes clicks to OnClickPlayMusicBtn. The default for that method
 * opens the record-play page for the tag's recordId.
 */
public static class ShareMusicCell extends ShowImgCell {
	public ShareMusicCell(Context context, int reuseIdentifier,
			boolean isTableViewCell, PersonalEventCellParams params) {
		super(context, reuseIdentifier, isTableViewCell, params);
		init(context);
	}
	
	private void init(Context context) {
		mPlayMusicButton.setClickable(true);
		mPlayMusicButton.setBackgroundResource(R.drawable.img_btn_play_record);
		mPlayMusicButton.setVisibility(View.VISIBLE);
		mPlayMusicButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				if (mOnClickElementListener == null) {
					mOnClickElementListener = mDefaultOnClickCellListener;
				}
				mOnClickElementListener.OnClickPlayMusicBtn(v,tag);
				
			}
		});
	}
	
	public ImageView getImageButton() {
		return mPlayMusicButton;
	}
}

}
