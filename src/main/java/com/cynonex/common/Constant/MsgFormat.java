/*
 * Holds the fixed string names used to build and read messages: a few structural names under the
 * msg tag comment, a long run of property keys, and some digit-string codes. Each field is a
 * public static final String set from a literal, so it is a compile-time constant that the Java
 * compiler copies into every class that reads it. After a value changes, those classes must be
 * recompiled or they keep the old text. The class has no methods and no mutable state, so there is
 * no call order to respect. Many differently named constants hold the same string, and
 * String.equals treats them as one key, so a received key cannot show which constant produced it.
 */
package com.cynonex.common.Constant;

/**
 * All members are static fields, so callers read them through the class name, for example
 * MsgFormat.MSG_TAG_BODY, without creating an instance.
 */
public class MsgFormat {
    /* msg tag */
    public static final String MSG_TAG_ROOT = "message";
    /**
     * The root name "message" is also held by MSG_PRO_MESSAGE further down, so a match on that
     * string alone cannot tell the root tag from that property.
     */
    public static final String MSG_TAG_HEAD = "head";
    public static final String MSG_TAG_BODY = "body";
    /**
     * The full names "records" and "record" and the short "rs" and "r" are different strings; a
     * reader that expects one form will not match keys written in the other, so writer and reader
     * must use the same constants.
     */
    public static final String MSG_TAG_RECORDS = "records";
    public static final String MSG_TAG_RECORD = "record";
    public static final String MSG_TAG_RECORD_SIMPLE = "r";
    /**
     * MSG_TAG_CATEGORY and MSG_TAG_RECORDS_SIMPLE both hold "rs"; equals is true between them, and
     * a string switch cannot give them separate cases because duplicate case labels do not
     * compile.
     */
    public static final String MSG_TAG_CATEGORY = "rs";
    public static final String MSG_TAG_RECORDS_SIMPLE = "rs";
    public static final String MSG_TAG_CONDITION = "condition";
    
    /*msg property*/
    public static final String MSG_PRO_MSG_ID = "msgid";
    /**
     * String.equals is case-sensitive, so a key such as "mpId" or "cmdId" would not equal these
     * lowercase values.
     */
    public static final String MSG_PRO_MOBILE_ID = "mpid";
    public static final String MSG_PRO_CMD_ID = "cmdid";
    /**
     * The IP keys in this class are all distinct strings: "toip", "fromip", "roomip", "stbip",
     * "serverip", "ip", "pushserverip", "dbserverip" and the two proxyserver keys. Each one must
     * be read with its own constant.
     */
    public static final String MSG_PRO_DEST_IP = "toip";
    public static final String MSG_PRO_FROM_IP = "fromip";
    /**
     * "statusid" and "statusvalue" share a prefix with "statuscode", "statusmsg" and "status"
     * further down. A startsWith test on "status" would catch all five; equals keeps them apart.
     */
    public static final String MSG_PRO_STB_STATUS_ID = "statusid";
    public static final String MSG_PRO_STB_STATUS_VALUE = "statusvalue";
    public static final String MSG_PRO_PING = "ping";

    /**
     * "resultprotocoldata" contains "protocoldata", so a contains or endsWith check on
     * MSG_PRO_PROTOCOLDATA would also match MSG_PRO_RESULTPROTOCOLDATA; use exact equality.
     */
    public static final String MSG_PRO_RESULTPROTOCOLDATA = "resultprotocoldata";
    public static final String MSG_PRO_RESULT_CODES = "resultcodes";
    public static final String MSG_PRO_PROTOCOLDATA = "protocoldata";
    public static final String MSG_PRO_PACKET_TYPE = "packtype";
    public static final String MSG_PRO_OS_TYPE = "ostype";
    public static final String MSG_PRO_OS_INFO = "os";
    public static final String MSG_PRO_MUSICVOL = "musicvol";
    public static final String MSG_PRO_TONEVOL = "tonevol";
    public static final String MSG_PRO_MICVOL = "micvol";
    public static final String MSG_PRO_MUTE = "mute";
    /**
     * MSG_PRO_SCORE and MSG_PRO_MAX_SCORE_SIMPLE both hold "score", while MSG_PRO_MAX_SCORE is the
     * separate "maxscore".
     */
    public static final String MSG_PRO_SCORE = "score";
    public static final String MSG_PRO_LETTER_INDEX = "letterindex";
    public static final String MSG_PRO_PLAY_NUM = "playnum";
    /**
     * "playnum" begins with "play", so startsWith would match both of these keys, while equals
     * matches exactly one.
     */
    public static final String MSG_PRO_PLAY_NUM_SIMPLE = "play";
    public static final String MSG_PRO_HEAD_IMG_RUL = "headimgurl";
    /**
     * "id" is held by five constants: MSG_PRO_MEMBER_ID, MSG_PRO_ID, MSG_PRO_SONGTYPE_ID,
     * MSG_PRO_SONGID_SIMPLE and MSG_PRO_CATEGORY_ID. All five name one key.
     */
    public static final String MSG_PRO_MEMBER_ID = "id";
    /**
     * "name" is likewise shared by MSG_PRO_MEMBER_NICKNAME, MSG_PRO_MAGIC_NAME, MSG_PRO_NAME,
     * MSG_PRO_RECORD_NAME and MSG_PRO_CATEGORY_NAME. MSG_PRO_USER_NICKNAME ("nickname") and
     * MSG_PRO_NICK ("nick") are different keys.
     */
    public static final String MSG_PRO_MEMBER_NICKNAME = "name";
    /**
     * "version" is held by MSG_PRO_VERSION, MSG_PRO_CUR_VERSION and MSG_PRO_SECRET_VERSION.
     * "appversion", "newversion" and "ver" are other keys.
     */
    public static final String MSG_PRO_VERSION = "version";
    public static final String MSG_PRO_PLAYERID = "playerid";
    public static final String MSG_PRO_PLAYERNICKNAME = "playernickname";
    public static final String MSG_PRO_PKTEXT = "pktext";
    /**
     * Short keys like "pd", "v", "kp", "km" and "i" collide easily, so check the whole class
     * before adding another. "p" is already held by both MSG_PRO_PINGFEN_SIMPLE and MSG_PRO_P.
     */
    public static final String MSG_PRO_PD = "pd";
    public static final String MSG_PRO_V = "v";
    public static final String MSG_PRO_PINGFEN_SIMPLE = "p";
    public static final String MSG_PRO_PINGFEN_FLAG = "kp";
    public static final String MSG_PRO_KM = "km";
    public static final String MSG_PRO_I = "i";
    
