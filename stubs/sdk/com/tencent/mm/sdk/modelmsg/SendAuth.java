// Stand-in for the WeChat open SDK: the sign-in request (scope "snsapi_userinfo") and its answer (type 1).
// There is no WeChat app here: the answer is cancelled (errCode -2) unless a test's own call to
// WXAPIFactory.setNextSignIn(profile) hands it a profile; then errCode is 0 and userInfo carries that
// profile as WeChat's userinfo JSON (openid, nickname, sex, province, city, headimgurl).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String state;
		/**
		 * This field is not in the SDK, whose answer carries an auth code to exchange for the
		 * profile instead.
		 */
		public String userInfo;

		@Override
		public int getType() {
			return 1;
		}
	}
}
