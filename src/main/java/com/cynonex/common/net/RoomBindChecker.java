/*
 * Checks whether the set-top box is bound to a room and starts room-dependent initialization,
 * choosing a path from the network type and system type stored in EvAppState. The TCP paths send a
 * synchronous E406 request inside an AsyncTask. They copy the room name, id, game list and feature
 * flags from the reply into the shared stb state, then report a code to IBindCheckListener on the
 * UI thread. The Ext variant first sends a D400 request to store the external gateway IP and asks
 * for the binding only after that succeeds. InitOperation picks MSTB or online initialization and
 * adapts their callbacks to IInitOperationListener.
 */
package com.cynonex.common.net;

import android.content.Context;
import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.mstb.net.TSState;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.InitOperation.MSTBOperationManager;
import com.cynonex.common.utils.Operation.InitOperation.OnlineInitOperation;

public class RoomBindChecker {

    /**
     * Callback for the bind result: 0 when the bind reply had error code 0, or on the UDP path
     * when a database server was chosen; otherwise a server error code or -1.
     */
    public interface IBindCheckListener {
        void onCheck(int nReturnCode);
    }

    /**
     * Dispatches on the stored network type: 0 runs the TCP request, 1 the UDP server selection,
     * and any other value returns 1048575 without calling the listener. On the TCP path the return
     * value is always 1048575 and the real outcome arrives later through the listener.
     */
    public static int CheckRoomBind_Int(final IBindCheckListener listener, final Object exMsg, final Context context) {
        final int netType = EvAppState.getInstance().getStbState().getStbNetType();
        switch (netType) {
            case 0:
                return checkRoomBind_Tcp_Int(listener, exMsg, context);
            case 1:
                return checkRoomBind_Udp_Int(listener, exMsg);
            default:
                return 1048575;
        }
    }

    /**
     * 检查外网ip后再检查房间绑定，结果通过listener返回
     *
     * @param listener
     * @param exMsg
     * @return
     */
    public static boolean CheckRoomBind_Ext(final IBindCheckListener listener, final Object exMsg) {
        // Same dispatch as CheckRoomBind_Int, but every path returns false, so on TCP the outcome
        // is known only through the listener.
        final int netType = EvAppState.getInstance().getStbState().getStbNetType();
        switch (netType) {
            case 0:
                return checkRoomBind_Tcp_Ext(listener, exMsg);
            case 1:
                return checkRoomBind_Udp_Ext(listener, exMsg);
            default:
                return false;
        }
    }

    /**
     * Runs the E406 bind request on an AsyncTask background thread and returns 1048575 at once. If
     * the reply has error code 0 but no proxyserverinternalip, ret stays -1, the listener receives
     * -1 and nothing is stored.
     */
    private static int checkRoomBind_Tcp_Int(final IBindCheckListener listener, final Object exMsg, final Context context) {
        new AsyncTask<Object, Object, Object>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
            // order, so the UI-thread callback sees the final value.
            private int ret = -1;

            @Override
            protected Object doInBackground(Object... params) {
                // 初始化
                RequestParam param = new RequestParam();
                param.exMsg = exMsg;
                param.mMsgID = "E406";
                param.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;
                // 请求数据
                ResultPacket resultPacket = DataProxy.getInstance()
                        .requestDataSync(param);

                // A null packet is treated as a timeout and reported as 1048575, whereas the Ext
                // path reports -1 for the same case.
                if (resultPacket == null) {
                    EvLog.w("网络超时");
                    ret = 1048575;
                } else if (resultPacket.mErrorCode == 0) {
                    String innerIP = resultPacket.mXmlInfo
                            .getBodyAttribute("proxyserverinternalip");
                    String server = resultPacket.mXmlInfo
                            .getBodyAttribute("dbserverip");

                    String roomName = resultPacket.mXmlInfo
                            .getBodyAttribute("roomname");
                    String roomID = resultPacket.mXmlInfo
                            .getBodyAttribute("roomid");

                    String gameList = resultPacket.mXmlInfo
                            .getBodyAttribute("game");
                    //房间表情, 0支持 1不支持
                    String tmpString = resultPacket.mXmlInfo.getBodyAttribute("emoji");
                    // Each feature flag defaults to false when its attribute is missing; only the
                    // exact string "0" turns it on, so "1", "" or any other value means
                    // unsupported.
                    boolean isEmojiSupported = false;
                    if (tmpString != null) {
                        isEmojiSupported = "0".equals(tmpString);
                    }
                    //房间上传照片, 0支持 1不支持
                    tmpString = resultPacket.mXmlInfo.getBodyAttribute("uploadfile");
                    boolean isUploadPhotoSupported = false;
                    if (tmpString != null) {
                        isUploadPhotoSupported = "0".equals(tmpString);

                    }
                    //房间达人帮 0支持 1不支持
                    tmpString = resultPacket.mXmlInfo.getBodyAttribute("darenbang");
                    boolean isDarenbangSupported = false;
                    if (tmpString != null) {
                        isDarenbangSupported = "0".equals(tmpString);
                    }
                    // The internal gateway IP gates every write: without it no room field or
                    // database server is stored, even though the request succeeded.
                    if (innerIP != null) {
                        EvLog.i("RoomBindChecker", "internal ip = " + innerIP);
                        EvAppState.getInstance().setGWInternalIP(innerIP);
                        EvAppState.getInstance().getStbState().setStbDBServer(server);
                        EvAppState.getInstance().getStbState().setRoomName(roomName);
                        EvAppState.getInstance().getStbState().setRoomId(roomID);
                        EvAppState.getInstance().getStbState().setGameList(gameList);
                        EvAppState.getInstance().getStbState().setEmojiSupported(isEmojiSupported);
                        EvAppState.getInstance().getStbState().setUploadPicSupported(isUploadPhotoSupported);
                        EvAppState.getInstance().getStbState().setDarenbangSupported(isDarenbangSupported);
                        ret = resultPacket.mErrorCode;
                    }
                } else {
                    EvLog.w("error:" + resultPacket.mErrorMsg + ",errcode=" + resultPacket.mErrorCode);
                    // Error code 199 is the only one shown to the user, as a short toast, and only
                    // when a context was supplied; every error is logged to statistics and passed
                    // through unchanged as ret.
                    if (resultPacket.mErrorCode == 199) {
                        if (context != null) {
                            EvToast.show(context, resultPacket.mErrorMsg, EvToast.LENGTH_SHORT);
                        }
                    }
                    StatisticLog.onBindEvent(false, resultPacket.mErrorMsg);
                    ret = resultPacket.mErrorCode;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the UI thread, so the listener is invoked there even
                // though the request ran in the background.
                if (listener != null) {
                    listener.onCheck(ret);
                }
                super.onPostExecute(result);
            }

        }.execute();

        return 1048575;
    }

