/*
 * Downloads an upgrade APK through the system DownloadManager and keeps two small
 * SharedPreferences stores: the id of the queued download and a comma-joined list of downloaded
 * APK paths. downloadApkFile first deletes the files on that list and clears it, then queues a
 * request and saves the returned id with setLoadId. DownloadCompleteReceiver later compares the
 * broadcast id with that saved id and adds the finished path with addCacheFile, so the next
 * download removes it. When the service can't be obtained, or when queueing the request throws,
 * showUpgradeNoticeMsg tells the user instead.
 */
package com.cynonex.MobileKTV.utils.Upgrade;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;

public class AppUpgradeManager {
	private static final String TAG="AppUpgradeManager";
	
	/**
	 * Codes for showUpgradeNoticeMsg, each choosing one dialog message; any other value leaves the
	 * dialog with a title and button but no message.
	 */
	public static final int ERROR_TYPE_DOWNLOAD_SERVICE_NOT_EXIST=0;
	public static final int ERROR_TYPE_DOWNLOAD_SERVICE_DISABLE=1;
	public static final int ERROR_TYPE_ENQUEUE_ERROR=2;
	
	/**
	 * Separate preference files, so clearLoadId and clearCacheFiles can each wipe a whole file
	 * without touching the other's data.
	 */
	private static final String PATH_LOAD_ID="kme_load_id";
	private static final String PATH_LOAD_FILES="kme_load_files";
	
	private static final String KEY_ID="id";
	private static final String KEY_LOAD_FILES="files";
	/**
	 * Paths are stored joined by this separator and split on it again by getCacheFiles, so a path
	 * containing a comma would come back as two entries.
	 */
	private static final String DIVIDE_STRING=",";
	
