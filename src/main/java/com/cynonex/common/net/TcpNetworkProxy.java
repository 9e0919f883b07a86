/*
 * Routes outgoing request packets to a main server, a DC server, a gateway or a set-top box, and
 * brings every reply back to one outside listener on the main thread. getInstance builds the
 * single instance, and the constructor pairs each TCP send thread with a wait-receive thread, or
 * creates an HTTP sender for main and DC traffic when DC_PACKET_SEND_BY_HTTP is set. Running the
 * task starts the threads. sendPacket queues packets on a sender thread, while sendPacketSync
 * blocks on TcpSyncCommu or the HTTP sender. Every per-destination listener forwards into
 * mINetworkLocalListener, which calls publishProgress so that onProgressUpdate can hand the event
 * to mINetworkListener.
 */
package com.cynonex.common.net;

import android.os.AsyncTask;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IBaseEvent;
import com.cynonex.common.Interfaces.INetworkListener;
import com.cynonex.common.net.EvHttp.HttpSendThread;
import com.cynonex.common.net.EvTcp.TcpSendThread;
import com.cynonex.common.net.EvTcp.TcpSyncCommu;
import com.cynonex.common.net.EvTcp.TcpWaitRecvThread;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvTimeUtil;

/**
 * Extending AsyncTask lets worker-thread events reach onProgressUpdate on the main thread through
 * publishProgress. doInBackground only starts the threads.
 */
public class TcpNetworkProxy extends AsyncTask<Object,Object,Object>{
	private static final String tag = TcpNetworkProxy.class.getName();
	
	/**
	 * Created lazily by getInstance and set back to null by destoryInstance, so the next
	 * getInstance call builds a fresh set of threads.
	 */
	private static TcpNetworkProxy mInstance = null;//唯一实例
	
	/**
	 * Internal sink that every per-destination listener forwards into. It is assigned first in the
	 * constructor, before any thread gets a listener.
	 */
	private INetworkListener mINetworkLocalListener = null;			/// 本地接口
	/**
	 * Gets events in onProgressUpdate. While it is null, events are published but dropped.
	 */
	private INetworkListener mINetworkListener = null;				/// 暴露给外部的接口
	
	private TcpSendThread mMainDCSendThread = null;							/// 主服务器发送线程
	private TcpWaitRecvThread mMainDCWaitRecvThread = null;					/// 主服务器应答线程
	
	private TcpSendThread mDCSendThread = null;								/// DC服务器发送线程
	private TcpWaitRecvThread mDCWaitRecvThread = null;						/// DC服务器应答线程
	
	private HttpSendThread mHttpSendThread = null;                          /// DC服务器发送线程

	private TcpSendThread mGWSendThread = null;								/// 内网内部服务器发送线程
	private TcpWaitRecvThread mGWWaitRecvThread = null;						/// 内网内部服务器应答线程

	private TcpSendThread mSTBSendThread = null;							/// 内网机顶盒发送线程
	private TcpWaitRecvThread mSTBWaitRecvThread = null;					/// 内网机顶盒应答线程
	
	/**
	 * Set to true when doInBackground starts the threads. Nothing in this class sets it back to
	 * false.
	 */
	private boolean mIsRunning = false;
	
	/**
	 * Blocking channel used by sendPacketSync. Reconnect and destroy calls are passed on to it
	 * too.
	 */
	private TcpSyncCommu mTcpSyncCommu = null;


