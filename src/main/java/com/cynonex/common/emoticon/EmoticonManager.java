/*
 * Manages emoticon packages. It keeps an SQLite store (Emoticon.db) that records which packages
 * the current customer has installed, which packages the server offers, and their new and update
 * flags. It downloads package zips and each package's three tab images, unpacks packages into the
 * emoticon directory, and parses each package's config.json into tab and bar data for the UI.
 * Construction, through initEmoticonManager, clears settled state rows, moves rows over from a
 * per-customer database (common.db or <customerId>.db), and installs the bundled default package
 * once. getAvailableEmoticonList fetches the server list, rebuilds tabDataList and the tab table,
 * and starts image and default-package downloads. Downloads run as AsyncTaskCompat tasks keyed by
 * pid and report to per-pid listeners; updateFlag marks pids being installed as the shared default
 * package.
 */
package com.cynonex.common.emoticon;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.Load.LoadEventHandler;
import com.cynonex.common.Load.LoadParam;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.Operation.MagicBrowOperation.MagicBrowBagInfo;
import com.cynonex.common.Operation.MagicBrowOperation.MagicBrowOperation;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvXZip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonManager {
    private static final boolean LOG_ENABLE = false;

    private static final String TAG = EmoticonManager.class.getSimpleName();
    /**
     * Single shared instance; it is built only when mContext is set, and destoryInstance sets both
     * back to null.
     */
    private static EmoticonManager mInstance = null;
    /**
     * Context kept statically for helpers, assets, shared preferences and database paths, until
     * destoryInstance clears it.
     */
    private static Context mContext = null;
    private static final String EMOTICON_DB = "Emoticon.db";
    private static final String EMOTICON_CONFIG = "config.json";

    private static final String EMOJIS = "emojis";

    /**
     * Values returned by getEmoticonPackageState. COMPLETE means Emoticon.db has a row for the pid
     * under the current customer id, DOWNLOADING means its task is RUNNING or PENDING, and NONE
     * covers everything else.
     */
    public static final int STATE_DOWNLOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NONE = 2;
    /**
     * These strings serve both as keys read from a package's config.json or its emojis entries and
     * as column names in Emoticon.db; imagetype, emojitype and zipfolder are used both ways.
     */
    public static final String BIG_IMAGE = "bigimage";
    public static final String IMAGE_TYPE = "imagetype";
    public static final String EMOJI_TYPE = "emojitype";
    public static final String IMAGE = "image";
    public static final String NAME = "name";
    public static final String THUMB = "thumb";
    public static final String SOUND = "sound";
    public static final String OWNED = "owned";
    public static final String ENABLE = "enable";
    public static final String NEW = "new";
    public static final String ZIP_FOLDER = "zipfolder";
    public static final String ZIPID = "zipid";
    public static final String EPID = "epId";
    public static final String STB_STATE_IMAGE = "stbstaticimage";
    public static final String IS_DEF = "isdef";
    public static final String IS_UPDATE = "isupdate";
    /**
     * Message passed to listeners with a complete event when a package is already present or has
     * been re-registered from files on disk.
     */
    private static final String DOWNLOAD_SUCCESSFULLY = "下载完成";
    /**
     * Table names inside Emoticon.db; EmoticonAvailablePackage is read only from the per-customer
     * source database during migration.
     */
    private static final String EMOTICON_TAB_TABLE = "EmoticonTab";
    private static final String EMOTICON_AVAILABLE_PACKAGE_TABLE = "EmoticonAvailablePackage";
    private static final String EMOTICON_USER_PACKAGE_TABLE = "EmoticonUserPackage";
    /**
     * Customer id stored on default-package rows, and the id used for the current customer when
     * none is saved.
     */
    private static final String COMMOM_ID = "common";
    private static final String PACKAGE_NAME = "packagename";
    private static final String VERSION = "version";
    /**
     * Pid and directory name of the bundled default package, which unpacks into <emoticon dir>/0.
     */
    private static final String LOCAL_DEFAULT_PACKAGE_NAME = "0";
    private static final String CID = "cid";
    private static final String GID = "gid";
    private static final String LID = "lid";
    private static final String EMOTICON_STATE_TABLE = "EmoticonState";
    /**
     * Monitor held by every method that reads or writes Emoticon.db through helper, so that a
     * single handle is open at a time.
     */
    private static final String LOCK = "lock";
    public static final int ADD = 0;
    public static final int REMOVE = 1;
    private static final String CUSTOMER_ID = "customerId";
    private static final String LOCAL_VERSION = "localVersion";
    /**
     * Name of the per-customer source database used when no customer id is saved; otherwise the
     * name is the customer id followed by DB.
     */
    private static final String COMMON_DB = "common.db";
    private static final String DEFAULT_SHARE = "default_share";
    private static final String DB = ".db";
    private static final String IS_DEFAULT_COPY = "is_default_copy";

    /**
     * Order matters: helper must exist before deleteState and the migration inserts run, and
     * initDefaultEmoticonPackage comes last so that isDefaultExist can see a default row brought
     * over by the migration.
     */
    private EmoticonManager(Context context) {
        EvLog.i(TAG, "create EmoticonManager instance");
        helper = new EmoticonDatabaseHelper(mContext, EMOTICON_DB, null, 1);
        // Drops state rows whose new and isupdate flags are both 0, so only rows that still mark
        // something survive a restart.
        deleteState();
        // The saved customer id picks the source database: an empty id means common.db, and id
        // "42" means "42.db".
        customerId = EvCustomerState.getSavedCustomerId(context);
        if (EvStringUtil.isEmpty(customerId)) {
            if (isDbExist(COMMON_DB)) {
                dbHelper = new DatabaseHelper(context, COMMON_DB, null, 1);
                // copyDbData reads through dbHelper and writes through helper; deleteDb then
                // closes dbHelper and removes the file, so each source database is migrated only
                // once.
                copyDbData();
                deleteDb(COMMON_DB);
            }
        } else {
            if (isDbExist(customerId + DB)) {
                dbHelper = new DatabaseHelper(context, customerId + DB, null, 1);
                copyDbData();
                deleteDb(customerId + DB);
            }
        }
        initDefaultEmoticonPackage();
    }

    /**
     * Installs the bundled defaultpackagemobile.zip asset as package "0", at most once per
     * install. The is_default_copy preference is set when a default row already exists, for
     * example one migrated or installed from the server, and otherwise only after unZipFile
     * succeeds. A failed install is therefore tried again the next time an instance is
     * constructed.
     */
    private void initDefaultEmoticonPackage() {
        SharedPreferences info = mContext.getSharedPreferences(DEFAULT_SHARE, Context.MODE_PRIVATE);
        boolean isDefaultCopy = info.getBoolean(IS_DEFAULT_COPY, false);
        if(isDefaultCopy){
            return;
        }
        if(isDefaultExist()){
            SharedPreferences.Editor editor = info.edit();
            editor.putBoolean(IS_DEFAULT_COPY, true);
            editor.commit();
            return;
        }
        String pid = LOCAL_DEFAULT_PACKAGE_NAME;
        // The asset is copied to the temp directory as "0.zip", the same place downloadSingleFile
        // would put a download for pid "0".
        String localPath = EvFilePath.getTempFileDir() + pid + ".zip";
        String defaultEmoticonPackage = "defaultpackagemobile.zip";

        //创建文件
        File defaultFile = new File(localPath);
        // A failure to create the file is only logged; the FileOutputStream below creates the file
        // anyway, or throws FileNotFoundException, which ends the install.
        if (!defaultFile.exists()) {
            try {
                defaultFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //将assets目录下的默认表情包文件拷贝到app的temp目录下
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            fos = new FileOutputStream(defaultFile);
            if (fos != null) {
                // Setting the flag before unzipping makes saveEmoticonPackageConfig store this
                // package as the shared default (isdef 1, customerId "common") and delete any
                // earlier default rows.
                updateFlag.put(pid, true);
                is = mContext.getAssets().open(defaultEmoticonPackage);
                byte[] buffer = new byte[1024];
                int len = -1;

                // Copies in 1024-byte chunks until read reports end of stream (-1); the loop also
                // stops on a zero-length read.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                // Both streams are closed before unzipping so the zip on disk is complete; the
                // finally block closes them again on the exception paths.
                is.close();
                fos.close();

                //解压并安装默认的表情包文件
                if (unZipFile(localPath, pid)) {
                    SharedPreferences.Editor editor = info.edit();
                    editor.putBoolean(IS_DEFAULT_COPY, true);
                    editor.commit();
                } else {
                    EvLog.i(TAG, "init default emoticon package failed");
                }
                // The flag is dropped whether or not the install worked; unZipFile has already
                // removed it on both of its branches.
                updateFlag.remove(pid);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the instance lazily only while mContext is still set, so this returns null before
     * initEmoticonManager has run or after destoryInstance.
     */
    public static synchronized EmoticonManager getInstance() {
        if (null == mInstance && null != mContext) {
            mInstance = new EmoticonManager(mContext);
        }
        return mInstance;
    }

    /**
     * A null context is ignored, and once an instance exists later calls do nothing, so the first
     * context given stays in use.
     */
    public static synchronized void initEmoticonManager(Context context) {
        if (null == context) {
            return;
        } else if (null != mContext && null != mInstance) {
            return;
        }
        mContext = context;
        mInstance = new EmoticonManager(context);
    }

    /**
     * Tears the instance down and clears both statics so the next initEmoticonManager builds a
     * fresh manager, which runs migration and the default check again.
     */
    public static synchronized void destoryInstance() {
        if (mInstance != null) {
            mInstance.destory();
        }
        mContext = null;
        mInstance = null;
    }

    /**
     * Cancels every tracked download task with interruption, drops the cached lists and all
     * listeners, and closes both database helpers; the instance is left with these fields null.
     */
    private void destory() {
        if (null != taskMap) {
            Iterator<AsyncTaskCompat<Void, DownloadState, Void>> taskIter = taskMap.values().iterator();
            while (taskIter.hasNext()) {
                AsyncTaskCompat<Void, DownloadState, Void> value = taskIter.next();
                value.cancel(true);
            }
            taskMap = null;
        }

        if (null != emoticonTabDatas) {
            emoticonTabDatas.clear();
            emoticonTabDatas = null;
        }

        if (null != tabDataList) {
            tabDataList.clear();
            tabDataList = null;
        }

        if (null != barDataMap) {
            barDataMap.clear();
            barDataMap = null;
        }
        removeDownloadListener();
        removeOnBarDataChangeListener();
        removeOnDownloadEmoticonIndexListener();
        removeOnTabDataChangeListener();
        stopDownloadTask();
        if (null != dbHelper) {
            dbHelper.close();
            dbHelper = null;
        }
        if (null != helper) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Mutable progress record that each task fills in and hands to publishProgress; one object per
     * task is reused for every update, and it starts as a connect event at 0 percent.
     */
    private static class DownloadState {
        public LoadEventHandler.UpdateType type = LoadEventHandler.UpdateType.TYPE_CONNECT;
        public int percent = 0;
        public String msg = "";
    }

    /**
     * A package counts as present on disk only when its directory exists and it holds a
     * config.json; an empty pid gives false.
     */
    private boolean isEmoticonDirectioryExist(String pid) {
        if (!EvStringUtil.isEmpty(pid)) {
            File file = new File(getFilePath(pid, null));
            File configFile = new File(getFilePath(pid, EMOTICON_CONFIG));
            if (file.exists() && file.isDirectory() && configFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-empty path that exists on disk, as either a file or a directory.
     */
    private boolean isFileExist(String filePath) {
        if (!EvStringUtil.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an empty path, a path that does not exist, or a File.delete that fails.
     */
    private boolean deleteFile(String filePath) {
        if (!EvStringUtil.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds paths under the emoticon directory: pid "12" with "config.json" gives <emoticon
     * dir>12/config.json, an empty fileName gives the package directory, and an empty pid gives
     * null.
     */
    public String getFilePath(String pid, String fileName) {
        if (EvStringUtil.isEmpty(pid)) {
            return null;
        } else {
            if (EvStringUtil.isEmpty(fileName)) {
                return EvFilePath.getEmotionsmFileDir() + pid;
            } else {
                return EvFilePath.getEmotionsmFileDir() + pid + File.separator + fileName;
            }
        }
    }

    /**
     * The list, color and gray image paths are the same targets checkPicture downloads to.
     */
    public String getListFilePath(String pid) {
        return EvStringUtil.isEmpty(pid) ? null
                : EvFilePath.getEmotionsmFileDir() + pid + File.separator + "list.png";
    }

    public String getColorFilePath(String pid) {
        return EvStringUtil.isEmpty(pid) ? null
                : EvFilePath.getEmotionsmFileDir() + pid + File.separator + "color.png";
    }

    public String getGrayFilePath(String pid) {
        return EvStringUtil.isEmpty(pid) ? null
                : EvFilePath.getEmotionsmFileDir() + pid + File.separator + "gray.png";
    }

    /**
     * Single fallback listener: it receives only the event type, for tasks without a pid or whose
     * pid has no listener in listenerMap.
     */
    private IOnDownloadEmoticonIndexListener monDownloadEmoticonIndexListener = null;

    public void removeOnDownloadEmoticonIndexListener() {
        monDownloadEmoticonIndexListener = null;
    }

    public static interface IOnDownloadEmoticonIndexListener {
        public void onDownloadEmoticonIndex(LoadEventHandler.UpdateType type);
    }

    public void addOnDownloadEmoticonIndexListener(IOnDownloadEmoticonIndexListener l) {
        monDownloadEmoticonIndexListener = l;
    }

    /**
     * At most one download listener per pid; a second add for the same pid replaces the first.
     */
    private Map<String, IOnDownloadListener> listenerMap = new HashMap<String, IOnDownloadListener>();

    public interface IOnDownloadListener {
        public void onDownload(LoadEventHandler.UpdateType type, int percent, String msg);
    }

    /**
     * If the package is already recorded for the current customer (state 1, STATE_COMPLETE), the
     * listener is told at once that it is complete, and it is still registered for later events.
     */
    public void addDownloadListener(String pid, IOnDownloadListener l) {
        if (getEmoticonPackageState(pid) == 1) {
            l.onDownload(LoadEventHandler.UpdateType.TYPE_COMPLETE, 1, DOWNLOAD_SUCCESSFULLY);
        }
        listenerMap.put(pid, l);
    }

    /**
     * Removes every pid entry mapped to this exact listener object, comparing by identity, through
     * the iterator so the map can be changed while it is walked.
     */
    public void removeDownloadListener(IOnDownloadListener l) {
        if (null == listenerMap.values()) {
            return;
        }
        Iterator<IOnDownloadListener> iter = listenerMap.values().iterator();
        while (iter.hasNext()) {
            IOnDownloadListener value = iter.next();
            if (value == l) {
                iter.remove();
            }
        }
    }

    /**
     * Called from destory; it empties the map and then nulls it.
     */
    private void removeDownloadListener() {
        if (null != listenerMap) {
            listenerMap.clear();
            listenerMap = null;
        }
    }

    /**
     * Single tab-change listener, called after tab data is rebuilt, cleared, or updated by a
     * package install; adding another replaces it.
     */
    private IOnTabDataChangeListener monTabDataChangeListener = null;

    public interface IOnTabDataChangeListener {
        public void onTabDataChange();
    }

    public void removeOnTabDataChangeListener() {
        monTabDataChangeListener = null;
    }

    public void addOnTabDataChangeListener(IOnTabDataChangeListener l) {
        monTabDataChangeListener = l;
    }

    /**
     * Single bar-change listener slot; adding another replaces it.
     */
    private IOnBarDataChangeListener monBarDataChangeListener = null;

    public interface IOnBarDataChangeListener {
        public void onBarDataChange();
    }

    public void removeOnBarDataChangeListener() {
        monBarDataChangeListener = null;
    }

    public void addOnBarDataChangeListener(IOnBarDataChangeListener l) {
        monBarDataChangeListener = l;
    }

    /**
     * task holds the most recently created task. taskMap keeps tasks by pid so getDownloadState
     * can report their status; tasks without a pid, such as image downloads, are not kept there.
     */
    private AsyncTaskCompat<Void, DownloadState, Void> task = null;
    private Map<String, AsyncTaskCompat<Void, DownloadState, Void>> taskMap
            = new HashMap<String, AsyncTaskCompat<Void, DownloadState, Void>>();

    /**
     * Downloads a package zip to <temp dir><pid>.zip; pid "7" gives <temp dir>7.zip. The URL is
     * not encoded and the file is not deleted on failure.
     */
    public void downloadSingleFile(final String url, final String pid) {
        String localPath = EvFilePath.getTempFileDir() + pid + ".zip";
        downloadSingleFile(url, localPath, pid, false, false);
    }

    /**
     * Used by checkPicture with a null pid, so the file goes straight to the image path, no unzip
     * runs, and progress goes to the index listener.
     */
    private void downloadSingleFile(final String url, final String localPath, final String pid) {
        downloadSingleFile(url, localPath, pid, false, false);
    }

    /**
     * Cancels every tracked task with interruption; the entries stay in taskMap.
     */
    private void stopDownloadTask() {
        if (null != taskMap) {
            if (null != taskMap.values()) {
                Iterator<AsyncTaskCompat<Void, DownloadState, Void>> iter = taskMap.values().iterator();
                while (iter.hasNext()) {
                    AsyncTaskCompat<Void, DownloadState, Void> compat = iter.next();
                    compat.cancel(true);
                }
            }
        }
    }

    /**
     * Entry point for all downloads. It returns early on an empty url or path, or when the pid
     * already has a RUNNING or PENDING task, which prevents duplicate downloads of one package.
     * Otherwise it builds one of two tasks: a network download, or a local task that only re-reads
     * config.json already on disk. The task is stored under its pid and started on the parallel
     * executor.
     */
    private void downloadSingleFile(final String url,
                                    final String localPath,
                                    final String pid,
                                    final boolean encodeUrlEnable,
                                    final boolean deleteIfFailEnable) {

        if (EvStringUtil.isEmpty(url) || EvStringUtil.isEmpty(localPath)) {
            EvLog.w(TAG, "url or localpath is null");
            return;
        }

        // 0 is STATE_DOWNLOADING, so a second request for a package while its task is still queued
        // or running is dropped.
        if (getEmoticonPackageDownloadState(pid) == 0) {
            return;
        }

        Boolean object = updateFlag.get(pid);
        // A network download is needed for image files (empty pid), a default install in progress,
        // a package whose directory or config.json is missing, or a package whose state row has
        // isupdate=1. Example: pid "5" with its directory and config present and no update row
        // takes the local branch.
        if (EvStringUtil.isEmpty(pid) || (object != null && object)
                || !isEmoticonDirectioryExist(pid) || isUpdateState(pid)) {
            task = new AsyncTaskCompat<Void, DownloadState, Void>() {
                private DownloadState downloadState = new DownloadState();

                @Override
                protected Void doInBackground(Void... arg0) {
                    LoadParam.DownloadSingleFileParam param = new LoadParam.DownloadSingleFileParam();
                    param.url = url;
                    param.localPath = localPath;
                    param.listener = new LoadEventHandler.IOnLoadListener() {

                        @Override
                        public void onLoadUpdate(LoadEventHandler.UpdateType type,
                                                 LoadUnit.KeyData keyData,
                                                 long curSize,
                                                 long totalSize,
                                                 String msg) {
                            // Events are matched by enum ordinal. On completion with a pid,
                            // unZipFile runs before the event is published, so a listener sees
                            // complete only after the package has been unpacked and written to the
                            // database.
                            if (type.ordinal() == LoadEventHandler.UpdateType.TYPE_COMPLETE.ordinal()) {
                                if (!EvStringUtil.isEmpty(pid)) {
                                    unZipFile(localPath, pid);
                                }
                                downloadState.type = type;
                                downloadState.percent = 100;
                                downloadState.msg = msg;
                                publishProgress(downloadState);
                            } else if (type.ordinal() == LoadEventHandler.UpdateType.TYPE_ERROR.ordinal()) {
                                // Removing the flag after a failed default download lets
                                // updateEmoticonPackage schedule it again on the next list fetch,
                                // since that method acts only while the flag is absent or false.
                                if (updateFlag.containsKey(pid)) {
                                    updateFlag.remove(pid);
                                    EvLog.i(TAG, "update download error");
                                } else {
                                    EvLog.i(TAG, "normal download error");
                                }
                                downloadState.type = type;
                                downloadState.percent = 0;
                                downloadState.msg = msg;
                                publishProgress(downloadState);
                            } else if (type.ordinal() == LoadEventHandler.UpdateType.TYPE_PAUSE.ordinal()) {
                                downloadState.type = type;
                                // Percent uses long arithmetic before the int cast: 512 of 2048
                                // bytes gives 51200/2048 = 25.
                                downloadState.percent = (int) (curSize * 100 / totalSize);
                                downloadState.msg = msg;
                                publishProgress(downloadState);
                            } else if (type.ordinal() == LoadEventHandler.UpdateType.TYPE_CONNECT.ordinal()) {
                                downloadState.type = type;
                                downloadState.percent = 0;
                                downloadState.msg = msg;
                                publishProgress(downloadState);
                            } else if (type.ordinal() == LoadEventHandler.UpdateType.TYPE_UPDATE.ordinal()) {
                                downloadState.type = type;
                                downloadState.percent = (int) (curSize * 100 / totalSize);
                                downloadState.msg = msg;
                                publishProgress(downloadState);
                            }
                        }
                    };
                    // The two flags are passed unchanged to EvDownloadManager; both public
                    // download paths pass false.
                    param.encodeUrlEnable = encodeUrlEnable;
                    param.deleteIfFailEnable = deleteIfFailEnable;

                    EvDownloadManager.getInstance().downloadSingleFile(param);
                    return null;
                }

                @Override
                protected void onProgressUpdate(DownloadState... values) {
                    super.onProgressUpdate(values);
                    // Progress is routed to the pid's own listener when one is registered,
                    // otherwise to the index listener, which gets only the type.
                    if (!EvStringUtil.isEmpty(pid) && listenerMap.get(pid) != null) {
                        listenerMap.get(pid).onDownload(values[0].type, values[0].percent, values[0].msg);
                    } else {
                        if (monDownloadEmoticonIndexListener != null) {
                            monDownloadEmoticonIndexListener.onDownloadEmoticonIndex(values[0].type);
                        }
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }
            };
        } else {
            // The package files are already on disk, so no network call is made: config.json is
            // parsed again, the database row is rewritten, and a complete event at 100 percent is
            // published.
            task = new AsyncTaskCompat<Void, DownloadState, Void>() {
                private DownloadState downloadState = new DownloadState();

                @Override
                protected Void doInBackground(Void... arg0) {
                    if (!EvStringUtil.isEmpty(pid)) {
                        String content = readEmoticonConfig(pid);
                        saveEmoticonPackageConfig(content, pid);
                    }

                    downloadState.type = LoadEventHandler.UpdateType.TYPE_COMPLETE;
                    downloadState.percent = 100;
                    downloadState.msg = DOWNLOAD_SUCCESSFULLY;
                    publishProgress(downloadState);

                    return null;
                }

                @Override
                protected void onProgressUpdate(DownloadState... values) {
                    super.onProgressUpdate(values);
                    if (!EvStringUtil.isEmpty(pid) && listenerMap.get(pid) != null) {
                        listenerMap.get(pid).onDownload(values[0].type, values[0].percent, values[0].msg);
                    }
                }
            };
        }

        // Only tasks with a pid are tracked, so duplicate protection and status queries do not
        // cover image downloads.
        if (!EvStringUtil.isEmpty(pid)) {
            taskMap.put(pid, task);
        }
        task.executeParallely((Void[]) null);
    }

    /**
     * A database row wins over task status: a recorded package reports COMPLETE even while a task
     * runs, and a finished or failed task with no row reports NONE.
     */
    public int getEmoticonPackageState(String pid) {
        int state = STATE_NONE;
        if (isExist(pid)) {
            state = STATE_COMPLETE;
        } else {
            if (EvStringUtil.isEqual(getDownloadState(pid), AsyncTask.Status.RUNNING.name(), false)
                    || EvStringUtil.isEqual(getDownloadState(pid), AsyncTask.Status.PENDING.name(), false)) {
                state = STATE_DOWNLOADING;
            }
        }
        return state;
    }

    private int getEmoticonPackageDownloadState(String pid) {
        int state = STATE_NONE;
        if (EvStringUtil.isEqual(getDownloadState(pid), AsyncTask.Status.RUNNING.name(), false)
                || EvStringUtil.isEqual(getDownloadState(pid), AsyncTask.Status.PENDING.name(), false)) {
            state = STATE_DOWNLOADING;
        }
        return state;
    }

    /**
     * Returns the AsyncTask.Status name of the pid's task, or null when none is tracked; null
     * makes both comparisons in the callers false.
     */
    private String getDownloadState(String pid) {
        String downloadState = null;
        if (null == taskMap.get(pid)) {
            EvLog.i(TAG, "task is null");
        } else {
            downloadState = taskMap.get(pid).getStatus().name();
        }
        return downloadState;
    }

    /**
     * Unzips into <temp dir><pid>, deletes the zip, copies the unpacked contents into <emoticon
     * dir><pid>, then removes the temp directory and records config.json in the database. The
     * result is true only when copyTo succeeds, whether or not the config save wrote a row.
     * updateFlag is cleared on both branches.
     */
    private boolean unZipFile(String localPath, final String pid) {
        boolean isSuccessful = false;

        //解压zip文件
        EvXZip.UnZipFolder(localPath, EvFilePath.getTempFileDir() + pid);
        EvFile.delete(localPath);

        //将解压后的表情包文件拷贝到表情包下载目录
        if (copyTo(EvFilePath.getTempFileDir() + pid,
                EvFilePath.getEmotionsmFileDir() + pid)) {
            EvFile.delete(EvFilePath.getTempFileDir() + pid);
            String content = readEmoticonConfig(pid);
            saveEmoticonPackageConfig(content, pid);
            updateFlag.remove(pid);
            isSuccessful = true;
        } else {
            updateFlag.remove(pid);
            EvLog.i(TAG, "copy failed");
        }
        return isSuccessful;
    }

    /**
     * Copies the contents of the single top-level folder inside sPath, the root folder of the zip,
     * into dPath. For example, temp/0/pkg/config.json becomes emoticons/0/config.json. It returns
     * true once the source has at least one entry and no exception occurs, and false for empty
     * paths, an empty source, or any exception.
     */
    private boolean copyTo(String sPath, String dPath) {
        boolean isSuccessful = false;
        if (EvStringUtil.isEmpty(sPath) || EvStringUtil.isEmpty(dPath)) {
            EvLog.w(TAG, "spath or dpath is empty, please check");
            return false;
        }

        try {
            File dFile = new File(dPath);
            // Makes sure the destination directory exists before files are written into it.
            if (dFile.exists()) {
                dFile.delete();
                dFile.mkdirs();
            } else {
                dFile.mkdirs();
                dFile.createNewFile();
            }

            // list() returns null when sPath is not a directory; the resulting exception is caught
            // below and the method returns false.
            File sDir = new File(sPath);
            String[] file = sDir.list();
            if (file.length > 0) {
                // The first listed entry is taken as the root folder; File.list gives no order, so
                // the source is expected to hold only that one entry.
                String secondDir = file[0];
                file = new File(sPath + File.separator + secondDir).list();
                File temp = null;

                // The separator check avoids a doubled slash when sPath already ends with one.
                for (int i = 0; i < file.length; i++) {
                    if (sPath.endsWith(File.separator)) {
                        temp = new File(sPath + secondDir + File.separator + file[i]);
                    } else {
                        temp = new File(sPath + File.separator + secondDir + File.separator + file[i]);
                    }
                    // Files are copied byte for byte in 1024-byte chunks, overwriting any file of
                    // the same name in dPath.
                    if (temp.isFile()) {
                        File dTemp = new File(dPath + "/" + temp.getName());
                        if (!dTemp.exists()) {
                            dTemp.createNewFile();
                        }
                        FileInputStream input = new FileInputStream(temp);
                        FileOutputStream output = new FileOutputStream(dTemp);
                        byte[] b = new byte[1024];
                        int len = -1;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    }
                    // Subdirectories are handled by a recursive copyTo call.
                    if (temp.isDirectory()) {
                        copyTo(sPath + "/" + file[i], dPath + "/" + file[i]);
                    }
                }

                // Success is reported after the loop, regardless of how many entries were files or
                // directories.
                isSuccessful = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccessful;
    }

    /**
     * Reads the package's config.json line by line and joins the lines without separators, which
     * is enough for JSON, then trims the result. It returns null when the file is missing or
     * cannot be read, and callers treat null as having no config.
     */
    private String readEmoticonConfig(String pid) {
        long start = System.currentTimeMillis();
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        String content = null;
        try {
            reader = new FileReader(getFilePath(pid, EMOTICON_CONFIG));
            bufferedReader = new BufferedReader(reader);
            StringBuffer strBuffer = new StringBuffer();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
            content = strBuffer.toString().trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Reads config.json in 1024-byte chunks through FileInputStream, turning each whole buffer
     * into a String with the platform default charset; it returns null when the file is missing or
     * unreadable.
     */
    private String readEmoticonConfig2(String pid) {
        long start = System.currentTimeMillis();
        FileInputStream fis = null;
        String content = null;
        try {
            fis = new FileInputStream(getFilePath(pid, EMOTICON_CONFIG));
            byte[] buf = new byte[1024];
            StringBuffer strBuffer = new StringBuffer();

            while ((fis.read(buf)) != -1) {
                strBuffer.append(new String(buf));
            }
            content = strBuffer.toString().trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Turns a package's config.json into one EmoticonUserPackage row: packagename goes to name,
     * version to localVersion, and imagetype, emojitype and zipfolder are copied across, while
     * emojis is read later by readEmoticonData. Empty content or invalid JSON changes nothing, and
     * so does a config with none of these keys. A non-integer imagetype or emojitype throws
     * JSONException and is only logged.
     */
    private void saveEmoticonPackageConfig(String content, String pid) {
        if (EvStringUtil.isEmpty(content)) {
            EvLog.i(TAG, "content is null");
            return;
        }
        try {
            // The keys are walked in whatever order JSONObject gives; each recognised key is
            // handled independently, so order does not matter.
            JSONObject configObject = new JSONObject(content);
            Iterator<?> iter = configObject.keys();

            String key = null;
            String zipFolder = null;
            ContentValues values = new ContentValues();
            while (iter.hasNext()) {
                key = (String) iter.next();
                if (key != null && key.length() != 0) {
                    if (key.equals(PACKAGE_NAME)) {
                        values.put(NAME, configObject.getString(PACKAGE_NAME));
                    } else if (key.equals(VERSION)) {
                        values.put(LOCAL_VERSION, configObject.getString(VERSION));
                    } else if(key.equals(IMAGE_TYPE)) {
                        values.put(IMAGE_TYPE, configObject.getInt(IMAGE_TYPE));
                    } else if(key.equals(EMOJI_TYPE)) {
                        values.put(EMOJI_TYPE, configObject.getInt(EMOJI_TYPE));
                    } else if (key.equals(ZIP_FOLDER)) {
                        zipFolder = configObject.getString(ZIP_FOLDER);
                        values.put(ZIP_FOLDER, zipFolder);
                    } else if (key.equals(EMOJIS)) {
                        //表情列表在 readEmoticonData 中读取
                    }
                }
            }
            //保存表情包文件信息到数据库
            if (values.size() > 0) {
                // A package being installed as default replaces all default rows and is stored
                // under "common"; any other package replaces only the current customer's row for
                // the same zipfolder. Example: flag true for pid "0" leads to
                // deleteDefaultPackage, then an insert with isdef=1.
                values.put(EPID, pid);
                if (updateFlag.containsKey(pid) && updateFlag.get(pid)) {
                    values.put(IS_DEF, 1);
                    values.put(CUSTOMER_ID, COMMOM_ID);
                    deleteDefaultPackage();
                } else {
                    values.put(IS_DEF, 0);
                    values.put(CUSTOMER_ID, getCurrentCustomerId());
                    deleteUserPackage(zipFolder);
                }
                // Clears the isupdate flag for this zipfolder and customer, so the next full list
                // rebuild no longer marks the tab as needing an update.
                updateUpdateState(zipFolder);
                // The in-memory tab's image and emoji types are refreshed only when the insert
                // returned a row id.
                if (insertEmoticonUserPackage(values)) {
                    //更新表情列表显示
                    updateTabDataList(values);
                }
                // After the flag is cleared, tab listeners are notified and a download event is
                // sent to UserTrackManager.
                updateFlag.remove(pid);
                triggerTabDataChange();
                //下载成功之后实时上传用户日志
                uploadEmoticonUserTrack(pid, zipFolder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The download event is sent only when both pid and zipfolder are non-empty; otherwise a
     * warning is logged.
     */
    private void uploadEmoticonUserTrack(String pid, String zipfolder) {
        if (EvStringUtil.isEmpty(pid) || EvStringUtil.isEmpty(zipfolder)) {
            EvLog.w(TAG, "pid is null or zipfolder is null");
        } else {
            EvLog.w(TAG, "upload user track download emoticon");
            UserTrackManager.uploadUserTrackDownloadEmoticon(pid, zipfolder);
        }
    }

    /**
     * Copies image and emoji types into the first cached tab with the same epId; a tab that is not
     * cached is left alone.
     */
    private void updateTabDataList(ContentValues values) {
        for (EmoticonTabData data : tabDataList) {
            if (EvStringUtil.isEqual(data.getEpId(), values.getAsString(EPID), false)) {
                data.setImageType(values.getAsInteger(IMAGE_TYPE));
                data.setEmojiType(values.getAsInteger(EMOJI_TYPE));
                break;
            }
        }
    }

    /**
     * dbHelper is open only while a per-customer source database is being migrated, and is null
     * otherwise.
     */
    private DatabaseHelper dbHelper = null;
    /**
     * helper opens Emoticon.db, the store that every query and write outside migration goes
     * through.
     */
    private EmoticonDatabaseHelper helper = null;
    /**
     * True from the start of getAvailableEmoticonList until its callback finishes, so overlapping
     * requests are dropped.
     */
    private boolean isRequest = false;
    private String customerId = null;
    /**
     * Last package list from the server, compared with the next response to decide whether tabs
     * need rebuilding.
     */
    private List<MagicBrowBagInfo> emoticonTabDatas = new ArrayList<MagicBrowBagInfo>();
    /**
     * Tab list shown by the UI, returned by reference from getTabDataList and rebuilt in the list
     * callback.
     */
    private List<EmoticonTabData> tabDataList = new ArrayList<EmoticonTabData>();
    /**
     * Cached bar items by epId; getBarDataMap clears and refills this same map on every call.
     */
    private Map<String, List<EmoticonBarData>> barDataMap = new HashMap<>();
    /**
     * Pids currently being installed as the default package; a true value makes
     * saveEmoticonPackageConfig store the row as default.
     */
    private Map<String, Boolean> updateFlag = new HashMap<String, Boolean>();

    /**
     * Rereads the saved customer id and migrates that customer's per-customer database if one
     * exists. The server list cache is emptied first so the next successful
     * getAvailableEmoticonList rebuilds tabs for this customer, even if the server list has not
     * changed.
     */
    public void resetDbHelper() {
        emptyButter();
        dbHelper = null;
        customerId = EvCustomerState.getSavedCustomerId(mContext);
        //迁移当前用户旧数据库中的数据
        if (EvStringUtil.isEmpty(customerId)) {
            if (isDbExist(COMMON_DB)) {
                dbHelper = new DatabaseHelper(mContext, COMMON_DB, null, 1);
                copyDbData();
                deleteDb(COMMON_DB);
            }
        } else {
            if (isDbExist(customerId + DB)) {
                dbHelper = new DatabaseHelper(mContext, customerId + DB, null, 1);
                copyDbData();
                deleteDb(customerId + DB);
            }
        }
    }

    /**
     * When no tabs are cached, for example before the first server reply or after a failed one,
     * the default package's row is added as the only tab if it is installed. The cached list
     * itself is returned, not a copy.
     */
    public List<EmoticonTabData> getTabDataList() {
        if (tabDataList.size() == 0) {
            EmoticonTabData data = queryDefaultPackage();
            if (null != data) {
                tabDataList.add(data);
            }
        }
        return tabDataList;
    }

    /**
     * For each tab the map starts with an empty list, which is replaced by the items parsed from
     * config.json when that epId is installed for this customer or as default. A default tab whose
     * emojiType is not -1 and which has no items falls back to the bundled package "0": tab "9"
     * marked default with emojiType 1 and no row for "9" reads <emoticon dir>0/config.json.
     */
    public Map<String, List<EmoticonBarData>> getBarDataMap() {
        barDataMap.clear();
        List<String> userEpId = queryUserPackageEpId();
        List<EmoticonTabData> tabDatas = new ArrayList<EmoticonTabData>();

        // Iterates over a copy of the tab list; getTabDataList may add the default tab to the
        // cached list.
        tabDatas.addAll(getTabDataList());
        for (EmoticonTabData data : tabDatas) {
            barDataMap.put(data.getEpId(), new ArrayList<EmoticonBarData>());
            for (String epId : userEpId) {
                if (EvStringUtil.isEqual(epId, data.getEpId(), false)) {
                    List<EmoticonBarData> barDataList = readEmoticonData(epId);
                    barDataMap.put(epId, barDataList);
                }
            }
            if(data.isDefault() && data.getEmojiType() != -1
                    && barDataMap.get(data.getEpId()).size() == 0) {
                List<EmoticonBarData> barDataList = readEmoticonData(LOCAL_DEFAULT_PACKAGE_NAME);
                barDataMap.put(data.getEpId(), barDataList);
            }
        }
        return barDataMap;
    }

    /**
     * Builds a new list on each call, holding the installed default package's tab or nothing.
     */
    public List<EmoticonTabData> getDefaultTabDataList() {
        List<EmoticonTabData> defaultTabDataList = new ArrayList<EmoticonTabData>();
        EmoticonTabData data = queryDefaultPackage();
        if (null != data) {
            defaultTabDataList.add(data);
        }
        return defaultTabDataList;
    }

    /**
     * queryDefaultPackage returns at most one row, so the map holds the default package's items or
     * is empty when no default is installed.
     */
    public Map<String, List<EmoticonBarData>> getDefaultBarDataMap() {
        Map<String, List<EmoticonBarData>> defaultBarDataMap = new HashMap<String, List<EmoticonBarData>>();
        List<EmoticonTabData> tabDatas = getDefaultTabDataList();
        if (tabDatas.size() == 1) {
            List<EmoticonBarData> barDataList = readEmoticonData(tabDatas.get(0).getEpId());
            defaultBarDataMap.put(tabDatas.get(0).getEpId(), barDataList);
        }
        return defaultBarDataMap;
    }

    /**
     * Pulls zipfolder and the emojis array out of the package's config.json and converts the array
     * into bar items. A missing config or invalid JSON gives an empty list, never null.
     */
    private List<EmoticonBarData> readEmoticonData(String pid) {
        List<EmoticonBarData> barDataList = null;
        String content = readEmoticonConfig(pid);
        if (!EvStringUtil.isEmpty(content)) {
            try {
                JSONObject configObject = new JSONObject(content);
                Iterator<?> iter = configObject.keys();

                String key = null;
                JSONArray emoticonArray = null;
                String zipFloder = null;
                while (iter.hasNext()) {
                    key = (String) iter.next();
                    if (key != null && key.length() != 0) {
                        if (key.equals(ZIP_FOLDER)) {
                            zipFloder = configObject.getString(key);
                        }
                        if (key.equals(EMOJIS)) {
                            //emoticonArray 保存表情包文件的列表（index）
                            emoticonArray = configObject.getJSONArray(key);
                        }
                    }
                }
                barDataList = getEmoticonData(emoticonArray, pid, zipFloder);
            } catch (JSONException e) {
                e.printStackTrace();
                barDataList = new ArrayList<EmoticonBarData>();
            }
        } else {
            barDataList = new ArrayList<EmoticonBarData>();
        }

        return barDataList;
    }

    /**
     * Each array element is parsed again from its string form, and the recognised keys (name,
     * thumb, image, stbstaticimage, bigimage, sound) fill a bar item, which is tagged with the
     * package's pid and zipfolder. An empty array gives an empty list, and a JSON error discards
     * items already built and returns an empty list.
     */
    private List<EmoticonBarData> getEmoticonData(JSONArray emoticonArray,
                                                  String pid,
                                                  String zipFloder) {
        EmoticonBarData barData = null;
        List<EmoticonBarData> barDataList = null;
        try {
            for (int i = 0; i < emoticonArray.length(); i++) {
                if (barDataList == null) {
                    barDataList = new ArrayList<>();
                }
                JSONObject imageObject = new JSONObject(emoticonArray.get(i).toString());
                Iterator<?> iter = imageObject.keys();
                barData = new EmoticonBarData();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Object value = imageObject.get(key);

                    if (EvStringUtil.isEqual(key, NAME, false)) {
                        barData.setName((String) value);
                    } else if (EvStringUtil.isEqual(key, THUMB, false)) {
                        barData.setThumb((String) value);
                    } else if (EvStringUtil.isEqual(key, IMAGE, false)) {
                        barData.setImage((String) value);
                    } else if (EvStringUtil.isEqual(key, STB_STATE_IMAGE, false)) {
                        barData.setStbStaticImage((String) value);
                    } else if (EvStringUtil.isEqual(key, "bigimage", false)) {
                        barData.setBigImage((String) value);
                    } else if (EvStringUtil.isEqual(key, "sound", false)) {
                        barData.setSound((String) value);
                    }
                }

                barData.setEpId(pid);
                barData.setZipFloder(zipFloder);
                barDataList.add(barData);
            }

            if (barDataList == null) {
                EvLog.i(TAG, "barDataList = null");
                barDataList = new ArrayList<EmoticonBarData>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            barDataList = new ArrayList<EmoticonBarData>();
        }
        return barDataList;
    }

    /**
     * With the cached server list empty, the next non-empty response fails isListEquals on size,
     * so tabs are fully rebuilt.
     */
    public void emptyButter() {
        if (null != emoticonTabDatas) {
            emoticonTabDatas.clear();
        }
    }

    /**
     * Sends the company code and the locally installed pid/version pairs to the server. A failed,
     * null or empty reply clears the tabs and notifies. A reply equal to the previous list only
     * checks default updates and images, without notifying. Any other reply rebuilds tabs, the tab
     * table and state rows, then notifies the tab listener.
     */
    public void getAvailableEmoticonList() {
        if (isRequest) {
            return;
        }
        isRequest = true;

        MagicBrowOperation.MagicBrowParam param = new MagicBrowOperation.MagicBrowParam();
        param.cocode = EvAppState.getInstance().getStbState().getCompanyCode();
        //获取表情包前查询本地记录的表情包pid和版本信息
        queryLocalPidAndVer(param.magicBrowLists);

        // The observer's owner is set to TAG, and the callback below runs when the operation
        // finishes.
        EvOperation.EvOperationObserver observer = MagicBrowOperation.getInstance()
                .createObserver();
        observer.setOwner(TAG);
        observer.onFinishListener = new EvOperation.EvOperationEventListener() {

            @Override
            public void onEvent(EvOperation.EvOperationData operationData) {
                // Each early exit resets isRequest and notifies the tab listener so the UI can
                // show an empty tab list.
                if (operationData == null || operationData.result == null
                        || operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                    EvLog.w(TAG,
                            "available emoticon result is null");
                    tabDataList.clear();
                    isRequest = false;
                    triggerTabDataChange();
                    return;
                }
                MagicBrowOperation.MagicBrowResult mResultData = (MagicBrowOperation.MagicBrowResult) operationData.result;
                if (mResultData == null) {
                    EvLog.w(TAG,
                            "available emoticon result is null");
                    tabDataList.clear();
                    isRequest = false;
                    triggerTabDataChange();
                    return;
                }
                List<ContentValues> tabValues = new ArrayList<ContentValues>();
                List<MagicBrowBagInfo> packageList = mResultData.infos;
                int size = packageList.size();
                if (size == 0) {
                    EvLog.i(TAG, "Does not support any emoticon");
                    tabDataList.clear();
                    isRequest = false;
                    triggerTabDataChange();
                    return;
                }
                //本地记录的pid列表
                Map<String, MagicBrowBagInfo> map = queryTabPidList();
                // An unchanged list skips the rebuild: tabDataList keeps its current contents and
                // no change is announced.
                if (isListEquals(emoticonTabDatas, packageList)) {
                    for (int i = 0; i < size; i++) {
                        //从服务器获取表情包列表
                        MagicBrowBagInfo magicBrowBagInfo = packageList.get(i);
                        //检查表情包是否需要更新
                        updateEmoticonPackage(magicBrowBagInfo);
                        //检查表情包三个图片是否存在或者需要更新
                        checkPicture(magicBrowBagInfo, map.get(magicBrowBagInfo.mZipFolder));
                    }
                    isRequest = false;
                } else {
                    //表情包更新列表
                    List<String> updateStateList = queryUserUpdateList();
                    //表情包new状态列表
                    List<String> newStateList = queryUserNewList();
                    //当前用户记录的所有表情包的zipfolder和version值
                    Map<String, String> emoticonUserMap = queryUserZipfolderAndVer();
                    //每个表情包对应的表情包类型
                    Map<String, EmoticonTabData> emoticonTypeMap = queryUserEmoticonType();
                    emptyButter();
                    tabDataList.clear();
                    List<ContentValues> emoticonStateValues = new ArrayList<>();
                    // For each server package a tab is built with -1 image and emoji types. A
                    // default package is never shown as new and goes through the version check in
                    // updateEmoticonPackage. For any other package, a locally installed version
                    // that differs from the server's causes the row, its type entry and its files
                    // to be removed, and the tab to be marked for update.
                    for (int i = 0; i < size; i++) {
                        //packageList 保存的是最新的表情包版本列表
                        MagicBrowBagInfo magicBrowBagInfo = packageList.get(i);

                        //构造表情包列表tab数据
                        EmoticonTabData tabData = new EmoticonTabData();
                        ContentValues emoticonStateValue = new ContentValues();
                        tabData.setEpId(magicBrowBagInfo.mPid);
                        tabData.setName(magicBrowBagInfo.mPname);
                        tabData.setZipfolder(magicBrowBagInfo.mZipFolder);
                        tabData.setEnable(magicBrowBagInfo.mEnable == 1);
                        tabData.setNew(magicBrowBagInfo.mNew == 1);
                        tabData.setDefault(magicBrowBagInfo.mIsDefault == 1);
                        tabData.setUpdate(false);
                        tabData.setImageType(-1);
                        tabData.setEmojiType(-1);

                        if (magicBrowBagInfo.mIsDefault == 1) {
                            tabData.setNew(false);
                            updateEmoticonPackage(magicBrowBagInfo);
                        } else {
                            if (emoticonUserMap.containsKey(magicBrowBagInfo.mZipFolder)) {
                                String localVersion = emoticonUserMap.get(magicBrowBagInfo.mZipFolder);
                                if (!EvStringUtil.isEmpty(localVersion)) { //有记录
                                    if (!EvStringUtil.isEqual(localVersion,
                                            magicBrowBagInfo.mVer, false)) { //版本号不匹配
                                        //删除旧版本数据
                                        deleteUserPackage(magicBrowBagInfo.mZipFolder);
                                        //删除对应emoticonTypeMap中存储的对应的旧的版本
                                        emoticonTypeMap.remove(magicBrowBagInfo.mZipFolder);
                                        //删除旧的版本目录下的内容
                                        deleteFile(getFilePath(magicBrowBagInfo.mPid, null));
                                        tabData.setUpdate(true);
                                        //更新当前表情包的状态为更新
                                        emoticonStateValue.put(CUSTOMER_ID, getCurrentCustomerId());
                                        emoticonStateValue.put(EPID, magicBrowBagInfo.mPid);
                                        emoticonStateValue.put(ZIP_FOLDER, magicBrowBagInfo.mZipFolder);
                                        emoticonStateValue.put(IS_UPDATE, 1);
                                        emoticonStateValue.put(NEW, magicBrowBagInfo.mNew);

                                        // Example: the customer has zipfolder "a" at version "1"
                                        // and the server offers "2", so the row is deleted, the
                                        // tab shows update, and a state row with isupdate=1 and
                                        // the server's new value is queued.
                                        emoticonStateValues.add(emoticonStateValue);
                                    }
                                }
                            }
                        }
                        // An isupdate=1 row stored by an earlier run keeps the update marker until
                        // an install clears it through updateUpdateState.
                        if (updateStateList.contains(magicBrowBagInfo.mZipFolder)) {
                            tabData.setUpdate(true);
                        }
                        // A new package with no queued state row gets one with isupdate=0; one
                        // already built only has its new value refreshed.
                        if (tabData.isNew()) { //new状态
                            if(emoticonStateValue.size() == 0) { //之前未添加数据
                                emoticonStateValue.put(CUSTOMER_ID, getCurrentCustomerId());
                                emoticonStateValue.put(EPID, magicBrowBagInfo.mPid);
                                emoticonStateValue.put(ZIP_FOLDER, magicBrowBagInfo.mZipFolder);
                                emoticonStateValue.put(IS_UPDATE, 0);
                                emoticonStateValue.put(NEW, magicBrowBagInfo.mNew);
                            } else {
                                emoticonStateValue.put(NEW, magicBrowBagInfo.mNew);
                            }
                        }
                        if(emoticonStateValue.size() > 0) {
                            emoticonStateValues.add(emoticonStateValue);
                        }
                        // Types come from the installed row; a package that is not installed keeps
                        // -1, which getBarDataMap uses to skip the default fallback.
                        if (emoticonTypeMap.containsKey(magicBrowBagInfo.mZipFolder)) {
                            EmoticonTabData data = emoticonTypeMap.get(magicBrowBagInfo.mZipFolder);
                            tabData.setImageType(data.getImageType());
                            tabData.setEmojiType(data.getEmojiType());
                        }
                        // A stored new=1 keeps the tab marked new even when the server reports 0,
                        // until updateNewState clears it.
                        if (newStateList.contains(magicBrowBagInfo.mZipFolder)) {
                            tabData.setNew(true);
                        }
                        tabDataList.add(tabData);

                        //构造保存到数据库的数据
                        ContentValues tabValue = new ContentValues();
                        // Row for the EmoticonTab table; its gid, cid and lid are what
                        // checkPicture compares against on the next fetch.
                        tabValue.put(EPID, magicBrowBagInfo.mPid);
                        tabValue.put(ZIP_FOLDER, magicBrowBagInfo.mZipFolder);
                        tabValue.put(GID, magicBrowBagInfo.mGid);
                        tabValue.put(CID, magicBrowBagInfo.mCid);
                        tabValue.put(LID, magicBrowBagInfo.mLid);
                        tabValues.add(tabValue);
                        // Image checks run for every package, installed or not, so each tab has
                        // its three images.
                        checkPicture(magicBrowBagInfo,
                                map.get(magicBrowBagInfo.mZipFolder));
                    }
                    //保存从服务器获取的表情包列表
                    emoticonTabDatas.addAll(packageList);
                    // The tab table is replaced as a whole, while state rows are appended to what
                    // is already stored.
                    emptyTabPid();
                    insertTabPid(tabValues);
                    insertEmoticonState(emoticonStateValues);
                    isRequest = false;
                    triggerTabDataChange();
                }
            }
        };
        MagicBrowOperation.getInstance().start(param, observer);
    }

    /**
     * True when no list request is in progress.
     */
    public boolean isRequestReturn() {
        return !isRequest;
    }

    private void triggerTabDataChange() {
        if (null != monTabDataChangeListener) {
            monTabDataChangeListener.onTabDataChange();
        }
    }

    /**
     * Makes sure the package directory exists, then downloads any of gray.png, color.png and
     * list.png that is missing, using mGid, mCid and mLid as their URLs. When a stored tab row
     * exists and an id differs from the server's, that image is deleted and downloaded again. With
     * no stored row, only missing images are fetched.
     */
    private void checkPicture(MagicBrowBagInfo packageInfo, MagicBrowBagInfo tab) {
        if (packageInfo == null) {
            EvLog.i(TAG, "packageInfo is null");
            return;
        }
        if (tab == null) {
            EvLog.i(TAG, "tabMap is null");
        }

        EvLog.i(TAG, packageInfo.mPid + "、check picture is exist or need to update");
        createNewFile(getFilePath(packageInfo.mPid, null));

        String grayFilePath = EvFilePath.getEmotionsmFileDir()
                + packageInfo.mPid + File.separator + "gray.png";
        if (!isFileExist(grayFilePath)) {
            EvLog.i(TAG, packageInfo.mPid + "、download gray.png");
            downloadSingleFile(packageInfo.mGid, grayFilePath, null);
        }

        String colorFilePath = EvFilePath.getEmotionsmFileDir()
                + packageInfo.mPid + File.separator + "color.png";
        if (!isFileExist(colorFilePath)) {
            EvLog.i(TAG, packageInfo.mPid + "、download color.png");
            downloadSingleFile(packageInfo.mCid, colorFilePath, null);
        }

        String listFilePath = EvFilePath.getEmotionsmFileDir()
                + packageInfo.mPid + File.separator + "list.png";
        if (!isFileExist(listFilePath)) {
            EvLog.i(TAG, packageInfo.mPid + "、download list.png");
            downloadSingleFile(packageInfo.mLid, listFilePath, null);
        }

        if (tab != null) {
            if (!packageInfo.mGid.equals(tab.mGid)) {
                deleteFile(grayFilePath);
                downloadSingleFile(packageInfo.mGid, grayFilePath, null);
            }
            if (!packageInfo.mCid.equals(tab.mCid)) {
                deleteFile(colorFilePath);
                downloadSingleFile(packageInfo.mCid, colorFilePath, null);
            }
            if (!packageInfo.mLid.equals(tab.mLid)) {
                deleteFile(listFilePath);
                downloadSingleFile(packageInfo.mLid, listFilePath, null);
            }
        }
    }

    /**
     * True while the pid is being installed as the default package.
     */
    public boolean isDefaultUpdating(String pid) {
        return updateFlag.containsKey(pid) && updateFlag.get(pid);
    }

    /**
     * Creates the full directory chain at filePath when it does not exist.
     */
    private void createNewFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Counts matching pairs across both lists using MagicBrowBagInfo.equals, and reports equal
     * only when the sizes match and the count equals the original size. Example: [A,B] against
     * [B,A] gives i=2, so true. A null list gives false.
     */
    private boolean isListEquals(List<MagicBrowBagInfo> originalDatas,
                                 List<MagicBrowBagInfo> newDatas) {
        if (originalDatas != null && newDatas != null) {
            if (newDatas.size() != originalDatas.size()) {
                EvLog.i(TAG, "no equals");
                return false;
            }
            int i = 0;
            for (MagicBrowBagInfo originalData : originalDatas) {
                for (MagicBrowBagInfo newData : newDatas) {
                    if (originalData.equals(newData)) {
                        i++;
                    }
                }
            }

            if (i == originalDatas.size()) {
                EvLog.i(TAG, "equals -- i = " + i);
                return true;
            } else {
                EvLog.i(TAG, "no equals -- i = " + i);
                return false;
            }
        }
        EvLog.i(TAG, "no equals");
        return false;
    }

    /**
     * Only default packages not already being installed are checked. The stored default version is
     * compared with the server's mVer, and any difference, including no default row (null), sets
     * the flag and downloads mZipId to <temp dir><pid>.zip.
     */
    private void updateEmoticonPackage(MagicBrowBagInfo magicBrowBagInfo) {
        Boolean object = updateFlag.get(magicBrowBagInfo.mPid);

        if (magicBrowBagInfo.mIsDefault == 1
                && (object == null || !object)) {

            String localVersion = queryDefaultVersion();

            if (!EvStringUtil.isEqual(localVersion, magicBrowBagInfo.mVer, false)) {
                updateFlag.put(magicBrowBagInfo.mPid, true);
                downloadSingleFile(magicBrowBagInfo.mZipId, magicBrowBagInfo.mPid);
            } else {
                EvLog.i(TAG, "no need update");
            }
        }
    }

    /**
     * An empty saved id maps to "common", the same id default rows carry.
     */
    private String getCurrentCustomerId() {
        return EvStringUtil.isEmpty(customerId) ? COMMOM_ID : customerId;
    }

    /**
     * Checks the app's database directory for the named file; an empty name or a missing context
     * gives false.
     */
    private boolean isDbExist(String dbName) {
        boolean exist = false;
        if (!EvStringUtil.isEmpty(dbName) && null != mContext) {
            File file = mContext.getDatabasePath(dbName);
            if (file.exists()) {
                exist = true;
                EvLog.i(TAG, dbName + " exist");
            } else {
                EvLog.i(TAG, dbName + " is no exist");
            }
        } else {
            EvLog.w(TAG, "condition error");
        }
        return exist;
    }

    /**
     * Expects dbHelper to be open, since it is closed before the file is removed. It returns true
     * once deletion has been requested, without checking what deleteDatabase returned.
     */
    private boolean deleteDb(String dbName) {
        boolean deleted = false;
        if (EvStringUtil.isEmpty(dbName) || null == mContext) {
            return deleted;
        }
        EvLog.i(TAG, "delete database - " + dbName);
        dbHelper.close();
        dbHelper = null;
        mContext.deleteDatabase(dbName);
        deleted = true;
        return deleted;
    }

    /**
     * Copies the source database into Emoticon.db: the default row only when none exists yet,
     * followed by the tab rows, the non-default user packages and the new/update state rows.
     */
    private void copyDbData() {
        if(!isDefaultExist()) {
            insertDefault(queryDefault());
        }
        insertTabPid(queryTabPid());
        insertEmoticonUserPackage(queryUserPackage());
        insertNewAndUpdateState(queryNewAndUpdateState());
    }

    /**
     * Reads epId, zipfolder and the three image ids from the source database's available-package
     * table; no helper or a query that throws SQLiteException gives an empty list.
     */
    private List<ContentValues> queryTabPid() {
        List<ContentValues> pIdList = new ArrayList<ContentValues>();
        if (null == dbHelper) {
            return pIdList;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select " + EPID + "," + ZIP_FOLDER + "," + GID + "," + CID + "," + LID +
                " from " + EMOTICON_AVAILABLE_PACKAGE_TABLE;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            // The database is closed here because the cursor stays null and the close after the
            // loop is skipped.
            db.close();
            db = null;
        }

        if (null != cursor) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(EPID, cursor.getString(cursor.getColumnIndex(EPID)));
                values.put(ZIP_FOLDER, cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
                values.put(GID, cursor.getString(cursor.getColumnIndex(GID)));
                values.put(CID, cursor.getString(cursor.getColumnIndex(CID)));
                values.put(LID, cursor.getString(cursor.getColumnIndex(LID)));
                pIdList.add(values);
            }
            cursor.close();
            db.close();
        }
        return pIdList;
    }

    /**
     * Each default row overwrites the same values, so the last one read wins, and it is stored
     * under "common". No default row gives empty values, which insertDefault skips.
     */
    private ContentValues queryDefault() {
        ContentValues values = new ContentValues();
        if (null == dbHelper) {
            return values;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from " + EMOTICON_USER_PACKAGE_TABLE + " where " + IS_DEF + "=1";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            values.put(CUSTOMER_ID, COMMOM_ID);
            values.put(LOCAL_VERSION, cursor.getString(cursor.getColumnIndex(LOCAL_VERSION)));
            values.put(EPID, cursor.getString(cursor.getColumnIndex(EPID)));
            values.put(NAME, cursor.getString(cursor.getColumnIndex(NAME)));
            values.put(ZIP_FOLDER, cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
            values.put(IMAGE_TYPE, cursor.getInt(cursor.getColumnIndex(IMAGE_TYPE)));
            values.put(EMOJI_TYPE, cursor.getInt(cursor.getColumnIndex(EMOJI_TYPE)));
            values.put(IS_DEF, cursor.getInt(cursor.getColumnIndex(IS_DEF)));
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * Non-default packages from the source database are moved to the current customer id.
     */
    private List<ContentValues> queryUserPackage() {
        List<ContentValues> userPackageList = new ArrayList<ContentValues>();
        if (null == dbHelper) {
            return userPackageList;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from " + EMOTICON_USER_PACKAGE_TABLE + " where " + IS_DEF + "=0";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(CUSTOMER_ID, getCurrentCustomerId());
            values.put(LOCAL_VERSION, cursor.getString(cursor.getColumnIndex(LOCAL_VERSION)));
            values.put(EPID, cursor.getString(cursor.getColumnIndex(EPID)));
            values.put(NAME, cursor.getString(cursor.getColumnIndex(NAME)));
            values.put(ZIP_FOLDER, cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
            values.put(IMAGE_TYPE, cursor.getInt(cursor.getColumnIndex(IMAGE_TYPE)));
            values.put(EMOJI_TYPE, cursor.getInt(cursor.getColumnIndex(EMOJI_TYPE)));
            values.put(IS_DEF, cursor.getInt(cursor.getColumnIndex(IS_DEF)));
            userPackageList.add(values);
        }
        cursor.close();
        db.close();
        return userPackageList;
    }

    private List<ContentValues> queryNewAndUpdateState() {
        List<ContentValues> stateList = new ArrayList<ContentValues>();
        if (null == dbHelper) {
            return stateList;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Joins available packages with the state table on epId and keeps rows where isupdate or
        // new is 1, so only flagged packages carry over.
        String sql = "select * from (select " + EMOTICON_AVAILABLE_PACKAGE_TABLE + "." + EPID + "," +
                EMOTICON_AVAILABLE_PACKAGE_TABLE + "." + ZIP_FOLDER + "," +
                EMOTICON_AVAILABLE_PACKAGE_TABLE + "." + IS_UPDATE + "," +
                EMOTICON_STATE_TABLE + "." + NEW +
                " from " + EMOTICON_AVAILABLE_PACKAGE_TABLE +
                " inner join " + EMOTICON_STATE_TABLE +
                " on " + EMOTICON_AVAILABLE_PACKAGE_TABLE + "." + EPID + "=" + EMOTICON_STATE_TABLE + "." + EPID +
                ") where (" + IS_UPDATE + "=1 or " + NEW + "=1)";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(CUSTOMER_ID, getCurrentCustomerId());
            values.put(EPID, cursor.getString(cursor.getColumnIndex(EPID)));
            values.put(ZIP_FOLDER, cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
            values.put(IS_UPDATE, cursor.getInt(cursor.getColumnIndex(IS_UPDATE)));
            values.put(NEW, cursor.getInt(cursor.getColumnIndex(NEW)));
            stateList.add(values);
        }
        cursor.close();
        db.close();
        return stateList;
    }

    /**
     * Deletes every tab row and then issues an update setting the tab table's seq entry in
     * sqlite_sequence to 0, all inside one transaction.
     */
    private void emptyTabPid() {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            db.delete(EMOTICON_TAB_TABLE, null, null);
            String sql = "update sqlite_sequence set seq=0 where name='" + EMOTICON_TAB_TABLE + "'";
            db.rawQuery(sql, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * All rows go in one transaction; SQLiteDatabase.insert returns -1 for a row that breaks the
     * UNIQUE epId or zipfolder constraints, and the loop carries on.
     */
    private void insertTabPid(List<ContentValues> values) {
        synchronized (LOCK) {
            if (null == values || 0 == values.size()) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            for (ContentValues value : values) {
                db.insert(EMOTICON_TAB_TABLE, null, value);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Writes the single default row; empty values, as returned by queryDefault when no default row
     * exists, do nothing.
     */
    private void insertDefault(ContentValues values) {
        synchronized (LOCK) {
            if (null == values || 0 == values.size()) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            db.insert(EMOTICON_USER_PACKAGE_TABLE, null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Inserts migrated user packages in one transaction; null or empty input does nothing.
     */
    private void insertEmoticonUserPackage(List<ContentValues> values) {
        synchronized (LOCK) {
            if (null == values || 0 == values.size()) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            for (ContentValues value : values) {
                db.insert(EMOTICON_USER_PACKAGE_TABLE, null, value);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Inserts migrated state rows in one transaction; null or empty input does nothing.
     */
    private void insertNewAndUpdateState(List<ContentValues> values) {
        synchronized (LOCK) {
            if (null == values || 0 == values.size()) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            for (ContentValues value : values) {
                db.insert(EMOTICON_STATE_TABLE, null, value);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns true only when insert produced a row id, the signal saveEmoticonPackageConfig uses
     * to refresh the cached tab.
     */
    private boolean insertEmoticonUserPackage(ContentValues values) {
        synchronized (LOCK) {
            long id = -1;
            if (null == values || 0 == values.size()) {
                return false;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();

            id = db.insert(EMOTICON_USER_PACKAGE_TABLE, null, values);

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            if (id != -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Appends the state rows queued by the list rebuild in one transaction.
     */
    private void insertEmoticonState(List<ContentValues> values) {
        synchronized (LOCK) {
            if (null == values || 0 == values.size()) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            for (ContentValues value : values) {
                db.insert(EMOTICON_STATE_TABLE, null, value);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Clears the new flag for the current customer's package with this epId, so later list
     * rebuilds stop forcing the tab to show new.
     */
    public void updateNewState(String epId) {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(NEW, 0);
            db.update(EMOTICON_STATE_TABLE, values, EPID + "=? and " + CUSTOMER_ID + "=?",
                    new String[]{epId, getCurrentCustomerId()});
            db.close();
        }
    }

    /**
     * An empty zipfolder does nothing; otherwise isupdate is set to 0 on the matching rows for the
     * current customer.
     */
    private void updateUpdateState(String zipFolder) {
        synchronized (LOCK) {
            if (EvStringUtil.isEmpty(zipFolder)) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(IS_UPDATE, 0);
            db.update(EMOTICON_STATE_TABLE, values, ZIP_FOLDER + "=? and " + CUSTOMER_ID + "=?",
                    new String[]{zipFolder, getCurrentCustomerId()});
            db.close();
        }
    }

    /**
     * Fills the request list with maps holding "ver" and "pid" for the current customer's packages
     * and for default packages.
     */
    private void queryLocalPidAndVer(List<Map<String, String>> list) {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select " + EPID + "," + LOCAL_VERSION +
                    " from " + EMOTICON_USER_PACKAGE_TABLE + " where " + CUSTOMER_ID + "=? or " + IS_DEF + "=1";
            Cursor cursor = db.rawQuery(sql, new String[]{getCurrentCustomerId()});
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                map.put("ver", cursor.getString(cursor.getColumnIndex(LOCAL_VERSION)));
                map.put("pid", cursor.getString(cursor.getColumnIndex(EPID)));
                list.add(map);
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns the version of the first default row, or null when no default is installed, which
     * then never equals a server version.
     */
    private String queryDefaultVersion() {
        synchronized (LOCK) {
            String localVersion = null;
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select " + LOCAL_VERSION +
                    " from " + EMOTICON_USER_PACKAGE_TABLE + " where " + IS_DEF + "=1";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                localVersion = cursor.getString(cursor.getColumnIndex(LOCAL_VERSION));
            }
            cursor.close();
            db.close();
            return localVersion;
        }
    }

    /**
     * Keyed by zipfolder, so checkPicture can find a package's stored image ids by its zipfolder.
     */
    private Map<String, MagicBrowBagInfo> queryTabPidList() {
        synchronized (LOCK) {
            Map<String, MagicBrowBagInfo> map = new HashMap<String, MagicBrowBagInfo>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select * from " + EMOTICON_TAB_TABLE;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MagicBrowBagInfo info = new MagicBrowBagInfo();
                info.mPid = cursor.getString(cursor.getColumnIndex(EPID));
                info.mZipFolder = cursor.getString(cursor.getColumnIndex(ZIP_FOLDER));
                info.mGid = cursor.getString(cursor.getColumnIndex(GID));
                info.mCid = cursor.getString(cursor.getColumnIndex(CID));
                info.mLid = cursor.getString(cursor.getColumnIndex(LID));
                map.put(info.mZipFolder, info);
            }
            cursor.close();
            db.close();
            return map;
        }
    }

    /**
     * Zipfolders of the current customer's packages still flagged for update.
     */
    private List<String> queryUserUpdateList() {
        synchronized (LOCK) {
            List<String> updateZipFolderList = new ArrayList<String>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select " + ZIP_FOLDER + " from " + EMOTICON_STATE_TABLE +
                    " where " + IS_UPDATE + "=1 and " + CUSTOMER_ID + "=?";
            Cursor cursor = db.rawQuery(sql, new String[]{getCurrentCustomerId()});
            while (cursor.moveToNext()) {
                updateZipFolderList.add(cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
            }
            cursor.close();
            db.close();
            return updateZipFolderList;
        }
    }

    /**
     * Zipfolders of the current customer's packages still flagged new.
     */
    private List<String> queryUserNewList() {
        synchronized (LOCK) {
            List<String> emoticonStateList = new ArrayList<String>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select " + ZIP_FOLDER + " from " + EMOTICON_STATE_TABLE +
                    " where " + NEW + "=1 and " + CUSTOMER_ID + "=?";
            Cursor cursor = db.rawQuery(sql, new String[]{getCurrentCustomerId()});
            while (cursor.moveToNext()) {
                emoticonStateList.add(cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
            }
            cursor.close();
            db.close();
            return emoticonStateList;
        }
    }

    /**
     * Zipfolder to installed version for the current customer, excluding default rows stored under
     * "common" unless the current id is "common".
     */
    private Map<String, String> queryUserZipfolderAndVer() {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Map<String, String> map = new HashMap<String, String>();
            String sql = "select " + ZIP_FOLDER + "," + LOCAL_VERSION +
                    " from " + EMOTICON_USER_PACKAGE_TABLE + " where " + CUSTOMER_ID + "=?";
            Cursor cursor = db.rawQuery(sql, new String[]{getCurrentCustomerId()});
            while (cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)),
                        cursor.getString(cursor.getColumnIndex(LOCAL_VERSION)));
            }
            cursor.close();
            db.close();
            return map;
        }
    }

    /**
     * Image and emoji types keyed by zipfolder, covering the current customer's packages and
     * default packages.
     */
    private Map<String, EmoticonTabData> queryUserEmoticonType() {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Map<String, EmoticonTabData> emoticonTypeMap = new HashMap<String, EmoticonTabData>();
            String sql = "select " + EPID + "," + ZIP_FOLDER + "," +
                    IMAGE_TYPE + "," + EMOJI_TYPE +
                    " from " + EMOTICON_USER_PACKAGE_TABLE +
                    " where (" + CUSTOMER_ID + "=? or " + IS_DEF + "=1)";
            Cursor cursor = db.rawQuery(sql, new String[]{getCurrentCustomerId()});
            while (cursor.moveToNext()) {
                EmoticonTabData data = new EmoticonTabData();
                data.setEpId(cursor.getString(cursor.getColumnIndex(EPID)));
                data.setZipfolder(cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
                data.setImageType(cursor.getInt(cursor.getColumnIndex(IMAGE_TYPE)));
                data.setEmojiType(cursor.getInt(cursor.getColumnIndex(EMOJI_TYPE)));
                emoticonTypeMap.put(data.getZipfolder(), data);
            }
            cursor.close();
            db.close();
            return emoticonTypeMap;
        }
    }

    /**
     * Builds a tab from the first default row, never enabled or new; it returns null when no
     * default is installed.
     */
    private EmoticonTabData queryDefaultPackage() {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select * from " + EMOTICON_USER_PACKAGE_TABLE + " where " + IS_DEF + "=1";
            Cursor cursor = db.rawQuery(sql, null);
            EmoticonTabData tabData = null;
            if (cursor.moveToFirst()) {
                tabData = new EmoticonTabData();
                tabData.setEpId(cursor.getString(cursor.getColumnIndex(EPID)));
                tabData.setEnable(false);
                tabData.setNew(false);
                tabData.setZipfolder(cursor.getString(cursor.getColumnIndex(ZIP_FOLDER)));
                tabData.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                tabData.setDefault(cursor.getInt(cursor.getColumnIndex(IS_DEF)) == 1);
                tabData.setImageType(cursor.getInt(cursor.getColumnIndex(IMAGE_TYPE)));
                tabData.setEmojiType(cursor.getInt(cursor.getColumnIndex(EMOJI_TYPE)));
            }
            cursor.close();
            db.close();

            return tabData;
        }
    }

    /**
     * Epids installed for the current customer plus default packages, used by getBarDataMap to
     * decide which tabs get parsed items.
     */
    private List<String> queryUserPackageEpId() {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select " + EPID + " from " + EMOTICON_USER_PACKAGE_TABLE +
                    " where (" + CUSTOMER_ID + "=? or " + IS_DEF + "=1)";
            Cursor cursor = db.rawQuery(sql, new String[]{getCurrentCustomerId()});
            List<String> pidList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                pidList.add(cursor.getString(cursor.getColumnIndex(EPID)));
            }
            cursor.close();
            db.close();
            return pidList;
        }
    }

    /**
     * Removes only the current customer's row for this zipfolder; rows of other customers stay.
     */
    private void deleteUserPackage(String zipfolder) {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            db.delete(EMOTICON_USER_PACKAGE_TABLE, ZIP_FOLDER + "=? and " + CUSTOMER_ID + "=?", new String[]{zipfolder, getCurrentCustomerId()});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Removes every default row, whatever its customer id.
     */
    private void deleteDefaultPackage() {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            db.delete(EMOTICON_USER_PACKAGE_TABLE, IS_DEF + "=?", new String[]{String.valueOf(1)});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The first matching state row decides; no row for this epId and customer gives false.
     */
    private boolean isUpdateState(String epId) {
        synchronized (LOCK) {
            boolean isUpdate = false;
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(EMOTICON_STATE_TABLE, new String[]{IS_UPDATE},
                    EPID + "=? and " + CUSTOMER_ID + "=?",
                    new String[]{epId, getCurrentCustomerId()}, null, null, null);
            if (cursor.moveToNext()) {
                int update = cursor.getInt(cursor.getColumnIndex(IS_UPDATE));
                if (update == 1) {
                    isUpdate = true;
                } else {
                    isUpdate = false;
                }
            }

            cursor.close();
            db.close();
            return isUpdate;
        }
    }

    /**
     * String.valueOf turns a null epId into the text "null", which then matches no row.
     */
    private boolean isExist(String epId) {
        synchronized (LOCK) {
            boolean isExist = false;
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select _id from " + EMOTICON_USER_PACKAGE_TABLE + " where (" + EPID
                    + "=? and " + CUSTOMER_ID + "=?)";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(epId), getCurrentCustomerId()});
            if (cursor.moveToFirst()) {
                isExist = true;
            } else {
                isExist = false;
            }
            cursor.close();
            db.close();
            return isExist;
        }
    }

    /**
     * True when any default row exists, whatever its customer.
     */
    private boolean isDefaultExist() {
        synchronized (LOCK) {
            boolean isExist = false;
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select _id from " + EMOTICON_USER_PACKAGE_TABLE + " where " + IS_DEF + "=1";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                isExist = true;
            } else {
                isExist = false;
            }
            cursor.close();
            db.close();
            return isExist;
        }
    }

    /**
     * Runs at construction and keeps only rows that still carry a new or isupdate flag.
     */
    private void deleteState() {
        synchronized (LOCK) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(EMOTICON_STATE_TABLE, NEW + "=? and " + IS_UPDATE + "=?",
                    new String[]{String.valueOf(0), String.valueOf(0)});
            db.close();
        }
    }

    /**
     * Schema of the per-customer source database at version 1; its EmoticonAvailablePackage and
     * EmoticonState tables are what the migration queries read.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            String EMOTICON_TAB_TABLE = "create table EmoticonTab (_id INTEGER PRIMARY KEY AUTOINCREMENT,epId TEXT UNIQUE)";
            sqLiteDatabase.execSQL(EMOTICON_TAB_TABLE);

            String EMOTICON_AVAILABLE_PACKAGE_TABLE = "create table EmoticonAvailablePackage (_id INTEGER PRIMARY KEY AUTOINCREMENT,latestVersion TEXT,epId TEXT UNIQUE,name TEXT,enable INTEGER,new INTEGER,owned INTEGER,zipId TEXT,gid TEXT,cid TEXT,lid TEXT,zipfolder TEXT UNIQUE,isdef INTEGER ,isupdate INTEGER)";
            sqLiteDatabase.execSQL(EMOTICON_AVAILABLE_PACKAGE_TABLE);

            String EMOTICON_USER_PACKAGE_TABLE = "create table EmoticonUserPackage (_id INTEGER PRIMARY KEY AUTOINCREMENT,localVersion TEXT,epId TEXT UNIQUE,name TEXT,zipfolder TEXT UNIQUE,imagetype INTEGER,emojitype INTEGER,isdef INTEGER)";
            sqLiteDatabase.execSQL(EMOTICON_USER_PACKAGE_TABLE);

            String EMOTICON_STATE_TABLE = "create table EmoticonState (_id INTEGER PRIMARY KEY AUTOINCREMENT,epId TEXT UNIQUE,new INTEGER)";
            sqLiteDatabase.execSQL(EMOTICON_STATE_TABLE);

            String EMOTICION_TABLE = "create table Emoticon (_id INTEGER PRIMARY KEY AUTOINCREMENT,epId TEXT,name TEXT,zipfolder TEXT,thumb TEXT,image TEXT,stbstaticimage TEXT,bigimage TEXT,sound TEXT)";
            sqLiteDatabase.execSQL(EMOTICION_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }

    /**
     * Schema of Emoticon.db. User package and state rows carry a customerId and have no UNIQUE
     * constraints, so one package can be stored once per customer, while tab rows stay unique by
     * epId and zipfolder.
     */
    public static class EmoticonDatabaseHelper extends SQLiteOpenHelper {
        public EmoticonDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            String EMOTICON_TAB_TABLE = "create table EmoticonTab (_id INTEGER PRIMARY KEY AUTOINCREMENT,epId TEXT UNIQUE,zipfolder TEXT UNIQUE,gid TEXT,cid TEXT,lid TEXT)";
            sqLiteDatabase.execSQL(EMOTICON_TAB_TABLE);

            String EMOTICON_USER_PACKAGE_TABLE = "create table EmoticonUserPackage (_id INTEGER PRIMARY KEY AUTOINCREMENT,customerId TEXT,localVersion TEXT,epId TEXT,name TEXT,zipfolder TEXT,imagetype INTEGER,emojitype INTEGER,isdef INTEGER)";
            sqLiteDatabase.execSQL(EMOTICON_USER_PACKAGE_TABLE);

            String EMOTICON_STATE_TABLE = "create table EmoticonState (_id INTEGER PRIMARY KEY AUTOINCREMENT,customerId TEXT,epId TEXT,zipfolder TEXT,new INTEGER,isupdate INTEGER)";
            sqLiteDatabase.execSQL(EMOTICON_STATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }
}
