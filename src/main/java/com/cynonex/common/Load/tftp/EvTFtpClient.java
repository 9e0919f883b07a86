package com.cynonex.common.Load.tftp;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.os.AsyncTaskCompat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.io.ToNetASCIIInputStream;
import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;

/**
 * 
 * CynonexTFTP client.
 * 
 */
public class EvTFtpClient extends TFTP {

	/**
	****************************************
	* TFtp的参数结构
	****************************************
	*/
	public static class EvTFtpClientParam {
		public InetAddress  address = null;                     // 目标TFTP SERVER的地址
		public int          port = DEFAULT_PORT;                // 目标TFTP SERVER的端口，一般为69
		public String       localFilename = null;               // 本地文件的文件名(包括路径)
 		public byte[]       srcBytes = null;					// 文件数据
		public String       remoteFilename = null;              // 服务器保存时的文件名
		public int          mode = BINARY_MODE;                 // 传输的模式，一般使用BINARY
	}                                                                           

	private static final String TAG = EvTFtpClient.class.getSimpleName();

	public final static int DEFAULT_MAX_TIMEOUTS = 5;

	/** file transfer mode. */
	private int mMode = BINARY_MODE;
	/** tFtp server address. */
	private InetAddress mAddress = null;
	/** tftp server port. */
	private int mPort = DEFAULT_PORT;
	/** local file path. */
	private String mLocalFilename = null;
	/** remote file path. */
	private String mRemoteFilename = null;
	/** source bytes. */
	private byte[] mSrcBytes = null;
	/** on load listener. */
	private IOnLoadListener mOnLoadListener = null;
	
	/** total size of the data to send. */
	private long    mSrcDataSize = 0;
	/** whether the data is read from the local file. */
	private boolean mUsingFilePath = false;
	/** cleared by Stop() to cancel the transfer. */
	private boolean mStarted = true;
	/** set once the parameters have been applied. */
	private boolean mInited = false;

	/** max time out */
	private int       __maxTimeouts = DEFAULT_MAX_TIMEOUTS;
	
	/**
	 * Creates a TFTP instance.
	 */
	public EvTFtpClient() {
	}

	public EvTFtpClient(EvTFtpClientParam param) {
		this();  
		setParam(param);
	}

	/**
	 * set param
	 */
	public void setParam(EvTFtpClientParam param) {
		// A null param is ignored and leaves the client in its previous state.
		if (param != null) {
			mMode = param.mode;
			mAddress = param.address;
			mPort = param.port;
			mLocalFilename = param.localFilename;
			mRemoteFilename = param.remoteFilename;
			mSrcBytes = param.srcBytes;
			mInited = true;
		}
	}
	
	/**
	 * The number of receive timeouts tolerated before the transfer fails.
	 * @param numTimeouts number of tries
	 */
	public void setMaxTimeouts(int numTimeouts) {
		// Values below 1 are raised to 1, so at least one receive is tried.
		if(numTimeouts < 1){
			__maxTimeouts = 1;
		}else{
			__maxTimeouts = numTimeouts;
		}
	}

	/**
	 * 
	 * @return the max times of time outs
	 */
	public int getMaxTimeouts() {
		return __maxTimeouts;
	}
	
