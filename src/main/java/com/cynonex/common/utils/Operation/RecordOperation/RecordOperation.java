/*
 * Declares the record-list operation: the param and result types it creates, and a replaceable
 * shared instance that defaults to RecordDCOperation. RecordDCOperation reads RecordOperationParam
 * in onStart and fills RecordOperationResult before calling notifyFinish.
 */
package com.cynonex.common.utils.Operation.RecordOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.RecordOperation.DC.RecordDCOperation;

import java.util.List;
import java.util.Map;

public class RecordOperation extends EvOperation {
	
	@Override
    protected EvOperationParam onCreateParam() {
        return new RecordOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new RecordOperationResult();
    }
    
    public static class RecordOperationParam extends EvOperationParam {
        public String customId = null;
        public int startPos = 0;
        public int requestNum = 0;
        public boolean mIsSync = false;
        
        @Override
        public boolean isEqualTo(EvOperationParam another) {
            // Equal only when the base check passes and every field here matches, with customId
            // compared null-safely; two params that differ only in mIsSync are therefore not
            // equal.
            if (!super.isEqualTo(another) || !(another instanceof RecordOperationParam)) {
                return false;
            }
            RecordOperationParam p = (RecordOperationParam) another;
            return startPos == p.startPos && requestNum == p.requestNum && mIsSync == p.mIsSync
                    && (customId == null ? p.customId == null : customId.equals(p.customId));
        }
    }
    public static class RecordOperationResult extends EvOperationResult {
        public boolean mIsLocalData = false;
        
        public List<Map<String,String>> mResultList = null;
        /**
         * Stays -1 until a reply is copied in, so a result built without any packet keeps -1.
         */
        public int mErrorCode = -1;
        public String mErrorMsg = null;
        /**
         * Stays 0 when the reply gives no usable total.
         */
        public int mTotalNum = 0;
        /** 图片路径头 */
        public String mPicUrlHead = null;
        public String mReplayUrlHead = null;
        public String mCommonPlayUrlHead = null;
    } 
    
    //set this value when you want to replace the mInstance
    private static RecordOperation mInstance = null;
    public static void setInstance(RecordOperation instance){
    	mInstance = instance;
    }
    public static RecordOperation getInstance(){
    	// Created lazily on the first call; passing null to setInstance makes the next call build
    	// a fresh RecordDCOperation.
    	if(mInstance == null){
    		mInstance = new RecordDCOperation();
    	}
    	return mInstance;
    }
}