    /**
     * Unlike the word keys around them, these values are digit strings; they must be compared as
     * strings with equals, not parsed and compared as numbers.
     */
    public static final String MSG_MOBILE_NETGATE =  "31";
    public static final String MSG_MOBILE_STB =  "32";
    /**
     * MSG_MOBILE_MAINDC and MSG_MOBILE_DATACENTER both hold "30", so a check against either
     * constant accepts the other.
     */
    public static final String MSG_MOBILE_MAINDC =  "30";
    public static final String MSG_MOBILE_DATACENTER =  "30";
    public static final String MSG_PRO_APPVERSION = "appversion";
    public static final String MSG_PRO_CHANNEL_ID = "channelid";
    public static final String MSG_PRO_CUR_VERSION = "version";
    /**
     * MSG_PRO_AD_URL_HEAD begins with the value of MSG_PRO_AD_URL, so a prefix check on "adurl"
     * matches both keys.
     */
    public static final String MSG_PRO_AD_URL = "adurl";
    public static final String MSG_PRO_UNREAD_NUM = "unreadnum";
    public static final String MSG_PRO_AD_URL_HEAD = "adurlhead";
    /**
     * All three ad-info keys begin with "advinfo". A prefix check on just "ad" would also catch
     * MSG_PRO_AD, "adurl" and "adurlhead".
     */
    public static final String MSG_PRO_AD_INFO_URL = "advinfomediaurl";
    public static final String MSG_PRO_AD_INFO_NAME = "advinfoname";
    public static final String MSG_PRO_AD_INFO_CODE = "advinfocode";
    public static final String MSG_PRO_M = "m";
	public static final String MSG_PRO_MID = "mid";
	/**
	 * MSG_PRO_S shares "s" with MSG_PRO_SONGNAME_SIMPLE and MSG_PRO_SONGTYPE_NAME, so these three
	 * constants name one key.
	 */
	public static final String MSG_PRO_S = "s";
    public static final String MSG_PRO_SNAME = "sname";
    public static final String MSG_PRO_SID = "sid";
	public static final String MSG_PRO_ENVPOINT = "envpoint";
    public static final String MSG_PRO_SSID = "ssid";
    public static final String MSG_PRO_P = "p";
    public static final String MSG_PRO_SOUND = "sound";
	/**
	 * These two long keys and MSG_PRO_LATITUDE ("lat") and MSG_PRO_LONGITUDE ("lon") are four
	 * distinct strings. Each value must be sent exactly as written, because equals compares every
	 * character.
	 */
	public static final String MSG_PRO_CUR_LONTITUDE = "lontitude";
	public static final String MSG_PRO_CUR_LATITUDE = "latitude";
	public static final String MSG_PRO_LATITUDE = "lat";
    public static final String MSG_PRO_LONGITUDE = "lon";
	/**
	 * MSG_PRO_APP_TITLE further down also holds "title".
	 */
	public static final String MSG_PRO_TITLE = "title";
	public static final String MSG_PRO_PIC = "pic";
	public static final String MSG_PRO_TIME = "time";
	/**
	 * "url" is held by MSG_PRO_URL, MSG_PRO_NEWEST_URL and MSG_PRO_INAPP_URL.
	 */
	public static final String MSG_PRO_URL = "url";
	public static final String MSG_PRO_CITY_PINYIN = "citypy";
    /**
     * "s" and "g" are one-letter keys; "s" is shared with MSG_PRO_S and MSG_PRO_SONGTYPE_NAME.
     */
    public static final String MSG_PRO_SONGNAME_SIMPLE = "s";
    public static final String MSG_PRO_SINGERNAME_SIMPLE = "g";
	public static final String MSG_PRO_MAX_SCORE_SIMPLE = "score";
	public static final String MSG_PRO_ORI = "ori";
	public static final String MSG_PRO_ST = "st";
    public static final String MSG_PRO_PF_TYPE = "pftype";
    public static final String MSG_PRO_UPLOAD_FILE = "uploadfile";
    /**
     * This value is mixed case, as are "IsGrand", "ProcessDesc" and "binaryPic" further down.
     * equals will not match an all-lowercase spelling of them, but equalsIgnoreCase would.
     */
    public static final String MSG_PRO_INAPP_MSG = "InAppMsg";
    public static final String MSG_PRO_PUSH_SERVER_IP = "pushserverip";
    public static final String MSG_PRO_NEWEST_VERSION = "newversion";
    public static final String MSG_PRO_NEWEST_URL = "url";
    /**
     * "inurl" is also held by MSG_PRO_INURL.
     */
    public static final String MSG_PRO_NEWEST_INSTALL_URL = "inurl";
    public static final String MSG_PRO_NEWEST_INTRODUCE = "versiondesc";
    /**
     * "md5value", "md5", "lrcmd5" and "songmd5" are four separate keys; a check for any one does
     * not cover the others.
     */
    public static final String MSG_PRO_MD5_VALUE = "md5value";
    public static final String MSG_PRO_FILE_SIZE = "filesize";
    public static final String MSG_PRO_FILE_URL = "fileurl";
    public static final String MSG_PRO_MAGIC = "magic";
    public static final String MSG_PRO_MAGIC_NAME = "name";
    /**
     * The values here drop the MAGIC_BROW part of the names. "pid" equals MSG_PRO_PID and "tid"
     * equals MSG_PRO_TID, so these constants are interchangeable with those.
     */
    public static final String MSG_PRO_MAGIC_BROW_PID = "pid";
    public static final String MSG_PRO_MAGIC_BROW_LID = "lid";
    public static final String MSG_PRO_MAGIC_BROW_TID = "tid";
    public static final String MSG_PRO_MAGIC_BROW_GID = "gid";
    public static final String MSG_PRO_MAGIC_BROW_CID = "cid";
    public static final String MSG_PRO_MAGIC_BROW_PNAME = "pname";
    public static final String MSG_PRO_MAGIC_BROW_PREVIEWID = "previewid";
    /**
     * "zipfolder" is also MSG_PRO_ZIPFOLDER; "zipid" is a separate key.
     */
    public static final String MSG_PRO_MAGIC_BROW_ZIPFOLDER = "zipfolder";
    public static final String MSG_PRO_MAGIC_BROW_ZIPID = "zipid";
    public static final String MSG_PRO_MAGIC_BROW_COCODE = "cocode";
    /**
     * "ver" is also MSG_PRO_VER.
     */
    public static final String MSG_PRO_MAGIC_BROW_VER = "ver";
    public static final String MSG_PRO_MAGIC_BROW_COST = "cost";
    public static final String MSG_PRO_MAGIC_BROW_DISCOUNTMSG = "discountmsg";
    public static final String MSG_PRO_MAGIC_BROW_INTRO = "intro";
    public static final String MSG_PRO_MAGIC_BROW_ENABLE = "enable";
    public static final String MSG_PRO_MAGIC_BROW_BUYED = "buyed";
    /**
     * "new" is a separate key from MSG_PRO_IS_NEW ("isnew").
     */
    public static final String MSG_PRO_MAGIC_BROW_NEW = "new";
    public static final String MSG_PRO_MAGIC_BROW_OWNED = "owned";
    public static final String MSG_PRO_MAGIC_BROW_DEFAULT = "isdef";
    public static final String MSG_PRO_MAGIC_BROW_EURLHEAD = "eurlhead";
    public static final String MSG_PRO_FILE_EXIST = "fileexist";
    /**
     * "size" is also MSG_PRO_SIZE. "filesize", "songsize" and "videofilesize" are different keys.
     */
    public static final String MSG_PRO_FILE_SIZE_SIMPLE = "size";
    public static final String MSG_PRO_MAGIC_IS_SUCCESS = "issuccess";
    /**
     * "commend" and "comment" differ in one letter, so a typo in either literal would quietly
     * produce the other key.
     */
    public static final String MSG_PRO_COMMEND = "commend";
    public static final String MSG_PRO_FILE_INFO = "fileinfo";
    public static final String MSG_PRO_ZIPFOLDER = "zipfolder";
    /**
     * "photo" is also MSG_PRO_USER_PHOTO; "customerphoto" is separate.
     */
    public static final String MSG_PRO_PHOTO = "photo";
    public static final String MSG_PRO_PRAISENUM = "praisenum";
    /**
     * "content" is held by MSG_PRO_CONTENT, MSG_PRO_DYNAMIC_CONTENT and MSG_PRO_APP_CONTENT.
     */
    public static final String MSG_PRO_CONTENT = "content";
    /**
     * Many keys end in "urlhead", for example "adurlhead", "songurlhead", "picurlhead",
     * "eurlhead", "awardurlhead", "medalurlhead", "recordurlhead" and "cardurlhead". An endsWith
     * test would lump them all together.
     */
    public static final String MSG_PRO_URL_HEAD = "urlhead";
    public static final String MSG_PRO_MD5 = "md5";
    public static final String MSG_PRO_PRAISE = "praise";
    public static final String MSG_PRO_REPLAY_URL = "replayurl";
    public static final String MSG_PRO_SONGWORD = "songword";
    public static final String MSG_PRO_SONGURLHEAD = "songurlhead";
    public static final String MSG_PRO_SHARENUM = "sharenum";
    public static final String MSG_PRO_RES = "res";
    /**
     * "data" is also MSG_PRO_INAPP_DATA.
     */
    public static final String MSG_PRO_DATA = "data";
    public static final String MSG_PRO_BFID = "bfid";
    public static final String MSG_PRO_BPIC = "bpic";
    public static final String MSG_PRO_BGPICID = "bgpicid";
    public static final String MSG_PRO_BAVATARID = "bavatarid";
    public static final String MSG_PRO_BLESSING = "blessingstring";
    /**
     * "friends" is also MSG_PRO_MEMBER_FRIENDS. "friend", "friendid", "newfriends" and "myfriend"
     * are distinct keys.
     */
    public static final String MSG_PRO_FRIENDS = "friends";
    public static final String MSG_PRO_FID = "fid";
    public static final String MSG_PRO_SAY = "say";
    public static final String MSG_PRO_COMMENT = "comment";

