/*
 * Screen with three controls: calling a service attendant, stepping through lighting modes and
 * stepping through microphone sound effects. Each tap builds an operation param, attaches one of
 * the three finish listeners through an EvOperationObserver and starts the matching singleton
 * operation, and the listener reports the result with a log line and toast. While the screen is
 * visible it listens for "E404" packets, and in onResume it sends that request when the STB state
 * reports isLtCtrl. A successful reply sets lightCtrlStatus, which decides whether a light tap
 * sends the new protocol, the old one or both. Each control keeps an index that moves one step per
 * tap and wraps to zero at its length, so repeated taps cycle through the enum values in order.
 */
package com.cynonex.MobileKTV.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.cynonex.CommonUI.view.AppMessageBox;
import com.cynonex.CommonUI.view.AppTopView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation.EvOperationData;
import com.cynonex.EvFramework.util.EvOperation.EvOperationEventListener;
import com.cynonex.EvFramework.util.EvOperation.EvOperationObserver;
import com.cynonex.EvFramework.util.EvOperation.EvOperationResult.EvOperationResultType;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Selected.StbUtil;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Operation.LightCtrlOperation.LightCtrlOperation;
import com.cynonex.common.Operation.LightCtrlOperation.LightCtrlOperation.LightCtrlOperationParam;
import com.cynonex.common.Operation.LightCtrlOperation.LightCtrlOperation.LightCtrlOperationParam.NewLightCtrlType;
import com.cynonex.common.Operation.LightCtrlOperation.LightCtrlOperation.LightCtrlOperationParam.OldLightCtrlType;
import com.cynonex.common.Operation.LightCtrlOperation.LightCtrlOperation.LightCtrlOperationResult;
import com.cynonex.common.Operation.MicroPhoneSoundOperation.MicroPhoneSoundOperation;
import com.cynonex.common.Operation.MicroPhoneSoundOperation.MicroPhoneSoundOperation.MicroPhoneSoundOperationParam;
import com.cynonex.common.Operation.MicroPhoneSoundOperation.MicroPhoneSoundOperation.MicroPhoneSoundOperationResult;
import com.cynonex.common.Operation.ServiceOperation.ServiceOperation;
import com.cynonex.common.Operation.ServiceOperation.ServiceOperation.ServiceOperationParam;
import com.cynonex.common.Operation.ServiceOperation.ServiceOperation.ServiceOperationParam.ServiceType;
import com.cynonex.common.Operation.ServiceOperation.ServiceOperation.ServiceOperationResult;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbMsg;

