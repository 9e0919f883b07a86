/*
 * Composes a short text and sends it to the bound room box as a blessing through
 * InteractionOperation. A ViewFlipper bottom panel switches between a template list and an emoji
 * grid and alternates with the soft keyboard; mPreSelectedBtn remembers which button last opened
 * the panel. Sending needs non-empty text within TEXT_MAX_NUM and a bound room outside demo mode.
 * The result comes back in mOnFinishListener, which toasts and, on success, records user-track
 * data and closes the page. For logged-in users the text is also posted as request "D854" through
 * DataProxy, and mDataListener only logs those replies.
 */
package com.cynonex.MobileKTV.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.EmojiParser;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.MobileKTV.view.EmojiView;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserBehaviourConst;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

public class StbSendTextActivity extends Activity implements View.OnClickListener
{
	private final static String TAG = StbSendTextActivity.class.getSimpleName();
	private final static boolean LOCAL_LOGV = false;
	/**
	 * This limit drives the counter colour and send validation. Emoji insertion applies its own
	 * separate cap of 36 characters.
	 */
	private final static int TEXT_MAX_NUM = 16;
	/**
	 * These are child positions in the bottom ViewFlipper, so they must match the order of its
	 * children in the layout.
	 */
	private final static int TEXT_TEMPLATE_INDEX = 0;
	private final static int EMOJI_VIEW_INDEX = 1;

	private ListView mTextTemplateList;
	private EditText mBlessingEdit;
	private EmojiView mEmojiView;

	private ViewFlipper mBottomPanel;

	private Button mPreSelectedBtn;
	private Button mTextTemplateBtn;
	private View mEmojiViewBtn;
	private TextView mTextNum;
	/**
	 * Written in beforeTextChanged and read in the following afterTextChanged call to decide
	 * whether emoji spans are re-applied.
	 */
	private boolean isNeedSpan;
	/**
	 * Holds the text of the last send, so the success callback can pass it to UserTrackManager.
	 */
	private String mPreBlessingText; //供数据中心统计用

