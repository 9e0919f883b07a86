/*
 * Signs a user in with a typed name and password or through a third-party share login, then may
 * sync pre-selected songs to a bound set-top box. Password logins send an MD5 digest through
 * DataProxy. A share login goes from EvShare's callback through mHandler to a server lookup. That
 * lookup either logs in directly or flips the ViewFlipper to a bind form, which posts the linked
 * account details. Replies reach mDataListener, which is registered only between onResume and
 * onPause and dispatches on the reply's message ID. Each success path stores the session in
 * EvAppState and runs HandleLoginTask, and onDestroy reports the outcome to the caller's
 * OnLoginResultListener.
 */
package com.cynonex.CommonUI.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.ShareWeiboType;
import com.cynonex.common.EvShare.LoginListener;
import com.cynonex.common.EvShare.ShareSDK.ShareSDkShare;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.MD5Convert;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbMsg;
import com.cynonex.common.utils.EvUrlManager;

import java.util.ArrayList;
import java.util.Map;

public class UserLoginPage extends AppPage{
	
	private static final boolean DEBUG = true;
	
	/**
	 * Carries the caller's result callback and a value that is passed back to it; onCreate copies
	 * both, so they must be set before the page is created.
	 */
	public static class UserLoginPageParam extends AppPage.AppPageParam {
		public OnLoginResultListener onLoginResultListener = null;
		public Object onLoginResultParam = null;
		public UserLoginPageParam(int tabIndex) {
			super(tabIndex);
		}
	}
	
	/**
	 * Invoked from onDestroy through a posted Runnable, with true only if HandleLoginTask reached
	 * onPostExecute before then.
	 */
	public interface OnLoginResultListener {
		public void onLoginResult(boolean isLoginSuccess, Object resultParam);
	}

	private static final String    TAG = UserLoginPage.class.getSimpleName();
	/**
	 * Values for Message.arg2, carried from mLoginListener to mCallback.
	 */
	private static final int	VALUE_FAIL = 0;
	private static final int	VALUE_SUCCESS = 1;

	/**
	 * Placed in Message.arg1 so mCallback can recognise a finished share login.
	 */
	private static final int EVENT_LOGIN_FINISH = 1200;

	
	/**
	 * The minimums are checked only when the bind button is clicked. The maximums are applied as
	 * LengthFilters on the two bind fields in onCreate. The login fields get neither.
	 */
	private static final int USER_NAME_LENGTH_MIN = 6;
	private static final int USER_NAME_LENGTH_MAX = 20;
	private static final int PASSWORD_LENGTH_MIN  = 6;
	private static final int PASSWORD_LENGTH_MAX  = 20;
	
	private Context mContext;
	/**
	 * Set by mLoginListener before it posts to mHandler; mCallback and the share-login and bind
	 * branches of mDataListener read its ordinal, so it must be set first.
	 */
	private ShareWeiboType mWeiBoType;
	/**
	 * Filled from the share SDK when the lookup reply is not "0", then sent with the bind request.
	 */
	private String          mGrantCode;
	private String          mNickName;
	private String          mGrantType;

	private ViewFlipper	    viewFlipper;
	private EditText mLoginUsername;
	private EditText mLoginPasssord;
	private Button   mLogin;
	
	private Handler mHandler = null;
	
	private EditText mBindUsername;
	private EditText mBindPassword;
	private Button   mBind;

	/**
	 * True while the ViewFlipper shows the login form and false on the bind form; onBackKeyClick
	 * and resetTopView branch on it.
	 */
	private boolean mIsLoginPageShow;
	/**
	 * Set true only in HandleLoginTask.onPostExecute and read by the Runnable that onDestroy
	 * posts.
	 */
	private boolean mIsLoginSuccess;
	private OnLoginResultListener mOnLoginResultListener;
	private Object mOnLoginResultParam;
	
	@Override
	protected String getTitleText() {
		return EvResourceManager.getResources().getString(R.string.UserLoginPage_main_title);
	}
	
	@Override
	protected String getPageName(){
		return "用户登录";
	}

	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		mContext = getContext();
		// The Handler is bound to the thread running onCreate, so share-login results posted
		// through it are handled on that thread.
		mHandler = new Handler(mCallback);
		setBottomViewVisible(false);
		setContentView(R.layout.user_login_page);
		// A param of any other type leaves the listener null, so nothing is reported when the page
		// is destroyed.
		if (param instanceof UserLoginPageParam) {
			UserLoginPageParam pageParam = (UserLoginPageParam)param;
			mOnLoginResultListener = pageParam.onLoginResultListener;
			mOnLoginResultParam = pageParam.onLoginResultParam;
		} else {
			EvLog.assertMsg(TAG, "param must be " + UserLoginPageParam.class.getSimpleName());
		}
		
