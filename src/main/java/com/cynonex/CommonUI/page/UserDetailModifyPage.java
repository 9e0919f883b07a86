/*
 * Lets the user edit and submit their member details. onCreate fills a UserDetailEditView from the
 * UserDetailData in the page param and wires up the commit, phone-number change and password
 * change actions. Commit sends a D108 request through DataProxy; the listener, present only
 * between onResume and onPause, shows the result and, on success, stores the new nickname and
 * closes the page. After the phone number page is opened, the static refresh flag makes the next
 * resume send D104 and refill the view from the reply.
 */
package com.cynonex.CommonUI.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.UserDetailEditView;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.R;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.data.UserDetailData;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

/**
  * 类名：UserDetailModifyPage
  * 功能：会员信息编辑反馈界面
  *
  */
public class UserDetailModifyPage extends AppPage
{
    /* 是否在页面启动时刷新用户信息的标志 */
    private static boolean m_refreshFlag = false;
    
    /**
     * 上下文对象
     */
    private Context m_context = null;
    private UserDetailEditView m_view = null;
    /**
     * Holder filled from each D104 reply and then pushed into the view.
     */
    private UserDetailData m_data = null;
    /**
     * Read from the view at commit time; the D108 success branch takes the nickname from it, so a
     * commit must come before that reply.
     */
    private UserDetailData m_newData = null;
    /**
     * Details handed over by the opening page; used to fill the view when the page is created.
     */
    private UserDetailData m_oldData = null;
    
