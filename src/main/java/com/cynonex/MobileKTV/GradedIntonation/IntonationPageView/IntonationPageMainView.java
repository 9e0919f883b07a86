/*
 * Builds and drives a karaoke intonation page: it inflates one layout into a root FrameLayout,
 * binds its widgets, and places a pitch (intonation) view and a lyric view into two LinearLayout
 * containers. Callers push state through setters (song text, cover, score, times, play/vocal
 * toggles, listeners), and most setters also cache the value in a field. changeOrientation
 * re-inflates the layout and replays those cached values, so the host must re-attach view()
 * afterwards. Timed overlays run alongside: a two-step hint sequence driven by an AsyncTask that
 * sleeps on a worker thread and touches views on the main thread, and a count-down widget started
 * ahead of the next data.
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageView;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvCountDownView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProgressView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.intonation.view.IntonationView.IntonationViewTypeFlexiblePointer;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricView.KaraokeLyricViewTypeFlexiblePointer;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Not itself a View: it owns the root FrameLayout returned by view() and every child bound from
 * it, and must be used from the main thread, since the constructor and all setters touch views
 * directly.
 */
public class IntonationPageMainView {

    /**
     * Length of each hint slide animation in ms; it is also subtracted from the hint time budget
     * so the last animation fits inside maxDuration.
     */
    private static final long _HINTVIEW_ANI_DURATION = 200L;
    /**
     * Shortest maxDuration, in ms, for which showHintView shows anything; shorter windows only
     * hide hints already on screen.
     */
    private static final long _HINTVIEW_MIN_TIME = 1200L;
    /**
     * Upper cap on the hint time budget in ms, so a long gap does not stretch each hint past (6200
     * - 200) / 2 = 3000 ms.
     */
    private static final long _HINTVIEW_MAX_TIME = 6200L;
    /**
     * Number of hint items shown in sequence (pointer hint, then grade hint); the time budget is
     * split evenly among them.
     */
    private static final int _HINTVIEW_NUM = 2;
    /**
     * A count-down is started for any gap to the next data longer than this many ms, even when it
     * is not the first showing.
     */
    private static final long _COUNTDOWN_MIN_OFFSET = 10000L;
    private FrameLayout _view = null; // 最外层FrameLayout容器
    private View _playCtrlMask = null; // 下载时遮盖播放控制区域

    /**
     * 是否正在下载
     */
    private boolean _bDownloading = false;

    /**
     * 游戏模式
     */
    private boolean _gameMode = true;
    /**
     * 高级评分View界面（柱状图）
     */
    private LinearLayout _intonationContainer = null;
    /**
     * Created by changeIntonationViewType and kept across changeOrientation, which moves this same
     * instance into the newly inflated container.
     */
    private IntonationViewBase _intonationView = null;
    /**
     * 高级评分View界面（歌词）
     */
    private LinearLayout _karaokeLyricContainer = null;
    /**
     * Same ownership as _intonationView: created once and moved between containers on orientation
     * change.
     */
    private KaraokeLyricViewBase _karaokeLyricView = null;
    /**
     * 高级评分View界面（回退按钮）
     */
    private EvButton _backButton = null;
    /**
     * Kept so changeOrientation can re-attach it to the freshly inflated back button.
     */
    private View.OnClickListener _backButtonOnClickListener = null;
    /**
     * 高级评分View界面（歌曲名字和歌手名）
     */
    private TextView _songNameTextView = null;
    private TextView _singerNameTextView = null;
    /**
     * 高级评分View界面（歌曲封面照片）
     */
    private EvImageView _songCoverImageView = null;
    /**
     * Cached so the cover can be reapplied after the layout is re-inflated.
     */
    private Drawable _songCoverDrawable = null;
    /**
     * 闪烁的状态图
     */
    private IntonationPageBlinkImageView _statusImageView = null;
    /**
     * Zero means no status image; changeOrientation replays this value through setStatusResId.
     */
    private int _statusDrawableId = 0;

    /**
     * 反馈文字
     */
    private TextView _feedBackTextView = null;

    /**
     * 歌曲积分
     */
    private int _songScoreValue = 0;
    /**
     * _songScoreValue is the source of truth; the text view only mirrors it and is rebuilt from it
     * on orientation change.
     */
    private TextView _songScoreTextView = null;

    /**
     * 歌曲的时间总长度和代表时间的一个进度条
     */
    private TextView _songTimeTotal = null;
    private TextView _songTimeCur = null;
    private EvProgressView _songTimeProgress = null;
    /**
     * 最近一次设置的总时间和当前时间（毫秒和秒）
     */
    private long _songTimeTotalLast = 0L;
    /**
     * Whole seconds of the last total; changeOrientation restores the total from this, so
     * sub-second ms are dropped (185900 ms comes back as 185000 ms).
     */
    private long _songTimeTotalSecsLast = 0L;
    private long _songTimeCurLast = 0L;
    /**
     * Cache of the last displayed second; setSongTimeCur rewrites the text only when the second
     * changes.
     */
    private long _songTimeCurSecsLast = 0L;

