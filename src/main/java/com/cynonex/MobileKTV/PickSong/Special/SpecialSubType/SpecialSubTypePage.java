/*
 * Page for the special-subject sub-type list. It builds a CommonSongTypeData, a
 * SpecialSubTypeModel and a SpecialSubTypeView that share the data object. A tapped row becomes a
 * request to open SpecialSongPage for that group.
 */
package com.cynonex.MobileKTV.PickSong.Special.SpecialSubType;

import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypeData;
import com.cynonex.MobileKTV.PickSong.CommonSongType.CommonSongTypePage;
import com.cynonex.MobileKTV.PickSong.Special.SpecialSong.SpecialSongPage;
import com.cynonex.common.Interfaces.IOnEventListener;

public class SpecialSubTypePage  extends CommonSongTypePage {

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase paramBase) {
        super.onCreate(paramBase);
        // 显示底部的功能view
        this.setBottomViewVisible(true, false);
    }

    /**
     * 获取Page名称
     *
     * @return page 名称
     */
    @Override
    protected String getPageName() {
        return  "精选集";
    }

    /**
     * 初始化model 和 view
     */
    @Override
    protected void initModelAndView() {
        mData = new CommonSongTypeData();
        mModel = new SpecialSubTypeModel(mData);
        mView = new SpecialSubTypeView(mContext, mModel, mData);
        ((SpecialSubTypeView)mView).setOnJumpToSpecialSongPageListener(new IOnEventListener() {
            @Override
            public void onEvent(Object userData) {
                // The view passes the tapped row index as an Integer. The topic id comes from the
                // shared data, and the group id and title come from that row. isSubType is set on
                // the page parameter.
                if(userData != null && userData instanceof Integer) {
                    int row = (Integer)userData;
                    CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());
                    param.topicId = mData.topicId;
                    param.groupId = mData.datas.get(row).groupId;
                    param.isSubType = true;
                    param.title = mData.datas.get(row).groupName;

                    getOwnerController().requestCreate(SpecialSongPage.class, param);
                }
            }
        });
    }

}
