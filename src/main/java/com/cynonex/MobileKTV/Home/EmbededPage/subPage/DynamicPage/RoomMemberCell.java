/*
 * Builds one row of the room member activity list: both constructors run the same init, which
 * inflates a custom layout and keeps its icon, name, content and image views in public fields for
 * the caller to fill. It then hides the base cell's built-in icon, accessory and labels, installs
 * the custom view as the cell content with no padding and a 1-pixel top and bottom margin, and
 * gives the cell a transparent background.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.DynamicPage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.MobileKTV.R;

/**
 * 房间成员动态Cell，包装在EvTableView中
 *
 */
public class RoomMemberCell extends EvTableViewCell
{
    /**
     * 动态图标
     */
    public EvImageView mDynamicIcon = null;
    /**
     * 动态名字
     */
    public TextView mDynamicName = null;
    /**
     * 动态内容
     */
    public TextView mDynamicContent = null;
    /**
     * 动态图片
     */
    public EvImageView mDynamicImage = null;

    /**
     * 创建Cell
     * 
     * @param context 上下文句柄
     */
    public RoomMemberCell(Context context)
    {
        super(context);
        // init is called only after super returns, because it uses getIconView(),
        // getAccessoryView() and the label getters of the base cell.
        init(context);
    }

    /**
     * 带缓存id的节点
     * 
     * @param context 上下文
     * @param id 缓存id
     */
    public RoomMemberCell(Context context, int id)
    {
        // The id is handed only to the base cell as its cache id; the layout built by init is the
        // same as for the one-argument constructor.
        super(context, id);
        init(context);
    }

    /**
     * 节点初始化
     * 
     * @param context 上下文句柄
     */
    private void init(Context context)
    {
        // 设置四周Padding为0
        setPadding(0, 0, 0, 0);

        // 设置间距为1
        setContentMargin(new EvMargin(0, 1, 0, 1));

        // 加载自定义的Cell模板
        View customView = LayoutInflater.from(context).inflate(R.layout.room_member_dynamic_cell_layout, null);

        // 获取动态图标
        mDynamicIcon = (EvImageView) customView.findViewById(R.id.room_member_dynamic_icon);

        // 获取动态名字
        mDynamicName = (TextView) customView.findViewById(R.id.room_member_dynamic_name);

        // 获取动态内容
        mDynamicContent = (TextView) customView.findViewById(R.id.room_member_dynamic_content);

        // 获取动态图像
        mDynamicImage = (EvImageView) customView.findViewById(R.id.room_member_dynamic_image);

        // 屏蔽无用的View
        getIconView().setVisibility(View.GONE);
        getAccessoryView().setVisibility(View.GONE);
        getCenterMainLabel().setVisibility(View.GONE);
        getCenterSubLabel().setVisibility(View.GONE);

        // 将自定义的Cell添加到Cell上
        setCustomContentView(customView);

        // 设置背景区域
        setCellBackgroundImage(new ColorDrawable(Color.TRANSPARENT));
    }
}
