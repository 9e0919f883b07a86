/*
 * Callback receiving an integer event type together with a ResultPacket.
 */
package com.cynonex.common.Interfaces;

import com.cynonex.common.net.ResultPacket;

public interface IDataListener {
    public void onDataEvent(int iEventType, ResultPacket result);
}
