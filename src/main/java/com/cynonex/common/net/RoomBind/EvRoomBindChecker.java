/*
 * Checks whether the phone can bind to a set-top box room and prepares the matching operation
 * layer. The public entry points read the box's network type from EvAppState and dispatch on it.
 * TCP checks send message E406 on a background task and report later through the listener; the
 * external TCP check first sends D400 to fetch the external gateway address. The UDP internal
 * check answers synchronously from state already held. On success the reply's body attributes are
 * copied into the shared StbState as room identity, server addresses and feature flags. The latest
 * TCP task and its listener sit in static fields so cancelBind can stop it and report -1, while
 * InitOperation separately starts the set-top-box or online operation layer.
 */
package com.cynonex.common.net.RoomBind;

import android.content.Context;
import android.util.Base64;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.Operation.InitOperation.MSTBOperationManager;
import com.cynonex.common.Operation.InitOperation.OnlineInitOperation;
import com.cynonex.common.UserTrack.UserTrackManager;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.mstb.net.TSState;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.SecretUtils;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;

/**
 * 房间绑定检测工具类
 */
public class EvRoomBindChecker {

    private static final String TAG = "RoomBindChecker";

    /**
     * Fallback limit stored in StbState when the reply has no mp3maxsize attribute or its value
     * does not parse as a long.
     */
    private static final long DEFAULT_MP3_MAX_SIZE = 15728640L;

    /**
     * Most recent TCP check task. Each new TCP check overwrites this reference without cancelling
     * the earlier task, so cancelBind can only reach the latest one.
     */
    private static AsyncTaskCompat<Object, Object, Object> mAsyncTask = null;
    /**
     * Listener of the running TCP check, kept so cancelBind can deliver -1. The entry points clear
     * it first and only the TCP paths set it again, so after a UDP check it stays null.
     */
    private static IBindCheckListener mBindCheckListener = null;

    /**
     * Receives a bind result: 0 means bound, -1 covers timeouts, failures and cancellation, and
     * the internal TCP check can also pass on the server's own nonzero error code.
     */
    public interface IBindCheckListener {
        void onCheck(int result);
    }

    /**
     * Receives whether InitOperation finished successfully.
     */
    public interface IInitOperationListener {
        void onResult(boolean result);
    }

    /**
     * 内网房间绑定check，结果通过listener回调
     */
    public static int CheckRoomBind_Int(IBindCheckListener listener, Object exMsg,
            Context context) {
        // 根据连接方式调用不同的方法（0：TCP，1：UDP）
        int iStbNetType = EvAppState.getInstance().getStbState().getStbNetType();
        // Returns -1 right after starting the TCP check, whose result only reaches the listener;
        // the UDP check calls the listener before returning. Any other network type returns -1 and
        // the listener is never called.
        mBindCheckListener = null;
        if (iStbNetType == StbMsgConst.StbNetType_TCP) {
            return checkRoomBind_Tcp_Int(listener, exMsg, context);
        } else if (iStbNetType == StbMsgConst.StbNetType_UDP) {
            return checkRoomBind_Udp_Int(listener, exMsg);
        } else {
            return -1;
        }
    }

    /**
     * 外网房间绑定check，结果通过listener回调
     */
    public static boolean CheckRoomBind_Ext(IBindCheckListener listener, Object exMsg) {
        // 根据连接方式调用不同的方法（0：TCP，1：UDP）
        int iStbNetType = EvAppState.getInstance().getStbState().getStbNetType();
        // Same dispatch for the external check, but every branch returns false at once, so the
        // boolean carries no result and callers must rely on the listener. The UDP branch never
        // calls the listener.
        mBindCheckListener = null;
        if (iStbNetType == StbMsgConst.StbNetType_TCP) {
            return checkRoomBind_Tcp_Ext(listener, exMsg);
        } else if (iStbNetType == StbMsgConst.StbNetType_UDP) {
            return checkRoomBind_Udp_Ext(listener, exMsg);
        } else {
            return false;
        }
    }

