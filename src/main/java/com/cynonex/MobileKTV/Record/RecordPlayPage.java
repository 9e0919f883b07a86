/*
 * Streams a recorded song back by its record id and shows it in a two-page pager: an album view
 * and an intonation (pitch/lyrics) view, with a seek bar, a play/pause/loading flipper and social
 * actions (praise, comment, follow, share, feedback). onCreate builds the views and requests audio
 * focus. The first onResume creates a StreamRecordReplayer and calls prepare(), and its onPrepared
 * callback starts playback and fills the user, count and background views from the returned
 * RecordInfo. From then on the player's listeners drive the flipper, seek bar, album rotation and
 * intonation view. A permanent audio-focus loss releases the player and saves its position, so a
 * later onResume or play tap builds a new player that seeks back. Praise and follow go through
 * DataProxy as message IDs "D342" and "D824" and are answered in data listeners.
 */
package com.cynonex.MobileKTV.Record;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.CommonUI.view.ViewPagerAdapter;
import com.cynonex.CommonUI.view.pagerindicator.PageIndicator;
import com.cynonex.EvFramework.EvUIKit.view.EvFloatingView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.MyKme.KmeHome.KmeHomePage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.view.AlbumView;
import com.cynonex.MobileKTV.Record.view.IntonationView;
import com.cynonex.MobileKTV.Record.view.MusicSeekBar;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.ShareEditUtil;
import com.cynonex.MobileKTV.Share.SharePreProcessor;
import com.cynonex.MobileKTV.intonation.data.IntonationPlayer;
import com.cynonex.MobileKTV.intonation.data.RecordInfo;
import com.cynonex.MobileKTV.intonation.data.StreamRecordReplayer;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.display.CircleBitmapDisplayer;
import com.cynonex.common.display.StackBlurBitmapDisplayer;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;
import com.cynonex.common.utils.EvStringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecordPlayPage extends AppPage implements AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * Parameters handed in when the page is created. recordId selects the recording to stream and
	 * is also sent with praise, comment, feedback and share requests. songName and score are only
	 * copied into the share parameters.
	 */
	public static class RecordPlayPageParam extends AppPage.AppPageParam {
		public String recordId;
		public String songName = null;
		public String score = null;
		
		public RecordPlayPageParam(int tabIndex) {
			super(tabIndex);
		}
	}
	
	private static final String TAG = RecordPlayPage.class.getSimpleName();
	private RecordPlayPageParam mPageParam;
	private StreamRecordReplayer mRecordPlayer;
	private ViewPager mViewPager;
	private PageIndicator mPageIndicator;
	private AlbumView mAlbumView;
	private IntonationView mIntonationView;
	private ImageView mAlbumBg;
	private View mBlackCover;
	private MusicSeekBar mSeekBar;
	private ViewFlipper mPlayerViewFlipper;
	private Button mPlayBtn;
	private Button mPauseBtn;
	private ImageView mLoadingCircle;
	private Animation mLoadingCircleAnimation;
	/**
	 * Child indexes of mPlayerViewFlipper: loading spinner at 0, play button at 1, pause button at
	 * 2. The pause button is the one shown while audio is playing.
	 */
	private static int VIEW_FLIPPER_LOADING = 0;
	private static int VIEW_FLIPPER_PLAY = 1;
	private static int VIEW_FLIPPER_PAUSE = 2;
	private RecordInfo mRecordInfo;
	private ViewGroup mShareLayout;
	private ImageView mShareImage;
	private TextView mFollow;
	private TextView mPraise;
	private ImageView mPraiseLogo;
	private ViewGroup mPraiseLayout;
	private TextView mComment;
	private ImageView mCommentLogo;
	private ViewGroup mCommentLayout;
	private ImageView mCustomerHeadPortrait;
	private TextView mCustomerName;
	private ImageView mCustomerSexIcon;
	private TextView mPlayBackNumber;
	private Context mContext = null;
	private EvPageControllerBase mCtrler = null;
	private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;
	private AudioManager mAudioManager;
	private EvMessageBox mErrorMsgBox;
	/**
	 * Set true on every onResume and false only when pausing before destroy; onError shows the
	 * toast and dialog only while it is true.
	 */
	private boolean mNeedShowErrorMsgBox;//避免页面销毁时弹出错误提示框
	/**
	 * Cleared by sendPraise and set back by PariseListener on any "D342" response, so taps are
	 * ignored while a praise request is outstanding.
	 */
	private boolean praiseBtnClickable = true;
	/**
	 * True until the first onResume builds and prepares the player; later resumes take the resume
	 * branch instead.
	 */
	private boolean mNeedInitPlayer = true;
	/**
	 * Playback position saved on a permanent focus loss; onPrepared seeks to it when it is above 0
	 * and then resets it to 0, so only the next prepare restores it.
	 */
	private int mCurrentPosition;
	/**
	 * Gates whether progress callbacks are pushed into the intonation view. It is turned off while
	 * the page is paused and when the recording has no intonation data.
	 */
	private boolean mEnableIntonationViewUpdate = true;
	/**
	 * Set only when a permanent focus loss stopped audio that was playing; onResume clears it and
	 * restarts playback.
	 */
	private boolean mPlayerStopByAudioFocusLoss = false;
	private EvFloatingView mScroolHintView;//滚动提示浮层
	
	/**
	 * @see EvPageBase#onCreate(com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase)
	 */
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		// Views must exist before any player callback runs, because every listener wired in
		// initPlayer writes into them.
		super.onCreate(param);
		mPageParam = (RecordPlayPageParam) param;
		mContext = getContext();
		mCtrler = getOwnerController();
		initView();
		// Focus is requested here although the player is only built in onResume; a gain callback
		// arriving in between finds mRecordPlayer null and skips it.
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		showScroolHintView();
	}
	
	@Override
	protected String getTitleText() {
		return "歌曲回放";
	}

	@Override
	protected String getPageName() {
		return "云端录音回放";
	}

	/**
	 * @see EvPageBase#onResume(com.cynonex.EvFramework.util.EvPageBase.ResumeReason)
	 */
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		mNeedShowErrorMsgBox = true;
		DataProxy.getInstance().addDataEventListener(PariseListener);
		// First resume only: the spinner shows until the player's onPrepared callback, which is
		// where playback actually starts.
		if (mNeedInitPlayer) {
			mNeedInitPlayer = false;
			showPlayerLoadingView();
			initPlayer();
			mRecordPlayer.prepare();
		} else {
			// A null player means a permanent focus loss released it; playerStart then rebuilds
			// and prepares a new one, and onPrepared seeks back to mCurrentPosition.
			if (mPlayerStopByAudioFocusLoss || mRecordPlayer == null) {
				mPlayerStopByAudioFocusLoss = false;
				playerStart();
			}
			// Album rotation was paused in onPause, so it resumes here only if audio is really
			// playing. Intonation updates are re-enabled to match the disable done in onPause.
			if (mRecordPlayer.isPlaying()) {
				mAlbumView.resumeAlbumCoverRotation();
			}
			mEnableIntonationViewUpdate = true;
		}
	}
	
	/**
	 * @see EvPageBase#onPause(com.cynonex.EvFramework.util.EvPageBase.PauseReason)
	 */
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Only the pause that comes before destroy turns off error dialogs and hides a visible
		// one, so no dialog appears for a page that is going away.
		if (EvPageBase.PauseReason.BeforeDestroy.ordinal() == reason.ordinal()) {
			mNeedShowErrorMsgBox = false;
			if (mErrorMsgBox != null) {
				mErrorMsgBox.hide();
			}
		}
		// Paired with the registration in onResume; praise responses arriving while the page is
		// paused are not handled.
		DataProxy.getInstance().removeDataEventListener(PariseListener);
		mAlbumView.pauseAlbumCoverRotation();
		// Only the visuals stop here; the player itself keeps running in the background.
		mEnableIntonationViewUpdate = false;
		if (mScroolHintView != null && mScroolHintView.isShow()) {
			mScroolHintView.hide();
		}
		super.onPause(reason);
	}
	
	/**
	 * Inflates the layout, puts a feedback button in the title bar, looks up the views and then
	 * wires them. The seek bar is built in code and added to its container, so its listener can
	 * only be set after it exists. initViewPager creates the album and intonation views that the
	 * player callbacks use later.
	 */
	private void initView() {
		setContentView(R.layout.page_record_play);
		setBottomViewVisible(false);
		m_topView.getRightButton().setText("反馈");
		m_topView.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToRecordFeedbackPage();
			}
		});
		
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
		mAlbumBg = (ImageView) findViewById(R.id.album_bg);
		mBlackCover = findViewById(R.id.black_cover);
		LinearLayout seekBarLayout = (LinearLayout) findViewById(R.id.seek_bar_layout);
		mSeekBar = new MusicSeekBar(mContext);
		// Stays disabled until onPrepared knows the duration, so the user cannot seek before the
		// player is ready.
		mSeekBar.setEnabled(false);
		LinearLayout.LayoutParams mSeekBarParam= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		seekBarLayout.addView(mSeekBar, mSeekBarParam);
		mPlayerViewFlipper = (ViewFlipper) findViewById(R.id.player_viewflipper);
		mLoadingCircle = (ImageView) findViewById(R.id.play_loading_cricle);
		mPlayBtn = (Button) findViewById(R.id.play_btn);
		mPauseBtn = (Button) findViewById(R.id.pause_btn);
		mShareLayout = (ViewGroup) findViewById(R.id.share_layout);
		mShareImage = (ImageView) mShareLayout.findViewById(R.id.share_logo);
		mFollow = (TextView) findViewById(R.id.follow);
		mPraise = (TextView) findViewById(R.id.praise);
		mPraiseLogo = (ImageView) findViewById(R.id.praise_logo);
		mPraiseLayout = (ViewGroup) findViewById(R.id.praise_layout);
		mComment = (TextView) findViewById(R.id.comments);
		mCommentLayout = (ViewGroup) findViewById(R.id.comment_layout);
		mCommentLogo = (ImageView) mCommentLayout.findViewById(R.id.comment_logo);
		mCustomerHeadPortrait = (ImageView) findViewById(R.id.customer_head_portrait);
		mCustomerName = (TextView) findViewById(R.id.customer_name);
		mCustomerSexIcon = (ImageView) findViewById(R.id.sex_icon);
		mPlayBackNumber = (TextView) findViewById(R.id.playback_number);
		setSeekBarListener();
		initViewPager();
		initBlackCover();
		initPlayPauseBtn();
		initBottomListener();
	}
	
    /**
     * Records where a drag started and where it ended. startPosition is reset to -1 on touch-down,
     * and the first user-driven progress value becomes the start. On release the player seeks to
     * the last value, provided a player exists and is not stopped. A drag counts for statistics
     * only if it moved more than 5000 progress units: 12000 to 20000 gives a difference of 8000
     * and is logged, while 12000 to 15000 gives 3000 and is not.
     */
    private void setSeekBarListener() {
        mSeekBar.setOnMusicSeekBarChangeListener(new MusicSeekBar.OnMusicSeekBarChangeListener() {
            private int startPosition = -1;
            private int seekToPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                	seekToPosition = progress;
                	if (startPosition < 0) {
                		startPosition = progress;
                	}
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	startPosition = -1;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mRecordPlayer != null && !mRecordPlayer.isStoped()) {
                	mRecordPlayer.seekTo(seekToPosition);
                }
    			if (Math.abs(seekToPosition - startPosition) > 5000) {
    				StatisticLog.onRecordPlayPageOptEvent(mContext, StatisticLog.RECORDPLAYPAGE_OPT_TYPE_SEEKTO);
    			}
            }
        });
    }
    
	/**
	 * Praise, comment, share and follow handlers. Praise first logs the tap, then sends right away
	 * for a logged-in user. Otherwise it opens the login page and sends only when the login result
	 * reports success.
	 */
	private void initBottomListener() {
		mShareLayout.setOnClickListener(mOnClickShareListener);
		mFollow.setOnClickListener(mOnClickFollowListener);
		mPraiseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticLog.onRecordPlayPageOptEvent(getContext(), StatisticLog.RECORDPLAYPAGE_OPT_TYPE_PRAISE);
				if (praiseBtnClickable) {
					if (mPageParam == null) {
						EvToast.show(mContext,"参数错误！");
					} else {
						if (EvAppState.getInstance().getCustomerState().isLogin()) {
							sendPraise(mPageParam.recordId);
						} else {
							toLogin(new UserLoginPage.OnLoginResultListener() {
								
								@Override
								public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
									if (loginResult != null && loginResult.isLoginSuccess) {
										sendPraise(mPageParam.recordId);
									}
								}
							});
						}
					}
				}
			}
		});
		mCommentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticLog.onRecordPlayPageOptEvent(getContext(), StatisticLog.RECORDPLAYPAGE_OPT_TYPE_COMMENT);
				// The comment page gets cellCallBack, so it can push updated comment-count text
				// back into this page.
				if (mPageParam == null || mPageParam.recordId == null) {
					EvToast.show(mContext,"参数错误！");
				} else {
					RecordCommentPage.RecordCommentPageParams params = new RecordCommentPage.RecordCommentPageParams(getTabIndex());
					params.recodeId = mPageParam.recordId;
					params.showInputMethodEnable = false;
					params.callback = cellCallBack;
					getOwnerController().requestCreate(RecordCommentPage.class, params);
				}
			}
		});
	}
	
	private void initPlayPauseBtn() {
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playerStart();
			}
		});
		mPauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playerPause();
			}
		});
	}
	
	/**
	 * Focus is requested again because pausing abandoned it. With no player (released on focus
	 * loss) a fresh one is built and prepared, and onPrepared handles the UI. Otherwise playback
	 * resumes and the pause button, album rotation and intonation view are updated here directly.
	 */
	private void playerStart() {
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (mRecordPlayer == null) {
			showPlayerLoadingView();
			initPlayer();
			mRecordPlayer.prepare();
		} else {
			mRecordPlayer.resume();
			showPlayerPauseBtn();
			mAlbumView.playerStart();
			mIntonationView.start();
		}
	}
	
	/**
	 * Focus is abandoned first, so this listener gets no further focus changes while the user has
	 * paused.
	 */
	private void playerPause() {
		mAudioManager.abandonAudioFocus(this);	
		if (mRecordPlayer != null) {
			mRecordPlayer.pause();
		}
		showPlayerPlayBtn();	
		mAlbumView.playerStop();
	}
	
	/**
	 * Opens the login page in the current tab; the listener decides what happens after a login
	 * attempt.
	 */
	private void toLogin(UserLoginPage.OnLoginResultListener listener) {
		UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
		param.onLoginResultListener = listener;
		mCtrler.requestCreate(UserLoginPage.class, param);
	}
	
	/**
	 * Only String arguments are used, and they replace the comment-count text as given.
	 */
	private IOnEventListener cellCallBack = new IOnEventListener() {
		@Override
		public void onEvent(Object arg) {
			if (arg != null && arg instanceof String) {
				mComment.setText((String) arg);
			}
		}
	};
	
	/**
	 * Sends message "D342" with the logged-in customer id, the record id and type "0" (recording).
	 * mUserInfo "0" marks the request as a praise, and PariseListener only updates the count when
	 * the response carries that same value. The button then stays locked until a "D342" response
	 * arrives.
	 */
	private void sendPraise(String recordid) {
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D342";
		requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
		requestParam.mRequestMap.put("id", recordid);
		requestParam.mRequestMap.put("type", "0");// 0:录音作品
		requestParam.mUserInfo = "0";// 0：点赞
		DataProxy.getInstance().requestData(requestParam);
		praiseBtnClickable = false;
	}
	
	/**
	 * Any "D342" response unlocks praising first, so an error also lets the user retry. An error
	 * code shows the server message as a toast. On success the new praisenum attribute replaces
	 * the count, unless it is empty or "0", and the logo then plays its pulse animation.
	 */
	public IDataListener PariseListener = new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if (recvInfo.mMsgID.equals("D342")) {
				praiseBtnClickable = true;
				if (recvInfo.mUserInfo != null && recvInfo.mUserInfo instanceof String) {
					if (nErrorCode != 0) {
						EvToast.show(mContext,recvInfo.mErrorMsg);
					} else {
						if (((String) recvInfo.mUserInfo).equals("0")) {
							String str = recvInfo.mXmlInfo.getBodyAttribute("praisenum");
							if (!EvStringUtil.isEmpty(str) && !EvStringUtil.isEqual(str, "0", false)) {
								mPraise.setText(EvStringUtil.formatNumFromString(str));
							}
							// 点赞完成后动画
							showPraiseBtnWithAnimation();
							EvLog.i(TAG, "here");
						}
					}
				}
			}
		}
	};
	
	/**
	 * Starts fully transparent; the pager's scroll listener fades it in as the user swipes toward
	 * the intonation page.
	 */
	private void initBlackCover() {
		ViewHelper.setAlpha(mBlackCover, 0);
	}
	
	/**
	 * Each call builds a new rotation about the spinner's own center: one full turn every 2000 ms,
	 * repeated forever at constant speed. showPlayerPlayBtn and showPlayerPauseBtn cancel it when
	 * they switch the flipper away.
	 */
	private void showPlayerLoadingView() {
		mPlayerViewFlipper.setDisplayedChild(VIEW_FLIPPER_LOADING);
		mLoadingCircleAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mLoadingCircleAnimation.setRepeatCount(Animation.INFINITE);
		mLoadingCircleAnimation.setDuration(2000);
		mLoadingCircleAnimation.setInterpolator(new LinearInterpolator());
		mLoadingCircle.startAnimation(mLoadingCircleAnimation);
	}
	
	private void showPlayerPlayBtn() {
		mPlayerViewFlipper.setDisplayedChild(VIEW_FLIPPER_PLAY);
		if (mLoadingCircleAnimation != null) {
			mLoadingCircleAnimation.cancel();
		}
	}
	
	private void showPlayerPauseBtn() {
		mPlayerViewFlipper.setDisplayedChild(VIEW_FLIPPER_PAUSE);
		if (mLoadingCircleAnimation != null) {
			mLoadingCircleAnimation.cancel();
		}
	}
	
	/**
	 * Creates a new replayer for the page's record id and attaches the prepared, error, buffering
	 * and progress listeners. The caller must then call prepare(). Callers only reach this on the
	 * first resume or after a focus loss has set mRecordPlayer to null.
	 */
	private void initPlayer() {
		mRecordPlayer = new StreamRecordReplayer(getContext());
		mRecordPlayer.setRecordId(mPageParam.recordId);

		// 监听播放器准备完成的事件
		mRecordPlayer.setOnPreparedListener(new StreamRecordReplayer.OnPreparedListener() {

			@Override
			public void onPrepared(StreamRecordReplayer player) {
				// RecordInfo is read here because initUserInfo, initBottomInfo and initAlbumBg all
				// depend on it.
				mRecordInfo = mRecordPlayer.getRecordInfo();
				
				int duration = mRecordPlayer.getDuration();
				mSeekBar.setDuration(duration);
				mSeekBar.setEnabled(true);

				// Playback starts before the seek, and the saved position is cleared afterwards,
				// so a later prepare without a focus loss starts from the beginning.
				mRecordPlayer.start();

				if (mCurrentPosition > 0) {
					mRecordPlayer.seekTo(mCurrentPosition);
					mCurrentPosition = 0;
				}
				
				// 隐藏菊花，显示暂停按钮
				showPlayerPauseBtn();
				
				// 初始化页面控件
				initUserInfo();
				initBottomInfo();
				initAlbumBg();
				mAlbumView.setRecordInfo(mRecordInfo);
				mAlbumView.playerStart();
				mAlbumView.showSimpleInfoView();
				
				// Without intonation data the pitch page shows a message, and progress updates to
				// it are switched off; with data it is bound to the player's data source and
				// started.
				if (!mRecordPlayer.hasIntonationInfo()) {
					mIntonationView.showMsgPage("暂无歌词");
					mEnableIntonationViewUpdate = false;
				} else {
					mIntonationView.showIntonationPage();
					mIntonationView.setDataSource(mRecordPlayer.getDataSource());
					mIntonationView.start();
					mEnableIntonationViewUpdate = true;
				}
			}
		});

		// 错误消息监听器
		mRecordPlayer.setOnErrorListener(new StreamRecordReplayer.OnErrorListener() {

			@Override
			public void onError(StreamRecordReplayer mp, final int what, final int extra, final String errMsg) {
				// Focus is released, the error is logged, and a toast plus dialog appear only
				// while mNeedShowErrorMsgBox allows.
				mAudioManager.abandonAudioFocus(RecordPlayPage.this);
				EvLog.e(TAG, "what = " + what + ", extra = " + extra + ", errMsg = " + errMsg);
				if (mNeedShowErrorMsgBox) {
					EvToast.show(mContext, errMsg);
					// The dialog is built once and reused on later errors. Close finishes the page
					// unless it is already destroyed; the second button opens the feedback page.
					if (mErrorMsgBox == null) {
						mErrorMsgBox = new EvMessageBox(getContext());
						mErrorMsgBox.setTitleText("录音加载失败");
						mErrorMsgBox.setContentText("录音似乎有些问题，请稍候再试。");
						mErrorMsgBox.addButton("关闭", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!isDestoryed()) {
									finish();
								}
							}
						});
						mErrorMsgBox.addButton("我要吐嘈", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								jumpToRecordFeedbackPage();
							}
						});
					}
					mErrorMsgBox.show();
				}
			}
		});

		// 监听网络缓冲
		mRecordPlayer.setOnBufferingUpdateListener(new StreamRecordReplayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(StreamRecordReplayer mp, int percent) {
				//在SeekBar上面显示下载进度
				mSeekBar.setSecondaryProgress(percent);
			}

			// While the stream stalls, the spinner replaces the buttons and the album stops
			// rotating; onBufferingWaitEnd reverses both.
			@Override
			public void onBufferingWaitStart(StreamRecordReplayer mp) {
				// 显示菊花，隐藏播放暂停按钮
				showPlayerLoadingView();
				mAlbumView.playerStop();
			}

			@Override
			public void onBufferingWaitEnd(StreamRecordReplayer mp) {
				// 隐藏菊花，显示暂停按钮
				showPlayerPauseBtn();
				mAlbumView.playerStart();
			}
		});
		
		// 监听播放进度
		mRecordPlayer.setOnPlayerListener(new IntonationPlayer.OnPlayerListener() {
			
			@Override
			public void onUpdatePos(int curPos, EvCurScore score) {
				// The seek bar always follows playback; the intonation view follows only while
				// updates are enabled.
				mSeekBar.setCurrTime(curPos);
				if (mEnableIntonationViewUpdate) {
					mIntonationView.updateToPos(curPos, score);
				}
			}
				
			@Override
			public void onUpdateGrade(EvCurScore lastScore) {}
			
			@Override
			public void onStoped(EvReport report) {
				mAudioManager.abandonAudioFocus(RecordPlayPage.this);
				// 停止播放、显示播放按钮之类的操作
				showPlayerPlayBtn();
				mAlbumView.playerStop();
				mIntonationView.stop();
				mSeekBar.setProgress(0);
			}
			
			@Override
			public void onCompleted(EvReport report) {
				mAudioManager.abandonAudioFocus(RecordPlayPage.this);
				// 显示播放按钮
				showPlayerPlayBtn();
				mAlbumView.playerStop();
				mIntonationView.stop();
				mSeekBar.setProgress(0);
			}
		});
	}
	
	/**
	 * Shows a blurred copy of the album picture as the page background. The URL is picUrlHead +
	 * "?fileid=" + albumId, cached on disk but not in memory. It is only called from onPrepared,
	 * after mRecordInfo has been set.
	 */
	private void initAlbumBg() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.displayer(new StackBlurBitmapDisplayer())
		.build();
		RecordInfo recordInfo = mRecordInfo;
		ImageLoader.getInstance().displayImage(recordInfo.picUrlHead + "?fileid=" + recordInfo.albumId, mAlbumBg, options);
	}
	
	/**
	 * Pager page 0 is the album view and page 1 the intonation view; the latter shows a loading
	 * message until onPrepared. destroyView does nothing, so both views stay alive and are
	 * returned again each time.
	 */
	private void initViewPager() {
		mAlbumView = new AlbumView(getContext());
		mAlbumView.setOwnerPage(this);
		mIntonationView = new IntonationView(getContext());
		mIntonationView.showMsgPage("加载中...");
		mPageIndicator.setViewPager(mViewPager);
		mViewPager.setAdapter(new ViewPagerAdapter() {
			
			@Override
			public int getCount() {
				return 2;
			}
			
			@Override
			public View getView(ViewGroup container, int position) {
				return position == 0 ? mAlbumView : position == 1 ? mIntonationView : null;
			}
			
			@Override
			public void destroyView(ViewGroup container, int position, View view) {
				
			}
		});
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Landing on page 1 (the intonation view) is logged as a statistics event.
				if (position == 1) {
					StatisticLog.onRecordPlayPageOptEvent(getContext(), StatisticLog.RECORDPLAYPAGE_OPT_TYPE_SWITCH2ERC);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While swiping from page 0 the cover alpha is 0.5 times the offset: halfway
				// (offset 0.5) gives 0.25, and it nears 0.5 as page 1 settles.
				if (position == 0) {
					ViewHelper.setAlpha(mBlackCover, 0.5f * positionOffset);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Audio focus and the player are released first. Image and background resources are then
		// cleared so the views drop their drawables before the album view and base page are
		// destroyed.
		mAudioManager.abandonAudioFocus(this);
		mIntonationView.stop();
		if (mRecordPlayer != null) {
			mRecordPlayer.release();
		}
		if (mCustomerHeadPortrait != null) {
			mCustomerHeadPortrait.setImageResource(0);
			mCustomerHeadPortrait.setBackgroundResource(0);
		}
		if (mLoadingCircle != null) {
			mLoadingCircle.setImageResource(0);
			mLoadingCircle.setBackgroundResource(0);
		}
		if (mPlayBtn != null) {
			mPlayBtn.setBackgroundResource(0);
		}
		if (mPauseBtn != null) {
			mPauseBtn.setBackgroundResource(0);
		}
		
		if (mAlbumBg != null) {
			mAlbumBg.setImageResource(0);
			mAlbumBg.setBackgroundResource(0);
		}
		if (mShareImage != null) {
			mShareImage.setImageResource(0);
			mShareImage.setBackgroundResource(0);
		}
		if (mPraiseLogo != null) {
			mPraiseLogo.setImageResource(0);
			mPraiseLogo.setBackgroundResource(0);
		}
		if (mCommentLogo != null) {
			mCommentLogo.setImageResource(0);
			mCommentLogo.setBackgroundResource(0);
		}
		
		if (mAlbumView != null) {
			mAlbumView.onDestroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Sends "D824" with the record owner's id. Already following: a confirm dialog, then opertype
	 * "1" to unfollow when confirmed. Otherwise opertype "0" is sent at once. The listener is
	 * registered for "D824" just before each request and removes itself when a response arrives.
	 */
	private void addOrCancelFollowed() {
		if (mRecordInfo != null) {
			final RequestParam requestParam = new RequestParam();
			requestParam.mMsgID = "D824";
			requestParam.mRequestMap.put("friendid", mRecordInfo.customerId);
			if (mRecordInfo.isFriend) {
				requestParam.mRequestMap.put("opertype", "1");// 0:关注，1：取消关注
				AppMessageBox mb = new AppMessageBox(getContext());
				mb.setTitleText("提示");
				mb.setContentText("是否取消关注?");
				mb.addButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				mb.addButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProcessingHintView("取消关注...");
						DataProxy.getInstance().addDataEventListener(mFollowDataListener, "D824");
						DataProxy.getInstance().requestData(requestParam);
					}
				});
				mb.show();
			} else {
				showProcessingHintView("关注中...");
				requestParam.mRequestMap.put("opertype", "0");// 0:关注，1：取消关注
				DataProxy.getInstance().addDataEventListener(mFollowDataListener, "D824");
				DataProxy.getInstance().requestData(requestParam);
			}
		}
	}
	
	/**
	 * Does nothing until RecordInfo is loaded. A logged-out user logs in first. If the new login
	 * turns out to be the recording's owner, follow is hidden and share shown instead; otherwise
	 * the follow toggle runs.
	 */
	private View.OnClickListener mOnClickFollowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatisticLog.onRecordPlayPageOptEvent(getContext(), StatisticLog.RECORDPLAYPAGE_OPT_TYPE_FOLLOW);
			if (mRecordInfo != null) {
				if (!EvAppState.getInstance().getCustomerState().isLogin()) {
					UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
					param.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
						
						@Override
						public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
							if (loginResult.isLoginSuccess && mRecordInfo != null) {
								if (EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(),
										mRecordInfo.customerId, false)) {
									mFollow.setVisibility(View.GONE);
									mShareLayout.setVisibility(View.VISIBLE);
								} else {
									addOrCancelFollowed();
								}
							}
						}
					};
					getOwnerController().requestCreate(UserLoginPage.class, param);
				} else {
					addOrCancelFollowed();
				}
			}
		}
	};
	
	/**
	 * The processing hint is hidden and the listener removed on any "D824" response. On success
	 * the stored isFriend flag and the button text flip from their previous state, so the next tap
	 * sends the opposite operation.
	 */
	private IDataListener mFollowDataListener = new IDataListener() {
		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if ("D824".equals(recvInfo.mMsgID)) {
				DataProxy.getInstance().removeDataEventListener(mFollowDataListener);
				hideProcessingHintView();
				if (nErrorCode != 0) {
					EvToast.show(getContext(), recvInfo.mErrorMsg);
				} else {
					if (mRecordInfo != null) {
						if (mRecordInfo.isFriend) {
							EvToast.show(getContext(), "取消关注成功");
							mRecordInfo.isFriend = false;
							mFollow.setText("关注TA");
						} else {
							EvToast.show(getContext(), "关注成功");
							mRecordInfo.isFriend = true;
							mFollow.setText("已关注");
						}
					}
				}
			}
		}
	};
	
	private View.OnClickListener mOnClickShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			checkUserLogin();
		}
	};
	
	/**
	 * Rejects a missing record id. The share parameters are built before any login, so they
	 * already exist when a share type is picked. The share-type picker is shown directly, or after
	 * a successful login.
	 */
	private void checkUserLogin() {
		if (mPageParam == null || EvStringUtil.isEmpty(mPageParam.recordId)) {
			EvLog.w(TAG, "record info error");
			EvToast.show(mContext, "录音信息不存在");
		} else {
			getSharePageParam();
			if (!EvAppState.getInstance().getCustomerState().isLogin()) {// 未登录，先登录
				EvToast.show(mContext, "您还未登录，请先登录！");
				toLogin(new UserLoginPage.OnLoginResultListener() {
					@Override
					public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult) {
						if (loginResult != null && loginResult.isLoginSuccess) {
							ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_RECORD, false, mOnSelectShareTypeListener);
						}
					}
				});
			} else {
				ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_RECORD, false, mOnSelectShareTypeListener);
			}
		}
	}
	
	/**
	 * The chosen platform must be logged in before sharing. The weibo type is then stored in the
	 * prepared share parameters and preProcessShare is called; a failed platform login only logs a
	 * warning.
	 */
	private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = new ShareTypeSelectView.IOnSelectShareTypeListener() {

		@Override
		public void onSelected(EvShare.EvWeiboType type) {
			EvLog.i(TAG, "type=" + type.name());
			if (!EvShare.isLogin(type)) {
				EvShare.Login(type, new WeiboLoginListener() {
					@Override
					public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType loginType, boolean isSuccess) {
						if (isSuccess) {
							mShareEditPageParam.weiboType = loginType;
							preProcessShare();
						} else {
							EvLog.w(TAG, "weibo login fail!");
						}
					}
				});
			} else {
				mShareEditPageParam.weiboType = type;
				preProcessShare();
			}
		}
	};
	
	/**
	 * Copies record id, song name and score from the page parameters (null if none), marks the
	 * share as a recording from the KTV app type, and keeps the result for preProcessShare.
	 */
	private void getSharePageParam() {
		ShareEditPage.ShareEditPageParam param = new ShareEditPage.ShareEditPageParam(getTabIndex());
		ShareEditUtil.ShareRecordParam shareRecordParam = new ShareEditUtil.ShareRecordParam();
		param.shareRecordParam = shareRecordParam;			
		shareRecordParam.recordId = mPageParam != null ? mPageParam.recordId : null;
		shareRecordParam.songName = mPageParam != null ? mPageParam.songName : null;
		shareRecordParam.score = mPageParam != null ? mPageParam.score : null;
		param.appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);
		param.shareSrcType = EvShare.ShareDataType.SRC_TYPE_RECORD;
		mShareEditPageParam = param;
	}
	
	/**
	 * Sina without its app installed, and Tencent always, go to the share edit page. Sina with the
	 * app installed and every other type go to SharePreProcessor.
	 */
	private void preProcessShare() {
		if (mShareEditPageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_SINA) {
			if (!EvShareUtil.isWeiboInstalled(mContext, EvShare.EvWeiboType.WEIBO_TYPE_SINA)) {
				mCtrler.requestCreate(ShareEditPage.class, mShareEditPageParam);
				return;
			}
		} else if (mShareEditPageParam.weiboType == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT) {
			mCtrler.requestCreate(ShareEditPage.class, mShareEditPageParam);
			return;
		}
		SharePreProcessor.getInstance().preProcessShare(mShareEditPageParam);
	}
	
	/**
	 * Hides follow and shows share. Praise and comment counts are formatted, and a null or "0"
	 * result leaves the layout's default text in place.
	 */
	private void initBottomInfo() {
		RecordInfo recordInfo = mRecordInfo;
		if (recordInfo != null) {
			// 隐藏关注，显示分享
			mFollow.setVisibility(View.GONE);
			mShareLayout.setVisibility(View.VISIBLE);
			String praiseNumber = EvStringUtil.formatNumFromString(recordInfo.praise);
			if (praiseNumber != null && !"0".equals(praiseNumber)) {
				mPraise.setText(praiseNumber);
			}
			String commentNumber = EvStringUtil.formatNumFromString(recordInfo.comment);
			if (commentNumber != null && !"0".equals(commentNumber)) {
				mComment.setText(commentNumber);
			}
		}
	}
	
	/**
	 * Loads the uploader's avatar as a circle, cached in memory and on disk. Tapping it opens that
	 * user's home page, and the statistics event is logged only when it is someone else's page.
	 * Sex 0 shows the male icon and any other value the female icon.
	 */
	private void initUserInfo() {
		RecordInfo recordInfo = mRecordInfo;
		if (recordInfo != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new CircleBitmapDisplayer())
			.build();
			ImageLoader.getInstance().displayImage(recordInfo.picUrlHead + "?fileid=" + recordInfo.customerMavatarId, mCustomerHeadPortrait, options);
			mCustomerHeadPortrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRecordInfo != null) {
						if (!EvStringUtil.isEqual(EvAppState.getInstance().getCustomerState().getCustomID(),
								mRecordInfo.customerId, false)) {
							StatisticLog.onRecordPlayPageOptEvent(getContext(), StatisticLog.RECORDPLAYPAGE_OPT_TYPE_OTHERPEOPLEPAGE);
						}
						KmeHomePage.KmeHomePageParams param = new KmeHomePage.KmeHomePageParams(getTabIndex());
						param.customerid = mRecordInfo.customerId;
						getOwnerController().requestCreate(KmeHomePage.class, param);
					}
				}
			});
			mCustomerName.setText(recordInfo.customerName);
			// 性别 0：男 1：女
			if (recordInfo.customerSex == 0) {
				mCustomerSexIcon.setImageResource(R.drawable.man_sex_icon);
			} else {
				mCustomerSexIcon.setImageResource(R.drawable.woman_sex_icon);
			}
			mPlayBackNumber.setText(recordInfo.playback);
		}
	}
	
	/**
	 * Used by both the title-bar feedback button and the error dialog; the record id may be null
	 * if there were no page parameters.
	 */
	private void jumpToRecordFeedbackPage() {
		StatisticLog.onRecordPlayPageOptEvent(mContext, StatisticLog.RECORDPLAYPAGE_OPT_TYPE_FEEDBACK);
		RecordFeedbackPage.RecordFeedbackPageParam param = new RecordFeedbackPage.RecordFeedbackPageParam(getTabIndex());
		param.recordId = mPageParam != null ? mPageParam.recordId : null;
		mCtrler.requestCreate(RecordFeedbackPage.class, param);
	}
	
	/**
	 * Scales the praise logo to 1.2 and, through one reverse repeat, back again, giving a single
	 * pulse.
	 */
	private void showPraiseBtnWithAnimation() {
		EvBasicAnimation ani = new EvBasicAnimation();
		ani.setViewToAnimate(mPraiseLogo);
		ani.scaleXTo = 1.2f;
		ani.scaleYTo = 1.2f;
		ani.setRepeatMode(EvAnimation.RepeatMode.Reverse);
		ani.setRepeatCount(1);
		ani.startAnimation();
	}

	/**
	 * Gain resumes a stopped player and restores full volume, which also undoes ducking. Permanent
	 * loss saves the position, stops playback (flagging it if it was playing), releases the player
	 * and nulls it, so onResume or playerStart rebuilds it and onPrepared seeks back. Transient
	 * loss pauses. Duckable loss drops the volume to 0.1.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		EvLog.d(TAG, "focusChange = " + focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			EvLog.d(TAG, "focusChange = AudioManager.AUDIOFOCUS_GRIN");
			if (mRecordPlayer != null) {
				if (!mRecordPlayer.isPlaying()) {
					mRecordPlayer.resume();
				}
				mRecordPlayer.setVolume(1.0f, 1.0f);
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			EvLog.d(TAG, "focusChange = AudioManager.AUDIOFOCUS_LOSS");
			mCurrentPosition = mRecordPlayer.getCurrentPosition();
			if (mRecordPlayer.isPlaying()) {
				mRecordPlayer.stop();
				mPlayerStopByAudioFocusLoss = true;
			}
			mRecordPlayer.release();
			mRecordPlayer = null;
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			EvLog.d(TAG, "focusChange = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
			if (mRecordPlayer.isPlaying()) {
				mRecordPlayer.pause();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			EvLog.d(TAG, "focusChange = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			if (mRecordPlayer.isPlaying()) {
				mRecordPlayer.setVolume(0.1f, 0.1f);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shown only while EvHintViewFlagManager's flag is set. Tapping the hint clears the flag and
	 * hides it; touching outside only hides it, and onPause hides it too if it is showing.
	 */
	private void showScroolHintView() {
		if (EvHintViewFlagManager.getInstance().getRecordPlayShowHintViewFlag()) {
			mScroolHintView = new EvFloatingView(getContext());
			mScroolHintView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mScroolHintView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mScroolHintView.setDimBackground(true);
			mScroolHintView.setHideWhenTouchOutside(true);
			mScroolHintView.setAniShow(null);
			mScroolHintView.setAniHide(null);
			ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.record_play_page_scroll_hint_view, null);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EvHintViewFlagManager.getInstance().setRecordPlayShowHintViewFlag(false);
					mScroolHintView.hide();
				}
			});
			mScroolHintView.setContentView(layout);
			mScroolHintView.show();
		}
	}
}
