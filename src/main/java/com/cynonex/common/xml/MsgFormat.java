/*
 * Holds the string names used to build and read message documents: a root element, head and body,
 * record list tags, and a long set of field keys grouped by feature such as company, user, song,
 * scoring, file and order data. Several constants share one string, so one key in a message can
 * stand for different fields depending on where it appears. As static final String constants they
 * are inlined into each class that uses them at compile time, so changing a value needs every user
 * recompiled and changes what both sides of the exchange produce and expect.
 */
package com.cynonex.common.xml;

public class MsgFormat {

	// 消息目标
	public static final String MSG_MOBILE_DATACENTER = "30";
	/**
	 * The datacenter and main datacenter targets share "30", so a receiver cannot tell them apart
	 * by this value alone; netgate and set-top box take "31" and "32".
	 */
	public static final String MSG_MOBILE_MAINDC = "30";
	public static final String MSG_MOBILE_NETGATE = "31";
	public static final String MSG_MOBILE_STB = "32";
	/**
	 * Unlike the numeric target codes beside it, this holds a key name, "msgid".
	 */
	public static final String MSG_MOBILE_STB_MSG_ID = "msgid";

	// 消息根元素
	public static final String MSG_TAG_ROOT = "message";
		
	// 消息头
	public static final String MSG_TAG_HEAD = "head";
	
	// 消息体
	public static final String MSG_TAG_BODY = "body";
	public static final String MSG_TAG_RECORDS = "records";
	/**
	 * MSG_TAG_CATEGORY and MSG_TAG_RECORDS_SIMPLE are both "rs", so a category list tag and a
	 * short-form record list tag are the same text.
	 */
	public static final String MSG_TAG_CATEGORY = "rs";
	public static final String MSG_TAG_RECORD = "record";
	/**
	 * The short forms pair "rs" with "r" as compact versions of "records" and "record"; a reader
	 * has to know which form the sender used, since the two sets of tags do not match.
	 */
	public static final String MSG_TAG_RECORDS_SIMPLE = "rs";
	public static final String MSG_TAG_RECORD_SIMPLE = "r";
	public static final String MSG_TAG_CONDITION = "condition";
	
	/**
	 * The full and short return-count keys differ, "returnnum" against "return", so a reader
	 * looking for one will not find the other.
	 */
	public static final String MSG_PRO_RETURN_NUM = "returnnum";	
	public static final String MSG_PRO_RETURN_NUM_SIMPLE = "return";	
	
	/**
	 * Start position and requested count together describe one page of records;
	 * MSG_PRO_RECORD_STARTPOS further down carries the same "startpos" value.
	 */
	public static final String MSG_PRO_REQUEST_STARTPOS = "startpos";		
	public static final String MSG_PRO_REQUEST_NUM = "requestnum";	
	
	// 收藏动作
	public static final String MSG_PRO_COLLECTIONTYPE = "collectiontypeid";
	/**
	 * Same "collectiontypeid" value as MSG_PRO_COLLECTIONTYPE above, so either constant yields the
	 * same key.
	 */
	public static final String MSG_PRO_COLLECTION_TYPE_ID = "collectiontypeid";
	public static final String MSG_PRO_COLLECTION_TYPE_NAME = "collectiontypename";
	
	// 商家编号
	public static final String MSG_PRO_COMPANY_CODE = "companycode";
	
	// 客户端类型 来自PUB
	public static final String MSG_PRO_OS_TYPE = "ostype";
	
	// 进度描述
	public static final String MSG_PRO_PROGRESS_DESC = "ProcessDesc";


	// 公司详细信息
	public static final String MSG_PRO_COMPANY_LOGO = "companylogoid";
	public static final String MSG_PRO_COMPANY_NAME = "companyname";
	public static final String MSG_PRO_COMPANY_PHONE = "companyphone";
	/**
	 * The company password key is "companypsw", separate from the user login password key
	 * "loginpsw" further down.
	 */
	public static final String MSG_PRO_COMPANY_PWD = "companypsw";
	
