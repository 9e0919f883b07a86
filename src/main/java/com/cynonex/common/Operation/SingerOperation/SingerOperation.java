/*
 * Replaceable singleton for singer-list operations. getInstance creates the SingerOnlineOperation
 * subclass when no instance is set. setInstance replaces the instance, and passing null makes the
 * next getInstance create the default again.
 */
package com.cynonex.common.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.SingerOperation.SingerOnlineDB.SingerOnlineOperation;

public class SingerOperation extends EvOperation {

    private static SingerOperation mInstance = null;

    public static SingerOperation getInstance() {
        if (null == mInstance) {
            mInstance = new SingerOnlineOperation();
        }

        return mInstance;
    }

    public static void setInstance(SingerOperation instance) {
        mInstance = instance;
    }

}
