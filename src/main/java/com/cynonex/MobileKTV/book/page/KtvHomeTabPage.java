/*
 * Shows the company home page under the Company tab, reusing KtvHomePage and filling the bind-room
 * cell and page parameters from the shared set-top-box state in EvAppState. onCreate wires the
 * back and more buttons and builds a hint anchored to the PickSong tab. Each onResume reselects
 * the Company tab, picks the bind-room cell's icon, labels and click action from the current
 * binding and demo state, and may show the hint once. Pause and destroy hide the hint.
 */
package com.cynonex.MobileKTV.book.page;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.cynonex.EvFramework.EvUIKit.EvAlign;

import com.cynonex.EvFramework.EvUIKit.view.widget.EvHintView;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.qrcode.QrCodePicturePage;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.MobileKTV.view.KTVAppBottomView;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvHintViewFlagManager;

public class KtvHomeTabPage extends KtvHomePage {
	
	/**
	 * Set in onCreate before initTabPickSongHintView runs, because building the hint's image views
	 * needs it.
	 */
	private Context m_context = null;
	
	private final static String DEMO_COMPANY_ID_EXT = "206"; // 演示用公司id，外网
	private final static String DEMO_COMPANY_ID_INT = "252"; // 演示用公司id，内网
	/**
	 * Picked once when the class loads, so a later change of the network mode does not switch the
	 * demo id.
	 */
	private final static String DEMO_COMPANY_ID = EvNetworkConst.isDCInternalModel() ? DEMO_COMPANY_ID_INT : DEMO_COMPANY_ID_EXT;
	
	/**
	 * Stays null when the PickSong tab view cannot be found; every use checks for null first.
	 */
	private EvHintView mTabPickSongHintView;
	
