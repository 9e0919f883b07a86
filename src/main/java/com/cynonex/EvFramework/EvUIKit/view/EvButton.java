/*
 * Button that tracks its own pressed state and an optional checked (toggle) state, and draws one
 * icon, aligned inside its bounds, over the normal button drawing. On an enabled, clickable
 * button, onTouchEvent drives forcePressed. A release inside the bounds calls animateClick, which
 * either toggles the checked state or calls the click listener saved from setOnClickListener.
 * Pressed state changes only through forcePressed, because setPressed reapplies the stored flag.
 * In automatic icon mode a single compound drawable becomes the icon instead of being drawn by the
 * superclass. onMeasure grows the view to fit the icon plus its margin, and onDraw maps enabled,
 * pressed or checked onto the icon's drawable state.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvSize;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleCommon;

import java.lang.ref.WeakReference;

/**
 * 
 * EvFramework
 * 
 * 功能 : Button控件.
 * 
 */

public class EvButton extends Button {
    // constructor
    public EvButton(Context context) {
        super(context);
        // The default normal text size is applied only outside edit mode; constructors taking an
        // AttributeSet leave text size to the attributes and style.
        if (!this.isInEditMode()) {
            setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        }
        init(context, true);
    }

    public EvButton(Context context, boolean autoSetIconFromCompoundDrawable) {
        super(context);
        if (!this.isInEditMode()) {
            setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
        }
        init(context, autoSetIconFromCompoundDrawable);
    }

    public EvButton(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init(context, true);
    }

    public EvButton(Context context, AttributeSet attrSet, boolean autoSetIconFromCompoundDrawable) {
        super(context, attrSet);
        init(context, autoSetIconFromCompoundDrawable);
    }

    public EvButton(Context context, AttributeSet attrSet, int nDefStyle) {
        super(context, attrSet, nDefStyle);
        init(context, true);
    }

    public EvButton(Context context, AttributeSet attrSet, int nDefStyle, boolean autoSetIconFromCompoundDrawable) {
        super(context, attrSet, nDefStyle);
        init(context, autoSetIconFromCompoundDrawable);
    }

    // public method
    public void animateClick() {
        // A checkable button toggles with notification on, so the listener still runs through
        // setChecked; a plain button calls the saved listener directly, and nothing happens if
        // that listener has been collected.
        if (isCheckable()) {
            setChecked(!isChecked(), true);
        } else {
            if (_listenerOnClickSaved != null
                    && (_listenerOnClickSaved.get()) != null) {
                _listenerOnClickSaved.get().onClick(this);
            }
        }
    }

    public void setCheckable(boolean bCheckable) {
        // The checked state is cleared while the button is still checkable, because setChecked is
        // ignored once _bCheckable is false, and the forced pressed look would otherwise stay on.
        if (!bCheckable && isChecked()) {
            setChecked(false);
        }
        _bCheckable = bCheckable;
    }

    public boolean isCheckable() {
        return _bCheckable;
    }

    public void setChecked(boolean bChecked) {
        setChecked(bChecked, false);
    }

    /**
     * Ignored on a non-checkable button. Pressed mirrors checked, so a checked button keeps its
     * pressed look. The listener runs only when bAnimateClick is true, so setChecked(boolean)
     * never notifies.
     */
    public void setChecked(boolean bChecked, boolean bAnimateClick) {
        if (isCheckable()) {
            _bChecked = bChecked;
            forcePressed(bChecked);
            if (bAnimateClick
                    && _listenerOnClickSaved != null
                    && (_listenerOnClickSaved.get()) != null) {
                _listenerOnClickSaved.get().onClick(this);
            }
        }
    }

    public boolean isChecked() {
        return _bChecked;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The superclass keeps its own reference; this weak copy is the one animateClick and
        // setChecked call, and a null listener is stored as a reference to null.
        _listenerOnClickSaved = new WeakReference<OnClickListener>(l);
    }

    public OnClickListener getOnClickListener() {
        return _listenerOnClickSaved != null ? (_listenerOnClickSaved.get())
                : null;
    }

