/*
 * Defines short string codes in matched pairs, grouped by a leading letter (E, D, B, MG, P) or by
 * the all-digit 1000x form. A name ending in _R holds a value with an even last character, and its
 * partner ending in _FB holds the next odd value. Code that has one half of a pair can therefore
 * find the other by value. The three static getters are the only logic: each reads one private
 * flag and returns one of two _R codes. Declaration order does not follow numeric order, so search
 * for a code by its value rather than by its position.
 */
package com.cynonex.common.net.Msg;

/**
 * Every public field is a static final String set from a literal, which makes it a compile-time
 * constant under Java rules. Classes that read these fields take the literal into their own
 * compiled form. If a value changes, every class that uses it must be rebuilt, or it will keep
 * sending or matching the old code.
 */
public class MsgID {
    
    /**
     * Private and not final, so only code inside this class can flip it. While it is false, the
     * three getters below return the full codes; when it is true, they return the SIMPLE variants.
     * The choice is read on every call, so nothing is cached.
     */
    private static boolean isForSimple = false;

    /**
     * Chooses between two request codes on each call. With isForSimple false it returns
     * MSG_DC_SEARCH_SONG_R, "D300"; with it true it returns MSG_DC_SEARCH_SONG_SIMPLE_R, "D544".
     * The matching replies also differ ("D301" versus "D545"), and this class has no getter for
     * that side.
     */
    public static String getDcSearchSongR() {
        return isForSimple ? MSG_DC_SEARCH_SONG_SIMPLE_R : MSG_DC_SEARCH_SONG_R;
    }

    /**
     * Chooses between two request codes in the same way as the getter above. With the flag false
     * the result is "D320", from MSG_DC_RANK_SONG_R; with it true the result is "D546", from
     * MSG_DC_RANK_SONG_SIMPLE_R. The replies paired with these are "D321" and "D547".
     */
    public static String getDcRankSongR() {
        return isForSimple ? MSG_DC_RANK_SONG_SIMPLE_R : MSG_DC_RANK_SONG_R;
    }

    /**
     * Chooses between "D502" (flag false) and "D548" (flag true). The names keep the INOTATION
     * spelling in both constants, so a search for the getter's own spelling will not find the
     * fields it returns.
     */
    public static String getDcIntonationListR() {
        return isForSimple ? MSG_DC_INOTATION_LIST_SIMPLE_R : MSG_DC_INOTATION_LIST_R;
    }

    
    /**
     * E000 and E001 follow the pairing rule used throughout the class: the _R value ends in an
     * even digit and its _FB partner is the next number up. A new pair added anywhere below should
     * keep that shape, so that code matching replies by value still works.
     */
    public static final String MSG_STB_MOBILE_REQUEST_CMD_ID = "E000";
    public static final String MSG_STB_REPLY_TO_MOBILE_CMD_ID = "E001";

    /* 上传热点图片 */
    public static final String MSG_STB_UPLOAD_PATH_R= "10000";
    /**
     * The 1000x family is the only group written as five digits with no letter prefix; every other
     * code in this class is four characters long. Its two pairs run 10000/10001 and 10002/10003.
     */
    public static final String MSG_STB_UPLOAD_PATH_FB = "10001";
    public static final String MSG_STB_FILE_UPLOADED_R                      = "10002"; // 文件上传的失败情况
    /**
     * The reply half of the second 1000x pair. No constant in this class uses 10004 or higher, so
     * the next free pair in this family would start at 10004.
     */
    public static final String MSG_STB_FILE_UPLOADED_FB                     = "10003";
    
    // 点歌消息ID
    public static final String MSG_STB_ORDERED_R                  = "E402"; // 移动设备向盒子发送点歌请求
    /**
     * The reply partner of E402, one above it. E402 is the lowest value in the E4xx run that
     * starts here, even though E400 and E401 are declared further down.
     */
    public static final String MSG_STB_ORDERED_FB                    = "E403"; // 移动设备向盒子发送点歌请求

    /**
     * E404/E405 continue the E4xx run directly after E402/E403, with no skipped values between
     * them.
     */
    public static final String MSG_STB_STATUS_R                  = "E404"; // 移动设备向盒子获取状态信息
    public static final String MSG_STB_STATUS_FB                   = "E405"; // 移动设备向盒子获取状态信息

    public static final String MSG_STB_NETGATE_IP_R                  = "E406"; // 移动设备从网关获取外网网关IP
    public static final String MSG_STB_NETGATE_IP_FB                   = "E407"; // 移动设备从网关获取外网网关IP

    public static final String MSG_STB_BLESSINGS_R                  = "E408"; // 移动设备向盒子获取祝福语
    public static final String MSG_STB_BLESSINGS_FB                   = "E409"; // 移动设备向盒子获取祝福语


    // 获取已唱过的歌曲信息（包括已上传的歌曲）
    public static final String MSG_STB_SUNG_R                  = "E412";
    /**
     * No constant in this class uses E410 or E411, so this pair follows E408/E409 with a gap of
     * one pair.
     */
    public static final String MSG_STB_SUNG_FB                   = "E413";


    public static final String MSG_STB_RECORD_DETAIL_R                  = "E414"; // 请求作品信息
    public static final String MSG_STB_RECORD_DETAIL_FB                   = "E415";


    // 网站控制
    public static final String MSG_STB_CTRL_UPLOAD_PATH_R                  = "E416";
    /**
     * E416/E417 follow E414/E415 with no gap. Together with the next pair they form a run from
     * E416 to E419.
     */
    public static final String MSG_STB_CTRL_UPLOAD_PATH_FB                   = "E417";
    
    /**
     * E418/E419 close a contiguous stretch. The values E420 to E423 are not used by any constant
     * here.
     */
    public static final String MSG_STB_CTRL_UPLOAD_FINISH_R                  = "E418";
    public static final String MSG_STB_CTRL_UPLOAD_FINISH_FB                   = "E419";


    /**
     * E424/E425 resume the E4xx numbering after the unused E420 to E423.
     */
    public static final String MSG_STB_CTRL_SYNC_SONG_R                  = "E424";
    public static final String MSG_STB_CTRL_SYNC_SONG_FB                   = "E425";
    

    /**
     * E426 and E427 are not used in this class, so this pair comes one step after E424/E425.
     */
    public static final String MSG_STB_UPLOAD_RECORD_R                  = "E428";
    public static final String MSG_STB_UPLOAD_RECORD_FB                   = "E429";

