/*
 * Builds outgoing request packets from a fixed table that maps each request message ID to its
 * reply ID and a destination kind. The private constructor fills two parallel maps through
 * mapMsgID and addMsg. getBasePacket looks up the reply ID, then getPacketInfo fills header and
 * body attributes using addresses read from the shared EvAppState singleton. getBasePacket then
 * adds a random session ID and a version, and wraps the result in a NetSendPacket. A missing table
 * entry or a missing address yields null, and destroyInstance drops the shared instance so the
 * next getInstance rebuilds the tables.
 */
package com.cynonex.common.net.Msg;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.EvNetworkConst;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.utils.EvAppState;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/*
 * Send packet encapsulation class
 */
public class MsgPacker {

	/**
	 * Lazily created shared instance: getInstance creates it and destroyInstance clears it.
	 */
	private static MsgPacker mInstance = null;
	/**
	 * Log tag used by the EvLog.e calls in getPacketInfo; the verbose log in getBasePacket does
	 * not pass it.
	 */
	private static final String Tag = "network";
	/**
	 * Exclusive upper bound for session IDs, so generated values fall in 0 to 4095.
	 */
	private static final int MAX_SESSION = 4096;
	
	/**
	 * Request message ID to reply message ID; getBasePacket treats a missing key as an unsupported
	 * message.
	 */
	private Map<String, String> mMsgMap = null;
	/**
	 * Request message ID to destination kind; addMsg fills it in step with mMsgMap, so a key
	 * present in one map is present in the other.
	 */
	private Map<String, EvNetworkConst.DestType> mMsgDestTypeMap = null;
	
	/**
	 * Both maps must exist before mapMsgID runs, because addMsg writes into them; calling mapMsgID
	 * first would throw NullPointerException.
	 */
	private MsgPacker() {
		mMsgMap = new HashMap<String, String>();
		mMsgDestTypeMap = new HashMap<String, EvNetworkConst.DestType>();
		mapMsgID();
	}
	/**
	 * Synchronized so that concurrent first calls build the tables only once; later calls return
	 * the same object until destroyInstance clears it.
	 */
	public synchronized static MsgPacker getInstance() {
		if (mInstance == null ) {
			mInstance = new MsgPacker();
		}
		return mInstance;
	}
	
    /**
     * Creates a new Random on each call and draws from 0 to MAX_SESSION - 1; getBasePacket writes
     * the number as decimal text, so a draw of 305 becomes "305".
     */
    public int generateSessionID() {
    	// Random generated, 0~4095 
    	Random random = new Random();
    	return random.nextInt(MAX_SESSION);        
    }
    /**
     * Each address getter reads the current value from the EvAppState singleton on every call, so
     * nothing is cached in this class.
     */
    private String getLocalIP() {
    	return  EvAppState.getInstance().getLocalIP();
    }
    private String getMainDCIP() {
    	return EvAppState.getInstance().getMainDCIP();
    }
    private String getDCIP() {
    	return EvAppState.getInstance().getDCIP();
    }
    private String getGWIP() {
    	return EvAppState.getInstance().getGWIP();
    }
    /**
     * The set-top box address comes from the STB state object held by EvAppState, not from
     * EvAppState directly.
     */
    private String getStbIP() {
    	return EvAppState.getInstance().getStbState().getSTBIP();
    }
    
