/*
 * Background thread that, for a logged-in customer, uploads the locally stored followed companies
 * to the server in one synchronous request. On success it hands the server's list to a listener
 * and then empties the local followed table. Nothing happens when no customer is logged in, and a
 * failed request leaves the local rows in place.
 */
package com.cynonex.MobileKTV.Company.data;

import android.content.Context;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.Company.FollowedCompanyInfo;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncFollowedCompany extends Thread {

  private static final String TAG = SyncFollowedCompany.class.getSimpleName();

  Context mContext = null;

  /**
   * Holds the local rows while the request is built, then is cleared and refilled with the
   * server's results; this same object is passed to onSyncComplete.
   */
  List<FollowedCompanyInfo> mFollowedCompanyList = null;
  private SyncFollowedCompanyListener listener = null;

  public SyncFollowedCompany(Context context) {
    this.mContext = context;
  }

  @Override
  public void run() {
    if (EvAppState.getInstance().getCustomerState().isLogin()) {
      mFollowedCompanyList = DataHelper.getFollowedCompanies(mContext);
      if (requestFollowedList()) {
        DataHelper.setFollowedCompanies(mContext, null);
      }
    }
  }

  private boolean requestFollowedList() {
    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
    for (int i = 0; i < mFollowedCompanyList.size(); i++) {
      Map<String, String> questMap = new HashMap<String, String>();
      questMap.put("id", mFollowedCompanyList.get(i).companyId);
      questMap.put("date", mFollowedCompanyList.get(i).followedDate);
      mapList.add(questMap);
    }
    RequestParam requestParam = new RequestParam();
    requestParam.mMsgID = "D628";
    // Each local company becomes one map holding id and date, and the maps are sent as a JSON
    // array under rs.
    requestParam.mRequestMap.put("rs", JsonParseHelper.toJSONArray(mapList));
    ResultPacket recvInfo = DataProxy.getInstance().requestDataSync(requestParam);

    mFollowedCompanyList.clear();

    boolean bResult = true;
    // Success means a packet came back with error code 0; a null packet or any other code gives
    // false, and the error message is logged when a packet exists.
    if (recvInfo != null && recvInfo.mErrorCode == 0) {

      recvInfo.mXmlInfo.getRecordsAttribute("return");
      recvInfo.mXmlInfo.getRecordsAttribute("total");
      List<Map<String, String>> mList = recvInfo.mXmlInfo.getRecordList();
      for (int i = 0; i < mList.size(); i++) {
        Map<String, String> resultMap = mList.get(i);
        FollowedCompanyInfo resultItem = new FollowedCompanyInfo();
        // picurlhead comes from the response body, so every item gets the same value.
        resultItem.picurlhead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
        resultItem.companyId = resultMap.get("id");
        resultItem.name = resultMap.get("shop");
        resultItem.address = resultMap.get("addr");
        resultItem.fileid = resultMap.get("fileid");
        resultItem.companycode = resultMap.get("companycode");
        mFollowedCompanyList.add(resultItem);
      }

      // The listener runs on this worker thread, before run empties the local table.
      if (listener != null) {
        listener.onSyncComplete(mFollowedCompanyList);
      }
    } else {
      bResult = false;
      if (recvInfo != null)
        EvLog.e(TAG, recvInfo.mErrorMsg);
    }

    return bResult;
  }

  public void setSyncFollowedCompanyListener(SyncFollowedCompanyListener listener) {
    this.listener = listener;
  }

  public interface SyncFollowedCompanyListener {
    void onSyncComplete(List<FollowedCompanyInfo> followedCompanyList);
  }
}
