/*
 * Builds the settings screen as a sectioned EvTableView. The sections are a privacy entry, a push
 * toggle, a software-info group, and a login or logout button. The software-info group holds
 * about, upgrade, feedback, clear-cache and disconnect-room rows, plus at most one web row sent by
 * the server. Row counts are worked out again from app state on every reload, and
 * initItemInSection fills reused cells. Taps go to onClick unless m_loading is set. Server replies
 * reach m_dataListener, which is registered in onCreate and removed in onDestroy: D008 is the
 * version check and D022 adds the custom row. While a version check or cache clear is running, the
 * processing hint is shown and the table ignores touches.
 */
package com.cynonex.MobileKTV.Setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProcessingHintView;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Detail.PrivacySettingPage;
import com.cynonex.MobileKTV.MyKme.Member.UserLoginPage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.utils.AppSync.AppSyncUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.utils.NoticeMsgboxManager;
import com.cynonex.MobileKTV.utils.UserBehaviourUtil;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFile;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.PushUtil;

/**
 * 设置页面
 * @brief 设置页面
 */
public class SettingsPage extends AppPage {
    private static String LOG_TAG = SettingsPage.class.getSimpleName(); // 日志tag

    /**
     * m_dataListener compares the exMsg of each D008 reply against this tag to tell this page's
     * version check apart from other D008 traffic.
     */
    private static final String VERSION_REQUEST_FLAG = LOG_TAG; // 用于查版本请求标示


    /**
     * The SECTION_ values are section indexes into m_NumberOfSection and the switch statements
     * below. m_SectionTitle has four entries, so the data source reports sections 0 to 3.
     */
    private static final int SECTION_PRIVACY_SETTING = 0; // 隐私设置

    private static final int SECTION_PUSH = 1; // 推送

    private static final int SECTION_OPT = 2; // 功能

    private static final int SECTION_LOGIN = 3; // 帐号管理

    private static final int SECTION_TEST = 4; // 测试项

    /**
     * Used as a dp height for the blank header above each section, scaled by screen density: at
     * density 2 the header is 20 px tall.
     */
    private static final int SECTION_BLANK = 10; // 选项前的空行

    /**
     * Row index of the upgrade entry inside SECTION_OPT. It also indexes m_OptSectionCellText and
     * picks a separate cell reuse pool.
     */
    private static final int OPT_ROW_UPGRADE = 1;

    // 表格cell的最小高度
    private static final int CELL_MIN_HEIGHT = 50;

    /**
     * Static, so its value is shared by every SettingsPage instance. While it is true,
     * onSelectCell drops taps. showHintView sets it, and both hideHintView and the D008 reply
     * clear it.
     */
    private static boolean m_loading = false; // 页面正在加载

    private EvTableView m_tableView = null; // 主要内容显示tableview

    private Context m_context = null; // 对应的context

    /**
     * Only the length of this array is used by the data source, as the section count. Section
     * headers are blank spacer views, not these titles.
     */
    private final String[] m_SectionTitle = {"隐私设置", "消息推送", "软件信息", "帐号管理"}; // 本地数据

    /**
     * Base row count per section, indexed by the SECTION_ constants. The OPT entry (5) matches the
     * number of local texts in m_OptSectionCellText.
     */
    private final int[] m_NumberOfSection = { 1, 1, 5, 1, 1}; // 本地数据

    /**
     * Local rows of SECTION_OPT in display order. Index 4, the disconnect row, is only counted
     * while a room is bound and no demo is showing.
     */
    private final String[] m_OptSectionCellText = { "关于我们", "软件升级", "意见反馈", "清除数据缓存", "断开包厢连接" }; // 本地数据

    private EvProcessingHintView m_ProcessingHintView = null; // 加载中提示view

    /**
     * Cleared in onPause and set in onResume. showHintView refuses to show the hint while it is
     * false, so a paused page never shows the hint or blocks input.
     */
    private boolean m_isPageEnable = true; // 页面是否有效

    private String m_appType = null; // app类型

    /**
     * Filled only by a successful D022 reply with a non-empty title. It then holds exactly one
     * entry, and m_numberOfCustomCell becomes 1.
     */
    private String[] m_customCellText = null;

