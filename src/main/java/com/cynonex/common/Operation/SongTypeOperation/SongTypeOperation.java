/*
 * Holds a replaceable, shared song type operation. getInstance lazily creates the online
 * implementation unless setInstance has supplied another one, such as the offline one.
 */
package com.cynonex.common.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SongTypeOperation.SongTypeOnLine.SongTypeOnlineOperation;

public class SongTypeOperation extends EvOperation
{
    private static SongTypeOperation mInstance = null;

    public static SongTypeOperation getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SongTypeOnlineOperation();
        }
        return mInstance;
    }

    /**
     * A null argument makes the next getInstance call create a fresh online instance.
     */
    public static void setInstance(SongTypeOperation instance)
    {
        mInstance = instance;
    }
}
