/*
 * Implements a table cell as a FrameLayout that builds a fixed stack of child containers and sizes
 * and places them itself, rather than through FrameLayout's own layout. The stack holds a
 * selection background, custom background, icon, main and sub labels, accessory, custom content,
 * embedded and floating side slots, and a custom foreground. The owning table feeds it width and
 * height hints, a default margin, section and row, and click, long-press and edit-mode listeners.
 * Taps land on the background toggle, whose checked-change callback routes to either the
 * cell-click listener or the edit-mode listener. Switching edit mode fills or empties the side
 * slots with delete controls. prepareForReuse returns the cell to non-edit mode, runs the subclass
 * hook and listener, then drops all tags.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义表格视图单元格
 * */
public class EvTableViewCell extends FrameLayout {
	/**
	 * 单元格无效ID
	 * */
	public static final int INVALID_REUSEID = -1;

	/**
	 * 单元格重用ID
	 * */
	public int reuseId = INVALID_REUSEID;

	/**
	 * Called by prepareForReuse after the onPrepareForReuse hook and before the tag map is
	 * cleared, so the listener can still read tags; null means no callback.
	 */
	private OnPrepareForReuseListener _onPrepareForReuseListener = null;

	/**
	 * 准备重用监听器
	 * */
	public static interface OnPrepareForReuseListener {
		/**
		 * 表格视图单元格准备重用
		 * 
		 * @param cell
		 *            表格视图单元格
		 * */
		void onPrepareForReuse(EvTableViewCell cell);
	}

	/**
	 * 单元格关联标签图谱
	 * */
	private Map<String, Object> _cellTagMap = null;

	/**
	 * 所有者表格视图
	 * */
	WeakReference<EvTableView> _ownerTableView = null;

	/**
	 * Inner margin added on top of the cell margin before any content is placed. init sets
	 * widgetSpace on every side, and setContentMargin maps null to EvMargin.Zero, so onMeasure and
	 * onLayout read its fields with no null check.
	 */
	private EvMargin _contentLayoutMargin = null;

	/**
	 * Each custom container is created once in prepareSubview and holds at most one user view. It
	 * is set GONE while empty, so onLayout skips it.
	 */
	private FrameLayout _customBackgroundViewContainer = null;
	private View _customBackgroundView = null;
	private FrameLayout _customForegroundViewContainer = null;
	private View _customForegroundView = null;
	private FrameLayout _customContentViewContainer = null;
	private View _customContentView = null;

	/**
	 * The container holds both the platform IconView and, when set, a custom icon view, and both
	 * stay inside it. Its visibility is decided in updateItemVisibility.
	 */
	private FrameLayout _iconViewContainer = null;
	private View _iconViewCustom = null;
	private IconView _iconView = null;
	/**
	 * When true, the icon container is set GONE if the platform icon has no background, no space
	 * is reserved and no custom icon is set. When false, that case leaves the container's last
	 * visibility unchanged.
	 */
	private boolean _iconViewAutoHide = true;
	/**
	 * Zero width or height means the icon container is measured at its natural size. Positive
	 * values on both axes force an exact size. getIconSize hands out this same instance.
	 */
	private EvSize _iconSize = new EvSize();
	/**
	 * When true, updateItemVisibility keeps the icon container VISIBLE even with no image, so the
	 * labels keep their indent.
	 */
	private boolean _iconViewReserveSpace = false;

	/**
	 * Each label container holds the platform TextView plus an optional custom view. It is visible
	 * when the TextView has text or a custom view is set.
	 */
	private FrameLayout _centerMainLabelContainer = null;
	private View _centerMainLabelCustom = null;
	private TextView _centerMainLabel = null;
	private FrameLayout _centerSubLabelContainer = null;
	private View _centerSubLabelCustom = null;
	private TextView _centerSubLabel = null;

	/**
	 * The platform accessory button and any custom accessory both live in this container,
	 * centered. It is placed against the right edge of the content box.
	 */
	private FrameLayout _accessoryViewContainer = null;
	private View _accessoryViewCustom = null;
	private EvButton _accessoryView = null;

	/**
	 * Gap used around the four expand views, both as the margin passed to EvUIKit.calcAlign and as
	 * extra used margin on that side. init replaces Zero with widgetSpace.
	 */
	private EvMargin _expandViewMargin = EvMargin.Zero;
	private View _expandViewLeft = null;
	private View _expandViewTop = null;
	private View _expandViewRight = null;
	private View _expandViewBottom = null;

	/**
	 * 表格视图单元格宽度 Hint
	 * */
	int cellWidthHint = 0;

	/**
	 * 表格视图单元格高度 Hint
	 * */
	int cellHeightHint = 0;

	/**
	 * 表格视图单元格外边距 平台默认外边距
	 * */
	EvMargin cellMargin = EvMargin.Zero;

	/**
	 * 表格视图单元格外边距 用户自定义外边距
	 * */
	private EvMargin _cellMarginOverride = null;

	/**
	 * Embedded containers take width from the label area (their measured width plus widgetSpace).
	 * Floating containers overlay the content box and take no width. All four start empty and GONE
	 * after init, and every edit-mode change empties them.
	 */
	private FrameLayout _embededViewLeftContainer = null;
	private FrameLayout _embededViewRightContainer = null;
	private FrameLayout _floatingViewLeftContainer = null;
	private FrameLayout _floatingViewRightContainer = null;

	/**
	 * 表格视图单元格所有 段 ID
	 * */
	int cellSection = -1;

	/**
	 * 表格视图单元格所有 行 ID
	 * */
	int cellRow = -1;

	/**
	 * 单元格单击监听器
	 * */
	interface OnCellClickListener {
		/**
		 * 单元格单击
		 * 
		 * @param cell
		 *            表格视图单元格
		 * @param section
		 *            单元格所有 段 ID
		 * @param row
		 *            单元格所有 行 ID
		 * */
		void onCellClick(EvTableViewCell cell, int section, int row);
	}

	/**
	 * Fired from the background toggle's checked-change callback, only while the edit mode is
	 * None.
	 */
	private OnCellClickListener _listenerOnCellClick = null;

	/**
	 * 单元格长按监听器
	 * */
	interface OnCellLongPressListener {
		/**
		 * 表格视图单元格长按
		 * 
		 * @param cell
		 *            表格视图单元格
		 * @param section
		 *            单元格所有 段 ID
		 * @param row
		 *            单元格所有 行 ID
		 * */
		void onCellLongPress(EvTableViewCell cell, int section, int row);
	}

	/**
	 * Fired on a long press of the background toggle. If it is null, the long press is reported as
	 * not handled.
	 */
	private OnCellLongPressListener _listenerOnCellLongPress = null;

	/**
	 * Kept here because onMeasure and onLayout take max(cellHeightHint, _minimumHeight) rather
	 * than reading the minimum height back from View.
	 */
	private int _minimumHeight = 0;

	/**
	 * Reused on every onLayout to avoid allocating per pass. The rect holds the whole cell bounds
	 * that all four expand views align against.
	 */
	private Rect _onLayoutRectCache = new Rect();
	private EvSize _onLayoutSizeCache = new EvSize();

	/**
	 * Its checked state is the cell's selected state, and it receives the taps and long presses
	 * for the whole cell.
	 */
	_CellBackgroundView _cellBackgroundView = null;

	/**
	 * A ToggleButton with no text that serves as the cell's pressable and selectable background.
	 * It paints the table's image, or a user override that wins over it.
	 */
	private static class _CellBackgroundView extends ToggleButton {
		/**
		 * 可突出显示
		 * */
		public boolean bHighlightable = true;

		/**
		 * The base image comes from the table through setCellBackgroundImageForTableView. The
		 * override comes from setCellBackgroundImage. _updateBackground picks between them.
		 */
		private Drawable _cellBackgroundViewImage = null;
		private Drawable _cellBackgroundViewImageOverride = null;
		/**
		 * Copy of the listener handed to setOnCheckedChangeListener, kept so the silent setChecked
		 * path can put it back.
		 */
		private OnCheckedChangeListener _listenerOnCheckedChange = null;

		public _CellBackgroundView(Context context) {
			super(context);

			// Drops ToggleButton's default background so that only the images set later are drawn.
			setBackgroundDrawable(null);

			// Empty on and off texts keep the toggle from drawing any state label over the cell.
			setTextOn("");
			setTextOff("");
		}

		public void setCellBackgroundViewImage(Drawable image) {
			_cellBackgroundViewImage = image;

			_updateBackground();
		}

		public void setCellBackgroundViewImageOverride(Drawable image) {
			_cellBackgroundViewImageOverride = image;

			_updateBackground();
		}

		public Drawable getCellBackgroundViewImageOverride() {
			return _cellBackgroundViewImageOverride;
		}

		/**
		 * A non-null override always wins. Clearing the override with null falls back to the table
		 * image, which may itself be null.
		 */
		private void _updateBackground() {
			if (_cellBackgroundViewImageOverride == null) {
				setBackgroundDrawable(_cellBackgroundViewImage);
			} else {
				setBackgroundDrawable(_cellBackgroundViewImageOverride);
			}
		}

		/**
		 * Plain setChecked, including the call that ToggleButton's own toggle on tap makes, takes
		 * the notifying path, so user taps reach the checked-change listener.
		 */
		@Override
		public void setChecked(boolean checked) {
			setChecked(checked, true);
		}

		/**
		 * The animated flag does not animate anything here. It only decides whether the
		 * checked-change listener hears the change. With false, the listener is detached for the
		 * call and restored from the stored copy, so no click or edit-mode callback fires.
		 */
		public void setChecked(boolean checked, boolean animated) {
			if (animated) {
				super.setChecked(checked);
			} else {
				// 暂时让选中监听器不工作
				super.setOnCheckedChangeListener(null);

				// 设置选中
				super.setChecked(checked);

				// 还原选中监听器
				super.setOnCheckedChangeListener(_listenerOnCheckedChange);
			}
		}

		/**
		 * Records the listener before passing it on, so setChecked(checked, false) can reinstall
		 * it.
		 */
		@Override
		public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
			_listenerOnCheckedChange = listener;
			super.setOnCheckedChangeListener(listener);
		}

