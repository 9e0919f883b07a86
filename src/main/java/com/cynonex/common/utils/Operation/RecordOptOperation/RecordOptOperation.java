/*
 * Declares the record-operation type: its param with an operation kind, a result that carries only
 * error fields, and a replaceable shared instance that defaults to RecordOptDCOperation.
 */
package com.cynonex.common.utils.Operation.RecordOptOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.RecordOptOperation.DC.RecordOptDCOperation;

public class RecordOptOperation extends EvOperation{

    @Override
    protected EvOperationParam onCreateParam() {
        return new RecordOptOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult() {
        return new RecordOptOperationResult();
    }
    
    public static class RecordOptOperationParam extends EvOperationParam {
        /**
         * RecordOptType_None is the default, so a param whose type is never set adds no fields in
         * RecordOptDCOperation.onStart.
         */
        public RecordOptType type = RecordOptType.RecordOptType_None;
        public String customId = null;
        public String recordList = null;
        @Override
        public boolean isEqualTo(EvOperationParam another) {
            // Only the base comparison counts; type, customId and recordList are ignored, so two
            // deletes of different records are equal whenever the base fields match.
            return super.isEqualTo(another);
        }
    }
    
    public static class RecordOptOperationResult extends EvOperationResult {
        public int mErrorCode = -1;
        public String mErrorMsg = null;
    }
    
    public enum RecordOptType{
        RecordOptType_Delete,
        RecordOptType_None,
    }
    
    //set this value when you want to replace the mInstance
    private static RecordOptOperation mInstance = null;
    public static void setInstance(RecordOptOperation instance){
    	mInstance = instance;
    }
    public static RecordOptOperation getInstance(){
    	// Created lazily on the first call; setInstance(null) brings back this default on the next
    	// call.
    	if(mInstance == null){
    		mInstance = new RecordOptDCOperation();
    	}
    	return mInstance;
    }
    
}
