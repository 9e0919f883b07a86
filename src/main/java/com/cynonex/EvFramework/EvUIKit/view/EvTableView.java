package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleTableView;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypePlain;
import com.cynonex.EvFramework.util.EvLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 表格类。基于内部ListView实现。
 */
public class EvTableView extends FrameLayout {

	/** _ListAdpater */
	private static class _ListAdpater extends BaseAdapter {
		/** 引用 */
		private WeakReference<EvTableView> owner = null;

		/** getCount返回的列表的索引转为实际的index。intValue:实际操作的索引，获取实际的索引后可以访问相应的section，row的 */
		public final List<IndexPath> indexMap = new ArrayList<IndexPath>();

		/** 需要更新状态 */
		private boolean _bNeedUpdateStatus = true;

		/** 需要重新加载 */
		private boolean _bNeedReload = true;

		/** 构造 */
		public _ListAdpater(EvTableView owner) {
			// Only a weak reference is kept to the table, so the adapter does not keep the table
			// alive; every owner.get() call below assumes the table is still reachable.
			this.owner = new WeakReference<EvTableView>(owner);
		}

		/** 查找indexMap中对应于指定的(section, row)的索引。 */
		public int findMapIndex(int section, int row) {
			// Linear scan over the flattened map, returning the first match. Entries for hidden
			// sections or hidden rows never enter indexMap, so asking for them returns -1.
			for (int i = 0; i < indexMap.size(); i++) {
				IndexPath indexPath = indexMap.get(i);
				if (indexPath.section == section && indexPath.row == row) {
					return i;
				}
			}

			return -1;
		}

		/** 根据cell位置获取对应的Item的实例（即添加进tableView中的子项实例）。 */
		public View getListItem(int section, int row) {
			// A (section, row) pair is first turned into its flat position, then into an on-screen
			// child; either step can fail and yield null.
			int indexOfIndexMap = findMapIndex(section, row);
			// Not in the map means the item is hidden or out of range.
			if (indexOfIndexMap < 0) {
				// 未在表格位置映射中找到
				return null;
			}

			// The flat index is then mapped to a ListView child, which only exists while the item
			// is on screen.
			return getListItem(indexOfIndexMap);
		}

		/** 根据对应于_ListView的索引获取对应的Item的实例（即添加进tableView中的子项实例）。 */
		public View getListItem(int indexOfIndexMap) {
			// ListView
			final ListView listView = owner
					.get()._listView.get();

			// 按规则索引的容器
			int indexTmp = indexOfIndexMap
					- (listView.getFirstVisiblePosition() - listView
							.getHeaderViewsCount());
			// The flat index is turned into a child index. For example, if the first visible
			// ListView position is 10 with no header views, flat index 12 becomes child 2. Items
			// that have scrolled off screen fall outside [0, childCount) and give null.
			if (indexTmp < 0 || indexTmp >= listView.getChildCount()) {
				// 没找到
				return null;
			}

			// 获取容器
			View child = listView.getChildAt(indexTmp);
			// The child is whatever view getView returned, so it is checked to be a _CellContainer
			// before its content is read.
			if (child != null) {
				// Only containers built by getView carry a content field; the item returned is the
				// view placed inside the container, not the container itself.
				if (child instanceof _CellContainer) {
					// 返回容器内的Item
					return ((_CellContainer) child).content;
				}
			}

			return null;
		}

		/** 请求更新状态 */
		public void requestUpdateStatus() {
			// Only raises the flag; doUpdateStatus runs later, when notifyDataSetChanged makes the
			// ListView call getCount and so checkUpdate.
			this._bNeedUpdateStatus = true;
			notifyDataSetChanged();
		}

		/** 请求加载数据 */
		public void requestReload() {
			// 需要更新状态
			this._bNeedUpdateStatus = true;

			// 需要重新加载数据
			this._bNeedReload = true;

			// 重置引用
			owner.get()._tableViewData.reset();

			// 清空
			indexMap.clear();

			// 更新
			notifyDataSetChanged();
		}

		/** 检查更新状态 */
		private void checkUpdate() {
			// A pending reload takes priority and also performs the status update, so a caller
			// never needs to request both. Each flag is cleared before its work runs.
			if (this._bNeedReload) {
				// 要求重新加载
				this._bNeedReload = false;
				// Rebuilds every section and row status from the data source and onCreate*Status,
				// throwing away earlier status objects.
				doReload();

				// 重新加载过了，也按一次更新
				this._bNeedUpdateStatus = false;
				// The flat map must be rebuilt after doReload, because it is derived from the
				// sectionDatas just recreated.
				doUpdateStatus();

				// 更新引用
				owner.get()._updateVisibleItem();

				// reload通知
				owner.get().onReloadData();
				// On the reload path onReloadData fires first, then onReloadStatus; the
				// status-only path below fires only onReloadStatus.
				owner.get().onReloadStatus();

				// Returning here stops the status branch below from rebuilding the map a second
				// time.
				return;
			}

			// Status-only refresh: the stored section and row data are kept, and only the flat
			// map, the selected list and the visible list are rebuilt.
			if (this._bNeedUpdateStatus) {
				// 需要更新状态
				this._bNeedUpdateStatus = false;

				// Picks up visibility, selection and header or footer changes without asking the
				// data source for counts again.
				doUpdateStatus();

				// 更新引用
				owner.get()._updateVisibleItem();

				// updateStatus通知
				owner.get().onReloadStatus();

				// In the status branch the visible list is refreshed after doUpdateStatus, so the
				// visible list is built from the map just rebuilt.
				return;
			}
		}

		/** 重载某个section的数据 */
		public void reloadSectionData(_TableSectionData sectionData,
				int section) {
			// 状态
			sectionData.status = owner.get().onCreateSectionStatus(section);

			// GAP（间隔）
			if (owner.get()._sectionGap >= 2) {
				// 两条间隔
				sectionData.gapViewTop = new _GapView(owner.get()
						.getContext(), owner.get()._sectionGap / 2);
				// Each gap half is _sectionGap / 2 with integer division, so a gap of 5 gives a
				// 2-pixel top view and a 2-pixel bottom view.
				sectionData.gapViewBottom = new _GapView(owner.get()
						.getContext(), owner.get()._sectionGap / 2);
			} else {
				// Gaps of 0 or 1 produce no gap views, so doUpdateStatus adds no gap entries for
				// this section.
				sectionData.gapViewTop = null;
				// Gap views are rebuilt here on every call, so a _sectionGap change takes effect
				// only for sections loaded after it.
				sectionData.gapViewBottom = null;
			}

			// Header
			sectionData.headerView = owner.get()._dataSource
					.headerViewForSection(owner.get(), section);

			// Footer
			sectionData.footerView = owner.get()._dataSource
					.footerViewForSection(owner.get(), section);

			// Cell
			int nRow = owner.get()._dataSource.numberOfRow(
					owner.get(), section);
			// cellDatas is appended to without being cleared, so callers pass a freshly created
			// _TableSectionData. Both doReload and insertSection do so.
			for (int iRow = 0; iRow < nRow; iRow++) {
				// The row count is read once per reload; later row changes go through insertRow
				// and removeRow.
				_TableRowData cellData = new _TableRowData();
				// The row data is appended before its status is filled in, keeping list order
				// equal to row index.
				sectionData.cellDatas.add(cellData);

				// Only a status object is stored per row; the cell view itself is requested from
				// the data source in getView.
				reloadRowData(cellData, section, iRow);
			}
		}

		/** 重载某一行的数据 */
		public void reloadRowData(_TableRowData cellData, int section, int row) {
			// Row status comes from the overridable onCreateCellStatus, which gives visible,
			// clickable and unselected by default.
			cellData.status = owner.get().onCreateCellStatus(section, row);
		}

		/** 加载数据 */
		private void doReload() {
			// Clearing first means a missing data source leaves zero sections, not stale ones.
			owner.get()._tableViewData.sectionDatas.clear();
			// Stays 0 when there is no data source, so the loop below adds nothing.
			int sectionNum = 0;

			// The count is only read when a data source is set.
			if (owner.get()._dataSource != null) {
				sectionNum = owner.get()._dataSource
						.numberOfSection(owner.get());
			}

			// Each section's data object is added to the list before it is filled, so its list
			// index equals the section number passed to the data source.
			for (int iSection = 0; iSection < sectionNum; iSection++) {
				// A fresh object each time satisfies reloadSectionData's need for an empty
				// cellDatas.
				_TableSectionData sectionData = new _TableSectionData();
				owner.get()._tableViewData.sectionDatas
						.add(sectionData);

				// Asks the data source for this section's header, footer and rows, and creates the
				// gap views.
				reloadSectionData(sectionData, iSection);
			}
		}

