// Stand-in for the WeChat open SDK: the base of an answer the WeChat app sends back (errCode 0 = done, -2 = cancelled).
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode is here; the SDK's BaseResp also has errStr and transaction.
 */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
