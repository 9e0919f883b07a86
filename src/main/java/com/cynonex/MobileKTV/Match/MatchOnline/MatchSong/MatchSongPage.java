/*
 * Builds the match song page. It creates the data object with the match ID from the page
 * parameters, wires it to a MatchSongModel and MatchSongView, and finishes the page when the view
 * raises its close event.
 */
package com.cynonex.MobileKTV.Match.MatchOnline.MatchSong;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.common.Interfaces.IOnEventListener;

/**
 * 比赛曲库页面，继承自CommonSongPage
 */
public class MatchSongPage extends CommonSongPage {

    @Override
    protected void initModelAndView() {

        // The match ID is set before the model and view are built around this data.
        mData = new MatchSongData(); // 实例化数据类
        ((MatchSongData) mData).setMatchId(mParam.matchId);
        mData.setMatchSongEnable(true);

        mModel = new MatchSongModel(mData);// 实例化Model类
        mView = new MatchSongView(mContext, mModel, mData); // 实例化View类
        ((MatchSongView) mView).setClosePageEventListener(new IOnEventListener() {

            @Override
            public void onEvent(Object param) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase data) {
        super.onCreate(data);
        this.hideRemoteControl(); // 不显示遥控器图标
    }
}
