/*
 * Base of the talent operations. It defines the request parameter, the result carrier and the
 * request type enum, creates those objects for the framework through onCreateParam and
 * onCreateResult, and keeps one shared instance reached through getInstance.
 */
package com.cynonex.common.utils.Operation.TalentOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.TalentOperation.DC.TalentDCOperation;

import java.util.List;
import java.util.Map;

/**
 * 达人的接口类
 * 
 */
public class TalentOperation extends EvOperation
{

    /**
     * 达人的接口参数类
     * 
     */
    public static class TalentOperationParam extends EvOperation.EvOperationParam
    {
        /**
         * Only one request type exists, and the DC operation does not read this field.
         */
        public TalentRequestType  requestType = TalentRequestType.TALENT_REQUEST_TYPE_LIST;

        public String             companyCode = null;                                       // 卡号

        public String             companyId   = null;                                       // 当前机型的机型码

        /**
         * The caller's start position; the DC operation adds one before sending, so 0 is sent as
         * 1.
         */
        public int                startPos    = 0;                                          // 起始位置

        public int                requestNum  = 0;                                          // 条数

        public boolean            mIsSync     = false;                                      // 同步or异步

        @Override
        public boolean isEqualTo(EvOperationParam another)
        {
            // Only the base comparison is made. None of the fields declared here take part, so two
            // parameters with different positions or company codes can still compare equal if the
            // base says so.
            return super.isEqualTo(another);
        }
    }

    /**
     * 达人接口的结果类
     * 
     */
    static public class TalentOperationResult extends EvOperation.EvOperationResult
    {
        public boolean            mIsLocalData  = false;               // 是本地缓存还是在线的数据

        public List<Map<String, String>> mResultList = null;                  // 结果列表

        /**
         * Stays -1 when a sync request gets no packet at all.
         */
        public int          mErrorCode    = -1;                // 错误代码

        public String             mErrorMsg     = null;                // 错误信息

        public int                mTotalNum     = 0;                   // 总条数

        public String             mPicUrlHead   = null;                // 图片地址

        public String             mSongUrlHead  = null;                // 歌曲地址

        public String             mListName     = null;                // 达人列表的名字

        public String[]           mTalentRules  = null;                // 上榜规则

    }

    /**
     * 达人请求的类别
     * 
     */
    public enum TalentRequestType
    {
        TALENT_REQUEST_TYPE_LIST, // 达人列表接口
    }

    private static TalentOperation mInstance = null;

    public static void setInstance(TalentOperation instance)
    {
        mInstance = instance;
    }

    static public TalentOperation getInstance()
    {
        if (mInstance == null)
        {
            // The DC implementation is the default unless setInstance was called first.
            mInstance = new TalentDCOperation();
        }
        return mInstance;
    }

    @Override
    protected EvOperationParam onCreateParam()
    {
        return new TalentOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult()
    {
        return new TalentOperationResult();
    }

}
