/*
 * Declares the member-card list operation, its request parameters and its result fields.
 * getInstance lazily creates a MemberCardListDCOperation on first use. setInstance can substitute
 * another implementation, which every later getInstance call returns. onCreateParam and
 * onCreateResult give the framework the concrete param and result types to fill in.
 */
package com.cynonex.common.utils.Operation.MemberCardOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.MemberCardOperation.DC.MemberCardListDCOperation;
import com.cynonex.common.utils.Operation.OperationUtil;

import java.util.List;
import java.util.Map;

/**
 * 会员卡列表
 */
public class MemberCardListOperation extends EvOperation {

    private static MemberCardListOperation mInstance = null;

    public static MemberCardListOperation getInstance() {

        // The instance is created lazily on first call; after setInstance(null) the next call
        // creates a fresh MemberCardListDCOperation.
        if (mInstance == null) {
            mInstance = new MemberCardListDCOperation();
        }

        return mInstance;
    }

    public static void setInstance(MemberCardListOperation mInstance) {
        MemberCardListOperation.mInstance = mInstance;
    }

    /**
     * Request parameters; isEqualTo decides whether two requests count as the same operation.
     */
    public static class MemberCardListOperationParam extends EvOperationParam {
        // 用户ID
        public String customId = null;
        // 起始位置（如：0）
        public int startPos = 0;
        // 请求的数量（如：20）。
        public int requestNum = 0;
        // 额外信息
        public Object exMsg = null;

        @Override
        public boolean isEqualTo(EvOperationParam another) {
            boolean bRet = false;

            if (super.isEqualTo(another) && another instanceof MemberCardListOperationParam) {
                MemberCardListOperationParam _other = (MemberCardListOperationParam) another;
                // The exMsg conditions together require both to be null, or both non-null and
                // equals(), e.g. null vs "a" gives false while "a" vs "a" gives true.
                bRet = OperationUtil.isEqual(customId, _other.customId) &&
                        startPos == _other.startPos &&
                        requestNum == _other.requestNum &&
                        (exMsg != null || _other.exMsg == null) &&
                        (exMsg == null || _other.exMsg != null) &&
                        (exMsg == null || _other.exMsg == null || exMsg.equals(_other.exMsg));
            }

            return bRet;
        }
    }

    public static class MemberCardListOperationObserver extends EvOperationObserver {
    }

    /**
     * The defaults (-1 error code, null list) remain until an implementation fills them in.
     */
    public static class MemberCardListOperationResult extends EvOperationResult {

        // 错误码
        public int mErrorCode = -1;
        // 错误信息
        public String mErrorMsg = null;

        // 总数量
        public int mTotalNum = 0;
        // 会员卡图片地址前缀
        public String mPicUrlHead = null;
        // 会员卡视图地址前缀
        public String mCardUrlHead = null;
        // 会员卡列表
        public List<Map<String, String>> mResultList = null;

        public MemberCardListOperationResult() {
            super();
        }
    }

    @Override
    protected EvOperationParam onCreateParam() {
        // The framework uses this factory, so the returned subclass must match the cast callers
        // apply to params.
        return new MemberCardListOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new MemberCardListOperationResult();
    }
}
