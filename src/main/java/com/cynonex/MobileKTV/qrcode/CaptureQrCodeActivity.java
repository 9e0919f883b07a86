/*
 * Scans a room bind QR code with the camera, or lets the user type a bind code, and returns the
 * binding outcome to the calling activity through setResult before finishing. Once the preview
 * surface exists, the camera is opened on a background task, and then a CaptureQrCodeHandler is
 * built to decode frames and report back through the listeners set up here. Typed codes are sent
 * to the shared EvRoomBindManager singleton. Its finish listener is attached while a bind is shown
 * and detached in onPause. An offline set-top box also gets its database loaded before success is
 * reported. The flags mLoading, mIsCodeChanged, mHasSurface and mIsPause are shared by the
 * lifecycle callbacks, the camera task and the bind callbacks, and they decide whether exit is
 * allowed and whether the bind status is cleared on leaving.
 */
package com.cynonex.MobileKTV.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.DividedEditText;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.binding.LoadStbDBProcessor;
import com.cynonex.MobileKTV.binding.RoomBindUtil;
import com.cynonex.MobileKTV.qrcode.camera.CameraManager;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Load.EvDownloadManager;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.RoomBind.EvRoomBindCode;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil.BindResultType;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvBreakPointManager;
import com.google.zxing.BarcodeFormat;

import java.io.IOException;
import java.util.EnumSet;

/**
 * This activity opens the camera and draws a viewfinder to help the user
 * place the barcode correctly.
 */
public final class CaptureQrCodeActivity extends Activity implements SurfaceHolder.Callback
{
	/**
	 * Log tag; it is also the tag for the statistic and bind messages logged from this activity.
	 */
	private static final String TAG = CaptureQrCodeActivity.class.getSimpleName();

	// ///////////////////////////////////////////////////////
	// 常量定义区

	private static final String DIVIDE_STRING = " ";
	/**
	 * Fixed switch that alone decides whether the demo button is shown; onCreate overwrites the
	 * intent's SHOWDEMOFLAG value with it.
	 */
	private static final boolean ENABLE_DEMO_MODE = false;
	/**
	 * While false, the back key, the title back button and the other panel buttons are refused as
	 * long as isBinding() reports a bind in progress.
	 */
	private static final boolean ENABLE_EXIT_WHEN_BINDING = false;

	// ///////////////////////////////////////////////////////

	// ***************************************************** //
	// 成员变量定义区
	// ***************************************************** //

	// /////////////////////////////////////////
	// 二维码管理相关

	private CaptureQrCodeHandler mQrCodeHandler;
	/**
	 * Rebuilt on every onResume and closed in onPause, so it belongs to one resume/pause cycle.
	 */
	private CameraManager mCameraManager;
	private ImageButton mFlashlightSwitchButton;
	private View mFlashlightLayout;
	/**
	 * Tracks the flashlight state toggled by the flash button; onResume resets it to off along
	 * with the hardware light.
	 */
	private boolean mFlashlightOn;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera
	 * directly when the surface survived a pause.
	 */
	private boolean mHasSurface;
	/**
	 * Bind code handed in through SAVED_BIND_CODE; onResume refills the input with it when a bind
	 * is still running in the manager.
	 */
	private String mSavedCode;
	/**
	 * Set in onPause and cleared in onResume, so a surfaceCreated that arrives while paused does
	 * not open the camera.
	 */
	private boolean mIsPause;
	/**
	 * Only the first decode handler made by this activity instance gets checkHintViewFlagEnable
	 * set; handlers rebuilt after later resumes do not.
	 */
	private boolean mIsFirstStartQrCodeHandler = true;
	/**
	 * Supported code types from the SUPPORT_TYPES extra, passed unchanged to the decode handler.
	 */
	private int mSupportType;

	// /////////////////////////////////////////
	// 扫描到注册码状态

	private boolean mLoading;
	/**
	 * Set when a progress view is shown for a bind, or by the decode handler; a true value makes
	 * leaving the page clear the bind status.
	 */
	private boolean mIsCodeChanged = false;

	// /////////////////////////////////////////
	// 页面组件
	private ViewfinderView mViewfinderView;
	private FrameLayout mMainLayout; // 主布局

	// 触控层的组件
	private RelativeLayout mMainPanel; // 主面板
	private RelativeLayout mTitleLayout; // 标题组件
	private ImageView mTitleBack; // 左上角返回键
	private Button mTitleDemo; // 右上角体验键
	private LinearLayout mShortCutLayout; // 快捷功能区
	private ImageView mShortHint; // 提示帮助按钮
	private TextView mShortHintTextView; // 快捷功能区提示文字
	private ImageView mShortCutKeyboard; // 快捷键盘键

	// 手动输入注册码的组件区
	private LinearLayout mInputLayout; // 输入控制联
	private FrameLayout mSubInputLayout; // 输入框布局
	private EditText mBottomInputView; // 用于底图显示
	private DividedEditText mQrCodeInput; // 用于前景的输入
	private ProcessView mProcessView; // 进度框
	private Button mConfirm; // 确认键
	private View mHintLayout; // 下方的提示信息组件