		/**
		 * When highlighting is off and a background exists, the background's state is reset to
		 * StateSet.WILD_CARD and drawn again on the canvas. A state-list background then shows its
		 * default look instead of its pressed or checked item. The button's own onDraw is skipped
		 * in that case.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			if (bHighlightable || getBackground() == null) {
				super.onDraw(canvas);
			} else {
				getBackground().setState(StateSet.WILD_CARD);
				getBackground().draw(canvas);
			}
		}
	}

	/**
	 * EvButton used as the platform icon. When masking is on, it renders itself off-screen and
	 * keeps only the pixels inside a rounded rectangle.
	 */
	private static class IconView extends EvButton {
		public boolean bMaskWithRoundedRect = true;
		public int cornerRadius = 0;

		public IconView(Context context) {
			super(context);

			// The default corner radius is 10 density-independent pixels. For example, a density
			// of 2.0 gives 20 px.
			cornerRadius = (int) (10.0f * EvUIKit.getScreenDensity());

			setBackgroundDrawable(null);

			setEllipsize(TextUtils.TruncateAt.END);
			setCompoundDrawablePadding(0);
			setPadding(0, 0, 0, 0);
		}

		/**
		 * Static caches shared by every IconView and reused on each masked draw. The mask paint is
		 * built lazily on the first masked draw as antialiased opaque black.
		 */
		private static Paint _drawPaintMaskCache = null;
		private static Rect _drawRectCache = new Rect();
		private static RectF _drawRectFCache = new RectF();

		@Override
		public void draw(Canvas canvas) {
			// Needs a non-zero width and height, since Bitmap.createBitmap rejects zero sizes. It
			// draws an opaque rounded rectangle into a mask bitmap and renders the button normally
			// into a second bitmap. It combines the two with DST_IN and copies the result to the
			// real canvas. Both bitmaps are allocated and recycled on every frame.
			if (bMaskWithRoundedRect) {
				Bitmap bitmapTmp = null;
				Canvas canvasTmp = null;
				Paint paint = null;

				Bitmap bitmapMask = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvasMask = new Canvas(bitmapMask);
				_drawRectCache.set(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
				_drawRectFCache.set(_drawRectCache);
				if (_drawPaintMaskCache == null) {
					_drawPaintMaskCache = new Paint();
					_drawPaintMaskCache.setAntiAlias(true);
					_drawPaintMaskCache.setColor(0xFF000000);
				}
				canvasMask.drawRoundRect(_drawRectFCache, cornerRadius, cornerRadius,
						_drawPaintMaskCache);

				bitmapTmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				canvasTmp = new Canvas(bitmapTmp);
				super.draw(canvasTmp);

				paint = new Paint();
				// DST_IN keeps each button pixel scaled by the mask's alpha. A corner pixel
				// outside the rounded rectangle has mask alpha 0 and becomes transparent, while
				// pixels inside keep their colour.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvasTmp.drawBitmap(bitmapMask, _drawRectCache, _drawRectCache, paint);

				// Source and destination are the same full-size rect and the paint is null, so the
				// masked image is copied 1:1 onto the canvas.
				canvas.drawBitmap(bitmapTmp, _drawRectCache, _drawRectCache, null);

				bitmapMask.recycle();
				bitmapTmp.recycle();
			} else {
				super.draw(canvas);
			}
		}
	}

	/**
	 * Creates a cell whose reuseId stays INVALID_REUSEID (-1).
	 */
	public EvTableViewCell(Context context) {
		super(context);

		this.init(context);
	}

	/**
	 * 构造函数 创建表格视图单元格
	 * 
	 * @param context
	 *            上下文
	 * @param reuseId
	 *            复用ID
	 * */
	public EvTableViewCell(Context context, int reuseId) {
		// init runs first and builds every child, then the reuse id is stored.
		super(context);

		this.init(context);
		this.reuseId = reuseId;
	}

	/**
	 * Final, so subclasses customise reuse through onPrepareForReuse. The order matters: edit mode
	 * goes back to None first, removing delete controls, then the hook and the listener run, and
	 * the tags are cleared last so both can still read them. Selection, labels, images and custom
	 * views are left as they are.
	 */
	public final void prepareForReuse() {
		editModeSet(EditMode.None);

		onPrepareForReuse();

		if (_onPrepareForReuseListener != null) {
			_onPrepareForReuseListener.onPrepareForReuse(this);
		}

		if (_cellTagMap != null) {
			_cellTagMap.clear();
		}
	}

	/**
	 * 自定义表格视图单元格准备重用 给子类提供重载方法
	 * */
	protected void onPrepareForReuse() {

	}

	/**
	 * 设置准备重用监听器
	 * 
	 * @param listener
	 *            准备重用监听器
	 * */
	public void setOnPrepareForReuseListener(OnPrepareForReuseListener listener) {
		_onPrepareForReuseListener = listener;
	}

	/**
	 * 获取准备重用监听器
	 * 
	 * @return 准备重用监听器
	 * */
	public OnPrepareForReuseListener getOnPrepareForReuseListener() {
		return _onPrepareForReuseListener;
	}

	/**
	 * 设置表格视图单元格关联标签
	 * 
	 * @param cellKey
	 *            单元格关联标签键
	 * @param cellTag
	 *            单元格关联标签值
	 * */
	public void setCellTag(String cellKey, Object cellTag) {
		// The map is created on the first set. A null value removes the key, so a stored null and
		// a missing key both read back as null. Keys follow HashMap rules, so a null key is
		// allowed.
		if (_cellTagMap == null) {
			_cellTagMap = new HashMap<String, Object>();
		}

		if (cellTag == null) {
			_cellTagMap.remove(cellKey);
		} else {
			_cellTagMap.put(cellKey, cellTag);
		}
	}

	/**
	 * 获取表格视图单元格关联标签
	 * 
	 * @param cellKey
	 *            单元格关联标签键
	 * 
	 * @return 单元格关联标签值
	 * */
	public Object getCellTag(String cellKey) {
		// Returns null both before any tag was set and for unknown keys.
		return _cellTagMap != null ? _cellTagMap.get(cellKey) : null;
	}

	/**
	 * 获取所有者表格视图
	 * 
	 * @return 所有者表格视图
	 * */
	public EvTableView ownerTableView() {
		// Held weakly, so the cell does not keep its table reachable. Returns null if the table
		// was never assigned or has been collected.
		return _ownerTableView == null ? null : _ownerTableView.get();
	}

	/**
	 * 获取表格视图单元格所在 段 ID
	 * 
	 * @return 表格视图单元格所在 段 ID
	 * */
	public int section() {
		// Stays -1 until the table assigns a position. It is the value passed to every click,
		// long-press and edit-mode callback.
		return cellSection;
	}

	/**
	 * 获取表格视图单元格所在 行 ID
	 * 
	 * @return 表格视图单元格所在 行 ID
	 * */
	public int row() {
		return cellRow;
	}

	/**
	 * 设置表格视图单元格是否可突出显示
	 * 
	 * @param value
	 *            <code>true</code> 可突出显示; <code>false</code> 不可突出显示.
	 * */
	public void setHighlightable(boolean value) {
		// Only changes how the background toggle paints in onDraw. Taps and selection still work
		// when it is false.
		_cellBackgroundView.bHighlightable = value;
	}

	/**
	 * 判断表格视图单元格是否可突出显示
	 * 
	 * @return <code>true</code> 可突出显示; <code>false</code> 不可突出显示.
	 * */
	public boolean isHighlightable() {
		return _cellBackgroundView.bHighlightable;
	}

	/**
	 * Goes through the silent path, so selecting a cell from code never fires the click or
	 * edit-mode callbacks. FrameLayout's own selected flag is not changed.
	 */
	@Override
	public void setSelected(boolean selected) {
		_cellBackgroundView.setChecked(selected, false);
	}

	/**
	 * 设置表格视图单元格是否选中
	 * 
	 * @param selected
	 *            <code>true</code> 选中; <code>false</code> 未选中.
	 * @param animated
	 *            <code>true</code> 使用动画; <code>false</code> 不使用动画.
	 * 
	 * */
	public void setSelected(boolean selected, boolean animated) {
		// With animated true the checked-change listener runs, so this triggers the same click or
		// edit-mode handling as a tap.
		_cellBackgroundView.setChecked(selected, animated);
	}

	@Override
	public boolean isSelected() {
		// Reads the background toggle, which stays in step with both setSelected overloads and
		// with user taps.
		return _cellBackgroundView.isChecked();
	}

	/**
	 * 设置表格视图单元格内容空间外边距
	 * 
	 * @param margin
	 *            空间外边距
	 * */
	public void setContentMargin(EvMargin margin) {
		// Null is stored as EvMargin.Zero, so the layout code always sees a margin object.
		if (margin == null) {
			_contentLayoutMargin = EvMargin.Zero;
		} else {
			_contentLayoutMargin = margin;
		}
	}

	/**
	 * 获取表格视图单元格内容空间外边距
	 * 
	 * @return 空间外边距
	 * */
	public EvMargin getContentMargin() {
		return _contentLayoutMargin;
	}

	/**
	 * 设置表格视图单元格用户自定义背景图片<br>
	 * 此图片会覆盖 平台默认背景图片
	 * 
	 * @param drawable
	 *            Drawable 实例
	 * */
	public void setCellBackgroundImage(Drawable drawable) {
		// A non-null image replaces the table's image straight away. Null restores the table's
		// image.
		_cellBackgroundView.setCellBackgroundViewImageOverride(drawable);
	}

	/**
	 * 获取表格视图单元格用户自定义背景图片<br>
	 * */
	public Drawable getCellBackgroundImage() {
		return _cellBackgroundView.getCellBackgroundViewImageOverride();
	}

	/**
	 * 设置表格视图单元格是否可单击
	 * 
	 * @param clickable
	 *            <code>true</code> 可单击; <code>false</code> 不可单击.
	 * */
	public void setCellClickable(boolean clickable) {
		// All cell taps land on the background toggle, so false stops both selection toggling and
		// the click callback.
		_cellBackgroundView.setClickable(clickable);
	}

	/**
	 * 判断表格视图单元格是否可单击
	 * 
	 * @return <code>true</code> 可单击; <code>false</code> 不可单击.
	 * */
	public boolean isCellClickable() {
		return _cellBackgroundView.isClickable();
	}

