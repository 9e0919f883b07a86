/*
 * Lists the tasks that earn experience, filling the header and rows that CommonTaskPage supplies.
 * requestData sends a D806 request for the current customer with the experience task type and
 * shows a loading hint. With isTest set, it instead adds four fixed sample rows and reloads the
 * table. Each row shows the task name and, on the right, the "p" amount with a plus sign, colored
 * by getColor.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvStringUtil;

import java.util.HashMap;
import java.util.Map;

public class MyExperiencePage extends CommonTaskPage {
    /**
     * When true, requestData fills sample rows instead of calling the server.
     */
    private boolean isTest = false;
    @Override
    protected String getTitleText(){
        return "我的经验";
    }

    @Override
    protected void setHeaderViewValue(int count) {
        m_headerViewImageView.setImageResource(R.drawable.myexperience_header);
        m_headerViewTextView.setText("经验值:"+count);
    }

    @Override
    protected void initCell(CustomTaskCell cell, Map<String, String> data) {
        cell.setLeftText(data.get("n"));
        // The middle text is cleared explicitly so a reused cell does not keep text from an
        // earlier row.
        cell.setMiddleText("");

        // A missing or empty "p" gives 0; a non-numeric one makes Integer.valueOf throw
        // NumberFormatException.
        int pointToAdd = 0;
        String tmpPoint = data.get("p");
        if (!EvStringUtil.isEmpty(tmpPoint)) {
            pointToAdd = Integer.valueOf(tmpPoint);
        }
        cell.setRightText("+" + pointToAdd + "经验", getColor(pointToAdd));
    }

    /**
     * Amounts 1 through 5 each get their own color. Zero, negative values and anything above 5
     * keep the default, so a "p" of "7" gets the same color as a missing "p".
     */
    private int getColor(int value) {
        int resColor = 0xFF888888;
        switch (value) {
            case 1:
                resColor = 0xFFAED123;
                break;
            case 2:
                resColor = 0xFF51B9B3;
                break;
            case 3:
                resColor = 0xFF6DC6DF;
                break;
            case 4:
                resColor = 0xFF9F99DE;
                break;
            case 5:
                resColor = 0xFFFE908E;
                break;
            default:
                break;
        }
        return resColor;
    }

    @Override
    protected void requestData() {
        if (!isTest) {
            RequestParam param              = new RequestParam();
            param.mMsgID                    = "D806";
            param.mRequestMap.put("customerid", m_param.customerId);
            param.mRequestMap.put("type", String.valueOf(MyKmeUtil.TASK_TYPE_EXPERIENCE));
            DataProxy.getInstance().requestData(param);

            showHintView("加载中...");
        } else {
            Map<String, String> item = new HashMap<>();
            item.put("n", "预订包厢");
            item.put("d", "不限次数");
            item.put("pd", "+5经验");
            item.put("p", "5");
            item.put("s", "1");
            item.put("t", "1");
            m_Datas.add(item);

            Map<String, String> item1 = new HashMap<>();
            item1.put("n", "绑定时长");
            item1.put("d", "每日最多5金币");
            item1.put("pd", "+1经验");
            item1.put("p", "1");
            item1.put("s", "1");
            item1.put("t", "1");
            m_Datas.add(item1);

            Map<String, String> item2 = new HashMap<>();
            item2.put("n", "注册");
            item2.put("pd", "+1经验");
            item2.put("p", "1");
            item2.put("s", "1");
            item2.put("t", "0");
            m_Datas.add(item2);

            Map<String, String> item3 = new HashMap<>();
            item3.put("n", "使用互动功能");
            item3.put("pd", "+5经验");
            item3.put("p", "1");
            item3.put("s", "0");
            item3.put("t", "0");
            m_Datas.add(item3);

            // Clearing the flag and reloading here stands in for what the D806 reply path would
            // otherwise do.
            m_needToGetData = false;
            m_tableView.reloadData();
        }
    }

    @Override
    protected int getTableviewReuseId() {
        // All rows share one reuse id, the page's hash code.
        return hashCode();
    }
}
