/*
 * Shows a company's home page: a full-height pager of its pictures under a title bar, and a bottom
 * panel with the name, address, offers and entries for details, booking, room binding, the talent
 * list and the map. onCreate sizes the views from the visible window and builds the slide
 * animations from those sizes. It then registers the D620 follow listener and starts one
 * background task. That task fetches company info and config (D574, D016) in an order set by the
 * page parameter, then the pictures (D576). It stores them in mKtvInfo, mCompanyConfig,
 * mKtvDetails and mPicInfoList, and posts refreshView and pager updates to the UI thread. Tapping
 * a picture slides the title and panel out or back; back either slides them in again or animates
 * the page out and finishes the pages opened above the one in front when this page was created.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.PopupMenu;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.CommonUI.view.pagerindicator.ImagePageIndicator;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.FollowedCompanyInfo;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.Company.data.DataHelper;
import com.cynonex.MobileKTV.Company.widget.CallKtvMenu;
import com.cynonex.MobileKTV.Company.widget.KtvPictureInfo;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.ShareEditUtil;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.DataTransform;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KtvHomePage extends AppPage
{

	private static final String TAG = KtvHomePage.class.getSimpleName();
	private static final boolean DEBUG = false;

	// 如果没绑定（或切换的）包房没有对应的商家，也显示二维码入口
	private static final boolean SHOW_QRCODE_ENTRY_IF_NOT_BINDED_COMPANY = true;

	/**
	 * Duration in milliseconds of each slide animation built in initAnimation.
	 */
	private static final int ANIMATION_DURATION = 300;

	/**
	 * The page's parameter; created without a tab index, requestCreatePage gives it the caller's.
	 * A page created with any other parameter shows the company of the bound room.
	 */
	public static class KtvHomePageParam extends AppPage.AppPageParam
	{
		/**
		 * When set, the bottom view is shown and, if id is null, this code picks the company whose
		 * config is fetched first.
		 */
		public String companyCode;
		public String id; // 收藏夹传的公司ID
		/**
		 * Loaded into the first pager page in place of the first fetched picture, so a picture can
		 * show before D576 answers.
		 */
		public String companyPicUrl;
		/**
		 * ORed with the local follow table in isFollowed, and updated by local unfollows and by
		 * D620 answers.
		 */
		public boolean isFollowed; // 列表中已关注

		public KtvHomePageParam()
		{
			super(EvPage.TabIndexInvalid);
		}
	}

	/**
	 * Opens the page on the caller's tab; bottomView may be null (web pages).
	 */
	public static void requestCreatePage(AppPage curPage, KtvHomePageParam param, KTVAppBottomView bottomView)
	{
		// The new page joins the calling page's tab, so the pages it opens later through
		// getTabIndex() use that tab too.
		param.tabIndex = curPage.getTabIndex();
		curPage.getOwnerController().requestCreate(KtvHomePage.class, param);
	}

	/**
	 * Filled by requestCompanyConfig from the D016 answer; its companyId links a company code to
	 * the id used for D574.
	 */
	public static class CompanyConfig
	{
		public boolean enableDaRen;
		public String companyId;
	}

	private Context mContext;
	/**
	 * Never null after onCreate; a default param, with null id and code, makes the task use the
	 * bound room's company code.
	 */
	KtvHomePageParam mPageParam;

	private RelativeLayout mTitleLayout = null;
	protected ImageView mTitleBackBtn = null;
	protected ImageView mTitleMoreBtn = null;

	private CompanyConfig mCompanyConfig;
	/**
	 * Raw D574 answer, kept so setYouHuiLayout can read its offer records and the adurl attribute
	 * after the task ends.
	 */
	private PacketInfo mKtvDetails;
	/**
	 * Null until D574 succeeds; most click handlers do nothing while it is null.
	 */
	private KtvInfo mKtvInfo;
	/**
	 * Null until D576 returns at least one record; it is assigned only on the UI thread, and the
	 * pager shows a single page while it is null.
	 */
	private List<KtvPictureInfo> mPicInfoList;

	private ImageView mLogo;
	private ViewPager mKtvPicViewFlow;
	private ImagePageIndicator mFlowIndicator;

	private TextView mKtvNameTextView;

	private View mEnterKtvDetails;

	private View mBookRoom;
	private View mDaRenBang;

	private LinearLayout mYouHuiLayout;

	private View mMapAddress;

	private TextView mAddress;

	private View mMapAddressAndBookLayout;

	/**
	 * Single background task; requestKtvDetails cancels the previous one before replacing it, and
	 * onDestroy cancels it.
	 */
	private AsyncTaskCompat<Object, Object, Boolean> mRequestKtvDetaislTask;

	/**
	 * Created on the first share and reused; getShareEditPageParam refreshes its company fields
	 * each time.
	 */
	private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;

	/**
	 * Visible window height minus the bottom view's measured height, and the window width; set in
	 * onCreate before initView, which sizes the pager and bottom panel from them.
	 */
	private int mContentViewHeight;
	private int mContentViewWidth;

	/**
	 * Top margins that put the flow indicator just above the bottom panel while it is shown, or
	 * just above the content bottom while it is hidden; computed in initFlowIndicator.
	 */
	private int mFlowIndicatorMarginTopSlideIn;
	private int mFlowIndicatorMarginTopSlideOut;

	protected LinearLayout mBindRoomLayout;
	protected ImageView mBindRoomIcon;
	protected TextView mBindRoomMainLabel;
	protected TextView mBindRoomSubLabel;

	private ViewGroup mBottomLayout;
	/**
	 * Capped at half the content height in initBottomLayout; the bottom slide animations move the
	 * panel by this many pixels, a value read when initAnimation builds them.
	 */
	private int mBottomLayoutHeight;
	private int mBottomLayoutWidth;

	private Animation mTitleLayoutSlideUp;
	private Animation mTitleLayoutSlideDown;
	private Animation mBottomLayoutSlideUp;
	private Animation mBottomLayoutSlideDown;
	/**
	 * Same motion as mBottomLayoutSlideDown, but its end finishes the pages above mFromPage.
	 */
	private Animation mBottomLayoutPageOut;

	/**
	 * True while a picture tap has slid the title and bottom panel out of view; pageOut then
	 * slides them back instead of leaving.
	 */
	private boolean mIsSlideOut = false;

	/**
	 * Set by requestCompanyInfo on error code 14 or 15; refreshView then removes the company from
	 * the local follow table.
	 */
	private boolean mCompanyNotExist = false;

	protected PopupMenu mMenu;

	/**
	 * Handshake with mFirstPageInAnimation: of the first page-in animation and a failed task,
	 * whichever finishes second calls refreshView, and the first to finish only sets this flag.
	 */
	private boolean mEnableRefreshView = false;

	private boolean mFirstPageInAnimation = true;

	/**
	 * The page in front when this one was created; returnToFromPage finishes the pages stacked
	 * above it.
	 */
	EvPageBase mFromPage;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{
		super.onCreate(param);
		// Records the owner's foreground page at creation time, the page pageOut later returns to.
		saveFromPage();

		mContext = getContext();

		// Any other param type falls back to an empty param, which selects the bound room's
		// company.
		mPageParam = (param instanceof KtvHomePageParam) ? (KtvHomePageParam)param : new KtvHomePageParam();

		setContentView(R.layout.page_ktv_home);
		setTopViewVisible(false);

		// Stays 0 when the bottom view is hidden, so the content area then takes the full visible
		// height.
		int bottomViewHeight = 0;
		if (mPageParam.companyCode != null)
		{
			setBottomViewVisible(true);
			bottomViewHeight = m_bottomView.getMeasuredHeight();
		}
		else
		{
			setBottomViewVisible(false);
		}

		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mTitleBackBtn = (ImageView)findViewById(R.id.image_back);
		mTitleMoreBtn = (ImageView)findViewById(R.id.image_more);
		mTitleLayout.setOnClickListener(mOnClickTitleListener);
		mTitleBackBtn.setOnClickListener(mOnClickTitleListener);
		mTitleMoreBtn.setOnClickListener(mOnClickTitleListener);

		mBottomLayout = (ViewGroup)findViewById(R.id.bottom_layout);
		mLogo = (ImageView)findViewById(R.id.logo);
		mKtvPicViewFlow = (ViewPager)findViewById(R.id.ktv_pic_flow);
		mFlowIndicator = (ImagePageIndicator)findViewById(R.id.flow_indicator);
		mKtvNameTextView = (TextView)findViewById(R.id.name);
		mEnterKtvDetails = findViewById(R.id.enter_ktv_details);

		mBookRoom = findViewById(R.id.book_room);
		mBindRoomLayout = (LinearLayout)findViewById(R.id.bind_room);
		mBindRoomIcon = (ImageView)findViewById(R.id.bind_room_icon);
		mBindRoomMainLabel = (TextView)findViewById(R.id.bind_room_main_label);
		mBindRoomSubLabel = (TextView)findViewById(R.id.bind_room_sub_label);

		mDaRenBang = findViewById(R.id.da_ren_bang);
		mYouHuiLayout = (LinearLayout)findViewById(R.id.youhui_layout);
		mMapAddress = findViewById(R.id.map_address);
		mAddress = (TextView)findViewById(R.id.address);
		mMapAddressAndBookLayout = findViewById(R.id.map_address_and_book_layout);

		mBindRoomLayout.setBackgroundDrawable(Utils.getStateListDrawableForDiange());
		mMapAddress.setBackgroundDrawable(Utils.getStateListDrawableForLocation());
		mBookRoom.setBackgroundDrawable(Utils.getStateListDrawableForBook());

		// The content size comes from the window's visible display frame; for example, a frame
		// from 0 to 1920 px with a 150 px bottom view gives mContentViewHeight 1770.
		Rect outRect = new Rect();
		getOwnerController().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		mContentViewHeight = outRect.bottom - outRect.top - bottomViewHeight;
		mContentViewWidth = outRect.right - outRect.left;

		// Order matters: initView measures the bottom panel into mBottomLayoutHeight, which the
		// TranslateAnimations built by initAnimation capture as fixed pixel offsets.
		initView();
		initAnimation();

		// Registered before the menu can send any follow request; removed in onDestroy.
		DataProxy.getInstance().addDataEventListener(mFollowDataListener, "D620");
		// The fetch runs in parallel with the page-in animation started by pageIn below.
		requestKtvDetails();

		prepareSelfPageAnimation();
		pageIn();
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason)
	{
		super.onResume(reason);
	}

	private void initView()
	{
		initKtvPicFlowView();

		// Shows the name and address stored for a followed company at once, before D574 answers;
		// with a null or unknown id the default name and an empty address show.
		FollowedCompanyInfo companyInfo = DataHelper.getFollowedCompany(mContext, mPageParam.id);
		if (companyInfo != null)
		{
			mKtvNameTextView.setText(companyInfo.name);
			mAddress.setText(companyInfo.address);
		}
		else
		{
			mKtvNameTextView.setText(R.string.default_company_name);
			mAddress.setText("");
		}

		mEnterKtvDetails.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Details open only after D574 has filled mKtvInfo; earlier taps are ignored.
				if (mKtvInfo != null)
				{
					KtvDetailsPage.KtvDetailsPageParam pageParam = new KtvDetailsPage.KtvDetailsPageParam(getTabIndex());
					pageParam.ktvInfo = mKtvInfo;
					getOwnerController().requestCreate(KtvDetailsPage.class, pageParam);
				}
			}
		});

		if (SHOW_QRCODE_ENTRY_IF_NOT_BINDED_COMPANY)
		{
			// The booking entry is always visible here and opens the booking page; refreshView
			// replaces this listener with a phone call menu when the company does not allow
			// booking.
			mBookRoom.setVisibility(View.VISIBLE);
			mBookRoom.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mKtvInfo != null)
					{
						BookRoomMainPage.BookRoomMainPageParam pageParam = new BookRoomMainPage.BookRoomMainPageParam(getTabIndex());
						pageParam.orderId = null;
						pageParam.ktvInfo = mKtvInfo;
						getOwnerController().requestCreate(BookRoomMainPage.class, pageParam);
					}
				}
			});
		}

		mBindRoomLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A bound room goes to song picking; otherwise the room's code is scanned first.
				if (EvAppState.getInstance().getStbState().isBindRoom())
				{
					((KTVAppBottomView)m_bottomView).setCheckedTab(HomeActivity.TabIndex.PickSong.ordinal(), true);
				}
				else
				{
					KTVTool.JumpToQrcodeScanPage(getOwnerController(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
				}
			}
		});

		// Hidden until refreshView finds enableDaRen in the company config.
		mDaRenBang.setVisibility(View.GONE);
		mDaRenBang.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mKtvInfo != null)
				{
					TalentWebviewPage.TalentWebviewPageParam param = new TalentWebviewPage.TalentWebviewPageParam(getTabIndex());
					param.companyCode = mKtvInfo.companyCode;
					getOwnerController().requestCreate(TalentWebviewPage.class, param);
				}
			}
		});

		mMapAddress.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mKtvInfo != null)
				{
					KtvMapViewActivity.KtvInfo ktvInfo = new KtvMapViewActivity.KtvInfo();
					ktvInfo.ktvId = mKtvInfo.ktvId;
					ktvInfo.ktvName = mKtvInfo.ktvName;
					ktvInfo.ktvPhone = mKtvInfo.ktvPhone;
					ktvInfo.ktvAddress = mKtvInfo.ktvAddress;
					ktvInfo.ktvLatitude = mKtvInfo.ktvLatitude;
					ktvInfo.ktvLongitude = mKtvInfo.ktvLongitude;
					// The map activity gets the current follow state, taken from the page flag or
					// the local table.
					ktvInfo.isFollowed = isFollowed();

					Intent intent = new Intent(getContext(), KtvMapViewActivity.class);
					intent.putExtra("ktv", ktvInfo);
					startActivityForResult(intent, 0, null);
				}
			}
		});

		// Measured after the texts above are set, so the panel's height includes the stored name
		// and address; the indicator margins depend on that height.
		initBottomLayout();
		initFlowIndicator();
	}

	private void pageIn()
	{
		// Hidden while the panel slides up; the slide-up end handler moves it and shows it again.
		mFlowIndicator.setVisibility(View.INVISIBLE);
		mTitleLayout.startAnimation(mTitleLayoutSlideDown);
		mBottomLayout.startAnimation(mBottomLayoutSlideUp);
	}

	private void pageOut()
	{
		// Back while the panels are slid out only brings them back; a second back press leaves the
		// page.
		if (mIsSlideOut)
		{
			mIsSlideOut = false;
			pageIn();
		}
		else
		{
			// The bottom page-out animation finishes the pages at its end; the title's slide runs
			// alongside it.
			mTitleLayout.startAnimation(mTitleLayoutSlideUp);
			mBottomLayout.startAnimation(mBottomLayoutPageOut);
		}
	}

	private void initAnimation()
	{
		// Moves the title up by its own height; at the end it is set GONE, so it stays hidden
		// after the animation.
		mTitleLayoutSlideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		mTitleLayoutSlideUp.setDuration(ANIMATION_DURATION);
		mTitleLayoutSlideUp.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mTitleLayout.setVisibility(View.GONE);
			}
		});

		// Reverse motion, from one title height above back into place; the title is made visible
		// as the animation starts.
		mTitleLayoutSlideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mTitleLayoutSlideDown.setDuration(ANIMATION_DURATION);
		mTitleLayoutSlideDown.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				mTitleLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});

		// The panel rises from mBottomLayoutHeight pixels below its place (for example 500 px)
		// back to it.
		mBottomLayoutSlideUp = new TranslateAnimation(0, 0, mBottomLayoutHeight, 0);
		mBottomLayoutSlideUp.setDuration(ANIMATION_DURATION);
		mBottomLayoutSlideUp.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mBottomLayout.setVisibility(View.VISIBLE);
				mFlowIndicator.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// With the panel back in place, the indicator moves to sit above it.
				setFlowIndicatorTopMargin(mFlowIndicatorMarginTopSlideIn);
				postFlowIndicatorVisible();
				
				// Only the first page-in takes part in the refresh handshake with onPostExecute;
				// later slide-ups from picture taps skip it.
				if( mFirstPageInAnimation )
				{
					mFirstPageInAnimation = false;
					
					if(mEnableRefreshView)
					{
						refreshView();
					}
					else
					{
						mEnableRefreshView = true;
					}
				}
			}
		});

		// Hides the panel downward; at the end the indicator drops to the lower margin.
		mBottomLayoutSlideDown = new TranslateAnimation(0, 0, 0, mBottomLayoutHeight);
		mBottomLayoutSlideDown.setDuration(ANIMATION_DURATION);
		mBottomLayoutSlideDown.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mFlowIndicator.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mBottomLayout.setVisibility(View.GONE);
				setFlowIndicatorTopMargin(mFlowIndicatorMarginTopSlideOut);
				postFlowIndicatorVisible();
			}
		});

		mBottomLayoutPageOut = new TranslateAnimation(0, 0, 0, mBottomLayoutHeight);
		mBottomLayoutPageOut.setDuration(ANIMATION_DURATION);
		mBottomLayoutPageOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mFlowIndicator.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mBottomLayout.setVisibility(View.GONE);
				// Finishes the pages above mFromPage once the panel is out of view.
				returnToFromPage();
			}
		});
	}

	/**
	 * Uses a new Handler on the calling thread, which is the UI thread for the animation
	 * callbacks, so the indicator is shown in a later message rather than inline.
	 */
	private void postFlowIndicatorVisible()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				mFlowIndicator.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Runs on the UI thread, posted by the task or called from the first page-in handshake; it can
	 * run more than once, with or without company info.
	 */
	private void refreshView()
	{
		// The talent entry shows only when D016 succeeded with darenflag "0".
		if (mCompanyConfig != null && mCompanyConfig.enableDaRen)
		{
			mDaRenBang.setVisibility(View.VISIBLE);
		}
		else
		{
			mDaRenBang.setVisibility(View.GONE);
		}

		if (mKtvInfo == null)
		{
			// With no info, the map and booking row and the menu button are hidden, and the bottom
			// panel and indicator are measured again because the panel's content changed.
			mMapAddressAndBookLayout.setVisibility(View.GONE);
			mTitleMoreBtn.setVisibility(View.INVISIBLE);
			initBottomLayout();
			initFlowIndicator();
			setFlowIndicatorTopMargin(mFlowIndicatorMarginTopSlideIn);

			if (mCompanyNotExist)
			{
				// The company id came back as not existing (error 14 or 15), so it is dropped from
				// the local follow table.
				DataHelper.removeFollowedCompany(mContext, getCompanyId());
			}
		}
		else
		{
			displayImage(mKtvInfo.logoUrl, mLogo);

			mKtvNameTextView.setText(mKtvInfo.ktvName);
			mAddress.setText(mKtvInfo.ktvAddress);

			// With enableBook, the booking-page listener from initView stays; otherwise the same
			// button opens a call menu with the company phone.
			if (SHOW_QRCODE_ENTRY_IF_NOT_BINDED_COMPANY && mKtvInfo.enableBook)
			{
				// 没绑定时已经设置了OnClickListener
			}
			else
			{
				mBookRoom.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CallKtvMenu callKtvMenu = new CallKtvMenu(getContext());
						callKtvMenu.setPhoneNumber(mKtvInfo.ktvPhone);
						callKtvMenu.show();
					}
				});
			}

			// Adds one row for each offer record in the D574 answer.
			setYouHuiLayout();
		}
	}

	private void initKtvPicFlowView()
	{
		// The pager fills the whole content area computed in onCreate.
		ViewGroup.LayoutParams lp = mKtvPicViewFlow.getLayoutParams();
		if (lp == null)
		{
			lp = new ViewGroup.LayoutParams(mContentViewWidth, mContentViewHeight);
		}
		else
		{
			lp.width = mContentViewWidth;
			lp.height = mContentViewHeight;
		}
		mKtvPicViewFlow.setLayoutParams(lp);

		mKtvPicViewFlow.setAdapter(new PagerAdapter()
		{
			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// Each page is a new view that toggles both panels when tapped, so any picture
				// acts as the show/hide switch.
				ImageView imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (mIsSlideOut)
						{
							mIsSlideOut = false;
							mTitleLayout.startAnimation(mTitleLayoutSlideDown);
							mBottomLayout.startAnimation(mBottomLayoutSlideUp);
						}
						else
						{
							mIsSlideOut = true;
							mTitleLayout.startAnimation(mTitleLayoutSlideUp);
							mBottomLayout.startAnimation(mBottomLayoutSlideDown);
						}
					}
				});
				imageView.setImageResource(R.drawable.company_default_pic);

				// Page 0 prefers the picture URL passed in by the caller; with no such URL and no
				// list yet it stays as the default drawable.
				if (position == 0 && mPageParam.companyPicUrl != null)
				{
					displayImage(mPageParam.companyPicUrl, imageView);
				}
				else if (mPicInfoList != null)
				{
					displayImage(mPicInfoList.get(position).picUrl, imageView);
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View)object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public int getItemPosition(Object object)
			{
				// POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how the
				// single default page is replaced by the fetched list.
				return POSITION_NONE;
			}

			@Override
			public int getCount()
			{
				// One page while no pictures are known; for example, 3 pages once D576 has
				// returned 3 records.
				return (mPicInfoList == null) ? 1 : mPicInfoList.size();
			}
		});
		mFlowIndicator.setViewPager(mKtvPicViewFlow);
	}

	/**
	 * Loads asynchronously through EvImageLoader; on a failed or null result the view keeps its
	 * current image, such as the default drawable.
	 */
	private void displayImage(String url, final ImageView imageView)
	{
		ImageLoadParam loaderData = new ImageLoadParam();
		loaderData.url = url;
		loaderData.listener = new IOnImageLoadListener()
		{
			@Override
			public void onLoad(ImageLoadResult result)
			{
				if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success)
				{
					imageView.setImageBitmap(result.bitmap);
				}
			}
		};
		EvImageLoader.getInstance().DisplayImage(loaderData);
	}

	private void initBottomLayout()
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mBottomLayout.getLayoutParams();
		if (lp == null)
		{
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		// Measured with an unspecified size to get the panel's natural height.
		mBottomLayout.measure(0, 0);
		final int height = mBottomLayout.getMeasuredHeight();
		final int width = mBottomLayout.getMeasuredWidth();

		// Capped at half the content height: with 1000 px of content and a natural height of 600
		// px, the panel is 500 px tall and its top margin is 500 px.
		mBottomLayoutHeight = Math.min(mContentViewHeight / 2, height);
		mBottomLayoutWidth = width;

		lp.topMargin = mContentViewHeight - mBottomLayoutHeight;
		mBottomLayout.setLayoutParams(lp);
	}

	private void initFlowIndicator()
	{
		mFlowIndicator.measure(0, 0);
		int height = mFlowIndicator.getMeasuredHeight();
		int space = mContext.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);

		// Worked example: content 1000, panel 500, indicator 20 and spacing 16 give 464 with the
		// panel shown and 964 with it hidden.
		mFlowIndicatorMarginTopSlideIn = mContentViewHeight - mBottomLayoutHeight - height - space;
		mFlowIndicatorMarginTopSlideOut = mContentViewHeight - height - space;
	}

	private void setFlowIndicatorTopMargin(int topMargin)
	{
		// The cast assumes the indicator sits in a RelativeLayout; with no layout params yet,
		// nothing changes.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFlowIndicator.getLayoutParams();
		if (lp != null)
		{
			lp.topMargin = topMargin;
			mFlowIndicator.setLayoutParams(lp);
			mFlowIndicator.invalidate();
		}
	}

	/**
	 * Back plays the page-out sequence; more opens the popup menu, created once and then reused.
	 * Clicks on the title bar itself match neither case.
	 */
	private View.OnClickListener mOnClickTitleListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.image_back:
				{
					pageOut();
				}
					break;
				case R.id.image_more:
				{
					if (mMenu == null)
					{
						mMenu = new KtvHomeMenu(mContext);
					}
					mMenu.show();
				}
					break;
			}
		}
	};

	/**
	 * followed is the state captured in show(), and a click on the follow button asks for the
	 * opposite of it. Every click, including cancel, hides the menu.
	 */
	class KtvHomeMenu extends PopupMenu implements View.OnClickListener
	{
		private Button followSwitch;
		private Button shareBtn;
		private Button feedbackBtn;
		private Button cancelBtn;
		private Context context;
		private boolean followed;

		public KtvHomeMenu(Context context)
		{
			super(context);
			this.context = context;
			View view = LayoutInflater.from(context).inflate(R.layout.menu_ktv_home_page, null);
			followSwitch = (Button)view.findViewById(R.id.follow_switch);
			followSwitch.setOnClickListener(this);
			shareBtn = (Button)view.findViewById(R.id.share_btn);
			shareBtn.setOnClickListener(this);
			feedbackBtn = (Button)view.findViewById(R.id.feedback_btn);
			feedbackBtn.setOnClickListener(this);
			cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
			cancelBtn.setOnClickListener(this);
			setContentView(view);
		}

		@Override
		public void onClick(View v)
		{
			if (v == shareBtn)
			{
				// Sharing needs mKtvInfo, since getShareEditPageParam reads its name.
				if (mKtvInfo != null)
				{
					ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_COMPANY_INFO, false,
							mOnSelectShareTypeListener);
				}
			}
			else if (v == feedbackBtn)
			{
				String companyId = getCompanyId();
				if (companyId != null)
				{
					KtvFeedbackPage.KtvFeedbackPageParam param = new KtvFeedbackPage.KtvFeedbackPageParam(getTabIndex());
					param.companyId = companyId;
					getOwnerController().requestCreate(KtvFeedbackPage.class, param);
				}
			}
			else if (v == followSwitch)
			{
				// When mKtvInfo is null, the button is visible only if the company is already
				// followed, so this path then asks to unfollow, which does not read mKtvInfo.
				setFollowed(!followed);
			}

			hide();
		}

		@Override
		public void show()
		{
			if (isFollowed())
			{
				followSwitch.setText("取消关注");
				followSwitch.setVisibility(View.VISIBLE);
				followed = true;
			}
			else
			{
				// Not followed and no info: the button hides, since following through the local
				// table copies mKtvInfo's fields.
				if (mKtvInfo == null)
				{
					followSwitch.setVisibility(View.GONE);
				}
				else
				{
					followSwitch.setText("关注商家");
					followSwitch.setVisibility(View.VISIBLE);
				}
				followed = false;
			}
			super.show();
		}
	}

	/**
	 * Fills mShareEditPageParam instead of returning it; callers set weiboType on it afterwards.
	 * mKtvInfo must be non-null.
	 */
	private void getShareEditPageParam()
	{
		if (mShareEditPageParam == null)
		{
			mShareEditPageParam = new ShareEditPage.ShareEditPageParam(this.getTabIndex());

			mShareEditPageParam.shareCompanyParam = new ShareEditUtil.ShareCompanyParam();
		}

		// The id comes from the page param, so it is null when the page was opened by company
		// code.
		mShareEditPageParam.shareCompanyParam.companyId = mPageParam.id;
		mShareEditPageParam.shareCompanyParam.companyName = mKtvInfo.ktvName;
		mShareEditPageParam.shareSrcType = EvShare.ShareDataType.SRC_TYPE_COMPANY_INFO;

		if (mPicInfoList != null && mPicInfoList.size() > 0)
		{
			mShareEditPageParam.picUrl = mPicInfoList.get(0).picUrl;
		}
		else
		{
			mShareEditPageParam.picUrl = null;
		}
	}

	/**
	 * Shares at once when already logged in to the chosen service; otherwise it logs in first,
	 * shares only on success and shows a toast on failure.
	 */
	private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = new ShareTypeSelectView.IOnSelectShareTypeListener()
	{
		@Override
		public void onSelected(EvShare.EvWeiboType type)
		{
			EvLog.i(TAG, "type=" + type.name());

			if (!EvShare.isLogin(type))
			{
				EvShare.Login(type, new WeiboLoginListener()
				{
					@Override
					public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType type, boolean success)
					{
						if (success)
						{
							getShareEditPageParam();
							mShareEditPageParam.weiboType = type;
							SharePreProcessor.getInstance().preProcessShare(mShareEditPageParam);
						}
						else
						{
							EvToast.show(mContext, "微博登录失败！");
							EvLog.w(TAG, "weibo login fail!");
						}
					}
				});
			}
			else
			{
				getShareEditPageParam();
				mShareEditPageParam.weiboType = type;
				SharePreProcessor.getInstance().preProcessShare(mShareEditPageParam);
			}
		}
	};

	/**
	 * Followed when the list said so or the local follow table holds the company.
	 */
	private boolean isFollowed()
	{
		return mPageParam.isFollowed || DataHelper.isFollowedCompany(mContext, getCompanyId());
	}

	/**
	 * A logged-in member follows through the data centre (D620); otherwise the follow is kept in
	 * the local table, which holds at most DataHelper.getFollowedCompanyMaxCount() companies.
	 */
	private void setFollowed(boolean follow)
	{
		// A customer id marks a logged-in member; for that member the result arrives later in
		// mFollowDataListener.
		if (EvAppState.getInstance().getCustomerState().getCustomID() != null)
		{
			RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "D620";
			// "0" asks to follow and "1" to unfollow; exMsg carries the requested state as a
			// Boolean.
			requestParam.mRequestMap.put("type", follow ? "0" : "1");
			requestParam.mRequestMap.put("companyid", getCompanyId());
			requestParam.exMsg = Boolean.valueOf(follow);
			DataProxy.getInstance().requestData(requestParam);
		}
		else if (!follow)
		{
			// A local unfollow clears the page flag too, since isFollowed ORs it with the table.
			mPageParam.isFollowed = false;
			DataHelper.removeFollowedCompany(mContext, getCompanyId());
			EvToast.show(mContext, R.string.unfollow_success_hint, Toast.LENGTH_SHORT);
		}
		else
		{
			FollowedCompanyInfo companyInfo = new FollowedCompanyInfo();
			companyInfo.companyId = mKtvInfo.ktvId;
			companyInfo.name = mKtvInfo.ktvName;
			companyInfo.address = mKtvInfo.ktvAddress;
			companyInfo.phone = mKtvInfo.ktvPhone;

			// On false, the toast shows the limit from getFollowedCompanyMaxCount formatted into
			// the message.
			if (DataHelper.addFollowedCompany(mContext, companyInfo))
			{
				EvToast.show(mContext, R.string.follow_success_hint, Toast.LENGTH_SHORT);
			}
			else
			{
				EvToast.show(mContext, mContext.getResources().getString(R.string.follow_failed_hint_format,
						DataHelper.getFollowedCompanyMaxCount()));
			}
		}
	}

	private IDataListener mFollowDataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
			// Only packets carrying a Boolean in mExObject are handled as follow answers; any
			// other packet is ignored.
			if (recvInfo == null || !(recvInfo.mExObject instanceof Boolean))
			{
				return;
			}
			if (nErrorCode == 0)
			{
				boolean follow = (Boolean)recvInfo.mExObject;
				// A server-side unfollow also removes any local copy, so isFollowed turns false.
				mPageParam.isFollowed = follow;
				if (!follow)
				{
					DataHelper.removeFollowedCompany(mContext, getCompanyId());
				}
				EvToast.show(mContext, follow ? R.string.follow_success_hint : R.string.unfollow_success_hint,
						Toast.LENGTH_SHORT);
			}
			else
			{
				EvToast.show(mContext, recvInfo.mErrorMsg);
			}
		}
	};

	@Override
	protected String getTitleText()
	{
		return "商家首页";
	}

	@Override
	protected String getPageName()
	{
		return "场所详情页面";
	}

	@Override
	protected boolean onBackKeyClick()
	{
		// Returning true consumes the key; the page leaves through the page-out animation instead.
		pageOut();

		return true;
	}

	@Override
	protected void onDestroy()
	{
		DataProxy.getInstance().removeDataEventListener(mFollowDataListener);
		cancelAllRequest();
		super.onDestroy();
	}

	private void requestKtvDetails()
	{
		Utils.cancelAsyncTask(mRequestKtvDetaislTask);

		mRequestKtvDetaislTask = new AsyncTaskCompat<Object, Object, Boolean>()
		{
			private String mErrMsg;
			private boolean mInfoRefreshPosted;

			@Override
			protected void onPreExecute()
			{

			}

			@Override
			protected Boolean doInBackground(Object... params)
			{
				// Opened with a company id: info first, then config by the company code taken from
				// that info.
				if (mPageParam.id != null)
				{
					mErrMsg = requestCompanyInfo(mPageParam.id);
					if (mErrMsg != null)
					{
						return false;
					}

					mErrMsg = requestCompanyConfig(mKtvInfo.companyCode);
					if (mErrMsg != null)
					{
						return false;
					}
				}
				else
				{
					// Otherwise the code comes from the param or the bound room: config first,
					// then info by the companyId taken from the config.
					String companyCode = mPageParam.companyCode;
					if (companyCode == null && EvAppState.getInstance().getStbState().isBindRoom())
					{
						companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
					}

					if (companyCode == null)
					{
						// No code at all ends the task with no error message, so onPostExecute
						// shows nothing and the task never refreshes the view.
						return false;
					}

					mErrMsg = requestCompanyConfig(companyCode);
					if (mErrMsg != null)
					{
						return false;
					}

					mErrMsg = requestCompanyInfo(mCompanyConfig.companyId);
					if (mErrMsg != null)
					{
						return false;
					}
				}
				
				// Both info and config exist here on either path.
				mKtvInfo.enableDaBang = mCompanyConfig.enableDaRen;
				// Set before posting, so a later picture failure does not make onPostExecute
				// refresh again.
				mInfoRefreshPosted = true;
				getOwnerController().runOnUiThread(new Runnable()
				{
					public void run()
					{
						refreshView();
					}
				});

				// Pictures are fetched after the info is shown, so a picture failure leaves the
				// shown details in place and only shows a toast.
				mErrMsg = requestCompanyPic();
				if (mErrMsg != null)
				{
					return false;
				}
				else
				{
					// Posted from the same thread after requestCompanyPic's own post of the list,
					// so the adapter sees the new list; the indicator then lays out again for the
					// new page count.
					getOwnerController().runOnUiThread(new Runnable()
					{
						public void run()
						{
							mKtvPicViewFlow.getAdapter().notifyDataSetChanged();
							mFlowIndicator.requestLayout();
						}
					});
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean success)
			{
				// Success paths never reach here; refreshView already ran from doInBackground. On
				// failure before the details were shown the view refreshes only if the first page-in
				// animation has finished, otherwise the flag is set so the animation end does the refresh.
				if( mErrMsg != null )
				{
					EvToast.show(mContext, mErrMsg);
					if (mInfoRefreshPosted)
					{
						return;
					}
										
					if(mEnableRefreshView)
					{
						refreshView();
					}
					else
					{
						mEnableRefreshView = true;
					}
				}
			}

			@Override
			protected void onCancelled()
			{

			}
		}.executeParallely();
	}

	/**
	 * Synchronous D574 call on the worker thread; it returns null on success or an error message,
	 * and fills mKtvDetails and mKtvInfo.
	 */
	private String requestCompanyInfo(final String companyId)
	{
		String errMsg = null;

		RequestParam param = new RequestParam();
		param.mMsgID = "D574";
		param.mRequestMap.put("id", companyId);
		ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
		if (resultPacket == null)
		{
			EvLog.e(TAG, "requestDataSync return null");
			errMsg = "请求商家详情失败";
		}
		else
		{
			if (resultPacket.mErrorCode != 0)
			{
				// Error 14 or 15 also marks the company as not existing, besides returning the
				// server message.
				if (resultPacket.mErrorCode == 14
						|| resultPacket.mErrorCode == 15)
				{
					mCompanyNotExist = true;
				}

				errMsg = resultPacket.mErrorMsg;
			}
			else
			{
				mKtvDetails = resultPacket.mXmlInfo;
				if (mKtvDetails == null)
				{
					EvLog.e(TAG, "mXmlInfo == null");
					errMsg = "请求商家详情失败";
				}
				else
				{
					if (mKtvInfo == null)
					{
						mKtvInfo = new KtvInfo();
					}
					// ktvId is the id that was requested, not a value read from the answer.
					mKtvInfo.ktvId = companyId;
					mKtvInfo.companyCode = mKtvDetails.getBodyAttribute("companycode");
					// The logo URL is the picurlhead attribute plus the logo id; for example, head
					// "h" and logoid "7" give "h?fileid=7".
					mKtvInfo.logoUrl = mKtvDetails.getBodyAttribute("picurlhead") + "?fileid="
							+ mKtvDetails.getBodyAttribute("logoid");
					mKtvInfo.ktvName = mKtvDetails.getBodyAttribute("shop");

					// Booking and the km flag are on only for the exact value "0"; a missing
					// attribute turns them off.
					mKtvInfo.enableBook = "0".equals(mKtvDetails.getBodyAttribute("book"));
					mKtvInfo.enableKm = "0".equals(mKtvDetails.getBodyAttribute("km"));
					mKtvInfo.arriveTimeStart = Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format,
							mKtvDetails.getBodyAttribute("start"));
					mKtvInfo.arriveTimeEnd = Utils.parseFormatTime(mContext, R.string.net_arrive_ktv_time_format,
							mKtvDetails.getBodyAttribute("end"));
					mKtvInfo.ktvAddress = mKtvDetails.getBodyAttribute("addr");
					mKtvInfo.ktvPhone = mKtvDetails.getBodyAttribute("phone");
					// A null or non-numeric lat/lon reads as 0, as in BookRoomMainPage.
					mKtvInfo.ktvLatitude = DataTransform.stringToDouble(mKtvDetails.getBodyAttribute("lat"));
					mKtvInfo.ktvLongitude = DataTransform.stringToDouble(mKtvDetails.getBodyAttribute("lon"));
					mKtvInfo.ktvBusinessHours = mKtvDetails.getBodyAttribute("establish");
					mKtvInfo.ktvBrief = mKtvDetails.getBodyAttribute("brief");

					// When this company is the bound room's company, its id and name go into the
					// room state and it is added to the follow table through the three-argument
					// addFollowedCompany with true.
					if (mKtvInfo.companyCode != null && EvStringUtil.isEqual(mKtvInfo.companyCode,
							EvAppState.getInstance().getStbState().getCompanyCode(), false))
					{
						EvAppState.getInstance().getStbState().setCompanyId(mKtvInfo.ktvId);
						EvAppState.getInstance().getStbState().setCompanyName(mKtvInfo.ktvName);

						FollowedCompanyInfo companyInfo = new FollowedCompanyInfo();
						companyInfo.companyId = mKtvInfo.ktvId;
						companyInfo.name = mKtvInfo.ktvName;
						companyInfo.phone = mKtvInfo.ktvPhone;
						companyInfo.address = mKtvInfo.ktvAddress;
						DataHelper.addFollowedCompany(mContext, companyInfo, true);
					}
				}
			}
		}

		return errMsg;
	}

	/**
	 * Synchronous D016 call by company code; on success it fills mCompanyConfig, creating it on
	 * first use.
	 */
	private String requestCompanyConfig(final String companyCode)
	{
		String errMsg = null;

		RequestParam param = new RequestParam();
		param.mMsgID = "D016";
		param.mRequestMap.put("companycode", companyCode);

		ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
		if (resultPacket == null)
		{
			EvLog.e(TAG, "requestDataSync return null");
			errMsg = "请求商家配置失败";
		}
		else
		{
			if (resultPacket.mErrorCode != 0)
			{
				errMsg = resultPacket.mErrorMsg;
			}
			else
			{
				if (mCompanyConfig == null)
				{
					mCompanyConfig = new CompanyConfig();
				}
				mCompanyConfig.companyId = resultPacket.mXmlInfo.getBodyAttribute("companyid");
				// The talent list is enabled only when darenflag is "0".
				mCompanyConfig.enableDaRen = "0".equals(resultPacket.mXmlInfo.getBodyAttribute("darenflag"));
				// The room state's support flag is updated only for the bound room's own company.
				if (EvStringUtil.isEqual(companyCode, EvAppState.getInstance().getStbState().getCompanyCode(), false))
				{
					EvAppState.getInstance().getStbState().setDarenbangSupported(mCompanyConfig.enableDaRen);
				}
			}
		}

		return errMsg;
	}

	/**
	 * Synchronous D576 call for mKtvInfo.ktvId, so it must follow a successful requestCompanyInfo.
	 */
	private String requestCompanyPic()
	{
		String errMsg = null;

		RequestParam param = new RequestParam();
		param.mMsgID = "D576";
		param.mRequestMap.put("id", mKtvInfo.ktvId);

		ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
		if (resultPacket == null)
		{
			EvLog.e(TAG, "requestDataSync return null");
			errMsg = "请求图片失败";
		}
		else
		{
			if (resultPacket.mErrorCode != 0)
			{
				errMsg = resultPacket.mErrorMsg;
			}
			else
			{
				List<Map<String, String>> infoList = resultPacket.mXmlInfo.getRecordList();

				// An empty record list counts as success and leaves mPicInfoList unchanged.
				if (infoList.size() != 0)
				{
					String urlHead = resultPacket.mXmlInfo.getBodyAttribute("picurlhead");

					// filled before it is handed to the picture pager, which reads it on the main thread
					final List<KtvPictureInfo> picInfoList = new ArrayList<KtvPictureInfo>();

					// 请求到商家图片信息
					for (Map<String, String> info : infoList)
					{
						String id = info.get("id");
						String picText = info.get("info");

						KtvPictureInfo ktvPicInfo = new KtvPictureInfo();
						ktvPicInfo.picUrl = constructUrl(urlHead, id);
						ktvPicInfo.picText = picText;

						picInfoList.add(ktvPicInfo);
					}
					// The list is handed over on the UI thread together with the pager update.
					getOwnerController().runOnUiThread(new Runnable()
					{
						public void run()
						{
							mPicInfoList = picInfoList;
							mKtvPicViewFlow.getAdapter().notifyDataSetChanged();
						}
					});
				}
			}
		}

		return errMsg;
	}

	private String constructUrl(String urlHead, String id)
	{
		// For example, head "h" and id "5" give "h?id=5".
		StringBuilder urlBuilder = new StringBuilder(urlHead);
		urlBuilder.append("?id=").append(id);

		return urlBuilder.toString();
	}

	private void setYouHuiLayout()
	{
		// Each offer record of the D574 answer becomes a row added to mYouHuiLayout.
		if (mKtvDetails != null)
		{
			ArrayList<Map<String, String>> youhuiInfoList = mKtvDetails.getRecordList();
			if (youhuiInfoList != null && youhuiInfoList.size() > 0)
			{
				final int size = youhuiInfoList.size();
				for (int i = 0; i < size; i++)
				{
					final Map<String, String> info = youhuiInfoList.get(i);
					// Rows with isdetail "0" get an arrow and open the offer page with the adurl
					// attribute and the record's id.
					boolean hasDetais = "0".equals(info.get("isdetail"));
					TextView tv = (TextView)LayoutInflater.from(mContext).inflate(R.layout.youhui_textview, null);
					tv.setText(info.get("title"));
					if (hasDetais)
					{
						tv.setClickable(true);
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_white, 0);
						tv.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								PreferentialActivityPage.PreferentialActivityPageParam pageParam = new PreferentialActivityPage.PreferentialActivityPageParam(
										getTabIndex());
								pageParam.adUrlHead = mKtvDetails.getBodyAttribute("adurl");
								pageParam.adId = info.get("id");
								pageParam.ktvInfo = mKtvInfo;
								getOwnerController().requestCreate(PreferentialActivityPage.class, pageParam);
							}
						});
					}
					else
					{
						tv.setClickable(false);
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.spacing_small);

					Utils.YouhuiColor color;
					// Rows alternate red and blue by index: 0 red, 1 blue, 2 red.
					if (i % 2 == 0)
					{
						color = Utils.YouhuiColor.RED;
					}
					else
					{
						color = Utils.YouhuiColor.BLUE;
					}

					tv.setBackgroundDrawable(Utils.getStateListDrawableForYouhui(color));

					mYouHuiLayout.addView(tv, params);
				}
			}
		}
	}

	private void cancelAllRequest()
	{
		Utils.cancelAsyncTask(mRequestKtvDetaislTask);
	}

	private void saveFromPage()
	{
		mFromPage = getOwnerController().getForegroundPage();
	}

	private void returnToFromPage()
	{
		int count = getOwnerController().getPageCount();
		int fromPageIndex = getOwnerController().findPage(mFromPage);
		// A negative index finishes nothing; otherwise, for example, mFromPage at index 1 among 4
		// pages finishes the pages at 2 and 3.
		if (fromPageIndex >= 0)
		{
			for (int i = fromPageIndex + 1; i < count; i++)
			{
				getOwnerController().getPage(i).finish();
			}
		}
	}

	private String getCompanyId()
	{
		// Prefers the param id, then the id filled by D574; it is null when neither exists, and
		// callers such as feedback then do nothing.
		String companyId = null;
		if (mPageParam.id != null)
		{
			companyId = mPageParam.id;
		}
		else if (mKtvInfo != null)
		{
			companyId = mKtvInfo.ktvId;
		}
		return companyId;
	}

	private void prepareSelfPageAnimation()
	{
		// Passes null for all four show and hide transitions; the page plays its own slides in
		// pageIn and pageOut.
		setAniShowByRequest(null);
		setAniShowFromBackground(null);
		setAniHideSentToBackground(null);
		setAniHideBeforeDestroy(null);
	}
}
