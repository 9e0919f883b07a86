/*
 * Carries the ResultPacket that SimpleOperation passes to observers, either received from
 * DataProxy or built after a blocking request got no reply.
 */
package com.cynonex.common.utils.Operation.SimpleOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.net.ResultPacket;

public class SimpleOperationResult extends EvOperation.EvOperationResult
{
    
    public boolean mIsLocalData = false;
    
    public ResultPacket mResult = null;
    
    public SimpleOperationResult()
    {
        super();
    }
    
}
