/*
 * Turns a scanned QR code string into a QrCodeData record and defines the constants the scan flow
 * shares: extra keys, request codes, type codes and support flags. getParamFromQrCode cuts the
 * string at its first '?', splits the rest into name=value pairs, and copies each known name into
 * its matching field. Along the way it maps the type digit to a QRCODE_TYPE_ code and checks the
 * barcode with EvRoomBindCode. getBindFailNoticeText picks a bind-failure message from the current
 * network type. All members are static, and nothing is cached between calls.
 */
package com.cynonex.MobileKTV.qrcode.util;

import android.content.Context;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.net.NetState;
import com.cynonex.common.net.RoomBind.EvRoomBindCode;
import com.cynonex.common.utils.EvUrlManager;

public class CaptureQrCodeUtil {

    /**
     * ROOM_BIND equals ENABLE_BIND_CODE, and ALL equals the bitwise OR of all six ENABLE_ flags (1
     * | 16 | 256 | 4096 | 65536 | 1048576 = 1118481).
     */
    public static final int QRCODE_SUPPORT_TYPE_ROOM_BIND = 1;

    public static final int QRCODE_SUPPORT_TYPE_ALL = 1118481;

    public static final String QRCODE_TYPE = "QRCODETYPE";

    public static final String ROOM_IS_BINDED = "ROOM_IS_BINDED";

    public static final String QRCODE_STRING = "QRCODESTRING";

    public static final String QRCODE_SUPPORT_TYPE_STRING = "SUPPORT_TYPES";

    public static final String EXTRA_BINDCODE = "SAVED_BIND_CODE";
    public static final String EXTRA_BINDING = "SAVED_BINDING";

    public static final String SHOWDEMO_FLAG = "SHOWDEMOFLAG";
    /** 请求包厢码 */
    public static final int REQUEST_ROOM_BIND = 10;
    /** 请求分享码 */
    public static final int REQUEST_SHARE_CODE = 11;
    /** 请求扫描二维码 */
    public static final int REQUEST_QRCODE = 30;

    /**
     * Type codes stored in QrCodeData.type; the parser never assigns NONE and leaves type at -1
     * when nothing matches. Each ENABLE_ flag below sits four bits above the previous one.
     */
    public static final int QRCODE_TYPE_NONE = 0;
    public static final int QRCODE_TYPE_BIND_CODE = 21;
    public static final int QRCODE_TYPE_SHARE_CODE = 22;
    public static final int QRCODE_TYPE_JOIN_TALENT = 23;
    public static final int QRCODE_TYPE_TALENT_PAGE = 24;
    public static final int QRCODE_TYPE_ONLINE_KGE = 25;
    public static final int QRCODE_TYPE_DIPLOMA_SHARE = 26;

    /** 支持包厢码 */
    public static final int ENABLE_BIND_CODE = 1;
    /** 支持分享码 */
    public static final int ENABLE_SHARE_CODE = ENABLE_BIND_CODE << 4;
    /** 支持加入达人 */
    public static final int ENABLE_JOIN_TALENT = ENABLE_SHARE_CODE << 4;
    /** 支持达人主页 */
    public static final int ENABLE_TALENT_PAGE = ENABLE_JOIN_TALENT << 4;
    /** 支持在线KGE */
    public static final int ENABLE_ONLINE_KGE = ENABLE_TALENT_PAGE << 4;
    /** 支持结业证书分享 */
    public static final int ENABLE_DIPLOMA_SHARE = ENABLE_ONLINE_KGE << 4;

    /**
     * 返回URL中包含的数据
     *
     * @param url
     * @return 函数调用失败,返回 null; 函数调用成功，返回 不为null的 QrCodeData
     */
    public static QrCodeData getParamFromQrCode(String url) {
        // Null or empty input returns null before any parsing, as does input without '?', so
        // callers must handle null.
        if (null == url || url.length() == 0) {
            EvLog.w("CaptureQrCodeUtil", "qrcode error!!!");
            return null;
        }

        String sign = "?";

        // search "?"
        int startIndex = url.indexOf(sign);
        if (startIndex < 0) {
            EvLog.w("CaptureQrCodeUtil", "'?' is not exist! str=" + url);
            return null;
        }

        // Everything after the first '?' is the query; for a?x=1?y only x=1?y remains, so a later
        // '?' stays inside a value.
        String paramString = url.substring(startIndex + sign.length());
        // String.split drops trailing empty pieces, so type=2&& yields one element, while an empty
        // query yields a single empty string that the loop skips.
        String[] params = paramString.split("&");
        if (null == params) {
            EvLog.w("CaptureQrCodeUtil", "qrcode error!!!");
            return null;
        }

        QrCodeData data = new QrCodeData();

        // The first pair is logged raw and after getDecodedString, but the loop parses the raw
        // pairs, so stored values are kept exactly as written, without percent-decoding.
        EvLog.i("CaptureQrCodeUtil", "plain=" + params[0]);
        String decoded = getDecodedString(params[0]);
        EvLog.i("CaptureQrCodeUtil", "decoded=" + decoded);

        // resolve each param
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                continue;
            }
            // Only the text between the first and second '=' is kept: k=v=w yields v, and a bare k
            // yields no value.
            String[] paramList = params[i].split("=");
            if (null == paramList)
                continue;

