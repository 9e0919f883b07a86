/*
 * Keeps an in-memory model of a sectioned table and serves it to EvTableView through the
 * EvTableViewDataSource methods. The table is made of sections that hold cells, and each section
 * and cell is addressed by an integer id. Each section and cell is wrapped in a container and
 * stored twice: once in a full list in insertion order, and once in a visible list that holds only
 * visible entries in the same relative order. After a SectionData or CellData has been added, its
 * setVisible fires an adapter listener that removes the container from the visible list and
 * reinserts it, so the data source methods, which read only the visible lists, see the change on
 * the next query. Cell views are created lazily through onCreateCell and refilled through
 * onUpdateCell on every request.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can override onCreateCell and onUpdateCell to change how cell views are built and
 * filled. The adapter stores the SectionData and CellData objects the caller passes in, so later
 * setter calls on those objects show up the next time the table asks for a view.
 */
public class EvBasicTableViewAdapter implements EvTableView.EvTableViewDataSource {

    //<editor-fold desc="static class & interface">
    public static class CellData {
        //data
        private int _cellId = -1;
        private boolean _visible = true;
        private Drawable _icon = null;
        private View _iconCustomView = null;
        private String _centerMainText = null;
        private View _centerMainTextCustomView = null;
        private String _centerSubText = null;
        private View _centerSubTextCustomView = null;
        private Drawable _accessoryIcon = null;
        private View _accessoryCustomView = null;

        //inner data
        int ownerSectionId = -1;
        //listener
        interface OnCellVisibilityChangedListener {
            /**
             * Called after _visible has already changed, so the implementation reads the new value
             * from celldata.visible().
             */
            void onVisibilityChanged(CellData celldata);
        }
        /**
         * ownerSectionId and this listener are package-private and are assigned in addCell; the
         * adapter's cell listener uses ownerSectionId to find the section whose visible list it
         * must update.
         */
        OnCellVisibilityChangedListener onVisibilityChangedListener = null;

        //method
        public void setCellId(int value) {
            // An id of -1 means unassigned, and addCell then replaces it with a free id. Ids only
            // need to be unique within one section, because addCell checks only that section.
            _cellId = value;
        }

        public int cellId() {
            return _cellId;
        }

        public void setVisible(boolean value) {
            if (_visible != value) {
                _visible = value;
                // The listener is only set when the adapter adds this cell, so changing visibility
                // on a cell not yet added only changes the flag. Setting the same value
                // again does nothing.
                if (onVisibilityChangedListener != null) {
                    onVisibilityChangedListener.onVisibilityChanged(this);
                }
            }
        }

        public boolean visible() {
            return _visible;
        }

        //<editor-fold desc="property">
        public void setIcon(Drawable value) { _icon = value; }
        public Drawable icon() {
            return _icon;
        }
        public void setIconCustomView(View value) { _iconCustomView = value; }
        public View iconCustomView() { return _iconCustomView; }

        public void setCenterMainText(String value) { _centerMainText = value; }
        public String centerMainText() {
            return _centerMainText;
        }
        public void setCenterMainTextCustomView(View value) { _centerMainTextCustomView = value; }
        public View centerMainTextCustomView() { return _centerMainTextCustomView; }

        public void setCenterSubText(String value) { _centerSubText = value; }
        public String  centerSubText() {
            return _centerSubText;
        }
        public void setCenterSubTextCustomView(View value) { _centerSubTextCustomView = value; }
        public View centerSubTextCustomView() { return _centerSubTextCustomView; }

        public void setAccessoryIcon(Drawable value) { _accessoryIcon = value; }
        public Drawable accessoryIcon() {
            return _accessoryIcon;
        }
        public void setAccessoryCustomView(View value) { _accessoryCustomView = value; }
        public View accessoryCustomView() { return _accessoryCustomView; }
        //</editor-fold>
    }

    /**
     * Holds display data plus an id and a visibility flag. When both a custom view and text are
     * set, headerViewForSection and footerViewForSection use the custom view.
     */
    public static class SectionData {
        //data
        private int _sectionId = -1;
        private boolean _visible = true;
        private String _headerText = null;
        private View _headerCustomView = null;
        private String _footerText = null;
        private View _footerCustomView = null;

