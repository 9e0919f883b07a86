/*
 * Draws one singer's song list with a header of the singer's round icon and name, under a top bar
 * of its own that starts transparent. Scroll events compare the header name's screen position with
 * the table's top: while the name sits below that top it stays white and the bar stays clear;
 * otherwise the name turns transparent and the bar shows the singer name on a background. The
 * model's update and operation callbacks refresh the table, notice view and footer, and a
 * selected-song counter on the bar follows StbSyncUtil, listened to between resume and pause.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerSong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.PickSong.CommonSongView;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.List;

/**
 * 歌手歌曲VIEW
 * 
 * 
 */

@SuppressLint("InflateParams")
public class SingerSongView extends CommonSongView
{
    private final static String TAG = SingerSongView.class.getSimpleName();

    private LinearLayout mSingerSongListHeaderLayout = null;
    private EvImageView mSingerSongListHeaderIconView = null;
    private TextView mSingerSongListHeaderNameView = null;

    private IOnEventListener mOnClosePageListener = null;
    private IOnEventListener mJumpToSelectSongPageListener = null;

    /**
     * Set when the table's visible items change and cleared by the next scroll event, which then
     * treats the header as scrolled past.
     */
    private boolean mTableViewVisibleItemChanged = false;

    /**
     * Records which header state is shown so the scroll handler restyles views only when the state
     * flips; starts true to match the transparent bar.
     */
    private boolean mIsNameViewVisible = true;

    private KTVAppTopView mAppTopView = null;
    private CustomTitleSubView mCustomTopRightView = null;

    private EvButton mTitleBtn = null;
    /**
     * Holds the singer name while the collapsed bar shows it, and null while the header name is
     * visible.
     */
    private String mTitle = null;

    public SingerSongView(Context context, CommonSongModel model, CommonSongData data)
    {
        super(context, model, data);

        // Points the model's update and operation callbacks at this view's handlers.
        mModel.setUpdateFinishListener(mUpdateFinishListener);
        mModel.setOptFinishListener(mOptFinishListener);

        // The scroll listener drives the header fade; the visible-item flag lets it switch state
        // on a row change even when the measured gap alone would not.
        mTableView.setOnScrollTableViewListener(mInnerScrollListener);
        mTableView.setOnVisibleItemChangedListener(new EvTableView.OnVisibleItemChangedListener()
        {
            @Override
            public void onVisibleItemChanged(EvTableView view)
            {
                mTableViewVisibleItemChanged = true;
            }
        });
        View headView = new View(context);
        headView.setBackgroundResource(R.drawable.title_bg);
        // A one-pixel-high strip with the title background, spanning the table's width, is added
        // to the table.
        mTableView.addView(headView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));