    /**
     * E430/E431 continue contiguously from E428/E429. From here through E437 the run has no gaps.
     */
    public static final String MSG_STB_SELECTED_UNIQUE_ID_R                  = "E430";
    public static final String MSG_STB_SELECTED_UNIQUE_ID_FB                   = "E431";
    
    /**
     * E432/E433 sit directly after E430/E431 and keep the even/odd pairing.
     */
    public static final String MSG_STB_SELECTED_SONG_DETAIL_R                  = "E432";
    public static final String MSG_STB_SELECTED_SONG_DETAIL_FB                   = "E433";
    
    /**
     * The request and reply halves are declared on adjacent lines, as everywhere else here. The
     * next pair, E436/E437, follows on the very next lines without a blank line between.
     */
    public static final String MSG_STB_SEND_MAGIC_FACE_R                  = "E434";
    public static final String MSG_STB_SEND_MAGIC_FACE_FB                   = "E435";
    /**
     * E436/E437 hold the highest numeric values in the E4xx group declared in this class.
     */
    public static final String MSG_STB_MV_INFO_R                  = "E436";
    public static final String MSG_STB_MV_INFO_FB                   = "E437";


    /**
     * E400/E401 are declared after E402 to E437, although they hold the lowest values of the
     * group. Scanning the file top to bottom for the next free code in this group would therefore
     * give a wrong answer.
     */
    public static final String MSG_STB_CTRL_R                  = "E400"; // 向盒子发送控制信息
    public static final String MSG_STB_CTRL_FB                   = "E401"; // 向盒子发送控制信息

    /**
     * The E5xx group begins here at E500/E501. It then runs in unbroken even/odd pairs through
     * E513.
     */
    public static final String MSG_STB_CTRL_GAME_LIST_R                  = "E500";
    public static final String MSG_STB_CTRL_GAME_LIST_FB                   = "E501";

    public static final String MSG_STB_CTRL_PLAYER_STATUS_R                  = "E502";
    public static final String MSG_STB_CTRL_PLAYER_STATUS_FB                   = "E503";

    public static final String MSG_STB_CTRL_JOIN_GAME_R                  = "E504";
    public static final String MSG_STB_CTRL_JOIN_GAME_FB                   = "E505";

    public static final String MSG_STB_CTRL_EXIT_GAME_R                  = "E506";
    public static final String MSG_STB_CTRL_EXIT_GAME_FB                   = "E507";

    public static final String MSG_STB_CTRL_STOP_GAME_R                  = "E508";
    public static final String MSG_STB_CTRL_STOP_GAME_FB                   = "E509";

    public static final String MSG_STB_CTRL_CTRL_GAME_R                  = "E510";
    public static final String MSG_STB_CTRL_CTRL_GAME_FB                   = "E511";

    /**
     * E512/E513 are the highest E5xx values in this class. The next pair appended to this group
     * would be E514/E515.
     */
    public static final String MSG_STB_CTRL_GAME_SYNC_STATUS_R                  = "E512";
    public static final String MSG_STB_CTRL_GAME_SYNC_STATUS_FB                   = "E513";

    /* 获取验证码 */
    public static final String MSG_DC_VALIDATE_CODE_R                  = "D000";
    /**
     * The D0xx run starts here with D000/D001. The D prefix covers the largest share of this
     * class: it is spread over D0xx, D1xx, D3xx through D8xx, the DA-prefixed codes and D998/D999.
     */
    public static final String MSG_DC_VALIDATE_CODE_FB                 = "D001";

    /* 获取设备token */
    public static final String MSG_DC_DEVICE_TOKEN_R                   = "D002";
    public static final String MSG_DC_DEVICE_TOKEN_FB                  = "D003";

    /* 获取手机号绑定验证码 */
    public static final String MSG_DC_PHONE_BINDCODE_R                 = "D004";
    /**
     * D004/D005 continue the D0xx run with no gap after D002/D003.
     */
    public static final String MSG_DC_PHONE_BINDCODE_FB                = "D005";

    /* 获取文件服务器的IP和端口 */
    public static final String MSG_DC_FILE_SERVER_IP_PORT_R            = "D006";
    public static final String MSG_DC_FILE_SERVER_IP_PORT_FB           = "D007";
    
    /* 获取移动设备主版本号 */
    public static final String MSG_DC_APPVERSION_R                     = "D008";
    /**
     * D008/D009 keep the even/odd sequence that runs unbroken from D000 to D013.
     */
    public static final String MSG_DC_APPVERSION_FB                    = "D009";

    /* 获取推送服务器的IP和端口 */
    public static final String MSG_DC_PUSH_SERVER_IP_R                 = "D010";
    public static final String MSG_DC_PUSH_SERVER_IP_FB                = "D011";

    /* 获取移动设备上传服务器地址 */
    public static final String MSG_DC_UPLOAD_SERVER_ADDRESS_R          = "D012";
    /**
     * D012/D013 end the first contiguous D0xx stretch. No constant in this class uses D014 or
     * D015, and the next declared pair starts at D016.
     */
    public static final String MSG_DC_UPLOAD_SERVER_ADDRESS_FB         = "D013";
    

    /* 获取公司配置 */
    public static final String MSG_DC_COMPANY_CONFIG_R                 = "D016";
    public static final String MSG_DC_COMPANY_CONFIG_FB                = "D017";
    
    /* 心跳 */
    public static final String MSG_DC_HEART_BEAT_R                 = "D018";
    public static final String MSG_DC_HEART_BEAT_FB                = "D019";

    /**
     * D020/D021 sit between D018/D019 and D022/D023 with no gap. This pair carries no descriptive
     * comment of its own.
     */
    public static final String MSG_DC_REPORT_R                 = "D020";
    public static final String MSG_DC_REPORT_FB                = "D021";
    
    /* 自定义区域配置选项*/
    public static final String MSG_DC_CUSTOM_SETTING_OPT_R                 = "D022";
    public static final String MSG_DC_CUSTOM_SETTING_OPT_FB                = "D023";
    
    // 手机客户端获取广告图片
    public static final String MSG_DC_APP_AD_PIC_R                 = "D024";
    /**
     * D024/D025 are the highest D0xx values here. The D1xx run that follows starts at D100.
     */
    public static final String MSG_DC_APP_AD_PIC_FB                = "D025";



    /* 登录注册 */
    public static final String MSG_DC_REG_R                            = "D100";
    /**
     * D100/D101 open the D1xx run, which goes up in steps of two through D131. The one exception
     * is the unused D112/D113.
     */
    public static final String MSG_DC_REG_FB                           = "D101";

