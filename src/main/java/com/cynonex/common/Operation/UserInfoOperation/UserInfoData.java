/*
 * Holds one user's profile as parsed from a "P010" reply; the picture and avatar fields hold built
 * addresses, and point falls back to 0.
 */
package com.cynonex.common.Operation.UserInfoOperation;

/**
 * 用户信息
 */
public class UserInfoData {
    public String userId = null;
    public String nicekName = null;
    public String userPic = null;
    public String gender = null;
    public String savatarid = null;
    public String mavatarid = null;
    public String lavatarid = null;
    public String phoneno = null;
    public int point = 0;
    public boolean isLoadFinish = false;

}