	/**
	 * 设置表格视图单元格用户自定义背景视图
	 * 
	 * @param view
	 *            视图实例
	 * */
	public void setCustomBackgroundView(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent().getParent() != null
				&& view.getParent().getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent().getParent()).setCustomBackgroundView(null);
		}

		// A view that still sits in another cell's container has just been released by that cell's
		// setter called with null. The previous view of this slot is removed before the new one is
		// added with full-size params.
		if (_customBackgroundView != null) {
			_customBackgroundViewContainer.removeView(_customBackgroundView);
		}
		_customBackgroundView = view;
		if (_customBackgroundView != null) {
			_customBackgroundViewContainer.addView(_customBackgroundView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// GONE while empty makes onLayout skip the container and keeps it from covering lower
		// children.
		_customBackgroundViewContainer.setVisibility(_customBackgroundView == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 获取表格视图单元格用户自定义背景视图
	 * */
	public View getCustomBackgroundView() {
		return _customBackgroundView;
	}

	/**
	 * 设置表格视图单元格用户自定义前景视图
	 * 
	 * @param view
	 *            视图实例
	 * */
	public void setCustomForegroundView(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent().getParent() != null
				&& view.getParent().getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent().getParent()).setCustomForegroundView(null);
		}

		// Same replacement as the background slot. The foreground container is the last child, so
		// its view is drawn above everything else.
		if (_customForegroundView != null) {
			_customForegroundViewContainer.removeView(_customForegroundView);
		}
		_customForegroundView = view;
		if (_customForegroundView != null) {
			_customForegroundViewContainer.addView(_customForegroundView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		_customForegroundViewContainer.setVisibility(_customForegroundView == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 获取表格视图单元格用户自定义前景视图
	 * */
	public View getCustomForegroundView() {
		return _customForegroundView;
	}

	/**
	 * 设置表格视图单元格用户自定义内容视图
	 * 
	 * @param view
	 *            视图实例
	 * */
	public void setCustomContentView(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent().getParent() != null
				&& view.getParent().getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent().getParent()).setCustomContentView(null);
		}

		// The content view is added with default params. onMeasure and onLayout size it directly
		// to the space left between the embedded containers.
		if (_customContentView != null) {
			_customContentViewContainer.removeView(_customContentView);
		}
		_customContentView = view;
		if (_customContentView != null) {
			_customContentViewContainer.addView(_customContentView);
			_customContentViewContainer.setVisibility(View.VISIBLE);
		} else {
			_customContentViewContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取表格视图单元格用户自定义内容视图
	 * */
	public View getCustomContentView() {
		return _customContentView;
	}

	/**
	 * 设置表格视图单元格用户自定义图标视图
	 * 
	 * @param view
	 *            视图实例
	 * */
	public void setCustomIconView(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent().getParent() != null
				&& view.getParent().getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent().getParent()).setCustomIconView(null);
		}

		// The platform IconView stays in the container beside the custom view. A custom icon keeps
		// the container visible in updateItemVisibility. addView without params gives
		// FrameLayout.LayoutParams, so the cast below works.
		if (_iconViewCustom != null) {
			_iconViewContainer.removeView(_iconViewCustom);
		}
		_iconViewCustom = view;
		if (_iconViewCustom != null) {
			_iconViewContainer.addView(_iconViewCustom);

			((FrameLayout.LayoutParams) _iconViewCustom.getLayoutParams()).gravity = Gravity.CENTER;
		}
	}

	/**
	 * 获取表格视图单元格用户自定义图标视图
	 * */
	public View getCustomIconView() {
		return _iconViewCustom;
	}

	/**
	 * 获取表格视图单元格平台定义的图标视图
	 * */
	public EvButton getIconView() {
		return _iconView;
	}

	/**
	 * 设置图标视图是否自动隐藏<br>
	 * 如果图标视图背景为<code>null</code> 是否使该图标视图隐藏以不显示占位空间
	 * 
	 * @param value
	 *            <code>true</code> 自动隐藏; <code>false</code> 不隐藏.
	 * */
	public void setIconViewAutoHide(boolean value) {
		// Visibility is recomputed here at once. It is recomputed again at the start of every
		// onMeasure.
		_iconViewAutoHide = value;

		updateItemVisibility();
	}

	/**
	 * 判断图标视图是否自动隐藏<br>
	 * 如果图标视图背景为<code>null</code> 是否使该图标视图隐藏以不显示占位空间<br>
	 * 请注意用户自定义图标视图不受影响
	 * 
	 * @return <code>true</code> 自动隐藏; <code>false</code> 不隐藏.
	 * */
	public boolean isIconViewAutoHide() {
		return _iconViewAutoHide;
	}

	/**
	 * 设置图标视图尺寸 构成像素的宽度和高度为 <code>size</code>
	 * 
	 * @param size
	 *            图标视图的宽度和高度构成像素
	 * */
	public void setIconSize(int size) {
		// The same value goes to width and height. A positive value makes onMeasure size the icon
		// container exactly. For example, init passes 48 dp, which is 144 px at density 3.0. Zero
		// returns the icon to its natural size.
		_iconSize.width = size;
		_iconSize.height = size;
	}

	/**
	 * 设置图标视图尺寸<br>
	 * 如果设置成为 <code>null</code> 尺寸由父视图单元格决定
	 * 
	 * @param size
	 *            图标视图的尺寸
	 * */
	public void setIconSize(EvSize size) {
		// Null maps to 0 by 0, which means natural size. The values are copied, so later changes
		// to the passed object do not reach the cell.
		if (size == null) {
			_iconSize.width = 0;
			_iconSize.height = 0;
		} else {
			_iconSize.width = size.width;
			_iconSize.height = size.height;
		}
	}

	/**
	 * 获取图标视图尺寸
	 * 
	 * @return 图标视图尺寸
	 * */
	public EvSize getIconSize() {
		// Returns the live size object, so changing its fields changes the size used on the next
		// measure.
		return _iconSize;
	}

	/**
	 * 设置图标视图是否保留尺寸<br>
	 * 如果设置成为 <code>true</code>
	 * 图标视图无论有无覆盖图片均会在单元视图中占用一定尺寸出来,但不显示任何图标 <code>false</code>
	 * 图标视图仅在有覆盖图片时占用单元格尺寸
	 * 
	 * @param value
	 *            <code>true</code> 是; <code>false</code> 否.
	 * */
	public void setIconViewReserveSpace(boolean value) {
		// Takes effect at the next updateItemVisibility, which runs at the start of each
		// onMeasure.
		_iconViewReserveSpace = value;
	}

	/**
	 * 判断图标视图是否保留尺寸<br>
	 * 
	 * @return <code>true</code> 是; <code>false</code> 否.
	 * */
	public boolean isIconViewReserveSpace() {
		return _iconViewReserveSpace;
	}

	/**
	 * 设置图标视图是否使用圆角矩形区域遮罩
	 * 
	 * @param value
	 *            <code>true</code> 是; <code>false</code> 否.
	 * */
	public void setIconMaskWithRoundedRect(boolean value) {
		// invalidate makes the next draw switch between the masked and the plain path.
		_iconView.bMaskWithRoundedRect = value;
		_iconView.invalidate();
	}

	/**
	 * 判断图标视图是否使用圆角矩形区域遮罩
	 * 
	 * @return <code>true</code> 是; <code>false</code> 否.
	 * */
	public boolean isIconMaskWithRoundedRect() {
		return _iconView.bMaskWithRoundedRect;
	}

	/**
	 * 设置图标视图使用圆角矩形区域遮罩时的圆角大小
	 * 
	 * @param sizeInPixel
	 *            圆角大小像素值 需要大于0
	 * */
	public void setIconRoundedRectMaskSize(int sizeInPixel) {
		// Values of zero or less are ignored and the current radius is kept.
		if (sizeInPixel > 0) {
			_iconView.cornerRadius = sizeInPixel;
			_iconView.invalidate();
		}
	}

	/**
	 * 获取图标视图使用圆角矩形区域遮罩时的圆角大小像素值
	 * */
	public int getIconRoundedRectMaskSize() {
		return _iconView.cornerRadius;
	}

	/**
	 * 设置自定义中间视图<br>
	 * 即最主要的信息显示视图
	 * 
	 * @param view
	 *            用户自定义视图 为 <code>null</code> 则使用平台默认主标签
	 * */
	public void setCustomCenterMainLabel(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent().getParent() != null
				&& view.getParent().getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent().getParent()).setCustomCenterMainLabel(null);
		}

		if (_centerMainLabelCustom != null) {
			_centerMainLabelContainer.removeView(_centerMainLabelCustom);
		}
		_centerMainLabelCustom = view;
		if (_centerMainLabelCustom != null) {
			// FrameLayout turns the RelativeLayout params into its own LayoutParams during
			// addView, so the cast below works. The view fills the width, wraps its height and is
			// centred vertically. The platform label stays in the container underneath.
			_centerMainLabelContainer.addView(_centerMainLabelCustom, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			((FrameLayout.LayoutParams) _centerMainLabelCustom.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		}
	}

	/**
	 * 获取自定义中间视图<br>
	 * 即最主要的信息显示视图
	 * 
	 * @return 用户自定义视图 为 <code>null</code> 则使用平台默认主标签
	 * */
	public View getCustomCenterMainLabel() {
		return _centerMainLabelCustom;
	}

	/**
	 * 获取主标签视图
	 * 
	 * @return 平台默认主标签视图
	 * */
	public TextView getCenterMainLabel() {
		return _centerMainLabel;
	}

	/**
	 * 设置自定义次要标签中间视图<br>
	 * 即次要信息显示视图
	 * 
	 * @param view
	 *            用户自定义视图 为 <code>null</code> 则使用平台默认次要标签
	 * */
	public void setCustomCenterSubLabel(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent().getParent() != null
				&& view.getParent().getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent().getParent()).setCustomCenterSubLabel(null);
		}

		if (_centerSubLabelCustom != null) {
			_centerSubLabelContainer.removeView(_centerSubLabelCustom);
		}
		_centerSubLabelCustom = view;
		if (_centerSubLabelCustom != null) {
			// Same handling as the main label. A custom sub view keeps the sub container visible
			// even when the platform sub label has no text.
			_centerSubLabelContainer.addView(_centerSubLabelCustom, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			((FrameLayout.LayoutParams) _centerSubLabelCustom.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		}
	}

	/**
	 * 获取自定义次要标签中间视图<br>
	 * 即次要信息显示视图
	 * 
	 * @return 用户自定义视图 为 <code>null</code> 则使用平台默认次要标签
	 * */
	public View getCustomCenterSubLabel() {
		return _centerSubLabelCustom;
	}

	/**
	 * 获取次要标签视图
	 * 
	 * @return 平台默认次要标签视图
	 * */
	public TextView getCenterSubLabel() {
		return _centerSubLabel;
	}

	/**
	 * 设置自定义右箭头视图 即"<code>></code>"视图
	 * 
	 * @param view
	 *            用户自定义视图 为 <code>null</code> 则使用平台默认右箭头
	 * */
	public void setCustomAccessoryView(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent().getParent() != null
				&& view.getParent().getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent().getParent()).setCustomAccessoryView(null);
		}

		if (_accessoryViewCustom != null) {
			_accessoryViewContainer.removeView(_accessoryViewCustom);
		}
		_accessoryViewCustom = view;
		if (_accessoryViewCustom != null) {
			// The custom accessory wraps its content and sits centered beside the platform
			// accessory button, which is not removed.
			_accessoryViewContainer.addView(_accessoryViewCustom, new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			((FrameLayout.LayoutParams) _accessoryViewCustom.getLayoutParams()).gravity = Gravity.CENTER;
		}
	}

	/**
	 * 获取自定义右箭头视图 即"<code>></code>"视图
	 * 
	 * @return 用户自定义视图 为 <code>null</code> 则使用平台默认右箭头
	 * */
	public View getCustomAccessoryView() {
		return _accessoryViewCustom;
	}

	/**
	 * 获取平台默认右箭头视图 即"<code>></code>"视图
	 * 
	 * @return 平台默认右箭头视图
	 * */
	public EvButton getAccessoryView() {
		return _accessoryView;
	}

	/**
	 * 设置扩展视图外间距 即上下左右扩展视图与表格视图单元格的外间距
	 * 
	 * @param margin
	 *            外间距
	 * */
	public void setExpandViewMargin(EvMargin margin) {
		// Stored as given. It is read by onMeasure and onLayout for all four expand views.
		_expandViewMargin = margin;
	}

	/**
	 * 获取扩展视图外间距 即上下左右扩展视图与表格视图单元格的外间距
	 * 
	 * @return 外间距
	 * */
	public EvMargin getExpandViewMargin() {
		return _expandViewMargin;
	}

	/**
	 * 设置表格视图单元格左侧扩展视图 注意此扩展视图在删除编辑模式下隐藏
	 * 
	 * @param view
	 *            用户自定义视图
	 * */
	public void setExpandViewLeft(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent()).setExpandViewLeft(null);
		}

		// Expand views are direct children of the cell, so only the direct parent is checked
		// above. Each new one is appended on top of the stack, which is why the foreground
		// container is brought to the front again afterwards. They are moved off-screen in Delete
		// mode.
		if (_expandViewLeft != null) {
			removeView(_expandViewLeft);
		}
		_expandViewLeft = view;
		if (_expandViewLeft != null) {
			addView(_expandViewLeft);
		}

		// 前景视图放最上面
		bringChildToFront(_customForegroundViewContainer);
	}

