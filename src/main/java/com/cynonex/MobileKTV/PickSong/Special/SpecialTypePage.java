/*
 * Top-level special category page. It creates the shared CommonSongTypeData, a SpecialTypeModel
 * and a SpecialTypeView, then registers three navigation listeners on the view. The view picks a
 * listener from the clicked row's typeId. The listener turns the row index into page parameters
 * and asks the owning controller to create a song list page, a sub-type page or the talent web
 * page.
 */
package com.cynonex.MobileKTV.PickSong.Special;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.Match.Talent.TalentWebviewPage;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeData;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypePage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialSong.SpecialSongPage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialSubType.SpecialSubTypePage;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvAppState;

public class SpecialTypePage extends CommonSongTypePage
{
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        setBottomViewVisible(true, false);
    }

    @Override
    protected void initModelAndView()
    {
        mData=new CommonSongTypeData();
        mModel=new SpecialTypeModel(mData);
        mView=new SpecialTypeView(mContext, mModel, mData);

        ((SpecialTypeView)mView).setOnJumpToSpecialSongPageListener(new IOnEventListener()
        {
            @Override
            public void onEvent(Object arg)
            {
                // Anything other than an Integer row index is ignored. The index is then used
                // directly on mData.datas.
                if(arg==null || !(arg instanceof Integer))
                    return;

                int index=(Integer)arg;
                // Only tid and title are set, so SpecialSongPage is expected to take its tid-keyed
                // branch for this row.
                CommonSongPage.CommonSongPageParam param=new CommonSongPage.CommonSongPageParam(getTabIndex());
                param.tid=mData.datas.get(index).typeId;
                param.title=mData.datas.get(index).typeName;
                getOwnerController().requestCreate(SpecialSongPage.class, param);
            }
        });

        ((SpecialTypeView)mView).setOnJumpToSpecialSubTypePageListener(new IOnEventListener()
        {
            @Override
            public void onEvent(Object arg)
            {
                if(arg==null || !(arg instanceof Integer))
                    return;

                int index=(Integer)arg;
                // The row's typeId becomes the id of the sub-type page, and its typeName becomes
                // the title.
                CommonSongTypePage.CommonSongTypePageParam pageParam=new CommonSongTypePage.CommonSongTypePageParam(getTabIndex());
                pageParam.title=mData.datas.get(index).typeName;
                pageParam.id=mData.datas.get(index).typeId;
                getOwnerController().requestCreate(SpecialSubTypePage.class, pageParam);
            }
        });

        ((SpecialTypeView)mView).setOnJumpToTalentWebPageListener(new IOnEventListener()
        {
            @Override
            public void onEvent(Object arg)
            {
                // The event argument is not used: the talent page gets only the tab index, the
                // company code from the set-top-box state and a null customId.
                TalentWebviewPage.TalentWebviewPageParam talentParam=new TalentWebviewPage.TalentWebviewPageParam(getTabIndex());
                talentParam.companyCode= EvAppState.getInstance().getStbState().getCompanyCode();
                talentParam.customId=null;
                getOwnerController().requestCreate(TalentWebviewPage.class, talentParam);
            }
        });
    }
}
