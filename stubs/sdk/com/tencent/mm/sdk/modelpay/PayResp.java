// Stand-in for the WeChat open SDK: the answer to a payment request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * There is no prepayId or extData here, unlike the SDK's PayResp.
 */
public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return 5;
	}
}
