/*
 * Builds a horizontal list row from three side-by-side LinearLayout containers, for the icon, the
 * centre and the accessory. Each container holds a built-in view that a custom view can replace.
 * The centre container has weight 1, so it fills the width left by the other two, and its built-in
 * view stacks a main and a sub TextView. The image and text setters hide the built-in view when
 * given null, and every built-in part starts that way, so an empty cell shows nothing until
 * content is set. The custom-view setters detach any previous custom view and swap visibility
 * between it and the built-in view.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleCommon;

/**
 * 列表视图元素
 * 布局结构：
 * --------------------------------------------
 * |    |           CENTER         |         |
 * | ic | mainlabel     subLabel   |   acc   |
 * |    |                          |         |
 * --------------------------------------------
 */
public class EvListViewCell extends LinearLayout
{
	/**
	 * 图标视图容器，空间大小为固定，无weight
	 */
	private LinearLayout m_layoutIconView = null;
	
	/**
	 * 自定义图标视图
	 */
	private View m_iconViewCustom = null;
	
	/**
	 * 图标视图
	 */
	private Button m_iconView = null;
	
	/**
	 * 中心视图容器，控件大小为填充，weight为1
	 */
	private LinearLayout m_layoutCenterView = null;
	
	/**
	 * 自定义中心视图
	 */
	private View m_centerViewCustom = null;
	
	/**
	 * 中心视图
	 */
	private LinearLayout m_centerView = null;
	
	/**
	 * 中心视图主标签
	 */
	private TextView m_centerViewMainLabel = null;
	
	/**
	 * 中心视图辅助标签
	 */
	private TextView m_centerViewSubLabel = null;
	
	/**
	 * 访问视图容器
	 */
	private LinearLayout m_layoutAccessoryView = null;
	
	/**
	 * 自定义访问视图
	 */
	private View m_accessoryViewCustom = null;
	
	/**
	 * 访问视图
	 */
	private Button m_accessoryView = null;
	
	public EvListViewCell(Context context)
	{
		super(context);
		init(context);
	}

	public EvListViewCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * 设置自定义图标视图
	 * @param view
	 */
	public void setCustomIconView(View view)
	{
		// A custom icon hides the built-in button; passing null removes the custom view and makes
		// the button visible again, whether or not it has an image.
		if(m_iconViewCustom != null)
		{
			m_layoutIconView.removeView(m_iconViewCustom);
		}
		
		m_iconViewCustom = view;
		
		if(m_iconViewCustom == null)
		{
			m_iconView.setVisibility(View.VISIBLE);
		}
		else
		{
			m_iconView.setVisibility(View.GONE);
			m_layoutIconView.addView(m_iconViewCustom);
		}
	}
	
	/**
	 * 获取自定义图标视图
	 * @return
	 */
	public View getCustomIconView()
	{
		return m_iconViewCustom;
	}
	
	/**
	 * 获取图标视图
	 * @return
	 */
	public Button getIconView()
	{
		return m_iconView;
	}
	
	/**
	 * 设置图标视图的图片
	 * @param image
	 */
	public void setIconViewImage(Drawable image)
	{
		// The image is drawn as the button background; null hides the button, leaving the icon
		// container with only its margins.
		m_iconView.setBackgroundDrawable(image);
		m_iconView.setVisibility((image == null ? View.GONE : View.VISIBLE));
	}
	
