/*
 * Sends a friend request to the user whose ID arrives in the page parameter, with an optional
 * verification message the user types. A handler raises the soft keyboard 400 ms after each
 * resume, and the pending task is cancelled on destroy. Submitting runs FriendOperOperation with
 * the add operation. Its finish listener either toasts an error or, on success, records whether
 * the friend relation changed and closes the page. Each way out (back key, top-left button or
 * success) goes through onFinishPage, which passes a result carrying that flag to the optional
 * finish listener before finishing.
 */
package com.cynonex.MobileKTV.MyKme.MyFriend;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.MyKme.MyKmeUtil;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Constant.DCMsgConst;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.UserInfoOperation.FriendOperOperation;

public class FriendValidPage extends AppPage {
    
    private static final String TAG = "addlin";
    private Context mContext = null;
    
    private String mFriendId = null;//好友id
    
    private EditText mContentText = null;//内容框
    
    private Button mSumbit = null;//提交按钮
    
    private IOnEventListener mOnPageFinishListener = null;//页面关闭回调接口
    
    /**
     * Starts false and is set only by a successful reply, so leaving before then reports false.
     */
    private boolean mIsFriendChange = false;//好友关系是否有改变
    
    /**
     * Created in onCreate and used only to delay showing the keyboard.
     */
    private Handler mHandler = null;
    
    /**
     * Runs after the delay and checks isResume, because the page may have paused during the 400
     * ms; without the check the keyboard could be raised for a page no longer in front.
     */
    private Runnable mShowInputMethodRunnable = new Runnable() {
        
        @Override
        public void run() {
            if(isResume()) {
                mContentText.requestFocus();
                showInputMethod();
            }
        }
    };
    
    
    /**
     * 添加好友页面参数
     */
    public static class FriendValidPageParam extends AppPageParam {
        public FriendValidPageParam(int tabIndex) {
            super(tabIndex);
        }
        
        public String friendId = null;
        public IOnEventListener onFinishListener = null;
    }
    
    @Override
    protected String getTitleText() {
        return "好友验证";
    }
    
    @Override
    protected void onCreate(EvPageParamBase param) {
        super.onCreate(param);
        // A null parameter or one of another type leaves mFriendId and the finish listener null,
        // and a later request then sends a null friend ID.
        if(param instanceof FriendValidPageParam) {
            FriendValidPageParam params = (FriendValidPageParam)param;
            mFriendId = params.friendId;
            mOnPageFinishListener = params.onFinishListener;
        }
        
        mContext = getContext();
        mHandler = new Handler();
        initPageViews();
    }
    
    @Override
    protected void onResume(ResumeReason reason) {
        super.onResume(reason);
        // Takes the delayed path, which queues mShowInputMethodRunnable on the handler instead of
        // requesting the keyboard at once.
        showInputMethod(true);
    }
    
    @Override
    protected void onPause(PauseReason reason) {
        // Asks the shared FriendOperOperation instance to stop all its work on every pause, before
        // the base pause runs.
        FriendOperOperation.getInstance().stopAll();
        super.onPause(reason);
    }
    
    @Override
    protected void onDestroy() {
        // The keyboard is hidden and the pending show task removed before the base destroy, so the
        // delayed task cannot run after the page is gone.
        hideInputMethod();
        if(mHandler != null) {
            mHandler.removeCallbacks(mShowInputMethodRunnable);
        }
        super.onDestroy();
    }
    
    private void onFinishPage() {
        // The result always carries the current flag, and the page closes whether or not a
        // listener was given.
        if(mOnPageFinishListener != null) {
            //构造返回数据
            MyKmeUtil.MemberPageModifyResultData result = new MyKmeUtil.MemberPageModifyResultData();
            result.isFriendTypeChanged = mIsFriendChange;
            mOnPageFinishListener.onEvent(result);
        }
        finish();
    }
    
    
    @Override
    protected boolean onBackKeyClick() {
        onFinishPage();
        return true;
    }
    
    /**
     * 自动弹出软键盘
     * @param isDelay 是否延迟
     */
    private void showInputMethod(boolean isDelay) {
        if(isDelay) {
            if (null != mHandler) {
                // Removing before posting keeps at most one pending show task, so repeated resumes
                // inside 400 ms do not stack up keyboard requests.
                mHandler.removeCallbacks(mShowInputMethodRunnable);
                mHandler.postDelayed(mShowInputMethodRunnable, 400);
            }
        } else {
            mContentText.requestFocus();
            showInputMethod();
        }
    }
    
    /**
     * 显示软件盘
     */
    private void showInputMethod() {
        EvLog.i(TAG, "showInputMethod ");
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 ask for the keyboard without forcing it.
        inputManager.showSoftInput(mContentText, 0);
    }
    
    /**
     * 关闭软件盘
     */
    private void hideInputMethod() {
        EvLog.i(TAG, "hideInputMethod ");
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        imm.hideSoftInputFromWindow(mContentText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    private void initPageViews() {
        
        View parentView = View.inflate(mContext, R.layout.friend_valid_layout, null);
        setContentView(parentView);
        
        mContentText = (EditText)parentView.findViewById(R.id.friend_valid_content);
        
        mSumbit = (Button)parentView.findViewById(R.id.friend_valid_sumbit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                String message = mContentText.getText().toString();
                // An empty box sends a default request text instead; the message is not trimmed,
                // so a box holding only spaces is sent as typed.
                if(message.isEmpty()) {
                    message = "请求加为好友";
                }
                requestFriend(message);
            }
        });
        
        // The top-right button is hidden because submitting goes through the in-page button.
        m_topView.getRightButton().setVisibility(View.GONE);
        
        
        m_topView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onFinishPage();
            }
        });
        
        setBottomViewVisible(false);
    }
    
    /**
     * 请求加好友
     * @param message 验证内容
     */
    private void requestFriend(String message) {
        // The hint is shown before the operation starts, and mFriendOperListener removes it on
        // both success and failure.
        showProcessingHintView("加载中...");
        
        FriendOperOperation.FriendOperParam param = new FriendOperOperation.FriendOperParam();
        param.friendId = mFriendId;
        param.operType = DCMsgConst.FRIEND_OPERATION_ADD;
        param.content = message;
        
        EvOperation.EvOperationObserver observer = FriendOperOperation.getInstance().createObserver();
        observer.onFinishListener = mFriendOperListener;
        FriendOperOperation.getInstance().start(param, observer);
    }
    
    private EvOperation.EvOperationEventListener mFriendOperListener = new EvOperation.EvOperationEventListener() {
        
        @Override
        public void onEvent(EvOperation.EvOperationData operationData) {
            hideProcessingHintView();
            EvLog.w(TAG, "onEvent:" + (operationData.result.resultType
                    != EvOperation.EvOperationResult.EvOperationResultType.Success));
            // Both branches cast the result to FriendOperResult, so the operation must deliver
            // that type even when it fails.
            if(operationData.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success) {
                String errorMsg = ((FriendOperOperation.FriendOperResult)operationData.result).errorMsg;
                EvToast.show(mContext, errorMsg);
            } else {
                // A value of "0" marks the friend relation as changed; any other value, including
                // null, marks it unchanged, so "1" gives false.
                if("0".equals(((FriendOperOperation.FriendOperResult)operationData.result).value)) {
                    mIsFriendChange = true;
                } else {
                    mIsFriendChange = false;
                }
                EvToast.show(mContext, "提交成功");
                onFinishPage();
            }
        }
    };
    
}
