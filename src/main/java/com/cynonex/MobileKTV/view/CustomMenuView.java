/*
 * Builds a dimmed popup menu whose content is stacked top to bottom in one vertical layout: a
 * background or red top line, an optional spacer and title, a grid of share icons, caller-defined
 * button cells and a cancel button, each part switched by a CustomMenuViewParam read once at
 * construction. The grid gets its icons from an adapter over a fixed list of share types. Each
 * icon's view id is its type's ordinal, which the icon click handler maps back to the type; for
 * the WX and YX types it first checks that the client is installed, then passes the type to the
 * share listener. Tagged cells are kept in a map for getSubView, and show, hide and isShow
 * delegate to the popup.
 */
package com.cynonex.MobileKTV.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.FixedGridView;
import com.cynonex.CommonUI.view.PopupMenu;
import com.cynonex.CommonUI.view.ShareTypeSelectView;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMenuView
{
    public static class CustomMenuViewParam
    {
        /**
         * Drawable for the whole menu; only a positive id is used, otherwise init draws a light
         * gray fill with a 2-pixel red line at the top.
         */
        public int                            menuViewBgResId                  = -1;
        
        
        /** 取消按钮是否可用 */
        public boolean                        cancleBtnEnable                  = true;

        /** 当点击目标View以外区域时，隐藏菜单 */
        public boolean                        hideWhenTouchOutsideEnable       = false;

        /** 当按下Menu键时，隐藏菜单 */
        public boolean                        hideWhenPressMenuKeyEnable       = false;
        
        /** 分享按钮是否可用*/
        public boolean                        shareEnable                      = true;
        
        /** menu的标题是否显示*/
        public boolean                        titleEnable                      = false;
        
        /** 选择分享类型的监听回调 */
        public ShareTypeSelectView.IOnSelectShareTypeListener shareTypeSelectedListener = null;

        /** menu的标题*/
        public String                         titleText                        = "分享到";
        
        /** 距离顶部的距离*/
        public int                            marginToTop                      = 0;      
        
        /** cell样式*/
        public List<CustomMenuViewCellInfo>  cellInfos                        = null;

        /** 取消按钮的背景*/
        public int                            cancelBtnResId                   = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        
        /** 取消按钮的文字颜色*/
        public int                            cancelBtnTextColor               = Color.BLACK;
        
        /** 取消按钮的文字颜色，如果不为空，则会覆盖cancelBtnTextColor*/
        public ColorStateList                 cancelBtnTextColorStateList      = null;
        
        /** 取消按钮的监听回调 */
        public IOnEventListener               cancelClickListener              = null;
        
        public boolean                        showAniEnable                    = true;
        
        public boolean                        hideAniEnable                    = true;
    }
    
    public static class CustomMenuViewCellInfo
    {
        /** cell的名字 */
        public String text                      = null;

        /** cell的名字颜色*/
        public int    textColor                 = Color.BLACK;
        
        /** cell的名字颜色，如果不为空，则覆盖textColor*/
        public ColorStateList    textColorStateList        = null;
        
        /** cell的背景图 */
        public int    resId                     = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        
        /** 是否可通过getSubView获取该cell */
        public boolean bGetEnable        = false;
        
        /** cell的tag*/
        public String  tag                      = null;
        
        /**
         * When true the cell gets twice the 10 dp margin on this side; the right flag works the
         * same way.
         */
        public boolean leftMarginEnable         = true;
        
        public boolean rightMarginEnable        = true;
        
        /**
         * When true the cell gets a single 10 dp margin on this side; the bottom flag works the
         * same way, and any side left false keeps a zero margin.
         */
        public boolean topMarginEnable          = true;
        
        public boolean bottomMarginEnable       = true;
        
        /** 回调 */
        public View.OnClickListener listener    = null;
    }
    
    /** 表格最大列数 */
    private static final int              MAX_COL_NUM             = 4;

    /** 表格最大行数 */
    private static final int              MAX_ROW_NUM             = 3;
    
    /**
     * Spacing in dp; every use multiplies it by the screen density, so at density 2.0 it becomes
     * 10 pixels.
     */
    private static final int              MARGIN_X_5              = 5;
    
    /**
     * Also in dp: at density 2.0 it gives 20 pixels, and the cancel button and the custom cells
     * use twice that on their sides.
     */
    private static final int              MARGIN_X_10              = 10;
    
    /**
     * Created in init and not replaced afterwards, so show and hide can use it directly once
     * construction is done.
     */
    private PopupMenu                     mPopupMenu              = null;

    /**
     * Stays null when param.shareEnable is false, because the grid is then never built.
     */
    private FixedGridView                 mFixedGridView          = null;

    /**
     * Stays null unless titleEnable was set, and in that case setTitleText does nothing.
     */
    private TextView                      mTitleView              = null;

    /**
     * Read by the icon adapter and the icon click handler, which run after construction and have
     * no other context.
     */
    private Context                       mContext                = null;

    /**
     * Maps a tag to its button, only for cells with bGetEnable and a non-empty tag; a later cell
     * with the same tag replaces an earlier one.
     */
    private Map<String, Button>           mCells                  = null;

    /**
     * The order here is the grid's order: adapter position i shows element i.
     */
    private List<EvShare.EvWeiboType>     mShareTypes             = new ArrayList<EvShare.EvWeiboType>();

    /**
     * Receives the chosen type after an icon click; when it is null, an icon click only closes the
     * menu and may show an install toast.
     */
    private ShareTypeSelectView.IOnSelectShareTypeListener mOnSelectShareTypeListener = null;
    
    /**
     * Called after the cancel button hides the menu; it is taken from param, so it is null when no
     * param was given.
     */
    private IOnEventListener              mCancelClickListener    = null;

    /**
     * 构造函数
     */
    public CustomMenuView(Context context)
    {
        // A null param means defaults: share grid and cancel button shown, no title, no custom
        // cells, and no hiding on an outside touch or the menu key.
        this(context, null);
    }

    public CustomMenuView(Context context, CustomMenuViewParam param)
    {
        // Stored before init because the adapter and the click handlers read mContext.
        this.mContext = context;
        init(context, param);
    }

    /**
     * Builds the whole view tree and hands it to a new popup. The adapter and listener fields can
     * be used here because Java runs field initializers before the constructor body.
     */
    public void init(Context context, final CustomMenuViewParam param)
    {
        mCells = new HashMap<String, Button>();
        // The share list has to be filled before the grid is built, because the adapter's count
        // comes from it.
        initShareTypes();

        // Only a non-null listener replaces the field; otherwise the field keeps its current
        // value.
        if (null != param)
            if (null != param.shareTypeSelectedListener)
                mOnSelectShareTypeListener = param.shareTypeSelectedListener;

        // 创建弹出菜单
        mPopupMenu = new PopupMenu(context);
        // The popup starts hidden and nothing appears until show() is called.
        mPopupMenu.hide();

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero and the default of -1 both fall through to the built-in background.
        if (null != param && param.menuViewBgResId > 0)
        {
            contentLayout.setBackgroundResource(param.menuViewBgResId);
        }else
        {
            contentLayout.setBackgroundColor(0xFFFCFCFC);
            
            // 深红色横线
            LinearLayout titleLine = new LinearLayout(context);
            titleLine.setBackgroundColor(Color.rgb(0xf5, 0x14, 0x50));
            contentLayout.addView(titleLine);
            
            // Valid only after addView, which gives the child LinearLayout's default params (full
            // width, wrap height in a vertical layout). Setting the height to 2 then makes a
            // 2-pixel line before the first layout pass.
            LinearLayout.LayoutParams layoutLinearParams = (LinearLayout.LayoutParams) titleLine.getLayoutParams();
            layoutLinearParams.height = 2;
        }

        // 添加距离顶部间距
        if ((param != null) && param.marginToTop > 0)
        {
            View viewView = new View(context);
            // A 1-pixel-wide blank view whose height is marginToTop in raw pixels, not scaled by
            // density.
            LinearLayout.LayoutParams paramsss = new LinearLayout.LayoutParams(1, param.marginToTop);
            contentLayout.addView(viewView, paramsss);
        }
        // 添加菜单标题
        if ((param != null) && param.titleEnable)
        {
            mTitleView = new TextView(context);
            mTitleView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
            mTitleView.setTextColor(Color.BLACK);
            mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            mTitleView.setText(param.titleText);

            contentLayout.addView(mTitleView);
            // Read after addView for the same reason as the red line. The title gets a 5 dp top
            // margin, which is 10 pixels at density 2.0.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();

            layoutParams.topMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
        }

        // 添加FGV
        if (param == null || param.shareEnable)
        {
            mFixedGridView = new FixedGridView(context);
            FixedGridView.Option fgvOption = new FixedGridView.Option();
            fgvOption.cols = MAX_COL_NUM;
            fgvOption.rows = MAX_ROW_NUM;
            // The grid allows 4 columns by 3 rows, which is 12 slots, while the adapter reports
            // one item per share type.
            fgvOption.adapter = mAdapter;

            mFixedGridView.setOption(fgvOption);

            contentLayout.addView(mFixedGridView);
            LinearLayout.LayoutParams ParamsF = (LinearLayout.LayoutParams) mFixedGridView.getLayoutParams();
            // Each side gets 5 dp, which is 10 pixels at density 2.0.
            ParamsF.leftMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
            ParamsF.rightMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
            ParamsF.topMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
            ParamsF.bottomMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
        }
        
        // 其它cell
        initCustomCells(context, param, contentLayout);

        // 添加取消按钮
        Button cancelButton = new Button(context);
        // The button is built even when it is disabled: its style and listener are set, but it is
        // only added to the layout when enabled. Custom cells from initCustomCells already sit
        // above it in the layout.
        cancelButton.setText("取消");
        cancelButton.setTextSize(20.0F);
        // A non-positive id falls back to the same default drawable the param class uses.
        if ((null != param) && (param.cancelBtnResId > 0))
        {
            cancelButton.setBackgroundResource(param.cancelBtnResId);
        }else
        {
            cancelButton.setBackgroundResource(R.drawable.ev_style_tableview_grouped_cell_bg_one);
        }
        
        // A state list takes precedence over the plain color; with no param the button keeps the
        // platform's default text color.
        if (null != param && null != param.cancelBtnTextColorStateList)
        {
            cancelButton.setTextColor(param.cancelBtnTextColorStateList);
        }else if (null != param)
        {
            cancelButton.setTextColor(param.cancelBtnTextColor);
        }
       
        // At least 48 dp tall, which is 96 pixels at density 2.0.
        cancelButton.setMinimumHeight((int) (48 * EvUIKit.getScreenDensity()));
        
        if (param != null)
        {
            mCancelClickListener = param.cancelClickListener;
        }
               
        cancelButton.setOnClickListener(mOnClickCancelBtnListener);
        if (param == null || param.cancleBtnEnable)
        {
            contentLayout.addView(cancelButton);

            // At density 2.0 the margin is 20 pixels, so the button gets 40 on the left, right and
            // bottom and 20 on top.
            int margin = (int) (MARGIN_X_10 * EvUIKit.getScreenDensity());
            ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).leftMargin = 2 * margin;
            ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).rightMargin = 2 * margin;
            
            ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).topMargin = margin;
            ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).bottomMargin = 2 * margin;
        }

        // Set after every child has been added, so the popup receives the complete layout.
        mPopupMenu.setContentView(contentLayout);

        // Off unless the param turns it on, so with defaults a touch outside the menu leaves it
        // open.
        if ((param != null) && (param.hideWhenTouchOutsideEnable))
            mPopupMenu.setHideWhenTouchOutside(true);
        else
            mPopupMenu.setHideWhenTouchOutside(false);

        // The background behind the menu is dimmed in every configuration.
        mPopupMenu.setDimBackground(true);

        if ((param != null) && (param.hideWhenPressMenuKeyEnable))
        {
            mPopupMenu.setOnKeyListener(new EvDialog.OnKeyListener()
            {
                @Override
                public boolean onKey(EvDialog dialog, int keyCode, KeyEvent event)
                {
                    // Keys other than Menu also return true, so the dialog treats every key event
                    // as handled while this listener is set.
                    if (event.getKeyCode() != KeyEvent.KEYCODE_MENU)
                        return true;
                    // The menu is hidden on the key-down; the matching key-up does nothing.
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (dialog != null)
                            dialog.hide();
                    }else if (event.getAction() == KeyEvent.ACTION_UP)
                    {

                    }
                    return true;
                }
            });
        }
    }

    /**
     * Adds one button per cell info to pLayout, below the grid and in list order; a null param, a
     * null list or an empty list adds nothing. Each button gets the cell's text, color,
     * background, a 48 dp minimum height and its click listener, and may be stored in mCells for
     * getSubView.
     */
    private void initCustomCells(Context context, final CustomMenuViewParam param, LinearLayout pLayout)
    {
        if (param == null || param.cellInfos == null || param.cellInfos.size() == 0)
        {
            return;
        }else
        {
            // Computed once for all cells: at density 2.0 the margin is 20 pixels and the minimum
            // height is 96.
            int margin = (int) (MARGIN_X_10 * EvUIKit.getScreenDensity());
            int minHeight = (int) (48 * EvUIKit.getScreenDensity());

            for (int i = 0; i < param.cellInfos.size(); i++)
            {
                CustomMenuViewCellInfo customCellInfo = param.cellInfos.get(i);

                Button cell = new Button(context);
                cell.setText(customCellInfo.text);
                cell.setTextSize(20.0F);
                if (null != customCellInfo.textColorStateList)
                {
                    cell.setTextColor(customCellInfo.textColorStateList);
                }else
                {
                    cell.setTextColor(customCellInfo.textColor);
                }
               
                // A non-positive resId passes 0 and so clears the background, instead of falling
                // back to the default drawable.
                if (customCellInfo.resId > 0)
                    cell.setBackgroundResource(customCellInfo.resId);
                else
                    cell.setBackgroundResource(0);

                cell.setMinimumHeight(minHeight);

                // The cell's own listener runs on click; the menu itself does not hide for these
                // cells.
                cell.setOnClickListener(customCellInfo.listener);

                // Added before the margins are set, because addView is what gives the cell its
                // LinearLayout params.
                pLayout.addView(cell);

                // Only a cell with bGetEnable and a non-empty tag can be fetched later through
                // getSubView.
                if (customCellInfo.bGetEnable && !EvStringUtil.isEmpty(customCellInfo.tag))
                    mCells.put(customCellInfo.tag, cell);

                ((LinearLayout.LayoutParams) cell.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

                // Any side whose flag is false keeps a zero margin.
                if (customCellInfo.leftMarginEnable)
                    ((LinearLayout.LayoutParams) cell.getLayoutParams()).leftMargin = 2 * margin;
                if (customCellInfo.rightMarginEnable)
                    ((LinearLayout.LayoutParams) cell.getLayoutParams()).rightMargin = 2 * margin;
                if (customCellInfo.topMarginEnable)
                    ((LinearLayout.LayoutParams) cell.getLayoutParams()).topMargin = margin;
                if (customCellInfo.bottomMarginEnable)
                    ((LinearLayout.LayoutParams) cell.getLayoutParams()).bottomMargin = margin;

            }
        }
    }

    /**
     * Adds a full-width line that is one density unit (1 dp) tall, with a 10 dp margin above and
     * below.
     */
    private void addHLine(Context context, LinearLayout pLayout)
    {
        View vLine = new View(context);
        vLine.setBackgroundResource(R.drawable.line);
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) EvUIKit.getScreenDensity());
        pLayout.addView(vLine, lineParam);
        int margin = (int) (MARGIN_X_10 * EvUIKit.getScreenDensity());
        ((LinearLayout.LayoutParams) vLine.getLayoutParams()).topMargin = margin;
        ((LinearLayout.LayoutParams) vLine.getLayoutParams()).bottomMargin = margin;
    }

    /**
     * Fixes the order of the grid icons; every type added here has an icon in
     * getResIdWithShareType.
     */
    private void initShareTypes()
    {
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_SINA);
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_QZONE);
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_TENCENT);
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND);
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT);
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND);
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT);
        mShareTypes.add(EvShare.EvWeiboType.WEIBO_TYPE_SMS);
    }

    /**
     * 取消按钮的点击事件
     */
    private View.OnClickListener mOnClickCancelBtnListener = new View.OnClickListener()
                                                         {
                                                             @Override
                                                             public void onClick(View v)
                                                             {
                                                                 // The menu is hidden first, so it closes even when
                                                                 // no cancel listener is set; the listener then
                                                                 // receives null as its event data.
                                                                 hide();
                                                                 
                                                                 if (null != mCancelClickListener)
                                                                 {
                                                                     mCancelClickListener.onEvent(null);
                                                                 }
                                                             }
                                                         };

    /**
     * fgv中gridview的点击响应
     */
    private View.OnClickListener mOnClickIconListener    = new View.OnClickListener()
                                                         {

                                                             @Override
                                                             public void onClick(View v)
                                                             {
                                                                 // Hidden before any check, so an install toast
                                                                 // appears after the menu has closed. The view id was
                                                                 // set to the type's ordinal in getView: for example,
                                                                 // the fourth icon holds WX_FRIEND's ordinal and
                                                                 // resolves back to WX_FRIEND.
                                                                 hide(); // 隐藏弹出菜单

                                                                 // 分享平台
                                                                 final EvShare.EvWeiboType eType = getShareTypeWithId(v.getId());

                                                                 // 检测微信是否安装
                                                                 if (eType == EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND
                                                                         || eType == EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT)
                                                                 {
                                                                     // If the client is missing, a toast is shown instead
                                                                     // of sharing and the listener is not called.
                                                                     if (!EvShareUtil.isWeiboInstalled(mContext,
                                                                             eType))
                                                                     {
                                                                         Log.i("CustomMenuView",
                                                                                 "微信未安装！");
                                                                         EvToast.show(mContext, "您还没有安装微信客户端");
                                                                         return;
                                                                     }
                                                                 }

                                                                 // 检测易信是否安装
                                                                 if (eType == EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND
                                                                         || eType == EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT)
                                                                 {
                                                                     if (!EvShareUtil.isWeiboInstalled(mContext,
                                                                             eType))
                                                                     {
                                                                         Log.i("CustomMenuView",
                                                                                 "易信未安装！");
                                                                         EvToast.show(mContext, "您还没有安装易信客户端");
                                                                         return;
                                                                     }
                                                                 }

                                                                 // Types with no install check, including
                                                                 // WEIBO_TYPE_NONE from an unknown id, go straight to
                                                                 // the listener.
                                                                 if (null != mOnSelectShareTypeListener)
                                                                 {
                                                                     mOnSelectShareTypeListener.onSelected(eType);
                                                                 }

                                                             }
                                                         };

    /**
     * 图标adapter
     */
    private BaseAdapter           mAdapter               = new BaseAdapter()
                                                         {
                                                             // Builds a new cell on every call and ignores
                                                             // convertView. A position past the list, or a type
                                                             // with no icon (id -1), returns null.
                                                             @Override
                                                             public View getView(int position, View convertView,
                                                                     ViewGroup parent)
                                                             {

                                                                 LinearLayout layout = null;

                                                                 if (position < mShareTypes.size())
                                                                 {
                                                                     // 获取某个分享类型的图标
                                                                     EvImageView button = new EvImageView(mContext);
                                                                     int resId = getResIdWithShareType(mShareTypes
                                                                             .get(position));

                                                                     if (resId >= 0)
                                                                     {
                                                                         button.setBackgroundResource(resId);
                                                                         button.setPadding(0, 0, 0, 0);
                                                                         button.setImageResource(R.drawable.gray_fg_rect);

                                                                         button.setOnClickListener(mOnClickIconListener);
                                                                         // The ordinal is the only link from the clicked view
                                                                         // back to its share type.
                                                                         button.setId(mShareTypes.get(position)
                                                                                 .ordinal());

                                                                         layout = new LinearLayout(mContext);// 创建一个
                                                                                                             // 线性布局
                                                                         layout.setOrientation(LinearLayout.VERTICAL);
                                                                         // After this add, the icon's params take the pixel
                                                                         // size of the decoded sina icon, so every icon is
                                                                         // drawn centered in that same box.
                                                                         layout.addView(button); // 将按钮放入
                                                                                                 // 线性布局


                                                                         Bitmap mp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sina_rect_icon);
                                                                         ((LinearLayout.LayoutParams)button.getLayoutParams()).width = mp.getWidth();
                                                                         ((LinearLayout.LayoutParams)button.getLayoutParams()).height = mp.getHeight();
                                                                         ((LinearLayout.LayoutParams)button.getLayoutParams()).gravity=Gravity.CENTER_HORIZONTAL;
                                                                         
                                                                         TextView textViewButton = new TextView(mContext);
                                                                         textViewButton.setTextColor(Color.rgb(100,100,100));
                                                                         textViewButton.setGravity(Gravity.CENTER_HORIZONTAL);
                                                                         // The name comes from EvShare.getWeiboNameCN and
                                                                         // sits below the icon; the whole cell is then padded
                                                                         // 5 dp on each side.
                                                                         textViewButton
                                                                                 .setText(getWeiboNameWithShareType(mShareTypes
                                                                                         .get(position)));// TextView
                                                                                                          // 设置文本
                                                                         layout.addView(textViewButton);              

                                                                         int m = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
                                                                         layout.setPadding(m, m, m, m);
                                                                     }

                                                                 }

                                                                 return layout;
                                                             }

                                                             @Override
                                                             public long getItemId(int position)
                                                             {
                                                                 return 0;
                                                             }

                                                             @Override
                                                             public Object getItem(int position)
                                                             {
                                                                 return null;
                                                             }

                                                             @Override
                                                             public int getCount()
                                                             {
                                                                 // The count equals the size of the share list, which
                                                                 // is eight after initShareTypes.
                                                                 return mShareTypes.size();
                                                             }
                                                         };

    /**
     * 显示和隐藏
     */
    public void show()
    {
        // mPopupMenu is created in the constructor, so show and hide do not check for null.
        mPopupMenu.show();
    }

    public void hide()
    {
        mPopupMenu.hide();
    }

    public boolean isShow()
    {
        // Null-safe, so it returns false if the popup was never created.
        return (mPopupMenu != null) && (mPopupMenu.isShow());
    }

    /**
     * 设置menu标题
     */
    public void setTitleText(String sTitle)
    {
        // Does nothing when the menu was built without a title.
        if (null != mTitleView)
            mTitleView.setText(sTitle);
    }

    /**
     * 获取view
     */
    public Button getSubView(String strTag)
    {

        // A null or empty tag returns null, and an unknown tag returns null from the map lookup.
        if (EvStringUtil.isEmpty(strTag))
            return null;

        return mCells.get(strTag);

    }

    /**
     * 根据分享类型获取图标
     * 
     */
    private int getResIdWithShareType(EvShare.EvWeiboType eType)
    {
        // -1 means no icon, and the adapter then returns no view for that position.
        int sourceId = -1;

        if (eType == EvShare.EvWeiboType.WEIBO_TYPE_SINA)
            sourceId = R.drawable.sina_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_QZONE)
            sourceId = R.drawable.qzone_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_QQ)
            sourceId = R.drawable.qq_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_TENCENT)
            sourceId = R.drawable.tencent_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_WX_FRIEND)
            sourceId = R.drawable.wechat_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_WX_MOMENT)
            sourceId = R.drawable.wechat_moment_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_SMS)
            sourceId = R.drawable.sms_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_KME_CLOUD)
            sourceId = R.drawable.kme_cloud_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_YX_FRIEND)
            sourceId = R.drawable.yixin_rect_icon;
        else if (eType == EvShare.EvWeiboType.WEIBO_TYPE_YX_MOMENT)
            sourceId = R.drawable.yixin_moment_rect_icon;

        return sourceId;
    }

    /**
     * 根据id获取分享类型
     * 
     */
    private EvShare.EvWeiboType getShareTypeWithId(int id)
    {
        // A linear scan over the share list; if no entry's ordinal matches the id, WEIBO_TYPE_NONE
        // is returned.
        EvShare.EvWeiboType eType = EvShare.EvWeiboType.WEIBO_TYPE_NONE;

        int idx = 0;
        
        for (idx = 0; idx < mShareTypes.size();idx++)
        {
            if (mShareTypes.get(idx).ordinal() == id)
            {
                eType = mShareTypes.get(idx);
                break;
            }
        }
        
        return eType;
    }

    /**
     * 根据分享类型获取分享名字
     * 
     */
    private String getWeiboNameWithShareType(EvShare.EvWeiboType eType)
    {
        // Uses the shared Chinese display name so the labels match EvShare's naming.
        return EvShare.getWeiboNameCN(eType);
    }

}