    public static final String MSG_DC_LOGIN_R                          = "D102";
    public static final String MSG_DC_LOGIN_FB                         = "D103";

    public static final String MSG_DC_MEMBER_INFO_R                    = "D104";
    public static final String MSG_DC_MEMBER_INFO_FB                   = "D105";

    public static final String MSG_DC_CHANGEPWD_R                      = "D106";
    public static final String MSG_DC_CHANGEPWD_FB                     = "D107";

    public static final String MSG_DC_CHANGE_INFO_R                    = "D108";
    public static final String MSG_DC_CHANGE_INFO_FB                   = "D109";

    public static final String MSG_DC_PHONENUM_CHECK_R                 = "D110";
    /**
     * D110/D111 are followed by D114, so no constant in this class takes D112 or D113.
     */
    public static final String MSG_DC_PHONENUM_CHECK_FB                = "D111";

    /* 微博注册-输入优唱账号-登录请求 */
    public static final String MSG_DC_WEIBO_REGISTER_R                 = "D114";
    public static final String MSG_DC_WEIBO_REGISTER_FB                = "D115";
    
    /* 微博登录-输入优唱账号-登录请求页面 */
    public static final String MSG_DC_WEIBO_LOGIN_R                    = "D116";
    public static final String MSG_DC_WEIBO_LOGIN_FB                   = "D117";
    
    // 微博账号绑定
    public static final String MSG_DC_KME_BIND_WEIBO_R                 = "D118";
    public static final String MSG_DC_KME_BIND_WEIBO_FB                = "D119";
    
    // 忘记密码-验证码请求
    public static final String MSG_DC_FIND_PWD_GET_SMSCODE_R           = "D120";
    public static final String MSG_DC_FIND_PWD_GET_SMSCODE_FB          = "D121";
    
    // 忘记密码-验证验证码请求
    public static final String MSG_DC_FIND_PWD_CHECK_SMSCODE_R         = "D122";
    public static final String MSG_DC_FIND_PWD_CHECK_SMSCODE_FB        = "D123";
    
    // 忘记密码-设置新密码请求
    public static final String MSG_DC_FIND_PWD_RESET_PWD_R             = "D124";
    public static final String MSG_DC_FIND_PWD_RESET_PWD_FB            = "D125";
    
    /**
     * 检测KME号码是否已经被绑定(好友搜索接口)
     */
    public static final String MSG_DC_CHECK_IS_PHONENUM_BINDED_R                = "D126";
    public static final String MSG_DC_CHECK_IS_PHONENUM_BINDED_FB               = "D127";
    
    /**
     * 搜索KME好友信息(通过手机通讯录名字)
     */
    public static final String MSG_DC_SEARCH_FRIEND_R                    = "D128";
    public static final String MSG_DC_SEARCH_FRIEND_FB                   = "D129";
    
    // 会员注销
    public static final String MSG_DC_MEMBER_LOGOUT_R                   = "D130";
    /**
     * D130/D131 are the last D1xx pair in this class.
     */
    public static final String MSG_DC_MEMBER_LOGOUT_FB                  = "D131";

    /**
     * In the DA codes the third character is a letter. These values cannot be read as D followed
     * by a three-digit number, the way D000 to D999 can.
     */
    public static final String MSG_DC_UPLOAD_WEB_GROUP_ORDER_DETAIL_R        = "DA30";
    public static final String MSG_DC_UPLOAD_WEB_GROUP_ORDER_DETAIL_FB       = "DA31";
    /**
     * DA32 to DA35 are not used by any constant here. DA36 through DA43 then run in four
     * contiguous pairs.
     */
    public static final String MSG_DC_AAC_QUERY_R                            = "DA36";
    public static final String MSG_DC_AAC_QUERY_FB                           = "DA37";
    public static final String MSG_DC_NET_CONTROL_CONFIG_R                   = "DA38";
    public static final String MSG_DC_NET_CONTROL_CONFIG_FB                  = "DA39";
    public static final String MSG_DC_NET_CONTROL_DATA_UPLOAD_R              = "DA40";
    public static final String MSG_DC_NET_CONTROL_DATA_UPLOAD_FB             = "DA41";
    public static final String MSG_DC_APP_REPORT_R                           = "DA42";
    /**
     * DA42/DA43 are the highest DA values in this class.
     */
    public static final String MSG_DC_APP_REPORT_FB                          = "DA43";

    /**
     * D998/D999 are the numerically highest D codes here. They still follow the even-request,
     * odd-reply pattern.
     */
    public static final String MSG_DC_TRANSMIT_STB_DATA_R                    = "D998";
    public static final String MSG_DC_TRANSMIT_STB_DATA_FB                   = "D999";
    
    /**
     * B999 has no _R partner in this class. Unlike the other entries, it stands alone as a
     * reply-side code, and nothing here pairs it with B998.
     */
    public static final String MSG_NG_ERROR_FB                         = "B999";
    /**
     * The MG codes start with two letters and then two digits. MG02 to MG07 are declared before
     * MG00/MG01, which sit a few lines further down.
     */
    public static final String MSG_NG_UPLOAD_FILE_R                    = "MG02";
    public static final String MSG_NG_UPLOAD_FILE_FB                   = "MG03";
    public static final String MSG_NG_UPLOAD_SUCCESS_R                 = "MG04";
    public static final String MSG_NG_UPLOAD_SUCCESS_FB                = "MG05";
    public static final String MSG_NG_NOTICE_PICKSONG_R                = "MG06";
    public static final String MSG_NG_NOTICE_PICKSONG_FB               = "MG07";

    public static final String MSG_NG_FUNCTION_QUERY_R                 = "MG00";
    /**
     * MG00/MG01 hold the lowest MG values, although they are declared after MG02 to MG07.
     */
    public static final String MSG_NG_FUNCTION_QUERY_FB                = "MG01";
    
    /**
     * 将外网IP和外网端口、分配的账号、密码返回给移动设备
     */
    public static final String MSG_DC_NETGATE_EXTERNIP_R               = "D400";
    /**
     * D400/D401 are the only D4xx pair in this class.
     */
    public static final String MSG_DC_NETGATE_EXTERNIP_FB              = "D401";
    
    
    /*--- 获取盒子信息 ---*/
    public static final String MSG_NG_STB_INFO_R                       = "B400";
    /**
     * B400/B401 and B406/B407 are the only B pairs here. No constant uses B402 to B405.
     */
    public static final String MSG_NG_STB_INFO_FB                      = "B401";
    public static final String MSG_NG_STB_IP_R                         = "B406";
    public static final String MSG_NG_STB_IP_FB                        = "B407";
    


