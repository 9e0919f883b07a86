package com.cynonex.common.Operation.RoomMemberOperation;

/**
 * One dynamic entry as parsed from a D710 reply; numeric fields default to 0 when the server value
 * is missing or not a number.
 */
public class RoomMemberInfo {
	public String mDynamicId = null;//动态id
	public String mName=null;//用户昵称
    public String mCustomerId=null;//用户的customerID
    public String mMavatarId=null;//用户的头像id
    public String mDynamicContent=null;//动态内容
    public int mDynamicType=0;//动态的类型
    public String mDynamicTime=null;//动态的产生时间
    public String mRecordId=null;//语音动态的语音id
    public int mPicWidth=0;//图片宽度，图片动态时需要
    public int mPicHeight=0;//图片高度，图片动态时需要
    public String mPicUrl=null;//图片缩略图的url，图片动态时需要
    public String mPicUrlBig=null;//图片原图的url，图片动态时需要
    public DynamicMadelInfo mMadel = null;//勋章信息
    public String mSay=null;//用户的个人签名
    public int mReviewNum=0;//评论数量
    public int mPraiseNum=0;//赞的数量
    public int mShareNum=0;//分享者的数量
    /**
     * Same value for every entry in one reply, taken from the body attribute rather than the
     * record.
     */
    public String mRecordUrlHead=null;//语音地址头
    public String mMavatarurlhead=null;//头像地址头
    
    public static class DynamicMadelInfo{
    	public String mMadelName = null;//成就名称
    	public String mDesc = null;//成就描述
    }
}