	/**
	 * Returns null when msgID is null, when the local address is missing, when the chosen
	 * destination's address is missing, or for a destination kind the switch does not handle. dest
	 * must not be null, since a switch on a null enum throws NullPointerException; getBasePacket
	 * only calls this after finding the ID in the tables, where every entry has a destination.
	 */
	private PacketInfo getPacketInfo(String msgID, EvNetworkConst.DestType dest) {
        PacketInfo packetInfo;
        if (msgID == null) {
            EvLog.e(Tag, "msgID = null");
            return null;
        }
        packetInfo = new PacketInfo();
        
        // from ip
        if (getLocalIP() == null) {
            EvLog.e(Tag, "get local ip failed");
            return null;
        } 
        packetInfo.setHeadAttribute("fromip", getLocalIP());      
        
        // msg id
        packetInfo.setBodyAttribute("cmdid", msgID);
        
        // Each case sets packtype and toip; a null address for the chosen destination abandons the
        // partly filled PacketInfo and returns null.
        switch (dest) {
		case DEST_MAIN:
	        // DEST_MAIN and DEST_DC share packtype "30" and differ only in which address fills
	        // toip.
	        packetInfo.setHeadAttribute("packtype", "30");
	        if (getMainDCIP() == null) {
	            EvLog.e(Tag, "get main dc ip failed");
	            return null;
	        } 
	        
	        packetInfo.setHeadAttribute("toip", getMainDCIP());
			break;
		case DEST_DC:
	        packetInfo.setHeadAttribute("packtype", "30");
	        if (getDCIP() == null) {
	            EvLog.e(Tag, "get dc ip failed");
	            return null;
	        } 
	        
	        packetInfo.setHeadAttribute("toip", getDCIP());
			break;
		case DEST_GW:
	        // Gateway packets use packtype "31".
	        packetInfo.setHeadAttribute("packtype", "31");
	        if (getGWIP() == null) {
	            EvLog.e(Tag, "get gw ip failed");
	            return null;
	        }
	        
	        packetInfo.setHeadAttribute("toip", getGWIP());
			break;
		case DEST_STB:
			// For STB destinations packtype depends on the ID: the four MG requests get "31", the
			// same as gateway packets, and every other STB request, for example E400, gets "32".
			if (msgID.equals("MG00") || msgID.equals("MG02") ||
					msgID.equals("MG04") || msgID.equals("MG06")) {
		        packetInfo.setHeadAttribute("packtype", "31");
			} else {
				packetInfo.setHeadAttribute("packtype", "32");
			}
	        if (getStbIP() == null) {
	            EvLog.e(Tag, "get stb ip failed");
	            return null;
	        }
	        
	        // Only STB packets get a roombindingcode body attribute, read from the same STB state
	        // object that supplies the address.
	        packetInfo.setHeadAttribute("toip", getStbIP());
	        packetInfo.setBodyAttribute("roombindingcode", 
	        		EvAppState.getInstance().getStbState().getRoomBindCode());
			break;
		// Reached for any destination kind other than the four handled above.
		default:
			return null;
		}
        return packetInfo;        
	}
	/**
	 * Returns null when msgID has no table entry or getPacketInfo fails. Example: "D002" maps to
	 * reply "D003" and DEST_DC, so the packet gets packtype "30", toip from getDCIP, a random
	 * sessionid, version "1" and mRetID "D003".
	 */
	public NetSendPacket getBasePacket(String msgID) {
		NetSendPacket netPacket = null;
		// A null msgID also stops here: HashMap.get(null) returns null because no null key is ever
		// stored.
		String retMsgID = getRetMsgID(msgID);
		if (retMsgID == null) {
			// Verbose log asking for the missing reply ID to be added to the table.
			EvLog.v("协议"+msgID+"没找到对应的回复消息号，请在map中添加");
			return netPacket;
		}
		
		// The destination found here is non-null, because addMsg stored it together with the reply
		// ID just found.
		PacketInfo packetInfo = getPacketInfo(msgID, getDestType(msgID));
		if (packetInfo == null) {
			return netPacket;
		}
		
		netPacket = new NetSendPacket();
		netPacket.mXmlInfo = packetInfo;
		// The same session string goes into both the mSessionID field and the sessionid header, so
		// the two always match.
		int nSessionID = generateSessionID();
		String sessionString = String.format("%d", nSessionID);
		netPacket.mSessionID = sessionString;
		netPacket.mXmlInfo.setHeadAttribute("sessionid", sessionString);
		// version is the fixed text "1" for every packet.
		netPacket.mXmlInfo.setHeadAttribute("version", "1");
		netPacket.mMsgID = msgID;
		// mRetID holds the reply ID expected for this request, for example "D001" for "D000".
		netPacket.mRetID = retMsgID;
		netPacket.mDestType = getDestType(msgID);
		// Only DEST_DC and DEST_MAIN packets are affected, and only when DC_PACKET_SEND_BY_HTTP is
		// on; then mIsJsonFormat mirrors DC_PACKET_USE_JSON_FORMAT. For gateway and STB packets,
		// or with the HTTP flag off, this method does not assign the field.
		if ( EvNetworkConst.DC_PACKET_SEND_BY_HTTP && 
		        (getDestType(msgID) == EvNetworkConst.DestType.DEST_DC || 
		        getDestType(msgID) == EvNetworkConst.DestType.DEST_MAIN)) {
		    if (EvNetworkConst.DC_PACKET_USE_JSON_FORMAT) {
		        netPacket.mIsJsonFormat = true;
		    } else {
		        netPacket.mIsJsonFormat = false;
		    }
		}
		return netPacket;		
	}
	