    /*---搜索列表相关信息---*/
    /**
     * 搜索歌曲
     */
    public static final String MSG_DC_SEARCH_SONG_R                    = "D300";
    /**
     * D300/D301 are returned through getDcSearchSongR while isForSimple is false. Changing either
     * value also changes what that getter's callers send and must match.
     */
    public static final String MSG_DC_SEARCH_SONG_FB                   = "D301";

    /**
     * 获取歌手的信息请求 扩展字段：歌手ID 页面大小page_size 页面编号，保留吧 page_no
     */
    public static final String MSG_DC_SINGER_R                         = "D302";
    public static final String MSG_DC_SINGER_FB                        = "D303";

    /**
     * 获取专辑列表 扩展字段：歌手ID 专辑ID 页面大小page_size 页面编号，保留吧 page_no
     */
    public static final String MSG_DC_ALBUM_SONG_LIST_R                = "D332";
    /**
     * D332/D333 are declared here, well away from D330/D331 and D334/D335 further down. Together
     * those pairs still cover D330 to D335 without a gap.
     */
    public static final String MSG_DC_ALBUM_SONG_LIST_FB               = "D333";
    
    
    /**
     * D510 to D519 are declared ahead of D500 to D509, which appear much later. Read the values,
     * not the order of declaration, to see which codes are taken.
     */
    public static final String MSG_DC_INOTATION_RECORD_URL_R               = "D510";
    public static final String MSG_DC_INOTATION_RECORD_URL_FB              = "D511";
    public static final String MSG_DC_DFS_SERVER_R                     = "D512";
    public static final String MSG_DC_DFS_SERVER_FB                    = "D513";
    public static final String MSG_DC_DELETE_RECORD_R                  = "D514";
    public static final String MSG_DC_DELETE_RECORD_FB                = "D515";
    public static final String MSG_DC_CHANGE_RECORD_NAME_R             = "D516";
    public static final String MSG_DC_CHANGE_RECORD_NAME_FB             = "D517";
    public static final String MSG_DC_SHARECODE_R                      = "D518";
    /**
     * D518/D519 are the top of the D510 to D519 block. D520 onward is declared further down.
     */
    public static final String MSG_DC_SHARECODE_FB                     = "D519";
    

    /**
     * D544 to D549 are the alternates the three getters return while isForSimple is true. Each
     * sits 24 or 26 above its full counterpart; for example, D544 versus D300.
     */
    public static final String MSG_DC_SEARCH_SONG_SIMPLE_R                    = "D544";
    public static final String MSG_DC_SEARCH_SONG_SIMPLE_FB                   = "D545";
    public static final String MSG_DC_RANK_SONG_SIMPLE_R                = "D546";
    public static final String MSG_DC_RANK_SONG_SIMPLE_FB               = "D547";
    public static final String MSG_DC_INOTATION_LIST_SIMPLE_R                    = "D548";
    /**
     * D548/D549 close the SIMPLE set. D550 then continues the D5xx numbering directly.
     */
    public static final String MSG_DC_INOTATION_LIST_SIMPLE_FB                   = "D549";
    
    
    /**
     * From D550/D551 the pairs run contiguously through D577. The next declared value is D582.
     */
    public static final String MSG_DC_SINGER_DB_UPDATE_R                   = "D550";
    public static final String MSG_DC_SINGER_DB_UPDATE_FB                  = "D551";
    public static final String MSG_DC_SONGTYPE_R                   = "D552";
    public static final String MSG_DC_SONGTYPE_FB                  = "D553";
    public static final String MSG_DC_SONG_WITH_TYPE_R                   = "D554";
    public static final String MSG_DC_SONG_WITH_TYPE_FB                  = "D555";
    public static final String MSG_DC_UPDATE_MEMBER_HEAD_PORTRAIT_R                   = "D556";
    public static final String MSG_DC_UPDATE_MEMBER_HEAD_PORTRAIT_FB                  = "D557";
    public static final String MSG_DC_COMPANY_LIST_R                   = "D558";
    public static final String MSG_DC_COMPANY_LIST_FB                  = "D559";
    public static final String MSG_DC_MEMBER_CARD_CREATE_R                   = "D560";
    public static final String MSG_DC_MEMBER_CARD_CREATE_FB                  = "D561";
    public static final String MSG_DC_MEMBER_CARD_CTRL_R                   = "D562";
    public static final String MSG_DC_MEMBER_CARD_CTRL_FB                  = "D563";
    public static final String MSG_DC_MEMBER_CARD_LIST_R                   = "D564";
    public static final String MSG_DC_MEMBER_CARD_LIST_FB                  = "D565";
    public static final String MSG_DC_MEMBER_CARD_CHECK_R                   = "D566";
    public static final String MSG_DC_MEMBER_CARD_CHECK_FB                  = "D567";
    public static final String MSG_DC_CITY_INFO_R                   = "D568";
    public static final String MSG_DC_CITY_INFO_FB                  = "D569";
    public static final String MSG_DC_CITY_LIST_R                   = "D570";
    public static final String MSG_DC_CITY_LIST_FB                  = "D571";
    public static final String MSG_DC_KTV_INFO_LIST_R                   = "D572";
    public static final String MSG_DC_KTV_INFO_LIST_FB                  = "D573";
    public static final String MSG_DC_KTV_DETAILS_R                   = "D574";
    public static final String MSG_DC_KTV_DETAILS_FB                  = "D575";
    public static final String MSG_DC_KTV_PICTURE_R                   = "D576";
    /**
     * D576/D577 end the run begun at D550. No constant in this class uses D578 to D581.
     */
    public static final String MSG_DC_KTV_PICTURE_FB                  = "D577";
    /**
     * D582/D583 resume the D5xx numbering after the unused D578 to D581.
     */
    public static final String MSG_DC_KTV_GRADE_FEEDBACK_R                   = "D582";
    public static final String MSG_DC_KTV_GRADE_FEEDBACK_FB                  = "D583";
    public static final String MSG_DC_KTV_ROOM_TYPE_R                   = "D584";
    public static final String MSG_DC_KTV_ROOM_TYPE_FB                  = "D585";
    
