/*
 * Builds a popup menu that shows either a caller-supplied view or, when none is given, a
 * fixed-height table of text rows taken from a nested list of strings. The constructor stores the
 * param object and calls init, which creates the PopupMenu, assembles its content, applies the
 * back-key and outside-touch settings and hides it. The table's data source and selection adapters
 * read mParam on every call rather than copying its values, so they always see the param object's
 * current data and listener fields. show, hide and the two setters only forward to the PopupMenu.
 */
package com.cynonex.MobileKTV.Discover.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.PopupMenu;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.MobileKTV.R;

import java.util.List;

public class CustomPopupMenu {
    private Context mContext = null;
    private PopupMenu     mPopupMenu = null;
    private LinearLayout mainLayout = null;
    private LinearLayout colorLayout = null;// 颜色线

    private EvTableView mTableView = null;
    /**
     * Ten density units in pixels, e.g. 20 px at density 2.0; used as the height of the top spacer
     * of section 0 and of every section footer.
     */
    private final static int FOOT_MARGIN =(int)(10 * EvUIKit.getScreenDensity());

    /**
     * The same object passed to init; the data source and both selection adapters read its data
     * and listener fields when the table calls them.
     */
    private CustomPopMenuViewParam mParam = null;

    /**
     * When view is set, init uses it as the whole content and the table-related fields are not
     * used.
     */
    public static class CustomPopMenuViewParam {
        public View view = null;                            // 自定义弹出菜单
        public boolean isAutoHideWhenClickBack = true;      // 点击back键是否自动关闭
        public boolean isHideWhenTouchOutside = true;       // 点击空白处是否关闭
        // 列表样式
        public EvTableView.EvTableViewType mTableViewType = EvTableView.EvTableViewType.Grouped;
        /**
         * Outer list is the sections and each inner list holds that section's row titles; null or
         * empty gives zero sections.
         */
        public List<List<String>> data = null;              // 菜单数据源
        public OnSelfSelectCellListener mOnSelfSelectCellListener = null;
        public OnSelfDeselectCellListener mOnSelfDeselectCellListener = null;

    }

    /**
     * Passes a default param, so the menu is built as an empty table with the default settings.
     */
    public CustomPopupMenu(Context context) {
        this(context, new CustomPopMenuViewParam());
    }

    /**
     * param must not be null, because init reads its fields directly.
     */
    public CustomPopupMenu(Context context, CustomPopMenuViewParam param) {
        mContext = context;
        mParam = param;

        // mContext must be assigned first, since init builds every view from mContext rather than
        // from its context argument.
        init(context, param);
    }

    /**
     * Calling this again creates a new PopupMenu and, on the table path, a new table, replacing
     * the earlier ones.
     */
    public void init(Context context, CustomPopMenuViewParam param) {
        mPopupMenu = new PopupMenu(mContext);

        if (param.view != null) {
            mPopupMenu.setContentView(param.view);
        }
        else {
            mTableView = new EvTableView(mContext, param.mTableViewType);
            mTableView.setDataSource(mDataSource);
            mTableView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mTableView.setOnSelectCellListener(mOnSelectCellListener);
            mTableView.setOnDeselectCellListener(mOnDeselectCellListener);


            mainLayout = new LinearLayout(mContext);// 最外层layout
            colorLayout = new LinearLayout(mContext);// 颜色线
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setBackgroundColor(0xffededed);//灰色背景色 237 237 237
            colorLayout.setBackgroundColor(Color.rgb(245, 20, 80));// set color bar
            mainLayout.addView(colorLayout);
            // The layout params only exist once addView has given colorLayout default LinearLayout
            // params, which is why the 2 px height is set after adding it.
            LinearLayout.LayoutParams Layoutparams = (LinearLayout.LayoutParams) colorLayout.getLayoutParams();
            Layoutparams.height = 2;//color bar 高度 2PX

            LinearLayout.LayoutParams Layoutparams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int)(200*EvUIKit.getScreenDensity()));
            mainLayout.addView(mTableView, Layoutparams2);//colorLayout后面加入tableview

