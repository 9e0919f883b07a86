/*
 * Shared base for the package reader and writer: it holds the ByteBuffer and fixes little-endian
 * order, so multi-byte values such as the KM header length are written and read least significant
 * byte first.
 */
package com.cynonex.common.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract public class  Package 
{

	protected final static ByteOrder BYTEORDER = ByteOrder.LITTLE_ENDIAN;

	protected static final byte V_FALSE = (byte) 0x00;
	protected static final byte V_TRUE = (byte) 0x01;

	protected final static int POS_DATA = 0;

	protected ByteBuffer m_bb = null;

	public void resetPos() {
		((Buffer) m_bb).position(POS_DATA);
	}

	public void setPos(int pos) {
		((Buffer) m_bb).position(pos);
	}
	
	
	public abstract byte[] getBuf();
	public abstract int getLength();

    
}
