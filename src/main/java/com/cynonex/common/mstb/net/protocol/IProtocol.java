/*
 * Holds the protocol type tags and UDP port pairs for the server, master/slave and ad-server
 * links.
 */
package com.cynonex.common.mstb.net.protocol;

public interface IProtocol {
	public final static int PROTOCOL_TYPE_HOTMOVE = 1;// 从机网络条协议

	/**
	 * Hot-move requests built in this package go to TSSERVER_SEND_PORT, while the loopback test
	 * packet uses TSSERVER_RECV_PORT.
	 */
	public final static int TSSERVER_RECV_PORT = 5691;// 服务器接收端口
	public final static int TSSERVER_SEND_PORT = 5692;

	public final static int PROTOCOL_TYPE_MSTB = 2;// 主从机协议
	public final static int MASTER2SLAVE_PORT = 5900;// 主机发送
	public final static int SLAVE2MASTER_PORT = 5901;// 从机发送
	
	public final static int ADSERVER_SEND_PORT = 5791;
	public final static int ADSERVER_RECV_PORT = 5792;
	

}
