/*
 * Part of the stand-in backend (see StandInServer): the URLs of wallet, VIP, broker, today's star.
 */
package com.pridavio.rrhl.server;

final class WalletApi {

	private WalletApi() {
	}

	static void register(StandInServer server) {
	}
}
