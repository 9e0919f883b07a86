/*
 * Routes request packets to four destinations (main DC, DC, gateway and STB), either queued on
 * per-destination threads or sent blocking through TcpSyncCommu, and passes every reply or network
 * event on to one application listener. The flag EvNetworkConst.DC_PACKET_SEND_BY_HTTP decides
 * whether the two DC destinations use one HTTP send thread or TCP send/wait-receive pairs; the
 * gateway and STB always use TCP pairs. Callers get the shared instance from getInstance, register
 * a listener with setNetworkListener, then send. sendPacket switches on the thread pairs it needs
 * through setTcpEnable before queueing. The main-DC listener also handles D000 validate replies,
 * storing the DC address and resending the request that was waiting on it.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.net.EvHttp.HttpSendThread;
import com.cynonex.common.net.EvTcp.EvTcpSendThread;
import com.cynonex.common.net.EvTcp.EvTcpWaitRecvThread;
import com.cynonex.common.net.EvTcp.TcpSyncCommu;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeUtil;


public class EvNetworkProxy
{
    private final static String tag = EvNetworkProxy.class.getSimpleName();
    
    /**
     * Single shared proxy, created by getInstance and cleared by destoryInstance.
     */
    private static EvNetworkProxy mInstance = null;
    
    /**
     * Funnel that every per-destination listener forwards to; it hands events to publishProgress.
     */
    private INetworkListener mINetworkLocalListener = null;
    /**
     * Listener supplied by the application; it stays null until setNetworkListener is called, and
     * events arriving before then are dropped.
     */
    private INetworkListener mINetworkListener = null;
    
    /**
     * Each TCP destination has a send thread and a wait-receive thread. The DC pairs stay null in
     * HTTP mode, where mHttpSendThread is used instead.
     */
    private EvTcpSendThread mMainDCSendThread = null;
    private EvTcpWaitRecvThread mMainDCWaitRecvThread = null;
    private EvTcpSendThread mDCSendThread = null;
    private EvTcpWaitRecvThread mDCWaitRecvThread = null;
    private HttpSendThread mHttpSendThread = null;
    private EvTcpSendThread mGWSendThread = null;
    private EvTcpWaitRecvThread mGWWaitRecvThread = null;
    private EvTcpSendThread mSTBSendThread = null;
    private EvTcpWaitRecvThread mSTBWaitRecvThread = null;
    private boolean mIsRunning = false;
    /**
     * Last on/off state requested per destination. sendPacket reads these back so it can change
     * one destination without disturbing the others.
     */
    private boolean mDCTcpEnable = false;
    private boolean mStbTcpEnable = false;
    private boolean mGwTcpEnable = false;
    
    /**
     * Blocking communicator used only by sendPacketSync and the reconnect and teardown calls,
     * separate from the thread pairs.
     */
    private TcpSyncCommu mTcpSyncCommu = null;
    
    /**
     * Field initializers, including the listener objects declared below, run before this body. So
     * mDCNetworkListener and the others are already non-null when handed to the threads here.
     * Threads are only configured here; they are started later through setTcpEnable.
     */
    private EvNetworkProxy()
    {
        // Every per-destination listener ends up here. It forwards to publishProgress and so to
        // whatever application listener is registered at that moment.
        mINetworkLocalListener = new INetworkListener()
            {
                public void onNetworkEvent(NetEvent event, ResultPacket resultPacket)
                {
                    publishProgress(event, resultPacket);
                }
            };
        mTcpSyncCommu = TcpSyncCommu.getInstance();
        if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
        {
            mHttpSendThread = new HttpSendThread();
            mHttpSendThread.setNetworkListener(mDCNetworkListener);
        }
        else
        {
            mMainDCSendThread = new EvTcpSendThread();
            mMainDCSendThread.setThreadName("ThreadMainDC");
            // The main DC address is read once here. The IP-change handler below leaves DEST_MAIN
            // untouched, so this thread keeps the address read at construction.
            mMainDCSendThread.setDest(EvAppState.getInstance().getMainDCIP(), 9389);
            mMainDCWaitRecvThread = new EvTcpWaitRecvThread();
            
            // The wait-receive thread uses the send thread's own wait and receive queues and is
            // linked back to it, so the two act as one channel. The same wiring is repeated for
            // each pair below.
            mMainDCWaitRecvThread.setWaitQueue(mMainDCSendThread.mWaitQueue);
            mMainDCWaitRecvThread.setRecvQueue(mMainDCSendThread.mRecvQueue);
            mMainDCSendThread.setEvTcpWaitRecvThread(mMainDCWaitRecvThread);
            
            mDCSendThread = new EvTcpSendThread();
            mDCSendThread.setThreadName("ThreadDC");
            mDCSendThread.mIsDcThread = true;
            mDCSendThread.setDest(EvAppState.getInstance().getDCIP(), 9390);
            mDCWaitRecvThread = new EvTcpWaitRecvThread();
            
            mDCWaitRecvThread.setWaitQueue(mDCSendThread.mWaitQueue);
            mDCWaitRecvThread.setRecvQueue(mDCSendThread.mRecvQueue);
            mDCSendThread.setEvTcpWaitRecvThread(mDCWaitRecvThread);
            
        }
        
        mGWSendThread = new EvTcpSendThread();
        mGWSendThread.setThreadName("ThreadGW");
        mGWSendThread.setDest(EvAppState.getInstance().getGWIP(), 9391);
        mGWSendThread.setCheckTransmitByDCFlagEnable(true);
        
        mGWWaitRecvThread = new EvTcpWaitRecvThread();
        mGWWaitRecvThread.setThreadName("ThreadGW");
        mGWWaitRecvThread.setWaitQueue(mGWSendThread.mWaitQueue);
        mGWWaitRecvThread.setRecvQueue(mGWSendThread.mRecvQueue);
        mGWSendThread.setEvTcpWaitRecvThread(mGWWaitRecvThread);
        
        mSTBSendThread = new EvTcpSendThread();

        mSTBSendThread.setThreadName("ThreadSTB");
        // The STB thread first targets the local IP. A later DEST_STB address change re-points it
        // to the STB address held in app state.
        mSTBSendThread.setDest(EvAppState.getInstance().getLocalIP(), 9392);
        
        mSTBWaitRecvThread = new EvTcpWaitRecvThread();
        mSTBWaitRecvThread.setThreadName("ThreadSTB");
        mSTBWaitRecvThread.setWaitQueue(mSTBSendThread.mWaitQueue);
        mSTBWaitRecvThread.setRecvQueue(mSTBSendThread.mRecvQueue);
        mSTBSendThread.setEvTcpWaitRecvThread(mSTBWaitRecvThread);
        
        // In HTTP mode the four DC thread fields are null, so listeners are attached only to the
        // gateway and STB pairs.
        if (!EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
        {
            mMainDCSendThread.setNetworkListener(mMainDCNetworkListener);
            mMainDCWaitRecvThread.setNetworkListener(mMainDCNetworkListener);
            mDCSendThread.setNetworkListener(mDCNetworkListener);
            mDCWaitRecvThread.setNetworkListener(mDCNetworkListener);
        }
        mGWSendThread.setNetworkListener(mGWNetworkListener);
        mGWWaitRecvThread.setNetworkListener(mGWNetworkListener);
        mSTBSendThread.setNetworkListener(mSTBNetworkListener);
        mSTBWaitRecvThread.setNetworkListener(mSTBNetworkListener);
        
        EvAppState appstate = EvAppState.getInstance();
        // Registers for address changes so the gateway and STB send threads can be re-pointed; see
        // mNetworkIPChangeEvent.
        appstate.addIPChangeListener(mNetworkIPChangeEvent);
    }
    
    public boolean isRunning()
    {
        return mIsRunning;
    }
    
    /**
     * Creates the proxy on first use. Because the method is synchronized, concurrent first calls
     * build only one instance. After destoryInstance the next call builds a fresh proxy with new
     * threads.
     */
    public static synchronized EvNetworkProxy getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new EvNetworkProxy();
        }
        return mInstance;
    }
    
    /**
     * The DC pairs are started or stopped only when the requested state differs from mDCTcpEnable.
     * The STB and gateway pairs get startThread or stopTask on every call. sendPacket passes the
     * current flags for destinations it doesn't need. For example, setTcpEnable(mDCTcpEnable,
     * true, false) for an internal STB send leaves DC as it is, starts STB and stops the gateway.
     */
    public void setTcpEnable(boolean dcEnable, boolean stbEnable, boolean gwEnable)
    {
        // This branch runs only in TCP mode, since in HTTP mode the four DC thread fields were never created.
        if (!EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
        {
            if (dcEnable != mDCTcpEnable)
            {
                if (dcEnable)
                {
                    mMainDCSendThread.startThread();
                    mMainDCWaitRecvThread.startThread();
                    mDCSendThread.startThread();
                    mDCWaitRecvThread.startThread();
                }
                else
                {
                    mMainDCSendThread.stopTask();
                    mMainDCWaitRecvThread.stopTask();
                    mDCSendThread.stopTask();
                    mDCWaitRecvThread.stopTask();
                }
                mDCTcpEnable = dcEnable;
            }
        }
        if (stbEnable)
        {
            mSTBSendThread.startThread();
            mSTBWaitRecvThread.startThread();
        }
        else
        {
            mSTBSendThread.stopTask();
            mSTBWaitRecvThread.stopTask();
        }
        
        // Recorded even when nothing changed, so sendPacket can pass the current state back in.
        mStbTcpEnable = stbEnable;
        
        if (gwEnable)
        {
            mGWSendThread.startThread();
            mGWWaitRecvThread.startThread();
        }
        else
        {
            mGWSendThread.stopTask();
            mGWWaitRecvThread.stopTask();
        }
        
        mGwTcpEnable = gwEnable;
    }
    
    /**
     * Asks the main DC for a validate code with message D000. exMsg rides along in mExObject and
     * comes back in the reply, where mMainDCNetworkListener resends it if it is a NetSendPacket.
     * Nothing is sent in HTTP mode, or when MsgPacker returns no base packet.
     */
    public void sendValidateCode(Object exMsg)
    {
        if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP == false)
        {
            RequestParam param = new RequestParam();
            param.mMsgID = "D000";
            NetSendPacket packet = MsgPacker.getInstance().getBasePacket(
                    param.mMsgID);
            if (packet != null)
            {
                packet.mExObject = exMsg;
                packet.mXmlInfo.setBodyAttribute(param.mRequestMap);
                mMainDCSendThread.sendPacketAtOnce(packet);
            }
        }
    }
    
    /**
     * A null argument is ignored, so an existing listener can't be cleared through this method. A
     * non-null one replaces the previous one.
     */
    public void setNetworkListener(INetworkListener l)
    {
        if (l != null)
        {
            mINetworkListener = l;
        }
    }
    
    /**
     * Marks every TCP channel for reconnection, including the synchronous communicator. In HTTP
     * mode the DC threads don't exist, so they are skipped.
     */
    public void setReconnectFlags()
    {
        if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP == false)
        {
            mMainDCSendThread.setReconnectFlag();
            mDCSendThread.setReconnectFlag();
        }
        mGWSendThread.setReconnectFlag();
        mSTBSendThread.setReconnectFlag();
        mTcpSyncCommu.setReconnectFlag();
    }
    
    /**
     * Called by EvAppState when an address changes; the sender must be a DestType naming which
     * address changed. Only the gateway and STB send threads are re-pointed. DEST_MAIN and DEST_DC
     * are accepted but change nothing.
     */
    private IBaseEvent mNetworkIPChangeEvent = new IBaseEvent()
        {
            public void onEvent(Object sender, Object param)
            {
                EvLog.v("IP发生改变");
                if (sender != null && sender instanceof EvNetworkConst.DestType)
                {
                    switch ((EvNetworkConst.DestType) sender)
                    {
                        case DEST_MAIN:
                            {
                                break;
                            }
                        case DEST_DC:
                            {
                                break;
                            }
                        case DEST_GW:
                            {
                                mGWSendThread.setDest(EvAppState.getInstance().getGWIP());
                                break;
                            }
                        case DEST_STB:
                            {
                                mSTBSendThread.setDest(EvAppState.getInstance().getStbState().getSTBIP());
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        };
    /**
     * Every main-DC event first goes to the local listener, so the application also sees D000
     * replies. After that, only D000 replies get extra handling here; other message IDs need
     * nothing more.
     */
    private INetworkListener mMainDCNetworkListener = new INetworkListener()
        {
            @Override
            public void onNetworkEvent(NetEvent event, ResultPacket recvInfo)
            {
                if (null != mINetworkLocalListener)
                {
                    mINetworkLocalListener.onNetworkEvent(event, recvInfo);
                    EvLog.v("主服务器网络事件回调");
                    if (recvInfo == null)
                    {
                        EvLog.e("recvInfo is null");
                    }
                    else if (recvInfo.mMsgID.equals("D000"))
                    {
                        // Validate reply: store the DC address and code, then resend the waiting packet
                        if (event.equals(NetEvent.NET_COMMU_SUCC))
                        {
                            // A successful exchange with error code 0 carries the DC address and
                            // the validate code. Both are stored in app state, then the packet
                            // carried in mExObject is resent through sendPacket, which routes it
                            // by its own mDestType.
                            int nErrorNo = recvInfo.mErrorCode;
                            if (nErrorNo == 0)
                            {
                                String serverIP = recvInfo.mXmlInfo.getBodyAttribute("serverip");
                                EvAppState.getInstance().setDCIP(serverIP);
                                String validCode = recvInfo.mXmlInfo.getBodyAttribute("validatecode");
                                EvAppState.getInstance().setValidCode(validCode);
                                if (recvInfo.mExObject != null
                                        && recvInfo.mExObject instanceof NetSendPacket)
                                {
                                    EvLog.e("resend packet");
                                    sendPacket((NetSendPacket) recvInfo.mExObject);
                                }
                                // Returning here skips the failure report below.
                                return;
                            }
                        }
                        // Reached on a failed exchange or a non-zero error code. The waiting
                        // request is answered with a failure built from its own message ID, return
                        // ID, user info and extra object, so its caller can match it. It is
                        // delivered through mDCNetworkListener, so the application gets two
                        // callbacks: the raw D000 one above and this one.
                        if (recvInfo.mExObject != null
                                && recvInfo.mExObject instanceof NetSendPacket)
                        {
                            NetSendPacket packet = (NetSendPacket) recvInfo.mExObject;
                            ResultPacket recvPacket = new ResultPacket();
                            recvPacket.mErrorCode = recvInfo.mErrorCode;
                            recvPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
                            recvPacket.mExObject = packet.mExObject;
                            recvPacket.mUserInfo = packet.mUserInfo;
                            recvPacket.mMsgID = packet.mMsgID;
                            recvPacket.mRetID = packet.mRetID;
                            mDCNetworkListener.onNetworkEvent(event, recvPacket);
                        }
                    }
                }
            }
        };
    
    /**
     * The DC, gateway and STB listeners only forward to the local listener. The HTTP thread also
     * reports through this one, so HTTP-mode replies never get the D000 handling above.
     */
    private INetworkListener mDCNetworkListener = new INetworkListener()
        {
            @Override
            public void onNetworkEvent(NetEvent event, ResultPacket recvInfo)
            {
                if (null != mINetworkLocalListener)
                {
                    mINetworkLocalListener.onNetworkEvent(event, recvInfo);
                }
            }
        };
        
    private INetworkListener mGWNetworkListener = new INetworkListener()
        {
            @Override
            public void onNetworkEvent(NetEvent event, ResultPacket recvInfo)
            {
                mINetworkLocalListener.onNetworkEvent(event, recvInfo);
            }
        };
        
    private INetworkListener mSTBNetworkListener = new INetworkListener()
        {
            @Override
            public void onNetworkEvent(NetEvent event, ResultPacket packet)
            {
                if (null != mINetworkLocalListener)
                {
                    mINetworkLocalListener.onNetworkEvent(event, packet);
                }
            }
        };
        
    /**
     * Last step to the application. An event is dropped when no listener has been registered yet.
     */
    private void publishProgress(INetworkListener.NetEvent event, ResultPacket progress)
    {
        if (null != mINetworkListener)
        {
            mINetworkListener.onNetworkEvent(event, progress);
        }
    }
    
    /**
     * Blocking counterpart of sendPacket. It returns null for a null packet or a dest type outside
     * the four cases. Otherwise it fills mDestAddr and mDestPort itself and hands the packet to
     * TcpSyncCommu, or to the HTTP thread in HTTP mode. Unlike sendPacket it starts no threads and
     * doesn't set mPushTime.
     */
    public ResultPacket sendPacketSync(NetSendPacket packet)
    {
        ResultPacket resultPacket = null;
        if (packet == null)
        {
            EvLog.e("packet is null");
        }
        else
        {
            boolean isInternalNetwork = EvAppState.getInstance().isInternalNetwork();
            switch (packet.mDestType)
            {
                case DEST_MAIN:
                    if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
                    {
                        resultPacket = mHttpSendThread.syncSendPacket(packet);
                        // A null HTTP result is replaced with a failure packet that has error code
                        // -1 and copies the request's identity fields. So in HTTP mode this branch
                        // always returns a packet.
                        if (resultPacket == null)
                        {
                            resultPacket = new ResultPacket();
                            resultPacket.mErrorCode = -1;
                            resultPacket.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
                            resultPacket.mUserInfo = packet.mUserInfo;
                            resultPacket.mExObject = packet.mExObject;
                            resultPacket.mRetID = packet.mRetID;
                            resultPacket.mSessionID = packet.mSessionID;
                            resultPacket.mMsgID = packet.mMsgID;
                        }
                    }
                    else if (isInternalNetwork && !EvNetworkChecker.getInstance().isInitNetworkSucc())
                    {
                        // On an internal network whose initial network check has not succeeded,
                        // main-DC traffic goes to the gateway's internal address on port 9391
                        // instead, with the toip header attribute set to null.
                        packet.mXmlInfo.setHeadAttribute("toip", null);
                        packet.mDestAddr = EvAppState.getInstance().getGWInternalIP();
                        packet.mDestPort = 9391;
                        resultPacket = mTcpSyncCommu.sendPacket(packet, true);
                    }
                    else
                    {
                        // Otherwise the packet goes straight to the main DC address on port 9389.
                        packet.mDestAddr = EvAppState.getInstance().getMainDCIP();
                        packet.mDestPort = 9389;
                        resultPacket = mTcpSyncCommu.sendPacket(packet, true);
                    }
                    break;
                case DEST_DC:
                    if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
                    {
                        resultPacket = mHttpSendThread.syncSendPacket(packet);
                        // Same fallback as DEST_MAIN, except that the error message is a fixed
                        // literal instead of getDefaultNetErrorMsg().
                        if (resultPacket == null)
                        {
                            resultPacket = new ResultPacket();
                            resultPacket.mErrorCode = -1;
                            resultPacket.mErrorMsg = "哎呀，网络不给力!";
                            resultPacket.mUserInfo = packet.mUserInfo;
                            resultPacket.mExObject = packet.mExObject;
                            resultPacket.mRetID = packet.mRetID;
                            resultPacket.mSessionID = packet.mSessionID;
                            resultPacket.mMsgID = packet.mMsgID;
                        }
                    }
                    else if (isInternalNetwork && !EvNetworkChecker.getInstance().isInitNetworkSucc())
                    {
                        // Same gateway detour as DEST_MAIN; when the initial check has succeeded,
                        // the packet goes to the DC address on port 9390.
                        packet.mXmlInfo.setHeadAttribute("toip", null);
                        packet.mDestAddr = EvAppState.getInstance().getGWInternalIP();
                        packet.mDestPort = 9391;
                        resultPacket = mTcpSyncCommu.sendPacket(packet, true);
                    }
                    else
                    {
                        packet.mDestAddr = EvAppState.getInstance().getDCIP();
                        packet.mDestPort = 9390;
                        resultPacket = mTcpSyncCommu.sendPacket(packet, true);
                    }
                    break;
                case DEST_GW:
                    // The gateway address depends on the network: the internal IP on an internal
                    // network, the external IP otherwise. The port is 9391 either way.
                    if (isInternalNetwork)
                    {
                        packet.mDestAddr = EvAppState.getInstance().getGWInternalIP();
                    }
                    else
                    {
                        packet.mDestAddr = EvAppState.getInstance().getGWExternalIp();
                    }
                    // When the STB state says traffic must be relayed by the DC, both header
                    // attributes are set to "1". The same marking is applied to external STB sends
                    // here and in sendPacket.
                    if (EvAppState.getInstance().getStbState().isNeedTransmitByDC())
                    {
                        packet.mXmlInfo.setHeadAttribute("appversion",
                                String.valueOf(1));
                        packet.mXmlInfo.setHeadAttribute("reservevalue",
                                String.valueOf(1));
                    }
                    packet.mDestPort = 9391;
                    resultPacket = mTcpSyncCommu.sendPacket(packet, false);
                    break;
                case DEST_STB:
                    // STB requests carry the customer ID and name only while the customer is
                    // logged in. They always carry the device tag as mpid.
                    if (EvAppState.getInstance().getCustomerState().isLogin())
                    {
                        packet.mXmlInfo.setBodyAttribute("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
                        packet.mXmlInfo.setBodyAttribute("customer", EvAppState.getInstance().getCustomerState().getCustomName());
                    }
                    packet.mXmlInfo.setBodyAttribute("mpid", EvAppState.getInstance().getUniqueDeviceTag());
                    // Internal network: the packet goes straight to the STB on port 9392.
                    // External: it goes through the gateway's external address on 9391, with the
                    // relay marking when needed.
                    if (isInternalNetwork)
                    {
                        EvLog.v(tag, "内网模式");
                        packet.mDestAddr = EvAppState.getInstance().getStbState().getSTBIP();
                        packet.mDestPort = 9392;
                    }
                    else
                    {
                        EvLog.v(tag, "外网");
                        packet.mDestAddr = EvAppState.getInstance().getGWExternalIp();
                        packet.mDestPort = 9391;
                        if (EvAppState.getInstance().getStbState().isNeedTransmitByDC())
                        {
                            packet.mXmlInfo.setHeadAttribute("appversion",
                                    String.valueOf(1));
                            packet.mXmlInfo.setHeadAttribute("reservevalue",
                                    String.valueOf(1));
                        }
                    }
                    resultPacket = mTcpSyncCommu.sendPacket(packet, false);
                    break;
                default:
                    break;
            }
        }
        return resultPacket;
    }
    
    /**
     * Asynchronous send. It stamps mPushTime, makes sure the needed thread pair is running through
     * setTcpEnable, then queues the packet on the thread for its destination. Results arrive later
     * through the listeners, not as a return value. A null packet is only logged.
     */
    public void sendPacket(NetSendPacket packet)
    {
        if (packet == null)
        {
            EvLog.e("packet is null");
        }
        else
        {
            boolean isInternalNetwork = EvAppState.getInstance().isInternalNetwork();
            packet.mPushTime = EvTimeUtil.getCurrentTimeMillis();
            switch (packet.mDestType)
            {
                case DEST_MAIN:
                    if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
                    {
                        mHttpSendThread.sendPacket(packet);

                    }
                    else
                    {
                        // The DC pairs are switched on even when the packet ends up on the gateway
                        // below.
                        setTcpEnable(true, mStbTcpEnable, mGwTcpEnable);
                        
                        // Internal network without a successful initial check: the gateway pair is
                        // started as well and carries the packet, with toip cleared as in
                        // sendPacketSync. Otherwise the packet is queued on the main DC thread,
                        // whose address was fixed at construction.
                        if (isInternalNetwork && !EvNetworkChecker.getInstance().isInitNetworkSucc())
                        {
                            packet.mXmlInfo.setHeadAttribute("toip", null);
                            setTcpEnable(mDCTcpEnable, mStbTcpEnable, true);
                            mGWSendThread.sendPacket(packet);
                        }
                        else
                        {
                            mMainDCSendThread.sendPacket(packet);
                        }
                    }
                    break;
                case DEST_DC:
                    if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
                    {
                        mHttpSendThread.sendPacket(packet);
                    }
                    else
                    {
                        setTcpEnable(true, mStbTcpEnable, mGwTcpEnable);
                        
                        if (isInternalNetwork && !EvNetworkChecker.getInstance().isInitNetworkSucc())
                        {
                            EvLog.v("internalwork gw");
                            packet.mXmlInfo.setHeadAttribute("toip", null);
                            setTcpEnable(mDCTcpEnable, mStbTcpEnable, true);
                            mGWSendThread.sendPacket(packet);
                        }
                        else
                        {
                            EvLog.v("externalwork dc");
                            mDCSendThread.sendPacket(packet);
                        }
                    }
                    break;
                case DEST_GW:
                    // Starts the gateway pair without touching DC or STB. The packet needs no
                    // address here because the gateway thread keeps its own, updated by the
                    // IP-change handler.
                    setTcpEnable(mDCTcpEnable, mStbTcpEnable, true);
                    if (EvAppState.getInstance().getStbState().isNeedTransmitByDC())
                    {
                        packet.mXmlInfo.setHeadAttribute("appversion",
                                String.valueOf(1));
                        packet.mXmlInfo.setHeadAttribute("reservevalue",
                                String.valueOf(1));
                    }
                    mGWSendThread.sendPacket(packet);
                    break;
                case DEST_STB:
                    if (EvAppState.getInstance().getCustomerState().isLogin())
                    {
                        packet.mXmlInfo.setBodyAttribute("customerid", EvAppState.getInstance().getCustomerState().getCustomID());
                        packet.mXmlInfo.setBodyAttribute("customer", EvAppState.getInstance().getCustomerState().getCustomName());
                    }
                    packet.mXmlInfo.setBodyAttribute("mpid", EvAppState.getInstance().getUniqueDeviceTag());
                    // An internal STB send starts the STB pair and stops the gateway pair. An
                    // external one does the opposite and goes through the gateway, so after any
                    // STB send only one of the two pairs is on.
                    if (isInternalNetwork)
                    {
                        setTcpEnable(mDCTcpEnable, true, false);
                        EvLog.v(tag, "内网模式");
                        mSTBSendThread.sendPacket(packet);
                    }
                    else
                    {
                        setTcpEnable(mDCTcpEnable, false, true);
                        EvLog.v(tag, "外网");
                        if (EvAppState.getInstance().getStbState().isNeedTransmitByDC())
                        {
                            packet.mXmlInfo.setHeadAttribute("appversion",
                                    String.valueOf(1));
                            packet.mXmlInfo.setHeadAttribute("reservevalue",
                                    String.valueOf(1));
                        }
                        mGWSendThread.sendPacket(packet);
                    }

                    break;
                default:
                    // Any other destination type falls back to the gateway thread, without calling
                    // setTcpEnable first.
                    mGWSendThread.sendPacket(packet);
                    break;
            }
        }
    }
    
    /**
     * Tears the proxy down. It closes the synchronous communicator, stops every thread pair that
     * exists in the current mode and drops the shared instance, so the next getInstance builds a
     * new proxy.
     */
    public void destoryInstance()
    {
        mDCTcpEnable = false;
        mStbTcpEnable = false;
        
        mTcpSyncCommu.destroyInstance();
        
        if (!EvNetworkConst.DC_PACKET_SEND_BY_HTTP)
        {
            mDCSendThread.stopTask();
            mDCWaitRecvThread.stopTask();
            mMainDCSendThread.stopTask();
            mMainDCWaitRecvThread.stopTask();
        }
        
        mGWSendThread.stopTask();
        mGWWaitRecvThread.stopTask();
        
        mSTBSendThread.stopTask();
        mSTBWaitRecvThread.stopTask();
        
        // References still held to this object keep pointing at its stopped threads.
        mInstance = null;
    }
    
}