	// 初始化摄像头的异步任务
	private AsyncTaskCompat mInitCameraTask;

	// ***************************************************** //
	// 监听器定义区
	// ***************************************************** //

	private LoadStbDBProcessor.IOnFinishLoadDBListener mOnFinishLoadDBListener = new LoadStbDBProcessor.IOnFinishLoadDBListener() {
		@Override
		public void onFinish(boolean isSuccess, boolean isReBind)
		{
			// The offline database load started from mOnBindFinishListener is over, so the decode
			// handler no longer sees a bind in progress.
			mLoading = false;
			if (isSuccess) {
				// Records the bind code now held in the app state together with the current time,
				// so the bound room can be restored later.
				EvBreakPointManager.BindedRoomInfo mBindedRoomInfo = new EvBreakPointManager.BindedRoomInfo();
				mBindedRoomInfo.mBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
				mBindedRoomInfo.mBindTime = System.currentTimeMillis();
				EvBreakPointManager.saveBindedRoomInfo(mBindedRoomInfo);
				OfflineDBManager.initOfflineDBManager(getApplicationContext());
				// Asks the home page, named by its simple class name, to refresh now that the
				// offline data is ready.
				Message pageMsg = new Message();
				pageMsg.what = EvPageMsgHandler.MSG_REFRESH_PAGE;
				pageMsg.obj = AppHomePage.class.getSimpleName();
				EvPageMsgHandler.getInstance().sendMessage(pageMsg);
			}
			// The progress view stays visible for the whole database load and is hidden only here,
			// before the result toast and finish.
			hideProcessView();
			checkResult(isSuccess);
		}
	};

	private boolean mBackKeyPressed = false;

	/**
	 * Callbacks given to the decode handler so it can switch the light, read the flag and lock the
	 * flash button; note that setFlashLightOn changes the light and icon but not mFlashlightOn.
	 */
	private CaptureQrCodeHandler.IOnSwitchFlashlightListener mOnSwitchFlashlightListener = new CaptureQrCodeHandler.IOnSwitchFlashlightListener()
	{
		@Override
		public void setFlashLightOn(boolean onEnable)
		{
			if (onEnable) {
				mCameraManager.openFlashLight();
				// The icon shows the action the next tap performs, so an open light shows the off
				// image.
				mFlashlightSwitchButton.setImageResource(R.drawable.flash_light_off);
			} else {
				mCameraManager.closeFlashLight();
				mFlashlightSwitchButton.setImageResource(R.drawable.flash_light_on);
			}
		}

		@Override
		public boolean isFlashLightOn()
		{
			return mFlashlightOn;
		}

		@Override
		public void enablePageView(boolean enable)
		{
			// The button can be null if the handler calls back before the page is built, hence the
			// check.
			if (mFlashlightSwitchButton != null) {
				mFlashlightSwitchButton.setClickable(enable);
			}
		}
	};

	/**
	 * 监听控件的点击
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			// 1. 标题区控件
			case R.id.qrcode_panel:
				// Tapping the preview panel closes manual input; hideInputMethod also restarts the
				// preview and asks the handler for a new frame.
				hideInputMethod();

				mInputLayout.setVisibility(View.GONE);
				mShortCutLayout.setVisibility(View.VISIBLE);

				break;

			case R.id.title_back:

				// Each button below refuses to act while a bind is running; it only logs and
				// breaks.
				if (!checkExitEnable()) {
					EvLog.i(TAG, "is binding, do not exit");
					break;
				}

				// 检测加载组件显示了，需要隐藏并结束查询
				checkNeedToClearCode();

				if (mQrCodeHandler != null) {
					mQrCodeHandler.hideProcessViewIfNeed();
				}
				hideProcessViewIfNeed();

				// The caller sees RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				doFinish();
				break;

			case R.id.title_demo:

				if (!checkExitEnable()) {
					EvLog.i(TAG, "is binding, do not exit");
					break;
				}

				// 绑定返回成功
				EvAppState.getInstance().getStbState().clearRoomBindCode();
				EvAppState.getInstance().getStbState().setBindRoom(true);
				EvAppState.getInstance().getStbState().setCompanyCode(null);
				EvAppState.getInstance().getStbState().setDemoShowing(true);

				Intent i = new Intent();
				i.putExtra("ROOM_IS_BINDED", true);
				i.putExtra("QRCODETYPE", 21);
				i.putExtra("QRCODESTRING", "6666");

				setResult(RESULT_OK, i);
				doFinish();

				break;

			// 2. 其他布局的组件
			case R.id.flash_light:

				if (!checkExitEnable()) {
					EvLog.i(TAG, "is binding, do not exit");
					break;
				}

				// The current state is passed in, and setFlashLightStatus flips it, turning the
				// light on when it was off and off when it was on.
				setFlashLightStatus(mFlashlightOn);

				break;

			case R.id.show_hint_view:
			case R.id.show_hint_textview:

				if (!checkExitEnable()) {
					EvLog.i(TAG, "is binding, do not exit");
					break;
				}

				if (mQrCodeHandler != null) {
					mQrCodeHandler.showHintDialog();
				}

				break;

			case R.id.shortcut_keyboard:

				if (!checkExitEnable()) {
					EvLog.i(TAG, "is binding, do not exit");
					break;
				}

				// Swaps the shortcut bar for the input bar and opens the soft keyboard on the code
				// field; showInputMethod also stops the camera preview.
				mShortCutLayout.setVisibility(View.GONE);
				mInputLayout.setVisibility(View.VISIBLE);

				mQrCodeInput.requestFocus();

				showInputMethod();

				break;

			default:
				break;
			}
		}

	};

	/**
	 * 监听控件的点击事件
	 */
	private OnClickListener mOnClickConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// The statistic event is sent on every confirm tap, even when the tap is then ignored
			// because a bind is already running.
			umengLog(StatisticLog.OPTTYPE_INPUT);

