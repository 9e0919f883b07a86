/*
 * Keeps up to 20 recent search choices in a local SQLite table. addSearchHistory removes any row
 * with the same name, inserts the new one, then trims the oldest row once the count passes the
 * cap. getSearchHistories returns rows newest first, and clearSearchHistories empties the table.
 * Each call opens its own helper and database, and the methods are static synchronized, so calls
 * within this process run one at a time.
 */
package com.cynonex.MobileKTV.PickSong.Search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.cynonex.EvFramework.util.EvLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史本地存储器
 */
public class HistoryStorage {
    private static final String TAG = HistoryStorage.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Creates the single search_history table at version 1; the upgrade and downgrade hooks leave
     * existing data as it is.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "search_db";
        private static final int DATABASE_VERSION = 1;

        /**
         * 搜索历史记录表，使用自动分配的_id作为主键
         */
        public static final class SearchHistoryTable {
            public static final String NAME = "search_history";

            public static final String KEY_NAME = "name"; //唯一性，用于避免重名
            public static final String KEY_ID = "id";
            public static final String KEY_TYPE = "type";
            public static final String KEY_SINGERHEADURL = "singer_head_url";

            /**
             * 最大搜索记录条数
             */
            public static final int MAX_ROW_NUM = 20;
        }

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder createSearchHistoryDbBuilder = new StringBuilder();
            // _id is AUTOINCREMENT, so ids only grow and are never reused; that lets the smallest
            // _id stand for the oldest entry. name is UNIQUE.
            createSearchHistoryDbBuilder.append("CREATE TABLE IF NOT EXISTS ").append(SearchHistoryTable.NAME)
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(SearchHistoryTable.KEY_NAME).append(" TEXT UNIQUE,")
                    .append(SearchHistoryTable.KEY_ID).append(" TEXT,")
                    .append(SearchHistoryTable.KEY_TYPE).append(" INTEGER,")
                    .append(SearchHistoryTable.KEY_SINGERHEADURL).append(" TEXT);");
            db.execSQL(createSearchHistoryDbBuilder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * 添加一条搜索历史，超出最大条数时删除_id最小（最旧）的一条
     *
     * @param data 要加入的搜索历史数据
     */
    public static synchronized void addSearchHistory(Context context, QuickSearchOperation.QuickSearchResultData data) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Deleting an earlier row with the same name first avoids the UNIQUE conflict and gives a
        // repeated search a new, larger _id, so it moves to the newest position.
        database.delete(DatabaseHelper.SearchHistoryTable.NAME, DatabaseHelper.SearchHistoryTable.KEY_NAME + "=?",
                new String[]{data.name});

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.SearchHistoryTable.KEY_NAME, data.name);
        values.put(DatabaseHelper.SearchHistoryTable.KEY_ID, data.sId);
        values.put(DatabaseHelper.SearchHistoryTable.KEY_TYPE, data.type);
        values.put(DatabaseHelper.SearchHistoryTable.KEY_SINGERHEADURL, data.singerHeadUrl);

        database.insert(DatabaseHelper.SearchHistoryTable.NAME, null, values);


        // Reads _id values in ascending order, at most MAX_ROW_NUM + 1 of them, since only whether
        // the count exceeds the cap matters. For example, with 20 rows stored and a 21st inserted,
        // 21 ids come back and the first, smallest one is deleted.
        Cursor cursor = database.query(DatabaseHelper.SearchHistoryTable.NAME,
                new String[]{BaseColumns._ID}, null, null,null, null, BaseColumns._ID, String.valueOf(DatabaseHelper.SearchHistoryTable.MAX_ROW_NUM + 1));
        if (cursor == null) {
            database.close();
            return;
        } else if (cursor.getCount() <= DatabaseHelper.SearchHistoryTable.MAX_ROW_NUM) {
            cursor.close();
            database.close();
            return;
        } else {
            // Only one row is removed per call, which keeps the table at 20 rows as long as each
            // insert goes through this method.
            if (cursor.moveToFirst()) {
                String minId = cursor.getString(0);
                database.delete(DatabaseHelper.SearchHistoryTable.NAME, BaseColumns._ID + "=" + minId, null);
            }

            cursor.close();
            database.close();
        }

    }

    /**
     * 清理搜索历史记录
     */
    public static synchronized void clearSearchHistories(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Removes every row; the table itself stays.
        database.delete(DatabaseHelper.SearchHistoryTable.NAME, null, null);
    }

    public static synchronized List<QuickSearchOperation.QuickSearchResultData> getSearchHistories(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        List<QuickSearchOperation.QuickSearchResultData> result = new ArrayList<QuickSearchOperation.QuickSearchResultData>(DatabaseHelper.SearchHistoryTable.MAX_ROW_NUM);

        // Reads all columns, newest first by descending _id, so the list starts with the most
        // recent search.
        Cursor cursor = database.query(DatabaseHelper.SearchHistoryTable.NAME, null, null, null, null, null, BaseColumns._ID + " DESC");
        if (cursor == null) {
            database.close();
            return result;
        } else {
            if (cursor.moveToFirst()) {
                do {
                    QuickSearchOperation.QuickSearchResultData data = new QuickSearchOperation.QuickSearchResultData();

                    final int nameColIndex = cursor.getColumnIndex(DatabaseHelper.SearchHistoryTable.KEY_NAME);
                    final int idColIndex = cursor.getColumnIndex(DatabaseHelper.SearchHistoryTable.KEY_ID);
                    final int typeColIndex = cursor.getColumnIndex(DatabaseHelper.SearchHistoryTable.KEY_TYPE);
                    final int singerHeadUrlIndxe = cursor.getColumnIndex(DatabaseHelper.SearchHistoryTable.KEY_SINGERHEADURL);

                    // A row whose columns cannot be found is logged and skipped; continue in a
                    // do-while jumps to moveToNext, so the loop goes on with the next row.
                    if (nameColIndex < 0 || idColIndex < 0 || typeColIndex < 0 || singerHeadUrlIndxe< 0) {
                        EvLog.e(TAG, "cannot get " + DatabaseHelper.SearchHistoryTable.class.getSimpleName() + " column index");
                        continue;
                    }

                    data.name = cursor.getString(nameColIndex);
                    data.sId = cursor.getString(idColIndex);
                    // type is stored as INTEGER and read back with getInt, matching the int type
                    // field written by addSearchHistory.
                    data.type = cursor.getInt(typeColIndex);
                    data.singerHeadUrl = cursor.getString(singerHeadUrlIndxe);

					result.add(data);
                } while (cursor.moveToNext());
            }

            cursor.close();
            database.close();
        }
        return result;
    }


}
