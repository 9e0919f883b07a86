/*
 * Completes binding of the phone number passed in the page param, either after an SMS code check
 * or directly when the server reports that none is needed. onCreate builds the view and starts a
 * 60-second countdown that keeps the resend button unclickable. The resend button sends request
 * D004, and the next-step button sends D110 with the typed code. Both replies go to one data
 * listener, which is registered only between onResume and onPause. On success the page sets
 * mIsPhoneBindSuccess, stores the number, and closes itself and the earlier flow pages; onDestroy
 * then reports that flag through the param's bind callback.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 绑定手机号页面
 * 
 */
public class UserBindPhoneNumberValidatePage extends AppPage {

	private static final String TAG = UserBindPhoneNumberValidatePage.class.getSimpleName();

	/**
	 * Set in onCreate and used by the data listener for toasts and for storing the phone number.
	 */
	private Context mContext = null;
	private UserBindPhoneNumberValidatePageParam mParam;
	private EditText mValidCode;
	private Button mGetValidCode;
	private EvButton mNextStepBtn;
	/**
	 * Number sent in the last D004 or D110 request; it is saved to customer state once binding
	 * succeeds.
	 */
	private String mPhoneNumber;	// 手机号码
	/**
	 * Reported to the bind callback from onDestroy. It stays false when the page closes by cancel,
	 * by a failed login or by a login whose account has no stored number.
	 */
	private boolean mIsPhoneBindSuccess = false;	// 是否手机号绑定成功

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase Param) {
		super.onCreate(Param);

		mContext = getContext();

		// A param of any other type finishes the page, but the setup below still runs and mParam
		// stays null.
		if (Param instanceof UserBindPhoneNumberValidatePageParam) {
			mParam = (UserBindPhoneNumberValidatePageParam) Param;
		}
		else {
			EvLog.e(TAG, "param is not instance of " + UserBindPhoneNumberValidatePageParam.class.getName());
			finish();
		}

		setContentView(R.layout.page_user_bind_phone_number_validate);
		initView();
		setListener();
		// The countdown starts immediately, so resend stays unclickable for about the first minute
		// on the page.
		startTimer();
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason Reason) {
		super.onResume(Reason);
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy() {
		stopTimer();
		
		// Posting through a new Handler defers the bind callback to a later pass of the current
		// thread's message loop, after the timer is stopped and super.onDestroy has returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				invokeOnBindResultListener();
			}
		});
		super.onDestroy();
	}

	private void initView() {
		setBottomViewVisible(false);
		mNextStepBtn = m_topView.getRightButton();
		mNextStepBtn.setText("下一步");
		mValidCode = (EditText) findViewById(R.id.valid_code);
		mGetValidCode = (Button) findViewById(R.id.get_valid_code);
		// The first matching state wins: black text for the enabled state, and the gray 0xffbebebe
		// from the second state set.
		ColorStateList getValidCodeBtnColorStateList = new ColorStateList(new int[][] {
				{ android.R.attr.state_enabled },
				{ -android.R.attr.saveEnabled } }, new int[] {
				0xff000000, 0xffbebebe });
		mGetValidCode.setTextColor(getValidCodeBtnColorStateList);
	}

	private void setListener() {
		mGetValidCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNumber = mParam.phoneNum;
				mPhoneNumber = phoneNumber;
				// Stays blocked until the D004 reply. A success without checkflag restarts the
				// countdown, other errors re-enable the button, and either button of the
				// already-bound dialog re-enables it.
				mGetValidCode.setClickable(false);
				RequestParam param = new RequestParam();
				param.mMsgID = "D004";
				param.mRequestMap.put("phoneno", phoneNumber);
				// Activity id and type from the param are sent along with the number.
				if (mParam != null) {
					param.mRequestMap.put("id", mParam.activityId);
					param.mRequestMap.put("type", mParam.activityType);
				}
				DataProxy.getInstance().requestData(param);
			}
		});

		mNextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phoneNumber = mParam.phoneNum;
				String phoneBindCode = mValidCode.getText().toString();

				if (TextUtils.isEmpty(phoneBindCode)) {
					EvToast.show(getContext(), "验证码不能为空");
					mValidCode.requestFocus();
					return;
				}

				mPhoneNumber = phoneNumber;
				// Re-enabled by the D110 reply, whatever its result.
				mNextStepBtn.setClickable(false);
				RequestParam param = new RequestParam();
				param.mMsgID = "D110";
				param.mRequestMap.put("phoneno", phoneNumber);
				param.mRequestMap.put("phonevalidcode", phoneBindCode);
				// A guest binding sends customer id "-1" in place of a real id.
				if (EvAppState.getInstance().getCustomerState().isLogin())
					param.mRequestMap.put("customerid", EvAppState
							.getInstance().getCustomerState().getCustomID());
				else
					param.mRequestMap.put("customerid", "-1");
				DataProxy.getInstance().requestData(param);
			}
		});

		// Next step stays unclickable until the code field holds at least one character; the
		// watcher below toggles it on every edit.
		mNextStepBtn.setClickable(false);
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					mNextStepBtn.setClickable(true);
				}
				else {
					mNextStepBtn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		mValidCode.addTextChangedListener(textWatcher);
	}

	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			if (recvInfo.mMsgID.equals("D004")) {
				if (nEvent == 0) {
					EvToast.show(mContext, "发送成功", EvToast.LENGTH_SHORT);
					
					// 非空且不为"0"时无需短信验证
					String checkFlag = recvInfo.mXmlInfo
							.getBodyAttribute("checkflag");
					// For example, checkflag "1" counts as bound at once and closes the page,
					// while null, empty or "0" restart the 60-second countdown for the SMS code.
					if (!EvStringUtil.isEmpty(checkFlag)
							&& !EvStringUtil.isEqual(checkFlag, "0", false)) {
						EvLog.i(TAG,"不需要短信验证");
						
						mIsPhoneBindSuccess = true;
						EvLog.i(TAG,"set phone num:" + mPhoneNumber);
						EvCustomerState.setPhoneNumber(mContext, mPhoneNumber);
						
						finishPage();
					}
					else{
						startTimer();
					}
				}
				else if(nEvent == 20){
					// Event code 20 leads to a dialog saying the number is already bound and
					// offering to log in with that account instead.
					onBindedPhonenoWhenBind();
				}
				else {
					
					mGetValidCode.setClickable(true);
					EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
				}
			}
			else if (recvInfo.mMsgID.equals("D110")) {
				// Re-enabled before the result is checked, so a failed bind can be retried with
				// another code.
				mNextStepBtn.setClickable(true);
				if (nEvent == 0) {
				    EvToast.show(mContext, "绑定成功", EvToast.LENGTH_SHORT);
				    
				    // Same success path as the D004 no-SMS branch: set the flag, store the number,
				    // then close the flow.
				    mIsPhoneBindSuccess = true;
					EvLog.i(TAG,"set phone num:" + mPhoneNumber);
					EvCustomerState.setPhoneNumber(mContext, mPhoneNumber);
					
				    finishPage();
				}
				else {
					EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
				}
			}
		}
	};

	@Override
	protected String getTitleText() {
		return "绑定手机号";
	}
	
	private void onBindedPhonenoWhenBind(){
		// Cancel only closes this page, so the bind result stays false.
		EvMessageBox msgBox = new EvMessageBox(getContext());
		msgBox.setTitleText("提示");
		msgBox.setContentText("该手机号已绑定过，是否使用与此手机号绑定的帐号登录？");
		
		msgBox.addButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mGetValidCode.setClickable(true);
				
				finish();
			}

		});
		
		msgBox.addButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm opens the login page on the same tab with a register hint and waits for
				// its result.
				UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
				param.registerHint = mContext.getString(R.string.UserQuickRegisterPage_matchHint);
				param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
					
					@Override
					public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
						mGetValidCode.setClickable(true);
						if (loginResult.isLoginSuccess) {
							// A successful login counts as bound only when customer state already
							// holds a phone number; otherwise this page closes with the result
							// false.
							if (TextUtils.isEmpty(EvCustomerState.getPhoneNumber(mContext))) {
							    finish();
							} else {
								mIsPhoneBindSuccess = true;
							    finishPage();
							}
						} else {
							finish();
						}
					}
				};
				
				getOwnerController().requestCreate(UserLoginPage.class, param);
			}
		});
		
		msgBox.show();
	}
	
	/**
	 * 执行绑定回调
	 */
	private void invokeOnBindResultListener(){
		// Passes the caller's onBindResultParam back unchanged, together with the success flag.
		if (mParam != null && mParam.onBindResultListener != null ) {
			mParam.onBindResultListener.onBindResult(mIsPhoneBindSuccess, mParam.onBindResultParam);
		}
	}
	
	private void finishPage(){
		
		// 关闭之前流程中的页面
		if (mParam != null && mParam.mPrePagesToClose != null
				&& mParam.mPrePagesToClose.size() > 0) {
			
			EvLog.i(TAG, "page size = " + mParam.mPrePagesToClose.size());
			
			for (AppPage page : mParam.mPrePagesToClose) {
				// Null or already destroyed pages are skipped, so finish is called only on live
				// pages.
				if (page != null && !page.isDestoryed()) {
					EvLog.i(TAG, "page:" + page.getClass().getSimpleName());
					page.finish();
				}
			}
		}
		
		// Closing this page runs onDestroy, which stops the timer and fires the bind callback.
		finish();
	}
	
	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the countdown, shared by mRunnable, startTimer and stopTimer.
	 */
	private int mTimeOut = TIMEOUT_S;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Trace: startTimer sets 60, and the first run one second later shows "60 重新发送" and
			// decrements. Runs continue down to showing 1. The next run sees 0 and calls
			// stopTimer, about 61 seconds in all.
			if (mTimeOut <= 0) {
				stopTimer();
			}
			else {
				mGetValidCode.post(new Runnable() {
					
					@Override
					public void run() {
						mGetValidCode.setText(mTimeOut + " 重新发送");
					}
				});
				mTimeOut--;
				// Each tick reschedules itself, and removeCallbacks in stopTimer ends the chain.
				mHandler.postDelayed(this, PERIOD_MS);
			}
		}
	};

	private static final int PERIOD_MS = 1000;
	private static final int TIMEOUT_S = 60;

	private void startTimer() {
		// Resets the count so that a restart after a D004 reply begins again at 60.
		mTimeOut = TIMEOUT_S;
		mGetValidCode.setClickable(false);
		mHandler.postDelayed(mRunnable, PERIOD_MS);
	}

	private void stopTimer() {
		// Removing the pending tick ends the countdown; the label then returns to the get-code
		// text and the button becomes clickable again.
		mHandler.removeCallbacks(mRunnable);
		mGetValidCode.setClickable(true);
		mGetValidCode.post(new Runnable() {
			
			@Override
			public void run() {
				mGetValidCode.setText("获取验证码");
			}
		});
	}

	/**
	 * Input for this page: the number to bind, the activity fields sent with D004, the pages to
	 * close on success, and the bind callback with its opaque argument.
	 */
	public static class UserBindPhoneNumberValidatePageParam extends AppPageParam {
		public String hint;
		// 绑定成功回调
		public UserBindPhoneNumberPage.OnBindResultListener onBindResultListener = null;
		public Object onBindResultParam = null;
		
		public String phoneNum = null;	// 手机号码
		
		public UserBindPhoneNumberValidatePageParam(int tabIndex) {
			super(tabIndex);
		}
		
		// 需要关闭的上个流程页面
		public Set<AppPage> mPrePagesToClose = new HashSet<AppPage>();
		
		// 活动ID
		public String activityId = null;
		
		// 活动类型
		public String activityType = null;
	}
}
