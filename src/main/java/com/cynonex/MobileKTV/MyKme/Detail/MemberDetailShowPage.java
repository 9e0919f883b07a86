/*
 * Shows one member's profile in a grouped table, whether it is the signed-in user's own profile or
 * another member's. requestMemberDetail sends a "D800" request through the shared DataProxy,
 * tagged with a timestamp. mDataListener accepts only the reply carrying the latest tag, builds
 * m_detailData from it and reloads the table; the data source and initCell read that object for
 * every row. Tapping a row opens other pages, and several of them report back through listeners
 * that set m_needToGetData, so the next onResume fetches the data again. Medal icons load through
 * setUrlImage, which uses a url-to-view map and a page-level cache that onDestroy recycles.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.ModifyBindPhonePage;
import com.cynonex.MobileKTV.MyKme.Member.UserRebindPhoneNumberPage;
import com.cynonex.MobileKTV.MyKme.Member.UserRegisterBasePage;
import com.cynonex.MobileKTV.MyKme.Member.WeiboBindKmePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.Load.ImageLoad.ImageCacheManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Own detail versus another member's detail is held in m_isMyDetail. It decides whether the phone
 * row and edit button appear and whether the points and experience rows can be tapped.
 */
public class MemberDetailShowPage extends AppPage {

    private static final String TAG = "MemberDetailShowPage";

    /**
     * Number of sections the data source reports once data exists; section indexes at or above
     * this value are never reported.
     */
    private static final int numOfSection = 3;
    private static final int SECTION_DETAIL = 0;
    private static final int SECTION_MEDAL_AND_PHONE = 1;
    private static final int SECTION_POINT = 2;
    private static final int SECTION_PRIVACY_SETTING = 3;

    /**
     * Base row count for each reported section, indexed by section. The medal-and-phone entry
     * drops by one for another member's detail, which leaves only the medal row.
     */
    private static final int[] numOfRow = { 3, 2, 2 };
    private static final int ROW_DETAIL_NICKNAME = 0;
    private static final int ROW_DETAIL_LOGIN_NAME = 1;
    private static final int ROW_DETAIL_GENDER = 2;
    private static final int ROW_MEDAL = 0;
    private static final int ROW_PHONE = 1;
    private static final int ROW_POINT = 0;
    private static final int ROW_EXPERIENCE = 1;

    private static final String MSG_BAD_NETWORK = "您的网络不给力哦！";

    /**
     * Only the first four medal ids get an icon; four icon views are created once and reused on
     * each reload.
     */
    private static final int MAX_SHOW_MEDAL_ICON_NUM = 4;
    /**
     * After this many manual refresh taps that still fail, the toast shows the fixed bad-network
     * text instead of the server's error message.
     */
    private static final int MAX_REFRESH_TIME_TO_SHOW_MSG = 3;
    private static final int MEDAL_ICON_SIZE = 35;

    private Context mContext = null;
    private String m_requestTag = null;
    private EvTableView m_tableView = null;
    private View m_gapViewHead = null;
    private View m_gapViewTail = null;
    private List<ImageView> m_medalViews = null;
    private LinearLayout m_medalLayout = null;
    /**
     * Set by requestMemberDetail and cleared by hideHintView or onPause. While it is true,
     * onResume does not send a second request and the edit button ignores taps.
     */
    private boolean m_isLoading = false;
    private int m_minCellHeight = -1;

    private MemberDetailData m_detailData = null;
    /**
     * Raised whenever the shown data may be stale, after a failed load, a pause during loading or
     * an edit or bind result. It is cleared only by a successful reply, and onResume re-requests
     * while it is set.
     */
    private boolean m_needToGetData = true;
    /**
     * Consumed by requestMemberDetail, which clears it before showing the wait hint, so only
     * requests that set it first show the hint. The refresh button sets it; edit and bind results
     * clear it.
     */
    private boolean m_needToShowWaitDialog = true;
    /**
     * Reported to m_onFinishListener when the page closes, and forced to false there unless the
     * viewer is signed in as this same member.
     */
    private boolean m_isChanged = false;
    private IOnEventListener m_onFinishListener = null;
    private String m_customerId = null;
    private boolean m_isMyDetail = true;
    /**
     * Row labels indexed as [section][row]. They line up with the SECTION_ and ROW_ constants, so
     * changing the row layout means changing both together.
     */
    private final static String[][] mainLabelText = {
        {"昵称", "帐号", "性别",},
        {"勋章", "手机号"},
        {"金币", "经验"}
    };

    private ImageCacheManager mImageCacheManager = null;
    /**
     * Maps each requested image url to the view waiting for it, so the async load callback can
     * find its target; it is cleared and set to null in onDestroy.
     */
    private Map<String, View> mLoadViewMap = null;
    
