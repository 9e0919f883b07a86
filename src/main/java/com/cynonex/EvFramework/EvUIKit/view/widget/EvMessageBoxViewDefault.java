/*
 * Default EvMessageBoxView: a vertical layout that stacks a title, a coloured separator line, a
 * hidden content container, the message text, a stretching spacer and a horizontal row of buttons.
 * init() builds these children once, and the interface methods then write straight into them. The
 * title and the message text hide themselves while they have nothing to show. EvMessageBox creates
 * this view with a Context, adds it as dialog content and calls onUpdateMessageBox once to set the
 * dialog background and the content margin.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleMessageBox;

public class EvMessageBoxViewDefault extends LinearLayout implements EvMessageBox.EvMessageBoxView
{
	/**
	 * A disabled Button with no background, used as a label so the icon can sit to the left of the
	 * text as a compound drawable.
	 */
	private Button _titleView = null;
	private ImageView _titleSeparatorView = null;
	
	private TextView _contentTextView = null;
	private ImageView _contentSeparatorView = null;
	
	/**
	 * Added hidden in init(); no method here uses it afterwards.
	 */
	private RelativeLayout _contentContainer = null;
	
	private LinearLayout _buttonLayout = null;
	
	public EvMessageBoxViewDefault(Context context) 
	{
		super(context);
		init(context);
	}
	public EvMessageBoxViewDefault(Context context,AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * MessageBox初始化时调用此函数
	 * 在此函数内可设置MessageBox的默认值，如标题  标题颜色  内容颜色  内容字体大小 等
	 *
	 * @param messageBox
	 */
	@Override
	public void onUpdateMessageBox(EvMessageBox messageBox){
		messageBox.setDialogBackgroundDrawable(EvStyleMessageBox.defaultStyle().backgroundImage());
		// A zero content margin leaves the spacing to the margins this view sets on its own
		// children.
		messageBox.setDialogContentMargin(EvMargin.Zero);
	}
	
	/**
	 * 设置标题Icon
	 * <br/>此函数内应调用
	 * <br/>Button.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
	 * <br/>updateTitleVisibility();
	 *
	 * @param titleIcon
	 */
	@Override
	public void setTitleIcon(Drawable titleIcon){
		// Sets only the left slot; the top, right and bottom slots are cleared.
		_titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
		
		updateTitleVisibility();
	}
	
	/**
	 * 设置标题Text
	 * <br/>此函数内应调用
	 * <br/>Button.setText(titleText);
	 * <br/>updateTitleVisibility();
	 *
	 * @param titleText
	 */
	@Override
	public void setTitleText(String titleText){
		_titleView.setText(titleText);
		
		updateTitleVisibility();
	}
	
	/**
	 * 设置标题Text颜色
	 *
	 * @param color
	 */
	@Override
	public void setTitleTextColor(int color){
		_titleView.setTextColor(color);
	}
	
	/**
	 * 设置标题Text字体大小
	 *
	 * @param fSize
	 */
	@Override
	public void setTitleTextSize(float fSize){
		_titleView.setTextSize(fSize);
	}
	
	/**
	 * 设置内容Text
	 *
	 * @param contentText
	 */
	@Override
	public void setContentText(String contentText){
		_contentTextView.setText(contentText);
		
		// Null or empty text sets the view to GONE, so it takes no space.
		if(contentText != null && contentText.length() > 0)
		{
			_contentTextView.setVisibility(VISIBLE);
		}
		else
		{
			_contentTextView.setVisibility(GONE);
		}
	}
	
	/**
	 * 设置内容Text颜色
	 *
	 * @param color
	 */
	@Override
	public void setContentTextColor(int color){
		_contentTextView.setTextColor(color);
	}
	
	/**
	 * 设置内容Text字体大小
	 *
	 * @param fSize
	 */
	@Override
	public void setContentTextSize(float fSize){
		_contentTextView.setTextSize(fSize);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void addButton(EvButton button)
	{
		// 按下时文字为白色，其余状态为黑色
		final ColorStateList colors = new ColorStateList(
				new int[][]{{android.R.attr.state_enabled,-android.R.attr.state_pressed,-android.R.attr.state_checked},
		                    {android.R.attr.state_enabled, android.R.attr.state_pressed, -android.R.attr.state_checked},
		                    {-android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_checked}},
				new int[]{Color.BLACK, Color.WHITE, Color.BLACK});
		// States are matched in order, and a negative attribute means the state must be absent.
		// Enabled and not pressed gives black, enabled and pressed gives white, and disabled gives
		// black, each only while unchecked.
		button.setTextColor(colors);
		
		
		// Width 0 with weight 1 gives every button an equal share of the row; with three buttons,
		// each gets a third.
		LinearLayout.LayoutParams lpTmp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
		
		// Each button after the first is shifted left by one pixel, so the borders of neighbouring
		// buttons overlap instead of doubling.
		if(_buttonLayout.getChildCount() > 0)
		{
			lpTmp.setMargins(-1, 0, 0, 0);
		}
		else
		{
			lpTmp.setMargins(0, 0, 0, 0);
		}
		_buttonLayout.addView(button,lpTmp);
	}
	
	@Override
	public void removeButtonAtIndex(int index) 
	{
		// index is a position in the button row, matching the order of the addButton calls.
		_buttonLayout.removeViewAt(index);
	}
	@Override
	public void removeAllButton() 
	{
		_buttonLayout.removeAllViews();
	}
	
	@Override
	public int getButtonCount() 
	{
		return _buttonLayout.getChildCount();
	}
	
	@Override
	public EvButton getButtonAtIndex(int index) 
	{
		// The cast holds because addButton is the only method here that adds children to the row.
		return (EvButton) _buttonLayout.getChildAt(index);
	}
	
	private void init(Context context){
		
		// Spacing unit from the common style: the title uses one unit vertically and two
		// horizontally, and the message uses two on every side.
		final int widgetSpace = EvStyleCommon.defaultStyle().widgetSpace;
		
		this.setOrientation(LinearLayout.VERTICAL);
		// The minimum width is four times the normal item size hint.
		this.setMinimumWidth(EvStyleCommon.defaultStyle().itemSizeHintNormal * 4);
		this.setPadding(0, 0, 0, 0);
		
		/* 标题 */
		_titleView = new Button(context);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTitle.gravity = Gravity.LEFT;
		lpTitle.setMargins(widgetSpace * 2, widgetSpace, widgetSpace * 2, widgetSpace);
		this.addView(_titleView, lpTitle);
		_titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		_titleView.setPadding(0, 0, 0, 0);
		_titleView.setCompoundDrawablePadding(widgetSpace);
		_titleView.setMinimumHeight(EvStyleCommon.defaultStyle().itemSizeHintVerySmall);
		_titleView.setBackgroundDrawable(null);
		_titleView.setEnabled(false);
		_titleView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
		_titleView.setTextColor(EvStyleMessageBox.defaultStyle().titleTextColor());
		// Starts hidden; updateTitleVisibility shows it once an icon or text is set.
		_titleView.setVisibility(View.GONE);
		
		_titleSeparatorView = new ImageView(context);
		this.addView(_titleSeparatorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_titleSeparatorView.setImageDrawable(new ColorDrawable(Color.argb(255, 245, 20, 80)));
		
		// 内容
		_contentContainer = new RelativeLayout(context);

		LinearLayout.LayoutParams lpCustomContentContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpCustomContentContainer.gravity = Gravity.CENTER;
		this.addView(_contentContainer, lpCustomContentContainer);
		_contentContainer.setVisibility(View.GONE);
		
		_contentTextView = new TextView(context);

		LinearLayout.LayoutParams lpContentText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpContentText.gravity = Gravity.LEFT;
		this.addView(_contentTextView, lpContentText);
		_contentTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		_contentTextView.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);

		// lpContentText is the object already attached to the view, so margins set after addView
		// still apply at the first layout.
		lpContentText.setMargins(widgetSpace * 2, widgetSpace * 2, widgetSpace * 2, widgetSpace * 2);
		_contentTextView.setMinimumHeight(EvStyleCommon.defaultStyle().itemSizeHintNormal);
		_contentTextView.setTextColor(EvStyleMessageBox.defaultStyle().contentTextColor());
		_contentTextView.setVisibility(View.GONE);
		
		// 空白
		this.addView(new ImageView(context), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		
		// 按钮区域
		_buttonLayout = new LinearLayout(context);
		// The weight-1 spacer added just above takes up any extra height, which keeps the button
		// row at the bottom when the box is taller than its content.
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpButton.gravity = Gravity.CENTER;
		this.addView(_buttonLayout, lpButton);
		_buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		_buttonLayout.setPadding(0, 0, 0, 0);

	}
	
	private void updateTitleVisibility()
	{
		// Visible when the left compound drawable (slot 0 of left, top, right and bottom) is set
		// or the text is non-empty; otherwise GONE, so no space is reserved.
		if((_titleView.getCompoundDrawables() != null && 
			_titleView.getCompoundDrawables().length >= 1 &&
			_titleView.getCompoundDrawables()[0] != null) ||
			_titleView.getText().length() != 0)
		{
			_titleView.setVisibility(View.VISIBLE);
		}
		else
		{
			_titleView.setVisibility(View.GONE);
		}
	}
}
