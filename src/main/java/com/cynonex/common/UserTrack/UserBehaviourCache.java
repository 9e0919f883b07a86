/*
 * Keeps user-behaviour records in a local SQLite file, UserBehaviour.db, until they have been
 * sent. init(context) must run before the first getInstance(); if it doesn't, the constructor
 * skips setup, and each public method retries it through checkSqlite, failing while no context is
 * set. Rows start with SentFlag 0. The update methods set it to 1, and deleteSentUserBehaviour
 * removes the rows with flag 1. Insertion skips a record whose Time matches a stored row, so time
 * acts as the duplicate key.
 */
package com.cynonex.common.UserTrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBHelper;
import com.cynonex.common.utils.EvFilePath;

import java.util.List;

public class UserBehaviourCache {
	private static String TAG = UserBehaviourCache.class.getSimpleName();

	private static UserBehaviourCache mInstance = null;
	/**
	 * Set only by init(); stays null until then, which makes initialize() a no-op.
	 */
	private static Context mApplicationContext = null;

	private DBHelper mDataCacheDbHelper = null;
	private static final String DB_FILE_NAME = "UserBehaviour.db";
	private static final String TABLE_USER_BEHAVIOUR_NAME = "UserBehaviour";

	/**
	 * Column order matters: getUnsentUserBehaviourList reads columns 0 to 4 by position as ubID,
	 * CustomerId, CompanyCode, Type, Time. IF NOT EXISTS keeps repeated setup from failing.
	 */
	private String CREATE_TABLE_USER_BEHAVIOUR = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_USER_BEHAVIOUR_NAME + "(" + "ubID" + " integer primary key AUTOINCREMENT,"
			+ "CustomerId" + " varchar(8)," + "CompanyCode" + " varchar(8)," + "Type" + " varchar(8)," 
			+ "Time" + " varchar(8)," + "SentFlag" + " integer" + ")";

	/**
	 * Package-private; getInstance() is the way callers get the shared object.
	 */
	UserBehaviourCache() {
		if (mApplicationContext != null) {
			initialize();
		}
	}

	public static void init(Context applicationContext) {
		mApplicationContext = applicationContext;
	}

	/**
	 * Lazily creates a single instance. If init() has not run yet, the instance starts without a
	 * database helper and sets it up on the first later call that finds a context.
	 */
	public static UserBehaviourCache getInstance() {
		if (mInstance == null) {
			mInstance = new UserBehaviourCache();
		}

		return mInstance;
	}

	/**
	 * Returns true only when a context exists and the table-creation step got a database. The
	 * databases folder is made under the app's package path before the helper opens the file at
	 * version 1.
	 */
	private boolean initialize() {
		boolean ret = false;
		if (mApplicationContext != null) {
			String dbFolder = "/data/data/" + mApplicationContext.getPackageName() + "/databases/";
			EvFilePath.makeDir(dbFolder);

			mDataCacheDbHelper = new DBHelper(mApplicationContext, DB_FILE_NAME, null, 1);
			if (mDataCacheDbHelper != null) {
				SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
				EvLog.i(TAG, "path=" + db.getPath());

				ret = createTables();

			}
		}
		return ret;
	}

