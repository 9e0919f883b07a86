/*
 * Lists the tasks that earn coins, on the same CommonTaskPage base as the experience page.
 * requestData sends a D806 request with the points task type, or adds fixed sample rows when
 * isTest is set. Each row shows the name, the "pd" text in the middle, and a right-hand label that
 * depends on the "t" and "s" values.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.utils.EvStringUtil;

import java.util.HashMap;
import java.util.Map;

public class MyPointsPage extends CommonTaskPage {
    private boolean isTest = false;
    @Override
    protected String getTitleText(){
        return "我的金币";
    }

    @Override
    protected void setHeaderViewValue(int count) {
        m_headerViewImageView.setImageResource(R.drawable.mypoint_header);
        m_headerViewTextView.setText("我的金币:" + count);
    }

    @Override
    protected void requestData() {
        // Same request as the experience page except for the type value, so the two pages differ
        // only in which task list the server returns.
        if (!isTest) {
            RequestParam param              = new RequestParam();
            param.mMsgID                    = "D806";
            param.mRequestMap.put("customerid", m_param.customerId);
            param.mRequestMap.put("type", String.valueOf(MyKmeUtil.TASK_TYPE_POINTS));
            DataProxy.getInstance().requestData(param);

            showHintView("加载中...");
        } else {
            Map<String, String> item = new HashMap<>();
            item.put("n", "预订包厢");
            item.put("d", "不限次数");
            item.put("pd", "+5");
            item.put("p", "5");
            item.put("s", "1");
            item.put("t", "1");
            m_Datas.add(item);

            Map<String, String> item1 = new HashMap<>();
            item1.put("n", "绑定时长");
            item1.put("d", "每日最多5金币");
            item1.put("pd", "+1/5分钟");
            item1.put("p", "1");
            item1.put("s", "1");
            item1.put("t", "1");
            m_Datas.add(item1);

            Map<String, String> item2 = new HashMap<>();
            item2.put("n", "注册");
            item2.put("pd", "+1");
            item2.put("p", "1");
            item2.put("s", "1");
            item2.put("t", "0");
            m_Datas.add(item2);

            Map<String, String> item3 = new HashMap<>();
            item3.put("n", "使用互动功能");
            item3.put("pd", "+5");
            item3.put("p", "1");
            item3.put("s", "0");
            item3.put("t", "0");
            m_Datas.add(item3);

            // Clearing the flag and reloading here stands in for the D806 reply path.
            m_needToGetData = false;
            m_tableView.reloadData();
        }
    }

    @Override
    protected void initCell(CustomTaskCell cell, Map<String, String> data) {
        cell.setLeftText(data.get("n"));
        cell.setMiddleText(data.get("pd"));

        // An "s" of "0" means done; "1", an empty value or a missing value all mean not done.
        boolean isDone = false;
        String done = data.get("s");
        if (!EvStringUtil.isEmpty(done) && done.equals("0")) {
            isDone = true;
        }

        boolean isPointTask = false;
        String pointTask = data.get("t");
        if (!EvStringUtil.isEmpty(pointTask) && pointTask.equals("1")) {
            isPointTask = true;
        }

        // A "t" of "1" takes precedence over "s" and shows the "d" text. In the sample data, the
        // first row shows its "d" text, the third shows not done ("s" is "1") and the fourth shows
        // done ("s" is "0").
        if (isPointTask) {
            cell.setRightText(data.get("d"), 0xFF52BAB4);
        } else if (isDone){
            cell.setRightText("已完成", 0xFF888888);
        } else {
            cell.setRightText("未完成", 0xFFFF918F);
        }
    }

    @Override
    protected int getTableviewReuseId() {
        return hashCode();
    }
}
