/*
 * Plain holder for a member's profile values, stored as strings, with constants that name the
 * privacy types and their visible and invisible values. The copy constructor fills a new object
 * from another one; given null, every field keeps its null default.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberDetailData {
    /**
     * Privacy type codes; the PRIVACY_VALUE constants give the visible and invisible settings.
     */
    public static final String PRIVACY_TYPE_SIGN_IN_KTV = "0";
    public static final String PRIVACY_TYPE_SHARE_RECORD = "1";
    public static final String PRIVACY_TYPE_JOIN_TALENT = "2";
    public static final String PRIVACY_TYPE_WINNING = "3";
    public static final String PRIVACY_VALUE_VISIBLE = "0";
    public static final String PRIVACY_VALUE_INVISIBLE = "1";

    public String memberID = null;
    public String nickName = null;
    public String loginName = null;
    public String gender = null;
    public String city = null;
    public String mobileNumber = null;
    public String points = null;
    public String exp = null;
    public String numOfFriends = null;
    public String numOfFans = null;
    public String tasks = null;
    public String badges = null;
    public String events = null;
    public String activities = null;
    public String experience = null;

    public String friends = null;// 是否显示好友列表
    public String fans = null;// 是否显示粉丝列表
    public String records = null;// 是否显示K歌记录
    public String privates = null;// 是否发布私密K歌

    public String binaryPicID = null;
    public String headPicID = null;
    public String picurlhead = null;
    public String ctrllevel = null;
    public String headPicFullUrl = null;

    public String isfriend = null;// 是否是好友
    public List<String> medalIdList = null;
    public List<Map<String, String>> privacySetings = null;

    public MemberDetailData() {
    }

    /**
     * Strings are shared with the source, while medalIdList and each privacy map are copied into
     * new containers, so changing the copy's lists or maps leaves the source unchanged; lists that
     * are null in the source stay null.
     */
    public MemberDetailData(MemberDetailData data) {
        if (null != data) {
            memberID = data.memberID;
            nickName = data.nickName;
            gender = data.gender;
            city = data.city;
            mobileNumber = data.mobileNumber;
            points = data.points;
            exp = data.exp;
            numOfFriends = data.numOfFriends;
            numOfFans = data.numOfFans;
            tasks = data.tasks;
            badges = data.badges;
            events = data.events;
            friends = data.friends;
            fans = data.fans;
            records = data.records;
            privates = data.privates;
            activities = data.activities;
            experience = data.experience;

            binaryPicID = data.binaryPicID;
            headPicID = data.headPicID;
            picurlhead = data.picurlhead;

            isfriend = data.isfriend;

            if (null != data.medalIdList) {
                medalIdList = new ArrayList<String>();
                medalIdList.addAll(data.medalIdList);
            }

            if (null != data.privacySetings) {
                privacySetings = new ArrayList<Map<String, String>>();
                // Each map is copied with putAll into a new HashMap, so the copy holds the same
                // key and value references as the source map.
                for (int i = 0; i < data.privacySetings.size(); i++) {
                    Map<String, String> temp = new HashMap<String, String>();
                    temp.putAll(data.privacySetings.get(i));
                    privacySetings.add(temp);
                }
            }
        }
    }
}
