/*
 * Keeps network statistics in a local SQLite database: transfer records, ping results and Wi-Fi
 * snapshots. They can be read back in batches and removed one row at a time once handled. One
 * process-wide instance is made lazily by getInstance, and init must supply the application
 * context before any database work can succeed. Every insert, read and delete goes through
 * checkSqlite, opens a database from the helper and closes it before returning. Row counts for the
 * transfer and ping tables are cached in fields, seeded by a full query and adjusted on each
 * successful insert or delete.
 */
package com.cynonex.common.StatisticLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBHelper;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.PingUtil;
import com.cynonex.common.net.WifiState;
import com.cynonex.common.utils.EvFilePath;

import java.util.ArrayList;

public class NetworkStatisticCache{
	private final static String TABLE_NTSD = "EvNtsd";
	private final static String TABLE_PINGDATA = "EvPING";
	private final static String TABLE_WIFI_INFO = "EvWIFI";
	
	private final static String DB_FILE_NAME = "EvNtsd.db";
	
	public static final int NET_TRANSFER_STATISTIC_DATA_TYPE_HTTP = 1;
	public static final int NET_TRANSFER_STATISTIC_DATA_TYPE_TCP = 2;
	public static final int NET_TRANSFER_STATISTIC_DATA_TYPE_PING = 3;
	public static final String NET_TRANSFER_TYPE_HTTP = "DC";
	public static final String NET_TRANSFER_TYPE_TCP = "STB";
	
	/**
	 * Values produced by getNetType and stored in the netType column of transfer records.
	 */
	public static final int NET_TYPE_MOBILE = 1;
	public static final int NET_TYPE_WIFI_INTERNAL = 2; // 内网
	public static final int NET_TYPE_WIFI_EXTERNAL = 3; // 外网
	public static final int NET_TYPE_NOT_CONNECT = 4;
	
	private static String TAG = NetworkStatisticCache.class.getSimpleName();
	private static NetworkStatisticCache mInstance = null;
	/**
	 * Set only by init; while it is null the constructor skips setup and checkSqlite fails, so
	 * every operation returns -1, null or 0.
	 */
	private static Context mApplicationContext = null;
	
	private DBHelper mDataCacheDbHelper = null;
	/**
	 * -1 means the count is unknown, either not yet loaded or invalidated by a failed delete;
	 * insert and delete adjust the count only when it is known, and the getters reload it from the
	 * table when it is -1.
	 */
	private int mNTSDataCount = -1;
	private int mPingDataCount = -1;
	
	/**
	 * SQLite does not enforce varchar lengths, so strings longer than 8 characters are stored
	 * whole.
	 */
	private String CREATE_TABLE_NTSD = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NTSD
			+ "(nstdID integer primary key AUTOINCREMENT,"
			+ "msgId varchar(8),"
			+ "sendTime integer,"
			+ "receiveTime integer,"
			+ "sendSize integer,"
			+ "receiveSize integer,"
			+ "destType varchar(8),"
			+ "netType integer)";

	/**
	 * Ping counts and timings are stored as text; getPingData parses the two count columns back to
	 * int, and wifiinfodbId holds a row id returned by insertWifiInfo.
	 */
	private String CREATE_TABLE_PINGDATA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PINGDATA
			+ "(pdID integer primary key AUTOINCREMENT,"
			+ "sendcount varchar(8),"
			+ "receivecount varchar(8),"
			+ "min varchar(8),"
			+ "max varchar(8),"
			+ "avg varchar(8),"
			+ "mdev varchar(8),"
			+ "wifiinfodbId integer,"
			+ "startTime integer)";
	
	private String CREATE_TABLE_WIFIINFO = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_WIFI_INFO
			+ "(wiID integer primary key AUTOINCREMENT,"
			+ "ssid varchar(8),"
			+ "linkSpeed integer,"
			+ "signalLevel integer,"
			+ "gateWayIp varchar(8),"
			+ "ipAddress varchar(8),"
			+ "networkId integer,"
			+ "rssi integer,"
			+ "macAddress varchar(8),"
			+ "bssid varchar(8),"
			+ "startTime integer)";
	
	/**
	 * Field order mirrors the EvNtsd columns; id stays -1 until a row is read back, and
	 * insertNTSData does not write it because nstdID autoincrements.
	 */
	public static class NTSData{
		public long id = -1;
		public String msgId = null;
		public long sendTime = 0;
		public long receiveTime = 0;
		public long sendSize = 0;
		public long receiveSize = 0;
		public String destType = null;
		public int netType = 0;
	}
	
