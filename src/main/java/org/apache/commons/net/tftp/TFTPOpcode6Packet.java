package org.apache.commons.net.tftp;

import java.net.DatagramPacket;

/**
 * 操作码6的未知
 *
 */
public class TFTPOpcode6Packet extends TFTPPacket {

    /** Creates a TFTP packet of opcode 6.
     * @param datagram  Datagram to create the packet from.
     * @exception TFTPPacketException  If the datagram is not a TFTP packet.
     */
    TFTPOpcode6Packet(DatagramPacket datagram) throws TFTPPacketException {
        // Keeps only the sender's address and port; the datagram body is not read.
        super (6, datagram.getAddress(), datagram.getPort());
    }

	@Override
	public DatagramPacket newDatagram() {
		// This packet type produces no datagram, so callers must handle null.
		return null;
	}

	@Override
	DatagramPacket _newDatagram(DatagramPacket datagram, byte[] data) {
		return null;
	}


}
