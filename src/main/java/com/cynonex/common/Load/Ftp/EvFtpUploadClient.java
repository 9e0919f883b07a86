/*
 * Exposes the resumable FTP uploader under an upload-client name; every method passes straight to
 * EvContinueFTP, so behaviour, listener events and the shared data mode are the same.
 */
package com.cynonex.common.Load.Ftp;

import com.cynonex.common.Load.Core.IOnLoadListener;

import java.io.IOException;

/**
 * Ftp上传客户端
 */
public class EvFtpUploadClient extends EvContinueFTP {


    public EvFtpUploadClient(FtpUploadParam uploadParam) {
        // The parent constructor runs init and copies the parameters.
        super(uploadParam);
    }

    /**
     * 上传文件
     *
     * @param onLoadListener 监听器
     * @param needToLoadInAsyncTask 是否需要用异步操作进行上传
     * @return 是否上传成功(false可能是因为文件不存在)
     */
    public boolean upload(IOnLoadListener onLoadListener, boolean needToLoadInAsyncTask) {
        return super.upload(onLoadListener, needToLoadInAsyncTask);
    }

    /**
     * 取消上传
     */
    public void cancel() {
        super.cancel();
    }

    /**
     * 关闭连接
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        super.disconnect();
    }
}