    /**
     * 原唱/伴唱切换
     */
    private ImageButton _playCtrlBtnVocalOff = null;
    private ImageButton _playCtrlBtnVocalOn = null;
    /**
     * True while the button bound to _playCtrlBtnVocalOff is the one shown.
     */
    private boolean _playCtrlVocalOn = false;
    private boolean _playCtrlBtnVocalEnabled = true;
    private View.OnClickListener _playCtrlBtnVocalSwitchClickListener = null;
    /**
     * 和播放 暂停 有关
     */
    private ImageButton _playCtrlBtnPause = null;
    private ImageButton _playCtrlBtnPlay = null;
    /**
     * 是否正在播放
     */
    private boolean _playCtrlPlaying = true;
    private View.OnClickListener _playCtrlBtnPauseClickListener = null;
    /**
     * 播放中的停止歌曲按钮
     */
    private ImageButton _playCtrlBtnStop = null;
    private View.OnClickListener _playCtrlBtnStopClickListener = null;
    /**
     * 音量调节
     */
    private ImageButton _playCtrlBtnVolume = null; // 激活操作音量调节的按钮
    private View.OnClickListener _playCtrlBtnVolumeClickListener = null;
    private IntonationPageVolumeCtrlView.OnVolumeChangedListener _volumeCtrlOnVolumeChangedListener = null; // volume调节的回调
    /**
     * Created once in init and never re-inflated, so it survives changeOrientation unchanged.
     */
    private IntonationPageVolumeCtrlWidget _volumeCtrlWidget = null; // 激活音量调节按钮之后带下面的widget

    /**
     * 提示图（音准指针、评分）
     */
    // hint
    private boolean _hintViewPrepared = false;
    /**
     * Always reassigned to _view before use, because changeOrientation replaces _view and the hint
     * views must go into the current root.
     */
    private FrameLayout _hintViewContainerView = null;
    private ImageView _hintView_IntonationPointer = null;
    private ImageView _hintView_Grade = null;
    /**
     * Sleep time between hint items, computed by showHintView and read by the worker thread of
     * _HintViewAsyncShow.
     */
    private long _hintViewDelayTimePerItem = 0L;
    /**
     * Current hint task; hideHintView cancels it by flag and drops the reference, so at most one
     * task is tracked at a time.
     */
    private _HintViewAsyncShow _hintViewAsyncShow = null;

    // counter down
    private EvCountDownView _countDownView = null; // 开始第一句唱起之前的 1 2 3 倒计时

    public IntonationPageMainView(Context context) {
        // All view building happens in init, so the widgets are bound and ready when the
        // constructor returns.
        init(context);
    }

    public View view() {
        return _view;
    }

    /**
     * Stored so changeOrientation can reapply the same visibility to the new layout.
     */
    public void setDownloading(boolean bDownloading) {
        _bDownloading = bDownloading;
        // While downloading, the pitch view and both time labels are hidden and the mask covers
        // the play controls; false reverses each of those four changes.
        if (bDownloading) {
            _intonationView.setVisibility(View.GONE);
            _playCtrlMask.setVisibility(View.VISIBLE);
            _songTimeCur.setVisibility(View.GONE);
            _songTimeTotal.setVisibility(View.GONE);
        } else {
            _intonationView.setVisibility(View.VISIBLE);
            _playCtrlMask.setVisibility(View.GONE);
            _songTimeCur.setVisibility(View.VISIBLE);
            _songTimeTotal.setVisibility(View.VISIBLE);
        }
    }

    public void setGameMode(boolean value) {
        // Only a real change rebuilds the view styling; init relies on this because _gameMode
        // starts true and setGameMode(false) then triggers updateGameMode.
        if (_gameMode != value) {
            _gameMode = value;
            // update
            updateGameMode();
        }
    }

    public boolean isGameMode() {
        return _gameMode;
    }

    public IntonationViewBase intonationView() {
        return _intonationView;
    }

    public KaraokeLyricViewBase karaokeLyricView() {
        return _karaokeLyricView;
    }

    public void setOnBackButtonClickListener(View.OnClickListener listener) {
        _backButtonOnClickListener = listener;
        _backButton.setOnClickListener(listener);
    }

    public void setSongName(String text) {
        _songNameTextView.setText(text);
    }

    public void setSingerName(String text) {
        _singerNameTextView.setText(text);
    }

    public void setSongCover(Drawable drawable) {
        _songCoverDrawable = drawable;
        _songCoverImageView.setImageDrawable(drawable);
    }

