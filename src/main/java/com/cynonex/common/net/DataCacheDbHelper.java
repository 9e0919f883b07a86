/*
 * Creates and opens the SQLite database for DataCache, with one table mapping request text to its
 * response and a stored time in seconds. The table constants are shared with DataCache so both use
 * the same names and row limit.
 */
package com.cynonex.common.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DataCacheDbHelper extends SQLiteOpenHelper
{
    final static private String DATABASE_NAME = "data_cache_db";
    private static final int DATABASE_VERSION = 1;

    public static final class ProtocolDataCacheTable
    {
        public static final String NAME = "protocol_data_cache_table";
        public static final String KEY_REQUEST_MSG = "request_msg";
        public static final String KEY_RESPONSE_MSG = "response_msg";
        public static final String KEY_UPDATE_TIME = "update_time";
        /**
         * Row limit enforced by DataCache.addProtocolCache after each insert.
         */
        public static final int MAX_ROW_NUM = 500;
    }

    public DataCacheDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 使用指定的数据库路径
     * @param context
     * @param dbPath
     */
    public DataCacheDbHelper(Context context,String dbPath)
    {
        // dbPath is passed as the database name in place of data_cache_db.
        super(context, dbPath, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // AUTOINCREMENT keeps ids rising and never reuses them, so DataCache can treat the lowest
        // _id as the oldest entry. UNIQUE on request_msg allows only one row per request.
        final String CREATE_CONTACT_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS "
                + ProtocolDataCacheTable.NAME
                + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                // 模板+urlparams
                + ProtocolDataCacheTable.KEY_REQUEST_MSG + " TEXT UNIQUE,"
                + ProtocolDataCacheTable.KEY_RESPONSE_MSG + " TEXT NOT NULL,"
                + ProtocolDataCacheTable.KEY_UPDATE_TIME + " INTEGER"
                + ");";

        db.execSQL(CREATE_CONTACT_ACCOUNT_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        
    }


}
