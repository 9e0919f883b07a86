/*
 * Uploads one source, either a local file or an in-memory byte array, to an FTP server with Apache
 * Commons Net, and reports ready, progress, finish, cancel and error results to an
 * IOnLoadListener. upload picks the source and runs SendFileInSyncTask on the calling thread or in
 * a background task. That loop calls sendFile, which connects, opens the input stream, streams it
 * through uploadFile and then closes both the stream and the connection. When an attempt fails for
 * a reason other than connection, input or cancel, the loop switches the static, class-wide data
 * connection mode from active to passive and tries once more. cancel only sets a flag, which the
 * copy loop checks after each chunk.
 */
package com.cynonex.common.Load.Ftp;

import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvStringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 断点续传
 */
public class EvContinueFTP {
    private static final String TAG = "EvContinueFTP";

    /** 默认使用的数据传输模式 */// true为active模式
    private static final boolean DEFAULT_DATA_CONNECT_MODE_ACTIVE = true;
    /** 在上传失败时，是否切换数据传输模式再尝试一次 */
    private static final boolean ENABLE_SWITCH_MODE_IF_FAILED = true;
    /** 使用的数据传输模式 */
    private static boolean mUsingDefaultMode = DEFAULT_DATA_CONNECT_MODE_ACTIVE;

    /**
     * Read only in init(), which runs from the constructor, so setLogoutEnable affects only
     * instances built after the call; being static, it applies to every such instance.
     */
    private static boolean mLogoutEnable = true;
    private String mHost = null;
    private int mPort = FtpUtil.DEFAULT_FTP_PORT;
    private String mLocalFilename = null;
    /**
     * Used as the source only when mLocalFilename does not name an existing file; see upload.
     */
    private byte[] mSrcBytes = null;
    private String mRemoteFilename = null;
    private long mCurTransferSize = 0l;
    /**
     * Total size reported in progress and finish results; set by upload before any transfer
     * starts, -1 when no source is found.
     */
    private long mSrcDataSize = 0l;
    /**
     * Set by upload and read by BeginBufferOps and getFileSize; true means the local file is read,
     * false means mSrcBytes.
     */
    private boolean mUsingFilePath = false;
    private String mFtpUsername = "anonymous";
    private String mFtpPassword = "anonymous";
    private IOnLoadListener mOnLoadListener = null;// 监听器
    /**
     * Set by cancel, possibly from another thread, and checked after each chunk in uploadFile;
     * nothing in this class clears it, so the instance stays canceled.
     */
    private boolean mIsCanceled = false;// 是否已经被取消

    /**
     * Both timeouts are in milliseconds: the connect one limits opening the control connection,
     * the data one limits waits on the data connection.
     */
    private static final int DEFAULT_FTP_CONNECT_TIMEOUT = 10000;
    private static final int DEFAULT_FTP_TIMEOUT = 10000;

    /**
     * One client per instance, reused for every attempt; sendFile disconnects it at the end of
     * each attempt so the next connect starts fresh.
     */
    protected FTPClient mFtpClient = new FTPClient();

    /**
     * 重置数据传输模式成默认值
     */
    public static void resetDataConnectionMode() {
        // Because the mode field is static, this resets it for every instance; call it after an
        // upload that ended in passive mode to start the next upload in active mode again.
        mUsingDefaultMode = DEFAULT_DATA_CONNECT_MODE_ACTIVE;
    }

    public static void setLogoutEnable(boolean enable) {
        mLogoutEnable = enable;
    }

    /**
     * 初始化
     */
    private void init() {
        // The listener echoes FTP commands and replies to standard output; it is added once per
        // client, so it stays for all later attempts.
        if (mLogoutEnable) {
            // 登录命令不输出到日志
            mFtpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
        }
        mFtpClient.setConnectTimeout(DEFAULT_FTP_CONNECT_TIMEOUT);
        mFtpClient.setDataTimeout(DEFAULT_FTP_TIMEOUT);
    }

    public EvContinueFTP(FtpUploadParam uploadParam) {
        // init runs before the fields are filled in; it only configures the client and does not
        // read them.
        init();
        if (uploadParam != null) {
            mHost = uploadParam.host;
            mPort = uploadParam.port;
            mLocalFilename = uploadParam.localFilename;
            mRemoteFilename = uploadParam.remoteFilename;
            mSrcBytes = uploadParam.srcBytes;
            // Empty or missing credentials keep the anonymous defaults.
            if (!EvStringUtil.isEmpty(uploadParam.ftp_username))
                mFtpUsername = uploadParam.ftp_username;
            if (!EvStringUtil.isEmpty(uploadParam.ftp_password))
                mFtpPassword = uploadParam.ftp_password;
        }
    }

