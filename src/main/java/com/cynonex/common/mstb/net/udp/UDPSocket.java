/*
 * DatagramSocket subclass whose constructors pass straight through, with two helpers added.
 * sendMsg resolves the host text and sends the first len bytes, and recvMsg blocks for one
 * datagram and writes the sender address as characters.
 */
package com.cynonex.common.mstb.net.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class UDPSocket extends DatagramSocket {

	public UDPSocket() throws SocketException {
	}

	public UDPSocket(DatagramSocketImpl implementation) {
		super(implementation);
	}

	public UDPSocket(int aPort, InetAddress address) throws SocketException {
		super(aPort, address);
	}

	public UDPSocket(int aPort) throws SocketException {
		super(aPort);
	}

	public UDPSocket(SocketAddress localAddress) throws SocketException {
		super(localAddress);
	}

	public int sendMsg(String dstIP, int dstPort, byte[] pkg, int len) {
		DatagramPacket dp;
		int ret = 0;
		try {
			InetAddress.getByName(dstIP);
			// Lookup or send errors are printed and swallowed, and the returned value stays 0
			// either way.
			dp = new DatagramPacket(pkg, len, InetAddress.getByName(dstIP), dstPort);
			this.send(dp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int recvMsg(byte[] data, char[] addr) {
		DatagramPacket dp = new DatagramPacket(data, data.length);
		int length = 0;
		try {
			this.receive(dp);
			// The address text is copied and then ended with a zero char, so addr needs one slot
			// more than the text. On an IOException, 0 is returned and addr is left untouched.
			char[] senderAddr = dp.getAddress().getHostAddress().toCharArray();
			System.arraycopy(senderAddr, 0, addr, 0, senderAddr.length);
			addr[senderAddr.length] = 0;
			length = dp.getLength();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}
}
