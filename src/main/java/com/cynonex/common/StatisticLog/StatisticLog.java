/*
 * Reports user actions and timings to the Umeng analytics SDK (MobclickAgent) through static
 * methods. Most methods check isEnable, put one or more attributes into a fresh HashMap under
 * Chinese keys, and send it under a fixed event id. Callers pick the attribute values from the
 * public string constants grouped beside each method. The only shared state is m_context, which
 * setContext stores. The remote-control methods fall back to it when given a null context, and
 * onBindEvent and the TCP methods use nothing else, so setContext must run before those calls.
 * Page and event timing goes through begin/end or resume/pause pairs that must be called with
 * matching arguments.
 */
package com.cynonex.common.StatisticLog;

import android.content.Context;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticLog {
	private static final boolean DEBUG = false;
	/**
	 * Context stored by setContext and read by methods that take no context or get a null one; it
	 * stays null until setContext runs, and those reports are then sent with a null context.
	 */
	private static Context m_context = null;
	/**
	 * Master switch read by isEnable; while it is true, every guarded reporting method goes on to
	 * call MobclickAgent.
	 */
	private static final boolean ENABLE_STATISTICLOG = true;

	/**
	 * 设置上下文
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {
		// Stored before initWriteFile runs, so anything that step or later reports read sees the
		// new context.
		m_context = context;
		initWriteFile();
	}

	/**
	 * Single gate checked at the top of the reporting methods; onPageStart and onPageEnd do not
	 * consult it and log regardless.
	 */
	private static boolean isEnable() {
		return ENABLE_STATISTICLOG;
	}

	// >>>>>1种子：<歌曲列表统计点>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	private static String SONGLIST_MENU_EVENT = "songlist_menu_event";// 事件："songlist_menu_event"
	/**
	 * 歌曲ID
	 */
	public static String SONGID = "歌曲ID";
	/**
	 * 操作类型
	 */
	public static String OPTTYPE = "操作类型";
	/**
	 * 用户编号
	 */
	public static String USERID = "用户ID";

	/**
	 * Values for the OPTTYPE attribute of songlist_menu_event, passed as optType to onSongOptEvent
	 * to say which song-list menu action was taken.
	 */
	public static String OPTTYPE_DIANGE = "点播";// 操作类型："点播"
	public static String OPTTYPE_TOPSONG = "顶歌";// 操作类型："顶歌"
	public static String OPTTYPE_COLLECT = "收藏";// 操作类型："收藏"
	public static String OPTTYPE_KGE = "K歌";// 操作类型："K歌"

	// 用于区分歌曲类型
	public static String SONG_TYPE = "歌曲类型";
	/**
	 * Default song type; getSongTypeByKp returns it for any kp other than the two recognised ones,
	 * including null.
	 */
	public static String SONG_TYPE_OTHER = "其他";
	public static String SONG_TYPE_ONLINE_MP3 = "在线MP3";
	public static String SONG_TYPE_ONLINE_MTV = "在线MTV";

	/**
	 * Maps a kp code string to one of the SONG_TYPE_* values so the result can be passed as
	 * songType to onSongOptEvent.
	 */
	public static String getSongTypeByKp(String kp) {
		String type = SONG_TYPE_OTHER;
		// Calling equals on the literal keeps a null kp from throwing: "13" yields
		// SONG_TYPE_ONLINE_MP3, "14" yields SONG_TYPE_ONLINE_MTV, and "15" or null falls through
		// to SONG_TYPE_OTHER.
		if ("13".equals(kp)) {
			type = SONG_TYPE_ONLINE_MP3;
		} else if ("14".equals(kp)) {
			type = SONG_TYPE_ONLINE_MTV;
		}
		return type;
	}

	/**
	 * 歌曲列表点击统计
	 * 
	 * @param context
	 * @param songId
	 *            歌曲ID
	 * @param optType
	 *            操作类型
	 * @param songType
	 *            歌曲类型
	 */
	public static void onSongOptEvent(Context context, String songId, String optType, String songType) {
		// Returning before the map is built means a disabled switch costs no allocation and no
		// lookup of the customer state.
		if (!isEnable()) {
			return;
		}

		// 填充数据封装进map
		HashMap<String, String> result = new HashMap<String, String>();
		// Four attributes go into the map: song id, action type, the current customer's id and the
		// song type, each under its Chinese key so the analytics backend can break counts down by
		// them.
		result.put(SONGID, songId);
		result.put(OPTTYPE, optType);
		// The user id is not a parameter here; it is read from the app-wide EvAppState at call
		// time, so it reflects whoever is logged in when the menu action fires.
		result.put(USERID, EvAppState.getInstance().getCustomerState().getCustomID());
		result.put(SONG_TYPE, songType);
		// 发送此行为到后台
		MobclickAgent.onEvent(context, SONGLIST_MENU_EVENT, result);
	}

	// >>>>>1种子：<歌曲列表统计点 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>2种子：<我的列表统计点>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String SELECTLIST_MENU_EVENT = "selectlist_menu_event";// 事件：
																			// "selectlist_menu_event"

	public static String OPTTYPE_TOP = "顶歌";// 操作类型："顶歌"
	public static String OPTTYPE_DELETE = "删除";// 操作类型："删除"

	/**
	 * 我的列表-列表点击统计
	 * 
	 * @param context
	 * @param label
	 *            歌曲ID
	 * @param eventId
	 *            操作类型
	 * @param userId
	 *            可为空
	 */
	public static void onSelectedOptEvent(Context context, String label, String eventId, String userId) {
		// Same layout as onSongOptEvent but without a song type, and the user id comes from the
		// caller rather than from EvAppState.
		if (!isEnable()) {
			return;
		}

		// 填充数据封装进map
		HashMap<String, String> result = new HashMap<String, String>();
		// The label parameter is reported under the song-id key, so callers pass the song id as
		// label and the action (OPTTYPE_TOP, OPTTYPE_DELETE and so on) as eventId.
		result.put(SONGID, label);
		result.put(OPTTYPE, eventId);
		// userId may be null per the method's own doc; HashMap accepts a null value, so the entry
		// is still added.
		result.put(USERID, userId);
		// 发送此行为到后台
		MobclickAgent.onEvent(context, SELECTLIST_MENU_EVENT, result);
	}

	// >>>>>2种子：<我的列表统计点 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>3种子：<我的列表-页面点击统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String SELECTEDPAGE_CLICK_EVENT = "selectlist_page_click_event";// 事件名：
																					// "selectlist_page_click_event"

	/**
	 * 浏览次数
	 */
	public static String OPTTYPE_BROWSE = "浏览次数";
	/**
	 * 翻页
	 */
	public static String OPTTYPE_PAGE_TURNING = "翻页";
	/**
	 * 刷新
	 */
	public static String OPTTYPE_REFRESH = "刷新";
	/**
	 * 已唱
	 */
	public static String OPTTYPE_GOTO_SUNG = "已唱";
	/**
	 * 切歌
	 */
	public static String OPTTYPE_CUT_SONG = "切歌";

	/**
	 * 我的列表-页面点击统计
	 * 
	 * @param context
	 * @param eventId
	 *            操作类型
	 * @param userId
	 *            可为空
	 */
	public static void onSelectedPageClickEvent(Context context, String eventId, String userId) {
		// Page-level counterpart for the selected list: no song id, only the action (browse, page
		// turning, refresh, going to sung list, cutting a song) and the user id.
		if (!isEnable()) {
			return;
		}

		// 填充数据封装进map
		HashMap<String, String> result = new HashMap<String, String>();
		// eventId holds one of the OPTTYPE_BROWSE to OPTTYPE_CUT_SONG values and is stored under
		// the shared OPTTYPE key, not used as the event id, which stays SELECTEDPAGE_CLICK_EVENT.
		result.put(OPTTYPE, eventId);
		result.put(USERID, userId);
		// 发送此行为到后台
		MobclickAgent.onEvent(context, SELECTEDPAGE_CLICK_EVENT, result);
	}

	// >>>>>3种子：<我的列表-页面点击统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>4种子：<我的列表-全部/我的切换统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String SELECTEDLIST_SWITCH_EVENT = "selectlist_myorwhole_change_event";// 事件：
																							// "selectlist_myorwhole_change_event"

	/**
	 * 全部歌曲列表-显示歌曲次数
	 */
	public static String OPTTYPE_SHOW_ALL = "全部显示次数";
	/**
	 * 我的歌曲列表-显示歌曲次数
	 */
	public static String OPTTYPE_SHOW_MINE = "我的显示次数";

	/**
	 * 我的列表-全部/我的
	 * 
	 * @param context
	 * @param eventId
	 *            操作类型
	 * @param userId
	 *            可为空
	 */
	public static void onSelectedListSwitchEvent(Context context, String eventId, String userId) {
		// Reports switches between the all-songs and my-songs views; callers pass OPTTYPE_SHOW_ALL
		// or OPTTYPE_SHOW_MINE as eventId.
		if (!isEnable()) {
			return;
		}

		// 填充数据封装进map
		HashMap<String, String> result = new HashMap<String, String>();
		// Only two attributes are sent, so the backend counts the two view types apart by their
		// OPTTYPE value.
		result.put(OPTTYPE, eventId);
		result.put(USERID, userId);
		// 发送此行为到后台
		MobclickAgent.onEvent(context, SELECTEDLIST_SWITCH_EVENT, result);
	}

	// >>>>>4种子：<我的列表-全部/我的切换统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>5种子：<已唱列表统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String SUNGLIST_MENU_EVENT = "sunglist_menu_event";// 事件："sunglist_menu_event"

	/**
	 * 分享
	 */
	public static String OPTTYPE_SHARE = "分享";
	/**
	 * 保存录音
	 */
	public static String OPTTYPE_SAVE_RECORD = "保存录音";

	/**
	 * 已唱列表-点击统计
	 * 
	 * @param context
	 * @param label
	 *            歌曲ID
	 * @param eventId
	 *            操作类型
	 * @param userId
	 *            可为空
	 */
	public static void onSungOptEvent(Context context, String label, String eventId, String userId) {
		// Sung-list menu report with the same three-attribute layout as onSelectedOptEvent, sent
		// under sunglist_menu_event; typical actions are OPTTYPE_SHARE and OPTTYPE_SAVE_RECORD.
		if (!isEnable()) {
			return;
		}

		// 填充数据封装进map
		HashMap<String, String> result = new HashMap<String, String>();
		// As in the selected-list report, the song id arrives in the parameter named label.
		result.put(SONGID, label);
		result.put(OPTTYPE, eventId);
		result.put(USERID, userId);
		// 发送此行为到后台
		MobclickAgent.onEvent(context, SUNGLIST_MENU_EVENT, result);
	}

	// >>>>>5种子：<已唱列表统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>6种子：<已唱列表页面点击统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String SUNGPAGE_CLICK_EVENT = "sunglist_page_click_event";// 事件：
																				// "sunglist_page_click_event"

	/**
	 * 已唱列表-页面点击统计
	 * 
	 * @param context
	 * @param eventId
	 *            操作类型
	 * @param userId
	 *            可为空
	 */
	public static void onSungPageClickEvent(Context context, String eventId, String userId) {
		// Page-level clicks on the sung list, mirroring onSelectedPageClickEvent but sent under
		// sunglist_page_click_event.
		if (!isEnable()) {
			return;
		}

		// 填充数据封装进map
		HashMap<String, String> result = new HashMap<String, String>();
		// Action and user id are the whole payload; no song id is attached for page clicks.
		result.put(OPTTYPE, eventId);
		result.put(USERID, userId);
		// 发送此行为到后台
		MobclickAgent.onEvent(context, SUNGPAGE_CLICK_EVENT, result);
	}

	// >>>>>6种子：<已唱列表页面点击统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>7种子：<分享统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String LOCAL_RECORD_SHARE_EVENT = "local_record_sharetype_event";
	/**
	 * Alongside LOCAL_RECORD_SHARE_EVENT, these are candidate event ids for onWeiboShareEvent,
	 * which takes the event id from its caller instead of fixing one.
	 */
	public static String CLOUD_RECORD_SHARE_EVENT = "cloud_record_sharetype_event";
	public static String COMPANY_INFO_SHARE_EVENT = "company_info_sharetype_event";

	/**
	 * Share-target values reported under the WEIBOTYPE key; they cover more than microblogs,
	 * including chat friends, SMS and cloud upload.
	 */
	public static String WEIBO_TYPE_SINA = "新浪微博";
	public static String WEIBO_TYPE_QZONE = "QQ空间";
	public static String WEIBO_TYPE_TENCENT_WEIBO = "腾讯微博";
	public static String WEIBO_TYPE_WX_FRIEND = "微信好友";
	public static String WEIBO_TYPE_WX_MOMENT = "朋友圈";
	public static String WEIBO_TYPE_SMS = "短信";
	public static String WEIBO_TYPE_QQ = "QQ好友";
	public static String WEIBO_TYPE_KME_CLOUD = "上传云端";
	public static String WEIBO_TYPE_YX_FRIEND = "易信好友";
	public static String WEIBO_TYPE_YX_MOMENT = "易信朋友圈";

	/**
	 * 用来统计微博数据的key
	 */
	public static String WEIBOTYPE = "微博类型";

	/**
	 * 分享统计
	 * 
	 * @param context
	 * @param event
	 *            统计的事件id
	 * @param weiboType
	 */
	public static void onWeiboShareEvent(Context context, String event, String weiboType) {
		// The caller picks both the event id (for example LOCAL_RECORD_SHARE_EVENT or
		// CLOUD_RECORD_SHARE_EVENT) and the share target, so one method serves every share source.
		if (!isEnable()) {
			return;
		}

		// 填充数据封装进map
		HashMap<String, String> weiboData = new HashMap<String, String>();
		// A single attribute is sent: the share target under WEIBOTYPE.
		weiboData.put(WEIBOTYPE, weiboType);
		MobclickAgent.onEvent(context, event, weiboData);
	}

	// >>>>>7种子：<分享统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>8种子：<遥控页面统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String INTERACTION_CLICK_EVENT = "interaction_click_event";
	/**
	 * 点击更多
	 */
	public static String INTERACTION_MORE_EVENT = "more_func_event";
	/**
	 * 点击滤镜
	 */
	public static String INTERACTION_FILTER_EVENT = "camera_effect_event";
	/**
	 * 点击表情模式
	 */
	public static String INTERACTION_FACE_EVENT = "face_model_event";
	/**
	 * 点击文字模式
	 */
	public static String INTERACTION_WORDS_EVENT = "words_model_event";

	/**
	 * Remote-control page click report; unlike most methods here it tolerates a null context by
	 * substituting the stored m_context.
	 */
	public static void onInteractionClickEvent(Context context,
			String optType) {
		if (!isEnable()) {
			return;
		}
		// A caller without an Activity at hand can pass null and still report, provided setContext
		// was called earlier; otherwise ctx remains null when handed to MobclickAgent.
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(ctx, INTERACTION_CLICK_EVENT, map);
	}
	
	/**
	 * Same null-context fallback and single OPTTYPE attribute as onInteractionClickEvent, sent
	 * under the more-functions event id more_func_event.
	 */
	public static void onInteractionMoreEvent(Context context,
			String optType) {
		if (!isEnable()) {
			return;
		}
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(ctx, INTERACTION_MORE_EVENT, map);
	}
	
	/**
	 * Filter clicks on the remote-control page, reported under camera_effect_event with the same
	 * fallback and payload shape.
	 */
	public static void onInteractionFilterEvent(Context context,
			String optType) {
		if (!isEnable()) {
			return;
		}
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(ctx, INTERACTION_FILTER_EVENT, map);
	}
	
	/**
	 * Face-mode clicks, reported under face_model_event with the same fallback and payload shape.
	 */
	public static void onInteractionFaceEvent(Context context,
			String optType) {
		if (!isEnable()) {
			return;
		}
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(ctx, INTERACTION_FACE_EVENT, map);
	}
	
	/**
	 * Text-mode clicks, reported under words_model_event with the same fallback and payload shape.
	 */
	public static void onInteractionWordsEvent(Context context,
			String optType) {
		if (!isEnable()) {
			return;
		}
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(ctx, INTERACTION_WORDS_EVENT, map);
	}

	// >>>>>8种子：<遥控页面统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// >>>>>9种子：<发送照片的方式统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String REMOTECONTROL_SENDPIC_SOURCE_EVENT = "remotecontrol_sendpicture_source_event";

	/**
	 * 照相
	 */
	public static String SENDPIC_SOURCE_CAMERA = "拍照";
	/**
	 * 相册
	 */
	public static String SENDPIC_SOURCE_PHOTO = "相册";

	/**
	 * 遥控功能-发送照片来源统计
	 * 
	 * @param context
	 *            为空时使用已设置的上下文
	 * @param optType
	 *            照片来源
	 */
	public static void onRemoteControlSendPicSourceEvent(Context context, String optType) {
		// Records where a sent picture came from; optType is SENDPIC_SOURCE_CAMERA or
		// SENDPIC_SOURCE_PHOTO, stored under OPTTYPE.
		if (!isEnable()) {
			return;
		}
		// As documented on the method, a null context falls back to m_context set by setContext.
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(ctx, REMOTECONTROL_SENDPIC_SOURCE_EVENT, map);
	}

	// >>>>>9种子：<发送照片的方式统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// >>>>>10种子：<遥控功能-发送文字页面点击统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String REMOTECONTROL_SENDWORD_PAGE_CLICK_EVENT = "remotecontrol_sendwords_page_click_event";

	/**
	 * 页面浏览次数
	 */
	public static String REMOTE_SENDWORK_PAGE_CLICK_TYPE_BROWSE = "页面浏览次数";
	/**
	 * 文字模板
	 */
	public static String REMOTE_SENDWORK_PAGE_CLICK_TYPE_TEMPLATE = "文字模板";
	/**
	 * 表情
	 */
	public static String REMOTE_SENDWORK_PAGE_CLICK_TYPE_EMOJI = "表情";
	/**
	 * 自己输入
	 */
	public static String REMOTE_SENDWORK_PAGE_CLICK_TYPE_INPUT = "自己输入";

	/**
	 * 遥控功能-文字发送页面点击统计
	 * 
	 * @param context
	 *            为空时使用已设置的上下文
	 * @param optType
	 *            操作类型
	 */
	public static void onRemoteControlSendWordPageClickEvent(Context context, String optType) {
		// Text-sending page clicks; optType takes one of the REMOTE_SENDWORK_PAGE_CLICK_TYPE_*
		// values (browse, template, emoji, own input).
		if (!isEnable()) {
			return;
		}
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(ctx, REMOTECONTROL_SENDWORD_PAGE_CLICK_EVENT, map);
	}

	// >>>>>10种子：<遥控功能-发送文字页面点击统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// >>>>>11种子：<遥控功能-控制页面按钮点击统计>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String REMOTECONTROL_CONTROL_BTN_CLICK_EVENT = "remotecontrol_control_btn_click_event";

	/**
	 * 遥控功能-控制页面按钮点击统计
	 * 
	 * @param context
	 *            为空时使用已设置的上下文
	 * @param optType
	 *            页面名称
	 */
	public static void onRemoteControlControlBtnClickEvent(Context context, String optType) {
		// Control-page button clicks; the optType argument carries a page or button name rather
		// than one of the OPTTYPE values.
		if (!isEnable()) {
			return;
		}

		// Same null-context fallback as the other remote-control reports.
		Context ctx = context;
		if (ctx == null) {
			ctx = m_context;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The value is stored under OPT_PAGE_NAME, not OPTTYPE; it is a static field declared
		// later in the class, which a method body can reference regardless of declaration order.
		map.put(OPT_PAGE_NAME, optType);
		MobclickAgent.onEvent(ctx, REMOTECONTROL_CONTROL_BTN_CLICK_EVENT, map);
	}

	// >>>>>11种子：<遥控功能-控制页面按钮点击统计 结束>
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>>>>>>>>> <二维码扫描点击统计 > >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String QRCODE_EVENT = "qrcode_event";// 二维码扫描点击统计
	/**
	 * Attribute key for how a QR code was entered; its values are OPTTYPE_CAMERA or OPTTYPE_INPUT.
	 */
	public static String QRCODE_INPUT_TYPE = "二维码输入方式";// 方式:扫描|手动输入
	/**
	 * 照相
	 */
	public static String OPTTYPE_CAMERA = "拍照";
	/**
	 * 手动输入
	 */
	public static String OPTTYPE_INPUT = "手动输入";

	/**
	 * 二维码统计
	 * 
	 * @param context
	 * @param eventID
	 *            统计的事件id
	 * @param optType
	 *            统计的事件分类
	 */
	public static void onQrCodeEvent(Context context, String eventID, String optType) {
		// The event id is supplied by the caller, and the only attribute is the input method under
		// QRCODE_INPUT_TYPE.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		// Whatever optType holds is reported as is; nothing checks it against the two defined
		// input methods.
		result.put(QRCODE_INPUT_TYPE, optType);
		MobclickAgent.onEvent(context, eventID, result);
	}

	// >>>>>>>>>>>>> <二维码扫描点击统计 结束> >>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	// >>>>>>>>>>>>> <上报遥控器绑定结果> >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	/**
	 * 操作时间
	 */
	public static String OPT_TIME = "操作时间(ms)";

	public static String REGISTER_TIME_EVENT = "register_time_event";// 统计注册耗时
	public static String REGISTER_TIME = "注册耗时";

	/**
	 * Event for room-binding outcomes; BIND_RESULT_TYPE carries success or failure and
	 * BIND_RESULT_REASON a prefixed remark.
	 */
	public static String BIND_RESULT_EVENT = "bind_result_event";// 遥控器绑定成功率统计
	public static String BIND_RESULT_TYPE = "绑定结果";
	public static String BIND_RESULT_REASON = "原因";

	/**
	 * Declared final, unlike most constants here, because onBindEvent uses them both as values and
	 * as the prefix of the reason string.
	 */
	public static final String BIND_RESULT_TYPE_SUCCESS = "成功";
	public static final String BIND_RESULT_TYPE_FAIL = "失败";

	/**
	 * 需要在m_context已经赋值的情况下调用
	 * 
	 * @param isSuccessful
	 *            是否绑定成功
	 * @param remark
	 *            原因
	 */
	public static void onBindEvent(boolean isSuccessful, String remark) {
		// Takes no context parameter, so it always reports with m_context; setContext must have
		// been called first.
		if (!isEnable()) {
			return;
		}

		HashMap<String, String> result = new HashMap<String, String>();
		// The result is recorded twice: alone under BIND_RESULT_TYPE for simple success/failure
		// counts, and as a prefix in the reason for per-reason breakdown.
		if (isSuccessful) {
			result.put(BIND_RESULT_TYPE, BIND_RESULT_TYPE_SUCCESS);
			// Concatenation gives values like "成功|ok"; a null remark becomes the text "null",
			// giving "成功|null", because Java string concatenation renders null that way.
			result.put(BIND_RESULT_REASON, BIND_RESULT_TYPE_SUCCESS + "|" + remark);
		} else {
			result.put(BIND_RESULT_TYPE, BIND_RESULT_TYPE_FAIL);
			// Failure case: remark "timeout" is reported as "失败|timeout", so reasons from
			// successes and failures never share a value.
			result.put(BIND_RESULT_REASON, BIND_RESULT_TYPE_FAIL + "|" + remark);
		}
		// Sends with the stored context instead of a caller-supplied one, which is why the method
		// doc requires m_context to be assigned.
		MobclickAgent.onEvent(m_context, BIND_RESULT_EVENT, result);
	}

	// >>>>>>>>>>>>> <页面浏览时间统计> >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String DURATION_ON_PAGE_EVENT = "duration_on_page_event";
	/**
	 * Attribute key for page-duration events; it holds the same text as OPT_PAGE_NAME, so both
	 * keys appear as one field in the backend.
	 */
	public static String PAGE_NAME = "页面名称";

	/**
	 * 可以像这样调用：StatisticLog.onPageStart(this.getClass().getSimpleName())
	 * 
	 * @param pageName
	 *            String pageName = this.getClass().getSimpleName()
	 */
	public static void onPageStart(String pageName) {
		// Empty or missing page names are dropped before logging, so MobclickAgent.onPageStart
		// never receives them.
		if (EvStringUtil.isEmpty(pageName)) {
			return;
		}
		// Writes a local log line with the page name, useful when pairing starts and ends while
		// debugging.
		EvLog.i("StatisticLog", "PageStart:" + pageName);
		// Begins Umeng's page-path tracking for this name; a matching onPageEnd with the same
		// string is needed for the visit to be recorded.
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * 可以像这样调用：StatisticLog.onPageEnd(this.getClass().getSimpleName())
	 * 
	 * @param pageName
	 *            String pageName = this.getClass().getSimpleName()
	 */
	public static void onPageEnd(String pageName) {
		// Same empty-name filter as onPageStart, so a start that was skipped is not followed by an
		// unmatched end.
		if (EvStringUtil.isEmpty(pageName)) {
			return;
		}
		EvLog.i("StatisticLog", "PageEnd:" + pageName);
		// Closes the page started by onPageStart with an equal name; names differing in case count
		// as different pages.
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Starts a timed key-value event under duration_on_page_event; it returns early when the
	 * switch is off or the page name is empty.
	 */
	public static void onPageEventBegin(Context context, String pagename) {
		if (!isEnable() || EvStringUtil.isEmpty(pagename)) {
			return;
		}
		// The page name doubles as the flag that links this begin to its end, so two pages with
		// the same name cannot be timed at once.
		String keyFlag = pagename;
		HashMap<String, String> page = new HashMap<String, String>();
		page.put(PAGE_NAME, pagename);
		// The page-name attribute is attached only here at the start; onPageEventEnd sends no map.
		MobclickAgent.onKVEventBegin(context, DURATION_ON_PAGE_EVENT, page, keyFlag);
	}

	/**
	 * Ends the timed event begun by onPageEventBegin; it must receive the same page name so the
	 * flag matches.
	 */
	public static void onPageEventEnd(Context context, String pagename) {
		if (!isEnable() || EvStringUtil.isEmpty(pagename)) {
			return;
		}
		String keyFlag = pagename;
		// Ends the event identified by event id plus flag; an end with no matching begin has
		// nothing to close.
		MobclickAgent.onKVEventEnd(context, DURATION_ON_PAGE_EVENT, keyFlag);
	}

	/**
	 * 如果使用Activity，用Activity作为页面统计；如果用Fragment，用fragment作为页面统计
	 * 
	 * @param context
	 * @param com
	 *            App内容内包含的功能模块
	 * @param lab
	 *            标签
	 */
	public static void onPageOnResume(Context context, String com, String lab) {
		// Forwards a module and label to MobclickAgent.onResume, letting a page resume be
		// attributed to an app feature.
		if (!isEnable()) {
			return;
		}
		MobclickAgent.onResume(context, com, lab);
	}

	/**
	 * Counterpart of onPageOnResume; it should run in the matching pause callback of the same
	 * Activity or Fragment.
	 */
	public static void onPageOnPause(Context context) {
		if (!isEnable()) {
			return;
		}
		MobclickAgent.onPause(context);
	}

	/**
	 * 用于计时事件的开始调用，通常是该计时事件触发的起始时刻。
	 * 
	 * @param context
	 *            context当前宿主Activity或已Application的Context
	 * @param eventID
	 *            String event的ID
	 */
	public static void onEventBegin(Context context, String eventID) {
		// Guarded wrapper around Umeng's timed events; onEventEnd with the same eventID stops the
		// timer.
		if (!isEnable()) {
			return;
		}
		// Timing starts at this call, so it belongs at the moment the measured action begins.
		MobclickAgent.onEventBegin(context, eventID);
	}

	/**
	 * 用于计时事件的结束调用，通常是计时事件结束的时刻.必须与onEventBegin(Context context, String
	 * eventId)成对调用，此事件的时间才有效
	 * 
	 * @param context
	 *            context当前宿主Activity或已Application的Context
	 * @param eventID
	 *            String event的ID
	 */
	public static void onEventEnd(Context context, String eventID) {
		// Pairs with onEventBegin through the shared eventID; the duration is the time between the
		// two calls.
		if (!isEnable()) {
			return;
		}
		MobclickAgent.onEventEnd(context, eventID);
	}

	/**
	 * 统计友盟的页面启动时间，最好将需要统计的页面在onresume 和 onpause 中加上本行
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		// The context must not be null: the log line reads its class name before MobclickAgent is
		// called.
		if (!isEnable()) {
			return;
		}

		// Logs the simple class name, for example "onresume MainActivity", so resume and pause
		// calls can be matched in the log.
		EvLog.i("statistic", "onresume " + context.getClass().getSimpleName());
		MobclickAgent.onResume(context);
	}

	/**
	 * Pause side of the onResume pair; it has the same non-null context requirement because of the
	 * class-name log line.
	 */
	public static void onPause(Context context) {
		if (!isEnable()) {
			return;
		}

		EvLog.i("statistic", "onpause " + context.getClass().getSimpleName());
		MobclickAgent.onPause(context);
	}

	// >>>>>>>>>>>>> <Tcp耗时统计> >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static String TCP_CONNECT_EVENT = "tcp_connect_event";
	public static String TCP_DURATION_ON_CONNECT = "连接时长";
	public static String TCP_PORT_ON_CONNECT = "连接端口号";

	/**
	 * 
	 * @param duration
	 *            tcp连接的时长
	 * @param port
	 *            连接端口号
	 */
	public static void onTcpConnectEvent(long duration, int port) {
		// Reports TCP connection time as a duration event; it uses m_context, so setContext must
		// run before it.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		// The port becomes a string by concatenation, for example 8080 becomes "8080", since the
		// attribute map only holds strings.
		result.put(TCP_PORT_ON_CONNECT, port + "");
		// onEventDuration records the caller-measured duration rather than timing the call itself,
		// so no begin/end pair is needed.
		MobclickAgent.onEventDuration(m_context, TCP_CONNECT_EVENT, result, duration);

		saveToFile("connect", duration, port + "");
	}

	public static String TCP_SEND_EVENT = "tcp_send_event";
	public static String TCP_DURATION_ON_SEND = "发送时长";
	public static String TCP_CMDID_ON_SEND = "发送消息ID";

	/**
	 * 
	 * @param duration
	 *            发送消息用时
	 * @param cmdId
	 *            tcp包ID
	 */
	public static void onTcpSendEvent(long duration, String cmdId) {
		// TCP send timing, built like onTcpConnectEvent but keyed by the message command id
		// instead of a port.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put(TCP_CMDID_ON_SEND, cmdId);
		// Reported with the stored m_context and the duration the caller measured.
		MobclickAgent.onEventDuration(m_context, TCP_SEND_EVENT, result, duration);

		saveToFile("send", duration, cmdId);
	}

	public static String TCP_RECV_EVENT = "tcp_recv_event";
	public static String TCP_DURATION_ON_RECV = "接收时长";
	public static String TCP_CMDID_ON_RECV = "接收消息ID";

	/**
	 * 
	 * @param duration
	 *            接收消息用时
	 * @param cmdId
	 *            tcp包ID
	 */
	public static void onTcpRecvEvent(long duration, String cmdId) {
		// TCP receive timing, built like onTcpSendEvent under tcp_recv_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put(TCP_CMDID_ON_RECV, cmdId);
		// Reported with the stored m_context; a null cmdId is still put into the map as a null
		// value.
		MobclickAgent.onEventDuration(m_context, TCP_RECV_EVENT, result, duration);

		saveToFile("recv", duration, cmdId);
	}

	// >>>>>>>>>>>>> <K歌结果页面统计> >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	/**
	 * 评分统计
	 */
	public static String INTONATION_RESULT_EVENT = "intonation_result_event";
	/**
	 * 分数段
	 */
	public static String SCORE_STAGE = "分数段";
	/**
	 * k歌时间
	 */
	public static String SING_TIME = "K歌时间";

	/**
	 * 评分统计
	 */
	public static void onIntonationResultEvent(Context context, String scoreStage, String singTime) {
		// Sends score band and singing time together, so each result can be broken down by both.
		if (!isEnable()) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// Both values are caller-formatted strings; this method does no bucketing of scores or
		// times.
		map.put(SCORE_STAGE, scoreStage);
		map.put(SING_TIME, singTime);
		MobclickAgent.onEvent(context, INTONATION_RESULT_EVENT, map);
	}

	/**
	 * 页面点击统计
	 */
	public static String INTONATION_RESULTPAGE_CLICK_EVENT = "intonation_resultpage_click_event";

	/**
	 * 分享
	 */
	public static String OPT_TYPE_SHARE = "分享";
	/**
	 * 上传
	 */
	public static String OPT_TYPE_UPLOAD = "上传";
	/**
	 * 重唱
	 */
	public static String OPT_TYPE_RESING = "重唱";
	/**
	 * 保存
	 */
	public static String OPT_TYPE_SAVE = "保存";
	/**
	 * 回放
	 */
	public static String OPT_TYPE_REPLAY = "回放";

	/**
	 * 页面点击统计
	 */
	public static void onIntonationResultPageClickEvent(Context context, String optType) {
		// Result-page actions (share, upload, re-sing, save, replay) are reported under the shared
		// OPTTYPE key.
		if (!isEnable()) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// Any string can be passed as optType; the OPT_TYPE_* constants above are the intended
		// values.
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, INTONATION_RESULTPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <录音菜单统计> >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	/**
	 * 录音菜单统计
	 */
	public static String RECORD_MENU_EVENT = "record_menu_event";

	/**
	 * 录音菜单统计
	 */
	public static void onRecordMenuEvent(Context context, String optType) {
		// Recording menu action under record_menu_event; the payload is the single OPTTYPE
		// attribute.
		if (!isEnable()) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, RECORD_MENU_EVENT, map);
	}

	public static void saveToFile() {
	}

	/**
	 * Pairs an event name with an argument. Fields start as empty strings rather than null, so
	 * comparing them in getValueFromMap cannot dereference null unless a caller assigns null.
	 */
	private static class TcpMapKey {
		public String event = "";
		public String arg = "";
	}

	/**
	 * Maps each event/argument pair to a map of strings to integer counts; it is read through
	 * getValueFromMap.
	 */
	static Map<TcpMapKey, Map<String, Integer>> tcpDuraMap = new HashMap<TcpMapKey, Map<String, Integer>>();

	private static void initWriteFile() {
	}

	/**
	 * Returns the value stored under a key whose event and arg both equal those of mapKey, or null
	 * if none does.
	 */
	private static Object getValueFromMap(TcpMapKey mapKey) {
		// Keys are scanned one by one because TcpMapKey does not override equals or hashCode, so
		// tcpDuraMap.get with a new key would look up by identity and miss equal keys.
		Iterator iter = tcpDuraMap.keySet().iterator();
		while (iter.hasNext()) {
			TcpMapKey key = (TcpMapKey) iter.next();
			// A key matches only when both fields match: event "send" with arg "12" does not match
			// a stored key with event "send" and arg "13".
			if (key.event.equals(mapKey.event) && key.arg.equals(mapKey.arg)) {
				// The stored key object is used for get, so the lookup hits the exact identity the
				// map holds.
				return tcpDuraMap.get(key);
			}
		}
		// Returned when no key matches, including when the map is empty; callers must check for
		// null.
		return null;
	}

	private static void saveToFile(String event, long duration, String arg) {
	}

	/**
	 * Buckets a duration into five letter grades using inclusive upper bounds of 1000, 2000, 4000
	 * and 6000.
	 */
	private static String getLevel(long durationTime) {
		// Checks run from the smallest bound up, so the first bound reached wins: 2500 fails the
		// 1000 and 2000 tests and returns C_LEVEL.
		if (durationTime <= 1 * 1000) {
			return A_LEVEL;
		}
		if (durationTime <= 2 * 1000) {
			return B_LEVEL;
		}
		if (durationTime <= 4 * 1000) {
			return C_LEVEL;
		}
		if (durationTime <= 6 * 1000) {
			return D_LEVEL;
		}
		// Anything above 6000, for example 6001, lands in the top bucket; zero and negative values
		// fall into A_LEVEL at the first test.
		return E_LEVEL;
	}

	/**
	 * Grade labels returned by getLevel, from fastest (A) to slowest (E).
	 */
	private static final String A_LEVEL = "A";
	private static final String B_LEVEL = "B";
	private static final String C_LEVEL = "C";
	private static final String D_LEVEL = "D";
	private static final String E_LEVEL = "E";

	private static void log(String text) {
	}

	// >>>>>>>>>>>>> <重新绑定房间上报>

	/**
	 * 对应于友盟后台的事件
	 */
	private static String ROOM_BIND_RECONNECT_EVENT = "room_binding_reconnect_event";
	/**
	 * 对应于key
	 */
	private static String IS_MANUAL = "手动重连";
	/**
	 * 对应于key值
	 */
	private static String YES_STRING = "是";
	/**
	 * Shared yes/no values, used by onReBindEvent for the manual-reconnect flag and by
	 * onUserIsInKTVEvent for the in-KTV flag.
	 */
	private static String NO_STRING = "否";

	/**
	 * 上报重新绑定房间的重连按钮
	 * 
	 * @param isManual
	 *            是否为用户手动(true为用户手动)
	 */
	public static void onReBindEvent(Context context, boolean isManual) {
		// Records whether a room rebind was started by the user or automatically, as a yes/no
		// attribute.
		if (!isEnable()) {
			return;
		}

		HashMap<String, String> result = new HashMap<String, String>();
		// Passing true yields {"手动重连": "是"}, passing false yields {"手动重连": "否"}; there is no third
		// state.
		if (isManual) {
			result.put(IS_MANUAL, YES_STRING);
		} else {
			result.put(IS_MANUAL, NO_STRING);
		}

		MobclickAgent.onEvent(context, ROOM_BIND_RECONNECT_EVENT, result);
	}

	// >>>>>>>>>>>>> <重新绑定房间上报 结束>

	// >>>>>>>>>>>>> <专题歌单播放统计>

	/**
	 * 专题歌单播放事件统计
	 */
	private static String SPECIAL_SUBJECT_PLAY_EVENT = "specialsubject_play_event";
	/**
	 * 专题名称Key值
	 */
	private static String KEY_SUBJECT_NAME = "专题名称";

	/**
	 * 
	 * @param subjectListName
	 *            对应的专题名称（key）
	 */
	public static void onSpecialSubjectPlayEvent(Context context, String subjectListName) {
		// Skips only a null name; an empty string is still reported as a subject name.
		if (!isEnable() || subjectListName == null) {
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		// The subject name is the sole attribute, so the backend counts plays per subject list.
		result.put(KEY_SUBJECT_NAME, subjectListName);
		MobclickAgent.onEvent(context, SPECIAL_SUBJECT_PLAY_EVENT, result);
	}

	// >>>>>>>>>>>>> <专题歌单播放统计 结束>

	// >>>>>>>>>>>>> <排行榜播放统计>

	/**
	 * 排行榜播放统计id
	 */
	private static String RANK_PLAY_EVENT = "rank_play_event";

	/**
	 * k歌页面-排行板名称
	 */
	private static String KEY_RANK_NAME = "排行榜名称";

	/**
	 * 
	 * @param rankListName
	 *            对应的排行榜名称
	 */
	public static void onRankPlayEvent(Context context, String rankListName) {
		// Like the subject report, null rank names are dropped while empty ones are sent.
		if (!isEnable() || rankListName == null) {
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		// The rank list name is the only attribute under rank_play_event.
		result.put(KEY_RANK_NAME, rankListName);
		MobclickAgent.onEvent(context, RANK_PLAY_EVENT, result);

	}

	// >>>>>>>>>>>>> <排行榜播放统计 结束>

	// >>>>>>>>>>>>> <是否在KTV内播放统计>

	/**
	 * 是否在KTV内统计id
	 */
	private static String USER_ISINKTV_EVENT = "user_isinktv_event";

	/**
	 * 是否在KTV内key
	 */
	private static String KEY_ISINKTV = "是否在KTV内";

	/**
	 * 
	 * @param isInKTV
	 *            是否在KTV内
	 */
	public static void onUserIsInKTVEvent(Context context, boolean isInKTV) {
		// Records whether the user is in a KTV venue, reusing the shared yes/no strings.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		// true maps to YES_STRING and false to NO_STRING, mirroring onReBindEvent.
		if (isInKTV) {
			result.put(KEY_ISINKTV, YES_STRING);
		} else {
			result.put(KEY_ISINKTV, NO_STRING);
		}
		MobclickAgent.onEvent(context, USER_ISINKTV_EVENT, result);

	}

	// >>>>>>>>>>>>> <是否在KTV内播放统计 结束>

	// >>>>>>>>>>>>> <应用首页点击统计>

	/**
	 * 应用首页统计事件id
	 */
	public static String HOMEPAGE_CLICK_EVENT = "mainpage_click_event";

	/**
	 * 点击位置key（用于筛选click按钮）
	 */
	public static String OPT_CLICK_TYPE = "点击位置";

	/**
	 * value------------活动
	 */
	public static String HOMEPAGE_OPT_TYPE_AVTIVITY = "活动";
	/**
	 * value------------活动更多
	 */
	public static String HOMEPAGE_OPT_TYPE_AVTIVITY_MORE = "更多活动";
	/**
	 * value------------banner
	 */
	public static String HOMEPAGE_OPT_TYPE_BANNER = "banner";
	/**
	 * value------------切换城市
	 */
	public static String HOMEPAGE_OPT_TYPE_SWITCH_CITY = "切换城市";
	/**
	 * value------------扫一扫
	 */
	public static String HOMEPAGE_OPT_TYPE_SCAN = "扫一扫";
	/**
	 * value------------城市达人
	 */
	public static String HOMEPAGE_OPT_TYPE_TALENT = "城市达人";
	/**
	 * value------------更多达人
	 */
	public static String HOMEPAGE_OPT_TYPE_TALENT_MORE = "更多达人";

	/**
	 * 首页点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onHomePageOptEvent(Context context, String opt) {
		// Home-page click under mainpage_click_event; the click position is stored under
		// OPT_CLICK_TYPE, the key shared by the page-click reports that follow.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// opt should be one of the HOMEPAGE_OPT_TYPE_* values, but any string is accepted.
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, HOMEPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <应用首页点击统计 结束>

	// >>>>>>>>>>>>> <KTV首页点击统计>

	/**
	 * KTV首页点击事件
	 */
	public static String KTVHOMEPAGE_CLICK_EVENT = "ktvpage_click_event";

	/**
	 * 
	 * 商家详情
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_KTV_DETAIL = "商家详情";
	/**
	 * 
	 * 包厢预订
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_BOOKROOM = "包厢预订";
	/**
	 * 
	 * 手机点歌
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_PICKSONG = "手机点歌";
	/**
	 * 
	 * 活动
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_ACTIVITY = "活动";
	/**
	 * 
	 * 达人榜
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_TALENT = "达人榜";
	/**
	 * 
	 * 评论
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_COMMENT = "评论";
	/**
	 * 
	 * 赞
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_PRAISE = "赞";
	/**
	 * 
	 * 动态详情
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_DYNAMIC_DETAIL = "动态详情";
	/**
	 * 
	 * 全部动态
	 */
	public static String KTVHOMEPAGE_OPT_TYPE_MORE_DYNAMIC = "全部动态";

	/**
	 * KTV页面点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onKTVHomePageOptEvent(Context context, String opt) {
		// KTV home-page click, built like onHomePageOptEvent but sent under ktvpage_click_event;
		// opt takes a KTVHOMEPAGE_OPT_TYPE_* value.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, KTVHOMEPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <KTV首页点击统计 结束>

	// >>>>>>>>>>>>> <其他人主页点击统计>

	/**
	 * 他人主页点击事件
	 */
	public static String OTHERPEOPLEPAGE_CLICK_EVENT = "otherpeoplepage_click_event";

	/**
	 * 头像
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_PORTRAIT = "头像";
	/**
	 * 录音
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_RECORD = "录音";
	/**
	 * 勋章
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_MEDAL = "勋章";
	/**
	 * 参与活动
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_ACTIVITY = "参与活动";
	/**
	 * 赞
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_PRAISE = "赞";
	/**
	 * 评论
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_COMMENT = "评论";
	/**
	 * 动态详情
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_DYNAMIC_DETAIL = "动态详情";
	/**
	 * 更多动态
	 */
	public static String OTHERPEOPLEPAGE_OPT_TYPE_MORE_DYNAMIC = "更多动态";

	/**
	 * 他人主页页面点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onOtherPeoplePageOptEvent(Context context, String opt) {
		// Other user's profile page click, using the OTHERPEOPLEPAGE_OPT_TYPE_* values under
		// OPT_CLICK_TYPE.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, OTHERPEOPLEPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <其他人主页点击统计 结束>

	// >>>>>>>>>>>>> <发现页面点击统计>

	/**
	 * 发现页面点击事件
	 */
	public static String DISCOVERPAGE_CLICK_EVENT = "discoverpage_click_event";

	/**
	 * 写说说
	 */
	public static String DISCOVERPAGE_OPT_TYPE_RELEASE = "写说说";
	/**
	 * 他人主页
	 */
	public static String DISCOVERPAGE_OPT_TYPE_OTHER_PAGE = "他人主页";
	/**
	 * 动态详情
	 */
	public static String DISCOVERPAGE_OPT_TYPE_DYNAMIC_DETAIL = "动态详情";
	/**
	 * 分享
	 */
	public static String DISCOVERPAGE_OPT_TYPE_SHARE = "分享";
	/**
	 * 评论
	 */
	public static String DISCOVERPAGE_OPT_TYPE_COMMENT = "评论";
	/**
	 * 赞
	 */
	public static String DISCOVERPAGE_OPT_TYPE_PRAISE = "赞";

	/**
	 * 发现页面页面-好友页的点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onDiscoverPageFriendTabOptEvent(Context context, String opt) {
		// Discover page friend-tab clicks; the DISCOVERPAGE_OPT_TYPE_* values share text with
		// other pages, and the event id keeps them apart.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, DISCOVERPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <发现页面点击统计 结束>

	// >>>>>>>>>>>>> <身边页面点击统计>
	/**
	 * 身边页面点击事件
	 */
	public static String AROUNDPAGE_CLICK_EVENT = "aroundpage_click_event";

	/**
	 * 写说说
	 */
	public static String AROUNDPAGE_OPT_TYPE_RELEASE = "写说说";
	/**
	 * 添加好友
	 */
	public static String AROUNDPAGE_OPT_TYPE_ADDFRIEND = "添加好友";
	/**
	 * 关注按钮
	 */
	public static String AROUNDPAGE_OPT_TYPE_FOLLOW = "关注按钮";
	/**
	 * 他人主页
	 */
	public static String AROUNDPAGE_OPT_TYPE_OTHERPEOPLEPAGE = "他人主页";

	/**
	 * 发现页面页面-身边页的点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 **/
	public static void onDiscoverPageAroundTabOptEvent(Context context, String opt) {
		// Discover page nearby-tab clicks under aroundpage_click_event, with AROUNDPAGE_OPT_TYPE_*
		// values as the click position.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, AROUNDPAGE_CLICK_EVENT, map);
	}
	// >>>>>>>>>>>>> <身边页面点击统计 结束>

	// >>>>>>>>>>>>> <听说页面点击统计>

	/**
	 * 听说页面点击事件
	 */
	public static String RECORDPLAYPAGE_CLICK_EVENT = "recordplaypage_click_event";

	/**
	 * 问题反馈
	 */
	public static String RECORDPLAYPAGE_OPT_TYPE_FEEDBACK = "问题反馈";
	/**
	 * 评论
	 */
	public static String RECORDPLAYPAGE_OPT_TYPE_COMMENT = "评论";
	/**
	 * 关注按钮
	 */
	public static String RECORDPLAYPAGE_OPT_TYPE_FOLLOW = "关注按钮";
	/**
	 * 赞
	 */
	public static String RECORDPLAYPAGE_OPT_TYPE_PRAISE = "赞";
	/**
	 * 他人主页
	 */
	public static String RECORDPLAYPAGE_OPT_TYPE_OTHERPEOPLEPAGE = "他人主页";
	/**
	 * 切换到歌词
	 */
	public static String RECORDPLAYPAGE_OPT_TYPE_SWITCH2ERC = "切换到歌词";
	/**
	 * 拖动音乐
	 */
	public static String RECORDPLAYPAGE_OPT_TYPE_SEEKTO = "拖动音乐";

	/**
	 * 发现页面页面-听说页面的点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onRecordPlayPageOptEvent(Context context, String opt) {
		// Recording playback page clicks, including lyric switching and seeking, under
		// recordplaypage_click_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, RECORDPLAYPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <听说页面点击统计 结束>

	// >>>>>>>>>>>>> <添加朋友页面点击统计>

	/**
	 * 添加朋友页面点击事件
	 */
	public static String ADDFRIENDPAGE_CLICK_EVENT = "addfriendspage_click_event";

	/**
	 * 通讯录
	 */
	public static String ADDFRIENDPAGE_OPT_TYPE_CONTACK = "通讯录";
	/**
	 * 新浪
	 */
	public static String ADDFRIENDPAGE_OPT_TYPE_SINA = "新浪";
	/**
	 * 可能认识的人关注按钮
	 */
	public static String ADDFRIENDPAGE_OPT_TYPE_FOLLOW = "可能认识的人关注按钮";
	/**
	 * 可能认识的人的主页
	 */
	public static String ADDFRIENDPAGE_OPT_TYPE_OTHERPEOPLEPAGE = "可能认识的人的主页";
	/**
	 * 搜索
	 */
	public static String ADDFRIENDPAGE_OPT_TYPE_SEARCH = "搜索";

	/**
	 * 添加朋友页面的点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onAddFriendPageOptEvent(Context context, String opt) {
		// Add-friend page clicks such as contacts, suggested people and search, under
		// addfriendspage_click_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, ADDFRIENDPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <添加朋友页面点击统计 结束>

	// >>>>>>>>>>>>> <我页面点击统计>

	/**
	 * 我的页面点击事件
	 */
	public static String MYKMEPAGE_CLICK_EVENT = "minepage_click_event";

	/**
	 * 头像
	 */
	public static String MYKMEPAGE_OPT_TYPE_PORTRAIT = "头像";
	/**
	 * 录音
	 */
	public static String MYKMEPAGE_OPT_TYPE_RECORD = "录音";
	/**
	 * 勋章
	 */
	public static String MYKMEPAGE_OPT_TYPE_MEDAL = "勋章";
	/**
	 * 参与活动
	 */
	public static String MYKMEPAGE_OPT_TYPE_ACTIVITY = "参与活动";
	/**
	 * 个人资料
	 */
	public static String MYKMEPAGE_OPT_TYPE_DETAIL = "个人资料";
	/**
	 * 赞
	 */
	public static String MYKMEPAGE_OPT_TYPE_PRAISE = "赞";
	/**
	 * 评论
	 */
	public static String MYKMEPAGE_OPT_TYPE_COMMENT = "评论";
	/**
	 * 动态详情
	 */
	public static String MYKMEPAGE_OPT_TYPE_DYNAMIC_DETAIL = "动态详情";
	/**
	 * 更多动态
	 */
	public static String MYKMEPAGE_OPT_TYPE_DYNAMIC_MORE = "更多动态";
	/**
	 * 金币
	 */
	public static String MYKMEPAGE_OPT_TYPE_GOLD_COIN = "金币";
	/**
	 * 经验
	 */
	public static String MYKMEPAGE_OPT_TYPE_EXPERENCE = "经验";

	/**
	 * 我页面的点击事件统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onMyKmePageOptEvent(Context context, String opt) {
		// Own profile page clicks under minepage_click_event, with MYKMEPAGE_OPT_TYPE_* values.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, MYKMEPAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <我页面点击统计 结束>

	// >>>>>>>>>>>>> <底部tab点击统计>

	public static String BOTTOMVIEW_CLICK_EVENT = "bottomtab_click_event";

	/**
	 * K歌
	 */
	public static String BOTTOMVIEW_OPT_TYPE_KGE = "K歌";
	/**
	 * 预订
	 */
	public static String BOTTOMVIEW_OPT_TYPE_COMPANY = "预订";
	/**
	 * 发现
	 */
	public static String BOTTOMVIEW_OPT_TYPE_DISCOVER = "发现";
	/**
	 * 我
	 */
	public static String BOTTOMVIEW_OPT_TYPE_MYKME = "我";

	/**
	 * 底部点击事件统计，同时上报房间当前绑定状态
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onBottomViewOptEvent(Context context, String opt) {
		// Bottom-tab click that also records whether a room is currently bound, read from
		// EvAppState at call time.
		if (!isEnable()) {
			return;
		}
		// Read before the map is built, so the reported state is the one in effect at the moment
		// of the tab click.
		boolean isRoomBinded = EvAppState.getInstance().getStbState().isBindRoom();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		// The tab name itself becomes a second key, so binding state is tracked per tab: tapping
		// K歌 while bound sends {"点击位置": "K歌", "K歌": "已绑定"}.
		map.put(opt, isRoomBinded ? "已绑定" : "未绑定");
		MobclickAgent.onEvent(context, BOTTOMVIEW_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <底部tab点击统计 结束>

	// >>>>>>>>>>>>> <搜索统计>

	/**
	 * 关键词搜索下拉统计
	 */
	public static String SEARCH_KEYWORD_MATCH_EVENT = "search_keyword_match_event";

	/**
	 * 搜索次数
	 */
	public static String OPT_TYPE_CLICK_SEARCH = "搜索次数";
	/**
	 * 点击候选字次数
	 */
	public static String OPT_TYPE_CLICK_CANDIDATE = "点击候选字次数";

	/**
	 * 下拉搜索统计
	 * 
	 * @param opt
	 *            点击位置
	 */
	public static void onSearchKeyworkMatchEvent(Context context, String opt) {
		// Search suggestion dropdown counts (searches versus candidate clicks) under
		// search_keyword_match_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, SEARCH_KEYWORD_MATCH_EVENT, map);
	}

	/**
	 * 搜索结果统计事件id
	 */
	public static String SEARCH_RESULT_EVENT = "search_result_statistics_event";

	/**
	 * 用来正向统计类型的key------------搜索结果总数
	 */
	public static String OPT_TYPE_RESULT_TOTAL = "搜索结果总数";
	/**
	 * 用来正向统计类型的key------------点击歌星次数
	 */
	public static String OPT_TYPE_CLICK_SINGER = "点击歌星次数";
	/**
	 * 用来正向统计类型的key------------点击歌曲次数
	 */
	public static String OPT_TYPE_CLICK_SONG = "点击歌曲次数";

	/**
	 * 搜索结果统计
	 * 
	 * @param context
	 * @param opt
	 *            对应具体的位置
	 */
	public static void onSearchResultEvent(Context context, String opt) {
		// Search result interactions (result total, singer clicks, song clicks) under
		// search_result_statistics_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, SEARCH_RESULT_EVENT, map);
	}

	/**
	 * 更多搜索结果统计事件id
	 */
	public static String SEARCH_MORERESULT_CLICK_EVENT = "search_moreresult_statistics_event";

	/**
	 * 用来正向统计类型的key------------更多歌曲
	 */
	public static String OPT_TYPE_MORE_SONG = "更多歌曲";
	/**
	 * 用来正向统计类型的key------------更多歌手
	 */
	public static String OPT_TYPE_MORE_SINGER = "更多歌手";
	/**
	 * 用来正向统计类型的key------------更多后点击歌星次数
	 */
	public static String OPT_TYPE_LOAD_MORE_AND_CLICK_SINGER = "更多后点击歌星次数";
	/**
	 * 用来正向统计类型的key------------更多后点击歌曲次数
	 */
	public static String OPT_TYPE_LOAD_MORE_AND_CLICK_SONG = "更多后点击歌曲次数";

	/**
	 * 更多搜索结果统计
	 * 
	 * @param context
	 * @param opt
	 *            对应具体的位置
	 */
	public static void onSearchMoreResultClickEvent(Context context, String opt) {
		// Interactions after expanding search results to more songs or singers, under
		// search_moreresult_statistics_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_CLICK_TYPE, opt);
		MobclickAgent.onEvent(context, SEARCH_MORERESULT_CLICK_EVENT, map);
	}

	/**
	 * 歌手详情页面统计事件id
	 */
	public static String SINGER_PAGE_VIEW_EVENT = "singer_page_view_event";

	/**
	 * 页面名称
	 */
	public static String OPT_PAGE_NAME = "页面名称";

	/**
	 * 歌手详情页面统计
	 * 
	 * @param context
	 * @param opt
	 *            页面名称
	 */
	public static void onSingerPageViewEvent(Context context, String opt) {
		// Singer detail page view, with the page name under OPT_PAGE_NAME instead of
		// OPT_CLICK_TYPE.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_PAGE_NAME, opt);
		MobclickAgent.onEvent(context, SINGER_PAGE_VIEW_EVENT, map);
	}

	/**
	 * 点歌页面-搜索点击事件统计
	 */
	public static String DIANGE_PAGE_SEARCH_CLICK_EVENT = "diange_page_search_click_event";

	/**
	 * 点歌页面-搜索点击统计
	 * 
	 * @param context
	 * @param opt
	 *            页面名称
	 */
	public static void onDiangePageSearchClickEvent(Context context, String opt) {
		// Search click from the song-request page, also keyed by OPT_PAGE_NAME so the backend can
		// tell which page started the search.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPT_PAGE_NAME, opt);
		MobclickAgent.onEvent(context, DIANGE_PAGE_SEARCH_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <搜索统计 结束>

	// >>>>>>>>>>>>> <启动广告点击事件>

	/**
	 * 启动广告点击事件
	 */
	public static String APP_START_AD_CLICK_EVENT = "starup_ad_click_event";

	/**
	 * 跳过
	 */
	public static String OPT_TYPE_IGNORE = "跳过";

	/**
	 * 广告点击
	 */
	public static String OPT_TYPE_CLICK = "广告点击";

	/**
	 * 启动广告点击
	 * 
	 * @param context
	 */
	public static void onAppStartAdClickEvent(Context context, String optType) {
		// Startup ad interaction, either skip (OPT_TYPE_IGNORE) or click (OPT_TYPE_CLICK), under
		// OPTTYPE.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, APP_START_AD_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <启动广告点击事件 结束>

	// >>>>>>>>>>>>> <K歌页面-点歌/不评分点击事件>

	/**
	 * K歌页面-点歌/不评分点击事件
	 */
	public static String INTONATION_MODE_CLICK_EVENT = "intonation_mode_click_event";

	/**
	 * 模式
	 */
	public static String INTONATION_MODE = "模式";
	/**
	 * 点歌
	 */
	public static String INTONATION_MODE_GRADED = "点歌";
	/**
	 * 不评分演唱
	 */
	public static String INTONATION_MODE_NORMAL = "不评分演唱";

	/**
	 * 点歌/不评分点击
	 * 
	 * @param context
	 */
	public static void onIntonationModeClickEvent(Context context, String optType) {
		// Records which singing mode was chosen: graded (INTONATION_MODE_GRADED) or ungraded
		// (INTONATION_MODE_NORMAL).
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses its own INTONATION_MODE key instead of OPTTYPE, so the mode appears as a separate
		// field in the backend.
		map.put(INTONATION_MODE, optType);
		MobclickAgent.onEvent(context, INTONATION_MODE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <K歌页面-点歌/不评分点击事件 结束>

	// >>>>>>>>>>>>> <歌星分类页-点击事件>

	/**
	 * 歌星分类页-点击事件
	 */
	public static String SINGER_TYPE_PAGE_CLICK_EVENT = "singer_type_page_click_event";

	/**
	 * 热门歌星
	 */
	public static String SINGER_TYPE_PAGE_HOTSINGER = "热门歌星";
	/**
	 * 歌星分类
	 */
	public static String SINGER_TYPE_PAGE_SINGERTYPE = "歌星分类";

	/**
	 * 歌星分类页点击
	 * 
	 * @param context
	 */
	public static void onSingerTypePageClickEvent(Context context, String optType) {
		// Singer category page clicks, hot singers versus categories, under
		// singer_type_page_click_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, SINGER_TYPE_PAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <歌星分类页-点击事件 结束>

	// >>>>>>>>>>>>> <我页面-点击事件>
	/**
	 * 我页面-点击事件
	 */
	public static String MINE_HOME_PAGE_CLICK_EVENT = "mine_home_page_click_event";
	/**
	 * 个人主页
	 */
	public static String MINE_HOME_PAGE_PERSONAL_HOME = "个人主页";
	/**
	 * 好友
	 */
	public static String MINE_HOME_PAGE_FRIEND = "好友";
	/**
	 * 金币
	 */
	public static String MINE_HOME_PAGE_GOLD_COIN = "金币";
	/**
	 * 勋章
	 */
	public static String MINE_HOME_PAGE_MEDAL = "勋章";
	/**
	 * 好友动态
	 */
	public static String MINE_HOME_PAGE_FRIEND_DYNAMIC = "好友动态";
	/**
	 * 我的录音
	 */
	public static String MINE_HOME_PAGE_MY_RECORD = "我的录音";
	/**
	 * 我的订单
	 */
	public static String MINE_HOME_PAGE_MY_ORDER = "我的订单";
	/**
	 * 我的收藏
	 */
	public static String MINE_HOME_PAGE_MY_COLLECTION = "我的收藏";
	/**
	 * KTV会员卡
	 */
	public static String MINE_HOME_PAGE_MY_ECARD = "KTV会员卡";
	/**
	 * 我的PK
	 */
	public static String MINE_HOME_PAGE_MY_PK = "我的PK";
	/**
	 * 金币商城
	 */
	public static String MINE_HOME_PAGE_MY_KMALL = "金币商城";
	/**
	 * 消息
	 */
	public static String MINE_HOME_PAGE_MESSAGE = "消息";
	/**
	 * 设置
	 */
	public static String MINE_HOME_PAGE_SETTINGS = "设置";
	/**
	 * 盒子
	 */
	public static String MINE_HOME_PAGE_KM_BOX = "盒子";

	/**
	 * 我的MV
	 */
	public static String MINE_HOME_KM_MV = "我的MV";

	/**
	 * 我页面点击事件
	 * 
	 * @param context
	 */
	public static void onMineHomePageClickEvent(Context context, String optType) {
		// Personal page entry clicks; optType takes one of the MINE_HOME_PAGE_* values or
		// MINE_HOME_KM_MV.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, MINE_HOME_PAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <我页面-点击事件 结束>

	// >>>>>>>>>>>>> <好友页-点击事件>
	/**
	 * 好友页-点击事件
	 */
	public static String MYFRIEND_PAGE_CLICK_EVENT = "myfriendpage_click_event";
	/**
	 * 新增好友
	 */
	public static String MYFRIEND_PAGE_NEW_FRIEND = "新增好友";
	/**
	 * 添加好友
	 */
	public static String MYFRIEND_PAGE_ADD_FRIEND = "添加好友";
	/**
	 * 我的好友
	 */
	public static String MYFRIEND_PAGE_MY_FRIEND = "我的好友";

	/**
	 * 好友页点击事件
	 * 
	 * @param context
	 */
	public static void onMyFriendPageClickEvent(Context context, String optType) {
		// Friend page clicks (new, add, my friends) under myfriendpage_click_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, MYFRIEND_PAGE_CLICK_EVENT, map);
	}

	// >>>>>>>>>>>>> <好友页-点击事件 结束>

	// 遥控器更多页面点击事件
	/**
	 * 遥控页面-点击事件
	 */
	public static String CTRL_MORE_PAGE_EVENT = "interaction_more_click_event";
	/**
	 * 页面浏览
	 */
	public static String CTRL_MORE_PAGE_BROWER = "页面浏览";
	/**
	 * 服务呼叫
	 */
	public static String CTRL_MORE_PAGE_SERVICE = "呼叫";
	/**
	 * 灯光
	 */
	public static String CTRL_MORE_PAGE_LIGHT = "灯光";
	/**
	 * 音效
	 */
	public static String CTRL_MORE_PAGE_SOUND = "音效";

	/**
	 * 遥控器更多页面点击事件
	 * 
	 * @param context
	 */
	public static void onCtrlMorePagekEvent(Context context, String optType) {
		// Remote-control more page clicks (browse, service call, light, sound); unlike the other
		// remote-control reports it has no null-context fallback.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, CTRL_MORE_PAGE_EVENT, map);
	}

	// 遥控器更多页面点击事件结束
	// 本地歌曲页面-点击事件
	/**
	 * 本地歌曲页面-点击事件
	 */
	public static String LOCALSONG_PAGE_EVENT = "localsong_page_click_event";
	/**
	 * 搜索本地歌曲
	 */
	public static String LOCALSONG_PAGE_SEARCH = "搜索本地歌曲";
	/**
	 * 导入歌曲
	 */
	public static String LOCALSONG_PAGE_IMPORT = "导入歌曲";
	/**
	 * 点歌
	 */
	public static String LOCALSONG_PAGE_PICKSONG = "点歌";
	/**
	 * 取消生成伴奏
	 */
	public static String LOCALSONG_PAGE_CANCEL_CONVERT = "取消生成伴奏";
	/**
	 * 取消点歌
	 */
	public static String LOCALSONG_PAGE_CANCEL_PICKSONG = "取消点歌";
	/**
	 * 编辑
	 */
	public static String LOCALSONG_PAGE_EDIT = "编辑";
	/**
	 * 帮助
	 */
	public static String LOCALSONG_PAGE_HELP = "帮助";

	/**
	 * 本地歌曲页面-点击事件
	 * 
	 * @param context
	 */
	public static void onLocalSongPageEvent(Context context, String optType) {
		// Local songs page actions, such as search, import, pick and cancel, under
		// localsong_page_click_event.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, LOCALSONG_PAGE_EVENT, map);
	}

	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// 站内信消息统计，统计收到的消息数量和消息弹出次数
	/**
	 * 站内信消息
	 */
	public static String IN_APP_MSG_EVENT = "inapp_message_event";
	/**
	 * 收到消息
	 */
	public static String IN_APP_MSG_RECEIVE = "收到消息";
	/**
	 * 弹出消息
	 */
	public static String IN_APP_MSG_POP_UP = "弹出消息";

	/**
	 * 站内信消息
	 * 
	 * @param context
	 */
	public static void onInAppMsgEvent(Context context, String optType) {
		// In-app message counts: each received message and each shown message is reported
		// separately, by OPTTYPE value, under one event id.
		if (!isEnable()) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(OPTTYPE, optType);
		MobclickAgent.onEvent(context, IN_APP_MSG_EVENT, map);
	}
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// 站内信消息统计事件
}