            mPopupMenu.setContentView(mainLayout);
        }

        setAutoHideWhenClickBack(param.isAutoHideWhenClickBack);
        setHideWhenTouchOutside(param.isHideWhenTouchOutside);

        // Leaves the menu hidden; hide only calls through when the PopupMenu reports that it is
        // showing.
        hide();
    }

    private EvTableView.EvTableViewDataSource mDataSource = new EvTableView.EvTableViewDataSource() {
        //
        // 有数据源为section的数量
        //
        @Override
        public int numberOfSection(EvTableView tableView) {

            // Null or empty data gives 0, otherwise the outer size, e.g. [[a, b], [c]] gives 2
            // sections.
            return mParam.data != null ? mParam.data.size() > 0 ? mParam.data.size() : 0 : 0;
        }

        //
        // 每个section内部有数量
        //
        @Override
        public int numberOfRow(EvTableView tableView, int section) {

            // Row count is the size of the inner list at section, e.g. 2 for section 0 of [[a, b],
            // [c]].
            return mParam.data != null ? mParam.data.size() > 0 ? mParam.data.get(section).size() : 0 : 0;
        }

        //
        // section的头信息
        //
        @Override
        public View headerViewForSection(EvTableView tableView, int section) {

            // Only the first section gets a top spacer; other sections return null and so have no
            // header.
            if (section == 0) {
                LinearLayout view = new LinearLayout(mContext);
                View footermarginview = new View(mContext);//顶部留白

                view.addView(footermarginview);
                LinearLayout.LayoutParams Layoutparams = (LinearLayout.LayoutParams) footermarginview.getLayoutParams();
                Layoutparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                Layoutparams.height = FOOT_MARGIN;

                return view;
            }

            return null;
        }

        //
        // section的尾部信息
        //
        @Override
        public View footerViewForSection(EvTableView tableView, int section) {
                // Every section gets a bottom spacer, so two sections lay out as spacer, rows,
                // spacer, rows, spacer.
                LinearLayout view = new LinearLayout(mContext);
                View footermarginview = new View(mContext);//尾部留白

                view.addView(footermarginview);
                LinearLayout.LayoutParams Layoutparams = (LinearLayout.LayoutParams) footermarginview.getLayoutParams();
                Layoutparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                Layoutparams.height = FOOT_MARGIN;

                return view;
        }

        //
        // 每个cell的具体样式和数据信息
        //
        @Override
        public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
            EvTableViewCell cell = null;

            // 1.取可重用的Cell
            cell = tableView.dequeueReusableCellWithIdentifier(CustomPopupMenu.class.hashCode());
            // 2. 构造Cell
            if (cell == null) {

                // All cells share one reuse identifier, and the text size, colour, gravity and
                // background are set only when a cell is newly built; a reused cell keeps that
                // styling and only has its text replaced below.
                cell = new EvTableViewCell(mContext, CustomPopupMenu.class.hashCode());
                cell.getCenterMainLabel().setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
                cell.getCenterMainLabel().setTextColor(Color.parseColor("#FD5800"));
                cell.getCenterMainLabel().setGravity(Gravity.CENTER);

                cell.setCellBackgroundImage(mContext.getResources().getDrawable(R.drawable.release_dynamic_cell_bg));

            }

            // 3.绑定数据
            cell.getCenterMainLabel().setText(mParam.data.get(section).get(row));

            return cell;
        }

    };

    public static interface OnSelfSelectCellListener {
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus status);
    }

    public static interface OnSelfDeselectCellListener {
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus status);
    }

    /**
     * Forwards table selections to the caller's listener in mParam; when none is set the event is
     * dropped.
     */
    private EvTableView.OnSelectCellListener mOnSelectCellListener = new EvTableView.OnSelectCellListener() {
        @Override
        public void onSelectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus status) {
            if (mParam.mOnSelfSelectCellListener != null) {
                mParam.mOnSelfSelectCellListener.onSelectCell(tableView, section, row, status);
            }
        }
    };

    /**
     * Same forwarding as the select adapter, for deselection events.
     */
    private EvTableView.OnDeselectCellListener mOnDeselectCellListener = new EvTableView.OnDeselectCellListener() {
        @Override
        public void onDeselectCell(EvTableView tableView, int section, int row, EvTableView.EvTableViewCellStatus status) {
            if (mParam.mOnSelfDeselectCellListener != null) {
                mParam.mOnSelfDeselectCellListener.onDeselectCell(tableView, section, row, status);
            }
        }
    };


    public void show() {
        if (mPopupMenu != null) {
            mPopupMenu.show();
        }
    }

    public void hide() {
        if ((mPopupMenu != null) && (mPopupMenu.isShow() == true)) {
            mPopupMenu.hide();
        }
    }

    /**
     * Can be called after construction to override the value init applied from the param.
     */
    public void setAutoHideWhenClickBack(boolean value) {
        if (mPopupMenu != null) {
            mPopupMenu.setAutoHideWhenClickBack(value);
        }
    }

    public void setHideWhenTouchOutside(boolean value) {
        if (mPopupMenu != null) {
            mPopupMenu.setHideWhenTouchOutside(value);
        }
    }
}
