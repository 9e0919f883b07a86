/*
 * Builds a user behaviour record and hands it to UserBehaviourManager. The record holds the
 * logged-in customer's ID, the company code from getStbState() and the current formatted time.
 * onBindSuccess reports a RoomBind event through the same path.
 */
package com.cynonex.MobileKTV.utils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.UserTrack.UserBehaviourCache;
import com.cynonex.common.UserTrack.UserBehaviourConst;
import com.cynonex.common.UserTrack.UserBehaviourManager;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeUtil;

/**
 * 类描述：用户行为统计工具类
 */
public class UserBehaviourUtil {
    private static final String TAG = "UserBehaviourUtil";

    public static void startBindTimer() {
    }

    public static void stopBindTimer() {
    }

    // 房间绑定成功
    public static void onBindSuccess() {
        uploadUserBehaviour(UserBehaviourConst.UserBehaviourType.RoomBind);
    }

    /**
     * 上传用户行为
     */
    public static void uploadUserBehaviour(UserBehaviourConst.UserBehaviourType type) {
        // 判断是否已经登录
        if (!EvAppState.getInstance().getCustomerState().isLogin()) {
            // While logged out nothing is uploaded; the event is only logged.
            EvLog.w(TAG, "not login");
            return;
        }

        // 合理性判断
        if (type.ordinal() <= UserBehaviourConst.UserBehaviourType._START.ordinal()
                || type.ordinal() >= UserBehaviourConst.UserBehaviourType._END.ordinal()) {
            // _START and _END are bounds, not events: only types declared strictly between them
            // are accepted.
            EvLog.w(TAG, "type error!!!");
            return;
        }

        // 构造数据
        UserBehaviourCache.UserBehaviourData data = new UserBehaviourCache.UserBehaviourData();
        data.customerId = EvAppState.getInstance().getCustomerState().getCustomID();
        data.companyCode = EvAppState.getInstance().getStbState().getCompanyCode();
        // String.valueOf gives the enum's toString(), which is its constant name unless the enum
        // overrides it.
        data.type = String.valueOf(type);
        data.time = EvTimeUtil.getFormatCurrentTime();

        // 交给管理类处理
        UserBehaviourManager.uploadUserBehaviour(data);
    }
}
