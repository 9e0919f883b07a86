/*
 * Stores search history in a SQLite table and offers it back as prefix-matched suggestions through
 * an EvCursorAdapter. The database handle, context and singleton are static, so initSearchManager
 * should run first with a context; otherwise getInstance builds an instance from whatever context
 * was stored last. Each construction runs initialize to open the database and create the table,
 * then builds the adapter whose listener runs the LIKE query. finiDBManager drops the instance and
 * closes the shared database.
 */
package com.cynonex.common.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynonex.EvFramework.util.EvLog;

public class EvSearchManager
{
    private static SQLiteDatabase m_SQLiteDatabase = null;
    private static Context m_context = null;
    private static EvSearchManager m_Instance = null;
    private DBHelper m_Helper = null;
    private static boolean m_inited = false;
    private EvCursorAdapter m_cursorAdapter = null;

    private static final String COL_SEARCH_VALUE = "searchValue";
    private static final String SEARCH_TABLE_NAME = "search";
    private static final String SEARCH_DB_NAME = "search.db";

    private static final String COL_SEARCH_KEY = "searchKey";

    // 搜索记录的类型
    private static final String COL_TYPE = "type";

    private static final String SEARCH_TYPE_INPUT = "input";

    private static final String CREATE_SEARCH_TABLE = "create table if not exists "
            + SEARCH_TABLE_NAME + "(_id integer primary key," + COL_SEARCH_KEY + " varchar,"
            + COL_SEARCH_VALUE + " varchar," + COL_TYPE + " varchar)";

    public EvSearchManager(Context context)
    {
        m_context = context;
        initialize();
        // Index 2 is searchValue in the column order _id, searchKey, searchValue, type.
        // Suggestions therefore show the stored value while matching on the key.
        m_cursorAdapter = new EvCursorAdapter(m_context, null, 2, m_listener);
    }

    /**
     * Field initializers run before the constructor body, so this listener is already non-null
     * when the constructor passes it to the adapter.
     */
    private EvCursorAdapter.ICursorAdapterListener m_listener = new EvCursorAdapter.ICursorAdapterListener()
    {
        public Cursor onQuery(CharSequence constraint)
        {
            Cursor cursor = null;
            if (null != constraint)
            {
                String selection = COL_SEARCH_KEY + " like ?";
                // Grouping by searchValue merges repeated saves of the same value into one
                // suggestion. Example: typing "ab" binds "ab%", which matches the keys "ab" and
                // "abc".
                selection = "select * from " + SEARCH_TABLE_NAME + " where "+ selection + " group by " + COL_SEARCH_VALUE;
                
                cursor = m_SQLiteDatabase.rawQuery(selection, new String[] { constraint.toString() + "%" });
            }

            return cursor;
        }
    };

    public static void initSearchManager(Context context)
    {
        if (context != null)
        {
            // Clearing the flag makes initialize reuse a shared database that is already open
            // instead of closing and reopening it.
            m_inited = false;
            m_Instance = new EvSearchManager(context);
        }
    }

    public static void finiDBManager()
    {
        m_Instance = null;
        if (m_SQLiteDatabase != null)
        {
            m_SQLiteDatabase.close();
            m_SQLiteDatabase = null;
        }
        m_inited = false;
    }

    public static EvSearchManager getInstance()
    {
        if (null == m_Instance)
        {
            EvLog.v("SingerManager has not been inited!!!,to reinit");
            // Reuses the context stored by the last construction.
            m_Instance = new EvSearchManager(m_context);
        }
        return m_Instance;
    }

    private boolean initialize()
    {
        boolean result = false;

        // initialize runs only from the constructor, and a new instance's m_Helper is still null,
        // so a helper is created here on every construction.
        if ((m_Helper == null) || m_inited)
        {
            m_Helper = new DBHelper(m_context, SEARCH_DB_NAME, null, 1);
        }

        // When an earlier initialization left the flag set and the database open, that database
        // and helper are closed and a fresh helper opens a new database below.
        if (m_inited && (m_SQLiteDatabase != null))
        {
            close();
            m_Helper = new DBHelper(m_context, SEARCH_DB_NAME, null, 1);
        }

        if (null == m_SQLiteDatabase)
        {
            m_SQLiteDatabase = m_Helper.getReadableDatabase();
            m_SQLiteDatabase.setLockingEnabled(false);
        }

        if ((m_Helper != null) && (m_SQLiteDatabase != null))
        {
            result = true;
            EvLog.v("SingerManager init ok!");
            // The create statement uses "if not exists", so running it on every initialization
            // leaves existing records intact.
            createTables();
            m_inited = true;
        }
        else
        {
            EvLog.w("SingerManager init fail");
        }

        return result;
    }

    private void createTables()
    {
        // create search table
        m_SQLiteDatabase.execSQL(CREATE_SEARCH_TABLE);
    }

    /**
     * The shared static database is closed here only when no singleton instance is held.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (m_Instance != null)
        {
            return;
        }
        if (m_SQLiteDatabase != null)
        {
            m_SQLiteDatabase.close();
            m_SQLiteDatabase = null;
        }
        m_inited = false;
        EvLog.w("finalize:SearchManager close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    /**
     * Also drops the helper and clears m_inited, so the next construction opens a fresh database.
     */
    public void close()
    {
        EvLog.w("SearchManager close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        if (m_SQLiteDatabase != null)
        {
            m_SQLiteDatabase.close();
            m_SQLiteDatabase = null;
        }

        if (m_Helper != null)
        {
            m_Helper.close();
            m_Helper = null;
        }
        m_inited = false;
    }

    private void insert(String key, String value, String type)
    {
        String sql = "insert into " + SEARCH_TABLE_NAME + "(" + COL_SEARCH_KEY + ","
                + COL_SEARCH_VALUE + "," + COL_TYPE + ") values(?,?,?)";
        // Values are bound as arguments, so quotes in the key or value are not parsed as SQL.
        m_SQLiteDatabase.execSQL(sql, new Object[] { key, value, type });
    }
    
    // 输入的搜索记录
    private void insert(String key, String value)
    {
        insert(key,value,SEARCH_TYPE_INPUT);
    }

    public void addMatchRecord(String key, String value)
    {
        // A null or empty key or value is silently dropped. Duplicates are inserted again and only
        // merged at query time by the group by.
        if (key != null && key.length() != 0 && value != null && value.length() != 0)
        {
            insert(key, value);
        }
    }
    
    public EvCursorAdapter getCursorAdapter()
    {
        return m_cursorAdapter;
    }
}
