/*
 * Runs one singing session: it works out from the page parameter which local audio resources to
 * use, downloads any that are missing behind an overlay, then drives a record or replay player
 * whose position callbacks move the pitch view, the lyric view and the countdown, and finally
 * swaps to a result view where the take can be saved or shared. prepare picks the entry path and
 * ends either in a delayed playerStart or in showDownloadView, whose finish listener starts the
 * player later. playerStart, playerResume, playerPause and playerStop form a small state machine
 * guarded by two flags, mirrored in m_status and tied to a wake lock. Lifecycle callbacks pause,
 * resume or stop that machine and register the data listener only while the page is resumed.
 */
package com.cynonex.MobileKTV.intonation.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.page.Record.RecordUploadPage;
import com.cynonex.CommonUI.page.Share.ShareEditPage;
import com.cynonex.CommonUI.page.Share.ShareEditUtil;
import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.intonation.IntonationRes;
import com.cynonex.MobileKTV.intonation.R;
import com.cynonex.MobileKTV.intonation.data.DataSource;
import com.cynonex.MobileKTV.intonation.data.IntonationPlayer;
import com.cynonex.MobileKTV.intonation.data.IntonationResManager;
import com.cynonex.MobileKTV.intonation.data.RecordPlayer;
import com.cynonex.MobileKTV.intonation.data.ReplayPlayer;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.MobileKTV.intonation.page.IntonationPageView.IntonationPageDownloadingView;
import com.cynonex.MobileKTV.intonation.page.IntonationPageView.IntonationPageMainView;
import com.cynonex.MobileKTV.intonation.page.IntonationPageView.IntonationPageResultView;
import com.cynonex.MobileKTV.intonation.page.IntonationPageView.IntonationPageVolumeCtrlView;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.common.DB.EvDataConstants;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.LoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Owns the main, result and download views plus the current player; most click handlers branch on
 * m_status or m_type, so those two fields must be kept in step with the player flags.
 */
public class IntonationPage extends AppPage {

	private static final String TAG = IntonationPage.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Record builds a RecordPlayer and enables the vocal switch, save and share; Replay builds a
     * ReplayPlayer and disables all three in playerStart.
     */
    public enum IntonationPageType {
        Record,
        Replay
    }
    /**
     * prepare requires at least one of resId other than -1, songId or recordId, and throws a
     * RuntimeException when all three are missing.
     */
    public static class IntonationPageParam extends AppPage.AppPageParam {
        /**
         * resIdType tells prepare how to read resId: SONG starts recording over that song, RECORD
         * means resId is a stored recording that may need the song's files as well.
         */
        public static final int     RES_ID_TYPE_SONG        = 1;
        public static final int     RES_ID_TYPE_RECORD      = 2;

        public IntonationPageType   type            = IntonationPageType.Record;

        /**
         * -1 means no local resource is known yet; prepare then looks one up by songId or
         * recordId, or takes it from a started download.
         */
        public long                 resId           = -1;
        public int                  resIdType       = RES_ID_TYPE_SONG;

        public String               songId          = null;
        public String               songName        = "";
        public String               singerId        = null;
        public String               singerName      = "";
        
        /**
         * Private, but onCreate copies it into _listenerOnFinishKGe; the save task then calls it.
         */
        private OnFinishKGeListener listenerOnFinishKGe = null;
        public boolean				hasMixRecord = false;
        public String recordId = null;
        public String recordType = null;
        
        public IntonationPageParam(int tabIndex) {
            super(tabIndex);
        }
    }
    /**
     * Called from the save task's doInBackground, so it runs on a worker thread before the page
     * finishes.
     */
    public interface OnFinishKGeListener {
        void onFinish();
    }
    /**
     * Downloading is set while an overlay download runs, Stopped before start and after stop, the
     * two paused values by playerStart and playerPause, Recording and Replaying by playerResume,
     * and ShowResult after playerStop(true).
     */
    private enum IntonationPageStatus {
        Downloading,
        Stopped,
        Recording,
        RecordPaused,
        Replaying,
        ReplayPaused,
        ShowResult
    }

    /**
     * Five groups of short feedback phrases; getComment maps a sentence score onto a group index 0
     * to 4 and picks one phrase from that group.
     */
    private static String[][] comments = {
            { "肿么啦！", "晕倒…", "神马呀！", "囧…" }, { "加油哟！", "马马虎虎", "COME ON!" }, { "不错哦！", "给力哟！" }, { "酷毙了！", "好棒！" },
            { "牛人啊！", "激情帝！", "好崇拜！" } };
    /**
     * Both share parameter objects are rebuilt by getSharePageParam on each share tap and read by
     * mOnSelectShareTypeListener.
     */
    private ShareEditPage.ShareEditPageParam      mShareEditPageParam     = null;
    private RecordUploadPage.RecordUploadPageParam   mShareToKmeCloudParam	= null;
    private Context                 m_context               = null;
    /**
     * Read by onResume to decide which view to reattach and by the pause button to decide between
     * pause and resume.
     */
    private IntonationPageStatus    m_status                = IntonationPageStatus.Stopped;

    /**
     * These mirror the page parameter after prepare; the song and singer fields are then
     * overwritten from IntonationResManager once a resource id is known.
     */
    private long                    m_resId                 = -1;
    private int                     m_resIdType				= 0;
    private IntonationPageType		m_type					= IntonationPageType.Record;
    private String					m_sRecordId				= null;
    private String					m_sRecordType 			= null;
    private String					m_sSongId				= null;
    private String					m_sSongName				= null;
    private String					m_sSingerId				= null;
    private String					m_sSingerName			= null;
    
    /**
     * Set once in onCreate; the restart button keeps it because it reuses the same parameter
     * object.
     */
    private OnFinishKGeListener     _listenerOnFinishKGe    = null;
    /**
     * Created at the end of onCreate, acquired in playerStart and playerResume, released in
     * playerPause and playerStop, each call checking isHeld first.
     */
    private PowerManager.WakeLock   mWakeLock               = null;
    /**
     * Kept so the restart button can call prepare again with the same parameter after forcing its
     * type to Record.
     */
    private IntonationPageParam     mPageParam;

    private IntonationPlayer        m_player                = null;
    private DataSource              m_intonationDataSource  = null;
    /**
     * Resolved in playerStart and nulled after a failed download; initPlayer dereferences it, and
     * saveRecord does nothing while it is null.
     */
    IntonationResManager.ResFilesPath mResPath;

    /**
     * A FrameLayout, so the download overlay added after the main view is drawn on top of it; only
     * one of the main and result views is attached at a time.
     */
    private FrameLayout                     m_layoutContainer   = null;
    private IntonationPageMainView          m_mainView          = null;
    private IntonationPageDownloadingView   m_downloadView      = null;
    private IntonationPageResultView        m_resultView        = null;

    /**
     * Base virtual size for the pitch and lyric views; onResume scales it by height/width in
     * portrait, e.g. 1080x1920 gives weight 1.777… and a size of about 8000.
     */
    private static final long INTONATION_VIEW_VIRTUAL_SIZE_PORT = 4500;

    // 顶部栏中间的歌名和歌手名
    private static class CustomCenterButton extends LinearLayout {

        private TextView _mainTextView = null;
        private TextView _subTextView  = null;