		/** 更新状态 */
		private void doUpdateStatus() {
			// _selectedCell is rebuilt from the bSelected flags below, so row statuses decide
			// selection whenever the map is rebuilt.
			indexMap.clear();
			owner.get()._selectedCell.clear();

			// The top-end entry is always first and the bottom-end entry always last, so with a
			// data source the map has at least two entries; scrollToTop, scrollToBottom and the
			// reach checks look these up.
			indexMap.add(new IndexPath(EvTableView.SECTION_TABLEVIEW,
					EvTableView.ROW_TABLE_TOPEND_VIEW));

			// The table header gets a map entry only while a header view is set;
			// setTableHeaderView triggers a rebuild to add or drop it.
			if (owner.get()._tableHeaderView != null) {
				indexMap.add(new IndexPath(EvTableView.SECTION_TABLEVIEW,
						EvTableView.ROW_TABLE_HEADERVIEW));
			}

			// Per visible section the order is gap top, header, visible rows, footer, gap bottom.
			// For example, a section with gaps, a header, two rows and a footer gives
			// (0,gapTop),(0,-2),(0,0),(0,1),(0,-3),(0,gapBottom).
			for (int section = 0; section < owner.get()._tableViewData.sectionDatas
					.size(); section++) {
				// section数据
				_TableSectionData sectionData = owner.get()._tableViewData.sectionDatas
						.get(section);

				// A hidden section adds nothing at all, including its header, footer and gaps.
				if (!sectionData.status.bVisible) {
					continue;
				}

				// gap
				if (sectionData.gapViewTop != null) {
					// Gap rows are keyed by the section they belong to, with a gap row constant.
					indexMap.add(new IndexPath(section,
							EvTableView.ROW_GAPVIEWTOP));
				}

				// header
				if (sectionData.headerView != null) {
					// Section headers and footers come from the data source at load time; null
					// means no entry.
					indexMap.add(new IndexPath(section,
							EvTableView.ROW_HEADERVIEW));
				}

				// cell
				for (int row = 0; row < sectionData.cellDatas.size(); row++) {
					// 行数据
					_TableRowData cellData = sectionData.cellDatas
							.get(row);

					// 表格位置映射
					if (cellData.status.bVisible) {
						// The row stored is the position in cellDatas, not a visible count, so
						// with rows 0 and 2 visible and row 1 hidden the map holds (s,0) then
						// (s,2).
						IndexPath indexPathTmp = new IndexPath(section, row);
						// Only visible rows get a map entry, so hidden rows never reach getView.
						indexMap.add(indexPathTmp);

						// The same IndexPath object is placed in both indexMap and _selectedCell.
						// Only visible selected rows are listed; hidden rows keep their flag but
						// are left out.
						if (cellData.status.bSelected) {
							// 添加到选中Cell列表中
							owner.get()._selectedCell.add(indexPathTmp);
						}
					}
				}

				// footer
				if (sectionData.footerView != null) {
					// The footer follows the rows and comes before the bottom gap.
					indexMap.add(new IndexPath(section,
							EvTableView.ROW_FOOTERVIEW));
				}

				// gap
				if (sectionData.gapViewBottom != null) {
					// The bottom gap closes the section's run of entries.
					indexMap.add(new IndexPath(section,
							EvTableView.ROW_GAPVIEWBOTTOM));
				}

			}

			// The table footer entry follows all sections and comes before the bottom-end entry.
			if (owner.get()._tableFooterView != null) {
				indexMap.add(new IndexPath(EvTableView.SECTION_TABLEVIEW,
						EvTableView.ROW_TABLE_FOOTERVIEW));
			}

			// The closing entry that scrollToBottom and isReachBottomEnd look for.
			indexMap.add(new IndexPath(EvTableView.SECTION_TABLEVIEW,
					EvTableView.ROW_TABLE_BOTTOMEND_VIEW));
		}

		/**
		 * Items are looked up through indexMap and getListItem instead, so the ListView's item
		 * object is always null.
		 */
		@Override
		public Object getItem(int position) {
			// 自己实现
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0.
			return 0;
		}

		@Override
		public int getCount() {
			// With no data source the stored data and the map are emptied and the ListView shows
			// no rows.
			if (owner.get()._dataSource == null) {
				// 没有dataSource根本不知道要显示些什么
				// 重置引用
				owner.get()._tableViewData.reset();
				indexMap.clear();

				return 0;
			}

			// 检查更新
			checkUpdate();

			// checkUpdate here is where pending reload and update flags are consumed, so the map
			// is rebuilt lazily when the ListView asks for its size, and getView then reads the
			// fresh map.
			return indexMap.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 表格指向
			final IndexPath indexPath = indexMap.get(position);

			// Stays null unless a recycled _CellContainer is handed back by the ListView.
			_CellContainer container = null;
			// When the ListView recycles a container, an EvTableViewCell still inside it that has
			// a reuse id is moved to the pool and taken out of the container. This happens before
			// cellForRow is called below, so the data source can dequeue that same cell.
			if (convertView != null) {
				// Foreign view types are ignored and a new container is built.
				if (convertView instanceof _CellContainer) {
					container = (_CellContainer) convertView;

					// 之前可能添加过cell的实例，
					if (container.content != null) {
						// Only EvTableViewCell content is pooled; headers, footers and gap views
						// stay in the container until setContent replaces them.
						if (container.content instanceof EvTableViewCell) {
							// 表格
							final EvTableViewCell cellContent = (EvTableViewCell) container.content;

							// 有重用ID，才进行重用
							if (cellContent.reuseId != EvTableViewCell.INVALID_REUSEID) {
								// Cells with INVALID_REUSEID stay in the container until
								// setContent replaces them.
								List<EvTableViewCell> array = owner
										.get()._reuseCellMap
										.get(cellContent.reuseId);
								// Lists in the SparseArray are created lazily, one per reuse id.
								if (array == null) {
									// 还没有这个重用ID的cell数组
									array = new ArrayList<EvTableViewCell>();
									// The new list is stored so later recycles with the same id
									// append to it.
									owner.get()._reuseCellMap
											.put(cellContent.reuseId, array);
								}

								// 调整其cell的位置
								cellContent.cellSection = EvTableView.SECTION_TABLEVIEW;
								// A pooled cell is marked as belonging to no row: section
								// SECTION_TABLEVIEW (-1) and row -1.
								cellContent.cellRow = -1;

								// 将要被使用的
								array.add(cellContent);

								// 直接从容器中移除cell实例
								container.setContent(null);
							}
						}
					}
				}
			}

			// 容器
			if (container == null) {
				// A new container is created when nothing reusable was handed in.
				container = new _CellContainer(owner.get().getContext());
			}

			// Negative section means a table-level entry; the row value then says which of the
			// four table items it is.
			if (indexPath.section < 0) {
				// section小于0的都按table级别处理

				switch (indexPath.row) {
				// The same table header view object is moved into whichever container shows it;
				// setContent detaches it from its old parent first.
				case EvTableView.ROW_TABLE_HEADERVIEW:
					container
							.setContent(owner.get()._tableHeaderView);
					// The hook runs after the view is placed, so an override can inspect the
					// attached header.
					owner.get().onUpdateTableHeaderView();
					break;
				case EvTableView.ROW_TABLE_FOOTERVIEW:
					container
							.setContent(owner.get()._tableFooterView);
					// Table footer hook, called each time the footer row is bound.
					owner.get().onUpdateTableFooterView();
					break;
				// The end views are the 1-pixel _GapView items made in init.
				case EvTableView.ROW_TABLE_TOPEND_VIEW:
					container
							.setContent(owner.get()._tableTopEndView);
					break;
				case EvTableView.ROW_TABLE_BOTTOMEND_VIEW:
					container
							.setContent(owner.get()._tableBottomEndView);
					break;
				// Reached only if indexMap holds a table-level row value not listed above; the
				// container keeps whatever content it had.
				default: {
					// 不应该走到这里，检查indexMap构造
					EvLog.shouldNotGoHere(owner
							.get().getClass().getSimpleName());
				}
					break;
				}
			} else if (indexPath.row < 0) {
				// 是否需要更新上下文
				boolean bNeedUpdateSection = false;
				// Stays null on the default branch, which then empties the container.
				View viewRet = null;

				switch (indexPath.row) {
				// Section-level decoration: a non-negative section with a negative row constant.
				case EvTableView.ROW_GAPVIEWTOP:
					viewRet = owner.get()._tableViewData.sectionDatas
							.get(indexPath.section).gapViewTop;
					break;
				case EvTableView.ROW_HEADERVIEW:
					// Only headers and footers trigger onUpdateSectionStatus; gap rows do not.
					bNeedUpdateSection = true;
					viewRet = owner.get()._tableViewData.sectionDatas
							.get(indexPath.section).headerView;
					break;
				case EvTableView.ROW_FOOTERVIEW:
					bNeedUpdateSection = true;
					viewRet = owner.get()._tableViewData.sectionDatas
							.get(indexPath.section).footerView;
					break;
				case EvTableView.ROW_GAPVIEWBOTTOM:
					viewRet = owner.get()._tableViewData.sectionDatas
							.get(indexPath.section).gapViewBottom;
					break;
				default: {
					// 不应该走到这里，检查indexMap构造
					EvLog.shouldNotGoHere(owner
							.get().getClass().getSimpleName());
				}
					break;
				}

				// Set for all four kinds before the section hook runs, so the hook sees the view
				// already attached.
				container.setContent(viewRet);

				// Gives subclasses a chance to restyle the header or footer from the section
				// status each time it is bound.
				if (bNeedUpdateSection) {
					owner.get().onUpdateSectionStatus(indexPath.section,
							owner.get()._tableViewData.sectionDatas
									.get(indexPath.section).status);
				}
			} else {
				// row不小于0的，都是cell

				EvTableViewCell cell = owner.get()._dataSource
						.cellForRow(owner.get(), indexPath.section,
								indexPath.row);
				// The data source must return a cell for every visible row.
				if (cell == null) {
					// dataSource返回cell不能为null
					EvLog.assertMsg(owner.get().getClass().getSimpleName(),
							String.format("dataSource's cellForRow(%d, %d) return null",
									indexPath.section, indexPath.row));
					// After the assert, getView hands the ListView null for this row.
					return null;
				}

				// 设置Cell引用
				cell._ownerTableView = owner;

				// The cell is placed in the container before updateCell, which sets position,
				// background, listeners, edit mode and status.
				container.setContent(cell);

				// 更新状态
				owner.get().updateCell(cell, indexPath.section,
						indexPath.row);
			}

			// The container, not the cell, is what the ListView lays out and later recycles.
			return container;

		}

	}

	/** Cell容器类 */
	private static class _CellContainer extends FrameLayout {

		/** 内容 */
		public View content = null;

		public _CellContainer(Context context) {
			super(context);
		}

