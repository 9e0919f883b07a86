/*
 * Abstract base for binary packet buffers. It holds the ByteBuffer that a subclass creates, fixes
 * little-endian byte order and the one-byte encoding of booleans, and lets callers move the shared
 * read or write position.
 */
package com.cynonex.common.mstb.net.db;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Package {
	protected final static ByteOrder BYTEORDER = ByteOrder.LITTLE_ENDIAN;
	
	protected final static byte V_TRUE = 	(byte)0x01;
	protected final static byte V_FALSE = 	(byte)0x00;
	
	protected final static int POS_DATA = 	0;

	protected ByteBuffer m_bb = null;
	
	public abstract byte [] getBuf();
	
    public abstract int getLength();
    
    public void resetPos () {
        this.m_bb.position(0);
    }
    
    public void setPos(int pos) {
        this.m_bb.position(pos);
    }
}