    public static final String MSG_PRO_ROOM_IP = "roomip";
    public static final String MSG_PRO_ROOM_ID = "roomid";
    public static final String MSG_PRO_ROOM_NAME = "roomname";
    /**
     * "roombindingcode" differs from MSG_PRO_BIND_CODE ("bindcode").
     */
    public static final String MSG_PRO_ROOM_BIND_CODE = "roombindingcode";
    public static final String MSG_PRO_SYNC = "sync";
    public static final String MSG_PRO_CTRL = "ctrl";
    public static final String MSG_PRO_UID = "uid";
    public static final String MSG_PRO_D = "d";
    public static final String MSG_PRO_CTRL_LEVEL = "ctrllevel";
    /**
     * "ctrltype" is also MSG_PRO_MEMBER_CARD_CTRL_TYPE. "controltype" and "controlcode" are
     * different keys.
     */
    public static final String MSG_PRO_CTRL_TYPE = "ctrltype";
    public static final String MSG_PRO_LTCTRL = "ltctrl";
    public static final String MSG_PRO_SCH = "sch";
    /**
     * The receive and send counters come in matched pairs (size, num, time). A reader looking for
     * one side will not find the other.
     */
    public static final String MSG_PRO_RECVSIZE = "recvsize";
    public static final String MSG_PRO_SENDSIZE = "sendsize";
    public static final String MSG_PRO_RECVNUM = "recvnum";
    public static final String MSG_PRO_SENDNUM = "sendnum";
    public static final String MSG_PRO_RECVTIME = "recvtime";
    public static final String MSG_PRO_SENDTIME = "sendtime";
    
