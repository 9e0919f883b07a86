/*
 * Groups shared numeric and string codes for coupon features, client OS kinds, list operations,
 * rule types and app kinds. Being static final constants, their values are inlined into each user
 * at compile time, so changing one needs every user rebuilt.
 */
package com.cynonex.common.xml;

public class DCMsgConst {


	//券相关开始
	//券类型
	public static final String TYPE_CODE_PINGFEN_ENABLE = "20";// 开启评分功能
	public static final String TYPE_CODE_DABANG_ENABLE = "21";// 开启打榜功能

	//----------券相关结束
	
	//系统类型
	public static final int OS_TYPE_IPHONE = 0;
	public static final int OS_TYPE_IPAD = 1;
	public static final int OS_TYPE_ANDROID = 2;	
	public static final int OS_TYPE_WP = 3;
	
	//读取所有记录
	public static final int ALL_RECORDS = -1;
	
	
	// 收藏操作
	public static final int COLLECTION_ADD = 0;
	public static final int COLLECTION_DEL = 1;
	public static final int COLLECTION_CLEAR = 2;
	
	// 点歌操作
	public static final int PRE_ADD = 0;
	public static final int PRE_DEL = 1;
	public static final int PRE_CLEAR = 2;

	//收藏信息动作类型
	public static final int COLLECTION_TYPE_ADD = 0;
	/**
	 * Unlike COLLECTION_DEL above, 1 here means change and deletion is 2, so the two collection
	 * code sets must not be swapped.
	 */
	public static final int COLLECTION_TYPE_CHANGE = 1;
	public static final int COLLECTION_TYPE_DEL = 2;
	
	//定义启用评分点歌台相关参数开始
	
	public static final String ADD_SONG_TO_STB_PINGFEN_ENABLE = "8";// 评分点歌
	public static final String ADD_SONG_TO_STB_DABANG_ENABLE = "10";// 打榜点歌
	
	
	
	//定义启用评分点歌台相关参数结束
	
	//定义打栏目标类型
	public static final int RULE_TYPE_DABANG = 1;
	public static final int RULE_TYPE_GAME = 2;
	

	//定义游戏的子类型
	public final static int RULE_SUB_TYPE_GAME_TOUZI = 1;
	
	
	
	//定义启用评分点歌台相关参数
	public static final String ADD_SONG_TO_STB_PINGFEN_DISABLE = "0";// 不开启评分点歌

	public static final String MEMBER_CARD_ACTIVED_FLAG = "1";
	
	
	public static final int APP_TYPE_KTV = 0;//K派派
	public static final int APP_TYPE_KTVME =1;//ktvme
}