	public KtvHomeTabPage() {
		super();
		
		mTabPickSongHintView = null;
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		
		m_context = getContext();
		
		// Back button: a room bound only for the demo is unbound and its bind code cleared, so the
		// demo binding does not outlive the page. Pages above the home page are then destroyed,
		// the same as onBackKeyClick.
		mTitleBackBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (EvAppState.getInstance().getStbState().isBindRoom() && EvAppState.getInstance().getStbState().isDemoShowing()) {
                    
    				// 取消绑定点歌机
    				EvAppState.getInstance().getStbState().setBindRoom(false);
    				EvAppState.getInstance().getStbState().clearRoomBindCode();
                }
                KTVTool.destroyPageAboveHomePage(KtvHomeTabPage.this);
            }
        });
		
		mTitleMoreBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The menu is built lazily on the first tap and reused after that.
                if (mMenu == null) {
                    mMenu = new KtvHomeMenu(getContext());
                }
                mMenu.show();
            }
        }); 
		
		// Runs after super.onCreate, which is where m_bottomView comes from, since the hint
		// anchors to one of its tabs.
		initTabPickSongHintView();
	}
	
	@Override
	protected void onResume(EvPageBase.ResumeReason reason) {
		super.onResume(reason);
		
		((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Company.ordinal());
		setBottomViewVisible(true);
		
		// A real binding (bound and not in demo) turns the cell into the QR-code share entry.
		// Unbound or demo states show the phone pick-song entry. The listener is replaced on every
		// resume so it follows the latest state.
		if (EvAppState.getInstance().getStbState().isBindRoom() && !EvAppState.getInstance().getStbState().isDemoShowing()) {
			mBindRoomIcon.setImageResource(R.drawable.company_cell_saoyisao);
			mBindRoomMainLabel.setText("扫一扫");
			mBindRoomSubLabel.setText("分享手机点歌二维码");
			
    		mBindRoomLayout.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				getOwnerController().requestCreate(QrCodePicturePage.class, new EvPage.EvPageParam(getTabIndex()));
    			}
    		});
		} else {
			mBindRoomIcon.setImageResource(R.drawable.company_cell_diange);
			mBindRoomMainLabel.setText("手机点歌");
			mBindRoomSubLabel.setText("点歌、互动、分享歌曲");
			
			mBindRoomLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Home.ordinal());
					((KTVAppBottomView) m_bottomView).setCheckedTab(HomeActivity.TabIndex.Company.ordinal(), true);
				}
			});
		}
		
		// The hint appears only while the manager's flag is set, and that call clears the flag.
		// Later resumes therefore only hide it.
		showTabPickSongHintView(true);
	}
	
	@Override
	protected void onPause(EvPageBase.PauseReason reason) {
		// Hidden on pause so the hint does not stay over the page that is shown next.
		if (mTabPickSongHintView != null) {
			mTabPickSongHintView.hide();
		}
		
		super.onPause(reason);
	}
	
	@Override
	protected void onDestroy() {
		if (mTabPickSongHintView != null) {
			mTabPickSongHintView.hide();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected boolean onBackKeyClick() {
	    if (EvAppState.getInstance().getStbState().isBindRoom() && EvAppState.getInstance().getStbState().isDemoShowing()) {
            
            // 取消绑定点歌机
            EvAppState.getInstance().getStbState().setBindRoom(false);
            EvAppState.getInstance().getStbState().clearRoomBindCode();
        }
	    KTVTool.destroyPageAboveHomePage(KtvHomeTabPage.this);
	    // Returning true marks the back key as handled.
	    return true;
	}
	
	@Override
	protected KtvHomePageParam getPageParamFromSharedData() {
	    KtvHomePageParam newPageParam = new KtvHomePageParam();
		// Only one field is filled: in demo mode id holds the demo company id, otherwise
		// companyCode holds the bound box's company code.
		if (EvAppState.getInstance().getStbState().isDemoShowing()) { // 演示模式使用演示公司id
			newPageParam.id = DEMO_COMPANY_ID;
		} else { // 否则使用绑定点歌机所属公司的编码
    		newPageParam.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
		}
		
		return newPageParam;
	}

	/**
	 * Builds the hint as a vertical layout with the text image above the arrow image. It is
	 * aligned to the top of the PickSong tab and closes on an outside touch.
	 */
	private void initTabPickSongHintView() {
		EvHintView hintView = new EvHintView(getOwnerController());
		
		View refView = ((KTVAppBottomView) m_bottomView).getTabView(HomeActivity.TabIndex.PickSong.ordinal());
		if (refView != null) {
			hintView.setRefView(refView);
    		
    		LinearLayout layout = new LinearLayout(m_context);
    		layout.setOrientation(LinearLayout.VERTICAL);
    		
    		ImageView view = new ImageView(m_context);
    		view.setImageResource(R.drawable.notice_tab_diange_text);
    		layout.addView(view);
    		
    		view = new ImageView(m_context);
    		view.setImageResource(R.drawable.notice_tab_diange_arrow);
    		layout.addView(view);
    		// Read after addView, which gives the child default LinearLayout params, so setting
    		// gravity on them centres the arrow under the text.
    		LinearLayout.LayoutParams viewLP = (LinearLayout.LayoutParams) view.getLayoutParams();
    		viewLP.gravity = Gravity.CENTER_HORIZONTAL;
    		
            hintView.setHintView(layout);
            hintView.setHideWhenTouchOutside(true);
            hintView.setHintAlign(EvAlign.Top);
            
            mTabPickSongHintView = hintView;
		}
	}
	
	/**
	 * With true and the flag set, the flag is cleared and the hint shown. With true and the flag
	 * clear, the hint is hidden. With false, the flag is cleared and the hint hidden.
	 */
	private void showTabPickSongHintView(boolean bIsShow) {
		if (mTabPickSongHintView != null) {
    		if (bIsShow) {
    			if (EvHintViewFlagManager.getInstance().getTabDiangeShowHintViewFlag()) {
    				EvHintViewFlagManager.getInstance().setTabDiangeShowHintViewFlag(false);
    				mTabPickSongHintView.show();
    				return;
    			}
    		} else {
    			EvHintViewFlagManager.getInstance().setTabDiangeShowHintViewFlag(false);
    		}
    		
    		mTabPickSongHintView.hide();
		}
	}

}
