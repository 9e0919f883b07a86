/*
 * Describes one SimpleOperation request: a command id, a RequestParam built from a string map, and
 * the sync flag. The constructor copies the map into a new RequestParam, and isEqualTo compares
 * command id, sync flag and map contents.
 */
package com.cynonex.common.utils.Operation.SimpleOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.utils.Operation.OperationUtil;

import java.util.Iterator;
import java.util.Map;

public class SimpleOperationParam extends EvOperation.EvOperationParam
{
    
    public String mCmdId = null;
    public RequestParam mRequestParam = null;
    /**
     * SimpleOperation.onStart uses this to choose the blocking DataProxy call over the listener
     * path.
     */
    public boolean mIsSync = false;
    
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
            if (another instanceof SimpleOperationParam)
            {
                SimpleOperationParam tmp = (SimpleOperationParam)another;
                // Both command ids and both RequestParams must be non-null, so two params without
                // a command id never count as equal.
                if ((mCmdId != null && tmp.mCmdId != null && mCmdId.equals(tmp.mCmdId))
                        && (mRequestParam != null && tmp.mRequestParam != null) && (mIsSync == tmp.mIsSync))
                {
                    int size1 = mRequestParam.mRequestMap.size();
                    int size2 = tmp.mRequestParam.mRequestMap.size();
                    // Maps match when their sizes agree and each key of this map has a value that
                    // OperationUtil.isEqual accepts against the other map's value for that key.
                    if (size1 == size2)
                    {
                        Iterator<String> iterator = mRequestParam.mRequestMap.keySet().iterator();
                        while (iterator.hasNext())
                        {
                            String key = iterator.next();
                            String value = mRequestParam.mRequestMap.get(key);
                            String tmpValue = tmp.mRequestParam.mRequestMap.get(key);
                            if (!OperationUtil.isEqual(value, tmpValue))
                            {
                                return false;
                            }
                        }
                        isEqual = true;
                    }
                }
            }
        }
        return isEqual;
    }
    
    /**
     * 构造
     */
    public SimpleOperationParam(String cmdId, Map<String, String> requestMap, Boolean sync,
            Object exMsg)
    {
        super();
        mCmdId = cmdId;
        // The Boolean is unboxed, so a null sync argument throws NullPointerException.
        mIsSync = sync;
        ParseParam(requestMap, exMsg);
    }
    
    /**
     * 构造
     */
    public SimpleOperationParam()
    {
        
    }
    
    /**
     * @param requestMap 请求参数
     * @param exMsg 自定义消息，由请求端定义/ 回调时，由DataProxy传回，RequestParam.exMsg --> ResultPacket.mExObject
     */
    private void ParseParam(Map<String, String> requestMap, Object exMsg)
    {
        // A null or empty map leaves mRequestParam null, so neither the command id nor exMsg is
        // recorded.
        if (requestMap == null || requestMap.size() == 0)
        {
            return;
        }
        if (mRequestParam == null)
        {
            mRequestParam = new RequestParam();
        }
        mRequestParam.mMsgID = mCmdId;

        Iterator<String> iterator = requestMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            String value = requestMap.get(key);
            // Entries with a null or empty value are dropped: {a:"1", b:""} keeps only a.
            if (value != null && value.length() > 0)
            {
                mRequestParam.mRequestMap.put(key, value);
            }
        }
        
        // A null exMsg leaves the RequestParam's existing value as it is.
        if (exMsg != null)
        {
            mRequestParam.exMsg = exMsg;
        }
    }
}
