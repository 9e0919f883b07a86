/*
 * A RecordCloudView for another user's recordings: it marks the records as not the user's own and
 * turns off editing and header drag loading.
 */
package com.cynonex.MobileKTV.Record;

import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppPage;

/**
 * 显示他人录音界面
 */
public class RecordOtherView extends RecordCloudView {
	
	public RecordOtherView(AppPage ownerPage, LinearLayout container, String userId) {
		super(ownerPage, container, userId);
		
		mIsMyRecords = false;
	}
	
	@Override
	protected boolean isEditEnable() {
	    return false;
	}
	
	@Override
	protected boolean isHeaderDragLoadEnable(){
	    return false;
	}
}
