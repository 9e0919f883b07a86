/*
 * Runs one karaoke session page. It either records the user singing over a song with live pitch
 * grading, or replays a saved recording, and then offers result actions. prepare() turns the page
 * parameters into a local resource id and then shows a download view or schedules a delayed
 * playerStart(). playerStart() builds the player from the resolved file paths and binds its
 * DataSource to the pitch and lyric views, which the player listener then advances.
 * _playerStartFlag, _playerResumeFlag and m_status track the session, and playerStop() ends it
 * through an async task that may open the result view, where the take can be saved, shared,
 * uploaded or restarted before onDestroy() releases the player and reports an IntonationResult.
 */
package com.cynonex.MobileKTV.GradedIntonation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvDelayedTask;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPageView.IntonationPageDownloadingView;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPageView.IntonationPageMainView;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPageView.IntonationPageRecommendHeadsetHint;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPageView.IntonationPageResultView;
import com.cynonex.MobileKTV.GradedIntonation.IntonationPageView.IntonationPageVolumeCtrlView;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Record.RecordUploadPage;
import com.cynonex.MobileKTV.Share.ShareEditPage;
import com.cynonex.MobileKTV.Share.ShareEditUtil;
import com.cynonex.MobileKTV.intonation.data.DataSource;
import com.cynonex.MobileKTV.intonation.data.IntonationPlayer;
import com.cynonex.MobileKTV.intonation.data.IntonationResManager;
import com.cynonex.MobileKTV.intonation.data.RecordPlayer;
import com.cynonex.MobileKTV.intonation.data.ReplayPlayer;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.utils.EvCustomTimer;
import com.cynonex.MobileKTV.utils.NoticeMsgboxManager;
import com.cynonex.common.DB.EvDataConstants;
import com.cynonex.common.DB.ResManager;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.EvShare.WeiboLoginListener;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.Load.LoadUnit;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.UserBehaviourConst;
import com.cynonex.common.UserTrack.UserBehaviourManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IntonationPage extends AppPage
{
    private static final boolean DEBUG = false;
    // 防止反复创建主页面实例
    private static boolean hasInstance = false;
    /**
     * Duration handed to EvToast when showing the disclaimer text from a D536 response.
     */
    private static int TOAST_LENGTH = 2000;
    private static final String TAG = IntonationPage.class.getSimpleName();
    private static final float HIGH_SCORE = 80.0f;// 80分及以上上报高分行为
    // 状态
    private static enum IntonationPageStatus
    {
        /**
         * Downloading while the download view is up; Stopped before a start and after a stop. The
         * Record and Replay pairs of running and paused states are set by playerStart,
         * playerResume and playerPause, and ShowResult follows a stop that opened the result view.
         * The pause button and rotation handling branch on this value.
         */
        Downloading,
        Stopped,
        Recording,
        RecordPaused,
        Replaying,
        ReplayPaused,
        ShowResult
    }

    // 类型
    public static enum IntonationPageType
    {
        /**
         * Record uses a RecordPlayer and enables grading, saving and sharing; Replay uses a
         * ReplayPlayer and disables the vocal switch and every result action.
         */
        Record, Replay
    }

    // 竖屏虚拟长度
    private static final long INTONATION_VIEW_VIRTUAL_SIZE_PORT = 4500;

    // 启动播放的默认延迟时间
    private static final long PLAYER_START_DELAY_DEFAULT = (long) (EvAnimation.DefaultDuration * 2.5);
    // 20秒时长最短有效阈值
    private static final long RECORD_DURATION_AT_LEAST = 20000;
    // 全局参数
    private ShareEditPage.ShareEditPageParam mShareEditPageParam = null;
    /**
     * Parameters for RecordUploadPage, rebuilt by both getSharePageParam and uploadRecord. The
     * share sheet opens the upload page with this value when the cloud share type is picked.
     */
    private RecordUploadPage.RecordUploadPageParam mShareToKmeCloudParam = null;
    private Context m_context = null;
    private EvPageControllerBase m_pageCtrler = null;
    /**
     * At most one stop task is kept: playerStop cancels the previous one before creating a new
     * one, and onDestroy cancels whatever is left.
     */
    private AsyncTaskCompat<Object, Object, Object> mStopTask = null;
    /**
     * Held weakly so a dismissed dialog is not kept alive by the page; playerStop hides whatever
     * dialog is still reachable here before it stops the player.
     */
    private WeakReference<AppMessageBox> m_showingMessageBox = null;
    /**
     * Passed to AppMessageBox for its layout. Rotation sets it from the UI orientation, and
     * resuming after a pause resets it to true.
     */
    private boolean mIsVertical = true;
    // 当前总状态
    private IntonationPageStatus m_status = IntonationPageStatus.Stopped;

    // 页面参数，以下字段为从前一页面获得的参数
    private long m_resId = -1L;
    /**
     * RES_ID_TYPE_SONG or RES_ID_TYPE_RECORD. prepare and handleOnlineRecord may overwrite the
     * caller's value, and playerStart passes whether it equals RES_ID_TYPE_RECORD to
     * getResFilesPath.
     */
    private int m_resIdType = 0;
    private IntonationPageType m_type = IntonationPageType.Record;
    private String m_sRecordId = null;// 录音id 网络录音时候用
    /**
     * Passed unchanged to RecordPlayer.setGradeLevel; Replay sessions do not use it.
     */
    private int m_gradeLevel = -1; // 分级信号
    /**
     * Value 1 is the challenge mode: the vocal switch stays disabled, and a stop or a completion
     * saves the record and closes the page instead of showing the result view.
     */
    private int m_gradeType = 0;// 分级类型
    private String m_sRecordType = null;// 录音类型
    private String m_sSongId = null;
    private String m_sSongName = null;
    private String m_sSingerId = null;
    private String m_sSingerName = null;
    /**
     * Taken from the page parameter in onCreate and called once in onDestroy.
     */
    private OnFinishKGeListener _listenerOnFinishKGe = null;
    // 录音的最终结果
    private float m_finalScore = 0.0f;
    /**
     * Milliseconds. playerStop sets it from the recorded file's length for Record or from the
     * player's duration for Replay, and canSaveRecord and the save, share and upload paths read
     * it.
     */
    private int m_recordTime = 0;
    // 记录是否完整录唱或异常退出
    private int m_recordStatus = -1;

    // 播放资源文件路径
    IntonationResManager.ResFilesPath mResPath;

    // 录音锁
    private PowerManager.WakeLock mWakeLock = null;
    // 播放器及数据源
    private IntonationPlayer m_player = null;
    /**
     * The current player's DataSource. It is replaced each time playerStart builds a new player
     * and is advanced by onUpdatePos.
     */
    private DataSource m_intonationDataSource = null;
    // 运行中的subView
    private FrameLayout m_layoutContainer = null;
    /**
     * The main, download and result views share m_layoutContainer. showMainView and showResultView
     * swap the main and result views, and the download view lies on top for as long as it exists.
     */
    private IntonationPageMainView m_mainView = null;
    private IntonationPageDownloadingView m_downloadView = null;
    private IntonationPageResultView m_resultView = null;
    // 耳机提示view
    private boolean m_showHeadSetHintViewEnable = true;
    /**
     * Created hidden in onCreate. checkNeedToShowHeadSetHintView shows it at most once per page,
     * and m_showHeadSetHintViewTimer hides it again.
     */
    private IntonationPageRecommendHeadsetHint m_headSetHintView = null;
    private EvCustomTimer m_showHeadSetHintViewTimer = null;
    // 页面暂停时播放器是否在运行
    private boolean _playerRunningWhenPagePause = false;

    // 保存一次页面参数，供重新演唱用
    private IntonationPageParam mPageParam;

    /**
     * 事件响应
     **/
    // 返回
    private OnClickListener _listenerOnBackClick = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The top back button, the main view's back button, the download view's back button
            // and the hardware back key all end here.
            handleBackAction();

        }
    };
    // 下载结束
    private IntonationPageDownloadingView.OnDownloadFinishListener _listenerOnDownloadFinish = new IntonationPageDownloadingView.OnDownloadFinishListener()
    {

        @Override
        public void onDownloadFinish(boolean bSuccess)
        {
            // On success the delayed start runs only while the page is resumed. In the background
            // the overload is called with false, so the start waits until the page resumes.
            if (bSuccess)
            {
                m_status = IntonationPageStatus.Stopped;
                hideDownloadView();
                if (isResume())
                {
                    playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
                }
                else
                {
                    playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT, false);
                }
            }
            else
            {
                // Clearing the paths makes a later saveRecord do nothing. m_status stays
                // Downloading, so the pause button only reaches its assertion branch.
                mResPath = null;
                m_downloadView.downloadStop();
                m_downloadView.showDownloadingHintView(false);
                m_downloadView.showDownloadFailedHintView(true);
            }
        }
    };
    /**
     * Toggles between the original vocal track and the accompaniment; the button shows vocal as on
     * when the player is not on the original channel.
     */
    private OnClickListener _listenerOnPlayCtrlVocalSwitchClick = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (m_player != null)
            {
                m_player.setOriChannel(!m_player.isOriChannel());
                m_mainView.setPlayCtrlVocalOn(m_player.isOriChannel() ? false : true);
            }
        }
    };
    private OnClickListener _listenerOnPlayCtrlPauseClick = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Only the four running and paused states act here; Downloading, Stopped and
            // ShowResult reach the assertion and change nothing.
            switch (m_status)
            {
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
                EvLog.assertMsg(TAG, "should not go here, current: " + m_status.toString());
                break;
            }

        }
    };
    private OnClickListener _listenerOnPlayCtrlStopClick = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Pauses before the dialog opens, so singing and grading do not run on while the user
            // decides; the cancel button resumes.
            playerPause();
            m_mainView.setPlayCtrlPlaying(false);
            AppMessageBox mb = new AppMessageBox(getContext(), mIsVertical);
            m_showingMessageBox = new WeakReference<AppMessageBox>(mb);
            mb.setAniShow(null);
            mb.setAniHide(null);
            mb.setAutoHideWhenClickBack(true);
            mb.setHideWhenClickButton(true);
            mb.setTitleText("提示");
            String btnConfirmText;
            String btnCancleText;
            if (m_gradeType == 1)
            {

                mb.setContentText("闯关需完整演唱，确认退出吗？");
                btnConfirmText = "退出";
                btnCancleText = "取消";
            }
            else
            {
                mb.setContentText("确定停止演唱吗？");
                btnConfirmText = "确定";
                btnCancleText = "取消";
            }
            mb.addButton(btnConfirmText, new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // The processing hint is shown only for a RecordPlayer, and the stop callback
                    // hides it under the same check.
                    if (m_player instanceof RecordPlayer)
                    {
                        showProcessingHintView("正在处理录音");
                    }

                    // Status 1 marks a stop chosen by the user, as opposed to 0 for a song sung to
                    // the end and 2 for leaving the page.
                    m_recordStatus = 1;
                    // In challenge mode the page saves the take and closes without a result view.
                    // Otherwise playerStop opens the result view and the page stays.
                    if (m_gradeType == 1)
                    {
                        playerStop(false, new Runnable()
                        {

                            @Override
                            public void run()
                            {

                                if (m_player instanceof RecordPlayer)
                                {
                                    hideProcessingHintView();
                                }

                                saveRecord();
                                finish();

                            }
                        });
                    }
                    else
                    {
                        playerStop(true, new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (m_player instanceof RecordPlayer)
                                {
                                    hideProcessingHintView();
                                }
                            }
                        });
                    }

                }

            });
            mb.addButton(btnCancleText, new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Cancel resumes through playerResume(true), which calls the player's resume
                    // only if the page had really paused it.
                    playerResume(true);
                    m_mainView.setPlayCtrlPlaying(true);
                }
            });
            mb.show();

        }
    };
    private OnClickListener _listenerOnPlayCtrlVolumeClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (m_player != null)
            {
                // Maps the player's integer volume onto the 0..1 slider range; for example, 7 of
                // 15 gives about 0.47.
                m_mainView.setCurrentVolume((float) m_player.getVolume() / (float) m_player.getMaxVolume());
                m_mainView.showVolumeCtrl();
            }
        }
    };
    private IntonationPageVolumeCtrlView.OnVolumeChangedListener _listenerOnVolumeChanged = new IntonationPageVolumeCtrlView.OnVolumeChangedListener()
    {
        @Override
        public void onVolumeChanged(float newVolume)
        {
            if (m_player != null)
            {
                // Inverse of the slider mapping, with truncation: 0.5 on a maximum of 15 gives
                // 7.5, stored as 7.
                m_player.setVolume((int) (m_player.getMaxVolume() * newVolume));
            }
        }
    };
    private OnClickListener _listenerOnResultBtnRestartClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Restarts as a Record session even after a replay, because the saved parameter's type
            // is overwritten before prepare runs again. playerStop already cleared
            // _playerStartFlag, so the new playerStart passes its guard, and isSaved is reset so
            // that the new take can be saved.
            umengLogOnResult(StatisticLog.OPT_TYPE_RESING);
            showMainView();
            m_type = IntonationPageType.Record;
            mPageParam.type = IntonationPageType.Record;
            isSaved = false;
            prepare(mPageParam);
        }
    };
    /**
     * Resource id of the saved take, assigned by saveRecord. It stays -1 until a save and goes
     * into the share and upload parameters and the IntonationResult.
     */
    private int mRecordResId = -1;
    /**
     * Set by showResultView. Share and upload clear it after saving once, so together with isSaved
     * those paths store a take once.
     */
    private boolean bSaveEnable = false;
    // 是否已经保存
    private boolean isSaved = false;

    private OnClickListener _listenerOnResultBtnShareClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            umengLogOnResult(StatisticLog.OPT_TYPE_SHARE);
            // The take is saved on the UI thread before the share flow, because the share
            // parameters are built from mRecordResId.
            if (bSaveEnable && !isSaved)
            {
                saveRecord();
                bSaveEnable = false;
                isSaved = true;
                m_resultView.setSaveButtonEnabled(false);

            }
            checkUserLogin();

        }
    };

    private OnClickListener _listenerOnResultBtnUploadClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // When the take has not been stored yet, it is saved on a background task first, and
            // the upload flow then opens from onPostExecute on the UI thread.
            if (bSaveEnable && !isSaved)
            {
                AsyncTaskCompat<Object, Object, Object> task = new AsyncTaskCompat<Object, Object, Object>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        showProcessingHintView("准备上传数据...");
                    }

                    @Override
                    protected Object doInBackground(Object... params)
                    {
                        umengLogOnResult(StatisticLog.OPT_TYPE_SAVE);
                        saveRecord();
                        try
                        {
                            // Keeps the task, and with it the processing hint, running for half a
                            // second after the save; an interrupt just ends the wait early.
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result)
                    {
                        hideProcessingHintView();
                        bSaveEnable = false;
                        isSaved = true;
                        m_resultView.setSaveButtonEnabled(false);
                        uploadRecord();
                    }
                };
                task.execute();
            }
            else
            {
                uploadRecord();
            }
        }
    };

    private OnClickListener _listenerOnResultBtnSaveClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Saves in the background behind a processing hint, then closes the page once the task
            // has finished.
            AsyncTaskCompat<Object, Object, Object> task = new AsyncTaskCompat<Object, Object, Object>()
            {
                @Override
                protected void onPreExecute()
                {
                    showProcessingHintView("保存...");
                }

                @Override
                protected Object doInBackground(Object... params)
                {
                    umengLogOnResult(StatisticLog.OPT_TYPE_SAVE);
                    saveRecord();
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result)
                {
                    hideProcessingHintView();
                    finish();
                }
            };
            task.execute();
        }
    };
    private IntonationPlayer.OnPlayerListener _listenerOnPlayerEvent = new IntonationPlayer.OnPlayerListener()
    {

        @Override
        public void onUpdatePos(int curPos, EvCurScore score)
        {
            // The data source must move to curPos first, because both views and getNextDataTime
            // read from it.
            m_intonationDataSource.updateToTime(curPos);
            m_mainView.intonationView().updateToVirtualStep(curPos);
            m_mainView.karaokeLyricView().updateToVirtualStep(curPos);
            m_mainView.setSongTimeCur(curPos);
            // Time until the next data. For example, next data at 15000 ms with curPos at 12000
            // gives 3000. Zero or a negative value means nothing is ahead, and no countdown check
            // is made.
            long nextDataTimeOffset = m_intonationDataSource.getNextDataTime() - curPos;
            // 下一种准备显示倒数
            if (nextDataTimeOffset > 0)
            {
                m_mainView.checkShowCountDown(nextDataTimeOffset);
            }
            if (score != null)
            {
                int lineNum = m_mainView.intonationView().getSeparatorLineNum();
                // Maps the score fraction onto the separator lines and clamps the top. With 10
                // lines, 0.37 gives 3 and 1.0 gives 10, which is clamped to 9. A level below zero
                // after truncation skips the pointer update.
                int level = (int) (score.percent * lineNum);
                if (level >= lineNum)
                {
                    level = lineNum - 1;
                }
                if (level >= 0)
                {
                    IntonationViewBase.PointerLevelMatchType matchType;
                    // A matched note pins the pointer as a match; otherwise the view decides from
                    // the level value.
                    if (score.bMatch)
                    {
                        matchType = IntonationViewBase.PointerLevelMatchType.ForceMatch;
                    }
                    else
                    {
                        matchType = IntonationViewBase.PointerLevelMatchType.ByValue;
                    }
                    m_mainView.intonationView().setPointerLevel(level, matchType);
                }
            }
        }

        // No action here; the running score and the feedback text come from the DataSource
        // listener that playerStart registers.
        @Override
        public void onUpdateGrade(EvCurScore score)
        {

        }

        // No action; playerStop reads the grade report from the player itself once the stop is
        // done.
        @Override
        public void onStoped(EvReport report)
        {

        }

        // Reached when the song plays to its end. It takes the same steps as a confirmed stop, but
        // recordStatus is 0 for a full song. Challenge mode saves and closes, and other sessions
        // open the result view.
        @Override
        public void onCompleted(EvReport report)
        {
            if (m_player instanceof RecordPlayer)
            {
                showProcessingHintView("正在保存录音");
            }
            m_recordStatus = 0;
            if (m_gradeType == 1)
            {

                playerStop(false, new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (m_player instanceof RecordPlayer)
                        {
                            hideProcessingHintView();
                        }
                        saveRecord();
                        finish();
                    }
                });
            }
            else
            {
                playerStop(true, new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (m_player instanceof RecordPlayer)
                        {
                            hideProcessingHintView();
                        }
                    }
                });
            }

        }
    };

    /**
     * onDestroy calls this once, passing null for Replay pages and a filled IntonationResult for
     * Record pages.
     */
    public static interface OnFinishKGeListener
    {
        // 在page真正被关闭(生命结束前)调，切记不要持有各种各样的对象，怕无法正确回收
        public void onFinish(IntonationResult result);
    }

    /**
     * 延迟启动播放的任务
     */
    private EvDelayedTask _asyncStartDelay = new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener()
    {
        // Runs after the delay scheduled by playerStartAfterDelay and lifts the interaction lock
        // that was set there.
        @Override
        public void onDelayTimeout(EvDelayedTask task, Object param)
        {
            playerStart();
            m_pageCtrler.setEnableUserInteraction(true);
        }
    }, PLAYER_START_DELAY_DEFAULT);

    // 判断是否已经开始playerStart，由于delay等操作，可能会多次start
    private boolean _playerStartFlag = false;
    // 判断是否已经开始playerResume，由于delay等操作，可能会多次resume
    private boolean _playerResumeFlag = false;
    // 页面恢复后再启动播放
    private boolean _playerStartPendingOnResume = false;

    /**
     * prepare throws a RuntimeException unless at least one of resId, songId and recordId is set.
     */
    public static class IntonationPageParam extends AppPage.AppPageParam
    {
        public static final int RES_ID_TYPE_SONG = 1; // 点歌资源
        public static final int RES_ID_TYPE_RECORD = 2; // 录音资源

        public IntonationPageParam(int tabIndex)
        {
            super(tabIndex);
        }

        public IntonationPageType type = IntonationPageType.Record; // 操作类型

        public long resId = -1L; // 资源ID
        public int resIdType = RES_ID_TYPE_SONG; // 资源ID的类型

        public String songId = null; // 歌曲ID
        /**
         * songName and singerName default to empty strings, and prepare may replace them with
         * values from the resource database.
         */
        public String songName = "";
        public String singerId = null; // 歌手ID
        public String singerName = "";
        public int gradeLevel = -1;// 分级等级
        public int gradeType = 0; // 闯关模式为1
        public OnFinishKGeListener listenerOnFinishKGe = null; // 结束监听
        public boolean hasMixRecord = false;
        public String recordId = null;
        public String recordType = null;
    }

    /**
     * The flag is set in onCreate and cleared as the last step of onDestroy, so it is true for the
     * whole lifetime of one page.
     */
    public static boolean canCreateInstance()
    {
        return !hasInstance;
    }

    @Override
    protected String getTitleTextForAbovePage()
    {
        return "K歌";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        // Views and the controller are set up before prepare runs below, because prepare can add
        // the download view to m_layoutContainer and can lock user interaction through
        // m_pageCtrler.
        super.onCreate(param);
        hasInstance = true;
        m_context = getContext();
        m_pageCtrler = getOwnerController();

        EvLog.i(TAG, "resid=" + R.drawable.intonation_page_bg);
        setPageBackgroundImage(getDrawable(R.drawable.intonation_page_bg));
        setBottomViewVisible(false);
        m_topView.setCenterButtonAutoUpdate(false);
        m_topView.getCenterButton().setVisibility(View.GONE);
        // Replaces the default center button with a two-line title whose text is filled in after
        // prepare.
        m_topView.setCustomCenterItem(new CustomCenterButton(getContext()));
        m_topView.setLeftButtonUseDefaultListener(false);
        m_topView.getLeftButton().setOnClickListener(_listenerOnBackClick);
        m_layoutContainer = new FrameLayout(getContext());
        setContentView(m_layoutContainer);

        m_mainView = new IntonationPageMainView(getContext());
        m_mainView.setOnBackButtonClickListener(_listenerOnBackClick);
        m_mainView.setPlayCtrlBtnVocalSwitchClickListener(_listenerOnPlayCtrlVocalSwitchClick);
        m_mainView.setPlayCtrlBtnPauseClickListener(_listenerOnPlayCtrlPauseClick);
        m_mainView.setPlayCtrlBtnStopClickListener(_listenerOnPlayCtrlStopClick);
        m_mainView.setPlayCtrlBtnVolumeClickListener(_listenerOnPlayCtrlVolumeClick);
        m_mainView.setOnVolumeChangedListener(_listenerOnVolumeChanged);
        // Portrait default; rotation in onResume rescales both views by the screen's
        // height-to-width ratio.
        m_mainView.intonationView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
        m_mainView.karaokeLyricView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
        // These are still the field defaults here; they are set again after prepare below.
        m_mainView.setSongName(m_sSongName);
        m_mainView.setSingerName(m_sSingerName);
        m_mainView.setSongCover(null);
        initHeadSetHintView();

        // 游戏模式切换，按键暂不显示
        m_topView.getRightButton().setVisibility(View.VISIBLE);
        m_topView.getRightButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                changeGameMode();

            }
        });

        // setGameMode(true) followed by changeGameMode sets the label to the game text and flips
        // the view out of game mode, so the page starts in standard mode with its mode button
        // hidden.
        m_mainView.setGameMode(true);
        changeGameMode();
        m_topView.getRightButton().setVisibility(View.INVISIBLE);

        m_resultView = new IntonationPageResultView(getContext());
        m_resultView.setOnRestartButtonClickListener(_listenerOnResultBtnRestartClick);
        m_resultView.setOnShareButtonClickListener(_listenerOnResultBtnShareClick);
        m_resultView.setOnSaveButtonClickListener(_listenerOnResultBtnSaveClick);
        m_resultView.setOnUploadButtonClickListener(_listenerOnResultBtnUploadClick);
        m_resultView.setSongCover(null);
        m_mainView.setSongScore(0);
        m_mainView.setFeedBack("");
        showMainView();

        // Without the expected parameter type, only the assertion is logged and nothing is
        // prepared, so the page keeps its Record defaults and never starts a player.
        if (param instanceof IntonationPageParam)
        {
            IntonationPageParam p = (IntonationPageParam) param;
            mPageParam = p;
            _listenerOnFinishKGe = p.listenerOnFinishKGe;
            prepare(p);

            // prepare may have replaced the song and singer names from the resource database, so
            // the titles are set from the fields once more.
            m_mainView.setSongName(m_sSongName);
            m_mainView.setSingerName(m_sSingerName);
            ((CustomCenterButton) m_topView.getCustomCenterItem()).setText(m_sSongName);
            ((CustomCenterButton) m_topView.getCustomCenterItem()).setSubText(m_sSingerName);
        }
        else
        {
            EvLog.assertMsg(this.getClass().getSimpleName(), "param must be "
                    + IntonationPageParam.class.getSimpleName());
        }
        // The same enabling rules as in playerStart, applied early so that the controls are right
        // before the player exists.
        if (m_type == IntonationPageType.Replay)
        {
            m_mainView.setPlayCtrlBtnVocalEnabled(false);
            m_resultView.setShareButtonEnabled(false);
            m_resultView.setSaveButtonEnabled(false);
            m_resultView.setUploadButtonEnabled(false);
        }
        else if (m_type == IntonationPageType.Record)
        {
            if (m_gradeType == 1)// 闯关时禁止使用原唱
            {
                m_mainView.setPlayCtrlBtnVocalEnabled(false);
            }
        }

        // Created here but held only during playback: playerStart and playerResume acquire it, and
        // playerPause and playerStop release it.
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG);

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);
        // Registered on each resume and removed in onPause, so disclaimer responses are shown only
        // while the page is in front.
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        if (reason == EvPageBase.ResumeReason.ByActivityRotate)
        {
            // Landscape hides the top bar, except on the result view, which always keeps it.
            if (m_pageCtrler.getUIOrientation() == EvPageControllerBase.EvUIOrientation.Landscape
                    && m_status != IntonationPageStatus.ShowResult)
            {
                setTopViewVisible(false);
                mIsVertical = false;
            }
            else
            {
                setTopViewVisible(true);
                mIsVertical = true;
            }
            // 横竖屏切换
            m_layoutContainer.removeView(m_mainView.view());
            m_mainView.changeOrientation();

            int uiWidth = EvUIKit.getUIBounds(getOwnerController()).width();
            int uiHeight = EvUIKit.getUIBounds(getOwnerController()).height();
            // Portrait scales the timeline by height over width: 720 by 1280 gives a scale of
            // about 1.78 and a virtual size of 8000. A zero width keeps the scale at 1, and
            // landscape uses the plain 4500.
            if (uiHeight > uiWidth)
            {
                float scale = 1;
                if (uiWidth != 0)
                {
                    scale = (float) uiHeight / (float) uiWidth;
                }
                m_mainView.intonationView().setSelfVirtualSize((long) (INTONATION_VIEW_VIRTUAL_SIZE_PORT * scale));
                m_mainView.karaokeLyricView()
                        .setSelfVirtualSize((long) (INTONATION_VIEW_VIRTUAL_SIZE_PORT * scale));
            }
            else
            {
                m_mainView.intonationView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
                m_mainView.karaokeLyricView().setSelfVirtualSize(INTONATION_VIEW_VIRTUAL_SIZE_PORT);
            }
            m_layoutContainer.removeView(m_resultView.view());
            m_resultView.changeOrientation();
            // Only one of the main and result views is put back, chosen by m_status.
            if (m_status != IntonationPageStatus.ShowResult)
            {
                showMainView();
            }
            else
            {
                showResultView();
            }

            // The download view is removed and added again last, so it stays on top of whichever
            // view was re-added.
            if (m_downloadView != null)
            {
                m_layoutContainer.removeView(m_downloadView.view());
                m_downloadView.changeOrientation();
                m_layoutContainer.addView(m_downloadView.view(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        else if (_playerRunningWhenPagePause)
        {
            mIsVertical = true;
            // Record sessions that are not playing ask before continuing, unless another notice
            // dialog is already showing, and the dialog's cancel closes the page. Replay sessions
            // resume without asking.
            if (m_type == IntonationPageType.Record && m_player != null && !m_player.isPlaying()
                    && !NoticeMsgboxManager.getInstance().isMsgDialogShow())
            {
                EvMessageBox msgBox = new EvMessageBox(getContext());
                msgBox.setTitleText("提示");
                msgBox.setContentText("演唱尚未结束，是否继续？");
                msgBox.addButton("取消", new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                });
                msgBox.addButton("继续", new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        playerResume(true);
                        m_mainView.setPlayCtrlPlaying(true);

                    }

                });
                msgBox.show();
            }
            else if (m_type == IntonationPageType.Replay)
            {
                playerResume(true);
            }
        }
        // A download that finished while the page was away only set this flag, so the delayed
        // start is made now.
        if (_playerStartPendingOnResume)
        {
            _playerStartPendingOnResume = false;
            playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
        }
        // Runs on every resume, but the hint is shown at most once per page.
        checkNeedToShowHeadSetHintView();
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        // BeforeDestroy stops without the result view. The two pause reasons record whether the
        // player was running and then pause it, so that onResume can decide how to continue.
        switch (reason)
        {
        case BeforeDestroy:
            playerStop(false, null);
            break;
        case SentToBackground:
            // Read before playerPause, which clears _playerResumeFlag.
            _playerRunningWhenPagePause = _playerResumeFlag;
            playerPause();
            m_mainView.setPlayCtrlPlaying(false);
            break;
        case ByActivityPause:
            _playerRunningWhenPagePause = _playerResumeFlag;
            playerPause();
            m_mainView.setPlayCtrlPlaying(false);
            break;
        default:
            break;
        }
        super.onPause(reason);
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
    }

    @Override
    protected void onDestroy()
    {
        // A stop task that is still queued or running is cancelled before the player is released
        // below.
        if (mStopTask != null)
        {
            mStopTask.cancel(true);
            mStopTask = null;
        }
        // Waits for a stop that onPause left running in the background.
        synchronized (this)
        {
            if (m_player != null)
            {
                m_player.release();
                m_player = null;
            }
        }
        if (m_showHeadSetHintViewTimer != null)
        {
            m_showHeadSetHintViewTimer.stop();
            m_showHeadSetHintViewTimer = null;
        }
        // Removes the download view and detaches the download listeners for the song and record
        // ids, so no download callback reaches the destroyed page.
        hideDownloadView();
        if (m_sSongId != null)
        {
            IntonationResManager.instance().setOnDownloadListener(m_sSongId, null);
        }
        if (m_sRecordId != null)
        {
            IntonationResManager.instance().setOnDownloadListener(m_sRecordId, null);
        }
        // Removes the files that IntonationResManager keeps for m_resId; saveRecord calls
        // saveFiles for the same id while the page is alive.
        IntonationResManager.instance().deleteFiles(m_resId);
        if (_listenerOnFinishKGe != null)
        {
            IntonationResult result = null;
            // recordStatus is -1 as reset by initPlayer unless a completion, a stop or an exit set
            // it to 0, 1 or 2.
            if (m_type == IntonationPageType.Record)
            {
                result = new IntonationResult();
                result.recordResId = mRecordResId;
                result.recordScore = m_finalScore;
                result.recordTime = m_recordTime;
                result.recordStatus = m_recordStatus;
            }
            EvLog.v(TAG, "onFinish result = " + result);
            _listenerOnFinishKGe.onFinish(result);
        }
        super.onDestroy();
        // Cleared only after the listener has run, so canCreateInstance stays false during the
        // callback.
        hasInstance = false;
    }

    @Override
    protected boolean allowOrientation(EvPageControllerBase.EvActivityOrientation orientation)
    {
        return true;
    }

    @Override
    protected boolean onBackKeyClick()
    {
        // The hardware back key is always consumed and handled like the back button.
        _listenerOnBackClick.onClick(null);
        return true;
    }

    @Override
    protected String getPageName()
    {
        // Any other type falls back to the base name.
        if (m_type == IntonationPageType.Replay)
        {
            return "本地录音回放";
        }
        else if (m_type == IntonationPageType.Record)
        {
            return "录音页面";
        }
        return super.getPageName();
    }

    private void initHeadSetHintView()
    {
        m_headSetHintView = new IntonationPageRecommendHeadsetHint(m_context);
        m_headSetHintView.hide();
    }

    private void showHeadSetHintView()
    {
        if (m_headSetHintView != null)
        {
            m_headSetHintView.show(m_layoutContainer, "用耳机演唱效果更好噢！");
        }
    }

    private void hideHeadSetHintView()
    {
        if (m_headSetHintView != null)
        {
            m_headSetHintView.hide();
        }
    }

    /**
     * Runs once per page, because the flag is cleared first. The hint is shown only when no wired
     * headset is connected and is hidden when the timer fires with its argument of 3.
     */
    private void checkNeedToShowHeadSetHintView()
    {
        if (m_showHeadSetHintViewEnable)
        {
            m_showHeadSetHintViewEnable = false;
            if (m_showHeadSetHintViewTimer == null)
            {
                m_showHeadSetHintViewTimer = new EvCustomTimer(false, 0);
            }
            AudioManager localAudioManager = (AudioManager) (m_context
                    .getSystemService(Context.AUDIO_SERVICE));
            if (!localAudioManager.isWiredHeadsetOn())
            {
                showHeadSetHintView();
                m_showHeadSetHintViewTimer.start(new IOnEventListener()
                {

                    @Override
                    public void onEvent(Object arg)
                    {
                        hideHeadSetHintView();

                    }
                }, 3);
            }
        }

    }

    /**
     * Without a login, the login page opens with an empty result listener, so the user has to
     * start the share again after logging in.
     */
    private void checkUserLogin()
    {
        // 若用户未登录，跳到登录页面
        if (!EvAppState.getInstance().getCustomerState().isLogin())
        {
            EvToast.show(m_context, "您还未登录，请先登录！");

            UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(getTabIndex());

            pageParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener()
            {
                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult)
                {
                }
            };
            pageParam.extObj = null;
            m_pageCtrler.requestCreate(UserLoginPage.class, pageParam);
        }
        else
        {
            // The second argument to show is true when the saved record has no extended id and
            // false otherwise.
            getSharePageParam();
            if (mShareEditPageParam != null)
            {
                if (mShareEditPageParam.shareRecordParam.recordId == null)
                {
                    ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_RECORD, true,
                            mOnSelectShareTypeListener);
                }
                else
                {
                    ShareTypeSelectView.getInstance().show(EvShare.ShareDataType.SRC_TYPE_RECORD, false,
                            mOnSelectShareTypeListener);
                }
            }

        }

    }

    // 组装分享需要的参数, 如果已经保存了，就按保存过的Record组装参数
    private void getSharePageParam()
    {
        // Every id here comes from mRecordResId, which stays -1 until the take has been saved.
        ShareEditPage.ShareEditPageParam param = new ShareEditPage.ShareEditPageParam(this.getTabIndex());
        ShareEditUtil.ShareRecordParam shareRecordParam = new ShareEditUtil.ShareRecordParam();
        param.shareRecordParam = shareRecordParam;
        // Null when ResManager knows no extended id for mRecordResId.
        shareRecordParam.recordId = ResManager.getInstance().getRecordExtendIdWithResId(
                mRecordResId);
        shareRecordParam.recordType = "8";
        shareRecordParam.resId = mRecordResId;
        shareRecordParam.score = String.valueOf(m_finalScore);
        shareRecordParam.songId = m_sSongId;
        shareRecordParam.songName = m_sSongName;
        param.shareSrcType = EvShare.ShareDataType.SRC_TYPE_RECORD;
        mShareEditPageParam = param;
        mShareToKmeCloudParam = new RecordUploadPage.RecordUploadPageParam(this.getTabIndex());
        mShareToKmeCloudParam.resId = mRecordResId;
        mShareToKmeCloudParam.recordName = m_sSongName;
        // Whole seconds by integer division; for example, 95300 ms gives 95.
        mShareToKmeCloudParam.recordDuration = m_recordTime / 1000;
        mShareToKmeCloudParam.recordScore = m_finalScore;
        mShareToKmeCloudParam.recordType = "8";
    }

    private void uploadRecord()
    {
        // Rebuilt here with an onFinishListener, which disables the upload button once the upload
        // page reports true.
        mShareToKmeCloudParam = new RecordUploadPage.RecordUploadPageParam(getTabIndex());
        mShareToKmeCloudParam.resId = mRecordResId;
        mShareToKmeCloudParam.recordName = m_sSongName;
        mShareToKmeCloudParam.recordDuration = m_recordTime / 1000;
        mShareToKmeCloudParam.recordScore = m_finalScore;
        mShareToKmeCloudParam.recordType = "8";
        mShareToKmeCloudParam.onFinishListener = new IOnEventListener()
        {
            @Override
            public void onEvent(Object arg)
            {
                // Only a Boolean true disables the button; false or any other value leaves it
                // enabled.
                if (arg != null && arg instanceof Boolean)
                {
                    if ((Boolean) arg)
                    {
                        m_resultView.setUploadButtonEnabled(false);
                    }
                }
            }
        };

        // 判断是否已经登录
        if (!EvAppState.getInstance().getCustomerState().isLogin())
        {
            EvToast.show(m_context, "您还未登录，请先登录！");

            UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(getTabIndex());

            pageParam.onLoginResultListener = new UserLoginPage.OnLoginResultListener()
            {
                @Override
                public void onLoginResult(UserLoginPage.OnLoginResultListener.LoginResult loginResult)
                {
                    // After a successful login, the upload page opens with the parameter built
                    // above.
                    if (loginResult != null && loginResult.isLoginSuccess)
                    {
                        getOwnerController().requestCreate(RecordUploadPage.class,
                                mShareToKmeCloudParam);
                    }
                }
            };
            getOwnerController().requestCreate(UserLoginPage.class, pageParam);
        }
        else
        {
            getOwnerController().requestCreate(RecordUploadPage.class, mShareToKmeCloudParam);
        }
    }

    /**
     * Does nothing until resource paths exist, because it registers the recorded MP3 and the
     * feature file from mResPath as a new resource under m_sSongId.
     */
    private void saveRecord()
    {
        if (mResPath != null)
        {
            String[] filePath = new String[2];
            int[] fileType = new int[2];

            filePath[0] = mResPath.RecordFilePath;
            fileType[0] = EvDataConstants.LOCALFILETYPE_RECORD_MP3;

            filePath[1] = mResPath.EurFilePath;
            fileType[1] = EvDataConstants.LOCALFILETYPE_RECORD_FEATURE;
            String resName = m_sSongName;
            long resId = ResManager.getInstance().addResData(filePath, fileType, m_sSongId,
                    resName);
            // A negative id from addResData skips the detail row and the file save below, and
            // mRecordResId keeps that negative value.
            mRecordResId = (int) resId;
            EvLog.e("resid=" + resId + "," + mRecordResId);

            if (resId >= 0)
            {
                DataItem item = new DataItem();
                item.setResID((int) resId);
                item.setTimeLength(m_recordTime / 1000);
                item.setScore(m_finalScore);
                String formatTime = DateFormat.format("yyyy.MM.dd kk:mm:ss",
                        System.currentTimeMillis()).toString();
                item.setResTime(formatTime);
                // The remark is the feedback text shown on the result view.
                item.setRemark(m_resultView.getFeedBack());
                item.setRecordType("8");
                item.setRecordSourceName("K米APP");
                ResManager.getInstance().InsertResDetail(item);
                // 保存资源文件
                IntonationResManager.instance().saveFiles(m_resId);
            }
        }

    }

    /**
     * The label is set from the mode before the toggle, and then the mode flips: from game mode
     * the label becomes the game text and the view leaves game mode.
     */
    private void changeGameMode()
    {
        if (m_mainView.isGameMode())
        {
            m_topView.getRightButton().setText("游戏");
        }
        else
        {
            m_topView.getRightButton().setText("标准");
        }
        m_mainView.setGameMode(!m_mainView.isGameMode());
    }

    /**
     * Filled by onDestroy for Record pages only.
     */
    public static class IntonationResult
    {
        public int recordTime = 0; // 录音时长 ms
        public float recordScore = 0.0f; // 录音分数
        public int recordStatus = -1;// 0-完整结束，1-停止演唱，2-中途退出
        public int recordResId = -1; // 录音资源id，保存录音时才会有此内容

        @Override
        public String toString()
        {
            return "recordTime = " + recordTime + ", recordScore = " + recordScore
                    + ", recordResId = " + recordResId;
        }
    }

    // 延迟启动播放
    private void playerStartAfterDelay(long miliSecs)
    {
        // Default path, which allows an immediate or delayed start while the page is active.
        playerStartAfterDelay(miliSecs, true);
    }

    /**
     * A zero or negative delay starts at once, bypassing the interaction lock. When
     * resumeImmediately is false the start waits until the page resumes.
     */
    private void playerStartAfterDelay(long miliSecs, boolean resumeImmediately)
    {
        if (!resumeImmediately)
        {
            _playerStartPendingOnResume = true;
        }
        else if (miliSecs <= 0)
        {
            playerStart();
        }
        else
        {
            // Any earlier pending start is cancelled before the new one, and user interaction
            // stays locked until onDelayTimeout unlocks it.
            cancelPlayerStartDelay();
            _asyncStartDelay.notifyAndCancel();
            m_pageCtrler.setEnableUserInteraction(false);
            _asyncStartDelay.start();
        }
    }

    // 终止delay动作
    private void cancelPlayerStartDelay()
    {
        _asyncStartDelay.notifyAndCancel();
    }

    /**
     * Guarded so that a second call only logs an assertion; playerStop clears the guard, which
     * lets a restart run this again.
     */
    private void playerStart()
    {
        if (_playerStartFlag)
        {
            EvLog.assertMsg(TAG, "already started");
        }
        else
        {
            _playerStartFlag = true;
            switch (m_type)
            {
            case Record:
                // Status is set to the paused value first, and playerResume(false) below switches
                // it to the running value.
                m_status = IntonationPageStatus.RecordPaused;
                recordSongSelected();
                break;
            case Replay:
                m_status = IntonationPageStatus.ReplayPaused;
                break;
            default:
                break;
            }
            // The paths depend on whether the resource is a record and whether this is a Record
            // session. initPlayer and setSongCover read them, so they are resolved first.
            mResPath = IntonationResManager.instance().getResFilesPath(m_resId,
                    m_resIdType == IntonationPageParam.RES_ID_TYPE_RECORD,
                    m_type == IntonationPageType.Record);

            setSongCover();
            initPlayer();
            m_intonationDataSource = m_player.getDataSource();
            m_mainView.intonationView().setDataSource(m_intonationDataSource);
            m_mainView.karaokeLyricView().setDataSource(m_intonationDataSource);

            // prepare must come before start, and the view state below is read from the started
            // player.
            m_player.prepare();

            m_player.start();

            m_intonationDataSource.setOnUpdateScoreListener(new DataSource.OnUpdateScoreListener()
            {

                @Override
                public void updateScore(float totalScore, float sentenceScore)
                {
                    m_mainView.setSongScore((int) totalScore);
                    m_mainView.setFeedBack(getComment(sentenceScore));

                }
            });

            // Score and feedback are cleared for the new take; the DataSource listener above fills
            // them in during playback.
            m_mainView.setSongScore(0);
            m_mainView.setFeedBack("");

            if (m_type == IntonationPageType.Replay)
            {
                m_mainView.setPlayCtrlBtnVocalEnabled(false);
                m_resultView.setShareButtonEnabled(false);
                m_resultView.setSaveButtonEnabled(false);
                m_resultView.setUploadButtonEnabled(false);
            }
            else
            {
                if (m_gradeType == 1)// 闯关时禁止使用原唱
                {
                    m_mainView.setPlayCtrlBtnVocalEnabled(false);
                }
                else
                {
                    m_mainView.setPlayCtrlBtnVocalEnabled(true);
                }
                m_resultView.setShareButtonEnabled(true);
                m_resultView.setSaveButtonEnabled(true);
                m_resultView.setUploadButtonEnabled(true);
            }

            // The vocal button mirrors the channel the new player starts on.
            m_mainView.setPlayCtrlVocalOn(!m_player.isOriChannel());
            m_mainView.setPlayCtrlPlaying(m_player.isPlaying());
            m_mainView.setSongTimeCur(m_player.getCurrentPosition());
            m_mainView.setSongTimeTotal(m_player.getDuration());

            m_mainView.intonationView().start();
            m_mainView.karaokeLyricView().start();

            // The argument is false because start already runs the player, so only the flags,
            // status, status icon and wake lock are updated.
            playerResume(false);
            // The hint lasts until the countdown should begin; for example, next data at 12000 ms
            // with a 3000 ms countdown gives 9000 ms.
            m_mainView.showHintView(m_intonationDataSource.getNextDataTime()
                    - m_mainView.countDownDuration());

            getDeclaimer(m_sSongId);

            if (!mWakeLock.isHeld())
            {
                mWakeLock.acquire();
            }
            // At the start the position is zero, so the absolute time of the next data serves as
            // the offset.
            long nextDataTimeOffset = m_intonationDataSource.getNextDataTime();
            // 下一个准备显示倒数
            if (nextDataTimeOffset > 0)
            {
                m_mainView.checkShowCountDown(nextDataTimeOffset, true);
            }

        }
    }

    /**
     * Asserts when called before playerStart and does nothing when already resumed, so repeated
     * dialog buttons cannot resume twice.
     */
    private void playerResume(boolean needResume)
    {

        if (!_playerStartFlag)
        {
            EvLog.assertMsg(TAG, "hasn't been started");
        }
        else if (!_playerResumeFlag)
        {
            _playerResumeFlag = true;

            switch (m_type)
            {
            case Record:
                m_status = IntonationPageStatus.Recording;
                break;
            case Replay:
                m_status = IntonationPageStatus.Replaying;
                break;
            default:
                break;
            }
            if (needResume)
            {
                m_player.resume();
            }

            switch (m_type)
            {
            case Record:
                m_mainView.setStatusResId(R.drawable.intonation_page_status_recording);
                break;
            case Replay:
                m_mainView.setStatusResId(R.drawable.intonation_page_status_replay);
                break;
            default:
                break;
            }
            if (!mWakeLock.isHeld())
            {
                mWakeLock.acquire();
            }
        }
    }

    private void playerPause()
    {
        // Any pending delayed start is cancelled even if the player has not started. The rest runs
        // only while the player is started and resumed.
        cancelPlayerStartDelay();
        if (_playerStartFlag && _playerResumeFlag)
        {
            _playerResumeFlag = false;

            switch (m_type)
            {
            case Record:
                m_status = IntonationPageStatus.RecordPaused;
                break;
            case Replay:
                m_status = IntonationPageStatus.ReplayPaused;
                break;
            default:
                break;
            }
            // A pause failure is printed and ignored, so the flags, icons and wake lock still move
            // to the paused state.
            try
            {
                m_player.pause();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }

            m_mainView.setStatusResId(R.drawable.intonation_page_status_record_pause);
            m_mainView.hideHintView();
            m_mainView.hideCountDown();
            if (mWakeLock.isHeld())
            {
                mWakeLock.release();
            }
        }
    }

    /**
     * The steps run in order. Any open dialog and earlier stop task are closed. On the UI thread
     * the player is paused, the start flag cleared and the duration captured, and the player is
     * then stopped on a background thread. Back on the UI thread, the score and recorded length
     * are computed, the views stopped, the result view optionally shown, the wake lock released
     * and onStopedRunnable called.
     */
    private void playerStop(boolean bShowResult, Runnable onStopedRunnable)
    {
        if ((m_showingMessageBox != null) && (m_showingMessageBox.get() != null))
        {
            m_showingMessageBox.get().hide();
        }
        m_showingMessageBox = null;
        if (mStopTask != null)
        {
            mStopTask.cancel(true);
            mStopTask = null;
        }
        mStopTask = new AsyncTaskCompat<Object, Object, Object>()
        {
            // Duration captured before the stop; it stays 0 when the player had not started.
            int mRecordTotalTime;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                cancelPlayerStartDelay();
                if (_playerStartFlag)
                {
                    playerPause();
                    m_mainView.setPlayCtrlPlaying(false);
                    _playerStartFlag = false;
                    m_status = IntonationPageStatus.Stopped;
                    // Read on the UI thread before the player is stopped in the background.
                    mRecordTotalTime = m_player.getDuration();
                }
            }

            @Override
            protected Object doInBackground(Object... params)
            {
                // Under the page's lock, so onDestroy releases the player only after this stop.
                synchronized (IntonationPage.this)
                {
                    // m_player may already be null here if onDestroy released it first.
                    if (m_player != null)
                    {
                        m_player.stop();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result)
            {
                // For recordings, the final score comes from the grade report, or is 0 without
                // one. The length is the duration of the recorded MP3 as read by a temporary
                // MediaPlayer. Any failure leaves the length at 0, and the finally block always
                // releases that player.
                if (m_player instanceof RecordPlayer)
                {
                    EvReport report = m_player.getGradeReport();
                    if (report != null)
                    {
                        m_finalScore = report.totalScore;
                    }
                    else
                    {
                        m_finalScore = 0.0f;
                    }
                    m_recordTime = 0;
                    MediaPlayer tmpPlayer = new MediaPlayer();
                    try
                    {
                        tmpPlayer.setDataSource(mResPath.RecordFilePath);
                        tmpPlayer.prepare();
                        m_recordTime = tmpPlayer.getDuration();
                    }
                    catch (IllegalArgumentException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        tmpPlayer.reset();
                        tmpPlayer.release();
                    }
                    umengLogOnKGE(m_finalScore, m_recordTime, mRecordTotalTime);
                    // Scores of 80 or more are reported as a high-score behaviour.
                    if (m_finalScore >= HIGH_SCORE)
                    {
                        UserBehaviourManager
                                .uploadUserBehaviour(UserBehaviourConst.UserBehaviourType.IntonationHighScore);
                    }
                }
                else
                {

                    // Replays use the duration captured before the stop.
                    m_recordTime = mRecordTotalTime;
                }
                m_mainView.intonationView().stop();
                m_mainView.karaokeLyricView().stop();
                m_mainView.setStatusResId(0);

                // The result view calls canSaveRecord, which reads m_recordTime, so the length
                // must be set above before this call.
                if (bShowResult)
                {
                    showResultView();
                    m_status = IntonationPageStatus.ShowResult;
                }
                if (mWakeLock.isHeld())
                {
                    mWakeLock.release();
                }
                // Called last, after the views and the wake lock are settled, so callbacks such as
                // saveRecord see the final score and length.
                if (onStopedRunnable != null)
                {
                    onStopedRunnable.run();
                }
                super.onPostExecute(result);
            }
        };
        mStopTask.executeParallely();

    }

    /**
     * Puts a new download view over the page and starts the download. It returns null when no
     * download could be started, and each caller then shows the failure hint on m_downloadView.
     */
    private LoadUnit showDownloadView(String id, IntonationResManager.DownloadIdType type)
    {
        m_mainView.setDownloading(true);
        m_downloadView = new IntonationPageDownloadingView(getContext());
        m_layoutContainer.addView(m_downloadView.view(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        m_downloadView.setDownloadId(id, type);
        m_downloadView.setOnBackButtonClickListener(_listenerOnBackClick);
        m_downloadView.setOnDownloadFinishListener(_listenerOnDownloadFinish);
        return m_downloadView.downloadStart();
    }

    private void hideDownloadView()
    {
        // Detaches the listeners so a late download callback cannot reach the page, then drops the
        // view.
        m_mainView.setDownloading(false);
        if (m_downloadView != null)
        {
            m_layoutContainer.removeView(m_downloadView.view());
            m_downloadView.setOnBackButtonClickListener(null);
            m_downloadView.setOnDownloadFinishListener(null);
            m_downloadView = null;
        }
    }

    private void showMainView()
    {
        if (m_resultView.view().getParent() != null)
        {
            m_layoutContainer.removeView(m_resultView.view());
        }
        if (m_mainView.view().getParent() == null)
        {
            m_layoutContainer.addView(m_mainView.view(), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The top bar is hidden only in landscape.
        setTopViewVisible(m_pageCtrler.getUIOrientation() != EvPageControllerBase.EvUIOrientation.Landscape);
    }

    private void showResultView()
    {
        if (m_layoutContainer != null)
        {
            // Marks the take as saveable once the result view is shown; share and upload check
            // this flag.
            bSaveEnable = true;
            if (m_mainView.view().getParent() != null)
            {
                m_layoutContainer.removeView(m_mainView.view());
            }
            if (m_resultView.view().getParent() == null)
            {
                m_layoutContainer.addView(m_resultView.view(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // Reads the grade report again and sets m_finalScore from it, or 0 without a report.
            EvReport report = m_player.getGradeReport();
            if (report != null)
            {
                m_finalScore = report.totalScore;
                m_resultView.setSongScore((int) report.totalScore);
            }
            else
            {
                m_finalScore = 0.0f;
                m_resultView.setSongScore(0);
            }
            // The player's comment for the report is shown as feedback and later stored as the
            // saved record's remark.
            String comment = m_player.getComment(report);
            m_resultView.setSongRecordTime(m_recordTime);
            m_resultView.setFeedBack(comment);
            // Takes of 20 seconds or less have share, save and upload disabled.
            if (!canSaveRecord())
            {
                m_resultView.setShareButtonEnabled(false);
                m_resultView.setSaveButtonEnabled(false);
                m_resultView.setUploadButtonEnabled(false);
            }
            setTopViewVisible(true);

        }
    }

    private void initPlayer()
    {
        // An older player is released before the new one replaces it, and recordStatus returns to
        // -1 for the new take.
        if (m_player != null)
        {
            m_player.release();
        }
        m_recordStatus = -1;
        if (m_type == IntonationPageType.Record)
        {
            m_player = new RecordPlayer(m_context);
            m_player.setGradeLevel(m_gradeLevel);
            m_player.setOriFilePath(mResPath.OriFilePath);
            m_player.setAccFilePath(mResPath.AccFilePath);
            m_player.setErcFilePath(mResPath.ErcFilePath);
            m_player.setEurFilePath(mResPath.EurFilePath);
            m_player.setMp3FilePath(mResPath.RecordFilePath);
        }
        else
        {
            m_player = new ReplayPlayer(m_context);
            m_player.setErcFilePath(mResPath.ErcFilePath);
            m_player.setEurFilePath(mResPath.EurFilePath);
            // With a mix file present, only that file is set and the accompaniment path is
            // cleared; otherwise the recording and the accompaniment are set as separate paths.
            if (mResPath.MixRecordFilePath != null)
            {
                m_player.setMp3FilePath(mResPath.MixRecordFilePath);
                m_player.setAccFilePath(null);
            }
            else
            {
                m_player.setMp3FilePath(mResPath.RecordFilePath);
                m_player.setAccFilePath(mResPath.AccFilePath);
            }
        }
        m_player.setInterval(40);
        // Position and completion events from the player arrive through _listenerOnPlayerEvent.
        m_player.setOnPlayerListener(_listenerOnPlayerEvent);
    }

    private void setSongCover()
    {
        if (mResPath != null)
        {
            // BitmapDrawable(String) decodes the album image from the file path, and the same
            // drawable goes to both views.
            Drawable songCover = new BitmapDrawable(mResPath.AlbumIconPath);
            m_mainView.setSongCover(songCover);
            m_resultView.setSongCover(songCover);
        }
    }

    /**
     * Resolves the parameters to a local resource id and then either schedules a delayed start or
     * shows the download view. It returns false when the id is still negative, a download cannot
     * start or the song data cannot be read.
     */
    private boolean prepare(IntonationPageParam param)
    {

        m_type = param.type;

        m_resId = param.resId;
        m_resIdType = param.resIdType;
        m_sRecordId = param.recordId;
        m_sRecordType = param.recordType;
        m_sSongId = param.songId;
        m_sSongName = param.songName;
        m_sSingerId = param.singerId;
        m_sSingerName = param.singerName;
        m_gradeType = param.gradeType;
        m_gradeLevel = param.gradeLevel;
        // At least one source must be given; otherwise this throws.
        if (param.resId == -1 && param.songId == null && param.recordId == null)
        {
            EvLog.e(TAG, "resId == -1 &&n songId == null");
            throw new RuntimeException("resId == -1 && songId == null && recordId == null");
        }

        // A network record without a local resource id is resolved by handleOnlineRecord, which
        // downloads it or schedules the start; the song branch below is then skipped.
        if (param.resId == -1 && param.recordId != null)
        {
            handleOnlineRecord(param);
        }

        // A song without a resource id: a missing song row is inserted and downloaded, a complete
        // one starts after the delay, and an incomplete one is downloaded again.
        if (param.resId == -1 && param.songId != null && param.recordId == null)
        {
            m_resId = ResManager.getInstance().getResIdWithSongId(m_sSongId, DataItem.RESTYPE_SONG);
            if (m_resId < 0)
            {
                DataItem dataItem = new DataItem(m_sSongId, m_sSongName, m_sSingerId, m_sSingerName);
                ResManager.getInstance().InsertSongInfo(dataItem);

                m_status = IntonationPageStatus.Downloading;
                LoadUnit unit = showDownloadView(m_sSongId,
                        IntonationResManager.DownloadIdType.SONG);
                if (unit == null)
                {
                    m_downloadView.showDownloadingHintView(false);
                    m_downloadView.showDownloadFailedHintView(true);
                    EvLog.e(TAG, "download unit = null");
                    return false;
                }

                // Only this branch takes the id from the new download unit; in the other branch
                // the id is already non-negative.
                m_resId = unit.getResID();
            }
            else
            {
                DataItem queryItem = new DataItem();
                queryItem.setSongID(m_sSongId);
                queryItem.setResType(DataItem.RESTYPE_SONG);
                ArrayList<DataItem> list = new ArrayList<>();
                // Only the status of the first matching row is checked.
                ResManager.getInstance().QueryResInfo(queryItem, list, null, 0, 1);
                if (list.size() > 0 && (list.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE))
                {
                    m_status = IntonationPageStatus.Stopped;
                    playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
                }
                else
                {
                    m_status = IntonationPageStatus.Downloading;
                    LoadUnit unit = showDownloadView(m_sSongId,
                            IntonationResManager.DownloadIdType.SONG);
                    if (unit == null)
                    {
                        m_downloadView.showDownloadingHintView(false);
                        m_downloadView.showDownloadFailedHintView(true);
                        EvLog.e(TAG, "download unit = null");
                        return false;
                    }
                }

            }

            m_resIdType = IntonationPageParam.RES_ID_TYPE_SONG;

        }
        {
            // This block is not an else branch: it runs for every source, reads the song details
            // by m_resId and overwrites the song and singer fields.
            if (m_resId < 0)
            {
                return false;
            }

            // 获取资源数据
            IntonationResManager.SongData data = IntonationResManager.instance().getSongData(m_resId);
            if (data == null)
            {
                EvLog.e(TAG, "无法获取歌曲信息");
                return false;
            }

            m_sSongId = data.songId;
            m_sSongName = data.songName;
            m_sSingerId = data.singerId;
            m_sSingerName = data.singerName;

            // A saved record with an id: a Replay of a mix record starts at once, since initPlayer
            // then sets only the mix file. Other record sessions need the song's resources, which
            // are downloaded when missing or incomplete.
            if (param.resId != -1 && param.resIdType == IntonationPageParam.RES_ID_TYPE_RECORD)
            {
                if (param.type == IntonationPageType.Replay && isMixRecord(param.resId))
                {
                    m_status = IntonationPageStatus.Stopped;
                    playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
                }
                else
                {
                    int resId = ResManager.getInstance().getResIdWithSongId(m_sSongId, DataItem.RESTYPE_SONG);
                    if (resId < 0)
                    {
                        m_status = IntonationPageStatus.Downloading;
                        LoadUnit unit = showDownloadView(m_sSongId,
                                IntonationResManager.DownloadIdType.SONG);
                        if (unit == null)
                        {
                            m_downloadView.showDownloadingHintView(false);
                            m_downloadView.showDownloadFailedHintView(true);
                            EvLog.e(TAG, "download unit = null");
                            return false;
                        }

                    }
                    else
                    {
                        DataItem queryItem = new DataItem();
                        queryItem.setSongID(m_sSongId);
                        queryItem.setResType(DataItem.RESTYPE_SONG);
                        ArrayList<DataItem> list = new ArrayList<>();
                        ResManager.getInstance().QueryResInfo(queryItem, list, null, 0, 1);

                        if (list.size() > 0 && (list.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE))
                        {
                            m_status = IntonationPageStatus.Stopped;
                            playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
                        }
                        else
                        {
                            m_status = IntonationPageStatus.Downloading;
                            LoadUnit unit = showDownloadView(m_sSongId,
                                    IntonationResManager.DownloadIdType.SONG);
                            if (unit == null)
                            {
                                m_downloadView.showDownloadingHintView(false);
                                m_downloadView.showDownloadFailedHintView(true);
                                EvLog.e(TAG, "download unit = null");
                                return false;
                            }
                        }
                    }
                }
            }
            // A song with a known resource id starts at once, without its download state being
            // checked.
            if (param.resId != -1 && param.resIdType == IntonationPageParam.RES_ID_TYPE_SONG)
            {
                m_status = IntonationPageStatus.Stopped;
                playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
            }
        }

        return true;
    }

    /**
     * Without a player, or after the player has stopped, the page closes at once; otherwise the
     * player is paused and the user is asked. Leaving sets recordStatus to 2 and stops without
     * saving or showing the result view.
     */
    private void handleBackAction()
    {
        if (m_player == null || m_player.isStoped())
        {
            finish();
        }
        else
        {
            playerPause();
            m_mainView.setPlayCtrlPlaying(false);
            AppMessageBox messageBox = new AppMessageBox(getContext(), mIsVertical);

            m_showingMessageBox = new WeakReference<AppMessageBox>(messageBox);
            messageBox.setAniShow(null);
            messageBox.setAniHide(null);
            messageBox.setAutoHideWhenClickBack(true);
            // A touch outside closes the dialog without resuming, which leaves the session paused.
            messageBox.setHideWhenTouchOutside(true);
            messageBox.setTitleText("提示");
            if (m_gradeType == 1)
            {

                messageBox.setContentText("闯关需完整演唱，确认退出吗？");
            }
            else
            {
                messageBox.setContentText("确认退出吗？");
            }
            messageBox.addButton("退出", new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (m_player instanceof RecordPlayer)
                    {
                        showProcessingHintView("正在退出");
                    }
                    m_recordStatus = 2;
                    playerStop(false, new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (m_player instanceof RecordPlayer)
                            {
                                hideProcessingHintView();
                            }
                            finish();
                        }
                    });

                }
            });
            messageBox.addButton("取消", new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    playerResume(true);
                    m_mainView.setPlayCtrlPlaying(true);
                }
            });
            messageBox.show();
        }
    }

    private IDataListener m_dataListener = new IDataListener()
    {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
        {
            // D536 carries the disclaimer text, which is shown as a toast when it is not empty;
            // D322 responses are received but cause no action.
            if (recvInfo.mMsgID.equals("D536"))
            {
                if (nErrorCode == 0)
                {
                    String disclaimer = recvInfo.mXmlInfo.getBodyAttribute("disclaimer");
                    if (disclaimer != null && disclaimer.length() > 0)
                    {
                        EvToast.show(m_context, disclaimer, TOAST_LENGTH);
                    }
                }
            }
            else if ("D322".equals(recvInfo.mMsgID))
            {
                if (nErrorCode == 0)
                {

                }
            }

        }
    };

    /**
     * The response arrives through m_dataListener, and only while the page is resumed.
     */
    private void getDeclaimer(String songId)
    {
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D536";
        requestParam.mRequestMap.put("songid", songId);
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * True when any file registered under the resource id has the mix record type and a local
     * path.
     */
    private boolean isMixRecord(long resId)
    {
        boolean result = false;
        ArrayList<DataItem> dataList = new ArrayList<DataItem>();
        ResManager.getInstance().getFileInfoWithResId((int) resId, dataList);
        for (DataItem item : dataList)
        {
            if (item.getFileType() == EvDataConstants.LOCALFILETYPE_MIXRECORD_MP3)
            {
                if (item.getFileLocalPath() != null)
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Downloads the record when no local resource has its extended id, or when the existing
     * resource is not complete. For a fresh download, recordType "0" selects RECORD_NORMAL and any
     * other value, including null, selects RECORD; re-downloading an incomplete resource always
     * uses RECORD. It returns false only when the download cannot start and then leaves
     * m_resIdType unchanged.
     */
    private boolean handleOnlineRecord(IntonationPageParam param)
    {
        boolean started = false;
        m_resId = ResManager.getInstance().getResIdWithRecordExtendId(param.recordId);
        if (m_resId < 0)
        {
            DataItem data = new DataItem();
            data.setSingerID(m_sSingerId);
            data.setSingerName(m_sSingerName);
            data.setSongID(m_sSongId);
            data.setSongName(m_sSongName);
            ResManager.getInstance().InsertSongInfo(data);

            m_status = IntonationPageStatus.Downloading;
            LoadUnit unit;

            if ("0".equals(m_sRecordType))
            {
                unit = showDownloadView(m_sRecordId,
                        IntonationResManager.DownloadIdType.RECORD_NORMAL);
            }
            else
            {
                unit = showDownloadView(m_sRecordId,
                        IntonationResManager.DownloadIdType.RECORD);
            }
            if (unit == null)
            {
                m_downloadView.showDownloadingHintView(false);
                m_downloadView.showDownloadFailedHintView(true);
                EvLog.e(TAG, "download unit = null");
                return started;
            }
            m_resId = unit.getResID();
        }
        else
        {
            DataItem queryItem = new DataItem();
            queryItem.setResID((int) m_resId);
            ArrayList<DataItem> list = new ArrayList<>();
            ResManager.getInstance().QueryResInfo(queryItem, list, null, 0, 1);

            if (list.size() > 0 && (list.get(0).getResStatus() == DataItem.RESSTATUS_COMPLETE))
            {
                m_status = IntonationPageStatus.Stopped;
                playerStartAfterDelay(PLAYER_START_DELAY_DEFAULT);
            }
            else
            {

                m_status = IntonationPageStatus.Downloading;
                LoadUnit unit = showDownloadView(m_sRecordId,
                        IntonationResManager.DownloadIdType.RECORD);
                if (unit == null)
                {
                    m_downloadView.showDownloadingHintView(false);
                    m_downloadView.showDownloadFailedHintView(true);
                    EvLog.e(TAG, "download unit = null");
                    return started;
                }
            }
        }
        m_resIdType = IntonationPageParam.RES_ID_TYPE_RECORD;

        return true;
    }

    private void umengLogOnKGE(float score, int curTime, int totalTime)
    {
        // The score's tens digit; for example, 87.5 gives "8".
        String stage = "" + (int) (score / 10.0f);
        // The share of the song that was played, in five-percent steps with integer division:
        // 90000 of 240000 ms gives 9000000 / 240000 = 37, then 37 / 5 = 7. A total of zero yields
        // "0".
        String time = "" + (totalTime == 0 ? totalTime : curTime * 100 / totalTime / 5);
        StatisticLog.onIntonationResultEvent(getContext(), stage, time);
    }

    private void umengLogOnResult(String optType)
    {
        StatisticLog.onIntonationResultPageClickEvent(getContext(), optType);
    }

    @Override
    protected boolean dispatchKeyEvent(KeyEvent event)
    {
        // Both volume keys are consumed on press and on release, even without a player, so the
        // system volume never changes here; the player volume moves one step per press.
        boolean handled = true;
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (event.getAction() == KeyEvent.ACTION_DOWN && m_player != null)
            {
                int curVolume = m_player.getVolume();
                int maxVolume = m_player.getMaxVolume();
                // Clamped to the maximum, so at 15 of 15 another press stays at 15.
                if (++curVolume > maxVolume)
                {
                    curVolume = maxVolume;
                }
                m_player.setVolume(curVolume);

                m_mainView.setCurrentVolume((float) curVolume / (float) maxVolume);
                m_mainView.showVolumeCtrl();
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (event.getAction() == KeyEvent.ACTION_DOWN && m_player != null)
            {
                int curVolume = m_player.getVolume();
                int maxVolume = m_player.getMaxVolume();
                // Clamped at 0, so a press at 0 leaves the volume at 0.
                if (--curVolume < 0)
                {
                    curVolume = 0;
                }
                m_player.setVolume(curVolume);

                m_mainView.setCurrentVolume((float) curVolume / (float) maxVolume);
                m_mainView.showVolumeCtrl();
            }
            break;
        default:
            handled = super.dispatchKeyEvent(event);
            break;
        }
        return handled;
    }

    /**
     * Two-line title for the top bar, with the song name above and the singer name below.
     */
    private static class CustomCenterButton extends LinearLayout
    {
        private TextView _mainTextView = null;
        private TextView _subTextView = null;

        public CustomCenterButton(Context context)
        {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            // Weighted empty views of zero height above and below the text share the spare height
            // equally, which centres the two text lines vertically.
            addView(new View(context), new LinearLayout.LayoutParams(1, 0, 1.0f));

            _mainTextView = new TextView(context);
            addView(_mainTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) _mainTextView.getLayoutParams()).gravity = Gravity.CENTER;
            _mainTextView.setSingleLine(true);
            _mainTextView.setTextColor(Color.WHITE);
            _mainTextView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);

            _subTextView = new TextView(context);
            addView(_subTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) _subTextView.getLayoutParams()).gravity = Gravity.CENTER;
            _subTextView.setSingleLine(true);
            _subTextView.setTextColor(Color.WHITE);
            _subTextView.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);

            addView(new View(context), new LinearLayout.LayoutParams(1, 0, 1.0f));
        }

        public void setText(String text)
        {
            _mainTextView.setText(text);
        }

        public void setSubText(String text)
        {
            _subTextView.setText(text);
        }

    }

    /**
     * Opens the target page for the picked share type. QZONE goes straight to ShareEditPage, and
     * other types need an EvShare login first; after a successful login every type goes to
     * ShareEditPage. A type that is already logged in goes to RecordUploadPage when it is
     * WEIBO_TYPE_KME_CLOUD and to ShareEditPage otherwise.
     */
    private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = new ShareTypeSelectView.IOnSelectShareTypeListener()
    {
        @Override
        public void onSelected(final EvShare.EvWeiboType type)
        {
            EvLog.i(TAG, "type=" + type.name());
            if (type != EvShare.EvWeiboType.WEIBO_TYPE_QZONE)
            {
                if (!EvShare.isLogin(type))
                {
                    EvShare.Login(type, new WeiboLoginListener()
                    {
                        @Override
                        public void onLogin(EvShareUtil.WeiboInfo weiboInfo, EvShare.EvWeiboType loginType,
                                boolean isSuccess)
                        {
                            if (isSuccess)
                            {
                                mShareEditPageParam.weiboType = loginType;
                                m_pageCtrler.requestCreate(ShareEditPage.class,
                                        mShareEditPageParam);
                            }
                            else
                            {
                                EvLog.w(TAG, "weibo login fail!");
                            }
                        }
                    });
                }
                else
                {
                    if (type == EvShare.EvWeiboType.WEIBO_TYPE_KME_CLOUD)
                    {
                        m_pageCtrler.requestCreate(RecordUploadPage.class,
                                mShareToKmeCloudParam);
                    }
                    else
                    {
                        mShareEditPageParam.weiboType = type;
                        m_pageCtrler.requestCreate(ShareEditPage.class, mShareEditPageParam);
                    }
                }
            }
            else
            {
                mShareEditPageParam.weiboType = type;
                m_pageCtrler.requestCreate(ShareEditPage.class, mShareEditPageParam);
            }
        }
    };

    /**
     * Feedback phrases grouped by score band from low to high. getComment picks the row by score
     * and the column by time, and the last row holds six phrases while the others hold five.
     */
    private static String[][] comments =
        { { "插耳麦没？", "大声点噢！", "别害羞嘛！", "放开嗓子", "再接再厉" }, { "加油哟！", "渐入佳境！", "有感觉了！", "潜力股噢", "还能更好！" },
            { "不错哦！", "给力哟！", "点32个赞", "矮油，不错", "深情满满" }, { "酷毙了！", "好棒！", "叼，炸天啦", "Nice！", "有天赋噢！" },
            { "牛人啊！", "激情帝！", "好崇拜！", "歌神级别", "perfect！", "国际范儿" } };

    private static String getComment(float score)
    {
        // Bands by the whole score: below 20, 20 to 59, 60 to 79, 80 to 89, and 90 or more. For
        // example, 72.9 becomes 72 and falls in band 2.
        int scoreInt = (int) score;
        int level;
        if (scoreInt < 20)
        {
            level = 0;
        }
        else if (scoreInt < 60)
        {
            level = 1;
        }
        else if (scoreInt < 80)
        {
            level = 2;
        }
        else if (scoreInt < 90)
        {
            level = 3;
        }
        else
        {
            level = 4;
        }
        long currentTime = System.currentTimeMillis();
        int len = comments[level].length;
        // The current time in milliseconds modulo the row length gives a varying index: in a row
        // of five, a time whose last digit is 8 gives index 3.
        int index = (int) (currentTime % len);
        return comments[level][index];
    }

    private void recordSongSelected()
    {
        // Sends D322 with the song id each time a Record session starts; the data listener takes
        // no action on its response.
        RequestParam param = new RequestParam();
        param.mMsgID = "D322";
        param.mRequestMap.put("songid", m_sSongId);
        DataProxy.getInstance().requestData(param);
    }

    /**
     * A take counts only when it is longer than 20 seconds. A stopped player is judged by
     * m_recordTime and a running one by its current position, and no player gives false. Exactly
     * 20000 ms is rejected.
     */
    private boolean canSaveRecord()
    {
        boolean canSave = true;
        if (m_player == null)
        {
            canSave = false;
        }
        else
        {
            if (m_player.isStoped())
            {
                if (m_recordTime <= RECORD_DURATION_AT_LEAST)
                {
                    canSave = false;
                }
            }
            else
            {
                if (m_player.getCurrentPosition() <= RECORD_DURATION_AT_LEAST)
                {
                    canSave = false;
                }
            }
        }
        return canSave;
    }
}
