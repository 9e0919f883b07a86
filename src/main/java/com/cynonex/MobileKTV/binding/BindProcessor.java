/*
 * Coordinates binding the phone to a room, either manually with a code the caller supplies or
 * automatically by replaying a bind code saved in storage. For automatic recovery,
 * CheckSavedBindedRoom loads the saved info and sets the LAN flag, then startRecoverBinding
 * registers the internal finish listener and starts the bind with the saved code. The instance
 * fields mIsAutoBinding, mBindedRoomInfo and mIsLANVersion carry the recovery state between these
 * calls and the finish callback, which resets them once a final result arrives. When a bind
 * succeeds on an offline box, LoadStbDBProcessor refreshes the offline database, and its
 * completion listener saves the new bind info and shows the result. initBindProcessor must supply
 * a Context first, because the toasts and storage calls read the static mContext.
 */
package com.cynonex.MobileKTV.binding;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.Home.AppHomePage;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.jmdns.MDNSService;
import com.cynonex.MobileKTV.utils.EvPageMsgHandler;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.net.RoomBind.EvRoomBindCode;
import com.cynonex.common.net.RoomBind.EvRoomBindManager;
import com.cynonex.common.net.RoomBind.EvRoomBindUtil;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvBreakPointManager;

import java.util.HashMap;
import java.util.Map;

public class BindProcessor {
    private static final String TAG = BindProcessor.class.getSimpleName();

    private static BindProcessor mInstance = null;
    private static Context mContext = null;

