// Stand-in for the Tencent WeChat SDK's PayReq (a WeChat pay request), outside code that no registry serves.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
