/*
 * Shows a dialog that is sized to its content and placed next to a reference rectangle. That
 * rectangle is taken from the reference view's position when one is set, otherwise from the
 * explicit rect, otherwise from the activity's UI bounds. The "ref" alignment and margin are
 * simply the dialog's own align and margin. When the popup is shown with auto-update on, it builds
 * a show animation that starts shrunk onto the reference rectangle at zero alpha, and it hides
 * with the inverse. The animation and onLayoutDialog both get their target from calcDialogRect, so
 * the animation ends exactly where the content is laid out.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.EvUIKit.EvAlign;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.util.animation.EvBasicAnimation;

/**
 * 弹出窗口基类
 * 
 */
public class EvPopupWidget extends EvDialog {

	/**
	 * Checked before _refRect in getRefRectFixed. Its position is read again on every show and
	 * layout, so the popup follows the view if it moves.
	 */
	private View _refView = null;
	private Rect _refRect = null;
	private boolean _autoUpdateAnimation = true;

	public EvPopupWidget(Context context) {
		super(context);

		init(context);
	}
	
	public void setRefView(View refView) {
		_refView = refView;
	}

	public View getRefView() {
		return _refView;
	}

	public void setRefRect(Rect refRect) {
		_refRect = refRect;
	}

	public Rect getRefRect() {
		return _refRect;
	}

	public void setRefAlign(int align) {
		setDialogAlign(align);
	}

	public int getRefAlign() {
		return getDialogAlign();
	}

	public void setRefMargin(EvMargin margin) {
		setDialogMargin(margin);
	}

	public EvMargin getRefMargin() {
		return getDialogMargin();
	}

	public void setAutoUpdateAnimation(boolean isAutoUpdateAnimation) {
		_autoUpdateAnimation = isAutoUpdateAnimation;
	}

	public boolean isAutoUpdateAnimation() {
		return _autoUpdateAnimation;
	}
	
	@Override
	public void show() {
		// Already visible: the animations are not rebuilt and super.show is not repeated.
		if (isShow()) {
			return;
		}
		
		if (_autoUpdateAnimation) {
			EvBasicAnimation aniShow = new EvBasicAnimation();
			aniShow.setViewToAnimate(getViewToAnimate());
			
			Rect refRect = getRefRectFixed();
			// If the content has not been measured yet, calcDialogRect measures the window view
			// first, so this works before the first layout pass.
			Rect contentRect = calcDialogRect(getViewToAnimate());

			int refCenterX = refRect.centerX();
			int refCenterY = refRect.centerY();
			int selfCenterX = contentRect.centerX();
			int selfCenterY = contentRect.centerY();

			// Example: reference centre (100,200) and content centre (300,500) give a start offset
			// of (-200,-300), so the popup starts centred on the reference.
			aniShow.translatePixelXFrom = refCenterX - selfCenterX;
			aniShow.translatePixelYFrom = refCenterY - selfCenterY;
			// Float division. A reference 50 wide against content 200 wide starts at scale 0.25.
			aniShow.scaleXFrom = refRect.width() / (float)contentRect.width();
			aniShow.scaleYFrom = refRect.height() / (float)contentRect.height();
			aniShow.alphaFrom = 0;

			setAniShow(aniShow);
			// Hiding reverses the show animation, so the popup shrinks back into the reference.
			setAniHide(aniShow.createInvertedAnimation());
		}
		
		super.show();
	}
	
	@Override
	protected void onLayoutDialog(int windowWidth, int windowHeight, View layoutDialog) {
		Rect contentRect = calcDialogRect(layoutDialog);
		
		layoutDialog.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
	}
	
	private Rect getRefRectFixed() {
		// The cast in the last branch requires the dialog's context to be an Activity.
		return _refView != null ? EvUIKit.getViewPosInClientRect(_refView) : _refRect != null ? _refRect : EvUIKit.getUIBounds((Activity)getContext());
	}

	private Rect calcDialogRect(View layoutDialog) {
		
		// calcAlign receives a fresh copy rather than the margin object the dialog stores.
		EvMargin tmpMargin = new EvMargin(
				getDialogMargin().left,
				getDialogMargin().top,
				getDialogMargin().right,
				getDialogMargin().bottom
				);
		
		// A zero measured size means the content has not been measured yet. Measuring the window
		// view against the screen size with AT_MOST gives WRAP_CONTENT content a real size before
		// alignment.
		if (layoutDialog.getMeasuredWidth() == 0 || layoutDialog.getMeasuredHeight() == 0) {
			Rect tmpRect = EvUIKit.getScreenBounds();
			getWindowView().measure(View.MeasureSpec.makeMeasureSpec(tmpRect.width(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(tmpRect.height(), View.MeasureSpec.AT_MOST));
		}

		// The measured content size is aligned against the reference rectangle using the dialog's
		// alignment flags and margin.
		Rect contentRect = EvUIKit.calcAlign(getDialogAlign(), 
				getRefRectFixed(), 
				new EvSize(layoutDialog.getMeasuredWidth(), layoutDialog.getMeasuredHeight()), 
				tmpMargin				
				);
		
		return contentRect;
	}

	private void init(Context context) {
		setAutoHideWhenClickBack(true);
		setHideWhenTouchOutside(true);
		setDimBackground(false);
		// The popup sizes to its content.
		setDialogWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// By default the popup uses the LeftInner and Bottom flags with no margin, closes on back
		// or on an outside touch, and does not dim the background.
		setRefAlign(EvAlign.LeftInner | EvAlign.Bottom);
		setRefMargin(EvMargin.Zero);
	}
}
