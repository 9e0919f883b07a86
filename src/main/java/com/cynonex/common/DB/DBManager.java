/*
 * Keeps a local SQLite file of songs, their resources (details, files and the links between
 * resources and files), an ordered-song history and MV entries, and offers query, insert, update
 * and delete calls for each table. One process-wide database handle lives in a static field. An
 * instance opens it through a helper, and the tables are created or upgraded on each open. Calls
 * that go through checkSqlite reopen the handle when it is missing. The generic query, update and
 * delete calls share one path: a per-table builder turns the set fields of a request object into a
 * parameterised clause and fills an argument array, the caller trims that array to its filled
 * prefix and runs the SQL, and a fill method maps cursor columns by position back into objects.
 * The singleton is set up with initDBManager, fetched with getInstance and torn down with
 * finiDBManager.
 */
package com.cynonex.common.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.data.AppData.OrderedSongData;
import com.cynonex.common.data.MV.MVData;
import com.cynonex.common.utils.EvFilePath;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLiteDatabase, context, singleton and init flag are static fields shared by every instance,
 * while each instance keeps its own helper and a note of the handle it opened. A call on any
 * instance therefore works on the same open file, and closing through one instance closes it for
 * all.
 */
public class DBManager {
	// DataBase file name
	private static final String DB_FULL_PATH_NAME = "evideosong.db";
	// DataBase table column number
	private static final int NUM_OF_TABLE_SONGINFO = 4;
	/**
	 * These counts size the argument arrays of the update and delete paths, which add no limit
	 * clause. Each is at least the number of conditions the matching builder can add, for example
	 * 7 FileInfo fields or 12 ResourceDetail fields, so the builder never writes past the end.
	 */
	private static final int NUM_OF_TABLE_FILEINFO = 7;
	private static final int NUM_OF_TABLE_RESINFO = 5;
	private static final int NUM_OF_TABLE_RESDEATIL = 12;
	private static final int NUM_OF_TABLE_RESREFFILE = 3;
	private static final int NUM_OF_TABLE_ORDEREDHIDTORY = 9;
	// DataBase table name
	private static String TABLE_SONGINFO_NAME = "SongInfo";
	/**
	 * Table names are joined into the SQL strings below; CompanyInfo and Notification are named
	 * only so that CreateTables can drop them.
	 */
	private static String TABLE_FILEINFO_NAME = "FileInfo";
	private static String TABLE_RESINFO_NAME = "ResourceInfo";
	private static String TABLE_RESDEATIL_NAME = "ResourceDetail";
	private static String TABLE_RESREFFILE_NAME = "ResReferenceFile";
	private static String TABLE_NOTIFICATION_NAME = "Notification";
	private static String TABLE_ORDERED_HISTORY_NAME = "OrderedHistory";
	private static String TABLE_COMPANY_INFO_NAME = "CompanyInfo";
	private static String TABLE_MV_NAME = "MV";
	
	// DataBase table column name
	private static String COL_RECORDSOURCE = "RecordSource";
	/**
	 * Kept in fields because the ResourceDetail create statement, the column upgrade, the insert,
	 * the update and the where-builder all refer to these two columns and must agree on their
	 * names.
	 */
	private static String COL_RECORDTYPE = "RecordType";
	
	/**
	 * Lets a caller read a query cursor itself instead of having the default fill method build
	 * DataItem objects. The cursor is handed over unclosed, so the callback owns it and must close
	 * it. Returning false makes the query method return false at once.
	 */
	public interface IQueryCallback{
		///return false to make the query return false
		boolean Callback(List<DataItem> resultList, Cursor cursor);
	};
	
	// SQLite database
	private static SQLiteDatabase m_SQLiteDatabase = null;
	// Context
	private static Context m_context = null;
	// dbmanager object 
	private static DBManager m_Instance = null;
	/**
	 * Set to true once tables have been created on the shared handle, and cleared by close,
	 * finiDBManager and finalize. initialize reads it to decide whether an open handle must be
	 * closed and a fresh helper made first.
	 */
	private static boolean m_inited = false;

	// table creat string
	private String CREATE_TABLE_SONGINFO = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_SONGINFO_NAME
		+ " (SongID varchar(20) primary key not null,SongName varchar(64),SingerID varchar(64),SingerName varchar(64))";

	/**
	 * Column order matters here: fillFileInfoList reads FileID, local path, URL, current size,
	 * total size, status and type by positions 0 to 6. FileID, as INTEGER PRIMARY KEY
	 * AUTOINCREMENT, is the row id that insert returns.
	 */
	private String CREATE_TABLE_FILEINFO = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_FILEINFO_NAME
		+ " (FileID integer  primary key AUTOINCREMENT,"
		+ "FileLocalPath varchar(128),"
		+ "FileUrl varchar(128),"
		+ "FileCurSize integer,"
		+ "FileSize  integer,"
		+ "FileStatus integer,"
		+ "FileType integer)";

	/**
	 * ResID is assigned by SQLite and returned from InsertResInfo, and the other resource tables
	 * key on it. fillResInfoList reads the five columns in the order written here.
	 */
	private String CREATE_TABLE_RESOURCEINFO = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_RESINFO_NAME
		+ " (ResID integer  primary key AUTOINCREMENT,ResName varchar(64),SongID varchar(64),ResType integer,ResStatus integer)";

	/**
	 * ResID is a plain primary key that the caller supplies, so a resource has at most one detail
	 * row. The twelve columns must stay in this order, since fillResDetailList and the third stage
	 * of QueryResInfoAndDetail read them by positions 0 to 11.
	 */
	private String CREATE_TABLE_RESOURCEDETAIL = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_RESDEATIL_NAME
		+ "(ResID integer primary key,ExtendId varchar(64),TimeLength integer,ResTime varchar(64),Score float,UserID varchar(64), Remark varchar(64),ShareCode varchar(32),ShareCodeID varchar(32),CompanyCode varchar(32),"
		+ COL_RECORDTYPE + " varchar,"
		+ COL_RECORDSOURCE + " varchar" + ")";

	/**
	 * Link table between ResourceInfo and FileInfo, with one row per resource-file pair. The file
	 * lookups by ResID and the cascading delete use it as a subquery.
	 */
	private String CREATE_TABLE_RESREFFILE = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_RESREFFILE_NAME
		+ "(ResRefFileID integer  primary key AUTOINCREMENT,"
		+ "ResID integer,"
		+ "FileID integer"
		+ ")";
	
	/**
	 * SQLite does not enforce varchar lengths, so the (8) here does not cut longer song names or
	 * IDs. fillOrderedHistoryList reads these nine columns by position, with sID first and
	 * ModifyTime last.
	 */
	private String CREATE_TABLE_ORDERED_HISTORY = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_ORDERED_HISTORY_NAME
		+ "(sID integer primary key AUTOINCREMENT,SongID varchar(8),SongName varchar(8),SingerID varchar(8),SingerName varchar(8),CompanyID varchar(8),CompanyType integer,SongType integer,ModifyTime long)";
	/**
	 * fillMVList and the private QueryMV read these eleven columns by position. sID is the id that
	 * callers pass as resid to QueryMV, UpdateMVStatus and DeleteMV.
	 */
	private String CREATE_TABLE_MV = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_MV_NAME
		+ "(sID integer primary key AUTOINCREMENT,mvRemoteID varchar(8),name varchar(8),localpath varchar(8),remotepath varchar(8),companyname varchar(8),companycode varchar(8),duration long,time long,filesize long,status integer)";
	
	// DBHelper can get SQLiteDatabase ref
	private DBHelper m_Helper = null;
	// shared handle last opened by this instance
	private SQLiteDatabase m_OwnDatabase = null;
	
	// constructor
    public DBManager(Context context){
    	// The context is stored in the static field so getInstance can build a new manager later
    	// without being given one. Each construction overwrites the value left by the previous
    	// one.
    	m_context = context;
		
		//make db path dir,if not exist
		String path = "/data/data/" + m_context.getPackageName() + "/databases/";
		// The app's databases directory is created first so the helper has somewhere to put the
		// file when it opens it.
		EvFilePath.makeDir(path);
		
		// open database
		initialize();
    }

    //接口获取唯一static实例
    public static void initDBManager(Context context){
    	// Builds the singleton only when none exists, so repeated calls keep the first instance
    	// and its context. m_inited is cleared first, so initialize skips the close step and
    	// reuses a shared handle that is still open instead of closing it.
    	if(m_Instance == null){
    		m_inited = false;
    		m_Instance = new DBManager(context);
    	}
    }
    /**
     * Drops the singleton and closes the shared handle. A later getInstance still finds the stored
     * context and builds a new manager, which reopens the file.
     */
    public static void finiDBManager(){
    	m_Instance = null;
    	
    	if(m_SQLiteDatabase != null){
    		m_SQLiteDatabase.close();
    		m_SQLiteDatabase = null;
    	}
    	
    	m_inited = false;
    }
    
    public static DBManager getInstance(){
    	// Rebuilds the singleton after finiDBManager, or whenever the static instance is null,
    	// using the last stored context. It returns null while no context has been stored yet.
    	if(m_Instance == null && m_context != null){
    		EvLog.v("DBManager has not been inited!!!,to reinit");
    		m_Instance = new DBManager(m_context);
    	}
    	return m_Instance;
    }
    
	/**
	 * Opens the shared handle and brings the schema up to date. On a first call m_inited is false
	 * and this instance has no helper, so a helper is made for the file and a database is taken
	 * from it. The tables are then created or upgraded, and the handle is recorded as this
	 * instance's own.
	 */
	private void initialize(){
		
		// if need to close DB init again
		if (m_inited == true && m_SQLiteDatabase != null){
			close();
		}
		
		
		// open db file
		if(m_Helper == null || m_inited == true){
			// Version 1 is passed to the helper; the missing-column checks in CreateTables run on
			// every open whatever the version.
			m_Helper = new DBHelper(m_context, DB_FULL_PATH_NAME, null, 1);
		}
		if (m_SQLiteDatabase == null){
			// getReadableDatabase normally returns a writable handle, which the insert, update and
			// delete calls of this class need.
			m_SQLiteDatabase = m_Helper.getReadableDatabase();
			m_SQLiteDatabase.setLockingEnabled(false);
		}
		
		// if helper and db don't ready
		if (m_Helper == null || m_SQLiteDatabase == null) {
			EvLog.w("dbmanager init fail");
		}
		else{
			EvLog.v("dbmanager init ok!");
			
			//create table
			CreateTables();
			m_inited = true;
			m_OwnDatabase = m_SQLiteDatabase;
		}
	}
	
