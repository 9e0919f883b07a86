/*
 * Styles the shared top bar: a 1:3:1 split between the left, centre and right buttons, the title
 * background, and side buttons that share KTVTool's text colour and background state lists. The
 * left button also gets a back icon and multi-line text, and the centre button white text.
 */
package com.cynonex.MobileKTV.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.cynonex.CommonUI.view.AppTopView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;

/**
 * 客户端上部按钮视图
 */
public class KTVAppTopView extends AppTopView {
    /**
     * 构造函数
     */
    public KTVAppTopView(Context context) {
        super(context);

        initUI(context);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs   属性
     */
    public KTVAppTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI(context);
    }

    /**
     * 初始化界面，包括UI布局和一些基础数据的设置
     * @param context 上下文
     */
    private void initUI(Context context) {
        // With weights 1:3:1 the centre button gets 3/5 of the width and each side 1/5.
        setItemWeight(1.0f,3.0f,1.0f);
        setBackgroundResource(R.drawable.title_bg);

        //左侧按钮设置
        getLeftButton().setSingleLine(false);
        getLeftButton().setTextColor(KTVTool.getColorStateListForTopButtonText());
        getLeftButton().setBackgroundDrawable(KTVTool.getStateListDrawableForTopButtonBg());
        getLeftButton().setIcon(context.getResources().getDrawable(R.drawable.title_back_icon));
        setLeftButtonAutoUpdate(false);  //不自动更新Icon,Text,Background

        //中间按钮设置
        getCenterButton().setTextColor(Color.WHITE);

        //右侧按钮设置
        getRightButton().setBackgroundDrawable(KTVTool.getStateListDrawableForTopButtonBg());
        getRightButton().setTextColor(KTVTool.getColorStateListForTopButtonText());
    }
}