        //listener
        interface OnSectionVisibilityChangedListener {
            void onVisibilityChanged(SectionData sectionData);
        }
        /**
         * Set by addSection. The adapter's listener finds the section by sectionId, so changing
         * the id after adding makes that lookup return -1.
         */
        OnSectionVisibilityChangedListener onVisibilityChangedListener = null;

        //method
        public void setSectionId(int value) {
            // An id of -1 means unassigned, and addSection then picks the lowest id at or above
            // the current section count that no section uses.
            _sectionId = value;
        }

        public int sectionId() {
            return _sectionId;
        }

        public void setVisible(boolean value) {
            if (_visible != value) {
                _visible = value;
                // Only set once the adapter adds this section; changing visibility before that
                // only changes the flag.
                if (onVisibilityChangedListener != null) {
                    onVisibilityChangedListener.onVisibilityChanged(this);
                }
            }
        }

        public boolean visible() {
            return _visible;
        }

        //<editor-fold desc="property">
        public void setHeaderText(String value) {
            _headerText = value;
        }
        public String headerText() {
            return _headerText;
        }

        public void setHeaderCustomView(View value) {
            _headerCustomView = value;
        }
        public View headerCustomView() {
            return _headerCustomView;
        }

        public void setFooterText(String value) {
            _footerText = value;
        }
        public String footerText() {
            return _footerText;
        }

        public void setFooterCustomView(View value) {
            _footerCustomView = value;
        }
        public View footerCustomView() {
            return _footerCustomView;
        }
        //</editor-fold>
    }

    /**
     * Pairs a cell's data with the view built for it, so the same EvTableViewCell is handed back
     * each time the table asks for that row.
     */
    private static class CellDataContainer {
        public CellData cellData = null;
        public EvTableViewCell cellView = null;
    }

    private static class SectionDataContainer {
        public SectionData sectionData = null;
        /**
         * All cells of the section, in insertion order, hidden ones included.
         */
        public final List<CellDataContainer> cellDataContainers = new ArrayList<CellDataContainer>();
        /**
         * Holds only the visible cells, in the same relative order as cellDataContainers;
         * numberOfRow and cellForRow read only this list.
         */
        public final List<CellDataContainer> visibleCellDataContainers = new ArrayList<CellDataContainer>();
    }
    //</editor-fold>

    //<editor-fold desc="data & callback">
    private static final String LOG_TAG = EvBasicTableViewAdapter.class.getSimpleName();

    /**
     * Every added section in insertion order; id and index lookups and the add and remove methods
     * work on this list.
     */
    private final List<SectionDataContainer> sectionDataContainers = new ArrayList<>();
    /**
     * Holds only the visible sections, in the same order as sectionDataContainers; every section
     * argument from the table view indexes this list.
     */
    private final List<SectionDataContainer> visibleSectionDataContainers = new ArrayList<>();