    /**
     * TCP方式异步验证内网绑定房间
     */
    private static int checkRoomBind_Tcp_Int(IBindCheckListener listener, Object exMsg,
            Context context) {
        // The room IP is read once on the calling thread and is used only for user tracking when
        // the bind fails.
        final String roomIp = EvAppState.getInstance().getStbState().getSTBIP();
        // Stored before the task starts so a later cancelBind call can notify this same listener.
        mBindCheckListener = listener;
        mAsyncTask = new AsyncTaskCompat<Object, Object, Object>() {
            // Result handed to the listener. It stays -1 unless a branch below sets it; for
            // example, a successful reply without proxyserverinternalip leaves -1.
            private int ret = -1;
            // Cleared by onCancelled so onPostExecute does not report a second result after
            // cancelBind has already sent -1.
            private boolean isActive = true;

            @Override
            protected Object doInBackground(Object... params) {
                RequestParam param = new RequestParam();
                param.exMsg = exMsg;
                param.mMsgID = "E406";
                // The resend count comes from EvNetworkConst. requestDataSync returns the packet
                // directly, so this background thread waits for the reply or failure.
                param.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;

                // request
                ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
                // A null packet and error code -1 are both treated as timeouts with result -1, and
                // on this internal path neither one uploads user tracking.
                if (resultPacket == null) {
                    // 网络超时
                    EvLog.w("网络超时");
                    ret = -1;
                    return null;
                } else if (resultPacket.mErrorCode == 0) {
                    // 验证成功，获得内网IP
                    String strIP = resultPacket.mXmlInfo.getBodyAttribute("proxyserverinternalip");
                    // dbserverip may be absent. Only an offline-standalone box then falls back to
                    // its own IP as DB server; otherwise the null value is stored below.
                    String strDBServer = resultPacket.mXmlInfo.getBodyAttribute("dbserverip");
                    if (strDBServer == null) {
                        if (EvAppState.getInstance().getStbState().isOfflineStandalone()) {
                            // 以内网IP为db IP
                            strDBServer = EvAppState.getInstance().getStbState().getSTBIP();
                        }
                    }
                    // M1 房间名
                    String strRoomName = "";
                    strRoomName = resultPacket.mXmlInfo.getBodyAttribute("roomname");
                    // 房间ID
                    String strRoomID = "";
                    strRoomID = resultPacket.mXmlInfo.getBodyAttribute("roomid");
                    // 点播游戏列表
                    String strGameList = "";
                    strGameList = resultPacket.mXmlInfo.getBodyAttribute("game");
                    // 是否支持表情
                    String emojiString = "";
                    // Each capability attribute below follows the same rule: only the exact string
                    // "0" turns the flag on. Any other value or a missing attribute leaves it
                    // false, so emoji="1" gives false.
                    boolean bEmojiSupported = false;
                    emojiString = resultPacket.mXmlInfo.getBodyAttribute("emoji");
                    if (emojiString != null) {
                        if ("0".equals(emojiString)) {
                            bEmojiSupported = true;
                        }
                    }
                    // 是否支持发送图片
                    String uploadPicString = "";
                    boolean bUploadPicSupported = false;
                    uploadPicString = resultPacket.mXmlInfo.getBodyAttribute("uploadfile");
                    if (uploadPicString != null) {
                        if ("0".equals(uploadPicString)) {
                            bUploadPicSupported = true;
                        }
                    }
                    // 是否支持达人榜
                    String darenbangString = "";
                    boolean bDarenbangSupported = false;
                    darenbangString = resultPacket.mXmlInfo.getBodyAttribute("darenbang");
                    if (darenbangString != null) {
                        if ("0".equals(darenbangString)) {
                            bDarenbangSupported = true;
                        }
                    }
                    // 版本号
                    String strVersion = "0";
                    // version has no fallback: the "0" start value is replaced by whatever
                    // getBodyAttribute returns.
                    strVersion = resultPacket.mXmlInfo.getBodyAttribute("version");
                    // 点歌session
                    byte[] session = null;
                    String strSesssion = resultPacket.mXmlInfo.getBodyAttribute("session");
                    if (strSesssion != null && !strSesssion.isEmpty()) {
                        // The session text is Base64-decoded with default flags and then passed to
                        // SecretUtils.ees3DecodeECB. A missing or empty attribute keeps session
                        // null, and that null is still stored below, replacing any earlier
                        // session.
                        byte[] seesionTemp = Base64.decode(strSesssion, 0);
                        session = SecretUtils.ees3DecodeECB(seesionTemp);
                    }
                    // 是否支持点播去重tag
                    boolean bSelectedUniqueSupported = false;
                    String selectedUniqueString = resultPacket.mXmlInfo
                            .getBodyAttribute("selectedunique");
                    // EvStringUtil.isEmpty here and in the later flags filters out empty values.
                    // The outcome matches the plain null checks above, because only "0" counts.
                    if (!EvStringUtil.isEmpty(selectedUniqueString)) {
                        if ("0".equals(selectedUniqueString)) {
                            bSelectedUniqueSupported = true;
                        }
                    }
                    // 是否支持“2_my select”协议
                    boolean bMySelectSupported = false;
                    String mySelectString = resultPacket.mXmlInfo.getBodyAttribute("myselect");
                    if (!EvStringUtil.isEmpty(mySelectString)) {
                        if ("0".equals(mySelectString)) {
                            bMySelectSupported = true;
                        }
                    }
                    // 是否支持“自动同步机顶盒数据库”功能
                    boolean bSyncSupported = false;
                    String syncString = resultPacket.mXmlInfo.getBodyAttribute("sync");
                    if (!EvStringUtil.isEmpty(syncString)) {
                        if ("0".equals(syncString)) {
                            bSyncSupported = true;
                        }
                    }
                    // 是否支持“演唱记录”功能
                    boolean bRecordListSupported = false;
                    String recordstring = resultPacket.mXmlInfo.getBodyAttribute("recordlist");
                    if (!EvStringUtil.isEmpty(recordstring)) {
                        if ("0".equals(recordstring)) {
                            bRecordListSupported = true;
                        }
                    }
                    // 是否支持“使用机顶盒全曲库每首歌曲对应的MP3”功能
                    boolean bFullSongDBSupported = false;
                    String fullSongDBString = resultPacket.mXmlInfo
                            .getBodyAttribute("supportfullsongdb");
                    if (!EvStringUtil.isEmpty(fullSongDBString)) {
                        if ("0".equals(fullSongDBString)) {
                            bFullSongDBSupported = true;
                        }
                    }
                    // 是否支持全曲库mp3
                    boolean bFullDbMp3Supported = false;
                    String fulldbmp3 = resultPacket.mXmlInfo.getBodyAttribute("fulldbmp3");
                    if (!EvStringUtil.isEmpty(fulldbmp3)) {
                        if ("0".equals(fulldbmp3)) {
                            bFullDbMp3Supported = true;
                        }
                    }
                    // mp3大小限制
                    long mp3MaxSize = DEFAULT_MP3_MAX_SIZE;
                    String mp3maxsize = resultPacket.mXmlInfo.getBodyAttribute("mp3maxsize");
                    if (!EvStringUtil.isEmpty(mp3maxsize)) {
                        try {
                            // The value is parsed as given, so mp3maxsize="20000000" stores
                            // 20000000. Text such as "abc" or "1.5" throws and restores the
                            // default. There is no range check, so a negative number is stored
                            // too.
                            mp3MaxSize = Long.valueOf(mp3maxsize);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mp3MaxSize = DEFAULT_MP3_MAX_SIZE;
                        }
                    }
                    // 是否支持“魔法表情”功能
                    boolean bMagicFaceSupported = false;
                    String magicString = resultPacket.mXmlInfo.getBodyAttribute("magic");
                    if (!EvStringUtil.isEmpty(magicString)) {
                        if ("0".equals(magicString)) {
                            bMagicFaceSupported = true;
                        }
                    }

                    // 是否支持手机点播控制灯光
                    boolean bLtctrl = false;
                    String ltctrlString = resultPacket.mXmlInfo.getBodyAttribute("ltctrl");
                    if (!EvStringUtil.isEmpty(ltctrlString)) {
                        if ("0".equals(ltctrlString)) {
                            bLtctrl = true;
                        }
                    }

                    // Parsed values are written to shared state only when proxyserverinternalip is
                    // present. Without it nothing is stored, and the listener gets -1 even though
                    // the server answered 0.
                    if (strIP != null) {
                        EvLog.i(TAG, "internal ip = " + strIP);
                        // The internal gateway IP is kept on EvAppState itself, while every other
                        // value goes to its StbState.
                        EvAppState.getInstance().setGWInternalIP(strIP);
                        EvAppState.getInstance().getStbState().setStbDBServer(strDBServer);
                        EvAppState.getInstance().getStbState().setRoomName(strRoomName);
                        EvAppState.getInstance().getStbState().setRoomId(strRoomID);
                        EvAppState.getInstance().getStbState().setGameList(strGameList);
                        EvAppState.getInstance().getStbState().setEmojiSupported(bEmojiSupported);
                        EvAppState.getInstance().getStbState()
                                .setUploadPicSupported(bUploadPicSupported);
                        EvAppState.getInstance().getStbState()
                                .setDarenbangSupported(bDarenbangSupported);
                        EvAppState.getInstance().getStbState().setVersion(strVersion);
                        EvAppState.getInstance().getStbState().setSession(session);
                        EvAppState.getInstance().getStbState()
                                .setSelectedUniqueSupported(bSelectedUniqueSupported);
                        // 设置是否支持“2_my select”协议
                        EvAppState.getInstance().getStbState().setMySelectSupported(bMySelectSupported);
                        // 设置是否支持“自动同步机顶盒数据库”功能
                        EvAppState.getInstance().getStbState().setSyncDataSupported(bSyncSupported);
                        // 设置是否支持“演唱记录”功能
                        EvAppState.getInstance().getStbState()
                                .setRecordListSupported(bRecordListSupported);
                        // 设置是否支持“使用机顶盒全曲库每首歌曲对应的MP3”功能
                        EvAppState.getInstance().getStbState()
                                .setFullSongDBSupported(bFullSongDBSupported);
                        // mp3大小限制
                        EvAppState.getInstance().getStbState().setmMp3MaxSize(mp3MaxSize);
                        // 是否支持全曲库mp3
                        EvAppState.getInstance().getStbState().setFullDBMp3Supported(bFullDbMp3Supported);
                        // 设置是否支持“魔法表情”功能
                        EvAppState.getInstance().getStbState()
                                .setMagicFaceSupported(bMagicFaceSupported);
                        // 设置是否支持手机点播控制灯光
                        EvAppState.getInstance()
                        .getStbState()
                        .setLtCtrl(bLtctrl);
                        // This equals 0, because this branch only runs for error code 0.
                        ret = resultPacket.mErrorCode;
                    }
                } else if (resultPacket.mErrorCode == -1) {
                    // 网络超时
                    EvLog.w("网络超时");
                    ret = -1;
                    return null;
                } else {
                    // Other codes pass through unchanged as the result, so the listener can see
                    // values other than 0 and -1 from this path.
                    EvLog.w("error:" + resultPacket.mErrorMsg + ",errcode="
                            + resultPacket.mErrorCode);
                    // Only error code 199 shows the server's message as a toast, and only when a
                    // context was supplied.
                    if (resultPacket.mErrorCode == 199) {
                        if (context != null) {
                            EvToast.show(context, resultPacket.mErrorMsg, EvToast.LENGTH_SHORT);
                        }
                    }
                    // 用户跟踪
                    UserTrackManager.uploadUserTrackOnStbBindResult(1, resultPacket.mErrorMsg,
                            roomIp);
                    ret = resultPacket.mErrorCode;
                    return null;
                }
                // onPostExecute ignores this return value; the outcome travels in ret.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                EvLog.i(TAG, "onPostExecute isActive=" + isActive);
                // Runs after doInBackground completes. The listener is called only if the task was
                // not cancelled and a listener was given.
                if (isActive && listener != null)
                    listener.onCheck(ret);
                super.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                // Marks the task inactive so a late onPostExecute stays silent.
                isActive = false;
                EvLog.i(TAG, "cancel task");
                super.onCancelled();
            }

        };
        // Starts the task and returns at once, so the -1 below is not the check result.
        mAsyncTask.executeParallely();
        return -1;
    }

