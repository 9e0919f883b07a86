/*
 * Callback reporting a network outcome: a connect, send or receive failure, or success, together
 * with its ResultPacket.
 */
package com.cynonex.common.Interfaces;

import com.cynonex.common.net.ResultPacket;

public interface INetworkListener {
    public enum NetEvent {
        NET_CONNECT_FAILED,
        NET_SEND_FAILED,
        NET_RECV_FAILED,
        NET_COMMU_SUCC
    }
    
    public void onNetworkEvent( NetEvent event,ResultPacket result );
}
