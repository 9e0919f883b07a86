/*
 * Base list page that shows task records fetched over the network. Subclasses fill in the request,
 * the header value and the row rendering through empty hook methods. onCreate builds a table whose
 * first section holds one row per stored record and whose second section is a row-less spacer,
 * plus a centred notice view for empty or failed loads. onResume starts the header drop-down
 * animation when the page is opened by request, registers a listener for "D806" results and calls
 * requestData while data is still needed; onPause removes the listener and stops the animation.
 * The listener appends received records to m_Datas, updates the notice and reloads the table.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.DragUpdateTableView;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleTableView;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.EvAniOfDropDown;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面描述: MobileKTV 普通任务页面类
 * 
 */
public class CommonTaskPage extends AppPage {
    /**
     * Index of the section that lists the task records; the other section (index 1) has no rows
     * and only shows the gap view as its header.
     */
    private static final int SECTION_LIST = 0;

    /**
     * Drag-update table whose header and footer loading are both switched off in initPageView.
     */
    protected DragUpdateTableView m_tableView = null;// 主页面展示列表
    private Context m_context = null;
    private EvPageControllerBase m_ctrler = null;
    /**
     * Set only when onCreate receives a CommonTaskPageParam; while it is null, onResume never
     * calls requestData and the header value starts at 0.
     */
    protected CommonTaskPageParam m_param = null;
    // 需要获取数据标记
    protected boolean m_needToGetData = true;
    // 数据保存
    protected List<Map<String, String>> m_Datas = new ArrayList<Map<String, String>>();

    // noticelayout
    private LinearLayout m_NoticeLayout = null;
    /**
     * Label and retry image of the notice layout; the image is made visible only after a failed
     * load, and tapping it calls requestData again.
     */
    private TextView m_noticeTxtView = null;
    private ImageView m_noticeBtnView = null;

    // tableviewheaderview
    private LinearLayout m_tableViewHeaderView = null;
    /**
     * Header widgets that subclasses fill in setHeaderViewValue; the image view comes from an
     * EvImageView in the inflated header layout.
     */
    protected ImageView m_headerViewImageView = null;
    protected TextView m_headerViewTextView = null;
    /**
     * Spacer of 8 density-scaled pixels, used as the header of the second, row-less section.
     */
    protected View m_gapView = null;

