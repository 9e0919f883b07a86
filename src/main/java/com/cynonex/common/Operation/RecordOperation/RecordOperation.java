/*
 * Declares the recording-list request and result types and a replaceable shared instance that
 * defaults to RecordDCOperation.
 */
package com.cynonex.common.Operation.RecordOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.RecordOperation.DC.RecordDCOperation;

import java.util.List;
import java.util.Map;

public class RecordOperation extends EvOperation
{
    public static class RecordOperationParam extends EvOperationParam
    {
        public String customId = null;
        public int    startPos = 0;        // 起始位置（从0开始）
        public int    requestNum = 0;         // 请求的歌曲数目
        /**
         * When true, a first-page request is sent with cache time -1 instead of the long cache
         * time.
         */
        public boolean hasNewRecord = false;	//是否有新录音，需要自己更新

        /***************************************************************/
        // 以下参数外部调用者一般不需要关注，框架内部使用
        // 是否同步返回结果，否则异步返回结果
        public boolean mIsSync = false;
        /***************************************************************/
    }
    
    public static class RecordOperationResult extends EvOperationResult
    {
        // 是否是本地数据（同步返回）
        public boolean mIsLocalData = false;
        
        // 扩展数据
        public List<Map<String,String>> mResultList = null;
        
        // 错误码
        public int mErrorCode = -1;
        
        // 出错的提示信息
        public String mErrorMsg = null;
        
        // 总数量
        public int mTotalNum = 0;
        
        // 图片路径的头url
        public String mPicUrlHead = null;
        
        // 录音路径头url
        public String mReplayUrlHead = null;
        
        // 通用播放路径头url
        public String mCommonPlayUrlHead = null;
        
    }
    
    private static RecordOperation mInstance = null;

    public static void setInstance(RecordOperation instance)
    {
    	mInstance = instance;
    }
    
    /**
     * The first call creates RecordDCOperation unless setInstance has already installed another
     * instance.
     */
    public static RecordOperation getInstance()
    {
 		if(mInstance == null)
 		{
 			mInstance = new RecordDCOperation();
 		}
        return mInstance;
    }
}
