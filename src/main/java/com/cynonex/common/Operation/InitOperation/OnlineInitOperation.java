/*
 * Sets up operations for the online case through OperationUtil, using the offline and TCP flags
 * from EvAppState, and reports success to the listener at once within the same call.
 * finiOnlineOperation calls initOperation with both flags true.
 */
package com.cynonex.common.Operation.InitOperation;

import com.cynonex.common.Operation.OperationUtil;
import com.cynonex.common.utils.EvAppState;

public class OnlineInitOperation
{

	public static void initOnlineOperation(OnInitOnlineResultListener listener)
	{
		OperationUtil.initOperation(!EvAppState.getInstance().getStbState().isOfflineStb(), EvAppState.getInstance().getStbState().isStbNetType_TCP());
		if(listener != null)
		{
			listener.onInitResult(true);
		}
	}
	public static void finiOnlineOperation()
	{
		OperationUtil.initOperation(true, true);
	}
	
	public interface OnInitOnlineResultListener
	{
		public void onInitResult(boolean bSuccess);
	}
}
