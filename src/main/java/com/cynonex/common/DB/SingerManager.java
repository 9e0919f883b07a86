/*
 * Keeps a read-only SQLite database of singers, named nsinger.db, in the directory given by
 * EvFilePath.getDBFileDir(), and answers lookups, filtered lists and prefix searches against it.
 * The constructor removes stray singer.db copies and builds the file paths. It then calls
 * initialize, which copies the bundled singer.db asset into place when the file is missing and
 * opens it through DBHelper. The open handle, the context and the m_inited flag are static, so
 * every instance shares them, and getInstance rebuilds an instance on demand. updateSingerDB swaps
 * a new file in place of the current one, restoring a backup if the move fails, and then reopens
 * the database.
 */
package com.cynonex.common.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SingerManager {

	private static final String TAG = SingerManager.class.getSimpleName();
	/**
	 * Passed to DBHelper as the schema version number.
	 */
	private static final int MANAGER_VERSION = 1;

	private static final String BASE_PATH = "/data/data/";

	/**
	 * These three paths stay empty until initPathInSDCard runs in the constructor.
	 */
	private static String m_db_fullpath_in_sdcard="";
	private static String m_db_path_tmp_for_load_in_sdcard="";
	private static String m_db_path_tmp_for_backup_in_sdcard = "";
	
	private static String m_db_fullpath_in_mem=BASE_PATH;
	private static String m_db_path_tmp_for_backup_in_mem = BASE_PATH;
	private static String m_db_dir_in_mem = BASE_PATH;
	
	private DBHelper m_Helper;
	/**
	 * Shared by all instances. close and finiDBManager set it back to null, and later queries
	 * reopen it through checkSqliteNoInited.
	 */
	private static SQLiteDatabase m_SQLiteDatabase = null;
	private static Context m_context = null;

	private static SingerManager m_Instance = null;
	
	/**
	 * Becomes true only after initialize has opened the database. close and finiDBManager reset
	 * it.
	 */
	private static boolean m_inited = false;
	
	private static final String TABLE_VERSION = "version";
	private static final String TABLE_SINGER_NAME = "singer";

	private static final String COL_SINGER_ID = "id";
	private static final String COL_SINGER_NAME = "name";
	private static final String COL_SINGER_NAMEJP = "namejp";

	private static final String COL_SINGERNAME = "name";
	private static final String COL_SINGERNAMEJP = "namejp";
	private static final String COL_SINGERTYPEID = "type";

	private static final String DB_FILE_NAME = "nsinger.db";
	/**
	 * This asset is copied when the database file is missing. mangerUpdate also deletes any file
	 * with this name from both database directories.
	 */
	private static final String SINGER_DB_DEFAULT_NAME = "singer.db";
	private static final String SINGER_DB_NAME_TMP_FOR_LOAD = "singerTmp.db";
	private static final String SINGER_DB_NAME_TMP_FOR_BACKUP = "singer_tmp_for_backup";
	private String m_version = null;
	
	private static final boolean GET_DBFILE_FROM_SDCARD_ENABLE = true;
	
	/**
	 * A null context is ignored and the previous instance is kept. m_inited is cleared first, so
	 * the new instance's initialize does not treat the shared handle as already set up.
	 */
	public static void initSingerManager(Context context) {
		if (context != null) {
			m_inited = false;
			m_Instance = new SingerManager(context);
		}
	}
	
	/**
	 * Closes the shared handle and drops the instance, so the next getInstance call builds a new
	 * one.
	 */
	public static void finiDBManager() {
		m_Instance = null;
		if (m_SQLiteDatabase != null) {
			m_SQLiteDatabase.close();
			m_SQLiteDatabase = null;
		}
		m_inited = false;
	}

	/**
	 * The rebuild reuses the context stored by the most recent construction.
	 */
	public static SingerManager getInstance() {
		if (m_Instance == null) {
			EvLog.v("SingerManager has not been inited!!!,to reinit");
			m_Instance = new SingerManager(m_context);
		}
		return m_Instance;
	}

	/**
	 * m_context must be set first because mangerUpdate and the path building read it. The paths
	 * must be ready before initialize, since getDBFullPath returns one of them.
	 */
	public SingerManager(Context context) {
		m_context = context;
		mangerUpdate();
		if (GET_DBFILE_FROM_SDCARD_ENABLE)
		{
			initPathInSDCard();
		}
		m_db_fullpath_in_mem= BASE_PATH + m_context.getPackageName() + "/databases/" + DB_FILE_NAME;
		m_db_dir_in_mem = BASE_PATH + m_context.getPackageName() + "/databases/";
		EvFilePath.makeDir(m_db_dir_in_mem);
		m_db_path_tmp_for_backup_in_mem = BASE_PATH + m_context.getPackageName() + "/databases/" + SINGER_DB_NAME_TMP_FOR_BACKUP;
		
		initialize();
	}
	
	private boolean initialize() {
		boolean bResult = false;
		
		String db_full_path = getDBFullPath();
		File dbFile = new File(db_full_path);
		// On first run the asset is copied to the database path. If the copy fails, the method
		// returns false without opening anything and leaves m_inited as it was.
		if (!dbFile.exists()) {
			boolean ret = getDBFromAssets(SINGER_DB_DEFAULT_NAME,db_full_path);
			EvLog.w(TAG,"getDBFromAssets," + ret);
			if (!ret) {
				return bResult;
			}
		} else {
			EvLog.w(TAG, "exist "+SINGER_DB_DEFAULT_NAME);
		}
		
		if (m_inited) {
			if (m_SQLiteDatabase != null){
				close();
			}
		}
		
		if ((m_Helper == null) || (m_inited)) {
			m_Helper = new DBHelper(m_context, db_full_path, null,MANAGER_VERSION);
		}
		// The handle is static, so a handle another instance already opened is reused without
		// opening it again.
		if (m_SQLiteDatabase == null) {
			m_SQLiteDatabase = m_Helper.getReadableDatabase();
			// Turns off SQLiteDatabase's own locking. Queries in this class run inside
			// synchronized blocks on the instance.
			m_SQLiteDatabase.setLockingEnabled(false);
		}
		
		if ((m_Helper != null) && (m_SQLiteDatabase != null)) {
			EvLog.v("SingerManager init ok!");
			m_inited = true;
			// Caches the version string read from the version table.
			m_version = querySingerDBVersion();
			bResult = true;
		} else {
			EvLog.w("SingerManager init fail");
		}
		
		return bResult;
	}
	
	private boolean isInited() {
		return m_inited;
	}
	
	//歌手库升级
	//更新db文件
	public boolean updateSingerDB(String db_path)
	{
		boolean b_move_ok = false; 
		File nFile = new File(db_path);
		if (!nFile.exists())
		{
			EvLog.w(TAG,"The file "+db_path+" is not exist!");
			return b_move_ok;
		}
		
		synchronized (this) 
		{
			if (db_path != null && db_path.length()> 0) {			
				// The database is closed before any rename, so the current file is not held open
				// while it is moved.
				close();

				
				String backup_path = getSingerDBBackupPath();
				String db_full_path = getDBFullPath();
				
				boolean ret = false;
				nFile = new File(db_path);
				File ofile = new File(db_full_path);
				// Clearing the cached version makes the initialize call at the end read the
				// version again from the new file.
				m_version = null;
				if (ofile.exists()) {
					// An existing backup is removed first, because renaming onto a file that
					// already exists can fail.
					if (new File(backup_path).exists()) {
						new File(backup_path).delete();
					}
				
					ret = ofile.renameTo(new File(backup_path));
					// A failed rename is retried up to five more times. b_move_ok is set when any
					// attempt succeeded, including the very last retry.
					int count = 5;
					while (!ret && count > 0) {
						ret = ofile.renameTo(new File(backup_path));
						count--;
					}
					if (ret) {
						b_move_ok = true;
					}
				} else {
					// When there is no current database file there is nothing to back up, so the
					// new file is moved in directly.
					b_move_ok = true;
				}

				if (b_move_ok) {
					// renameTo can fail, for example across filesystems. In that case the file is
					// copied and the source is deleted only after the copy succeeds.
					ret = nFile.renameTo(new File(db_full_path));
					if (!ret) {
						EvLog.w(TAG, "rename fail , to copy");
						ret = copyFile(db_path, db_full_path);
						if (ret) {
							EvLog.w(TAG, " copy OK");
							new File(db_path).delete();
						} else {
							EvLog.w(TAG, " copy fail");
						}
					} else {
						EvLog.w(TAG, "rename ok");
					}

					// On success the backup is discarded. On failure the backup is renamed back to
					// the database path to restore the previous data.
					if (ret) {
						File oldFile = new File(backup_path); //旧file
						if (oldFile.exists()) {
							oldFile.delete();
						}
					} else { // move失败
						b_move_ok = false;
						new File(backup_path)
								.renameTo(new File(db_full_path));
					}
				}
				
				// Runs whether or not the move succeeded. It reopens whatever file is now at the
				// database path, or copies the asset if no file is there.
				initialize();
			}
		}

		return b_move_ok;
	}
	
	
	/**
	 * The shared handle is closed only when no instance is registered. This keeps the collection
	 * of a replaced instance from closing the handle the current instance uses.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (m_Instance == null) {
			if (m_SQLiteDatabase != null)
			{
				m_SQLiteDatabase.close();
				m_SQLiteDatabase = null;
			}
			m_inited = false;
		}
		EvLog.w("finalize:SingerManager close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
	
	/**
	 * Drops the helper as well as the handle, so the next initialize builds a new DBHelper.
	 */
	public void close() {
		EvLog.w("SingerManager close sqlite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		if (m_SQLiteDatabase != null)
		{
			m_SQLiteDatabase.close();
			m_SQLiteDatabase = null;
		}
		
		if (m_Helper != null) {
			m_Helper.close();
			m_Helper = null;
		}
		m_inited = false;
	}
	
	/**
	 * Only singer.db files are deleted. The live database, nsinger.db, is not touched.
	 */
	private void mangerUpdate() {
	  //删除存放在databases目录下的SINGER_DB_DEFAULT_NAME.
		if (m_context != null) {
			EvFile.delete(BASE_PATH + m_context.getPackageName() + "/databases/"
					+ SINGER_DB_DEFAULT_NAME);
		}
    EvFile.delete(EvFilePath.getDBFileDir() + SINGER_DB_DEFAULT_NAME);
	}
	
	/**
	 * Looks up the first row with a matching id through a bound parameter. The columns are read by
	 * position (id, name, namejp, type), so it depends on the column order returned by select *.
	 */
	private AppData.SingerInfo querySingerInfo(String singer_id) {
		AppData.SingerInfo t_value =null;
		if (!checkTableExist(TABLE_SINGER_NAME)) {
			return t_value;
		}

		String statement = "select * from "+TABLE_SINGER_NAME+" where "+COL_SINGER_ID+" = ?";
		
		Cursor cursor = ExecSqlStatement(statement,new String[]{singer_id});
		synchronized (this) {
			if (cursor != null) {
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					t_value = new AppData.SingerInfo();
					t_value.singerId = cursor.getString(0);
					t_value.singerName = cursor.getString(1);
					t_value.singerNameJP = cursor.getString(2);
					t_value.singerType = cursor.getString(3);
				} 
				cursor.close();
			}
		}
		
		return t_value;
	}
	
	
	/**
	 * 查询 歌手版本，数据库字段为 version
	 *
	 * statement param:
	 * NULL
	 *
	 * 将查询结果封装到Singer version对象中，进行后续处理显示。
	 */
	private String querySingerDBVersion() {
		String version = null;
		if(!checkTableExist(TABLE_VERSION)){
			return version;
		}
		String statement = "select * from "+TABLE_VERSION;
			
        Cursor cursor = ExecSqlStatement(statement,new String[]{});
        
	    if (cursor != null) {
	        cursor.moveToFirst();
	        
	        if ( !cursor.isAfterLast() ) {
	        		version = cursor.getString(0);
	        }
	    	cursor.close();
	    }
	    EvLog.v(TAG,"version:"+version);

		return version;
	}	
	
	/**
	 * 获取歌手库版本号
	 * 
	 * 
	 * @return 歌手库版本信息
	 */
	public  String getSingerDBVersion() {

		if (m_version != null) {
			return m_version;
		}
		
		
		if (!isInited()) {
			return null;
		} else {
			m_version = querySingerDBVersion();
			return m_version;
		}
		
	}

	public AppData.SingerInfo getSingerInfo(String singer_id) {
		if (!isInited()) {
			return null;
		} else {
			return querySingerInfo(singer_id);
		}
	}
	
	
	/**
	 * The asset is written in append mode. initialize calls this only when the target file does
	 * not exist, so it starts from an empty file. An IOException makes it return false.
	 */
	private boolean getDBFromAssets(String backupFileName,String dbPath) {
		boolean bResult = false;
		EvLog.w(TAG, "getDBFromAssets");
		InputStream inputStream;
		try {
			inputStream = m_context.getResources()
					.getAssets().open(backupFileName);
		 
			File dbFile = new File(dbPath);
		    if(!dbFile.exists()){
		    	if(dbFile.createNewFile()){
		    		EvLog.w(TAG, "create file ok");
		    	} else {
		    		EvLog.w(TAG, "create file fail!!!!!!");
		    		return bResult;
		    	}
		    }
		    
		    
			FileOutputStream output = new FileOutputStream(new File(dbPath),
					true);
			byte[] buffer = new byte[1024];
			int readNum = 0;
			
			while ((readNum = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, readNum);
			}
			inputStream.close();
			output.close();
			bResult = true;
		} catch (IOException e) {
			 e.printStackTrace();
		}

		return bResult;
	}
	
    /**
     * Truncates the destination and copies in 1024-byte blocks. Any exception is logged and
     * returns false.
     */
    private boolean copyFile(String srcPath, String dstPath) {
    	boolean bResult = false;
        int c;
        try {
            FileInputStream fosfrom = new FileInputStream(srcPath);
            FileOutputStream fosto = new FileOutputStream(dstPath);
            byte bt[] = new byte[1024];
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            bResult = true;
        } catch (Exception ex) {
        	EvLog.w(TAG, ex.getMessage());
        }
        return bResult;
    }
	
	/**
	 * Type "5" maps through getRealType to "-1", which adds no type condition, so every singer is
	 * returned.
	 */
	public List<AppData.SingerInfo> getSingerInfoList() {
		return getSingerInfoList("5");
	}
	
	/**
	 * A null or empty type returns an empty list and runs no query.
	 */
	public List<AppData.SingerInfo> getSingerInfoList(String type) {
		List<AppData.SingerInfo> list;
		if (type != null && type.length()> 0) {
			AppData.RequestSingerParam param = new AppData.RequestSingerParam();
			param.typeId=type;
			list = getSingerInfos(param);
		} else {
			list = new ArrayList<AppData.SingerInfo>();
			EvLog.w(TAG, "type is null");
		}
		return list;
	}
	
	/**
	 * With no search key this becomes a type-only query.
	 */
	public List<AppData.SingerInfo> getSingerInfoList(String type, String searchKey) {
		List<AppData.SingerInfo> list;
		if (searchKey != null && searchKey.length()> 0) {
			AppData.RequestSingerParam param = new AppData.RequestSingerParam();
			param.typeId=type;
			param.searchKey=searchKey;
			list = getSingerInfos(param);
		} else {
			list = getSingerInfoList(type);
		}
		return list;
	}
	
    /**
     * Returns null when param is null, when the database cannot be opened, or when the singer
     * table is missing. Otherwise it returns a list, which may be empty.
     */
    public List<AppData.SingerInfo> getSingerInfos(
    									AppData.RequestSingerParam param) {
    	List<AppData.SingerInfo> list = null;
    	
    	if (param == null) {
    		EvLog.w(TAG, "params is null!!!");
    		return null;
    	}
    	
    	List<AppData.SingerInfo> pyList = new ArrayList<AppData.SingerInfo>();
    	List<AppData.SingerInfo> otherList = new ArrayList<AppData.SingerInfo>();
    	
    	String statement = "select * from singer";
		
		if (checkSqliteNoInited() || !checkTableExist("singer"))
		{
			return list;
		}
		//查询条件字句
		statement = statement + getSingerStatement(param);
		
		EvLog.v(TAG,"statement = "+statement);

		Cursor cursor = ExecSqlStatement(statement,new String[]{});
		if (cursor != null) {
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				AppData.SingerInfo info = new AppData.SingerInfo();
				info.singerId = cursor.getString(0);
				info.singerName = cursor.getString(1);
				info.singerNameJP = cursor.getString(2);
				info.singerType = cursor.getString(3);
				
		        // An empty or null namejp is treated as a non-letter. A lowercase ASCII letter is
		        // uppercased by subtracting 32 ('a' 97 becomes 'A' 65).
		        char cc=(info.singerNameJP != null && info.singerNameJP.length() > 0) ? info.singerNameJP.charAt(0) : '#'; //得到首字母，可能是字符可能是数字可能是中文。
		        if (cc>='a'&&cc<='z') {
		             cc=(char)(cc-32);
		        }

		        // Rows whose namejp starts with a letter go to pyList. All other rows, including
		        // those with an empty namejp, go to otherList.
		        if (cc >= 'A' && cc <= 'Z') {
		        	pyList.add(info);
		        } else {
		        	otherList.add(info);
		        }
				cursor.moveToNext();
			}
			cursor.close();
			
			list=sort(pyList,otherList);
			return list;
		} else {
			EvLog.w(TAG, "cursor is null!!!");
			return list;
		}
    }
    
    //合并排序
    private List<AppData.SingerInfo>  sort(List<AppData.SingerInfo> pyList,List<AppData.SingerInfo> otherList){
    	// 则用list重新整理下结果
		List<AppData.SingerInfo> list = new ArrayList<AppData.SingerInfo>();
		
		// Orders by namejp. When either side's namejp is empty or null it returns -1, which puts
		// the first argument first.
		Comparator<AppData.SingerInfo> compNAMEJP=new Comparator<AppData.SingerInfo>() { 
			public int compare(AppData.SingerInfo object1, AppData.SingerInfo object2) 
			{ 
				if ( (object1.singerNameJP != null && object1.singerNameJP.length() > 0) &&
					 (object2.singerNameJP != null && object2.singerNameJP.length() > 0) ) {
		   		    return object1.singerNameJP.compareTo(object2.singerNameJP); 
				} else {
					return -1;
				}
			} 
		};
		
		Comparator<AppData.SingerInfo> compNAME=new Comparator<AppData.SingerInfo>() { 
			public int compare(AppData.SingerInfo object1, AppData.SingerInfo object2) 
			{ 
				if ( (object1.singerName != null && object1.singerName.length() > 0) &&
					 (object2.singerName != null && object2.singerName.length() > 0) ) {
		   		    return object1.singerName.compareTo(object2.singerName); 
				} else {
					return -1;
				}
			} 
		};
		
		// The list is sorted by namejp, then each run of entries that share a first letter (from
		// getFirstChar) is sorted again by name. Example: namejp ABE, AKI, BAN. At i=0 the letter
		// is "A", j=1 matches so count=1, and j=2 breaks. Sublist 0..2 is sorted by name, and i
		// moves past the run.
		if (pyList.size()> 0){
			//排序npy
			Collections.sort(pyList, compNAMEJP);
			for (int i=0;i<pyList.size()-1;i++) {
				String cc= getFirstChar(pyList.get(i).singerNameJP);
				int count=0;
				for (int j=i+1;j<pyList.size();j++) {
					if (getFirstChar(pyList.get(j).singerNameJP).equals(cc)) {
						count=count+1;
					} else {
						break;
					}
				}
				if (count>0) {
					// 同一首字母的一组共 count+1 个，按名字排序
					Collections.sort(pyList.subList(i, i+count+1), compNAME);
					// Jumps to the end of the run. The loop's i++ then moves to the first entry of
					// the next letter.
					i=i+count;
				}		
			} 
		}
		
		
		//排序other
		if (otherList.size()> 0){
			// Every entry here maps to "#" in getFirstChar. With two or more entries the whole
			// list is one run, so it ends up ordered by name.
			Collections.sort(otherList, compNAMEJP);
			for (int i=0;i<otherList.size()-1;i++) {
				String cc= getFirstChar(otherList.get(i).singerNameJP);
				int count=0;
				for (int j=i+1;j<otherList.size();j++) {
					if (getFirstChar(otherList.get(j).singerNameJP).equals(cc)) {
						count=count+1;
					} else {
						break;
					}
				}
				if (count>0) {
					Collections.sort(otherList.subList(i, i+count+1), compNAME);
					i=i+count;
				}		
			} 
		}
		
		// Entries that do not start with a letter come before entries that do.
		for (int i=0;i < otherList.size();i++) {
			list.add(otherList.get(i));
		}
		for (int j=0;j < pyList.size();j++) {
			list.add(pyList.get(j));
		}

		// Only the returned list keeps the entries.
		otherList.clear();
		pyList.clear();
		return list;
    }

    /**
     * 查询条件字句
     */
    private String getSingerStatement(AppData.RequestSingerParam param) {
    	// Returns null only for a null param. Example: type "1" gives items {"1","3"}, which
    	// builds " where (type=1 or type=3)". Adding key "ab" appends " and (name like 'ab%' or
    	// namejp like 'ab%')".
    	String statement = null;

		if (param == null) {
			EvLog.w(TAG, "params is null!!!");
		} else {
			statement = "";
			boolean whereNotAdded = true;
			//先处理歌手type
			String items[] = getRealType(param.typeId);
			if (items != null && items.length > 0){
				int ind=0;
				String tmpString="";
				for (int i = 0; i < items.length; i++)
				{
					String item = items[i];
					if (item == null || item.length() <= 0)
					{
						continue;
					}
					
					if (ind == 0)
					{
						tmpString = tmpString + "(";
					}
					else
					{
						tmpString = tmpString + " or ";
					}
					
					// A "-1" discards everything built so far, including the "(" added just above,
					// so no type condition is emitted. Type "5" works this way.
					if (item.equals("-1")) {
						ind = 0;
						tmpString="";
						break;
					} else {
						tmpString = tmpString + COL_SINGERTYPEID + "="
								+ item;
						ind++;
					}
					
				}
				if (ind > 0) {
					tmpString = tmpString + ")";
				}
				if (tmpString != null && tmpString.length() > 0) {
					if (whereNotAdded == true) {	
						whereNotAdded = false;
						statement  = statement + " where ";
					} else {
						statement  = statement + " and ";
					}
					statement = statement + tmpString;
				}
			}
			//再处理搜索关键字
			 if (param.searchKey != null && param.searchKey.length() > 0) {
				 // Single quotes are doubled so the key can sit inside a SQL string literal. The
				 // trailing % makes it a prefix match.
				 String str = param.searchKey.replace("'", "''");
		        if (whereNotAdded == true) {
					whereNotAdded = false;
			        statement  = statement + " where ";
				} else {
					statement  = statement + " and ";
				}
		        statement  = statement + "(" + COL_SINGERNAME + " like \'" + str + "%\'" + " or "
		        		+ COL_SINGERNAMEJP + " like \'"+ str +"%\'" +
		        		")";
	         }
			
		}
		return statement;
	}
	
	/**
	 * Returns the uppercase ASCII first letter or "#". Returns "#" for a null or empty string.
	 */
	String getFirstChar (String pinyin) { 
		if (pinyin == null || pinyin.length() == 0) {
			return "#";
		}
		  
        char cc=pinyin.charAt(0); //得到首字母，可能是字符可能是数字可能是中文。

        if (cc>='a'&&cc<='z')
        {
             cc=(char)(cc-32);
             
        }
        if (cc >= 'A' && cc <= 'Z') {
        	return String.valueOf(cc);
        } else {
        	return "#";
        }
	}  
	
	/**
	 * 根据按钮上显示的类型，得到真实的SQL里的类型
	 * 
	 * @param type
	 *            按钮上的显示类型
	 * @return SQL语句里的类型
	 */
	private String[] getRealType(String type) {
		// Maps a display type to stored type codes. A type not listed returns null, and
		// getSingerStatement then adds no type condition.
		String item[] = (String[]) null;
		if ((type == null) || (type.length() == 0)) {
			return item;
		}

		item = (String[]) null;

		if (type.equals("5"))
			item = new String[] { "-1" };
		else if (type.equals("1"))
			item = new String[] { "1", "3" };
		else if (type.equals("2"))
			item = new String[] { "2", "4" };
		else if (type.equals("4"))
			item = new String[] { "6", "7" };
		else if (type.equals("3")) {
			item = new String[] { "5" };
		}

		return item;
	}
	
	/**
	 * Returns true only when the database is still not open after one initialize attempt.
	 */
	private boolean checkSqliteNoInited () {
		if ((m_SQLiteDatabase ==null) || (m_Helper == null)) {
			initialize();
			if ((m_SQLiteDatabase ==null) || (m_Helper == null)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	/**
	 * Returns null for a null filter or a missing table. The filter is uppercased and quotes are
	 * doubled, then it is matched as a prefix of namejp or name. Grouping by name returns one row
	 * per name, with namejp aliased as _id. The caller must close the returned cursor.
	 */
	public Cursor getResultForSearch(CharSequence filter) {
		Cursor cursor = null;
		if (filter == null) {
			return null;
		}
		if (checkTableExist(TABLE_SINGER_NAME)) {
			
			String str =filter.toString();
			String str1 = str.toUpperCase().replace("'", "''");

			String selection = COL_SINGER_NAMEJP +" like \'" +str1 +"%\'" +" or " + COL_SINGER_NAME + " like \'" + str1 + "%\'";
			
			String statement = "select " + COL_SINGER_NAMEJP +" as _id," + COL_SINGER_NAME
				+" from " + TABLE_SINGER_NAME + " where " + selection +
				" group by "+ COL_SINGER_NAME;
			cursor = ExecSqlStatement(statement,new String[]{});
			EvLog.w(TAG, "/////size="+cursor.getCount());
		}
		return cursor;
	}

	/**
	 * There is no null check on the handle. Each caller reaches this only after checkTableExist,
	 * which opens the database first.
	 */
	private Cursor ExecSqlStatement(String statement,String[] selectionArgs) {
		Cursor cursor = null;
		synchronized (this) {
			cursor = m_SQLiteDatabase.rawQuery(statement,
					selectionArgs);
		}
		return cursor;
	}

	/**
	 * Returns false for an empty name, when the database cannot be opened, or when sqlite_master
	 * has no table with that name.
	 */
	private boolean checkTableExist(String tableName) {
		// 参数判断
		if (tableName == null || tableName.length() <= 0) {
			return false;
		}

		if (checkSqliteNoInited()) {
			return false;
		}
		
		String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
				+ tableName + "' ";

		Cursor cursor = ExecSqlStatement(sql,new String[]{});

		boolean result = false;
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				// count(*) returns exactly one row, and its value is 0 when the table is absent.
				int count = Integer.valueOf(cursor.getString(0));
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		}

		if (!result) {
			EvLog.w(TAG, "table [" + tableName + "] is not exist!!!");
		}

		return result;
	}
	
	/**
	 * All three paths sit in the same directory, EvFilePath.getDBFileDir().
	 */
	private void initPathInSDCard () {
		m_db_fullpath_in_sdcard=EvFilePath.getDBFileDir()+DB_FILE_NAME;
		m_db_path_tmp_for_load_in_sdcard=EvFilePath.getDBFileDir()+SINGER_DB_NAME_TMP_FOR_LOAD;
		m_db_path_tmp_for_backup_in_sdcard = EvFilePath.getDBFileDir()+SINGER_DB_NAME_TMP_FOR_BACKUP;
	}
	
	/**
	 * The flag is a constant true, so this always returns the path built by initPathInSDCard.
	 */
	private String getDBFullPath() {
		if (GET_DBFILE_FROM_SDCARD_ENABLE) {
			return m_db_fullpath_in_sdcard;
		} else {
			return m_db_fullpath_in_mem;
		}
	}

	/**
	 * Returns the singerTmp.db path in the same directory, or null before initialize has
	 * succeeded.
	 */
	public String getSingerDBTmpPath() {
		if (!isInited()) {
			return null;
		}

		return m_db_path_tmp_for_load_in_sdcard;
	}
	
	/**
	 * updateSingerDB moves the current database here before replacing it, and restores it from
	 * here if the replacement fails.
	 */
	private String getSingerDBBackupPath() {
		return m_db_path_tmp_for_backup_in_sdcard;
	}
}
