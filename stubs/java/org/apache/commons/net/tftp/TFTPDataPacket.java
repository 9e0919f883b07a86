// Replacement of commons-net's TFTPDataPacket (served as commons-net:commons-net) for the changed copy the code
// was built with: a data block holds up to TFTPPacket.SEGMENT_SIZE (1024) bytes instead of 512.
package org.apache.commons.net.tftp;

import java.net.DatagramPacket;
import java.net.InetAddress;

public final class TFTPDataPacket extends TFTPPacket {

	public static final int MAX_DATA_LENGTH = SEGMENT_SIZE;
	public static final int MIN_DATA_LENGTH = 0;

	private int mBlockNumber;
	private byte[] mData;
	private int mOffset;
	private int mLength;

	TFTPDataPacket(DatagramPacket datagram) throws TFTPPacketException {
		super(DATA, datagram.getAddress(), datagram.getPort());
		mData = datagram.getData();
		if (mData[1] != DATA) {
			throw new TFTPPacketException("TFTP operator code does not match type.");
		}
		mBlockNumber = (mData[2] & 0xff) << 8 | mData[3] & 0xff;
		mOffset = 4;
		mLength = Math.min(datagram.getLength() - 4, MAX_DATA_LENGTH);
	}

	public TFTPDataPacket(InetAddress destination, int port, int blockNumber, byte[] data, int offset, int length) {
		super(DATA, destination, port);
		mBlockNumber = blockNumber;
		setData(data, offset, length);
	}

	public int getBlockNumber() {
		return mBlockNumber;
	}

	public byte[] getData() {
		return mData;
	}

	public int getDataOffset() {
		return mOffset;
	}

	public int getDataLength() {
		return mLength;
	}

	public void setBlockNumber(int blockNumber) {
		mBlockNumber = blockNumber;
	}

	public void setData(byte[] data, int offset, int length) {
		mData = data;
		mOffset = offset;
		mLength = Math.min(length, MAX_DATA_LENGTH);
	}

	@Override
	public DatagramPacket newDatagram() {
		byte[] data = new byte[mLength + 4];
		return newDatagram(new DatagramPacket(data, data.length), data);
	}

	/** When the data already stands at offset 4 of the buffer, only the header is written in front of it. */
	@Override
	DatagramPacket newDatagram(DatagramPacket datagram, byte[] data) {
		data[0] = 0;
		data[1] = (byte) type;
		data[2] = (byte) ((mBlockNumber & 0xffff) >> 8);
		data[3] = (byte) (mBlockNumber & 0xff);
		if (data != mData) {
			System.arraycopy(mData, mOffset, data, 4, mLength);
		}
		datagram.setAddress(address);
		datagram.setPort(port);
		datagram.setData(data, 0, mLength + 4);
		return datagram;
	}

	@Override
	public String toString() {
		return super.toString() + " DATA " + mBlockNumber + " " + mLength;
	}
}