            String paramName = paramList[0];
            String paramValue = null;
            if (paramList.length > 1) {
                paramValue = paramList[1];
            }

            // Pairs with a missing or empty value are skipped, so the field keeps its earlier
            // value; with a repeated name the last non-empty value wins.
            if (null == paramValue || paramValue.length() == 0)
                continue;

            // Example: ?type=2&sharecode=abc&songname= gives typeStr 2, type
            // QRCODE_TYPE_SHARE_CODE (22) and shareCode abc, while songName stays null. An unknown
            // type digit still sets typeStr but leaves type at -1.
            if (paramName.equals(QRCODE_KEY_TYPE)) {
                EvLog.i("CaptureQrCodeUtil", "type=" + paramValue);
                data.typeStr = paramValue;
                if (paramValue.equals(QRCODE_STRING_TYPE_BINDINGCODE))
                    data.type = QRCODE_TYPE_BIND_CODE;
                else if (paramValue.equals(QRCODE_STRING_TYPE_TALENT))
                    data.type = QRCODE_TYPE_JOIN_TALENT;
                else if (paramValue.equals(QRCODE_STRING_TYPE_SHARECODE))
                    data.type = QRCODE_TYPE_SHARE_CODE;
                else if (paramValue.equals(QRCODE_STRING_TYPE_CUSTOMERPAGE))
                    data.type = QRCODE_TYPE_TALENT_PAGE;
                else if (paramValue.equals(QRCODE_STRING_TYPE_ONLINE_KGE))
                    data.type = QRCODE_TYPE_ONLINE_KGE;
                else if (paramValue.equals(QRCODE_STRING_TYPE_DIPLOMA_SHARE))
                    data.type = QRCODE_TYPE_DIPLOMA_SHARE;
            } else if (paramName.equals(QRCODE_KEY_STB_IP)) {
                data.stbIP = paramValue;
            } else if (paramName.equals(QRCODE_KEY_COMPANY_CODE)) {
                data.companyCode = paramValue;
            } else if (paramName.equals(QRCODE_KEY_COMPANY_NAME)) {
                data.companyName = paramValue;
            } else if (paramName.equals(QRCODE_KEY_SHARE_CODE)) {
                data.shareCode = paramValue;
            } else if (paramName.equals(QRCODE_KEY_RECORD_TYPE)) {
                data.recordType = paramValue;
            } else if (paramName.equals(QRCODE_KEY_SONG_ID)) {
                data.songId = paramValue;
            } else if (paramName.equals(QRCODE_KEY_SONG_NAME)) {
                data.songName = paramValue;
            } else if (paramName.equals(QRCODE_KEY_SCORE)) {
                data.score = paramValue;
            } else if (paramName.equals(QRCODE_KEY_RANK)) {
                data.rank = paramValue;
            } else if (paramName.equals(QRCODE_KEY_CUSTOMER_ID)) {
                data.customerId = paramValue;
            } else if (paramName.equals(QRCODE_KEY_NICK_NAME)) {
                data.nickName = paramValue;
            } else if (paramName.equals(QRCODE_KEY_RECORD_ID)) {
                data.soundRecordID = paramValue;
            } else if (paramName.equals(QRCODE_KEY_MATCH_ID)) {
                data.matchId = paramValue;
            } else if (paramName.equals(QRCODE_KEY_AWID)) {
                data.awid = paramValue;
            } else if (paramName.equals(QRCODE_KEY_CODE)) {
                // The barcode value is stored only when EvRoomBindCode accepts it; a rejected code
                // is dropped without a log and bindCode keeps its earlier value.
                if (EvRoomBindCode.isValid(paramValue)) {
                    data.bindCode = paramValue;
                }
            }

        }

        // The full input is kept even when no known name matched, so any non-empty string
        // containing '?' produces a non-null result.
        data.url = url;
        return data;
    }

    /**
     * Returns null or empty input unchanged. A string starting with %7b or %7B is passed whole to
     * EvUrlManager for decoding; any other string comes back as is.
     */
    private static String getDecodedString(String qrcodeString) {
        if (null == qrcodeString || qrcodeString.length() == 0) {
            return qrcodeString;
        }
        // 是utf8编码
        if (qrcodeString.startsWith("%7b") ||//
                qrcodeString.startsWith("%7B")) {
            return EvUrlManager.getDecodedString(qrcodeString);// utf8解码
        } else {
            // ascii 直接返回
            return qrcodeString;
        }
    }

    /**
     * Maps the network type to a message: no connection and mobile data share the without-Wi-Fi
     * text, Wi-Fi gets its own text, and any other type falls back to the generic one.
     */
    public static String getBindFailNoticeText(Context context) {
        String text = null;
        if (NetState.getInstance().getNetworkType() == NetState.NETWORK_NOT_CONNECT) {
            text = context.getResources().getString(R.string.em_bind_fail_without_wifi);
        } else if (NetState.getInstance().getNetworkType() == NetState.NETWORK_WIFI) {
            text = context.getResources().getString(R.string.em_bind_fail_with_wifi);
        } else if (NetState.getInstance().getNetworkType() == NetState.NETWORK_MOBILE) {
            text = context.getResources().getString(R.string.em_bind_fail_without_wifi);
        } else {
            text = context.getResources().getString(R.string.em_bind_fail);
        }
        return text;
    }

    // bundle里主要的key
    public static String QRCODE_KEY_CODE = "barcode";
    /**
     * Query parameter names matched by getParamFromQrCode. The bind code travels under barcode,
     * while code is the company code, so the two must not be swapped.
     */
    public static String QRCODE_KEY_TYPE = "type";
    public static String QRCODE_KEY_STB_IP = "stbip";
    public static String QRCODE_KEY_COMPANY_CODE = "code";
    public static String QRCODE_KEY_COMPANY_NAME = "companyname";
    public static String QRCODE_KEY_SHARE_CODE = "sharecode";
    public static String QRCODE_KEY_RECORD_TYPE = "recordtype"; // 录音的类型
    public static String QRCODE_KEY_SONG_ID = "songid";
    public static String QRCODE_KEY_SONG_NAME = "songname";
    public static String QRCODE_KEY_SCORE = "score";
    public static String QRCODE_KEY_RANK = "rank";
    public static String QRCODE_KEY_CUSTOMER_ID = "customerid";
    public static String QRCODE_KEY_NICK_NAME = "nick";         //达人的昵称
    public static String QRCODE_KEY_RECORD_ID = "recordid";     //录音的ID
    public static String QRCODE_KEY_URL = "url";
    public static String QRCODE_KEY_MATCH_ID = "matchid";
    public static String QRCODE_KEY_AWID = "awid";
    // QRCODE_KEY_TYPE 的值
    private static String QRCODE_STRING_TYPE_BINDINGCODE = "0"; // 包厢码类型
    /**
     * Type digits map to codes out of order: 0 to 21 bind code, 1 to 23 join talent, 2 to 22 share
     * code, 3 to 24, 4 to 25 and 5 to 26.
     */
    private static String QRCODE_STRING_TYPE_TALENT = "1"; // 达人码类型
    private static String QRCODE_STRING_TYPE_SHARECODE = "2"; // 分享码类型
    private static String QRCODE_STRING_TYPE_CUSTOMERPAGE = "3"; //达人主页
    private static String QRCODE_STRING_TYPE_ONLINE_KGE = "4"; //在线KGE
    private static String QRCODE_STRING_TYPE_DIPLOMA_SHARE = "5"; //结业证书分享

    /**
     * Parse result: each field stays null, and type stays -1, unless its parameter appeared with a
     * non-empty value; url is always filled.
     */
    public static class QrCodeData {
        // resolve result
        public int type = -1;
        public String typeStr = null;
        public String stbIP = null;
        public String companyCode = null;
        public String companyName = null;
        public String shareCode = null;
        public String recordType = null; // 录音的类型
        public String songId = null;
        public String songName = null;
        public String score = null;
        public String rank = null;
        public String customerId = null;
        public String nickName = null; // 达人的昵称
        public String soundRecordID = null; // 录音的ID
        public String bindCode = null;

        public String url = null;
        public String matchId = null;
        public String awid = null;
    }

}
