/*
 * Sends the user's contact and feedback text to the server as a "D624" request, along with device
 * model, app version and location data. Pressing submit checks that both trimmed fields are
 * non-empty, starts a 6-second timer, shows the waiting box and then looks for a location. A
 * cached city position is used at once; otherwise network location updates are requested and the
 * first fix commits. If the timer fires first, the handler commits with 0.0, 0.0. m_dataListener,
 * registered in onResume and removed in onPause, receives the reply, hides the box and closes the
 * page on success.
 */
package com.cynonex.MobileKTV.Setting;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.view.EvButton;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvProcessingHintView;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.CityInfo;
import com.cynonex.MobileKTV.KmBuildConfig;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.utils.EvLocationManager;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief 用户反馈页面
 */
public class UserFeedbackPage extends AppPage {

	/************************ Member Variable ************************/
    private Context                     m_context               = null;
    private EditText    				ET_FeedbackContact  	= null;
    private EditText    				ET_FeedbackContent  	= null;
    private EvButton                    RightButton             = null;
    /**
     * Created lazily in checkLocation and reused, so removeUpdates in cancelCheckCurrentCity
     * receives the same instance that was registered.
     */
    private AMapLocationListener        mAMapLocationListener   = null;
    private EvProcessingHintView        m_ProcessingHintView    = null;             // 等待框
    /**
     * True from onResume until onPause; showHintView only shows the box while this is true.
     */
    private boolean                     m_isPageEnable          = true;             
    /**
     * Set and cleared together with the waiting box, and checked by the submit click so a second
     * press is ignored while a request is pending.
     */
    private boolean						m_Commiting				=false;            // 用于请求队列处理
    /**
     * Captured trimmed at submit time and read later by commitFeedback, which may run from the
     * timer or the location callback.
     */
    private String  					userContact				=null;			// 用户联系方式
    private String  					feedbackContent			=null;			//用户反馈内容
    private LocationManagerProxy        mLocationManagerProxy   = null;
    /**
     * A new daemon timer is created on each submit; whichever commit path runs cancels it.
     */
    private Timer 						timer		          	= null;//定时器
    /**
     * Enforced by the TextWatcher on the content field.
     */
    private final int                   MAX_COUNT                   = 500;//可输入的反馈内容最大字数
    
    
    /************************ Method ************************/
    @Override
	protected String getTitleText() {
		return "意见反馈";
	}

    @Override
    protected String getPageName(){
        return "软件意见反馈";
    }

