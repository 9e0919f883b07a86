package com.cynonex.MobileKTV.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * @desc 继承Share sdk的WechatHandlerActivity类，用于处理微信回调
 */
public class WXEntryActivity extends WechatHandlerActivity {

}