    public static final String MSG_DC_CHECK_KTV_ROOM_BOOKABLE_R                   = "D586";
    public static final String MSG_DC_CHECK_KTV_ROOM_BOOKABLE_FB                  = "D587";
    public static final String MSG_DC_BOOK_KTV_ROOM_R                   = "D588";
    /**
     * D588/D589 follow D586/D587 with no gap. The next pair, D590/D591, continues the run.
     */
    public static final String MSG_DC_BOOK_KTV_ROOM_FB                  = "D589";
    
    
    public static final String MSG_DC_UNEXPIRED_ORDER_LIST_R                   = "D590";
    public static final String MSG_DC_UNEXPIRED_ORDER_LIST_FB                  = "D591";
    public static final String MSG_DC_CHECK_ORDER_DETAIL_R                   = "D592";
    public static final String MSG_DC_CHECK_ORDER_DETAIL_FB                  = "D593";
    public static final String MSG_DC_DELETE_ORDER_R                   = "D594";
    public static final String MSG_DC_DELETE_ORDER_FB                  = "D595";
    
    public static final String MSG_DC_ORDER_HISTORY_LIST_R                   = "D596";
    public static final String MSG_DC_ORDER_HISTORY_LIST_FB                  = "D597";
    public static final String MSG_DC_HISTORY_ORDER_DETAILS_R                   = "D598";
    public static final String MSG_DC_HISTORY_ORDER_DETAILS_FB                  = "D599";
    /**
     * D600/D601 continue the numbering straight on from D598/D599. The D5xx block flows into D6xx
     * here without a break.
     */
    public static final String MSG_DC_CUSTOMER_FEEDBACK_TO_COMPANY_R                   = "D600";
    public static final String MSG_DC_CUSTOMER_FEEDBACK_TO_COMPANY_FB                  = "D601";
    public static final String MSG_DC_TALENT_LIST_R                   = "D602";
    public static final String MSG_DC_TALENT_LIST_FB                  = "D603";
    
    public static final String MSG_DC_UPLOAD_CHAT_CONTENT_R                   = "D604";
    public static final String MSG_DC_UPLOAD_CHAT_CONTENT_FB                  = "D605";
    
    public static final String MSG_DC_COMPANY_AD_R                   = "D606";
    public static final String MSG_DC_COMPANY_AD_FB                  = "D607";
    
    public static final String MSG_DC_KTV_LIST_ALL_IN_CITY_R                   = "D608";
    public static final String MSG_DC_KTV_LIST_ALL_IN_CITY_FB                  = "D609";
    
    public static final String MSG_DC_KTV_ROOM_PICS_R                   = "D610";
    public static final String MSG_DC_KTV_ROOM_PICS_FB                  = "D611";
    
    public static final String MSG_DC_RULE_R                   = "D612";
    public static final String MSG_DC_RULE_FB                  = "D613";
    public static final String MSG_DC_COMPANY_SHARE_INFO_R                   = "D614";
    public static final String MSG_DC_COMPANY_SHARE_INFO_FB                  = "D615";
    public static final String MSG_DC_KTV_FIRST_PIC_R                   = "D616";
    public static final String MSG_DC_KTV_FIRST_PIC_FB                  = "D617";
    public static final String MSG_DC_HOME_AD_R                   = "D618";
    /**
     * D618/D619 are followed by D620/D621, which continue the same contiguous run.
     */
    public static final String MSG_DC_HOME_AD_FB                  = "D619";
    
    
    public static final String MSG_DC_COMPANY_FELLOW_R                   = "D620";
    public static final String MSG_DC_COMPANY_FELLOW_FB                  = "D621";
    public static final String MSG_DC_COMMON_URL_R                   = "D622";
    public static final String MSG_DC_COMMON_URL_FB                  = "D623";
    public static final String MSG_DC_USER_FEEDBACK_R                   = "D624";
    public static final String MSG_DC_USER_FEEDBACK_FB                  = "D625";
    public static final String MSG_DC_ROOM_BOOKABLE_TIME_R                   = "D626";
    public static final String MSG_DC_ROOM_BOOKABLE_TIME_FB                  = "D627";
    public static final String MSG_DC_FOLLOWED_COMPANY_R                   = "D628";
    public static final String MSG_DC_FOLLOWED_COMPANY_FB                  = "D629";
    
    public static final String MSG_DC_NEW_EVENT_R                   = "D630";
    /**
     * D630/D631 are followed by D634, so D632 and D633 are not used in this class.
     */
    public static final String MSG_DC_NEW_EVENT_FB                  = "D631";
    
    public static final String MSG_DC_REQUEST_CITY_AD_R                   = "D634";
    /**
     * D634/D635 are the highest D6xx values here.
     */
    public static final String MSG_DC_REQUEST_CITY_AD_FB                  = "D635";

    /**
     * D700 to D703 form one contiguous block. The next D7xx pair is D710/D711, leaving D704 to
     * D709 unused here.
     */
    public static final String MSG_DC_ACTIVITY_INFO_LIST_R                   = "D700";
    public static final String MSG_DC_ACTIVITY_INFO_LIST_FB                  = "D701";
    public static final String MSG_DC_ACTIVITY_SONG_LIST_R                   = "D702";
    public static final String MSG_DC_ACTIVITY_SONG_LIST_FB                  = "D703";

    public static final String MSG_DC_ROOM_MEMBER_DYNAMIC_INFO_R                   = "D710";
    /**
     * D710/D711 are the only other D7xx pair in this class.
     */
    public static final String MSG_DC_ROOM_MEMBER_DYNAMIC_INFO_FB                  = "D711";
   
    
    /**
     * 以收听方式收藏歌曲
     */
    public static final String MSG_DC_FAVORITE_TYPE_CTRL_R              = "D310";
    /**
     * This pair and the three pairs that follow fill D304 to D315. They are declared in the order
     * D310, D306, D304, D314, D312, not by value.
     */
    public static final String MSG_DC_FAVORITE_TYPE_CTRL_FB             = "D311";

    public static final String MSG_DC_ADDDEL_ORDERED_R                 = "D306";
    /**
     * D306/D307 fill the slot between D304/D305 and D308/D309. D308/D309 are not used by any
     * constant in this class.
     */
    public static final String MSG_DC_ADDDEL_ORDERED_FB                = "D307";

    /**
     * 下载点歌收藏到资料夹
     */
    public static final String MSG_DC_DOWNLOAD_ORDERED_R               = "D304";
    public static final String MSG_DC_DOWNLOAD_ORDERED_FB              = "D305";