	public static final String MSG_PRO_COMPANY_ID = "companyid";
	/**
	 * Same "companyid" value as MSG_PRO_COMPANY_ID; either name may be used. The plural
	 * "companyids" key below is a different key.
	 */
	public static final String MSG_PRO_COMPANYID = "companyid";
	
	// 版本信息
	public static final String MSG_PRO_CUR_VERSION = "version";
	/**
	 * Same "version" value as MSG_PRO_CUR_VERSION, so current version and generic version read
	 * from one key.
	 */
	public static final String MSG_PRO_VERSION = "version";
	public static final String MSG_PRO_NEWEST_VERSION = "newversion";
	/**
	 * The update address key is "url", the same value as MSG_PRO_URL further down.
	 */
	public static final String MSG_PRO_NEWEST_URL = "url";
	public static final String MSG_PRO_NEWEST_INTRODUCE = "versiondesc";
	
	// 通用属性
	public static final String MSG_PRO_ID = "id";
	/**
	 * The generic keys "id", "name", "type" and "num" are reused by the category, record, song and
	 * song type constants below, so the same key appears in many record kinds.
	 */
	public static final String MSG_PRO_NAME = "name";
	public static final String MSG_PRO_TYPE = "type";
	public static final String MSG_PRO_NUM = "num";
	
	// 会话ID
	public static final String MSG_PRO_SESSION_ID = "sessionid";
	
	// 公司ID
	public static final String MSG_PRO_COMPANY_ID_S = "companyids";
	
	// 开始，结束
	public static final String MSG_PRO_START = "start";
	public static final String MSG_PRO_END = "end";
	
	// 状态
	public static final String MSG_PRO_STATUS_CODE = "statuscode";
	/**
	 * "message" is also the root element name MSG_TAG_ROOT, so a lookup by name alone can match
	 * either the root or this field.
	 */
	public static final String MSG_PRO_MESSAGE = "message";
	/**
	 * "content" is also the value of MSG_PRO_APP_CONTENT.
	 */
	public static final String MSG_PRO_CONTENT = "content";
	public static final String MSG_PRO_ERROR_CODE = "errorcode";
	public static final String MSG_PRO_ERRORMESSAGE = "errormessage";
	
	// 设备token
	public static final String MSG_PRO_DEVICE_TOKEN = "devicetoken";
	
	// 推送消息ID
	public static final String MSG_PRO_PUSH_MSG_ID = "notificationid";
	public static final String MSG_PRO_PUSH_MSG_TYPE = "notificationtype";
	public static final String MSG_PRO_PUSH_SERVER_IP = "pushserverip";
	public static final String MSG_PRO_OFFLINE_DB_SERVER = "dbserverip";
	public static final String MSG_PRO_DBURL = "dburl";
	
	// 网关地址
	public static final String MSG_PRO_NETGATE_EXTERN_IP = "proxyserverexternalip";
	public static final String MSG_PRO_NETGATE_INTERN_IP = "proxyserverinternalip";
	
	public static final String MSG_PRO_SHOP = "shop";
	public static final String MSG_PRO_AD = "ad";
	public static final String MSG_PRO_MEMCARD = "membercard";
	public static final String MSG_PRO_BOOK = "book";
	public static final String MSG_PRO_BOOKING = "booking";
	
	// 会员卡
	public static final String MSG_PRO_MEMBER_CARD_URL_HEAD = "cardurlhead";
	public static final String MSG_PRO_APP_NAME = "appname";
	public static final String MSG_PRO_CUSTOMER = "customer";
	/**
	 * "customerid" is also the value of MSG_PRO_USER_CUSTOMID, so both constants name one key.
	 */
	public static final String MSG_PRO_CUSTOMERID = "customerid";
	/**
	 * "customername" is also MSG_PRO_USER_REALNAME, so the customer name and the user real name
	 * share one key.
	 */
	public static final String MSG_PRO_CUSTOMER_NAME = "customername";
	public static final String MSG_PRO_MEMBER_CARD_NO = "cardno";
	public static final String MSG_PRO_MEMBER_CARD_ID = "cardid";
	public static final String MSG_PRO_MEMBER_CARD_NAME = "cardname";
	public static final String MSG_PRO_MEMBER_CARD_CTRL_TYPE = "ctrltype";
	public static final String MSG_PRO_MEMBER_CARD_CHECK_CODE = "checkcode";
	public static final String MSG_PRO_ROOM_BIND_CODE = "roombindingcode";
	public static final String MSG_PRO_USER_NICKNAME = "nickname";
	
