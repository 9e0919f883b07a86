/*
 * Downloads one HTTP resource to a local file, in one of two ways. downloadSync passes results
 * straight to the param's listener; download posts each BaseLoadResult through a Handler on the
 * main looper to the registered listeners. Both follow the same flow: check the URL and pick a
 * save path. Then either wipe the file (deleteIfFailEnable) or work out a resume offset and send a
 * Range header. Then check free space and copy the body in 1 KB chunks, reporting progress on each
 * whole-percent rise. The isLoading and isCanceled flags and the listener list are instance state
 * reset at the start of each download.
 */
package com.cynonex.common.Load.HttpDownload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadCore;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.Download.DownloadUtil;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class BaseHttpDownloadCore extends BaseDownloadCore {

    private final static String TAG = "BaseHttpDownloadCore";
    /**
     * Set by cancel() and cleared when a download starts. Only download(param, listeners) polls
     * it, once before opening the stream and once before each read.
     */
    private boolean isCanceled = false;
    /**
     * True from the start of downloadSync or download until each of their return paths clears it;
     * exposed through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Replaced as a whole by addListener on every download(param, listeners) call, and read on the
     * main thread in activeListener when results arrive.
     */
    private ArrayList<IOnLoadListener> mListeners = null;
    /**
     * Receives every result posted by notifyActive. The constructor binds it to the main looper
     * with mCallback.
     */
    private Handler mHandler = null;

    /**
     * A handler passed here gets the result messages instead of the default one. mCallback is not
     * attached to it, so listeners are reached only if that handler's owner dispatches them.
     * Passing null makes notifyActive drop every result.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    // 同步下载，结果直接回调 param.listener；listener 为 null 时只下载至保存路径，不返回任何消息。
    @Override
    public String downloadSync(BaseDownloadParam param) {
        // Runs wholly on the calling thread and returns the save path on success or null on any
        // failure. This method never reads isCanceled, so cancel() has no effect on it.
        isCanceled = false;
        isLoading = true;
        // Count of bytes already on disk. It stays 0 unless the resume branch finds a shorter
        // partial file.
        int startPos = 0;

        String savePath = param.localPath;
        EvLog.v("downloadSync file:" + param.url);

        // An empty URL is reported as an error before any listener sees a ready result.
        if (EvStringUtil.isEmpty(param.url)) {
            if (null != param.listener)
                param.listener.onLoad(BaseLoadResult.CreateErrorResult(param.url, param.localPath, "参数出错",
                        null));
            isLoading = false;
            return null;
        }

        // Without a local path the file goes to DownloadUtil's default path for this URL, and that
        // path is what a success returns.
        if (EvStringUtil.isEmpty(savePath)) {
            savePath = DownloadUtil.getDefaultFilePath(param.url);
        }

        if (null != param.listener)
            param.listener.onLoad(BaseLoadResult.CreateReadyResult(param.url, param.localPath, null));

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The URL passes through DownloadUtil.getEncodedUrl with encodeUrlEnable. If the
            // result is malformed, new URL throws MalformedURLException, an IOException, which
            // lands in the catch block below.
            URL sourceUrl = new URL(DownloadUtil.getEncodedUrl(param.url, param.encodeUrlEnable));
            URLConnection conn;
            int count = 0;
            int filesize;

            // Fresh-download mode: any old file is removed and an empty one created, and no Range
            // header is sent. A later failure deletes the file again.
            if (param.deleteIfFailEnable) { // 出错立即删除
                File savefile = new File(savePath);

                // 删除
                if (savefile.exists()) {
                    savefile.delete();
                }

                savefile.createNewFile();

                conn = sourceUrl.openConnection();
                // getContentLength opens the connection and returns -1 when the length is unknown.
                // This mode needs a known positive length, so an unknown length or an empty body
                // is an error.
                filesize = conn.getContentLength();

                if (filesize <= 0) {
                    EvLog.w(TAG, "size <= 0 !!!");

                    if (savefile.exists()) {
                        savefile.delete();
                    }

                    if (null != param.listener)
                        param.listener.onLoad(BaseLoadResult.CreateErrorResult(param.url, param.localPath,
                                "资源文件出错", null));

                    isLoading = false;
                    return null;
                }

            } else { // 出错不立即删除，支持续传
                // 判断文件是否存在
                File savefile = new File(savePath);
                // Resume mode compares the partial file with the size DownloadUtil reports for the
                // URL to choose the starting offset. getStartPos applies the same rules for
                // download().
                if (savefile.exists()) {
                    long CurSize = savefile.length();
                    long TargetSize = (int) DownloadUtil.getFileSizeWithUrl(param.url, param.encodeUrlEnable);

                    if (TargetSize <= 0) {
                        EvLog.w(TAG, "file size error!!!");

                        isLoading = false;

                        if (null != param.listener)
                            param.listener.onLoad(BaseLoadResult.CreateErrorResult(param.url, param.localPath,
                                    "资源文件出错", null));
                        return null;
                    }

                    // Example: 5000 bytes on disk and a target of 5000 leave nothing to fetch. A
                    // finish result of 5000/5000 is reported and the path is returned without
                    // opening the download connection.
                    if (CurSize == TargetSize) {
                        EvLog.v(TAG, "file exists:" + savePath);

                        // 文件已完整
                        if (null != param.listener)
                            param.listener.onLoad(BaseLoadResult.CreateFinishResult(param.url, savePath,
                                    TargetSize, TargetSize, null, null));

                        isLoading = false;

                        return savePath;
                    } else if (CurSize < TargetSize) {
                        // Example: 3000 of 5000 bytes on disk gives startPos 3000, so the request
                        // asks for bytes=3000- and the body is appended to the file.
                        startPos = (int) CurSize;
                        /* 超出，则删除，重新下载 */
                    } else {
                        // A local file larger than the target cannot be a prefix of it. It is
                        // replaced by an empty file and the download starts over from 0.
                        savefile.delete();

                        File savefile1 = new File(savePath);
                        savefile1.createNewFile();

                        startPos = 0;
                    }
                } else {
                    savefile.createNewFile();

                    startPos = 0;
                }

                conn = sourceUrl.openConnection();
                // The Range header has to be set before getContentLength, which connects. With
                // startPos 0 it asks for the whole resource. For a 206 reply, the content length
                // covers only the remaining bytes.
                conn.setRequestProperty("Range", "bytes=" + startPos + "-");
                filesize = conn.getContentLength();

                // The server sent the whole body, so the local file restarts from byte zero.
                if (startPos > 0 && conn instanceof HttpURLConnection
                        && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Opening the stream without append truncates the file to zero bytes, dropping
                    // the partial data the full body would otherwise be appended to.
                    new FileOutputStream(savePath).close();
                    startPos = 0;
                }

                // Unlike fresh mode, a length of 0 passes here. The copy loop then does not run,
                // and a finish result is reported.
                if (filesize < 0) {
                    EvLog.w(TAG, "file size error!!!");

                    if (null != param.listener)
                        param.listener.onLoad(BaseLoadResult.CreateErrorResult(param.url, param.localPath,
                                "资源文件出错", null));

                    isLoading = false;

                    return null;
                }
            }

            // filesize is the body length. For a resumed download that is only the remaining part,
            // not the whole file.
            if (!EvFilePath.checkExternalRemainVolumeEnough(filesize)) {
                EvLog.w(TAG, "no more volume!!!");

                if (null != param.listener)
                    param.listener.onLoad(BaseLoadResult.CreateErrorResult(param.url, param.localPath,
                            "存储空间不足", null));

                isLoading = false;

                return null;
            }

            inputStream = conn.getInputStream();
            // Append mode keeps the bytes already on disk when resuming. In every other case the
            // file was just created, recreated or truncated, so writing starts at byte 0.
            outputStream = new FileOutputStream(savePath, true);
            EvLog.w("here," + filesize);
            byte[] buffer = new byte[1024];
            int len = 0;
            int step = 0;
            int current = 0;

            // Copies until the expected body length is reached or the stream ends. A stream that
            // ends before the full length is treated as a failed download.
            while (count < filesize && len != -1) {
                len = inputStream.read(buffer);
                if (len > -1) {
                    outputStream.write(buffer, 0, len);

                    count += len;
                    // Widening to long stops count * 100 from overflowing an int once count passes
                    // about 21 million. Example: after one 1024-byte read of a 4096-byte body,
                    // current is 25, so one update is sent and step becomes 25. At most one update
                    // is sent per whole percent.
                    current = (int) ((long) count * 100 / filesize);

                    // 百分比变化时通知进度
                    if (current > step) {
                        step = current;
                        // Reported sizes add startPos so they cover the whole file. Example:
                        // resuming at 3000 with a 2000-byte body, a count of 1000 reports 4000 of
                        // 5000, while the percentage of 50 comes from this body alone.
                        if (null != param.listener)
                            param.listener.onLoad(BaseLoadResult.CreateUpdateResult(param.url, param.localPath,
                                    count + startPos, filesize + startPos,
                                    null, null));
                    }
                } else {
                    // 释放资源
                    inputStream.close();
                    outputStream.close();

                    // The file is deleted on a short stream only in fresh mode. In resume mode the
                    // partial file stays for the next attempt.
                    if (param.deleteIfFailEnable) {
                        File unfile = new File(savePath);
                        unfile.delete();
                    }

                    if (null != param.listener)
                        param.listener.onLoad(BaseLoadResult.CreateErrorResult(param.url, param.localPath,
                                "加载出错", null));

                    this.isLoading = false;

                    return null;
                }
            }

            // 释放资源
            inputStream.close();
            outputStream.close();

            EvLog.v(TAG, "item complete");

            // 下载完成
            if (null != param.listener)
                param.listener.onLoad(BaseLoadResult.CreateFinishResult(param.url, savePath, filesize
                        + startPos, filesize + startPos, null, null));

        } catch (IOException e) {
            // Any IOException closes both streams, deletes the file in fresh mode and reports an
            // error. This covers failures to connect, read or create the file. Other exception
            // types are not caught here.
            EvLog.v(TAG, "error .............." + e);
            closeQuietly(inputStream);
            closeQuietly(outputStream);

            if (param.deleteIfFailEnable) {
                File unfile = new File(savePath);

                if (unfile.exists()) {
                    unfile.delete();
                }
            }

            if (null != param.listener)
                param.listener.onLoad(BaseLoadResult.CreateErrorResult(param.url, param.localPath,
                        "加载出错", null));

            isLoading = false;

            return null;
        }

        isLoading = false;

        return savePath;
    }

    /**
     * Runs with an empty listener list. Results are still posted to mHandler, but no listener
     * receives them.
     */
    public boolean download(BaseDownloadParam param) {
        ArrayList<IOnLoadListener> listeners = new ArrayList<IOnLoadListener>();
        return this.download(param, listeners);
    }

    /**
     * Wraps one listener in a list. A null listener gives an empty list.
     */
    public boolean download(BaseDownloadParam param, IOnLoadListener listener) {
        ArrayList<IOnLoadListener> listeners = new ArrayList<IOnLoadListener>();
        if (listener != null) {
            listeners.add(listener);
        }
        return this.download(param, listeners);
    }

    // 结果经 mHandler 分发给监听器，进度在百分比变化时通知。
    @Override
    public boolean download(BaseDownloadParam param, ArrayList<IOnLoadListener> listeners) {
        // Runs on the calling thread, but every result goes through notifyActive and reaches
        // listeners later on the main looper. The returned boolean can therefore be known before
        // the listeners hear the outcome.
        isCanceled = false;
        isLoading = true;
        int startPos = 0;

        // Must run before the first notifyActive so that every result of this call, including the
        // empty-URL error, goes to these listeners. It also drops the listeners of any earlier
        // call.
        addListener(listeners);

        String savePath = param.localPath;
        EvLog.v(TAG, "download file:" + param.url);

        if (TextUtils.isEmpty(param.url)) {
            notifyActive(BaseLoadResult
                    .CreateErrorResult(param.url, savePath, "参数出错", param.exParam));
            isLoading = false;
            return false;
        }

        if (TextUtils.isEmpty(savePath)) {
            savePath = DownloadUtil.getDefaultFilePath(param.url);
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL sourceUrl = new URL(DownloadUtil.getEncodedUrl(param.url,
                    param.encodeUrlEnable));
            URLConnection conn;
            int count = 0;
            int filesize;

            // Same fresh-download mode as in downloadSync.
            if (param.deleteIfFailEnable) { // 出错立即删除
                File savefile = new File(savePath);

                // 删除
                if (savefile.exists()) {
                    savefile.delete();
                }

                savefile.createNewFile();

                conn = sourceUrl.openConnection();
                filesize = conn.getContentLength();

                if (filesize <= 0) {
                    Log.w(TAG, "size <= 0 !!!");

                    if (savefile.exists()) {
                        savefile.delete();
                    }

                    notifyActive(BaseLoadResult.CreateErrorResult(param.url, savePath, "资源文件出错",
                            param.exParam));
                    isLoading = false;
                    return false;
                }
            } else { // 出错不立即删除，支持续传
                // getStartPos has already posted the finish result for -2 and the error result for
                // -1. For other values it has left either a shorter partial file or a new empty
                // one in place.
                startPos = getStartPos(param, savePath);
                // -2 means the local file already matches the remote size. That counts as success
                // with no transfer.
                if (startPos == -2) { // 文件已存在
                    isLoading = false;
                    return true;
                } else if (startPos < 0) { // 出错
                    notifyActive(BaseLoadResult.CreateErrorResult(param.url, savePath, "资源文件出错",
                            param.exParam));
                    isLoading = false;
                    return false;
                }

                conn = sourceUrl.openConnection();
                conn.setRequestProperty("Range", "bytes=" + startPos + "-");
                filesize = conn.getContentLength();

                // The server sent the whole body, so the local file restarts from byte zero.
                if (startPos > 0 && conn instanceof HttpURLConnection
                        && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Same restart as in downloadSync when the server answers a Range request with
                    // the whole body.
                    new FileOutputStream(savePath).close();
                    startPos = 0;
                }

                // As in downloadSync, only an unknown (negative) length fails in this mode.
                if (filesize < 0) {
                    EvLog.w(TAG, "file size error!!!");

                    notifyActive(BaseLoadResult.CreateErrorResult(param.url, savePath, "资源文件出错",
                            param.exParam));
                    isLoading = false;
                    return false;
                }

            }

            // For a resumed download this checks space for the remaining bytes only.
            if (!EvFilePath.checkExternalRemainVolumeEnough(filesize)) {
                EvLog.w(TAG, "no more volume!!!");

                notifyActive(BaseLoadResult.CreateErrorResult(param.url, savePath, "存储空间不足",
                        param.exParam));
                isLoading = false;
                return false;
            }

            // A cancel() that arrived while the connection was being set up stops here, before the
            // body is read. count is still 0, so the cancel result reports startPos as the current
            // size.
            if (isCanceled()) {
                notifyActive(BaseLoadResult.CreateCancelResult(param.url,
                        savePath, count + startPos, filesize + startPos, null,
                        param.exParam));
                isLoading = false;
                return false;
            }

            inputStream = conn.getInputStream();
            outputStream = new FileOutputStream(savePath, true);
            EvLog.w("here," + filesize);
            byte[] buffer = new byte[1024];
            int len = 0;
            int step = 0;
            int current = 0;

            while (count < filesize && len != -1) {
                // Cancellation is checked once per read, so a read that is blocked on the network
                // delays it until that read returns. The partial file is kept even in fresh mode.
                if (isCanceled()) {
                    inputStream.close();
                    outputStream.close();

                    notifyActive(BaseLoadResult.CreateCancelResult(param.url,
                            savePath, count + startPos, filesize + startPos,
                            null, param.exParam));
                    isLoading = false;
                    return false;
                }

                len = inputStream.read(buffer);
                if (len > -1) {
                    outputStream.write(buffer, 0, len);

                    count += len;
                    current = (int) ((long) count * 100 / filesize);

                    if (current > step) {
                        step = current;

                        notifyActive(BaseLoadResult.CreateUpdateResult(param.url,
                                savePath, count + startPos, filesize
                                        + startPos, "资源文件出错", param.exParam));
                    }
                } else {
                    // 释放资源
                    inputStream.close();
                    outputStream.close();

                    if (param.deleteIfFailEnable) {
                        File unfile = new File(savePath);
                        unfile.delete();
                    }

                    // An early end of stream reports an error with no message text. The file is
                    // deleted only in fresh mode.
                    notifyActive(BaseLoadResult.CreateErrorResult(param.url,
                            savePath, null, param.exParam));
                    this.isLoading = false;
                    return false;
                }
            }

            // 释放资源
            inputStream.close();
            outputStream.close();

            EvLog.v(TAG, "item complete");

            // 下载完成
            BaseLoadResult result = BaseLoadResult.CreateFinishResult(param.url,
                    savePath, filesize, filesize,
                    null, param.exParam);
            // The finish result's filePath is set to the save path actually used, which may be the
            // default path chosen above.
            result.filePath = savePath;
            notifyActive(result);
            isLoading = false;
            return true;

        } catch (MalformedURLException e) {
            EvLog.w(TAG, "error .............." + e);
            e.printStackTrace();
        } catch (SecurityException e) {
            EvLog.w(TAG, "error .............." + e);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            EvLog.w(TAG, "error .............." + e);
            e.printStackTrace();
        } catch (NullPointerException e) {
            EvLog.w(TAG, "error .............." + e);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            EvLog.w(TAG, "error .............." + e);
            e.printStackTrace();
        } catch (Exception e) {
            EvLog.w(TAG, "error .............." + e);
            e.printStackTrace();
        }
        // Closing both streams quietly covers failures at any stage, including ones before either
        // stream was opened.
        closeQuietly(inputStream);
        closeQuietly(outputStream);

        if (param.deleteIfFailEnable) {
            File unfile = new File(savePath);

            if (unfile.exists()) {
                unfile.delete();
            }
        }

        notifyActive(BaseLoadResult.CreateErrorResult(param.url, savePath, "加载出错", param.exParam));
        isLoading = false;
        return false;
    }

    // 返回续传起点；-1 表示出错，-2 表示文件已完整
    private int getStartPos(BaseDownloadParam param, String savePath)
            throws IOException {
        // Same decision as the resume branch of downloadSync, but results go through notifyActive.
        // Example: no file gives a new empty file and 0; 3000 of 5000 bytes gives 3000; 6000 of
        // 5000 gives a new empty file and 0; 5000 of 5000 posts a finish result and gives -2. A
        // reported size of zero or less gives -1.
        int startPos = 0;

        File savefile = new File(savePath);
        if (savefile.exists()) {
            long CurSize = savefile.length();
            long TargetSize = (int) DownloadUtil.getFileSizeWithUrl(param.url, param.encodeUrlEnable);

            if (TargetSize <= 0) {
                EvLog.w(TAG, "file size error!!!");

                notifyActive(BaseLoadResult.CreateErrorResult(param.url, savePath, "资源文件出错",
                        param.exParam));

                return -1;
            }

            if (CurSize == TargetSize) {
                EvLog.v(TAG, "file exists:" + savePath);

                // 文件已完整
                BaseLoadResult result = BaseLoadResult.CreateFinishResult(param.url,
                        savePath, TargetSize, TargetSize, null, param.exParam);
                result.filePath = savePath;
                notifyActive(result);

                return -2;
            } else if (CurSize < TargetSize) {
                startPos = (int) CurSize;
                /* 超出，则删除，重新下载 */
            } else {
                savefile.delete();

                File savefile1 = new File(savePath);

                savefile1.createNewFile();

                startPos = 0;
            }
        } else {
            savefile.createNewFile();

            startPos = 0;
        }

        return startPos;
    }

    /**
     * Clears mListeners, then copies the given listeners into it, so later changes to the caller's
     * list have no effect. A null list leaves no listeners.
     */
    private void addListener(ArrayList<IOnLoadListener> listeners) {
        mListeners.clear();
        if (listeners != null) {
            mListeners.addAll(listeners);
        }
    }

    /**
     * Works only on a download(param, listeners) call that has already started, since each
     * download resets the flag at its start. downloadSync ignores it.
     */
    public void cancel() {
        isCanceled = true;
    }

    private boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Used on error paths where a stream may be null or already closed. A failing close is logged,
     * not rethrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                EvLog.w(TAG, "close error " + e);
            }
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * mCallback is an instance field initializer, which Java runs before this constructor body, so
     * it is already set when the Handler is built. Binding to the main looper means listeners are
     * called on the main thread.
     */
    public BaseHttpDownloadCore() {
        mListeners = new ArrayList<IOnLoadListener>();
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
    }

    // 收到结果消息后分发给监听器
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages without a BaseLoadResult are consumed and ignored. Returning true stops the
            // Handler from calling its own handleMessage.
            if (null != msg.obj && msg.obj instanceof BaseLoadResult) {
                BaseLoadResult result = (BaseLoadResult) msg.obj;
                activeListener(result);
            }
            return true;
        }
    };

    // 下载线程通过 mHandler 发送结果
    private void notifyActive(BaseLoadResult result) {
        Message msg = new Message();
        msg.obj = result;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    // 通知仍在注册中的监听器
    private void activeListener(BaseLoadResult result) {
        if (mListeners != null) {
            // Looping over a copy, and checking membership again, lets a callback change
            // mListeners (for example by starting another download on this instance) without
            // breaking the loop. Listeners removed in the meantime are skipped.
            ArrayList<IOnLoadListener> listeners = new ArrayList<IOnLoadListener>(mListeners);

            LoadStatus status = result.status;
            for (IOnLoadListener listener : listeners) {
                if (listener != null && mListeners.contains(listener)) {
                    listener.onLoad(result);
                }
            }
        }
    }
}
