/*
 * Part of the stand-in backend (see StandInServer): the URLs of the Shake tab.
 */
package com.pridavio.rrhl.server;

final class ShakeApi {

	private ShakeApi() {
	}

	static void register(StandInServer server) {
	}
}
