/*
 * Gathers small Home-page helpers: a plain holder for saved company details, a picture cell view
 * with an image and two optional text labels, a base web address chosen once at class load, and
 * six factories for button backgrounds. The cell inflates its layout into itself and starts with
 * an empty grey image. Callers then fill it through setImage and the label setters.
 * setImage(String) hands the URL to the shared EvImageLoader, whose callbacks write into the
 * cell's ImageView. The six drawable factories share one four-state layout and differ only in
 * their normal and pressed colours, and each call builds a new StateListDrawable.
 */
package com.cynonex.MobileKTV.page.Home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.MobileKTV.R;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.download.EvImageLoader;

public class HomeUtil {

    /**
     * Plain holder for a company's id, name, address, picture resource and url. Every field is
     * public and mutable; resId defaults to home_page_top_pic and the rest start null.
     */
    public static class CompanyInfoSaved {
        public String companyId = null;
        public String companyName = null;
        public String companyAddr = null;
        public int resId = R.drawable.home_page_top_pic;
        public String url = null;
    }

    /**
     * A RelativeLayout cell whose children come from the home_picflowview_cell layout inflated
     * into itself, so every lookup in init depends on the ids in that layout.
     */
    public static class CustomFlowViewCell extends RelativeLayout {
        /**
         * Left without an access modifier, so other classes in this package can reach the image
         * view directly.
         */
        ImageView mImageView = null;
        private RelativeLayout mLabelLayout = null;
        private LinearLayout mMainLayout = null;
        private LinearLayout mSubLayout = null;
        private TextView mMainLabel = null;
        private TextView mSubLabel = null;
        private Context mContext = null;

        public CustomFlowViewCell(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        /**
         * The inflate must come first, because each findViewById below searches only the children
         * this cell has just received.
         */
        private void init() {
            View.inflate(mContext, R.layout.home_picflowview_cell, this);
            mLabelLayout = (RelativeLayout) findViewById(R.id.labelLayout);

            mMainLayout = (LinearLayout) findViewById(R.id.mainLayout);
            mSubLayout = (LinearLayout) findViewById(R.id.subLabelLayout);

            mImageView = (ImageView) findViewById(R.id.imageView);

            // Centre-crop scales the picture to cover the whole view and trims what overflows,
            // instead of leaving empty bands.
            mImageView.setAdjustViewBounds(true);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            mMainLabel = (TextView) findViewById(R.id.mainLabel);
            mSubLabel = (TextView) findViewById(R.id.subLabel);

            // Any value at or below zero takes the placeholder branch of setImage(int), so a new
            // cell starts with no bitmap over a light grey background.
            setImage(-1);
        }

        /**
         * Zero or a negative id means no picture: the bitmap is cleared and the grey background
         * shown. A positive id only replaces the image content, so a grey background set earlier
         * stays behind it.
         */
        public void setImage(int resId) {
            if (resId <= 0) {
                mImageView.setImageBitmap(null);
                int bgColor = 0xffededed;
                mImageView.setBackgroundColor(bgColor);
            } else {
                mImageView.setImageResource(resId);
            }
        }

        /**
         * Loads the picture at url through the shared EvImageLoader instance, and the image view
         * is updated from the loader's callbacks rather than here.
         */
        public void setImage(String url) {
            EvImageLoader.LoaderData data = new EvImageLoader.LoaderData();
            data.url = url;
            // DEFAULT_COMPANY_PIC goes in as the request's resource id; the onData(int) callback
            // below shows whatever resource id the loader reports.
            data.resId = HomeUtil.DEFAULT_COMPANY_PIC;
            data.mRoundEnable = false;
            data.mUsingCacheEnable = false;
            data.exObject = mImageView;
            // Both callbacks write straight into mImageView and ignore exparam, so the view also
            // stored in exObject is never read back here.
            data.event = new EvImageLoader.IImageLoaderEvent() {

                @Override
                public void onData(Bitmap bitmap, Object exparam) {
                    mImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onData(int resId, Object exparam) {
                    mImageView.setImageResource(resId);
                }
            };
            EvImageLoader.getInstance().DisplayImage(data);
        }

        /**
         * A null or empty string hides the whole main label layout with GONE, so it takes no
         * space; the old text stays in the TextView, unseen. Any other string shows the layout
         * again and sets the text.
         */
        public void setMainLabelText(String str) {
            if (str == null || str.length() == 0) {
                mMainLayout.setVisibility(GONE);
            } else {
                mMainLayout.setVisibility(VISIBLE);
                mMainLabel.setText(str);
            }
        }

        /**
         * Same rule as setMainLabelText, applied to the sub label layout and its TextView.
         */
        public void setSubLabelText(String str) {
            if (str == null || str.length() == 0) {
                mSubLayout.setVisibility(GONE);
            } else {
                mSubLayout.setVisibility(VISIBLE);
                mSubLabel.setText(str);
            }
        }

        public View getLabelLayout() {
            return mLabelLayout;
        }
    }

    /**
     * Resource id handed to the image loader by CustomFlowViewCell.setImage(String).
     */
    public static final int DEFAULT_COMPANY_PIC = R.drawable.company_default_pic;

    private static final String URL_WANZHUANKME_INT = "http://192.168.84.72/app/kmfun/";
    private static final String URL_WANZHUANKME_EXT = "http://m.karaoke-app.example/app/kmfun/";
    /**
     * Fixed once when the class loads: if EvNetworkConst.isDCInternalModel() is true the internal
     * base address is used, otherwise the external one. A later change to that flag does not
     * change this constant.
     */
    public static final String URL_WANZHUANKME = EvNetworkConst.isDCInternalModel() ? URL_WANZHUANKME_INT
            : URL_WANZHUANKME_EXT;

    /** 点歌 */
    public static StateListDrawable getStateListDrawableForDiange() {
        // 颜色值统一放在这里管理
        final int colorNormal = Color.rgb(100, 197, 239);
        // The highlight colour is the pressed shade, with every channel below the normal colour,
        // for example 80 against 100 for red.
        final int colorHighlight = Color.rgb(80, 172, 212);
        final int colorDisable = Color.rgb(128, 128, 128);
        // Every state set names state_checked, so the four sets never overlap and their order does
        // not matter. Unchecked and enabled splits on pressed, unchecked and disabled is grey, and
        // checked and enabled is highlighted whether pressed or not. A view that is both checked
        // and disabled matches none of them, so no colour is drawn for it.
        StateListDrawable sld = new StateListDrawable();
        // 打开普通状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                -android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
        // 打开高亮状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
        // Disable状态
        sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
                new ColorDrawable(colorDisable));
        // 选中状态
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
                new ColorDrawable(colorHighlight));

