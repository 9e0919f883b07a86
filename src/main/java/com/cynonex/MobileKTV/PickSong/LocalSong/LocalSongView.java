/*
 * Builds and drives the local-song list page: a frame holds a table of phone songs with a centred
 * notice overlay on top. The table is fed by a shared LocalSongData list and a LocalSongModel
 * first-load flag. update() reads stored songs through GetLocalSongTask on first use and otherwise
 * only redraws, while the sync button cancels every conversion and upload and rescans through
 * UpdateLocalSongTask. Each row's right-hand button drives a per-song state machine (import by
 * accompaniment conversion, cancel, or pick by upload to the room's box) whose progress callbacks
 * write back into the MediaData and redraw the table. Upload callbacks go through mHandler,
 * conversion callbacks reload the table directly, and finish() cancels both tasks and detaches
 * conversion listeners.
 */
package com.cynonex.MobileKTV.PickSong.LocalSong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppEdgeUpdateTableView;
import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvMessageBox;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.page.KtvFeedbackPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.fullsong.FullSongPickSong;
import com.cynonex.MobileKTV.fullsong.LocalSongUtils;
import com.cynonex.MobileKTV.fullsong.MediaData;
import com.cynonex.MobileKTV.qrcode.util.CaptureQrCodeUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.UserTrack.AppReport;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.net.NetState;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地歌曲页面视图
 */
public class LocalSongView {
    /**
     * Error texts and process labels below are passed to reportError, which puts them into the
     * errMsg and process fields of an error report; the three conversion errors map one-to-one to
     * the converting stage that failed.
     */
    private static final String CANCEL_WAV_VOL_ERROR = "wav消除原唱错误";
    private static final String MAVTOMP3_ERROR = "wav转化成mp3错误";
    private static final String MP3TOMAV_ERROR = "mp3转化成wav错误";
    private static final String NO_FIND_SONG_ERROR = "手机歌曲文件不存在";
    /**
     * arg1 values of a pick-result message; handleMessage shows the fixed success toast only when
     * arg1 equals PICK_SONG_SUC, otherwise it toasts the message's error text.
     */
    private static final int PICK_SONG_ERROR = 1;
    private static final int PICK_SONG_SUC = 0;
    /**
     * Message what codes for mHandler: UPDATE_TABLEVIEW_WHAT (0) only redraws, while any other
     * value, including this one, redraws and also shows a toast.
     */
    private static final int PICK_SONG_WHAT = 1;
    private static final String PROCESS_CONTENT = "mp3消除原唱过程";
    private static final String PROCESS_PICKSONG = "手机发送MD5到机顶盒";
    /**
     * JSON keys for song and singer name in error reports; the user-track uploads write the same
     * key strings as literals.
     */
    private static final String SINGER_NAME = "songstername";
    private static final String SONG_NAME = "songname";
    /**
     * Maximum singer-name length checkString keeps before cutting the text and appending "...".
     */
    private static final int STRING_LENGTH = 20;
    private static final int UPDATE_TABLEVIEW_WHAT = 0;
    private static final String TAG = LocalSongView.class.getSimpleName();

    private View mContentView = null; // 页面list界面根布局
    private FrameLayout mMainLayout = null; // 主界面布局,包括list列表、刷新加载提示信息
    private LinearLayout mHeadView = null; // 列表头部视图
    private AppEdgeUpdateTableView mTableView = null; // 本地歌曲列表
    private View mSyncBtn = null; // 头部视图中的同步按钮
    /**
     * Icon size in pixels, 54 dp scaled by screen density (for density 2.0 that is 108 px); in
     * this class it is used only as the top margin of the notice overlay.
     */
    private int mDefaultIconSize = 0;

    private LinearLayout mNoticeLayout = null; // 刷新加载提示信息layout
    private TextView mNoticeTxtView = null; // 刷新加载提示信息 TextView
    private ImageView mNoticeBtnView = null; // 刷新加载提示信息 ImageView
    private ProgressBar mNoticeProgressBar = null; // 刷新加载提示信息 ProgressBar

    /**
     * Shared list backing the table; both tasks, the edit-mode delete and the data source read or
     * change its mDatas directly, so a row index is only valid until the next change.
     */
    private LocalSongData mData = null;
    /**
     * Holds the first-load flag: update() consults it, and the tasks clear it once at least one
     * song is in the list.
     */
    private LocalSongModel mModel = null;
    /**
     * Context and owning controller are held weakly so this view does not keep the page alive;
     * mCtrler is cast to Activity when the QR scan page is opened.
     */
    private WeakReference<Context> mContextReference = null;
    private WeakReference<EvPageControllerBase> mCtrler = null;
    /**
     * Set by the owning page through the setters; the jump listener opens the help and feedback
     * pages, the hint listener shows and hides the searching message while a task runs.
     */
    private CustomListeners.IJumpToPageListener mJumpToPageListener = null;
    private CustomListeners.IShowHintViewListener mShowHintViewListener = null;

    /**
     * At most one task of each kind is kept: starting a new one cancels the previous, and finish()
     * cancels both.
     */
    private GetLocalSongTask mGetLocalSongTask = null;
    private UpdateLocalSongTask mUpdateLocalSongTask = null;

    /**
     * Each holds a start timestamp while the work runs and is then overwritten with the elapsed
     * milliseconds that the user-track uploads send; convertTime is one field for every conversion
     * started from this view.
     */
    private long searchTime = 0;
    private long convertTime = 0;

