/*
 * Part of the stand-in backend (see StandInServer): the URLs of Account: register, WeChat sign-in, reset password, settings, feedback, about us.
 */
package com.pridavio.rrhl.server;

final class AccountApi {

	private AccountApi() {
	}

	static void register(StandInServer server) {
	}
}
