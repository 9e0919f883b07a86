/*
 * Wraps a page-aware data source in the base table's EvTableViewDataSource. The anonymous adapter
 * forwards each call and adds the current page's section and cell data. reloadCurrentPageData
 * stores new page data and reloads the table; the previous-page and next-page variants then scroll
 * to the bottom or the top. Until a reload method runs, the source receives null for both kinds of
 * page data.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.view.View;

import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvAutoUpdateTableViewBase;

/**
 * 分页表格：只显示当前一页数据，头部下拉换到前一页，底部上拉换到后一页。
 * S 为分组数据，C 为行数据，数据源按页给出。
 */
public class DragUpdateTableViewPage<S, C> extends DragUpdateTableView {

    public interface TableViewPageDataSource<S, C> {
        public int numberOfSection(EvTableView tableView, S sectionData);

        public int numberOfRow(EvTableView tableView, S sectionData, int section, C cellData);

        public EvTableViewCell cellForRow(EvTableView tableView, S sectionData, int section, C cellData, int row);

        public View headerViewForSection(EvTableView tableView, S sectionData, int section);

        public View footerViewForSection(EvTableView tableView, S sectionData, int section);
    }

    /**
     * Null until setDataSource is called. The adapter calls it directly, so the adapter is
     * installed only for a non-null source.
     */
    private TableViewPageDataSource<S, C> mPageDataSource = null;
    private S mSectionData = null;
    private C mCellData = null;

    public DragUpdateTableViewPage(Context context, EvTableView.EvTableViewType tableType) {
        super(context, tableType);
    }

    public void setDataSource(TableViewPageDataSource<S, C> dataSource) {
        mPageDataSource = dataSource;
        // Null clears the base data source instead of installing an adapter that would call a null
        // source.
        setDataSource(dataSource == null ? null : new EvTableViewDataSource() {
            @Override
            public int numberOfSection(EvTableView tableView) {
                // The fields are read at call time, so each callback sees the data from the latest
                // reload.
                return mPageDataSource.numberOfSection(tableView, mSectionData);
            }

            @Override
            public int numberOfRow(EvTableView tableView, int section) {
                return mPageDataSource.numberOfRow(tableView, mSectionData, section, mCellData);
            }

            @Override
            public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
                return mPageDataSource.cellForRow(tableView, mSectionData, section, mCellData, row);
            }

            @Override
            public View headerViewForSection(EvTableView tableView, int section) {
                // Headers and footers receive only the section data, not the cell data.
                return mPageDataSource.headerViewForSection(tableView, mSectionData, section);
            }

            @Override
            public View footerViewForSection(EvTableView tableView, int section) {
                return mPageDataSource.footerViewForSection(tableView, mSectionData, section);
            }
        });
    }

    /**
     * Forwards unchanged to the base header load listener.
     */
    public void setHeaderOnComfirmUpdateListener(EvAutoUpdateTableViewBase.OnLoadListener listener) {
        setHeaderOnLoadListener(listener);
    }

    /**
     * Forwards unchanged to the base footer load listener.
     */
    public void setFooterOnComfirmUpdateListener(EvAutoUpdateTableViewBase.OnLoadListener listener) {
        setFooterOnLoadListener(listener);
    }

    /** 刷新当前页，位置不变 */
    public void reloadCurrentPageData(S sectionData, C cellData) {
        mSectionData = sectionData;
        mCellData = cellData;
        // reloadData makes the table query the adapter again, which now reads the new fields.
        reloadData();
    }

    /** 换到前一页：从该页末尾接着看 */
    public void reloadPrePageData(S sectionData, C cellData) {
        reloadCurrentPageData(sectionData, cellData);
        // Scrolls after the reload so the scroll applies to the new rows; going back lands on the
        // last row of the earlier page.
        scrollToBottom();
    }

    /** 换到后一页：从该页开头接着看 */
    public void reloadNextPageData(S sectionData, C cellData) {
        reloadCurrentPageData(sectionData, cellData);
        // Scrolls after the reload, so going forward starts at the first row of the new page.
        scrollToTop();
    }
}
