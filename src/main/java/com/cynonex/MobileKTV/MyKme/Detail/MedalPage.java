/*
 * Shows a member's medals as a list of rows with three medals each, loaded from the server message
 * D808 and split into awarded and not-awarded groups. onCreate reads the member id from the page
 * parameter and builds the lists, the detail dialog and the adapter. onResume registers the data
 * listener and sends the request once; the listener then fills both lists and refreshes
 * MedalAdapter. The adapter's getCount computes the row split, which getView, the two show methods
 * and the click handlers read from shared fields, so it must run before rows are bound.
 * setUrlImage ties each image view to its URL through the view tag and mLoadViewMap, and onDestroy
 * cancels and recycles every URL recorded in mLoadUrls.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * n:称谓 p：描述 awardpic：有勋章照片id unawardpic：无勋章照片id id：勋章id t：勋章时间 s：0表示已有勋章，1表示没有勋章
 */
public class MedalPage extends AppPage {

    private static final String          TAG              = "MedalPage";

    /**
     * Output pattern for the award time in the dialog; getFormatTime reduces a parsed time to this
     * date-only form.
     */
    private static final String          MSG_SHOW_TIME_FORMAT   = "yyyy-MM-dd";

    /**
     * Input patterns that getFormatTime tries in this order: dash-separated first, then
     * dot-separated.
     */
    private static final String           MSG_TIME_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
    private static final String           MSG_TIME_FORMAT2 =  "yyyy.MM.dd HH:mm:ss";

    private Context             mContext         = null;

    private ListView            mMedalListView;

    private MedalAdapter        mAdapter;

    /**
     * Appended to on each successful D808 response; entries keep id, n, p, awardpic and t.
     */
    private ArrayList<Map<String, String>> mAwardList;                   // 已有勋章

    /**
     * Entries keep id, n, p, awardpic and unawardpic, but no t.
     */
    private ArrayList<Map<String, String>> mUnAwardList;                 // 未获得勋章

    /**
     * Taken from the records attribute picurlhead; every image URL is this value plus ?fileid= and
     * a picture id.
     */
    private String              mPicurlhead;                             // 图片头

    /**
     * Recomputed on every getCount call; rows at positions below this count are awarded rows, and
     * later rows are not-awarded rows.
     */
    private int                 mAwardRowCount   = 0;

    /**
     * Not-awarded rows after padding in getCount; it only feeds the total count there.
     */
    private int                 mUnAwardRowCount = 0;

    /**
     * Cached list sizes used as bounds by the show methods and click handlers, so a padding slot
     * never indexes past a list.
     */
    private int                 mAwardListSize   = 0;

    private int                 mUnAwardListSize = 0;

    /**
     * Decided once in onCreate; when false the adapter counts only awarded rows.
     */
    private boolean             mIsLoginMember   = true;                 // 当前会员是否登录的会员

    /**
     * Built once in initMedalDialog and refilled by showMedalDialog on each medal click.
     */
    private Dialog              mMedalDialog     = null;

    private TextView            mMedalDialogNameView = null;

    private EvImageView         mMedalDialogImageView = null;

    private TextView            mMedalDialogTimeView = null;

    private TextView            mMedalDialogContentView = null;

    /**
     * Each URL handed to the image loader, kept so onDestroy can cancel its load and recycle its
     * bitmap.
     */
    private List<String>        mLoadUrls        = null;

    /**
     * Maps a URL to the view last bound to it; a second view with the same URL replaces the
     * earlier entry.
     */
    private Map<String, View>   mLoadViewMap     = null;

    /**
     * Cleared only after a successful response, so an error leaves it true and the next onResume
     * asks again.
     */
    private boolean             mNeedRequestData = true;

    private String              mCustomerId      = null;                 // 会员id

    /**
     * Page parameter carrying the member whose medals are shown; a null memberId means
     * requestListData sends nothing.
     */
    public static class MedalPageParam extends AppPage.AppPageParam {
        public String  memberId;

        public MedalPageParam(int tabIdx) {
            super(tabIdx);
            memberId = null;
        }
    }

