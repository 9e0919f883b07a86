/*
 * Constants that tell whether a detail view shows the user's own profile or another user's
 * profile.
 */
package com.cynonex.MobileKTV.MyKme.Detail;

public class MemberDetailUtil {
    public static final int TYPE_MY_DETAIL = 1;// 用户自己个人资料详情类型
    public static final int TYPE_OTHER_DETAIL = 2;// 用户别人个人资料详情类型
}
