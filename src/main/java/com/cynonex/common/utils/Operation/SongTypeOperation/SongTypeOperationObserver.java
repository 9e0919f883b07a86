package com.cynonex.common.utils.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;

/**
 * 查询操作的结果观察者
 * 
 */
public class SongTypeOperationObserver extends EvOperation.EvOperationObserver
{

}
