/*
 * Extends the dialog style for menus. It starts from the dialog margins, sets the outer margin's
 * fourth value to 0, and sets the content margin's left, right and fourth values to 0. It then
 * swaps in a menu background and stores the item background as a resource id. copyFrom copies the
 * dialog settings first, then the item id when the reference is also a menu.
 */
package com.cynonex.EvFramework.res.style;

import android.content.Context;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.R;
import com.cynonex.EvFramework.util.EvAppContext;

public class EvStyleMenu extends EvStyleDialog {
	private static EvStyleMenu _defaultStyle = null;
	public static EvStyleMenu defaultStyle() {
		if (_defaultStyle == null) {
			_defaultStyle = new EvStyleMenu(EvAppContext.getAppContext());
		}
		return _defaultStyle;
	}
	
	private int	_itemBackgroundImage = 0;
	
	public EvStyleMenu(Context context) {
		super(context);
		
		setDialogMargin(new EvMargin(dialogMargin().left, dialogMargin().top, dialogMargin().right, 0));
		setDialogContentMargin(new EvMargin(0, dialogContentMargin().top, 0, 0));
		setBackgroundImage(R.drawable.ev_style_menu_bg);
		
		_itemBackgroundImage = R.drawable.ev_style_menu_item_bg;
	}
	
	public void setItemBackgroundImage(int itemBackgroundImage) {
		_itemBackgroundImage = itemBackgroundImage;
	}
	
	public int itemBackgroundImage() {
		return _itemBackgroundImage;
	}
	
	@Override
	public void copyFrom(EvStyle ref) {
		super.copyFrom(ref);
		
		if (ref instanceof EvStyleMenu) {
			EvStyleMenu refStyle = (EvStyleMenu)ref;
			_itemBackgroundImage = refStyle._itemBackgroundImage;
		}
	}
}