    private LinearLayout m_NoticeLayout = null;
    private TextView m_noticeTxtView = null;
    private ImageView m_noticeBtnView = null;
    /**
     * Counts taps on the refresh button; reset to zero by any successful load.
     */
    private int m_refreshCount = 0;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // Defaults to own detail. It becomes false only when the param asks for another member's
        // detail and the id is not the signed-in user's. A param of another class leaves
        // m_customerId null and keeps own detail.
        m_isMyDetail = true;
        if (param instanceof MemberDetailShowPageParam) {
            m_customerId = ((MemberDetailShowPageParam) param).customerId;
            m_onFinishListener = ((MemberDetailShowPageParam) param).onFinishListener;

            // Even if the caller passes the other-detail type, an id equal to the signed-in user's
            // id is shown as own detail.
            if (EvAppState.getInstance().getCustomerState().isLogin()
                    && EvStringUtil.isEqual(m_customerId, EvAppState.getInstance().getCustomerState()
                            .getCustomID(), false)) {
                m_isMyDetail = true;
            } else if (((MemberDetailShowPageParam) param).type == MemberDetailUtil.TYPE_OTHER_DETAIL) {
                m_isMyDetail = false;
            }
        }

        // Sent before the views exist; showHintView checks isResume and does nothing unless the
        // page is resumed, so the table is not touched here. The request also sets m_isLoading,
        // which stops the first onResume from sending a duplicate.
        requestMemberDetail();

        // Minimum cell height of 50 density-independent units; at density 2.0 that is 100 pixels.
        m_minCellHeight = (int) (50 * EvUIKit.getScreenDensity());
        mImageCacheManager = new ImageCacheManager();
        mLoadViewMap = new HashMap<String, View>();
        
