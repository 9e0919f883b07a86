/*
 * Holds the numeric constants of a UDP protocol exchanged with a master address: device type and
 * status codes, one-byte payload codes, tick limits and 16-bit message IDs. Each message ID comes
 * from UDPPacket.SetID, which puts its first argument in the high byte and its second in the low
 * byte, so S2M_REGISTER_R is (0x0a << 8) | 0x00 = 0x0A00. UDPPacket.packet later splits an ID back
 * into those two bytes and writes each as a short in the header. Several byte codes in different
 * groups share values such as 0x00, so a byte's meaning depends on the message ID it travels with.
 */
package com.cynonex.common.mstb.net.protocol;

public class MSTBProtocolDef {
	/**
	 * 0xFF lies outside the real type codes 0x00 and 0x01, so it can mark the absence of a type.
	 */
	public static final int MSTB_MASTER_TYPE_NONE = 0xFF;
	public static final int MSTB_MASTER_TYPE_T40	= 0x00;
	public static final int MSTB_MASTER_TYPE_X50	= 0x01;
	
	public static final int MSTB_MASTER_STATUS_HALT = 0x00;
	public static final int MSTB_MASTER_STATUS_LIVE = 0x01;
	
	public static final int MSTB_SLAVE_STATUS_HALT = 0x00;
	public static final int MSTB_SLAVE_STATUS_LIVE = 0x01;

	public static final int PACKETLEN_ROOM_STATUS = 110;

	public static final int MSTB_SLAVE_MAX = 10;

	public static final byte MSTB_ROOM_TYPE_COMMON = 0x00;
	public static final byte MSTB_ROOM_TYPE_CLOSE = 0x01;
	public static final byte MSTB_ROOM_TYPE_FIRE = 0x02;
	public static final byte MSTB_ROOM_TYPE_FULLSCREEN = 0x03;
	
	/**
	 * Play/pause and original/accompaniment both pair 0x11 with the first name, while the mute
	 * pair below puts 0x10 first, so these codes cannot be swapped between groups.
	 */
	public static final byte MSTB_PLAYPAUSE_PLAY	= 0x11;
	public static final byte MSTB_PLAYPAUSE_PAUSE	= 0x10;
	
	public static final byte MSTB_ORIACC_ORI		= 0x11;
	public static final byte MSTB_ORIACC_ACC		= 0x10;
	
	public static final byte MSTB_MUTE_MUTE			= 0x10;
	public static final byte MSTB_MUTE_VOLUME		= 0x11;

	public static final byte MSTB_MARQUEE_TYPE_COMMON = 0x00;
	public static final byte MSTB_MARQUEE_TYPE_SPECIAL = 0x01;
	
	//选歌消息
	public static final byte	MSTB_SELECTTYPE_ADD	= 0x00;
	public static final byte	MSTB_SELECTTYPE_RESET = 0x01;
	
	//选歌消息内容
	public static final byte	MSTB_SELECT_SONGNORMAL	= 0x10;
	/**
	 * SONGDISTURB shares the value 0x0f with MSTB_LEAD_PLAY, so the message ID decides which one
	 * is meant.
	 */
	public static final byte	MSTB_SELECT_SONGDISTURB	= 0x0f;
	
	//服务消息
	public static final byte	MSTB_SERVICE_OPEN = 0x00;
	public static final byte	MSTB_SERVICE_CLOSE = 0x01;
	
	// 音效
	public static final byte MSTB_AMBIENCE_CHEER = 0x00;
	/**
	 * The smoke/shout/applause codes 0x00 to 0x03 overlap LIGHT0 to LIGHT3, so a receiver must
	 * know which field a byte fills.
	 */
	public static final byte MSTB_SMOKELIGHT_SMOKE = 0x00;
	public static final byte MSTB_SMOKELIGHT_SHOUT = 0x01;
	public static final byte MSTB_SMOKELIGHT_DAOCAI = 0x02;
	public static final byte MSTB_SMOKELIGHT_APPLAUSE = 0x03;
	public static final byte MSTB_SMOKELIGHT_LIGHT0 = 0x00;
	public static final byte MSTB_SMOKELIGHT_LIGHT1 = 0x01;
	public static final byte MSTB_SMOKELIGHT_LIGHT2 = 0x02;
	public static final byte MSTB_SMOKELIGHT_LIGHT3 = 0x03;
	public static final byte MSTB_SMOKELIGHT_LIGHT4 = 0x04;
	public static final byte MSTB_SMOKELIGHT_LIGHT5 = 0x05;
	public static final byte MSTB_SMOKELIGHT_LIGHT6 = 0x06;
	public static final byte MSTB_LEAD_PLAY = 0x0f;
	public static final byte MSTB_LEAD_VOICE = 0x10;
	public static final byte MSTB_SOUND_EFFECT_POP = 0x39;
	public static final byte MSTB_SOUND_EFFECT_PRO = 0x62;
	public static final byte MSTB_SOUND_EFFECT_MAGIC = 0x63;
	public static final byte MSTB_SOUND_EFFECT_ROB = 0x64;
	
