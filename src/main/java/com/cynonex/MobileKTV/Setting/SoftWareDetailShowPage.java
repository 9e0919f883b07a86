/*
 * Shows an information page for the app: an icon, a version line built from the installed package
 * and build configuration, a table of contact lines, and an underlined link that opens a web page.
 * The page parameter, made by one of two factory methods, sets the title and whether the page is
 * for this app or a recommended one. That type decides whether the version block is shown and
 * whether section headers appear. onCreate stores the parameter and owner context before
 * initPageView builds the views and installs the table data source, whose callbacks rely on
 * m_param already being set.
 */
package com.cynonex.MobileKTV.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.KmBuildConfig;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.Map;

public class SoftWareDetailShowPage extends AppPage {
    /**
     * Carries the title, optional app id and display type; the two factories differ only in type
     * and app id.
     */
    public static class EvDetailPageParam extends AppPageParam {
        public String title = "";
        public String AppId = "";
        public AppTypeToShow type = AppTypeToShow.TYPE_KTVME;
        public Object ExParam = null;

        /**
         * Parameter for this app's own page: TYPE_KTVME and no app id.
         */
        public static EvDetailPageParam requestSelf(int iTabIndex, String title) {
            EvDetailPageParam param = new EvDetailPageParam(iTabIndex);
            param.tabIndex = iTabIndex;
            param.title = title;
            param.type = AppTypeToShow.TYPE_KTVME;
            return param;
        }

        /**
         * Parameter for a recommended app: TYPE_RECOMMEND with the given id.
         */
        public static EvDetailPageParam requestDetailWithAppId(int iTabIndex,
                                                               String AppId, String title) {
            EvDetailPageParam param = new EvDetailPageParam(iTabIndex);
            param.tabIndex = iTabIndex;
            param.AppId = AppId;
            param.title = title;
            param.type = AppTypeToShow.TYPE_RECOMMEND;
            return param;
        }

        public EvDetailPageParam(int iTabIndex) {
            super(iTabIndex);
        }
    }

    private static final float FONT_SIZE_BIG = 20f;
    /**
     * Left padding of section headers, passed straight to setPadding, so 20 raw pixels without
     * density scaling.
     */
    private static final int GAP_TITLE_TO_LEFT = 0x14;// 标题左对齐的值

    private static final String KME_LINK_URL = "http://www.vendor.example/agreement.html";
    /**
     * Fallback rows, one per table line, used when there is no server data.
     */
    private static final String[] KME_DESC = {"官方网站：http://www.vendor.example",
            "新浪微博：示例网", "Ｋ友微信：示例网[example_account]",
            "商家微信：示例商家联盟[example_merchant]", "客服邮箱：service@vendor.example"};
    private String m_buildDate = null; // build 时间
    private EvPageBase.EvPageParamBase m_param = null;
    private Context m_context = null;
    private ImageView m_imageView = null; // 图片view
    private TextView m_MZSMTextView = null;
    private EvTableView m_tableView = null;
    /**
     * Each map is one table section; cells read its "content" entry and headers its "title" entry.
     */
    private ArrayList<Map<String, String>> m_dataArr = null; // 保存tableview数据源

    /**
     * Selects the table's text source: the maps in m_dataArr when true, KME_DESC when false.
     */
    private boolean m_existData = false;// 判断是否有服务器发送的数据

    private enum AppTypeToShow {
        // 只有本应用
        TYPE_KTVME,
        // 非本应用
        TYPE_RECOMMEND
    }

    /**
     * Assumes onCreate has stored an EvDetailPageParam; any other parameter type fails the cast.
     */
    @Override
    protected String getTitleText() {
        return ((EvDetailPageParam) m_param).title;
    }

    @Override
    protected void onCreate(EvPageParamBase pageParam) {
        super.onCreate(pageParam);
        m_param = pageParam;
        m_context = getOwnerController();
        m_buildDate = KmBuildConfig.BUILD_DATE;

        initPageView();
    }

    @Override
    protected void onResume(ResumeReason eDirection) {
        super.onResume(eDirection);

    }

    @Override
    protected void onPause(PauseReason ePauseReason) {
        super.onPause(ePauseReason);
    }

