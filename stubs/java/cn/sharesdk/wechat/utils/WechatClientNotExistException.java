// Stand-in for ShareSDK's WechatClientNotExistException (no WeChat client on the phone), outside code that no registry serves.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