	public static void init(Context appContext){
		mApplicationContext = appContext;
	}
	
	/**
	 * If init has not run yet, the instance is created without a helper, and setup is retried on
	 * the first database operation through checkSqlite.
	 */
	public static NetworkStatisticCache getInstance(){
		if(mInstance == null){
			mInstance = new NetworkStatisticCache();
		}
		return mInstance;
	}
	
	NetworkStatisticCache(){
		if (mApplicationContext != null) {
			initialize();
		}
	}
	
	/**
	 * Builds the databases folder path from the package name and makes sure it exists. It then
	 * creates a version-1 helper, opens the database once to log its path, and creates the tables.
	 * Returns false only when no context is set.
	 */
	private boolean initialize(){
		String dbFolder = null;
		boolean result = false;
		if (mApplicationContext != null) {
            String packageName = mApplicationContext.getPackageName();
            dbFolder = "/data/data/" + packageName + "/databases/";
            EvFilePath.makeDir(dbFolder);
            mDataCacheDbHelper = new DBHelper(mApplicationContext, DB_FILE_NAME, null, 1);
            if (null != mDataCacheDbHelper) {
                // Opening the database here makes the helper create the database file before the
                // tables are created.
                SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
                EvLog.i(TAG, "path=" + db.getPath());
                
                result =  createTables();
			}
		}
		return result;
	}

	/**
	 * The IF NOT EXISTS statements make repeated calls harmless, so initialize can run again
	 * without touching existing rows.
	 */
	private boolean createTables(){
		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		
		if (null == db) {
			return false;
		} else {
			db.execSQL(CREATE_TABLE_NTSD);
			db.execSQL(CREATE_TABLE_PINGDATA);
			db.execSQL(CREATE_TABLE_WIFIINFO);
			db.close();
			return true;
		}
	}
	
	private boolean checkSqlite(){
		// Setup runs only while no helper exists; once a helper is present this returns true
		// without checking the tables.
		if ((null == mDataCacheDbHelper) && (!initialize())) {
			return false;
		}
		return true;
	}
	
	/*
	 * insert transfer data
	 */
	public long insertNTSData(NTSData data){
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return -1;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		if (null == db) {
			return -1;
		} else {
			long ret = -1;
			ContentValues values = new ContentValues();
			values.put("msgId", data.msgId);
			values.put("sendTime", data.sendTime);
			values.put("receiveTime", data.receiveTime);
			values.put("sendSize", data.sendSize);
			values.put("receiveSize", data.receiveSize);
	        values.put("destType", data.destType);
	        values.put("netType", data.netType);

	        ret = db.insert(TABLE_NTSD, null, values);
	        // insert returns -1 on failure, so the cached count grows only for a stored row, and
	        // only when the count is already known.
	        if(ret >= 0 && mNTSDataCount >= 0){
	        	mNTSDataCount += 1;
	        }
	        db.close();
			return ret;
		}
	}
	
	/*
	 * insert ping data
	 */
	public long insertPingData(PingUtil.PingResult data, long wifiDbId){
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return -1;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		if (null == db) {
			EvLog.w(TAG, "DB NULL !!!");
			return -1;
		} else {
			long ret = -1;
			ContentValues values = new ContentValues();
			values.put("sendcount", data.sendNum);
			values.put("receivecount", data.receiveNum);
			values.put("min", data.min);
			values.put("max", data.max);
			values.put("avg", data.avg);
			values.put("mdev", data.mdev);
			// Links this ping row to a Wi-Fi row. For example, if insertWifiInfo returned 7,
			// passing 7 here stores it, and getPingData later returns it as _wifiDbResId.
			values.put("wifiinfodbId", wifiDbId);
			values.put("startTime", data.startTime);
			
			ret = db.insert(TABLE_PINGDATA, null, values);
			if(ret >= 0 && mPingDataCount >= 0){
				mPingDataCount += 1;
			}
			db.close();
			return ret;
		}
	}

