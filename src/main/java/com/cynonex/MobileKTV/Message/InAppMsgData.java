/*
 * Queue entry in InAppMsg holding one parsed message object.
 */
package com.cynonex.MobileKTV.Message;

public class InAppMsgData {
	public InAppMsgType msg;
}