    public static final String MSG_PRO_WIFI = "wifi";
    public static final String MSG_PRO_SIGNAL = "signal";
    /**
     * "network", "networktype", "nettype" and "net" are four distinct keys.
     */
    public static final String MSG_PRO_NETWORK = "network";
    public static final String MSG_PRO_ID = "id";
    public static final String MSG_PRO_IDS = "ids";
    public static final String MSG_PRO_NAME = "name";
    /**
     * "groupname" is also MSG_PRO_FILE_GROUP_NAME.
     */
    public static final String MSG_PRO_GROUP_ID = "groupid";
    public static final String MSG_PRO_GROUP_NAME = "groupname";
    /**
     * "phoneno" is also MSG_PRO_USER_PHONENO. "phone" (MSG_PRO_PHONE, MSG_PRO_MEMBER_MOBILE_NUM)
     * and "phonenum" are other keys.
     */
    public static final String MSG_PRO_PHONE_NO = "phoneno";
    public static final String MSG_PRO_DISTANCE = "dis";
    public static final String MSG_PRO_NICK = "nick";
    public static final String MSG_PRO_TOKEN = "token";
    /**
     * "granttype" is also MSG_PRO_GRANT_TYPE. "grantcode" and "granttypelst" are separate keys.
     */
    public static final String MSG_PRO_SHARE_GRANT_TYPE = "granttype";
    public static final String MSG_PRO_SHARE_GRANT_OPENID = "openid";
    public static final String MSG_PRO_SHARE_GRANT_TOKEN = "grantoken";
    /**
     * "desc" is also MSG_PRO_DESC; "des" is a different key.
     */
    public static final String MSG_PRO_SHARE_DESC = "desc";
    public static final String MSG_PRO_SHARE_ADDITION = "addition";
    public static final String MSG_PRO_SHARE_CONTENT_DESC = "weibodesc";
    public static final String MSG_PRO_RECORD_NAME = "name";
    /**
     * "type" is held by MSG_PRO_RECORD_TYPE, MSG_PRO_TYPE, MSG_PRO_INAPP_TYPE and
     * MSG_PRO_CATEGORY_TYPE.
     */
    public static final String MSG_PRO_RECORD_TYPE = "type";
    public static final String MSG_PRO_RECORD_VALUE = "value";
    /**
     * "total" is also MSG_PRO_RECORD_TOTALNUM_SIMPLE; "totalnum" is a different key.
     */
    public static final String MSG_PRO_TOTAL = "total";
    public static final String MSG_PRO_PHONE = "phone";
    public static final String MSG_PRO_AMOUNT = "amount";
    public static final String MSG_PRO_CHUNKS = "chunks";
    public static final String MSG_PRO_ADDRESS = "addr";
    /**
     * "loginname", "loginpsw" and "hasloginname" are separate keys.
     */
    public static final String MSG_PRO_USER_NAME = "loginname";
    public static final String MSG_PRO_TIMESTAMP = "timestamp";
    public static final String MSG_PRO_FRIEND_ID = "friendid";
    public static final String MSG_PRO_USR = "usr";
    public static final String MSG_PRO_INFO = "info";
    public static final String MSG_PRO_OPERTYPE = "opertype";
    /**
     * "errorcode" and "errormessage" are distinct from "statuscode" and "statusmsg"; each pair
     * needs its own lookups.
     */
    public static final String MSG_PRO_ERROR_CODE = "errorcode";
    public static final String MSG_PRO_ERRORMESSAGE = "errormessage";
    public static final String MSG_PRO_COUNT = "count";
    public static final String MSG_PRO_CONN_TYPE = "conntype";
    public static final String MSG_PRO_PORT = "port";
    public static final String MSG_PRO_IP = "ip";
    /**
     * "bindcode", "bindtoken", "roombindingcode" and "phonevalidcode" are all distinct keys.
     */
    public static final String MSG_PRO_BIND_CODE = "bindcode";
    public static final String MSG_PRO_BINDTOKEN = "bindtoken";
    public static final String MSG_PRO_SEARCHTYPE = "searchtype";
    public static final String MSG_PRO_SEARCHVALUE = "searchvalue";
    public static final String MSG_PRO_SOURCE = "source";
    public static final String MSG_PRO_CONTACTS_TOKENS = "tokens";
    public static final String MSG_PRO_DATE = "date";
    public static final String MSG_PRO_SIZE = "size";
    public static final String MSG_PRO_COMPANY_CODE = "companycode"; 
    /**
     * "companyid" is also MSG_PRO_COMPANYID. "companyids" begins with it, so startsWith would
     * match both.
     */
    public static final String MSG_PRO_COMPANY_ID = "companyid"; 
    public static final String MSG_PRO_COMPANY_ID_S = "companyids";
    /**
     * The full-song values drop the FULLSONG part of the names, so "origin", "model" and "stage"
     * are short keys worth checking before any reuse.
     */
    public static final String MSG_PRO_FULLSONG_ORIGIN = "origin";
    public static final String MSG_PRO_FULLSONG_CONVERT_TIME = "converttime";
    public static final String MSG_PRO_FULLSONG_UPLOAD_TIME = "uploadtime";
    public static final String MSG_PRO_FULLSONG_TOTAL_SONG = "totalsong";
    /**
     * "haslrccount" and "nolrccount" are separate keys.
     */
    public static final String MSG_PRO_FULLSONG_HAS_LRC_COUNT = "haslrccount";
    public static final String MSG_PRO_FULLSONG_MODEL = "model";
    public static final String MSG_PRO_FULLSONG_SEARCH_TIME = "searchtime";
    public static final String MSG_PRO_FULLSONG_SONG_INFOS = "songinfos";
    public static final String MSG_PRO_FULLSONG_BIT_RATE = "bitrate";
    public static final String MSG_PRO_FULLSONG_SONG_SIZE = "songsize";
    public static final String MSG_PRO_FULLSONG_STAGE = "stage";
    public static final String MSG_PRO_FULLSONG_NO_LRC_COUNT = "nolrccount";
    /**
     * "singername" differs from MSG_PRO_SINGERNAME ("songstername").
     */
    public static final String MSG_PRO_SINGER = "singername";
    /**
     * "validatecode" is also MSG_PRO_VALIDATE_CODE; "validatedatetime" is separate.
     */
    public static final String MSG_PRO_VALID_CODE = "validatecode";
    public static final String MSG_PRO_SHOP = "shop";
    public static final String MSG_PRO_NUM = "num";
    public static final String MSG_PRO_MAX = "max";
    public static final String MSG_PRO_TID = "tid";
    /**
     * "keywords" begins with "keyword", so prefix checks cannot tell these two keys apart; equals
     * can.
     */
    public static final String MSG_PRO_KEYWORDS = "keywords";
    public static final String MSG_PRO_KEYWORD = "keyword";
    public static final String MSG_PRO_FRIEND = "friend";
    /**
     * "favoritesongster" begins with "favoritesong", so only equality keeps these two keys apart.
     */
    public static final String MSG_PRO_USER_FAVORITESONG = "favoritesong";
    public static final String MSG_PRO_USER_FAVORITESONGSTER = "favoritesongster";
    public static final String MSG_PRO_SPEED = "speed";
    public static final String MSG_PRO_CODE = "code";
    public static final String MSG_PRO_NET_TYPE = "nettype";
    public static final String MSG_PRO_PATH = "path";
    public static final String MSG_PRO_USER_NICKNAME = "nickname";
    public static final String MSG_PRO_AREA = "area";
    public static final String MSG_PRO_USER_SEX = "sex";
    public static final String MSG_PRO_USER_QQ = "qq";
    public static final String MSG_PRO_USER_MSN = "msn";
    public static final String MSG_PRO_USER_WORK = "work";
    /**
     * "birthday" begins with "birth", and the two are different keys.
     */
    public static final String MSG_PRO_BIRTH = "birth";
    public static final String MSG_PRO_USER_PHONE_BIND_CODE = "phonevalidcode";
    /**
     * "customerid" is also MSG_PRO_USER_CUSTOMID. "customid" and "tocustomerid" are different
     * keys.
     */
    public static final String MSG_PRO_CUSTOMERID = "customerid";
    /**
     * "customername" is also MSG_PRO_USER_REALNAME.
     */
    public static final String MSG_PRO_CUSTOMER_NAME = "customername";
    public static final String MSG_PRO_VALIDATE_CODE = "validatecode";
    public static final String MSG_PRO_NEWPASSWORD = "newpassword";
    public static final String MSG_PRO_SORTTYPE = "sorttype";
    public static final String MSG_PRO_GRADE = "grade";
    public static final String MSG_PRO_BRIEF = "brief";
    public static final String MSG_PRO_TYPE = "type";
    public static final String MSG_PRO_END = "end";
    /**
     * "typeid" is also MSG_PRO_SONG_TYPE_ID. "songtypeid", "typecode", "typename" and "typeinfo"
     * are separate keys.
     */
    public static final String MSG_PRO_TYPE_ID = "typeid";
    public static final String MSG_PRO_SONGTYPEID = "songtypeid";
    public static final String MSG_PRO_EXPIRE_DATE = "expiredate";
    public static final String MSG_PRO_GRANT_TYPE = "granttype";
    public static final String MSG_PRO_GRANT_CODE = "grantcode";
    public static final String MSG_PRO_USER_ADDR = "address";
    public static final String MSG_PRO_USER_IDCARDNO = "idcardno";
    public static final String MSG_PRO_USER_HAS_LOGIN_NAME = "hasloginname";
    public static final String MSG_PRO_GRANT_TYPE_LIST = "granttypelst";
    /**
     * "booking" begins with "book".
     */
    public static final String MSG_PRO_BOOK = "book";
    public static final String MSG_PRO_BOOKING = "booking";
    public static final String MSG_PRO_VIDEOID = "videoid";
    public static final String MSG_PRO_USER_CUSTOMERPHOTO = "customerphoto";
    public static final String MSG_PRO_SECRET_VERSION = "version";
    public static final String MSG_PRO_SECRET_SESSION = "session";
    public static final String MSG_PRO_USER_CONTACT = "contact";
    public static final String MSG_PRO_NET = "net";
    public static final String MSG_PRO_STBIP = "stbip";
    public static final String MSG_PRO_USER_BIRTHDAY = "birthday";
    public static final String MSG_PRO_USER_EXPVALUE = "expvalue";
    public static final String MSG_PRO_USER_GRADEID = "gradeid";
    public static final String MSG_PRO_IS_NEW = "isnew";
    public static final String MSG_PRO_SUB = "sub";
    public static final String MSG_PRO_SUB_TITLE = "subtitle";
    /**
     * "picurlhead" is held by MSG_PRO_PICURLHEAD, MSG_PRO_MEMBER_PIC_URL_HEAD and
     * MSG_PRO_CATEGORY_PIC_URL_HEAD.
     */
    public static final String MSG_PRO_PICURLHEAD = "picurlhead";
    public static final String MSG_PRO_SPID = "spid";
    public static final String MSG_PRO_DESC = "desc";
    public static final String MSG_PRO_CTRLCODE = "controlcode";
    public static final String MSG_PRO_DBURL = "dburl";
    public static final String MSG_PRO_CITYNAME = "cityname";
    public static final String MSG_PRO_ISUPLOADRECORD = "isuploadrecord";
    public static final String MSG_PRO_RECORDID = "recordid";
    public static final String MSG_PRO_USER_CUSTOMID = "customerid";
    public static final String MSG_PRO_USER_PHOTO = "photo";
    public static final String MSG_PRO_SONG_TYPECODE = "typecode";
    public static final String MSG_PRO_SONG_USR_ID = "songusrid";
    public static final String MSG_PRO_SONG_SCORE = "songscore";
    public static final String MSG_PRO_SONG_PIC_URL_HEAD = "songpicurlhead";
    public static final String MSG_PRO_SONG_HOTRATE = "hotrate";
    public static final String MSG_PRO_ISGRAND_FLAG = "IsGrand";
    public static final String MSG_PRO_IS_EXIST = "isexist";
    /**
     * "picurlbig" begins with "picurl".
     */
    public static final String MSG_PRO_PIC_URL = "picurl";
    public static final String MSG_PRO_PIC_URL_BIG = "picurlbig";
    public static final String MSG_PRO_DES = "des";
    public static final String MSG_PRO_CITY = "city";
    public static final String MSG_PRO_COMMPLAY_URL = "commplayurl";
    public static final String MSG_PRO_TYPE_NAME = "typename";
    public static final String MSG_PRO_INURL = "inurl";
    public static final String MSG_PRO_ALERT = "alert";
    public static final String MSG_PRO_MEDAL = "medal";
    public static final String MSG_PRO_JUMP_URL = "jumpurl";
    public static final String MSG_PRO_DID = "did";
    public static final String MSG_PRO_COMPANYID = "companyid";
    public static final String MSG_PRO_MYSELECT = "myselect";
    /**
     * "selectednum" is also MSG_PRO_PRE_LIST_SELECTEDNUM.
     */
    public static final String MSG_PRO_SELECTEDNUM = "selectednum";
    public static final String MSG_PRO_SELECTEDUNIQUE = "selectedunique";
    public static final String MSG_PRO_PLAYSTATUS = "playstatus";
    public static final String MSG_PRO_ALBUM = "album";
    public static final String MSG_PRO_AWARDPIC = "awardpic";
    public static final String MSG_PRO_UNAWARDPIC = "unawardpic";
    public static final String MSG_PRO_FLOWID = "flowid";
    public static final String MSG_PRO_AWARD_URL_HEAD = "awardurlhead";
    public static final String MSG_PRO_AWARDID = "awardid";
    public static final String MSG_PRO_MAVATAR_URL_HEAD = "mavatarurlhead";
    /**
     * "avatarid", "mavatarid", "lavatarid", "savatarid" and "bavatarid" are five distinct keys.
     */
    public static final String MSG_PRO_AVATARID = "avatarid";
    public static final String MSG_PRO_MAVATARID = "mavatarid";
    public static final String MSG_PRO_LAVATARID = "lavatarid";
    public static final String MSG_PRO_SAVATARID = "savatarid";
    public static final String MSG_PRO_ACCESS_TOKEN = "accesstoken";
    /**
     * "flag" is held by MSG_PRO_FLAG, MSG_PRO_ACTIVED_FLAG and MSG_PRO_SEARCH_ENABLE_FLAG.
     */
    public static final String MSG_PRO_FLAG = "flag";
    public static final String MSG_PRO_STATUS_CODE = "statuscode";
    public static final String MSG_PRO_STATUS_MSG = "statusmsg";
    public static final String MSG_PRO_OFFLINE_DB_SERVER = "dbserverip";
    public static final String MSG_PRO_TYPE_INFO = "typeinfo";
    public static final String MSG_PRO_GAME = "game";
    public static final String MSG_PRO_GAMEID = "gameid";
    public static final String MSG_PRO_GAMETYPE = "gametype";
    public static final String MSG_PRO_GAMENAME = "gamename";
    public static final String MSG_PRO_NETGATE_EXTERN_IP = "proxyserverexternalip";
    public static final String MSG_PRO_NETGATE_INTERN_IP = "proxyserverinternalip";
    public static final String MSG_PRO_SESSION_ID = "sessionid";
    /**
     * "recordsnum" and "recordnum" differ by one letter. "recordnum" is also
     * MSG_PRO_MEMBER_RECORDNUM.
     */
    public static final String MSG_PRO_RECORD_NUM = "recordsnum";
    public static final String MSG_PRO_RECORDNUM = "recordnum";
    public static final String MSG_PRO_DABANG = "dabang";
    public static final String MSG_PRO_DARENBANG = "darenbang";
    public static final String MSG_PRO_DARENBANG_URL = "darenbangurl";
    public static final String MSG_PRO_SHARECODE = "sharecode";
    public static final String MSG_PRO_AVGTIME = "avgtime";
    public static final String MSG_PRO_CURRENTSONGID = "currentsongid";
    public static final String MSG_PRO_CURRENTSONGNAME = "currentsongname";
    public static final String MSG_PRO_NEXTSONGNAME = "nextsongname";
    public static final String MSG_PRO_PKMATCH_URL_HEAD = "pkmatchheaderurl";
    public static final String MSG_PRO_RANK = "rank";
    /**
     * "rank", "currank" and "ranktype" are separate keys.
     */
    public static final String MSG_PRO_CURRANK = "currank";
    public static final String MSG_PRO_MINTIME = "mintime";
    public static final String MSG_PRO_MAXTIME = "maxtime";
    /**
     * "start", "startid" and "startpos" are separate keys.
     */
    public static final String MSG_PRO_START = "start";
    /**
     * The in-app values "text", "type", "url" and "data" are shared with MSG_PRO_TEXT,
     * MSG_PRO_TYPE, MSG_PRO_URL and MSG_PRO_DATA.
     */
    public static final String MSG_PRO_INAPP_TEXT = "text";
    public static final String MSG_PRO_INAPP_TYPE = "type";
    public static final String MSG_PRO_INAPP_URL = "url";
    public static final String MSG_PRO_INAPP_DATA = "data";
    public static final String MSG_PRO_INAPP_HEIGHT = "height";
    public static final String MSG_PRO_INAPP_WIDTH = "width";
    /**
     * The value is "ranktype", not "ranktypeid"; only the value reaches the message.
     */
    public static final String MSG_PRO_RANKTYPEID = "ranktype";
    public static final String MSG_PRO_STARTID = "startid";
    /**
     * "rerecordfileid" contains "recordfileid", the value of MSG_PRO_RECORD_FILEID, so contains or
     * endsWith checks would match both.
     */
    public static final String MSG_PRO_RECORD_MIX_FILEID = "rerecordfileid";
    public static final String MSG_PRO_CHECKFLAG = "checkflag";
    /**
     * "location" is also MSG_PRO_MEMBER_CITY.
     */
    public static final String MSG_PRO_USER_LOCATION = "location";
    public static final String MSG_PRO_INTERVAL = "interval";
    public static final String MSG_PRO_CENTERSENDFLAG = "centersendflag";
    public static final String MSG_PRO_SOUNDPOINT = "soundpoint";   
    public static final String MSG_PRO_USER_EMAIL = "email";
    public static final String MSG_PRO_IMAGE = "image";
    public static final String MSG_PRO_IS_BIND = "isbind";
    public static final String MSG_PRO_BINDING_RESCODE = "bindingrescode";
    public static final String MSG_PRO_BINDING_RES = "bindingres";
    public static final String MSG_PRO_STATUS = "status";
    public static final String MSG_PRO_USER_PWD = "loginpsw";
    public static final String MSG_PRO_PIC_FILE_ID = "picfileid";
    public static final String MSG_PRO_AD = "ad";
    public static final String MSG_PRO_IS_ADD = "isadd";
    public static final String MSG_PRO_FIDI5 = "fidi5";
    public static final String MSG_PRO_NEED_QQ_CONNECT = "needqqconnect";
    public static final String MSG_PRO_USER_ID = "userid";
    public static final String MSG_PRO_IS_DETAILS = "isdetail";
    public static final String MSG_PRO_DAREN_FLAG = "darenflag";
    public static final String MSG_PRO_EVENT = "event";
    public static final String MSG_PRO_EVENT_URL = "eventurl";
    public static final String MSG_PRO_RULE_ID = "ruleid";
    public static final String MSG_PRO_RULE_DETAIL_ID = "ruledetailid";
    public static final String MSG_PRO_UPLOADSONGTYPE = "uploadsongtype";
    public static final String MSG_PRO_PRE_ORDER_FLAG = "ispreorder";
    public static final String MSG_PRO_PRE_LIST_SELECTEDNUM = "selectednum";
    public static final String MSG_PRO_LIST_NAME = "listname";
    public static final String MSG_PRO_CHUNK = "chunk";
    /**
     * The value "msgtype" is what is sent, whatever the constant's name says.
     */
    public static final String MSG_PRO_REPORT_TYPE = "msgtype";
    public static final String MSG_PRO_PROGRESS_DESC = "ProcessDesc";
    public static final String MSG_PRO_DEVICE_TOKEN = "devicetoken";
    public static final String MSG_PRO_DEVICE_TAG = "devicetag";
    public static final String MSG_PRO_TOPICID = "topicid";
    public static final String MSG_PRO_PUSH_MSG_ID = "notificationid";
    public static final String MSG_PRO_PUSH_MSG_TYPE = "notificationtype";
    /**
     * This shares "message" with MSG_TAG_ROOT.
     */
    public static final String MSG_PRO_MESSAGE = "message";
    public static final String MSG_PRO_CONTROLTYPE = "controltype";
    public static final String MSG_PRO_CONTROLVALUE = "controlvalue";
    public static final String MSG_PRO_RESERVEVALUE = "reservevalue";
    public static final String MSG_PRO_ORDER_NUM = "ordernum";
    public static final String MSG_PRO_MY_DYNAMIC = "mydynamic";
    public static final String MSG_PRO_MY_FRIEND = "myfriend";
    public static final String MSG_PRO_T = "t";
    public static final String MSG_PRO_DYNAMIC_CONTENT = "content";
    /**
     * "picid" is also MSG_PRO_DYNAMIC_PIC_ID. "forepicid" and "indpicid" are separate keys.
     */
    public static final String MSG_PRO_PICID = "picid";
    public static final String MSG_PRO_FOREPICID = "forepicid";
    public static final String MSG_PRO_INDPICID = "indpicid";
    