	public static void downloadApkFile(final Context context,String url,String versionName){
		if(context==null||EvStringUtil.isEmpty(url)){
			EvLog.i(TAG, "context or url error:"+url);
			return;
		}
		EvLog.i(TAG, "url="+url);
		
		// Runs before queueing, so APKs from earlier downloads are removed and the path list
		// starts empty for this one.
		deleteLoadFiles(context);
		
		DownloadManager dm=null;
		try {
			dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		} catch (Exception e) {
			EvLog.w(TAG, e.getMessage());
		}
		
		// No id is saved on this branch, so a later completion broadcast is not treated as an
		// upgrade.
		if(dm==null){//no downloading service available.
			EvLog.w(TAG, "系统下载不可用！");
			showUpgradeNoticeMsg(context,ERROR_TYPE_DOWNLOAD_SERVICE_NOT_EXIST);
		}else{
			Uri loadUri=Uri.parse(url);
			DownloadManager.Request req=new DownloadManager.Request(loadUri);
			req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI); 
			req.setTitle("Kme_"+versionName+".apk");
			
			// A destination is set only when EvFilePath reports an SD card; otherwise
			// DownloadManager picks the location, which is why the receiver resolves the path
			// again through the content resolver in that case.
			if(EvFilePath.getSDCardDir()!=null){
				try {
					req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Kme_"+versionName+".apk");
				} catch (Exception e) {
					EvLog.w(TAG, e.getMessage());
					EvLog.w(TAG, "设置保存路径出错");
				}
				// An earlier file with the same version name is deleted before queueing, so the
				// old file is gone before the new download is written.
				File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Kme_"+versionName+".apk");
				if(file.exists())
					file.delete();
			}
			req.setVisibleInDownloadsUi(false);
			
			long id=-1;
			
			try {
				id=dm.enqueue(req);
			} catch (IllegalArgumentException e) {
				EvLog.w(TAG, e.getMessage());
				showUpgradeNoticeMsg(context,ERROR_TYPE_DOWNLOAD_SERVICE_DISABLE);
				return;
			} catch (Exception e) {
				EvLog.w(TAG, e.getMessage());
				showUpgradeNoticeMsg(context,ERROR_TYPE_ENQUEUE_ERROR);
				return;
			}
			
			// commit writes the id before this method returns, so it is already stored when the
			// completion broadcast arrives.
			setLoadId(context,id);
		}
	}
	
	public static void showUpgradeNoticeMsg(final Context context,int type){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("提示");
		
		if(type==ERROR_TYPE_DOWNLOAD_SERVICE_NOT_EXIST){
			builder.setMessage("系统下载不可用！");
		}else if(type==ERROR_TYPE_DOWNLOAD_SERVICE_DISABLE){
			builder.setMessage("系统下载未开启，请先开启再更新");
		}else if(type==ERROR_TYPE_ENQUEUE_ERROR){
			builder.setMessage("调用系统下载出错，请重新下载");
		}
		
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	/**
	 * A failed delete is only logged, and the list is cleared anyway, so a file that could not be
	 * deleted is no longer tracked.
	 */
	public static void deleteLoadFiles(final Context context){
		String[] files=getCacheFiles(context);
		if(files==null||files.length==0){
			EvLog.i(TAG, "no cache file");
			return;
		}
		
		for(int i=0;i<files.length;i++){
			File file=new File(files[i]);
			if(file.exists()){
				EvLog.i(TAG, "delete file:"+files[i]);
				file.delete();
			}else{
				EvLog.i(TAG, "file not exist:"+files[i]);
			}
		}
		
		clearCacheFiles(context);
	}
	
	//file save about load id========================================================
	public static void setLoadId(final Context context,long id){
		// Ids of zero or less are rejected, so -1 from getLoadId always means that no download is
		// recorded.
		if(context==null||id<=0){
			EvLog.w(TAG, "param error!!!");
			return;
		}
		
		SharedPreferences settings=context.getSharedPreferences(PATH_LOAD_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong(KEY_ID, id);
		editor.commit();
	}
	
	public static long getLoadId(final Context context){
		if(context==null){
			EvLog.w(TAG, "param error!!!");
			return -1;
		}
		
		SharedPreferences preferences=context.getSharedPreferences(PATH_LOAD_ID, Context.MODE_PRIVATE);
		return preferences.getLong(KEY_ID,-1);
	}
	
	public static void clearLoadId(final Context context){
		if(context==null){
			EvLog.w(TAG, "param error!!!");
			return;
		}
		
		SharedPreferences preferences=context.getSharedPreferences(PATH_LOAD_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.clear();
		editor.commit();
	}
	//====================================================
	
	//file save about cache file name========================================================
	public static void addCacheFile(final Context context,String fileName){
		if(context==null||EvStringUtil.isEmpty(fileName)){
			EvLog.w(TAG, "param error!!!");
			return;
		}
		
		String[] files=getCacheFiles(context);
		String s="";
		if(files!=null){
			for(int i=0;i<files.length;i++){
				if(EvStringUtil.isEqual(files[i], fileName, false))
					return;
				if(i>0)
					s=s+DIVIDE_STRING;
				s=s+files[i];
			}
			if(files.length>0)
				s=s+DIVIDE_STRING;
			s=s+fileName;
		}else{
			s=fileName;
		}
		
		SharedPreferences preferences=context.getSharedPreferences(PATH_LOAD_FILES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(KEY_LOAD_FILES, s);
		editor.commit();
	}
	
	private static String getCacheFilesString(final Context context){
		if(context==null){
			EvLog.w(TAG, "param error!!!");
			return null;
		}
		
		SharedPreferences preferences=context.getSharedPreferences(PATH_LOAD_FILES, Context.MODE_PRIVATE);
		return preferences.getString(KEY_LOAD_FILES, null);
	}
	
	/**
	 * Returns null, not an empty array, when nothing is stored; a stored empty string also gives
	 * null, so callers must check for null.
	 */
	public static String[] getCacheFiles(final Context context){
		if(context==null){
			EvLog.w(TAG, "param error!!!");
			return null;
		}
		String s=getCacheFilesString(context);
		if(!EvStringUtil.isEmpty(s)){
			String[] sub=s.split(DIVIDE_STRING);
			EvLog.i(TAG, "s="+s+",len="+sub.length);
			return sub;
		}else{
			
			return null;
		}
	}
	
	public static void clearCacheFiles(final Context context){
		if(context==null){
			EvLog.w(TAG, "param error!!!");
			return;
		}
		
		SharedPreferences preferences=context.getSharedPreferences(PATH_LOAD_FILES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.clear();
		editor.commit();
	}
	//====================================================
	
}
