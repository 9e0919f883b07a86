/*
 * Uploads a local file or an in-memory byte array to a TFTP server over UDP, and also holds a
 * download loop that writes received blocks into a local file. A caller fills a TFtpClientParam,
 * builds the client and calls Send. Send checks the source, binds a socket on a random local port,
 * sends a write request carrying blksize and tsize options, and then runs a stop-and-wait loop in
 * which each DATA block goes out only after the ACK or OACK for the one before it. Progress,
 * completion, cancellation and errors are reported through the IOnLoadListener, which is the only
 * outcome seen when Send runs on a background task. The instance fields (the source stream, the
 * socket, the server's transfer port and the mStarted flag that Stop clears) are shared between
 * these steps, so a client instance carries the state of one transfer.
 */
package com.cynonex.common.Load.tftp;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvFilePath;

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
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 *
 * TFTP（Trivial File Transfer Protocol,简单文件传输协议）是TCP/IP协议族中的一个用来在客户机与服务器之间进行简单文件传输的协议，提供不复杂、开销不大的文件传输服务。
 *
 * 通常用于在网络中传输系统的配置或更新文件。TFTP使用不需要认证的简单传输协议，默认提供69端口供用户进行TFTP的文件传输。
 *
 * 其特点是：文件传输效率低，只能读取或写入文件，不能列出目录，不进行身份验证。
 *
 * 默认端口：69/udp
 *
 */
public class TFtpClient {
    /*******************************************************************
     * 常量
     *******************************************************************/

    private static final int MAX_TRY_TIME = 5; // 最多尝试次数

    /**
     * Size of the request buffer and of every receive buffer; DatagramSocket.receive truncates a
     * longer datagram to this many bytes.
     */
    private static final int BUFFER_SIZE = 1028; // 字节缓冲区大小

    private static final String TAG = TFtpClient.class.getSimpleName();

    /*******************************************************************
     * 类型定义
     *******************************************************************/

    public static class TFtpClientParam {

        /**
         * Required: when this is null the constructor leaves the client uninitialised, and Send
         * then fails at once.
         */
        public InetAddress address = null; // 服务端地址

        public int port = TFtpConst.DEFAULT_TFTP_PORT; // 服务端端口

        /**
         * Upload source when it names an existing file; when no remote name is set, its last path
         * segment becomes the request name. For a download it is the file that gets written.
         */
        public String localFilename = null; // 本地文件名

        /**
         * Used as the upload source only when localFilename does not name an existing file.
         */
        public byte[] srcBytes = null; // 本地文件的byte数据

        /**
         * Name sent in the request; when it is empty, the name is taken from localFilename.
         */
        public String remoteFilename = null; // 服务端的文件名

        /**
         * Copied into the request as the transfer mode string.
         */
        public String mode = "octet"; // 模式
    }

    /*******************************************************************
     * 公共函数
     *******************************************************************/

    public TFtpClient(TFtpClientParam clientParam) {
        // Fields are copied only when a server address is present; otherwise mInited stays false
        // and Send reports an init error.
        if (clientParam != null && clientParam instanceof TFtpClientParam && clientParam.address != null) {
            mAddress = clientParam.address;
            mPort = clientParam.port;
            mLocalFilename = clientParam.localFilename;
            mSrcBytes = clientParam.srcBytes;
            mRemoteFilename = clientParam.remoteFilename;
            mMode = clientParam.mode;
            mInited = true;
        }
    }

