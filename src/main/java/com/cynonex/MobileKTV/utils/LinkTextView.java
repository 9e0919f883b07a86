/*
 * A TextView that auto-detects web URLs and sets a clickable image span over each one. Tapping an
 * image opens CommonWebPage at that URL on the foreground page's tab. The image comes from a
 * resource ID given to the constructor or read from the LinkTextVew styleable, with a fallback
 * drawable. The spans are added only when text is set through setText(String).
 */
package com.cynonex.MobileKTV.utils;

import GarraVex.InteractiveImageSpan;
import GarraVex.InteractiveSpanMovementMethod;
import GarraVex.RelativeInteractiveImageSpan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;

public class LinkTextView extends TextView {

    private Context mContext = null;
    private Drawable LinkButtonImg = null;
    private int LinkButtonImgId = -1;

    /**
     * The ID is kept as given; a value of 0 or less makes getDrawable use the fallback image.
     */
    public LinkTextView(Context context, int LinkButtonImgId) {

        super(context);
        mContext = context;
        super.setAutoLinkMask(Linkify.WEB_URLS);
        this.LinkButtonImgId = LinkButtonImgId;

    }

    public LinkTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        super.setAutoLinkMask(Linkify.WEB_URLS);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinkTextVew);
        // Reads index 0 of the LinkTextVew styleable, with btn_link_textview used when the
        // attribute is absent.
        LinkButtonImgId = a.getResourceId(0, R.drawable.btn_link_textview);
        a.recycle();
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        mContext = context;
        super.setAutoLinkMask(Linkify.WEB_URLS);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinkTextVew);
        LinkButtonImgId = a.getResourceId(0, R.drawable.btn_link_textview);
        a.recycle();
    }

    /**
     * This overloads rather than overrides setText(CharSequence), so only calls whose argument has
     * the static type String get the image spans.
     */
    public void setText(String text) {

        super.setText(text);
        preprocessing();
    }

    private void preprocessing() {

        // getUrls returns the URLSpans that WEB_URLS auto-linking created during super.setText;
        // with none, the text stays as plain auto-linked text.
        URLSpan[] urlSpans = getUrls();
        if (urlSpans.length == 0) {
            return;
        }
        Spannable sp = (Spannable) getText();
        // The builder copies the text along with its URLSpans, and each image span is set on
        // exactly the start and end of its URL.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
        for (final URLSpan url : urlSpans) {
            Drawable drawable = getDrawable();
            // Integer division, so e.g. a 90 by 40 image gives 2.
            int widthHeightProportion = drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            InteractiveImageSpan imgSpan = new RelativeInteractiveImageSpan(drawable, 1.3f,
                    widthHeightProportion);
            imgSpan.setOnClickListener(new InteractiveImageSpan.OnClickListener() {

                @Override
                public void onClick() {

                    // This requires mContext to be an EvPageControllerBase whose foreground page
                    // is an AppPage; the web page is created with that page's tab index.
                    AppPage page = (AppPage) ((EvPageControllerBase) mContext).getForegroundPage();

                    CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(page.getTabIndex());
                    param.url = url.getURL();
                    ((EvPageControllerBase) mContext).requestCreate(CommonWebPage.class, param);

                }

            });
            ssb.setSpan(imgSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        super.setText(ssb, TextView.BufferType.SPANNABLE);
        super.setSoundEffectsEnabled(true);
        super.setMovementMethod(InteractiveSpanMovementMethod.getInstance());
    }

    private Drawable getDrawable() {

        // A new Drawable is loaded for each URL, and the field is reset first so a failed load
        // never reuses the previous image.
        LinkButtonImg = null;

        if (LinkButtonImgId > 0) {
            try {
                LinkButtonImg = getResources().getDrawable(LinkButtonImgId);
            } catch (Exception e) {
                EvLog.e("LinkButtonImgId error!");
            }
        }

        // The fallback applies when the ID is not positive or loading it threw.
        if (LinkButtonImg == null) {
            LinkButtonImg = getResources().getDrawable(R.drawable.img_btn_play_record);
        }
        return LinkButtonImg;
    }
}