    public static final String MSG_PRO_MDATA = "mdata";
    public static final String MSG_PRO_READ_FLAG = "readflag";
    public static final String MSG_PRO_DYNAMIC_PIC_ID = "picid";
    public static final String MSG_PRO_SINGERS = "singers";
    public static final String MSG_PRO_SINGERID = "songsterid";
    public static final String MSG_PRO_SINGERNAME = "songstername";
    public static final String MSG_PRO_SINGER_PY = "songsterpy";
    public static final String MSG_PRO_SINGERTYPEID = "songstertypeid";
    public static final String MSG_PRO_SHARECODE_ID = "sharecodeid";
    public static final String MSG_PRO_COLLECTION_TYPE_ID = "collectiontypeid";
    public static final String MSG_PRO_COLLECTION_TYPE_NAME = "collectiontypename";
    public static final String MSG_PRO_ORDER_HASH = "orderhash";
    /**
     * "servertype" is also MSG_PRO_SERVER_TYPE.
     */
    public static final String MSG_PRO_DFS_SERVERTYP = "servertype";
    public static final String MSG_PRO_TEXT = "text";
    public static final String MSG_PRO_SONGTYPE_ID = "id";
    public static final String MSG_PRO_SONGTYPE_NAME = "s";
    public static final String MSG_PRO_LANGUAGE = "languagetypeid";
    public static final String MSG_PRO_GRAYSCALETEST = "grayscaletest";
    public static final String MSG_PRO_SONGS = "songs";
    public static final String MSG_PRO_SONGID = "songid";
    public static final String MSG_PRO_SONGID_SIMPLE = "id";
    public static final String MSG_PRO_SONGNAME = "songname";
    public static final String MSG_PRO_SONGPY = "songpy";
    public static final String MSG_PRO_PRICE = "price";
    
