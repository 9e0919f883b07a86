/*
 * Uploads a local file to a TFTP server, or a byte array when no file exists at the local path. It
 * sends a write request with blksize 1024 and tsize options, then sends the data in blocks,
 * advancing 1024 bytes for each block the server acknowledges. Send takes the parameters from
 * setParam and checks them. It then runs SendFileInSyncTask either directly or on an
 * AsyncTaskCompat worker; that method binds a socket on a random local port, runs SendFile and
 * closes the socket. Progress, finish, error and cancel results go out as Handler messages through
 * notifyActive, and the default handler's callback passes them to the listener given to Send. Stop
 * only clears mStarted, which SendFile polls between replies.
 */
package com.cynonex.common.Load.tftp.TFtpUpload;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.tftp.TFtpConst;
import com.cynonex.common.Load.tftp.TFtpUploadParam;
import com.cynonex.common.os.AsyncTaskCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class TFtpUploadCore {
	
	private static final String TAG = TFtpUploadCore.class.getSimpleName();
	
	protected static final int RET_SEND_OK = -10;//发送成功
	protected static final int RET_SEND_FAIL = -11;//发送失败
	
	private static final int MAX_TRY_TIME = 5;
	/**
	 * Receive attempts per waitForData call; with the 5000 ms timeout set on the socket, about 25
	 * seconds without a reply makes it return null.
	 */
	private static final int MAX_RECEIVE_TRY_TIME = 5;
	
	private InetAddress mAddress = null; //目标主机名
    /**
     * Starts as the server's listening port from the param; SendFile replaces it with the source
     * port of the server's first reply, and SendERROR uses that value.
     */
    private int mPort = 69; //TFTP服务器端口
    private DatagramSocket mSocket = null; //TFTP客户端Socket
    
    private String mLocalFilename = null; //待上传文件
    private byte[] mSrcBytes = null;
    private String mRemoteFilename = null; //服务器存放上传文件
    /**
     * Byte count of the upload, filled at the start of SendFile; -1 when there is neither an
     * existing file nor bytes.
     */
    private long mSrcDataSize = 0;
    private String mMode = "octet"; //ASCII(netascii)/Binary(octet)
    
    private IOnLoadListener mOnLoadListener = null;
    /**
     * Set by Send: true when the local path names an existing file, which then wins over mSrcBytes
     * in BeginBufferOps.
     */
    private boolean mUsingFilePath = false;
    /**
     * Cleared by Stop and polled by SendFile; Send sets it back to true before each transfer, and
     * SendFile clears it on every return.
     */
    private boolean mStarted = true;
    /**
     * Set only by setParam for an accepted param and never cleared, so a later rejected param
     * leaves the previous target and source in place.
     */
    private boolean mInited = false;
    
    private TFtpUploadParam mParam = null;

    private Handler mHandler = null;
    /**
     * 待读取的流:一个文件或一个字节数组
     */
	private InputStream inputStream = null;
    /**
     * Runs on the default handler's thread and forwards only BaseLoadResult payloads to the
     * listener.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {

	    	if(msg.obj != null && msg.obj instanceof BaseLoadResult)
	    	{
	    		activeListener((BaseLoadResult)msg.obj);
	    	}

			return true;
		}
    };
    
    /**
     * Handler(Callback) binds to the calling thread's Looper, so the constructing thread needs
     * one, and listener calls then happen on that thread.
     */
    public TFtpUploadCore() {
		mHandler = new Handler(mCallback);
	}
    
	/**
	 * Results posted after this go to the given handler, bypassing mCallback, so that handler must
	 * deal with the BaseLoadResult messages itself; null drops all notifications.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
    
    /**
     * Ignores a null param or one with no address; otherwise copies target, source and mode
     * unchecked, leaving validation to Send.
     */
    private void setParam(TFtpUploadParam param) {
    	if(param == null || !(param instanceof TFtpUploadParam) || param.address == null)
    	{
    		return;
    	}
    	
    	mParam = param;
    	
        mAddress = param.address;
        mPort = param.port;
        
        mLocalFilename = param.localFilename;
        mSrcBytes = param.srcBytes;
        mRemoteFilename = param.remoteFilename;
        mMode = param.mode;
        mInited = true;
    }
    
    /**
     * 在异步线程中发送，不设置回调
     * @param param
     * @return
     */
    public boolean Send(TFtpUploadParam param) {
    	setParam(param);
    	return Send(null, true);
    }
    
    public boolean Send(TFtpUploadParam param , IOnLoadListener listener , boolean loadInAsyncTaskEnable) {
    	setParam(param);
    	return Send(listener, loadInAsyncTaskEnable);
    }
    
    /**
     * 发送函数
     * @param listener 发送完成回调
     * @param loadInAsyncTaskEnable 是否使用异步线程运行
     * @return 异步时启动成功即为true，同步时为发送结果
     */
    public boolean Send(IOnLoadListener listener,boolean loadInAsyncTaskEnable) {
    	boolean bret = false;
    	
    	// Stored before any check so that the error results posted below also reach this listener.
    	mOnLoadListener = listener;
    	
    	// mParam is still null when setParam rejected its argument, so the owner is passed only
    	// when mParam is set.
    	if(!mInited) {
    		EvLog.w(TAG, "client init fail!!!");
    		notifyActive(BaseLoadResult.CreateErrorResult(null, mLocalFilename , "CLIENT初始化失败" ,  mParam == null ? null : mParam.owner));
    		return bret;
    	}

    	// At least one name is needed: the WRQ uses the remote name, or falls back to the last
    	// part of the local one.
    	if((mLocalFilename == null || mLocalFilename.length() == 0)
    			&& (mRemoteFilename == null || mRemoteFilename.length() == 0))
        {
        	EvLog.w(TAG, "localFilename and remoteFilename can't both be null!!!");
        	notifyActive(BaseLoadResult.CreateErrorResult(null, mLocalFilename , "文件不存在" , mParam.owner));
        	return bret;
        }
    	
    	// With a missing or empty path the bytes are used instead; with neither, the send fails
    	// below without starting a transfer.
    	mUsingFilePath = isFileExist(mLocalFilename);

        if(!mUsingFilePath && mSrcBytes == null)
        {
        	EvLog.w(TAG, "file '"+mLocalFilename +"' is not exist!!!");
        	notifyActive(BaseLoadResult.CreateErrorResult(null, mLocalFilename , "文件不存在" ,  mParam.owner));
        }
        else
        {
	        // Resets an earlier Stop so the new transfer isn't cancelled at once.
	        mStarted = true;
	        if(loadInAsyncTaskEnable)
	    	{
	        	SendFileInAsyncTask();
	        	bret = true;
	    	}
	        else
	        {
	        	bret = SendFileInSyncTask();
	        }
        }
        
        return bret;
    }
    
    /**
     * Takes effect at SendFile's next check, which comes before each wait for a reply, so a
     * waitForData already blocking can delay it up to about 25 seconds.
     */
    public void Stop()
    {
    	mStarted = false;
    }
    
    /**
     * Returns as soon as the task is started; the outcome reaches the caller only through the
     * listener.
     */
    private void SendFileInAsyncTask() {
    	AsyncTaskCompat<Object, Object, Object> t = new AsyncTaskCompat<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				SendFileInSyncTask();
				return null;
			}

		};
        t.executeParallely();
    }
    
    /**
     * Posts an error and returns false when no socket could be bound; otherwise the socket is
     * closed after SendFile whatever its result.
     */
    private boolean SendFileInSyncTask() {
		boolean bResult = false;
    	
    	if (!initTFTPSocket()) {
    		EvLog.w(TAG, "init socket error!!!");
    		notifyActive(BaseLoadResult.CreateErrorResult(null, mLocalFilename , "SOCKET初始化失败" , mParam.owner));
        }
    	else
    	{
	        bResult = SendFile();
            finiTFTPSocket();
        }

    	return bResult;
    }
    
    /**
     * Runs the write as a state machine on nblock, the number of the next DATA block. sendPacket
     * holds the last packet sent, first the WRQ and then the latest DATA, and the outer loop sends
     * it again whenever a reply calls for a retransmission. Every return closes the stream, clears
     * mStarted and posts one final result, after any progress updates.
     */
    private boolean SendFile() {
		int nPort = 0;
		boolean bFristSend = true;
		DatagramPacket dp = null;
		byte[] buff = null;
        int nblock = 0;
        
        mSrcDataSize = getFileSize();
        
        DatagramPacket sendPacket = getFirstWRQDP();
        EvLog.i(TAG, "send wrq...");
        try {

			BeginBufferOps();
            // Each pass sends sendPacket again; a reply from the wrong sender breaks out of the
            // inner loop to here, so the current packet goes out once more.
            sendLoop:
            while(!checkUserCancelOpt())
            {
        		mSocket.send(sendPacket);
        		
                while (true) {
                	
                	if(checkUserCancelOpt())
                	{
                		EndBufferOps();
                		mStarted = false;
                		return false;
                	}
        			
        			// Null after MAX_RECEIVE_TRY_TIME failed receives, which ends the upload as a
        			// failure with no retransmission.
        			dp = waitForData();
        			if (dp == null) {
						notifyActive(BaseLoadResult.CreateErrorResult(mRemoteFilename , mLocalFilename,
								"文件块发送失败" ,  mParam.owner));

						EndBufferOps();
						mStarted = false;
						Log.i(TAG, "upload error,dp is null");
						return false;
        			}
        			
        			// The server answers from a new port, its transfer ID, so the first reply
        			// fixes the port and address used for the rest of the transfer.
        			if (bFristSend) {
        				bFristSend = false;
        				nPort = dp.getPort();
        				this.mPort = nPort;
        				if (!mAddress.equals(dp.getAddress())) {
							// Once we set the socket connection, we never
							// change it
							this.mAddress = dp.getAddress();
        				}
        			}
                    // Later replies from any other address or port are answered with an ERROR of
                    // code 5 instead of being processed.
                    if (mAddress.equals(dp.getAddress()) && dp.getPort() == nPort) {
                    	
                    	DataInputStream din = new DataInputStream(new ByteArrayInputStream(dp.getData()));

                    	short opcode = din.readShort();

                    	switch (opcode) {
                    	// Without options the WRQ is answered by ACK 0 while nblock is 0, so
                    	// nblock becomes 1 and block 1 is sent below; ACK 1 then moves to block 2.
                    	// Progress is nblk * 1024 bytes, so ACK 0 reports 0.
                    	case 4:// DatagramSocketIMPL.TFTP_OP_ACK
                    		int nblk = din.readUnsignedShort();
                    		// Block numbers are 16 bits on the wire, so nblock is compared masked:
                    		// block 65536 is acknowledged as 0.
                    		if (nblk == (nblock & 0xFFFF)) {
                    			nblock++;
								notifyActive(BaseLoadResult.CreateUpdateResult(
										mRemoteFilename, mLocalFilename, nblk
												* (512 * 2),
										mSrcDataSize, null, mParam.owner));
								break;
                    		}
                    		// Replies already queued behind this one are dropped first, so a burst
                    		// of duplicate ACKs causes one retransmission, not a burst.
                    		discardPackets();
                    		if(nblk == ((nblock - 1) & 0xFFFF))
                    		{
                    			// 上一块的重复确认，重发当前数据包
                    			continue sendLoop;
                    		}
                    		// 其他过期确认，继续等待
                    		continue;
                    	// An OACK accepts the blksize/tsize options and stands in for ACK 0,
                    	// leading to block 1; once blocks have started it only causes a re-send.
                    	case 6: // DatagramSocketIMPL.TFTP_OP_OACK:
                    		if (nblock > 0)
                    		{
                    			// 重复的OACK，重发当前数据包
                    			continue sendLoop;
                    		}
                    		nblock = 1;
                    		break;
                    	// Any other opcode, including an ERROR from the server, ends the upload.
                    	default:
                    		notifyActive(BaseLoadResult.CreateErrorResult(
									mRemoteFilename, mLocalFilename, "非法的TFTP操作",
									mParam.owner));
                    		EndBufferOps();
    						mStarted = false;
    						Log.i(TAG, "upload error,opcode:"+opcode);
                    		return false;
                    	}
                    	
						// rest is the byte count from the start of block nblock: for a 1500-byte
						// source it is 1500 for block 1, 476 for block 2 and -548 after ACK 2,
						// which finishes the upload.
						long rest = getRestOfFile(nblock - 1);
						// When rest is below zero the transfer is treated as complete. A size
						// that is an exact multiple of 1024 gets an empty final DATA packet.
						if (rest >= 0) {

							// Reads the next bytes from the open stream, so the stream position
							// must match block nblock; retransmissions reuse sendPacket instead of
							// reading again.
							buff = getSendBuffer((int)rest);
							
							if (buff == null) {
								SendERROR((short) 0, "无法读取文件");
								notifyActive(BaseLoadResult.CreateErrorResult(
										mRemoteFilename, mLocalFilename,
										"文件块发送失败", mParam.owner));
								EndBufferOps();
								mStarted = false;
								Log.i(TAG, "upload error:can't read file");
								return false;
							}
							// DATA goes to nPort, the server's transfer port, not the listening
							// port from the param.
							sendPacket = getSendDataPacket(buff, nblock, nPort);
							break;
						}
						
                    	notifyActive(BaseLoadResult.CreateFinishResult(mRemoteFilename, mLocalFilename, mSrcDataSize
                    			, mSrcDataSize , null, mParam.owner));
						EndBufferOps();
						mStarted = false;
						Log.i(TAG, "upload complete");
                    	return true;
        			} else {
        				SendERROR((short) 5, "error ip or port");
        				break;
        			}
                }
            }

	        // Reached only when the outer loop sees a cancel, whose result checkUserCancelOpt has
	        // already posted.
	        EndBufferOps();
			mStarted = false;
			return false;

		} catch (Exception e) {
			notifyActive(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "文件块发送失败" ,  mParam.owner));
			EndBufferOps();
			mStarted = false;
			e.printStackTrace();
			return false;
		}
    }

    /**
     * Opens the source Send chose; it must run before getSendBuffer, and EndBufferOps closes it on
     * every return from SendFile.
     */
    private void BeginBufferOps() throws FileNotFoundException
    {
		if (mUsingFilePath) {
			inputStream = new FileInputStream(mLocalFilename);
		} else {
			inputStream = new ByteArrayInputStream(mSrcBytes);
		}
    }
    
    /**
     * Close errors are ignored; clearing the field makes a repeated call do nothing.
     */
    private void EndBufferOps()
    {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			inputStream = null;
		}
    }
    
    /**
     * Posts a cancel result on each call that finds mStarted false, so callers must stop right
     * after a true result.
     */
    private boolean checkUserCancelOpt() {
		boolean result=false;
		// if stoped by user.
		if (!mStarted) {
			notifyActive(BaseLoadResult.CreateCancelResult(null, 
					mLocalFilename, 0, 0,"操作终止", mParam.owner));
			Log.i(TAG, "canceled");
			result = true;
		}
		return result;
	}

    
	/**
	 * Drains the datagrams already queued on the socket by receiving with a 1 ms timeout until the
	 * timeout exception ends the loop, then restores the 5000 ms timeout.
	 */
	public final void discardPackets() throws IOException {
		DatagramPacket datagram = new DatagramPacket(new byte[512 * 2 + 4],
				512 * 2 + 4);
		mSocket.setSoTimeout(1); // Set socket timeout to 1ms
		try {
			while (true) {
				mSocket.receive(datagram);
			}
		} catch (SocketException | InterruptedIOException e) {
			// Ignore
		} catch (Exception e) {
		}
		mSocket.setSoTimeout(5000);
	}
    
    /**
     * Builds the WRQ: opcode 2, then six zero-terminated strings, namely file name, mode and the
     * option pairs blksize/1024 and tsize/source size. For remote name a.bin, octet mode and 2000
     * bytes that is 2 + 6 + 6 + 8 + 5 + 6 + 5 = 38 bytes.
     */
    private DatagramPacket getFirstWRQDP()
    {
        int nbuff = 0;
        String filename = null;
        byte[] data = new byte[512 * 2 + 4];
        String[] strs = new String[6];
        // If we have a remote filename, try and use that. If not, use local name.
        if(mRemoteFilename != null && mRemoteFilename.length() != 0)
        {
            filename = mRemoteFilename;
        }
        else
        {
            // With no remote name, the part after the last '/' is used. A path with no '/' uses
            // the whole local name.
            int idx = mLocalFilename.lastIndexOf('/');
            if (idx >= 0) 
            {
                filename = mLocalFilename.substring(idx + 1);
            }
            else
            {
                filename = mLocalFilename;
            }
        }

		strs[0] = filename;
		strs[1] = mMode;
		strs[2] = "blksize";
		strs[3] = String.valueOf(512 * 2);
		strs[4] = "tsize";
		strs[5] = String.valueOf(getFileSize());
		DatagramPacket dp = new DatagramPacket(data, data.length);

        data[0] = 0;
        data[1] = 2;// DatagramSocketImpl.TFTP_OP_WRQ;
        nbuff = 2;
        for (int i = 0; i < strs.length; i++) {
            System.arraycopy(strs[i].getBytes(), 0, data, nbuff, strs[i].length());
            nbuff += strs[i].length();
            data[nbuff] = 0;
            nbuff++;
        }
        
        // Sent to the listening port from the param; the server's replies come from its transfer
        // port.
        dp.setAddress(mAddress);
        dp.setPort(mPort);
        dp.setData(data);
        dp.setLength(nbuff);
        return dp;
    }
    
    /**
     * Sends one ERROR packet (opcode 5, code, message, zero byte) to the current mAddress and
     * mPort; an IOException is dropped and nothing is retried.
     */
    private void SendERROR(short ErrCode, String ErrMsg) {
        EvLog.w(TAG, "SendERROR '"+ErrMsg +"'");
        DatagramPacket dpERROR = null;
        //create bufferStream first
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        
        //create Stream from bufferStream
        DataOutputStream dout = new DataOutputStream(bout);
        
        try
        {
            dout.writeShort(5); // DatagramSocketImpl.TFTP_OP_ERROR
            dout.writeShort(ErrCode);
            dout.write(ErrMsg.getBytes());
            dout.writeByte(0);
            byte[] bufERROR = bout.toByteArray();
            dpERROR = new DatagramPacket(bufERROR, bufERROR.length, mAddress, mPort);
            mSocket.send(dpERROR);
        }
        catch(IOException ioex)
        {
        }
    }

    /**
     * Tries up to 100 random local ports until one binds, each socket with a 5000 ms receive
     * timeout.
     */
    private boolean initTFTPSocket() {

    	int nfail = 100;
		while (nfail-- > 0) {
			try {
				mSocket = new DatagramSocket(getFreePort());
				mSocket.setSoTimeout(5000);
				break;
			} catch (SocketException e) {
			}
		}
		boolean bret = true;

		if (nfail <= 0) {
			EvLog.w(TAG, "init socket fail!!!");
			bret = false;
		}
		
        return bret;
    }

    private void finiTFTPSocket() {
        if (mSocket != null) {
            mSocket.close();
        }
    }

    /**
     * Returns the packet on the first successful receive; each timeout or socket error uses one of
     * MAX_RECEIVE_TRY_TIME tries. The 1028-byte buffer fits a 4-byte header plus 1024 data bytes.
     */
    private DatagramPacket waitForData(){
        boolean time_out = true;
        int ntimeout = MAX_RECEIVE_TRY_TIME;
        byte[] buf = new byte[512 * 2 + 4];
        initZeroByteArray(buf);
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        while (ntimeout > 0) {
			try {
				mSocket.receive(dp);
				time_out = false;
                break;
			} catch (SocketException e) {
				// failed time++
                ntimeout--;
                if(ntimeout <= 0) {
                    e.printStackTrace();
                }
			} catch (IOException e) {
                ntimeout--;
                if(ntimeout <= 0) {
                    e.printStackTrace();
                }
			}
        }

        if(time_out)//if timeout, return null
        {
			dp = null;
        }
        return dp;
    }

    /**
     * Math.random() is below 1, so times 4976 truncates to 0..4975, giving ports 1024 to 5999.
     */
    private int getFreePort() {
        return (int)(Math.random() * 4976) + 1024;
    }


    private void initZeroByteArray(byte[] buf) {
        int l = buf.length;

        for (int i = 0; i < l; i++) {
            buf[i] = 0;
        }
    }


    private boolean isFileExist(String path) {
    	 if (path == null || path.length() == 0) {
			return false;
		}

        File f = new File(path);
        return f.exists();
    }

	/**
	 * Sizes the buffer to rest when fewer than TFtpConst.TFTP_BLOCK_SIZE bytes remain, so rest 0
	 * gives an empty array and an empty final DATA packet. A read error sends an ERROR to the
	 * server and returns null.
	 */
	private byte[] getSendBuffer(int rest) {
		int nReadBytes = TFtpConst.TFTP_BLOCK_SIZE;

		byte[] buff = new byte[rest > nReadBytes ? nReadBytes : rest];

		try {
			
			inputStream.read(buff);
			

		} catch (Exception ex) {
			SendERROR((short) 0, "无法读取文件");
			buff = null;
		}

		return buff;
	}

    /**
     * DATA packet: opcode 3, the block number written as a short so only its low 16 bits go out,
     * then the bytes; null if building it fails.
     */
    private DatagramPacket getSendDataPacket(byte[] buf, int nblock, int port) {

    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DatagramPacket dpDATA = null;
		DataOutputStream dout = new DataOutputStream(bout);

		try {
			dout.writeShort(3);// DATARequest
			dout.writeShort(nblock);
			dout.write(buf);

			dpDATA = new DatagramPacket(bout.toByteArray(), bout.size(),
					mAddress, port);
		} catch (Exception ex) {
			Log.w(TAG, "error !!! " + ex.toString());
		}

		return dpDATA;
    }
    
    /**
     * -1 when the file doesn't exist, otherwise the bytes left from block nblock at 1024 per
     * block, negative past the end.
     */
    private long getRestOfFile(int nblock , String fname) {
        long filesize = getFileSize(fname);
        long restsize;

        if (filesize < 0) {
			restsize = -1;
        } else {
            restsize = filesize - nblock * (512 * 2);
        }

        return restsize;
    }
    
    private long getRestOfFile(int nblock , byte[] srcBytes) {
        long filesize = srcBytes.length;
        long restsize;

        if (filesize < 0) {
			restsize = -1;
        } else {
            restsize = filesize - nblock * (512 * 2);
        }

        return restsize;
    }
    
    /**
     * Uses mSrcDataSize set by SendFile; the fallbacks apply only when it is negative.
     */
    private long getRestOfFile(int nblock) {
    	long restsize = -1;
    	if(mSrcDataSize>=0) {
    		restsize = mSrcDataSize - nblock * (512 * 2);
    	} else if(mLocalFilename!=null && mLocalFilename.length()>0){
    		restsize = getRestOfFile(nblock, mLocalFilename);
    	} else if(mSrcBytes!=null) {
    		restsize = getRestOfFile(nblock, mSrcBytes);
    	}
    	return restsize;
    }
    
    /**
     * An existing path takes priority over mSrcBytes here too; -1 means no existing file and no
     * bytes.
     */
    private long getFileSize() {
    	if(isFileExist(mLocalFilename)){
    		return getFileSize(mLocalFilename);
    	}
    	if(mSrcBytes!=null) {
    		return mSrcBytes.length;
    	}
    	return -1;
    }
    
    private long getFileSize(String fname) {
        long flen = -1;
        File f = new File(fname);

        if (f.exists()) {
            flen = f.length();
        }

        return flen;
    }


    private void printStream(byte[] data) {
    }
    
    /**
     * Posts rather than calls, so the listener runs on the handler's thread; with a null handler
     * the result is dropped.
     */
    private void notifyActive(BaseLoadResult result) {
    	Message msg = new Message();
    	msg.obj = result;
    	if(mHandler != null) {
    		mHandler.sendMessage(msg);
    	}
    }
    
    private void activeListener(BaseLoadResult result) {
	    if (mOnLoadListener != null) {
	        mOnLoadListener.onLoad(result);
	    }
    }
}
