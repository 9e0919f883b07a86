/*
 * A search bar built from an inflated layout: an autocomplete text field, a clear button, and
 * either a magnifier icon or a type button that opens a popup menu of three search types (default,
 * singer, song). Typed text drives the clear button's visibility and the data listener, and the
 * keyboard's search action calls the search listener. A menu pick updates the current type, its
 * icon and the hint, and notifies the select-change listener only on a real change. The popup can
 * only be built from an Activity context, so a view created from another context needs
 * createSelectMenu before the type button does anything.
 */
package com.cynonex.CommonUI.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvPopupWidget;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.R;

import java.util.Vector;

/**
 * 搜索控件
 * 
 */
public class EvSearchView extends LinearLayout {

    /**
     * Search type codes; 0 in m_SearchType means unset, and the constructors turn it into
     * SEARCH_TYPE_DEFAULT.
     */
    public static final int    SEARCH_TYPE_DEFAULT  = 1;
    public static final int    SEARCH_TYPE_SINGER   = 2;
    public static final int    SEARCH_TYPE_SONG     = 3;

    /**
     * Margins in density-independent units, multiplied by the screen density when the popup is
     * built; at density 2.0, MARGIN_5 becomes 10 pixels and MARGIN_10 becomes 20 pixels.
     */
    public static final int    MARGIN_5                = 5;
    public static final int    MARGIN_10               = 10;

    private AutoCompleteTextView m_searchInput           = null;
    private Button               m_delAllBtn             = null;

    /**
     * When false, the text watcher leaves the clear button's visibility alone; setDelAllBtnEnable
     * is what changes it.
     */
    private boolean              m_delAllBtnEnable       = true;

    // 子控件类
    private EvButton           m_selectBtn             = null;  ///< 选择按钮
    private ImageView          m_searchIcon            = null;  ///< 放大镜图标
    private ImageView          m_typeImage              = null;  ///< 类型图标

    private EvPopupWidget      m_selectMenu            = null;

    private IOnInputDataListener m_dataListener           = null;  ///< 文字内容变化时监听

    private OnClickListener      m_OnSearchListener       = null;  ///< 软键盘点“搜索”时监听（非下拉列表中的搜索按钮）
    private IOnEventListener m_onClickInputViewEventListener = null;  ///< 对输入View的点击事件处理
    private IOnSelectChangeListener   m_OnSelectChangeListener = null;  ///< 选择的搜索类型改变时监听

    /**
     * Compared against the type constants by the menu listeners, setHintText and setTypeImage;
     * values outside 1 to 3 leave the hint and the type icon as they were.
     */
    private int                m_SearchType            = 0;       ///< 当前搜索类型
    private String []          m_SearchTypeArray       = null;

    private Context            m_context               = null;

    private OnClickListener     m_onClickInputListener  = new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                m_searchInput.clearFocus();