        // Runs after the base constructor, which supplies mContentView for the bar to be added to.
        initCustomTopView(context);
    }

    private void initCustomTopView(Context context)
    {
        // The left button reports to mOnClosePageListener, the centre button becomes mTitleBtn,
        // and the stock right button is hidden in favour of the selected-songs entry.
        mAppTopView = new KTVAppTopView(context);

        mTitleBtn = mAppTopView.getCenterButton();

        mAppTopView.getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClosePageListener != null)
                {
                    mOnClosePageListener.onEvent(null);
                }
            }
        });

        mAppTopView.setBackgroundColor(Color.TRANSPARENT);

        // The bar is the page title height, the same amount the header is padded by, so the header
        // content starts just below it.
        mContentView.addView(mAppTopView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KTVTool.getPageTitleHeight(context)));

        mCustomTopRightView = PickSongUtil.createCustomSelectedEntryView(context);
        mCustomTopRightView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (SingerSongView.this.mJumpToSelectSongPageListener != null)
                    SingerSongView.this.mJumpToSelectSongPageListener.onEvent(null);
            }
        });

        mAppTopView.getRightButton().setVisibility(View.GONE);
        mAppTopView.setCustomRightItem(mCustomTopRightView);

        mCustomTopRightView.setVisibility(View.VISIBLE);

        // Shows the current selected count at once, before any resume or sync event arrives.
        showSelectedNum();

    }

    private void showSelectedNum()
    {
        // Writes StbSyncUtil's selected count to the entry's upper text, falling back to "0" when
        // the count is empty.
        String number = StbSyncUtil.getSelectedNum();

        if (!EvStringUtil.isEmpty(number))
        {
            mCustomTopRightView.getUpTextView().setText(number);
        }
        else
        {
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }

    @Override
    protected void doOnResume()
    {
        super.doOnResume();

        // The stored count is used only when a room is bound and no demo is showing; otherwise the
        // counter reads "0".
        boolean isBinded = EvAppState.getInstance().getStbState().isBindRoom()
                && !EvAppState.getInstance().getStbState().isDemoShowing();

        mCustomTopRightView.setVisibility(View.VISIBLE);

        if (isBinded)
        {

            showSelectedNum();
        }
        else
        {

            mCustomTopRightView.getUpTextView().setText("0");
        }

        // Listens for sync data only while resumed; doOnPause removes this same listener object.
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);
    }

    @Override
    protected void doOnPause()
    {

        // Unregisters before the base class pauses, pairing with the registration in doOnResume.
        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);

        super.doOnPause();
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected int getTableViewReuseId()
    {
        // Uses the class object's hash code, so the reuse id is the same for every instance of
        // this view.
        return SingerSongView.class.hashCode();
    }

    public void setJumpToSelectSongPageListener(IOnEventListener listener)
    {
        // Called with null when the selected-songs entry is tapped; while unset, taps do nothing.
        mJumpToSelectSongPageListener = listener;
    }

    public void setOnClosePageListener(IOnEventListener listener)
    {
        // Called with null when the bar's left button is tapped; while unset, taps do nothing.
        mOnClosePageListener = listener;
    }

    private void initSingerSongListHeaderView()
    {
        // Inflates the header only on the first call and reuses it afterwards; the top padding of
        // one title height keeps the icon clear of the overlaid bar.
        if (mSingerSongListHeaderLayout == null)
        {
            mSingerSongListHeaderLayout = (LinearLayout) View.inflate(mContextReference.get(), R.layout.singer_song_header, null);
            mSingerSongListHeaderLayout.setPadding(0, KTVTool.getPageTitleHeight(mContextReference.get()), 0, 0);

            mSingerSongListHeaderIconView = (EvImageView) mSingerSongListHeaderLayout.findViewById(R.id.singer_icon);
            mSingerSongListHeaderNameView = (TextView) mSingerSongListHeaderLayout.findViewById(R.id.singer_name);

            ((LinearLayout.LayoutParams) mSingerSongListHeaderNameView.getLayoutParams()).height = KTVTool
                    .getPageTitleHeight(mContextReference.get());
        }
    }

    @Override
    protected View getTableViewHeaderView()
    {
        // Called by the base view for the table header; the icon and name are applied again from
        // the data on every call.
        this.initSingerSongListHeaderView();
        this.setHeaderUrlImage((((SingerSongData) this.mData).getSingerIconUrl()), mSingerSongListHeaderIconView);
        mSingerSongListHeaderNameView.setText((((SingerSongData) this.mData).getSingerName()));
        mSingerSongListHeaderNameView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams noticeParams = (LinearLayout.LayoutParams) mNoticeTopView.getLayoutParams();
        // Pushes the notice area down by 170 dp plus the title height so an empty or error notice
        // appears below the header; at density 2.0 and a 96 px title this is 340 + 96 = 436 px.
        noticeParams.height = (int) (170.0f * EvUIKit.getScreenDensity()) + KTVTool.getPageTitleHeight(mContextReference.get());
        mNoticeTopView.setVisibility(View.VISIBLE);
        return this.mSingerSongListHeaderLayout;
    }

    private void setHeaderUrlImage(String url, final ImageView view)
    {
        // The view's tag holds the URL last requested for it; a pending load for a different URL
        // is cancelled before the tag is replaced.
        String tag = (String) view.getTag();
        if (tag != null)
        {
            if (!tag.equals(url))
            {
                EvImageLoader.getInstance().CancelImageLoad(tag);
            }
        }
        view.setTag(url);
        ImageLoadParam data = new ImageLoadParam();
        data.url = url;
        data.mRoundEnable = true;
        data.mUsingSoftRef = true;
        data.listener = new IOnImageLoadListener()
        {

            @Override
            public void onLoad(ImageLoadResult r)
            {
                // A load can finish after a newer URL was requested; comparing the tag with this
                // call's url drops such stale images, and a view that is not visible is left as
                // is.
                if (r != null && r.status == ImageLoadStatus.ImageLoadStatus_Success)
                {
                    if (view.getVisibility() == View.VISIBLE)
                    {

                        String tag = (String) view.getTag();
                        String cur = url;

                        if (!cur.equals(tag))
                        {
                            EvLog.i(getTag(), "saved=" + tag + ",cur=" + cur);
                            return;
                        }

                        view.setImageBitmap(r.bitmap);
                    }

                }
            }
        };

        // The URL is recorded with the base view before the loader starts.
        this.addLoadUrl(url);

        EvImageLoader.getInstance().DisplayImage(data);
    }

    protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener()
    {

        @Override
        public void onFinish(CustomListeners.ModelResultType type, Object data)
        {
            // Handles the end of each page request from the model.
            hideHintView();
            if (type == CustomListeners.ModelResultType.Result_Success)
            {
                // On success the notice text is reset to the empty-result message, and the notice
                // is shown only when no songs are held.
                resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_nothing), false);

                if (mData.size() == 0)
                {
                    mNeedToShowNoticeView = true;
                    showNoticeView(true, false);
                }
                else
                {
                    showNoticeView(false);
                }
                mTableView.reloadData();
                // The footer reports no more data once the data says it is finished; otherwise it
                // is left ready for the next page.
                if (mData.isFinished())
                {
                    mTableView.footerNotifyLoadNoMoreData();
                }
                else
                {
                    mTableView.footerNotifyLoadFinish();
                }
                // After any graded song has been seen the not-graded usage view is shown; this
                // handler only ever passes true.
                if (mData.isGradedSongExist)
                {
                    showNotGradedUsageView(true);
                }
            }
            else
            {
                // On failure the error text is toasted; with no songs held, the list gives way to
                // a network-error notice, otherwise only the footer shows a failed load and the
                // loaded rows stay.
                String errorMsg = null;
                if (data != null && data instanceof String)
                {
                    errorMsg = (String) data;
                }
                EvToast.show(mContextReference.get(), errorMsg);
                if (mData.size() <= 0)
                {
                    mNeedToShowNoticeView = true;
                    resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
                    showNoticeView(true, false);
                    mTableView.footerNotifyLoadFinish();
                }
                else
                {
                    mTableView.footerNotifyLoadFailed();
                }
            }
        }
    };

    protected CustomListeners.IOptFinishListener mOptFinishListener = new CustomListeners.IOptFinishListener()
    {

        @Override
        public void onFinish(CustomListeners.ModelResultType type, Object data)
        {

            // Only SongModelResultData payloads are handled; anything else returns before the
            // notice view is touched.
            if (data == null || !(data instanceof CommonSongModel.SongModelResultData))
            {
                return;
            }
            showNoticeView(false);
            CommonSongModel.SongModelResultData result = (CommonSongModel.SongModelResultData) data;
            boolean success = type == CustomListeners.ModelResultType.Result_Success;
            switch (result.optType)
            {
            // Add and top both toast an error on failure, but only a successful add raises the
            // selected count.
            case Opt_AddSong:
            case Opt_TopSong:
                if (success)
                {
                    // 点歌成功时更新已点数量
                    if (result.optType == CommonSongModel.SongListOptType.Opt_AddSong)
                    {
                        StbSyncUtil.increaseSelectedNum();
                    }
                }
                else
                {
                    if (result.errorMsg != null)
                    {
                        EvToast.show(mContextReference.get(), result.errorMsg);
                    }
                }
                break;
            // Collect results toast any error message, whether or not the collect succeeded.
            case Opt_CollectSong_Add:
                if (data != null)
                {
                    if (result.errorMsg != null)
                    {
                        EvToast.show(mContextReference.get(), result.errorMsg);
                    }
                }
                break;
            default:
                break;
            }

        }
    };

    private EvTableView.OnScrollTableViewListener mInnerScrollListener = new EvTableView.OnScrollTableViewListener()
    {

        @Override
        public void onScroll(EvTableView tableView)
        {
            // Does nothing until getTableViewHeaderView has built the header.
            if (mSingerSongListHeaderNameView != null)
            {
                Rect nameviewRect = EvUIKit.getViewPos(mSingerSongListHeaderNameView);
                int nameviewTop = nameviewRect.top;
                EvLog.i("nameviewTop=" + nameviewTop);

                Rect tableViewRect = EvUIKit.getViewPos(mTableView);
                int tableViewTop = tableViewRect.top;
                EvLog.i("tableViewTop=" + tableViewTop);

                // gap is how far the name sits below the table's top edge in screen pixels; a name
                // top of 500 and a table top of 200 gives 300, so the name still counts as
                // visible.
                int gap = nameviewTop - tableViewTop;

                // After a visible-item change, a first visible row of index 0 or more forces gap
                // to -1, so that scroll switches the bar to its collapsed state.
                if (mTableViewVisibleItemChanged)
                {
                    mTableViewVisibleItemChanged = false;

                    List<EvTableView.IndexPath> visibleItem = mTableView.getVisibleItem();

                    if (visibleItem != null && visibleItem.size() > 0)
                    {
                        EvLog.i(TAG, "first row=" + visibleItem.get(0).row);

                        if (visibleItem.get(0).row >= 0)
                            gap = -1;
                    }
                }

                EvLog.i(TAG, "gap=" + gap);

                // A positive gap restores the expanded state with a white name, empty title and
                // transparent bar; otherwise the name goes transparent and the bar shows the
                // singer name over the title background.
                if (gap > 0)
                {
                    if (!mIsNameViewVisible)
                    {
                        mIsNameViewVisible = true;
                        mSingerSongListHeaderNameView.setTextColor(Color.WHITE);
                        mTitle = null;
                        mTitleBtn.setText(mTitle);
                        mAppTopView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                else
                {
                    if (mIsNameViewVisible)
                    {
                        mIsNameViewVisible = false;
                        mSingerSongListHeaderNameView.setTextColor(Color.TRANSPARENT);
                        mTitle = ((SingerSongData) mData).getSingerName();
                        mTitleBtn.setText(mTitle);
                        mAppTopView.setBackgroundResource(R.drawable.title_bg);
                    }
                }
            }
        }
    };

    protected IOnEventListener mIOnStbDataChangedListener = new IOnEventListener()
    {

        @Override
        public void onEvent(Object data)
        {
            // Ignores null and any payload that is not StbSyncUtil.StbData.
            if (data == null)
                return;

            if (!(data instanceof StbSyncUtil.StbData))
                return;

            StbSyncUtil.StbData stbData = (StbSyncUtil.StbData) data;

            EvLog.i(TAG, stbData.selectedNum);

            // Shows the pushed selected count, or "0" when it is empty, the same rule
            // showSelectedNum uses.
            if (!EvStringUtil.isEmpty(stbData.selectedNum))
            {
                mCustomTopRightView.getUpTextView().setText((stbData.selectedNum));
            }
            else
            {
                mCustomTopRightView.getUpTextView().setText(("0"));
            }
        }
    };
}
