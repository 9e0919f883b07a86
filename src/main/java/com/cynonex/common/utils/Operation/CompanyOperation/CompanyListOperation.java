/*
 * Holds the request fields, result fields and observer type for fetching a paged company list,
 * plus one shared, replaceable operation instance. getInstance creates a CompanyListDCOperation on
 * first use when setInstance has not supplied one, so a different implementation must be set
 * before the first getInstance call to take effect. onCreateParam and onCreateResult give the base
 * operation and subclasses the concrete param and result objects to fill in.
 */
package com.cynonex.common.utils.Operation.CompanyOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.CompanyOperation.DC.CompanyListDCOperation;
import com.cynonex.common.utils.Operation.OperationUtil;

import java.util.List;
import java.util.Map;

public class CompanyListOperation extends EvOperation {

    /**
     * Shared by every caller; setInstance replaces it, and getInstance fills it lazily when it is
     * still null.
     */
    private static CompanyListOperation mInstance = null;

    public static class CompanyListOperationParam extends EvOperation.EvOperationParam {
        public String customId = null;
        public String cityId = null;
        /**
         * Zero-based here; CompanyListDCOperation sends startPos+1, so 0 goes out as "1".
         */
        public int startPos = 0;
        public int requestNum= 0;
        public Object exMsg = null;

        @Override
        public boolean isEqualTo(EvOperationParam another) {
            // Stays false unless the base comparison passes and another is a
            // CompanyListOperationParam; after that, any field mismatch turns it back to false.
            boolean result = false;
            if(super.isEqualTo(another) && another instanceof CompanyListOperationParam){
                result = true;
                CompanyListOperationParam tmp = (CompanyListOperationParam)another;
                if(!(OperationUtil.isEqual(this.customId,tmp.customId)
                        && OperationUtil.isEqual(this.cityId, tmp.cityId)
                        && this.startPos == tmp.startPos
                        && this.requestNum == tmp.requestNum)){
                    result = false;
                }
                // Two null exMsg values count as equal, one null against one non-null counts as
                // different, and two non-null values are compared with equals.
                if((this.exMsg == null && tmp.exMsg != null)||(this.exMsg != null && tmp.exMsg == null)||(this.exMsg != null && tmp.exMsg != null && (!this.exMsg.equals(tmp.exMsg)))){
                    result = false;
                }
            }
            return result;
        }
    }

    public static class CompanyListOperationResult extends EvOperationResult{
        /**
         * Starts at -1; the data listener overwrites it with the packet's error code on both
         * success and failure.
         */
        public int mErrorCode = -1;
        public String mErrorMsg = null;
        public int mTotalNum = 0;
        public String mPicUrlHead = null;
        /**
         * Stays null on a failed result, because the record list is only read on success.
         */
        public List<Map<String,String>> mResultList = null;
    }

    public static class CompanyListOperationObserver extends EvOperationObserver{

    }

    public static void setInstance(CompanyListOperation instance){
        mInstance = instance;
    }
    public static CompanyListOperation getInstance(){
        if(mInstance == null){
            mInstance = new CompanyListDCOperation();
        }

        return mInstance;
    }

    @Override
    protected EvOperationParam onCreateParam() {
        return new CompanyListOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new CompanyListOperationResult();
    }
}