    // 页面创建函数
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
        m_context = this.getContext();
        // Created before initPageView so the submit handler always has a box to label and show.
        m_ProcessingHintView = new EvProcessingHintView(m_context);
		initPageView();
	}
	
    // 页面可用函数
	@Override
	protected void onResume(EvPageBase.ResumeReason lastReason) {
		super.onResume(lastReason);
        m_isPageEnable = true;
        // Paired with the removal in onPause, so replies are only handled between resume and
        // pause.
        DataProxy.getInstance().addDataEventListener(m_dataListener, "D624");//增加反馈接口的监听
        ET_FeedbackContact.requestFocus();//获取焦点
        // toggleSoftInput flips the keyboard state, so it opens the keyboard when it is hidden,
        // ready for the focused contact field.
        InputMethodManager m_imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m_imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 显示键盘
        
	}
	
	// 页面不可用函数
	@Override
	protected void onPause(EvPageBase.PauseReason lastReason) {
		super.onPause(lastReason);
        m_isPageEnable = false;
        // Also clears m_Commiting when the box was showing, and location updates are stopped next.
        hideHintView();                     // 隐藏等待框
        DataProxy.getInstance().removeDataEventListener(m_dataListener);	//移出反馈接口的监听
        cancelCheckCurrentCity();   
        
	}

    @Override
    protected void onDestroy() {        // 销毁: 对应onCreate方法
	    m_ProcessingHintView = null;
    	super.onDestroy();
        hideHintView();
    }

	/**
	 * @brief 显示等待框
	 */
    private void showHintView() {
        // When the page is not enabled, nothing is shown and m_Commiting stays false.
        if(m_isPageEnable && m_ProcessingHintView != null && !m_ProcessingHintView.isShow()) { 
            m_ProcessingHintView.show();
            m_Commiting = true;
        }
    }
    
    /**
     * @brief 隐藏等待框
     */
    private void hideHintView() {
        // m_Commiting is cleared only if the box was actually showing.
        if(m_ProcessingHintView != null && m_ProcessingHintView.isShow()) {
            m_ProcessingHintView.hide();
            m_Commiting = false;
        }
    }
    
	/**
	 * @brief 初始化页面视图
	 */
	private void initPageView() {
		LinearLayout layout = (LinearLayout) inflate(R.layout.user_feedback_view);
		setContentView(layout);

		ET_FeedbackContact = (EditText) layout.findViewById(R.id.feedback_contact);
		ET_FeedbackContent = (EditText) layout.findViewById(R.id.feedback_content);
		
		//限制输入的字数
		ET_FeedbackContent.addTextChangedListener(new TextWatcher() {
	        private int editStart;
	        private int editEnd;

	        public void afterTextChanged(Editable s) {
	            // The selection is read before trimming so the cursor can be put back where the
	            // removed text was.
	            editStart = ET_FeedbackContent.getSelectionStart();
	            editEnd = ET_FeedbackContent.getSelectionEnd();
	            // The listener is detached so that the deletes and setSelection below do not call
	            // afterTextChanged again recursively.
	            ET_FeedbackContent.removeTextChangedListener(this);
	            //为了使光标跳到输入正确字数的地方 -_-  
	            while (s.toString().length() > MAX_COUNT) { 
	                // Characters are removed one at a time just before the cursor; e.g. with 502
	                // characters and the cursor at 120, positions 119 and 118 are deleted and the
	                // cursor ends at 118 with 500 characters left.
	                s.delete(editStart - 1, editEnd);
	                editStart--;
	                editEnd--;
	            }
	            ET_FeedbackContent.setSelection(editStart);
	            ET_FeedbackContent.addTextChangedListener(this);
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        }
	    });


		// The top bar's right button acts as the submit button.
		RightButton = this.m_topView.getRightButton();
		RightButton.setText("提交");
		RightButton.setOnClickListener(new View.OnClickListener() {
		    @Override
	        public void onClick(View v) {
				userContact=ET_FeedbackContact.getText().toString().trim();//获取联系方式
				feedbackContent=ET_FeedbackContent.getText().toString().trim();//获取反馈内容
				if(!m_Commiting){
					if(null!=userContact && userContact.length()>0){//联系方式不能为空
						if(null!=feedbackContent && feedbackContent.length()>0){//内容也不能为空
							
						    // Fallback: if no commit has happened after 6000 ms, the timer thread
						    // posts message 1 to the handler.
						    timer = new Timer(true); 
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
								    // TimerTask runs on the timer's own thread, so the commit is
								    // passed to the handler rather than run here.
								    Message message = new Message();  
							        message.what = 1;  
							        handler.sendMessage(message);
								}
							}, 6000); //6秒内未定位成功，则不带坐标信息提交
					        // The box is shown before checkLocation because the cached-location
					        // path commits immediately.
					        m_ProcessingHintView.setText("正在提交...");
							showHintView();
							checkLocation();
							
						}else{
							EvToast.show(m_context, "请留下您保贵的建议", EvToast.LENGTH_SHORT);
						}
					}else{
						EvToast.show(m_context, "请留下你的联系方式，以便我们联系您", EvToast.LENGTH_SHORT);
					}
					
				}
					
	        }
		});
		
		// The page hides its bottom view.
		setBottomViewVisible(false);
	}
	
	private IDataListener  m_dataListener  = new IDataListener(){
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo){
        	// The box is hidden on any event, including error replies, which also unlocks submit.
        	hideHintView();                 	// 隐藏等待框
            if(recvInfo.mMsgID.equals("D624")) {
	            if(nErrorCode == 0) {
	            	// Stays true on success so submit remains blocked while the page closes.
	            	m_Commiting=true;
	                EvToast.show(m_context, "提交成功！", EvToast.LENGTH_SHORT);
	                finish();						// 关闭本界面
	            } else {
	                // The server's error text is shown and the page stays open for a retry.
	                EvToast.show(m_context, recvInfo.mErrorMsg, EvToast.LENGTH_SHORT);
	            }
            }
        }
    };
    
    final Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case 1:
				// The timer has already fired, and the cancel here stops its thread; removing
				// location updates keeps a late fix from committing a second time.
				timer.cancel();
				cancelCheckCurrentCity();
				commitFeedback(0.0, 0.0);
    		}
    		super.handleMessage(msg);
    	}
    };
        

	//发送反馈请求
	private void commitFeedback(double lat,double lon){
		RequestParam requestParam = new RequestParam();
		requestParam.mMsgID = "D624";
		requestParam.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
		requestParam.mRequestMap.put("os", getOSInfo());
		// Formatted as app version followed by the build date in parentheses.
		requestParam.mRequestMap.put("version", KTVTool.getAPPVersionInfo(m_context)+"("+KmBuildConfig.BUILD_DATE+")");
		// Coordinates are sent as strings, e.g. 0.0 becomes "0.0" on the timer path.
		requestParam.mRequestMap.put("latitude", String.valueOf(lat));
		requestParam.mRequestMap.put("lontitude", String.valueOf(lon));
		requestParam.mRequestMap.put("contact", userContact);
		requestParam.mRequestMap.put("msg", feedbackContent);							
		DataProxy.getInstance().requestData(requestParam);
	}
	
	//获取定位信息后提交反馈
	private void checkLocation() {
		// A non-null value means a location was obtained before, so its coordinates are reused
		// without waiting for a new fix.
		CityInfo ci = EvLocationManager.getInstance().getLocationCityInfo();
		if (ci!=null) {//判断有没有定位成功过，若成功，则用缓存的定位坐标
			// The timer is cancelled first so the 6-second fallback cannot send a second request.
			timer.cancel();
			commitFeedback(ci.latitude,ci.longitude);
		} else {
			if (mLocationManagerProxy == null) {
				mLocationManagerProxy = LocationManagerProxy
						.getInstance(getOwnerController()
								.getApplicationContext());
			}
			if (mAMapLocationListener==null) {
				mAMapLocationListener=new AMapLocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
					}

					@Override
					public void onLocationChanged(AMapLocation location) {
						// The first fix cancels the fallback timer and stops updates before
						// committing.
						timer.cancel();
						cancelCheckCurrentCity();
						commitFeedback(location.getLatitude(), location.getLongitude());
					}
				};
				
			}

			// Updates are requested only when the "lbs" provider is enabled; otherwise only the
			// 6-second timer leads to a commit.
			if (mLocationManagerProxy.isProviderEnabled("lbs")) {
				// 使用高德提供的网络定位获取最新位置信息
				try {
					// Requests updates at least 2000 ms apart and a minimum distance of 10,
					// delivered to the shared listener.
					mLocationManagerProxy.requestLocationUpdates(
									"lbs", 2000,
									10, mAMapLocationListener);
				} catch (IllegalThreadStateException e) {
					// On these exceptions no updates arrive, and the timer fallback commits
					// without coordinates.
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	
	private String getOSInfo() {
		// For example, model "ABC" with release "9" gives "ABC(9)".
		StringBuilder sb = new StringBuilder(Build.MODEL);
		sb.append("(");
		sb.append(Build.VERSION.RELEASE);
		sb.append(")");
		return sb.toString();
	}
	
	private void cancelCheckCurrentCity() {
		if (mLocationManagerProxy != null) {
			// Nothing is removed if no proxy was ever created, i.e. the cached-location path was
			// taken or no submit occurred.
			mLocationManagerProxy.removeUpdates(mAMapLocationListener);
		}
	}
	
}