	// 发送祝福语的回调
	private EvOperation.EvOperationEventListener mOnFinishListener = new EvOperation.EvOperationEventListener()
	{
		@Override
		public void onEvent(EvOperation.EvOperationData operationData)
		{
			// The param is cast to the interaction operation type. Only the Blessings type is
			// acted on; callbacks for any other type are ignored.
			InteractionOperation.InteractionOperationParam operationParam = (InteractionOperation.InteractionOperationParam) operationData.param;

			if (operationParam.interactionType == InteractionOperation.InteractionOperationParam.InteractionType.Blessings)
			{
				if (operationData.result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success)
				{
					EvToast.show(StbSendTextActivity.this, R.string.send_blessing_success);
					UserTrackManager.uploadUserTrackOnStbText(mPreBlessingText);
					//上传用户行为数据
					UserBehaviourUtil.uploadUserBehaviour(UserBehaviourConst.UserBehaviourType.InteractionSendText);
					StbSendTextActivity.this.finish();
				}
				else
				{
					// 错误
					InteractionOperation.InteractionOperationResult appResult = (InteractionOperation.InteractionOperationResult) operationData.result;
					EvToast.show(StbSendTextActivity.this, appResult.errMsg);

					// 废弃当前绑定关系
					if (appResult.errCode == StbUtil.ERR_ID_ERROR_BIND_CODE)
					{
						// A bind-code error adds a second toast after the server message and
						// clears the stored binding, so the next send attempt brings up the bind
						// prompt.
						EvToast.show(StbSendTextActivity.this, StbSendTextActivity.this.getResources().getText(R.string.em_error_bindcode), Toast.LENGTH_SHORT);
						clearBindStatusAndRefresh();
					}
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stb_send_text);
		initTopView();
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The listener is registered only between onResume and onPause, so D854 replies that
		// arrive while the page is paused are not logged.
		DataProxy.getInstance().addDataEventListener(mDataListener);
		StatisticLog.onPageStart("发文字页面");
		StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_BROWSE);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		StatisticLog.onPageEnd("发文字页面");
	}

	private void initTopView()
	{
		KTVAppTopView topView = (KTVAppTopView) findViewById(R.id.top_view);
		topView.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StbSendTextActivity.this.finish();
			}
		});
		topView.getCenterButton().setText("发文字");
		topView.getRightButton().setText("发送");
		topView.getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendBlessing();
			}
		});

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topView.getLayoutParams();
		// The top view's height is replaced by the density-scaled value, which takes effect when
		// the next layout runs.
		params.height = calcTitleRealHeight();
	}

	/**
	 * Scales the title height from the matching reference density bucket to the screen density.
	 * For example, 400 dpi falls in the 480 bucket, so a height of 120 becomes 120 * 400 / 480 =
	 * 100. At 160 dpi the bucket is 240, giving 80. Exactly 240, 320 or 480 dpi lands in the else
	 * branch and returns the height unscaled. The multiplication is done before the division so
	 * integer division does not lose precision.
	 */
	private int calcTitleRealHeight()
	{
		int picHeight = KTVTool.getPageTitleHeight(this);
		int realHeight = picHeight;
		int picDpi = 0;
		int curDpi = EvUIKit.getScreenDensityDpi();
		if (curDpi < 240)
		{
			picDpi = 240;
		}
		else if (curDpi > 240 && curDpi < 320)
		{
			picDpi = 320;
		}
		else if (curDpi > 320 && curDpi < 480)
		{
			picDpi = 480;
		}
		else if (curDpi > 480)
		{
			picDpi = 480;
		}
		else
		{
			return realHeight;
		}
		realHeight = picHeight * curDpi / picDpi;
		return realHeight;
	}

	private void initView()
	{
		TextView textMaxNum = (TextView) findViewById(R.id.text_max_num);
		textMaxNum.setText(String.valueOf(TEXT_MAX_NUM));
		mTextNum = (TextView) findViewById(R.id.text_num);
		mTextNum.setText("0");
		mBlessingEdit = (EditText) findViewById(R.id.msg_edit_text);
		mBlessingEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);  //按“发送键”发送
		mBlessingEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// IME_NULL covers the Enter key of a hardware keyboard. That path sends only on
				// ACTION_UP, so one press sends once. Every action returns true, so the editor
				// consumes them all.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL)
				{
					// 软键盘的发送键不带按键事件
					if (event == null || event.getAction() == KeyEvent.ACTION_UP)
					{
						sendBlessing();
					}
				}
				return true;
			}
		});
		mBlessingEdit.setOnClickListener(this);

		mBlessingEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				/*全选和删除都会触发这个函数，而全选是不影响输入的，此时不用添加Span；所以要区分全选和删除：after是替换字符的个数；
				 * 如果start > count,我们认为是全选或者替换，反之是删除*/
				if (start > count)
				{
					isNeedSpan = false;
				}
				else
				{
					isNeedSpan = true;
				}

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (isNeedSpan)
				{
					// Emoji spans are re-applied over the whole editable after every change,
					// unless beforeTextChanged cleared isNeedSpan.
					EmojiParser.getInstance().addEmojiSpans(s);
				}
				// The count is the raw character length, so an inserted emoji counts as the full
				// length of its value string.
				int textNum = s.length();
				if (textNum > TEXT_MAX_NUM)
				{
					mTextNum.setTextColor(Color.RED);
				}
				else
				{
					mTextNum.setTextColor(Color.BLACK);
				}
				mTextNum.setText(String.valueOf(textNum));
			}
		});

		mTextTemplateBtn = (Button) findViewById(R.id.text_template_btn);
		mTextTemplateBtn.setOnClickListener(this);

		mEmojiViewBtn = findViewById(R.id.emoji_btn);
		// The emoji button is hidden when the box state reports no emoji support, so the emoji
		// branch of onClick is never reached.
		if (checkSendEmojiEnable())
		{
			mEmojiViewBtn.setOnClickListener(this);
			mEmojiViewBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			mEmojiViewBtn.setVisibility(View.GONE);
		}

		mBottomPanel = (ViewFlipper) findViewById(R.id.bottom_panel);
		// Initial state: the panel is visible on its first child, the template button shows the
		// keyboard icon, and mPreSelectedBtn points to it. A second tap on it therefore closes the
		// panel.
		mTextTemplateBtn.setBackgroundResource(R.drawable.btn_keyboard);
		mPreSelectedBtn = mTextTemplateBtn;
		showBottomPanel();

		mTextTemplateList = (ListView) findViewById(R.id.text_template_list);
		mTextTemplateList.setAdapter(new InteractionUtil.TextTemplatListAdapter(this, R.array.blessing_text_template));
		mTextTemplateList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				TextView textView = (TextView) arg1;
				CharSequence text = textView.getText();
				// Templates are always appended at the end whatever the cursor position, and the
				// cursor is moved to the end.
				mBlessingEdit.append(text);
				mBlessingEdit.setSelection(mBlessingEdit.getText().length());
				hideBottomPanel();
				showInputMethod();
				mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
				// arg2 is the zero-based list position; the statistics label is one-based, so the
				// first template is reported as 1.
				onWordsEvent("祝福语模板" + (arg2 + 1));
			}
		});

		mEmojiView = (EmojiView) findViewById(R.id.emoji_view);
		mEmojiView.setOnItemClickListener(new EmojiView.OnItemClickListener()
		{
			@Override
			public void onDelete()
			{
				// Deletion is emulated by sending a delete key event to the editor rather than by
				// editing the text directly.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DEL);
				mBlessingEdit.dispatchKeyEvent(keyEvent);
			}

			@Override
			public void onClick(EmojiParser.Emoji clickedEmoji)
			{
				// The emoji value is inserted at the cursor into a copy of the text, and the
				// copy's length is checked before anything changes.
				int selectedIndex = mBlessingEdit.getSelectionStart();
				StringBuilder stringBuilder = new StringBuilder(mBlessingEdit.getText());
				int startEdge = selectedIndex;
				stringBuilder.insert(startEdge, clickedEmoji.getValue());
				//判断字符数
				if (stringBuilder.length() <= 36)
				{
					// Only accepted when the result is at most 36 characters. For example, 30
					// characters plus a 4-character value gives 34 and is accepted, while 34 + 4 =
					// 38 leaves the text unchanged. setText runs the TextWatcher again, which
					// re-applies spans, and the cursor is then placed just after the inserted
					// value.
					mBlessingEdit.setText(stringBuilder.toString());
					mBlessingEdit.setSelection(startEdge + clickedEmoji.getValue().length());
					onFaceEvent(clickedEmoji.getName());
				}
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		// Any click, including a tap on the edit box, first requires a bound room; otherwise the
		// bind prompt appears and the click is dropped.
		if (!checkBindStatus(true))
		{
			return;
		}

		if (v == mBlessingEdit)
		{
			mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
			mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
			hideBottomPanel();
			StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_INPUT);
		}
		else if (v == mTextTemplateBtn)
		{
			// Three cases follow. If the panel is hidden, the templates open. If the templates
			// were opened last, the panel closes and the keyboard returns. If the emoji grid is
			// showing, the flipper switches to the templates without hiding the panel.
			if (mBottomPanel.getVisibility() == View.GONE)
			{
				mTextTemplateBtn.setBackgroundResource(R.drawable.btn_keyboard);
				onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_TEXTTEMPLATE);
				hideInputMethod();
				mBottomPanel.setDisplayedChild(TEXT_TEMPLATE_INDEX);
				showBottomPanel();
				StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_TEMPLATE);
			}
			else if (mPreSelectedBtn == mTextTemplateBtn)
			{
				mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
				hideBottomPanel();
				showInputMethod();
				StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_INPUT);
			}
			else
			{
				onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_TEXTTEMPLATE);
				mTextTemplateBtn.setBackgroundResource(R.drawable.btn_keyboard);
				mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
				mBottomPanel.setDisplayedChild(TEXT_TEMPLATE_INDEX);
				StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_TEMPLATE);
			}
			mPreSelectedBtn = (Button) v;
		}
		else if (v == mEmojiViewBtn)
		{
			// Same three-way toggle as the template button, but on the emoji child.
			if (mBottomPanel.getVisibility() == View.GONE)
			{
				mEmojiViewBtn.setBackgroundResource(R.drawable.btn_keyboard);
				hideInputMethod();
				onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_EMOJI);
				mBottomPanel.setDisplayedChild(EMOJI_VIEW_INDEX);
				showBottomPanel();
				StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_EMOJI);
			}
			else if (mPreSelectedBtn == mEmojiViewBtn)
			{
				mEmojiViewBtn.setBackgroundResource(R.drawable.bg_btn_emoji);
				hideBottomPanel();
				showInputMethod();
				StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_INPUT);
			}
			else
			{
				onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_EMOJI);
				mEmojiViewBtn.setBackgroundResource(R.drawable.btn_keyboard);
				mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
				mBottomPanel.setDisplayedChild(EMOJI_VIEW_INDEX);
				StatisticLog.onRemoteControlSendWordPageClickEvent(this,	StatisticLog.REMOTE_SENDWORK_PAGE_CLICK_TYPE_EMOJI);
			}
			mPreSelectedBtn = (Button) v;
		}
	}

	private void sendBlessing()
	{
		String blessingText = mBlessingEdit.getText().toString();
		// Validation runs before the panel and keyboard are touched, so a rejected send leaves the
		// screen as it was.
		if (blessingText == null || blessingText.length() == 0)
		{
			EvToast.show(this, "不能没有内容噢");
			return;
		}
		else if (blessingText.length() > TEXT_MAX_NUM)
		{
			EvToast.show(this, "超出字数啦", Toast.LENGTH_LONG);
			return;
		}
		hideBottomPanel();
		hideInputMethod();
		mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);

		// The bind check comes after the panel and keyboard are hidden, so the prompt appears over
		// a collapsed screen.
		if (!checkBindStatus(true))
		{
			return;
		}

		EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
		observer.onFinishListener = mOnFinishListener;

		InteractionOperation.InteractionOperationParam param = new InteractionOperation.InteractionOperationParam(InteractionOperation.InteractionOperationParam.InteractionType.Blessings);
		param.blessingsText = blessingText;

		// The send result is delivered to mOnFinishListener through the observer.
		InteractionOperation.getInstance().start(param, observer);
		//记录发文字内容，在mOnFinishListener中使用，供数据中心统计上传
		mPreBlessingText = blessingText;
		//数据中心上传
		if (EvAppState.getInstance().getCustomerState().isLogin())
		{
			uploadContentToDC(blessingText);
		}
	}

	private void hideBottomPanel()
	{
		// Both button icons are reset along with hiding the panel, so no button keeps the keyboard
		// icon once the panel is gone.
		if (mBottomPanel != null)
		{
			mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
			mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
			mBottomPanel.setVisibility(View.GONE);
		}
	}

	private void showBottomPanel()
	{
		mBottomPanel.setVisibility(View.VISIBLE);
	}

	private void showInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mBlessingEdit, 0);
	}

	private void hideInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mBlessingEdit.getWindowToken(), 0); //隐藏键盘
	}

	private boolean checkSendEmojiEnable()
	{
		return EvAppState.getInstance().getStbState().isEmojiSupported();
	}

	// ------------------Tip
	private boolean checkBindStatus(boolean showMsgBoxEnable)
	{
		boolean bindEnable = false;
		// Sending counts as allowed only when a room is bound and no demo is showing. The message
		// box is built only when the caller asks for it.
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
		{
			bindEnable = true;
		}
		else if (showMsgBoxEnable)
		{
			AppMessageBox mb = new AppMessageBox(this);
			mb.setTitleText("提示");
			mb.setContentText("请先绑定包厢");
			mb.addButton("取消", new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});

			mb.addButton("扫描二维码", new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 处理扫码点击事件
					KTVTool.JumpToQrcodeScanPage(StbSendTextActivity.this, CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);

				}
			});

			mb.setAniShow(null);
			mb.setAniHide(null);
			mb.show();
		}
		return bindEnable;
	}

	private void clearBindStatusAndRefresh()
	{
		KTVTool.clearBindStatus();
	}

	private void onFaceEvent(String optType)
	{
		// Statistics events are suppressed in demo mode. The same guard is used in onWordsEvent
		// and onClickEvent.
		if (!EvAppState.getInstance().getStbState().isDemoShowing())
		{
			StatisticLog.onInteractionFaceEvent(this, optType);
		}
	}

	private void onWordsEvent(String optType)
	{
		if (!EvAppState.getInstance().getStbState().isDemoShowing())
		{
			StatisticLog.onInteractionWordsEvent(this, optType);
		}
	}

	private void onClickEvent(String optType)
	{
		if (!EvAppState.getInstance().getStbState().isDemoShowing())
		{
			StatisticLog.onInteractionClickEvent(this, optType);
		}
	}

	/**
	 * 上传文字内容给数据中心的动态
	 * @param content 动态内容
	 */

	private void uploadContentToDC(String content)
	{
		// Null or empty content sends no request.
		if (content == null || content.isEmpty())
		{
			return;
		}
		RequestParam param = new RequestParam();

		// This message ID is the one mDataListener filters replies on.
		param.mMsgID = "D854";
		param.mRequestMap.put("content", content);

		String companycode = EvAppState.getInstance().getStbState().getCompanyCode();
		param.mRequestMap.put("companycode", companycode);

		param.mRequestMap.put("dynamictype", "9");

		String bindcode = EvAppState.getInstance().getStbState().getRoomBindCode();
		param.mRequestMap.put("bindcode", bindcode);

		DataProxy.getInstance().requestData(param);
	}

	private IDataListener mDataListener = new IDataListener()
	{
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
		{
			// Replies without a message ID, or for other IDs, are ignored. For D854 the outcome is
			// only logged and the UI is not changed.
			if (recvInfo != null && recvInfo.mMsgID != null)
			{
				if (recvInfo.mMsgID.equals("D854"))
				{
					EvLog.w("ktvdev", "nErrorCode = " + nErrorCode + ",mErrorMsg:" + recvInfo.mErrorMsg);
					if (nErrorCode == 0)
					{
						// 文字发送成功
						EvLog.w("ktvdev", "stbSendTextActivity:发送成功");
					}
					else
					{
						// 文字发送失败
						EvLog.w("ktvdev", "stbSendTextActivity:发送失败");
					}

				}
			}
		}
	};
}
