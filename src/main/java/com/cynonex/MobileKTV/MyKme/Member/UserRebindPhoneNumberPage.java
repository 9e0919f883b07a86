/*
 * Collects a phone number, checks that it is 11 characters long and that the privacy box is
 * ticked, then sends a D004 request through the shared DataProxy. The page listens for replies
 * only while it is resumed. A D004 reply with event 0 stores the number in the shared register
 * parameter, plus the customer ID when logged in, and adds this page to the set of pages to close
 * later. It then opens UserRegisterValidateCodePage with that same parameter. Event 20 shows an
 * "already bound" notice, and any other event shows the server's error text.
 */
package com.cynonex.MobileKTV.MyKme.Member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

/**
 * 重新绑定手机号第一步
 */
public class UserRebindPhoneNumberPage extends UserRegisterBasePage
{
	private EditText mPhoneNumEditText = null;
	private CheckBox mReadDeclareBox = null;
	private TextView mReadDeclareBtn = null;
	private AppMessageBox mNoticeBox = null;

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{
		super.onCreate(param);
		initPageView();
		// Starts timing the registration; the matching end call is made in UserRegisterPasswdPage
		// after a successful D100 reply.
		StatisticLog.onEventBegin(getOwnerController(), StatisticLog.REGISTER_TIME_EVENT);

	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason)
	{
		super.onResume(reason);
		// Removed again in onPause, so this page reacts to D004 replies only while it is in front;
		// the validate page sends D004 for resends, and a success there would otherwise also push
		// another validate page from here.
		DataProxy.getInstance().addDataEventListener(mDataListener);
		mPhoneNumEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause(EvPageBase.PauseReason reason)
	{
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Asks the owner controller for whichever view holds focus; when nothing is focused there
		// is no window token to hide the keyboard from, so the step is skipped.
		View focusView = getOwnerController().getCurrentFocus();
		if (null != focusView)
		{
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			focusView.clearFocus();
		}

		super.onPause(reason);
	}

	@Override
	protected void onDestroy()
	{
		// The notice box is only built after an event-20 reply, so it can still be null here.
		if (null != mNoticeBox)
		{
			mNoticeBox.hide();
		}
		super.onDestroy();
	}

	@Override
	protected String getTitleText()
	{
		return "绑定手机号";
	}

	private void initPageView()
	{
		setContentView(R.layout.user_binding_phone_page);
		mPhoneNumEditText = (EditText) findViewById(R.id.user_register_phone_num_edit);
		mPhoneNumEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The Next button only tracks whether the field is empty; the length check happens
				// on click.
				if (null != s && s.length() > 0)
				{
					m_topView.getRightButton().setEnabled(true);
				}
				else
				{
					m_topView.getRightButton().setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mReadDeclareBox = (CheckBox) findViewById(R.id.user_register_readdeclare_checkbox);
		// The box starts ticked, so the "read the privacy terms first" toast appears only if the
		// user unticks it.
		mReadDeclareBox.setChecked(true);
		mReadDeclareBtn = (TextView) findViewById(R.id.user_register_read_declare_btn);
		mReadDeclareBtn.setTextSize(18);
		mReadDeclareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("隐私条例")
						.setMessage(
								"隐私条例具体内容如下：\n"
										+ "本应用程序在会员注册时，需要用户输入手机号，"
										+ "该手机号仅用于保证用户的合法性，"
										+ "同时在我们有优惠活动时，方便及时通知您。"
										+ "没有您的允许，我们不会向任何机构和个人透露您的手机号等个人隐私信息。")
						.setCancelable(true)
						.setPositiveButton(getContext().getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Confirming the privacy dialog ticks the box again; the
										// return button leaves it unchanged.
										mReadDeclareBox.setChecked(true);
									}
								})
						.setNegativeButton(getContext().getString(R.string.button_return),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		// 初始化topview
		m_topView.getRightButton().setText("下一步");
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// isValidPhoneNum shows its own toast on failure, so this branch just returns.
				if (isValidPhoneNum(mPhoneNumEditText.getText().toString()) == false)
				{
					return;
				}
				if (false == mReadDeclareBox.isChecked())
				{
					EvToast.show(getContext(), "请先阅读隐私条款", EvToast.LENGTH_SHORT);
				}
				else
				{
					RequestParam param = new RequestParam();
					param.mMsgID = "D004";
					param.mRequestMap.put("phoneno", mPhoneNumEditText.getText().toString());
					DataProxy.getInstance().requestData(param);
				}
			}
		});
		m_topView.getRightButton().setEnabled(false);
	}

	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo)
		{
			// Events for every message ID arrive here, so only D004 replies are handled.
			if (recvInfo.mMsgID.equals("D004"))
			{
				if (nEvent == 0)
				{
					mParam.mPhoneNumString = mPhoneNumEditText.getText().toString();
					// Stored so the last step can finish this page once registration succeeds.
					mParam.mRegisterPages.add(UserRebindPhoneNumberPage.this);
					if (EvAppState.getInstance().getCustomerState().isLogin())
					{
						// When not logged in, mCustomIDString keeps its default of "-1".
						mParam.mCustomIDString = EvAppState.getInstance().getCustomerState()
								.getCustomID();
					}
					// The same mParam object is passed on, so later pages read and extend these
					// fields and the page set.
					getOwnerController().requestCreate(UserRegisterValidateCodePage.class, mParam);
				}
				else if (nEvent == 20)
				{
					onBindedPhonenoWhenRebind();
				}
				else
				{
					EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
				}
			}
		}

	};

	/**
	 * Builds the notice box once and reuses it for repeated event-20 replies.
	 */
	private void onBindedPhonenoWhenRebind()
	{
		if (null == mNoticeBox)
		{
			mNoticeBox = new AppMessageBox(mContext);
			mNoticeBox.setContentText("该手机号已绑定过");
			mNoticeBox.addButton("我知道了", new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
				}
			});
		}
		mNoticeBox.show();
	}

	private boolean isValidPhoneNum(String phoneNum)
	{
		boolean ans = false;
		// 判断手机号
		if (phoneNum.length() != 11)
		{
			EvToast.show(getContext(), "手机号码输入有误", EvToast.LENGTH_SHORT);
		}
		else
		{
			ans = true;
		}
		return ans;
	}
}
