/*
 * Rendezvous between the send and receive threads, also used as the monitor both lock. It holds
 * the awaited reply id and protocol, and checkID records whether the latest received packet
 * matched them.
 */
package com.cynonex.common.mstb.net.udp;

import com.cynonex.common.mstb.net.INetEventListener;

public class UDPSync {
	private int mSessionID = 0;
	private int mProtocol = -1;
	private boolean mSyncStatus = false;
	public INetEventListener mListener = null;

	public void setID(int id, int protocol) {
		mSessionID = id;
		mProtocol = protocol;
		mSyncStatus = false;
	}

	public int getID() {
		return mSessionID;
	}

	public boolean checkID(int id, int protocol) {
		mSyncStatus = false;
		if (mSessionID == id && mProtocol == protocol) {
			mSyncStatus = true;
		}
		return mSyncStatus;
	}

	public boolean getStatus() {
		return mSyncStatus;
	}
}
