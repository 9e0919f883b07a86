/*
 * Three-stage parse contract: PreParse, Parse and PostParse each get message IDs, the raw bytes
 * with their length and a userData array, and PostParse takes a parse result in place of a request
 * ID.
 */
package com.cynonex.common.mstb.net.udp;

public interface IUDPDataParser {
	public boolean PreParse(int iDataType, int returnMsgID, int requestMsgID,
			byte[] data, int len, Object[] userData);

	public boolean Parse(int dataType, int returnMsgID, int requestMsgID,
			byte[] data, int len, Object[] userData);

	public boolean PostParse(int dataType, int returnMsgID, int nParseResult,
			byte[] data, int len, Object[] userData);
}