                                                                if ( m_onClickInputViewEventListener != null ) {
                                                                    m_onClickInputViewEventListener.onEvent( v );
                                                                }
                                                            }
                                                        };

    /**
     * Runs on every touch event of the field, so focus is cleared on down, move and up alike,
     * while the input-view listener gets only the up event. Returning false leaves the event to
     * the field itself, so its own touch handling still runs.
     */
    private OnTouchListener     m_onTouchInputListener =    new OnTouchListener()
                                                            {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event)
                                                                {
                                                                    setBackgroundHL();
                                                                    m_searchInput.clearFocus();

                                                                    if ( event.getAction() == MotionEvent.ACTION_UP && m_onClickInputViewEventListener != null ) {
                                                                        m_onClickInputViewEventListener.onEvent(v);
                                                                    }

                                                                    return false;  // 返回false事件可以继续处理
                                                                }
                                                             };

    /**
     * Clearing only non-empty text avoids a needless text change, which would make the watcher
     * call onTextEmpty and onTextChange again.
     */
    private OnClickListener     m_onClickDelAllBtnListener = new OnClickListener() {
                                                            @Override
                                                            public void onClick(View arg0) {
                                                                if( m_searchInput.getText().length() > 0 ) {
                                                                    m_searchInput.setText("");
                                                                }
                                                            }
                                                        };

    /**
     * The type icon is refreshed on every pick, but the select-change listener is told only when
     * the type differs from the current one, so choosing the same entry twice notifies once. The
     * popup is then hidden; it exists at this point, since these listeners are attached only to
     * its own items.
     */
    private OnClickListener     m_onClickSelectSingerListener = new OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 setTypeImage( SEARCH_TYPE_SINGER );
                                                                 if ( m_SearchType != SEARCH_TYPE_SINGER ) {
                                                                     m_SearchType = SEARCH_TYPE_SINGER;
                                                                     if ( m_OnSelectChangeListener != null ) {
                                                                         m_OnSelectChangeListener.onSelectChange( SEARCH_TYPE_SINGER );
                                                                     }
                                                                 }
                                                                 setHintText();
                                                                 m_selectMenu.hide();
                                                             }
                                                         };

    /**
     * Same flow as the singer entry, for the song type.
     */
    private OnClickListener     m_onClickSelectSongListener = new OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                setTypeImage( SEARCH_TYPE_SONG );
                                                                if ( m_SearchType != SEARCH_TYPE_SONG ) {
                                                                    m_SearchType = SEARCH_TYPE_SONG;
                                                                    if ( m_OnSelectChangeListener != null ) {
                                                                        m_OnSelectChangeListener.onSelectChange( SEARCH_TYPE_SONG );
                                                                    }
                                                                }
                                                                m_SearchType = SEARCH_TYPE_SONG;
                                                                setHintText();
                                                                m_selectMenu.hide();
                                                            }
                                                        };

    /**
     * Same flow again, for the default type, whose icon setTypeImage hides.
     */
    private OnClickListener     m_onClickSelectAllListener = new OnClickListener() {

                                                             @Override
                                                             public void onClick(View v) {
                                                                 setTypeImage( SEARCH_TYPE_DEFAULT );
                                                                 if ( m_SearchType != SEARCH_TYPE_DEFAULT ) {
                                                                     m_SearchType = SEARCH_TYPE_DEFAULT;
                                                                     if ( m_OnSelectChangeListener != null ) {
                                                                         m_OnSelectChangeListener.onSelectChange( SEARCH_TYPE_DEFAULT );
                                                                     }
                                                                 }
                                                                 m_SearchType = SEARCH_TYPE_DEFAULT;
                                                                 setHintText();
                                                                 m_selectMenu.hide();
                                                             }
                                                         };



    /**
     * The type is stored before init so that init can choose the layout mode: a type above default
     * shows the magnifier and no type button, while 0 or default shows the type button. A 0 type
     * is then turned into default and the hint is set here, because the hint refresh inside init
     * matched no type.
     */
    public EvSearchView(Context context, int searchType ) {
        super(context, null);

        m_SearchType = searchType;

        init(context);

        if ( m_SearchType == 0 ) {
            m_SearchType = SEARCH_TYPE_DEFAULT;
            setHintText();
        }
    }

    /**
     * When inflated from XML, the type is still 0 during init, so this path always shows the type
     * button and ends on the default type.
     */
    public EvSearchView(Context context, AttributeSet set) {
        super(context, set);

        init(context);

        if ( m_SearchType == 0 ) {
            m_SearchType = SEARCH_TYPE_DEFAULT;
            setHintText();
        }
    }

    public EvSearchView(Context context) {
        // Passing 0 gives the same result as the XML path: the type button is shown and the type
        // becomes default.
        this(context, 0);
    }

    /**
     * 初始化
     * 
     * @param context
     */
    private void init(Context context) {
        // Kept for building the popup and for reaching the input method service; the popup is
        // built only when this is an Activity.
        m_context = context;

        // The layout is inflated into this view, so the findViewById calls below search its new
        // children; the casts must match the layout's view types, or they throw
        // ClassCastException.
        View.inflate(getContext(), R.layout.evsearchview, this);

        m_searchIcon = (EvImageView)findViewById( R.id.search_icon );
        m_selectBtn = (EvButton)findViewById( R.id.btn_type );
        m_typeImage = (EvImageView)findViewById( R.id.image_type );
        m_searchInput = (AutoCompleteTextView) findViewById(R.id.searchview_edit);
        m_searchInput.setHintTextColor( context.getResources().getColor( R.color.editview_hint_textcolor ) );
        if ( m_SearchType > SEARCH_TYPE_DEFAULT ) {
            enableSelectType( false, true );
        }
        else {
            enableSelectType( true, false );
        }

        m_searchInput.setOnTouchListener( m_onTouchInputListener );

        m_searchInput.setSingleLine( true );
        m_searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A search runs only when a search listener is set and the field holds text. The keyboard
        // is hidden first, and the listener receives a null view, so it must not rely on its
        // argument. Returning false lets the field's default action handling continue.
        m_searchInput.setOnEditorActionListener( new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                EvLog.i( "arg1 = " + arg1 + ",arg2=" + arg2 + "," + (arg2!=null?arg2.getKeyCode():"==") );
                // The search editor action, or the down event of an Enter key, triggers a search.
                if ( arg1 == EditorInfo.IME_ACTION_SEARCH
                        || ( ( arg2 != null ) && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER && arg2.getAction() == KeyEvent.ACTION_DOWN ) ) {

                    EvLog.v( "你点了软键盘'搜索'按钮" );

                    if ( m_OnSearchListener != null && m_searchInput.getText().length() > 0 ) {
                        hideSoftKeyBoard();
                        m_OnSearchListener.onClick( null );
                    }
                }
                return false;
            }

        } );

        m_searchInput.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence ch, int start, int before, int count) {

                // Non-empty text shows the clear button. Empty text hides it as INVISIBLE, which
                // keeps its space, and fires onTextEmpty before the onTextChange that follows
                // every change, so deleting the last character gives the data listener two calls.
                if ( ( ch != null ) && ( ch.length() > 0 ) ) {
                    if ( m_delAllBtnEnable == true ) {
                        m_delAllBtn.setVisibility(VISIBLE);
                    }
                } else {
                    if ( m_delAllBtnEnable == true ) {
                        m_delAllBtn.setVisibility( INVISIBLE );
                    }

                    if ( m_dataListener != null ) {
                        m_dataListener.onTextEmpty();
                    }
                }

                if ( m_dataListener != null ) {
                    m_dataListener.onTextChange();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        } );

        m_searchInput.setThreshold( 1 );  // 默认只输入一个字符就开始搜索提示

        m_delAllBtn = (Button)findViewById( R.id.searchview_clear_btn);
        m_delAllBtn.setOnClickListener( m_onClickDelAllBtnListener );
        // Starts hidden because the field starts empty; the watcher shows it on the first typed
        // character.
        m_delAllBtn.setVisibility( INVISIBLE );

    }

    /**
     * Builds the popup only once; later calls do nothing, so createSelectMenu and enableSelectType
     * can both call it.
     */
    private void initSelectMenu(Context context) {
        if ( m_selectMenu == null )
        {
            m_selectMenu = new EvPopupWidget( m_context );
            m_selectMenu.setRefView( m_selectBtn );

            m_selectMenu.setDialogBackgroundDrawable( context.getResources().getDrawable(  R.drawable.search_type_bg  ) );

            // The product is truncated to int, so 5 × 1.5 = 7.5 becomes 7 pixels.
            int margin_5 = (int)( MARGIN_5 * EvUIKit.getScreenDensity() );
            int margin_10 = (int)( MARGIN_10 * EvUIKit.getScreenDensity() );

            LinearLayout layout = new LinearLayout( m_context );
            layout.setOrientation(LinearLayout.VERTICAL);


            ImageView singerBtn = new ImageView( m_context );
            singerBtn.setBackgroundResource( 0 );
            singerBtn.setImageResource( R.drawable.search_type_singer  );
            singerBtn.setOnClickListener( m_onClickSelectSingerListener );
            layout.addView(singerBtn);
            // addView has given the child default LinearLayout params, which is why this cast
            // holds; the margins are changed on that same object, so they apply at the next
            // layout. Only the first item gets a top margin and only the last a bottom margin,
            // spacing the list from the popup's edges.
            LinearLayout.LayoutParams params  = ( LinearLayout.LayoutParams )singerBtn.getLayoutParams();
            params.topMargin = margin_10;
            params.leftMargin = margin_5;
            params.rightMargin = margin_5;

            ImageView songBtn = new ImageView( m_context );
            songBtn.setBackgroundResource( 0 );
            songBtn.setImageResource( R.drawable.search_type_song  );
            songBtn.setOnClickListener( m_onClickSelectSongListener );
            layout.addView(songBtn);
            LinearLayout.LayoutParams params_song  = ( LinearLayout.LayoutParams )songBtn.getLayoutParams();
            params_song.leftMargin = margin_5;
            params_song.rightMargin = margin_5;

            ImageView selectAllBtn = new ImageView( m_context );
            selectAllBtn.setBackgroundResource( 0 );
            selectAllBtn.setImageResource( R.drawable.search_type_all  );
            selectAllBtn.setOnClickListener( m_onClickSelectAllListener );
            layout.addView(selectAllBtn);
            LinearLayout.LayoutParams params_all = ( LinearLayout.LayoutParams ) selectAllBtn.getLayoutParams();
            params_all.bottomMargin = margin_10;
            params_all.leftMargin = margin_5;
            params_all.rightMargin = margin_5;

            m_selectMenu.setContentView( layout );
        }
    }


    /**
     * Only an Activity context is taken; any other context is ignored and leaves both the popup
     * and m_context unchanged.
     */
    public void createSelectMenu(Context context) {
        if ( context instanceof Activity )
        {
            m_context = context;
            initSelectMenu(m_context);
        }
    }

    /**
     * 匹配事件类型
     * @param value
     * @return
     */
    private boolean matchKey( int value )
    {
        EvLog.i("value = " + value);
        if ( value == 3 )
            return true;
        else
            return false;
    }

    /**
     * 选择类型发生变化时监听事件
     * @param listener
     */
    public void setOnSelectChangeListener(IOnSelectChangeListener listener) {
        m_OnSelectChangeListener = listener;
    }

    /**
     * 搜索按钮点击实现
     *
     * @param listener
     */
    public void setOnClickSearchBtnListener(View.OnClickListener listener) {
        m_OnSearchListener = listener;
    }

    /**
     * 取得搜索的字符串
     *
     * @return
     */
    public String getSearchText() {

        return m_searchInput == null ? null : m_searchInput.getText().toString();
    }

    /**
     * 设置搜索内容
     * <p>
     * 如果有下拉列表会重新过滤显示匹配项
     *
     * @param text
     *            为null时清空输入框
     */
    public void setSearchText(String text) {
        // null is mapped to an empty string, so the field is cleared; either way, the change goes
        // through the text watcher like typed input.
        if ( text == null ) {
            m_searchInput.setText( "" );
        }
        else {
            m_searchInput.setText( text );
        }
    }

    /**
     * Sets a fixed hint for each of the three types; any other value, including 0, leaves the
     * current hint in place.
     */
    private void setHintText()
    {
        if ( m_SearchType == SEARCH_TYPE_DEFAULT ) {
            m_searchInput.setHint( "歌星、歌曲、简拼" );
        }
        else if ( m_SearchType == SEARCH_TYPE_SINGER ) {
            m_searchInput.setHint( "歌星、简拼" );
        }
        else if ( m_SearchType == SEARCH_TYPE_SONG ) {
            m_searchInput.setHint( "歌星、歌曲、简拼" );
        }
    }

    /**
     * The default type hides the type icon; singer and song each load their own drawable and show
     * it; other values change nothing.
     */
    private void setTypeImage( int searchType )
    {
        if ( searchType == SEARCH_TYPE_DEFAULT ) {
            m_typeImage.setVisibility( GONE );
        }
        else if ( searchType == SEARCH_TYPE_SINGER ) {
            m_typeImage.setImageResource( R.drawable.search_singer );
            m_typeImage.setVisibility( VISIBLE );
        }
        else if ( searchType == SEARCH_TYPE_SONG ) {
            m_typeImage.setImageResource( R.drawable.search_song );
            m_typeImage.setVisibility( VISIBLE );
        }
    }

    /**
     * 获取搜索类型
     * @return SEARCH_TYPE_DEFAULT～SEARCH_TYPE_SONG
     */
    public int getSearchType()
    {
        return m_SearchType;
    }

    /**
     *  设置搜索类型
     * @param searchType 搜索类型
     * @return
     */
    public boolean setSearchType( int searchType )
    {

        // Unlike a menu pick, this does not notify the select-change listener and accepts any
        // value; it always returns true.
        m_SearchType = searchType;
        setHintText();

        setTypeImage( searchType );
        return true;

    }

    /**
     * 是否使用弹出列表选择.
     * @param bEnable：true，显示类型选择按钮和类型图标，隐藏放大镜
     *               false，显示放大镜，隐藏类型选择按钮和类型图标
     * @param searchIconVisiable bEnable == false的时候起作用，true，则bEnable为false是放大镜可见;反之不可见
     */
    public void enableSelectType( boolean bEnable, boolean searchIconVisiable )
    {
        // Enabling attaches a click listener that shows the popup only if it has been built, so
        // with a non-Activity context the button does nothing until createSelectMenu is called.
        if ( bEnable )
        {
            m_searchIcon.setVisibility( GONE );
            m_selectBtn.setVisibility( VISIBLE );
            m_typeImage.setVisibility( VISIBLE );
            m_selectBtn.setOnClickListener( new OnClickListener () {

                @Override
                public void onClick(View v) {
                    if ( m_selectMenu != null ) {
                        m_selectMenu.show();
                    }
                }

            });

            if ( m_context instanceof Activity ) {
                initSelectMenu(m_context);
            }
        }
        else
        {
            m_searchIcon.setVisibility( VISIBLE );
            // searchIconVisiable chooses between the real icon and a blank one; the icon view is
            // VISIBLE either way, so it still takes space.
            if ( searchIconVisiable ) {
                m_searchIcon.setImageResource( R.drawable.searchview_icon );
            }
            else {
                m_searchIcon.setImageResource( R.drawable.searchview_icon_blank );
            }

            m_selectBtn.setVisibility( GONE );
            m_typeImage.setVisibility( GONE );

        }

        // Refreshing the hint here covers both modes; while the type is still 0, as during init,
        // it has no effect.
        setHintText();

    }


    /**
     * Enabling restores focusability, the touch listener and the clear button's click listener,
     * but not the clear button's visibility, which comes back with the next text change. Disabling
     * makes the button GONE and detaches its listener.
     */
    public void setEditEnable( boolean flag ) {
        if ( flag ) {
            m_searchInput.setEnabled( true );
            m_searchInput.setClickable( true );
            m_searchInput.setFocusable( true );
            m_searchInput.setFocusableInTouchMode( true );
            m_searchInput.setOnTouchListener( m_onTouchInputListener );

            m_delAllBtn.setOnClickListener( m_onClickDelAllBtnListener );
        }
        else {
            m_searchInput.setFocusable( false );
            m_searchInput.setClickable( false );
            m_searchInput.setEnabled( false );

            m_delAllBtn.setOnClickListener( null );
            m_delAllBtn.setVisibility( GONE );
        }
    }

    public void disableEdit( View.OnClickListener listener ) {
        setEditEnable(false);
        m_searchInput.setClickable( true );  // 可点击，但是不可编辑
        m_searchInput.setEnabled( true );    // true才会转发点击事件，否则输入框被disable掉就不能点
        // The touch listener attached in init is still in place, so a tap reaches both it and this
        // click listener.
        m_searchInput.setOnClickListener( listener );
    }

    public boolean setSearchTypeStrArray( Vector<String> strArray )
    {
        // An empty vector returns false and keeps the previous array. Otherwise the elements are
        // copied in order into a new array of exactly that size, so later changes to the vector
        // leave the array as it is.
        if ( strArray.size() <= 0 ) {
            return false;
        }

        m_SearchTypeArray = new String[ strArray.size() ];
        strArray.copyInto( m_SearchTypeArray );
        return true;
    }

    public void setDelAllBtnEnable( boolean enable ) {
        // Acts only when the setting changes. Turning it on shows the button only if the field has
        // text; turning it off, or turning it on while the field is empty, makes it GONE rather
        // than the INVISIBLE the watcher uses. For example, enabling with "abc" in the field shows
        // it, while enabling with an empty field hides it.
        if ( m_delAllBtnEnable != enable ) {
            m_delAllBtnEnable = enable;
            if ( m_delAllBtnEnable == true && m_searchInput.getEditableText() != null && m_searchInput.getEditableText().length() > 0 ){
                m_delAllBtn.setVisibility(VISIBLE);
            }
            else {
                m_delAllBtn.setVisibility(GONE);
            }
        }
    }

    public void hideSoftKeyBoard() {
        // The field's window token identifies which window's keyboard to close; 0 passes no flags.
        InputMethodManager imm = ( InputMethodManager)m_context.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( m_searchInput.getWindowToken(), 0 );
    }

    public void showSoftKeyBoard() {
        EvLog.v("show soft keyboard");
        m_searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)m_context.getSystemService( Context.INPUT_METHOD_SERVICE );
        // The keyboard is shown for the field; requestFocus above is what focuses the field.
        imm.showSoftInput( m_searchInput, 0 );
    }

    public void requestFocusOnInputView() {
        m_searchInput.requestFocus();
    }

    public void clearFocusOnInputView() {
        m_searchInput.clearFocus();
    }

    public void setBackgroundHL( ) {
    }

    /**
     * 输入内容变化时监听
     *
     * @param listener
     */
    public void setDataListener(IOnInputDataListener listener) {
        m_dataListener = listener;
    }

    /**
     * 设置默认的hint文字
     *
     * @param hint
     */
    public void setHintText(String hint) {
        m_searchInput.setHint(hint);
    }

    /**
     * 输入框内容改变监听
     */
    public static interface IOnInputDataListener {
        /**
         * 内容改变时
         *
         */
        public void onTextChange();

        /**
         * all EditText has deleted
         */
        public void onTextEmpty();
    }

    /**
     * EvSearchView中各种类型的改变接口
     */
    public static interface IOnSelectChangeListener
    {
        /**
         * 当searchType发生了改变
         * @param searchType  当前选择的类型
         */
         public void onSelectChange( int searchType );
    };


    /**
     * Called from the touch listener on each finger-up over the field.
     */
    public void setOnClickInputViewEventListener( IOnEventListener listener )
    {
        m_onClickInputViewEventListener = listener;
    }

    public void setAutoCompleteViewAdapter( CursorAdapter adapter )
    {
        // The adapter supplies the suggestions; with the threshold of 1 set in init, filtering
        // starts at the first character.
        m_searchInput.setAdapter( adapter );
    }

    public void SearchView_ReAdjust()
    {
    }


}
