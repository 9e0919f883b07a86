/*
 * Hosts a three-tab page whose tabs show a song-picking view, a downloaded-song list and a
 * recordings list, with exactly one of them active at a time. onCreate builds the tab view and all
 * three sub-views, then selects tab 0 without refreshing it. The later onResume refreshes
 * whichever view is active. Tab changes pause the old view and resume the new one through
 * switchViewer. All three sub-views share one hint listener, so any of them can show or hide the
 * page's processing hint, but showing only works while the page is enabled.
 */
package com.cynonex.MobileKTV.KTVmeRoom;

import android.content.Context;
import android.view.View;

import com.cynonex.CommonUI.EvTabView;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.KTVmeRoom.LocalView.DownloadedSongView;
import com.cynonex.MobileKTV.KTVmeRoom.LocalView.LocalRecordView;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.view.CommonListPageView;

public class KTVmeRoomPage extends AppPage {
    @SuppressWarnings("unused")
    private static final String TAG = KTVmeRoomPage.class.getSimpleName();

    /**
     * Adds nothing of its own; it only passes the tab index to AppPageParam.
     */
    public static class KTVmeRoomPageParam extends AppPageParam {
        public KTVmeRoomPageParam(int tabIndex) {
            super(tabIndex);
        }
    }

    /**
     * These indices are at once the adapter positions, the switch cases and the getCount range, so
     * they must stay 0, 1 and 2.
     */
    private static final int VIEW_TAB_MAIN_SONG_VIEWER = 0;
    private static final int VIEW_TAB_LOCAL_SONG_VIEWER = 1;
    private static final int VIEW_TAB_LOCAL_RECORD_VIEWER = 2;

    /**
     * True from onResume until onPause. showHintView refuses while it is false, so a sub-view
     * still loading after a pause cannot pop up the hint.
     */
    private boolean m_isPageEnable = true;

    private int m_curViewerTab = VIEW_TAB_MAIN_SONG_VIEWER;

    /**
     * Holds the currently active sub-view and is null until the first switch. onResume and onPause
     * forward only to this view.
     */
    private CommonListPageView m_pageView = null;

    private MainSongPageView m_mainSongView = null;
    private DownloadedSongView m_downloadedSongView = null;
    private LocalRecordView m_localRecordView = null;

    private EvTabView tabView = null;

