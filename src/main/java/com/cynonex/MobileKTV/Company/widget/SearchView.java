/*
 * Wraps an inflated search_view layout, which holds an edit text and a clear button, into one
 * horizontal search bar. An internal text watcher shows the clear button only while there is text
 * and the field is editable, then forwards every callback to one optional external watcher.
 * Pressing the keyboard's search action hands the current text to an optional search listener, and
 * setting that listener also switches the keyboard's action key. XML attributes can supply the
 * hint and the starting text, and helper methods show or hide the soft keyboard.
 */
package com.cynonex.MobileKTV.Company.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;

public class SearchView extends LinearLayout
{
    /**
     * Only one external watcher is kept, so a later call to addTextChangedListener replaces any
     * earlier one.
     */
    private TextWatcher mTextWatcher;
    private OnSearchListener mOnSearchListener;
    private EditText mEditText;
    private Button mClear;

    private void initView(Context context)
    {
        this.setOrientation( LinearLayout.HORIZONTAL );
        this.setGravity( Gravity.CENTER_VERTICAL );
        // Inflating with a null parent drops the layout root's own layout params, so they are
        // given explicitly when the view is added.
        View view = LayoutInflater.from( context ).inflate( R.layout.search_view, null );
        addView( view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        mClear = (Button) view.findViewById( R.id.clear );
        // INVISIBLE keeps the button's space in the layout while it is hidden, unlike GONE.
        mClear.setVisibility( View.INVISIBLE );
        mClear.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mEditText.setText( "" );
            }
        } );
        mEditText = (EditText) view.findViewById( R.id.edit_text );
        mEditText.setSingleLine();
        mEditText.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event)
            {
                if( actionId == EditorInfo.IME_ACTION_SEARCH )
                {
                    if( mOnSearchListener != null )
                    {
                        mOnSearchListener.onSearch( mEditText.getText() );
                    }
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // for the key still runs after the search callback.
                return false;
            }
        } );

        mEditText.addTextChangedListener( new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // setEditable(false) sets TYPE_NULL, so a read-only field never shows the clear
                // button even when it holds text. In an editable field, typing one character gives
                // length 1 and shows the button.
                if( s.length() == 0 || mEditText.getInputType() == InputType.TYPE_NULL )
                {
                    mClear.setVisibility( View.INVISIBLE );
                }
                else
                {
                    mClear.setVisibility( View.VISIBLE );
                }
                if( mTextWatcher != null )
                {
                    mTextWatcher.onTextChanged( s, start, before, count );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if( mTextWatcher != null )
                {
                    mTextWatcher.beforeTextChanged( s, start, count, after );
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if( mTextWatcher != null )
                {
                    mTextWatcher.afterTextChanged( s );
                }
            }
        } );
    }

    public SearchView(Context context)
    {
        super( context );

        initView( context );
    }

    public SearchView(Context context, AttributeSet attrs)
    {
        super( context, attrs );

        initView( context );
        setCustomAttrs( context, attrs );
    }

    public void addTextChangedListener(TextWatcher textWatcher)
    {
        mTextWatcher = textWatcher;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener)
    {
        if( onSearchListener != null )
        {
            // Switches the keyboard's action key to search, which is the only action id the editor
            // listener reacts to. A null listener reverts to IME_NULL.
            mEditText.setImeOptions( EditorInfo.IME_ACTION_SEARCH );
        }
        else
        {
            mEditText.setImeOptions( EditorInfo.IME_NULL );
        }
        this.mOnSearchListener = onSearchListener;
    }

    public interface OnSearchListener
    {
        void onSearch(Editable text);
    }

    public void showInputMethod()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        // The field must hold focus before the soft keyboard is asked to show for it.
        mEditText.requestFocus();
        imm.showSoftInput( mEditText, InputMethodManager.SHOW_IMPLICIT );
    }

    public void hideInputMethod()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( mEditText.getWindowToken(), 0 );
    }

    private void setCustomAttrs(final Context context, final AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.SearchView );
        // index 0: hint, index 1: initial text
        TypedValue hintTypeValue = new TypedValue();
        // Each attribute may be a resource reference or a literal string; a value of any other
        // type is ignored and leaves the field unchanged.
        if( ta.getValue( 0, hintTypeValue ) )
        {
            if( hintTypeValue.type == TypedValue.TYPE_REFERENCE )
                mEditText.setHint( hintTypeValue.resourceId );
            else if( hintTypeValue.type == TypedValue.TYPE_STRING )
                mEditText.setHint( hintTypeValue.string );
        }
        TypedValue textTypeValue = new TypedValue();
        if( ta.getValue( 1, textTypeValue ) )
        {
            if( textTypeValue.type == TypedValue.TYPE_REFERENCE )
                mEditText.setText( textTypeValue.resourceId );
            else if( textTypeValue.type == TypedValue.TYPE_STRING )
                mEditText.setText( textTypeValue.string );
        }
        // Returns the TypedArray to the shared pool, so it must not be read after this.
        ta.recycle();

        //update visible
        if( mEditText.getText().length() != 0 )
        {
            mClear.setVisibility( View.VISIBLE );
        }
    }

    public Editable getSearchText()
    {
        return mEditText.getText();
    }

    public void setSearchText(CharSequence text)
    {
        mEditText.setText( text );
    }

    public CharSequence getSearchHint()
    {
        return mEditText.getHint();
    }

    public void setSearchHint(CharSequence hint)
    {
        mEditText.setHint( hint );
    }

    public void setEditable(boolean editable)
    {
        if( !editable )
        {
            // TYPE_NULL stops keyboard input into the field, and the clear button is hidden to
            // match the rule in the text watcher.
            mEditText.setInputType( InputType.TYPE_NULL );
            mClear.setVisibility( View.INVISIBLE );
        }
        else
        {
            mEditText.setInputType( InputType.TYPE_CLASS_TEXT );
            // Re-enabling restores plain text input and recomputes the clear button's visibility
            // from the current text, using the same rule as the watcher.
            if( TextUtils.isEmpty( mEditText.getText() ) )
                mClear.setVisibility( View.INVISIBLE );
            else
                mClear.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        // The listener goes to the edit text rather than to this layout, so taps outside the
        // field's area are not reported.
        mEditText.setOnClickListener( onClickListener );
    }
}
