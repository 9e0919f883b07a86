/*
 * Holds the dynamic-type codes and page limits used for member dynamics, a helper that pulls one
 * value out of a JSON string, and the plain data holder for one dynamic entry.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberDynamicUtil {
    public static final int MAX_DYNAMIC_NUM_TO_SHOW_IN_MAIN_PAGE = 5; // 主页中显示的最大的动态的条数
    public static final int DYNAMIC_TYPE_SIGN = 0; // 用户签到
    public static final int DYNAMIC_TYPE_TALENT = 1; // 大赛通告
    public static final int DYNAMIC_TYPE_WINNING = 2;// 歌手晋级
    public static final int DYNAMIC_TYPE_SHARE_CODE = 3;// 推荐好友
    public static final int DYNAMIC_TYPE_MEDAL = 4;// 成就勋章
    public static final int DYNAMIC_TYPE_KGE_ONLINE = 5; // 申请开唱
    public static final int DYNAMIC_TYPE_USING_KME = 6;// 开始使用kme
    public static final int DYNAMIC_TYPE_KGE_ONLINE_WINNING = 7; // 开唱机评价
    public static final int DYNAMIC_TYPE_COMMON = 8; // 公共动态
    public static final int DYNAMIC_TYPE_ROOM_MEMBER = 9; // 房间成员介绍

    public MemberDynamicUtil() {

    }

    /*
     * function : 解析JSON中成就动态勋章信息
     */
    public static String ParseMedalFromJson(String key, String SrcStr) {

        if (SrcStr == null || SrcStr == "") {
            return null;
        }

        JSONObject jo = null;
        try {
            jo = new JSONObject(SrcStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Iterator<?> iter = jo.keys();
        String curkey = null;
        String value = null;

        while (iter.hasNext()) {
            curkey = (String) iter.next();
            if (curkey.equals(key)) {
                try {
                    value = jo.getString(key);
                    return value;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * One dynamic entry with public, mutable fields. Counts and ids stay strings as received.
     * dynamicType starts at -1, which matches none of the DYNAMIC_TYPE constants (0 to 9) until it
     * is assigned.
     */
    public static class MemberDynamicData {
        public String recordUrlHead = null; // 录音的url头
        public String customerIconPicUrlHead = null; // 头像的url头
        public String dynamicId = null; // 公共动态Id
        public String customerId = null; // 用户的id
        public String name = null; // 用户的昵称、姓名等
        public String customerIconPicId = null; // 用户的头像id
        public String MyselfComment = null; // 个人的签名
        public String dynamicDesc = null; // 动态描述
        public int dynamicType = -1; // 动态类型
        public String dynamicTime = null; // 动态时间
        public String recordId = null; // 录音ID
        public String picUrl = null; // 晒照动态的图片url
        public String picBigUrl = null; // 晒照动态大bitmap的url
        public String medalname = null; // 勋章名称
        public String medaldesc = null; // 勋章描述
        public String say = null;// 点评语
        public String reviewnum = null;// 评论数
        public String praisenum = null;// 点赞数
        public String sharenum = null;// 分享数
    }
}
