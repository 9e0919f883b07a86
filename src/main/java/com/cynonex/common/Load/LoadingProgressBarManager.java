/*
 * Downloads one file in the background while showing a dialog with a title and a progress view,
 * then reports the result through IOnFinishListener. Load builds the dialog and starts an
 * AsyncTaskCompat; the task, the download listener and onPostExecute all post messages to one
 * Handler, which shows the dialog, moves the progress bar, hides the dialog and finally calls
 * onFinishEx. The instance is a lazily created singleton, so the dialog, progress view, finish
 * listener and path fields are shared and a second Load replaces them.
 */
package com.cynonex.common.Load;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppProgressView;
import com.cynonex.CommonUI.view.AppProgressView.DirType;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.Download.BaseDownloadParam;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpDownload.HttpDownloadManager;
import com.cynonex.common.os.AsyncTaskCompat;

public class LoadingProgressBarManager {
    private static LoadingProgressBarManager mInstance = null;
    private EvDialog mDialog = null;
    /**
     * Progress is drawn as arg1 divided by 150, so download percentages reach at most two thirds
     * of the bar and only the final message with 150 fills it.
     */
    private static final int PROGRESS_MAX_VOL = 150;
    private final static int MSG_SHOW = 20;
    private final static int MSG_UPDATE = MSG_SHOW + 1;
    private final static int MSG_HIDE = MSG_SHOW + 2;
    private final static int MSG_FINISH = MSG_SHOW + 3;

    private static final String TAG = LoadingProgressBarManager.class
            .getSimpleName();

