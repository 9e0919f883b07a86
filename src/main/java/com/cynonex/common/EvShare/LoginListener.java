/*
 * Callback interface reporting a login attempt's token, login type and success flag.
 */
package com.cynonex.common.EvShare;

/**
 * login listener
 * 
 */

public interface LoginListener {

    public void onLogin(String token, EvShare.EvWeiboType loginType, boolean isSuccess);
}
