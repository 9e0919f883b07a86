/*
 * Drives paged loading of song-type data into a shared CommonSongTypeData. update() picks a start
 * offset and a page size for each update type and passes them to requestData(), which does nothing
 * here and is meant to be overridden. Flags record whether the first load is still allowed,
 * whether the next result should replace the list, and whether a back-to-top reload is in
 * progress.
 */
package com.cynonex.MobileKTV.PickSong.CommonSongType;

import com.cynonex.MobileKTV.utils.CustomListeners;

public class CommonSongTypeModel {

    private static final String TAG = CommonSongTypeModel.class.getSimpleName();

    protected static final int DEFAULT_REQUEST_NUM = 20;

    protected CommonSongTypeData mData = null;

    protected String mRequestTag = null;

    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = null;

    protected boolean mGetDataEnable = true; // 是否允许获取数据
    protected boolean mClearEnable = false; // 是否需要清空
    protected boolean mGetNewestEnable = false; // 是否是为返回顶部
    
    public CommonSongTypeModel(CommonSongTypeData data) {
        this.mData = data;
        // getTag() runs inside the constructor, so an override executes before the subclass
        // constructor body. The millisecond suffix makes the tag differ between instances.
        mRequestTag = getTag() + System.currentTimeMillis();
    }

    public void setUpdateFinishListener(CustomListeners.IUpdateFinishListener updateFinishListener) {
        this.mUpdateFinishListener = updateFinishListener;
    }

    protected String getTag() {
        return TAG;
    }

    protected Object getOwner() {
        return mRequestTag;
    }

    public void stopOperation() {
    }

    protected void requestData(int startPos, int requestNum) {
    }

    public boolean isFirstLoad() {
        return mGetDataEnable; // 未获取过数据
    }

    public boolean update(CustomListeners.ModelUpdateType updateType) {
        boolean bSucess = true;
        // Reset on every update so that only an Update_FirstPageNewest call leaves it true.
        mGetNewestEnable = false;

        int startPos = 0;
        int requestNum = DEFAULT_REQUEST_NUM;

        switch (updateType) {
            case Update_FirstRequest:
                if (mGetDataEnable) {
                    mClearEnable = true;
                    startPos = 0;
                } else {
                    bSucess = false;
                    break;
                }

                requestData(startPos, requestNum);
                break;
            case Update_FirstPageNewest:
                mGetNewestEnable = true;
                mClearEnable = true;
                startPos = 0;
                requestData(startPos, requestNum);
                break;
            case Update_NextPage:
                // Paging continues after what is already held: with 40 items loaded, the request
                // asks for 20 items starting at offset 40.
                startPos = mData.size();
                requestData(startPos, requestNum);
                break;
        }

        return bSucess;
    }
}
