/*
 * Defines the integer codes of set-top box control messages, each a main type paired with a sub
 * value from its own group, for power, sound, playback, lighting, effects, interaction and service
 * calls. It also holds system, network, song-source and song kinds, an MP3 ceiling of 15 × 1024 ×
 * 1024 = 15,728,640, the string song-type and upload codes, and a check that tells whether a
 * song-type string counts as graded. The main type codes are listed out of numeric order.
 */
package com.cynonex.common.Constant;

import com.cynonex.common.utils.EvStringUtil;

public class StbMsgConst {
	
	// 机顶盒系统类型
	// online
	public static final int StbSystemType_Online 				= 0;
	/**
	 * System types run 0 to 3, with online and offline each followed by a standalone variant.
	 */
	public static final int StbSystemType_Offline 				= 1;
	public static final int StbSystemType_OnlineStandalone 		= 2;
	public static final int StbSystemType_OfflineStandalone 	= 3;
	
	// 机顶盒网络类型
	public static final int StbNetType_TCP						= 0;		
	public static final int StbNetType_UDP						= 1;
	
	// MP3最大值
	public static final int MP3_MAX_SIZE						= 15*1024*1024;	
	
	// 主类型  
	/*----------------------------------------------------------------------------------------------*/
	// 电源控制                       
	public static final int Type_Power							= 1;
	// 声音控制                      
	public static final int Type_Sound							= 20;
	// 播放控制                
	public static final int Type_Player							= 10;
	// 灯光控制
	public static final int Type_LightCtrlStatus				= 20;
	// 点歌
	public static final int Type_OrderSong						= 40;
	// 删歌
	public static final int Type_DelSong						= 42;
	// 置顶  递歌
	public static final int Type_TopSong						= 41;
	// 音效
	public static final int Type_SoundEffect					= 21;
	// 玩法与交互
	public static final int Type_Interact						= 22;
	// 旧版灯光控制
	public static final int Type_OldLightCtrl					= 30;
	// 新版灯光控制
	public static final int Type_NewLightCtrl					= 31;
	// 服务呼叫
	public static final int Type_Service						= 32;

	// 电源控制子类
	/*----------------------------------------------------------------------------------------------*/
	public static final int Value_Power_On						= 1;
	/**
	 * Sub values restart at 1 in every group, so the same number, such as 2, means power off, next
	 * song, mic down or service cancel depending on the main type.
	 */
	public static final int Value_Power_Off						= 2;
	public static final int Value_Power_Restart					= 3;

	// 播放控制子类
	/*----------------------------------------------------------------------------------------------*/
	public static final int Value_Player_PlayPause				= 1;
	/**
	 * These playback values pair with Type_Player, which is 10, not with the sound values that
	 * reuse 1 to 4.
	 */
	public static final int Value_Player_NextSong				= 2;
	public static final int Value_Player_Replay					= 3;
	public static final int Value_Player_AccOri					= 4;

	// 声音控制子类
	/*----------------------------------------------------------------------------------------------*/
	// 麦克风音量加
	public static final int Value_Sound_MicAdd 					= 1;
	// 麦克风音量减
	public static final int Value_Sound_MicDec 					= 2;
	// 音乐音量加
	public static final int Value_Sound_MusicAdd 				= 3;
	// 音乐音量减 
	public static final int Value_Sound_MusicDec 				= 4;
	// 功放音量加   
	public static final int Value_Sound_AmplifierAdd 			= 5;
	// 功放音量减  
	public static final int Value_Sound_AmplifierDec 			= 6;
	// Tone音量增加  
	public static final int Value_Sound_ToneAdd					= 7;
	// Tone音量减小
	public static final int Value_Sound_ToneDec					= 8;
	// 左右声道平衡
	public static final int Value_Sound_ToneBalance				= 9;
	// 静音
	public static final int Value_Sound_Mute					= 10;

	
	// 服务呼叫
	/*----------------------------------------------------------------------------------------------*/
	public static final int Value_Service_Call					= 1;
	/**
	 * Call and cancel pair with Type_Service, 32.
	 */
	public static final int Value_Service_Cancel				= 2;	
	
	// 点歌来源
	public static final int CompanyType_WAN						= 1;
	/**
	 * Source codes are 1 and 2, while the integer song kinds that follow run 0 to 3 and differ
	 * from the string song-type codes further down, where graded is "8" and online MP3 is "13".
	 */
	public static final int CompanyType_LAN						= 2;
	

	// 歌曲种类
	// 普通歌曲点歌
	public static final int SongType_Normal						= 0;
	// 评分歌曲点歌
	public static final int SongType_Grading					= 1;
	// 在线MP3歌曲点歌
	public static final int SongType_ONLINE_MP3					= 2;
	// 在线MTV点歌
	public static final int SongType_ONLINE_MTV					= 3;
	