    /**
     * Chains two synchronous requests in one background task: D400 via checkExternalIP, then E406.
     * The listener gets 0 on a successful bind and -1 on any failure: a failed external-IP step, a
     * timeout or a server error. The server's own error code is therefore not forwarded.
     */
    private static boolean checkRoomBind_Tcp_Ext(final IBindCheckListener listener, final Object exMsg) {
        new AsyncTask<Object, Object, Object>() {
            private int ret = -1;

            @Override
            protected Object doInBackground(Object... params) {
                // 获取外网ip
                boolean bRet = checkExternalIP(exMsg);
                if (!bRet) {
                    // Returning here skips the bind request and leaves ret at -1.
                    return false;
                } else {
                    // 初始化
                    RequestParam param = new RequestParam();
                    param.exMsg = exMsg;
                    param.mMsgID = "E406";
                    param.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;
                    // 请求数据
                    ResultPacket resultPacket = DataProxy.getInstance()
                            .requestDataSync(param);

                    if (resultPacket == null) {
                        EvLog.w("网络超时");
                        ret = -1;
                        StatisticLog.onBindEvent(false, "网络超时,返回包为空！");
                    } else if (resultPacket.mErrorCode == 0) {
                        // Unlike the Int path, success here does not depend on an internal IP, and
                        // the database server and gateway internal IP are not stored.
                        ret = 0;
                        //绑定成功的同时，获取房间基本信息
                        String roomName = resultPacket.mXmlInfo.getBodyAttribute("roomname");
                        String roomID = resultPacket.mXmlInfo.getBodyAttribute("roomid");
                        String gameList = resultPacket.mXmlInfo.getBodyAttribute("game");
                        //房间表情, 0支持 1不支持
                        String tmpString = resultPacket.mXmlInfo.getBodyAttribute("emoji");
                        boolean isEmojiSupported = false;
                        if (tmpString != null) {
                            isEmojiSupported = "0".equals(tmpString);
                        }
                        //房间上传照片, 0支持 1不支持
                        tmpString = resultPacket.mXmlInfo.getBodyAttribute("uploadfile");
                        boolean isUploadPhotoSupported = false;
                        if (tmpString != null) {
                            isUploadPhotoSupported = "0".equals(tmpString);

                        }
                        //房间达人帮 0支持 1不支持
                        tmpString = resultPacket.mXmlInfo.getBodyAttribute("darenbang");
                        boolean isDarenbangSupported = false;
                        if (tmpString != null) {
                            isDarenbangSupported = "0".equals(tmpString);
                        }
                        EvAppState.getInstance().getStbState().setRoomName(roomName);
                        EvAppState.getInstance().getStbState().setRoomId(roomID);
                        EvAppState.getInstance().getStbState().setGameList(gameList);
                        EvAppState.getInstance().getStbState().setEmojiSupported(isEmojiSupported);
                        EvAppState.getInstance().getStbState().setUploadPicSupported(isUploadPhotoSupported);
                        EvAppState.getInstance().getStbState().setDarenbangSupported(isDarenbangSupported);
                    } else {
                        StatisticLog.onBindEvent(false, "绑定错误");
                        EvLog.w("error:" + resultPacket.mErrorMsg);
                        ret = -1;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onCheck(ret);
                }
                super.onPostExecute(result);
            }

        }.execute();

        return false;
    }

    /**
     * Sends no request: the result is decided synchronously and the listener is called before
     * returning. Types 2 and 3 use the box's own IP as database server, report 0 and return
     * 1048575. Type 1 takes TSState's current server: with none set it reports -1 and returns
     * 1048575, otherwise it reports 0 and returns 0. Other types return 1048575 without a
     * callback.
     */
    private static int checkRoomBind_Udp_Int(final IBindCheckListener listener, final Object exMsg) {
        final int systemType = EvAppState.getInstance().getStbState().getStbSystemType();
        switch (systemType) {
            case 3:
            case 2:
                //将数据库的地址设置为机顶盒的地址
                EvAppState.getInstance().getStbState().setStbDBServer(EvAppState.getInstance().getStbState().getSTBIP());
                if (listener != null) {
                    listener.onCheck(0);
                }
                return 1048575;

            case 1:
                //选择数据库服务器
                final String currentServer = TSState.getInstance().getCurrentServer();
                if (currentServer == null) {
                    if (listener != null) {
                        listener.onCheck(-1);
                    }
                    return 1048575;
                } else {
                    //设置服务器地址
                    EvAppState.getInstance().getStbState().setStbDBServer(currentServer);
                    if (listener != null) {
                        listener.onCheck(0);
                    }
                    return 0;
                }

            default:
                return 1048575;
        }
    }

    private static boolean checkRoomBind_Udp_Ext(final IBindCheckListener listener, final Object exMsg) {
        return false;
    }

    /**
     * Sends D400 with the box's company code and stores proxyserverexternalip as the gateway
     * external IP. Returns true only when the reply has error code 0 and carries that attribute. A
     * timeout, a server error or a missing attribute each logs a statistics event and returns
     * false. It is called only from the AsyncTask background method in checkRoomBind_Tcp_Ext.
     */
    private static boolean checkExternalIP(Object exMsg) {
        boolean externalIProxyInfo = false;
        // 初始化
        RequestParam param = new RequestParam();
        param.exMsg = exMsg;
        param.mMsgID = "D400";
        param.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        param.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;
        // 请求数据
        ResultPacket resultPacket = DataProxy.getInstance()
                .requestDataSync(param);

        if (resultPacket == null) {
            EvLog.e("网络超时");
            StatisticLog.onBindEvent(false, "绑定超时");
        } else if (resultPacket.mErrorCode == 0) {
            String externalIP = resultPacket.mXmlInfo
                    .getBodyAttribute("proxyserverexternalip");

            if (externalIP != null) {
                EvLog.v("externalIP ip = " + externalIP);
                EvAppState.getInstance().setGWExternalIP(externalIP);
                externalIProxyInfo = true;
            } else {
                StatisticLog.onBindEvent(false, "Get ExternalIP fail!");
            }

        } else {
            EvLog.e("error:" + resultPacket.mErrorMsg);
            StatisticLog.onBindEvent(false, "error:" + resultPacket.mErrorMsg);
        }

        return externalIProxyInfo;
    }

    public interface IInitOperationListener {
        void onResult(boolean bRet);
    }

    /**
     * Offline or single-box systems run MSTB initialization with the application context and the
     * box IP; all other systems run online initialization. Either way the outcome reaches the
     * listener only through the adapter callbacks below.
     */
    public static void InitOperation(IInitOperationListener listener) {
        if (EvAppState.getInstance().getStbState().isOfflineOrSingleStbSystemType()) {
            MSTBOperationManager.MSTBInitParam param = new MSTBOperationManager.MSTBInitParam();
            param.appContext = EvResourceManager.getContext().getApplicationContext();
            param.stbIP = EvAppState.getInstance().getStbState().getSTBIP();
            EvLog.v("to init mstb operation");
            MSTBOperationManager.getInstance().initMSTBOperation(param, getOnMSTBInitResultListener(listener));
        } else {
            OnlineInitOperation.initOnlineOperation(getOnInitOnlineResultListener(listener));
        }
    }

    private static MSTBOperationManager.OnMSTBInitResultListener getOnMSTBInitResultListener(final IInitOperationListener listener) {
        MSTBOperationManager.OnMSTBInitResultListener listener1 = new MSTBOperationManager.OnMSTBInitResultListener() {
            @Override
            public void onMSTBInitResult(boolean bSuccess) {
                if (listener != null) {
                    // Success requires both a successful MSTB init and an MSTB room state of 0; a
                    // successful init with any other room state is reported as false.
                    listener.onResult(bSuccess && MSTBState.getInstance().getRoomState() == 0);
                }
            }
        };
        return listener1;
    }

    private static OnlineInitOperation.OnInitOnlineResultListener getOnInitOnlineResultListener(final IInitOperationListener listener) {
        OnlineInitOperation.OnInitOnlineResultListener listener1 = new OnlineInitOperation.OnInitOnlineResultListener() {
            @Override
            public void onInitResult(boolean bSuccess) {
                // The online result is forwarded to the listener unchanged.
                EvLog.i("test", "init result : " + bSuccess);
                if (listener != null) {
                    listener.onResult(bSuccess);
                }
            }
        };
        return listener1;
    }
}