    @Override
    public void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        initPageViews(getContext());
    }

    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);

        // Re-enabled before the active view resumes, so a hint requested during that resume is
        // allowed.
        m_isPageEnable = true;

        if (null != m_pageView) {
            m_pageView.onResume(true);
        }
    }

    @Override
    protected void onPause(PauseReason reason) {
        // The hint is removed first so it does not stay over the page while it is paused.
        hideHintView();

        if (null != m_pageView) {
            m_pageView.onPause();
        }

        m_isPageEnable = false;

        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        hideHintView();

        // The active reference is dropped, then each sub-view is destroyed once and nulled, so a
        // repeated destroy skips it.
        m_pageView = null;
        if (m_mainSongView != null) {
            m_mainSongView.onDestory();
            m_mainSongView = null;
        }

        if (m_downloadedSongView != null) {
            m_downloadedSongView.onDestory();
            m_downloadedSongView = null;
        }

        if (m_localRecordView != null) {
            m_localRecordView.onDestory();
            m_localRecordView = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Shared by all three sub-views. isShow routes to showHintView or hideHintView, and the return
     * value tells whether anything was shown or hidden.
     */
    private CustomListeners.IShowHintViewListener mOnShowHintViewListener = new CustomListeners.IShowHintViewListener() {

        @Override
        public boolean onShow(boolean isShow, String text) {
            return isShow ? showHintView(text) : hideHintView();
        }

    };

    private boolean showHintView(String text) {
        if (!m_isPageEnable) {
            return false;
        }

        showProcessingHintView(text);

        return true;
    }

    private boolean hideHintView() {
        // Returns false after destroy or when no hint is up, so the calls from both onPause and
        // onDestroy do nothing on the second pass.
        if (isDestoryed() || !isProcessingHintViewShowing()) {
            return false;
        }

        hideProcessingHintView();

        return true;
    }

    private void initPageViews(Context context) {
        this.setTopViewVisible(false);

        tabView = new EvTabView(context);
        tabView.setItemButtonTextSize(EvStyleCommon.defaultStyle().textSizeNormal);

        tabView.setOnTabItemChangeListener(new EvTabView.OnTabItemChangeListener() {

            @Override
            public void onTabSelected(int index) {
            }

            // Switching happens only when selection completes, with refresh on, so the newly
            // chosen tab reloads its data.
            @Override
            public void onTabSelectedComplete(int index) {
                switchViewer(index, true);
            }
        });

        tabView.getTopLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KTVmeRoomPage.this.finish();
            }
        });

        setContentView(tabView);

        // 初始化3个界面
        m_mainSongView = new MainSongPageView(this);
        // The sub-views must exist before setAdapter, because the adapter reads their content
        // views by position.
        m_downloadedSongView = new DownloadedSongView(this);
        m_localRecordView = new LocalRecordView(this);

        tabView.setAdapter(new EvTabView.TabAdapter() {

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public View getTabItemView(int position) {
                View view = null;
                // Any position outside 0..2 yields a null view.
                switch (position) {
                case VIEW_TAB_MAIN_SONG_VIEWER:
                    view = m_mainSongView.getContentView();
                    break;
                case VIEW_TAB_LOCAL_SONG_VIEWER:
                    view = m_downloadedSongView.getContentView();
                    break;
                case VIEW_TAB_LOCAL_RECORD_VIEWER:
                    view = m_localRecordView.getContentView();
                    break;
                default:
                    break;
                }
                return view;
            }

            @Override
            public String getTabTitle(int index) {
                String title = null;
                switch (index) {
                case VIEW_TAB_MAIN_SONG_VIEWER:
                    title = "点歌";
                    break;
                case VIEW_TAB_LOCAL_SONG_VIEWER:
                    title = "已点";
                    break;
                case VIEW_TAB_LOCAL_RECORD_VIEWER:
                    title = "作品";
                    break;
                default:
                    break;
                }
                return title;
            }
        });

        m_mainSongView.setIOnShowHintViewListener(mOnShowHintViewListener);
        m_downloadedSongView.setIOnShowHintViewListener(mOnShowHintViewListener);
        m_localRecordView.setIOnShowHintViewListener(mOnShowHintViewListener);

        // 隐藏nav底部边栏
        this.setBottomViewVisible(false);

        // 切换到主点歌界面
        switchViewer(VIEW_TAB_MAIN_SONG_VIEWER, false);
    }

    /**
     * Pauses the current view before choosing a new one. For an unknown index it returns false
     * without changing m_curViewerTab or m_pageView.
     */
    private boolean switchPageViewer(int viewTabIndex) {
        if (null != m_pageView) {
            m_pageView.onPause();
        }

        switch (viewTabIndex) {
        case VIEW_TAB_MAIN_SONG_VIEWER:
            m_curViewerTab = viewTabIndex;
            m_pageView = m_mainSongView;
            break;
        case VIEW_TAB_LOCAL_SONG_VIEWER:
            m_curViewerTab = viewTabIndex;
            m_pageView = m_downloadedSongView;
            break;
        case VIEW_TAB_LOCAL_RECORD_VIEWER:
            m_curViewerTab = viewTabIndex;
            m_pageView = m_localRecordView;
            break;
        default:
            return false;
        }

        EvLog.i(TAG, "m_curViewerTab=" + m_curViewerTab);

        return true;
    }

    /**
     * At init refresh is false because onResume resumes the view afterwards. For example,
     * switchViewer(1, true) pauses the main view, makes the downloaded view active and calls its
     * onResume(true).
     */
    private void switchViewer(int viewTabIndex, boolean refreshEnable) {
        if (switchPageViewer(viewTabIndex) && refreshEnable) {
            m_pageView.onResume(true);
        }
    }

}
