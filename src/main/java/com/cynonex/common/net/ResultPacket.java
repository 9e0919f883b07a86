/*
 * Carries one response back to the requester: the request and return IDs, the session ID, the
 * parsed body, the message text, and an error code that can come from the server or be set locally
 * before any network access. It also records whether the data came from the cache, when that cache
 * entry was updated (0 otherwise), the echoed user object and the data size.
 */
package com.cynonex.common.net;

/**
 * 网络返回的数据
 * 
 * 定义从服务器返回的数据包
 */
public class ResultPacket
{
    /**
     * 请求的消息ID
     */
    public String mMsgID;
    
    /**
     * 返回值ID
     */
    public String mRetID;
    
    /**
     * 服务器返回标示 sessionID(唯一标识)
     */
    public String mSessionID;
    
    /**
     * 数据的主体
     */
    public PacketInfo mXmlInfo;
    
    /**
     * 返回的消息内容
     */
    public String mResponseMsg;
    
    /**
     * 错误码 <p>
     * 服务器返回的code和(网络访问前就错误)本地产生的错误代码
     */
    public int mErrorCode;
    
    /**
     * 错误原因的文字描述
     */
    public String mErrorMsg;
    
    /**
     * 结果是否来自缓存
     */
    public boolean mIsCacheResponse = false;
    
    /**
     * 附带的扩展对象
     */
    public Object mExObject;
    
    /**
     * 请求的用户对象
     */
    public Object mUserInfo = null;
    
    /**
     * 如果对应的结果来自于缓存，这个值表示缓存的更新时间
     */
    public long mCacheUpdateTime = 0;
    
    public long dataSize = 0;  //< 结果数据大小
    
}
