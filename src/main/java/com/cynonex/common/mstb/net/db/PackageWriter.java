/*
 * Builds an outgoing packet in a fixed-size little-endian buffer. getLength is the current
 * position, that is, the count of bytes written so far, and checkSum folds a byte range into a
 * 16-bit value.
 */
package com.cynonex.common.mstb.net.db;

import java.nio.ByteBuffer;

public class PackageWriter extends Package {
	public PackageWriter(int nMaxSize) {
		assert nMaxSize > 0;
		// Capacity is fixed here; writing beyond nMaxSize bytes throws BufferOverflowException.
		m_bb = ByteBuffer.allocate(nMaxSize);
		m_bb.order(BYTEORDER);
		m_bb.position(POS_DATA);
	}
	
	@Override
	public byte[] getBuf() {
		return m_bb.array();
	}

	@Override
	public int getLength() {
		return m_bb.position();
	}
	
	public void putByte(byte b) {
		m_bb.put(b);
	}
	
	public void putByte(byte[] ba) {
		m_bb.put(ba);
	}
	
	public void putBytes(byte[] ba, int index, int nLen) {
		// A negative nLen means write ba.length bytes starting at index.
		int len = (nLen >= 0) ? nLen : ba.length;
		m_bb.put(ba, index, len);
	}
	
	public void putBoolean(boolean b) {
		m_bb.put((!b) ? V_FALSE : V_TRUE);
	}
	
	public void putChar(char c) {
		m_bb.putChar(c);
	}
	
	public void putInt(int n) {
		m_bb.putInt(n);
	}
	
	public void putLong(long n) {
		m_bb.putLong(n);
	}
	
	public void putFloat(float f) {
		m_bb.putFloat(f);
	}
	
	public void putDouble(double lf) {
		m_bb.putDouble(lf);
	}
	
	/**
	 * Writes the default-charset bytes with no length prefix or terminator, so the reader must
	 * know the byte count to pass to getString.
	 */
	public void putString(String s) {
		putByte(s.getBytes());
	}
	
	public void putShort(short n) {
		m_bb.putShort(n);
	}
	
	/**
	 * Reads bytes from startPos up to but not including endPos by absolute index, so the write
	 * position is unchanged. Each byte is added unsigned, and the 32-bit sum is rotated left one
	 * bit; at the end the high 16 bits are folded into the low 16 until the value fits. Example:
	 * bytes 0x01, 0x02 give 0+1=1, rotated to 2, then 2+2=4, rotated to 8, so the result is 8. A
	 * sum of 0x12345 folds to 0x1+0x2345=0x2346.
	 */
	public int checkSum(int startPos, int endPos) {
		
		long lChk = 0;
		
		for (int i = startPos; i < endPos; ++i) {
			
			lChk += (m_bb.get(i) & 0xFF);
			lChk &= 0xFFFFFFFFL;
			
			// Masking to 32 bits before and after the shift makes this a true rotate, with bit 31
			// moving into bit 0 instead of the value growing.
			lChk = lChk << 1 | lChk >>> 31;
			lChk &= 0xFFFFFFFFL;
		}

		while ((lChk >>> 16) != 0) {
			
			lChk = (lChk >>> 16) + (lChk & 0xFFFF);
		}
		return (int)lChk;
	}
}
