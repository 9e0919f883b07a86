/*
 * Wraps one java.net.Socket with buffered data streams and returns status codes instead of
 * throwing for connect, read and write. Connect must succeed before reading or writing. Each I/O
 * method first checks the socket and closes everything through closeSocket when that direction has
 * been shut down.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.StatisticLog.StatisticLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 该类主要用于建立socket链接
 *
 */
public class TcpSocket {
	private static final String tag = TcpSocket.class.getName();

	private Socket mSocket = null;
	private DataInputStream mRecvStream = null;
	private DataOutputStream mSendStream = null;
	private InputStream mCheckInputStream = null;

	/**
	 * Socket 断开，close无异常就返回true
	 */
	public boolean disConnect() {
		// Leaves the stream fields set. If close throws, mSocket is not cleared either.
		boolean bRet = true;
		try {
			if (mSocket != null) {
				mSocket.close();
			}
			mSocket = null;
		} catch (IOException e) {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Socket 连接
	 *
	 * @param addr Socket 地址
	 * @param port Socket 端口号
	 * @param connectTimeOut socket连接超时时间
	 * @param recvTimeOut 读取Socket 超时时间
	 * @return 连接成功（已连接状态）返回true，否则false
	 */
	public boolean Connect(String addr, int port, int connectTimeOut,
						   int recvTimeOut) {
		// Any earlier socket is closed first. Both timeouts are in seconds and multiplied by 1000
		// for the socket. The connect time and port go to StatisticLog only when connect returns.
		// Every failure path leaves mSocket null, and success is read from isConnected.
		boolean bRet = true;
		//断开mSocket连接
		disConnect();
		try {
			mSocket = new Socket();
			mSocket.setSoTimeout(recvTimeOut * 1000);
			mSocket.setTcpNoDelay(true);
			long timeStep = System.currentTimeMillis();//连接开始时间
			SocketAddress serverAddr = new InetSocketAddress(addr, port);
			//连接Socket,socket连接超时时间
			mSocket.connect(serverAddr, connectTimeOut * 1000);
			StatisticLog.onConnectEvent(System.currentTimeMillis() - timeStep,port);
			mRecvStream = new DataInputStream(new BufferedInputStream(
					mSocket.getInputStream(), 6152));
			mSendStream = new DataOutputStream(new BufferedOutputStream(
					mSocket.getOutputStream(), 6152));
			mCheckInputStream = mSocket.getInputStream();
		} catch (UnknownHostException e) {
			bRet = false;
			mSocket = null;
			mRecvStream = null;
			mSendStream = null;
			e.printStackTrace();
		} catch (IOException e) {
			bRet = false;
			e.printStackTrace();
			try {
				if (mSocket != null && !mSocket.isClosed()) {
					mSocket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (bRet) {
			EvLog.v(tag, "connected = " + mSocket.isConnected());
			bRet = mSocket.isConnected();
		} else {
			mSocket = null;
			bRet = false;
		}
		return bRet;
	}

	public Socket getSocket(){
		return mSocket;
	}

	public void closeSocket() {
		// Expects mSocket to be non-null; the callers here invoke it only after checking that. All
		// fields are cleared even if shutdown or close throws.
		try {
			mSocket.shutdownInput();
			mSocket.shutdownOutput();
			mSocket.close();
		} catch (IOException e) {
			EvLog.e(tag, "close failed");
			e.printStackTrace();
		}
		mCheckInputStream = null;
		mRecvStream = null;
		mSendStream = null;
		mSocket = null;
	}

	public boolean isConnected() {
		// Only checks that a socket object exists and has not been closed locally; it does not
		// probe the peer.
		boolean bRet = false;
		if (mSocket != null) {
			bRet = !mSocket.isClosed();
		}
		return bRet;
	}

	/**
	 * 数据中心/网关 发送返回数据量少的
	 * 机顶盒 發送返回器是多可是沒有粘包分包問題的
	 */
	public int readBuff(byte[] buff, int buffLen) throws IOException {
		// Returns -1 when there is no socket, input is shut, or available() is 0. Returns 0 when a
		// read times out; otherwise returns the bytes read, up to buffLen.
		int recvSize = -0x01;
		if (mSocket != null) {
			if (mSocket.isInputShutdown()) {
				closeSocket();
			} else {
				if (mRecvStream.available() > 0) {
					recvSize = 0;
					try {
						recvSize = mRecvStream.read(buff, 0, buffLen);
					} catch (SocketTimeoutException e) {
						//socket read data too slowly
					}
				}
			}
		}
		return recvSize;
	}

	/**
	 * @description 尝试接收指定长度的数据
	 * @param buff 接收缓存
	 * @return 读够buff长度->buff长度，读取超时->0，读取失败或者结束->-0x01
	 * @throws IOException
	 */
	public int readFullyBuff(byte[] buff) throws IOException {
		return readFullyBuff(buff, 0, buff.length);
	}

	/**
	 * @description 尝试接收指定长度的数据<br/>
	 * 接收缓存<br/>
	 * 数据开始位置<br/>
	 * 数据目标长度<br/>
	 * @throws <br/>
	 *         IOException<br/>
	 * @return 成功->目标长度，读取超时->0，读取失败或者结束->-0x01<br/>
	 */
	public int readFullyBuff(byte[] buff, int offset, int size) throws IOException {
		// Loops until size bytes arrive; with size 10, reads of 4 and 6 return 10. End of stream
		// returns -1 and a timeout returns 0, even after a partial read, so bytes already in buff
		// go uncounted. A size of 0 returns 0 without reading.
		int recvSize = -0x01;
		int remainSize = size;
		int bufReadLen = 0;
		if (mSocket != null) {
			if (mSocket.isInputShutdown()) {
				closeSocket();
			} else {
				while (remainSize > 0) {
					try {
						int recvLen = mRecvStream.read(buff, offset + bufReadLen, remainSize);
						if (recvLen == -1) {
							return recvSize;
						}
						remainSize -= recvLen;
						bufReadLen += recvLen;
					} catch (SocketTimeoutException e) {
						//socket read data too slowly
						return 0;
					}
				}
				recvSize = bufReadLen;
			}
		}
		return recvSize;
	}

	public int writeBuff(byte[] buff) {
		// Returns buff.length after write and flush, 0 on a write timeout, and -1 for no socket,
		// shut output or any other IOException.
		int iWriteLen = -0x01;
		if (mSocket != null) {
			if (mSocket.isOutputShutdown()) {
				closeSocket();
			} else {
				try {
					mSendStream.write(buff);
					mSendStream.flush();
				} catch (SocketTimeoutException e) {
					iWriteLen = 0;
					e.printStackTrace();
					return iWriteLen;
				} catch (IOException e) {
					e.printStackTrace();
					return iWriteLen;
				}
				iWriteLen = buff.length;
			}
		}
		return iWriteLen;
	}
}