			RoomBindUtil.hideSoftKeyBoard(CaptureQrCodeActivity.this, mQrCodeInput);

			String roomBindCode = mQrCodeInput.getText().toString();

			// A bind from a scan or from the manager is already running, so a second one is not
			// started.
			if (isBinding()) {
				EvLog.i(TAG, "binding already...");
			} else {

				// A typed code equal to the fixed demo string follows the same demo path as the
				// demo button, except that no code string extra is added.
				if (roomBindCode != null && roomBindCode.equals("6666")) {
					EvAppState.getInstance().getStbState().clearRoomBindCode();
					EvAppState.getInstance().getStbState().setBindRoom(true);
					EvAppState.getInstance().getStbState().setCompanyCode(null);
					EvAppState.getInstance().getStbState().setDemoShowing(true);

					Intent data = new Intent();
					data.putExtra("ROOM_IS_BINDED", true);
					data.putExtra("QRCODETYPE", 21);
					setResult(RESULT_OK, data);
					doFinish();
					return;
				}
				// isBinding=false makes BindRoom check the format and then really start the bind
				// in the manager.
				BindRoom(roomBindCode, false);
			}
		}
	};

	// /////////////////////////////////////////
	// 绑定相关
	// /////////////////////////////////////////

	private EvRoomBindUtil.EvRoomBindFinishListener mOnBindFinishListener = new EvRoomBindUtil.EvRoomBindFinishListener() {
		@Override
		public void onBindFinish(BindResultType result, Object reserve)
		{
			// The manager is still checking the network, so the attempt ends here: the progress
			// view is hidden, the listener dropped, and the user told to wait.
			if (result == BindResultType.RESULT_NETWORK_CHECKING) {
				hideProcessView();

				removeBindFinishListener();

				Toast.makeText(CaptureQrCodeActivity.this,
				               getResources().getString(R.string.em_initing_network),
				               Toast.LENGTH_SHORT
				               ).show();

			} else {
				// The listener is removed before any further work, so each result is handled once
				// per add.
				removeBindFinishListener();

				if (result == BindResultType.RESULT_SUCCESS && EvAppState.getInstance().getStbState().isOfflineStb()) {

					// mLoading tells the decode handler that binding still counts as running while
					// the offline database loads; mOnFinishLoadDBListener clears it again.
					mLoading = true;

					// Stale saved room info is cleared first; the load listener writes new info
					// only on success.
					EvBreakPointManager.clearBindedRoomInfo(getApplicationContext());
					LoadStbDBProcessor.getInstance().updateOfflineDB(CaptureQrCodeActivity.this,
					                                                mOnFinishLoadDBListener,
					                                                true);

				} else {
					// Online boxes, and any failed result, finish here without the database step.
					hideProcessView();
					EvLog.i(TAG, "input, bind finish:isrebind=true");
					checkResult(result == BindResultType.RESULT_SUCCESS);
				}
			}
		}
	};

	/**
	 * Returns the decode handler, which is null before the camera task has finished and after
	 * onPause.
	 */
	public Handler getHandler()
	{
		return mQrCodeHandler;
	}

	CameraManager getCameraManager()
	{
		return mCameraManager;
	}

	ViewfinderView getViewfinderView()
	{
		return mViewfinderView;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		EvAppContext.setAppContext(getApplicationContext());

		// Default is QRCODE_SUPPORT_TYPE_ALL when the caller gives no type mask.
		mSupportType = getIntent().getIntExtra("SUPPORT_TYPES", CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL);

		EvLog.i(TAG, "type=" + mSupportType);

		// 初始化参数
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The extra is read, but the next lines replace it with ENABLE_DEMO_MODE, so only the
		// constant counts.
		mShowDemoBtnEnable = getIntent().getBooleanExtra("SHOWDEMOFLAG", true);
		if (ENABLE_DEMO_MODE) {
			mShowDemoBtnEnable = true;
		} else {
			mShowDemoBtnEnable = false;
		}

		// initPageView must run first because setViewListeners uses the views it looks up.
		initPageView(); // 初始化页面
		setViewListeners(); // 设置控件监听组件

		// The surface is only known to exist after surfaceCreated, so this starts as false.
		mHasSurface = false;
		mSavedCode = getIntent().getStringExtra("SAVED_BIND_CODE");

		// Download manager set-up is the last step of creation.
		EvDownloadManager.initDownloadManager();
	}

	@Override
	protected void onResume()
	{
		EvLog.v(TAG, "onresume CaptureQrCodeActivity taskid=" + getTaskId());

		super.onResume();
		mIsPause = false;

		StatisticLog.onResume(this); // 在做页面流转统计时，加入
		StatisticLog.onPageStart("二维码扫描");

		// Without a camera, the preview is replaced by the default picture; the camera manager is
		// still created below so later calls on it do not meet a null.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

			EvLog.w(TAG, "camera is not exist");

			disableCameraView();
		}

		// A fresh manager on every resume pairs with closeDriver in onPause, and the viewfinder
		// must be pointed at the new one.
		mCameraManager = new CameraManager(this);
		mViewfinderView.setCameraManager(mCameraManager);

		// Dropped here so that the camera task builds a new handler after the camera opens.
		mQrCodeHandler = null;

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (mHasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push buffers are the surface type needed by camera preview on older Android
			// versions.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// 打开闪光灯的组件
		mFlashlightOn = false;
		// Each resume starts with the light off, whatever it was before the pause.
		mCameraManager.closeFlashLight();
		mFlashlightSwitchButton.setImageResource(R.drawable.flash_light_on);

		// 检测输入控件的清空
		if (mQrCodeInput.getText().length() > 0) {
			mConfirm.setVisibility(View.VISIBLE);
		} else {
			mConfirm.setVisibility(View.GONE);
		}

		// A bind is still running in the manager and a saved code came with the intent, so the
		// code is shown again; isBinding=true only reattaches the listener and progress view
		// instead of starting a new bind.
		if (EvRoomBindManager.getInstance().isBinding() && mSavedCode != null && mSavedCode.length() > 0) {
			// 输入注册码
			mQrCodeInput.setText(mSavedCode);
			BindRoom(mSavedCode, true);
		} else if (isBinding()) {
			addBindFinishListener();
			showProcessView(getResources().getString(R.string.room_bind_dialog_message));
		}

		EvLog.v(TAG, "onresume end");
	}

	@Override
	protected void onPause()
	{
		// A camera open still in flight is cancelled so its onPostExecute does not build a handler
		// after the pause.
		if ((mInitCameraTask != null) && (mInitCameraTask.getStatus() != AsyncTaskCompat.Status.FINISHED)) {
			mInitCameraTask.cancel(true);
		}

		// Detached so bind results that arrive while paused do not touch this page; onResume
		// attaches it again if the bind is still running.
		removeBindFinishListener();

		hideProcessView();

		// The decode handler is stopped and dropped before the camera driver is closed.
		if (mQrCodeHandler != null) {
			mQrCodeHandler.quitSynchronously();
			mQrCodeHandler = null;
		}

		mCameraManager.closeDriver();

		// While no surface exists, the callback is still registered and waiting; it is removed so
		// the next resume can add it exactly once.
		if (!mHasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}

		StatisticLog.onPause(this); // 在做页面流转统计时，加入
		StatisticLog.onPageEnd("二维码扫描");

		mIsPause = true;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Only drops the reference to the progress view; the view itself stays in the layout.
		finiInnerProcessView();

		if (mViewfinderView != null) {
			// Releases the result bitmap held by the viewfinder.
			mViewfinderView.setResultBitmap(null, true);
		}
		super.onDestroy();
	}

	private void doFinish()
	{
		// Finishes with no enter animation and the slide-right exit animation.
		finish();

		// 关闭向右滑动的切换窗体
		overridePendingTransition(0, R.anim.slide_right_exit);
	}

	/**
	 * 将提示组件移动到扫描框下方，只在取得扫描框位置后设置一次
	 * */
	private void setHintViewPostition()
	{
		// The layout tag marks that the offset has been applied, so later resumes do not add
		// framingRect.bottom again.
		boolean marginHasSet = false;
		if (mHintLayout.getTag() != null && mHintLayout.getTag() instanceof Boolean) {
			marginHasSet = (Boolean) mHintLayout.getTag();
		}

		// Null until the camera has set up its framing rectangle, in which case nothing changes
		// and the hint stays invisible.
		Rect framingRect = mCameraManager.getFramingRect();
		if (marginHasSet == false && framingRect != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHintLayout.getLayoutParams();
			// The offset is added to the margin from the layout; for example a margin of 20 px and
			// a frame bottom of 900 px gives 920 px, just below the scan frame.
			layoutParams.topMargin += framingRect.bottom;
			mHintLayout.requestLayout();

			// 切换组件的可见性, 尝试定力的获取偏移量后，才让组件可以见
			mHintLayout.setVisibility(View.VISIBLE);

			// 标记组件的偏移已经被设置完成了
			mHintLayout.setTag(true);
		}

	}

	/**
	 * // 该方法的作用是移动手电筒组件到指定的位置,和提示组件一样，使用延迟加载的方法指定组件位置
	 * */
	private void setFlashLightViewPostition()
	{
		// Uses the same tag flag as the hint view, so the position is set only once.
		boolean marginHasSet = false;
		if (mFlashlightLayout.getTag() != null && mFlashlightLayout.getTag() instanceof Boolean) {
			marginHasSet = (Boolean) mFlashlightLayout.getTag();
		}

		Rect framingRect = mCameraManager.getFramingRect();

		// 尝试获取框的位置，如果组件的位置获取成功，说明手机能支撑摄像头，并且获得正确的摄像头界面
		if (marginHasSet == false && framingRect != null) {

			// 把手电筒组件放在扫描框上方
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFlashlightLayout.getLayoutParams();
			// The flash control sits 80 dp above the frame; at density 2 with a frame top of 400
			// px the margin is 400 - 160 = 240 px.
			layoutParams.topMargin = framingRect.top - (int) (80 * EvUIKit.getScreenDensity());
			mFlashlightLayout.requestLayout();

			// 切换组件的可见性, 尝试定力的获取偏移量后，才让组件可以见
			mFlashlightLayout.setVisibility(View.VISIBLE);

			// 标记组件的偏移已经被设置完成了
			mFlashlightLayout.setTag(true);
		}

	}

	/**
	 * Always returns true, and only hides the activity's own progress view.
	 */
	private boolean hideProcessViewIfNeed()
	{
		hideInnerProcessView();
		return true;
	}

	private void initPageView()
	{
		// The root is kept as a FrameLayout so initInputView can lay the progress view over the
		// whole page.
		mMainLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.qrcode_capture_qrcode, null);
		setContentView(mMainLayout);

		// 设置顶部标题栏组件
		mMainPanel = (RelativeLayout) findViewById(R.id.qrcode_panel);

		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mTitleBack = (ImageView) findViewById(R.id.title_back);

		mTitleDemo = (Button) findViewById(R.id.title_demo);
		if (mShowDemoBtnEnable) {
			mTitleDemo.setVisibility(View.VISIBLE);
		} else {
			mTitleDemo.setVisibility(View.GONE);
		}

		mFlashlightLayout = findViewById(R.id.flash_light_layout); // 控制闪光灯
		mFlashlightSwitchButton = (ImageButton) findViewById(R.id.flash_light);
		// Hidden until the camera task finds out that the device has a flashlight.
		mFlashlightSwitchButton.setVisibility(View.GONE);

		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		mShortCutLayout = (LinearLayout) findViewById(R.id.shortcut_layout);
		mShortCutKeyboard = (ImageView) findViewById(R.id.shortcut_keyboard);
		mShortHint = (ImageView) findViewById(R.id.show_hint_view); // 弹出二维码帮助
		mShortHintTextView = (TextView) findViewById(R.id.show_hint_textview);

		// 设置手动输入的组件
		mInputLayout = (LinearLayout) findViewById(R.id.edit_layout);
		// Builds the progress view and the manual input row in code and adds them to the inflated
		// layout.
		initInputView();

		// 设置下面的弹出提示面板
		mHintLayout = findViewById(R.id.hint_layout);
		// INVISIBLE rather than GONE, so the view keeps its place until setHintViewPostition moves
		// it and shows it.
		mHintLayout.setVisibility(View.INVISIBLE);
	}

	private void setViewListeners()
	{
		// Every control shares one listener that switches on the view id; the confirm button gets
		// its own listener in initInputView.
		mMainPanel.setOnClickListener(mOnClickListener);
		mTitleLayout.setOnClickListener(mOnClickListener);
		mTitleBack.setOnClickListener(mOnClickListener);

		mTitleDemo.setOnClickListener(mOnClickListener);
		mFlashlightSwitchButton.setOnClickListener(mOnClickListener);

		mShortCutKeyboard.setOnClickListener(mOnClickListener);
		mShortHint.setOnClickListener(mOnClickListener);
		mShortHintTextView.setOnClickListener(mOnClickListener);
	}

	private void setFlashLightStatus(boolean curStatusIsOn)
	{
		// The argument is the current state, so false turns the light on; the icon then shows the
		// next action.
		if (!curStatusIsOn) {
			mFlashlightOn = true;
			mCameraManager.openFlashLight();
			mFlashlightSwitchButton.setImageResource(R.drawable.flash_light_off);

		} else {
			mFlashlightOn = false;
			mCameraManager.closeFlashLight();
			mFlashlightSwitchButton.setImageResource(R.drawable.flash_light_on);
		}
	}

	/**
	 * surface changed 回调
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * 当surface创建时 初始化相机
	 *
	 * @param holder surface holder
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		// Opens the camera only once per surface, and never while paused; onResume handles a
		// surface that already exists.
		EvLog.e(TAG, "surfaceCreated start");
		if (!mIsPause) {
			if (holder == null) {
				EvLog.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
			}
			if (!mHasSurface) {
				mHasSurface = true;

				initCamera(holder);
			}
		}
		EvLog.e(TAG, "surfaceCreated end");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The next onResume then waits for surfaceCreated instead of opening the camera directly.
		mHasSurface = false;
	}

	/*** 初始化camera 与 二维码处理线程 ***/
	private void initCamera(final SurfaceHolder surfaceHolder)
	{
		// A null holder stops the start-up with an exception here.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A second surface callback after the camera has opened is ignored.
		if (mCameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}

		//open camera

		mInitCameraTask = new AsyncTaskCompat<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params)
			{
				try {
					mCameraManager.openDriver(surfaceHolder);
				} catch (IOException ioe) {
					EvLog.w(TAG, ioe.toString());
					ioe.printStackTrace();
					// Either failure returns false, so the preview is replaced by the default
					// picture.
					return false;
				} catch (RuntimeException e) {
					EvLog.w(TAG, "Unexpected error initializing camera");
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// after open camera(init in asyn thread(UI Thread))
				if (!result) {
					disableCameraView();
				} else {
					// start handler
					if (mQrCodeHandler == null) {
						CaptureQrCodeHandler.CaptureHandlerParam param = new CaptureQrCodeHandler.CaptureHandlerParam();
						param.activity = CaptureQrCodeActivity.this;
						param.decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
						// The character set given to the decoder is the intent's action string.
						param.characterSet = getIntent().getAction();
						param.cameraManager = mCameraManager;
						param.listener = mOnSwitchFlashlightListener;
						param.supportType = mSupportType;
						if (mIsFirstStartQrCodeHandler) {
							mIsFirstStartQrCodeHandler = false;
							param.checkHintViewFlagEnable = true;
						} else {
							param.checkHintViewFlagEnable = false;
						}

						mQrCodeHandler = new CaptureQrCodeHandler(param);

						mQrCodeHandler.setOnCheckBindStateChangeListener(new CaptureQrCodeHandler.IOnCheckBindStateChangeListener()
						{
							@Override
							public boolean isBinding()
							{
								// The handler sees binding only while the offline database is
								// loading after a successful bind.
								return mLoading;
							}
						});

						mQrCodeHandler.setOnCheckCodeChangeListener(new CaptureQrCodeHandler.IOnCheckCodeChangeListener()
						{
							@Override
							public boolean setBindChanged(boolean value)
							{
								// Lets a scan mark the bind status as changed, so leaving the page
								// later clears it.
								mIsCodeChanged = value;
								return false;
							}
						});

						mQrCodeHandler.setOnProcessViewListener(new CaptureQrCodeHandler.IOnProcessViewListener()
						{
							@Override
							public void showProcessView(boolean showEnable, String text)
							{
								if (mProcessView != null) {
									if (showEnable) {
										showInnerProcessView(text);
									} else {
										hideInnerProcessView();
									}
								}
							}

							@Override
							public boolean isProcessViewValid()
							{
								return mProcessView != null;
							}
						});
					}

					// update view
					setHintViewPostition();

					// The flash control is shown only on devices that report a flashlight.
					if (mCameraManager.isFalshLightEnable()) {
						mFlashlightSwitchButton.setVisibility(View.VISIBLE);
						setFlashLightViewPostition();
					}

				}
			}
		}.executeParallely();
	}

	/**
	 * Redraws the viewfinder overlay.
	 */
	public void drawViewfinder()
	{
		mViewfinderView.drawViewfinder();
	}

	private boolean mShowDemoBtnEnable = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result of request 30: a cancel is passed back and the page finishes; any other result
		// code finishes with RESULT_OK only when data is not null, otherwise the page stays open.
		if (requestCode == 30) {
			umengLog(StatisticLog.OPTTYPE_CAMERA);
			if (resultCode == Activity.RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED, data);
				doFinish();
			} else if (data != null){
				setResult(Activity.RESULT_OK, data);
				doFinish();
			}
		}

	}

	/**
	 * 使能预览框，可以允许再次扫描二维码
	 */
	private void enableCameraView()
	{
		// Does nothing until both the camera and the handler exist, as when the keyboard closes
		// before the camera task has finished.
		if (mCameraManager == null || mQrCodeHandler == null) {
			return;
		}

		mCameraManager.startPreview();
		// After the preview restarts, the handler is asked for the next frame so scanning starts
		// again.
		Message msg = Message.obtain(mQrCodeHandler, R.id.request_preview_frame);
		mQrCodeHandler.sendMessage(msg);
	}

	public void disableCameraView()
	{
		if (mCameraManager != null) {
			mCameraManager.stopPreview();
		}
		// The default picture is drawn in place of the live preview, and the flash control is
		// hidden because the preview is stopped.
		mViewfinderView.setResultBitmap(BitmapFactory.decodeResource(getResources(),
		                                                            R.drawable.image_take_pic_default), true);
		mViewfinderView.invalidate();
		mFlashlightSwitchButton.setVisibility(View.GONE);
	}

	private void umengLog(String optType)
	{
		// Sends the QR code statistic event and logs the same operation type.
		StatisticLog.onQrCodeEvent(this, StatisticLog.QRCODE_EVENT, optType);
		EvLog.v(StatisticLog.QRCODE_EVENT, optType);
	}

	// **********************************************************************************
	// 输入相关的操作函数区
	// **********************************************************************************

	private void initInputView()
	{
		// The progress view is made and labelled first, then added to the main layout to cover it,
		// 40 dp below the top.
		initInnerProcessView();
		setInnerProcessViewText(getResources().getString(R.string.room_bind_dialog_message));
		View view = getInnerProcessViewLayout();
		mMainLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 绑定中的进度框，增加一个topmargin
		((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = (int) (40 * EvUIKit.getScreenDensity());

		// Background field that only shows the hint; the foreground field draws its text over it
		// with no background.
		mBottomInputView = new EditText(this);
		mBottomInputView.setHint(R.string.qrcode_input_label);

		mQrCodeInput = new DividedEditText(this);
		// The code field uses the first character of DIVIDE_STRING, a space, as its divider.
		mQrCodeInput.setDivideToken(DIVIDE_STRING.charAt(0));
		mQrCodeInput.setHint(R.string.qrcode_input_label);
		mQrCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The version is worked out from what has been typed so far, and anything past
				// that version's length is cut off.
				String str = s == null ? null : s.toString();

				if (str != null && str.length() > 0) {
					int end = str.length();

					// 按注册码版本截断多余的输入
					int version = EvRoomBindCode.getVersion(str);
					if (version == EvRoomBindCode.VERSION1) {
						if (end > EvRoomBindCode.VERSION1_LEN) {
							s.delete(EvRoomBindCode.VERSION1_LEN, end);
						}
					} else if (version == EvRoomBindCode.VERSION2) {
						if (end > EvRoomBindCode.VERSION2_LEN) {
							s.delete(EvRoomBindCode.VERSION2_LEN, end);
						}
					} else if (version == EvRoomBindCode.VERSION3) {
						if (end > EvRoomBindCode.VERSION3_LEN) {
							s.delete(EvRoomBindCode.VERSION3_LEN, end);
						}
					} else if (version == EvRoomBindCode.VERSION4) {
						if (end > EvRoomBindCode.VERSION4_LEN) {
							s.delete(EvRoomBindCode.VERSION4_LEN, end);
						}
					} else {
						EvLog.i(TAG,
						        getResources().getString(R.string.em_bindcode_format_not_supported)
						        + ","
						        + s);

						EvToast.show(CaptureQrCodeActivity.this,
						             getResources().getString(R.string.em_bindcode_format_not_supported));
						// An unknown version keeps only the first character, so "X123" becomes "X"
						// and the toast is shown each time more is typed.
						s.delete(1, end);
					}

				}

				// Putting a single space in the background field hides its hint while the
				// foreground field has text; clearing it shows the hint again.
				if (s.length() > 0) {
					mBottomInputView.setText(DIVIDE_STRING);
				} else {
					mBottomInputView.setText(null);
				}

				// The confirm button appears once the field holds at least 12 characters, counted
				// on the text as it stands after trimming.
				if (s.length() >= 12) {
					mConfirm.setVisibility(View.VISIBLE);
				} else {
					mConfirm.setVisibility(View.GONE);
				}
			}
		});
		// With no background on the foreground field, the background field's box and hint show
		// through beneath it.
		mQrCodeInput.setBackgroundDrawable(null);

		mSubInputLayout = new FrameLayout(this);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		                                                                     LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		mSubInputLayout.addView(mBottomInputView, layoutParams);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		mSubInputLayout.addView(mQrCodeInput, layoutParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		                                                                 LayoutParams.WRAP_CONTENT,
		                                                                 1);
		params.gravity = Gravity.CENTER_VERTICAL;
		mInputLayout.addView(mSubInputLayout, params);

		// Set the margin
		params = (LinearLayout.LayoutParams) mSubInputLayout.getLayoutParams();
		// Moves the input box 2 dp down inside the row.
		params.topMargin = (int) (2 * EvUIKit.getScreenDensity());

		mConfirm = new Button(this);
		mConfirm.setVisibility(View.GONE);
		mConfirm.setBackgroundResource(R.drawable.btn_orange);
		mConfirm.setText(R.string.check);
		mConfirm.setTextColor(Color.WHITE);
		mConfirm.setEnabled(true);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		mInputLayout.addView(mConfirm, params);

		mConfirm.setOnClickListener(mOnClickConfirmListener);

		// The input row starts hidden; the keyboard shortcut shows it.
		mInputLayout.setVisibility(View.GONE);
	}

	private void BindRoom(String bindCode, boolean isBinding)
	{
		// A code that fails the format check only shows a toast; no listener is added and no bind
		// starts.
		if (!EvRoomBindCode.isValid(bindCode)) {
			EvToast.show(CaptureQrCodeActivity.this,
			             getResources().getString(R.string.em_bindcode_format_error),
			             Toast.LENGTH_SHORT);
		} else {

			// isBinding=true only follows a bind already running in the manager, for instance
			// after a resume; false starts a new bind with this code.
			if (isBinding) {
				// 已经在绑定中
				addBindFinishListener();
				showProcessView(getResources().getString(R.string.room_bind_dialog_message));
			} else {
				// 在二维码界面点击的查询
				addBindFinishListener();
				showProcessView(getResources().getString(R.string.room_bind_dialog_message));
				EvRoomBindManager.getInstance().startBind(bindCode);
			}
		}
	}

	private void checkResult(boolean isSucc)
	{
		if (isSucc) {
			Toast.makeText(CaptureQrCodeActivity.this,
			               R.string.bind_room_success,
			               Toast.LENGTH_SHORT
			               ).show();

			// On success, the emoticon list is requested before the result is set and the page
			// finishes.
			EmoticonManager.getInstance().getAvailableEmoticonList();

			Intent data = new Intent();
			data.putExtra("ROOM_IS_BINDED", true);
			data.putExtra("QRCODETYPE", 21);

			setResult(RESULT_OK, data);
			doFinish();

		} else {
			// A failure keeps the page open so the user can scan or type again.
			Toast.makeText(CaptureQrCodeActivity.this,
			               CaptureQrCodeUtil.getBindFailNoticeText(CaptureQrCodeActivity.this),
			               Toast.LENGTH_SHORT
			               ).show();
		}
	}

	private void showProcessView(String text)
	{
		// Skipped while finishing; otherwise it also marks the code as changed, so a later back
		// press clears the bind status.
		if (!isFinishing()) {
			showInnerProcessView(text);
			mIsCodeChanged = true;
		}
	}

	private void hideProcessView()
	{
		hideInnerProcessView();
	}

	/**
	 * True while the manager reports a running bind, or while the decode handler reports a bind
	 * started from a scan.
	 */
	private boolean isBinding()
	{
		// 来自事件的检测
		if (EvRoomBindManager.getInstance().isBinding()) {
			EvLog.i(TAG, "evnet checker isbinding...");
			return true;
		}
		// 来自二维码的检测
		if (mQrCodeHandler != null) {
			if (mQrCodeHandler.isBindingByScaning()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Records whether the press began on this page, so onKeyUp acts only on a full back
			// press.
			mBackKeyPressed = true;
		} else {
			mBackKeyPressed = false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && mBackKeyPressed) {

			// Returning true consumes the key, so the default back handling does not finish the
			// page during a bind.
			if (!checkExitEnable()) {
				EvLog.i(TAG, "is binding, do not exit");
				mBackKeyPressed = false;
				return true;
			}

			// Same clean-up as the title back button before the default handling closes the page.
			checkNeedToClearCode();

			if (mQrCodeHandler != null && mQrCodeHandler.hideProcessViewIfNeed()) {
			}
			if (hideProcessViewIfNeed()) {
			}
		}

		// Reset on every key up, so the next press starts fresh.
		mBackKeyPressed = false;
		return super.onKeyUp(keyCode, event);
	}

	private boolean checkExitEnable()
	{
		// With the constant false, leaving is allowed only when no bind is running.
		if (ENABLE_EXIT_WHEN_BINDING) {
			return true;
		} else {
			return !isBinding();
		}
	}

	private void checkNeedToClearCode()
	{
		// mIsCodeChanged is set by showProcessView or through the handler's callback, and only
		// then is the stored bind status cleared.
		if (mIsCodeChanged) {
			EvLog.i(TAG, "clear code ...");
			KTVTool.clearBindStatus(true);
		} else {
			EvLog.i(TAG, "no need to clear code ...");
		}
	}

	private void addBindFinishListener()
	{
		// Registers the same listener instance each time; removeBindFinishListener removes that
		// instance.
		EvRoomBindManager.getInstance().addOnBindFinishListener(mOnBindFinishListener);
	}

	private void removeBindFinishListener()
	{
		EvRoomBindManager.getInstance().removeOnBindFinishListener(mOnBindFinishListener);
	}

	/**
	 * 显示软键盘输入法，并停止预览
	 */
	private void showInputMethod()
	{
		// The preview is stopped while typing; hideInputMethod restarts it.
		disableCameraView();

		InputMethodManager imm = (InputMethodManager) CaptureQrCodeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mQrCodeInput, 0);
	}

	/**
	 * 隐藏、关闭外设输入系统
	 */
	private void hideInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) CaptureQrCodeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closing the keyboard also restarts the preview and asks for a frame.
		imm.hideSoftInputFromWindow(mQrCodeInput.getWindowToken(), 0);

		enableCameraView();
	}

	// start Inner Process View
	public void showInnerProcessView(String text)
	{
		// Made on first use, so it exists even if called before initInputView.
		if (mProcessView == null) {
			mProcessView = new ProcessView(this);
		}

		mProcessView.show(text);
	}

	// hide Inner Process View
	public void hideInnerProcessView()
	{
		if (mProcessView != null) {
			mProcessView.hide();
		}
	}

	// is Inner Process View valid
	public boolean checkInnerProcessViewValid()
	{
		return mProcessView != null;
	}

	// set Inner Process View Info Text
	public void setInnerProcessViewText(String text)
	{
		// Also creates the view on first use, like showInnerProcessView.
		if (mProcessView == null) {
			mProcessView = new ProcessView(this);
		}

		mProcessView.setText(text);
	}

	// get Inner Process View
	public View getInnerProcessViewLayout()
	{
		// Can return null if no method above has created the view yet.
		return mProcessView;
	}

	// init Inner Process View
	public void initInnerProcessView()
	{
		if (mProcessView == null) {
			mProcessView = new ProcessView(this);
		}
	}

	// fini Inner Process View
	public void finiInnerProcessView()
	{
		// Clears only the field; the view stays attached to the main layout until the activity is
		// destroyed.
		if (mProcessView != null) {
			mProcessView = null;
		}
	}
	// end Inner Process View

}
