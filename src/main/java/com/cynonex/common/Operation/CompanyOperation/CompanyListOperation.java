/*
 * Defines the company-list operation's shared entry point and the types it exchanges: a parameter
 * object with paging fields, an empty observer, and a result with error, total, picture-host and
 * row fields. getInstance creates a CompanyListDCOperation on first use, and setInstance can swap
 * in another implementation before or after that.
 */
package com.cynonex.common.Operation.CompanyOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.CompanyOperation.DC.CompanyListDCOperation;

import java.util.List;
import java.util.Map;

/**
 * 获取公司列表
 * 
 */
public class CompanyListOperation extends EvOperation {
    private static CompanyListOperation mInstance = null;

    /**
     * Lazily creates the default network-backed implementation; nothing here synchronizes the null
     * check.
     */
    public static CompanyListOperation getInstance() {
        if (mInstance == null) {
            mInstance = new CompanyListDCOperation();
        }
        return mInstance;
    }

    public static void setInstance(CompanyListOperation instance) {
        mInstance = instance;
    }

    public static class CompanyListOperationParam extends EvOperationParam {
        public String customId = null;
        public String cityId = null;
        /**
         * Zero-based position as seen by callers; the request builder converts it to the
         * protocol's one-based form.
         */
        public int startPos = 0;
        public int requestNum = 0;
        /** 扩展信息,需要原样返回的字段. */
        public Object exMsg = null;
    }

    public static class CompanyListOperationObserver extends EvOperationObserver {
    }

    public static class CompanyListOperationResult extends EvOperationResult {
        public int mErrorCode = -1;
        public String mErrorMsg = null;

        public int mTotalNum = 0;
        public String mPicUrlHead = null;

        public List<Map<String, String>> mResultList = null;
    };
}
