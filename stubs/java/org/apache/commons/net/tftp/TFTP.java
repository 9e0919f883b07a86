// Replacement of commons-net's TFTP (served as commons-net:commons-net) for the changed copy the code was built
// with: the send buffer is open to subclasses as _sendBuffer, and blocks are TFTPPacket.SEGMENT_SIZE long.
// The socket work is handed on to commons-net's DatagramSocketClient.
package org.apache.commons.net.tftp;

import org.apache.commons.net.DatagramSocketClient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.time.Duration;

public class TFTP extends DatagramSocketClient {

	public static final int ASCII_MODE = 0;
	public static final int NETASCII_MODE = 0;
	public static final int BINARY_MODE = 1;
	public static final int IMAGE_MODE = 1;
	public static final int OCTET_MODE = 1;
	public static final int DEFAULT_TIMEOUT = 5000;
	public static final int DEFAULT_PORT = 69;

	/**
	 * PACKET_SIZE is 1028 bytes here because this stub's TFTPPacket.SEGMENT_SIZE is 1024. In
	 * commons-net that constant is 512, so the buffers there are 516 bytes.
	 */
	static final int PACKET_SIZE = TFTPPacket.SEGMENT_SIZE + 4;

	public static final String getModeName(int mode) {
		return TFTPRequestPacket.modeStrings[mode];
	}

	protected byte[] _sendBuffer;
	private byte[] mReceiveBuffer;
	private DatagramPacket mReceiveDatagram;
	private DatagramPacket mSendDatagram;

	public TFTP() {
		setDefaultTimeout(DEFAULT_TIMEOUT);
	}

	public final void beginBufferedOps() {
		mReceiveBuffer = new byte[PACKET_SIZE];
		mReceiveDatagram = new DatagramPacket(mReceiveBuffer, PACKET_SIZE);
		_sendBuffer = new byte[PACKET_SIZE];
		mSendDatagram = new DatagramPacket(_sendBuffer, PACKET_SIZE);
	}

	public final void endBufferedOps() {
		mReceiveBuffer = null;
		mReceiveDatagram = null;
		_sendBuffer = null;
		mSendDatagram = null;
	}

	public final TFTPPacket bufferedReceive() throws IOException, InterruptedIOException, SocketException,
			TFTPPacketException {
		mReceiveDatagram.setData(mReceiveBuffer);
		mReceiveDatagram.setLength(mReceiveBuffer.length);
		checkOpen().receive(mReceiveDatagram);
		return TFTPPacket.newTFTPPacket(mReceiveDatagram);
	}

	public final void bufferedSend(TFTPPacket packet) throws IOException {
		checkOpen().send(packet.newDatagram(mSendDatagram, _sendBuffer));
	}

	public final TFTPPacket receive() throws IOException, InterruptedIOException, SocketException, TFTPPacketException {
		DatagramPacket datagram = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
		checkOpen().receive(datagram);
		return TFTPPacket.newTFTPPacket(datagram);
	}

	public final void send(TFTPPacket packet) throws IOException {
		checkOpen().send(packet.newDatagram());
	}

	/** Drops what is waiting on the socket. */
	public final void discardPackets() throws IOException {
		DatagramPacket datagram = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
		Duration timeout = getSoTimeoutDuration();
		setSoTimeout(Duration.ofMillis(1));
		try {
			while (true) {
				checkOpen().receive(datagram);
			}
		} catch (SocketException | InterruptedIOException e) {
			// nothing more waiting
		}
		setSoTimeout(timeout);
	}
}