        // Callers get a fresh instance on every call rather than a shared one.
        return sld;
    }

    /**
     * Same four state sets and grey disabled colour as getStateListDrawableForDiange; only the
     * normal and pressed colours differ.
     */
    public static StateListDrawable getStateListDrawableForMyKme() {
        // 颜色值统一放在这里管理
        final int colorNormal = Color.rgb(246, 115, 87);
        final int colorHighlight = Color.rgb(219, 93, 66);
        final int colorDisable = Color.rgb(128, 128, 128);
        StateListDrawable sld = new StateListDrawable();
        // 打开普通状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                -android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
        // 打开高亮状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
        // Disable状态
        sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
                new ColorDrawable(colorDisable));
        // 选中状态
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
                new ColorDrawable(colorHighlight));

        return sld;
    }

    /**
     * Same four-state layout as the other factories, with its own normal and pressed pair over the
     * shared disabled grey.
     */
    public static StateListDrawable getStateListDrawableForIntroduction() {
        // 颜色值统一放在这里管理
        final int colorNormal = Color.rgb(101, 206, 165);
        final int colorHighlight = Color.rgb(84, 179, 142);
        final int colorDisable = Color.rgb(128, 128, 128);
        StateListDrawable sld = new StateListDrawable();
        // 打开普通状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                -android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
        // 打开高亮状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
        // Disable状态
        sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
                new ColorDrawable(colorDisable));
        // 选中状态
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
                new ColorDrawable(colorHighlight));

        return sld;
    }

    /**
     * Again the shared four-state layout; only the normal and pressed colours are specific to this
     * button.
     */
    public static StateListDrawable getStateListDrawableForLiangefang() {
        // 颜色值统一放在这里管理
        final int colorNormal = Color.rgb(255, 178, 62);
        final int colorHighlight = Color.rgb(216, 147, 42);
        final int colorDisable = Color.rgb(128, 128, 128);
        StateListDrawable sld = new StateListDrawable();
        // 打开普通状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                -android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
        // 打开高亮状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
        // Disable状态
        sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
                new ColorDrawable(colorDisable));
        // 选中状态
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
                new ColorDrawable(colorHighlight));

        return sld;
    }

    /**
     * Menu 进入公司主页
     */
    public static StateListDrawable getStateListDrawableForMenuCompany() {
        // 颜色值统一放在这里管理
        final int colorNormal = Color.rgb(240, 105, 143);
        // As with the other factories, the pressed colour is darker on each channel than the
        // normal one, for example 219 against 240 for red.
        final int colorHighlight = Color.rgb(219, 82, 120);
        final int colorDisable = Color.rgb(128, 128, 128);
        StateListDrawable sld = new StateListDrawable();
        // 打开普通状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                -android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
        // 打开高亮状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
        // Disable状态
        sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
                new ColorDrawable(colorDisable));
        // 选中状态
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
                new ColorDrawable(colorHighlight));

        return sld;
    }

    /** Menu 取消 按钮 */
    public static StateListDrawable getStateListDrawableForMenuCancel() {
        // 颜色值统一放在这里管理
        final int colorNormal = Color.rgb(206, 206, 206);
        // Here the normal and pressed colours are themselves greys, and both are lighter than the
        // shared disabled grey of 128 per channel.
        final int colorHighlight = Color.rgb(178, 178, 178);
        final int colorDisable = Color.rgb(128, 128, 128);
        StateListDrawable sld = new StateListDrawable();
        // 打开普通状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                -android.R.attr.state_pressed }, new ColorDrawable(colorNormal));
        // 打开高亮状态
        sld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled,
                android.R.attr.state_pressed }, new ColorDrawable(colorHighlight));
        // Disable状态
        sld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled },
                new ColorDrawable(colorDisable));
        // 选中状态
        sld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled },
                new ColorDrawable(colorHighlight));

        return sld;
    }
}
