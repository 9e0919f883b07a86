/*
 * Observer type for singer operations, adding nothing to the base observer.
 */
package com.cynonex.common.utils.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;

public class SingerOperationObserver extends EvOperation.EvOperationObserver
{
    
    /**
     * 构造
     */
    public SingerOperationObserver()
    {
        super();
    }
}
