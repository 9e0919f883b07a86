/*
 * A header parser fills a UDPPacket from raw datagram bytes.
 */
package com.cynonex.common.mstb.net.protocol;

public interface IParseHeader {

	public boolean parseHeader(byte[] pData, int nLen, UDPPacket header);
}
