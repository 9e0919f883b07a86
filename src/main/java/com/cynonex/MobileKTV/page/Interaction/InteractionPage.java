package com.cynonex.MobileKTV.page.Interaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher.ViewFactory;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvHintView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationParam;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPage.EvPageAnimationPriority;
import com.cynonex.EvFramework.util.EvPage.EvPageParam;
import com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase;
import com.cynonex.EvFramework.util.EvPageBase.PauseReason;
import com.cynonex.EvFramework.util.EvPageBase.ResumeReason;
import com.cynonex.EvFramework.util.EvPageControllerBase.OnPageControllerResultListener;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.game.DiceGame.EvGameDicePage;
import com.cynonex.MobileKTV.page.Interaction.InteractionUtil.TextTemplatListAdapter;
import com.cynonex.MobileKTV.page.Interaction.InteractionUtil.UploadPictureTask;
import com.cynonex.MobileKTV.page.Interaction.InteractionUtil.UploadPictureTask.UploadPictrueListener;
import com.cynonex.MobileKTV.page.SelectedPage.SelectedUtil;
import com.cynonex.MobileKTV.utils.EmojiParser;
import com.cynonex.MobileKTV.utils.EmojiParser.Emoji;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.EmojiView;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.ImagePicker.ImagePicker;
import com.cynonex.common.ImagePicker.ImagePicker.OnPickImageListener;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvStbState.IOnCloseBindedRoomListener;
import com.cynonex.common.utils.Operation.AdUpdateOperation.AdUpdateOperation;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation.InteractionOperationParam.InteractionType;
import com.cynonex.common.utils.Operation.InteractionOperation.InteractionOperation.InteractionOperationResult;
import com.cynonex.common.utils.ShakeListener;
import com.cynonex.common.utils.ShakeListener.OnShakeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 互动界面.
 *
 */
public class InteractionPage extends AppPage implements OnClickListener {

    private static final String TAG = InteractionPage.class.getSimpleName();

    /**
     * When true, the verbose log calls in the text watcher and the upload listener run; the other
     * log call in saveBitmap is not gated by it.
     */
    private static final boolean LOCAL_LOGV = true;

    /**
     * Gates savePic; while it is true, each finished upload, whether it succeeded or failed, also
     * writes the bitmap to local storage.
     */
    private static final boolean SAVE_STB_PIC_ENABLE = true;

    /**
     * These three values are child positions passed to mBottomPanel.setDisplayedChild, so they
     * must follow the order of the flipper's children in the layout.
     */
    private static final int TEXT_TEMPLATE_INDEX = 0;

    private static final int EMOJI_VIEW_INDEX = 1;

    private static final int MORE_INDEX = 2;

    // 当前鼓/沙槌点击次数
    private int mDrumClickCount;
    private int mCabasaClickCount;

    // 当前鼓/沙槌提示点击次数
    private int mDrumCountForShakePrompt = 5;
    /**
     * A threshold starts at 5 and rises by one after each prompt until it reaches
     * MAX_COUNT_FOR_SHAKE_PROMPT: the first drum prompt comes after 5 taps, the next after 6 more,
     * then 7, and from then on every 10 taps.
     */
    private int mCabasaCountForShakePrompt = 5;

    // mDrumCountForShakePrompt/ mCabasaCountForShakePrompt 的最大值
    private static final int MAX_COUNT_FOR_SHAKE_PROMPT = 10;
    // mDrumCountForShakePrompt/ mCabasaCountForShakePrompt 的最小值
    private static final int MIN_COUNT_FOR_SHAKE_PROMPT = 5;

    /**
     * One shared rotation for the display-bar light; blinkDisplayBar restarts it on every
     * display-bar text change.
     */
    private Animation mBlinkAnimation;
    private ImageView mDisplayBarLight;
    private Button mMoreBtn;
    private Button mCutSong; // -> 切歌
    private Button mMuteSwitch; // -> 静音
    private Button mPausePlaySwitch; // -> 暂停播放开关
    private Button mOriAccSwitch; // -> 原唱/伴奏切换
    private Button mMicVolumeIncrease; // -> 话筒加
    private Button mMicVolumeDecrease; // -> 话筒减
    private Button mMusicVolumeDecrease;
    private Button mMusicVolumeIncrease;
    private Button mCheer; // -> 加油 大喊 叫好
    private Button mBooing; // -> 呕 喝倒彩
    private RadioGroup mBeatRadioGroup;
    private RadioButton mDrum; // -> 鼓
    private RadioButton mCabasa; // -> 沙槌
    private ViewFlipper mBottomPanel;
    private Button mTextTemplateBtn;
    private ListView mTextTemplateList;
    private EmojiView mEmojiView;
    private Button mEmojiViewBtn;
    private LinearLayout mBlessingLayout;
    private EditText mBlessingEdit;
    private Button mSend;

    /**
     * Last button (template, emoji or more) that changed the bottom panel; a second tap on the
     * same button closes the panel instead of switching pages.
     */
    private Button mPreSelectedBtn;
    // 颤动感应
    private ShakeListener mShakeListener;

    // 是否支持发送颤动感应
    private boolean mShakeEnable = true;