    public MedalPage() {
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // Any other parameter type leaves mCustomerId null.
        if (param != null) {
            if (param instanceof MedalPageParam) {
                MedalPageParam pageParam = (MedalPageParam) param;
                mCustomerId = pageParam.memberId;
            }
        }

        // Taken before initPageView, which uses it to build the dialog and inflate rows.
        mContext = getContext();
        mAwardList = new ArrayList<Map<String, String>>();
        mUnAwardList = new ArrayList<Map<String, String>>();
        mLoadUrls = new ArrayList<String>();
        mLoadViewMap = new HashMap<String, View>();
        // Must come after mCustomerId is set above, because isLoginMember compares it with the
        // logged-in customer.
        mIsLoginMember = isLoginMember();

        // Runs after the lists exist, because setting the adapter makes the list view ask for a
        // count right away.
        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        // Paired with the removal in onPause, so this listener only gets data while the page is
        // resumed.
        DataProxy.getInstance().addDataEventListener(mDataListener);
        // The first resume requests the list; later resumes only redraw the rows already loaded.
        if (mNeedRequestData) {
            requestListData();
        } else {
            // Redraws from the lists already held; no request is made.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {

        // 退出页面后，清空原有连接
        if (mLoadViewMap != null) {
            // Nulling the map makes later image callbacks find no view, so no bitmap is set on a
            // destroyed page, and addLoadViewMap stops recording.
            mLoadViewMap.clear();
            mLoadViewMap = null;
        }

        if (mLoadUrls != null) {
            for (int i = 0; i < mLoadUrls.size(); i++) {
                // Cancels each pending load first, then recycles the bitmaps for the same URLs.
                EvImageLoader.getInstance().CancelImageLoad(mLoadUrls.get(i));
            }
            EvImageLoader.getInstance().recycleBitmap(mLoadUrls);
            mLoadUrls.clear();
            mLoadUrls = null;
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "勋章馆";
    }

    /**
     * 判断页面的会员是否是当前登录的会员
     * 
     * @return
     */
    private boolean isLoginMember() {
        // True only when the page's member id is non-empty, a customer is logged in, and the two
        // ids match.
        if (!EvStringUtil.isEmpty(mCustomerId)
                && EvAppState.getInstance().getCustomerState().isLogin()
                && EvStringUtil.isEqual(mCustomerId, EvAppState.getInstance().getCustomerState()
                        .getCustomID(), false)) {
            return true;
        }
        return false;
    }

    private void requestListData() {
        // Without a member id no request is sent and no hint appears; getCount then yields four
        // empty awarded rows.
        if (mCustomerId != null) {
            RequestParam requestParam = new RequestParam();
            // The reply is handled by mDataListener, which matches on the same message id.
            requestParam.mMsgID = "D808";
            requestParam.mRequestMap.put("customerid", mCustomerId);
            DataProxy.getInstance().requestData(requestParam);
            // mDataListener hides this hint on both success and error.
            showHintView("加载中...");
        }
    }

    /**
     * 初始化页面
     */
    private void initPageView() {
        // The layout must be set before the list view lookup below.
        setContentView(R.layout.medal);
        // The dialog is built once here and reused; showMedalDialog only refills its views.
        initMedalDialog();

        mMedalListView = (ListView) findViewById(R.id.medal_listview);
        // Hides the title bar's right button and the bottom bar for this page.
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
        mAdapter = new MedalAdapter();
        mMedalListView.setAdapter(mAdapter);

    }

    /**
     * 初始化dialog
     */
    private void initMedalDialog() {
        mMedalDialog = new Dialog(mContext, R.style.Theme_dialog);
        mMedalDialog.setContentView(R.layout.medal_dialog);
        View layout = mMedalDialog.findViewById(R.id.medal_dialog_medal_layout);
        // An alpha of 230 out of 255 makes the dialog background slightly see-through.
        layout.getBackground().setAlpha(230);

        mMedalDialogNameView = (TextView) mMedalDialog.findViewById(R.id.medal_dialog_medal_name);
        mMedalDialogImageView = (EvImageView) mMedalDialog.findViewById(R.id.medal_dialog_medal_icon);
        mMedalDialogTimeView = (TextView) mMedalDialog.findViewById(R.id.medal_dialog_medal_time);
        mMedalDialogContentView = (TextView) mMedalDialog.findViewById(R.id.medal_dialog_medal_content1);

        View closeBtn = mMedalDialog.findViewById(R.id.medal_dialog_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only dismisses; the dialog views keep their last values until showMedalDialog
                // fills them again.
                mMedalDialog.dismiss();
            }
        });

    }

