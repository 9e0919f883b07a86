package com.cynonex.common.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PackageReader extends Package
{
	private int nLenPackage = 0;
	
	private PackageReader()
	{}
	

	/**
	 * Wraps baSrc without copying it. nLen is only stored and is not checked against the array, so
	 * reads can run to the end of the array.
	 */
	public PackageReader(byte[] baSrc, int nLen)
	{
		assert (baSrc != null);

		m_bb = ByteBuffer.wrap(baSrc);//包装数组，返回的ByteBuffer 受益于支持 数组所用数组。
		//修改该缓冲区的内容将导致返回的数组内容被修改。
		m_bb.order(BYTEORDER);
		nLenPackage = nLen;
		((Buffer) m_bb).position(POS_DATA);
	}

	@Override
	public byte[] getBuf()//返回缓冲区
	{
		return m_bb.array();
	}

	@Override
	public int getLength()//获取包体长度
	{
		// Returns the nLen given to the constructor, not the read position.
		return nLenPackage;
	}

	/**
	 *  Read a byte
	 *  Relative get method.
	 *  Reads the byte at this buffer's current position, and then increments the position.
	 */
	
	public byte getByte()
	{
		return m_bb.get();
	}

	/**
	 * Read some bytes
	 *  Relative bulk get method. 
	 * This method transfers bytes from this buffer into the given destination array.
	 * @param ba
	 *            the destination array
	 * @param index
	 *            The offset within the array
	 * @param nLen
	 *            The number of bytes to be read from the given buffer
	 * 
	 * @return the byte read count
	 * 
	 * @throws IndexOutOfBoundsException
	 *             If offset and length parameters are out of the array bounds.
	 */
	public int getBytes(byte[] ba, int index, int nLen)
	{
		m_bb.get(ba, index, nLen);
		return nLen;
	}

	/**
	 * read_bytes
	 * @param nLen the source copy length
	 * @return the source copy data
	 */
	public byte[] getBytes(int nLen)
	{
		// Reads exactly nLen bytes. If fewer remain it throws BufferUnderflowException and the
		// position is unchanged.
		byte[] baRet = new byte[nLen];
		m_bb.get(baRet);//从此缓冲区中到给定目标数组的相对 批量get 方法。
		return baRet;
	}

/*
 * <pre>
 * Reads a byte and returns true if it is 1, otherwise false.
 * </pre>getBoolean
 */

	public boolean getBoolean()
	{
		return m_bb.get() == V_TRUE;
	}

/*
 * <pre>
 * getChar
 * </pre>
 */

	public char getChar()
	{
		return m_bb.getChar();
	}

	/*
	 * <pre>getInt</pre>
	 * Relative get method for reading an int value.
	 */
	public int getInt()
	{
		return m_bb.getInt();
	}

/*
 * <pre>
 * getlong
 * </pre>
 */
	public long getLong()
	{
		return m_bb.getLong();
	}

	/*
	 * <pre>
	 * getFloat
	 * </pre>
	 */
	public float getFloat()
	{
		return m_bb.getFloat();
	}

	/*
	 * <pre>getDouble</pre>
	 */
	public double getDouble()
	{
		return m_bb.getDouble();
	}

	/*
	 * <pre>get_string</pre>
	 */

	public String getString(int nLen)
	{
		byte[] ba = getBytes(nLen);
		// Decodes with the platform default charset, whereas NetSendPacket encodes bodies as
		// UTF-8.
		return new String(ba);////通过使用平台的默认字符集解码指定的 byte 数组，构造一个新的 String。新 String 的长度是字符集的函数，
		//因此可能不等于该 byte 数组的长度。
	}
	/*
	 * <pre>get_short</pre>
	 */
	public short getShort()
	{
		return m_bb.getShort();
	}
	/**
	 * 获得当前的位置
	 * @return
	 */
	public int getCurrentPos()
	{
		return m_bb.position();
	}
}
