/*
 * Shows a paged list of ranking categories from the data service, each row with a title, subtitle,
 * picture and up to three song and singer lines; tapping a row opens that category's song page.
 * onResume registers a data listener and a set-top-box listener, which onPause removes, and on the
 * first entry it requests the first page. Pulling down re-requests from position 1 and replaces
 * the list, while pulling up asks for the rows after those already held. Responses reach
 * mDataListener, which filters the records into mRankList, sets the pull mode and notifies the
 * adapter. The adapter then binds each row through initListItem and initRankPic, which reuse
 * decoded pictures from mBitmapCache.
 */
package com.cynonex.MobileKTV.PickSong.Rank;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongPage;
import com.cynonex.MobileKTV.PickSong.CustomTitleSubView;
import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.PickSong.Rank.RankSong.RankSongPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.SelectedSongPage;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.view.RemoteControlAppPage;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.BitmapCache;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankTypePage extends RemoteControlAppPage
{
    /**
     * Used as the log tag and also sent as the request's exMsg.
     */
    private static final String TAG = RankTypePage.class.getSimpleName();
    
    /**
     * Sent as requestnum; a response with fewer records than this is treated as the last page,
     * which turns pull-up loading off.
     */
    private static final int REQUEST_NUM = 20;
    
    private PullToRefreshListView mRefreshListView;
    private BaseAdapter mAdapter;
    private IDataListener mDataListener;
    /**
     * Created in initTopViewRightBtn during onCreate, so onResume and the set-top-box listener can
     * use it without a null check.
     */
    private CustomTitleSubView mCustomTopRightView = null;
    /**
     * Replaced on each successful response; initRankPic appends "?fileid=" and the row's "fid" to
     * it to build picture URLs.
     */
    private String mPicUrlHead;
    
    /**
     * Backs the adapter count, row binding and click lookup; each kept map's "songs" value splits
     * into at least three parts on ';'.
     */
    private List<Map<String, String>> mRankList = new ArrayList<Map<String,String>>();
    
    /**
     * Keyed by picture URL so rebound rows can reuse decoded bitmaps; everything in it is recycled
     * in onDestroy.
     */
    private BitmapCache mBitmapCache = new BitmapCache();
    
    /**
     * When true, initListItem starts no picture load and only marks the previous URL as not
     * displayed.
     */
    private boolean mBusy = false;
    
    /**
     * Limits the automatic first request to the first onResume; later resumes keep the list
     * already loaded.
     */
    private boolean mIsFirstIn = true;
    private TextView mNoticeLabel = null;
    private View mNoticeRefreshView = null;
    
    @Override
    protected String getTitleText()
    {
        return "排行榜";
    }
    
    @Override
    protected String getPageName() {
        return "排行榜";
    }
    
    /**
     * The instanceof check also rejects null, so other payloads are ignored; a null or empty count
     * is shown as "0".
     */
    private IOnEventListener mIOnStbDataChangedListener = new IOnEventListener()
    {
        public void onEvent(Object arg)
        {
            if (arg != null && arg instanceof StbSyncUtil.StbData)
            {
                StbSyncUtil.StbData data = (StbSyncUtil.StbData)arg;
                EvLog.i(TAG, data.selectedNum);
                if (!EvStringUtil.isEmpty(data.selectedNum))
                {
                    mCustomTopRightView.getUpTextView().setText(data.selectedNum);
                }
                else
                {
                    mCustomTopRightView.getUpTextView().setText("0");
                }
            }
        }
    };
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase pageParam)
    {
        super.onCreate(pageParam);
        
        // The layout must be set first, because the two init methods that follow look up views in
        // it.
        setContentView(R.layout.page_rank_type);
        
        initTopViewRightBtn();
        
        initListView();
        
        initDataListener();
        
        setBottomViewVisible(true, false);
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);

        // The stored count is shown only when bound to a room and no demo is showing; otherwise
        // the label is reset to "0".
        boolean isBinded = false;
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()){
            isBinded = true;
        }
        // initTopViewRightBtn leaves the view INVISIBLE, so it is revealed here on every resume.
        mCustomTopRightView.setVisibility(View.VISIBLE);
        if (isBinded) {
            showSelectedNum();
        } else {
            mCustomTopRightView.getUpTextView().setText("0");
        }
        // Registered on every resume and paired with the removal in onPause, so updates only
        // arrive while the page is in front.
        StbSyncUtil.addOnNewDataChangedListener(mIOnStbDataChangedListener);
        
        // Subscribes mDataListener to "D328" responses; the listener checks mMsgID again before it
        // handles a packet.
        DataProxy.getInstance().addDataEventListener(mDataListener, "D328");
        
        if (mIsFirstIn) {
            mIsFirstIn = false;
            // The loading hint is hidden by the listener when the first data event arrives.
            showProcessingHintView(getContext().getResources().getString(R.string.loading));
            // Passes false, so the first load uses the one-day cache and startPos is
            // mRankList.size() + 1, which is 1 while the list is empty.
            requestRankData(false);
        }
    }
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        // Both listeners are removed before super, mirroring their registration in onResume.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        StbSyncUtil.removeOnNewDataChangedListener(mIOnStbDataChangedListener);
        super.onPause(reason);
    }
    
    @Override
    protected void onDestroy()
    {
        mBitmapCache.recycleAllBitmaps();
        super.onDestroy();
    }

    private void initDataListener() {
        mDataListener = new IDataListener()
        {
            @Override
            public void onDataEvent(int nErrorCode, ResultPacket recvInfo)
            {
                // The hint is hidden for any incoming event, before the message ID is checked.
                if(isProcessingHintViewShowing() && !isDestoryed()) {
                    hideProcessingHintView();
                }
                if ("D328".equals(recvInfo.mMsgID))
                {
                    // Stops the pull indicator on both success and failure.
                    mRefreshListView.onRefreshComplete();
                    // Carries the isRefresh flag that requestRankData stored in mUserInfo; it
                    // decides between replacing and appending.
                    boolean isRefresh = (Boolean)recvInfo.mUserInfo;
                    if (nErrorCode != 0){
                        EvToast.show(getContext(), recvInfo.mErrorMsg);
                        // The retry view is shown for failed refreshes or when nothing is held yet;
                        // a failed page-append otherwise just toasts and keeps the current list.
                        if (isRefresh || mRankList.size() == 0) {
                            resetErrorRefreshView(R.string.em_network_error, true);
                        }
                    } else {
                        mPicUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                        List<Map<String, String>> recordList = recvInfo.mXmlInfo.getRecordList();
                        // Uses the raw record count, before filtering: with REQUEST_NUM 20, 13
                        // records switch to pull-down only, while 20 records keep both directions.
                        if (recordList.size() < REQUEST_NUM){
                            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        
                        if (isRefresh) {
                            // Only a refresh clears the list; a page loaded by pull-up is appended
                            // after the existing rows.
                            mRankList.clear();
                        }
                        
                        int len = recordList.size();
                        for (int i = 0; i < len; i++){
                            Map<String, String> temps = recordList.get(i);
                            String songs = temps.get("songs");
                            if (songs != null) {
                                String[] tempSongArr = songs.split(";");
                                // split drops trailing empty parts, so "a;b;" yields 2 parts and
                                // is skipped, while "a;b;c;d" yields 4 and is kept.
                                if (tempSongArr.length >= 3) {
                                    mRankList.add(temps);
                                }
                            }
                        }
                        
                        if (mRankList.size() == 0) {
                            // This notice has no retry button; as the list's empty view it only
                            // appears while the adapter has no rows.
                            resetErrorRefreshView(R.string.em_result_nothing, false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }
    
    private void initListView() {
        mRefreshListView = (PullToRefreshListView)findViewById(R.id.refresh_list_view);
        // Divider and cache hint are set on the inner ListView that the pull-to-refresh wrapper
        // holds.
        ListView listView = mRefreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        
        // Starts with both pull directions; each successful response may narrow this to pull-down
        // only.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        initAdapter();
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down reloads from position 1.
                requestRankData(true);
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-up asks for the page after the rows already held.
                requestRankData(false);
            }
        });
        
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions include any header views of the inner ListView, so their count is
                // subtracted to get the mRankList index.
                int index = position - mRefreshListView.getRefreshableView().getHeaderViewsCount();
                Map<String, String> rank = mRankList.get(index);

                CommonSongPage.CommonSongPageParam param = new CommonSongPage.CommonSongPageParam(getTabIndex());
                // The category's "id", "typecode" and "s" (also used as the row's main title) are
                // passed on to the song page.
                param.typeId = rank.get("id");
                param.typeCode = rank.get("typecode");
                param.title = rank.get("s");
                param.withBottom = true;
                getOwnerController().requestCreate(RankSongPage.class, param);
            }
        });
    }
    
    private void initTopViewRightBtn() {
        mCustomTopRightView = PickSongUtil.createCustomSelectedEntryView(getContext());

        mCustomTopRightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getOwnerController().requestCreate(SelectedSongPage.class, new AppPage.AppPageParam(getTabIndex()));
            }
        });

        // The stock right button is hidden so the custom count view takes its place in the top
        // bar.
        m_topView.getRightButton().setVisibility(View.GONE);
        m_topView.setCustomRightItem(mCustomTopRightView);
        mCustomTopRightView.setVisibility(View.INVISIBLE);
        // Fills the label from the stored count right away, while the view is still hidden until
        // onResume.
        showSelectedNum();
    }
    
    private void showSelectedNum() {
        // 显示已点歌曲数
        String selectedNum = StbSyncUtil.getSelectedNum();
        if (!EvStringUtil.isEmpty(selectedNum)) {
            mCustomTopRightView.getUpTextView().setText(selectedNum);
        } else {
            mCustomTopRightView.getUpTextView().setText("0");
        }
    }
    
    private void initAdapter()
    {
        mAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return mRankList.size();
            }
            
            @Override
            public Object getItem(int position)
            {
                return null;
            }
            
            @Override
            public long getItemId(int position)
            {
                return 0;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Holder pattern: child views are looked up once per inflated row, kept in the
                // view's tag and reused when the row view is recycled.
                ViewHolder listItemHolder = null;
                View retView = convertView;
                
                if (retView == null) {
                    retView = LayoutInflater.from(getContext()).inflate(R.layout.rank_type_list_item_view, null);
                    listItemHolder = new ViewHolder();
                    
                    listItemHolder.mainTitle = (TextView)retView.findViewById(R.id.main_title);
                    listItemHolder.secondTitle = (TextView)retView.findViewById(R.id.second_title);
                    listItemHolder.rankPic = (EvImageView)retView.findViewById(R.id.rank_pic);
                    listItemHolder.song1 = (TextView)retView.findViewById(R.id.song1);
                    listItemHolder.song2 = (TextView)retView.findViewById(R.id.song2);
                    listItemHolder.song3 = (TextView)retView.findViewById(R.id.song3);
                    listItemHolder.bottomGap = retView.findViewById(R.id.bottom_gap_view);
                    
                    retView.setTag(listItemHolder);
                } else {
                    listItemHolder = (ViewHolder)retView.getTag();
                }
                
                // Runs on every call because a recycled view still shows the data of whatever row
                // it held before.
                initListItem(position, listItemHolder);
                
                return retView;
            }
        };
    }
    
    private void initListItem(int position, ViewHolder holder)
    {
        Map<String, String> rankInfo = mRankList.get(position);
        holder.mainTitle.setText(rankInfo.get("s"));
        holder.secondTitle.setText(rankInfo.get("t"));
        
        // Both arrays always have three entries; missing parts become "", but if "songs" or
        // "singers" is absent the entries stay null.
        String songArr[] = new String[3];
        String singerArr[] = new String[3];
        
        try {
            // 获取歌曲名和歌手名(保存在数组里)
            String songs = rankInfo.get("songs");
            String singers = rankInfo.get("singers");
            if (songs != null) {
                // The limit of 3 keeps the rest of the string in the last part: "a;b;c;d" gives
                // "a", "b", "c;d".
                String[] tempSongArr = songs.split(";", 3);
                for (int i = 0; i < songArr.length; i++)
                {
                    if (i < tempSongArr.length) {
                        songArr[i] = tempSongArr[i];
                    } else {
                        songArr[i] = "";
                    }
                }
            }
            
            if (singers != null) {
                String[] tempSingerArr = singers.split(";", 3);
                for (int i = 0; i < singerArr.length; i++)
                {
                    if (i < tempSingerArr.length) {
                        singerArr[i] = tempSingerArr[i];
                    } else {
                        singerArr[i] = "";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Each line shows a song and its singer as "song-singer", pairing entries by index.
        holder.song1.setText(songArr[0] + "-" + singerArr[0]);
        holder.song2.setText(songArr[1] + "-" + singerArr[1]);
        holder.song3.setText(songArr[2] + "-" + singerArr[2]);
        
        // 取消之前的图片下载
        String oldUrl = (String)holder.rankPic.getTag();
        // The tag holds the URL last set for this image view; that load is cancelled and the
        // placeholder shown before the new row is bound.
        EvImageLoader.getInstance().CancelImageLoad(oldUrl);
        holder.rankPic.setTag(null);
        holder.rankPic.setImageResource(R.drawable.default_image_170);
        
        if (!mBusy) {
            // 加载图片
            initRankPic(position, holder, oldUrl);
        } else {
            // With no new load started, only the old URL's displayed mark in the cache is cleared.
            mBitmapCache.setIsDisplayed(oldUrl, false, null);
        }
        
        // Only the last row shows the bottom gap; recycled views must reset it to GONE.
        if (position == mRankList.size() - 1) {
            holder.bottomGap.setVisibility(View.VISIBLE);
        } else {
            holder.bottomGap.setVisibility(View.GONE);
        }
    }
    
    private void initRankPic(int position, final ViewHolder holder, String oldUrl)
    {
        // Guards against a position that is no longer inside mRankList.
        if (position >= mRankList.size() || position < 0) {
            return;
        }
        Map<String, String> rankInfo = mRankList.get(position);
        // For a head of "H" and a fid of "7", the URL becomes "H?fileid=7".
        final String url = mPicUrlHead + "?fileid=" + rankInfo.get("fid");
        Bitmap cacheBitmap = mBitmapCache.getBitmap(url);
        // A cache hit is shown at once and the tag set to its URL, so the next rebind cancels or
        // releases the right entry.
        if (cacheBitmap != null) {
            holder.rankPic.setTag(url);
            holder.rankPic.setImageBitmap(cacheBitmap);
            mBitmapCache.setIsDisplayed(url, true, cacheBitmap);
        } else {
            ImageLoadParam imageLoadParam = new ImageLoadParam();
            imageLoadParam.mRoundEnable = false;
            imageLoadParam.url = url;
            // The callback writes to the holder captured here; only a successful result sets the
            // tag, shows the bitmap and caches it, and a failure leaves the placeholder.
            imageLoadParam.listener = new IOnImageLoadListener()
            {
                @Override
                public void onLoad(ImageLoadResult result)
                {
                    if (result != null)
                    {
                        if (result.status == ImageLoadStatus.ImageLoadStatus_Success)
                        {
                            holder.rankPic.setTag(url);
                            holder.rankPic.setImageBitmap(result.bitmap);
                            mBitmapCache.setIsDisplayed(url, true, result.bitmap);
                        }
                    }
                }
            };
            EvImageLoader.getInstance().DisplayImage(imageLoadParam);
            // The previous URL is marked not displayed once the new load has been started.
            mBitmapCache.setIsDisplayed(oldUrl, false, null);
        }
    }
    
    private void requestRankData(boolean isRefresh)
    {
        RequestParam param;
        if (isRefresh)
        {
            // A refresh passes -1 instead of the one-day value that first loads and pull-up loads
            // use (24 * 60 * 60 = 86400 seconds).
            param = RequestParam.createWithCache(-1L);
        }
        else
        {
            // cache for 1 day
            param = RequestParam.createWithCache(24 * 60 * 60L);
        }
        param.mMsgID = "D328";
        // Returned in the response's mUserInfo, where the listener reads it to choose between
        // replacing and appending.
        param.mUserInfo = isRefresh;
        
        param.exMsg = TAG;
        
        // Same bound-and-not-demo condition that onResume uses for the selected count.
        if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing())
        {
            param.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        }
        
        // Positions are 1-based: a refresh always starts at 1, and a pull-up with 20 rows held
        // starts at 21.
        int startPos = 1;
        if (!isRefresh){
            startPos = mRankList.size() + 1;
        }
        
        param.mRequestMap.put("startpos", String.valueOf(startPos));
        param.mRequestMap.put("requestnum", String.valueOf(REQUEST_NUM));

        DataProxy.getInstance().requestData(param);
    }

    /**
     * Makes sure the notice view is inflated and attached only once.
     */
    private boolean mErrroRefreshInited = false;
    private void initErrorRefreshView() {
        if (!mErrroRefreshInited) {
            View noticeLayout = LayoutInflater.from(getContext()).inflate(R.layout.page_noticeview_layout, null);
            mNoticeLabel = (TextView) noticeLayout.findViewById(R.id.notice_label);
            mNoticeLabel.setText(R.string.em_network_error);
            mNoticeRefreshView = noticeLayout.findViewById(R.id.notice_image);
            mNoticeRefreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button runs a refresh from position 1.
                    requestRankData(true);
                }
            });
            
            // Set as the list's empty view, so it shows only while the adapter has no rows.
            mRefreshListView.setEmptyView(noticeLayout);
            mErrroRefreshInited = true;
        }
    }
    /**
     * Creates the notice view on first use, then sets its message and whether the retry button
     * shows; the network error comes with retry, "nothing found" without.
     */
    private void resetErrorRefreshView(int textLableId, boolean isRefreashVisible) {
        if (!mErrroRefreshInited) {
            initErrorRefreshView();
        }
        mNoticeLabel.setText(textLableId);
        mNoticeRefreshView.setVisibility(isRefreashVisible ? View.VISIBLE : View.GONE);
    }
}