	// 预订
	public static final String MSG_PRO_PRE_ORDER_FLAG = "ispreorder";
	public static final String MSG_PRO_DESTINE_NUM = "destinenum";
	
	// 排名
	public static final String MSG_PRO_RANK = "rank";

	
	// 广告更新
	public static final String MSG_PRO_PACKET_TYPE = "packtype";
	public static final String MSG_PRO_MD5 = "md5value";
	public static final String MSG_PRO_TYPE_ID = "typeid";
	public static final String MSG_PRO_TYPE_INFO = "typeinfo";
	
	// 公共分类
	public static final String MSG_PRO_TITLE = "title";
	public static final String MSG_PRO_SUB_TITLE = "subtitle";
	public static final String MSG_PRO_AD_URL = "adurl";	

	// 普通分类广告
	public static final String MSG_PRO_AD_INFO_CODE = "advinfocode";
	public static final String MSG_PRO_AD_INFO_NAME = "advinfoname";
	public static final String MSG_PRO_AD_INFO_URL = "advinfomediaurl";	
	public static final String MSG_PRO_USER_MEMO = "memo";
	
	public static final String MSG_PRO_TIMESTAMP = "timestamp";
	
	
	// 公司详细信息
	public static final String MSG_PRO_COUNTRY = "country";
	public static final String MSG_PRO_PROVINCE = "province";
	public static final String MSG_PRO_CITY = "city";
	public static final String MSG_PRO_LOCALITY = "locality";
	public static final String MSG_PRO_SUBLOCALITY = "sublocality";
	/**
	 * Longitude and latitude use the short keys "lon" and "lat" rather than the full words.
	 */
	public static final String MSG_PRO_LONGITUDE = "lon";
	public static final String MSG_PRO_LATITUDE = "lat";
	
	
	// 标志ID
	public static final String MSG_PRO_LOGO_ID = "logoid";

	// 应用信息
	public static final String MSG_PRO_APP_URL = "appurl";
	public static final String MSG_PRO_APP_ID = "appid";
	public static final String MSG_PRO_APP_TYPE = "apptype";
	public static final String MSG_PRO_APP_SNAPSHOT_URL = "appsnapshoturl";
	public static final String MSG_PRO_APP_PIC_URL = "apppicurl";
	public static final String MSG_PRO_APP_CONTENT = "content";
	
	// 公共分类
	public static final String MSG_PRO_CATEGORY_ID = "id";	
	/**
	 * Category keys reuse the generic "id", "name", "type" and "num" values, so a category record
	 * uses the same keys as a generic record apart from the two extra keys that follow.
	 */
	public static final String MSG_PRO_CATEGORY_NAME = "name";	
	public static final String MSG_PRO_CATEGORY_TYPE = "type";	
	public static final String MSG_PRO_CATEGORY_NUM = "num";	
	/**
	 * "picurlhead" is also the value of MSG_PRO_PICURLHEAD further down.
	 */
	public static final String MSG_PRO_CATEGORY_PIC_URL_HEAD = "picurlhead";	
	public static final String MSG_PRO_CATEGORY_LAST_UPDATE_TIME = "lastupdatetime";	
	
	
	// 注册
	public static final String MSG_PRO_USER_NAME = "loginname";
	/**
	 * Login keys are "loginname" and "loginpsw", not "username" or "password".
	 */
	public static final String MSG_PRO_USER_PWD = "loginpsw";
	
	// 注册
	public static final String MSG_PRO_USER_CUSTOMID = "customerid";
	
