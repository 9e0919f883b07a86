/*
 * Builds and drives a single popup panel where the user picks a share destination: a colored
 * strip, a title, a grid of icon cells and a cancel button. The grid's adapter reads mShareTypes,
 * so every show variant first rewrites that list, then stores the listener, reloads the grid and
 * shows the popup. Tapping an icon hides the popup and maps the tapped view's id back to a type.
 * For the WX and YX friend and moment types it also checks that the client is installed, and only
 * then reports the type to the listener. getInstance returns null until initShareTypeSelectView
 * has run.
 */
package com.cynonex.CommonUI.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.EvShare.EvShare;
import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShare.ShareDataType;
import com.cynonex.common.EvShare.EvShareUtil;
import com.cynonex.common.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTypeSelectView {
    
    private static String TAG = ShareTypeSelectView.class.getSimpleName();
    /**
     * Shared instance; stays null until initShareTypeSelectView runs, and each call to that method
     * replaces it with a newly built panel.
     */
    private static ShareTypeSelectView mInstance = null;
    
    private PopupMenu       mPopupMenu          = null;
    private FixedGridView   mFixedGridView      = null;
    private Context         mContext            = null;
    /**
     * Types shown in the grid, in display order. The adapter counts and renders straight from this
     * list, and a tapped icon's view id is looked up in it again, so the list should only change
     * together with a grid reload.
     */
    private List<EvWeiboType>   mShareTypes     = new ArrayList<EvWeiboType>();
    /**
     * Receives the picked type; replaced by every show call and by setOnSelectShareTypeListener.
     * When null, a tap only hides the popup, plus the install toast where that applies.
     */
    private IOnSelectShareTypeListener  mOnSelectShareTypeListener  = null;

    private static final boolean   ENABLE_SHARE_TO_QQ = false;
    private static final int       MARGIN_X_5                =  5;
    private static final int       MARGIN_X_10               =  10;
    /**
     * Grid shape passed to FixedGridView: 4 columns by 3 rows, 12 cells requested.
     */
    private static final int       MAX_COL_NUM               =  4;
    private static final int       MAX_ROW_NUM               =  3;
    
    /**
     * Package-private, so callers outside the package go through initShareTypeSelectView. The
     * context is kept for the adapter and click listener, which build views, decode bitmaps and
     * show toasts with it.
     */
    ShareTypeSelectView(Context context) {
        mContext = context;
        init(context);
    }
    
    public static void initShareTypeSelectView(Context context) {
        mInstance = new ShareTypeSelectView(context);
    }
    
    public static ShareTypeSelectView getInstance() {
        return mInstance;
    }
    
    /**
     * Assembles the panel top to bottom inside one vertical LinearLayout and hands it to the popup
     * as its content.
     */
    private void init(Context context) {
        // Fills the default list so the grid has content even before the first show call.
        initShareTypes();
        
        mPopupMenu = new PopupMenu(context);
        mPopupMenu.hide();
        
        LinearLayout panelCtner = new LinearLayout(context);
        panelCtner.setOrientation(LinearLayout.VERTICAL);
        panelCtner.setBackgroundColor(0xfffcfcfc);
        
        LinearLayout shareLayout = new LinearLayout(context);
        shareLayout.setBackgroundColor(Color.rgb(245, 20, 80));
        // addView gives the strip default LinearLayout.LayoutParams, which is why every
        // getLayoutParams cast in this method comes after its addView. The strip is then forced to
        // 2 pixels high as a colored rule.
        panelCtner.addView(shareLayout);
        ((LinearLayout.LayoutParams)shareLayout.getLayoutParams()).height = 2;
        
        TextView shareTitleText = new TextView(context);
        shareTitleText.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        shareTitleText.setTextColor(Color.BLACK);
        shareTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
        shareTitleText.setText("分享到");
        panelCtner.addView(shareTitleText);
        // Margins scale small constants by screen density; for example, 5 at density 2.0 gives a
        // 10 pixel top margin.
        int titleMargin = (int)(MARGIN_X_5 * EvUIKit.getScreenDensity());
        ((LinearLayout.LayoutParams)shareTitleText.getLayoutParams()).topMargin = titleMargin;
        
        mFixedGridView = new FixedGridView(context);
        FixedGridView.Option option = new FixedGridView.Option();
        option.cols = MAX_COL_NUM;
        option.rows = MAX_ROW_NUM;
        // mAdapter already exists here because field initializers run before the constructor body
        // calls init.
        option.adapter = mAdapter;
        mFixedGridView.setOption(option);
        panelCtner.addView(mFixedGridView);
        int gridMargin = (int)(MARGIN_X_5 * EvUIKit.getScreenDensity());
        ((LinearLayout.LayoutParams)mFixedGridView.getLayoutParams()).leftMargin = gridMargin;
        ((LinearLayout.LayoutParams)mFixedGridView.getLayoutParams()).rightMargin = gridMargin;
        ((LinearLayout.LayoutParams)mFixedGridView.getLayoutParams()).topMargin = gridMargin;
        ((LinearLayout.LayoutParams)mFixedGridView.getLayoutParams()).bottomMargin = gridMargin;
        
        
        Button cancelBtn = new Button(context);
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(20);
        // 48 density units tall; at density 3.0 that is 144 pixels.
        cancelBtn.setMinimumHeight((int)(48 * EvUIKit.getScreenDensity()));
        cancelBtn.setBackgroundResource(R.drawable.ev_style_tableview_grouped_cell_bg_one);
        cancelBtn.setOnClickListener(mOnClickCancelBtnListener);
        panelCtner.addView(cancelBtn);
        // At density 2.0 this is 20, so the side and bottom margins are 40 pixels and the top
        // margin 20.
        int cancelBtnMargin = (int)(MARGIN_X_10 * EvUIKit.getScreenDensity());
        ((LinearLayout.LayoutParams)cancelBtn.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams)cancelBtn.getLayoutParams()).leftMargin = cancelBtnMargin*2;
        ((LinearLayout.LayoutParams)cancelBtn.getLayoutParams()).rightMargin = cancelBtnMargin*2;
        ((LinearLayout.LayoutParams)cancelBtn.getLayoutParams()).topMargin = cancelBtnMargin;
        ((LinearLayout.LayoutParams)cancelBtn.getLayoutParams()).bottomMargin = cancelBtnMargin*2;
        
        mPopupMenu.setContentView(panelCtner);
        // Passes false, leaving hide(), called by the cancel button and by icon taps, as this
        // panel's way of closing the popup.
        mPopupMenu.setHideWhenTouchOutside(false);
        mPopupMenu.setDimBackground(true);
    }
    
    /**
     * Default list used until the first show call replaces it. KME cloud is always included here,
     * whereas show adds it only when kmeCloudEnabled is true.
     */
    private void initShareTypes() {
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_SINA);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_QZONE);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_TENCENT);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_FRIEND);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_MOMENT);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_FRIEND);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_MOMENT);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_SMS);
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_KME_CLOUD);
    }
    
    /**
     * Removes one type and redraws, or just logs when the type is absent. Any later show call that
     * clears the list undoes the removal.
     */
    public void disableShareType(EvWeiboType type) {
        if (mShareTypes.contains(type)) {    
            mShareTypes.remove(type);
            mFixedGridView.reloadView();
            EvLog.i(TAG, "remove " + type.name() + ",mShareTypes.size()=" + mShareTypes.size());
        } else {
            EvLog.i(TAG, "not exist "+ type.name());
        }
    }
    
    /**
     * Appends the type, so its cell comes after the existing ones. A type already present is only
     * logged, so this path never adds duplicates.
     */
    public void enableShareType(EvWeiboType type) {
        if (!mShareTypes.contains(type)) {    
            mShareTypes.add(type);
            mFixedGridView.reloadView();
            EvLog.i(TAG, "add " + type.name() + ",mShareTypes.size()=" + mShareTypes.size());
        } else {
            EvLog.i(TAG, "already exist "+ type.name());
        }
    }
    
    /**
     * Rebuilds the list from srcType. Record and sung sources get eight types, plus KME cloud when
     * kmeCloudEnabled is true. Company info, picture, text, text-with-picture and member-dynamic
     * sources get the same eight without KME cloud, whatever the flag. Diploma sharing gets Sina
     * only. Any other srcType keeps the list from the last call. Example: show(SRC_TYPE_RECORD,
     * false, l) yields 8 cells, and with true it yields 9.
     */
    public void show(ShareDataType srcType, boolean kmeCloudEnabled, IOnSelectShareTypeListener listener) {
        if (srcType == ShareDataType.SRC_TYPE_RECORD) {    // 录音
        	mShareTypes.clear();
        	
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SINA);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_QZONE);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_TENCENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SMS);
            if (kmeCloudEnabled) {
                mShareTypes.add(EvWeiboType.WEIBO_TYPE_KME_CLOUD);
            }
        } else if (srcType == ShareDataType.SRC_TYPE_SUNG) {
            mShareTypes.clear();
            
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SINA);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_QZONE);

            mShareTypes.add(EvWeiboType.WEIBO_TYPE_TENCENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SMS);
            if (kmeCloudEnabled) {
                mShareTypes.add(EvWeiboType.WEIBO_TYPE_KME_CLOUD);
            }
        } else if (srcType == ShareDataType.SRC_TYPE_DIPLOMA_SHARE)  {
        	EvLog.i(TAG, "here");
        	mShareTypes.clear();
        	
        	mShareTypes.add(EvWeiboType.WEIBO_TYPE_SINA);
        } else if (srcType == ShareDataType.SRC_TYPE_COMPANY_INFO) {
            mShareTypes.clear();
            
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SINA);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_QZONE);

            mShareTypes.add(EvWeiboType.WEIBO_TYPE_TENCENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SMS);
        } else if (srcType == ShareDataType.SRC_TYPE_PIC
        		|| srcType == ShareDataType.SRC_TYPE_TEXT
        		|| srcType == ShareDataType.SRC_TYPE_TEXT_PIC
        		|| srcType == ShareDataType.SRC_TYPE_MEMBER_DYNAMIC_INFO) { 
        	
            mShareTypes.clear();
            
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SINA);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_QZONE);

            mShareTypes.add(EvWeiboType.WEIBO_TYPE_TENCENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_WX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_FRIEND);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_YX_MOMENT);
            mShareTypes.add(EvWeiboType.WEIBO_TYPE_SMS);
        }
        
        // The listener is set and the grid reloaded before showing, so the visible cells match the
        // list just built.
        mOnSelectShareTypeListener = listener;
        mFixedGridView.reloadView();
        mPopupMenu.show();
    }
    
    
    /**
     * Shows the given share types; falls back to the defaults for srcType when none are given.
     */
    public void show(ShareDataType srcType, boolean kmeCloudEnabled, ArrayList<EvWeiboType> shareTypes, IOnSelectShareTypeListener listener) {
        if (shareTypes == null || shareTypes.size() == 0) {
            show(srcType, kmeCloudEnabled, listener);
            return;
        }
        
        // Otherwise the given types are copied in their order with no duplicate check. A type
        // passed twice shows two cells, and both map back to that same type on tap.
        mShareTypes.clear();
        for (EvWeiboType type : shareTypes) {
            if (type == EvWeiboType.WEIBO_TYPE_QQ 
                    && !ENABLE_SHARE_TO_QQ) {
                
            }
            if (type == EvWeiboType.WEIBO_TYPE_YX_FRIEND
                    || type == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
                mShareTypes.add(type);
            } else {
                mShareTypes.add(type);
            }
        }
        
        mOnSelectShareTypeListener = listener;
        mFixedGridView.reloadView();
        mPopupMenu.show();
    }
    
    /**
     * Shows a one-cell panel holding only KME cloud, discarding the previous list.
     */
    public void showKmeCloud(IOnSelectShareTypeListener listener) {
        mShareTypes.clear();
        mShareTypes.add(EvWeiboType.WEIBO_TYPE_KME_CLOUD);
        
        mOnSelectShareTypeListener = listener;
        mFixedGridView.reloadView();
        mPopupMenu.show();
    }
    
    
    public void hide() {
        mPopupMenu.hide();
    }
    
    /**
     * Maps a type to its square icon drawable. Any type not listed here, such as WEIBO_TYPE_NONE,
     * yields -1, and getView builds no cell for it.
     */
    private int getResIdWithShareType(EvWeiboType type) {
        int resId = -1;
        if (type == EvWeiboType.WEIBO_TYPE_SINA) {
            resId = R.drawable.sina_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_QZONE) {
            resId = R.drawable.qzone_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_QQ) {
            resId = R.drawable.qq_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_TENCENT) {
            resId = R.drawable.tencent_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_WX_FRIEND) {
            resId = R.drawable.wechat_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
            resId = R.drawable.wechat_moment_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_SMS) {
            resId = R.drawable.sms_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_KME_CLOUD) {
            resId = R.drawable.kme_cloud_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_YX_FRIEND) {
            resId = R.drawable.yixin_rect_icon;
        } else if (type == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
            resId = R.drawable.yixin_moment_rect_icon;
        }
        return resId;
    }
    
    private String getWeiboNameWithShareType(EvWeiboType type) {
        return EvShare.getWeiboNameCN(type);
    }
    
    /**
     * Backs the grid. getItem and getItemId carry no data, so a cell's type is known only through
     * its icon view's id.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public int getCount() {
            return mShareTypes.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {            
            LinearLayout layout = null;
           
            // Builds a fresh cell on every call without reusing convertView. When position is past
            // the list or the type has no icon, layout stays null and null is returned.
            if (position < mShareTypes.size()) {
                EvImageView btn = new EvImageView(mContext);
                int resId = getResIdWithShareType(mShareTypes.get(position));
                if (resId >= 0) {
                    btn.setBackgroundResource(resId);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setImageResource(R.drawable.gray_fg_rect);
                    btn.setOnClickListener(mOnClickIconListener);
                    // The type's ordinal doubles as the view id; mOnClickIconListener turns it
                    // back into a type through getShareTypeWithId.
                    btn.setId(mShareTypes.get(position).ordinal());
                    
                    layout = new LinearLayout(mContext);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(btn);
                    // Every icon is sized to the Sina icon bitmap's width and height, regardless
                    // of its own drawable's size, so all cells match.
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sina_rect_icon);
                    ((LinearLayout.LayoutParams)btn.getLayoutParams()).width = bitmap.getWidth();
                    ((LinearLayout.LayoutParams)btn.getLayoutParams()).height = bitmap.getHeight();
                    ((LinearLayout.LayoutParams)btn.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                    
                    TextView txt = new TextView(mContext);
                    txt.setTextColor(Color.rgb(100, 100, 100));
                    txt.setGravity(Gravity.CENTER_HORIZONTAL);
                    txt.setText(getWeiboNameWithShareType(mShareTypes.get(position)));
                    layout.addView(txt);

                    // Padding around icon and label is 5 times density, for example 15 pixels at
                    // density 3.0.
                    int padding = (int)(MARGIN_X_5 * EvUIKit.getScreenDensity());
                    layout.setPadding(padding, padding, padding, padding);
                }
            }
            
            return layout;
        }
    };
    
    /**
     * Cancel only hides the popup; the listener is not called.
     */
    private OnClickListener mOnClickCancelBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };
    
    /**
     * Hides first, so the panel also closes when the install check fails and a toast is shown
     * instead of calling the listener.
     */
    private OnClickListener mOnClickIconListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
            EvWeiboType evShareType = getShareTypeWithId(v.getId());
            // Only the WX and YX friend and moment types get an installed-client check; every
            // other type goes straight to the listener.
            if (evShareType == EvWeiboType.WEIBO_TYPE_WX_FRIEND || evShareType == EvWeiboType.WEIBO_TYPE_WX_MOMENT) {
				if (!EvShareUtil.isWeiboInstalled(mContext, evShareType)) {
					EvLog.i("微信未安装！");
					EvToast.show(mContext, "您还没有安装微信客户端");
					return;
				}
			} else if (evShareType == EvWeiboType.WEIBO_TYPE_YX_FRIEND || evShareType == EvWeiboType.WEIBO_TYPE_YX_MOMENT) {
				if (!EvShareUtil.isWeiboInstalled(mContext, evShareType)) {
					EvLog.i("易信未安装！");
					EvToast.show(mContext, "您还没有安装易信客户端");
					return;
				}
			}
            if (mOnSelectShareTypeListener != null) {
                mOnSelectShareTypeListener.onSelected(evShareType);
            }
        }
    };
    
    /**
     * Linear search of the current list for the type whose ordinal equals id. Returns
     * WEIBO_TYPE_NONE when nothing matches, for example if the list changed after the cell was
     * built.
     */
    private EvWeiboType getShareTypeWithId(int id) {
        EvWeiboType type = EvWeiboType.WEIBO_TYPE_NONE;
        for (int i = 0; i < mShareTypes.size(); ++i) {
            if (mShareTypes.get(i).ordinal() == id) {
                type = mShareTypes.get(i);
                break;
            }
        }
        return type;
    }
    
    /**
     * onSelected runs on an icon tap after the popup is hidden and, for WX and YX types, only
     * after the install check passes.
     */
    public interface IOnSelectShareTypeListener {
        public void onSelected(EvWeiboType shareType);
    }
    
    /**
     * Sets the listener without showing anything; the next show call replaces it.
     */
    public void setOnSelectShareTypeListener(IOnSelectShareTypeListener listener) {
        mOnSelectShareTypeListener = listener;
    }
}