    // 判断此点击事件是否发生在按钮内部
    private boolean isTouchInButton(MotionEvent me) {
        // Coordinates are view-local and both edges are inclusive, so a release exactly on the
        // right or bottom edge still counts as inside.
        return me.getX() >= 0 && me.getX() <= getWidth() && me.getY() >= 0
                && me.getY() <= getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 可用且可点击时自行处理按下状态和点击
        boolean bRet = true;
        // On the handled path the superclass is not called and true is returned, so the superclass
        // never performs the click itself; clicks are delivered only through animateClick on
        // ACTION_UP.
        if (!isEnabled() || !isClickable()) {
            bRet = super.onTouchEvent(event);
        } else {
            if (isCheckable()) // 可选
            {
                // 在ACTION_DOWN和ACTION_MOVE中设置为Pressed
                // 在ACTION_UP中将Pressed状态复位到是否被选中,如果在按钮内部则执行动画
                // 其他事件中更新Pressed为是否选中的状态
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    forcePressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    forcePressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the pressed look falls back to the checked state before
                    // animateClick toggles it, and the toggle then sets the pressed look to the
                    // new state.
                    forcePressed(isChecked());
                    if (isTouchInButton(event)) {
                        animateClick();
                    }
                    break;
                default:
                    forcePressed(isChecked());
                    break;
                }
            } else // 不可选
            {
                // 在ACTION_DOWN中设置为Pressed
                // 在ACTION_MOVE中按是否在按钮内部设置Pressed
                // 在ACTION_UP中将Pressed状态复位到false,如果在按钮内部则执行动画
                // 其他事件中将Pressed状态复位到false
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    forcePressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging out of the button removes the pressed look and dragging back in
                    // restores it; only the release position decides whether a click fires.
                    forcePressed(isTouchInButton(event));
                    break;
                case MotionEvent.ACTION_UP:
                    forcePressed(false);
                    if (isTouchInButton(event)) {
                        animateClick();
                    }
                    break;
                default:
                    forcePressed(false);
                    break;
                }
            }
            invalidate();
        }
        return bRet;
    }

    private void init(Context context, boolean autoSetIconFromCompoundDrawable) {
        // Both automatic-mode constructors start unchecked and non-checkable, whatever was passed.
        setCheckable(false);
        _autoSetIconFromCompoundDrawable = autoSetIconFromCompoundDrawable;
        if (!this.isInEditMode() && autoSetIconFromCompoundDrawable) {
            // Drawables already on the view, for example from XML attributes, are scanned once
            // here; the scan runs after the superclass constructor has finished.
            Drawable[] dm = getCompoundDrawables();
            // 仅有一个Drawable
            int nNotNull = 0;
            Drawable drNotNull = null;
            if (dm[0] != null) {
                ++nNotNull;
                drNotNull = dm[0];
            }
            if (dm[1] != null) {
                ++nNotNull;
                drNotNull = dm[1];
            }
            if (dm[2] != null) {
                ++nNotNull;
                drNotNull = dm[2];
            }
            if (dm[3] != null) {
                ++nNotNull;
                drNotNull = dm[3];
            }

            // Only exactly one drawable is taken over: with left and top both set, nNotNull is 2
            // and the compound drawables stay as they are. With one drawable it becomes the icon,
            // and the superclass slots are cleared through super so that the override does not run
            // again.
            if (nNotNull == 1) {
                setIcon(drNotNull);
                super.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    // private method
    private void forcePressed(boolean pressed) {
        _forcePressedFlag = pressed;
        super.setPressed(pressed);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The requested value is discarded in favour of the flag from forcePressed, so
        // framework-driven pressed changes cannot override the touch handling here.
        super.setPressed(_forcePressedFlag);
    }

    public void setAutoSetIconFromCompoundDrawable(boolean b) {
        _autoSetIconFromCompoundDrawable = b;
    }

    public boolean isAutoSetIconFromCompoundDrawable() {
        return _autoSetIconFromCompoundDrawable;
    }

    // 覆盖@Code{android.widget.TextView.setCompoundDrawables}
    public void setCompoundDrawables(Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        // When checkSetIcon takes over a drawable, the superclass receives no drawables, so the
        // icon is drawn only once, by onDraw.
        if (isInEditMode() || !checkSetIcon(left, top, right, bottom)) {
            super.setCompoundDrawables(left, top, right, bottom);
        } else {
            super.setCompoundDrawables(null, null, null, null);
        }
    }

    // 检测是否接管Icon显示
    // 接管Icon显示后,调用父类setCompoundDrawables不会显示Icon
    private boolean checkSetIcon(Drawable left, Drawable top, Drawable right,
            Drawable bottom) {
        boolean bSetted = false;
        // Calling setCompoundDrawables with zero or several drawables also clears any icon taken
        // over earlier via setIcon(null), but only while automatic mode is on.
        if (isAutoSetIconFromCompoundDrawable()) {
            int nNotNull = 0;
            Drawable dr = null;
            if (left != null) {
                ++nNotNull;
                dr = left;
            }
            if (top != null) {
                ++nNotNull;
                dr = top;
            }
            if (right != null) {
                ++nNotNull;
                dr = right;
            }
            if (bottom != null) {
                ++nNotNull;
                dr = bottom;
            }
            if (nNotNull == 1) {
                setIcon(dr);
                bSetted = true;
            } else {
                setIcon(null);
            }
        }
        return bSetted;
    }

    public void setIcon(Drawable icon) {
        _icon = icon;
        requestLayout();
        invalidate();
    }

    public Drawable getIcon() {
        return _icon;
    }

    public void setIconAlign(int align) {
        _iconAlign = align;
        requestLayout();
        invalidate();
    }

    public int getIconAlign() {
        return _iconAlign;
    }

    public void setIconMargin(EvMargin margin) {
        if (margin != null) {
            _iconMargin = margin;
        } else {
            _iconMargin = EvMargin.Zero;
        }
        requestLayout();
        invalidate();
    }

    public EvMargin getIconMargin() {
        return _iconMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 24x24 icon with a margin of 4 on each side makes the measured size at
        // least 32x32; a larger size from the superclass is kept.
        if (_icon != null) {
            // 获取Icon大小
            int nIconWidth = _icon.getIntrinsicWidth();
            int nIconHeight = _icon.getIntrinsicHeight();
            // Drawables with no intrinsic size report -1, so their current bounds are used
            // instead.
            if (nIconWidth < 0)
                nIconWidth = _icon.getBounds().width();
            if (nIconHeight < 0)
                nIconHeight = _icon.getBounds().height();

            setMeasuredDimension(Math.max(getMeasuredWidth(),
                    _iconMargin.left + nIconWidth + _iconMargin.right), Math
                    .max(getMeasuredHeight(),
                            _iconMargin.top + nIconHeight + _iconMargin.bottom));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_icon != null) {
            // 更新Icon状态
            if (!isEnabled()) {
                _icon.setState(new int[] { -android.R.attr.state_enabled,
                        -android.R.attr.state_pressed,
                        -android.R.attr.state_checked });
            } else if (isPressed() || isChecked()) {
                _icon.setState(new int[] { android.R.attr.state_enabled,
                        android.R.attr.state_pressed,
                        -android.R.attr.state_checked });
            } else {
                _icon.setState(new int[] { android.R.attr.state_enabled,
                        -android.R.attr.state_pressed,
                        -android.R.attr.state_checked });
            }

            // 获取Icon大小
            int nIconWidth = _icon.getIntrinsicWidth();
            int nIconHeight = _icon.getIntrinsicHeight();
            if (nIconWidth < 0)
                nIconWidth = _icon.getBounds().width();
            if (nIconHeight < 0)
                nIconHeight = _icon.getBounds().height();

            // Both caches are static and shared by every EvButton, and they are overwritten on
            // each draw, so their values mean something only inside one onDraw call.
            _onDrawRectCache.set(0, 0, getWidth(), getHeight());
            _onDrawSizeCache.set(nIconWidth, nIconHeight);

            // getCurrent picks the frame that matches the state just set, for example from a
            // state-list drawable; that frame is sized by calcAlign from the view rectangle, icon
            // size and margin, then drawn.
            Drawable tmp = _icon.getCurrent();
            tmp.setBounds(EvUIKit.calcAlign(_iconAlign, _onDrawRectCache,
                    _onDrawSizeCache, _iconMargin));
            tmp.draw(canvas);
        }
    }

    // -----------------------------------------------------------------
    // 私有变量
    // -----------------------------------------------------------------
    private boolean _bCheckable = false; // 可以被选中
    private boolean _bChecked = false; // 选中
    private WeakReference<OnClickListener> _listenerOnClickSaved;
    /**
     * The only pressed value setPressed will apply; changed only by forcePressed.
     */
    private boolean _forcePressedFlag = false;
    private Drawable _icon;
    /**
     * Read by checkSetIcon on every setCompoundDrawables call; init uses only its constructor
     * argument.
     */
    private boolean _autoSetIconFromCompoundDrawable;
    private int _iconAlign = 0;
    private EvMargin _iconMargin = EvMargin.Zero;
    private static Rect _onDrawRectCache = new Rect();
    private static EvSize _onDrawSizeCache = new EvSize();
}
