/*
 * Builds a card in code: a square picture with a name overlaid on its bottom edge, a rounded
 * location bar beneath it, and a cover view drawn over everything, all placed by RelativeLayout
 * rules. onMeasure works out the card height from the given width so the picture stays square,
 * then lets RelativeLayout place the children within that exact size. Setters change the picture
 * and the texts. A song name view is created and aligned but kept GONE.
 */
package com.cynonex.MobileKTV.Discover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.MobileKTV.R;

public class DaRenItemView extends RelativeLayout {

    /**
     * Ids used by the RelativeLayout rules below: the picture is placed ABOVE the location bar,
     * and the texts use ALIGN_BOTTOM against the picture.
     */
    private static final int ID_COMPANY_NAME = 0;
    private static final int ID_CUSTOMER_IMAGE = 1;
    private static final int ID_SONG_NAME = 2;

    /**
     * Pixel margin on the left and right of the picture and of the name; onMeasure subtracts it
     * twice from the picture width.
     */
    private static final int IMAGE_MARGIN_X_PIXEL = 1;

    private ImageView mCustomerImage;
    private TextView mCustomerName;
    private TextView mSongName;
    private TextView mLocation;
    private LinearLayout locationLayout = null;

    @SuppressWarnings("UnusedDeclaration")
    public DaRenItemView(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    public DaRenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    public DaRenItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setCustomerImage(Bitmap bmp) {
        mCustomerImage.setImageBitmap(bmp);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setCustomerName(String name) {
        mCustomerName.setText(name);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setSongName(String name) {
        mSongName.setText(name);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setLocation(String loc) {
        // The leading space separates the text from the location icon drawn at its start.
        mLocation.setText(" " + loc);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Without a width there is nothing to derive the square size from, so plain RelativeLayout
        // measuring is used.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 360 at density 2 gives 12px padding on each side (6dp from init), so the
        // picture is 360-24-2 = 334 pixels square.
        final int imageWidth = width - getPaddingLeft() - getPaddingRight() - IMAGE_MARGIN_X_PIXEL
                * 2;
        final int imageHeight = imageWidth; // square image

        // Measure customer image
        int measureWidth = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        int measureHeight = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
        mCustomerImage.measure(measureWidth, measureHeight);

        // Measure location layout
        measureWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.AT_MOST);
        measureHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        locationLayout.measure(measureWidth, measureHeight);

        // Height is picture plus location bar plus vertical padding. That leaves exactly the
        // picture height above the bar, which is the room the ABOVE rule gives the picture.
        final int finalHeight = imageHeight + locationLayout.getMeasuredHeight()
                + getPaddingTop() + getPaddingBottom();
        // EXACTLY specs make RelativeLayout measure and place the children inside this computed
        // size instead of choosing its own.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }

    private void init() {
        mCustomerImage = new SquareImageView(getContext());
        mCustomerName = new TextView(getContext());
        mSongName = new TextView(getContext());
        mLocation = new TextView(getContext());
        locationLayout = new LinearLayout(getContext());

        LayoutParams lp;

        /*
         * Location view
         */
        {
            locationLayout.setId(ID_COMPANY_NAME);
            locationLayout.setBackgroundResource(R.drawable.home_round_corner_bg);

            mLocation.setTextAppearance(getContext(),
                    R.style.home_page_daren_item_location_textAppearance);
            mLocation.setSingleLine(true);
            mLocation.setEllipsize(TextUtils.TruncateAt.END);
            mLocation.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.event_location_logo), null, null, null);
            LinearLayout.LayoutParams locationlp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The (int) cast truncates: at density 1.5 this is 3px, so the margins come out as 6,
            // 9 and 6.
            int divsion = (int) (2 * EvUIKit.getScreenDensity());
            locationlp.leftMargin = divsion * 2;
            locationlp.topMargin = divsion * 3;
            locationlp.bottomMargin = divsion * 2;
            locationLayout.addView(mLocation, locationlp);

            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The bar sits at the bottom edge, and the picture is hung above it, so both share the
            // card height set in onMeasure.
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView(locationLayout, lp);
        }

        /*
         * Customer image
         */
        {
            mCustomerImage.setId(ID_CUSTOMER_IMAGE);
            mCustomerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ABOVE, ID_COMPANY_NAME);
            lp.addRule(CENTER_HORIZONTAL);
            // Matching 1px margins on the picture and the name keep the name and its shadow
            // background the same width as the picture.
            lp.leftMargin = IMAGE_MARGIN_X_PIXEL;
            lp.rightMargin = IMAGE_MARGIN_X_PIXEL;
            addView(mCustomerImage, lp);
        }

        /*
         * Song name
         */
        {
            mSongName.setId(ID_SONG_NAME);
            mSongName.setTextAppearance(getContext(),
                    R.style.home_page_daren_item_song_name_textAppearance);
            mSongName.setSingleLine(true);
            mSongName.setEllipsize(TextUtils.TruncateAt.END);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_BOTTOM, ID_CUSTOMER_IMAGE);
            addView(mSongName, lp);
            // Hidden right after being added. setSongName still updates its text, but the view
            // stays unseen until it is made visible.
            mSongName.setVisibility(GONE);
        }

        /*
         * Customer name
         */
        {
            mCustomerName.setBackgroundResource(R.drawable.home_name_shadow);
            mCustomerName.setTextAppearance(getContext(),
                    R.style.home_page_daren_item_customer_name_textAppearance);
            mCustomerName.setSingleLine(true);
            mCustomerName.setEllipsize(TextUtils.TruncateAt.END);
            // Bottom-left gravity plus bottom padding puts the name near the picture's lower-left
            // corner, over the shadow background.
            mCustomerName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            int divsion = (int) (4 * EvUIKit.getScreenDensity());
            mCustomerName.setPadding(divsion, 0, 0, divsion);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_BOTTOM, ID_CUSTOMER_IMAGE);
            lp.leftMargin = IMAGE_MARGIN_X_PIXEL;
            lp.rightMargin = IMAGE_MARGIN_X_PIXEL;
            addView(mCustomerName, lp);
        }

        /*
         * Cover view
         */
        {
            // Added last, so it is drawn above every other child and covers the card inside its
            // padding.
            View coverView = new View(getContext());
            coverView.setBackgroundResource(R.drawable.home_daren_cell_cover_bg);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(coverView, lp);
        }

        // Initial picture and texts, shown until the setters replace them.
        mCustomerImage.setImageResource(R.drawable.default_image_170);
        mCustomerName.setText("Miss 思密达");
        mSongName.setText("只有音乐才是就服务儿科龙卷风玩儿");
        mLocation.setText("百度XXX六一店");

        // 6dp on every side, truncated to whole pixels. onMeasure subtracts this padding from the
        // width before sizing the picture.
        int divsion = (int) (6 * EvUIKit.getScreenDensity());
        setPadding(divsion, divsion, divsion, divsion);
    }
}
