// Replacement of commons-net's TFTPPacket (served as commons-net:commons-net) for the changed copy the code was
// built with: blocks of 1024 bytes (the blksize its write requests ask for), and the packet factory knows
// opcode 6 (option acknowledgement, TFTPOpcode6Packet). The other packet types are commons-net's.
package org.apache.commons.net.tftp;

import java.net.DatagramPacket;
import java.net.InetAddress;

public abstract class TFTPPacket {

	static final int MIN_PACKET_SIZE = 4;

	public static final int READ_REQUEST = 1;
	public static final int WRITE_REQUEST = 2;
	public static final int DATA = 3;
	public static final int ACKNOWLEDGEMENT = 4;
	public static final int ERROR = 5;
	public static final int SEGMENT_SIZE = 1024;

	public static final TFTPPacket newTFTPPacket(DatagramPacket datagram) throws TFTPPacketException {
		if (datagram.getLength() < MIN_PACKET_SIZE) {
			throw new TFTPPacketException("Bad packet. Datagram data length is too short.");
		}
		switch (datagram.getData()[1]) {
		case READ_REQUEST:
			return new TFTPReadRequestPacket(datagram);
		case WRITE_REQUEST:
			return new TFTPWriteRequestPacket(datagram);
		case DATA:
			return new TFTPDataPacket(datagram);
		case ACKNOWLEDGEMENT:
			return new TFTPAckPacket(datagram);
		case ERROR:
			return new TFTPErrorPacket(datagram);
		case 6:
			return new TFTPOpcode6Packet(datagram);
		default:
			throw new TFTPPacketException("Bad packet.  Invalid TFTP operator code.");
		}
	}

	int type;
	int port;
	InetAddress address;

	TFTPPacket(int type, InetAddress address, int port) {
		this.type = type;
		this.address = address;
		this.port = port;
	}

	public final InetAddress getAddress() {
		return address;
	}

	public final int getPort() {
		return port;
	}

	public final int getType() {
		return type;
	}

	public final void setAddress(InetAddress address) {
		this.address = address;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public abstract DatagramPacket newDatagram();

	/** Fills the given datagram from the given buffer; commons-net's packets override this one. */
	DatagramPacket newDatagram(DatagramPacket datagram, byte[] data) {
		return _newDatagram(datagram, data);
	}

	/** The changed copy's name of the above, which TFTPOpcode6Packet overrides. */
	DatagramPacket _newDatagram(DatagramPacket datagram, byte[] data) {
		// Both arguments are ignored here. A packet that overrides neither method gets a new
		// datagram, where commons-net's packets write into the given buffer.
		return newDatagram();
	}

	@Override
	public String toString() {
		return address + " " + port + " " + type;
	}
}
