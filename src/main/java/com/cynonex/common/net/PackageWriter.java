package com.cynonex.common.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PackageWriter extends Package
{
	/**
	 * 构造函数
	 * 
	 * @param nMaxSize
	 *            准备装入数据的最大尺寸
	 */
	public PackageWriter(int nMaxSize)
	{
		assert (nMaxSize > 0);

		m_bb = ByteBuffer.allocate(nMaxSize);// 用以申请字节缓冲区
		m_bb.order(BYTEORDER);
		((Buffer) m_bb).position(POS_DATA);
	}

	/**
	 * 获取缓冲区
	 * 
	 * @return 缓冲区
	 */
	@Override
	public byte[] getBuf()
	{
		// Returns the whole backing array whatever has been written; getLength() gives the written
		// count.
		return this.m_bb.array();
	}

	/**
	 * 获取包体长度
	 * 
	 * @return 包体长度
	 */
	@Override
	public int getLength()
	{
		return m_bb.position();
	}

	/**
	 * This method writes the specified byte to the receiver.
	 * 
	 * @param b
	 *            the byte to be written.
	 */
	public void putByte(byte b)
	{
		m_bb.put(b);
	}

	/**
	 * put_bytes
	 * 
	 * @param ba
	 *            The source array
	 */
	public void putByte(byte[] ba)
	{
		m_bb.put(ba);
	}

	/**
	 * Writes nLen bytes from the specified byte array starting at offset index
	 * to this stream.
	 * 
	 * @param ba
	 *            the array containing data
	 * @param index
	 *            the offset in the buffer
	 * @param nLen
	 *            the count of bytes to write.
	 */
	public void putBytes(byte[] ba, int index, int nLen)
	{
		// A negative nLen means ba.length bytes.
		int l = (nLen >= 0) ? nLen : ba.length;
		m_bb.put(ba, index, l);
	}

	/**
	 * Writes a byte representing the specified boolean to the buffer: a
	 * byte 1 if the argument is true; a byte 0 value if the argument is false.
	 * 
	 * @param b
	 *            the boolean to be written.
	 */
	public void putBoolean(boolean b)
	{
		m_bb.put(b ? (byte) 1 : (byte) 0);
	}

	/**
	 * Write a char value
	 * 
	 * @param c
	 *            the char which will be packeted
	 */
	public void putChar(char c)
	{
		m_bb.putChar(c);
	}

	/**
	 * Write an int value
	 * 
	 * @param n
	 *            the int which will be packeted
	 */
	public void putInt(int n)
	{
		m_bb.putInt(n);
	}

	/**
	 * write a loog value
	 * 
	 * @param n
	 *            the long which will be packeted
	 */
	public void putLong(long n)
	{
		m_bb.putLong(n);
	}

	/**
	 * write a float value
	 * 
	 * @param f
	 *            the float which will be packeted
	 */
	public void putFloat(float f)
	{
		m_bb.putFloat(f);
	}

	/**
	 * write a double value
	 * 
	 * @param lf
	 *            the double which will be packeted
	 */
	public void putDouble(double lf)
	{
		m_bb.putDouble(lf);
	}

	/**
	 * write a string
	 * 
	 * @param s
	 *            the string which will be packeted
	 */
	public void putString(String s)
	{
		// Encodes with the platform default charset; "KM" takes 2 bytes.
		putByte(s.getBytes());
	}

	public void putShort(short n)
	{
		m_bb.putShort(n);
	}

	/**
	 * Reads the absolute positions [startPos, endPos) without moving the position. Each byte is
	 * added, then the 32-bit sum is rotated left one bit. The result is folded to 16 bits by
	 * adding the high half to the low half until it fits. For example, a single byte 0x05 gives 5,
	 * rotated to 10, so the result is 10. The result is always in 0..0xFFFF.
	 */
	public int checkSum(int startPos, int endPos)
    {
        long lChk = 0;
        for (int i = startPos; i < endPos; i++)
        {
        	int nTmp = (m_bb.get(i) & 0xff);
            lChk = (lChk + (short)nTmp) & 0xffffffffl;
            // rotate left by one bit within 32 bits
            lChk = ((lChk << 1) | (lChk >>> 31))& 0xffffffffl;
        }
        while ((lChk >>> 16) != 0)
        {
            lChk = (lChk >>> 16) + (lChk & 0xffff);
        }
        return (int)lChk;
    }
}
