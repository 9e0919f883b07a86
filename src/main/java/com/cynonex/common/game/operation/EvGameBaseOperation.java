/*
 * Provides the shared base for game operations built on EvOperation: a result type that carries an
 * error code and message, a null-aware string comparison, and a helper that copies the current
 * customer's name and ID into a request map. While an operation runs, its private listener is
 * registered with the DataProxy singleton from onStart and removed in onStop. Each data event the
 * listener receives is forwarded to the overridable onDataEvent, which does nothing here.
 * Subclasses override onStart to send their request and onDataEvent to turn the matching response
 * into a result.
 */
package com.cynonex.common.game.operation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.Map;

/**
 * @ingroup EvGameOperation
 * @defgroup EvGameBaseOperation EvGameBaseOperation
 * @{
 */
public class EvGameBaseOperation extends EvOperation {
    /**
     * @brief 操作参数类
     * 
     */
    public static class EvGameBaseParam extends EvOperation.EvOperationParam {
    }

    /**
     * @brief 操作结果类
     * 
     */
    public static class EvGameBaseResult extends EvOperation.EvOperationResult {
        /** 结果错误码 */
        public int errorCode = 0;

        /** 结果错误信息 */
        public String errorMsg = null;

        /**
         * Builds a string of the form <type (code, message) info>. For example, with errorCode 3,
         * a null errorMsg and empty result info it gives "<T (3, null) >", where T is the result
         * type's string form. resultType must be set first, since its toString is called directly.
         */
        public String toString() {
            String info = "";
            info += "<";
            info += this.resultType.toString();
            info += " (";
            info += this.errorCode;
            info += ", ";
            info += this.errorMsg;
            info += ") ";
            info += this.getResultInfo();
            info += ">";

            return info;
        }

        /**
         * Returns the text placed after the error part in toString; subclasses override it to show
         * their own fields.
         */
        protected String getResultInfo() {
            return "";
        }
    }

    /**
     * @brief 比较两个字符串是否相等。如两个字符串都为NULL，则相等；只有一个为NULL，则不相等； 如果都不为NULL，而且内容相同，则两个字符串相等；
     * 
     * @param str1
     *            字符串1
     * @param str2
     *            字符串2
     * @return true:两个字符串相等 false:两个字符串不相等
     */
    public static boolean isStringEqual(String str1, String str2) {
        boolean isEqual = true;

        // Both null counts as equal and exactly one null as unequal. For two non-null strings
        // compareTo returns 0 only when their characters match, so ("a","a") gives true and
        // ("a","b") gives false.
        if ((str1 == null) && (str2 == null)) {
            isEqual = true;
        }
        else if ((str1 != null) && (str2 != null)) {
            if (str1.compareTo(str2) != 0) {
                isEqual = false;
            }
        }
        else {
            isEqual = false;
        }

        return isEqual;
    }

    /**
     * Adds the current customer's name under "customer" and ID under "customerid", skipping either
     * key when the app state returns null for it, so no null value is put from here.
     */
    protected final void fillUserInfo(Map<String, Object> dic) {
        String customerID = EvAppState.getInstance().getCustomerState().getCustomID();
        String customerName = EvAppState.getInstance().getCustomerState().getCustomName();
        if (customerName != null) {
            dic.put("customer", customerName);
        }
        if (customerID != null) {
            dic.put("customerid", customerID);
        }
    }

    /**
     * Empty hook reached through the listener for each data event while the operation is started;
     * subclasses override it to pick out their own responses.
     */
    protected void onDataEvent(int nErrorCode, ResultPacket recvInfo) {

    }

    @Override
    protected void onStart(EvOperationData operationData) {
        // The listener is added after the base start logic and, in onStop, removed after the base
        // stop logic; because it is one field per instance, removal drops the listener this
        // instance added.
        super.onStart(operationData);
        // 添加数据监听器
        DataProxy.getInstance().addDataEventListener(_dataListener);
    }

    @Override
    protected void onStop(EvOperationData operationData) {
        super.onStop(operationData);
        // 移除数据监听器
        DataProxy.getInstance().removeDataEventListener(_dataListener);
    }

    /** 网络数据监听器 */
    private IDataListener _dataListener = new IDataListener() {
        @Override
        public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
            // Forwards to the outer instance so that subclass overrides of onDataEvent receive the
            // event.
            EvGameBaseOperation.this.onDataEvent(nErrorCode, recvInfo);
        }
    };
}
/**
 * @}
 */