    /**
     * 初始化界面
     */
    private void initPageView() {
        LinearLayout mInflaterView = (LinearLayout) this.inflate(R.layout.appdetailview_main);

        m_imageView = (ImageView) mInflaterView.findViewById(R.id.appImage);

        m_imageView.setImageResource(R.drawable.app_icon);

        // tableView 初始化
        m_tableView = new EvTableView(m_context);
        LinearLayout mMiddleLayout = (LinearLayout) mInflaterView.findViewById(R.id.middle_layout);
        // getLayoutParams returns the params attached by addView, so the 3 dp side margins below
        // can only be set once the view is added.
        mMiddleLayout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));

        ((LinearLayout.LayoutParams) m_tableView.getLayoutParams()).leftMargin = (int) (3 * EvUIKit
                .getScreenDensity());

        ((LinearLayout.LayoutParams) m_tableView.getLayoutParams()).rightMargin = (int) (3 * EvUIKit
                .getScreenDensity());

        LinearLayout mInfoLayout = (LinearLayout) mInflaterView.findViewById(R.id.selfinfo_layout);

        this.setContentView(mInflaterView);

        // Installed after setContentView; the data source reads m_param and m_dataArr each time
        // the table asks for sections, rows, headers or cells.
        prepareData();

        // Version block shown only for the app's own page; for TYPE_RECOMMEND its visibility is
        // left as inflated.
        if (((EvDetailPageParam) m_param).type != AppTypeToShow.TYPE_RECOMMEND) {
            mInfoLayout.setVisibility(View.VISIBLE);

            String s = "Version:";
            PackageManager mPackageManager = m_context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = mPackageManager.getPackageInfo(m_context.getPackageName(), 0);

                s += packageInfo.versionName;

                // Capitalises the build type's first letter, so "debug" becomes "Debug" and the
                // line reads "Version:" plus the version name, then " Debug:" and the build date.
                String type = KmBuildConfig.BUILD_TYPE.substring(0, 1).toUpperCase()
                        + KmBuildConfig.BUILD_TYPE.substring(1);

                s += " " + type + ":" + KmBuildConfig.BUILD_DATE;

                // Gray-test builds get an "_G" suffix.
                if (EvAppState.getInstance().isGrayTest()) {
                    s += "_G";
                }
                // The revision is added only when it is non-negative and the build type is not
                // "release" in any letter case; revision 345 appends "(r345)".
                if (KmBuildConfig.SVN_REVISION >= 0
                        && "release".compareToIgnoreCase(KmBuildConfig.BUILD_TYPE) != 0) {
                    s += "(r" + KmBuildConfig.SVN_REVISION + ")";
                }

                TextView version = (TextView) mInflaterView.findViewById(R.id.appversion);
                version.setText(s);

                TextView title = (TextView) mInflaterView.findViewById(R.id.apptitle);

            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the version text is left as inflated.
                e.printStackTrace();
            }

        }
        m_MZSMTextView = (TextView) mInflaterView.findViewById(R.id.mzsm_txt);
        // setFlags replaces all paint flags, which is why anti-aliasing is switched back on in the
        // next line.
        m_MZSMTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        m_MZSMTextView.getPaint().setAntiAlias(true);// 抗锯齿

        m_MZSMTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                jumpToUrl(KME_LINK_URL);
            }
        });

        // The page has no right-hand top button and no bottom bar.
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
    }

    private void prepareData() {
        m_tableView.setDataSource(new EvTableView.EvTableViewDataSource() {
            @Override
            public int numberOfSection(EvTableView tableView) {
                // Without server data there is one section holding every KME_DESC line; with it,
                // one section per map.
                return m_dataArr == null ? 1 : m_dataArr.size();
            }

            @Override
            public int numberOfRow(EvTableView tableView, int section) {
                // One row per section when maps exist, so cellForRow can pick the map by section
                // alone.
                return m_dataArr == null ? KME_DESC.length : 1;
            }

            @Override
            public View headerViewForSection(EvTableView tableView, int section) {
                TextView cell = null;
                // No header for the app's own page; a recommended page gets one only when
                // m_existData is set, with text from the section map's "title" entry.
                if (((EvDetailPageParam) m_param).type != AppTypeToShow.TYPE_KTVME) {

                    if (m_existData
                            || ((EvDetailPageParam) m_param).type != AppTypeToShow.TYPE_RECOMMEND) {
                        cell = new TextView(m_context);
                        cell.setTextColor(Color.BLACK);
                        cell.setTextSize(FONT_SIZE_BIG);

                        if (((EvDetailPageParam) m_param).type == AppTypeToShow.TYPE_RECOMMEND) {
                            cell.setText(m_dataArr.get(section).get("title"));
                        }
                        cell.setPadding(GAP_TITLE_TO_LEFT, 0, 0, 0);
                    }
                }

                return cell;
            }

            @Override
            public View footerViewForSection(EvTableView tableView, int section) {
                return null;
            }

            @Override
            public EvTableViewCell cellForRow(EvTableView tableView, int section,
                                              int row) {
                // Cells are reused under a key taken from this class's hash code; a new cell is
                // set up once for wrapped, unellipsized small text with no icon space, accessory
                // or click handling.
                EvTableViewCell mCell = tableView
                        .dequeueReusableCellWithIdentifier(SoftWareDetailShowPage.class.hashCode());
                if (null == mCell) {
                    mCell = new EvTableViewCell(m_context,
                            SoftWareDetailShowPage.class.hashCode());
                    mCell.setExpandViewLeft(null);
                    mCell.setExpandViewTop(null);
                    mCell.setExpandViewRight(null);
                    mCell.setExpandViewBottom(null);
                    mCell.setHighlightable(false);
                    mCell.getCenterMainLabel().setSingleLine(false);
                    mCell.getCenterMainLabel().setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
                    mCell.getCenterMainLabel().setEllipsize(null);
                    mCell.setIconViewReserveSpace(false);
                    mCell.getAccessoryView().setVisibility(View.GONE);
                    mCell.setClickable(false);
                }

                // Text is prefixed with a space; with server data the row index is not used,
                // because each section holds one row.
                if (m_existData) {
                    mCell.getCenterMainLabel().setText(" " + m_dataArr.get(section).get("content"));
                } else {
                    mCell.getCenterMainLabel().setText(" " + KME_DESC[row]);
                }
                return mCell;
            }

        });

        m_tableView
                .setOnSelectCellListener(new EvTableView.OnSelectCellListener() {

                    @Override
                    public void onSelectCell(EvTableView tableView, int section, int row,
                                             EvTableView.EvTableViewCellStatus status) {

                    }
                });

        m_tableView
                .setOnDeselectCellListener(new EvTableView.OnDeselectCellListener() {

                    @Override
                    public void onDeselectCell(EvTableView tableView, int section, int row,
                                               EvTableView.EvTableViewCellStatus status) {

                    }
                });
    }

    /**
     * 打开浏览器，跳转到指定页面
     *
     * @param url
     */
    private void jumpToUrl(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW, started from the owner controller's
        // context.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        getOwnerController().startActivity(it);
    }

}
