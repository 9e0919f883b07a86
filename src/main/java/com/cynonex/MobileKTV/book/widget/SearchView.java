/*
 * Wraps an inflated search layout that holds an EditText and a clear button. An internal
 * TextWatcher shows the clear button when the text is non-empty and hides it when empty. It also
 * forwards each of the three callbacks to one outside watcher, if one is set. The XML constructor
 * applies the hint and text attributes after initView, because they need mEditText to exist.
 */
package com.cynonex.MobileKTV.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cynonex.MobileKTV.R;

public class SearchView extends LinearLayout {
    private TextWatcher mTextWatcher;
    private Button mClear;
    private EditText mEditText;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // setCustomAttrs must run after initView because it writes to mEditText and mClear.
        setCustomAttrs(context, attrs);
    }

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only one watcher is stored. Each call replaces the last one, and null stops forwarding.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // edit text panal
        View searchView = LayoutInflater.from(context).inflate(R.layout.search_view, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addView(searchView, -1, -2);
        
        mClear = (Button) searchView.findViewById(R.id.clear);
        mClear.setVisibility(View.GONE);
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides this button
                // again.
                mEditText.setText("");
            }
        });
        mEditText = (EditText) searchView.findViewById(R.id.edit_text);
        mEditText.setSingleLine();
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
                if (mTextWatcher != null) {
                    mTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextWatcher != null) {
                    mTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextWatcher != null) {
                    mTextWatcher.afterTextChanged(s);
                }
            }
        });
    }

    private void setCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
        // Indices 0 and 1 are positions in the SearchView styleable array. A result of 0 means the
        // attribute is absent or is not a resource reference.
        final int textHint = ta.getResourceId(0, 0);
        final int text = ta.getResourceId(1, 0);
        ta.recycle();

        if (textHint != 0) {
            mEditText.setHint(textHint);
        }

        if (text != 0) {
            mEditText.setText(text);
        }
        
        // if edit text already has text, show up the clear button
        if (mEditText.getText().length() != 0) {
            mClear.setVisibility(View.VISIBLE);
        }
    }
}
