/*
 * Mutable record for one MV download, filled from the database by MVDownloadManager and queued on
 * the download thread together with its listener. updateStatus keeps the database status in step
 * with the status field, while setDownloadSuccess only changes the in-memory flag.
 */
package com.cynonex.common.Load.MVDownload;

import com.cynonex.common.DB.ResManager;
import com.cynonex.common.Load.Core.IOnLoadListener;

/*************************************************************************
** 类名:        MVDownloadData
**
** 功能:        MV下载数据
**
*************************************************************************/
public class MVDownloadData
{
    public String mvRemoteId        = null;     // MV的服务端ID
    public int mvDBResId            = -1;       // MV的数据库ID
    public String mvUrl             = null;     // MV的URL
    public boolean encodeUrlEnable  = true;     // URL是否需要编码
    public boolean deleteIfFailEnable = false;  // 下载失败后是否删除断点文件
    public long totalSize           = 0;        // 总大小(单位为字节，int最大可表示2G，故类型为long)

    public String mvLocalPath       = null;     // MV本地路径
    
    public boolean isDownloadSuccess= false;    // 下载是否成功
    public int status               = 0;        // MV下载状态（对应数据库中的MV状态）
    public IOnLoadListener listener = null;     // 加载监听器
    
    /*************************************************************************
    **功能:       设置下载是否成功
    **输入:       isSuccess - 是否成功
    **            updateDBEnable - 未使用
    *************************************************************************/
    public void setDownloadSuccess(boolean isSuccess,boolean updateDBEnable)
    {
        isDownloadSuccess = isSuccess;
        
    }
    
    /*************************************************************************
    **功能:       更新MV下载状态
    **输入:       status - MV下载的状态
    **输出:
    **返回:
    
    **备注:
    *************************************************************************/
    public void updateStatus(int status)
    {
        // Writes to the database only when the value changes, so two calls with the same status
        // perform one write. The field is assigned afterwards in either case.
        if (this.status != status)
        {
            ResManager.getInstance().updateMVData(this.mvDBResId, status);
        }
        
        this.status = status;
    }
}
