/*
 * Holds per-user values as strings, filled from reply records by the new-friend list and
 * recommendation operations.
 */
package com.cynonex.common.Operation.UserInfoOperation;

/**
 * desc: 用户的各个信息
 */
public class UserExInfo {
   public String userId = null;

   public String content = null;
   public String isNew = null;
   public String isAdd = null;
   public String source = null;
   public String notice = null;
   public String noticeMsg = null;
}
