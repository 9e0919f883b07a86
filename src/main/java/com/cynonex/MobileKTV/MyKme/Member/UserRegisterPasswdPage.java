/*
 * Final registration step. It checks the two password entries, then sends D100 with the MD5 hash
 * of the password and, from the shared parameter, the phone number, validation code and customer
 * ID; the phone number is also sent as the nickname. A reply with code 0 finishes every page
 * collected in mRegisterPages, ends the registration timer and finishes this page. Any other code
 * shows the server's error text.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.MD5Convert;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * 注册流程第三步：确认密码
 * 
 */
public class UserRegisterPasswdPage extends UserRegisterBasePage
{
	private Button mFinishButton = null;
	private EditText mFirstPasswdEditText = null;
	private EditText mSecondPasswdEditText = null;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{
		super.onCreate(param);
		setContentView(R.layout.user_register_passwd_page);
		mFinishButton = (Button) findViewById(R.id.user_register_finish_btn);
		mFirstPasswdEditText = (EditText) findViewById(R.id.user_register_passwd_first_edit);
		mSecondPasswdEditText = (EditText) findViewById(R.id.user_register_passwd_second_edit);
		mFinishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// isValidInput shows its own toast on failure, so nothing is sent in that case.
				if (isValidInput())
				{
					RequestParam param = new RequestParam();
					param.mMsgID = "D100";
					// Only the hash of the first entry is sent; the two entries are already known
					// to be equal at this point.
					String passwdString = MD5Convert.toMd5(mFirstPasswdEditText
							.getText().toString());
					param.mRequestMap.put("loginpsw",
							passwdString);
					param.mRequestMap.put("phoneno", mParam.mPhoneNumString);
					param.mRequestMap.put("phonevalidcode",
							mParam.mValidString);
					param.mRequestMap.put("customerid",
							mParam.mCustomIDString);
					param.mRequestMap.put("nickname",
							mParam.mPhoneNumString);
					DataProxy.getInstance().requestData(param);
				}
			}
		});
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason)
	{
		super.onResume(reason);
		// Paired with the removal in onPause, so D100 replies are handled only while this page is
		// in front.
		DataProxy.getInstance().addDataEventListener(mDataListener);
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason)
	{
		super.onPause(reason);
		DataProxy.getInstance().removeDataEventListener(mDataListener);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private boolean isValidInput()
	{
		boolean ans = false;
		// The length is counted in characters: "12345" is rejected, and "123456" moves on to the
		// equality check.
		if (mFirstPasswdEditText.getText().length() < 6)
		{
			EvToast.show(getContext(), "密码长度不能少于6位",
					0);
		}
		else if (false == mFirstPasswdEditText
				.getText()
				.toString()
				.equals(mSecondPasswdEditText.getText().toString()))
		{
			EvToast.show(getContext(), "两次密码输入不一致",
					0);
		}
		else
		{
			ans = true;
		}
		return ans;
	}

	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
			// 注册结果
			if (recvInfo.mMsgID.equals("D100"))
			{
				if (nErrorCode == 0)
				{
					EvToast.show(getContext(), "注册完成", EvToast.LENGTH_SHORT);
					// This page was never added to the set, so it finishes itself separately
					// below.
					for (AppPage item : mParam.mRegisterPages)
					{
						item.finish();
					}
					StatisticLog.onEventEnd(getOwnerController(),
							StatisticLog.REGISTER_TIME_EVENT);
					finish();
				}
				else
				{
					EvToast.show(getContext(), recvInfo.mErrorMsg,
							0);
				}
			}
		}

	};

	@Override
	protected String getTitleText()
	{
		return "输入密码";
	}
}
