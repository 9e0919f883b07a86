/*
 * Keeps at most one EvButton in the group checked, tab-style, and remembers its position in
 * m_indexChecked, which is -1 when nothing is checked. Each button's click goes through a shared
 * listener into animateClick. That method first notifies the inherited m_listenerOnButtonClick. On
 * a repeat click of the checked button it keeps or clears the check and fires
 * OnCheckedButtonClick; on any other button it moves the check and fires OnCheckChange.
 * onAddButton and onRemoveButton shift the stored index so it follows the same button.
 * setCheckedButton changes the check without listeners unless asked to act as a click.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.view.View;
import android.widget.Button;

import com.cynonex.EvFramework.util.EvLog;

public class EvTabButtonGroup extends EvButtonGroup{
    // data
    private OnCheckChangeListener m_listenerOnCheckChange = null;
    private OnCheckedButtonClickListener m_listenerOnCheckedButtonClick = null;
    private boolean m_bAllowClickToUncheckCheckedButton = false;
    private int m_indexChecked = -1;
    // event
    private View.OnClickListener _listenerOnButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // findButton gives a negative index for a view outside the group, and such clicks are
            // dropped.
            int index = EvTabButtonGroup.this.findButton((Button) v);
            if (index >= 0) {
                EvTabButtonGroup.this.animateClick(index);
            }
        }
    };
    // interface
    public interface OnCheckChangeListener{
        public void onCheckChange(int indexChecked,int indexUnchecked);
    };
    public void setOnCheckChangeListener(OnCheckChangeListener listener){
        m_listenerOnCheckChange = listener;
    }
    public interface OnCheckedButtonClickListener{
        public void onCheckedButtonClick(int indexChecked);
    };
    public void setOnCheckedButtonClickListener(OnCheckedButtonClickListener listener){
        m_listenerOnCheckedButtonClick = listener;
    }
    public void setAllowClickToUncheckCheckedButton(boolean bAllowClickToUncheckCheckedButton){
        m_bAllowClickToUncheckCheckedButton = bAllowClickToUncheckCheckedButton;
    }
    public boolean isAllowClickToUncheckCheckedButton(){
        return m_bAllowClickToUncheckCheckedButton;
    }
    @Override
    public void animateClick(int index) {
        // Out-of-range indices, including -1, return before any listener is called.
        if(index < 0 || index >= this.getButtonCount()){
            return;
        }

        // 触发OnButtonClick事件
        if (m_listenerOnButtonClick !=null){
            m_listenerOnButtonClick.onButtonClick(index, EvTabButtonGroup.this);
        }

        if(m_indexChecked == index){// 重复点击当前选中按钮
            // When unchecking is allowed, the button's state is cleared and m_indexChecked is reset
            // to -1, so the next click on the same button checks it again. The uncheck itself does
            // not raise OnCheckChange.
            if(m_bAllowClickToUncheckCheckedButton){// 重复点击当前选中按钮后，选中按钮的checked状态置反
                setButtonChecked(m_indexChecked, false);
                m_indexChecked = -1;
            }
            else{// 重复点击当前选中按钮后，选中按钮的checked状态保持不变
                setButtonChecked(m_indexChecked, true);
            }
            // 触发OnCheckedButtonClick事件
            if(m_listenerOnCheckedButtonClick != null){
                // This fires after either branch, with the clicked index, even when that button
                // was just unchecked.
                m_listenerOnCheckedButtonClick.onCheckedButtonClick(index);
            }
        }
        else{// 点击另一个按钮
            // 将当前选中按钮的checked状态置为未选中
            setButtonChecked(m_indexChecked, false);
            // 选中被点击的按钮
            setButtonChecked(index, true);
            // 记录之前的选中项
            int indexTmp = m_indexChecked;
            // 新的选中项记录
            m_indexChecked = index;
            // 触发OnCheckChange事件
            if(m_listenerOnCheckChange != null){
                // Arguments are (new, previous). The first click on button 2 with nothing checked
                // gives onCheckChange(2, -1).
                m_listenerOnCheckChange.onCheckChange(index,indexTmp);
            }
        }
    }
    @Override
    protected void onAddButton(Button button, int newIndex) {
        // A button that is not an EvButton is logged and gets no click listener, so it can never
        // change the checked index.
        if(!(button instanceof EvButton)){
            EvLog.assertMsg(getClass().getSimpleName(),"must be EvButton");
            return;
        }
        EvButton btn = (EvButton)button;
        // 设置监听
        btn.setOnClickListener(_listenerOnButtonClick);
        // 设置按钮可选中
        btn.setCheckable(true);
        // 初始状态
        btn.setChecked(false, false);
        // 插入到选中项之前时，选中项后移
        if(m_indexChecked >= newIndex){
            // Keeps the index on the same button. With 2 checked, inserting at 1 or 2 makes it 3,
            // while inserting at 3 leaves it at 2. A value of -1 is never shifted.
            m_indexChecked++;
        }
    }
    @Override
    protected void onRemoveButton(Button button, int oldIndex) {
        if(!(button instanceof EvButton)){
            EvLog.assertMsg(getClass().getSimpleName(),"must be EvButton");
            return;
        }
        EvButton btn = (EvButton)button;
        // 取消监听
        btn.setOnClickListener(null);
        // 重置选中项记录
        if(m_indexChecked == oldIndex){
            // Removing the checked button leaves nothing checked and fires no OnCheckChange. With
            // 3 checked, removing 1 makes it 2.
            m_indexChecked = -1;
        }
        else if(m_indexChecked > oldIndex){
            m_indexChecked--;
        }
    }
    private void setButtonChecked(int index,boolean checked){
        // Out-of-range indices are ignored, so callers can pass m_indexChecked even when it is -1.
        if(index < 0 || index >= this.getButtonCount()){
            return;
        }
        Button button = this.getButton(index);
        if(!(button instanceof EvButton)){
            EvLog.assertMsg(getClass().getSimpleName(),"must be EvButton");
            return;
        }
        ((EvButton)button).setChecked(checked,false);
    }
    public void setCheckedButton(int index){
        this.setCheckedButton(index,false);
    }
    public void setCheckedButton(int index,boolean bClick){
        // With bClick and a valid index, the change runs through animateClick, so every listener
        // fires, including the uncheck-on-repeat path. Otherwise no listener is called.
        if(bClick && index >= 0 && index < this.getButtonCount()){
            animateClick(index);
        }
        else if(index >= -1 && index != m_indexChecked){
            // 重置当前选中项
            if(m_indexChecked >= 0){
                setButtonChecked(m_indexChecked, false);
                m_indexChecked = -1;
            }
            // 设置选中项
            if(index >=0 && index < this.getButtonCount()){
                // Without bClick, -1 only clears the current check. An index at or past the button
                // count clears it and checks nothing. Values below -1, or the current index,
                // change nothing.
                setButtonChecked(index, true);
                m_indexChecked = index;
            }
        }
    }
    public int getCheckedButtonIndex(){
        // Returns -1 when no button is checked.
        return m_indexChecked;
    }
}