	// 查询用户信息
	public static final String MSG_PRO_USER_BIRTHDAY = "birthday";
	public static final String MSG_PRO_USER_REGIONCODE = "regioncode";
	/**
	 * Same "customername" key as MSG_PRO_CUSTOMER_NAME above.
	 */
	public static final String MSG_PRO_USER_REALNAME = "customername";
	public static final String MSG_PRO_USER_IDCARDNO = "idcardno";
	public static final String MSG_PRO_USER_PHONENO = "phoneno";
	/**
	 * "phone" is a separate key from "phoneno" on the line above; the two are not interchangeable.
	 */
	public static final String MSG_PRO_PHONE = "phone";
	public static final String MSG_PRO_USER_SEX = "sex";
	public static final String MSG_PRO_USER_GRADEID = "gradeid";
	public static final String MSG_PRO_USER_INTEGRAL = "integral";
	public static final String MSG_PRO_USER_QQ = "qq";
	public static final String MSG_PRO_USER_WORK = "work";
	public static final String MSG_PRO_USER_EMAIL = "email";
	public static final String MSG_PRO_USER_CUSTOMERPHOTO = "customerphoto";
	public static final String MSG_PRO_USER_FAVORITESONG = "favoritesong";
	public static final String MSG_PRO_USER_FAVORITESONGSTER = "favoritesongster";
	public static final String MSG_PRO_USER_MSN = "msn";
	public static final String MSG_PRO_USER_ADDR = "address";
	public static final String MSG_PRO_USER_LOCATION = "location";
	public static final String MSG_PRO_USER_PHONE_BIND_CODE = "phonevalidcode";
	public static final String MSG_PRO_USER_EXPVALUE = "expvalue";
	
	// 用户头像
	public static final String MSG_PRO_AVATARID = "avatarid";
	public static final String MSG_PRO_BAVATARID = "bavatarid";
	public static final String MSG_PRO_MAVATARID = "mavatarid";
	
	
	
	// 修改密码
	public static final String MSG_PRO_CUSTOMER_OLDPWD = "customeroldpsw";
	public static final String MSG_PRO_CUSTOMER_NEWPWD = "customernewpsw";
	
	// replay
	public static final String MSG_PRO_REPLAY_URL = "replayurl";
	
	
	public static final String MSG_PRO_SHARE_CONTENT_DESC = "weibodesc";
	/**
	 * "desc" is also MSG_PRO_DESC, while the share content description uses the separate key
	 * "weibodesc".
	 */
	public static final String MSG_PRO_SHARE_DESC = "desc";
	public static final String MSG_PRO_SHARE_ADDITION = "addition";
	
	// 歌曲类型ID
	public static final String MSG_PRO_SONGTYPEID = "songtypeid";
	/**
	 * The intonation constants carry "soundaccuracy" key text, so searching for the word in the
	 * constant name will not find the value used in messages.
	 */
	public static final String MSG_PRO_INTONATION_TYPE_ID = "soundaccuracytypeid";
	public static final String MSG_PRO_INTONATION_TYPE_NAME = "soundaccuracytypename";
	public static final String MSG_PRO_INTONATION_PIC_URL = "typepicturefile";
	
	public static final String MSG_PRO_INTONATION_RECORD_GROUP = "recordgroup";
	
	public static final String MSG_PRO_INTONATION_ALBUMURL = "albumurl";
	public static final String MSG_PRO_INTONATION_MIX_FLAG = "mixflag";
	
	public static final String MSG_PRO_INTONATION_RECORD_ID = "soundrecordid";
	
	
	
	// 上报歌曲评分
	public static final String MSG_PRO_MAX_SCORE = "maxscore";
	/**
	 * "score" is also MSG_PRO_MAX_SCORE_SIMPLE, so the short max score key and the plain score key
	 * are the same text, while the full max score key is "maxscore".
	 */
	public static final String MSG_PRO_SCORE = "score";
	
	public static final String MSG_PRO_KM = "km";
	public static final String MSG_PRO_CHUNK = "chunk";
	/**
	 * "chunk" and "chunks" differ only by the final letter and are separate keys.
	 */
	public static final String MSG_PRO_CHUNKS = "chunks";
	
