/*
 * Runs the UDP side of the app as a bound Android service. initInstance stores the STB IP, context
 * and result listener in static fields and binds, and the connection callback then keeps the bound
 * instance for getInstance. On creation the service starts a data thread and three receive threads
 * that share one receive queue and one send/receive sync object. It then sends the hot-move and
 * master registration packets through the send thread. Received events and the registration result
 * come back through two INetEventListener instances, which turn them into broadcasts, state
 * changes in MSTBState, or a call to the init listener.
 */
package com.cynonex.common.mstb.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.mstb.net.NetUtils;
import com.cynonex.common.mstb.net.TSState;
import com.cynonex.common.mstb.net.db.PackageQueue;
import com.cynonex.common.mstb.net.protocol.HotMoveDataParser;
import com.cynonex.common.mstb.net.protocol.HotMoveRequestPackage;
import com.cynonex.common.mstb.net.protocol.IProtocol;
import com.cynonex.common.mstb.net.protocol.MSTBDataParser;
import com.cynonex.common.mstb.net.protocol.MSTBProtocolDef;
import com.cynonex.common.mstb.net.protocol.MSTBRequestPackage;
import com.cynonex.common.mstb.net.protocol.UDPPacket;
import com.cynonex.common.mstb.net.udp.UDPDataThread;
import com.cynonex.common.mstb.net.udp.UDPRecvThread;
import com.cynonex.common.mstb.net.udp.UDPSendThread;
import com.cynonex.common.mstb.net.udp.UDPSync;

/**
 * UDP通信基本服务类
 * 
 * 
 * 负责数据包的发送与接收
 * 
 */
public class UDPService extends Service {
    // 接收队列大小
    private final static int RECV_QUEUE_SIZE = 50;
    // 条件队列大小
    private static final int CONDITION_QUEUE_SIZE = 1;

    /**
     * Set when the bind completes and cleared on disconnect or in destroyInstance; it is static so
     * getInstance can hand the bound service to any caller.
     */
    private static UDPService mUDPService = null;
    /**
     * Stored by initInstance before binding, because getWifiIP and destroyInstance use this
     * context.
     */
    private static Context _context = null;
    /**
     * Read by onCreate when it calls initCommu, so it must be set before the bind creates the
     * service.
     */
    private static String _stbIP = null;

    public interface OnSTBInitResultListener {
        public void onSTBInitResult(boolean bResultSuccess);
    }

    /**
     * Receives the registration outcome from mMstbRegisterListener; cleared by destroyInstance so
     * no later result reaches it.
     */
    private static OnSTBInitResultListener _onStbInitResultListener = null;

    /**
     * Bridges the asynchronous bind to the static mUDPService field; its callbacks set and clear
     * the field.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // getService also broadcasts the start action, so receivers are told each time a
            // binding is handed over.
            mUDPService = ((LocalBinder) service).getService();
            EvLog.v(String.valueOf(mUDPService));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mUDPService = null;
        }
    };

    /**
     * Returns null until onServiceConnected has run, because bindService completes asynchronously,
     * and null again after a disconnect or destroyInstance.
     */
    public static UDPService getInstance() {
        return mUDPService;
    }
    
    public static void initInstance(Context context, String stbIP) {
        initInstance(context,stbIP,null);
    }

