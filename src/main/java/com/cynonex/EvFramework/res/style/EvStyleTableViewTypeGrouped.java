/*
 * Sets up the grouped table look. After the base table defaults run, it sets an inset cell
 * background margin, an equal section gap and the grouped cell background images. Copying is left
 * to the table style.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * <b>UITableViewTypeGrouped默认样式对象</b><br/>
 * <p/>
 * 所属控件： <br/>
 * {@link com.cynonex.EvFramework.EvUIKit.EvUITableView EvUITableView}
 * <p/>
 */
public class EvStyleTableViewTypeGrouped extends EvStyleTableView {

	/**
	 * A shared default kept apart from the plain and base table styles' defaults, created on first
	 * use.
	 */
	private static EvStyleTableViewTypeGrouped _defaultStyle = null;

	/**
	 * 静态函数，返回EvUITableViewTypeGrouped的默认样式对象。
	 * 
	 * @return EvUITableViewTypeGrouped的默认样式对象。
	 */
	public static EvStyleTableViewTypeGrouped defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleTableViewTypeGrouped(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	public EvStyleTableViewTypeGrouped(Context context) {
		super(context);

		// 设置样式默认值
		int space = (int) (8.0F * EvUIKit.getScreenDensity());
		// space is 8 scaled by density, so at density 2.0 it is 16; the margin becomes (16, 0, 16,
		// 0) and the section gap is 16.
		this.setCellBackgroundMargin(new EvMargin(space, 0, space, 0)); // 单元格背景边框
		this.setSectionGap(space); // 新段距离

		// 单元格背景图片
		this.setCellBgTop(R.drawable.ev_style_tableview_grouped_cell_bg_top); // 顶部
		this.setCellBgCenter(R.drawable.ev_style_tableview_grouped_cell_bg_center); // 中部
		this.setCellBgBottom(R.drawable.ev_style_tableview_grouped_cell_bg_bottom); // 底部
		this.setCellBgOne(R.drawable.ev_style_tableview_grouped_cell_bg_one); // 只有一个
	}

	/**
	 * 复制样式对象属性
	 */
	@Override
	public void copyFrom(EvStyle ref) {
		// 调用基类复制
		super.copyFrom(ref);

	}
}