    public static final String MSG_PRO_REVIEWNUM = "reviewnum";
    public static final String MSG_PRO_CUSTOMER = "customer";
    public static final String MSG_PRO_ACTIVED_FLAG = "flag";
    /**
     * "recordsharecode", "sharecode" and "sharecodeid" are three distinct keys.
     */
    public static final String MSG_PRO_SUNG_SHARECODE = "recordsharecode";
    public static final String MSG_PRO_SUNG_RECORD_DOWNABLE = "downable";
    public static final String MSG_PRO_TO_CUSTOMER_ID = "tocustomerid";
    public static final String MSG_PRO_TO_TEXT_ID = "totextid";
    public static final String MSG_PRO_TO_CUSTOMER = "tocustomer";
    public static final String MSG_PRO_SUNG_SCORES = "scores";
    
    //跟音准检测相关的协议字段
    public static final String MSG_PRO_INTONATION_SOUND_IDLIST = "soundrecordidlst";
    /**
     * "total" is also MSG_PRO_TOTAL. "return" differs from MSG_PRO_RETURN_NUM ("returnnum").
     */
    public static final String MSG_PRO_RECORD_TOTALNUM_SIMPLE = "total";
    public static final String MSG_PRO_RETURN_NUM_SIMPLE = "return";
    public static final String MSG_PRO_INTONATION_RECORD_NAME = "recordname";
    public static final String MSG_PRO_INTONATION_RECORD_REMARK = "remark";
    public static final String MSG_PRO_INTONATION_RECORD_FILE = "recordfile";
    public static final String MSG_PRO_INTONATION_RECORD_TIME = "recordtime";
    /**
     * "soundrecordidlst" begins with "soundrecordid", so prefix checks match both keys.
     */
    public static final String MSG_PRO_INTONATION_RECORD_ID = "soundrecordid";
    public static final String MSG_PRO_INTONATION_RECORD_SCORE = "recordscore";
    public static final String MSG_PRO_INTONATION_FILE_URL = "soundaccuracyfile";
    public static final String MSG_PRO_INTONATION_FEATURE_FILE = "featuresfile";
    /**
     * "soundaccuracyfile", "soundaccuracyfeaturesfile" and "featuresfile" are separate keys that
     * share parts of their text.
     */
    public static final String MSG_PRO_INTONATION_FLAG_FILE_URL = "soundaccuracyfeaturesfile";
    public static final String MSG_PRO_INTONATION_PIC_URL = "typepicturefile";
    public static final String MSG_PRO_INTONATION_TYPE_NAME = "soundaccuracytypename";
    public static final String MSG_PRO_INTONATION_TYPE_ID = "soundaccuracytypeid";
    public static final String MSG_PRO_INTONATION_UPLOAD_TIME = "uploaddatetime";
    public static final String MSG_PRO_INTONATION_AUDIOFEATURES_FILE = "audiofeaturesfile";
    /**
     * The underscore and final letter belong to each value and must be kept as written.
     */
    public static final String MSG_PRO_INTONATION_AUDIOFILE_Y = "audiofile_y";
    public static final String MSG_PRO_INTONATION_AUDIOFILE_B = "audiofile_b";
    public static final String MSG_PRO_INTONATION_ALBUMURL = "albumurl";
    /**
     * "customid" is a different key from "customerid".
     */
    public static final String MSG_PRO_INTONATION_CUSTOMID = "customid";
    public static final String MSG_PRO_INTONATION_RECORD_GROUP = "recordgroup";
    public static final String MSG_PRO_INTONATION_RECORD_FEATURE_GROUP = "recordfeaturesgroup";
    public static final String MSG_PRO_INTONATION_RECORD_FEATURE_FILE = "recordfeaturesfile";
    public static final String MSG_PRO_INTONATION_MIX_RECORD_FILE = "mixrecordfile";
    public static final String MSG_PRO_INTONATION_MIX_FLAG = "mixflag";
    public static final String MSG_PRO_INTONATION_KME_REPLAY_URL = "kmreplayurl";
    /**
     * The constant's name and its value are spelled differently; only the value "isoverrite"
     * reaches the message.
     */
    public static final String MSG_PRO_INTONATION_ISOVERRIDE = "isoverrite";
    public static final String MSG_PRO_INTONATION_SCORE_PIC_URL = "scorepicurl";
    