	/**
	 * 设置自定义中央视图
	 * @param view
	 */
	public void setCustomCenterView(View view)
	{
		if(m_centerViewCustom != null)
		{
			m_layoutCenterView.removeView(m_centerViewCustom);
		}
		
		m_centerViewCustom = view;
		
		if(m_centerViewCustom == null)
		{
			m_centerView.setVisibility(View.VISIBLE);
		}
		else
		{
			m_centerView.setVisibility(View.GONE);
			// LayoutParams here resolves to LinearLayout.LayoutParams, inherited by this class,
			// which matches the LinearLayout container; the custom view spans the centre width and
			// wraps its height.
			m_layoutCenterView.addView(m_centerViewCustom, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * 获取自定义中央视图
	 * @return
	 */
	public View getCustomCenterView()
	{
		return m_centerViewCustom;
	}
	
	/**
	 * 获取中央视图
	 * @return
	 */
	public LinearLayout getCenterView()
	{
		return m_centerView;
	}
	
	/**
	 * 获取中央视图的主标签
	 * @return
	 */
	public TextView getCenterViewMainLabel()
	{
		return m_centerViewMainLabel;
	}
	
	/**
	 * 设置中央视图的主标签文字
	 * @param text
	 */
	public void setCenterViewMainLabelText(String text)
	{
		m_centerViewMainLabel.setText(text);
		// Null hides the label so it takes no line in the row; any non-null text makes it visible.
		m_centerViewMainLabel.setVisibility((text == null ? View.GONE : View.VISIBLE));
	}
	
	/**
	 * 获取中央视图的辅助标签
	 * @return
	 */
	public TextView getCenterViewSubLabel()
	{
		return m_centerViewSubLabel;
	}
	
	/**
	 * 设置中央视图的辅助标签文字
	 * @param text
	 */
	public void setCenterViewSubLabelText(String text)
	{
		m_centerViewSubLabel.setText(text);
		// Same rule as the main label: null hides the sub label, and any other text shows it.
		m_centerViewSubLabel.setVisibility((text == null ? View.GONE : View.VISIBLE));
	}
	
	/**
	 * 设置自定义访问视图
	 * @param view
	 */
	public void setCustomAccessoryView(View view)
	{
		if(m_accessoryViewCustom != null)
		{
			m_layoutAccessoryView.removeView(m_accessoryViewCustom);
		}
		
		m_accessoryViewCustom = view;
		
		if(m_accessoryViewCustom == null)
		{
			m_accessoryView.setVisibility(View.VISIBLE);
		}
		else
		{
			m_accessoryView.setVisibility(View.GONE);
			m_layoutAccessoryView.addView(m_accessoryViewCustom);
		}
	}
	
	/**
	 * 获取自定义访问视图
	 * @return
	 */
	public View getCustomAccessoryView()
	{
		return m_accessoryViewCustom;
	}
	
	/**
	 * 获取访问视图
	 * @return
	 */
	public Button getAccessoryView()
	{
		return m_accessoryView;
	}
	
	/**
	 * 设置访问视图的图标
	 * @param image
	 */
	public void setAccessoryViewIconImage(Drawable image)
	{
		m_accessoryView.setBackgroundDrawable(image);
		// Same rule as the icon: the image becomes the button background, and null hides the
		// button.
		m_accessoryView.setVisibility((image == null ? View.GONE : View.VISIBLE));
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context)
	{
		// Each container gets the same horizontal gap of 4 density-scaled pixels plus 1, truncated
		// to int: density 2.0 gives 9, and density 1.5 gives 7.
		setOrientation(LinearLayout.HORIZONTAL);
		
		//间隔
		int gap = (int)(4 * EvUIKit.getScreenDensity() + 1);
		
		//图标视图容器
		{
			m_layoutIconView = new LinearLayout(context);
			addView(m_layoutIconView);
			// addView without parameters gives the child default LinearLayout.LayoutParams, so
			// this cast holds, and the gravity and margins are edited in place before the first
			// layout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)m_layoutIconView.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(gap, 0, gap, 0);
			m_layoutIconView.setOrientation(LinearLayout.HORIZONTAL);
			
			m_iconView = new Button(context);
			m_layoutIconView.addView(m_iconView);
			// The built-in buttons and labels are made non-focusable so they do not take focus
			// away from the row.
			m_iconView.setFocusable(false);
			setIconViewImage(null);
		}
		
		//中央视图容器
		{
			m_layoutCenterView = new LinearLayout(context);
			addView(m_layoutCenterView);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)m_layoutCenterView.getLayoutParams();
			layoutParams.width = LayoutParams.FILL_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			// Weight 1, with the other two containers unweighted, gives this container all the
			// width left over.
			layoutParams.weight = 1.0f;
			layoutParams.gravity = Gravity.CENTER;;
			layoutParams.setMargins(gap, 0, gap, 0);
			m_layoutCenterView.setOrientation(LinearLayout.HORIZONTAL);
			
			m_centerView = new LinearLayout(context);
			m_centerView.setOrientation(LinearLayout.VERTICAL);
			m_layoutCenterView.addView(m_centerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			m_centerViewMainLabel = new TextView(context);
			m_centerView.addView(m_centerViewMainLabel, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// Text sizes come from the shared default style, with the sub label one size smaller
			// than the main label.
			m_centerViewMainLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
			m_centerViewMainLabel.setTextColor(0xffffffff);
			m_centerViewMainLabel.setFocusable(false);
			// Called with null so the label starts hidden until text is set.
			setCenterViewMainLabelText(null);
			
			m_centerViewSubLabel = new TextView(context);
			m_centerView.addView(m_centerViewSubLabel, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			m_centerViewSubLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
			m_centerViewSubLabel.setTextColor(0xffcccccc);
			m_centerViewSubLabel.setFocusable(false);
			setCenterViewSubLabelText(null);
		}
		
		//访问视图容器
		{
			m_layoutAccessoryView = new LinearLayout(context);
			addView(m_layoutAccessoryView);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)m_layoutAccessoryView.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(gap, 0, gap, 0);
			m_layoutAccessoryView.setOrientation(LinearLayout.HORIZONTAL);
			
			m_accessoryView = new Button(context);
			m_layoutAccessoryView.addView(m_accessoryView);
			m_accessoryView.setFocusable(false);
			// Called with null so the accessory button starts hidden until an image is set.
			setAccessoryViewIconImage(null);
		}
	}
}
