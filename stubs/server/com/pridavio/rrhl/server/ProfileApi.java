/*
 * Part of the stand-in backend (see StandInServer): the URLs of my profile, partner requirements, the Mine tab, mood.
 */
package com.pridavio.rrhl.server;

final class ProfileApi {

	private ProfileApi() {
	}

	static void register(StandInServer server) {
	}
}