		mIsLoginPageShow = true;
		mIsLoginSuccess = false;
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mLoginUsername = (EditText)findViewById( R.id.login_username);
		// Pre-fills the last saved user name. The password field starts empty, so the check below
		// normally leaves the button disabled until the user types.
		mLoginUsername.setText(EvAppState.getUserName(mContext));
		mLoginUsername.addTextChangedListener(mLoginTextChangeListener);
		mLoginPasssord = (EditText)findViewById( R.id.login_password);
		mLoginPasssord.addTextChangedListener(mLoginTextChangeListener);
		mLogin = (Button) findViewById( R.id.login);
		mLogin.setOnClickListener(mLoginOnClickListener);
		
		// Same rule as mLoginTextChangeListener: both trimmed fields must be non-empty for the
		// button to be enabled.
		if (mLoginUsername.getText().toString().trim().length() == 0 || 
			mLoginPasssord.getText().toString().trim().length() == 0) {
			mLogin.setEnabled(false);
		} else {
			mLogin.setEnabled(true);
		}
		// Login button colours for normal, pressed and disabled. StateListDrawable uses the first
		// entry whose state set matches, so each entry lists the checked and enabled states
		// explicitly to keep the cases apart.
		int colorNormal = Color.rgb(0xFF, 0x55, 0x00);
		int colorHighlight = Color.rgb(0xDB, 0x54, 0x02);
		int colorDisable = Color.rgb(0x80, 0x80, 0x80);
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{-android.R.attr.state_checked,
				android.R.attr.state_enabled, -android.R.attr.state_pressed},
				new ColorDrawable(colorNormal));
		sld.addState(new int[]{-android.R.attr.state_checked,
				android.R.attr.state_enabled, android.R.attr.state_pressed},
				new ColorDrawable(colorHighlight));
		sld.addState(new int[]{-android.R.attr.state_checked,
				-android.R.attr.state_enabled},
				new ColorDrawable(colorDisable));
		sld.addState(new int[]{android.R.attr.state_checked,
				android.R.attr.state_enabled },
				new ColorDrawable(colorHighlight));
		mLogin.setBackgroundDrawable(sld);
		
		Button sinaWeibo = (Button)findViewById(R.id.sina_weibo);
		sinaWeibo.setOnClickListener(mSinaWeiboOnClickListener);

		Button tencentWeibo = (Button)findViewById(R.id.qq_weibo);
		tencentWeibo.setOnClickListener(mTencentWeiboOnClickListener);
		
		mBindUsername = (EditText)findViewById( R.id.bind_username);
		// Caps the typed length at 20; the minimum of 6 is checked in mBindOnClickListener.
		mBindUsername.setFilters(new InputFilter[]{new LengthFilter(USER_NAME_LENGTH_MAX)});
		mBindPassword = (EditText)findViewById( R.id.bind_password);
		mBindPassword.setFilters(new InputFilter[]{new LengthFilter(PASSWORD_LENGTH_MAX)});
		mBind = (Button)findViewById(R.id.bind);
		mBind.setOnClickListener(mBindOnClickListener);
		// Runs after mIsLoginPageShow is set true, so the top bar gets the close and register
		// buttons of the login form.
		resetTopView();
		prepareSelfAnimation();
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		
		// Added here and removed in onPause, so replies that arrive while the page is paused are
		// not handled by it.
		DataProxy.getInstance().addDataEventListener(mDataListener);
		// The auto-login flag is cleared before logging in, so a later resume does not log in
		// again. The saved name and stored digest are then sent as they are, without hashing them
		// again.
		if (EvAppState.getAudoLoginAfterReg(getContext()) == true) {
			EvAppState.setAutoLoginAfterReg(getContext(), false);
			String userName = EvAppState.getUserName(getContext());
			String passwdDigest = EvAppState.getPasswdDigest(getContext());
			mLoginUsername.setText(userName);
			requireLogin(userName, passwdDigest);
		}
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		super.onPause(reason);
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		// Hides the keyboard and clears focus the same way hideInputMethod does.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getOwnerController().getCurrentFocus();
		if (null != focusView) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			focusView.clearFocus();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the stored task means AsyncTask skips its onPostExecute, which would
		// otherwise set mIsLoginSuccess and call finish after destroy.
		if (mHandleLoginTask != null && mHandleLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
			mHandleLoginTask.cancel(true);
		}
		if (mOnLoginResultListener != null) {
			// Posted rather than called directly, so it runs after onDestroy returns; it reads
			// mIsLoginSuccess when it runs.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mOnLoginResultListener.onLoginResult(mIsLoginSuccess, mOnLoginResultParam);
				}
			});
		}
		
		super.onDestroy();
	}

	private HandleLoginTask mHandleLoginTask;
	
	@Override
	protected boolean onBackKeyClick() {
		// On the bind form, back returns to the login form; on the login form, it closes the page.
		// Returning true consumes the key in both cases.
		if (!mIsLoginPageShow) {
			showLoginPage();
		} else {
			hideInputMethod();
			finish();
		}
		return true;
	}	
	
	/**
	 * Shows the progress hint and sends an asynchronous request carrying the name and the password
	 * digest. mDataListener handles the reply under the same message ID: it hides the hint on
	 * error or starts HandleLoginTask on success. Callers must pass a digest, not the plain
	 * password.
	 */
	private void requireLogin(String userName, String passwdDigest) {
		showProcessingHintView(EvResourceManager.getResources().getString(R.string.UserLoginPage_main_logining));
		RequestParam param = new RequestParam();
		param.mMsgID = "D102";
		param.mRequestMap.put("phoneno", userName);
		param.mRequestMap.put("loginpsw", passwdDigest);
		DataProxy.getInstance().requestData(param);
	}
	
	/**
	 * Re-checks both login fields after any edit to either one, so the button is enabled only
	 * while both trimmed values are non-empty.
	 */
	private TextWatcher mLoginTextChangeListener = new TextWatcher() {	
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}	
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}	
		@Override
		public void afterTextChanged(Editable s) {
			String username = mLoginUsername.getText().toString().trim();
			String pwd = mLoginPasssord.getText().toString().trim();
			if (username.length() == 0 || pwd.length() == 0) {
				mLogin.setEnabled(false);
			} else {
				mLogin.setEnabled(true);
			}
		}	
		
	};
		
	private OnClickListener mLoginOnClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			// The name is sent as typed, untrimmed. Only the MD5 digest of the password goes into
			// the request.
			String username = mLoginUsername.getText().toString();
			String password = mLoginPasssord.getText().toString();
			String passwdDigest = MD5Convert.toMd5(password);
			requireLogin(username, passwdDigest);
		}		
	};	
	
	private OnClickListener mRegisterListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Opens the quick registration page in the same tab. When this page resumes, onResume
			// checks the auto-login flag.
			getOwnerController().requestCreate(
					UserQuickRegisterPage.class, 
					new AppPage.AppPageParam(getTabIndex()));
		}
	};
	
	private OnClickListener mSinaWeiboOnClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Starts a third-party login; the result comes back through mLoginListener.
			EvShare.Login(ShareWeiboType.WEIBO_TYPE_SINA, mLoginListener);
		}
	};
	
	private OnClickListener mTencentWeiboOnClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			EvShare.Login(ShareWeiboType.WEIBO_TYPE_TENCENT, mLoginListener);
		}
	};
	
	/**
	 * On success, stores the platform type and passes the uid through mHandler, so the lookup
	 * request is built on the handler's thread. Failures are only logged and the page stays as it
	 * is.
	 */
	private LoginListener mLoginListener = new LoginListener() {
		@Override
		public void onLogin(String uid, ShareWeiboType shareType, boolean isSuccess) {
			Log.d(TAG, "UID = "+ uid +", ShareType = "+ shareType +", isSuccess = "+ isSuccess);
			if (!isSuccess) {
				EvLog.v("test","fail!!!!!!!!!");
			} else {
				mWeiBoType = shareType;
				Message msg = new Message();
				msg.arg1 = EVENT_LOGIN_FINISH;
				// Always VALUE_SUCCESS here, since this branch runs only when isSuccess is true.
				msg.arg2 = isSuccess ? VALUE_SUCCESS : VALUE_FAIL;
				msg.obj = uid;
				mHandler.sendMessage(msg);
				EvLog.i("here1..................." + System.currentTimeMillis());
			}
		}
	};

	private OnClickListener mBindOnClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Both lengths are checked before anything is sent; if either is below 6, a toast is
			// shown and nothing is requested.
			int nameLen = mBindUsername.getText().length();
			int passwdLen = mBindPassword.getText().length();
			
			if (nameLen < USER_NAME_LENGTH_MIN || passwdLen < PASSWORD_LENGTH_MIN) {
				EvToast.show(getContext(), "用户名或密码长度不够");
				return;
			}

			String username = mBindUsername.getText().toString();
			String passwd = mBindPassword.getText().toString();
			String passwdDigest = MD5Convert.toMd5(passwd);
			
			// mNickName, mGrantCode and mGrantType come from the lookup-reply branch that shows
			// this form, and are sent with the typed name and digest.
			showProcessingHintView(EvResourceManager.getResources().getString(R.string.WeiboBindKmePage_binding));
		
			RequestParam param = new RequestParam();
			param.mMsgID = "D114";
			param.mRequestMap.put("loginname", username);
			param.mRequestMap.put("loginpsw", passwdDigest);
			param.mRequestMap.put("nickname", mNickName);
			param.mRequestMap.put("grantcode", mGrantCode);
			param.mRequestMap.put("granttype", mGrantType);			
			DataProxy.getInstance().requestData(param);
		}
	};
	
	/**
	 * Dispatches on the reply's message ID: the password-login reply, the share-login lookup reply
	 * and the bind reply. Null packets and other IDs are ignored.
	 */
	private IDataListener mDataListener = new IDataListener() {	
		@Override 
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if (recvInfo == null) { 
				return;
			}
			if (recvInfo.mMsgID.equals("D102")) { 
				// The keyboard is hidden for both success and error replies.
				hideInputMethod();
				if (nErrorCode == 0) {
					if (recvInfo.mXmlInfo == null) {
						return;
					}
					
					// Stores the user name only after the server has accepted the login.
					String username = mLoginUsername.getText().toString();
					EvAppState.setUserName(mContext, username);
					
					String customID = recvInfo.mXmlInfo.getBodyAttribute("customerid");
					if (customID == null) {
						EvLog.assertMsg(TAG, "customID == null");
					}
					
					// HandleLoginTask reads the customer ID back from EvAppState, so it must be
					// stored before the task runs.
					EvAppState.getInstance().setCustomID(customID);
					EvAppState.getInstance().setLogin(true);
					sendDeviceToken(customID);
					
					EvAppState.getInstance().setLoginTime(System.currentTimeMillis());
					String grantTypeList = recvInfo.mXmlInfo.getBodyAttribute("granttypelst");
					EvAppState.setGrantTypeList(getContext(), grantTypeList);
					
					checkWeiboUser();
					
					// Kept in mHandleLoginTask so onDestroy can cancel it. Passing false means the
					// task saves the digest and nickname but leaves the saved user name as typed.
					mHandleLoginTask = new HandleLoginTask(false);
					mHandleLoginTask.execute();
				} else {
					hideProcessingHintView();
					EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
				}
			} else if ("D116".endsWith(recvInfo.mMsgID)) {
				if (nErrorCode != 0) {
					hideProcessingHintView();
					EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
				} else {
					if (recvInfo.mXmlInfo != null) {
						
						// A conntype of "0" logs in at once with the returned customer ID. Any
						// other value switches to the bind form, using the name and ID reported by
						// the share SDK.
						String bindValue = recvInfo.mXmlInfo.getBodyAttribute("conntype");
						
						if ("0".equals(bindValue.trim())) {
							String customerId = recvInfo.mXmlInfo.getBodyAttribute("customerid");
							EvAppState.getInstance().setCustomID(customerId);
							EvAppState.getInstance().setLogin(true);
							
							sendDeviceToken(customerId);
							
							EvAppState.getInstance().setLoginTime(System.currentTimeMillis());
							
							// Stores the enum ordinal as text; for example, the first
							// ShareWeiboType constant is stored as "0".
							EvAppState.setGrantTypeList(getContext(), String.valueOf(
									mWeiBoType.ordinal()));
							
							// Passing true makes HandleLoginTask also save the server's login
							// name, since no name was typed on this path.
							new HandleLoginTask(true).execute();
						} else {
							// These three values are kept for mBindOnClickListener's request.
							mGrantType = String.valueOf(mWeiBoType.ordinal());
							mNickName = ShareSDkShare.getInstance().getName(mWeiBoType);
							mGrantCode =  ShareSDkShare.getInstance().getID(mWeiBoType);
							hideProcessingHintView();
							showBindPage();
						}
					}
				}
			} else if ("D114".equals(recvInfo.mMsgID)) {
				// On success, repeats the password-login bookkeeping, saving the name typed in the
				// bind form and the platform ordinal as the grant type list.
				if (nErrorCode != 0) {
					hideProcessingHintView();
					EvToast.show(getContext(), recvInfo.mErrorMsg, EvToast.LENGTH_LONG);
				} else {
					if (recvInfo.mXmlInfo == null) {
						hideProcessingHintView();
						return;
					}
					
					String customerId = recvInfo.mXmlInfo.getBodyAttribute("customerid");
					
					String username = mBindUsername.getText().toString();
					EvAppState.setUserName(mContext, username);
					
					EvAppState.getInstance().setCustomID(customerId);
					EvAppState.getInstance().setLogin(true);
					sendDeviceToken(customerId);
					
					EvAppState.getInstance().setLoginTime(System.currentTimeMillis());
					EvAppState.setGrantTypeList(getContext(), String.valueOf(
							mWeiBoType.ordinal()));
					
					new HandleLoginTask(false).execute();
				}
			}
		}
		
		// Reports Secure.ANDROID_ID as the device token for the customer. The request is
		// asynchronous, and none of the branches above handles its reply.
		private void sendDeviceToken(String customID) {
			RequestParam requestParam = new RequestParam();
			String _deviceId = Secure.getString(getContext().getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
			requestParam.mMsgID = "D002";
			requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID));
			requestParam.mRequestMap.put("apptype", String.valueOf(DCMsgConst.APP_TYPE_KTV));
			requestParam.mRequestMap.put("customerid", customID);
			requestParam.mRequestMap.put("devicetoken", _deviceId);
			DataProxy.getInstance().requestData(requestParam);
		}
	};
	
	/**
	 * Fetches the profile with a synchronous request off the main thread and stores the icon URL,
	 * display name and digests in EvAppState. onPostExecute then runs on the main thread, marks
	 * success, and either finishes the page or asks about syncing.
	 */
	private class HandleLoginTask extends AsyncTask<Object, Object, Object> {	
		private boolean mWeiboLogin;
		public HandleLoginTask(boolean isWeiboLogin) {
			mWeiboLogin = isWeiboLogin;
		}

		@Override
		protected Object doInBackground(Object... params) {	
			RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "D104";
			// Reads the customer ID that the caller stored in EvAppState before calling execute.
			requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
			ResultPacket recvPacket = DataProxy.getInstance().requestDataSync(requestParam);	
			// A null packet skips every profile update, yet onPostExecute still runs and reports
			// success.
			if (recvPacket != null) {
				if (recvPacket.mXmlInfo == null) {
					return null;
				}
				
				String photoUrl = recvPacket.mXmlInfo.getBodyAttribute("photo");
				// A missing or empty photo falls back to a URL built by EvUrlManager for the
				// customer ID.
				if (photoUrl != null && photoUrl.length() > 0) {
					EvAppState.getInstance().setIconUrl(photoUrl);
				} else {
					photoUrl = EvUrlManager.getRequestUrlWithDefaultHead("piccustomer", "s", EvAppState.getInstance().getCustomID());
					EvAppState.getInstance().setIconUrl(photoUrl);
				}
				
				String userName = recvPacket.mXmlInfo.getBodyAttribute("loginname");
				String nickName = recvPacket.mXmlInfo.getBodyAttribute("nickname");
				String passwdDigest = recvPacket.mXmlInfo.getBodyAttribute("loginpsw");
				// The display name prefers the nickname and falls back to the login name.
				if (nickName != null && nickName.length() > 0) {
					EvAppState.getInstance().setCustomName(nickName);
				} else {
					EvAppState.getInstance().setCustomName(userName);
				}
				
				// Only share logins overwrite the saved user name; the password and bind paths
				// have already saved the typed name.
				if (mWeiboLogin) {
					EvAppState.setUserName(mContext, userName);
					EvAppState.setPasswdDigest(mContext, passwdDigest);
					EvAppState.setNickName(mContext, nickName);
				} else {
					EvAppState.setPasswdDigest(mContext, passwdDigest);
					EvAppState.setNickName(mContext, nickName);
				}
			}

			return null;
		}	
		
		@Override
		protected void onPostExecute(Object result) {
			// Success is recorded before any dialog appears, so onDestroy reports true even if the
			// user leaves from the dialog.
			EvToast.show(getContext(), R.string.UserLoginPage_main_login_success, EvToast.LENGTH_LONG);
			mIsLoginSuccess = true;
			// The sync question appears only when a room is bound, no demo is showing and the
			// stored sync flag is false; otherwise the page closes at once.
			if (EvAppState.getInstance().getStbState().isBindRoom()
				&& !EvAppState.getInstance().getStbState().isDemoShowing()
				&& !getSyncDataFlag()) {
				hideProcessingHintView();
				final EvMessageBox mb = new EvMessageBox(getContext());
				mb.setTitleText(EvResourceManager.getResources().getString(R.string.UserLoginPage_main_sync_msg_box_title));
				mb.setContentText(null);
				// The first button closes the page without syncing. The second runs getSyncData,
				// which closes the page once the sync ends.
				mb.addButton("否", new OnClickListener() {
					@Override
					public void onClick(View v) {
						mb.hide();
						finish();
					}
				});
				mb.addButton("是", new OnClickListener() {
					@Override
					public void onClick(View v) {
						mb.hide();
						getSyncData(true);
					}
				});
				mb.show();
				hideProcessingHintView();
			} else {
				finish();
			}
		}
	}
	
	private void checkWeiboUser() {
	}
	
	/**
	 * Writes to a private preferences file. After a successful sync, later logins skip the prompt;
	 * a failed sync stores false, so the prompt returns.
	 */
	private void setSyncDataFlag(boolean flag) {
		String SAVE_PATH = "EvSyncFlag";
		String key = "flag";
		SharedPreferences info = getContext().getSharedPreferences(SAVE_PATH, Context.MODE_PRIVATE);	
		Editor editor = info.edit();
		editor.putBoolean(key, flag);
		editor.commit();
	}
	
	/**
	 * Defaults to false when never written, so the first login with a bound room asks about
	 * syncing.
	 */
	private boolean getSyncDataFlag() {
		String SAVE_PATH = "EvSyncFlag";
		String key = "flag";
		SharedPreferences info = getContext().getSharedPreferences(SAVE_PATH, Context.MODE_PRIVATE);		
		return info.getBoolean(key, false);
	}
	
	/**
	 * Runs getSyncDataWhenLogin off the main thread while the progress hint is shown, and stores
	 * its result as the sync flag. With finish true, the page closes afterwards whether or not the
	 * sync worked.
	 */
	private void getSyncData(final boolean finish) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProcessingHintView("正在同步...");
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				boolean ret = getSyncDataWhenLogin();
				setSyncDataFlag(ret);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				hideProcessingHintView();
				if (finish) {
				    finish();
				}
			}
		}.execute();
	}
	
	// Sends the user's pre-selected songs to the set-top box, then clears the pre-selected list.
	private boolean getSyncDataWhenLogin() {
		// If the user is not logged in, returns false at once without sending any request.
		boolean ret = true;
		if (false == EvAppState.getInstance().isLogin()) {
			ret = false;
			EvLog.v(TAG, "return " + (ret == true ? "true" : "false"));
			return ret;
		}
			
		ArrayList<Map<String, String>> dataArr = new ArrayList<Map<String, String>>();
		ResultPacket recvPacket = null;
		
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D304";
		requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
		// The first page asks for 20 records starting at position 1; later pages ask for 10
		// records from the next unread position.
		requestParam.mRequestMap.put("startpos", "1");
		requestParam.mRequestMap.put("requestnum", "20");
		recvPacket = DataProxy.getInstance().requestDataSync(requestParam);
		if (recvPacket == null || recvPacket.mErrorCode != 0) {
			String errMsg = "";
			if (recvPacket != null && recvPacket.mErrorMsg != null && recvPacket.mErrorMsg.length() > 0) {
				errMsg = ":" + recvPacket.mErrorMsg;
			}
			
			EvLog.v(TAG, "get pre song error:" + errMsg);
			EvToast.show(getContext(), "同步失败" + errMsg, EvToast.LENGTH_SHORT);
			return false;
		} else {
			ArrayList<Map<String, String>> tmpList;
			int total = 0;
			if (recvPacket.mXmlInfo == null) {
				return false;
			}
			// totalnum is the record count across all pages. If it is missing or empty, total
			// stays 0, which means nothing to sync and returns true.
			String tmpString = recvPacket.mXmlInfo.getRecordsAttribute("totalnum");
			if (tmpString != null && tmpString.length() > 0) {
				total = Integer.valueOf(tmpString);
				EvLog.v(TAG, "total =" + total);
			}
			
			if (total <= 0) {
				return true;
			}
			
			tmpList = recvPacket.mXmlInfo.getRecordList();
			for (int i = 0; i < tmpList.size(); i++) {
				dataArr.add(tmpList.get(i));
			}
			int curCount = tmpList.size();
			
			// Example: total is 35 and the first page has 20 rows, so curCount is 20. The next
			// request starts at 21 and curCount becomes 30, then 31 gives 35 and the loop ends. An
			// empty page breaks out early.
			while (curCount < total) {
				requestParam = new RequestParam();
				requestParam.mMsgID = "D304";
				requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
				requestParam.mRequestMap.put("startpos", String.valueOf(curCount + 1));
				requestParam.mRequestMap.put("requestnum", "10");
				recvPacket = DataProxy.getInstance().requestDataSync(requestParam);
				if (recvPacket == null || recvPacket.mErrorCode != 0) {
					String errMsg = "";
					if (recvPacket != null && recvPacket.mErrorMsg != null && recvPacket.mErrorMsg.length() > 0) {
						errMsg = ":" + recvPacket.mErrorMsg;
					}
					
					EvLog.v(TAG, "get pre song error:" + errMsg);
					EvToast.show(getContext(), "同步失败" + errMsg, EvToast.LENGTH_SHORT);
					return false;
				} else {
					if (recvPacket.mXmlInfo == null) {
						return false;
					}
					
					recvPacket.mXmlInfo.getRecordsAttribute("totalnum");
					tmpList = recvPacket.mXmlInfo.getRecordList();
					for (int i = 0; i < tmpList.size(); i++) {
						dataArr.add(tmpList.get(i));
					}
					
					if (tmpList.size() == 0) {
						break;
					}
					curCount += tmpList.size();
				}
			}
			
			// Joins the song IDs with commas and no trailing comma; three records with IDs 101,
			// 102 and 103 give "101,102,103".
			String ctrlValue = "";
			int count = dataArr.size();
			EvLog.v("count="+count);
			for (int i = 0; i < dataArr.size(); i++) {
				if (i != 0) {
					ctrlValue += ",";
				}

				ctrlValue += dataArr.get(i).get("songid");
			}
			// The songs go to the set-top box before the server list is cleared; if this send
			// fails, the clear request is never made.
			recvPacket = EvStbMsg.sendStbCtrlSyncRequest("E400",
					String.valueOf(StbMsgConst.Type_OrderSong), ctrlValue);
			if (recvPacket == null || recvPacket.mErrorCode != 0) {
				String errMsg = "";
				if (recvPacket != null && recvPacket.mErrorMsg != null
						&& recvPacket.mErrorMsg.length() > 0) {
					errMsg = ":" + recvPacket.mErrorMsg;
				}

				EvLog.v(TAG, "add to stb error:" + errMsg);
				EvToast.show(getContext(), "同步失败" + errMsg, EvToast.LENGTH_SHORT);
				return false;
			} else {
				EvLog.v(TAG, "add to stb ok");
				// Sent only after the box accepted the songs. If this request fails, false is
				// returned even though the songs were already sent.
				requestParam = new RequestParam();
				requestParam.exMsg = "删";
				requestParam.mMsgID = "D306";
				requestParam.mRequestMap.put("customerid", EvAppState
						.getInstance().getCustomID());
				requestParam.mRequestMap.put("opertype",
						String.valueOf(2));
				recvPacket = DataProxy.getInstance()
						.requestDataSync(requestParam);
				if (recvPacket == null || recvPacket.mErrorCode != 0) {
					String errMsg = "";
					if (recvPacket != null && recvPacket.mErrorMsg != null
							&& recvPacket.mErrorMsg.length() > 0) {
						errMsg = ":" + recvPacket.mErrorMsg;
					}

					EvLog.v(TAG, "del from pre error:" + errMsg);
					EvToast.show(getContext(), "同步失败" + errMsg,
							0);
					return false;
				}
				EvLog.v(TAG, "del from pre ok");
			}
		}
			
		// ret is still true whenever this point is reached.
		EvLog.v(TAG, "return " + (ret == true ? "true" : "false"));
		return ret;
	}
	
	/**
	 * Slides right-to-left to the bind form and retitles the top bar. mIsLoginPageShow is set
	 * false before resetTopView so the back-to-login button is installed.
	 */
	private void showBindPage() {
		viewFlipper.setInAnimation(getContext(), R.anim.in_rightleft);
		viewFlipper.setOutAnimation(getContext(), R.anim.out_rightleft);
		viewFlipper.showNext();
		
		m_topView.getCenterButton().setText(EvResourceManager.getResources().getString(
				R.string.WeiboBindKmePage_title));	
		mIsLoginPageShow = false;
		
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so the user can type into the bind fields.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		resetTopView();	
	}
	
	/**
	 * Reverses showBindPage: hides the keyboard first, slides left-to-right, restores the title,
	 * then restores the login top bar.
	 */
	private void showLoginPage() {
		hideInputMethod();
		viewFlipper.setInAnimation(getContext(), R.anim.in_leftright);
		viewFlipper.setOutAnimation(getContext(), R.anim.out_leftright);
		viewFlipper.showPrevious();
		
		m_topView.getCenterButton().setText(EvResourceManager.getResources().getString(
				R.string.UserLoginPage_main_title));
		mIsLoginPageShow = true;
		resetTopView();
	}

	/**
	 * Hides the soft keyboard for whichever view has focus in the owning controller and clears
	 * that focus; does nothing when no view has focus.
	 */
	@SuppressLint("InlinedApi")
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getOwnerController().getCurrentFocus();
		if (null != focusView) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			focusView.clearFocus();
		}
	}
	
	/**
	 * Top-bar click handler used while the bind form is showing.
	 */
	private class BackLoginPageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showLoginPage();
		}
	}
	
	private class BackPreHomeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UserLoginPage.this.finish();
		}
	}
	
	/**
	 * Rewires the top bar for the current form. A custom left item, when present, only gets a new
	 * click handler; otherwise the standard left button is restyled. Each call installs fresh
	 * listener instances.
	 */
	private void resetTopView() {
		if (mIsLoginPageShow) {
			if (m_topView.getCustomLeftItem() != null) {
				m_topView.getCustomLeftItem().setOnClickListener(
						new BackPreHomeClickListener());
			} else {
				m_topView.setLeftButtonAutoUpdate(false);
				m_topView.getLeftButton().setVisibility(View.VISIBLE);
				m_topView.getLeftButton().setBackgroundResource(R.drawable.topview_btn);
				m_topView.getLeftButton().setText(R.string.close);
				m_topView.getLeftButton().setOnClickListener(
						new BackPreHomeClickListener());
			}

			m_topView.getRightButton().setVisibility(View.VISIBLE);
			m_topView.getRightButton().setText("注册");
			
			m_topView.getRightButton().setOnClickListener(mRegisterListener);
		} else {
			if (m_topView.getCustomLeftItem() != null) {
				m_topView.getCustomLeftItem().setOnClickListener(
						new BackLoginPageClickListener());
			} else {
				m_topView.setLeftButtonAutoUpdate(false);
				m_topView.getLeftButton().setVisibility(View.VISIBLE);
				m_topView.getLeftButton().setBackgroundResource(R.drawable.topview_btn_back);
				m_topView.getLeftButton().setText("登录");
				m_topView.getLeftButton().setOnClickListener(
						new BackLoginPageClickListener());
			}
			
		    m_topView.getRightButton().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles messages from mLoginListener by sending the share-login lookup with the uid and the
	 * platform ordinal as text. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler.Callback mCallback = new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 == EVENT_LOGIN_FINISH) {
				EvLog.i("here2..................." + System.currentTimeMillis());
				String uid = (String) msg.obj;
				if (msg.arg2 == VALUE_SUCCESS) {
					showProcessingHintView(EvResourceManager.getResources().getString(R.string.UserLoginPage_main_logining));
					
					RequestParam weiboLoginParam = new RequestParam();
					weiboLoginParam.mMsgID = "D116";
					weiboLoginParam.mRequestMap.put("grantcode", uid);
					weiboLoginParam.mRequestMap.put("granttype", String.valueOf(
							mWeiBoType.ordinal()));
					DataProxy.getInstance().requestData(weiboLoginParam);
					
				} else {
					EvLog.v("test","fail!!!!!!!!!");
				}
			}
			return false;
		}
	};
	
	/**
	 * Shows the page starting from translateYFrom of 1 and hides it ending at translateYTo of 1.
	 * The same two settings serve both show paths and both hide paths, and the hiding one hides
	 * its target when it stops.
	 */
	private void prepareSelfAnimation() {
		EvBasicAnimation ani = new EvBasicAnimation();
		ani.translateYFrom = 1;
		setAniShowByRequest(ani);
		setAniShowFromBackground(ani);

		EvBasicAnimation ani1 = new EvBasicAnimation();
		ani1.translateYTo = 1;
		setAniHideSentToBackground(ani1);
		setAniHideBeforeDestroy(ani1);
		ani1.setHideTargetAfterStop(true);
	}
	
	@Override
	public void onPrepareAnimationOnSiblingPageResume(EvPage siblingPage,
			EvPageBase.ResumeReason reason) {
		// For any reason other than an activity resume or rotation, the sibling page gets a
		// delayed dummy animation in place of its own.
		if (reason != EvPageBase.ResumeReason.ByActivityResume
				&& reason != EvPageBase.ResumeReason.ByActivityRotate) {
			EvAnimation ani = new EvAnimation();
			ani.setDummyAnimation(true);
			ani.setDummyAnimationUseDelay(true);
			siblingPage.setAnimation(ani);
		}
	}
	
	@Override
	public void onPrepareAnimationOnSiblingPagePause(EvPage siblingPage,
			EvPageBase.PauseReason reason) {
		// Mirrors the resume case: except on an activity pause or rotation, the sibling page gets
		// a delayed dummy animation.
		if (reason != EvPageBase.PauseReason.ByActivityPause
				&& reason != EvPageBase.PauseReason.ByActivityRotate) {
			EvAnimation ani = new EvAnimation();
			ani.setDummyAnimation(true);
			ani.setDummyAnimationUseDelay(true);
			siblingPage.setAnimation(ani);
		}
	}

	@Override
	public EvPage.EvPageAnimationPriority onGetAnimationPriority() {
		return EvPage.EvPageAnimationPriority.VeryHigh;
	}
	
}
