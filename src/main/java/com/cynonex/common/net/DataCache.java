/*
 * Caches protocol responses in SQLite, keyed by the request text. addProtocolCache replaces any
 * row for the key and trims the table to its row limit. getProtocolResponseMsg returns a row only
 * while it is younger than the caller's duration. init must run first, and both calls lock on the
 * shared helper so reads and writes do not overlap.
 */
package com.cynonex.common.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.DataCacheDbHelper.ProtocolDataCacheTable;

public class DataCache
{
    private static String TAG = DataCache.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * Set by an init overload, which must run before any cache call; the cache methods synchronize
     * on this object.
     */
    private static DataCacheDbHelper mDataCacheDbHelper;

    public static void init(Context context)
    {
        mDataCacheDbHelper = new DataCacheDbHelper(context);
    }

    public static void init(Context context, String dbPath)
    {
        // Stores the cache at the given database name or path instead of the default name.
        mDataCacheDbHelper = new DataCacheDbHelper(context,dbPath);
    }

    /**
     * 
     * @param requestMsg
     *            模板+urlparams
     * @param responseMsg
     *            返回的消息内容
     */
    public static void addProtocolCache(String requestMsg, String responseMsg)
    {
        Cursor c = null;
        SQLiteDatabase db = null;
        synchronized (mDataCacheDbHelper)
        {
            if (mDataCacheDbHelper == null ||
                    requestMsg == null || responseMsg == null)
            {
                return;
            }

            try
            {
                // Deleting first lets the UNIQUE request_msg column accept the new row, and the
                // key gets a fresh, higher _id.
                db = mDataCacheDbHelper.getWritableDatabase();

                // 已经存在的删除
                db.delete(ProtocolDataCacheTable.NAME,
                        ProtocolDataCacheTable.KEY_REQUEST_MSG + "=?",
                        new String[] { requestMsg });

                ContentValues values = new ContentValues();
                values.put(ProtocolDataCacheTable.KEY_REQUEST_MSG, requestMsg);
                values.put(ProtocolDataCacheTable.KEY_RESPONSE_MSG, responseMsg);
                // 请求的数据时间
                values.put(ProtocolDataCacheTable.KEY_UPDATE_TIME,
                        System.currentTimeMillis() / 1000);
                db.insert(ProtocolDataCacheTable.NAME, null, values);
                if (DEBUG)
                {
                    EvLog.d(TAG, "更新数据缓存： requesetMsg = " + requestMsg +
                            ", responseMsg = " + responseMsg);
                }
                
                // 只保留 500 条缓存
                c = db.query(ProtocolDataCacheTable.NAME, new String[] { "_id" },
                        null,
                        null, null, null, 
                        BaseColumns._ID, String.valueOf(ProtocolDataCacheTable.MAX_ROW_NUM + 1));
                if (c == null)
                {
                    db.close();
                    return;
                }

                if (c.getCount() <= ProtocolDataCacheTable.MAX_ROW_NUM)
                {
                    c.close();
                    db.close();
                    return;
                }
                
                // Deletes only the lowest _id, the entry written longest ago. Example: with 500
                // rows, the 501st insert reads 501 ids and removes the first, which leaves 500.
                if (c.moveToFirst())
                {
                    String rowId = c.getString(0);
                    db.delete(ProtocolDataCacheTable.NAME,
                            BaseColumns._ID + "=" + rowId, null);
                    if (DEBUG)
                    {
                        EvLog.d(TAG, "缓存数:" + c.getCount() + ", 超过最大缓存数（"
                                + ProtocolDataCacheTable.MAX_ROW_NUM + "), 删除最少使用的缓存");
                    }
                }

            }
            catch (SQLException ex)
            {
                // SQL errors are only printed; the finally block still closes the cursor and the
                // database.
                ex.printStackTrace();
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                    c.close();
                }
                if (db != null && db.isOpen())
                {
                    db.close();
                }
            }
            return;
        }

    }

    /**
     * 
     * @param requestMsg
     * @param cacheDuration
     * @return null 表示没有命中缓存，非null则有缓存
     */
    public static CacheResponse getProtocolResponseMsg(String requestMsg, long cacheDuration)
    {
        // A zero or negative duration disables the cache, so the database is never opened.
        if (cacheDuration <= 0)
        {
            return null;
        }
        Cursor c = null;
        SQLiteDatabase db = null;
        CacheResponse response = null;

        synchronized (mDataCacheDbHelper)
        {
            if (mDataCacheDbHelper == null || requestMsg == null)
            {
                return response;
            }

            try
            {
                db = mDataCacheDbHelper.getReadableDatabase();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }

            // 通过请求msg获取缓存数据。
            // 查看缓存时间是否超时
            c = db.query(ProtocolDataCacheTable.NAME, new String[] {
                    ProtocolDataCacheTable.KEY_RESPONSE_MSG,
                    ProtocolDataCacheTable.KEY_UPDATE_TIME
            },
                    ProtocolDataCacheTable.KEY_REQUEST_MSG + "=?",
                    new String[] { requestMsg }, null, null, null);
            if (c == null)
            {
                db.close();
                return response;
            }

            if (c.moveToFirst())
            {
                // 上次请求时间
                // 如果时间超过缓存时间，则无法取得缓存数据，需要联网获取
                long updateTime = c.getLong(1);
                // 缓存没有超时
                if (cacheDuration > (System.currentTimeMillis() / 1000 - updateTime))
                {
                    response = new CacheResponse();
                    response.responseMsg = c.getString(0);
                    response.cacheUpdateTime = updateTime;
                }

                if (DEBUG)
                {
                    EvLog.d(TAG, "[updateTime, cacheDuration, currentTime] = " + updateTime + ", " +
                            cacheDuration + ", " + System.currentTimeMillis() / 1000);
                }
            }

            if (DEBUG)
            {
                if (response == null)
                {
                    EvLog.d(TAG, "没有命中缓存, requestMsg = " + requestMsg);
                }
                else
                {
                    EvLog.d(TAG, "命中缓存, requestMsg = " + requestMsg);
                }
            }

            c.close();
            db.close();
        }

        return response;
    }
}
