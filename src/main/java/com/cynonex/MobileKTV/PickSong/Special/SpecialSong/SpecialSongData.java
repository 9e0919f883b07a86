/*
 * Holds the keys for one special song list on top of the common song data. When isSubType is true
 * the model queries by topic id and group id; otherwise it queries by tid. SpecialSongPage fills
 * the keys before any request, and SpecialSongModel writes the picture id and URL head back after
 * each successful load.
 */
package com.cynonex.MobileKTV.PickSong.Special.SpecialSong;

import com.cynonex.MobileKTV.PickSong.CommonSongData;

public class SpecialSongData extends CommonSongData
{
    private String topicId=null;
    private String groupId=null;
    private String tid=null;
    private String picUrlHead=null;
    private String picId=null;
    /**
     * Defaults to false, so a data object whose flag is never set is queried by tid.
     */
    private boolean isSubType=false;

    public void setTopicId(String topicId)
    {
        this.topicId = topicId;
    }

    public String getTopicId()
    {
        return topicId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setTId(String tid)
    {
        this.tid = tid;
    }

    public String getTId()
    {
        return tid;
    }

    public void setPicUrlHead(String picUrlHead)
    {
        this.picUrlHead = picUrlHead;
    }

    public String getPicUrlHead()
    {
        return picUrlHead;
    }

    public void setPicId(String picId)
    {
        this.picId = picId;
    }

    public String getPicId()
    {
        return picId;
    }

    public void setSubType(boolean isSubType)
    {
        this.isSubType = isSubType;
    }

    public boolean isSubType()
    {
        return isSubType;
    }
}
