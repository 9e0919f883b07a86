/*
 * Wraps the singer request for singer operations and decides when two such params count as the
 * same request. The decision rests on the base class check plus the typeId, searchKey and hotRate
 * fields of the two requests.
 */
package com.cynonex.common.utils.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.DB.AppData;
import com.cynonex.common.utils.Operation.OperationUtil;

/**
 * @brief 歌手业务参数
 * 
 */
public class SingerOperationParam extends EvOperation.EvOperationParam
{
    
    public AppData.RequestSingerParam mRequestParam = null;
    
    @Override
    /**
     * 判断两个参数是否相同
     *
     * @param another 需要比较的参数
     * @return true：参数相等 false：参数不等
     */
    public boolean isEqualTo(EvOperation.EvOperationParam another)
    {
        boolean isEqual = false;
        if (super.isEqualTo(another))
        {
            if (another instanceof SingerOperationParam)
            {
                SingerOperationParam tmp = (SingerOperationParam)another;
                // Two null requests are equal once the base check passes; exactly one null request
                // makes them unequal.
                if ((mRequestParam != null) || (tmp.mRequestParam != null))
                {
                    if ((mRequestParam == null) || (tmp.mRequestParam == null))
                    {
                        return false;
                    }
                    
                }
                else
                {
                    return true;
                }
                //typeId 不同
                if (!OperationUtil.isEqual(this.mRequestParam.typeId, tmp.mRequestParam.typeId))
                {
                    return false;
                }
                //searchKey 不同
                if (!OperationUtil.isEqual(this.mRequestParam.searchKey, tmp.mRequestParam.searchKey))
                {
                    return false;
                }
                //hotrate 不同
                if (!OperationUtil.isEqual(this.mRequestParam.hotRate, tmp.mRequestParam.hotRate))
                {
                    return false;
                }
                // Other fields of the request are not compared, so requests that differ only
                // elsewhere still count as equal.
                isEqual = true;
            }
        }
        return isEqual;
    }
    
    /**
     * 构造
     */
    public SingerOperationParam(AppData.RequestSingerParam requestParam)
    {
        super();
        mRequestParam = requestParam;
    }
    
    /**
     * 构造
     */
    public SingerOperationParam()
    {
        super();
    }
    
}
