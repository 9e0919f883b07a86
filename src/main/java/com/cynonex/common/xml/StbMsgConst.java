/*
 * Holds the numeric and string codes of the set-top box message protocol. These are the control
 * tag types (Type_*) with their subtype values (Value_*), plus song, system, network and company
 * types, upload control types and data-operation tag types. Subtype values restart at 1 in each
 * group, so a Value_* code only has meaning together with its Type_*. For example, 1 means
 * Value_Power_On under Type_Power but Value_Player_PlayPause under Type_Player.
 */
package com.cynonex.common.xml;

/**
 * Only static final constants, with no instance state.
 */
public class StbMsgConst {
	/*
	 * 控制协议(终端点歌系统协议)中定义的标签类型
	 */
	/**
	 * 电源控制
	 */
    public final static int Type_Power			= 1;
    /**
     * 播放控制
     */
    public final static int Type_Player   = 10;
    /**
     * 声音控制
     */
    public final static int Type_Sound    = 20;
    /**
     * 特效控制
     */
    public final static int Type_SoundEffect    = 21;
    /**
     * 互动控制
     */
    public final static int Type_Interact       = 22;
    /**
     * 灯光控制
     */
    public final static int Type_LightCtrlStatus = 20;
    
    public final static int SongType_Normal = 0;  // 普通歌曲
    public final static int SongType_Grading = 1;  // 评分歌曲

    /*
     * 电源控制子类型
     */
    /**
     * 电源开
     */
    public final static int Value_Power_On       = 1;
    /**
     * 电源关
     */
    public final static int Value_Power_Off      = 2;
    /**
     * 电源重启
     */
    public final static int Value_Power_Restart  = 3;
    
    /**
     * 播放暂停
     */
    public final static int Value_Player_PlayPause     = 1;
    /**
     * 播放下一首
     */
    public final static int Value_Player_NextSong      = 2;
    /**
     * 播放重播
     */
    public final static int Value_Player_Replay        = 3;
    /**
     * 原伴唱切换
     */
    public final static int Value_Player_AccOri        = 4;

    // 上传控制类型
    public static final String UPLOAD_CTRL_TYPE_SHOW_PIC = "1";  // 图片
    /**
     * Upload control types are String codes "1" to "4", unlike the int constants around them, so
     * they must be compared with equals rather than ==.
     */
    public static final String UPLOAD_CTRL_TYPE_PLAY_AUDIO = "2";  // 音频
    public static final String UPLOAD_CTRL_TYPE_PLAY_VIDEO = "3";  // 视频
    public static final String UPLOAD_CTRL_TYPE_CUSTOMER_ICON = "4";  // 自定义
    
    // 麦克风切换
    public final static int Value_Sound_MicAdd         = 1;  // 麦克风+
    public final static int Value_Sound_MicDec         = 2;  // 麦克风-
    // 音乐切换
    public final static int Value_Sound_MusicAdd       = 3;  // 伴奏+
    public final static int Value_Sound_MusicDec       = 4;  // 伴奏-
    // 功放切换
    public final static int Value_Sound_AmplifierAdd   = 5;  // 功放+
    /**
     * Sound subtypes come in pairs, with odd codes raising and even codes lowering: mic 1/2, music
     * 3/4, amplifier 5/6.
     */
    public final static int Value_Sound_AmplifierDec   = 6;  // 功放-
    
    /**
     * Tone codes continue that pattern (7 raises, 8 lowers). 9 and 10 are single actions with no
     * partner.
     */
    public final static int Value_Sound_ToneAdd        = 7;  // 音阶+
    public final static int Value_Sound_ToneDec        = 8;  // 音阶-
    public final static int Value_Sound_ToneBalance    = 9;  // 音阶回归
    public final static int Value_Sound_Mute           = 10;  // 静音
    
    /*
     * 特效控制子类型
     */
    public final static int Value_SoundEffect_Zhenggu            = 1;
    /**
     * Sound effect subtypes 1 to 4, read together with Type_SoundEffect (21).
     */
    public final static int Value_SoundEffect_Changjiang         = 2;
    public final static int Value_SoundEffect_Hesheng            = 3;
    public final static int Value_SoundEffect_Gaoguai            = 4;

    /*
     * 互动控制子类型
     */
    public final static int Value_Interact_Hecai                 = 1;
    /**
     * Interaction subtypes 1 to 4, read together with Type_Interact (22).
     */
    public final static int Value_Interact_Daocai                = 2;
    public final static int Value_Interact_Gu                    = 3;
    public final static int Value_Interact_Shachui               = 4;

    /**
     * 灯光控制 旧协议
     */
    public final static int Type_OldLightCtrl = 30;
    /**
     * 灯光控制 新协议
     */
    public final static int Type_NewLightCtrl = 31;
    
    /**
     * Codes 0 and 2 are online and 1 and 3 offline. 2 and 3 are the standalone forms of 0 and 1.
     */
    public final static int StbSystemType_Online = 0;  // 点歌屏点歌类型 联网点歌
    public final static int StbSystemType_Offline = 1;  // 点歌屏点歌类型 离线点歌
    public final static int StbSystemType_OnlineStandalone = 2;  // 点歌屏点歌类型 联网独立点歌
    public final static int StbSystemType_OfflineStandalone = 3;  // 点歌屏点歌类型 离线独立点歌
    
    // 点歌屏点歌类型 网络类型 TCP或UDP
    public final static int StbNetType_TCP = 0;  // TCP
    public final static int StbNetType_UDP = 1;  // UDP
    
    /**
     * Company types start at 1, while the song, system and network groups start at 0.
     */
    public final static int CompanyType_WAN = 1;  // 外网版本
    public final static int CompanyType_LAN = 2;  // 本地版本
    
    /*
     * 数据操作协议(终端点歌系统协议)中定义的标签类型
     */
    public final static int Type_OrderSong = 40;    // 点歌操作
    /**
     * Data-operation tag types 40 to 42 lie outside the range of the control tag types (1 to 31),
     * so the two sets do not collide.
     */
    public final static int Type_TopSong = 41;      // 置顶操作
    public final static int Type_DelSong = 42;      // 删除点歌记录操作
}
