// Stand-in for the WeChat open SDK: the base of a request the app sends to the WeChat app.
package com.tencent.mm.sdk.modelbase;

/**
 * This is empty here; the SDK's BaseReq carries transaction and openId.
 */
public abstract class BaseReq {
}
