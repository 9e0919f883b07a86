/*
 * Shows a member's privacy switches as a grouped table of checkbox rows, with an explanatory text
 * below them. The page sends each toggle to the server before it shows the change. onCreate copies
 * the passed MemberDetailData into m_newData, builds the views and registers m_dataListener for
 * D820 replies; onDestroy removes that listener. Tapping a setting row sends a D820 request that
 * carries every setting with the tapped one flipped. Only a successful reply flips the local value
 * and icon, through changeStatus. Leaving by the back key or the top-left button calls finishPage,
 * which reports to the caller's listener.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberPrivacySettingPage extends AppPage {
    /**
     * Carries the member data to edit and an optional listener. finishPage notifies that listener
     * with the edited copy or with null.
     */
    public static class MemberPrivacySettingPageParam extends AppPageParam {
        public MemberDetailData data = null;

        public MemberPrivacySettingPageParam(int tabIdx) {
            super(tabIdx);
        }

        public IOnEventListener onFinishListener = null;
    }

    private static final String TAG = "MemberPrivacySettingPage";

    /**
     * Section 0 has one row per privacy entry. Section 1 has no rows and exists only to show
     * m_declearView as its header, so numOfSection must stay 2 while both sections are in use.
     */
    private static final int SECTION_SETTING       = 0;
    private static final int SECTION_DECLARE       = 1;
    private static final int numOfSection          = 2;
    private static final String DECLARE_STRING     = "关闭后，其他用户将无法看到您的最新动态。";

    private Context m_context                     = null;
    private EvTableView m_tableView               = null;
    private LinearLayout m_declearView              = null;
    /**
     * Set in onCreate to 50 density-independent pixels in device pixels, e.g. 100 at a screen
     * density of 2.0.
     */
    private int m_minCellHeight                   = -1;

    /**
     * m_oldData supplies the member id and the row count. m_newData is the working copy whose "v"
     * values flip on each confirmed change and which is handed back in finishPage.
     */
    private MemberDetailData m_oldData            = null;
    private MemberDetailData m_newData            = null;
    /**
     * Becomes true on any tap of a setting row, whether or not the server then accepts the change.
     */
    private boolean         m_changed             = false;

    private IOnEventListener m_onFinishListener   = null;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        if (param != null && param instanceof MemberPrivacySettingPageParam) {
            m_oldData          = ((MemberPrivacySettingPageParam)param).data;
            m_newData          = new MemberDetailData(m_oldData);
            if (m_newData.privacySetings == null) {
                m_newData.privacySetings = new ArrayList<>();
            }
            m_onFinishListener = ((MemberPrivacySettingPageParam)param).onFinishListener;
        }

        m_newData                = new MemberDetailData(m_oldData);
        // Every cell created in cellForRow gets this minimum height.
        m_minCellHeight          = (int) (50 * EvUIKit.getScreenDensity());

        initPageView();
        // Listens for D820 replies until the page is destroyed, so a reply that arrives while
        // paused is still handled.
        DataProxy.getInstance().addDataEventListener(m_dataListener, "D820");
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "隐私设置";
    }

    //物理返回键处理方法
    @Override
    protected boolean onBackKeyClick() {
        finishPage();
        return true;
    }

    /**
     * Acts only while resumed. It blocks table touches, so no second toggle can be sent before the
     * reply arrives, and then shows the processing hint.
     */
    protected void showHintView(String msg) {
        if (isResume()) {
            m_tableView.setEmptyView(null);
            m_tableView.setAllowUserInteraction(false);
            showProcessingHintView(msg);
        }
    }

    /**
     * Interaction is re-enabled in every case, but the hint view is only touched while the page
     * has not been destroyed.
     */
    protected void hideHintView() {
        m_tableView.setAllowUserInteraction(true);
        if (!isDestoryed())
        {
            hideProcessingHintView();
        }
    }

    private void initPageView() {
        m_context = getOwnerController();

        LinearLayout rootView = new LinearLayout(m_context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        setContentView(rootView);

        // Built once and returned as the header of the declare section, so the text sits under the
        // settings after the section gap.
        m_declearView = new LinearLayout(m_context);
        m_declearView.setOrientation(LinearLayout.VERTICAL);
        TextView txtView = new TextView(m_context);
        txtView.setText(DECLARE_STRING);
        txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        txtView.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
        m_declearView.addView(txtView);
        int margin_10 = (int) (10 * EvUIKit.getScreenDensity());
        ((LinearLayout.LayoutParams)txtView.getLayoutParams()).leftMargin  = margin_10;
        ((LinearLayout.LayoutParams)txtView.getLayoutParams()).rightMargin = margin_10;

        m_tableView = new EvTableView(m_context, EvTableView.EvTableViewType.Grouped);
        EvStyleTableViewTypeGrouped style = new EvStyleTableViewTypeGrouped(m_context);
        style.setSectionGap((int) (20 * EvUIKit.getScreenDensity()));
        m_tableView.setupWithStyle(style);
        // Weight 1 with MATCH_PARENT lets the table take all the space left in the vertical root.
        rootView.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);

        setBottomViewVisible(false);
        // top view
        m_topView.getLeftButton().setOnClickListener(mOnClickTopViewLeftButtonListener);
        m_topView.getRightButton().setVisibility(View.GONE);
    }

    private void initCell(EvTableViewCell cell, int section, int row) {
        if (section == SECTION_SETTING) {
            // Guards against a missing list or an out-of-range row; the cell is then left as it
            // was dequeued.
            if (m_newData.privacySetings == null || m_newData.privacySetings.size() <= row || row < 0) {
                EvLog.w(TAG, "no data, or invalid index!!!");
                return;
            }

            // A checked icon means visible: a "v" of "1" shows unchecked, and any other value
            // shows checked.
            boolean isInVisibleStatus = isVisibleStatus(row);

            cell.getCenterMainLabel().setText(m_newData.privacySetings.get(row).get("n"));

            if (isInVisibleStatus) {
                cell.getAccessoryView().setIcon(m_context.getResources().getDrawable(R.drawable.checkbox_checked));
            } else {
                cell.getAccessoryView().setIcon(m_context.getResources().getDrawable(R.drawable.checkbox_unchecked));
            }
        }
    }

    private int getReuseId(int section, int row) {
        // Every cell shares the page's hash code as its reuse id, so any dequeued cell can serve
        // any row; initCell then rewrites its label and icon.
        return hashCode();
    }

    private void finishPage() {
        if (m_onFinishListener != null) {
            // The listener receives the edited copy only if a row was tapped; otherwise it
            // receives null.
            m_onFinishListener.onEvent(m_changed ? m_newData : null);
        }
        this.finish();
    }

    private void changeStatus(EvTableViewCell cell, int index) {
        // Flips both the stored "v" and the icon. It is called only after a successful D820 reply,
        // so the stored state follows what the server accepted.
        if (!isVisibleStatus(index)) {
            m_newData.privacySetings.get(index).put("v", "0");
            cell.getAccessoryView().setIcon(m_context.getResources().getDrawable(R.drawable.checkbox_checked));
        } else {
            m_newData.privacySetings.get(index).put("v", "1");
            cell.getAccessoryView().setIcon(m_context.getResources().getDrawable(R.drawable.checkbox_unchecked));
        }
    }

    /**
     * A missing or empty value, or any value other than "1", counts as visible. An out-of-range
     * index also counts as visible and is only logged.
     */
    private boolean isVisibleStatus(int index) {
        boolean isInVisibleStatus = true;
        if (index >= 0 && index < m_newData.privacySetings.size()) {
            String stat = m_newData.privacySetings.get(index).get("v");
            if (!EvStringUtil.isEmpty(stat) && stat.equals("1")) {
                isInVisibleStatus = false;
            }
        } else {
            EvLog.i(TAG, "index error!!!");
        }
        return isInVisibleStatus;
    }

    private void requestModifyPrivacySetting(int index) {
        // Sends the whole list with only the tapped entry flipped, e.g. [{t:a,v:"1"},{t:b,v:"0"}]
        // with index 0 sends rs [{t:a,v:"0"},{t:b,v:"0"}]. m_newData itself stays unchanged until
        // the reply.
        List<Map<String, String>> list = new ArrayList<>();
        RequestParam param             = new RequestParam();
        param.mMsgID                   = "D820";
        // The index rides along so the reply handler knows which row to flip.
        param.exMsg                    = index;
        for (int i = 0 ; i < m_newData.privacySetings.size(); i ++) {
            Map<String, String> map = new HashMap<>();
            map.put("t", m_newData.privacySetings.get(i).get("t"));
            if (i == index) {
                if (isVisibleStatus(index)) {
                    map.put("v", "1");
                } else {
                    map.put("v", "0");
                }
            } else {
                map.put("v", m_newData.privacySetings.get(i).get("v"));
            }
            list.add(map);
        }
        EvLog.i(TAG, "id="+ m_oldData.memberID);
        param.mRequestMap.put("customerid", m_oldData.memberID);
        param.mRequestMap.put("rs", JsonParseHelper.toJSONArray(list));
        DataProxy.getInstance().requestData(param);

        showHintView("正在提交修改...");
    }

    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        @Override
        public int numberOfSection(EvTableView tableView) {
            // Without member data the table shows no sections at all.
            if (m_oldData == null) {
                return 0;
            }
            return numOfSection;
        }

        @Override
        public int numberOfRow(EvTableView tableView, int section) {
            if (section >= 0 && section < numOfSection) {
                if (section == SECTION_SETTING) {
                    if (m_oldData != null && m_oldData.privacySetings != null) {
                        // The row count comes from m_oldData, while initCell reads m_newData;
                        // initCell logs and skips any row beyond the working copy's size.
                        return m_oldData.privacySetings.size();
                    }
                }
            }
            return 0;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            int reuseId = getReuseId(section, row);
            EvTableViewCell cell = tableView.dequeueReusableCellWithIdentifier(reuseId);

            if (cell == null) {
                cell = new EvTableViewCell(m_context, reuseId);
                cell.setMinimumHeight(m_minCellHeight);
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setHighlightable(false);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setIconViewReserveSpace(false);         //去掉左侧的icon
                cell.getIconView().setVisibility(View.GONE);
                cell.getCenterSubLabel().setVisibility(View.GONE);
            }
            // Runs for new and reused cells alike, because reused cells still hold another row's
            // label and icon.
            initCell(cell, section, row);

            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int section) {
            if (SECTION_DECLARE == section) {
                return m_declearView;
            }
            return null;
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            if (SECTION_SETTING == section) {
                return null;
            }
            return null;
        }
    };

    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        @Override
        public void onSelectCell(EvTableView tableView, int section, int row,
                                 EvTableView.EvTableViewCellStatus cellStatus) {
            EvTableViewCell cell = tableView.getCell(section, row);
            if (cell == null) {
                EvLog.w(TAG, "cell null!!!");
                return;
            }

            // Taps in the declare section do nothing.
            if (section == SECTION_SETTING) {
                m_changed = true;
                requestModifyPrivacySetting(row);
            }
        }
    };

    private View.OnClickListener mOnClickTopViewLeftButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishPage();
        }
    };

    private IDataListener m_dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Handles only D820 replies that carry an Integer, which is read as the row index set
            // in exMsg.
            if (recvInfo.mMsgID.equals("D820") && recvInfo.mExObject != null && recvInfo.mExObject instanceof Integer) {
                // The hint is hidden on failure as well as success, so the table becomes usable
                // again.
                hideHintView();

                // A non-zero event is treated as failure: the setting stays as it was, and a toast
                // appears only if the server sent a message.
                if (nEvent != 0) {
                    if (recvInfo.mErrorMsg != null) {
                        EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                    }
                } else {
                    int row = (Integer) recvInfo.mExObject;
                    // If no cell comes back for the row, the local value is left unflipped.
                    EvTableViewCell cell = m_tableView.getCell(SECTION_SETTING, row);
                    if (cell == null) {
                        EvLog.w(TAG, "cell error!!!");
                        return;
                    }
                    changeStatus(cell, row);
                }
            }
        }
    };

}