	// 查询记录
	public static final String MSG_PRO_ADDRESS = "addr";
	/**
	 * "addr" is a different key from "address" used by MSG_PRO_USER_ADDR.
	 */
	public static final String MSG_PRO_POINT = "point";
	public static final String MSG_PRO_BRIEF = "brief";
	public static final String MSG_PRO_INFO = "info";
	public static final String MSG_PRO_DISCLAIMER = "disclaimer";
	public static final String MSG_PRO_REMIND = "remind";
	public static final String MSG_PRO_BPIC = "bpic";
	/**
	 * "size" is also MSG_PRO_FILE_SIZE_SIMPLE, the short form of "filesize".
	 */
	public static final String MSG_PRO_SIZE = "size";
	public static final String MSG_PRO_DETAIL_URL = "detailurl";
	public static final String MSG_PRO_COMMPLAY_URL = "commplayurl";	
	
	public static final String MSG_PRO_GRADE = "grade";
	public static final String MSG_PRO_PRICE = "price";
	public static final String MSG_PRO_CONTROLTYPE = "controltype";
	public static final String MSG_PRO_CONTROLVALUE = "controlvalue";
	public static final String MSG_PRO_SERVICEPOINT = "servicepoint";
	public static final String MSG_PRO_SOUNDPOINT = "soundpoint";
	public static final String MSG_PRO_CONN_TYPE = "conntype";
	/**
	 * The key text is "evnpoint"; senders and readers must match this exact value, not the
	 * spelling of the constant name.
	 */
	public static final String MSG_PRO_ENVPOINT = "evnpoint";
	public static final String MSG_PRO_ROOM_NAME = "roomname";
	public static final String MSG_PRO_PF_TYPE = "pftype";
	/**
	 * "servertype" is also the value of MSG_PRO_DFS_SERVERTYP.
	 */
	public static final String MSG_PRO_SERVER_TYPE = "servertype";
	
	public static final String MSG_PRO_STBIP = "stbip";
	public static final String MSG_PRO_STB_STATUS_ID = "statusid";
	public static final String MSG_PRO_STB_STATUS_VALUE = "statusvalue";
	
	public static final String MSG_PRO_PLAY_NUM = "playnum";
	
	// 搜索条件
	public static final String MSG_PRO_TYPE_NAME = "typename";
	public static final String MSG_PRO_TIME = "time";
	
	// 用户点歌点播信息
	public static final String MSG_PRO_ARRIVE = "arrive";
	public static final String MSG_PRO_ESTABLISH = "establish";
	public static final String MSG_PRO_ORDER_ID = "orderid";
	public static final String MSG_PRO_STATUS = "status";
	
	// 路径
	public static final String MSG_PRO_PATH = "path";
	
	// 服务地址
	public static final String MSG_PRO_PORT = "port";
	public static final String MSG_PRO_IP = "ip";
	/**
	 * "flag" is also MSG_PRO_SEARCH_ENABLE_FLAG, so the activation flag and the search enable flag
	 * share one key.
	 */
	public static final String MSG_PRO_ACTIVED_FLAG = "flag";
	
	//注册码
	public static final String MSG_PRO_CTRL = "ctrl";
	public static final String MSG_PRO_VALID_CODE = "validatecode";
	/**
	 * Same "validatecode" value as MSG_PRO_VALID_CODE.
	 */
	public static final String MSG_PRO_VALIDATE_CODE = "validatecode";
	/**
	 * "controlcode" is a different key from "ctrl" two lines up.
	 */
	public static final String MSG_PRO_CTRLCODE = "controlcode";
	
	
	// 歌曲点歌
	public static final String MSG_PRO_SONGID = "songid";
	/**
	 * The full song name key is "songname"; its short form further down is "s".
	 */
	public static final String MSG_PRO_SONGNAME = "songname";
	public static final String MSG_PRO_SUNG_RECORD_DOWNABLE = "downable";
	/**
	 * The singer name key is "songstername", its short form is "g", and MSG_PRO_SINGER uses yet
	 * another key, "singername".
	 */
	public static final String MSG_PRO_SINGERNAME = "songstername";
	
	public static final String MSG_PRO_CONSUME = "consume";
	
	public static final String MSG_PRO_VALID_TIME = "validatedatetime";
	public static final String MSG_PRO_PLAYERID = "playerid";
	public static final String MSG_PRO_PLAYERNICKNAME = "playernickname";
	
	// 资源下载
	public static final String MSG_PRO_LANGUAGE = "languagetypeid";
	public static final String MSG_PRO_EMOJI = "emoji";
	public static final String MSG_PRO_BLESSING = "blessingstring";
	