    public void setStatusResId(int drawableId) {
        _statusDrawableId = drawableId;
        // A zero id stops blinking and hides the image; any other id is shown and blinks.
        if (drawableId == 0) {
            _statusImageView.stopBlink();
            _statusImageView.setVisibility(View.GONE);
        } else {
            _statusImageView.setImageResource(drawableId);
            _statusImageView.setVisibility(View.VISIBLE);
            _statusImageView.startBlink();
        }
    }

    public void setFeedBack(String text) {
        _feedBackTextView.setText(text);
    }

    public void setSongScore(int score) {
        _songScoreValue = score;
        _songScoreTextView.setText(String.valueOf(_songScoreValue));
    }

    public void setSongTimeTotal(long miliSecs) {
        _songTimeTotalLast = miliSecs;
        // Integer division drops the ms part: 185000 ms gives 185 s, shown as "03:05".
        long secs = miliSecs / 1000L;
        _songTimeTotalSecsLast = secs;
        _songTimeTotal.setText(String.format("%02d:%02d", (int) (secs / 60L), (int) (secs % 60L)));
    }

    public void setSongTimeCur(long miliSecs) {
        _songTimeCurLast = miliSecs;
        // Display is per second, so repeated calls within one second leave the text untouched.
        long secs = miliSecs / 1000L;
        if (_songTimeCurSecsLast != secs) {
            _songTimeCurSecsLast = secs;
            _songTimeCur.setText(String.format("%02d:%02d", (int) (secs / 60L), (int) (secs % 60L)));
        }
        // Progress is updated on every call, even within the same second, but only when a positive
        // total is known and the current time has not passed it: 92500 of 185000 ms gives 0.5.
        if (_songTimeTotalLast > 0L && _songTimeCurLast <= _songTimeTotalLast) {
            _songTimeProgress.setProgress(((float) _songTimeCurLast) / ((float) _songTimeTotalLast));
        }
    }

    public void setPlayCtrlBtnVocalEnabled(boolean enabled) {
        _playCtrlBtnVocalEnabled = enabled;
        // Both buttons share the enabled state, whichever of them is currently visible.
        _playCtrlBtnVocalOff.setEnabled(enabled);
        _playCtrlBtnVocalOn.setEnabled(enabled);
    }

