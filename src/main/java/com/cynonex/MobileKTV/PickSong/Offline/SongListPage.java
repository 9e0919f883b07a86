package com.cynonex.MobileKTV.PickSong.Offline;

import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.Rank.RankSong.RankSongData;
import com.cynonex.MobileKTV.PickSong.Rank.RankSong.RankSongModel;
import com.cynonex.MobileKTV.PickSong.Rank.RankSong.RankSongView;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongData;
import com.cynonex.MobileKTV.PickSong.Singer.SingerSong.SingerSongModel;

/**
 * Song list of one song type or one singer, opened from the offline (LAN) pick-song pages. Songs
 * are paged in blocks of 20 through CommonSongOperation, which reads the box's offline database
 * when the box is offline; order, move to top and collect come from CommonSongPage.
 */
public class SongListPage extends CommonSongPage
{
    /**
     * 点歌页面跳转时的请求参数
     */
    public static class EvRequestPageParam extends CommonSongPage.CommonSongPageParam
    {
        /**
         * Whether orders to the big screen may carry the score flag; the flag itself comes from
         * each song's kp.
         */
        public boolean pingfenEnable = false;

        public EvRequestPageParam( int tabIndex ) {
            super( tabIndex );
        }

        /**
         * Song-type list.
         */
        public static EvRequestPageParam requestSongPageWithType( int tabIndex, String typeId, String title, boolean bSearchEnable, boolean withBottom,
                boolean pingfenEnable ) {
            EvRequestPageParam param = new EvRequestPageParam( tabIndex );
            param.typeId = typeId;
            param.title = title;
            param.searchEnable = bSearchEnable;
            param.withBottom = withBottom;
            param.pingfenEnable = pingfenEnable;
            return param;
        }

        /**
         * Singer list. The search bar is always enabled for this kind.
         */
        public static EvRequestPageParam requestSongPageWithSinger( int tabIndex, String singerID, String title, boolean withBottom ) {
            EvRequestPageParam param = new EvRequestPageParam( tabIndex );
            param.singerId = singerID;
            param.title = title;
            param.withBottom = withBottom;
            param.searchEnable = true;
            return param;
        }
    }

    @Override
    protected String getPageName() {
        return "歌曲页面";
    }

    @Override
    protected void initModelAndView() {
        if ( mParam.singerId != null ) {
            mData = new SingerSongData();
            mData.setRequestSingerId( mParam.singerId );
            mModel = new SingerSongModel( mData );
        } else {
            mData = new RankSongData();
            ( (RankSongData)mData ).setTypeId( mParam.typeId );
            ( (RankSongData)mData ).setTypeCode( mParam.typeCode );
            mModel = new RankSongModel( mData );
        }
        mView = new RankSongView( mContext, mModel, mData );
    }
}
