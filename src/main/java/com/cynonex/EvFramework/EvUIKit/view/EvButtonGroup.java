/*
 * Keeps an ordered list of buttons, each with an optional data object, and turns a click on any of
 * them into one callback carrying the button's position. Adding, inserting or replacing a button
 * installs a shared click listener through onAddButton; removing a button clears its listener
 * through onRemoveButton. On a click, the shared listener looks up the button's index by identity
 * at that moment, so positions stay right after inserts and removals. animateClick reports an
 * index straight to the callback without touching the button. Subclasses can override the
 * protected hooks.
 */
package com.cynonex.EvFramework.EvUIKit.view;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * EvFramework
 * 
 * 功能 : 按钮组类.
 * 
 */

public class EvButtonGroup {
    public interface OnButtonClickListener {
        public void onButtonClick(int nIndex, EvButtonGroup buttongroup);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        // The callback is read at click time, so it can be set before or after buttons are added.
        m_listenerOnButtonClick = listener;
    }

    public void addButton(Button button) {
        addButton(button, null);
    }

    public void addButton(Button button, Object objData) {
        if (button != null) {
            m_arrayButton.add(new ButtonData(button, objData));
            onAddButton(button, m_arrayButton.size() - 1);
        }
    }

    public void removeButton(int nIndex) {
        if (nIndex >= 0 && nIndex < m_arrayButton.size()) {
            // The hook sees the button at its old index before the entry is removed.
            onRemoveButton(m_arrayButton.get(nIndex).button, nIndex);
            m_arrayButton.remove(nIndex);
        }

    }

    public void removeAllButton() {
        while (m_arrayButton.size() > 0) {
            // Always removes the head entry, so each hook call receives index 0.
            onRemoveButton(m_arrayButton.get(0).button, 0);
            m_arrayButton.remove(0);
        }
    }

    public void replaceButton(Button button, int nIndex) {
        if (button != null && nIndex >= 0 && nIndex < m_arrayButton.size()) {
            onRemoveButton(m_arrayButton.get(nIndex).button, nIndex);
            // The replacement starts with null data; the previous button's data is discarded.
            m_arrayButton.set(nIndex, new ButtonData(button));
            onAddButton(button, nIndex);
        }
    }

    public void insertButton(Button button, int nIndex) {
        // Unlike the other index checks, nIndex may equal the size here, which appends.
        if (button != null && nIndex >= 0 && nIndex <= m_arrayButton.size()) {
            m_arrayButton.add(nIndex, new ButtonData(button));
            onAddButton(button, nIndex);
        }
    }

    public int getButtonCount() {
        return m_arrayButton.size();
    }

    public Button getButton(int nIndex) {
        if (nIndex >= 0 && nIndex < m_arrayButton.size()) {
            return m_arrayButton.get(nIndex).button;
        } else {
            return null;
        }
    }

    public int findButton(Button button) {
        for (int i = 0; i < m_arrayButton.size(); ++i) {
            // Compares by identity; a button added twice is reported at its first position.
            if (m_arrayButton.get(i).button == button) {
                return i;
            }
        }
        return -1;
    }

    public void setButtonData(int nIndex, Object objData) {
        if (nIndex >= 0 && nIndex < m_arrayButton.size()) {
            m_arrayButton.get(nIndex).data = objData;
        }
    }

    public Object getButtonData(int nIndex) {
        if (nIndex >= 0 && nIndex < m_arrayButton.size()) {
            return m_arrayButton.get(nIndex).data;
        } else {
            return null;
        }
    }

    public void animateClick(int nIndex) {
        if (nIndex >= 0 && nIndex < m_arrayButton.size()) {
            onAnimateClick(nIndex);
        }
    }

    // protected method
    protected void onAddButton(Button button, int nNewIndex) {
        // Replaces any click listener set on the button before it joined the group.
        button.setOnClickListener(m_listenerOnButtonClickOverride);
    }

    protected void onRemoveButton(Button button, int nOldIndex) {
        // For an EvButton this also replaces its saved click listener with a reference to null.
        button.setOnClickListener(null);
    }

    protected void onAnimateClick(int nIndex) {
        if (m_listenerOnButtonClick != null) {
            m_listenerOnButtonClick.onButtonClick(nIndex, this);
        }
    }

    // protected member
    protected OnButtonClickListener m_listenerOnButtonClick = null;

    // private class
    private static class ButtonData {
        public Button button;
        public Object data;

        public ButtonData(Button button) {
            this.button = button;
            this.data = null;
        }

        public ButtonData(Button button, Object objData) {
            this.button = button;
            this.data = objData;
        }
    }

    // private member
    private List<ButtonData> m_arrayButton = new ArrayList<ButtonData>();
    private View.OnClickListener m_listenerOnButtonClickOverride = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_listenerOnButtonClick != null) {
                // A click from a button no longer in the group gives -1 and is ignored.
                int nIndex = findButton((Button) v);
                if (nIndex >= 0) {
                    m_listenerOnButtonClick.onButtonClick(nIndex,
                            EvButtonGroup.this);
                }
            }
        }
    };
}