    public static final String MSG_PRO_OAUTH_CONSUMER_KEY = "oauthconsumerkey";
    public static final String MSG_PRO_USER_PHONENO = "phoneno";
    public static final String MSG_PRO_USER_REGIONCODE = "regioncode";
    
    public static final String MSG_PRO_MEMBER_MOBILE_NUM = "phone";
    public static final String MSG_PRO_MEMBER_GENDER = "gender";
    public static final String MSG_PRO_MEMBER_IS_MY_FRIEND = "ismyfriend";
    public static final String MSG_PRO_MEMBER_FANS = "fans";
    public static final String MSG_PRO_MEMBER_ACTIVITIES = "activities";
    public static final String MSG_PRO_MEMBER_EVENTS = "events";
    public static final String MSG_PRO_MEMBER_FRIENDS = "friends";
    /**
     * "isfriend" and "ismyfriend" are different keys.
     */
    public static final String MSG_PRO_MEMBER_IS_FRIEND = "isfriend";
    public static final String MSG_PRO_MEMBER_CITY = "location";
    public static final String MSG_PRO_MEMBER_PIC_URL_HEAD = "picurlhead";
    
    public static final String MSG_PRO_MEMBER_HEAD_PIC = "headpic";
    public static final String MSG_PRO_MEMBER_BINARY_PIC = "binaryPic";
    public static final String MSG_PRO_MEMBER_BADGES = "badges";
    public static final String MSG_PRO_MEMBER_PRIVATES = "private";
    public static final String MSG_PRO_MEMBER_TASKS = "tasks";
    public static final String MSG_PRO_MEMBER_POINTS = "points";
    
    public static final String MSG_PRO_MEMBER_CARD_NO = "cardno";
    public static final String MSG_PRO_MEMBER_CARD_CHECK_CODE = "checkcode";
    public static final String MSG_PRO_MEMBER_CARD_ID = "cardid";
    public static final String MSG_PRO_MEMBER_CARD_URL_HEAD = "cardurlhead";
    public static final String MSG_PRO_MEMBER_CARD_NAME = "cardname";
    /**
     * "ctrltype" is also MSG_PRO_CTRL_TYPE.
     */
    public static final String MSG_PRO_MEMBER_CARD_CTRL_TYPE = "ctrltype";
    public static final String MSG_PRO_MEMBER_RECORDNUM = "recordnum";
    public static final String MSG_PRO_MEMBER_FRIEND_NUM = "friendnum";
    /**
     * "experience", "exp" and "expvalue" are three distinct keys.
     */
    public static final String MSG_PRO_MEMBER_EXPERIENCE = "experience";
    public static final String MSG_PRO_MEMBER_EXP = "exp";
    
    public static final String MSG_PRO_MAIN_ID = "mainid";
    public static final String MSG_PRO_SUB_TYPE = "subtype";
    
    public static final String MSG_PRO_NEW_FRIENDS = "newfriends";

    public static final String MSG_PRO_RESET_PHONENUMER = "phonenum";
    
    /*fulldb*/
    public static final String MSG_PRO_SUPPORTFULLSONGDB = "supportfullsongdb";
    /**
     * "lrcmd5" and "songmd5" are distinct from "md5" and "md5value".
     */
    public static final String MSG_PRO_FULL_LRC_MD5 = "lrcmd5";
    public static final String MSG_PRO_FULL_SONG_MD5 = "songmd5";
    public static final String MSG_PRO_FULL_DB_MP3 = "fulldbmp3";

    public static final String MSG_PRO_SERVER_TYPE = "servertype";
    public static final String MSG_PRO_SERVER_ADDRESS = "serveraddress";
    public static final String MSG_PRO_SERVER_IP = "serverip";
    public static final String MSG_PRO_SERVER_PORT = "serverport";
    public static final String MSG_PRO_SERVER_PATH_INDEX = "pathindex";
    
    /*class*/
    public static final String MSG_PRO_CATEGORY_ID = "id";
    /**
     * "name" is one of the five shared "name" constants, and "num" is also MSG_PRO_NUM.
     */
    public static final String MSG_PRO_CATEGORY_NAME = "name";
    public static final String MSG_PRO_CATEGORY_NUM = "num";
    public static final String MSG_PRO_CATEGORY_LAST_UPDATE_TIME = "lastupdatetime";
    public static final String MSG_PRO_CATEGORY_TYPE = "type";
    public static final String MSG_PRO_CATEGORY_PIC_URL_HEAD = "picurlhead";
    
