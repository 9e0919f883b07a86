/*
 * Bottom-anchored pop-up menu built on EvDialog that lays out its items in rows of a grid. Each
 * added view is wrapped in a clickable RelativeLayout, and the wrappers are kept in an ordered
 * list. One shared click listener maps a tapped wrapper back to its index, reports that index and
 * may hide the menu. Adding or removing items, or changing the per-row count, only marks the
 * layout as stale. show() then applies pending item backgrounds and rebuilds the rows before the
 * dialog appears, so list changes made while the menu is visible are not laid out until the next
 * show().
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.res.style.EvStyleMenu;
import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

import java.util.ArrayList;
import java.util.List;

public class EvMenu extends EvDialog
{
	public interface OnMenuItemClickListener {
		void onClick(int iItem, EvMenu which);
	}
	
	private View.OnClickListener _listenerOnClickItemLayout = new View.OnClickListener()
	{
		public void onClick(View v) {
			// v is the wrapper layout, not the caller's view, so the lookup matches by identity
			// against _itemList. A view that is not in the list gives -1, and the click is
			// ignored.
			final int index = _findItem(v);
			if(index >= 0)
			{
				if(_listenerOnMenuItemClick != null) {
					// The listener runs before hide(), so it sees the menu while it is still
					// showing.
					_listenerOnMenuItemClick.onClick(index, EvMenu.this);
				}
				
				if(_bHideWhenClickItem)
				{
					hide();
				}
			}
		}
	};
	
	private OnMenuItemClickListener _listenerOnMenuItemClick = null;
	
	private boolean _bHideWhenClickItem = true;
	
	private boolean _bNeedUpdateItemBackgroundImage = true;
	private int _itemBackgroundImage = 0;
	
	/**
	 * Wrap threshold used by _checkUpdateLayout. A value of 1 stacks the items in one column, a
	 * value equal to the item count puts them all in one row, and anything in between gives a
	 * grid.
	 */
	private int _itemNumPerRow = 1; // 每行显示多少回话
	
	/* 菜单布局模式
	1. 所有button纵向排成一列, #_itemNumPerRow = 1 #
	2. 所有button横向排成一行, #_itemNumPerRow = #item数量 #
	3. 在1,2之间, #_itemNumPerRow 为每一行显示多少回话, _itemNumPerRow == 1, 即时1 #
	*/
	private LinearLayout _layoutContainer = null;
	
	/**
	 * Holds the RelativeLayout wrappers in display order. The indices passed to the public item
	 * methods and to the click listener refer to this list.
	 */
	private List<View> _itemList = null;
	
	/* 布局更新标志 */
	private boolean _bNeedUpdateLayout = true;
	
	public EvMenu(Context context)
	{
		super(context);
		init(context);
	}

	public void addItem(String text)
	{
		addItem(text, null);
	}
	
	public void addItem(String text, Drawable background)
	{
		// The button is disabled, not clickable and not focusable, so touches fall through to the
		// wrapping layout, whose listener does the index lookup.
		Button button = new Button(m_context);
		button.setText(text);
		button.setTextColor(Color.BLACK);
		// The drawable is drawn to the left of the text, not as the button background; the
		// background is cleared below.
		button.setCompoundDrawablesWithIntrinsicBounds(background, null, null, null);
		// 60 density-independent pixels; at a screen density of 2.0 this gives 120 px.
		button.setMinimumHeight((int) (60 * EvUIKit.getScreenDensity()));
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(null);
		button.setEnabled(false);
		button.setClickable(false);
		button.setFocusable(false);
		
		addItem(button);
	}
	
	public void addItem(View view)
	{
		// This default placement centres the caller's view inside its wrapper cell.
		RelativeLayout.LayoutParams lpTemp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTemp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addItem(view, lpTemp);
	}
	
	@SuppressWarnings("deprecation")
	public void addItem(View view, RelativeLayout.LayoutParams lpView)
	{
		// The wrapper, not the given view, is what gets stored, clicked, enabled and given the
		// item background.
		RelativeLayout layoutItem = new RelativeLayout(m_context);
		_addItem(layoutItem);
		layoutItem.addView(view, lpView);
		
		// Keeping the inner view unfocusable lets the wrapper receive the click.
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		
		layoutItem.setEnabled(true);
		layoutItem.setClickable(true);
		layoutItem.setFocusable(false);
		layoutItem.setFocusableInTouchMode(false);
		layoutItem.setOnClickListener(_listenerOnClickItemLayout);
		
		// The new wrapper has no background yet, so all items are repainted on the next show().
		_bNeedUpdateItemBackgroundImage = true;
	}
	
	public void removeItem(int index)
	{
		_removeItem(index);
	}
	
	public void removeAllItem()
	{
		_removeAllItem();
	}
	
	public int getItemCount()
	{
		return _getItemCount();
	}
	
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		_listenerOnMenuItemClick = listener;
	}
	
	public OnMenuItemClickListener getOnMenuItemClickListener() {
		return _listenerOnMenuItemClick;
	}
	
	/** 点击菜单项后, Menu是否自动消失 */
	public void setHideWhenClickItem(boolean bHideWhenClickItem) {
		_bHideWhenClickItem = bHideWhenClickItem;
	}
	
	public boolean isHideWhenClickItem() {
		return _bHideWhenClickItem;
	}
	
	public void setMenuBackgroundImage(Drawable image) {
		setDialogBackgroundDrawable(image);
	}
	
	public Drawable getMenuBackgroundImage() {
		return getDialogBackgroundDrawable();
	}
	
	private void _updateItemBackgroundImage()
	{
		if(_bNeedUpdateItemBackgroundImage) {
			// The flag is cleared before the loop; addItem and setItemBackgroundImage set it
			// again.
			_bNeedUpdateItemBackgroundImage = false;
			
			for(int iItem = 0; iItem < _getItemCount(); iItem ++) {
				_getItem(iItem).setBackgroundResource(_itemBackgroundImage);
			}
		}
	}
	
	public void setItemBackgroundImage(int imageId) {
		_itemBackgroundImage = imageId;
		_bNeedUpdateItemBackgroundImage = true;
	}
	
	public int getItemBackgroundImage() {
		return _itemBackgroundImage;
	}
	
	public void setItemNumPerRow(int value) {
		// Takes effect when show() next rebuilds the rows.
		_itemNumPerRow = value;
		
		_setNeedUpdateLayout();
	}
	
	public int getItemNumPerRow()
	{
		return _itemNumPerRow;
	}
	
	public void setItemEnabled(int index, boolean bEnabled)
	{
		// index is a position in the item list, so it must lie in 0 to getItemCount()-1.
		_getItem(index).setEnabled(bEnabled);
	}
	
	public void setItemEnabledAll(boolean bEnabled)
	{
		for(int iItem = 0; iItem < _getItemCount(); iItem ++)
		{
			_getItem(iItem).setEnabled(bEnabled);
		}
	}
	
	public boolean isItemEnabled(int index)
	{
		return _getItem(index).isEnabled();
	}
	
	@Override
	public void show() {
		// Backgrounds and rows are brought up to date before super.show(), so the dialog measures
		// its final content.
		_updateItemBackgroundImage();
		_checkUpdateLayout();
		
		super.show();
	}
	
	private void init(Context context)
	{
		_layoutContainer = new LinearLayout(context);
		// The container becomes the dialog content; _checkUpdateLayout later adds the row
		// containers to it.
		setContentView(_layoutContainer);
		_layoutContainer.setOrientation(LinearLayout.VERTICAL);
		
		_itemList = new ArrayList<View>();
		
		/* 动画 */
		final long miliSecsDuration = 200;
		
		// The show and hide animations mirror each other over 200 ms. Showing eases out from a
		// translateY of 1.0, and hiding eases in to 1.0.
		EvBasicAnimation animationShow = new EvBasicAnimation();
		setAniShow(animationShow);
		animationShow.translateYFrom = 1.0f;
		animationShow.setDuration(miliSecsDuration);
		animationShow.setCurve(EvAnimation.EvAnimationCurve.EaseOut);
		
		EvBasicAnimation animationHide = new EvBasicAnimation();
		setAniHide(animationHide);
		animationHide.translateYTo = 1.0f;
		animationHide.setDuration(miliSecsDuration);
		animationHide.setCurve(EvAnimation.EvAnimationCurve.EaseIn);
		
		/* 其他 */
		setHideWhenTouchOutside(true);
		setDimBackground(true);
		
		// Full width and content height, so the number of rows sets the menu's height.
		setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setDialogAlign(EvAlign.BottomInner);
		setDialogMargin(EvStyleMenu.defaultStyle().dialogMargin());
		setDialogContentMargin(EvStyleMenu.defaultStyle().dialogContentMargin());
		
		setHideWhenClickItem(true);
		setItemNumPerRow(1);
		
		setDialogBackgroundDrawable(EvStyleMenu.defaultStyle().backgroundImage());
		setItemBackgroundImage(EvStyleMenu.defaultStyle().itemBackgroundImage());
	}
	
	private void _addItem(View item)
	{
		_itemList.add(item);
		
		_setNeedUpdateLayout();
	}
	
	private void _removeItem(int index)
	{
		_itemList.remove(index);
		
		_setNeedUpdateLayout();
	}
	
	private void _removeAllItem()
	{
		_itemList.clear();
		
		_setNeedUpdateLayout();

	}
	
	private int _getItemCount()
	{
		return _itemList.size();
	}
	
	private View _getItem(int index)
	{
		return _itemList.get(index);
	}
	
	private int _findItem(View item)
	{
		return _itemList.indexOf(item);
	}

	private void _setNeedUpdateLayout()
	{
		_bNeedUpdateLayout = true;
	}
	
	private void _checkUpdateLayout()
	{
		if(_bNeedUpdateLayout)
		{
			// Every row container is discarded and rebuilt from _itemList each time this runs.
			_layoutContainer.removeAllViews();

			LinearLayout layoutLineContainer = null;

			int iItem = 0;
			int iColumn = 0;

			for (iItem = 0; iItem < _itemList.size(); iItem++)
			{
				// A view can have only one parent, so each wrapper is first detached from the row
				// it sat in last time. Clearing that old row is harmless because all rows were
				// already removed from the container above.
				View item = _itemList.get(iItem);

				/* 将item从上一个父组件上移走 #*/
				if (item.getParent() != null && item.getParent() instanceof ViewGroup)
				{
					((ViewGroup) item.getParent()).removeAllViews();
				}

				/* 每行开始时新建一个行容器 #*/
				if (iColumn == 0)
				{
					// A new horizontal row starts whenever the column counter has wrapped to zero.
					layoutLineContainer = new LinearLayout(m_context);
					layoutLineContainer.setOrientation(LinearLayout.HORIZONTAL);

					// Rows span the container width. Each item gets width 0 and weight 1, so the
					// items in a row share that width equally.
					_layoutContainer.addView(layoutLineContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				/* 加入到当前行容器中 #*/
				layoutLineContainer.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				((LinearLayout.LayoutParams) item.getLayoutParams()).gravity = Gravity.CENTER;

				// Example with 5 items and 3 per row: items 0 to 2 fill the first row and iColumn
				// wraps to 0, then items 3 and 4 start a second row and leave iColumn at 2. A
				// per-row value of 1 or less wraps after every item, giving one item per row.
				iColumn++;
				if (iColumn >= _itemNumPerRow)
				{
					iColumn = 0;
				}
			}

			/* 占位控件 #*/
			if ((layoutLineContainer != null) && (iColumn > 0) && (iColumn < _itemNumPerRow))
			{
				// Pads the short last row with empty weight-1 views. In the example above, one
				// filler is added, so items 3 and 4 keep a third of the width each instead of
				// half.
				for (; iColumn < _itemNumPerRow; iColumn++)
				{
					layoutLineContainer.addView(new View(m_context), new LinearLayout.LayoutParams(0, 1, 1));
				}
			}
		}
	}
	
}
