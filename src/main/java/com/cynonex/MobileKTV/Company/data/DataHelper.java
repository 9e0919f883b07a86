/*
 * Stores two kinds of app data: small settings in one private SharedPreferences file, and two
 * capped SQLite tables holding recently visited cities and followed companies. Each database
 * method builds its own DatabaseHelper, opens the database, does its work and closes it before
 * returning, and those methods are static synchronized, so calls run one at a time on the class
 * lock. The AUTOINCREMENT _ID acts as insertion order in both tables: the lowest id is the oldest
 * row and is the one dropped when a cap is exceeded, while readers sort by _ID descending to
 * return the newest first.
 */
package com.cynonex.MobileKTV.Company.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.Company.FollowedCompanyInfo;
import com.cynonex.MobileKTV.Company.Utils;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

  private static final boolean DEBUG = false;
  private static final String TAG = DataHelper.class.getSimpleName();

  /**
   * Owns the schema of book_database: it creates both tables on first use and steps older files up
   * to DATABASE_VERSION.
   */
  static final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, so each new
     * version needs a matching step there.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "book_database";

    public DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Also called from onUpgrade for very old files, which is why both statements use IF NOT
     * EXISTS and leave existing tables untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      // Name and id are both UNIQUE, so a city can be stored only once under either; AUTOINCREMENT
      // keeps _ID growing, and callers rely on that to find the oldest row.
      db.execSQL("CREATE TABLE IF NOT EXISTS " + RecentlyVisitedCityTable.NAME + " ("
          + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
          + RecentlyVisitedCityTable.KEY_CITY_NAME + " TEXT UNIQUE,"
          + RecentlyVisitedCityTable.KEY_CITY_ID + " TEXT UNIQUE,"
          + RecentlyVisitedCityTable.KEY_LATITUDE + " DOUBLE,"
          + RecentlyVisitedCityTable.KEY_LONGITUDE + " DOUBLE" + ");");
      // company_id is UNIQUE; _ID order likewise marks which followed company was added first.
      db.execSQL("CREATE TABLE IF NOT EXISTS " + FollowedCompanyTable.NAME + " ("
          + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
          + FollowedCompanyTable.KEY_COMPANY_ID + " TEXT UNIQUE,"
          + FollowedCompanyTable.KEY_COMPANY_NAME + " TEXT,"
          + FollowedCompanyTable.KEY_COMPANY_PHONE + " TEXT,"
          + FollowedCompanyTable.KEY_COMPANY_ADDRESS + " TEXT,"
          + FollowedCompanyTable.KEY_FOLLOWED_DATE + " TEXT" + ");");
    }

    /**
     * Steps run in sequence, each moving version one further, so a file at any old version passes
     * through every later step. From 2 the followed_date column is added if absent and then city
     * names are rewritten; from 3 only the names are rewritten; from 1 the tables are created
     * already holding followed_date, so the version 2 step finds the column and skips the ALTER.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      int version = oldVersion;

      if (version < 2) {
        // 旧版本直接建表
        onCreate(db);
        version = 2;
      }

      // 升级到3
      if (version == 2) {
        // The check keeps the ALTER from failing when the column already exists, as it does after
        // the version 1 path has created the table.
        if (!checkColumnExist(db, FollowedCompanyTable.NAME, FollowedCompanyTable.KEY_FOLLOWED_DATE)) {
          final String ADD_COLUMN = "ALTER TABLE " + FollowedCompanyTable.NAME + " ADD COLUMN "
              + FollowedCompanyTable.KEY_FOLLOWED_DATE + " TEXT;";
          db.execSQL(ADD_COLUMN);
        }
        // 升级到下一版本
        version = 3;
      }

      // 升级到4
      if (version == 3) {
        // Reads every stored city with its _ID and writes the name back after
        // EvStringUtil.formatCityNameWithoutShi, one update per row.
        Cursor cursor = db.query(RecentlyVisitedCityTable.NAME, new String[] { BaseColumns._ID,
            RecentlyVisitedCityTable.KEY_CITY_NAME }, null, null, null, null, null);
        if (cursor != null) {
          if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
              ContentValues cv = new ContentValues();

              long id = cursor.getLong(0);
              cv.put(RecentlyVisitedCityTable.KEY_CITY_NAME,
                  EvStringUtil.formatCityNameWithoutShi(cursor.getString(1)));

              // Matching on _ID puts each rewritten name back on the row it was read from.
              db.update(RecentlyVisitedCityTable.NAME, cv, BaseColumns._ID + "=" + id, null);
            }
          }
        }
        if (cursor != null)
          cursor.close();
      }
    }

    /**
     * Left empty so a downgrade keeps the tables as they are; SQLiteOpenHelper's default
     * implementation throws instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns whether the table has the column, and false if the query throws, for example when
     * the table does not exist.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
      boolean result = false;
      Cursor cursor = null;
      try {
        // 查询0行，只取列信息
        cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);

        // The cursor knows its column names even with no rows, and getColumnIndex gives -1 for a
        // name that is not among them.
        result = (cursor != null && cursor.getColumnIndex(column) != -1);
      } catch (Exception e) {
        Log.e(TAG, "checkColumnExists..." + e.getMessage());
      } finally {
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
      }

      return result;
    }

    /**
     * Column names for the city history; MAX_ROW_NUM caps it at 5 rows, enforced in
     * addRecentlyVisitedCity.
     */
    public static final class RecentlyVisitedCityTable {
      public static final String NAME = "recently_visited_city";

      public static final String KEY_CITY_NAME = "city_name";
      public static final String KEY_CITY_ID = "city_id";
      public static final String KEY_LATITUDE = "latitude";
      public static final String KEY_LONGITUDE = "longitude";

      public static final int MAX_ROW_NUM = 5;
    }

    /**
     * Column names for followed companies; MAX_ROW_NUM is checked by addFollowedCompany, while
     * setFollowedCompanies inserts its whole list without it.
     */
    public static final class FollowedCompanyTable {
      public static final String NAME = "company_follow";

      public static final String KEY_COMPANY_ID = "company_id";
      public static final String KEY_COMPANY_NAME = "name";
      public static final String KEY_COMPANY_PHONE = "phone";
      public static final String KEY_COMPANY_ADDRESS = "address";
      public static final String KEY_FOLLOWED_DATE = "followed_date";

      public static final int MAX_ROW_NUM = 10;
    }
  }

  /**
   * Gives callers outside this class the followed-company cap of 10.
   */
  public static int getFollowedCompanyMaxCount() {
    return DatabaseHelper.FollowedCompanyTable.MAX_ROW_NUM;
  }

  /**
   * All the preference getters and setters below share this private file; the setters use commit,
   * which writes synchronously on the calling thread.
   */
  private static final String PREFERENCES_FILE = "book_room";

  private static final String KEY_CUSTOMER_NAME = "customer_name";
  private static final String KEY_CUSTOMER_PHONE = "customer_phone";
  private static final String KEY_HAS_NEW_ORDER = "has_new_order";
  private static final String KEY_COMPANY_LIST_TOAST_ENABLED = "company_list_toast_enabled";
  private static final String KEY_SHOW_QRCODE_HINT = "show_qrcode_hint";

  public static final void setCustomerName(Context context, String customerName) {
    Editor e = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
    e.putString(KEY_CUSTOMER_NAME, customerName);
    e.commit();
  }

  public static final String getCustomerName(Context context, String defValue) {
    return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).getString(
        KEY_CUSTOMER_NAME, defValue);
  }

  public static final void setCustomerPhone(Context context, String customerPhone) {
    Editor e = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
    e.putString(KEY_CUSTOMER_PHONE, customerPhone);
    e.commit();
  }

  public static final String getCustomerPhone(Context context, String defValue) {
    return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).getString(
        KEY_CUSTOMER_PHONE, defValue);
  }

  /**
   * Records the city as the most recent one and trims the history to MAX_ROW_NUM. Because any row
   * with the same city_id is deleted first, a revisit gets a fresh, higher _ID and moves to the
   * front instead of hitting the UNIQUE constraint.
   */
  public static synchronized void addRecentlyVisitedCity(Context context, CityInfo cityInfo) {
    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getWritableDatabase();

    // 删除已有的相同city_id
    database.delete(DatabaseHelper.RecentlyVisitedCityTable.NAME,
        DatabaseHelper.RecentlyVisitedCityTable.KEY_CITY_ID + "=?",
        new String[] { String.valueOf(cityInfo.cityId) });

    // 添加新元素
    ContentValues values = new ContentValues();
    // city_name is also UNIQUE, so a different city_id carrying a name already stored makes the
    // insert fail; SQLiteDatabase.insert reports that by returning -1 rather than throwing.
    values.put(DatabaseHelper.RecentlyVisitedCityTable.KEY_CITY_ID, cityInfo.cityId);
    values.put(DatabaseHelper.RecentlyVisitedCityTable.KEY_CITY_NAME, cityInfo.cityName);
    values.put(DatabaseHelper.RecentlyVisitedCityTable.KEY_LATITUDE, cityInfo.latitude);
    values.put(DatabaseHelper.RecentlyVisitedCityTable.KEY_LONGITUDE, cityInfo.longitude);
    database.insert(DatabaseHelper.RecentlyVisitedCityTable.NAME, null, values);

    // Fetches at most MAX_ROW_NUM + 1 ids in ascending order, which is enough to tell whether the
    // cap is exceeded and puts the oldest row first.
    Cursor cursor = database.query(DatabaseHelper.RecentlyVisitedCityTable.NAME,
        new String[] { BaseColumns._ID }, null, null, null, null, BaseColumns._ID,
        String.valueOf(DatabaseHelper.RecentlyVisitedCityTable.MAX_ROW_NUM + 1));

    if (cursor == null)
      database.close();
    else {
      // Example: with ids 1 to 5 stored, adding a new city inserts id 6, the query returns 6 rows,
      // and the first of them, id 1, is deleted, leaving 5. Only one row is removed per call,
      // matching the single row each call adds.
      if (cursor.getCount() <= DatabaseHelper.RecentlyVisitedCityTable.MAX_ROW_NUM) {
        cursor.close();
        database.close();
      } else {
        if (cursor.moveToFirst()) {
          String _id = cursor.getString(0);
          database.delete(DatabaseHelper.RecentlyVisitedCityTable.NAME, BaseColumns._ID + "=" + _id,
              null);
        }
        cursor.close();
        database.close();
      }
    }
  }

  /**
   * Returns the stored cities newest first, or null rather than an empty list when the table is
   * empty or the query yields no cursor.
   */
  public static synchronized List<CityInfo> getRecentlyVisitedCities(Context context) {
    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getReadableDatabase();
    Cursor cursor = database.query(DatabaseHelper.RecentlyVisitedCityTable.NAME, null, null, null,
        null, null, BaseColumns._ID + " DESC");
    if (cursor == null) {
      database.close();
      return null;
    }

    List<CityInfo> cityInfoList = null;
    // The list is created only when a first row exists, which is why an empty table gives null.
    if (cursor.moveToFirst()) {
      cityInfoList = new ArrayList<CityInfo>(cursor.getCount());
      do {
        CityInfo cityInfo = new CityInfo();

        int cityIdColumn = cursor
            .getColumnIndex(DatabaseHelper.RecentlyVisitedCityTable.KEY_CITY_ID);
        int cityNameColumn = cursor
            .getColumnIndex(DatabaseHelper.RecentlyVisitedCityTable.KEY_CITY_NAME);
        int latitudeColumn = cursor
            .getColumnIndex(DatabaseHelper.RecentlyVisitedCityTable.KEY_LATITUDE);
        int longitudeColumn = cursor
            .getColumnIndex(DatabaseHelper.RecentlyVisitedCityTable.KEY_LONGITUDE);
        // A missing column skips the row: continue inside a do-while jumps to the moveToNext test,
        // so the loop goes on with the next row.
        if (cityIdColumn < 0 || cityNameColumn < 0 || latitudeColumn < 0 || longitudeColumn < 0) {
          EvLog.e(TAG, "cannot get " + DatabaseHelper.RecentlyVisitedCityTable.class.getSimpleName()
              + " column index");
          continue;
        }
        cityInfo.cityId = cursor.getString(cityIdColumn);
        cityInfo.cityName = cursor.getString(cityNameColumn);
        cityInfo.latitude = cursor.getDouble(latitudeColumn);
        cityInfo.longitude = cursor.getDouble(longitudeColumn);

        cityInfoList.add(cityInfo);
      } while (cursor.moveToNext());
    }

    cursor.close();
    database.close();

    return cityInfoList;
  }

  /**
   * Gives the most recently added city, or null when none is stored.
   */
  public static synchronized CityInfo getRecentlyVisitedCity(Context context) {
    List<CityInfo> cityInfoList = getRecentlyVisitedCities(context);

    return (cityInfoList == null || cityInfoList.size() == 0 ? null : cityInfoList.get(0));
  }

  /**
   * Follows a company while keeping at most MAX_ROW_NUM rows; returns false only when the cap is
   * reached and removeOldestIfMaxCount is false.
   */
  public static synchronized boolean addFollowedCompany(Context context,
      FollowedCompanyInfo companyInfo, boolean removeOldestIfMaxCount) {
    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getWritableDatabase();

    // 删除已有的相同company_id
    database.delete(DatabaseHelper.FollowedCompanyTable.NAME,
        DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID + "=?",
        new String[] { String.valueOf(companyInfo.companyId) });

    // 查询数据库中已有条数
    Cursor cursor = database.query(DatabaseHelper.FollowedCompanyTable.NAME,
        new String[] { BaseColumns._ID }, null, null, null, null, BaseColumns._ID, null);

    // If the query gives no cursor, the cap check is skipped and the row is inserted anyway.
    if (cursor != null) {
      boolean exceedsMax = false;
      // The count is taken after the duplicate delete, so re-following a company that is already
      // stored never trips the cap. Example: with 10 rows, one of them this company_id, the delete
      // leaves 9, 9 < 10, and the insert goes ahead; with 10 other companies, the row with the
      // lowest _ID is deleted when eviction is allowed, otherwise false is returned and nothing is
      // inserted.
      if (cursor.getCount() >= DatabaseHelper.FollowedCompanyTable.MAX_ROW_NUM) {
        if (removeOldestIfMaxCount) { // 超过最大值，则删除最早的记录
          if (cursor.moveToFirst()) {
            String _id = cursor.getString(0);
            database.delete(DatabaseHelper.FollowedCompanyTable.NAME, BaseColumns._ID + "=" + _id,
                null);
          }
        } else { // 超过最大值，则返回添加失败
          exceedsMax = true;
        }
      }
      cursor.close();
      if (exceedsMax) {
        database.close();
        return false;
      }
    }

    // 添加新元素
    ContentValues values = new ContentValues();
    values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID, companyInfo.companyId);
    values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_NAME, companyInfo.name);
    values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_PHONE, companyInfo.phone);
    values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ADDRESS, companyInfo.address);
    // A missing follow date is filled with the current time, formatted by the
    // company_followed_date_format string, and is also written back into the caller's companyInfo.
    if (companyInfo.followedDate == null) {
      companyInfo.followedDate = Utils.getFormatCurTime(context,
          R.string.company_followed_date_format);
    }
    values.put(DatabaseHelper.FollowedCompanyTable.KEY_FOLLOWED_DATE, companyInfo.followedDate);
    database.insert(DatabaseHelper.FollowedCompanyTable.NAME, null, values);

    database.close();
    return true;
  }

  /**
   * Never evicts: once MAX_ROW_NUM companies are stored, a new one is refused with false.
   */
  public static synchronized boolean addFollowedCompany(Context context,
      FollowedCompanyInfo companyInfo) {
    return addFollowedCompany(context, companyInfo, false);
  }

  /**
   * True when any row has this company_id; a null id returns false without opening the database.
   */
  public static synchronized boolean isFollowedCompany(Context context, String companyId) {
    if (companyId == null)
      return false;

    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getReadableDatabase();
    Cursor cursor = database.query(DatabaseHelper.FollowedCompanyTable.NAME,
        new String[] { BaseColumns._ID }, DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID + "=?",
        new String[] { companyId }, null, null, null);
    if (cursor == null) {
      database.close();
      return false;
    }

    if (cursor.moveToFirst()) {
      cursor.close();
      database.close();
      return true;
    }

    cursor.close();
    database.close();
    return false;
  }

  /**
   * String.valueOf turns a null id into the text "null", so a null id deletes only a row whose
   * company_id is that text.
   */
  public static synchronized void removeFollowedCompany(Context context, String companyId) {
    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getWritableDatabase();
    database.delete(DatabaseHelper.FollowedCompanyTable.NAME,
        DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID + "=?",
        new String[] { String.valueOf(companyId) });
    database.close();
  }

  /**
   * Replaces the whole followed table with the given list, and a null list just empties it. Items
   * are inserted from last to first, so item 0 gets the highest _ID and comes first again from
   * getFollowedCompanies. Null follow dates are filled in on the caller's objects too, and the row
   * cap is not applied.
   */
  public static synchronized void setFollowedCompanies(Context context,
      List<FollowedCompanyInfo> followedCompaniesInfo) {
    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getWritableDatabase();
    // A null where clause deletes every row.
    database.delete(DatabaseHelper.FollowedCompanyTable.NAME, null, null);

    if (followedCompaniesInfo != null){
      for (int i = followedCompaniesInfo.size() - 1; i >= 0; i--) {
        FollowedCompanyInfo companyInfo = followedCompaniesInfo.get(i);

        // 添加新元素
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID, companyInfo.companyId);
        values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_NAME, companyInfo.name);
        values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_PHONE, companyInfo.phone);
        values.put(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ADDRESS, companyInfo.address);
        if (companyInfo.followedDate == null) {
          companyInfo.followedDate = Utils.getFormatCurTime(context,
              R.string.company_followed_date_format);
        }
        values.put(DatabaseHelper.FollowedCompanyTable.KEY_FOLLOWED_DATE, companyInfo.followedDate);
        database.insert(DatabaseHelper.FollowedCompanyTable.NAME, null, values);
      }
    }

    database.close();
  }

  /**
   * Looks up one company by id, returning null for a null id, no matching row, or a missing
   * column. company_id is UNIQUE, so only the first row is read.
   */
  public static synchronized FollowedCompanyInfo getFollowedCompany(Context context,
      String companyId) {
    if (companyId == null)
      return null;

    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getReadableDatabase();
    Cursor cursor = database.query(DatabaseHelper.FollowedCompanyTable.NAME, null,
        DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID + "=?", new String[] { companyId }, null,
        null, null);
    if (cursor == null) {
      database.close();
      return null;
    }

    FollowedCompanyInfo companyInfo = null;
    if (cursor.moveToFirst()) {
      int companyIdColumn = cursor
          .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID);
      int nameColumn = cursor.getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_NAME);
      int phoneColumn = cursor
          .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_PHONE);
      int addressColumn = cursor
          .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ADDRESS);
      int followedDateColumn = cursor
          .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_FOLLOWED_DATE);
      // A missing column ends the lookup with null after closing the cursor and database.
      if (companyIdColumn < 0 || nameColumn < 0 || addressColumn < 0 || phoneColumn < 0
          || followedDateColumn < 0) {
        EvLog.e(TAG, "cannot get " + DatabaseHelper.FollowedCompanyTable.class.getSimpleName()
            + " column index");
        cursor.close();
        database.close();
        return null;
      }

      companyInfo = new FollowedCompanyInfo();
      companyInfo.companyId = cursor.getString(companyIdColumn);
      companyInfo.name = cursor.getString(nameColumn);
      companyInfo.phone = cursor.getString(phoneColumn);
      companyInfo.address = cursor.getString(addressColumn);
      companyInfo.followedDate = cursor.getString(followedDateColumn);
    }

    cursor.close();
    database.close();

    return companyInfo;
  }

  /**
   * Returns followed companies newest first; unlike getRecentlyVisitedCities, an empty table
   * yields an empty list, and null comes only when the query gives no cursor.
   */
  public static synchronized List<FollowedCompanyInfo> getFollowedCompanies(Context context) {
    DatabaseHelper openHelper = new DatabaseHelper(context);
    SQLiteDatabase database = openHelper.getReadableDatabase();
    Cursor cursor = database.query(DatabaseHelper.FollowedCompanyTable.NAME, null, null, null,
        null, null, BaseColumns._ID + " DESC");
    if (cursor == null) {
      database.close();
      return null;
    }

    List<FollowedCompanyInfo> companyInfoList = new ArrayList<FollowedCompanyInfo>();
    if (cursor.moveToFirst()) {
      do {
        FollowedCompanyInfo companyInfo = new FollowedCompanyInfo();

        int companyIdColumn = cursor
            .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ID);
        int nameColumn = cursor.getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_NAME);
        int phoneColumn = cursor
            .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_PHONE);
        int addressColumn = cursor
            .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_COMPANY_ADDRESS);
        int followedDateColumn = cursor
            .getColumnIndex(DatabaseHelper.FollowedCompanyTable.KEY_FOLLOWED_DATE);
        // As in the city reader, continue moves on to the next row and leaves this one out of the
        // list.
        if (companyIdColumn < 0 || nameColumn < 0 || addressColumn < 0 || phoneColumn < 0
            || followedDateColumn < 0) {
          EvLog.e(TAG, "cannot get " + DatabaseHelper.FollowedCompanyTable.class.getSimpleName()
              + " column index");
          continue;
        }
        companyInfo.companyId = cursor.getString(companyIdColumn);
        companyInfo.name = cursor.getString(nameColumn);
        companyInfo.phone = cursor.getString(phoneColumn);
        companyInfo.address = cursor.getString(addressColumn);
        companyInfo.followedDate = cursor.getString(followedDateColumn);

        companyInfoList.add(companyInfo);
      } while (cursor.moveToNext());
    }

    cursor.close();
    database.close();

    return companyInfoList;
  }

  public static final void setHasNewOrder(Context context, boolean hasNewOrder) {
    Editor e = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
    e.putBoolean(KEY_HAS_NEW_ORDER, hasNewOrder);
    e.commit();
  }

  public static final boolean hasNewOrder(Context context, boolean defValue) {
    return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).getBoolean(
        KEY_HAS_NEW_ORDER, defValue);
  }

  public static final boolean companyListToastEnabled(Context context, boolean defValue) {
    return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).getBoolean(
        KEY_COMPANY_LIST_TOAST_ENABLED, defValue);
  }

  public static final void setCompanyListToastEnabled(Context context, boolean enabled) {
    Editor e = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
    e.putBoolean(KEY_COMPANY_LIST_TOAST_ENABLED, enabled);
    e.commit();
  }

  /**
   * Gives defValue until setShowQrcodeHint has stored a value.
   */
  public static final boolean showQrcodeHint(Context context, boolean defValue) {
    return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).getBoolean(
        KEY_SHOW_QRCODE_HINT, defValue);
  }

  public static final void setShowQrcodeHint(Context context, boolean enabled) {
    Editor e = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
    e.putBoolean(KEY_SHOW_QRCODE_HINT, enabled);
    e.commit();
  }
}