    /**
     * 添加删除个人收藏，扩展字段 ：用户名 ：账号ID（accountId） 是否添加收藏 ：is_add（1 添加收藏 ：0 删除收藏） 收藏类型
     * ：type（曲号ID ：1 专辑ID ：2） 收藏类型ID ：info_id(当type=1 时 ：是曲号ID ：当type=2 时 ：是专辑ID)
     */
    public static final String MSG_DC_FAVORITE_CTRL_R                  = "D314";
    public static final String MSG_DC_FAVORITE_CTRL_FB                 = "D315";

    /**
     * 个人收藏列表，扩展字段 用户名 ：userid 歌曲类型 ：song_type(1 表示歌曲 ：2 表示专辑) 页面大小 ：page_size 页面编号
     * ：page_no
     */
    public static final String MSG_DC_FAVORITESLIST_R                  = "D312";
    public static final String MSG_DC_FAVORITESLIST_FB                 = "D313";

    public static final String MSG_DC_GLOBAL_SEARCH_R                  = "D316";
    /**
     * From D316/D317 the D3xx codes run in unbroken pairs through D351, apart from D332/D333,
     * which are declared earlier.
     */
    public static final String MSG_DC_GLOBAL_SEARCH_FB                 = "D317";

    /**
     * 查询预排
     */
    public static final String MSG_DC_PRE_OREDERED_TOP_R               = "D318";
    public static final String MSG_DC_PRE_OREDERED_TOP_FB              = "D319";

    /**
     * D320/D321 is the pair that getDcRankSongR returns while isForSimple is false.
     */
    public static final String MSG_DC_RANK_SONG_R                      = "D320";
    public static final String MSG_DC_RANK_SONG_FB                     = "D321";

    /**
     * 歌手或者歌曲选择列表
     */
    public static final String MSG_DC_SONG_SELECTED_R                  = "D322";
    public static final String MSG_DC_SONG_SELECTED_FB                 = "D323";

    /**
     * 根据首字母来获取歌手列表名 扩展字段 ：请求条数reqnum ：默认传0 排序asc desc ：默认传ASC
     */
    public static final String MSG_DC_SINGER_LIST_WITH_LETTERINDEX_R   = "D324";
    public static final String MSG_DC_SINGER_LIST_WITH_LETTERINDEX_FB  = "D325";

    /**
     * 主页广告图片请求
     */
    public static final String MSG_DC_PICKSONG_HOME_AD_R               = "D326";
    public static final String MSG_DC_PICKSONG_HOME_AD_FB              = "D327";

    /**
     * 排行榜类型列表
     */
    public static final String MSG_DC_RANK_TYPE_LIST_R                 = "D328";
    public static final String MSG_DC_RANK_TYPE_LIST_FB                = "D329";

    /**
     * 专题类型列表
     */
    public static final String MSG_DC_SPECIAL_TYPE_LIST_R              = "D330";
    public static final String MSG_DC_SPECIAL_TYPE_LIST_FB             = "D331";

    public static final String MSG_DC_THEME_GROUP_LIST_R               = "D334";
    /**
     * D334/D335 pick up the numbering after D330/D331; the two values in between are declared
     * earlier in the class.
     */
    public static final String MSG_DC_THEME_GROUP_LIST_FB              = "D335";

    public static final String MSG_DC_THEME_GROUP_SONG_LIST_R          = "D336";
    public static final String MSG_DC_THEME_GROUP_SONG_LIST_FB         = "D337";

    /**
     * 歌手分类列表，字段 ：父类ID ：parrentid 子类ID ：0
     */
    public static final String MSG_DC_SINGER_TYPE_LIST_R               = "D338";
    public static final String MSG_DC_SINGER_TYPE_LIST_FB              = "D339";

    /**
     * 点赞评论列表 ：扩展字段 ：歌曲ID ：song_id
     */
    public static final String MSG_DC_RECORD_PRAISE_COMMENT_LIST_R     = "D340";
    public static final String MSG_DC_RECORD_PRAISE_COMMENT_LIST_FB    = "D341";

    /**
     * 歌曲点赞收藏评论操作
     */
    public static final String MSG_DC_RECORD_PRAISE_COMMENT_OPT_R      = "D342";
    public static final String MSG_DC_RECORD_PRAISE_COMMENT_OPT_FB     = "D343";

    public static final String MSG_DC_RECORD_FEEDBACK_TEMPLATE_LIST_R  = "D344";
    public static final String MSG_DC_RECORD_FEEDBACK_TEMPLATE_LIST_FB = "D345";

    public static final String MSG_DC_RECORD_FEEDBACK_COMMIT_R         = "D346";
    public static final String MSG_DC_RECORD_FEEDBACK_COMMIT_FB        = "D347";
    
    public static final String MSG_DC_RECORD_INFO_R                    = "D348";
    public static final String MSG_DC_RECORD_INFO_FB                   = "D349";
    
    public static final String MSG_DC_DELETE_RECORD_COMMENT_R          = "D350";
    /**
     * D350/D351 end the contiguous D3xx stretch. D352 to D357 are unused here, and D358/D359 are
     * declared a few lines below.
     */
    public static final String MSG_DC_DELETE_RECORD_COMMENT_FB         = "D351";
    
    /**
     * These two break the naming pattern, ending in _REQUEST and _RETURN instead of _R and _FB.
     * Their values still follow the even/odd rule, and they sit in the middle of the D5xx range
     * although they are declared among D3xx codes.
     */
    public static final String MSG_DC_USER_SONG_RANK_REQUEST           = "D534";
    public static final String MSG_DC_USER_SONG_RANK_RETURN            = "D535";
    
    public static final String MSG_DC_PICKSONGHOME_SINGER_PIC_R        = "D358";
    /**
     * D358/D359 are the highest D3xx values here. They are separated from D350/D351 by unused
     * values.
     */
    public static final String MSG_DC_PICKSONGHOME_SINGER_PIC_FB       = "D359";
	
    public static final String MSG_DC_RECORD_SCORE_PIC_URL_R           = "D532";
    /**
     * D532/D533 sit between D530/D531 and D534/D535 by value, even though each of those is
     * declared in a different place.
     */
    public static final String MSG_DC_RECORD_SCORE_PIC_URL_FB          = "D533";
    
    public static final String MSG_DC_INOTATION_TYPE_R            = "D500";
    /**
     * D500/D501 hold the lowest D5xx values but are declared after D510 to D599.
     */
    public static final String MSG_DC_INOTATION_TYPE_FB           = "D501";

