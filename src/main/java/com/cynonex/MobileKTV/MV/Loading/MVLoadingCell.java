/*
 * A list cell for an MV that is still downloading. It reuses the downloaded-MV cell layout, shows
 * the right-side delete icon, and lets the list set that icon's tag and click handler and reach
 * the sub label.
 */
package com.cynonex.MobileKTV.MV.Loading;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.MobileKTV.MV.Loaded.MVLoadedCell;
import com.cynonex.MobileKTV.R;

/**
 * 下载中MV Cell，在已下载Cell基础上增加右侧删除控件
 */
public class MVLoadingCell extends MVLoadedCell {

    /** 右侧删除控件 */
    private EvImageView mDeleteView = null;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public MVLoadingCell(Context context) {
        super(context);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param identifer 一个惟一标识TableView内部的单元格
     *
     */
    public MVLoadingCell(Context context, int identifer) {
        super(context, identifer);

        // Only this constructor looks up and shows the delete icon, and the list view builds its
        // cells through it.
        mDeleteView = (EvImageView) findViewById(R.id.right_deleteview);
        mDeleteView.setVisibility(View.VISIBLE);
    }

    public void setDeleteViewTag(Object tag) {
        mDeleteView.setTag(tag);
    }

    public void setOnClickDeleteListener(View.OnClickListener listener) {
        mDeleteView.setOnClickListener(listener);
    }

    /**
     * Lets the list keep this label and rewrite the download status in place.
     */
    public TextView getSubLabel() {
        return subLabel;
    }
}