        initPageView();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        // A pending or interrupted load is retried on return to the page. An in-flight request
        // from onCreate is not duplicated because m_isLoading is still true.
        if (m_needToGetData && !m_isLoading) {
            requestMemberDetail();
        }
        super.onResume(reason);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // Dropping the listener means a reply that arrives while paused is lost. The branch below
        // marks the data as needed again, so onResume sends a fresh request with a new tag.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        if (m_isLoading) {
            m_isLoading = false;
            m_needToGetData = true;
        }
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        if (null != mLoadViewMap) {
            mLoadViewMap.clear();
            mLoadViewMap = null;
        }

        // 回收图片
        if (null != mImageCacheManager) {
            // Recycles bitmaps this page registered through addPagePicUrl and addPicUrl in
            // setUrlImage.
            mImageCacheManager.recycledBitmaps();
        }
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {        
        return "详细资料";
    }

    @Override
    protected String getPageName() {
        return "个人资料";
    }

    @Override
    protected boolean onBackKeyClick() {
        checkChangedAndFinishPage();
        return true;
    }

    /**
     * Blocks taps on the table while the processing hint is shown, and only if the page is
     * resumed. hideHintView restores interaction.
     */
    protected void showHintView(String text) {
        if (this.isResume()) {
            this.m_tableView.setEmptyView(null); // 无数据提示
            this.m_tableView.setAllowUserInteraction(false);
            this.showProcessingHintView(text);
        }
    }

    protected void hideHintView() {
        this.m_tableView.setAllowUserInteraction(true);
        // Puts back the notice view as the table's empty view. numberOfSection reports zero
        // sections until data exists, so after a failed first load this notice with its refresh
        // button is what the user sees.
        this.m_tableView.setEmptyView(getNoticeView(null));   // 无数据提示
        if (!this.isDestoryed()) {
            this.hideProcessingHintView();
        }
        // Every reply that passes the tag check ends loading here, whether it succeeded or failed.
        m_isLoading = false;
    }

    // 界面初始化
    private void initPageView() {
        mContext = this.getOwnerController();

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        this.setContentView(layout);

        // The content is a single grouped table filling the vertical layout, with an 8-unit gap
        // between sections. All rows come from m_TableViewDataSource.
        m_tableView = new EvTableView(mContext, EvTableView.EvTableViewType.Grouped);
        EvStyleTableViewTypeGrouped style = new EvStyleTableViewTypeGrouped(mContext);
        style.setSectionGap((int) (8 * EvUIKit.getScreenDensity()));
        m_tableView.setupWithStyle(style);
        layout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        m_gapViewHead = new View(mContext);
        m_gapViewHead.setMinimumHeight((int) (4 * EvUIKit.getScreenDensity()));
        m_gapViewTail = new View(mContext);
        m_gapViewTail.setMinimumHeight((int) (4 * EvUIKit.getScreenDensity()));


        // The data source reads m_detailData lazily, so a later reloadData call is enough to
        // redraw after a reply.
        m_tableView.setDataSource(m_TableViewDataSource);
        
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);

        this.setBottomViewVisible(false);
        this.m_topView.getLeftButton().setOnClickListener(
                mOnClickTopViewLeftButtonListener);

        m_topView.getRightButton().setText("编辑");
        m_topView.getRightButton().setOnClickListener(
                mOnClickTopViewRightButtonListener);
        // Kept hidden until a successful reply for own detail makes it visible.
        m_topView.getRightButton().setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    private void requestMemberDetail() {
        // Set before the request is sent so onResume and the edit button see the page as busy at
        // once.
        m_isLoading = true;

        // Registers again on every request; the listener removes itself after handling a reply,
        // and onPause removes it too.
        DataProxy.getInstance().addDataEventListener(mDataListener, "D800");
        RequestParam param = new RequestParam();

        // set unique tag
        m_requestTag = String.valueOf(System.currentTimeMillis());
        // The tag travels with the request and comes back on the reply. Only a reply whose tag
        // equals the latest m_requestTag is handled, so a slower reply to an earlier request is
        // ignored.
        param.exMsg = m_requestTag;

        param.mMsgID = "D800";
        param.mRequestMap.put("friendid", m_customerId);

        DataProxy.getInstance().requestData(param);

        // The wait hint is shown only for requests that set this flag; it is cleared first so
        // later silent reloads do not show it again.
        if (m_needToShowWaitDialog) {
            m_needToShowWaitDialog = false;
            showHintView("加载中...");
        }
    }

    private String getGenderString(String gender) {
        // A null or empty gender falls back to index 2, the third label.
        int type = 2;
        EvLog.i(TAG, "here, gender=" + gender);
        if (null != gender && gender.length() != 0) {
            type = Integer.valueOf(gender);
        }
        final String[] value = { "男", "女", "保密" };
        // Indexes 0 to 2 pick a label; any other number also gives the third label. For example,
        // "1" gives the second label and "5" gives the third.
        return (type >= 0 && type < 3) ? value[type] : value[2];
    }

    private void initMedalIconView(LinearLayout container) {
        // With no data, no medal ids or no picture url head, the medal row keeps only its label,
        // and any layout already created is hidden rather than removed.
        if (null == m_detailData || null == m_detailData.medalIdList
                || m_detailData.medalIdList.size() == 0
                || EvStringUtil.isEmpty(m_detailData.picurlhead)) {
            EvLog.w(TAG, "here not show");
            if (null != m_medalLayout) {
                m_medalLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (m_medalViews == null) {
            m_medalViews = new ArrayList<ImageView>();
        }

        // The icon layout is created once and added to the first container passed in. Later calls
        // reuse it, which relies on getReuseId keeping the medal row in its own cell.
        if (m_medalLayout == null) {
            m_medalLayout = new LinearLayout(mContext);
            container.addView(m_medalLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) m_medalLayout.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        }

        // Four icon views are built on the first call only, each sized MEDAL_ICON_SIZE scaled by
        // density and given equal weight. They start hidden.
        if (m_medalViews.size() == 0) {
            if (m_medalViews.size() == 0) {
                int size = (int) (MEDAL_ICON_SIZE * EvUIKit.getScreenDensity());
                for (int i = 0; i < MAX_SHOW_MEDAL_ICON_NUM; i++) {
                    ImageView imageView = new EvImageView(mContext);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setVisibility(View.GONE);
                    m_medalViews.add(imageView);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size, 1);
                    param.gravity = Gravity.CENTER_VERTICAL;
                    m_medalLayout.addView(imageView, param);
                }
            }
        }
        // Shows the layout again if an earlier call with no medals hid it.
        m_medalLayout.setVisibility(View.VISIBLE);
        int numOfIcon = m_detailData.medalIdList.size();
        if (numOfIcon > MAX_SHOW_MEDAL_ICON_NUM) {
            numOfIcon = MAX_SHOW_MEDAL_ICON_NUM;
        }
        EvLog.i(TAG, "get " + m_detailData.medalIdList.size() + ",numOfIcon " + numOfIcon);

        // Visits all four views so icons left over from a longer earlier list are hidden. For
        // example, 6 ids show icons 0 to 3, while 2 ids show two icons and hide the other two.
        for (int i = 0; i < MAX_SHOW_MEDAL_ICON_NUM; i++) {
            ImageView imageView = m_medalViews.get(i);
            if (i < numOfIcon) {
                // Clears the previous picture first so a view does not show an old medal while the
                // new one loads.
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.VISIBLE);

                // Each icon url is the server-supplied head followed by a fileid query holding the
                // medal id.
                String url = m_detailData.picurlhead + "?fileid="
                        + m_detailData.medalIdList.get(i);
                setUrlImage(url, imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private void initCell(CustomDetailCell cell, int section, int row) {
        // The label comes straight from mainLabelText, so section and row must stay inside that
        // table. The data source only asks for rows it reported.
        cell.setLeftViewValue(false, mainLabelText[section][row]);
        if (section == SECTION_DETAIL) {
            if (row == ROW_DETAIL_NICKNAME) {
                cell.setMiddleViewValue(false, m_detailData != null ? m_detailData.nickName : "");
                cell.setRightViewValue(false, null);
            } else if (row == ROW_DETAIL_LOGIN_NAME) {
                cell.setMiddleViewValue(false, m_detailData != null ? m_detailData.loginName : "");
                cell.setRightViewValue(false, null);
            } else if (row == ROW_DETAIL_GENDER) {
                cell.setMiddleViewValue(false, getGenderString(m_detailData != null ? m_detailData.gender : null));
                cell.setRightViewValue(false, null);
            }
        } else if (section == SECTION_MEDAL_AND_PHONE) {
            if (row == ROW_MEDAL) {
                cell.setMiddleViewValue(false, null);
                cell.hideMiddleTextViewAndEditView();
                // The medal row hides the middle text and places the icon layout in the cell's
                // middle container instead.
                initMedalIconView(cell.getMiddleContainer());
                cell.setRightViewValue(true, null);
            } else if (row == ROW_PHONE) {
            	if (m_detailData != null && !EvStringUtil.isEmpty(m_detailData.mobileNumber)) {
            		// Masks the middle of the number: the first three characters, four asterisks,
            		// then everything from index 7 on. For example, "12345678901" becomes
            		// "123****8901". With no number, a notice about password recovery is shown.
            		cell.setMiddleViewValue(false, m_detailData.mobileNumber.substring(0, 3) + "****" + m_detailData.mobileNumber.substring(7, m_detailData.mobileNumber.length()));
            	} else {
            		cell.setMiddleNoticeLableValue("手机号可用于找回密码");
            	}
                cell.setRightViewValue(true, null);
            }
        } else if (section == SECTION_POINT) {
            if (row == ROW_POINT) {
                cell.setMiddleViewValue(false, m_detailData != null ? m_detailData.points : null);
                // Points and experience show the right-hand indicator only for own detail, which
                // matches the tap handler opening their pages only in that case.
                cell.setRightViewValue(m_isMyDetail, null);
            } else if (row == ROW_EXPERIENCE) {
                cell.setMiddleViewValue(false, m_detailData != null ? m_detailData.exp : null);
                cell.setRightViewValue(m_isMyDetail, null);
            }
        }
    }

    private int getReuseId(int section, int row) {
        // All text rows share one reuse id based on this page's hash code. The medal row adds one,
        // so a cell holding the medal layout and hidden text is never reused for a text row.
        int reuseId = hashCode();
        if (section == SECTION_MEDAL_AND_PHONE && row == ROW_MEDAL) {
            reuseId += 1;
        }
        return reuseId;
    }

    /**
     * Turns a null or empty string into 0; otherwise the string is parsed as a whole number.
     */
    private int getIntegerWithString(String str) {
        if (null == str || str.length() == 0) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    private void jumpToMedalPage() {
        MedalPage.MedalPageParam param = new MedalPage.MedalPageParam(getTabIndex());
        param.memberId = m_customerId;
        getOwnerController().requestCreate(MedalPage.class, param);
    }

    private void jumpToPrivacySettingPage() {
        MemberPrivacySettingPage.MemberPrivacySettingPageParam param = new MemberPrivacySettingPage.MemberPrivacySettingPageParam(
                getTabIndex());
        param.data = m_detailData;
        // The privacy page passes back either null for no change or a MemberDetailData whose
        // privacy maps are merged into the current data.
        param.onFinishListener = new IOnEventListener() {
            @Override
            public void onEvent(Object arg) {
                if (null == arg) {
                    EvLog.i(TAG, "not modified!");
                } else if (arg instanceof MemberDetailData) {
                    EvLog.i(TAG, "modified!");
                    MemberDetailData newData = (MemberDetailData) arg;
                    // Merges by position: each map in the new list is copied into the current map
                    // at the same index, so both lists are walked by the current list's length.
                    for (int i = 0; i < m_detailData.privacySetings.size(); i++) {
                        m_detailData.privacySetings.get(i).putAll(
                                newData.privacySetings.get(i));
                    }
                }
            }
        };
        getOwnerController().requestCreate(MemberPrivacySettingPage.class,
                param);
    }

    private void jumpToMyPointsPage() {
        getOwnerController().requestCreate(MyPointsWebPage.class, new AppPage.AppPageParam(this.getTabIndex()));
    }

    private void jumpToMyExperiencePage() {
        CommonTaskPage.CommonTaskPageParam param = new CommonTaskPage.CommonTaskPageParam(this.getTabIndex());
    	// Experience is sent as a number; an empty or missing value becomes 0.
    	param.points = getIntegerWithString(m_detailData.exp);
        param.customerId = m_customerId;
        this.getOwnerController().requestCreate(MyExperiencePage.class, param);

    }

    /**
     * Updates only the phone cell in place after a successful rebind, without reloading the table.
     * It uses the same masking rule as initCell.
     */
    private void updatePhoneNumCell() {
    	CustomDetailCell cell = (CustomDetailCell) m_tableView.getCell(SECTION_MEDAL_AND_PHONE, ROW_PHONE);
    	if (!EvStringUtil.isEmpty(m_detailData.mobileNumber)) {
    		cell.setMiddleViewValue(false, m_detailData.mobileNumber.substring(0, 3) + "****" + m_detailData.mobileNumber.substring(7, m_detailData.mobileNumber.length()));
    	} else {
    		cell.setMiddleNoticeLableValue("手机号可用于找回密码");
    	}
    }

    private void checkChangedAndFinishPage() {
        // Only the signed-in user viewing their own id can report a change; anyone else always
        // reports false. The page finishes whether or not a listener was given.
        if (null != m_onFinishListener) {
            if (!EvAppState.getInstance().getCustomerState().isLogin()
                    || !EvStringUtil.isEqual(m_customerId, EvAppState.getInstance()
                            .getCustomerState().getCustomID(), false)) {
                m_isChanged = false;
            }

            m_onFinishListener.onEvent(m_isChanged);
        }
        finish();
    }

    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {
        @Override
        public int numberOfSection(EvTableView tableView) {
            int section = 0;
            if (m_detailData != null) {
                // No sections are shown until data has arrived, so the empty view shows instead.
                // The same sections are reported for my detail and another member's detail.
                section = numOfSection;
            }
            return section;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            int row = 0;
            // Sections outside 0 to numOfSection-1 get no rows.
            if (section < 0 || section >= numOfSection) {
                return row;
            }
            if (section == SECTION_MEDAL_AND_PHONE) {
                // For another member's detail this section reports 2 - 1 = 1 row. Because
                // ROW_MEDAL is 0, only the medal row stays and the phone row is dropped.
                row = numOfRow[section] - (m_isMyDetail ? 0 : 1);
            } else {
                row = numOfRow[section];
            }
            return row;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section,
                int row) {
            CustomDetailCell cell = null;
            // The reuse id is worked out before dequeuing, so medal cells and text cells come from
            // separate pools.
            int reuseId = getReuseId(section, row);

            cell = (CustomDetailCell) tableView.dequeueReusableCellWithIdentifier(reuseId);
            if (null == cell) {
                // New cells get the minimum height and no expand views. initCell then fills every
                // cell, reused or new, from the current data.
                cell = new CustomDetailCell(mContext, reuseId);
                cell.setMinimumHeight(m_minCellHeight);
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setExpandViewMargin(EvMargin.Zero);
            }

            initCell(cell, section, row);

            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            // A small gap view sits above the first section only.
            if (section == SECTION_DETAIL) {
                return m_gapViewHead;
            } else {
                return null;
            }
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            // The tail gap goes under the section index chosen by whose detail is shown:
            // SECTION_PRIVACY_SETTING for own detail and SECTION_POINT for another member's.
            if (((m_isMyDetail) && (section == SECTION_PRIVACY_SETTING))
                    || ((!m_isMyDetail) && (section == SECTION_POINT))) {
                return m_gapViewTail;
            } else {
                return null;
            }
        }
    };

    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                EvTableView.EvTableViewCellStatus cellStatus) {
            // Rows in the detail section do nothing when tapped.
            if (section == SECTION_DETAIL) {

            } else if (section == SECTION_MEDAL_AND_PHONE) {
                if (row == ROW_MEDAL) {
                    jumpToMedalPage();
                } else if (row == ROW_PHONE) {
    	            // 已绑定手机号则修改，否则前往绑定页面
    	            if (m_detailData != null && !EvStringUtil.isEmpty(m_detailData.mobileNumber)) {
    	                // A bound number opens the modify page. Its callback writes the new number
    	                // into m_detailData and refreshes just the phone cell, without a new
    	                // request.
    	                ModifyBindPhonePage.ModifyBindPhonePageParam param =
    	                    new ModifyBindPhonePage.ModifyBindPhonePageParam(
    	                        getTabIndex());
    	                param.onBindResultListener = new ModifyBindPhonePage.OnBindResultListener() {
    						@Override
    						public void onBindResult(boolean bSuccess, String newPhoneNumber) {
    							if (bSuccess) {
    								// 绑定成功
    								// 保存手机号到本地
    								m_detailData.mobileNumber = newPhoneNumber;
    								updatePhoneNumCell();
    							}
    						}
    	                };
    	                getOwnerController().requestCreate(ModifyBindPhonePage.class, param);
    	            } else {
    	                // With no bound number, the rebind page opens in rebind mode. Its listener
    	                // only marks the data as stale, so the number shows after the next
    	                // onResume reload.
    	                UserRegisterBasePage.UserRegisterPageParam param = new UserRegisterBasePage.UserRegisterPageParam(
    	                        getTabIndex());
    	                param.mBindMode = UserRegisterBasePage.BindMode.BM_RebindPhoneNum;
    	                param.mOnRegisterListener = mOnFinishModifyPhoneListener;
    	                getOwnerController().requestCreate(UserRebindPhoneNumberPage.class, param);
    	            }
    			}
            } else if (section == SECTION_POINT) {
                if (row == ROW_POINT) {
                    // Points, experience and privacy pages open only for own detail and only once
                    // data has loaded; other taps are just logged.
                    if (!m_isMyDetail) {
                        EvLog.w(TAG, "other detail, not need to jump to point page");
                    } else if (m_detailData == null) {
                        EvLog.w(TAG, "detail is null");
                    } else {
                        jumpToMyPointsPage();
                    }
                } else if (row == ROW_EXPERIENCE) {
                    if (!m_isMyDetail) {
                        EvLog.w(TAG, "other detail, not need to jump to experience page");
                    } else if (m_detailData == null) {
                        EvLog.w(TAG, "detail is null");
                    } else {
                        jumpToMyExperiencePage();
                    }
                }
            } else if (section == SECTION_PRIVACY_SETTING) {
                if (!m_isMyDetail) {
                    EvLog.w(TAG, "other detail, not need to jump to privacy setting page");
                } else if (m_detailData == null) {
                    EvLog.w(TAG, "detail is null");
                } else {
                    jumpToPrivacySettingPage();
                }
            }
        }
    };

    private View.OnClickListener mOnClickTopViewLeftButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkChangedAndFinishPage();
        }
    };

    private View.OnClickListener mOnClickTopViewRightButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps while a request is in flight are ignored, so the modify page always gets data
            // from a finished load.
            if (m_isLoading) {
                EvLog.i(TAG, "loading data ...");
            } else {
                MemberDetailModifyPage.MemberDetailModifyPageParam param = new MemberDetailModifyPage.MemberDetailModifyPageParam(
                        getTabIndex());
                param.data = m_detailData;
                // A hasloginname value of "0" is passed on as null; any other value, including
                // null, is passed as is.
                param.hasLoginName = "0".equals(hasLoginName) ? null : hasLoginName;
                param.onFinishListener = new IOnEventListener() {
                    @Override
                    public void onEvent(Object arg) {
                        // Only a true result counts as a change. The flags set here make the next
                        // onResume reload silently and make the page report a change when it
                        // closes.
                        if (null != arg && arg instanceof Boolean) {
                            boolean isModified = (Boolean) arg;
                            if (isModified) {
                                EvLog.i(TAG, "modified!");
                                m_isChanged = true;
                                m_needToGetData = true;
                                m_needToShowWaitDialog = false;
                            } else {
                                EvLog.i(TAG, "not modified!");
                            }
                        }
                    }
                };
                getOwnerController().requestCreate(MemberDetailModifyPage.class, param);
            }
        }
    };

    private IOnEventListener mOnFinishModifyPhoneListener = new IOnEventListener() {
        @Override
        public void onEvent(Object arg) {
            if (null == arg || !(arg instanceof String)) {
                EvLog.w(TAG, "arg error!!!");
            } else {
                // Any String result counts as success, and the detail is fetched again on the next
                // resume.
                m_needToGetData = true;
            }
        }
    };

    // 处理会员详情数据
    private IDataListener mDataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // A D800 reply with no String tag, or with a tag other than the latest, returns at
            // once and keeps the listener registered for the matching reply.
            if (recvInfo.mMsgID.equals("D800")) {
                if (recvInfo.mExObject == null
                        || !(recvInfo.mExObject instanceof String)) {
                    return;
                }
                if (!EvStringUtil.isEqual(m_requestTag, (String) recvInfo.mExObject, false)) {
                    return;
                }

                // From here on the reply belongs to the current request, so the hint is removed
                // and loading ends whether it succeeded or failed.
                hideHintView();

                if (nEvent != 0) {
                	// For example, after the third refresh tap that still fails, m_refreshCount is
                	// 3 and the fixed bad-network text is shown. Below that, the server's error
                	// text is shown if it sent one.
                	if(m_refreshCount >= MAX_REFRESH_TIME_TO_SHOW_MSG){
						EvToast.show(mContext, MSG_BAD_NETWORK, EvToast.LENGTH_SHORT);
					} else if (recvInfo.mErrorMsg != null) {
                        EvToast.show(mContext, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                    }
                    resetNoticeView(getString(R.string.em_load_failed), true);
                    m_topView.getRightButton().setVisibility(View.GONE);
                } else {
                    // On success the stale flag and refresh counter are cleared, and the edit
                    // button appears only for own detail.
                    m_needToGetData = false;
                    m_refreshCount = 0;

                    if (m_isMyDetail) {
                        m_topView.getRightButton().setVisibility(View.VISIBLE);
                    }

                    // A new object replaces the old one, so fields missing from the reply end up
                    // null rather than keeping earlier values.
                    m_detailData = new MemberDetailData();
                    m_detailData.memberID = recvInfo.mXmlInfo.getBodyAttribute("id");
                    m_detailData.nickName = recvInfo.mXmlInfo.getBodyAttribute("name");
                    m_detailData.loginName = recvInfo.mXmlInfo.getBodyAttribute("loginname");
                    m_detailData.gender = recvInfo.mXmlInfo.getBodyAttribute("gender");
                    m_detailData.city = recvInfo.mXmlInfo.getBodyAttribute("location");
                    m_detailData.mobileNumber = recvInfo.mXmlInfo.getBodyAttribute("phone");
                    m_detailData.points = recvInfo.mXmlInfo.getBodyAttribute("points");
                    m_detailData.exp = recvInfo.mXmlInfo.getBodyAttribute("exp");
                    m_detailData.numOfFriends = recvInfo.mXmlInfo.getBodyAttribute("friends");
                    m_detailData.numOfFans = recvInfo.mXmlInfo.getBodyAttribute("fans");
                    m_detailData.picurlhead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");

                    // Medal ids come from the "fid" field of each record, and empty ids are
                    // skipped. With no records, the list stays null and the medal row hides its
                    // icons.
                    ArrayList<Map<String, String>> tmpList = recvInfo.mXmlInfo.getRecordList();
                    if (null != tmpList && tmpList.size() > 0) {
                        if (null == m_detailData.medalIdList) {
                            m_detailData.medalIdList = new ArrayList<String>();
                        } else {
                            m_detailData.medalIdList.clear();
                        }
                        for (int i = 0; i < tmpList.size(); i++) {
                            String str = tmpList.get(i).get("fid");
                            if (null != str && str.length() > 0) {
                                m_detailData.medalIdList.add(str);
                            }
                        }
                    }

                    // For own detail, the nickname is copied into the shared customer state.
                    if (!isDestoryed() && null != m_detailData && m_isMyDetail) {
                        EvAppState.getInstance().getCustomerState().setCustomName(m_detailData.nickName);
                    }

                    // The notice is reset without a refresh button before reloading; it only shows
                    // if the table reports no sections.
                    resetNoticeView(getString(R.string.em_result_none_member_info), false);
                    
                    m_tableView.reloadData();
                    

                	// Stored for the edit button, which passes it to the modify page.
                	hasLoginName = recvInfo.mXmlInfo.getBodyAttribute("hasloginname");
                	
                	System.out.println("hasLoginName----"+hasLoginName);
                	
                	if(!EvStringUtil.isEmpty(hasLoginName)){
                		// A value of "1" opens the bind page, but at most once for each instance
                		// of this page because isFirstBind is cleared first. A successful bind
                		// marks the data stale and changed, as an edit does.
                		if("1".equals(hasLoginName) && isFirstBind){
                			//如果没有绑定愉快帐号，跳到绑定愉快帐号页；
                			//否则，留在正常的用户信息页。
                			isFirstBind = false;
                			WeiboBindKmePage.WeiboBindKmePageParam param = new WeiboBindKmePage.WeiboBindKmePageParam(getTabIndex());
            				param.onFinishListener = new IOnEventListener() {
        						@Override
        						public void onEvent(Object arg) {
        							if (null != arg && arg instanceof Boolean) {
        								boolean isBinded = (Boolean) arg;
        								if (isBinded) {
        									EvLog.i(TAG, "binded!");
        									m_isChanged = true;
        									m_needToGetData = true;
        									m_needToShowWaitDialog = false;
        								} else {
        									EvLog.i(TAG, "not binded!");
        								}
        							}
        						}
        					};
                			getOwnerController().requestCreate(WeiboBindKmePage.class, param);
                		}
                	}
                	
                }
            }

            // Reached for any other message id and for a D800 reply that passed the tag check. The
            // page listens again only when requestMemberDetail registers it.
            DataProxy.getInstance().removeDataEventListener(mDataListener);
        }
    };
    
	/**
	 * 服务器返回的愉快帐号标识，以及是否首次弹出绑定页
	 */
	private String hasLoginName = null;
	/**
	 * Starts true and is cleared the first time the bind page is opened.
	 */
	private boolean isFirstBind = true;

    private View getNoticeView(String text) {
        // The notice view is built lazily on first use. An empty or null text leaves the current
        // label unchanged.
        if (null == m_NoticeLayout) {
            initNoticeView();
        }
        if (null != text && text.length() > 0) {
            m_noticeTxtView.setText(text);
        }
        return m_NoticeLayout;
    }

    /**
     * Unlike getNoticeView, this always sets the text and also shows or hides the refresh button.
     * Failures show the button; a successful load hides it.
     */
    private void resetNoticeView(String text, boolean bRefreshEnable) {
    	if (null == m_NoticeLayout) {
			initNoticeView();
		}
    	m_noticeTxtView.setText(text);
        if (bRefreshEnable) {
        	m_noticeBtnView.setVisibility(View.VISIBLE);
        } else {
        	m_noticeBtnView.setVisibility(View.GONE);
		}
    }

    private void initNoticeView() {
        // The refresh image starts hidden; only a failed load makes it visible.
        m_NoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
        m_noticeTxtView = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
        m_noticeBtnView = (ImageView) m_NoticeLayout.findViewById(R.id.notice_image);
        m_noticeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Each tap counts toward MAX_REFRESH_TIME_TO_SHOW_MSG and forces a new request
	            // with the wait hint. A new timestamp tag replaces the old one, so any older reply
	            // is ignored.
	            m_refreshCount ++;
				m_needToGetData = true;
                m_needToShowWaitDialog = true;
                requestMemberDetail();
			}
		});
        m_noticeBtnView.setVisibility(View.GONE);
    }
    
    /**
     * 添加加载图片到Map集合中
     * 方便查找加载错误的ImageView异常条目
     * 让其不显示刷新出错的图片
     * @param url 缓存Map的Key值
     * @param view 加载图片的ImageView
     */
    private void addLoadViewMap(String url, View view) {
        // The map holds one view per url; putting the same url again replaces the earlier view.
        if (null != mLoadViewMap) {
            mLoadViewMap.put(url, view);
        }
    }

    /**得到加载图片的ImageView
     *
     * @param url 获取图片的url即为缓存Map的Key值
     * @return 加载图片的ImageView
     */
    private View getLoadViewMapView(String url) {
        if (null != mLoadViewMap) {
            return mLoadViewMap.get(url);
        }
        return null;
    }

    /**删除加载图片的ImageView
     *
     * @param url 删除图片的url即缓存Map的Key值
     */
    private void removeLoadViewMap(String url) {
        // Called when a view switches to a different url, so callbacks for the old url find no
        // view.
        if (null != mLoadViewMap && mLoadViewMap.containsKey(url)) {
            mLoadViewMap.remove(url);
        }
    }

    /**创建新的网络图片请求到队列中
     *
     * @param url 加载网络图片的url
     * @param view 加载网络图片的view
     */
    protected void setUrlImage(final String url, final View view) {
        // Each view's tag holds the url it currently wants. A different earlier url means its
        // pending load is cancelled and its map entry removed before the new one is recorded.
        String oldUrl = null;
        if (null != view.getTag() && view.getTag() instanceof String) {
            oldUrl = (String) view.getTag();
        }

        if (null != oldUrl && !oldUrl.equals(url)) {
            EvImageLoader.getInstance().CancelImageLoad(oldUrl);
            removeLoadViewMap(oldUrl);
        }

        // Recorded before the cache check, so the map and tag stay current even when the bitmap
        // comes straight from the cache.
        addLoadViewMap(url, view);
        view.setTag(url);

        // A cached bitmap that is still usable is shown at once and registered with the page's
        // cache manager so onDestroy can recycle it. A recycled or missing bitmap is evicted and
        // loaded again.
        if (mImageCacheManager.isExistInCache(url)) {
            Bitmap bitmap = mImageCacheManager.getBitmapFromCache(url);

            if (null != bitmap && !bitmap.isRecycled()) {
                // 页面存在本地缓存了的图片，这里需要手动管理图片的生命周期
                // 目的是管理内存泄露
                mImageCacheManager.addPicUrl(url, false);
                if (view instanceof ImageView) {
                    ((ImageView)view).setImageBitmap(bitmap);
                }
                return;
            } else {
                mImageCacheManager.removeBitmap(url);
            }
        }

        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.url = url;
        imageLoadParam.exObject = url;
        //参数
        imageLoadParam.mRoundEnable = true; //圆角
        imageLoadParam.mUsingCacheEnable = true; //缓存
        imageLoadParam.mResizeEnable = false; //适应资源
        imageLoadParam.mUsingSoftRef = true; //软引用

        // On failure the mapped view is cleared. On success the bitmap is set only if the view's
        // tag still equals this url, so a view reused for another medal does not get a late image.
        imageLoadParam.listener = new IOnImageLoadListener() {
            @Override
            public void onLoad(ImageLoadResult result) {
                if (null != result) {
                    if (result.status != ImageLoadStatus.ImageLoadStatus_Success) {
                        View refView = getLoadViewMapView(url);
                        if (null != refView) {
                            if (refView instanceof ImageView) {
                                ((ImageView)refView).setImageDrawable(null);
                            }
                        }
                    } else {
                        View refView = getLoadViewMapView(url);
                        if (null != refView) {
                            String savedTag = (String) refView.getTag();
                            String curTag = url;
                            if (!curTag.equals(savedTag)) {
                                EvLog.i(TAG, "saved=" + savedTag + ",cur=" + curTag);
                            } else {
                                if (refView instanceof ImageView) {
                                    ((ImageView)refView).setImageBitmap(result.bitmap);
                                }
                            }
                        }
                    }
                }
            }
        };

        // Registers the url with the page's cache manager before the load starts, so the bitmap is
        // recycled with the page.
        mImageCacheManager.addPagePicUrl(url);
        EvImageLoader.getInstance().DisplayImage(imageLoadParam);
    }

    /**
     * Caller input for this page: the member id to fetch, whether it is own or another member's
     * detail, and an optional listener that gets the Boolean change result when the page closes.
     */
    public static class MemberDetailShowPageParam extends AppPage.AppPageParam {
        public String customerId = null;
        public int type = MemberDetailUtil.TYPE_MY_DETAIL;
        public IOnEventListener onFinishListener = null;

        public MemberDetailShowPageParam(int _tabIndex) {
            super(_tabIndex);
        }
    }
}
