// Stand-in for the WeChat SDK's PayReq: a payment request built from the merchant's order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The fields of a WeChat payment order. */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	public int getType() {
		return 5;
	}
}
