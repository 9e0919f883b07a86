package com.cynonex.common.Load.Core;

/**
 * LoadCore back inform result object
 */
public class BaseLoadResult {
    /**
     * Fields are public and mutable. Each factory sets only the fields that matter for its status;
     * the rest keep these defaults: null strings, zero sizes and Idle status.
     */
    public String url = null;
    public long curSize = 0;
    public long totalSize = 0;
    public String filePath = null;
    public LoadStatus status = LoadStatus.LoadStatus_Idle;
    public String msg = null;
    public Object exParam = null;

    /**
     * create ready result
     * 
     * @param url download file url
     * @param filePath file path
     * @param exParam extend param
     * @return result instance
     */
    public static BaseLoadResult CreateReadyResult(String url, String filePath, Object exParam) {
        // Same fields as the waiting result, with a different status. Sizes stay 0 and msg stays
        // null.
        BaseLoadResult result = new BaseLoadResult();
        result.url = url;
        result.filePath = filePath;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Ready;
        return result;
    }

    /**
     * create waiting result
     * 
     * @param url download file url
     * @param filePath file path
     * @param exParam extend param
     * @return result instance
     */
    public static BaseLoadResult CreateWaitResult(String url, String filePath, Object exParam) {
        BaseLoadResult result = new BaseLoadResult();
        result.url = url;
        result.filePath = filePath;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Waiting;
        return result;
    }

    /**
     * create download failed result
     * 
     * @param url failed url
     * @param filePath file path
     * @param errorMsg error message
     * @param exParam extend param
     * @return result instance
     */
    public static BaseLoadResult CreateErrorResult(String url, String filePath,
            String errorMsg, Object exParam) {
        // curSize and totalSize stay 0 in an error result, so a listener cannot read progress from
        // it.
        BaseLoadResult result = new BaseLoadResult();
        result.url = url;
        result.filePath = filePath;
        result.msg = errorMsg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Error;
        return result;
    }

    /**
     * create download progress result
     * 
     * @param url download file url
     * @param filePath file path
     * @param curSize current size
     * @param totalSize total size
     * @param msg progress message
     * @param exParam extend param
     * @return result instance
     */
    public static BaseLoadResult CreateUpdateResult(String url, String filePath, long curSize,
            long totalSize, String msg, Object exParam) {
        // Sizes are stored unchecked, so curSize may be 0 or larger than totalSize.
        BaseLoadResult result = new BaseLoadResult();
        result.url = url;
        result.filePath = filePath;
        result.curSize = curSize;
        result.totalSize = totalSize;
        result.msg = msg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Loading;
        return result;
    }

    /**
     * create download canceled result
     * 
     * @param url canceled url
     * @param filePath file path
     * @param curSize current size
     * @param totalSize total size
     * @param msg message about cancel
     * @param exParam extend param
     * @return result instance
     */
    public static BaseLoadResult CreateCancelResult(String url, String filePath, long curSize,
            long totalSize, String msg, Object exParam) {
        // Keeps the sizes reached before cancelling, so a listener can tell how far the load got.
        BaseLoadResult result = new BaseLoadResult();
        result.url = url;
        result.filePath = filePath;
        result.curSize = curSize;
        result.totalSize = totalSize;
        result.msg = msg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Cancel;
        return result;
    }

    /**
     * create download complete result
     * 
     * @param url download file url
     * @param filePath file path
     * @param curSize task current size
     * @param totalSize task total size
     * @param msg message info
     * @param exParam extend param
     * @return result instance
     */
    public static BaseLoadResult CreateFinishResult(String url, String filePath, long curSize,
            long totalSize, String msg, Object exParam) {
        // Sizes come from the caller, so a finished result does not always have curSize equal to
        // totalSize.
        BaseLoadResult result = new BaseLoadResult();
        result.url = url;
        result.filePath = filePath;
        result.curSize = curSize;
        result.totalSize = totalSize;
        result.msg = msg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Complete;
        return result;
    }
}