    private View mTakePicBtn;
    private View mPicBtn;
    private View mTouziBtn;
    /**
     * Shows one short status line at a time with fade animations; setDisplayBarText writes to it,
     * and mDisplayBarRunnable clears it.
     */
    private TextSwitcher mDisplayBarSwitcher;

    private LinearLayout mMainLayout;

    /**
     * Set in beforeTextChanged and read in afterTextChanged to decide whether emoji spans are
     * rebuilt for the current edit.
     */
    private boolean isNeedSpan;
    /**
     * Last blessing text handed to InteractionOperation; the finish listener reads it to report
     * success or to restore the edit box on failure.
     */
    private String mPreBlessingText;

    private static final String ERR_MSG_CLOSE_ROOM = "包厢关房！"; // 错误信息
    private static final String ERR_MSG_ERROR_BIND_CODE = "绑定码错误！"; // 错误信息

    private SeekBar mUploadSeekBar;
    private Context mContext = null;
    /**
     * Holds the most recent upload task; each new upload overwrites the reference.
     */
    private UploadPictureTask mUploadPicTask;

    /**
     * Built in onCreate by initMoreBtnHintView; onResume, onPause and onDestroy call show or hide
     * on it, so it must exist before they run.
     */
    private EvHintView m_MoreBtnHintView = null;

    @Override
    protected String getTitleText() {
        return "互动";
    }

    @Override
    protected String getPageName() {
        return "互动";
    }

