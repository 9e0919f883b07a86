/*
 * Builds outgoing network request packets from a message ID. A fixed table, filled once when the
 * singleton is built, maps each request ID to its reply ID and to a destination kind: main DC, DC,
 * gateway or set-top box. getBasePacket looks up the reply ID, then getPacketInfo fills the head
 * (fromip, toip, packtype) and body (cmdid, plus the room binding code for set-top box targets)
 * from EvAppState. getBasePacket then adds a random session ID, the version and the JSON flag. Any
 * unregistered ID or missing IP yields null instead of a packet.
 */
package com.cynonex.common.xml;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.EvNetworkConst.DestType;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.utils.EvAppState;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MsgPacker
{
	private static final String Tag = "network";
	/**
	 * Created lazily by getInstance and cleared by destroyInstance; the ID tables live inside it,
	 * so they are rebuilt with each new instance.
	 */
	private static MsgPacker mInstance = null;
	
	/**
	 * 定义最大的sessionid
	 */
	private static final int MAX_SESSION = 4096;
	// 协议号对应
	private Map<String, String> mMsgMap = null;
	/**
	 * Request ID to destination kind; addMsg writes this map together with mMsgMap, so both hold
	 * the same keys.
	 */
	private Map<String, EvNetworkConst.DestType> mMsgDestTypeMap = null;

	/**
	 * The maps must exist before mapMsgID runs, because every addMsg call writes into them.
	 */
	private MsgPacker()
	{
		mMsgMap = new HashMap<String, String>();
		mMsgDestTypeMap = new HashMap<String, EvNetworkConst.DestType>();
		
		// 生成协议号对应map
		mapMsgID();
	}

	/**
	 * The method is static synchronized, so it holds the class lock and concurrent first callers
	 * build only one instance.
	 */
	public static synchronized MsgPacker getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new MsgPacker();
		}
		return mInstance;
	}

	/**
	 * 生成消息sessionID
	 */
	public int generateSessionID()
	{
		// nextInt(4096) returns 0 to 4095 inclusive, and nothing here checks whether a value is
		// already in use.
		Random rand = new Random();
		int nRand = rand.nextInt(MAX_SESSION);
		
		//sessionid随机发放
		return nRand;
	}

	/**
	 * 获取本机的IP
	 */
	private String getLocalIP()
	{
		// Read from EvAppState on each call rather than cached, so a changed address shows up in
		// the next packet built.
		return EvAppState.getInstance().getLocalIP();
	}

	/**
	 * 获取主数据中心的IP
	 */
	private String getMainDCIP()
	{
		return EvAppState.getInstance().getMainDCIP();
	}

	/**
	 * 获取数据中心的IP
	 */
	private String getDCIP()
	{
		return EvAppState.getInstance().getDCIP();
	}
	
	/**
	 * 获取网关的IP
	 */
	private String getGWIP()
	{
		return EvAppState.getInstance().getGWIP();
	}

	/**
	 * 获取机顶盒IP
	 */
	private String getStbIP()
	{
		// The set-top box address comes from the STB state object that EvAppState holds, not
		// directly from EvAppState.
		return EvAppState.getInstance().getStbState().getSTBIP();
	}

	/**
	 * 获取packet 中公共信息部分内容，根据网络获得apInfo，保存到packet中
	 * 
	 * @param msgID
	 */
	private PacketInfo getPacketInfo(String msgID, DestType dest)
	{
		// A null ID is rejected before any attribute is set.
		if (null == msgID)
		{
			EvLog.e(Tag, "msgID = null");
			return null;
		}
		PacketInfo packetInfo = new PacketInfo();

		// Every packet needs fromip, so a missing local IP aborts the packet whatever its
		// destination.
		if (null == getLocalIP())
		{
			EvLog.e(Tag, "get local ip failed");
			return null;
		}
		else
		{
			packetInfo.setHeadAttribute("fromip", getLocalIP());
		}

		// cmdid carries the request ID itself; the reply ID is never written into the packet XML.
		packetInfo.setBodyAttribute("cmdid", msgID);

		// When called from getBasePacket, dest is non-null because addMsg always fills the
		// destination map together with the reply map. Switching on a null enum would throw
		// NullPointerException.
		switch (dest)
		{
		case DEST_MAIN:
			// DEST_MAIN and DEST_DC share packtype 30 and differ only in which address becomes
			// toip.
			packetInfo.setHeadAttribute("packtype", "30");// 主dc和非主dc打包格式都一样
			if (null == getMainDCIP())
			{
				EvLog.e(Tag, "get main dc ip failed");
				return null;
			}
			packetInfo.setHeadAttribute("toip", getMainDCIP());
			
			break;
		case DEST_DC:
			packetInfo.setHeadAttribute("packtype", "30");
			if (null == getDCIP())
			{
				EvLog.e(Tag, "get dc ip failed");
				return null;
			}
			packetInfo.setHeadAttribute("toip", getDCIP());
			
			 break;
		case DEST_GW:
			// Each destination kind has its own packtype: 30 for either DC, 31 for the gateway, 32
			// for the set-top box.
			packetInfo.setHeadAttribute("packtype", "31");
			if (null == getGWIP())
			{
				EvLog.e(Tag, "get gw ip failed");
				return null;
			}
			packetInfo.setHeadAttribute("toip", getGWIP());
			break;
		case DEST_STB:
			packetInfo.setHeadAttribute("packtype", "32");
			// Read once into a local, so the check and the attribute use the same value.
			String stbIP = getStbIP();
			if (null == stbIP)
			{
				EvLog.e(Tag, "get stb ip failed");
				return null;
			}
			packetInfo.setHeadAttribute("toip", stbIP );
			//机顶盒协议增加房间绑定码字段
			packetInfo.setBodyAttribute("roombindingcode", EvAppState.getInstance().getStbState().getRoomBindCode());
			break;
		// DestType values not listed above produce no packet.
		default:
			return null;
		}
		return packetInfo;
	}

	/**
	 * 获取基础packet
	 * 
	 * @param msgID
	 */
	public NetSendPacket getBasePacket(String msgID)
	{
		NetSendPacket netPacket = null;

		// The reply lookup doubles as the registration check. An ID missing from mapMsgID gets
		// only a verbose log, and the method returns null.
		String retMsgID = getRetMsgID(msgID);
		if (retMsgID == null)
		{
			EvLog.v("协议" + msgID + "没找到对应的回复消息号，请在map中添加");
		}
		else
		{
			// The destination is looked up from the same table that addMsg filled, so a registered
			// ID always has one.
			PacketInfo packetInfo = getPacketInfo(msgID, getDestType(msgID));
			if (packetInfo != null)
			{
				netPacket = new NetSendPacket();
				netPacket.mXmlInfo = packetInfo;

				// For example, if 237 is drawn, "237" is stored both as mSessionID and as the head
				// attribute sessionid.
				int nSessionID = generateSessionID();
				String sessionString = String.format("%d",nSessionID);
				netPacket.mSessionID = sessionString;
				netPacket.mXmlInfo.setHeadAttribute("sessionid", sessionString);
				netPacket.mXmlInfo.setHeadAttribute("version", "1");

				netPacket.mMsgID = msgID;
				
				//获取对应的返回消息ID
				netPacket.mRetID = retMsgID;
				// This repeats the lookup from the getPacketInfo call, so the field matches the
				// packtype and toip already chosen.
				netPacket.mDestType = getDestType(msgID);
				EvLog.v("gen " + msgID + " destType = " + netPacket.mDestType );

				//根据协议类型和地址类型确定是否使用json格式
				if (EvNetworkConst.DC_PACKET_SEND_BY_HTTP) 
				{
					// mIsJsonFormat is set only when DC packets go over HTTP and the target is a
					// DC or the main DC. In every other case the field keeps NetSendPacket's
					// default.
					if(getDestType(msgID) == EvNetworkConst.DestType.DEST_DC ||getDestType(msgID) == EvNetworkConst.DestType.DEST_MAIN)
					{
						if (EvNetworkConst.DC_PACKET_USE_JSON_FORMAT)
						{
							netPacket.mIsJsonFormat = true;
						}
						else
						{
							netPacket.mIsJsonFormat = false;
						}
					}
				}
				
			}
		}
		
		// The result is null when the ID is unregistered or getPacketInfo failed, so callers must
		// check it.
		return netPacket;
	}

	/**
	 * 获取消息对应的destType
	 * @param msgID
	 */
	private DestType getDestType(String msgID)
	{
		return mMsgDestTypeMap.get(msgID);
	}
	
	/**
	 * 网络发出的消息号和返回的消息号对应关系
	 * 
	 * @param msgID
	 */
	public String getRetMsgID(String msgID)
	{
		return mMsgMap.get(msgID);
	}

	/**
	 * Each reply ID is the request number plus one, for example D000 to D001. Because HashMap.put
	 * replaces, a request ID listed twice keeps only its last reply and destination.
	 */
	private void mapMsgID()
	{
		// 请求消息号 -> 回复消息号及发送目标
		addMsg("D000", "D001", DestType.DEST_MAIN);
		addMsg("D002", "D003", DestType.DEST_DC);
		addMsg("D004", "D005", DestType.DEST_DC);
		addMsg("D006", "D007", DestType.DEST_DC);
		addMsg("D008", "D009", DestType.DEST_DC);
		addMsg("D010", "D011", DestType.DEST_DC);
		addMsg("D012", "D013", DestType.DEST_DC);
		addMsg("D016", "D017", DestType.DEST_DC);
		addMsg("D100", "D101", DestType.DEST_DC);
		addMsg("D102", "D103", DestType.DEST_DC);
		addMsg("D104", "D105", DestType.DEST_DC);
		addMsg("D106", "D107", DestType.DEST_DC);
		addMsg("D108", "D109", DestType.DEST_DC);
		addMsg("D110", "D111", DestType.DEST_DC);
		addMsg("D114", "D115", DestType.DEST_DC);
		addMsg("D116", "D117", DestType.DEST_DC);
		addMsg("D118", "D119", DestType.DEST_DC);
		addMsg("D300", "D301", DestType.DEST_DC);
		addMsg("D544", "D545", DestType.DEST_DC);
		addMsg("D302", "D303", DestType.DEST_DC);
		addMsg("D304", "D305", DestType.DEST_DC);
		addMsg("D306", "D307", DestType.DEST_DC);
		addMsg("D310", "D311", DestType.DEST_DC);
		addMsg("D312", "D313", DestType.DEST_DC);
		addMsg("D314", "D315", DestType.DEST_DC);
		addMsg("D316", "D317", DestType.DEST_DC);
		addMsg("D318", "D319", DestType.DEST_DC);
		addMsg("D320", "D321", DestType.DEST_DC);
		addMsg("D322", "D323", DestType.DEST_DC);
		addMsg("D546", "D547", DestType.DEST_DC);
		addMsg("D400", "D401", DestType.DEST_DC);
		addMsg("D500", "D501", DestType.DEST_DC);
		addMsg("D502", "D503", DestType.DEST_DC);
		addMsg("D548", "D549", DestType.DEST_DC);
		addMsg("D550", "D551", DestType.DEST_DC);
		addMsg("D504", "D505", DestType.DEST_DC);
		addMsg("D506", "D507", DestType.DEST_DC);
		addMsg("D508", "D509", DestType.DEST_DC);
		addMsg("D510", "D511", DestType.DEST_DC);
		addMsg("D512", "D513", DestType.DEST_DC);
		addMsg("D514", "D515", DestType.DEST_DC);
		addMsg("D516", "D517", DestType.DEST_DC);
		addMsg("D518", "D519", DestType.DEST_DC);
		addMsg("D520", "D521", DestType.DEST_DC);
		addMsg("D522", "D523", DestType.DEST_DC);
		addMsg("D524", "D525", DestType.DEST_DC);
		addMsg("D526", "D527", DestType.DEST_DC);
		addMsg("D528", "D529", DestType.DEST_DC);
		addMsg("D530", "D531", DestType.DEST_DC);
		addMsg("D532", "D533", DestType.DEST_DC);
		addMsg("D534", "D535", DestType.DEST_DC);
		addMsg("D536", "D537", DestType.DEST_DC);
		addMsg("D538", "D539", DestType.DEST_DC);
		addMsg("D540", "D541", DestType.DEST_DC);
		addMsg("D542", "D543", DestType.DEST_DC);
		addMsg("D552", "D553", DestType.DEST_DC);
		addMsg("D554", "D555", DestType.DEST_DC);
		addMsg("D556", "D557", DestType.DEST_DC);
		addMsg("D558", "D559", DestType.DEST_DC);
		addMsg("D560", "D561", DestType.DEST_DC);
		addMsg("D562", "D563", DestType.DEST_DC);
		addMsg("D564", "D565", DestType.DEST_DC);
		addMsg("D566", "D567", DestType.DEST_DC);
		addMsg("D568", "D569", DestType.DEST_DC);
		addMsg("D570", "D571", DestType.DEST_DC);
		addMsg("D572", "D573", DestType.DEST_DC);
		addMsg("D574", "D575", DestType.DEST_DC);
		addMsg("D576", "D577", DestType.DEST_DC);
		addMsg("D582", "D583", DestType.DEST_DC);
		addMsg("D584", "D585", DestType.DEST_DC);
		addMsg("D586", "D587", DestType.DEST_DC);
		addMsg("D588", "D589", DestType.DEST_DC);
		addMsg("D590", "D591", DestType.DEST_DC);
		addMsg("D592", "D593", DestType.DEST_DC);
		addMsg("D594", "D595", DestType.DEST_DC);
		addMsg("D596", "D597", DestType.DEST_DC);
		addMsg("D598", "D599", DestType.DEST_DC);
		addMsg("D600", "D601", DestType.DEST_DC);
		addMsg("D602", "D603", DestType.DEST_DC);
		addMsg("D604", "D605", DestType.DEST_DC);
		addMsg("D606", "D607", DestType.DEST_DC);
		addMsg("D608", "D609", DestType.DEST_DC);
		addMsg("D610", "D611", DestType.DEST_DC);
		addMsg("D612", "D613", DestType.DEST_DC);
		addMsg("D614", "D615", DestType.DEST_DC);
		addMsg("D616", "D617", DestType.DEST_DC);
		addMsg("D618", "D619", DestType.DEST_DC);
		// Only D000 goes to the main DC; every other D ID goes to a DC, the B IDs go to the
		// gateway, and the E IDs go to the set-top box.
		addMsg("B400", "B401", DestType.DEST_GW);
		addMsg("B406", "B407", DestType.DEST_GW);
		addMsg("E400", "E401", DestType.DEST_STB);
		addMsg("E402", "E403", DestType.DEST_STB);
		addMsg("E404", "E405", DestType.DEST_STB);
		addMsg("E406", "E407", DestType.DEST_STB);
		addMsg("E408", "E409", DestType.DEST_STB);
		addMsg("E412", "E413", DestType.DEST_STB);
		addMsg("E414", "E415", DestType.DEST_STB);
		addMsg("E416", "E417", DestType.DEST_STB);
		addMsg("E418", "E419", DestType.DEST_STB);
		addMsg("E000", "E001", DestType.DEST_STB);
		addMsg("E500", "E501", DestType.DEST_STB);
		addMsg("E502", "E503", DestType.DEST_STB);
		addMsg("E504", "E505", DestType.DEST_STB);
		addMsg("E506", "E507", DestType.DEST_STB);
		addMsg("E508", "E509", DestType.DEST_STB);
		addMsg("E510", "E511", DestType.DEST_STB);
		addMsg("E512", "E513", DestType.DEST_STB);
	}

	/**
	 * Writing both maps in one call keeps their key sets identical, which getBasePacket relies on
	 * when it checks only the reply map.
	 */
	private void addMsg(String msgID, String retID, DestType destType)
	{
		mMsgMap.put(msgID, retID);
		mMsgDestTypeMap.put(msgID, destType);
	}

	/**
	 * 销毁实例
	 */
	public static void destroyInstance()
	{
		// The next getInstance call builds a new instance and refills both tables. References
		// already handed out still point to the old instance.
		mInstance = null;
	}
}
