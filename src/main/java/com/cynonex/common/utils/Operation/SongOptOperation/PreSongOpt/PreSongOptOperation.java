/*
 * Defines the pre-selected song operation: a lazily created shared instance, a parameter covering
 * top, add and delete, and a result type. getInstance falls back to PreSongOptDCOperation, which
 * builds the request and fills the result. setInstance lets another subclass replace it. The
 * parameter's isEqualTo compares all five request fields on top of the base comparison.
 */
package com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.OperationUtil;
import com.cynonex.common.utils.Operation.SongOptOperation.PreSongOpt.DC.PreSongOptDCOperation;

public class PreSongOptOperation extends EvOperation {

	/**
	 * Creates the DC subclass only while mInstance is null; every later call returns that same
	 * object.
	 */
	public static PreSongOptOperation getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new PreSongOptDCOperation();
		}
		return mInstance;
	}
	
	/**
	 * Setting null makes the next getInstance build a fresh PreSongOptDCOperation.
	 */
	public static void setInstance(PreSongOptOperation instance)
	{
		mInstance = instance;
	}
	
	private static PreSongOptOperation mInstance = null;
	
	
	@Override
	protected EvOperationParam onCreateParam() {
		return new PreSongOptOperationParam();
	}

	@Override
	protected EvOperationResult onCreateResult() {
		return new PreSongOptOperationResult();
	}
	
	/**
	 * Top maps to D318, Add and Del map to D306 in the DC subclass; None, the default, selects no
	 * command.
	 */
	public enum PreSongOptCtrlType
	{
		PreSongOptType_Top,
		PreSongOptType_Add,
		PreSongOptType_Del,
		PreSongOptType_None
	}
	
	
	public static class PreSongOptOperationParam extends EvOperationParam
	{
		public PreSongOptCtrlType type = PreSongOptCtrlType.PreSongOptType_None;
		public String customId = null;
		public String rank = null;
		public String operValue = null;
		public Object exMsg = null;
		
		@Override
		public boolean isEqualTo(EvOperationParam another) {
			boolean ret = false; 
			if (super.isEqualTo(another))
			{
				if (another instanceof PreSongOptOperationParam)
				{
					PreSongOptOperationParam tmp = (PreSongOptOperationParam)another;
					if (this.type == tmp.type 
						&& OperationUtil.isEqual(this.customId, tmp.customId)
						&& OperationUtil.isEqual(this.rank, tmp.rank)
						&& OperationUtil.isEqual(this.operValue, tmp.operValue)
						&& ((this.exMsg == null && tmp.exMsg == null) 
								|| (this.exMsg != null && tmp.exMsg != null && this.exMsg.equals(tmp.exMsg))))
					{
						ret = true;
					}
				}
				
			}
			return ret;
		}
	}
	
	public static class PreSongOptOperationResult extends EvOperationResult
	{
		public String mCmdId = null; 
		public int mErrorCode = -1; 
		public String mErrorMsg = null;
		/**
		 * Stays -1 unless the reply body has a non-empty selectednum attribute.
		 */
		public int selectedNum = -1;
	}
	
	public static class PreSongOptOperationObserver extends EvOperationObserver
	{
		
	}


}