	/**
	 * Same "url" value as MSG_PRO_NEWEST_URL.
	 */
	public static final String MSG_PRO_URL = "url";
	
	// 搜索
	public static final String MSG_PRO_SEARCHTYPE = "searchtype";
	public static final String MSG_PRO_SEARCHVALUE = "searchvalue";
	/**
	 * Same "flag" value as MSG_PRO_ACTIVED_FLAG.
	 */
	public static final String MSG_PRO_SEARCH_ENABLE_FLAG = "flag";
	public static final String MSG_PRO_SEARCH_KEY = "searchkey"; 
	public static final String MSG_PRO_KEYWORDS = "keywords";
	public static final String MSG_PRO_IS_DETAILS = "isdetail";
	
	
	// 消息请求
	public static final String MSG_PRO_CMD_ID = "cmdid";
	public static final String MSG_PRO_SONG_TYPECODE = "typecode";
	/**
	 * "typeid" is also the value of MSG_PRO_TYPE_ID, while the song type code key is "typecode".
	 */
	public static final String MSG_PRO_SONG_TYPE_ID = "typeid";
	
	/**
	 * The record keys reuse the generic "id", "name" and "type" values and add "value".
	 */
	public static final String MSG_PRO_RECORD_ID = "id";
	public static final String MSG_PRO_RECORD_NAME = "name";
	public static final String MSG_PRO_RECORD_VALUE = "value";
	public static final String MSG_PRO_RECORD_TYPE = "type";
	
	// 歌手类型ID
	public static final String MSG_PRO_SINGERTYPEID = "songstertypeid";
	
	// 歌手名
	public static final String MSG_PRO_SINGERNAME_SIMPLE = "g";
		
	// 歌曲
	public static final String MSG_PRO_SONGID_SIMPLE = "id";
	/**
	 * "s" is also MSG_PRO_SONGTYPE_NAME, so a short song name and a song type name share one key.
	 */
	public static final String MSG_PRO_SONGNAME_SIMPLE = "s";
	public static final String MSG_PRO_SONGPY = "songpy";
	/**
	 * "singername" is separate from "songstername" used by MSG_PRO_SINGERNAME.
	 */
	public static final String MSG_PRO_SINGER = "singername";
	public static final String MSG_PRO_SONGURLHEAD = "songurlhead";
	
	// 规则
	public static final String MSG_PRO_RULE = "rule";
	public static final String MSG_PRO_RULE_ID = "ruleid";
	/**
	 * Same "startpos" value as MSG_PRO_REQUEST_STARTPOS.
	 */
	public static final String MSG_PRO_RECORD_STARTPOS = "startpos";

	// 歌手信息
	public static final String MSG_PRO_SINGERID = "songsterid";
	public static final String MSG_PRO_URL_HEAD = "urlhead";

	// 点歌
	public static final String MSG_PRO_DABANG = "dabang";
	
	public static final String MSG_PRO_RECORD_TOTALNUM = "totalnum";
	/**
	 * "total" is the short form of "totalnum"; "recordsnum" below is a third, separate count key.
	 */
	public static final String MSG_PRO_RECORD_TOTALNUM_SIMPLE = "total";
	
	public static final String MSG_PRO_RECORD_NUM = "recordsnum";
	
	// 歌词
	public static final String MSG_PRO_SONGWORD = "songword";
	
	// 打榜规则
	public static final String MSG_PRO_RULE_DETAIL_ID = "ruledetailid";
	/**
	 * Same "desc" value as MSG_PRO_SHARE_DESC.
	 */
	public static final String MSG_PRO_DESC = "desc";
	public static final String MSG_PRO_SUB_TYPE = "subtype";
	
	// 照片
	public static final String MSG_PRO_USER_PHOTO = "photo";
	/**
	 * Same "photo" value as MSG_PRO_USER_PHOTO.
	 */
	public static final String MSG_PRO_PHOTO = "photo";
	
	/**
	 * "granttype" is also MSG_PRO_SHARE_GRANT_TYPE.
	 */
	public static final String MSG_PRO_GRANT_TYPE = "granttype";
	public static final String MSG_PRO_GRANT_CODE = "grantcode";



