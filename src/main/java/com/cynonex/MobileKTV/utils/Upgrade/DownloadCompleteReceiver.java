/*
 * Handles DownloadManager broadcasts. For a completed download it reads the download's row to get
 * the local URI, status and sizes. Downloads whose id differs from the one saved by
 * AppUpgradeManager.setLoadId are reported to EvAppDownloadUtil listeners, with null whenever a
 * step fails. The upgrade download is instead checked and installed, or deleted with a toast if it
 * failed. When EvFilePath reports no SD card, the local URI is queried a second time through the
 * content resolver to get a file path, and the same checks are run again.
 */
package com.cynonex.MobileKTV.utils.Upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
	private static final String TAG="DownloadCompleteReceiver";
	
	@Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")){
        	// A missing extra gives -1, which never matches because appLoadId must be positive to
        	// count as an upgrade.
        	long id=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        	
        	long appLoadId=AppUpgradeManager.getLoadId(context);
        	boolean isAppUpgrade=false;
        	if(appLoadId>0&&id==appLoadId){
        		isAppUpgrade=true;
        	}
        	
        	DownloadManager.Query query=new DownloadManager.Query();
        	query.setFilterById(id);
        	// Stored in a field, but used only within this call.
        	downloadManager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        	Cursor cursor=downloadManager.query(query);
        	
        	if(cursor==null){
        		// If the cursor is null, listeners get null, while the upgrade path ends silently.
        		if(!isAppUpgrade)//not for app upgrade
        			EvAppDownloadUtil.activeFinish(null);
        	}else{
        		String path = null;
        		int status = -1;
        		
        		String total=null,current=null;
        		// Only the first row is read, and columns are matched by name; every value is read
        		// as a string, so status goes through getIntegerValueFromString and becomes -1 if
        		// it is not numeric.
        		int cnt=cursor.getColumnCount();
        		if(cursor.moveToNext()){
        			for(int i=0;i<cnt;i++){
        				String key=cursor.getColumnName(i);
        				String s=cursor.getString(i);
        				
        				if(EvStringUtil.isEmpty(key))
        					continue;
        				if(key.equals(DownloadManager.COLUMN_LOCAL_URI)){
        					path=s;
        				}else if(key.equals(DownloadManager.COLUMN_STATUS)){
        	        		status=getIntegerValueFromString(s);
        				}else if(key.equals("total_size")){
        					total=s;
        	    		}else if(key.equals("bytes_so_far")){
        	    			current=s;
                		}
        				EvLog.i(TAG, key+": "+s);
        			}
        		}
        		cursor.close();
        		
        		//judge status
        		if(status!=DownloadManager.STATUS_SUCCESSFUL
        				&&status!=200
        				&&!EvStringUtil.isEqual(current, total, false)){
        			EvLog.w(TAG, "download fail!");
        			if(!isAppUpgrade)//not for app upgrade
        				EvAppDownloadUtil.activeFinish(null);
        			else{
        				// Any partly downloaded upgrade file is removed before the toast asks the
        				// user to download the full package.
        				if(!EvStringUtil.isEmpty(path)){//delete for complete
                			File f=new File(Uri.parse(path).getPath());
                			if(f.exists()){
                				f.delete();
                			}
                		}
        				
        				EvToast.show(context, context.getResources().getString(R.string.em_app_upgrade_fail_then_download_full_packet), EvToast.LENGTH_LONG);
        			}
        				
        			return;
        		}
        		
        		if(EvStringUtil.isEmpty(path)){
        			EvLog.w(TAG, "path empty!");
        			if(!isAppUpgrade)//not for app upgrade
        				EvAppDownloadUtil.activeFinish(null);
        			return;
        		}
        		
        		if(EvFilePath.getSDCardDir()==null){//query path
        			// The local URI is opened as content; its _data column replaces path with a
        			// file path, and the other columns feed the same checks as above.
        			cursor=context.getContentResolver().query(Uri.parse(path), null, null, null, null);
                	
                	if(cursor==null){
                		if(!isAppUpgrade)//not for app upgrade
                			EvAppDownloadUtil.activeFinish(null);
                		return;
                	}
                	
                	cnt=cursor.getColumnCount();
                	// Status is reset so that a row without a status column fails unless the sizes
                	// match; total and current keep the first query's values unless this row
                	// overwrites them.
                	status=-1;
                	if(cursor.moveToNext()){
            			for(int i=0;i<cnt;i++){
            				String key=cursor.getColumnName(i);
            				String s=cursor.getString(i);
            				if(key.equals("_data")){
            					path=s;
                			}else if(key.equals(DownloadManager.COLUMN_STATUS)){
                	        	status=getIntegerValueFromString(s);
                			}else if(key.equals("total_bytes")){
                				total=s;
                			}else if(key.equals("current_bytes")){
                    			current=s;
                    		}
            				
            				EvLog.i(TAG, key+": "+s);
            			}
            		}
            		cursor.close();
            		
            		//judge status
            		if(status!=DownloadManager.STATUS_SUCCESSFUL
            				&&status!=200
            				&&!EvStringUtil.isEqual(current, total, false)){
            			EvLog.w(TAG, "download fail!");
            			if(!isAppUpgrade)//not for app upgrade
            				EvAppDownloadUtil.activeFinish(null);
            			else{
            				if(!EvStringUtil.isEmpty(path)){//delete for complete
                    			File f=new File(Uri.parse(path).getPath());
                    			if(f.exists()){
                    				f.delete();
                    			}
                    		}
            				
            				EvToast.show(context, context.getResources().getString(R.string.em_app_upgrade_fail_then_download_full_packet), EvToast.LENGTH_LONG);
            			}
            			
            			return;
            		}
            		
            		if(EvStringUtil.isEmpty(path)){
            			EvLog.w(TAG, "path empty!");
            			if(!isAppUpgrade)//not for app upgrade
            				EvAppDownloadUtil.activeFinish(null);
            			return;
            		}
        		}
        		
        		// Uri.parse(path).getPath() turns a file URI into a plain filesystem path for both
        		// routes.
        		if(!isAppUpgrade)//not for app upgrade
        			EvAppDownloadUtil.activeFinish(Uri.parse(path).getPath());
        		else{//for app upgrade
        			StartCheckApkFileThread(context,Uri.parse(path).getPath());
        		}
        	}
        }else if(intent.getAction().equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")){
        	
        }
    }
	
	private DownloadManager downloadManager;
	
	/**
	 * Non-numeric input gives -1, and so does null, since Integer.valueOf throws
	 * NumberFormatException for it.
	 */
	private int getIntegerValueFromString(String str){
		int i=-1;
		try {
			i=Integer.valueOf(str);
		} catch (NumberFormatException e) {
		}
		return i;
	}
	
	private static void installApk(Context context, Uri apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here is a receiver's context, not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
	
	private static void StartCheckApkFileThread(final Context context,final String apkFilePath){
		if(!EvStringUtil.isEmpty(apkFilePath)){
			AppUpgradeManager.addCacheFile(context,apkFilePath);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean ret=KTVTool.getApkInfo(context, apkFilePath);
					
					if(ret){
						EvLog.i(TAG, "install apk:"+apkFilePath);
						installApk(context, Uri.parse("file://"+apkFilePath));
					}else{
						File f=new File(apkFilePath);
						if(f.exists()){
							EvLog.i(TAG, "exist");
							f.delete();
						}else{
							EvLog.i(TAG, "not exist");
						}
					}
				}
			}).start();
		}
	}
}
