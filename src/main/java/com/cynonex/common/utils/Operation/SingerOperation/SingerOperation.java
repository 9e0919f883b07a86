/*
 * Shared entry point for singer operations. It holds one static instance that getInstance creates
 * lazily as a SingerOnlineOperation unless setInstance has installed another, such as
 * SingerOfflineOperation. It also supplies the singer param and result types through the base
 * class factory hooks.
 */
package com.cynonex.common.utils.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.SingerOperation.SingerOnlineDB.SingerOnlineOperation;

public class SingerOperation extends EvOperation
{
    
    /**
     * 实例
     */
    private static SingerOperation mInstance = null;
    
    /**
     * 获取SingerOperation的实例
     * 
     * @return SingerOperation的一个实例
     */
    public static SingerOperation getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SingerOnlineOperation();
        }
        return mInstance;
    }
    
    public static void setInstance(SingerOperation instance)
    {
        // Passing null makes the next getInstance create a SingerOnlineOperation again.
        mInstance = instance;
    }
    
    protected EvOperationParam onCreateParam()
    {
        return new SingerOperationParam();
    }
    
    protected EvOperationResult onCreateResult()
    {
        return new SingerOperationResult();
    }
}
