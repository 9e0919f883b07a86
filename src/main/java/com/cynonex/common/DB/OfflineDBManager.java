/*
 * Keeps up to three downloaded song-catalog SQLite files, named by md5 in the directory given by
 * EvFilePath.getDBFileDir(), and answers song, singer, song-type and company queries against the
 * one currently open. A SharedPreferences file holds a comma-separated md5 list under "dblist",
 * plus a last-used timestamp under each md5 key; the constructor, addDBFile and getCurDBFileName
 * prune and rank entries by these timestamps. A singleton is built by initOfflineDBManager, whose
 * constructor picks the most recent file and calls initialize to open it read-only through
 * DBHelper. Each public query builds a SQL suffix from request params, runs it through
 * ExecSqlStatement and maps cursor rows by column position. The database handle, context and paths
 * are static, so they are shared by every instance until close or finalize releases them.
 */
package com.cynonex.common.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.data.AppData;
import com.cynonex.common.data.SingerInfo;
import com.cynonex.common.data.SongInfo;
import com.cynonex.common.data.SongTypeInfo;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvXZip;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineDBManager {

    private final static String TAG = OfflineDBManager.class.getSimpleName();

    /**
     * Separates md5 names inside the list stored under SHARE_MAIN_KEY.
     */
    private static final String DIV_STRING = ",";
    /**
     * SharedPreferences file name; besides the list key it holds one long timestamp per md5 name.
     */
    private static final String SHARE_PATH_STRING = "offlinedb_share";
    private static final String SHARE_MAIN_KEY = "dblist";
    /**
     * Prefix of the app-private databases directory built in the constructor.
     */
    private static final String BASE_PATH = "/data/data/";

    /** 从sd卡里去获取最新的数据库文件。 */
    private static final boolean GET_DBFILE_FROM_SDCARD_ENABLE = true;

    /**
     * Helper that opens the current file; it is replaced whenever initialize or ExecSqlStatement
     * switches to another file.
     */
    private DBHelper m_Helper = null;

    /**
     * addDBFile evicts the entry with the smallest timestamp once this many existing files are
     * listed, so that adding one more brings the count back to this number.
     */
    private static final int MAX_DB_FILE_NUM = 3;

    /**
     * Absolute path of the file initialize opens; getDBFullPath resolves it in the external DB
     * directory.
     */
    private static String m_db_fullpath_name = BASE_PATH;

    /**
     * Directory that downloaded archives are unpacked into; the constructor sets it to the same
     * external DB directory.
     */
    private static String m_db_path_tmp_for_load = BASE_PATH;

    /**
     * App-private databases directory; private copies named md5.db are deleted from here when an
     * entry is pruned.
     */
    private static String m_db_dir = BASE_PATH;
    /**
     * Static, so the open database outlives the instance that opened it and is seen by every
     * instance.
     */
    private static SQLiteDatabase m_SQLiteDatabase = null;
    private static Context m_context = null;

    private static OfflineDBManager m_Instance = null;
    private static boolean m_inited = false;
    /**
     * File name with its ".db" suffix; getDBMd5 strips the suffix to get the md5.
     */
    private String m_curDBFileName = null;
    /**
     * Name of the file last opened successfully; initialize restores m_curDBFileName from it on
     * failure, and getCurDBFileName and ExecSqlStatement fall back to it.
     */
    private String m_lastDBFileName = null;

    private final static String TABLE_COMPANY_NAME = "Company";

    private final static String TABLE_SINGER_NAME = "singer";

    private final static String TABLE_SONGTYPE_NAME = "songtype";

    private final static String TABLE_SONG_NAME = "song";

    private final static String COL_COMPANY_ID = "id";
    /**
     * Singer category value; getSingerStatement matches it against the ids returned by
     * getRealType.
     */
    private final static String COL_SINGER_TYPEID = "type";// 歌手分类信息
    private static final String COL_SINGER_HOTRATE = "hotrate";
    private static final String COL_SINGERNAME = "name";
    private static final String COL_SINGERNAMEJP = "namejp";

    private static final String COL_SONG_HOTRATE = "hotrate";
    private final static String COL_SONGTYPE_TABLENAME = "tablename";
    private final static String COL_SONGTYPE_TYPE = "type";
    private final static String COL_SONGID = "id";
    private final static String COL_SONGNAME = "songname";
    private final static String COL_SONGPY = "songnamejp";
    /**
     * A song row carries up to four singer ids; getSongStatement matches a requested singer
     * against any of the four columns.
     */
    private final static String COL_SONG_SINGERID0 = "singerid0";
    private final static String COL_SONG_SINGERID1 = "singerid1";
    private final static String COL_SONG_SINGERID2 = "singerid2";
    private final static String COL_SONG_SINGERID3 = "singerid3";

    /**
     * Stores the context statically and creates the three directories. It opens a database only
     * when checkShareInfo finds at least one listed file that still exists, in which case
     * m_curDBFileName has already been set to the newest one.
     */
    public OfflineDBManager(Context context) {
        m_context = context;
        m_curDBFileName = null;
        // Needs a non-null context; getInstance can reach this with a null static context if
        // initOfflineDBManager never ran, and the call here then throws.
        m_db_dir = BASE_PATH + m_context.getPackageName() + "/databases/";
        m_db_path_tmp_for_load = getDBDirInSDCard();
        EvFilePath.makeDir(m_db_dir);
        EvFilePath.makeDir(m_db_dir + "temp/");
        EvFilePath.makeDir(m_db_path_tmp_for_load);
        if (checkShareInfo()) {
            m_db_fullpath_name = getDBFullPath(m_curDBFileName);
            initialize();
        }
    }

    /**
     * Ignores a null context. Resetting m_inited first means initialize in the new constructor
     * skips its close step, so a static database still open from an earlier instance is not closed
     * there.
     */
    public static void initOfflineDBManager(Context context) {
        if (context != null) {
            m_inited = false;
            m_Instance = new OfflineDBManager(context);
        }
    }

    /**
     * After this, getInstance rebuilds the manager from the last stored context.
     */
    public static void finiOfflineDBManager() {
        if (m_Instance != null) {
            m_Instance.close();
        }
        m_Instance = null;
    }

    /**
     * Lazily builds the manager from the static context, so initOfflineDBManager must have run at
     * least once before.
     */
    public static OfflineDBManager getInstance() {
        if (m_Instance == null) {
            EvLog.v("OfflineDBManager has not been inited!!!,to reinit");
            m_Instance = new OfflineDBManager(m_context);
        }
        return m_Instance;
    }

    /**
     * Opens m_curDBFileName, or the file chosen by getCurDBFileName, and on success records it as
     * the last good file and stamps its timestamp as now. Returns false when no file name can be
     * found.
     */
    private boolean initialize() {

        boolean bResult = false;

        // Falls back in order to the last good name, then to the listed file with the largest
        // timestamp.
        if (m_curDBFileName == null) {
            m_curDBFileName = getCurDBFileName();
            m_db_fullpath_name = getDBFullPath(m_curDBFileName);
        }

        EvLog.v(TAG, "initialize: m_db_fullpath_name="+m_db_fullpath_name+",m_curDBFileName="+m_curDBFileName);

        // Copies are taken because close() below clears m_curDBFileName, while the name is still
        // needed to open and stamp the file.
        String tmp_db_full_name = m_db_fullpath_name;

        String tmp_curDBFileName = m_curDBFileName;

        if (tmp_curDBFileName == null || tmp_curDBFileName.length() == 0) {
            m_inited = false;
            EvLog.w(TAG, "m_curDBFileName is null!!!");
            return bResult;
        }

        if (copyDBFileFromSDCardToMem(tmp_curDBFileName) == false) {
            return bResult;
        }

        // When switching from an already opened file, close() releases both the static database
        // and the helper and clears m_inited, so the next check builds a fresh helper.
        if (m_inited && m_SQLiteDatabase != null) {
            close();
        }

        if ((m_Helper == null) || m_inited) {
            m_Helper = new DBHelper(m_context, tmp_db_full_name, null, 1);
        }

        // Skipped when a static database is still open, in which case that handle is kept.
        if (m_SQLiteDatabase == null) {
            m_SQLiteDatabase = m_Helper.getReadableDatabase();
            m_SQLiteDatabase.setLockingEnabled(false);
        }

        // Stamping the timestamp here ranks this file as most recent for checkShareInfo and
        // getCurDBFileName the next time they run.
        if (m_Helper != null && m_SQLiteDatabase != null) {
            EvLog.v("OfflineDBManager init ok! m_curDBFileName=" + m_SQLiteDatabase.getPath());
            m_lastDBFileName = tmp_curDBFileName;
            m_curDBFileName = m_lastDBFileName;
            m_inited = true;
            updateShareInfo(tmp_curDBFileName);
            bResult = true;
        } else {
            EvLog.w("OfflineDBManager init fail,");
            // Restores the previous good name so later queries keep pointing at a known file.
            m_curDBFileName = m_lastDBFileName;
            bResult = false;
        }

        return bResult;
    }

    /**
     * Closes the static database when an instance is collected, unless a newer instance now owns
     * it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (m_Instance != null) {
            return;
        }
        if (m_SQLiteDatabase != null) {
            m_SQLiteDatabase.close();
            m_SQLiteDatabase = null;
        }
        m_curDBFileName = null;
        m_inited = false;
        EvLog.w("finalize:OfflineDBManager close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }
    
    /**
     * Releases the shared database and helper and clears m_curDBFileName and m_inited under the
     * instance lock. m_lastDBFileName is kept, so the next query's checkSqliteNoInited reopens
     * that file through initialize.
     */
    public void close() {
        synchronized (this) {
            EvLog.w("OfflineDBManager close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if (m_SQLiteDatabase != null) {
                m_SQLiteDatabase.close();
                m_SQLiteDatabase = null;
            }
            if (m_Helper != null) {
                m_Helper.close();
                m_Helper = null;
            }
            m_curDBFileName = null;
            m_inited = false;
        }
    }

    /**
     * Switches to the given file name, expected in the form md5.db. With bNeedAddToDB it is first
     * registered in the stored list, which may evict the oldest file, then initialize opens and
     * stamps it. A null name is only logged.
     */
    public void updateOfflineDBFile(String filename, boolean bNeedAddToDB) {
        if (filename == null) {
            EvLog.w(TAG, "filename is null!!!");
        } else {
            if (bNeedAddToDB) {
                addDBFile(filename);
            }
            m_curDBFileName = filename;
            m_db_fullpath_name = getDBFullPath(m_curDBFileName);
            initialize();
        }
    }

    /**
     * Turns a download into md5.db in the external DB directory. When bNeedToUnZip is set, the
     * archive is extracted into the load directory and deleted, and the file song.db inside it is
     * the one renamed. Otherwise the downloaded file itself is renamed. It does not touch the
     * stored list or the open database, and it returns false only when the rename fails.
     */
    public boolean unzipFile(String downloadedFilePath, String md5, boolean bNeedToUnZip) {
        String md5Name = md5 + ".db";
        String tmp_old = null;
        String tmp_new = null;
        if (bNeedToUnZip) {
            if (m_db_path_tmp_for_load == null) {
                m_db_path_tmp_for_load = getDBDirInSDCard();
            }
            EvXZip.UnZipFolder(downloadedFilePath, m_db_path_tmp_for_load);
            EvFile.delete(downloadedFilePath);
            tmp_old = m_db_path_tmp_for_load + "song.db";
        } else {
            tmp_old = downloadedFilePath;
        }
        tmp_new = getDBPathInSDCardWithDBName(md5Name);
        if (!EvFile.rename(tmp_old, tmp_new)) {
            EvLog.w(TAG, "rename fail!!!");
            return false;
        }
        @SuppressWarnings("unused")
        String newPath = getDBPathInMemWithDBName(md5Name);
        return true;
    }

    /**
     * 获取临时文件下载目录
     */
    public String getOfflineDBLoadPath() {
        // Recomputed lazily if the field was cleared.
        if (m_db_path_tmp_for_load == null) {
            m_db_path_tmp_for_load = getDBDirInSDCard();
        }
        return m_db_path_tmp_for_load;
    }

    /**
     * Cuts the current file name at its first dot, so "abc.db" gives "abc"; returns null when no
     * file is current.
     */
    public String getDBMd5() {
        return getFileNameWithoutSuffix(m_curDBFileName);
    }

    /**
     * Returns false for an empty md5, or when that md5 is already listed and its file exists. In
     * that second case it also switches to and opens that file. Returns true otherwise, including
     * when nothing is stored yet.
     */
    public boolean isNewVersion(String md5) {
        boolean bResult = true;
        if (md5 == null || md5.length() == 0) {
            EvLog.w(TAG, "param is null!!!");
            return false;
        }

        String dblistString = getSharedPreferencesStringValue(SHARE_MAIN_KEY);
        if (dblistString != null && dblistString.length() > 0) {
            String[] dblist = dblistString.split(DIV_STRING);
            for (int i = 0; i < dblist.length; i++) {
                if (dblist[i].equals(md5) && checkFileExistWithMD5(dblist[i])) {
                    m_curDBFileName = dblist[i] + ".db";
                    m_db_fullpath_name = getDBFullPath(m_curDBFileName);
                    initialize();
                    return false;
                }
            }
        } else {
            EvLog.w(TAG, "no db saved!!!");
        }
        return bResult;
    }

    /**
     * Order: the current name, then the last good name, then the existing listed file with the
     * largest timestamp. Listed entries whose external file is gone lose their timestamp and
     * private copy, but the list itself is not rewritten here. Example: list "a,b" with timestamps
     * 100 and 200 returns "b.db" without storing it in m_curDBFileName.
     */
    private String getCurDBFileName() {
        if (m_curDBFileName != null) {
            return m_curDBFileName;
        }
        if (m_lastDBFileName != null) {
            m_curDBFileName = m_lastDBFileName;
            return m_curDBFileName;
        }
        String dblistString = getSharedPreferencesStringValue(SHARE_MAIN_KEY);
        String tmpDBFile = null;
        if (dblistString.length() > 0) {
            long LRU_num = -1;
            String[] dblist = dblistString.split(DIV_STRING);
            for (int i = 0; i < dblist.length; i++) {
                if (!checkFileExistWithMD5(dblist[i])) {
                    removeSharedPreferencesValue(dblist[i]);
                    deleteDBFileInMemWithMD5(dblist[i]);
                } else {
                    long tmp = getSharedPreferencesLongValue(dblist[i]);
                    // -1 marks that nothing has been picked yet, so the first existing entry is
                    // always taken. After that only a strictly larger timestamp replaces it, so on
                    // a tie the earlier entry wins.
                    if (LRU_num == -1 || tmp > LRU_num) {
                        LRU_num = tmp;
                        tmpDBFile = dblist[i];
                    }
                }
            }
            if (tmpDBFile != null) {
                return tmpDBFile + ".db";
            }
        }
        m_curDBFileName = null;
        return m_curDBFileName;
    }

    /**
     * Returns the upper-cased first character when it is an ASCII letter, otherwise "#". For
     * example "zhou" gives "Z", while "1jie" and an empty string give "#".
     */
    private String getFirstChar(String pinyin) {
        if (EvStringUtil.isEmpty(pinyin))
            return "#";
        char ch = pinyin.charAt(0);
        if (ch >= 'a' && ch <= 'z')
            ch = (char) (ch - 'a' + 'A');
        if (ch >= 'A' && ch <= 'Z')
            return String.valueOf(ch);
        return "#";
    }

    /**
     * True only when the path lies under the external DB directory, where every file opened
     * through getDBFullPath is placed.
     */
    private boolean checkDBPath(String dbPath) {
        if (dbPath == null || dbPath.length() == 0) {
            return false;
        }
        if (dbPath.startsWith(getDBDirInSDCard()) == true) {
            return true;
        }
        return false;
    }

    /**
     * Runs a raw query under the instance lock; the caller owns and must close the returned
     * cursor. The database must already be open, which callers ensure through checkSqliteNoInited.
     * If the open file is outside the external DB directory, the file named by the current or last
     * good name is reopened there with locking enabled first. Returns null when no file name can
     * be found.
     */
    private Cursor ExecSqlStatement(String sql, String[] bindArgs) {
        synchronized (this) {
            String dbPath = m_SQLiteDatabase.getPath();
            if (!checkDBPath(dbPath)) {
                if (m_lastDBFileName == null) {
                    m_lastDBFileName = getCurDBFileName();
                    if (m_lastDBFileName == null) {
                        return null;
                    }
                    m_curDBFileName = m_lastDBFileName;
                    m_db_fullpath_name = getDBFullPath(m_curDBFileName);
                }
                m_db_fullpath_name = getDBFullPath(m_curDBFileName);
                m_Helper = new DBHelper(m_context, m_db_fullpath_name, null, 1);
                m_SQLiteDatabase = m_Helper.getReadableDatabase();
                m_SQLiteDatabase.setLockingEnabled(true);
            }
            return m_SQLiteDatabase.rawQuery(sql, bindArgs);
        }
    }

    private boolean checkTableExist(String tableName) {
        boolean bResult = false;
        if (tableName == null || tableName.length() <= 0) {
            return bResult;
        }

        if (checkSqliteNoInited()) {
            return bResult;
        }

        // sqlite_master lists one row per schema object, so the count is 1 when a table of that
        // name exists and 0 when it does not; the name is bound, not inlined.
        String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
        Cursor cursor = ExecSqlStatement(sql, new String[] { tableName });
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                int value = Integer.valueOf(cursor.getString(0));
                if (value > 0) {
                    bResult = true;
                }
            }
            cursor.close();
        }
        if (!bResult) {
            EvLog.w(TAG, "table [" + tableName + "] is not exist!!!");
        }
        return bResult;
    }

    /**
     * Inverted sense: returns true when the database is not usable. When no database or helper is
     * open it tries initialize once, so any query can trigger lazy opening.
     */
    private boolean checkSqliteNoInited() {
        synchronized (this) {
            if (m_SQLiteDatabase == null || m_Helper == null) {
                initialize();
                if (m_SQLiteDatabase == null || m_Helper == null || !m_inited) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads the first column of the first Company row. Returns null when the table is missing or
     * empty.
     */
    private String queryCompanyID() {
        String companyId = null;
        if (!checkTableExist(TABLE_COMPANY_NAME)) {
            return companyId;
        }
        String statement = "select * from " + TABLE_COMPANY_NAME;

        Cursor cursor = ExecSqlStatement(statement, new String[] {});
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                companyId = cursor.getString(0);
            }
            cursor.close();
        }
        return companyId;
    }

    public String getCompanyID() {
        return queryCompanyID();
    }

    /**
     * Returns {typeId, table name} by looking up the songtype row whose type equals params.typeId.
     * Slot 1 stays null when no row matches, and checkTableExist then rejects that null name in
     * the caller. Returns null when the database is unusable, the songtype table is missing or the
     * query fails.
     */
    private String[] getSongTableName(AppData.RequestSongParam params) {
        String[] retStr = new String[2];
        if (checkSqliteNoInited()) {
            return null;
        }
        if (!checkTableExist(TABLE_SONGTYPE_NAME)) {
            return null;
        }
        retStr[0] = params.typeId;

        String statement = "select " + COL_SONGTYPE_TABLENAME + " from " + TABLE_SONGTYPE_NAME + " where " + COL_SONGTYPE_TYPE
                + "=?";

        Cursor cursor = ExecSqlStatement(statement, new String[] { params.typeId });
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                retStr[1] = cursor.getString(0);
            }
            cursor.close();

        } else {
            return null;
        }
        return retStr;
    }

    /**
     * Counts every row matching the filters, with no limit clause, in the main song table or in
     * the table registered for params.typeId. Returns -1 for null params, a failed type lookup, an
     * unusable database, a missing table or a null cursor.
     */
    public int getSongInfosCount(AppData.RequestSongParam params){
        int retCount = -1;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retCount;
        }
        String[] retStr = null;
        String tableName = TABLE_SONG_NAME;
        // getSongStatement fills bind args from index 0 upward: at most four for name or search
        // key, plus one for pinyin.
        String[] values = new String[5];
        if (params != null && params.typeId != null && params.typeId.length() > 0) {
            retStr = getSongTableName(params);
            if (retStr == null) {
                return retCount;
            }
            tableName = retStr[1];
        }
        String statement = "select * from " + tableName;
        if (checkSqliteNoInited()) {
            return retCount;
        }
        if (!checkTableExist(tableName)) {
            return retCount;
        }
        statement += getSongStatement(params, values,false);
        String[] values_new = null;
        int count = 0;
        // Bind args must form a non-null prefix. For example, songName alone sets slots 0 and 1,
        // so count is 2 and a two-element array is passed. With no LIKE filters an empty array is
        // used.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                count++;
            } else {
                break;
            }
        }
        if (count > 0) {
            if (count == values.length) {
                values_new = values;
            } else {
                values_new = new String[count];
                for (int i = 0; i < count; i++) {
                    values_new[i] = values[i];
                }
            }
        } else {
            values_new = new String[] {};
        }

        Cursor cursor = ExecSqlStatement(statement, values_new);
        if (cursor != null) {
            cursor.moveToFirst();
            retCount = cursor.getCount();
            cursor.close();
        } 
        return retCount;
    }
    
    /**
     * Returns one page of rows, limited by startPos and requestNum and ordered by hotrate. Columns
     * are mapped by position: 0 id, 1 name, 2 pinyin, 7 singer name, 8 hotrate and 9 under
     * "IsGrand", with the requested type id added to each map. Null params, an unusable database
     * or a missing table return null, while a failed type lookup or a null cursor gives an empty
     * list.
     */
    public List<Map<String, String>> getSongInfosMapList(AppData.RequestSongParam params) {
        List<Map<String, String>> retList = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retList;
        }

        String[] retStr = null;
        String tableName = TABLE_SONG_NAME;
        String[] values = new String[5];
        String tableType = null;
        if (params != null && params.typeId != null && params.typeId.length() > 0) {
            retStr = getSongTableName(params);
            if (retStr == null) {
                return new ArrayList<Map<String, String>>();
            }
            tableType = retStr[0];
            tableName = retStr[1];
        }

        String statement = "select * from " + tableName;
        if (checkSqliteNoInited()) {
            return retList;
        }
        if (!checkTableExist(tableName)) {
            return retList;
        }

        statement += getSongStatement(params, values);

        String[] values_new = null;
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                count++;
            } else {
                break;
            }
        }
        if (count > 0) {
            if (count == values.length) {
                values_new = values;
            } else {
                values_new = new String[count];
                for (int i = 0; i < count; i++) {
                    values_new[i] = values[i];
                }
            }
        } else {
            values_new = new String[] {};
        }

        Cursor cursor = ExecSqlStatement(statement, values_new);
        if (cursor != null) {
            retList = new ArrayList<Map<String, String>>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Map<String, String> tmpData = new HashMap<String, String>();
                tmpData.put("songid", cursor.getString(0));
                tmpData.put("songname", cursor.getString(1));
                tmpData.put("songpy", cursor.getString(2));
                tmpData.put("songstername", cursor.getString(7));
                tmpData.put("hotrate", cursor.getString(8));
                tmpData.put("IsGrand", cursor.getString(9));
                tmpData.put("songtypeid", tableType);
                retList.add(tmpData);
                cursor.moveToNext();
            }
            cursor.close();

        } 
        if (retList == null) {
            retList = new ArrayList<Map<String, String>>();
        }
        return retList;
    }

    /**
     * Same paged query as getSongInfosMapList, mapped into SongInfo with columns 3 to 6 as the
     * four singer ids. Only null params give null; every other failure gives an empty list.
     */
    public ArrayList<SongInfo> getSongInfos(AppData.RequestSongParam params) {
        ArrayList<SongInfo> retList = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retList;
        }
        String[] retStr = null;
        String tableType = null;
        String tableName = TABLE_SONG_NAME;
        String[] values = new String[5];

        if (params != null && params.typeId != null && params.typeId.length() > 0) {
            retStr = getSongTableName(params);
            if (retStr == null) {
                return new ArrayList<SongInfo>();
            }
            tableType = retStr[0];
            tableName = retStr[1];
        }
        String statement = "select * from " + tableName;
        if (checkSqliteNoInited()) {
            return new ArrayList<SongInfo>();
        }
        if (!checkTableExist(tableName)) {
            return new ArrayList<SongInfo>();
        }
        statement += getSongStatement(params, values);
        String[] values_new = null;
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                count++;
            } else {
                break;
            }
        }
        if (count > 0) {
            if (count == values.length) {
                values_new = values;
            } else {
                values_new = new String[count];
                for (int i = 0; i < count; i++) {
                    values_new[i] = values[i];
                }
            }
        } else {
            values_new = new String[] {};
        }

        Cursor cursor = ExecSqlStatement(statement, values_new);
        if (cursor != null) {
            retList = new ArrayList<SongInfo>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SongInfo tmpInfo = new SongInfo();
                tmpInfo.songId = cursor.getString(0);
                tmpInfo.songName = cursor.getString(1);
                tmpInfo.songJP = cursor.getString(2);
                tmpInfo.singerId0 = cursor.getInt(3);
                tmpInfo.singerId1 = cursor.getInt(4);
                tmpInfo.singerId2 = cursor.getInt(5);
                tmpInfo.singerId3 = cursor.getInt(6);
                tmpInfo.singerName = cursor.getString(7);
                tmpInfo.hotrate = cursor.getInt(8);
                tmpInfo.pftype = cursor.getInt(9);
                // The kp flag is derived from pftype: 2 or 3 give "8", every other value gives
                // "0". For example pftype 3 gives kp "8".
                if (tmpInfo.pftype == 2 || tmpInfo.pftype == 3) {
                    tmpInfo.kp = "8";
                } else {
                    tmpInfo.kp = "0";
                }
                retList.add(tmpInfo);
                cursor.moveToNext();
            }
            cursor.close();

        } 
        if (retList == null) {
            retList = new ArrayList<SongInfo>();
        }
        return retList;
    }

    /**
     * Runs the filtered query twice: first without a limit, to return the total match count, then
     * with the page limit to append that page's rows to retList. Returns -1 on null arguments or
     * any lookup failure. Rows can still be appended when the count query's cursor was null, in
     * which case -1 is returned anyway.
     */
    public int getSongInfosMapList(AppData.RequestSongParam params, List<Map<String, String>> retList) {
        int retVal = -1;
        if (params == null || retList == null) {
            EvLog.w(TAG, "params is null!!!");
            return retVal;
        }
        String[] retStr = null;
        String tableName = TABLE_SONG_NAME;
        String[] values = new String[5];
        String tableType = null;
        if (params != null && params.typeId != null && params.typeId.length() > 0) {
            retStr = getSongTableName(params);
            if (retStr == null) {
                return retVal;
            }
            tableType = retStr[0];
            tableName = retStr[1];
        }
        String tag = "select * from ";
        String statement = tag + tableName;
        if (checkSqliteNoInited()) {
            return retVal;
        }
        if (!checkTableExist(tableName)) {
            return retVal;
        }
        statement += getSongStatement(params, values,false);
        String[] values_new = null;
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                count++;
            } else {
                break;
            }
        }
        if (count > 0) {
            if (count == values.length) {
                values_new = values;
            } else {
                values_new = new String[count];
                for (int i = 0; i < count; i++) {
                    values_new[i] = values[i];
                }
            }
        } else {
            values_new = new String[] {};
        }

        Cursor cursor = ExecSqlStatement(statement, values_new);
        if (cursor != null) {
            cursor.moveToFirst();
            retVal = cursor.getCount();
            cursor.close();
        }

        // A fresh array is used because getSongStatement writes into the one it is given.
        values = new String[5];
        tag = "select * from ";
        statement = tag + tableName;
        statement += getSongStatement(params, values);
        count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                count++;
            } else {
                break;
            }
        }
        if (count > 0) {
            if (count == values.length) {
                values_new = values;
            } else {
                values_new = new String[count];
                for (int i = 0; i < count; i++) {
                    values_new[i] = values[i];
                }
            }
        } else {
            values_new = new String[] {};
        }

        cursor = ExecSqlStatement(statement, values_new);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Map<String, String> tmpData = new HashMap<String, String>();
                tmpData.put("songid", cursor.getString(0));
                tmpData.put("songname", cursor.getString(1));
                tmpData.put("songpy", cursor.getString(2));
                tmpData.put("songstername", cursor.getString(7));
                tmpData.put("hotrate", cursor.getString(8));
                tmpData.put("IsGrand", cursor.getString(9));
                tmpData.put("songtypeid", tableType);
                retList.add(tmpData);
                cursor.moveToNext();
            }
            cursor.close();

        } 
        return retVal;
    }

    /**
     * SongInfo counterpart of the method above: it returns the total match count and appends the
     * current page to retList, with kp derived from pftype the same way as in getSongInfos.
     */
    public int getSongInfos(AppData.RequestSongParam params, ArrayList<SongInfo> retList) {
        int retVal = -1;
        if (params == null || retList == null) {
            EvLog.w(TAG, "params is null!!!");
            return retVal;
        }
        String[] retStr = null;
        String tableType = null;
        String tableName = TABLE_SONG_NAME;
        String[] values = new String[5];

        if (params != null && params.typeId != null && params.typeId.length() > 0) {
            retStr = getSongTableName(params);
            if (retStr == null) {
                return retVal;
            }
            tableType = retStr[0];
            tableName = retStr[1];
        }
        String tag = "select * from ";
        String statement = tag + tableName;
        if (checkSqliteNoInited()) {
            return retVal;
        }
        if (!checkTableExist(tableName)) {
            return retVal;
        }
        statement += getSongStatement(params, values,false);
        String[] values_new = null;
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                count++;
            } else {
                break;
            }
        }
        if (count > 0) {
            if (count == values.length) {
                values_new = values;
            } else {
                values_new = new String[count];
                for (int i = 0; i < count; i++) {
                    values_new[i] = values[i];
                }
            }
        } else {
            values_new = new String[] {};
        }

        Cursor cursor = ExecSqlStatement(statement, values_new);
        if (cursor != null) {
            cursor.moveToFirst();
            retVal = cursor.getCount();
            cursor.close();
        }
        
        values = new String[5];
        tag = "select * from ";
        statement = tag + tableName;
        statement += getSongStatement(params, values);
        count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                count++;
            } else {
                break;
            }
        }
        if (count > 0) {
            if (count == values.length) {
                values_new = values;
            } else {
                values_new = new String[count];
                for (int i = 0; i < count; i++) {
                    values_new[i] = values[i];
                }
            }
        } else {
            values_new = new String[] {};
        }

        cursor = ExecSqlStatement(statement, values_new);
        if (cursor != null) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SongInfo tmpInfo = new SongInfo();
                tmpInfo.songId = cursor.getString(0);
                tmpInfo.songName = cursor.getString(1);
                tmpInfo.songJP = cursor.getString(2);
                tmpInfo.singerId0 = cursor.getInt(3);
                tmpInfo.singerId1 = cursor.getInt(4);
                tmpInfo.singerId2 = cursor.getInt(5);
                tmpInfo.singerId3 = cursor.getInt(6);
                tmpInfo.singerName = cursor.getString(7);
                tmpInfo.hotrate = cursor.getInt(8);
                tmpInfo.pftype = cursor.getInt(9);
                if (tmpInfo.pftype == 2 || tmpInfo.pftype == 3) {
                    tmpInfo.kp = "8";
                } else {
                    tmpInfo.kp = "0";
                }
                retList.add(tmpInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return retVal;
    }
    
    /**
     * Looks the id up only in the main song table and maps the first match. kp is not set here,
     * unlike the list methods. Returns null for an empty id, an unusable database or no match.
     */
    public SongInfo getSongInfoWithSongId(String songId) {
        SongInfo retInfo = null;
        if (songId == null || songId.length() == 0) {
            return retInfo;
        }
        String tableName = TABLE_SONG_NAME;
        String tag = "select * from ";
        String statement = tag + tableName + " where " + COL_SONGID + "=?";
        if (checkSqliteNoInited()) {
            return retInfo;
        }
        if (!checkTableExist(tableName)) {
            return retInfo;
        }
        Cursor cursor = ExecSqlStatement(statement, new String[] { songId });
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                retInfo = new SongInfo();
                retInfo.songId = cursor.getString(0);
                retInfo.songName = cursor.getString(1);
                retInfo.songJP = cursor.getString(2);
                retInfo.singerId0 = cursor.getInt(3);
                retInfo.singerId1 = cursor.getInt(4);
                retInfo.singerId2 = cursor.getInt(5);
                retInfo.singerId3 = cursor.getInt(6);
                retInfo.singerName = cursor.getString(7);
                retInfo.hotrate = cursor.getInt(8);
                retInfo.pftype = cursor.getInt(9);
            }
            cursor.close();
        }

        if (retInfo == null) {
            EvLog.w(TAG, "Song with songId = " + songId + " not found!!!");
        }
        return retInfo;
    }

    /**
     * Filters the singer table, then splits rows into those whose pinyin starts with an ASCII
     * letter and the rest, including empty pinyin, and lets sort merge them. Returns null for null
     * params, an unusable database, a missing table or a null cursor.
     */
    public ArrayList<SingerInfo> getSingerInfos(AppData.RequestSingerParam params) {
        ArrayList<SingerInfo> retList = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retList;
        }

        ArrayList<SingerInfo> tmpList = new ArrayList<SingerInfo>();
        ArrayList<SingerInfo> tmpList1 = new ArrayList<SingerInfo>();

        String statement = "select * from " + TABLE_SINGER_NAME;
        // Up to two bind args for the search key, plus one for hotRate placed right after them.
        String[] values = new String[3];

        if (checkSqliteNoInited()) {
            return retList;
        }
        if (!checkTableExist(TABLE_SINGER_NAME)) {
            return retList;
        }

        statement += getSingerStatement(params, values);

        Cursor cursor = null;

        int valueCount = 0;
        while (valueCount < values.length && values[valueCount] != null) {
            valueCount++;
        }
        String[] values_new = new String[valueCount];
        System.arraycopy(values, 0, values_new, 0, valueCount);
        cursor = ExecSqlStatement(statement, values_new);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SingerInfo tmpSingerInfo = new SingerInfo();
                tmpSingerInfo.singerId = cursor.getString(0);
                tmpSingerInfo.singerName = cursor.getString(1);
                tmpSingerInfo.singerNameJP = cursor.getString(2);
                tmpSingerInfo.singerType = cursor.getString(3);
                tmpSingerInfo.singerHotrate = cursor.getString(4);

                // The same letter test as getFirstChar: this split guarantees that every entry in
                // tmpList1 maps to "#" there.
                if (EvStringUtil.isEmpty(tmpSingerInfo.singerNameJP)) {
                    tmpList1.add(tmpSingerInfo);// 拼音为空
                } else {
                    char ch = tmpSingerInfo.singerNameJP.charAt(0);
                    if (ch >= 'a' && ch <= 'z') {
                        ch = (char) (ch - 'a' + 'A');
                    }
                    if (ch >= 'A' && ch <= 'Z') {
                        tmpList.add(tmpSingerInfo);
                    } else {
                        tmpList1.add(tmpSingerInfo);
                    }
                }

                cursor.moveToNext();
            }
            cursor.close();
            retList = sort(tmpList, tmpList1);

        }
        return retList;
    }
    
    /**
     * Reads every songtype row; getSongTypeStatement adds nothing after the ";". Columns 0, 1, 3
     * and 4 are mapped and column 2 is skipped. Returns null only for null params, an unusable
     * database or a missing table.
     */
    public List<Map<String, String>> getSongTypeInfos(AppData.RequestSongTypeParam params) {
        List<Map<String, String>> retList = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retList;
        }
        String tag = "select * from ";

        String statement = tag + TABLE_SONGTYPE_NAME + ";";

        if (checkSqliteNoInited()) {
            return retList;
        }
        if (!checkTableExist(TABLE_SONGTYPE_NAME)) {
            return retList;
        }
        statement += getSongTypeStatement(params);

        Cursor cursor = ExecSqlStatement(statement, new String[] {});
        if (cursor != null) {
            retList = new ArrayList<Map<String, String>>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Map<String, String> tmpData = new HashMap<String, String>();
                tmpData.put("id", cursor.getString(0));
                tmpData.put("s", cursor.getString(1));
                tmpData.put("flag", cursor.getString(3));
                tmpData.put("typecode", cursor.getString(4));
                retList.add(tmpData);
                cursor.moveToNext();
            }
            cursor.close();

        } 
        if (retList == null) {
            retList = new ArrayList<Map<String, String>>();
        }

        return retList;
    }
    
    /**
     * Same rows and column positions as getSongTypeInfos, filled into SongTypeInfo objects.
     */
    public ArrayList<SongTypeInfo> getSongTypeInfoList(AppData.RequestSongTypeParam params) {
        ArrayList<SongTypeInfo> retList = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retList;
        }
        String tag = "select * from ";

        String statement = tag + TABLE_SONGTYPE_NAME + ";";

        if (checkSqliteNoInited()) {
            return retList;
        }
        if (!checkTableExist(TABLE_SONGTYPE_NAME)) {
            return retList;
        }
        statement += getSongTypeStatement(params);

        Cursor cursor = ExecSqlStatement(statement, new String[] {});
        if (cursor != null) {
            retList = new ArrayList<SongTypeInfo>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SongTypeInfo tmpData = new SongTypeInfo();
                tmpData.typeId = cursor.getString(0);
                tmpData.typeName = cursor.getString(1);
                tmpData.searchFlag = cursor.getString(3);
                tmpData.typeCode = cursor.getString(4);
                retList.add(tmpData);
                cursor.moveToNext();
            }
            cursor.close();

        } 
        if (retList == null) {
            retList = new ArrayList<SongTypeInfo>();
        }

        return retList;
    }

    /**
     * Sorts each group by pinyin, then re-sorts each run of neighbours that share a getFirstChar
     * initial by singer name. Returns the non-letter group followed by the letter group, and
     * empties both inputs. Example: pinyin "liu", "li", "zhang" sort to li, liu, zhang. The two
     * "L" entries are then ordered by name, and zhang stays alone.
     */
    private ArrayList<SingerInfo> sort(ArrayList<SingerInfo> tmpList, ArrayList<SingerInfo> tmpList1) {
        ArrayList<SingerInfo> retList = new ArrayList<SingerInfo>();

        // A null pinyin is treated as empty, so entries with empty pinyin sort first in a stable,
        // consistent order.
        Comparator<SingerInfo> compNAMEJP = new Comparator<SingerInfo>() {
            @Override
            public int compare(SingerInfo object1, SingerInfo object2) {
                String jp1 = object1.singerNameJP == null ? "" : object1.singerNameJP;
                String jp2 = object2.singerNameJP == null ? "" : object2.singerNameJP;
                return jp1.compareTo(jp2);
            }
        };
        Comparator<SingerInfo> compNAME = new Comparator<SingerInfo>() {

            @Override
            public int compare(SingerInfo object1, SingerInfo object2) {
                String name1 = object1.singerName == null ? "" : object1.singerName;
                String name2 = object2.singerName == null ? "" : object2.singerName;
                return name1.compareTo(name2);
            }
        };

        if (tmpList.size() > 0) {
            Collections.sort(tmpList, compNAMEJP);
            // count is the number of following entries with the same initial, so subList(i, i +
            // count + 1) covers the whole run. Adding count to i, plus the loop's increment, moves
            // i to the first entry of the next run.
            for (int i = 0; i < tmpList.size() - 1; i++) {
                // 单字符排序优化
                String jpStart = getFirstChar(tmpList.get(i).singerNameJP);
                int count = 0;
                for (int j = i + 1; j < tmpList.size(); j++) {
                    if (getFirstChar(tmpList.get(j).singerNameJP).equals(jpStart)) {
                        count++;
                    } else {
                        break;
                    }
                }
                if (count > 0) {
                    Collections.sort(tmpList.subList(i, i + count + 1), compNAME);
                    i += count;
                }
            }
        }

        if (tmpList1.size() > 0) {
            Collections.sort(tmpList1, compNAMEJP);
            // Every entry in this group maps to "#", so the run spans the whole list and the group
            // ends up ordered by singer name alone.
            for (int i = 0; i < tmpList1.size() - 1; i++) {
                // 单字符排序优化
                String jpStart = getFirstChar(tmpList1.get(i).singerNameJP);
                int count = 0;
                for (int j = i + 1; j < tmpList1.size(); j++) {
                    String singerNameJP = tmpList1.get(j).singerNameJP;
                    if (getFirstChar(tmpList1.get(j).singerNameJP).equals(jpStart)) {
                        count++;
                    } else {
                        break;
                    }
                }
                if (count > 0) {
                    Collections.sort(tmpList1.subList(i, i + count + 1), compNAME);
                    i += count;
                }
            }
        }
        // The non-letter group is placed before the letter group.
        int size = tmpList1.size();

        for (int i = 0; i < size; i++) {
            retList.add(tmpList1.get(i));
        }

        size = tmpList.size();
        for (int i = 0; i < size; i++) {
            retList.add(tmpList.get(i));
        }

        tmpList1.clear();
        tmpList.clear();

        return retList;
    }

    /**
     * Variant used for paged queries: the limit clause is enabled.
     */
    private String getSongStatement(AppData.RequestSongParam params, String[] values) {
        return getSongStatement(params, values, true);
    }

    /**
     * Builds the text appended after "select * from table": where clauses joined by and, then
     * order by hotrate desc, then an optional limit. LIKE values are written into values as prefix
     * patterns. songId and singerId are inlined as quoted literals with single quotes doubled.
     * Returns null for null params.
     */
    private String getSongStatement(AppData.RequestSongParam params, String[] values, boolean enablelimit) {
        String retString = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retString;
        }
        retString = "";
        boolean bFirst = true;
        String searchKey = params.searchKey;
        // An empty search key counts as absent.
        if (searchKey == null || searchKey.length() <= 0) {
            searchKey = null;
        }

        int count = 0;
        String tmpString = "";
        if (params.songId != null && params.songId.length() > 0) {
            if (bFirst) {
                bFirst = false;
                retString += " where ";
            } else {
                retString += " and ";
            }
            retString += COL_SONGID + "='" + params.songId.replace("'", "''") + "'";
        }

        if (params.singerId != null && params.singerId.length() > 0) {
            tmpString = "";
            String[] colName = new String[] { COL_SONG_SINGERID0, COL_SONG_SINGERID1, COL_SONG_SINGERID2, COL_SONG_SINGERID3 };
            int size = colName.length;
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    tmpString += " or ";
                }
                tmpString += colName[i] + "='" + params.singerId.replace("'", "''") + "'";
            }
            if (bFirst) {
                bFirst = false;
                retString += " where ";
            } else {
                retString += " and ";
            }
            retString += "(" + tmpString + ")";
        }

        if (params.songName != null && params.songName.length() > 0) {
            if (bFirst) {
                bFirst = false;
                retString += " where ";
            } else {
                retString += " and ";
            }
            // With no distinct key, name and pinyin are matched against songName only. Otherwise
            // both patterns are tried on both columns. Example: songName "ab" with searchKey "cd"
            // gives values "ab%", "cd%", "ab%", "cd%" in clause order.
            if (searchKey == null || searchKey.equals(params.songName)) {
                retString += "(" + COL_SONGNAME + " like ? or " + COL_SONGPY + " like ?" + ")";
                count = 2;
                values[0] = params.songName + "%";
                values[1] = params.songName + "%";
            } else {
                retString += "(" + COL_SONGNAME + " like ? or " + COL_SONGNAME + " like ? or " + COL_SONGPY + " like ? or " + COL_SONGPY + " like ?" + ")";
                count = 4;
                values[0] = params.songName + "%";
                values[1] = searchKey + "%";
                values[2] = params.songName + "%";
                values[3] = searchKey + "%";
            }
        } else if (searchKey != null) {
            if (bFirst) {
                bFirst = false;
                retString += " where ";
            } else {
                retString += " and ";
            }
            retString += COL_SONGNAME + " like ?";
            count = 1;
            values[0] = searchKey + "%";
        }
        if (params.songPY != null && params.songPY.length() > 0) {
            if (bFirst) {
                retString += " where ";
            } else {
                retString += " and ";
            }
            retString += COL_SONGPY + " like ?";
            // Takes the slot right after the earlier patterns, at index 0, 1, 2 or 4, which is why
            // callers pass five slots.
            values[count] = params.songPY + "%";
        }
        // 添加按热度排序
        retString += " order by " + COL_SONG_HOTRATE + " desc";
        // SQLite reads "limit a,b" as offset a, count b. For example startPos 20 and requestNum 10
        // return rows 21 to 30 in hotrate order. When both are 0, all rows are returned.
        if (enablelimit && (params.startPos != 0 || params.requestNum != 0)) {
            retString += " limit " + params.startPos + "," + params.requestNum;
        }
        return retString;
    }

    /**
     * Builds the where clause for the singer table. The type filter is inlined from getRealType:
     * typeId "1" gives " where (type=1 or type=3)". The search key adds two bound LIKE prefixes in
     * values[0] and values[1], and hotRate adds an exact bound match in the next free slot.
     * Returns null for null params.
     */
    private String getSingerStatement(AppData.RequestSingerParam params, String[] values) {
        String retString = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retString;
        }
        retString = "";
        boolean bFirst = true;
        int valueIndex = 0;

        String tmpString = "";
        String[] tmpStrs = getRealType(params.typeId);// 特殊处理
        if (tmpStrs != null && tmpStrs.length > 0) {
            int count = 0;
            String tmp;
            for (int i = 0; i < tmpStrs.length; i++) {
                tmp = tmpStrs[i];
                if (tmp != null && tmp.length() > 0) {
                    if (count == 0) {
                        tmpString += "(";
                    } else {
                        tmpString += " or ";
                    }
                    // "-1" discards the partly built type filter, including its opening bracket,
                    // and stops, so the query covers all types.
                    if (tmp.equals("-1")) {
                        tmpString = "";
                        count = 0;
                        break;
                    }
                    tmpString += COL_SINGER_TYPEID + "=" + tmp;
                    count++;
                }
            }
            if (count > 0) {
                tmpString += ")";
            }
            if (tmpString != null && tmpString.length() > 0) {
                if (bFirst) {
                    bFirst = false;
                    retString += " where ";
                } else {
                    retString += " and ";
                }
                retString += tmpString;
            }
        }

        if (params.searchKey != null && params.searchKey.length() > 0) {
            if (bFirst) {
                bFirst = false;
                retString += " where ";
            } else {
                retString += " and ";
            }
            retString += "(" + COL_SINGERNAME + " like ? or " + COL_SINGERNAMEJP + " like ?" + ")";
            values[0] = params.searchKey + "%";
            values[1] = params.searchKey + "%";
            valueIndex = 2;

        }
        if (params.hotRate != null && params.hotRate.length() > 0) {
            if (bFirst) {
                retString += " where ";
            } else {
                retString += " and ";
            }
            retString += COL_SINGER_HOTRATE + "=?";
            values[valueIndex] = params.hotRate;
        }
        return retString;
    }

    /**
     * Returns an empty string for any non-null params, so song-type queries have no filter.
     */
    private String getSongTypeStatement(AppData.RequestSongTypeParam params) {
        String retString = null;
        if (params == null) {
            EvLog.w(TAG, "params is null!!!");
            return retString;
        }
        retString = "";
        return retString;
    }

    /**
     * Maps a request type id to the singer type values it covers. Ids not listed, and null or
     * empty ids, return null, which means no type filter. "5" returns {"-1"}, which
     * getSingerStatement also treats as no filter.
     */
    private String[] getRealType(String typeId) {
        String[] retVal = null;
        if (typeId == null || typeId.length() == 0) {
            return retVal;
        }
        if (typeId.equals("5")) {
            retVal = new String[] { "-1" };
        } else if (typeId.equals("1")) {
            retVal = new String[] { "1", "3" };
        } else if (typeId.equals("2")) {
            retVal = new String[] { "2", "4" };
        } else if (typeId.equals("4")) {
            retVal = new String[] { "6", "7" };
        } else if (typeId.equals("3")) {
            retVal = new String[] { "5" };
        }
        return retVal;
    }

    /**
     * Registers a file name in the stored list. Entries whose external file is missing are
     * dropped, along with their timestamp and private copy. When at least MAX_DB_FILE_NUM existing
     * entries remain, the one with the smallest timestamp is deleted everywhere and the new name
     * is stamped now. Example: "a,b,c" with timestamps 300, 100 and 200 evicts b and stores
     * "a,c,x". A name already listed is not checked for, so it is appended again.
     */
    private void addDBFile(String filename) {
        if (m_context == null) {
            EvLog.w(TAG, "m_context is null!!!");
            return;
        }
        filename = getFileNameWithoutSuffix(filename);
        String dblistString = getSharedPreferencesStringValue(SHARE_MAIN_KEY);
        String nDBListString = "";
        if (dblistString.length() > 0) {
            String[] dblist = dblistString.split(DIV_STRING);
            int count = 0;
            String LRU_filenameWithoutSuffix = null;
            long LRU_num = -1;

            for (int i = 0; i < dblist.length; i++) {
                if (!checkFileExistWithMD5(dblist[i])) {
                    removeSharedPreferencesValue(dblist[i]);
                    deleteDBFileInMemWithMD5(dblist[i]);
                } else {
                    count++;
                    long tmp = getSharedPreferencesLongValue(dblist[i]);
                    if (LRU_num == -1 || tmp < LRU_num) {
                        if (m_curDBFileName == null || (m_curDBFileName != null && !dblist[i].equals(m_curDBFileName))) {
                            LRU_num = tmp;
                            LRU_filenameWithoutSuffix = dblist[i];
                        }
                    }
                    if (nDBListString.length() > 0) {
                        nDBListString = nDBListString + DIV_STRING;
                    }
                    nDBListString = nDBListString + dblist[i];
                }
            }
            if (count >= MAX_DB_FILE_NUM) {
                removeSharedPreferencesValue(LRU_filenameWithoutSuffix);
                deleteDBFileInMemWithMD5(LRU_filenameWithoutSuffix);
                deleteDBFileInSDCardWithMD5(LRU_filenameWithoutSuffix);

                saveSharedPreferencesValue(filename, System.currentTimeMillis());
                nDBListString = "";
                for (int i = 0; i < dblist.length; i++) {
                    if (!dblist[i].equals(LRU_filenameWithoutSuffix)) {
                        if (nDBListString.length() > 0) {
                            nDBListString = nDBListString + DIV_STRING;
                        }
                        nDBListString = nDBListString + dblist[i];
                    }
                }
            }
            // The separator is added only when the rebuilt list is not empty.
            if (nDBListString.length() > 0) {
                nDBListString = nDBListString + DIV_STRING;
            }
        }
        // The new name always goes last in the list.
        nDBListString = nDBListString + filename;
        saveSharedPreferencesValue(SHARE_MAIN_KEY, nDBListString);
    }

    /**
     * Rewrites the stored list so that it holds only entries whose external file exists, and sets
     * m_curDBFileName to the survivor with the largest timestamp. For example, a=100 and b=300
     * give "b.db". Returns true when at least one entry survives.
     */
    private boolean checkShareInfo() {
        boolean bResult = false;
        if (m_context == null) {
            EvLog.w(TAG, "m_context is null!!!");
            return bResult;
        }
        String dblistString = getSharedPreferencesStringValue(SHARE_MAIN_KEY);
        if (dblistString.length() <= 0) {
            return bResult;
        }
        String[] dblist = dblistString.split(DIV_STRING);
        String nDBListString = "";
        long tmp = 0;
        long tmp1 = 0;
        for (int i = 0; i < dblist.length; i++) {
            if (!checkFileExistWithMD5(dblist[i])) {
                removeSharedPreferencesValue(dblist[i]);
                deleteDBFileInMemWithMD5(dblist[i]);
            } else {
                if (nDBListString.length() > 0) {
                    nDBListString = nDBListString + DIV_STRING;
                }
                nDBListString = nDBListString + dblist[i];
                tmp = getSharedPreferencesLongValue(dblist[i]);
                if (m_curDBFileName == null) {
                    tmp1 = tmp;
                    m_curDBFileName = dblist[i] + ".db";
                } else if (tmp1 < tmp) {
                    tmp1 = tmp;
                    m_curDBFileName = dblist[i] + ".db";
                }
            }
        }
        saveSharedPreferencesValue(SHARE_MAIN_KEY, nDBListString);
        if (nDBListString.length() > 0) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Stamps the current time under the file's md5 key, which ranks it as the most recently used
     * file.
     */
    private void updateShareInfo(String filename) {
        saveSharedPreferencesValue(getFileNameWithoutSuffix(filename), System.currentTimeMillis());
    }

    /**
     * A missing key returns "", so callers can call length() on the result without a null check.
     */
    private String getSharedPreferencesStringValue(String name) {
        SharedPreferences info = m_context.getSharedPreferences(SHARE_PATH_STRING, Context.MODE_PRIVATE);
        return info.getString(name, "");
    }

    /**
     * A missing timestamp reads as 0.
     */
    private long getSharedPreferencesLongValue(String name) {
        SharedPreferences info = m_context.getSharedPreferences(SHARE_PATH_STRING, Context.MODE_PRIVATE);
        return info.getLong(name, 0);
    }

    private void saveSharedPreferencesValue(String key, String value) {

        SharedPreferences info = m_context.getSharedPreferences(SHARE_PATH_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the list is persisted before the next read.
        editor.commit();
    }

    private void saveSharedPreferencesValue(String key, long value) {

        SharedPreferences info = m_context.getSharedPreferences(SHARE_PATH_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void removeSharedPreferencesValue(String key) {
        SharedPreferences info = m_context.getSharedPreferences(SHARE_PATH_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Cuts at the first dot, so "abc.v2.db" gives "abc". Returns null for a null or empty name.
     */
    private String getFileNameWithoutSuffix(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        int index = name.indexOf('.');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        return name;
    }

    /**
     * Checks only the external DB directory, using the name md5.db.
     */
    private boolean checkFileExistWithMD5(String md5) {
        String file = getDBPathInSDCardWithMD5(md5);
        File f = new File(file);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    private boolean checkFileEqualWithName(String filename) {
        String filepath1 = EvFilePath.getDBFileDir() + filename;
        String filepath2 = BASE_PATH + m_context.getPackageName() + "/databases/" + filename;
        return checkFileEqual(filepath1, filepath2);
    }

    /**
     * Treats two files as equal when both exist and have the same byte length; their contents are
     * not compared.
     */
    private boolean checkFileEqual(String filepath1, String filepath2) {
        File file = new File(filepath1);
        if (file.exists()) {
            long size1 = file.length();
            File file1 = new File(filepath2);
            if (file1.exists()) {
                long size2 = file1.length();
                if (size1 == size2) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deleteDBFileInSDCardWithMD5(String md5) {
        EvFile.delete(getDBPathInSDCardWithMD5(md5));
    }

    private void deleteDBFileInMemWithMD5(String md5) {
        EvFile.delete(getDBPathInMemWithMD5(md5));
    }

    private boolean copyDBFileFromSDCardToMem(String dbName) {
        boolean bSuc = true;
        return bSuc;
    }

    private String getDBDirInSDCard() {
        return EvFilePath.getDBFileDir();
    }

    /**
     * The flag is a constant true, so this always resolves to the external DB directory.
     */
    private String getDBFullPath(String dbName) {
        String absFileName = null;
        if (GET_DBFILE_FROM_SDCARD_ENABLE) {
            absFileName = getDBPathInSDCardWithDBName(dbName);
        } else {
            absFileName = getDBPathInMemWithDBName(dbName);
        }
        return absFileName;
    }

    private String getDBPathInSDCardWithMD5(String md5) {
        if (md5 == null || md5.length() == 0) {
            return null;
        }
        return getDBPathInSDCardWithDBName(md5 + ".db");
    }

    /**
     * The name is appended directly, so the directory string must end with a separator. Returns
     * null for an empty name or directory.
     */
    private String getDBPathInSDCardWithDBName(String name) {
        String filename = null;
        if (name == null || name.length() == 0) {
            return filename;
        }
        String dbDir = getDBDirInSDCard();
        if (dbDir == null || dbDir.length() == 0) {
            return filename;
        }
        filename = dbDir + name;
        return filename;
    }

    private String getDBPathInMemWithMD5(String md5) {
        if (md5 == null || md5.length() == 0) {
            return null;
        }
        return getDBPathInMemWithDBName(md5 + ".db");
    }

    /**
     * m_db_dir is built in the constructor with a trailing "/", so direct concatenation gives a
     * valid path.
     */
    private String getDBPathInMemWithDBName(String name) {
        String filename = null;
        if (name == null || name.length() == 0) {
            return filename;
        }

        filename = m_db_dir + name;
        return filename;
    }

}
