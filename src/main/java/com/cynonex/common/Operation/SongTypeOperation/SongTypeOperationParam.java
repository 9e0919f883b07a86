/*
 * Request parameters for a song type operation. paramIsEqual compares them so that two requests
 * can be recognised as the same.
 */
package com.cynonex.common.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Operation.OperationUtil;
import com.cynonex.common.data.AppData;

public class SongTypeOperationParam extends EvOperation.EvOperationParam
{
    public AppData.RequestSongTypeParam mRequestParam = null;// 请求参数
    /**
     * Chooses between onStartSync and onStartAsync; paramIsEqual does not compare it.
     */
    public boolean mIsSync = false;   //是否同步
    /**
     * Sent as exMsg with the online request and compared with equals in paramIsEqual.
     */
    public Object mExMsg = null;

    /**
     * Equal only when the base check passes, mExMsg matches (both null or equal) and the request
     * params match. Both request params must be null, or they must agree on companyCode, startPos
     * and requestNum; for example, startPos 0 versus 20 with the same company gives false.
     */
    public boolean paramIsEqual(EvOperation.EvOperationParam another)
    {
        boolean result = false;
        do
        {
            if (!super.paramIsEqual(another) || !(another instanceof SongTypeOperationParam))
            {
                break;
            }
            SongTypeOperationParam tmp = (SongTypeOperationParam)another;
            if ((mExMsg == null && tmp.mExMsg != null)
                    || (mExMsg != null && tmp.mExMsg == null)
                    || ((mExMsg != null && tmp.mExMsg != null) && !mExMsg
                            .equals(tmp.mExMsg)))
            {
                break;
            }
            if (mRequestParam != null && tmp.mRequestParam != null)
            {
                if (!OperationUtil.isEqual(mRequestParam.companyCode, tmp.mRequestParam.companyCode)
                        || mRequestParam.startPos != tmp.mRequestParam.startPos
                        || mRequestParam.requestNum != tmp.mRequestParam.requestNum)
                {
                    break;
                }
            }
            else if(mRequestParam != null || tmp.mRequestParam != null)
            {
                break;
            }
            result = true;
        }
        while (false);
        return result;
    }
}
