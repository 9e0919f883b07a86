package com.cynonex.common.Load.Core.Upload;

import com.cynonex.common.Load.Core.LoadStatus;

/**
 * upload back infrom base result object
 */
public class BaseUploadResult {
    /**
     * db resource id
     */
    public int resId = -1;

    /**
     * local file path
     */
    public String filePath = null;

    /**
     * server fileurl
     */
    public String url = null;

    /**
     * extend id to create url
     */
    public String extendId = null;

    /**
     * upload task current size
     */
    public long curSize = 0;

    /**
     * total task total size
     */
    public long totalSize = 0;

    /**
     * upload task status
     */
    public LoadStatus status = LoadStatus.LoadStatus_Idle;

    /**
     * infrom message
     */
    public String msg = null;

    /**
     * extend param (using for user)
     */
    public Object exParam = null;

    /**
     * create failed result
     * 
     * @param filePath file path
     * @param errorMsg error message
     * @param exParam extend param
     * @return result instance
     */
    public static BaseUploadResult CreateErrorResult(String filePath,
            String errorMsg, Object exParam) {
        // An error result leaves url and extendId null and resId at -1. Sizes stay 0.
        BaseUploadResult result = new BaseUploadResult();
        result.filePath = filePath;
        result.msg = errorMsg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Error;
        return result;
    }

    /**
     * @param filePath file path
     * @param curSize current send size
     * @param totalSize total size
     * @param msg update result message
     * @param exParam extend param
     * @return BaseUploadResult
     */
    public static BaseUploadResult CreateUpdateResult(String filePath, long curSize,
            long totalSize, String msg, Object exParam) {
        // Only the file path is set; url and extendId stay null until a finish result.
        BaseUploadResult result = new BaseUploadResult();
        result.filePath = filePath;
        result.curSize = curSize;
        result.totalSize = totalSize;
        result.msg = msg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Loading;
        return result;
    }

    /**
     * create canceled result
     * 
     * @param filePath file path
     * @param curSize current size
     * @param totalSize total size
     * @param msg cancel message
     * @param exParam extend param
     * @return result instance
     */
    public static BaseUploadResult CreateCancelResult(String filePath, long curSize,
            long totalSize, String msg, Object exParam) {
        BaseUploadResult result = new BaseUploadResult();
        result.filePath = filePath;
        result.curSize = curSize;
        result.totalSize = totalSize;
        result.msg = msg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Cancel;
        return result;
    }

    /**
     * create success result
     * 
     * @param filePath file path
     * @param extendId extend id
     * @param curSize current size
     * @param totalSize total size
     * @param msg success message
     * @param exParam extend param
     * @return result instance
     */
    public static BaseUploadResult CreateFinishResult(String filePath, String extendId,
            long curSize, long totalSize, String msg, Object exParam) {
        // Sets extendId but leaves url null and resId at -1.
        BaseUploadResult result = new BaseUploadResult();
        result.filePath = filePath;
        result.extendId = extendId;
        result.curSize = curSize;
        result.totalSize = totalSize;
        result.msg = msg;
        result.exParam = exParam;
        result.status = LoadStatus.LoadStatus_Complete;
        return result;
    }
}
