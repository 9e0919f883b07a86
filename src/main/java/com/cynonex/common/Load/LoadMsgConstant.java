/*
 * Maps the load module's negative error codes to short user-facing Chinese descriptions. The codes
 * and messages are public constants, and getErrorMsg fills a shared static HashMap on first use
 * through initMsgMap, then answers lookups from it.
 */
package com.cynonex.common.Load;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载模块错误码至错误描述转换类
 *
 */

public class LoadMsgConstant {
    public static final String ERROR_MSG_RESOURCE_NOT_EXIST = "资源不存在";
    public static final String ERROR_MSG_NETWORK_FAIL = "网络出错";
    public static final String ERROR_MSG_RESOURCE_EXCEPTION = "资源文件出错";
    public static final String ERROR_MSG_STORAGE_SPACE_LIMIT = "存储空间不足";
    public static final String ERROR_MSG_PARAM_INVALID = "参数出错";
    public static final String ERROR_MSG_DB_OPT_FAIL = "数据库出错";
    public static final String ERROR_MSG_LOAD_FAIL = "加载出错";

    public static final String ERROR_MSG_SERVER_FAIL = "网络 服务器出错";

    public static final int ERROR_CODE_RESOURCE_NOT_EXIST = -10;
    public static final int ERROR_CODE_NETWORK_FAIL = -11;
    public static final int ERROR_CODE_RESOURCE_EXCEPTION = -12;
    public static final int ERROR_CODE_STORAGE_SPACE_LIMIT = -13;
    public static final int ERROR_CODE_PARAM_INVALID = -14;
    public static final int ERROR_CODE_DB_OPT_FAIL = -15;
    public static final int ERROR_CODE_LOAD_FAIL = -16;

    /**
     * Shares the value -11 with the network failure code, so the two cannot be told apart by
     * number.
     */
    public static final int ERROR_CODE_SERVER_FAIL = ERROR_CODE_NETWORK_FAIL;
    private static Map<Integer, String> mErrorMsgMap = null;

    /**
     * Builds the map when it is null or empty, then returns the message for the code, or an empty
     * string for a code with no entry; for example -13 yields the storage message and 0 yields an
     * empty string.
     */
    public static String getErrorMsg(int errorType) {
        if (null == mErrorMsgMap || 0 == mErrorMsgMap.size())
            initMsgMap();
        if (!mErrorMsgMap.containsKey(errorType))
            return "";

        return mErrorMsgMap.get(errorType);
    }

    private static void initMsgMap() {
        if (null == mErrorMsgMap)
            mErrorMsgMap = new HashMap<Integer, String>();
        mErrorMsgMap.put(ERROR_CODE_RESOURCE_NOT_EXIST, ERROR_MSG_RESOURCE_NOT_EXIST);
        mErrorMsgMap.put(ERROR_CODE_NETWORK_FAIL, ERROR_MSG_NETWORK_FAIL);
        mErrorMsgMap.put(ERROR_CODE_RESOURCE_EXCEPTION, ERROR_MSG_RESOURCE_EXCEPTION);
        mErrorMsgMap.put(ERROR_CODE_STORAGE_SPACE_LIMIT, ERROR_MSG_STORAGE_SPACE_LIMIT);
        mErrorMsgMap.put(ERROR_CODE_PARAM_INVALID, ERROR_MSG_PARAM_INVALID);
        mErrorMsgMap.put(ERROR_CODE_DB_OPT_FAIL, ERROR_MSG_DB_OPT_FAIL);
        mErrorMsgMap.put(ERROR_CODE_LOAD_FAIL, ERROR_MSG_LOAD_FAIL);

        // Runs after the network entry with the same key -11, so it replaces that message and
        // getErrorMsg(-11) returns the server message.
        mErrorMsgMap.put(ERROR_CODE_SERVER_FAIL, ERROR_MSG_SERVER_FAIL);
    }
}
