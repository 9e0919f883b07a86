/*
 * Shows a grouped table of privacy switches for the current customer and sends each switch change
 * to the server. On each resume until a load succeeds, a P018 request fetches the settings. Its
 * reply's body attribute "st" is parsed as JSON into PrivacyInfo records, and the table is
 * reloaded. Tapping a row sends a D820 request carrying every record, with only the tapped row's
 * value flipped. The row's stored value and checkbox icon change only after that reply reports
 * success. Replies are handled only between onResume and onPause, while the data listener is
 * registered.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingPage extends AppPage{
	private static final String TAG = "PrivacySettingPage";
	private static final int SECTION_COUNT = 2;
	/**
	 * Section 0 holds one row per privacy record; section 1 has no rows and only shows
	 * mDeclearView as its header.
	 */
	private static final int SECTION_SETTING = 0;
	private static final int SECTION_DECLARE = 1;
	private Context mContext = null;
	private EvTableView mTableView = null; 
	private LinearLayout mDeclearView = null;	
	/**
	 * Minimum row height in pixels, set in onCreate from 50 density-independent units; at density
	 * 2.0 it is 100.
	 */
	private int mMinCellHeight = -1;
	/**
	 * Stays true until a P018 reply succeeds, so a page that failed to load, or was paused before
	 * the reply, asks again on its next resume.
	 */
	private boolean mGetDataEnable = true;	
	private String mCustomerId = null;
	/**
	 * saveRecord adds the same PrivacyInfo objects to both lists, so a value changed through
	 * mNewData is also seen through mOldData.
	 */
	private PrivacySettingData mOldData = null;
	private PrivacySettingData mNewData = null;
	private static final String DECLARE_STRING = "关闭后，其他用户将无法看到您的最新动态。";
	
	private static class PrivacyInfo{
		public String type = null;
		public String name = null;
		/**
		 * Holds "1" when the setting is off and shown unchecked; "0", any other text, null or
		 * empty counts as on.
		 */
		public String value = null;
	}
	
	private static class PrivacySettingData{
		public ArrayList<PrivacyInfo> datas = null;
		
		public PrivacySettingData(){
			datas = new ArrayList<PrivacyInfo>();
		}
		
		public int size(){
			return datas.size();
		}
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		mMinCellHeight = (int) (50 * EvUIKit.getScreenDensity());
		
		mOldData = new PrivacySettingData();
		mNewData = new PrivacySettingData();
		// Read once at creation and sent as "customerid" with both requests.
		mCustomerId = EvAppState.getInstance().getCustomerState().getCustomID();
		initPageView();
	}

	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		// The listener is removed in onPause, so a reply arriving while the page is paused is not
		// handled here.
		DataProxy.getInstance().addDataEventListener(m_dataListener);		
		if(mGetDataEnable){
			requestPrivacyDatas();
		}
	}
	
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		DataProxy.getInstance().removeDataEventListener(m_dataListener);	
		super.onPause(reason);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getTitleText(){
    	return "隐私设置";    
    }
	
	@Override
	protected boolean onBackKeyClick() {
        finishPage();
        return true;
    }
	
	protected void showHintView(String message){
    	// The hint is shown only while the page is resumed; table touch input is disabled with it
    	// and re-enabled in hideHintView.
    	if(isResume()){
    		mTableView.setEmptyView(null);
    		mTableView.setAllowUserInteraction(false);    		
    		showProcessingHintView(message);    		
    	}
    }
    
	protected void hideHintView(){
		mTableView.setAllowUserInteraction(true);
		// Touch input is always restored, but the processing view is hidden only if the page has
		// not been destroyed.
		if(!isDestoryed()){
			hideProcessingHintView();
		}
	}
	
    private void initPageView(){    	
    	// The owner controller is the Context for every view built below and for later toasts and
    	// drawable lookups.
    	mContext = (Context) this.getOwnerController();
    	LinearLayout ll = new LinearLayout(mContext);
    	ll.setOrientation(LinearLayout.VERTICAL);
    	ll.setBackgroundColor(KTVTool.getDefaultPageBgColor());
    	    	
    	setContentView(ll);
    	
    	mDeclearView = new LinearLayout(mContext);
    	mDeclearView.setOrientation(LinearLayout.VERTICAL);
    	
    	TextView txtView = new TextView(mContext);
    	txtView.setText(DECLARE_STRING);
    	txtView.setGravity(Gravity.CENTER_HORIZONTAL);
    	txtView.setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
    	mDeclearView.addView(txtView);
    	int margin_10 = (int) (10 * EvUIKit.getScreenDensity());
    	((LinearLayout.LayoutParams)(txtView.getLayoutParams())).leftMargin = margin_10;
    	((LinearLayout.LayoutParams)(txtView.getLayoutParams())).rightMargin = margin_10;
    	   	
    	mTableView = new EvTableView(mContext, EvTableView.EvTableViewType.Grouped);
    	EvStyleTableViewTypeGrouped style = new EvStyleTableViewTypeGrouped(mContext);
    	style.setSectionGap((int) (20 * EvUIKit.getScreenDensity()));
    	mTableView.setupWithStyle(style);
    	ll.addView(mTableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    	mTableView.setDataSource(m_TableViewDataSource);
    	mTableView.setOnSelectCellListener(m_TableViewSelectCellListener);
    	
    	setBottomViewVisible(false);
    	
    	// The left top button finishes the page the same way the back key does.
    	m_topView.getLeftButton().setOnClickListener(mOnClickTopViewLeftButtonListener);
    	m_topView.getRightButton().setVisibility(View.GONE);
    } 
    
    private void initCell(EvTableViewCell cell, int sectionIndex, int cellIndexInSection){        
        if(sectionIndex == SECTION_SETTING){
        	// Rows outside mNewData are only logged and keep whatever label and icon the reused
        	// cell last had.
        	if(mNewData.size() > cellIndexInSection && cellIndexInSection >= 0){ 
        		// Example: a record with value "1" gives false and the unchecked icon; value "0"
        		// or null gives the checked one.
        		boolean bChecked = isVisibleStatus(cellIndexInSection);
        		cell.getCenterMainLabel().setText(mNewData.datas.get(cellIndexInSection).name);
        		if(bChecked){
        			cell.getAccessoryView().setIcon(mContext.getResources().getDrawable(R.drawable.checkbox_checked));
        		}
        		else{
        			cell.getAccessoryView().setIcon(mContext.getResources().getDrawable(R.drawable.checkbox_unchecked));
        		}
        	}
        	else{
        		EvLog.w(TAG, "no data, or invalid index!!!");
        	}
        }   
    }

    private int getReuseId(int sectionIndex, int cellIndexInSection){
    	// Every cell gets the page's hash code as its reuse id, so a dequeued cell may come from
    	// any row; initCell rewrites the label and icon on each call.
    	return this.hashCode();
    }
    
    /**
	 * 解析用户隐私动态记录数据，记录位于键"s"对应的数组中，
	 * 每项包含"n"(名称)、"t"(类型)、"v"(值)
	 */
	private void parsePrivacySettingString(String value){
		// Null or empty input adds nothing. Keys other than "s" are ignored, and a JSONException
		// stops the parse silently.
		if(value != null && value.length() != 0){
			try {
				JSONObject jo = new JSONObject(value);
				Iterator<?> iter = jo.keys();
				while(iter.hasNext()){
					String key = (String) iter.next();
					if(key != null && key.length() != 0){
						if(key.equals("s")){
							JSONArray ja = jo.getJSONArray(key);
							saveRecord(ja);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Appends one PrivacyInfo per array element, reading "n" into name, "t" into type and "v" into
	 * value; missing keys leave those fields null and other keys are ignored.
	 */
	private void saveRecord(JSONArray ja){
		try {
			for(int i = 0; i < ja.length(); i++){
				try {
					// Each element is re-parsed from its string form, so an element that is not a
					// JSON object throws JSONException here.
					JSONObject jo = new JSONObject(ja.get(i).toString());
					Iterator<?> iter = jo.keys();
					PrivacyInfo info = new PrivacyInfo();
					while (iter.hasNext()) {
				      String tmpKey  = (String) iter.next();
					  Object value = jo.get(tmpKey);
					  if(EvStringUtil.isEqual(tmpKey, "n", false)){
						  info.name = (String) value;
					  }else if(EvStringUtil.isEqual(tmpKey, "t", false)){
						  info.type = (String) value;
					  }else if(EvStringUtil.isEqual(tmpKey, "v", false)){
						  info.value = (String) value;
					  }
				   }
				mOldData.datas.add(info);
				mNewData.datas.add(info);				
				} catch (JSONException e) {
					// At such an element the loop stops; records already appended stay in both
					// lists.
					break;
				}
			}			
		} finally {
		}
	}
    
    private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource() {		
		@Override
		public EvTableViewCell cellForRow(EvTableView tableview, int section, int row) {
			int reuseID = getReuseId(section, row);
			EvTableViewCell tableViewCell = tableview.dequeueReusableCellWithIdentifier(reuseID);
			// A new cell is configured only when none can be dequeued; row content is then applied
			// by initCell to new and reused cells alike.
			if(tableViewCell == null){
				tableViewCell = new EvTableViewCell(mContext, reuseID);
				tableViewCell.setMinimumHeight(mMinCellHeight);
				tableViewCell.setExpandViewLeft(null);
				tableViewCell.setExpandViewTop(null);
				tableViewCell.setExpandViewRight(null);
				tableViewCell.setExpandViewBottom(null);
				tableViewCell.setHighlightable(false);
				tableViewCell.setExpandViewMargin(EvMargin.Zero);	
				tableViewCell.setIconViewReserveSpace(false);
				tableViewCell.getIconView().setVisibility(View.GONE);
				tableViewCell.getCenterSubLabel().setVisibility(View.GONE);
				tableViewCell.getCenterMainLabel().setTextSize(EvStyleCommon.defaultStyle().textSizeSmall);
			}	
			initCell(tableViewCell, section, row);
			return tableViewCell;
		}
		
		@Override
		public int numberOfSection(EvTableView tableview) {	
			int sectionCount = SECTION_COUNT;
			// With no records the table shows no sections, so the declaration header also stays
			// hidden until data loads.
			if(mNewData.size() > 0){
				return sectionCount;
			}
			else{
				return 0;
			}
			
		}
		
		@Override
		public int numberOfRow(EvTableView tableview, int section) {  //加上公告栏
			if(section < 0 || section >= SECTION_COUNT){	
				return 0;
			}
			else{
				// The declaration section has zero rows; its text appears only through
				// headerViewForSection.
				if(section == SECTION_DECLARE){
					return 0;
				}
				else{
					return mNewData.size();
				}				
			}
		}

		@Override
		public View headerViewForSection(EvTableView tableview, int section) { 
			View view = null;
			if(section == SECTION_SETTING){
				view = null;
			}else if(section == SECTION_DECLARE){
				view = mDeclearView;
			}			
			return view;
		}

		@Override
		public View footerViewForSection(EvTableView tableview, int section) {
			return null;
		}
	};
	
	
    
    /**
     * 退出Page
     */
    private void finishPage(){
       finish();
    }
    
    /**
     * 更改参数并设置图标
     * @param cell
     * @param index
     */
    private void changeStatus(EvTableViewCell cell, int index){
    	// Called only after the server accepted the change, so the stored value matches what
    	// requestModifyPrivacySetting sent: "1" becomes "0" with the checked icon, anything else
    	// becomes "1" with the unchecked icon.
    	if(!isVisibleStatus(index)){
    		mNewData.datas.get(index).value = "0";
    		cell.getAccessoryView().setIcon(mContext.getResources().getDrawable(R.drawable.checkbox_checked));
    	}
    	else{
    		mNewData.datas.get(index).value = "1";
    		cell.getAccessoryView().setIcon(mContext.getResources().getDrawable(R.drawable.checkbox_unchecked));
    	}
    }
    
    /**
     * 判单当前状态是否是选中状态
     * @param index
     * @return true：显示; false:不显示。
     */
    private boolean isVisibleStatus(int index) {
    	// Defaults to true, so out-of-range indexes and null or empty values all read as visible;
    	// only the exact string "1" yields false.
    	boolean bChecked = true;
		if(index >= 0 && index < mNewData.size()){
			String strState = mNewData.datas.get(index).value;
			if(!EvStringUtil.isEmpty(strState)){
				bChecked = !strState.equals("1");
			}
		}
		else{
			// 索引超出范围
			EvLog.i(TAG, "index error!!!");
		}
		return bChecked;
	}
    
    
    
    private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener() {		
		@Override
		public void onSelectCell(EvTableView tableview, int section, int row,EvTableView.EvTableViewCellStatus cellStatus) {			
			// A tap whose cell the table cannot return is logged and sends nothing.
			EvTableViewCell cell = tableview.getCell(section, row);
			if(cell == null){
				EvLog.w(TAG, "cell null!!!");
			}
			else{
				// A tap only sends the request; the row's value and icon stay unchanged until the
				// D820 reply succeeds.
				if(section == SECTION_SETTING){
					requestModifyPrivacySetting(row);			
				}
			}			
		}
	};
    
    private View.OnClickListener mOnClickTopViewLeftButtonListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			finishPage();
		}
	};
	
    
	/**************************************以下请求数据函数***********************************************/	
	private void requestPrivacyDatas(){
		RequestParam param = new RequestParam();
		param.mMsgID = CMD_GET_PRIVACY_DATA;
		param.mRequestMap.put("customerid", mCustomerId);
		// Table interaction stays disabled until the P018 reply calls hideHintView.
		showHintView("正在加载");
		DataProxy.getInstance().requestData(param);
	}
	
	/**
	 * 构建请求参数，调用接口D820
	 * @param row	要切换状态的行
	 */
	private void requestModifyPrivacySetting(int row){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		RequestParam param = new RequestParam();
		param.mMsgID = CMD_MODIFY_PRIVACY_DATA;
		// The tapped row is attached as exMsg; the D820 handler expects an Integer row in
		// mExObject to find the cell to update.
		param.exMsg = row;
		// The whole list is sent each time. Example: with values ["0","1"] and row 1 tapped, the
		// request carries "0" and "0", since row 1 is currently off and is flipped to on.
		for(int i = 0; i < mNewData.size(); i++){
			Map<String,String> map = new HashMap<String,String>();
			map.put("t", mNewData.datas.get(i).type);
			if(i == row){
				if(isVisibleStatus(row)){
					map.put("v", "1");
				}
				else{
					map.put("v", "0");
				}
			}
			else{
				// Other rows send their current value unchanged, which is null for a record that
				// had no "v".
				map.put("v", mNewData.datas.get(i).value);
			}
			list.add(map);
		}
		EvLog.i(TAG,"id="+mCustomerId);
		param.mRequestMap.put("customerid", mCustomerId);
		// Each record goes out as an object with "t" and "v" only; the name is not sent.
		param.mRequestMap.put("rs", JsonParseHelper.toJSONArray(list));
		showHintView("正在提交修改...");
		DataProxy.getInstance().requestData(param);
    	
	}

	private static final String CMD_GET_PRIVACY_DATA = "P018";
	private static final String CMD_MODIFY_PRIVACY_DATA = "D820";
	private IDataListener m_dataListener = new IDataListener() {
		
		@Override
		public void onDataEvent(int nEvent, ResultPacket recvInfo) {
			if(recvInfo.mMsgID.equals(CMD_MODIFY_PRIVACY_DATA)){
				// A D820 reply without an Integer in mExObject is not handled, so the hint view is
				// not hidden for it.
				if(recvInfo.mExObject != null && recvInfo.mExObject instanceof Integer){
					hideHintView();
					// A nonzero event is a failure: the server's error message, when present, is
					// toasted and the row keeps its old value.
					if(nEvent != 0){
						if(recvInfo.mErrorMsg != null){
							EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
						}
					}
					else{							
						// 修改成功
						int row = (Integer) recvInfo.mExObject;
						// If the cell cannot be found, the result is only logged and nothing
						// changes locally.
						EvTableViewCell cell = mTableView.getCell(SECTION_SETTING, row);
						if(cell == null){
							EvLog.w(TAG, "cell error!!!");
						}
						else{
							changeStatus(cell, row);
						}
					}
				}
				
			}
			else if(CMD_GET_PRIVACY_DATA.equals(recvInfo.mMsgID)){
				hideHintView();
				if(nEvent != 0){
					if(recvInfo.mErrorMsg != null){
						EvToast.show(mContext, recvInfo.mErrorMsg, Toast.LENGTH_SHORT);
					}						
				}
				else{
					// Set only on success, so later resumes no longer refetch; a failed load
					// leaves it true.
					mGetDataEnable = false;
					
					// The settings arrive as a JSON string in body attribute "st", with the
					// records under key "s".
					String st = recvInfo.mXmlInfo.getBodyAttribute("st");
					
					parsePrivacySettingString(st);
					
					// Reloading after the parse lets numberOfSection see the records; until then
					// the table shows no sections.
					mTableView.reloadData();
				}
			}			
		}
	};
}
