/*
 * Parameter for a song type query, carrying the request fields, a sync flag and an extra message
 * object; isEqualTo compares the extra message and the request fields.
 */
package com.cynonex.common.utils.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.utils.Operation.OperationUtil;

/**
 * 搜索歌曲类型的接口参数类
 * 
 */
public class SongTypeOperationParam extends EvOperation.EvOperationParam
{
    public AppData.RequestSongTypeParam mRequestParam = null;
    public boolean mIsSync = false;
    public Object mExMsg = null;

    @Override
    public boolean isEqualTo(EvOperationParam another)
    {
        boolean isEqual = false;

        if (super.equals(another) && another instanceof SongTypeOperationParam)
        {
            SongTypeOperationParam tmp = (SongTypeOperationParam) another;
            // Together these three checks mean the extra messages match only when both are null,
            // or when both are non-null and equals reports true.
            if ((mExMsg != null || tmp.mExMsg == null) && (mExMsg == null || tmp.mExMsg != null)
                    && (mExMsg == null || tmp.mExMsg == null || mExMsg.equals(tmp.mExMsg)))
            {
                // The request fields match when company code, start position and count all agree,
                // or when both request objects are null. mIsSync is not compared, so a sync and an
                // async request with the same fields count as equal.
                if (mRequestParam != null && tmp.mRequestParam != null)
                {
                    if (OperationUtil.isEqual(mRequestParam.companyCode, tmp.mRequestParam.companyCode)
                            && mRequestParam.startPos == tmp.mRequestParam.startPos
                            && mRequestParam.requestNum == tmp.mRequestParam.requestNum)
                    {
                        isEqual = true;
                    }
                }
                else if (mRequestParam == null && tmp.mRequestParam == null)
                {
                    isEqual = true;
                }
            }
        }

        return isEqual;
    }

}