    @Override
    protected void onCreate(EvPageParamBase param) {
        super.onCreate(param);

        // Cached context used later by the input-method helpers, the hint view and some toasts.
        mContext = getContext();

        m_topView.getRightButton().setVisibility(View.GONE);
        setContentView(R.layout.interaction_page);
        // 初始化
        mBlinkAnimation = new RotateAnimation(-15.0f, 15.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Swings from -15 to +15 degrees about the light's centre; 330 ms per pass, with 3 reverse
        // repeats, gives 4 passes, about 1320 ms per blink.
        mBlinkAnimation.setDuration(330);
        mBlinkAnimation.setRepeatCount(3);
        mBlinkAnimation.setRepeatMode(Animation.REVERSE);
        // The listener reads mDisplayBarLight, which is assigned just below; this is fine because
        // the callbacks only run once blinkDisplayBar starts the animation.
        mBlinkAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mDisplayBarLight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDisplayBarLight.setVisibility(View.INVISIBLE);
            }
        });

        mDisplayBarLight = (ImageView) findViewById(R.id.display_bar_light);
        mDisplayBarLight.setVisibility(View.INVISIBLE);
        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mMainLayout.setOnClickListener(this);
        mCutSong = (Button) findViewById(R.id.cut_song);
        mCutSong.setOnClickListener(this);
        mMuteSwitch = (Button) findViewById(R.id.mute);
        mMuteSwitch.setOnClickListener(this);
        mPausePlaySwitch = (Button) findViewById(R.id.pause_play);
        mPausePlaySwitch.setOnClickListener(this);
        mOriAccSwitch = (Button) findViewById(R.id.ori_acc);
        mOriAccSwitch.setOnClickListener(this);
        mMicVolumeDecrease = (Button) findViewById(R.id.mic_volume_decrease);
        mMicVolumeDecrease.setOnClickListener(this);
        mMicVolumeIncrease = (Button) findViewById(R.id.mic_volume_increase);
        mMicVolumeIncrease.setOnClickListener(this);
        mMusicVolumeDecrease = (Button) findViewById(R.id.music_volume_decrease);
        mMusicVolumeDecrease.setOnClickListener(this);
        mMusicVolumeIncrease = (Button) findViewById(R.id.music_volume_increase);
        mMusicVolumeIncrease.setOnClickListener(this);
        mCheer = (Button) findViewById(R.id.cheer);
        mCheer.setOnClickListener(this);
        mBooing = (Button) findViewById(R.id.booing);
        mBooing.setOnClickListener(this);
        mBeatRadioGroup = (RadioGroup) findViewById(R.id.beat_radio_group);
        mDrum = (RadioButton) findViewById(R.id.drum);
        mDrum.setOnClickListener(this);
        mCabasa = (RadioButton) findViewById(R.id.cabasa);
        mCabasa.setOnClickListener(this);
        mDisplayBarSwitcher = (TextSwitcher) findViewById(R.id.display_bar);
        // TextSwitcher calls the factory to build its two alternating TextViews, so both children
        // get the same centred 18sp style.
        mDisplayBarSwitcher.setFactory(new ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(getContext());
                t.setGravity(Gravity.CENTER);
                t.setTextColor(0xffffed53);
                t.setTextSize(18.0f);
                return t;
            }
        });

        mDisplayBarSwitcher.setInAnimation(getContext(), android.R.anim.fade_in);
        mDisplayBarSwitcher.setOutAnimation(getContext(), android.R.anim.fade_out);

        mUploadSeekBar = (SeekBar) findViewById(R.id.upload_progress_bar);

        mUploadSeekBar.setVisibility(View.GONE);
        // Progress is kept in percent, matching the 0 to 100 value computed in onProgressUpdate.
        mUploadSeekBar.setMax(100);

        mBlessingLayout = (LinearLayout) findViewById(R.id.blessing_layout);
        // 文本框－祝福文字 message
        mBlessingEdit = (EditText) findViewById(R.id.msg_edit_text);
        mBlessingEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers an enter key that arrives without an IME action, so both the
                // soft keyboard's send key and enter send the blessing.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                    sendBlessing();
                    handled = true;
                }
                return handled;
            }
        });
        mBlessingEdit.setOnClickListener(this);

        mBlessingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The flag turns on only when start is not greater than count. Replacing all of "ab"
            // through setText gives start 0 and count 2, so spans are rebuilt; typing one
            // character after "abc" gives start 3 and count 0, so they are not.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 删除不执行span
                if (start > count) {
                    isNeedSpan = false;
                } else {
                    isNeedSpan = true;
                }

                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "isNeedSpan = " + isNeedSpan);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // addEmojiSpans works on the whole Editable, not just the changed range.
                if (isNeedSpan) {
                    EmojiParser.getInstance().addEmojiSpans(s);
                }
            }
        });
        mTextTemplateBtn = (Button) findViewById(R.id.text_template_btn);
        mTextTemplateBtn.setOnClickListener(this);

        mEmojiViewBtn = (Button) findViewById(R.id.emoji_btn);
        // Without emoji support the button is hidden and gets no click listener, so the emoji page
        // of the flipper cannot be opened.
        if (EvAppState.getInstance().getStbState().isEmojiSupported()) {
            mEmojiViewBtn.setOnClickListener(this);
            mEmojiViewBtn.setVisibility(View.VISIBLE);
        } else {
            mEmojiViewBtn.setVisibility(View.GONE);
        }

        mMoreBtn = (Button) findViewById(R.id.more_btn);
        // The "more" panel (camera, gallery, dice) is reachable only when picture upload is
        // supported; showMoreBtnHintView checks the same flag.
        if (EvAppState.getInstance().getStbState().isUploadPicSupported()) {
            mMoreBtn.setOnClickListener(this);
            mMoreBtn.setVisibility(View.VISIBLE);
        } else {
            mMoreBtn.setVisibility(View.GONE);
        }

        mTextTemplateList = (ListView) findViewById(R.id.text_template_list);
        mTextTemplateList.setAdapter(new TextTemplatListAdapter(getContext(),
                R.array.blessing_text_template));
        mTextTemplateList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires every row of TextTemplatListAdapter to be a TextView; the
                // chosen text replaces the edit box content and the cursor moves to its end.
                TextView textView = (TextView) view;
                CharSequence text = textView.getText();
                mBlessingEdit.setText(textView.getText());
                mBlessingEdit.setSelection(text.length());
                hideBottomPanel();
                showInputMethod();
                mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
                mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
            }
        });
        mEmojiView = (EmojiView) findViewById(R.id.emoji_view);
        mEmojiView.setOnItemClickListener(new EmojiView.OnItemClickListener() {
            @Override
            public void onDelete() {
                // Emoji-panel delete is delivered as a DEL key-down event, so the EditText applies
                // its normal backspace handling to the current selection.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                mBlessingEdit.dispatchKeyEvent(keyEvent);
            }

            @Override
            public void onClick(Emoji clickedEmoji) {
                // Inserts the emoji value at the cursor and moves the cursor past it. For "hi"
                // with the cursor at 2 and a 4-character value, the new selection is 6; setText
                // here passes start 0, so emoji spans are rebuilt.
                int selectedIndex = mBlessingEdit.getSelectionStart();
                StringBuilder sb = new StringBuilder(mBlessingEdit.getText());
                sb.insert(selectedIndex, clickedEmoji.getValue());
                mBlessingEdit.setText(sb.toString());
                mBlessingEdit.setSelection(selectedIndex + clickedEmoji.getValue().length());
            }
        });

        mTakePicBtn = findViewById(R.id.take_pic);
        mTakePicBtn.setOnClickListener(this);
        mPicBtn = findViewById(R.id.pic);
        mPicBtn.setOnClickListener(this);
        mTouziBtn = findViewById(R.id.touzi);
        mTouziBtn.setOnClickListener(this);
        // 发送Button
        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBlessing();
            }
        });

        mBottomPanel = (ViewFlipper) findViewById(R.id.bottom_panel);
        mBottomPanel.setVisibility(View.GONE);

        mShakeListener = new ShakeListener(getContext());// 一参（上下文）

        mShakeListener.setOnShakeListener(new OnShakeListener() {
            @Override
            public void onShake() {
                // Shakes are ignored during the demo and while a shake-triggered command is still
                // in flight.
                if (EvAppState.getInstance().getStbState().isDemoShowing() || !mShakeEnable) {
                    return;
                }
                // Stays false until m_onClickFinishListener runs for the started operation, so a
                // burst of shakes sends one command at a time.
                mShakeEnable = false;
                // 异步处理，发送颤动消息到机顶盒
                EvOperationObserver observer = new EvOperationObserver();
                observer.owner = InteractionPage.this;
                observer.onFinishListener = m_onClickFinishListener;
                // The instrument follows the checked radio button. If neither is checked, nothing
                // is sent and mShakeEnable stays false until another operation with this listener
                // finishes or onResume re-enables it.
                if (mDrum.isChecked()) {
                    InteractionOperation.getInstance().start(
                            new InteractionOperationParam(InteractionType.Drum),
                            observer);
                } else if (mCabasa.isChecked()) {
                    InteractionOperation.getInstance().start(
                            new InteractionOperationParam(InteractionType.Cabasa),
                            observer);
                }
            }
        });

        ((KTVAppTopView) m_topView).setCustomLeftViewImage(R.drawable.title_home_icon);
        ((KTVAppTopView) m_topView).setOnClickCustomLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a demo is showing on a bound room, leaving through the home icon drops the
                // binding and clears the bind code first; onBackKeyClick does the same.
                if (EvAppState.getInstance().getStbState().isBindRoom()
                        && EvAppState.getInstance().getStbState().isDemoShowing()) {
                    EvAppState.getInstance().getStbState().setBindRoom(false);
                    EvAppState.getInstance().getStbState().clearRoomBindCode();
                }
                KTVTool.destroyPageAboveHomePage(InteractionPage.this);
            }
        });

        // Must run after mMoreBtn and mContext are set, because the hint anchors to the button and
        // builds its views with that context.
        initMoreBtnHintView();

        // 准备自身页面动画
        prepareSelfPageAnimation();
    }

    /**
     * Runs on every return to the page. The bottom panel is hidden, the room-close callback is
     * registered, and an unbound room sends the user back to the home page. Otherwise the layout
     * is set up for the system type.
     */
    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);

        // 隐藏下边面板
        hideBottomPanel();

        // 关闭包厢回调
        EvAppState.getInstance().getStbState()
                .setIOnCloseInteractionPageListener(m_onCloseBindedRoomListener);

        // 机顶盒互动是否绑定(状态)
        if (!EvAppState.getInstance().getStbState().isBindRoom()) {
            EvToast.show(getContext(), ERR_MSG_ERROR_BIND_CODE, Toast.LENGTH_SHORT);
            KTVTool.destroyPageAboveHomePage(this);
        } else {
            mBlessingEdit.requestFocus();

            // Offline or single-box systems hide the beat buttons and the text input, stop the
            // shake listener and use the large cheer and booing images to fill the space.
            if (EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) {
                mShakeEnable = false;
                mShakeListener.stop();
                mBeatRadioGroup.setVisibility(View.GONE); // -> 鼓沙槌
                mBlessingLayout.setVisibility(View.GONE); // -> 文字 输入框
                mCheer.setBackgroundResource(R.drawable.btn_cheer_large);
                mBooing.setBackgroundResource(R.drawable.btn_booing_large);

            } else {
                mBeatRadioGroup.setVisibility(View.VISIBLE); // -> 鼓沙槌
                mBlessingLayout.setVisibility(View.VISIBLE); // -> 文字 输入框
                mCheer.setBackgroundResource(R.drawable.btn_cheer);
                mBooing.setBackgroundResource(R.drawable.btn_booing);
                // 开启鼓沙槌感应监听
                mShakeEnable = true;
                mShakeListener.start();

                // Non-offline systems may show the one-time hint for the "more" button here.
                showMoreBtnHintView(true);
            }
        }

    }

    /**
     * Unregisters the room-close callback and stops the shake listener before the page leaves the
     * foreground, so no shakes or close events reach it while paused.
     */
    @Override
    protected void onPause(PauseReason reason) {
        EvAppState.getInstance().getStbState().setIOnCloseInteractionPageListener(null);
        // 关闭鼓沙槌感应监听
        mShakeEnable = false;
        mShakeListener.stop();

        // Passing this page stops operations tied to it, the same object set as observer owner in
        // every observer here.
        AdUpdateOperation.getInstance().stop(this);
        InteractionOperation.getInstance().stop(this);

        m_MoreBtnHintView.hide();
        super.onPause(reason);
    }

    /**
     * Repeats the listener removal, operation stops and hint hide from onPause before the
     * framework tears the page down.
     */
    @Override
    protected void onDestroy() {
        EvAppState.getInstance().getStbState().setIOnCloseInteractionPageListener(null);
        AdUpdateOperation.getInstance().stop(this);
        InteractionOperation.getInstance().stop(this);
        m_MoreBtnHintView.hide();
        super.onDestroy();
    }

    /**
     * 初始化更多按钮提示界面
     */
    private void initMoreBtnHintView() {
        // The hint is a vertical layout: a text image on top, then a row where a weight-1 empty
        // TextView pushes the arrow image to the right edge, under the right-aligned more button.
        EvHintView hintView = new EvHintView(getOwnerController());
        hintView.setRefView(this.mMoreBtn);

        LinearLayout layout = new LinearLayout(this.mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView view = new ImageView(this.mContext);
        view.setImageResource(R.drawable.notice_hudong_more_text);
        layout.addView(view);

        LinearLayout tmpLayout = new LinearLayout(this.mContext);
        tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
        tmpLayout.addView(new TextView(this.mContext), new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, 1));
        ImageView view1 = new ImageView(this.mContext);
        view1.setImageResource(R.drawable.notice_hudong_more_arrow);
        tmpLayout.addView(view1);

        layout.addView(tmpLayout);

        hintView.setHintView(layout);

        hintView.setHideWhenTouchOutside(true);
        hintView.setHintAlign(Gravity.RIGHT);
        m_MoreBtnHintView = hintView;

    }

    /**
     * Works in three passes on the same view: panel and navigation handling, then drum and cabasa
     * bookkeeping, then the command sent to the set-top box. A click can touch more than one pass.
     */
    @Override
    public void onClick(View v) {
        // Tapping the background closes whichever of the bottom panel or keyboard is open, and
        // resets both toggle buttons to their normal icons.
        if (v == mMainLayout) {
            if (mBottomPanel.getVisibility() == View.VISIBLE) {
                hideBottomPanel();
            } else {
                hideInputMethod();
            }
            mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
            mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
        } else if (v == mTextTemplateBtn || v == mEmojiViewBtn) {
            // When the panel is closed, the tapped button shows the keyboard icon, which means the
            // next tap returns to typing. The keyboard is hidden before the panel opens on that
            // button's page.
            if (mBottomPanel.getVisibility() == View.GONE) {
                ((Button) v).setBackgroundResource(R.drawable.btn_keyboard);

                int pageIndex = 0;
                if (v == mTextTemplateBtn) {
                    pageIndex = TEXT_TEMPLATE_INDEX;
                } else if (v == mEmojiViewBtn) {
                    pageIndex = EMOJI_VIEW_INDEX;
                }
                hideInputMethod();
                mBottomPanel.setDisplayedChild(pageIndex);
                showBottomPanel();
            } else {
                // Second tap on the same button: restore its icon, close the panel and bring the
                // keyboard back.
                if (mPreSelectedBtn == v) {
                    if (v == mTextTemplateBtn) {
                        mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
                    } else if (v == mEmojiViewBtn) {
                        mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
                    }
                    hideBottomPanel();
                    showInputMethod();
                } else {
                    // The other toggle button was tapped while the panel is open, so the flipper
                    // switches pages and the two icons swap.
                    int pageIndex = 0;
                    if (v == mTextTemplateBtn) {
                        pageIndex = TEXT_TEMPLATE_INDEX;
                        mTextTemplateBtn.setBackgroundResource(R.drawable.btn_keyboard);
                        mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
                    } else if (v == mEmojiViewBtn) {
                        pageIndex = EMOJI_VIEW_INDEX;
                        mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
                        mEmojiViewBtn.setBackgroundResource(R.drawable.btn_keyboard);
                    }
                    mBottomPanel.setDisplayedChild(pageIndex);
                }
            }
            mPreSelectedBtn = (Button) v;
        } else if (v == mMoreBtn) {
            // The more button toggles the same panel. A second tap only closes it without showing
            // the keyboard, and switching to it from another page resets both toggle icons.
            if (mBottomPanel.getVisibility() == View.GONE) {
                hideInputMethod();
                mBottomPanel.setDisplayedChild(MORE_INDEX);
                showBottomPanel();
            } else {
                if (mPreSelectedBtn == v) {
                    hideBottomPanel();
                } else {
                    mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
                    mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
                    mBottomPanel.setDisplayedChild(MORE_INDEX);
                }
            }
            mPreSelectedBtn = (Button) v;
        } else if (v == mTakePicBtn) {
            // Camera and gallery both use PickImageListener; the picked bitmap comes back through
            // onPickImageResult.
            ImagePicker.getInstance().pickImageByCamera(getOwnerController(),
                    new PickImageListener(this));
        } else if (v == mPicBtn) {
            ImagePicker.getInstance().pickImageByGallary(getOwnerController(),
                    new PickImageListener(this));
        } else if (v == mTouziBtn) {
            // During the demo the dice page is refused, and the return skips the rest of onClick,
            // so nothing is sent.
            if (EvAppState.getInstance().getStbState().isDemoShowing()) {
                EvToast.show(mContext, "请先绑定包厢!");
                return;
            }
            // 投色子页面
            getOwnerController().requestCreate(EvGameDicePage.class, new EvPageParam(getTabIndex()));
            // 隐藏下边面板
            hideBottomPanel();
        } else if (v == mBlessingEdit) {
            // Tapping the edit box closes the panel so the keyboard can take its place, and resets
            // both toggle icons.
            mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
            mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);
            hideBottomPanel();
        }

        // Every tap on an instrument counts toward its shake prompt. Any other click unchecks both
        // instruments, so a later shake sends nothing until one is chosen again.
        if (v == mDrum || v == mCabasa) {
            if (v == mDrum) {
                mDrumClickCount++;
                if (mDrumClickCount >= mDrumCountForShakePrompt) {
                    mDrumClickCount = 0;
                    EvToast.show(getContext(), R.string.drum_shake_prompt, Toast.LENGTH_SHORT);
                    if (mDrumCountForShakePrompt < MAX_COUNT_FOR_SHAKE_PROMPT) {
                        mDrumCountForShakePrompt++;
                    }
                }
            } else if (v == mCabasa) {
                mCabasaClickCount++;
                if (mCabasaClickCount >= mCabasaCountForShakePrompt) {
                    mCabasaClickCount = 0;
                    EvToast.show(getContext(), R.string.cabasa_shake_prompt, Toast.LENGTH_SHORT);
                    if (mCabasaCountForShakePrompt < MAX_COUNT_FOR_SHAKE_PROMPT) {
                        mCabasaCountForShakePrompt++;
                    }
                }
            }
        } else {
            mDrum.setChecked(false);
            mCabasa.setChecked(false);
        }

        // final because the cut-song dialog's confirm button captures it and uses it later.
        final EvOperationObserver observer = new EvOperationObserver();
        observer.owner = this;
        observer.onFinishListener = m_onClickFinishListener;

        if (v == mPausePlaySwitch) { // -> 暂停播放开关
            setDisplayBarText(R.string.pause_play_switch_hint);
            handleInteractionOption(InteractionType.PausePlaySwitch, observer);
        } else if (v == mOriAccSwitch) { // -> 原唱/伴奏切换
            setDisplayBarText(R.string.ori_acc_switch_hint);
            handleInteractionOption(InteractionType.OriAccSwitch, observer);
        } else if (v == mCutSong) { // -> 切歌

            // Skipping a song needs confirmation: only the second dialog button sends SkipSong,
            // and the cancel button does nothing.
            final EvMessageBox mb = new EvMessageBox(getContext());
            mb.setTitleText("是否切换到下一首歌曲？");
            mb.setContentText(null);
            mb.addButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            mb.addButton("切歌", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDisplayBarText(R.string.cut_song_hint);
                    handleInteractionOption(InteractionType.SkipSong, observer);
                }
            });
            mb.show();
        } else if (v == mMuteSwitch) { // -> 静音
            setDisplayBarText(R.string.mute_switch_hint);
            handleInteractionOption(InteractionType.MuteSwitch, observer);
        } else if (v == mMicVolumeIncrease) { // -> 话筒加
            setDisplayBarText(R.string.mic_volumn_increase_hint);
            handleInteractionOption(InteractionType.MicVolumeInc, observer);
        } else if (v == mMicVolumeDecrease) { // -> 话筒减
            setDisplayBarText(R.string.mic_volumn_decrease_hint);
            handleInteractionOption(InteractionType.MicVolumeDec, observer);
        } else if (v == mMusicVolumeIncrease) {
            setDisplayBarText(R.string.music_volumn_increase_hint);
            handleInteractionOption(InteractionType.MusicVolumeInc, observer);
        } else if (v == mMusicVolumeDecrease) {
            setDisplayBarText(R.string.music_volumn_decrease_hint);
            handleInteractionOption(InteractionType.MusicVolumeDec, observer);
        } else if (v == mCheer) {
            setDisplayBarText(R.string.cheer_hint);
            handleInteractionOption(InteractionType.Cheer, observer);
        } else if (v == mBooing) {
            setDisplayBarText(R.string.booing_hint);
            handleInteractionOption(InteractionType.Booing, observer);
        } else if (v == mDrum) {
            // Checking one instrument unchecks the other, so the shake listener sees at most one
            // checked instrument.
            mCabasa.setChecked(false);
            setDisplayBarText(R.string.drum_hint);
            handleInteractionOption(InteractionType.Drum, observer);
        } else if (v == mCabasa) {
            mDrum.setChecked(false);
            setDisplayBarText(R.string.cabasa_hint);
            handleInteractionOption(InteractionType.Cabasa, observer);
        }

    }

    /**
     * Sends nothing during the demo. The display-bar hint set just before the call is still shown,
     * but no result reaches the finish listener.
     */
    private void handleInteractionOption(InteractionType type, EvOperationObserver observer) {
        if (!EvAppState.getInstance().getStbState().isDemoShowing()) {
            InteractionOperation.getInstance().start(new InteractionOperationParam(type), observer);
        }
    }

    /**
     * Reads the text and clears the box before anything else. On failure the finish listener puts
     * the text back from mPreBlessingText.
     */
    private void sendBlessing() {
        String blessingText = mBlessingEdit.getText().toString();
        // An empty box returns right after this, leaving the panel and keyboard as they were.
        mBlessingEdit.setText("");
        // 发送内容是否为空
        if (blessingText == null || blessingText.length() == 0) {
            return;
        }
        hideBottomPanel();
        hideInputMethod();

        mTextTemplateBtn.setBackgroundResource(R.drawable.btn_text_template);
        mEmojiViewBtn.setBackgroundResource(R.drawable.btn_emoji);

        // During the demo the typed text is dropped: the box is already cleared and nothing is
        // sent or restored.
        if (!EvAppState.getInstance().getStbState().isDemoShowing()) {
            EvOperationObserver observer = new EvOperationObserver();
            observer.owner = this;
            observer.onFinishListener = m_onClickFinishListener;

            InteractionOperationParam param = new InteractionOperationParam(InteractionType.Blessings);
            param.blessingsText = blessingText;
            InteractionOperation.getInstance().start(param, observer);
            // Recorded only when a send actually starts, so the finish listener restores or
            // reports the text of the blessing that was sent.
            mPreBlessingText = blessingText;
        }
    }

    /**
     * Back closes the bottom panel first. Otherwise it leaves like the home icon, dropping a demo
     * binding first, and it always returns true so the key is consumed.
     */
    @Override
    protected boolean onBackKeyClick() {
        if (mBottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
        } else {
            if (EvAppState.getInstance().getStbState().isBindRoom()
                    && EvAppState.getInstance().getStbState().isDemoShowing()) {
                EvAppState.getInstance().getStbState().setBindRoom(false);
                EvAppState.getInstance().getStbState().clearRoomBindCode();
            }
            KTVTool.destroyPageAboveHomePage(this);
        }
        return true;
    }

    /**
     * Clears all four transition animations of this page, and the sibling callbacks below clear
     * the sibling page's animation too, so switches to and from this page are not animated.
     */
    private void prepareSelfPageAnimation() {
        setAniShowByRequest(null);
        setAniShowFromBackground(null);
        setAniHideSentToBackground(null);
        setAniHideBeforeDestroy(null);
    }

    @Override
    public void onPrepareAnimationOnSiblingPageResume(EvPage siblingPage, ResumeReason reason) {
        siblingPage.setAnimation(null);
    }

    @Override
    public void onPrepareAnimationOnSiblingPagePause(EvPage siblingPage, PauseReason reason) {
        siblingPage.setAnimation(null);
    }

    /**
     * Reports High priority to the page framework alongside the null animations set above.
     */
    @Override
    public EvPageAnimationPriority onGetAnimationPriority() {
        return EvPageAnimationPriority.High;
    }

    private void hideBottomPanel() {
        mBottomPanel.setVisibility(View.GONE);
        mMainLayout.setPadding(0, 0, 0, 0);
        setBottomViewVisible(true);
    }

    private void showBottomPanel() {
        mBottomPanel.setVisibility(View.VISIBLE);
        // The panel takes the place of the hidden bottom view, so the layout is shifted up by
        // their height difference. With a 200 px panel and an 80 px bottom view, topPadding is
        // -120.
        int topPadding =
                -(getContext().getResources().getDimensionPixelOffset(
                        R.dimen.interaction_page_bottom_panel_height) - m_bottomView
                        .getMeasuredHeight());
        mMainLayout.setPadding(0, topPadding, 0, 0);
        setBottomViewVisible(false);
    }

    /**
     * Both helpers act on mBlessingEdit, using the context cached in onCreate.
     */
    private void showInputMethod() {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mBlessingEdit, 0);
    }

    private void hideInputMethod() {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mBlessingEdit.getWindowToken(), 0);
    }

    private void uploadPictureToStb(final Bitmap bm, final boolean recycleBitmap) {
        // recycleBitmap comes from the caller; PickImageListener passes false, so the bitmap is
        // still usable when onFinish uses it.
        mUploadPicTask = new UploadPictureTask(mContext, bm, recycleBitmap, "1");
        mUploadPicTask.start(new UploadPictrueListener() {

            @Override
            public void onStart() {
                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "upload pic start");
                }
                // Not marked forever, so each progress text clears after a second unless the next
                // update replaces it first.
                setDisplayBarText("图片上传中 0%", false);
                mUploadSeekBar.setProgress(0);
                mUploadSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(long uploaded, long total) {
                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "upload pic " + uploaded + "/" + total);
                }
                // Float division avoids integer truncation to zero: 512 of 2048 bytes gives 0.25 *
                // 100, which is 25.
                int percent = (int) ((((float) uploaded) / total) * 100);
                setDisplayBarText("图片上传中 " + percent + "%", false);
                mUploadSeekBar.setProgress(percent);
            }

            @Override
            public void onFinish(boolean isSuccess, String mErrorMsg) {
                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "upload pic isSuccess = " + isSuccess + ", errMsg = " + mErrorMsg);
                }
                // Success shows a fixed hint and reports the picture to user tracking; failure
                // shows the task's error message. The seek bar is hidden in both cases.
                if (isSuccess) {
                    setDisplayBarText(R.string.upload_pic_success_hint);
                    InteractionUtil.uploadUserTrackOnStbPicture(bm);
                } else {
                    setDisplayBarText(mErrorMsg);
                }
                mUploadSeekBar.setVisibility(View.GONE);
                // Runs after the tracking call because saveBitmap recycles the bitmap once it has
                // been compressed.
                savePic(bm);
            }

            @Override
            public void onCanceled() {
                if (LOCAL_LOGV) {
                    EvLog.v(TAG, "upload pic canceled");
                }
                // A null text removes the pending auto-clear and empties the bar right away.
                setDisplayBarText(null);
                mUploadSeekBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Created with the page, so it posts to the looper of the thread that constructs the page; the
     * runnable clears the display bar.
     */
    private Handler mDisplayBarHandler = new Handler();
    private Runnable mDisplayBarRunnable = new Runnable() {
        @Override
        public void run() {
            mDisplayBarSwitcher.setText(null);
        }
    };

    /**
     * Any pending clear is dropped first, so each message gets its full second. Two clicks 0.5 s
     * apart keep the second text until 1 s after the second click, and a forever or null text
     * schedules no clear.
     */
    private void setDisplayBarText(String text, boolean forever) {
        mDisplayBarHandler.removeCallbacks(mDisplayBarRunnable);
        mDisplayBarSwitcher.setText(text);
        if (text != null && !forever) {
            // 展示1秒后自动消失
            mDisplayBarHandler.postDelayed(mDisplayBarRunnable, 1000);
        }
        blinkDisplayBar();
    }

    private void setDisplayBarText(String text) {
        setDisplayBarText(text, false);
    }

    /**
     * Resolves a string resource, then uses the timed, non-forever form.
     */
    private void setDisplayBarText(int resId) {
        String text = getContext().getResources().getString(resId);
        setDisplayBarText(text);
    }

    /**
     * clearAnimation stops a swing still in progress so that a fresh one starts from the
     * beginning.
     */
    private void blinkDisplayBar() {
        mDisplayBarLight.clearAnimation(); // 停止之前的动画
        mDisplayBarLight.startAnimation(mBlinkAnimation);
    }

    /**
     * Connects ImagePicker to the page: activity launches go through the page controller, and
     * their results are handed back to ImagePicker, which then delivers the bitmap.
     */
    private class PickImageListener implements OnPickImageListener {

        private EvPage mPage;

        public PickImageListener(EvPage page) {
            mPage = page;
        }

        @Override
        public void onStartActivityForResult(Intent intent, int requestCode) {
            // The picker cannot receive activity results itself, so this listener forwards every
            // result to ImagePicker.onActivityResult.
            mPage.startActivityForResult(intent, requestCode, new OnPageControllerResultListener() {

                @Override
                public void onPageControllerResult(int requestCode, int resultCode, Intent data) {
                    ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
                }
            });

        }

        @Override
        public void onPickImageResult(Bitmap resultOrNull) {
            // The panel closes whatever the outcome. A null result (for example a cancelled pick)
            // or a running demo uploads nothing.
            hideBottomPanel();
            if (!EvAppState.getInstance().getStbState().isDemoShowing()) {
                if (resultOrNull != null) {
                    uploadPictureToStb(resultOrNull, false);
                }
            }
        }
    }

    /**
     * Saving runs on an AsyncTask, so compressing and writing the file stay off the UI thread.
     */
    private void savePic(final Bitmap bitmap) {
        if (SAVE_STB_PIC_ENABLE) {
            AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    saveBitmap(bitmap);
                    return null;
                }
            };
            task.execute();
        }
    }

    /**
     * Returns without writing when no local directory is available. The file name is appended
     * straight onto the directory string, giving for example dir + "STB_" + millis + ".jpg".
     */
    private void saveBitmap(Bitmap bm) {
        String fileName = EvFilePath.getLocalFileDir();
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        fileName += String.valueOf("STB_" + System.currentTimeMillis()) + ".jpg";
        File f = new File(fileName);

        try {
            // A failure here is only logged; the FileOutputStream below still tries to open the
            // file and returns if it cannot.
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
        // Full-quality JPEG. The bitmap is recycled right after compression, so it cannot be drawn
        // or uploaded again after savePic.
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
        EvLog.i(TAG, "save file success:" + fileName);
    }

    /**
     * With true, the hint is shown at most once: the stored flag is cleared as it appears, and it
     * shows only while upload is supported. Any other case, including false, hides it, and false
     * also clears the flag.
     */
    private void showMoreBtnHintView(boolean visible) {
        if (visible) {
            if (EvHintViewFlagManager.getInstance().getHudongMoreShowHintViewFlag()
                    && EvAppState.getInstance().getStbState().isUploadPicSupported()) {
                EvHintViewFlagManager.getInstance().setHudongMoreShowHintViewFlag(false);
                m_MoreBtnHintView.show();
                return;
            }

        } else {

            EvHintViewFlagManager.getInstance().setHudongMoreShowHintViewFlag(false);
        }

        m_MoreBtnHintView.hide();
    }

    /** 点击监听 */
    private EvOperation.EvOperationObserver.OnFinishListener m_onClickFinishListener =
            new EvOperation.EvOperationObserver.OnFinishListener() {

                // Shared by every observer on this page. It re-enables shaking on any result, then
                // handles blessing outcomes and errors for all command types.
                @Override
                public void onFinish(EvOperationParam param, EvOperationResult result,
                        Object userData) {
                    // 允许颤动感应
                    mShakeEnable = true;

                    // The cast holds because this listener is only attached to
                    // InteractionOperation requests.
                    InteractionOperationParam rParam = (InteractionOperationParam) param;
                    if (rParam.interactionType == InteractionType.Blessings) {
                        if (result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success) {
                            setDisplayBarText(R.string.send_blessing_success);
                            InteractionUtil.uploadUserTrackOnStbText(mPreBlessingText);
                        } else {
                            // 如果发送失败，把文字重新复制到文本框
                            mBlessingEdit.setText(mPreBlessingText);
                            // The cursor goes to the end of the restored text so the user can edit
                            // and resend it.
                            mBlessingEdit.setSelection(mPreBlessingText.length());
                        }
                    }

                    // Any non-success result, blessing or not, puts the operation's error message
                    // on the display bar.
                    if (result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                        InteractionOperationResult rResult = (InteractionOperationResult) result;
                        setDisplayBarText(rResult.errMsg);
                        // A bind-code error clears the binding and jumps to the home page, not
                        // just back to the page below.
                        if (rResult.errCode == SelectedUtil.ERR_ID_ERROR_BIND_CODE) {
                            KTVTool.clearBindStatusAndJumpToHomePage(InteractionPage.this);
                        }
                    }
                }
            };

    /** 包厢被关闭回调 */
    private IOnCloseBindedRoomListener m_onCloseBindedRoomListener =
            new IOnCloseBindedRoomListener() {

                // Registered in onResume and removed in onPause and onDestroy, so it only fires
                // while this page is in front; it shows the close message and returns to the home
                // page.
                @Override
                public void onCloseRoom() {
                    EvToast.show(mContext, ERR_MSG_CLOSE_ROOM, Toast.LENGTH_SHORT);
                    KTVTool.destroyPageAboveHomePage(InteractionPage.this);
                }
            };
}