    public void setPlayCtrlVocalOn(boolean bVocalOn) {
        _playCtrlVocalOn = bVocalOn;
        // Only one of the pair is visible at a time: vocal on shows the button bound to
        // _playCtrlBtnVocalOff, vocal off shows the one bound to _playCtrlBtnVocalOn.
        if (bVocalOn) {
            _playCtrlBtnVocalOff.setVisibility(View.VISIBLE);
            _playCtrlBtnVocalOn.setVisibility(View.GONE);
        } else {
            _playCtrlBtnVocalOff.setVisibility(View.GONE);
            _playCtrlBtnVocalOn.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayCtrlBtnVocalSwitchClickListener(View.OnClickListener listener) {
        _playCtrlBtnVocalSwitchClickListener = listener;
        // One listener serves both buttons, so it receives the click whichever state is shown and
        // must itself decide the new state.
        _playCtrlBtnVocalOff.setOnClickListener(listener);
        _playCtrlBtnVocalOn.setOnClickListener(listener);
    }

    public void setPlayCtrlPlaying(boolean bPlaying) {
        _playCtrlPlaying = bPlaying;
        // Playing shows the pause button and hides play; stopped does the reverse.
        if (bPlaying) {
            _playCtrlBtnPause.setVisibility(View.VISIBLE);
            _playCtrlBtnPlay.setVisibility(View.GONE);
        } else {
            _playCtrlBtnPause.setVisibility(View.GONE);
            _playCtrlBtnPlay.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayCtrlBtnPauseClickListener(View.OnClickListener listener) {
        _playCtrlBtnPauseClickListener = listener;
        // As with the vocal pair, one listener handles both visible states.
        _playCtrlBtnPause.setOnClickListener(listener);
        _playCtrlBtnPlay.setOnClickListener(listener);
    }

    public void setPlayCtrlBtnStopClickListener(View.OnClickListener listener) {
        _playCtrlBtnStopClickListener = listener;
        _playCtrlBtnStop.setOnClickListener(listener);
    }

    public void setPlayCtrlBtnVolumeClickListener(View.OnClickListener listener) {
        _playCtrlBtnVolumeClickListener = listener;
        _playCtrlBtnVolume.setOnClickListener(listener);
    }

    public void setOnVolumeChangedListener(IntonationPageVolumeCtrlView.OnVolumeChangedListener listener) {
        _volumeCtrlOnVolumeChangedListener = listener;
        // Forwarded to the widget and cached so changeOrientation can apply it again.
        _volumeCtrlWidget.setOnVolumeChangedListener(listener);
    }

    public void setCurrentVolume(float value) {
        if (_volumeCtrlWidget != null) {
            _volumeCtrlWidget.setVolume(value);
        }
    }

    public void showVolumeCtrl() {
        _volumeCtrlWidget.show();
    }

    public void hideVolumeCtrl() {
        _volumeCtrlWidget.hide();
    }

    public void showHintView(long maxDuration) {
        // Hints are placed in the current root, which changeOrientation may have replaced.
        _hintViewContainerView = _view;

        // first hide it
        hideHintView();

        // check duration
        if (maxDuration >= _HINTVIEW_MIN_TIME) {
            // prepare
            _hintViewDelayTimePerItem = (Math.min(maxDuration, _HINTVIEW_MAX_TIME) - _HINTVIEW_ANI_DURATION)
                    / _HINTVIEW_NUM;
            // The hint views are built lazily once and reused; getContext() reads from _view,
            // which exists by now.
            if (!_hintViewPrepared) {
                // prepare item
                _hintViewPrepared = true;
                _hintView_IntonationPointer = new EvImageView(getContext());
                _hintView_IntonationPointer.setImageResource(R.drawable.intonation_page_hint_intonation_pointer);
                _hintView_Grade = new ImageView(getContext());
                _hintView_Grade.setImageResource(R.drawable.intonation_page_hint_grade);
            }
            // show it
            _hintViewAsyncShow = new _HintViewAsyncShow();
            // The task sleeps on a worker thread and shows each item on the main thread through
            // progress updates.
            _hintViewAsyncShow.execute();
        }
    }

    /**
     * Cancellation is cooperative: the task keeps running its sleeps, but checks bCancelFlag
     * before each item and before touching views, so after this call it adds no more hint views.
     */
    public void hideHintView() {
        _hintViewContainerView = _view;
        if (_hintViewAsyncShow != null) {
            _hintViewAsyncShow.bCancelFlag = true;
            _hintViewAsyncShow = null;
        }
        // Both hint views are detached from the current root, so a later showHintView can add them
        // again without them already having a parent.
        if (_hintView_IntonationPointer != null) {
            _hintView_IntonationPointer.clearAnimation();
            _hintViewContainerView.removeView(_hintView_IntonationPointer);
        }
        if (_hintView_Grade != null) {
            _hintView_Grade.clearAnimation();
            _hintViewContainerView.removeView(_hintView_Grade);
        }
    }

    /**
     * Does nothing while a count-down is already running, so repeated calls during a gap start it
     * only once.
     */
    public void checkShowCountDown(long nextDataTimeOffset, boolean firstTimeShow) {
        if (_countDownView.isStarted() == false) {
            // && binds tighter than ||: the first showing needs a gap just longer than the
            // count-down itself, any later showing needs a gap over 10000 ms.
            if (firstTimeShow && nextDataTimeOffset > countDownDuration() || nextDataTimeOffset > _COUNTDOWN_MIN_OFFSET) {
                _countDownView.setVisibility(View.VISIBLE);
                // The delay is chosen so the count-down ends as the next data arrives: a 12000 ms
                // gap with a 4000 ms count-down starts it after 8000 ms.
                _countDownView.startAfterDelay(nextDataTimeOffset - _countDownView.duration());
                _countDownView.setOnFinishListener(new EvCountDownView.OnFinishListener() {
                    @Override
                    public void onFinish(EvCountDownView widget) {
                        // The widget hides itself when finished, so the next gap can start a new
                        // count-down.
                        hideCountDown();
                    }
                });
            }
        }
    }

    /**
     * Later-gap form: only gaps over _COUNTDOWN_MIN_OFFSET start a count-down.
     */
    public void checkShowCountDown(long nextDataTimeOffset) {
        checkShowCountDown(nextDataTimeOffset, false);
    }

    public void hideCountDown() {
        // Stopping also resets isStarted, so checkShowCountDown can start a new count-down later.
        _countDownView.stop();
        _countDownView.setVisibility(View.GONE);
    }

    public long countDownDuration() {
        return _countDownView.duration();
    }

    // 屏幕切换方向  就重新来一遍吧。。。。
    public void changeOrientation() {
        // hide
        hideVolumeCtrl();
        // Overlays are dropped rather than moved, since their positions were computed against the
        // old layout.
        hideHintView();
        hideCountDown();
        // if type change, the view should be replaced
        _intonationContainer.removeView(_intonationView);
        _karaokeLyricContainer.removeView(_karaokeLyricView);

        // save tmp
        String sSongName = _songNameTextView.getText().toString();
        String sSingerName = _singerNameTextView.getText().toString();
        String sFeedBack = _feedBackTextView.getText().toString();
        // Captured before any setter runs, since setSongTimeCur below overwrites the cached
        // second.
        long savedCurTime = _songTimeCurSecsLast;

        // Replaces _view and every bound widget; from here on view() returns a different root that
        // the host must attach again.
        prepareSubview(getContext());
        // Resources are set on the new widgets; updateGameMode then restyles the kept pitch and
        // lyric views.
        prepareResource(getContext());
        updateGameMode();

        // reset to current state
        setDownloading(_bDownloading);
        setOnBackButtonClickListener(_backButtonOnClickListener);
        setSongName(sSongName);
        setSingerName(sSingerName);
        setSongCover(_songCoverDrawable);
        setStatusResId(_statusDrawableId);
        setFeedBack(sFeedBack);
        setSongScore(_songScoreValue);
        // Rebuilt from whole seconds, so a total of 185900 ms returns as 185000 ms.
        setSongTimeTotal(_songTimeTotalSecsLast * 1000L);
        // Forces the cached second to 0 so that a nonzero saved time then differs from the cache
        // and is written into the new, still blank text view.
        setSongTimeCur(0L);
        setSongTimeCur(savedCurTime * 1000L);
        // Each cached flag and listener is replayed through its setter, so the new buttons match
        // the old state and deliver clicks to the same handlers.
        setPlayCtrlBtnVocalEnabled(_playCtrlBtnVocalEnabled);
        setPlayCtrlVocalOn(_playCtrlVocalOn);
        setPlayCtrlBtnVocalSwitchClickListener(_playCtrlBtnVocalSwitchClickListener);
        setPlayCtrlPlaying(_playCtrlPlaying);
        setPlayCtrlBtnPauseClickListener(_playCtrlBtnPauseClickListener);
        setPlayCtrlBtnStopClickListener(_playCtrlBtnStopClickListener);
        setPlayCtrlBtnVolumeClickListener(_playCtrlBtnVolumeClickListener);
        setOnVolumeChangedListener(_volumeCtrlOnVolumeChangedListener);

        // add it
        _intonationContainer.addView(_intonationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _karaokeLyricContainer.addView(_karaokeLyricView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Makes both views re-apply their settings after being moved into the new containers.
        _intonationView.updateSetting();
        _karaokeLyricView.updateSetting();
    }

    //////////////////////////////
    // implementation
    //////////////////////////////
    private Context getContext() {
        // Valid only after prepareSubview has set _view; init keeps that order.
        return _view.getContext();
    }

    /**
     * Order matters: subviews must exist before the pitch and lyric views are put into their
     * containers, and resources must be set on widgets that exist.
     */
    private void init(Context context) {
        // member object
        _volumeCtrlWidget = new IntonationPageVolumeCtrlWidget(context);

        // prepare
        prepareSubview(context);
        // With no previous view these calls simply create and add the first instances.
        changeIntonationViewType(IntonationViewType.FlexiblePointer);
        changeKaraokeLyricViewType(KaraokeLyricViewType.FlexiblePointer);
        prepareResource(context);

        // set default value
        setGameMode(false);
    }

    private void prepareSubview(Context context) {
        // Inflated with a null parent, so the root is free-standing until the host adds view()
        // somewhere.
        _view = (FrameLayout) View.inflate(context, R.layout.intonation_page_main_view, null);

        // bind
        _backButton = (EvButton) _view.findViewById(R.id.IntonationPageMainView_backButton);
        _songNameTextView = (TextView) _view.findViewById(R.id.IntonationPageMainView_songNameText);
        _singerNameTextView = (TextView) _view.findViewById(R.id.IntonationPageMainView_singerNameText);
        _songCoverImageView = (EvImageView) _view.findViewById(R.id.IntonationPageMainView_songCoverImage);
        _statusImageView = (IntonationPageBlinkImageView) _view.findViewById(R.id.IntonationPageMainView_statusImage);
        _feedBackTextView = (TextView) _view.findViewById(R.id.IntonationPageMainView_feedBackText);
        _songScoreTextView = (TextView) _view.findViewById(R.id.IntonationPageMainView_scoreText);
        _intonationContainer = (LinearLayout) _view.findViewById(R.id.IntonationPageMainView_intonationContainer);
        _karaokeLyricContainer = (LinearLayout) _view.findViewById(R.id.IntonationPageMainView_karaokeLyricContainer);
        _countDownView = (EvCountDownView) _view.findViewById(R.id.IntonationPageMainView_countDownView);
        _playCtrlBtnVocalOff = (ImageButton) _view.findViewById(R.id.IntonationPageMainView_playCtrlBtnVocalOff);
        _playCtrlBtnVocalOn = (ImageButton) _view.findViewById(R.id.IntonationPageMainView_playCtrlBtnVocalOn);
        _playCtrlBtnPause = (ImageButton) _view.findViewById(R.id.IntonationPageMainView_playCtrlBtnPause);
        _playCtrlBtnPlay = (ImageButton) _view.findViewById(R.id.IntonationPageMainView_playCtrlBtnPlay);
        _playCtrlBtnStop = (ImageButton) _view.findViewById(R.id.IntonationPageMainView_playCtrlBtnStop);
        _playCtrlBtnVolume = (ImageButton) _view.findViewById(R.id.IntonationPageMainView_playCtrlBtnVolume);
        _playCtrlMask = _view.findViewById(R.id.IntonationPageMainView_playCtrlMask);
        _songTimeTotal = (TextView) _view.findViewById(R.id.IntonationPageMainView_songTimeTotal);
        _songTimeCur = (TextView) _view.findViewById(R.id.IntonationPageMainView_songTimeCur);
        _songTimeProgress = (EvProgressView) _view.findViewById(R.id.IntonationPageMainView_songTimeProgress);
    }

    /**
     * Holds one constant, so the default branches below are never taken.
     */
    private enum IntonationViewType {
        FlexiblePointer,
    }

    /**
     * Swaps in a new pitch view of the given type and carries over settings and playback position
     * from the old one, if any.
     */
    private void changeIntonationViewType(IntonationViewType type) {

        IntonationViewBase oldView = _intonationView;

        switch (type) {
            case FlexiblePointer: {
                IntonationViewTypeFlexiblePointer viewTmp = new IntonationViewTypeFlexiblePointer(getContext());
                _intonationView = viewTmp;
                if (oldView != null) {
                    // The 0.6 tolerance position is set only when replacing an existing view, not
                    // on first creation.
                    viewTmp.setPointerTolerancePos(0.6F);
                }
            }
            break;
            default:
                EvLog.assertMsg(getClass().getSimpleName(), "should not reach here");
                break;
        }

        // 拷贝旧视图的设置
        if (oldView != null) {

            // The new view takes the old one's settings; if the old one was running, the new one
            // is started and jumped to the same virtual step so playback continues in place.
            _intonationView.copySettingFrom(oldView);
            if (oldView.isStarted()) {
                _intonationView.start();
                _intonationView.updateToVirtualStep(oldView.getCurVirtualStep());
            }

            // 移除容器内旧的view
            _intonationContainer.removeView(oldView);
        }

        // 更换intonation类型之后，添加新视图
        _intonationContainer.addView(_intonationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private enum KaraokeLyricViewType {
        FlexiblePointer,
    }

    /**
     * Same replacement flow as changeIntonationViewType, for the lyric view.
     */
    private void changeKaraokeLyricViewType(KaraokeLyricViewType type) {
        KaraokeLyricViewBase oldView = _karaokeLyricView;

        switch (type) {
            case FlexiblePointer: {
                KaraokeLyricViewTypeFlexiblePointer viewTmp = new KaraokeLyricViewTypeFlexiblePointer(getContext());
                _karaokeLyricView = viewTmp;
                if (oldView != null) {
                    // As for the pitch view, only a replacement gets the 0.6 tolerance position.
                    viewTmp.setPointerTolerancePos(0.6F);
                }
            }
            break;
            default:
                EvLog.assertMsg(getClass().getSimpleName(), "should not reach here");
                break;
        }

        if (oldView != null) {
            // Settings and, if running, the virtual step are carried over before the old view is
            // detached.
            _karaokeLyricView.copySettingFrom(oldView);
            if (oldView.isStarted()) {
                _karaokeLyricView.start();
                _karaokeLyricView.updateToVirtualStep(oldView.getCurVirtualStep());
            }
            _karaokeLyricContainer.removeView(oldView);
        }
        _karaokeLyricContainer.addView(_karaokeLyricView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Passed to both views as their virtual step before start in every mode.
     */
    private static final long VIRTUAL_STEP_BEFORE_START = 50000;

    private void prepareResource(Context context) {
        // A 6 dp left icon margin, scaled by screen density to pixels and truncated to int.
        _backButton.setIconMargin(new EvMargin((int) (EvUIKit.getScreenDensity() * 6.0f), 0, 0, 0));

        // init
        _songTimeProgress.setProgressBg(context.getResources()
                .getDrawable(R.drawable.intonation_page_play_progress_bg));
        _songTimeProgress.setProgressFg(context.getResources()
                .getDrawable(R.drawable.intonation_page_play_progress_fg));

        // 3 count down
        List<Drawable> countDownImageList = new ArrayList<Drawable>();
        // Four images in this order; the count-down number is taken from the list size, so adding
        // or removing an image changes the count.
        countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_1));
        countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_2));
        countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_3));
        countDownImageList.add(context.getResources().getDrawable(R.drawable.intonation_page_count_down_ready));
        _countDownView.setImageList(countDownImageList);
        _countDownView.setCountDownNum(countDownImageList.size());
    }

    /**
     * Restyles the pitch and lyric views for the current mode; it needs both views to exist, which
     * init and changeOrientation guarantee.
     */
    private void updateGameMode() {
        // get
        IntonationViewBase iv = intonationView();
        KaraokeLyricViewBase kv = karaokeLyricView();

        // check validity
        if (iv == null || kv == null) {
            EvLog.assertMsg(getClass().getSimpleName(), "should not go here");
            return;
        }

        // 通用部分设定
        // - separator
        Paint paint = new Paint();
        paint.setColor(0xff000000);
        paint.setAlpha(255 / 5);
        paint.setStrokeWidth(0.0f);
        iv.setSeparatorLineStyle(paint);

        // update
        if (_gameMode) {
            // game mode

            // - pointer image list
            iv.setPointerImageList(null);
            // - tone dot image
            iv.setToneImage(getContext().getResources().getDrawable(R.drawable.intonation_page_floating_tone_bg),
                    null,
                    null);
            // - pointer line image
            iv.setPointerLineImage(null);

            // - floating pointer list
            iv.setFloatingPointerImageList(new ArrayList<Drawable>());
            iv.getFloatingPointerImageList().add(
                    getContext().getResources().getDrawable(R.drawable.intonation_page_floating_pointer_0));
            iv.getFloatingPointerImageList().add(
                    getContext().getResources().getDrawable(R.drawable.intonation_page_floating_pointer_1));
            // Floating values derive from the 100 gap: tolerance 100 / 20 = 5, both margins 100 /
            // 5 = 20.
            iv.setFloatingPointerUpdateInterval(4);
            // - floating tone dot
            iv.setFloatingToneDotImageGap(100L);
            iv.setFloatingToneDotImageTolerance(iv.getFloatingToneDotImageGap() / 20L);
            iv.setFloatingToneDotImageMargin(iv.getFloatingToneDotImageGap() / 5L, iv.getFloatingToneDotImageGap() / 5L);
            iv.setFloatingToneDotImage(getContext().getResources()
                            .getDrawable(R.drawable.intonation_page_floating_tone_normal),
                    null,
                    getContext().getResources().getDrawable(R.drawable.intonation_page_floating_tone_normal));

            // - padding
            if (iv.getFloatingPointerImageList() != null && !iv.getFloatingPointerImageList().isEmpty()) {
                Drawable image = iv.getFloatingPointerImageList().get(0);

                int marginX = image.getIntrinsicWidth();
                int marginY = image.getIntrinsicHeight() / 2;
                iv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
                kv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
            }
        } else {
            // normal mode

            // - pointer image list
            iv.setPointerImageList(new ArrayList<Drawable>());
            iv.getPointerImageList().add(
                    getContext().getResources().getDrawable(R.drawable.intonation_page_intonation_pointer_0));
            iv.getPointerImageList().add(
                    getContext().getResources().getDrawable(R.drawable.intonation_page_intonation_pointer_1));
            iv.getPointerImageList().add(
                    getContext().getResources().getDrawable(R.drawable.intonation_page_intonation_pointer_2));
            // - tone dot image
            iv.setToneImage(getContext().getResources().getDrawable(R.drawable.intonation_page_intonation_tone_normal),
                    getContext().getResources().getDrawable(R.drawable.intonation_page_intonation_tone_match),
                    null);
            // - pointer line image
            iv.setPointerLineImage(getContext().getResources().getDrawable(
                    R.drawable.intonation_page_intonation_pointer_line));

            // - floating pointer list
            iv.setFloatingPointerImageList(null);
            // - floating tone dot
            iv.setFloatingPointerUpdateInterval(0);
            iv.setFloatingToneDotImageGap(0);
            iv.setFloatingToneDotImageTolerance(0);
            iv.setFloatingToneDotImageMargin(0, 0);
            iv.setFloatingToneDotImage(null, null, null);

            // - padding
            if (iv.getPointerImageList() != null && !iv.getPointerImageList().isEmpty()) {
                Drawable image = iv.getPointerImageList().get(0);

                int marginX = image.getIntrinsicWidth();
                int marginY = image.getIntrinsicHeight() / 2;
                iv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
                kv.setContentMargin(new EvMargin(marginX, marginY, marginX, marginY));
            }
        }
        iv.setVirtualStepBeforeStart(VIRTUAL_STEP_BEFORE_START);
        kv.setVirtualStepBeforeStart(VIRTUAL_STEP_BEFORE_START);

        // Set through the class, so it applies to lyric views of that type in general, not only
        // this page's instance.
        KaraokeLyricViewTypeFlexiblePointer.bUseAnimation = true;

        // update
        iv.updateSetting();
        kv.updateSetting();
    }

    /**
     * Shows the hint items one after another: doInBackground sleeps between items, and each item
     * is added, positioned and animated in onProgressUpdate on the main thread.
     */
    private class _HintViewAsyncShow extends AsyncTask<Object, Object, Object> {
        /**
         * Set from the main thread by hideHintView; it is checked before each item and before any
         * view change.
         */
        public boolean bCancelFlag = false;

        @Override
        protected Object doInBackground(Object... params) {
            // show
            Rect rectLastItem = new Rect();
            // Center of the item just shown; the next item animates in from this point.
            Point aniFrom = new Point();

            // 显示音准指针提示
            if (!bCancelFlag) {
                // The pointer hint is centered over the pitch container and does not animate; its
                // rect is written into rectLastItem during the progress update.
                showItem(_hintView_IntonationPointer, _intonationContainer, EvAlign.Center, null,
                        rectLastItem);
                aniFrom.x = rectLastItem.centerX();
                aniFrom.y = rectLastItem.centerY();
            }
            // 显示积分提示
            if (!bCancelFlag) {
                // The grade hint is aligned left of the score text and slides in from the pointer
                // hint's center.
                showItem(_hintView_Grade, _songScoreTextView, EvAlign.Left, aniFrom, rectLastItem);
                aniFrom.x = rectLastItem.centerX();
                aniFrom.y = rectLastItem.centerY();
            }
            // finish
            finishShow();
            // result
            return null;
        }

        ///////////////////////////////////////////////////
        // sync parameter
        private View _param_lastItem = null;
        /**
         * Hand-off fields: showItem sets them on the worker thread and onProgressUpdate reads them
         * on the main thread.
         */
        private View _param_item = null;
        private View _param_refView = null;
        private int _param_align = 0;
        private Point _param_aniFrom = null;
        private Rect _param_outRectOrNull = null;

        /**
         * Stores the item's parameters, asks for a main-thread update, then holds this item on
         * screen for the per-item delay.
         */
        private void showItem(View item, View refView, int align, Point aniFrom, Rect outRectOrNull) {
            _param_item = item;
            _param_refView = refView;
            _param_align = align;
            _param_aniFrom = aniFrom;
            _param_outRectOrNull = outRectOrNull;

            publishProgress();
            try {
                Thread.sleep(_hintViewDelayTimePerItem);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * A null item makes the next update remove the previous item and add nothing.
         */
        private void finishShow() {
            _param_item = null;
            publishProgress();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // on main thread
            if (!bCancelFlag) {
                // remove last
                if (_param_lastItem != null) {
                    // Each update first removes the previous item, so only one hint is on screen
                    // at a time.
                    _hintViewContainerView.removeView(_param_lastItem);
                }
                _param_lastItem = _param_item;

                // add current item
                if (_param_item != null) {
                    // update
                    _param_item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // The reference rect comes from getViewPosInViewTree against the container, so
                    // the hint is placed in the container's coordinates.
                    Rect rectRef = EvUIKit.getViewPosInViewTree(_param_refView, _hintViewContainerView);
                    Rect rectItem = EvUIKit.calcAlign(_param_align, rectRef,
                            new EvSize(_param_item.getMeasuredWidth(), _param_item.getMeasuredHeight()));
                    // Copies the placed rect back to the caller, which uses its center as the next
                    // item's start point.
                    if (_param_outRectOrNull != null) {
                        _param_outRectOrNull.left = rectItem.left;
                        _param_outRectOrNull.top = rectItem.top;
                        _param_outRectOrNull.right = rectItem.right;
                        _param_outRectOrNull.bottom = rectItem.bottom;
                    }

                    // add to container view
                    _hintViewContainerView.addView(_param_item);

                    // show
                    _param_item.setVisibility(View.VISIBLE);

                    // - set layout
                    FrameLayout.LayoutParams lpTmp = (FrameLayout.LayoutParams) _param_item.getLayoutParams();
                    lpTmp.gravity = Gravity.LEFT | Gravity.TOP;
                    lpTmp.leftMargin = rectItem.left;
                    lpTmp.topMargin = rectItem.top;
                    lpTmp.width = rectItem.width();
                    lpTmp.height = rectItem.height();

                    // - animation
                    if (_param_aniFrom != null) {
                        EvBasicAnimation ani = new EvBasicAnimation();
                        // The start offset is the vector from the item's own center to aniFrom, so
                        // the item slides from the previous hint into place over
                        // _HINTVIEW_ANI_DURATION.
                        ani.translatePixelXFrom = _param_aniFrom.x - rectItem.centerX();
                        ani.translatePixelYFrom = _param_aniFrom.y - rectItem.centerY();
                        ani.setDuration(_HINTVIEW_ANI_DURATION);
                        ani.setViewToAnimate(_param_item);
                        ani.startAnimation();
                    }
                }
            }
        }
    }
}