public class CtrlActivity extends Activity implements
        OnClickListener {
    private static final String TAG = CtrlActivity.class.getSimpleName();

    private AppTopView topView = null ;
    private RelativeLayout serviceLayout = null ;
    private RelativeLayout lightLayout = null ;
    private RelativeLayout microSoundLayout = null ;
    private View serviceView = null ;
    private View lightView = null ;
    private View microView = null ;
    
    //灯光状态
    private static final int STATUS_NEW_LIGHT_CTRL = 1;
    /**
     * Values of lightCtrlStatus that pick the new (1) or old (2) light protocol, as parsed from
     * the "statusid" attribute of an E404 reply.
     */
    private static final int STATUS_OLD_LIGHT_CTRL = 2;
    /**
     * Stays -1 until a reply parses, and any value other than 1 or 2 makes lightCtrl send both
     * protocols in one request.
     */
    private int lightCtrlStatus = -1;
    
    // 灯光控制枚举长度
    private static final int LIGHT_CTRL_LENGTH = 5;
    /**
     * Applied to newLightCtrlLength only after a successful E404 reply; until then the new index
     * wraps at LIGHT_CTRL_LENGTH (5).
     */
    private static final int NEW_LIGHT_CTRL_LENGTH = 6;
    // 灯光控制枚举长度偏移量
    private int oldLightCtrlIndex = 0;
    /**
     * Position of the next enum value to send for each control, always kept in the range 0 to its
     * length minus one by the wrap after each send.
     */
    private int newLightCtrlIndex = 0;
    private int microSoundCtrlIndex = 0;
    // 分别代表灯光控制，微话筒音效控制类型长度
    private int oldLightCtrlLength = 0;
    /**
     * Wrap limits for the indices above, set in onCreate; newLightCtrlLength is raised from 5 to 6
     * when a status reply parses.
     */
    private int newLightCtrlLength = 0;
    private int microSoundCtrlLength = 0;

    /**
     * Receives E404 replies while registered between onResume and onPause, and either records the
     * light protocol or asks again.
     */
    private IDataListener mDataListener = new IDataListener() {
    
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // A bind-code error shows the server's message, or a fixed fallback text when no
            // packet came with it.
            if (nErrorCode == StbUtil.ERR_ID_ERROR_BIND_CODE) {
                String msg = (recvInfo == null) ? "绑定码错误" : recvInfo.mErrorMsg;
                EvToast.show(getApplicationContext(), msg);
            } else if (recvInfo == null) {
                // With no packet the same status request is sent again, so retries go on until a
                // packet arrives or the listener is removed.
                EvStbMsg.sendStbCtrlRequest("E404", String.valueOf(20), null);
            } else if (null != recvInfo) {
                if (nErrorCode == 0) {
                    try {
                        // If "statusid" is missing or not an integer, parseInt throws before the
                        // assignment, so both lightCtrlStatus and newLightCtrlLength keep their
                        // earlier values.
                        lightCtrlStatus = Integer.parseInt(recvInfo.mXmlInfo.getBodyAttribute("statusid"));
                        newLightCtrlLength = NEW_LIGHT_CTRL_LENGTH;
                        EvLog.i(TAG, "statusid = " + lightCtrlStatus);
                        EvLog.i(TAG, "statusvalue = " + recvInfo.mXmlInfo.getBodyAttribute("statusvalue"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A packet with a nonzero error code also triggers a fresh request.
                    EvStbMsg.sendStbCtrlRequest("E404", String.valueOf(20), null);
                }
            }
        }
    };
    
    // 叫人服务操作监听器
    private EvOperationEventListener mServicEventListener =
            new EvOperationEventListener() {
                @Override
                public void onEvent(EvOperationData operationData) {
                    // With no param only the result's error message is shown; with a param, only
                    // the Call service type produces a success or failure toast.
                    ServiceOperationResult serviceResult = (ServiceOperationResult) operationData.result;
                    if (null == operationData.param) {
                        EvLog.i(TAG, serviceResult.errMsg);
                        EvToast.show(getApplicationContext(),
                                serviceResult.errMsg);
                    } else {
                        ServiceOperationParam serviceParam =
                                (ServiceOperationParam) operationData.param;
                        if (serviceParam.serviceType == ServiceOperationParam.ServiceType.Call) {
                            EvLog.i(TAG,"呼叫"+ serviceResult.errMsg);
                            if(serviceResult.resultType == EvOperationResultType.Success){
                                EvToast.show(getApplicationContext(), "呼叫成功，服务员马上就来");
                            }else{
                                EvToast.show(getApplicationContext(), "呼叫失败，再试试吧");
                            }
                        }
                    }
                }
            };

    // 灯光控制操作监听器
    private EvOperationEventListener mLightEventListener =
            new EvOperationEventListener() {
                @Override
                public void onEvent(EvOperationData operationData) {
                    // Only failures are toasted, and both branches below log and toast the same
                    // way whether the request carried both light types or just one.
                    LightCtrlOperationResult lightctrlResult = (LightCtrlOperationResult) operationData.result;
                    if (null == operationData.param) {
                        EvLog.i(TAG, lightctrlResult.errMsg);
                        EvToast.show(getApplicationContext(),
                                lightctrlResult.errMsg);
                    } else {
                        LightCtrlOperationParam lightctrlParam =
                                (LightCtrlOperationParam) operationData.param;
                        // Both types are set only by the two-argument param built when the light
                        // protocol is unknown.
                        if(lightctrlParam.oldLightCtrlType != null && lightctrlParam.newLightCtrlType != null){
                            if(lightctrlResult.resultType == EvOperationResultType.Success){
                                EvLog.i(TAG, "灯光切换成功");
                            }else{
                                EvLog.i(TAG, "灯光切换失败");
                                EvToast.show(getApplicationContext(), "灯光切换失败");
                            }
                        }else{
                            if(lightctrlResult.resultType == EvOperationResultType.Success){
                                EvLog.i(TAG, "灯光切换成功");
                            }else{
                                EvLog.i(TAG, "灯光切换失败");
                                EvToast.show(getApplicationContext(), "灯光切换失败");
                            }

                        }

                    }
                }
            };

    // 微话筒音效控制操作监听器
    private EvOperationEventListener mSoundEventListener =
            new EvOperationEventListener() {
                @Override
                public void onEvent(EvOperationData operationData) {
                    // Success is only logged, failure is logged and toasted, and with no param the
                    // result's own error message is shown instead.
                    MicroPhoneSoundOperationResult microPhoneSoundOperationResult = (MicroPhoneSoundOperationResult) operationData.result;
                    if (null == operationData.param) {
                        EvLog.i(TAG, microPhoneSoundOperationResult.errMsg);
                        EvToast.show(getApplicationContext(),
                        		microPhoneSoundOperationResult.errMsg);
                    } else {
                        if (microPhoneSoundOperationResult.resultType == EvOperationResultType.Success) {
                            EvLog.i(TAG, "音效切换成功");
                        } else {
                            EvLog.i(TAG, "音效切换失败");
                            EvToast.show(getApplicationContext(), "音效切换失败");
                        }
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctrl);

        // Both light lengths start at 5, and the microphone length takes the enum's count so the
        // cycle reaches every sound type.
        oldLightCtrlLength = LIGHT_CTRL_LENGTH;
        newLightCtrlLength = LIGHT_CTRL_LENGTH;
        microSoundCtrlLength =
        		MicroPhoneSoundOperationParam.MicroPhoneSoundType.values().length;
        initView();
        initOperation();
        
        // Records the page-view event once per creation, apart from the page start and end calls
        // in onResume and onPause.
        StatisticLog.onCtrlMorePagekEvent(this, StatisticLog.CTRL_MORE_PAGE_BROWER);
    }

    private void initView() {
        topView = (AppTopView)findViewById(R.id.top_view);
        //中间
        topView.getCenterButton().setText("更多功能");
        //左
        topView.getLeftButton().setIcon(null);
        topView.getLeftButton().setBackgroundResource(R.drawable.title_back_icon);

        // The back arrow closes the screen with the same slide-out animation as onBackPressed.
        topView.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_right_exit);
            }
        });
        topView.setBackgroundColor(Color.parseColor("#383347"));

        //右
        topView.getRightButton().setVisibility(View.GONE);
        serviceLayout = (RelativeLayout) findViewById(R.id.service_layout);
        lightLayout = (RelativeLayout) findViewById(R.id.light_layout);
        microSoundLayout = (RelativeLayout) findViewById(R.id.micro_sound_layout);

        serviceView = findViewById(R.id.service_view);
        lightView = findViewById(R.id.light_view);
        microView = findViewById(R.id.micro_view);

        // All three tiles share this activity's onClick, which tells them apart by view id.
        serviceView.setOnClickListener(this);
        lightView.setOnClickListener(this);
        microView.setOnClickListener(this);
    }

    private void initOperation() {
    	
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        StatisticLog.onPageStart("遥控更多页面");
        // The listener is added before the request is sent, so a reply to that request finds it in
        // place.
        DataProxy.getInstance().addDataEventListener(mDataListener, "E404");
        // When the STB does not report isLtCtrl no request is sent, and lightCtrlStatus keeps its
        // value, so light taps send both protocols until a reply arrives.
        if (EvAppState.getInstance().getStbState().isLtCtrl()) {
            EvStbMsg.sendStbCtrlRequest("E404", String.valueOf(20), null);
        }
    }

    @Override
    protected void onPause() {
        StatisticLog.onPageEnd("遥控更多页面");
        // Removing the listener stops toasts and automatic re-requests while the screen is not in
        // front.
        DataProxy.getInstance().removeDataEventListener(mDataListener);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Each tile first logs its own statistics event and then runs its action.
        switch (v.getId()) {
            case R.id.service_view:
            	StatisticLog.onCtrlMorePagekEvent(this, StatisticLog.CTRL_MORE_PAGE_SERVICE);
                showMessageBox();
                break ;

            case R.id.light_view:
            	StatisticLog.onCtrlMorePagekEvent(this, StatisticLog.CTRL_MORE_PAGE_LIGHT);
                lightCtrl();
                break ;

            case R.id.micro_view:
            	StatisticLog.onCtrlMorePagekEvent(this, StatisticLog.CTRL_MORE_PAGE_SOUND);
                microSoundCtrl();
                break ;

            default:

                break ;
        }
    }

    /**
     * Asks for confirmation before calling service; only the confirm button starts a Call
     * operation, and its result goes to mServicEventListener.
     */
    private void showMessageBox() {
        // 创建对话框
        AppMessageBox mb = new AppMessageBox(this);
        mb.setTitleText(null);
        mb.setContentText("是否需要呼叫服务?");
        mb.addButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceOperationParam serviceParam = new ServiceOperationParam(
                        ServiceType.Call);
                EvOperationObserver observer = new EvOperationObserver();
                observer.onFinishListener = mServicEventListener;
                ServiceOperation.getInstance().start(serviceParam, observer);
            }
        });
        mb.addButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Null animations show and hide the box without motion.
        mb.setAniShow(null);
        mb.setAniHide(null);
        mb.show();
    }

    /**
     * Sends the light mode at the current index for the chosen protocol, then moves the index on.
     * Example on the new protocol with length 6: at index 5 it sends values()[5], increments to 6,
     * and since 6 >= 6 it drops back to 0.
     */
    private void lightCtrl() {
    	//发新灯光协议
    	if(lightCtrlStatus == STATUS_NEW_LIGHT_CTRL){
        
	        EvLog.i(TAG, "NewLightCtrlType lenght = " + NEW_LIGHT_CTRL_LENGTH);
	        EvLog.i(TAG, "NewLightCtrlType.values()[newLightCtrlIndex] = " + NewLightCtrlType.values()[newLightCtrlIndex]);
	        LightCtrlOperationParam lightCtrlParam = new LightCtrlOperationParam(
	                NewLightCtrlType.values()[newLightCtrlIndex]);
	        EvOperationObserver observer = new EvOperationObserver();
	        observer.onFinishListener = mLightEventListener;
	        LightCtrlOperation.getInstance().start(lightCtrlParam,
	                observer);
	        newLightCtrlIndex++;
	        if (newLightCtrlIndex >= newLightCtrlLength) {
	        	newLightCtrlIndex -= newLightCtrlLength;
	        }
	        EvLog.i(TAG, "newLightCtrlIndex = " + newLightCtrlIndex);
        
    	}else if(lightCtrlStatus == STATUS_OLD_LIGHT_CTRL){
    		
	        EvLog.i(TAG, "OldLightCtrlType lenght = " + LIGHT_CTRL_LENGTH);
	        EvLog.i(TAG, "OldLightCtrlType.values()[oldLightCtrlIndex] = " + OldLightCtrlType.values()[oldLightCtrlIndex]);
	        LightCtrlOperationParam lightCtrlParam = new LightCtrlOperationParam(
	                OldLightCtrlType.values()[oldLightCtrlIndex]);
	        EvOperationObserver observer = new EvOperationObserver();
	        observer.onFinishListener = mLightEventListener;
	        LightCtrlOperation.getInstance().start(lightCtrlParam,
	                observer);
	        oldLightCtrlIndex++;
	        // Old-protocol example: at index 4 with length 5 the increment gives 5, which wraps to
	        // 0 for the next tap.
	        if (oldLightCtrlIndex >= oldLightCtrlLength) {
	        	oldLightCtrlIndex -= oldLightCtrlLength;
	        }
	        EvLog.i(TAG, "oldLightCtrlIndex = " + oldLightCtrlIndex);
    	}else{
            // With the protocol unknown, one request carries an old and a new type, and both
            // indices move on. They wrap at separate lengths, so they can drift apart: with new
            // length 6, five taps bring old back to 0 while new is at 5.
            EvLog.i(TAG, "send two light protocol");
            EvLog.i(TAG, "OldLightCtrlType lenght = " + LIGHT_CTRL_LENGTH);
	        EvLog.i(TAG, "OldLightCtrlType.values()[oldLightCtrlIndex] = " + OldLightCtrlType.values()[oldLightCtrlIndex]);
	        EvLog.i(TAG, "NewLightCtrlType lenght = " + LIGHT_CTRL_LENGTH);
	        EvLog.i(TAG, "NewLightCtrlType.values()[newLightCtrlIndex] = " + NewLightCtrlType.values()[newLightCtrlIndex]);
            LightCtrlOperationParam lightCtrlParam = new LightCtrlOperationParam(
                    OldLightCtrlType.values()[oldLightCtrlIndex],NewLightCtrlType.values()[newLightCtrlIndex]);
            EvOperationObserver observer = new EvOperationObserver();
            observer.onFinishListener = mLightEventListener;
            LightCtrlOperation.getInstance().start(lightCtrlParam,
                    observer);
            oldLightCtrlIndex++;
            if (oldLightCtrlIndex >= oldLightCtrlLength) {
            	oldLightCtrlIndex -= oldLightCtrlLength;
            }
            EvLog.i(TAG, "oldLightCtrlIndex = " + oldLightCtrlIndex);
            
            newLightCtrlIndex++;
            if (newLightCtrlIndex >= newLightCtrlLength) {
            	newLightCtrlIndex -= newLightCtrlLength;
            }
            EvLog.i(TAG, "newLightCtrlIndex = " + newLightCtrlIndex);
    	}
    }

    /**
     * Sends the sound type at the current index and moves on, wrapping at the enum's count. With N
     * types, taps send values()[0] through values()[N-1] and then start again at 0.
     */
    private void microSoundCtrl() {
        EvLog.i(TAG, "MicroPhoneSoundType lenght = " + MicroPhoneSoundOperationParam.MicroPhoneSoundType.values().length);
        EvLog.i(TAG, "MicroPhoneSoundType.values()[microSoundCtrlIndex] = " + MicroPhoneSoundOperationParam.MicroPhoneSoundType.values()[microSoundCtrlIndex]);
        MicroPhoneSoundOperationParam microPhoneSoundParam = new MicroPhoneSoundOperationParam(
        		MicroPhoneSoundOperationParam.MicroPhoneSoundType.values()[microSoundCtrlIndex]);
        EvOperationObserver observer = new EvOperationObserver();
        observer.onFinishListener = mSoundEventListener;
        MicroPhoneSoundOperation.getInstance().start(microPhoneSoundParam,
                observer);
        microSoundCtrlIndex++;
        if (microSoundCtrlIndex >= microSoundCtrlLength) {
        	microSoundCtrlIndex -= microSoundCtrlLength;
        }
        EvLog.i(TAG, "microSoundCtrlIndex = " + microSoundCtrlIndex);
    }

    /**
     * Closes with the same slide-out exit animation as the top back arrow, rather than the default
     * back transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_exit);
    }
}
