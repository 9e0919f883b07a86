/*
 * Builds the rank song screen: a RankSongData carrying the page parameters' type id and code, the
 * model that loads it, and the view over both.
 */
package com.cynonex.MobileKTV.PickSong.Rank.RankSong;

import com.cynonex.MobileKTV.PickSong.CommonSongPage;

public class RankSongPage extends CommonSongPage {

	@Override
	protected void initModelAndView() {
		mData=new RankSongData();
		((RankSongData)mData).setTypeId(mParam.typeId);
		((RankSongData)mData).setTypeCode(mParam.typeCode);
		mModel=new RankSongModel(mData);
		mView=new RankSongView(mContext,mModel,mData);
	}

}