	/*
	 * insert wifi info
	 */
	public long insertWifiInfo(WifiState.EvWifiInfo info){
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return -1;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		if(null == db){
			return -1;
		}else{
			long ret = -1;
	    	ContentValues values = new ContentValues();
	    	values.put("ssid", info.ssid);
	    	values.put("linkSpeed", info.linkSpeed);
	    	values.put("signalLevel", info.signalLevel);
	    	values.put("gateWayIp", info.gateWayIp);
	    	values.put("ipAddress", info.ipAddress);
	    	values.put("networkId", info.networkId);
	    	values.put("rssi", info.rssi);
	    	values.put("macAddress", info.macAddress);
	    	values.put("bssid", info.bssid);
	    	values.put("startTime", info.startTime);
	    	
	    	// No cached count is kept for the Wi-Fi table, so nothing else is updated here.
	    	ret = db.insert(TABLE_WIFI_INFO, null, values);
	    	db.close();
	    	return ret;
	    }
	}
	
	/*
	 * get limit data list(NetworkStatistic.getSendUnitSize())
	 */
	public ArrayList<NTSData> getNTSDatas(){
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return null;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
		if(null == db){
			return null;
		}
		
		ArrayList<NTSData> list = new ArrayList<NTSData>();
		// The offset is 0 and the row count comes from getSendUnitSize. With a unit size of 20
		// this returns at most 20 rows, in whatever order SQLite yields, since there is no ORDER
		// BY. An empty table gives an empty list; null means setup failed.
		String sql = "select * from " + TABLE_NTSD + " limit ?,?";
		Cursor cursor = db.rawQuery(sql, new String[]{"0", String.valueOf(NetworkStatistic.getSendUnitSize())});
		if(null != cursor){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				NTSData data = new NTSData();
				// Columns are read by position in CREATE_TABLE_NTSD order and parsed from strings.
				// A NULL in a numeric column makes getString return null, and parsing it throws
				// NumberFormatException.
				data.id = Long.valueOf(cursor.getString(0));
				data.msgId = cursor.getString(1);
				data.sendTime = Long.valueOf(cursor.getString(2));
				data.receiveTime = Long.valueOf(cursor.getString(3));
				data.sendSize = Long.valueOf(cursor.getString(4));
				data.receiveSize = Long.valueOf(cursor.getString(5));
				data.destType = cursor.getString(6);
				data.netType = Integer.valueOf(cursor.getString(7));
				
				list.add(data);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		
		return list;
	}

	/*
	 *  get ping data(limit 1)
	 */
	public PingUtil.PingResult getPingData(){
		if (!checkSqlite()) {
			EvLog.w(TAG, "sqlite init error!!!");
			return null;
		}
		
		SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
		if (null == db) {
			return null;
		}
		
		PingUtil.PingResult data = null;
		
		String sql = "select * from " + TABLE_PINGDATA + " limit ?,?";
		// Only the first row is returned; a caller reaches the next one by deleting this row by
		// its _id and calling again.
		Cursor cursor = db.rawQuery(sql, new String[]{"0", "1"});
		if (null != cursor) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				data = new PingUtil.PingResult();
				data._id = Long.valueOf(cursor.getString(0));
				// sendcount and receivecount are stored as text, so they are parsed back to int
				// here.
				data.sendNum = Integer.valueOf(cursor.getString(1));
				data.receiveNum = Integer.valueOf(cursor.getString(2));
				data.min = cursor.getString(3);
				data.max = cursor.getString(4);
				data.avg = cursor.getString(5);
				data.mdev = cursor.getString(6);
				data._wifiDbResId = Long.valueOf(cursor.getString(7));
				data.startTime = Long.valueOf(cursor.getString(8));
			}
			
			cursor.close();
		}
		db.close();
		return data;
	}

	/*
	 * get wifi info(limit 1)
	 */
	public WifiState.EvWifiInfo getWifiInfo(){
		if (!checkSqlite()) {
			EvLog.w(TAG, "sqlite init error!!!");
			return null;
		}
	
		SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
		if (null == db) {
			return null;
		}
	
		WifiState.EvWifiInfo data = null;
	
		String sql = "select * from " + TABLE_WIFI_INFO + " limit ?,?";
		Cursor cursor = db.rawQuery(sql, new String[]{"0", "1"});
		if (null != cursor) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				data = new WifiState.EvWifiInfo();
				data._id = Long.valueOf(cursor.getString(0));
				data.ssid = cursor.getString(1);
				data.linkSpeed = Integer.valueOf(cursor.getString(2));
				data.signalLevel = Integer.valueOf(cursor.getString(3));
				data.gateWayIp = cursor.getString(4);
				data.ipAddress = cursor.getString(5);
				data.networkId = Integer.valueOf(cursor.getString(6));
				data.rssi = Integer.valueOf(cursor.getString(7));
				data.macAddress = cursor.getString(8);
				data.bssid = cursor.getString(9);
				data.startTime = Long.valueOf(cursor.getString(10));
			}
	
			cursor.close();
		}
		db.close();
	
		return data;
	}
	
	/*
	 * get ntsd count(cached, updated on insert or delete)
	 */
	public int getNTSDataCount(){
		// A known cached count is returned without opening the database.
		if(mNTSDataCount >= 0){
			return mNTSDataCount;
		}
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return 0;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
		if(null == db){
			return 0;
		}
		
		int ret = 0;
		// Counts by selecting every id and taking the cursor's row count; the result is cached for
		// later calls.
		String sql = "select nstdID from " + TABLE_NTSD;
		Cursor cursor = db.rawQuery(sql, new String[]{});
		if(null != cursor){
			cursor.moveToFirst();
			ret = cursor.getCount();
			cursor.close();
			
			mNTSDataCount = ret;
		}
		db.close();
		return ret;
	}
	/**
	 * Works like getNTSDataCount for the ping table: it returns the cached count when known,
	 * otherwise counts pdID rows and caches the result.
	 */
	public int getPingDataCount(){
		if(mPingDataCount >= 0){
			return mPingDataCount;
		}
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return 0;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getReadableDatabase();
		if(null == db){
			return 0;
		}
		
		int ret = 0;
		String sql = "select pdID from " + TABLE_PINGDATA;
		Cursor cursor = db.rawQuery(sql, new String[]{});
		if(null != cursor){
			cursor.moveToFirst();
			ret = cursor.getCount();
			cursor.close();
			
			mPingDataCount = ret;
		}
		db.close();
		return ret;
	}
	
	/*
	 * delete transfer data
	 */
	public void deleteNTSData(long resId){
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		if(null == db){
			EvLog.w(TAG, "db error!!!");
			return;
		}
		
		// resId is a long, so the concatenated SQL contains only digits for the id.
		String sql = "delete from " + TABLE_NTSD + " where nstdID = " + resId;
		try{
			db.execSQL(sql);
			if(mNTSDataCount >= 0){
				mNTSDataCount -= 1;
			}
		}catch(Exception e){
			e.printStackTrace();
			// After a failed delete the real count is uncertain, so it is marked unknown and the
			// next getNTSDataCount recounts the table.
			mNTSDataCount = -1;
		}
		db.close();
	}
	
	/*
	 * delete ping data
	 */
	public void deletePingData(long resId){
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		if(null == db){
			EvLog.w(TAG, "db error!!!");
			return;
		}
		
		String sql = "delete from " + TABLE_PINGDATA + " where pdID = " + resId;
		try{
			db.execSQL(sql);
			if(mPingDataCount >= 0){
				mPingDataCount -= 1;
			}
		}catch(Exception e){
			// Marks the ping count unknown so getPingDataCount reloads it from the table.
			mPingDataCount = -1;
		}
		db.close();
	}
	
	/*
	 * delete wifi info
	 */
	public void deleteWifiInfo(long resId){
		if(!checkSqlite()){
			EvLog.w(TAG, "sqlite init error!!!");
			return;
		}
		SQLiteDatabase db = mDataCacheDbHelper.getWritableDatabase();
		if(null == db){
			EvLog.w(TAG, "db error!!!");
			return;
		}
		
		String sql = "delete from " + TABLE_WIFI_INFO + " where wiID = " + resId;
		try{
			// Failures are swallowed here, and there is no cached count for this table to adjust.
			db.execSQL(sql);
		}catch(Exception e){}
		db.close();
	}
	
	/*
	 * get current network type
	 */
	public static int getNetType(){
		int nettype = 0;
		if(NetState.getInstance().getNetworkType() == NetState.NETWORK_NOT_CONNECT){
			nettype = NET_TYPE_NOT_CONNECT;
		}else if(NetState.getInstance().getNetworkType() == NetState.NETWORK_WIFI){
			if(NetState.getInstance().getInternalMode() == NetState.InternalMode.IM_EXTERNAL){
				nettype = NET_TYPE_WIFI_EXTERNAL;
			}else{
				nettype = NET_TYPE_WIFI_INTERNAL;
			}
		}else if(NetState.getInstance().getNetworkType() == NetState.NETWORK_MOBILE){
			nettype = NET_TYPE_MOBILE;
		}
		
		return nettype;
	}
}
