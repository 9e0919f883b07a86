/*
 * Uploads a file or a byte array to an HTTP server in fixed-size chunks, each posted through
 * UploadUtil with the content MD5, chunk index and chunk count, and returns the file id the server
 * reports. Both uploadSync overloads block and report only through their return value. upload also
 * posts Ready, progress, cancel, error and finish results as Messages to a Handler, whose callback
 * passes them to the registered listeners. A rejected chunk ends the current pass, and the next
 * pass resumes from the current chunk or from one the server names. The isCanceled flag, set by
 * cancel or by removeListener, is polled before each pass and each chunk.
 */
package com.cynonex.common.Load.HttpUpload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.Core.Upload.BaseUploadCore;
import com.cynonex.common.Load.Core.Upload.BaseUploadParam;
import com.cynonex.common.Load.Core.Upload.UploadUtil;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class BaseHttpUploadCore extends BaseUploadCore {
	private static final String TAG = "BaseHttpUploadCore";


	/**
	 * super() runs first and then the field initializers, so mCallback already exists when the
	 * Handler is built here. Because that Handler is bound to the main looper, listener callbacks
	 * run on the main thread even when the upload runs on another thread.
	 */
	public BaseHttpUploadCore() {
		super();
		mListeners = new ArrayList<IOnLoadListener>();
		mHandler = new Handler(Looper.getMainLooper(), mCallback);
	}
	
	/**
	 * Cleared at the start of each upload method, so a cancel made before an upload starts has no
	 * effect. It is set by cancel or by removeListener(listener, true).
	 */
	private boolean isCanceled = false;
	/**
	 * Set true on entry to each upload method and false before each of its return statements,
	 * including the early ones.
	 */
	private boolean isLoading = false; // 是否正在加载

	/**
	 * upload replaces the whole list with the one it is given; the public addListener and
	 * removeListener edit it in place.
	 */
	private ArrayList<IOnLoadListener> mListeners = null;

	private Handler mHandler = null;
	/**
	 * Used only by the default handler. Messages whose obj is not a BaseLoadResult are ignored,
	 * and returning true marks every message as consumed.
	 */
	private Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (null != msg.obj && msg.obj instanceof BaseLoadResult) {
				BaseLoadResult loadResult = (BaseLoadResult) msg.obj;
				activeListener(loadResult);
			}

			return true;
		}

	};
	
	/**
	 * notifyActive then sends to this handler instead of the default one. mCallback belongs only
	 * to the default handler, so the listener list is no longer run by this class and the new
	 * handler receives each BaseLoadResult in msg.obj. A null handler makes every result be
	 * dropped.
	 */
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	
	/**
	 * Uploads an in-memory array and returns the server's file id. It returns null when the server
	 * address or MD5 is missing, the data is null, the chunk count is not positive, the upload is
	 * cancelled or both passes fail.
	 */
	@Override
	public String uploadSync(byte[] srcBytes, String suffixName) {
		isCanceled = false;
		isLoading = true;

		// The same size serves as the read buffer and as the block size given to getChunks, so
		// chunk n always starts at offset n * readbuffer_len.
		int readbuffer_len = UploadUtil.UPLOAD_CONTENT_SIZE;
		byte[] buffer = new byte[readbuffer_len];
		
		String fileId = null;

		FileInputStream fis = null;
		int reTryTimes = 0; // 重试次数
		int reTryMaxTimes = 2; // 最大重试次数
		int chunk = 0; // 当前chunk
		long readNum = 0;
		String userAgent = UploadUtil.USER_AGENT_KMDG;
		boolean isLastBlock = false;

		String serverAddress = UploadUtil.getServerAddr();
		if (null == serverAddress) {
			isLoading = false;
			return null;
		}

		if (null == srcBytes) {
			EvLog.w(TAG, "data src is null !!!");
			isLoading = false;
			return fileId;
		}

		// 文件MD5
		String fileMD5 = MD5Util.getMD5String(srcBytes);
		if (null == fileMD5) {
			isLoading = false;
			return null;
		}

		String extName = suffixName;
		long fileSize = srcBytes.length;
		long blockSize = UploadUtil.UPLOAD_CONTENT_SIZE; // 200k=200*1024
		int chunks = (int) UploadUtil.getChunks(fileSize, blockSize);
		// A chunk count of zero or less ends the call with null before any request is sent.
		if (chunks <= 0) {
			EvLog.w(TAG, "fileSize error!!!");
			isLoading = false;
			return null;
		}
		while (reTryTimes < reTryMaxTimes) {
			if (isCanceled()) {
				isLoading = false;
				return null;
			}
			// Counted before the chunk loop, so the failure branch can tell whether this pass is
			// the last one allowed.
			reTryTimes++;
			while (chunk < chunks) {
				try {
					if (isCanceled()) {
						if (null != fis) {
							fis.close();
						}
						isLoading = false;
						return null;
					}

					isLastBlock = false;
					// Only the final chunk can be short. For example, with chunks = 3, a block
					// size of 204800 and 450000 bytes, readNum = 450000 - 204800 * 2 = 40400.
					if (chunk == (chunks - 1)) {
						isLastBlock = true;
						readNum = srcBytes.length - readbuffer_len * chunk;

					} else {
						readNum = readbuffer_len;
					}
					// buffer is reused for every chunk, so after a short copy its tail still holds
					// bytes from the previous chunk.
					System.arraycopy(srcBytes, readbuffer_len * chunk,
							buffer, 0, (int) readNum);

					if (readNum < 0) {
						continue;
					}

					UploadUtil.HttpUloadRequestParam requestParam = new UploadUtil.HttpUloadRequestParam();
					requestParam.serverAddr = serverAddress;
					requestParam.data = buffer;
					requestParam.arg = extName;
					requestParam.chunk = chunk;
					requestParam.chunks = chunks;
					requestParam.userAgent = userAgent;
					requestParam.fileMD5 = fileMD5;
					requestParam.isFirst = false;

					// The last block is sent as a new array of exactly readNum bytes, so the stale
					// tail of buffer is not posted; every other block sends the whole buffer.
					if (isLastBlock) {
						byte[] tmpbuf = new byte[(int) readNum];
						for (int i = 0; i < readNum; i++) {
							tmpbuf[i] = buffer[i];
						}

						requestParam.data = tmpbuf;

						// Chunk 0 is flagged isFirst and carries the extension in arg, and every
						// later chunk sends arg as null. A single-chunk upload takes this
						// last-block branch and is still marked first.
						if (chunk == 0) {
							requestParam.isFirst = true;
						} else {
							requestParam.arg = null;
						}
					} else {
						if (chunk == 0) {
							requestParam.isFirst = true;
						} else {
							requestParam.arg = null;
						}
					}

					// The response is parsed at once, so each chunk waits for its reply before the
					// next is sent.
					HttpResponse response = UploadUtil
							.HttpPostRequest(requestParam);
					UploadUtil.HttpUploadResponseResult result = new UploadUtil.HttpUploadResponseResult();
					boolean ret = UploadUtil.ParseHttpResponse(response,
							isLastBlock, -1, result);
					// Four codes count as accepted. Any other code, or a false return from the
					// parser, counts as a failed chunk.
					if (!ret
							|| !(result.mErrorCode == UploadUtil.ERROR_CODE_BLOCK_OK
									|| result.mErrorCode == UploadUtil.ERROR_CODE_FILE_OK
									|| result.mErrorCode == UploadUtil.ERRORCODE_DEFAULT || result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED)) {
						EvLog.w(TAG, "request error!");
						if (null != fis) {
							fis.close();
						}
						// When the server reports a wrong current chunk with a non-negative index,
						// the next pass starts at that index instead of the failed one.
						if (result.mErrorCode == UploadUtil.ERROR_CODE_CUR_CHUNK_ERROR && result.mChunk >= 0) {
							EvLog.w(TAG, "chunk:" + result.mChunk);
							chunk = result.mChunk;
						}

						// The final pass gives up; an earlier one leaves the inner loop and
						// retries from chunk (the one the server named).
						if (reTryTimes >= reTryMaxTimes) {
							isLoading = false;
							return null;
						} else {
							break;
						}

					}

					// The already-uploaded code ends the call at once with the id. The
					// file-complete code only records the id, which is returned once the last
					// block is done.
					if (result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED || result.mErrorCode == UploadUtil.ERROR_CODE_FILE_OK) {
						fileId = result.mFileId;
						if (result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED) {
							EvLog.i(TAG, "uploaded, COMPLETE");
							if (null != fis) {
								fis.close();
							}
							isLoading = false;
							return  fileId;
						}

					}

					// After the last block fileId is returned, and it stays null if no response
					// carried the file-complete or already-uploaded code, for example when the
					// last reply was BLOCK_OK or the default code.
					if (isLastBlock) {
						if (null != fis) {
							fis.close();
						}
						isLoading = false;
						return fileId;
					}

					// chunk advances only after the server accepts the current one.
					++chunk;
				} catch (Exception e) {
					// Any exception leaves the inner loop without advancing chunk, so the next
					// pass retries the same chunk.
					e.printStackTrace();
					break;
				}

			}// end while i
			if (null != fis) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} // end while k
		
		// Reached when the last allowed pass ends without returning.
		isLoading = false;
		return null;
	}
	/**
	 * Follows the same chunk protocol as the byte-array version, but reads through a stream that
	 * is reopened on each pass. The extension comes from the path and the size from File.length.
	 */
	@Override
	public String uploadSync(String localFilePath) {
		isCanceled = false;
		isLoading = true;

		int readbuffer_len = UploadUtil.UPLOAD_CONTENT_SIZE;
		byte[] buffer = new byte[readbuffer_len];
		
		String fileId = null;

		FileInputStream fis = null;
		int reTryTimes = 0; // 重试次数
		int reTryMaxTimes = 2; // 最大重试次数
		int chunk = 0; // 当前chunk
		long readNum = 0;
		String userAgent = UploadUtil.USER_AGENT_KMDG;
		boolean isLastBlock = false;

		String serverAddress = UploadUtil.getServerAddr();
		if (null == serverAddress) {
			isLoading = false;
			return null;
		}

		if (EvStringUtil.isEmpty(localFilePath)) {
			EvLog.w(TAG, "data src is null !!!");
			isLoading = false;
			return fileId;
		}

		// 文件MD5
		String fileMD5 = MD5Util.getMD5WithFilePath(localFilePath);
		if (null == fileMD5) {
			isLoading = false;
			return null;
		}

		String extName = UploadUtil.getFileExtName(localFilePath);
		long fileSize = new File(localFilePath).length();
		long blockSize = UploadUtil.UPLOAD_CONTENT_SIZE; // 200k=200*1024
		int chunks = (int) UploadUtil.getChunks(fileSize, blockSize);
		if (chunks <= 0) {
			EvLog.w(TAG, "fileSize error!!!");
			isLoading = false;
			return null;
		}
		while (reTryTimes < reTryMaxTimes) {
			if (isCanceled()) {
				isLoading = false;
				return null;
			}
			reTryTimes++;


			try {
				// Skipping chunk * readbuffer_len bytes makes a retry pass resume at the chunk
				// that failed or at the one the server named.
				fis = new FileInputStream(localFilePath);
				if (chunk > 0) {
					fis.skip(readbuffer_len * chunk);
				}

				while (chunk < chunks) {
					if (isCanceled()) {
						if (null != fis) {
							fis.close();
						}
						isLoading = false;
						return null;
					}

					isLastBlock = false;
					if (chunk == (chunks - 1)) {
						isLastBlock = true;
					}
					// readNum, the count that read returns, sizes the trimmed copy sent for the
					// last block.
					readNum = fis.read(buffer);

					if (readNum < 0) {
						continue;
					}

					UploadUtil.HttpUloadRequestParam requestParam = new UploadUtil.HttpUloadRequestParam();
					requestParam.serverAddr = serverAddress;
					requestParam.data = buffer;
					requestParam.arg = extName;
					requestParam.chunk = chunk;
					requestParam.chunks = chunks;
					requestParam.userAgent = userAgent;
					requestParam.fileMD5 = fileMD5;
					requestParam.isFirst = false;

					if (isLastBlock) {
						byte[] tmpbuf = new byte[(int) readNum];
						for (int i = 0; i < readNum; i++) {
							tmpbuf[i] = buffer[i];
						}

						requestParam.data = tmpbuf;

						if (chunk == 0) {
							requestParam.isFirst = true;
						} else {
							requestParam.arg = null;
						}
					} else {
						if (chunk == 0) {
							requestParam.isFirst = true;
						} else {
							requestParam.arg = null;
						}
					}

					HttpResponse response = UploadUtil
							.HttpPostRequest(requestParam);
					UploadUtil.HttpUploadResponseResult result = new UploadUtil.HttpUploadResponseResult();
					boolean ret = UploadUtil.ParseHttpResponse(response,
							isLastBlock, -1, result);
					if (!ret
							|| !(result.mErrorCode == UploadUtil.ERROR_CODE_BLOCK_OK
									|| result.mErrorCode == UploadUtil.ERROR_CODE_FILE_OK
									|| result.mErrorCode == UploadUtil.ERRORCODE_DEFAULT || result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED)) {
						EvLog.w(TAG, "request error!");
						if (null != fis) {
							fis.close();
						}
						if (result.mErrorCode == UploadUtil.ERROR_CODE_CUR_CHUNK_ERROR && result.mChunk >= 0) {
							EvLog.w(TAG, "chunk:" + result.mChunk);
							chunk = result.mChunk;
						}

						if (reTryTimes >= reTryMaxTimes) {
							isLoading = false;
							return null;
						} else {
							break;
						}

					}

					if (result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED || result.mErrorCode == UploadUtil.ERROR_CODE_FILE_OK) {
						fileId = result.mFileId;
						if (result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED) {
							EvLog.i(TAG, "uploaded, COMPLETE");
							if (null != fis) {
								fis.close();
							}
							isLoading = false;
							return  fileId;
						}

					}

					if (isLastBlock) {
						if (null != fis) {
							fis.close();
						}
						isLoading = false;
						return fileId;
					}

					++chunk;
				}// end while i
			} catch (Exception e) {
				// Any exception ends the whole pass. The stream is closed below, and the next pass
				// reopens it at chunk.
				e.printStackTrace();
			}

			if (null != fis) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} // end while k
		
		isLoading = false;
		return null;
	}
	
	
	/**
	 * The empty list makes upload clear every listener added earlier through addListener, so this
	 * overload runs with no listeners.
	 */
	public String upload( BaseUploadParam param){
		ArrayList<IOnLoadListener> listeners = new ArrayList<IOnLoadListener>();
		return upload(param,listeners);
	}
	/**
	 * Runs with only this listener. A null listener leaves the list empty, and listeners added
	 * earlier are dropped either way.
	 */
	public String upload( BaseUploadParam param,IOnLoadListener listener){
		ArrayList<IOnLoadListener> listeners = new ArrayList<IOnLoadListener>();
		if(null!= listener){
			listeners.add(listener);
		}
		return upload(param,listeners);
	}


	/**
	 * Blocking upload that reads from param.filePath when usingFilePath is set and from
	 * param.srcBytes otherwise. It returns the file id or null and reports each stage to the
	 * listeners through notifyActive.
	 */
	@Override
	public String upload(BaseUploadParam param, ArrayList<IOnLoadListener> listeners) {

		isCanceled = false;
		isLoading = true;
		
		int readbuffer_len = UploadUtil.UPLOAD_CONTENT_SIZE;
		byte[] buffer = new byte[readbuffer_len];
		
		String fileId = null; // 上传成功后返回的文件id
		String fileUrl = null; // 上传成功后返回的文件url
		// Replaces the listener set before the Ready result is posted, so the new listeners also
		// receive Ready.
		addListener(listeners);
		
		BaseLoadResult loadResult = new BaseLoadResult();
		loadResult.status = LoadStatus.LoadStatus_Ready;
		// Results reach this core's listeners on the main thread, unless setHandler has put
		// another handler in their place.
		notifyActive(loadResult);

		FileInputStream fis = null;
		int prepercent = 0;

		int reTryTimes = 0;
		int chunk = 0;
		long readNum = 0;
		String userAgent = UploadUtil.USER_AGENT_KMDG;
		boolean isLastBlock = false;
		
		String serverAddress = getServer(param);
		// getServer and getMD5 post their own error results, so these early returns only need to
		// reset isLoading.
		if (null == serverAddress) {
			isLoading = false;
			return null;
		}
		boolean usingFilePath = param.usingFilePath;
		// 文件MD5
		String fileMD5 = getMD5(param,usingFilePath);
		if (null == fileMD5) {
			isLoading = false;
			return null;
		}
		// param.userAgent replaces the default agent only when it is non-empty.
		if (!EvStringUtil.isEmpty(param.userAgent)) {
			userAgent = param.userAgent;
		}

		long fileSize = 0;
		if (usingFilePath) {
			File file = new File(param.filePath);
			fileSize = file.length();
		}else{
			fileSize = param.srcBytes.length;
		}
		long blockSize = UploadUtil.UPLOAD_CONTENT_SIZE; // 200k=200*1024
		int chunks = (int) UploadUtil.getChunks(fileSize, blockSize);
		if (chunks <= 0) {
			EvLog.w(TAG, "fileSize error!!!");
			notifyActive(BaseLoadResult.CreateErrorResult(param.url, param.filePath, "fileSize error!!!", param.owner));
			isLoading = false;
			return null;
		}
		// Byte input replaces the path-based extension with param.suffixName. max_retry_times sets
		// the number of passes only when it is positive; otherwise two passes are allowed.
		String extName = UploadUtil.getFileExtName(param.filePath);
		int maxTryTimes = 2;
		if(!usingFilePath){
			extName = param.suffixName;
		}
		if(param.max_retry_times>0){
			maxTryTimes = param.max_retry_times;
		}
		
		while (reTryTimes < maxTryTimes) {
			if (isCanceled()) {
					// The cancel result reports readbuffer_len * chunk as the bytes done, counting
					// only chunks already accepted.
					notifyActive(BaseLoadResult
							.CreateCancelResult(param.url,
									param.filePath, readbuffer_len * chunk, fileSize, null, param.owner));
				isLoading = false;
				return null;
			}
			reTryTimes++;

			try {
				if (usingFilePath) {
					fis = new FileInputStream(param.filePath);
					if (chunk > 0) {
						fis.skip( readbuffer_len * chunk);
					}
				}

				while (chunk < chunks) {
					try {
						if (isCanceled()) {
							if (null != fis) {
								fis.close();
							}
								notifyActive(BaseLoadResult
										.CreateCancelResult(param.url,
												param.filePath, readbuffer_len * chunk, fileSize, null, param.owner));
							isLoading = false;
							return null;
						}

						isLastBlock = false;
						if (chunk == (chunks - 1)) {
							isLastBlock = true;
						}

						// File input reads the next chunk from the stream, while byte input copies
						// this chunk's slice as uploadSync does.
						if (usingFilePath) {
							readNum = fis.read(buffer);
						}else{
							if (!isLastBlock) {
								readNum = readbuffer_len;
							}else{
								readNum = param.srcBytes.length - readbuffer_len * chunk;
							}
							System.arraycopy(param.srcBytes, readbuffer_len * chunk,
									buffer, 0, (int) readNum);
						}
						
						if (readNum < 0) {
							continue;
						}
						

						UploadUtil.HttpUloadRequestParam requestParam = new UploadUtil.HttpUloadRequestParam();
						requestParam.serverAddr = serverAddress;
						requestParam.data = buffer;
						requestParam.arg = extName;
						requestParam.chunk = chunk;
						requestParam.chunks = chunks;
						requestParam.userAgent = userAgent;
						requestParam.fileMD5 = fileMD5;
						requestParam.isFirst = false;
						if (!EvStringUtil.isEmpty(param.fileType)) {
							requestParam.fileType = param.fileType;
						}

						if (isLastBlock) {
							byte[] tmpbuf = new byte[(int) readNum];
							for (int i = 0; i < readNum; i++) {
								tmpbuf[i] = buffer[i];
							}

							requestParam.data = tmpbuf;

							if (chunk == 0) {
								requestParam.isFirst = true;
							} else {
								requestParam.arg = null;
							}
						} else {
							if (chunk == 0) {
								requestParam.isFirst = true;
							} else {
								requestParam.arg = null;
							}
						}

						HttpResponse response = UploadUtil
								.HttpPostRequest(requestParam);
						UploadUtil.HttpUploadResponseResult result = new UploadUtil.HttpUploadResponseResult();
						// param.dbResId goes to the response parser, where both uploadSync
						// versions pass -1.
						boolean ret = UploadUtil.ParseHttpResponse(response,
								isLastBlock, param.dbResId, result);

						if (!ret
								|| !(result.mErrorCode == UploadUtil.ERROR_CODE_BLOCK_OK
										|| result.mErrorCode == UploadUtil.ERROR_CODE_FILE_OK
										|| result.mErrorCode == UploadUtil.ERRORCODE_DEFAULT || result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED)) {
							EvLog.w(TAG, "request error!");
							if (null != fis) {
								fis.close();
							}

							if (result.mErrorCode == UploadUtil.ERROR_CODE_CUR_CHUNK_ERROR && result.mChunk >= 0) {
								EvLog.w(TAG, "chunk:" + result.mChunk);
								chunk = result.mChunk;
							}

							// The final pass reports the server's message and gives up; an earlier
							// one leaves the inner loop and retries from chunk (the one the server named).
							if (reTryTimes >= maxTryTimes) {
								notifyActive(BaseLoadResult.CreateErrorResult(
										param.url, param.filePath, result.mMessage, param.owner));
								isLoading = false;
								return null;
							} else {
								// 加载文件错误
								break;
							}
						}

						if (result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED || result.mErrorCode == UploadUtil.ERROR_CODE_FILE_OK) {
							fileId = result.mFileId;
							fileUrl = result.mFileUrl;
							if (result.mErrorCode == UploadUtil.ERROR_CODE_BEEN_UPLOADED) {
								EvLog.i(TAG, "uploaded, COMPLETE,"
										+ "id=" + fileId
										+ ",url=" + fileUrl);
								if (null != fis) {
									fis.close();
								}

									// The finish result uses the server's fileUrl as its url, not
									// param.url, and reports fileSize as both the bytes done and
									// the total.
									notifyActive(BaseLoadResult.CreateFinishResult(fileUrl,
											param.filePath, fileSize, fileSize, fileId, param.owner));
								isLoading = false;
								return fileId;
							}

						}

						if (isLastBlock) {
							if (null != fis) {
								fis.close();
							}

								notifyActive(BaseLoadResult.CreateFinishResult(fileUrl,
										param.filePath, fileSize, fileSize, fileId, param.owner));
							isLoading = false;
							return fileId;
						}

						++chunk;
						// Progress is an integer percent of chunks sent and is posted only when it
						// rises. With chunks = 3 the updates are 33 and 66, and the last chunk
						// posts a finish result in place of 100. With chunks = 300, one update
						// goes out every three chunks.
						int percent = (chunk * 100) / chunks;
						if (percent > prepercent) {
							prepercent = percent;
								notifyActive(BaseLoadResult
										.CreateUpdateResult(param.url,
												param.filePath, readbuffer_len * chunk, fileSize, null, param.owner));
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}

				}// end while i
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null != fis) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} // end while k
			// Reached when the final pass ends without returning, for example through an
			// exception, and posts a generic error result.
			notifyActive(BaseLoadResult.CreateErrorResult(param.url, param.filePath, "加载出错", param.owner));
			isLoading = false;
			return null;
		
	}
	
	/**
	 * Uses param.serverAddr unless usingDefaultServerAddr asks for UploadUtil's address. A null
	 * address posts an error result and returns null.
	 */
	private String getServer(BaseUploadParam param){
		String serverAddress = param.serverAddr;
		if (param.usingDefaultServerAddr) {
			serverAddress = UploadUtil.getServerAddr();
		}

		if (null == serverAddress) {
			EvLog.w(TAG, "serverAddress is null !!!");
			notifyActive(BaseLoadResult.CreateErrorResult(param.url, param.filePath, "serverAddr Error!!!", param.owner));
			return null;
		}
		return serverAddress;
	}
	
	/**
	 * Hashes the file at param.filePath or param.srcBytes, depending on usingFilePath. A null or
	 * empty hash posts an error result and returns null.
	 */
	private String getMD5(BaseUploadParam param,boolean usingFilePath){
		String fileMD5 = null;
		if (usingFilePath) {
			fileMD5 = MD5Util.getMD5WithFilePath(param.filePath);
		}else{
			fileMD5 = MD5Util.getMD5String(param.srcBytes);
		}
		if (null == fileMD5 || fileMD5.length() == 0) {
			EvLog.w(TAG, "md5 error!");
			notifyActive(BaseLoadResult.CreateErrorResult(param.url, param.filePath, "file MD5 Error!!!", param.owner));
			return null;
		}
		return fileMD5;
	}

	/**
	 * Ignores null and duplicate listeners. Listeners added here before an upload call are
	 * discarded when that call replaces the list.
	 */
	public void addListener(IOnLoadListener listener) {
		if (null != listener && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	/**
	 * Clears the set and copies the given list in; a null list leaves the set empty.
	 */
	private void addListener(ArrayList<IOnLoadListener> listeners){
		mListeners.clear();
		if(listeners != null){
			mListeners.addAll(listeners);
		}
	}

	public void removeListener(IOnLoadListener listener) {
		removeListener(listener, false);
		
	}
	
	/**
	 * With stopIfNoListener, removing the last listener sets the cancel flag, which the running
	 * upload checks before its next chunk or pass. A null or unregistered listener changes
	 * nothing.
	 */
	public void removeListener(IOnLoadListener listener, boolean stopIfNoListener) {
		if (null != listener && mListeners.contains(listener)) {
			mListeners.remove(listener);
			if(stopIfNoListener && mListeners.size() == 0){
				isCanceled = true;
			}
		}
		
	}
	
	/**
	 * Only sets the flag, so a request already in progress completes first. upload then posts a
	 * cancel result and returns null, while uploadSync returns null without reporting.
	 */
	public void cancel() {
		isCanceled = true;
	}
	
	private boolean isCanceled() {
		return isCanceled;
	}
	
	public boolean isLoading(){
		return isLoading;
	}

	/**
	 * A new Message is built for each result and delivered to the handler set by setHandler, or by
	 * default to mCallback on the main looper, which runs the listeners.
	 */
	private void notifyActive(BaseLoadResult loadResult) {
		Message msg = new Message();
		msg.obj = loadResult;
		// A null handler means the result is dropped.
		if(null != mHandler)
			mHandler.sendMessage(msg);
	}
	
	/**
	 * Called only from mCallback, so by default it runs on the main thread.
	 */
	private void activeListener(BaseLoadResult result){
		if (mListeners==null) {
			return;
		}
		
			// Iterating over a clone keeps a listener that adds or removes listeners inside onLoad
			// from disturbing the loop. The contains check skips any listener removed earlier in
			// the same dispatch.
			@SuppressWarnings("unchecked")
			ArrayList<IOnLoadListener> currentListeners = (ArrayList<IOnLoadListener>) mListeners.clone();
			

			LoadStatus status = result.status;
			for (IOnLoadListener listener : currentListeners) {
				if (listener != null && mListeners.contains(listener)) {
					listener.onLoad(result);
				}
			}
			if (status == LoadStatus.LoadStatus_Complete
					|| status == LoadStatus.LoadStatus_Cancel
					|| status == LoadStatus.LoadStatus_Error) {

				
			} 
	}




}
