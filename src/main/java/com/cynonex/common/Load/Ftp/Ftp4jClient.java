/*
 * Uploads a local file or byte array to an FTP server with the ftp4j library in a single
 * passive-mode attempt, reporting results to an IOnLoadListener. upload picks the source as
 * EvContinueFTP does, then runs SendFileInSyncTask inline or in a background task. That method
 * creates a new client, connects, logs in, opens the input stream and calls ftp4j's upload with
 * mFtpDataTransferListener. The listener turns ftp4j's callbacks into ready, progress, finish and
 * error results. cancel aborts the running data transfer and disconnects the client from another
 * task.
 */
package com.cynonex.common.Load.Ftp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvStringUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Ftp4jClient {
	private static final String TAG = EvFtpUploadClient.class.getSimpleName();
	
	private static final int DEFAULT_FTP_PORT = 21;
	private static final String DEFAULT_USERNAME = "anonymous";
	private static final String DEFAULT_PASSWORD = "anonymous";
	
	private String mHost = null;
	private int mPort = DEFAULT_FTP_PORT;
	private String mLocalFilename = null;
	private byte[] mSrcBytes = null;
	private String mRemoteFilename = null;
	/**
	 * Running byte count for progress results, added to by transferred(); nothing here resets it
	 * between uploads.
	 */
	private long mCurTransferSize = 0l;
	private long mSrcDataSize = 0l;
	private boolean mUsingFilePath = false;
	private String mFtpUsername = "anonymous";
	private String mFtpPassword = "anonymous";
	/**
	 * Created anew by each SendFileInSyncTask call; it is null before the first call, and cancel
	 * does nothing then.
	 */
	private FTPClient mFtpClient = null;
	private IOnLoadListener mOnLoadListener = null;// 监听器


	/**
	 * 实例化Ftp4jClient
	 * @param uploadParam
	 */
	public Ftp4jClient(FtpUploadParam uploadParam) {
		if (uploadParam != null) {
            mHost = uploadParam.host;
            mPort = uploadParam.port;
            mLocalFilename = uploadParam.localFilename;
            mRemoteFilename = uploadParam.remoteFilename;
			mSrcBytes = uploadParam.srcBytes;
			if (!EvStringUtil.isEmpty(uploadParam.ftp_username))
				mFtpUsername = uploadParam.ftp_username;
			if (!EvStringUtil.isEmpty(uploadParam.ftp_password))
				mFtpPassword = uploadParam.ftp_password;
		}
	}

	/**
	 * 上传文件
	 * @param onLoadListener 监听器
	 * @param needToLoadInAsyncTask 是否需要用异步操作进行上传
	 * @return 是否上传成功(false可能是因为文件不存在)
	 */
	public boolean upload(IOnLoadListener onLoadListener, boolean needToLoadInAsyncTask) {
		boolean result = false;
		mOnLoadListener = onLoadListener; //注册上传监听器
		// Rejected only when both names are empty; a remote name alone still allows sending
		// mSrcBytes.
		if ( !((mLocalFilename == null || mLocalFilename.length() == 0) && (mRemoteFilename == null || mRemoteFilename.length() == 0))) {
			//判断传输方式
			mUsingFilePath = isFileExist(mLocalFilename);
			if (!mUsingFilePath && mSrcBytes == null) {
				EvLog.w(TAG, "file '" + mLocalFilename + "' is not exist!!!");
				activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename,
						"文件不存在" , null));//返回错误
			} else {
				mSrcDataSize = getFileSize(); //得到源文件总大小
				activeListener(BaseLoadResult.CreateReadyResult(mRemoteFilename, mLocalFilename, null));
				// Returns true as soon as the task is started; the outcome is delivered only
				// through the listener.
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
					"文件不存在" , null));//返回错误
		}
		return result;
	}

	/**
	 * 取消上传
	 */
	public void cancel() {
		if (mFtpClient != null) {
			try {
				// Asks the server to abort the current transfer, which ends the running upload
				// call with an exception handled in SendFileInSyncTask.
				mFtpClient.abortCurrentDataTransfer(true);
                // Disconnecting runs in a background task so that cancel returns without waiting
                // on the network.
                new AsyncTaskCompat<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // disconnect(true) sends QUIT first; if that fails, disconnect(false)
                            // closes the connection without it.
                            if (mFtpClient != null && mFtpClient.isConnected())
                                mFtpClient.disconnect(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                if (mFtpClient != null && mFtpClient.isConnected())
                                    mFtpClient.disconnect(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return null;
                    }
                }.executeParallely();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 使用异步线程的方式执行上传
	private void SendFileInAsyncTask() {
        new AsyncTaskCompat<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                SendFileInSyncTask();
                return null;
            }}.executeParallely();
	}

	// 同步方式执行上传
	private boolean SendFileInSyncTask() {
		// ret becomes true only when ftp4j's upload returns without an exception.
		boolean ret = false;
		EvLog.i(TAG, "start ftp upload " + mLocalFilename);
		mFtpClient = new FTPClient();
		try {
			// 连接
			mFtpClient.setPassive(true);// 被动模式
			// Passive mode is set before connecting; unlike EvContinueFTP, there is no switch to
			// active mode on failure.
			mFtpClient.connect(mHost, mPort);
			// 登陆
			mFtpClient.login(mFtpUsername, mFtpPassword);
			// 创建流
			BeginBufferOps(); 
			// 上传
			mFtpClient.upload(mRemoteFilename, inputStream, 0, 0, mFtpDataTransferListener);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename,
					"文件块发送失败", null));
		}
		// 断开连接
		try {
			// Disconnect runs after success and failure alike; the input stream is closed only
			// afterwards.
			if (mFtpClient.isConnected()) {
				mFtpClient.disconnect(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 关闭流
		EndBufferOps();
		return ret;
	}
    
	/**
	 * started() sends a second ready result after the one upload already sent; aborted() and
	 * failed() both report an error.
	 */
	private FTPDataTransferListener mFtpDataTransferListener = new FTPDataTransferListener() {
		@Override
		public void aborted() {
			activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename,
					"文件块发送失败", null));
		}

		@Override
		public void completed() {
			activeListener(BaseLoadResult.CreateFinishResult(mRemoteFilename, mLocalFilename,
					mSrcDataSize, mSrcDataSize, null, null));
		}

		@Override
		public void failed() {
			activeListener(BaseLoadResult.CreateErrorResult(mRemoteFilename, mLocalFilename,
					"文件块发送失败", null));
		}

		@Override
		public void started() {
			activeListener(BaseLoadResult.CreateReadyResult(mRemoteFilename, mLocalFilename, null));
		}

		@Override
		public void transferred(int length) {
			// length is the size of the chunk just sent, so the sum gives the running total;
			// chunks of 1024 and 512, for example, report 1536 of mSrcDataSize.
			mCurTransferSize += length;
			activeListener(BaseLoadResult.CreateUpdateResult(mRemoteFilename, mLocalFilename,
					mCurTransferSize, mSrcDataSize, null, null));
		}
	};

	/**
	 * Shared by BeginBufferOps, the ftp4j upload call and EndBufferOps within one
	 * SendFileInSyncTask run.
	 */
	private InputStream inputStream = null;

	private void BeginBufferOps() throws FileNotFoundException {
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
			inputStream = null;
		}
	}

	/**
	 * 得到源数据长度，无源数据时返回-1
	 * @return
	 */
	private long getFileSize() {
		// Gives -1 only if the file disappeared after upload's check and no byte array is used;
		// progress results then report -1 as the total.
		if (mUsingFilePath)
			return getFileSize(mLocalFilename);
		else if (mSrcBytes != null)
			return mSrcBytes.length;
		return -1;
	}

	private long getFileSize(String fname) {
		long flegth = -1l;
		File file = new File(fname);
		if (file.exists()) {
			flegth = file.length();
		}
		return flegth;
	}

	private boolean isFileExist(String name) {
		boolean result = false;
		if (name != null && name.length() != 0) {
			File file = new File(name);
			if (file.exists())
				result = true;
		}
		return result;
	}

	private void activeListener(final BaseLoadResult result) {
		if (mOnLoadListener != null) {
			mOnLoadListener.onLoad(result);
		}
	}
}