    private void showHintView(String hintMsg) {
        // The hint is shown only on a resumed page.
        if (isResume())
            this.showProcessingHintView(hintMsg);
    }

    private void hideHintView() {
        // Skipped once the page is destroyed.
        if (!isDestoryed())
            this.hideProcessingHintView();
    }

    /**
     * 获取ListView项目数：3个为一组，1组为一项
     * 
     * @param list
     */
    private int getListItemCount(List<Map<String, String>> list) {
        // Rounds up: 7 entries give two full rows plus one, so 3; 6 entries give 2; an empty list
        // gives 0.
        int listSize = list.size();
        if (listSize % 3 == 0) {
            return listSize / 3;
        } else {
            return listSize / 3 + 1;
        }
    }

    private final IDataListener mDataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

            // Replies with other message ids are ignored.
            if (recvInfo.mMsgID.equals("D808")) {
                // On error the lists stay as they were and mNeedRequestData stays true, so the
                // next onResume requests again.
                if (nErrorCode != 0) {
                    EvLog.i(TAG, "error");
                    hideHintView();
                } else {
                    EvLog.i(TAG, "xmlInfo:" + recvInfo.mXmlInfo.toString());
                    // A null record list adds nothing but still counts as a successful load below.
                    ArrayList<Map<String, String>> list = recvInfo.mXmlInfo.getRecordList();
                    mPicurlhead = recvInfo.mXmlInfo.getRecordsAttribute("picurlhead");
                    if (list != null) {
                        int len = list.size();
                        for (int i = 0; i < len; i++) {
                            // Copies only the keys the page uses; awarded entries also get t, and
                            // the rest get unawardpic.
                            Map<String, String> map = new HashMap<String, String>();
                            Map<String, String> temp = list.get(i);
                            map.put("id", temp.get("id"));
                            map.put("n", temp.get("n"));
                            map.put("p", temp.get("p"));
                            map.put("awardpic", temp.get("awardpic"));
                            // An s of 0 marks an awarded medal, and any other number goes to the
                            // not-awarded list; a missing or non-numeric s makes Integer.valueOf
                            // throw NumberFormatException.
                            int state = Integer.valueOf(temp.get("s"));
                            if (state == 0) {
                                map.put("t", temp.get("t"));
                                mAwardList.add(map);
                            } else {
                                map.put("unawardpic", temp.get("unawardpic"));
                                mUnAwardList.add(map);
                            }
                        }
                    }

                    mNeedRequestData = false;
                    // Sizes are cached for the bounds checks used while binding rows and handling
                    // clicks.
                    mAwardListSize = mAwardList.size();
                    mUnAwardListSize = mUnAwardList.size();
                    EvLog.i(TAG, "mAwardListSize:" + mAwardListSize + ",,,,mUnAwardListSize:"
                            + mUnAwardListSize);
                    // Makes the list call getCount again, which recomputes the row split from the
                    // new lists.
                    mAdapter.notifyDataSetChanged();
                    hideHintView();
                }
            }

        };
    };

    /**
     * Row views are looked up once per inflated row and stored in its tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        LinearLayout itemLayout;         // 项目布局
        ImageView    itemTopBg;          // 顶部背景
        TextView     itemStateText;      // 表示状态文本
        View         itemLightOne;       // 第一个勋章灯光效果
        View         itemLightTwo;       // 第二个勋章灯光效果
        View         itemLightThree;     // 第三个勋章灯光效果
        EvImageView  itemIconOne;        // 第一个勋章
        Button       itemIconOneText;    // 第一个勋章名
        EvImageView  itemIconTwo;        // 第二个勋章
        Button       itemIconTwoText;    // 第二个勋章名
        EvImageView  itemIconThree;      // 第三个勋章
        Button       itemIconThreeText;  // 第三个勋章名
    }

    class MedalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Awarded rows are forced to 1 when only not-awarded medals exist, so the awarded
            // header row still appears, and to 4 when both lists are empty.
            int temp1 = getListItemCount(mAwardList);
            mUnAwardRowCount = getListItemCount(mUnAwardList);
            if (temp1 == 0 && mUnAwardRowCount != 0) {
                mAwardRowCount = 1;
            } else if (temp1 == 0 && mUnAwardRowCount == 0) {
                mAwardRowCount = 4;
            } else {
                mAwardRowCount = temp1;
            }

            // 判断是否是当前登录的会员
            int size;
            EvLog.i(TAG, "page:" + mAwardRowCount);
            // A logged-in owner sees both sections, padded to at least 4 rows; for example, 5
            // awarded and 1 not-awarded give 2 + 1 = 3 rows, so not-awarded rows become 2 and the
            // count is 4.
            if (mIsLoginMember) {
                if (mAwardRowCount + mUnAwardRowCount < 4) {
                    int temp2 = 4 - (mAwardRowCount + mUnAwardRowCount);
                    mUnAwardRowCount = mUnAwardRowCount + temp2;
                }

                // Total rows are the awarded rows plus the padded not-awarded rows.
                size = mAwardRowCount + mUnAwardRowCount;
            } else {
                // Other viewers see only awarded rows, padded to 4; for example, 2 awarded medals
                // give 1 row, which is raised to 4, and not-awarded medals are never counted.
                if (mAwardRowCount < 4) {
                    mAwardRowCount = 4;
                }
                size = mAwardRowCount;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // No item object is used; rows are drawn straight from the lists by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent; a recycled row instead reuses the holder stored in
                // its tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.medal_item, null);
                holder = new ViewHolder();
                holder.itemTopBg = (ImageView) convertView.findViewById(R.id.medal_item_top_bg);
                holder.itemStateText = (TextView) convertView
                        .findViewById(R.id.medal_item_state_text);
                holder.itemLightOne = convertView.findViewById(R.id.medal_item_icon_one_layout);
                holder.itemLightTwo = convertView.findViewById(R.id.medal_item_icon_two_layout);
                holder.itemLightThree = convertView.findViewById(R.id.medal_item_icon_three_layout);
                holder.itemIconOne = (EvImageView) convertView.findViewById(R.id.medal_item_icon_one);
                holder.itemIconOneText = (Button) convertView
                        .findViewById(R.id.medal_item_icon_one_text);
                holder.itemIconTwo = (EvImageView) convertView.findViewById(R.id.medal_item_icon_two);
                holder.itemIconTwoText = (Button) convertView
                        .findViewById(R.id.medal_item_icon_two_text);
                holder.itemIconThree = (EvImageView) convertView
                        .findViewById(R.id.medal_item_icon_three);
                holder.itemIconThreeText = (Button) convertView
                        .findViewById(R.id.medal_item_icon_three_text);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.medal_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row 0 carries the header, so it gets the taller medal_item_height_h, and every other
            // row gets medal_item_height_n; the height is set on every bind because rows are
            // recycled.
            if (position == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) getContext().getResources().getDimension(
                        R.dimen.medal_item_height_h);
                holder.itemLayout.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) getContext().getResources().getDimension(
                        R.dimen.medal_item_height_n);
                holder.itemLayout.setLayoutParams(params);
            }

            EvLog.i(TAG, "position:" + position + ">>>:" + convertView.getHeight());

            // Rows below mAwardRowCount, as set by the last getCount call, belong to the awarded
            // section.
            if ((position + 1) <= mAwardRowCount) { // 获得的勋章
                showGainedMedal(position, holder);
            } else { // 未获得的勋章
                showNoGainedMedal(position, holder, mAwardRowCount);
            }

            // Handlers read mAwardRowCount at click time and map the slot back to a list index;
            // the bounds check ignores padding slots.
            holder.itemIconOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((position + 1) <= mAwardRowCount) { // 获得的勋章
                        // First slot of an awarded row: row 2 maps to index 6.
                        int selectPosition = position * 3;
                        if (selectPosition < mAwardListSize) {
                            showMedalDialog(selectPosition, 1);
                        }

                    } else { // 未获得的勋章
                        // With 2 awarded rows, row 2 is the first not-awarded row, so its first
                        // slot is index 0.
                        int selectPosition = (position - mAwardRowCount) * 3;
                        if (selectPosition < mUnAwardListSize) {
                            showMedalDialog(selectPosition, 2);
                        }
                    }
                }
            });

            holder.itemIconTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((position + 1) <= mAwardRowCount) { // 获得的勋章
                        // Second slot: row 1 maps to index 4.
                        int selectPosition = position * 3 + 1;
                        if (selectPosition < mAwardListSize) {
                            showMedalDialog(selectPosition, 1);
                        }
                    } else { // 未获得的勋章
                        // Row 4 with 2 awarded rows gives (4 - 2) * 3 + 1 = 7.
                        int selectPosition = (position - mAwardRowCount) * 3 + 1;
                        if (selectPosition < mUnAwardListSize) {
                            showMedalDialog(selectPosition, 2);
                        }
                    }
                }
            });

            holder.itemIconThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((position + 1) <= mAwardRowCount) { // 获得的勋章
                        // Third slot: row 0 maps to index 2.
                        int selectPosition = position * 3 + 2;
                        if (selectPosition < mAwardListSize) {
                            showMedalDialog(selectPosition, 1);
                        }
                    } else { // 未获得的勋章
                        // Row 3 with 2 awarded rows gives (3 - 2) * 3 + 2 = 5.
                        int selectPosition = (position - mAwardRowCount) * 3 + 2;
                        if (selectPosition < mUnAwardListSize) {
                            showMedalDialog(selectPosition, 2);
                        }
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * 保存url对应的,item上的view
     * 
     * @param url
     * @param view
     */
    private void addLoadViewMap(String url, View view) {
        // Does nothing after onDestroy has nulled the map.
        if (mLoadViewMap != null) {
            mLoadViewMap.put(url, view);
        }
    }

    /**
     * 获取指定url,对应的view对象
     * 
     * @param url
     * @return
     */
    private View getLoadViewMapView(String url) {

        if (mLoadViewMap != null) {
            // Returns null for an unknown URL or after onDestroy, and the load callback then drops
            // its bitmap.
            return mLoadViewMap.get(url);
        }

        return null;
    }

    /**
     * 删除指定url对应的view映射关系
     * 
     * @param key
     */
    private void removeLoadViewMap(String key) {

        if (mLoadViewMap != null) {
            if (mLoadViewMap.containsKey(key)) {
                mLoadViewMap.remove(key);
            }
        }

    }

    /**
     * 获取勋章图片
     * 
     * @param url
     * @param row
     * @param view
     */
    private void setUrlImage(final String url, int row, final View view) {
        // The view's tag holds the URL it is currently bound to; a recycled row view brings its
        // previous URL here.
        String oldUrl = null;
        if (view.getTag() != null && view.getTag() instanceof java.lang.String) {
            oldUrl = (String) view.getTag();
            EvLog.i(TAG, "oldUrl:" + oldUrl);
        }

        // When a view is rebound to a new URL, its old load is cancelled and the old mapping
        // dropped, so the old bitmap cannot land on it.
        if (oldUrl != null && !oldUrl.equals(url)) {
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
            removeLoadViewMap(oldUrl);
            EvLog.i(TAG, "oldUrl2::" + oldUrl);
        }

        // Recorded even when the URL is unchanged, so the map points at this view.
        addLoadViewMap(url, view);

        // A view already tagged with this URL starts no new load.
        if (oldUrl == null || !oldUrl.equals(url)) {

            EvLog.i(TAG, "下载:");
            view.setTag(url);

            ImageLoadParam imageLoadParam = new ImageLoadParam();
            // The show methods pass the list index of the row's first medal for all three slots;
            // showMedalDialog passes the medal's own index.
            imageLoadParam.exObject = row;
            imageLoadParam.url = url;
            imageLoadParam.mRoundEnable = true;
            imageLoadParam.mRoundRadius = -1;
            imageLoadParam.mUsingCacheEnable = true;
            imageLoadParam.mResizeEnable = false;
            imageLoadParam.mUsingSoftRef = true;
            imageLoadParam.listener = new IOnImageLoadListener() {

                @Override
                public void onLoad(ImageLoadResult result) {
                    // A bitmap is applied only on success and only if the view mapped to this URL
                    // still carries it in its tag; a view rebound in the meantime keeps its newer
                    // image.
                    if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
                        View refView = getLoadViewMapView(url);
                        if (refView != null) {
                            String savedTag = (String) refView.getTag();
                            String curTag = url;
                            if (!curTag.equals(savedTag)) {
                                EvLog.i(TAG, "saved=" + savedTag + ",cur=" + curTag);
                            } else if (refView instanceof ImageView) {
                                EvLog.i(TAG, "imageView");
                                ((ImageView) refView).setImageBitmap(result.bitmap);
                            }
                        }
                    }
                }
            };

            // 连接缓存
            if (url != null && url.length() > 0) {
                if (!mLoadUrls.contains(url)) {
                    mLoadUrls.add(url);
                }
            }

            // Starts the load; the result arrives through the listener set above.
            EvImageLoader.getInstance().DisplayImage(imageLoadParam);
        } else {
            EvLog.i(TAG, "oldUrl:" + oldUrl);
        }
    }

    /**
     * 显示获得的勋章
     * 
     * @param position
     * @param holder
     */
    private void showGainedMedal(int position, ViewHolder holder) {
        // Turns the row number into the list index of the row's first medal: row 2 starts at index
        // 6.
        position = position * 3;

        // Row 0 carries the awarded header and the top light; other rows hide the header and use
        // the next light.
        if (position == 0) {
            holder.itemTopBg.setVisibility(View.VISIBLE);
            holder.itemStateText.setVisibility(View.VISIBLE);
            holder.itemStateText.setText("已获得勋章");
            holder.itemLightOne.setBackgroundResource(R.drawable.medal_item_top_light);
            holder.itemLightTwo.setBackgroundResource(R.drawable.medal_item_top_light);
            holder.itemLightThree.setBackgroundResource(R.drawable.medal_item_top_light);
            // A slot shows only when its index is inside the list; with 7 awarded medals, row 2
            // shows index 6 and hides the other two slots, and padding rows hide all three.
            if (position < mAwardListSize) {
                holder.itemIconOneText.setVisibility(View.VISIBLE);
                holder.itemIconOneText.setText(mAwardList.get(position).get("n"));
                holder.itemIconOne.setVisibility(View.VISIBLE);
                // The image URL is picurlhead plus the entry's awardpic id.
                String url = mPicurlhead + "?fileid=" + mAwardList.get(position).get("awardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconOne);
                }
            } else {
                holder.itemIconOneText.setVisibility(View.GONE);
                holder.itemIconOne.setVisibility(View.GONE);
            }

            if ((position + 1) < mAwardListSize) {
                holder.itemIconTwo.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setText(mAwardList.get((position + 1)).get("n"));
                String url = mPicurlhead + "?fileid=" + mAwardList.get((position + 1)).get("awardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconTwo);
                }
            } else {
                holder.itemIconTwo.setVisibility(View.GONE);
                holder.itemIconTwoText.setVisibility(View.GONE);
            }

            if ((position + 2) < mAwardListSize) {
                holder.itemIconThree.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setText(mAwardList.get((position + 2)).get("n"));
                String url = mPicurlhead + "?fileid=" + mAwardList.get((position + 2)).get("awardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconThree);
                }
            } else {
                holder.itemIconThree.setVisibility(View.GONE);
                holder.itemIconThreeText.setVisibility(View.GONE);
            }
        } else {
            holder.itemTopBg.setVisibility(View.GONE);
            holder.itemStateText.setVisibility(View.GONE);
            holder.itemLightOne.setVisibility(View.VISIBLE);
            holder.itemLightTwo.setVisibility(View.VISIBLE);
            holder.itemLightThree.setVisibility(View.VISIBLE);
            holder.itemLightOne.setBackgroundResource(R.drawable.medal_item_next_light);
            holder.itemLightTwo.setBackgroundResource(R.drawable.medal_item_next_light);
            holder.itemLightThree.setBackgroundResource(R.drawable.medal_item_next_light);

            if (position < mAwardListSize) {
                holder.itemIconOneText.setVisibility(View.VISIBLE);
                holder.itemIconOneText.setText(mAwardList.get((position)).get("n"));
                holder.itemIconOne.setVisibility(View.VISIBLE);
                String url = mPicurlhead + "?fileid=" + mAwardList.get((position)).get("awardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconOne);
                }
            } else {
                holder.itemIconOne.setVisibility(View.GONE);
                holder.itemIconOneText.setVisibility(View.GONE);
            }

            if ((position + 1) < mAwardListSize) {
                holder.itemIconTwo.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setText(mAwardList.get((position + 1)).get("n"));
                String url = mPicurlhead + "?fileid=" + mAwardList.get((position + 1)).get("awardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconTwo);
                }
            } else {
                holder.itemIconTwo.setVisibility(View.GONE);
                holder.itemIconTwoText.setVisibility(View.GONE);
            }

            if ((position + 2) < mAwardListSize) {
                holder.itemIconThree.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setText(mAwardList.get((position + 2)).get("n"));
                String url = mPicurlhead + "?fileid=" + mAwardList.get((position + 2)).get("awardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconThree);
                }
            } else {
                holder.itemIconThree.setVisibility(View.GONE);
                holder.itemIconThreeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示未获得的勋章
     * 
     * @param position
     * @param holder
     * @param awardSize
     */
    private void showNoGainedMedal(int position, ViewHolder holder, int awardSize) {
        // Subtracts the awarded rows first: with 2 awarded rows, row 3 becomes not-awarded row 1,
        // which starts at index 3.
        position = position - awardSize;
        position = position * 3;
        holder.itemTopBg.setVisibility(View.GONE);

        EvLog.i(TAG, "未获得勋章图片加载");
        // The first not-awarded row shows the not-awarded header and sets its own height,
        // medal_item_height_c, replacing the height getView just set.
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) getContext().getResources().getDimension(
                    R.dimen.medal_item_height_c);
            holder.itemLayout.setLayoutParams(params);

            holder.itemTopBg.setVisibility(View.GONE);
            holder.itemStateText.setVisibility(View.VISIBLE);
            holder.itemStateText.setText("未获得勋章");
            holder.itemLightOne.setBackgroundResource(R.drawable.medal_item_next_light);
            holder.itemLightTwo.setBackgroundResource(R.drawable.medal_item_next_light);
            holder.itemLightThree.setBackgroundResource(R.drawable.medal_item_next_light);
            // Uses the same slot bounds as awarded rows, but checks them against mUnAwardList and
            // builds URLs from unawardpic ids.
            if ((position) < mUnAwardListSize) {
                holder.itemIconOneText.setVisibility(View.VISIBLE);
                holder.itemIconOneText.setText(mUnAwardList.get((position)).get("n"));
                holder.itemIconOne.setVisibility(View.VISIBLE);
                String url = mPicurlhead + "?fileid="
                        + mUnAwardList.get((position)).get("unawardpic");
                EvLog.i(TAG, "mUnAwardList:" + mUnAwardList.size() + "wo>>>>>>>>>>>>>:" + url);
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconOne);
                }
            } else {
                holder.itemIconOne.setVisibility(View.GONE);
                holder.itemIconOneText.setVisibility(View.GONE);
            }

            if ((position + 1) < mUnAwardListSize) {
                holder.itemIconTwo.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setText(mUnAwardList.get((position + 1)).get("n"));
                String url = mPicurlhead + "?fileid="
                        + mUnAwardList.get((position + 1)).get("unawardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconTwo);
                }
            } else {
                holder.itemIconTwo.setVisibility(View.GONE);
                holder.itemIconTwoText.setVisibility(View.GONE);
            }

            if ((position + 2) < mUnAwardListSize) {
                holder.itemIconThree.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setText(mUnAwardList.get((position + 2)).get("n"));
                String url = mPicurlhead + "?fileid="
                        + mUnAwardList.get((position + 2)).get("unawardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconThree);
                }
            } else {
                holder.itemIconThree.setVisibility(View.GONE);
                holder.itemIconThreeText.setVisibility(View.GONE);
            }

        } else {
            holder.itemTopBg.setVisibility(View.GONE);
            holder.itemStateText.setVisibility(View.GONE);
            holder.itemLightOne.setBackgroundResource(R.drawable.medal_item_next_light);
            holder.itemLightTwo.setBackgroundResource(R.drawable.medal_item_next_light);
            holder.itemLightThree.setBackgroundResource(R.drawable.medal_item_next_light);
            // Later not-awarded rows, including padding rows past the list, hide each slot whose
            // index falls outside mUnAwardList.
            if (position < mUnAwardListSize) {
                holder.itemIconOneText.setVisibility(View.VISIBLE);
                holder.itemIconOneText.setText(mUnAwardList.get((position)).get("n"));
                holder.itemIconOne.setVisibility(View.VISIBLE);
                String url = mPicurlhead + "?fileid="
                        + mUnAwardList.get((position)).get("unawardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconOne);
                }
            } else {
                holder.itemIconOne.setVisibility(View.GONE);
                holder.itemIconOneText.setVisibility(View.GONE);
            }

            if ((position + 1) < mUnAwardListSize) {
                holder.itemIconTwo.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setVisibility(View.VISIBLE);
                holder.itemIconTwoText.setText(mUnAwardList.get((position + 1)).get("n"));
                String url = mPicurlhead + "?fileid="
                        + mUnAwardList.get((position + 1)).get("unawardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconTwo);
                }
            } else {
                holder.itemIconTwo.setVisibility(View.GONE);
                holder.itemIconTwoText.setVisibility(View.GONE);
            }

            if ((position + 2) < mUnAwardListSize) {
                holder.itemIconThree.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setVisibility(View.VISIBLE);
                holder.itemIconThreeText.setText(mUnAwardList.get((position + 2)).get("n"));
                String url = mPicurlhead + "?fileid="
                        + mUnAwardList.get((position + 2)).get("unawardpic");
                if (url != null) {
                    setUrlImage(url, position, holder.itemIconThree);
                }
            } else {
                holder.itemIconThree.setVisibility(View.GONE);
                holder.itemIconThreeText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 显示Dialog
     * 
     * @param position
     * @param type 1：已获得勋章，其他：未获得勋章
     */
    private void showMedalDialog(int position, int type) {
        // A type of 1 selects the awarded list; any other value selects the not-awarded list.
        ArrayList<Map<String, String>> list;
        if (type == 1) {
            list = mAwardList;
        } else {
            list = mUnAwardList;
        }

        // Callers bound-check position first, so this get stays inside the list.
        Map<String, String> map = list.get(position);
        mMedalDialogNameView.setText(map.get("n"));
        // The dialog image uses the entry's awardpic id for both types.
        String url = mPicurlhead + "?fileid=" + map.get("awardpic");
        // Goes through setUrlImage, so reopening the dialog on the same medal starts no new load.
        setUrlImage(url, position, mMedalDialogImageView);
        // Only awarded entries carry t; for other entries the time line is blank.
        if (type == 1) {
            mMedalDialogTimeView.setText("获得时间:" + getFormatTime(map.get("t")));
        } else {
            mMedalDialogTimeView.setText("");
        }
        mMedalDialogContentView.setText(map.get("p"));

        mMedalDialog.show();
    }

    /**
     * Tries the dash pattern, then the dot pattern, and returns the date part as yyyy-MM-dd; if
     * neither pattern parses, the raw string is returned unchanged.
     */
    private String getFormatTime(String time) {
        
        // New formatters are made on each call, since SimpleDateFormat keeps mutable parsing
        // state.
        final SimpleDateFormat MsgFormat = new SimpleDateFormat(MSG_SHOW_TIME_FORMAT);
        final SimpleDateFormat sdf1 = new SimpleDateFormat(MSG_TIME_FORMAT1);
        final SimpleDateFormat sdf2 = new SimpleDateFormat(MSG_TIME_FORMAT2);
        Date date = null;

        try {
            // A parse failure leaves date null, so control falls through to the next pattern.
            date = sdf1.parse(time);
        } catch (ParseException e) {
        }

        if (date == null) {
            try {
                date = sdf2.parse(time);
            } catch (ParseException e) {
            }
        }

        return (date != null) ? MsgFormat.format(date) : time;
    }
}