	/**
	 * Returns true at once when the helper exists. Otherwise it runs initialize(), which is false
	 * while no context has been set.
	 */
	private boolean checkSqlite() {
		boolean ret = false;
		if (mDataCacheDbHelper == null) {
			ret = initialize();
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns the new row ID, or the ubID of an existing row with the same Time, or -1 when setup
	 * fails. Example: saving two records with the same time string returns the first row's ID both
	 * times, and only one row exists.
	 */
	public long insertUserBehaviour(UserBehaviourData data) {
		long ret = -1;
		if (checkSqlite() == false) {
			EvLog.w(TAG, "sqlite init error!!!");
		} else {
			SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
			if (db != null) {
				ret = isExist(data);
				// isExist returns -1 when no row matches; any positive ID means a duplicate, and
				// that ID is returned unchanged.
				if (ret <= 0) {
					ContentValues values = new ContentValues();
					values.put("CustomerId", data.customerId);
					values.put("CompanyCode", data.companyCode);
					values.put("Type", data.type);
					// A null time becomes the text "null", so all null-time records share one
					// duplicate key.
					values.put("Time", String.valueOf(data.time));
					values.put("SentFlag", 0);
					ret = db.insert(TABLE_USER_BEHAVIOUR_NAME, null, values);
					db.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Returns -1 if setup fails, 0 if the cursor is null, and otherwise the number of rows whose
	 * SentFlag is 0.
	 */
	public int getUnsentUserBehaviourCount() {
		int ret = -1;
		if (checkSqlite() == false) {
			EvLog.w(TAG, "sqlite init error!!!");
		} else {
			SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
			if (db != null) {
				ret = 0;
				String sql = "select * from UserBehaviour where SentFlag = 0";
				Cursor c = db.rawQuery(sql, new String[] {});

				if (c != null) {
					c.moveToFirst();

					ret = c.getCount();

					c.close();
				}
				db.close();
			}
		}

		return ret;

	}

	/**
	 * Appends to the caller's list without clearing it first. Returns true even when no rows
	 * match; false means a null list or failed setup. sentFlag is not read and keeps its default
	 * 0.
	 */
	public boolean getUnsentUserBehaviourList(List<UserBehaviourData> list) {
		boolean ret = false;
		if (list == null) {
			EvLog.w(TAG, "param error!!!");
		} else if (checkSqlite() == false) {
			EvLog.w(TAG, "sqlite init error!!!");
		} else {
			SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
			if (db != null) {
				String sql = "select * from UserBehaviour where SentFlag = 0";
				Cursor c = db.rawQuery(sql, new String[] {});

				if (c != null) {
					c.moveToFirst();

					while (!c.isAfterLast()) {
						UserBehaviourData data = new UserBehaviourData();
						// The ubID read here is what lets updateToSentStatus flag this row after
						// an upload.
						data.id = Long.valueOf(c.getString(0));
						data.customerId = c.getString(1);
						data.companyCode = c.getString(2);
						data.type = c.getString(3);
						data.time = c.getString(4);
						list.add(data);
						c.moveToNext();
					}

					c.close();
				}
				db.close();

				ret = true;
			}
		}
		return ret;

	}

	/**
	 * Looks up by the same String.valueOf(time) used at insert. Returns the ubID of the first
	 * matching row, or -1.
	 */
	private long isExist(UserBehaviourData data) {
		long ret = -1;

		if (checkSqlite() == false) {
			EvLog.w(TAG, "sqlite init error!!!");
		} else {
			SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
			if (db != null) {
				String sql = "select * from UserBehaviour where Time=?";
				Cursor c = db.rawQuery(sql, new String[] { String.valueOf(data.time) });

				if (c != null) {
					c.moveToFirst();

					if (c.getCount() > 0) {
						ret = Long.valueOf(c.getString(0));
					}
					c.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Removes only rows already marked with SentFlag 1; unsent rows stay.
	 */
	public boolean deleteSentUserBehaviour() {
		boolean ret = false;
		if (checkSqlite() == false) {
			EvLog.w(TAG, "sqlite init error!!!");
		} else {
			SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
			if (db != null) {
				String sql = "delete from UserBehaviour where SentFlag = 1";
				db.execSQL(sql);
				db.close();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Only sets SentFlag to 1 for the row; removal happens later, in deleteSentUserBehaviour.
	 */
	public boolean updateAndDeleteSentUserBehaviour(long id) {
		boolean ret = false;
		if (checkSqlite() == false) {
			EvLog.w(TAG, "sqlite init error!!!");
		} else {
			SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
			if (db == null) {
				EvLog.w(TAG, "db error!!!");
			} else {
				String sql = "update UserBehaviour set SentFlag = 1 " + "where ubID = "
						+ String.valueOf(id);
				db.execSQL(sql);
				db.close();
				ret = true;
			}
		}
		return ret;
	}

	public boolean updateUserBehaviourSentFlag(long ubID) {
		boolean ret = false;

		if (checkSqlite() == false) {
			EvLog.w(TAG, "sqlite init error!!!");
		} else {
			SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
			if (db != null) {
				String sql = "update UserBehaviour set SentFlag = 1 " + "where ubID = "
						+ String.valueOf(ubID);
				db.execSQL(sql);
				db.close();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Assumes mDataCacheDbHelper is non-null; only initialize() calls it, right after creating the
	 * helper.
	 */
	private boolean createTables() {
		boolean ret = false;

		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		if (db != null) {
			db.execSQL(CREATE_TABLE_USER_BEHAVIOUR);
			db.close();
			ret = true;
		}

		return ret;
	}

	/**
	 * id stays -1 for records not yet stored; rows read from the table carry their ubID.
	 */
	public static class UserBehaviourData {
		public long id = -1;
		public String customerId = null;
		public String companyCode = null;
		public String type = null;
		public String time = null;
		public int sentFlag = 0;// 0:not sent,1:sent
	}

}