	/**
	 * Returns the sync result, or true as soon as the background task starts. The outcome then
	 * arrives through the listener.
	 */
	public boolean Send(IOnLoadListener listener, boolean needToLoadInAsyncTask) {
		boolean ret = false;
		mOnLoadListener = listener;
		if (!mInited) {
			EvLog.w(TAG,"client init fail!!!");
			notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "CLIENT初始化失败", null));
		} else if ((mLocalFilename == null || mLocalFilename.length() == 0) &&
			(mRemoteFilename == null || mRemoteFilename.length() == 0)) {
			EvLog.w(TAG,"localFilename and remoteFilename can't both be null!!!");
			notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "文件不存在", null));
		} else {
			// An existing local file is preferred over srcBytes. srcBytes is used only when the
			// path is empty or the file is absent.
			mUsingFilePath = isFileExist(mLocalFilename);
			if (mUsingFilePath || mSrcBytes != null) {
				// Resets the flag so an earlier Stop() does not cancel this send.
				mStarted = true;
				mSrcDataSize = getFileSize();
				notify(BaseLoadResult.CreateReadyResult(mRemoteFilename, mLocalFilename, null));
				if (!needToLoadInAsyncTask) {
					ret = SendFileInSyncTask();
				} else {
					SendFileInAsyncTask();
					ret = true;
				}
			} else {
				EvLog.w(TAG,"file '" + mLocalFilename + "' is not exist!!!");
				notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "文件不存在", null));
			}
		}
		return ret;
	}
	
	/**
	 * Returns -1 when there is neither a file nor bytes. send then falls back to the stream's
	 * available().
	 */
	private long getFileSize() {
		return mUsingFilePath ? getFileSize(mLocalFilename) :
			mSrcBytes != null ? mSrcBytes.length : -1;
	}
	
	private long getFileSize(String path) {
		File f = new File(path);  
		return f.exists() ? f.length() : -1;
	}
	
	private boolean isFileExist(String path) {
		boolean ret = false;
		if (path != null && path.length() != 0) {
			File f = new File(path);  
			ret = f.exists();
		}
		return ret;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void SendFileInAsyncTask() {
		new AsyncTaskCompat() {
			@Override
			protected Object doInBackground(Object... params) {
				SendFileInSyncTask();
				return null;
			}
		}.executeParallely();
	}
	
	private boolean SendFileInSyncTask() {
		boolean ret = false;
		try {
			// The socket is opened before the stream, so a socket failure is reported with its own
			// message.
			open();
		} catch (Exception e) {
			Log.w(TAG, "SendFileInSyncTask error:" + e.toString());
			notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "SOCKET初始化失败", null));
			return ret;
		}
		try {
			InputStream file = null;
			if (mUsingFilePath) {
				file = new FileInputStream(mLocalFilename);
			} else {
				file = new ByteArrayInputStream(mSrcBytes);
			}
			ret = send(mRemoteFilename, mMode, file, mAddress, mPort, mSrcDataSize);
			file.close();
		} catch (FileNotFoundException e) {
			Log.w(TAG, "SendFileInSyncTask error:FileNotFoundException");
			notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "文件不存在", null));
		} catch (Exception e) {
			Log.w(TAG, "SendFileInSyncTask error:" + e.toString());
			notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "文件块发送失败", null));
		} finally {
			close();
		}		
		return ret;
	}
	
	public void Stop() {
		mStarted = false;
	}

	/**
	 * 文件发送
	 */
	private boolean send(String filename, int mode, InputStream input,	InetAddress host, int port) {
        return send(filename, mode, input, host, port, -1);
	}

	private boolean send(String filename, int mode, InputStream input1,	
			InetAddress host, int port, long getSrcDataSize) {
		
		InputStream input = input1;
		TFTPPacket sent = null;
        TFTPPacket received = null; 
        TFTPDataPacket data = null;
        TFTPErrorPacket error = null;

        try {
        	// The packet reuses _sendBuffer and its data starts at offset 4, leaving room for the
        	// 4-byte TFTP header of opcode and block number. Block 0 and length 0 are placeholders
        	// until the first block is read.
        	data = new TFTPDataPacket(host, port, 0, _sendBuffer, 4, 0);

        	// Sets up the buffers that bufferedSend and bufferedReceive use. Every exit path must
        	// call endBufferedOps, either here or inside waitForData.
        	beginBufferedOps();

        	int lastBlock = 0;
        	int block = 0;
        	int hostPort = 0;
        	int dataLength = 0;

        	// NETASCII mode
        	if (mode == NETASCII_MODE) {
        		input = new ToNetASCIIInputStream(input);
        	}

        	long fileSize;
        	// Zero or a negative value means the size is unknown, so the bytes still readable from
        	// the stream stand in. In NETASCII mode that is the already converted stream.
        	if (getSrcDataSize <= 0) {
        		fileSize = input.available();
        	} else {
        		fileSize = getSrcDataSize;
        	}

        	sent = new TFTPWriteRequestPacket(host, port, filename, mode, fileSize); 
			Log.i(TAG,"EvTFtpClien upload begin...");
        	transfer:
        	for (;;) {
        		
        		// Cancel is only seen between packets. A Stop() during a blocking receive takes
        		// effect after that receive returns or times out.
        		if (checkUserCancelOpt()) {
        			endBufferedOps();
        			return false;
        		}				
        		
        		bufferedSend(sent);
        		
        		receive:
        		for (;;) {

            		if (checkUserCancelOpt()) {
            			endBufferedOps();
            			return false;
            		}	
            		
        			received = waitForData(); 
        			// waitForData has already ended buffered ops and notified the listener, so
        			// this returns without doing either again.
        			if(received == null){//time out || error packet
        				return false;
        			}

        			// until a block beyond 0 is acknowledged, follow the server's reply address and port
        			if (lastBlock == 0) {
        				hostPort = received.getPort();
        				data.setPort(hostPort);
        				if (!host.equals(received.getAddress())) {
        					host = received.getAddress();
        					data.setAddress(host);
        					sent.setAddress(host);
        				}
        			}

        			// This break leaves the receive loop, not the switch. The outer loop then
        			// resends the current packet after rejecting the stray sender.
        			if (!host.equals(received.getAddress()) || received.getPort() != hostPort) {
        				// Kill old transfer
        				error = new TFTPErrorPacket(received.getAddress(), received.getPort(),
        						TFTPErrorPacket.UNKNOWN_TID, "Unexpected host or port.");
        				bufferedSend(error);
        				break;
        			}

        			switch (received.getType()) {
        			case TFTPPacket.ACKNOWLEDGEMENT:
        				lastBlock = ((TFTPAckPacket) received).getBlockNumber();

        				// Progress counts 1024 bytes per acknowledged block, for example an ack of
        				// block 3 reports 3072 bytes. The ack of the final short block reports
        				// nothing, and the finish result follows.
        				if (lastBlock == block) {
        					// A short or empty block is the last one, so its ack ends the transfer. A
        					// size that is an exact multiple of 1024 ends with an empty block.
        					if (dataLength != 0) {
        						endBufferedOps();
        						break transfer;
        					}
        					block++;
        					// SN: UPDATE DataSize
        					notify(BaseLoadResult.CreateUpdateResult(mRemoteFilename, mLocalFilename, 
        							lastBlock * 1024, mSrcDataSize, null, null));
        					// This leaves only the switch, so the next block is read and sent.
        					break;
        				}
        				// Any other block number drops queued packets. An ack for the block before
        				// the current one breaks out so the same packet is resent. Older numbers
        				// are ignored and the wait goes on.
        				discardPackets();
        				if (lastBlock == (block - 1)) {
        					// previous block acknowledged again: resend the last packet
        					break receive;
        				}
        				continue;
        			case TFTPPacket.ERROR:
        				error = (TFTPErrorPacket) received;
        				endBufferedOps();
        				EvLog.w(TAG, "Error code " + error.getError() + " received: " + error.getMessage());
        				notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, 
        						"文件块发送失败", null));
        				return false;
        			// An option acknowledgement stands in for the ack of the request, so data
        			// starts at block 1.
        			case 6: // option acknowledgement
        				if (block > 0) {
        					// option acknowledgement repeated: resend the last packet
        					break receive;
        				}
        				block = 1;
        				break;
        			default:
        				endBufferedOps();
        				Log.w(TAG, "Received unexpected packet type.:" + received.getType());
        				notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, 
        						"文件块发送失败", null));
        				return false;
        			}

        			// Fills up to 1024 payload bytes after the header, looping because read may
        			// return fewer bytes than asked.
        			dataLength = 1024;
        			int offset = 4;
        			int bytesRead;
        			for (; dataLength > 0; dataLength -= bytesRead) {
        				bytesRead = input.read(_sendBuffer, offset, dataLength);
        				if (bytesRead <= 0) {
        					break;
        				}
        				offset += bytesRead;
        			}

        			data.setBlockNumber(block);
        			data.setData(_sendBuffer, 4, offset - 4);

        			sent = data;
        			break;
        		}
        	}
        } catch (Exception e) {
        	Log.w(TAG, "Exception:" + e.getMessage());
        	notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, 
        			"文件块发送失败", null));
        	return false;
        }
        
        Log.i(TAG,"EvTFtpClien upload end, success");
        notify(BaseLoadResult.CreateFinishResult(mRemoteFilename, mLocalFilename, 
				mSrcDataSize, mSrcDataSize, "文件块发送失败", null));
        return true;
	}

	/**
	 * Waits for a packet, retrying on timeouts until the max timeout count is reached.
	 * Returns null on failure or cancel.
	 */
	private TFTPPacket waitForData() { 
		TFTPPacket ret = null;
		TFTPPacket received = null;
		int timeouts = 0;
		// A timeout only receives again and never resends the packet. After __maxTimeouts failed
		// receives, at least 1, the transfer fails.
		while (timeouts < __maxTimeouts){
			if (checkUserCancelOpt()) {
				endBufferedOps();
				return ret;
			}			
			
			try{
				received = bufferedReceive();
			}
			catch (SocketException e){
				timeouts++;
				if (timeouts >= __maxTimeouts)
				{
					endBufferedOps();
					Log.w(TAG, "Connection timed out.SocketException");
					notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, 
	            			"文件块发送失败", null));
					return ret;
				}
				continue;
			}
			catch (InterruptedIOException e){
				timeouts++;
				if (timeouts >= __maxTimeouts)
				{
					endBufferedOps();
					Log.w(TAG, "Connection timed out.InterruptedIOException");
					notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, 
	            			"文件块发送失败", null));
					return ret;
				} 
				continue;
			}
			catch (TFTPPacketException e){
            	endBufferedOps();
            	Log.w(TAG, "Bad packet: " + e.getMessage());
            	notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, 
    					"文件块发送失败", null));
            	return ret;
            }
            catch(Exception e){
            	endBufferedOps();
            	Log.w(TAG, "Exception: " + e.getMessage());
            	notify(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, 
    					"文件块发送失败", null));
            	return ret;
            }
			break;
		}
		ret = received;
		

		return ret;
	}
	
	/**
	 * Notifies the listener with a cancel result on every call that finds the flag cleared.
	 */
	private boolean checkUserCancelOpt() {
		boolean ret = false;
		if (!mStarted) {
			Log.w(TAG, "canceled");
			notify(BaseLoadResult.CreateCancelResult(mRemoteFilename, mLocalFilename, 0, 1, null, null));
			ret = true;
		}
		return ret;
	}
	
	private void notify(BaseLoadResult result) {
		if (mOnLoadListener != null) {
			mOnLoadListener.onLoad(result);
		}
	}

	/**
	 * Sends a file through the TFTP connection.
	 * @param filename   The name of the file to send.
	 * @param mode       The mode of the transfer (i.e. NETASCII or BINARY).
	 * @param input      The stream from which the file data is read.
	 * @param host       The destination host.
	 * @param port       The destination port.
	 */
	public void sendFile(String filename, int mode, InputStream input,
			InetAddress host, int port) {
		// The result is discarded and no size is passed, so available() sets the requested size.
		send(filename, mode, input, host, port);
	}
	
	/**
	 * Sends a file through the TFTP connection.
	 * @param filename   The name of the file to send.
	 * @param mode       The mode of the transfer (i.e. NETASCII or BINARY).
	 * @param input      The stream from which the file data is read.
	 * @param hostname   The destination host.
	 * @param port       The destination port.
	 * @throws UnknownHostException   If the destination host cannot be
	 *                                resolved.
	 */
	public void sendFile(String filename, int mode, InputStream input,
			String hostname, int port) throws UnknownHostException, IOException {
		sendFile(filename, mode, input, InetAddress.getByName(hostname), port);
	}

	/**
	 * Sends a file through the TFTP connection to the default TFTP port.
	 * @param filename   The name of the file to send.
	 * @param mode       The mode of the transfer (i.e. NETASCII or BINARY).
	 * @param input      The stream from which the file data is read.
	 * @param host       The destination host.
	 */
	public void sendFile(String filename, int mode, InputStream input,
			InetAddress host) throws IOException {
		sendFile(filename, mode, input, host, DEFAULT_PORT);
	}

	/**
	 * Sends a file through the TFTP connection to the default TFTP port.
	 * @param filename   The name of the file to send.
	 * @param mode       The mode of the transfer (i.e. NETASCII or BINARY).
	 * @param input      The stream from which the file data is read.
	 * @param hostname   The destination host.
	 * @throws UnknownHostException   If the destination host cannot be
	 *                                resolved.
	 */
	public void sendFile(String filename, int mode, InputStream input,
			String hostname) throws UnknownHostException, IOException {
		sendFile(filename, mode, input, InetAddress.getByName(hostname),
				DEFAULT_PORT);
	}
}