	/**
	 * 获取表格视图单元格左侧扩展视图
	 * 
	 * @return 用户自定义视图
	 * */
	public View getExpandViewLeft() {
		return _expandViewLeft;
	}

	/**
	 * 设置表格视图单元格上侧扩展视图 注意此扩展视图在删除编辑模式下隐藏
	 * 
	 * @param view
	 *            用户自定义视图
	 * */
	public void setExpandViewTop(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent()).setExpandViewTop(null);
		}

		// Same replacement as the left expand view. The top view is measured to the full width
		// inside the cell margin.
		if (_expandViewTop != null) {
			removeView(_expandViewTop);
		}
		_expandViewTop = view;

		if (_expandViewTop != null) {
			addView(_expandViewTop);
		}

		// 前景视图放最上面
		bringChildToFront(_customForegroundViewContainer);
	}

	/**
	 * 获取表格视图单元格上侧扩展视图
	 * 
	 * @return 用户自定义视图
	 * */
	public View getExpandViewTop() {
		return _expandViewTop;
	}

	/**
	 * 设置表格视图单元格右侧扩展视图 注意此扩展视图在删除编辑模式下隐藏
	 * 
	 * @param view
	 *            用户自定义视图
	 * */
	public void setExpandViewRight(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent()).setExpandViewRight(null);
		}

		// Same replacement as the left expand view. The right view's width adds to the right-hand
		// used margin.
		if (_expandViewRight != null) {
			removeView(_expandViewRight);
		}
		_expandViewRight = view;
		if (_expandViewRight != null) {
			addView(_expandViewRight);
		}

		// 前景视图放最上面
		bringChildToFront(_customForegroundViewContainer);
	}

	/**
	 * 获取表格视图单元格右侧扩展视图
	 * 
	 * @return 用户自定义视图
	 * */
	public View getExpandViewRight() {
		return _expandViewRight;
	}

	/**
	 * 设置表格视图单元格底部扩展视图 注意此扩展视图在删除编辑模式下隐藏
	 * 
	 * @param view
	 *            用户自定义视图
	 * */
	public void setExpandViewBottom(View view) {
		// 继父父容器不允许设置
		if (view != null && view.getParent() != null && view.getParent() instanceof EvTableViewCell) {
			((EvTableViewCell) view.getParent()).setExpandViewBottom(null);
		}

		// Same replacement as the left expand view. The bottom view's height adds to the bottom
		// used margin.
		if (_expandViewBottom != null) {
			removeView(_expandViewBottom);
		}
		_expandViewBottom = view;
		if (_expandViewBottom != null) {
			addView(_expandViewBottom);
		}

		// 前景视图放最上面
		bringChildToFront(_customForegroundViewContainer);
	}

	/**
	 * 获取表格视图单元格底部扩展视图
	 * 
	 * @return 用户自定义视图
	 * */
	public View getExpandViewBottom() {
		return _expandViewBottom;
	}

	/**
	 * 获取表格视图单元格平台默认外间距
	 * 
	 * @return 平台默认外间距
	 * */
	public EvMargin getCellMargin() {
		return cellMargin;
	}

	/**
	 * 设置表格视图单元格用户自定义外间距<br>
	 * 此设置会 覆盖 平台默认外间距
	 * 
	 * @param margin
	 *            外间距
	 * */
	public void setCellMarginOverride(EvMargin margin) {
		_cellMarginOverride = margin;
	}

	/**
	 * 获取表格视图单元格用户自定义外间距
	 * 
	 * @return 用户自定义外间距 如果为 <code>null</code> 则使用平台默认外间距
	 * */
	public EvMargin getCellMarginOverride() {
		return _cellMarginOverride;
	}

	/**
	 * 获取表格视图单元格固定外间距 即优先取 用户自定义外间距 如果 用户自定义外间距为 <code>null</code> 则使用平台默认外间距
	 * 
	 * @return 固定外间距
	 * */
	public EvMargin getCellMarginFixed() {
		// Same choice onMeasure and onLayout make: the user override when non-null, otherwise the
		// table's default.
		return _cellMarginOverride != null ? _cellMarginOverride : cellMargin;
	}

	/**
	 * 获取表格视图单元格 内嵌 左侧布局<br>
	 * 将会被平台自动布局到平台 默认内容视图 的 左侧
	 * */
	protected final FrameLayout getEmbededLayoutLeft() {
		// Empty and GONE after init. A subclass that adds views must make it visible. Every
		// edit-mode change removes its children, and in Delete mode it holds the delete button.
		return _embededViewLeftContainer;
	}

	/**
	 * 获取表格视图单元格 内嵌 右侧布局<br>
	 * 将会被平台自动布局到平台 默认内容视图 的 右侧
	 * */
	protected final FrameLayout getEmbededLayoutRight() {
		return _embededViewRightContainer;
	}

	/**
	 * 获取表格视图单元格 浮动 左侧布局<br>
	 * 将会被平台自动布局到平台 默认内容视图 的 左侧
	 * */
	protected final FrameLayout getFloatingLayoutLeft() {
		// Floating containers overlay the content box without taking width. Edit-mode code never
		// puts anything in the left one.
		return _floatingViewLeftContainer;
	}

	/**
	 * 获取表格视图单元格 浮动 右侧布局<br>
	 * 将会被平台自动布局到平台 默认内容视图 的 右侧
	 * */
	protected final FrameLayout getFloatingLayoutRight() {
		// In Delete mode this holds the hidden confirm button. Its contents are removed on every
		// edit-mode change.
		return _floatingViewRightContainer;
	}

	void setOnCellClickListener(OnCellClickListener listener) {
		_listenerOnCellClick = listener;
	}

	void setOnCellLongPressListener(OnCellLongPressListener listener) {
		_listenerOnCellLongPress = listener;
	}

	/**
	 * The user override set by setCellBackgroundImage still wins over this image.
	 */
	void setCellBackgroundImageForTableView(Drawable image) {
		_cellBackgroundView.setCellBackgroundViewImage(image);
	}

	@Override
	public void setMinimumHeight(int minHeight) {
		super.setMinimumHeight(minHeight);
		// Kept alongside the View value because the measuring code reads this field.
		_minimumHeight = minHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both incoming measure specs are ignored. Width always comes from cellWidthHint and
		// height from the content, at least max(cellHeightHint, _minimumHeight). Visibility is
		// refreshed first so that every GONE check below matches the current texts and images.
		updateItemVisibility();
		int minHeight = Math.max(cellHeightHint, _minimumHeight);

		// 用户自定义外间距优先
		EvMargin cellMarginTmp = _cellMarginOverride != null ? _cellMarginOverride
				: cellMargin;

		// Used margins start as the outer cell margin plus the content margin and grow as expand
		// views claim their sides. For example, a cell margin of 0 and a content margin of 8 give
		// 8 on each side.
		int marginUsedLeft = cellMarginTmp.left + _contentLayoutMargin.left;
		int marginUsedTop = cellMarginTmp.top + _contentLayoutMargin.top;
		int marginUsedRight = cellMarginTmp.right + _contentLayoutMargin.right;
		int marginUsedBottom = cellMarginTmp.bottom + _contentLayoutMargin.bottom;

		// 上下左右最大尺寸
		int expandViewWidthMax = cellWidthHint - cellMarginTmp.left - cellMarginTmp.right;
		// Expand views may use the cell minus only the outer cell margin. For example, width hint
		// 320 with side margins 10 and 10 allows 300.
		int expandViewHeightMax = minHeight - cellMarginTmp.top - cellMarginTmp.bottom;

		// widgetSpace is the gap added after each icon, accessory or embedded container and before
		// the labels.
		int widgetSpace = EvStyleCommon.defaultStyle().widgetSpace;

		// 准备上下左右扩展视图
		if (_editMode == EditMode.None || _editMode == EditMode.DeleteDisabled) {
			// Expand views count only in None and DeleteDisabled modes, matching onLayout, which
			// moves them off-screen otherwise. Left and right are capped at the maximum width
			// (AT_MOST), while top and bottom take it exactly.
			if (_expandViewLeft != null && _expandViewLeft.getVisibility() == VISIBLE) {
				_expandViewLeft.measure(MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				marginUsedLeft += _expandViewMargin.left + _expandViewLeft.getMeasuredWidth();
			}

			if (_expandViewTop != null && _expandViewTop.getVisibility() == VISIBLE) {
				_expandViewTop.measure(MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				marginUsedTop += _expandViewMargin.top + _expandViewTop.getMeasuredHeight();
			}

			if (_expandViewRight != null && _expandViewRight.getVisibility() == VISIBLE) {
				_expandViewRight.measure(MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				marginUsedRight += _expandViewMargin.right + _expandViewRight.getMeasuredWidth();
			}

			if (_expandViewBottom != null && _expandViewBottom.getVisibility() == VISIBLE) {
				_expandViewBottom.measure(MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				marginUsedBottom += _expandViewMargin.bottom + _expandViewBottom.getMeasuredHeight();
			}
		}

		// 最内容区域尺寸
		int cellContainerWidth = Math.max(cellWidthHint - marginUsedLeft - marginUsedRight, 0);
		// Content box size after all used margins, clamped at 0. For example, 320 minus 8 and 8
		// gives 304.
		int cellContainerHeight = Math.max(minHeight - marginUsedTop - marginUsedBottom, 0);

		// 自定背景视图
		if (_customBackgroundViewContainer != null) {
			// The custom background is measured at the full width, and a taller one makes the
			// content taller. For example, a measured height of 100 with used vertical margins 8
			// and 8 raises the content height to at least 84.
			_customBackgroundViewContainer.measure(MeasureSpec.makeMeasureSpec(cellWidthHint, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellContainerHeight + marginUsedTop + marginUsedBottom,
							MeasureSpec.UNSPECIFIED));

			// 自定义区域高度
			cellContainerHeight = Math.max(cellContainerHeight,
					_customBackgroundViewContainer.getMeasuredHeight() - marginUsedTop - marginUsedBottom);
		}

		// 自定前景视图
		if (_customForegroundViewContainer != null) {
			// Same as the custom background. A tall foreground view can also stretch the cell.
			_customForegroundViewContainer.measure(MeasureSpec.makeMeasureSpec(cellWidthHint, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellContainerHeight + marginUsedTop + marginUsedBottom,
							MeasureSpec.UNSPECIFIED));

			// 自定义区域高度
			cellContainerHeight = Math.max(cellContainerHeight,
					_customForegroundViewContainer.getMeasuredHeight() - marginUsedTop - marginUsedBottom);
		}

		// 内嵌视图左右区域所占宽度
		int usedWidthOfEmbededViewLeft = 0;
		int usedWidthOfEmbededViewRight = 0;

		// 内嵌左侧视图
		if (_embededViewLeftContainer.getVisibility() != GONE) {
			// Embedded containers are measured at natural size. Their height can raise the content
			// height, and their width plus widgetSpace comes off the label area.
			_embededViewLeftContainer.measure(MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));
			cellContainerHeight = Math.max(cellContainerHeight, _embededViewLeftContainer.getMeasuredHeight());

			usedWidthOfEmbededViewLeft = _embededViewLeftContainer.getMeasuredWidth() + widgetSpace;
		}

		// 内嵌右侧视图
		if (_embededViewRightContainer.getVisibility() != GONE) {
			_embededViewRightContainer.measure(MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));
			cellContainerHeight = Math.max(cellContainerHeight, _embededViewRightContainer.getMeasuredHeight());

			usedWidthOfEmbededViewRight = _embededViewRightContainer.getMeasuredWidth() + widgetSpace;
		}

		// 浮动左侧视图
		if (_floatingViewLeftContainer.getVisibility() != GONE) {
			// Floating containers can only raise the height and take no width.
			_floatingViewLeftContainer.measure(MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));
			cellContainerHeight = Math.max(cellContainerHeight, _floatingViewLeftContainer.getMeasuredHeight());
		}

		// 浮动右侧视图
		if (_floatingViewRightContainer.getVisibility() != GONE) {
			_floatingViewRightContainer.measure(MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));
			cellContainerHeight = Math.max(cellContainerHeight, _floatingViewRightContainer.getMeasuredHeight());

		}

		// 自定义中心区域高度
		if (_customContentViewContainer.getVisibility() != GONE && _customContentView != null) {
			// The content view is measured twice. First it gets an exact width, the space between
			// the embedded containers, with free height to find its natural height. Then the
			// container and the view are fixed to that width and the final content height.
			_customContentView.measure(MeasureSpec.makeMeasureSpec(cellContainerWidth
					- usedWidthOfEmbededViewLeft - usedWidthOfEmbededViewRight,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellContainerHeight,
					MeasureSpec.UNSPECIFIED));
			cellContainerHeight = Math.max(cellContainerHeight, _customContentView.getMeasuredHeight());

			_customContentViewContainer.measure(MeasureSpec.makeMeasureSpec(_customContentView.getMeasuredWidth(),
					MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellContainerHeight, MeasureSpec.EXACTLY));

			_customContentView.measure(MeasureSpec.makeMeasureSpec(_customContentView.getMeasuredWidth(),
					MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellContainerHeight, MeasureSpec.EXACTLY));
		}

		// 所占图标视图宽度
		int usedWidthOfIcon = 0;

		// 图标视图
		if (_iconViewContainer.getVisibility() != GONE) {
			// Exact when both icon dimensions are positive, otherwise natural size. The icon's
			// width plus widgetSpace comes off the label width.
			if (_iconSize.width > 0 && _iconSize.height > 0) {
				_iconViewContainer.measure(MeasureSpec.makeMeasureSpec(_iconSize.width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(_iconSize.height, MeasureSpec.EXACTLY));
			} else {
				_iconViewContainer.measure(MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));
			}
			cellContainerHeight = Math.max(cellContainerHeight, _iconViewContainer.getMeasuredHeight());

			usedWidthOfIcon += _iconViewContainer.getMeasuredWidth() + widgetSpace;
		}

		// 所占右箭头宽度
		int usedWidthOfAccessory = 0;

		// 右箭头
		if (_accessoryViewContainer.getVisibility() != GONE) {
			// Measured at natural size. Its width plus widgetSpace comes off the label width, as
			// with the icon.
			_accessoryViewContainer.measure(MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));
			cellContainerHeight = Math.max(cellContainerHeight, _accessoryViewContainer.getMeasuredHeight());

			usedWidthOfAccessory += _accessoryViewContainer.getMeasuredWidth() + widgetSpace;
		}

		// 中间标签显示区域宽度
		int centerWidth = cellContainerWidth - usedWidthOfEmbededViewLeft - usedWidthOfEmbededViewRight
				- usedWidthOfIcon - usedWidthOfAccessory;

		// 中间标签总高度
		int usedHeightOfLabel = widgetSpace;

		// 主标签视图
		if (_centerMainLabelContainer.getVisibility() != GONE) {
			// Labels get exactly the width left after the embedded containers, icon and accessory.
			// For example, 304 − (48+8) − (20+8) = 220. Their summed height starts from one
			// widgetSpace gap.
			_centerMainLabelContainer.measure(
					MeasureSpec.makeMeasureSpec(centerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));

			usedHeightOfLabel += _centerMainLabelContainer.getMeasuredHeight();
		}

		// 次要标签视图
		if (_centerSubLabelContainer.getVisibility() != GONE) {
			_centerSubLabelContainer.measure(
					MeasureSpec.makeMeasureSpec(centerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.UNSPECIFIED));

			usedHeightOfLabel += _centerSubLabelContainer.getMeasuredHeight();
		}

		// Measured height is the content height plus the used vertical margins, but never below
		// minHeight. For example, labels 8+20+16 = 44 plus margins 8+8 gives 60, and against
		// minHeight 60 the result is 60.
		cellContainerHeight = Math.max(cellContainerHeight, usedHeightOfLabel);

		// 本身结果尺寸
		setMeasuredDimension(cellWidthHint, Math.max(cellContainerHeight + marginUsedTop + marginUsedBottom,
				minHeight));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Repeats the margin sums from onMeasure, but sizes the content box from the real bounds
		// (selfWidth, selfHeight) rather than the hints.
		int minHeight = Math.max(cellHeightHint, _minimumHeight);

		// 用户自定义外间距优先
		EvMargin cellMarginTmp = _cellMarginOverride != null ? _cellMarginOverride
				: cellMargin;

		int marginUsedLeft = cellMarginTmp.left + _contentLayoutMargin.left;
		int marginUsedTop = cellMarginTmp.top + _contentLayoutMargin.top;
		int marginUsedRight = cellMarginTmp.right + _contentLayoutMargin.right;
		int marginUsedBottom = cellMarginTmp.bottom + _contentLayoutMargin.bottom;

		// 上下左右最大尺寸
		int expandViewWidthMax = cellWidthHint - cellMarginTmp.left - cellMarginTmp.right;
		int expandViewHeightMax = minHeight - cellMarginTmp.top - cellMarginTmp.bottom;

		int widgetSpace = EvStyleCommon.defaultStyle().widgetSpace;

		int selfWidth = right - left;
		int selfHeight = bottom - top;

		// 准备上下左右扩展视图
		if (_editMode != EditMode.None && _editMode != EditMode.DeleteDisabled) {
			// 隐藏
			if (_expandViewLeft != null) {
				// In Delete mode each expand view is laid out fully above and to the left of the
				// cell at its last size. With setClipChildren(true) from init it is not drawn, and
				// it adds nothing to the used margins.
				_expandViewLeft.layout(-_expandViewLeft.getWidth(), -_expandViewLeft.getHeight(), 0, 0);
			}

			if (_expandViewTop != null) {
				_expandViewTop.layout(-_expandViewTop.getWidth(), -_expandViewTop.getHeight(), 0, 0);
			}

			if (_expandViewRight != null) {
				_expandViewRight.layout(-_expandViewRight.getWidth(), -_expandViewRight.getHeight(), 0, 0);
			}

			if (_expandViewBottom != null) {
				_expandViewBottom.layout(-_expandViewBottom.getWidth(), -_expandViewBottom.getHeight(), 0, 0);
			}
		} else {
			// Each expand view is measured again with the specs onMeasure used. All four align
			// against this same unreduced cell rectangle through EvUIKit.calcAlign, and only the
			// used margins accumulate.
			_onLayoutRectCache.set(0, 0, selfWidth, selfHeight);
			if (_expandViewLeft != null && _expandViewLeft.getVisibility() == VISIBLE) {
				_expandViewLeft.measure(MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				_onLayoutSizeCache.set(_expandViewLeft.getMeasuredWidth(),
						_expandViewLeft.getMeasuredHeight());

				Rect rect = EvUIKit.calcAlign(EvAlign.LeftInner, _onLayoutRectCache, _onLayoutSizeCache,
						_expandViewMargin);
				_expandViewLeft.layout(rect.left, rect.top, rect.right, rect.bottom);

				marginUsedLeft += _expandViewMargin.left + _expandViewLeft.getMeasuredWidth();
			}

			if (_expandViewTop != null && _expandViewTop.getVisibility() == VISIBLE) {
				_expandViewTop.measure(
						MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				_onLayoutSizeCache.set(_expandViewTop.getMeasuredWidth(), _expandViewTop.getMeasuredHeight());

				Rect rect = EvUIKit.calcAlign(EvAlign.TopInner, _onLayoutRectCache, _onLayoutSizeCache,
						_expandViewMargin);
				_expandViewTop.layout(rect.left, rect.top, rect.right, rect.bottom);

				marginUsedTop += _expandViewMargin.top + _expandViewTop.getMeasuredHeight();
			}

			if (_expandViewRight != null && _expandViewRight.getVisibility() == VISIBLE) {
				_expandViewRight.measure(MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				_onLayoutSizeCache.set(_expandViewRight.getMeasuredWidth(), _expandViewRight.getMeasuredHeight());

				Rect rect = EvUIKit.calcAlign(EvAlign.RightInner, _onLayoutRectCache, _onLayoutSizeCache,
						_expandViewMargin);
				_expandViewRight.layout(rect.left, rect.top, rect.right, rect.bottom);

				marginUsedRight += _expandViewMargin.right + _expandViewRight.getMeasuredWidth();
			}

			if (_expandViewBottom != null && _expandViewBottom.getVisibility() == VISIBLE) {
				_expandViewBottom.measure(
						MeasureSpec.makeMeasureSpec(expandViewWidthMax, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(expandViewHeightMax, MeasureSpec.UNSPECIFIED));
				_onLayoutSizeCache.set(_expandViewBottom.getMeasuredWidth(),
						_expandViewBottom.getMeasuredHeight());

				Rect rect = EvUIKit.calcAlign(EvAlign.BottomInner, _onLayoutRectCache, _onLayoutSizeCache,
						_expandViewMargin);
				_expandViewBottom.layout(rect.left, rect.top, rect.right, rect.bottom);

				marginUsedBottom += _expandViewMargin.bottom + _expandViewBottom.getMeasuredHeight();
			}
		}

		// 背景区域按默认边距布局
		_cellBackgroundView.measure(MeasureSpec.makeMeasureSpec(selfWidth - cellMarginTmp.left
				- cellMarginTmp.right, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(selfHeight - cellMarginTmp.top
						- cellMarginTmp.bottom, MeasureSpec.EXACTLY));
		// The selection background fills the cell inside the outer cell margin only. The content
		// margin and expand views do not shrink it. For example, a 320×60 cell with margin 4 gets
		// a toggle from (4,4) to (316,56).
		_cellBackgroundView.layout(cellMarginTmp.left, cellMarginTmp.top, selfWidth - cellMarginTmp.right,
				selfHeight - cellMarginTmp.bottom);

		// 自定义背景视图
		if (_customBackgroundViewContainer.getVisibility() != GONE) {
			// Custom background and foreground always cover the whole cell and ignore every
			// margin.
			_customBackgroundViewContainer.measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY));
			_customBackgroundViewContainer.layout(0, 0, selfWidth, selfHeight);
		}

		// 自定义前景视图
		if (_customForegroundViewContainer.getVisibility() != GONE) {
			_customForegroundViewContainer.measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY));
			_customForegroundViewContainer.layout(0, 0, selfWidth, selfHeight);
		}

		// 最内容区域尺寸
		int cellContainerWidth = selfWidth - marginUsedLeft - marginUsedRight;
		// Content box after the margins and expand views. Unlike onMeasure, it is not clamped at 0
		// here.
		int cellContainerHeight = selfHeight - marginUsedTop - marginUsedBottom;

		// 浮动左侧视图
		if (_floatingViewLeftContainer.getVisibility() != GONE) {
			_floatingViewLeftContainer.measure(
					MeasureSpec.makeMeasureSpec(cellContainerWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cellContainerHeight, MeasureSpec.AT_MOST));

			// Centred vertically in the content box using integer division. For example, box
			// height 44 and view height 30 give a top of marginUsedTop + 7. A view taller than the
			// box gets a negative offset.
			int tmpTop = marginUsedTop
					+ (cellContainerHeight - _floatingViewLeftContainer.getMeasuredHeight()) / 2;
			_floatingViewLeftContainer.layout(marginUsedLeft, tmpTop, marginUsedLeft
					+ _floatingViewLeftContainer.getMeasuredWidth(), tmpTop
					+ _floatingViewLeftContainer.getMeasuredHeight());
		}

		// 浮动右侧视图
		if (_floatingViewRightContainer.getVisibility() != GONE) {
			_floatingViewRightContainer.measure(
					MeasureSpec.makeMeasureSpec(cellContainerWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cellContainerHeight, MeasureSpec.AT_MOST));

			int tmpTop = marginUsedTop
					+ (cellContainerHeight - _floatingViewRightContainer.getMeasuredHeight()) / 2;
			// Pinned to the content box's right edge. It takes no width, so it draws over the
			// accessory and labels, which is where the Delete mode confirm button appears.
			_floatingViewRightContainer.layout(selfWidth - marginUsedRight
					- _floatingViewRightContainer.getMeasuredWidth(), tmpTop, selfWidth - marginUsedRight,
					tmpTop + _floatingViewRightContainer.getMeasuredHeight());
		}

		// 内嵌视图左右区域所占宽度
		int usedWidthOfEmbededViewLeft = 0;
		int usedWidthOfEmbededViewRight = 0;

		// 内嵌左侧视图
		if (_embededViewLeftContainer.getVisibility() != GONE) {
			// Embedded containers are measured again here with AT_MOST limits from the actual box,
			// which replaces onMeasure's natural-size result. The left one then pushes the content
			// start right by its width plus widgetSpace.
			_embededViewLeftContainer.measure(
					MeasureSpec.makeMeasureSpec(cellContainerWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cellContainerHeight, MeasureSpec.AT_MOST));

			int tmpTop = marginUsedTop
					+ (cellContainerHeight - _embededViewLeftContainer.getMeasuredHeight()) / 2;
			_embededViewLeftContainer.layout(marginUsedLeft, tmpTop, marginUsedLeft
					+ _embededViewLeftContainer.getMeasuredWidth(), tmpTop
					+ _embededViewLeftContainer.getMeasuredHeight());

			usedWidthOfEmbededViewLeft += _embededViewLeftContainer.getMeasuredWidth() + widgetSpace;
		}

		// 内嵌右侧视图
		if (_embededViewRightContainer.getVisibility() != GONE) {
			_embededViewRightContainer.measure(
					MeasureSpec.makeMeasureSpec(cellContainerWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cellContainerHeight, MeasureSpec.AT_MOST));

			int tmpTop = marginUsedTop
					+ (cellContainerHeight - _embededViewRightContainer.getMeasuredHeight()) / 2;
			_embededViewRightContainer.layout(selfWidth - marginUsedRight
					- _embededViewRightContainer.getMeasuredWidth(), tmpTop, selfWidth - marginUsedRight,
					tmpTop + _embededViewRightContainer.getMeasuredHeight());

			usedWidthOfEmbededViewRight += _embededViewRightContainer.getMeasuredWidth() + widgetSpace;
		}

		// 自定中心义视图
		int contentLeft = marginUsedLeft + usedWidthOfEmbededViewLeft;
		// Content area between the embedded containers. For example, left 30 and right 0 with a
		// 304 box give a width of 304 − (30+8) = 266, starting at marginUsedLeft + 38.
		int contentTop = marginUsedTop;
		int contentWidth = cellContainerWidth - usedWidthOfEmbededViewLeft - usedWidthOfEmbededViewRight;
		int contentHeight = cellContainerHeight;

		// 自定义中心义视图
		if (_customContentViewContainer.getVisibility() != GONE && _customContentView != null) {
			// Container and view both take the content area exactly. The view sits at the
			// container's origin, and the icon, accessory and labels are still laid out over the
			// same area.
			_customContentViewContainer.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
			_customContentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

			_customContentViewContainer.layout(contentLeft,  contentTop,contentLeft + contentWidth,contentTop + contentHeight );
			_customContentView.layout(0, 0, contentWidth, contentHeight );
			
			
		}

		// 所占图标视图宽度
		int usedWidthOfIcon = 0;

		// 图标视图
		if (_iconViewContainer.getVisibility() != GONE) {
			// Uses the icon size from onMeasure without measuring again and centres it vertically
			// at the content start.
			int tmpTop = contentTop + (contentHeight - _iconViewContainer.getMeasuredHeight()) / 2;
			_iconViewContainer.layout(contentLeft, tmpTop, contentLeft + _iconViewContainer.getMeasuredWidth(),
					tmpTop + _iconViewContainer.getMeasuredHeight());

			usedWidthOfIcon += _iconViewContainer.getMeasuredWidth() + widgetSpace;
		}

		// 所占右箭头宽度
		int usedWidthOfAccessory = 0;

		// 右箭头
		if (_accessoryViewContainer.getVisibility() != GONE) {
			// Right-aligned in the content area and centred vertically, using onMeasure's size.
			int tmpTop = contentTop + (contentHeight - _accessoryViewContainer.getMeasuredHeight()) / 2;
			_accessoryViewContainer.layout(
					contentLeft + contentWidth - _accessoryViewContainer.getMeasuredWidth(), tmpTop,
					contentLeft + contentWidth, tmpTop + _accessoryViewContainer.getMeasuredHeight());

			usedWidthOfAccessory += _accessoryViewContainer.getMeasuredWidth() + widgetSpace;
		}

		// Labels fill the area between the icon and the accessory, each of which also takes a
		// widgetSpace gap.
		int centerLeft = contentLeft + usedWidthOfIcon;
		int centerTop = contentTop;
		int centerWidth = contentWidth - usedWidthOfIcon - usedWidthOfAccessory;
		int centerHeight = contentHeight;

		// With both labels, the free height splits into three equal gaps. For example, 60 − 20 −
		// 16 = 24 gives gaps of 8: main at 8..28, sub at 36..52. A lone main label is centred. A
		// lone sub label uses a third: for 60 and 18 the gap is 14, so it sits at 28..46.
		int centerLabelGap = 0;
		if (_centerMainLabelContainer.getVisibility() != GONE) {
			if (_centerSubLabelContainer.getVisibility() != GONE) {
				centerLabelGap = (centerHeight - _centerMainLabelContainer.getMeasuredHeight() - _centerSubLabelContainer
						.getMeasuredHeight()) / 3;
			} else {
				centerLabelGap = (centerHeight - _centerMainLabelContainer.getMeasuredHeight()) / 2;
			}
		} else {
			if (_centerSubLabelContainer.getVisibility() != GONE) {
				centerLabelGap = (centerHeight - _centerSubLabelContainer.getMeasuredHeight()) / 3;
			}
		}

		// 主标签视图
		if (_centerMainLabelContainer.getVisibility() != GONE) {
			// The main label is placed one gap below the top of the centre area.
			_centerMainLabelContainer.layout(centerLeft, centerTop + centerLabelGap, centerLeft
					+ centerWidth, centerTop + centerLabelGap
					+ _centerMainLabelContainer.getMeasuredHeight());
		}

		// 次要标签视图
		if (_centerSubLabelContainer.getVisibility() != GONE) {
			// The sub label is placed one gap above the bottom of the centre area.
			_centerSubLabelContainer.layout(centerLeft, centerTop + centerHeight
					- centerLabelGap - _centerSubLabelContainer.getMeasuredHeight(), centerLeft
					+ centerWidth, centerTop + centerHeight - centerLabelGap);
		}
	}

	private void init(Context context) {
		// Children must exist before prepareResource styles them and before the setters below
		// touch them.
		prepareSubview(context);
		prepareResource(context);

		// Starts unselected through the silent path, so no click callback fires during
		// construction.
		setSelected(false, false);

		// The mode is forced to a different value so that editModeSet(None) really runs
		// _editModeSetupWithNone and hides the embedded and floating containers. The
		// DeleteDisabled reset it triggers does nothing.
		_editMode = EditMode.DeleteDisabled;
		editModeSet(EditMode.None);

		// Calling the expand setters with null only brings the foreground container to the front,
		// since nothing is attached yet.
		setExpandViewMargin(new EvMargin(EvStyleCommon.defaultStyle().widgetSpace));
		setExpandViewLeft(null);
		setExpandViewTop(null);
		setExpandViewRight(null);
		setExpandViewBottom(null);

		setContentMargin(new EvMargin(EvStyleCommon.defaultStyle().widgetSpace));
		// The default icon is 48 dp square, and masking stays on with the 10 dp default radius.
		setIconSize((int) (48.f * EvUIKit.getScreenDensity()));
		setIconViewReserveSpace(false);
		setIconMaskWithRoundedRect(true);

		// Clipping keeps the expand views parked off-screen in Delete mode, and anything outside
		// the bounds, from being drawn.
		setClipChildren(true);
	}

	private void prepareSubview(Context context) {
		// Children are added bottom to top: the selection toggle first, then the custom
		// background, icon, labels, accessory, content, embedded, floating, and the foreground
		// container last, on top.
		_cellBackgroundView = new _CellBackgroundView(context);
		addView(_cellBackgroundView);

		// Runs for each notifying checked change, such as a tap or setSelected(x, true). Any open
		// delete confirmation is closed first. In edit mode the toggle is unchecked silently and
		// the edit-mode click is reported. Otherwise the toggle keeps its new state and the cell
		// click is reported, so tapping a selected cell also deselects it.
		_cellBackgroundView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 编辑模式时点击单元格恢复其原始效果
				editModeResetState();

				if (_editMode != EditMode.None) {
					_cellBackgroundView.setChecked(false, false);
					if (_editModeOnClickCellListener != null) {
						_editModeOnClickCellListener.editModeOnClickCell(EvTableViewCell.this,
								cellSection, cellRow);
					}
				} else {
					if (_listenerOnCellClick != null) {
						_listenerOnCellClick.onCellClick(EvTableViewCell.this, cellSection, cellRow);
					}
				}
			}
		});

		// Reports handled only when a listener exists, so an unhandled long press is left to the
		// normal touch handling.
		_cellBackgroundView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean handled = false;

				if (_listenerOnCellLongPress != null) {
					_listenerOnCellLongPress.onCellLongPress(EvTableViewCell.this, cellSection, cellRow);
					handled = true;
				}

				return handled;
			}
		});

		_customBackgroundViewContainer = new FrameLayout(context);
		addView(_customBackgroundViewContainer);
		_customBackgroundViewContainer.setPadding(0, 0, 0, 0);

		_iconViewContainer = new FrameLayout(context);
		addView(_iconViewContainer);
		_iconViewContainer.setPadding(0, 0, 0, 0);

		// The platform icon sits centred in its container, and its image is its background
		// drawable, which updateItemVisibility checks.
		_iconView = new IconView(context);
		_iconViewContainer.addView(_iconView);
		((FrameLayout.LayoutParams) _iconView.getLayoutParams()).gravity = Gravity.CENTER;

		_centerMainLabelContainer = new FrameLayout(context);
		addView(_centerMainLabelContainer);
		_centerMainLabelContainer.setPadding(0, 0, 0, 0);

		// The main label is centred vertically in its container and cut off with an ellipsis at
		// the end.
		_centerMainLabel = new TextView(context);
		_centerMainLabelContainer.addView(_centerMainLabel);
		((FrameLayout.LayoutParams) _centerMainLabel.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		_centerMainLabel.setEllipsize(TextUtils.TruncateAt.END);
		_centerMainLabel.setCompoundDrawablePadding(0);

		_centerSubLabelContainer = new FrameLayout(context);
		addView(_centerSubLabelContainer);
		_centerSubLabelContainer.setPadding(0, 0, 0, 0);

		// The sub label is set up like the main label.
		_centerSubLabel = new TextView(context);
		_centerSubLabelContainer.addView(_centerSubLabel);
		((FrameLayout.LayoutParams) _centerSubLabel.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		_centerSubLabel.setEllipsize(TextUtils.TruncateAt.END);
		_centerSubLabel.setCompoundDrawablePadding(0);

		_accessoryViewContainer = new FrameLayout(context);
		addView(_accessoryViewContainer);
		_accessoryViewContainer.setPadding(0, 0, 0, 0);

		// The platform accessory uses the very small text size from the default style and is
		// centred in its container.
		_accessoryView = new EvButton(getContext());
		_accessoryView.setAutoSetIconFromCompoundDrawable(false);
		_accessoryViewContainer.addView(_accessoryView);
		((FrameLayout.LayoutParams) _accessoryView.getLayoutParams()).gravity = Gravity.CENTER;
		_accessoryView.setTextSize(EvStyleCommon.defaultStyle().textSizeVerySmall);

		_customContentViewContainer = new FrameLayout(context);
		addView(_customContentViewContainer);
		_customContentViewContainer.setPadding(0, 0, 0, 0);

		_embededViewLeftContainer = new FrameLayout(context);
		addView(_embededViewLeftContainer);
		_embededViewLeftContainer.setPadding(0, 0, 0, 0);

		_embededViewRightContainer = new FrameLayout(context);
		addView(_embededViewRightContainer);
		_embededViewRightContainer.setPadding(0, 0, 0, 0);

		_floatingViewLeftContainer = new FrameLayout(context);
		addView(_floatingViewLeftContainer);
		_floatingViewLeftContainer.setPadding(0, 0, 0, 0);

		_floatingViewRightContainer = new FrameLayout(context);
		addView(_floatingViewRightContainer);
		_floatingViewRightContainer.setPadding(0, 0, 0, 0);

		_customForegroundViewContainer = new FrameLayout(context);
		addView(_customForegroundViewContainer);
		_customForegroundViewContainer.setPadding(0, 0, 0, 0);
	}

	private void prepareResource(Context context) {
		// The icon and accessory do not take clicks, so taps on them reach the cell's background
		// toggle. The default colours are opaque black for the main text and light grey for the
		// sub text.
		_iconView.setClickable(false);
		_iconView.setBackgroundDrawable(null);

		_centerMainLabel.setTextColor(0xFF000000);
		_centerMainLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);

		_centerSubLabel.setTextColor(0xFFCCCCCC);
		_centerSubLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);

		_accessoryView.setBackgroundDrawable(null);
		_accessoryView.setClickable(false);
	}

	/**
	 * Runs at the start of every onMeasure. The icon container shows when there is an icon image,
	 * reserved space or a custom icon. Each label container shows when its TextView has text or a
	 * custom view is set.
	 */
	private void updateItemVisibility() {
		// 如果可以显示自动隐藏
		if (_iconView.getBackground() != null || _iconViewReserveSpace || _iconViewCustom != null) {
			_iconViewContainer.setVisibility(View.VISIBLE);
		} else if (_iconViewAutoHide) {
			_iconViewContainer.setVisibility(View.GONE);
		}

		if (_centerMainLabel.getText().length() == 0 && _centerMainLabelCustom == null) {
			_centerMainLabelContainer.setVisibility(View.GONE);
		} else {
			_centerMainLabelContainer.setVisibility(View.VISIBLE);
		}

		if (_centerSubLabel.getText().length() == 0 && _centerSubLabelCustom == null) {
			_centerSubLabelContainer.setVisibility(View.GONE);
		} else {
			_centerSubLabelContainer.setVisibility(View.VISIBLE);
		}
	}

	/***********************************************************************************************
	 * 
	 * 编辑模式实现
	 * 
	 **********************************************************************************************/

	/**
	 * 编辑模式类型
	 * */
	protected static enum EditMode {
		/**
		 * 无编辑
		 * */
		None,

		/**
		 * 可编辑删除
		 * */
		Delete,

		/**
		 * 可编辑删除但删除按钮禁用
		 * */
		DeleteDisabled
	}

	/**
	 * Duration in milliseconds of the delete button's rotation and the confirm button's slide-in.
	 */
	private static final long _EDIT_MODE_ANI_DURATION = 200L;

	/**
	 * init forces this through DeleteDisabled to None. In Delete mode it also hides the expand
	 * views and redirects taps to the edit-mode listener.
	 */
	private EditMode _editMode = EditMode.None;

	/**
	 * 编辑模式点击单元格监听器
	 * */
	interface EditModeOnClickCellListener {
		/**
		 * 编辑模式点击单元格
		 * 
		 * @param cell
		 *            单元格
		 * @param section
		 *            单元格所在段ID
		 * @param row
		 *            单元格所在行ID
		 * */
		void editModeOnClickCell(EvTableViewCell cell, int section, int row);
	}

	/**
	 * Fired by taps on the cell while in edit mode, and by the first tap on the delete button.
	 */
	private EditModeOnClickCellListener _editModeOnClickCellListener = null;

	/**
	 * 编辑模式删除确认监听器
	 * */
	interface EditModeOnConfirmDeleteListener {
		/**
		 * 编辑模式确认删除单元格
		 * 
		 * @param cell
		 *            单元格
		 * @param section
		 *            单元格所在段ID
		 * @param row
		 *            单元格所在行ID
		 * */
		void editModeOnConfirmDelete(EvTableViewCell cell, int section, int row);
	}

	private EditModeOnConfirmDeleteListener _editModeOnConfirmDeleteListener = null;

	/**
	 * Read only when Delete mode is set up, so new images apply the next time the mode changes to
	 * Delete.
	 */
	private Drawable _editModeDeleteImage = null;
	private Drawable _editModeDeleteConfirmImage = null;
	/**
	 * In Delete mode, view 1 is the delete button in the embedded left container and view 2 is the
	 * confirm button in the floating right container. Both are null in the other modes.
	 */
	private View _editModeView1 = null;
	private View _editModeView2 = null;

	/**
	 * 设置编辑模式
	 * 
	 * @param mode
	 *            编辑模式
	 * */
	protected void editModeSet(EditMode mode) {
		// Setting the current mode again does nothing. Otherwise the old mode's transient state,
		// such as an open confirmation, is undone before the new mode builds its controls.
		if (_editMode != mode) {
			// 回复原始状态
			editModeResetState();

			_editMode = mode;
			switch (_editMode) {
			case None:
				_editModeSetupWithNone();
				break;
			case Delete:
				_editModeSetupWithDelete();
				break;
			case DeleteDisabled:
				_editModeSetupWithDeleteDisabled();
				break;
			default:
				EvLog.assertMsg(getClass().getSimpleName(), "should not go here");
				break;
			}
		}
	}

	protected EditMode editModeGet() {
		return _editMode;
	}

	/**
	 * Only Delete mode has state to undo: the rotated delete button and the shown confirm button.
	 */
	protected void editModeResetState() {
		switch (_editMode) {
		case None:
			break;
		case Delete:
			_editModeResetStateOfDelete();
			break;
		case DeleteDisabled:
			_editModeResetStateOfDeleteDisabled();
			break;
		default:
			EvLog.assertMsg(getClass().getSimpleName(), "should not go here");
			break;
		}
	}

	void editModeSetOnClickCellListener(EditModeOnClickCellListener listener) {
		_editModeOnClickCellListener = listener;
	}

	/**
	 * Lets subclasses report an edit-mode tap with the cell's current section and row.
	 */
	protected void editModeNotifyClickCell() {
		if (_editModeOnClickCellListener != null) {
			_editModeOnClickCellListener.editModeOnClickCell(this, section(), row());
		}
	}

	void editModeSetOnConfirmDeleteListener(EditModeOnConfirmDeleteListener listener) {
		_editModeOnConfirmDeleteListener = listener;
	}

	/**
	 * Lets subclasses report a confirmed delete the same way the confirm button does.
	 */
	protected void editModeNotifyConfirmDelete() {
		if (_editModeOnConfirmDeleteListener != null) {
			_editModeOnConfirmDeleteListener.editModeOnConfirmDelete(this, section(), row());
		}
	}

	void editModeSetDeleteImage(Drawable deleteImage, Drawable deleteConfirmImage) {
		_editModeDeleteImage = deleteImage;
		_editModeDeleteConfirmImage = deleteConfirmImage;
	}

	/**
	 * Stops any animation, including a held rotation, and forgets both edit buttons. All four side
	 * containers are then emptied and set GONE, which also removes views a subclass put there.
	 */
	private void _editModeSetupWithNone() {
		if (_editModeView1 != null) {
			_editModeView1.clearAnimation();
			_editModeView1 = null;
		}

		if (_editModeView2 != null) {
			_editModeView2.clearAnimation();
			_editModeView2 = null;
		}

		_floatingViewLeftContainer.removeAllViews();
		_floatingViewLeftContainer.setVisibility(GONE);

		_floatingViewRightContainer.removeAllViews();
		_floatingViewRightContainer.setVisibility(GONE);

		_embededViewLeftContainer.removeAllViews();
		_embededViewLeftContainer.setVisibility(GONE);

		_embededViewRightContainer.removeAllViews();
		_embededViewRightContainer.setVisibility(GONE);
	}

	/**
	 * Starts from a clean None state. The embedded left container takes label width for the delete
	 * button, and the floating right container overlays the confirm button.
	 */
	private void _editModeSetupWithDelete() {
		_editModeSetupWithNone();

		_embededViewLeftContainer.setVisibility(VISIBLE);
		_floatingViewRightContainer.setVisibility(VISIBLE);

		EvButton viewLeft = new EvButton(getContext());
		_editModeView1 = viewLeft;
		_embededViewLeftContainer.addView(viewLeft, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Event
		viewLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap, with confirm hidden, rotates the delete button to 90° and holds
				// it with fill-after. It then slides in the confirm button and reports an
				// edit-mode click. The next tap takes the reset path and hides confirm again.
				if (_editModeView2.getVisibility() == GONE) {
					EvBasicAnimation ani = new EvBasicAnimation();
					ani.setViewToAnimate(_editModeView1);
					ani.rotateZTo = 90.0f;
					ani.setDuration(_EDIT_MODE_ANI_DURATION);
					ani.getSysAnimation().setFillAfter(true);
					ani.startAnimation();

					ani = new EvBasicAnimation();
					ani.setViewToAnimate(_editModeView2);
					_editModeView2.setVisibility(VISIBLE);
					ani.translateXFrom = 1.0f;
					ani.setDuration(_EDIT_MODE_ANI_DURATION);
					ani.startAnimation();

					if (_editModeOnClickCellListener != null) {
						_editModeOnClickCellListener.editModeOnClickCell(EvTableViewCell.this,
								cellSection, cellRow);
					}
				} else {
					_editModeResetStateOfDelete();
				}
			}
		});

		// Display
		viewLeft.setBackgroundDrawable(_editModeDeleteImage);
		// The delete image becomes the button background, with no padding, so the image sets its
		// size.
		viewLeft.setCompoundDrawablePadding(0);
		viewLeft.setPadding(0, 0, 0, 0);

		// The same local now builds the confirm button in the floating right container.
		viewLeft = new EvButton(getContext());
		_editModeView2 = viewLeft;
		_floatingViewRightContainer.addView(viewLeft, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Event
		viewLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming only notifies the listener. Removing the row is left to whoever
				// receives it.
				if (_editModeOnConfirmDeleteListener != null) {
					_editModeOnConfirmDeleteListener.editModeOnConfirmDelete(EvTableViewCell.this,
							cellSection, cellRow);
				}
			}
		});

		// Display
		viewLeft.setVisibility(GONE);
		// Hidden until the delete button is tapped. It shows white text taken from the framework's
		// string resources.
		viewLeft.setBackgroundDrawable(_editModeDeleteConfirmImage);
		viewLeft.setTextColor(0xFFFFFFFF);
		viewLeft.setText(getContext().getResources().getString(R.string.ev_framework_delete));
	}

	/**
	 * clearAnimation drops the held rotation, and the confirm button is hidden. It runs on mode
	 * changes, on cell taps in edit mode, and on the second tap of the delete button.
	 */
	private void _editModeResetStateOfDelete() {
		if (_editModeView1 != null) {
			_editModeView1.clearAnimation();
		}
		if (_editModeView2 != null) {
			_editModeView2.setVisibility(GONE);
		}
	}

	/**
	 * Both containers are INVISIBLE but empty. Layout skips only GONE children, so an empty
	 * embedded left container still shifts the labels right by widgetSpace. Expand views stay
	 * visible in this mode.
	 */
	private void _editModeSetupWithDeleteDisabled() {
		_editModeSetupWithNone();

		_embededViewLeftContainer.setVisibility(INVISIBLE);
		_floatingViewRightContainer.setVisibility(INVISIBLE);
	}

	/**
	 * DeleteDisabled builds no buttons, so there is nothing to undo.
	 */
	private void _editModeResetStateOfDeleteDisabled() {
	}

}