    /**
     * D802/D803 are declared before D800/D801. From D800 the D8xx codes run contiguously through
     * D857.
     */
    public static final String MSG_DC_USER_FOLLOW_FRIEND_LIST_R             = "D802";
    public static final String MSG_DC_USER_FOLLOW_FRIEND_LIST_FB            = "D803";
    public static final String MSG_DC_MEMBER_DETAIL_INFO_R                  = "D800";
    public static final String MSG_DC_MEMBER_DETAIL_INFO_FB                 = "D801";
    public static final String MSG_DC_USER_FAN_LIST_R                       = "D804";
    public static final String MSG_DC_USER_FAN_LIST_FB                      = "D805";
    public static final String MSG_DC_USER_TASK_LIST_R                      = "D806";
    public static final String MSG_DC_USER_TASK_LIST_FB                     = "D807";
    public static final String MSG_DC_USER_MEDAL_LIST_R                     = "D808";
    public static final String MSG_DC_USER_MEDAL_LIST_FB                    = "D809";
    public static final String MSG_DC_MEMBER_PERSONAL_EVENTS_R              = "D810";
    public static final String MSG_DC_MEMBER_PERSONAL_EVENTS_FB             = "D811";
    public static final String MSG_DC_MEMBER_JOIN_ACTIVITY_R                = "D812";
    public static final String MSG_DC_MEMBER_JOIN_ACTIVITY_FB               = "D813";
    public static final String MSG_DC_COMPANY_MEMBER_DYNAMIC_LIST_R         = "D814";
    public static final String MSG_DC_COMPANY_MEMBER_DYNAMIC_LIST_FB        = "D815";
    public static final String MSG_DC_UPLOAD_USER_BEHAVIOUR_R               = "D816";
    public static final String MSG_DC_UPLOAD_USER_BEHAVIOUR_FB              = "D817";
    public static final String MSG_DC_MEMBER_GENERAL_INFO_R                 = "D818";
    public static final String MSG_DC_MEMBER_GENERAL_INFO_FB                = "D819";
    public static final String MSG_DC_MEMBER_PRIVACY_SETTING_R              = "D820";
    public static final String MSG_DC_MEMBER_PRIVACY_SETTING_FB             = "D821";
    public static final String MSG_DC_MEMBER_INFO_MODIFY_R                  = "D822";
    public static final String MSG_DC_MEMBER_INFO_MODIFY_FB                 = "D823";
    public static final String MSG_DC_MEMBER_FOLLOW_R                       = "D824";
    public static final String MSG_DC_MEMBER_FOLLOW_FB                      = "D825";
    public static final String MSG_DC_SHARE_CONTENT_FOR_DYNAMIC_R           = "D826";
    public static final String MSG_DC_SHARE_CONTENT_FOR_DYNAMIC_FB          = "D827";
    public static final String MSG_DC_DELETE_PERSONAL_DYNAMIC_R             = "D828";
    public static final String MSG_DC_DELETE_PERSONAL_DYNAMIC_FB            = "D829";
    public static final String MSG_DC_GET_PUSH_MSG_R                        = "D830";
    public static final String MSG_DC_GET_PUSH_MSG_FB                       = "D831";
    public static final String MSG_DC_GET_MSG_UNREAD_NUM_R                  = "D832";
    public static final String MSG_DC_GET_MSG_UNREAD_NUM_FB                 = "D833";
    public static final String MSG_DC_GET_MEMBER_MSG_R                      = "D834";
    public static final String MSG_DC_GET_MEMBER_MSG_FB                     = "D835";
    public static final String MSG_DC_DELETE_MSG_R                          = "D836";
    public static final String MSG_DC_DELETE_MSG_FB                         = "D837";
    public static final String MSG_DC_DYNAMIC_LIST_R                        = "D838";
    /**
     * D838/D839 continue the unbroken D8xx sequence toward D840.
     */
    public static final String MSG_DC_DYNAMIC_LIST_FB                       = "D839";

    //获取歌曲评论和点赞信息请求
    public static final String MSG_DC_COMMENT_AND_PRAISE_R                  = "D840";
    public static final String MSG_DC_COMMENT_AND_PRAISE_FB                 = "D841";

    public static final String MSG_DC_COMMIT_COMMENT_OR_PRAISE_R            = "D842";
    public static final String MSG_DC_COMMIT_COMMENT_OR_PRAISE_FB           = "D843";

    // 获取同城达人请求
    public static final String MSG_DC_REQUEST_CITY_DAREN_R                  = "D846";
    /**
     * D846/D847 are declared ahead of D844/D845. Anyone appending codes should check both before
     * choosing D848 or higher.
     */
    public static final String MSG_DC_REQUEST_CITY_DAREN_FB                 = "D847";

    /**
     * 根据动态ID查询动态详情
     */
    public static final String MSG_DC_REQUEST_DYNAMIC_DETAIL_R              = "D844";
    public static final String MSG_DC_REQUEST_DYNAMIC_DETAIL_FB             = "D845";

    // 删除评论
    public static final String MSG_DC_DELETE_COMMENT_R                      = "D848";
    public static final String MSG_DC_DELETE_COMMENT_FB                     = "D849";

    // 查询我附近的酷米
    public static final String MSG_DC_NEARBY_KME_USER_LIST_R                = "D850";
    public static final String MSG_DC_NEARBY_KME_USER_LIST_FB               = "D851";


    // 推荐的酷米用户列表
    public static final String MSG_DC_RECOMMENDED_USER_LIST_R               = "D852";
    public static final String MSG_DC_RECOMMENDED_USER_LIST_FB              = "D853";

    public static final String MSG_DC_PUBLISH_DYNAMIC_R                     = "D854";
    public static final String MSG_DC_PUBLISH_DYNAMIC_FB                    = "D855";

    public static final String MSG_DC_WEIBO_USER_LIST_R                     = "D856";
    /**
     * D856/D857 are the highest D8xx values in this class. The next free pair in this run is
     * D858/D859.
     */
    public static final String MSG_DC_WEIBO_USER_LIST_FB                    = "D857";

    /**
     * 查询某首歌其他用户作品
     */
    public static final String MSG_DC_SONG_RELATIVE_RECORDS_R          = "D520";
    /**
     * D520 to D523 complete the stretch between D510 to D519 and D524, with declarations scattered
     * across the class.
     */
    public static final String MSG_DC_SONG_RELATIVE_RECORDS_FB         = "D521";