	/**
	 * Called by EvAppState when an address changes, with a DestType as the event. Any other object
	 * is ignored. Only the gateway and set-top box senders are pointed at the new address;
	 * DEST_MAIN and DEST_DC fall to default and change nothing.
	 */
	private IBaseEvent mNetworkIPChangeEvent = new IBaseEvent(){
		public void onEvent(Object event, Object userInfo) {
			EvLog.v("IP发生改变");
			if(event == null || !(event instanceof EvNetworkConst.DestType)){
				return ;
			}

			EvNetworkConst.DestType destType = (EvNetworkConst.DestType)event;

			switch(destType){
				case DEST_GW:{
					// 设置外网内网切换
					mGWSendThread.setDest(EvAppState.getInstance().getGWIP());
				}
				break;
				case DEST_STB:
					/**
					 * 设置新IP
					 */
					mSTBSendThread.setDest(EvAppState.getInstance().getStbState().getSTBIP());
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Forwards every main-server event, then handles D000 (validate-code) replies. On
	 * NET_COMMU_SUCC with error code 0, it stores serverip as the DC IP and stores validatecode.
	 * It then resends the packet that sendValidateCode stashed in mExObject and returns.
	 */
	private INetworkListener mMainDCNetworkListener = new INetworkListener(){
		@Override
		public void onNetworkEvent(NetEvent event, ResultPacket recvInfo) {
			if(mINetworkLocalListener != null){
				mINetworkLocalListener.onNetworkEvent(event, recvInfo);
				
				EvLog.v("主服务器网络事件回调");
				if(recvInfo == null){
					EvLog.e("recvInfo is null");
				}else {
					if(recvInfo.mMsgID.equals("D000")){
						// 校验码请求成功
						if(event.equals(NetEvent.NET_COMMU_SUCC)){
							int nErrorNo = recvInfo.mErrorCode;
							if(nErrorNo == 0){
								//获得DC IP
								String serverIP = recvInfo.mXmlInfo.getBodyAttribute(
										"serverip");
								
								EvAppState.getInstance().setDCIP(serverIP);
								
								//获得校验码
								String validCode = recvInfo.mXmlInfo.getBodyAttribute(
										"validatecode");
								
								EvAppState.getInstance().setValidCode(validCode);
								
								//数据包续发
								if(recvInfo.mExObject != null 
									&& recvInfo.mExObject instanceof NetSendPacket){
									EvLog.e("resend packet");
									// sendPacket routes the stashed packet again by its own
									// destination type, now that the DC IP and validate code are
									// stored.
									sendPacket((NetSendPacket)recvInfo.mExObject);
								}
								return ;
							}
						}
						// Reached on a failed event or a nonzero error code. For example, a D000
						// reply with code 5 yields a packet with code 5, the default message, and
						// the stashed packet's message ID, return ID and user info. That packet
						// goes out through the DC listener, so the caller sees the failure under
						// its own request.
						if(recvInfo.mExObject != null 
							&& recvInfo.mExObject instanceof NetSendPacket){
							NetSendPacket packet = (NetSendPacket)recvInfo.mExObject;
							ResultPacket recvPacket = new ResultPacket();
							recvPacket.mErrorCode = recvInfo.mErrorCode;
							recvPacket.mErrorMsg  = EvNetworkConst.getDefaultNetErrorMsg();
							recvPacket.mExObject  = packet.mExObject;
							recvPacket.mUserInfo = packet.mUserInfo;
							recvPacket.mMsgID = packet.mMsgID;
							recvPacket.mRetID = packet.mRetID;
							mDCNetworkListener.onNetworkEvent(event, recvPacket);
						}
					}
				}
			}
		}
	};
	
	private INetworkListener mDCNetworkListener = new INetworkListener(){
		@Override
		public void onNetworkEvent(NetEvent event, ResultPacket recvInfo) {
			if(mINetworkLocalListener != null){
				mINetworkLocalListener.onNetworkEvent(event, recvInfo);
			}
		}
	};
	
	private INetworkListener mGWNetworkListener = new INetworkListener(){
		@Override
		public void onNetworkEvent(NetEvent event, ResultPacket recvInfo) {
			// Has no null check, so it depends on mINetworkLocalListener having been assigned in
			// the constructor.
			mINetworkLocalListener.onNetworkEvent(event, recvInfo);
		}
	};
	
	private INetworkListener mSTBNetworkListener = new INetworkListener(){
		@Override
		public void onNetworkEvent(NetEvent event, ResultPacket recvInfo) {
			if(mINetworkLocalListener != null){
				mINetworkLocalListener.onNetworkEvent(event, recvInfo);
			}
		}
	};
	
	/**
	 * Builds the threads but does not start them; startNetworkProxy does that from doInBackground.
	 * The destination ports are 9389 for the main server, 9390 for DC, 9391 for the gateway and
	 * 9392 for the set-top box.
	 */
	private TcpNetworkProxy(){
		
		mINetworkLocalListener = new INetworkListener(){
			@Override
			public void onNetworkEvent(NetEvent event, ResultPacket recvInfo) {
				publishProgress(event,recvInfo);
			}};
			mTcpSyncCommu = TcpSyncCommu.getInstance();
			// In HTTP mode the four main-DC and DC TCP thread fields stay null. That is why every
			// later use of them is guarded by this same flag.
			if(EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
				mHttpSendThread = new HttpSendThread();
				mHttpSendThread.setNetworkListener(mDCNetworkListener);
			}else{
				mMainDCSendThread     = new TcpSendThread();
				mMainDCSendThread.setThreadName("ThreadMainDC");
				mMainDCSendThread.setDest(EvAppState.getInstance().getMainDCIP(),9389);
				mMainDCWaitRecvThread = new TcpWaitRecvThread();
				// The wait-receive thread shares the sender's wait and receive queues, which is
				// how replies get matched to the requests that were sent.
				mMainDCWaitRecvThread.setWaitQueue(mMainDCSendThread.mWaitQueue);
				mMainDCWaitRecvThread.setRecvQueue(mMainDCSendThread.mRecvQueue);
				mMainDCSendThread.setTcpWaitRecvThread(mMainDCWaitRecvThread);
				mDCSendThread     = new TcpSendThread();
				mDCSendThread.setThreadName("ThreadDC");
				mDCSendThread.mIsDcThread = true;
				mDCSendThread.setDest(EvAppState.getInstance().getDCIP(),9390);
				mDCWaitRecvThread     = new TcpWaitRecvThread();
				mDCWaitRecvThread.setWaitQueue(mDCSendThread.mWaitQueue);
				mDCWaitRecvThread.setRecvQueue(mDCSendThread.mRecvQueue);
				mDCSendThread.setTcpWaitRecvThread(mDCWaitRecvThread);
			}
			mGWSendThread     = new TcpSendThread();
			mGWSendThread.setThreadName("ThreadGW");
			mGWSendThread.setDest(EvAppState.getInstance().getGWIP(),9391);
			// Only the gateway sender has this check turned on.
			mGWSendThread.setCheckTransmitByDCFlagEnable(true);
			mGWWaitRecvThread = new TcpWaitRecvThread();
			mGWWaitRecvThread.setWaitQueue(mGWSendThread.mWaitQueue);
			mGWWaitRecvThread.setRecvQueue(mGWSendThread.mRecvQueue);
			mGWSendThread.setTcpWaitRecvThread(mGWWaitRecvThread);
			mSTBSendThread     = new TcpSendThread();
			mSTBSendThread.setThreadName("ThreadSTB");
			// The set-top box sender starts with the local IP. A DEST_STB address-change event
			// later points it at the set-top box IP.
			mSTBSendThread.setDest(EvAppState.getInstance().getLocalIP(),9392);
			mSTBWaitRecvThread = new TcpWaitRecvThread();
			mSTBWaitRecvThread.setWaitQueue(mSTBSendThread.mWaitQueue);
			mSTBWaitRecvThread.setRecvQueue(mSTBSendThread.mRecvQueue);
			mSTBSendThread.setTcpWaitRecvThread(mSTBWaitRecvThread);
			if(!EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
				mMainDCSendThread.setNetworkListener(mMainDCNetworkListener);
				mMainDCWaitRecvThread.setNetworkListener(mMainDCNetworkListener);
				mDCSendThread.setNetworkListener(mDCNetworkListener);
				mDCWaitRecvThread.setNetworkListener(mDCNetworkListener);
			}
			mGWSendThread.setNetworkListener(mGWNetworkListener);
			mGWWaitRecvThread.setNetworkListener(mGWNetworkListener);
			mSTBSendThread.setNetworkListener(mSTBNetworkListener);
			mSTBWaitRecvThread.setNetworkListener(mSTBNetworkListener);

			EvAppState appstate=EvAppState.getInstance();
			// Registered after the gateway and set-top box senders exist, because the handler uses
			// both of them.
			appstate.addIPChangeListener(mNetworkIPChangeEvent);
	}
	
	public boolean isRunning(){
		return mIsRunning;
	}
	
	/**
	 * Builds a D000 request, stashes exMsg in mExObject and sends it at once on the main-server
	 * thread. mMainDCNetworkListener handles the reply. Nothing is sent in HTTP mode, or when the
	 * packer returns null.
	 */
	public void sendValidateCode(Object exMsg){
		if(!EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
			RequestParam param = new RequestParam();
			param.mMsgID = "D000";
			NetSendPacket packet = MsgPacker.getInstance()
			                                .getBasePacket(param.mMsgID);
			if(packet != null){
				packet.mExObject = exMsg;
				packet.mXmlInfo.setBodyAttribute(param.mRequestMap);
				mMainDCSendThread.sendPacketAtOnce(packet);
			}
		}
	}
	
	/// 设置外部监听
	public void setNetworkListener(INetworkListener listener){
		// A null argument is ignored, so an existing listener can't be cleared through this
		// method.
		if(listener != null){
			mINetworkListener = listener;
		}
	}
	
	/**
	 * Marks every active TCP sender and the sync channel to reconnect. In HTTP mode the two DC
	 * senders are skipped because they don't exist.
	 */
	public void setReconnectFlags(){
		if(!EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
			mMainDCSendThread.setReconnectFlag();
			mDCSendThread.setReconnectFlag();
		}
		mGWSendThread.setReconnectFlag();
		mSTBSendThread.setReconnectFlag();
		mTcpSyncCommu.setReconnectFlag();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		// values is expected to hold [event, resultPacket], in the order mINetworkLocalListener
		// passes them to publishProgress.
		if(values.length == 0){
			EvLog.e("lenght == 0");
		}else{
			if(mINetworkListener != null){
				INetworkListener.NetEvent event = (INetworkListener.NetEvent)values[0];
				ResultPacket resultPacket = (ResultPacket)values[1];
				mINetworkListener.onNetworkEvent(event, resultPacket);
			}
			super.onProgressUpdate(values);
		}
	}
	
	/// 开启网络收发
	private void startNetworkProxy(){
		// Starts the sender and receiver of each pair. The DC pairs are started only in TCP mode,
		// matching how they were built.
		if(!EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
			mMainDCSendThread.start();
			mMainDCWaitRecvThread.start();
			mDCSendThread.start();
			mDCWaitRecvThread.start();
		}
		mGWSendThread.start();
		mGWWaitRecvThread.start();
		mSTBSendThread.start();
		mSTBWaitRecvThread.start();
	}
	
	/**
	 * getInstance
	 * @return TCPNetworkProxy
	 */
	public static synchronized TcpNetworkProxy getInstance(){
		// Synchronized, so concurrent first calls build only one instance with its threads.
		if (mInstance == null) {
			mInstance = new TcpNetworkProxy();
		}
		return mInstance;
	}
	
	/**
	 * Blocks until TcpSyncCommu or the HTTP sender returns. Unlike sendPacket, it writes the
	 * destination address and port into the packet itself. It returns null for a null packet or an
	 * unknown destination type.
	 */
	public ResultPacket sendPacketSync(NetSendPacket packet){
		ResultPacket packet1=null;
		if(packet == null){
			EvLog.e("packet is null");
		}else{
			boolean isInternalNetwork = EvAppState.getInstance().isInternalNetwork();//是否为内网
			switch(packet.mDestType){
			case DEST_MAIN:
				// A null HTTP result is replaced by an error packet with code -1 that copies the
				// request's identifiers, so the caller always gets something to match.
				if(EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
					packet1 = mHttpSendThread.syncSendPacket(packet);
					if(packet1 == null){
						packet1 = new ResultPacket();
						packet1.mErrorCode = -1;
						packet1.mErrorMsg = EvNetworkConst.getDefaultNetErrorMsg();
						packet1.mUserInfo = packet.mUserInfo;
						packet1.mExObject = packet.mExObject;
						packet1.mRetID = packet.mRetID;
						packet1.mSessionID = packet.mSessionID;
						packet1.mMsgID = packet.mMsgID;
					}
				}else{
					// On an internal network whose setup has not succeeded, main-server traffic
					// goes to the gateway's internal IP on 9391, with the toip head attribute
					// cleared.
					if(isInternalNetwork
					&& !EvNetworkChecker.getInstance().isInitNetworkSucc()){
						packet.mXmlInfo.setHeadAttribute("toip", null);
						packet.mDestAddr = EvAppState.getInstance().getGWInternalIP();
						packet.mDestPort = 9391;
					}else{
						packet.mDestAddr = EvAppState.getInstance().getMainDCIP();
						packet.mDestPort = 9389;
					}
					packet1 = mTcpSyncCommu.sendPacket(packet,true);
				}
				break;
			case DEST_DC:
				if(EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
					packet1 = mHttpSendThread .syncSendPacket(packet);
					if(packet1 == null){
						packet1 = new ResultPacket();
						packet1.mErrorCode = -1;
						// Same fallback as DEST_MAIN, except the message comes from this literal
						// rather than from getDefaultNetErrorMsg.
						packet1.mErrorMsg = "\u54ce\u5440\uff0c\u7f51\u7edc\u4e0d\u7ed9\u529b!";
						packet1.mUserInfo = packet.mUserInfo;
						packet1.mExObject = packet.mExObject;
						packet1.mRetID = packet.mRetID;
						packet1.mSessionID = packet.mSessionID;
						packet1.mMsgID = packet.mMsgID;
					}
				}else{
					if(isInternalNetwork
							&& !EvNetworkChecker.getInstance().isInitNetworkSucc()){
						packet.mXmlInfo.setHeadAttribute("toip", null);
						packet.mDestAddr = EvAppState.getInstance().getGWInternalIP();
						packet.mDestPort = 9391;

					}else{
						packet.mDestAddr = EvAppState.getInstance().getDCIP();
						packet.mDestPort = 9390;
					}
					packet1 = mTcpSyncCommu.sendPacket(packet,true);
				}
				break;
			case DEST_GW:
				// 内网和外网的切换
				if(isInternalNetwork){
					packet.mDestAddr = EvAppState.getInstance().getGWInternalIP();
				}else{
					packet.mDestAddr = EvAppState.getInstance().getGWExternalIp();
				}
				//外网通过DC中转消息
				if(EvAppState.getInstance().getStbState().isNeedTransmitByDC()){
					packet.mXmlInfo.setHeadAttribute("appversion", String.valueOf(1));
					packet.mXmlInfo.setHeadAttribute("reservevalue", String.valueOf(1));
				}
				packet.mDestPort = 9391;
				
				packet1 = mTcpSyncCommu.sendPacket(packet,false);
				break;
			case DEST_STB:
				
				// Adds the customer id and name only when logged in. The mpid device tag is always
				// added.
				if(EvAppState.getInstance().getCustomerState().isLogin()){
					packet.mXmlInfo.setBodyAttribute("customerid", 
							EvAppState.getInstance().getCustomerState().getCustomID());
					packet.mXmlInfo.setBodyAttribute("customer", 
							EvAppState.getInstance().getCustomerState().getCustomName());
				}
				packet.mXmlInfo.setBodyAttribute("mpid",
						EvAppState.getInstance().getUniqueDeviceTag());
				
				// 内网和外网的切换
				if(isInternalNetwork){
					EvLog.v(tag, "内网模式");
					packet.mDestAddr = EvAppState.getInstance().getStbState().getSTBIP();
					packet.mDestPort = 9392;
				}else{
					EvLog.v(tag, "外网");
					packet.mDestAddr = EvAppState.getInstance().getGWExternalIp();
					packet.mDestPort = 9391;
					//外网通过DC中转消息
					if(EvAppState.getInstance().getStbState().isNeedTransmitByDC()){
						packet.mXmlInfo.setHeadAttribute("appversion", String.valueOf(1));
						packet.mXmlInfo.setHeadAttribute("reservevalue", String.valueOf(1));
					}
				}
				
				packet1 = mTcpSyncCommu.sendPacket(packet,false);
				break;
			default:
				break;
			}
		}
		return packet1;
	}
	/// 发送
	public void sendPacket(NetSendPacket packet){
		if(packet == null){
			EvLog.e("packet is null");
		}else{
			boolean isInternalNetwork = EvAppState.getInstance().isInternalNetwork();//是否为内网
			//设置发包时间
			packet.mPushTime = EvTimeUtil.getCurrentTimeMillis();
			
			switch(packet.mDestType){
			case DEST_MAIN:
				if(EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
					mHttpSendThread.sendPacket(packet);
				}else{
					if(isInternalNetwork
					&& !EvNetworkChecker.getInstance().isInitNetworkSucc()){
						packet.mXmlInfo.setHeadAttribute("toip", null);
						mGWSendThread.sendPacket(packet);
				}else{
					mMainDCSendThread.sendPacket(packet);
				}
				}
				break;
			case DEST_DC:
				if(EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
					mHttpSendThread.sendPacket(packet);
				}else{
					if(isInternalNetwork
							&& !EvNetworkChecker.getInstance().isInitNetworkSucc()){
						EvLog.v("internalwork gw");
						packet.mXmlInfo.setHeadAttribute("toip", null);
						mGWSendThread.sendPacket(packet);
					}else{
						EvLog.v("externalwork dc");
						mDCSendThread.sendPacket(packet);
					}
				}
				break;
			case DEST_GW:
				// Unlike sendPacketSync, no internal or external address is chosen here. The
				// gateway sender uses whatever address the address-change handler last set.
				if(EvAppState.getInstance().getStbState().isNeedTransmitByDC()){
					packet.mXmlInfo.setHeadAttribute("appversion", String.valueOf(1));
					packet.mXmlInfo.setHeadAttribute("reservevalue", String.valueOf(1));
				}				
				mGWSendThread.sendPacket(packet);
				break;
			case DEST_STB:
				if(EvAppState.getInstance().getCustomerState().isLogin()){
					packet.mXmlInfo.setBodyAttribute("customerid", 
							EvAppState.getInstance().getCustomerState().getCustomID());
					packet.mXmlInfo.setBodyAttribute("customer", 
							EvAppState.getInstance().getCustomerState().getCustomName());
				}
				packet.mXmlInfo.setBodyAttribute("mpid",
						EvAppState.getInstance().getUniqueDeviceTag());
				
				// 内网和外网的切换
				if(isInternalNetwork){
					EvLog.v(tag, "内网模式");
					mSTBSendThread.sendPacket(packet);
				}else{
					EvLog.v(tag, "外网");
					//外网通过DC中转消息
					if(EvAppState.getInstance().getStbState().isNeedTransmitByDC()){
						packet.mXmlInfo.setHeadAttribute("appversion", String.valueOf(1));
						packet.mXmlInfo.setHeadAttribute("reservevalue", String.valueOf(1));
					}
					mGWSendThread.sendPacket(packet);
				}
				break;
			default:
				// Packets with any other destination type go to the gateway sender.
				mGWSendThread.sendPacket(packet);
				break;
			}
		}		
	}

	@Override
	protected Object doInBackground(Object... params){
		mIsRunning = true;
		startNetworkProxy();
		
		try {
			Thread.sleep(10*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Shuts down the sync channel and every thread that was built, then clears the singleton.
	 */
	public void destoryInstance(){
		mTcpSyncCommu.destroyInstance();
		if(!EvNetworkConst.DC_PACKET_SEND_BY_HTTP){
			mDCSendThread.stopTask();
			mDCWaitRecvThread.stopTask();
			mMainDCSendThread.stopTask();
			mMainDCWaitRecvThread.stopTask();
		}
		mGWSendThread.stopTask();
		mGWWaitRecvThread.stopTask();
		mSTBSendThread.stopTask();
		mSTBWaitRecvThread.stopTask();
		mInstance = null;
	}
}