    // pk match
    public static final String MSG_PRO_MATCH_ID = "matchid";
    /**
     * "mp3full" differs from "fulldbmp3" and "mp3maxsize".
     */
    public static final String MSG_PRO_MP3_FULL = "mp3full";
    public static final String MSG_PRO_SONG_TYPE_ID = "typeid";

    /**
     * "msgid" is also MSG_PRO_MSG_ID.
     */
    public static final String MSG_MOBILE_STB_MSG_ID = "msgid";
    public static final String MSG_PRO_ACTIVITY = "activity";
    public static final String MSG_PRO_APP_CONTENT = "content";
    public static final String MSG_PRO_APP_ID = "appid";
    public static final String MSG_PRO_APP_KEY = "appkey";
    public static final String MSG_PRO_APP_NAME = "appname";
    public static final String MSG_PRO_APP_PIC_URL = "apppicurl";
    public static final String MSG_PRO_APP_SNAPSHOT_URL = "appsnapshoturl";
    public static final String MSG_PRO_APP_TITLE = "title";
    public static final String MSG_PRO_APP_TYPE = "apptype";
    public static final String MSG_PRO_APP_URL = "appurl";
    public static final String MSG_PRO_ARRIVE = "arrive";
    public static final String MSG_PRO_CARDS = "cards";
    public static final String MSG_PRO_CITY_ID = "cityid";
    /**
     * "collectiontypeid" is also MSG_PRO_COLLECTION_TYPE_ID.
     */
    public static final String MSG_PRO_COLLECTIONTYPE = "collectiontypeid";
    public static final String MSG_PRO_COMPANY_FOLLOWED = "follow";
    public static final String MSG_PRO_COMPANY_LOGO = "companylogoid";
    public static final String MSG_PRO_COMPANY_NAME = "companyname";
    public static final String MSG_PRO_COMPANY_PHONE = "companyphone";
    public static final String MSG_PRO_COMPANY_PWD = "companypsw";
    public static final String MSG_PRO_CONSUME = "consume";
    public static final String MSG_PRO_COUNTRY = "country";
    public static final String MSG_PRO_CUSTOMER_NEWPWD = "customernewpsw";
    public static final String MSG_PRO_CUSTOMER_OLDPWD = "customeroldpsw";
    public static final String MSG_PRO_DEALGROUPID = "dealgroupid";
    public static final String MSG_PRO_DESTINE_NUM = "destinenum";
    public static final String MSG_PRO_DETAIL_URL = "detailurl";
    public static final String MSG_PRO_DISCLAIMER = "disclaimer";
    public static final String MSG_PRO_EMOJI = "emoji";
    public static final String MSG_PRO_ESTABLISH = "establish";
    public static final String MSG_PRO_FEEDBACK = "feedback";
    /**
     * The value is the short "msg", separate from "feedback".
     */
    public static final String MSG_PRO_FEEDBACK_CONTENT = "msg";
    public static final String MSG_PRO_FILE_GROUP_NAME = "groupname";
    public static final String MSG_PRO_FILE_ID = "fileid";
    public static final String MSG_PRO_FILE_REMOTE_NAME = "remotefilename";
    public static final String MSG_PRO_FRIEND_ICON = "friendicon";
    public static final String MSG_PRO_LOCALITY = "locality";
    public static final String MSG_PRO_LOGO_ID = "logoid";
    public static final String MSG_PRO_MAX_SCORE = "maxscore";
    public static final String MSG_PRO_MEDALID = "medalid";
    public static final String MSG_PRO_MEDAL_URL_HEAD = "medalurlhead";
    public static final String MSG_PRO_MEMCARD = "membercard";
    public static final String MSG_PRO_MFID = "mfid";
    public static final String MSG_PRO_MP3MAXSIZE = "mp3maxsize";
    public static final String MSG_PRO_N = "n";
    public static final String MSG_PRO_NETWORK_TYPE = "networktype";
    /**
     * "orderid", "ordertime", "ordernum" and "orderhash" are four distinct keys.
     */
    public static final String MSG_PRO_ORDER_ID = "orderid";
    public static final String MSG_PRO_ORDER_TIME = "ordertime";
    public static final String MSG_PRO_PICTYPE = "pictype";
    public static final String MSG_PRO_PID = "pid";
    public static final String MSG_PRO_POINT = "point";
    public static final String MSG_PRO_PROCESS = "process";
    public static final String MSG_PRO_PROVINCE = "province";
    public static final String MSG_PRO_QUANTITY = "quantity";
    public static final String MSG_PRO_RECORDLIST = "recordlist";
    public static final String MSG_PRO_RECORD_FEATURE_FILEID = "recordftrfileid";
    public static final String MSG_PRO_RECORD_FILEID = "recordfileid";
    public static final String MSG_PRO_RECORD_RUL = "recordurl";
    /**
     * The value "datatype" is what is sent for this search type.
     */
    public static final String MSG_PRO_RECORD_SEARCH_TYPE = "datatype";
    public static final String MSG_PRO_RECORD_STARTPOS = "startpos";
    public static final String MSG_PRO_RECORD_TOTALNUM = "totalnum";
    public static final String MSG_PRO_RECORD_URL_HEAD = "recordurlhead";
    public static final String MSG_PRO_REMIND = "remind";
    public static final String MSG_PRO_REQUEST_NUM = "requestnum";
    /**
     * "startpos" is also MSG_PRO_RECORD_STARTPOS.
     */
    public static final String MSG_PRO_REQUEST_STARTPOS = "startpos";
    public static final String MSG_PRO_RETURN_NUM = "returnnum";
    public static final String MSG_PRO_ROOM_MEMBER_DYNAMIC_TYPE = "dynamictype";
    public static final String MSG_PRO_ROOM_MEMBER_PIC_HEIGHT = "picheight";
    public static final String MSG_PRO_ROOM_MEMBER_PIC_WIDTH = "picwidth";
    public static final String MSG_PRO_RULE = "rule";
    public static final String MSG_PRO_SEARCH_ENABLE_FLAG = "flag";
    public static final String MSG_PRO_SEARCH_KEY = "searchkey";
    public static final String MSG_PRO_SERVICEPOINT = "servicepoint";
    public static final String MSG_PRO_SMSCODE = "smscode";
    public static final String MSG_PRO_SUBLOCALITY = "sublocality";
    public static final String MSG_PRO_SUNGNUM = "sungnum";
    public static final String MSG_PRO_THUMB = "thumb";
    public static final String MSG_PRO_USER_INTEGRAL = "integral";
    public static final String MSG_PRO_USER_MEMO = "memo";
    /**
     * "customername" is also MSG_PRO_CUSTOMER_NAME.
     */
    public static final String MSG_PRO_USER_REALNAME = "customername";
    public static final String MSG_PRO_VALID_TIME = "validatedatetime";
    /**
     * "ver" is also MSG_PRO_MAGIC_BROW_VER.
     */
    public static final String MSG_PRO_VER = "ver";
    /**
     * The four "video" keys are distinct from MSG_PRO_VIDEOID ("videoid").
     */
    public static final String MSG_PRO_VIDEO_DURATION = "videoduration";
    public static final String MSG_PRO_VIDEO_FILESIZE = "videofilesize";
    public static final String MSG_PRO_VIDEO_NAME = "videoname";
    public static final String MSG_PRO_VIDEO_URL = "videourl";
}
