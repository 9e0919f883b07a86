/*
 * Modal message dialog whose title, text and buttons live in a pluggable EvMessageBoxView. init()
 * builds that view reflectively from the class registered with setMessageBoxViewClass, or uses
 * EvMessageBoxViewDefault when none is set. It makes the view the dialog content and lets it apply
 * its defaults. The title and content setters cache each value and forward it to the view, while
 * the button methods go straight to the view. Each added button's listener is wrapped so that a
 * click can also hide the box, and show() and hide() maintain a static list of weak references to
 * the boxes currently showing.
 */
package com.cynonex.EvFramework.EvUIKit.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.res.style.EvStyleButton;
import com.cynonex.EvFramework.res.style.EvStyleMessageBox;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class EvMessageBox extends EvDialog {
	////////////////////////////////////////////////// EvMessageBoxView ////////////////////////////////////////////////
	
	/**
	 * 可通过EvMessageBox.setMessageBoxViewClass() 指定其他View。
	 * <br/>自定议View可以参考EvMessageBoxViewDefault
	 */
	public static interface EvMessageBoxView {
		
		/**
		 * MessageBox初始化时调用此函数
		 * 在此函数内可设置MessageBox的默认值，如标题  标题颜色  内容颜色  内容字体大小 等
		 * 
		 * @param messageBox
		 */
		public void onUpdateMessageBox(EvMessageBox messageBox);
		
		/**
		 * 设置标题Icon
		 * <br/>此函数内应调用
		 * <br/>Button.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
		 * <br/>updateTitleVisibility();
		 * 
		 * @param titleIcon
		 */
		public void setTitleIcon(Drawable titleIcon);

		/**
		 * 设置标题Text
		 * <br/>此函数内应调用
		 * <br/>Button.setText(titleText);
		 * <br/>updateTitleVisibility();
		 * 
		 * @param titleText
		 */
		public void setTitleText(String titleText);

		/**
		 * 设置标题Text颜色
		 * 
		 * @param color
		 */
		public void setTitleTextColor(int color);

		/**
		 * 设置标题Text字体大小
		 * 
		 * @param fSize
		 */
		public void setTitleTextSize(float fSize);

		/**
		 * 设置内容Text
		 * 
		 * @param contentText
		 */
		public void setContentText(String contentText);

		/**
		 * 设置内容Text颜色
		 * 
		 * @param color
		 */
		public void setContentTextColor(int color);

		/**
		 * 设置内容Text字体大小
		 * 
		 * @param fSize
		 */
		public void setContentTextSize(float fSize);

		///////////////////////////////////////////// 处理Button //////////////////////////////////////////////////
		public void addButton(EvButton button);

		public void removeButtonAtIndex(int index);

		public void removeAllButton();
		
		public int getButtonCount();

		public EvButton getButtonAtIndex(int index);

	}
	
	static private Class<? extends View> _view_cls = null;
	/**
	 * 设置自定义的View。
	 */
	static public void setMessageBoxViewClass(Class<? extends View> cls){
		// Read only in init(), so a class set here affects message boxes constructed afterwards,
		// not existing ones. The class must implement EvMessageBoxView and have a public
		// constructor taking a Context.
		_view_cls = cls;
	}
	
	/** 记录所有当前显示的MessageBox列表 */
	static private final List<WeakReference<EvMessageBox>> _allShowingMessageBox = new ArrayList<WeakReference<EvMessageBox>>();
	/**
	 * Builds a fresh list from the weak references, in the order the boxes were shown; changing
	 * the returned list does not affect the tracking list.
	 */
	static public List<EvMessageBox> allShowingMessageBox(){
		List<EvMessageBox> ret = new ArrayList<EvMessageBox>();
		for(int i = 0; i < _allShowingMessageBox.size(); ++i){
			ret.add(_allShowingMessageBox.get(i).get());
		}
		return ret;
	}

	/** 一个包裹按钮事件，用于点击后让弹窗消失 */
	private static class _OnButtonClickListener implements View.OnClickListener{
	    	/**
	    	 * Held weakly, so the wrapper stored on the button does not by itself keep the message
	    	 * box reachable.
	    	 */
	    	private WeakReference<EvMessageBox> owner = null;
	    	public View.OnClickListener savedListener = null;
	    	public _OnButtonClickListener(View.OnClickListener oldListener, EvMessageBox owner){
	    		this.savedListener = oldListener;
	    		this.owner = new WeakReference<EvMessageBox>(owner);
	    	}
	    	
			@Override
			public void onClick(View v) {
				// The caller's listener runs first. The box then hides unless auto-hide is off or
				// hide() has already run, for example from a cancel button's own listener.
				if(null != savedListener){
					savedListener.onClick(v);
				}
				// hideCalled 表示hide函数被调用过，则不再调用hide
				if(owner.get()._bHideWhenClickButton && !owner.get()._hideCalled){
					owner.get().hide();
				}
				
			}
	    }
	
	public enum ButtonType
	{
		Normal,		// 普通
		Important,	// 重要
		Cancel,		// 取消
	};
	
	/**
	 * Read by each button wrapper at click time, so changing it also affects buttons added
	 * earlier.
	 */
	private boolean _bHideWhenClickButton = true;
	
	private Drawable _titleIcon = null;
	private String _titleText = null;
	private int _titleTextColor = 0;
	private float _titleTextSize = 0;
	
	private String _contentText = null;
	private int _contentTextColor = 0;
	private float _contentTextSize = 0;

	/** 当前已经调用了hide方法，防止多次调用hide */
	private boolean _hideCalled = false;
	
	/**
	 * Created in init(); all title, content and button calls are delegated to it.
	 */
	private EvMessageBoxView _view = null;
	
	public EvMessageBox(Context context){
		super(context);
		init(context);
	}
	
	public void setHideWhenClickButton(boolean bHideWhenClickButton){
		_bHideWhenClickButton = bHideWhenClickButton;
	}
	
	public boolean isHideWhenClickButton(){
		return _bHideWhenClickButton;
	}
	
	public void setTitleIcon(Drawable titleIcon){
		_titleIcon = titleIcon;
		_view.setTitleIcon(titleIcon);
	}
	
	public Drawable getTitleIcon(){
		// The getters return the cached fields, which the setters write. They keep their
		// initial values until the matching setter is called.
		return _titleIcon;
	}
	
	public void setTitleText(String titleText){
		_titleText = titleText;
		_view.setTitleText(titleText);
	}
	
	public String getTitleText(){
		return _titleText;
	}
	
	public void setTitleTextColor(int titleTextColor){
		_titleTextColor = titleTextColor;
		_view.setTitleTextColor(titleTextColor);
	}
	
	public int getTitleTextColor(){
		return _titleTextColor;
	}
	
	public void setTitleTextSize(float titleTextSize){
		_titleTextSize = titleTextSize;
		_view.setTitleTextSize(titleTextSize);
	}
	
	public float getTitleTextSize(){
		return _titleTextSize;
	}
	
	public void setContentText(String contentText){
		_contentText = contentText;
		_view.setContentText(contentText);
	}
	
	public String getContentText(){
		return _contentText;
	}
	
	public void setContentTextColor(int contentTextColor){
		_contentTextColor = contentTextColor;
		_view.setContentTextColor(contentTextColor);
	}
	
	public int getContentTextColor(){
		return _contentTextColor;
	}

	public void setContentTextSize(float contentTextSize){
		_contentTextSize = contentTextSize;
		_view.setContentTextSize(contentTextSize);
	}
	
	public float getContentTextSize(){
		return _contentTextSize;
	}
	
	public void addButton(String text, View.OnClickListener listener){
		addButton(text, listener, ButtonType.Normal);
	}

	/**
	 * The inline listener calls hide(), which sets _hideCalled; the wrapper added by
	 * addButton(EvButton) then sees that flag and does not hide a second time.
	 */
	public void addCancelButton(String text){
		addButton(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		}, ButtonType.Cancel);
	}
	
	public void addButton(String text, View.OnClickListener listener, ButtonType type){
		EvButton button = new EvButton(m_context);
		button.setText(text);
		// Set here so that addButton(EvButton) can read the listener back and wrap it.
		button.setOnClickListener(listener);
		
		// The type only picks the background from EvStyleMessageBox; click handling is the same
		// for all three types.
		switch(type)
		{
		case Normal:
		{
			button.setBackgroundDrawable(EvStyleMessageBox.defaultStyle().buttonStyleNormal().backgroundImage());
			break;
		}
			
		case Important:
		{
			button.setBackgroundDrawable(EvStyleMessageBox.defaultStyle().buttonStyleImportant().backgroundImage());
			break;
		}
			
		case Cancel:
		{
			button.setBackgroundDrawable(EvStyleMessageBox.defaultStyle().buttonStyleCancel().backgroundImage());
			break;
		}
			
		default:
			break;
		}
		
		addButton(button);
	}
	
	public void addButton(EvButton button){
		if(button != null){
			// Replaces the button's current listener with a wrapper that calls it. A listener set
			// on the button later replaces the wrapper and its auto-hide.
			button.setOnClickListener(new _OnButtonClickListener(button.getOnClickListener(),this));
			
			// The minimum size comes from the button style's hint size.
			button.setMinimumWidth(EvStyleButton.defaultStyle().hintSize().width);
			button.setMinimumHeight(EvStyleButton.defaultStyle().hintSize().height);
			
			_view.addButton(button);
		}
	}
	
	public void removeButton(int index){
		// index counts buttons in the order they were added to the view.
		_view.removeButtonAtIndex(index);
	}
	
	public void removeAllButton(){
		_view.removeAllButton();
	}
	
	public int getButtonCount(){
		return _view.getButtonCount();
	}
	
	public EvButton getButton(int index){
		return _view.getButtonAtIndex(index);
	}
	
	@Override
	public void show() {
		// Registers only on the change from hidden to shown, so repeated show() calls add just one
		// entry.
		if(!isShow()){
			_allShowingMessageBox.add(new WeakReference<EvMessageBox>(this));
		}
		
		super.show();
		// Cleared after the dialog is shown, so the next button click may hide it again.
		_hideCalled = false;
	}
	
	@Override
	public void hide() {
		// Removes the first entry whose referent is this box, compared by identity.
		if(isShow()){
			for(int i = 0; i < _allShowingMessageBox.size(); ++i){
				if(_allShowingMessageBox.get(i).get() == this){
					_allShowingMessageBox.remove(i);
					break;
				}
			}
		}
		
		super.hide();
		// Set after super.hide(); the button wrappers check it to skip a second hide.
		_hideCalled = true;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void init(Context context){
		
		// 获取View
		if(null == _view_cls){
			// This default view is used when no class is registered.
			_view = new EvMessageBoxViewDefault(context);
		}else{
			try {
                // The raw-type cast lets getConstructor return a constructor typed as
                // EvMessageBoxView, so newInstance needs no further cast.
                Constructor<EvMessageBoxView> constructor = ((Class<EvMessageBoxView>) (Class) _view_cls).getConstructor(Context.class);
				_view = constructor.newInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The same object serves both as the interface instance and as the dialog's content View.
		this.setContentView((View) _view);
		
		// 默认设置
		_view.onUpdateMessageBox(this);
		// 不允许点击后退关闭MessageBox
		this.setAutoHideWhenClickBack(false);
		// Button clicks hide the box by default, while the back key does not.
		this.setHideWhenClickButton(true);
	}
}
