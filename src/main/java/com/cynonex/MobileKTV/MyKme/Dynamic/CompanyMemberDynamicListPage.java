/*
 * Page showing a company's member dynamics, fetched twenty at a time through the shared company
 * dynamics operation. requestData tags each request with the current time and starts the operation
 * with this page as observer owner, and cancelOperation passes this page to stop. The finish
 * listener merges returned items into the inherited item and id lists: it replaces them on refresh
 * and skips known or id-less items otherwise. It also counts items newer than the previous top
 * item and shows that count in a banner, which is built on first use and hidden by a reusable 2000
 * ms delayed task.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.util.EvDelayedTask;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyMemberDynamicListPage extends DynamicListPage {
    private static final String TAG = CompanyMemberDynamicListPage.class.getSimpleName();

    
    /**
     * Time-based tag of the latest request, sent as exMsg so the proxy echoes it back with the
     * response.
     */
    private String     mRequestTag          = null;
    /**
     * Banner widgets and their hide timer, all created lazily by showHeadSetHintView and then
     * reused.
     */
    private LinearLayout hintLayout = null;
    private TextView hintView = null;
    private EvDelayedTask _showDelayTask = null;
    
  /* *************************************************
   *                 Page
   * *************************************************/
  @Override
  protected void onCreate(EvPageBase.EvPageParamBase param) {
      super.onCreate(param);
  }
  
  @Override
  protected void onResume(EvPageBase.ResumeReason reason) {
      super.onResume(reason);
  }
  
  @Override
  protected void onPause(EvPageBase.PauseReason reason){
      super.onPause(reason);
  }
 
  @Override
  protected void cancelOperation() {
      // Passes this page, the owner set on each observer in requestData, to stop on the shared
      // company operation.
      CompanyDynamicOperation.getInstance().stop(this);
  }
  
  @Override
  protected String getTitleText() {
      return "K米广场";
  }

  @Override
  protected void requestData(int startPos) {

      // Without a company code nothing is requested and only a warning is logged, so the list
      // stays as it was.
      if (EvStringUtil.isEmpty(mCompanyCode)) {
          EvLog.w(TAG, "companycode is empty!!!");
      } else {

          // The millisecond timestamp becomes exMsg; the base operation drops any response whose
          // echoed tag differs from the one stored in the request.
          mRequestTag = String.valueOf(System.currentTimeMillis());

          DynamicOperation.DynamicOperationParam operationParam = new DynamicOperation.DynamicOperationParam();

          operationParam.companycode = mCompanyCode;
          operationParam.exMsg = mRequestTag;
          operationParam.startPos = startPos;
          operationParam.requestNum = 20;

          EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
          observer.setOwner(this);
          observer.onFinishListener = mGetCompanyDynamicFinishListener;

          CompanyDynamicOperation.getInstance().start(operationParam, observer);
      }

  }
  
  private EvOperation.EvOperationEventListener mGetCompanyDynamicFinishListener = new EvOperation.EvOperationEventListener() {

      @Override
      public void onEvent(EvOperation.EvOperationData operationData) {
          // Results of other types are ignored; the banner is hidden for any
          // DynamicOperationResult, even a failed one, before the success check.
          if (operationData.result != null && operationData.result instanceof DynamicOperation.DynamicOperationResult) {
              
              hideHintView();
              
              DynamicOperation.DynamicOperationResult result = (DynamicOperation.DynamicOperationResult) operationData.result;
              if(result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success){
                  
                  // The inherited mRequestEnable flag is read and then cleared, so the scroll to
                  // the unread item runs at most once each time the flag is set.
                  boolean scrollToUnReadIndexEnable =  mRequestEnable;
                  mRequestEnable = false;
                  
                  int total = 0 ;
                  // A null or non-numeric total, including the null left when the server sends no
                  // count, makes Integer.valueOf throw, so total stays 0.
                  try {
                      total = Integer.valueOf(result.total);
                  } catch (NumberFormatException e) {
                  }
                  mCustomerIconPicUrlHead = result.mavatarurlhead;
                  
                  List<MemberDynamicUtil.MemberDynamicData> tempDynamicList = new ArrayList<MemberDynamicUtil.MemberDynamicData>();
                  List<String> tempIdList = new ArrayList<String>();
                  // 之前最新的数据
                  String localLatestDynamicTime  = null;
                  // The first stored item's time is the baseline for counting newer items; with an
                  // empty list there is no baseline.
                  if (getDataCount() > 0) {
                      localLatestDynamicTime = mDynamicDatas.get(0).dynamicTime;
                  }
                  
                  int newestNum = 0;
                  for (int i = 0; i < result.dynamicDatas.size(); i++) {
                      MemberDynamicUtil.MemberDynamicData data = result.dynamicDatas.get(i);
                      // && binds before ||, so on refresh every returned item is kept, even one
                      // with an empty id; otherwise only items with a non-empty id not already
                      // stored are kept.
                      if(mIsRefresh || !EvStringUtil.isEmpty(data.dynamicId) && !isExist(data.dynamicId)){
                          
                          String newDynamicTime = data.dynamicTime;
                          // With no baseline the comparison is skipped and MAX_VALUE counts every
                          // kept item as new. Example: the local top item is at time T and a
                          // refresh returns 20 items, 3 of which compare later than T, so
                          // newestNum is 3.
                          int compareResult = Integer.MAX_VALUE;
                          if (localLatestDynamicTime != null) {
                              compareResult = EvTimeUtil.compareTime2(newDynamicTime, localLatestDynamicTime);
                          }
                          if (compareResult > 0) {
                              newestNum++;
                          }
                          
                          tempDynamicList.add(data);
                          tempIdList.add(data.dynamicId);
                      }
                  }
                  
                  // Banners appear only on refresh with a non-empty list: the count of new items
                  // when there are some, otherwise the no-more-new message; a first load onto an
                  // empty list shows none.
                  if (newestNum != 0 && mIsRefresh
                          && mDynamicDatas.size() != 0) {
                      showHeadSetHintView(newestNum + "条新动态");
                  }else if(newestNum == 0 && getDataCount() != 0 && mIsRefresh){
                      showHeadSetHintView("没有更多新动态了");
                  }
                  
                  // 更新界面
                  if(mIsRefresh){
                      // Refresh replaces the stored items while paging appends, and both lists
                      // change together so ids stay in step with items.
                      mDynamicDatas.clear();
                      mIdList.clear();
                  }
                  

                  mDynamicDatas.addAll(tempDynamicList);
                  mIdList.addAll(tempIdList);
                  mCurNumOfData = mDynamicDatas.size();
                  
                  // The table status gets the raw count the server returned, not the filtered
                  // count that was appended.
                  SetTableViewStatus(total, result.dynamicDatas.size());
                  
                  // 刷新界面
                  mTableView.reloadData();
                  
                  if(scrollToUnReadIndexEnable){
                      CompanyMemberDynamicListPage.this.scrollToUnReadIndex();
                  }

              }
              
          }
      }

  };

  private void showHeadSetHintView(String hintText){
      // The banner is built only on the first call as a full-width strip at the top of the main
      // layout, with its text centred and 10 dp margins above and below (density × 10 pixels).
      // Later calls only update the text and show it.
      if(hintLayout == null){
          hintLayout = new LinearLayout(getContext());
          hintLayout.setBackgroundColor(Color.argb(242, 255, 235, 200));
          hintLayout.setOrientation(LinearLayout.VERTICAL);
          hintLayout.setVisibility(View.GONE);
          
          hintView = new TextView(getContext());
          hintView.setTextSize(16);
          hintView.setTextColor(0xFFAA520B);
          LinearLayout.LayoutParams hintViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);
          hintViewParams.gravity = Gravity.CENTER;
          hintViewParams.setMargins(0, (int)(EvUIKit.getScreenDensity() * 10), 0, (int)(EvUIKit.getScreenDensity() * 10));
          hintLayout.addView(hintView,hintViewParams);
          
          FrameLayout.LayoutParams hintLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP);
          mMainLayout.addView(hintLayout,hintLayoutParams);
      }
    
      hintLayout.setVisibility(View.VISIBLE);
      hintView.setText(hintText);
      
      // The task is created once with a 2000 ms delay and hides the banner on timeout; every call
      // starts it again.
      if(_showDelayTask == null){
          _showDelayTask = new EvDelayedTask();
          _showDelayTask.setOnDelayTimeoutListener(new EvDelayedTask.OnDelayTimeoutListener() {
              
              @Override
              public void onDelayTimeout(EvDelayedTask task, Object param) {
                  hintLayout.setVisibility(View.GONE);
              }
          });
          _showDelayTask.delay = 2000;
      }

      _showDelayTask.start();
  }
  
  
}
