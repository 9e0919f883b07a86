/*
 * Result of a song type query: error code and message, the records as key-value maps, the total
 * count, the extra message and the picture URL prefix.
 */
package com.cynonex.common.utils.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;

import java.util.List;
import java.util.Map;

/**
 * 歌曲类型结果类
 * 
 */
public class SongTypeOperationResult extends EvOperation.EvOperationResult
{
    public String mCmdId = null; // 命令id

    public int mErrorCode = -1; // 错误代码

    public String mErrorMsg = null; // 错误信息

    public List<Map<String, String>> mResultList = null; // 数据的键值列表

    public int mTotalNum = 0; // 数据条数

    public Object mExMsg = null;

    public String mPicUrlHead = null;
}
