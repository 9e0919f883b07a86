/*
 * Keeps booking-related local data: a customer name, a customer phone and a new-order flag in one
 * private SharedPreferences file, and two SQLite tables of recently visited cities and followed
 * companies through the nested DatabaseHelper. Every database method builds its own
 * DatabaseHelper, opens the database, runs its queries and closes it before returning, so calls
 * share no open connection or cursor. Both tables use the autoincrement _ID as insertion order.
 * Writers delete any row with the same city or company ID before inserting, so a re-added entry
 * becomes the newest, and they trim the oldest rows by lowest _ID. Readers list rows by _ID
 * descending, so the newest comes first.
 */
package com.cynonex.MobileKTV.book.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.book.CityInfo;
import com.cynonex.MobileKTV.book.FollowedCompanyInfo;
import com.cynonex.MobileKTV.book.data.DataHelper.DatabaseHelper.FollowedCompanyTable;
import com.cynonex.MobileKTV.book.data.DataHelper.DatabaseHelper.RecentlyVisitedCityTable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>数据存储辅助类</p>
 *
 */
public class DataHelper {
	
	private static final boolean DEBUG	= false;
	/**
	 * Log tag used when a row read back lacks an expected column.
	 */
	private static final String TAG		= DataHelper.class.getSimpleName();
	
	// SharedPreferences文件名
	private static final String PREFERENCES_FILE		= "book_room";
	/**
	 * Keys inside PREFERENCES_FILE; each getter below reads the key its matching setter writes, so
	 * a getter returns its default until that setter has run once.
	 */
	private static final String KEY_CUSTOMER_NAME		= "customer_name";
	private static final String KEY_CUSTOMER_PHONE		= "customer_phone";
	private static final String KEY_HAS_NEW_ORDER		= "has_new_order";
	
