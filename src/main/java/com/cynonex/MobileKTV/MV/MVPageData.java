/*
 * Holds the shared list of finished MVs and the count of those still downloading. The list starts
 * empty, and size reports its length.
 */
package com.cynonex.MobileKTV.MV;

import com.cynonex.common.data.MV.MVData;

import java.util.ArrayList;
import java.util.List;

/** MV 浏览页数据类
* 负责MV浏览页的数据读取和保存
*/
public class MVPageData {
    public List<MVData> datas = null;	/**< 已经下载完成的MV列表 */
    public int numOfLoadingMV = 0;		/**< 正在下载中的MV个数 */

    public MVPageData() {
        datas = new ArrayList<MVData>();
    }

    public int size() {
        return datas.size();
    }
}