	/**
	 * Returns null for an ID that was never registered.
	 */
	public EvNetworkConst.DestType getDestType(String msgID) {
		return mMsgDestTypeMap.get(msgID);
	}
	
	/**
	 * Returns null for an ID that was never registered; getBasePacket uses that null as its test
	 * of whether a message is supported.
	 */
	public String getRetMsgID(String msgID) {
		return mMsgMap.get(msgID);
	}
	
	/**
	 * Registers every supported request with its reply and destination. A new message needs an
	 * addMsg line here, or getBasePacket returns null for it. Call order only matters when an ID
	 * is registered twice, and then the later call wins. In each pair listed, the reply ID is the
	 * request ID with its final digit one higher, for example DA30 to DA31.
	 */
	private void mapMsgID() {

		// D000 is the only request routed to the main DC; every other D request goes to DEST_DC.
		addMsg("D000", "D001", EvNetworkConst.DestType.DEST_MAIN);
        addMsg("D002", "D003", EvNetworkConst.DestType.DEST_DC);
        addMsg("D004", "D005", EvNetworkConst.DestType.DEST_DC);
        addMsg("D006", "D007", EvNetworkConst.DestType.DEST_DC);
        addMsg("D008", "D009", EvNetworkConst.DestType.DEST_DC);
        addMsg("D010", "D011", EvNetworkConst.DestType.DEST_DC);
        addMsg("D012", "D013", EvNetworkConst.DestType.DEST_DC);
        addMsg("D016", "D017", EvNetworkConst.DestType.DEST_DC);
        addMsg("D018", "D019", EvNetworkConst.DestType.DEST_DC);
        addMsg("D020", "D021", EvNetworkConst.DestType.DEST_DC);
        addMsg("D022", "D023", EvNetworkConst.DestType.DEST_DC);
        addMsg("D100", "D101", EvNetworkConst.DestType.DEST_DC);
        addMsg("D102", "D103", EvNetworkConst.DestType.DEST_DC);
        addMsg("D104", "D105", EvNetworkConst.DestType.DEST_DC);
        addMsg("D106", "D107", EvNetworkConst.DestType.DEST_DC);
        addMsg("D108", "D109", EvNetworkConst.DestType.DEST_DC);
        addMsg("D110", "D111", EvNetworkConst.DestType.DEST_DC);
        addMsg("D114", "D115", EvNetworkConst.DestType.DEST_DC);
        addMsg("D116", "D117", EvNetworkConst.DestType.DEST_DC);
        addMsg("D118", "D119", EvNetworkConst.DestType.DEST_DC);
        addMsg("D300", "D301", EvNetworkConst.DestType.DEST_DC);
        addMsg("D544", "D545", EvNetworkConst.DestType.DEST_DC);
        addMsg("D302", "D303", EvNetworkConst.DestType.DEST_DC);
        addMsg("D304", "D305", EvNetworkConst.DestType.DEST_DC);
        addMsg("D306", "D307", EvNetworkConst.DestType.DEST_DC);
        addMsg("D310", "D311", EvNetworkConst.DestType.DEST_DC);
        addMsg("D312", "D313", EvNetworkConst.DestType.DEST_DC);
        addMsg("D314", "D315", EvNetworkConst.DestType.DEST_DC);
        addMsg("D316", "D317", EvNetworkConst.DestType.DEST_DC);
        addMsg("D318", "D319", EvNetworkConst.DestType.DEST_DC);
        addMsg("D320", "D321", EvNetworkConst.DestType.DEST_DC);
        addMsg("D322", "D323", EvNetworkConst.DestType.DEST_DC);
        addMsg("D546", "D547", EvNetworkConst.DestType.DEST_DC);
        addMsg("D400", "D401", EvNetworkConst.DestType.DEST_DC);
        addMsg("D500", "D501", EvNetworkConst.DestType.DEST_DC);
        addMsg("D502", "D503", EvNetworkConst.DestType.DEST_DC);
        addMsg("D548", "D549", EvNetworkConst.DestType.DEST_DC);
        addMsg("D550", "D551", EvNetworkConst.DestType.DEST_DC);
        addMsg("D504", "D505", EvNetworkConst.DestType.DEST_DC);
        addMsg("D506", "D507", EvNetworkConst.DestType.DEST_DC);
        addMsg("D508", "D509", EvNetworkConst.DestType.DEST_DC);
        addMsg("D510", "D511", EvNetworkConst.DestType.DEST_DC);
        addMsg("D512", "D513", EvNetworkConst.DestType.DEST_DC);
        addMsg("D514", "D515", EvNetworkConst.DestType.DEST_DC);
        addMsg("D516", "D517", EvNetworkConst.DestType.DEST_DC);
        addMsg("D518", "D519", EvNetworkConst.DestType.DEST_DC);
        addMsg("D520", "D521", EvNetworkConst.DestType.DEST_DC);
        addMsg("D522", "D523", EvNetworkConst.DestType.DEST_DC);
        addMsg("D524", "D525", EvNetworkConst.DestType.DEST_DC);
        addMsg("D526", "D527", EvNetworkConst.DestType.DEST_DC);
        addMsg("D528", "D529", EvNetworkConst.DestType.DEST_DC);
        addMsg("D530", "D531", EvNetworkConst.DestType.DEST_DC);
        addMsg("D532", "D533", EvNetworkConst.DestType.DEST_DC);
        addMsg("D534", "D535", EvNetworkConst.DestType.DEST_DC);
        addMsg("D536", "D537", EvNetworkConst.DestType.DEST_DC);
        addMsg("D538", "D539", EvNetworkConst.DestType.DEST_DC);
        addMsg("D540", "D541", EvNetworkConst.DestType.DEST_DC);
        addMsg("D542", "D543", EvNetworkConst.DestType.DEST_DC);
        addMsg("D552", "D553", EvNetworkConst.DestType.DEST_DC);
        addMsg("D554", "D555", EvNetworkConst.DestType.DEST_DC);
        addMsg("D556", "D557", EvNetworkConst.DestType.DEST_DC);
        addMsg("D558", "D559", EvNetworkConst.DestType.DEST_DC);
        addMsg("D560", "D561", EvNetworkConst.DestType.DEST_DC);
        addMsg("D562", "D563", EvNetworkConst.DestType.DEST_DC);
        addMsg("D564", "D565", EvNetworkConst.DestType.DEST_DC);
        addMsg("D566", "D567", EvNetworkConst.DestType.DEST_DC);
        addMsg("D568", "D569", EvNetworkConst.DestType.DEST_DC);
        addMsg("D570", "D571", EvNetworkConst.DestType.DEST_DC);
        addMsg("D572", "D573", EvNetworkConst.DestType.DEST_DC);
        addMsg("D574", "D575", EvNetworkConst.DestType.DEST_DC);
        addMsg("D576", "D577", EvNetworkConst.DestType.DEST_DC);
        addMsg("D582", "D583", EvNetworkConst.DestType.DEST_DC);
        addMsg("D584", "D585", EvNetworkConst.DestType.DEST_DC);
        addMsg("D586", "D587", EvNetworkConst.DestType.DEST_DC);
        addMsg("D588", "D589", EvNetworkConst.DestType.DEST_DC);
        addMsg("D590", "D591", EvNetworkConst.DestType.DEST_DC);
        addMsg("D592", "D593", EvNetworkConst.DestType.DEST_DC);
        addMsg("D594", "D595", EvNetworkConst.DestType.DEST_DC);
        addMsg("D596", "D597", EvNetworkConst.DestType.DEST_DC);
        addMsg("D598", "D599", EvNetworkConst.DestType.DEST_DC);
        addMsg("D600", "D601", EvNetworkConst.DestType.DEST_DC);
        addMsg("D602", "D603", EvNetworkConst.DestType.DEST_DC);
        addMsg("D604", "D605", EvNetworkConst.DestType.DEST_DC);
        addMsg("D606", "D607", EvNetworkConst.DestType.DEST_DC);
        addMsg("D608", "D609", EvNetworkConst.DestType.DEST_DC);
        addMsg("D610", "D611", EvNetworkConst.DestType.DEST_DC);
        addMsg("D612", "D613", EvNetworkConst.DestType.DEST_DC);
        addMsg("D614", "D615", EvNetworkConst.DestType.DEST_DC);
        addMsg("D616", "D617", EvNetworkConst.DestType.DEST_DC);
        addMsg("D618", "D619", EvNetworkConst.DestType.DEST_DC);
        addMsg("D620", "D621", EvNetworkConst.DestType.DEST_DC);
        addMsg("D326", "D327", EvNetworkConst.DestType.DEST_DC);
        addMsg("D328", "D329", EvNetworkConst.DestType.DEST_DC);
        addMsg("D330", "D331", EvNetworkConst.DestType.DEST_DC);
        addMsg("D324", "D325", EvNetworkConst.DestType.DEST_DC);
        addMsg("D332", "D333", EvNetworkConst.DestType.DEST_DC);
        addMsg("D334", "D335", EvNetworkConst.DestType.DEST_DC);
        addMsg("D336", "D337", EvNetworkConst.DestType.DEST_DC);
        addMsg("D338", "D339", EvNetworkConst.DestType.DEST_DC);
        addMsg("D340", "D341", EvNetworkConst.DestType.DEST_DC);
        addMsg("D342", "D343", EvNetworkConst.DestType.DEST_DC);
        addMsg("D344", "D345", EvNetworkConst.DestType.DEST_DC);
        addMsg("D346", "D347", EvNetworkConst.DestType.DEST_DC);
        addMsg("D348", "D349", EvNetworkConst.DestType.DEST_DC);
        addMsg("D350", "D351", EvNetworkConst.DestType.DEST_DC);
        addMsg("D358", "D359", EvNetworkConst.DestType.DEST_DC);
        addMsg("D024", "D025", EvNetworkConst.DestType.DEST_DC);
        addMsg("D622", "D623", EvNetworkConst.DestType.DEST_DC);
        addMsg("D800", "D801", EvNetworkConst.DestType.DEST_DC);
        addMsg("D802", "D803", EvNetworkConst.DestType.DEST_DC);
        addMsg("D804", "D805", EvNetworkConst.DestType.DEST_DC);
        addMsg("D806", "D807", EvNetworkConst.DestType.DEST_DC);
        addMsg("D808", "D809", EvNetworkConst.DestType.DEST_DC);
        addMsg("D810", "D811", EvNetworkConst.DestType.DEST_DC);
        addMsg("D812", "D813", EvNetworkConst.DestType.DEST_DC);
        addMsg("D814", "D815", EvNetworkConst.DestType.DEST_DC);
        addMsg("D816", "D817", EvNetworkConst.DestType.DEST_DC);
        addMsg("D818", "D819", EvNetworkConst.DestType.DEST_DC);
        addMsg("D820", "D821", EvNetworkConst.DestType.DEST_DC);
        addMsg("D822", "D823", EvNetworkConst.DestType.DEST_DC);
        addMsg("D824", "D825", EvNetworkConst.DestType.DEST_DC);
        addMsg("D826", "D827", EvNetworkConst.DestType.DEST_DC);
        addMsg("D828", "D829", EvNetworkConst.DestType.DEST_DC);
        addMsg("D120", "D121", EvNetworkConst.DestType.DEST_DC);
        addMsg("D122", "D123", EvNetworkConst.DestType.DEST_DC);
        addMsg("D124", "D125", EvNetworkConst.DestType.DEST_DC);   
        addMsg("D830", "D831", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D832", "D833", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D834", "D835", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D836", "D837", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D838", "D839", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D846", "D847", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D850", "D851", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D852", "D853", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D854", "D855", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D856", "D857", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D126", "D127", EvNetworkConst.DestType.DEST_DC);
        addMsg("D624", "D625", EvNetworkConst.DestType.DEST_DC);
        addMsg("D626", "D627", EvNetworkConst.DestType.DEST_DC);
        addMsg("D700", "D701", EvNetworkConst.DestType.DEST_DC);
        addMsg("D702", "D703", EvNetworkConst.DestType.DEST_DC);  
        addMsg("D710", "D711", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D628", "D629", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D630", "D631", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D634", "D635", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D840", "D841", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D842", "D843", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D128", "D129", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D130", "D131", EvNetworkConst.DestType.DEST_DC);
        addMsg("D844", "D845", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D634", "D635", EvNetworkConst.DestType.DEST_DC); 
        addMsg("D848", "D849", EvNetworkConst.DestType.DEST_DC); 
        
        // P requests are also routed to DEST_DC and take packtype "30" in getPacketInfo.
        addMsg("P100", "P101", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P102", "P103", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P104", "P105", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P106", "P107", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P108", "P109", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P010", "P011", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P016", "P017", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P014", "P015", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P018", "P019", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P200", "P201", EvNetworkConst.DestType.DEST_DC);
        addMsg("D998", "D999", EvNetworkConst.DestType.DEST_DC);
        addMsg("P300", "P301", EvNetworkConst.DestType.DEST_DC);  
        addMsg("P302", "P303", EvNetworkConst.DestType.DEST_DC); 
        addMsg("P304", "P305", EvNetworkConst.DestType.DEST_DC); 
        
        // DA requests are routed to DEST_DC like the D and P groups.
        addMsg("DA30", "DA31", EvNetworkConst.DestType.DEST_DC);
        addMsg("DA36", "DA37", EvNetworkConst.DestType.DEST_DC);
        addMsg("DA38", "DA39", EvNetworkConst.DestType.DEST_DC);
        addMsg("DA40", "DA41", EvNetworkConst.DestType.DEST_DC);
        addMsg("DA42", "DA43", EvNetworkConst.DestType.DEST_DC);
        
        // Gateway requests get packtype "31" and their toip from getGWIP.
        addMsg("B400", "B401", EvNetworkConst.DestType.DEST_GW);
        addMsg("B406", "B407", EvNetworkConst.DestType.DEST_GW);
        
        // STB requests: the four MG IDs get packtype "31" in getPacketInfo and the E IDs get "32";
        // all of them get the room binding code.
        addMsg("MG00", "MG01", EvNetworkConst.DestType.DEST_STB);
        addMsg("MG02", "MG03", EvNetworkConst.DestType.DEST_STB);
        addMsg("MG04", "MG05", EvNetworkConst.DestType.DEST_STB);
        addMsg("MG06", "MG07", EvNetworkConst.DestType.DEST_STB);
        addMsg("E400", "E401", EvNetworkConst.DestType.DEST_STB);
        addMsg("E402", "E403", EvNetworkConst.DestType.DEST_STB);
        addMsg("E404", "E405", EvNetworkConst.DestType.DEST_STB);
        addMsg("E406", "E407", EvNetworkConst.DestType.DEST_STB);
        addMsg("E408", "E409", EvNetworkConst.DestType.DEST_STB);
        addMsg("E412", "E413", EvNetworkConst.DestType.DEST_STB);
        addMsg("E414", "E415", EvNetworkConst.DestType.DEST_STB);
        addMsg("E416", "E417", EvNetworkConst.DestType.DEST_STB);
        addMsg("E424", "E425", EvNetworkConst.DestType.DEST_STB);
        addMsg("E428", "E429", EvNetworkConst.DestType.DEST_STB);
        addMsg("E430", "E431", EvNetworkConst.DestType.DEST_STB);
        addMsg("E432", "E433", EvNetworkConst.DestType.DEST_STB);
        addMsg("E434", "E435", EvNetworkConst.DestType.DEST_STB);
        addMsg("E436", "E437", EvNetworkConst.DestType.DEST_STB);
        addMsg("E418", "E419", EvNetworkConst.DestType.DEST_STB);
        addMsg("E000", "E001", EvNetworkConst.DestType.DEST_STB);
        addMsg("E500", "E501", EvNetworkConst.DestType.DEST_STB);
        addMsg("E502", "E503", EvNetworkConst.DestType.DEST_STB);
        addMsg("E504", "E505", EvNetworkConst.DestType.DEST_STB);
        addMsg("E506", "E507", EvNetworkConst.DestType.DEST_STB);
        addMsg("E508", "E509", EvNetworkConst.DestType.DEST_STB);
        addMsg("E510", "E511", EvNetworkConst.DestType.DEST_STB);
        addMsg("E512", "E513", EvNetworkConst.DestType.DEST_STB);
        
	}
	/**
	 * Writes both maps together, so their key sets stay equal; registering an ID again overwrites
	 * its reply and destination in both maps.
	 */
	private void addMsg(String msgID, String retID, EvNetworkConst.DestType destType) {
		mMsgMap.put(msgID, retID);
		mMsgDestTypeMap.put(msgID, destType);
	}
	/**
	 * Drops only the shared reference: the next getInstance call builds new maps and runs mapMsgID
	 * again, while callers still holding the old instance keep using its tables.
	 */
	public static void destroyInstance() {
		mInstance = null;
	}
}
