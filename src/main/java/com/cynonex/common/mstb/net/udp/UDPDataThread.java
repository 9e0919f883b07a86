/*
 * Worker thread that drains the receive queue and hands each packet to the parser stored in it.
 * The event listener is passed as userData[0], and the Parse result is ignored.
 */
package com.cynonex.common.mstb.net.udp;

import android.content.ContentResolver;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.db.PackageQueue;
import com.cynonex.common.mstb.net.protocol.UDPPacket;

import java.util.concurrent.TimeUnit;

public class UDPDataThread extends Thread {

	private INetEventListener mEventListener = null;
	private PackageQueue<UDPPacket> mDataQueue = null;
	private ContentResolver mConentResolver = null;

	private boolean bStop = false;

	public UDPDataThread(PackageQueue<UDPPacket> queue, ContentResolver resolver, INetEventListener listener) {
		mDataQueue = queue;
		mConentResolver = resolver;
		mEventListener = listener;
	}

	public void stopService() {
		bStop = true;
	}

	@Override
	public void run() {
		while (bStop == false) {
			try {
				// The one-second poll lets the loop see stopService within about a second even
				// when no packets arrive. Packets without a parser are dropped.
				UDPPacket data = mDataQueue.poll(1, TimeUnit.SECONDS);
				if (data != null && data.parser != null) {
					data.parser.Parse(data.sessionID, data.returnMsgID, data.data, data.len, new Object[] { mEventListener });
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		EvLog.v("Close DataThread!");
	}
}
