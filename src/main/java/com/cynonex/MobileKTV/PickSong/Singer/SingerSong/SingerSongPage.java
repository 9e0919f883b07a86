/*
 * Opens the list of one singer's songs. initModelAndView builds SingerSongData from the page
 * parameters, wraps it in a SingerSongModel and a SingerSongView, and links the view's close and
 * selected-songs events to finishing this page or opening SelectedSongPage. onCreate blanks and
 * hides the inherited top bar because the view draws its own.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerSong;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.common.Interfaces.IOnEventListener;

/**
 * 歌手歌曲页面
 * 
 */
public class SingerSongPage extends CommonSongPage
{

    /**
     * 页面创建响应
     * 
     * @param param
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        // The inherited centre button is emptied with auto-update off and the top view is hidden,
        // so only the view's own title bar shows.
        this.mTitle = "";
        m_topView.setCenterButtonAutoUpdate(false);
        m_topView.getCenterButton().setText(this.mTitle);
        setTopViewVisible(false);
    }

    /**
     * 页面名称
     * 
     * @return String
     */
    @Override
    protected String getPageName()
    {
        return "歌星歌曲";
    }

    @Override
    protected void initModelAndView()
    {
        mData = new SingerSongData();
        ((SingerSongData) mData).setSingerIconUrl(mParam.singerIconUrl);
        ((SingerSongData) mData).setSingerName(mParam.singerName);
        // Set before the model is built so every request the model makes reads this singer's id
        // from the data.
        mData.setRequestSingerId(mParam.singerId);
        mModel = new SingerSongModel(mData);
        mView = new SingerSongView(mContext, mModel, mData);

        ((SingerSongView) mView).setOnClosePageListener(new IOnEventListener()
        {
            @Override
            public void onEvent(Object data)
            {
                SingerSongPage.this.finish();
            }
        });

        ((SingerSongView) mView).setJumpToSelectSongPageListener(new IOnEventListener()
        {
            @Override
            public void onEvent(Object data)
            {
                // Opens the selected-songs page on the same tab index as this page.
                getOwnerController().requestCreate(SelectedSongPage.class, new AppPage.AppPageParam(getTabIndex()));
            }
        });
    }

}