	// 游戏
	public static final String MSG_PRO_GAME = "game";
	public static final String MSG_PRO_GAMEID = "gameid";
	
	// 消息体元素_点歌或点播
	public static final String MSG_PRO_OPERTYPE = "opertype";
	public static final String MSG_PRO_SORTTYPE = "sorttype";
	
	/**
	 * "title" is also MSG_PRO_TITLE.
	 */
	public static final String MSG_PRO_APP_TITLE = "title";
	
	// 微博分享
	public static final String MSG_PRO_SHARECODE = "sharecode";
	public static final String MSG_PRO_SHARECODE_ID = "sharecodeid";
	// 文件相关元素
	public static final String MSG_PRO_FILE_REMOTE_NAME = "remotefilename";// 文件
	public static final String MSG_PRO_FILE_ID = "fileid";// 文件
	public static final String MSG_PRO_FILE_SIZE = "filesize";// 文件尺寸
	/**
	 * Same "size" value as MSG_PRO_SIZE.
	 */
	public static final String MSG_PRO_FILE_SIZE_SIMPLE = "size";
	public static final String MSG_PRO_UPLOAD_FILE = "uploadfile";

	public static final String MSG_PRO_FILE_GROUP_NAME = "groupname";// 文件所在的组

	// 服务器元素
	public static final String MSG_PRO_SERVER_PATH_INDEX = "pathindex";// 服务器路径索引
	public static final String MSG_PRO_SERVER_IP = "serverip";
	public static final String MSG_PRO_SERVER_PORT = "serverport";
	// 服务
	public static final String MSG_PRO_DFS_SERVERTYP = "servertype";
	
	// 点歌相关
	public static final String MSG_PRO_RECORD_SEARCH_TYPE = "datatype";
	// 简写
	public static final String MSG_PRO_MAX_SCORE_SIMPLE = "score";
	/**
	 * Short forms "score" and "play" stand for "maxscore" and "playnum".
	 */
	public static final String MSG_PRO_PLAY_NUM_SIMPLE = "play";
	
	public static final String MSG_PRO_INTONATION_RECORD_FILE = "recordfile";
	public static final String MSG_PRO_INTONATION_MIX_RECORD_FILE = "mixrecordfile";
	
	// 评分
	public static final String MSG_PRO_PINGFEN_FLAG = "kp";
	/**
	 * Scoring uses two short keys, "kp" and "p", which differ from each other and from the longer
	 * score keys.
	 */
	public static final String MSG_PRO_PINGFEN_SIMPLE = "p";
	
	// 排行类型
	public static final String MSG_PRO_RANKTYPEID = "ranktype";
	// 消息任务相关
	public static final String MSG_PRO_FROM_IP = "fromip";
	public static final String MSG_PRO_DEST_IP = "toip";
	
	
	public static final String MSG_PRO_PRE_LIST_SELECTEDNUM = "selectednum";
	// 收藏
	public static final String MSG_PRO_LIST_NAME = "listname";
	public static final String MSG_PRO_PICURLHEAD = "picurlhead";
	/**
	 * The song type id and name use the short keys "id" and "s", shared with the short song keys
	 * above.
	 */
	public static final String MSG_PRO_SONGTYPE_ID = "id";
	// 歌曲类型名
	public static final String MSG_PRO_SONGTYPE_NAME = "s";
	
	
	/**
	 * 评分相关
	 */
	// 录音名
	public static final String MSG_PRO_INTONATION_RECORD_NAME = "recordname";
	
	public static final String MSG_PRO_INTONATION_FEATURE_FILE = "featuresfile";// 特征文件ID
	public static final String MSG_PRO_INTONATION_AUDIOFEATURES_FILE = "audiofeaturesfile";// 音频特征文件ID

	public static final String MSG_PRO_INTONATION_AUDIOFILE_B = "audiofile_b";
	public static final String MSG_PRO_INTONATION_AUDIOFILE_Y = "audiofile_y";
	
