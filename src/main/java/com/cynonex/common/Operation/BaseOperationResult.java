/*
 * Result fields shared by operations: error code and message, and cache origin and update time.
 */
package com.cynonex.common.Operation;

import com.cynonex.EvFramework.util.EvOperation;

/**
 * 基础操作结果，方便各operation实现其中的result
 */

public class BaseOperationResult extends EvOperation.EvOperationResult {

    public int errorCode;
    public String errorMsg;

    public boolean isCacheResponse;// 是否是缓存的回复
    public long cacheUpdateTime;
}
