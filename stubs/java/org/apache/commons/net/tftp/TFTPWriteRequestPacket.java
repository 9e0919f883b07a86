// Replacement of commons-net's TFTPWriteRequestPacket (served as commons-net:commons-net) for the changed copy the
// code was built with: a write request can carry the options blksize (TFTPPacket.SEGMENT_SIZE) and tsize (the
// file's size), which the server acknowledges with opcode 6 (TFTPOpcode6Packet).
package org.apache.commons.net.tftp;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.Charset;

public final class TFTPWriteRequestPacket extends TFTPPacket {

	private final String mFilename;
	private final int mMode;
	private final long mSize; // tsize option; below 0 when the request carries no options

	TFTPWriteRequestPacket(DatagramPacket datagram) throws TFTPPacketException {
		super(WRITE_REQUEST, datagram.getAddress(), datagram.getPort());
		String[] fields = new String(datagram.getData(), 2, datagram.getLength() - 2, Charset.defaultCharset()).split("\0");
		if (datagram.getData()[1] != WRITE_REQUEST || fields.length < 2) {
			throw new TFTPPacketException("Bad write request.");
		}
		mFilename = fields[0];
		// Any mode other than netascii is taken as binary here, while commons-net throws a
		// TFTPPacketException for a mode it doesn't know.
		mMode = fields[1].equalsIgnoreCase("netascii") ? TFTP.NETASCII_MODE : TFTP.BINARY_MODE;
		long size = -1;
		for (int i = 2; i + 1 < fields.length; i += 2) {
			if (fields[i].equalsIgnoreCase("tsize")) {
				size = Long.parseLong(fields[i + 1]);
			}
		}
		mSize = size;
	}

	public TFTPWriteRequestPacket(InetAddress destination, int port, String filename, int mode) {
		this(destination, port, filename, mode, -1);
	}

	public TFTPWriteRequestPacket(InetAddress destination, int port, String filename, int mode, long size) {
		super(WRITE_REQUEST, destination, port);
		mFilename = filename;
		mMode = mode;
		mSize = size;
	}

	public String getFilename() {
		return mFilename;
	}

	public int getMode() {
		return mMode;
	}

	/** The tsize option, or -1 when the request has none. */
	public long getSize() {
		return mSize;
	}

	private byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(type);
		String fields = mFilename + "\0" + TFTP.getModeName(mMode) + "\0";
		if (mSize >= 0) {
			fields += "blksize\0" + SEGMENT_SIZE + "\0tsize\0" + mSize + "\0";
		}
		byte[] bytes = fields.getBytes(Charset.defaultCharset());
		out.write(bytes, 0, bytes.length);
		return out.toByteArray();
	}

	@Override
	public DatagramPacket newDatagram() {
		byte[] data = toBytes();
		return new DatagramPacket(data, data.length, address, port);
	}

	@Override
	DatagramPacket newDatagram(DatagramPacket datagram, byte[] data) {
		byte[] bytes = toBytes();
		System.arraycopy(bytes, 0, data, 0, bytes.length);
		datagram.setAddress(address);
		datagram.setPort(port);
		datagram.setData(data, 0, bytes.length);
		return datagram;
	}

	@Override
	public String toString() {
		return super.toString() + " WRQ " + mFilename + " " + TFTP.getModeName(mMode);
	}
}
