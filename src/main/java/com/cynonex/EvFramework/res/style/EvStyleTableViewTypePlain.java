/*
 * Sets up the plain table look: zero cell background margin, no gap between sections and the plain
 * cell background images, applied after the base table defaults. Copying is left to the table
 * style.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

/**
 * <b>UITableViewTypePlain默认样式对象</b><br/>
 * <p/>
 * 所属控件： <br/>
 * {@link com.cynonex.EvFramework.EvUIKit.EvUITableView EvUITableView}
 * <p/>
 */

public class EvStyleTableViewTypePlain extends EvStyleTableView {

	/**
	 * Shared default, kept apart from the grouped style's default and created on the first
	 * defaultStyle() call.
	 */
	private static EvStyleTableViewTypePlain _defaultStyle = null;

	/**
	 * 静态函数，返回EvUITableViewTypePlain的默认样式对象。
	 * 
	 * @return EvUITableViewTypePlain的默认样式对象。
	 */
	public static EvStyleTableViewTypePlain defaultStyle() {
		if (null == _defaultStyle) {
			_defaultStyle = new EvStyleTableViewTypePlain(EvAppContext.getAppContext());
		}

		return _defaultStyle;
	}

	public EvStyleTableViewTypePlain(Context context) {
		super(context);

		// 设置样式默认值
		this.setCellBackgroundMargin(EvMargin.Zero); // 单元格背景边框
		// setSectionGap stores this as 0, and the margin above is the shared EvMargin.Zero object,
		// not a new one.
		this.setSectionGap(0); // 新段距离

		// 单元格背景图片
		this.setCellBgTop(R.drawable.ev_style_tableview_plain_cell_bg_top); // 顶部
		this.setCellBgCenter(R.drawable.ev_style_tableview_plain_cell_bg_center); // 中部
		this.setCellBgBottom(R.drawable.ev_style_tableview_plain_cell_bg_bottom); // 底部
		this.setCellBgOne(R.drawable.ev_style_tableview_plain_cell_bg_one); // 只有一个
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
