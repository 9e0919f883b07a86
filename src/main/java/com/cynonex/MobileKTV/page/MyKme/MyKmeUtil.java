package com.cynonex.MobileKTV.page.MyKme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Holds constants and tile backgrounds for MyKmePage. The three request codes must stay distinct,
 * because one result listener routes on them. IMAGE_FILE_NAME ties the camera capture to the crop
 * step. The order of selectIconItems fixes the dialog indices: 0 is gallery and 1 is camera.
 */
public class MyKmeUtil {

	// //////////// 图片相关常量 ////////////
	// 从图库选择图片的请求码
	public static final int IMAGE_REQUEST_CODE = 0x0000ff01;
	// 获取拍照获取的结果
	public static final int CAMERA_REQUEST_CODE = 0x0000ff02;
	// 确定选择头像
	public static final int CROP_IMAGE_REQUEST_CODE = 0x0000ff03;
	// 图片名称
	public static final String IMAGE_FILE_NAME = "memberIcon.jpg";
	// 头像的弹出框内容
	public static String[] selectIconItems = { "选择本地图片", "拍照" };

	// 会员头像圆角半径
	public static final int ICON_ROUND_RADIAN = 4;

	// /////////// 按钮背景 //////////////////
	/**
	 * @brief 获取云录音选择框的背景
	 * @return Drawable
	 */
	public static StateListDrawable getStateListDrawableForCloud() {

		// Each tile has its own normal and pressed colors over a shared grey for disabled.
		int colorNormal = Color.rgb(0xf4, 0x7b, 0x2a);
		int colorHighlight = Color.rgb(0xd7, 0x60, 0x11);
		int colorDisable = Color.rgb(0x80, 0x80, 0x80);

		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first entry whose state set matches, so the unchecked
		// entries, split by enabled and pressed, come before the checked one.
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
				-android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
		sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
				new ColorDrawable(colorDisable));

		// A checked, enabled tile shows the pressed color.
		sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
				new ColorDrawable(colorHighlight));

		return sld;
	}

	/**
	 * @brief 获取本地录音选择框的背景
	 * @return Drawable
	 */
	public static StateListDrawable getStateListDrawableForLocal() {

		int colorNormal = Color.rgb(0xf4, 0xcc, 0x11);
		int colorHighlight = Color.rgb(0xdc, 0xb7, 0x09);
		int colorDisable = Color.rgb(0x80, 0x80, 0x80);

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
				-android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
		sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
				new ColorDrawable(colorDisable));

		sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
				new ColorDrawable(colorHighlight));

		return sld;
	}

	/**
	 * @brief 获取收藏选择框的背景
	 * @return Drawable
	 */
	public static StateListDrawable getStateListDrawableForCollection() {

		int colorNormal = Color.rgb(0x64, 0xc5, 0xef);
		int colorHighlight = Color.rgb(0x50, 0xac, 0xd4);
		int colorDisable = Color.rgb(0x80, 0x80, 0x80);

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
				-android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
		sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
		sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
				new ColorDrawable(colorDisable));

		sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
				new ColorDrawable(colorHighlight));

		return sld;
	}

}