    // tableview 数据
    private EvTableView.EvTableViewDataSource mTableViewDataSource = new EvTableView.EvTableViewDataSource() {
        // Single-section data source: one row per entry of mData, the sync/help header as the
        // section header, and no footer.
        @Override
        public int numberOfSection(EvTableView tableView) {
            return 1;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            return mData.size();
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            return mHeadView;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {

            // Cells are pooled under this view's hash code, so only LocalSongCell instances
            // created here are reused; a fresh cell is built when the pool is empty.
            LocalSongCell cell = (LocalSongCell) tableView.dequeueReusableCellWithIdentifier(LocalSongView.this.hashCode());

            if (null == cell) {
                cell = new LocalSongCell(mContextReference.get(), LocalSongView.this.hashCode());
            }

            final MediaData mediaData = mData.mDatas.get(row);
            cell.mSongName.setText(mediaData.songName);

            // Songs with lyrics get a lyric icon to the right of the title, padded by 5 dp; the
            // drawable is cleared otherwise because a reused cell may still carry it.
            if (mediaData.hasLrc()) {
                cell.mSongName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContextReference.get().getResources()
                        .getDrawable(R.drawable.local_song_lrc_icon), null);
                cell.mSongName.setCompoundDrawablePadding((int) (5 * EvUIKit.getScreenDensity()));
            } else {
                cell.mSongName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // createContent also sets the subtitle colour as a side effect, so it must be given
            // the same cell whose text it returns.
            cell.mContent.setText(createContent(cell, mediaData));

            // The marker icon appears only once the accompaniment conversion has finished.
            if (mediaData.status == MediaData.STATUS_HAS_CONVERTED) {
                cell.mIcon.setVisibility(View.VISIBLE);
            } else {
                cell.mIcon.setVisibility(View.GONE);
            }

            // In edit mode every row shows the delete button whatever its progress; otherwise
            // BtnStatus picks the icon from conversion and upload state to match the action
            // setBtnListener will take.
            if (mediaData.isEditorStatus) {
                cell.mContrBtn.setBackgroundResource(R.drawable.local_song_delete_btn);
            } else {
                BtnStatus(cell, mediaData);
            }

            // The click handler is re-bound on every bind because cells are reused; the captured
            // mediaData is always the row's current item.
            cell.mContrBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaData.isEditorStatus) {
                        // 编辑状态
                        AppMessageBox mb = new AppMessageBox(mContextReference.get());
                        mb.setContentText("确认删除该歌曲？\n" + "注：不会从手机删除歌曲文件");
                        mb.addButton("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消上传
                                FullSongPickSong.cancelUploadMediaData(mContextReference.get(), mediaData);
                                // Deletion first cancels any upload of the song, then drops its
                                // local record and the in-memory row before redrawing; the
                                // confirmation text states that the phone file itself is kept.
                                LocalSongUtils.removeLocalSong(mContextReference.get(), mediaData);
                                mData.mDatas.remove(mediaData);
                                mTableView.reloadData();
                            }
                        });
                        mb.addButton("取消", null);
                        mb.show();

                    } else {
                        setBtnListener(mediaData);
                    }
                }
            });
            return cell;
        }

    };

    /**
     * Created with the looper of the constructing thread; upload callbacks post here so that table
     * reloads and toasts happen on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UPDATE_TABLEVIEW_WHAT) {
                mTableView.reloadData();

            } else {
                mTableView.reloadData();
                // For pick results, obj carries the error text from onPickSong and arg1 the
                // outcome; on success the fixed success text is shown instead of obj.
                String errorMsg = (String) msg.obj;

                if (msg.arg1 == PICK_SONG_SUC) {
                    EvToast.show(mContextReference.get(), "点歌成功");
                } else {
                    EvToast.show(mContextReference.get(), errorMsg);
                }

            }

            // Returning true marks every message as handled.
            return true;
        }

    });

    // 头部按钮点击
    private View.OnClickListener mBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.local_song_sync_btn:
                    // 停止所有转换和上传后重新搜索
                    LocalSongUtils.removeAllConvertStatusListener();
                    LocalSongUtils.cancelAllConvertMediaData(mContextReference.get());
                    FullSongPickSong.removeAllUploadStatusListener();
                    FullSongPickSong.removeAllUpload();
                    updateLocalSong();
                    break;
                case R.id.local_song_help_btn:
                    StatisticLog.onLocalSongPageEvent(mContextReference.get(), StatisticLog.LOCALSONG_PAGE_HELP);
                    // Help opens LocalSongHelpWebPage through the jump listener, with a page
                    // parameter built from 0; the listener must already be set.
                    AppPage.AppPageParam param = new AppPage.AppPageParam(0);
                    mJumpToPageListener.onJump(LocalSongHelpWebPage.class, param);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the views at once and attaches the data source last, after the table exists;
     * pageEntity must supply an owner controller, which is later cast to Activity for the QR scan
     * page.
     */
    public LocalSongView(Context context, LocalSongModel model, LocalSongData data, AppPage pageEntity) {
        mModel = model;
        mData = data;
        mContextReference = new WeakReference<Context>(context);
        mCtrler = new WeakReference<>(pageEntity.getOwnerController());
        mDefaultIconSize = (int) (54 * EvUIKit.getScreenDensity());
        initView(context);
        setViewListener();
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * First load reads stored songs in the background and starts a rescan if none are stored;
     * later calls only redraw the existing list.
     */
    public void update() {
        // 判断是第一次加载数据还是只是刷新
        if (mModel.isFirstLoad()) {
            getLocalSong();
        } else {
            refresh();
        }
    }

    /**
     * Cancels both running tasks with interruption and clears their references, then detaches all
     * conversion status listeners.
     */
    public void finish() {
        if (mGetLocalSongTask != null) {
            mGetLocalSongTask.cancel(true);
            mGetLocalSongTask = null;
        }

        if (mUpdateLocalSongTask != null) {
            mUpdateLocalSongTask.cancel(true);
            mUpdateLocalSongTask = null;
        }

        // 移除所有转换状态监听
        LocalSongUtils.removeAllConvertStatusListener();
    }

    public void refresh() {
        mTableView.reloadData();
    }

    /**
     * Switches every row into delete mode and hides the header; with an empty list nothing changes
     * and the header stays.
     */
    public void editorList() {
        StatisticLog.onLocalSongPageEvent(mContextReference.get(), StatisticLog.LOCALSONG_PAGE_EDIT);

        if (mData.size() > 0) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                mData.mDatas.get(i).isEditorStatus = true;
            }

            // 隐藏headview
            mHeadView.setVisibility(View.GONE);
            mTableView.reloadData();
        }
    }

    /**
     * Leaves delete mode; the header is restored and the table redrawn even when the list is
     * empty.
     */
    public void completeList() {
        if (mData.size() > 0) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                mData.mDatas.get(i).isEditorStatus = false;
            }
        }
        // 恢复headview
        mHeadView.setVisibility(View.VISIBLE);
        mTableView.reloadData();
    }

    /**
     * Cancels any earlier load before starting a new one, so only one load task is referenced at a
     * time.
     */
    private void getLocalSong() {
        if (null != mGetLocalSongTask) {
            mGetLocalSongTask.cancel(true);
            mGetLocalSongTask = null;
        }

        mGetLocalSongTask = new GetLocalSongTask();
        mGetLocalSongTask.execute();
    }

    /**
     * Logs the search event, then replaces any running rescan with a new one.
     */
    private void updateLocalSong() {
        if (null != mUpdateLocalSongTask) {
            mUpdateLocalSongTask.cancel(true);
            mUpdateLocalSongTask = null;
        }

        StatisticLog.onLocalSongPageEvent(mContextReference.get(), StatisticLog.LOCALSONG_PAGE_SEARCH);

        // 开启扫描任务
        mUpdateLocalSongTask = new UpdateLocalSongTask();
        mUpdateLocalSongTask.execute();
    }

    /**
     * 初始化相关View
     */
    private void initView(Context context) {
        // The frame itself is the content view: the table fills it and the notice overlay is added
        // afterwards so it draws above the table.
        mMainLayout = new FrameLayout(context);
        mMainLayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        mContentView = mMainLayout;

        // The header with sync and help buttons is inflated once and returned as the only section
        // header; both buttons share mBtnOnClick, which switches on view id.
        mHeadView = (LinearLayout) View.inflate(context, R.layout.local_song_cell_head, null);
        mSyncBtn = mHeadView.findViewById(R.id.local_song_sync_btn);
        mSyncBtn.setOnClickListener(mBtnOnClick);
        final View mHelpBtn = mHeadView.findViewById(R.id.local_song_help_btn);
        mHelpBtn.setOnClickListener(mBtnOnClick);

        mTableView = new AppEdgeUpdateTableView(context, EvTableView.EvTableViewType.Plain);
        // Edge loading is off at both ends; reloads come only from the tasks and the status
        // callbacks.
        mTableView.setFooterLoadEnabled(false);
        mTableView.setHeaderLoadEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mMainLayout.addView(mTableView, params);

        initNoticeView(); // 初始化正在刷新加载提示

        FrameLayout.LayoutParams noticeLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        noticeLayoutParams.gravity = Gravity.CENTER;
        // The overlay is shifted down by the icon size so its content does not sit at the very top
        // of the page.
        noticeLayoutParams.topMargin = mDefaultIconSize;
        mMainLayout.addView(mNoticeLayout, noticeLayoutParams);
        // Starts hidden, with table touches enabled.
        showNoticeView(false, false); // false 不显示空提示,默认为不显示
    }

    /**
     * 设置监听器
     */
    private void setViewListener() {
        mTableView.setDataSource(mTableViewDataSource);
    }

    /**
     * 设置加载进度视图显隐
     *
     * @param bShow             是否可见
     * @param szNoticeTxt       显示的文字
     * @param bRefreshEnable    是否显示刷新按钮
     * @param bShowProgressBar  是否显示进度条
     */
    private void showNoticeView(boolean bShow, String szNoticeTxt, boolean bRefreshEnable, boolean bShowProgressBar) {
        // Shows the overlay with new text and refresh-button visibility, or hides it; the text is
        // only replaced when showing.
        if (bShow) { // 是否显示刷新页面
            resetNoticeView(szNoticeTxt, bRefreshEnable);
            showNoticeView(true, bShowProgressBar);
        } else {
            showNoticeView(false, false);
        }
    }

    /**
     * While the overlay is visible the table stops taking touches; hiding it re-enables them and
     * also hides the progress bar.
     */
    private void showNoticeView(boolean bShow, boolean progressbarVisibe) {
        if (bShow) {
            if (progressbarVisibe)
                mNoticeProgressBar.setVisibility(View.VISIBLE);
            else
                mNoticeProgressBar.setVisibility(View.GONE);
            mNoticeLayout.setVisibility(View.VISIBLE);
            mTableView.setAllowUserInteraction(false);
        } else {
            mNoticeLayout.setVisibility(View.GONE);
            mNoticeProgressBar.setVisibility(View.GONE);
            mTableView.setAllowUserInteraction(true);
        }
    }

    /**
     * 设置加载详细信息
     *
     * @param szNoticeTxt    显示文字
     * @param bRefreshEnable 是否显示刷新按钮
     */
    private void resetNoticeView(String szNoticeTxt, boolean bRefreshEnable) {

        // Inflates on demand if the overlay was never built; initView normally builds it first.
        if (null == mNoticeLayout) {
            initNoticeView();
        }

        mNoticeTxtView.setText(szNoticeTxt);
        if (bRefreshEnable) {
            mNoticeBtnView.setVisibility(View.VISIBLE);
        } else {
            mNoticeBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化加载刷新信息视图
     */
    private void initNoticeView() {
        // Inflated against the weak context; the empty click listeners on the layout and on the
        // image make them consume taps, and the image starts hidden.
        mNoticeLayout = (LinearLayout) View.inflate(mContextReference.get(), R.layout.page_noticeview_layout, null);
        mNoticeTxtView = (TextView) mNoticeLayout.findViewById(R.id.notice_label);
        mNoticeBtnView = (ImageView) mNoticeLayout.findViewById(R.id.notice_image);
        mNoticeProgressBar = (ProgressBar) mNoticeLayout.findViewById(R.id.notice_progressBar);

        // 拦截触摸事件，防止传递到下层view
        mNoticeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Empty handler: the refresh image consumes clicks but starts no reload by itself.
        mNoticeBtnView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mNoticeBtnView.setVisibility(View.GONE);
    }

    /***
     * 创建内容
     *
     * @param cell
     * @param mediaData
     * @return
     */
    private String createContent(LocalSongCell cell, MediaData mediaData) {
        // Builds the subtitle text and sets its colour: converted songs show upload state, others
        // show conversion state; when no case matches, the text stays empty.
        String content = "";

        if (mediaData.status == MediaData.STATUS_HAS_CONVERTED) {
            switch (mediaData.uploadStatus) {
                case LoadStatus_Idle:
                case LoadStatus_Cancel:
                    // Size is bytes over 1 MiB with one decimal, e.g. 3,670,016 bytes gives 3.5,
                    // so the row reads "Singer | 3.5M", with the singer name shortened by
                    // checkString.
                    float songSize = (float) mediaData.size / (1024 * 1024);
                    DecimalFormat fnum = new DecimalFormat("##0.0");
                    String strSize = fnum.format(songSize);
                    content = checkString(mediaData.singerName) + " | " + strSize + "M";
                    int color = mContextReference.get().getResources().getColor(R.color.common_song_cell_center_down_left_textcolor);
                    cell.mContent.setTextColor(color);
                    break;
                case LoadStatus_Ready:
                    content = "等待中";
                    cell.mContent.setTextColor(Color.rgb(120, 154, 189));
                    break;
                case LoadStatus_Error:
                    cell.mContent.setTextColor(Color.RED);
                    // Upload errors are worded by the stage recorded in pickSongStatus; a Complete
                    // pick status under an upload error leaves the text empty.
                    switch (mediaData.pickSongStatus) {
                        case PickSongStatus_Error_Query:
                            content = "抱歉，发生错误";
                            break;
                        case PickSongStatus_Error_Uploading:
                            content = "传输失败，请重试";
                            break;
                        case PickSongStatus_Error_Picking:
                            content = "抱歉，传输失败";
                            break;
                        case PickSongStatus_Complete:
                            content = "";
                            break;
                    }
                    break;
                case LoadStatus_Loading:
                    // A percent of 0 shows the plain picking text; any other value is shown with
                    // it, e.g. 42 gives "42% 点歌传输中".
                    if (mediaData.percent == 0) {
                        content = "正在点歌";

                    } else {
                        content = mediaData.percent + "% 点歌传输中";
                    }
                    cell.mContent.setTextColor(Color.rgb(120, 154, 189));

                    break;
                case LoadStatus_Complete:
                    // 判断是否点歌成功，可以点歌了
                    if (mediaData.isPicksongSucc) {
                        content = "点歌成功";
                        cell.mContent.setTextColor(Color.rgb(120, 154, 189));
                    } else {
                        float sgSize = (float) mediaData.size / (1024 * 1024);
                        DecimalFormat fNum = new DecimalFormat("##0.0");
                        String stringSize = fNum.format(sgSize);
                        content = checkString(mediaData.singerName) + " | " + stringSize + "M";
                        int singerColor = mContextReference.get().getResources().getColor(R.color.common_song_cell_center_down_left_textcolor);
                        cell.mContent.setTextColor(singerColor);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Not yet converted: the conversion status picks the text and colour; an error is
            // shown in red, and waiting or converting rows in the blue-grey progress colour.
            switch (mediaData.status) {
                case MediaData.STATUS_CONVERT_ERROR:
                    content = "导入失败，请重试";
                    cell.mContent.setTextColor(Color.RED);
                    break;
                case MediaData.STATUS_NOT_CONVERT:
                case MediaData.STATUS_HAS_CONVERTED:
                    float songSize = (float) mediaData.size / (1024 * 1024);
                    DecimalFormat fNum = new DecimalFormat("##0.0");
                    String stringSize = fNum.format(songSize);
                    content = checkString(mediaData.singerName) + " | " + stringSize + "M";
                    int singerColor = mContextReference.get().getResources().getColor(R.color.common_song_cell_center_down_left_textcolor);
                    cell.mContent.setTextColor(singerColor);
                    break;
                case MediaData.STATUS_WAIT_CONVERT:
                    content = "等待中";
                    cell.mContent.setTextColor(Color.rgb(120, 154, 189));
                    break;
                case MediaData.STATUS_CONVERTING:
                    switch (mediaData.convertingStage) {
                        case MediaData.CONVERTING_STAGE_MP3_TO_WAV:
                        case MediaData.CONVERTING_STAGE_CANCEL_WAV_VOL:
                        case MediaData.CONVERTING_STAGE_WAV_TO_MP3:
                            // The three conversion stages show their percent, e.g.
                            // convertedPercent 60 reads "60% 歌曲导入中"; any other stage shows the
                            // text without a number.
                            content = mediaData.convertedPercent + "% 歌曲导入中";
                            break;
                        default:
                            content = "歌曲导入中";
                            break;
                    }
                    cell.mContent.setTextColor(Color.rgb(120, 154, 189));
                    break;
                default:
                    break;

            }
        }

        return content;
    }

    /**
     * 设置右侧按钮图标
     */
    private void BtnStatus(LocalSongCell cell, MediaData mediaData) {
        // Chooses the button icon to match setBtnListener: pick icon when the song can be picked
        // again, cancel icon while queued, transferring or converting, accompaniment icon while it
        // still needs importing; unlisted states keep the reused cell's old background.
        if (mediaData.status == MediaData.STATUS_HAS_CONVERTED) {
            switch (mediaData.uploadStatus) {
                case LoadStatus_Idle:
                case LoadStatus_Cancel:
                case LoadStatus_Error:
                case LoadStatus_Complete:
                    cell.mContrBtn.setBackgroundResource(R.drawable.picksong_icon);
                    break;
                case LoadStatus_Ready:
                case LoadStatus_Loading:
                    cell.mContrBtn.setBackgroundResource(R.drawable.local_song_cancel_btn);
                    break;
                default:
                    break;
            }
        } else {
            switch (mediaData.status) {
                case MediaData.STATUS_CONVERT_ERROR:
                case MediaData.STATUS_NOT_CONVERT:
                    cell.mContrBtn.setBackgroundResource(R.drawable.local_song_accompaniment_btn);
                    break;
                case MediaData.STATUS_HAS_CONVERTED:
                    cell.mContrBtn.setBackgroundResource(R.drawable.picksong_icon);
                    break;
                case MediaData.STATUS_WAIT_CONVERT:
                case MediaData.STATUS_CONVERTING:
                    cell.mContrBtn.setBackgroundResource(R.drawable.local_song_cancel_btn);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 设置按钮,判断路径 然后分情况点歌 生成伴奏....
     */
    private void setBtnListener(final MediaData mediaData) {

        // Dispatches a tap on the row button by state; it is also called without a tap when a
        // conversion finishes for a song that isNotAccompany() reports true for.
        if (mediaData.status == MediaData.STATUS_HAS_CONVERTED) {
            switch (mediaData.uploadStatus) {
                case LoadStatus_Idle:
                case LoadStatus_Cancel:
                case LoadStatus_Error:
                case LoadStatus_Complete:
                    StatisticLog.onLocalSongPageEvent(mContextReference.get(), StatisticLog.LOCALSONG_PAGE_PICKSONG);
                    // 判断无伴奏歌曲
                    if (mediaData.uploadStatus == LoadStatus.LoadStatus_Idle && mediaData.isNotAccompany()) {
                        EvMessageBox messageBox = new EvMessageBox(mContextReference.get());
                        messageBox.setTitleText("提示");
                        messageBox.setContentText("《" + mediaData.songName + "》" + "无伴奏，是否继续点歌？");
                        messageBox.addButton("放弃", null);
                        messageBox.addButton("继续", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickSong(mediaData);
                            }
                        });
                        messageBox.show();
                    } else {
                        pickSong(mediaData);
                    }
                    break;
                case LoadStatus_Ready:
                case LoadStatus_Loading:
                    // A queued or transferring upload is cancelled and the row returns to Idle.
                    StatisticLog.onLocalSongPageEvent(mContextReference.get(), StatisticLog.LOCALSONG_PAGE_CANCEL_PICKSONG);
                    cancelDownload(mediaData);
                    break;
                default:
                    break;
            }
        } else {
            switch (mediaData.status) {
                case MediaData.STATUS_CONVERT_ERROR:
                case MediaData.STATUS_NOT_CONVERT:
                    StatisticLog.onLocalSongPageEvent(mContextReference.get(), StatisticLog.LOCALSONG_PAGE_IMPORT);
                    // With a room bound, importing needs the box to support full MP3, otherwise
                    // the unsupported dialog opens; with no room bound the conversion still
                    // starts. In both paths the original file must exist first.
                    if (EvAppState.getInstance().getStbState().isBindRoom()) {
                        if (EvAppState.getInstance().getStbState().isFullDBMp3Supported()) {

                            boolean exists = filesExists(mediaData.oriSongPath);
                            if (exists) {
                                createAccompaniment(mediaData);
                            } else {
                                createNoFileDialog();
                            }

                        } else {
                            createDialog();
                        }
                    } else {

                        boolean exists = filesExists(mediaData.oriSongPath);
                        if (exists) {
                            createAccompaniment(mediaData);
                        } else {
                            createNoFileDialog();
                        }

                    }
                    break;
                case MediaData.STATUS_HAS_CONVERTED:
                    if (isBindRoom()) {
                        if (EvAppState.getInstance().getStbState().isFullDBMp3Supported()) {
                            // 网络状态判断,wifi可直接点歌,移动网络(0)添加提示不建议
                            if (NetState.getInstance().getNetworkType() == NetState.NETWORK_MOBILE) {

                                AppMessageBox mb = new AppMessageBox(mContextReference.get());
                                mb.setTitleText("提示");
                                mb.setContentText("点歌上传到点歌台将消耗一定流量，建议在wifi模式下继续");
                                mb.addButton("继续", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        uploadSong(mediaData);
                                    }
                                });
                                mb.addButton("取消", null);
                                mb.setAniShow(null);
                                mb.setAniHide(null);
                                mb.show();
                            } else {
                                uploadSong(mediaData); // 可以点歌
                            }

                        } else {
                            createDialog();
                        }
                    }
                    break;

                case MediaData.STATUS_WAIT_CONVERT:
                case MediaData.STATUS_CONVERTING:
                    // Cancelling a conversion resets the row to not converted at once, without
                    // waiting for a callback; a failure is only logged.
                    StatisticLog.onLocalSongPageEvent(mContextReference.get(), StatisticLog.LOCALSONG_PAGE_CANCEL_CONVERT);
                    try {
                        LocalSongUtils.cancelConvertMediaData(mContextReference.get(), mediaData);
                        mediaData.status = MediaData.STATUS_NOT_CONVERT;
                        mTableView.reloadData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        EvLog.w(TAG, "cancelConvertMediaData error:" + e.toString());
                    }

                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Gate for uploading a converted song: isBindRoom shows a bind prompt and returns false when
     * unbound or in demo, then the box must support full MP3 and the song must fit under its size
     * limit.
     */
    private void pickSong(MediaData mediaData) {
        if (isBindRoom()) {
            if (EvAppState.getInstance().getStbState().isFullDBMp3Supported()) {
                // 首先判断歌曲的大小
                EvLog.w(TAG, "mp3MaxSize:" + EvAppState.getInstance().getStbState().getmMp3MaxSize());

                // The byte size must be strictly below the limit: a 10,000,000-byte song against a
                // limit of 10,000,000 gets the too-large dialog.
                if (EvAppState.getInstance().getStbState().getmMp3MaxSize() > mediaData.size) {
                    checkUploadStatus(mediaData);
                } else {
                    createSizeDialog();
                }

            } else {
                createDialog();
            }

        }
    }


    /**
     * 无损歌曲以及伴奏之前检查
     *
     * @param mediaData
     */
    private void checkUploadStatus(final MediaData mediaData) {
        // 网络状态判断,wifi可直接点歌,移动网络(0)添加提示不建议
        int networkStatus = NetState.getInstance().getNetworkType();
        // On a mobile network the checks run only after the user confirms the data-usage prompt;
        // on any other network type they run at once. The checks are that the converted file
        // exists, then whether lyrics are present.
        if (networkStatus == NetState.NETWORK_MOBILE) {
            EvLog.w(TAG, "network type mobile");
            AppMessageBox mb = new AppMessageBox(mContextReference.get());
            mb.setTitleText("提示");
            mb.setContentText("歌曲传送到点歌台将消耗一定流量，建议在wifi模式下继续");
            mb.addButton("继续", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断文件是否存在
                    boolean exists = filesExists(mediaData.convertedSongPath);
                    if (exists) {
                        if (mediaData.hasLrc()) {
                            uploadSong(mediaData);
                        } else {
                            // 判断全局变量是否显示
                            if (LocalSongData.getIsShowDialog(mContextReference.get())) {
                                showNoLrcDialog(mediaData);
                            } else {
                                uploadSong(mediaData);
                            }
                        }
                    } else {
                        createNoFileDialog();
                        reportError(mediaData, NO_FIND_SONG_ERROR, PROCESS_PICKSONG);
                    }

                }
            });

            mb.addButton("取消", null);
            mb.setAniShow(null);
            mb.setAniHide(null);
            mb.show();

        } else {
            EvLog.w(TAG, "network type WIFI");
            // 网络状态是WIFI
            // 判断文件是否存在
            boolean exists = filesExists(mediaData.convertedSongPath);
            if (exists) {
                if (mediaData.hasLrc()) {
                    uploadSong(mediaData);
                } else {
                    // 判断全局变量是否显示
                    if (LocalSongData.getIsShowDialog(mContextReference.get())) {
                        showNoLrcDialog(mediaData);
                    } else {
                        uploadSong(mediaData);
                    }
                }
            } else {
                createNoFileDialog();
                reportError(mediaData, NO_FIND_SONG_ERROR, PROCESS_PICKSONG);
            }

        }
    }

    /**
     * 生成伴奏
     *
     * @param mediaData
     */
    private void createAccompaniment(final MediaData mediaData) {
        try {

            // Start stamp for this conversion; it is overwritten with the elapsed time when the
            // conversion reports success.
            convertTime = System.currentTimeMillis();

            LocalSongUtils.convertMediaData(mContextReference.get(), mediaData, new LocalSongUtils.ConvertStatusListener() {

                @Override
                public void onConvertStatus(int status, int convertingStage, int convertedPercent) {
                    // Progress is copied into the row before the redraw so that createContent and
                    // BtnStatus see it.
                    mediaData.status = status;
                    mediaData.convertingStage = convertingStage;
                    mediaData.convertedPercent = convertedPercent;
                    EvLog.w(TAG, "status:" + status);

                    if (mediaData.status == MediaData.STATUS_CONVERT_ERROR) {
                        switch (mediaData.convertingStage) {

                            case MediaData.CONVERTING_STAGE_MP3_TO_WAV:
                                reportError(mediaData, MP3TOMAV_ERROR, PROCESS_CONTENT);
                                break;

                            case MediaData.CONVERTING_STAGE_CANCEL_WAV_VOL:
                                reportError(mediaData, CANCEL_WAV_VOL_ERROR, PROCESS_CONTENT);
                                break;

                            case MediaData.CONVERTING_STAGE_WAV_TO_MP3:
                                reportError(mediaData, MAVTOMP3_ERROR, PROCESS_CONTENT);
                                break;

                            // A failure in the lyric stage is treated as a finished conversion
                            // without lyrics: the lyric path is cleared and the status set to
                            // converted.
                            case MediaData.CONVERTING_STAGE_LRC:
                                // 此时是无伴奏状态
                                mediaData.oriLrcPath = "";
                                mediaData.status = MediaData.STATUS_HAS_CONVERTED;
                                break;

                            default:
                                break;
                        }

                    }

                    // These checks test the callback's status argument, not the field, so an error
                    // rewritten to converted in the lyric stage sends no time report and starts no
                    // automatic pick.
                    if (status == MediaData.STATUS_HAS_CONVERTED) {
                        // 生成mp3伴奏成功，上报转换耗时
                        convertTime = System.currentTimeMillis() - convertTime;
                        uploadConvertUserTrack(mediaData);
                    }

                    mTableView.reloadData();

                    // 无伴奏自动点歌
                    if (status == MediaData.STATUS_HAS_CONVERTED && mediaData.isNotAccompany()) {
                        setBtnListener(mediaData);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            EvLog.w(TAG, "createAccompaniment error!" + e.toString());
        }

    }


    /**
     * 点歌
     *
     * @param mediaData
     */
    private void uploadSong(final MediaData mediaData) {
        // Starts the upload and wires its callbacks; the state fields are written before each
        // message is posted so that the reload on the handler thread reads the new values.
        try {
            FullSongPickSong.uploadMediaData(mContextReference.get(), mediaData, new FullSongPickSong.UploadStatusListener() {
                @Override
                public void onUploadStatus(LoadStatus status, int percent) {
                    EvLog.w(TAG, "onUploadStatus:" + status + ">percent:" + percent);
                    mediaData.uploadStatus = status;
                    mediaData.percent = percent;
                    mHandler.sendEmptyMessage(UPDATE_TABLEVIEW_WHAT);
                }

                @Override
                public void onPickSong(FullSongPickSong.PickSongStatus pickSongStatus, boolean isSuccess, String errorMsg) {

                    // what = PICK_SONG_WHAT makes the handler show a toast; arg1 carries the
                    // outcome and obj the error text.
                    Message message = new Message();
                    message.what = PICK_SONG_WHAT;
                    message.obj = errorMsg;// errorMsg

                    if (isSuccess) {
                        message.arg1 = PICK_SONG_SUC;
                    } else {
                        message.arg1 = PICK_SONG_ERROR;
                    }

                    // The pick result sets the upload state to Complete or Error, replacing
                    // whatever progress state was last reported.
                    if (!isSuccess) {
                        mediaData.uploadStatus = LoadStatus.LoadStatus_Error;

                    } else {
                        mediaData.uploadStatus = LoadStatus.LoadStatus_Complete;
                    }

                    mediaData.pickSongStatus = pickSongStatus;
                    mediaData.isPicksongSucc = isSuccess;

                    mHandler.sendMessage(message);
                }


            });

        } catch (Exception e) {
            e.printStackTrace();
            EvLog.w(TAG, "upload error:" + e.toString());
        }
    }

    /**
     * Cancels the upload and resets the row to Idle before redrawing; a failure is only logged and
     * leaves the row unchanged.
     */
    private void cancelDownload(final MediaData mediaData) {
        try {
            FullSongPickSong.cancelUploadMediaData(mContextReference.get(), mediaData);
            mediaData.uploadStatus = LoadStatus.LoadStatus_Idle;
            mTableView.reloadData();
        } catch (Exception e) {
            e.printStackTrace();
            EvLog.w(TAG, "cancelDownload error" + e.toString());
        }

    }

    /**
     * Shown when the bound box lacks full MP3 support; the feedback button opens the feedback page
     * with the bound company id.
     */
    private void createDialog() {
        AppMessageBox mb = new AppMessageBox(mContextReference.get());
        mb.setContentText("您所在的KTV暂不支持手机传歌，快去叫老板升级啦！");
        mb.addButton("我要吐槽", new OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvFeedbackPage.KtvFeedbackPageParam param = new KtvFeedbackPage.KtvFeedbackPageParam(0);
                param.companyId = EvAppState.getInstance().getStbState().getCompanyId();
                mJumpToPageListener.onJump(KtvFeedbackPage.class, param);
            }
        });
        mb.addButton("取消", null);
        mb.show();
    }

    private void createSizeDialog() {
        AppMessageBox mb = new AppMessageBox(mContextReference.get());
        mb.setContentText("文件过大，暂不支持！");
        mb.addButton("我知道了", null);
        mb.show();
    }

    private void createNoFileDialog() {
        AppMessageBox mb = new AppMessageBox(mContextReference.get());
        mb.setContentText("啊噢，歌曲似乎不见了，请确认是否已从手机本地删除");
        mb.addButton("我知道了", null);
        mb.show();
    }

    public void setJumpToPageListener(CustomListeners.IJumpToPageListener listener) {
        mJumpToPageListener = listener;
    }

    public void setShowHintViewListener(CustomListeners.IShowHintViewListener listener) {
        mShowHintViewListener = listener;

    }

    /**
     * Returns true only when a room is bound and no demo is showing; otherwise it shows the bind
     * prompt as a side effect and returns false, and its scan button opens the QR scanner for all
     * code types.
     */
    private boolean isBindRoom() {
        boolean isBinded = false;
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
            isBinded = true;

        } else {
            AppMessageBox mb = new AppMessageBox(mContextReference.get());
            mb.setTitleText("提示");
            mb.setContentText("请先绑定包厢");
            mb.addButton("取消", null);
            mb.addButton("扫描二维码", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KTVTool.JumpToQrcodeScanPage((Activity) mCtrler.get(), CaptureQrCodeUtil.QRCODE_SUPPORT_TYPE_ALL, null);
                }
            });
            mb.setAniShow(null);
            mb.setAniHide(null);
            mb.show();
        }
        return isBinded;

    }

    /**
     * Returns false only when File.exists() reports the path missing.
     */
    private boolean filesExists(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 判断字符串长度，截断前n个字符
     *
     * @param content
     * @return
     */
    private String checkString(String content) {
        // A null name becomes empty; a name of 20 or more characters keeps the first 20 and gains
        // "...", so a 25-character name becomes 23 characters and an exactly 20-character name
        // still gets the ellipsis.
        String temp = null;

        if (content != null) {
            int len = content.length();

            if (len >= STRING_LENGTH) {
                temp = content.substring(0, STRING_LENGTH);
                temp += "...";
            } else {
                temp = content;
            }

        } else {
            temp = "";
        }

        return temp;
    }

    /**
     * 错误上报
     */
    private void reportError(MediaData mediaData, String errMsg, String process) {
        // Builds a type "0" error report whose content is a JSON object of song and singer name,
        // stamped with company code, customer id and the current millis; network is "0" in
        // internal mode and "1" otherwise.
        AppReport.ReportData reportData = new AppReport.ReportData();
        reportData.type = "0"; // 普通业务错误信息

        JSONObject contentObj = new JSONObject();
        // A failure while filling the JSON is logged, and the report is still sent with whatever
        // was added.
        try {
            contentObj.put(SONG_NAME, mediaData.songName);
            contentObj.put(SINGER_NAME, mediaData.singerName);
        } catch (Exception e) {
            e.printStackTrace();
            EvLog.w(TAG, "content error!");
        }

        reportData.content = contentObj.toString(); // 内容，歌曲名和歌手名
        reportData.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        reportData.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
        reportData.time = String.valueOf(System.currentTimeMillis());

        if (isInternalMode()) {
            reportData.network = "0"; // 0是内网
        } else {
            reportData.network = "1"; // 1是公网
        }

        reportData.errMsg = errMsg; // 错误信息
        reportData.process = process;

        AppReport.ReportErrorToDC(reportData);

    }

    /**
     * True only when NetState reports the internal mode.
     */
    private static boolean isInternalMode() {
        return NetState.getInstance().getInternalMode() == NetState.InternalMode.IM_INTERNAL ? true : false;
    }

    /**
     * Checkbox state of the no-lyric dialog; one field for the view, reset each time the dialog
     * opens.
     */
    private boolean isCheck = false;

    /**
     * Warns that the song has no lyrics and uploads when the user confirms; the checkbox decides
     * whether the warning shows next time.
     */
    private void showNoLrcDialog(final MediaData mediaData) {
        final AppMessageBox mb = new AppMessageBox(mContextReference.get());
        View LrcLayout = View.inflate(mContextReference.get(), R.layout.local_song_no_lrc_dialog_layout, null);
        mb.setContentView(LrcLayout);

        isCheck = false;

        final ImageView checkView = (ImageView) LrcLayout.findViewById(R.id.local_song_check_imageview);
        checkView.setImageDrawable(null);

        checkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck) {
                    isCheck = false;
                    checkView.setImageDrawable(null);
                } else {
                    isCheck = true;
                    checkView.setImageResource(R.drawable.local_song_check_icon);
                }

            }
        });

        View completeBtn = LrcLayout.findViewById(R.id.local_song_no_lrc_complete_btn);

        completeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked stores false (do not ask again), unchecked stores true; the upload
                // starts in both cases before the dialog hides.
                if (isCheck) {
                    // 不再显示
                    LocalSongData.saveIsShowDialog(mContextReference.get(), false);
                } else {
                    // 显示
                    LocalSongData.saveIsShowDialog(mContextReference.get(), true);
                }

                uploadSong(mediaData);

                mb.hide();
            }
        });

        mb.show();
    }


    // 搜索结果上报
    private void uploadSearchUserTrack(List<MediaData> mediaDatas) {
        // Nothing is sent for a null or empty list.
        if (null == mediaDatas || 0 == mediaDatas.size()) {
            EvLog.w(TAG, "no data need to upload");
            return;
        }

        // 1.格式化数据
        JSONObject content = new JSONObject();
        JSONArray songinfos = new JSONArray();
        try {
            content.put("stage", UserTrackManager.USER_TRACK_TYPE_LOCALSONG_DIANGE_STAGE1);
            content.put("totalsong", mediaDatas.size());

            // Lyric counts test whether oriLrcPath is empty, e.g. 3 songs of which 1 has a path
            // give haslrccount 1 and nolrccount 2.
            int withLrcCnt = 0;
            int withoutLrcCnt = 0;
            for (MediaData data : mediaDatas) {
                EvLog.v(TAG, data.toString());
                if (EvStringUtil.isEmpty(data.oriLrcPath)) {
                    withoutLrcCnt++;
                } else {
                    withLrcCnt++;
                }
                JSONObject songinfo = new JSONObject();
                songinfo.put("songname", data.songName);
                songinfo.put("songstername", data.singerName);
                // Each song entry carries the same fixed origin tag.
                songinfo.put("origin", "kugou");
                songinfos.put(songinfo);
            }
            content.put("haslrccount", withLrcCnt);
            content.put("nolrccount", withoutLrcCnt);

            content.put("model", Build.MODEL);
            content.put("searchtime", searchTime);

            // The song array is sent as a string inside the object, not as a nested JSON array.
            content.put("songinfos", songinfos.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 2.上报数据
        EvLog.i(TAG, content.toString());
        UserTrackManager.uploadUserTrackOnFullSong(content);
    }

    // 转换结果上报
    private void uploadConvertUserTrack(MediaData mediaData) {
        // Sends model, song, singer and convertTime for the stage-two track; convertTime must
        // already hold the elapsed value, as the caller sets it just before.
        if (null == mediaData) {
            EvLog.w(TAG, "no data need to upload");
            return;
        }

        // 1.格式化数据
        JSONObject content = new JSONObject();
        try {
            content.put("stage", UserTrackManager.USER_TRACK_TYPE_LOCALSONG_DIANGE_STAGE2);

            content.put("model", Build.MODEL);
            content.put("songname", mediaData.songName);
            content.put("songstername", mediaData.singerName);
            content.put("converttime", convertTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 2.上报数据
        EvLog.i(TAG, content.toString());
        UserTrackManager.uploadUserTrackOnFullSong(content);
    }

    /**
     * 重新搜索手机本地歌曲并更新列表
     */
    private class UpdateLocalSongTask extends AsyncTaskCompat<Object, Object, List<MediaData>> {

        @Override
        protected void onPreExecute() {
            // Shows the overlay with empty text and no progress bar, which blocks table touches,
            // while the hint listener shows the searching message; that listener must be set
            // before a scan starts.
            showNoticeView(true, "", false, false);

            mShowHintViewListener.onShow(true, "正在搜索本地歌曲");
            super.onPreExecute();

        }

        @Override
        protected List<MediaData> doInBackground(Object... params) {
            List<MediaData> list = null;
            try {

                // The scan is timed; the listener counts every found path and every filtered path
                // in this task's counters.
                searchTime = System.currentTimeMillis();
                LocalSongUtils.searchAndUpdateLocalSongs(mContextReference.get(), new LocalSongUtils.SearchListener() {
                    @Override
                    public void onSearch(String mp3Path) {
                        tempMp3Total++;
                    }

                    @Override
                    public void onFilter(String mp3Path, int filterReason) {
                        tempFailTotal++;
                    }
                });
                searchTime = System.currentTimeMillis() - searchTime;

                // After scanning, the stored song list is read back; any exception leaves list
                // null, which onPostExecute treats as failure.
                list = LocalSongUtils.getLocalSongs(mContextReference.get());
            } catch (Exception e) {
                e.printStackTrace();
                EvLog.w(TAG, "getLocalSongs error:" + e.toString());
            }

            return list;
        }

        /**
         * The counters belong to this task instance, and each scan uses a new task, so they start
         * at zero every time; only the filtered count is shown.
         */
        private int tempMp3Total = 0;
        private int tempFailTotal = 0;

        @Override
        protected void onPostExecute(List<MediaData> result) {
            mShowHintViewListener.onShow(false, "");// 关闭加载信息
            if (result != null) {
                int size = result.size();
                // A successful rescan replaces the whole list.
                mData.clear();// 先进行清除操作

                // 两个集合 一个是没有lrc集合 保存到另外的一个集合 先填充有lrc的集合 然后将整个另一个集合全部添加到data中
                List<MediaData> tempDatas = new ArrayList<>();
                // 先将lrc不为null 添加到data中

                for (int i = 0; i < size; i++) {
                    // Stable partition: songs with lyrics come first, then the rest, each group
                    // keeping scan order; e.g. [A no-lrc, B lrc, C no-lrc, D lrc] becomes [B, D,
                    // A, C].
                    if (result.get(i).hasLrc()) {
                        mData.mDatas.add(result.get(i));
                    } else {
                        tempDatas.add(result.get(i));
                    }
                }
                mData.mDatas.addAll(tempDatas);

                // First load is cleared only once something was found, so an empty result keeps
                // update() on the loading path.
                if (mData.size() != 0) {
                    mModel.setFirstLoad(false);
                }

                // 重置提示文字
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none), false);

                // 判断结果大小
                if (mData.size() == 0) {
                    // 没有搜索到歌曲
                    showNoticeView(true, false);
                    // Empty result: the overlay becomes an empty-state message with a
                    // non-clickable icon, and table touches are turned back on even though the
                    // overlay stays visible.
                    mNoticeBtnView.setVisibility(View.VISIBLE);
                    mNoticeBtnView.setImageResource(R.drawable.local_song_empty_icon);
                    mNoticeTxtView.setText("上传手机本地歌曲，就可以在KTV演唱啦");
                    mNoticeTxtView.setTextColor(Color.rgb(100, 100, 100));
                    mNoticeBtnView.setClickable(false);
                    mTableView.setAllowUserInteraction(true);
                } else {
                    // 查询到歌曲
                    showNoticeView(false, false);

                    // Songs found: a summary dialog shows the count, e.g. 12 found and 3 filtered
                    // read "搜索到12首歌曲" and "3首无法识别"; the second line is hidden when nothing was
                    // filtered.
                    final AppMessageBox mb = new AppMessageBox(mContextReference.get());
                    final View noticeView = View.inflate(mContextReference.get(), R.layout.local_song_notice_dialog_layout, null);
                    mb.setContentView(noticeView);

                    TextView noticeContent = (TextView) noticeView.findViewById(R.id.local_song_count_text);
                    String contentString = "搜索到" + mData.size() + "首歌曲";
                    noticeContent.setText(contentString);
                    TextView failContent = (TextView) noticeView.findViewById(R.id.local_song_count_text_fail);
                    String failString = tempFailTotal + "首无法识别";
                    failContent.setText(failString);
                    if (tempFailTotal > 0) {
                        failContent.setVisibility(View.VISIBLE);
                    } else {
                        failContent.setVisibility(View.GONE);
                    }

                    View completeBtn = noticeView.findViewById(R.id.local_song_complete_btn);
                    completeBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mb.hide();
                        }
                    });
                    mb.show();

                }

                // Redraws once the list is rebuilt, then reports the new list for tracking.
                mTableView.reloadData();

                // user track
                uploadSearchUserTrack(mData.mDatas);
            } else {
                // 加载失败逻辑
                if (mData.size() <= 0) {
                    // On failure with no rows, the overlay shows a clickable refresh image and the
                    // load-failed text; if rows already exist, only the table footer reports the
                    // failure. Both cases show the import-failed toast.
                    showNoticeView(true, false);
                    mNoticeBtnView.setImageResource(R.drawable.refresh_list);
                    mNoticeBtnView.setClickable(true);
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_load_failed), true);
                    mTableView.setAllowUserInteraction(true);
                } else {
                    mTableView.footerNotifyLoadFailed();
                }

                EvToast.show(mContextReference.get(), "导入失败");

            }
            super.onPostExecute(result);
        }
    }

    /**
     * 第一次加载本地歌曲
     */
    private class GetLocalSongTask extends AsyncTaskCompat<Object, Object, List<MediaData>> {

        @Override
        protected void onPreExecute() {
            // Shows the same blocking overlay and hint as the rescan while the stored list is
            // read.
            showNoticeView(true, "", false, false);
            mShowHintViewListener.onShow(true, "正在搜索本地歌曲");
            super.onPreExecute();

        }

        @Override
        protected List<MediaData> doInBackground(Object... params) {
            List<MediaData> list = null;
            try {
                // Reads the stored list only, with no scan; an exception leaves the result null.
                list = LocalSongUtils.getLocalSongs(mContextReference.get());
            } catch (Exception e) {
                EvLog.w(TAG, "getLocalSongs error:");
            }
            return list;
        }

        @Override
        protected void onPostExecute(final List<MediaData> result) {
            mShowHintViewListener.onShow(false, "");
            if (result != null) {
                int size = result.size();

                // 获取当前upload的状态 只要将点歌按钮的状态改变
                List<FullSongPickSong.UploadData> uploadDatas = FullSongPickSong.getUploadDatas();
                // Snapshot of the uploads that still exist, used below to reattach progress
                // listeners to matching rows.
                int uploadSize = uploadDatas.size();

                // 数据集合排序
                List<MediaData> tempDatas = new ArrayList<>();

                // Uses the same lyrics-first ordering as the rescan, but appends to mData without
                // clearing it first.
                for (int i = 0; i < size; i++) {
                    if (result.get(i).hasLrc()) {
                        mData.mDatas.add(result.get(i));
                    } else {
                        tempDatas.add(result.get(i));
                    }
                }
                // 将没有lrc的歌曲 添加到后面
                mData.mDatas.addAll(tempDatas);

                // Walks the first size rows by index to reconnect running work: waiting or
                // converting songs get a new conversion listener, and rows whose original path
                // matches an upload get an upload listener.
                for (int i = 0; i < size; i++) {
                    final MediaData tempData = mData.mDatas.get(i);
                    // 判断mediaData的状态 0 无mp3文件 -1 有错误mp3文件 1 有可上传文件 2 被加入队列中
                    // 3 正在处理文件中 4 完毕

                    switch (tempData.status) {
                        case MediaData.STATUS_WAIT_CONVERT:
                        case MediaData.STATUS_CONVERTING:
                            // 监听这些歌曲的转换状态
                            try {
                                // Mirrors the listener in createAccompaniment, including the
                                // lyric-stage rewrite and the automatic pick, but without the
                                // conversion time report.
                                LocalSongUtils.addConvertStatusListener(mContextReference.get(), tempData, new LocalSongUtils.ConvertStatusListener() {

                                    @Override
                                    public void onConvertStatus(int status, int convertingStage, int convertedPercent) {
                                        tempData.status = status;
                                        tempData.convertingStage = convertingStage;
                                        tempData.convertedPercent = convertedPercent;
                                        EvLog.w(TAG, "status:" + status);

                                        if (tempData.status == MediaData.STATUS_CONVERT_ERROR) {
                                            switch (tempData.convertingStage) {

                                                case MediaData.CONVERTING_STAGE_MP3_TO_WAV:
                                                    reportError(tempData, MP3TOMAV_ERROR, PROCESS_CONTENT);
                                                    break;

                                                case MediaData.CONVERTING_STAGE_CANCEL_WAV_VOL:
                                                    reportError(tempData, CANCEL_WAV_VOL_ERROR, PROCESS_CONTENT);
                                                    break;

                                                case MediaData.CONVERTING_STAGE_WAV_TO_MP3:
                                                    reportError(tempData, MAVTOMP3_ERROR, PROCESS_CONTENT);
                                                    break;

                                                case MediaData.CONVERTING_STAGE_LRC:
                                                    // 此时是无伴奏状态
                                                    tempData.oriLrcPath = "";
                                                    tempData.status = MediaData.STATUS_HAS_CONVERTED;
                                                    break;

                                                default:
                                                    break;
                                            }

                                        }

                                        mTableView.reloadData();
                                        // 无伴奏自动点歌
                                        if (status == MediaData.STATUS_HAS_CONVERTED && tempData.isNotAccompany()) {
                                            setBtnListener(tempData);
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                EvLog.w(TAG, "Result Listener error");
                            }

                            break;

                        default:
                            break;
                    }


                    for (int j = 0; j < uploadSize; j++) {

                        // Uploads are matched by original song path; a row that matches several
                        // entries gets one listener per match.
                        if (tempData.oriSongPath.equals(uploadDatas.get(j).mediaData.oriSongPath)) {

                            // Handles results the same way uploadSong does: state is written to
                            // the row, then the handler redraws and, for pick results, shows a
                            // toast.
                            FullSongPickSong.addUploadStatusListener(tempData, new FullSongPickSong.UploadStatusListener() {
                                @Override
                                public void onPickSong(FullSongPickSong.PickSongStatus pickSongStatus, boolean isSuccess, String errorMsg) {
                                    Message message = new Message();
                                    message.what = PICK_SONG_WHAT;
                                    message.obj = errorMsg;// 此处消息就是errorMsg

                                    if (isSuccess) {
                                        message.arg1 = PICK_SONG_SUC;
                                    } else {
                                        message.arg1 = PICK_SONG_ERROR;
                                    }

                                    if (!isSuccess) {
                                        tempData.uploadStatus = LoadStatus.LoadStatus_Error;
                                    } else {
                                        tempData.uploadStatus = LoadStatus.LoadStatus_Complete;
                                    }

                                    tempData.pickSongStatus = pickSongStatus;
                                    tempData.isPicksongSucc = isSuccess;

                                    mHandler.sendMessage(message);
                                }

                                @Override
                                public void onUploadStatus(LoadStatus status, int percent) {
                                    // 此方法为处在点歌中处理
                                    tempData.uploadStatus = status;
                                    tempData.percent = percent;
                                    mHandler.sendEmptyMessage(UPDATE_TABLEVIEW_WHAT);
                                }

                            });
                        }
                    }
                }

                // First load is cleared only when rows exist, so an empty store leads to the scan
                // below and to this path again on the next update().
                if (mData.size() != 0) {
                    mModel.setFirstLoad(false);
                }

                // 重置提示文字
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none), false);
                mTableView.reloadData();

                if (mData.size() == 0) {
                    // 首次加载没有歌曲
                    showNoticeView(true, false);
                    // No stored songs: shows the empty state, then starts a scan automatically,
                    // whose pre-execute step shows the blocking overlay again.
                    mNoticeBtnView.setVisibility(View.VISIBLE);
                    mNoticeBtnView.setImageResource(R.drawable.local_song_empty_icon);
                    mNoticeTxtView.setText("上传手机本地歌曲，就可以在KTV演唱啦");
                    mNoticeTxtView.setTextColor(Color.rgb(100, 100, 100));
                    mNoticeBtnView.setClickable(false);

                    // 开始寻找歌曲
                    updateLocalSong();
                } else {
                    showNoticeView(false, false);
                }


            } else {
                // 加载失败逻辑
                if (mData.size() <= 0) {
                    // Shows the same failure display as the rescan, but without the toast.
                    showNoticeView(true, false);
                    mNoticeBtnView.setImageResource(R.drawable.refresh_list);
                    mNoticeBtnView.setClickable(true);
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_load_failed), true);
                    mTableView.setAllowUserInteraction(true);
                } else {
                    mTableView.footerNotifyLoadFailed();
                }

            }

            super.onPostExecute(result);
        }
    }

}
