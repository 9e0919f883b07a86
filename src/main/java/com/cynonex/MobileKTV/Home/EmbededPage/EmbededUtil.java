package com.cynonex.MobileKTV.Home.EmbededPage;

/*
 * 动态界面配置,点击事件接口
 * 所有点击事件都封装成一种类型
 */

public class EmbededUtil {
    public enum ClickViewType {
        View_Bind, //绑定
        View_Search, //搜索
        View_Singer, //歌星
        View_Rank, //排行
        View_Special, //专辑
        View_History, //点歌历史
        View_LocalSong, //本地歌
        View_Collect //收藏
    }

    /**
     * Click handlers report which entry was tapped through one ClickViewType value rather than
     * separate callbacks.
     */
    public interface IOnClickViewListener {
        public void onClick(ClickViewType type);
    }
}
