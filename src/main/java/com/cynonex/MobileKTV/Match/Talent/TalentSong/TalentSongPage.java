/*
 * Page for the talent song screen: after the base setup it hides the remote control, then builds a
 * TalentSongData from the page's type parameters and passes that one data object to both the model
 * and the view.
 */
package com.cynonex.MobileKTV.Match.Talent.TalentSong;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;

public class TalentSongPage extends CommonSongPage {

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		hideRemoteControl();
	}
	@Override
	protected void initModelAndView() {
		mData = new TalentSongData();
		((TalentSongData)mData).setTypeId(mParam.typeId);
		((TalentSongData)mData).setTypeCode(mParam.typeCode);
		mData.setDarenbangEnable(true);
		
		mModel = new TalentSongModel(mData);
		mView = new TalentSongView(mContext,mModel,mData);
	}

}
