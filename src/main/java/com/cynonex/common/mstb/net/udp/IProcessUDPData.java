/*
 * Handler contract for one received UDP payload of len bytes, with a listener for reporting what
 * it did.
 */
package com.cynonex.common.mstb.net.udp;

import com.cynonex.common.mstb.net.INetEventListener;

public interface IProcessUDPData {
	public boolean Process(byte[] data, int len, INetEventListener eventListener);
}
