/*
 * Holds the look of a table view: four cell background images chosen by a cell's position, row
 * height, cell background margin, gap between sections and two edit-mode delete images. The
 * constructor sets only the row height and the delete images. The four backgrounds stay null until
 * a subclass or caller sets them, as the grouped and plain styles do. Images pass through the base
 * class getDrawable on set and on get, while copyFrom assigns the fields directly from another
 * table style.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * <b>UITableView默认样式对象</b><br/>
 * <p/>
 * 所属控件： <br/>
 * {@link com.cynonex.EvFramework.EvUIKit.EvUITableView EvUITableView}
 * <p/>
 */
public class EvStyleTableView extends EvStyle {

	/**
	 * Lazily created on the first defaultStyle() call; every later call shares it.
	 */
	private static EvStyleTableView _defaultStyle = null;

	/**
	 * 静态函数，返回EvUITableView的默认样式对象。
	 * 
	 * @return EvUITableView的默认样式对象。
	 */
	public static EvStyleTableView defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleTableView(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Public Attributes
	// 单元格背景图片
	private Drawable _cellBgTop = null;
	private Drawable _cellBgCenter = null;
	private Drawable _cellBgBottom = null;
	private Drawable _cellBgOne = null;
	/**
	 * Height in pixels; the constructor scales 48 by screen density.
	 */
	private int _rowHeight = 0; // 单元格高度
	/**
	 * Starts as the shared EvMargin.Zero object; setCellBackgroundMargin swaps a null argument for
	 * a new EvMargin, so the setter never stores null here.
	 */
	private EvMargin _cellBackgroundMargin = EvMargin.Zero; // 单元格背景边框
	private Drawable _cellEditModeDeleteImage = null;
	private Drawable _cellEditModeDeleteConfirmImage = null;
	/**
	 * Kept at zero or above by setSectionGap.
	 */
	private int _sectionGap = 0; // 新段距离

	public EvStyleTableView(Context context) {
		super(context);

		// 设置样式默认值
		float density = EvUIKit.getScreenDensity();
		// At density 1.5 this is (int) 72.0 = 72 pixels.
		this.setRowHeight((int) (48.0F * density));

		this.setCellEditModeDeleteImage(R.drawable.ev_style_tableview_cell_editmode_delete); // 编辑模式删除按钮图片
		this.setCellEditModeDeleteConfirmImage(R.drawable.ev_style_tableview_cell_editmode_delete_confirm); // 编辑模式删除确认框图片

	}

	/**
	 * 置顶单元格背景图片
	 * 
	 * @param resourceId
	 *            图片资源ID
	 */
	public void setCellBgTop(int resourceId) {
		_cellBgTop = getDrawable(resourceId);
	}

	/**
	 * 置顶单元格背景图片
	 * 
	 * @param drawable
	 */
	public void setCellBgTop(Drawable drawable) {
		_cellBgTop = getDrawable(drawable);
	}

	/**
	 * 顶部单元格背景图片
	 */
	public Drawable cellBgTop() {
		return getDrawable(_cellBgTop);
	}

	/**
	 * 设置中部单元格背景图片
	 * 
	 * @param resourceId
	 *            图片资源ID
	 */
	public void setCellBgCenter(int resourceId) {
		_cellBgCenter = getDrawable(resourceId);
	}

	/**
	 * 设置中部单元格背景图片
	 * 
	 * @param drawable
	 */
	public void setCellBgCenter(Drawable drawable) {
		_cellBgCenter = getDrawable(drawable);
	}

	/**
	 * 中部单元格背景图片
	 */
	public Drawable cellBgCenter() {
		return getDrawable(_cellBgCenter);
	}

	/**
	 * 设置底部单元格背景图片
	 * 
	 * @param resourceId
	 *            图片资源ID
	 */
	public void setCellBgBottom(int resourceId) {
		_cellBgBottom = getDrawable(resourceId);
	}

	/**
	 * 设置底部单元格背景图片
	 * 
	 * @param drawable
	 */
	public void setCellBgBottom(Drawable drawable) {
		_cellBgBottom = getDrawable(drawable);
	}

	/**
	 * 底部单元格背景图片
	 */
	public Drawable cellBgBottom() {
		return getDrawable(_cellBgBottom);
	}

	/**
	 * 设置只有一个单元格背景图片
	 * 
	 * @param resourceId
	 *            图片资源ID
	 */
	public void setCellBgOne(int resourceId) {
		_cellBgOne = getDrawable(resourceId);
	}

	/**
	 * 设置只有一个单元格背景图片
	 * 
	 * @param drawable
	 */
	public void setCellBgOne(Drawable drawable) {
		_cellBgOne = getDrawable(drawable);
	}

	/**
	 * 只有一个单元格背景图片
	 */
	public Drawable cellBgOne() {
		return getDrawable(_cellBgOne);
	}

	/**
	 * 设置单元格高度
	 * 
	 * @param rowHeight
	 *            高度
	 */
	public void setRowHeight(int rowHeight) {
		_rowHeight = rowHeight;
	}

	/**
	 * 单元格高度
	 */
	public int rowHeight() {
		return _rowHeight;
	}

	/**
	 * 设置单元格边距
	 * 
	 * @param margin
	 */
	public void setCellBackgroundMargin(EvMargin margin) {
		// A null margin becomes a new default EvMargin instead of being stored, so readers of
		// cellBackgroundMargin need not check for null after this setter runs.
		if (null == margin) {
			_cellBackgroundMargin = new EvMargin();
		} else {
			_cellBackgroundMargin = margin;
		}
	}

	/**
	 * 单元格边距
	 */
	public EvMargin cellBackgroundMargin() {
		// Returns the stored object itself, not a copy.
		return _cellBackgroundMargin;
	}

	/**
	 * 设置编辑模式删除图片
	 * 
	 * @param resourceId
	 *            图片资源（I&S图）
	 */
	public void setCellEditModeDeleteImage(int resourceId) {
		_cellEditModeDeleteImage = getDrawable(resourceId);
	}

	/**
	 * 设置编辑模式删除图片
	 * 
	 * @param drawable
	 */
	public void setCellEditModeDeleteImage(Drawable drawable) {
		_cellEditModeDeleteImage = getDrawable(drawable);
	}

	/**
	 * 编辑模式删除按钮图片
	 */
	public Drawable cellEditModeDeleteImage() {
		return getDrawable(_cellEditModeDeleteImage);
	}

	/**
	 * 编辑模式删除确认框图片
	 * 
	 * @param resourceId
	 */
	public void setCellEditModeDeleteConfirmImage(int resourceId) {
		_cellEditModeDeleteConfirmImage = getDrawable(resourceId);
	}

	/**
	 * 编辑模式删除确认框图片
	 * 
	 * @param drawable
	 */
	public void setCellEditModeDeleteConfirmImage(Drawable drawable) {
		_cellEditModeDeleteConfirmImage = getDrawable(drawable);
	}

	/**
	 * 编辑模式删除确认框图片
	 */
	public Drawable cellEditModeDeleteConfirmImage() {
		return getDrawable(_cellEditModeDeleteConfirmImage);
	}

	/**
	 * 设置部分间距 &lt;0时为0
	 * 
	 * @param value
	 *            间距
	 */
	public void setSectionGap(int value) {
		// Negative values clamp to zero: -5 is stored as 0, while 12 is stored as 12.
		if (value < 0) {
			_sectionGap = 0;
		} else {
			_sectionGap = value;
		}
	}

	/**
	 * 部分间距
	 */
	public int sectionGap() {
		return _sectionGap;
	}

	/**
	 * 复制样式对象属性
	 */
	@Override
	public void copyFrom(EvStyle ref) {
		// 调用基类复制
		super.copyFrom(ref);

		// Table-specific values are taken only when ref is a table style; otherwise only what the
		// base class copies changes.
		if (ref instanceof EvStyleTableView) {
			EvStyleTableView refObj = (EvStyleTableView) ref;

			// Fields are assigned directly and the setters are skipped. The drawables are not
			// passed through getDrawable, and the margin object becomes shared with ref rather
			// than rebuilt.
			this._cellBgTop = refObj._cellBgTop;
			this._cellBgCenter = refObj._cellBgCenter;
			this._cellBgBottom = refObj._cellBgBottom;
			this._cellBgOne = refObj._cellBgOne;
			this._cellEditModeDeleteImage = refObj._cellEditModeDeleteImage;
			this._cellEditModeDeleteConfirmImage = refObj._cellEditModeDeleteConfirmImage;
			this._rowHeight = refObj._rowHeight;
			this._cellBackgroundMargin = refObj._cellBackgroundMargin;
			this._sectionGap = refObj._sectionGap;
		}

		return;
	}
}