	/**
	 * Written directly rather than through SetID, but it has the same layout: 0x3000 equals
	 * SetID(0x30, 0x00). MSTBRequestPackage.getVolumnControlPacket uses it as a message ID.
	 */
	public static final short SOUND_EFFECT_STATUS = (short)0x3000;

	public static final int MSTB_MASTER_LIVETICK_MAX = 3000;
	public static final int MSTB_SLAVE_LIVETICK_MAX = 2000;
	public static final int MSTB_SLAVE_TIP_TICK = 500;
	public static final int MSTB_SLAVE_SYNCTICK_MAX = 2500;

	/**
	 * Evaluates to 0x0F00; the smoke/light status below is 0x0E00.
	 */
	public static final int MSTB_AMBIENCE_STATUS = UDPPacket.SetID(0x0f,
			0x00);
	public static final int MSTB_SMOKELIGHT_STATUS = UDPPacket.SetID(0x0e,0);

	// 上传心跳至Master
	public static final int S2M_REGISTER_R = UDPPacket.SetID(0x0a, 0x00);

	// 单播心跳至Master
	public static final int S2M_SINGLE_REGISTER_R = UDPPacket.SetID(0x0a,
			0x04);

//心跳应答
	public static final int M2S_STATUSSYNC_FB = UDPPacket.SetID(0x08, 0x00);
	
//群主感知从机存活
	public static final int M2S_SLAVE_ALIVE_R = UDPPacket.SetID(0x09, 0x00);
	
//从机存活应答
	public static final int S2M_SLAVE_ALIVE_FB = UDPPacket.SetID(0x09, 0x01);
    
	/**
	 * Request/feedback pair: MSTBRequestPackage.getHostAlivePacket sends 0x0902 and names 0x0903
	 * as the expected return ID.
	 */
	public static final int S2M_MASTER_ALIVE_R = UDPPacket.SetID(0x09, 0x02);
    public static final int M2S_MASTER_ALIVE_FB = UDPPacket.SetID(0x09, 0x03);
	
	
	// 房间信息
	public static final int M2S_HOST_BROADCAST_R = UDPPacket.SetID(0x0a,
			0x01);

	// 房间状态信息
	public static final int M2S_ROOM_STATUS = UDPPacket.SetID(0x01, 0x0);

	// 播放状态
	public static final int PLAY_STATUS = UDPPacket.SetID(0x05, 0x00);

	// 音量状态
	public static final int VOLUMN_STATUS = UDPPacket.SetID(0x06, 0x0);
	/**
	 * Shares group 0x07 with REPLAY_STATUS: 0x0701 here against 0x0700 there.
	 */
	public static final int NEXT_SONG_STATUS = UDPPacket.SetID(0x07, 0x1);

	// 点歌消息
	public static final int S2M_SELECTEDSONG_ADD = UDPPacket.SetID(0x03,
			0x00);

	/**
	 * Group 0x03 holds the selected-song messages: ADD is 0x0300, list OPERATE is 0x0301, UP is
	 * 0x0302 and DISTURB is 0x0310.
	 */
	public static final int S2M_SELECTEDSONG_UP = UDPPacket.SetID(0x03,
			0x02);

	// 选歌单操作消息
	public static final int S2M_SELECTEDLIST_OPERATE = UDPPacket.SetID(
			0x03, 0x01);
	//选歌单更新
	public static final int M2S_SELECTED_LIST = UDPPacket.SetID(0x02, 0x0);
	public static final int SELECTED_DISTURB_STATUS = UDPPacket.SetID(0x03, 0x10);

	
	// 服务状态
	public static final int SERVICE_STATUS = UDPPacket.SetID(0x10, 0x00);
	
	// 新灯光控制
	public static final int LIGHT_CTRL = UDPPacket.SetID(0x70, 0x00);

	//重播状态
	public static final int REPLAY_STATUS = UDPPacket.SetID(0x07, 0x00);
	
	
	/**
	 * Group 0x0b holds MUTE_STATUS 0x0B00, ORI_OR_ACC_STATUS 0x0B01 and this 0x0B02.
	 */
	public static final int PLAY_STOP_STATUS = UDPPacket.SetID(0x0b, 0x02);   //播放停止消息
	  
	//声音增值设定
	public static final int MUTE_STATUS = UDPPacket.SetID(0x0b, 0x00);
	public static final int ORI_OR_ACC_STATUS = UDPPacket.SetID(0x0b, 0x01) ;
	/**
	 * Group 0x06 splits volume into sub IDs: VOLUMN_STATUS 0x0600, then 0x0601 to 0x0604 for the
	 * STB, mic, amp and tone values.
	 */
	public static final int STB_VOLUMN = UDPPacket.SetID(0x06,0x01);
	public static final int MIC_VOLUMNN = UDPPacket.SetID(0x06,0x02);
	public static final int AMP_VOLUMN = UDPPacket.SetID(0x06,0x03);
	public static final int TONE_VOLUMN = UDPPacket.SetID(0x06,0x04);
}
