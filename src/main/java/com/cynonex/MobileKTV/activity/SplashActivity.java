/*
 * Shows the launch screen, runs global setup once on the first resume, then either shows a
 * three-page intro pager or goes straight to network setup, depending on the first-launch flag
 * kept by ActivityUtil. A click on the last intro page clears that flag, puts the splash layout
 * back and starts network setup. The network checker's result is stored through ActivityUtil
 * whether it succeeded or failed. The activity then detaches its listener, opens HomeActivity and
 * finishes.
 */
package com.cynonex.MobileKTV.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cynonex.CommonUI.view.ImagePagerWithDot;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.net.EvNetworkChecker;
import com.cynonex.common.utils.EvFilePath;

import java.io.File;

public class SplashActivity extends Activity
{
	private static final String LOG_TAG = "SplashActivity";
	
	/**
	 * Set on the first onResume so init runs once per instance, even though onResume fires again
	 * after every pause.
	 */
	private boolean mInited = false;
	
	private ImagePagerWithDot mPagerView = null;
	private LinearLayout mPageViewLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// The global context is set here so it is in place before init calls
		// AppStartUtil.InitGlobalModule from onResume.
		AppStartUtil.InitGlobalContext(this.getApplicationContext());
	}
	
	private void init()
	{
		//模块初始化
		InitGlobalModule();
		
		//如果安装后首次启动，则显示引导界面
		if (ActivityUtil.getShareStartTimeData(this))
		{
			doShowIntroduceImage();
		}
		else
		{
			doInitNetwork();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (!mInited)
		{
			mInited = true;
			init();
		}
	}
	
	@Override
	protected void onPause()
	{
		EvLog.i("SplashActivity pause");
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		EvLog.i("SplashActivity destory");
		
		super.onDestroy();
	}
	
	private void goHome()
	{
		// Detaches the listener added in doInitNetwork, so this finishing activity no longer
		// receives checker results.
		EvNetworkChecker.getInstance().removeCheckerListener(mNetworkCheckerListener);
		
		Intent intent = new Intent(this, HomeActivity.class);
		
		// Both flags are set before HomeActivity starts, even when the network check reported
		// failure.
		AppStartUtil.Global_Inited = true;
		AppStartUtil.Network_Inited = true;
		startActivity(intent);
		
		finish();
	}
	
	//----------------------- Global
	
	private void InitGlobalModule()
	{
		AppStartUtil.InitGlobalModule(this.getApplicationContext());
	}
	
	//----------------------- IntroduceView
	
	private void doShowIntroduceImage()
	{
		initIntroduceView();
	}
	
	private void initIntroduceView()
	{
		// The foreground and background arrays are paired by index, and the loop below reads both
		// up to fgResIds.length, so they must stay the same length.
		int[] fgResIds = new int[] 
		{ 
			R.drawable.what_new_0_fg,
			R.drawable.what_new_1_fg, 
			R.drawable.what_new_2_fg
		};
		
		int[] bgResIds = new int[] 
		{ 
			R.drawable.what_new_0_bg,
			R.drawable.what_new_1_bg, 
			R.drawable.what_new_2_bg
		};
		
		if (null == mPagerView)
		{
			mPagerView = new ImagePagerWithDot(this);
			for (int i = 0; i < fgResIds.length; i++)
			{
				mPagerView.addImagePage(fgResIds[i], bgResIds[i]);
			}
			
			// The click listener goes only on the last page: with three images that is index 2.
			// Earlier pages advance by swiping alone.
			mPagerView.setOnImagePageClickListener(fgResIds.length - 1, new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// 更新   已经启动过 标志位
					ActivityUtil.setShareStartTimeData(SplashActivity.this, false);
					// The splash layout is restored before network setup, because the intro pager
					// stays on screen until goHome opens HomeActivity.
					setContentView(R.layout.splash);
					doInitNetwork();
				
				}
			});
		}
		
		if (null == mPageViewLayout)
		{
			mPageViewLayout = new LinearLayout(this);
			mPageViewLayout.setOrientation(LinearLayout.VERTICAL);
			mPageViewLayout.addView(mPagerView);
		}
		setContentView(mPageViewLayout);
		
		// 进入主界面之前删除数据缓存 data_cache.db
		clearDataCacheIfNewVersion();
	}
	
	// 如果是安装后第一次启动,则清除数据缓存
	private void clearDataCacheIfNewVersion()
	{
		String dataCacheDbName = "data_cache.db";
		// 数据缓存目录存在 = 非第一次启动
		File dir = new File(EvFilePath.getBufferFileDir());
		// The cache file is only looked for when the buffer directory already exists.
		if( dir.exists() )
		{
			// The file name is appended directly to the directory string.
			File dbFile = new File( EvFilePath.getBufferFileDir() + dataCacheDbName);
			if(dbFile.exists())
			{
				// 删除原数据缓存
				dbFile.delete();
			}
		}
			
	}
	
	//----------------------- Network
	
	private void doInitNetwork()
	{
		EvNetworkChecker.getInstance().addCheckerListener(mNetworkCheckerListener);
		EvNetworkChecker.getInstance().initNetwork();
	}
	
	private void processNetworkResult_InitGlobal(EvNetworkChecker.CheckType checkType, boolean isSucc)
	{
		if (!isSucc)
		{
			EvToast.show(getApplicationContext(), getString(R.string.em_network_init_failed), Toast.LENGTH_SHORT);
			EvLog.i("network init fail!!!");
		}
		else
		{
			EvLog.i("network init success!!!");
		}
		// The result is saved in every case and goHome runs either way, so a failed check still
		// leads to the home screen, with only a toast as notice.
		ActivityUtil.setNetworkInitResult(this, isSucc);
		//网络初始化请求完成，不管是否成功，都进入主界面
		goHome();
	}
	
	/**
	 * Every checker callback is routed to the same handler. checkType is passed along but not read
	 * there.
	 */
	private final EvNetworkChecker.INetworkCheckerListener mNetworkCheckerListener = new EvNetworkChecker.INetworkCheckerListener()
	{
		
		@Override
		public void onCheckResult(EvNetworkChecker.CheckType checkType, boolean isSucc)
		{
			processNetworkResult_InitGlobal(checkType, isSucc);
		}
		
	};
}
