/*
 * Holds a user's profile fields, all public and mutable; level, score and experience are kept as
 * strings, and the birthday as a Date.
 */
package com.cynonex.common.data;

import java.util.Date;

public class UserDetailData {
    public String sUserName; // 用户名
    public String sNickName; // 昵称
    public String sPassword; // 密码
    public String sLevel; // 等级
    public String sScore; // 积分
    public String sExperience; // 经验值
    public String sFavoriteSinger; // 喜欢的歌手
    public String sFavoriteSong; // 喜欢的歌曲
    public String sPhone; // 电话
    public String sEmail; // 邮箱
    public String sQQ; // QQ
    public String sWeibo; // 微博
    public String sRealName; // 真实姓名
    public UserSex sex; // 性别
    public Date dateBirthday; // 生日

    public enum UserSex {
        KeepSecret, // 保密
        Male, // 男
        Female, // 女
    }

    /**
     * Sets every text field and the birthday to null and sex to KeepSecret, so readers must
     * null-check any field not yet filled in.
     */
    public UserDetailData() {
        sUserName = null;
        sNickName = null;
        sPassword = null;
        sLevel = null;
        sScore = null;
        sExperience = null;
        sFavoriteSinger = null;
        sFavoriteSong = null;
        sPhone = null;
        sEmail = null;
        sQQ = null;
        sWeibo = null;
        sRealName = null;
        sex = UserSex.KeepSecret;
        dateBirthday = null;
    }
}
