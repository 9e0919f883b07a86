/*
 * Holds network constants for packets, timeouts, resend counts, ports and error texts. It also
 * keeps two static mode flags, internal network and test environment, which initNetModel sets.
 * These flags choose the HTTP access URL and answer the DC-mode queries. Until initNetModel is
 * called, they default to internal and non-test.
 */
package com.cynonex.common.net;

/***
 * 系统网络相关的常量定义
 * 
 */
public class EvNetworkConst {

	// [网络错误相关]

	/** 网络错误 */
	public static final int NET_ERROR_CODE = -1;

	/** 网络错误提示语 */
	public static final String NET_ERROR_MSG = "哎呀，网络不给力!";

	/** 无网络错误提示语 */
	public static final String NET_DISCONNECT_ERROR_MSG = "无法连接，请检查您的网络!";

	/** 报文格式非法 */
	public static final String PACKET_FORMAT_ERROR_MSG = "抱歉！服务器开小差啦";

	// 验证码路由值
	public static final int ERRORNO_VAILD_CODE = -99;

	// 消息包重新发送的最大次数,计算方式:实际发送次数 = 1 + DEFAULT_RESEND_TIMES
	public static final int DEFAULT_RESEND_TIMES = 1;

	// 绑定相关接口消息最大重发次数
	// 计算方式:实际发送次数 = 1 + ROOM_BIND_RESEND_TIMES
	public static final int ROOM_BIND_RESEND_TIMES = 2;

	// 在发送包的时候，网络没有连接时是否仍发送
	public static final boolean SEND_NET_PACKET_IF_NOT_CONNECT = false;

	// 超时设置，和与底层封装有关，不可随意变化
	public static final int TIMEOUT_TAKEPACKAGE = 4;// 取包相关的超时,单位:秒
	/**
	 * EvNetworkChecker's own timer and D000 forced timeout use the same 8-second span.
	 */
	public static final int TIMEOUT_CONNECT = 8;// 连接超时(socket所有连接动作加起来的总时间)，保留大余量
	public static final int TIMEOUT_RECV = 8;// 收包超时(socket收包时，socket绑定的超时时间),保留大余量
	public static final int TIMEOUT_TCP_CONNECT = 3;// connect操作的各个步骤里，本层面控制的超时单位（连接里的connect）

	// 总超时
	public static final int FORCE_TIMEOUT = 8; // 最大超时,单位:秒

	// 连续超时包数达到此值时，断开链接并强制重连
	public static final int SEND_PACKETS_TIME_OUT_COUNT_ACTIVE_CLOSE_SOCKET = 4;

	// 包头所占字节数
	public static final int PACKET_HEAD_LEN = 8;

	// 连接失败尝试重连的次数
	public static final int RETRY_TIMES_IF_CONNECT_FAILED = 2;

	// [报文最大长度相关]
	// 报文包体的最大长度
	public static final int MAX_PACKET_BODY_LEN = 6 * 1024;

	// 报文最大长度
	public static final int MAX_PACKET_LEN = MAX_PACKET_BODY_LEN + PACKET_HEAD_LEN;

	// [包头常量相关]
	public static final String PACKET_HEAD_FLAG = "KM";
	/**
	 * Matches the two-character length of the "KM" flag.
	 */
	public static final int PACKET_HEAD_FLAG_WIDE = 2;

	public static final byte PACKET_HEAD_VERSION = 0x01;
	public static final int PACKET_HEAD_VERSION_WIDE = 1;

	public static final byte PACKET_HEAD_RESERVE = 0x01;
	public static final int PACKET_HEAD_OTHER_WIDE = 1;

	/**
	 * Two spaces, matching PACKET_HEAD_EXMSG_WIDE.
	 */
	public static final String PACKET_HEAD_EXMSG = "  ";
	public static final int PACKET_HEAD_EXMSG_WIDE = 2;

	// 包体的宽度
	public static final int PACKET_HEAD_PACKLEN_WIDE = 4;

	// ---------------------------------网络地址-------------------------------

	// DC主地址
	public static final String TCP_MAIN_DC_URL = "appaccess.ktvservice.example";

	// TCP主端口
	public static final int TCP_PORT_MAIN_DC = 9389;

	// TCP DC端口
	public static final int TCP_PORT_DC = 9390;

	// TCP GW端口
	public static final int TCP_PORT_GW = 9391;

	// TCP STB端口
	public static final int TCP_PORT_STB = 9392;

	// 最大的session值
	public static final int MAX_SESSION_VALUE = 0x1000;

	/**
	 * Only getHttpAccessUrl reads these three, choosing one from the two mode flags.
	 */
	private static final String HTTP_ACCESS_URL_EXT = "http://mobile.ktvservice.example:8100";
	private static final String HTTP_ACCESS_URL_INT = "http://203.0.113.72:9101";
	private static final String HTTP_ACCESS_URL_INT_TEST = "http://203.0.113.176:8100";

	// 是否前台接口使用JSON格式
	public static boolean DC_PACKET_USE_JSON_FORMAT = true;

	// 是否DC通信使用HTTP方式
	public static boolean DC_PACKET_SEND_BY_HTTP = true;

	/**
	 * Mutable defaults; initNetModel always overwrites both flags together.
	 */
	private static boolean mIsInternalModel = true; // 是否使用内部网络
	private static boolean mIsTestModel = false; // 判断是否是测试环境

	public static void initNetModel(boolean isInternal, boolean isTest) {
		mIsInternalModel = isInternal;
		mIsTestModel = isTest;
	}

	/**
	 * 根据网络环境判断HTTP验证接口地址
	 * 
	 * @return
	 */
	public static String getHttpAccessUrl() {
		// initNetModel(true, true) gives the internal test URL and (true, false) the internal URL;
		// with (false, anything) the external URL is returned, because the test flag is only read
		// in internal mode.
		if (mIsInternalModel) {
			if (mIsTestModel) {
				return HTTP_ACCESS_URL_INT_TEST;
			} else {
				return HTTP_ACCESS_URL_INT;
			}
		} else {
			return HTTP_ACCESS_URL_EXT;
		}
	}

	/**
	 * 判断DC是否是内网环境
	 * 
	 * @return
	 */
	public static boolean isDCInternalModel() {
		return mIsInternalModel;
	}

	/**
	 * 判断DC是否是内网测试环境
	 * 
	 * @return
	 */
	public static boolean isDCInternalTestModel() {
		// Together with isDCInternalDevelopModel, this splits internal mode into test and
		// development; isDCInternalModel is true for both.
		return mIsInternalModel && mIsTestModel;
	}

	/**
	 * 判断DC是否是内网开发环境
	 * 
	 * @return
	 */
	public static boolean isDCInternalDevelopModel() {
		return mIsInternalModel && !mIsTestModel;
	}

	/**
	 * 获取默认网络错误提示
	 * 
	 * @return
	 */
	public static String getDefaultNetErrorMsg() {
		// The disconnect text is chosen only when NetState reports NETWORK_NOT_CONNECT; every
		// other network type gets the generic text.
		if (NetState.getInstance().getNetworkType() == NetState.NETWORK_NOT_CONNECT) {
			return NET_DISCONNECT_ERROR_MSG;
		}
		return NET_ERROR_MSG;
	}

	/**
	 * 消息发送的服务器类型
	 * 
	 */
	public enum DestType {

		DEST_MAIN, // 主系统
		/**
		 * DEST_DC is the type EvDataProxy checks before reading get_integral from a reply.
		 */
		DEST_DC, // 数据中心
		DEST_GW, // 手机网关
		DEST_STB, // 点歌机
		DEST_MAX;
	}
}
