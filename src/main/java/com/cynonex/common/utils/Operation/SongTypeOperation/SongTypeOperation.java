/*
 * Base of the song type operations. It supplies the parameter and result objects to the framework
 * and holds one shared instance that callers reach through getInstance.
 */
package com.cynonex.common.utils.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.SongTypeOperation.SongTypeOnLine.SongTypeOnlineOperation;

/**
 * 歌曲类型的接口类
 * 
 */
public class SongTypeOperation extends EvOperation
{

    private static SongTypeOperation mInstance = null;

    static public SongTypeOperation getInstance()
    {
        if (mInstance == null)
        {
            // Without a prior setInstance call, the online implementation is created. setInstance
            // can install another one, such as the offline operation.
            mInstance = new SongTypeOnlineOperation();
        }
        return mInstance;
    }

    static public void setInstance(SongTypeOperation operation)
    {
        mInstance = operation;
    }

    @Override
    protected EvOperationParam onCreateParam()
    {
        return new SongTypeOperationParam();
    }

    @Override
    protected EvOperationResult onCreateResult()
    {
        return new SongTypeOperationResult();
    }

}
