/*
 * Decides whether the offline song database needs refreshing, and downloads it when it does.
 * updateOfflineDB fetches and parses a version file on a background thread, then on completion
 * either starts the database download, marks the current file as up to date, or clears the room
 * bind code and reports failure. mNewMD5 and zipFlag are written by the background step and read
 * later by the download listener, while mLoadDBResultOK carries failures from that listener's
 * onFinish to onFinishEx. Results reach the caller through IOnFinishLoadDBListener, whose first
 * argument tells success.
 */
package com.cynonex.MobileKTV.binding;

import android.content.Context;

import com.cynonex.CommonUI.view.AppProgressView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.Load.LoadingProgressBarManager;
import com.cynonex.common.net.Format.Xml.XmlParseHelper;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvUrlManager;

public class LoadStbDBProcessor {
    private static final String TAG = "LoadStbDBProcessor";

    private static LoadStbDBProcessor mInstance = null;
    private static Context mContext = null;


    public static void init(Context context) {
        mContext = context;
    }

    public static LoadStbDBProcessor getInstance() {
        if (mInstance == null) {
            mInstance = new LoadStbDBProcessor();
        }
        return mInstance;
    }


    /**
     * 加载数据库监听器：加载完数据库后回调
     */
    public interface IOnFinishLoadDBListener {
        void onFinish(boolean isSuccess, boolean isReBind);
    }

    /**
     * isShowDialog is passed on to LoadingProgressBarManager. The listener receives onFinish(true,
     * true) when the database is current or was loaded, and onFinish(false, true) otherwise.
     */
    public void updateOfflineDB(final Context context, final IOnFinishLoadDBListener listener,final boolean isShowDialog) {
        EvDownloadManager.initDownloadManager();

        // The two flags are set in doInBackground and read in onPostExecute. bNeedToGetNewVersion
        // wins over isFailed.
        new AsyncTaskCompat<Object, Object, Object>() {
            boolean bNeedToGetNewVersion  = false;
            boolean isFailed = false;
            @Override
            protected Object doInBackground(Object... params) {
                String url = EvUrlManager.getOfflineDBVersionFileUrl();

                // A missing version-file URL counts as failure and leads to clearing the bind
                // code.
                if (url == null) {
                    EvLog.i(TAG, "here-1");
                    isFailed = true;
                } else {
                    String localPath = EvFilePath.getTempFileDir()+EvUrlManager.getOfflineDBVersionFileName();

                    BaseDownloadParam param = new BaseDownloadParam();
                    param.url = url;
                    param.localPath = localPath;
                    param.encodeUrlEnable = false;
                    // deleteIfFailEnable removes a partial file, and a null return from
                    // downloadSync is treated as failure.
                    param.deleteIfFailEnable = true;
                    String versionFile = HttpDownloadManager.getInstance().downloadSync(param);

                    if(versionFile==null) {
                        EvLog.i(TAG, "here-1");
                        isFailed = true;
                    } else {
                        // info[0] carries the MD5 and info[2] the compression marker; a null array
                        // deletes the file and fails.
                        String info[] = XmlParseHelper.getVersion(versionFile);

                        if(info==null) {
                            EvFile.delete(localPath);
                            EvLog.i(TAG, "here-1");
                            isFailed = true;
                        } else {
                            // The MD5 is stripped of surrounding quotes before validation. An
                            // invalid MD5 sets isFailed, but the version file is still deleted
                            // below.
                            mNewMD5 = RoomBindUtil.removeInvalidCharsInMD5(info[0]);
                            boolean isMD5Valid;
                            if (RoomBindUtil.isValidMD5(mNewMD5)) {
                                isMD5Valid = true;
                            } else {
                                isMD5Valid = false;
                                EvLog.w(TAG, "MD5 is invalid!!! md5=" + mNewMD5);
                                isFailed = true;
                            }

                            if (isMD5Valid&& OfflineDBManager.getInstance().isNewVersion(mNewMD5)) {
                                // Only the exact value "0" selects an uncompressed file; null,
                                // empty or any other value leaves zipFlag true.
                                if (info[2] != null && info[2].length() > 0 && info[2].equals("0")) {
                                    zipFlag = false;
                                } else {
                                    zipFlag = true;
                                }
                                bNeedToGetNewVersion = true;
                            }
                            // The downloaded version file is removed whether or not a new database
                            // is needed.
                            EvFile.delete(localPath);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (bNeedToGetNewVersion ) {
                    LoadingProgressBarManager.getInstance().LoadOfflineDB(context,
                            EvUrlManager.getOfflineDBFileUrl(zipFlag),
                            AppProgressView.DirType.Rotate_0, getOnLoadDBFinishListener(listener),isShowDialog);
                } else if(!isFailed){
                    // 当前使用的是最新版本的数据库
                    if (mNewMD5 != null) {
                        EvLog.i(TAG, "the same version");
                        OfflineDBManager.getInstance().updateOfflineDBFile(mNewMD5 + ".db", false);
                    }
                    if (listener != null) {
                        listener.onFinish(true,true);
                    }
                } else {
                    // 清除绑定码
                    EvAppState.getInstance().getStbState().clearRoomBindCode();
                    if (listener != null) {
                        listener.onFinish(false,true);
                    }
                }
                super.onPostExecute(result);
            }
        }.executeParallely();
    }


    /**
     * These are written by the version check and read by the download listener, so a second
     * updateOfflineDB running concurrently would overwrite them.
     */
    private String mNewMD5 = null;
    private boolean zipFlag = true;
    /**
     * Defaults to true and is reset to true each time a new load listener is created.
     */
    private boolean mLoadDBResultOK = true;

    // 回调加载完成
    private LoadingProgressBarManager.IOnFinishListener getOnLoadDBFinishListener(
            final IOnFinishLoadDBListener listener) {
        // Reset for every new listener so that a failure from an earlier download does not carry
        // over.
        mLoadDBResultOK = true;
        LoadingProgressBarManager.IOnFinishListener mOnFinishLoadDBListener = new
                LoadingProgressBarManager.IOnFinishListener() {

            @Override
            public void onFinish(String path, Object exObj) {
                // An empty path, or a failed unzip named after mNewMD5, records failure in
                // mLoadDBResultOK; a successful unzip switches the database to <md5>.db.
                if (path == null || path.length() == 0) {
                    EvLog.w(TAG, "path error!!!");
                    EvAppState.getInstance().getStbState().clearRoomBindCode();
                    mLoadDBResultOK = false;
                } else {
                    if (OfflineDBManager.getInstance().unzipFile(path, mNewMD5,zipFlag)) {
                        OfflineDBManager.getInstance().updateOfflineDBFile(mNewMD5 + ".db", true);
                    } else {
                        EvLog.w(TAG, "UNZIP fail!!!");
                        mLoadDBResultOK = false;
                    }
                }
            }

            @Override
            public void onFinishEx(String path, Object exObj) {
                // Reports failure if the path is empty or if onFinish recorded a failure, clearing
                // the bind code in that case.
                if (path == null || path.length() == 0 || !mLoadDBResultOK) {
                    EvLog.w(TAG, "path error!!!");
                    EvAppState.getInstance().getStbState().clearRoomBindCode();
                    if (listener != null) {
                        listener.onFinish(false, true);
                    }
                } else {
                    if (listener != null) {
                        listener.onFinish(true, true);
                    }
                }
            }
        };

        return mOnFinishLoadDBListener;
    }
}
