/*
 * Builds a special song list page. It copies either isSubType with the topic and group ids, or the
 * tid, from the page parameters into a new SpecialSongData. It then gives that one data object to
 * both the model and the view, so they share the same song list.
 */
package com.cynonex.MobileKTV.PickSong.Special.SpecialSong;

import com.cynonex.MobileKTV.PickSong.CommonSongPage;

public class SpecialSongPage extends CommonSongPage
{
    @Override
    protected void initModelAndView()
    {
        mData=new SpecialSongData();
        if(mParam.isSubType)
        {
            ((SpecialSongData)mData).setSubType(true);
            ((SpecialSongData)mData).setTopicId(mParam.topicId);
            ((SpecialSongData)mData).setGroupId(mParam.groupId);
        }
        else
        {
            ((SpecialSongData)mData).setSubType(false);
            ((SpecialSongData)mData).setTId(mParam.tid);
        }

        // The keys must be set before the model exists, because requestData reads them on every
        // request.
        mModel=new SpecialSongModel(mData);
        mView=new SpecialSongView(mContext, mModel, mData);
    }
}
