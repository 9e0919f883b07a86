/*
 * Holds the state shared by the friend-dynamic page, model and view. That state is the loaded
 * dynamic items with a matching list of their ids, the request filters copied from the page
 * parameter, and a flag for whether the last response was merged. Both list getters return the
 * lists themselves, so the model fills and clears them in place and every holder sees the change.
 */
package com.cynonex.MobileKTV.MyKme.friendDynamic;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.MobileKTV.MyKme.Dynamic.MemberDynamicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: FriendDynamicData 
 * @Description: 好友动态数据
 *
 */
public class FriendDynamicData {

    private List<MemberDynamicUtil.MemberDynamicData> mAllData = null;  // 数据源
    /**
     * Kept in step with mAllData: the model appends each item's dynamicId here when it appends the
     * item. It uses this list to drop repeats when loading more.
     */
    private List<String> mIdList = null;

    private boolean hasData = false;   // model刷新数据成功标志

    private int Entrance = 0;
    private String type = null;
    private String customerid = null;
    private String companycode = null;
    private AppPage appPage = null;
    public FriendDynamicData() {
        mAllData = new ArrayList<MemberDynamicUtil.MemberDynamicData>();
        mIdList = new ArrayList<String>();
    }

    public List<MemberDynamicUtil.MemberDynamicData> getmAllData() {
        return mAllData;
    }

    public List<String> getmIdList() {
        return mIdList;
    }

    public int getEntrance() {
        return Entrance;
    }

    public void setEntrance(int entrance) {
        Entrance = entrance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getCompanycode() {
        return companycode;
    }

    public void setCompanycode(String companycode) {
        this.companycode = companycode;
    }

    public AppPage getAppPage() {
        return appPage;
    }

    public void setAppPage(AppPage appPage) {
        this.appPage = appPage;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    /**
     * Summary of one response, built by the model and handed to its finish listener on success.
     */
    public static class FriendDynamicOtherData {
        
        public int newestNum = 0;    // 新动态数量  
        public int total = 0;        // 服务器当前总数
        public int returns = 0;      // 本次请求返回的数量
        public String mErrorMsg = null; // 错误信息
        public boolean isUpToRefresh = true;  // 是否是上拉刷新        
    }

}