	/**
	 * 设置客户信息, 记录用户的姓名<br>
	 */
	public static final void setCustomerName(Context context, String customerName) {
		// Every preference accessor reopens the same named private file, so a value written here
		// is seen by the matching getter from any Context of the app.
		final SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_CUSTOMER_NAME, customerName);
		// commit() writes synchronously before returning; its boolean success result is not
		// checked.
		editor.commit();
	}

	/**
	 * 获取用户姓名<br>
	 */
	public static final String getCustomerName(Context context, String defValue) {
		final SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		return preferences.getString(KEY_CUSTOMER_NAME, defValue);
	}
	
	/**
	 * 设置客户信息, 记录用户的手机号<br>
	 */
	public static final void setCustomerPhone(Context context, String customerPhone) {
		final SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_CUSTOMER_PHONE, customerPhone);
		editor.commit();
	}

	/**
	 * 获取用户手机号码<br>
	 */
	public static final String getCustomerPhone(Context context, String defValue) {
		final SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		return preferences.getString(KEY_CUSTOMER_PHONE, defValue);
	}
	
	/**
	 * <p>添加最近访问过的城市</p>
	 */
	public static void addRecentlyVisitedCity(Context context, CityInfo cityInfo) {
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		
		// 删除重复数据
		db.delete(RecentlyVisitedCityTable.NAME, RecentlyVisitedCityTable.KEY_CITY_ID + "=?", new String[]{String.valueOf(cityInfo.cityId)});
		
		// 新数据
		ContentValues values = new ContentValues();
		// The inserted row gets the next autoincrement _ID and so becomes the newest; since any
		// old row with this city ID was just deleted, re-adding a city moves it to the front of
		// getRecentlyVisitedCities.
		values.put(RecentlyVisitedCityTable.KEY_CITY_ID, cityInfo.cityId);
		values.put(RecentlyVisitedCityTable.KEY_CITY_NAME, cityInfo.cityName);
		values.put(RecentlyVisitedCityTable.KEY_LATITUDE, cityInfo.latitude);
		values.put(RecentlyVisitedCityTable.KEY_LONGITUDE, cityInfo.longitude);
		
		db.insert(RecentlyVisitedCityTable.NAME, null, values);
		
		// 只保留最近5个
		Cursor c = db.query(RecentlyVisitedCityTable.NAME, new String[]{BaseColumns._ID}, null, null, null, null, BaseColumns._ID, String.valueOf(RecentlyVisitedCityTable.MAX_ROW_NUM + 1));
		// The query reads at most MAX_ROW_NUM + 1 IDs in ascending order, which is enough to tell
		// whether the table is over the cap; a null cursor ends the call with the new row already
		// inserted.
		if (c == null) {
			db.close();
			return;
		}
		
		// Five rows or fewer means nothing has to be trimmed.
		if (c.getCount() <= RecentlyVisitedCityTable.MAX_ROW_NUM) {
			c.close();
			db.close();
			return;
		}
		
		// The first ascending _ID is the oldest city. One delete per call keeps the cap while
		// every insert goes through this method: with IDs 1 to 5 stored, adding a city gives ID 6,
		// the query returns six rows and row 1 is removed, leaving five.
		if (c.moveToFirst() == true) {
			final String _id = c.getString(0);
			db.delete(RecentlyVisitedCityTable.NAME, BaseColumns._ID + "=" + _id, null);
		}
		
		c.close();
		db.close();
	}
	
	/**
	 * <p>获取最近访问过的城市</p>
	 */
	public static List<CityInfo> getRecentlyVisitedCities(Context context) {
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getReadableDatabase();
		// Newest first through _ID DESC, which getRecentlyVisitedCity relies on.
		final Cursor c = db.query(RecentlyVisitedCityTable.NAME, null, null, null, null, null, BaseColumns._ID + " DESC");
		if (c == null) {
			db.close();
			return null;
		}
		
		// Stays null when the table has no rows, so callers must handle null rather than an empty
		// list.
		List<CityInfo> recentlyVisitedCities = null;
		
		if (c.moveToFirst() == true) {
			recentlyVisitedCities = new ArrayList<CityInfo>(c.getCount());
			do {
				final CityInfo cityInfo = new CityInfo();
				
				final int index_city_id = c.getColumnIndex(RecentlyVisitedCityTable.KEY_CITY_ID);
				final int index_name = c.getColumnIndex(RecentlyVisitedCityTable.KEY_CITY_NAME);
				final int index_latitude = c.getColumnIndex(RecentlyVisitedCityTable.KEY_LATITUDE);
				final int index_longitude = c.getColumnIndex(RecentlyVisitedCityTable.KEY_LONGITUDE);
				// A missing column is logged and that row skipped; continue inside a do-while
				// still evaluates moveToNext, so the loop goes on with the next row.
				if (index_city_id < 0 || index_name < 0 || index_latitude < 0 || index_longitude < 0) {
					EvLog.e(TAG, "cannot get " + RecentlyVisitedCityTable.class.getSimpleName() + " column index");
					continue;
				}
				
				cityInfo.cityId = c.getString(index_city_id);
				cityInfo.cityName = c.getString(index_name);
				cityInfo.latitude = c.getDouble(index_latitude);
				cityInfo.longitude = c.getDouble(index_longitude);
				
				recentlyVisitedCities.add(cityInfo);
			} while (c.moveToNext() == true);
		}
		
		c.close();
		db.close();
		return recentlyVisitedCities;
	}
	
	/**
	 * <p>获取最近访问的城市</p>
	 */
	public static CityInfo getRecentlyVisitedCity(Context context) {
		final List<CityInfo> cities = getRecentlyVisitedCities(context);
		if (cities == null || cities.size() == 0) return null;
		// The list is ordered newest first, so index 0 is the most recently added city; null is
		// returned when nothing is stored.
		return cities.get(0);
	}
	
	/**
	 * <p>添加一个关注商家(需要提供一个控制开关)<br>
	 * 已达到最大个数时, forceToAdd为true则删除最早的一个后添加, 否则添加失败
	 * 
	 * @return 是否已经添加成功
	 */
	public static boolean addFollowedCompany(Context context, FollowedCompanyInfo companyInfo, boolean forceToAdd) {
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		
		// 删除重复数据
		db.delete(FollowedCompanyTable.NAME, FollowedCompanyTable.KEY_COMPANY_ID + "=?", new String[]{String.valueOf(companyInfo.companyId)});
		
		// 最多保留MAX_ROW_NUM个
		Cursor c = db.query(FollowedCompanyTable.NAME, new String[]{BaseColumns._ID}, null, null, null, null, BaseColumns._ID, null);
		// The cap check runs after the duplicate delete, so re-following an already followed
		// company frees its own slot first: with ten rows that include this company, the delete
		// leaves nine and the insert succeeds. With a null cursor the check is skipped and the row
		// is inserted anyway.
		if (c != null) {
			boolean filled = false;
			// At or above MAX_ROW_NUM (10), forceToAdd deletes the lowest _ID, the oldest follow,
			// to make room; without it the call returns false and inserts nothing.
			if (c.getCount() >= FollowedCompanyTable.MAX_ROW_NUM) {
				if (forceToAdd) {
					if (c.moveToFirst() == true) {
						final String _id = c.getString(0);
						db.delete(FollowedCompanyTable.NAME, BaseColumns._ID + "=" + _id, null);
					}
				} else {
					filled = true;
				}
			}
			
			c.close();
			
			if (filled) {
				db.close();
				return false;
			}
		}
		
		// 新数据
		ContentValues values = new ContentValues();
		values.put(FollowedCompanyTable.KEY_COMPANY_ID, companyInfo.companyId);
		values.put(FollowedCompanyTable.KEY_COMPANY_NAME, companyInfo.name);
		values.put(FollowedCompanyTable.KEY_COMPANY_PHONE, companyInfo.phone);
		values.put(FollowedCompanyTable.KEY_COMPANY_ADDRESS, companyInfo.address);
		
		// The new row has the highest _ID, so getFollowedCompanies lists it first.
		db.insert(FollowedCompanyTable.NAME, null, values);
		
		db.close();
		return true;
	}
	
	/**
	 * <p>获取可以添加关注的最大商家个数</p>
	 */
	public static int getFollowedCompanyMaxCount() {
		return FollowedCompanyTable.MAX_ROW_NUM;
	}
	
	/**
	 * <p>添加一个关注商家, 已达到最大个数时添加失败</p>
	 */
	public static boolean addFollowedCompany(Context context, FollowedCompanyInfo companyInfo) {
		return addFollowedCompany(context, companyInfo, false);
	}
	
	/**
	 * <p>companyId对应的商家是否已经在关注列表中</p>
	 * @param context
	 * @param companyId
	 */
	public static boolean isFollowedCompany(Context context, String companyId) {
		// A null ID answers false without opening the database.
		if (companyId == null) return false;
		
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getReadableDatabase();
		// Only whether a row exists matters, so just _ID is selected.
		final Cursor c = db.query(FollowedCompanyTable.NAME, new String[]{BaseColumns._ID}, FollowedCompanyTable.KEY_COMPANY_ID + "=?", new String[]{companyId}, null, null, null);
		if (c == null) {
			db.close();
			return false;
		}
		
		if (c.moveToFirst() == true) {
			c.close();
			db.close();
			return true;
		}
		
		c.close();
		db.close();
		return false;
	}
	
	/**
	 * <p>移除一个关注商家</p>
	 * @param context
	 * @param companyId
	 */
	public static void removeFollowedCompany(Context context, String companyId) {
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		
		// Deleting an ID that has no row changes nothing.
		db.delete(FollowedCompanyTable.NAME, FollowedCompanyTable.KEY_COMPANY_ID + "=?", new String[]{String.valueOf(companyId)});
		db.close();
	}
	
	/**
	 * <p>保存关注商家列表</p>
	 */
	public static void setFollowedCompanies(Context context, List<FollowedCompanyInfo> followedCompaniesInfo) {
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		
		// Clearing the table first makes the given list fully replace what was stored; a null list
		// leaves the table empty.
		db.delete(FollowedCompanyTable.NAME, null, null);
		
		if (followedCompaniesInfo != null) {
			// Inserting from the last element to the first gives the first element the highest
			// _ID, so getFollowedCompanies, which sorts by _ID DESC, returns the list in the order
			// it was saved. No row cap is applied on this path.
			for (int i = followedCompaniesInfo.size() - 1; i >= 0; -- i) {
				FollowedCompanyInfo companyInfo = followedCompaniesInfo.get(i);
				ContentValues values = new ContentValues();
				values.put(FollowedCompanyTable.KEY_COMPANY_ID, companyInfo.companyId);
				values.put(FollowedCompanyTable.KEY_COMPANY_NAME, companyInfo.name);
				values.put(FollowedCompanyTable.KEY_COMPANY_PHONE, companyInfo.phone);
				values.put(FollowedCompanyTable.KEY_COMPANY_ADDRESS, companyInfo.address);
				db.insert(FollowedCompanyTable.NAME, null, values);
			}
		}
		
		db.close();
	}
	
	/**
	 * <p>获取一个关注商家</p>
	 * @param context
	 * @param companyId
	 */
	public static FollowedCompanyInfo getFollowedCompany(Context context, String companyId) {
		FollowedCompanyInfo companyInfo = null;
		// A null ID returns null without opening the database.
		if (companyId == null) return null;
		
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getReadableDatabase();
		// company_id is declared UNIQUE, so at most one row matches; no match leaves companyInfo
		// null.
		final Cursor c = db.query(FollowedCompanyTable.NAME, null, FollowedCompanyTable.KEY_COMPANY_ID + "=?", new String[]{companyId}, null, null, null);
		if (c == null) {
			db.close();
			return null;
		}
		
		if (c.moveToFirst() == true) {
			final int index_company_id = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_ID);
			final int index_name = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_NAME);
			final int index_phone = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_PHONE);
			final int index_address = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_ADDRESS);
			// Unlike the list readers, a missing column here ends the whole lookup with null.
			if (index_company_id < 0 || index_name < 0 || index_address < 0 || index_phone < 0) {
				EvLog.e(TAG, "cannot get " + FollowedCompanyTable.class.getSimpleName() + " column index");
				c.close();
				db.close();
				return null;
			}
			
			companyInfo = new FollowedCompanyInfo();
			companyInfo.companyId = c.getString(index_company_id);
			companyInfo.name = c.getString(index_name);
			companyInfo.phone = c.getString(index_phone);
			companyInfo.address = c.getString(index_address);
		}
		
		c.close();
		db.close();
		return companyInfo;
	}
	
	/**
	 * <p>获取全部关注商家列表</p>
	 */
	public static List<FollowedCompanyInfo> getFollowedCompanies(Context context) {
		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor c = db.query(FollowedCompanyTable.NAME, null, null, null, null, null, BaseColumns._ID + " DESC");
		if (c == null) {
			db.close();
			return null;
		}
		
		// Unlike getRecentlyVisitedCities, this gives an empty list when there are no rows; null
		// comes back only when the query yields no cursor.
		List<FollowedCompanyInfo> followedCompanies = new ArrayList<FollowedCompanyInfo>();
		
		if (c.moveToFirst() == true) {
			do {
				final FollowedCompanyInfo companyInfo = new FollowedCompanyInfo();
				
				final int index_company_id = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_ID);
				final int index_name = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_NAME);
				final int index_phone = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_PHONE);
				final int index_address = c.getColumnIndex(FollowedCompanyTable.KEY_COMPANY_ADDRESS);
				// A row with a missing column is logged and skipped, and the loop moves on to the
				// next row.
				if (index_company_id < 0 || index_name < 0 || index_address < 0 || index_phone < 0) {
					EvLog.e(TAG, "cannot get " + FollowedCompanyTable.class.getSimpleName() + " column index");
					continue;
				}
				
				companyInfo.companyId = c.getString(index_company_id);
				companyInfo.name = c.getString(index_name);
				companyInfo.phone = c.getString(index_phone);
				companyInfo.address = c.getString(index_address);
				
				followedCompanies.add(companyInfo);
			} while (c.moveToNext() == true);
		}
		
		c.close();
		db.close();
		return followedCompanies;
	}
	
	/**
	 * <p>设置是否有新订单</p>
	 * @param context
	 * @param hasNewOrder 是否有新订单
	 */
	public static final void setHasNewOrder(Context context, boolean hasNewOrder) {
		final SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_HAS_NEW_ORDER, hasNewOrder);
		// Written synchronously, like the customer fields, into the same preferences file.
		editor.commit();
	}

	/**
	 * <p>是否有新订单产生<p>
	 * @param context
	 * @param defValue 默认值
	 * @return new order flag or default value if the flag doesn't exist
	 */
	public static final boolean hasNewOrder(Context context, boolean defValue) {
		final SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		// Returns defValue until setHasNewOrder has stored a value.
		return preferences.getBoolean(KEY_HAS_NEW_ORDER, defValue);
	}
	
	
	/**
	 * 数据库助手类
	 *
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {
		// 数据库名
		private static final String DATABASE_NAME 		= "book_database";
		// 数据库版本
		private static final int DATABASE_VERSION 		= 2;
		
		public DatabaseHelper(Context context) {
			// Version 2: a device holding an older database version gets onUpgrade instead of
			// onCreate.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Both city_name and city_id are declared UNIQUE here, while the company table
			// declares only company_id unique.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + RecentlyVisitedCityTable.NAME + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ RecentlyVisitedCityTable.KEY_CITY_NAME   + " TEXT UNIQUE,"
					+ RecentlyVisitedCityTable.KEY_CITY_ID     + " TEXT UNIQUE,"
					+ RecentlyVisitedCityTable.KEY_LATITUDE    + " DOUBLE,"
					+ RecentlyVisitedCityTable.KEY_LONGITUDE   + " DOUBLE"
					+ ");");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + FollowedCompanyTable.NAME + " ("
					+ BaseColumns._ID   + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ FollowedCompanyTable.KEY_COMPANY_ID    + " TEXT UNIQUE,"
					+ FollowedCompanyTable.KEY_COMPANY_NAME  + " TEXT,"
					+ FollowedCompanyTable.KEY_COMPANY_PHONE + " TEXT,"
					+ FollowedCompanyTable.KEY_COMPANY_ADDRESS + " TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reuses onCreate; because both statements use IF NOT EXISTS, existing tables and
			// their rows are kept unchanged and only missing tables are created.
			onCreate(db);
		}
		
		/**
		 * <p>最近访问的城市表, 最多记录5个</p>
		 */
		public static final class RecentlyVisitedCityTable {
			// 表名
			public static final String NAME = "recently_visited_city";
			// 字段1: 城市名
			public static final String KEY_CITY_NAME = "city_name";
			// 字段2: 城市ID
			public static final String KEY_CITY_ID = "city_id";
			// 字段3: 纬度
			public static final String KEY_LATITUDE = "latitude";
			// 字段4: 经度
			public static final String KEY_LONGITUDE = "longitude";
			// 最多记录的城市个数
			public static final int MAX_ROW_NUM = 5;
		}
		
		/**
		 * <p>关注的商家表</p>
		 */
		public static final class FollowedCompanyTable {
			// 表名
			public static final String NAME = "company_follow";
			// 字段1: 商家ID
			public static final String KEY_COMPANY_ID = "company_id";
			// 字段2: 商家名称
			public static final String KEY_COMPANY_NAME = "name";
			// 字段3: 商家电话
			public static final String KEY_COMPANY_PHONE = "phone";
			// 字段4: 商家地址
			public static final String KEY_COMPANY_ADDRESS = "address";
			// 最多能够关注的商家个数
			public static final int MAX_ROW_NUM = 10;
		}
	}
	
}
