/*
 * Shows the match song list with a search box and reacts to model results. Searching, or clearing
 * the box, stores the new key in the shared data, empties the list and asks the model for the
 * first page. The update listener then chooses the empty-state text, refreshes the table and
 * footer, and scrolls to the top after a new query. Error code 11 opens a message box that closes
 * the page through the listener the page set. Add and top operations report back through a second
 * listener.
 */
package com.cynonex.MobileKTV.Match.MatchOnline.MatchSong;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.EvSearchView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.PickSong.CommonSongView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvStringUtil;

/**
 * 比赛曲库View类
 */
public class MatchSongView extends CommonSongView {

    private static final String TAG = MatchSongView.class.getSimpleName();
    /**
     * Set by each search or clear and consumed by the next successful update, so only the first
     * page of a new query jumps back to the top, not later load-more pages.
     */
    private boolean mScrollToTopEnable = false; // 滚动到顶部的标志
    private IOnEventListener mClosePageEventListener = null; // 关闭当前page的事件处理器

    public MatchSongView(Context context, CommonSongModel model, CommonSongData data) {
        super(context, model, data, true);
        // Field initialisers run after super returns and before this body, so both listener fields
        // are already non-null when they are registered here.
        mModel.setUpdateFinishListener(mUpdateFinishListener);
        mModel.setOptFinishListener(mOptFinishListener);

        // 滚动监听处理
        this.mTableView.setOnScrollStateChangedListener(new EvTableView.OnScrollStateChangedListener() {

            @Override
            public void onScrollStateChanged(EvTableView tableView, int scrollState) {

                // Any scroll that is not idle hides the keyboard and drops input focus so the list
                // is not covered while moving.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mSearchView.hideSoftKeyBoard();
                    mSearchView.clearFocusOnInputView();
                }
            }
        });
    }

    /**
     * 设置关闭当前page触发时的的事件处理器
     */
    public void setClosePageEventListener(IOnEventListener eventListener) {
        this.mClosePageEventListener = eventListener;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected int getTableViewReuseId() {
        // The reuse id comes from the class object, so every MatchSongView instance shares it.
        return MatchSongView.class.hashCode();
    }

    @Override
    protected void initSearchViewListener() {
        // 设置搜索监听
        mSearchView.setOnClickSearchBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 搜索按钮点击
                ((MatchSongData) mData).setSearchKey(mSearchView.getSearchText()); // 保存要搜索的内容
                // Emptying the list before the request makes old results vanish at once. It also
                // means a failure on this request sees size zero and is treated as an update error
                // rather than a load-more error.
                mData.datas.clear(); // 清空数据列表
                mTableView.reloadData();
                mScrollToTopEnable = true;
                showLoadNoticeView(true);
                mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest); // 搜索数据
            }
        });

        mSearchView.setDataListener(new EvSearchView.IOnInputDataListener() {

            @Override
            public void onTextChange() {

            }

            @Override
            public void onTextEmpty() {
                // 输入框为空时，主动通知model
                ((MatchSongData) mData).setSearchKey(null);
                mData.datas.clear();
                mTableView.reloadData();
                mScrollToTopEnable = true;
                showLoadNoticeView(true);
                mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);
            }
        });
    }

    /**
     * 刷新页面方法UI更新完成的监听
     */
    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {

        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object param) {
            hideHintView(); // 完成出来后，hint view要去掉

            // 根据结果更新页面
            if (resultType == CustomListeners.ModelResultType.Result_Success) {
                // 搜索内容为空时的提示
                if (EvStringUtil.isEmpty(((MatchSongData) mData).getSearchKey())) {
                    resetNoticeView(mContextReference.get().getResources()
                            .getString(R.string.em_result_nothing), false);
                }
                // 搜索结果非空，但未找到曲目的情况
                else if (mData.size() == 0) {
                    resetNoticeView(mContextReference.get().getResources()
                            .getString(R.string.em_result_none_match_song_search), false);
                }

                // 更新数据为空标志
                if (mData.size() == 0) {
                    mNeedToShowNoticeView = true;
                    showNoticeView(true, false);
                } else {
                    showNoticeView(false);
                }
                mTableView.reloadData();

                // The footer shows no more data once the data reports it is finished; otherwise it
                // returns to its loaded state for the next page.
                if (mData.isFinished()) {
                    mTableView.footerNotifyLoadNoMoreData();
                } else {
                    mTableView.footerNotifyLoadFinish();
                }
                if (mScrollToTopEnable) {
                    mScrollToTopEnable = false;
                    mTableView.scrollItemToPosition(0, 0, mTableView.getTop());
                }
            }
            // 非成功状态，更新UI
            else {
                CommonSongModel.SongModelResultData tmpData = null;
                if (param != null && param instanceof CommonSongModel.SongModelResultData) {
                    tmpData = (CommonSongModel.SongModelResultData) param;
                }
                if (tmpData != null) {
                    EvToast.show(mContextReference.get(), tmpData.errorMsg); // toast错误提示
                    // Code 11 skips the list error states entirely: the early return leaves footer
                    // and notice view as they are, and confirming closes the page, or only hides
                    // the box if no close listener was set.
                    if (tmpData.errorCode == 11) {
                        final AppMessageBox msgBox = new AppMessageBox(mContextReference.get());
                        msgBox.setTitleText("提示");
                        msgBox.setContentText("很抱歉，您当前所在的场所不支持该比赛");
                        msgBox.addButton("我知道了", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                msgBox.hide();
                                if (mClosePageEventListener != null) {
                                    mClosePageEventListener.onEvent(null);
                                }
                            }
                        });

                        msgBox.setAniShow(null);
                        msgBox.setAniHide(null);
                        msgBox.show();
                        return;
                    }
                }

                // Load More数据时出错的情况
                if (mData.size() > 0) {
                    // 把footer改成load failed状态
                    mTableView.footerNotifyLoadFailed();
                }
                // Update数据时出错的情况
                else {
                    mNeedToShowNoticeView = true;
                    resetNoticeView(mContextReference.get().getResources()
                            .getString(R.string.em_network_error), true);
                    showNoticeView(true, false);
                    mTableView.footerNotifyLoadFinish();
                }
            }
        }
    };

    /**
     * 操作时完成页面UI更新的监听
     */
    protected CustomListeners.IOptFinishListener mOptFinishListener = new CustomListeners.IOptFinishListener() {

        @Override
        public void onFinish(CustomListeners.ModelResultType resultType, Object param) {
            // Results without SongModelResultData are ignored, failures included.
            if (param != null && param instanceof CommonSongModel.SongModelResultData) {
                showNoticeView(false);
                CommonSongModel.SongModelResultData data = (CommonSongModel.SongModelResultData) param;
                boolean isSucceed = false;
                if (resultType == CustomListeners.ModelResultType.Result_Success) {
                    isSucceed = true;
                }
                switch (data.optType) {
                    // Add and top share one branch: both call onSongPlayEvent on success, but only
                    // an add raises the selected count. On failure a null message shows no toast,
                    // and other operation types do nothing.
                    case Opt_AddSong: // 已点操作的响应
                    case Opt_TopSong: // 置顶操作的响应
                        if (isSucceed) {
                            if (data.optType == CommonSongModel.SongListOptType.Opt_AddSong) {
                                // 更新已点个数
                                StbSyncUtil.increaseSelectedNum();
                            }
                            onSongPlayEvent();
                        } else {
                            // 失败的情况下显示服务器返回的错误信息
                            if (data.errorMsg != null) {
                                EvToast.show(mContextReference.get(), data.errorMsg);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };
}
