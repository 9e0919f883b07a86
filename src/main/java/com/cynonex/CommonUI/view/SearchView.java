/*
 * Wraps an inflated search box made of an auto-complete input and a clear button. Typing toggles
 * the clear button, and when the text becomes empty the inputDataListener is notified. An editor
 * action or the Enter key hides the keyboard and, if there is text, calls the search click
 * listener with a null view. A cursor adapter can be attached to offer suggestions from the first
 * typed character. Each measure pass records the measured height in a static field that
 * getViewHeight returns, shared by all instances.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.R;

import java.util.Vector;

public class SearchView extends LinearLayout
{
    /**
     * Static, so every SearchView shares it and getViewHeight reports the height of whichever
     * instance was measured last; it is -1 until the first measure.
     */
    private static int m_searchViewHeight = -1;

    private AutoCompleteTextView m_searchInput = null;

    private Button m_delAllBtn = null;

    private inputDataListener m_dataListener = null;

    private View.OnClickListener m_OnSearchListener = null;

    /**
     * Index into m_SearchTypeArray; setSearchType accepts only indexes below that array's length.
     */
    private int m_SearchType = 0;

    private String[] m_SearchTypeArray = null;
    private Context m_context = null;

    public SearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_context = context;

        View.inflate(getContext(), R.layout.searchview, this);

        m_searchInput = (AutoCompleteTextView) findViewById(R.id.searchview_edit);
        m_searchInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText editText = (EditText) v;
                setBackgroundHL();
                editText.selectAll();
                editText.clearFocus();
            }
        });

        // Returns false so the touch still reaches the text view's own handling, including the
        // click listener above.
        m_searchInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                setBackgroundHL();
                m_searchInput.clearFocus();

                return false;
            }
        });

        m_searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2)
            {
                EvLog.v("arg1 = "+arg1+",arg2="+arg2+","+(arg2 != null ? arg2.getKeyCode() : "=="));
                // Action ids 2 to 6, or a key event with Enter, count as a search; the null check
                // covers editor actions that arrive without a key event.
                if (matchKey(arg1) || (arg2 != null && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    EvLog.v("你点了软键盘'搜索'按钮");
                    // Without a search listener nothing happens, and the keyboard is not hidden
                    // either.
                    if (m_OnSearchListener != null)
                    {
                        // 隐去软键盘
                        hideSoftKeyBoard();
                        // With empty input the keyboard is hidden but no search is triggered.
                        if (m_searchInput.getText().length() > 0)
                        {
                            // Passes null as the view, so search listeners must not use their
                            // argument.
                            m_OnSearchListener.onClick(null);
                        }
                    }
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }

        });

        m_searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() > 0)
                {
                    // 显示删除文本按钮
                    m_delAllBtn.setVisibility(VISIBLE);
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the button's space, so the input does not
                    // shift when text appears.
                    m_delAllBtn.setVisibility(INVISIBLE);

                    // 手动改变了关联搜索时的数据
                    if (m_dataListener != null)
                    {
                        // Fires every time the text becomes empty, whether by typing or through
                        // the clear button.
                        m_dataListener.onInputData();
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // 输入一个字符即开始联想
        m_searchInput.setThreshold(1);

        // 删除文字
        m_delAllBtn = (Button) findViewById(R.id.searchview_clear_btn);
        // Clearing through setText triggers onTextChanged, which hides this button and notifies
        // the data listener.
        m_delAllBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_searchInput.getText().length() > 0)
                {
                    m_searchInput.setText("");// 清空文字
                }
            }
        });
        m_delAllBtn.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        // Uses only the size part of each spec, whatever its mode, e.g. AT_MOST 600 gives 600.
        int realWidth = getMeasureSize(widthMeasureSpec);
        int realHeight = getMeasureSize(heightMeasureSpec);

        setMeasuredDimension(realWidth, realHeight);
        // Updates the existing layout params with the measured size on every measure pass.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null)
        {
            lp.width = realWidth;
            lp.height = realHeight;
        }

        // LinearLayout then measures the children and sets the measured dimension again from the
        // same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        m_searchViewHeight = realHeight;
    }

    private int getMeasureSize(int measureSpec)
    {
        return MeasureSpec.getSize(measureSpec);// 得到尺寸
    }

    /**
     * In Android's EditorInfo, ids 2 to 6 are the go, search, send, next and done actions.
     */
    private boolean matchKey(int value)
    {
        EvLog.e("value = "+value);
        // 输入法动作 2~6 视为搜索
        return value >= 2 && value <= 6;
    }

    public void setOnClickSearchBtnListener(View.OnClickListener lis)
    {
        m_OnSearchListener = lis;
    }

    public String getSearchText()
    {
        // Returns null only when the input view was never found.
        return m_searchInput == null ? null : m_searchInput.getText().toString();
    }

    public void setSearchText(String text)
    {
        // A null text clears the input, which also runs the text watcher's empty branch.
        if (null == text)
            m_searchInput.setText("");
        else
            m_searchInput.setText(text);
    }

    public int getSearchType()
    {
        return m_SearchType;
    }

    public boolean setSearchType(int type)
    {
        // Rejects the type and keeps the current one when no string array is set or the index is
        // not below its length.
        if (m_SearchTypeArray != null && m_SearchTypeArray.length > type)
        {
            this.m_SearchType = type;
            return true;
        }
        return false;
    }

    public boolean setSearchTypeStrArray(Vector<String> strArray)
    {
        // An empty vector is refused and the previous array is kept; otherwise the contents are
        // copied into a new array, so later changes to the vector do not affect it.
        if (strArray.size() <= 0)
            return false;
        m_SearchTypeArray = new String[strArray.size()];
        strArray.copyInto(m_SearchTypeArray);
        return true;

    }

    /**
     * 获取视图的高度
     */
    public int getViewHeight()
    {
        return m_searchViewHeight;
    }

    public void hideSoftKeyBoard()
    {
        // Hides the keyboard for the window that holds the input field.
        InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_searchInput.getWindowToken(), 0);
    }

    public void showSoftKeyBoard()
    {
        EvLog.v("show soft keyboard");
        InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the keyboard for the input field with no extra flags.
        imm.showSoftInput(m_searchInput, 0);
    }

    public void setBackgroundHL()
    {
    }

    public interface inputDataListener
    {
        // 输入被清空时回调
        void onInputData();
    }

    /**
     * 设置输入数据监听
     */
    public void setDataListener(inputDataListener listener)
    {

        m_dataListener = listener;
    }

    public void setHintText(String hintText)
    {
        m_searchInput.setHint(hintText);
    }

    /**
     * 设置关联搜索
     */
    public void setAutoCompleteViewAdapter(CursorAdapter adapter)
    {
        m_searchInput.setAdapter(adapter);
    }

    public void SearchView_ReAdjust()
    {

    }
}
