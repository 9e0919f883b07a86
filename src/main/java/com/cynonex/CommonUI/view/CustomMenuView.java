/*
 * Builds a popup menu as one vertical LinearLayout set as the content of a PopupMenu, stacked in
 * this order: an optional accent stripe, a spacer and a title, then a grid of share-type icons,
 * then caller-defined buttons, then a cancel button. Everything is built once in init from a
 * CustomMenuViewParam, and a null param means the built-in defaults. The grid adapter turns each
 * entry of mShareTypes into an icon whose view id is the enum ordinal. A click maps that id back
 * to the type, hides the menu, checks for an installed client for the WX and YX types, and then
 * passes the type to the share listener. Cancel and hide events go to IOnEventListener callbacks
 * read at event time, and buttons given a tag can be fetched later through getSubView.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cynonex.CommonUI.view.FixedGridView.Option;
import com.cynonex.CommonUI.view.ShareTypeSelectView.IOnSelectShareTypeListener;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog.OnHideListener;
import com.cynonex.EvFramework.EvUIKit.view.EvDialog.OnKeyListener;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.R;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMenuView
{
    // 最大行数
    private static final int MAX_ROW_NUM = 3;
    // 最大列数
    private static final int MAX_COL_NUM = 4;
    // 放置分享图标的格子
    private FixedGridView         mFixedGridView = null;
    // 所有自定义的View都放在PopupMenu中
    private PopupMenu             mPopupMenu     = null;
    private TextView              mTitleView     = null;
    // UI控件放在此Context中
    private Context               mContext = null;
    // 保存自定义按钮，供getSubView获取
    private Map<String, Button>   mCells         = null;
    // 分享方式图标adapter
    private BaseAdapter           mAdapter       = new BaseAdapter()
    {
        // Builds a new cell on every call and ignores convertView: a vertical LinearLayout holding
        // the icon and, below it, the name from getWeiboNameWithShareType. The icon's view id
        // carries the share type's ordinal so mOnClickIconListener can recover the type through
        // getShareTypeWithId.
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LinearLayout layout = null;
            // Returns null when position is past the list or the type has no icon (resId -1); all
            // eight types added by initShareTypes do have one.
            if (position < mShareTypes.size())
            {
                EvImageView btn = new EvImageView(mContext);
                int resId = getResIdWithShareType(mShareTypes.get(position));
                if (resId >= 0)
                {
                    btn.setBackgroundResource(resId);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setImageResource(R.drawable.gray_fg_rect);
                    btn.setOnClickListener(mOnClickIconListener);
                    // 以分享类型的序号作为图标ID
                    btn.setId(mShareTypes.get(position).ordinal());
                    layout = new LinearLayout(mContext);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // The LinearLayout.LayoutParams casts that follow only work after addView,
                    // because the child receives its layout params from the parent when it is
                    // added.
                    layout.addView(btn);
                    // 以新浪图标的尺寸作为统一的图标大小
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sina_rect_icon);
                    ((LayoutParams) btn.getLayoutParams()).width = bitmap.getWidth();
                    ((LayoutParams) btn.getLayoutParams()).height = bitmap.getHeight();
                    ((LayoutParams) btn.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                    // 图标下方的名称
                    TextView txt = new TextView(mContext);
                    txt.setTextColor(Color.rgb(100, 100, 100));
                    txt.setGravity(Gravity.CENTER_HORIZONTAL);
                    txt.setText(getWeiboNameWithShareType(mShareTypes.get(position)));
                    layout.addView(txt);
                    // Padding is 5 dp converted to pixels and truncated, e.g. density 2.0 gives 10
                    // px and density 1.5 gives (int) 7.5 = 7 px on each side.
                    int padding = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
                    layout.setPadding(padding, padding, padding, padding);
                }
            }
            return layout;
        }

        @Override
        public long getItemId(int position)
        {
            // Returns a constant id and, below, a null item; the click path identifies a cell by
            // the view id set in getView instead.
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
            // The count follows mShareTypes, which holds eight types after init, while the grid
            // option allows 4 columns by 3 rows, that is 12 cells.
            return mShareTypes.size();
        }
    };
    /**
     * Sizes in dp; every use multiplies by EvUIKit.getScreenDensity() and truncates to whole
     * pixels.
     */
    private static final int MARGIN_X_5  = 5;
    private static final int MARGIN_X_10 = 10;
    // 默认分享图标
    private List<EvWeiboType>     mShareTypes    = new ArrayList<EvWeiboType>();
    // 选择分享方式图标的回调
    private IOnSelectShareTypeListener    mOnSelectShareTypeListener      = null;
    // 取消按钮点击回调
    private IOnEventListener      mCancelClickListener   = null;
    // 菜单隐藏调用
    private IOnEventListener      mHideListener = null;

    /**
     * Passing null selects defaults: share grid and cancel button shown, no title, no custom
     * buttons, no share or cancel listener, and touches outside do not hide the menu.
     */
    public CustomMenuView(Context context)
    {
        this(context, null);
    }

    public CustomMenuView(Context context, CustomMenuViewParam param)
    {
        // mContext must be set before init because the adapter and the icon click listener read
        // it; the listener fields are already assigned, since field initializers run before the
        // constructor body.
        mContext = context;
        init(context, param);
    }

    /**
     * The order of the addView calls below fixes the top-to-bottom order of stripe, spacer, title,
     * grid, custom buttons and cancel button. The popup is hidden right after creation, so nothing
     * appears until show() is called.
     */
    public void init(Context context, CustomMenuViewParam param)
    {
        mCells = new HashMap<String, Button>();

        // 分享方式初始化
        initShareTypes();
        // 设置分享事件监听
        if (null != param && null != param.shareTypeSelectedListener)
        {
            // The share listener is only replaced when the param supplies one; the cancel and hide
            // listeners further down are copied even when null.
            mOnSelectShareTypeListener = param.shareTypeSelectedListener;
        }

        // 创建弹出窗口
        mPopupMenu = new PopupMenu(context);
        mPopupMenu.hide();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // 设置背景
        if (null != param && param.menuViewBgResId > 0)
        {
            // Only positive ids count as a custom background; the default -1, and also 0, fall
            // through to the plain color plus accent stripe.
            layout.setBackgroundResource(param.menuViewBgResId);
        }
        else
        {
            layout.setBackgroundColor(0xfffcfcfc);

            // An empty child LinearLayout serves as a 2-pixel colored stripe at the top; its
            // height is set through layout params, which only exist after addView.
            LinearLayout tmpLayout2 = new LinearLayout(context);
            tmpLayout2.setBackgroundColor(Color.rgb(245, 20, 80));
            layout.addView(tmpLayout2);
            LayoutParams tmpParam;
            // 添加分割线
            tmpParam = (LayoutParams) tmpLayout2.getLayoutParams();
            tmpParam.height = 2;
        }
        // 上部间隔
        if (null != param && param.marginToTop > 0)
        {
            View tmpView = new View(context);
            // A width-1 empty View pushes the rest down by marginToTop pixels, used as-is without
            // density scaling.
            layout.addView(tmpView, new LayoutParams(1, param.marginToTop));
        }
        // 标题
        if (null != param && param.titleEnable)
        {
            // The title is only created when titleEnable is set; otherwise mTitleView stays null
            // and setTitleText does nothing.
            mTitleView = new TextView(context);
            mTitleView.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
            mTitleView.setTextColor(Color.BLACK);
            mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            mTitleView.setText(param.titleText);
            layout.addView(mTitleView);
            LayoutParams tmpParam;
            // 设置外间隔
            tmpParam = (LayoutParams) mTitleView.getLayoutParams();
            tmpParam.topMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
        }
        // 分享
        if (null == param || param.shareEnable)
        {
            // The grid is built for a null param as well as for shareEnable, so it is on by
            // default.
            mFixedGridView = new FixedGridView(context);
            // 创建FixedGridView
            Option gridViewOption = new Option();
            // 4 columns by 3 rows give room for 12 icons, more than the eight default types.
            gridViewOption.cols = MAX_COL_NUM;
            gridViewOption.rows = MAX_ROW_NUM;
            gridViewOption.adapter = mAdapter;
            mFixedGridView.setOption(gridViewOption);
            layout.addView(mFixedGridView);

            // 设置外间隔
            ((LayoutParams) mFixedGridView.getLayoutParams()).leftMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
            ((LayoutParams) mFixedGridView.getLayoutParams()).rightMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
            ((LayoutParams) mFixedGridView.getLayoutParams()).topMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
            ((LayoutParams) mFixedGridView.getLayoutParams()).bottomMargin = (int) (MARGIN_X_5 * EvUIKit.getScreenDensity());
        }
        // 自定义按钮
        initCustomCells(context, param, layout);
        // 取消按钮
        Button mCancelBtn = new Button(context);
        // The cancel button is always built and wired, but it is only added to the layout further
        // down when cancleBtnEnable is set or param is null.
        mCancelBtn.setText("取消");
        mCancelBtn.setTextSize(20);
        if (null != param && param.cancelBtnResId > 0)
        {
            mCancelBtn.setBackgroundResource(param.cancelBtnResId);
        }
        else
        {
            mCancelBtn.setBackgroundResource(R.drawable.ev_style_tableview_grouped_cell_bg_one);
        }
        // 设置字体颜色
        if (null != param && null != param.cancelBtnTextColorStateList)
        {
        	mCancelBtn.setTextColor(param.cancelBtnTextColorStateList);
        }
        else
        {
        	 // Text color priority: the ColorStateList first, then cancelBtnTextColor, then black
        	 // when there is no param.
        	 mCancelBtn.setTextColor(null != param ? param.cancelBtnTextColor : Color.BLACK);
        }
        
        // Minimum height is 48 dp, e.g. 96 px at density 2.0; custom buttons use the same value.
        mCancelBtn.setMinimumHeight((int) (48 * EvUIKit.getScreenDensity()));
        if (null != param)
        {
            // Both listeners are overwritten even with null. setHideListener can still replace
            // mHideListener later, because the hide callback reads the field each time.
            mCancelClickListener = param.cancelClickListener;
            mHideListener = param.hideListener;
        }
        mCancelBtn.setOnClickListener(mOnClickCancelBtnListener);
        // 是否展示取消按钮
        if (null == param || param.cancleBtnEnable)
        {
            layout.addView(mCancelBtn);
            // At density 2.0 the margin is 20 px, giving 40 px left, right and bottom and 20 px on
            // top.
            int margin = (int) (MARGIN_X_10 * EvUIKit.getScreenDensity());
            // 设置外间隔
            ((LayoutParams) mCancelBtn.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            ((LayoutParams) mCancelBtn.getLayoutParams()).leftMargin = margin * 2;
            ((LayoutParams) mCancelBtn.getLayoutParams()).rightMargin = margin * 2;
            ((LayoutParams) mCancelBtn.getLayoutParams()).topMargin = margin;
            ((LayoutParams) mCancelBtn.getLayoutParams()).bottomMargin = margin * 2;
        }

        mPopupMenu.setContentView(layout);
        // 点击popupwindow外面是否自动隐藏
        if (null != param && param.hideWhenTouchOutsideEnable)
        {
            // Outside touches hide the menu only when the param asks for it; a null param or the
            // default false keeps it open.
            mPopupMenu.setHideWhenTouchOutside(true);
        }
        else
        {
            mPopupMenu.setHideWhenTouchOutside(false);
        }

        // 显示阴影
        mPopupMenu.setDimBackground(true);
        // 按下menu键隐藏item框
        if (null != param && param.hideWhenPressMenuKeyEnable)
        {
            mPopupMenu.setOnKeyListener(new OnKeyListener()
            {
                @Override
                public boolean onKey(EvDialog dialog, int keyCode, KeyEvent event)
                {
                    // The listener returns true for every key, not only MENU, and hides the dialog
                    // on the MENU key's ACTION_DOWN; ACTION_UP is consumed but does nothing.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                    {
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            if (null != dialog)
                            {
                                dialog.hide();
                            }
                        }
                        else if (event.getAction() == KeyEvent.ACTION_UP)
                        {
                        }
                    }
                    return true;
                }
            });
        }

        // The hide callback reads mHideListener when it fires, so a listener set later by
        // setHideListener is still used, and it is always called with a null argument.
        mPopupMenu.setOnHideListener(new OnHideListener()
        {

            @Override
            public void onHide(EvDialog dialog)
            {
                if (mHideListener != null)
                {
                    mHideListener.onEvent(null);
                }
            }
        });
    }
    
    /**
     * Replaces the hide callback given in the param; it takes effect from the next hide, since
     * onHide reads the field.
     */
    public void setHideListener(IOnEventListener evlistener)
    {
        mHideListener = evlistener;
    }

    /**
     * Adds one Button per cellInfo in list order, below the share grid and above the cancel
     * button.
     */
    private void initCustomCells(Context context, CustomMenuViewParam param, LinearLayout pLayout)
    {
        // Nothing is added for a null param, a null list or an empty list.
        if (null == param || null == param.cellInfos || param.cellInfos.size() == 0)
        {
            return;
        }
        // Horizontal margins are twice this value and vertical ones equal it, e.g. 40 px and 20 px
        // at density 2.0.
        int margin = (int) (MARGIN_X_10 * EvUIKit.getScreenDensity());
        int minHeight = (int) (48 * EvUIKit.getScreenDensity());
        for (int i = 0; i < param.cellInfos.size(); i++)
        {
            CustomMenuViewCellInfo cellInfo = param.cellInfos.get(i);

            Button mCell = new Button(context);
            mCell.setText(cellInfo.text);
            mCell.setTextSize(20);
            if (null != cellInfo.textColorStateList)
            {
            	mCell.setTextColor(cellInfo.textColorStateList);
            }
            else
            {
            	mCell.setTextColor(cellInfo.textColor);	
            }
            if (cellInfo.resId > 0)
            {
                mCell.setBackgroundResource(cellInfo.resId);
            }
            else
            {
                // A resId of 0 or below clears the background instead of keeping the button's
                // default one.
                mCell.setBackgroundResource(0);
            }
            mCell.setMinimumHeight(minHeight);
            mCell.setOnClickListener(cellInfo.listener);
            pLayout.addView(mCell);
            // 保存起来，供以后使用
            if (cellInfo.bGetEnable && !EvStringUtil.isEmpty(cellInfo.tag))
            {
                // Only cells with bGetEnable and a non-empty tag are kept; a later cell with the
                // same tag replaces the earlier one in mCells.
                mCells.put(cellInfo.tag, mCell);
            }
            // 设置外间隔
            ((LayoutParams) mCell.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            // Each margin can be turned off separately; all four are on by default in
            // CustomMenuViewCellInfo.
            if (cellInfo.leftMarginEnable)
            {
                ((LayoutParams) mCell.getLayoutParams()).leftMargin = margin * 2;
            }
            if (cellInfo.rightMarginEnable)
            {
                ((LayoutParams) mCell.getLayoutParams()).rightMargin = margin * 2;
            }
            if (cellInfo.topMarginEnable)
            {
                ((LayoutParams) mCell.getLayoutParams()).topMargin = margin;
            }
            if (cellInfo.bottomMarginEnable)
            {
                ((LayoutParams) mCell.getLayoutParams()).bottomMargin = margin;
            }
        }
    }

    /**
     * Adds a full-width line whose height is the density in whole pixels, e.g. 2 px at density 2.0
     * and 1 px at 1.5, with 10 dp above and below.
     */
    private void addHLine(Context context, LinearLayout pLayout)
    {
        View tmpView = new View(context);
        tmpView.setBackgroundResource(R.drawable.line);
        pLayout.addView(tmpView, new LayoutParams(LayoutParams.FILL_PARENT, (int) EvUIKit.getScreenDensity()));
        // 设置外间隔
        int margin = (int) (MARGIN_X_10 * EvUIKit.getScreenDensity());
        ((LayoutParams) tmpView.getLayoutParams()).topMargin = margin;
        ((LayoutParams) tmpView.getLayoutParams()).bottomMargin = margin;
    }

    /**
     * initial the share types
     */

    private void initShareTypes()
    {
        // The list order is the icon order in the grid; QQ and KME_CLOUD have icons in
        // getResIdWithShareType but are not added here.
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_SINA);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_QZONE);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_TENCENT);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_FRIEND);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_MOMENT);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_FRIEND);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_MOMENT);
        // 短信分享
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_SMS);
    }

    // 选择分享方式图标的时响应
    private OnClickListener    mOnClickIconListener    = new OnClickListener()
    {                                              
                                                   @Override
                                                   public void onClick(View v)
                                                   {
                                                       // The menu is hidden before any check, so it also
                                                       // closes when the required client is missing and no
                                                       // share follows.
                                                       hide();
                                                       // Maps the view id, set to the enum ordinal in
                                                       // getView, back to the type; an unknown id yields
                                                       // WEIBO_TYPE_NONE, which is passed on to the
                                                       // listener unchanged.
                                                       EvWeiboType evWeiboType = getShareTypeWithId(v.getId());
                                                       // 微信
                                                       if (evWeiboType == EvWeiboType.WEIBO_TYPE_WX_FRIEND || evWeiboType == EvWeiboType.WEIBO_TYPE_WX_MOMENT)
                                                       {
                                                           // Only the WX and YX types are checked for an
                                                           // installed client; a missing one shows a toast and
                                                           // returns before the listener is called.
                                                           if (!EvShareUtil.isWeiboInstalled(mContext, evWeiboType))
                                                           {
                                                               // 没有安装微信客户端
                                                               EvLog.i("微信未安装！");
                                                               EvToast.show(mContext, "您还没有安装微信客户端");
                                                               return;
                                                           }
                                                       }
                                                       else if(evWeiboType == EvWeiboType.WEIBO_TYPE_YX_FRIEND || evWeiboType == EvWeiboType.WEIBO_TYPE_YX_MOMENT)
                                                       {//易信
                                                           if(!EvShareUtil.isWeiboInstalled(mContext, evWeiboType))
                                                           {
                                                               //没有安装易信客户端
                                                               EvLog.i("易信未安装！");
                                                               EvToast.show(mContext, "您还没有安装易信客户端");
                                                               return;
                                                           }
                                                           
                                                       }

                                                       // Without a share listener, a click only hides the
                                                       // menu.
                                                       if (mOnSelectShareTypeListener != null)
                                                       {
                                                           mOnSelectShareTypeListener.onSelected(evWeiboType);
                                                       }
                                                   }
                                               };

    // 取消按钮事件
    private OnClickListener    mOnClickCancelBtnListener    = new OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            // Hides first, then notifies the cancel listener
                                                            // with a null argument.
                                                            hide();
                                                            if (null != mCancelClickListener)
                                                            {
                                                                mCancelClickListener.onEvent(null);
                                                            }
                                                        }
                                                    };

    /**
     * init always creates mPopupMenu, so show and hide work on it directly after construction.
     */
    public void show()
    {
        mPopupMenu.show();
    }

    public void hide()
    {
        mPopupMenu.hide();
    }

    public boolean isShow()
    {
        if (null != mPopupMenu)
        {
            return mPopupMenu.isShow();
        }
        else
        {
            return false;
        }
    }

    public void setTitleText(String title)
    {
        // Only has an effect when the title was enabled in the param at construction.
        if (null != mTitleView)
        {
            mTitleView.setText(title);
        }
    }

    /**
     * Per-button settings read by initCustomCells. A color state list takes priority over
     * textColor, and bGetEnable together with a non-empty tag makes the button reachable through
     * getSubView.
     */
    public static class CustomMenuViewCellInfo
    {
        public String  text              = null;
        public int     textColor         = Color.BLACK;
        public ColorStateList textColorStateList = null;
        /**
         * Any value above 0 is used as the background; 0 or less clears it.
         */
        public int     resId             = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        public boolean bGetEnable        = false;                                            // 是否保存此按钮，以便通过getSubView获取
        public String  tag               = null;
        public OnClickListener listener = null;
        public boolean leftMarginEnable  = true;
        public boolean rightMarginEnable = true;
        public boolean topMarginEnable   = true;
        public boolean bottomMarginEnable= true;
    }

    /**
     * Construction settings read once by init. A new instance with no fields changed gives the
     * same layout as a null param, and changing it afterwards does not affect a menu already
     * built.
     */
    public static class CustomMenuViewParam
    {
        public int                          menuViewBgResId            = -1;
        /**
         * Controls whether the cancel button is added; it is created and wired either way.
         */
        public boolean                      cancleBtnEnable            = true;
        public boolean                      hideWhenTouchOutsideEnable = false;
        public boolean                      hideWhenPressMenuKeyEnable = false;
        public boolean                      shareEnable                = true;
        public boolean                      titleEnable                = false;
        public IOnSelectShareTypeListener shareTypeSelectedListener  = null;
        /**
         * Used only when titleEnable is true.
         */
        public String                       titleText                  = "分享到";
        /**
         * Given in pixels, not dp; 0 or less adds no spacer.
         */
        public int                          marginToTop                = 0;
        public List<CustomMenuViewCellInfo> cellInfos                  = null;
        public int                          cancelBtnResId             = R.drawable.ev_style_tableview_grouped_cell_bg_one;
        public int                          cancelBtnTextColor         = Color.BLACK;
        public ColorStateList               cancelBtnTextColorStateList = null;
        public IOnEventListener             cancelClickListener        = null;
        public IOnEventListener             hideListener               = null;
        public boolean                      showAniEnable              = true;
        public boolean                      hideAniEnable              = true;
    }

    /**
     * 根据分享类型，返回对应图标的资源ID
     * 
     * @param type 微博类型枚举
     * @return 图标资源ID，未知类型返回-1
     */
    private int getResIdWithShareType(EvWeiboType type)
    {
        // Types not listed in the chain, including WEIBO_TYPE_NONE, get -1, which makes getView
        // return null for that position.
        return type == EvWeiboType.WEIBO_TYPE_SINA ? R.drawable.sina_rect_icon
                : type == EvWeiboType.WEIBO_TYPE_QZONE ? R.drawable.qzone_rect_icon
                        : type == EvWeiboType.WEIBO_TYPE_QQ ? R.drawable.qq_rect_icon
                                : type == EvWeiboType.WEIBO_TYPE_TENCENT ? R.drawable.tencent_rect_icon
                                        : type == EvWeiboType.WEIBO_TYPE_WX_FRIEND ? R.drawable.wechat_rect_icon
                                                : type == EvWeiboType.WEIBO_TYPE_WX_MOMENT ? R.drawable.wechat_moment_rect_icon
                                                        : type == EvWeiboType.WEIBO_TYPE_SMS ? R.drawable.sms_rect_icon
                                                                : type == EvWeiboType.WEIBO_TYPE_KME_CLOUD ? R.drawable.kme_cloud_rect_icon
                                                                        : type == EvWeiboType.WEIBO_TYPE_YX_FRIEND ? R.drawable.yixin_rect_icon
                                                                                : type == EvWeiboType.WEIBO_TYPE_YX_MOMENT ? R.drawable.yixin_moment_rect_icon
                                                                                        : -1;
    }

    /**
     * 根据ID获得自分享图标类型
     */
    private EvWeiboType getShareTypeWithId(int id)
    {
        // Linear search comparing the id with each listed type's ordinal, matching the id assigned
        // in getView.
        for (int i = 0; i < mShareTypes.size(); ++i)
        {
            if (mShareTypes.get(i).ordinal() == id)
            {
                return mShareTypes.get(i);
            }
        }
        return EvWeiboType.WEIBO_TYPE_NONE;
    }

    /**
     * 根据分享类型，返回对应的中文微博名
     */
    private String getWeiboNameWithShareType(EvWeiboType type)
    {
        return EvShare.getWeiboNameCN(type);
    }

    /**
     * 根据tag返回对应的自定义按钮
     */
    public Button getSubView(String tag)
    {
        // Returns null for an empty tag and for any tag never stored, since only cells with
        // bGetEnable and a tag were put into mCells.
        if (EvStringUtil.isEmpty(tag))
        {
            return null;
        }
        return mCells.get(tag);
    }
}