    /**
     * Drop-down animation for the table header; user interaction is blocked while it runs and
     * restored when it stops.
     */
    private EvAniOfDropDown mHeaderAni = null; // 动画对象

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);

        // 获取参数
        if (param != null && param instanceof CommonTaskPageParam) {
            m_param = (CommonTaskPageParam) param;
        }

        // The owner controller serves both as the Android Context for building views and as the
        // controller whose user interaction is toggled.
        m_context = getOwnerController();
        m_ctrler = getOwnerController();

        // 创建动画对象
        mHeaderAni = new EvAniOfDropDown();

        // Views must exist before the animation is set up, because the header layout created here
        // is the view it animates.
        initPageView();

        mHeaderAni.setViewToAnimate(m_tableViewHeaderView);
        // The delay equals the page's show-by-request animation duration, so the header drops down
        // after the page has come in, and it stays hidden until the animation starts.
        mHeaderAni.setDelayTime(getAniShowByRequest().getDuration());
        mHeaderAni.setHideTargetUntilStart(true);
        mHeaderAni.addOnStopListener(new EvAnimation.OnAnimationStopListener() {
            @Override
            public void onAnimationStop(EvAnimation animation) {
                // Re-enables the input that onResume disabled before starting the animation.
                m_ctrler.setEnableUserInteraction(true);
            }
        });
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);

        // The header animation runs only when the page is opened by request, not when it is
        // uncovered again.
        if (reason == EvPageBase.ResumeReason.ByRequest) {
            // 启动动画
            m_ctrler.setEnableUserInteraction(false);
            mHeaderAni.startAnimation();
        }

        // Registered on every resume and removed on every pause, so "D806" results are only
        // handled while the page is visible.
        DataProxy.getInstance().addDataEventListener(m_dataListener, "D806");

        // 获取数据
        if (m_needToGetData && null != m_param) {
            // After a successful load m_needToGetData is false, so returning to the page does not
            // fetch the records again.
            requestData();
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        // 隐藏进度提示
        hideHintView();
        // 停止动画
        mHeaderAni.stopAnimation();

        // 移除消息监听
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        super.onPause(reason);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPageView() { // 初始化页面
        RelativeLayout layout = new RelativeLayout(m_context);
        layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
        // The root layout stacks the table and the centred notice view on top of each other.
        setContentView(layout);

        m_tableView = new DragUpdateTableView(m_context, EvTableView.EvTableViewType.Grouped);
        EvStyleTableView style = new EvStyleTableViewTypeGrouped(m_context);
        // With a zero section gap, the only spacing between the sections comes from the gap view
        // header.
        style.setSectionGap(0);
        // 设置布局风格
        m_tableView.setupWithStyle(style);
        layout.addView(m_tableView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // 设置数据源
        m_tableView.setDataSource(m_TableViewDataSource);
        m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
        m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
        // Loading from either end of the table is turned off; new data comes only through
        // requestData.
        m_tableView.setFooterLoadEnabled(false);
        m_tableView.setHeaderLoadEnabled(false);

        // table view headerview
        initTableViewHeaderView();

        // 初始化间距view
        m_gapView = new View(m_context);
        // 8 dp converted to pixels, e.g. 16 px at density 2.0.
        m_gapView.setMinimumHeight((int) (8 * EvUIKit.getScreenDensity()));

        // 显示noticeview
        initNoticeView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                                                             LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(m_NoticeLayout, params);
        // The notice starts hidden; only the data listener shows it, when a load fails or yields
        // no rows.
        showNoticeView(false);

        // 隐藏底部view
        setBottomViewVisible(false);
        // 隐藏右上角view
        m_topView.getRightButton().setVisibility(View.GONE);
    }

    private void initTableViewHeaderView() {
        m_tableViewHeaderView = (LinearLayout) inflate(R.layout.member_task_list_header_layout);

        m_headerViewImageView = (EvImageView) m_tableViewHeaderView.findViewById(R.id.image_view);
        m_headerViewTextView = (TextView) m_tableViewHeaderView.findViewById(R.id.value_view);

        // onCreate has already set m_param at this point, so the header starts from the param's
        // points, or from 0 without a param.
        setHeaderViewValue(m_param != null ? m_param.points : 0);
    }

    /**
     * Hook for subclasses; the base version returns an empty string.
     */
    protected String getHeaderViewText() {
        return "";
    }

    /**
     * Hook that subclasses override to show value in the header views; the base version ignores
     * it.
     */
    protected void setHeaderViewValue(int value) {
    }

    protected void showHintView(String hintText) { // 显示进度
        // Does nothing unless the page is resumed; otherwise it removes the table's empty view and
        // blocks touches on the table while the progress hint is shown.
        if (isResume()) {
            m_tableView.setEmptyView(null);
            m_tableView.setAllowUserInteraction(false);
            showProcessingHintView(hintText);
        }
    }

    protected void hideHintView() { // 隐藏进度
        // Restores input on both the controller and the table; the progress view itself is hidden
        // only while the page is not destroyed, since onPause also calls this.
        m_ctrler.setEnableUserInteraction(true);
        m_tableView.setAllowUserInteraction(true);
        if (!isDestoryed()) {
            hideProcessingHintView();
        }
    }

    protected void showNoticeView(boolean bShow) { // 显示/隐藏中间提示view
        if (bShow) {
            m_NoticeLayout.setVisibility(View.VISIBLE);
        }
        else {
            m_NoticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the message and whether the retry image shows; the visibility of the whole notice is
     * controlled separately by showNoticeView.
     */
    protected void resetNoticeView(String text, boolean bShowBtn) { // 重置noticeView显示
        m_noticeTxtView.setText(text);
        if (bShowBtn) {
            m_noticeBtnView.setVisibility(View.VISIBLE);
        }
        else {
            m_noticeBtnView.setVisibility(View.GONE);
        }
    }

    private void initNoticeView() {
        m_NoticeLayout = (LinearLayout) inflate(R.layout.page_noticeview_layout);
        m_noticeTxtView = (TextView) m_NoticeLayout.findViewById(R.id.notice_label);
        m_noticeBtnView = (ImageView) m_NoticeLayout.findViewById(R.id.notice_image);

        m_noticeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });

        // The retry image starts hidden; only a failed load shows it.
        m_noticeBtnView.setVisibility(View.GONE);
    }

    // =========================================================================
    // SECTION DATASOURCE
    // =========================================================================
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {

        // Two sections: the task list and a spacer section with no rows.
        @Override
        public int numberOfSection(EvTableView evTableView) { // tableview section
                                                              // size
            return 2;
        }

        @Override
        public int numberOfRow(EvTableView evTableView, int nSection) { // row数量
            // Only the list section has rows; the spacer section always reports 0.
            if (nSection == SECTION_LIST) {// 显示所有任务
                if (null != m_Datas) {
                    return m_Datas.size();
                }
            }

            return 0;
        }

        @Override
        public EvTableViewCell cellForRow(EvTableView evTableView, int nSection, int nRow) { // cell对象
            // 重用队列
            int nReuseId = getTableviewReuseId();
            // Cells are pooled under getTableviewReuseId, which by default is this page's
            // hashCode; the cast requires that every cell pooled under that id is a
            // CustomTaskCell.
            CustomTaskCell cell = (CustomTaskCell) evTableView.dequeueReusableCellWithIdentifier(nReuseId); // 获取重用队列

            // New cells get no expand views, a zero margin and no highlight, so selecting a row
            // changes nothing visible.
            if (null == cell) {
                cell = new CustomTaskCell(m_context, nReuseId);
                // 布局风格
                cell.setExpandViewLeft(null);
                cell.setExpandViewTop(null);
                cell.setExpandViewRight(null);
                cell.setExpandViewBottom(null);
                cell.setExpandViewMargin(EvMargin.Zero);
                cell.setHighlightable(false);
            }

            // Rows outside m_Datas get a null cell instead of an index error.
            if (nRow >= 0 && nRow < m_Datas.size()) {
                // 获取当前数据
                Map<String, String> mapTemp = m_Datas.get(nRow);
                // 显示
                initCell(cell, mapTemp);
            }
            else {
                cell = null;
            }

            return cell;
        }

        @Override
        public View headerViewForSection(EvTableView tableView, int nSection) {
            // The list section's header is the animated header layout; any other section gets the
            // gap view.
            if (nSection == SECTION_LIST) {
                return m_tableViewHeaderView;
            }
            else {
                return m_gapView;
            }
        }

        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
            return null;
        }
    };

    // =========================================================================
    // SECTION LISTENER
    // =========================================================================
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {

        // Selecting a cell has no effect in the base page.
        @Override
        public void onSelectCell(EvTableView evTabview, int nSection, int nRow,
                EvTableView.EvTableViewCellStatus cellStatus) {
        }
    };

    private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener() {

        // Clears the selected flag and hides all four expand views on the status object the table
        // passes in.
        @Override
        public void onDeselectCell(EvTableView tableView, int nSection, int nRow,
                EvTableView.EvTableViewCellStatus cellStatus) {
            // 取消选中
            cellStatus.bSelected = false;

            // 隐藏上下左右view
            cellStatus.bShowExpandViewLeft = false;
            cellStatus.bShowExpandViewTop = false;
            cellStatus.bShowExpandViewRight = false;
            cellStatus.bShowExpandViewBottom = false;
        }
    };

    // =========================================================================
    // HTTP REQUEST
    // =========================================================================

    protected void initCell(CustomTaskCell cell, Map<String, String> map) {
        // 初始化cell
    }

    /**
     * Hook for subclasses to send the request; onResume and the retry image both call it.
     */
    protected void requestData() {
        // 请求数据
    }

    protected int getTableviewReuseId() {
        return hashCode();
    }

    // =========================================================================
    // 数据监听
    // =========================================================================

    private IDataListener m_dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nMsgID, ResultPacket recvInfo) {

            // Only results whose message id is "D806" are handled, the same id the listener is
            // registered with.
            if (recvInfo.mMsgID.equals("D806")) {
                // 任务列表
                hideHintView();// 隐藏进度

                // A non-zero nMsgID counts as failure: the notice shows the load-failed text with
                // the retry image, and the server's error message, if there is one, appears as a
                // short toast.
                if (nMsgID != 0) {
                    // 显示失败,提示重试
                    resetNoticeView(getString(R.string.em_load_failed), true);
                    showNoticeView(true);
                    // 提示错误信息
                    if (null != recvInfo.mErrorMsg) {
                        EvToast.show(m_context, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
                    }
                }
                else {
                    // Marks the data as loaded so that later resumes skip requestData; the new
                    // records are appended to m_Datas, which is not cleared first.
                    m_needToGetData = false;
                    // 处理任务数据
                    ArrayList<Map<String, String>> dataTemp = recvInfo.mXmlInfo.getRecordList();
                    if (null != dataTemp) {
                        for (int i = 0; i < dataTemp.size(); i++) {
                            m_Datas.add(dataTemp.get(i));
                        }
                    }

                    // 重置显示
                    resetNoticeView(getString(R.string.em_result_none), false);
                    // After a success the notice text is set to the no-result message, and the
                    // notice is shown only when the list is still empty, e.g. when zero records
                    // arrive on the first load.
                    if (m_Datas.size() > 0) {
                        showNoticeView(false);
                    }
                    else {
                        showNoticeView(true);
                    }

                    // 更新table view数据
                    m_tableView.reloadData();
                }
            }
        }
    };

    // =========================================================================
    // 自定义CELL
    // =========================================================================
    protected static class CustomTaskCell extends EvTableViewCell {
        /**
         * Row cell with three text columns sharing the width 3:2:3, with 3 dp insets at the outer
         * edges.
         */
        public TextView leftView = null;
        public TextView middleView = null;
        public TextView rightView = null;

        public CustomTaskCell(Context context) {
            super(context);
            init(context);
        }

        public CustomTaskCell(Context context, int reuseIdentifier) {
            super(context, reuseIdentifier);
            init(context);
        }

        private void init(Context context) {

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // 3 dp in pixels, used as the left margin of the left column and the right margin of
            // the right column.
            int iGap = (int) (3 * EvUIKit.getScreenDensity());

            // 左边view
            leftView = new TextView(context);
            leftView.setTextColor(Color.BLACK);
            leftView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            leftView.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
            // A width of zero combined with a weight lets the LinearLayout divide the width by the
            // weights.
            layout.addView(leftView, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 3));
            ((LinearLayout.LayoutParams) leftView.getLayoutParams()).leftMargin = iGap;

            // 中间view
            middleView = new TextView(context);
            middleView.setTextColor(0xFF949494);
            middleView.setGravity(Gravity.CENTER);
            middleView.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);
            layout.addView(middleView, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 2));

            // 右边view
            rightView = new TextView(context);
            rightView.setTextColor(Color.BLACK);
            rightView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rightView.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);
            layout.addView(rightView, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 3));
            ((LinearLayout.LayoutParams) rightView.getLayoutParams()).rightMargin = iGap;

            // 显示layout
            setCustomContentView(layout);
        }

        public void setLeftText(String str) {
            leftView.setText(str);
        }

        public void setMiddleText(String str) {
            // An empty middle text sets the column to GONE, so the left and right columns split
            // the full width 3:3.
            if (EvStringUtil.isEmpty(str)) {
                middleView.setVisibility(View.GONE);
            }
            else {
                middleView.setVisibility(View.VISIBLE);
                middleView.setText(str);
            }
        }

        /**
         * Finished tasks show the right text in gray and all others in black.
         */
        public void setRightText(String str, boolean bDone) {
            if (bDone) {
                rightView.setTextColor(Color.GRAY);
            }
            else {
                rightView.setTextColor(Color.BLACK);
            }
            rightView.setText(str);
        }

        /**
         * Variant that takes an explicit text color instead of the done flag.
         */
        public void setRightText(String str, int iColor) {
            rightView.setTextColor(iColor);
            rightView.setText(str);
        }
    }

    // =========================================================================
    // 页面参数类
    // =========================================================================
    public static class CommonTaskPageParam extends AppPage.AppPageParam {
        /**
         * Handed to the page on creation; points seeds the header value when the header is built.
         */
        public String customerId = null;
        public int points = 0;

        public CommonTaskPageParam(int nAnimationType) {
            super(nAnimationType);
        }
    }
}
