/*
 * Entry activity that runs start-up in a fixed sequence before handing over to HomeActivity.
 * onResume initialises resources on a background task once. It then starts network monitoring and
 * the data proxy, guarded by the data manager's bInitFlag. Next it either shows a first-run image
 * guide or goes straight to the network check. A successful initial network check leads to
 * optional city location, and a failed check skips it. Every path ends in onInitFinish, which
 * opens HomeActivity with the home page and finishes this activity.
 */
package com.cynonex.MobileKTV.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ImagePagerWithDot;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.book.CityInfo;
import com.cynonex.MobileKTV.page.Home.HomePage;
import com.cynonex.MobileKTV.utils.AppResInitializer;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.AppManager.AppManager;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.net.EvNetworkChecker;
import com.cynonex.common.net.NetState;
import com.cynonex.common.utils.EvHintViewFlagManager;

/**
 * 程序入口类
 * 初始化参数和选择跳转页面
 *
 */
public class Main extends Activity {

    private static final String STARTTIME_SAVE_PATH = "EvStartTime";
	private static final String KEY = "IsFirstTime";
	/**
	 * Static, so within one process the guide is not shown again once dismissed, even by a new
	 * Main instance.
	 */
	private static boolean mGetStartTimeFlag = true;
	/**
	 * Cleared after the background resource task finishes, so later resumes go straight to
	 * initNetWorkState.
	 */
	private boolean mNeedToInitRes = true;
	
	private  ImagePagerWithDot mPagerView = null;

