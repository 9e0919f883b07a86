/*
 * Result of a singer operation: the singer list, an error code and message, and the total count
 * filled in by the operation that finishes it.
 */
package com.cynonex.common.utils.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;

import java.util.List;

public class SingerOperationResult extends EvOperation.EvOperationResult
{
    
    public List<AppData.SingerInfo> mSingerInfoList = null;
    /**
     * Stays -1 until an operation sets it; the offline path sets 0.
     */
    public int mErrorCode = -1;
    public String mErrorMsg = null;
    public int mTotalNum = 0;
    public int mStartPos = 0;
    public Object mExMsg = null;
    
    /**
     * 构造
     */
    public SingerOperationResult()
    {
        super();
    }
    
}