    /**
     * Number of server-supplied rows added after the local rows of SECTION_OPT. While it is 0,
     * m_customCellText and m_customCellLinkUrl stay null and are never indexed.
     */
    private int m_numberOfCustomCell = 0;

    private String[] m_customCellLinkUrl = null; // 自定义cell对应的url

    @Override
    protected String getTitleText() {
        return "设置";
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        // Sent as the apptype field of the D008 version request.
        m_appType = String.valueOf(DCMsgConst.APP_TYPE_KTV);

        m_context = getOwnerController();

        // 主布局
        LinearLayout linearlayout = new LinearLayout(m_context);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setBackgroundColor(KTVTool.getDefaultPageBgColor());

        // 主要显示内容tableview
        m_tableView = new EvTableView(m_context);
        // The row height is given in dp and converted to pixels: at density 3, 50 dp becomes 150
        // px.
        m_tableView.setRowHeight((int) (CELL_MIN_HEIGHT * EvUIKit.getScreenDensity()));
        // Weight 1 with fill-parent lets the table take all remaining height. The 3 dp left and
        // right margins are applied to the same params object after it is attached.
        linearlayout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1));
        ((LinearLayout.LayoutParams) m_tableView.getLayoutParams()).leftMargin = (int) (3 * EvUIKit
                .getScreenDensity());
        ((LinearLayout.LayoutParams) m_tableView.getLayoutParams()).rightMargin = (int) (3 * EvUIKit
                .getScreenDensity());

        // 准备填充量表格表格的数据
        prepareData();
        setContentView(linearlayout);

        m_ProcessingHintView = new EvProcessingHintView(m_context);
        setBottomViewVisible(false);

        m_topView.getRightButton().setVisibility(View.GONE);

        // The listener is registered before requestCustomSettingOpt sends D022, so that reply
        // cannot arrive before the page is listening.
        DataProxy.getInstance().addDataEventListener(m_dataListener);

        requestCustomSettingOpt();
    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        // Set before super.onResume, so the page is already enabled if anything run during resume
        // tries to show the hint.
        m_isPageEnable = true;
        super.onResume(reason);
        
        StatisticLog.onPageOnResume(m_context, "more", "2");
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);

        StatisticLog.onPageOnPause(m_context);

        // Hides any hint left from a running check or cache clear and restores table interaction
        // before the page is marked disabled.
        hideHintView();
        m_isPageEnable = false;
    }
    
    @Override
    protected void onDestroy() {
        // Unregistering first means no later D008 or D022 reply reaches a page whose hint view has
        // been set to null.
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        m_ProcessingHintView = null;
        super.onDestroy();
    }
    
    private void showHintView() {
        
        // Shows the hint only once: a second call while it is visible does nothing. Setting
        // m_loading together with disabling the table makes a pending operation block both taps
        // and selection.
        if (m_isPageEnable && (null != m_ProcessingHintView) && (false == m_ProcessingHintView.isShow())) {
            
            m_ProcessingHintView.show();
            m_loading = true;
            m_tableView.setAllowUserInteraction(false);
        }
    }
    
    private void hideHintView() {
        // Does nothing unless the hint is visible. When it is, the table is reloaded, so rows that
        // depend on state changed during the operation (the upgrade badge, cache state) are
        // redrawn.
        if (null != m_ProcessingHintView && m_ProcessingHintView.isShow()) {
            m_ProcessingHintView.hide();
            m_loading = false;
            m_tableView.setAllowUserInteraction(true);
            m_tableView.reloadData();
        }
    }
    
    /**
     * 准备填充量表格表格的数据
     */
    private void prepareData() {
        // 表格数据源
        m_tableView.setDataSource(new EvTableView.EvTableViewDataSource() {

            @Override
            public int numberOfSection(EvTableView tableView) {
                return m_SectionTitle.length;
            }

            @Override
            public int numberOfRow(EvTableView tableView, int section) {
                // Any section outside 0..3 gets 0 rows. Sections 0 and 2 replace the base count
                // with the state-dependent counts below.
                int num = 0;
                if (section >= 0 && section < m_SectionTitle.length) {
                    num = m_NumberOfSection[section];

                    if (section == SECTION_OPT) {
                        num = getNumberOfRowInSectionOpt();
                    } else if (section == SECTION_PRIVACY_SETTING) {
                        num = getNumberOfRowInSectionPrivacySetting();
                    }
                }

                return num;
            }

            @Override
            public View headerViewForSection(EvTableView tableView, int section) {
                View view = null;
                // When logged out the privacy section has no rows, so it also gets no spacer
                // header and the table starts without an empty gap.
                if (section == SECTION_PRIVACY_SETTING && getNumberOfRowInSectionPrivacySetting() == 0) {
                    // 如果没有项，那就什么都不显示
                    view = null;
                } else {
                    view = new View(m_context);
                    view.setMinimumHeight((int) (SECTION_BLANK * EvUIKit.getScreenDensity()));
                }

                return view;
            }

            @Override
            public View footerViewForSection(EvTableView tableView, int section) {
                return null;
            }

            @Override
            public EvTableViewCell cellForRow(EvTableView tableView, final int section, final int row) {
                // Three reuse pools share the class hash as a base: +1 for the login button cell
                // and +2 for the upgrade cell. This keeps cells holding a Button or a
                // CustomUpgradeCellContent apart from plain cells.
                int reuseID = SettingsPage.class.hashCode();
                if (section == SECTION_LOGIN) {
                    reuseID++;
                } else if (section == SECTION_OPT && row == OPT_ROW_UPGRADE) {
                    reuseID += 2;
                }

                EvTableViewCell cell = null;
                cell = tableView.dequeueReusableCellWithIdentifier(reuseID);
                // A new cell has all expand views and margins cleared. Cells taken from the pool
                // keep this setup, and initItemInSection only changes content and visibility.
                if (cell == null) {
                    cell = new EvTableViewCell(m_context, reuseID);
                    cell.setExpandViewLeft(null);
                    cell.setExpandViewTop(null);
                    cell.setExpandViewRight(null);
                    cell.setExpandViewBottom(null);
                    cell.setExpandViewMargin(EvMargin.Zero);
                    cell.setContentMargin(EvMargin.Zero);

                    cell.getCenterMainLabel().setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
                }

                initItemInSection(cell, section, row); // 根据数据初始化cell项

                return cell;
            }

        });

        // 点击表格项时监听器
        m_tableView.setOnSelectCellListener(new EvTableView.OnSelectCellListener() {

            @Override
            public void onSelectCell(EvTableView tableView, int section, int row,
                    EvTableView.EvTableViewCellStatus cellStatus) {
                // Taps that arrive while a hint operation is running are ignored rather than
                // queued.
                if (m_loading == false) {
                    onClick(tableView.getCell(section, row), section, row);
                }

            }
        });

        // 取消点击表格项时监听器
        m_tableView.setOnDeselectCellListener(new EvTableView.OnDeselectCellListener() {

            @Override
            public void onDeselectCell(EvTableView tableView, int section, int row,
                    EvTableView.EvTableViewCellStatus cellStatus) {
            }
        });
    }

    private int getNumberOfRowInSectionOpt() {
        // Counts the rows: 5 local rows, plus the custom rows, minus one when no room is bound or
        // a demo is showing. Bound with one custom row gives 6; unbound with one custom row gives
        // 5.
        int num = m_NumberOfSection[SECTION_OPT]; // 本地功能个数
        num += m_numberOfCustomCell; // 在加上自定义功能个数

        // 如果当前包厢状态没绑定或者正在试看状态，那就没有断开包厢功能
        if (false == EvAppState.getInstance().getStbState().isBindRoom()
                || EvAppState.getInstance().getStbState().isDemoShowing()) {
            num--;
        }

        return num;
    }

    private int getNumberOfRowInSectionPrivacySetting() {
        // Returns 1 when logged in and 0 otherwise, so the privacy section and its header
        // disappear after logout once the table reloads.
        int num = m_NumberOfSection[SECTION_PRIVACY_SETTING];

        // 登陆才有隐私设置
        if (false == EvAppState.getInstance().getCustomerState().isLogin()) {
            num = 0;
        }

        return num;
    }

    private void initItemInSection(EvTableViewCell cell, final int section, final int row) {
        // 设置背景图icon不可见
        cell.setIconViewReserveSpace(false);
        cell.getIconView().setVisibility(View.GONE);

        cell.getAccessoryView().setClickable(false);

        switch (section) {
        // 隐私设置
            case SECTION_PRIVACY_SETTING:
                initCell(cell, -1, null, "隐私设置", null, R.drawable.arrow_right_darkgray, null);
                break;

            // 消息推送
            case SECTION_PUSH:
                // accessory的右边间距控制
                ((FrameLayout.LayoutParams) cell.getAccessoryView().getLayoutParams()).rightMargin = (int) (4 * EvUIKit
                        .getScreenDensity());
                cell.getAccessoryView().setClickable(true);

                // The checkbox drawable reflects the current push service state each time the row
                // is rebuilt.
                if (PushUtil.isServiceEnabled(m_context)) {
                    initCell(cell, -1, null, "消息推送功能", null, R.drawable.checkbox_checked, null);
                } else {
                    initCell(cell, -1, null, "消息推送功能", null, R.drawable.checkbox_unchecked, null);
                }

                // Tapping the checkbox itself selects the row, so it runs the same toggle path in
                // onClick as tapping anywhere on the cell.
                cell.getAccessoryView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_tableView.selectCell(section, row);
                    }
                });

                break;

            // 功能栏
            case SECTION_OPT:

                if (row == OPT_ROW_UPGRADE) {
                    // 升级
                    initUpgradeCell(cell);
                } else {
                    ((FrameLayout.LayoutParams) cell.getAccessoryView().getLayoutParams()).rightMargin = (int) (1 * EvUIKit
                            .getScreenDensity());

                    // 非升级
                    final String showStrings[] = m_OptSectionCellText;
                    // Local rows are the total minus custom rows: 4 when unbound, 5 when bound.
                    // With one custom row and no room bound, row 4 falls past the local rows and
                    // shows m_customCellText[0].
                    int numberOfLocalCell = getNumberOfRowInSectionOpt() - m_numberOfCustomCell;
                    int accessoryResId = R.drawable.arrow_right_darkgray;
                    String accessoryStr = null;
                    if (row < numberOfLocalCell) {
                        if (row == OPT_ROW_UPGRADE && AppSyncUtil.getAppNewVersionInfo(m_context) != null) {
                        }

                        // Rows below numberOfLocalCell use their index directly into
                        // m_OptSectionCellText. Row 4 therefore reads the disconnect text only
                        // when all five local rows are counted.
                        initCell(cell, -1, null, showStrings[row], null, accessoryResId, accessoryStr);
                    } else {
                        initCell(cell, -1, null, m_customCellText[row - numberOfLocalCell], null, accessoryResId,
                                accessoryStr);
                    }

                }

                break;

            // 登陆账号相关
            case SECTION_LOGIN:
                initLoginCell(cell);
                break;

            case SECTION_TEST:
                initCell(cell, -1, null, "测试页面", null, R.drawable.arrow_right_darkgray, null);
                break;

            default:
                break;
        }

    }

    /**
     * An iconDefResId of 0 or below hides the icon, and an accessoryResId below 0 with a null text
     * hides the accessory. A null or empty label or sub label leaves the text the reused cell
     * already had.
     */
    private void initCell(EvTableViewCell cell, int iconDefResId, String iconUrl, String mainLabelText, String subLabelText,
            int accessoryResId, String accessoryText) {
        // 如果有自定义view隐藏它
        if (cell.getCustomContentView() != null) {
            // Plain rows may reuse a cell from the shared pool that once showed a custom view, so
            // that view is hidden before the standard labels are used.
            cell.getCustomContentView().setVisibility(View.GONE);
        }

        // icon 设置
        if (iconDefResId > 0) {
            cell.getIconView().setVisibility(View.VISIBLE);
            cell.setIconViewReserveSpace(true);
            if (null == iconUrl) {
                // With no icon URL the icon is given a rounded-rect mask; with a URL the mask is
                // off. The icon itself is always the default resource.
                cell.setIconMaskWithRoundedRect(true);
            } else {
                cell.setIconMaskWithRoundedRect(false);
            }
            cell.getIconView().setIcon(m_context.getResources().getDrawable(iconDefResId));
        } else {
            cell.setIconViewReserveSpace(false);
            cell.getIconView().setBackgroundResource(0);
            cell.getIconView().setVisibility(View.GONE);
        }

        // mainlabel 设置
        if (null != mainLabelText && mainLabelText.length() > 0) {
            // The two leading spaces indent the label text. initUpgradeCell adds the same prefix
            // so the upgrade row lines up with the others.
            cell.getCenterMainLabel().setText("  " + mainLabelText);
        }

        // sublabel 设置
        if (null != subLabelText && subLabelText.length() > 0) {
            cell.getCenterSubLabel().setText(subLabelText);
        }

        // accessory 设置
        if (accessoryResId < 0 && accessoryText == null) {
            cell.getAccessoryView().setVisibility(View.GONE);
        } else {
            // An icon and a text can both be set. The text branch runs after the icon branch, so a
            // text makes the accessory visible even when no icon resource was given.
            if (accessoryResId >= 0) {
                cell.getAccessoryView().setIcon(m_context.getResources().getDrawable(accessoryResId));
                cell.getAccessoryView().setVisibility(View.VISIBLE);
                cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
            } else {
                cell.getAccessoryView().setIcon(null);
                cell.getAccessoryView().setVisibility(View.GONE);
            }
            if (accessoryText != null) {
                cell.getAccessoryView().setVisibility(View.VISIBLE);
                cell.getAccessoryView().setBackgroundColor(Color.TRANSPARENT);
                cell.getAccessoryView().setText(accessoryText);
            } else {
                cell.getAccessoryView().setText(null);
            }
        }
    }

    /**
     * Hides every standard part of the cell and shows a CustomUpgradeCellContent instead. A custom
     * view of a different type is replaced, and one of the right type is reused.
     */
    private void initUpgradeCell(EvTableViewCell cell) {
        cell.setIconViewReserveSpace(false);
        cell.getIconView().setBackgroundResource(0);
        cell.getIconView().setVisibility(View.GONE);
        cell.getCenterMainLabel().setVisibility(View.GONE);
        cell.getCenterSubLabel().setVisibility(View.GONE);
        cell.getAccessoryView().setVisibility(View.GONE);

        View view = cell.getCustomContentView();
        if (view == null || (view instanceof CustomUpgradeCellContent == false)) {
            view = new CustomUpgradeCellContent(m_context);
            cell.setCustomContentView(view);
        }

        ((CustomUpgradeCellContent) view).setMainLableText("  " + m_OptSectionCellText[OPT_ROW_UPGRADE]);
        // The "new" badge appears whenever AppSyncUtil still holds new-version info. A D008 reply
        // reporting no newer version clears that info, which turns the badge off on the next
        // reload.
        if (null != AppSyncUtil.getAppNewVersionInfo(m_context)) {
            ((CustomUpgradeCellContent) view).setNewFlag(true);
        } else {
            ((CustomUpgradeCellContent) view).setNewFlag(false);
        }
    }

    /**
     * Reuses the cell's Button if it has one, and otherwise creates a white-text Button as the
     * cell's custom content. Its colour and text follow the login state at bind time.
     */
    private void initLoginCell(EvTableViewCell cell) {
        View view = cell.getCustomContentView();
        if (view == null || (view instanceof Button) == false) {
            view = new Button(m_context);
            ((Button) view).setTextColor(Color.WHITE);
            ((Button) view).setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
            cell.setCustomContentView(view);
        }

        if (EvAppState.getInstance().getCustomerState().isLogin()) {
            view.setBackgroundResource(R.drawable.btn_big_rect_roundcorner_red);
            ((Button) view).setText("退出帐号");
        } else {
            view.setBackgroundResource(R.drawable.btn_big_rect_roundcorner_green);
            ((Button) view).setText("登录帐号");
        }
        view.setVisibility(View.VISIBLE);
        // A transparent cell background leaves only the rounded button visible for this row.
        cell.setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login state is read again at click time, so the button acts on the current
                // state even if it changed after the cell was bound.
                if (EvAppState.getInstance().getCustomerState().isLogin()) {
                    AppMessageBox mb = new AppMessageBox(getContext());
                    mb.setTitleText("退出");
                    mb.setContentText("确定退出帐号？");
                    mb.addButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Do nothing
                        }
                    });
                    mb.addButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // logOut runs only after the user confirms; the cancel button leaves
                            // the state untouched.
                            logOut();
                        }
                    });
                    mb.show();
                } else {
                    UserLoginPage.UserLoginPageParam param = new UserLoginPage.UserLoginPageParam(getTabIndex());
                    // The param carries this page in its mPrePagesToClose list when the login page
                    // is requested.
                    param.mPrePagesToClose.add(SettingsPage.this);
                    getOwnerController().requestCreate(UserLoginPage.class, param);
                }
            }
        };

        view.setOnClickListener(listener);
    }

    private void onClick(EvTableViewCell cell, int section, int row) {
        // A null cell, meaning the row has no visible cell, makes the click do nothing.
        if (cell != null) {
            switch (section) {

                case SECTION_PRIVACY_SETTING:
                    getOwnerController()
                        .requestCreate(
                                PrivacySettingPage.class,
                                new AppPage.AppPageParam(getTabIndex()));
                    break;
                case SECTION_PUSH:
                    // Toggles the push service and swaps the checkbox icon directly on the tapped
                    // cell instead of reloading the table.
                    if (PushUtil.isServiceEnabled(m_context)) {
                        PushUtil.setServiceEnabled(m_context, false);
                        cell.getAccessoryView().setIcon(m_context.getResources().getDrawable(R.drawable.checkbox_unchecked));
                    } else {
                        PushUtil.setServiceEnabled(m_context, true);
                        cell.getAccessoryView().setIcon(m_context.getResources().getDrawable(R.drawable.checkbox_checked));
                    }
                    break;

                case SECTION_OPT:
                    // Rows 0 to 3 are fixed local positions. Rows 4 and above are either the
                    // disconnect row or a custom row, depending on whether the disconnect row is
                    // currently counted.
                    if (row == 0) {
                        // 关于我们
                        getOwnerController()
                                .requestCreate(
                                        SoftWareDetailShowPage.class,
                                        SoftWareDetailShowPage.EvDetailPageParam
                                                .requestSelf(getTabIndex(), "关于我们"));
                    } else if (row == OPT_ROW_UPGRADE) {
                        // 升级
                        requestNewestVersion();
                    } else if (row == 2) {
                        // 意见反馈

                        getOwnerController()
                                .requestCreate(UserFeedbackPage.class, new EvPage.EvPageParam(getTabIndex()));
                    } else if (row == 3) {
                        // 清除缓存
                        checkClearCache();
                    } else {
                        // 断开包厢连接或自定义功能栏
                        int numberOfLocalCell = getNumberOfRowInSectionOpt() - m_numberOfCustomCell;
                        // Row 4 is the disconnect row only when all five local rows are counted.
                        // Otherwise row 4 maps to custom index 0, as does row 5 when all five are
                        // counted.
                        if (row == 4 && numberOfLocalCell == m_NumberOfSection[SECTION_OPT]) {
                            // 断开包厢连接
                            AppMessageBox mb = new AppMessageBox(getContext());
                            mb.setTitleText("提示");
                            mb.setContentText("是否与包厢断开连接？（断开连接将不能体验点歌互动）");
                            mb.addButton("取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Do nothing
                                }
                            });
                            mb.addButton("断开", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    unbind();
                                }
                            });
                            mb.show();
                        } else {
                            // 自定义网页
                            final int customCellindex = row - numberOfLocalCell;
                            CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(getTabIndex());
                            param.title = m_customCellText[customCellindex];
                            param.url = m_customCellLinkUrl[customCellindex];

                            getOwnerController().requestCreate(CommonWebPage.class, param);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 请求获得新版本信息
     */
    private void requestNewestVersion() {
        // The reply is matched back to this page through exMsg. The version sent is the package
        // versionName, which is null if the package lookup fails.
        RequestParam requestParam = new RequestParam();

        requestParam.mMsgID = "D008";
        requestParam.mRequestMap.put("ostype", String.valueOf(DCMsgConst.OS_TYPE_ANDROID)); // 设备类型
        requestParam.mRequestMap.put("apptype", m_appType); // 应用类型
        requestParam.mRequestMap.put("version", getVersionInfo()); // 应用版本号
        requestParam.exMsg = VERSION_REQUEST_FLAG;
        
        // The hint text is set before showHintView. If the page is disabled, the request is still
        // sent but no hint appears and the table stays usable.
        m_ProcessingHintView.setText("检查新版本...");
        showHintView();
        DataProxy.getInstance().requestData(requestParam);
    }

    /**
     * 获取应用版本号
     */
    private String getVersionInfo() {
        String appVersion = null;
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 requests only the basic PackageInfo, which is enough to read versionName.
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Sends D022 with no parameters. Only a successful reply with a non-empty title adds a row, in
     * m_dataListener.
     */
    private void requestCustomSettingOpt() {
        RequestParam param = new RequestParam();
        param.mMsgID = "D022";
        DataProxy.getInstance().requestData(param);
    }

    private void logOut() {
        // The emoticon database helper is reset only when KTVTool reports a successful logout. The
        // page is refreshed either way.
        if (KTVTool.loginOut(m_context)) {
        	EmoticonManager.getInstance().resetDbHelper();
            EvLog.v(LOG_TAG, "log out");
        }

        refreshPage();
    }

    private void unbind() {
        // Stops the bind timer before clearing the bind state. Reloading afterwards removes the
        // disconnect row, so SECTION_OPT shrinks by one.
        UserBehaviourUtil.stopBindTimer();
        KTVTool.clearBindStatus();

        EvToast.show(m_context, "已退出手机点歌体验\n再次使用请扫描包厢二维码\t");
        m_tableView.reloadData();
    }

    private void refreshPage() {
        // Calls the base onResume directly, so m_isPageEnable and the statistics call in this
        // class's onResume are not run. The reload then rebuilds the privacy section and login
        // button for the logged-out state.
        super.onResume(EvPageBase.ResumeReason.ByActivityResume);
        m_tableView.reloadData();
        if (checkLogOut()) {
            EvLog.v(LOG_TAG, "refresh page");
        }
    }

    private boolean checkLogOut() {
        return true;
    }

    /**
     * Clearing only starts from the confirm button; cancel closes the box with no effect.
     */
    private void checkClearCache() {
        AppMessageBox mb = new AppMessageBox(getContext());
        mb.setTitleText("提示");
        mb.setContentText("确认清除数据缓存？");
        mb.addButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
        mb.addButton("确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        mb.show();
    }

    private void clearCache() {
        // The delete completion callback clears the image loader's cache and rebuilds the file
        // paths. Only then does it hide the hint, reload the table and show the toast.
        EvFile.IOnDeleteListener onDeleteListener = new EvFile.IOnDeleteListener() {

            @Override
            public void onDelete() {
                EvImageLoader.getInstance().clearCache();
                EvFilePath.initEvFilePath();

                hideHintView();
                m_tableView.reloadData();
                
                EvToast.show(m_context, "已清除数据缓存", EvToast.LENGTH_SHORT);
            }
        };

        m_ProcessingHintView.setText("清除缓存...");
        showHintView();
        
        // The hint is shown before the delete starts, so taps stay blocked until onDelete hides
        // it.
        EvFile.delete(EvFilePath.getBufferFileDir(), onDeleteListener);
    }

    /**
     * Horizontal row used as the upgrade cell's content. The label has weight 1 and takes the
     * remaining width, pushing the "new" badge and the arrow icon to the right edge.
     */
    static class CustomUpgradeCellContent extends LinearLayout {
        private TextView mMainLabel = null;

        private TextView mNewFlagView = null;

        private ImageView mImageView = null;

        public CustomUpgradeCellContent(Context context) {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            mMainLabel = new TextView(context);
            mMainLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
            mMainLabel.setTextColor(Color.BLACK);
            mMainLabel.setSingleLine(true);
            mMainLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            addView(mMainLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            mNewFlagView = new TextView(context);
            addView(mNewFlagView);
            mNewFlagView.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);
            mNewFlagView.setGravity(Gravity.CENTER);
            mNewFlagView.setBackgroundResource(R.drawable.btn_new_event_bg);
            mNewFlagView.setText("  new  ");
            mNewFlagView.setTextColor(Color.WHITE);

            mImageView = new ImageView(context);
            // The margins are set after addView because only then does the image view have
            // LinearLayout params to cast. That gives 4 dp before the arrow and 9 dp after it.
            addView(mImageView);
            ((LinearLayout.LayoutParams) mImageView.getLayoutParams()).leftMargin = (int) (4 * EvUIKit
                    .getScreenDensity());
            ((LinearLayout.LayoutParams) mImageView.getLayoutParams()).rightMargin = (int) (9 * EvUIKit
                    .getScreenDensity());
            mImageView.setImageResource(R.drawable.arrow_right_darkgray);
        }

        public void setNewFlag(boolean hasNewVersion) {
            // INVISIBLE instead of GONE keeps the badge's space, so the label width and arrow
            // position stay the same either way.
            mNewFlagView.setVisibility(hasNewVersion ? View.VISIBLE : View.INVISIBLE);
        }

        public void setMainLableText(String text) {
            mMainLabel.setText(text);
        }
    }
    
    private final IDataListener m_dataListener = new IDataListener() {

        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            if (recvInfo.mMsgID.equals("D008")) {
                String exMsg = (String) recvInfo.mExObject;
                // A D008 reply carrying a different non-empty exMsg belongs to another requester
                // and is ignored. Replies with a null or empty exMsg are still handled here.
                if (exMsg != null && exMsg.length() > 0 && !exMsg.equals(VERSION_REQUEST_FLAG)) {
                    return;
                }

                // Interaction is restored before the branches. hideHintView then repeats this and
                // reloads the table only if the hint is still showing.
                m_loading = false;
                m_tableView.setAllowUserInteraction(true);
                // A non-zero event is a failed request: the server's error text is shown as a
                // toast and the version state is left unchanged.
                if (0 != nEvent) {
                    EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                    hideHintView();
                } else {
                    String newVersion = recvInfo.mXmlInfo
                            .getBodyAttribute("newversion");
                    String introduce = recvInfo.mXmlInfo
                            .getBodyAttribute("versiondesc");
                    String url = recvInfo.mXmlInfo
                            .getBodyAttribute("url");
                    String installUrl = recvInfo.mXmlInfo
                            .getBodyAttribute("inurl");
                    // A non-empty newversion attribute opens the update dialog with the
                    // description, URL, install URL and version from the reply. An empty or
                    // missing one counts as already up to date.
                    if (newVersion != null && newVersion.length() > 0) {
                        NoticeMsgboxManager.AlertDialogData data = new NoticeMsgboxManager.AlertDialogData();
                        data.context = m_context;
                        data.title = "软件更新";
                        data.content = introduce;
                        data.url = url;
                        data.installUrl = installUrl;
                        data.version = newVersion;
                        data.resId = -10;
                        data.type = 2;
                        NoticeMsgboxManager.getInstance().showUpdateMsgDialog(data);

                        hideHintView();
                    } else {
                        // 当前是最新版本，清除版本信息
                        AppSyncUtil.setAppNewVersionInfo(m_context, null);
                        EvToast.show(m_context, "当前是最新版本！", EvToast.LENGTH_SHORT);
                        hideHintView();
                    }
                }
            } else if (recvInfo.mMsgID.equals("D022")
                    && nEvent == 0) {
                // 自定义设置项
                String title = recvInfo.mXmlInfo.getBodyAttribute("title");
                // Only a non-empty title adds the custom row. Each such reply replaces the arrays
                // with one title and URL pair, so at most one custom row exists.
                if (EvStringUtil.isEmpty(title) == false) {
                    String url = recvInfo.mXmlInfo.getBodyAttribute("url");

                    m_numberOfCustomCell = 1;
                    m_customCellLinkUrl = new String[] { url };
                    m_customCellText = new String[] { title };

                    // The reload makes SECTION_OPT count the new row and bind its text.
                    m_tableView.reloadData();
                }

            }

        }
    };
}
