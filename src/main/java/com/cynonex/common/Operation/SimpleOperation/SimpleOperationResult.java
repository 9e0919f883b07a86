/*
 * Carries the reply packet from SimpleOperation to the observer, whether a real reply or one built
 * after a failed synchronous request.
 */
package com.cynonex.common.Operation.SimpleOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.net.ResultPacket;

public class SimpleOperationResult extends EvOperation.EvOperationResult {
	// 是否为本地数据
	public boolean mIsLocalData = false;
	public ResultPacket mResult = null;
}
