/*
 * Callback for EvShare.Login, reporting the account details, the platform and a success flag.
 */
package com.cynonex.common.EvShare;

import com.cynonex.common.EvShare.EvShare.EvWeiboType;
import com.cynonex.common.EvShare.EvShareUtil.WeiboInfo;

public interface WeiboLoginListener {
    public void onLogin(WeiboInfo weiboInfo, EvWeiboType weiboType, boolean success);
}
