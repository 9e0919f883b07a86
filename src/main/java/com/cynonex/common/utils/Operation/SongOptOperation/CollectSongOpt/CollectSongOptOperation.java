/*
 * Defines the collect-song operation: a lazily created shared instance, its parameter and result
 * types, and the add or delete choice. getInstance falls back to CollectSongOptDCOperation, which
 * sends the request and fills the result. setInstance can swap in another subclass. The
 * parameter's isEqualTo compares every request field on top of the base comparison.
 */
package com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.OperationUtil;
import com.cynonex.common.utils.Operation.SongOptOperation.CollectSongOpt.DC.CollectSongOptDCOperation;

public class CollectSongOptOperation  extends EvOperation {

	/**
	 * The DC subclass is built only on the first call while mInstance is null; later calls return
	 * that same object.
	 */
	public static CollectSongOptOperation getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new CollectSongOptDCOperation();
		}
		return mInstance;
	}
	
	/**
	 * Passing null clears the shared object, so the next getInstance builds a new
	 * CollectSongOptDCOperation.
	 */
	public static void setInstance(CollectSongOptOperation instance)
	{
		mInstance = instance;
	}
	
	private static CollectSongOptOperation mInstance = null;
	
	@Override
	protected EvOperationParam onCreateParam() {
		return new CollectSongOptOperationParam();
	}

	@Override
	protected EvOperationResult onCreateResult() {
		return new CollectSongOptOperationResult();
	}
	
	/**
	 * CollectOptType_None is the default; with it the DC request carries no opertype entry.
	 */
	public enum CollectOptType
	{
		CollectOptType_Add,
		CollectOptType_Del,
		CollectOptType_None
	}
	
	
	public static class CollectSongOptOperationParam extends EvOperationParam
	{
		public String customId = null;
		public CollectOptType type = CollectOptType.CollectOptType_None;
		public String songId = null;
		public Object exMsg = null;
		
		@Override
		public boolean isEqualTo(EvOperationParam another) {
			boolean ret = false;
			if (super.isEqualTo(another))
			{
				if (another instanceof CollectSongOptOperationParam)
				{
					CollectSongOptOperationParam tmp = (CollectSongOptOperationParam)another;
					if (this.type == tmp.type 
						&& OperationUtil.isEqual(this.customId, tmp.customId)
						&& OperationUtil.isEqual(this.songId, tmp.songId)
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
	
	public static class CollectSongOptOperationResult extends EvOperationResult
	{
		/**
		 * Stays -1 until the DC listener copies the server's error code and message from the reply
		 * packet.
		 */
		public int mErrorCode = -1; 
		public String mErrorMsg = null;
	}
	
	public static class CollectSongOptOperationObserver extends EvOperationObserver
	{
		
	}


}