	/**
	 * Closes the static shared handle when the DBManager that last opened it is collected. An
	 * instance replaced in getInstance leaves a handle opened by another instance alone.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();

		// close db
		if (m_SQLiteDatabase != null && m_SQLiteDatabase == m_OwnDatabase){
			m_SQLiteDatabase.close();
			m_SQLiteDatabase = null;
			m_inited = false;
		}
		EvLog.w("finalize:close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
	
	// create table
	public void CreateTables(){
		// Every create uses IF NOT EXISTS, so running this on each open leaves existing tables and
		// rows untouched. The checks after it patch the ResourceDetail columns and remove two
		// tables this class never creates.
		m_SQLiteDatabase.execSQL(CREATE_TABLE_SONGINFO);
		m_SQLiteDatabase.execSQL(CREATE_TABLE_FILEINFO);
		m_SQLiteDatabase.execSQL(CREATE_TABLE_RESOURCEINFO);
		m_SQLiteDatabase.execSQL(CREATE_TABLE_RESOURCEDETAIL);
		m_SQLiteDatabase.execSQL(CREATE_TABLE_RESREFFILE);
		m_SQLiteDatabase.execSQL(CREATE_TABLE_ORDERED_HISTORY);
		m_SQLiteDatabase.execSQL(CREATE_TABLE_MV);
		
		// This must run after the ResourceDetail create, because it reads that table's column
		// names.
		checkResDetailWithNewColumn();
		// Both drop calls run on every open, so the CompanyInfo and Notification tables, with any
		// rows in them, never survive an initialize.
		checkCompanyInfo();
		checkNotification();
    }
	
	/**
	 * Closes the static handle, so every instance loses it. The next call that goes through
	 * checkSqlite reopens it via initialize.
	 */
	public void close(){
		EvLog.w("close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		if (m_SQLiteDatabase != null){
			m_SQLiteDatabase.close();
			m_SQLiteDatabase = null;
		}
		
		m_inited = false;
	}
	
	/**
	 * Runs the ALTER statement only when newColName is absent from the existing column names; the
	 * comparison uses String.equals, so names must match exactly. A null name or statement means
	 * nothing runs.
	 */
	private void checkNewColumn(String []col_names, String newColName, String statement) {
		if (newColName == null) {
			return;
		}

		boolean exist = false;
		for (int i = 0; i < col_names.length; i++) {
			if (newColName.equals(col_names[i])) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			if (statement != null) {
				m_SQLiteDatabase.execSQL(statement);
			}
		}
	}
	
	private void checkResDetailWithNewColumn() {
		// Fetches at most one row, only to learn the column names. The cursor reports them even
		// when the table is empty, so the check also works on a fresh file.
		String statement = "select * from " + TABLE_RESDEATIL_NAME + " limit ?, ?";
		Cursor cursor = m_SQLiteDatabase.rawQuery(statement, new String[]{"0", "1"});

		String newColName;
		if (cursor != null) {
			cursor.moveToFirst();
			int count = cursor.getColumnCount();
			String []col_names = new String[count];
			for (int i = 0; i < count; i++) {
				col_names[i] = cursor.getColumnName(i);
			}
			cursor.close();

			// Each ALTER appends one column at the end, in the same order the create statement
			// lists them after UserID, so an upgraded table keeps the positions that
			// fillResDetailList reads. On a table made by CREATE_TABLE_RESOURCEDETAIL all six
			// names exist and no ALTER runs.
			newColName = "Remark";
			statement = "alter table " + TABLE_RESDEATIL_NAME + " add Remark varchar(64)";
			checkNewColumn(col_names, newColName, statement);

			newColName = "ShareCode";
			statement = "alter table " + TABLE_RESDEATIL_NAME + " add ShareCode varchar(32)";
			checkNewColumn(col_names, newColName, statement);

			newColName = "ShareCodeID";
			statement = "alter table " + TABLE_RESDEATIL_NAME + " add ShareCodeID varchar(32)";
			checkNewColumn(col_names, newColName, statement);
			
			newColName = "CompanyCode";
			statement = "alter table " + TABLE_RESDEATIL_NAME + " add CompanyCode varchar(32)";
			checkNewColumn(col_names, newColName, statement);
			
			newColName = COL_RECORDTYPE;
			// Existing rows get the default written into this statement instead of NULL; the other
			// added columns start as NULL in old rows.
			statement = "alter table " + TABLE_RESDEATIL_NAME + " add " + COL_RECORDTYPE + " varchar default '8'";
			checkNewColumn(col_names, newColName, statement);
			
			newColName = COL_RECORDSOURCE;
			statement = "alter table " + TABLE_RESDEATIL_NAME + " add " + COL_RECORDSOURCE + " varchar";
			checkNewColumn(col_names, newColName, statement);
		}
	}
	
	private void checkCompanyInfo() {
		String deleteTableCompanyInfoString = 
			"drop table if exists " + TABLE_COMPANY_INFO_NAME;
		m_SQLiteDatabase.execSQL(deleteTableCompanyInfoString);
	}
	
	private void checkNotification() {
		String deleteTableNotificationString = 
			"drop table if exists " + TABLE_NOTIFICATION_NAME;
		m_SQLiteDatabase.execSQL(deleteTableNotificationString);
		
		
	}
	
	/**
	 * Counts rows by running a full select and reading the cursor's count. A result of -1 means no
	 * database could be opened.
	 */
	public long QueryOrderedHistoryCount() {
		Cursor cursor;
		long result = -1;
		String statement = "select * from " + TABLE_ORDERED_HISTORY_NAME;
		if (checkSqlite() == true) {
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, new String[]{});
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}
	public boolean QueryOrderedHistoryWithoutCompany(List<OrderedSongData> resultList){
		Cursor cursor;
		boolean result = false; 
		// The inner query orders rows by ModifyTime ascending before grouping. The outer query
		// keeps one row per SongID and lists the groups newest first by ModifyTime. CompanyID and
		// CompanyType play no part. The method returns true whenever the database is open, even if
		// resultList is null and nothing is filled.
		String statement = "select * from (select * from " + TABLE_ORDERED_HISTORY_NAME + " order by ModifyTime asc)" + " group by SongID order by ModifyTime desc";
		// if there no sqlite in system, give up
		if (checkSqlite() == true) {
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, new String[]{});
		if (cursor != null && resultList != null) {
			fillOrderedHistoryList(resultList, cursor);
			cursor.close();
		}
		result = true;
		return result;
	}
	/**
	 * Finds ordered-history rows that match every set field of requestParam, sorts them by
	 * ModifyTime descending and appends them to resultList. Example: with only m_songId "s1" set,
	 * startIndex 0 and count 20, the SQL is "select * from OrderedHistory where SongID = ? order
	 * by ModifyTime desc limit ?,?" with arguments s1, 0 and 20.
	 */
	public boolean QueryOrderedHistory(OrderedSongData requestParam, List<OrderedSongData> resultList, int startIndex, int count, boolean asc) {
    	Cursor cursor;
    	boolean result = false; 
        // Eleven slots hold up to eight field values plus the two limit values.
        String []selectionArgs = new String[11]; //args number in condition;
    	String statement = "select * from " + TABLE_ORDERED_HISTORY_NAME;
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		statement = statement + getOrderedHistoryStatement(requestParam, selectionArgs, 0, startIndex, count, true, true, false);
		
        // The builder fills slots from index 0 with no gaps. Each filled slot is a concatenated
        // string and so never null, which means the first null marks the end. rawQuery needs
        // exactly as many arguments as placeholders, so the filled prefix is copied whenever the
        // array is not full.
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}
    	
