/*
 * Holds the settings for one network request: where data comes from, the method ID, parameters,
 * objects carried back to the requester, the timeout, the retry count and the cache policy. A
 * plain new instance requests remote data with caching off. The createWithCache factories switch
 * caching on with a lifetime given in seconds.
 */
package com.cynonex.common.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求的参数
 */
public class RequestParam
{
    /**
     * 请求数据的类型
     * 
     * @see com.cynonex.common.net.RequestParam.RequestType
     */
    public enum RequestType
    {
        Rt_Local, ///< 请求本地数据
        Rt_Remote, ///< 请求远程数据
        Rt_LocalFirst, ///< 先请求本地数据，如果缓存不存在则请求远程数据，若缓存数据有效则使用缓存数据
        Rt_RemoteFirst, //< 先请求远程数据，如果请求成功则使用远程数据，否则使用缓存的数据
    }
    
    /**
     * Remote is the default, so an instance that is never configured does not read local data.
     */
    public RequestType mType = RequestType.Rt_Remote; ///< 请求数据的类型
    public String mMsgID = null; ///< 请求的方法ID
    public Map<String, Object> mRequestMap = new HashMap<String, Object>(); ///< 请求的参数
    public Map<String, String> mStbRecordsMap = new HashMap<String, String>(); ///< 点击Stb参数
    public ArrayList<Map<String, String>> mParamDataList = new ArrayList<Map<String, String>>(); ///< 请求的参数
    public Object exMsg = null; ///< 保存自定义消息,只在清求失败时原样带回给请求者
    public Object mUserInfo = null; ///< 用户对象，成功请求数据后会根据这个对象递转发给请求者.
    public long mForceTimeout = 0; ///< 强制超时时间，优先级高于请求方法带来的超时时间
    public int mResendTims = 0; ///< 重发的次数， 请求失败时会根据这个次数重新请求，每次消耗1此重发次数
    /**
     * Measured in seconds, not milliseconds; the default of DURATION_ONE_HOUR is 3600.
     */
    public long mCacheDuration = DURATION_ONE_HOUR; ///< 数据有效期，单位秒
    public boolean mEnableCacheData = false;  ///< 默认不启用cache机制.
    
    /**
     * Two sentinel values: -1 for always fetching from the network and Long.MAX_VALUE for always
     * using the cache, as opposed to a real lifetime in seconds.
     */
    public static final long DURATION_ALWAYS_GET_NETWORK_DATA = -1; ///< 每次都获取网络数据
    public static final long DURATION_GET_CACHE_DATA = Long.MAX_VALUE; ///< 只获取缓存数据
    /**
     * 60 * 60 * 24 = 86400 seconds.
     */
    public static final long DURATION_ONE_DAY = 60 * 60 * 24; ///< 一天
    public static final long DURATION_HALF_HOUR = 60 * 30; ///< 半小时
    public static final long DURATION_ONE_HOUR = 60 * 60; ///< 一小时
    public static final long DURATION_ONE_MINUTE = 60; ///< 一分钟

    /**
     * 创建有缓存的RequestParam
     * @param cacheDuration 缓存有效期，单位秒
     * @return RequestParam
     */
    public static RequestParam createWithCache (long cacheDuration)
    {
        RequestParam p = new RequestParam();
        
        p.mEnableCacheData = true;
        // Any value is stored as given, including the two sentinels above.
        p.mCacheDuration = cacheDuration;
        
        return p;
    }
    
    /**
     * 创建有缓存的RequestParam，缓存有效期为一小时
     * @return RequestParam
     */
    public static RequestParam createWithCache()
    {
        return createWithCache(DURATION_ONE_HOUR);
    }
    
}