	public static final String MSG_PRO_INTONATION_RECORD_SCORE = "recordscore";// 分数
	// 上传时间
	public static final String MSG_PRO_INTONATION_UPLOAD_TIME = "uploaddatetime";
	
	


	// 音准特征录音组
	public static final String MSG_PRO_INTONATION_RECORD_FEATURE_GROUP = "recordfeaturesgroup";// 记录特征值的整条录音文件

	// 音准特征单次录音
	public static final String MSG_PRO_INTONATION_RECORD_FEATURE_FILE = "recordfeaturesfile";// 特征值的整条录音文件

	public static final String MSG_PRO_INTONATION_RECORD_TIME = "recordtime";// 录音时间
	
	// 录音文件
	public static final String MSG_PRO_INTONATION_FILE_URL = "soundaccuracyfile";// 录音文件路径
	public static final String MSG_PRO_INTONATION_FLAG_FILE_URL = "soundaccuracyfeaturesfile";// 提取的录音特征值文件的路径
	public static final String MSG_PRO_INTONATION_KME_REPLAY_URL = "kmreplayurl"; // 教唱的kme包路径
	/**
	 * The key text is "isoverrite"; it must be matched exactly.
	 */
	public static final String MSG_PRO_INTONATION_ISOVERRIDE = "isoverrite"; // 是否覆盖

	public static final String MSG_PRO_INTONATION_RECORD_REMARK = "remark";
	
	// 评分图片
	public static final String MSG_PRO_INTONATION_SCORE_PIC_URL = "scorepicurl";
	// 录音ID列表
	public static final String MSG_PRO_INTONATION_SOUND_IDLIST = "soundrecordidlst";
	
	
	/**
	 * "customid" is a different key from "customerid" used elsewhere.
	 */
	public static final String MSG_PRO_INTONATION_CUSTOMID = "customid";
	
	public static final String MSG_PRO_SONG_HOTRATE = "hotrate";
	
	public static final String MSG_PRO_PIC_URL = "picurl";
	
	/**
	 * 公共字段
	 */
	public static final String MSG_PRO_PIC_FILE_ID = "picfileid";


	public static final String MSG_PRO_SHARE_GRANT_TYPE = "granttype";
	public static final String MSG_PRO_SHARE_GRANT_OPENID = "openid";
	/**
	 * The key text is "grantoken"; it must be matched exactly.
	 */
	public static final String MSG_PRO_SHARE_GRANT_TOKEN = "grantoken";
	public static final String MSG_PRO_ORDER_HASH = "orderhash";
	public static final String MSG_PRO_ORDER_TIME = "ordertime";
	// 订单
	public static final String MSG_PRO_ORDER_NUM = "ordernum";
	public static final String MSG_PRO_GAMENAME = "gamename";
	public static final String MSG_PRO_GAMETYPE = "gametype";
	public static final String MSG_PRO_SERVER_ADDRESS = "serveraddress";
	public static final String MSG_PRO_ROOM_ID = "roomid";
	public static final String MSG_PRO_CITY_PINYIN = "citypy";
	public static final String MSG_PRO_CITY_ID = "cityid";

	// 达人榜
	public static final String MSG_PRO_DARENBANG = "darenbang";
	public static final String MSG_PRO_DAREN_FLAG = "darenflag";

	// 领取平台扣量码
	public static final String MSG_PRO_GRANT_TYPE_LIST = "granttypelst";
	/**
	 * Mixed case "IsGrand", like "ProcessDesc" above, differs from most other keys, which are
	 * lower case; the exact case has to be kept.
	 */
	public static final String MSG_PRO_ISGRAND_FLAG = "IsGrand";

	// 分享信息
	public static final String MSG_PRO_SUNG_SCORES = "scores";
	// 分享url
	public static final String MSG_PRO_SUNG_SHARECODE = "recordsharecode";

	// 录音文件ID
	public static final String MSG_PRO_RECORD_MIX_FILEID = "rerecordfileid";
	public static final String MSG_PRO_RECORD_FILEID = "recordfileid";
	/**
	 * "rerecordfileid", "recordfileid" and "recordftrfileid" are three separate file id keys.
	 */
	public static final String MSG_PRO_RECORD_FEATURE_FILEID = "recordftrfileid";

}
