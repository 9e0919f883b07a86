package com.cynonex.common.Load.Core.Upload;

import com.cynonex.common.Load.Core.IOnLoadListener;

import java.util.ArrayList;

/**
 * upload core base
 */
public abstract class BaseUploadCore {
    /**
     * debug tag
     */
    private static final String TAG = "BaseUploadCore";
    
    /**
     * upload file
     * 
     * @param param upload param
     * @param listeners listener instances
     * @return upload task id
     */
    public abstract String upload(BaseUploadParam param, ArrayList<IOnLoadListener> listeners);

    /**
     * upload file (synchronize upload)
     * 
     * @param filePath upload file path
     * @return extend id
     */
    public abstract String uploadSync(String filePath);

    /**
     * upload file (synchronize upload)
     * 
     * @param fileData file byte array
     * @param suffixName suffix name
     * @return extendId
     */
    public abstract String uploadSync(byte[] fileData, String suffixName);
}
