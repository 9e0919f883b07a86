/*
 * Reads little-endian values in sequence from a received byte array; each get advances one shared
 * position that starts at 0.
 */
package com.cynonex.common.mstb.net.db;

import java.nio.ByteBuffer;

public class PackageReader extends Package {
    /**
     * The length given by the caller, returned by getLength. Reads are bounded by the array, not
     * by this value, so reading past the end of the array throws BufferUnderflowException.
     */
    private int nLenPackage = 0;

    public PackageReader(byte[] baSrc, int nLen) {
        assert baSrc != null;
        // wrap shares the caller's array instead of copying it, so getBuf returns that same array
        // and later changes to it show up in reads.
        m_bb = ByteBuffer.wrap(baSrc);
        m_bb.order(BYTEORDER);
        nLenPackage = nLen;
        m_bb.position(POS_DATA);
    }

    @Override
    public byte[] getBuf() {
        return m_bb.array();
    }

    @Override
    public int getLength() {
        return nLenPackage;
    }

    public byte getByte() {
        return m_bb.get();
    }

    public int getBytes(byte[] ba, int index, int nLen) {
        m_bb.get(ba, index, nLen);
        return nLen;
    }
    
    public byte[] getBytes(int nLen) {
        byte[] baRet = new byte[nLen];
        m_bb.get(baRet);
        return baRet;
    }
    
    public boolean getBoolean() {
        // Only 0x01 reads as true; 0x00 and any other byte read as false.
        return (m_bb.get() == V_TRUE) ? true : false;
    }

    public char getChar() {
        return m_bb.getChar();
    }

    public int getInt() {
        return m_bb.getInt();
    }

    public long getLong() {
        return m_bb.getLong();
    }

    public float getFloat() {
        return m_bb.getFloat();
    }

    public double getDouble() {
        return m_bb.getDouble();
    }

    /**
     * Decodes nLen bytes with the platform default charset, as putString encodes them on the
     * writing side.
     */
    public String getString(int nLen) {
        byte[] ba = getBytes(nLen);
        return new String(ba);
    }

    public short getShort() {
        return m_bb.getShort();
    }
    
    public int getCurrentPos() {
        return m_bb.position();
    }
}
