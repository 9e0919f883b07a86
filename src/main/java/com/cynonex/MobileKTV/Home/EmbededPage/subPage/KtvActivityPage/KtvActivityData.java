/*
 * Shared holder for loaded activity rows, the image base URL and the total; the model fills it,
 * and the page and view read it.
 */
package com.cynonex.MobileKTV.Home.EmbededPage.subPage.KtvActivityPage;

import com.cynonex.MobileKTV.PickSong.PickSongUtil;
import com.cynonex.MobileKTV.R;

import java.util.ArrayList;

/**
 * 活动页面数据
 */
public class KtvActivityData {
    /**
     * 默认图片
     */
    public static final int DEFAULT_IMAGE_ID = R.drawable.default_image_640x350;

    /**
     * 推荐数据
     */
    public ArrayList<PickSongUtil.PickSongADInfo> datas = null;

    /**
     * 图片基准路径
     */
    public String picUrlHead = null;

    /**
     * 总条目数
     */
    public int total = 0;

    public KtvActivityData() {
        datas = new ArrayList<PickSongUtil.PickSongADInfo>();
    }

    public int size() {
        return datas.size();
    }

    /**
     * Finished once the loaded rows reach total. With total still 0, even an empty list counts as
     * finished.
     */
    public boolean isFinished() {
        return size() >= total;
    }
}
