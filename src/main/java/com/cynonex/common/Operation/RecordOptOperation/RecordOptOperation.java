/*
 * Holds the shared types for record operations: the operation type, a request param carrying type,
 * customer id and record list, and a result with an error code and message. It also keeps one
 * replaceable instance, which getInstance creates as the DC implementation when none has been set.
 */
package com.cynonex.common.Operation.RecordOptOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.RecordOptOperation.DC.RecordOptDCOperation;

public class RecordOptOperation extends EvOperation {
	
	public enum RecordOptType {
		RecordOptType_Delete,
	
		RecordOptType_None;
	}
	
	static public class RecordOptOperationParam extends EvOperation.EvOperationParam {
		
		/**
		 * The type starts as RecordOptType_None, which gets no specific request fields in the DC
		 * implementation.
		 */
		public RecordOptType type = RecordOptType.RecordOptType_None;
		public String customId = null;
		public String recordList = null;
		
	}
	
	static public class RecordOptOperationResult extends EvOperation.EvOperationResult {
		
		/**
		 * Stays -1 until a reply's error code is copied in.
		 */
		public int mErrorCode = -1;
		public String mErrorMsg = null;
	}
	
	/*******************************************************************************/
	
	private static RecordOptOperation mInstance = null;

	/**
	 * Replaces the shared instance for every later getInstance call, including one that was
	 * already created.
	 */
	public static void setInstance(RecordOptOperation instance) {
		mInstance = instance;
	}

	public static RecordOptOperation getInstance() {
		if(mInstance == null){
			mInstance = new RecordOptDCOperation();
		}
		return mInstance;
	}

}
