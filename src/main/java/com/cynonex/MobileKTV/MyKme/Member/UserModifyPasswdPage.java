/*
 * Lets a logged-in user change their password by entering the old and the new one. Two text
 * watchers keep the top bar's right button enabled only while both fields hold at least six
 * characters. A click re-checks the lengths and sends request D106 with the customer id and MD5
 * digests of both passwords through the shared DataProxy. mDataListener handles the reply only
 * while the page is resumed. On success it saves the new digest locally, finishes every page in
 * mParam.mRegisterPages and then finishes this page.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.MD5Convert;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvCustomerState;

public class UserModifyPasswdPage extends UserRegisterBasePage {

	private TextView mUserName = null;
	
	private EditText mOldPasswdEditText = null;
	private EditText mFirstPasswdEditText = null;


	/**
	 * Minimum length in characters for both fields, used by the two watchers and by isValidInput.
	 */
	private static final int MIN_PASSWORD_NUM = 6;

	/**
	 * Re-checks both lengths at click time and shows a toast for the first field that fails. For
	 * example, an old password of "abc123" (6) and a new one of "12345" (5) fail the second branch
	 * and return false.
	 */
	private boolean isValidInput() {
		boolean ret = false;

		if (mOldPasswdEditText.getText().length() < MIN_PASSWORD_NUM) {
			EvToast.show(mContext, "密码长度不能少于6位", Toast.LENGTH_SHORT);
		} else if (mFirstPasswdEditText.getText().length() < MIN_PASSWORD_NUM) {
			EvToast.show(mContext, "密码长度不能少于6位", Toast.LENGTH_SHORT);
		} else {
			ret = true;
		}

		return ret;
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);

		this.setContentView(R.layout.user_modify_passwd_page);

		mUserName = (TextView)this.findViewById(R.id.textviewusername);
		mUserName.setTextColor(Color.BLACK);

		
		
		mOldPasswdEditText = (EditText) this
				.findViewById(R.id.user_modify_passwd_old_edit);
		mFirstPasswdEditText = (EditText) this
				.findViewById(R.id.user_modify_passwd_first_edit);

	

		

		// This watcher mirrors the one on the new-password field. Each tests its own fresh text
		// against the other field's current text, so the button enables only once both fields
		// reach six characters, whichever field was typed last.
		mOldPasswdEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (null != s && s.length() >= MIN_PASSWORD_NUM
						&& mFirstPasswdEditText.getText().length() >= MIN_PASSWORD_NUM) {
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

		

		mFirstPasswdEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (null != s && s.length() >= MIN_PASSWORD_NUM
						&& mOldPasswdEditText.getText().length() >= MIN_PASSWORD_NUM) {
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


		m_topView.getRightButton().setText("确定");
		// The reply arrives later through mDataListener, not here. Repeated clicks each send
		// another request.
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValidInput()) {
					RequestParam params = new RequestParam();
					params.mMsgID = "D106";
					params.mRequestMap.put("customerid",EvAppState.getInstance().getCustomerState().getCustomID());
					// Both passwords are sent as MD5 digests of the field text, not as typed.
					params.mRequestMap.put(
							"customeroldpsw",
							MD5Convert.toMd5(mOldPasswdEditText.getText()
									.toString()));
					params.mRequestMap.put(
							"customernewpsw",
							MD5Convert.toMd5(mFirstPasswdEditText.getText()
									.toString()));
					DataProxy.getInstance().requestData(params);
					
				}

			}

		});

		// Starts disabled until a watcher sees both fields at the minimum length.
		m_topView.getRightButton().setEnabled(false);

		   mUserName.setText(EvCustomerState.getUserName(mContext));
		   EvLog.v("username = " + EvCustomerState.getUserName(mContext));
	
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);

		this.setBottomViewVisible(false);
		// Registered here and removed in onPause, so a D106 reply that arrives while the page is
		// paused is not handled.
		DataProxy.getInstance().addDataEventListener(mDataListener);

		mOldPasswdEditText.requestFocus();

		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state to show it for the focused old-password field.
		// Being a toggle, it hides the keyboard if it was already showing.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		super.onPause(reason);

		DataProxy.getInstance().removeDataEventListener(mDataListener);
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard whichever of the two fields currently owns the window token.
		imm.hideSoftInputFromWindow(mOldPasswdEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mFirstPasswdEditText.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected String getTitleText() {
		return "密码修改";
	}
	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

			// --- 检测是否是当前请求的网络请求 ---
			if (recvInfo.mMsgID.equals("D106")) {
				// Only a zero error code counts as success. Any other code shows the server's
				// message and keeps the page open for another try.
				if (0 == nErrorCode) {
					EvToast.show(mContext, "密码修改成功", Toast.LENGTH_SHORT);
	
					// Stores the digest of the new password so the locally saved digest matches
					// the server after the change. An empty field leaves the stored digest
					// untouched.
					String new_pswd = mFirstPasswdEditText.getText().toString();
					EvLog.v("===========newpwd updated");
					if(new_pswd!=null && new_pswd.length()>0){
						EvCustomerState.setPasswdDigest(mContext, MD5Convert.toMd5(new_pswd));
					}
					
					// Closes the pages recorded in mParam.mRegisterPages before closing this one.
					for (AppPage page : mParam.mRegisterPages) {
						page.finish();
					}

					finish();

				} else {

					EvToast.show(mContext, recvInfo.mErrorMsg,
							Toast.LENGTH_SHORT);
				}

			}
		}
	};

}
