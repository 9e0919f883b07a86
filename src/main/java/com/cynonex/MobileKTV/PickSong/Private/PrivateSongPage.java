/*
 * Hosts the collection list screen. It builds one CommonSongData that is shared by a
 * PrivateSongModel and a PrivateSongView, keyed by the collection type id from the page params. On
 * every resume it closes itself if the customer has logged out. Otherwise it updates the
 * remote-control button and asks the view to refresh.
 */
package com.cynonex.MobileKTV.PickSong.Private;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.common.utils.EvAppState;

public class PrivateSongPage extends CommonSongPage {

	@Override
	protected String getPageName() {
		return "收藏";
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		hideRemoteControl();
	}

	@Override
	protected boolean showBottomViewWithAniEnable() {
		return false;
	}

	@Override
	protected void initModelAndView() {
		// The model and the view hold this same instance, so rows merged by the model are what the
		// view draws.
		mData = new CommonSongData();
		mData.setCollectTypeId(mParam.collectionTypeID);
		mModel = new PrivateSongModel(mData);
		mView = new PrivateSongView(getContext(), mModel, mData);
	}

	@Override
	protected void doOnResume() {
		
		// 退出登录后，退出收藏页面，返回主页
		if (!EvAppState.getInstance().getCustomerState().isLogin()) {
			EvToast.show(mContext, "您已退出登录");
			finish();
		} else {
			// The remote control is hidden only for a bound offline set-top box that is not
			// showing its demo; in every other case it is shown.
			if (mRemoteCtrlBtnEnable) {
				if (EvAppState.getInstance().getStbState().isBindRoom()
						&& !EvAppState.getInstance().getStbState().isDemoShowing()
						&& EvAppState.getInstance().getStbState().isOfflineStb()) {
					hideRemoteControl();
				} else {
					showRemoteControl();
				}
			}
			mView.update();
			checkTopRightBtn();
		}
	}
}
