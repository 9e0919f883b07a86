/*
 * Plain holder for one item's name and its thumbnail and preview image addresses.
 */
package com.cynonex.common.Operation.MagicBrowOperation;

public class SingleBrowInfo {
    public String mName = null;
    // 缩略图地址
    public String mThumbnailUrl = null;
    // 预览图地址
    public String mPreviewUrl = null;
}