        /**
         * Vertical stack of spacer, main text, sub text, spacer; the two spacers carry weight 1
         * each and share the leftover space, which keeps both text lines centred.
         */
        public CustomCenterButton(Context context) {
            super(context);
            this.setOrientation(VERTICAL);
            // 左侧弹簧
            View sLeftSpacing = new View(context);
            this.addView(sLeftSpacing, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            // 主文本
            _mainTextView = new TextView(context);
            this.addView(_mainTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) _mainTextView.getLayoutParams()).gravity = Gravity.CENTER;
            _mainTextView.setTextColor(Color.BLACK);
            _mainTextView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
            // 副文本
            _subTextView = new TextView(context);
            this.addView(_subTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) _subTextView.getLayoutParams()).gravity = Gravity.CENTER;
            _subTextView.setTextColor(Color.BLACK);
            _subTextView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
            // 右侧弹簧
            View sRightSpacing = new View(context);
            this.addView(sRightSpacing, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        /**
         * onCreate fills the main text with the song name and the sub text with the singer name
         * after prepare has run.
         */
        public void setText(String text) {
            _mainTextView.setText(text);
        }

        public void setSubText(String text) {
            _subTextView.setText(text);
        }
    }

    @Override
    protected String getTitleTextForAbovePage() {
        // Text that the page above shows for this page.
        return "K歌";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        m_context = getContext();
        EvLog.i(TAG, "resid=" + IntonationRes.IntonationRes_intonation_page_bg);
        this.setPageBackgroundImage(EvResourceManager.getDrawable(IntonationRes.IntonationRes_intonation_page_bg));
        this.setBottomViewVisible(false);

        // region 顶部栏视图初始化
        m_topView.setCenterButtonAutoUpdate(false);
        // The stock centre button is hidden and replaced by CustomCenterButton so the song and
        // singer can show on two lines.
        m_topView.getCenterButton().setVisibility(View.GONE);
        m_topView.setCustomCenterItem(new CustomCenterButton(this.getContext()));
        // The default back behaviour is switched off so the top-bar back arrow goes through
        // handleBackAction and asks for confirmation while playing.
        m_topView.setLeftButtonUseDefaultListener(false);
        m_topView.getLeftButton().setOnClickListener(_listenerOnBackClick);
        // endregion  顶部栏视图初始化完成

        m_layoutContainer = new FrameLayout(this.getContext());
        this.setContentView(m_layoutContainer);

        // region K歌主功能页初始化
        m_mainView = new IntonationPageMainView(this.getContext());
        m_mainView.setOnBackButtonClickListener(_listenerOnBackClick);
        m_mainView.setPlayCtrlBtnVocalSwitchClickListener(_listenerOnPlayCtrlVocalSwitchClick);
        m_mainView.setPlayCtrlBtnPauseClickListener(_listenerOnPlayCtrlPauseClick);
        m_mainView.setPlayCtrlBtnStopClickListener(_listenerOnPlayCtrlStopClick);
        m_mainView.setPlayCtrlBtnVolumeClickListener(_listenerOnPlayCtrlVolumeClick);
        m_mainView.setOnVolumeChangedListener(_listenerOnVolumeChanged);
        // Initial virtual size; onResume recomputes it after each rotation.
        m_mainView.intonationView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
        m_mainView.karaokeLyricView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
        // prepare has not run yet, so these names still hold the field defaults at this point.
        m_mainView.setSongName(m_sSongName);
        m_mainView.setSingerName(m_sSingerName);
        m_mainView.setSongCover(null);
        // 右上角按钮切换游戏模式和标准模式
        m_topView.getRightButton().setVisibility(View.VISIBLE);
        m_topView.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeGameMode();			
			}
		});
        // Forcing game mode on and then calling changeGameMode sets the right button label for the
        // "on" state and then flips the view to game mode off.
        m_mainView.setGameMode(true);
        changeGameMode();

        // endregion K歌主功能页初始化成功

        // region K歌结果页初始化
        m_resultView = new IntonationPageResultView(this.getContext());
        m_resultView.setOnRestartButtonClickListener(_listenerOnResultBtnRestartClick);
        m_resultView.setOnShareButtonClickListener(_listenerOnResultBtnShareClick);
        m_resultView.setOnSaveButtonClickListener(_listenerOnResultBtnSaveClick);
        m_resultView.setSongCover(null);
        // endregion K歌结果页初始化完成

        m_mainView.setSongScore(0);
        m_mainView.setFeedBack("");
        // m_type still holds its field default here; playerStart sets the same enables again once
        // the real type is known.
        if (m_type == IntonationPageType.Replay) {
            m_mainView.setPlayCtrlBtnVocalEnabled(false);
            m_resultView.setShareButtonEnabled(false);
            m_resultView.setSaveButtonEnabled(false);
        }

        // The main view is attached first so a download overlay added by prepare lands above it.
        showMainView();

        // 初始化参数
        if (param instanceof IntonationPageParam) {
            mPageParam = (IntonationPageParam) param;
            _listenerOnFinishKGe = mPageParam.listenerOnFinishKGe;
            // prepare may throw when the parameter has no id; its boolean result is not used here,
            // and download failures surface through the failed hint on the overlay.
            prepare(mPageParam);
            ((CustomCenterButton)m_topView.getCustomCenterItem()).setText(m_sSongName);
            ((CustomCenterButton)m_topView.getCustomCenterItem()).setSubText(m_sSingerName);
        } else {
            // mPageParam stays null on this path, so the restart button would have no parameter to
            // reuse.
            EvLog.assertMsg(this.getClass().getSimpleName(), "param must be "
                    + IntonationPageParam.class.getSimpleName());
        }

        // FULL_WAKE_LOCK keeps the screen on at full brightness, ACQUIRE_CAUSES_WAKEUP turns it on
        // when acquired, and ON_AFTER_RELEASE resets the user-activity timer on release.
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG);
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        if (reason == EvPageBase.ResumeReason.ByActivityRotate) {
            // 顶部栏
            if (this.getOwnerController().getUIOrientation() == EvPageControllerBase.EvUIOrientation.Landscape
                    && m_status != IntonationPageStatus.ShowResult) {
                this.setTopViewVisible(false);
            } else {
                this.setTopViewVisible(true);
            }
            // 主功能页
            m_layoutContainer.removeView(m_mainView.view());
            m_mainView.changeOrientation();
            int uiWidth = EvUIKit.getUIBounds(getOwnerController()).width();
            int uiHeight = EvUIKit.getUIBounds(getOwnerController()).height();
            // In portrait the virtual size grows with the aspect ratio; the zero-width guard keeps
            // weight at 1.0 instead of dividing by zero.
            if (uiHeight > uiWidth) {
                float weight = 1.0f;
                if (uiWidth != 0) {
                    weight = (1.0f * uiHeight) / uiWidth;
                }
                m_mainView.intonationView().setSelfVirtualSize((long) (INTONATION_VIEW_VIRTUAL_SIZE_PORT * weight));
                m_mainView.karaokeLyricView().setSelfVirtualSize((long) (INTONATION_VIEW_VIRTUAL_SIZE_PORT * weight));
            } else {
                m_mainView.intonationView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
                m_mainView.karaokeLyricView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
            }
            // 结果页
            m_layoutContainer.removeView(m_resultView.view());
            m_resultView.changeOrientation();
            // 显示的主视图
            if (m_status != IntonationPageStatus.ShowResult) {
                showMainView();
            } else {
                showResultView();
            }
            // The overlay is removed and added again last so it stays above whichever view was
            // just reattached.
            if (m_downloadView != null) {
                m_layoutContainer.removeView(m_downloadView.view());
                m_downloadView.changeOrientation();
                m_layoutContainer.addView(m_downloadView.view(), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            // Only resumes when onPause found the player running; the download-finished path
            // starts a paused player when the page is not resumed, so it stays paused here too.
            if (_playerRunningWhenPagePause) {
                playerResume(true);
            }
        }
    }

    /**
     * Snapshot of _playerResumeFlag taken in onPause; onResume resumes playback only when it is
     * true.
     */
    private boolean _playerRunningWhenPagePause = false;

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // BeforeDestroy stops without showing results; the two pause reasons remember whether
        // playback was running so onResume can restore it.
        switch (reason) {
            case BeforeDestroy:
                playerStop(false);
                break;
            case SentToBackground:
                _playerRunningWhenPagePause = _playerResumeFlag;
                playerPause();
                break;
            case ByActivityPause:
                _playerRunningWhenPagePause = _playerResumeFlag;
                playerPause();
                break;
            default:
                break;
        }
        super.onPause(reason);
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
    }

    @Override
    protected void onDestroy() {
        // Release player
        if (m_player != null) {
            m_player.release();
            m_player = null;
        }
        // Release download view
        hideDownloadView();
        // Release listeners
        if (m_sSongId != null) {
            IntonationResManager.instance().setOnDownloadListener(m_sSongId, null);
        }
        if (m_sRecordId != null) {
            IntonationResManager.instance().setOnDownloadListener(m_sRecordId, null);
        }
        // Delete temp files
        IntonationResManager.instance().deleteFiles(m_resId);
        super.onDestroy();
    }

    @Override
    protected boolean allowOrientation(EvPageControllerBase.EvActivityOrientation orientation) {
        // Every orientation is accepted; the views rebuild themselves in onResume with
        // ByActivityRotate.
        return true;
    }

    @Override
    protected boolean onBackKeyClick() {
        // The hardware back key uses the same confirmation path as the on-screen back buttons;
        // returning true marks it as consumed.
        _listenerOnBackClick.onClick(null);
        return true;
    }

    // region K歌主界面代码
    private OnClickListener _listenerOnBackClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBackAction();
        }
    };

    /**
     * Responses arrive through DataProxy; a successful D536 response with a non-empty disclaimer
     * attribute is shown as a long toast, and D322 responses are ignored.
     */
    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

            if (recvInfo.mMsgID.equals("D536")) {
                if (nErrorCode == 0) {
                    String disclaimer = recvInfo.mXmlInfo.getBodyAttribute("disclaimer");
                    if (disclaimer != null && disclaimer.length() > 0) {
                        EvToast.show(IntonationPage.this.getContext(), disclaimer, Toast.LENGTH_LONG);
                    }
                }
            } else if ("D322".equals(recvInfo.mMsgID)) {
                // 选歌指令的结果不做处理
            }
        }
    };

    /**
     * Without a login it shows a toast and opens the login page with an empty result callback, so
     * the user has to tap share again after logging in.
     */
    private void checkUserLogin() {
    	if (!EvAppState.getInstance().isLogin()) { // 没登录，先登录。
    		EvToast.show(m_context, "您还未登录，请先登录！");
    		UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(getTabIndex());
    		pageParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener() {
				@Override
				public void onLoginResult(boolean bSuccess, Object onLoginResultParam) {
				}
			};
			pageParam.onLoginResultParam = null;  // 不需要 onLoginResultListener 的 param
			this.getOwnerController().requestCreate(UserLoginPage.class, pageParam);
    	} else { // 已登录，跳到分享页面
    		// Rebuilds the share parameters from the saved recording; the selector's second
    		// argument is true when the recording has no server record id yet.
    		this.getSharePageParam();
    		if (mShareEditPageParam != null) {
    			if(mShareEditPageParam.shareRecordParam.recordId == null){  // 没有 recordId，则需要上传
	    			ShareTypeSelectView.getInstance().show(EvShare.ShareSrcType.SRC_TYPE_RECORD, true, mOnSelectShareTypeListener);
    			}else{
    				ShareTypeSelectView.getInstance().show(EvShare.ShareSrcType.SRC_TYPE_RECORD, false, mOnSelectShareTypeListener);
    			}
    		}
    	}
    }
    
    // region 视图-结果页

    private OnClickListener _listenerOnResultBtnRestartClick = new OnClickListener() {
        // Restarts as a fresh recording even after a replay; playerStop has already cleared
        // _playerStartFlag, so the playerStart reached through prepare can run again.
        @Override
        public void onClick(View v) {
        	// 统计
        	umengLogOnResult(StatisticLog.OPT_TYPE_RESING);
            
            // 显示主视图
            showMainView();
            // 执行
            m_type = IntonationPageType.Record;
            mPageParam.type = IntonationPageType.Record;
            isSaved = false;
            prepare(mPageParam);
        }
    };
    /**
     * Resource id returned by addResData in saveRecord; stays -1 until a save happens and is read
     * by getSharePageParam.
     */
    private int    mRecordResId = -1;
    /**
     * Set by showResultView and cleared after the share button saves; together with isSaved it
     * makes share save the take once.
     */
    private boolean bSaveEnable = false;
    private boolean isSaved = false;
    
    /**
     * Registers the recorded audio and its feature file as one resource under the song id, then
     * writes a detail row with length, score, time and feedback, and finally calls saveFiles for
     * the page's resource id.
     */
    private void saveRecord() {
    	if(mResPath!=null){
	    	String[] filePath = new String[2];
			int fileTypes[] = new int[2];
			filePath[0] = mResPath.RecordFilePath;
			fileTypes[0] = EvDataConstants.LOCALFILETYPE_RECORD_MP3;
			filePath[1] = mResPath.EurFilePath;
			fileTypes[1] = EvDataConstants.LOCALFILETYPE_RECORD_FEATURE;
			
			// 保存到资源表
			String resName = m_sSongName;
			// A negative id skips the detail row and saveFiles, but mRecordResId still stores that
			// value.
			long resId = ResManager.getInstance().addResData(filePath, fileTypes, m_sSongId, resName);
			mRecordResId = (int)resId;
			EvLog.e("resid=" + resId + "," + mRecordResId);
			if (resId >= 0) {
				// 保存到明细表
				DataItem item = new DataItem();
				item.setResID((int) resId);
				// Length is stored in whole seconds, e.g. m_recordTime 95400 ms gives 95.
				item.setTimeLength(m_recordTime/1000);
				item.setScore(m_finalScore);
				String sTime = DateFormat.format("yyyy.MM.dd kk:mm:ss", System.currentTimeMillis()).toString();
				item.setResTime(sTime);
				item.setRemark(m_resultView.getFeedBack());
				item.setRecordType("8");
				item.setRecordSourceName("K米手机端");
				ResManager.getInstance().InsertResDetail(item);
				IntonationResManager.instance().saveFiles(m_resId);
			}
    	}
    	
    }
    
    /**
     * Share saves first when it has not saved yet and disables the save button, so the share
     * parameters can refer to the saved resource id.
     */
    private OnClickListener _listenerOnResultBtnShareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// 统计
        	umengLogOnResult(StatisticLog.OPT_TYPE_SHARE);
        	
        	if (bSaveEnable && !isSaved) {
	        	saveRecord();
	        	bSaveEnable = false;
	        	isSaved = true;
	        	m_resultView.setSaveButtonEnabled(false);
	        }
        	checkUserLogin();
        }
    };
    
    /**
     * The save task shows a progress hint on the UI thread, saves and calls the finish listener in
     * the background, then hides the hint and closes the page.
     */
    private OnClickListener _listenerOnResultBtnSaveClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            class _AsyncSave extends AsyncTask<Object, Object, Object> {
                @Override
                protected void onPreExecute() {
                    showProcessingHintView("保存...");
                }

                @Override
                protected Object doInBackground(Object... params) {
                	umengLogOnResult(StatisticLog.OPT_TYPE_SAVE);
                	saveRecord();
                    // 执行OnFinishKGe回调
                    if (_listenerOnFinishKGe != null) {
                        _listenerOnFinishKGe.onFinish();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    hideProcessingHintView();
                    finish();
                }
            }
            _AsyncSave asyncSave = new _AsyncSave();
            asyncSave.execute();
        }
    };

    // endregion

    // region 播放控制

    private IntonationPlayer.OnPlayerListener _listenerOnPlayerEvent = new IntonationPlayer.OnPlayerListener() {
        // 更新播放位置
        @Override
        public void onUpdatePos(int curPos, EvCurScore score) {
            // 更新 DataSource 位置
            m_intonationDataSource.updateToTime(curPos);

            // 更新 IntonationView 位置
            m_mainView.intonationView().updateToVirtualStep(curPos);
            // 更新歌词指针和底部歌词图片新
            m_mainView.karaokeLyricView().updateToVirtualStep(curPos);
            // 更新当前时间
            m_mainView.setSongTimeCur(curPos);

            // Time until the next lyric data point, e.g. next at 12000 and position 9000 gives
            // 3000; the countdown is only checked while it is still ahead.
            long timeOffset = m_intonationDataSource.getNextDataTime() - curPos;
            if (timeOffset > 0) {
                m_mainView.checkShowCountDown(timeOffset);
            }
            if (score != null) {
            	// The pitch pointer level is score.percent scaled to the separator line count,
            	// e.g. 10 lines and 0.97 give 9; 1.0 would give 10 and is clamped to 9.
            	int pointLenght = m_mainView.intonationView().getSeparatorLineNum();
                int index = (int) (score.percent * pointLenght);
                if (index >= pointLenght) {
                    index = pointLenght- 1;
                }
                // A negative index (percent below zero) leaves the pointer where it is.
                if (index >= 0) {
                    IntonationViewBase.PointerLevelMatchType enumType = IntonationViewBase.PointerLevelMatchType.ByValue;
                    // A matched note forces the pointer into the match state instead of deriving
                    // it from the index alone.
                    if (score.bMatch) {
                        enumType = IntonationViewBase.PointerLevelMatchType.ForceMatch;
                    }
                    m_mainView.intonationView().setPointerLevel(index, enumType);
                }
            }
        }

        // 更新打分，暂时弃用
        @Override
        public void onUpdateGrade(EvCurScore score) {
        }

        // 停止播放（中途）
        @Override
        public void onStoped(EvReport report) {
        }

        // 播放完成
        @Override
        public void onCompleted(EvReport report) {
            // Natural end of the track goes through the same stop path as the stop button and
            // shows the result view.
            playerStop(true);
        }
    };

    private OnClickListener _listenerOnPlayCtrlVocalSwitchClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_player != null) {
                // The vocal indicator always shows the opposite of the original-channel flag just
                // toggled.
                m_player.setOriChannel(!m_player.isOriChannel());
                m_mainView.setPlayCtrlVocalOn(!m_player.isOriChannel());
            }
        }
    };

    private OnClickListener _listenerOnPlayCtrlPauseClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The one button toggles: running states pause, paused states resume; any other status
            // is logged as an assertion.
            switch (m_status) {
                case Recording:
                case Replaying:
                    playerPause();
                    m_mainView.setPlayCtrlPlaying(false);
                    break;
                case RecordPaused:
                case ReplayPaused:
                    playerResume(true);
                    m_mainView.setPlayCtrlPlaying(true);
                    break;
                default:
                    EvLog.assertMsg(IntonationPage.this.getClass().getSimpleName(), "should not go here, current: "
                            + m_status.toString());
                    break;
            }
        }
    };

    private OnClickListener _listenerOnPlayCtrlStopClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stopping manually still shows the result view, unlike back-button exits, which call
            // playerStop(false).
            playerStop(true);
        }
    };

    private OnClickListener _listenerOnPlayCtrlVolumeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_player != null) {
                // The control takes a fraction, e.g. volume 7 of maximum 15 gives about 0.47.
                m_mainView.setCurrentVolume(1.0f * m_player.getVolume() / m_player.getMaxVolume());
                m_mainView.showVolumeCtrl();
            }
        }
    };

    private IntonationPageVolumeCtrlView.OnVolumeChangedListener _listenerOnVolumeChanged = new IntonationPageVolumeCtrlView.OnVolumeChangedListener() {
        @Override
        public void onVolumeChanged(float newVolume) {
            if (m_player != null) {
                // Converts the fraction back to a step and truncates, e.g. 0.5 of 15 gives 7.
                m_player.setVolume((int) (m_player.getMaxVolume() * newVolume));
            }
        }
    };

    /**
     * Must run after playerStart has fetched the data source; total score goes to the score label
     * and each sentence score picks a feedback phrase.
     */
    private void updateScoreListener() {
        m_intonationDataSource.setOnUpdateScoreListener(new DataSource.OnUpdateScoreListener() {
            @Override
            public void updateScore(float totalScore, float sentenceScore) {
                m_mainView.setSongScore((int) totalScore);
                m_mainView.setFeedBack(getComment(sentenceScore));
            }
        });
    }

    private static String getComment(float score) {
        // Bands: below 20, below 60, below 80, below 90, else; negative scores also fall into the
        // first band.
        int s = (int) score;
        int i = 0;
        if (s < 20) {
            i = 0;
        } else if (s < 60) {
            i = 1;
        } else if (s < 80) {
            i = 2;
        } else if (s < 90) {
            i = 3;
        } else {
            i = 4;
        }
        // The phrase index is the current time in milliseconds modulo the group size, e.g. 72.9
        // falls to group 2 with two entries, and an even millisecond picks entry 0.
        long now = System.currentTimeMillis();
        int len = comments[i].length;
        int r = (int) (now % len);
        return comments[i][r];
    }

    /**
     * Delay in milliseconds before a start requested by prepare or by the download-finished
     * listener.
     */
    private static final long PLAYER_START_DELAY_DEFAULT = 500;

    /**
     * Sleeps off the delay on a worker thread, then on the UI thread starts the player unless
     * cancelled; cancellation only sets a flag, so the sleep still runs to the end.
     */
    private class _AsyncStartDelay extends AsyncTask<Object, Object, Object> {
        public boolean bCancelFlag = false;
        public long    delay       = 0;
        public boolean resumeImmediately = true;

        @Override
        protected Object doInBackground(Object... params) {
            if (!bCancelFlag) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (!bCancelFlag) {
                playerStart();
                // When the page was not resumed at download end, the player is started and
                // immediately paused so it is ready but silent.
                if (!resumeImmediately) {
                    playerPause();
                }
                // Re-enables the user interaction that playerStartAfterDelay switched off, but
                // only if cancelPlayerStartDelay has not already done so.
                if (_asyncStartDelayDisableUIFlag) {
                    _asyncStartDelayDisableUIFlag = false;
                    getOwnerController().setEnableUserInteraction(true);
                }
            }
        }
    }

    private void playerStartAfterDelay(long miliSecs) {
        playerStartAfterDelay(miliSecs, true);
    }

    /**
     * A delay of zero or less starts at once without blocking input; otherwise any pending start
     * is cancelled and input is disabled until the new task fires or is cancelled.
     */
    private void playerStartAfterDelay(long miliSecs, boolean resumeImmediately) {
        if (miliSecs <= 0) {
            playerStart();

        } else {
            cancelPlayerStartDelay();
            getOwnerController().setEnableUserInteraction(false);
            _asyncStartDelayDisableUIFlag = true;
            _asyncStartDelay = new _AsyncStartDelay();
            _asyncStartDelay.delay = miliSecs;
            _asyncStartDelay.resumeImmediately = resumeImmediately;
            _asyncStartDelay.execute();
        }
    }

    /**
     * The pending delayed start, if any; cancelPlayerStartDelay clears it.
     */
    private _AsyncStartDelay _asyncStartDelay            = null;
    private boolean          _asyncStartDelayDisableUIFlag = false;

    /**
     * Called by playerPause and playerStop, so a queued start cannot fire after the user paused or
     * left; it also restores input that a pending start had disabled.
     */
    private void cancelPlayerStartDelay() {
        if (_asyncStartDelay != null) {
            _asyncStartDelay.bCancelFlag = true;
            _asyncStartDelay = null;
        }
        if (_asyncStartDelayDisableUIFlag) {
            _asyncStartDelayDisableUIFlag = false;
            getOwnerController().setEnableUserInteraction(true);
        }
    }

    /**
     * _playerStartFlag is true from playerStart to playerStop and _playerResumeFlag from
     * playerResume to playerPause; resume requires start, and pause and stop return early when
     * nothing is running.
     */
    private boolean _playerStartFlag       = false;
    private boolean _playerResumeFlag      = false;

    private void playerStart() {
        // A second start is logged and ignored; the flag is only cleared by playerStop.
        if (_playerStartFlag) {
            EvLog.assertMsg(this.getClass().getSimpleName(), "already started");
            return;
        } else {
            _playerStartFlag = true;
        }
        // 设置状态
        switch (m_type) {
            // The status goes to paused first; playerResume(false) at the end flips it to
            // Recording or Replaying without calling m_player.resume, because start has already
            // begun playback.
            case Record:
                m_status = IntonationPageStatus.RecordPaused;
                recordSongSelected();
                break;
            case Replay:
                m_status = IntonationPageStatus.ReplayPaused;
                break;
            default:
                break;
        }
     
        // Second argument is true when the resource is a stored recording, third when this session
        // records.
        mResPath = IntonationResManager.instance().getResFilesPath(m_resId,
                m_resIdType == IntonationPageParam.RES_ID_TYPE_RECORD, m_type == IntonationPageType.Record);
        setSongCover();
        // 初始化播放器，设置路径
        initPlayer();
        // 设置数据源
        m_intonationDataSource = m_player.getDataSource();
        m_mainView.intonationView().setDataSource(m_intonationDataSource);
        m_mainView.karaokeLyricView().setDataSource(m_intonationDataSource);
        // 播放器准备
        m_player.prepare();
        // prepare must come before start; the score listener is attached after start, on the data
        // source fetched above.
        m_player.start();
        // 监听评分
        updateScoreListener();
        m_mainView.setSongScore(0);
		m_mainView.setFeedBack("");

        // Recording re-enables the vocal switch, save and share, which a previous replay may have
        // disabled.
        if (m_type == IntonationPageType.Replay) {
            // 回放不能切换原唱
            m_mainView.setPlayCtrlBtnVocalEnabled(false);
            // 回放不能保存
            m_resultView.setShareButtonEnabled(false);
            m_resultView.setSaveButtonEnabled(false);
        } else {
            m_mainView.setPlayCtrlBtnVocalEnabled(true);
            m_resultView.setShareButtonEnabled(true);
            m_resultView.setSaveButtonEnabled(true);
        }
        m_mainView.setPlayCtrlVocalOn(!m_player.isOriChannel());
        m_mainView.setPlayCtrlPlaying(m_player.isPlaying());
        m_mainView.setSongTimeCur(m_player.getCurrentPosition());
        m_mainView.setSongTimeTotal(m_player.getDuration());
        
        // 开始动画
        m_mainView.intonationView().start();
        // Animations start before the resume, so the first position update finds the views
        // running.
        m_mainView.karaokeLyricView().start();
        // Marks the session as running and sets the status icon; it passes false because start has
        // already begun playback.
        playerResume(false);
        // 设置提示
        m_mainView.showHintView(m_intonationDataSource.getNextDataTime()
                - m_mainView.countDownDuration());  // 显示唱第一段歌词的开始提示
        
        // 获取声明
        getDeclaimer(m_sSongId);
        
        // Acquired here as well as in playerResume; the isHeld check keeps a single hold.
        if(!mWakeLock.isHeld()){
        	mWakeLock.acquire();
        }
    }

    // 会多次调用
    private void playerResume(boolean needResume) {
        // Only valid after playerStart; a repeated resume while already running returns without
        // effect.
        if (!_playerStartFlag) {
            EvLog.assertMsg(this.getClass().getSimpleName(), "hasn't been started");
            return;
        } else if (!_playerResumeFlag) {
            _playerResumeFlag = true;
        } else {
            return;
        }
        // 设置状态
        switch (m_type) {
            case Record:
                m_status = IntonationPageStatus.Recording;
                break;
            case Replay:
                m_status = IntonationPageStatus.Replaying;
                break;
            default:

                break;
        }
        // 播放器resume
        if (needResume) {
            m_player.resume();
        }
        // 重置提示
        switch (m_type) {
            case Record:
                m_mainView.setStatusResId(R.drawable.intonation_page_status_recording);
                break;
            case Replay:
                m_mainView.setStatusResId(R.drawable.intonation_page_status_replay);
                break;
            default:
                break;
        }
        // Matches the release in playerPause and playerStop.
        if(!mWakeLock.isHeld()){
        	mWakeLock.acquire();
        }
    }

    private void playerPause() {
        // Cancelled before the state check so a pending delayed start is dropped even if the
        // player has not started yet.
        cancelPlayerStartDelay();
        if (_playerStartFlag && _playerResumeFlag) {
            _playerResumeFlag = false;
        } else {
            return;
        }
        // 设置状态
        switch (m_type) {
            case Record:
                m_status = IntonationPageStatus.RecordPaused;
                break;
            case Replay:
                m_status = IntonationPageStatus.ReplayPaused;
                break;
            default:
                break;
        }
        // pause player
        m_player.pause();
        // 提示
        m_mainView.setStatusResId(R.drawable.intonation_page_status_record_pause);
        // 隐藏提示
        m_mainView.hideHintView();
        m_mainView.hideCountDown();
        if(mWakeLock.isHeld()){
        	mWakeLock.release();
        }
    }

    /**
     * m_recordTime is in milliseconds and feeds the result view, the 20-second save limit and
     * saveRecord; m_finalScore feeds saveRecord and sharing.
     */
    private int  m_recordTime = 0;
    private float m_finalScore = 0.0f;
    /**
     * Pauses first so the resume flag and wake lock are cleared, then stops the player, computes
     * the final score and length, stops animations and optionally shows the result view.
     */
    private void playerStop(boolean bShowResult) {
        int duration = 0;
        cancelPlayerStartDelay();
        if (_playerStartFlag) {
            playerPause();
            _playerStartFlag = false;
        } else {
            return;
        }
        m_status = IntonationPageStatus.Stopped;
        
        // 播放器停止播放
        duration = m_player.getDuration();
        m_player.stop();
        // For a recording, the length is measured from the saved file with a throwaway
        // MediaPlayer; if reading fails, m_recordTime stays 0 and the result view then disables
        // save and share.
        if(m_player instanceof RecordPlayer){
            EvReport  report = m_player.getGradeReport();
        	if(report != null) {
        		m_finalScore = report.totalScore;
        	} else {
        		m_finalScore = 0.0f;
        	}
        	// 读取录音文件的实际时长
        	m_recordTime = 0;
        	MediaPlayer tempPlayer = new MediaPlayer();
        	try {
				tempPlayer.setDataSource(mResPath.RecordFilePath);
				tempPlayer.prepare();
				m_recordTime = tempPlayer.getDuration();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();	
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				tempPlayer.release();
			}
			umengLogOnKGE(m_finalScore, m_recordTime, duration);
        } else {
        	// Replays use the player's duration as the shown length.
        	m_recordTime = duration;
        }
        
        // 动画停止
        m_mainView.intonationView().stop();
        m_mainView.karaokeLyricView().stop();
        // 清空当前播放状态
        m_mainView.setStatusResId(0);
        // 变为结果页
        if(bShowResult) {
        	// showResultView reads the player's grade report, so it must run before the player is
        	// released.
        	showResultView();
        	m_status = IntonationPageStatus.ShowResult;
        }
        if(mWakeLock.isHeld()){
        	mWakeLock.release();
        }
    }

    // endregion

    // region 下载管理

    private LoadUnit showDownloadView(String id, IntonationResManager.DownloadIdType idType) {
        // The overlay covers the main view; the LoadUnit from downloadStart is null when no
        // download could start, and every caller then switches the overlay to its failed hint.
        m_mainView.setDownloading(true);
        m_downloadView = new IntonationPageDownloadingView(this.getContext());
        m_layoutContainer.addView(m_downloadView.view(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_downloadView.setDownloadId(id, idType);
        m_downloadView.setOnBackButtonClickListener(_listenerOnBackClick);
        m_downloadView.setOnDownloadFinishListener(_listenerOnDownloadFinish);
        return m_downloadView.downloadStart();
    }

    private IntonationPageDownloadingView.OnDownloadFinishListener _listenerOnDownloadFinish = new IntonationPageDownloadingView.OnDownloadFinishListener() {
        @Override
        public void onDownloadFinish(boolean bSuccess) {
            // On success the overlay goes away and playback starts after the default delay, paused
            // if the page is not currently resumed.
            if (bSuccess) {
                m_status = IntonationPageStatus.Stopped;
                hideDownloadView();
                if (isResume()) {
                    playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
                } else {
                    playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT, false);
                }
            } else {
                // On failure the overlay stays up with the failed hint and its back button, so the
                // user can only leave.
                mResPath = null;  // 下载失败则 resPath 为空
                m_downloadView.downloadStop();
                m_downloadView.showDownloadingHintView(false);
                m_downloadView.showDownloadFailedHintView(true);
            }
        }
    };

    /**
     * Also clears the downloading flag when no overlay exists; listeners are detached so a late
     * callback cannot reach this page.
     */
    private void hideDownloadView() {
        m_mainView.setDownloading(false);
        if (m_downloadView != null) {
            m_layoutContainer.removeView(m_downloadView.view());
            m_downloadView.setOnBackButtonClickListener(null);
            m_downloadView.setOnDownloadFinishListener(null);
            m_downloadView = null;
        }
    }

    // endregion

    // region 主功能页

    private void showMainView() {
        // Views are only added when detached, because addView on a view that already has a parent
        // throws IllegalStateException.
        if (m_resultView.view().getParent() != null) {
            m_layoutContainer.removeView(m_resultView.view());
        }
        if (m_mainView.view().getParent() == null) {
            m_layoutContainer.addView(m_mainView.view(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // 横屏时隐藏顶部栏
        if (this.getOwnerController().getUIOrientation() == EvPageControllerBase.EvUIOrientation.Landscape) {
            setTopViewVisible(false);
        } else {
            setTopViewVisible(true);
        }
    }

    private void showResultView() {
    	// Enables the share button's one-time save for this result.
    	this.bSaveEnable = true;
        if (m_mainView.view().getParent() != null) {
            m_layoutContainer.removeView(m_mainView.view());
        }
        if (m_resultView.view().getParent() == null) {
            m_layoutContainer.addView(m_resultView.view(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // 赋予结果值
        EvReport report = m_player.getGradeReport();
        if (report != null) {
        	m_finalScore = report.totalScore;
            m_resultView.setSongScore((int) report.totalScore);
        } else {
        	m_finalScore = 0.0f;
            m_resultView.setSongScore(0);
        }
        String s =  m_player.getComment(report);
        m_resultView.setSongRecordTime(m_recordTime);
        m_resultView.setFeedBack(s);
        // 时间短不能保存和分享
        if (m_recordTime < 20 * 1000) {
            m_resultView.setShareButtonEnabled(false);
            m_resultView.setSaveButtonEnabled(false);
        }
        // 显示顶部栏
        setTopViewVisible(true);
    }

    // endregion

    // region Player 播放器

    private void initPlayer() {
        // A previous player is released before the replacement so restarts do not keep two
        // players.
        if (m_player != null) {
            m_player.release();
        }
        if (m_type == IntonationPageType.Record) {
            m_player = new RecordPlayer(this.getContext());
            m_player.setOriFilePath(mResPath.OriFilePath);
            m_player.setAccFilePath(mResPath.AccFilePath);
            m_player.setErcFilePath(mResPath.ErcFilePath);
            m_player.setEurFilePath(mResPath.EurFilePath);
            m_player.setMp3FilePath(mResPath.RecordFilePath);
        } else {
            m_player = new ReplayPlayer(this.getContext());
            m_player.setErcFilePath(mResPath.ErcFilePath);
            m_player.setEurFilePath(mResPath.EurFilePath);
            // Replay prefers the mixed recording on its own; without one it plays the raw
            // recording together with the accompaniment.
            if (mResPath.MixRecordFilePath != null) {
                m_player.setMp3FilePath(mResPath.MixRecordFilePath);
                m_player.setAccFilePath(null);
            } else {
                m_player.setMp3FilePath(mResPath.RecordFilePath);
                m_player.setAccFilePath(mResPath.AccFilePath);
            }
        }
        m_player.setInterval(40);
        m_player.setOnPlayerListener(_listenerOnPlayerEvent);
    }

    private void setSongCover() {
        if (mResPath != null) {
            // One drawable from the album icon path is shared by both views.
            Drawable songCover = new BitmapDrawable(mResPath.AlbumIconPath);
            m_mainView.setSongCover(songCover);
            m_resultView.setSongCover(songCover);
        }
    }

    // endregion

    // region 数据传输分享保存功能

    private boolean prepare(IntonationPageParam param) {	
        // 设置成员变量的值
        m_type = param.type;

        m_resId = param.resId;
        m_resIdType = param.resIdType;

        m_sRecordId = param.recordId;
        m_sRecordType = param.recordType;
        
        m_sSongId = param.songId;
        m_sSongName = param.songName;
        m_sSingerId = param.singerId;
        m_sSingerName = param.singerName;
        // Throws when the parameter carries no way to locate a resource.
        if (param.resId == -1 && param.songId == null && param.recordId == null) {
            EvLog.e(TAG, "resId == -1 &&n songId == null");
            throw new RuntimeException("resId == -1 && songId == null && recordId == null");
        }
        // Online recording: handleOnlineRecord sets m_resId and m_resIdType, then the shared
        // checks below continue with that id.
        if(param.resId == -1 && param.recordId != null) {  // 线上录音
        	handleOnlineRecord(param);
        }
        // 入口1：有资源名，无资源id，下载
        if (param.resId == -1 && param.songId != null && param.recordId == null) { 
        	// Entry 1, song id only: use the local song resource if the database has one,
        	// otherwise register the song and download it.
        	m_resId = ResManager.getInstance().getResIdWithSongId(m_sSongId, DataItem.RESTYPE_SONG);
        	if (m_resId < 0) { // 数据库找不到，下载
        		DataItem songInfo = new DataItem(m_sSongId, m_sSongName, m_sSingerId, m_sSingerName);
        		ResManager.getInstance().InsertSongInfo(songInfo);
        		m_status = IntonationPageStatus.Downloading;
        		LoadUnit unit = showDownloadView(m_sSongId, IntonationResManager.DownloadIdType.SONG);
        		if(unit == null) {
        			m_downloadView.showDownloadingHintView(false);
        			m_downloadView.showDownloadFailedHintView(true);
        			EvLog.e(TAG, "download unit = null");
        			return false;
        		}
        		// The new download's resource id is taken at once so getSongData below can run
        		// before the files arrive.
        		m_resId = unit.getResID();
        	} else { // 数据库找到，判断文件是否下载完
        		DataItem dbDataItem = new DataItem();
        		dbDataItem.setSongID(m_sSongId);
        		dbDataItem.setResType(DataItem.RESTYPE_SONG);
        		ArrayList<DataItem> dataItemList = new ArrayList<DataItem>();
        		// Only the first matching row is fetched; playback starts only if its status is
        		// complete, otherwise the download is resumed through the overlay.
        		ResManager.getInstance().QueryResInfo(dbDataItem, dataItemList, null,  0, 1);
        		
        		if(dataItemList.size() > 0 && dataItemList.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE){  // 已完成下载
    				m_status = IntonationPageStatus.Stopped;
    				playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
        		} else {  // 未完成下载，完成下载
        			m_status = IntonationPageStatus.Downloading;
            		LoadUnit unit = showDownloadView(m_sSongId, IntonationResManager.DownloadIdType.SONG);
            		if(unit == null) {
            			m_downloadView.showDownloadingHintView(false);
            			m_downloadView.showDownloadFailedHintView(true);
            			EvLog.e(TAG, "download unit = null");
            			return false;
            		}
        		}
        	}
        	m_resIdType = IntonationPageParam.RES_ID_TYPE_SONG;
        }
              
        // A negative id here means nothing could be located or started.
        if (m_resId < 0) { // 若此时，还没有 resId，此次录音有问题，返回 false
        	return false;
        }

        // 正常进入，resId >= 0
        IntonationResManager.SongData data = IntonationResManager.instance().getSongData(m_resId);
        m_sSongId = data.songId;
        m_sSongName = data.songName;
        m_sSingerId = data.singerId;
        m_sSingerName = data.singerName;

        // 入口3：有资源id， 有资源名
        if(param.resId != -1 && param.resIdType == IntonationPageParam.RES_ID_TYPE_SONG){  // 录音
        	// Entry 3, a known song resource: start recording straight away.
        	m_status = IntonationPageStatus.Stopped;
        	playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
        }
        
        // 入口4：有资源id， 有资源名
        if(param.resId != -1 && param.resIdType == IntonationPageParam.RES_ID_TYPE_RECORD){
        	// Entry 4, a stored recording: a replay with a mixed file needs nothing else; any
        	// other case needs the song's files, which are downloaded if missing or incomplete.
        	if(param.type == IntonationPageType.Replay && isMixRecord(param.resId)){  
        		// 发混录，启动 replay，返回 true
        		m_status = IntonationPageStatus.Stopped;
        		playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
        	} else {   // 不发混录，资源没有混录
        		int songResId = ResManager.getInstance().getResIdWithSongId(m_sSongId, DataItem.RESTYPE_SONG);
        		if (songResId < 0) { // 数据库找不到，下载
            		m_status = IntonationPageStatus.Downloading;
            		LoadUnit unit = showDownloadView(m_sSongId, IntonationResManager.DownloadIdType.SONG);
            		if(unit == null) {
            			m_downloadView.showDownloadingHintView(false);
            			m_downloadView.showDownloadFailedHintView(true);
            			EvLog.e(TAG, "download unit = null");
            			return false;
            		}
        		} else { // 数据库找到，判断文件是否下载完
        			DataItem dbDataItem = new DataItem();
        			dbDataItem.setSongID(m_sSongId);
        			dbDataItem.setResType(DataItem.RESTYPE_SONG);
        			ArrayList<DataItem> dataItemList = new ArrayList<DataItem>();
        			ResManager.getInstance().QueryResInfo(dbDataItem, dataItemList, null,  0, 1);
        			if(dataItemList.size() > 0 && dataItemList.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE){  // 已完成下载
        				m_status = IntonationPageStatus.Stopped;
        				playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
        			} else {  // 未完成下载，完成下载
        				m_status = IntonationPageStatus.Downloading;
        				LoadUnit unit = showDownloadView(m_sSongId, IntonationResManager.DownloadIdType.SONG);
        				if(unit == null) {
        					m_downloadView.showDownloadingHintView(false);
        					m_downloadView.showDownloadFailedHintView(true);
        					EvLog.e(TAG, "download unit = null");
        					return false;
        				}
        			}
        		}
        	}
        }
        
        return true;
    }

    /**
     * True when any file row of the resource has the mixed-recording type and a non-null local
     * path.
     */
    private boolean isMixRecord(long resId){
    	ArrayList<DataItem> dataList = new ArrayList<DataItem>();
    	ResManager.getInstance().getFileInfoWithResId((int)resId, dataList);
    	for(DataItem item : dataList){
    		if(item.getFileType() == EvDataConstants.LOCALFILETYPE_MIXRECORD_MP3 ){
    			if(item.getFileLocalPath() != null)
    				return true;
    		}
    	}
    	return false;
    }
    
    private boolean handleOnlineRecord(final IntonationPageParam param) {
    	// Looks up the local resource by the server record id; if absent, registers the song and
    	// downloads the record, with type "0" using the normal-record download and any other value
    	// the mixed one.
    	m_resId = ResManager.getInstance().getResIdWithRecordExtendId(param.recordId);
    	if(m_resId < 0){  // 数据库找不到，下载
    		DataItem songInfo = new DataItem();
    		songInfo.setSingerID(m_sSingerId);
    		songInfo.setSingerName(m_sSingerName);
    		songInfo.setSongID(m_sSongId);
    		songInfo.setSongName(m_sSongName);    		
    		ResManager.getInstance().InsertSongInfo(songInfo);
    		m_status = IntonationPageStatus.Downloading;
    		
    		LoadUnit unit;
    		if("0".equals(m_sRecordType)) { // 普通录音
    			unit = showDownloadView(m_sRecordId, IntonationResManager.DownloadIdType.RECORD_NORMAL); // 录音
    		} else {
    			unit = showDownloadView(m_sRecordId, IntonationResManager.DownloadIdType.RECORD); // 混录
    		}
    		if(unit == null) {
    			m_downloadView.showDownloadingHintView(false);
    			m_downloadView.showDownloadFailedHintView(true);
    			EvLog.e(TAG, "download unit = null");
    			return false;
    		}
    		m_resId = unit.getResID();
    	} else {  // 数据库找到，判断文件是否下载完
    		// Found locally: start if the first resource row is complete, otherwise continue
    		// downloading as a record.
    		DataItem dbDataItem = new DataItem();
    		dbDataItem.setResID((int)m_resId);
    		ArrayList<DataItem> dataItemList = new ArrayList<DataItem>();
    		ResManager.getInstance().QueryResInfo(dbDataItem, dataItemList, null,  0, 1);
    		if(dataItemList.size() > 0 && dataItemList.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE){  // 已完成下载
				m_status = IntonationPageStatus.Stopped;
				playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
    		} else {  // 未完成下载，完成下载
    			m_status = IntonationPageStatus.Downloading;
    			LoadUnit unit = showDownloadView(m_sRecordId, IntonationResManager.DownloadIdType.RECORD); // 录音
        		if(unit == null) {
        			m_downloadView.showDownloadingHintView(false);
        			m_downloadView.showDownloadFailedHintView(true);
        			EvLog.e(TAG, "download unit = null");
        			return false;
        		}
    		}
    	}
    	m_resIdType = IntonationPageParam.RES_ID_TYPE_RECORD;
		return true;
	}

    private void handleBackAction() {
        // Without a player, or with one already stopped, the page closes at once; otherwise a
        // confirmation box appears and confirming stops without showing results and then closes.
        if (m_player == null || m_player.isStoped()) {
            finish();
        } else {
            EvMessageBox messageBox = new EvMessageBox(getContext());
            messageBox.setTitleText("确认退出吗？");
            messageBox.setAutoHideWhenClickBack(true);
            messageBox.setHideWhenTouchOutside(true);
            messageBox.addButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
            messageBox.addButton("确认", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerStop(false);
                    finish();
                }
            });
            messageBox.show();
        }
    }
    /**
     * The response arrives in m_dataListener, which is registered only between onResume and
     * onPause.
     */
    private void getDeclaimer (String songId) {
		RequestParam request = new RequestParam();
    	request.mMsgID = "D536";
    	request.mRequestMap.put("songid", songId);
    	DataProxy.getInstance().requestData(request);
	}
    
    private void umengLogOnKGE(float score, int curTime, int totalTime) {
    	// Score in tens, e.g. 87.5 gives "8"; the second value is the recorded share of the total
    	// in 5% steps, e.g. 95400 of 190000 ms gives 50% and then 10.
    	String str1 = "" + (int)(score / 10);
    	int value = 0;
    	if (totalTime != 0) {
    		value = (int)(curTime * 100 / totalTime / 5);
    	} else {
    		// A zero total reports 0.
    		value = totalTime;
    	}	
    	String str2 = "" + value;
    	StatisticLog.onIntonationResultEvent(this.getContext(),str1, str2);
    }
    
    private void umengLogOnResult(String optType){
    	// Logs which result-page button was pressed.
    	StatisticLog.onIntonationResultPageClickEvent(this.getContext(), optType);
    }
    
    // 改变游戏模式
    private void changeGameMode(){
    	// The label is chosen from the state before the flip, then the mode is inverted.
    	if(m_mainView.isGameMode())
    		m_topView.getRightButton().setText("游戏");
    	else 
    		m_topView.getRightButton().setText("标准");
    	m_mainView.setGameMode(!m_mainView.isGameMode());
    }

    // endregion

    @Override
    protected boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys move the player's volume one step, clamped to 0..max, update the control and
        // show it; they are reported as handled even on key-up or without a player, and every
        // other key goes to the base page.
        boolean bHandled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == MotionEvent.ACTION_DOWN && m_player != null) {
                    int curVolume = m_player.getVolume();
                    int maxVolume = m_player.getMaxVolume();
                    curVolume++;
                    if (curVolume > maxVolume) {
                        curVolume = maxVolume;
                    }
                    m_player.setVolume(curVolume);
                    m_mainView.setCurrentVolume(1.0f * curVolume / maxVolume);
                    m_mainView.showVolumeCtrl();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == MotionEvent.ACTION_DOWN && m_player != null) {
                    int curVolume = m_player.getVolume();
                    int maxVolume = m_player.getMaxVolume();
                    curVolume--;
                    if (curVolume < 0) {
                        curVolume = 0;
                    }
                    m_player.setVolume(curVolume);
                    m_mainView.setCurrentVolume(1.0f * curVolume / maxVolume);
                    m_mainView.showVolumeCtrl();
                }
                break;
            default:
                bHandled = super.dispatchKeyEvent(event);
                break;
        }
        return bHandled;
    }
    
    
	// 选歌指令
    private void recordSongSelected() {
    	// Sent from playerStart for recordings only; the listener ignores its response.
    	RequestParam request = new RequestParam();
    	request.mMsgID = "D322";
    	request.mRequestMap.put("songid", m_sSongId);
    	DataProxy.getInstance().requestData(request);
    }
    
    // 录音点击分享之后获取分享所需要的参数
    private void getSharePageParam(){
    	// Built from the saved resource; recordId is the server id stored for it, and its absence
    	// makes checkUserLogin ask for an upload.
    	ShareEditPage.ShareEditPageParam param = new ShareEditPage.ShareEditPageParam(IntonationPage.this.getTabIndex());
		ShareEditUtil.ShareRecordParam da= new ShareEditUtil.ShareRecordParam();
		
		param.shareRecordParam = da;
		da.recordId = ResManager.getInstance().getRecordExtendIdWithResId(mRecordResId);
		da.recordType = "8";
		da.resId = mRecordResId;
		da.score = String.valueOf(m_finalScore);
		da.songId = m_sSongId;
		da.songName = m_sSongName;
		
        param.shareSrcType = EvShare.ShareSrcType.SRC_TYPE_RECORD;
        param.shareSrcSubType = ShareEditUtil.ShareSrcSubType.SRC_SUB_TYPE_RECORD_PIC;
        mShareEditPageParam = param;
        
        mShareToKmeCloudParam = new RecordUploadPage.RecordUploadPageParam(getTabIndex());
        mShareToKmeCloudParam.resId = mRecordResId;
        mShareToKmeCloudParam.recordName = m_sSongName;
        // Duration in whole seconds, as in saveRecord.
        mShareToKmeCloudParam.recordDuration = m_recordTime/1000;
        mShareToKmeCloudParam.recordScore = m_finalScore;
        mShareToKmeCloudParam.recordType = "8";
    }
    
	/**
	 * With the chosen service logged in, the cloud type opens the upload page and the others open
	 * ShareEditPage; otherwise it logs in first and on success opens ShareEditPage with that type.
	 */
	private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = new ShareTypeSelectView.IOnSelectShareTypeListener() {
		@Override
		public void onSelected(EvShare.ShareWeiboType type) {
			EvLog.i(TAG, "type=" + type.name());
			if (EvShare.isLogin(type)) { // 是否登录
				if(type == EvShare.ShareWeiboType.WEIBO_TYPE_KME_CLOUD) {  // K米云上传
					IntonationPage.this.getOwnerController().requestCreate(RecordUploadPage.class, mShareToKmeCloudParam);
				} else {   // 第三方微博分享
					mShareEditPageParam.weiboType = type;
					IntonationPage.this.getOwnerController().requestCreate(ShareEditPage.class, mShareEditPageParam);
				}
			}else {
				EvShare.Login(type, new LoginListener() {
					@Override
					public void onLogin(String userId, EvShare.ShareWeiboType type, boolean isSucc) {
						if (isSucc) {
							mShareEditPageParam.weiboType = type;
                            IntonationPage.this.getOwnerController().requestCreate(ShareEditPage.class, mShareEditPageParam);
						} else {
							EvToast.show(m_context, "微博登录失败！");
							EvLog.w(TAG, "weibo login fail!");
						}
					}
				});
			}
		}
	};
	
}