    public static final String MSG_DC_AD_INFOS_R                       = "D522";
    public static final String MSG_DC_AD_INFOS_FB                      = "D523";

    
    public static final String MSG_DC_INOTATION_FILE_URL_R            = "D504";// 获取乐谱文件地址
    public static final String MSG_DC_INOTATION_FILE_URL_FB           = "D505";

    
    public static final String MSG_DC_INOTATION_UPLOAD_RECORD_R        = "D506";// 上传乐谱请求
    public static final String MSG_DC_INOTATION_UPLOAD_RECORD_FB       = "D507";

    
    public static final String MSG_DC_INOTATION_LIST_R            = "D502";// 乐谱列表R
    /**
     * D502/D503 form the full pair that getDcIntonationListR returns while isForSimple is false.
     */
    public static final String MSG_DC_INOTATION_LIST_FB           = "D503";// 乐谱列表FB

    public static final String MSG_DC_INOTATION_MEM_RECORDS_R            = "D508";
    /**
     * D508/D509 sit between D506/D507 and D510/D511, so D500 to D519 form one continuous range.
     */
    public static final String MSG_DC_INOTATION_MEM_RECORDS_FB           = "D509";
    
    public static final String MSG_DC_APP_LIST_R            = "D524";// 获取app广告分类列表	
    public static final String MSG_DC_APP_LIST_FB           = "D525";// 获取app广告分类列表	
    
    public static final String MSG_DC_APP_DETAIL_INFO_R            = "D526";// 获取app信息	
    public static final String MSG_DC_APP_DETAIL_INFO_FB           = "D527";// 获取app信息
    
    public static final String MSG_DC_SHARE_CODE_PROGRESS_R            = "D528";// 获取分享码进度	
    public static final String MSG_DC_SHARE_CODE_PROGRESS_FB           = "D529";// 获取分享码进度
    
    public static final String MSG_DC_RECORD_RANK_INDEX_R            = "D530";// 获取用户作品的排名，总数和评分	
    public static final String MSG_DC_RECORD_RANK_INDEX_FB           = "D531";// 获取用户作品的排名，总数和评分
    
    public static final String MSG_DC_DISCLAIMER_R            = "D536";// 点歌免责声明
    public static final String MSG_DC_DISCLAIMER_FB           = "D537";
    
    public static final String MSG_DC_SHARE_CONTENT_R            = "D538";// 分享
    public static final String MSG_DC_SHARE_CONTENT_FB           = "D539";
    
    public static final String MSG_DC_SUNG_RECORD_SHARE_R            = "D540";// 分享演唱的作品
    public static final String MSG_DC_SUNG_RECORD_SHARE_FB           = "D541";
    
    public static final String MSG_DC_CATEGORY_LIST_R            = "D542";
    /**
     * D542/D543 are immediately followed by D544, the first SIMPLE code, so D524 to D577 contain
     * no gap.
     */
    public static final String MSG_DC_CATEGORY_LIST_FB           = "D543";


    /**
     * The NEW_-prefixed constants all use the P prefix. They form their own numbering, separate
     * from the D codes, even where the rest of a name matches a D constant.
     */
    public static final String NEW_MSG_DC_FRIEND_LIST_R = "P100";
    public static final String NEW_MSG_DC_FRIEND_LIST_FB = "P101";

    public static final String NEW_MSG_DC_NEW_FRIEND_LIST_R = "P102";
    public static final String NEW_MSG_DC_NEW_FRIEND_LIST_FB = "P103";

    public static final String NEW_MSG_DC_FRIEND_OPERATION_R = "P104";
    public static final String NEW_MSG_DC_FRIEND_OPERATION_FB = "P105";

    public static final String NEW_MSG_DC_MODIFY_MSG_READ_FLAG_R = "P200";
    /**
     * P200/P201 are the only P2xx pair in this class.
     */
    public static final String NEW_MSG_DC_MODIFY_MSG_READ_FLAG_FB = "P201";

    public static final String NEW_MSG_DC_MAGIC_BROW_R = "P300";
    /**
     * P300 to P305 form one contiguous block of three pairs.
     */
    public static final String NEW_MSG_DC_MAGIC_BROW_FB = "P301";

    public static final String NEW_MSG_DC_DETAIL_MAGIC_BROW_R = "P302";
    public static final String NEW_MSG_DC_DETAIL_MAGIC_BROW_FB = "P303";

    public static final String NEW_MSG_DC_BUY_MAGIC_BROW_R = "P304";
    public static final String NEW_MSG_DC_BUY_MAGIC_BROW_FB = "P305";

    public static final String NEW_MSG_DC_GET_MEMBER_PRIVACY_SETTING_INFO_R = "P018";
    /**
     * P018/P019 are declared before P010 to P017, although they are the highest P0xx values.
     */
    public static final String NEW_MSG_DC_GET_MEMBER_PRIVACY_SETTING_INFO_FB = "P019";
    
//    会员信息
        public static final String NEW_MSG_DC_USER_DATA_R                             = "P010";
        /**
         * P010/P011 hold the lowest P0xx values in this class.
         */
        public static final String NEW_MSG_DC_USER_DATA_FB                            = "P011";
        /**
         * P106 to P109 continue the P1xx run directly after P104/P105 from the friend group above.
         */
        public static final String NEW_MSG_DC_NEW_FRIEND_NUM_R             = "P106";
        public static final String NEW_MSG_DC_NEW_FRIEND_NUM_FB            = "P107";
        public static final String NEW_MSG_DC_RECOMMEND_FRIEND_R           = "P108";
        public static final String NEW_MSG_DC_RECOMMEND_FRIEND_FB  = "P109";
        
        
        /* 微博注册-输入优唱账号-登录请求 */
        public static final String NEW_MSG_DC_WEIBO_REGISTER_R                 = "P014";
        /**
         * The name matches MSG_DC_WEIBO_REGISTER_R apart from the NEW_ prefix, but the value is
         * P014, not D114. Picking the wrong constant sends a different code.
         */
        public static final String NEW_MSG_DC_WEIBO_REGISTER_FB                = "P015";
        
        /* 微博登录-输入优唱账号-登录请求页面 */
        public static final String NEW_MSG_DC_WEIBO_LOGIN_R                    = "P016";
        /**
         * P016/P017 are likewise distinct from D116/D117. No constant in this class uses P012 or
         * P013.
         */
        public static final String NEW_MSG_DC_WEIBO_LOGIN_FB                   = "P017";
}