		/** 设置内容 */
		public void setContent(View newContent) {
			// Setting the same view again is a no-op, so rebinding an unchanged header does not
			// remove and re-add it.
			if (this.content != newContent) {
				// The previous content is removed first, so a container never holds more than one
				// child.
				removeAllViews();

				this.content = newContent;

				if (newContent != null) {
					// addView前先检查，可能已经加过
					if (newContent.getParent() != null) {
						if (newContent.getParent() instanceof ViewGroup) {
							((ViewGroup) newContent.getParent())
									.removeView(newContent);
						}
					}

					// Width fills the row and height wraps the content, so each row's height
					// follows its own view.
					addView(newContent, new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}

	/** 表格数据 */
	private static class _TableViewData {

		/**
		 * 数据
		 */
		public final List<_TableSectionData> sectionDatas = new ArrayList<_TableSectionData>();

		/** 构造 */
		public _TableViewData() {
		}

		/** 重置 */
		public void reset() {
			// Only clears sections; the caller decides whether the map must be rebuilt.
			sectionDatas.clear();
		}
	}

	/** section数据 */
	private static class _TableSectionData {
		/** 状态 */
		public EvTableViewSectionStatus status = null;

		/**
		 * Stays null unless _sectionGap was at least 2 when the section was loaded.
		 */
		public _GapView gapViewTop = null;

		/** header */
		public View headerView = null;

		/** footer */
		public View footerView = null;

		/**
		 * Same rule as gapViewTop; both are set or cleared together.
		 */
		public _GapView gapViewBottom = null;

		/**
		 * 数据
		 */
		public final List<_TableRowData> cellDatas = new ArrayList<_TableRowData>();
	}

	/**
	 * 行列表。
	 */
	private static class _TableRowData {
		/** 状态 */
		public EvTableViewCellStatus status = null;
	}

	/** 间隔视图 */
	private static class _GapView extends View {
		/** 高度 */
		public int gapHeight = 0;

		/** 构造 */
		public _GapView(Context context) {
			// Without a height argument gapHeight stays 0 and the view measures 1 x 0.
			super(context);
		}

		/** 构造 */
		public _GapView(Context context, int gapHeight) {
			super(context);

			// Pixel height reported by onMeasure.
			this.gapHeight = gapHeight;
		}

		/**
		 * Measures always 1 pixel wide and gapHeight tall, whatever the specs; the row container
		 * still stretches to full width.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 自行指定尺寸
			setMeasuredDimension(1, gapHeight);
		}
	}

	/** 表格列表的类型 */
	public enum EvTableViewType {
		/**
		 * 普通
		 */
		Plain,

		/**
		 * 分组
		 */
		Grouped,

	}

	/** 编辑模式 */
	public enum EditMode {
		/** 无 */
		None,

		/** 删除 */
		Delete,
	}

	/** 删除cell时需要实现的协议 */
	public interface EditModeDeleteProtocol {
		/** 是否可以删除 */
		public boolean canDeleteCell(EvTableView tableView, int section, int row);

		/** 删除cell处理 */
		public void onDeleteCell(EvTableView tableView, int section, int row);
	}

	/**
	 * 表格Cell选中事件。
	 */
	public interface OnSelectCellListener {
		/**
		 * Cell选中事件
		 * @param tableView 表格实例
		 * @param section cell的section
		 * @param row cell的row
		 * @param cellStatus cell当前状态，注：状态的修改会反映到对应的cell上
		 */
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus);
	}

	/**
	 * 表格Cell取消选中事件。
	 */
	public interface OnDeselectCellListener {
		/**
		 * Cell取消选中事件
		 * @param tableView 表格实例
		 * @param section cell的section
		 * @param row cell的row
		 * @param cellStatus cell当前状态，注：状态的修改会反映到对应的cell上
		 */
		public void onDeselectCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus);
	}

	/**
	 * 表格Cell长按事件
	 */
	public interface OnLongPressCellListener {

		/**
		 * Cell长按事件
		 * @param tableView 表格实例
		 * @param section cell的section
		 * @param row cell的row
		 * @param cellStatus cell当前状态，注：状态的修改会反映到对应的cell上
		 */
		public void onLongPressCell(EvTableView tableView, int section, int row,
				EvTableViewCellStatus cellStatus);
	}

	/** 表格数据源。<br>
	 * 接口方法均是在主UI线程中调用。
	 */
	public interface EvTableViewDataSource {
		/**
		 * Read by doReload and _isEmptyData; zero or negative means no sections.
		 */
		public int numberOfSection(EvTableView tableView);

		/**
		 * Read once per section per reload; later changes must go through insertRow or removeRow.
		 */
		public int numberOfRow(EvTableView tableView, int section);

		/**
		 * Must return a non-null cell for every visible row; it may reuse one from
		 * dequeueReusableCellWithIdentifier.
		 */
		public EvTableViewCell cellForRow(EvTableView tableView,
										  int section, int row);

		/** section对应的header */
		public View headerViewForSection(EvTableView tableView, int section);

		/** section对应的footer */
		public View footerViewForSection(EvTableView tableView, int section);
	}

	/** 列表项目位置对应的section/row */
	public static class IndexPath {
		/**
		 * Non-negative values are real positions; negative values are the section and row
		 * constants declared below.
		 */
		public int section = 0;
		/**
		 * For real cells this is the index in cellDatas, counting hidden rows.
		 */
		public int row = 0;

		public IndexPath() {
		}

		/**
		 * No equals override is declared, so collection removals of an IndexPath object match by
		 * identity.
		 */
		public IndexPath(int section, int row) {
			this.section = section;
			this.row = row;
		}

		@Override
		public String toString() {
			// Gives "<IndexPath: section, row>", for logging.
			return String.format("<IndexPath: %d, %d>", section, row);
		}
	}

	/** 当可见的列表最改变时 */
	public interface OnVisibleItemChangedListener {
		/** 处理 */
		void onVisibleItemChanged(EvTableView tableView);
	}

	/** 当正在处于的状态发生变化时 */
	public interface OnScrollStateChangedListener {
		/** 处理 */
		void onScrollStateChanged(EvTableView tableView, int scrollState);
	}

	/** 当列表正在滚动时 */
	public interface OnScrollTableViewListener {
		/** 处理 */
		void onScroll(EvTableView tableView);
	}

	/** 当cell准备被重用时 */
	public interface OnPrepareCellForReuseListener {
		/** 准备被重用 */
		void onPrepareCellForReuse(EvTableView tableView, EvTableViewCell cell);
	}

	/** section状态 */
	public static class EvTableViewSectionStatus {
		/** 是否可见，默认YES */
		public boolean bVisible = true;

		/** 额外数据 */
		public Object extraData = null;
	}

	/** Cell状态 */
	public static class EvTableViewCellStatus {
		/** 是否可见，默认YES */
		public boolean bVisible = true;

		/** 是否允许点击，默认YES */
		public boolean bClickable = true;

		/** 是否是选中状态 */
		public boolean bSelected = false;

		/** cell左边的扩展视图是否可见 */
		public boolean bShowExpandViewLeft = false;

		/** cell上方的扩展视图是否可见 */
		public boolean bShowExpandViewTop = false;

		/** cell右边的扩展视图是否可见 */
		public boolean bShowExpandViewRight = false;

		/** cell下方的扩展视图是否可见 */
		public boolean bShowExpandViewBottom = false;

		/** 额外数据 */
		public Object extraData = null;
	}

	/**
	 * 首尾空白项的高度
	 */
	protected static final int MinItemHeight = 1;

	//////////////////////////////////////////////////////////////////
	// 特殊section
	//////////////////////////////////////////////////////////////////
	/**
	 * tableView部分
	 */
	public static final int SECTION_TABLEVIEW = -1;

	/**
	 * tableView的header
	 */
	public static final int ROW_TABLE_HEADERVIEW = -1;

	/**
	 * tableView的footer
	 */
	public static final int ROW_TABLE_FOOTERVIEW = -4;

	/**
	 * tableView最顶端
	 */
	private static final int ROW_TABLE_TOPEND_VIEW = -65536;

	/**
	 * tableView最底端
	 */
	private static final int ROW_TABLE_BOTTOMEND_VIEW = -65536 * 4;

	/**
	 * section的header
	 */
	public static final int ROW_HEADERVIEW = -2;

	/**
	 * section的footer
	 */
	public static final int ROW_FOOTERVIEW = -3;

	/**
	 * 顶端的间隔部分
	 */
	private static final int ROW_GAPVIEWTOP = -65536 * 2;

	/**
	 * 底端的间隔部分
	 */
	private static final int ROW_GAPVIEWBOTTOM = -65536 * 3;

	//////////////////////////////////////////////////////////////////
	// 数据
	//////////////////////////////////////////////////////////////////
	/** 数据源 */
	private EvTableViewDataSource _dataSource = null;

	/** 选中cell时处理 */
	private OnSelectCellListener _listenerOnSelectCell = null;

	/** 取消选中cell时处理 */
	private OnDeselectCellListener _listenerOnDeselectCell = null;

	/** 长按cell时处理 */
	private OnLongPressCellListener _listenerOnLongPressCell = null;

	/** 正处于编辑模式时，删除cell处理协议。只在表格处于编辑模式时才被调用 */
	private EditModeDeleteProtocol _editModeDeleteProtocol = null;

	/** 触及表格时处理 */
	private OnTouchListener _listenerOnTouchTable = null;

	/** 当可见的列表最改变时 */
	private OnVisibleItemChangedListener _listenerOnVisibleItemChanged = null;

	/** 当正在处于的状态发生变化时 */
	private OnScrollStateChangedListener _listenerOnScrollStateChanged = null;

	/** 当列表正在滚动时 */
	private OnScrollTableViewListener _listenerOnScrollTableView = null;

	/** 当cell准备被重用时 */
	private OnPrepareCellForReuseListener _listenerOnPrepareCellForReuse = null;

	/** 当前可见的item对应的位置（不一定表现为cell可能是header或者footer视图） */
	private final List<IndexPath> _visibleItem = new ArrayList<IndexPath>();

	/** 空视图(dataSource没有数据时，显示空视图) */
	private View _emptyView = null;

	/** 强制显示空视图 */
	private boolean _forceShowEmptyView = false;

	/** 强制隐藏空视图 */
	private boolean _forceHideEmptyView = false;

	/** 表格的header */
	private View _tableHeaderView = null;

	/** 表格的footer */
	private View _tableFooterView = null;

	/** 行高 */
	private int _rowHeight = 0;

	/** section间隙 */
	private int _sectionGap = 0;

	/** 编辑模式 */
	private EditMode _editMode = EditMode.None;

	/** 选中cell时自动调整位置 */
	private boolean _autoAdjustPositionWhenSelectRow = true;

	/** 选中cell */
	private final List<IndexPath> _selectedCell = new ArrayList<IndexPath>();

	/** 是否允许交互 */
	private boolean _allowUserInteraction = true;

	/** 是否允许多选 */
	private boolean _allowMultiSelect = false;

	//////////////////////////////////////////////////////////////////
	// 内部数据
	//////////////////////////////////////////////////////////////////

	/** 表格样式，只在setupWithStyle时可以被修改，其他时候都是final的 */
	private EvStyleTableView _tableViewStyle = null;

	/** 列表 */
	private WeakReference<ListView> _listView = null;

	/** 列表适配器 */
	private WeakReference<_ListAdpater> _listAdpater = null;

	/** 重用的cell集合。key是表格项的重用id */
	private final SparseArray<List<EvTableViewCell>> _reuseCellMap =
			new SparseArray<List<EvTableViewCell>>();

	/** 表格数据 */
	private _TableViewData _tableViewData = null;

	/**
	 * Its map entry is always first; scrollToTop aligns it with the top edge.
	 */
	private _GapView _tableTopEndView = null;

	/**
	 * Its map entry is always last; scrollToBottom targets it.
	 */
	private _GapView _tableBottomEndView = null;

	/** cell的点击事件处理 */
	private EvTableViewCell.OnCellClickListener _listenerOnCellClick =
			new EvTableViewCell.OnCellClickListener() {
				@Override
				public void onCellClick(EvTableViewCell cell, int section,
						int row) {
					// A click toggles selection, going through selectCell or deselectCell so
					// listeners and the selected list stay consistent.
					EvTableViewCellStatus cellStatus = getCellStatus(section,
							row);
					// A null status leaves the click ignored.
					if (cellStatus != null) {
						// Already selected means this click deselects it.
						if (cellStatus.bSelected) {
							deselectCell(section, row);
						} else {
							selectCell(section, row);
						}
					}
				}
			};

	/** cell长按事件处理 */
	private EvTableViewCell.OnCellLongPressListener _listenerOnCellLongPress =
			new EvTableViewCell.OnCellLongPressListener() {
				@Override
				public void onCellLongPress(EvTableViewCell cell, int section,
						int row) {

					// Long press does not change selection; it only forwards the row's current
					// status to the listener.
					EvTableViewCellStatus cellStatus = getCellStatus(section, row);
					// With a null status the long press is dropped and the listener is not called.
					if (cellStatus == null) {
						return;
					}

					if (_listenerOnLongPressCell != null) {
						_listenerOnLongPressCell.onLongPressCell(EvTableView.this, section, row, cellStatus);
					}

				}
			};

	/** 编辑模式下cell点击事件(某一项转为编辑模式，其他项应恢复正常) */
	private EvTableViewCell.EditModeOnClickCellListener _listenerOnCellClickInEditMode =
			new EvTableViewCell.EditModeOnClickCellListener() {
				@Override
				public void editModeOnClickCell(EvTableViewCell cell, int section,
						int row) {
					// 之前编辑且现在未处于编辑模式的其他cell，需要重置状态
					for (int i = 0; i < _visibleItem.size(); i++) {
						// Walks the on-screen items recorded by _updateVisibleItem; off-screen
						// cells are reset when they are bound again.
						IndexPath indexPath = _visibleItem.get(i);
						// The cell that just entered editing keeps its state.
						if (indexPath.section == section
								&& indexPath.row == row) {
							// 刚进入编辑模式的项
							continue;
						}

						// getCell returns null for decoration entries and off-screen items, so
						// only on-screen cells are reset.
						EvTableViewCell cellTmp = getCell(indexPath.section,
								indexPath.row);
						if (cellTmp != null) {
							// Puts each other on-screen cell back into its normal edit-mode state.
							cellTmp.editModeResetState();
						}
					}
				}
			};

	/** 编辑模式下删除时确认事件 */
	private EvTableViewCell.EditModeOnConfirmDeleteListener _listenerOnEditModeConfirmDelete =
			new EvTableViewCell.EditModeOnConfirmDeleteListener() {
				@Override
				public void editModeOnConfirmDelete(EvTableViewCell cell, int section,
						int row) {
					// Only notifies the protocol; removing the row from the data and the table is
					// left to its implementation.
					if (_editModeDeleteProtocol != null) {
						_editModeDeleteProtocol.onDeleteCell(EvTableView.this, section, row);
					}
				}
			};

	/**
	 * 构造
	 */
	public EvTableView(Context context) {
		// Plain context constructor; the table defaults to the Grouped style.
		super(context);

		init(context);

		// Style values such as row height and section gap come from the Grouped default.
		setupWithType(EvTableViewType.Grouped);
	}

	/**
	 * 构造
	 */
	public EvTableView(Context context, AttributeSet attrs) {
		// Layout-inflation constructor; the attributes go only to FrameLayout and the style is
		// Grouped.
		super(context, attrs);

		init(context);

		// setupWithType runs after init, so the adapter exists before style values are applied.
		setupWithType(EvTableViewType.Grouped);
	}

	/** 构造
	 * @param context 上下文
	 * @param type 表格类型
	 */
	public EvTableView(Context context, EvTableViewType type) {
		// Same setup as the other constructors, with the caller choosing Plain or Grouped.
		super(context);

		init(context);

		// The type is mapped to a default style.
		setupWithType(type);
	}

	/** 构造
	 * @param context 上下文
	 * @param style 表格样式
	 */
	public EvTableView(Context context, EvStyleTableView style) {
		// A caller-supplied style is used as given.
		super(context);

		init(context);

		// The style must not be null; it is used later by updateCell.
		setupWithStyle(style);
	}

	/** 设置数据源。注意，操作完成后会自动调用reloadData方法 */
	public void setDataSource(EvTableViewDataSource dataSource) {
		// Any change, including setting the same source, triggers a full reload.
		_dataSource = dataSource;
		// The reload also rechecks the empty view against the new source.
		reloadData();
	}

	/** 获取数据源 */
	public EvTableViewDataSource getDataSource() {
		return _dataSource;
	}

	/** 设置选中时处理 */
	public void setOnSelectCellListener(OnSelectCellListener listener) {
		_listenerOnSelectCell = listener;
	}

	/** 获取选中时处理 */
	public OnSelectCellListener getOnSelectCellListener() {
		return _listenerOnSelectCell;
	}

	/** 设置取消选中时处理 */
	public void setOnDeselectCellListener(OnDeselectCellListener listener) {
		_listenerOnDeselectCell = listener;
	}

	/** 获取取消选中时处理 */
	public OnDeselectCellListener getOnDeselectCellListener() {
		return _listenerOnDeselectCell;
	}

	/** 设置长按时处理 */
	public void setOnLongPressCellListener(OnLongPressCellListener listener) {
		_listenerOnLongPressCell = listener;
	}

	/** 获取长按时处理 */
	public OnLongPressCellListener getOnLongPressCellListener() {
		return _listenerOnLongPressCell;
	}

	/** 设置正处于编辑模式时，删除处理协议 */
	public void setEditModeDeleteProtocol(EditModeDeleteProtocol protocol) {
		_editModeDeleteProtocol = protocol;
	}

	/** 获取正处于编辑模式时，删除cell处理协议。只在表格处于编辑模式时才被调用 */
	public EditModeDeleteProtocol getEditModeDeleteProtocol() {
		return _editModeDeleteProtocol;
	}

	/** 设置触及表格时处理 */
	public void setOnTouchTableListener(OnTouchListener listener) {
		_listenerOnTouchTable = listener;
	}

	/** 获取触及表格时处理 */
	public OnTouchListener getOnTouchTableListener() {
		return _listenerOnTouchTable;
	}

	/** 设置当界面上可见的列表项改变时处理 */
	public void setOnVisibleItemChangedListener(OnVisibleItemChangedListener listener) {
		_listenerOnVisibleItemChanged = listener;
	}

	/** 获取当界面上可见的列表项改变时处理 */
	public OnVisibleItemChangedListener getOnVisibleItemChangedListener() {
		return this._listenerOnVisibleItemChanged;
	}

	/** 当界面上可见的列表项改变时 */
	protected void onVisibleItemChanged() {
		if (_listenerOnVisibleItemChanged != null) {
			_listenerOnVisibleItemChanged.onVisibleItemChanged(this);
		}
	}

	/**
	 * 滚动至顶部
	 */
	public void scrollToTop() {
		// Brings the first map entry, the 1-pixel top-end view, to y = 0.
		scrollItemToPosition(SECTION_TABLEVIEW,
				ROW_TABLE_TOPEND_VIEW,
				0);
	}

	/**
	 * 滚动至底部
	 */
	public void scrollToBottom() {
		// Aligns the last map entry's top to y = 0, so the end of the list is on screen.
		scrollItemToPosition(SECTION_TABLEVIEW,
				ROW_TABLE_BOTTOMEND_VIEW,
				0);
	}

	/**
	 * 是否已被滚动至顶部
	 */
	protected boolean isReachTopEnd() {
		// True only while the top-end container is among the ListView's children, meaning the
		// start of the list is on screen.
		return getItem(SECTION_TABLEVIEW,
				ROW_TABLE_TOPEND_VIEW) != null;
	}

	/**
	 * 是否已被滚动至底部
	 */
	protected boolean isReachBottomEnd() {
		// True only while the bottom-end view is on screen.
		return getItem(SECTION_TABLEVIEW,
				ROW_TABLE_BOTTOMEND_VIEW) != null;
	}

	/** 设置当正在处于的状态发生变化时 */
	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		_listenerOnScrollStateChanged = listener;
	}

	/** 获取当正在处于的状态发生变化时 */
	public OnScrollStateChangedListener getOnScrollStateChangedListener() {
		return this._listenerOnScrollStateChanged;
	}

	/** 设置当列表正在滚动时 */
	public void setOnScrollTableViewListener(OnScrollTableViewListener listener) {
		_listenerOnScrollTableView = listener;
	}

	/** 获取当列表正在滚动时 */
	public OnScrollTableViewListener getOnScrollTableViewListener() {
		return _listenerOnScrollTableView;
	}

	/** 设置当cell准备被重用时 */
	public void setOnPrepareCellForReuseListener(OnPrepareCellForReuseListener listener) {
		_listenerOnPrepareCellForReuse = listener;
	}

	/** 获取当cell准备被重用时 */
	public OnPrepareCellForReuseListener getOnPrepareCellForReuseListener() {
		return _listenerOnPrepareCellForReuse;
	}

	/** 准备被重用 */
	protected void onPrepareCellForReuse(EvTableViewCell cell) {

	}

	/**
	 * 更新可见的item集合
	 */
	private void _updateVisibleItem() {
		// firstItem is the flat index of the first on-screen entry, num is how many entries are
		// shown, and tmp checks num against the map size.
		int firstItem, num, tmp;

		_visibleItem.clear();
		// Subtracting header views turns the ListView position into a flat index, clamped to 0
		// below.
		firstItem = _listView.get().getFirstVisiblePosition() - _listView.get().getHeaderViewsCount();
		if (firstItem < 0) {
			firstItem = 0;
		}
		// For example, first visible 3 and last visible 8 give num = 6.
		num = _listView.get().getLastVisiblePosition()
				- _listView.get().getFirstVisiblePosition() + 1;
		tmp = firstItem + num;
		// With a 7-entry map, tmp = 9 exceeds it, so num drops to 4 and entries 3..6 are read.
		if (tmp > _listAdpater.get().indexMap.size()) {
			num = _listAdpater.get().indexMap.size() - firstItem;
		}
		for (int i = 0; i < num; i++) {
			IndexPath indexPath = _listAdpater.get().indexMap.get(firstItem + i);
			// Keeps cells, section headers and footers, and the table footer. The comparison with
			// SECTION_TABLEVIEW (-1) matches ROW_TABLE_HEADERVIEW, which has the same value, so
			// the table header is kept too. Gap and end views are left out.
			if ((indexPath.section >= 0 && indexPath.row >= 0)
					|| (indexPath.section == SECTION_TABLEVIEW && indexPath.row == SECTION_TABLEVIEW)
					|| (indexPath.row == ROW_HEADERVIEW)
					|| (indexPath.row == ROW_FOOTERVIEW)
					|| (indexPath.section == SECTION_TABLEVIEW && indexPath.row == ROW_TABLE_FOOTERVIEW)) {
				// The same IndexPath objects held in indexMap are added.
				_visibleItem.add(indexPath);
			}
		}
		// Fired on every refresh, including each ListView scroll callback, even when the set is
		// unchanged.
		onVisibleItemChanged();
	}

	/**
	 * 获取可视的项的信息
	 * @return 可见的item集合
	 */
	public List<IndexPath> getVisibleItem() {
		// Returns the live list, which is cleared and refilled on every scroll and rebuild.
		return _visibleItem;
	}

	/**
	 * Override point for initial section status; the default is visible with no extra data.
	 */
	protected EvTableViewSectionStatus onCreateSectionStatus(int section) {
		// 不是最终状态，可能后续会被修改
		EvTableViewSectionStatus sectionStatus = new EvTableViewSectionStatus();

		return sectionStatus;
	}

	/**
	 * Called from getView each time a section header or footer is bound; the default does nothing.
	 */
	protected void onUpdateSectionStatus(int section,
                                         EvTableViewSectionStatus status) {

	}

	/**
	 * 获取section的状态
	 * @param section       section序号
	 * @return              section的状态
	 */
	public EvTableViewSectionStatus getSectionStatus(int section) {
		// No range check: an invalid section index throws from ArrayList.get.
		return this._tableViewData.sectionDatas
				.get(section).status;
	}

	/**
	 * Override point for initial row status, called on reload and on insertRow.
	 */
	protected EvTableViewCellStatus onCreateCellStatus(int section, int row) {
		return new EvTableViewCellStatus();
	}

	/**
	 * Copies status fields onto the cell view: selection, clickability and the four optional
	 * expand views.
	 */
	protected void onUpdateCellStatus(int section, int row,
                                      EvTableViewCell cell, EvTableViewCellStatus cellStatus) {
		// Selection and clickability are applied first; the expand views below are only touched
		// when the cell provides them.
		cell.setSelected(cellStatus.bSelected);
		cell.setCellClickable(cellStatus.bClickable);

		// A true flag shows the view; a false flag sets GONE, so it takes no space.
		if (cell.getExpandViewLeft() != null) {
			cell.getExpandViewLeft().setVisibility(
					cellStatus.bShowExpandViewLeft ? View.VISIBLE : View.GONE);
		}

		if (cell.getExpandViewTop() != null) {
			cell.getExpandViewTop().setVisibility(
					cellStatus.bShowExpandViewTop ? View.VISIBLE : View.GONE);
		}

		if (cell.getExpandViewRight() != null) {
			cell.getExpandViewRight()
					.setVisibility(
							cellStatus.bShowExpandViewRight ? View.VISIBLE
									: View.GONE);
		}

		if (cell.getExpandViewBottom() != null) {
			cell.getExpandViewBottom().setVisibility(
					cellStatus.bShowExpandViewBottom ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 获取Cell的状态
	 * @param section       cell所在的section
	 * @param row           cell所在的row
	 * @return              cell的状态
	 */
	public EvTableViewCellStatus getCellStatus(int section, int row) {
		// No range check: an invalid section or row throws from ArrayList.get.
		EvTableViewCellStatus cellStatus = this._tableViewData.sectionDatas
				.get(section).cellDatas.get(row).status;

		return cellStatus;
	}

	/**
	 * 设置空视图(dataSource没有数据时，显示空视图)
	 * @param view  空视图，null表示去掉
	 */
	public void setEmptyView(View view) {
		// Any old empty view is detached before the new one is stored.
		if (_emptyView != null) {
			removeView(_emptyView);
		}
		_emptyView = view;
		if (_emptyView != null) {
			// Added after the ListView, so FrameLayout draws it on top of the list.
			addView(_emptyView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		// Visibility is decided at once from the current data source and force flags.
		_checkUpdateEmptyView();
	}

	/**
	 * 获取空视图
	 */
	public View getEmptyView() {
		return _emptyView;
	}

	/**
	 * 强制显示空试图
	 * @param value 如果为true会优先于forceHideEmptyView
	 */
	public void forceShowEmptyView(boolean value) {
		// Show takes priority over hide in _checkUpdateEmptyView.
		_forceShowEmptyView = value;
		_checkUpdateEmptyView();
	}

	/**
	 * 空视图是否被强制显示
	 */
	public boolean isForceShowEmptyView() {
		return _forceShowEmptyView;
	}

	/**
	 * 强制隐藏空视图
	 * @param value 如果为true则隐藏空视图，forceShowEmptyView为true时无效
	 */
	public void forceHideEmptyView(boolean value) {
		// Takes effect only while forceShowEmptyView is false.
		_forceHideEmptyView = value;
		_checkUpdateEmptyView();
	}

	/**
	 * 空视图是否被强制隐藏
	 */
	public boolean isForceHideEmptyView() {
		return _forceHideEmptyView;
	}

	/** 表格的header */
	public void setTableHeaderView(View view) {
		// Same view, no rebuild.
		if (_tableHeaderView == view) {
			return;
		}

		// The view goes into a row container the next time the header row is bound.
		_tableHeaderView = view;

		// A status rebuild adds or drops the ROW_TABLE_HEADERVIEW entry in the map.
		reloadStatus();
	}

	/** 表格的header */
	public View getTableHeaderView() {
		return _tableHeaderView;
	}

	/** 表格的footer */
	public void setTableFooterView(View view) {
		if (_tableFooterView == view) {
			return;
		}

		_tableFooterView = view;

		// Same as the header setter, for the ROW_TABLE_FOOTERVIEW entry.
		reloadStatus();
	}

	/** 表格的footer */
	public View getTableFooterView() {
		return _tableFooterView;
	}

	/**
	 * Called each time the table header row is bound; empty by default.
	 */
	protected void onUpdateTableHeaderView() {

	}

	/**
	 * Called each time the table footer row is bound; empty by default.
	 */
	protected void onUpdateTableFooterView() {

	}

	/** 设置高 */
	public void setRowHeight(int rowHeight) {
		// Zero or negative values are ignored and the previous height is kept.
		if (rowHeight > 0) {

			// Passed to cells as cellHeightHint in updateCell; rows already bound keep the old
			// hint until rebound.
			_rowHeight = rowHeight;

		}
	}

	/** 行高 */
	public int getRowHeight() {
		return _rowHeight;
	}

	/** 设置间隙 */
	public void setSectionGap(int value) {
		// Not checked; values below 2 give no gap views. It takes effect when sections are next
		// loaded.
		_sectionGap = value;
	}

	/** 分段间隔 */
	public int getSectionGap() {
		return _sectionGap;
	}

	/** 设置编辑模式。模式改变时会更新当前可见的cell */
	public void setEditMode(EditMode mode) {
		// 是否发生变化
		if (this._editMode != mode) {
			// 发生变化才设置
			this._editMode = mode;

			// 那么该处理的就是当前在显示上的cell，其他的也会自动更新的（在getView）
			for (int i = 0; i < this._visibleItem.size(); i++) {
				// 索引
				IndexPath indexPath = _visibleItem.get(i);

				// Only on-screen cells are updated here; others get the mode from updateCell when
				// getView binds them.
				EvTableViewCell cell = getCell(indexPath.section,
						indexPath.row);
				// Headers, footers and off-screen items have no cell to update.
				if (cell == null) {
					continue;
				}

				// Rebinds everything, not just the edit mode, reading the current row status.
				updateCell(cell, indexPath.section, indexPath.row);
			}
		}
	}

	/** 获取编辑模式. */
	public EditMode getEditMode() {
		return _editMode;
	}

	/** 设置选行时自动调整位置 */
	public void setAutoAdjustPositionWhenSelectRow(boolean value) {
		_autoAdjustPositionWhenSelectRow = value;
	}

	/** 选行时自动调整位置。 */
	public boolean isAutoAdjustPositionWhenSelectRow() {
		return _autoAdjustPositionWhenSelectRow;
	}

	/** 检查调整cell的位置 */
	private void checkAdjustCellPosition(EvTableViewCell cell) {
		// Turning this flag off skips all scrolling on select.
		if (!_autoAdjustPositionWhenSelectRow) {
			return;
		}

		// 设置选中状态后cell的高度可能发生变化，故之前的measure可能不能反映当前的高
		if (cell.isLayoutRequested()) {
			// cell需要重新measure
			cell.measure(View.MeasureSpec
							.makeMeasureSpec(this.getWidth(),
									View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
		}

		// A cell at least as tall as the table can't be fully shown, so no scroll is tried.
		if (cell.getMeasuredHeight() >= this.getMeasuredHeight()) {
			// cell真实高度已经比tableView高了，那就无法再调整了
			return;
		}

		// Both rectangles come from the same helper, so their tops and bottoms can be compared.
		Rect rectCell = EvUIKit.getViewPos(cell);
		Rect rectTableView = EvUIKit.getViewPos(this);

		// If the top is hidden, the cell is aligned to y = 0. If only the bottom is clipped, it is
		// aligned to y = tableHeight - cellHeight; for example, 800 - 200 = 600.
		if (rectCell.top <= rectTableView.top) {
			// 直接设置顶端对齐到指定处（cell的顶部可能已经超出了tableView的可视区域了）
			this.scrollItemToPosition(cell.section(), cell.row(), 0);
		} else if (rectCell.top + cell.getMeasuredHeight() > rectTableView.bottom) {
			// 直接设置底端对齐到指定处（cell的顶部在tableView的可视区域，但是底部超出了tableView的可视区域了）
			this.scrollItemToPosition(cell.section(), cell.row(),
					this.getMeasuredHeight() - cell.getMeasuredHeight());
		}
	}

	/** 选中样式item */
	public void selectCell(int section, int row) {
		// Defaults to bAnimateClick = true, so a set select listener is consulted.
		selectCell(section, row, true);
	}

	/** 选中样式item */
	public void selectCell(int section, int row, boolean bAnimateClick) {
		// In single-select mode all other selections are cleared first, keeping only the target's.
		if (!_allowMultiSelect) {
			// 先取消其它的选中：单选
			deselectAllCellExcept(section, row, true);
		}

		// Out-of-range indices return without changes; in single-select mode the deselection above
		// has already run.
		if (section < 0||section >= _tableViewData.sectionDatas.size()) {
			return;
		}

		if (row < 0||row >= _tableViewData.sectionDatas.get(section).cellDatas.size()) {
			return;
		}

		// The status is shared with the listener, and what it leaves in bSelected is final.
		EvTableViewCellStatus cellStatus = getCellStatus(section, row);
		// With a listener and bAnimateClick, the listener decides whether to set bSelected;
		// otherwise the flag is set directly.
		if (bAnimateClick && _listenerOnSelectCell != null) {
			_listenerOnSelectCell.onSelectCell(this, section, row, cellStatus);
		} else {
			cellStatus.bSelected = true;
		}

		if (cellStatus.bSelected) {
			// Avoids duplicates when selecting an already selected row.
			if (findSelectedCellIndex(section, row) < 0) {
				// 未添加到选中列表中
				_selectedCell.add(new IndexPath(section, row));
			}
		}

		// Only an on-screen cell is refreshed now; an off-screen one gets the status when getView
		// binds it.
		EvTableViewCell cell = getCell(section, row);
		if (cell != null) {
			// The status is pushed to the view before the position check, since selection can
			// change the cell's height.
			onUpdateCellStatus(section, row, cell, cellStatus);

			// 检查cell的位置
			checkAdjustCellPosition(cell);
		}
	}

	/** 取消选中样式item */
	public void deselectCell(int section, int row) {
		deselectCell(section, row, true);
	}

	/** 取消选中样式item */
	public void deselectCell(int section, int row, boolean bAnimateClick) {
		// Only rows currently in _selectedCell can be deselected; anything else is a no-op.
		int index = findSelectedCellIndex(section, row);
		if (index < 0) {
			return;
		}

		// As in selectCell, the listener may decide the final bSelected value.
		EvTableViewCellStatus cellStatus = getCellStatus(section, row);
		if (bAnimateClick && _listenerOnDeselectCell != null) {
			_listenerOnDeselectCell.onDeselectCell(this, section, row,
					cellStatus);
		} else {
			cellStatus.bSelected = false;
		}

		if (!cellStatus.bSelected) {
			// 从选中列表中移除
			index = findSelectedCellIndex(section, row);
			if (index >= 0) {
				_selectedCell.remove(index);
			}
		}

		// An off-screen cell is skipped and picks up the status when next bound.
		EvTableViewCell cell = getCell(section, row);
		if (cell != null) {
			onUpdateCellStatus(section, row, cell, cellStatus);
		}
	}

	/** 选中所有项（有数据项，排除section footer，及section header），配合多选功能使用 */
	public void selectAllCell() {
		// Defaults to animateClick = true.
		this.selectAllCell(true);
	}

	/**
	 * 选中所有项（有数据项，排除section footer，及section header），配合多选功能使用
	 * @param animateClick  是否显示动画
	 */
	public void selectAllCell(boolean animateClick) {
		// Does nothing unless multi-select is on.
		if (!this._allowMultiSelect) {
			return ;
		}
		// 保存
		List<IndexPath> selected = new ArrayList<IndexPath>(this._selectedCell);

		// 清空旧的
		this._selectedCell.clear();

		// Walks the flat map, so only visible rows in visible sections are selected.
		for (int i = 0; i < this._listAdpater.get().indexMap.size(); i++) {
			IndexPath indexPath = this._listAdpater.get().indexMap.get(i);
			if (indexPath.section < 0) {
				// 特殊section跳过
				continue;
			}

			if (indexPath.row < 0) {
				// 特殊row跳过
				continue;
			}

			// _selectedCell is rebuilt from the map's IndexPath objects in map order.
			this._selectedCell.add(indexPath);

			// IndexPath does not override equals, so earlier selections are matched by section
			// and row.
			boolean bWasSelected = false;
			// Rows already selected before the call are not passed to the listener again.
			for (IndexPath old : selected) {
				if (old.section == indexPath.section && old.row == indexPath.row) {
					bWasSelected = true;
					break;
				}
			}
			if (bWasSelected) {
				// 已选择
				continue;
			}

			// For new selections the listener, if used, decides bSelected.
			EvTableViewCellStatus cellStatus = getCellStatus(indexPath.section, indexPath.row);
			if (animateClick && this._listenerOnSelectCell != null) {
				this._listenerOnSelectCell.onSelectCell(this, indexPath.section,
						indexPath.row, cellStatus);
			} else {
				cellStatus.bSelected = true;
			}

			// Only on-screen cells are refreshed now.
			EvTableViewCell cell = getCell(indexPath.section, indexPath.row);
			if (cell != null) {
				onUpdateCellStatus(indexPath.section, indexPath.row, cell, cellStatus);
			}
		}

	}

	/** 取消所有已选中行 */
	public void deselectAllCell() {
		// Defaults to bAnimateClick = true.
		deselectAllCell(true);
	}

	/** 取消所有已选中行 */
	public void deselectAllCell(boolean bAnimateClick) {
		// Passing (-1, -1) excludes nothing, since _selectedCell only holds non-negative
		// positions.
		deselectAllCellExcept(-1, -1, bAnimateClick);
	}

	/** 取消所有已选中行，但(section, row)除外 */
	private void deselectAllCellExcept(int section, int row,
			boolean bAnimateClick) {
		// Nothing selected means no listener calls.
		if (_selectedCell.isEmpty()) {
			return;
		}

		// 需要同步保存一份，因为操作过程中可能会影响整个_selectedCell
		List<IndexPath> arrayTmp = new ArrayList<IndexPath>(_selectedCell.size());
		for (int i = 0; i < _selectedCell.size(); i++) {
			IndexPath indexPath = _selectedCell.get(i);
			// Every entry except the kept (section, row) is copied.
			if (indexPath.section != section || indexPath.row != row) {
				arrayTmp.add(indexPath);
			}
		}

		// 遍历数组，依次取消选中
		while (!arrayTmp.isEmpty()) {
			// Pops from the end of the snapshot, so rows are deselected in reverse selection
			// order.
			IndexPath indexPath = arrayTmp.get(arrayTmp.size() - 1);
			arrayTmp.remove(arrayTmp.size() - 1);
			// remove(Object) matches by identity, since IndexPath has no equals; it works because
			// the snapshot holds the same objects.
			_selectedCell.remove(indexPath);

			EvTableViewCellStatus cellStatus = getCellStatus(indexPath.section,
					indexPath.row);

			// Removal happens before the listener runs, even if it keeps bSelected true.
			if (bAnimateClick && _listenerOnDeselectCell != null) {
				_listenerOnDeselectCell.onDeselectCell(this, indexPath.section,
						indexPath.row, cellStatus);
			} else {
				cellStatus.bSelected = false;
			}

			// Only on-screen cells are refreshed; off-screen ones show the status when bound.
			EvTableViewCell cell = getCell(indexPath.section,
					indexPath.row);
			if (cell != null) {
				onUpdateCellStatus(indexPath.section, indexPath.row, cell,
						cellStatus);
			}
		}

	}

	/** 获取所有已选中行列表。返回的是表格项位置的描述，并非实际视图。 */
	public List<IndexPath> getSelectedCell() {
		// Returns the live list, rebuilt whenever the map is rebuilt.
		return _selectedCell;
	}

	/** 查找选中列表对应section，row的索引 */
	private int findSelectedCellIndex(int section, int row) {
		// Stays -1 when the position is not selected.
		int index = -1;
		// Matches by section and row values, not by object.
		for (int i = 0; i < _selectedCell.size(); i++) {
			IndexPath indexPath = _selectedCell.get(i);
			if (indexPath.section == section && indexPath.row == row) {
				index = i;
				break;
			}
		}

		return index;
	}

	/** 设置是否允许用户交互，默认YES，当设置为NO时，所有的用户交互都会被过滤掉 */
	public void setAllowUserInteraction(boolean value) {
		// Read on every touch in dispatchTouchEvent.
		_allowUserInteraction = value;
	}

	/** 获取是否允许用户交互 。 */
	public boolean isAllowUserInteraction() {
		return _allowUserInteraction;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While interaction is off, every touch is reported as handled and never reaches the
		// ListView or cells.
		if (!_allowUserInteraction) {
			return true;
		}

		if (_listenerOnTouchTable != null) {
			// The touch listener only observes; its return value is ignored and dispatch goes on.
			_listenerOnTouchTable.onTouch(this, ev);
		}

		// Normal FrameLayout dispatch, so the ListView and cells still receive the touch.
		return super.dispatchTouchEvent(ev);
	}

	/** 是否允许多选 */
	public void setAllowMultiSelect(boolean value) {
		// Read by selectCell and selectAllCell at call time; existing selections are left as they
		// are.
		_allowMultiSelect = value;
	}

	/** 是否允许多选 */
	public boolean isAllowMultiSelect() {
		return _allowMultiSelect;
	}

	/** 将对应于(section, row)的item滚动至指定位置 */
	public void scrollItemToPosition(int section, int row, int y) {
		// 查找表格位置映射的索引
		int indexOfIndexMap = _listAdpater.get().findMapIndex(section, row);

		// Hidden or unknown items can't be scrolled to, so the call returns quietly.
		if (indexOfIndexMap < 0) {
			return;
		}

		// Cleared only if the item is already on screen at y.
		boolean needScroll = true;

		// Off-screen items always scroll; on-screen ones scroll only if their top differs from y.
		if (indexOfIndexMap < _listView.get().getFirstVisiblePosition()
				|| indexOfIndexMap > _listView.get().getLastVisiblePosition()) {
			// 不在现有可见的范围，直接走滚动
		} else {
			// 在可见的，检查此时的位置
			View view = _listView.get().getChildAt(indexOfIndexMap
					- _listView.get().getFirstVisiblePosition());

			// 转为相对于ListView的坐标
			Rect rect = EvUIKit.getViewPosInViewTree(view, _listView.get());
			// Position is relative to the ListView, the same frame as setSelectionFromTop's y.
			if (rect.top == y) {
				// 已经处于指定位置，无需滚动
				needScroll = false;
			}
		}

		// Scrolling is skipped when needScroll was cleared above.
		if (needScroll) {
			// The header count turns the flat index back into a ListView position; the item's top
			// is then placed y pixels below the list's top.
			_listView.get().setSelectionFromTop(
					_listView.get().getHeaderViewsCount() + indexOfIndexMap, y);
			// The visible list is refreshed right after the jump instead of waiting for a scroll
			// callback.
			_updateVisibleItem();
		}
	}

	/** 是否数据项为空 */
	private boolean _isEmptyData() {
		// Asks the data source directly instead of using stored data, so sections hidden by status
		// still count as content.
		if (_dataSource == null) {
			return true;
		}
		// Called on every empty-view check.
		int nSection = _dataSource.numberOfSection(this);

		// No sections means the table is empty.
		if (nSection <= 0) {
			return true;
		}

		for (int iSection = 0; iSection < nSection; iSection++) {
			// A section with rows, a header or a footer makes the table non-empty; the scan stops
			// at the first one.
			if (_dataSource.numberOfRow(this, iSection) > 0
					|| _dataSource.headerViewForSection(this, iSection) != null
					|| _dataSource.footerViewForSection(this, iSection) != null) {
				return false;
			}
		}

		return true;
	}

	/** 检查更新EmptyView */
	private void _checkUpdateEmptyView() {
		// Computed before the null check, so the data source is asked even when no empty view is
		// set.
		boolean bEmpty = _isEmptyData();

		if (_emptyView == null) {
			// 没有空视图
			return;
		}

		// Precedence is force-show, then force-hide, then the data check.
		if (_forceShowEmptyView) {
            _emptyView.setVisibility(View.VISIBLE);
		} else if (_forceHideEmptyView) {
            _emptyView.setVisibility(View.GONE);
		} else {
            _emptyView.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 重载数据。仅列表全部重刷时调用，其他时候为了提高性能请手动调用insertSection，removeSection，
	 * insertRow，removeRow等方法
	 */
	public void reloadData() {
		// The empty view is rechecked at reload time and in the empty-view setters; insertRow and
		// similar calls do not recheck it.
		_checkUpdateEmptyView();

		// Marks data and status dirty, clears the stored data and map, and notifies the ListView.
		_listAdpater.get().requestReload();
	}

	/**
	 * Called after a reload rebuilds data, map and visible list; empty by default.
	 */
	protected void onReloadData() {

	}

	/** 重载状态。仅当列表状态需要刷新时调用，其他时候为了提高性能请手动调用insertSection，removeSection，
	 * insertRow，removeRow等方法
	 */
	public void reloadStatus() {
		// Keeps stored section and row data and rebuilds only the flat map and the selected list.
		_listAdpater.get().requestUpdateStatus();
	}

	/**
	 * Called after each map rebuild, including reloads; empty by default.
	 */
	protected void onReloadStatus() {

	}

	/**
	 * 插入section
	 * @param section       添加到的下标，范围[0, 当前section数目]
	 */
	public void insertSection(int section) {
		// Valid range is [0, sectionCount]; inserting at sectionCount appends.
		if (section < 0||section > _tableViewData.sectionDatas.size()) {
			EvLog.assertMsg(getClass().getSimpleName(),
					"wrong section: " + section);
			return;
		}

		_TableSectionData sectionData = new _TableSectionData();
		// Later sections move up by one index in sectionDatas.
		_tableViewData.sectionDatas.add(section, sectionData);

		// The data source is queried for the new index, so it must already report the inserted
		// section there.
		_listAdpater.get().reloadSectionData(sectionData, section);

		// The map and selected list are rebuilt on the next getCount.
		_listAdpater.get().requestUpdateStatus();
	}

	/** 删除section */
	public void removeSection(int section) {
		// Valid range is [0, sectionCount).
		if (section < 0||section >= _tableViewData.sectionDatas.size()) {
			EvLog.assertMsg(getClass().getSimpleName(),
					"wrong section: " + section);
			return;
		}

		// Later sections move down one index; their stored statuses move with them.
		_tableViewData.sectionDatas.remove(section);

		_listAdpater.get().requestUpdateStatus();
	}

	/** 插入element。如果某一个插入后是第一个，那么前一个元素的绘制会随之改变。
	 * 如果某一个插入后是最后一个，那么前一个元素的绘制也会随之改变。
	 * @param row 添加到的下标，范围[0, 当前row数目]
	 */
	public void insertRow(int section, int row) {

		// The section must already exist.
		if (section < 0||section >= _tableViewData.sectionDatas.size()) {
			EvLog.assertMsg(getClass().getSimpleName(),
					"wrong section: " + section);
			return;
		}

		_TableSectionData sectionData = _tableViewData.sectionDatas
				.get(section);
		// Row range is [0, rowCount]; inserting at rowCount appends.
		if (row < 0||row > sectionData.cellDatas.size()) {
			// 范围 [0, 当前row数目]
			EvLog.assertMsg(getClass().getSimpleName(), "wrong row: " + row);
			return;
		}

		_TableRowData rowData = new _TableRowData();
		// Later rows in the section move up one index.
		sectionData.cellDatas.add(row, rowData);

		// Only a fresh status is created; the cell view comes from cellForRow when the row is
		// shown.
		_listAdpater.get().reloadRowData(rowData, section, row);

		// The map rebuild updates indices for every row of the section.
		_listAdpater.get().requestUpdateStatus();

	}

	/** 删除element。如果某一个删除后成为了第一个，那么后一个元素的绘制会随之改变。
	 * 如果某一个删除后成为了最后一个，那么后一个元素的绘制也会随之改变。
	 */
	public void removeRow(int section, int row) {
		// Same section check as insertRow.
		if (section < 0||section >= _tableViewData.sectionDatas.size()) {
			EvLog.assertMsg(getClass().getSimpleName(),
					"wrong section: " + section);
			return;
		}

		_TableSectionData sectionData = _tableViewData.sectionDatas
				.get(section);
		// Row range is [0, rowCount).
		if (row < 0||row >= sectionData.cellDatas.size()) {
			EvLog.assertMsg(getClass().getSimpleName(), "wrong row: " + row);
			return;
		}

		// Its status, including any selection, is dropped; the selected list is rebuilt with the
		// map.
		sectionData.cellDatas.remove(row);

		// A rebuild is needed because every following row's index shifts.
		_listAdpater.get().requestUpdateStatus();
	}

	/**
	 * 根据某一项的位置获取其视图
	 * @param section       项的section
	 * @param row           项的row
	 * @return              cell实例
	 */
	public EvTableViewCell getCell(int section, int row) {

		// Negative values are decoration entries, which are never cells.
		if (section < 0||row < 0) {
			return null;
		}

		// Null when the item is off screen or hidden.
		View view = getItem(section, row);

		// Anything other than an EvTableViewCell gives null.
		if (view instanceof EvTableViewCell) {
			return (EvTableViewCell) view;
		} else {
			return null;
		}
	}

	/** 获取指定(section,row)项 */
	public View getItem(int section, int row) {
		// Any entry, including decoration rows, can be looked up, but only while on screen.
		return _listAdpater.get().getListItem(section, row);
	}

	/** 返回可重用cell，如果没有则为null。 */
	public EvTableViewCell dequeueReusableCellWithIdentifier(int reuseId) {
		// Cells without a reuse id are never pooled, so there is nothing to return.
		if (reuseId == EvTableViewCell.INVALID_REUSEID) {
			return null;
		}

		EvTableViewCell cell = null;
		// Pools are filled in getView when the ListView hands back a recycled container.
		final List<EvTableViewCell> array = _reuseCellMap.get(reuseId);
		if (array != null) {
			if (!array.isEmpty()) {
				// Taken from the front and removed, so a pooled cell is handed out only once.
				cell = array.remove(0);
			}
		}

		return cell;
	}

	/** 清除重用缓存 */
	public void clearReusableCache() {
		// Drops all pooled cells for every reuse id.
		_reuseCellMap.clear();
	}

	/** 根据类型进行初始化 */
	public void setupWithType(EvTableViewType type) {
		// Maps the type to the matching default style from the style package.
		switch (type) {
		case Plain:
			setupWithStyle(EvStyleTableViewTypePlain.defaultStyle());
			break;
		case Grouped:
			setupWithStyle(EvStyleTableViewTypeGrouped.defaultStyle());
			break;
		default:
			// 走不到这里
			break;
		}
	}

	/** 根据风格进行初始化 */
	public void setupWithStyle(EvStyleTableView style) {
		// Null is only reported through EvLog.assertMsg.
		if (style == null) {
			EvLog.assertMsg(getClass().getSimpleName(),
					"style should not be null");
		}
		// Kept for updateCell, which reads margins, background images and edit-mode images from
		// it.
		_tableViewStyle = style;

		// Goes through the setters, so a non-positive style row height leaves the old value.
		setRowHeight(_tableViewStyle.rowHeight());
		// The gap takes effect for sections loaded after this call.
		setSectionGap(_tableViewStyle.sectionGap());
	}

	/** 准备内部ListView（调用时机在EvTableView init）*/
	protected ListView onPrepareInternalListView(Context context) {
		// Override point called from init before the adapter is attached. The returned ListView is
		// only weakly referenced in _listView, so it must stay in the view tree, as the default
		// does through internalListViewAdd.
		ListView listView = new ListView(context);
		internalListViewAdd(listView);

		return listView;
	}

	protected ListView getInternalListView() {
		// Null once the weakly held ListView is no longer referenced.
		return _listView.get();
	}

	/** 内部ListView用addView加进来 */
	protected final void internalListViewAdd(View view) {
		// Fills the table, then the negative top and bottom margins push the list one pixel past
		// each edge.
		addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = -1;
		((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin = -1;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A zero size falls back to the default measure; otherwise both dimensions are forced to
		// EXACTLY, so an AT_MOST size behaves like a fixed size.
		if (MeasureSpec.getSize(widthMeasureSpec) <= 0
				|| MeasureSpec.getSize(heightMeasureSpec) <= 0) {
			// 默认处理
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// 限定测量模式为精确值，否则子控件无法很好的确定自己的大小。
			int nWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.EXACTLY);
			// Width and height get the same treatment, each keeping its given size.
			int nHeightMeasureSpec = MeasureSpec
					.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
							MeasureSpec.EXACTLY);

			// Children are measured against the exact size.
			super.onMeasure(nWidthMeasureSpec, nHeightMeasureSpec);
		}
	}

	/** 初始化 */
	private void init(Context context) {
		// The end views are created before the adapter, which adds their map entries on the first
		// rebuild.
		_tableTopEndView = new _GapView(context, MinItemHeight);
		_tableBottomEndView = new _GapView(context, MinItemHeight);

		// Must exist before the first getCount, which reads or resets it.
		_tableViewData = new _TableViewData();

		// The adapter is created before the ListView, so it can be attached right away.
		_ListAdpater listAdapter = new _ListAdpater(this);
		// Only weakly held here; the ListView keeps it alive as its adapter.
		_listAdpater = new WeakReference<_ListAdpater>(listAdapter);

		// The subclass hook builds and adds the list; this weak reference relies on it staying in
		// the view tree.
		_listView = new WeakReference<ListView>(onPrepareInternalListView(context));
		// Attaching the adapter lets the ListView call getCount, which runs the first lazy load.
		_listView.get().setAdapter(listAdapter);
		// Both scroll callbacks refresh _visibleItem before the outside listeners run.
		_listView.get().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				EvTableView.this._updateVisibleItem();

				if (EvTableView.this._listenerOnScrollStateChanged != null) {
					EvTableView.this._listenerOnScrollStateChanged
							.onScrollStateChanged(EvTableView.this, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				EvTableView.this._updateVisibleItem();

				if (EvTableView.this._listenerOnScrollTableView != null) {
					EvTableView.this._listenerOnScrollTableView.onScroll(EvTableView.this);
				}
			}
		});
		// Focus is turned off, so the list does not take keyboard or touch focus.
		_listView.get().setFocusable(false);
		_listView.get().setFocusableInTouchMode(false);
		// Transparent cache hint, no divider and a transparent selector leave all row visuals to
		// the cells themselves.
		_listView.get().setCacheColorHint(Color.TRANSPARENT);
		_listView.get().setDivider(null);
		_listView.get().setSelector(new ColorDrawable(Color.TRANSPARENT));

		// When the ListView moves a row to its scrap heap, the cell is detached from this table,
		// passed to the listener and the subclass hook, and finally reset with prepareForReuse, in
		// that order.
		_listView.get().setRecyclerListener(new ListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				// Only our containers with an EvTableViewCell inside are handled; other content is
				// left as is.
				if (view instanceof _CellContainer) {
					_CellContainer container = (_CellContainer) view;
					if (container.content != null) {
						if (container.content instanceof EvTableViewCell) {
							final EvTableViewCell cell = (EvTableViewCell) container.content;

							// The owner link is cleared before any hook runs; updateCell's caller
							// sets it again when the cell is bound.
							cell._ownerTableView = null;

							if (_listenerOnPrepareCellForReuse != null) {
								_listenerOnPrepareCellForReuse.onPrepareCellForReuse(EvTableView.this, cell);
							}

							// The subclass hook runs after the outside listener, before the cell
							// resets itself.
							onPrepareCellForReuse(cell);

							cell.prepareForReuse();

						}
					}
				}
			}

		});

		// 默认setEmptyView为null会检查去掉_emptyView并会自动检测更新，故用到放在最后
		setEmptyView(null);

		// 默认允许用户交互
		setAllowUserInteraction(true);

		// 默认不允许多选
		this.setAllowMultiSelect(false);
	}

	/**
	 * 更新cell的状态（不会改变title/icon/backgroundColor等字段）。
	 */
	private void updateCell(EvTableViewCell cell, int section, int row) {

		// 最终，初始时以本来的属性为准
		cell.cellSection = section;
		// The section and row are stored on the cell for its click, long-press and edit callbacks.
		cell.cellRow = row;
		// Width hint is the table's current width, which is 0 before the first layout.
		cell.cellWidthHint = this.getWidth();
		cell.cellHeightHint = this.getRowHeight();

		// The margin comes from the current style on each bind.
		cell.cellMargin = _tableViewStyle.cellBackgroundMargin();

		// Only a cell without its own background gets a style one, chosen by row position and
		// counting hidden rows. A single row gets cellBgOne; with 3 rows, row 0 gets top, row 1
		// center and row 2 bottom.
		if (cell.getCellBackgroundImage() == null) {
			_TableSectionData sectionData = _tableViewData.sectionDatas
					.get(section);

			// A one-row section uses the single-cell background.
			if (sectionData.cellDatas.size() == 1) {
				cell.setCellBackgroundImageForTableView(_tableViewStyle
						.cellBgOne());
			} else {
				// First row uses the top background.
				if (row == 0) {
					cell.setCellBackgroundImageForTableView(_tableViewStyle
							.cellBgTop());
				} else if (row == sectionData.cellDatas.size() - 1) {
					cell.setCellBackgroundImageForTableView(_tableViewStyle
							.cellBgBottom());
				} else {
					cell.setCellBackgroundImageForTableView(_tableViewStyle
							.cellBgCenter());
				}
			}
		}

		// cell的事件
		cell.setOnCellClickListener(_listenerOnCellClick);
		// The same shared listener instances are set on every bound cell, and they resolve the row
		// from the section and row passed back.
		cell.setOnCellLongPressListener(_listenerOnCellLongPress);

		// 编辑模式点击事件
		cell.editModeSetOnClickCellListener(_listenerOnCellClickInEditMode);

		// 删除按钮的样式.
		cell.editModeSetDeleteImage(
				_tableViewStyle.cellEditModeDeleteImage(),
				_tableViewStyle.cellEditModeDeleteConfirmImage());

		// 删除需要点击确认时事件
		cell.editModeSetOnConfirmDeleteListener(_listenerOnEditModeConfirmDelete);

		// 编辑模式
		switch (_editMode) {
		case None:
			cell.editModeSet(EvTableViewCell.EditMode.None);
			break;
		case Delete:
			// In Delete mode a cell is disabled only when a protocol exists and refuses; with no
			// protocol every cell is deletable.
			if (this._editModeDeleteProtocol != null
					&&!this._editModeDeleteProtocol.canDeleteCell(this, section, row)) {
				cell.editModeSet(EvTableViewCell.EditMode.DeleteDisabled);
			} else {
				cell.editModeSet(EvTableViewCell.EditMode.Delete);
			}
			break;
		default:
			// Reached only for an EditMode value not handled above.
			EvLog.shouldNotGoHere(getClass().getSimpleName());
			break;
		}

		// 调用外部处理
		onUpdateCellStatus(section, row, cell,
				_tableViewData.sectionDatas.get(section).cellDatas.get(row).status);
	}
}