	// 灯光控制子类
	/*----------------------------------------------------------------------------------------------*/
	// Dynamic
	public static final int Value_Light_Dynamic					= 1;
	// Soft
	public static final int Value_Light_Soft					= 2;
	// Lightness
	public static final int Value_Light_Lightness				= 3;
	// Downtempo
	public static final int Value_Light_Downtempo				= 4;
	// Business Affairs
	public static final int Value_Light_BusinessAffairs			= 5;
	// Rock
	public static final int Value_Light_Rock					= 6;
	// Clean
	public static final int Value_Light_Clean					= 6;
	// Air Conditioning
	public static final int Value_Light_AirConditioning			= 8;
	// Exhaust Air
	public static final int Value_Light_ExhaustAir				= 9;

	// 新的灯光控制子类
	/*----------------------------------------------------------------------------------------------*/
	// 自动
	public static final int Value_Light_Automatic				= 1;
	// 草稿
	public static final int Value_Light_Draft					= 2;
	// KTV
	public static final int Value_Light_Karaokeck				= 3;
	// 歌词
	public static final int Value_Light_Lyric					= 4;
	// 标准
	public static final int Value_Light_Standard				= 5;
	// 全身关闭
	public static final int Value_Light_FullyClosed				= 7;

	
	// 音效子类
	/*----------------------------------------------------------------------------------------------*/
	// 正鼓
	public static final int Value_SoundEffect_Zhenggu			= 1;
	// 长江
	public static final int Value_SoundEffect_Changjiang		= 2;
	// 和声
	public static final int Value_SoundEffect_Hesheng			= 3;
	// 高怪
	public static final int Value_SoundEffect_Gaoguai			= 4;

	// 亮度子类
	/*----------------------------------------------------------------------------------------------*/
	// Luminance
	public static final int Value_Light_Luminance				= 21;
	// Brightness
	public static final int Value_Light_Brightness				= 22;

	// 玩法与交互-灯光子类
	/*----------------------------------------------------------------------------------------------*/
	// 喝彩
	public static final int Value_Interact_Hecai				= 1;
	// 倒彩
	public static final int Value_Interact_Daocai				= 2;
	// 鼓
	public static final int Value_Interact_Gu					= 3;
	// 沙锤
	public static final int Value_Interact_Shachui				= 4;
	
	/**
	 * 检查从机顶盒发来的点歌记录，是否是评分记录 
	 * @param kp 歌曲状态
	 * @return true代表为评分歌曲，false代表非评分歌曲
	 */
    public static boolean isGradedOnStb(String kp) {
      
        // Starts false and turns true only when kp equals "8", "9", "10" or "11"; "9" counts here
        // but not in DCMsgConst.isGradedOnDc, while "12" or null gives false in both.
        boolean bGraded = false;
        
        // Null and empty input is rejected before any comparison.
        if (!EvStringUtil.isEmpty(kp)) {
            // The constants are declared further down; a method body may use static fields in any
            // textual order, so this compiles and reads their final values.
            if (EvStringUtil.isEqual(kp, SONG_TYPE_ON_STB_PINGFEN, false)
                || EvStringUtil.isEqual(kp, SONG_TYPE_ON_STB_DABANG, false)
                || EvStringUtil.isEqual(kp, SONG_TYPE_ON_STB_DARENBANG, false)
                || EvStringUtil.isEqual(kp, SONG_TYPE_ON_STB_MATCH, false) ) {
                bGraded = true;
            }
        }
        
        return bGraded;
    }
	
	/*----------------------------------------------------------------------------------------------*/
	public static final String SONG_TYPE_ON_STB_NORMAL       = "0"; // 正常演唱
	public static final String SONG_TYPE_ON_STB_PINGFEN      = "8"; // 评分演唱
	public static final String SONG_TYPE_ON_STB_DABANG       = "9"; // 大帮演唱
	public static final String SONG_TYPE_ON_STB_DARENBANG    = "10";// 大人邦首唱
    public static final String SONG_TYPE_ON_STB_LOCAL_MP3    = "12";// 载入演唱
	public static final String SONG_TYPE_ON_STB_ONLINE_MP3   = "13";// 在线MP3演唱
	/**
	 * "11" means match here, while DCMsgConst uses the same string for KGE_ONLINE.
	 */
	public static final String SONG_TYPE_ON_STB_MATCH        = "11";// 点歌比拼
	public static final String SONG_TYPE_ON_STB_ONLINE_MTV   = "14";// 在线MTV演唱
	
	// 上传请求
    public static final String  UPLOAD_CTRL_TYPE_SHOW_PIC           = "1";
    /**
     * Upload control types are the strings "1" to "4", starting with SHOW_PIC above.
     */
    public static final String  UPLOAD_CTRL_TYPE_PLAY_AUDIO         = "2";
    public static final String  UPLOAD_CTRL_TYPE_PLAY_VIDEO         = "3";
    public static final String  UPLOAD_CTRL_TYPE_CUSTOMER_ICON      = "4";

}
