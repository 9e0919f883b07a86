/*
 * Runs a page for editing a member's profile as a grouped table with an icon row, nickname and
 * gender rows, a phone row and a password row. m_oldData holds the values passed in and m_newData
 * is a copy that the popup, cell and sub-page callbacks edit. When the right button is pressed,
 * the two are compared and a "D822" request is sent only if something differs; m_dataListener,
 * registered in onResume and removed in onPause, finishes the page on success. A new head picture
 * is uploaded as soon as it is picked. Bitmaps that are no longer shown are parked in mBitmaps and
 * recycled in batches in onPause and all at once in onDestroy.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.PopupMenu;
import com.cynonex.EvFramework.EvUIKit.EvMargin;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.EvUIKit.view.EvTableView;
import com.cynonex.EvFramework.EvUIKit.view.EvTableViewCell;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.res.style.EvStyleTableViewTypeGrouped;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvPageControllerBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.Member.ModifyBindPhonePage;
import com.cynonex.MobileKTV.MyKme.Member.UserModifyPasswdPage;
import com.cynonex.MobileKTV.MyKme.Member.UserRebindPhoneNumberPage;
import com.cynonex.MobileKTV.MyKme.Member.UserRegisterBasePage;
import com.cynonex.MobileKTV.MyKme.Member.WeiboBindKmePage;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.ImagePicker.ImagePickerActivity;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Load.Core.BaseLoadResult;
import com.cynonex.common.Load.Core.IOnLoadListener;
import com.cynonex.common.Load.Core.LoadStatus;
import com.cynonex.common.Load.HttpUpload.HttpUploadManager;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageBitmapConverter;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvFilePath;
import com.cynonex.common.utils.EvStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemberDetailModifyPage extends AppPage {
	private static final String TAG = "MemberDetailModifyPage";
	/**
	 * Input handed in by the opening page; onCreate reads all three fields. Each field stays null
	 * unless the caller sets it.
	 */
	public static class MemberDetailModifyPageParam extends AppPage.AppPageParam{
		public MemberDetailData data;
		public IOnEventListener onFinishListener;
		public String hasLoginName;

		public MemberDetailModifyPageParam(int tabIdx) {
			super(tabIdx);
			data = null;
			onFinishListener = null;
			hasLoginName = null;
		}
	}
	
	private static final int SECTION_ICON = 0;
	private static final int SECTION_DETAIL = 1;
	private static final int SECTION_PHONE = 2;
	private static final int SECTION_PASSWORD = 3;
	/**
	 * numOfSection and numOfRow are indexed by the SECTION_ constants, giving five cells in all.
	 * The detail section has two rows, indices 0 and 1.
	 */
	private static final int numOfSection = 4;
	private static final int[] numOfRow = {1,2,1,1};
	
	private static final int ROW_DETAIL_NICKNAME = 0;
	private static final int ROW_DETAIL_GENDER = 1;
	private static final int ROW_DETAIL_LOCATION = 2;
	
	private Context			m_context = null;	   
	private EvTableView     m_tableView = null;
	private View m_gapViewHead = null;
	private int m_minCellHeight = -1;
	private PopupMenu m_selectGenderDialog = null;
	private MemberDetailData m_oldData = null;
	private MemberDetailData m_newData = null;
	private IOnEventListener m_onFinishListener = null;
	/**
	 * Gender code 0, 1 or 2, matching the index into getGenderString; 2 is kept when the passed
	 * data has no gender string. m_oldGender keeps the starting value so the done handler can
	 * detect a change.
	 */
	private int m_gender = 2;
	private int m_oldGender = 2;
	/**
	 * "1" sends the password row to WeiboBindKmePage, and a successful bind sets it to "0". "0"
	 * makes finishPageWithoutCommit report true.
	 */
	private String hasLoginName = null;
	/**
	 * Set only after a head picture upload completes, so cancelling still reports a change.
	 */
	private boolean m_isIconChanged = false;
	
	/**
	 * Rounded icon currently shown in the icon cell; replaced bitmaps go to mBitmaps rather than
	 * being recycled at once.
	 */
	private Bitmap userIconBitmap = null;
	private InteractionUtil.UploadPictureTask mUploadPictureToStbTask = null;
	/**
	 * Bitmaps no longer displayed, oldest first, waiting to be recycled; created in onCreate.
	 */
	private List<Bitmap> mBitmaps = null;
	
	private EvTableView.EvTableViewDataSource m_TableViewDataSource = new EvTableView.EvTableViewDataSource(){

		@Override
		public int numberOfSection(EvTableView tableView) {
			// Without passed-in data the table has no sections and shows nothing.
			return m_oldData != null ? numOfSection : 0;
		}

		@Override
		public int numberOfRow(EvTableView tableView, int section) {
			return (section >= 0 && section < numOfSection) ? numOfRow[section] : 0;
		}

		@Override
		public EvTableViewCell cellForRow(EvTableView tableView, int section,
				int row) {
			// Each kind of cell has its own reuse id, so a dequeued cell was built for the same
			// layout; initCell then refills it on every call.
			int reuseId = getReuseId(section, row);
			CustomDetailCell cell = (CustomDetailCell) tableView.dequeueReusableCellWithIdentifier(reuseId);
			if (cell == null)
			{
				// New cells get the 50 dp minimum height computed in onCreate, with no expand
				// views.
				cell = new CustomDetailCell(m_context, reuseId);
				cell.setMinimumHeight(m_minCellHeight);
				cell.setExpandViewLeft(null);
				cell.setExpandViewTop(null);
				cell.setExpandViewRight(null);
				cell.setExpandViewBottom(null);
				cell.setExpandViewMargin(EvMargin.Zero);
			}
			initCell(cell, section, row);
			return cell;
		}

		@Override
		public View headerViewForSection(EvTableView tableView, int section) {
			EvLog.i(TAG, "section=" + section);
			View view = null;
			// Only the icon section gets a header, the small gap view; all other sections get
			// null.
			if (section == SECTION_ICON) {
				EvLog.i(TAG, "return gapview");
				view = m_gapViewHead;
			}
			return view;
		}

		@Override
		public View footerViewForSection(EvTableView tableView, int section) {
			return null;
		}
	};
	
	private EvTableView.OnSelectCellListener m_TableViewSelectCellListener = new EvTableView.OnSelectCellListener()
	{
		@Override
		public void onSelectCell(EvTableView tableView, int section, int row,
				EvTableView.EvTableViewCellStatus cellStatus) {
			// Selection dispatch. The gender row opens the same popup as tapping its middle label;
			// the icon row opens the picker; phone and password rows open sub-pages.
			if (section == SECTION_DETAIL && row == ROW_DETAIL_GENDER) {
				m_selectGenderDialog.show();
			} else if (section == SECTION_ICON){
				// 选择头像
				// 使用EVFramework启动activity	
				Intent intent = new Intent(getOwnerController(), ImagePickerActivity.class);  
				// The picker crops the image and returns it as JPEG-like bytes under
				// "resultOrNull". The callback matches request code 1000 and decodes them before
				// uploading.
				intent.putExtra("needClip", true);
				intent.putExtra("needFilter", false);
				intent.putExtra("typeSelection", ImagePickerActivity.PICK_IMAGE);
				startActivityForResult(intent, 1000, new EvPageControllerBase.OnPageControllerResultListener() { 
					@Override
					public void onPageControllerResult(int requestCode,
							int resultCode, Intent data) { 
						switch (requestCode) {
						case 1000:
							byte[] bitmapByte = data != null ? data.getByteArrayExtra("resultOrNull") : null;
				            if (bitmapByte != null) {
				            	onPickImageResult(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length));
				            }
							break;

						default:
							break;
						}
					}
				});
			} else if(section == SECTION_PHONE){
				// With no phone number, the rebind page reports the new number through
				// mOnFinishModifyPhoneListener. Otherwise ModifyBindPhonePage reports it through
				// the inline callback. Both paths store the full number in m_newData and refresh
				// the masked cell.
				if(EvStringUtil.isEmpty(m_newData.mobileNumber)){
					UserRegisterBasePage.UserRegisterPageParam param = new UserRegisterBasePage.UserRegisterPageParam(getTabIndex());
					param.mBindMode = UserRegisterBasePage.BindMode.BM_RebindPhoneNum;
					param.mOnRegisterListener = mOnFinishModifyPhoneListener;
					getOwnerController().requestCreate(UserRebindPhoneNumberPage.class, param);
				}else{
					ModifyBindPhonePage.ModifyBindPhonePageParam param = new ModifyBindPhonePage.ModifyBindPhonePageParam(getTabIndex());
					param.onBindResultListener = new ModifyBindPhonePage.OnBindResultListener(){

						@Override
						public void onBindResult(boolean bSuccess, String newPhoneNumber) {
							if(bSuccess){
								m_newData.mobileNumber = newPhoneNumber;
								updatePhoneNumCell();
							}
						}
						
					};
					getOwnerController().requestCreate(ModifyBindPhonePage.class, param);
				}
			} else if(section == SECTION_PASSWORD){
				if (!EvStringUtil.isEmpty(hasLoginName) && "1".equals(hasLoginName)) {
					EvLog.i(TAG, "create WeiboBindKmePage");
					WeiboBindKmePage.WeiboBindKmePageParam param = new WeiboBindKmePage.WeiboBindKmePageParam(getTabIndex());
					param.onFinishListener = new IOnEventListener() {
						
						@Override
						public void onEvent(Object arg) {
							// Only a Boolean true counts as bound; switching hasLoginName to "0"
							// makes the later cancel report a change.
							if (arg != null && (arg instanceof Boolean)) {
								boolean isBinded = (Boolean) arg;
								if (isBinded) {
									EvLog.i(TAG, "binded!");
									hasLoginName = "0";
								} else {
									EvLog.i(TAG, "not binded!");
								}
							}
						}
					};
					getOwnerController().requestCreate(WeiboBindKmePage.class, param);
				} else {
					getOwnerController().requestCreate(UserModifyPasswdPage.class, 
						new UserRegisterBasePage.UserRegisterPageParam(getTabIndex()));
				}
			}
		}
	};
	
	private EvTableView.OnDeselectCellListener m_TableViewDeSelectCellListener = new EvTableView.OnDeselectCellListener()
	{
		@Override
		public void onDeselectCell(EvTableView tableView, int section, int row,
				EvTableView.EvTableViewCellStatus cellStatus) {
			// Clears every status flag, so a deselected cell shows no selection and no expand
			// views.
			cellStatus.bSelected = false;
			cellStatus.bShowExpandViewLeft = false;
			cellStatus.bShowExpandViewTop = false;
			cellStatus.bShowExpandViewRight = false;
			cellStatus.bShowExpandViewBottom = false;
		}
	};
	
	private View.OnClickListener mOnClickTopViewLeftButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finishPageWithoutCommit();
		}
	};
	
	private View.OnClickListener mOnClickTopViewRightButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Builds the request from the current screen values and sets isChanged only when a
			// value differs from m_oldData. For example, old gender "1" with the secret option
			// picked gives m_gender 2, so isChanged is true and "gender" is sent as "".
			boolean isChanged = false;
			RequestParam param = new RequestParam();
			param.mMsgID = "D822";
			
			param.mRequestMap.put("customerid", m_oldData.memberID);
			
			// The nickname is read from the cell because the user types it there; m_newData only
			// gets it here or in onPause.
			CustomDetailCell cell = (CustomDetailCell) m_tableView.getCell(SECTION_DETAIL, ROW_DETAIL_NICKNAME);
			String value = cell.getMiddleValue();
			param.mRequestMap.put("nickname", value);
			// A null nickname is still put into the request but never counts as a change.
			if(value != null && !m_oldData.nickName.equals(value)){
				isChanged = true;
			}
			m_newData.nickName = value;
			
			// Codes map to "0", "1" or "" for anything else. The unchanged branch sends the old
			// value so the request always carries a gender.
			if(m_gender != m_oldGender){
				isChanged = true;
				if(m_gender == 0){
					value = "0";
				}else if(m_gender == 1){
					value = "1";
				}else{
					value = "";
				}
				m_newData.gender = value;
			}else{
				if(m_oldGender == 0){
					value = "0";
				}else if(m_oldGender == 1){
					value = "1";
				}else{
					value = "";
				}
			}
			param.mRequestMap.put("gender", value);
			
			cell = (CustomDetailCell) m_tableView.getCell(SECTION_PHONE, 0);
			value = m_newData.mobileNumber;
			param.mRequestMap.put("phone", value);
			// The full number is taken from the edited data, since the phone cell shows it masked.
			if(value != null && !value.equals(m_oldData.mobileNumber)){
				isChanged = true;
			}
			m_newData.mobileNumber = value;
			
			// Nothing changed: no request is made, and the page closes through the same path as
			// cancel.
			if(isChanged){
				showHintView("正在提交修改...");
				DataProxy.getInstance().requestData(param);
			}else{
				finishPageWithoutCommit();
			}
		}
	};
	
	private View.OnClickListener mOnClickChangeGenderListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			m_selectGenderDialog.show();
		}
	};
	
	private IOnEventListener mOnFinishModifyPhoneListener = new IOnEventListener(){

		@Override
		public void onEvent(Object arg) {
			if(arg != null && arg instanceof String){
				String phoneNum = (String) arg;
				m_newData.mobileNumber = phoneNum;
				updatePhoneNumCell();
			}else{
				EvLog.w(TAG, "arg error!!!");
			}
		}
		
	};
	
	private IDataListener m_dataListener = new IDataListener()
	{
		public void onDataEvent(int nEvent, ResultPacket recvInfo)
		{
			// Only "D822" replies are handled. Code 0 counts as success and any other code leaves
			// the page open with the server's message shown, so the user can retry.
			if (recvInfo.mMsgID.equals("D822"))
			{
				hideHintView();
				if (nEvent == 0)
				{
					// The shared customer state is updated only while the page is alive, but the
					// finish listener and finish() run in either case.
					if (!isDestoryed()) {
						if (m_newData != null) {
							EvAppState.getInstance().getCustomerState().setCustomName(m_newData.nickName);
							EvAppState.getInstance().getCustomerState().setGender(m_gender);
						}
					}
					if (m_onFinishListener != null) {
						m_onFinishListener.onEvent(true);
					}
					finish();
				}
				else
				{
					if (recvInfo.mErrorMsg != null)
					{
						EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		// Only a MemberDetailModifyPageParam is read. A gender string that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		if (param != null && param instanceof MemberDetailModifyPageParam) {
			m_oldData = ((MemberDetailModifyPageParam) param).data;
			if (m_oldData.gender != null && m_oldData.gender.length() > 0) {
				m_oldGender = Integer.valueOf(m_oldData.gender);
				m_gender = m_oldGender;
			}
			hasLoginName = ((MemberDetailModifyPageParam) param).hasLoginName;
			m_onFinishListener = ((MemberDetailModifyPageParam) param).onFinishListener;
		}
		// The copy is made after m_oldData is set, so both start with equal values and later edits
		// touch only m_newData.
		m_newData = new MemberDetailData(m_oldData);
		
		mBitmaps = new ArrayList<Bitmap>();
		
		// Cell height scales with density; for example, density 2.0 gives 100 px.
		m_minCellHeight = (int) (50 * EvUIKit.getScreenDensity());
		initPageView();
		initViewValue();
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		// 刷新头像
		updateIconCell();
		// Registered on every resume and removed on every pause, so a reply that arrives while
		// paused is not handled by this page.
		DataProxy.getInstance().addDataEventListener(m_dataListener, "D822");
	}
	
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// The typed nickname is saved into m_newData so a cell rebuilt by initCell after resuming
		// shows it again.
		DataProxy.getInstance().removeDataEventListener(m_dataListener);
		
		CustomDetailCell cell = (CustomDetailCell) m_tableView.getCell(SECTION_DETAIL, 0);
		m_newData.nickName = cell.getMiddleValue();
		
		// Recycles in batches of five from the front, the oldest first. With 7 held, 5 are
		// recycled and 2 remain; with 4, none are.
		if(mBitmaps != null && mBitmaps.size() >= 5){
			for(int i = 0 ; i < 5 ; i++){
				Bitmap bitmap = mBitmaps.get(0);
				mBitmaps.remove(0);
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
		
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any picture still being sent to the set-top box, then recycles the shown icon
		// and every parked bitmap.
		if (mUploadPictureToStbTask != null) {
			mUploadPictureToStbTask.cancel(true);
		}
		if (userIconBitmap != null && !userIconBitmap.isRecycled()) {
			userIconBitmap.recycle();
			userIconBitmap = null;
		}
		if(mBitmaps != null){
			while(!mBitmaps.isEmpty()){
				Bitmap bitmap = mBitmaps.get(0);
				mBitmaps.remove(0);
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	protected String getTitleText() {
		return "编辑资料";
	}

	@Override
	protected String getPageName() {
		return "个人资料编辑";
	}

	@Override
    protected boolean onBackKeyClick()
    {
		// Back behaves like the cancel button; returning true consumes the key.
		finishPageWithoutCommit();
		return true;
    }
	
	protected void showHintView(String text){
		// Shown only while resumed. Table input is blocked until hideHintView re-enables it.
		if(isResume()){
			m_tableView.setEmptyView(null);
			m_tableView.setAllowUserInteraction(false);
			showProcessingHintView(text);
		}
	}
	
	protected void hideHintView(){
		// Interaction is restored even if the page is already destroyed; only the hint view call
		// is guarded.
		m_tableView.setAllowUserInteraction(true);
		if (!isDestoryed()) {
			hideProcessingHintView();
		}
	}
	
	private void initPageView(){
		// m_context is set here and is used by every cell built later, so this must run before the
		// table asks for cells.
		m_context = getOwnerController();
		
		LinearLayout layout = new LinearLayout(m_context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(KTVTool.getDefaultPageBgColor());
		setContentView(layout);
		
		m_tableView = new EvTableView(m_context, EvTableView.EvTableViewType.Grouped);
		EvStyleTableViewTypeGrouped style = new EvStyleTableViewTypeGrouped(m_context);
		style.setSectionGap((int) (8 * EvUIKit.getScreenDensity()));
		m_tableView.setupWithStyle(style);
		// Weight 1 with MATCH_PARENT lets the table fill the vertical layout.
		layout.addView(m_tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		m_gapViewHead = new View(m_context);
        m_gapViewHead.setMinimumHeight((int) (4 * EvUIKit.getScreenDensity()));
		
		m_tableView.setDataSource(m_TableViewDataSource);
		m_tableView.setOnSelectCellListener(m_TableViewSelectCellListener);
		m_tableView.setOnDeselectCellListener(m_TableViewDeSelectCellListener);
		
		setBottomViewVisible(false);
		
		// 自定义顶部栏
		m_topView.getLeftButton().setText("取消");
		m_topView.getLeftButton().setIcon(null);
		m_topView.getLeftButton().setOnClickListener(mOnClickTopViewLeftButtonListener);
		m_topView.getRightButton().setText("完成");
		m_topView.getRightButton().setOnClickListener(mOnClickTopViewRightButtonListener);
		
		m_selectGenderDialog = new PopupMenu(m_context);
		
		int margin_10 = (int) (10 * EvUIKit.getScreenDensity());
		LinearLayout dialogLayout = new LinearLayout(m_context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		Button btn;
		
		// Each popup button writes both m_newData.gender and m_gender, refreshes the gender cell
		// and hides the popup.
		btn = new Button(m_context);
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
		btn.setText("男");
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_newData.gender = "0";
				m_gender = 0;
				updateGenderCell();
			    m_selectGenderDialog.hide();
				
			}
		});
		// Margins are set after addView because a LinearLayout gives the child its LayoutParams
		// when it is added; before that getLayoutParams returns null.
		dialogLayout.addView(btn);
		((LinearLayout.LayoutParams)btn.getLayoutParams()).leftMargin = margin_10;
		((LinearLayout.LayoutParams)btn.getLayoutParams()).topMargin = margin_10;
		((LinearLayout.LayoutParams)btn.getLayoutParams()).rightMargin = margin_10;

		btn = new Button(m_context);
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
		btn.setText("女");
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_newData.gender = "1";
				m_gender = 1;
				updateGenderCell();
			    m_selectGenderDialog.hide();
			}
		});
		dialogLayout.addView(btn);
		((LinearLayout.LayoutParams)btn.getLayoutParams()).leftMargin = margin_10;
		((LinearLayout.LayoutParams)btn.getLayoutParams()).topMargin = margin_10;
		((LinearLayout.LayoutParams)btn.getLayoutParams()).rightMargin = margin_10;
		
		btn = new Button(m_context);
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(EvStyleCommon.defaultStyle().textSizeNormal);
		btn.setText("保密");
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The secret option stores a null gender string with code 2; the done handler
				// turns code 2 into "".
				m_newData.gender = null;
				m_gender = 2;
				updateGenderCell();
			    m_selectGenderDialog.hide();
			}
		});
		dialogLayout.addView(btn);
		((LinearLayout.LayoutParams)btn.getLayoutParams()).leftMargin = margin_10;
		((LinearLayout.LayoutParams)btn.getLayoutParams()).topMargin = margin_10;
		((LinearLayout.LayoutParams)btn.getLayoutParams()).rightMargin = margin_10;
		((LinearLayout.LayoutParams)btn.getLayoutParams()).bottomMargin = margin_10;
		
		m_selectGenderDialog.setContentView(dialogLayout);
		m_selectGenderDialog.setHideWhenTouchOutside(true);
		m_selectGenderDialog.setDialogBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.menu_bg));
	}
	
	private void initViewValue() {
		// Loads the icon from its URL, bypassing the cache, with the default icon resource.
		// Otherwise it decodes the locally stored file. In both cases the rounded result is shown
		// and the source bitmap is parked in mBitmaps.
		if (EvAppState.getInstance().getCustomerState().isNeedToLoadIconImage()) {
			ImageLoadParam imageLoadParam = new ImageLoadParam();
			imageLoadParam.url = EvAppState.getInstance().getCustomerState().getIconUrl();
			imageLoadParam.resId = R.drawable.default_member_icon;
			imageLoadParam.mUsingCacheEnable = false;
			imageLoadParam.mRoundEnable = false;
			imageLoadParam.listener = new IOnImageLoadListener() {

				@Override
				public void onLoad(ImageLoadResult result) {
					if (result != null
							&& result.status == ImageLoadStatus.ImageLoadStatus_Success) {
						userIconBitmap = EvImageBitmapConverter.ConvertToRoundCorner(result.bitmap, MyKmeUtil.ICON_ROUND_RADIAN, true);
						updateIconCell();
						addUnUsedBitmap(result.bitmap);
					}
				}

			};
			EvImageLoader.getInstance().DisplayImage(imageLoadParam);
		} else {
			String iconImagePath = EvAppState.getInstance().getCustomerState().getIconImgLocalPath();
			if (EvStringUtil.isEmpty(iconImagePath)) {
				EvLog.w(TAG, "iconimagepath empty");
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(iconImagePath);
				userIconBitmap = EvImageBitmapConverter.ConvertToRoundCorner(bitmap, MyKmeUtil.ICON_ROUND_RADIAN, true);
				updateIconCell();
				addUnUsedBitmap(bitmap);
			}
		}
	}
	
	private String getGenderString(int gender){
		String[] value = new String[]{"男", "女", "保密"};
		// Out-of-range codes fall back to the secret label; for example, 5 or -1 both give "保密".
		return (gender >= 0 && gender < 3) ? value[gender] : "保密";
	}
	
	private void initCell(CustomDetailCell cell, int section, int row){
		if(section == SECTION_ICON){
			// Sets the icon URL built from picurlhead and headPicID, then shows the already loaded
			// rounded bitmap if one is available.
			cell.setLeftViewValue(true, m_newData.picurlhead+"?fileid="+m_newData.headPicID);
			if (userIconBitmap != null && !userIconBitmap.isRecycled()) {
				cell.getLeftIcon().setImageBitmap(userIconBitmap);
			}
			cell.setMiddleViewValue(false, "修改头像");
			cell.setRightViewValue(true, null);
		}else if(section == SECTION_DETAIL){
			if(row == ROW_DETAIL_NICKNAME){
				cell.setLeftViewValue(false, "昵称");
				cell.setMiddleViewValue(true,m_newData.nickName);
				cell.setRightViewValue(false, null);
			}else if(row == ROW_DETAIL_GENDER){
				cell.setLeftViewValue(false, "性别");
				cell.setMiddleViewValue(false,getGenderString(m_gender));
				cell.setRightViewValue(false, null);
				cell.setOnClickMiddleLabelListener(mOnClickChangeGenderListener);
			}else if(row == ROW_DETAIL_LOCATION){
				cell.setLeftViewValue(false, "所在地");
				cell.setMiddleViewValue(true, m_newData.city);
				cell.setRightViewValue(false, null);
			}
		}else if(section == SECTION_PHONE){
			cell.setLeftViewValue(false, "手机号");
			if(!EvStringUtil.isEmpty(m_newData.mobileNumber)){
				// Masks characters 3 to 6 of the number; for example, "12345678901" is shown as
				// "123****8901".
				cell.setMiddleViewValue(false, m_newData.mobileNumber.substring(0,3) + "****" + m_newData.mobileNumber.substring(7,m_newData.mobileNumber.length()));
			}else{
				cell.setMiddleNoticeLableValue("手机号可用于找回密码");
			}
			cell.setRightViewValue(true, null);
		}else if(section == SECTION_PASSWORD){
			cell.setLeftViewValue(false, "密码");
			cell.setMiddleNoticeLableValue("点击修改密码");
			cell.setRightViewValue(true, null);
		}
	}
	
	private int getReuseId(int section, int row){
		// Ids start from this page's hashCode plus an offset of 1 to 5; for example, hashCode 1000
		// gives icon 1001, nickname/location 1002, gender 1003, phone 1004 and password 1005.
		// Nickname and location share an id, and gender has its own because it also gets a click
		// listener.
		int reuseId = hashCode();
		if(section == SECTION_ICON){
			reuseId += 1;
		}else if(section == SECTION_DETAIL){
			if(row == ROW_DETAIL_NICKNAME || row == ROW_DETAIL_LOCATION){
				reuseId += 2;
			}else if(row == ROW_DETAIL_GENDER){
				reuseId += 3;
			}
		}else if(section == SECTION_PHONE){
			reuseId += 4;
		}else if(section == SECTION_PASSWORD){
			reuseId += 5;
		}
		
		return reuseId;
	}
	
	public void onPickImageResult(Bitmap resultOrNull) {
        // A null bitmap is only logged; no upload starts.
        if (resultOrNull != null) {
        	EvLog.i(TAG, "resultOrNull is no null");
        	updateMemberHeadPortrait(resultOrNull);
        }else{
        	EvLog.i(TAG, "resultOrNull is null");
        }
    }
	
	private void finishPageWithoutCommit(){
		if (m_onFinishListener != null) {
			// Reports true when an account was bound here or the icon was uploaded, false
			// otherwise. It finishes the page in every case.
			if ((!EvStringUtil.isEmpty(hasLoginName) && "0".equals(hasLoginName)) || m_isIconChanged) {
				m_onFinishListener.onEvent(true);
			} else {
				m_onFinishListener.onEvent(false);
			}
		}
		finish();
	}
	
	private void updateIconCell(){
		// Nothing to show yet. If the cell is not created yet, initCell will set the bitmap when
		// the table builds it.
		if(userIconBitmap == null){
			EvLog.w(TAG, "bitmap error!!!");
			return ;
		}
		CustomDetailCell cell = (CustomDetailCell)m_tableView.getCell(SECTION_ICON, 0);
		if (cell != null) {
			cell.getLeftIcon().setImageBitmap(userIconBitmap);
		}
	}
	
	private void updateGenderCell(){
		CustomDetailCell cell = (CustomDetailCell)m_tableView.getCell(SECTION_DETAIL, 1);
		cell.setMiddleViewValue(false, getGenderString(m_gender));
	}
	
	private void updatePhoneNumCell(){
		CustomDetailCell cell = (CustomDetailCell) m_tableView.getCell(SECTION_PHONE, 0);
		if(!EvStringUtil.isEmpty(m_newData.mobileNumber)){
			// Uses the same masking as initCell.
			cell.setMiddleViewValue(false, m_newData.mobileNumber.substring(0,3) + "****" + m_newData.mobileNumber.substring(7,m_newData.mobileNumber.length()));
		}else{
			cell.setMiddleNoticeLableValue("手机号可用于找回密码");
		}
	}
	
	// ==============================================================
	// 头像设置
	// ==============================================================
	private void showSelectGetIconTypeDialog() {
	   // Item 0 picks from the gallery and item 1 takes a photo into memberIcon.jpg when a storage
	   // card exists. Both results arrive at mOnPageControllerResultListener.
	   new AlertDialog.Builder(getOwnerController())
	    .setTitle("设置头像")
	    .setItems(MyKmeUtil.selectIconItems, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		switch (which) {
	    		case 0: //从相册获取图像
	    			Intent intentFromGallery = new Intent();
	    			intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
	    			startActivityForResult(intentFromGallery, 
	    				MyKmeUtil.IMAGE_REQUEST_CODE, mOnPageControllerResultListener);
	    			break;
	    		case 1: // 拍照
	    			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    			// 判断存储卡是否可以用，可用进行存储
	    			if (EvFilePath.getSDCardDir() != null) {
	    				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(EvFilePath.getFileStorageDir(),"memberIcon.jpg")));
	    			}
	    			startActivityForResult(intentFromCapture, MyKmeUtil.CAMERA_REQUEST_CODE, mOnPageControllerResultListener);
	    			break;
	    		}
	    	}
	    })
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    	}
	    }).show();
	}
	
	private void startPhotoZoom(Uri uri) {
		EvLog.w("test", uri.getPath());
		// Asks the crop activity to return the 1:1, 180x180 result inline ("return-data"), so it
		// comes back in the "data" extra read by updateMemberHeadPortrait(Intent).
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX, outputY是剪裁图片的宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);  
		
		startActivityForResult(intent, MyKmeUtil.CROP_IMAGE_REQUEST_CODE, mOnPageControllerResultListener);
	}
	
	private EvPageControllerBase.OnPageControllerResultListener mOnPageControllerResultListener = new EvPageControllerBase.OnPageControllerResultListener() {
		
		@Override
		public void onPageControllerResult(int requestCode, int resultCode,
				Intent data) {
			// Cancelled results are ignored. Gallery and camera results are sent on to cropping,
			// and only the crop result triggers the upload.
			if (resultCode != Activity.RESULT_CANCELED) {  
				switch (requestCode) {
				case MyKmeUtil.IMAGE_REQUEST_CODE:  
					// 系统相册
					startPhotoZoom(data.getData());
					break;
				case MyKmeUtil.CAMERA_REQUEST_CODE: // 拍照
					if (EvFilePath.getSDCardDir() != null) {
						// Reads back the same file path the capture intent was told to write.
						File tempFile = new File(EvFilePath.getFileStorageDir(),"memberIcon.jpg");
						startPhotoZoom(Uri.fromFile(tempFile));
					}else{
						EvToast.show(getOwnerController(), "未找到存储卡，无法存储照片！", EvToast.LENGTH_LONG);
					}
					break; 

				case MyKmeUtil.CROP_IMAGE_REQUEST_CODE: // 设置图像
					if (data == null) {
						return;
					}
					updateMemberHeadPortrait(data);
					break; 
				}
			}
		}
	};
	// ==============================================================
	
	private void updateMemberHeadPortrait(Intent data){
		// Takes the cropped bitmap from the "data" extra and uploads it as JPEG. Results other
		// than complete or error are ignored and leave the hint shown.
		Bundle extras = data.getExtras();
		if (extras != null) {
			showProcessingHintView("更新头像...");
			final Bitmap photo = (Bitmap) extras.getParcelable("data");
			
			final Context context = getOwnerController();
			HttpUploadManager.getInstance().uploadMemberHeaderPortrait(
					bitmap2BytesJPEG(photo), "jpg", false, new IOnLoadListener() {
						
						@Override
						public void onLoad(BaseLoadResult result) {
							if (result.status == LoadStatus.LoadStatus_Complete) {
								if (!isDestoryed()) {
									hideProcessingHintView();
								}
								// The previous icon is held so it can be parked for recycling
								// after the new rounded one is displayed.
								Bitmap bitmap = userIconBitmap;
								userIconBitmap = EvImageBitmapConverter.ConvertToRoundCorner(photo, MyKmeUtil.ICON_ROUND_RADIAN, true);
								updateIconCell();
								// 发送图片给Stb
						        if (EvAppState.getInstance().getStbState().isBindRoom()
						        		&& !EvAppState.getInstance().getStbState().isDemoShowing()
						        		&& EvAppState.getInstance().getStbState().isStbNetType_TCP()) {
						        	mUploadPictureToStbTask = new InteractionUtil.UploadPictureTask(m_context, userIconBitmap, 
						        			false, "4"); // 修改用户头像用4
									mUploadPictureToStbTask.start(null);
						        }
								// 需要对过时的bitmap进行回收
						        addUnUsedBitmap(bitmap);
								// 设置头像成功标志位
								m_isIconChanged = true;
						        EvToast.show(context, "更新头像成功", EvToast.LENGTH_SHORT);
							}else if (result.status == LoadStatus.LoadStatus_Error) {
								if (!isDestoryed()) {
									hideProcessingHintView();
								}
								// 对新上传bitmap需要进行回收
								if (photo != null && !photo.isRecycled()) {
									photo.recycle();
								}
								EvToast.show(context, "更新头像失败", EvToast.LENGTH_SHORT);
							}
						}
					});
		}
	}
	
	private void updateMemberHeadPortrait(final Bitmap photo){
		// Same upload flow as the Intent variant, fed by the in-app picker's decoded bitmap.
		if (photo != null) {
			showProcessingHintView("更新头像...");
			
			final Context context = getOwnerController();
			HttpUploadManager.getInstance().uploadMemberHeaderPortrait(
					bitmap2BytesJPEG(photo), "jpg", false, new IOnLoadListener() {
						
						@Override
						public void onLoad(BaseLoadResult result) {
							if (result.status == LoadStatus.LoadStatus_Complete) {
								if (!isDestoryed()) {
									hideProcessingHintView();
								}
								// The previous icon is held so it can be parked after the swap,
								// and recycled later in onPause or onDestroy.
								Bitmap bitmap = userIconBitmap;
								userIconBitmap = EvImageBitmapConverter.ConvertToRoundCorner(photo, MyKmeUtil.ICON_ROUND_RADIAN, true);
								updateIconCell();
								// 发送图片给Stb
						        if (EvAppState.getInstance().getStbState().isBindRoom()
						        		&& !EvAppState.getInstance().getStbState().isDemoShowing()
						        		&& EvAppState.getInstance().getStbState().isStbNetType_TCP()) {
						        	mUploadPictureToStbTask = new InteractionUtil.UploadPictureTask(m_context, userIconBitmap, 
						        			false, "4"); // 修改用户头像用4
									mUploadPictureToStbTask.start(null);
						        }
								// 需要对过时的bitmap进行回收
						        addUnUsedBitmap(bitmap);
								// 设置头像成功标志位
								m_isIconChanged = true;
						        EvToast.show(context, "更新头像成功", EvToast.LENGTH_SHORT);
							}else if (result.status == LoadStatus.LoadStatus_Error) {
								if (!isDestoryed()) {
									hideProcessingHintView();
								}
								// 对新上传bitmap需要进行回收
								if (photo != null && !photo.isRecycled()) {
									photo.recycle();
								}
								EvToast.show(context, "更新头像失败", EvToast.LENGTH_SHORT);
							}
						}
					});
		}
	}
	
	public byte[] bitmap2BytesJPEG(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG, and the returned array is the whole stream.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	private void addUnUsedBitmap(Bitmap bitmap){
		// Before onCreate creates the list, the bitmap is recycled at once. Otherwise
		// remove-then-add keeps a bitmap in the list once and moves it to the end, so onPause
		// recycles the oldest first.
		if (bitmap != null) {
			if (mBitmaps == null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} else {
				mBitmaps.remove(bitmap);
				mBitmaps.add(bitmap);
			}
		}
	}
}
