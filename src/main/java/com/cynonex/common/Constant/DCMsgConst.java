/*
 * Defines the integer and string codes for records, pre-order and favorite actions, report kinds,
 * OS and app types, friend operations and song types, plus one check that tells whether a
 * song-type string is one of three codes.
 */
package com.cynonex.common.Constant;

import com.cynonex.common.utils.EvStringUtil;

public class DCMsgConst {

	// 所有记录
	public static final int ALL_RECORDS  = -1;
	
	// 预点
	public static final int PRE_ADD = 0;
	public static final int PRE_DEL = 1;
	public static final int PRE_CLEAR = 2;
	
	// 消息上报
	public static final int REPORT_DYNAMIC = 1;  //动态上报 
	/**
	 * Report kinds count from 1, while the pre-order actions above count from 0.
	 */
	public static final int REPORT_RECORD = 2;   //点歌记录
	public static final int REPORT_MEMBER = 3;   //会员上报

    public static final int OS_TYPE_IPHONE = 0;
    public static final int OS_TYPE_IPAD = 1;
    public static final int OS_TYPE_ANDROID = 2;
    public static final int OS_TYPE_WP = 3;
    
    public static final int APP_TYPE_KTV = 0;
    public static final int APP_TYPE_KTVME = 1;
    
    public static final int RULE_TYPE_DABANG = 1;

    // 会员卡实例是否已激活的标识
    public static final String MEMBER_CARD_ACTIVED_FLAG = "1";

    
    // 收藏
    public static final int COLLECTION_ADD = 0;
    /**
     * The COLLECTION_* actions and the COLLECTION_TYPE_* kinds both reuse 0 to 2 in separate
     * groups, so a value only has meaning within its group.
     */
    public static final int COLLECTION_DEL = 1;
    public static final int COLLECTION_CLEAR = 2;
    
    // 收藏类型
    public static final int COLLECTION_TYPE_ADD = 0;
    public static final int COLLECTION_TYPE_CHANGE = 1;
    public static final int COLLECTION_TYPE_DEL = 2;
    
    
    public static final int RULE_SUB_TYPE_GAME_TOUZI = 1;
    public static final int RULE_TYPE_GAME = 2;

    
    public final static String D002_TYPE_BOOT 			        = "0";
    public final static String D002_TYPE_MEMBER_LOGIN 			= "1";
    public final static String D002_TYPE_ROOM_BIND_RESULT 		= "2";
    public final static String D002_TYPE_BAIDU_PUSH_BIND        = "3";
    
    /**
     * Song types are strings; "0", "8", "10", "12", "13" and "14" match StbMsgConst's
     * SONG_TYPE_ON_STB codes, but "11" here is KGE_ONLINE while the same string there is MATCH.
     */
    public static final String SONG_TYPE_ON_DC_NORMAL = "0";
    public static final String SONG_TYPE_ON_DC_LOCAL_MP3 = "12";
    public static final String SONG_TYPE_ON_DC_ONLINE_MP3 = "13";
    public static final String SONG_TYPE_ON_DC_ONLINE_MTV = "14";
    public static final String SONG_TYPE_ON_DC_PINGFEN = "8";
    public static final String SONG_TYPE_ON_DC_KGE_ONLINE = "11";
    public static final String SONG_TYPE_ON_DC_DARENBANG = "10";
    
    
    //D017
    public static final String FRIEND_OPERATION_ADD     = "0";
    public static final String FRIEND_OPERATION_AGREE = "1";
    public static final String FRIEND_OPERATION_DELETE = "2";
    
    /**D005**/
    
    public static final String TYPE_CODE_PINGFEN_ENABLE = "20"; //评分
    public static final String TYPE_CODE_DABANG_ENABLE  = "21"; //大帮 
    
    
    /**
     * Returns true only when kp equals "8", "10" or "11"; for example "12" or "9" gives false, and
     * so does null or an empty string.
     */
    public static boolean isGradedOnDc(String kp) {
        
        boolean bGraded = false;
        
        // The empty check runs first, so the three comparisons only ever receive a non-empty kp.
        if (!EvStringUtil.isEmpty(kp)) {
            if (EvStringUtil.isEqual(kp, SONG_TYPE_ON_DC_PINGFEN, false)
                    || EvStringUtil.isEqual(kp, SONG_TYPE_ON_DC_DARENBANG, false)
                    || EvStringUtil.isEqual(kp, SONG_TYPE_ON_DC_KGE_ONLINE, false)) {
                bGraded = true;
            }
        }
        
        return bGraded;
    }

}