    /**
     * 开始上传
     *
     * @param onLoadListener 文件上传事件通知处理器
     * @param bInAsyncTask   true:在执行线程中发送；false:在调用者线程中发送
     * @return true:发送文件代码已被执行；false:执行失败。
     */
    public boolean Send(LoadEventHandler.IOnLoadListener onLoadListener, boolean bInAsyncTask) {
        // Stored before any check so that every error path below reports through the same
        // listener.
        mOnLoadListener = onLoadListener;

        if (!mInited) {
            EvLog.w(TAG, "client init fail!!!");
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "CLIENT初始化失败");
            }
            return false;
        }
        // Rejects the call only when both names are empty; one of them is enough because the
        // request name can fall back from the remote name to the local one.
        if ((mLocalFilename == null || mLocalFilename.length() == 0)
                && (mRemoteFilename == null || mRemoteFilename.length() == 0)) {
            EvLog.w(TAG, "localFilename and remoteFilename can't both be null!!!");
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "文件不存在");
            }
            return false;
        }

        // 采用源的方式判断，如果源不存在，而mSrcBytes存在，则操作方式为buffer方式
        mUsingFilePath = isFileExist(mLocalFilename);
        // An existing local file wins over srcBytes. A path that does not exist with a non-null
        // byte array selects buffer mode, while a missing file with null bytes fails here.
        if (!mUsingFilePath && mSrcBytes == null) {
            EvLog.w(TAG, String.format("file '%s' is not exist!!!", mLocalFilename));
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "文件不存在");
            }
            return false;
        }

        // Set again on each Send so that an earlier Stop, or the false left by a finished upload,
        // does not cancel this run.
        mStarted = true;
        // In async mode, true only means the task was started; the result of the transfer arrives
        // through the listener.
        if (bInAsyncTask) {
            SendFileInAsyncTask();
            return true;
        } else {
            return SendFileInSyncTask();
        }
    }

    /**
     * 停止上传或接收文件
     */
    public void Stop() {
        // Only clears the flag. The upload loop sees it at its next check before a send or a wait,
        // so a receive that is already blocked runs out its timeout first.
        mStarted = false;
    }

    /*******************************************************************
     * 内部使用函数
     *******************************************************************/

    private void Receive() {
        // Binds a socket, runs the download loop and closes the socket; it returns no result.
        initTFTPSocket();
        ReceiveFile();
        finiTFTPSocket();
    }

    /**
     * Runs SendFileInSyncTask on an AsyncTaskCompat task. The boolean result is dropped, so
     * success or failure is seen only through the listener.
     */
    private void SendFileInAsyncTask() {
        AsyncTaskCompat<Object, Object, Object> asyncTask = new AsyncTaskCompat<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                SendFileInSyncTask();
                return null;
            }
        };
        asyncTask.executeParallely();
    }

    /**
     * The socket is closed after SendFile whatever it returns, and only when it was created.
     */
    private boolean SendFileInSyncTask() {
        boolean iRet = false;

        // init Socket
        if (!initTFTPSocket()) {
            EvLog.w(TAG, "init socket error!!!");
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "SOCKET初始化失败");
            }
            iRet = false;
        } else {
            iRet = SendFile();
            finiTFTPSocket();
        }

        return iRet;
    }

    /**
     * Source stream of the current upload, opened by BeginBufferOps, read by getSendBuffer and
     * closed by EndBufferOps. Reads are sequential, so blocks must be read in order.
     */
    private InputStream fis = null;

    /**
     * Opens fis over the file when mUsingFilePath is set, otherwise over mSrcBytes; Send has
     * already checked that the selected one exists.
     */
    private void BeginBufferOps() throws FileNotFoundException {
        if (mUsingFilePath) {
            fis = new FileInputStream(mLocalFilename);
        } else {
            fis = new ByteArrayInputStream(mSrcBytes);
        }
    }

    /**
     * Close failures are ignored and fis is cleared, so a second call does nothing.
     */
    private void EndBufferOps() {
        if (null != fis) {
            try {
                fis.close();
            } catch (IOException e) {
            }
            fis = null;
        }
    }

    /**
     * nblock is the number of the next block to send, and hostPort is the server's transfer port,
     * taken from its first reply. Returns true only when the final block has been acknowledged.
     */
    private boolean SendFile() {
        boolean iRet = false;

        int nblock = 0;
        int hostPort = 0;

        // Cached for the progress totals and getRestOfFile; the request works out the size again
        // through getFileSize.
        mSrcDataSize = getFileSize();

        // Send First WRQ
        DatagramPacket sdp = getFirstWRQDP();
        EvLog.i(TAG, "send wrq...");

        try {
            // 操作缓冲
            BeginBufferOps();

            // Stays true until the first reply from the server address fixes hostPort.
            boolean justStarted = true;

            // Each pass of the outer loop sends sdp, which is the WRQ at first and later the
            // newest DATA packet; the inner loop waits for its answer.
            sendLoop:
            for (; ; ) {
                if (checkUserCancelOpt()) {
                    iRet = false;
                    break;
                }

                mSocket.send(sdp);

                // 等待应答；收到过期的ACK时不重发，继续等待
                for (; ; ) {
                    if (checkUserCancelOpt()) {
                        iRet = false;
                        break sendLoop;
                    }

                    // Null means MAX_TRY_TIME receives in a row timed out or failed. There is no
                    // resend on timeout; the upload ends with an error.
                    DatagramPacket rdp = waitForData();
                    if (rdp == null) {
                        if (mOnLoadListener != null) {
                            mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "文件块发送失败");
                        }
                        EndBufferOps();
                        mStarted = false;
                        Log.i(TAG, "upload error,dp is null");
                        return false;
                    }

                    // 只接受服务端地址的应答，以其首次应答的端口作为后续传输的对端端口
                    if (justStarted) {
                        // Before the first reply, packets from other addresses are skipped without
                        // an answer.
                        if (!mAddress.equals(rdp.getAddress())) {
                            continue;
                        }
                        justStarted = false;
                        // mPort is overwritten so that SendACK and SendERROR reach the server's
                        // transfer port instead of the request port.
                        mPort = hostPort = rdp.getPort();
                    }

                    // A packet from another address or port gets ERROR 5, and the current packet
                    // is then sent again.
                    if (!mAddress.equals(rdp.getAddress()) || rdp.getPort() != hostPort) {
                        SendERROR((short) 0x5, "error ip or port");
                        continue sendLoop;
                    }
                    // The opcode and block number are read as big-endian 16-bit values from the
                    // head of the received data.
                    DataInputStream rd = new DataInputStream(new ByteArrayInputStream(rdp.getData()));
                    short opcode = rd.readShort();
                    switch (opcode) {
                        case 0x4: // ACK
                            int nblk = rd.readUnsignedShort();
                            // Block numbers on the wire are 16 bits, so nblock is masked before
                            // the compare. With nblock at 65536, the mask gives 0, which matches
                            // the ACK the server sends for that block.
                            if (nblk == (nblock & 0xFFFF)) {
                                nblock++;
                                // Progress is the acknowledged block number times the block size,
                                // so ACK 0 reports 0 bytes.
                                if (mOnLoadListener != null) {
                                    mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_UPDATE, null,
                                            nblk * TFtpConst.TFTP_BLOCK_SIZE, mSrcDataSize, null);
                                }
                            } else {
                                // An unexpected ACK first drains queued packets so that stale
                                // duplicates do not set off more resends.
                                discardPackets();
                                // A repeat of the ACK just handled means the last DATA packet was
                                // lost, so sdp is sent again. Any other block number is ignored
                                // and the wait goes on.
                                if (nblk == ((nblock - 1) & 0xFFFF)) {
                                    // 重发上一个数据包
                                    continue sendLoop;
                                }
                                continue;
                            }
                            break;
                        // An OACK accepts the options and starts the transfer like ACK 0 by
                        // setting nblock to 1. If it arrives after that, it only causes the
                        // current packet to be resent.
                        case 0x6: // OACK
                            if (nblock > 0) {
                                // 重发当前数据包
                                continue sendLoop;
                            }
                            nblock = 1;
                            break;
                        default:
                            if (mOnLoadListener != null) {
                                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0,
                                        "非法的TFTP操作");
                            }
                            EndBufferOps();
                            mStarted = false;
                            Log.i(TAG, "upload error,opcode:" + opcode);
                            return false;
                    }

                    // nblock now names the block to send, so the bytes left are counted after
                    // nblock-1 full blocks. With 512-byte blocks and 1000 bytes: after ACK 0 the
                    // rest is 1000 and block 1 carries 512, after ACK 1 the rest is 488 and block
                    // 2 carries 488, and after ACK 2 the rest is -24, so the upload completes.
                    long restSize = getRestOfFile(nblock - 1);

                    // A rest of exactly 0 still sends an empty DATA block, which ends a source
                    // whose size is a whole number of blocks. An empty source therefore sends one
                    // empty block 1.
                    if (restSize >= 0) {
                        byte[] byteBuffer = getSendBuffer((int) restSize);
                        if (byteBuffer == null) {
                            SendERROR((short) 0x00, "无法读取文件");
                            if (mOnLoadListener != null) {
                                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0,
                                        "文件块发送失败");
                            }
                            EndBufferOps();
                            mStarted = false;
                            Log.i(TAG, "upload error:can't read file");
                            return false;
                        } else {
                            // sdp is replaced before the outer loop sends it, so any later resend
                            // repeats this block.
                            sdp = getSendDataPacket(byteBuffer, nblock, hostPort);
                            continue sendLoop;
                        }
                    } else {
                        // Completion is reported only after the server has acknowledged the final
                        // block, with done and total both set to the full size.
                        if (mOnLoadListener != null) {
                            mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_COMPLETE, null,
                                    mSrcDataSize, mSrcDataSize, "文件块发送失败");
                        }

                        EndBufferOps();
                        mStarted = false;
                        Log.i(TAG, "upload complete");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed open of the source or a failed send, ends the upload
            // with an error and closes the source.
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_ERROR, null, 0, 0, "文件块发送失败");
            }
            EndBufferOps();
            mStarted = false;
            e.printStackTrace();
            return false;
        }

        // Reached only through the cancel breaks, after checkUserCancelOpt has already reported
        // TYPE_CANCEL.
        EndBufferOps();
        mStarted = false;

        return iRet;
    }

    /**
     * Reports TYPE_CANCEL each time it finds mStarted cleared, so the caller must stop right after
     * a true result to avoid a second report.
     */
    private boolean checkUserCancelOpt() {
        if (!mStarted) {
            // 用户主动中止的
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadUpdate(LoadEventHandler.UpdateType.TYPE_CANCEL, null, 0, 0, "操作终止");
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the write request: opcode 2, then NUL-terminated strings for the name, the mode and
     * the blksize and tsize option pairs. tsize carries the full upload size so that the server
     * learns the total in advance.
     */
    private DatagramPacket getFirstWRQDP() {
        String filename = null;
        byte[] data = new byte[BUFFER_SIZE];
        int dataLen = 0;
        // 优先使用远程文件名，否则取本地文件路径中的文件名部分
        if (mRemoteFilename != null && mRemoteFilename.length() != 0) {
            filename = mRemoteFilename;
        } else {
            // With no remote name, the part after the last '/' is sent, or the whole path when it
            // has no '/'.
            int idx = mLocalFilename.lastIndexOf('/');
            if (idx >= 0) {
                filename = mLocalFilename.substring(idx + 1);
            } else {
                filename = mLocalFilename;
            }
        }
        String[] strs = new String[]{filename,
                mMode,
                "blksize", String.valueOf(TFtpConst.TFTP_BLOCK_SIZE), // Defaut Block Size is 512
                "tsize", String.valueOf(getFileSize()),};
        DatagramPacket datagram = new DatagramPacket(data, data.length);

        // The opcode is a big-endian 16-bit value, so 2 becomes the bytes 0x00 0x02.
        data[0] = 0x00;
        data[1] = 0x02; // Write
        dataLen += 2;

        for (int i = 0; i < strs.length; i++) {
            // String bytes use the platform default charset.
            byte[] strBytes = strs[i].getBytes();
            System.arraycopy(strBytes, 0, data, dataLen, strBytes.length);
            dataLen += strBytes.length;
            data[dataLen++] = 0x00;
        }

        datagram.setAddress(mAddress);
        datagram.setPort(mPort);
        datagram.setData(data);
        // Only dataLen bytes of the fixed buffer are sent, so the unused tail is not transmitted.
        datagram.setLength(dataLen);
        return datagram;
    }

    /**
     * Builds an ERROR packet from opcode 5, the 16-bit error code and the message as a
     * NUL-terminated string, and sends it to the current mAddress and mPort; send failures are
     * ignored.
     */
    private void SendERROR(short ErrCode, String ErrMsg) {
        EvLog.w(TAG, String.format("SendERROR '%s'", ErrMsg));

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeShort(0x5);
            dout.writeShort(ErrCode);
            dout.write(ErrMsg.getBytes());
            dout.writeByte(0x00);
            byte[] bufERROR = bout.toByteArray();
            DatagramPacket dpERROR = new DatagramPacket(bufERROR, bufERROR.length, mAddress, mPort);
            mSocket.send(dpERROR);
        } catch (IOException e) {
        }
    }

    /**
     * Reads the next min(rest, block size) bytes from fis. A rest of 0 gives an empty array, which
     * becomes the final empty block. On a read exception it sends ERROR 0 and returns null.
     */
    private byte[] getSendBuffer(int rest) {
        byte[] buf = new byte[rest > TFtpConst.TFTP_BLOCK_SIZE ? TFtpConst.TFTP_BLOCK_SIZE : rest];

        try {
            fis.read(buf);
        } catch (Exception e) {
            SendERROR((short) 0x00, "无法读取文件");
            buf = null;
        }

        return buf;
    }

    /**
     * Builds a DATA packet from opcode 3, the block number and the payload, sent to the given
     * port. writeShort keeps only the low 16 bits, so block 65536 goes out as 0.
     */
    private DatagramPacket getSendDataPacket(byte[] buf, int nblock, int port) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        DatagramPacket dataPacket = null;

        try {
            dout.writeShort(0x0003);
            dout.writeShort(nblock);
            dout.write(buf);
            dataPacket = new DatagramPacket(bout.toByteArray(), bout.size(), mAddress, port);
            return dataPacket;
        } catch (Exception ex) {
            Log.w(TAG, "error !!! " + ex.toString());
            return null;
        }
    }

    /**
     * Drains pending datagrams: with a 1 ms timeout, each receive either takes a queued packet or
     * throws, which ends the loop, and the normal timeout is then restored.
     */
    public final void discardPackets() throws IOException {
        final int packet_size = 1028;
        DatagramPacket datagram = new DatagramPacket(new byte[packet_size], packet_size);
        mSocket.setSoTimeout(1);

        try {
            // The loop exits only through an exception; a timeout shows up as
            // SocketTimeoutException, which is an InterruptedIOException.
            do
                mSocket.receive(datagram);
            while (true);
        } catch (SocketException | InterruptedIOException ex) {
        } catch (Exception ex) {
        }

        mSocket.setSoTimeout(TFtpConst.DEFAULT_SOCKET_TIMEOUT);
    }

    /**
     * recvTimeout is a budget of misses, and the loop ends when it reaches zero. It is reset to 5
     * after each full block and set to 1 after a short one, so the loop waits one more round to
     * acknowledge a repeated last block again.
     */
    private void ReceiveFile() {
        int nblock = 0;
        int recvTimeout = 5;
        int hostPort = 0;

        try {
            boolean justStarted = true;
            // The request is sent once; if it is lost it is not resent, and only the miss budget
            // runs down.
            mSocket.send(getFirstRRQDP());

            while (recvTimeout > 0) // 接受超时
            {
                DatagramPacket rdp = waitForData();
                if (rdp != null) {
                    // 只接受服务端地址的应答，以其首次应答的端口作为后续传输的对端端口
                    if (justStarted && mAddress.equals(rdp.getAddress())) {
                        justStarted = false;
                        mPort = hostPort = rdp.getPort();
                    }
                    // A packet from another source gets no answer here; it only costs one unit of
                    // budget.
                    if (!mAddress.equals(rdp.getAddress()) || rdp.getPort() != hostPort) {
                        recvTimeout--;
                        EvLog.w(TAG, String.format("error ip or port, left times = %d", recvTimeout));
                        continue;
                    }
                    DataInputStream rd = new DataInputStream(new ByteArrayInputStream(rdp.getData()));
                    short opcode = rd.readShort();
                    switch (opcode) {
                        case 0x1: // RRQ
                        case 0x2: // WRQ
                        case 0x4: // ACK
                        case 0x5: // ERROR
                            // A WRQ that arrives while nblock is 1 is answered with ACK 0. Other
                            // request, ACK or ERROR packets get ERROR 4.
                            if (opcode == 0x2 && nblock == 1) {
                                SendACK((short) (nblock - 1)); // For WRQ: OACK ACK 0
                            } else {
                                SendERROR(((short) 0x4), "非法的TFTP操作");
                            }
                            recvTimeout--;
                            break;
                        case 0x3: // FILE BLOCK
                            // Blocks must arrive in order. Any other number sends the ACK for the
                            // last saved block again and costs one unit of budget.
                            int nblk = rd.readShort();
                            if (nblk != nblock) {
                                SendACK((short) (nblock - 1));
                                recvTimeout--;
                            } else {
                                // A failed write sets the budget to 0, so the loop ends after
                                // ERROR 3 is sent.
                                if (!SaveFile(nblock, rdp, mLocalFilename, mMode)) {
                                    recvTimeout = 0;
                                    SendERROR(((short) 0x3), "磁盘满或超过分配的配额");
                                } else {
                                    SendACK((short) nblock);
                                    // The payload length is the datagram length minus the 4-byte
                                    // header; a payload shorter than the block size marks the last
                                    // block.
                                    if (rdp.getLength() - 4 >= TFtpConst.TFTP_BLOCK_SIZE) {
                                        nblock++;
                                        recvTimeout = 5;
                                    } else {
                                        recvTimeout = 1;
                                    }
                                }
                            }
                            break;
                        // The option values in the OACK are read but not used; ACK 0 is sent and
                        // block 1 is expected next.
                        case 0x6: // OACK
                            byte[] dst = new byte[200];
                            rd.readFully(dst);
                            SendACK((short) nblock);
                            nblock = 1;
                            break;
                        default:
                            break;
                    }
                } else {
                    recvTimeout--;
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Builds the read request the same way as the write request, with opcode 1 and tsize 0. The
     * local-name fallback takes the part after the last '/' only when that slash is not the first
     * character.
     */
    private DatagramPacket getFirstRRQDP() {
        String filename = null;
        byte[] data = new byte[BUFFER_SIZE];
        int dataLen = 0;
        // 优先使用远程文件名，否则取本地文件路径中的文件名部分
        if (mRemoteFilename != null && mRemoteFilename.length() != 0) {
            filename = mRemoteFilename;
        } else {
            int idx = mLocalFilename.lastIndexOf('/');
            if (idx > 0) {
                filename = mLocalFilename.substring(idx + 1);
            }
        }
        String[] strs = new String[]{filename, mMode, "blksize", String.valueOf(TFtpConst.TFTP_BLOCK_SIZE), // Defaut Block Size is 512
                "tsize", "0",};
        DatagramPacket datagram = new DatagramPacket(data, data.length);
        data[0] = 0x00;
        data[1] = 0x01;
        dataLen += 2;

        for (int i = 0; i < strs.length; i++) {
            byte[] strBytes = strs[i].getBytes();
            System.arraycopy(strBytes, 0, data, dataLen, strBytes.length);
            dataLen += strBytes.length;
            data[dataLen++] = 0x00;
        }

        datagram.setAddress(mAddress);
        datagram.setPort(mPort);
        datagram.setData(data);
        datagram.setLength(dataLen);
        return datagram;
    }

    /**
     * Builds an ACK from opcode 4 and the 16-bit block number and sends it to mAddress and mPort;
     * failures are ignored.
     */
    private void SendACK(short nblock) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(4);
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeShort(4);
            dout.writeShort(nblock);
            byte[] bufACK = bout.toByteArray();
            DatagramPacket dpACK = new DatagramPacket(bufACK, 4, mAddress, mPort);
            mSocket.send(dpACK);
        } catch (IOException e) {
        }
    }

    /**
     * Writes one received block into the file at offset (nblock - 1) times the block size and
     * creates the file if needed. Block numbers below 1 and I/O failures return false. The mode
     * argument is not used.
     */
    private boolean SaveFile(int nblock, DatagramPacket dp, String fname, String mode) {
        boolean result = false;
        if (nblock >= 1) {
            File f = new File(fname);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    return result;
                }
            }
            RandomAccessFile rf;
            try {
                rf = new RandomAccessFile(f, "rw");
            } catch (FileNotFoundException e) {
                return result;
            }
            byte[] buf = dp.getData();
            int buflen = dp.getLength();
            long l = (nblock - 1) * TFtpConst.TFTP_BLOCK_SIZE;
            try {
                rf.seek(l);
                // The first 4 bytes of the datagram are the DATA header.
                rf.write(buf, 4, buflen - 4);
                // Truncates the file at the end of this block, so an older, longer file is cut,
                // and a block written again keeps the same length. With 512-byte blocks, block 3
                // with 100 bytes is written at offset 1024 and the length becomes 1124.
                rf.setLength((nblock - 1) * TFtpConst.TFTP_BLOCK_SIZE + buflen - 4);
                rf.close();
                result = true;
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Tries up to 100 random local ports, stops at the first one that binds, and sets the receive
     * timeout on that socket.
     */
    private boolean initTFTPSocket() {
        int nfail = 100;
        while (nfail-- > 0) {
            try {
                mSocket = new DatagramSocket(getFreePort());
                mSocket.setSoTimeout(TFtpConst.DEFAULT_SOCKET_TIMEOUT);
                break;
            } catch (SocketException e) {
                e.printStackTrace();
                continue;
            }
        }
        if (nfail > 0) {
            return true;
        } else {
            Log.w(TAG, "init socket fail!!!");
            return false;
        }
    }

    /**
     * Closes the socket but keeps the field; a later transfer binds a new socket.
     */
    private void finiTFTPSocket() {
        if (mSocket != null)
            mSocket.close();
    }

    /**
     * Makes up to MAX_TRY_TIME receive attempts, and any failure, including a timeout, counts as
     * one attempt. It returns null when every attempt fails. A fresh buffer on each call keeps
     * bytes of an earlier packet out of the parsed data.
     */
    private DatagramPacket waitForData() {
        int ntimeout = MAX_TRY_TIME;
        byte[] buf = new byte[BUFFER_SIZE];
        initZeroByteArray(buf);
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        for (; ntimeout > 0; ) {
            try {
                mSocket.receive(dp);
                break;
            } catch (SocketException e) {
                --ntimeout;
                if (ntimeout <= 0)
                    e.printStackTrace();
                continue;
            } catch (IOException e) {
                --ntimeout;
                if (ntimeout <= 0)
                    e.printStackTrace();
                continue;
            }
        }
        if (ntimeout > 0)
            return dp;
        else
            return null;
    }

    private int getFreePort() {
        // Math.random() lies in [0, 1), so the result ranges from 1024 to 5999.
        return (int) (Math.random() * 4976) + 1024;
    }

    private void initZeroByteArray(byte[] buf) {
        for (int i = 0; i < buf.length; i++)
            buf[i] = 0;
    }

    /**
     * A null or empty path counts as absent.
     */
    private boolean isFileExist(String path) {
        if (path != null && path.length() != 0) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills buf with the next block. In file mode it reads sequentially from fis and does not use
     * nblock; otherwise it copies size bytes from mSrcBytes starting at (nblock - 1) times the
     * block size.
     */
    private boolean getByteDataFromInput(int nblock, byte[] buf, int size) {
        boolean bRet = false;
        if (buf != null) {
            if (mUsingFilePath) {
                try {
                    fis.read(buf);
                    bRet = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.arraycopy(mSrcBytes, ((nblock - 1) * TFtpConst.TFTP_BLOCK_SIZE), buf, 0, size);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Bytes left after nblock full blocks, or -1 when the file does not exist.
     */
    private long getRestOfFile(int nblock, String fname) {
        long filesize = getFileSize(fname);

        long restsize;
        if (filesize < 0)
            restsize = -1L;
        else {
            restsize = filesize - nblock * TFtpConst.TFTP_BLOCK_SIZE;
        }

        return restsize;
    }

    /**
     * Same count for a byte array; an array length is never negative, so the -1 branch is not
     * taken.
     */
    private long getRestOfFile(int nblock, byte[] srcBytes) {
        long filesize = srcBytes.length;

        long restsize;
        if (filesize < 0)
            restsize = -1L;
        else {
            restsize = filesize - nblock * TFtpConst.TFTP_BLOCK_SIZE;
        }

        return restsize;
    }

    /**
     * Uses the cached size when it is positive, otherwise asks the file or the array again. A
     * 0-byte source therefore gives 0 for nblock 0 and a negative value after that.
     */
    private long getRestOfFile(int nblock) {
        long restOfFile = -1;
        if (mSrcDataSize > 0) {
            restOfFile = mSrcDataSize - nblock * TFtpConst.TFTP_BLOCK_SIZE;
        } else if (mUsingFilePath) {
            restOfFile = getRestOfFile(nblock, mLocalFilename);
        } else if (mSrcBytes != null) {
            restOfFile = getRestOfFile(nblock, mSrcBytes);
        }
        return restOfFile;
    }

    /**
     * Size of the selected source, or -1 when there is neither a file nor a byte array.
     */
    private long getFileSize() {
        if (mUsingFilePath)
            return getFileSize(mLocalFilename);
        else if (mSrcBytes != null)
            return mSrcBytes.length;
        else
            return -1L;
    }

    private long getFileSize(String fname) {
        File f = new File(fname);
        return f.exists() ? f.length() : -1L;
    }

    private void printStream(byte[] data) {
    }

    /**
     * Builds a parameter set for a fixed local picture and remote name and starts an asynchronous
     * upload.
     */
    public static void testSendFile(boolean isKmBox) {
        String localFile = EvFilePath.getSDCardDir() + "/testpic.jpg";
        String remoteFile = "test4.jpg";
        String serverIP = "192.168.80.159";
        if (isKmBox) {
            serverIP = "192.168.200.110";
        }

        TFtpClientParam clientParam = new TFtpClientParam();
        try {
            clientParam.address = InetAddress.getByName(serverIP);
        } catch (UnknownHostException e) {
            EvLog.w(TAG, "server addr error!!!");
            return;
        }
        clientParam.port = 9500;
        clientParam.localFilename = localFile;
        clientParam.remoteFilename = remoteFile;
        clientParam.mode = "octet";

        TFtpClient tfc = new TFtpClient(clientParam);

        // No listener is given, so the outcome shows only in the log.
        tfc.Send(null, true);
    }

    private static void testReceiveFile() {
        final String localFile = "/sdcard/test2.png"; // 本地文件名
        final String remoteFile = "test.png"; // 服务器上的文件名
        final String serverIP = "192.168.80.84";

        TFtpClientParam clientParam = new TFtpClientParam();

        try {
            clientParam.address = InetAddress.getByName(serverIP);
        } catch (UnknownHostException e) {
            EvLog.w(TAG, "server addr error!!!");
            return;
        }
        clientParam.port = 8888;
        clientParam.localFilename = localFile;
        clientParam.remoteFilename = remoteFile;
        clientParam.mode = "octet";

        new TFtpClient(clientParam);
    }

    /*******************************************************************
     * 成员变量
     *******************************************************************/

    private InetAddress mAddress = null; // 服务器地址
    /**
     * Starts as the request port from the params and is replaced by the server's transfer port
     * after its first reply.
     */
    private int mPort = 69; // TFTP服务的默认端口号69
    private DatagramSocket mSocket = null; // UDP服务对象

    private String mLocalFilename = null; // 本地文件名
    private byte[] mSrcBytes = null; // 本地文件的byte数据
    private String mRemoteFilename = null; // 远程文件名

    private String mMode = "octet"; // 传输方式，二进制

    /**
     * Set by SendFile before the transfer starts; a value of 0 or -1 makes getRestOfFile fall back
     * to the file or the array.
     */
    private long mSrcDataSize = 0; // 要传输的文件的数据长度
    /**
     * Chosen in Send from whether localFilename names an existing file.
     */
    private boolean mUsingFilePath = false; // 是否用文件源来获取操作数据
    private LoadEventHandler.IOnLoadListener mOnLoadListener = null; // 事件监听接口

    /**
     * Cleared by Stop and at the end of an upload, and set again by Send; checkUserCancelOpt polls
     * it.
     */
    private boolean mStarted = true; // 操作进行中
    private boolean mInited = false; // 操作是否初始化
}