    /**
     * 初始化单实例
     * 
     * @param context
     * @param stbIP
     */
    public static void initInstance(Context context, String stbIP, OnSTBInitResultListener onStbInitResultListener) {

        _stbIP = stbIP;
        _context = context;
        _onStbInitResultListener = onStbInitResultListener;
        // The intent names an action but is pinned to this app's package. BIND_AUTO_CREATE creates
        // the service if needed, which runs onCreate and registration with the IP stored above.
        context.bindService(new Intent("com.cynonex.MobileKTV.UDPService").setPackage(context.getPackageName()), mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * 释放单实例
     */
    public static void destroyInstance() {

        // Unbinds only once a connection has been delivered; the init listener is cleared in every
        // case.
        if (null != mUDPService) {
            _context.unbindService(mConnection);
            mUDPService = null;

        }
        _onStbInitResultListener = null;
    }

    /**
     * 查询STB是否已连接
     * 
     * @return 是否已连接
     */
    public static boolean isSTBConnected() {
        // State 1 is what mMstbRegisterListener records for a successful join. registerMSTB sets 0
        // while waiting and a failed join sets 2, and both count as not connected.
        if (MSTBState.getInstance().getMstbState() == 1)
            return true;
        return false;
    }

    /**
     * 查询手机Wifi IP
     * 
     * @return 手机IP
     */
    public static String getWifiIP() {
        // 获取wifi服务
        WifiManager wifiManager = (WifiManager) _context.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress gives 0 when no address is assigned, for example with Wi-Fi off, and that
        // maps to null; any other value is converted to text by NetUtils.
        int intaddr = wifiInfo.getIpAddress();
        if (intaddr != 0) {
            return NetUtils.Addr2IP(intaddr);
        }

        return null;
    }

    /**
     * UDP接收队列
     */
    private PackageQueue<UDPPacket> mRecvQueue = null;
    /**
     * 收发同步
     */
    private UDPSync mUdpSync = null;

    private UDPSendThread mSendThread = null;
    private UDPDataThread mDataThread = null;

    /**
     * All three receive threads fill mRecvQueue and share mUdpSync with the send thread; onCreate
     * binds each one to its own port.
     */
    private UDPRecvThread mRecvTSServerThread = null;
    private UDPRecvThread mRecvADServerThread = null;
    private UDPRecvThread mRecvMSTBThread = null;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Lets local clients reach this service object directly through the binder returned by onBind.
     */
    public class LocalBinder extends Binder {
        public UDPService getService() {
            Intent intent = new Intent();
            intent.setAction("com.cynonex.MobileKTV.UDPService_Start");
            sendBroadcast(intent);
            return UDPService.this;
        }
    }

    /**
     * UDP消息事件监听器 统一处理，再根据协议判断应用层下发
     */
    private INetEventListener mEventListener = new INetEventListener() {
        /**
         * 网络通信事件消息接收事件
         * 
         * 收到网络通信事件，通知应用上层
         * 
         * @param idEvent
         *            事件ID
         * @param obj
         *            消息内容
         */
        @Override
        public boolean onEvent(int idEvent, Object[] obj) {
            Intent intent;
            // protocol,msgID for filter
            switch (idEvent) {
            // obj must hold the Uri, the table name, the protocol Integer and the message ID
            // Integer, in that order. They are re-broadcast as extras so receivers can filter on
            // protocol and msgID.
            case EV_EVENT_NET_RECV_URI:
                intent = new Intent();
                intent.setAction("com.cynonex.MobileKTV.UDPDataUri");
                intent.putExtra("uri", ((Uri) obj[0]).toString());
                intent.putExtra("table", (String) obj[1]);
                intent.putExtra("protocol", (Integer) obj[2]);
                intent.putExtra("msgID", (Integer) obj[3]);
                sendBroadcast(intent);
                break;
            // obj[0] carries the auth result. Only true sets the auth state to 4; false is logged
            // and leaves the state unchanged.
            case 48: // obj[0] Boolean "Auth Status"
                Boolean bAuthStatus = (Boolean) obj[0];
                if (bAuthStatus) {
                    MSTBState.getInstance().setAuthState(4);
                }

                EvLog.v("UDPService", "Auth:" + bAuthStatus);
                break;
            // 通知界面刷新
            case EV_EVENT_NET_RECV_DATA:
                intent = new Intent();
                intent.setAction("com.cynonex.MobileKTV.UPDATE_UI");
                sendBroadcast(intent);
                break;
            default:
                break;
            }

            return true;
        }
    };

    /**
     * Synchronized so concurrent callers enqueue one at a time. A packet that checkSendable
     * rejects for its protocol and message ID is logged and dropped, never queued. This method
     * needs mSendThread from onCreate.
     */
    public synchronized void sendPacket(UDPPacket kMsgObj) {

        EvLog.v("sendPacket--ip:" + kMsgObj.ip + ",port:" + kMsgObj.port + ",msg:" + kMsgObj.requestMsgID);
        if (!MSTBState.getInstance().checkSendable(kMsgObj.protocolType, kMsgObj.requestMsgID)) {
            EvLog.v("chg", "Room Close!");
            return;
        }

        // 向UDPSendThread的队列追加消息
        mSendThread.sendPacket(kMsgObj);
    }

    private INetEventListener mMstbRegisterListener = new INetEventListener() {

        @Override
        public boolean onEvent(int idEvent, Object[] obj) {
            // Events other than EV_EVENT_NET_POST_SEND leave the state alone. For that event
            // obj[0] is the join result, which maps to 1 on success and 2 on failure and is passed
            // to the init listener as a boolean.
            int state = 2;
            if (idEvent == EV_EVENT_NET_POST_SEND) {
                boolean bJoinResult = (Boolean) obj[0];

                if (bJoinResult)// 接入结果
                {
                    state = 1;
                }
                else {
                    state = 2;
                }
                MSTBState.getInstance().setMstbState(state);
                EvLog.i("UDPService", "obj[0]" + obj[0] + ",state=" + state);
                if (_onStbInitResultListener != null) {
                    EvLog.i("UDPService", "_onStbInitResultListener.onSTBInitResult:" + (state == 1));
                    _onStbInitResultListener.onSTBInitResult((state == 1));
                }
            }
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        EvLog.v("Service onBind");

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        EvLog.v("Service onUnbind");

        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {

        super.onRebind(intent);
        EvLog.v("Service onRebind");
    }

    @Override
    public void onCreate() {

        // The queue and sync object are built first because the worker thread constructors take
        // them. mDataThread drains mRecvQueue, which the three receive threads fill.
        super.onCreate();
        EvLog.v("Service onCreate");

        // UDP消息队列初始化
        mRecvQueue = new PackageQueue<UDPPacket>(RECV_QUEUE_SIZE, false);

        mUdpSync = new UDPSync();
        // UDPDataThread线程初始化
        mDataThread = new UDPDataThread(mRecvQueue, getContentResolver(), mEventListener);
        mDataThread.start();

        // UDPSendThread线程初始化
        mSendThread = new UDPSendThread(mUdpSync);

        // The TS and AD receive threads share one hot-move parser; master-to-slave replies go
        // through the MSTB parser.
        HotMoveDataParser mHotMoveParser = new HotMoveDataParser(getContentResolver());
        MSTBDataParser mMSTBDataParser = new MSTBDataParser(getContentResolver());

        // UDPRecvThread线程初始化(热点服务器接收线程)
        mRecvTSServerThread = new UDPRecvThread(mRecvQueue, mUdpSync, mHotMoveParser, mEventListener);
        mRecvADServerThread = new UDPRecvThread(mRecvQueue, mUdpSync, mHotMoveParser, mEventListener);
        mRecvMSTBThread = new UDPRecvThread(mRecvQueue, mUdpSync, mMSTBDataParser, mEventListener);

        // 启动UDP接收线程
        mRecvTSServerThread.startService(IProtocol.TSSERVER_RECV_PORT);
        mRecvADServerThread.startService(IProtocol.ADSERVER_RECV_PORT);
        mRecvMSTBThread.startService(IProtocol.MASTER2SLAVE_PORT);

        // Runs last because it sends packets, which needs mSendThread, and the receive threads
        // must already be listening for the replies.
        initCommu(_stbIP);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (!MSTBState.getInstance().isSingleVersion())

        {
        }
        // UDPRecvThread线程停止
        mRecvADServerThread.stopService();
        mRecvMSTBThread.stopService();
        mRecvTSServerThread.stopService();
        // UDPDataThread线程停止
        mDataThread.stopService();
        // UDPSendThread线程停止
        mSendThread.stopService();

        EvLog.v("Service onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);
        EvLog.v("Service onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EvLog.v("Service onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, if it had been
        // started rather than only bound.
        return START_STICKY;
    }

    public void resetAuthCheck(int authState) {

    }

    /**
     * Clears the known hot-move servers and sets the master IP. In the non-single version it also
     * asks for server IPs, with the request sent twice. It then starts registration.
     */
    public void initCommu(String stb_ip) {

        // HotMove初始化
        TSState.getInstance().clearServerList();
        if (!MSTBState.getInstance().isSingleVersion()) {
            // 初始化IP
            MSTBRequestPackage.initMasterIP(stb_ip);
            // 获取热点服务器IP
            UDPPacket serverIPPacket = HotMoveRequestPackage.getServerIPPacket();
            // 发送两次
            serverIPPacket.setSendCnt(2);
            sendPacket(serverIPPacket);

        } else {
            // 初始化IP
            MSTBRequestPackage.initMasterIP(stb_ip);
        }

        registerMSTB();

    }

    /**
     * Sets the state to 0 (pending) before sending. The attached netEvent listener brings the join
     * result back as EV_EVENT_NET_POST_SEND.
     */
    public void registerMSTB() {
        MSTBState.getInstance().setMstbState(0);
        UDPPacket packet = MSTBRequestPackage.getRegisterPacket(MSTBProtocolDef.S2M_REGISTER_R);
        packet.netEvent = mMstbRegisterListener;
        sendPacket(packet);
    }
}
