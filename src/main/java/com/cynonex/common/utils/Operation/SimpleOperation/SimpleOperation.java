/*
 * Runs a generic request through DataProxy and reports the outcome to observers through
 * notifyFinish. onStart picks a path from the param's mIsSync flag. The blocking path waits for a
 * ResultPacket and builds the result inline. The other path tags the request with its own param
 * and returns, and the shared m_dataListener later turns the DataProxy event back into a result
 * for that param. The listener is attached in onStartFirstOperation and detached in
 * onStopLastOperation. A single static instance is created lazily and can be dropped with
 * finiSimpleOperation.
 */
package com.cynonex.common.utils.Operation.SimpleOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.net.ResultPacket;

/**
 * 简单业务
 * 
 */
public class SimpleOperation extends EvOperation
{
    
    public SimpleOperation()
    {
        super();
    }
    
    /**
     * 实例
     */
    private static SimpleOperation mInstance = null;
    
    /**
     * 业务开始接口
     *
     * @param param 业务参数
     * @param observer 业务回调Observer
     * @param isDuplicatedOperation 该业务是否被重复启动
     */
    protected void onStart(EvOperationParam param, EvOperationObserver observer,
            boolean isDuplicatedOperation)
    {
        super.onStart(param, observer, isDuplicatedOperation);
        // A null param starts nothing beyond the base class; a non-null param must be a
        // SimpleOperationParam or the cast throws ClassCastException.
        if (null != param)
        {
            SimpleOperationParam tmpParam = (SimpleOperationParam)param;
            if (tmpParam.mIsSync)
            {
                onStartFromNetSync(param, observer);
            }
            else
            {
                onStartFromNet(param, observer);
            }
        }
    }
    
    /**
     * 业务结束接口
     *
     * @param observer 业务回调对象
     */
    protected void onStop(EvOperationParam param, EvOperationResult result,
            EvOperationObserver observer, boolean isDuplicatedOperation)
    {
        super.onStop(param, result, observer, isDuplicatedOperation);
        
    }
    
    /**
     * 开始从网络加载数据
     *
     * @param observer 回调对象
     */
    protected void onStartFromNet(EvOperationParam param, EvOperationObserver observer)
    {
        SimpleOperationParam appParam = (SimpleOperationParam)param;
        // The param is stored as the request's user info so m_dataListener can cast
        // ResultPacket.mUserInfo back to it and call notifyFinish; without it the reply is
        // ignored. mRequestParam must be non-null here.
        appParam.mRequestParam.mUserInfo = param;
        DataProxy.getInstance().requestData(appParam.mRequestParam);
    }
    
    protected void onStartFromNetSync(EvOperationParam param, EvOperationObserver observer)
    {
        SimpleOperationParam appParam = (SimpleOperationParam)param;
        // Blocks the calling thread until DataProxy returns a packet or null.
        ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(appParam.mRequestParam);
        SimpleOperationResult result = (SimpleOperationResult)onCreateResult();
        result.mResult = recvInfo;
        // A null packet means no reply, so a failure packet with code -1 is built that still
        // carries the request's user info, exMsg and message id, giving the observer the same
        // fields as a real reply.
        if (recvInfo == null)
        {
            SimpleOperationParam simpleParam = (SimpleOperationParam)param;
            result.mResult = new ResultPacket();
            result.mResult.mErrorCode = -1;
            result.mResult.mErrorMsg = "通信失败";
            result.mResult.mUserInfo = simpleParam.mRequestParam.mUserInfo;
            result.mResult.mExObject = simpleParam.mRequestParam.exMsg;
            result.mResult.mMsgID = simpleParam.mRequestParam.mMsgID;
        }
        // Success needs a packet with mErrorCode 0; a packet with code 5 gives Failed but is still
        // handed over in mResult.
        if (recvInfo != null && recvInfo.mErrorCode == 0)
        {
            result.resultType = EvOperationResult.EvOperationResultType.Success;
        }
        else
        {
            result.resultType = EvOperationResult.EvOperationResultType.Failed;
        }
        
        notifyFinish(param, result);
    }
    
    /**
     * 初始化SimpleOperation的实例
     */
    public static void initSimpleOperation()
    {
        // Replaces any existing instance.
        mInstance = new SimpleOperation();
    }
    
    public static SimpleOperation getInstance()
    {
        if (mInstance == null)
        {
            initSimpleOperation();
        }
        return mInstance;
    }
    
    public static void finiSimpleOperation()
    {
        // The next getInstance call creates a fresh instance.
        mInstance = null;
    }
    
    protected void onStartFirstOperation()
    {
        super.onStartFirstOperation();
        DataProxy.getInstance().addDataEventListener(m_dataListener);
    }
    
    protected void onStopLastOperation()
    {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onStopLastOperation();
    }
    
    /**
     * Handles every DataProxy event whatever nEvent is; packets whose mUserInfo is null were not
     * tagged by onStartFromNet and are skipped, and a non-null mUserInfo must be an
     * EvOperationParam.
     */
    private IDataListener m_dataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo)
        {
            if (recvInfo != null)
            {
                EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;

                if (param != null)
                {
                    
                    SimpleOperationResult result = (SimpleOperationResult)onCreateResult();
                    // Same success rule as the blocking path: mErrorCode must be 0.
                    if (recvInfo != null && recvInfo.mErrorCode == 0)
                    {
                        result.resultType = EvOperationResult.EvOperationResultType.Success;
                    }
                    else
                    {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                    }
                    
                    result.mResult = recvInfo;
                    
                    notifyFinish(param, result);
                    
                }
            }
        }
    };
    
    protected EvOperationParam onCreateParam()
    {
        return new SimpleOperationParam();
    }
    
    protected EvOperationResult onCreateResult()
    {
        return new SimpleOperationResult();
    }
}
