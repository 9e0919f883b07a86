package com.cynonex.common.Load.Core.Download;

import com.cynonex.common.Load.Core.IOnLoadListener;

/**
 * download param base
 */
public class BaseDownloadParam {
    /**
     * download file url
     */
    public String url = null;

    /**
     * download local path
     */
    public String localPath = null;

    /**
     * listener instance
     */
    public IOnLoadListener listener = null;

    /**
     * is url need encode
     */
    public boolean encodeUrlEnable = true;

    /**
     * can delete if download failed true delete false reserved
     */
    public boolean deleteIfFailEnable = false;

    /**
     * Opaque value for the caller. The result factories carry a value like this in their exParam
     * field.
     */
    public Object exParam = null;

}
