/*
 * Base for rule-information operations. It holds a process-wide instance, created lazily as
 * RuleDCOperation unless setInstance supplied another, and creates the param and result types that
 * subclasses fill from server replies.
 */
package com.cynonex.common.utils.Operation.RuleOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.RuleOperation.DC.RuleDCOperation;

public class RuleOperation extends EvOperation {
    private static RuleOperation mInstance = null;

    public static void setInstance(RuleOperation instance) {
        mInstance = instance;
    }

    /**
     * Creates the default only when nothing was set, and a later setInstance call replaces
     * whatever is held.
     */
    public static RuleOperation getInstance() {
        if (mInstance == null) {
            mInstance = new RuleDCOperation();
        }
        return mInstance;
    }

    @Override
    protected EvOperationParam onCreateParam() {
        return new RuleOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new RuleOperationResult();
    }

    public static class RuleOperationResult extends EvOperationResult {
        /**
         * Starts at -1 so that a result never filled from a reply does not read as error code 0.
         */
        public int mErrorCode = -1;
        public String mErrorMsg = null;//规则请求返回给界面的错误信息

        public String mPicUrlHead = null;//规则详情图片前置路径

        public String mRuleId = null;//服务器定义的导航规则id

        public String mRuleDetailId = null;//服务器定义的导航规则详情id

        public String mRuleDetailStr = null;//服务器定义的导航规则详细信息
    }

    public static class RuleOperationParam extends EvOperationParam {
        public int ruleType = 0;
        public int ruleSubType = 0;
        public String companyCode = null;//公司编码
        public String companyId = null;//所属运营公司编码
        /**
         * When true, RuleDCOperation sends the request on the caller's thread and finishes before
         * onStart returns.
         */
        public boolean mIsSync = false;

        @Override
        public boolean isEqualTo(EvOperationParam another) {
            // Applies only the base comparison, so ruleType, ruleSubType and the company fields
            // are not compared here.
            return super.isEqualTo(another);
        }
    }
}