    /**
     * On null, the exception is thrown and caught at once only to print a stack trace, and any
     * context set earlier stays in place.
     */
    public static void initBindProcessor(Context context) {
        if (context == null) {
            EvLog.w(TAG, "param error!!!");
            try {
                throw new Exception("BindProcessor param error!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mContext = context;
        }
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static BindProcessor getInstance() {
        if (mInstance == null) {
            mInstance = new BindProcessor();
        }
        return mInstance;
    }

    /**
     * Manual bind: it clears mIsAutoBinding so that isAutoBinding reports false, then registers
     * the caller's listener rather than mBindFinishListener, so the recovery logic below does not
     * run. The caller's listener is not removed here.
     */
    public void startBinding(String bindCode, EvRoomBindUtil.EvRoomBindFinishListener listener) {
        mIsAutoBinding = false;

        // 添加绑定监听器
        EvRoomBindManager.getInstance().addOnBindFinishListener(listener);
        EvRoomBindManager.getInstance().startBind(bindCode);
    }

    /**
     * Finish listener used only by recovery binds; RecoverBindedRoom registers it, and it removes
     * itself first so each registration handles exactly one result.
     */
    private EvRoomBindUtil.EvRoomBindFinishListener mBindFinishListener = new EvRoomBindUtil
            .EvRoomBindFinishListener() {
        @Override
        public void onBindFinish(EvRoomBindUtil.BindResultType type, Object reserve) {
            removeBindFinishListener();
            // Retry example: startRecoverBinding keeps the saved info, so the first
            // RESULT_NETWORK_CHECKING calls RecoverBindedRoom(true), which clears mBindedRoomInfo
            // and binds again. A second RESULT_NETWORK_CHECKING then finds the info null and
            // resets the flags, so there is at most one retry.
            if (type == EvRoomBindUtil.BindResultType.RESULT_NETWORK_CHECKING) {
                if (mIsAutoBinding) {
                    // 如果已经保存过绑定码，恢复绑定保存的包房
                    if (mBindedRoomInfo != null) {
                        RecoverBindedRoom(true);  // 绑定结束后，使信息相关信息失效
                    } else {
                        // 这里出错了
                        mIsAutoBinding = false;
                        mBindedRoomInfo = null;
                        mIsLANVersion = false;
                    }
                }

                //check network
                EvLog.w(TAG, "正在初始化网络...");
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.em_initing_network),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Every other result type reaches this branch. Only a success on an offline box
                // goes through the database download; any other result fetches emoticons and runs
                // processBindSuccess directly.
                if (type == EvRoomBindUtil.BindResultType.RESULT_SUCCESS &&
                        EvAppState.getInstance().getStbState().isOfflineStb()) {
                    EvLog.w("addlin", "BindProcessor>updateOfflineDB");

                    // The persisted info is cleared before the download; mOnFinishLoadDBListener
                    // saves fresh info only if the download succeeds.
                    EvBreakPointManager.clearBindedRoomInfo(mContext);

                    LoadStbDBProcessor.getInstance().updateOfflineDB(mContext, mOnFinishLoadDBListener,
                            false);
                } else {
                    EmoticonManager.getInstance().getAvailableEmoticonList();
                    RoomBindUtil.processBindSuccess(mContext);
                }

                // Once a final result arrives, the recovery state is reset so that a later manual
                // bind starts clean.
                mIsAutoBinding = false;
                mBindedRoomInfo = null;
                mIsLANVersion = false;
                // Rewrites the stored box info, keeping the name, ip and deviceId but storing an
                // empty bindCode.
                Map<String,String> oldTemp = MDNSService.getInstance(mContext).getKmBoxInfo();
                Map<String,String> temp = new HashMap<String,String>();
                temp.put("name",oldTemp.get("name"));
                temp.put("ip",oldTemp.get("ip"));
                temp.put("bindCode","");
                temp.put("deviceId",oldTemp.get("deviceId"));
                MDNSService.getInstance(mContext).saveKmBoxInfo(temp);
            }
        }
     };

    private void addBindFinishListener() {
        EvRoomBindManager.getInstance().addOnBindFinishListener(mBindFinishListener);
    }

    private void removeBindFinishListener() {
        EvRoomBindManager.getInstance().removeOnBindFinishListener(mBindFinishListener);
    }

    /**
     * Called when the offline database load completes. On success it shows a toast, runs the
     * normal bind-success processing, initialises the offline DB manager with the application
     * context and posts a page refresh whose obj is the home page's simple class name. On failure
     * it only shows a toast.
     */
    private void checkResult(boolean isSucc) {
        if (isSucc) {
            Toast.makeText(mContext,
                    R.string.bind_room_success,
                    Toast.LENGTH_SHORT).show();

            // 获取可用的表情列表
            EmoticonManager.getInstance().getAvailableEmoticonList();

            RoomBindUtil.processBindSuccess(mContext);
            OfflineDBManager.initOfflineDBManager(mContext.getApplicationContext());
            Message pageMsg = new Message();
            pageMsg.what = EvPageMsgHandler.MSG_REFRESH_PAGE;
            pageMsg.obj = AppHomePage.class.getSimpleName();
            EvPageMsgHandler.getInstance().sendMessage(pageMsg);
        } else {
            Toast.makeText(mContext,
                    R.string.bind_room_failure,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Clears the persisted auto-binding flag, then reads the saved info from storage only if none
     * is held in memory, and deletes the stored copy so it is read just once. It does not set
     * mIsAutoBinding; startRecoverBinding does that.
     */
    public void CheckSavedBindedRoom() {
        EvBreakPointManager.clearAutoBindingFlag(mContext);
        if (mBindedRoomInfo==null) {
            mBindedRoomInfo = EvBreakPointManager.getBindedRoomInfo(mContext);
            EvBreakPointManager.clearBindedRoomInfo(mContext);
        }

        if (mBindedRoomInfo==null) {
            EvLog.i(TAG, "no info saved or error!!!");
            mIsAutoBinding = false;
            mIsLANVersion = false;
        } else {
            String code = mBindedRoomInfo.mBindCode;
            // A valid code sets the persisted auto-binding flag again and marks the LAN version
            // when the code is VERSION4. The info itself is kept for RecoverBindedRoom.
            if(EvRoomBindCode.isValid(code)) {
                EvLog.i(TAG, "code:" + code + ",need to auto bind");
                EvBreakPointManager.setAutoBindingFlag(mContext,true);
                if (EvRoomBindCode.getVersion(code)==EvRoomBindCode.VERSION4) {
                    mIsLANVersion = true;
                } else {
                    mIsLANVersion = false;
                }
                // 绑定结束后，再使信息相关信息失效
            } else {
                // 这里出错了
                EvLog.i(TAG, "绑定码格式错误!:" + code);
                mIsAutoBinding = false;
                mBindedRoomInfo = null;
                mIsLANVersion = false;
            }
        }
    }

    /**
     * Passing false keeps mBindedRoomInfo in memory, which is what allows the single
     * RESULT_NETWORK_CHECKING retry in mBindFinishListener.
     */
    public void startRecoverBinding(){
        setAutoBinding(true);
        RecoverBindedRoom(false);
    }
    /**
     * deleteSavedInfoEnable drops the in-memory info before binding, so a later call finds nothing
     * to retry with.
     */
    private void RecoverBindedRoom(boolean deleteSavedInfoEnable) {
        EvLog.i(TAG, "to auto binding===========================");

        if (mBindedRoomInfo==null) {
            EvLog.i(TAG, "no info saved or error!!!");
            mIsAutoBinding = false;
            mIsLANVersion = false;
            EvBreakPointManager.clearAutoBindingFlag(mContext);
        } else {
            // The code is read before the optional clear so it is still available for the bind
            // below.
            String code = mBindedRoomInfo.mBindCode;
            if (deleteSavedInfoEnable) {
                mBindedRoomInfo = null;
            }
            if(EvRoomBindCode.isValid(code)) {
                // The listener is registered before startBind so that the result is routed to
                // mBindFinishListener.
                addBindFinishListener();
                EvRoomBindManager.getInstance().startBind(code);
            } else {
                // 这里出错了
                EvLog.i(TAG, "绑定码格式错误!:" + code);
                mIsAutoBinding = false;
                mBindedRoomInfo = null;
                mIsLANVersion = false;
                EvBreakPointManager.clearAutoBindingFlag(mContext);
            }
        }
    }

    public void setAutoBinding(boolean value) {
        mIsAutoBinding = value;
    }

    public boolean isAutoBinding(){
        return mIsAutoBinding;
    }

    public boolean isLanVersion() {
        return mIsLANVersion;
    }

    /**
     * Returns null after a reset or after RecoverBindedRoom(true) has consumed the info.
     */
    public EvBreakPointManager.BindedRoomInfo getSavedBindedRoomInfo() {
        return mBindedRoomInfo;
    }


    private boolean mIsAutoBinding = false;  // 是否正在进行自动绑定
    private EvBreakPointManager.BindedRoomInfo mBindedRoomInfo = null;
    private boolean mIsLANVersion = false;  // 如果是局域网版本，则为true

    // 绑定成功判断 压缩包下载
    private LoadStbDBProcessor.IOnFinishLoadDBListener mOnFinishLoadDBListener = new LoadStbDBProcessor
            .IOnFinishLoadDBListener() {
        // isReBind is ignored here. The local BindedRoomInfo shadows the field, so the persisted
        // record is updated while the in-memory mBindedRoomInfo stays unchanged.
        @Override
        public void onFinish(boolean isSuccess, boolean isReBind) {
            if (isSuccess) {
                EvLog.w("addlin", "BindProcessor>数据库下载成功");

                EvBreakPointManager.BindedRoomInfo mBindedRoomInfo = new EvBreakPointManager
                        .BindedRoomInfo();

                mBindedRoomInfo.mBindCode = EvAppState.getInstance().getStbState().getRoomBindCode();
                mBindedRoomInfo.mBindTime = System.currentTimeMillis();
                EvBreakPointManager.saveBindedRoomInfo(mBindedRoomInfo);
            }
            checkResult(isSuccess);
        }
    };


}
