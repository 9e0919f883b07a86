/*
 * Exposes a lazily created process-wide instance of EvDataProxy. Every override here passes its
 * arguments straight to the superclass, so all behaviour comes from EvDataProxy.
 */
package com.cynonex.common.net;

import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.INetworkListener;

public class DataProxy extends EvDataProxy
{
    public static final boolean ENABLE_THREAD_ENDING_IF_NOT_MSG = true;

    // 单例
    private static DataProxy mInstance = null;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized DataProxy getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new DataProxy();
        }
        return mInstance;
    }

    @Override
    public void requestData(RequestParam param)
    {
        super.requestData(param);
    }

    @Override
    public ResultPacket requestDataSync(RequestParam param)
    {
        return super.requestDataSync(param);
    }

    @Override
    public void startDataProxy()
    {
        super.startDataProxy();
    }

    @Override
    public void addDataEventListener(IDataListener listener)
    {
        super.addDataEventListener(listener);
    }

    @Override
    public void addDataEventListener(IDataListener listener, String msgID)
    {
        super.addDataEventListener(listener, msgID);
    }

    @Override
    public void removeDataEventListener(IDataListener target)
    {
        super.removeDataEventListener(target);
    }

    @Override
    public void onNetworkEvent(INetworkListener.NetEvent event, ResultPacket recvInfo)
    {
        super.onNetworkEvent(event, recvInfo);
    }

}