    /**
     * 上传文件
     *
     * @param onLoadListener 监听器
     * @param needToLoadInAsyncTask 是否需要用异步操作进行上传
     * @return 是否上传成功(false可能是因为文件不存在)
     */
    public boolean upload(IOnLoadListener onLoadListener, boolean needToLoadInAsyncTask) {
        boolean result = false;
        mOnLoadListener = onLoadListener; // 注册上传监听器
        // The upload goes ahead unless both names are empty; with local "" and remote "a/b.bin",
        // for example, it still sends mSrcBytes if that is set.
        if (!((mLocalFilename == null || mLocalFilename.length() == 0) && (mRemoteFilename == null || mRemoteFilename.length() == 0))) {
            //判断传输方式
            mUsingFilePath = isFileExist(mLocalFilename);
            // An existing local file takes priority over mSrcBytes; the upload is rejected only
            // when the file is absent and no bytes were given.
            if (!mUsingFilePath && mSrcBytes == null) {
                EvLog.w(TAG, "file '" + mLocalFilename + "' is not exist!!!");
                activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename,
                        "文件不存在", null));//返回错误
            } else {
                // Computed before the transfer because progress and finish results report it as
                // the total.
                mSrcDataSize = this.getFileSize(); //得到源文件总大小
                activeListener(BaseLoadResult.CreateReadyResult(mRemoteFilename, mLocalFilename, null));
                // In async mode the return value only means the background task was started; the
                // real outcome arrives through the listener.
                if (needToLoadInAsyncTask) {
                    SendFileInAsyncTask();
                    result = true;
                } else {
                    result = SendFileInSyncTask();
                }
            }
        } else {
            EvLog.w(TAG, "localFilename and remoteFilename can't both be null!!!");
            activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename,
                    "文件不存在", null));//返回错误
        }
        return result;
    }

    /**
     * 取消上传
     */
    public void cancel() {
        Log.i(TAG, "call cancel()");
        // The upload is not interrupted here; uploadFile sees the flag after it finishes writing
        // the current 128 KB chunk, then aborts and reports a cancel result.
        mIsCanceled = true;
    }

    private void SendFileInAsyncTask() {
        // The listener is called from this task's background thread, not from the thread that
        // called upload.
        new AsyncTaskCompat<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                SendFileInSyncTask();
                return null;
            }
        }.executeParallely();
    }

    /**
     * Runs sendFile at most twice. If the first attempt, in active mode, returns
     * Upload_New_File_Failed, the mode flips to passive and sendFile runs again; if that fails
     * too, the flag goes back to active and the loop ends with an error result. Connection, input
     * and cancel failures end the loop at once, since switching the data mode cannot help them.
     */
    private boolean SendFileInSyncTask() {
        FtpUploadStatus result = FtpUploadStatus.Status_None;
        FtpUploadStatus sendResult;
        boolean bResult = false;
        do {
            sendResult = sendFile();
            bResult = sendResult == FtpUploadStatus.Upload_New_File_Success || //上传成功
                    sendResult == FtpUploadStatus.Upload_From_Break_Success || //断点续传成功
                    sendResult == FtpUploadStatus.File_Exits; //文件已经存在
            result = sendResult;
            // Leaving on success keeps the current mode; after a passive-mode success the static
            // flag stays false, so later uploads by any instance start in passive mode until
            // resetDataConnectionMode runs.
            if (bResult) {
                break;
            } else if (sendResult == FtpUploadStatus.Status_Open_Input_Error ||//客户端异常
                    sendResult == FtpUploadStatus.Status_Connect_Error || //连接失败
                    sendResult == FtpUploadStatus.Status_Canceled) {//用户自己取消上传
                break;
            } else {
                if (!EvContinueFTP.ENABLE_SWITCH_MODE_IF_FAILED) {
                    break;
                }
                if (!mUsingDefaultMode) {
                    //交替使用两种模式都尝试过以后退出循环，返回状态
                    mUsingDefaultMode = EvContinueFTP.DEFAULT_DATA_CONNECT_MODE_ACTIVE;
                    break;
                } else {
                    //切换成另一种模式
                    mUsingDefaultMode = false;
                }
            }
        } while (true);
        if (bResult) {
            activeListener(BaseLoadResult.CreateFinishResult(mRemoteFilename, mLocalFilename,
                    mSrcDataSize, mSrcDataSize, null, null));//返回结束
        } else if (result != FtpUploadStatus.Status_Canceled) {// 取消上传时不再发送错误信息
            activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "上传失败",
                    null));// 返回错误
        }
        // Cleared so that no further results reach this listener; a later upload call must pass
        // its listener again.
        mOnLoadListener = null;
        return bResult;
    }

    /**
     * Performs one full attempt and maps every outcome to a status. A connect failure gives
     * Status_Connect_Error and an input stream that cannot be opened gives
     * Status_Open_Input_Error. Any exception while uploading gives Status_None, which the caller
     * treats as retryable.
     */
    private FtpUploadStatus sendFile() {
        FtpUploadStatus result;
        if (!this.connect()) {
            activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename, "连接失败",
                    null));// 返回错误
            result = FtpUploadStatus.Status_Connect_Error;
        } else {
            result = FtpUploadStatus.Status_None;
            boolean beginBufferOpsOk = true;
            //开始读取缓存
            try {
                // A fresh stream is opened on each attempt, so a retry resends the source from its
                // first byte.
                this.BeginBufferOps();
            } catch (Exception ex) {
                ex.printStackTrace();
                beginBufferOpsOk = false;
                result = FtpUploadStatus.Status_Open_Input_Error;
            }
            //上传文件
            if (beginBufferOpsOk) {
                try {
                    result = this.upload();// upload
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = FtpUploadStatus.Status_None;
                }
            }
            //关闭缓存
            this.EndBufferOps();
            //断开连接
            try {
                // Runs whatever the outcome so that the next attempt or upload can connect again.
                this.mFtpClient.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (result != FtpUploadStatus.Status_Canceled &&//不是用户取消导致
                        //不是打开输入流导致出现问题
                        result != FtpUploadStatus.Status_Open_Input_Error &&
                        //这几种都是上传的正确结果,不应该再改为错误
                        //文件已经存在
                        result != FtpUploadStatus.File_Exits &&
                        //从断点位置上传成功
                        result != FtpUploadStatus.Upload_From_Break_Success &&
                        //上传新文件成功
                        result != FtpUploadStatus.Upload_New_File_Success
                        ) {
                    //断开连接失败 导致这次上传失败
                    result = FtpUploadStatus.Status_None;
                }
            }
        }
        return result;
    }

    /**
     * 连接到服务器
     */
    private boolean connect() {
        // Login is only attempted after a positive greeting reply because of the && short-circuit;
        // any exception is printed and reported as false.
        boolean result = false;
        try {
            this.mFtpClient.connect(this.mHost, this.mPort);
            this.mFtpClient.setControlEncoding("GBK");
            result = FTPReply.isPositiveCompletion(this.mFtpClient.getReplyCode()) &&
                    this.mFtpClient.login(this.mFtpUsername, this.mFtpPassword);
            if (!result)
                this.disconnect();// 失败时断开连接
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 上传文件
     *
     * @throws Exception
     */
    private FtpUploadStatus upload() throws Exception {
        // Chooses the data connection mode from the static flag: true means the default (active),
        // false means the opposite (passive).
        FtpUploadStatus result = FtpUploadStatus.Upload_New_File_Failed;
        boolean activeMode = true;
        if (mUsingDefaultMode == true) {
            activeMode = EvContinueFTP.DEFAULT_DATA_CONNECT_MODE_ACTIVE;
        } else {
            activeMode = !EvContinueFTP.DEFAULT_DATA_CONNECT_MODE_ACTIVE;
        }

        if (activeMode) {// 主动模式
            this.mFtpClient.enterLocalActiveMode();
        } else {
            this.mFtpClient.enterLocalPassiveMode();
        }
        // Binary type sends bytes unchanged; the ASCII type could rewrite line endings and change
        // the size.
        this.mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
        this.mFtpClient.setControlEncoding("GBK");

        // A remote size of 0 makes uploadFile store the source as a new file from its start.
        long remoteSize = 0;
        result = this.uploadFile(remoteSize);
        return result;
    }

    /**
     * 上传文件
     *
     * @throws Exception
     */
    private FtpUploadStatus upload(String local, String remote) throws Exception {
        FtpUploadStatus result = FtpUploadStatus.Upload_New_File_Failed;
        this.mFtpClient.enterLocalPassiveMode();
        this.mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
        this.mFtpClient.setControlEncoding("GBK");
        result = this.uploadFile(0);
        return result;
    }

    /**
     * 关闭连接
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        // Checking isConnected first makes a call on an unconnected client do nothing.
        if (this.mFtpClient.isConnected()) {
            this.mFtpClient.disconnect();
        }
    }

    private FtpUploadStatus CreateDirecroty(String remote, FTPClient ftpClient) throws IOException {
        FtpUploadStatus result = FtpUploadStatus.Create_Directory_Success;
        String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
        if (!directory.equalsIgnoreCase("/")
                && !ftpClient.changeWorkingDirectory(new String(directory.getBytes("GBK"), "iso-8859-1"))) {
            // 如果远程目录不存在，则逐级创建远程服务器目录
            int start = 0;
            int end = 0;
            if (directory.startsWith("/")) {
                start = 1;
            } else {
                start = 0;
            }
            end = directory.indexOf("/", start);
            while (true) {
                String subDirectory = new String(remote.substring(start, end).getBytes("GBK"), "iso-8859-1");
                if (!ftpClient.changeWorkingDirectory(subDirectory)) {
                    if (ftpClient.makeDirectory(subDirectory)) {
                        ftpClient.changeWorkingDirectory(subDirectory);
                    } else {
                        System.out.println("创建目录失败");
                        return FtpUploadStatus.Create_Directory_Fail;
                    }
                }

                start = end + 1;
                end = directory.indexOf("/", start);
                // 检查所有目录是否创建完毕
                if (end <= start) {
                    break;
                }
            }
        }
        return result;
    }

    private FtpUploadStatus uploadFile(String remoteFile, File localFile, FTPClient ftpClient, long remoteSize)
            throws IOException {
        FtpUploadStatus result;
        long totalSize = localFile.length();
        long localReadBytes = 0L;
        RandomAccessFile raf = new RandomAccessFile(localFile, "r");
        OutputStream out = ftpClient.appendFileStream(new String(remoteFile.getBytes("GBK"), "iso-8859-1"));

        // 断点续传
        if (remoteSize > 0) {
            ftpClient.setRestartOffset(remoteSize);
            localReadBytes = remoteSize;
            raf.seek(remoteSize);
        }
        byte[] bytes = new byte[1024 * 128];
        int c;
        while ((c = raf.read(bytes)) != -1) {
            out.write(bytes, 0, c);
            localReadBytes += c;
            activeListener(BaseLoadResult.CreateUpdateResult(mRemoteFilename, mLocalFilename,
                    localReadBytes, totalSize, null, null));
            if (mIsCanceled) {
                Log.i(TAG, "canceled");
                break;
            }
        }
        out.flush();
        raf.close();
        out.close();
        if (mIsCanceled) {// 由于被取消而导致的结束
            ftpClient.abort();
            activeListener(BaseLoadResult.CreateCancelResult(mRemoteFilename, mLocalFilename, localReadBytes,
                    totalSize, null, null));
            result = FtpUploadStatus.Upload_New_File_Failed;
        } else {
            boolean isOK = ftpClient.completePendingCommand();
            if (remoteSize > 0) {
                result = isOK ? FtpUploadStatus.Upload_From_Break_Success
                        : FtpUploadStatus.Upload_From_Break_Failed;
            } else {
                result = isOK ? FtpUploadStatus.Upload_New_File_Success
                        : FtpUploadStatus.Upload_New_File_Failed;
            }
        }
        return result;
    }

    /**
     * 断点续传上传
     *
     * @param remoteSize
     * @throws Exception
     */
    private FtpUploadStatus uploadFile(long remoteSize) throws Exception {
        // Copies inputStream in 128 KB chunks to the stream returned for a STOR command, sending
        // an update result after each chunk, then closes the stream and reads the server's final
        // reply. For a 307200-byte array the updates report 131072, 262144 and 307200 of 307200.
        FtpUploadStatus result;
        long localReadBytes = 0l;
        OutputStream out = this.mFtpClient.storeFileStream(new String(mRemoteFilename.getBytes("GBK"),
                "iso-8859-1"));

        // A null stream means the server did not open the transfer; the status returned is
        // retryable, so the caller may try again in the other mode.
        if (out == null) {
            this.mFtpClient.abort();
            activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename,
                    "远程文件路径找不到", null));//返回错误
            return FtpUploadStatus.Upload_New_File_Failed;
        }
        // 断点续传
        if (remoteSize > 0) {
            if (mUsingFilePath) {
                mFtpClient.setRestartOffset(remoteSize);
                inputStream.skip(remoteSize);
                localReadBytes = remoteSize;//更新已经读取到的位置
            }
        }
        int c;
        byte[] bytes = new byte[1024 * 128];
        try {
            while ((c = inputStream.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                localReadBytes += c;//更新已经读取到的位置
                activeListener(BaseLoadResult.CreateUpdateResult(mRemoteFilename, mLocalFilename,
                        localReadBytes, mSrcDataSize, null, null));//返回现在的进度
                if (mIsCanceled) {
                    Log.i(TAG, "canceled");
                    break;
                }
            }
        } catch (IOException e) {
            // On a read or write error the stream is closed and the transfer aborted before
            // returning, so the control connection is not left waiting on an open STOR.
            out.flush();
            out.close();
            this.mFtpClient.abort();
            return FtpUploadStatus.Upload_New_File_Failed;
        }
        // The data stream is closed before completePendingCommand, because the server's completion
        // reply for the STOR comes only after the data stream ends.
        out.flush();
        out.close();

        if (mIsCanceled) {// 由于被取消而导致的结束
            this.mFtpClient.abort();
            activeListener(BaseLoadResult.CreateCancelResult(mRemoteFilename, mLocalFilename, localReadBytes,
                    mSrcDataSize, null, null));//返回最后进度
            // Status_Canceled stops the retry loop and keeps the caller from sending an error
            // result.
            result = FtpUploadStatus.Status_Canceled;
        } else {
            //通知FTP服务器传输完成
            boolean isOK = this.mFtpClient.completePendingCommand();
            if (remoteSize > 0) {
                result = isOK ? FtpUploadStatus.Upload_From_Break_Success : FtpUploadStatus.Upload_From_Break_Failed;
            } else {
                result = isOK ? FtpUploadStatus.Upload_New_File_Success : FtpUploadStatus.Upload_New_File_Failed;
            }
        }
        return result;

    }

    /**
     * Opened by BeginBufferOps and closed by EndBufferOps around each attempt in sendFile;
     * uploadFile reads from it in between.
     */
    private InputStream inputStream = null;

    private void BeginBufferOps() throws FileNotFoundException {
        // A missing file throws FileNotFoundException, which sendFile turns into
        // Status_Open_Input_Error.
        if (mUsingFilePath)
            inputStream = new FileInputStream(mLocalFilename);
        else
            inputStream = new ByteArrayInputStream(mSrcBytes);
    }

    private void EndBufferOps() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            // Cleared so a second call does nothing and the next attempt opens a new stream; close
            // errors are ignored.
            inputStream = null;
        }
    }


    /**
     * 得到源数据长度，无源数据时返回-1
     *
     * @return
     */
    private long getFileSize() {
        // A 2048-byte existing file gives 2048; with no file, a 10-byte array gives 10; with
        // neither, the result is -1.
        if (mUsingFilePath)
            return getFileSize(mLocalFilename);
        else if (mSrcBytes != null)
            return mSrcBytes.length;
        return -1;
    }

    private long getFileSize(String fname) {
        long flegth = -1l;
        File file = new File(fname);
        // A file deleted after upload's existence check yields -1 here.
        if (file.exists()) {
            flegth = file.length();
        }
        return flegth;
    }

    private boolean isFileExist(String name) {
        boolean result = false;
        // Null or empty names count as absent without touching the file system.
        if (name != null && name.length() != 0) {
            File file = new File(name);
            if (file.exists())
                result = true;
        }
        return result;
    }

    /**
     * 取远端文件大小，失败时返回-1
     *
     * @param remote
     * @return
     */
    private long getRemoteFileSize(boolean forUpload, String remote) {
        long remotesize = -1l;
        try {
            remotesize = this.mFtpClient.getRemoteFileSize(forUpload, remote);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return remotesize;
    }

    private void activeListener(final BaseLoadResult result) {
        // Results are dropped when no listener is set, including after SendFileInSyncTask clears
        // it.
        if (mOnLoadListener != null) {
            mOnLoadListener.onLoad(result);
        }
    }
}