    //网络可用性检测回调
    private EvNetworkChecker.INetworkCheckerListener mCheckerListener = new EvNetworkChecker.INetworkCheckerListener() {
        @Override
        public void onCheckResult(EvNetworkChecker.CheckType checkType, boolean succ) {
            EvLog.v("onCheckResult " + succ);
            // Only the initial-network check drives start-up; results of other check types are
            // only logged.
            if (checkType == EvNetworkChecker.CheckType.Check_InitNetwork) {
                EvLog.i("end:" + System.currentTimeMillis());
                if (!succ) {
                    EvToast.show(getApplicationContext(), "网络初始化失败，请检查网络", EvToast.LENGTH_SHORT);
                    EvLog.i("network init fail!!!");
                    // 初始化完成
                    onInitFinish();
                } else {
                    EvLog.i("network init success, to autolocating!!!");
                    // 需要开启定位
                    AutoLocating();
                }
            }
        }
    };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);

        // Log.ASSERT is the highest Android log level, so this suppresses lower-priority EvLog
        // output if EvLog filters by level.
        EvLog.setLogLevel(Log.ASSERT);
	}

    @Override
	protected void onResume()
    {
        super.onResume();

        // 设置或更新该版本下新增hint view的信息
        EvHintViewFlagManager.initHintViewFlagManager(getApplicationContext(), KTVTool.getVersionInfo(this));

        // 应用资源初始化
        if (mNeedToInitRes) {
            // The application context is passed so the background task does not hold this
            // activity's context.
            initResInBackground( getApplicationContext());
        }
        else {
            initNetWorkState();
        }
    }

    @Override
	protected void onPause()
    {
        super.onPause();
    }

    @Override
	protected void onDestroy() 
    {
        // The listener is an anonymous inner class that references this activity, so it is removed
        // from the singleton checker.
        EvNetworkChecker.getInstance().removeCheckerListener(mCheckerListener);
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


	private void checkFirstStartOnDevice()
    {

        int[] resId =new int[]{R.drawable.whats_new_0,R.drawable.whats_new_1,R.drawable.whats_new_2,
                R.drawable.whats_new_finish};
		// The guide shows when the stored flag is true or absent and it has not been dismissed in
		// this process.
		if (this.getShareStartTimeData() == true && mGetStartTimeFlag == true)
        {
		    // The pager is built once and reused when onResume runs this again.
		    if (mPagerView == null) {

                mPagerView = new ImagePagerWithDot(this);
		        for (int i = 0; i < resId.length; i++) {
                    mPagerView.addImagePage(resId[i]);
                }
                // 设置最后一个
                mPagerView.setOnImagePageClickListener(resId.length - 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the last guide image clears both flags, so the guide does not
                        // return in this process or on later launches.
                        mGetStartTimeFlag = false;
                        setShareStartTimeData(false);
                        // Restores the normal layout before the network check continues start-up.
                        setContentView(R.layout.main);
                        mPagerView.setVisibility(View.GONE);
                        //---》启动网络检测
                        initNetChecker();
                    }
                });
            }
			setContentView(mPagerView);
		}
		else
		{
            //---》启动网络检测
            initNetChecker();
            // The flag is cleared here as well, so later resumes skip the preference read.
            mGetStartTimeFlag = false;
        }
	}
	
	private boolean getShareStartTimeData()
    {
		SharedPreferences startInfo = getSharedPreferences(STARTTIME_SAVE_PATH, MODE_PRIVATE);
		
		if(startInfo.contains(KEY))
		{
			// A missing key and a stored true both mean the guide should be shown.
			return startInfo.getBoolean(KEY, true);
		}
		else
		{
			return true;
		}
	}

	private void setShareStartTimeData(boolean value)
    {
		SharedPreferences startInfo = getSharedPreferences(STARTTIME_SAVE_PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = startInfo.edit();
		editor.putBoolean(KEY, value);
		// commit writes synchronously and is done before start-up continues.
		editor.commit();
	}

    private void onInitFinish(){
        Intent intent = new Intent(Main.this, HomeActivity.class);
        // The listener is registered under HomeActivity.class before the activity is launched;
        // when it fires it asks the controller to create HomePage on the Home tab.
        HomeActivity.addOnPageControllerCreateFinishListener(new EvPageControllerBase.OnCreateFinishListener() {
            @Override
            public void onPageControllerCreateFinished(EvPageControllerBase controller) {
                AppPage.AppPageParam pageIntent = new AppPage.AppPageParam(HomeActivity.TabIndex.Home.ordinal());
                pageIntent.disableAnimationCount = 1;
                controller.requestCreate(HomePage.class, pageIntent);
            }
        }, HomeActivity.class);
        // REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Main finishes so Back from the home screen does not return to the launch screen.
        Main.this.finish();
    }
	
	/**
	 * 后台异步初始化
	 */
	private void initResInBackground(final  Context applicationContext)
	{
		// AppResInitializer.initRes runs off the main thread, and onPostExecute continues start-up
		// on the main thread.
		AsyncTask task = new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object... params) {
				AppResInitializer.initRes(applicationContext);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
                // 控制 网络状态 、及数据服务启动
                AppManager.getInstance().getDataManager().bInitFlag = false;

				// 处理推送信息
				CheckPushMsg(Main.this.getIntent());
				// The flag is set before continuing, so a later onResume does not start another
				// resource task.
				mNeedToInitRes = false;
                // bInitFlag was reset just before this call, so initNetWorkState performs the full
                // network and proxy start-up.
                initNetWorkState();
                super.onPostExecute(result);
			}
			
		};
		
		task.execute();
	}

    /**
     * 初始化 网络状态、启动数据代理
     */
    private void initNetWorkState()
    {
        // The flag makes network monitoring and the data proxy start only once; both branches then
        // continue with the first-run check.
        if (!AppManager.getInstance().getDataManager().bInitFlag) {
            AppManager.getInstance().getDataManager().bInitFlag = true;

            NetState.getInstance().initNetworkState(getApplicationContext());
            NetState.getInstance().startMonitoringConnection();
            DataProxy.getInstance().startDataProxy();
            checkFirstStartOnDevice();
        }
        else {
            checkFirstStartOnDevice();
        }
    }
	
	private void initNetChecker(){
        // The first check registers the listener and waits for its callback. If the checker is
        // already initialised, start-up moves straight to location.
        if ( !EvNetworkChecker.isInited() )
        {
            EvNetworkChecker.getInstance().addCheckerListener(mCheckerListener);
            EvLog.i("start:"+System.currentTimeMillis());
            EvNetworkChecker.getInstance().initNetwork();
        }
        else
        {
            AutoLocating();
        }
	}
	
	private void AutoLocating()
    {
        // Location runs only when needed; in either case onInitFinish is reached, after the locate
        // callback or at once.
        if ( CheckNeedToAutoLocating() )
        {
            EvLog.i("startl:"+System.currentTimeMillis());
            EvLocationManager.getInstance().LocateCity(new EvLocationManager.IOnLocationFinishListener() {
                @Override
                public void onFinish(boolean succ, CityInfo cityInfo) {
                    // 结束定位
                    EvLog.i("endl:"+System.currentTimeMillis());
                    // 初始化完成
                    onInitFinish();
                }
            });
        }
        else
        {
            // 初始化完成
            onInitFinish();
        }
		
	}



	/**
	 * 检查是否需要定位
	 * @return
	 */
	private boolean CheckNeedToAutoLocating()
    {
        // Returns true only when the stored auto-location flag is set and no location manager
        // exists yet. In that case it also creates the manager that AutoLocating then uses.
        if ( EvLocationManager.getAutoLocationFlag(getApplicationContext()) )
        {
            if ( EvLocationManager.getInstance() == null )
            {
                EvLog.i("need to locating...");
                EvLocationManager.initLocationManager(getApplicationContext());
                return true;
            }
            else
            {
                EvLog.i("no need to locating...");
            }
        }
        else
        {
            EvLog.w("auto location flag is false!!!");
        }

		return false;
	}


    /**
     *  处理 推送信息
     * @param intent
     */
    private void CheckPushMsg(Intent intent)
    {
        // Push data is copied from the launch Intent into its own preference file, and the EXIST
        // flag is rewritten on every launch.
        SharedPreferences sharedPreferences = getSharedPreferences("PUSHMSGINFO_PATH", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String type = intent.getStringExtra("type");
        // An Intent without a "type" extra is treated as having no push message; the earlier
        // stored fields are left as they are.
        if (type == null)
        {
            editor.putBoolean("PUSHMSGINFO_EXIST", false);
        }
        else
        {
            editor.putBoolean("PUSHMSGINFO_EXIST", true);

            // -1 is stored when the Intent carries no "resid" extra.
            int resId = intent.getIntExtra("resid", -1);
            String strId = intent.getStringExtra("id");
            String strAlert = intent.getStringExtra("alert");
            String strVer = intent.getStringExtra("ver");
            String strUrl = intent.getStringExtra("url");
            String strSender = intent.getStringExtra("s");
            String strIcon = intent.getStringExtra("icon");

            editor.putInt("PUSHMSGINFO_RESID", resId);
            editor.putString("PUSHMSGINFO_ID", strId);
            editor.putString("PUSHMSGINFO_MSG", strAlert);
            editor.putString("PUSHMSGINFO_TYPE", type);
            editor.putString("PUSHMSGINFO_URL", strUrl);
            editor.putString("PUSHMSGINFO_VER", strVer);
            editor.putString("PUSHMSGINFO_SENDER", strSender);
            editor.putString("PUSHMSGINFO_ICON_URL", strIcon);
        }

        // One commit writes the EXIST flag and any push fields together.
        editor.commit();
    }
}
