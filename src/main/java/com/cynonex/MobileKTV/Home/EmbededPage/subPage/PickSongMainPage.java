/*
 * Provides the song-picking tab: it shows a PickSongHomeContentView with the local-song entry
 * enabled and routes the view's button clicks to new pages created on the root controller. Each
 * target page gets a parameter built from the tab index of the owner controller's embedded owner
 * page, plus per-page fields such as title or withBottom. The collection entry needs a logged-in
 * customer; otherwise it opens the login page and goes on to the collection only when the returned
 * result reports success. The content view is resumed along with this page and finished when it is
 * destroyed.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Home.EmbededPage.EmbededUtil;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypePage;
import com.cynonex.MobileKTV.PickSong.LocalSong.LocalSongPage;
import com.cynonex.MobileKTV.PickSong.OrderedHistoryPage;
import com.cynonex.MobileKTV.PickSong.PickSongHome.PickSongHomeContentView;
import com.cynonex.MobileKTV.PickSong.Private.PrivateSongPage;
import com.cynonex.MobileKTV.PickSong.Rank.RankTypePage;
import com.cynonex.MobileKTV.PickSong.Search.SearchPage;
import com.cynonex.MobileKTV.PickSong.Singer.SingerType.SingerTypePage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialTypePage;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;

/**
 * 作为 点歌主界面
 */
public class PickSongMainPage extends BaseEmbededPage {
	private static final String TAG = PickSongMainPage.class.getSimpleName();

	private PickSongHomeContentView mContentView = null;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		mContentView = new PickSongHomeContentView(getContext(), false);

		mContentView.setShowLocalSongEntryEnable(true);
		// Every entry click from the content view goes through the single listener defined at the
		// bottom of this class.
		mContentView.setOnClickViewListener(mOnJumpToPageListener);

		setContentView(mContentView);
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);

		mContentView.doOnResume();
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that comes without onCreate having set the content view.
		if (null != mContentView) {
			mContentView.finish();
		}

		super.onDestroy();
	}

	@Override
	protected String getTitleText() {
		// EmbededHomePageController reads this in afterPageCreate as the tab label for this page.
		return "点歌";
	}

	// 跳到登录页面
	private void toLogin(UserLoginPage.OnLoginResultListener listener) {
		// The tab index comes from the embedded owner page, cast to EvPage, and the listener rides
		// in the param to be called back with the login result.
		UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(
				((EvPage) getOwnerController().getEmbededOwnerPage())
						.getTabIndex());
		param.onLoginResultListener = listener;

		getRootController().requestCreate(UserLoginPage.class, param);
	}

	/**
	 * Reached both directly when the customer is already logged in and from the login callback
	 * after a successful login; note it creates PrivateSongPage using a CommonSongPageParam.
	 */
	private void jumpToCollectionPage() {
		CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(
				((EvPage) getOwnerController().getEmbededOwnerPage())
						.getTabIndex());
		param.collectionTypeID = "0";
		param.addSongEnable = false;
		param.withBottom = true;
		param.title = "收藏";
		getRootController().requestCreate(PrivateSongPage.class, param);
	}

	// 首页各按钮点击事件的处理
	private final EmbededUtil.IOnClickViewListener mOnJumpToPageListener = new EmbededUtil.IOnClickViewListener() {

		@Override
		public void onClick(EmbededUtil.ClickViewType type) {

			// Each case builds its page param from the same owner tab index and requests creation
			// on the root controller; a type with no case falls to default and does nothing.
			switch (type) {
			case View_Bind: {
				// Opens the QR scan page accepting every supported code type, with null as the
				// last argument.
				KTVTool.JumpToQrcodeScanPage(getRootController(),
						CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
			}
				break;
			case View_Collect: {
				if (EvAppState.getInstance().getCustomerState().isLogin()) {
					jumpToCollectionPage();
				} else {
					// A null result or an unsuccessful login leaves the user on this page.
					toLogin(new UserLoginPage.OnLoginResultListener() {

						@Override
						public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
							// 处理登陆返回结果
							if (loginResult != null && loginResult.isLoginSuccess) {
								jumpToCollectionPage();
							}
						}
					});
				}
			}
				break;

			case View_History: {
				OrderedHistoryPage.OrderedHistoryPageParam pageParam = new OrderedHistoryPage.OrderedHistoryPageParam(
						((EvPage) getOwnerController().getEmbededOwnerPage())
								.getTabIndex());
				// Only this entry and the local-song entry copy values from getStbState into their
				// params.
				pageParam.companyType = EvAppState.getInstance().getStbState()
						.getCompanyType();

				getRootController().requestCreate(OrderedHistoryPage.class,
						pageParam);
			}
				break;

			case View_LocalSong: {
				LocalSongPage.LocalSongPageParam localSongPageParam = new LocalSongPage.LocalSongPageParam(
						((EvPage) getOwnerController().getEmbededOwnerPage())
								.getTabIndex());
				// memberId is filled with the company id from getStbState.
				localSongPageParam.memberId = EvAppState.getInstance()
						.getStbState().getCompanyId();
				getRootController().requestCreate(LocalSongPage.class,
						localSongPageParam);
			}
				break;
			case View_Rank: {
				CommonSongTypePage.CommonSongTypePageParam param = new CommonSongTypePage.CommonSongTypePageParam(
						((EvPage) getOwnerController().getEmbededOwnerPage())
								.getTabIndex());
				param.title = "排行榜";
				param.withBottom = true;
				getRootController().requestCreate(RankTypePage.class, param);
			}
				break;
			case View_Search: {
				// Records a statistics event before opening the search page; search is the only
				// target here whose withBottom is set to false.
				StatisticLog.onDiangePageSearchClickEvent(getRootController(), "点歌台");  

				EvLog.i(TAG, "click picksong_searchbar");
				SearchPage.SearchPageParam params = new SearchPage.SearchPageParam(
						((EvPage) getOwnerController().getEmbededOwnerPage())
								.getTabIndex());
				params.withBottom = false;
				getRootController().requestCreate(SearchPage.class, params);
			}
				break;
			case View_Singer: {
				SingerTypePage.SingerTypePageParam temp = new SingerTypePage.SingerTypePageParam(
						((EvPage) getOwnerController().getEmbededOwnerPage())
								.getTabIndex());
				temp.title = "歌手";
				temp.withBottom = true;
				getRootController().requestCreate(SingerTypePage.class, temp);
			}
				break;
			case View_Special: {
				// Rank and special both use CommonSongTypePageParam and differ only in the title
				// and the page class created.
				CommonSongTypePage.CommonSongTypePageParam specialPageParam = new CommonSongTypePage.CommonSongTypePageParam(
						((EvPage) getOwnerController().getEmbededOwnerPage())
								.getTabIndex());
				specialPageParam.title = "精选集";
				specialPageParam.withBottom = true;
				getRootController().requestCreate(SpecialTypePage.class,
						specialPageParam);

			}
				break;
			default:
				break;
			}
		}
	};
}
