/*
 * Second step: the user enters the code sent to the phone, submits it with D110, and can ask for
 * another code with D004 once a countdown ends. A Handler reposts mRunnable every second to count
 * the resend button down, and startTimer and stopTimer switch it between its locked and normal
 * states. A successful D110 in rebind mode finishes the earlier pages, saves the new number
 * through EvCustomerState, notifies the listener and finishes this page. Otherwise the code is
 * stored in the shared parameter and the password page opens.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.CommonUI.view.AppPage;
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

/**
 * 注册流程第二步：验证验证码
 * 
 */
public class UserRegisterValidateCodePage extends UserRegisterBasePage {
	private EditText mValidateText = null;
	private Button mResendButton = null;

	private String mResendBtnDefaultText = null;
	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			// 重发验证码
			if (recvInfo.mMsgID.equals("D004")) {
				if (nEvent == 0) {
					EvToast.show(mContext, "发送成功",
							0);
					// The countdown restarts only after a successful resend; on failure the button
					// stays enabled for another try.
					startTimer();
				} else {
					EvToast.show(mContext, recvInfo.mErrorMsg,
							0);
				}
			}
			// 验证验证码
			if (recvInfo.mMsgID.equals("D110")) {
				if (nEvent == 0) {
					// mBindMode defaults to BM_Register, so this branch runs only when the page
					// was created with BM_RebindPhoneNum.
					if (mParam.mBindMode
							.equals(BindMode.BM_RebindPhoneNum)) {
						EvToast.show(mContext, "手机号修改成功",
								0);
						// 修改成功，直接finish向前的page，把电话号码设置一下
						for (AppPage item : mParam.mRegisterPages) {
							item.finish();
						}
						EvLog.i("UserRegisterValidateCodePage",
								"set phone num:" + mParam.mPhoneNumString);
						EvCustomerState.setPhoneNumber(mContext,
								mParam.mPhoneNumString);
						if (null != mParam.mOnRegisterListener) {
							// 通知监听者新的手机号
							mParam.mOnRegisterListener
									.onEvent(mParam.mPhoneNumString);
						}
						finish();
					} else {
						// Added so the password page's success handler also finishes this page.
						mParam.mRegisterPages
								.add(UserRegisterValidateCodePage.this);
						// Stored here for the password page to send as phonevalidcode with D100.
						mParam.mValidString = mValidateText.getText()
								.toString();
						// 进入确定密码界面
						getOwnerController().requestCreate(
								UserRegisterPasswdPage.class, mParam);
					}
				} else {
					EvToast.show(mContext, recvInfo.mErrorMsg,
							0);
				}
			}
		}

	};

	private Handler mHandler = new Handler();
	/**
	 * Trace from startTimer: the first run, 1 s later, shows 60 and drops to 59; the run at 60 s
	 * shows 1 and drops to 0; the run at 61 s sees 0 and calls stopTimer.
	 */
	private int mTimeOut = TIMEOUT_S;
	private static final int TIMEOUT_S = 60;
	private static final int PERIOD_MS = 1000;
	/**
	 * Opaque text colours for the locked and the normal state of the resend button.
	 */
	private static final int RESEND_TEXT_COLOR_DISABLE = 0xffbebebe;
	private static final int RESEND_TEXT_COLOR_ENABLE = 0xff000000;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (mTimeOut <= 0) {
				stopTimer();
			} else {
				mResendButton.setText(mResendBtnDefaultText + mTimeOut);
				mResendButton.setTextColor(RESEND_TEXT_COLOR_DISABLE);
				mTimeOut--;
				// Reposts itself, so the countdown continues until mTimeOut reaches 0 or stopTimer
				// removes the pending callback.
				mHandler.postDelayed(this, PERIOD_MS);
			}
		}
	};

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		initPageView();
		// The previous page created this one only after its D004 request succeeded, so resend is
		// locked from the start.
		startTimer();
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Paired with the addition in onResume, so D004 and D110 replies reach this page only
		// while it is in front.
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		// Removes any pending run so the runnable does not touch the button after the page is
		// destroyed.
		stopTimer();
		super.onDestroy();
	}

	@Override
	protected String getTitleText() {
		return "手机号验证";
	}

	private void initPageView() {
		setContentView(R.layout.user_binding_phone_validate_page);
		mResendButton = (Button) findViewById(R.id.user_register_resend_validatecode_btn);
		mValidateText = (EditText) findViewById(R.id.user_register_validate_edit);
		mValidateText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (null != s && s.length() > 0) {
					m_topView.getRightButton().setEnabled(true);
				} else {
					m_topView.getRightButton().setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 设置背景
		mResendButton
				.setBackgroundResource(R.drawable.btn_gray_round_bg);

		// 初始化topview
		m_topView.getRightButton().setText("提交");
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParam param = new RequestParam();
				param.mMsgID = "D110";
				param.mRequestMap.put("phoneno", mParam.mPhoneNumString);
				param.mRequestMap.put("phonevalidcode", mValidateText.getText()
						.toString());
				// The customer ID is read from the current login state at submit time, with "-1"
				// when logged out, rather than taken from mParam.
				if (EvAppState.getInstance().getCustomerState().isLogin()) {
					param.mRequestMap.put("customerid", EvAppState
							.getInstance().getCustomerState().getCustomID());
				} else {
					param.mRequestMap.put("customerid", "-1");
				}
				DataProxy.getInstance().requestData(param);
			}
		});
		m_topView.getRightButton().setEnabled(false);

		// 重发验证码初始化
		mResendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParam param = new RequestParam();
				param.mMsgID = "D004";
				param.mRequestMap.put("phoneno", mParam.mPhoneNumString);
				DataProxy.getInstance().requestData(param);
			}
		});
		// 保存重发按钮的默认文字
		mResendBtnDefaultText = getContext().getString(
				R.string.user_register_resend_validate_code);
	}

	private void startTimer() {
		// Resets the count on every start, so a restart after a resend begins again from 60.
		mTimeOut = TIMEOUT_S;
		// Disabled while counting; only stopTimer enables the button again.
		mResendButton.setEnabled(false);
		mHandler.postDelayed(mRunnable, PERIOD_MS);
	}

	private void stopTimer() {
		mHandler.removeCallbacks(mRunnable);
		mResendButton.setEnabled(true);
		mResendButton.setText(mResendBtnDefaultText);
		mResendButton.setTextColor(RESEND_TEXT_COLOR_ENABLE);
	}
}
