/*
 * Recovers a password by SMS. An 11-character phone entry enables the get-code button, which sends
 * request D120. A non-empty code together with that number enables the top-right next button,
 * which sends D122. Replies come through a data listener that is registered only while the page is
 * resumed. A D120 success starts a 60-second countdown on the get-code button and shows a notice.
 * A D122 success hands the returned customer id, nickname and validation code to the
 * reset-password page and closes this one. A progress hint is shown for each request and hidden
 * when its reply arrives.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * 找回密码
 */
public class UserFindPasswordPage extends AppPage {

	/**
	 * Required length of the phone field, and also the input filter's cap, so the field never
	 * holds more characters than this.
	 */
	private static final int PHONE_NUM = 11;

	public static class UserFindPasswordParam extends AppPageParam {

		public String userName = null;

		public UserFindPasswordParam(int tabIndex) {
			super(tabIndex);
		}

	}

	@Override
	protected String getTitleText() {
		return "忘记密码";
	}

	private Context mContext = null;

	private EditText mPhoneNumber = null;
	private EditText mValidate = null;

	private Button mGetValidateBtn = null;
	/**
	 * Loaded from resources in initPageView; the countdown appends the seconds left to it, and
	 * stopTimer restores it.
	 */
	private String mGetValidateBtnDefaultText = null;