    /**
     * Moves the section to its right place in the visible list: the container is removed first (no
     * effect if absent), and if it is now visible it is reinserted. Hiding a section therefore
     * needs nothing more than the removal.
     */
    private SectionData.OnSectionVisibilityChangedListener _onSectionVisibilityChangedListener = new SectionData.OnSectionVisibilityChangedListener() {
        @Override
        public void onVisibilityChanged(SectionData data) {
            int sectionIndex = sectionIndexForSectionId(data.sectionId());
            SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);

            int visibleSectionIndex = 0;
            visibleSectionDataContainers.remove(sectionDataContainer);
            if (data.visible()) {
                // The insert position is the number of visible sections before this one in the
                // full list. Example: sections A, B, C with B hidden give [A, C]; showing B counts
                // one visible section (A) before index 1, so B goes in at 1 and the result is [A,
                // B, C].
                for (int i = 0; i < sectionIndex; ++i) {
                    SectionDataContainer sectionDataContainerTmp = sectionDataContainers.get(i);
                    if (sectionDataContainerTmp.sectionData.visible()) {
                        ++visibleSectionIndex;
                    }
                }
                visibleSectionDataContainers.add(visibleSectionIndex, sectionDataContainer);
            }
        }
    };

    /**
     * Does the same for a cell within its section's visible cell list. The section is found
     * through the ownerSectionId stored by addCell and the cell through its id.
     */
    private CellData.OnCellVisibilityChangedListener onCellVisibilityChangedListener = new CellData.OnCellVisibilityChangedListener() {
        @Override
        public void onVisibilityChanged(CellData celldata) {
            int sectionIndex = sectionIndexForSectionId(celldata.ownerSectionId);
            int cellIndex = cellIndexForSectionIndexAndCellId(sectionIndex, celldata.cellId());
            SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
            CellDataContainer cellDataContainer = sectionDataContainer.cellDataContainers.get(cellIndex);

            int visibleCellIndex = 0;
            sectionDataContainer.visibleCellDataContainers.remove(cellDataContainer);
            if (celldata.visible()) {
                // Counting visible cells ahead of this one gives its visible index. Example: for
                // cells a, b, c with a visible and b hidden, showing c counts 1 and inserts c at
                // 1, giving [a, c].
                for (int i = 0; i < cellIndex; ++i) {
                    CellDataContainer cellDataContainerTmp = sectionDataContainer.cellDataContainers.get(i);
                    if (cellDataContainerTmp.cellData.visible()) {
                        ++visibleCellIndex;
                    }
                }
                sectionDataContainer.visibleCellDataContainers.add(visibleCellIndex, cellDataContainer);
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="section data">
    public int sectionIndexForSectionId(int sectionId) {
        // Linear scan over all sections, hidden ones included, so the result indexes the full
        // list; -1 when no section has the id.
        for (int i = 0; i < sectionDataContainers.size(); ++i) {
            SectionDataContainer sectionDataContainer = sectionDataContainers.get(i);
            if (sectionDataContainer.sectionData.sectionId() == sectionId) {
                return i;
            }
        }
        return -1;
    }
    //</editor-fold>

    //<editor-fold desc="cell data">
    public int cellIndexForSectionIdAndCellId(int sectionId, int cellId) {
        // An unknown section id becomes -1, which the index overload also turns into -1.
        return cellIndexForSectionIndexAndCellId(sectionIndexForSectionId(sectionId), cellId);
    }

    public int cellIndexForSectionIndexAndCellId(int sectionIndex, int cellId) {
        // This guard also catches the -1 that a failed section lookup produces.
        if (sectionIndex < 0 || sectionIndex >= sectionDataContainers.size())
        {
            return -1;
        }

        List<CellDataContainer> cellDataContainers = sectionDataContainers.get(sectionIndex).cellDataContainers;
        for (int i = 0; i < cellDataContainers.size(); ++i) {
            CellDataContainer cellDataContainer = cellDataContainers.get(i);
            if (cellDataContainer.cellData.cellId() == cellId) {
                return i;
            }
        }
        return -1;
    }
    //</editor-fold>

    //<editor-fold desc="visible section data">
    public int visibleSectionIndexForSectionId(int sectionId) {
        // Searches only visible sections, so a hidden section gives -1. The result is a position
        // as numberOfSection and headerViewForSection count them.
        for (int i = 0; i < visibleSectionDataContainers.size(); ++i) {
            SectionDataContainer sectionDataContainer = visibleSectionDataContainers.get(i);
            if (sectionDataContainer.sectionData.sectionId() == sectionId) {
                return i;
            }
        }
        return -1;
    }
    //</editor-fold>

    //<editor-fold desc="visible cell data">
    public int visibleCellIndexForSectionIdAndCellId(int sectionId, int cellId) {
        return visibleCellIndexForSectionIndexAndCellId(visibleSectionIndexForSectionId(sectionId), cellId);
    }

    /**
     * sectionIndex is a visible-section index, such as visibleSectionIndexForSectionId returns,
     * not an index into the full list. The result is the row the table view uses for the cell, or
     * -1 if the section or cell is hidden or absent.
     */
    public int visibleCellIndexForSectionIndexAndCellId(int sectionIndex, int cellId) {
        if (sectionIndex < 0 || sectionIndex >= visibleSectionDataContainers.size())
        {
            return -1;
        }

        List<CellDataContainer> cellDataContainers = visibleSectionDataContainers.get(sectionIndex).visibleCellDataContainers;
        for (int i = 0; i < cellDataContainers.size(); ++i) {
            CellDataContainer cellDataContainer = cellDataContainers.get(i);
            if (cellDataContainer.cellData.cellId() == cellId) {
                return i;
            }
        }
        return -1;
    }
    //</editor-fold>

    //<editor-fold desc="section & cell">
    public void addSection(SectionData sectionData) {
        // A null section is logged through EvLog and ignored. An explicit id that is already taken
        // is rejected the same way, so section ids stay unique.
        if (sectionData == null) {
            EvLog.assertMsg(LOG_TAG, "null");
            return;
        } else if (sectionData.sectionId() == -1) {
            // Starts at the section count and steps past every id in use. Setting i to -1 restarts
            // the scan after each bump, because an earlier section may hold the new candidate.
            // Example: with two sections with ids 2 and 3, candidate 2 hits and becomes 3, the
            // rescan hits 3 and it becomes 4, and a full pass then finds no match.
            sectionData.setSectionId(sectionDataContainers.size());
            for (int i = 0; i < getSectionCount(); ++i) {
                SectionData sectionDataTmp = getSectionDataAtIndex(i);
                if (sectionData.sectionId() == sectionDataTmp.sectionId()) {
                    sectionData.setSectionId(sectionData.sectionId() + 1);
                    i = -1;
                }
            }
        } else if (sectionIndexForSectionId(sectionData.sectionId()) != -1) {
            EvLog.assertMsg(LOG_TAG, "sectionId already exist");
            return;
        }

        // Registering the listener here is what makes later setVisible calls on this object update
        // the visible list.
        sectionData.onVisibilityChangedListener = _onSectionVisibilityChangedListener;

        SectionDataContainer sectionDataContainer = new SectionDataContainer();
        sectionDataContainer.sectionData = sectionData;
        sectionDataContainers.add(sectionDataContainer);

        // New sections go at the end of both lists, so appending here keeps the visible list in
        // the same order as the full list.
        if (sectionData.visible()) {
            visibleSectionDataContainers.add(sectionDataContainer);
        }
    }

    /**
     * Out-of-range indexes are ignored, including -1 from a failed id lookup. The container is
     * removed from the visible list by object first, then from the full list by index, and the
     * section's cells go with it.
     */
    public void removeSectionAtIndex(int sectionIndex) {
        if (sectionIndex >= 0 && sectionIndex < sectionDataContainers.size()) {
            SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
            visibleSectionDataContainers.remove(sectionDataContainer);
            sectionDataContainers.remove(sectionIndex);
        }
    }

    public void removeSection(int sectionId) {
        removeSectionAtIndex(sectionIndexForSectionId(sectionId));
    }

    /**
     * Clears both lists together, so no visible entry outlives its section.
     */
    public void removeAllSection() {
        sectionDataContainers.clear();
        visibleSectionDataContainers.clear();
    }

    /**
     * Counts hidden sections too, unlike numberOfSection, which the table view uses and which
     * counts only visible ones.
     */
    public int getSectionCount() {
        return sectionDataContainers.size();
    }

    /**
     * Index into the full list; null when out of range.
     */
    public SectionData getSectionDataAtIndex(int sectionIndex) {
        if (sectionIndex >= 0 && sectionIndex < sectionDataContainers.size()) {
            SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
            return sectionDataContainer.sectionData;
        }
        return null;
    }

    public SectionData getSectionData(int sectionId) {
        return getSectionDataAtIndex(sectionIndexForSectionId(sectionId));
    }

    /**
     * The section must already exist. A null cell or an unknown section id is logged and ignored,
     * and an explicit cell id already used in that section is rejected.
     */
    public void addCell(int sectionId, CellData cellData) {
        if (cellData == null) {
            EvLog.assertMsg(LOG_TAG, "null");
            return;
        }

        int sectionIndex = sectionIndexForSectionId(sectionId);
        if (sectionIndex == -1) {
            EvLog.assertMsg(LOG_TAG, "no such sectionId");
            return;
        }

        SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
        // Picks an id that is free within this section only, using the same restart-on-clash scan
        // as addSection.
        if (cellData.cellId() == -1) {
            cellData.setCellId(sectionDataContainers.size());
            for (int i = 0; i < sectionDataContainer.cellDataContainers.size(); ++i) {
                CellData cellDataTmp = sectionDataContainer.cellDataContainers.get(i).cellData;
                if (cellData.cellId() == cellDataTmp.cellId()) {
                    cellData.setCellId(cellData.cellId() + 1);
                    i = -1;
                }
            }
        } else if (cellIndexForSectionIndexAndCellId(sectionIndex, cellData.cellId()) != -1) {
            EvLog.assertMsg(LOG_TAG, "cellId already exist");
            return;
        }

        // ownerSectionId and the listener let later setVisible calls on this cell find and update
        // the right section's visible list.
        cellData.ownerSectionId = sectionId;
        cellData.onVisibilityChangedListener = onCellVisibilityChangedListener;

        CellDataContainer cellDataContainer = new CellDataContainer();
        sectionDataContainer.cellDataContainers.add(cellDataContainer);
        cellDataContainer.cellData = cellData;

        // The cell was appended to the end of its section, so appending to the visible list keeps
        // both lists in the same order.
        if (cellData.visible()) {
            sectionDataContainer.visibleCellDataContainers.add(cellDataContainer);
        }
    }

    /**
     * Turns a full-list index into a section id and delegates to addCell; an out-of-range index
     * does nothing.
     */
    public void addCellAtSectionIndex(int sectionIndex, CellData cellData) {
        SectionData sectionData = getSectionDataAtIndex(sectionIndex);
        if (sectionData != null) {
            addCell(sectionData.sectionId(), cellData);
        }
    }

    /**
     * Both indexes refer to the full lists. If either is out of range, including -1 from a failed
     * lookup, nothing happens.
     */
    public void removeCellAtSectionIndexAndCellIndex(int sectionIndex, int cellIndex) {
        if (sectionIndex < 0 || sectionIndex >= sectionDataContainers.size())
        {
            return;
        }

        SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
        if (cellIndex < 0 || cellIndex >= sectionDataContainer.cellDataContainers.size())
        {
            return;
        }

        CellDataContainer cellDataContainer = sectionDataContainer.cellDataContainers.get(cellIndex);
        // The visible list is searched by object, so this must run while the container is still in
        // hand, before it is dropped from the full list.
        sectionDataContainer.visibleCellDataContainers.remove(cellDataContainer);
        sectionDataContainer.cellDataContainers.remove(cellIndex);
    }

    /**
     * An unknown cell id becomes -1 and ends in the bounds check of
     * removeCellAtSectionIndexAndCellIndex.
     */
    public void removeCellAtSectionIndexAndCellId(int sectionIndex, int cellId) {
        removeCellAtSectionIndexAndCellIndex(sectionIndex,cellIndexForSectionIndexAndCellId(sectionIndex, cellId));
    }

    /**
     * An unknown section id flows through as -1 to the same bounds check, so nothing is removed.
     */
    public void removeCell(int sectionId, int cellId) {
        removeCellAtSectionIndexAndCellId(sectionIndexForSectionId(sectionId), cellId);
    }

    /**
     * Clears both cell lists but keeps the section itself.
     */
    public void removeAllCellAtSectionIndex(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sectionDataContainers.size())
        {
            return;
        }

        SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
        sectionDataContainer.cellDataContainers.clear();
        sectionDataContainer.visibleCellDataContainers.clear();
    }

    public void removeAllCell(int sectionId) {
        removeAllCellAtSectionIndex(sectionIndexForSectionId(sectionId));
    }

    /**
     * Counts hidden cells too and returns 0 for an invalid index, unlike numberOfRow, which counts
     * only visible cells.
     */
    public int getCellCountAtSectionIndex(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sectionDataContainers.size())
        {
            return 0;
        }

        SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
        return sectionDataContainer.cellDataContainers.size();
    }

    public int getCellCount(int sectionId) {
        return getCellCountAtSectionIndex(sectionIndexForSectionId(sectionId));
    }

    /**
     * Index lookup in the full lists; null for any out-of-range index.
     */
    public CellData getCellDataAtSectionIndexAndCellIndex(int sectionIndex, int cellIndex) {
        if (sectionIndex < 0 || sectionIndex >= sectionDataContainers.size())
        {
            return null;
        }

        SectionDataContainer sectionDataContainer = sectionDataContainers.get(sectionIndex);
        if (cellIndex < 0 || cellIndex >= sectionDataContainer.cellDataContainers.size())
        {
            return null;
        }

        CellDataContainer cellDataContainer = sectionDataContainer.cellDataContainers.get(cellIndex);
        return cellDataContainer.cellData;
    }

    public CellData getCellDataAtSectionIndexAndCellId(int sectionIndex, int cellId) {
        return getCellDataAtSectionIndexAndCellIndex(sectionIndex, cellIndexForSectionIndexAndCellId(sectionIndex, cellId));
    }

    /**
     * Resolves the section id, then the cell id; null if either is missing.
     */
    public CellData getCelldata(int sectionId, int cellId) {
        return getCellDataAtSectionIndexAndCellId(sectionIndexForSectionId(sectionId), cellId);
    }
    //</editor-fold>

    //<editor-fold desc="callback">
    protected EvTableViewCell onCreateCell(Context context) {
        // Called only the first time a row's container needs a view; override it to supply an
        // EvTableViewCell subclass.
        return new EvTableViewCell(context);
    }

    /**
     * Runs on every cellForRow, so the view reflects the current CellData. section and row are
     * visible positions. Text and drawables are written even when null, which clears values left
     * over from earlier data.
     */
    protected void onUpdateCell(EvTableViewCell cell, SectionData sectionData, CellData cellData, int section, int row) {
        cell.getIconView().setBackgroundDrawable(cellData.icon());
        cell.getCenterMainLabel().setText(cellData.centerMainText());
        cell.getCenterSubLabel().setText(cellData.centerSubText());
        cell.getAccessoryView().setBackgroundDrawable(cellData.accessoryIcon());
        cell.setCustomIconView(cellData.iconCustomView());
        cell.setCustomCenterMainLabel(cellData.centerMainTextCustomView());
        cell.setCustomCenterSubLabel(cellData.centerSubTextCustomView());
        cell.setCustomAccessoryView(cellData.accessoryCustomView());
    }
    //</editor-fold>

    //<editor-fold desc="EvTableViewDataSource">
    @Override
    public int numberOfSection(EvTableView tableView) {
        // Only visible sections count, so each section index the table view passes back indexes
        // visibleSectionDataContainers.
        return visibleSectionDataContainers.size();
    }

    @Override
    public int numberOfRow(EvTableView tableView, int section) {
        // section must be below numberOfSection; otherwise ArrayList.get throws.
        SectionDataContainer sectionDataContainer = visibleSectionDataContainers.get(section);
        return sectionDataContainer.visibleCellDataContainers.size();
    }

    @Override
    public EvTableViewCell cellForRow(EvTableView tableView, int section, int row) {
        // section and row are visible positions; they can differ from full-list indexes once
        // anything is hidden.
        SectionDataContainer sectionDataContainer = visibleSectionDataContainers.get(section);
        CellDataContainer cellDataContainer = sectionDataContainer.visibleCellDataContainers.get(row);
        // Views are cached per container, so a cell keeps its view across calls while it stays in
        // the adapter, and removing the cell drops its view along with the container.
        if (cellDataContainer.cellView == null) {
            cellDataContainer.cellView = onCreateCell(tableView.getContext());
        }
        onUpdateCell(cellDataContainer.cellView, sectionDataContainer.sectionData, cellDataContainer.cellData,
                section, row);
        return cellDataContainer.cellView;
    }

    @Override
    public View headerViewForSection(EvTableView tableView, int section) {
        // A custom header view takes priority over the text. With text only, a new TextView is
        // built on each call; with neither, null means no header.
        SectionDataContainer sectionDataContainer = visibleSectionDataContainers.get(section);
        if (sectionDataContainer.sectionData.headerCustomView() != null) {
            return sectionDataContainer.sectionData.headerCustomView();
        } else if (sectionDataContainer.sectionData.headerText() != null) {
            TextView headerView = new TextView(tableView.getContext());
            headerView.setText(sectionDataContainer.sectionData.headerText());
            return headerView;
        }
        return null;
    }

    @Override
    public View footerViewForSection(EvTableView tableView, int section) {
        // Same precedence as the header: the custom view first, then a new TextView for the text,
        // otherwise null.
        SectionDataContainer sectionDataContainer = visibleSectionDataContainers.get(section);
        if (sectionDataContainer.sectionData.footerCustomView() != null) {
            return sectionDataContainer.sectionData.footerCustomView();
        } else if (sectionDataContainer.sectionData.footerText() != null) {
            TextView footerView = new TextView(tableView.getContext());
            footerView.setText(sectionDataContainer.sectionData.footerText());
            return footerView;
        }
        return null;
    }
    //</editor-fold>
}