    /**
     * TCP方式异步验证外网绑定房间
     */
    private static boolean checkRoomBind_Tcp_Ext(IBindCheckListener listener, Object exMsg) {
        final String roomIp = EvAppState.getInstance().getStbState().getSTBIP();
        mBindCheckListener = listener;
        mAsyncTask = new AsyncTaskCompat<Object, Object, Object>() {
            private int ret = -1;
            private boolean isActive = true;

            @Override
            protected Object doInBackground(Object... params) {
                // External binding first needs D400 to succeed and store the external gateway IP.
                // On failure ret is still -1, so the listener receives -1 and E406 is never sent.
                if (!checkExternalIP(exMsg))
                    return false;

                RequestParam param = new RequestParam();
                param.exMsg = exMsg;
                param.mMsgID = "E406";
                param.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;


                // request
                ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
                if (resultPacket == null) {
                    // 网络超时
                    EvLog.w("网络超时");
                    // Unlike the internal path, timeouts here are recorded in user tracking with
                    // type 4 before returning -1.
                    UserTrackManager.uploadUserTrackOnStbBindResult(4, "网关连接失败", roomIp);
                    ret = -1;
                    return null;
                } else if (resultPacket.mErrorCode == 0) {
                    // 绑定成功
                    ret = 0;

                    // M1 房间名
                    String strRoomname = "";
                    // ret is already 0 for a successful reply. Unlike the internal path, no
                    // attribute is required, so every value below is stored whatever the reply
                    // contains. The internal IP, DB server, version and session are not touched
                    // here.
                    strRoomname = resultPacket.mXmlInfo.getBodyAttribute("roomname");
                    // 房间ID
                    String strRoomid = "";
                    strRoomid = resultPacket.mXmlInfo.getBodyAttribute("roomid");
                    // 点播游戏列表
                    String strGame = "";
                    strGame = resultPacket.mXmlInfo.getBodyAttribute("game");
                    // 是否支持表情
                    String emojiString = "";
                    boolean bEmojiSupported = false;
                    emojiString = resultPacket.mXmlInfo.getBodyAttribute("emoji");
                    if (emojiString != null) {
                        if ("0".equals(emojiString)) {
                            bEmojiSupported = true;
                        }
                    }
                    // 是否支持发送图片
                    String uploadPicString = "";
                    boolean bUploadPicSupported = false;
                    uploadPicString = resultPacket.mXmlInfo.getBodyAttribute("uploadfile");
                    if (uploadPicString != null) {
                        if ("0".equals(uploadPicString)) {
                            bUploadPicSupported = true;
                        }
                    }
                    // 是否支持达人榜
                    String darenbangString = "";
                    boolean bDarenbangSupported = false;
                    darenbangString = resultPacket.mXmlInfo.getBodyAttribute("darenbang");
                    if (darenbangString != null) {
                        if ("0".equals(darenbangString)) {
                            bDarenbangSupported = true;
                        }
                    }
                    // 是否支持点播去重tag
                    boolean bSelectedUniqueSupported = false;
                    String selectedUniqueString = resultPacket.mXmlInfo
                            .getBodyAttribute("selectedunique");
                    if (!EvStringUtil.isEmpty(selectedUniqueString)) {
                        if ("0".equals(selectedUniqueString)) {
                            bSelectedUniqueSupported = true;
                        }
                    }
                    // 是否支持“2_my select”协议
                    boolean bMySelectSupported = false;
                    String mySelectString = resultPacket.mXmlInfo.getBodyAttribute("myselect");
                    if (!EvStringUtil.isEmpty(mySelectString)) {
                        if ("0".equals(mySelectString)) {
                            bMySelectSupported = true;
                        }
                    }
                    // 是否支持“自动同步机顶盒数据库”功能
                    boolean bSyncSupported = false;
                    String syncString = resultPacket.mXmlInfo.getBodyAttribute("sync");
                    if (!EvStringUtil.isEmpty(syncString)) {
                        if ("0".equals(syncString)) {
                            bSyncSupported = true;
                        }
                    }
                    // 是否支持“演唱记录”功能
                    boolean bRecordListSupported = false;
                    String recordstring = resultPacket.mXmlInfo.getBodyAttribute("recordlist");
                    if (!EvStringUtil.isEmpty(recordstring)) {
                        if ("0".equals(recordstring)) {
                            bRecordListSupported = true;
                        }
                    }
                    // 是否支持“使用机顶盒全曲库每首歌曲对应的MP3”功能
                    boolean bFullSongDBSupported = false;
                    String fullSongDBString = resultPacket.mXmlInfo
                            .getBodyAttribute("supportfullsongdb");
                    if (!EvStringUtil.isEmpty(fullSongDBString)) {
                        if ("0".equals(fullSongDBString)) {
                            bFullSongDBSupported = true;
                        }
                    }
                    // mp3大小限制
                    long mp3MaxSize = DEFAULT_MP3_MAX_SIZE;
                    String mp3maxsize = resultPacket.mXmlInfo.getBodyAttribute("mp3maxsize");
                    if (!EvStringUtil.isEmpty(mp3maxsize)) {
                        try {
                            mp3MaxSize = Long.valueOf(mp3maxsize);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mp3MaxSize = DEFAULT_MP3_MAX_SIZE;
                        }
                    }
                    // 是否支持全曲库mp3
                    boolean bFullDbMp3Supported = false;
                    // fulldbmp3 follows the same rule as the other flags: only "0" enables it.
                    String fullDBMp3String = resultPacket.mXmlInfo.getBodyAttribute("fulldbmp3");
                    EvLog.w("addlin", "EvRoom2:>tmp:" + fullDBMp3String);
                    if (!EvStringUtil.isEmpty(fullDBMp3String)) {
                        if ("0".equals(fullDBMp3String)) {
                            bFullDbMp3Supported = true;
                        }
                    }
                    // 是否支持“魔法表情”功能
                    boolean bMagicFaceSupported = false;
                    String magicString = resultPacket.mXmlInfo.getBodyAttribute("magic");
                    if (!EvStringUtil.isEmpty(magicString)) {
                        if ("0".equals(magicString)) {
                            bMagicFaceSupported = true;
                        }
                    }
                    // 是否支持手机点播控制灯光
                    boolean bLtctrl = false;
                    String ltctrlString = resultPacket.mXmlInfo.getBodyAttribute("ltctrl");
                    if (!EvStringUtil.isEmpty(ltctrlString)) {
                        if ("0".equals(ltctrlString)) {
                            bLtctrl = true;
                        }
                    }

                    // Stores the same capability set as the internal check, but without the
                    // internal-IP gate.
                    EvAppState.getInstance().getStbState().setRoomName(strRoomname);
                    EvAppState.getInstance().getStbState().setRoomId(strRoomid);
                    EvAppState.getInstance().getStbState().setGameList(strGame);
                    EvAppState.getInstance().getStbState().setEmojiSupported(bEmojiSupported);
                    EvAppState.getInstance().getStbState().setUploadPicSupported(bUploadPicSupported);
                    EvAppState.getInstance().getStbState().setDarenbangSupported(bDarenbangSupported);
                    EvAppState.getInstance().getStbState().setSelectedUniqueSupported(bSelectedUniqueSupported);
                    // 设置是否支持“2_my select”协议
                    EvAppState.getInstance().getStbState().setMySelectSupported(bMySelectSupported);
                    // 设置是否支持“自动同步机顶盒数据库”功能
                    EvAppState.getInstance().getStbState().setSyncDataSupported(bSyncSupported);
                    // 设置是否支持“演唱记录”功能
                    EvAppState.getInstance().getStbState().setRecordListSupported(bRecordListSupported);
                    // 设置是否支持“使用机顶盒全曲库每首歌曲对应的MP3”功能
                    EvAppState.getInstance().getStbState().setFullSongDBSupported(bFullSongDBSupported);
                    // mp3大小限制
                    EvAppState.getInstance().getStbState().setmMp3MaxSize(mp3MaxSize);
                    // 设置是否全曲库支持mp3
                    EvAppState.getInstance().getStbState().setFullDBMp3Supported(bFullDbMp3Supported);
                    // 设置是否支持“魔法表情”功能
                    EvAppState.getInstance().getStbState()
                            .setMagicFaceSupported(bMagicFaceSupported);
                    // 设置是否支持手机点播控制灯光
                    EvAppState.getInstance()
                              .getStbState()
                              .setLtCtrl(bLtctrl);
                } else if (resultPacket.mErrorCode == -1) {
                    // 网络超时
                    UserTrackManager.uploadUserTrackOnStbBindResult(4, "网关连接失败", roomIp);

                    ret = -1;
                    return null;
                } else {
                    // Any other error is reported as -1, so the server's code is not passed on as
                    // it is in the internal check. It is tracked as type 3.
                    EvLog.w("error:" + resultPacket.mErrorMsg);
                    // 用户跟踪
                    UserTrackManager.uploadUserTrackOnStbBindResult(3, resultPacket.mErrorMsg,
                            roomIp);
                    ret = -1;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                EvLog.i(TAG, "onPostExecute isActive=" + isActive);
                // Same guard as the internal task: a cancelled task does not call the listener a
                // second time.
                if (isActive && listener != null)
                    listener.onCheck(ret);
                super.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                isActive = false;
                EvLog.i(TAG, "cancel task");
                super.onCancelled();
            }
        };
        // The boolean returned here is always false; the outcome only reaches the listener.
        mAsyncTask.executeParallely();
        return false;
    }

    /**
     * UDP方式验证内网绑定房间
     */
    private static int checkRoomBind_Udp_Int(IBindCheckListener listener, Object exMsg) {
        // No task is started here: the result comes from state already held, and the listener is
        // called before returning.
        int sysType = EvAppState.getInstance().getStbState().getStbSystemType();
        int ret = -1;
        // For standalone systems the box's own IP becomes the DB server and the listener gets 0,
        // but the return value stays -1. Only the offline branch with a known server returns 0.
        if (sysType == StbMsgConst.StbSystemType_OfflineStandalone || sysType == StbMsgConst.StbSystemType_OnlineStandalone) {
            /** 以机顶盒IP作为数据库服务器 */
            EvAppState.getInstance().getStbState()
                    .setStbDBServer(EvAppState.getInstance().getStbState().getSTBIP());

            if (listener != null)
                listener.onCheck(0);
        } else if (sysType == StbMsgConst.StbSystemType_Offline) {
            // For an offline system the DB server comes from TSState's current server, and null
            // means the listener gets -1. A system type not listed here calls no listener and
            // returns -1.
            String sServer = TSState.getInstance().getCurrentServer();
            if (sServer == null) {
                if (listener != null)
                    listener.onCheck(-1);
            } else {
                EvAppState.getInstance().getStbState().setStbDBServer(sServer);
                if (listener != null)
                    listener.onCheck(0);
                ret = 0;
            }

        }
        return ret;
    }

    /**
     * UDP方式验证外网绑定房间
     */
    private static boolean checkRoomBind_Udp_Ext(IBindCheckListener listener, Object exMsg) {
        // do nothing
        return false;
    }

    /**
     * 检测外网IP
     */
    private static boolean checkExternalIP(Object exMsg) {
        // Runs on the external TCP task's background thread and waits on D400, which carries the
        // company code. It returns true only when the reply has error code 0 and includes
        // proxyserverexternalip. Each failure is uploaded to user tracking: type 4 for timeouts
        // and type 2 otherwise.
        boolean ret = false;
        final String roomIp = EvAppState.getInstance().getStbState().getSTBIP();

        RequestParam param = new RequestParam();
        param.exMsg = exMsg;
        param.mMsgID = "D400";
        param.mRequestMap.put("companycode", EvAppState.getInstance().getStbState().getCompanyCode());
        param.mResendTims = EvNetworkConst.ROOM_BIND_RESEND_TIMES;

        // request
        ResultPacket resultPacket = DataProxy.getInstance().requestDataSync(param);
        if (resultPacket == null) {
            // 网络超时
            EvLog.w("网络超时");
            UserTrackManager.uploadUserTrackOnStbBindResult(4, "数据中心连接失败", roomIp);
            return false;
        }

        if (resultPacket.mErrorCode == 0) {
            // 验证成功，获得外网IP
            String strIP = resultPacket.mXmlInfo.getBodyAttribute("proxyserverexternalip");
            String strCenterSendFlag = resultPacket.mXmlInfo.getBodyAttribute("centersendflag");

            // 通过数据中心转发到外网的开关
            // centersendflag=1 表示需要通过数据中心转发到外网
            String strUploadFile = resultPacket.mXmlInfo.getBodyAttribute("uploadfile");
            // Without an external IP neither routing flag is updated, so values from an earlier
            // check remain.
            if (strIP != null) {
                EvLog.v("externalIP ip = " + strIP);
                EvAppState.getInstance().setGWExternalIP(strIP);

                // This convention is the reverse of E406: only "1" enables the flag. Anything
                // else, including a missing attribute, sets it to false.
                if (EvStringUtil.isEqual("1", strCenterSendFlag, false)) {
                    EvAppState.getInstance().getStbState().setTransmitByDCFlag(true);// 需要通过数据中心转发到外网
                } else {
                    EvAppState.getInstance().getStbState().setTransmitByDCFlag(false);
                }
                // The uploadfile attribute from D400 sets upload-to-data-center support. It is
                // separate from the E406 uploadfile flag, which is stored as UploadPicSupported.
                if (EvStringUtil.isEqual("1", strUploadFile, false)) {
                    EvAppState.getInstance().getStbState().setSupportUploadFileToDC(true);
                } else {
                    EvAppState.getInstance().getStbState().setSupportUploadFileToDC(false);
                }
                ret = true;
            } else {
                UserTrackManager.uploadUserTrackOnStbBindResult(2, "外网网关IP获取失败", roomIp);
                ret = false;
            }
        } else if (resultPacket.mErrorCode == -1) {
            // 网络超时
            EvLog.w("网络超时");
            UserTrackManager.uploadUserTrackOnStbBindResult(4, "数据中心连接失败", roomIp);
            ret = false;
        } else {
            EvLog.e("error:" + resultPacket.mErrorMsg);
            // 用户跟踪
            UserTrackManager.uploadUserTrackOnStbBindResult(2, resultPacket.mErrorMsg, roomIp);
            ret = false;
        }

        return ret;
    }

    public static void cancelBind() {
        // Does nothing unless the latest task is still running, so a finished check or a UDP check
        // gets no extra callback.
        if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTaskCompat.Status.RUNNING) {
            return;
        }
        // Cancels with interruption allowed, then reports -1 directly. onCancelled clears isActive
        // so the task itself does not report again.
        mAsyncTask.cancel(true);
        if (mBindCheckListener != null) {
            mBindCheckListener.onCheck(-1);
        }
    }