    private View.OnClickListener onCommitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_newData = m_view.readUserDetailData();
            // If no password digest is stored, an empty string is sent instead.
            String digest = EvAppState.getPasswdDigest(getContext());
            if(digest == null)
                digest = "";
            
            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID = "D108";
            requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
            requestParam.mRequestMap.put("loginpsw", digest);
            requestParam.mRequestMap.put("nickname", m_newData.sNickName);
            // Sex codes: Male sends "0", KeepSecret puts null in the map, and any other value
            // sends "1".
            requestParam.mRequestMap.put("sex", m_newData.sex == UserDetailData.UserSex.KeepSecret ? null : m_newData.sex == UserDetailData.UserSex.Male ? "0" : "1");
            requestParam.mRequestMap.put("phoneno", m_view.getPhoneNo());// 带分割符
            requestParam.mRequestMap.put("email", m_newData.sEmail);
            requestParam.mRequestMap.put("customername", m_newData.sRealName);
            // The weibo value travels under the msn key; the D104 branch maps msn back to sWeibo
            // the same way.
            requestParam.mRequestMap.put("msn", m_newData.sWeibo);
            if(m_newData.dateBirthday != null)
            {
                // Date.getYear is years since 1900 and getMonth is zero-based, so the year gets
                // +1900 and the month gets +1. For example, 1990-03-05 is sent as
                // "1990-03-05".
                String dateString = String.format("%d-%02d-%02d", m_newData.dateBirthday.getYear() + 1900,m_newData.dateBirthday.getMonth()+ 1,m_newData.dateBirthday.getDate());
                requestParam.mRequestMap.put("birthday", dateString);
            }
            else
                requestParam.mRequestMap.put("birthday", "");
            requestParam.mRequestMap.put("qq", m_newData.sQQ);
            requestParam.mRequestMap.put("favoritesongster", m_newData.sFavoriteSinger);
            requestParam.mRequestMap.put("favoritesong", m_newData.sFavoriteSong);
            DataProxy.getInstance().requestData(requestParam);
        }
    };
    
    private View.OnClickListener onModifyPhoneNoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the phone number page in rebind mode on the same tab.
            UserRegisterBasePage.UserRegisterPageParam param = new UserRegisterBasePage.UserRegisterPageParam(getTabIndex());
            param.mBindMode = UserRegisterBasePage.BindMode.BM_RebindPhoneNum;
            getOwnerController().requestCreate(UserRegisterPhoneNumberPage.class, param);
            // Makes the next onResume of this page request the user details again, so the changed
            // phone number appears.
            m_refreshFlag = true;
        }
    };
    
    private IDataListener m_dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nEvent, ResultPacket recvInfo) {
            // Only D108 and D104 are handled here; other ids on the shared DataProxy are ignored.
            // nEvent 0 means success.
            if(recvInfo.mMsgID.equals("D108"))
            {
                if (nEvent != 0) {
                    EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
                else {
                    EvToast.show(m_context, "修改会员信息成功", EvToast.LENGTH_SHORT);
                    String nickname = m_newData.sNickName;
                    // Saves the new nickname in app state before the page finishes.
                    EvAppState.setNickName(m_context, nickname);
                    finish();
                }
            }
            else if(recvInfo.mMsgID.equals("D104"))
            {
                if(nEvent != 0)
                {
                    EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
                }
                else
                {
                    // Each field is copied from the D104 body attribute with the matching meaning.
                    m_data.sUserName = recvInfo.mXmlInfo.getBodyAttribute("loginname");
                    m_data.sNickName = recvInfo.mXmlInfo.getBodyAttribute("nickname");
                    m_data.sFavoriteSinger = recvInfo.mXmlInfo.getBodyAttribute("favoritesongster");
                    m_data.sFavoriteSong = recvInfo.mXmlInfo.getBodyAttribute("favoritesong");
                    m_data.sPhone = recvInfo.mXmlInfo.getBodyAttribute("phoneno");
                    m_data.sEmail = recvInfo.mXmlInfo.getBodyAttribute("email");
                    m_data.sQQ = recvInfo.mXmlInfo.getBodyAttribute("qq");
                    m_data.sWeibo = recvInfo.mXmlInfo.getBodyAttribute("msn");
                    m_data.sRealName = recvInfo.mXmlInfo.getBodyAttribute("customername");
                    
                    String sSex = recvInfo.mXmlInfo.getBodyAttribute("sex");
                    // Parsing mirrors the commit encoding: "0" is Male, "1" is Female, and null,
                    // empty or any other value becomes KeepSecret.
                    if(sSex != null && sSex.length() > 0)
                    {
                        m_data.sex = sSex.equals("0") ? UserDetailData.UserSex.Male : sSex.equals("1") ? UserDetailData.UserSex.Female : UserDetailData.UserSex.KeepSecret;
                    }
                    else
                    {
                        m_data.sex = UserDetailData.UserSex.KeepSecret;
                    }
                    
                    // The birthday string is turned into a date by
                    // UserDetailShowPage.stringTodate.
                    m_data.dateBirthday = UserDetailShowPage.stringTodate(recvInfo.mXmlInfo.getBodyAttribute("birthday"));
                    m_view.modifyUserDetailData(m_data);
                }
            }
        }
    };

    @Override
    protected String getTitleText() {
        return "会员信息修改";
    }
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);// 一定要在所有逻辑前面调用
        
        // The owner controller is used as the Context for toasts.
        m_context = getOwnerController();
        m_view = new UserDetailEditView(getContext());
        m_view.getView().setBackgroundResource(R.drawable.darkgray_bg);
        this.setContentView(m_view.getView());
        m_view.setEditMode(true);
        // The param must be an EvUserDetailPageParam whose Param holds a UserDetailData; otherwise
        // these casts throw.
        m_oldData = (UserDetailData)((UserDetailShowPage.EvUserDetailPageParam) param).Param;//获取旧的会员信息
        m_view.modifyUserDetailData(m_oldData);
        m_view.setCommitClickListener(onCommitClickListener);
        m_view.setModifyPhoneNoClickListener(onModifyPhoneNoClickListener);
        // Empty holder that D104 replies fill in later.
        m_data = new UserDetailData();
        
        // The top bar's right button is used here to open the password change page.
        Button btn = m_topView.getRightButton();
        btn.setText("修改密码");
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Opens the password change page on the same tab with a new register page param.
                getOwnerController().requestCreate(
                        UserModifyPasswdPage.class,
                        new UserRegisterBasePage.UserRegisterPageParam(getTabIndex()));
            }
        });
        setBottomViewVisible(false);
    }
    
    @Override
    protected void onResume(EvPageBase.ResumeReason reason) {
        super.onResume(reason);
        DataProxy.getInstance().addDataEventListener(m_dataListener);
        // Checked after the listener is added, so the D104 reply can reach it.
        if(m_refreshFlag)
        {
            m_refreshFlag = false;
            requestUserData();
        }
        setBottomViewVisible(false);
    }
    
    @Override
    protected void onPause(EvPageBase.PauseReason reason) {
        super.onPause(reason);
        DataProxy.getInstance().removeDataEventListener(m_dataListener);
        // Hides the soft keyboard whenever the page leaves the front.
        m_view.hideSoftKeyBoard(getOwnerController());
    }
    
    //请求用户信息，目前用于修改手机号码后重新请求用户信息
    private void requestUserData()
    {
        // As on commit, a missing digest is sent as an empty string.
        String digest = EvAppState.getPasswdDigest(this.getContext());
        if(digest == null)
            digest = "";
        
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D104";
        requestParam.mRequestMap.put("customerid", EvAppState.getInstance().getCustomID());
        requestParam.mRequestMap.put("loginpsw", digest);
        DataProxy.getInstance().requestData(requestParam);
    }
}