    private AppProgressView mProgressView = null;
    private boolean mIsShowDialog = true;
    /**
     * Creates the singleton lazily, and with it the Handler, which binds to the Looper of the
     * calling thread; the first call therefore must come from a thread that has one.
     */
    public static LoadingProgressBarManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoadingProgressBarManager();
        }
        return mInstance;
    }

    private IOnFinishListener mlistener = null;
    private String mPath = null;
    
    public void Load(Context context, String url, String localPath, DirType dirType, IOnFinishListener listener) {
    	Load(context, null, url, localPath, dirType, listener);
    }

    /**
     * A null or empty title falls back to the default loading text.
     */
    public void Load(Context context, String title, String url, String localPath, DirType dirType, IOnFinishListener listener) {
        mDialog = new EvDialog(context);
        mDialog.setFullScreen(false);
        mDialog.setAutoHideWhenClickBack(false);

        mProgressView = new AppProgressView(context, dirType);
        mProgressView.setProgress(0.0f);

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams wrapContentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView textView = new TextView(context);
        if (title == null || (title != null && title.length()==0)) {
			textView.setText("正在加载数据...");
		} else {
			textView.setText(title);
		}
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, wrapContentParams);

        RelativeLayout.LayoutParams wrapContentParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(mProgressView, wrapContentParams2);

        mDialog.setContentView(layout);
        mDialog.setHideWhenTouchOutside(false);

        LoadFileInBackground(url, localPath, listener);
    }

	/**
	 * Requires a context and a non-empty URL, and saves to the offline database folder under the
	 * URL's last path segment, e.g. a/b/data.db saves as data.db; a URL with no slash after its
	 * first character is rejected. mIsShowDialog is set only here, so a plain Load afterwards
	 * keeps the last value.
	 */
	public void LoadOfflineDB(Context context, String url, DirType dirType, IOnFinishListener listener, boolean isShowDialog) {

		if (context == null || url == null || url.length() == 0) {
			EvLog.w(TAG, "params error!!! url = " + url);
			return;
		}

		String localPath = OfflineDBManager.getInstance().getOfflineDBLoadPath();
		int index = url.lastIndexOf('/');
		if (index > 0)
			localPath += url.substring(index+1);
		else{
			EvLog.w(TAG, "url error!!!");
			return;
		}
		
		mIsShowDialog = isShowDialog;
		Load(context, url, localPath, dirType, listener);
	}

    // 后台加载下载百分比处理
    private void LoadFileInBackground(final String url, final String localPath, final IOnFinishListener listener) {

        new AsyncTaskCompat<Object, Object, Object>(){
        	private String path = localPath;
            @Override
            protected void onPreExecute() {
                sendMsg(MSG_SHOW, 0);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                BaseDownloadParam param = new BaseDownloadParam();
                param.url = url;
                param.localPath = localPath;
                param.encodeUrlEnable = false;
                param.deleteIfFailEnable = true;
                param.listener = getOnLoadListener(localPath, listener);

                // 下载文件
                path = HttpDownloadManager.getInstance().downloadSync(param);

                // onFinish runs here on the worker thread, before the dialog is hidden; onFinishEx
                // follows later on the handler's thread.
                if (listener != null){
                	listener.onFinish(path, null);
                }
                
                // 150 is PROGRESS_MAX_VOL, which fills the bar completely.
                sendMsg(MSG_UPDATE, PROGRESS_MAX_VOL);

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            	// The listener and path must be stored before MSG_HIDE is sent, because the
            	// handler checks mlistener when deciding to post MSG_FINISH.
            	mlistener = listener;
            	mPath = path;
                sendMsg(MSG_HIDE, 0);
                super.onPostExecute(result);
            }
        	
        }.executeParallely();
    }

    private IOnLoadListener getOnLoadListener(final String path, final IOnFinishListener listener) {
        IOnLoadListener onLoadListener =  new IOnLoadListener(){

            @Override
            public void onLoad(BaseLoadResult result) { //加载任务回调
                // Maps states to percent: Ready gives 0, Loading gives curSize*100/totalSize (300
                // of 600 bytes gives 50, drawn as 50/150 of the bar), Complete gives 100; Loading
                // with no known total posts nothing.
                if (result.status == LoadStatus.LoadStatus_Ready){
                    sendMsg(MSG_UPDATE, 0);
                }else if (result.status == LoadStatus.LoadStatus_Loading){
                    if (result.totalSize > 0){
                        sendMsg(MSG_UPDATE, (int)(result.curSize * 100/result.totalSize));
                    }
                }else if (result.status == LoadStatus.LoadStatus_Complete){
                    sendMsg(MSG_UPDATE, 100);
                }
            }
        };
        return onLoadListener;
    }

    //发送进度handler消息
    private void sendMsg(int type, int curValue) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(type);
            if (curValue > 0) {
                msg.arg1 = curValue;
            }
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_SHOW: {
                	EvLog.i(TAG, "show");
                    // Acts only while the dialog is not showing; when mIsShowDialog is false the
                    // dialog is hidden instead, and MSG_UPDATE then draws nothing because it needs
                    // a showing dialog.
                    if (mDialog != null && !mDialog.isShow()) {
                    	EvLog.i(TAG, "need to show");
                    	if(mIsShowDialog){
							mDialog.show();
						}else{
							mDialog.hide();
						}
                    }
                }
                break;
                case MSG_UPDATE: {
                    if (mProgressView != null && mDialog != null && mDialog.isShow()) {
                        mProgressView.setProgress(msg.arg1 /(float)PROGRESS_MAX_VOL);
                    }
                }
                break;
                case MSG_HIDE: {
                	EvLog.i(TAG, "hide");
                    if (mDialog != null && mDialog.isShow()) {
                    	EvLog.i(TAG, "need to hide");
                        mDialog.hide();
                    }
                    // The finish callback is posted as a separate message rather than called here,
                    // so it runs after this hide has been handled.
                    if (mlistener != null) {
                        sendMsg(MSG_FINISH, 0);
                    }
                }
                break;
                case MSG_FINISH: {
                    if (mlistener != null){
                        mlistener.onFinishEx(mPath, null);
                    }
                }
                break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * onFinish is called from the download thread with the result path, and onFinishEx from the
     * handler's thread after the dialog is hidden; both get null as the extra object.
     */
    public interface IOnFinishListener{
    	void onFinish(String path, Object extObj);
        //这个接口处理比较特殊，启动后显示加载页面，不需消失可以直接处理
        void onFinishEx(String path, Object extObj);
    }

}