    /**
     * Picks the operation layer from the same network type as the bind check. Anything other than
     * TCP, including UDP, goes to MSTBOperationManager with the app context and box IP, while TCP
     * uses OnlineInitOperation. The listener is wrapped so that both paths report one boolean.
     */
    public static void InitOperation(IInitOperationListener listener) {
        if (!EvAppState.getInstance().getStbState().isStbNetType_TCP()) {
            // 机顶盒
            MSTBOperationManager.MSTBInitParam param = new MSTBOperationManager.MSTBInitParam();
            param.appContext = EvAppContext.getAppContext();
            param.stbIP = EvAppState.getInstance().getStbState().getSTBIP();
            EvLog.v("to init mstb operation");
            MSTBOperationManager.getInstance().initMSTBOperation(param,
                    getOnMSTBInitResultListener(listener));
        } else {
            // 直连服务器
            OnlineInitOperation.initOnlineOperation(getOnInitOnlineResultListener(listener));
        }
    }

    private static MSTBOperationManager.OnMSTBInitResultListener getOnMSTBInitResultListener(
            final IInitOperationListener listener) {
        // Success needs both a successful MSTB init and MSTBState room state 0. For example,
        // bSuccess true with room state 1 reports false.
        final MSTBOperationManager.OnMSTBInitResultListener mOnMSTBInitResultListener = new MSTBOperationManager.OnMSTBInitResultListener() {

            @Override
            public void onMSTBInitResult(boolean bSuccess) {
                if (listener != null) {
                    EvLog.i(TAG,
                            "listener.onResult:"
                                    + (bSuccess && (MSTBState.getInstance().getRoomState() == 0)));
                    listener.onResult(bSuccess && (MSTBState.getInstance().getRoomState() == 0));
                }
            }

        };
        return mOnMSTBInitResultListener;
    }

    private static OnlineInitOperation.OnInitOnlineResultListener getOnInitOnlineResultListener(
            final IInitOperationListener listener) {
        // Passes the online init result through unchanged, but only when a listener was given.
        final OnlineInitOperation.OnInitOnlineResultListener mOnInitOnlineResultListener = new OnlineInitOperation.OnInitOnlineResultListener() {

            @Override
            public void onInitResult(boolean bSuccess) {
                EvLog.i("test", "init result : " + bSuccess);
                if (listener != null) {
                    listener.onResult(bSuccess);
                }
            }

        };
        return mOnInitOnlineResultListener;
    }

}