	/**
	 * mSuccInfo shows the D120 status line, in red on failure; mFailInfo holds a support contact
	 * line only for errors other than -1.
	 */
	private TextView mSuccInfo = null;
	private TextView mFailInfo = null;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase Param) {
		super.onCreate(Param);
		mContext = getContext();
		setBottomViewVisible(false);
		initPageView();
	}

	private void initPageView() {
		setContentView(R.layout.user_find_password_page);

		mPhoneNumber = (EditText) findViewById(R.id.find_phonenumber);
		InputFilter inputFilter = new InputFilter.LengthFilter(PHONE_NUM);
		mPhoneNumber.setFilters(new InputFilter[] { inputFilter });
		// Each edit of the number rechecks the get-code button.
		mPhoneNumber.addTextChangedListener(mRequestTextChangeListener);

		mValidate = (EditText) findViewById(R.id.find_validate);
		// Each edit of the code rechecks the next button.
		mValidate.addTextChangedListener(mValidateTextChangeListener);

		mGetValidateBtnDefaultText = mContext
				.getResources()
				.getString(R.string.user_register_resend_validate_code);

		mGetValidateBtn = (Button) findViewById(R.id.find_get_validate);
		mGetValidateBtn.setBackgroundResource(R.drawable.btn_gray_round_bg);
		mGetValidateBtn.setTextColor(Color.BLACK);
		mGetValidateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestValidate();
			}
		});
		// The field is still empty here, so the get-code button starts disabled until 11
		// characters are typed.
		updateGetValidateBtnState();

		mSuccInfo = (TextView) findViewById(R.id.find_success_info);
		mFailInfo = (TextView) findViewById(R.id.find_fail_info);

		m_topView.getRightButton().setText("下一步");
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestVerifyValidate();
			}
		});
		// Both fields are empty here, so next starts disabled.
		updateRightBtnState();
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason Reason) {
		super.onResume(Reason);
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Besides unregistering the listener, the soft keyboard for the focused view is hidden and
		// its focus cleared.
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getOwnerController().getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			focusView.clearFocus();
		}
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		// Removes any pending countdown tick so that no tick runs after the page is gone.
		stopTimer();
		super.onDestroy();
	}

	private TextWatcher mRequestTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateGetValidateBtnState();
		}
	};

	private void updateGetValidateBtnState() {
		String nameStr = mPhoneNumber.getText().toString().trim();

		// Length is checked after trimming. For example, a space plus ten digits fills the
		// 11-character field but trims to 10, so the button stays disabled.
		if (nameStr.length() != PHONE_NUM) {
			mGetValidateBtn.setTextColor(
					mContext.getResources().getColor(
							R.color.editview_hint_textcolor));
			mGetValidateBtn.setEnabled(false);
		}
		else {
			mGetValidateBtn.setTextColor(Color.BLACK);
			mGetValidateBtn.setEnabled(true);
		}
	}

	private TextWatcher mValidateTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateRightBtnState();
		}
	};

	private void updateRightBtnState() {
		String nameStr = mPhoneNumber.getText().toString().trim();
		String PasswordStr = mValidate.getText().toString().trim();
		// Needs both an 11-character number and a code with at least one non-space character.
		if (nameStr.length() != PHONE_NUM || PasswordStr.length() == 0) {
			m_topView.getRightButton().setEnabled(false);
		}
		else {
			m_topView.getRightButton().setEnabled(true);
		}
	}

	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			// Null packets and message IDs other than D120 and D122 are ignored.
			if (recvInfo != null) {
				if (recvInfo.mMsgID.equals("D120")) {
					// The hint is hidden before branching, so it clears on every reply outcome.
					hideHintView();
					if (nErrorCode == 0) {
						// A success without an XML body leaves the status lines unchanged and
						// starts no countdown.
						if (recvInfo.mXmlInfo != null) {
							startTimer();
							mSuccInfo.setText("验证码已发送，收到之前请勿关闭此页面");
							mSuccInfo.setTextColor(mContext.getResources()
									.getColor(R.color.find_text_color));
							mFailInfo.setText("");
						}
					}
					else if (nErrorCode == -1) {
						// Code -1 gets a generic retry message; any other non-zero code shows the
						// server's error text plus a support contact line.
						mSuccInfo.setText("获取验证码失败，请重新获取");
						mSuccInfo.setTextColor(Color.RED);
						mFailInfo.setText("");
					}
					else {

						mSuccInfo.setText(recvInfo.mErrorMsg);
						mSuccInfo.setTextColor(Color.RED);
						mFailInfo.setText("请联系客服QQ：123456789");
						mFailInfo.setTextColor(Color.RED);
					}
				}
				else if (recvInfo.mMsgID.equals("D122")) {
					hideHintView();
					if (nErrorCode == 0) {
						if (recvInfo.mXmlInfo != null) {
							// These three body attributes become the reset page's customer id,
							// validation code and nickname.
							String customID = recvInfo.mXmlInfo
									.getBodyAttribute("customerid");
							String validateCode = recvInfo.mXmlInfo
									.getBodyAttribute("validatecode");
							String customer = recvInfo.mXmlInfo
									.getBodyAttribute("customer");
							UserResetPasswordPage.UserResetPasswordParam param = new UserResetPasswordPage.UserResetPasswordParam(
									getTabIndex());

							param.customID = customID;
							param.nickName = customer;
							param.validateCode = validateCode;

							// The countdown is stopped before leaving, and finish runs after the
							// reset page is requested.
							stopTimer();

							getOwnerController().requestCreate(
									UserResetPasswordPage.class, param);

							finish();
						}
					}
					else {
						// A failed verification stops the countdown, so the get-code button is
						// enabled and can be pressed again at once.
						stopTimer();
						EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	private void requestValidate() {
		showHintView("正在请求...");
		// The number is trimmed the same way the button checks trimmed it.
		String phoneNumer = mPhoneNumber.getText().toString().trim();
		RequestParam param = new RequestParam();
		param.mMsgID = "D120";
		param.mRequestMap.put("phonenum", phoneNumer);
		DataProxy.getInstance().requestData(param);
	}

	private void requestVerifyValidate() {
		showHintView("正在验证...");
		String phoneNumer = mPhoneNumber.getText().toString().trim();
		String smsCode = mValidate.getText().toString().trim();
		RequestParam param = new RequestParam();
		param.mMsgID = "D122";
		param.mRequestMap.put("phonenum", phoneNumer);
		param.mRequestMap.put("smscode", smsCode);
		DataProxy.getInstance().requestData(param);
	}

	private void showHintView(String text) {
		// Shown only while resumed. hideHintView runs whenever the page is not destroyed, so a
		// reply arriving while paused still clears it.
		if (isResume()) {
			showProcessingHintView(text);
		}
	}

	private void hideHintView() {
		if (isDestoryed() == false) {
			hideProcessingHintView();
		}
	}

	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the countdown, shared by mRunnable, startTimer and stopTimer.
	 */
	private int mTimeOut = TIMEOUT_S;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (mTimeOut <= 0) {
				stopTimer();
			}
			else {
				// Trace: the first tick, one second after startTimer, shows the default text
				// followed by 60, then 59, down to 1. The following tick sees 0 and calls
				// stopTimer.
				mGetValidateBtn.setText(mGetValidateBtnDefaultText + mTimeOut);
				mTimeOut--;
				mHandler.postDelayed(this, PERIOD_MS);
			}
		}
	};

	private static final int PERIOD_MS = 1000;
	private static final int TIMEOUT_S = 60;

	private void startTimer() {
		mTimeOut = TIMEOUT_S;
		// Disabled for the whole countdown; stopTimer re-enables it.
		mGetValidateBtn.setEnabled(false);
		mHandler.postDelayed(mRunnable, PERIOD_MS);
	}

	private void stopTimer() {
		mHandler.removeCallbacks(mRunnable);
		// Re-enabled regardless of the phone field's current length.
		mGetValidateBtn.setEnabled(true);
		mGetValidateBtn.setText(mGetValidateBtnDefaultText);
	}
}
