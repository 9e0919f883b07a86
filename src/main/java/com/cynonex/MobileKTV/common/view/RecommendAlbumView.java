/*
 * A single album tile: a cover image with a name label, plus the album ID and cover URL it holds.
 * The URL form of setItem needs a default drawable set beforehand. It then hands the URL to a new
 * image loader, whose callbacks put either the default resource or the fetched bitmap on the image
 * view. The other setItem forms set the image directly and leave the stored URL unchanged. In
 * every form a null name hides the label and keeps its previous text.
 */
package com.cynonex.MobileKTV.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.common.R;
import com.cynonex.common.net.download.EvImageLoader;

/**
 * 推荐专辑的单个专辑封面显示界面
 * 
 * 
 */
public class RecommendAlbumView extends LinearLayout {
    private ImageView mImageView = null;

    private TextView mTextView = null;

    private String mItemID = null; // 对应专辑ID

    private EvImageLoader m_ImageLoader = null;

    /**
     * Zero means no default has been set, which blocks the URL form of setItem.
     */
    private int mDefaultImageID = 0;

    private String mImageUrl = null;

    public RecommendAlbumView(Context context) {
        super(context);
        View.inflate(getContext(), R.layout.recommend_imageview, this);
        initView();
    }

    public RecommendAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.recommend_imageview, this);
        initView();
    }

    /**
     * @brief 对控件赋值
     * 
     */
    private void initView() {
        mImageView = (ImageView) findViewById(R.id.picImage);
        mTextView = (TextView) findViewById(R.id.nameText);
    }

    /**
     * @brief 获取专辑ID
     * 
     * @return
     */
    public String getItemID() {
        return mItemID;
    }

    /**
     * @brief 获取专辑名
     * 
     * @return
     */
    public String getItemName() {
        // Reads the label's current text, so it reflects the last name set even while the label is
        // hidden.
        return mTextView.getText().toString();
    }

    /**
     * @brief 设置专辑ID
     * 
     * @param strItemID
     */
    public void setItemID(String strItemID) {
        mItemID = strItemID;
    }

    public void setDefaultPicID(int drawableID) {
        mDefaultImageID = drawableID;
    }

    /**
     * @brief 设置专辑封面和名字
     * 
     * @param strPicUrl
     * @param strName
     */
    public void setItem(String strPicUrl, String strName) {
        // Without a default the call only logs and returns, leaving name, image and stored URL as
        // they were.
        if (mDefaultImageID == 0) {
            EvLog.e("没有设置默认图片");
            return;
        }
        if (strName != null) {
            mTextView.setText(strName);
        } else {
            mTextView.setVisibility(INVISIBLE);
        }
        m_ImageLoader = new EvImageLoader(getContext());
        m_ImageLoader.setRadius(0);
        // The image view is passed as exparam, and both callbacks cast it back to set the picture.
        m_ImageLoader.DisplayImage(strPicUrl, new EvImageLoader.IImageLoaderEvent() {
            @Override
            public void onData(int resoursID, Object exparam) {
                ((ImageView) exparam).setImageResource(resoursID);
            }

            @Override
            public void onData(Bitmap bitmap, Object exparam) {
                ((ImageView) exparam).setImageBitmap(bitmap);
            }
        }, mDefaultImageID, mImageView);
        // The URL is stored once the load is requested, including a null URL.
        mImageUrl = strPicUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @brief 设置专辑封面和名字
     * 
     * @param pDrawable
     * @param strName
     */
    public void setItem(Drawable pDrawable, String strName) {
        if (strName != null) {
            mTextView.setText(strName);
        } else {
            mTextView.setVisibility(INVISIBLE);
        }
        // This form leaves mImageUrl unchanged, so getImageUrl still returns the URL from the last
        // URL-based call.
        mImageView.setImageDrawable(pDrawable);
    }

    /**
     * @brief 设置专辑封面和名字
     * 
     * @param pBitmap
     * @param strName
     */
    public void setItem(Bitmap pBitmap, String strName) {
        if (strName != null) {
            mTextView.setText(strName);
        } else {
            mTextView.setVisibility(INVISIBLE);
        }
        mImageView.setImageBitmap(pBitmap);
    }

    /**
     * @brief 设置专辑封面和名字
     * 
     * @param nResID
     * @param strName
     */
    public void setItem(int nResID, String strName) {
        if (strName != null) {
            mTextView.setText(strName);
        } else {
            mTextView.setVisibility(INVISIBLE);
        }
        mImageView.setImageResource(nResID);
    }

}
