/*
 * Builds and drives a remote-control panel that sends playback, volume, sound-effect, text and
 * picture commands to a bound set-top box. The constructor keeps weak references to the owning
 * page, its context and controller, then inflates the layout once and points most buttons at the
 * shared onClick dispatcher. Button clicks go through checkBindStatus and start
 * InteractionOperation requests; shakes start them directly. Every request reports back to one
 * finish listener, which re-enables shaking, restores failed blessing text and clears the binding
 * on a bind-code error. The host calls onResume and onPause around visibility, which register the
 * room-close listener, start or stop the shake sensor and switch between the standard and
 * local-network layouts. A bottom panel holding text templates, emoji and extra actions is
 * inflated from a ViewStub on first use.
 */
package com.cynonex.MobileKTV.Stb.Interaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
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
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.MobileKTV.game.DiceGame.EvGameDicePage;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.EmojiParser;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.MobileKTV.view.EmojiView;
import com.cynonex.common.ImagePicker.ImagePickerActivity;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam.InteractionType;
import com.cynonex.common.Operation.InteractionOperation.InteractionOperation.InteractionOperationResult;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserBehaviourConst.UserBehaviourType;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.net.NetState;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStbState;
import com.cynonex.common.utils.ShakeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class InteractionView implements View.OnClickListener {

	private static final String TAG = InteractionView.class.getSimpleName();
	private static final boolean LOCAL_LOGV = true;

	private static final boolean SAVE_STB_PIC_ENABLE = true;
	/**
	 * Drum and cabasa each have a prompt threshold that starts at 5 and grows by one after each
	 * prompt, up to 10. The first shake prompt shows on the 5th click, the next after 6 more
	 * clicks, and from then on after every 10 clicks.
	 */
	private static final int MIN_COUNT_FOR_SHAKE_PROMPT = 5;
	private static final int MAX_COUNT_FOR_SHAKE_PROMPT = 10;
	private int mDrumCountForShakePrompt = MIN_COUNT_FOR_SHAKE_PROMPT;
	private int mCabasaCountForShakePrompt = MIN_COUNT_FOR_SHAKE_PROMPT;

	/**
	 * Child indices of mCheerViewFlipper, chosen by checkSwitchView from the set-top box network
	 * mode.
	 */
	private static final int LAYOUT_CHEER_STANDARD = 0;
	private static final int LAYOUT_CHEER_LOCAL_NETWORK = 1;
	/**
	 * Child positions inside the bottom panel ViewFlipper; they must match the order of the
	 * children in the inflated stub layout.
	 */
	private static final int TEXT_TEMPLATE_INDEX = 0;
	private static final int EMOJI_VIEW_INDEX = 1;
	private static final int MORE_INDEX = 2;


	/**
	 * Stays null until initBottomPanel inflates the stub. hideBottomPanel checks for null, and the
	 * paths that show the panel call initBottomPanel first.
	 */
	private ViewFlipper mBottomPanel;
	private ViewFlipper mCheerViewFlipper;
	// 自定义祝福语/短信息发送/更多
	private LinearLayout mBlessingLayout;
	private Button mTextTemplateBtn;
	private Button mMoreBtn;

	private ListView mTextTemplateList;

	private Button mSendBlessBtn = null;
	/**
	 * The template or More button that last opened or switched the bottom panel. Clicking the same
	 * button again closes the panel instead of switching pages.
	 */
	private Button mPreSelectedBtn;
	private View mTakePicBtn;
	private View mPicBtn;
	private View mTouziBtn;
	
	private EditText mBlessingEdit;
	// 摇一摇触发操作后关闭，操作结束后再打开，避免重复提交
	private boolean mShakeEnable = true;
	private ShakeListener mShakeListener;

	private Button mCutSong, mReSong, mMuteSwitch, mPausePlaySwitch, mOriAccSwitch;
	private Button mMicVolumeIncrease, mMicVolumeDecrease, mMusicVolumeIncrease, mMusicVolumeDecrease;
	private Button mCheer, mCheerLocalNetwork;					// 只显示两个，要不就标准版，要不就局限网
	private Button mBooing, mBooingLocalNetwork;				// 同
	private Button mDrum, mCabasa;
	/**
	 * Counters toward the next shake prompt. They reset when a prompt is shown, and also when a
	 * drum or cabasa command is refused because no room is bound.
	 */
	private int mDrumClickCount;
	private int mCabasaClickCount;

	// 自定义祝福语相关变量
	private String mPreBlessingText;

	/**
	 * Held weakly so this helper does not keep the page, its context or the controller reachable
	 * by itself.
	 */
	private WeakReference<Context> mContextReference = null;
	private WeakReference<AppPage> mOwnerPageReference = null;
	private WeakReference<EvPageControllerBase> mCtrler = null;

	/**
	 * Root view handed to the host through getViewLayout; null until init has run.
	 */
	private LinearLayout mViewLayout = null;
	private LinearLayout mMainLayout;


	// 标记是否resume过
	private boolean mIsResume = false;
	// 机顶盒当前是否为TCP网络模式
	private boolean mIsStbNetType_TCP = true;
	/**
	 * True while no layout is built. init and unInit each flip it, so each runs its body only once
	 * per build/teardown cycle.
	 */
	private boolean mInitEnable = true;

	/**
	 * Written in beforeTextChanged and read in afterTextChanged of the same edit to decide whether
	 * emoji spans are re-applied.
	 */
	private boolean isNeedSpan;
	private EmojiView mEmojiView;
	private View mEmojiViewBtn;

	/**
	 * Most recent picture upload task; each upload replaces it.
	 */
	private InteractionUtil.UploadPictureTask mUploadPicTask;
	
	/**
	 * The references must be set before init, because initPageView inflates with the stored
	 * context. With a null page it logs and returns before init, so no layout is built and
	 * getViewLayout returns null.
	 */
	public InteractionView(AppPage page) {
		if (page == null) {
			EvLog.w(TAG, "param error!!!");
			return;
		}

		mOwnerPageReference = new WeakReference<AppPage>(page);
		mContextReference = new WeakReference<Context>(page.getContext());
		mCtrler = new WeakReference<EvPageControllerBase>(page.getOwnerController());

		init();
	}

	/**
	 * Inflates only on the first call or the first call after unInit.
	 */
	public void init() {
		if (mInitEnable) {
			mInitEnable = false;
			initPageView();
		}
	}

	/**
	 * Stops pending operations through onDestory and empties the old root. A later init inflates a
	 * fresh mViewLayout rather than reusing this one.
	 */
	public void unInit() {
		if (!mInitEnable) {
			mInitEnable = true;

			onDestory();

			mViewLayout.removeAllViews();
		}
	}

	public void onCreate() {

	}

	/**
	 * Shows the root, starts page statistics, closes the bottom panel, registers for room-close
	 * events, focuses the editor and reapplies the network-mode layout. clearBindStatusAndRefresh
	 * calls it again to reset the screen after a binding is dropped.
	 */
	public void onResume(boolean forceRefreshEnable) {
		mViewLayout.setVisibility(View.VISIBLE);

		mIsResume = true;
		StatisticLog.onPageStart("点歌->遥控");

		hideBottomPanel();

		// While registered, a room closed on the set-top box side reaches
		// m_onCloseBindedRoomListener. onPause and onDestory clear the registration again.
		EvAppState.getInstance().getStbState().setIOnCloseInteractionPageListener(m_onCloseBindedRoomListener);

		// 切换到遥控板，获取焦点
		mBlessingEdit.requestFocus();

		checkSwitchView();
	}

	/**
	 * Mirrors onResume: it unregisters, disables and stops the shake sensor, and stops interaction
	 * operations tied to this view. Page statistics end only if onResume ran since the last pause,
	 * so repeated pauses do not log an unmatched page end.
	 */
	public void onPause() {
		EvAppState.getInstance().getStbState().setIOnCloseInteractionPageListener(null);
		mShakeEnable = false;
		mShakeListener.stop();
		InteractionOperation.getInstance().stop(this);

		if (mIsResume) {
			StatisticLog.onPageEnd("点歌->遥控");
		}

		hideInputMethod();

		mIsResume = false;
	}

	public void onDestory() {
		EvAppState.getInstance().getStbState().setIOnCloseInteractionPageListener(null);
		InteractionOperation.getInstance().stop(this);
	}

	/**
	 * Compares the cached network mode with the current set-top box state. Example: the cache
	 * holds TCP, and the state now reports non-TCP. The cache flips, the blessing row is hidden,
	 * the local-network cheer child is shown and shaking stops. When the mode is unchanged, only
	 * the shake sensor state is reapplied, which matters because onPause stopped it. In that case
	 * the views keep whatever state they already have, which on first use is the inflated default.
	 */
	public void checkSwitchView() {
		boolean tmpIsTcpType = EvAppState.getInstance().getStbState().isStbNetType_TCP();
		if (mIsStbNetType_TCP == tmpIsTcpType) {
			if (!mIsStbNetType_TCP) {
				mShakeEnable = false;
				mShakeListener.stop();
			} else {
				mShakeEnable = true;
				mShakeListener.start();
			}
		} else {
			mIsStbNetType_TCP = tmpIsTcpType;
			if (!mIsStbNetType_TCP) {
				mShakeEnable = false;
				mShakeListener.stop();
				mBlessingLayout.setVisibility(View.GONE);
				mCheerViewFlipper.setDisplayedChild(LAYOUT_CHEER_LOCAL_NETWORK);
			} else {
				mBlessingLayout.setVisibility(View.VISIBLE);
				mCheerViewFlipper.setDisplayedChild(LAYOUT_CHEER_STANDARD);
				mShakeEnable = true;
				mShakeListener.start();
			}
		}
	}

	public View getViewLayout() {
		return mViewLayout;
	}

	/**
	 * Inflated without a parent, so the host must attach the returned root itself.
	 */
	@SuppressLint("NewApi")
	private void initPageView() {

		mViewLayout = (LinearLayout)View.inflate(mContextReference.get(), R.layout.interaction_page, null);

		mMainLayout = (LinearLayout)mViewLayout.findViewById(R.id.main_layout);
		mMainLayout.setOnClickListener(this);

		mCutSong = (Button)mViewLayout.findViewById(R.id.cut_song);
		mCutSong.setOnClickListener(this);

		mReSong = (Button)mViewLayout.findViewById(R.id.resong);
		mReSong.setOnClickListener(this);

		mMuteSwitch = (Button)mViewLayout.findViewById(R.id.mute);
		mMuteSwitch.setOnClickListener(this);

		mPausePlaySwitch = (Button)mViewLayout.findViewById(R.id.pause_play);
		mPausePlaySwitch.setOnClickListener(this);

		mOriAccSwitch = (Button)mViewLayout.findViewById(R.id.ori_acc);
		mOriAccSwitch.setOnClickListener(this);

		mMicVolumeDecrease = (Button)mViewLayout.findViewById(R.id.mic_volume_decrease);
		mMicVolumeDecrease.setOnClickListener(this);

		mMicVolumeIncrease = (Button)mViewLayout.findViewById(R.id.mic_volume_increase);
		mMicVolumeIncrease.setOnClickListener(this);

		mMusicVolumeDecrease = (Button)mViewLayout.findViewById(R.id.music_volume_decrease);
		mMusicVolumeDecrease.setOnClickListener(this);

		mMusicVolumeIncrease = (Button)mViewLayout.findViewById(R.id.music_volume_increase);
		mMusicVolumeIncrease.setOnClickListener(this);

		mCheerViewFlipper = (ViewFlipper)mViewLayout.findViewById(R.id.cheer_view_flipper);
		mCheer = (Button)mViewLayout.findViewById(R.id.cheer);
		mCheer.setOnClickListener(this);

		mCheerLocalNetwork = (Button)mViewLayout.findViewById(R.id.cheer_local_network);
		mCheerLocalNetwork.setOnClickListener(this);

		mBooing = (Button)mViewLayout.findViewById(R.id.booing);
		mBooing.setOnClickListener(this);
		
		mBooingLocalNetwork = (Button)mViewLayout.findViewById(R.id.booing_local_network);
		mBooingLocalNetwork.setOnClickListener(this);

		mDrum = (Button)mViewLayout.findViewById(R.id.drum);
		mDrum.setOnClickListener(this);

		mCabasa = (Button)mViewLayout.findViewById(R.id.cabasa);
		mCabasa.setOnClickListener(this);

		mTextTemplateBtn = (Button)mViewLayout.findViewById(R.id.text_template_btn);
		mTextTemplateBtn.setOnClickListener(this);

		mMoreBtn = (Button)mViewLayout.findViewById(R.id.more_btn);
		// checkMoreBtnEnable returns true, so the More button is shown and wired.
		if (checkMoreBtnEnable()) {
			mMoreBtn.setOnClickListener(this);
			mMoreBtn.setVisibility(View.VISIBLE);
		} else {
			mMoreBtn.setVisibility(View.GONE);
		}

		mBlessingLayout = (LinearLayout)mViewLayout.findViewById(R.id.blessing_layout);
		// 自定义祝福语
		mBlessingEdit = (EditText)mViewLayout.findViewById(R.id.msg_edit_text);
		mBlessingEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mBlessingEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The hardware Enter key reports IME_ACTION_UNSPECIFIED together with a KeyEvent.
				// Acting only on ACTION_UP, or on a null event, keeps one press from sending twice
				// on key down and key up. Returning true consumes the action so the editor does no
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// 软键盘的动作键不带按键事件
					if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
						sendBlessing();
					}
				}
				return true;
			}
		});
		mBlessingEdit.setOnClickListener(this);
		mBlessingEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// start is where the change begins and count is how many characters it replaces.
				// Normal typing at position 5 gives start 5 and count 0, so no span pass runs. A
				// setText over 10 characters gives start 0 and count 10, so spans are re-applied.
				// Template fills, emoji inserts and restored text all go through setText.
				if (start > count) {
					isNeedSpan = false;
				} else {
					isNeedSpan = true;
				}
				EvLog.v(TAG, "isNeedSpan = " + isNeedSpan);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isNeedSpan) {
					EmojiParser.getInstance().addEmojiSpans(s);
				}
			}});
		mSendBlessBtn = (Button)mViewLayout.findViewById(R.id.send_btn);
		mSendBlessBtn.setTextColor(KTVTool.createColorStateList(Color.rgb(68, 68, 68),Color.rgb(255, 85, 0),
				Color.rgb(255, 85, 0),Color.rgb(255, 85, 0)));
		mSendBlessBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBlessing();
			}
		});

		// Created here but not started; checkSwitchView starts it only in TCP mode.
		mShakeListener = new ShakeListener(mContextReference.get());
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Clearing mShakeEnable right after firing allows only one shake command in
				// flight; m_onClickFinishListener sets it back. Unlike button clicks, this path
				// starts the operation without checkBindStatus.
				if(EvAppState.getInstance().getStbState().isDemoShowing())return;				// 摇一摇时：没绑定包厢，不显示
				if(!mShakeEnable) return;
				onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_SHAKE);
				mShakeEnable = false;
				EvOperationObserver observer = new EvOperationObserver();
				observer.setOwner(mOwnerPageReference.get());
				observer.onFinishListener = m_onClickFinishListener;
				// A shake sends the instrument that was selected by its last click. If neither is
				// selected, nothing starts, and mShakeEnable stays false until a finish callback
				// or checkSwitchView sets it back.
				if (mDrum.isSelected()) {
					InteractionOperation.getInstance().start(new InteractionOperationParam(InteractionType.Drum),observer);
				}else if (mCabasa.isSelected()) {
					InteractionOperation.getInstance().start(new InteractionOperationParam(InteractionType.Cabasa),observer);
				}

			}
		});
	}

	/**
	 * Works in two passes. The first handles panel navigation and the drum/cabasa selection, and
	 * its early returns end the whole click. The second builds an observer and maps the clicked
	 * view to an InteractionType command.
	 */
	@Override
	public void onClick(View v) {
		// Tapping empty space closes an open bottom panel, otherwise it hides the keyboard. In
		// both cases the template icon goes back to its default.
		if (v == mMainLayout) {
			if (mBottomPanel != null && mBottomPanel.getVisibility() == View.VISIBLE) {
				hideBottomPanel();
			} else {
				hideInputMethod();
			}
			mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
		} else if (v == mTextTemplateBtn) {
			if (!checkBindStatus(true)) {
				return;
			}

			initBottomPanel();

			// With the panel closed, this opens it on the template page and swaps the icon to a
			// keyboard, so the next tap on it returns to typing.
			if (mBottomPanel.getVisibility() == View.GONE) {
				((Button)v).setBackgroundResource(R.drawable.btn_keyboard);

				int pageIndex = TEXT_TEMPLATE_INDEX;
				if (v == mTextTemplateBtn) {
					pageIndex = TEXT_TEMPLATE_INDEX;
					onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_TEXTTEMPLATE);
				}
				hideInputMethod();
				mBottomPanel.setDisplayedChild(pageIndex);

				showBottomPanel();
			} else {
				// With the panel open, the same button closes it and brings the keyboard back. If
				// More opened it, the click switches the page to the templates instead.
				if (mPreSelectedBtn == v) {
					if (v == mTextTemplateBtn) {
						mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
					}
					hideBottomPanel();
					showInputMethod();
				} else {
					int pageIndex = TEXT_TEMPLATE_INDEX;
					if (v == mTextTemplateBtn) {
						onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_TEXTTEMPLATE);
						pageIndex = TEXT_TEMPLATE_INDEX;
						
						mTextTemplateBtn.setBackgroundResource(R.drawable.btn_keyboard);
					}
					mBottomPanel.setDisplayedChild(pageIndex);
				}
			}
			mPreSelectedBtn = (Button)v;
		} else if (v == mMoreBtn) {
			if (!checkBindStatus(true)) {
				return;
			}

			initBottomPanel();

			if (mBottomPanel.getVisibility() == View.GONE) {
				hideInputMethod();

				onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_MORE);
				mBottomPanel.setDisplayedChild(MORE_INDEX);

				showBottomPanel();
			} else {
				// A second click on More closes the panel but, unlike the template button, does
				// not reopen the keyboard.
				if (mPreSelectedBtn == v) {
					hideBottomPanel();
				} else {
					mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
					mBottomPanel.setDisplayedChild(MORE_INDEX);
				}
			}
			mPreSelectedBtn = (Button)v;
		} else if (v == mEmojiViewBtn) {
			// The statistic is recorded before the support check, so clicks on boxes without emoji
			// support are still counted.
			onMoreEvent(InteractionUtil.INTERACTION_CLICK_TYPE_EMOJI);
			if (!checkSendEmojiEnable()) {
				return;
			}

			mBottomPanel.setDisplayedChild(EMOJI_VIEW_INDEX);
		} else if (v == mTakePicBtn) {
			onMoreEvent(InteractionUtil.INTERACTION_MORE_TYPE_PHOTOGRAPH);
			if (!checkSendPicEnable()) {
				return;
			}
			// Both picker buttons launch ImagePickerActivity with the same flags and differ only
			// in typeSelection. The callback matches request code 1000 and decodes the returned
			// byte array. It does nothing when the data or the byte extra is null.
			Intent intent = new Intent(mOwnerPageReference.get().getOwnerController(), ImagePickerActivity.class);
			intent.putExtra("needClip", false);
			intent.putExtra("needFilter", true);
			intent.putExtra("typeSelection", 1);
			mOwnerPageReference.get().startActivityForResult(intent, 1000, 
					new EvPageControllerBase.OnPageControllerResultListener() {
				@Override
				public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
					switch (requestCode) {
					case 1000:
						byte[] bitmapByte = data != null ? data.getByteArrayExtra("resultOrNull") : null;
						if (bitmapByte != null) {
							onPickImageResult(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length));
						}
						break;
					}
				}
			});
		} else if (v == mPicBtn) {
			onMoreEvent(InteractionUtil.INTERACTION_MORE_TYPE_FROM_PHOTO);
			if (!checkSendPicEnable()) {
				return;
			}

			Intent intent = new Intent(mOwnerPageReference.get().getOwnerController(), ImagePickerActivity.class);
			intent.putExtra("needClip", false);
			intent.putExtra("needFilter", true);
			intent.putExtra("typeSelection", 2);
			mOwnerPageReference.get().startActivityForResult(intent, 1000, 
					new EvPageControllerBase.OnPageControllerResultListener() {
				@Override
				public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
					switch (requestCode) {
					case 1000:
						byte[] bitmapByte = data != null ? data.getByteArrayExtra("resultOrNull") : null;
						if (bitmapByte != null) {
							onPickImageResult(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length));
						}
						break;
					}
				}
			});
		} else if (v == mTouziBtn) {
			onMoreEvent(InteractionUtil.INTERACTION_MORE_TYPE_TOUZI);
			// In demo mode the dice game is refused with a toast. Otherwise it opens on the same
			// tab index as the owning page and the panel closes.
			if(EvAppState.getInstance().getStbState().isDemoShowing()) {
				EvToast.show(mContextReference.get(), mContextReference.get().getResources().getString(R.string.em_bindroom_first));
				return;
			}
			mCtrler.get().requestCreate(EvGameDicePage.class, new EvPage.EvPageParam(mOwnerPageReference.get().getTabIndex()));
			hideBottomPanel();
		} else if (v == mBlessingEdit) {
			mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
			hideBottomPanel();
		}

		// Any click other than drum or cabasa clears both selections, so a following shake sends
		// nothing. Clicking one instrument selects it and deselects the other, then counts toward
		// its shake prompt.
		if (v != mDrum && v != mCabasa) {
			mDrum.setSelected(false);
			mCabasa.setSelected(false);
		}else if (v == mDrum) {
			mDrum.setSelected(true);
			mCabasa.setSelected(false);
			mDrumClickCount ++;
			if (mDrumClickCount >= mDrumCountForShakePrompt) {
				mDrumClickCount = 0;
				EvToast.show(mContextReference.get(), R.string.drum_shake_prompt, Toast.LENGTH_SHORT);
				// The threshold growth stops at MAX_COUNT_FOR_SHAKE_PROMPT, so from then on the
				// prompt repeats every 10 clicks.
				if (mDrumCountForShakePrompt < MAX_COUNT_FOR_SHAKE_PROMPT) {
					mDrumCountForShakePrompt++;
				}
			}
		}else if (v == mCabasa) {
			mCabasa.setSelected(true);
			mDrum.setSelected(false);
			mCabasaClickCount ++;
			if (mCabasaClickCount >= mCabasaCountForShakePrompt) {
				mCabasaClickCount = 0;
				EvToast.show(mContextReference.get(), R.string.cabasa_shake_prompt, Toast.LENGTH_SHORT);
				if (mCabasaCountForShakePrompt < MAX_COUNT_FOR_SHAKE_PROMPT) {
					mCabasaCountForShakePrompt++;
				}
			}
		}

		// Built for every click but used only by the command branches below. It is final so the
		// cut-song dialog can use it after this method returns.
		final EvOperationObserver observer = new EvOperationObserver();
		observer.setOwner(mOwnerPageReference.get());
		observer.onFinishListener = m_onClickFinishListener;

		if (v == mPausePlaySwitch) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_PLAYPAUSE);
			handleInteractionOption(InteractionType.PausePlaySwitch, observer);
		} else if (v == mOriAccSwitch) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_YUANBANCHANG);
			handleInteractionOption(InteractionType.OriAccSwitch, observer);
		} else if (v == mCutSong) {
			// Skipping the song asks for confirmation first. handleInteractionOption checks the
			// binding again when the user confirms, because the dialog can stay open while the
			// binding changes.
			if (checkBindStatus(true)) {
				onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_CUTSONG);
			AppMessageBox mb = 	new AppMessageBox(mContextReference.get());
			mb.setTitleText("提示");
			mb.setContentText("是否切换到下一首歌曲？");
			mb.addButton("取消", new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
			mb.addButton("切歌", new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	handleInteractionOption(InteractionType.SkipSong, observer);
	            }
	        });
			mb.show();
			}
		} else if (v == mReSong) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_RESONG);
			handleInteractionOption(InteractionType.ReSong, observer);
		} else if (v == mMuteSwitch) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_MUTE);
			handleInteractionOption(InteractionType.MuteSwitch, observer);
		} else if (v == mMicVolumeIncrease) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_MICADD);
			handleInteractionOption(InteractionType.MicVolumeInc, observer);
		} else if (v == mMicVolumeDecrease) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_MICDEC);
			handleInteractionOption(InteractionType.MicVolumeDec, observer);
		} else if (v == mMusicVolumeIncrease) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_MUSICADD);
			handleInteractionOption(InteractionType.MusicVolumeInc, observer);
		} else if (v == mMusicVolumeDecrease) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_MUSICDEC);
			handleInteractionOption(InteractionType.MusicVolumeDec, observer);
		} else if (v == mCheer || v == mCheerLocalNetwork) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_CHEER);
			handleInteractionOption(InteractionType.Cheer, observer);
		} else if (v == mBooing || v == mBooingLocalNetwork) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_BOOING);
			handleInteractionOption(InteractionType.Booing, observer);
		} else if (v == mDrum) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_DRUM);
			handleInteractionOption(InteractionType.Drum, observer);
		} else if (v == mCabasa) {
			onClickEvent(InteractionUtil.INTERACTION_CLICK_TYPE_CABASA);
			handleInteractionOption(InteractionType.Cabasa, observer);
		}
	}
	
	// 已绑定包厢且不在演示状态时返回true，否则按需弹框提示绑定
	private boolean checkBindStatus(boolean showMsgBoxEnable) {
		// A bound room counts only outside demo mode. Both conditions are read from the shared
		// set-top box state on each call.
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
			return true;
		} else if (showMsgBoxEnable) {
			AppMessageBox mb = 	new AppMessageBox(mContextReference.get());
			mb.setTitleText("提示");
			mb.setContentText("请先绑定包厢");
			mb.addButton("取消", new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
			mb.addButton("扫描二维码", new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Opens the QR scan page for all supported code types, with the controller
	            	// cast to an Activity.
	            	KTVTool.JumpToQrcodeScanPage((Activity)mCtrler.get(),CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
	            }
	        });
			// Passing null for both animations shows and hides this prompt without animation.
			mb.setAniShow(null);
			mb.setAniHide(null);
			mb.show();
		}
		return false;
	}

	/**
	 * When no room is bound, a refused drum or cabasa loses its selection and its counter, so
	 * shakes do not send it and the prompt count starts over. Otherwise the command starts, and
	 * every type except Blessings is also reported as room play control behaviour.
	 */
	private void handleInteractionOption(InteractionType type, EvOperationObserver observer) {
		if (!checkBindStatus(true)) {
			if (type == InteractionType.Drum) {
				mDrum.setSelected(false);
				mDrumClickCount = 0;
			} else if (type == InteractionType.Cabasa) {
				mCabasa.setSelected(false);
				mCabasaClickCount = 0;
			}
		} else {
			InteractionOperation.getInstance().start(new InteractionOperationParam(type), observer);

			if (type != InteractionType.Blessings) {
				UserBehaviourUtil.uploadUserBehaviour(UserBehaviourType.RoomPlayCtrl);
			}
		}
	}

	/**
	 * The editor is cleared before any check, so an empty submission, or one made while no room is
	 * bound, leaves the editor empty. Sent text comes back only through m_onClickFinishListener
	 * when the operation fails.
	 */
	private void sendBlessing() {
		String blessingText = mBlessingEdit.getText().toString();
		TextKeyListener.clear(mBlessingEdit.getText());
		if (blessingText == null || blessingText.length() == 0) {
			EvToast.show(mContextReference.get(), "不能没有内容噢");
			return;
		}

		// 隐藏键盘和底面板
		hideBottomPanel();
		hideInputMethod();
		mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);

		if (!checkBindStatus(true)) {
			return;
		}

		EvOperationObserver observer = new EvOperationObserver();
		observer.setOwner(mOwnerPageReference.get());
		observer.onFinishListener = m_onClickFinishListener;

		InteractionOperationParam param = new InteractionOperationParam(InteractionType.Blessings);
		param.blessingsText = blessingText;
		InteractionOperation.getInstance().start(param, observer);

		// Kept so the finish listener can report the text on success or put it back in the editor
		// on failure.
		mPreBlessingText = blessingText;
	}

	/**
	 * Drops the stored binding, tells the host through the bind-code-error listener, then reruns
	 * onResume to reset the panels and the layout mode.
	 */
	private void clearBindStatusAndRefresh() {
		KTVTool.clearBindStatus();
		processBindCodeError();
		onResume(true);
	}

	/**
	 * Shared by every operation this view starts, including shakes and blessings. Shaking is
	 * re-enabled first, whatever the outcome. The param is cast to InteractionOperationParam, and
	 * on failure the result is cast to InteractionOperationResult.
	 */
	private EvOperationEventListener m_onClickFinishListener = new EvOperationEventListener() {
		@Override
		public void onEvent(EvOperationData operationData) {

			mShakeEnable = true;

			InteractionOperationParam operationParam = (InteractionOperationParam)operationData.param;

			if (operationParam.interactionType == InteractionType.Blessings) {
				if (operationData.result.resultType == EvOperationResultType.Success) {
					EvToast.show(mContextReference.get(), R.string.send_blessing_success);
					UserTrackManager.uploadUserTrackOnStbText(mPreBlessingText);
					UserBehaviourUtil.uploadUserBehaviour(UserBehaviourType.InteractionSendText);
				} else {
					// Restores the text that sendBlessing cleared and puts the cursor at its end.
					mBlessingEdit.setText(mPreBlessingText);
					mBlessingEdit.setSelection(mPreBlessingText.length());
				}
			}

			if (operationData.result.resultType != EvOperationResultType.Success) {
				InteractionOperationResult appResult = (InteractionOperationResult)operationData.result;
				EvToast.show(mContextReference.get(), appResult.errMsg);
				// On a bind-code error the generic error toast is followed by a second, specific
				// one, and then the binding is cleared and the screen refreshed.
				if(appResult.errCode == StbUtil.ERR_ID_ERROR_BIND_CODE)//bind err
				{
					EvToast.show(mContextReference.get(),mContextReference.get().getResources().getText(R.string.em_error_bindcode), Toast.LENGTH_SHORT);
					clearBindStatusAndRefresh();	
				}
			}
		}
	};
	
	/**
	 * Registered only between onResume and onPause or onDestory. A room closed from the set-top
	 * box side shows a toast and drops the local binding.
	 */
	private EvStbState.IOnCloseBindedRoomListener m_onCloseBindedRoomListener = new EvStbState.IOnCloseBindedRoomListener() {
		@Override
		public void onCloseRoom() {
			EvToast.show(mContextReference.get(),mContextReference.get().getResources().getString(R.string.em_room_closed) , Toast.LENGTH_SHORT);
			clearBindStatusAndRefresh();
		}
		
	};

	/**
	 * Called with true from showBottomPanel and with false from hideBottomPanel.
	 */
	public interface OnBottomPanelVisibleChangedListener {
		public void onBottomPanelVisibleChanged(boolean visible);
	}

	/**
	 * Its onGet value is cast to Integer in showBottomPanel, so it must return an Integer pixel
	 * height.
	 */
	private CustomListeners.IOnGetValueListener mOnGetBottomViewHeightListener = null;

	public void setOnGetBottomViewHeightListener(CustomListeners.IOnGetValueListener listener) {
		mOnGetBottomViewHeightListener = listener;
	}

	private OnBottomPanelVisibleChangedListener mOnBottomPanelVisibleChangedListener;

	public void setOnBottomPanelVisibleChangedListener(OnBottomPanelVisibleChangedListener listener) {
		mOnBottomPanelVisibleChangedListener = listener;
	}

	/**
	 * Does nothing until the panel has been inflated. It removes the shift added by
	 * showBottomPanel and returns the emoji grid to its first page.
	 */
	private void hideBottomPanel() {
		if (mBottomPanel != null) {
			mBottomPanel.setVisibility(View.GONE);
			mMainLayout.setPadding(0, 0, 0, 0);

			mEmojiView.setCurrentPage(0);

			if (mOnBottomPanelVisibleChangedListener != null) {
				mOnBottomPanelVisibleChangedListener.onBottomPanelVisibleChanged(false);
			}
		}
	}

	/**
	 * A ViewStub can be inflated only once and then leaves the hierarchy, so the null check on
	 * mBottomPanel guards the single inflation. All panel listeners are wired here at the same
	 * time.
	 */
	private void initBottomPanel() {
		if (mBottomPanel == null) {
			ViewStub viewStub = (ViewStub)mViewLayout.findViewById(R.id.bottom_panel_stub);
			mBottomPanel = (ViewFlipper)viewStub.inflate();

			mEmojiViewBtn = mViewLayout.findViewById(R.id.emoji_btn);
			if (checkSendEmojiEnable()) {
				mEmojiViewBtn.setOnClickListener(this);
				mEmojiViewBtn.setVisibility(View.VISIBLE);
			} else {
				mEmojiViewBtn.setVisibility(View.GONE);
			}

			mTextTemplateList = (ListView)mBottomPanel.findViewById(R.id.text_template_list);
			// Rows come from the blessing_text_template string array, through InteractionUtil's
			// adapter.
			mTextTemplateList.setAdapter(new InteractionUtil.TextTemplatListAdapter(mContextReference.get(),
					R.array.blessing_text_template));
			mTextTemplateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Each row is used as a TextView. Its text fills the editor with the cursor at
					// the end, and the keyboard comes back. The statistic uses a 1-based number,
					// so position 0 is logged as template 1.
					TextView textView = (TextView) itemView;
					CharSequence text = textView.getText();
					mBlessingEdit.setText(textView.getText());
					mBlessingEdit.setSelection(text.length());
					hideBottomPanel();
					showInputMethod();			// 软键盘改为弹出
					mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);

					onWordsEvent("祝福语模板" + (position + 1));
				}
			});

			mEmojiView = (EmojiView)mBottomPanel.findViewById(R.id.emoji_view);
			mEmojiView.setOnItemClickListener(new EmojiView.OnItemClickListener() {
				@Override
				public void onDelete () {
					// Dispatching a DEL key event lets the editor delete at the cursor the way a
					// keyboard backspace would.
					KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DEL);
					mBlessingEdit.dispatchKeyEvent (keyEvent);
				}
				@Override
				public void onClick (EmojiParser.Emoji clickedEmoji) {
					// The emoji value is inserted at the cursor. Example: 34 characters plus a
					// 2-character value gives 36, which is inserted; 35 plus 2 is rejected.
					// setText then runs beforeTextChanged with start 0, which re-applies the
					// spans.
					int selectedIndex = mBlessingEdit.getSelectionStart();
					StringBuilder sb = new StringBuilder(mBlessingEdit.getText());
					sb.insert(selectedIndex, clickedEmoji.getValue());
					// 插入后超过36个字符则不插入
					if (sb.length() <= 36) {
						mBlessingEdit.setText(sb.toString());
						mBlessingEdit.setSelection(selectedIndex + clickedEmoji.getValue().length());

						onFaceEvent(clickedEmoji.getName());
					}
				}
			});

			// These three panel buttons share the onClick dispatcher with the main controls.
			mTakePicBtn = mBottomPanel.findViewById(R.id.take_pic);
			mTakePicBtn.setOnClickListener(this);
			mPicBtn = mBottomPanel.findViewById(R.id.pic);
			mPicBtn.setOnClickListener(this);
			mTouziBtn = mBottomPanel.findViewById(R.id.touzi);
			mTouziBtn.setOnClickListener(this);
		}
	}

	/**
	 * A negative top padding lifts the main layout by the panel height minus the host's bottom
	 * view height. Example: a panel of 300 px and a bottom view of 100 px give a padding of -200.
	 */
	private void showBottomPanel() {
		initBottomPanel();

		mBottomPanel.setVisibility(View.VISIBLE);

		int bottomViewHeight = 0;
		if (mOnGetBottomViewHeightListener != null) {
			bottomViewHeight = (Integer)mOnGetBottomViewHeightListener.onGet();
		}
		int topPadding = -(mContextReference.get().getResources().getDimensionPixelOffset(R.dimen.interaction_page_bottom_panel_height) - bottomViewHeight);
		mMainLayout.setPadding(0, topPadding, 0, 0);

		if (mOnBottomPanelVisibleChangedListener != null) {
			mOnBottomPanelVisibleChangedListener.onBottomPanelVisibleChanged(true);
		}
	}

	/**
	 * Shows the keyboard for the blessing editor through the system InputMethodManager.
	 */
	private void showInputMethod() {
		InputMethodManager imm = (InputMethodManager)mContextReference.get().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mBlessingEdit, 0);
	}

	/**
	 * Uses the editor's window token, so it works whichever view has focus in that window.
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager)mContextReference.get().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mBlessingEdit.getWindowToken(), 0);
	}

	/**
	 * The bitmap is passed with recycleBitmap false, because it is still needed afterwards. When
	 * the upload finishes, savePic runs whether or not it succeeded, and saveBitmap recycles the
	 * bitmap after writing it. The bitmap must therefore not be used after onFinish.
	 */
	private void uploadPictureToStb(final Bitmap bm, boolean recycleBitmap) {
		mUploadPicTask = new InteractionUtil.UploadPictureTask(mContextReference.get(), bm, recycleBitmap, "1");
		mUploadPicTask.start(new InteractionUtil.UploadPictureTask.UploadPictrueListener() {
			@Override
			public void onStart() {
				EvLog.v(TAG, "upload pic start");
			}

			@Override
			public void onProgressUpdate(long uploaded, long total) {
				Log.v(TAG, "upload pic " + uploaded + "/" + total);
			}

			@Override
			public void onFinish(boolean isSuccess, String mErrorMsg) {
				EvLog.v(TAG, "upload pic isSuccess = " + isSuccess + ", errMsg = " + mErrorMsg);
				if (isSuccess) {
					EvToast.show(mContextReference.get(), R.string.upload_pic_success_hint);

					UserTrackManager.uploadUserTrackOnStbPicture(bm, "jpg");
					UserBehaviourUtil.uploadUserBehaviour(UserBehaviourType.InteractionSendImage);

				} else {
					EvToast.show(mContextReference.get(), mErrorMsg);
				}

				savePic(bm);
			}

			@Override
			public void onCanceled() {
				Log.v(TAG, "upload pic canceled");
			}
		});
	}

	/**
	 * In demo mode the picked bitmap is recycled and dropped without upload; otherwise a non-null
	 * bitmap is uploaded.
	 */
	public void onPickImageResult(Bitmap resultOrNull) {
		hideBottomPanel();

		if(EvAppState.getInstance().getStbState().isDemoShowing()) {
			if (resultOrNull != null && !resultOrNull.isRecycled()) {
				resultOrNull.recycle();
			}
			return;
		}

		if (resultOrNull != null) {
			uploadPictureToStb(resultOrNull, false);
		}
	}

	// 保存图片
	private void savePic(final Bitmap bitmap){
		// Saving runs on a background thread through executeParallely, so the JPEG encoding stays
		// off the UI thread.
		AsyncTaskCompat<Object, Object, Object> task = 
				new AsyncTaskCompat<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				saveBitmap(bitmap);
				return null;
			};
		};
		task.executeParallely();
	}
	private void saveBitmap(Bitmap bm){
		// An empty or null local directory ends the save without writing and without recycling the
		// bitmap.
		String fileName = EvFilePath.getLocalFileDir();
		if(fileName == null || fileName.length() == 0){
			return;
		}
		// The file name is the directory string directly followed by STB_, the current time in
		// milliseconds and .jpg.
		fileName += String.valueOf("STB_" + System.currentTimeMillis()) + ".jpg";
		File f = new File(fileName);
		try {
			// A failed createNewFile is only logged; opening the stream below decides whether the
			// save goes on.
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Writes at JPEG quality 100, then recycles the bitmap at once, since nothing here uses it
		// afterwards.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		bm.recycle();
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;	
		}
		EvLog.i(TAG,"save file success:" + fileName);
	}
	
	/**
	 * Demo mode passes so the picker can open, and onPickImageResult then drops its result.
	 * Otherwise pictures may be sent only in IM_INTERNAL network mode, and any other mode shows a
	 * toast.
	 */
	private boolean checkSendPicEnable() {
		if(EvAppState.getInstance().getStbState().isDemoShowing()) return true;
		if (NetState.getInstance().getInternalMode() != NetState.InternalMode.IM_INTERNAL) {
			EvToast.show(mContextReference.get(),mContextReference.get().getResources().getString(R.string.em_better_sendpic_with_wifi_in_ktv));
			return false;
		}
		return true;
	}

	/**
	 * Checked both when the panel is built, to show or hide the emoji button, and on each emoji
	 * click.
	 */
	private boolean checkSendEmojiEnable() {
		return EvAppState.getInstance().getStbState().isEmojiSupported();
	}

	private boolean checkUploadPicEnable() {
		return EvAppState.getInstance().getStbState().isUploadPicSupported();
	}

	private boolean checkMoreBtnEnable() {
		return true;
	}
	
	/**
	 * Like the three helpers below, this records nothing while demo mode is showing, so statistics
	 * count only real room use.
	 */
	private void onClickEvent(String optType) {
		if(EvAppState.getInstance().getStbState().isDemoShowing())return;
		StatisticLog.onInteractionClickEvent(mContextReference.get(), optType);
	}
	
	private void onMoreEvent(String optType) {
		if(EvAppState.getInstance().getStbState().isDemoShowing())return;
		StatisticLog.onInteractionMoreEvent(mContextReference.get(), optType);
	}
	
	private void onFaceEvent(String optType) {
		if(EvAppState.getInstance().getStbState().isDemoShowing())return;
		StatisticLog.onInteractionFaceEvent(mContextReference.get(), optType);
	}

	private void onWordsEvent(String optType) {
		if(EvAppState.getInstance().getStbState().isDemoShowing())return;
		StatisticLog.onInteractionWordsEvent(mContextReference.get(), optType);
	}
	
	/**
	 * Set by the host, which is notified when the binding is dropped.
	 */
	private IOnEventListener mOnBindCodeErrorListener = null;
	public void setOnBindCodeErrorListener(IOnEventListener listener) {
		mOnBindCodeErrorListener = listener;
	}

	/**
	 * The listener is called with a null argument, so the notice carries no data beyond the event
	 * itself.
	 */
	private void processBindCodeError() {
		if (mOnBindCodeErrorListener != null) {
			mOnBindCodeErrorListener.onEvent(null);
		}
	}
}