    	cursor = m_SQLiteDatabase.rawQuery(statement, args);
		if (cursor != null && resultList != null) {
			fillOrderedHistoryList(resultList, cursor);
			cursor.close();
		}
		result = true;
		return result;
	}
	/**
	 * Loads every ResourceInfo row and then fills in each item in two more passes. The first pass
	 * looks up SongInfo by the item's SongID for song and singer names; the second looks up
	 * ResourceDetail by its ResID for the detail fields. With n resources this makes 1 + 2n
	 * queries, and an item whose song or detail row is missing keeps only the fields it already
	 * had.
	 */
	public boolean QueryResInfoAndDetail(DataItem requestParam, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 
    	String statement = "select * from ResourceInfo";
    	
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		// first:query resource info list
		cursor = m_SQLiteDatabase.rawQuery(statement, new String[]{});
		// With a callback, the cursor is passed over unclosed and the callback alone decides what
		// goes into resultList. The enrichment passes below then run over whatever it added.
		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			if (cursor == null) {
				EvLog.v("cursor null");
				return false;
			}
			
			// Columns are read by position in ResourceInfo's create order. Numeric columns are
			// parsed from text, so a NULL becomes INT_NOT_INIT.
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false){
				DataItem item = new DataItem();
				item.setResID(getIntegerFromString(cursor.getString(0)));
				item.setResName(cursor.getString(1));
				item.setSongID(cursor.getString(2));
				item.setResType(getIntegerFromString(cursor.getString(3)));
				item.setResStatus(getIntegerFromString(cursor.getString(4)));
				resultList.add(item);
				
				cursor.moveToNext();
			}

			cursor.close();
		}else{
			if (cursor != null){
				cursor.close();
			}
		}
		
		//second:query song info
		String []songInfoSelectionArgs = new String[1];
		// One argument array is reused for every lookup. Only the first matching SongInfo row is
		// read; since SongID is the primary key, there is at most one.
		String sql = "select * from SongInfo where SongID = ?";
		for(int i = 0; i < resultList.size(); i++){
			songInfoSelectionArgs[0] = resultList.get(i).getSongID();
			cursor = m_SQLiteDatabase.rawQuery(sql, songInfoSelectionArgs);
			if(cursor != null){
				cursor.moveToFirst();
				if(cursor.isAfterLast() == false){
					resultList.get(i).setSongName(cursor.getString(1));
					resultList.get(i).setSingerID(cursor.getString(2));
					resultList.get(i).setSingerName(cursor.getString(3));
				}
				cursor.close();
			}
		}
		
		//third:query res detail info
		String []predetailSelectionArgs = new String[1];
		// ResID is ResourceDetail's primary key, so each lookup finds at most one row. Its twelve
		// columns are read by position, just as in fillResDetailList.
		sql = "select * from ResourceDetail where ResID = ?";
		for(int i = 0; i < resultList.size(); i++){
			predetailSelectionArgs[0] = String.valueOf(resultList.get(i).getResID());
			cursor = m_SQLiteDatabase.rawQuery(sql, predetailSelectionArgs);
			if(cursor != null){
				cursor.moveToFirst();
				if(cursor.isAfterLast() == false){
					resultList.get(i).setExtendID(cursor.getString(1));
					resultList.get(i).setTimeLength(getIntegerFromString(cursor.getString(2)));
					resultList.get(i).setResTime(cursor.getString(3));
					resultList.get(i).setScore(Float.valueOf(cursor.getString(4)));
					resultList.get(i).setUserID(cursor.getString(5));
					resultList.get(i).setRemark(cursor.getString(6));
					resultList.get(i).setShareCode(cursor.getString(7));
					resultList.get(i).setShareCodeID(cursor.getString(8));
					resultList.get(i).setCompanyCode(cursor.getString(9));
					resultList.get(i).setRecordType(cursor.getString(10));
					resultList.get(i).setRecordSourceName(cursor.getString(11));
				}
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}

	/**
	 * Selects ResourceInfo rows that match the set fields of requestParam, optionally paged. Seven
	 * argument slots cover the five fields plus offset and count. With no callback and a list, the
	 * rows become DataItems; with neither, the cursor is simply closed.
	 */
	public boolean QueryResInfo(DataItem requestParam, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 
        String []selectionArgs = new String[7]; //args number in condition;
    	String statement = "select * from " + TABLE_RESINFO_NAME;
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		//query
		statement = statement + getResInfoStatement(requestParam, selectionArgs, 0, startIndex, count, true);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	cursor = m_SQLiteDatabase.rawQuery(statement, args);
		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			fillResInfoList(resultList, cursor);
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}
	/**
	 * Same shape as QueryResInfo, over ResourceDetail. Fourteen slots hold up to twelve field
	 * values plus the two limit values, and a missing database is also logged.
	 */
	public boolean QueryResDetail(DataItem requestParam, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 
        String []selectionArgs = new String[14]; //args number in condition;
    	String statement = "select * from " + TABLE_RESDEATIL_NAME;
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			EvLog.w("===================null sqlite");
			return result;
		}
		
		//query
		statement = statement + getResDetailStatement(requestParam, selectionArgs, 0, startIndex, count, true);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	cursor = m_SQLiteDatabase.rawQuery(statement, args);
		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			fillResDetailList(resultList, cursor);
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}
	/**
	 * Same shape over SongInfo, with six slots for four fields and the limit pair.
	 * CheckExistSongInfo calls it with offset 0 and count -1; SQLite treats a negative limit as no
	 * limit, so all matches come back.
	 */
	public boolean QuerySongInfo(DataItem requestParam, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 
        String []selectionArgs = new String[6]; //args number in condition;
    	String statement = "select * from " + TABLE_SONGINFO_NAME;
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		//query
		statement = statement + getSongInfoStatement(requestParam, selectionArgs, 0, startIndex, count, true);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	cursor = m_SQLiteDatabase.rawQuery(statement, args);
		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			fillSongInfoList(resultList, cursor);
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}
	/**
	 * Same shape over FileInfo, with nine slots for seven fields and the limit pair.
	 */
	public boolean QueryFileInfo(DataItem requestParam, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 
        String []selectionArgs = new String[9]; //args number in condition;
    	String statement = "select * from " + TABLE_FILEINFO_NAME;
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		//query
		statement = statement + getFileInfoStatement(requestParam, selectionArgs, 0, startIndex, count, true);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	cursor = m_SQLiteDatabase.rawQuery(statement, args);
		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			fillFileInfoList(resultList, cursor);
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}
	/**
	 * Same shape over ResReferenceFile, with five slots for three fields and the limit pair. The
	 * rows come back as DataItems that carry only the link id, ResID and FileID.
	 */
	public boolean QueryResRefFile(DataItem requestParam, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 
        String []selectionArgs = new String[5]; //args number in condition;
    	String statement = "select * from " + TABLE_RESREFFILE_NAME;
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		//query
		statement = statement + getResRefFileStatement(requestParam, selectionArgs, 0, startIndex, count, true);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	cursor = m_SQLiteDatabase.rawQuery(statement, args);
		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			fillResRefFileList(resultList, cursor);
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}
	
	/**
	 * Finds the files linked to a resource through the subquery on ResReferenceFile. A file
	 * appears once no matter how many link rows point at it, and an unknown resid gives an empty
	 * result while still returning true.
	 */
	public boolean QueryFileInfoWithResId(int resid, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 

		// query
    	String statement = "select * from " + TABLE_FILEINFO_NAME
    		+ " where FileID in (select FileID from " + TABLE_RESREFFILE_NAME + " where ResID = ?)";
        String []selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(resid);
    	
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);

		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			fillFileInfoList(resultList, cursor);
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}
	/**
	 * Returns the local path of the first file of the given type linked to the resource, or null
	 * when none matches or no database opens. The arguments follow placeholder order: file type
	 * first, then resource id.
	 */
	public String QueryFileInfo(int resid, int filetype){
    	String result = null;
    	Cursor cursor;

		// query
    	String statement = "select FileLocalPath from " + TABLE_FILEINFO_NAME
    		+ " where FileType = ? and FileID in (select FileID from " + TABLE_RESREFFILE_NAME + " where ResID = ?)";
        String []selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(filetype);
        selectionArgs[1] = String.valueOf(resid);
    	
		// if there no sqlite in system, return null;
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);

		if (cursor != null){
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false){
				result = cursor.getString(0);
			}
			cursor.close();
		}
		
		return result;
	}
	

	/**
	 * Returns the ResID of the first resource of the given type for a song, or -1 when there is
	 * none or the database cannot be opened. Example: if song "s1" has a type-2 resource stored as
	 * ResID 7, asking for type 2 gives 7 and asking for type 3 gives -1.
	 */
	public int QueryResIdWithSongId(String songid, int resType){
		int result = -1; 
    	Cursor cursor;

		// query
    	String statement = "select ResID from " + TABLE_RESINFO_NAME
    		+ " where SongID = ? and ResType = ?";
        String []selectionArgs = new String[2];
        selectionArgs[0] = songid;
        selectionArgs[1] = String.valueOf(resType);
    	
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);

		if (cursor != null){
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false){
				result = getIntegerFromString(cursor.getString(0));
				cursor.close();
			}else{
				cursor.close();
			}
		}
		
		return result;
	}
	/**
	 * Maps a record's ExtendId back to its ResID through ResourceDetail, returning the first match
	 * or -1.
	 */
	public int QueryResIdWithRecordExtendId(String extendid){
		int result = -1; 
    	Cursor cursor;

		// query
    	String statement = "select ResID from " + TABLE_RESDEATIL_NAME
    		+ " where ExtendId = ?";
        String []selectionArgs = new String[1];
        selectionArgs[0] = extendid;
    	
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);

		if (cursor != null){
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false){
				result = getIntegerFromString(cursor.getString(0));
				cursor.close();
			}else{
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Finds the song of a resource through a subquery on ResourceInfo. ResID and SongID are both
	 * primary keys, so the list gains at most one item per call.
	 */
	public boolean QuerySongInfoWithResId(int resid, List<DataItem> resultList, IQueryCallback cb, int startIndex, int count) {
    	Cursor cursor;
    	boolean result = false; 

		// query
    	String statement = "select * from " + TABLE_SONGINFO_NAME
    		+ " where SongID in(select SongID from " + TABLE_RESINFO_NAME + " where ResID = ?)";
        String []selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(resid);
    	
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);

		if(cb != null){
			if(cb.Callback(resultList, cursor) == false){
				return false;
			}
		}else if (resultList != null) {
			fillSongInfoList(resultList, cursor);
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		result = true;
		return result;
	}
	/**
	 * SQLite matches column names regardless of letter case, so ExtendID here reads the ExtendId
	 * column. The result is null when the resource has no detail row or the database cannot be
	 * opened.
	 */
	public String QueryExtendIdWithResId(int resid){
		String result = null;
    	Cursor cursor;

		// query
    	String statement = "select ExtendID from " + TABLE_RESDEATIL_NAME
    		+ " where ResID = ?";
        String []selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(resid);
    	
		// if there no sqlite in system, return null;
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);

		if (cursor != null){
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false){
				result = cursor.getString(0);
			}
			cursor.close();
		}
		
		return result;
	}
	
	/***
	 * result: < 0 is fail
	 * 			else success
	 * @param songData
	 * @return
	 */
	public long InsertOrderedSong(OrderedSongData songData){
		long result = -1;
        ContentValues values = new ContentValues();
         
        // check if song has already exist
        int id = CheckExistOrderedSong(songData);
        // A row that matches every field except its id and ModifyTime counts as the same ordered
        // song. Instead of adding a duplicate, that row's ModifyTime is moved to the new value and
        // its sID returned. The check runs before checkSqlite here, but QueryOrderedHistory
        // performs its own check.
        if(id > 0){
        	OrderedSongData requestParam = new OrderedSongData();
        	requestParam.m_id = id;
        	UpdateOrderHistoryModifyTime(requestParam, songData.m_modifyTime);
        	return id;
        }
         
        // if there no sqlite in system, give up
        if(checkSqlite() == true){
                return result;
        }
        
        
        values.put("SongID", songData.m_songId);
        values.put("SongName", songData.m_songName);
        values.put("SingerID", songData.m_singerId);
        values.put("SingerName", songData.m_singerName);
        values.put("CompanyID", songData.m_companyId);
        values.put("CompanyType", songData.m_companyType);
        values.put("SongType", songData.m_songType);
        values.put("ModifyTime", songData.m_modifyTime);
        // On success insert returns the new row id, which equals the autoincrement sID;
        // SQLiteDatabase.insert returns -1 when the row cannot be written.
        result = m_SQLiteDatabase.insert(TABLE_ORDERED_HISTORY_NAME, null, values);
         
        return result;
}
	
	/***
	 * result: < 0 is param error or fail
	 * 			else success
	 * @param item
	 * @return
	 */
	public long InsertSongInfo(DataItem item){
		long result = -1;
		
		//param check
		if (item == null
			|| item.getSongID() == null
			|| item.getSongID().length() <= 0) {
			EvLog.w("song id error!!!");
			return result;
		}
		
		// check if song has already exist
		if (CheckExistSongInfo(item.getSongID())) {
			// SongID is the primary key, so an existing song is updated in place rather than
			// inserted. The request is given the SongID as its condition. The method returns 1
			// however many rows the update changed.
			DataItem requestParam = new DataItem();
			requestParam.setSongID(item.getSongID());
			UpdateSongInfo(requestParam, item);
			return 1;
		}
		
		ContentValues values = new ContentValues();
		 
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
			
		values.put("SongID", item.getSongID());
		values.put("SongName", item.getSongName());
		values.put("SingerID", item.getSingerID());
		values.put("SingerName", item.getSingerName());

		// For a new song, insert returns SQLite's row id; because this table is keyed by text,
		// that is not the SongID.
		result = m_SQLiteDatabase.insert(TABLE_SONGINFO_NAME, null, values);
		
		return result;
	}
	
	public long InsertMVInfo(MVData data){
		long result = -1;
		ContentValues values = new ContentValues();
		
		// check if mv has already exist
		MVData mvData = QueryMV(data.remoteId, data.companyCode);
		// An MV is matched on its remote id plus company code. If one is already stored, its sID
		// is returned and nothing is written, so the other fields of data are not refreshed.
		if (mvData != null) {
			result = mvData.dbResId;
			return result;
		}
		
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		values.put("mvRemoteID", data.remoteId);
		values.put("name", data.name);
		values.put("localpath", data.localPath);
		values.put("remotepath", data.remotePath);
		values.put("companyname", data.companyName);
		values.put("companycode", data.companyCode);
		values.put("duration", data.duration);
		values.put("time", data.time);
		values.put("filesize", data.fileSize);
		values.put("status", data.status);
		// Returns the new sID, since sID is the table's integer primary key.
		result = m_SQLiteDatabase.insert(TABLE_MV_NAME, null, values);
		
		return result;
	}
	
	/**
	 * insert FileInfo to database
	 * @param item data
	 * @return long > 0 success, < 0 fail
	 */
	public long InsertFileInfo(DataItem item){
		long result = -1;

		if (item == null) {
			EvLog.w("input error!!!");
			return result;
		}
		
		ContentValues values = new ContentValues();
		
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}

        values.put("FileLocalPath", item.getFileLocalPath());
        values.put("FileUrl", item.getFileUrl());
        values.put("FileCurSize", item.getFileCurSize());
        values.put("FileSize", item.getFileSize());
        // An unset status is stored as the idle file status, so a new file row never holds
        // INT_NOT_INIT in FileStatus. The other fields are written as given, unset markers
        // included.
        if (item.getFileStatus() != EvDataConstants.INT_NOT_INIT) {
			values.put("FileStatus", item.getFileStatus());
		} else {
	        values.put("FileStatus", DataItem.LocalFILESTATUS_IDLE);
		}
        values.put("FileType", item.getFileType());

		// The returned row id is the new FileID, which can be passed as the FileID of a later
		// InsertResRefFile item.
		result = m_SQLiteDatabase.insert(TABLE_FILEINFO_NAME, null, values);
		return result;
	}
	
	public long InsertResInfo(DataItem item){
		long result = -1;
		
		if(item == null){
			EvLog.w("input error!!!");
			return result;
		}
		
        ContentValues values = new ContentValues();
        
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		values.put("ResName", item.getResName());
		values.put("SongID", item.getSongID());
		values.put("ResType", item.getResType());
		// ResStatus follows the same default rule: an unset value becomes the idle resource
		// status. The returned row id is the new ResID.
		if (item.getResStatus() != EvDataConstants.INT_NOT_INIT){
			values.put("ResStatus", item.getResStatus());
		} else {
	        values.put("ResStatus", DataItem.RESSTATUS_IDLE);
		}

        result = m_SQLiteDatabase.insert(TABLE_RESINFO_NAME, null, values);

		return result;
	}
	
    /**
     * insert ResDetail to database, replacing any old record of the same ResID
     * 
     * @param item Record info
     */
	public long InsertResDetail(DataItem item){
		long result = -1;
		
		if(item == null){
			EvLog.w("input error!!!");
			return result;
		}
		
        ContentValues values = new ContentValues();
        
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		//del old ResDetail item
		DataItem requestParam = new DataItem();
		// ResID is ResourceDetail's primary key, so any old row must go first or the insert would
		// hit a constraint error. The delete's outcome is ignored because having no old row is the
		// normal case for a new record.
		requestParam.setResID(item.getResID());
		DeleteResDetail(requestParam); // no matter if fail or success
		
		
		values.put("ResID", item.getResID());
		values.put("ExtendID", item.getExtendID());
		values.put("TimeLength", item.getTimeLength());
		values.put("ResTime", item.getResTime());
		values.put("Score", item.getScore());
		values.put("UserID", item.getUserID());
		values.put("Remark", item.getRemark());
		values.put("ShareCode", item.getShareCode());
		values.put("ShareCodeID", item.getShareCodeID());
		values.put("CompanyCode", item.getCompanyCode());
		values.put(COL_RECORDTYPE, item.getRecordType());
		values.put(COL_RECORDSOURCE, item.getRecordSourceName());
		
        result = m_SQLiteDatabase.insert(TABLE_RESDEATIL_NAME, null, values);
		return result;
	}
	
	public long InsertResRefFile(DataItem item){
		long result = -1;
		
		// Nothing is written unless the item names a resource; FileID is taken as given.
		if(item == null || item.getResID() == EvDataConstants.INT_NOT_INIT){
			return result;
		}
		
        ContentValues values = new ContentValues();
        
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		
		values.put("ResID", item.getResID());
		values.put("FileID", item.getFileID());
		
        result = m_SQLiteDatabase.insert(TABLE_RESREFFILE_NAME, null, values);
		return result;
	}
	
	///caution:the fields set in requestParam (not NOT_INIT) build the where clause;
	public long UpdateOrderHistoryModifyTime(OrderedSongData requestParam, long modifyTime){
		long result = -1;
		
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
				return result;
		}
		
        // Nine slots cover the eight fields the ordered-history builder can set; paging and
        // ordering are off here.
        String []selectionArgs = new String[NUM_OF_TABLE_ORDEREDHIDTORY]; //args number in condition;
    	String statement = "";
    	

        ContentValues values = new ContentValues();
        values.put("ModifyTime", modifyTime);

        
		// With addWhere false the builder writes a bare condition such as " sID = ?", because
		// update adds WHERE itself. If requestParam sets no field, the clause is empty and SQLite
		// updates every row.
		statement = getOrderedHistoryStatement(requestParam, selectionArgs, 0, -1, -1, false
				, false, false);
        String []args = null;
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}
    	
    	// update returns the number of rows changed, which becomes the result.
    	result = m_SQLiteDatabase.update(TABLE_ORDERED_HISTORY_NAME, values, statement, args);
		return result;
	}
	
	/**
	 * update SongInfo to database
	 * @param requestparam the position of record that need to be updated
	 * @param newItem new data
	 * @return long > 0 means the count of record updated, < 0 fail, = 0 no record updated
	 */
	///caution:will update field when newitem has this field(not NOT_INT);
	public long UpdateSongInfo(DataItem requestParam, DataItem newItem){
		long result = 0;
		
		boolean has_new = false;
        ContentValues values = new ContentValues();
         
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return -1;
		}
        
        // Only fields of newItem that are not STRING_NOT_INIT go into the SET list, and has_new
        // records whether any did. If none did, the method returns 0 without touching the table.
        if(newItem.getSongID() != EvDataConstants.STRING_NOT_INIT){
        	values.put("SongID", newItem.getSongID());
        	has_new = true;
        }
        if(newItem.getSongName() != EvDataConstants.STRING_NOT_INIT){
        	values.put("SongName", newItem.getSongName());
        	has_new = true;
        }
        if(newItem.getSingerID() != EvDataConstants.STRING_NOT_INIT){
        	values.put("SingerID", newItem.getSingerID());
        	has_new = true;
        }
        if(newItem.getSingerName() != EvDataConstants.STRING_NOT_INIT){
        	values.put("SingerName", newItem.getSingerName());
        	has_new = true;
        }
        
        if(has_new){
            // Four slots, one per SongInfo field, since no limit pair is added when startIndex is
            // -1.
            String []selectionArgs = new String[NUM_OF_TABLE_SONGINFO]; //args number in condition;
        	String statement = "";
        	
        	statement = getSongInfoStatement(requestParam, selectionArgs, 0, -1, -1, false);
            String []args = null;
            int length = 0;
        	for (int i = 0; i < selectionArgs.length; i++) {
				if (selectionArgs[i] == null) {
					break;
				}
				length++;
			}
        	if (length == selectionArgs.length) {
        		args = selectionArgs;
        	} else {
        		args = new String[length];
        		for (int i = 0; i < length; i++) {
					args[i] = selectionArgs[i];
				}
        	}

    		result = m_SQLiteDatabase.update(TABLE_SONGINFO_NAME, values, statement, args);
        }
   
		return result;
	}
	
	/**
	 * update ResInfo to database
	 * @param requestparam the position of record that need to be updated
	 * @param newItem new data
	 * @return long > 0 means the count of record updated, < 0 fail, = 0 no record updated
	 */
	///caution:will update field when newitem has this field(not NOT_INT);
	public long UpdateResInfo(DataItem requestParam, DataItem newItem){
		long result = 0;
		
		boolean has_new = false;
        ContentValues values = new ContentValues();
         
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return -1;
		}
        
        if(newItem.getResName() != EvDataConstants.STRING_NOT_INIT){
        	values.put("ResName", newItem.getResName());
        	has_new = true;
        }
        if(newItem.getSongID() != EvDataConstants.STRING_NOT_INIT){
        	values.put("SongID", newItem.getSongID());
        	has_new = true;
        }
        // Same rule as UpdateSongInfo: int fields use INT_NOT_INIT and text fields use
        // STRING_NOT_INIT as the unset marker.
        if(newItem.getResType() != EvDataConstants.INT_NOT_INIT){
        	values.put("ResType", newItem.getResType());
        	has_new = true;
        }
        if(newItem.getResStatus() != EvDataConstants.INT_NOT_INIT){
        	values.put("ResStatus", newItem.getResStatus());
        	has_new = true;
        }
        
        if(has_new){
            String []selectionArgs = new String[NUM_OF_TABLE_RESINFO]; //args number in condition;
        	String statement = "";
        	
        	statement = getResInfoStatement(requestParam, selectionArgs, 0, -1, -1, false);
            String []args = null;
            int length = 0;
        	for (int i = 0; i < selectionArgs.length; i++) {
				if (selectionArgs[i] == null) {
					break;
				}
				length++;
			}
        	if (length == selectionArgs.length) {
        		args = selectionArgs;
        	} else {
        		args = new String[length];
        		for (int i = 0; i < length; i++) {
					args[i] = selectionArgs[i];
				}
        	}

    		result = m_SQLiteDatabase.update(TABLE_RESINFO_NAME, values, statement, args);
        }
   
		return result;
	}
	
	public void UpdateResDetailSetToLocallOnly(String extendId){
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return;
		}
        // Writes the unset marker into ExtendId and UserID of every detail row with the given
        // ExtendId and leaves the rest of each row as it was. The number of rows changed is not
        // reported.
        String where = "ExtendId = ?";
        String []whereArgs = new String[1]; //args number in condition;
        whereArgs[0] = extendId;
        ContentValues values = new ContentValues();
        values.put("ExtendId", EvDataConstants.STRING_NOT_INIT);
        values.put("UserID", EvDataConstants.STRING_NOT_INIT);
        m_SQLiteDatabase.update(TABLE_RESDEATIL_NAME, values, where, whereArgs);
	}
	
	/**
	 * update ResDetail to database
	 * @param requestparam the position of record that need to be updated
	 * @param newItem new data
	 * @return long > 0 means the count of record updated, < 0 fail, = 0 no record updated
	 */
	///caution:will update field when newitem has this field(not NOT_INT);
	public long UpdateResDetail(DataItem requestParam, DataItem newItem){
		long result = 0;
		
		boolean has_new = false;
        ContentValues values = new ContentValues();
         
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return -1;
		}
        
        // ResID can be changed too, which moves the detail to another resource; because ResID is
        // the primary key, the target ResID must not already have a detail row.
        if (newItem.getResID() != EvDataConstants.INT_NOT_INIT){
        	values.put("ResID", newItem.getResID());
        	has_new = true;
        }
        if (newItem.getExtendID() != EvDataConstants.STRING_NOT_INIT){
        	values.put("ExtendID", newItem.getExtendID());
        	has_new = true;
        }
        if (newItem.getTimeLength() != EvDataConstants.INT_NOT_INIT){
        	values.put("TimeLength", newItem.getTimeLength());
        	has_new = true;
        }
        if (newItem.getResTime() != EvDataConstants.STRING_NOT_INIT){
        	values.put("ResTime", newItem.getResTime());
        	has_new = true;
        }
        // Score uses -5.0F as its unset marker, the same value getResDetailStatement tests.
        if (newItem.getScore() != -5.0F){
        	values.put("Score", newItem.getScore());
        	has_new = true;
        }
        if (newItem.getUserID() != EvDataConstants.STRING_NOT_INIT){
        	values.put("UserID", newItem.getUserID());
        	has_new = true;
        }
        if (newItem.getRemark() != EvDataConstants.STRING_NOT_INIT){
        	values.put("Remark", newItem.getRemark());
        	has_new = true;
        }
        if (newItem.getShareCode() != EvDataConstants.STRING_NOT_INIT){
        	values.put("ShareCode", newItem.getShareCode());
        	has_new = true;
        }
        if (newItem.getShareCodeID() != EvDataConstants.STRING_NOT_INIT){
        	values.put("ShareCodeID", newItem.getShareCodeID());
        	has_new = true;
        }
        if (newItem.getCompanyCode() != EvDataConstants.STRING_NOT_INIT){
        	values.put("CompanyCode", newItem.getCompanyCode());
        	has_new = true;
        }
        if (newItem.getRecordType() != EvDataConstants.STRING_NOT_INIT){
        	values.put(COL_RECORDTYPE, newItem.getRecordType());
        	has_new = true;
        }
        if (newItem.getRecordSourceName() != EvDataConstants.STRING_NOT_INIT){
        	values.put(COL_RECORDSOURCE, newItem.getRecordSourceName());
        	has_new = true;
        }
        
        if(has_new){
            // Twelve slots, one per ResourceDetail field.
            String []selectionArgs = new String[NUM_OF_TABLE_RESDEATIL]; //args number in condition;
        	String statement = "";

        	
        	statement = getResDetailStatement(requestParam, selectionArgs, 0, -1, -1, false);
            String []args = null;
            int length = 0;
        	for (int i = 0; i < selectionArgs.length; i++) {
				if (selectionArgs[i] == null) {
					break;
				}
				length++;
			}
        	if (length == selectionArgs.length) {
        		args = selectionArgs;
        	} else {
        		args = new String[length];
        		for (int i = 0; i < length; i++) {
					args[i] = selectionArgs[i];
				}
        	}

    		result = m_SQLiteDatabase.update(TABLE_RESDEATIL_NAME, values, statement, args);
        }
   
		return result;
	}
	
	/**
	 * update FileInfo to database
	 * @param requestparam the position of record that need to be updated
	 * @param newItem new data
	 * @return long > 0 means the count of record updated, < 0 fail, = 0 no record updated
	 */
	///caution:will update field when newitem has this field(not NOT_INT);
	public long UpdateFileInfo(DataItem requestParam, DataItem newItem){
		long result = 0;
		
		boolean has_new = false;
        ContentValues values = new ContentValues();
         
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return -1;
		}
        
        if(newItem.getFileLocalPath() != EvDataConstants.STRING_NOT_INIT){
        	values.put("FileLocalPath", newItem.getFileLocalPath());
        	has_new = true;
        }
        if(newItem.getFileUrl() != EvDataConstants.STRING_NOT_INIT){
        	values.put("FileUrl", newItem.getFileUrl());
        	has_new = true;
        }
        if(newItem.getFileCurSize() != EvDataConstants.INT_NOT_INIT){
        	values.put("FileCurSize", newItem.getFileCurSize());
        	has_new = true;
        }
        if(newItem.getFileSize() != EvDataConstants.INT_NOT_INIT){
        	values.put("FileSize", newItem.getFileSize());
        	has_new = true;
        }
        if(newItem.getFileStatus() != EvDataConstants.INT_NOT_INIT){
        	values.put("FileStatus", newItem.getFileStatus());
        	has_new = true;
        }
        if(newItem.getFileType() != EvDataConstants.INT_NOT_INIT){
        	values.put("FileType", newItem.getFileType());
        	has_new = true;
        }
        
        if(has_new){
            // Seven slots, one per FileInfo field.
            String []selectionArgs = new String[NUM_OF_TABLE_FILEINFO]; //args number in condition;
        	String statement = "";
        	
        	
        	statement = getFileInfoStatement(requestParam, selectionArgs, 0, -1, -1, false);
            String []args = null;
            int length = 0;
        	for (int i = 0; i < selectionArgs.length; i++) {
				if (selectionArgs[i] == null) {
					break;
				}
				length++;
			}
        	if (length == selectionArgs.length) {
        		args = selectionArgs;
        	} else {
        		args = new String[length];
        		for (int i = 0; i < length; i++) {
					args[i] = selectionArgs[i];
				}
        	}

    		result = m_SQLiteDatabase.update(TABLE_FILEINFO_NAME, values, statement, args);
        }
   
		return result;
	}
	
	public void UpdateFileInfoToLocal(int resId){
		if (checkSqlite()) {
			return;
		}
		// Clears the URL and resets the current size of every file linked to the resource, keeping
		// its local path. A failure is swallowed by execSqlStatement and not reported.
		String statement = "update " + TABLE_FILEINFO_NAME + 
			" set FileUrl = null, FileCurSize = 0 where FileID in (select FileID from " + 
			TABLE_RESREFFILE_NAME + " where ResID = ?)";
		String[] args = {String.valueOf(resId)};
		execSqlStatement(statement, args);
	}
	
	public void UpdateMVStatus(int resId, int status) {
		if (checkSqlite()) {
			return;
		}
		// The status and sID are bound as text. SQLite's integer column affinity converts them to
		// numbers for both the comparison and the stored value.
		String statement = "update " + TABLE_MV_NAME + " set status=? where sID=?";
		String[] args = {String.valueOf(status), String.valueOf(resId)};
		execSqlStatement(statement, args);
	}
	
	/**
	 * update ResRefFile to database
	 * @param requestparam the position of record that need to be updated
	 * @param newItem new data
	 * @return long > 0 means the count of record updated, < 0 fail, = 0 no record updated
	 */
	///caution:will update field when newitem has this field(not NOT_INT);
	public long UpdateResRefFile(DataItem requestParam, DataItem newItem){
		long result = 0;
		
		boolean has_new = false;
        ContentValues values = new ContentValues();
         
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return -1;
		}
        
        // Even the link id ResRefFileID is rewritten when newItem sets it.
        if(newItem.getResRefFileID() != EvDataConstants.INT_NOT_INIT){
        	values.put("ResRefFileID", newItem.getResRefFileID());
        	has_new = true;
        }
        if(newItem.getResID() != EvDataConstants.INT_NOT_INIT){
        	values.put("ResID", newItem.getResID());
        	has_new = true;
        }
        if(newItem.getFileID() != EvDataConstants.INT_NOT_INIT){
        	values.put("FileID", newItem.getFileID());
        	has_new = true;
        }
        
        if(has_new){
            // Three slots, one per link field.
            String []selectionArgs = new String[NUM_OF_TABLE_RESREFFILE]; //args number in condition;
        	String statement = "";
        	

        	statement = getResRefFileStatement(requestParam, selectionArgs, 0, -1, -1, false);
            String []args = null;
            int length = 0;
        	for (int i = 0; i < selectionArgs.length; i++) {
				if (selectionArgs[i] == null) {
					break;
				}
				length++;
			}
        	if (length == selectionArgs.length) {
        		args = selectionArgs;
        	} else {
        		args = new String[length];
        		for (int i = 0; i < length; i++) {
					args[i] = selectionArgs[i];
				}
        	}

    		result = m_SQLiteDatabase.update(TABLE_RESREFFILE_NAME, values, statement, args);
        }
   
		return result;
	}
	
	/**
	 * Builds the where clause by hand, with lock staying true until a first condition is added, so
	 * the first condition gets where and later ones get and. Example: companyId "c1", companyType
	 * 2 and time 1000 give "delete from OrderedHistory where CompanyID=? and CompanyType='2' and
	 * ModifyTime<1000" with one bound argument. A null companyId together with an INT_NOT_INIT
	 * type and a time of -5L deletes every row.
	 */
	public void DeleteOrderedHistoryWithEarlistTime(String companyId, int companyType, long time){
		String statement = "delete from " + TABLE_ORDERED_HISTORY_NAME;
		String[] bindArgs = new String[0];
		boolean lock = true;
		if (companyId != null) {
			statement += " where CompanyID=?";
			bindArgs = new String[]{companyId};
			lock = false;
		}
		if (companyType != EvDataConstants.INT_NOT_INIT) {
			if (lock) {
				lock = false;
				statement += " where";
			}else{
				statement += " and";
			}
			// companyType and time are written into the SQL as numbers rather than bound, so only
			// companyId takes a bind slot and bindArgs has zero or one entry.
			statement += " CompanyType='" + companyType + "'"; 
		}
		if (time != -5L) {
			if (lock) {
				statement += " where";
			}else{
				statement += " and";
			}
			statement += " ModifyTime<" + time;
		}

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return;
		}
		execSqlStatement(statement, bindArgs);
	}
	
	public boolean DeleteOrderedHistoryWithSongId(String songId) {
		boolean result = false;
		String statement = "delete from " + TABLE_ORDERED_HISTORY_NAME;
		// A null songId is refused before any SQL runs, so this call cannot fall back to deleting
		// every row. Otherwise every history entry of the song is removed, and the result tells
		// whether execSQL succeeded.
		if (songId != null) {
			statement += " where SongID=?";
		}else{
			EvLog.w("DBManager", "songid should not be null");
			return result;
		}

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		result = execSqlStatement(statement, new String[] {songId});
		return result;
	}

	/**
	 * delete SongInfo from database
	 * @param requestParam the position of record that need to be deleted
	 * @return long > 0 means the count of record deleted, < 0 fail, = 0 no record deleted
	 */
	public long DeleteSongInfo(DataItem requestParam){
		long result = -1;

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
        // The bare clause from the builder goes to delete, which adds WHERE itself. A requestParam
        // with no field set gives an empty clause, and delete then removes every row.
        String []selectionArgs = new String[NUM_OF_TABLE_SONGINFO]; //args number in condition;
    	String statement = "";
		
		//delete
		statement = statement + getSongInfoStatement(requestParam, selectionArgs, 0, -1, -1, false);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	result = m_SQLiteDatabase.delete(TABLE_SONGINFO_NAME, statement, args);

		return result;
	}
	
	/**
	 * Delete ResInfo from database
	 * @param requestParam the position of record that need to be deleted
	 * @return long > 0 means the count of record deleted, < 0 fail, = 0 no record deleted
	 */
	public long DeleteResInfo(DataItem requestParam){
		long result = -1;

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
        // Deletes only ResourceInfo rows; the resource's detail, file and link rows stay, unlike
        // with DeleteResourceAndRelatived.
        String []selectionArgs = new String[NUM_OF_TABLE_RESINFO]; //args number in condition;
    	String statement = "";
		
		//delete
		statement = statement + getResInfoStatement(requestParam, selectionArgs, 0, -1, -1, false);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	result = m_SQLiteDatabase.delete(TABLE_RESINFO_NAME, statement, args);

		return result;
	}
	
	/**
	 * Delete ResDetail from database
	 * @param requestParam the position of record that need to be deleted
	 * @return long > 0 means the count of record deleted, < 0 fail, = 0 no record deleted
	 */
	public long DeleteResDetail(DataItem requestParam){
		long result = -1;

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
        // InsertResDetail also calls this to clear the old detail of a ResID before writing the
        // new one.
        String []selectionArgs = new String[NUM_OF_TABLE_RESDEATIL]; //args number in condition;
    	String statement = "";
    	
 
		//delete
		statement = statement + getResDetailStatement(requestParam, selectionArgs, 0, -1, -1, false);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	result = m_SQLiteDatabase.delete(TABLE_RESDEATIL_NAME, statement, args);

		return result;
	}
	
	/**
	 * Delete FileInfo in database
	 * @param requestParam the position of record that need to be deleted
	 * @return long > 0 means the count of record deleted, < 0 fail, = 0 no record deleted
	 */
	public long DeleteFileInfo(DataItem requestParam){
		long result = -1;

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
        // Removes FileInfo rows only; link rows in ResReferenceFile that point at them stay.
        String []selectionArgs = new String[NUM_OF_TABLE_FILEINFO]; //args number in condition;
    	String statement = "";
    	
 
		//delete
		statement = statement + getFileInfoStatement(requestParam, selectionArgs, 0, -1, -1, false);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	result = m_SQLiteDatabase.delete(TABLE_FILEINFO_NAME, statement, args);

		return result;
	}
	
	/**
	 * Delete ResRefFile from database
	 * @param requestParam the position of record that need to be deleted
	 * @return long > 0 means the count of record deleted, < 0 fail, = 0 no record deleted
	 */
	public long DeleteResRefFile(DataItem requestParam){
		long result = -1;

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
        // Three slots, one per link field, with no limit pair.
        String []selectionArgs = new String[NUM_OF_TABLE_RESREFFILE]; //args number in condition;
    	String statement = "";
		
		//delete
		statement = statement + getResRefFileStatement(requestParam, selectionArgs, 0, -1, -1, false);
		
        int length = 0;
    	for (int i = 0; i < selectionArgs.length; i++) {
			if (selectionArgs[i] == null) {
				break;
			}
			length++;
		}
    	String []args = null;
    	if (length == selectionArgs.length) {
    		args = selectionArgs;
    	} else {
    		args = new String[length];
    		for (int i = 0; i < length; i++) {
				args[i] = selectionArgs[i];
			}
    	}

    	result = m_SQLiteDatabase.delete(TABLE_RESREFFILE_NAME, statement, args);

		return result;
	}
	
	/**
	 * Removes a resource together with everything that hangs off it. The detail row goes first and
	 * its outcome is ignored. Each of the three later steps runs only if the one before succeeded,
	 * and true means all three did.
	 */
	public boolean DeleteResourceAndRelatived(int resid){
    	boolean result = false; 
    	String statement = "select * from " + TABLE_RESDEATIL_NAME
    		+ " where ResID = ?";
    	String []deleteArgs = new String[1];
    	
    	// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		deleteArgs[0] = String.valueOf(resid);
		m_SQLiteDatabase.delete(TABLE_RESDEATIL_NAME, "ResID = ?", deleteArgs);
		
		// Files are deleted before their links because this subquery finds them through the link
		// rows. The id is written into the SQL as a number.
		statement = "delete from " + TABLE_FILEINFO_NAME
			+ " where FileID in (select FileID from " + TABLE_RESREFFILE_NAME
			+ " where ResID = " + resid +")";
		result = execSqlStatement(statement);
		if(result){
			statement = "delete from " + TABLE_RESREFFILE_NAME
				+" where ResID = " + resid;
			result = execSqlStatement(statement);
			if(result){
				statement = "delete from " + TABLE_RESINFO_NAME
					+ " where ResID = " + resid;
				result = execSqlStatement(statement);
				if(result){
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes the MV row by sID. The result reports whether execSQL ran without an exception, not
	 * whether a row existed.
	 */
	public boolean DeleteMV(int resid) {
		boolean result = false;
		String statement = "delete from " + TABLE_MV_NAME + " where sID=?";

		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		result = execSqlStatement(statement, new String[] {String.valueOf(resid)});
		return result;
	}
	
	/**
	 * used to exec sql statement, it'll call a try-catch
	 * @param statement the sql statement
	 * @return true is exec success, false is fail
	 */
	private boolean execSqlStatement(String statement){
		boolean result = true;
		
		try {
			m_SQLiteDatabase.execSQL(statement);
		} catch (Exception e) {
			// Any exception, SQL errors included, is printed and turned into false instead of
			// reaching the caller.
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Same as the one-argument form, but binds bindArgs to the ? placeholders; callers pass an
	 * empty array when there is nothing to bind.
	 */
	private boolean execSqlStatement(String statement, Object []bindArgs){
		boolean result = true;
		
		try {
			m_SQLiteDatabase.execSQL(statement, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	/**
	 * used to build the condition part of a SongInfo sql statement,
	 * the bound values are written to selectionArgs starting at argIndex
	 * @return condition string
	 */
	private String getSongInfoStatement(DataItem item, String []selectionArgs, int argIndex, int startIndex, int count, boolean addWhere){
		boolean hasArg = true;
        int argi = 0; // current arg frame
        String statement = "";
    	
        // A null selectionArgs still produces the placeholders but records no values. Otherwise
        // values go in from argIndex onward, and argi tracks the next free slot.
        if (selectionArgs == null) {
        	hasArg = false;
        }else{
        	argi = argIndex;
        }
       
    	// first decides between where and and when addWhere is true. With addWhere false the
    	// conditions carry no joining word, for update and delete, which add WHERE themselves.
    	// Example with addWhere true, SongID "s1", startIndex 0 and count 10: " where SongID = ?
    	// limit ?,?" with slots s1, 0 and 10.
    	boolean first = true;
        
        // conditonal expression
		if(item.getSongID() != EvDataConstants.STRING_NOT_INIT){
        	statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SongID = ?";
        	first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getSongID();
			}
        }
		if(item.getSongName() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SongName = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getSongName();
			}
        }
		if(item.getSingerID() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SingerID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getSingerID();
			}
		}
		if(item.getSingerName() != EvDataConstants.STRING_NOT_INIT){
			// first is not cleared after the last field, because only the limit clause can follow
			// and it does not read first.
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SingerName = ?";
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getSingerName();
			}
		}
		// A negative startIndex, as the update and delete paths pass, adds no limit. Otherwise
		// offset and count are bound as the last two arguments, in that order.
		if (startIndex >= 0) {
			statement = statement + " limit ?,?";
			if (hasArg) {
				selectionArgs[argi++] = "" + startIndex;
				selectionArgs[argi++] = "" + count;
			}
		}
		

    	return statement;
	}
	
	private String getResInfoStatement(DataItem item, String []selectionArgs, int argIndex, int startIndex, int count, boolean addWhere){
		boolean hasArg = true;
        int argi = 0; // current arg frame
        String statement = "";
    	
        if (selectionArgs == null) {
        	hasArg = false;
        }else{
        	argi = argIndex;
        }
        
    	// Same scheme over ResourceInfo's five columns, in the order ResID, ResName, SongID,
    	// ResType, ResStatus, which is also the order of their values in selectionArgs.
    	boolean first = true;
        
        // conditonal expression
		if (item.getResID() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResID();
			}
		}
        if (item.getResName() != EvDataConstants.STRING_NOT_INIT) {
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResName = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResName();
			}
		}
        if (item.getSongID() != EvDataConstants.STRING_NOT_INIT) {
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SongID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getSongID();
			}
		}
        if (item.getResType() != EvDataConstants.INT_NOT_INIT) {
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResType = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResType();
			}
		}
		if (item.getResStatus() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResStatus = ?";
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResStatus();
			}
		}
		if (startIndex >= 0) {
			statement = statement + " limit ?,?";
			if (hasArg) {
				selectionArgs[argi++] = "" + startIndex;
				selectionArgs[argi++] = "" + count;
			}
		}
		

    	return statement;
	}
	
	private String getResDetailStatement(DataItem item, String[] selectionArgs, int argIndex, int startIndex, int count, boolean addWhere) {
		boolean hasArg = true;
        int argi = 0; // current arg frame
        String statement = "";
    	
        if (selectionArgs == null) {
        	hasArg = false;
        }else{
        	argi = argIndex;
        }
    	
        // conditonal expression
    	boolean first = true;
		// Same scheme over all twelve ResourceDetail columns. The record type and source
		// conditions use the names in COL_RECORDTYPE and COL_RECORDSOURCE, so they stay in step
		// with the schema.
		if (item.getResID() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResID();
			}
		}
		if (item.getExtendID() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ExtendID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getExtendID();
			}
		}
		if (item.getTimeLength() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " TimeLength = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getTimeLength();
			}
		}
		if (item.getResTime() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResTime = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResTime();
			}
		}
		// Score is compared through its text form from Java's float-to-string conversion; for
		// example, 85.5F becomes "85.5".
		if (item.getScore() != -5.0F){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " Score = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getScore();
			}
		}
		if (item.getUserID() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " UserID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getUserID();
			}
		}
		if (item.getRemark() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " Remark = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getRemark();
			}
		}
		if (item.getShareCode() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ShareCode = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getShareCode();
			}
		}
		if (item.getShareCodeID() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ShareCodeID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getShareCodeID();
			}
		}
		if (item.getCompanyCode() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " CompanyCode = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getCompanyCode();
			}
		}
		if (item.getRecordType() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " " + COL_RECORDTYPE + " = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getRecordType();
			}
		}
		if (item.getRecordSourceName() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " " + COL_RECORDSOURCE + " = ?";
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getRecordSourceName();
			}
		}
		if (startIndex >= 0) {
			statement = statement + " limit ?,?";
			if (hasArg) {
				selectionArgs[argi++] = "" + startIndex;
				selectionArgs[argi++] = "" + count;
			}
		}
		return statement;
	}
	
	private String getFileInfoStatement(DataItem item, String []selectionArgs, int argIndex, int startIndex, int count, boolean addWhere){
		boolean hasArg = true;
        int argi = 0; // current arg frame
        String statement = "";
    	
        if (selectionArgs == null) {
        	hasArg = false;
        }else{
        	argi = argIndex;
        }
    	
    	// Same scheme over FileInfo's seven columns, with FileID first.
    	boolean first = true;
        
        // conditonal expression
		if (item.getFileID() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileID();
			}
		}
		if (item.getFileLocalPath() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileLocalPath = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileLocalPath();
			}
		}
		if (item.getFileUrl() != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileUrl = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileUrl();
			}
		}
		if (item.getFileCurSize() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileCurSize = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileCurSize();
			}
		}
		if (item.getFileSize() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileSize = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileSize();
			}
		}
		if (item.getFileStatus() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileStatus = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileStatus();
			}
		}
		if (item.getFileType() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileType = ?";
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileType();
			}
		}
		if (startIndex >= 0) {
			statement = statement + " limit ?,?";
			if (hasArg) {
				selectionArgs[argi++] = "" + startIndex;
				selectionArgs[argi++] = "" + count;
			}
		}

    	return statement;
	}
	
	private String getResRefFileStatement(DataItem item, String []selectionArgs, int argIndex, int startIndex, int count, boolean addWhere){
		boolean hasArg = true;
        int argi = 0; // current arg frame
        String statement = "";
    	
        if (selectionArgs == null) {
        	hasArg = false;
        }else{
        	argi = argIndex;
        }
    	
    	// Same scheme over the three link columns, with the link id first.
    	boolean first = true;
        
        // conditonal expression
		if (item.getResRefFileID() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResRefFileID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResRefFileID();
			}
		}
		if (item.getResID() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " ResID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getResID();
			}
		}
		if (item.getFileID() != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " FileID = ?";
            if (hasArg) {
				selectionArgs[argi++] = "" + item.getFileID();
			}
		}
		if (startIndex >= 0) {
			statement = statement + " limit ?,?";
			if (hasArg) {
				selectionArgs[argi++] = "" + startIndex;
				selectionArgs[argi++] = "" + count;
			}
		}

    	return statement;
	}
	
	private String getOrderedHistoryStatement(OrderedSongData item, String []selectionArgs, int argIndex, int startIndex, int count, boolean addWhere, boolean orderEnable, boolean asc){
		boolean hasArg = true;
        int argi = 0; // current arg frame
        String statement = "";
    	
        if (selectionArgs == null) {
        	hasArg = false;
        }else{
        	argi = argIndex;
        }
    	
    	// Same scheme with eight fields read straight from OrderedSongData, starting with sID.
    	// ModifyTime is never a condition; it is used only for ordering.
    	boolean first = true;
        
        // conditonal expression
		if(item.m_id != EvDataConstants.INT_NOT_INIT){
        	statement = statement + (addWhere ? (first ? " where" : " and") : "") + " sID = ?";
        	first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_id;
			}
        }
		if(item.m_songId != EvDataConstants.STRING_NOT_INIT){
        	statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SongID = ?";
        	first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_songId;
			}
        }
		if(item.m_songName != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SongName = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_songName;
			}
        }
		if(item.m_singerId != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SingerID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_singerId;
			}
		}
		if(item.m_singerName != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SingerName = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_singerName;
			}
		}
		if(item.m_companyId != EvDataConstants.STRING_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " CompanyID = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_companyId;
			}
		}
		if(item.m_companyType != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " CompanyType = ?";
			first = false;
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_companyType;
			}
		}
		if(item.m_songType != EvDataConstants.INT_NOT_INIT){
			statement = statement + (addWhere ? (first ? " where" : " and") : "") + " SongType = ?";
            if (hasArg) {
				selectionArgs[argi++] = "" + item.m_songType;
			}
		}
		// The order by clause is written after the conditions and before limit, the order SQL
		// requires.
		if (orderEnable) {
			if (asc) {
				statement = statement + " order by ModifyTime asc";
			}else{
				statement = statement + " order by ModifyTime desc";
			}
		}
		if (startIndex >= 0) {
			statement = statement + " limit ?,?";
			if (hasArg) {
				selectionArgs[argi++] = "" + startIndex;
				selectionArgs[argi++] = "" + count;
			}
		}
		

    	return statement;
	}
	
	/**
	 * Appends one DataItem per row, reading columns by their position in the SongInfo create
	 * statement, then closes the cursor. A null list still closes a non-null cursor, so the caller
	 * never has to close it.
	 */
	private void fillSongInfoList(List<DataItem> list, Cursor cursor){
		if(cursor == null || list == null){
			if(cursor != null){
				cursor.close();
			}
			return;
		}
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			DataItem item = new DataItem();
			item.setSongID(cursor.getString(0));
			item.setSongName(cursor.getString(1));
			item.setSingerID(cursor.getString(2));
			item.setSingerName(cursor.getString(3));
            list.add(item);
            
            cursor.moveToNext();
		}
		
		cursor.close();
	}
	
	/**
	 * Numeric columns go through getIntegerFromString, so a NULL size or status becomes
	 * INT_NOT_INIT rather than 0.
	 */
	private void fillFileInfoList(List<DataItem> list, Cursor cursor){
		if(cursor == null || list == null){
			if(cursor != null){
				cursor.close();
			}
			return;
		}
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			DataItem item = new DataItem();
			item.setFileID(getIntegerFromString(cursor.getString(0)));
			item.setFileLocalPath(cursor.getString(1));
			item.setFileUrl(cursor.getString(2));
			item.setFileCurSize(getIntegerFromString(cursor.getString(3)));
			item.setFileSize(getIntegerFromString(cursor.getString(4)));
			item.setFileStatus(getIntegerFromString(cursor.getString(5)));
			item.setFileType(getIntegerFromString(cursor.getString(6)));
            list.add(item);
            
            cursor.moveToNext();
		}
		
		cursor.close();
	}
	
	private void fillResInfoList(List<DataItem> list, Cursor cursor){
		if(cursor == null || list == null){
			if(cursor != null){
				cursor.close();
			}
			return;
		}
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			DataItem item = new DataItem();
			item.setResID(getIntegerFromString(cursor.getString(0)));
			item.setResName(cursor.getString(1));
			item.setSongID(cursor.getString(2));
			item.setResType(getIntegerFromString(cursor.getString(3)));
			item.setResStatus(getIntegerFromString(cursor.getString(4)));
            list.add(item);
            
            cursor.moveToNext();
		}
		
		cursor.close();
	}
	
	/**
	 * Reads the twelve detail columns by position in create order, and parses Score from its text
	 * with Float.valueOf.
	 */
	private void fillResDetailList(List<DataItem> list, Cursor cursor){
		if(cursor == null || list == null){
			if(cursor != null){
				cursor.close();
			}
			return;
		}
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			DataItem item = new DataItem();
			item.setResID(getIntegerFromString(cursor.getString(0)));
			item.setExtendID(cursor.getString(1));
			item.setTimeLength(getIntegerFromString(cursor.getString(2)));
			item.setResTime(cursor.getString(3));
			item.setScore(Float.valueOf(cursor.getString(4)));
			item.setUserID(cursor.getString(5));
			item.setRemark(cursor.getString(6));
			item.setShareCode(cursor.getString(7));
			item.setShareCodeID(cursor.getString(8));
			item.setCompanyCode(cursor.getString(9));
			item.setRecordType(cursor.getString(10));
			item.setRecordSourceName(cursor.getString(11));
            list.add(item);
            
            cursor.moveToNext();
		}
		
		cursor.close();
	}
	
	private void fillResRefFileList(List<DataItem> list, Cursor cursor){
		if(cursor == null || list == null){
			if(cursor != null){
				cursor.close();
			}
			return;
		}
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			DataItem item = new DataItem();
			item.setResRefFileID(getIntegerFromString(cursor.getString(0)));
			item.setResID(getIntegerFromString(cursor.getString(1)));
			item.setFileID(getIntegerFromString(cursor.getString(2)));
            list.add(item);
            
            cursor.moveToNext();
		}
		
		cursor.close();
	}

	/**
	 * ModifyTime goes through getLongFromString, so a NULL time reads back as -5L, the same value
	 * DeleteOrderedHistoryWithEarlistTime treats as no time limit.
	 */
	private void fillOrderedHistoryList(List<OrderedSongData> list, Cursor cursor){
		if(cursor == null || list == null){
			if(cursor != null){
				cursor.close();
			}
			return;
		}
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			OrderedSongData item = new OrderedSongData();
			item.m_id = getIntegerFromString(cursor.getString(0));
			item.m_songId = cursor.getString(1);
			item.m_songName = cursor.getString(2);
			item.m_singerId = cursor.getString(3);
			item.m_singerName = cursor.getString(4);
			item.m_companyId = cursor.getString(5);
			item.m_companyType = getIntegerFromString(cursor.getString(6));
			item.m_songType = getIntegerFromString(cursor.getString(7));
			item.m_modifyTime = getLongFromString(cursor.getString(8));
            list.add(item);
            
            cursor.moveToNext();
		}
		
		cursor.close();
	}
	
	/**
	 * Uses the same positional mapping as the private QueryMV, applied to every row, with
	 * duration, time and file size read as longs.
	 */
	private void fillMVList(List<MVData> list, Cursor cursor) {
		if (cursor == null || list == null) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			MVData item = new MVData();
			item.dbResId = getIntegerFromString(cursor.getString(0));
			item.remoteId = cursor.getString(1);
			item.name = cursor.getString(2);
			item.localPath = cursor.getString(3);
			item.remotePath = cursor.getString(4);
			item.companyName = cursor.getString(5);
			item.companyCode = cursor.getString(6);
			item.duration = getLongFromString(cursor.getString(7));
			item.time = getLongFromString(cursor.getString(8));
			item.fileSize = getLongFromString(cursor.getString(9));
			item.status = getIntegerFromString(cursor.getString(10));
			list.add(item);
			cursor.moveToNext();
		}
		
		cursor.close();
	}
	
	/**
	 * Returns true when no database is available, so callers give up on true. A missing handle or
	 * helper first triggers initialize, which reopens the file after close or finiDBManager. Only
	 * if that leaves either one null does the method report failure.
	 */
	private boolean checkSqlite(){
		if(m_SQLiteDatabase == null || m_Helper == null){
			initialize();
    		if(m_SQLiteDatabase == null || m_Helper == null){
    			return true;
    		}
		}
		return false;
	}
	
	/**
	 * Null and empty text map to INT_NOT_INIT, and "42" gives 42. Any other text must be a whole
	 * number: Integer.valueOf throws NumberFormatException for text such as "3.5", and nothing
	 * here catches it.
	 */
	private int getIntegerFromString(String val){
		int ret = EvDataConstants.INT_NOT_INIT;

		if (val != null && val.length() > 0) {
			ret = Integer.valueOf(val);
		}
		
		return ret;
	}
	
	/**
	 * Works like getIntegerFromString but for longs, returning -5L for null or empty text.
	 */
	private long getLongFromString(String value) {
		long ret = -5L;
		
		if (value != null && value.length() > 0) {
			ret = Long.valueOf(value);
		}
		
		return ret;
	}
	
	/**
	 * Asks QuerySongInfo for rows with this SongID, using offset 0 and count -1, which SQLite
	 * treats as no limit. The result is also false when the database cannot be opened.
	 */
	private boolean CheckExistSongInfo(String songId) {
		boolean ret = false;
		DataItem requestParam = new DataItem();
		List<DataItem> resultList = new ArrayList<DataItem>();
		
		requestParam.setSongID(songId);
		if (QuerySongInfo(requestParam, resultList, null, 0, -1)) {
			ret = resultList.size() > 0;
		}
		return ret;
	}

	/**
	 * Builds a fresh request from the song's fields other than its id and ModifyTime, and returns
	 * the sID of the first matching row, or -1 if none. The lookup goes through the singleton from
	 * getInstance rather than this instance, which reaches the same shared handle.
	 */
	private int CheckExistOrderedSong(OrderedSongData orderedSongData) {
		int ret = -1;
		if (orderedSongData == null) {
			return ret;
		}
		OrderedSongData requestParam = new OrderedSongData();
		requestParam.m_songId = orderedSongData.m_songId;
		requestParam.m_songName = orderedSongData.m_songName;
		requestParam.m_singerId = orderedSongData.m_singerId;
		requestParam.m_singerName = orderedSongData.m_singerName;
		requestParam.m_companyId = orderedSongData.m_companyId;
		requestParam.m_companyType = orderedSongData.m_companyType;
		requestParam.m_songType = orderedSongData.m_songType;
		List<OrderedSongData> resultList = new ArrayList<OrderedSongData>();
		// Rows come back newest ModifyTime first, so when several match, the most recently touched
		// one is chosen.
		if (DBManager.getInstance().QueryOrderedHistory(requestParam, resultList, 0, -1, false)) {
			if (resultList.size() > 0) {
				ret = resultList.get(0).m_id;
			}
		}
		
		return ret;
	}
	
	/**
	 * Selects MV rows whose status is any of the given values, or all rows when status is null or
	 * empty. Example: status {1, 3} gives "select * from MV where status=? or status=?" with
	 * arguments 1 and 3. It returns -1 when nothing matches or no database opens, the row count
	 * when list is null, and otherwise the list's size after appending, which includes anything
	 * the list held before.
	 */
	public int QueryMV(List<MVData> list, int[] status) {
		Cursor cursor;
		int result = -1;
		int size = -1;
		String statement = "select * from " + TABLE_MV_NAME;
		String[] selectionArgs = new String[0];
		
		// select state
		if (status != null && status.length > 0) {
			selectionArgs = new String[status.length];
			int argIndex = 0;
			int length = status.length;
			for (int i = 0; i < length; i++) {
				int s = status[i];
				if (argIndex == 0) {
					statement += " where status=?";
				}else{
					statement += " or status=?";
				}
				selectionArgs[argIndex++] = String.valueOf(s);
			}
		}
		
		// if there no sqlite in system, give up
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);
		if (cursor != null){
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false){
				size = cursor.getCount();
				if(list != null){
					fillMVList(list, cursor);
					size = list.size();
				}
				cursor.close();
			}else{
				cursor.close();
			}
		}
		
		return size;
	}
	
	/**
	 * Looks up one MV by its sID and returns null if there is none.
	 */
	public MVData QueryMV(int resid) {
		String statement = "select * from " + TABLE_MV_NAME + " where sID=?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(resid);
		
		return QueryMV(statement, selectionArgs);
	}
	
	/**
	 * Looks up one MV by remote id and company code, the same pair InsertMVInfo uses to avoid
	 * duplicates.
	 */
	public MVData QueryMV(String remoteId, String companyCode) {
		String statement = "select * from " + TABLE_MV_NAME + " where mvRemoteID=? and companycode=?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = remoteId;
		selectionArgs[1] = companyCode;
		
		return QueryMV(statement, selectionArgs);
	}
	
	/**
	 * Runs the given statement and maps only its first row into an MVData, using the same column
	 * positions as fillMVList. Null means no row matched or no database could be opened.
	 */
	private MVData QueryMV(String statement, String[] selectionArgs) {
		MVData result = null;
		Cursor cursor;
		
		// if there no sqlite in system, return null;
		if(checkSqlite() == true){
			return result;
		}
		cursor = m_SQLiteDatabase.rawQuery(statement, selectionArgs);
		if (cursor != null){
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false){
				result = new MVData();
				result.dbResId = getIntegerFromString(cursor.getString(0));
				result.remoteId = cursor.getString(1);
				result.name = cursor.getString(2);
				result.localPath = cursor.getString(3);
				result.remotePath = cursor.getString(4);
				result.companyName = cursor.getString(5);
				result.companyCode = cursor.getString(6);
				result.duration = getLongFromString(cursor.getString(7));
				result.time = getLongFromString(cursor.getString(8));
				result.fileSize = getLongFromString(cursor.getString(9));
				result.status = getIntegerFromString(cursor.getString(10));
				cursor.close();
			}else{
				cursor.close();
			}
		}
		
		return result;
	}
}
